package alarm;

import app.base.BaseActivity;
import app.playback.listener.OnWindowActionListener;
import app.util.PreferenceStore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lib.sdk.struct.SDBDeviceInfo;
import com.taba.cctvpro.R;
import com.ui.controls.ButtonTouch;

import config.ByteConverter;

import java.util.List;

/**
 * Lists devices with a type icon, plus a red tip when a device has an unread push message.
 */
public class DeviceAlarmAdapter extends RecyclerView.Adapter<DeviceAlarmAdapter.DeviceViewHolder> {

    public List<SDBDeviceInfo> devices;
    public OnWindowActionListener listener;

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return null == devices ? 0 : devices.size();
    }

    // Picks the list icon by device type and online state
    public final void setDeviceIcon(DeviceViewHolder holder, SDBDeviceInfo device) {
        // Both switches must list the same type codes so a device keeps the same icon when it goes
        // offline. Add new types to both.
        if(device.isOnline) {
            // Codes 5/18, 8/15, 9/601 and 17/20 share icons. Unlisted codes fall back to the
            // generic monitor icon.
            switch (device.st_7_nType){
                case 1:
                    holder.logo.setImageResource(R.drawable.device_list_smart_socket_on);
                    break;
                case 2:
                    holder.logo.setImageResource(R.drawable.device_list_scene_light_bulb_on);
                    break;
                case 3:
                    holder.logo.setImageResource(R.drawable.device_list_socket_on);
                    break;
                case 5:
                case 18:
                    holder.logo.setImageResource(R.drawable.device_list_big_eye_on);
                    break;
                case 6:
                    holder.logo.setImageResource(R.drawable.dev_list_small_raindrops_on);
                    break;
                case 7:
                    holder.logo.setImageResource(R.drawable.device_list_rebot_on);
                    break;
                case 8:
                case 15:
                    holder.logo.setImageResource(R.drawable.device_list_sport_on);
                    break;
                case 9:
                case 601:
                    holder.logo.setImageResource(R.drawable.device_list_fisheye_montior_on);
                    break;
                case 10:
                    holder.logo.setImageResource(R.drawable.device_list_fisheye_bulb_on);
                    break;
                case 11:
                    holder.logo.setImageResource(R.drawable.device_list_small_yellow_on);
                    break;
                case 12:
                    holder.logo.setImageResource(R.drawable.device_list_sound_on);
                    break;
                case 13:
                    holder.logo.setImageResource(R.drawable.dev_list_speaker_on);
                    break;
                case 14:
                    holder.logo.setImageResource(R.drawable.device_list_smart_linkcenter_on);
                    break;
                case 16:
                    holder.logo.setImageResource(R.drawable.device_list_many_socket_on);
                    break;
                case 17:
                case 20:
                    holder.logo.setImageResource(R.drawable.device_list_fly_dish_on);
                    break;
                default:
                    holder.logo.setImageResource(R.drawable.device_list_montior_on);
                    break;
            }
        }else{
            switch (device.st_7_nType){
                case 1:
                    holder.logo.setImageResource(R.drawable.device_list_smart_socket_off);
                    break;
                case 2:
                    holder.logo.setImageResource(R.drawable.device_list_scene_light_bulb_off);
                    break;
                case 3:
                    holder.logo.setImageResource(R.drawable.device_list_socket_off);
                    break;
                case 5:
                case 18:
                    holder.logo.setImageResource(R.drawable.device_list_big_eye_off);
                    break;
                case 6:
                    holder.logo.setImageResource(R.drawable.dev_list_small_raindrops_off);
                    break;
                case 7:
                    holder.logo.setImageResource(R.drawable.device_list_rebot_off);
                    break;
                case 8:
                case 15:
                    holder.logo.setImageResource(R.drawable.device_list_sport_off);
                    break;
                case 9:
                case 601:
                    holder.logo.setImageResource(R.drawable.device_list_fisheye_montior_off);
                    break;
                case 10:
                    holder.logo.setImageResource(R.drawable.device_list_fisheye_bulb_off);
                    break;
                case 11:
                    holder.logo.setImageResource(R.drawable.device_list_small_yellow_off);
                    break;
                case 12:
                    holder.logo.setImageResource(R.drawable.device_list_sound_off);
                    break;
                case 13:
                    holder.logo.setImageResource(R.drawable.dev_list_speaker_off);
                    break;
                case 14:
                    holder.logo.setImageResource(R.drawable.device_list_smart_linkcenter_off);
                    break;
                case 16:
                    holder.logo.setImageResource(R.drawable.device_list_many_socket_off);
                    break;
                case 17:
                case 20:
                    holder.logo.setImageResource(R.drawable.device_list_fly_dish_off);
                    break;
                default:
                    holder.logo.setImageResource(R.drawable.device_list_montior_off);
                    break;
            }
        }
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        SDBDeviceInfo device = devices.get(position);
        if (null != device) {
            // Name and MAC arrive as byte arrays and are converted before use.
            String deviceName = ByteConverter.bytesToString(device.st_1_Devname);
            String deviceMac = ByteConverter.bytesToString(device.st_0_Devmac);

            holder.devName.setText(deviceName);
            // The buttons store the row position, which their click listeners receive back.
            holder.setButton.setPosition(position);
            holder.infoButton.setPosition(position);
            this.setDeviceIcon(holder, device);
            // The flag key is the prefix followed by the MAC string. A missing key reads as no new
            // message.
            boolean hasNewPushMsg = PreferenceStore.getInstance(holder.infoButton.getContext()).getBoolean("new_push_msg_prefix" + deviceMac, false);
            holder.infoButton.setShowRightTopRedTip(hasNewPushMsg);
        }
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_dev_list_alarm_info, null);
        BaseActivity.translateViews(layout);
        return new DeviceViewHolder(layout);
    }

    /**
     * Replaces the list and redraws every row.
     */
    public void setDevices(List<SDBDeviceInfo> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    public void setListener(OnWindowActionListener listener) {
        this.listener = listener;
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {

        public ImageView logo;
        public ButtonTouch setButton;
        public ButtonTouch infoButton;
        public TextView devName;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.iv_item_dev_list_alarm_info_logo);
            setButton = (ButtonTouch) itemView.findViewById(R.id.btn_item_dev_list_alarm_info_set);
            infoButton = (ButtonTouch) itemView.findViewById(R.id.btn_item_dev_list_alarm_info_info);
            devName = (TextView) itemView.findViewById(R.id.tv_item_dev_list_alarm_info_dev_name);

            infoButton.setOnClick(new ButtonTouch.OnValueClickListener() {
                @Override
                public void onValueClick(View v, int position) {
                    SDBDeviceInfo data = devices.get(position);
                    // Only the on-screen tip is cleared. The stored flag is not touched here, so a
                    // rebind reads it again.
                    infoButton.setShowRightTopRedTip(false); // 消除本地提示
                    if (null != listener && null != data) {
                        // The info button goes to onWindowLongAction and the set button to
                        // onWindowAction. Both pass the MAC string and position.
                        listener.onWindowLongAction(v, ByteConverter.bytesToString(data.st_0_Devmac), position);
                    }
                }
            });
            setButton.setOnClick(new ButtonTouch.OnValueClickListener() {
                @Override
                public void onValueClick(View v, int position) {
                    SDBDeviceInfo data = devices.get(position);
                    if (null != listener && null != data) {
                        listener.onWindowAction(v, ByteConverter.bytesToString(data.st_0_Devmac), position);
                    }
                }
            });
        }
    }

}
