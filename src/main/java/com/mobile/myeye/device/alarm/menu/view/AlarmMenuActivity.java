/*
 * Alarm settings entry screen: it lays out a menu of three alarm categories, opens the matching
 * settings activity when one is tapped, and shows or hides the third category from a boolean
 * result. During initData it builds an AlarmMenuHandler with this activity as its BooleanCallback
 * and asks it for the "SystemFunction" configuration. onChanged then sets the shape item's
 * visibility from its boolean argument.
 */
package com.mobile.myeye.device.alarm.menu.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import app.base.BaseActivity;
import app.callback.BooleanCallback;
import app.callback.ResultCallback;
import app.util.AppUtils;
import com.lib.MsgContent;
import com.mobile.myeye.device.alarm.facedetection.view.FaceDetectionActivity;
import com.mobile.myeye.device.alarm.intelligentalert.view.IntelligentAlertActivity;
import com.mobile.myeye.device.alarm.normal.view.NormalAlarmActivity;
import com.taba.cctvpro.R;
import com.ui.controls.ListSelectItem;
import device.alarm.AlarmMenuHandler;

/**
 * @function 报警设置入口
 */

public class AlarmMenuActivity extends BaseActivity implements BooleanCallback {

    //报警入口菜单
    public ListSelectItem normalItem, faceItem, shapeItem;
    /**
     * Created in initData with this activity passed in; only onResultString is called on it here.
     */
    public ResultCallback presenter;
    public ImageView backButton;

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.lsi_dev_alarm_menu_normal:
                // Each menu item first asks AppUtils.isFastClick and returns without starting
                // anything when it reports true; the back button skips this check.
                if (AppUtils.isFastClick()) return;
                startActivity(new Intent(this, NormalAlarmActivity.class));
                break;
            case R.id.lsi_dev_alarm_menu_face:
                if (AppUtils.isFastClick()) return;
                startActivity(new Intent(this, FaceDetectionActivity.class));
                break;
            case R.id.lsi_dev_alarm_menu_shape:
                if (AppUtils.isFastClick()) return;
                startActivity(new Intent(this, IntelligentAlertActivity.class));
                break;
        }
    }

    @Override
    public void onChanged(boolean result) {
        if (result) {
            shapeItem.setVisibility(View.VISIBLE);
        } else {
            shapeItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData(Bundle bundle) {
        setContentView(R.layout.activity_alarm_menu);
        // The handler is created first, but the SystemFunction request is issued only after every
        // view is found, so shapeItem is already assigned when onChanged touches it.
        presenter = new AlarmMenuHandler(this);
        backButton = findViewById(R.id.back_btn);
        normalItem = findViewById(R.id.lsi_dev_alarm_menu_normal);
        faceItem = findViewById(R.id.lsi_dev_alarm_menu_face);
        shapeItem = findViewById(R.id.lsi_dev_alarm_menu_shape);
        backButton.setOnClickListener(this);
        normalItem.setOnClickListener(this);
        faceItem.setOnClickListener(this);
        shapeItem.setOnClickListener(this);
        //请求SystemFunction配置
        presenter.onResultString("SystemFunction");
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
