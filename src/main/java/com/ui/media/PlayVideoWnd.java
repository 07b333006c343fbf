/*
 * Shows one channel's video by hosting a single rendering SurfaceView inside the inflated
 * play_video_wnd layout, with status, progress, name, time and cover overlays above it. The
 * surface class comes from the FishEyeParams type: GLSurfaceView20 for general video, and
 * VRSoftGLView or GL2JNIView for VR, fisheye and distortion modes, with fisheye settings pushed
 * through applyFecParams. Surfaces are torn down and rebuilt when the mode changes, so the click
 * and touch listeners, tag and visibility given to this view are kept in fields and reapplied
 * whenever recreateSurface builds a surface. setState(int) maps numeric player states onto one
 * visible overlay at a time through switchView. Hardware decoder errors reach an
 * OnPlayerErrorListener through onError.
 */
package com.ui.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.decoder.DecoderManaer;
import com.lib.decoder.VideoDecoder;
import com.taba.cctvpro.R;
import com.ui.controls.CircularProgressView;
import com.vatics.dewarp.GL2JNIView;
import com.video.opengl.GLSurfaceView20;
import com.xmgl.vrsoft.VRSoftGLView;

import fec.FecParams;
import listener.OnPlayViewTouchListener;
import fisheye.FishEyeParams;
import fisheye.VideoMode;
import surface.SurfaceCallback;

/**
 * Hosts one video surface, chosen by VideoMode, under a set of status overlays. Listeners, tag and
 * visibility set on this view are stored and reapplied to each new surface.
 */
public class PlayVideoWnd extends FrameLayout implements
        VideoDecoder.OnHardDecorderResultListener {

    /**
     * Stores the context only; unlike the other two constructors it does not call initViews, so
     * the overlay fields and the surface stay null until initViews runs.
     */
    public PlayVideoWnd(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Delegates to the two-argument constructor, then inflates the layout and builds the first
     * surface through initViews.
     */
    public PlayVideoWnd(Context context) {
        this(context, null);
        this.context = context;
        initViews();
    }

    /**
     * The style argument is not read; this behaves like the single-argument constructor.
     */
    public PlayVideoWnd(Context context, int style) {
        this(context, null);
        this.context = context;
        initViews();
    }

    /**
     * Last value passed to setVisibility, which recreateSurface applies to each new surface; it
     * starts at 0, the value of View.VISIBLE.
     */
    public int visibilityState;
    /**
     * Assigned in initViews; recreateSurface removes the old surface from this container before
     * adding a new one.
     */
    public ViewGroup surfaceContainer;
    /**
     * Static, so shared by every window: 1 makes 180 and 360 VR modes use VRSoftGLView, and any
     * other value makes them use GL2JNIView.
     */
    public static int vrSoftLibId = 1;
    public View.OnClickListener clickListener = null;
    public View.OnTouchListener touchListener = null;
    public Object viewTag = null;
    public MyClickListener myClickListener;

    public static int getVRSoftLibId() {
        return vrSoftLibId;
    }

    public static void setVRSoftLib(int libId) {
        vrSoftLibId = libId;
    }

    /**
     * Static and touches no window state; it only forwards the flag to
     * DecoderManaer.SetEnableHDec.
     */
    public static void setEnableGPU(boolean enable) {
        DecoderManaer.SetEnableHDec(enable);
    }

    /**
     * Typed as Object because it may be an OnPlayViewTouchListener for GLSurfaceView20 or a
     * VRSoftGLView.OnZoomListener; recreateSurface checks the type before wiring it.
     */
    public Object zoomListener;
    public Context context;
    public TextView chnNameView, chnTimeView;
    public ImageView coverImage;
    public View stateView;
    public LinearLayout statusLayout;
    public ImageView playButton, fastPlayButton;
    public TextView stateLabel, stateText;
    public ImageView overlayImage;
    public CircularProgressView progressView;
    /**
     * Stays -1 until setState(int) is first called, and then holds every value passed there,
     * including ones no case handles.
     */
    public int state = -1;
    public TextView streamTextView;
    public LinearLayout infoLayout;
    /**
     * The one overlay switchView last made visible; null means none is shown.
     */
    public View currentView;
    public SurfaceView surfaceView;
    /**
     * Set by invalidateSurface; while true, getOrCreateSurface, createSurface and setPlayParams
     * rebuild the surface even though surfaceView is still non-null.
     */
    public boolean surfaceReleased;

    /**
     * Frees the surface's GL resources but leaves the view attached; the flag makes the next
     * getOrCreateSurface rebuild, and recreateSurface then removes the old view.
     */
    public void invalidateSurface() {
        surfaceReleased = true;
        releaseSurface();
    }

    /**
     * Builds a surface from playParams.type only when none exists or it was released; otherwise
     * the live surface is returned unchanged. Returns null when initSurface refuses, that is for
     * null params or UNSTEED.
     */
    public SurfaceView getOrCreateSurface() {
        if (surfaceView == null || surfaceReleased) {
            if (!initSurface()) {
                return null;
            }
            if (touchListener != null) {
                surfaceView.setOnTouchListener(touchListener);
            }
            if (clickListener != null) {
                surfaceView.setOnClickListener(clickListener);
            }
            if (viewTag != null) {
                surfaceView.setTag(viewTag);
            }
        }
        return surfaceView;
    }

    /**
     * Like getOrCreateSurface, but the surface class follows the type argument instead of
     * playParams.type.
     */
    public SurfaceView createSurface(VideoMode type) {
        if (surfaceView == null || surfaceReleased) {
            if (recreateSurface(type) == false) {
                return null;
            }
            if (touchListener != null) {
                surfaceView.setOnTouchListener(touchListener);
            }
            if (clickListener != null) {
                surfaceView.setOnClickListener(clickListener);
            }
            if (viewTag != null) {
                surfaceView.setTag(viewTag);
            }
        }
        return surfaceView;
    }

    /**
     * Starts as GENERAL_VIDEO, so the surface that initViews builds first is a GLSurfaceView20.
     */
    public FishEyeParams playParams = new FishEyeParams(VideoMode.GENERAL_VIDEO);

    public final void initViews() {
        // Inflates with attachToRoot true, so the layout's children become children of this
        // FrameLayout and findViewById on this can reach them.
        LayoutInflater.from(context).inflate(R.layout.play_video_wnd, this, true);
        // Runs before surfaceContainer is assigned; this works because recreateSurface looks up
        // wnd_surface itself and, with no surface yet and surfaceReleased false, never reads the
        // field.
        initSurface();

        statusLayout = (LinearLayout) this.findViewById(R.id.wnd_status_layout);

        playButton = (ImageView) this.findViewById(R.id.btnPlay0);
        fastPlayButton = (ImageView) this.findViewById(R.id.wnd_fast_play);

        stateLabel = (TextView) this.findViewById(R.id.wnd_state_label);
        stateText = (TextView) this.findViewById(R.id.wnd_state_text);

        coverImage = (ImageView) this.findViewById(R.id.wnd_cover);

        progressView = (CircularProgressView) this.findViewById(R.id.wnd_progress);
        stateView = this.findViewById(R.id.wnd_state);
        streamTextView = (TextView) this.findViewById(R.id.wnd_stream);

        chnNameView = (TextView) this.findViewById(R.id.wnd_chn_name);
        chnTimeView = (TextView) this.findViewById(R.id.wnd_chn_time);

        infoLayout = (LinearLayout) this.findViewById(R.id.wnd_info_layout);
        overlayImage = (ImageView) this.findViewById(R.id.wnd_overlay);

        // Reset so the first switchView call has no previous overlay to hide.
        currentView = null;
        surfaceContainer = (ViewGroup) this.findViewById(R.id.wnd_surface);
    }

    /**
     * Only GLSurfaceView20 tracks a zoom scale; for example zoomScale 2.0 gives true, while any
     * other surface class always reports false.
     */
    public boolean isZoomed() {
        return surfaceView != null && surfaceView instanceof GLSurfaceView20
                && ((GLSurfaceView20) surfaceView).zoomScale != 1.0F;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden overlay takes no layout space.
     */
    public void setOverlayVisible(boolean show) {
        if (show) {
            overlayImage.setVisibility(View.VISIBLE);
        } else {
            overlayImage.setVisibility(View.GONE);
        }
    }

    /**
     * Equal params are a no-op that returns true. Otherwise the new params are stored; with no
     * live surface one is built from them, and with a live surface only applyFecParams runs and
     * the surface class is kept, which returns false when that surface is a GLSurfaceView20.
     */
    public boolean setPlayParams(FishEyeParams playParams) {
        if (!this.playParams.equals(playParams)) {
            this.playParams = playParams;
            if (surfaceView == null || surfaceReleased) {
                return initSurface();
            }
            return applyFecParams(playParams);
        }
        return true;
    }

    /**
     * Returns 0 both when there is no surface and when the surface is not a VRSoftGLView, so 0
     * does not by itself mean a VR shape was read.
     */
    public int getShape() {
        if (surfaceView == null) {
            return 0;
        } else if (surfaceView instanceof VRSoftGLView) {
            VRSoftGLView vrSoftGLView = (VRSoftGLView) surfaceView;
            return vrSoftGLView.getShape();
        }
        return 0;
    }

    /**
     * Ignored for other surface classes, and the value is not stored, so a rebuilt surface does
     * not inherit it.
     */
    public void setShape(int shape) {
        if (surfaceView instanceof VRSoftGLView) {
            VRSoftGLView vrSoftGLView = (VRSoftGLView) surfaceView;
            vrSoftGLView.setShape(shape);
        }
    }

    /**
     * Same fallback as getShape: 0 for no surface or a non-VRSoftGLView surface.
     */
    public int getCameraMount() {
        if (surfaceView == null) {
            return 0;
        } else if (surfaceView instanceof VRSoftGLView) {
            VRSoftGLView vrSoftGLView = (VRSoftGLView) surfaceView;
            return vrSoftGLView.getCameraMount();
        }
        return 0;
    }

    /**
     * Like setShape, the mount is neither stored nor applied to non-VRSoftGLView surfaces.
     */
    public void setCameraMount(int cameraMount) {
        if (surfaceView instanceof VRSoftGLView) {
            VRSoftGLView vrSoftGLView = (VRSoftGLView) surfaceView;
            vrSoftGLView.setCameraMount(cameraMount);
        }
    }

    /**
     * Each surface class names its resize method differently, so the call is dispatched by type;
     * GLSurfaceView20 is tested before VideoDecoder, so a view of both types takes the first
     * branch.
     */
    public void changeRawPictureSize(int w, int h) {
        if (surfaceView == null)
            return;

        if (surfaceView instanceof GLSurfaceView20) {
            GLSurfaceView20 jniView = (GLSurfaceView20) surfaceView;
            jniView.Change_RawPicture_Size(surfaceView, w, h);
        } else if (surfaceView instanceof VideoDecoder) {
            VideoDecoder jniView = (VideoDecoder) surfaceView;
            jniView.change_RawPicture_Size(surfaceView, w, h);
        } else if (surfaceView instanceof VRSoftGLView) {
            VRSoftGLView jniView = (VRSoftGLView) surfaceView;
            jniView.changeRawPictureSize(surfaceView, w, h);
        } else if (surfaceView instanceof GL2JNIView) {
            GL2JNIView jniView = (GL2JNIView) surfaceView;
            jniView.changeRawPictureSize(surfaceView, w, h);
        }
        // Requests a new layout pass so the surface is measured again with the new picture size.
        surfaceView.requestLayout();
    }

    /**
     * Releases native or GL resources only; the view stays in the container and surfaceView keeps
     * its reference, and surface classes other than the three listed are left untouched.
     */
    public void releaseSurface() {
        if (surfaceView == null) {
            return;
        } else if (surfaceView instanceof GL2JNIView) {
            GL2JNIView vrSoftGLView = (GL2JNIView) surfaceView;
            vrSoftGLView.release();
        } else if (surfaceView instanceof VRSoftGLView) {
            VRSoftGLView vrSoftGLView = (VRSoftGLView) surfaceView;
            vrSoftGLView.release();
        } else if (surfaceView instanceof GLSurfaceView20) {
            GLSurfaceView20 vrSoftGLView = (GLSurfaceView20) surfaceView;
            vrSoftGLView.cleanUp();
        }
    }

    /**
     * Null params or UNSTEED return false and leave any existing surface as it is; every other
     * type rebuilds the surface and returns true.
     */
    public final boolean initSurface() {
        if (playParams == null) {
            return false;
        } else if (playParams.type == VideoMode.UNSTEED) {
            return false;
        }
        recreateSurface(playParams.type);
        return true;
    }

    public ImageView getFastPlaybtn() {
        return fastPlayButton;
    }

    public ImageView getPlaybtn() {
        return playButton;
    }

    public int getState() {
        return state;
    }

    /**
     * Synchronized on this window, so two rebuilds cannot interleave their remove and add steps.
     */
    public final synchronized boolean recreateSurface(VideoMode type) {
        // Tears down when a surface exists or was flagged released, so the old view is freed and
        // detached before its replacement is added.
        if (surfaceView != null || surfaceReleased) {
            releaseSurface();
            surfaceContainer.removeView(surfaceView);
            surfaceView = null;
        }
        // Cleared so the getters treat the new surface as live.
        surfaceReleased = false;

        LinearLayout surfaceContainer = (LinearLayout) this.findViewById(R.id.wnd_surface);
        // Example: GENERAL_VIDEO gives a GLSurfaceView20 wired to zoomListener only if that
        // listener is an OnPlayViewTouchListener.
        if (type == VideoMode.GENERAL_VIDEO) {
            surfaceView = new GLSurfaceView20(context);
            if (surfaceView instanceof GLSurfaceView20) {
                if (zoomListener != null && zoomListener instanceof OnPlayViewTouchListener) {
                    ((GLSurfaceView20) surfaceView)
                            .setOnPlayViewTouchListener((OnPlayViewTouchListener) zoomListener);
                }
            } else if (surfaceView instanceof VideoDecoder) {
                ((VideoDecoder) surfaceView).
                        setOnHardDecorderResultListener(this);
            }
        } else if (type == VideoMode.GENERAL_180VR
                || type == VideoMode.GENERAL_360VR) {
            // Read through the static getter, so changing setVRSoftLib affects only surfaces built
            // afterwards.
            if (PlayVideoWnd.getVRSoftLibId() == 1) {
                // setType receives 0 for GENERAL_360VR and 1 for GENERAL_180VR.
                surfaceView = new VRSoftGLView(context);
                if (zoomListener != null && zoomListener instanceof VRSoftGLView.OnZoomListener) {
                    ((VRSoftGLView) surfaceView).setOnZoomListener((VRSoftGLView.OnZoomListener) zoomListener);
                }
                ((VRSoftGLView) surfaceView).setType(type ==
                        VideoMode.GENERAL_360VR ? 0 : 1);
            } else {
                surfaceView = new GL2JNIView(context);
            }
            // Runs after setType and uses the stored playParams, so for VRSoftGLView the setType
            // call made from playParams.type inside applyFecParams is the one that stays.
            applyFecParams(playParams);
        } else if (type == VideoMode.GENERAL_DISTORTION) {
            // Distortion always uses VRSoftGLView with type 3 and does not go through
            // applyFecParams.
            surfaceView = new VRSoftGLView(context);
            if (zoomListener != null &&
                    zoomListener instanceof VRSoftGLView.OnZoomListener)
                ((VRSoftGLView) surfaceView).setOnZoomListener((VRSoftGLView.OnZoomListener) zoomListener);
            ((VRSoftGLView) surfaceView).setType(3);
        } else {
            // Remaining modes, for example FISHEYE_180VR and FISHEYE_360VR, use GL2JNIView with
            // the dewarp mode chosen in applyFecParams.
            surfaceView = new GL2JNIView(context);
            applyFecParams(playParams);
        }

        // Every surface registers the same SurfaceCallback instance.
        surfaceView.getHolder().addCallback(SurfaceCallback.getInstance());
        // Applies the stored visibility so a surface built while the window is hidden does not
        // appear.
        surfaceView.setVisibility(visibilityState);
        // MATCH_PARENT in both directions with centre gravity, so the surface fills its container.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        surfaceContainer.addView(surfaceView, params);

        // Reapplies the stored listeners and tag, because the new surface starts without them.
        if (touchListener != null) {
            surfaceView.setOnTouchListener(touchListener);
        }
        if (clickListener != null) {
            surfaceView.setOnClickListener(clickListener);
        }
        if (viewTag != null) {
            surfaceView.setTag(viewTag);
        }
        return true;
    }

    /**
     * Returns false with no surface or when the surface is not GL2JNIView or VRSoftGLView, for
     * example a GLSurfaceView20.
     */
    public final boolean applyFecParams(FishEyeParams params) {
        if (surfaceView == null) {
            return false;
        }
        if (surfaceView instanceof GL2JNIView) {
            FecParams fecParams = null;
            // Without fisheye geometry a null FecParams is passed, so only the dewarp mode is set.
            if (params.hasFecParams()) {
                fecParams = new FecParams(params.centerX, params.centerY, params.radius,
                        params.imageWidth, params.imageHeight);
            }
            // Example: FISHEYE_180VR maps to DewarpMode.FISHEYE_180VR; any type not listed maps to
            // NO_DEWARP.
            if (params.type == VideoMode.GENERAL_180VR) {
                ((GL2JNIView) surfaceView).setFecParams(
                        GL2JNIView.DewarpMode.GENERAL_180VR, fecParams);
            } else if (params.type == VideoMode.GENERAL_360VR) {
                ((GL2JNIView) surfaceView).setFecParams(
                        GL2JNIView.DewarpMode.GENERAL_360VR, fecParams);
            } else if (params.type == VideoMode.FISHEYE_360VR) {
                ((GL2JNIView) surfaceView).setFecParams(GL2JNIView.DewarpMode.FISHEYE_360VR, fecParams);
            } else if (params.type == VideoMode.FISHEYE_180VR) {
                ((GL2JNIView) surfaceView).setFecParams(GL2JNIView.DewarpMode.FISHEYE_180VR, fecParams);
            } else {
                ((GL2JNIView) surfaceView).setFecParams(
                        GL2JNIView.DewarpMode.NO_DEWARP, fecParams);
            }
            return true;
        } else if (surfaceView instanceof VRSoftGLView) {
            FecParams fecParams = null;
            if (params.hasFecParams()) {
                fecParams = new FecParams(params.centerX, params.centerY, params.radius,
                        params.imageWidth, params.imageHeight);
            }
            // For VRSoftGLView, 180 sets type 1 and 360 sets type 0 together with the fisheye
            // settings, distortion sets type 3 only, and any other type changes nothing but still
            // returns true.
            if (params.type == VideoMode.GENERAL_180VR) {
                ((VRSoftGLView) surfaceView).setType(1);
                ((VRSoftGLView) surfaceView).setFecParams(
                        GL2JNIView.DewarpMode.GENERAL_180VR, fecParams);
            } else if (params.type == VideoMode.GENERAL_360VR) {
                ((VRSoftGLView) surfaceView).setType(0);
                ((VRSoftGLView) surfaceView).setFecParams(
                        GL2JNIView.DewarpMode.GENERAL_360VR, fecParams);
            } else if (params.type == VideoMode.GENERAL_DISTORTION) {
                ((VRSoftGLView) surfaceView).setType(3);
            }
            return true;
        }
        return false;
    }

    public void setOnPlayerErrorListener(OnPlayerErrorListener listener) {
        playerErrorListener = listener;
    }

    public OnPlayerErrorListener playerErrorListener;

    /**
     * Invoked from onError with this window and the decoder's error code.
     */
    public static interface OnPlayerErrorListener {
        public void onPlayerError(PlayVideoWnd player, int errorCode);
    }

    public static interface MyClickListener {

    }

    /**
     * When set and its getLoadingView returns a view, that view replaces the default progressView
     * for loading display.
     */
    public LoadingViewCallback loadingCallback;

    public static interface LoadingViewCallback {
        public void hideLoading();

        public void showLoading();

        public View getLoadingView();
    }

    /**
     * Attaches at once, so it must be called after initViews, since attachLoadingView returns
     * early while stateView is null.
     */
    public void setLoadingViewCompactCallBack(LoadingViewCallback callBack) {
        loadingCallback = callBack;
        attachLoadingView();
    }

    /**
     * Returns without changes when the callback or its loading view is missing; otherwise every
     * existing child of stateView is removed, the loading view is centred there, and showLoading
     * is called at once. wnd_state must be a RelativeLayout for the casts.
     */
    public final void attachLoadingView() {
        View compactView = loadingCallback != null ? loadingCallback.getLoadingView() : null;
        if (stateView == null || loadingCallback == null || compactView == null) {
            return;
        }
        ((RelativeLayout) stateView).removeAllViews();
        RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        ((RelativeLayout) stateView).addView(compactView, loadingLayoutParams);
        loadingCallback.showLoading();
    }

    /**
     * Called by the hardware decoder; errors are dropped when no error listener is set.
     */
    @Override
    public void onError(int errorCode) {
        if (playerErrorListener != null) {
            playerErrorListener.onPlayerError(this, errorCode);
        }
    }

    /**
     * Requires initViews to have run, since both buttons are dereferenced; the listener is shared
     * by the buttons, the surface and this view, and is stored for surfaces built later.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        playButton.setOnClickListener(l);
        fastPlayButton.setOnClickListener(l);
        clickListener = l;
        if (surfaceView != null) {
            surfaceView.setOnClickListener(l);
        }
        super.setOnClickListener(l);
    }

    /**
     * Stored for recreateSurface, but the live surface is cast without a check, so a listener of
     * the wrong type for its class throws ClassCastException.
     */
    public void setOnZoomListener(Object l) {
        zoomListener = l;
        if (surfaceView != null) {
            if (surfaceView instanceof GLSurfaceView20) {
                ((GLSurfaceView20) surfaceView).setOnPlayViewTouchListener((OnPlayViewTouchListener) l);
            } else if (surfaceView instanceof VRSoftGLView) {
                ((VRSoftGLView) surfaceView).setOnZoomListener((VRSoftGLView.OnZoomListener) l);
            }
        }
    }

    /**
     * Stored so recreateSurface can put the listener on each new surface as well as on this view.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        touchListener = l;
        if (surfaceView != null) {
            surfaceView.setOnTouchListener(l);
        }
        super.setOnTouchListener(l);
    }

    public final void setOnMyClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    /**
     * Copies the tag to both buttons and the surface, so a shared click listener reads the same
     * tag from whichever view was clicked; like setOnClickListener it needs initViews first.
     */
    @Override
    public void setTag(Object tag) {
        playButton.setTag(tag);
        fastPlayButton.setTag(tag);
        viewTag = tag;
        if (surfaceView != null) {
            surfaceView.setTag(tag);
        }
        super.setTag(tag);
    }

    @Override
    public void setVisibility(int visibility) {
        // Recorded even with no surface, so a surface built later gets the same visibility.
        super.setVisibility(visibility);
        visibilityState = visibility;
        if (surfaceView != null) {
            surfaceView.setVisibility(visibility);
        }
    }

    /**
     * Keeps at most one overlay visible: asking for the current one is a no-op, and null hides the
     * current one and leaves none.
     */
    public void switchView(View next) {
        if (next != null && next.equals(currentView)) {
            return;
        }
        if (currentView != null) {
            currentView.setVisibility(View.GONE);
        }
        currentView = next;
        if (currentView != null) {
            currentView.setVisibility(View.VISIBLE);
        }
    }

    public void setState(int state) {
        String stateInfo;
        // Hidden first, so only the cases that set it visible again show the label.
        stateLabel.setVisibility(View.INVISIBLE);
        this.state = state;
        // State 0 writes the buffering text through setState(String), which shows stateView, and
        // then switchView(null) hides it, so the text is updated while no overlay remains.
        if (state == 0) {
            stateInfo = FunSDK.TS("waiting_buffering");
            setState(stateInfo);
            switchView(null);
        } else if (state == 1) {

            switchView(statusLayout);
        } else if (state == 2) {

            switchView(stateView);
        } else if (state == 4) {
            // Frees the surface's resources but leaves the overlays and the view in place.
            releaseSurface();
        } else {
            switch (state) {
                case 5:
                    switchView(stateView);
                    setProgressHide(true);
                    break;
                case 6:

                    // Hides the progress indicator, then shows the reconnecting text in stateView.
                    setProgressHide(true);
                    stateInfo = context.getString(R.string.wnd_reconnecting);
                    setState(stateInfo);
                    break;

                case 7:// 等待连接

                    stateInfo = FunSDK.TS("TR_Connecting");
                    setState(stateInfo);
                    break;

                case 11:// 等待缓冲

                    stateInfo = FunSDK.TS("waiting_buffering");
                    setState(stateInfo);
                    break;

                // statusLayout is shown, then setState(String) switches to stateView, so stateView
                // ends up visible with the label shown.
                case 13:// 刷新
                    switchView(statusLayout);
                    stateLabel.setVisibility(View.VISIBLE);
                    setState(FunSDK.TS("Please_refresh"));
                    break;
                case 14:// 无视频
                    switchView(statusLayout);
                    stateLabel.setVisibility(View.VISIBLE);
                    stateLabel.setText(FunSDK.TS("No_Video"));
                    break;

                case 15:
                    switchView(statusLayout);
                    stateLabel.setVisibility(View.VISIBLE);
                    stateLabel.setText(context.getString(R.string.wnd_connect_failed));
                    break;
                // Unlike the other error cases there is no switchView call, so the overlay already
                // visible stays.
                case 16:
                    stateLabel.setVisibility(View.VISIBLE);
                    stateLabel.setText(context.getString(R.string.wnd_login_failed));
                    break;

                case 17:
                    switchView(statusLayout);
                    stateLabel.setVisibility(View.VISIBLE);
                    stateLabel.setText(context.getString(R.string.wnd_password_error));
                    break;

                case 18:
                    switchView(statusLayout);
                    stateLabel.setVisibility(View.VISIBLE);
                    stateLabel.setText(context.getString(R.string.wnd_no_permission));
                    break;

                case 19:
                    switchView(statusLayout);
                    stateLabel.setVisibility(View.VISIBLE);
                    stateLabel.setText(context.getString(R.string.wnd_stream_error));
                    break;

                case 20:
                    switchView(statusLayout);
                    stateLabel.setVisibility(View.VISIBLE);
                    stateLabel.setText(context.getString(R.string.wnd_decode_error));
                    break;

                // Unhandled values change no view but are still stored in state.
                default:
                    break;
            }
        }
    }

    /**
     * Sets the text before switching so stateView appears with the new message.
     */
    public void setState(String stateInfo) {
        stateText.setText(stateInfo);
        switchView(stateView);
    }

    public void setStreamText(String info) {
        streamTextView.setText(info);
    }

    public void setSupportFastPlayBack(boolean support) {
        if (support) {
            fastPlayButton.setVisibility(View.VISIBLE);
        } else {
            fastPlayButton.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the custom loading view when the callback supplies one, checked on every call;
     * otherwise it falls back to the default progressView.
     */
    public void setProgressHide(boolean hide) {
        if (loadingCallback != null) {
            if (loadingCallback.getLoadingView() != null) {
                if (hide) {
                    loadingCallback.hideLoading();
                } else {
                    loadingCallback.showLoading();
                }
            } else {
                progressView.setVisibility(hide ? View.GONE : View.VISIBLE);
            }
        } else {
            // 默认圆圈
            progressView.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    public boolean resumed;

    public void setResume(boolean resume) {
        resumed = resume;
    }

    /**
     * Null hides the name; a CharSequence is shown as text, and any other object is cast to
     * Integer and used as a string resource id, so other types throw ClassCastException.
     */
    public void setChnName(Object chnNameObj) {
        if (chnNameObj == null) {
            chnNameView.setVisibility(View.GONE);
            return;
        }

        if (chnNameView.getVisibility() != View.VISIBLE) {
            chnNameView.setVisibility(View.VISIBLE);
        }

        if (chnNameObj instanceof CharSequence) {
            // The comparison calls equals on the argument, so only a String equal to this literal
            // is swapped for the translated XMJP_BEYE text; another CharSequence with the same
            // characters is shown as is.
            if (chnNameObj.equals("大眼睛行车记录仪")) {
                chnNameView.setText(FunSDK.TS("XMJP_BEYE"));
            } else {
                chnNameView.setText((CharSequence) chnNameObj);
            }
        } else {
            chnNameView.setText(((Integer) chnNameObj).intValue());
        }
    }

    /**
     * Same rules as setChnName for null, text and resource ids, without the literal substitution.
     */
    public void setChnTime(Object chnTimeObj) {
        if (chnTimeObj == null) {
            chnTimeView.setVisibility(View.GONE);
            return;
        }

        if (chnTimeView.getVisibility() != View.VISIBLE) {
            chnTimeView.setVisibility(View.VISIBLE);
        }

        if (chnTimeObj instanceof CharSequence) {
            chnTimeView.setText((CharSequence) chnTimeObj);
        } else {
            chnTimeView.setText(((Integer) chnTimeObj).intValue());
        }
    }
}
