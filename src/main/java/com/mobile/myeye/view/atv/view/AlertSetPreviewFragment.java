/*
 * Shows a live video preview with a drawing layer on top for marking alert shapes.
 * createContentView builds the LivePreviewPresenter inside video_view, with gestures off and this
 * fragment as its message window. It then binds the DrawGeometry view and wraps it in
 * ShapeDrawHelper, which converts shapes to and from point lists scaled by the view's width and
 * height. The host activity drives drawing through the public setters and is told when the revoke
 * state changes.
 */
package com.mobile.myeye.view.atv.view;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lib.MsgContent;
import com.lib.bean.Points;
import com.mobile.myeye.fragment.BaseFragment;
import com.mobile.myeye.view.MessageListener;
import com.taba.cctvpro.R;
import com.ui.controls.drawgeometry.view.DrawGeometry;

import app.slider.BooleanListener;

import presenter.ShapeDrawHelper;

import java.util.List;

import app.preview.live.LivePreviewPresenter;

public class AlertSetPreviewFragment extends BaseFragment implements BooleanListener, MessageListener {

    public View rootView5;
    public LivePreviewPresenter videoPlayer;
    public DrawGeometry shapeView;
    /**
     * Holds the last value passed to setDrawMode or applyDirection.
     */
    public int direction;
    public ShapeDrawHelper shapeHelper;

    @Override
    @TargetApi(16)
    public void onVideoBufferEnd(MsgContent msg) {

    }

    @Override
    public void onRevokeStateChanged(boolean isSelected) {
        // The host must be AlertSetActivity, or the cast throws.
        AlertSetActivity act = (AlertSetActivity) getActivity();
        act.onRevokeStateChanged(isSelected);
    }

    /**
     * The player stops its stream (replay) and is released after the fragment's own teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.replay();
            videoPlayer.release();
        }
    }

    @Override
    public void onResume() {
        // Playback restarts on every resume; the player exists once createContentView has run.
        super.onResume();
        if (videoPlayer != null)
            videoPlayer.startPlay();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView5 = inflater.inflate(R.layout.fragment_alert_set_preview, container, false);
        initPlayer();
        return rootView5;
    }

    @Override
    public void onInitData() {

    }

    public List<Points> getPoints() {
        // Width and height are read at call time, so the points follow the shape view's current
        // laid-out size.
        return shapeHelper.getPoints(shapeView.getWidth(), shapeView.getHeight());
    }

    public void setDrawMode(int drawMode) {
        // Unlike setShapeType, this assumes initPlayer has already bound shapeView.
        direction = drawMode;
        shapeView.setDirectionValue(direction);
    }

    public void setShapeType(int type) {
        if (shapeView != null) {
            shapeView.setGeometryType(type);
        }
    }

    public final void initPlayer() {
        videoPlayer = new LivePreviewPresenter(getActivity(), 1, (ViewGroup) rootView5.findViewById(R.id.video_view));
        videoPlayer.setGestureEnabled(false);
        videoPlayer.setWindowView(this);
        shapeView = (DrawGeometry) rootView5.findViewById(R.id.shape_view);
        shapeView.setOnRevokeStateListener(this);
        // The helper keeps this shape view, so getPoints and applyPoints both scale against its
        // size.
        shapeHelper = new ShapeDrawHelper(shapeView);
    }

    public void applyDirection(int direction) {
        this.direction = direction;
        shapeView.setDirection(direction);
    }

    public void resetGeometry() {
        if (shapeView != null) {
            shapeView.reload();
        }
    }

    public void undoLastShape() {
        if (shapeView != null) {
            shapeView.checkRevokeState();
        }
    }

    public void applyPoints( List<Points> localMarkPoints,int pointNum){
        // Only the first pointNum entries are applied; for example, 8 stored points with pointNum
        // 4 give points 0 to 3. A pointNum of zero or less changes nothing, and a pointNum above
        // the list size makes subList throw IndexOutOfBoundsException.
        if(pointNum>0){
            List<Points> subList=localMarkPoints.subList(0, pointNum);
            shapeHelper.setPoints(subList, shapeView.getWidth(), shapeView.getHeight());
        }

    }
}
