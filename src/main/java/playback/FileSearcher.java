/*
 * Fetches a device's recording file list through FunSDK and delivers it, sorted by begin time, to
 * a SearchListener. Each instance registers itself with FunSDK when it is constructed and uses the
 * returned searchHandle for DevFindFile requests. The reply comes back asynchronously as message
 * 5101 in OnFunSDKResult. That handler rebuilds the shared files list from the reply bytes, sorts
 * it with the current ascending flag and then calls the listener. So setListener and setAscending
 * only affect a search if they are called before its reply arrives.
 */
package playback;

import android.os.Message;
import android.util.Log;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import config.ByteConverter;

public abstract class FileSearcher implements IFunSDKResult {
    /**
     * False sorts the latest begin time first; the flag is read when a reply is sorted, not when
     * the search starts.
     */
    public boolean ascending = false;
    public SearchListener listener;
    public boolean picSearching = false;
    /**
     * Set on every 5101 reply, success or failure; of the two start methods only
     * startSearchWithType clears it.
     */
    public boolean finished = false;
    public int searchHandle = FunSDK.RegUser(this);

    /**
     * Cleared and refilled on each successful reply; getFiles returns this same list, so earlier
     * callers see its contents change.
     */
    public List<H264_DVR_FILE_DATA> files = new ArrayList<H264_DVR_FILE_DATA>();

    public interface SearchListener {
        void onSearchResult(Object data, int seq);
        void onSearchError(Message msg, MsgContent msgContent);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5101: {
                finished = true;
                // arg1 is the file count: a negative value goes to onSearchError, while zero still
                // yields onSearchResult with an empty list.
                if (msg.arg1 >= 0) {
                    files.clear();
                    H264_DVR_FILE_DATA[] fileDatas = new H264_DVR_FILE_DATA[msg.arg1];
                    for (int r = 0; r < msg.arg1; r++) {
                        fileDatas[r] = new H264_DVR_FILE_DATA();
                    }
                    // fillArray receives already built structs, one per reported file, to populate
                    // from pData.
                    ByteConverter.fillArray(fileDatas, msgContent.pData);
                    for (int r = 0; r < msg.arg1; r++) {
                        Log.e("SearchFile", fileDatas[r].toString());
                        files.add(fileDatas[r]);
                    }
                    if (!files.isEmpty()) {
                        Collections.sort(files, new Comparator<H264_DVR_FILE_DATA>() {
                            @Override
                            public int compare(H264_DVR_FILE_DATA o1, H264_DVR_FILE_DATA o2) {
                                return ascending ?
                                        o1.st_3_beginTime.getTime(0).compareTo(o2.st_3_beginTime.getTime(0)) :
                                        o2.st_3_beginTime.getTime(0).compareTo(o1.st_3_beginTime.getTime(0));
                            }
                        });
                    }
                    if (listener != null) {
                        listener.onSearchResult(files, msgContent.seq);
                    }
                } else {
                    if (listener != null) {
                        listener.onSearchError(msg, msgContent);
                    }
                }
            }
            break;
        }
        return 0;
    }

    public List<H264_DVR_FILE_DATA> getFiles() {
        return files;
    }

    /**
     * Stops any picture search, then requests files with type 0; the finished flag is left as it
     * was.
     */
    public void startSearch(String devName, H264_DVR_FINDINFO findInfo) {
        if (searchHandle != 0) {
            stopPicSearch(devName);
            FunSDK.DevFindFile(searchHandle, devName, ByteConverter.toBytes(findInfo), 1000, 10000, 0);
        }
    }

    public void startSearchWithType(String devName, H264_DVR_FINDINFO findInfo, int localfiletype) {
        if (searchHandle != 0) {
            stopPicSearch(devName);
            finished = false;
            FunSDK.DevFindFile(searchHandle, devName, ByteConverter.toBytes(findInfo), 1000, 10000, localfiletype);
        }
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    /**
     * Only sends the stop when picSearching is true, and leaves that flag unchanged.
     */
    public void stopPicSearch(String devName) {
        if (picSearching) {
            FunSDK.StopDevSearchPic(searchHandle, devName, 0);
        }
    }
}
