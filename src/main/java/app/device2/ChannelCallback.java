/*
 * Callbacks for a channel list: a grid span size for each position and type, plus selection, click
 * and item-state notifications.
 */
package app.device2;

import android.view.View;

public interface ChannelCallback {
    int getSpanSize(int position, int spanCount, int type);

    void onSelectionChanged(Object item, boolean selected);

    void onItemClick(View v, int position);

    void onItemStateChanged(int position, Object item, boolean selected);
}
