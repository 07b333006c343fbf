/*
 * Changes the password of the current device, and is marked deprecated. initData fills the user
 * name from the stored device info or "admin", registers a save-only "ModifyPassword" config
 * backed by pwdCmd, and sends the device a "GetSafetyAbility" query and a "SetLanguage" command
 * carrying the app's language name. The GetSafetyAbility reply, handled in OnFunSDKResult, shows
 * the safety-question button and stores a per-device code in PreferenceStore that combines the
 * question and QR-code abilities. validateInput checks the fields and fills pwdCmd with MD5 hashes
 * from FunSDK for the base class to save. The safety-question button opens
 * SetSafetyQuestionActivity, after a warning dialog when the user is not "admin".
 */
package com.mobile.myeye.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.GetSafetyAbility;
import com.lib.bean.HandleConfigData;
import com.lib.bean.SetLanguage;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.activity.SetSafetyQuestionActivity;
import com.mobile.myeye.entity.DevModifyPwdCmd;
import com.taba.cctvpro.R;

import app.device2.DeviceManager;
import app.util.AppUtils;
import app.util.PreferenceStore;
import config.ByteConverter;
import devconfig.ConfigActivity;
import devconfig.ConfigParam;

@Deprecated
public class DevModifyPwd extends ConfigActivity{

    /**
     * Created in initData, and validateInput writes the user name and hashes into it, so initData
     * must run first.
     */
    public DevModifyPwdCmd pwdCmd;
    /**
     * Read from the "weakPwd" intent extra, and false when the extra is absent.
     */
    public boolean weakPwd;

    @Override
    public int OnFunSDKResult(Message msg,MsgContent msgContent){
        switch(msg.what) {
            case 5131: {
                // Replies are told apart by the command name in msgContent.str.
                if ("GetSafetyAbility".equals(msgContent.str)) {

                    if (msg.arg1 >= 0) {
                        HandleConfigData<GetSafetyAbility> info = new HandleConfigData<GetSafetyAbility>();
                        // The payload is turned into a string and parsed as GetSafetyAbility; if
                        // parsing fails, nothing is shown and no preference is written.
                        if (info.getDataObj(ByteConverter.bytesToString(msgContent.pData), GetSafetyAbility.class)) {
                            GetSafetyAbility data = info.getObj();
                            // The code is stored under the device id plus
                            // "QuestionORVerifyQRCode". With QR code 0 it is the question value
                            // (0, 1 or 2); with QR code 1 or 2, questions 0, 1 and 2 become 3, 4
                            // and 5. For example, question 1 with QR code 2 stores 4. Values
                            // outside these ranges write nothing here.
                            if (data.getQuestion() > 0 || data.getVerifyQRCode() > 0) {

                                findViewById(R.id.btn_set_safety_question).setVisibility(
                                        View.VISIBLE);
                                if (data.getVerifyQRCode() == 0) {
                                    if (data.getQuestion() == 0) {
                                        PreferenceStore.getInstance(getApplicationContext())
                                                .putInt(DeviceManager.getInstance().currentDevId + "QuestionORVerifyQRCode", 0);
                                    } else if (data.getQuestion() == 1) {
                                        PreferenceStore.getInstance(getApplicationContext())
                                                .putInt(DeviceManager.getInstance().currentDevId + "QuestionORVerifyQRCode", 1);

                                        PreferenceStore.getInstance(getApplicationContext())
                                                .putInt(DeviceManager.getInstance().currentDevId + "QuestionORVerifyQRCode", 1);
                                    } else if (data.getQuestion() == 2) {
                                        PreferenceStore.getInstance(getApplicationContext())
                                                .putInt(DeviceManager.getInstance().currentDevId + "QuestionORVerifyQRCode", 2);
                                    }
                                } else if (data.getVerifyQRCode() == 1 || data.getVerifyQRCode() == 2) {
                                    if (data.getQuestion() == 0) {
                                        PreferenceStore.getInstance(getApplicationContext())
                                                .putInt(DeviceManager.getInstance().currentDevId + "QuestionORVerifyQRCode", 3);
                                    } else if (data.getQuestion() == 1) {
                                        PreferenceStore.getInstance(getApplicationContext())
                                                .putInt(DeviceManager.getInstance().currentDevId + "QuestionORVerifyQRCode", 4);
                                    } else if (data.getQuestion() == 2) {
                                        PreferenceStore.getInstance(getApplicationContext())
                                                .putInt(DeviceManager.getInstance().currentDevId + "QuestionORVerifyQRCode", 5);
                                    }
                                }
                            } else {
                                // Reached when neither ability is above zero; the code is then 0
                                // and the button is not made visible here.
                                PreferenceStore.getInstance(getApplicationContext())
                                        .putInt(DeviceManager.getInstance().currentDevId + "QuestionORVerifyQRCode", 0);
                            }
                        }
                    }
                } else if ("SetLanguage".equals(msgContent.str)) {
                }

            }
        }
        // Each reply is also passed on to the base class.
        return super.OnFunSDKResult(msg,msgContent);
    }


    @Override
    public int validateInput() {
        //用户名密码的检验
        String user = getEditString(R.id.etUser);
        // etPwd2 and etPwd3 are the two new-password fields; only their equality and a non-empty
        // user name are checked, so empty passwords pass.
        String new_pwd1 = getEditString(R.id.etPwd2);
        String new_pwd2 = getEditString(R.id.etPwd3);
        if(user.isEmpty()) {
            Toast.makeText(this, FunSDK.TS("UserNameEmpty"), Toast.LENGTH_SHORT).show();
            // Each failed check shows a toast and returns -1; only the path where all checks pass
            // returns 0.
            return -1;
        }
        if(!new_pwd1.equals(new_pwd2)) {	//设置输密码要与确认密码一致否者密码输入错误
            Toast.makeText(this, FunSDK.TS("Password_not_same"), Toast.LENGTH_SHORT).show();
            return -1;
        }
        pwdCmd.setUserName(getEditString(R.id.etUser));
        // The old password comes from etPwd1 and the new one from etPwd3, which equals etPwd2 at
        // this point; both are hashed with DevMD5Encrypt before they are put into pwdCmd.
        pwdCmd.setPassWord(FunSDK.DevMD5Encrypt(getEditString(R.id.etPwd1)));
        pwdCmd.setNewPassWord(FunSDK.DevMD5Encrypt(getEditString(R.id.etPwd3)));
        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activty_modify_pwd);
        findViewById(R.id.btn_set_safety_question).setOnClickListener(this);
        weakPwd = getIntent().getBooleanExtra("weakPwd", false);
        setConfigTitle(FunSDK.TS("Modify_pwd"));
        // selectDevice can return null for the current id, and then the user name falls back to
        // "admin".
        SDBDeviceInfo info = DeviceManager.getInstance().selectDevice(DeviceManager.getInstance().currentDevId);
        if(info != null) {
            setBytesValue(R.id.etUser, info.st_4_loginName);
        }else{
            setStringValue(R.id.etUser, "admin");
        }
        pwdCmd = new DevModifyPwdCmd("ModifyPassword");
        // Registered only for saving; nothing is read back, which is why onConfigLoaded is empty.
        addSaveConfig(new ConfigParam("ModifyPassword", pwdCmd));

        // Its reply is handled in OnFunSDKResult, which decides whether the safety-question button
        // appears.
        FunSDK.DevCmdGeneral(this.allocHandle(), DeviceManager.getInstance().currentDevId, 1650, "GetSafetyAbility", 0, 5000, null, -1, 0);
        SetLanguage language = new SetLanguage();
        language.setLanguage(AppUtils.getLanguageName(this));
        Log.i("ly== ", "MyOnCreate: "+  AppUtils.getLanguageName(this));
        // The payload is the JSON text from HandleConfigData.getSendData, wrapping the language
        // object; OnFunSDKResult matches the reply but does nothing with it.
        FunSDK.DevCmdGeneral(this.allocHandle(),DeviceManager.getInstance().currentDevId,1650,"SetLanguage",0,5000, HandleConfigData.getSendData("SetLanguage","0x01",language).getBytes(),-1,0);
    }


    @Override
    public void onConfigLoaded(String name, String jsonName) {}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set_safety_question:
                // Only the text "admin" opens the activity directly; any other user first sees a
                // warning, and OK still opens the same screen with the same request code.
                if ("admin".equals(getStringValue(R.id.etUser))) {
                    Intent intent = new Intent(this, SetSafetyQuestionActivity.class);
                    DevModifyPwd.this.startActivityForResult(intent, 100);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(FunSDK.TS("Warm_prompt"));
                    builder.setMessage(FunSDK.TS("only_admin_support_set_question"));
                    builder.setPositiveButton(FunSDK.TS("OK"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(DevModifyPwd.this, SetSafetyQuestionActivity.class);
                                    DevModifyPwd.this.startActivityForResult(intent, 100);
                                }
                            })
                            .setNegativeButton(FunSDK.TS("Cancel"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                    // Being cancelable, the dialog can also be closed with back, which does the
                    // same as Cancel.
                    builder.setCancelable(true);
                    builder.create().show();
                }
                break;
        }
        // Uses break rather than return, so every click, including the safety-question button,
        // also reaches the base class.
        super.onClick(v);
    }
}
