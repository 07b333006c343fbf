package app.playback.ui;

import android.content.Context;

import devconfig.ConfigParam;

/**
 * Calls the encode presenter makes on the encode settings screen. The three config methods each
 * take the device configuration they register or remove.
 */
public interface PlaybackView {

    void fillSpinner(int id, String[] names, int[] values);

    void onRemoveConfig(ConfigParam configParam);
    void setH264Visible(boolean visible);
    void setSubEncodeVisible(boolean visible);
    void onAddConfig(ConfigParam configParam);
    void onAddGetConfig(ConfigParam configParam);
    void loadConfigs(boolean withLoading);
    int getViewValue(int id);
    void showLoading();

    void setLoadingCancelable(boolean cancelable);
    void setViewValue(int id, int value);

    Context getContext();

    void setNotSupportedVisible(boolean visible);

    void setMainEncodeVisible(boolean visible);

    void setLoadingVisible(boolean visible);
}
