/*
 * Shows a device's total and remaining storage and a switch for whether recording overwrites old
 * data when storage is full. Setup creates a StoragePresenterImpl, requests configs, then asks the
 * presenter to load storage. Results come back through onConfigLoaded, keyed by config name:
 * "StorageInfo" results are summed over every partition of every storage entry, and
 * "General.General" results set the overwrite switch. On save, validateInput writes the switch
 * back to the presenter as a mode string.
 */
package com.mobile.myeye.device.devstorage.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.DEV_GeneralBoth_JSON;
import com.lib.bean.DEV_Partition_JSON;
import com.lib.bean.DEV_StorageInfo_JSON;
import com.taba.cctvpro.R;

import app.util.AppUtils;
import config.ByteConverter;
import devconfig.ConfigParam;
import devconfig.JsonConfigActivity;
import storage.StoragePresenter;
import storage.StorageView;
import storageimpl.StoragePresenterImpl;

import java.util.List;

/*
 * 设备存储信息
 */
public class DevStorageActivity extends JsonConfigActivity implements StorageView {
    public StoragePresenter presenter;

    @Override
    public int validateInput() {
        // Switch value 0 becomes "StopRecord"; any other value becomes "OverWrite".
        presenter.setOverWriteMode(getIntValue(R.id.iv_dev_memory_is_cover) == 0 ? "StopRecord" : "OverWrite");
        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dev_storage);
        initView();
        initPresenter();
    }

    @Override
    public void onConfigLoaded(boolean success, String message, Object result) {
        System.out.println("key--->" + message);
        if (message.equals("StorageInfo")) {
            // The result is stored in the presenter even when success is false; the totals are
            // only recomputed on success.
            presenter.setStorageInfos((List<DEV_StorageInfo_JSON>)result);
            if (success) {
                int total = 0;
                int remain = 0;
                // Both sums start at zero on each call, so no entries or no partitions show zero.
                // For example, two partitions whose totals parse to 100 and 200 give a total of
                // 300. The sums are plain ints.
                for (int i = 0, len = presenter.getStorageInfos().size(); i < len; i++) {
                    for (DEV_Partition_JSON partitionJSON : presenter.getStorageInfos().get(i).getPartition()) {
                        total += Integer.valueOf(ByteConverter.parseInteger(partitionJSON.getTotalSpace()));
                        remain += Integer.valueOf(ByteConverter.parseInteger(partitionJSON.getRemainSpace()));
                    }
                }

                setStringValue(R.id.tv_dev_memory_total, AppUtils.formatStorageSize(total));
                setStringValue(R.id.tv_dev_memory_remain, AppUtils.formatStorageSize(remain));
            }
        } else if (message.equals("General.General")) {
            presenter.setGeneralInfo((DEV_GeneralBoth_JSON)result);
            System.out.println("generalJSON--->" + presenter.getGeneralInfo().getOverWrite());
            if (success) {
                // The device may report overwrite either as "0"/"1" or as
                // "StopRecord"/"OverWrite", and both forms are handled: "0" and "StopRecord" set
                // the switch to 0, while "1" and "OverWrite" set it to 1. A value in neither form
                // leaves the switch unchanged.
                if (presenter.getGeneralInfo().getOverWrite().equals("0") || presenter.getGeneralInfo().getOverWrite().equals("1")) {
                    setIntValue(R.id.iv_dev_memory_is_cover, !presenter.getGeneralInfo().getOverWrite().equals("0") ? 1 : 0);
                }
                if (presenter.getGeneralInfo().getOverWrite().equals("StopRecord") || presenter.getGeneralInfo().getOverWrite().equals("OverWrite")) {
                    setIntValue(R.id.iv_dev_memory_is_cover, !presenter.getGeneralInfo().getOverWrite().equals("StopRecord") ? 1 : 0);
                }
            } else {
                // If the general config fails to load, the overwrite row is hidden entirely.
                findViewById(R.id.rl_dev_memory_is_cover).setVisibility(View.GONE);
            }
        }
    }

    public final void initPresenter() {
        // The presenter is created before requestConfigs so that it exists when onConfigLoaded
        // dereferences it.
        presenter = new StoragePresenterImpl(this);
        presenter.init();
        requestConfigs();
        presenter.loadStorage();
    }

    public final void initView() {
        setConfigTitle(FunSDK.TS("Configure_Memory"));
        bindCheckBox(R.id.iv_dev_memory_is_cover);
    }

    @Override
    public void onClickDev(View view) {
        super.onClick(view);
    }

    @Override
    public void onAddConfig(ConfigParam param) {
        addConfig(param);
    }

    @Override
    public int onFunSdkMessage(Message message, MsgContent ex) {
        super.OnFunSDKResult(message, ex);
        return 0;
    }

    @Override
    public void onAddGetConfig(ConfigParam param) {
        addGetConfig(param);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
