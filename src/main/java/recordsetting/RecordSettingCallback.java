package recordsetting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.lib.IFunSDKResult;

/**
 * Presenter side of the record settings screen. It also listens to the screen's spinners and
 * touches, and gets the seek bar changes through onSeekBarChanged.
 */
public interface RecordSettingCallback extends AdapterView.OnItemSelectedListener, View.OnTouchListener, IFunSDKResult {
    /** Registers the configs the screen reads and saves. */
    void initRecordParams();

    /** A config arrived (ok false: reading it failed). */
    void onConfigReceived(boolean ok, String name, Object value);

    /** A seek bar moved. */
    void onSeekBarChanged(SeekBar seekBar, int progress, boolean fromUser);
}
