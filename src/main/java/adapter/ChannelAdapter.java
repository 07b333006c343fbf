/*
 * Feeds a list view with one multiple-choice row per ChannelItem, labelled with a translated
 * prefix and the one-based channel number, checked from the item's selected flag and greyed out
 * when the channel is unsupported. Rows for unsupported channels also report themselves disabled
 * to the list.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.lib.FunSDK;

import java.util.List;

/**
 * Channel list with a check mark per channel (shown one-based). Channels that do not support the
 * function are shown disabled.
 */
public class ChannelAdapter extends BaseAdapter {

    /**
     * One channel row: its number, whether it is selected and whether it supports the function.
     */
    public static class ChannelItem {
        public int channel;
        public boolean selected;
        public boolean supported;

        public int getChannel() {
            return channel;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isSupported() {
            return supported;
        }

        public void setSupported(boolean supported) {
            this.supported = supported;
        }
    }

    public Context context;
    public List<ChannelItem> items;

    public ChannelAdapter(Context context, List<ChannelItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list never asks the other methods, which index
        // items directly, for any position.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row reported as disabled does not respond to taps in the list, so an unsupported
        // channel cannot be toggled there.
        return items.get(position).isSupported();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform multiple-choice row holds a CheckedTextView with the id text1, which
            // getView fills in.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        ChannelItem item = items.get(position);
        CheckedTextView text = (CheckedTextView) convertView.findViewById(android.R.id.text1);
        // Channels are stored zero-based, so channel 0 is shown as the prefix followed by 1.
        text.setText(FunSDK.TS("Channel2") + (item.getChannel() + 1));
        // Check state and enabled state are set on every bind because a recycled row still carries
        // the previous channel's values.
        text.setChecked(item.isSelected());
        text.setEnabled(item.isSupported());
        return convertView;
    }
}
