/*
 * Shows a device's total and free storage and its record-overwrite setting, and lets the user send
 * the device's storage header data along with feedback. initData registers "StorageInfo" as a
 * read-only config and "General.General" as an editable one, requests both, and separately asks
 * the device for "GetStorageHeadData". That reply arrives in OnFunSDKResult and is written to a
 * per-device zip file, setting hasHeadData. onConfigLoaded fills the size labels and the overwrite
 * toggle, and validateInput turns the toggle back into the OverWrite string before saving. A
 * feedback button is shown or hidden by tapping the feedback row four times within three seconds;
 * it opens FeedbackActivity only once the zip file exists.
 */
package com.mobile.myeye.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.DEV_GeneralBoth_JSON;
import com.lib.bean.DEV_Partition_JSON;
import com.lib.bean.DEV_StorageInfo_JSON;
import com.lib.sdk.struct.SDK_CONFIG_NORMAL;
import com.lib.sdk.struct.SDK_StorageDeviceInformationAll;
import com.mobile.myeye.mainpage.personalcenter.feedback.view.FeedbackActivity;
import com.taba.cctvpro.R;

import app.device2.DeviceManager;
import app.storage.FileStorage;
import app.util.AppUtils;
import app.util.FileUtils2;
import config.ByteConverter;
import devconfig.ConfigParam;
import devconfig.JsonConfigActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DevMemorySettingActivity extends JsonConfigActivity {
    public SDK_StorageDeviceInformationAll storageInfo = new SDK_StorageDeviceInformationAll();
    public SDK_CONFIG_NORMAL sdk_config_normal = new SDK_CONFIG_NORMAL();
    public ConfigParam storageInfoConfig, generalConfig;
    public DEV_StorageInfo_JSON storageJSON = new DEV_StorageInfo_JSON();
    public DEV_GeneralBoth_JSON generalJSON = new DEV_GeneralBoth_JSON();
    /**
     * Target list for the StorageInfo config; onConfigLoaded replaces it with the loaded list, one
     * entry per storage device.
     */
    public List<DEV_StorageInfo_JSON> storageListJSON = new ArrayList();
    /**
     * Built once when the activity object is created, from the app root plus the current device
     * id, so each device writes its header data to its own zip file.
     */
    public String zipPath = FileStorage.getInstance(DevMemorySettingActivity.this).getAppRoot() + DeviceManager.getInstance().currentDevId + ".zip";
    /**
     * Set only from the result of writeToFile; it keeps its earlier value when the reply is
     * negative or empty.
     */
    public boolean hasHeadData;
    /**
     * Counts taps inside the current three-second window, from 1 up to 4, and is reset to 0 after
     * the button is toggled.
     */
    public int times = 0;//点击次数
    public long firstClick = 0;//首次点击时间

    @Override
    public int OnFunSDKResult(Message msg,MsgContent msgContent){
        switch(msg.what){
            // The reply to the GetStorageHeadData command sent in initData comes under this
            // message, and msgContent.str names the command.
            case 5131:
                switch (msgContent.str){
                    case "GetStorageHeadData"://获取存储头数据返回
                        // The payload is written only when arg1 is non-negative and the data is
                        // non-empty.
                        if(msg.arg1>=0){
                            if (msgContent.pData!=null && msgContent.pData.length >0){
                                //将byte[]转成zip文件
                                hasHeadData = FileUtils2.writeToFile(msgContent.pData,zipPath);
                            }
                        }
                        break;
                }
                break;
        }
        // Every message is still passed to the base class so its own config handling runs.
        return super.OnFunSDKResult(msg,msgContent);
    }

    @Override
    public int validateInput() {
        // A toggle value of 0 maps to "StopRecord" and any other value to "OverWrite"; returning 0
        // means this screen adds no input check.
        generalJSON.setOverWrite(getIntValue(R.id.iv_dev_memory_is_cover) == 0 ? "StopRecord" : "OverWrite");
        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dev_memory_setting);
        this.setConfigTitle(FunSDK.TS("Configure_Memory"));

        storageInfoConfig = new ConfigParam("StorageInfo", storageJSON, storageListJSON);
        storageInfoConfig.channel = -1;
        // Registered with addGetConfig, so the storage figures are only read.
        addGetConfig(storageInfoConfig);

        //获取是否覆盖录像
        generalConfig = new ConfigParam("General.General", generalJSON, null);
        generalConfig.channel = -1;
        // Registered with addConfig, because validateInput writes its OverWrite value back.
        addConfig(generalConfig);
        bindCheckBox(R.id.iv_dev_memory_is_cover);
        // Called after both configs are registered so one request covers them.
        requestConfigs();
        findViewById(R.id.iv_dev_video_setting_back_btn).setOnClickListener(this);
        findViewById(R.id.iv_dev_video_setting_save_btn).setOnClickListener(this);
        findViewById(R.id.iv_dev_memory_is_cover).setOnClickListener(this);
        findViewById(R.id.rl_feedback).setOnClickListener(this);
        findViewById(R.id.btn_feedback).setOnClickListener(this);
        // The head-data reply is checked only when the feedback button is pressed, so until the
        // file is written that button shows Not_support.
        FunSDK.DevCmdGeneral(this.allocHandle(), DeviceManager.getInstance().currentDevId, 2350, "GetStorageHeadData", -1, 5000, null, 0, 0);
    }

    @Override
    public void onConfigLoaded(boolean success,String key, Object jsonConfig) {
        System.out.println("key--->"+key);
        if(key.equals("StorageInfo")) {
            // Assigned even when the load failed; the labels are then left unchanged.
            storageListJSON = (List<DEV_StorageInfo_JSON>) jsonConfig;
            if(success) {
                int required_count = storageListJSON.size();
                // Sums every partition of every device. For example, if parseNumber gives 100 and
                // 250 for two partitions, TotalSpace becomes 350, and that sum is what
                // formatStorageSize receives.
                int TotalSpace = 0;
                int LeftSpace = 0;
                for(int i = 0; i < required_count;i++) {
                    List<DEV_Partition_JSON> partitionList = storageListJSON.get(i).getPartition();
                    for(DEV_Partition_JSON j : partitionList) {
                        TotalSpace += Integer.valueOf(ByteConverter.parseNumber(j.getTotalSpace()).intValue());
                        LeftSpace += Integer.valueOf(ByteConverter.parseNumber(j.getRemainSpace()).intValue());
                    }
                }
                setStringValue(R.id.tv_dev_memory_total, AppUtils.formatStorageSize(TotalSpace));
                setStringValue(R.id.tv_dev_memory_remain, AppUtils.formatStorageSize(LeftSpace));
            }
        }else if(key.equals("General.General")){
            generalJSON = (DEV_GeneralBoth_JSON)jsonConfig;
            System.out.println("generalJSON--->" + generalJSON.getOverWrite());
            if(success) {
                // The device may give the overwrite value as "0"/"1" or as
                // "StopRecord"/"OverWrite"; both forms are handled, so "1" and "OverWrite" each
                // set the toggle to 1, and any other value leaves it as it is.
                if(generalJSON.getOverWrite().equals("0") || generalJSON.getOverWrite().equals("1")) {
                    setIntValue(R.id.iv_dev_memory_is_cover, !generalJSON.getOverWrite().equals("0") ? 1 : 0);
                }

                if(generalJSON.getOverWrite().equals("StopRecord") || generalJSON.getOverWrite().equals("OverWrite")) {
                    setIntValue(R.id.iv_dev_memory_is_cover, !generalJSON.getOverWrite().equals("StopRecord") ? 1 : 0);
                }
            } else {
                // If the general config cannot be read, the overwrite row is hidden so the user
                // cannot change a value that was never loaded.
                findViewById(R.id.rl_dev_memory_is_cover).setVisibility(View.GONE);
            }
        }
    }
    //当按钮被点击时触发
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_feedback:
                    File file = new File(zipPath);
                    // Both checks are needed: the flag shows that the write succeeded, and the
                    // exists check covers a file that has since been removed.
                    if (hasHeadData && file.exists()){
                        Intent intent = new Intent();
                        intent.setClass(DevMemorySettingActivity.this, FeedbackActivity.class);
                        intent.putExtra("isStorageHeadData",true);
                        intent.putExtra("filePath",zipPath);
                        startActivity(intent);
                    }else {
                        Toast.makeText(DevMemorySettingActivity.this,FunSDK.TS("Not_support"),Toast.LENGTH_SHORT).show();
                    }
                // Returning here keeps the base class from handling the two feedback views.
                return;
            case R.id.rl_feedback:
                    // The window is timed from the first tap, not from the previous one. For
                    // example, taps at 0, 1000, 2000 and 2500 ms count 1 to 4 and toggle the
                    // button, but a tap at 3500 ms starts a new count at 1.
                    if (System.currentTimeMillis() - firstClick > 3000) {
                        //如果两次点击大于3秒，则重新赋值
                        firstClick = System.currentTimeMillis();
                        times = 1;
                    } else if (++times == 4) {
                        if (findViewById(R.id.btn_feedback).getVisibility() != View.VISIBLE) {
                            findViewById(R.id.btn_feedback).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.btn_feedback).setVisibility(View.GONE);
                        }
                        //连击四次后切换反馈按钮的显示并重新计数
                        times = 0;
                        // Restarting the window here means the next toggle needs four more taps
                        // within three seconds.
                        firstClick = System.currentTimeMillis();
                    }
                return;
        }
        // Any other click, such as back, save or the overwrite toggle, goes to the base class.
        super.onClick(v);
    }
}
