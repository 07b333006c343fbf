/*
 * SDK result callback, plus a notice that the password check finished.
 */
package rallalin;

import com.lib.IFunSDKResult;

public interface PasswordCheckListener extends IFunSDKResult {
    void onPasswordChecked();
}
