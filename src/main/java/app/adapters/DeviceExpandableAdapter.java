/*
 * Shows a two-level list of devices and their channels, and tracks which channels the user has
 * selected under a limit shared across all devices. Each device's selection state lives in
 * playInfoMap, keyed by ByteConverter.bytesToString(st_0_Devmac). Its PlayInformation holds a
 * per-channel boolean map and a main flag for the device row. Group rows are filled by
 * bindDeviceView and wired by bindDeviceActions, and channel rows by bindChannelView. The
 * selection paths check countSelectedChannels against maxChannels before adding, write into the
 * same map, redraw with notifyDataSetChanged and, on success, tell the DeviceListCallback. A
 * per-device menu hands edit, flush and delete to listener fields and handles copy and share
 * itself.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.bean.PlayInformation;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.view.MenuDialog;
import com.taba.cctvpro.R;
import com.ui.controls.ButtonCheck;
import config.ByteConverter;
import app.device2.DeviceManager;
import listeners.DeviceListCallback;
import com.squareup.picasso.Picasso;
import ui.dialog.LoadingDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class DeviceExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Used for inflation, toasts, the clipboard and starting the share chooser; showDeviceMenu
     * casts it to Activity, so it must be an Activity when the menu opens.
     */
    public Context context;
    public LayoutInflater inflater;
    /**
     * Upper bound on channels selected across all devices in the list. It is static, so changing
     * it affects every instance of the adapter.
     */
    public static int maxChannels = 32;
    /**
     * Selection state per device, keyed by ByteConverter.bytesToString(st_0_Devmac). Each
     * PlayInformation holds a channel-index-to-boolean map and the device-row flag read through
     * isSelectMain. The bind and selection methods look up an entry for each device in
     * deviceInfoList.
     */
    public HashMap<String, PlayInformation> playInfoMap = new HashMap<>();
    /**
     * Held by reference and indexed directly by group position, so a caller that changes the list
     * must call notifyDataSetChanged.
     */
    public List<SDBDeviceInfo> deviceInfoList;
    public DeviceListCallback callback;
    /**
     * When false, the edit icon is made INVISIBLE, which keeps its layout space so the row does
     * not shift.
     */
    public boolean showEditButton = true;

    // Interfaces for callbacks
    public interface OnEditListener {
        void onEdit(int position);
    }

    public interface OnDeleteListener {
        void onDelete(int position);
    }

    public interface OnFlushListener {
        void onFlush(int position);
    }

    public interface OnDeviceClickListener {
        void onDeviceClick(int position);
    }

    /**
     * Set by the caller after construction. The Edit menu item calls editListener without a null
     * check, while flushListener and deleteListener are skipped when null.
     */
    public OnEditListener editListener;
    public OnDeleteListener deleteListener;
    public OnFlushListener flushListener;
    public OnDeviceClickListener deviceClickListener;

    public DeviceExpandableAdapter(Context context, List<SDBDeviceInfo> deviceInfoList, DeviceListCallback callback, boolean showEditButton) {
        this.context = context;
        this.deviceInfoList = deviceInfoList;
        this.callback = callback;
        this.showEditButton = showEditButton;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Ensure that playInfoMap is initialized for all devices
        for (SDBDeviceInfo deviceInfo : this.deviceInfoList) {
            // Seeds one PlayInformation per device so later lookups by the same key find an entry;
            // if two devices have the same key, the later one replaces the earlier entry.
            this.playInfoMap.put(ByteConverter.bytesToString(deviceInfo.st_0_Devmac), new PlayInformation(ByteConverter.bytesToString(deviceInfo.st_0_Devmac)));
        }
    }


    /**
     * Returns the device's whole channel object for any childPosition; a single channel has to be
     * picked from it by index.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return deviceInfoList.get(groupPosition).getChannel();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Reuses a recycled row through its ChannelViewHolder tag, so findViewById runs only on first
     * inflation; the per-row data is applied in bindChannelView on each call.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChannelViewHolder holder;
        if (convertView == null) {
            holder = new ChannelViewHolder();
            convertView = inflater.inflate(R.layout.device_list_children, null);

            holder.nameView = (TextView) convertView.findViewById(R.id.channelname);
            holder.checkBox = (ButtonCheck) convertView.findViewById(R.id.channelselect);
            holder.thumbView = (ImageView) convertView.findViewById(R.id.thumb_logo);

            convertView.setTag(holder);
        } else {
            holder = (ChannelViewHolder) convertView.getTag();
        }

        bindChannelView(holder, groupPosition, childPosition);

        return convertView;
    }

    /**
     * Children exist only when the device has channel data. For example, a device whose
     * getCanUsedChannelSize is 4 shows four channel rows, and one with no channel object shows
     * none.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (deviceInfoList.get(groupPosition).getChannel() != null) {
            return deviceInfoList.get(groupPosition).getChannel().getCanUsedChannelSize();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return deviceInfoList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return deviceInfoList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Uses the same holder reuse as getChildView. bindDeviceView sets the icon, texts and
     * checkbox, and bindDeviceActions reattaches listeners on each call, so a recycled row gets
     * the current device's handlers.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.device_list_group, parent, false);
            holder = new DeviceViewHolder();

            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_dev_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_dev_name);
            holder.snView = (TextView) convertView.findViewById(R.id.tv_dev_sn);
            holder.checkBox = (ButtonCheck) convertView.findViewById(R.id.device_list_select);
            holder.editView = (ImageView) convertView.findViewById(R.id.device_list_edit);

            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }

        SDBDeviceInfo deviceInfo = deviceInfoList.get(groupPosition);
        bindDeviceView(holder, deviceInfo);
        bindDeviceActions(holder, deviceInfo, groupPosition);

        return convertView;
    }

    /**
     * The ids are the positions themselves, as returned by getGroupId and getChildId.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Replaces the map wholesale, so later binding and counting read the new map. It needs an
     * entry for each device key, and notifyDataSetChanged is needed to redraw.
     */
    public void setPlayInfoMap(HashMap<String, PlayInformation> playInfoMap) {
        this.playInfoMap = playInfoMap;
    }

    public HashMap<String, PlayInformation> getPlayInfoMap() {
        return playInfoMap;
    }

    // Internal ViewHolder classes

    public static class DeviceViewHolder {
        /**
         * Views of one device row, stored as the row's tag so recycled rows skip findViewById.
         */
        public ImageView iconView;
        public TextView nameView;
        public TextView snView;
        public ButtonCheck checkBox;
        public ImageView editView;
    }

    public static class ChannelViewHolder {
        /**
         * Views of one channel row, stored as the row's tag in the same way.
         */
        public ImageView thumbView;
        public TextView nameView;
        public ButtonCheck checkBox;
    }

    // Bind device data to group view
    public final void bindDeviceView(DeviceViewHolder holder, SDBDeviceInfo deviceInfo) {
        // Key into playInfoMap, computed once here for the checkbox lookup.
        String deviceId = ByteConverter.bytesToString(deviceInfo.st_0_Devmac);

        // Set device icons based on online status and device type
        if (deviceInfo.isOnline) {
            // Picks the icon by st_7_nType; types not listed fall to the generic monitor icon, and
            // several types share one icon, such as 8 and 15.
            switch (deviceInfo.st_7_nType) {
                case 1:
                    holder.iconView.setImageResource(R.drawable.device_list_smart_socket_on);
                    break;
                case 2:
                    holder.iconView.setImageResource(R.drawable.device_list_scene_light_bulb_on);
                    break;
                case 3:
                    holder.iconView.setImageResource(R.drawable.device_list_socket_on);
                    break;
                case 5:
                    holder.iconView.setImageResource(R.drawable.device_list_big_eye_on);
                    break;
                case 6:
                    holder.iconView.setImageResource(R.drawable.dev_list_small_raindrops_on);
                    break;
                case 7:
                    holder.iconView.setImageResource(R.drawable.device_list_rebot_on);
                    break;
                case 8:
                case 15:
                    holder.iconView.setImageResource(R.drawable.device_list_sport_on);
                    break;
                case 9:
                case 601:
                    holder.iconView.setImageResource(R.drawable.device_list_fisheye_montior_on);
                    break;
                case 10:
                    holder.iconView.setImageResource(R.drawable.device_list_fisheye_bulb_on);
                    break;
                case 11:
                    holder.iconView.setImageResource(R.drawable.device_list_small_yellow_on);
                    break;
                case 12:
                    holder.iconView.setImageResource(R.drawable.device_list_sound_on);
                    break;
                case 13:
                    holder.iconView.setImageResource(R.drawable.dev_list_speaker_on);
                    break;
                case 14:
                    holder.iconView.setImageResource(R.drawable.device_list_smart_linkcenter_on);
                    break;
                case 16:
                    holder.iconView.setImageResource(R.drawable.device_list_many_socket_on);
                    break;
                case 17:
                case 20:
                    holder.iconView.setImageResource(R.drawable.device_list_fly_dish_on);
                    break;
                case 18:
                    holder.iconView.setImageResource(R.drawable.device_list_big_eye_on);
                    break;
                default:
                    holder.iconView.setImageResource(R.drawable.device_list_montior_on);
                    break;
            }
            // The edit icon follows the online state too: the on variant for online devices, the
            // off variant otherwise.
            holder.editView.setImageResource(R.drawable.device_list_edit_on);
        } else {
            // Mirrors the online switch with the off variants; here 5 and 18 share one case,
            // giving the same pairing as on the online side.
            switch (deviceInfo.st_7_nType) {
                case 1:
                    holder.iconView.setImageResource(R.drawable.device_list_smart_socket_off);
                    break;
                case 2:
                    holder.iconView.setImageResource(R.drawable.device_list_scene_light_bulb_off);
                    break;
                case 3:
                    holder.iconView.setImageResource(R.drawable.device_list_socket_off);
                    break;
                case 5:
                case 18:
                    holder.iconView.setImageResource(R.drawable.device_list_big_eye_off);
                    break;
                case 6:
                    holder.iconView.setImageResource(R.drawable.dev_list_small_raindrops_off);
                    break;
                case 7:
                    holder.iconView.setImageResource(R.drawable.device_list_rebot_off);
                    break;
                case 8:
                case 15:
                    holder.iconView.setImageResource(R.drawable.device_list_sport_off);
                    break;
                case 9:
                case 601:
                    holder.iconView.setImageResource(R.drawable.device_list_fisheye_montior_off);
                    break;
                case 10:
                    holder.iconView.setImageResource(R.drawable.device_list_fisheye_bulb_off);
                    break;
                case 11:
                    holder.iconView.setImageResource(R.drawable.device_list_small_yellow_off);
                    break;
                case 12:
                    holder.iconView.setImageResource(R.drawable.device_list_sound_off);
                    break;
                case 13:
                    holder.iconView.setImageResource(R.drawable.dev_list_speaker_off);
                    break;
                case 14:
                    holder.iconView.setImageResource(R.drawable.device_list_smart_linkcenter_off);
                    break;
                case 16:
                    holder.iconView.setImageResource(R.drawable.device_list_many_socket_off);
                    break;
                case 17:
                case 20:
                    holder.iconView.setImageResource(R.drawable.device_list_fly_dish_off);
                    break;
                default:
                    holder.iconView.setImageResource(R.drawable.device_list_montior_off);
                    break;
            }
            holder.editView.setImageResource(R.drawable.device_list_edit_off);
        }

        // Set device text information and update checkbox selection
        holder.nameView.setText(deviceInfo.getDeviceName());
        holder.snView.setText(ByteConverter.bytesToString(deviceInfo.st_0_Devmac));

        // Update checkbox state for main device selection based on playInfoMap
        if (playInfoMap != null && playInfoMap.get(deviceId) != null) {
            // The device checkbox shows the main flag maintained by updateGroupCheck and
            // selectChannels, not a fresh count of the channels.
            holder.checkBox.setChecked(playInfoMap.get(deviceId).isSelectMain());
        }

        holder.checkBox.setVisibility(View.VISIBLE);

        // Handle edit button visibility based on the flag
        if (showEditButton) {
            holder.editView.setVisibility(View.VISIBLE);
        } else {
            holder.editView.setVisibility(View.INVISIBLE); // Hide the button if not needed
        }
    }

    // Bind channel data to channel view
    public final void bindChannelView(final ChannelViewHolder holder, final int groupPosition, final int childPosition) {
        // The device at this group position supplies the channel titles, and its key selects the
        // per-channel flags in playInfoMap.
        final SDBDeviceInfo deviceInfo = deviceInfoList.get(groupPosition);

        if (deviceInfo != null && deviceInfo.getChannel() != null) {
            // Set the channel name
            holder.nameView.setText(ByteConverter.decodeBytes(deviceInfoList.get(groupPosition).getChannel().st_channelTitle[childPosition], "UTF-8"));

            // Set the initial state of the checkbox based on the play info map
            holder.checkBox.setBtnValue(playInfoMap.get(ByteConverter.bytesToString(deviceInfo.st_0_Devmac)).getHashMap().get(childPosition) ? 1 : 0);

            // Handle checkbox click to update channel selection logic
            holder.checkBox.setOnButtonClick(new ButtonCheck.OnCheckListener() {
                @Override
                public boolean onButtonClick(ButtonCheck buttonCheck, boolean b_check) {
                    // b_check carries the checkbox state at the click: true clears this channel's
                    // flag, and false tries to add it after checking the shared limit.
                    if (b_check) {
                        // Checkbox is unchecked, so remove this channel from selection
                        playInfoMap.get(ByteConverter.bytesToString(deviceInfo.st_0_Devmac)).getHashMap().put(childPosition, false);
                    } else {
                        // Check channel selection logic
                        if (countSelectedChannels() >= getMaxChannels()) {
                            // With maxChannels at 32 and 32 channels already selected across
                            // devices, the add is refused here. updateGroupCheck still runs, so
                            // the list redraws from the stored state, and false is returned.
                            Toast.makeText(getContext(DeviceExpandableAdapter.this), FunSDK.TS("Check_channel_failed"), Toast.LENGTH_SHORT).show();
                            updateGroupCheck(groupPosition, deviceInfo);
                            return false;
                        }

                        // Add this channel to the selection
                        playInfoMap.get(ByteConverter.bytesToString(deviceInfo.st_0_Devmac)).getHashMap().put(childPosition, true);
                    }

                    // Notify the selection listener to update any related UI elements
                    getSelectionListener(DeviceExpandableAdapter.this).onSelectionChanged();
                    // After the change, recomputes the device's main flag from its channel flags
                    // and redraws, so the group checkbox follows its children.
                    updateGroupCheck(groupPosition, deviceInfo);
                    return true;
                }
            });

            // Update the thumbnail for the channel if available
            File thumbFile = new File(MyEyeApplication.storagePath + "/" + ByteConverter.bytesToString(deviceInfoList.get(groupPosition).st_0_Devmac) + "_" + childPosition + ".jpg");
            // Thumbnails are files named key_child.jpg under MyEyeApplication.storagePath; for
            // example, key ABC and channel 2 give storagePath/ABC_2.jpg. Picasso loads the file
            // resized to 75 by 50 and center-cropped; if the file is absent, a default image is
            // shown.
            if (thumbFile.exists()) {
                Picasso.with(context).load(thumbFile).resize(75, 50).centerCrop().into(holder.thumbView);
            } else {
                holder.thumbView.setImageResource(R.drawable.default_thumb_logo);
            }
        }
    }

    // Method to update the checkbox for the group based on child selection
    public void updateGroupCheck(int groupPosition, SDBDeviceInfo deviceInfo) {
        // Counts true flags only for indexes below getChildrenCount, then sets the main flag true
        // when at least one is set. For example, flags true, false, true over three channels give
        // a count of 2 and main true.
        int count = 0;

        // Count the number of selected channels for this device
        for (int childPosition = 0; childPosition < getChildrenCount(groupPosition); childPosition++) {
            if (playInfoMap.get(ByteConverter.bytesToString(deviceInfo.st_0_Devmac)).getHashMap().get(childPosition)) {
                count++;
            }
        }

        // Update the group checkbox based on the child selection count
        if (count == 0) {
            playInfoMap.get(ByteConverter.bytesToString(deviceInfo.st_0_Devmac)).setSelectMain(false);
        } else {
            playInfoMap.get(ByteConverter.bytesToString(deviceInfo.st_0_Devmac)).setSelectMain(true);
        }

        // Notify the adapter to update the UI
        notifyDataSetChanged();
    }

    // Method to handle the group checkbox change
    public void onGroupCheckChanged(int groupPosition, boolean isChecked) {
        // With no devices there is no group to change, so nothing is redrawn or reported.
        if (deviceInfoList.size() == 0) {
            return;
        }

        // Handle the case where playInfoMap is not null
        if (playInfoMap != null) {
            if (isChecked) {
                // Ensure not to exceed max channel limit
                if (countSelectedChannels() >= maxChannels) {
                    Toast.makeText(context, FunSDK.TS("Check_channel_failed"), Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                    return;
                } else {
                    // Select channels based on availability
                    selectChannels(groupPosition, deviceInfoList.get(groupPosition));
                }
            } else {
                // Deselect all channels in this group
                playInfoMap.get(ByteConverter.bytesToString(deviceInfoList.get(groupPosition).st_0_Devmac)).setSelectMain(false);
                // Clears indexes 0 through 63 whatever the device's channel count, so flags beyond
                // its usable count are reset as well.
                for (int i = 0; i < 64; i++) {
                    playInfoMap.get(ByteConverter.bytesToString(deviceInfoList.get(groupPosition).st_0_Devmac)).getHashMap().put(i, false);
                }
            }
        }

        // Runs after either branch, and also when playInfoMap is null, so the callback is called
        // even when nothing changed.
        notifyDataSetChanged();
        callback.onSelectionChanged(); // Notify callback
    }

    /**
     * Sets flags from channel 0 upward, as many as fit under maxChannels. With 32 allowed and 28
     * selected, remaining is 4, so a device with 8 channels gets channels 0 to 3; with 24
     * selected, remaining is 8 and covers all 8. Both branches set the main flag. Both callers
     * check the limit first, so remaining is at least 1.
     */
    public final void selectChannels(int groupPosition, SDBDeviceInfo deviceInfo) {
        int remainingChannels = maxChannels - countSelectedChannels();

        if (remainingChannels >= getChildrenCount(groupPosition)) {
            playInfoMap.get(ByteConverter.bytesToString(deviceInfo.st_0_Devmac)).setSelectMain(true);
            for (int i = 0; i < getChildrenCount(groupPosition); i++) {
                playInfoMap.get(ByteConverter.bytesToString(deviceInfo.st_0_Devmac)).getHashMap().put(i, true);
            }
        } else {
            playInfoMap.get(ByteConverter.bytesToString(deviceInfo.st_0_Devmac)).setSelectMain(true);
            for (int i = 0; i < remainingChannels; i++) {
                playInfoMap.get(ByteConverter.bytesToString(deviceInfo.st_0_Devmac)).getHashMap().put(i, true);
            }
        }
    }

    /**
     * Sums the true flags over all devices, only for indexes below each device's
     * getCanUsedChannelSize, skipping devices without channel data or without a map entry. For
     * example, devices with 4 and 8 usable channels and 3 and 5 flags set give 8.
     */
    public synchronized int countSelectedChannels() {
        int result = 0;
        for (int i = 0; i < deviceInfoList.size(); i++) {
            if (deviceInfoList.get(i).getChannel() != null) {
                for (int j = 0; j < deviceInfoList.get(i).getChannel().getCanUsedChannelSize(); j++) {
                    if (playInfoMap.get(ByteConverter.bytesToString(deviceInfoList.get(i).st_0_Devmac)) != null
                            && playInfoMap.get(ByteConverter.bytesToString(deviceInfoList.get(i).st_0_Devmac)).getHashMap() != null
                            && playInfoMap.get(ByteConverter.bytesToString(deviceInfoList.get(i).st_0_Devmac)).getHashMap().get(j)) {
                        result++;
                    }
                }
            }
        }
        return result;
    }

    public void setDeviceClickListener(OnDeviceClickListener listener) {
        this.deviceClickListener = listener;
    }

    /**
     * Attaches new listeners on each bind, replacing those left on a recycled row.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void bindDeviceActions(final DeviceViewHolder holder, final SDBDeviceInfo deviceInfo, final int groupPosition) {
        // Handle edit button click
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit icon opens the per-device menu rather than editing directly.
                showDeviceMenu(deviceInfo, groupPosition);
            }
        });

        // Handle checkbox click event
        holder.checkBox.setOnButtonClick(new ButtonCheck.OnCheckListener() {
            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean b_state) {
                // For devices with channel data, the checkbox selects or clears all their
                // channels; for devices without it, the click goes to deviceClickListener instead.
                if (deviceInfoList.get(groupPosition).getChannel() != null) {
                    // A false b_state means a selection is being added: it is refused at the
                    // shared limit, otherwise selectChannels sets as many channels as fit.
                    if (!b_state) {
                        if (countSelectedChannels() >= getMaxChannels()) {
                            Toast.makeText(getContext(DeviceExpandableAdapter.this), FunSDK.TS("Check_channel_failed"), Toast.LENGTH_SHORT).show();
                            notifyDataSetChanged();
                            return false;
                        }
                        selectChannels(groupPosition, deviceInfo);
                    } else {
                        // Clears only indexes below getChildrenCount, whereas onGroupCheckChanged
                        // clears 64 indexes.
                        playInfoMap.get(ByteConverter.bytesToString(deviceInfo.st_0_Devmac)).setSelectMain(false);
                        for (int i = 0; i < getChildrenCount(groupPosition); i++) {
                            playInfoMap.get(ByteConverter.bytesToString(deviceInfo.st_0_Devmac)).getHashMap().put(i, false);
                        }
                    }
                }
                else{
                    if(deviceClickListener!=null){
                        deviceClickListener.onDeviceClick(groupPosition);
                    }
                }
                // Reached from both branches, so the callback also runs when the click was only
                // passed to deviceClickListener.
                getSelectionListener(DeviceExpandableAdapter.this).onSelectionChanged();
                notifyDataSetChanged();
                return true;
            }
        });
    }

    public void showDeviceMenu(SDBDeviceInfo deviceInfo, int position) {
        // Closes any loading dialog first; the cast requires context to be an Activity.
        LoadingDialog.dismiss((Activity) context);
        // The menu title is the device key, and the items come in the order Edit, Copy, Flush,
        // Share, Delete, with Delete tinted red_btn_bg_color.
        new MenuDialog(context).setTitle(ByteConverter.bytesToString(deviceInfo.st_0_Devmac))
                .addItem(FunSDK.TS("Edit"), 0, new MenuDialog.MenuItemListener() {
            @Override
            public void onItemClick(View view) {
                editListener.onEdit(position);
            }
        }).addItem(FunSDK.TS("Copy_Device"), 0, new MenuDialog.MenuItemListener() {
            @Override
            public void onItemClick(View view) {
                ClipboardManager clipboardManager = (ClipboardManager) getContext(DeviceExpandableAdapter.this).getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the device key to the clipboard, then confirms with a toast.
                clipboardManager.setText(ByteConverter.bytesToString(deviceInfo.st_0_Devmac));
                Toast.makeText(getContext(DeviceExpandableAdapter.this), FunSDK.TS("Copy_Complete"), Toast.LENGTH_SHORT).show();
            }
        }).addItem(FunSDK.TS("Flush_Device"), 0, new MenuDialog.MenuItemListener() {
            @Override
            public void onItemClick(View view) {
                if (flushListener != null) {
                    flushListener.onFlush(position);
                }
            }
        }).addItem(FunSDK.TS("Share_Device"), 0, new MenuDialog.MenuItemListener() {
            @Override
            public void onItemClick(View view) {
                // Unless DeviceManager's connect mode is 3, shares the device key as plain text
                // through the system chooser; otherwise it shows a failure toast.
                if (DeviceManager.getInstance().getConfigs().getConnectMode() != 3) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, ByteConverter.bytesToString(deviceInfo.st_0_Devmac));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext(DeviceExpandableAdapter.this).startActivity(Intent.createChooser(intent, ByteConverter.bytesToString(deviceInfo.st_0_Devmac)));
                } else {
                    Toast.makeText(getContext(DeviceExpandableAdapter.this), FunSDK.TS("Share_Direct_Fail"), Toast.LENGTH_SHORT).show();
                }
            }
        }).addItem(FunSDK.TS("Delete"), R.color.red_btn_bg_color, new MenuDialog.MenuItemListener() {
            @Override
            public void onItemClick(View view) {
                if (deleteListener != null) {
                    deleteListener.onDelete(position);
                }
            }
        }).show();
    }


    /**
     * These static helpers let the anonymous listeners reach the adapter's limit, context and
     * callback.
     */
    private static int getMaxChannels() {
        return maxChannels;
    }

    private static Context getContext(DeviceExpandableAdapter adapter) {
        return adapter.context;
    }

    private static DeviceListCallback getSelectionListener(DeviceExpandableAdapter adapter) {
        return adapter.callback;
    }

}
