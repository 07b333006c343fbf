package app.playback;

import android.content.DialogInterface;
import android.widget.RadioGroup;

import com.mobile.myeye.dialog.DeviceListDialog;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.fragment.PlayBackByFileFragment;
import com.mobile.myeye.widget.HorizontalListView;
import com.mobile.myeye.widget.NewMultiWinLayout;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import app.device.ResultCallback;
import app.devices.TimeGridModel;
import app.fisheye.player.FishEyePlayerBase;
import callback.MultiWinClickListener;
import listener.OnPageChangeListener;
import listener.OnPlaybackSeekListener;
import listener.OnPlaybackStateListener;
import playback.FileSearcher;
import playback.RecordPlayerBase;

/**
 * The presenter of the remote playback screen: it takes the events of the windows, players,
 * file list, time ruler, dialogs and time type buttons, and keeps the selected date, the players' play infos,
 * the search result grid and the per-channel timers.
 */
public interface PlaybackView extends NewMultiWinLayout.OnMultiWndListener, OnPageChangeListener,
        RecordPlayerBase.PlayInfoListener, FileSearcher.SearchListener, FishEyePlayerBase.PathCallback,
        DialogInterface.OnClickListener, RadioGroup.OnCheckedChangeListener, ResultCallback,
        OnPlaybackStateListener, PlayBackByFileFragment.OnRequestDoneListener, DeviceListDialog.DismissListener,
        HorizontalListView.OnScrollListener, MultiWinClickListener, OnPlaybackSeekListener {

    void onAddClick();

    void onPlayPause();

    void onCancel();

    void onVisibilityChanged(boolean visible);

    void onPlayStateChanged(int windowIndex, int channelIndex, int state);

    /** Number of players; each gets a timer slot. */
    void resetRecordTimers(int count);

    void resetRecordSeconds(int count);

    void setBusy(boolean busy);

    List<PlayInfo> getPlayInfoList();

    void setPlayInfoList(List<PlayInfo> playInfos);

    Map<Integer, char[][]> getChannelMasks();

    int getWindowCount();

    int[] getRecordSeconds();

    Calendar getSelectedDate();

    TimeGridModel getSearchResult();

    String getStartTime();

    int getCount();

    boolean isEnabled();

    boolean isReady();

    boolean isLoading();

    boolean isCancelled();

    float getZoomScale();

    void sendDelayedMessage(int what, long delay);

    void stopRecordTimer(int channel, boolean clearTimer);

    void setWindowCount(int count);

    void startRecordTimer(int channel);

    void shiftByStep(boolean forward);

    void createHandler();
}
