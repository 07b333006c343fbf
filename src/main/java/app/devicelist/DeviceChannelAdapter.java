/*
 * Feeds an expandable list in which each group row is a device from the supplied list and each
 * child row is one of that device's usable channels, with a check box on both levels for picking
 * channels to preview. Selection lives in selectionMap, keyed by the serial string
 * ByteConverter.bytesToString(st_0_Devmac); each PlayInformation holds a group flag (selectMain)
 * and a map from child index to a Boolean. Group and channel clicks go through setChannelChecked
 * or onGroupCheckChanged, selectChannels and updateGroupState, which cap the total across all
 * devices at maxChannels via countSelected. They then call notifyDataSetChanged so every row
 * rebinds from the map. The DeviceSettingsView callback supplies the preference context and
 * receives menu actions and preview-button refreshes.
 */
package app.devicelist;

import android.app.Activity;
import android.content.Context;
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
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.view.MenuDialog;
import com.taba.cctvpro.R;
import com.ui.controls.ButtonCheck;

import app.device2.DeviceManager;
import app.util.ObjectCache;
import app.util.PreferenceStore;

import config.ByteConverter;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import devicesettings.DeviceSettingsView;

import util.DensityUtil;

import com.squareup.picasso.Picasso;

import ui.dialog.LoadingDialog;

public class DeviceChannelAdapter extends BaseExpandableListAdapter {
    /**
     * Upper bound on channels selected across all devices together. Every path that sets a channel
     * to true checks countSelected against it first, and selectChannels fills only the room left
     * under it.
     */
    public static int maxChannels = 32;//支持预览最大路数
    public Context context;
    /**
     * Backs the group rows by position. getGroupCount treats null as empty, but the other methods
     * index it directly.
     */
    public List<SDBDeviceInfo> devices;
    public DeviceSettingsView callback;
    /**
     * Holds one entry per device serial, created in the constructor. Only bindGroupView and
     * countSelected check an entry for null; the click and clear paths dereference it directly, so
     * every device shown needs an entry here.
     */
    public HashMap<String, PlayInformation> selectionMap = new HashMap<String, PlayInformation>();
    /**
     * Cached channel configuration per serial, read from the object cache under the key
     * ChannelFile. bindGroupView checks it for null before reading it.
     */
    public HashMap<String, SDK_ChannelNameConfigAll> channelConfigs;

    public DeviceChannelAdapter(Context context,
                                List<SDBDeviceInfo> devices, DeviceSettingsView callback,
                                boolean enableBoxSelection) {
        this.context = context;
        this.devices = devices;
        this.callback = callback;
        // Seeds a fresh PlayInformation for each device under its serial. A duplicate serial
        // replaces the earlier entry, so both rows then read and write one shared selection state.
        for(SDBDeviceInfo deviceInfo:devices){
            selectionMap.put(ByteConverter.bytesToString(deviceInfo.st_0_Devmac),
                             new PlayInformation(ByteConverter.bytesToString(deviceInfo.st_0_Devmac)));
        }
        channelConfigs = (HashMap<String, SDK_ChannelNameConfigAll>) ObjectCache
                .loadSerializable(context, "ChannelFile");//通道名字等
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getGroupCount() {
        return devices == null ? 0 : devices.size();
    }

    /**
     * Child rows are the device's usable channels. A device whose channel info is still null has
     * no children, and the loops in countSelected, selectChannels and updateGroupState use this
     * same size.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (devices.get(groupPosition).getChannel() != null) {
            return devices.get(groupPosition).getChannel()
                          .getCanUsedChannelSize();
        } else {
            return 0;
        }

    }

    @Override
    public Object getGroup(int groupPosition) {
        return devices.get(groupPosition);
    }

    /**
     * Returns the device's whole channel object for any child position; each row reads its own
     * title index in bindChildView.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return devices.get(groupPosition).getChannel();
    }

    /**
     * Holder reuse: the row is inflated once and its views are kept in the tag. Every call rebinds
     * data and listeners, because a recycled row may have shown another device.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.device_list_group, parent, false);
            holder = new GroupViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.iv_dev_icon);
            holder.name = (TextView)convertView.findViewById(R.id.tv_dev_name);//名字
            holder.serial = (TextView)convertView.findViewById(R.id.tv_dev_sn);//ID号
            holder.select = (ButtonCheck)convertView.findViewById(R.id.device_list_select);//多选按钮
            holder.edit = (ImageView)convertView.findViewById(R.id.device_list_edit);//更多
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder)convertView.getTag();
        }
        final SDBDeviceInfo device = devices.get(groupPosition);
        bindGroupView(holder, device);
        bindGroupListeners(holder, device, groupPosition);
        return convertView;
    }

    /**
     * Same holder reuse as the group row; all per-channel content and the click listener come from
     * bindChildView.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChannelViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.device_list_children, parent, false);
            holder = new ChannelViewHolder();
            holder.logo = (ImageView)convertView.findViewById(R.id.thumb_logo);
            holder.name = (TextView)convertView.findViewById(R.id.channelname);
            holder.check = (ButtonCheck)convertView
                    .findViewById(R.id.channelselect);
            convertView.setTag(holder);
        } else {
            holder = (ChannelViewHolder)convertView.getTag();
        }
        bindChildView(holder, groupPosition, childPosition);
        return convertView;
    }

    /**
     * Picks the device icon from st_7_nType, using the on or off variant according to
     * device.isOnline, then fills the name, the formatted serial and the group check box.
     */
    public final void bindGroupView(GroupViewHolder holder, SDBDeviceInfo device) {
        // Reads a per-device preference keyed by is_nvr_or_dvr plus the serial, with default
        // false. It only matters for types that fall to the default branch, where a cached channel
        // count can override it.
        PreferenceStore preferenceStore = PreferenceStore
                .getInstance(callback.getContext());
        //这个是判断设备是NVR还是DVR设备
        boolean isNvr = preferenceStore.getBoolean("is_nvr_or_dvr"
                                                     + ByteConverter.bytesToString(device.st_0_Devmac), false);
        if (device.isOnline) {
            switch (device.st_7_nType) {
                case 1:
                    holder.icon
                            .setImageResource(R.drawable.device_list_smart_socket_on);
                    break;
                case 15:
                case 8:
                    holder.icon.setImageResource(R.drawable.device_list_sport_on);
                    break;
                case 2:
                    holder.icon
                            .setImageResource(R.drawable.device_list_scene_light_bulb_on);
                    break;
                case 3:
                    holder.icon.setImageResource(R.drawable.device_list_socket_on);
                    break;
                case 5:
                case 18:
                    holder.icon
                            .setImageResource(R.drawable.device_list_big_eye_on);
                    break;
                case 6:
                    holder.icon
                            .setImageResource(R.drawable.dev_list_small_raindrops_on);
                    break;
                case 7:
                    holder.icon.setImageResource(R.drawable.device_list_rebot_on);
                    break;
                case 601:
                case 9:
                    holder.icon
                            .setImageResource(R.drawable.device_list_fisheye_montior_on);
                    break;
                case 10:
                    holder.icon
                            .setImageResource(R.drawable.device_list_fisheye_bulb_on);
                    break;
                case 11:
                    holder.icon
                            .setImageResource(R.drawable.device_list_small_yellow_on);
                    break;
                case 12:
                    holder.icon
                            .setImageResource(R.drawable.device_list_sound_on);
                    break;
                case 13:
                    holder.icon
                            .setImageResource(R.drawable.dev_list_speaker_on);
                    break;
                case 14:
                    holder.icon
                            .setImageResource(R.drawable.device_list_smart_linkcenter_on);
                    break;
                case 16:
                    holder.icon
                            .setImageResource(R.drawable.device_list_many_socket_on);
                    break;
                case 17:
                    holder.icon
                            .setImageResource(R.drawable.device_list_fly_dish_on);
                    break;
                case 20:
                    holder.icon
                            .setImageResource(R.drawable.device_list_fly_dish_on);
                    break;
                case 21:
                    holder.icon
                            .setImageResource(R.drawable.dev_list_small_raindrops_on);
                    break;
                default:
                    // The cached config wins over the preference. For example, nChnCount 4 gives
                    // device_list_nvr_on and nChnCount 1 gives device_list_montior_on, whatever
                    // the stored preference says.
                    if (channelConfigs != null
                            && channelConfigs.get(ByteConverter.bytesToString(device.st_0_Devmac)) != null) {
                        isNvr = channelConfigs
                                .get(ByteConverter
                                        .bytesToString(device.st_0_Devmac)).nChnCount > 1;
                    }
                    if (isNvr) {
                        holder.icon
                                .setImageResource(R.drawable.device_list_nvr_on);
                    } else {
                        holder.icon
                                .setImageResource(R.drawable.device_list_montior_on);
                    }
                    break;
            }
            // The edit button icon follows the same online state as the device icon.
            holder.edit.setImageResource(R.drawable.device_list_edit_on);
        } else {
            // Offline mirror of the switch above with the _off drawables; a type added to one
            // switch needs the same case in the other.
            switch (device.st_7_nType) {
                case 1:
                    holder.icon
                            .setImageResource(R.drawable.device_list_smart_socket_off);
                    break;
                case 15:
                case 8:
                    holder.icon.setImageResource(R.drawable.device_list_sport_off);
                    break;
                case 2:
                    holder.icon
                            .setImageResource(R.drawable.device_list_scene_light_bulb_off);
                    break;
                case 3:
                    holder.icon.setImageResource(R.drawable.device_list_socket_off);
                    break;
                case 5:
                case 18:
                    holder.icon
                            .setImageResource(R.drawable.device_list_big_eye_off);
                    break;
                case 6:
                    holder.icon
                            .setImageResource(R.drawable.dev_list_small_raindrops_off);
                    break;
                case 7:
                    holder.icon.setImageResource(R.drawable.device_list_rebot_off);
                    break;
                case 601:
                case 9:
                    holder.icon
                            .setImageResource(R.drawable.device_list_fisheye_montior_off);
                    break;
                case 10:
                    holder.icon
                            .setImageResource(R.drawable.device_list_fisheye_bulb_off);
                    break;
                case 11:
                    holder.icon
                            .setImageResource(R.drawable.device_list_small_yellow_off);
                    break;
                case 12:
                    holder.icon
                            .setImageResource(R.drawable.device_list_sound_off);
                    break;
                case 13:
                    holder.icon
                            .setImageResource(R.drawable.dev_list_speaker_off);
                    break;
                case 14:
                    holder.icon
                            .setImageResource(R.drawable.device_list_smart_linkcenter_off);
                    break;
                case 16:
                    holder.icon
                            .setImageResource(R.drawable.device_list_many_socket_off);
                    break;
                case 17:
                    holder.icon
                            .setImageResource(R.drawable.device_list_fly_dish_off);
                    break;
                case 20:
                    holder.icon
                            .setImageResource(R.drawable.device_list_fly_dish_off);
                    break;
                case 21:
                    holder.icon
                            .setImageResource(R.drawable.dev_list_small_raindrops_off);
                    break;
                default:
                    if (channelConfigs != null
                            && channelConfigs.get(ByteConverter.bytesToString(device.st_0_Devmac)) != null) {
                        isNvr = channelConfigs
                                .get(ByteConverter
                                        .bytesToString(device.st_0_Devmac)).nChnCount > 1;
                    }
                    if (isNvr) {
                        holder.icon
                                .setImageResource(R.drawable.device_list_nvr_off);
                    } else {
                        holder.icon
                                .setImageResource(R.drawable.device_list_montior_off);
                    }
                    break;
            }
            holder.edit.setImageResource(R.drawable.device_list_edit_off);
        }
        holder.name.setText(device.getDeviceName());//名字
        holder.serial.setText(DensityUtil.formatSerial(ByteConverter
                                                  .bytesToString(device.st_0_Devmac)));//ID编号
        // The group box mirrors selectMain. updateGroupState keeps that flag true while at least
        // one channel is selected, so a partly selected device still shows checked.
        if (selectionMap != null
                && selectionMap.get(ByteConverter.bytesToString(device.st_0_Devmac)) != null) {
            holder.select.setBtnValue(selectionMap
                                         .get(ByteConverter.bytesToString(device.st_0_Devmac))
                                         .isSelectMain() ? 1 : 0);//多选框是否选中
        }
    }

    /**
     * Binds one channel row: the title decoded as UTF-8 from the channel's title bytes at
     * childPosition, the check state from the device's selection map, a click listener and a
     * thumbnail.
     */
    public final void bindChildView(ChannelViewHolder holder, int groupPosition,
                               final int childPosition) {
        final SDBDeviceInfo device = devices.get(groupPosition);
        if (device != null && device.getChannel() != null) {
            String str = ByteConverter.decodeBytes(
                    device.getChannel().st_channelTitle[childPosition],
                    "UTF-8");//channel的名字
            holder.name.setText(str);

            // Unboxes the Boolean stored for this child index; the map entry for the serial is
            // assumed present whenever selectionMap is non-null.
            if (selectionMap != null) {
                holder.check
                        .setBtnValue(selectionMap
                                             .get(ByteConverter.bytesToString(device.st_0_Devmac))
                                             .getHashMap().get(childPosition) ? 1 : 0);
            } else {
                holder.check.setBtnValue(0);
            }
            holder.check.setOnButtonClick(new ButtonCheck.OnCheckListener() {

                @Override
                public boolean onButtonClick(ButtonCheck v, boolean val) {
                    // val is treated as the state before the click: true clears this channel, and
                    // false tries to set it.
                    if (val) {
                        selectionMap
                                .get(ByteConverter.bytesToString(device.st_0_Devmac))
                                .getHashMap().put(childPosition, false);
                        callback.updatePreviewButton();
                    } else {
                        // Adding is refused once the total has reached maxChannels, for example
                        // with 32 already picked. The toast shows, and the notifyDataSetChanged in
                        // updateGroupState redraws the box from the unchanged map.
                        if (countSelected() >= maxChannels) {
                            Toast.makeText(context,
                                           FunSDK.TS("Check_channel_failed"), Toast.LENGTH_SHORT)
                                 .show();
                            updateGroupState(groupPosition, device);
                            return true;
                        }
                        selectionMap
                                .get(ByteConverter.bytesToString(device.st_0_Devmac))
                                .getHashMap().put(childPosition, true);
                        callback.updatePreviewButton();
                    }
                    // Recomputes the group flag after every change so the device box follows its
                    // channels.
                    updateGroupState(groupPosition, device);
                    return true;
                }
            });
            // The thumbnail path is storagePath/serial_child.jpg; for example, serial ABC and
            // channel 2 give ABC_2.jpg. When the file exists Picasso loads it scaled to 60 by 45
            // and center-cropped; otherwise the bg drawable is shown.
            File file = new File(MyEyeApplication.storagePath + "/" + ByteConverter
                    .bytesToString(device.st_0_Devmac) + "_" + childPosition + ".jpg");
            if(file.exists()){
                Picasso.with(context)
                           .load(file).resize(60,45).centerCrop()
                           .into(holder.logo);
            }else {
                holder.logo.setImageResource(R.drawable.bg);
            }

        }
    }

    /**
     * Called on every getGroupView, so the listeners capture the device and position of the row
     * currently shown.
     */
    public final void bindGroupListeners(final GroupViewHolder holder,
                                    final SDBDeviceInfo device, final int groupPosition) {
        holder.edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeviceMenu(device, groupPosition);
            }
        });
        holder.select.setOnButtonClick(new ButtonCheck.OnCheckListener() {

            @Override
            public boolean onButtonClick(ButtonCheck v, boolean val) {
                // val is the box state before the click, so its inverse is the requested state
                // passed to setChannelChecked.
                setChannelChecked(device, groupPosition, !val);
                return true;
            }
        });
    }

    /**
     * Shows the per-device action menu titled with the formatted serial. The context is cast to
     * Activity for LoadingDialog.dismiss, and recordUse receives the position before the menu
     * appears. Edit, Flush and Delete only forward the position; Copy puts the raw serial on the
     * clipboard.
     */
    public void showDeviceMenu(final SDBDeviceInfo info,
                               final int groupPosition) {
        LoadingDialog.dismiss((Activity)context);
        this.callback.recordUse(groupPosition);
        new MenuDialog(context).setTitle(DensityUtil.formatSerial(ByteConverter
                                               .bytesToString(info.st_0_Devmac)))
              .addItem(FunSDK.TS("Edit"), 0,
                            new MenuDialog.OnItemClickListener() {

            @Override
            public void onItemClick(View v) {
                callback.showEditPanel(groupPosition);
            }
        })
              .addItem(FunSDK.TS("Copy_Device"), 0,
                         new MenuDialog.OnItemClickListener() {

            @Override
            public void onItemClick(View v) {
                android.content.ClipboardManager cm = (android.content.ClipboardManager)context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(ByteConverter
                                   .bytesToString(info.st_0_Devmac));
                Toast.makeText(context, FunSDK.TS("Copy_Complete"), Toast.LENGTH_SHORT).show();
            }
        })
              .addItem(FunSDK.TS("Flush_Device"), 0,
                         new MenuDialog.OnItemClickListener() {

            @Override
            public void onItemClick(View v) {
                callback.requestDeviceState(groupPosition);
            }
        })
              .addItem(FunSDK.TS("Share_Device"), 0,
                         new MenuDialog.OnItemClickListener() {

            @Override
            public void onItemClick(View v) {
                // Sharing is forwarded only when the login type from DeviceManager's configs is
                // not 3; otherwise a failure toast is shown.
                if (DeviceManager.getInstance().getConfigs().getLoginType() != 3) {
                    callback.requestShare(info);
                } else {
                    Toast.makeText(context,
                                   FunSDK.TS("Share_Direct_Fail"), Toast.LENGTH_SHORT).show();
                }
            }
        })
              .addItem(FunSDK.TS("Delete"), R.color.red_btn_bg_color,
                         new MenuDialog.OnItemClickListener() {

            @Override
            public void onItemClick(View v) {
                callback.confirmDelete(groupPosition);
            }
        }).show();
    }

    /**
     * Applies a group-box toggle. When v is true it selects as many channels as the limit allows;
     * when v is false it clears selectMain and each usable channel index. A device without channel
     * info is not changed; the callback is asked to expand its group instead.
     */
    public final void setChannelChecked(SDBDeviceInfo device, int groupPos, boolean v) {
        if (device.getChannel() != null) {
            if (v) {//选中该设备的通道,否则全部取消
                // Stops when the total is already at maxChannels. notifyDataSetChanged redraws the
                // group box from the unchanged map, so the visible box returns to its previous
                // state.
                if (countSelected() >= maxChannels) {
                    Toast.makeText(context, FunSDK.TS("Check_channel_failed"), Toast.LENGTH_SHORT)
                         .show();
                    notifyDataSetChanged();
                    return;
                }
                selectChannels(groupPos,device);
            } else {
                selectionMap.get(ByteConverter.bytesToString(device.st_0_Devmac))
                            .setSelectMain(false);
                for (int i = 0; i < getChildrenCount(groupPos); i++) {
                    selectionMap.get(ByteConverter.bytesToString(device.st_0_Devmac))
                                .getHashMap().put(i, false);
                }
            }
        } else {
            callback.expandDevice(groupPos);
        }
        // Both branches end with a preview-button refresh and a rebind, so the rows and the button
        // reflect the new map.
        callback.updatePreviewButton();
        notifyDataSetChanged();
    }

    /**
     * Counts true entries over every device's usable channel indices; devices with null channel
     * info or no map entry add nothing. It walks the whole list on each call, so each limit check
     * costs one pass over all channels.
     */
    public synchronized int countSelected() {
        int count = 0;
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getChannel() != null) {
                for (int j = 0; j < devices.get(i).getChannel()
                                           .getCanUsedChannelSize(); j++) {
                    if (selectionMap.get(ByteConverter
                                                 .bytesToString(devices.get(i).st_0_Devmac)) != null
                            && selectionMap
                            .get(ByteConverter
                                         .bytesToString(devices.get(i).st_0_Devmac))
                            .getHashMap().get(j)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * 获取选中的信息
     */
    public HashMap<String, PlayInformation> getSelectionMap() {
        return selectionMap;
    }

    /**
     * Fills the room left under maxChannels from index 0 upward. Example: 28 selected elsewhere
     * and 8 channels here give remaining 4, so channels 0 to 3 are set; with remaining 10, all 8
     * are set. Channels already selected on this device count against the room: if 0 and 1 were
     * among the 28, the total ends at 30, not 32. selectMain becomes true in both branches.
     */
    public final void selectChannels(int groupPosition, SDBDeviceInfo device) {//选中
        int remaining = maxChannels - countSelected();
        if (remaining >= getChildrenCount(groupPosition)) {
            selectionMap.get(ByteConverter.bytesToString(device.st_0_Devmac)).setSelectMain(true);
            for (int i = 0; i < getChildrenCount(groupPosition); i++) {
                selectionMap.get(ByteConverter.bytesToString(device.st_0_Devmac)).getHashMap().put(i, true);
            }
        } else {
            selectionMap.get(ByteConverter.bytesToString(device.st_0_Devmac)).setSelectMain(true);
            for (int i = 0; i < remaining; i++) {
                selectionMap.get(ByteConverter.bytesToString(device.st_0_Devmac)).getHashMap().put(i, true);
            }
        }
    }

    public void onGroupCheckChanged(int groupPosition, boolean v) {
        // Works like setChannelChecked but by position, and ignores positions past the end of the
        // list. Deselecting here does not depend on channel info being loaded.
        if (groupPosition > devices.size() - 1) {
            return;
        }
        if (selectionMap != null) {
            if (v) {
                if (countSelected() >= maxChannels) {
                    Toast.makeText(context,
                                   FunSDK.TS("Check_channel_failed"), Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                    return;
                }
                selectChannels(groupPosition,devices.get(groupPosition));
            } else {
                selectionMap
                        .get(ByteConverter.bytesToString(devices.get(groupPosition).st_0_Devmac))
                        .setSelectMain(false);
                // Clears a fixed 64 indices rather than the device's channel count, so the clear
                // still happens when getChildrenCount would return 0.
                for (int i = 0; i < 64; i++) {
                    selectionMap
                            .get(ByteConverter.bytesToString(devices.get(groupPosition).st_0_Devmac))
                            .getHashMap().put(i, false);
                }
            }
        }
        // Rebinds the rows before refreshing the preview button, the reverse of the order in
        // setChannelChecked.
        notifyDataSetChanged();
        callback.updatePreviewButton();
    }

    /**
     * 更新group选择开关的状态
     */
    public void updateGroupState(int groupPosition, SDBDeviceInfo device) {
        // selectMain becomes true when at least one child is selected and false only when none
        // are; for example, 1 of 8 checked still marks the group. The method ends with
        // notifyDataSetChanged so the group row is redrawn with the new flag.
        int selectChildCount = 0;
        for (int i = 0; i < getChildrenCount(groupPosition); i++) {
            if (selectionMap.get(ByteConverter.bytesToString(device.st_0_Devmac))
                            .getHashMap().get(i)) {
                selectChildCount++;
            }
        }
        if (selectChildCount == 0) {
            selectionMap.get(ByteConverter.bytesToString(device.st_0_Devmac))
                        .setSelectMain(false);
        } else {
            selectionMap.get(ByteConverter.bytesToString(device.st_0_Devmac))
                        .setSelectMain(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Cached view references for a group row, stored in the row's tag by getGroupView.
     */
    public class GroupViewHolder {
        public ImageView icon;// 图标
        public TextView name;// 设备名称
        public TextView serial;// 设备序列号
        public ImageView edit;//编辑按钮
        public ButtonCheck select;//选择按钮
    }

    /**
     * Cached view references for a channel row: thumbnail, title and check box, stored in the
     * row's tag by getChildView.
     */
    public class ChannelViewHolder {
        public ImageView logo;
        public TextView name;
        public ButtonCheck check;
    }
}
