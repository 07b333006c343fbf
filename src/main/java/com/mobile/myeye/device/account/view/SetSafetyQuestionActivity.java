/*
 * Lets the user set password-recovery safety questions and, for some device types, a recovery
 * email or phone number for the current device. initData reads a per-device type into
 * questionOrVerifyType, creates the presenter, binds the views, asks the presenter for data, and
 * then shows or hides the question and contact blocks. The type must be read before
 * loadSafetyState and refreshLayoutVisibility, since both branch on it. The presenter reports back
 * through fillSpinner, selectSpinnerValue and showMessage. Saving checks the inputs, hashes both
 * answers, packs them into a GeneralPwdSafety and passes it to presenter.saveSafety.
 */
package com.mobile.myeye.device.account.view;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.GeneralPwdSafety;
import com.lib.bean.PwdReset;
import com.taba.cctvpro.R;

import app.base.BaseActivity;
import app.device2.DeviceManager;
import app.util.AppUtils;
import app.util.PreferenceStore;
import rallalin.PasswordSafetyContract;
import rallalin.PermissionResultView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import presenter.PasswordSafetyPresenter;

/**
 * 安全设置密保问题页面
 */
public class SetSafetyQuestionActivity extends BaseActivity implements PermissionResultView {

    /**
     * 接口
     */
    public PasswordSafetyContract presenter;
    /**
     * Read in initData, and -1 when nothing is stored. Values 0 and 3 hide the question block,
     * values of 3 or more show the contact block, and 1 and 4 make loadSafetyState request the
     * already-set questions.
     */
    public int questionOrVerifyType;

    /**
     * 控件
     */
    public Spinner question1Spinner;
    public Spinner question2Spinner;
    public EditText answerEdit1;
    public EditText answerEdit2;
    public EditText confirmAnswerEdit1;
    public EditText confirmAnswerEdit2;
    public Spinner contactSpinner;
    public EditText contactWayEdit;
    public RadioButton contactWayRadio;
    public RadioButton phoneRadio;


    /**
     * Presenter callback that fills a spinner by view id, pairing each label in items with the
     * value at the same position in values.
     */
    @Override
    public void fillSpinner(int spinnerId, String[] items, int[] values) {
        setSpinnerItems(spinnerId, items, values);
    }

    @Override
    public void showMessage(final String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.tv_save:
                // Index 0 of either question spinner counts as no question chosen, so while the
                // question block is shown, saving is blocked until both spinners hold a real choice.
                boolean questionsShown = isQuestionBlockShown();
                if (questionsShown && (getIntValue(R.id.sp_question1) == 0 || getIntValue(R.id.sp_question2) == 0)) {
                    Toast.makeText(SetSafetyQuestionActivity.this, FunSDK.TS("pls_complete_the_answer"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both spinners holding the same value would give two reset entries for one
                // question, so this is rejected.
                if (questionsShown && getIntValue(R.id.sp_question1) == getIntValue(R.id.sp_question2)) {
                    Toast.makeText(SetSafetyQuestionActivity.this, FunSDK.TS("pls_choose_different_question"), Toast.LENGTH_SHORT).show();
                    return;
                }
                String answer1 = answerEdit1.getText().toString().trim();
                String confirmAnswer1 = confirmAnswerEdit1.getText().toString().trim();
                String answer2 = answerEdit2.getText().toString().trim();
                String confirmAnswer2 = confirmAnswerEdit2.getText().toString().trim();
                // Blank answers are rejected only while the question block is shown; the match
                // checks below still run when it is hidden.
                if (questionsShown && (AppUtils.isBlank(answer1) || AppUtils.isBlank(answer2) || AppUtils.isBlank(confirmAnswer1) || AppUtils.isBlank(confirmAnswer2))) {
                    showMessage(FunSDK.TS("pls_complete_the_answer"));
                    return;
                }
                // Both sides were trimmed, so answers that differ only in leading or trailing
                // spaces count as matching.
                if (!answer1.equals(confirmAnswer1)) {
                    showMessage(FunSDK.TS("answer_different"));
                    return;
                }
                if (!answer2.equals(confirmAnswer2)) {
                    showMessage(FunSDK.TS("answer_different"));
                    return;
                }
                // Contact checks run only for types 3 and above, with the contact radio checked. A
                // sp_contact value of 0 means email and 1 means phone, matching the items set in
                // refreshLayoutVisibility.
                if (questionOrVerifyType > 2 && contactWayRadio.isChecked()) {
                    if (AppUtils.isBlank(contactWayEdit.getText().toString().trim())) {
                        showMessage(FunSDK.TS("contact_information_is_empty"));
                        return;
                    }
                    //检测邮箱
                    if (getIntValue(R.id.sp_contact) == 0 && !AppUtils.isEmail(contactWayEdit.getText().toString().trim())) {
                        showMessage(FunSDK.TS("EE_ACCOUNT_EMAIL_FORMATE_NOT_CORRECT"));
                        return;
                    }
                    //检测手机号
                    if (getIntValue(R.id.sp_contact) == 1 && !AppUtils.isPhoneNumber(contactWayEdit.getText().toString().trim())) {
                        showMessage(FunSDK.TS("PhoneOrEmailError"));
                        return;
                    }
                }
                // Exactly two reset entries are built: entry 0 from question 1 and answer 1, entry
                // 1 from question 2 and answer 2. Each answer is stored as the DevMD5Encrypt
                // result, never as typed.
                List<PwdReset> pwdReset = new ArrayList<>();
                pwdReset.add(new PwdReset());
                pwdReset.add(new PwdReset());
                pwdReset.get(0).setCustomQuestion("");
                pwdReset.get(0).setQuestionAnswer(FunSDK.DevMD5Encrypt(answer1));
                pwdReset.get(0).setQuestionIndex(getIntValue(R.id.sp_question1));
                pwdReset.get(1).setCustomQuestion("");
                pwdReset.get(1).setQuestionAnswer(FunSDK.DevMD5Encrypt(answer2));
                pwdReset.get(1).setQuestionIndex(getIntValue(R.id.sp_question2));

                //创建GeneSafety对象，并装入对应的参数
                GeneralPwdSafety generalSafety = new GeneralPwdSafety();
                generalSafety.setPwdReset(pwdReset);
                // Set from the radio alone, so it is 1 whenever the contact radio is checked, even
                // for types below 3.
                generalSafety.setVerifyCodeRestorePwdType(contactWayRadio.isChecked() ? 1 : 0);
                // Any sp_contact value other than 0 takes the phone branch. The unused field is
                // set to an empty string, so only one contact way is filled in.
                if (questionOrVerifyType > 2 && contactWayRadio.isChecked()) {
                    if (getIntValue(R.id.sp_contact) == 0) {
                        String email = contactWayEdit.getText().toString().trim();
                        //检测邮箱
                        if (!AppUtils.isEmail(email)) {
                            showMessage(FunSDK.TS("EE_ACCOUNT_EMAIL_FORMATE_NOT_CORRECT"));
                            return;
                        }
                        generalSafety.setSecurityEmail(email);
                        generalSafety.setSecurityPhone("");
                    } else {
                        String phone = contactWayEdit.getText().toString().trim();
                        //检测手机号
                        if (!AppUtils.isPhoneNumber(phone)) {
                            showMessage(FunSDK.TS("PhoneOrEmailError"));
                            return;
                        }
                        generalSafety.setSecurityEmail("");
                        generalSafety.setSecurityPhone(phone);
                    }
                }
                //保存生成好的GeneSafety对象到Mode层
                presenter.saveSafety(generalSafety);
                break;
        }
    }

    private boolean isQuestionBlockShown() {
        // True for every value except 0 and 3, including -1 when no type was stored.
        return questionOrVerifyType != 0 && questionOrVerifyType != 3;
    }

    /*
     *刷新界面
     */
    public final void refreshLayoutVisibility() {
        if (isQuestionBlockShown()) {
            findViewById(R.id.ll_question).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_question).setVisibility(View.GONE);
        }

        // Types below 3, including the default -1, hide the contact block.
        if (questionOrVerifyType < 3) {
            //隐藏掉联系方式
            findViewById(R.id.ll_contact_way).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_contact_way).setVisibility(View.VISIBLE);
        }

        String language = Locale.getDefault().getLanguage();
        // The phone option is offered when is_language_auto is 1, or when it is 0 (also the
        // default) and the system language is Chinese. For example, English with a stored 0 offers
        // Email only.
        if (PreferenceStore.getInstance(this).getInt("is_language_auto", 0) == 1 || (language.compareToIgnoreCase("zh") == 0 && PreferenceStore.getInstance(this).getInt("is_language_auto", 0) == 0)) {
            setSpinnerItems(R.id.sp_contact, new String[]{FunSDK.TS("Email"), FunSDK.TS("phone")}, new int[]{0, 1});
        } else {
            setSpinnerItems(R.id.sp_contact, new String[]{FunSDK.TS("Email")}, new int[]{0});
        }
    }

    /**
     * 加载安全状态
     */
    public final void loadSafetyState() {
        // Types 1 and 4 go to requestSetQuestions. Every other value, including -1, goes to
        // requestQuestionList.
        if (questionOrVerifyType == 1 || questionOrVerifyType == 4) {
            presenter.requestSetQuestions();
        } else {
            presenter.requestQuestionList();
        }
    }

    /**
     * No SDK message is handled here; it returns 0 for every message.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    /**
     * 绑定控件
     */
    public final void bindViews() {
        question1Spinner = (Spinner) findViewById(R.id.sp_question1);
        question2Spinner = (Spinner) findViewById(R.id.sp_question2);
        answerEdit1 = (EditText) findViewById(R.id.et_answer1);
        answerEdit2 = (EditText) findViewById(R.id.et_answer2);
        confirmAnswerEdit1 = (EditText) findViewById(R.id.et_confirm_answer1);
        confirmAnswerEdit2 = (EditText) findViewById(R.id.et_confirm_answer2);
        contactSpinner = (Spinner) findViewById(R.id.sp_contact);
        contactWayEdit = (EditText) findViewById(R.id.et_contact_way);
        contactWayRadio = (RadioButton) findViewById(R.id.rb_contact_way);
        phoneRadio = (RadioButton) findViewById(R.id.rb_phone);
    }

    @Override
    public void initData(Bundle bundle) {
        setContentView(R.layout.activity_set_safety_question);
        // The key is the current device id followed by a fixed suffix, so each device keeps its
        // own type.
        questionOrVerifyType = PreferenceStore.getInstance(getApplicationContext()).getInt(DeviceManager.getInstance().currentDevId + "QuestionORVerifyQRCode", -1);
        // The presenter is created with this activity as its view, and it must exist before
        // loadSafetyState uses it.
        presenter = new PasswordSafetyPresenter(this);    //绑定接口实例
        bindViews();
        loadSafetyState();
        refreshLayoutVisibility();
    }

    /**
     * Presenter callback that preselects the spinner entry with the given value.
     */
    @Override
    public void selectSpinnerValue(int spinnerId, int value) {
        setIntValue(spinnerId, value);
    }
}
