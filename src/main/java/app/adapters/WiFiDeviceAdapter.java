/*
 * Shows a list of WiFiDevice entries, one row per entry inflated from item_direct_link and showing
 * only its ssid. getItem returns the entry itself, and the position serves as the item id.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobile.myeye.entity.WiFiDevice;
import com.taba.cctvpro.R;

import java.util.List;

public class WiFiDeviceAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public List<WiFiDevice> devices;

    public WiFiDeviceAdapter(Context context, List<WiFiDevice> devices) {
        this.inflater = LayoutInflater.from(context);
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            // A recycled row is reused as it is and only its text is replaced. The cast below
            // requires the layout's root view to be a TextView.
            view = inflater.inflate(R.layout.item_direct_link, parent, false);
        }
        WiFiDevice device = devices.get(position);
        TextView textView = (TextView) view;
        textView.setText(device.ssid);
        return view;
    }
}
