package com.mobile.myeye.setting.faceentry.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lib.FunSDK;
import com.xm.linke.face.FaceFeature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import detect.FaceDetectListener;
import detect.FaceDetector;
import detect.FaceDetectorImpl;
import io.reactivex.schedulers.Schedulers;
import app.oss.BucketLocator;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import utils.CameraUtils;

import io.reactivex.functions.Consumer;

/**
 *  人脸侦测View
 */
public class FaceDetectView extends FrameLayout implements FaceDetectListener, SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Hosts a centered camera SurfaceView with an overlay. Each accepted preview frame is cropped
     * to a centered square, rotated, mirrored and halved, then handed to the detector one frame at
     * a time.
     */
    public Context context;
    public boolean detecting;
    /**
     * Guards against overlapping detections. It is set when a frame is handed over and cleared in
     * onDetectComplete or stopFaceDetect.
     */
    public boolean processing;
    public int cameraRotation;
    public Camera.Size previewSize;
    /**
     * Replaced by CameraUtils.getCameraId() in initCamera.
     */
    public int cameraId = 1;
    public int screenWidth;
    public int screenHeight;
    public WindowManager windowManager;
    public Camera camera;
    public FaceDetector detector;
    public long lastPreviewTime;
    public FaceDetectCallback detectCallback;
    public FaceFeatureCompareCallback compareCallback;
    public Bitmap previewBitmap;
    public byte[] faceData;
    public SurfaceView surfaceView;
    public LayoutParams surfaceLayoutParams;
    public SurfaceDrawView drawView;
    public long detectStartTime;
    /**
     * Computed once from previewSize and kept for the lifetime of the view.
     */
    public Rect cropRect;  // YUV数据的裁剪区域

    public FaceDetectView(Context context) {
        super(context);
        this.context = context;
        initCamera();
    }

    public FaceDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCamera();  //初始化
    }

    public FaceDetectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCamera();
    }

    @Override
    public void onDetectMessage(String message) {

    }

    public boolean isReadyForDetect() {
        return true;
    }

    @Override
    public void onDetectProcessing(int code, CharSequence msg) {
        Log.e("jdoe", "onDetectProcessing:" + msg.toString());
    }

    /**
     *  侦测结束
     */
    @Override
    public void onDetectComplete(int arg1, FaceFeature[] features) {
        Log.e("jdoe", "onDetectComplete consume " + (System.currentTimeMillis() - detectStartTime) + "ms and result is " + Arrays.toString(features));
        // isReadyForDetect always returns true, so every completion clears processing and lets the
        // next frame through.
        processing = !isReadyForDetect();

        int errCode = 0;
        String msg = "";

        // Only features[0].a == 0 counts as success. An empty array, -2, or any other value
        // reports -4; for other values msg stays empty.
        if (features.length == 0) {
            errCode = -4;
            msg = FunSDK.TS("not_a_face");
        } else if (features[0].a == -2) {
            errCode = -4;
            msg = FunSDK.TS("wrong_coner");
        } else if (features[0].a == 0) {
            errCode = 0;

            // On success the current preview bitmap is written as JPEG to
            // faceImage/tempFaceImage.jpg off the main thread, overwriting the previous file. If
            // previewBitmap is null an empty file is still created and its path emitted. The path
            // is then passed to BucketLocator on the main thread.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            final Bitmap faceBitmap = previewBitmap != null && !previewBitmap.isRecycled()
                    ? previewBitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
            disposable = Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                            String folderPath = Environment.getExternalStorageDirectory()
                                    .getAbsolutePath() + File.separator + "faceImage";
                            File appDir = new File(folderPath);
                            if (!appDir.exists()) {
                                appDir.mkdir();
                            }

                            String tempPath = folderPath + File.separator + "tempFaceImage.jpg";

                            FileOutputStream fos = new FileOutputStream(tempPath);
                            if (faceBitmap != null){
                                faceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                faceBitmap.recycle();
                            }
                            fos.close();

                            emitter.onNext(tempPath);
                        }
                    }).subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String path) throws Exception {
                            // The source emits once and never completes, so the subscription is
                            // disposed after the first value.
                            if (disposable != null && !disposable.isDisposed()) {
                                disposable.dispose();
                                disposable = null;
                            }

                            BucketLocator.getInstance(getContext()).fetchBucket(path);
                        }
                    });

        } else {
            errCode = -4;
        }

        detectCallback.onDetectResult(errCode, features, msg);
    }

    @Override
    public RectF getFaceDetectBoundRectF() {
        return drawView.getFaceBoundRect();
    }

    /**
     * Width and height are swapped because frames are rotated a quarter turn before detection, so
     * the preview width becomes the bitmap height.
     */
    @Override
    public int getPreviewHeight() {
        return previewSize.width;
    }

    @Override
    public int getPreviewWidth() {
        return previewSize.height;
    }

    public Disposable disposable;

    /**
     *  获取窗口尺寸
     */
    public void getWindowsInformation() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        if (null != windowManager) {
            windowManager.getDefaultDisplay().getSize(point);  //获取屏幕尺寸
            screenWidth = point.x;
            screenHeight = point.y;
        }
    }

    /**
     *  计算水平居中、边长为预览高度的正方形裁剪区域
     */
    public final void cacheYuvCropRect() {
        if (cropRect != null)
            return;

        // Example: a 640x480 preview gives side 480, left 80, top 0, so the crop is Rect(80, 0,
        // 560, 480).
        int side = previewSize.height;
        int centerX = previewSize.width / 2;
        int centerY = previewSize.height / 2;
        int halfSide = side / 2;
        int top = centerY - halfSide;
        int left = centerX - halfSide;

        cropRect = new Rect(left, top, side + left, top + side);
        Log.e("cacheYuvCropRect", cropRect.toString());
    }

    /**
     * w and h are not used; the size comes from the JPEG data itself.
     */
    public final Bitmap decodeBitmap(byte[] data, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitMap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return bitMap;
    }

    public final Bitmap rotateAndScaleBitmap(byte[] data) {
        // 把裁剪后的jpeg数据解码成bitMap
        Bitmap originBitMap = decodeBitmap(data, cropRect.width(), cropRect.height());
        if (originBitMap == null) return null;

        // 对解码出来的图片做缩小和旋转
        Matrix matrix = new Matrix();
        // The crop is rotated by -90, mirrored horizontally, then halved on both axes. A 480x480
        // crop becomes 240x240.
        matrix.postRotate(-90);
        matrix.postScale(-1, 1);

        int bitWidth = originBitMap.getWidth();

        int bitHeight = originBitMap.getHeight();
        float scaleX = (float) 1 / 2;
        float scaleY = (float) 1 / 2;
        matrix.postScale(scaleX, scaleY);

        Bitmap rotateBitmap = Bitmap.createBitmap(originBitMap, 0, 0, originBitMap.getWidth(), originBitMap.getHeight(), matrix, false);
        // The original is recycled only when a separate result bitmap was returned.
        if (rotateBitmap != null) {
            originBitMap.recycle();
            return rotateBitmap;
        }

        return originBitMap;
    }

    /**
     *  对yuv图片做切割
     * @param data
     * @return byte[]
     */
    public final byte[] compressYuvToJpeg(byte[] data, int ImgFormat, int w, int h, Rect rect) {
        // Quality is 80. The rect must lie inside w by h, or compressToJpeg throws
        // IllegalArgumentException.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        YuvImage yuvImage = new YuvImage(data, ImgFormat, w, h, null);
        yuvImage.compressToJpeg(rect, 80, stream);
        byte[] rawData = stream.toByteArray();

        return rawData;
    }

    public void initCamera() {
        setBackgroundColor(Color.WHITE);
        getWindowsInformation();
        detector = new FaceDetectorImpl(getContext(), this);

        // If the camera is unavailable, no surface or overlay is added, so surfaceView,
        // previewSize and drawView stay null.
        cameraId = CameraUtils.getCameraId();
        if (!CameraUtils.isCameraAvailable(getContext(), cameraId)) {
            Toast.makeText(getContext(), FunSDK.TS("can_not_get_camera"), Toast.LENGTH_LONG).show();
            return;
        }

        initCameraSurface();
        addDrawView();
    }

    /**
     *      初始化view的宽高
     */
    public final void initCameraSurface() {
        surfaceView = new SurfaceView(getContext());

        // The camera is opened here only to read its preview size and is released below.
        // surfaceCreated opens it again for the live preview.
        camera = Camera.open(cameraId);
        previewSize = CameraUtils.choosePreviewSize(camera);
        previewSize = null;
        // previewSize ends up as the camera's current preview size from its parameters.
        previewSize = camera.getParameters().getPreviewSize();

        int camHeight = previewSize.height;
        int camWidth = previewSize.width;
        // The surface is half the screen width wide, with its height scaled by the camera aspect
        // ratio. Example: a 1080 px screen and a 640x480 preview give 540 wide and 720 tall.
        int surfaceViewHeight = screenWidth / 2;
        int surfaceViewWidth = surfaceViewHeight * camWidth / camHeight;
        surfaceLayoutParams = new LayoutParams(surfaceViewHeight, surfaceViewWidth);
        Log.e("initCameraSurface", camHeight + " * " + camWidth);

        // 把surfaceView居中摆放
        surfaceLayoutParams.gravity = Gravity.CENTER;
        addView(surfaceView, surfaceLayoutParams);
        camera.release();
        surfaceView.getHolder().addCallback(this);
    }

    /**
     * 预览相机内容
     *
     * @param cameraId 相机id
     * @param info     相机旋转角度
     */
    public void startPreviewCamera(int cameraId, int info, SurfaceHolder holder) {
        Log.e("jdoe", "startPreviewCamera  cameraId:" + cameraId);
        try {
            lastPreviewTime = System.currentTimeMillis();  //系统当前的时间
            this.cameraId = cameraId;
            camera = Camera.open(cameraId);

            Camera.Parameters parameters = camera.getParameters();
            // Uses the first supported focus mode and asks for 15 frames per second.
            parameters.setFocusMode(parameters.getSupportedFocusModes().get(0));
            parameters.setPreviewFrameRate(15);
            camera.setParameters(parameters);

            // info is the cameraRotation computed in setCameraRotation.
            camera.setDisplayOrientation(info);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("camera", "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Disposes pending file work and frees the bitmap before releasing the camera.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }

        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }

        stopPreviewCamera();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     *  系统回调 相机预览
     * @param data
     * @param camera
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Drops frames while not detecting, during the first 500 ms after preview start, and while
        // a previous frame is still being detected.
        long delta = System.currentTimeMillis() - lastPreviewTime;  //当前时间-预览时间
        if (!detecting || delta <= 500) {    //未开始侦测或预览开始不足500ms
            return;
        }

        if (processing){
            return;
        }

        processing = true;
        detectStartTime = System.currentTimeMillis();

        cacheYuvCropRect();

        long startTime = System.currentTimeMillis();
        // The crop is taken from the raw NV21 preview frame at full preview size.
        byte[] cropYuvData = compressYuvToJpeg(data, ImageFormat.NV21, previewSize.width, previewSize.height, cropRect);
        Log.e("decodeYuv2ByteArray", "consume " + (System.currentTimeMillis() - startTime) + "ms");

        long decodeTime = System.currentTimeMillis();
        previewBitmap = rotateAndScaleBitmap(cropYuvData);
        Log.e("decodeBitmap", "consume " + (System.currentTimeMillis() - decodeTime) + "ms and final size is " + previewBitmap.getWidth() + " * " + previewBitmap.getHeight());

        detectCallback.onPreviewBitmap(previewBitmap);  // 获取图像
        detector.detect(0, previewBitmap);  //进行侦测
        long time = System.currentTimeMillis() - decodeTime;
        Log.e("jdoe", "onPreviewFrame " + time + "ms");

        // faceData is the last frame handed to the detector, re-encoded at JPEG quality 50.
        // stopFaceDetect passes it on as the captured face.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        previewBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

        faceData = baos.toByteArray();
        Log.e("jdoe", "onPreviewFrame  mData.length:" + faceData.length);
    }


    public final void addDrawView() {
        drawView = new SurfaceDrawView(getContext());
        addView(drawView, surfaceLayoutParams);
    }

    public boolean isDetecting() {
        return detecting;
    }

    public void resetProcessing() {
        processing = false;
    }

    public void startFaceDetect() {
        detecting = true;
        if (detectCallback != null) {
            detectCallback.onDetectStart();  //开始检测人脸
        }
        Log.e("jdoe", "startFaceDetect");
    }

    /**
     * 相机角度设置
     *
     * @param info    屏幕旋转角度
     */
    public void setCameraRotation(int info) {
        // The front camera result allows for mirroring. Example: front orientation 270 at display
        // rotation 0 gives 90; back orientation 90 at rotation 0 also gives 90.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraRotation = (360 - (cameraInfo.orientation + info) % 360) % 360;
        } else {
            cameraRotation = (cameraInfo.orientation - info + 360) % 360;
        }
    }

    public void setFaceDetectCallbackCallback(FaceDetectCallback detectCallback) {
        this.detectCallback = detectCallback;
    }


    public void setFaceFeatureCompareCallback(FaceFeatureCompareCallback compareCallback) {
        this.compareCallback = compareCallback;
    }

    /**
     * The callback receives faceData as it stands, which is null if no frame was processed. The
     * camera is then released.
     */
    public void stopFaceDetect() {
        Log.e("jdoe", "stopFaceDetect");
        detecting = false;
        processing = false;
        drawView.updateFaceRect(null);  //清除画布
        if (detectCallback != null) {
            detectCallback.onFaceDataReady(faceData);
        }
        stopPreviewCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("camera", "surfaceChanged");
    }

    /**
     *  surface 创建回调
     * @param holder
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreviewCamera(cameraId, cameraRotation, holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (holder.getSurface() == null) {
            return;
        }
        stopPreviewCamera();
    }

    public final void stopPreviewCamera() {
        Log.e("jdoe", "stopPreviewCamera");

        // Errors are ignored so that stopping again after the camera is released, from
        // stopFaceDetect, surfaceDestroyed or detach, does not crash.
        try {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();  //释放相机
        } catch (Exception ignored) {
        }
    }

    /**
     * Implemented by CameraActivity. onFaceDataReady is called from stopFaceDetect.
     */
    public interface FaceDetectCallback {
        /**
         * 侦测结果返回
         * @param error
         * @param features
         * @param msg
         */
        void onDetectResult(int error, FaceFeature[] features, String msg);

        /**
         * 把图片传入
         */
        void onPreviewBitmap(Bitmap bitmap);

        /**
         * 人脸录入完成
         */
        void onFaceDataReady(byte[] data);

        /**
         * 开始识别
         */
        void onDetectStart();
    }

    public interface FaceFeatureCompareCallback {
    }
}
