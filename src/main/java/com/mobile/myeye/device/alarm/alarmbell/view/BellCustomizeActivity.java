/*
 * Builds a custom alarm sound for a device from typed text converted to speech, a microphone
 * recording, or a picked WAV file, then uploads it. initData(Bundle) sets the layout, finds views,
 * binds listeners and reads the devId, fileNumber and isIpc extras to build the
 * BellCustomizePresenter. The presenter does the audio work and reports back through the
 * BellCustomizeView callbacks. The value of recordVoiceButton, set by the two mode rows, is passed
 * to the audition, upload and channel-selection calls. Audition and upload start disabled and are
 * enabled by a successful mode switch, file check or finished recording.
 */
package com.mobile.myeye.device.alarm.alarmbell.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.setting.SelectChannelActivity;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.mobile.myeye.widget.MoreSelectSwitch;
import com.taba.cctvpro.R;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;

import bellpresenter.BellCustomizePresenter;
import bellcontract.BellCustomizeView;
import app.base.PermissionActivity;
import ui.dialog.LoadingDialog;
import app.model.FlaggedCount;
import app.model.TaggedValue;
import app.util.InputValidator;
import app.util.PreferenceStore;
import util.StringUtils2;
import voice.VoiceSettings;

import util.DensityUtil;
import util.ResUtils;

import java.util.Locale;

/**
 * 定制报警铃声
 */
public class BellCustomizeActivity extends PermissionActivity implements BellCustomizeView, ButtonCheck.OnCheckListener {
    public ButtonCheck recordPromptButton;// 录制提示
    public ButtonCheck textToVoiceButton;// 文字转音频
    public ButtonCheck recordVoiceButton;// 录制音频
    public RelativeLayout textToVoiceLayout;
    public RelativeLayout recordVoiceLayout;
    public Button auditionButton;// 试听按钮
    public Button uploadButton;// 上传按钮
    public MoreSelectSwitch sexSwitch;// 性别
    public EditText tipsEditText;// 提示文字
    public Button transformButton;// 转换按钮
    /**
     * Defaults to true and is overwritten from the intent's isIpc extra. It decides whether upload
     * goes straight to the presenter or through channel selection.
     */
    public boolean isIpc = true;

    public BellCustomizePresenter presenter;

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        return 0;
    }

    /**
     * Starts a WAV picker with request code 100, which onActivityResult matches to load the chosen
     * file. Below KitKat only the action and type are set; from KitKat on, extras and a content
     * URI are attached as well.
     */
    private void openAudioPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/x-wav");
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("oneshot", 0);
            intent.putExtra("configchange", 0);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "audio/x-wav");
        }
        startActivityForResult(intent, 100);
    }

    private void closeActivity() {
        finish();
    }

    public final void bindListeners() {
        auditionButton.setOnClickListener(this);
        transformButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        // Marks the text row 1 and the recording row 0, then switches the presenter to mode 0.
        // Audition and upload follow the boolean that switchMode returns.
        textToVoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textToVoiceButton.setBtnValue(1);
                recordVoiceButton.setBtnValue(0);
                if (presenter.switchMode(0)) {
                    setButtonsEnabled(true);
                } else {
                    setButtonsEnabled(false);
                }
            }
        });

        // Same as the handler above for the recording row, passing mode 1 so recordVoiceButton
        // reads 1 afterwards.
        recordVoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textToVoiceButton.setBtnValue(0);
                recordVoiceButton.setBtnValue(1);
                if (presenter.switchMode(1)) {
                    setButtonsEnabled(true);
                } else {
                    setButtonsEnabled(false);
                }
            }
        });
    }

    /**
     * recordPromptButton reports taps through onButtonClick because this activity is its
     * OnCheckListener. The title bar's left action closes the screen and its right text opens the
     * WAV picker.
     */
    public final void initViews() {
        recordPromptButton = (ButtonCheck) findViewById(R.id.btn_record_prompt);
        recordPromptButton.setOnButtonClick(this);
        textToVoiceButton = (ButtonCheck) findViewById(R.id.btn_text_to_voice_sel);
        recordVoiceButton = (ButtonCheck) findViewById(R.id.btn_record_voice_sel);
        textToVoiceLayout = (RelativeLayout) findViewById(R.id.rl_sel_text_to_voice);
        recordVoiceLayout = (RelativeLayout) findViewById(R.id.rl_sel_record_voice);
        auditionButton = (Button) findViewById(R.id.btn_audition);
        uploadButton = (Button) findViewById(R.id.btn_upload);
        sexSwitch = (MoreSelectSwitch) findViewById(R.id.mss_sex);
        XTitleBar stb = (XTitleBar) findViewById(R.id.bell_customize_title);
        stb.setLeftClick(() -> closeActivity());
        stb.setRightTvClick(() -> openAudioPicker());
        tipsEditText = (EditText) findViewById(R.id.et_alarm_tips);
        transformButton = (Button) findViewById(R.id.btn_transformation);
    }

    /**
     * Finishes at once when there is no intent. Otherwise it preselects text mode with audition
     * and upload disabled, and passes fileNumber (default 0) to the presenter.
     */
    public final void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        textToVoiceButton.setBtnValue(1);
        sexSwitch.setSwitchName(FunSDK.TS("TR_Sex_Male"), FunSDK.TS("TR_Sex_Female"));
        setButtonsEnabled(false);
        isIpc = intent.getBooleanExtra("isIpc", true);
        String devId = intent.getStringExtra("devId");
        int channel_id_sel = intent.getIntExtra("fileNumber", 0);

        presenter = new BellCustomizePresenter(devId, this);
        presenter.setFileNumber(channel_id_sel);
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // The stored value defaults to 0. Both 0 and 1 count as automatic; any other value hides
        // the text-to-speech row.
        int is_language_auto = PreferenceStore.getInstance(this).getInt("is_language_auto", 0);
        boolean isLanguageZhAuto = false;
        if (is_language_auto == 1 || is_language_auto == 0) {
            isLanguageZhAuto = true;
        }
        // Shown only for the zh language outside TW and HK with automatic language. For example,
        // zh/CN with 1 stored shows the row, while zh/TW or a stored 2 hides it.
        if ("zh".equalsIgnoreCase(language) && !"TW".equalsIgnoreCase(country) && !"HK".equalsIgnoreCase(country) && isLanguageZhAuto) {
            textToVoiceLayout.setVisibility(View.VISIBLE);
        } else {
            textToVoiceLayout.setVisibility(View.GONE);
        }
    }

    public final void setButtonsEnabled(boolean enable) {
        auditionButton.setEnabled(enable);
        uploadButton.setEnabled(enable);
    }

    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.btn_audition:
                // Only requests RECORD_AUDIO here; once granted, onPermissionGranted continues
                // with startRecordMode.
                requestPermission(FunSDK.TS("TR_No_Permission_RECORD_AUDIO"), Manifest.permission.RECORD_AUDIO);
                break;
            case R.id.btn_transformation:
                // Special characters are stripped after trimming. An empty result, or one that
                // fails isChineseOrDigits, only shows a toast and converts nothing.
                String strTips = InputValidator.removeSpecialChars(tipsEditText.getText().toString().trim());
                if (StringUtils2.isEmpty(strTips) || !InputValidator.isChineseOrDigits(strTips)) {
                    Toast.makeText(this, FunSDK.TS("TR_Please_Enter_Right_Alarm_Tips"), Toast.LENGTH_LONG).show();
                } else {
                    LoadingDialog.showMessage(FunSDK.TS("Waiting2"));
                    // Switch state 0 selects the male voice; any other state selects the female
                    // voice.
                    if (sexSwitch.getSwitchState() == 0) {
                        presenter.textToVoice(strTips, VoiceSettings.Gender.Male);
                    } else {
                        presenter.textToVoice(strTips, VoiceSettings.Gender.Female);
                    }
                    // Reselects the text row in code so switchMode(0) runs again and recomputes
                    // the button states right after conversion starts.
                    textToVoiceLayout.performClick();
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(tipsEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                break;
            case R.id.btn_upload:
                // For IPC devices, confirming uploads with the current recordVoiceButton value.
                // The loading dialog stays up until onUploadComplete dismisses it.
                if (isIpc) {
                    new SweetAlertDialog(this).setTitleText(FunSDK.TS("Upload_Audio_To_Device_Tip")).setCancelText(FunSDK.TS("Cancel")).setConfirmText(FunSDK.TS("OK")).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            LoadingDialog.showMessage(FunSDK.TS("Saving2"));
                            presenter.uploadAudio(recordVoiceButton.getBtnValue());
                        }
                    }).show();
                } else {
                    new SweetAlertDialog(this)
                            .setTitleText(FunSDK.TS("Go_select_channel"))
                            .setCancelText(FunSDK.TS("Cancel")).setConfirmText(FunSDK.TS("OK"))
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    Intent intent = new Intent(BellCustomizeActivity.this, SelectChannelActivity.class);
                                    BellCustomizeActivity.this.startActivity(intent);
                                    // The event is posted sticky, so EventBus keeps it for
                                    // subscribers that register after this call, such as the
                                    // channel screen just started.
                                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new TaggedValue(presenter.tagOf(recordVoiceButton.getBtnValue()), presenter.indexOf(recordVoiceButton.getBtnValue())));
                                }
                            }).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initData(Bundle bundle) {
        // The layout must be set before initViews, and views must be found before bindListeners
        // and initData(), which read them.
        setContentView(R.layout.activity_bell_customize);
        listenersEnabled = false;
        initViews();
        bindListeners();
        initData();
    }

    @Override
    public void onFileChecked(boolean isChecked, int errorCode) {
        LoadingDialog.dismiss();
        // For example, -2 gives the size-limit toast, -1 or any other negative gives the
        // invalid-file toast, and 0 or above enables audition and upload.
        if (errorCode == -2) {
            Toast.makeText(this, FunSDK.TS("TR_File_Size_Exceed_Max_Size"), Toast.LENGTH_LONG).show();
            setButtonsEnabled(false);
        } else if (errorCode < 0) {
            Toast.makeText(this, FunSDK.TS("TR_Invalid_File"), Toast.LENGTH_LONG).show();
            setButtonsEnabled(false);
        } else {
            setButtonsEnabled(true);
        }
    }

    @Override
    public void updateTimerText(int state) {
        // Shows the value formatted as time under the record prompt.
        recordPromptButton.setBottomText(ResUtils.formatTime(state));
    }

    @Override
    public void updateProgressText(int progress) {
        // Uses the same time formatting as updateTimerText, so both callbacks write to the same
        // label.
        recordPromptButton.setBottomText(ResUtils.formatTime(progress));
    }

    @Override
    public void onRecordStateChanged(int state) {
        // Posted to the main looper so the views are only touched on the UI thread. State 2 is
        // shown as 0 on the button and is the only state that enables the buttons; state 0 also
        // resets the label to zero time. For example, state 1 sets the button to 1 and disables
        // the buttons.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int value = (state == 2 ? 0 : state);
                recordPromptButton.setBtnValue(value);
                if (state == 0) {
                    recordPromptButton.setBottomText(ResUtils.formatTime(0));
                }
                if (state == 2) {
                    setButtonsEnabled(true);
                } else {
                    setButtonsEnabled(false);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Turns the picked content Uri into a file path before handing it to the presenter.
            String wavPath = DensityUtil.getPathFromUri(this, data.getData());
            presenter.loadAudioFile(wavPath);
        }
    }

    @Override
    public void onPermissionGranted(String permission) {
        presenter.startRecordMode(recordVoiceButton.getBtnValue());
    }

    @Override
    public void onPermissionDialogClosed(boolean didShowDialog, String permission) {
        // When didShowDialog is false, the whole screen closes.
        if (!didShowDialog) {
            finish();
        }
    }

    @Override
    public boolean onButtonClick(ButtonCheck button, boolean isChecked) {
        // Returns false on every path and acts only once RECORD_AUDIO is held. If the record state
        // is not 1, it starts recording. If the state is 1 and the duration is below 1, it shows a
        // toast and keeps recording. Otherwise it stops. For example, a first tap starts
        // recording, an immediate second tap shows the toast, and a later tap stops.
        if (!requestPermission(FunSDK.TS("TR_No_Permission_RECORD_AUDIO"), Manifest.permission.RECORD_AUDIO)) {
            return false;
        }

        // 录制音频
        recordVoiceLayout.performClick();
        if (presenter.getRecordState() != 1) {
            presenter.startRecord();
            return false;
        }
        if (presenter.getRecordDuration() < 1) {
            Toast.makeText(this, FunSDK.TS("Recording_Times_Not_DURATION"), Toast.LENGTH_LONG).show();
            return false;
        }
        presenter.stopRecord();
        return false;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onRecordStop() {
        // Re-enables the prompt button together with audition and upload once recording has
        // stopped.
        recordPromptButton.setEnabled(true);
        setButtonsEnabled(true);
    }

    @Override
    public void onUploadComplete(boolean isSuccess) {
        // On success it posts a FlaggedCount with the presenter's count and true, then closes. On
        // failure it only shows a toast and stays open so the upload can be retried.
        LoadingDialog.dismiss();
        if (isSuccess) {
            Toast.makeText(this, FunSDK.TS("Upload_S"), Toast.LENGTH_SHORT).show();
            org.greenrobot.eventbus.EventBus.getDefault().post(new FlaggedCount(presenter.getCount(), true));
            finish();
        } else {
            Toast.makeText(this, FunSDK.TS("Upload_F"), Toast.LENGTH_SHORT).show();
        }
    }
}
