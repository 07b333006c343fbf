package presenter;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.GeneralPwdSafety;
import com.lib.bean.HandleConfigData;
import com.taba.cctvpro.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.device2.DeviceManager;
import config.ByteConverter;
import rallalin.PermissionResultView;
import rallalin.PasswordSafetyContract;
import ui.ErrorReporter;

/**
 * Password safety questions of the current device. Loading either reads the questions already set
 * (requestSetQuestions, for the question modes 1 and 4) and then the list the device offers, or
 * reads that list at once (requestQuestionList). The list fills both question spinners,
 * preselecting the set ones. saveSafety writes the settings the screen built (General.PwdSafety).
 */
public class PasswordSafetyPresenter implements PasswordSafetyContract {
    public static final int TIMEOUT = 5 * 1000;

    public PermissionResultView view;
    public int userId;
    public List<String> setQuestions;

    public PasswordSafetyPresenter(PermissionResultView view) {
        this.view = view;
        this.userId = FunSDK.RegUser(this);
    }

    public final String devId() {
        return DeviceManager.getInstance().currentDevId;
    }

    /** Asks for the list of questions the device offers (reply 5131). */
    @Override
    public void requestQuestionList() {
        FunSDK.DevCmdGeneral(userId, devId(), 1360, "QuestionDelivery", 0, TIMEOUT, null, -1, 0);
    }

    /** Reads the questions already set (reply 5150); the offered list is asked for then. */
    @Override
    public void requestSetQuestions() {
        FunSDK.DevConfigJsonNotLogin(userId, devId(), "GetSafetyQuestion", "", 1650, -1, 0, TIMEOUT, 0);
    }

    @Override
    public void saveSafety(GeneralPwdSafety safety) {
        FunSDK.DevSetConfigByJson(userId, devId(), "General.PwdSafety",
                HandleConfigData.getSendData("General.PwdSafety", "0x1", safety), -1, TIMEOUT, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5150:
                if ("GetSafetyQuestion".equals(msgContent.str) && msg.arg1 >= 0
                        && msgContent.pData != null && msgContent.pData.length > 0) {
                    try {
                        JSONObject object = new JSONObject(ByteConverter.bytesToString(msgContent.pData));
                        JSONArray array = object.getJSONObject("GetSafetyQuestion").getJSONArray("Question");
                        setQuestions = new ArrayList<String>();
                        for (int i = 0; i < array.length(); i++) {
                            setQuestions.add(array.getString(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                requestQuestionList();
                break;
            case 5128:
                requestQuestionList();
                break;
            case 5129:
                if ("General.PwdSafety".equals(msgContent.str)) {
                    if (msg.arg1 < 0) {
                        ErrorReporter.getInstance().report(msg.what, msg.arg1, msgContent.str, false);
                    } else {
                        view.showMessage(FunSDK.TS("Save_Success"));
                        view.setResult(1000);
                        view.finish();
                    }
                }
                break;
            case 5131:
                if ("QuestionDelivery".equals(msgContent.str)) {
                    if (msg.arg1 < 0) {
                        // Without the offered questions nothing can be chosen.
                        view.showMessage(FunSDK.TS("Get_F"));
                        view.finish();
                    } else if (msgContent.pData != null && msgContent.pData.length > 0) {
                        showQuestions(ByteConverter.bytesToUtf8(msgContent.pData));
                    }
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Fills both spinners (value = position, sent as QuestionIndex) and selects the questions
     * already set: the first match in the first spinner, the next in the second.
     */
    public final void showQuestions(String json) {
        try {
            JSONArray array = new JSONObject(json).getJSONArray("QuestionDelivery");
            String[] questions = new String[array.length()];
            int[] values = new int[array.length()];
            for (int i = 0; i < array.length(); i++) {
                questions[i] = array.getString(i);
                values[i] = i;
            }
            view.fillSpinner(R.id.sp_question1, questions, values);
            view.fillSpinner(R.id.sp_question2, questions, values);
            if (setQuestions == null) {
                return;
            }
            boolean firstSet = false;
            for (String question : setQuestions) {
                for (int k = 0; k < questions.length; k++) {
                    if (questions[k].equals(question)) {
                        if (!firstSet) {
                            view.selectSpinnerValue(R.id.sp_question1, k);
                            firstSet = true;
                        } else {
                            view.selectSpinnerValue(R.id.sp_question2, k);
                        }
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
