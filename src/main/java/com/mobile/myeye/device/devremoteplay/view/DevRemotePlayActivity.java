/*
 * Runs a remote playback screen for recorded video from one or more device channels, acting as the
 * view half of a PlaybackController whose presenter is a TimelinePlayer built from the launching
 * intent's start time. initData inflates the layout, finds the views, then builds RecordPlayer
 * objects from the presenter's play info list and sends each device two capability queries tagged
 * with the player's index. OnFunSDKResult uses those replies to set record mode and start each
 * player's file search. The presenter is registered as listener on the players, timeline, windows,
 * date picker and file fragment. The overridden controller methods keep the players array, the
 * shared TimeGridModel from presenter.getSearchResult(), the timeline adapter and the file
 * fragment in step. Two index spaces run side by side: window indexes into players, and search
 * sequence numbers equal to the index plus 10000.
 */
package com.mobile.myeye.device.devremoteplay.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.lib.bean.PlayInformation;
import com.lib.bean.SystemFunctionBean;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.dialog.DeviceListDialog;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.fragment.PlayBackByFileFragment;
import com.mobile.myeye.widget.HorizontalListView;
import com.mobile.myeye.widget.NewMultiWinLayout;
import com.mobile.myeye.widget.SwitchFishEyeView;
import com.taba.cctvpro.R;

import app.util.PreferenceStore;

import app.playback.PlaybackController;
import app.playback.PlaybackView;
import app.base.BaseActivity;
import app.adapters.MatchRoundAdapter;
import app.devices.TimeGridModel;
import app.device2.DeviceManager;
import app.player.timeline.TimelinePlayer;
import app.fisheye.player.FishEyePlayerBase;
import playback.RecordPlayer;
import playback.RecordPlayerBase;
import config.ByteConverter;
import util.ResUtils;
import util.DensityUtil;
import ui.dialog.LoadingDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly every handler indexes players with multiWinLayout.getSelectedId(), so the selected window
 * id has to stay inside the players array after every rebuild.
 */
public class DevRemotePlayActivity extends app.base.BaseActivity implements PlaybackController {

    public NewMultiWinLayout multiWinLayout;
    public RadioGroup timeTypeGroup;
    public ImageView switchWindowButton;
    public FrameLayout bannerLayout;
    public TextView dateText;
    public DatePickerDialog datePickerDialog;
    public FrameLayout fishEyeContainer;
    public TextView tipText;
    public HorizontalListView timeline;
    public LinearLayout speedBar;
    public DeviceListDialog deviceListDialog;
    /**
     * Indexed by window position. Every entry this class creates is a RecordPlayer, which is why
     * setSpeedLabel and onWindowSelectChanged can cast entries to it. Searches tag each player
     * with its index plus 10000, so players[2] searches with sequence 10002.
     */
    public RecordPlayerBase[] players;
    /**
     * Built as a TimelinePlayer in initPlayback and cast back to that type there so it can serve
     * as the radio group's listener.
     */
    public PlaybackView presenter;
    /**
     * Only stored and returned by setPlayInfoMap and getPlayInfoMap within this class.
     */
    public HashMap<String, PlayInformation> playInfoMap;
    public MatchRoundAdapter timelineAdapter;
    public TextView speedText;
    public LinearLayout fragmentContainer;
    public PlayBackByFileFragment fileFragment;
    public SwitchFishEyeView fishEyeView;
    /**
     * Replaced by recreateFishEyeView, setFishEyeMode and showFishEyeOnMaximize. setFishEyeMode
     * switches it between bottom-start and start, vertically centred gravity.
     */
    public FrameLayout.LayoutParams fishEyeParams;
    /**
     * The same LayoutParams object that fishEyeContainer holds, edited in place by initPlayback
     * and onConfigurationChanged.
     */
    public RelativeLayout.LayoutParams videoLayoutParams;
    /**
     * Measured once in initView. It is reused for the portrait video height, which is three
     * quarters of it, and for the timeline's pixel-to-time mapping.
     */
    public int screenWidth;
    /**
     * The window attributes read in initView. onResume raises their brightness to full when the
     * auto-brightness preference is on.
     */
    public WindowManager.LayoutParams windowParams;
    public ScrollView scrollView;
    /**
     * Set only in onConfigurationChanged and false at start, so the landscape branches of
     * hideControls and onPlayStateChanged run only after a landscape change has been reported.
     */
    public boolean isLandscape;
    /**
     * Set after every onStop and cleared by the next onStart, which re-runs the file search
     * because onStop stopped each stream. It starts false, so the first onStart runs no search.
     */
    public boolean needsReload;
    public TextView timerText;
    public ImageButton streamTypeButton;

    public void setPlayInfoMap(HashMap<String, PlayInformation> map) {
        this.playInfoMap = map;
    }

    /**
     * Wires the presenter as listener, sets up the date picker, creates one player per play info
     * entry and builds the timeline adapter. The fields set by initView must already exist. If
     * getPlayInfoList returns null or an empty list, players keeps the length of getCount() with
     * every entry null, and no device query is sent.
     */
    public final void initPlayback() {
        // getStringExtra gives null when the intent carries no start time, and that null is what
        // TimelinePlayer receives.
        String startTime = getIntent().getStringExtra("startTime");

        presenter = new TimelinePlayer(startTime, this);
        // The cast holds because presenter was built as a TimelinePlayer on the line above.
        timeTypeGroup.setOnCheckedChangeListener((TimelinePlayer) presenter);
        timeline.setOnScrollListener(presenter);
        deviceListDialog.setCloseListener(presenter);

        presenter.createHandler();

        /******************** 设置时间选择控件 ******************/
        dateText.setText(presenter.getSelectedDate().get(Calendar.YEAR)
                + "-" + (presenter.getSelectedDate().get(Calendar.MONTH) + 1) + "-"
                + presenter.getSelectedDate().get(Calendar.DAY_OF_MONTH));

        // The picker is built with a null date-set listener, so picking a day has no effect until
        // one of the buttons set below is pressed.
        datePickerDialog = new DatePickerDialog(this, null,
                presenter.getSelectedDate().get(Calendar.YEAR),
                presenter.getSelectedDate().get(Calendar.MONTH),
                presenter.getSelectedDate().get(Calendar.DAY_OF_MONTH));
        // The deprecated Date constructor takes the year minus 1900. For a selected year Y, the
        // maximum is therefore the last second of Y and the minimum is January 1 of Y minus 20. An
        // exception from either call is printed, and any bound not yet set is skipped.
        int startYear = presenter.getSelectedDate().get(Calendar.YEAR);
        try {
            datePickerDialog.getDatePicker().setMaxDate((new Date(startYear - 1900,
                    Calendar.DECEMBER, 31, 23, 59, 59)).getTime());
            datePickerDialog.getDatePicker().setMinDate((new Date(startYear - 1920,
                    Calendar.JANUARY, 1, 0, 0, 0)).getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both buttons report to the presenter. The chosen date is applied by applyPickedDate, which
        // reads it back from the picker.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, FunSDK.TS("Yes"), presenter);
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, FunSDK.TS("Cancel"), presenter);

        // Three entries, for example, give a four-window layout.
        multiWinLayout.setViewCount(getWindowCountFor(presenter.getCount()));
        multiWinLayout.setMultiWinClickListener(presenter);

        /********************** 设置播放控件 ************************/
        players = new RecordPlayerBase[presenter.getCount()];
        List<PlayInfo> playInfoList = presenter.getPlayInfoList();
        if (playInfoList != null && playInfoList.size() > 0) {
            LoadingDialog.init(this);
            setLoading(true, FunSDK.TS("Search_File"));
            for (int index = 0; index < playInfoList.size(); ++index) {
                H264_DVR_FINDINFO findInfo = new H264_DVR_FINDINFO();

                // Calendar months are zero-based, so the month is shifted up by one. The same
                // shift appears in every date array this class builds from the selected date.
                findInfo.st_2_startTime.st_0_dwYear = presenter.getSelectedDate().get(Calendar.YEAR);
                findInfo.st_2_startTime.st_1_dwMonth = presenter.getSelectedDate().get(Calendar.MONTH) + 1;
                findInfo.st_2_startTime.st_2_dwDay = presenter.getSelectedDate().get(Calendar.DAY_OF_MONTH);
                // Every player starts with stream type 0 in its find info. A capability reply can
                // later move it to stream type 1.
                findInfo.st_6_StreamType = 0;
                findInfo.st_0_nChannelN0 = playInfoList.get(index).getChannel();

                players[index] = new RecordPlayer(this, 1, null, findInfo,
                        playInfoList.get(index).getDevId(), playInfoList.get(index).getChannel());

                players[index].setSearchListener(presenter);
                players[index].setPlayInfoListener(presenter);
                players[index].setViewListener(presenter);
                players[index].setPathCallback(presenter);
                // The player index is passed with both queries, and OnFunSDKResult treats
                // content.seq as a players index. Reordering players while replies are pending
                // would route a reply to the wrong window.
                FunSDK.DevCmdGeneral(allocHandle(), players[index].getDeviceName(), 1360, "SupportExtRecord",
                        -1, 5000, null, 1, index);
                FunSDK.DevGetConfigByJson(allocHandle(), players[index].getDeviceName(), "SystemFunction", 4096, -1, 5000, index);
            }
        }
        // The layout receives this array object, so after players is replaced, rebuildPlayers has
        // to call setWindows again.
        multiWinLayout.setWindows(players);
        multiWinLayout.setOnMultiWndListener(presenter);
        multiWinLayout.setOnPageChangeListener(presenter);

        /********************* 设置时间轴 ****************************/
        timelineAdapter = new MatchRoundAdapter(this, presenter.getSearchResult().rows,
                screenWidth, presenter.getSearchResult().columns, presenter.getSearchResult().intervalMinutes);
        timeline.setAdapter(timelineAdapter);
        timeline.setScrollParameter(presenter.getZoomScale());

        /*******************配置搜索列表显示****************************/
        fileFragment.setPlayController(presenter);
        fileFragment.setProgressListener(presenter);
        videoLayoutParams = (RelativeLayout.LayoutParams) fishEyeContainer.getLayoutParams();
        // 320f / 240f is 4/3, so the video area gets a 4:3 height in portrait. A 1080 px wide
        // screen yields 810 px.
        videoLayoutParams.height = (int) ((float) screenWidth / (320f / 240f));
    }

    /**
     * Measures the screen, looks up the layout's views, and inserts a HorizontalListView that the
     * layout itself does not contain. Must run after setContentView and before initPlayback, which
     * relies on every field set here.
     */
    public final void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        windowParams = getWindow().getAttributes();
        multiWinLayout = this.findViewById(R.id.mywndviews);
        timeTypeGroup = this.findViewById(R.id.switch_time_type);
        switchWindowButton = this.findViewById(R.id.switch_window);
        bannerLayout = this.findViewById(R.id.banner_fl);
        dateText = this.findViewById(R.id.tv_date);
        // Paint.setFlags replaces all flags at once, so anti-aliasing is switched back on right
        // after the underline flag is set.
        dateText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        dateText.getPaint().setAntiAlias(true);
        fishEyeContainer = this.findViewById(R.id.fl);
        tipText = findViewById(R.id.tv_tip);
        tipText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tipText.getPaint().setAntiAlias(true);
        speedBar = this.findViewById(R.id.control_speed_bar);
        timeline = new HorizontalListView(this, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        timeline.setLayoutParams(params);
        // Index 0 makes the timeline the banner's first child, so the views already in the banner
        // draw above it.
        bannerLayout.addView(timeline, 0);
        deviceListDialog = new DeviceListDialog();
        speedText = findViewById(R.id.play_speed);
        fragmentContainer = findViewById(R.id.remote_activity_ll_fragment);
        FragmentManager fm = getSupportFragmentManager();
        // Some callbacks check fileFragment for null, but initPlayback and loadFileList use it
        // directly. The layout therefore has to provide this fragment.
        this.fileFragment = (PlayBackByFileFragment) fm.findFragmentById(R.id.record_by_file_fragment);
        timerText = findViewById(R.id.txt_timer);
        scrollView = findViewById(R.id.scrollView);
        streamTypeButton = findViewById(R.id.record_stream_type);
    }

    /**
     * Checks recording on stream 0 only. When the player is not recording, it also clears the
     * timer text so a stopped recording leaves no stale seconds on screen.
     */
    public final void updateRecordButton(FishEyePlayerBase player) {
        if (player.isRecording(0)) {
            setImageViewResource(R.id.record_video, R.drawable.btn_recording1);
        } else {
            setImageViewResource(R.id.record_video, R.drawable.btn_record1);
            ((TextView) findViewById(R.id.txt_timer)).setText("");
        }
    }

    /**
     * Updates both the shared label and the selected player's own copy. onWindowSelectChanged
     * reads that copy back when the selection returns to this window.
     */
    public final void setSpeedLabel(String text) {
        speedText.setText(text);
        ((RecordPlayer) players[multiWinLayout.getSelectedId()]).setSpeedText(text);
    }

    /**
     * The panel is removed first so it is never attached twice. A new panel is built only when the
     * old one belongs to a different player than the selected window. Either way, it is then
     * pointed at the selected device and channel.
     */
    public final void refreshFishEyeView() {
        fishEyeContainer.removeView(fishEyeView);
        if (!fishEyeView.getPlayer().equals(players[multiWinLayout.getSelectedId()])) {
            recreateFishEyeView();
            fishEyeContainer.addView(this.fishEyeView);
        } else {
            fishEyeContainer.addView(this.fishEyeView);
        }

        this.fishEyeView.setFishShow(players[multiWinLayout.getSelectedId()].getDeviceName(),
                players[multiWinLayout.getSelectedId()].getChannelId());
    }

    /**
     * Any count from 2 to 4, and any count of 0 or less, gives 4. Any count above 4 gives 0; for
     * example, 6 gives 0, and rebuildPlayers passes that 0 straight to setViewCount.
     */
    public final int getWindowCountFor(int count) {
        if (count == 1) {
            return 1;
        } else {
            return count <= 4 ? 4 : 0;
        }
    }

    /**
     * Starts a new search on every player for the selected date. It then clears all channel masks,
     * so onWindowSelectChanged shows an empty grid until new masks arrive, and hands the date and
     * play info to the file list.
     */
    public final void searchFileRecords() {
        setLoading(true, FunSDK.TS("Search_File"));
        int[] date = new int[]{presenter.getSelectedDate().get(Calendar.YEAR), presenter.getSelectedDate().get(Calendar.MONTH) + 1,
                presenter.getSelectedDate().get(Calendar.DAY_OF_MONTH)};
        // Search sequence numbers are the player index plus 10000
        for (int i = 0; i < this.players.length; ++i) {
            players[i].searchByDate(date, 10000 + i);
        }
        this.presenter.getChannelMasks().clear();
        this.fileFragment.setPlayInfos(date, presenter.getPlayInfoList());
    }

    /**
     * Works like searchFileRecords for one player: only the mask at index is dropped, and the file
     * list still receives the whole play info list. No loading dialog is shown here; the
     * stream-type button shows one itself before calling this.
     */
    public final void searchFilesForPlayer(int index) {
        int[] date = new int[]{presenter.getSelectedDate().get(Calendar.YEAR), presenter.getSelectedDate().get(Calendar.MONTH) + 1, presenter.getSelectedDate().get(Calendar.DAY_OF_MONTH)};
        players[index].searchByDate(date, 10000 + index);
        presenter.getChannelMasks().remove(index);
        fileFragment.setPlayInfos(date, presenter.getPlayInfoList());
    }

    /**
     * Toggles recording on the selected window. A recording shorter than 4000 ms keeps running, a
     * toast is shown, and the method returns before the button refresh. Starting needs status 0.
     * Status 1 shows the pause message, and any other status shows the buffering message. Only a
     * startRecord that returns true starts the presenter's timer.
     */
    public final void onRecordClick() {
        if (this.players[this.multiWinLayout.getSelectedId()].isRecording(0)) {
            if (this.players[this.multiWinLayout.getSelectedId()].getRecordDuration() < 4000L) {
                Toast.makeText(this, FunSDK.TS("Record_Time_Too_Short"), Toast.LENGTH_SHORT).show();
                return;
            }
            // Reached only at 4000 ms or more. Here the presenter timer is stopped with true,
            // whereas stopRecordingOfPlayer passes false.
            String path = this.players[this.multiWinLayout.getSelectedId()].stopRecordAndGetPath(0);
            Toast.makeText(this, FunSDK.TS("Record_success") + ':' + path, Toast.LENGTH_SHORT).show();
            presenter.stopRecordTimer(multiWinLayout.getSelectedId(), true);
        } else {
            if (this.players[this.multiWinLayout.getSelectedId()].getStatus(0) == 0) {
                if (this.players[this.multiWinLayout.getSelectedId()].startRecord(0, MyEyeApplication.defaultVideoSavePath)) {
                    int selectedId = this.multiWinLayout.getSelectedId();
                    this.presenter.startRecordTimer(selectedId);
                }
            } else if (this.players[this.multiWinLayout.getSelectedId()].getStatus(0) == 1) {
                Toast.makeText(this, FunSDK.TS("record_failure_pause"), Toast.LENGTH_SHORT).show();
            } else if (this.players[this.multiWinLayout.getSelectedId()].getStatus(0) != 0) {
                Toast.makeText(this, FunSDK.TS("waiting_buffering"), Toast.LENGTH_SHORT).show();
            }

        }
        updateRecordButton(this.players[this.multiWinLayout.getSelectedId()]);
    }

    @Override
    public void initData(Bundle bundle) {
        // The order matters: initView needs the inflated layout, and initPlayback reads the fields
        // initView sets.
        this.setContentView(R.layout.dev_remote_play_activity);
        this.initView();
        this.initPlayback();
    }

    @Override
    public void initViews() {
        // The fish-eye panel of the selected window, as the live view builds it; added after the
        // screen's click pass, which would give its icons this screen's listener.
        recreateFishEyeView();
        fishEyeContainer.addView(fishEyeView);
    }

    /**
     * Writes the new interval into the shared model and replaces the adapter's rows, columns and
     * interval. The scroll parameter is read from the presenter's zoom scale only after the
     * interval has changed.
     */
    @Override
    public void setTimelineInterval(int intervalMinutes) {
        TimeGridModel result = presenter.getSearchResult();
        result.setIntervalMinutes(intervalMinutes);
        this.timelineAdapter.updateData(result.rows, result.columns, intervalMinutes);
        timeline.setScrollParameter(presenter.getZoomScale());
        timelineAdapter.notifyDataSetChanged();
    }

    @Override
    public void switchToMainStream(int channelIndex) {
        for (int index = 0; index < this.players.length; ++index) {
            // Search results come back with channelIndex equal to the player index plus 10000.
            // Only the matching player is switched to stream type 0 with auto-start off, so
            // isSubStreamAutoStart is false for it until applyPickedDate turns auto-start back on.
            if (channelIndex == index + 10000) {
                this.players[index].setStreamType(0);
                this.players[index].setAutoStart(false);
                if (index == this.multiWinLayout.getSelectedId()) {
                    // The stream button only reflects the selected window. Other windows take the
                    // new type silently, and the icon catches up when onWindowSelectChanged
                    // selects them.
                    this.streamTypeButton.setImageResource(com.taba.cctvpro.R.drawable.hd);
                }

                // Restarts only this player's search, now on stream type 0.
                searchFilesForPlayer(index);
            }
        }
    }

    @Override
    public boolean isSubStreamAutoStart(int channelIndex) {
        boolean state = false;
        for (int index = 0; index < this.players.length; ++index) {
            if (channelIndex == 10000 + index) {
                state = this.players[index].getStreamType() == 1 && this.players[index].isAutoStart();
            }
        }
        return state;
    }

    @Override
    public void onWindowSelectChanged(int channelIndex, boolean enabled) {
        // Here channelIndex is a window index into players, not the 10000-based search sequence
        // used by switchToMainStream, isSubStreamAutoStart and searchByDate. Passing false does
        // nothing.
        if (enabled) {
            // Under status 0, the voice icon follows isStreaming. When that is false, sound is
            // also disabled so the icon and the player agree. Any other status shows the
            // highlighted play icon.
            if (this.players[channelIndex].getStatus(0) == 0) {
                if (this.players[channelIndex].isStreaming(0)) {
                    setImageViewResource(R.id.voice_switch, R.drawable.btn_voice_selected);
                } else {
                    this.players[channelIndex].disableSound(0);
                    setImageViewResource(R.id.voice_switch, R.drawable.btn_voice_normal1);
                }
                setImageButtonResource(R.id.control_play, R.drawable.btn_play_normal);
            } else {
                setImageButtonResource(R.id.control_play, R.drawable.btn_play_highlighted);
            }

            // With a stored mask for this window, rows are rebuilt from it and dirty is set, which
            // lets onTimelineScrollStarted compute a time. Without one, the grid is reset to an
            // empty one and dirty is cleared, so drag-start handling returns early.
            boolean hasMask = presenter.getChannelMasks().get(channelIndex) != null;
            if (hasMask) {
                System.out.println(BaseActivity.TAG + this.multiWinLayout.getSelectedId());
                presenter.getSearchResult().buildRows(presenter.getChannelMasks().get(channelIndex));
                presenter.getSearchResult().dirty = true;
                timelineAdapter.notifyDataSetChanged();
            } else {
                presenter.getSearchResult().clearRows();
                presenter.getSearchResult().buildRows(presenter.getSearchResult().createEmptyGrid());
                presenter.getSearchResult().dirty = false;
                timelineAdapter.notifyDataSetChanged();
            }
            // While this window records, its timer text is restored from the presenter's
            // per-window seconds; a value of 12 shows as 12'.
            if (this.players[channelIndex].isRecording(0)) {
                ((TextView) findViewById(R.id.txt_timer)).setText(this.presenter.getRecordSeconds()[channelIndex] + "'");
            }

            // The stream-type button is shown only for players in record mode. Its icon is hd for
            // stream type 0 and sd for any other type.
            if (this.players[channelIndex].isRecordMode()) {
                if (this.players[channelIndex].getStreamType() == 0) {
                    this.streamTypeButton.setImageResource(com.taba.cctvpro.R.drawable.hd);
                } else {
                    this.streamTypeButton.setImageResource(com.taba.cctvpro.R.drawable.sd);
                }
                streamTypeButton.setVisibility(View.VISIBLE);
                findViewById(R.id.line_stream_type).setVisibility(View.VISIBLE);
            } else {
                streamTypeButton.setVisibility(View.GONE);
                findViewById(R.id.line_stream_type).setVisibility(View.GONE);
            }
            // Restores the speed label that setSpeedLabel saved on this window's player.
            speedText.setText(((RecordPlayer) this.players[channelIndex]).getSpeedText());
            updateRecordButton(this.players[channelIndex]);

            // Exceptions from the file model are printed and swallowed, so the controls updated
            // above stay updated even if the file list fails.
            try {
                if (fileFragment != null) {
                    this.fileFragment.getFileModel().loadFiles(channelIndex);
                    this.fileFragment.refreshDevice(channelIndex);
                    if (this.fileFragment.getFileModel().fileList.size() > 0) {
                        fragmentContainer.setVisibility(View.VISIBLE);
                    } else {
                        fragmentContainer.setVisibility(View.GONE);
                    }
                } else {
                    this.players[channelIndex].disableSound(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a search sequence back to a player index: 10001 selects players[1]. A sequence outside
     * 10000 to 10000 plus the array length minus one throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void searchByDate(int[] dateParts, int channelOrder) {
        this.players[channelOrder - 10000].searchByDate(dateParts, channelOrder);
    }

    /**
     * The code splits time as seconds into the day and moves both the timeline and the tip label
     * there. For example, 3725 with intervalMinutes 10, columns 6 and a 1080 px screen gives
     * totalMinutes 62, itemIndex 6, an item width of 180 px, itemOffset 2 + 5/60, an offset of 37
     * px and a scroll to 1117 px. The model's minute field receives the seconds part, 5.
     */
    @Override
    public void scrollTimelineTo(long time) {
        TimeGridModel result = presenter.getSearchResult();
        result.minute = (int) (time % 60L);
        int totalMinutes = (int) (time / 60L);
        int hours = (int) (time / 3600L);
        int minutes = (int) (time % 3600L / 60L);
        result.setPosition((int) time);
        int itemIndex = totalMinutes / result.intervalMinutes;
        float itemOffset = (float) (totalMinutes % result.intervalMinutes) + (float) result.minute / 60.0F;
        int visibleItems = result.columns;
        // screenWidth / visibleItems is integer division, so the item width is rounded down when
        // the width does not divide evenly; 1080 / 7 gives 154 px.
        int offset = (int) (itemOffset * (float) (this.screenWidth / visibleItems) / (float) result.intervalMinutes);
        this.timeline.scrollToX(itemIndex * (this.screenWidth / visibleItems) + offset);
        String timeText = ResUtils.formatTime(hours, minutes, result.minute);
        this.tipText.setText(timeText);
        if (this.fileFragment != null) {
            this.fileFragment.onGalleryScroll((int) ResUtils.toSeconds(hours, minutes, result.minute));
        }
    }

    /**
     * Shows the selected window's seconds only while it records, and otherwise clears the label.
     */
    @Override
    public void updateRecordTimer() {
        if (players[multiWinLayout.getSelectedId()].isRecording(0)) {
            ((TextView) findViewById(R.id.txt_timer)).setText(this.presenter.getRecordSeconds()[multiWinLayout.getSelectedId()] + "'");
        } else {
            ((TextView) findViewById(R.id.txt_timer)).setText("");
        }
    }

    @Override
    public void clearRecordTimer() {
        ((TextView) findViewById(R.id.txt_timer)).setText("");
    }

    /**
     * Routes device replies by message.what, and both handled cases treat content.seq as a players
     * index. Other values of what are ignored, and the method returns 0 in every case.
     */
    @Override
    public int OnFunSDKResult(Message message, MsgContent content) {
        switch (message.what) {
            // Acts only when arg1 is positive, the payload is non-empty and content.str names
            // SystemFunction. When OtherFunction reports SupportExtPlayBack and seq fits the
            // array, the player is put in record mode on stream type 1 and the stream-type
            // controls appear. This case starts no search.
            case 5128:
                if (message.arg1 > 0) {
                    byte[] pData;
                    if ((pData = content.pData) != null && pData.length > 0 && "SystemFunction".equals(content.str)) {
                        HandleConfigData<SystemFunctionBean> configData = new HandleConfigData<>();
                        if (configData.getDataObj(ByteConverter.bytesToString(content.pData), SystemFunctionBean.class)) {
                            SystemFunctionBean systemFunction = (SystemFunctionBean) configData.getObj();
                            SystemFunctionBean.OtherFunction otherFunction = systemFunction.OtherFunction;
                            if (otherFunction != null && otherFunction.SupportExtPlayBack && content.seq <= players.length - 1) {
                                this.players[content.seq].setRecordMode(true);
                                this.players[content.seq].setStreamType(1);
                                this.streamTypeButton.setVisibility(View.VISIBLE);
                                this.findViewById(R.id.line_stream_type).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                break;
            case 5131:
                // Replies for any other string fall through to the break without changes.
                if (content.str.equals("SupportExtRecord")) {
                    // content.seq is the player index sent with the query. A reply whose index is
                    // past the current array leaves record mode unchanged and starts no search.
                    if (content.seq > players.length - 1) {
                        break;
                    }
                    // A negative arg1 still starts the file search for that player, leaving its
                    // record mode and stream type as they were.
                    if (message.arg1 < 0) {
                        this.searchFilesForPlayer(content.seq);
                    } else {
                        byte[] data;
                        // A reply with arg1 of 0 or more but no payload changes nothing and starts
                        // no search.
                        if ((data = content.pData) != null && data.length > 0) {
                            String jsonString = ByteConverter.bytesToString(data);
                            try {
                                JSONObject json = new JSONObject(jsonString);
                                if (json.has("SupportExtRecord")) {
                                    JSONObject object = json.getJSONObject("SupportExtRecord");
                                    if (object.has("AbilityPram")) {
                                        String abilityPram = object.getString("AbilityPram");
                                        // The ability value is accepted as 1 or 2, either as the
                                        // parsed number or as the exact hex strings. For example,
                                        // "0x00000002" turns on record mode and stream type 1.
                                        int intFromHex = HandleConfigData.getIntFromHex(abilityPram);
                                        if (intFromHex == 1 || intFromHex == 2 ||
                                                "0x00000001".equals(abilityPram) ||
                                                "0x00000002".equals(abilityPram)) {
                                            players[content.seq].setRecordMode(true);
                                            players[content.seq].setStreamType(1);
                                            streamTypeButton.setVisibility(View.VISIBLE);
                                            findViewById(R.id.line_stream_type).setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                                // Runs whether or not record mode changed. A JSONException skips
                                // it, so a malformed reply leaves that player without a search.
                                this.searchFilesForPlayer(content.seq);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
        }

        return 0;
    }

    @Override
    public void onTimelineScrollFinished() {
        // Thumbnails are requested only when the fragment exists; smooth scrolling is restored
        // either way.
        if (this.fileFragment != null) {
            this.fileFragment.showThumb();
        }
        this.scrollView.setSmoothScrollingEnabled(true);
    }

    @Override
    public void cancelDatePicker() {
        datePickerDialog.cancel();
    }

    /**
     * Acts only when the presenter is not playing and timeList holds at least three parts, and
     * only for replies whose sender equals the selected player's device handle. If that player has
     * no date text, the reply's time is applied directly. Otherwise the file time parts are joined
     * and compared with the date text, and an earlier string moves the timeline to 00:00:00.
     */
    @Override
    public void onFileListResult(String[] fileTimeList, String[] timeList, MsgContent content) {
        if (!this.presenter.isPlaying() && timeList.length >= 3) {
            if (content.sender != this.players[this.multiWinLayout.getSelectedId()].getDeviceHandle()) {
                return;
            }

            String dateText = this.players[this.multiWinLayout.getSelectedId()].getDateText();
            if (dateText == null || dateText.length() <= 0) {
                this.applyTimeSelection(timeList);
                return;
            }

            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < fileTimeList.length; ++i) {
                builder.append(fileTimeList[i]).append("-");
            }

            // Drops the trailing '-', so parts A, B and C become "A-B-C". compareTo is
            // lexicographic, so both strings need the same zero-padded layout for string order to
            // follow time order.
            builder = new StringBuilder(builder.substring(0, builder.length() - 1));
            if (builder.toString().compareTo(dateText) < 0) {
                this.applyTimeSelection(new String[]{"00", "00", "00"});
            } else {
                this.applyTimeSelection(timeList);
            }
        }

    }

    /**
     * When the layout is not maximized, this hides the speed bar and fish-eye panel and zooms
     * every player with 4. When maximized, it refreshes the panel and zooms with 1. Landscape uses
     * the full screen size from DensityUtil, while portrait uses screenWidth by a 4:3 height, such
     * as 1080 by 810.
     */
    @Override
    public void hideControls() {
        if (this.fishEyeView != null && this.fishEyeView.isShown()) {
            // Fish panels are collapsed first, and only while the panel is on screen.
            this.fishEyeView.collapseFishPanels();
        }

        if (!this.multiWinLayout.isMaximized()) {
            this.speedBar.setVisibility(View.GONE);
            this.fishEyeContainer.removeView(this.fishEyeView);
            if (this.isLandscape) {
                for (int i = 0; i < this.players.length; ++i) {
                    this.players[i].setZoom(1.7777778F, 4, DensityUtil.getScreenWidth(this), DensityUtil.getScreenHeight(this));
                }
            } else {
                int height = (int) ((float) this.screenWidth / (320f / 240f));

                for (int i = 0; i < this.players.length; ++i) {
                    this.players[i].setZoom(1.7777778F, 4, this.screenWidth, height);
                }
            }
        } else {
            this.refreshFishEyeView();
            if (this.isLandscape) {
                for (int i = 0; i < this.players.length; ++i) {
                    this.players[i].setZoom(1.7777778F, 1, DensityUtil.getScreenWidth(this), DensityUtil.getScreenHeight(this));
                }
            } else {
                for (int i = 0; i < this.players.length; ++i) {
                    this.players[i].setZoom(1.7777778F, 1, this.screenWidth, (int) ((float) this.screenWidth / (320f / 240f)));
                }
            }
        }
    }

    /**
     * A dialog shown here can always be cancelled by the user. Passing false only dismisses it,
     * and msg is then ignored.
     */
    @Override
    public void setLoading(boolean isLoading, String msg) {
        if (isLoading) {
            LoadingDialog.setCancelable(true);
            LoadingDialog.show(msg);
        } else {
            LoadingDialog.dismiss();
        }
    }

    /**
     * Handles the playback buttons for the selected window. control_play stops any recording
     * before toggling pause. The speed buttons map each label to a code: -8x to -3, -4x to -2, -2x
     * to -1, 1x to 0, 2x to 1, 4x to 2 and 8x to 3. Each speed button also closes the speed bar.
     */
    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.control_play:
                this.stopRecordingOfPlayer(this.multiWinLayout.getSelectedId());
                this.players[this.multiWinLayout.getSelectedId()].togglePause(0);
                // After the toggle, status 1 mutes a player whose isStreaming is true and shows
                // the highlighted play icon. Any other status shows the normal play icon.
                if (this.players[this.multiWinLayout.getSelectedId()].getStatus(0) == 1) {
                    if (this.players[this.multiWinLayout.getSelectedId()].isStreaming(0)) {
                        this.players[this.multiWinLayout.getSelectedId()].disableSound(0);
                        setImageButtonResource(R.id.voice_switch, R.drawable.btn_voice_normal1);
                    }
                    setImageButtonResource(R.id.control_play, R.drawable.btn_play_highlighted);
                } else {
                    setImageButtonResource(R.id.control_play, R.drawable.btn_play_normal);
                }
                break;
            case R.id.voice_switch:
                if (this.players[this.multiWinLayout.getSelectedId()].isStreaming(0)) {
                    this.players[this.multiWinLayout.getSelectedId()].disableSound(0);
                    this.setImageButtonResource(R.id.voice_switch, R.drawable.btn_voice_normal1);
                } else {
                    this.players[this.multiWinLayout.getSelectedId()].enableSound(0);
                    this.setImageButtonResource(R.id.voice_switch, R.drawable.btn_voice_selected);
                }
                break;
            case R.id.play_speed:
                // The bar toggles between VISIBLE and GONE. Because only GONE counts as hidden, an
                // INVISIBLE bar is set to GONE.
                if (speedBar.getVisibility() == View.GONE) {
                    speedBar.setVisibility(View.VISIBLE);
                } else {
                    speedBar.setVisibility(View.GONE);
                }
                break;
            case R.id.negative_speed_8:
                setPlaySpeed(-3);
                setSpeedLabel("-8x");
                speedBar.setVisibility(View.GONE);
                break;
            case R.id.negative_speed_4:
                setSpeedLabel("-4x");
                setPlaySpeed(-2);
                speedBar.setVisibility(View.GONE);
                break;
            case R.id.negative_speed_2:
                setSpeedLabel("-2x");
                setPlaySpeed(-1);
                speedBar.setVisibility(View.GONE);
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.positive_speed_1:
                setSpeedLabel("1x");
                setPlaySpeed(0);
                speedBar.setVisibility(View.GONE);
                break;
            case R.id.positive_speed_2:
                setSpeedLabel("2x");
                setPlaySpeed(1);
                speedBar.setVisibility(View.GONE);
                break;
            case R.id.positive_speed_4:
                setSpeedLabel("4x");
                setPlaySpeed(2);
                speedBar.setVisibility(View.GONE);
                break;
            case R.id.positive_speed_8:
                setSpeedLabel("8x");
                setPlaySpeed(3);
                speedBar.setVisibility(View.GONE);
                break;
            case R.id.tv_date:
                // The check keeps a second tap from re-showing a picker that is already open.
                if (!datePickerDialog.isShowing()) {
                    datePickerDialog.show();
                }
                break;
            case R.id.switch_window:
                // A window count of 1 switches to four windows, and any other value switches to
                // one. Both rebuild every player and restart the file search.
                if (presenter.getWindowCount() == 1) {
                    rebuildPlayers(presenter.getPlayInfoList(), 4);
                    switchWindowButton.setImageResource(R.drawable.remote_playback_four);
                    presenter.setWindowCount(4);
                    hideSpeedBarAndFishEye();
                } else {
                    rebuildPlayers(presenter.getPlayInfoList(), 1);
                    switchWindowButton.setImageResource(com.taba.cctvpro.R.drawable.remote_playback_single);
                    presenter.setWindowCount(1);
                    this.reapplyFishEye();
                }
                break;
            case R.id.capture_picture:
                // The toast appears only when captureImage returns non-null, and it shows the save
                // folder rather than a file path.
                if (this.players[this.multiWinLayout.getSelectedId()].captureImage(0, MyEyeApplication.defaultImgSavePath) != null) {
                    Toast.makeText(this, FunSDK.TS("Catch_image_success") + ":" + MyEyeApplication.defaultImgSavePath, Toast.LENGTH_SHORT).show();
                }
                break;
            // Any stream type other than 1 becomes 1, and 1 becomes 0. The channel is replayed,
            // this player's file search re-runs, hour and minute on the shared model are reset to
            // 0, and the label returns to 1x.
            case R.id.record_stream_type:
                if (this.players[this.multiWinLayout.getSelectedId()].getStreamType() == 1) {
                    this.players[this.multiWinLayout.getSelectedId()].setStreamType(0);
                    this.streamTypeButton.setImageResource(com.taba.cctvpro.R.drawable.hd);
                } else {
                    this.players[this.multiWinLayout.getSelectedId()].setStreamType(1);
                    this.streamTypeButton.setImageResource(com.taba.cctvpro.R.drawable.sd);
                }

                this.players[this.multiWinLayout.getSelectedId()].replayChannel();
                setLoading(true, FunSDK.TS("Search_File"));
                this.searchFilesForPlayer(this.multiWinLayout.getSelectedId());
                presenter.getSearchResult().hour = 0;
                presenter.getSearchResult().minute = 0;
                setSpeedLabel("1x");
                break;
            case R.id.record_video:
                this.onRecordClick();
                break;
            default:
        }
    }

    /**
     * In landscape, the back key switches to portrait instead of leaving. It moves the fish-eye
     * panel to its portrait gravity and asks the presenter to send message 2 after 1000 ms. In
     * portrait it falls through to the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.setFishEyeMode(1);
            presenter.sendDelayedMessage(2, 1000L);
            return;
        }

        super.onBackPressed();
    }

    /**
     * Portrait shows the top and bottom bars, sizes the video area to screenWidth by a 4:3 height
     * and puts the panel at the bottom-start. Landscape hides those bars, lets the video fill its
     * parent and centres the panel vertically. isLandscape is updated for later calls, and every
     * player is re-zoomed for the new size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int i;
        if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
            this.findViewById(R.id.top_window).setVisibility(View.VISIBLE);
            this.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
            this.videoLayoutParams.height = (int) ((float) this.screenWidth / (320f / 240f));
            this.videoLayoutParams.width = this.screenWidth;
            this.setFishEyeMode(1);
            this.isLandscape = false;
            if (this.multiWinLayout.isMaximized()) {
                for (i = 0; i < this.players.length; ++i) {
                    // 1.7777778 equals 16/9. The second argument is 1 when the layout is maximized
                    // and 4 otherwise, matching hideControls and onPlayStateChanged.
                    this.players[i].setZoom(1.7777778F, 1, this.screenWidth, (int) ((float) this.screenWidth / (320f / 240f)));
                }
            } else {
                int height = (int) ((float) this.screenWidth / (320f / 240f));

                for (i = 0; i < this.players.length; ++i) {
                    this.players[i].setZoom(1.7777778F, 4, this.screenWidth, height);
                }
            }
        } else if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            findViewById(R.id.top_window).setVisibility(View.GONE);
            findViewById(R.id.bottom).setVisibility(View.GONE);
            videoLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            videoLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            this.setFishEyeMode(0);
            this.isLandscape = true;
            if (this.multiWinLayout.isMaximized()) {
                for (i = 0; i < this.players.length; ++i) {
                    this.players[i].setZoom(1.7777778F, 1, DensityUtil.getScreenWidth(this), DensityUtil.getScreenHeight(this));
                }
            } else {
                for (i = 0; i < this.players.length; ++i) {
                    this.players[i].setZoom(1.7777778F, 4, DensityUtil.getScreenWidth(this), DensityUtil.getScreenHeight(this));
                }
            }
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Stops playback on every player before the base class tears down. onStop only stops streams.
     */
    @Override
    public void onDestroy() {
        for (FishEyePlayerBase player : players) {
            player.stopPlayback(0);
        }
        super.onDestroy();
    }

    /**
     * Only the selected window's recording is stopped on pause; recordings in other windows keep
     * going.
     */
    @Override
    public void onPause() {
        if (this.players[this.multiWinLayout.getSelectedId()].isRecording(0)) {
            this.stopRecordingOfPlayer(this.multiWinLayout.getSelectedId());
        }

        super.onPause();
    }

    /**
     * Each player in status 1 is toggled once, and any recording on it is stopped first. A
     * maximized layout re-points the fish-eye panel at the selected channel. Brightness is raised
     * to full when the preference is set, and nothing in this class lowers it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        DeviceManager.getInstance().clearChannelNames();

        for (int i = 0; i < this.players.length; ++i) {
            FishEyePlayerBase player = this.players[i];
            if (player.getStatus(0) == 1) {
                if (player.isRecording(0)) {
                    this.stopRecordingOfPlayer(i);
                }

                player.togglePause(0);
            }
        }

        if (multiWinLayout.isMaximized()) {
            fishEyeView.setFishShow(players[multiWinLayout.getSelectedId()].getDeviceName(), players[multiWinLayout.getSelectedId()].getChannelId());
        }

        if (PreferenceStore.getInstance(this).getBoolean("is_auto_brightest", false)) {
            windowParams.screenBrightness = 1.0f;
            getWindow().setAttributes(windowParams);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (needsReload) {
            searchFileRecords();
            needsReload = false;
        }
    }

    /**
     * Stops each player's stream and sets needsReload after the base class runs, so the next
     * onStart runs searchFileRecords again.
     */
    @Override
    public void onStop() {
        for (FishEyePlayerBase player : players) {
            player.stopStream(0);
        }

        super.onStop();
        needsReload = true;
    }

    /**
     * Used when switching to four windows, where neither the speed bar nor the panel applies.
     */
    public void hideSpeedBarAndFishEye() {
        this.speedBar.setVisibility(View.GONE);
        this.fishEyeContainer.removeView(this.fishEyeView);
    }

    @Override
    public int getScreenWidth() {
        // Returns the screen width in pixels measured in initView.
        return this.screenWidth;
    }

    /**
     * Seeks the selected player, then moves the timeline to leftF, which scrollTimelineTo splits
     * as seconds.
     */
    @Override
    public void seekSelectedPlayer(int leftF, int rightF) {
        players[multiWinLayout.getSelectedId()].seekToTime(leftF, rightF);
        this.scrollTimelineTo(leftF);
    }

    /**
     * Reads the drag position back from the first visible item and stores it in the shared model.
     * Unlike onTimelineScrollStarted, it does not check dirty, and it marks the presenter busy
     * before reading.
     */
    @Override
    public void onTimelineScrolling() {
        TimeGridModel result = presenter.getSearchResult();
        if (timeline.getChildCount() == 0) {
            return;
        }

        presenter.setBusy(true);
        int x = timeline.getFirstVisiblePosition();
        View itemView = timeline.getChildAt(0);
        int left = itemView.getLeft();
        // Convert the scroll offset of the first visible item into minutes and seconds
        int offset = -1 * left * result.columns;
        // Example: a first item shifted 90 px left, with visibleItemCount 6, minutesPerItem 10 and
        // a 1080 px screen, gives offset 540 and 300 seconds. The minute becomes position*10 + 5
        // and the second becomes 0. This is the inverse of scrollTimelineTo.
        int seconds = offset * result.intervalMinutes * 60 / screenWidth;
        result.hour = x * result.intervalMinutes + (seconds / 60);
        result.minute = (seconds % 60);

        tipText.setText(ResUtils.formatSeconds(result.getTotalMinutes()));
    }

    /**
     * Same steps as the control_play button, without the sound handling.
     */
    @Override
    public void togglePause() {
        this.stopRecordingOfPlayer(this.multiWinLayout.getSelectedId());
        this.players[this.multiWinLayout.getSelectedId()].togglePause(0);
        if (this.players[this.multiWinLayout.getSelectedId()].getStatus(0) == 1) {
            this.setImageButtonResource(R.id.control_play, R.drawable.btn_play_highlighted);
        } else {
            this.setImageButtonResource(R.id.control_play, R.drawable.btn_play_normal);
        }

    }

    /**
     * Toggles each player once, so players in different states stay in different states.
     */
    @Override
    public void togglePauseAll() {
        for (RecordPlayerBase player : players) {
            player.togglePause(0);
        }
    }

    @Override
    public void updatePlayButtonAndFishEye() {
        if (this.players[this.multiWinLayout.getSelectedId()].getStatus(0) == 1) {
            this.setImageButtonResource(R.id.control_play, R.drawable.btn_play_highlighted);
        } else {
            this.setImageButtonResource(R.id.control_play, R.drawable.btn_play_normal);
        }

        if (this.multiWinLayout.isMaximized()) {
            this.refreshFishEyeView();
        } else {
            this.fishEyeContainer.removeView(this.fishEyeView);
        }

    }

    /**
     * Shows the dialog only if it is not already added, and toggles every player's pause once when
     * it does.
     */
    @Override
    public void showDeviceList() {
        if (!this.deviceListDialog.isAdded()) {
            this.deviceListDialog.show(this.getSupportFragmentManager(), "mDeviceListDialog");
            for (RecordPlayerBase player : this.players) {
                player.togglePause(0);
            }
        }
    }

    /**
     * Always updates the date label, but reloads only when year, month or day differ from the
     * selected date. Calendar.set(year, month, day) keeps the calendar's time of day, which
     * seekSearchedPlayer reads when a start time exists. Each player is replayed, record-mode
     * players go back to stream type 1, and every player gets auto-start on before the search.
     */
    @Override
    public void applyPickedDate() {
        int year = this.datePickerDialog.getDatePicker().getYear();
        int month = this.datePickerDialog.getDatePicker().getMonth();
        int day = this.datePickerDialog.getDatePicker().getDayOfMonth();
        this.dateText.setText(year + "-" + (month + 1) + "-" + day);
        // Both sides use zero-based months, so month is compared without the +1 used for the
        // label.
        if (this.presenter.getSelectedDate().get(Calendar.YEAR) != year
                || this.presenter.getSelectedDate().get(Calendar.MONTH) != month
                || this.presenter.getSelectedDate().get(Calendar.DAY_OF_MONTH) != day) {
            this.presenter.getSelectedDate().set(year, month, day);

            for (int i = 0; i < this.players.length; ++i) {
                this.players[i].replayChannel();
                if (this.players[i].isRecordMode()) {
                    this.players[i].setStreamType(1);
                }

                this.players[i].setAutoStart(true);
            }

            this.searchFileRecords();
        }

    }

    /**
     * Redraws from the adapter's current data without rereading rows, columns or interval from the
     * model, as setTimelineInterval does.
     */
    @Override
    public void refreshTimeline() {
        this.timelineAdapter.notifyDataSetChanged();
    }

    /**
     * Within this class, dirty is set only when onWindowSelectChanged builds rows from a channel
     * mask, so the drag-start time is computed only then and handed to the file list.
     */
    @Override
    public void onTimelineScrollStarted() {
        TimeGridModel result = presenter.getSearchResult();
        if (timeline.getChildCount() == 0 || !result.dirty) {
            return;
        }
        int grid;
        grid = timeline.getFirstVisiblePosition();
        View itemView = timeline.getChildAt(0);
        int itemWidth = itemView.getLeft();
        // Convert the scroll offset of the first visible item into minutes and seconds
        int offset = -1 * (itemWidth * result.columns);
        // Same conversion as onTimelineScrolling. Smooth scrolling is turned off after the file
        // list is located, and onTimelineScrollFinished turns it back on.
        int seconds = offset * result.intervalMinutes * 60 / screenWidth;
        result.hour = grid * result.intervalMinutes + (seconds / 60);
        result.minute = (seconds % 60);

        if (fileFragment != null) {
            fileFragment.showTime(result.getTotalMinutes());
        }
        this.scrollView.setSmoothScrollingEnabled(false);
    }

    /**
     * Acts only for the selected window. Other windows load their file list when
     * onWindowSelectChanged selects them.
     */
    @Override
    public void loadFileList(int channelIndex) {
        if (channelIndex == multiWinLayout.getSelectedId()) {
            fileFragment.getFileModel().loadFiles(channelIndex);
            fileFragment.refreshDevice(channelIndex);
            if (fileFragment.getFileModel().fileList.size() > 0) {
                fragmentContainer.setVisibility(View.VISIBLE);
            } else {
                fragmentContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * State 0 shows fish-eye controls for a 360 lens, checked first, or a 180 lens, and re-zooms
     * every player for the current layout and orientation. State 1 resets the record icon when the
     * selected player records on that channel. State 10 resets the voice icon. Any other state
     * does nothing.
     */
    @Override
    public void onPlayStateChanged(int windowIndex, int channelIndex, int state) {
        if (state == 0) {
            // The lens checks use the selected player with channelIndex as the argument, whichever
            // window reported the change.
            if (players[multiWinLayout.getSelectedId()].is360Lens(channelIndex)) {
                fishEyeView.showFish();
            } else if (players[multiWinLayout.getSelectedId()].is180Lens(channelIndex)) {
                fishEyeView.show180();
            }
            if (multiWinLayout.isMaximized()) {
                if (isLandscape) {
                    for (int i = 0; i < players.length; i++) {
                        players[i].setZoom(1.7777778F, 1, DensityUtil.getScreenWidth(this), DensityUtil.getScreenHeight(this));
                    }
                } else {
                    int videoHeight = (int) ((float) screenWidth / (320f / 240f));
                    for (int i = 0; i < players.length; i++) {
                        players[i].setZoom(1.7777778F, 1, screenWidth, videoHeight);
                    }
                }
            } else {
                if (isLandscape) {
                    for (int i = 0; i < players.length; i++) {
                        players[i].setZoom(1.7777778F, 4, DensityUtil.getScreenWidth(this), DensityUtil.getScreenHeight(this));
                    }
                } else {
                    int videoHeight = (int) ((float) screenWidth / (320f / 240f));
                    for (int i = 0; i < players.length; i++) {
                        players[i].setZoom(1.7777778F, 4, screenWidth, videoHeight);
                    }
                }
            }
        }
        if (state == 1) {
            if (players[multiWinLayout.getSelectedId()].isRecording(channelIndex)) {
                setImageViewResource(R.id.record_video, R.drawable.btn_record1);
            }
        }
        if (state == 10) {
            setImageViewResource(R.id.voice_switch, R.drawable.btn_voice_normal1);
        }
    }

    @Override
    public void stopDevicePlayers(String devId) {
        // Every player whose device name equals devId has its stream stopped and is notified. The
        // other players keep running.
        for (RecordPlayerBase player : players) {
            if (devId.equals(player.getDeviceName())) {
                player.stopStream(0);
                player.notifyStopped(0);
            }
        }
    }

    @Override
    public void seekSearchedPlayer(int channelIndex) {
        TimeGridModel result = presenter.getSearchResult();
        Calendar selectedDate = presenter.getSelectedDate();
        int[] time = new int[]{selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH) + 1,
                selectedDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0};
        // Without a start time, the seek base is midnight of the selected day. With one, the
        // selected date's time of day is included. Only the player whose search sequence (index +
        // 10000) matches is seeked, but the timeline always moves.
        if (presenter.getStartTime() != null) {
            time[3] = selectedDate.get(Calendar.HOUR_OF_DAY);
            time[4] = selectedDate.get(Calendar.MINUTE);
            time[5] = selectedDate.get(Calendar.SECOND);
        }
        // The model's total is added to the value ToTimeType returns for the date array. The same
        // total is the first seekToTime argument and the timeline target; for channelIndex 10001,
        // only players[1] seeks.
        int seekTime = FunSDK.ToTimeType(time) + result.getTotalMinutes();

        for (int i = 0; i < this.players.length; ++i) {
            if (channelIndex == 10000 + i) {
                this.players[i].seekToTime(result.getTotalMinutes(), seekTime);
            }
        }
        scrollTimelineTo(result.getTotalMinutes());
    }

    @Override
    public void showThumb() {
        if (fileFragment != null) {
            fileFragment.showThumb();
        }
    }

    /**
     * Parses hour, minute and the first two characters of the seconds text. For example,
     * {"01","02","05"} gives minute 5, hour 62 (a total in minutes) and position 3725, then
     * scrolls to the same pixel as scrollTimelineTo does for 3725. Non-numeric text throws
     * NumberFormatException, and a seconds text shorter than two characters throws from substring.
     * The stream-type icon is updated for the selected window first.
     */
    public void applyTimeSelection(String[] dateParts) {
        if (players[multiWinLayout.getSelectedId()].getStreamType() == 0) {
            streamTypeButton.setImageResource(R.drawable.hd);
        } else {
            streamTypeButton.setImageResource(R.drawable.sd);
        }

        String hour = dateParts[0];
        String min = dateParts[1];
        String sec = dateParts[2].substring(0, 2);
        TimeGridModel result = presenter.getSearchResult();

        result.minute = Integer.parseInt(sec);
        int totalMinutes = Integer.parseInt(hour) * 60 + Integer.parseInt(min);
        result.hour = totalMinutes;
        result.setPosition(totalMinutes * 60 + result.minute);
        // Uses the same pixel mapping as scrollTimelineTo. Keep both in step with the inverse
        // conversion in onTimelineScrolling and onTimelineScrollStarted.
        int itemIndex = totalMinutes / result.intervalMinutes;
        float itemOffset = (float) (totalMinutes % result.intervalMinutes) + (float) result.minute / 60f;
        int visibleItems = result.columns;
        int offset = (int) (itemOffset * (float) (this.screenWidth / visibleItems) / (float) result.intervalMinutes);
        this.timeline.scrollToX(itemIndex * (this.screenWidth / visibleItems) + offset);

        String timeText = ResUtils.formatTimeText(hour, min, sec);
        this.tipText.setText(timeText);
        if (this.fileFragment != null) {
            this.fileFragment.onGalleryScroll((int) ResUtils.textToSeconds(hour, min, sec));
        }

    }

    /**
     * Takes the codes -3 to 3 that onViewClick passes, and applies them to the selected window
     * only.
     */
    public void setPlaySpeed(int speed) {
        this.players[this.multiWinLayout.getSelectedId()].setPlaySpeed(speed);
    }

    /**
     * Used when switching back to a single window.
     */
    public void reapplyFishEye() {
        this.refreshFishEyeView();
    }

    /**
     * Callers such as togglePause call this whether or not the player is recording. The record
     * button and timer text are reset only when player is the selected window, and the presenter's
     * timer is stopped with false in every case.
     */
    public final void stopRecordingOfPlayer(int player) {
        boolean state = false;

        // The save decision reads the stopped player's recording duration. At 4000 ms or more the
        // recording is kept and a toast shows the record path; below that nothing is shown.
        if (this.players[player].getRecordDuration() >= 4000L) {
            state = true;
        }

        this.players[player].stopRecordWithSave(state);
        if (state) {
            Toast.makeText(this, FunSDK.TS("Record_success") + ':' + MyEyeApplication.defaultVideoSavePath, Toast.LENGTH_SHORT).show();
        }

        if (player == this.multiWinLayout.getSelectedId()) {
            setImageViewResource(R.id.record_video, R.drawable.btn_record1);
            ((TextView) findViewById(R.id.txt_timer)).setText("");
        }

        this.presenter.stopRecordTimer(player, false);
    }

    /**
     * Like seekSearchedPlayer, but the seek always starts from midnight of the selected day and
     * applies only to the selected window.
     */
    @Override
    public void seekToTimeline() {
        Calendar calendar = presenter.getSelectedDate();
        TimeGridModel result = presenter.getSearchResult();
        int[] time = new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                0, 0, 0};
        int seekTime = FunSDK.ToTimeType(time) + result.getTotalMinutes();
        this.players[this.multiWinLayout.getSelectedId()].seekToTime(result.getTotalMinutes(), seekTime);
        this.scrollTimelineTo(result.getTotalMinutes());
    }

    /**
     * Builds a panel bound to the selected player with bottom-start gravity but does not attach
     * it. Callers add it to fishEyeContainer.
     */
    public void recreateFishEyeView() {
        fishEyeView = new SwitchFishEyeView(this, players[multiWinLayout.getSelectedId()]);
        fishEyeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        fishEyeView.setLayoutParams(fishEyeParams);
    }

    /**
     * Mode 0 is the landscape placement and mode 1 the portrait one, as onConfigurationChanged and
     * onBackPressed use them. Other modes, or no panel yet, change nothing.
     */
    public void setFishEyeMode(int mode) {
        if (fishEyeView != null) {
            switch (mode) {
                case 0:
                    fishEyeParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
                    fishEyeView.setLayoutParams(fishEyeParams);
                    break;
                case 1:
                    fishEyeParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
                    fishEyeView.setLayoutParams(fishEyeParams);
                    break;
            }
        }
    }

    /**
     * Unlike recreateFishEyeView, this panel gets its player through setCurrentPlayer and is added
     * to the container at once with bottom-start gravity. The timer label is made unclickable as
     * well.
     */
    @Override
    public void showFishEyeOnMaximize() {
        timerText.setClickable(false);
        fishEyeView = new SwitchFishEyeView(this);
        fishEyeView.setCurrentPlayer(players[multiWinLayout.getSelectedId()]);
        fishEyeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        this.fishEyeContainer.addView(this.fishEyeView, fishEyeParams);
    }

    public HashMap<String, PlayInformation> getPlayInfoMap() {
        return this.playInfoMap;
    }

    /**
     * Replaces the whole player set. It stops every recording and playback on the old players,
     * sets the window layout, then creates new RecordPlayers and repeats both capability queries
     * per index as initPlayback does. windowCount 0 sizes the layout from the list, 1 and 4 set
     * that count, and 2, 3 or any other value keep the current layout.
     */
    public void rebuildPlayers(List<PlayInfo> infoList, int windowCount) {
        this.presenter.setPlayInfoList(infoList);

        for (int index = 0; index < this.players.length; ++index) {
            FishEyePlayerBase player = this.players[index];
            if (player.isRecording(0)) {
                this.stopRecordingOfPlayer(index);
            }

            player.stopPlayback(0);
        }

        switch (windowCount) {
            case 0:
                this.multiWinLayout.setViewCount(this.getWindowCountFor(infoList.size()));
                break;
            case 1:
                this.multiWinLayout.setViewCount(1);
                break;
            case 2:
            case 3:
            default:
                break;
            case 4:
                this.multiWinLayout.setViewCount(4);
        }

        // A single window gets a player only for the first list entry; otherwise each entry gets
        // one.
        int playerCount = windowCount == 1 ? 1 : infoList.size();
        // A rebuild with windowCount 0 that ends with one player is shown as single-window mode,
        // so the next tap on the switch button goes to four windows.
        if (windowCount == 0 && playerCount == 1) {
            this.switchWindowButton.setImageResource(R.drawable.remote_playback_single);
            this.presenter.setWindowCount(1);
        }
        this.players = new RecordPlayerBase[playerCount];
        // The presenter's timer and seconds arrays are resized to the new player count so
        // per-window indexes stay inside them.
        presenter.resetRecordTimers(playerCount);
        presenter.resetRecordSeconds(playerCount);
        setLoading(true, FunSDK.TS("Search_File"));
        for (int index = 0; index < playerCount; ++index) {
            H264_DVR_FINDINFO findInfo = new H264_DVR_FINDINFO();
            findInfo.st_2_startTime.st_0_dwYear = presenter.getSelectedDate().get(Calendar.YEAR);
            findInfo.st_2_startTime.st_1_dwMonth = presenter.getSelectedDate().get(Calendar.MONTH) + 1;
            findInfo.st_2_startTime.st_2_dwDay = presenter.getSelectedDate().get(Calendar.DAY_OF_MONTH);
            findInfo.st_6_StreamType = 0;
            findInfo.st_0_nChannelN0 = infoList.get(index).getChannel();
            this.players[index] = new RecordPlayer(this, 1, null, findInfo, infoList.get(index).getDevId(), infoList.get(index).getChannel());
            this.players[index].setSearchListener(presenter);
            this.players[index].setPlayInfoListener(presenter);
            this.players[index].setViewListener(presenter);
            this.players[index].setPathCallback(presenter);
            FunSDK.DevCmdGeneral(this.allocHandle(), this.players[index].getDeviceName(), 1360, "SupportExtRecord", -1, 5000, null, 1, index);
            FunSDK.DevGetConfigByJson(allocHandle(), players[index].getDeviceName(), "SystemFunction", 4096, -1, 5000, index);
        }
        multiWinLayout.setWindows(players);
        multiWinLayout.setOnMultiWndListener(presenter);
        // Resets the speed label and the selected player's copy, which requires the selected id to
        // fall inside the new array.
        this.setSpeedLabel("1x");
    }
}
