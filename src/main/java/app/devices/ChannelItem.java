/*
 * Holds one channel's number, name, count and total, plus a selection flag. The constructor fills
 * every field except the flag.
 */
package app.devices;

public class ChannelItem {

    public int channelNo;

    public int channelCount;

    public String channelName;

    public int total;

    /**
     * The constructor never sets this, so each new item starts unselected until setSelected or a
     * direct write changes it.
     */
    public boolean selected;

    public ChannelItem(int channelNo, int channelCount, String channelName, int total) {
        super();
        this.channelNo = channelNo;
        this.channelCount = channelCount;
        this.channelName = channelName;
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

}
