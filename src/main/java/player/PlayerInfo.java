package player;

/**
 * State of one player window: the device and channel it shows, the SDK handles, and the pause,
 * sound, stream, recording and fisheye-lens state the player keeps for it.
 */
public class PlayerInfo {
    /** Device serial or id played in this window. */
    public String deviceId;
    public int channel;
    /** Handle from FunSDK.RegUser that receives this player's results. */
    public int userHandle;
    /** Media handle of the running stream, 0 while nothing plays. */
    public int playHandle;
    /** 1 while paused (or waiting to start), 0 while playing. */
    public int pauseState;
    /** 0 main stream, 1 sub stream. */
    public int streamType;
    public boolean streaming;
    public boolean soundEnabled;
    public boolean recording;
    public String recordPath;
    /** Start of the current recording in milliseconds, 0 when none runs. */
    public long recordStartTime;
    public int channelMode;
    public boolean lens360;
    public boolean lens180;
}
