/*
 * Screen for changing the password of the current device's account. It shows the device's login
 * name, or "admin" when no device is selected, and checks the old, new and confirm fields. It then
 * fills a DevModifyPwdCmd with MD5 hashes of the old and new passwords; that command is registered
 * as the "ModifyPassword" save config, which saveConfigs sends when Save is pressed. After a
 * successful reply, the new password is stored locally for the device. PasswordPresenter drives
 * the safety-question button and level through the SafetyToggleView callbacks.
 */
package com.mobile.myeye.device.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.entity.DevModifyPwdCmd;
import com.taba.cctvpro.R;

import config.ByteConverter;
import devconfig.ConfigActivity;
import devconfig.ConfigParam;
import app.device2.DeviceManager;
import app.util.AppUtils;
import app.util.InputValidator;
import app.util.PreferenceStore;
import rallalin.PasswordCheckListener;
import rallalin.SafetyToggleView;
import presenter.PasswordPresenter;
import util.DensityUtil;

public class DevModifyPwdActivity extends ConfigActivity implements SafetyToggleView {
   public DevModifyPwdCmd pwdCmd;
   public boolean weakPwd;
   public Button saveButton;
   public TextView saveIconView;
   public TextView pwdTipsView;
   public String userName;
   public EditText newPwdEdit;
   public TextView pwdLevelView;
   public PasswordCheckListener presenter;

   /**
    * Static accessor the anonymous TextWatcher uses to reach the new-password field.
    */
   public static EditText getNewPwdEdit(DevModifyPwdActivity activity) {
      return activity.newPwdEdit;
   }

   @Override
   public int OnFunSDKResult(Message msg, MsgContent msgContent) {
      // A non-negative arg1 for the "ModifyPassword" reply means success, and the plain new
      // password is then taken from the etPwd2 field as it reads at that moment.
      if (msg.what == 5129 && "ModifyPassword".equals(msgContent.str) && msg.arg1 >= 0) {
         FunSDK.DevSetLocalPwd(DeviceManager.getInstance().currentDevId, userName, this.getEditString(R.id.etPwd2));
      }

      // The parent still receives every result, including this one, for its own handling.
      return super.OnFunSDKResult(msg, msgContent);
   }

   @Override
   public int validateInput() {
      if (this.getEditString(R.id.etUser).isEmpty()) {
         Toast.makeText(this, FunSDK.TS("UserNameEmpty"), Toast.LENGTH_SHORT).show();
         return -1;
      } else {
         String pwd2 = this.getEditString(R.id.etPwd2);
         String pwd3 = this.getEditString(R.id.etPwd3);
         if (!InputValidator.isValidPassword8to64(pwd2)) {
            Toast.makeText(this, FunSDK.TS("TR_Dev_Pwd_Edit_Error"), Toast.LENGTH_SHORT).show();
            return -1;
         } else if (pwd2.equals(userName)) {
            Toast.makeText(this, FunSDK.TS("TR_Pwd_Same_Username"), Toast.LENGTH_SHORT).show();
            return -1;
         } else if (!pwd2.equals(pwd3)) {
            Toast.makeText(this, FunSDK.TS("Password_not_same"), Toast.LENGTH_SHORT).show();
            return -1;
         } else {
            this.pwdCmd.setUserName(this.userName);
            // pwd3 equals pwd2 by this point, so either one gives the same new-password hash.
            this.pwdCmd.setPassWord(FunSDK.DevMD5Encrypt(this.getEditString(R.id.etPwd1)));
            this.pwdCmd.setNewPassWord(FunSDK.DevMD5Encrypt(pwd3));
            return 0;
         }
      }
   }

   @Override
   public void initData(Bundle bundle) {
      this.setContentView(R.layout.activty_modify_pwd);
      this.initView();
      this.initListeners();
      // initView creates pwdCmd and initListeners creates presenter, and initData uses both, so
      // this order cannot change without a NullPointerException.
      this.initData();
   }

   public final void initData() {
      this.weakPwd = this.getIntent().getBooleanExtra("weakPwd", false);
      SDBDeviceInfo dev = DeviceManager.getInstance().selectDevice(DeviceManager.getInstance().currentDevId);
      if (dev != null) {
         // The field shows formatted text, while userName keeps the raw login name used for checks
         // and for DevSetLocalPwd.
         this.setStringValue(R.id.etUser, DensityUtil.formatText(ByteConverter.bytesToString(dev.st_4_loginName)));
         this.userName = ByteConverter.bytesToString(dev.st_4_loginName);
      } else {
         this.setStringValue(R.id.etUser, DensityUtil.formatText("admin"));
         this.userName = "admin";
      }

      this.addSaveConfig(new ConfigParam<>("ModifyPassword", this.pwdCmd));
      // Hides the top-bar save view, leaving the Save button as the only way to submit.
      this.saveIconView.setVisibility(View.GONE);
      this.presenter.onPasswordChecked();
   }

   public final void initListeners() {
      this.presenter = new PasswordPresenter(this, this);
      this.saveButton.setOnClickListener(this);
      this.findViewById(R.id.btn_set_safety_question).setOnClickListener(this);
   }

   public final void initView() {
      this.setConfigTitle(FunSDK.TS("Modify_pwd"));
      this.pwdCmd = new DevModifyPwdCmd("ModifyPassword");
      this.saveButton = (Button)this.findViewById(R.id.btn_modify_pwd_save);
      this.saveIconView = (TextView)this.findViewById(R.id.iv_dev_video_setting_save_btn);
      this.newPwdEdit = (EditText)this.findViewById(R.id.etPwd2);
      // Strips spaces and drops a trailing multi-byte character from the new password
      this.newPwdEdit.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void afterTextChanged(Editable s) {
            // Removing spaces calls setText, which runs this watcher again, and the second pass
            // finds no space.
            if (DevModifyPwdActivity.getNewPwdEdit(DevModifyPwdActivity.this).getText().toString().contains(" ")) {
               DevModifyPwdActivity.getNewPwdEdit(DevModifyPwdActivity.this).setText(DevModifyPwdActivity.getNewPwdEdit(DevModifyPwdActivity.this).getText().toString().replace(" ", ""));
               DevModifyPwdActivity.getNewPwdEdit(DevModifyPwdActivity.this).setSelection(DevModifyPwdActivity.getNewPwdEdit(DevModifyPwdActivity.this).getText().toString().length());
            } else {
               String editable = DevModifyPwdActivity.getNewPwdEdit(DevModifyPwdActivity.this).getText().toString();
               int len = editable.length();
               int varlen = editable.getBytes().length;
               // More bytes than characters means at least one multi-byte character is present.
               // The last character is then dropped and the watcher runs again, so "éab" becomes
               // "éa", then "é", then "" (é is two bytes in UTF-8).
               if (len < varlen) {
                  if (DevModifyPwdActivity.getNewPwdEdit(DevModifyPwdActivity.this).getText().toString().length() == 1) {
                     DevModifyPwdActivity.getNewPwdEdit(DevModifyPwdActivity.this).setText("");
                  } else {
                     DevModifyPwdActivity.getNewPwdEdit(DevModifyPwdActivity.this).setText(DevModifyPwdActivity.getNewPwdEdit(DevModifyPwdActivity.this).getText().toString().substring(0, DevModifyPwdActivity.getNewPwdEdit(DevModifyPwdActivity.this).getText().toString().length() - 1));
                  }

                  DevModifyPwdActivity.getNewPwdEdit(DevModifyPwdActivity.this).setSelection(DevModifyPwdActivity.getNewPwdEdit(DevModifyPwdActivity.this).getText().toString().length());
               }
            }

         }
      });
      TextView userNameTipsView = (TextView)this.findViewById(R.id.tv_modify_pwd_account);
      this.pwdTipsView = (TextView)this.findViewById(R.id.dev_pwd_tips);
      this.pwdTipsView.setText("*" + FunSDK.TS("TR_Rules_Of_Dev_Pwd"));
      userNameTipsView.setText(FunSDK.TS("UserName"));
      ((TextView)this.findViewById(R.id.tv_modify_pwd_old)).setText(FunSDK.TS("old password"));
      this.pwdLevelView = (TextView)this.findViewById(R.id.tv_pwd_level);
      InputValidator.bindPasswordStrengthView(this, this.newPwdEdit, this.pwdLevelView);
   }

   @Override
   public void onSafetyLevel(int level) {
      // Stored per device under the device id followed by a fixed suffix.
      PreferenceStore.getInstance(this.getApplicationContext()).putInt(DeviceManager.getInstance().currentDevId + "QuestionORVerifyQRCode", level);
   }

   @Override
   public void setSafetyEnabled(boolean enabled) {
      if (enabled) {
         this.findViewById(R.id.btn_set_safety_question).setVisibility(View.VISIBLE);
      } else {
         this.findViewById(R.id.btn_set_safety_question).setVisibility(View.GONE);
      }

   }

   @Override
   public void onClick(View v) {
      // Only the safety-question button is guarded against fast repeat clicks; its result comes
      // back under request code 100.
      if (v.getId() == R.id.btn_set_safety_question) {
         if (AppUtils.isFastClick()) {
            return;
         }

         Intent intent = new Intent(this, SetSafetyQuestionActivity.class);
         this.startActivityForResult(intent, 100);
      }

      if (v.getId() == R.id.btn_modify_pwd_save) {
         this.saveConfigs();
      }

      // The parent's onClick runs for every view, including the two handled above.
      super.onClick(v);
   }

   @Override
   public void onConfigLoaded(String command, String value) {
   }
}
