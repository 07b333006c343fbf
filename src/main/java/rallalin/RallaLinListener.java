package rallalin;

import com.lib.IFunSDKResult;
import com.lib.bean.GeneralPwdSafety;

/**
 * Also receives raw SDK results; save, load and error each get their own callback.
 */
public interface RallaLinListener extends IFunSDKResult {
    void onSafetySaved();

    void onSafetyLoaded(GeneralPwdSafety safety);

    void onSafetyError();
}
