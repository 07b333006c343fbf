/*
 * Shows the record files of a playback session in a horizontal gallery, with a thumbnail view that
 * flips in while the user seeks by time. RecordFileSearch fills fileModel.fileList, which the
 * gallery adapter shares, and reports through onSearchResult or onSearchError to switch between
 * the gallery and a no-record state. Playback time drives onGalleryScroll, which posts a selection
 * to the handler unless paused is set; touches set paused and a delayed handler message clears it
 * two seconds after release. FunSDK results arrive in OnFunSDKResult on the id from initGallery,
 * carrying finished thumbnail downloads and file deletions sent one at a time from deleteQueue.
 */
package com.mobile.myeye.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.cloud.CloudDirectory;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.setting.faceremoteplay.PlayBackActivity;
import com.mobile.myeye.widget.FixedGallery;
import com.taba.cctvpro.R;
import com.ui.controls.ImageTextView;
import com.ui.controls.SquareProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.devices.RecordFileSearch;

import app.adapters.RecordFileAdapter;

import listener.OnPlaybackEventListener;
import listener.OnPlaybackStateListener;

import util.ResUtils;
import util.DensityUtil;

import ui.dialog.LoadingDialog;

import app.device2.DeviceManager;

import playback.FileSearcher;

/**
 * 文件回放片段
 */

public class PlayBackByFileFragment extends BaseFragment implements View.OnTouchListener, AdapterView.OnItemSelectedListener, RecordFileAdapter.ItemClickListener, FileSearcher.SearchListener, AdapterView.OnItemLongClickListener, IFunSDKResult {

    public View rootView2;

    public FixedGallery gallery = null;

    public ImageTextView thumbView = null; // 缩略图控件

    public RecordFileAdapter galleryAdapter;
    public boolean animating;
    /**
     * Guards paused, which touch events, handler messages and the scroll and selection methods all
     * read or write.
     */
    public byte[] lock = new byte[1];
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // What 0 selects the gallery index in arg1 and is posted by onGalleryScroll; what
                // 1 ends the touch pause and is posted two seconds after a finger lifts.
                case 0:
                    gallery.setSelection(msg.arg1);
                    galleryAdapter.selectItem(msg.arg1, true, isPlaying());
                    break;
                case 1:
                    synchronized (lock) {
                        paused = false;
                    }
                    break;
            }
        }
    };
    public AnimatorSet rightOutAnim;
    public AnimatorSet rightInAnim;
    public AnimatorSet leftOutAnim;
    public AnimatorSet leftInAnim;
    public OnPlaybackStateListener playController;
    public boolean paused; // 滑动图片的时候挂起界面更新
    public RecordFileSearch fileModel;

    public static interface OnRequestDoneListener {
        public void onRequestDone(int id);
    }

    public OnPlaybackEventListener recordListener;
    public int msgHandle;
    public ArrayList<String> deleteQueue;
    /**
     * Non-zero while one thumbnail download is in flight; reset when its result arrives or on
     * destroy.
     */
    public int downloadHandle; //下载小图的句柄
    public boolean hasRecords = true;
    public OnRequestDoneListener progressListener;
    public List<PlayInfo> playInfos = new ArrayList<>();//设备信息集合  存储设备信息

    /**
     * 获取小图后，再次请求小图
     */
    public int pendingTime;
    /**
     * Time from the last unpaused onGalleryScroll; a plain click on the first item seeks only when
     * this is earlier than that file's start.
     */
    public int lastTime;

    @Override
    public void onItemClicked(View view, int position, boolean isLongPress) {
        // Positions past the list end are ignored; edit mode 0 plays, any other mode toggles the
        // item's selection.
        if (position < fileModel.fileList.size()) {
            if (galleryAdapter.getEditMode() == 0) {
                // A null entry means there is no record file, so the player is paused instead of
                // seeking.
                if (fileModel.fileList.get(position) == null) {
                    notifyPlayer(true); // 回放没有录像文件时错误提示
                }else if (isLongPress){
                    // A long press seeks to the file's start time at any position and syncs the
                    // model's current index through findFileIndex.
                    int iStartTime = (int) fileModel.fileList.get(position).getLongStartTime();
                    if (playController != null){
                        playController.seek(getClass(),iStartTime);
                        fileModel.findFileIndex(iStartTime);
                        notifyPlayer(false);
                    }
                }else if (position == 0) {
                    int iStartTime = (int) fileModel.fileList.get(position).getLongStartTime();
                    if(lastTime < iStartTime && playController != null){
                        playController.seek(getClass(),iStartTime);
                        fileModel.findFileIndex(iStartTime);
                        notifyPlayer(false);
                    }
                }
            } else {
                galleryAdapter.toggleSelection(position);
            }
        }

    }

    public final boolean downloadThumbnail(int time) {
        // Only one download runs at a time; a request made meanwhile replaces pendingTime, so only
        // the newest waiting time is fetched later. The image is saved as storagePath/<time>.jpg,
        // e.g. time 5000 gives 5000.jpg, and true is returned only when a download starts for a
        // non-zero time.
        if (downloadHandle == 0) {
            String name = MyEyeApplication.storagePath + File.separator + time + ".jpg";
            downloadHandle = FunSDK.DownloadRecordBImage(msgHandle, fileModel.devId, 0, time, name, 0, 0);
            return (time != 0);
        } else {
            pendingTime = time;
        }
        return false;
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onSearchError(Message msg, MsgContent ex) {
        // Returns early once isHostGone reports true, so no views are touched.
        if (isHostGone()) return;
        if (progressListener != null) progressListener.onRequestDone(ex.seq);
        // 预回放搜索放在这里判断是否有录像文件
        if ((fileModel.fileList != null && fileModel.fileList.size() == 0) || msg.arg1 == -400010) {
            showNoRecord();
        } else {
            hasRecords = true;
            thumbView.setVisibility(View.INVISIBLE);
            gallery.setVisibility(View.VISIBLE);
        }
    }

    public H264_DVR_FILE_DATA getFileData() {
        return fileModel.currentFile;
    }

    public RecordFileSearch getFileModel() {
        return fileModel;
    }

    public final boolean isPlaying() {
        if (playController == null) return false;
        return playController.isPlaying();
    }


    public void showTime(int time) {
        if (!hasRecords) return;
        // The flip to the thumbnail starts only from the visible gallery and not mid-animation;
        // the rightOutAnim end listener swaps visibility, starts rightInAnim and clears animating.
        if (gallery.getVisibility() == View.VISIBLE && !animating) {
            gallery.setVisibility(View.VISIBLE);
            thumbView.setVisibility(View.INVISIBLE);
            rightOutAnim.setTarget(gallery);
            rightInAnim.setTarget(thumbView);
            rightOutAnim.start();
            animating = true;
        }
        int[] t = new int[6];
        // ToTime splits time into six parts; entries 3 to 5 are used as hour, minute and second,
        // e.g. 9, 5, 7 shows 09:05:07.
        FunSDK.ToTime(time, t);
        long seconds = ResUtils.toSeconds(t[3], t[4], t[5]);
        // A thumbnail is requested only when that time of day falls inside a known file; otherwise
        // the placeholder image is shown.
        if (fileModel.containsTime(seconds)) {
            thumbView.setText(String.format("%02d:%02d:%02d", t[3], t[4], t[5]));
            downloadThumbnail(time);
        } else {
            thumbView.setText(FunSDK.TS(""));
            thumbView.setImageResource(R.drawable.monitor_bg);
        }
    }

    public void showThumb() {
        // Flips back from thumbnail to gallery; the leftOutAnim end listener makes the gallery
        // visible and starts leftInAnim.
        if (!hasRecords) return;
        thumbView.setVisibility(View.VISIBLE);
        gallery.setVisibility(View.INVISIBLE);
        leftOutAnim.setTarget(thumbView);
        leftInAnim.setTarget(gallery);
        leftOutAnim.start();
    }

    public void showNoRecord() {
        Log.d("zyy------", "无录像显示");
        // hasRecords false blocks showTime and showThumb until a later search result sets it back
        // to true.
        hasRecords = false;
        thumbView.setVisibility(View.VISIBLE);
        gallery.setVisibility(View.INVISIBLE);
        thumbView.setText(FunSDK.TS(""));
        thumbView.setImageResource(R.drawable.monitor_bg);
        thumbView.invalidate();
        galleryAdapter.notifyDataSetChanged();
    }

    public void clearRecords() {
        // Pending adapter downloads are cancelled first, then the list shared with the adapter is
        // emptied and redrawn.
        galleryAdapter.cancelDownload();
        fileModel.fileList.clear();
        galleryAdapter.notifyDataSetChanged();
    }

    public void onGalleryScroll(int time) {
        synchronized (lock) {
            // Skipped while paused, and lastTime is only updated when not paused.
            if (!paused) {
                int idx = fileModel.findFileIndex(time);
                lastTime = time;
                // An index not below the gallery count is dropped; e.g. with 5 items, index 5 is
                // never posted.
                if (idx < gallery.getCount()) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = idx;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    public void addRecord(String deviceId, Date date, int mode) {
        fileModel.searchSingleChannel(deviceId, date, 0, mode);
    }

    public void addRecords(String deviceId, Date date, int year, int... channels) {
        fileModel.searchByFileTypes(deviceId, date, 0, year, channels);
    }

    /**
     * time needs at least three entries, with two or more characters in the third, for the title;
     * the title is set only when time is non-null.
     */
    public void selectFile(String[] time) {
        synchronized (lock) {
            if (!paused) {
                int idx = fileModel.findFileIndexByTime(time);
                if (idx < gallery.getCount()) {
                    //滚动到指定位置
                    gallery.setSelection(idx);
                    galleryAdapter.selectItem(idx, true, isPlaying());
                    if (time != null) {
                        galleryAdapter.setItemTitle(idx, ResUtils.getItemTitle(time[0], time[1], time[2].substring(0, 2)));
                    }
                }
            }
        }
    }

    public void refreshDevice(int index) {
        // index must be a valid position in the playInfos list filled by setPlayInfos.
        galleryAdapter.setDevice(playInfos.get(index).getDevId(), playInfos.get(index).getChannel());
        galleryAdapter.notifyDataSetChanged();
    }

    public void onDeviceReady(String dev, int downloadType) {
        fileModel.devId = dev;
        // Download type 0 limits the device thumbnail queue and type 1 the cloud queue, both to
        // 20; other values set no limit here.
        if (downloadType == 0) {
            FunSDK.SetDownRBImageQueueSize(dev, 20);
        } else if (downloadType == 1) {
            CloudDirectory.SetDownloadThumbnailMaxQueue(20);
        }
        galleryAdapter.setDownloadMode(downloadType);
        // 加载当前设备通道的历史小图
        String thumb = MyEyeApplication.storagePath + File.separator + fileModel.devId + "_" + DeviceManager.getInstance().currentChannel + ".jpg";
        thumbView.setImageBitmap(DensityUtil.decodeBitmap(thumb, DensityUtil.dpToPx(getContext(), 160), DensityUtil.dpToPx(getContext(), 90)));
    }

    public void setPlayInfos(int[] downloadTypes, List<PlayInfo> infos) {
        // The list is refilled in place because the same playInfos object was handed to
        // RecordFileSearch and is read by refreshDevice; a null infos leaves it empty.
        playInfos.clear();
        if (infos != null) {
            playInfos.addAll(infos);
        }
        // Download mode resets to 0 before the search; onDeviceReady may change it later.
        galleryAdapter.setDownloadMode(0);
        fileModel.startSearch(downloadTypes, playInfos);
    }

    public final void notifyPlayer(boolean stop) {
        if (playController != null) {
            playController.setPaused(stop);
        }
    }

    /**
     * 选定回放的最后一个文件
     */
    public final void selectLastItem() {
        synchronized (lock) {
            // Does nothing while the user touches the gallery or with no player attached; an empty
            // gallery gives index -1 and is skipped.
            if (paused) return;
            if (playController == null) return;
            int index = gallery.getCount() - 1;
            if (index >= 0) {
                gallery.setSelection(index);
                galleryAdapter.selectItem(index, true, isPlaying());
                if (!fileModel.searching) {
                    fileModel.fileList.get(index).getLongStartTime();
                }
            }
        }
    }

    public void setPlayController(OnPlaybackStateListener playController) {
        this.playController = playController;
    }

    public void setProgressListener(OnRequestDoneListener l) {
        this.progressListener = l;
    }

    public void setProgressCallback(SquareProgressBar.OnProgressListener l) {
        galleryAdapter.setProgressListener(l);
    }

    public void setThumbVisible(boolean visible) {
        rootView2.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued selection and unpause messages are dropped so none runs after destroy.
        handler.removeCallbacksAndMessages(null);
        // Any in-flight thumbnail is cancelled with the device id it was requested for.
        if (downloadHandle != 0) {
            FunSDK.CancelDownloadRecordImage(fileModel.devId, downloadHandle);
            downloadHandle = 0;
        }
        if (galleryAdapter != null) {
            galleryAdapter.release();
        }
        FunSDK.UnRegUser(msgHandle);
        msgHandle = 0;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (attachedActivity instanceof PlayBackActivity) {
            ((PlayBackActivity) getActivity()).setPlayingState(true);
        }

        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // 图片返回
            case 5535:
                // The result is used only while a download is outstanding; downloadHandle is
                // cleared before retrying pendingTime, otherwise downloadThumbnail would just
                // store it as pending again.
                if (thumbView != null && downloadHandle != 0) {
                    thumbView.setImageBitmap(DensityUtil.decodeBitmap(msgContent.str, DensityUtil.dpToPx(getContext(), 160), DensityUtil.dpToPx(getContext(), 90)));
                    downloadHandle = 0;
                    // 继续获取待加载的缩略图
                    if (pendingTime != 0) {
                        downloadThumbnail(pendingTime);
                        pendingTime = 0;
                    }
                }
                break;
            // 删除结果返回
            case 6012:
                LoadingDialog.dismiss();
                // A negative result abandons the remaining queue; on success the next queued file
                // is deleted and removed, so files go one per result until the queue is empty and
                // success is reported.
                if (msg.arg1 < 0) {
                    if (deleteQueue != null) {
                        deleteQueue.clear();
                    }
                    Toast.makeText(getContext(), FunSDK.TS("delete_f"), Toast.LENGTH_SHORT).show();
                } else {
                    if (deleteQueue != null && !deleteQueue.isEmpty()) {
                        MpsClient.DeleteMediaFile(msgHandle, fileModel.devId, "VIDEO", deleteQueue.get(0).toString(), -1);
                        deleteQueue.remove(0);
                    } else {
                        Toast.makeText(getContext(), FunSDK.TS("Delete_S"), Toast.LENGTH_LONG).show();
                        if(recordListener != null){
                            recordListener.onRecordResult(true);
                        }
                    }
                }
                break;
        }
        return 0;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // A finger down pauses updates at once and cancels a scheduled resume; lifting or
            // cancelling schedules the resume 2000 ms later, restarting the wait on each lift.
            case MotionEvent.ACTION_DOWN:
                handler.removeMessages(1);
                synchronized (lock) {
                    paused = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeMessages(1);
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessageDelayed(msg, 2000);
                break;
        }
        // Returning false lets the gallery still receive the event for scrolling.
        return false;
    }

    public final void setRecordMode(boolean record) {
        fileModel.onSearchStateChanged(record);
        galleryAdapter.setBitmapLoadEnabled(record);
    }


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView2 = inflater.inflate(R.layout.fragment_record_by_file, container, false);
        // findViews must run first because initGallery and initAnimators use gallery and
        // thumbView.
        findViews();
        initGallery();
        initAnimators();
        return rootView2;
    }

    /**
     * 初始化Gallery
     */
    public final void initGallery() {
        // Registers this fragment for FunSDK results; msgHandle is the id used for thumbnail
        // downloads and deletes and is unregistered in onDestroy.
        msgHandle = FunSDK.GetId(msgHandle, this);
        fileModel = new RecordFileSearch(getActivity(), playInfos, this);
        // The adapter shares fileModel.fileList, so search results and clearRecords show after
        // notifyDataSetChanged.
        galleryAdapter = new RecordFileAdapter(getActivity(), fileModel.fileList, gallery);
        galleryAdapter.setVisibleCount(screenWidth);
        galleryAdapter.setItemClickListener(this);
        galleryAdapter.setItemSelectedListener(this);
        gallery.setOnItemLongClickListener(this);
        gallery.setAdapter(galleryAdapter);
        gallery.setUnselectedAlpha(0.5f);
        gallery.setCallbackDuringFling(false);
        setRecordMode(true);
    }

    /**
     * 初始化动画切换
     */
    public final void initAnimators() {
        rightOutAnim = (AnimatorSet) AnimatorInflater.loadAnimator(attachedActivity, R.animator.right_out_animation);
        rightInAnim = (AnimatorSet) AnimatorInflater.loadAnimator(attachedActivity, R.animator.right_in_animation);
        leftOutAnim = (AnimatorSet) AnimatorInflater.loadAnimator(attachedActivity, R.animator.left_out_animation);
        leftInAnim = (AnimatorSet) AnimatorInflater.loadAnimator(attachedActivity, R.animator.left_in_animation);
        // Camera distance scales with screen density, e.g. density 2 gives 32000, and is set on
        // both views the animators target.
        float scale = getResources().getDisplayMetrics().density * 16000;
        thumbView.setCameraDistance(scale);
        gallery.setCameraDistance(scale);
        rightOutAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                gallery.setVisibility(View.INVISIBLE);
                thumbView.setVisibility(View.VISIBLE);
                rightInAnim.start();
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        leftOutAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                gallery.setVisibility(View.VISIBLE);
                thumbView.setVisibility(View.INVISIBLE);
                leftInAnim.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * 初始化控件
     */
    public final void findViews() {
        gallery = rootView2.findViewById(R.id.record_file_fg);
        gallery.setOnTouchListener(this);
        thumbView = rootView2.findViewById(R.id.thumb_by_time_it);
    }

    @Override
    public void onSearchResult(Object results, int seq) {
        if (isHostGone()) return;
        if (progressListener != null) {
            progressListener.onRequestDone(seq);
        }
        // A null or empty result shows the no-record state; otherwise the gallery replaces the
        // thumbnail and images near position 0 are prefetched.
        if (results == null || ((List) results).size() <= 0) {
            showNoRecord();
            return;
        }
        hasRecords = true;
        thumbView.setVisibility(View.INVISIBLE);
        gallery.setVisibility(View.VISIBLE);
        galleryAdapter.prefetchAround(0);
        // When the player allows, a reverse search jumps to the last file while a forward search
        // asks the player for the next file.
        if (playController != null && playController.canSelectLast()) {
            if (playController.isReverseSearch()) {
                selectLastItem();
            } else {
                playController.playNext();
            }
        }
    }

    @Override
    public void onInitData() {
    }
}
