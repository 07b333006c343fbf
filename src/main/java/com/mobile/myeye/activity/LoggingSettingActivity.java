/*
 * Lets the user edit logging settings kept in PreferenceStore: a server address and port, plus
 * three toggle images for UI, file and network output. initData inflates the layout, then
 * findViews fills the view fields, loadSettings binds the toggles and copies stored values or
 * defaults into the views, and bindListeners sends clicks to onViewClick. Saving writes every
 * value back, starts LoggingService and closes the screen. The order in initData matters, because
 * loadSettings and bindListeners use the fields that findViews assigns.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.util.AppUtils;
import app.util.PreferenceStore;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.service.LoggingService;
import com.taba.cctvpro.R;

public class LoggingSettingActivity extends BaseActivity {
    public ImageView uiShowView;
    public ImageView fileShowView;
    public ImageView netShowView;
    public EditText serverEdit;
    public EditText portEdit;
    public ImageView backButton;
    public TextView saveButton;

    @Override
    public void onViewClick(int viewId) {
        if (viewId == R.id.iv_logging_setting_back) {
            finish();
        } else if (viewId == R.id.tv_logging_setting_save) {
            String server = this.getStringValue(R.id.et_logging_setting_server);
            String port = this.getStringValue(R.id.et_logging_setting_port);
            // Server and port are stored only as a pair, and only when both fields hold valid
            // text and the port is a number that fits an int. Otherwise the previously stored
            // pair stays unchanged.
            if (AppUtils.isValidText(server) && AppUtils.isValidText(port)) {
                try {
                    int portNumber = Integer.parseInt(port);
                    PreferenceStore.getInstance(this).putString("logging_server", server);
                    PreferenceStore.getInstance(this).putInt("logging_port", portNumber);
                } catch (NumberFormatException e) {
                }
            }
            // The three toggle values are written on every save, even when the server and port
            // pair above was rejected and left as it was.
            PreferenceStore.getInstance(this).putInt("logging_ui", this.getIntValue(R.id.iv_ui_show));
            PreferenceStore.getInstance(this).putInt("logging_file", this.getIntValue(R.id.iv_file_show));
            PreferenceStore.getInstance(this).putInt("logging_net", this.getIntValue(R.id.iv_net_show));

            // The service is started only after every preference write above has been issued.
            this.startService(new Intent(this, LoggingService.class));

            Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
            this.finish();
        }

    }

    public final void loadSettings() {
        // Each toggle maps its unchecked image to 0 and its checked image to its own value: 1 for
        // UI, 2 for file and 4 for network.
        this.bindToggleImage(R.id.iv_ui_show, R.drawable.checked_no,
                0, R.drawable.checked_yes,
                1);
        this.bindToggleImage(R.id.iv_file_show, R.drawable.checked_no,
                0, R.drawable.checked_yes,
                2);
        this.bindToggleImage(R.id.iv_net_show, R.drawable.checked_no,
                0, R.drawable.checked_yes,
                4);


        String server = PreferenceStore.getInstance(this).getString("logging_server", "203.0.113.1");
        this.serverEdit.setText(server);

        int port = PreferenceStore.getInstance(this).getInt("logging_port",
                9911);
        this.portEdit.setText(String.valueOf(port));

        // The defaults 1 and 2 equal the checked values bound above, so UI and file start checked;
        // the network default 0 starts unchecked.
        int ui = PreferenceStore.getInstance(this).getInt("logging_ui",
                1);
        this.setIntValue(R.id.iv_ui_show, ui);

        int file = PreferenceStore.getInstance(this).getInt("logging_file",
                2);
        this.setIntValue(R.id.iv_file_show, file);

        int bool_net = PreferenceStore.getInstance(this).getInt("logging_net",
                0);
        this.setIntValue(R.id.iv_net_show, bool_net);
    }

    public final void bindListeners() {
        // onViewClick has no branch for the three toggle ids, so it does nothing for them.
        this.uiShowView.setOnClickListener(this);
        this.fileShowView.setOnClickListener(this);
        this.netShowView.setOnClickListener(this);

        this.backButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
    }

    public final void findViews() {
        this.backButton = (ImageView) this
                .findViewById(R.id.iv_logging_setting_back);
        this.saveButton = (TextView) this
                .findViewById(R.id.tv_logging_setting_save);

        this.serverEdit = (EditText) this
                .findViewById(R.id.et_logging_setting_server);
        this.portEdit = (EditText) this
                .findViewById(R.id.et_logging_setting_port);

        this.uiShowView = (ImageView) this
                .findViewById(R.id.iv_ui_show);
        this.fileShowView = (ImageView) this
                .findViewById(R.id.iv_file_show);
        this.netShowView = (ImageView) this
                .findViewById(R.id.iv_net_show);

    }

    @Override
    public void initData(Bundle arg0) {
        this.setContentView(R.layout.activity_logging_setting);
        this.findViews();
        this.loadSettings();
        this.bindListeners();
    }


    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
