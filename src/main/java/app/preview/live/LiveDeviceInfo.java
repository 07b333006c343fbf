/*
 * A PlayerInfo plus a channel name that the live presenter puts on its window.
 */
package app.preview.live;

import player.PlayerInfo;

public class LiveDeviceInfo extends PlayerInfo {

    public String channelName;
}
