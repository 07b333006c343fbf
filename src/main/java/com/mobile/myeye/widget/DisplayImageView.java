/*
 * Shows a still image from a file path, either in a plain ImageView or, for fisheye pictures, in a
 * VRSoftGLView that dewarps it. setImagePath reads the JPEG header: with no fisheye frame the
 * image is type 0 and loads into the ImageView at once. With a frame it is type 1, the GL view is
 * shown and FishEyeParams are stored, and the bitmap reaches the GL view when the renderer's
 * onSurfaceChanged posts refresh to the UI thread. loadImage decodes the file and branches on
 * imageType. Touches are swallowed unless gesture handling is turned on.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.taba.cctvpro.R;
import com.vatics.dewarp.GL2JNIView;
import com.xmgl.vrsoft.VRSoftGLView;

import fisheye.FishEyeParams;
import fisheye.VideoMode;
import fec.FecParams;
import util.DensityUtil;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DisplayImageView extends RelativeLayout {


    /**
     * 是否有手势操作
     */
    public boolean hasGestureOperate;

    /**
     * 普通图片显示view
     */
    public ImageView generalImageView;

    /**
     * Fec 图片显示view
     */
    public VRSoftGLView glView;


    /**
     * 当前显示的图片路径
     */
    public String imagePath;

    /**
     * fec 参数实体
     */
    public FecParams fecParams = null;

    /**
     * 图片默认背景
     */
    public int defaultImageRes;

    /**
     * 当前图片类型
     */
    public int imageType = -1;

    /**
     * 图片是否显示成功
     */
    public boolean showImageSuccess = false;

    public FishEyeParams fishEyeParams;

    public DisplayImageView(Context context) {
        this(context, null);
    }

    public DisplayImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DisplayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DisplayImageView);
        // Falls back to the white colour resource when the attribute is absent; shown by loadImage
        // after a failed decode.
        defaultImageRes = array.getResourceId(R.styleable.DisplayImageView_defaultImage, android.R.color.white);
        initView(getContext());
        array.recycle();
    }


    /**
     * 初始化view,默认隐藏
     *
     * @param context
     */
    public final void initView(Context context) {
        // Both children share these full-size, centred params. The ImageView is added second, so
        // it draws above the GL view.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);


        glView = new VRSoftGLView(context);
        addView(glView, layoutParams);

        glView.setDoubleTap(false);

        generalImageView = new ImageView(context);
        addView(generalImageView, layoutParams);

        // Both children start hidden until setImagePath picks one for the image type.
        generalImageView.setVisibility(GONE);
        glView.setVisibility(GONE);

        glView.setRendererCallback(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {

            }

            @Override
            public void onSurfaceChanged(GL10 gl10, int i, int i1) {
                // Renderer callbacks run on the GL thread; posting moves loadImage onto the UI
                // thread, where the views may be changed.
                DisplayImageView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh(DisplayImageView.this);
                    }
                });
            }

            @Override
            public void onDrawFrame(GL10 gl10) {

            }
        });
    }

    public static void refresh(DisplayImageView displayImageView) {
        displayImageView.loadImage();
    }


    public boolean isHasGestureOperate() {
        return hasGestureOperate;
    }

    /**
     * 更新背景色
     *
     * @return
     */
    public boolean updateBackground() {
        // Returns false and paints the parent black when no image is set or the image is fisheye.
        // Returns true with a dark grey parent for plain images, which tells setImagePath to
        // stretch this view.
        if (imageType == -1 || imageType == 1) {
            if (getParent() != null) {
                ((ViewGroup) getParent()).setBackgroundColor(Color.BLACK);
            }
            return false;
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).setBackgroundColor(Color.parseColor("#323232"));
        }

        return true;
    }

    /**
     * 加载图片
     */
    public final void loadImage() {
        // A null, empty or missing path returns before any view is touched, so whatever was shown
        // before stays.
        if (imagePath == null || imagePath.equals("") || !new File(imagePath).exists()) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = DensityUtil.decodeBitmap(getContext(), imagePath,options);
        if (bitmap != null) {
            Log.d("DisplayImageView", "开始绘制图片....");
            setShowImageSuccess(true);
            if (imageType == 0) {
                generalImageView.setImageBitmap(bitmap);
            } else if (imageType == 1) {
                // If the GL surface does not exist yet, the decoded bitmap is not used; the later
                // onSurfaceChanged callback runs loadImage again.
                if (glView != null && glView.isSurfaceCreated()) {
                    // fecParams is replaced only when FEC is enabled; otherwise the previous
                    // value, null at first, is passed on.
                    if (fishEyeParams.isFecEnabled()) {
                        fecParams = new FecParams(fishEyeParams.centerX, fishEyeParams.centerY, fishEyeParams.radius, fishEyeParams.imageWidth, fishEyeParams.imageHeight);
                    }
                    // The 180 mode selects type 1 and the 360 mode selects type 0. Any other mode
                    // sets neither, but the bitmap is still handed over.
                    if (fishEyeParams.type == VideoMode.GENERAL_180VR) {
                        glView.setType(1);
                        glView.setFecParams(GL2JNIView.DewarpMode.GENERAL_180VR, fecParams);
                    } else if (fishEyeParams.type == VideoMode.GENERAL_360VR) {
                        glView.setType(0);
                        glView.setFecParams(GL2JNIView.DewarpMode.GENERAL_360VR, fecParams);
                    }
                    glView.setNewBitmap(bitmap);
                    Log.d("DisplayImageView", "setNewBitmap");
                }
            }
        } else {
            generalImageView.setImageResource(defaultImageRes);
            setShowImageSuccess(false);
        }
    }

    public ImageView getGeneralImageView() {
        return generalImageView;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true when gestures are off keeps every touch from the children, including the
        // GL view, and sends it to this view's own onTouchEvent.
        if (isHasGestureOperate()) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return true;
        }
    }


    public void setFishEyeParams(FishEyeParams fishEyeParams) {
        this.fishEyeParams = fishEyeParams;
    }

    public void setHasGestureOperate(boolean gestureOperate) {
        hasGestureOperate = gestureOperate;
    }

    /**
     * 设置显示图片路径
     *
     * @param imagePath
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        // A null result from the JPEG header read marks the file as a plain image; a frame marks
        // it as fisheye.
        SDK_FishEyeFrame fishEyeFrame = FunSDK.JPGHead_Read_Exif(imagePath);
        if (fishEyeFrame == null) {
            imageType = 0;
            generalImageView.setVisibility(VISIBLE);
            glView.setVisibility(GONE);
            // Only the plain path loads here. The fisheye path waits for the GL view's
            // onSurfaceChanged callback.
            loadImage();
        } else {
            generalImageView.setVisibility(GONE);
            glView.setVisibility(VISIBLE);
            imageType = 1;
            setFishEyeParams(new FishEyeParams(fishEyeFrame));
        }

        boolean needUpdate = updateBackground();
        if (needUpdate) {
            // Only plain images make this view fill its parent in both directions.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            requestLayout();
        }
    }

    public void setShowImageSuccess(boolean showImageSuccess) {
        this.showImageSuccess = showImageSuccess;
    }

}
