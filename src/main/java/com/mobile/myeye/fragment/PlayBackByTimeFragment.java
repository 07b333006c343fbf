/*
 * Drives a horizontally scrolling timeline for one day of recordings and converts between the
 * scroll position and a time of day. The shared TimeGridModel holds that time: its hour field
 * carries minutes since midnight and its minute field carries seconds. Scroll events update it,
 * and after a drag stops a one-second Timer snaps it to the nearest recorded minute in
 * DeviceManager's channelStates. The Handler then scrolls the timeline there and reports the time
 * through OnPlaybackStateListener. Drag and time changes also go out through OnTimeChangeListener,
 * and the touching flag decides whether scrolling still rewrites the model.
 */
package com.mobile.myeye.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.mobile.myeye.setting.faceremoteplay.PlayBackActivity;
import com.taba.cctvpro.R;
import com.ui.controls.ImageTextView;
import com.ui.controls.XMRecyclerView;

import app.adapters.TimelineAdapter;
import app.device2.DeviceManager;
import app.devices.TimeGridModel;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import listener.OnPlaybackStateListener;

public class PlayBackByTimeFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * When true, onScrolled stops deriving the time from the scroll offset; the idle timer sets it
     * when no recording is found, and a new drag clears it.
     */
    public boolean touching = false;
    public byte[] lock = new byte[1];
    public int lastTime;
    public OnPlaybackStateListener listener;
    public OnTimeChangeListener callback;
    public ImageTextView tipView;
    public TimelineAdapter adapter;
    public LinearLayoutManager layoutManager;
    public XMRecyclerView timeRecycler;
    public LinearLayout recordTypeColorLayout;
    public TimeGridModel position;
    public int imageHandle;
    public Handler handler;
    /**
     * True from the start of a drag until the list goes idle; only then does onScrolled report
     * onTimeChanged.
     */
    public boolean scrollIdle;
    /**
     * Pending one-second check scheduled at scroll idle; a new drag or idle cancels and replaces
     * it.
     */
    public Timer scrollTimer;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_record_by_time, container, false);
        initViews();
        initAdapter();
        return rootView;
    }

    /**
     * Uses index as the new cell interval in minutes for both the model and the adapter, then
     * redraws the whole list.
     */
    public void seekToIndex(int index) {
        position.setIntervalMinutes(index);
        adapter.updateData(position.rows, position.columns, index);
        adapter.notifyDataSetChanged();
    }
    /**
     * Expects hh, mm and a part whose first two characters are seconds. With, say, 10-minute
     * cells, 6 columns and a 1080 px screen, "01:25:30" gives 85 minutes, cell 8, and (5 + 0.5) *
     * 180 / 10 = 99 px, so cell 8 is scrolled 99 px to the left.
     */
    public void seekToTimeString(String[] split) {
        String hh = split[0];
        String mm = split[1];
        String ss = split[2].substring(0, 2);
        position.minute = Integer.parseInt(ss);
        // Despite its name, this holds minutes since midnight.
        int seconds = Integer.parseInt(hh) * 60 + Integer.parseInt(mm);

        int hIndex = seconds / position.intervalMinutes;
        int offset = (int) ((seconds % position.intervalMinutes + position.minute / 60.0F) * (screenWidth / position.columns) / position.intervalMinutes);
        layoutManager.scrollToPositionWithOffset(hIndex, offset * -1);
    }


    public void resetPosition() {
        position.clearRows();
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the day and builds the cell rows from the record grid; the date label adds one to
     * Calendar.MONTH because that field counts from zero.
     */
    public void setRecordDate(Calendar day, char[][] rows) {
        position.calendar = day;
        position.buildRows(rows);
        tipView.setText(String.format("%04d/%02d/%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH)+1, day.get(Calendar.DAY_OF_MONTH)));
    }

    public void setDateText(Calendar c) {
        tipView.setText(String.format("%04d/%02d/%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH)));
    }
    public void setVisible(boolean visible) {
        // INVISIBLE rather than GONE, so the timeline keeps its space in the layout.
        rootView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Starts searching at the minute of the cell that sits half a screen of columns to the
        // left of the tapped cell.
        int firstDayMinutes = (i - position.columns / 2) * position.intervalMinutes;
        //从该页起 第一个时间点
        //查找之后第一个有录像的时间点
        if (DeviceManager.getInstance().channelStates == null || DeviceManager.getInstance().channelStates.isEmpty()) {
            return;
        }
        // The first minute marked true in channelStates becomes the selection; the loop stops at
        // the map's size.
        for (int j = firstDayMinutes; j < DeviceManager.getInstance().channelStates.size(); j++) {
            Boolean dayRecord = DeviceManager.getInstance().channelStates.get(j);

            if (dayRecord != null && dayRecord) {
                int line = j / position.intervalMinutes;

                int selectedIndex = j % position.intervalMinutes;

                int posX = screenWidth / position.columns * selectedIndex / position.intervalMinutes;

                // Equal to j, the minute of day, rebuilt from its cell and its place inside the
                // cell.
                position.hour = position.intervalMinutes * line + selectedIndex;
                position.minute = 0;

                // Negative offset pulls the cell left by the pixel share of the minute within its
                // cell.
                layoutManager.scrollToPositionWithOffset(line, posX * -1);
                notifyListener();
                return;
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        return false;
    }

    public final void initAdapter() {
        position = new TimeGridModel();
        adapter = new TimelineAdapter(attachedActivity, position.rows, screenWidth, position.columns, position.intervalMinutes);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        timeRecycler.setAdapter(adapter);


        // Created on the thread that builds the view, so the idle timer can hand the seek back to
        // the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                seekToTime(getTotalSeconds());
                notifyListener();
            }
        };
    }

    /**
     * Same pixel math as seekToTimeString, taking seconds since midnight; e.g. 5130 s gives 85
     * minutes and 30 seconds.
     */
    public void seekToTime(long totalSeconds) {
        position.minute = (int) (totalSeconds % 60);
        int totalMinutes = (int) (totalSeconds / 60);
        long hours = (totalSeconds / 3600);
        long minutes = (totalSeconds % 3600) / 60;

        int hIndex = totalMinutes / position.intervalMinutes;
        int offset = (int) ((totalMinutes % position.intervalMinutes + position.minute / 60.0F) * (screenWidth / position.columns) / position.intervalMinutes);
        layoutManager.scrollToPositionWithOffset(hIndex, offset * -1);
    }

    public final void initViews() {
        recordTypeColorLayout = (LinearLayout) rootView.findViewById(R.id.remoteplay_record_type_color);
        tipView = rootView.findViewById(R.id.tv_tip);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof PlayBackActivity) {
                    ((PlayBackActivity) getActivity()).showCalendar();
                }
            }
        });
        RelativeLayout recyclerLayout = rootView.findViewById(R.id.banner_rl);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The recycler is built in code, and the arrow image is added after it so it is drawn
        // centred on top.
        timeRecycler = new XMRecyclerView(attachedActivity, null);
        recyclerLayout.addView(timeRecycler);
        ImageView arrows = new ImageView(attachedActivity);
        arrows.setImageResource(R.drawable.arrows);
        arrows.setScaleType(ImageView.ScaleType.FIT_XY);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        recyclerLayout.addView(arrows, params);
        layoutManager = new LinearLayoutManager(attachedActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        timeRecycler.setLayoutManager(layoutManager);
        timeRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                switch (newState) {
                    // A new drag cancels any pending snap and re-enables time tracking in
                    // onScrolled.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if (scrollTimer != null) {
                            scrollTimer.cancel();
                            scrollTimer = null;
                        }
                        synchronized (lock) {
                            touching = false;
                        }
                        if (callback != null) {
                            callback.onDragStarted();
                        }
                        scrollIdle = true;
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                    // Waits one second after the list stops before snapping to a recording; the
                    // check runs on the Timer thread.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (scrollTimer != null) {
                            scrollTimer.cancel();
                            scrollTimer = null;
                        }
                        scrollTimer = new Timer();
                        scrollTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // hasNearbyRecord may move the model to the nearest recorded
                                // minute; the handler then scrolls there and notifies the playback
                                // listener.
                                if (hasNearbyRecord()) {
                                    if (scrollTimer != null) {
                                        scrollTimer.cancel();
                                        scrollTimer = null;
                                    }
                                    handler.sendEmptyMessage(0);
                                } else {
                                    synchronized (lock) {
                                        // No recording anywhere, so further scroll callbacks leave
                                        // the model unchanged.
                                        touching = true;
                                    }
                                }
                            }
                        }, 1000);
                        if (callback != null) {
                            callback.onScrollStopped();
                        }
                        scrollIdle = false;
                        break;

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!touching) {
                    // The time comes from the first visible cell and how far its left edge has
                    // scrolled off screen.
                    int hIndex = layoutManager.findFirstVisibleItemPosition();
                    View childAt = timeRecycler.getChildAt(0);
                    // Converts hidden pixels to seconds inside that cell: with the 6-column,
                    // 10-minute, 1080 px example, left = -99 gives 99 * 6 * 10 * 60 / 1080 = 330
                    // s, so hour becomes 8 * 10 + 5 = 85 and minute 30.
                    int seconds = childAt.getLeft() * -1 * position.columns * position.intervalMinutes * 60 / screenWidth;
                    position.hour = (hIndex * position.intervalMinutes) + (seconds / 60);
                    position.minute = seconds % 60;
                    if (callback != null) {
                        int totalMinutes = position.hour;
                        int hours = totalMinutes / 60;
                        int minutes = totalMinutes % 60;
                        // Reads position.calendar, which setRecordDate assigns.
                        int time = FunSDK.ToTimeType(new int[]{position.calendar.get(Calendar.YEAR), position.calendar.get(Calendar.MONTH) + 1, position.calendar.get(Calendar.DAY_OF_MONTH), hours, minutes, position.minute});
                        // Reports only when the value from FunSDK.ToTimeType differs by at least
                        // 60 from the last one reported.
                        if (Math.abs(lastTime - time) >= 60) {
                            lastTime = time;
                            if (scrollIdle) {
                                if (callback != null) {
                                    callback.onTimeChanged(lastTime);
                                }
                            }
                        }
                    }

                }
            }
        });
    }

    /**
     * If the current minute has a recording, returns true without moving. Otherwise it scans
     * forward to the map's size and back to zero for the closest minute marked true. When both
     * sides are the same distance away, the earlier minute wins: from 100 with records at 97 and
     * 103 it picks 97. Seconds are reset to zero on any move.
     */
    public final boolean hasNearbyRecord() {
        if (DeviceManager.getInstance().channelStates != null && DeviceManager.getInstance().channelStates.containsKey(position.hour)
                && Boolean.TRUE.equals(DeviceManager.getInstance().channelStates.get(position.hour))) {
            return true;
        }
        if (DeviceManager.getInstance().channelStates == null) {
            return false;
        }
        //向后、向前查找有录像的时间点
        int afterEnable = 0;
        int after = position.hour + 1;
        while (after < DeviceManager.getInstance().channelStates.size()) {
            if (Boolean.TRUE.equals(DeviceManager.getInstance().channelStates.get(after))) {
                afterEnable = 1;
                break;
            }
            after++;
        }
        int preEnable = 0;
        int pre = position.hour - 1;
        while (pre >= 0) {
            if (Boolean.TRUE.equals(DeviceManager.getInstance().channelStates.get(pre))) {
                preEnable = 1;
                break;
            }
            pre--;
        }
        if (afterEnable != 0 && preEnable != 0) {
            int afterDis = Math.abs(after - position.hour);
            int preDis = Math.abs(pre - position.hour);
            position.hour = afterDis >= preDis ? pre : after;
            position.minute = 0;
        } else if (afterEnable != 0) {
            position.hour = after;
            position.minute = 0;
        } else if (preEnable != 0) {
            position.hour = pre;
            position.minute = 0;
        }

        return afterEnable != 0 || preEnable != 0;
    }

    /**
     * Synchronises on lock, the same monitor the scroll listener and idle timer use when they
     * write touching.
     */
    public boolean isTouchingLocked() {
        synchronized (lock) {
            return touching;
        }
    }

    public void setTouchingLocked(boolean b) {
        synchronized (lock) {
            touching = b;
        }
    }

    /**
     * Resets the selection to midnight and cancels any outstanding record-image download for the
     * current device.
     */
    public void clearSelection() {
        position.hour = 0;
        position.minute = 0;

        if (imageHandle != 0) {
            FunSDK.CancelDownloadRecordImage(DeviceManager.getInstance().currentDevId, imageHandle);
            imageHandle = 0;
        }
    }

    public void setCallback(OnTimeChangeListener listener) {
        this.callback = listener;

    }

    /**
     * Combines minute of day and seconds, e.g. hour 85 and minute 30 give 5130.
     */
    public int getTotalSeconds() {
        return position.hour * 60 + position.minute;
    }

    public void setListener(OnPlaybackStateListener listener) {
        this.listener = listener;
    }

    /**
     * Passes this fragment's class so the listener can tell which view requested the seek.
     */
    public final void notifyListener() {
        if (this.listener != null) {
            listener.seek(getClass(), getTotalSeconds());
        }
    }

    /**
     * Receives timeline events: a changed time value from FunSDK.ToTimeType, the list coming to
     * rest, and the start of a user drag.
     */
    public interface OnTimeChangeListener {
        void onTimeChanged(int time);

        void onScrollStopped();

        void onDragStarted();
    }

    /**
     * The model's minute field holds seconds, so this sets the seconds part of the selection.
     */
    public void setSecond(int second) {
        position.minute = second;
    }

    public TimeGridModel getModel() {
        return position;
    }
}
