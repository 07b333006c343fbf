/*
 * Adds per-tile flags to a media entry: play icon, selection and fish-eye overlay.
 */
package app.media;

public class SelectableMediaItem extends MediaItem{

    public boolean playable = false;
    public boolean selected = false;
    public boolean fishEyeCover = false;

    public SelectableMediaItem(String path) {
        super(path);
    }
}
