// Stand-in for the WeChat sign-in (WeChat open SDK, not available here): the app's wrapper keeps
// its API, but no WeChat app can be reached, so a login attempt ends at once without a code.
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Logs in with a WeChat account: startLogin asks WeChat for an authorization code, which reaches
 * the listener's onWechatAuthorized (null when no code was obtained).
 */
public class ThirdPartyLoginManager {

    /** Gets the WeChat authorization code, or null when the user could not authorize. */
    public interface ThirdPartyLoginListener {
        void onWechatAuthorized(String code);
    }

    /** Request code of the authorization screen, and the result extra that holds the code. */
    public static final int REQUEST_AUTH = 0x5758;
    public static final String EXTRA_CODE = "code";

    public Context context;
    public ThirdPartyLoginListener listener;

    public ThirdPartyLoginManager(Context context) {
        this.context = context;
    }

    public void setListener(ThirdPartyLoginListener listener) {
        this.listener = listener;
    }

    /** Without the WeChat app there is nothing to authorize with: the listener gets null. */
    public void startLogin(Activity activity) {
        if (listener != null) {
            listener.onWechatAuthorized(null);
        }
    }

    /** Passes on a code returned by the authorization screen. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_AUTH && resultCode == Activity.RESULT_OK && data != null && listener != null) {
            listener.onWechatAuthorized(data.getStringExtra(EXTRA_CODE));
        }
    }

    public void release() {
        listener = null;
        context = null;
    }
}
