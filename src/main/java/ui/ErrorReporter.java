package ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lib.FunSDK;

import app.dialog.ErrorDialog;
import lifecycle.ActivityLifecycleHelper;
import ui.dialog.LoadingDialog;

/**
 * Shows the error dialog for a failed SDK call (negative result code) on the activity the user
 * sees (the one that became visible last, else the one the loading dialog belongs to). The
 * message is the translation of the error code; the dialog's detail line shows the code with
 * the message id and command it came from.
 */
public class ErrorReporter {

    public static ErrorReporter instance;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    /** Translated text for an SDK error code; "" for codes that are not errors (0 and above). */
    public static String getErrorMessage(int errorCode) {
        if (errorCode >= 0) {
            return "";
        }
        return FunSDK.TS("EE_" + errorCode);
    }

    /**
     * Shows the error of a reply. Returns false (and shows nothing) when the code is not an
     * error or no activity is visible.
     *
     * @param msgId           id of the SDK message that failed
     * @param errorCode       the SDK result (negative on failure)
     * @param command         the command or config name of the request, may be null
     * @param finishOnDismiss finish the activity when the user closes the dialog
     */
    public boolean showError(final int msgId, final int errorCode, final String command, final boolean finishOnDismiss) {
        if (errorCode >= 0) {
            return false;
        }
        Activity visible = ActivityLifecycleHelper.getVisibleActivity();
        if (visible == null && LoadingDialog.getActivity() != null && !LoadingDialog.getActivity().isFinishing()) {
            visible = LoadingDialog.getActivity();
        }
        final Activity activity = visible;
        if (activity == null) {
            return false;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                String code = errorCode + " (" + msgId + (command == null || command.length() == 0 ? "" : ", " + command) + ")";
                ErrorDialog.getInstance(activity).setErrorInfo(getErrorMessage(errorCode), code, finishOnDismiss);
                ErrorDialog.getInstance(activity).showDialog();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            mainHandler.post(show);
        }
        return true;
    }

    public boolean report(int msgId, int errorCode, String command, boolean finishOnDismiss) {
        return showError(msgId, errorCode, command, finishOnDismiss);
    }

    public boolean reportError(int msgId, int errorCode, String command, boolean finishOnDismiss) {
        return showError(msgId, errorCode, command, finishOnDismiss);
    }

    public boolean handleError(int msgId, int errorCode, String command, boolean finishOnDismiss) {
        return showError(msgId, errorCode, command, finishOnDismiss);
    }
}
