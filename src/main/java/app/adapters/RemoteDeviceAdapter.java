/*
 * Shows remote controls and sensors with a name, a formatted type line and an icon chosen by type.
 * The icon comes from two parallel arrays: typeNames holds translated type names and iconResIds
 * holds the drawable at the same index. setDevices swaps the list and redraws it.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.myeye.entity.RemoteDeviceInfo;
import com.taba.cctvpro.R;

import java.util.List;

/**
 * 遥控器及传感器List Adapter
 * 
 */
public class RemoteDeviceAdapter extends BitmapCacheAdapter {
	public Context context;
	public LayoutInflater inflater;
	
	/**
	 * Must keep the same length and order as typeNames; index i in one array belongs to index i in
	 * the other.
	 */
	public int []iconResIds = {R.drawable.module_mc,R.drawable.x1remote,R.drawable.module_ykq,
			R.drawable.module_yg,R.drawable.module_ml,R.drawable.module_hw,R.drawable.module_rqtc};
	
	/**
	 * The names are translated once, when the adapter is built, so they are in the language active
	 * at that moment.
	 */
	public String typeNames[] = {FunSDK.TS("Door_Magnet"),FunSDK.TS("Bracelet"),FunSDK.TS("Remote_Control"),
			FunSDK.TS("Smoke_Detector"),FunSDK.TS("Indoor_Curtain_Detector"),FunSDK.TS("Infrared_Detector"),
			FunSDK.TS("Gas_Detector")};
	
	public List<RemoteDeviceInfo> devices;
	public RemoteDeviceAdapter(Context context,
			List<RemoteDeviceInfo> remoteDeviceInfoList) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.devices = remoteDeviceInfoList;

	}

	/**
	 * Replaces the list reference and redraws. A null list shows no rows, because getCount returns
	 * 0 for it.
	 */
	public void setDevices(List<RemoteDeviceInfo> devices) {
		this.devices = devices;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return devices == null ? 0 : devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns the icon whose translated name equals type exactly, so a type stored in another
	 * language or in untranslated form gets 0. For example, a type equal to the translation of
	 * Smoke_Detector yields module_yg. type must not be null, since equals is called on it.
	 */
	public final int getIconForType(String type){
		for(int i = 0; i< typeNames.length; i++){
			if(type.equals(typeNames[i])){
				return iconResIds[i];
			}
		}
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = null;
		RemoteDeviceViewHolder itemViewHolder = null;

		if (convertView == null) {
			itemViewHolder = new RemoteDeviceViewHolder();

			itemView = inflater.inflate(
					R.layout.item_remote_device, parent, false);

			itemViewHolder.ivIcon = (ImageView) itemView
					.findViewById(R.id.ico_iv);

			itemViewHolder.tvName = (TextView) itemView
					.findViewById(R.id.remote_name_tv);
			
			itemViewHolder.tvType = (TextView) itemView
					.findViewById(R.id.remote_type_tv);
			itemView.setTag(itemViewHolder);

		} else {
			itemView = convertView;
			itemViewHolder = (RemoteDeviceViewHolder) itemView.getTag();
		}

		itemViewHolder.tvName.setText(devices.get(position)
				.getDevName());
		
		// The translation of Remote_Type is used as a format string, with the device type as its
		// argument.
		itemViewHolder.tvType.setText(String.format(FunSDK.TS("Remote_Type"), devices.get(position)
				.getDevType()));
		
		String devType = devices.get(position).getDevType();
		int resId = getIconForType(devType);
		// 0 means no matching icon, and the background is cleared.
		if(resId != 0){
			// The drawable is resolved without a theme and is set as the view's background, not
			// its image.
			Drawable drawable = context.getResources().getDrawable(resId);
			if(drawable != null)
				itemViewHolder.ivIcon.setBackground(drawable);
		} else {
			itemViewHolder.ivIcon.setBackground(null);
		}

		return itemView;
	}

	public class RemoteDeviceViewHolder {
		public ImageView ivIcon;
		public TextView tvName;
		public TextView tvType;
	}

}
