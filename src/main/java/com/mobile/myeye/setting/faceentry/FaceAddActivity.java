/*
 * Collects a name, sex and birth year for a new face entry and hands them, with the device serial
 * and channel this screen was started with, to CameraActivity. initData sets the layout and builds
 * the year list. Tapping next rejects a blank name and then asks for the camera permission. Once
 * it is granted, onPermissionGranted starts the camera screen with request code 100. When that
 * screen returns result 200, the same code is passed back to the caller and this form closes.
 */
package com.mobile.myeye.setting.faceentry;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.setting.faceentry.view.CameraActivity;
import com.taba.cctvpro.R;
import com.ui.controls.XCRoundRectImageView;

import app.base.PermissionActivity;
import app.util.AppUtils;

import java.util.Calendar;

public class FaceAddActivity extends PermissionActivity {

    public EditText etName;
    public RadioButton maleRadio;
    public RadioButton femaleRadio;
    public Spinner birthYearSpinner;
    public XCRoundRectImageView nextButton;

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.iv_add_face_back:
                finish();
                break;
            case R.id.iv_add_face_next:
                // A name of only spaces trims to length zero and is rejected here, so no
                // permission request or camera screen follows.
                if (etName.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, FunSDK.TS("pls_enter_name"), Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // 启动相机权限检查
                String message = FunSDK.TS("TR_No_Permission_CAMERA");
                requestPermission(message, Manifest.permission.CAMERA);
                break;
        }
    }

    @Override
    public void onPermissionGranted(String permission) {
        // 启动相机界面
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("devSn", getIntent().getStringExtra("devSn"));
        intent.putExtra("channel", getIntent().getIntExtra("channel", -1));
        intent.putExtra("name", etName.getText().toString().trim());
        // Only the male button is read, so any state where it is unchecked, including neither
        // button checked, sends "woman".
        intent.putExtra("sex", maleRadio.isChecked() ? "man" : "woman");
        // Every spinner item is a year string built in initViews, so the cast and the parse hold
        // for whatever item is selected.
        intent.putExtra("birth_year", Integer.parseInt((String) birthYearSpinner.getSelectedItem()));

        startActivityForResult(intent, 100);
    }

    @Override
    public void onPermissionDialogClosed(boolean isAllGranted, String permission) {

    }

    public final void initViews() {
        etName = findViewById(R.id.et_add_face_name);
        etName.setFilters(new InputFilter[]{
                AppUtils.createLengthFilter(32)
        });

        maleRadio = findViewById(R.id.rb_add_face_male);
        femaleRadio = findViewById(R.id.rb_add_face_female);
        birthYearSpinner = findViewById(R.id.sp_add_face_birth_year);
        nextButton = findViewById(R.id.iv_add_face_next);
        nextButton.setText(FunSDK.TS("next"));

        int startYear = 1900;
        int endYear = Calendar.getInstance().get(Calendar.YEAR);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item);

        // Adds one string per year from 1900 to the current year inclusive, so position p holds
        // year 1900 + p and the list has (current year − 1899) items.
        for (int i = startYear; i <= endYear; i++) {
            adapter.add(i + "");
        }
        birthYearSpinner.setAdapter(adapter);
        // 默认选中 1990 年
        birthYearSpinner.setSelection(90);
    }

    @Override
    public void initData(Bundle bundle) {
        setContentView(R.layout.activity_face_add);
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 together with result 200 closes this form; any other result leaves
        // the entered values in place for another try.
        if (requestCode == 100 && resultCode == 200) {
            // 成功：通知列表并关闭当前页
            setResult(200);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
