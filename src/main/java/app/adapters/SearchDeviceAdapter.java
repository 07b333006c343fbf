/*
 * Shows devices found by a network search, one row for each SDK_CONFIG_NET_COMMON_V2 record. Each
 * row shows a fixed admin user label, a serial label, the serial decoded from the record's bytes
 * and the host IP. setHideCheckBox turns the check icon and the user line on or off for every row.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.taba.cctvpro.R;
import config.ByteConverter;

import java.util.List;

public class SearchDeviceAdapter extends BaseAdapter {

	public Context context;
	public List<SDK_CONFIG_NET_COMMON_V2> mDevices;
	public LayoutInflater mInflater;
	/**
	 * Read on each bind, so a change shows only after the rows are bound again; setHideCheckBox
	 * does not request a redraw itself.
	 */
	public boolean hideCheckBox;

	public void setHideCheckBox(boolean hideCheckBox) {
		this.hideCheckBox = hideCheckBox;
	}

	public SearchDeviceAdapter(Context context,
			List<SDK_CONFIG_NET_COMMON_V2> devices) {
		this.context = context;
		mDevices = devices;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// There is no null check, so mDevices must be non-null before the list is shown.
		return mDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SDK_CONFIG_NET_COMMON_V2 device = mDevices.get(position);
		SearchDeviceViewHolder viewHolder;
		ImageView ivChecked;
		TextView tvLanIp;
		TextView tvIp;
		TextView tvUserName;
		TextView tvSn;
		if (convertView == null) {
			viewHolder = new SearchDeviceViewHolder();
			convertView = mInflater.inflate(R.layout.item_search_device_result,
					parent, false);
			viewHolder.ivChecked = (ImageView) convertView
					.findViewById(R.id.iv_search_device_result_checked);
			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.tv_search_device_result_username);
			viewHolder.tvSn = (TextView) convertView
					.findViewById(R.id.tv_search_device_result_sn);
			viewHolder.tvIp = (TextView) convertView
					.findViewById(R.id.tv_search_device_result_ip);
			viewHolder.tvLanIp = (TextView) convertView
					.findViewById(R.id.tv_search_device_result_local_ip);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SearchDeviceViewHolder) convertView.getTag();
		}

		ivChecked = viewHolder.ivChecked;
		tvIp = viewHolder.tvIp;
		tvUserName = viewHolder.tvUserName;
		tvSn = viewHolder.tvSn;
		tvLanIp = viewHolder.tvLanIp;

		// Both branches set visibility, because a reused row may still carry the visibility from
		// its previous bind.
		if (hideCheckBox) {
			ivChecked.setVisibility(View.GONE);
			tvUserName.setVisibility(View.GONE);
		} else {
			ivChecked.setVisibility(View.VISIBLE);
			tvUserName.setVisibility(View.VISIBLE);
		}

		// The user name shown is always the literal admin, after the translated label.
		tvUserName.setText(FunSDK.TS("UserName2") + "admin");
		tvSn.setText(FunSDK.TS("Serial_Number2"));
		// tvIp receives the serial number, decoded over the full length of the st_14_sSn byte
		// array, with a trailing space; tvSn shows only its label.
		tvIp.setText(ByteConverter.bytesToString(device.st_14_sSn, 0,
				device.st_14_sSn.length)
				+ " ");
		// The host address comes from st_01_HostIP.getIp(), placed after a translated IP: label.
		tvLanIp.setText(FunSDK.TS("IP:") + device.st_01_HostIP.getIp());
		return convertView;
	}

	public class SearchDeviceViewHolder {
		public ImageView ivChecked;
		public TextView tvIp;
		public TextView tvUserName;
		public TextView tvLanIp;
		public TextView tvSn;
	}

}
