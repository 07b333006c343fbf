/*
 * Shows the user's camera devices as an expandable list of devices and their channels. The user
 * can search, sort, reorder, edit, delete, share and add devices, then start live preview of
 * chosen channels. Two lists are kept in step: deviceList, which the adapters and the presenter
 * were given and which the search filter narrows, and the DeviceManager device list, so most
 * additions, removals and sorts touch both. Work on devices goes through the DeviceInfoListener
 * presenter, which answers through DeviceSettingsView callbacks such as onDeviceAdded,
 * onDeviceDeleted and onChannelsLoaded. Scanned QR codes become device records passed to
 * addDevice, or are sent to a web query when they hold no device fields.
 */
package com.mobile.myeye.mainpage.maindevlist.view;

import app.adapters.DeviceSortAdapter;
import app.device.ResultCallback;
import app.device.SafetyAbilityManager;
import app.device.channel.DeviceChannelPresenter;
import app.device2.DeviceManager;
import app.devicelist.DeviceChannelAdapter;
import app.dialog.MessageDialogs;
import ui.ErrorReporter;
import ui.dialog.LoadingDialog;
import app.util.AppUtils;
import app.util.ObjectCache;
import app.util.PreferenceStore;
import util.StringUtils2;

import ads.BannerAd;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.bean.PlayInformation;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.activity.RetrievePasswordActivity;
import com.mobile.myeye.activity.ScanQRCodeActivity;
import com.mobile.myeye.device.adddevice.view.AddDeviceActivity;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.entity.PushDeviceInfo;
import com.mobile.myeye.entity.UseFrequency;
import com.mobile.myeye.entity.WiFiDevice;
import com.mobile.myeye.fragment.BasePermissionFragment;
import com.mobile.myeye.mainpage.mainalarm.view.AlarmPushInfoActivity;
import com.mobile.myeye.monitor.view.MonitorActivity;
import com.mobile.myeye.push.entity.PushMsgBean;
import com.mobile.myeye.service.PushService;
import com.mobile.myeye.view.MyExpandableListView;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.mobile.myeye.widget.DragRecyclerView;
import com.mobile.myeye.widget.ListDividerDecoration;
import com.taba.cctvpro.R;

import config.ByteConverter;

import devicesettings.DeviceInfoListener;
import devicesettings.DeviceSettingsView;

import com.google.zxing.EncodeHintType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import util.DensityUtil;

/**
 * The fragment is the view side of DeviceChannelPresenter and also the click, group, child and
 * pull-refresh listener of its own widgets, so nearly every user event arrives in one of its
 * overridden methods. createContentView must run first, since it binds the widget fields and
 * builds the deviceList that later callbacks index into.
 */
public class DeviceListFragment extends BasePermissionFragment implements DeviceSettingsView, View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, MyExpandableListView.OnRefreshListener, ResultCallback {

    public ImageView scanButton;
    public TextView titleName;
    public ImageView titleDropIcon;
    public ImageView searchIcon;
    public ImageView addIcon;
    public RelativeLayout searchLayout;
    public ImageView searchBackIcon;
    public EditText searchInput;
    public RelativeLayout emptyLayout;
    public RelativeLayout deviceListLayout;
    public MyExpandableListView expandableList;
    public Button startPreviewButton;
    public RelativeLayout sortTitleLayout;
    public TextView sortCancelView;
    public TextView sortConfirmView;
    public DragRecyclerView dragRecyclerView;
    public ImageView sortBackIcon;
    public LinearLayout sortModeLayout;
    public TextView deviceSizeView;
    public CheckedTextView sortBySnView;
    public CheckedTextView sortByOnlineView;
    public CheckedTextView sortByUserView;
    public CheckedTextView sortByUseTimesView;
    public LinearLayout deviceEditLayout;
    public TextView deviceInfoView;
    public EditText nameInput;
    public EditText usernameInput;
    public EditText passwordInput;
    public Button cancelButton;
    public Button confirmButton;

    /**
     * Channel adapter that also holds the per-device channel selection map read by the preview
     * button, collectPlayInfos and findUnsafeDeviceName.
     */
    public DeviceChannelAdapter deviceAdapter;

    /**
     * The fragment's working list, filled in place by initData, the search watcher and the add and
     * delete handlers. Every list callback indexes it by group position, so its order must match
     * what the expandable list shows.
     */
    public List<SDBDeviceInfo> deviceList;
    public DeviceInfoListener deviceInfoListener;
    /**
     * Set when a channel load has been started for a group that should be checked once the load
     * finishes; onChannelsLoaded and onSystemInfoLoaded clear it after acting on it.
     */
    public boolean expandPending;
    /**
     * Time in milliseconds of the last pull refresh that actually started a state query;
     * onPullRefresh uses it to allow at most one query every eight seconds.
     */
    public long lastRefreshTime;
    /**
     * Group index of the device whose login dialog is open; showLoginDialog sets it and onResult
     * reads it.
     */
    public int pendingPosition;
    /**
     * Comparator mode: 0 orders by serial text, 1 puts online devices first and then orders by
     * serial, 2 follows the saved manual order, 3 orders by use count. initData restores it from
     * the "Sort_mode" preference, with 1 when nothing was saved.
     */
    public int sortMode = 1;
    /**
     * True once the user has dragged a row in the sort editor, so confirming only rewrites the
     * saved order when something moved.
     */
    public boolean sortChanged;
    /**
     * The device shown in the edit panel; saveDeviceEdit writes the form into this same object,
     * which is the entry inside deviceList.
     */
    public SDBDeviceInfo editingInfo;
    public DeviceSortAdapter dragAdapter;
    public String username;
    /**
     * Device identifiers in the user's manual order, persisted under the user name;
     * DeviceComparator mode 2 ranks devices by their index here.
     */
    public List<String> macList;
    /**
     * The delete confirmation dialog. confirmDelete turns it into a progress dialog and
     * onDeviceDeleted turns it into a result dialog.
     */
    public SweetAlertDialog progressDialog;
    /**
     * Once set, the notification prompt in onDeviceStatesLoaded is not built again for this
     * fragment instance.
     */
    public SweetAlertDialog notificationDialog;
    public BannerAd bannerAd;
    public FrameLayout adContainer;
    /**
     * Group index of the device in the edit panel, passed back to changeDevice when the form is
     * saved.
     */
    public int editPosition;
    /**
     * Device waiting to be shared; kept across the storage permission request so shareDevice can
     * read it afterwards.
     */
    public SDBDeviceInfo shareDeviceInfo;
    /**
     * Device built from a scanned QR code and handed to addDevice. onDeviceAdded reads it when the
     * presenter answers, so only one QR add should be in flight at a time.
     */
    public SDBDeviceInfo newDeviceInfo;

    /**
     * Reorders deviceList itself as rows are dragged in the sort editor, so saveDeviceOrder can
     * read the new order straight from the list.
     */
    public DragRecyclerView.OnItemDragListener dragListener = new DragRecyclerView.OnItemDragListener() {
        @Override
        public boolean onMove(int from, int to) {
            // Removing first and then inserting at the target moves one item. Example: list A, B,
            // C moved from 0 to 2 becomes B, C, A.
            SDBDeviceInfo info = deviceList.get(from);
            deviceList.remove(from);
            deviceList.add(to, info);
            dragAdapter.notifyItemMoved(from, to);
            sortChanged = true;
            return true;
        }

        @Override
        public void onDragStart(int position) {
        }
    };

    /**
     * Runs on the main looper so results of the background HTTP call in queryRetrieveInfo can show
     * toasts and dialogs. msg.what is 0 for a phone target, 1 for an email target and 2 for a
     * security code, and msg.obj is a VerifyTarget in each case.
     */
    public Handler qrHandler;
    public TextWatcher searchWatcher;

    public DeviceListFragment() {
        qrHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                RetrievePasswordActivity.VerifyTarget verifyTarget = (RetrievePasswordActivity.VerifyTarget) msg.obj;
                // A reply without a serial number is treated as an invalid code before the kind of
                // target is looked at.
                if (AppUtils.isBlank(verifyTarget.getSn())) {
                    Toast.makeText(attachedActivity, FunSDK.TS("TR_Invalid_QR_Code"), Toast.LENGTH_LONG)
                        .show();
                    return;
                }
                switch (msg.what) {
                    case 0:
                        Toast.makeText(attachedActivity, FunSDK.TS("code_send_to") + ":" + verifyTarget.getTarget() + "  " + FunSDK.TS("pls_check"), Toast.LENGTH_LONG)
                            .show();
                        break;
                    case 1:
                        Toast.makeText(attachedActivity, FunSDK.TS("code_send_to") + ":" + verifyTarget.getTarget() + "  " + FunSDK.TS("pls_check"), Toast.LENGTH_LONG)
                            .show();
                        break;
                    case 2:
                        // A security code is shown in a dialog the user closes, rather than in a
                        // toast that vanishes; the OK button only closes the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(attachedActivity);
                        builder.setTitle(FunSDK.TS("code"));
                        builder.setMessage(verifyTarget.getTarget());
                        builder.setPositiveButton(FunSDK.TS("OK"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                        builder.setCancelable(true);
                        builder.create()
                            .show();
                        break;
                }
            }
        };
        // Filters the list as the user types. Text that is empty after trimming restores the full
        // DeviceManager list. Otherwise a device stays when its name or st_0_Devmac contains the
        // typed text exactly as typed, case included, so "Cam" does not match "camera".
        searchWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString()
                    .trim()
                    .length() != 0 ) {
                    List<SDBDeviceInfo> newList = new ArrayList<>();
                    for (int i = 0; i < DeviceManager.getInstance()
                        .getDevices()
                        .size(); i++) {
                        SDBDeviceInfo info = DeviceManager.getInstance()
                            .getDevices()
                            .get(i);
                        if (ByteConverter.bytesToString(info.st_1_Devname)
                            .contains(s) ||
                            ByteConverter.bytesToString(info.st_0_Devmac)
                            .contains(s))
                            newList.add(info);
                    }
                    // The list is refilled in place rather than replaced; it is the same object
                    // that initData handed to both adapters and the presenter.
                    deviceList.clear();
                    deviceList.addAll(newList);
                } else {
                    deviceList.clear();
                    deviceList.addAll(DeviceManager.getInstance()
                        .getDevices());
                }
                // The filter can hide selected channels from view, so the preview button label is
                // refreshed with the adapter's current count.
                updatePreviewButton();
                deviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: setListeners and initData use the widget fields, so bindViews must run
        // before them.
        View view = inflater.inflate(R.layout.fragment_device_list, container, false);
        bindViews(view);
        setListeners();
        initData();
        // The push service is only restarted when the account is a cloud login.
        if (DeviceManager.getInstance()
            .getConfigs()
            .isCloudLogin()) restartPushService();
        // Registration is undone in onDestroyView; receiverOtherPushResult gets events only
        // between the two calls.
        org.greenrobot.eventbus.EventBus.getDefault()
            .register(this);
        initAd(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        org.greenrobot.eventbus.EventBus.getDefault()
            .unregister(this);
        super.onDestroyView();
    }

    /**
     * Sets up the banner ad. The container starts hidden and is hidden again when loading fails.
     * Any exception while creating or loading the ad is printed and ignored, so an ad problem
     * cannot stop the list from showing.
     */
    public final void initAd(View view) {
        try {
            adContainer = view.findViewById(R.id.adView);
            adContainer.setVisibility(View.GONE);
            bannerAd = new BannerAd(getActivity());

            if (bannerAd.isBannerAllowed()) {
                bannerAd.postLoadBanner(adContainer, new BannerAd.BannerAdListener() {

                    @Override
                    public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError adError) {
                        adContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdImpression() {
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClosed() {
                        // The container is only made visible from the closed callback; loading
                        // alone does not show it.
                        adContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClicked() {
                    }
                });
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the pending push message held by DeviceManager to the event bus, where
     * receiverOtherPushResult picks it up, then clears it so the same message is not delivered
     * twice.
     */
    public static void dispatchPendingPush() {
        org.greenrobot.eventbus.EventBus.getDefault()
            .post(DeviceManager.getInstance()
                .getPushMsg());
        DeviceManager.getInstance()
            .setPushMsg(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("DevList", "DeviceListFragment  onResume");
        // deviceList is null until initData has run; after that both lists are re-sorted with the
        // current mode before the views are refreshed.
        if (deviceList != null) {
            Collections.sort(deviceList, new DeviceComparator());
            Collections.sort(DeviceManager.getInstance()
                .getDevices(), new DeviceComparator());

            refreshListState();
        }
        updateSortUi(false);

        scheduleDispatchPush();
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    /**
     * Delivery is delayed by 500 ms after resume; nothing is posted when no message is pending.
     */
    public final void scheduleDispatchPush() {
        if (DeviceManager.getInstance()
            .getPushMsg() != null) {
            new Handler().postDelayed(DeviceListFragment::dispatchPendingPush, 500);
        }
    }

    /**
     * Loads the saved manual order and sort mode and copies DeviceManager's devices into
     * deviceList. It then builds the drag adapter, the channel adapter and the presenter around
     * that list and starts a state query for all devices.
     */
    public final void initData() {
        username = PreferenceStore.getInstance(attachedActivity)
            .getString("user_username", "");
        // The manual order is stored per user, keyed by the saved user name, and may be null when
        // none was saved.
        macList = (List<String>) ObjectCache.loadSerializable(attachedActivity, username);

        sortMode = PreferenceStore.getInstance(getContext())
            .getInt("Sort_mode", 1);
        deviceList = new ArrayList<>();
        deviceList.addAll(DeviceManager.getInstance()
            .getDevices());
        dragAdapter = new DeviceSortAdapter(attachedActivity, deviceList);
        dragRecyclerView.setLayoutManager(new LinearLayoutManager(attachedActivity));
        dragRecyclerView.addItemDecoration(new ListDividerDecoration(attachedActivity, 1));
        dragRecyclerView.setAdapter(dragAdapter);
        dragRecyclerView.setOnItemDragCallBackListener(dragListener);
        deviceAdapter = new DeviceChannelAdapter(getContext(), deviceList, this, true);
        expandableList.setAdapter(deviceAdapter);
        expandableList.setGroupIndicator(null);
        expandableList.setPullLoadEnable(false);
        expandableList.setPullRefreshEnable(true);
        expandableList.setSearchViewVisible(false);
        deviceInfoListener = new DeviceChannelPresenter(this, deviceList);
        LoadingDialog.attach(getActivity());
        // When a query has started, a background thread closes the loading dialog after 8 seconds
        // even if no answer arrives; onDeviceStatesLoaded also closes it when the answer comes.
        if (deviceInfoListener.queryAllDeviceStates()) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        sleep(8000);
                        LoadingDialog.dismiss();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        refreshListState();
    }

    /**
     * Stops the service and starts it again with the "pushFlag" extra set to false; a failure to
     * start is printed and ignored.
     */
    public final void restartPushService() {
        Intent intent = new Intent(attachedActivity, PushService.class);
        attachedActivity.stopService(intent);
        intent.putExtra("pushFlag", false);
        try {
            attachedActivity.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setListeners() {
        scanButton.setOnClickListener(this);
        titleName.setOnClickListener(this);
        titleDropIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        searchBackIcon.setOnClickListener(this);
        searchInput.addTextChangedListener(searchWatcher);
        expandableList.setXListViewListener(this);
        expandableList.setOnGroupClickListener(this);
        expandableList.setOnChildClickListener(this);
        startPreviewButton.setOnClickListener(this);
        sortCancelView.setOnClickListener(this);
        sortConfirmView.setOnClickListener(this);
        sortBackIcon.setOnClickListener(this);
        sortBySnView.setOnClickListener(this);
        sortByOnlineView.setOnClickListener(this);
        sortByUserView.setOnClickListener(this);
        sortByUseTimesView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public final void bindViews(View view) {
        scanButton = view.findViewById(R.id.iv_dev_list_scan);
        titleName = view.findViewById(R.id.tv_dev_list_title_name);
        titleDropIcon = view.findViewById(R.id.iv_dev_list_title_drop);
        searchIcon = view.findViewById(R.id.iv_dev_list_search);
        addIcon = view.findViewById(R.id.iv_dev_list_add);
        searchLayout = view.findViewById(R.id.rl_search_title);
        searchBackIcon = view.findViewById(R.id.iv_dev_list_search_back);
        searchInput = view.findViewById(R.id.et_dev_list_search);
        emptyLayout = view.findViewById(R.id.rl_dev_list_empty);
        deviceListLayout = view.findViewById(R.id.rl_device_list);
        expandableList = view.findViewById(R.id.MyListView);
        startPreviewButton = view.findViewById(R.id.btn_start_preview);
        sortTitleLayout = view.findViewById(R.id.rl_sort_title);
        sortCancelView = view.findViewById(R.id.tv_sort_cancel);
        sortConfirmView = view.findViewById(R.id.tv_sort_confirm);
        dragRecyclerView = view.findViewById(R.id.dragRecyclerView);
        sortBackIcon = view.findViewById(R.id.iv_dev_list_sort_back);
        sortModeLayout = view.findViewById(R.id.ll_sort_mode);
        deviceSizeView = view.findViewById(R.id.tv_dev_size);
        sortBySnView = view.findViewById(R.id.ctv_sort_by_sn);
        sortByOnlineView = view.findViewById(R.id.ctv_sort_by_online);
        sortByUserView = view.findViewById(R.id.ctv_sort_by_user);
        sortByUseTimesView = view.findViewById(R.id.ctv_sort_by_use_times);
        deviceEditLayout = view.findViewById(R.id.ll_device_edit);
        deviceInfoView = view.findViewById(R.id.tv_info);
        nameInput = view.findViewById(R.id.et_name);
        usernameInput = view.findViewById(R.id.et_username);
        passwordInput = view.findViewById(R.id.et_passwd);
        cancelButton = view.findViewById(R.id.btn_cancel);
        confirmButton = view.findViewById(R.id.btn_confirm);
    }

    /**
     * With channels selected the label shows their number, for example "start preview(3)". With
     * none selected the button turns gray and shows a hint.
     */
    @Override
    public void updatePreviewButton() {
        if (deviceAdapter.countSelected() > 0) {
            startPreviewButton.setBackgroundResource(R.drawable.btn_general);
            startPreviewButton.setText(FunSDK.TS("start_preview") + "(" + deviceAdapter.countSelected() + ")");
        } else {
            startPreviewButton.setBackgroundResource(R.drawable.selector_btn_start_preview_gray);
            startPreviewButton.setText(FunSDK.TS("Please_check_channel"));
        }
    }

    /**
     * Presenter reply to addDevice for the device in newDeviceInfo. On success the device is added
     * to both lists with a fresh selection entry and its state is queried. On the two listed error
     * codes the existing entry is updated instead, and any other failure goes to ErrorReporter.
     */
    @Override
    public void onDeviceAdded(boolean b, int i, int i2, String s) {
        LoadingDialog.dismiss();
        int index = 0;
        if (b) {
            Toast.makeText(getActivity(), newDeviceInfo.getDeviceName() + FunSDK.TS("Add_dev_s"), Toast.LENGTH_SHORT)
                .show();
            deviceList.add(newDeviceInfo);
            // The selection map is keyed by st_0_Devmac, and collectPlayInfos and
            // findUnsafeDeviceName look up every device in it, so each added device needs an
            // entry.
            deviceAdapter.getSelectionMap()
                .put(ByteConverter.bytesToString(newDeviceInfo.st_0_Devmac), new PlayInformation(ByteConverter.bytesToString(newDeviceInfo.st_0_Devmac)));
            DeviceManager.getInstance()
                .getDevices()
                .add(newDeviceInfo);
            refreshListState();
            // The new device was appended, so its group index is the last one.
            deviceInfoListener.requestDeviceState(newDeviceInfo, deviceList.size() - 1);
        } else {
            // the device already exists: update the stored entry with the scanned data
            if (i2 == -604101 || i2 == -99992) {
                new SweetAlertDialog(attachedActivity).setTitleText(FunSDK.TS("Warm_prompt"))
                    .setContentText(FunSDK.TS("Device") + ":" + newDeviceInfo.getSN() + " " + FunSDK.TS("TR_Device_Exist"))
                    .setConfirmText(FunSDK.TS("OK"))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .show();
                SDBDeviceInfo info = null;
                // Matching is by getSN; only the first match is updated before changeDevice saves
                // it at its index.
                for (int j = 0; j < deviceList.size(); j++) {
                    if (deviceList.get(j).getSN().equals(newDeviceInfo.getSN())) {
                        info = deviceList.get(j);
                        ByteConverter.copyBytes(info.st_1_Devname, newDeviceInfo.st_1_Devname);
                        ByteConverter.copyBytes(info.st_4_loginName, newDeviceInfo.st_4_loginName);
                        ByteConverter.copyBytes(info.st_5_loginPsw, newDeviceInfo.st_5_loginPsw);
                        index = j;
                        break;
                    }
                }
                if (info != null) deviceInfoListener.changeDevice(info, index);
                return;
            }
            ErrorReporter.getInstance()
                .reportError(i, i2, s, false);
        }
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    /**
     * Called when the login dialog from showLoginDialog finishes. It retries the system info
     * request for the device at pendingPosition, with the last argument true only when FunSDK
     * reports no channels. It also marks the group to be checked once channels arrive.
     */
    @Override
    public void onResult(int i, String s) {
        SDBDeviceInfo info = deviceList.get(pendingPosition);
        deviceInfoListener.requestSystemInfo(info, pendingPosition, true, FunSDK.GetDevChannelCount(ByteConverter.bytesToString(info.st_0_Devmac)) > 0 ? false:true);
        expandPending = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Sort choices 0, 1 and 3 share the same steps. Each stores the mode, checks its own
            // box, re-sorts both lists, rebuilds DeviceManager's push devices from the new order,
            // redraws and closes the sort panel.
            case R.id.ctv_sort_by_sn:
                sortMode = 0;
                PreferenceStore.getInstance(getContext())
                    .putInt("Sort_mode", 0);
                sortBySnView.setChecked(true);
                sortByOnlineView.setChecked(false);
                sortByUserView.setChecked(false);
                sortByUseTimesView.setChecked(false);
                Collections.sort(deviceList, new DeviceComparator());
                Collections.sort(DeviceManager.getInstance()
                    .getDevices(), new DeviceComparator());
                DeviceManager.getInstance()
                    .rebuildPushDevices();
                if (deviceAdapter != null) deviceAdapter.notifyDataSetChanged();
                updateSortUi(false);
                break;
            case R.id.ctv_sort_by_online:
                sortMode = 1;
                PreferenceStore.getInstance(getContext())
                    .putInt("Sort_mode", 1);
                sortBySnView.setChecked(false);
                sortByOnlineView.setChecked(true);
                sortByUserView.setChecked(false);
                sortByUseTimesView.setChecked(false);
                Collections.sort(deviceList, new DeviceComparator());
                Collections.sort(DeviceManager.getInstance()
                    .getDevices(), new DeviceComparator());
                DeviceManager.getInstance()
                    .rebuildPushDevices();
                if (deviceAdapter != null) deviceAdapter.notifyDataSetChanged();
                updateSortUi(false);
                break;
            // The manual choice does not change sortMode yet; it opens the drag editor, and the
            // mode only becomes 2 when the user confirms there.
            case R.id.ctv_sort_by_user:
                hideKeyboard();
                setEditMode(true);
                sortBySnView.setChecked(false);
                sortByOnlineView.setChecked(false);
                sortByUserView.setChecked(true);
                sortByUseTimesView.setChecked(false);
                updateSortUi(false);
                break;
            case R.id.ctv_sort_by_use_times:
                sortMode = 3;
                PreferenceStore.getInstance(getContext())
                    .putInt("Sort_mode", 3);
                sortBySnView.setChecked(false);
                sortByOnlineView.setChecked(false);
                sortByUserView.setChecked(false);
                sortByUseTimesView.setChecked(true);
                Collections.sort(deviceList, new DeviceComparator());
                Collections.sort(DeviceManager.getInstance()
                    .getDevices(), new DeviceComparator());
                DeviceManager.getInstance()
                    .rebuildPushDevices();
                if (deviceAdapter != null) deviceAdapter.notifyDataSetChanged();
                updateSortUi(false);
                break;
            case R.id.iv_dev_list_add:
                // Request code 2 marks the add screen; onActivityResult adds the returned device
                // when that screen answers with result code 100.
                startActivityForResult(new Intent(attachedActivity, AddDeviceActivity.class), 2);
                break;
            case R.id.iv_dev_list_scan:
                // isFastClick keeps a double tap from asking for the permission twice;
                // onPermissionGranted opens the scanner once the camera is allowed.
                if (!AppUtils.isFastClick()) {
                    requestPermissionIfNeeded(FunSDK.TS("TR_No_Permission_CAMERA"), Manifest.permission.CAMERA);
                }
                break;
            case R.id.iv_dev_list_search:
                searchLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_dev_list_title_name:
            case R.id.iv_dev_list_title_drop:
                // The sort panel is only toggled when there is at least one device and the
                // configuration mode is not 3.
                if (DeviceManager.getInstance()
                    .getDevices()
                    .size() > 0 &&
                    DeviceManager.getInstance()
                    .getConfigs()
                    .getMode() != 3) updateSortUi(!titleDropIcon.isSelected());
                break;
            case R.id.iv_dev_list_search_back:
                searchLayout.setVisibility(View.GONE);
                // Clearing the text triggers the search watcher, which restores the full list.
                searchInput.setText("");
                break;
            case R.id.iv_dev_list_sort_back:
                updateSortUi(false);
                break;
            case R.id.tv_sort_cancel:
                // Cancelling drops the dragged order by re-sorting both lists with the current
                // mode.
                sortChanged = false;
                Collections.sort(deviceList, new DeviceComparator());
                Collections.sort(DeviceManager.getInstance()
                    .getDevices(), new DeviceComparator());
                setEditMode(false);
                break;
            case R.id.tv_sort_confirm:
                // Confirming always selects the manual mode; the saved order is only rewritten
                // when a row was dragged.
                sortMode = 2;
                PreferenceStore.getInstance(getContext())
                    .putInt("Sort_mode", 2);
                if (sortChanged) saveDeviceOrder();
                sortChanged = false;
                setEditMode(false);
                break;
            case R.id.btn_start_preview:
                int selectedCount = deviceAdapter.countSelected();
                // Between 1 and 32 selected channels are accepted. Example: 0 selected shows the
                // choose-channel toast and 33 shows the failure toast.
                if (selectedCount <= 32 && selectedCount >= 1) {
                    // Preview is refused while any device with a selected channel uses the login
                    // name "default", "666666" or "guest".
                    if (findUnsafeDeviceName() != null) {
                        Toast.makeText(attachedActivity, findUnsafeDeviceName() + " " + FunSDK.TS("UserName_illegal"), Toast.LENGTH_SHORT)
                            .show();
                    } else {
                        ArrayList<PlayInfo> playInfoList = collectPlayInfos();
                        MonitorActivity.launch(attachedActivity, playInfoList);
                    }
                } else if (selectedCount == 0) {
                    Toast.makeText(attachedActivity, FunSDK.TS("please_Choose_Channle_To_Play"), Toast.LENGTH_SHORT)
                        .show();
                } else {
                    Toast.makeText(attachedActivity, FunSDK.TS("Check_channel_failed"), Toast.LENGTH_SHORT)
                        .show();
                }
                break;
            case R.id.btn_cancel:
                // Clears any name error left by a failed save before hiding the panel.
                nameInput.setError(null);
                deviceEditLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_confirm:
                saveDeviceEdit();
                break;
        }
    }

    /**
     * Returns true so the list view does not expand or collapse by itself; this method decides.
     * Collapsing unchecks the group. Expanding first looks for channels already on the device,
     * then for cached channels. Failing both, it builds default names from FunSDK's channel count
     * and asks the presenter for system info.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        SDBDeviceInfo info = deviceList.get(groupPosition);
        // Under the use-count sort, each tap on a device counts as one use.
        if (sortMode == 3) recordUseTimes(ByteConverter.bytesToString(info.st_0_Devmac));
        if (!expandableList.isGroupExpanded(groupPosition)) {
            SafetyAbilityManager.getInstance().requestSafetyAbility(ByteConverter.bytesToString(info.st_0_Devmac));
            if (info.getChannel() != null) {
                // When FunSDK reports the device as found by search, the device's "MultiChannel"
                // preference is reset to 0.
                if (FunSDK.DevIsSearched(ByteConverter.bytesToString(info.st_0_Devmac), ByteConverter.objToBytes(new SDK_CONFIG_NET_COMMON_V2())) == 1)
                    PreferenceStore.getInstance(attachedActivity)
                        .putInt(ByteConverter.bytesToString(info.st_0_Devmac) + "MultiChannel", 0);
                if(deviceInfoListener!=null) {
                    deviceInfoListener.requestSystemInfo(info, groupPosition, false, false);
                }
                expandableList.expandGroup(groupPosition, true);
            } else if (deviceInfoListener.loadCachedChannels(getContext(), groupPosition)) {
                expandableList.expandGroup(groupPosition, true);
                deviceInfoListener.requestSystemInfo(info, groupPosition, false, FunSDK.GetDevChannelCount(ByteConverter.bytesToString(info.st_0_Devmac)) > 0 ? false:true);
                deviceAdapter.onGroupCheckChanged(groupPosition, true);
            } else {
                // A channel count above zero lets the group expand at once with placeholder names
                // while the real names are fetched.
                int ret = FunSDK.GetDevChannelCount(ByteConverter.bytesToString(info.st_0_Devmac));
                if (ret > 0) {
                    SDK_ChannelNameConfigAll channels = new SDK_ChannelNameConfigAll();
                    channels.nChnCount = ret;
                    // Names are numbered from 1 and padded to two digits. Example: i = 0 gives
                    // "CAM01", i = 8 gives "CAM09", i = 9 gives "CAM10".
                    for (int i = 0; i < ret; i++)
                        ByteConverter.copyString(channels.st_channelTitle[i], "CAM" +
                            String.valueOf(i < 9 ? "0" + (i + 1):i + 1));
                    HashMap<String, SDK_ChannelNameConfigAll> channelMaps;
                    // All devices share one cached map, "ChannelFile", keyed by st_0_Devmac. A
                    // missing or unreadable cache starts a new map, so this device can still be
                    // stored.
                    if (ObjectCache.hasCacheFile(attachedActivity, "ChannelFile"))
                        channelMaps = (HashMap<String, SDK_ChannelNameConfigAll>) ObjectCache.loadSerializable(attachedActivity, "ChannelFile");
                    else
                        channelMaps = new HashMap<>();
                    if (channelMaps == null) channelMaps = new HashMap<>();
                    channelMaps.put(ByteConverter.bytesToString(info.st_0_Devmac), channels);
                    ObjectCache.saveSerializable(attachedActivity, channelMaps, "ChannelFile");
                    // The flag is true only for more than one channel.
                    PreferenceStore.getInstance(attachedActivity).putBoolean("is_nvr_or_dvr" + ByteConverter.bytesToString(info.st_0_Devmac), channels.nChnCount > 1? true:false);
                    info.setChannel(channels);
                    expandableList.expandGroup(groupPosition);
                }
                deviceInfoListener.requestSystemInfo(info, groupPosition, true, ret > 0 ? false:true);
                // The group is checked by onChannelsLoaded once the requested names arrive.
                expandPending = true;
            }
        } else {
            deviceAdapter.onGroupCheckChanged(groupPosition, false);
            expandableList.collapseGroup(groupPosition);
        }
        return true;
    }

    /**
     * Pull refresh only queries states for cloud logins, and at most once per 8000 ms. Example: a
     * query at 10,000 ms followed by a pull at 15,000 ms gives 5,000, which is not above 8,000, so
     * the spinner is just stopped. Each path that starts no query stops the spinner itself; a
     * started query is stopped by onDeviceStatesLoaded.
     */
    @Override
    public void onPullRefresh() {
        final long now = System.currentTimeMillis();
        if (DeviceManager.getInstance()
            .getConfigs()
            .isCloudLogin()) {
            if (now - lastRefreshTime > 8000) {
                if (deviceInfoListener.queryAllDeviceStates())
                    lastRefreshTime = now;
                else expandableList.stopRefresh();
            } else {
                expandableList.stopRefresh();
            }
        } else {
            expandableList.stopRefresh();
        }
    }

    @Override
    public void onPullLoad() {
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (sortMode == 3) recordUseTimes(ByteConverter.bytesToString(deviceList.get(groupPosition).st_0_Devmac));
        // Refuses the same three login names as findUnsafeDeviceName, compared exactly as stored.
        if ("default".equals(ByteConverter.bytesToString(deviceList.get(groupPosition).st_4_loginName)) || "666666".equals(ByteConverter.bytesToString(deviceList.get(groupPosition).st_4_loginName)) || "guest".equals(ByteConverter.bytesToString(deviceList.get(groupPosition).st_4_loginName))) {
            Toast.makeText(attachedActivity, ByteConverter.bytesToString(deviceList.get(groupPosition).st_1_Devname) + " " + FunSDK.TS("UserName_illegal"), Toast.LENGTH_SHORT)
                .show();
            return false;
        }
        List<PlayInfo> list = new ArrayList<>();
        // A child click plays only that channel, using the child index as the channel number.
        PlayInfo info = new PlayInfo(childPosition, ByteConverter.bytesToString(deviceList.get(groupPosition).st_0_Devmac));
        list.add(info);
        MonitorActivity.launch(attachedActivity, list);
        return false;
    }


    /**
     * Presenter reply after all device states were queried. The new states feed the online-first
     * orders, so both lists are re-sorted and push devices rebuilt before the spinner and loading
     * dialog are closed.
     */
    @Override
    public void onDeviceStatesLoaded(boolean loaded) {
        LoadingDialog.dismiss();
        Collections.sort(deviceList, new DeviceComparator());
        Collections.sort(DeviceManager.getInstance()
            .getDevices(), new DeviceComparator());
        DeviceManager.getInstance()
            .rebuildPushDevices();

        expandableList.stopRefresh();

        if (deviceAdapter != null) deviceAdapter.notifyDataSetChanged();

        // The notification prompt appears only for cloud logins while DeviceManager reports
        // pending and notifications are off. It appears only once per fragment because
        // notificationDialog is not cleared.
        if (DeviceManager.getInstance()
            .getConfigs()
            .isCloudLogin() && DeviceManager.getInstance()
            .isPending() && !AppUtils.isNotificationEnabled(getContext()) && notificationDialog == null) {
            if (getContext() != null) {
                notificationDialog = new SweetAlertDialog(getContext());
                notificationDialog.setTitleText(FunSDK.TS("Warm_prompt"))
                    .setContentText(FunSDK.TS("TR_Open_Notification_Hint"))
                    .setCancelText(FunSDK.TS("Cancel"))
                    .setConfirmText(FunSDK.TS("set_now"))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // On Android 13 and later the runtime notification permission is
                            // requested when missing; otherwise the app's system settings page is
                            // opened.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissionIfNeeded(FunSDK.TS("TR_No_Permission_NOTIFICATIONS"), Manifest.permission.POST_NOTIFICATIONS);
                            } else {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                sweetAlertDialog.dismiss();
                            }
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .show();
            }
        }
    }

    @Override
    public void onRefreshComplete() {
    }

    @Override
    public void onSettingsReturned(boolean isGranted, String permission) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 reports a camera refusal, including an empty result. Request code 2
        // shares the device when granted and explains the storage refusal otherwise.
        if (requestCode == 1 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            showPermissionDenied(FunSDK.TS("No_Permission_CAMERA"));
        }
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) shareDevice();
            else showPermissionDenied(FunSDK.TS("TR_No_Permission_WRITE_EXTERNAL_STORAGE"));
        }
    }

    /**
     * Offers the app settings page; for the camera message the cancel button still opens the
     * scanner with request code 1.
     */
    public final void showPermissionDenied(String message) {
        new AlertDialog.Builder(attachedActivity).setMessage("" + message)
            .setPositiveButton(FunSDK.TS("Settings"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", attachedActivity.getPackageName(), null));
                    startActivity(intent);
                }
            })
            .setNegativeButton(FunSDK.TS("Cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (FunSDK.TS("No_Permission_CAMERA").equals(message)) {
                        startActivityForResult(new Intent(attachedActivity, ScanQRCodeActivity.class), 1);
                    }
                }
            })
            .create()
            .show();
    }

    @Override
    public void onPause() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Presenter reply to deleteDevice; the progress dialog from confirmDelete becomes an error or
     * success dialog. On success all traces of the device are removed: Wi-Fi records, cloud
     * broadcast, both lists, local password, push registration, cloud link and use count.
     */
    @Override
    public void onDeviceDeleted(boolean success, int id) {
        if (progressDialog != null) progressDialog.showContentText(false)
            .setConfirmText(FunSDK.TS("OK"))
            .showCancelButton(false)
            .setCancelClickListener(null)
            .setConfirmClickListener(null);
        if (!success) {
            if (progressDialog != null) progressDialog.setTitleText(FunSDK.TS("Delete_dev_e"))
                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
        } else {
            if (progressDialog != null) progressDialog.setTitleText(FunSDK.TS("Delete_dev_s"))
                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            // The group is collapsed and the device read before removal, since removing it shifts
            // the index of every later group.
            expandableList.collapseGroup(id);
            SDBDeviceInfo info = deviceList.get(id);
            String sn = ByteConverter.bytesToString(info.st_0_Devmac);
            // Wi-Fi records and the update broadcast are handled only when the identifier is a
            // valid serial key.
            if (AppUtils.isValidKey(sn)) {
                List<WiFiDevice> devices = WiFiDevice.findBySN(sn);
                if (devices != null && devices.size() > 0) {
                    for (WiFiDevice device : devices)
                        device.delete();
                }
                if (DeviceManager.getInstance()
                    .getConfigs()
                    .isCloudLogin()) {
                    Intent intent = new Intent("com.mobile.myeye.update_device");
                    intent.putExtra("device_sn", sn);
                    intent.putExtra("device_update_flag", 1);
                    attachedActivity.sendBroadcast(intent);
                }
            }
            deviceList.remove(info);
            DeviceManager.getInstance()
                .getDevices()
                .remove(info);
            // Clears the stored login for the device by setting empty user and password.
            FunSDK.DevSetLocalPwd(sn, "", "");
            PushDeviceInfo pushDevice = new PushDeviceInfo(sn, info);
            pushDevice.setPush(attachedActivity, false);
            DeviceManager.getInstance()
                .removePushDevice(sn);
            // The unlink result is ignored; its callback returns 0 whatever it receives.
            if (DeviceManager.getInstance()
                .getConfigs()
                .isCloudLogin()) MpsClient.UnlinkDev(FunSDK.GetId(stateIndex, new IFunSDKResult() {
                @Override
                public int OnFunSDKResult(Message msg, MsgContent ex) {
                    return 0;
                }
            }), sn, 0);
            refreshListState();
            resetUseTimes(sn);
        }
    }

    /**
     * Follows the cached and uncached expand paths of onGroupClick. With cached channels the group
     * is checked and expanded at once. Otherwise the names are requested and expandPending lets
     * onChannelsLoaded check the group later.
     */
    @Override
    public void expandDevice(int id) {
        boolean hasCachedChannels = deviceInfoListener.loadCachedChannels(attachedActivity, id);
        if (hasCachedChannels) {
            deviceAdapter.onGroupCheckChanged(id, true);
            expandableList.expandGroup(id, true);
            deviceInfoListener.requestSystemInfo(deviceList.get(id), id, false, FunSDK.GetDevChannelCount(ByteConverter.bytesToString(deviceList.get(id).st_0_Devmac)) > 0 ? false:true);
        } else {
            deviceInfoListener.requestSystemInfo(deviceList.get(id), id, true, FunSDK.GetDevChannelCount(ByteConverter.bytesToString(deviceList.get(id).st_0_Devmac)) > 0 ? false:true);
            expandPending = true;
        }
    }

    @Override
    public void requestDeviceState(int id) {
        // Indexes past the end are ignored, as can happen when search or deletion has shortened
        // the list.
        if (deviceList.size() > id) {
            deviceInfoListener.requestDeviceState(deviceList.get(id), id);
        }
    }

    /**
     * The push registration is updated with the device at the same index, so the list must not
     * change order between save and reply.
     */
    @Override
    public void onDeviceEdited(boolean success, int id) {
        LoadingDialog.dismiss();
        deviceEditLayout.setVisibility(View.GONE);
        if (deviceAdapter != null) deviceAdapter.notifyDataSetChanged();
        DeviceManager.getInstance()
            .updatePushDevice(ByteConverter.bytesToString(deviceList.get(id).st_0_Devmac),
            deviceList.get(id));
    }

    /**
     * Saves the index for onResult, which runs when the dialog returns.
     */
    @Override
    public void showLoginDialog(int id, int infoType, int weight) {
        pendingPosition = id;
        SDBDeviceInfo info = deviceList.get(id);
        MessageDialogs.showLoginPasswordDialogCompact(hostActivity, info, infoType, this, DeviceManager.getInstance().loaded, weight);
    }

    /**
     * On success a waiting group is checked, the views are refreshed, and the group is expanded
     * and scrolled into view. On failure a waiting expand is dropped and the group left unchecked.
     */
    @Override
    public void onChannelsLoaded(boolean success, int index) {
        if (success) {
            if (expandPending) {
                deviceAdapter.onGroupCheckChanged(index, true);
                expandPending = false;
            }
            refreshListState();
            if (expandableList != null) {
                expandableList.expandGroup(index);
                expandableList.setSelection(index);
            }
        } else if (expandPending) {
            deviceAdapter.onGroupCheckChanged(index, false);
            expandPending = false;
        }
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Only failures matter here: a waiting expand is cancelled and its group unchecked.
     */
    @Override
    public void onSystemInfoLoaded(boolean success, int id) {
        if (!success && expandPending) {
            deviceAdapter.onGroupCheckChanged(id, false);
            expandPending = false;
        }
    }

    /**
     * Fills the edit panel from the device at the given index. The label shows an IP prefix for an
     * IP address, a formatted serial for a valid key, and the raw text otherwise. The name field
     * is capped at 24 characters and the password comes from FunSDK's local store.
     */
    @Override
    public void showEditPanel(int id) {
        if (id >= deviceList.size()) return;
        editPosition = id;
        editingInfo = deviceList.get(id);
        String macAddress = ByteConverter.bytesToString(editingInfo.st_0_Devmac);
        if (AppUtils.isIpAddress(macAddress)) deviceInfoView.setText(FunSDK.TS("IP2") + macAddress);
        else if (AppUtils.isValidKey(macAddress)) deviceInfoView.setText(FunSDK.TS("SerialNumber2") + DensityUtil.formatDeviceName(macAddress));
        else deviceInfoView.setText(macAddress);
        nameInput.setFilters(new InputFilter[] {AppUtils.createLengthFilter(24)});
        nameInput.setText(editingInfo.getDeviceName());
        AppUtils.moveCursorToEnd(nameInput);
        usernameInput.setText(ByteConverter.bytesToString(editingInfo.st_4_loginName));
        passwordInput.setText(FunSDK.DevGetLocalPwd(ByteConverter.bytesToString(editingInfo.st_0_Devmac)));
        deviceEditLayout.setVisibility(View.VISIBLE);
    }

    /**
     * In configuration mode 3, deleting is refused with a toast; otherwise a confirmation dialog
     * is shown.
     */
    @Override
    public void confirmDelete(final int id) {
        if (DeviceManager.getInstance()
            .getConfigs()
            .getMode() == 3) {
            Toast.makeText(attachedActivity, FunSDK.TS("Direct_Delete_failed"), Toast.LENGTH_SHORT)
                .show();
            return;
        }
        new SweetAlertDialog(attachedActivity, SweetAlertDialog.WARNING_TYPE).setTitleText(FunSDK.TS("Delete"))
            .setContentText(FunSDK.TS("Delete_selected2"))
            .setConfirmText(FunSDK.TS("Yes"))
            .setCancelText(FunSDK.TS("Cancel"))
            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    // The same dialog turns into a progress dialog and is kept, so onDeviceDeleted
                    // can show the result in it.
                    progressDialog = sDialog;
                    sDialog.setTitleText(FunSDK.TS("Waiting2"))
                        .showCancelButton(false)
                        .showContentText(false)
                        .changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                    SDBDeviceInfo info = deviceList.get(id);
                    deviceInfoListener.deleteDevice(info, id);
                }
            })
            .show();
    }

    /**
     * Counts a use only while sorting by use count, and ignores indexes past the end.
     */
    @Override
    public void recordUse(int id) {
        if (id < deviceList.size()) {
            SDBDeviceInfo info = deviceList.get(id);
            if (sortMode == 3) recordUseTimes(ByteConverter.bytesToString(info.st_0_Devmac));
        }
    }

    @Override
    public void showLoading(boolean cancelable, String message) {
        LoadingDialog.setCancelable(cancelable);
        LoadingDialog.setMessage(message);
    }

    @Override
    public void dismiss() {
        LoadingDialog.dismiss();
    }

    @Override
    public void requestShare(SDBDeviceInfo deviceInfo) {
        shareDeviceInfo = deviceInfo;
        // Only API levels 23 to 28 ask for storage permission first; on older and newer levels the
        // file is written without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            requestPermissionIfNeeded(FunSDK.TS("TR_No_Permission_WRITE_EXTERNAL_STORAGE"), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            shareDevice();
        }
    }

    @Override
    public void onPermissionGranted(String permission) {
        if (Manifest.permission.CAMERA.equals(permission)) {
            startActivityForResult(new Intent(attachedActivity, ScanQRCodeActivity.class), 1);
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            shareDevice();
        }
    }

    /**
     * Builds a JSON record of the device, encrypts it with FunSDK and puts the result in a share
     * link. It draws that link as an 800-pixel QR code, saves it as a JPEG named after the serial
     * and opens the system share chooser. handleShareQr reads the same fields back on the
     * receiving phone.
     */
    public final void shareDevice() {
        if(shareDeviceInfo == null)
            return;
        JSONObject json = new JSONObject();
        try {
            json.put("devId", shareDeviceInfo.getSN());
            json.put("devType", shareDeviceInfo.st_7_nType);
            json.put("pwd", FunSDK.DevGetLocalPwd(shareDeviceInfo.getSN()));
            // Seconds since the epoch; the receiver uses this to reject codes older than 30
            // minutes.
            json.put("shareTimes", System.currentTimeMillis() / 1000);
            json.put("userId", FunSDK.GetFunStrAttr(12));
            json.put("loginName", FunSDK.DevGetLocalUserName(shareDeviceInfo.getSN()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String shareInfo = FunSDK.EncGeneralDevInfo(json.toString());
        String sharePath = "https://d.devshare.example/share?shareInfo=" + shareInfo;
        Hashtable hintTypeStringHashtable = new Hashtable<>();
        hintTypeStringHashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        try {
            Bitmap bitmap = AppUtils.createQrCode(sharePath, 800, hintTypeStringHashtable);
            File file = new File(MyEyeApplication.storagePath+"/"+shareDeviceInfo.getSN()+".jpg");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            Uri uri;
            // From Android 7 on, a plain file URI cannot be handed to another app, so a
            // FileProvider URI with read permission is used; older versions share the file URI
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = DensityUtil.getPackageName(attachedActivity) + ".fileprovider";
                uri = FileProvider.getUriForFile(attachedActivity, authority, file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, FunSDK.TS("Share_Device"));
        } catch (IOException | com.google.zxing.WriterException e) {
            e.printStackTrace();
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        attachedActivity.startActivity(Intent.createChooser(intent, FunSDK.TS("Share_Device")));
    }

    @Override
    public void onPermissionDenied(String permission) {

    }

    /**
     * Request code 1 is the QR scanner and request code 2 the add screen. Scanned text containing
     * "http" is read as a link: an "sv" parameter is decrypted into sn, user and pwd for the add
     * screen, and a share link goes to handleShareQr. Other text is tried as a lowercase serial
     * key, then as an encrypted device code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            String result = intent.getStringExtra("core_result");
            if (result != null) {
                if (result.contains("http")) {
                    String sn = null;
                    String username = null;
                    String password = null;
                    Map<String, String> map = AppUtils.parseQueryParams(result);
                    String sv = null;
                    if (map != null) {
                        sv = map.get("sv");
                    }
                    if (sv != null && sv.length() > 0) {
                        result = FunSDK.DecQRCodeDevInfo(sv);
                        Map<String, String> value = AppUtils.parseQueryParams(result);
                        if (value != null) {
                            sn = value.get("sn");
                            username = value.get("user");
                            password = value.get("pwd");
                        }
                        if (sn != null && sn.length() > 0 && AppUtils.isValidKey(sn)) {
                            // A missing user name defaults to "admin"; a password taken from the
                            // code is marked as already MD5 for the add screen.
                            if (username == null || username.length() == 0) username = "admin";
                            Intent intent1 = new Intent(attachedActivity, AddDeviceActivity.class);
                            intent1.putExtra("devSn", sn);
                            intent1.putExtra("user", username);
                            if (password != null) {
                                intent1.putExtra("isMD5Pwd", true);
                                intent1.putExtra("devPassword", password);
                            }
                            startActivityForResult(intent1, 2);
                        } else Toast.makeText(attachedActivity, FunSDK.TS("TR_Invalid_QR_Code"), Toast.LENGTH_SHORT)
                            .show();
                    } else if (result.contains("https://d.devshare.example") && map.get("shareInfo") != null && map.get("shareInfo").length() > 0)
                        handleShareQr(map.get("shareInfo"));
                    else Toast.makeText(attachedActivity, FunSDK.TS("TR_Invalid_QR_Code"), Toast.LENGTH_SHORT)
                        .show();

                } else if (AppUtils.isValidKey(result.toLowerCase())) {
                    Intent intent1 = new Intent(attachedActivity, AddDeviceActivity.class);
                    intent1.putExtra("devSn", result.toLowerCase());
                    startActivityForResult(intent1, 2);
                } else {
                    handleQrCode(result);
                }
            } else Toast.makeText(attachedActivity, FunSDK.TS("TR_Invalid_QR_Code"), Toast.LENGTH_SHORT)
                .show();
        } else if (requestCode == 2 && resultCode == 100) {
            SDBDeviceInfo deviceInfo = (SDBDeviceInfo) intent.getSerializableExtra("deviceInfo");
            if (deviceInfo != null) {
                deviceList.add(deviceInfo);
                deviceAdapter.getSelectionMap()
                    .put(ByteConverter.bytesToString(deviceInfo.st_0_Devmac), new PlayInformation(ByteConverter.bytesToString(deviceInfo.st_0_Devmac)));
                DeviceManager.getInstance()
                    .getDevices()
                    .add(deviceInfo);
                refreshListState();
                deviceInfoListener.requestDeviceState(deviceInfo, deviceList.size() - 1);
            }
        }
    }

    /**
     * Switches between the empty page and the list based on DeviceManager's device count, not on
     * the filtered list. In configuration mode 3 it hides the scan, add, search and sort controls.
     * The search icon is also hidden when the "Search_device" preference is true.
     */
    public void refreshListState() {
        if (deviceAdapter != null) deviceAdapter.notifyDataSetChanged();
        if (DeviceManager.getInstance()
            .getDevices() == null || DeviceManager.getInstance()
            .getDevices()
            .size() <= 0) {
            if (DeviceManager.getInstance()
                .getConfigs()
                .getMode() == 3) emptyLayout.setVisibility(View.GONE);
            else emptyLayout.setVisibility(View.VISIBLE);
            deviceListLayout.setVisibility(View.GONE);
            searchIcon.setVisibility(View.GONE);
            titleDropIcon.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            deviceListLayout.setVisibility(View.VISIBLE);
            titleDropIcon.setVisibility(View.VISIBLE);
            if (!PreferenceStore.getInstance(getContext())
                .getBoolean("Search_device", false)) searchIcon.setVisibility(View.VISIBLE);
            else {
                searchIcon.setVisibility(View.GONE);
                if (searchLayout.getVisibility() == View.VISIBLE) searchLayout.setVisibility(View.GONE);
            }
        }
        if (DeviceManager.getInstance()
            .getConfigs()
            .getMode() == 3) {
            scanButton.setVisibility(View.GONE);
            addIcon.setVisibility(View.GONE);
            searchIcon.setVisibility(View.GONE);
            titleDropIcon.setVisibility(View.GONE);
        } else {
            scanButton.setVisibility(View.VISIBLE);
            addIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decodes a share code made by shareDevice and refuses codes older than 30 minutes. Example:
     * shared at 1,000 s and scanned at 2,900 s gives 1,900 s, above the 1,800 s limit. A valid
     * serial becomes a serial device; a "host:port" value with an IP or domain host becomes an
     * address device. Any exception, including bad JSON, shows the invalid-code toast.
     */
    public final void handleShareQr(String shareInfo) {
        try {
            if (StringUtils2.isBlank(shareInfo)) {
                Toast.makeText(getActivity(), FunSDK.TS("TR_Invalid_QR_Code"), Toast.LENGTH_LONG)
                    .show();
                return;
            }
            String ret = FunSDK.DecGeneralDevInfo(shareInfo);
            if (TextUtils.isEmpty(ret)) {
                Toast.makeText(getActivity(), FunSDK.TS("TR_Invalid_QR_Code"), Toast.LENGTH_LONG)
                    .show();
                return;
            }

            JSONObject jsonObject = new JSONObject(ret);

            if (jsonObject.has("devId") && jsonObject.has("userId")) {
                String sn = jsonObject.optString("devId");
                String userId = jsonObject.optString("userId");
                String pwd = jsonObject.optString("pwd");
                String userN = jsonObject.optString("loginName");
                long shareTimes = jsonObject.optInt("shareTimes");
                int devType = jsonObject.optInt("devType");

                long t = (System.currentTimeMillis() / 1000) - shareTimes;
                if (t > 30 * 60) {
                    Toast.makeText(getActivity(), FunSDK.TS("TR_QRCode_Is_Expired"), Toast.LENGTH_LONG)
                        .show();
                    return;
                }
                // A serial device gets its formatted serial as its name, and "admin" when no login
                // name was shared.
                if (DensityUtil.isValidSn(sn)) {
                    newDeviceInfo = new SDBDeviceInfo();
                    ByteConverter.copyString(newDeviceInfo.st_1_Devname, DensityUtil.formatDeviceName(sn));
                    ByteConverter.copyString(newDeviceInfo.st_0_Devmac, sn);
                    ByteConverter.copyString(newDeviceInfo.st_4_loginName, TextUtils.isEmpty(userN) ? "admin" : userN);
                    ByteConverter.copyString(newDeviceInfo.st_5_loginPsw, pwd);
                    deviceInfoListener.addDevice(newDeviceInfo);
                } else if (sn.split(":").length == 2 && (DensityUtil.isIp(sn.split(":")[0]) || DensityUtil.isDomain(sn.split(":")[0]))) {
                    String dmzPort = sn.split(":")[1];
                    newDeviceInfo = new SDBDeviceInfo();
                    ByteConverter.copyString(newDeviceInfo.st_1_Devname, DensityUtil.formatDeviceName(sn));
                    ByteConverter.copyString(newDeviceInfo.st_0_Devmac, sn.split(":")[0]);
                    if (AppUtils.isNumeric(dmzPort))
                        newDeviceInfo.st_6_nDMZTcpPort = Integer.parseInt(dmzPort);
                    else newDeviceInfo.st_6_nDMZTcpPort = 34567;
                    ByteConverter.copyString(newDeviceInfo.st_4_loginName, TextUtils.isEmpty(userN) ? "admin" : userN);
                    ByteConverter.copyString(newDeviceInfo.st_5_loginPsw, pwd);
                    deviceInfoListener.addDevice(newDeviceInfo);
                }
            } else {
                Toast.makeText(getActivity(), FunSDK.TS("TR_Invalid_QR_Code"), Toast.LENGTH_LONG)
                    .show();
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), FunSDK.TS("TR_Invalid_QR_Code"), Toast.LENGTH_LONG)
                .show();
        }
    }

    /**
     * Decodes a device code with FunSDK into comma-separated fields: address or serial, user,
     * password, device type and creation time in seconds. A time made only of digits must be
     * within 30 minutes; other values skip that check. Codes with fewer than five fields are sent
     * to queryRetrieveInfo instead.
     */
    public final void handleQrCode(String qrcode) {
        try {
            if (StringUtils2.isBlank(qrcode)) {
                Toast.makeText(getActivity(), FunSDK.TS("TR_Invalid_QR_Code"), Toast.LENGTH_LONG)
                    .show();
            } else {
                String ret = FunSDK.DecDevInfo(qrcode);
                if (TextUtils.isEmpty(ret)) {
                    Toast.makeText(getActivity(), FunSDK.TS("TR_Invalid_QR_Code"), Toast.LENGTH_LONG)
                        .show();
                    return;
                }
                // String.split drops trailing empty fields, so "sn,admin,,," yields two entries
                // and is treated as a short code.
                String[] entries = ret.split(",");
                if (entries.length >= 5) {
                    if (DensityUtil.isValidSn(entries[0])) {
                        if (DensityUtil.isDigits(entries[4])) {
                            long t = (System.currentTimeMillis() / 1000) - Long.parseLong(entries[4]);
                            if (t > 30 * 60) {
                                Toast.makeText(getActivity(), FunSDK.TS("TR_QRCode_Is_Expired"), Toast.LENGTH_LONG)
                                    .show();
                                return;
                            }
                        }
                        newDeviceInfo = new SDBDeviceInfo();
                        ByteConverter.copyString(newDeviceInfo.st_1_Devname, DensityUtil.formatDeviceName(entries[0]));
                        ByteConverter.copyString(newDeviceInfo.st_0_Devmac, entries[0]);
                        // An empty user field defaults to "admin".
                        ByteConverter.copyString(newDeviceInfo.st_4_loginName, TextUtils.isEmpty(entries[1]) ? "admin" : entries[1]);
                        if (entries[2] != null)
                            ByteConverter.copyString(newDeviceInfo.st_5_loginPsw, entries[2]);
                        try {
                            // A type that does not parse as an integer is stored as 0.
                            newDeviceInfo.st_7_nType = Integer.parseInt(entries[3]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            newDeviceInfo.st_7_nType = 0;
                        }
                        deviceInfoListener.addDevice(newDeviceInfo);
                    } else {
                        // Non-serial entries must be exactly "host:port" with an IP or domain
                        // host; anything else is an invalid code.
                        if (entries[0].split(":").length != 2 || !DensityUtil.isIp(entries[0].split(":")[0]) && !DensityUtil.isDomain(entries[0].split(":")[0])) {
                            Toast.makeText(getActivity(), FunSDK.TS("TR_Invalid_QR_Code"), Toast.LENGTH_LONG)
                                .show();
                            return;
                        }
                        if (DensityUtil.isDigits(entries[4])) {
                            long t = (System.currentTimeMillis() / 1000) - Long.parseLong(entries[4]);
                            if (t > 30 * 60) {
                                Toast.makeText(getActivity(), FunSDK.TS("TR_QRCode_Is_Expired"), Toast.LENGTH_LONG)
                                    .show();
                                return;
                            }
                        }
                        String dmzPort = entries[0].split(":")[1];
                        newDeviceInfo = new SDBDeviceInfo();
                        ByteConverter.copyString(newDeviceInfo.st_1_Devname, DensityUtil.formatDeviceName(entries[0]));
                        ByteConverter.copyString(newDeviceInfo.st_0_Devmac, entries[0].split(":")[0]);
                        if (AppUtils.isNumeric(dmzPort))
                            newDeviceInfo.st_6_nDMZTcpPort = Integer.parseInt(dmzPort);
                        else newDeviceInfo.st_6_nDMZTcpPort = 34567;
                        ByteConverter.copyString(newDeviceInfo.st_4_loginName, TextUtils.isEmpty(entries[1]) ? "admin" : entries[1]);
                        if (entries[2] != null)
                            ByteConverter.copyString(newDeviceInfo.st_5_loginPsw, entries[2]);
                        deviceInfoListener.addDevice(newDeviceInfo);
                    }
                } else queryRetrieveInfo(qrcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), FunSDK.TS("TR_Invalid_QR_Code"), Toast.LENGTH_LONG)
                .show();
        }
    }

    /**
     * Sends the raw code, URL-encoded, to the address built by AppUtils.getSuperPasswordUrl. The
     * reply says where a verification code was sent, by phone or email, or carries a security
     * code, and each case becomes a message to qrHandler. A reply with none of these keys, or with
     * bad JSON, shows nothing.
     */
    public void queryRetrieveInfo(String qrCode) {
        try {
            qrCode = URLEncoder.encode(qrCode, "UTF-8");
            String bulkid = AppUtils.getSuperPasswordUrl(attachedActivity, qrCode);
            // 10 seconds to connect and 20 seconds to read.
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
            final Request request = new Request.Builder().get()
                .url(bulkid)
                .build();
            okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        // OkHttp runs callbacks off the main thread, so the toast is posted to the
                        // main-looper handler.
                        qrHandler.post(() -> Toast.makeText(attachedActivity, FunSDK.TS("Get_F"), Toast.LENGTH_LONG)
                            .show());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String body = response.body()
                            .string();
                        try {
                            JSONObject ret = new JSONObject(body);
                            if (ret.has("notifyPhone")) {
                                String target = ret.optString("notifyPhone");
                                String sncode = ret.optString("sn");
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = new RetrievePasswordActivity.VerifyTarget(sncode, target);
                                qrHandler.sendMessage(msg);
                            } else if (ret.has("notifyEmail")) {
                                String target = ret.optString("notifyEmail");
                                String sncode = ret.optString("sn");
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = new RetrievePasswordActivity.VerifyTarget(sncode, target);
                                qrHandler.sendMessage(msg);
                            } else if (ret.has("securityCode")) {
                                String target = ret.optString("securityCode");
                                String sncode = ret.optString("sn");
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = new RetrievePasswordActivity.VerifyTarget(sncode, target);
                                qrHandler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the edit form, writes it into the device being edited and asks the presenter to
     * save it; onDeviceEdited closes the panel. A blank name, or a reserved user name after
     * trimming ("default" or "guest" in any case, or "666666"), stops with a field error.
     */
    public final void saveDeviceEdit() {
        if (deviceList == null) return;
        // A copy taken before the fields are written, from which the st_0_Devmac and port values
        // are restored.
        SDBDeviceInfo balInfo = (SDBDeviceInfo) editingInfo.clone();
        LoadingDialog.setCancelable(false);
        LoadingDialog.setMessage(FunSDK.TS("Saving2"));
        if (AppUtils.isBlank(nameInput.getText()
            .toString()
            .trim())) {
            nameInput.setError(FunSDK.TS("Please_enter_name"));
            LoadingDialog.dismiss();
            return;
        }
        String username = usernameInput.getText()
            .toString();
        if (!AppUtils.isBlank(username) && ("default".equals(username.trim()
            .toLowerCase()) || "666666".equals(username.trim()) || "guest".equals(username.trim()
            .toLowerCase()))) {
            usernameInput.setError(FunSDK.TS("UserName_illegal"));
            LoadingDialog.dismiss();
            return;
        }
        editingInfo.st_0_Devmac = balInfo.st_0_Devmac;
        ByteConverter.copyString(editingInfo.st_1_Devname, nameInput.getText()
            .toString());
        editingInfo.st_6_nDMZTcpPort = balInfo.st_6_nDMZTcpPort;
        ByteConverter.copyString(editingInfo.st_4_loginName, usernameInput.getText()
            .toString());
        ByteConverter.copyString(editingInfo.st_5_loginPsw, passwordInput.getText()
            .toString());
        // Every group is collapsed before saving, so no group stays open showing the old details.
        for (int i = 0; i < deviceAdapter.getGroupCount(); i++) {
            expandableList.collapseGroup(i);
        }
        deviceInfoListener.changeDevice(editingInfo, editPosition);
    }

    public final void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) attachedActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Swaps the channel list for the drag list and back; both adapters were built on deviceList,
     * so both are redrawn together.
     */
    public void setEditMode(boolean isEditing) {
        if (isEditing) {
            sortTitleLayout.setVisibility(View.VISIBLE);
            expandableList.setVisibility(View.GONE);
            dragRecyclerView.setVisibility(View.VISIBLE);
        } else {
            sortTitleLayout.setVisibility(View.GONE);
            dragRecyclerView.setVisibility(View.GONE);
            expandableList.setVisibility(View.VISIBLE);
        }
        deviceAdapter.notifyDataSetChanged();
        dragAdapter.notifyDataSetChanged();
    }

    /**
     * Shows or hides the sort panel. The check boxes follow the stored "Sort_mode", not the
     * sortMode field, and the count comes from DeviceManager's full list. Mode 3 hides the
     * controls again at the end, so it overrides the drop flag.
     */
    public final void updateSortUi(boolean drop) {
        titleDropIcon.setSelected(drop);
        if (drop) {
            scanButton.setVisibility(View.GONE);
            searchIcon.setVisibility(View.GONE);
            addIcon.setVisibility(View.GONE);
            sortBackIcon.setVisibility(View.VISIBLE);
            sortModeLayout.setVisibility(View.VISIBLE);
        } else {
            scanButton.setVisibility(View.VISIBLE);
            addIcon.setVisibility(View.VISIBLE);
            sortBackIcon.setVisibility(View.GONE);
            sortModeLayout.setVisibility(View.GONE);
            if (!PreferenceStore.getInstance(getContext())
                .getBoolean("Search_device", false)) searchIcon.setVisibility(View.VISIBLE);
            else searchIcon.setVisibility(View.GONE);
        }
        deviceSizeView.setText(String.format(FunSDK.TS("TR_Current_Device_Num"), DeviceManager.getInstance()
            .getDevices()
            .size()));
        int sortByState = PreferenceStore.getInstance(getContext())
            .getInt("Sort_mode", 1);
        if (sortByState == 0) {
            sortBySnView.setChecked(true);
            sortByOnlineView.setChecked(false);
            sortByUserView.setChecked(false);
            sortByUseTimesView.setChecked(false);
        } else if (sortByState == 1) {
            sortBySnView.setChecked(false);
            sortByOnlineView.setChecked(true);
            sortByUserView.setChecked(false);
            sortByUseTimesView.setChecked(false);
        } else if (sortByState == 2) {
            sortBySnView.setChecked(false);
            sortByOnlineView.setChecked(false);
            sortByUserView.setChecked(true);
            sortByUseTimesView.setChecked(false);
        } else if (sortByState == 3) {
            sortBySnView.setChecked(false);
            sortByOnlineView.setChecked(false);
            sortByUserView.setChecked(false);
            sortByUseTimesView.setChecked(true);
        }
        if (DeviceManager.getInstance()
            .getConfigs()
            .getMode() == 3) {
            scanButton.setVisibility(View.GONE);
            addIcon.setVisibility(View.GONE);
            searchIcon.setVisibility(View.GONE);
            titleDropIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the top overlay and returns false, or returns true when nothing is open. The order is
     * sort panel, search bar, edit panel, then drag editor. The drag editor closes as a cancel,
     * restoring the sorted order.
     */
    public boolean handleBackPress() {
        if (sortModeLayout.getVisibility() == View.VISIBLE) {
            updateSortUi(false);
            return false;
        }
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
            searchInput.setText("");
            return false;
        }
        if (deviceEditLayout.getVisibility() == View.VISIBLE) {
            deviceEditLayout.setVisibility(View.GONE);
            return false;
        }
        if (sortTitleLayout.getVisibility() == View.VISIBLE) {
            sortChanged = false;
            Collections.sort(deviceList, new DeviceComparator());
            Collections.sort(DeviceManager.getInstance()
                .getDevices(), new DeviceComparator());
            setEditMode(false);
            return false;
        }
        return true;
    }

    // 保存排序后的列表
    public void saveDeviceOrder() {
        // Makes the current deviceList order the manual order. The identifiers replace macList,
        // DeviceManager's list is replaced by deviceList in the same order, and the list is saved
        // under the user name that initData reads.
        username = PreferenceStore.getInstance(attachedActivity)
            .getString("user_username", "");
        if (macList == null) macList = new ArrayList<>();
        macList.clear();
        for (SDBDeviceInfo info : deviceList) {
            macList.add(ByteConverter.bytesToString(info.st_0_Devmac));
        }
        DeviceManager.getInstance()
            .getDevices()
            .clear();
        DeviceManager.getInstance()
            .getDevices()
            .addAll(deviceList);
        ObjectCache.saveSerializable(attachedActivity, (Serializable) macList, username);
    }

    /**
     * Adds one use for the device and saves it, creating the record with a count of 1 on first
     * use; the count drives sort mode 3.
     */
    public final void recordUseTimes(String sn) {
        UseFrequency frequency = UseFrequency.findByDevSn(sn);
        if (frequency == null) frequency = new UseFrequency(sn, 1);
        else {
            frequency.times++;
        }
        Log.e("DevList", "recordUseTimes:" + sn + " times:" + frequency.times);
        frequency.save();
    }

    /**
     * Sets the count back to 0 when the device is deleted, so a device added again starts without
     * uses.
     */
    public final void resetUseTimes(String sn) {
        UseFrequency frequency = UseFrequency.findByDevSn(sn);
        if (frequency != null) {
            frequency.times = 0;
            frequency.save();
        }
    }

    /**
     * Event bus handler for push messages posted by dispatchPendingPush. Messages for devices
     * DeviceManager does not know are ignored; others open the alarm screen for that device with
     * channel_val -1.
     */
    @org.greenrobot.eventbus.Subscribe
    public void receiverOtherPushResult(PushMsgBean otherBean) {
        Log.d("DevList", "receiverOtherPushResult ---PushMsgBean:");
        String sn = otherBean.getSn();
        SDBDeviceInfo info = DeviceManager.getInstance()
            .selectDevice(sn);
        if (info == null) return;
        Intent intent = new Intent();
        intent.setClass(getContext(), AlarmPushInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("devId", sn);
        intent.putExtra("channel_val", -1);
        intent.putExtra("Notif", true);
        intent.putExtra("Test", "test");
        startActivity(intent);
    }

    /**
     * A device without a record counts as zero uses.
     */
    public final int getUseTimesOf(SDBDeviceInfo info) {
        UseFrequency frequency = UseFrequency.findByDevSn(ByteConverter.bytesToString(info.st_0_Devmac));
        return frequency == null ? 0:frequency.times;
    }

    /**
     * Walks channels 0 to 63 of each device in deviceList and returns one PlayInfo per channel
     * marked in the adapter's selection map, in list order. Example: channels 0 and 2 of the first
     * device and channel 1 of the second give three entries.
     */
    public ArrayList<PlayInfo> collectPlayInfos() {
        ArrayList<PlayInfo> list = new ArrayList<>();
        for (int i = 0; i < deviceList.size(); i++) {
            for (int j = 0; j < 64; j++) {
                if ((boolean) deviceAdapter.getSelectionMap()
                    .get(ByteConverter.bytesToString(deviceList.get(i).st_0_Devmac))
                    .getHashMap()
                    .get(j)) {
                    PlayInfo info = new PlayInfo(j, ByteConverter.bytesToString(deviceList.get(i).st_0_Devmac));
                    list.add(info);
                }
            }
        }
        return list;
    }

    /**
     * Returns the name of the first device with a selected channel whose login name is reserved,
     * or null when there is none.
     */
    public String findUnsafeDeviceName() {
        for (int i = 0; i < deviceList.size(); i++) {
            for (int j = 0; j < 64; j++) {
                if ((boolean) deviceAdapter.getSelectionMap()
                    .get(ByteConverter.bytesToString(deviceList.get(i).st_0_Devmac))
                    .getHashMap()
                    .get(j)) {
                    if ("default".equals(ByteConverter.bytesToString(deviceList.get(i).st_4_loginName)) || "666666".equals(ByteConverter.bytesToString(deviceList.get(i).st_4_loginName)) || "guest".equals(ByteConverter.bytesToString(deviceList.get(i).st_4_loginName)))
                        return ByteConverter.bytesToString(deviceList.get(i).st_1_Devname);
                }
            }
        }
        return null;
    }

    /**
     * Position of the device in the saved manual order, or -1 when it is not listed or no order
     * was saved.
     */
    public final int indexOfMac(SDBDeviceInfo info) {
        if (macList != null) return macList.indexOf(ByteConverter.bytesToString(info.st_0_Devmac));
        return -1;
    }

    /**
     * 排序规则回调处理
     */
    public class DeviceComparator implements Comparator<Object> {
        /**
         * Reads sortMode at each comparison, so changing the field changes how the next sort
         * orders. Mode 1 puts online devices before offline ones and breaks ties by serial text.
         */
        @Override
        public int compare(Object lhs, Object rhs) {
            SDBDeviceInfo left = (SDBDeviceInfo) lhs;
            SDBDeviceInfo right = (SDBDeviceInfo) rhs;
            if (sortMode == 0) return ByteConverter.bytesToString(left.st_0_Devmac)
                    .compareTo(ByteConverter.bytesToString(right.st_0_Devmac));
            if (sortMode == 1) {
                if (left.isOnline && !right.isOnline) return -1;
                else if (!left.isOnline && right.isOnline) return 1;
                return ByteConverter.bytesToString(left.st_0_Devmac)
                    .compareTo(ByteConverter.bytesToString(right.st_0_Devmac));
            } else if (sortMode == 2) {
                // Listed devices come first, in their saved order, and unlisted ones follow in
                // mode 1 order. Example: saved order B, A with devices A, B, C gives B, A, C.
                int lState = indexOfMac(left);
                int rState = indexOfMac(right);
                if (lState < 0 && rState < 0) {
                    if (left.isOnline && !right.isOnline) return -1;
                    else if (!left.isOnline && right.isOnline) return 1;
                    return ByteConverter.bytesToString(left.st_0_Devmac)
                        .compareTo(ByteConverter.bytesToString(right.st_0_Devmac));
                } else if (lState >= 0 && rState < 0) return -1;
                else if (lState < 0 && rState >= 0) return 1;
                if (lState < rState) return -1;
                else if (lState > rState) return 1;
                return 0;
            } else if (sortMode == 3) {
                // Higher counts come first; when neither device has been used, mode 1 order
                // applies. Example: 5 uses against 0 uses returns -1, so the used device comes
                // first.
                int lTimes = getUseTimesOf(left);
                int rTimes = getUseTimesOf(right);
                //降序
                if (lTimes <= 0 && rTimes <= 0) {
                    if (left.isOnline && !right.isOnline) return -1;
                    else if (!left.isOnline && right.isOnline) return 1;
                    return ByteConverter.bytesToString(left.st_0_Devmac)
                        .compareTo(ByteConverter.bytesToString(right.st_0_Devmac));
                } else if (lTimes >= 0 && rTimes < 0) return -1;
                else if (lTimes < 0 && rTimes >= 0) return 1;
                if (lTimes > rTimes) return -1;
                else if (lTimes < rTimes) return 1;
                return 0;
            }
            // Any other mode treats all devices as equal, and Collections.sort is stable, so the
            // current order is kept.
            return 0;
        }

    }
}
