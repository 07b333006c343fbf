/*
 * Lets the user pick up to four device channels for remote playback and hands the picks to the
 * host, which must be a DevRemotePlayActivity because it is cast to one in several places. Devices
 * come from DeviceManager. Each device is a group in the expandable list, and its channels are the
 * children. The selection is held in the adapter's play-info map, keyed by the device MAC string
 * and then by channel index. DeviceListModel loads channels, states and system info, and reports
 * back through onChannelNames, onSystemInfo, onAllStatesReceived and onError, where msg.seq or seq
 * is used as the group position. The lifecycle order matters: onAttach keeps the activity,
 * onCreateView binds the views, and onActivityCreated builds the adapter and model and wires them
 * to those views. onDestroy writes the map back to the host so the same selection comes back next
 * time.
 */
package com.mobile.myeye.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.adapters.DeviceExpandableAdapter;
import app.devices.DeviceListModel;
import app.device2.DeviceManager;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.PlayInformation;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.device.devremoteplay.view.DevRemotePlayActivity;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.view.MyExpandableListView;
import com.taba.cctvpro.R;
import com.ui.controls.ButtonCheck;

import config.ByteConverter;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import listeners.DeviceListCallback;

import ui.dialog.InputDialog;

/**
 * 类描述：选择设备弹出框
 */
public class DeviceListDialog extends DialogFragment implements View.OnClickListener, DeviceListCallback,
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener,
        DeviceExpandableAdapter.OnDeviceClickListener, DeviceListModel.DeviceListListener,
        MyExpandableListView.RefreshListener, DeviceListModel.DeviceErrorListener {
    public Activity activity;
    public Button startButton;
    public MyExpandableListView listView;
    public DeviceExpandableAdapter adapter;
    public ImageView backButton;
    public DeviceListModel playbackManager;
    public DismissListener closeListener;
    /**
     * A single flag shared by all groups. It tells onChannelNames that the pending load came from
     * onDeviceClick and should expand the group.
     */
    public boolean pendingExpand = false; // Flag to track if expand is pending
    /**
     * Starts at 0, so the first pull to refresh always passes the five-second throttle.
     */
    public long lastRefreshTime;

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean isCancelable() {
        return super.isCancelable();
    }

    @Override
    public void onRefresh() {
        // Refreshes are throttled to one every five seconds. For example, with the last refresh at
        // 10000 ms and a pull at 13000 ms, the difference is 3000, so the spinner is stopped
        // without a new query. The time is recorded only when the query actually started.
        if (System.currentTimeMillis() - lastRefreshTime > 5000) {
            if (playbackManager.queryAllDeviceStates()) {
                lastRefreshTime = System.currentTimeMillis();
            } else {
                listView.stopRefresh();
            }
        } else {
            listView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onDeviceClick(int groupPosition) {
        // When cached channels exist the group is expanded right away. Otherwise channels are
        // requested, and the expansion waits for onChannelNames.
        boolean channelCached = playbackManager.loadCachedChannels(groupPosition);
        if (!channelCached) {
            // System info is also requested when the SDK reports no known channel count, meaning a
            // count of 0 or less.
            boolean needsSystemInfo = FunSDK.GetDevChannelCount(
                    ByteConverter.bytesToString(devices.get(groupPosition).st_0_Devmac)
            ) <= 0;
            playbackManager.requestSystemInfo(devices.get(groupPosition), groupPosition, true, needsSystemInfo);
            pendingExpand = true; // Set flag to expand after channels are loaded
        } else {
            listView.expandGroup(groupPosition);
            adapter.onGroupCheckChanged(groupPosition, true);
        }
    }

    @Override
    public void onChannelNames(boolean success, MsgContent msg) {
        if (success) {
            // msg.seq is used as the group position, and the group is marked checked before it is
            // expanded.
            if (pendingExpand) { // If it was a device click, expand the group after loading
                adapter.onGroupCheckChanged(msg.seq, true);
                listView.expandGroup(msg.seq);
                pendingExpand = false; // Reset flag
            }
        } else {
            if (pendingExpand) { // If it was a device click, reset flag on failure
                adapter.onGroupCheckChanged(msg.seq, false);
                pendingExpand = false;
            }
        }
    }

    @Override
    public void onSystemInfo(boolean success, MsgContent msg) {
        if (success) {
        } else {
            // On failure the group's check mark is cleared, so a device whose info could not be
            // loaded does not stay selected.
            if (pendingExpand) { // Reset flag if system info fetch failed
                adapter.onGroupCheckChanged(msg.seq, false);
                pendingExpand = false;
            }
        }
    }

    @Override
    public void onAllStatesReceived(boolean success) {
        if (success) {
            // Stops the pull-to-refresh spinner that onRefresh started.
            listView.stopRefresh();
        } else {
        }
    }

    public interface DismissListener {
        void onClose();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        devices = DeviceManager.getInstance().getDevices();
        adapter = new DeviceExpandableAdapter(activity, devices, this, false);
        playbackManager = new DeviceListModel(activity, devices);
        playbackManager.setListener(this);
        playbackManager.setErrorListener(this); // Set error listener
        // The host's map, if present, holds the selection from an earlier opening, stored by
        // onDestroy. Without it, the selection is seeded with the current device and channel.
        if (((DevRemotePlayActivity) activity).getPlayInfoMap() != null) {
            adapter.setPlayInfoMap(((DevRemotePlayActivity) activity).getPlayInfoMap());
        } else {
            PlayInformation playInformation = new PlayInformation(DeviceManager.getInstance().currentDevId);
            playInformation.getHashMap().put(DeviceManager.getInstance().currentChannel, true);
            adapter.getPlayInfoMap().put(DeviceManager.getInstance().currentDevId, playInformation);
            int groupPosition = 0;
            // The loop does not break, so the last device whose MAC matches wins. If none matches,
            // group 0 is used. For example, with devices A, B, C and current device B,
            // groupPosition becomes 1.
            for (int i = 0; i < devices.size(); i++) {
                if (ByteConverter.bytesToString(devices.get(i).st_0_Devmac).equals(DeviceManager.getInstance().currentDevId)) {
                    groupPosition = i;
                }
            }
            // The guard keeps devices.get(0) from running on an empty list.
            if (!devices.isEmpty()) {
                adapter.updateGroupCheck(groupPosition, devices.get(groupPosition));
                adapter.notifyDataSetChanged();
            }
        }
        startButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);
        listView.setGroupIndicator(null);
        adapter.setDeviceClickListener(this);
        listView.setXListViewListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Flips the channel's check mark and its map entry together. The device must already have
        // an entry in the play-info map.
        ButtonCheck channelSelect = (ButtonCheck) v.findViewById(R.id.channelselect);
        if (channelSelect.isChecked()) {
            channelSelect.setChecked(false);
            adapter.getPlayInfoMap().get(ByteConverter.bytesToString(devices.get(groupPosition).st_0_Devmac)).getHashMap().put(childPosition, false);
        } else {
            channelSelect.setChecked(true);
            adapter.getPlayInfoMap().get(ByteConverter.bytesToString(devices.get(groupPosition).st_0_Devmac)).getHashMap().put(childPosition, true);
        }
        adapter.notifyDataSetChanged();
        // The button shows the count, for example the start_playback text followed by (3) for
        // three channels, or a grey prompt when none are selected.
        if (adapter.countSelectedChannels() > 0) {
            startButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.top));
            startButton.setText(FunSDK.TS("start_playback") + "(" + this.adapter.countSelectedChannels() + ")");
        } else {
            startButton.setBackgroundColor(activity.getResources().getColor(R.color.gray_btn_bg_pressed_color));
            startButton.setText(FunSDK.TS("Please_check_channel"));
        }
        adapter.updateGroupCheck(groupPosition, devices.get(groupPosition));
        // Returning false leaves the list's default child-click handling in place.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close listener fires here as well as in onCancel, because dismiss() does not
            // trigger onCancel.
            case R.id.back:
                if (closeListener != null) {
                    closeListener.onClose();
                }
                dismiss();
                break;
            case R.id.start_back_play:
                // Only 1 to 4 selected channels start playback, starting from index 0 of the list.
                // More than 4 shows a toast, and 0 does nothing.
                if (adapter.countSelectedChannels() <= 4 && adapter.countSelectedChannels() > 0) {
                    ((DevRemotePlayActivity) activity).rebuildPlayers(getPlayInfoList(), 0);
                    dismiss();
                } else if (adapter.countSelectedChannels() > 4) {
                    Toast.makeText(activity, FunSDK.TS("max_replay_count"), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The animation is set on the window attributes before the view is returned, so it applies
        // to the dialog's entry and exit.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DeviceListDialog;
        View view = activity.getLayoutInflater().inflate(R.layout.device_list_dialog, null);
        ((TextView) view.findViewById(R.id.tv_device_list_title)).setText(FunSDK.TS("DeviceList"));
        startButton = (Button) view.findViewById(R.id.start_back_play);
        listView = (MyExpandableListView) view.findViewById(R.id.expand_list_view);
        backButton = (ImageView) view.findViewById(R.id.back);
        return view;
    }

    @Override
    public void onDestroy() {
        ((DevRemotePlayActivity) activity).setPlayInfoMap(adapter.getPlayInfoMap());
        // Unregisters the model so it stops sending callbacks to this destroyed dialog.
        playbackManager.unregister();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        SDBDeviceInfo device = devices.get(groupPosition);
        // Offline devices only show a toast. Online devices expand at once if their channels are
        // already on the object or cached. Otherwise channels are requested.
        if (!listView.isGroupExpanded(groupPosition)) {
            if (device.isOnline) {
                if (device.getChannel() != null) {
                    listView.expandGroup(groupPosition, true);
                } else {
                    boolean channelsCached = playbackManager.loadCachedChannels(groupPosition);
                    if (!channelsCached) {
                        boolean needsSystemInfo = FunSDK.GetDevChannelCount(
                                ByteConverter.bytesToString(device.st_0_Devmac)
                        ) <= 0;
                        // Unlike onDeviceClick, this path leaves pendingExpand unset, so
                        // onChannelNames does not expand the group when the request completes.
                        playbackManager.requestSystemInfo(device, groupPosition, true, needsSystemInfo);
                    } else {
                        listView.expandGroup(groupPosition, true);
                    }
                }
            } else {
                Toast.makeText(activity, FunSDK.TS("Device_not_online"), Toast.LENGTH_SHORT).show();
            }
        } else {
            listView.collapseGroup(groupPosition);
        }
        // Returning true consumes the click so the list's own expand and collapse does not run on
        // top of the logic above.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Syncs the start button with the restored selection each time the dialog becomes visible.
        onSelectionChanged();
    }

    @Override
    public void onSelectionChanged() {
        if (adapter.countSelectedChannels() > 0) {
            startButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.top));
            startButton.setText(FunSDK.TS("start_playback") + "(" + this.adapter.countSelectedChannels() + ")");
        } else {
            startButton.setBackgroundColor(activity.getResources().getColor(R.color.gray_btn_bg_pressed_color));
            startButton.setText(FunSDK.TS("Please_check_channel"));
        }
    }

    /**
     * Scans channel indices 0 to 31 of every device in list order. Each device needs a map entry
     * with all 32 indices present, because each Boolean is unboxed directly. For example, channels
     * 1 and 3 checked on the first device give PlayInfo(1, mac) and PlayInfo(3, mac).
     */
    public ArrayList<PlayInfo> getPlayInfoList() {
        ArrayList<PlayInfo> playInfos = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            for (int j = 0; j < 32; j++) {
                if (adapter.getPlayInfoMap().get(ByteConverter.bytesToString(devices.get(i).st_0_Devmac)).getHashMap().get(j)) {
                    PlayInfo playInfo = new PlayInfo(j, ByteConverter.bytesToString(devices.get(i).st_0_Devmac));
                    playInfos.add(playInfo);
                }
            }
        }
        return playInfos;
    }

    public List<SDBDeviceInfo> devices;

    public void setCloseListener(DismissListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * seq is the group position of a device whose login failed. The prompt asks for its password,
     * with a reset-password neutral button.
     */
    @Override
    public void onError(int seq) {
        SDBDeviceInfo device = devices.get(seq); // Get the correct device based on groupPosition
        InputDialog dialog = InputDialog.getInstance(activity);
        dialog.setDetails(ByteConverter.bytesToString(device.st_1_Devname), FunSDK.TS("forget_password_error_dialog_tip"));
        // Clears the field so no earlier entry is carried into this prompt.
        dialog.setPasswordText("");
        dialog.setNeutralButton(null, FunSDK.TS("reset_dev_pwd"));
        dialog.setTitleText(FunSDK.TS("input_password"));
        dialog.setPrimaryText(FunSDK.TS("Cancel"));
        dialog.setSecondaryText(FunSDK.TS("OK"));
        dialog.setPrimaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissWithResult(false);
            }
        });
        dialog.setSecondaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissWithResult(true);
                String newPassword = dialog.getInputText();
                // Saves the entered password locally under the device MAC and login name, then
                // re-requests system info for the same group so it is retried with the new
                // password.
                FunSDK.DevSetLocalPwd(ByteConverter.bytesToString(device.st_0_Devmac), ByteConverter.bytesToString(device.st_4_loginName), newPassword);
                boolean needsSystemInfo = FunSDK.GetDevChannelCount(
                        ByteConverter.bytesToString(device.st_0_Devmac)
                ) <= 0;
                playbackManager.requestSystemInfo(device, seq, true, needsSystemInfo);
            }
        });
        dialog.setDismissListener(new InputDialog.DismissListener() {
            @Override
            public void onDismissed(DialogInterface dialog, boolean isSucceed) {}
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        super.show(fm, tag);
    }
}
