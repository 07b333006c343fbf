/*
 * Runs the runtime permission flow for fragments and reports the outcome through three abstract
 * callbacks. requestPermissionIfNeeded first lets CameraPermission take the request; if the
 * permission is already held it reports it at once, and otherwise it shows PermissionDialog, whose
 * button issues a request with code 273. onRequestPermissionsResult turns the answer into
 * onPermissionGranted, a rationale dialog offering the app settings, or onPermissionDenied for any
 * other request code. The rationale dialog's buttons call onSettingsReturned, and its text is the
 * rationaleMessage stored by the last request.
 */
package com.mobile.myeye.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;

import com.lib.FunSDK;

import androidx.core.content.ContextCompat;

import app.util.CameraPermission;
import app.util.AppSettings;
import app.dialog.PermissionDialog;

/**
 * 权限
 */
public abstract class BasePermissionFragment extends BaseFragment {

    /**
     * Built on the first denial and reused afterwards; only its message changes between shows.
     */
    public AlertDialog rationaleDialog;
    public String rationaleMessage;

    /**
     * Kept in a field so that listeners created on the first show can read the array from the
     * latest result.
     */
    private String[] rationalePermissions;

    /**
     * The listeners are created on the first call only. The buttons report the first element of
     * the most recent call's array.
     */
    private void showRationaleDialog(final String[] deniedPermissions) {
        rationalePermissions = deniedPermissions;
        if (rationaleDialog == null) {
            rationaleDialog = new AlertDialog.Builder(attachedActivity)
                    .setNegativeButton(FunSDK.TS("Cancel"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onSettingsReturned(false,
                                            rationalePermissions != null
                                                    ? rationalePermissions.length > 0 ? rationalePermissions[0] : null
                                                    : null);
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(FunSDK.TS("Settings"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppSettings.open(attachedActivity);
                            onSettingsReturned(true,
                                    rationalePermissions != null
                                            ? rationalePermissions.length > 0 ? rationalePermissions[0] : null
                                            : null);
                            dialog.dismiss();
                        }
                    }).create();
        }
        // The message is set on every show because the dialog is cached, and rationaleMessage
        // comes from the most recent requestPermissionIfNeeded call.
        rationaleDialog.setMessage(rationaleMessage);
        rationaleDialog.show();
    }

    public abstract void onPermissionGranted(String permission);

    public abstract void onPermissionDenied(String permission);

    public abstract void onSettingsReturned(boolean isGoingToSettings, String permission);

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 273 is the only code this class requests with; any other code goes straight to
        // onPermissionDenied with the first permission.
        if (requestCode == 273) {
            // An empty grantResults array, as when the request is interrupted, is handled like a
            // denial.
            if (grantResults.length > 0) {

                boolean found = false;
                // Fine location is requested together with coarse location. Its state is checked
                // again through ContextCompat.checkSelfPermission instead of being read from
                // grantResults by position.
                for (String permission : permissions) {
                    if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                        found = true;
                        break;
                    }
                }
                // Because fine location is what gets checked, granting only coarse location still
                // leads to the rationale dialog.
                if (found) {
                    if (ContextCompat.checkSelfPermission(attachedActivity,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        onPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
                    } else {
                        showRationaleDialog(permissions);
                    }
                } else {
                    // Outside the location case each request holds a single permission, so only
                    // the first result is read.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        onPermissionGranted(permissions[0]);
                    } else {
                        showRationaleDialog(permissions);
                    }
                }
            } else {
                showRationaleDialog(permissions);
            }

        } else {
            onPermissionDenied(permissions[0]);
        }
    }

    /**
     * @return 已经拥有权限返回true
     */
    public boolean requestPermissionIfNeeded(final String rationale, final String permission) {

        // When CameraPermission.handleCameraPermission returns true, this method returns false at
        // once without checking the permission or showing any dialog.
        if (CameraPermission.handleCameraPermission(attachedActivity,permission)) {
            return false;
        }

        int result = ContextCompat.checkSelfPermission(attachedActivity, permission);
        rationaleMessage = rationale;
        // Only here is the result known synchronously; every other path returns false and reports
        // later through the callbacks.
        if (result == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(permission);
            return true;
        }
        PermissionDialog.getInstance(attachedActivity)
                .setPermissionTips(permission)
                .show(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No new request is issued while the rationale dialog is showing, which
                        // keeps the two prompts from stacking.
                        if (rationaleDialog == null || !rationaleDialog.isShowing()) {
                            rationaleMessage = rationale;
                            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                                // Fine location is always requested together with coarse location,
                                // matching the fine-location check in onRequestPermissionsResult.
                                BasePermissionFragment.this.requestPermissions(
                                        new String[]{
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.ACCESS_COARSE_LOCATION},
                                        273);
                            } else {
                                BasePermissionFragment.this.requestPermissions(
                                        new String[]{permission},
                                        273);
                            }
                        }
                    }
                });
        return false;
    }

}
