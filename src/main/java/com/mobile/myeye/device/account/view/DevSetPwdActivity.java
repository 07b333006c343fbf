/*
 * Screen that replaces a device's random login name and password with ones the user chooses,
 * without logging in to the device. saveAccount validates the fields, shows a non-cancelable
 * loading dialog and sends a "ChangeRandomUser" JSON request. OnFunSDKResult handles the reply: on
 * success it updates the stored device info, saves the password locally, logs the device out and
 * closes the screen. Saving goes through saveAccount rather than the inherited save-config path,
 * which is why validateInput always returns 0. initSnShow must run before a save, because it loads
 * deviceInfo, which saveAccount and the reply handler both read.
 */
package com.mobile.myeye.device.account.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.taba.cctvpro.R;

import config.ByteConverter;
import devconfig.ConfigActivity;
import app.device2.DeviceManager;
import ui.ErrorReporter;
import ui.dialog.LoadingDialog;
import app.util.AppUtils;
import app.util.InputValidator;

public class DevSetPwdActivity extends ConfigActivity {
   public Button saveButton;
   public EditText userNameEdit;
   public EditText passwordEdit;
   public EditText confirmPwdEdit;
   public TextView snShowView;
   public ImageView backButton;
   public SDBDeviceInfo deviceInfo;
   public String newUserName;
   public String newPassword;
   public TextView hiddenSaveView;
   public TextView pwdLevelView;

   /**
    * Static accessor the anonymous TextWatcher uses to reach the password field.
    */
   public static EditText getPasswordEdit(DevSetPwdActivity activity) {
      return activity.passwordEdit;
   }

   @Override
   public int OnFunSDKResult(Message msg, MsgContent msgContent) {
      // Only the reply to "ChangeRandomUser" is handled, and the parent's handler is not called,
      // because this method returns 0 directly.
      if (msg.what == 5150 && msgContent.str.equals("ChangeRandomUser")) {
         LoadingDialog.dismiss();
         if (msg.arg1 < 0) {
            // On failure the screen stays open and deviceInfo keeps the random credentials, so a
            // retry sends the same RandomName and RandomPwd again.
            ErrorReporter.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
         } else {
            // On success, deviceInfo takes the new name and password, the new password is stored
            // locally under the serial and the random flag is cleared, then the device is logged
            // out before the screen closes.
            ByteConverter.copyString(this.deviceInfo.st_4_loginName, this.newUserName);
            ByteConverter.copyString(this.deviceInfo.st_5_loginPsw, this.newPassword);
            FunSDK.DevSetLocalPwd(ByteConverter.bytesToString(this.deviceInfo.st_0_Devmac), this.newUserName, this.newPassword);
            Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
            this.deviceInfo.isRandom = false;
            // The logout uses a fresh handle and the device serial, after the new credentials are
            // already stored.
            FunSDK.DevLogout(this.allocHandle(), ByteConverter.bytesToString(this.deviceInfo.st_0_Devmac), 0);
            this.finish();
         }
      }

      return 0;
   }

   @Override
   public int validateInput() {
      return 0;
   }

   @Override
   public void initData(Bundle bundle) {
      this.setContentView(R.layout.activity_set_user_pwd);
      this.listenersEnabled = false;
      this.initViews();
      this.initListeners();
      this.initSnShow();
   }

   public void saveAccount() {
      // Both values are trimmed and kept in fields, so the reply handler writes exactly what was
      // sent.
      this.newUserName = this.userNameEdit.getText().toString().trim();
      this.newPassword = this.passwordEdit.getText().toString().trim();
      String confirmPwd = this.confirmPwdEdit.getText().toString().trim();
      // Every failed check stops before any request is made. When checkUsername returns false,
      // this method shows no toast of its own.
      if (AppUtils.isBlank(this.newUserName)) {
         Toast.makeText(this, FunSDK.TS("TR_Set_Dev_User_Not_Empty"), Toast.LENGTH_SHORT).show();
      } else if (InputValidator.checkUsername(this, this.newUserName)) {
         if (!InputValidator.isValidPassword8to64(this.newPassword)) {
            Toast.makeText(this, FunSDK.TS("TR_Dev_Pwd_Edit_Error"), Toast.LENGTH_SHORT).show();
         } else if (!this.newPassword.equals(confirmPwd)) {
            Toast.makeText(this, FunSDK.TS("Password_not_same"), Toast.LENGTH_SHORT).show();
         } else if (this.newPassword.equals(this.newUserName)) {
            Toast.makeText(this, FunSDK.TS("TR_Pwd_Same_Username"), Toast.LENGTH_SHORT).show();
         } else {
            // The loading dialog is reattached to this screen when it has no host or its host is
            // finishing.
            if (LoadingDialog.getHostActivity() == null || LoadingDialog.getHostActivity().isFinishing()) {
               LoadingDialog.init(this);
            }

            // The dialog cannot be cancelled by the user; it is dismissed only in OnFunSDKResult
            // on the "ChangeRandomUser" reply.
            LoadingDialog.setCancelable(false);
            LoadingDialog.show(FunSDK.TS("Saving"));

            try {
               JSONObject request = new JSONObject();
               // The current random credentials are read from deviceInfo, which keeps them until
               // the device accepts the change.
               request.put("RandomName", ByteConverter.bytesToString(this.deviceInfo.st_4_loginName));
               request.put("RandomPwd", ByteConverter.bytesToString(this.deviceInfo.st_5_loginPsw));
               request.put("NewName", this.newUserName);
               request.put("NewPwd", this.newPassword);
               // The device is addressed by the serial held in st_0_Devmac, and its answer arrives
               // in OnFunSDKResult.
               FunSDK.DevConfigJsonNotLogin(this.allocHandle(), ByteConverter.bytesToString(this.deviceInfo.st_0_Devmac), "ChangeRandomUser", request.toString(), 1660, -1, 0, 15000, 0);
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      }
   }

   public final void initSnShow() {
      // Hides the top-bar save view, since the screen's own button submits.
      this.hiddenSaveView.setVisibility(View.GONE);
      this.deviceInfo = DeviceManager.getInstance().selectDevice(DeviceManager.getInstance().currentDevId);
      if (this.deviceInfo != null) {
         // Shows the serial-number label followed by the serial; nothing is shown when no device
         // is selected.
         this.snShowView.setText(FunSDK.TS(FunSDK.TS("SerialNumber2") + ByteConverter.bytesToString(this.deviceInfo.st_0_Devmac)));
      }

   }

   public final void initListeners() {
      this.saveButton.setOnClickListener(this);
   }

   public final void initViews() {
      this.setConfigTitle(FunSDK.TS("Modify_pwd"));
      this.backButton = (ImageView)this.findViewById(R.id.iv_dev_video_setting_back_btn);
      this.saveButton = (Button)this.findViewById(R.id.btn_set_username_pwd_changed);
      this.userNameEdit = (EditText)this.findViewById(R.id.dev_username);
      this.passwordEdit = (EditText)this.findViewById(R.id.dev_password);
      // Strips spaces and drops a trailing multi-byte character from the password
      this.passwordEdit.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void afterTextChanged(Editable s) {
            // Same filter as the password change screen: spaces are stripped, and otherwise the
            // last character is dropped while any multi-byte character remains, rerunning until
            // the text is single-byte only.
            if (DevSetPwdActivity.getPasswordEdit(DevSetPwdActivity.this).getText().toString().contains(" ")) {
               DevSetPwdActivity.getPasswordEdit(DevSetPwdActivity.this).setText(DevSetPwdActivity.getPasswordEdit(DevSetPwdActivity.this).getText().toString().replace(" ", ""));
               DevSetPwdActivity.getPasswordEdit(DevSetPwdActivity.this).setSelection(DevSetPwdActivity.getPasswordEdit(DevSetPwdActivity.this).getText().toString().length());
            } else {
               String editable = DevSetPwdActivity.getPasswordEdit(DevSetPwdActivity.this).getText().toString();
               int len = editable.length();
               int varlen = editable.getBytes().length;
               if (len < varlen) {
                  if (DevSetPwdActivity.getPasswordEdit(DevSetPwdActivity.this).getText().toString().length() == 1) {
                     DevSetPwdActivity.getPasswordEdit(DevSetPwdActivity.this).setText("");
                  } else {
                     DevSetPwdActivity.getPasswordEdit(DevSetPwdActivity.this).setText(DevSetPwdActivity.getPasswordEdit(DevSetPwdActivity.this).getText().toString().substring(0, DevSetPwdActivity.getPasswordEdit(DevSetPwdActivity.this).getText().toString().length() - 1));
                  }

                  DevSetPwdActivity.getPasswordEdit(DevSetPwdActivity.this).setSelection(DevSetPwdActivity.getPasswordEdit(DevSetPwdActivity.this).getText().toString().length());
               }
            }

         }
      });
      this.hiddenSaveView = (TextView)this.findViewById(R.id.iv_dev_video_setting_save_btn);
      this.confirmPwdEdit = (EditText)this.findViewById(R.id.dev_password_sure);
      this.snShowView = (TextView)this.findViewById(R.id.sn_show);
      this.pwdLevelView = (TextView)this.findViewById(R.id.tv_pwd_level);
      InputValidator.bindPasswordStrengthView(this, this.passwordEdit, this.pwdLevelView);
      // The back button closes the screen without sending anything.
      this.backButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            DevSetPwdActivity.this.finish();
         }
      });
   }

   @Override
   public void onClick(View v) {
      if (v.getId() == R.id.btn_set_username_pwd_changed) {
         // The soft keyboard is hidden from the focused view before validation; with nothing
         // focused this step is skipped.
         if (this.getCurrentFocus() != null) {
            ((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
         }
         this.saveAccount();
      }

      // The parent's onClick still runs for every click, including the save button.
      super.onClick(v);
   }

   @Override
   public void onConfigLoaded(String command, String value) {
   }
}
