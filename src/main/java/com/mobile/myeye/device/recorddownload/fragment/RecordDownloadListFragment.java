/*
 * Lists a device's recorded video files for one chosen day and lets the user select and download
 * them. searchRecordFiles sends a search through FunSDK.DevFindFile, and the reply arrives in
 * OnFunSDKResult, which decodes the records into fileList, appends a null end marker and refreshes
 * the adapter. The download controls and the handler feed checked records into downloadQueue and
 * start each one through DownLoadService via startDownload. The onDownload callbacks find the
 * record with findRecordIndex and update its downloadType and progress. downloadType is the shared
 * state: the start loops skip -1 and 2, the queue drops 0, 3 and 4, and a row tap offers a stop
 * for -1, 1 and 2.
 */
package com.mobile.myeye.device.recorddownload.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.myeye.entity.DownloadInfo;
import com.mobile.myeye.service.DownLoadService;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.taba.cctvpro.R;

import app.util.AppUtils;

import app.device2.DeviceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ui.ErrorReporter;

import ui.dialog.LoadingDialog;

import app.adapters.DownloadFileAdapter;

import message.MessageDispatcher;

import config.ByteConverter;

import app.base.BaseActivity;

public class RecordDownloadListFragment extends RecordDownloadFragment implements View.OnClickListener {
    public DownloadFileAdapter adapter;
    public Calendar calendar;
    /**
     * Set while a stop-download confirmation is showing, so a second tap does not open another
     * one; both dialog buttons clear it.
     */
    public boolean downloadDialogShown;
    public DatePickerDialog datePickerDialog;
    public CheckBox checkAllBox;
    public ImageView checkDateIcon;
    public RelativeLayout rl_download_layout;
    /**
     * Records handed to startDownload and not yet seen as finished, cancelled or failed; its size
     * caps how many downloads run at once, at 90 from the handler and 60 from the download
     * controls.
     */
    public List<H264_DVR_FILE_DATA> downloadQueue;
    /**
     * Position in fileList where the handler's scan resumes after it paused for a full queue;
     * reset to 0 when a scan completes and on each new search result.
     */
    public int downloadStartIndex = 0;
    public ListView fileListView;
    public ImageView emptyRecordIcon;
    public OnDateSelectListener dateSelectListener;
    public TextView downloadButton;
    /**
     * Select-all state toggled by the record-all controls; it is kept apart from checkAllBox,
     * which has its own click path and is cleared by searchRecordFiles.
     */
    public boolean allChecked;

    // View references and state
    public ImageView recordAllIcon;
    public LinearLayout recordAllLayout;
    public ImageView recordDownloadIcon;
    public LinearLayout recordDownloadLayout;
    public LinearLayout streamTypeLayout;
    public ImageView streamTypeIcon;
    public TextView streamTypeText;
    /**
     * Set when a date is picked. If that search fails with -400010 or finds nothing while stream
     * type 1 is selected, OnFunSDKResult switches to stream type 0 once and clears this flag.
     */
    public boolean hdStreamPending;

    // Handler for batch download processing
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1000:
                    // Process new items from index downloadStartIndex
                    int i = downloadStartIndex;
                    while (i < fileList.size()) {
                        H264_DVR_FILE_DATA record = fileList.get(i);
                        // Only checked records with no progress yet are eligible; null entries,
                        // such as the end marker after the last record, are passed over.
                        if (record != null && record.isChecked && record.currentPos <= 0) {
                            // -1 and 2 are the states that startDownload and onDownloadProgress
                            // set for running downloads, so those records are not started twice.
                            if (record.downloadType != -1 && record.downloadType != 2) {
                                // Check download queue limit (max 90)
                                if (downloadQueue.size() >= 90) {
                                    downloadStartIndex = i;
                                    handler.sendEmptyMessageDelayed(1001, 300);
                                    return;
                                }

                                // Add to download queue and start download
                                downloadQueue.add(record);
                                startDownload(i, record);
                            }
                        }
                        i++;
                    }
                    // A full pass means nothing is left to start, so the next scan begins at the
                    // top.
                    downloadStartIndex = 0;
                    break;

                case 1001:
                    // Remove items that are no longer downloading from the download queue
                    int index = 0;
                    // The index only advances when nothing is removed, because remove shifts the
                    // later entries down one place.
                    while (index < downloadQueue.size()) {
                        H264_DVR_FILE_DATA queuedRecord = downloadQueue.get(index);
                        // State 3 is set on success or when the file already exists, 0 on a cancel
                        // or stop, and 4 on a negative progress report; these records no longer
                        // hold a download slot.
                        if (queuedRecord.downloadType == 3 ||
                            queuedRecord.downloadType == 0 ||
                            queuedRecord.downloadType == 4) {
                            downloadQueue.remove(queuedRecord);
                        } else {
                            index++;
                        }
                    }

                    // Delay before processing next batch
                    handler.sendEmptyMessageDelayed(1000, 300);
                    break;
            }
        }
    };

    // Date picker dialog click listener
    public android.content.DialogInterface.OnClickListener dateDialogClickListener = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case android.content.DialogInterface.BUTTON_NEGATIVE: // Cancel
                    datePickerDialog.cancel();
                    return;

                case android.content.DialogInterface.BUTTON_POSITIVE: // OK
                    int year = datePickerDialog.getDatePicker().getYear();
                    int month = datePickerDialog.getDatePicker().getMonth();
                    int day = datePickerDialog.getDatePicker().getDayOfMonth();

                    // DatePicker months run from 0 to 11, hence the +1; the search then covers the
                    // whole chosen day from 00:00:00 to 23:59:59.
                    setSearchParams(year, month + 1, day, 0, 0, 0, year, month + 1, day, 23, 59, 59);
                    // Arms the one-time fallback to stream type 0 in OnFunSDKResult for this new
                    // date.
                    hdStreamPending = true;
                    searchRecordFiles(findInfo.st_6_StreamType);
                    return;
            }
        }
    };

    // Cached match used by findRecordIndex
    public int lastMatchedIndex = -1;
    public H264_DVR_FILE_DATA lastMatchedData = null;

    /**
     * Receives the start date of each search as year, 1-based month and day, before the search
     * request is sent.
     */
    public interface OnDateSelectListener {
        void onDateSelected(int year, int month, int day);
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.dateSelectListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.taba.cctvpro.R.layout.fragment_download_record_list, container, false);

        fileListView = (ListView) view.findViewById(R.id.file_download_list);
        checkDateIcon = (ImageView) view.findViewById(R.id.ib_check_date);
        emptyRecordIcon = (ImageView) view.findViewById(R.id.empty_record);
        rl_download_layout = (RelativeLayout) view.findViewById(R.id.rl_download_layout);
        downloadButton = (TextView) view.findViewById(R.id.tv_download);
        checkAllBox = (CheckBox) view.findViewById(R.id.cb_is_checked_all);
        recordAllIcon = (ImageView) view.findViewById(R.id.record_all);
        recordAllLayout = (LinearLayout) view.findViewById(R.id.ll_record_all);
        recordDownloadIcon = (ImageView) view.findViewById(R.id.record_download);
        recordDownloadLayout = (LinearLayout) view.findViewById(R.id.ll_record_download);
        // The adapter is created in onCreate, which runs before this method, so it already exists
        // here.
        fileListView.setAdapter(adapter);
        streamTypeLayout = (LinearLayout) view.findViewById(R.id.ll_stream_type);
        streamTypeIcon = (ImageView) view.findViewById(R.id.iv_stream_type);
        streamTypeText = (TextView) view.findViewById(R.id.tv_stream_type);

        setupListeners();
        BaseActivity.translateViews(findLayoutRoot(view));

        return view;
    }
    /**
     * Every clickable control routes to onClick. The adapter's checkbox callback and a row tap
     * both go to handleRecordItemClick, so they behave the same.
     */
    public final void setupListeners() {
        rl_download_layout.setOnClickListener(this);
        checkAllBox.setOnClickListener(this);
        recordAllIcon.setOnClickListener(this);
        recordAllLayout.setOnClickListener(this);
        recordDownloadIcon.setOnClickListener(this);
        recordDownloadLayout.setOnClickListener(this);
        streamTypeLayout.setOnClickListener(this);
        streamTypeIcon.setOnClickListener(this);
        checkDateIcon.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        adapter.setCheckListener(new DownloadFileAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(int position) {
                handleRecordItemClick(position);
            }
        });

        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleRecordItemClick(position);
            }
        });
    }
    /**
     * Handle record item click - toggle selection or stop download
     */
    public final void handleRecordItemClick(int position) {
        // A tap on the null end marker after the last record gets null here, and only the list is
        // refreshed.
        H264_DVR_FILE_DATA recordItem = fileList.get(position);

        if (recordItem != null) {
            // -1 is set by startDownload, 1 by onDownloadPaused and 2 by onDownloadProgress, so
            // these count as active and the tap offers a stop instead of toggling selection.
            if (recordItem.downloadType == -1 ||
                recordItem.downloadType == 1 ||
                recordItem.downloadType == 2) {
                // Item is being downloaded, ask to stop
                Dialog confirmDialog = new SweetAlertDialog(activity)
                    .setTitleText(FunSDK.TS("Stop_Download"))
                    .setContentText(FunSDK.TS("Stop_Download_confirm"))
                    .setConfirmText(FunSDK.TS("OK"))
                    .setCancelText(FunSDK.TS("Cancel"))
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            downloadDialogShown = false;
                            sDialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            downloadDialogShown = false;
                            // State 0 and an unchecked box keep the handler and the download
                            // controls from restarting the record, and let message 1001 drop it
                            // from the queue.
                            recordItem.downloadType = 0;
                            recordItem.isChecked = false;

                            // Stop download via service
                            DownloadInfo downloadInfo = new DownloadInfo<>(
                                position,
                                DeviceManager.getInstance().currentDevId,
                                recordItem);

                            Intent stopIntent = new Intent(activity, DownLoadService.class);
                            // The same DownloadInfo shape as a start, with download_stop set to
                            // true, asks the service to stop this record.
                            stopIntent.putExtra("download_info", downloadInfo);
                            stopIntent.putExtra("download_stop", true);
                            activity.startService(stopIntent);

                            adapter.notifyDataSetChanged();
                            sDialog.dismiss();
                        }
                    });

                if (!downloadDialogShown) {
                    confirmDialog.show();
                    downloadDialogShown = true;
                }
            } else {
                // Toggle selection
                recordItem.isChecked = !recordItem.isChecked;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Start download for an item
     */
    public final void startDownload(int recIndex, H264_DVR_FILE_DATA record) {
        // Generate filename and check if already exists
        String fileName = AppUtils.buildVideoFileName(
            "n-" + DeviceManager.getInstance().currentDevId, record);

        // The name joins "n-" and the current device id with the record's data; onDownloadSuccess
        // builds the same name from the device part of its id.
        long existingSize = AppUtils.getFileSize(fileName);

        // A non-empty file on disk is not fetched again, and state 3 lets message 1001 release its
        // queue slot.
        if (existingSize > 0) {
            Toast.makeText(activity, FunSDK.TS("File_Exists"), Toast.LENGTH_SHORT).show();
            record.downloadType = 3; // Already exists
        } else {
            // Marked -1 before the service call, so later scans skip the record while the service
            // works on it.
            record.downloadType = -1; // Downloading

            // Start download via service
            DownloadInfo downloadInfo = new DownloadInfo<>(
                recIndex,
                DeviceManager.getInstance().currentDevId,
                record);

            Intent downloadIntent = new Intent(activity, DownLoadService.class);
            downloadIntent.putExtra("download_info", downloadInfo);
            activity.startService(downloadIntent);

            if (record.seekPosition <= fileList.size()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LoadingDialog.setCancelable(false);
        calendar = Calendar.getInstance();
        downloadQueue = new ArrayList();
        // Calendar months are 0-based, so +1 gives the same 1-based month the date dialog passes,
        // over the whole current day.
        setSearchParams(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        // DatePickerDialog takes the 0-based month as is. With the null listener, a picked date is
        // read only through the button listener.
        datePickerDialog = new DatePickerDialog(activity, (DatePickerDialog.OnDateSetListener) null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        int year = calendar.get(Calendar.YEAR);
        try {
            // The deprecated Date constructor counts years from 1900, so for a current year Y the
            // picker allows 1 January of Y-20 up to 31 December of Y.
            this.datePickerDialog.getDatePicker().setMaxDate(new Date(year - 1900, Calendar.DECEMBER, 31, 23, 59, 59).getTime());
            this.datePickerDialog.getDatePicker().setMinDate(new Date(year - 1920, Calendar.JANUARY, 1, 0, 0, 0).getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 and -2 are BUTTON_POSITIVE and BUTTON_NEGATIVE, so both buttons are replaced and
        // routed to dateDialogClickListener.
        this.datePickerDialog.setButton(-1, FunSDK.TS("Yes"), this.dateDialogClickListener);
        this.datePickerDialog.setButton(-2, FunSDK.TS("Cancel"), this.dateDialogClickListener);
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return null;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Views are not built yet at this point, which is why searchRecordFiles checks checkAllBox
        // for null. The first search uses stream type 1, with hdStreamPending still false, so it
        // has no fallback.
        this.adapter = new DownloadFileAdapter(this.activity, this.fileList);
        searchRecordFiles(1);
    }


    @Override
    public void onInitData() {
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        // Every SDK reply first refreshes the list and the empty-state icon; after that, only
        // errors and reply 5101 are handled further.
        this.adapter.notifyDataSetChanged();
        if (this.adapter.getCount() == 0) {
            this.emptyRecordIcon.setVisibility(View.VISIBLE);
        } else {
            this.emptyRecordIcon.setVisibility(View.GONE);
        }
        if (message.arg1 < 0) {
            // Error -400010 after a date pick on stream type 1 switches the label to HD and
            // retries once on stream type 0. The flag is cleared, so a second failure shows the
            // error.
            if (message.arg1 == -400010 && this.hdStreamPending) {
                if (this.findInfo.st_6_StreamType == 1) {
                    this.streamTypeIcon.setImageResource(R.drawable.hd_record);
                    this.streamTypeText.setText(FunSDK.TS("TR_HD"));
                    this.hdStreamPending = false;
                    searchRecordFiles(0);
                    return 0;
                }
            }
            LoadingDialog.dismiss();
            ErrorReporter.getInstance().showError(message.what, message.arg1, msgContent.str, false);
            return 0;
        } else if (message.what != 5101) {
            return 0;
        } else {
            LoadingDialog.dismiss();
            // A new result replaces the whole list and resets the handler's scan position to 0.
            this.fileList.clear();
            this.downloadStartIndex = 0;
            // arg1 is the number of records found. Zero follows the same one-time fallback as the
            // error case, otherwise it reports that nothing was found.
            if (message.arg1 == 0) {
                if (!this.hdStreamPending || this.findInfo.st_6_StreamType != 1) {
                    this.adapter.notifyDataSetChanged();
                    Toast.makeText(this.activity, FunSDK.TS("Video_Not_Found"), Toast.LENGTH_SHORT).show();
                    return 0;
                }
                this.streamTypeIcon.setImageResource(R.drawable.hd_record);
                this.streamTypeText.setText(FunSDK.TS("TR_HD"));
                this.hdStreamPending = false;
                searchRecordFiles(0);
                return 0;
            }
            // Every slot is allocated first so that fromBytes can fill the arg1 records in order
            // from pData.
            H264_DVR_FILE_DATA[] records = new H264_DVR_FILE_DATA[message.arg1];
            for (int i = 0; i < message.arg1; i++) {
                records[i] = new H264_DVR_FILE_DATA();
            }
            ByteConverter.fromBytes(records, msgContent.pData);
            for (int i = 0; i < message.arg1; i++) {
                // Each record is tagged with the stream type that was searched.
                records[i].st_6_StreamType = this.findInfo.st_6_StreamType;
                this.fileList.add(records[i]);
            }
            // The trailing null marks the end of the list: findRecordIndex stops there, and the
            // start loops and row taps pass over it.
            this.fileList.add((H264_DVR_FILE_DATA) null);
            this.adapter.notifyDataSetChanged();
            if (this.adapter.getCount() == 0) {
                this.emptyRecordIcon.setVisibility(View.VISIBLE);
                return 0;
            }
            this.emptyRecordIcon.setVisibility(View.GONE);
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_is_checked_all:
                if (this.adapter != null) {
                    // Applies the box's new state to every row; unlike the record-all controls, it
                    // leaves allChecked unchanged.
                    this.adapter.setAllChecked(this.checkAllBox.isChecked());
                    return;
                }
                return;
            case R.id.iv_stream_type:
            case R.id.ll_stream_type:
                // Toggles the stream type. From 0 it moves to 1 with the SD label and cancels any
                // pending fallback; from any other value it moves to 0 with the HD label.
                if (this.findInfo.st_6_StreamType == 0) {
                    this.hdStreamPending = false;
                    this.streamTypeIcon.setImageResource(R.drawable.sd_record);
                    this.streamTypeText.setText(FunSDK.TS("TR_SD"));
                    searchRecordFiles(1);
                    return;
                }
                this.streamTypeIcon.setImageResource(R.drawable.hd_record);
                this.streamTypeText.setText(FunSDK.TS("TR_HD"));
                searchRecordFiles(0);
                return;
            case R.id.ll_record_all:
            case R.id.record_all:
                if (this.adapter != null) {
                    this.allChecked = !this.allChecked;
                    this.adapter.setAllChecked(this.allChecked);
                    return;
                }
                return;
            case R.id.ll_record_download:
            case R.id.record_download:
            case R.id.tv_download:
                // Uses the same eligibility test as handler message 1000 but a cap of 60. On a
                // full queue it posts 1001 after 2 s, whose pruning then restarts scanning from
                // downloadStartIndex.
                boolean started = false;
                int i = this.downloadStartIndex;
                while (true) {
                    int index = i;
                    if (index < this.fileList.size()) {
                        H264_DVR_FILE_DATA record = this.fileList.get(index);
                        if (record != null && record.isChecked && record.currentPos <= 0.0d && record.downloadType != -1 && record.downloadType != 2) {
                            if (this.downloadQueue.size() >= 60) {
                                this.handler.sendEmptyMessageDelayed(1001, 2000);
                                break;
                            } else {
                                this.downloadQueue.add(record);
                                startDownload(index, record);
                                started = true;
                            }
                        }
                        i = index + 1;
                    } else {
                        break;
                    }
                }
                // started stays false if nothing was eligible, or if the queue was already full at
                // the first eligible record; the user is then asked to select files.
                if (started) {
                    Toast.makeText(this.activity, FunSDK.TS("Start_Download"), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Toast.makeText(this.activity, FunSDK.TS("seleceted_time_for_download"), Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.ib_check_date:
                this.datePickerDialog.show();
                return;
            default:
                return;
        }
    }

    /**
     * Sends the search with findInfo, which holds the chosen date range and the given stream type;
     * the reply reaches OnFunSDKResult as message 5101 or as an error.
     */
    public final void searchRecordFiles(int streamType) {
        if (this.dateSelectListener != null) {
            this.dateSelectListener.onDateSelected(this.findInfo.st_2_startTime.st_0_dwYear, this.findInfo.st_2_startTime.st_1_dwMonth, this.findInfo.st_2_startTime.st_2_dwDay);
        }
        // Rebinds the shared loading dialog when its owner activity is missing or finishing,
        // before it is shown.
        if (LoadingDialog.getOwnerActivity() == null || LoadingDialog.getOwnerActivity().isFinishing()) {
            LoadingDialog.init(this.activity);
        }
        LoadingDialog.show(FunSDK.TS("Wait"));
        // checkAllBox is still null on the first search from onCreate, which runs before
        // onCreateView.
        if (this.checkAllBox != null) {
            this.checkAllBox.setChecked(false);
        }
        // The stream type is stored in findInfo before serialising. OnFunSDKResult reads it back
        // to tag records and to decide on the fallback.
        this.findInfo.st_6_StreamType = streamType;
        FunSDK.DevFindFile(this.userId, DeviceManager.getInstance().currentDevId, ByteConverter.toBytes(this.findInfo), 999, 3000, 0);
    }

    @Override
    public void onDownloadSuccess(String devId, String fileName) {
        if (this.fileList != null && this.fileList.size() > 0) {
            int index = findRecordIndex(devId);
            if (index < 0) {
                return;
            }
            H264_DVR_FILE_DATA record = this.fileList.get(index);
            record.downloadType = 3;
            // devId has the key form checked in findRecordIndex, current device id plus "_" plus
            // the record's text, so split keeps the device part before the first underscore.
            String videoFileName = AppUtils.buildVideoFileName("n-" + devId.split("_")[0], record);
            this.adapter.notifyDataSetChanged();
            // The finished file's name is sent out as a video message.
            MessageDispatcher.getInstance().dispatch(MessageDispatcher.TYPE_VIDEO, videoFileName);
        }
    }

    @Override
    public void onDownloadProgress(String devId, String fileName, double progress) {
        if (this.fileList != null && this.fileList.size() > 0) {
            int index = findRecordIndex(devId);
            if (index < 0) {
                return;
            }
            H264_DVR_FILE_DATA record = this.fileList.get(index);
            // A negative progress value marks a failure: progress and selection are reset, and
            // state 4 lets message 1001 drop the record from the queue.
            if (progress < 0.0d) {
                record.currentPos = 0.0d;
                record.isChecked = false;
                record.downloadType = 4;
            } else if (fileName.equals(record.st_3_beginTime.toString())) {
                record.currentPos = progress;
                record.downloadType = 2;
            }
            // refreshItem redraws only this row instead of the whole list.
            this.adapter.refreshItem(this.fileListView, index);
        }
    }

    @Override
    public void onDownloadPaused(String devId) {
        if (this.fileList != null && this.fileList.size() > 0) {
            int index = findRecordIndex(devId);
            if (index < 0) {
                return;
            }
            // handleRecordItemClick treats state 1 as active and offers to stop the download.
            this.fileList.get(index).downloadType = 1;
            this.adapter.refreshItem(this.fileListView, index);
        }
    }

    @Override
    public void onDownloadCancel(String devId) {
        if (this.fileList != null && this.fileList.size() > 0) {
            int index = findRecordIndex(devId);
            if (index < 0) {
                return;
            }
            // State 0 lets message 1001 drop the record. Because it stays checked, the start loops
            // can pick it up again.
            this.fileList.get(index).downloadType = 0;
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the fileList position whose key, current device id plus "_" plus the record's
     * toString, equals devId, or -1. A cached lastMatchedIndex is returned as is, without
     * comparing devId, while the record there still equals lastMatchedData; otherwise the cache is
     * reset and the list is scanned from the top. The scan stops at the first null, the end
     * marker, and returns -1. For example, device id D and a record whose text is T match the key
     * "D_T".
     */
    public int findRecordIndex(String devId) {
        if (this.lastMatchedIndex != -1 && this.lastMatchedIndex < this.fileList.size() && this.lastMatchedData != null && !this.lastMatchedData.equals(this.fileList.get(this.lastMatchedIndex))) {
            this.lastMatchedIndex = -1;
        }
        if (this.lastMatchedIndex == -1) {
            for (int i = 0; i < this.fileList.size(); i++) {
                H264_DVR_FILE_DATA record = this.fileList.get(i);
                if (record == null) {
                    return this.lastMatchedIndex;
                }
                if ((DeviceManager.getInstance().currentDevId + "_" + record.toString()).equals(devId)) {
                    return i;
                }
            }
        }
        return this.lastMatchedIndex;
    }
}
