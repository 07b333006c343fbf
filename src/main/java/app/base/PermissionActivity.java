/*
 * Runtime permission flow layered on BaseActivity. requestPermission reports a grant at once when
 * the permission is already held; otherwise it shows a PermissionDialog whose click starts the
 * system request with code 273. onRequestPermissionsResult routes that code either to
 * onPermissionGranted or, on denial, to showPermissionDialog, whose buttons open system settings
 * or cancel and then call onPermissionDialogClosed. The msg field is shared: requestPermission
 * stores it and the settings dialog displays it.
 */
package app.base;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import com.lib.FunSDK;

import check.PermissionChecker;
import app.util.AppSettings;
import app.util.CameraPermission;
import app.dialog.PermissionDialog;
import request.PermissionRequester;

public abstract class PermissionActivity extends BaseActivity {


    public String msg;
    public AlertDialog permissionDialog;
    private String[] dialogPermissions;

    /**
     * 申请指定的权限
     * @param msg 弹框内容
     * @param permission 权限名
     */
    public boolean requestPermission(final String msg, final String permission){
        // When CameraPermission handles the camera case itself, no dialog or callback happens here
        // and false is returned.
        if (CameraPermission.handleCameraPermission(this, permission )) return false;
        if (PermissionChecker.checkPermission(this.getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED) { // 有权限
            onPermissionGranted(permission);
            // Returns true only when the permission is already held; the pending path returns
            // false and reports later through onRequestPermissionsResult.
            return true;
        } else { // 没有权限，弹框提示
            PermissionDialog.getInstance(PermissionActivity.this).setPermissionTips(permission).show(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The system request is skipped while the settings dialog is showing, so the
                    // two prompts do not stack.
                    if(permissionDialog == null || !permissionDialog.isShowing()){
                        PermissionActivity.this.msg = msg;
                        // Passing the ACCESS_FINE_LOCATION constant also requests coarse location
                        // in the same system prompt.
                        if(permission == Manifest.permission.ACCESS_FINE_LOCATION){
                            PermissionRequester.requestPermissions(PermissionActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},273);
                        }else{
                            PermissionRequester.requestPermissions(PermissionActivity.this, new String[]{permission},273);
                        }
                    }
                }
            });
            return false;
        }
    }

    public final void showPermissionDialog(final String permissions[]) {
        // The dialog is built once; both buttons report the first permission of the latest
        // call's array.
        dialogPermissions = permissions;
        if (permissionDialog == null) {
            permissionDialog = new AlertDialog.Builder(this)//
                    .setNegativeButton(FunSDK.TS("Cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialo, int which) {
                            onPermissionDialogClosed(false, dialogPermissions != null && dialogPermissions.length > 0 ? dialogPermissions[0] : null);
                            dialo.dismiss();
                        }
                    }).setPositiveButton(FunSDK.TS("Settings"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppSettings.open(PermissionActivity.this.getApplicationContext());
                            onPermissionDialogClosed(true, dialogPermissions != null && dialogPermissions.length > 0 ? dialogPermissions[0] : null);
                            dialog.dismiss();
                        }
                    }).create();
        }
        // The location default fills msg only when msg is empty, and then stays in msg for later
        // calls. The message is set on every call, so the reused dialog shows the latest text.
        if (permissions != null && permissions.length > 0 && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])
                && TextUtils.isEmpty(msg)) {
            msg = FunSDK.TS("TR_No_Permission_ACCESS_FINE_LOCATION");
        }
        permissionDialog.setMessage(msg);
        permissionDialog.show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 273) {
            // An empty permissions array, as for a cancelled request, produces no callback, while
            // an empty result array opens the settings dialog.
            if(permissions.length > 0){
                if(grantResults.length > 0){
                    boolean permissionLocationNameExisted = false;
                    for (String permission : permissions) {
                        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {  // 处理ACCESS_FINE_LOCATION权限结果
                            permissionLocationNameExisted = true;
                            break;
                        }
                    }
                    // When fine location was among the requested permissions, its live state is
                    // checked instead of grantResults, so granting only coarse location still
                    // leads to the settings dialog.
                    if(permissionLocationNameExisted){
                        if (PermissionChecker.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            onPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
                        } else {
                            showPermissionDialog(permissions);
                        }
                    }else{
                        // Otherwise only the first result decides, which for a single-permission
                        // request is the permission that was asked for.
                        if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                            onPermissionGranted(permissions[0]);
                        }else{
                            showPermissionDialog(permissions);
                        }
                    }
                }else{
                    showPermissionDialog(permissions);
                }

            }
        }
    }

    /**
     * 授权回调函数，在此响应授权回调
     * @param permission Manifest.permission字段值
     */
    public abstract void onPermissionGranted(String permission);

    /**
     * 系统权限关闭后续事件回调
     * @param gotoSettings 是否进入系统设置页
     * @param permisson 权限名
     */
    public abstract void onPermissionDialogClosed(boolean gotoSettings, String permisson);

}
