// Stand-in for the WeChat sign-in (WeChat open SDK, not available here): the app's wrapper keeps
// its API; the stand-in plays the WeChat app whose user approves the sign-in, and hands back a
// new authorization code as the result of the authorization screen.
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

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

    /** The user approves in WeChat, which returns to the app with a new authorization code. */
    public void startLogin(Activity activity) {
        final Intent result = new Intent().putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
        new Handler(Looper.getMainLooper()).post(() -> handleActivityResult(REQUEST_AUTH, Activity.RESULT_OK, result));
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
