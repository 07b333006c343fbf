package recordsetting;

import com.lib.bean.DEV_RecordJSON_JSON;

import devconfig.ConfigParam;

/**
 * View side of the record settings screen, driven by RecordSettingPresenter.
 */
public interface RecordSettingView {
    /** Registers a config that is only read. */
    void onAddGetConfig(ConfigParam configParam);

    /** Registers a config that is read and saved. */
    void onAddConfig(ConfigParam configParam);

    /** The device has no sub-stream record config: it is neither read nor saved. */
    void onExtRecordUnsupported(ConfigParam configParam);

    /** A config could not be read, so it is not saved either. */
    void onConfigLoadFailed(ConfigParam configParam);

    void showRecordTimes(int preRecord, int packetLength);

    void showRecordConfig(DEV_RecordJSON_JSON recordJSON);

    /** Main and sub stream are recorded apart: the sub-stream rows are shown. */
    void onSingleStreamOnly();

    void showSingleStreamRecord(DEV_RecordJSON_JSON subRecordJSON);

    void initSpinner(int id, String[] arrayStr, int[] arrayInt);

    void setSpinnerSelection(int id, int value);

    void setText(int id, String value);

    int getProgress(int id);
}
