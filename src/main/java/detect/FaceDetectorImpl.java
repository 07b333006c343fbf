package detect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.xm.linke.face.FaceFeature;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Detects faces with Android's face finder on one worker thread, one picture at a time, and
 * hands the result to the listener on the main thread. A face counts as usable (result 0) when
 * it lies wholly in the picture, is turned less than 30 degrees and is big enough (eyes at least
 * an eighth of the picture's width apart); otherwise its result is -2. No face gives an empty
 * array.
 */
public class FaceDetectorImpl implements FaceDetector {

    private static final int MAX_FACES = 1;

    public Context context;
    public FaceDetectListener listener;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "face-detect");
            t.setDaemon(true);
            return t;
        }
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FaceDetectorImpl(Context context, FaceDetectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void detect(final int arg, final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final FaceFeature[] features = find(bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDetectComplete(arg, features);
                        }
                    }
                });
            }
        });
    }

    public static FaceFeature[] find(Bitmap source) {
        // The finder needs an RGB_565 picture of even width.
        int width = source.getWidth() & ~1;
        int height = source.getHeight();
        if (width <= 0 || height <= 0) {
            return new FaceFeature[0];
        }
        Bitmap bitmap = source.getConfig() == Bitmap.Config.RGB_565 && width == source.getWidth()
                ? source
                : Bitmap.createBitmap(source, 0, 0, width, height).copy(Bitmap.Config.RGB_565, false);
        android.media.FaceDetector.Face[] faces = new android.media.FaceDetector.Face[MAX_FACES];
        int count = new android.media.FaceDetector(width, height, MAX_FACES).findFaces(bitmap, faces);
        FaceFeature[] features = new FaceFeature[count];
        for (int i = 0; i < count; i++) {
            android.media.FaceDetector.Face face = faces[i];
            PointF mid = new PointF();
            face.getMidPoint(mid);
            float eyes = face.eyesDistance();
            // A face is about two eye distances wide and two and a half high around the eyes.
            RectF rect = new RectF(mid.x - eyes, mid.y - eyes, mid.x + eyes, mid.y + eyes * 1.5f);
            boolean inside = rect.left >= 0 && rect.top >= 0 && rect.right <= width && rect.bottom <= height;
            boolean facing = Math.abs(face.pose(android.media.FaceDetector.Face.EULER_Y)) < 30f;
            boolean bigEnough = eyes >= width / 8f;
            int result = inside && facing && bigEnough ? FaceFeature.OK : FaceFeature.WRONG_ANGLE;
            features[i] = new FaceFeature(result, rect, face.confidence());
        }
        return features;
    }
}
