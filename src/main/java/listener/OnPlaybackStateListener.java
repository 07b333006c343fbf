package listener;

/**
 * What the playback views (file list, time ruler) ask of the screen that plays: seek to a time of
 * the day, whether it plays, pause, and what to do once the file search has results. A seek names
 * the class of the view it comes from, so that view does not echo its own event.
 * The last four have plain answers for screens that play only by seeking.
 */
public interface OnPlaybackStateListener {
    void seek(Class<?> sender, int time);

    default boolean isPlaying() {
        return false;
    }

    default void setPaused(boolean paused) {
    }

    /** Whether a finished search may pick a file by itself (the last one or the next one). */
    default boolean canSelectLast() {
        return false;
    }

    /** True: a finished search selects the last file; false: the next file plays. */
    default boolean isReverseSearch() {
        return false;
    }

    default void playNext() {
    }
}
