/*
 * Mutable playback settings for one channel: play handle, pause state, stream type (1 unless set),
 * sound, recording flag with file name, and autoplay.
 */
package app.device2;

public class PlayInfo2 {
    public int channel;
    public int pause = 0;
    public int playHandle = 0;
    public boolean record;
    public String recordFileName;
    public boolean sound;
    public int streamType = 1;
    public boolean autoPlay = false;

    @Override
    public String toString() {
        return "CPlayInfo [lPlayHandle=" + this.playHandle + ", nChnnel=" + this.channel + ", nStreamType=" + this.streamType + ", bSound=" + this.sound + ", bRecord=" + this.record + ", nPause=" + this.pause + ", recordFileName=" + this.recordFileName + "]";
    }
}
