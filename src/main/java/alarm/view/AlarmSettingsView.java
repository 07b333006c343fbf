package alarm.view;

import android.content.Context;

/**
 * Item visibility and the loading dialog of the video-management screen, plus the Context it
 * runs in.
 */
public interface AlarmSettingsView {
    void setImageConfigVisible(boolean enabled);

    void showLoading();

    void setLoadingCancelable(boolean enabled);

    Context getContext();

    void setEncodeConfigVisible(boolean enabled);

    void setLoadingVisible(boolean enabled);
}
