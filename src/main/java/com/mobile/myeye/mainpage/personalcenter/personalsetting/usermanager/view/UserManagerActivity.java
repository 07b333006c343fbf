/*
 * Declares the user management screen as a BaseActivity whose setup, click and SDK result handlers
 * have empty bodies, with every SDK result returning 0.
 */
package com.mobile.myeye.mainpage.personalcenter.personalsetting.usermanager.view;

import app.base.BaseActivity;

import android.os.Bundle;
import android.os.Message;

import com.lib.MsgContent;

//用户管理页面
public class UserManagerActivity extends BaseActivity {

    @Override
    public void initData(Bundle bundle) {
    }

    @Override
    public void onViewClick(int id) {
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        return 0;
    }
}
