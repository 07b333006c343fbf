/*
 * Adapts playback screen events to a PlaybackController. Touches, clicks, timeline scrolls, radio
 * buttons, dialog buttons and search results are forwarded to callback. The class keeps the shared
 * timeline state: the TimeGridModel, the selected Calendar day, cached search grids by window, and
 * the seconds counted for each record channel. One Handler built by createHandler runs the queued
 * work: seeks (0), clearing busy (1), sensor orientation (2) and record ticks. createHandler must
 * run before onScrollFinished, shiftByStep, stopRecordTimer or any timer tick, because each of
 * these posts to or clears that handler. A search error that needs a password stores lastSeq, and
 * onResult uses it to repeat the search for the selected day.
 */
package app.player.timeline;

import app.device.ResultCallback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import ui.ErrorReporter;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.entity.PlayInfo;
import com.taba.cctvpro.R;

import app.dialog.MessageDialogs;

import app.device2.DeviceManager;

import app.playback.PlaybackController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.devices.TimeGridModel;

import app.playback.PlaybackView;

import util.DensityUtil;

public class TimelinePlayer implements PlaybackView, ResultCallback {

	public PlaybackController callback;
	/**
	 * Seconds counted per record channel; each tick message adds one, and stopRecordTimer sets the
	 * slot back to zero.
	 */
	public int[] counts;
	public Handler handler;
	/**
	 * Sequence of the search that failed with a password error; onResult passes it to
	 * searchByDate.
	 */
	public int lastSeq;
	public int lastViewId = -1;
	public String startTime;
	/**
	 * Search grids keyed by seq minus 10000, as stored by onSearchResult.
	 */
	public Map<Integer, char[][]> frameCache;
	/**
	 * Window count reported by getWindowCount; it starts at one and changes only through
	 * setWindowCount.
	 */
	public int mode = 1;
	public int count;
	public TimeGridModel timeline;
	public Calendar calendar;
	/**
	 * Returned by isPlaying. setBusy sets it; message 1, onCancel and a scroll end with nothing to
	 * seek clear it.
	 */
	public boolean busy = false;
	public List<PlayInfo> playInfos;
	public ScheduledExecutorService[] timers;

	public TimelinePlayer(String startTime, PlaybackController callback) {

		this.callback = callback;
		playInfos = new ArrayList<PlayInfo>();
		// Only the current device and channel are listed, so count is 1 and timers and counts
		// start with one slot each.
		playInfos.add(new PlayInfo(DeviceManager.getInstance().currentChannel, DeviceManager.getInstance().currentDevId));

		this.count = playInfos.size();
		this.timers = new ScheduledExecutorService[count];
		this.counts = new int[count];
		this.calendar = Calendar.getInstance();
		// Without startTime the calendar keeps the current date and time, and the timeline keeps
		// its default position.
		if (startTime != null) {
			this.startTime = startTime;
			Date date = DensityUtil.parseDate(startTime, "yyyy-MM-dd HH:mm:ss");
			calendar.setTime(date);
		}

		frameCache = new HashMap<Integer, char[][]>(4);
		timeline = new TimeGridModel();
		if (startTime != null) {
			// Play opens at the asked time of day (hour holds the minutes, minute the seconds).
			timeline.hour = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
			timeline.minute = calendar.get(Calendar.SECOND);
		}
	}

	@Override
	public boolean onWndTouch(View view, MotionEvent event) {

		// 是否是双击事件
		if (view.getId() == lastViewId) {
			// A second touch on the view touched or clicked last toggles pause and consumes the
			// event.
			this.callback.togglePause();
			return true;
		} else {
			lastViewId = view.getId();
		}
		return false;
	}

	@Override
	public boolean onWndClick(View view, MotionEvent event) {
		callback.hideControls();
		// Remembering the view means that the next touch on it reaches the double-tap branch in
		// onWndTouch.
		lastViewId = view.getId();
		return false;
	}

	@Override
	public void onPageChanged(int channel, int windowId) {

		// The window is selected before the channel is reported as deselected, and then the play
		// and fish-eye buttons are refreshed.
		onWndSelectChange(windowId, true);
		onWndSelectChange(channel, false);
		this.callback.updatePlayButtonAndFishEye();
	}

	@Override
	public void onPlayInfo(String[] keys, String[] values, MsgContent content) {
		callback.onFileListResult(keys, values, content);
	}

	@Override
	public void onScrollStarted() {
		this.callback.onTimelineScrollStarted();
	}

	@Override
	public void onScrollFinished() {

		// handler is created in createHandler, which must run before this. With no rows or no new
		// search data, playback is just marked idle; otherwise message 0 seeks now and
		// message 1 clears busy after 500 ms.
		if (timeline.rows == null || timeline.rows.size() <= 0 || !timeline.dirty) {
			busy = false;
		} else {
			handler.sendEmptyMessage(0);
			handler.sendEmptyMessageDelayed(1, 500);
		}
		callback.onTimelineScrollFinished();
	}

	@Override
	public void onAddClick() {
		callback.showDeviceList();
	}

	@Override
	public void setBusy(boolean v) {
		busy = v;
	}

	@Override
	public void onSearchError(Message msg, MsgContent ex) {

		// Two groups of error codes open the login password dialog and differ only in the last
		// argument, 2 or 3; every other code goes to ErrorReporter.
		switch (msg.arg1) {
		case -11318:
		case -11301:
			// seq minus 10000 indexes playInfos. A device that DeviceManager can't find ends the
			// call here without a dialog.
			PlayInfo info = playInfos.get(ex.seq - 10000);
			SDBDeviceInfo sdbDeviceInfo = DeviceManager.getInstance().selectDevice(info.getDevId());
			if (sdbDeviceInfo == null) {
				return;
			}
			// This object is passed to the dialog as its callback; onResult later repeats the
			// search with this sequence.
			lastSeq = ex.seq;
			MessageDialogs.showLoginPasswordDialog((Activity) callback, sdbDeviceInfo, msg.what,this, DeviceManager.getInstance().loaded,
                    2);
			break;
		case -11302:
			PlayInfo info1 = playInfos.get(ex.seq - 10000);
			SDBDeviceInfo sdbDeviceInfo1 = DeviceManager.getInstance().selectDevice(info1.getDevId());
			if (sdbDeviceInfo1 == null) {
				return;
			}
			lastSeq = ex.seq;
			MessageDialogs.showLoginPasswordDialog((Activity) callback, sdbDeviceInfo1, msg.what,this, DeviceManager.getInstance().loaded,
                    3);
			break;
		default:
			ErrorReporter.getInstance().report(msg.what, msg.arg1, ex.str, true);
			break;

		}
	}

	@Override
	public void onPasswordEntered(String devId) {
		if (devId == null)
			return;
		// A null id does nothing. Otherwise the players of that device stop and the cached channel
		// names are cleared.
		callback.stopDevicePlayers(devId);
		DeviceManager.getInstance().clearChannelNames();
	}

	@Override
	public void resetRecordTimers(int mode) {
		// Gives mode empty slots; startRecordTimer indices must stay below mode.
		for (ScheduledExecutorService timer : timers) {
			if (timer != null) {
				timer.shutdown();
			}
		}
		timers = new ScheduledExecutorService[mode];
	}

	@Override
	public List<PlayInfo> getPlayInfoList() {
		return playInfos;
	}

	@Override
	public Map<Integer, char[][]> getChannelMasks() {

		return this.frameCache;
	}

	@Override
	public void setPlayInfoList(List<PlayInfo> playInfo) {
		this.playInfos = playInfo;
	}

	@Override
	public int getWindowCount() {
		return mode;
	}

	@Override
	public int[] getRecordSeconds() {
		return counts;
	}

	@Override
	public Calendar getSelectedDate() {

		return this.calendar;
	}

	@Override
	public TimeGridModel getSearchResult() {
		return timeline;
	}

	@Override
	public String getStartTime() {
		return startTime;
	}

	@Override
	public void onPlayPause() {

	}

	@Override
	public boolean isPlaying() {
		return this.busy;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public float getZoomScale() {
		int screenWidth = callback.getScreenWidth();
		// Pixels per column use int division: 1080 pixels over 6 columns gives 180. At 60-minute
		// intervals the scale is 15 * 180 / 3600 = 0.75, and at 10-minute intervals it is 15 * 180
		// / 600 = 4.5.
		float zoom = screenWidth / timeline.columns;
		switch (timeline.intervalMinutes) {
			case 60:
				return 15.0F * (zoom / 3600.0F);
			case 10:
				return 15.0F * (zoom / 60.0F / 10.0F);
		}
		// Any interval other than 60 or 10 gives a scale of 0.
		return 0;
	}

	@Override
	public void sendDelayedMessage(int msg, long initialDelay) {
		handler.sendEmptyMessageDelayed(msg, initialDelay);
	}

	@Override
	public void seek(Class<?> date, int relativeMinutes) {

		// This is midnight of the selected day. Calendar months start at 0, hence the +1, and
		// relativeMinutes is added to the SDK time value unchanged.
		int[] calender = {calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE), 0, 0, 0};
		int time = FunSDK.ToTimeType(calender);

		callback.seekSelectedPlayer(relativeMinutes, time + relativeMinutes);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// With no rows either button does nothing. Otherwise the interval changes and the view
		// scrolls back to the current total minutes, so the same time stays in view.
		if (checkedId == R.id.hours) {
			if (timeline.rows.size() == 0)
				return;
			callback.setTimelineInterval(60);

			callback.scrollTimelineTo(timeline.getTotalMinutes());
		} else if (checkedId == R.id.minutes) {
			if (timeline.rows.size() == 0)
				return;
			callback.setTimelineInterval(10);
			callback.scrollTimelineTo(timeline.getTotalMinutes());
		}
	}

	@Override
	public void onScrolling() {
		callback.onTimelineScrolling();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Other dialog buttons are ignored.
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				callback.applyPickedDate();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				callback.cancelDatePicker();
				break;
		}
	}

	@Override
	public void onClose() {
		callback.togglePauseAll();

	}

	@Override
	public void onRequestDone(int index) {
		callback.loadFileList(index);
	}

	@Override
	public void resetRecordSeconds(int mode) {
		this.counts = new int[mode];
	}

	@Override
	public void stopRecordTimer(int channel, boolean state) {
		// An empty slot returns early, so its count and any queued ticks are left as they are.
		ScheduledExecutorService timer = timers[channel];
		if (timer == null)
			return;

		timer.shutdown();
		timers[channel] = null;

		counts[channel] = 0;
		if (state) {
			callback.clearRecordTimer();
		}
		// Dropping queued ticks keeps the count from rising again after the stop.
		handler.removeMessages(channel + 100);
	}

	@Override
	public void setWindowCount(int count) {
		this.mode = count;
	}

	@Override
	public void startRecordTimer(final int channel) {
		// Ticks every second from now; message channel + 100 counts the tick and shows the timer, and
		// the handler only acts on channels 0 to 3.
		this.timers[channel] = Executors.newScheduledThreadPool(1);

		this.timers[channel].scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(channel + 100);
			}

		}, 0L, 1000L, TimeUnit.MILLISECONDS);
	}

	@Override
	public void onPlayStateChanged(int i, int j, int k) {
		callback.onPlayStateChanged(i, j, k);
	}

	@Override
	public boolean onWndSelectChange(int channel, boolean state) {
		callback.onWindowSelectChanged(channel, state);
		return false;
	}

	@Override
	public void onWndMaximize(int channel, boolean state) {

	}

	@Override
	public void shiftByStep(boolean direction) {
		// Stepping needs rows from a real search; the empty grid that onSearchResult builds leaves
		// dirty false, so no step is taken.
		if (this.timeline.rows != null && this.timeline.rows.size() > 0 && this.timeline.dirty) {
			long totalMinutes = this.timeline.getPosition();
			// If the position runs ahead of the total minutes by more than 1 / (scale / 15), the
			// total minutes are used instead; at scale 0.75 that limit is 20.
			if (totalMinutes - this.timeline.getTotalMinutes() > 1.0F / (getZoomScale() / 15.0F)) {
				totalMinutes = this.timeline.getTotalMinutes();
			}
			if (direction) {
				// Each step is 15: from 600, forward gives 615, split into hour 10 and minute 15,
				// and backward gives 585, split into hour 9 and minute 45.
				int position = (int) (totalMinutes + 15L);
				this.timeline.hour = position / 60;
				this.timeline.minute = position % 60;
			} else {
				int position = (int) (totalMinutes - 15L);
				this.timeline.hour = position / 60;
				this.timeline.minute = position % 60;
			}

			// Clearing first leaves at most one queued seek.
			handler.removeMessages(0);
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	@SuppressLint({"HandlerLeak"})
	public void createHandler() {
		// Message codes: 0 seeks, 1 clears busy, 2 restores sensor orientation, 100 to
		// 103 are channel ticks.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
					case 100:
					case 101:
					case 102:
					case 103:
						counts[msg.what - 100]++;
						callback.updateRecordTimer();
						break;
					case 0:
						// Removing other queued seeks makes a burst of requests do one seek.
						handler.removeMessages(0);
						callback.seekToTimeline();
						break;
					case 1:
						handler.removeMessages(1);
						busy = false;
						break;
					case 2:
						((Activity) callback.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						break;
				}
			}
		};
	}

	@Override
	public void onCancel() {
		busy = false;
		callback.showThumb();
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public boolean isLoading() {
		return false;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public void onResult(int index, String id) {
		// The month is shifted to count from 1, and the search for lastSeq runs again on the
		// selected day.
		int[] selectDay = {calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)};
		callback.searchByDate(selectDay, lastSeq);
	}

	@Override
	public void onVisibilityChanged(boolean visibility) {

	}

	@Override
	public void onSearchResult(Object map, int seq) {

		// The loading indicator is hidden first, whatever the result.
		callback.setLoading(false, "");

		if (map != null) {
			// The grid is cached under seq minus 10000 and drawn as rows. It is marked dirty so
			// that steps and scroll-end seeks act on it, and then the player seeks to it.
			this.frameCache.put(seq - 10000, (char[][]) map);
			this.timeline.buildRows((char[][]) map);
			timeline.dirty = true;
			callback.refreshTimeline();
			callback.seekSearchedPlayer(seq);
		} else {
			// Without sub-stream auto-start an empty grid is shown and dirty is cleared, so stepping and
			// play-start updates are skipped.
			if(!callback.isSubStreamAutoStart(seq)) {
				this.timeline.clearRows();
				this.timeline.buildRows(this.timeline.createEmptyGrid());
				timeline.dirty = false;
				callback.refreshTimeline();

				Toast.makeText(callback.getContext(), FunSDK.TS("Video_Not_Found"), Toast.LENGTH_SHORT).show();
			} else {
				// With sub-stream auto-start, an empty result instead switches that sequence to
				// the main stream and leaves the current grid as it is.
				callback.switchToMainStream(seq);
			}
		}
	}


}
