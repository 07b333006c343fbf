package mediacontract;

import com.ui.controls.ButtonCheck;

import java.util.List;

import app.media.MediaGridAdapter;
import app.media.MediaItem;
import message.MessageDispatcher;

/**
 * Loads the saved pictures and videos, opens and shares them, and takes the grid, edit button and
 * saved-file events of the local media screen.
 */
public interface LocalMediaPresenter extends MessageDispatcher.MediaListener, MediaGridAdapter.ItemActionListener,
        ButtonCheck.OnCheckListener {
    void loadMedia();

    MediaItem parseMediaItem(String path);

    void shareVideo(String path);

    void sharePictures(List<String> paths);
}
