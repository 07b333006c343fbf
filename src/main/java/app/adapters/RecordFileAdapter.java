/*
 * Feeds recorded-video thumbnails to a list or Gallery view, one row per H264_DVR_FILE_DATA entry
 * in dataList, where a null entry is shown as a live row. Selecting a row enlarges it, and
 * prefetchAround with requeueRange posts a load message for each row in a window around it. The
 * handler shows a picture already on disk, or asks FunSDK (downloadMode 0) or CloudDirectory
 * (downloadMode 1) for one, with a sequence value tied to the item. OnFunSDKResult maps that value
 * back to the item's current position and posts another load. A folder entry whose pictures are on
 * disk is replaced by one child entry per picture. Rows on screen are found by their position tag,
 * so list positions and view tags must stay in step.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.cloud.CloudDirectory;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.myeye.MyEyeApplication;
import com.taba.cctvpro.R;
import com.ui.controls.SquareProgressBar;
import com.ui.controls.data.PercentStyle;

import app.util.FileUtils2;
import app.util.RecordFileNames;
import util.StringUtils2;
import util.DensityUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RecordFileAdapter extends BitmapCacheAdapter implements OnItemSelectedListener,
        OnItemClickListener, IFunSDKResult {
    public Context context;
    public List<H264_DVR_FILE_DATA> dataList;
    public String deviceId;
    public int channel;
    public LayoutInflater inflater;
    /**
     * Non-zero while a download started by the handler may still be running; cancelDownload sets
     * it back to 0, and OnFunSDKResult then ignores completions.
     */
    public int downloadHandle;
    /**
     * Position of the enlarged row, or -1 for none; onItemSelected updates it only after
     * selectItem has used the old value to shrink the old row.
     */
    public int selectedPos = -1;
    /**
     * Position whose play button is shown, or -1; cancelDownload resets it.
     */
    public int clickedPos = -1;
    /**
     * Number of rows prefetchAround covers, set by setVisibleCount.
     */
    public int visibleCount;
    public int itemWidth;
    public int itemHeight;
    public OnItemSelectedListener itemSelectedListener;
    public SquareProgressBar.OnProgressListener progressListener;
    /**
     * Edit-mode button value per position, written by toggleSelection and read back by getView so
     * recycled rows show the right check state.
     */
    public HashMap<Integer, Integer> selectedStates;
    /**
     * While false, prefetchAround returns at once and no thumbnails are requested.
     */
    public boolean bitmapLoadEnabled = false;
    public ItemClickListener itemClickListener;
    public View listView;
    /**
     * 0 shows play buttons and resizes the selected row; any other value shows check buttons
     * instead.
     */
    public int editMode = 0;
    /**
     * 0 requests images through FunSDK.DownloadRecordBImages, 1 through
     * CloudDirectory.DownloadThumbnail; other values request nothing.
     */
    public int downloadMode;
    public PercentStyle percentStyle;
    public Map<String, JSONObject> jsonCache = new HashMap<String, JSONObject>();
    public int rangeStart;
    public int rangeSize;
    /**
     * Handle from FunSDK.RegUser in init, passed to every download call so results come back to
     * OnFunSDKResult.
     */
    public int userId;
    // The item each download request was made for, by the request's sequence value.
    public Map<Integer, H264_DVR_FILE_DATA> requestItems = new HashMap<Integer, H264_DVR_FILE_DATA>();
    /**
     * Pre-incremented before use, so the first request carries 1.
     */
    public int requestSeq;

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the adapter.
     * Message what 0 loads or requests the picture for position arg1, and what 1 puts the
     * placeholder image back.
     */
    public Handler handler =new Handler()
    {
        @Override
        public void handleMessage(Message msg) {

            // Only rows currently laid out carry a position tag, so a load for an off-screen
            // position stops here and changes nothing.
            SquareProgressBar para=(SquareProgressBar)listView.findViewWithTag(msg.arg1);
            if(para==null){
                return;
            }
            switch(msg.what)
            {
                case 0:
                {
                    if(dataList!=null&&msg.arg1<dataList.size()) {
                        H264_DVR_FILE_DATA st_data = dataList.get(msg.arg1);
                        if (st_data == null) {
                            if (para != null) {
                                para.setImageResource(R.drawable.monitor_bg);
                            }
                        }else {
                                // The target directory for this item's pictures; it is also stored
                                // as savedFileName for folder entries, and child entries reuse it.
                                String path = MyEyeApplication.androidMediaPath + File.separator + RecordFileNames.buildFileName(st_data, 1, true);
                                if (st_data.isFile) {
                                    //文件夹
                                    st_data.savedFileName = path;
                                    // Status 3 on a folder means its pictures are already on disk,
                                    // so the folder is expanded into child entries instead of
                                    // being downloaded again.
                                    if (st_data.downloadStatus == 3) {
                                        //添加数据
                                        File fileDir = new File(path);
                                        if (fileDir.exists()) {
                                            File[] files = fileDir.listFiles();
                                            if (files.length > 0) {
                                                //排序
                                                sortFilesDesc(files);
                                            }
                                            // The array is sorted by name descending, and walking
                                            // it from the end inserts the smallest name first.
                                            // Each later insert at arg1 + 1 pushes earlier ones
                                            // down. For names c, b, a the children end up in the
                                            // order c, b, a right after the folder entry.
                                            for (int i = files.length - 1; i >= 0; i--) {
                                                H264_DVR_FILE_DATA newst_data = new H264_DVR_FILE_DATA();
                                                newst_data.isFile = false;
                                                newst_data.setFileName(st_data.getFileName());
                                                newst_data.savedFileName = st_data.savedFileName;
                                                newst_data.pictureName = files[i].getName();
                                                //获取日期
                                                if(files[i].getName().split("\\.")[0].split("_").length==2) {
                                                    String timeStr = files[i].getName().split("\\.")[0].split("_")[1];
                                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                                                    try {
                                                        // Begin and end get the same instant, since a
                                                        // picture has no duration. If parsing fails, the
                                                        // child is still added with whatever time the new
                                                        // struct holds.
                                                        newst_data.st_3_beginTime.setDate(dateFormat.parse(timeStr));
                                                        newst_data.st_4_endTime.setDate(dateFormat.parse(timeStr));
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                    newst_data.downloadStatus = 3;
                                                    dataList.add(msg.arg1 + 1, newst_data);
                                                    Log.e("lmy", "add  msg.arg1:" + msg.arg1);
                                                    notifyDataSetChanged();
                                                    String fileName = newst_data.savedFileName + File.separator + newst_data.pictureName;
                                                    Bitmap bitmap = BitmapFactory.decodeFile(fileName);
                                                    if (bitmap != null) {
                                                        newst_data.downloadStatus = 3;
                                                        Log.e("lmy", "add load  fileName:" + fileName);
                                                    } else {
                                                        Log.e("lmy", "add load  deleteFile:" + fileName);
                                                        // A file that does not decode is deleted, but its
                                                        // child entry stays in the list with status 3.
                                                        FileUtils2.deleteFile(fileName);
                                                    }
                                                }
                                            }
                                            Log.e("lmy", "add  msg.arg1:" + msg.arg1);
                                            // The folder entry sits at arg1 throughout, because
                                            // children were inserted after it, and is removed once
                                            // they are in place.
                                            dataList.remove(msg.arg1);
                                            // Re-sorting by begin time places the children among
                                            // the other entries by time. Positions change here,
                                            // which is why requests are tracked by item in
                                            // requestItems rather than by index.
                                            Collections.sort(dataList, new Comparator<H264_DVR_FILE_DATA>() {
                                                @Override
                                                public int compare(H264_DVR_FILE_DATA lhs, H264_DVR_FILE_DATA rhs) {
                                                    // A null placeholder entry sorts after all files.
                                                    if (lhs == null || rhs == null) {
                                                        return lhs == rhs ? 0 : (lhs == null ? 1 : -1);
                                                    }
                                                    return lhs.st_3_beginTime.getTime(0).compareTo(rhs.st_3_beginTime.getTime(0));
                                                }
                                            });
                                            notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    //文件
                                    if (!StringUtils2.isEmpty(st_data.savedFileName) && !StringUtils2.isEmpty(st_data.pictureName)) {
                                        String fileName = st_data.savedFileName + File.separator + st_data.pictureName;
                                        Bitmap bitmap = BitmapFactory.decodeFile(fileName);
                                        if (bitmap != null) {
                                            st_data.downloadStatus = 3;
                                            Log.e("lmy", "load  fileName:" + fileName);
                                        } else {
                                            Log.e("lmy", "deleteFile  fileName:" + fileName);
                                            FileUtils2.deleteFile(fileName);
                                        }
                                    }
                                }
                                notifyDataSetChanged();
                                // Runs for every non-null item, folders and files alike, so the
                                // target directory exists before any download writes into it.
                                FileUtils2.ensureDir(path);
                                // Only items whose status is -1 start a download. requeueRange
                                // sets that value, so every load it posts asks the SDK again.
                                // Each request gets its own sequence value, kept with its item in
                                // requestItems, so OnFunSDKResult finds the item at its current
                                // position even after folders expanded in between.
                                if (st_data.downloadStatus == -1) {
                                    int seq = ++requestSeq;
                                    requestItems.put(seq, st_data);
                                    int start = FunSDK.ToTimeType(new int[]{st_data.st_3_beginTime.st_0_year, st_data.st_3_beginTime.st_1_month,
                                            st_data.st_3_beginTime.st_2_day, st_data.st_3_beginTime.st_4_hour, st_data.st_3_beginTime.st_5_minute, st_data.st_3_beginTime.st_6_second});
                                    int end = FunSDK.ToTimeType(new int[]{st_data.st_4_endTime.st_0_year, st_data.st_4_endTime.st_1_month,
                                            st_data.st_4_endTime.st_2_day, st_data.st_4_endTime.st_4_hour, st_data.st_4_endTime.st_5_minute, st_data.st_4_endTime.st_6_second});
                                    if (downloadMode == 0) {
                                        downloadHandle = FunSDK.DownloadRecordBImages(userId, deviceId, channel, start, end, path, 32, seq, 6000);
                                    } else if (downloadMode == 1) {
                                        // When jsonCache holds an entry for the file name, its
                                        // JSON text is sent in place of the plain name.
                                        String currentFileName = getCachedJson(st_data.getFileName());

                                        if (currentFileName == null) {
                                            currentFileName = st_data.getFileName();
                                        }
                                        downloadHandle = CloudDirectory.DownloadThumbnail(userId, deviceId, currentFileName, path, 160, 90, seq);
                                    }
                                }

                        }
                    }

                    break;
                }
                // Sets the placeholder image on the row tagged arg1, if that row is on screen.
                case 1:
                {
                    if (para != null) {
                        para.setImageResource(R.drawable.monitor_bg);
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    public interface ItemClickListener {
        void onItemClicked(View v, int position, boolean selected);
    }

    // Bubble sort by file name, descending
    public static void sortFilesDesc(File[] files) {
        boolean count = false;
        int i = 0, j;
        for (i = files.length - 1; i > 0; i--) {
            count = false;
            for (j = 0; j < i; j++) {
                if (files[j].getName().compareTo((files[j + 1].getName())) < 0) {
                    File temp = files[j];
                    files[j] = files[j + 1];
                    files[j + 1] = temp;
                    count = true;
                }
            }
            if (!count)
                break;
        }
    }

    public class ViewHolder {
        public SquareProgressBar progressBar;

    }

    /**
     * Row height is 80dp in pixels and width keeps 16:9. At density 2.0 the height is 160 and the
     * width (int)(160 * 16 / 9) = 284. Click and selection callbacks are wired only when the view
     * is a Gallery. init must run here because it registers with FunSDK and creates
     * selectedStates.
     */
    public RecordFileAdapter(Context context, List<H264_DVR_FILE_DATA> dataList, View listView) {
        this.context = context;
        this.dataList =dataList;
        inflater = LayoutInflater.from(context);
        percentStyle = new PercentStyle(Paint.Align.CENTER, 80, true);
        this.listView = listView;
        itemHeight = DensityUtil.dipToPx(80, context);
        itemWidth = (int) (itemHeight * (16.0f / 9.0f));
        if (this.listView instanceof Gallery) {
            ((Gallery) this.listView).setOnItemSelectedListener(this);
            ((Gallery) this.listView).setOnItemClickListener(this);
        }
        init();
    }

    public void setDownloadMode(int downloadMode) {
        this.downloadMode = downloadMode;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemSelectedListener(OnItemSelectedListener l) {
        itemSelectedListener = l;
    }

    public void setProgressListener(SquareProgressBar.OnProgressListener l) {
        progressListener = l;
    }

    /**
     * 设置是否需要加载图片
     *
     * @param enable False:不加载图片, True:需要加载
     */
    public void setBitmapLoadEnabled(boolean enable) {
        bitmapLoadEnabled = enable;
    }

    /**
     * Later downloads use this device and channel; notifyDataSetChanged redraws the rows.
     */
    public void setDevice(String deviceId, int channel) {
        this.deviceId = deviceId;
        this.channel = channel;
        notifyDataSetChanged();
    }

    /**
     * Flips the row's button value, 0 to 1 and any other value to 0, and records it for getView. A
     * row that is not on screen is left unchanged and nothing is recorded.
     */
    public void toggleSelection(int position) {
        SquareProgressBar item = (SquareProgressBar) listView.findViewWithTag(position);
        if (null != item) {
            int selected = item.getPlayBtn().getBtnValue() == 0 ? 1 : 0;
            selectedStates.put(position, selected);
            item.getPlayBtn().setBtnValue(selected);
        }
    }

    /**
     * Acts only when editMode is 0. It shrinks the previously selected row and resets its title to
     * the item's start time. It enlarges the new row and, when clicked, remembers it as
     * clickedPos. selectedPos itself is not changed here.
     */
    public void selectItem(int position, boolean clicked, boolean isByUser) {
        if (editMode == 0) {
            if (selectedPos != position) {
                SquareProgressBar oldItem = (SquareProgressBar) listView.findViewWithTag(selectedPos);
                updateItemLayout(oldItem, selectedPos, false, false, isByUser);
                // The bounds check keeps a -1 or stale selectedPos from indexing the list.
                if (selectedPos >= 0 && selectedPos < dataList.size()) {
                    H264_DVR_FILE_DATA old_data = dataList.get(selectedPos);
                    if (old_data != null && oldItem != null) {
                        oldItem.setTitleName(old_data.getStartTimeOfDay());
                    }
                }
            }
            SquareProgressBar newItem = (SquareProgressBar) listView.findViewWithTag(position);
            updateItemLayout(newItem, position, true, clicked, isByUser);
            if (clicked) {
                clickedPos = position;
            }


        }
    }

    /**
     * Only rows on screen and only in edit mode 0 get the title; the title is not stored, so
     * getView redraws the start time.
     */
    public void setItemTitle(int position, String title) {
        if (editMode == 0) {
            SquareProgressBar items = (SquareProgressBar) listView.findViewWithTag(position);
            if (items != null) {
                items.setTitleName(title);
            }
        }
    }

    /**
     * Always returns 0. Message codes other than 5534 and 5536 only get logged.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        Log.e("lmy", "msg.what" + msg.what);
        switch (msg.what) {
            // This resets the item the request with this sequence value was made for back to the
            // placeholder image through case 1 of the handler.
            case 5534: {
                Message message = Message.obtain();
                message.what = 1;
                // If the item is gone from the list, or the seq is unknown, indexOf gives -1. No
                // row built by getView carries that tag, so the handler does nothing.
                message.arg1 = dataList.indexOf(requestItems.remove(msgContent.seq));
                handler.sendMessage(message);
            }
            break;
            case 5536: {
                // Results are ignored once cancelDownload has reset downloadHandle to 0. The seq
                // names the item the request was made for, which is looked up at its current
                // position, or dropped when it is no longer in the list.
                H264_DVR_FILE_DATA st_data = requestItems.remove(msgContent.seq);
                if (downloadHandle != 0) {
                    // Marking status 3 before postLoad makes the load show the stored picture
                    // instead of requesting it again.
                    int index = st_data == null ? -1 : dataList.indexOf(st_data);
                    if (index >= 0) {
                        st_data.downloadStatus = 3;
                        postLoad(index);
                        Log.e("lmy", "DOWN_RECODE_BPIC_COMPLETE:" + index);
                    }
                }
            }
            break;

        }

        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();

    }

    @Override
    public Object getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_download_by_file_list_new, parent, false);
            vh.progressBar = (SquareProgressBar) convertView.findViewById(R.id.iv_file_list_image);
            vh.progressBar.setImageResource(R.drawable.monitor_bg);
            vh.progressBar.setClearOnHundred(true);
            vh.progressBar.setColor("#C9C9C9");
            vh.progressBar.setOpacity(false);
            vh.progressBar.hidePercent();
            vh.progressBar.hideProgress();
            vh.progressBar.setPercentStyle(percentStyle);
            vh.progressBar.setWidth(0);
            vh.progressBar.hidePlayBtn();
            vh.progressBar.unfocus();
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        if (dataList.size() > position) {
            H264_DVR_FILE_DATA source = dataList.get(position);
            if (source == null) {
                // A null entry is the live row and gets the translated "Live" label.
                vh.progressBar.setBottomText(FunSDK.TS("Live"));
            } else {
                vh.progressBar.setTitleName(source.getStartTimeOfDay());
                vh.progressBar.setBottomText("");
            }
            vh.progressBar.setTag(position);
            Bitmap bitmap = null;
            if (source != null) {
                // Folder entries and the live row take their bitmap from getBitmap. A child entry
                // decodes its own non-empty file from disk and uses getBitmap only when that file
                // is missing or empty.
                if (source.isFile) {
                    bitmap = getBitmap(position);
                } else {
                    String fileName = source.savedFileName + File.separator + source.pictureName;
                    File file = new File(fileName);
                    if (file.exists() && file.length() > 0) {
                        bitmap = BitmapFactory.decodeFile(fileName);
                    } else {
                        bitmap = getBitmap(position);
                    }

                }
            } else {
                bitmap = getBitmap(position);
            }
            // With no bitmap the view keeps its current image.
            if (bitmap != null) {
                vh.progressBar.setImageBitmap(bitmap);
            }


            if (editMode == 0) {
                vh.progressBar.getPlayBtn().setBackgroundResource(R.drawable.play_back_play_sel);
                // In edit mode 0 the row size and play button follow selectedPos and clickedPos.
                updateItemLayout(vh.progressBar, position, selectedPos == position,
                        clickedPos == position, false);
            } else {
                vh.progressBar.getPlayBtn().setNormalBg(R.drawable.correct_nor);
                vh.progressBar.getPlayBtn().setSelectedBg(R.drawable.correct_sel);
                // In edit mode the check state comes from selectedStates, defaulting to 0 for
                // positions never toggled.
                if (selectedStates.containsKey(position)) {
                    vh.progressBar.getPlayBtn().setBtnValue(selectedStates.get(position));
                } else {
                    vh.progressBar.getPlayBtn().setBtnValue(0);
                }
                updateItemLayout(vh.progressBar, position, false, false, false);
            }
        } else {
            // A position past the list end is laid out as unselected.
            updateItemLayout(vh.progressBar, 0, false, false, false);
        }
        return convertView;
    }

    /**
     * Ignores rows without a view or layout params. Selected rows get the full size; others get
     * three quarters, e.g. 284x160 becomes 213x120. The clicked step runs after the unselected
     * step, so a clicked row shows its play button even when not selected. isByUser adds focus.
     */
    public final void updateItemLayout(SquareProgressBar item, int position, boolean selected, boolean clicked, boolean isByUser) {
        if (null == item) {
            return;
        }
        ViewGroup.LayoutParams param = item.getLayoutParams();
        if (param == null) {
            return;
        }
        param.width = selected ? itemWidth : itemWidth * 3 / 4;
        param.height = selected ? itemHeight : itemHeight * 3 / 4;
        if (!selected) {
            item.hidePlayBtn();
            item.unfocus();
        }
        if (clicked) {
            item.showPlayBtn();
        } else {
            item.hidePlayBtn();
        }
        if (isByUser) {
            item.focus();
        }
        item.requestLayout();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the already clicked row passes false to the listener and does not reselect it.
        // clickedPos stays the same.
        boolean clicked = clickedPos != position;
        if (itemClickListener != null) {
            itemClickListener.onItemClicked(view, position, clicked);
        }
        Log.e("lmy", "onItemClick:" + position);
        if (clicked) {
            selectItem(position, true, false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Repeated selection of the same position skips the resize and prefetch, but the outside
        // listener is still told.
        if (selectedPos != position) {
            boolean clicked = clickedPos == position;
            selectItem(position, clicked, false);
            prefetchAround(position);
            selectedPos = position;
        }
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(parent, view, position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Shrinks the selected row and cancels the running download with the call that matches
     * downloadMode. It then clears the click state and the bitmap cache.
     */
    public void cancelDownload() {
        SquareProgressBar item = (SquareProgressBar) listView.findViewWithTag(selectedPos);
        updateItemLayout(item, selectedPos, false, false, false);
        if (downloadHandle != 0) {
            if (downloadMode == 0) {
                FunSDK.CancelDownloadRecordImage(deviceId, downloadHandle);
            } else if (downloadMode == 1) {
                CloudDirectory.StopDownloadThumbnail();
            }

            downloadHandle = 0;
        }
        clickedPos = -1;
        clearCache();
    }

    /**
     * Returns the cached object's JSON text, or null when no entry exists for the name. The lock
     * guards jsonCache against concurrent use.
     */
    public final String getCachedJson(String fileName) {
        String json = null;
        synchronized (jsonCache) {
            JSONObject obj = jsonCache.get(fileName);
            if (obj != null) {
                json = obj.toString();
            }
        }
        return json;
    }

    public int getEditMode() {
        return editMode;
    }

    public final void init() {
        userId = FunSDK.RegUser(this);
        selectedStates = new HashMap<Integer, Integer>();
    }

    /**
     * Out-of-range positions are dropped. Valid ones become a what 0 message handled in order on
     * the handler's thread.
     */
    public final void postLoad(int index) {
        if (index >= 0 && index < dataList.size()) {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = index;
            handler.sendMessage(msg);
        }
    }

    /**
     * Unregisters the FunSDK user from init; a userId of 0 is skipped.
     */
    public void release() {
        if (userId != 0) {
            FunSDK.UnRegUser(userId);
        }
    }

    /**
     * Centres a window of visibleCount rows on the position. With visibleCount 14 and position 20
     * it covers 13 to 26. Position 3 gives 3 - 7 < 0, so it starts at 0 with 8 rows. The window
     * lives in fields read when the Runnable runs, so calls made before it runs all use the latest
     * window.
     */
    public void prefetchAround(int position) {
        if (!bitmapLoadEnabled) {
            return;
        }
        int pageSize = visibleCount;
        if (position - pageSize / 2 >= 0) {
            rangeStart = position - pageSize / 2;
            rangeSize = pageSize;
        } else {
            rangeStart = 0;
            rangeSize = pageSize / 2 + 1;
        }
        Log.e("lmy", "setBitmaps:" + position);
        // Run on the handler's thread, which also inserts, removes and sorts dataList.
        handler.post(new Runnable() {
            @Override
            public void run() {
                requeueRange(rangeStart, rangeSize);
            }
        });

    }

    /**
     * Setting status -1 on each existing item makes the handler request its picture again. Indexes
     * past the list end are skipped.
     */
    public final void requeueRange(int startpos, int limit) {
        // Walks the range from its last index down to its first, so loads are posted in that
        // order.
        for (int i = startpos + limit - 1; i >= startpos; i--) {
            if (i < dataList.size()) {
                // A null placeholder entry has no download status; its load shows the placeholder.
                if (dataList.get(i) != null) {
                    dataList.get(i).downloadStatus = -1;
                }
                postLoad(i);
                System.out.println("loadBitmp--------->" + i);
            }
        }
    }

    /**
     * Integer division: a width of 1080 with itemWidth 284 gives 3 full items, plus 10, so 13.
     */
    public void setVisibleCount(int listWidth) {
        visibleCount = listWidth / itemWidth + 10;
    }
}
