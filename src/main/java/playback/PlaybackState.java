/*
 * Player info extended with a file searcher and a status code; the constructor sets device id and
 * channel.
 */
package playback;

public class PlaybackState<T extends FileSearcher> extends player.PlayerInfo {
    public T indexer;
    public int status;

    public PlaybackState(T indexer, String name, int channel) {
        this.indexer = indexer;
        deviceId = name;
        this.channel = channel;
    }
}
