package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.widget.Toast;

import com.lib.FunSDK;

import rom.RomChecker;

/**
 * 获取摄像头权限技巧
 */
public class CameraPermission {
    /**
     * 处理摄像头权限
     *
     * @param ctx        上下文
     * @param permission 权限
     * @return 是否处理摄像头权限
     */
    public static boolean handleCameraPermission(Context ctx, String permission) {
        // Only below Android M, on Flyme, for CAMERA and when ContextCompat.checkSelfPermission
        // returns PERMISSION_GRANTED is the camera probed by opening it. true means a toast was shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && RomChecker.getRomType() == RomChecker.RomType.FLYME && "android.permission.CAMERA".equals(permission) && androidx.core.content.ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED) {
            if (!isCameraAvailable()) {
                Toast.makeText(ctx.getApplicationContext(), FunSDK.TS("TR_No_Permission_CAMERA"), Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    /**
     * 判断相机是否可用
     */
    public static boolean isCameraAvailable(){
        Camera camera = null;
        boolean isAvailable;
        // Any exception while opening or setting parameters counts as unavailable.
        try{
            camera = Camera.open();
            Camera.Parameters mParameters = camera.getParameters();
            camera.setParameters(mParameters);
            isAvailable = true;
        } catch (Exception e) {
            isAvailable = false;
        }

        // Released on both paths so the probe does not keep hold of the camera.
        if(camera != null){
            camera.release();
        }

        return isAvailable;
    }
}
