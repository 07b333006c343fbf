package rallalin;

import com.lib.IFunSDKResult;
import com.lib.bean.GeneralPwdSafety;

/**
 * Asks the device for the offered and the already set safety questions and saves the chosen
 * ones. The SDK results come back through IFunSDKResult.
 */
public interface PasswordSafetyContract extends IFunSDKResult {
    void requestQuestionList();

    void saveSafety(GeneralPwdSafety safety);

    void requestSetQuestions();
}
