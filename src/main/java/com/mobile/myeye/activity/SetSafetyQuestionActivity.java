/*
 * Lets the user choose two security questions from a list the device supplies, enter matching
 * answers and, where allowed, a recovery email or phone, then saves them to the current device as
 * the General.PwdSafety config. initData reads a stored verify mode for the device. For modes 1
 * and 4 it first reads the questions already set, and every path then asks for the device's
 * question list. OnFunSDKResult fills both question spinners from that list and preselects any
 * stored questions. On a successful save it returns result 1000 and closes. onViewClick checks all
 * input before anything is sent.
 */
package com.mobile.myeye.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import app.base.BaseActivity;
import app.device2.DeviceManager;
import app.util.AppUtils;
import app.util.PreferenceStore;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.GeneralPwdSafety;
import com.lib.bean.HandleConfigData;
import com.lib.bean.PwdReset;
import com.taba.cctvpro.R;

import config.ByteConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.ErrorReporter;

public class SetSafetyQuestionActivity extends BaseActivity {

    public Spinner question1Spinner;
    public Spinner question2Spinner;
    public Spinner contactSpinner;
    public EditText answerEdit1;
    public EditText answerEdit2;
    public EditText confirmEdit1;
    public EditText confirmEdit2;
    public EditText contactEdit;
    public RadioButton phoneRadio;
    public RadioButton contactWayRadio;

    /**
     * Question texts from the device's QuestionDelivery reply, in device order; a spinner value is
     * an index into this array. It stays null until that reply is parsed, and save does nothing
     * while it is null or empty.
     */
    public String[] questiongArray;
    /**
     * Questions already stored on the device, read from the GetSafetyQuestion reply. They are used
     * only to preselect the spinners.
     */
    public List<String> safetyQestList;

    /**
     * 设备保存的验证方式：1 或 4 时先读取已设置的密保问题，大于 2 时可设置联系方式
     */
    public int verifyMode;

    @Override
    public void onViewClick(int viewId) {
        if (viewId == R.id.back_btn) {
            finish();
        } else if (viewId == R.id.tv_save) {
            // Checks run in a fixed order, and the first failure shows a toast and stops. The
            // order is: both questions chosen, questions distinct, all four answers filled, each
            // answer equal to its confirmation, then the contact field.
            if (questiongArray != null && questiongArray.length != 0) {
                // Spinner value 0 counts as no choice: the device's list starts with that entry,
                // its questions follow.
                if (getIntValue(R.id.sp_question1) == 0 || getIntValue(R.id.sp_question2) == 0) {
                    Toast.makeText(this, FunSDK.TS("pls_complete_the_answer"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (getIntValue(R.id.sp_question1) == getIntValue(R.id.sp_question2)) {
                    Toast.makeText(this, FunSDK.TS("pls_choose_different_question"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Answers are trimmed before they are compared and hashed, so " abc " and "abc"
                // count as the same answer.
                String answer1 = answerEdit1.getText().toString().trim();
                String confirmAnswer1 = confirmEdit1.getText().toString().trim();
                String answer2 = answerEdit2.getText().toString().trim();
                String confirmAnswer2 = confirmEdit2.getText().toString().trim();
                if (AppUtils.isBlank(answer1) || AppUtils.isBlank(answer2) || AppUtils.isBlank(confirmAnswer1) || AppUtils.isBlank(confirmAnswer2)) {
                    Toast.makeText(this, FunSDK.TS("pls_complete_the_answer"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!answer1.equals(confirmAnswer1)) {
                    Toast.makeText(this, FunSDK.TS("answer_different"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!answer2.equals(confirmAnswer2)) {
                    Toast.makeText(this, FunSDK.TS("answer_different"), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The contact is checked only when verifyMode is above 2 and the contact radio is
                // chosen. Spinner value 0 means email and 1 means phone, matching the items built
                // in initViews.
                if (verifyMode > 2 && contactWayRadio.isChecked()) {
                    if (AppUtils.isBlank(contactEdit.getText().toString().trim())) {
                        Toast.makeText(this, FunSDK.TS("contact_information_is_empty"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (getIntValue(R.id.sp_contact) == 0 && !AppUtils.isEmail(contactEdit.getText().toString().trim())) {
                        Toast.makeText(this, FunSDK.TS("EE_ACCOUNT_EMAIL_FORMATE_NOT_CORRECT"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (getIntValue(R.id.sp_contact) == 1 && !AppUtils.isPhoneNumber(contactEdit.getText().toString().trim())) {
                        Toast.makeText(this, FunSDK.TS("PhoneOrEmailError"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Each answer is sent as FunSDK.DevMD5Encrypt of the trimmed text, not as plain
                // text, together with the chosen question index.
                List<PwdReset> pwdResets = new ArrayList<PwdReset>();
                pwdResets.add(new PwdReset());
                pwdResets.add(new PwdReset());
                pwdResets.get(0).setCustomQuestion("");
                pwdResets.get(0).setQuestionAnswer(FunSDK.DevMD5Encrypt(answer1));
                pwdResets.get(0).setQuestionIndex(getIntValue(R.id.sp_question1));
                pwdResets.get(1).setCustomQuestion("");
                pwdResets.get(1).setQuestionAnswer(FunSDK.DevMD5Encrypt(answer2));
                pwdResets.get(1).setQuestionIndex(getIntValue(R.id.sp_question2));

                GeneralPwdSafety psafety = new GeneralPwdSafety();
                psafety.setPwdReset(pwdResets);
                // The restore type is 1 when the contact radio is checked and 0 otherwise, even
                // when verifyMode does not allow a contact.
                psafety.setVerifyCodeRestorePwdType(contactWayRadio.isChecked() ? 1 : 0);

                // Email and phone are set only in this case, one filled and the other empty. Any
                // spinner value other than 0 is taken as phone.
                if (verifyMode > 2 && contactWayRadio.isChecked()) {
                    if (getIntValue(R.id.sp_contact) == 0) {
                        String emailTxt = contactEdit.getText().toString().trim();
                        if (!AppUtils.isEmail(emailTxt)) {
                            Toast.makeText(this, FunSDK.TS("EE_ACCOUNT_EMAIL_FORMATE_NOT_CORRECT"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        psafety.setSecurityEmail(emailTxt);
                        psafety.setSecurityPhone("");
                    } else {
                        String phoneTxt=contactEdit.getText().toString().trim();
                        if (!AppUtils.isPhoneNumber(phoneTxt)) {
                            Toast.makeText(this, FunSDK.TS("PhoneOrEmailError"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        psafety.setSecurityEmail("");
                        psafety.setSecurityPhone(phoneTxt);
                    }
                }
                // The save reply comes back as message 5129 with str General.PwdSafety.
                FunSDK.DevSetConfigByJson(allocHandle(), DeviceManager.getInstance().currentDevId, "General.PwdSafety", HandleConfigData.getSendData(
                        "General.PwdSafety", "0x1", psafety), -1, 5 * 1000, 0);
            }
        }
    }

    public final void initViews() {
        question1Spinner = (Spinner) findViewById(R.id.sp_question1);
        question2Spinner = (Spinner) findViewById(R.id.sp_question2);
        answerEdit1 = (EditText) findViewById(R.id.et_answer1);
        answerEdit2 = (EditText) findViewById(R.id.et_answer2);
        confirmEdit1 = (EditText) findViewById(R.id.et_confirm_answer1);
        confirmEdit2 = (EditText) findViewById(R.id.et_confirm_answer2);
        contactSpinner = (Spinner) findViewById(R.id.sp_contact);
        contactEdit = (EditText) findViewById(R.id.et_contact_way);
        contactWayRadio = (RadioButton) findViewById(R.id.rb_contact_way);
        phoneRadio = (RadioButton) findViewById(R.id.rb_phone);
        // The phone option is offered when is_language_auto is 1, or when it is 0 and the system
        // language is Chinese. Otherwise the contact spinner holds only Email, with value 0.
        String lan = Locale.getDefault().getLanguage();
        int lannum = PreferenceStore.getInstance(this).getInt("is_language_auto", 0);
        if (lannum == 1 || (lan.compareToIgnoreCase("zh") == 0 && PreferenceStore.getInstance(this).getInt("is_language_auto", 0) == 0)) {

            String[] contactArray = null;
            int[] stringName = null;
            contactArray = new String[]{FunSDK.TS("Email"), FunSDK.TS("phone")};
            stringName = new int[]{0, 1};
            setSpinnerItems(R.id.sp_contact, contactArray, stringName);
        } else {

            String[] contactArray = null;
            int[] stringName = null;
            contactArray = new String[]{FunSDK.TS("Email")};
            stringName = new int[]{0};
            setSpinnerItems(R.id.sp_contact, contactArray, stringName);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5150: {//Get Safety Question
                // The question-list request is sent whether or not this read succeeded, so the
                // screen still gets its choices when no stored questions come back.
                FunSDK.DevCmdGeneral(allocHandle(), DeviceManager.getInstance().currentDevId, 1360, "QuestionDelivery", 0,
                        5 * 1000, null, -1, 0);
                if ("GetSafetyQuestion".equals(msgContent.str) && msg.arg1 >= 0) {
                    if (msgContent.pData != null && msgContent.pData.length > 0) {
                        try {
                            // Expects {"GetSafetyQuestion":{"Question":[...]}} with string
                            // entries. A JSON error is only logged and skips the rest of the
                            // parsing.
                            JSONObject object = new JSONObject(ByteConverter.bytesToString(msgContent.pData));
                            JSONArray array = object.optJSONObject("GetSafetyQuestion").optJSONArray("Question");
                            safetyQestList = new ArrayList<String>();
                            for (int i = 0, n = array.length(); i < n; i++){
                                safetyQestList.add((String) array.get(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            break;
            case 5128:
                // This message is also answered with the same question-list request that the 5150
                // branch sends.
                FunSDK.DevCmdGeneral(allocHandle(), DeviceManager.getInstance().currentDevId, 1360, "QuestionDelivery", 0,
                        5 * 1000, null, -1, 0);
                break;
            case 5129:
                // result of saving the security settings
                if ("General.PwdSafety".equals(msgContent.str)) {
                    // A failed save is reported and the screen stays open. Success shows a toast,
                    // returns 1000 to the caller and closes.
                    if (msg.arg1 < 0) {
                        ErrorReporter.getInstance().report(msg.what, msg.arg1, msgContent.str, false);
                    } else {
                        Toast.makeText(getApplicationContext(), FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                        setResult(1000);
                        finish();
                    }
                }
                break;
            case 5131: {
                // list of questions offered by the device
                if ("QuestionDelivery".equals(msgContent.str)) {
                    // Without the question list nothing can be chosen, so a failure closes the
                    // screen.
                    if (msg.arg1 < 0) {
                        Toast.makeText(this, FunSDK.TS("Get_F"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        if (msgContent.pData != null && msgContent.pData.length > 0) {
                            try {
                                // The reply has the form {"QuestionDelivery":[...]} and is decoded
                                // as UTF-8. Each spinner item's value is its position, so value k
                                // selects questiongArray[k].
                                JSONObject object = new JSONObject(ByteConverter.bytesToUtf8(msgContent.pData));
                                JSONArray array = object.getJSONArray("QuestionDelivery");

                                questiongArray = new String[array.length()];
                                int[] stringName = new int[array.length()];

                                for (int i = 0, n = array.length(); i < n; i++) {
                                    questiongArray[i] = (String) array.get(i);
                                    stringName[i] = i;
                                }

                                setSpinnerItems(R.id.sp_question1, questiongArray,stringName);
                                setSpinnerItems(R.id.sp_question2, questiongArray,stringName);

                                // preselect the questions already set on the device
                                if(safetyQestList != null){
                                    // j stays 0 until question 1 is placed. The first stored
                                    // question found in the list sets spinner 1, and a later match
                                    // sets spinner 2. For device list [Q0, Q1, Q2, Q3] and stored
                                    // [Q3, Q1], Q3 gives spinner 1 the value 3, then Q1 gives
                                    // spinner 2 the value 1. Null entries and stored questions not
                                    // in the list are skipped.
                                    int j = 0;
                                    for (int i = 0; i < safetyQestList.size(); i++){
                                        if (safetyQestList.get(i) != null) {
                                            for (int k = 0; k < questiongArray.length; k++){
                                                if (j == 0 && questiongArray[k].equals(safetyQestList.get(i))){
                                                    setIntValue(R.id.sp_question1, k);
                                                    j = 1;
                                                    continue;
                                                } else if (questiongArray[k].equals(safetyQestList.get(i))) {
                                                    setIntValue(R.id.sp_question2, k);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            break;
        }


        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setContentView(com.taba.cctvpro.R.layout.activity_set_safety_question);
        // The mode is stored per device, under the device id followed by QuestionORVerifyQRCode.
        // When the key is absent the value is -1, which leads to the plain question-list request
        // and no contact check.
        verifyMode = PreferenceStore.getInstance(getApplicationContext()).getInt(DeviceManager.getInstance().currentDevId + "QuestionORVerifyQRCode", -1);
        initViews();

        if (verifyMode == 1 || verifyMode == 4) {
            // Modes 1 and 4 first read the stored questions without logging in. The 5150 reply to
            // this read then sends the question-list request.
            FunSDK.DevConfigJsonNotLogin(allocHandle(), DeviceManager.getInstance().currentDevId, "GetSafetyQuestion", "", 1650, -1, 0, 5 * 1000, 0);
        } else {
            FunSDK.DevCmdGeneral(allocHandle(), DeviceManager.getInstance().currentDevId, 1360, "QuestionDelivery", 0,
                    5 * 1000, null, -1, 0);
        }


    }
}
