// Stand-in for the device SDK (native in the real app): the hardware video decoder's view. The
// stand-in decodes nothing; it is a plain SurfaceView that keeps the source picture size (for
// its aspect) and the listener told when hardware decoding fails.
package com.lib.decoder;

import android.content.Context;
import android.view.SurfaceView;

public class VideoDecoder extends SurfaceView {
    /** Told when hardware decoding fails, so the player can fall back to software decoding. */
    public interface OnHardDecorderResultListener {
        void onError(int errorCode);
    }

    private OnHardDecorderResultListener listener;
    private int pictureWidth;
    private int pictureHeight;

    public VideoDecoder(Context context) {
        super(context);
    }

    public void setOnHardDecorderResultListener(OnHardDecorderResultListener l) {
        listener = l;
    }

    /** The size of the decoded pictures; the view then keeps their aspect. */
    public void change_RawPicture_Size(SurfaceView view, int width, int height) {
        pictureWidth = width;
        pictureHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        if (pictureWidth > 0 && pictureHeight > 0 && w > 0 && h > 0) {
            if (w * pictureHeight > h * pictureWidth) {
                w = h * pictureWidth / pictureHeight;
            } else {
                h = w * pictureHeight / pictureWidth;
            }
        }
        setMeasuredDimension(w, h);
    }
}
