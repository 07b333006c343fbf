/*
 * Static helpers that build CustomDialog message and confirmation dialogs, and an InputDialog
 * login prompt for a device. One static flag, dialogShowing, gates all of them: each show method
 * returns at once while it is true and sets it to true itself, and each button handler and dismiss
 * listener clears it through setDialogShowing. Every CustomDialog button handler works in the same
 * order: clear the flag, run the caller's listener if there is one, then dismiss. The two
 * login-prompt methods prefill the user name or clear the input, store what the user enters both
 * in FunSDK and in the SDBDeviceInfo, and report the device's st_0_Devmac string to a
 * ResultCallback.
 */
package app.dialog;

import app.device.ResultCallback;
import app.device.SafetyAbilityManager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.activity.RetrievePasswordActivity;
import com.mobile.myeye.view.CustomDialog;
import config.ByteConverter;
import ui.dialog.InputDialog;
import util.DensityUtil;

public class MessageDialogs extends BaseDialog {
    // Set while one of these dialogs is open, so that no second one is shown
    public static boolean dialogShowing = false;

    /**
     * Follows the same pattern as the others, but takes a Spanned message and caller-chosen button
     * labels. It is the only method wrapped in try/catch: any exception while building is printed
     * and swallowed, and dialogShowing then stays false because its assignment comes last.
     */
    public static final void showMessageDialog(Context context, Spanned sp, String leftBtnTxt, String rightBtnTxt, final android.view.View.OnClickListener leftClickListener, final android.view.View.OnClickListener rightClickListener, boolean isCancelable) {

        if (dialogShowing) {
            return;
        }

        try {
            if (DensityUtil.isContextValid(context)) {
                // Built only for a context that passes the validity check; with an invalid context
                // nothing is built and the flag stays false.
                final CustomDialog dialog = new CustomDialog(context);
                dialog.setSpannedMessage(sp);
                dialog.setLeftButton(leftBtnTxt, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is cleared before the caller's listener runs, so that listener
                        // can open another dialog through these helpers; with the flag still true,
                        // that call would return at once.
                        setDialogShowing(false);
                        if (leftClickListener != null) {
                            leftClickListener.onClick(v);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setRightButton(rightBtnTxt, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setDialogShowing(false);
                        if (rightClickListener != null) {
                            rightClickListener.onClick(v);
                        }
                        dialog.dismiss();
                    }
                });
                // Covers dismissals that bypass the buttons, such as a back press or, where
                // allowed, a touch outside.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setDialogShowing(false);
                    }
                });
                // With isCancelable false, a back press does not close the dialog, so the two
                // buttons become the user's way out.
                dialog.setCancelable(isCancelable);
                // Set only at the end, once every part of the dialog has been configured.
                dialogShowing = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has a single Confirm button, labelled through FunSDK.TS, and is always cancelable; when
     * clickListener is null, Confirm just clears the flag and closes.
     */
    public static final void showConfirmDialog(Context context, String msg, final android.view.View.OnClickListener clickListener) {
        if (dialogShowing)
            return;

        if (DensityUtil.isContextValid(context)) {
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setMessage(msg);
            dialog.setRightButton(FunSDK.TS("Confirm"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDialogShowing(false);
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    setDialogShowing(false);
                }
            });
            dialog.setCancelable(true);
            dialogShowing = true;
        }
    }


    /**
     * Confirm is on the right and Cancel on the left; either listener may be null, and the button
     * still clears the flag and dismisses.
     */
    public static final void showConfirmCancelDialog(Context context, String msg, final android.view.View.OnClickListener clickConfirmListener, final android.view.View.OnClickListener clickCancelListener) {

        if (dialogShowing) {
            return;
        }
        if (DensityUtil.isContextValid(context)) {
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setMessage(msg);
            dialog.setRightButton(FunSDK.TS("Confirm"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDialogShowing(false);

                    if (clickConfirmListener != null) {
                        clickConfirmListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setLeftButton(FunSDK.TS("Cancel"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDialogShowing(false);

                    if (clickCancelListener != null) {
                        clickCancelListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    setDialogShowing(false);
                }
            });
            dialog.setCancelable(true);
            dialogShowing = true;
        }
    }

    /**
     * Same as showConfirmCancelDialog, except that cancelability comes from cancelLable; with
     * false, a back press does not close the dialog.
     */
    public static final void showConfirmCancelDialogWithFlag(Context context, String msg, final android.view.View.OnClickListener clickConfirmListener, final android.view.View.OnClickListener clickCancelListener, boolean cancelLable) {

        if (dialogShowing)
            return;

        if (DensityUtil.isContextValid(context)) {
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setMessage(msg);
            dialog.setRightButton(FunSDK.TS("Confirm"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDialogShowing(false);

                    if (clickConfirmListener != null) {
                        clickConfirmListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setLeftButton(FunSDK.TS("Cancel"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDialogShowing(false);

                    if (clickCancelListener != null) {
                        clickCancelListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    setDialogShowing(false);
                }
            });
            dialog.setCancelable(cancelLable);
            dialogShowing = true;
        }
    }

    /**
     * One Confirm button with caller-chosen cancelability; with cancelLable false, Confirm is the
     * only control that closes it.
     */
    public static final void showConfirmDialogWithFlag(Context context, String msg, final android.view.View.OnClickListener clickConfirmListener, boolean cancelLable) {

        if (dialogShowing)
            return;
        if (DensityUtil.isContextValid(context)) {
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setMessage(msg);
            dialog.setRightButton(FunSDK.TS("Confirm"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDialogShowing(false);

                    if (clickConfirmListener != null) {
                        clickConfirmListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    setDialogShowing(false);
                }
            });
            dialog.setCancelable(cancelLable);
            dialogShowing = true;
        }
    }

    /**
     * Like showConfirmCancelDialog, but with caller-supplied labels for both buttons; always
     * cancelable.
     */
    public static final void showCustomButtonsDialog(Context context, String msg, String leftBtn, String rightBtn, final android.view.View.OnClickListener leftClickListener, final android.view.View.OnClickListener rightClickListener) {
        if (dialogShowing) {
            return;
        }
        if (DensityUtil.isContextValid(context)) {
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setMessage(msg);
            dialog.setLeftButton(leftBtn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDialogShowing(false);

                    if (leftClickListener != null) {
                        leftClickListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setRightButton(rightBtn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDialogShowing(false);

                    if (rightClickListener != null) {
                        rightClickListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    setDialogShowing(false);
                }
            });
            dialog.setCancelable(true);
            dialogShowing = true;
        }
    }

    /**
     * Called by every handler and listener above; returns the value just stored.
     */
    public static boolean setDialogShowing(boolean isShowing) {
        dialogShowing = isShowing;
        return dialogShowing;
    }

    /**
     * Returns without building anything when another dialog is showing, when deviceInfo is null or
     * when the activity fails the validity check. The flag is set right after the InputDialog
     * instance is obtained, before any configuration or show. focusType 2 asks for the password
     * with the user name prefilled; 3 shows the user/password error title; any other value only
     * sets focus, input visibility, details and buttons.
     */
    public static final void showLoginPasswordDialog(final Activity activity, final SDBDeviceInfo deviceInfo, final int callbackId, final ResultCallback callback, final boolean showCancel, final int focusType) {
        if (dialogShowing) {
            return;
        }
        if (deviceInfo == null) {
            return;
        }
        if (!DensityUtil.isContextValid(activity)) {
            return;
        }
        final InputDialog inputDialog = InputDialog.getInstance(activity);
        dialogShowing = true;
        inputDialog.focusField(focusType);
        inputDialog.setInputVisible(true);
        if (focusType == 2) {
            inputDialog.setTitleText(FunSDK.TS("input_password"));
            // The stored user name is looked up by the device's st_0_Devmac string. When it is
            // empty, the prompt falls back to the literal "admin".
            String loginName = FunSDK.DevGetLocalUserName(ByteConverter.bytesToString(deviceInfo.st_0_Devmac));

            if (DensityUtil.isEmpty(loginName)) {
                inputDialog.setInputText("admin");
            } else {
                inputDialog.setInputText(loginName);
            }
            inputDialog.setPasswordHint("");
        } else if (focusType == 3) {
            inputDialog.setTitleText(FunSDK.TS("TR_Dlg_User_Pwd_Error_Title"));
            inputDialog.setInputText(null);
        }
        // Details pair the device name from st_1_Devname with a translated tip about a forgotten
        // password.
        inputDialog.setDetails(ByteConverter.bytesToString(deviceInfo.st_1_Devname), FunSDK.TS("forget_password_error_dialog_tip"));
        // The reset button opens RetrievePasswordActivity only when the device (by serial) needs a
        // safety check. Otherwise it gets its text but no listener.
        if (SafetyAbilityManager.getInstance().needsSafetyCheck(ByteConverter.bytesToString(deviceInfo.st_0_Devmac))) {
            inputDialog.setNeutralButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the st_0_Devmac string under the "DevSN" extra and then closes with
                    // result true; the dismiss listener below finishes the activity only when it
                    // receives false.
                    Intent safetyINtent = new Intent(activity.getApplicationContext(), RetrievePasswordActivity.class);
                    safetyINtent.putExtra("DevSN", ByteConverter.bytesToString(deviceInfo.st_0_Devmac));
                    activity.startActivity(safetyINtent);
                    inputDialog.dismissWithResult(true);
                }
            }, FunSDK.TS("reset_dev_pwd"));
        } else {
            inputDialog.setDetails(ByteConverter.bytesToString(deviceInfo.st_1_Devname), FunSDK.TS("forget_password_error_dialog_tip"));
            inputDialog.setNeutralButton(null, FunSDK.TS("reset_dev_pwd"));
        }
        // Primary is labelled Cancel and secondary OK; the two handlers below follow that mapping.
        inputDialog.setPrimaryText(FunSDK.TS("Cancel"));
        inputDialog.setSecondaryText(FunSDK.TS("OK"));
        inputDialog.setPrimaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogShowing(false);
                // Cancel passes !showCancel: with showCancel true, the result is false, and the
                // dismiss listener below finishes the activity when it receives false. With
                // showCancel false, Cancel closes with true and saves nothing.
                inputDialog.dismissWithResult(!showCancel);
            }
        });
        // OK clears the flag and dismisses before it reads the inputs. It then stores the name and
        // password in three places: FunSDK's local store, keyed by the st_0_Devmac string, and the
        // st_5_loginPsw and st_4_loginName byte fields of deviceInfo. The callback, if present,
        // gets callbackId and that same string.
        inputDialog.setSecondaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogShowing(false);
                inputDialog.dismissWithResult(true);
                String inputName = inputDialog.getResultText();
                String userPassword = inputDialog.getInputText();
                FunSDK.DevSetLocalPwd(ByteConverter.bytesToString(deviceInfo.st_0_Devmac), inputName, userPassword);
                ByteConverter.saveString(deviceInfo.st_5_loginPsw, userPassword);
                ByteConverter.saveString(deviceInfo.st_4_loginName, inputName);
                if (callback != null) {
                    callback.onResult(callbackId, ByteConverter.bytesToString(deviceInfo.st_0_Devmac));
                }
            }
        });
        // Clears the flag on every dismissal path; a false isInputOk ends the calling activity.
        inputDialog.setDismissListener(new InputDialog.DismissListener() {
            @Override
            public void onDismissed(DialogInterface dialog, boolean isInputOk) {
                setDialogShowing(false);
                if (!isInputOk) {
                    activity.finish();
                }
            }
        });
        inputDialog.setCancelable(true);
        inputDialog.show();
        inputDialog.clearInstance();
    }

    /**
     * Runs the same checks, prefill, details, reset button and OK handling as
     * showLoginPasswordDialog; it differs only in Cancel, which always closes with result true.
     */
    public static final void showLoginPasswordDialogCompact(final Activity activity, final SDBDeviceInfo deviceInfo, final int callbackId, final ResultCallback callback, final boolean showCancel, final int focusType) {
        if (dialogShowing) {
            return;
        }
        if (deviceInfo == null) {
            return;
        }
        if (!DensityUtil.isContextValid(activity)) {
            return;
        }
        final InputDialog inputDialog = InputDialog.getInstance(activity);
        // As in the full version, the flag is set before the instance is configured, so a second
        // call during setup returns at once.
        dialogShowing = true;
        inputDialog.focusField(focusType);
        inputDialog.setInputVisible(true);
        if (focusType == 2) {
            inputDialog.setTitleText(FunSDK.TS("input_password"));
            String loginName = FunSDK.DevGetLocalUserName(ByteConverter.bytesToString(deviceInfo.st_0_Devmac));

            if (DensityUtil.isEmpty(loginName)) {
                inputDialog.setInputText("admin");
            } else {
                inputDialog.setInputText(loginName);
            }
            inputDialog.setPasswordHint("");
        } else if (focusType == 3) {
            inputDialog.setTitleText(FunSDK.TS("TR_Dlg_User_Pwd_Error_Title"));
            inputDialog.setInputText(null);
        }
        inputDialog.setDetails(ByteConverter.bytesToString(deviceInfo.st_1_Devname), FunSDK.TS("forget_password_error_dialog_tip"));
        // Reset-button wiring matches showLoginPasswordDialog: the button gets an action only when
        // the safety check is needed for that st_0_Devmac string.
        if (SafetyAbilityManager.getInstance().needsSafetyCheck(ByteConverter.bytesToString(deviceInfo.st_0_Devmac))) {
            inputDialog.setNeutralButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent safetyINtent = new Intent(activity.getApplicationContext(), RetrievePasswordActivity.class);
                    safetyINtent.putExtra("DevSN", ByteConverter.bytesToString(deviceInfo.st_0_Devmac));
                    activity.startActivity(safetyINtent);
                    inputDialog.dismissWithResult(true);
                }
            }, FunSDK.TS("reset_dev_pwd"));
        } else {
            inputDialog.setDetails(ByteConverter.bytesToString(deviceInfo.st_1_Devname), FunSDK.TS("forget_password_error_dialog_tip"));
            inputDialog.setNeutralButton(null, FunSDK.TS("reset_dev_pwd"));
        }
        inputDialog.setPrimaryText(FunSDK.TS("Cancel"));
        inputDialog.setSecondaryText(FunSDK.TS("OK"));
        inputDialog.setPrimaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogShowing(false);
                // Always true, unlike showLoginPasswordDialog, so Cancel here never leads the
                // dismiss listener to finish the activity.
                inputDialog.dismissWithResult(true);
            }
        });
        inputDialog.setSecondaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogShowing(false);
                // Same order as the full version: dismiss first, then read the inputs and store
                // them in FunSDK and deviceInfo.
                inputDialog.dismissWithResult(true);
                String inputName = inputDialog.getResultText();
                String userPassword = inputDialog.getInputText();
                FunSDK.DevSetLocalPwd(ByteConverter.bytesToString(deviceInfo.st_0_Devmac), inputName, userPassword);
                ByteConverter.saveString(deviceInfo.st_5_loginPsw, userPassword);
                ByteConverter.saveString(deviceInfo.st_4_loginName, inputName);
                if (callback != null) {
                    callback.onResult(callbackId, ByteConverter.bytesToString(deviceInfo.st_0_Devmac));
                }
            }
        });
        // Still finishes the activity on a false result; in this method every button closes with
        // true, so a false result can only come from a dismissal not made by these buttons.
        inputDialog.setDismissListener(new InputDialog.DismissListener() {
            @Override
            public void onDismissed(DialogInterface dialog, boolean isInputOk) {
                setDialogShowing(false);
                if (!isInputOk) {
                    activity.finish();
                }
            }
        });
        inputDialog.setCancelable(true);
        inputDialog.show();
        inputDialog.clearInstance();
    }
}
