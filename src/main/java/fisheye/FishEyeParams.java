package fisheye;

import android.view.View;

import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameCM;
import com.lib.sdk.struct.SDK_FishEyeFrameHW;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.vatics.dewarp.GL2JNIView;
import com.video.opengl.GLSurfaceView20;
import com.xmgl.vrsoft.VRSoftGLView;

/**
 * Display mode of a video window and, for a software-dewarped fisheye picture, the lens circle
 * (center, radius) within the image size, as read from the device's fisheye frame.
 */
public class FishEyeParams {
    public VideoMode type;
    public int centerX;
    public int centerY;
    public int radius;
    public int imageWidth;
    public int imageHeight;

    public FishEyeParams(VideoMode type) {
        this.type = type;
    }

    /**
     * Software frames: lens type 1 or 2 is a 360 lens, 3 a 180 lens, each dewarped from the given
     * circle; other lens types play plain. Hardware frames come dewarped by the device as a
     * fisheye picture, CM frames need distortion correction.
     */
    public FishEyeParams(SDK_FishEyeFrame frame) {
        type = VideoMode.GENERAL_VIDEO;
        if (frame instanceof SDK_FishEyeFrameSW) {
            SDK_FishEyeFrameSW sw = (SDK_FishEyeFrameSW) frame;
            if (sw.st_1_lensType == 1 || sw.st_1_lensType == 2) {
                type = VideoMode.GENERAL_360VR;
            } else if (sw.st_1_lensType == 3) {
                type = VideoMode.GENERAL_180VR;
            }
            centerX = sw.st_2_centerOffsetX;
            centerY = sw.st_3_centerOffsetY;
            radius = sw.st_4_radius;
            imageWidth = sw.st_5_imageWidth;
            imageHeight = sw.st_6_imageHeight;
        } else if (frame instanceof SDK_FishEyeFrameHW) {
            type = VideoMode.FISHEYE_360VR;
        } else if (frame instanceof SDK_FishEyeFrameCM) {
            type = VideoMode.GENERAL_DISTORTION;
        }
    }

    /**
     * True when the lens circle is known, so the renderer can be given it.
     */
    public boolean hasFecParams() {
        return radius > 0 && imageWidth > 0 && imageHeight > 0;
    }

    public boolean isFecEnabled() {
        return hasFecParams();
    }

    /**
     * Whether the given surface is of the kind this mode is shown on (see PlayVideoWnd): plain
     * video on GLSurfaceView20, app dewarp on VRSoftGLView or GL2JNIView, distortion on
     * VRSoftGLView, the rest on GL2JNIView.
     */
    public boolean matchesView(View view) {
        if (view == null) {
            return false;
        }
        if (type == VideoMode.GENERAL_VIDEO) {
            return view instanceof GLSurfaceView20;
        } else if (type == VideoMode.GENERAL_180VR || type == VideoMode.GENERAL_360VR) {
            return view instanceof VRSoftGLView || view instanceof GL2JNIView;
        } else if (type == VideoMode.GENERAL_DISTORTION) {
            return view instanceof VRSoftGLView;
        }
        return view instanceof GL2JNIView;
    }

    public boolean isSameView(View view) {
        return matchesView(view);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FishEyeParams)) {
            return false;
        }
        FishEyeParams p = (FishEyeParams) o;
        return type == p.type && centerX == p.centerX && centerY == p.centerY && radius == p.radius
                && imageWidth == p.imageWidth && imageHeight == p.imageHeight;
    }

    @Override
    public int hashCode() {
        int h = type == null ? 0 : type.hashCode();
        h = h * 31 + centerX;
        h = h * 31 + centerY;
        h = h * 31 + radius;
        h = h * 31 + imageWidth;
        return h * 31 + imageHeight;
    }
}
