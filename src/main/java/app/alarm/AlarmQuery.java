/*
 * Requests a device's alarm records through MpsClient and keeps the parsed list for callers.
 * search copies deviceUuid into a request, fills its time window with fillTimeRange and sends it
 * under the id registered in the constructor. The SDK's answers arrive in OnFunSDKResult, where
 * message 6003 clears or creates the list, fills it through parseAlarms when arg1 is not negative,
 * and tells a non-null callback the outcome. setDeviceUuid has to run before search, since the
 * request takes deviceUuid as it is at that moment.
 */
package app.alarm;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMINFO_REQ;
import com.lib.MsgContent;
import com.mobile.myeye.entity.AlarmInfo;

import app.playback.listener.OnModeChangeListener;
import config.ByteConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Searches a device's alarms over the last seven days and reports success or failure through
 * callback.onAlarmListResult.
 */
public class AlarmQuery implements IFunSDKResult {
    /**
     * Null until setDeviceUuid is called.
     */
    public String deviceUuid;
    /**
     * Stays null until the first 6003 message, then the same list is cleared and refilled, so a
     * reference taken from getAlarms sees each new result.
     */
    public List<AlarmInfo> alarms;
    public int funSdkId;
    public OnModeChangeListener callback;

    public AlarmQuery(OnModeChangeListener callback) {
        this.callback = callback;
        // GetId receives the field's default of 0 here and this object as the receiver of SDK
        // results.
        this.funSdkId = FunSDK.GetId(funSdkId, this);
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        switch (message.what) {
            // The list is emptied before arg1 is checked, so a failed reply leaves an empty list
            // instead of the previous results.
            case 6003: {
                if (alarms != null) {
                    alarms.clear();
                } else {
                    alarms = new ArrayList<AlarmInfo>();
                }
                if (message.arg1 < 0) {
                    if (callback != null) {
                        callback.onAlarmListResult(false);
                    }
                } else {
                    // arg3 is the record count and pData holds the records back to back.
                    parseAlarms(msgContent.arg3, msgContent.pData);

                    if (callback != null) {
                        callback.onAlarmListResult(true);
                    }
                }
                break;
            }
            // Only a negative arg1 is reported here; any other 6004 result produces no callback.
            case 6004:
                if (message.arg1 < 0) {
                    if (callback != null) {
                        callback.onAlarmListResult(false);
                    }
                    return 0;
                }
                break;
        }

        return 0;
    }

    /**
     * Parses {@code count} alarm records from the buffer and sorts them newest first.
     */
    public final void parseAlarms(int count, byte[] pData) {
        // readString writes the position after each string into offset[0], which becomes the start
        // index of the next record.
        int[] offset = new int[]{0};
        int index = 0;
        for (int i = 0; i < count; i++) {
            String cmd = ByteConverter.readString(pData, index, offset);
            index = offset[0];
            AlarmInfo info = new AlarmInfo();
            info.onParse(cmd);
            alarms.add(info);
        }
        // Comparing right against left puts later start times first, so starts of 10:00 and 12:00
        // end up ordered 12:00, 10:00.
        Collections.sort(alarms, new Comparator<AlarmInfo>() {
            @Override
            public int compare(AlarmInfo left, AlarmInfo right) {
                return right.getStartTime().compareTo(left.getStartTime());
            }
        });
    }

    public List<AlarmInfo> getAlarms() {
        return alarms;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    /**
     * Sets the search range to the seven days before {@code now} through the end of that day.
     */
    public final void fillTimeRange(XPMS_SEARCH_ALARMINFO_REQ request, Date now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        request.st_02_StarTime.st_0_year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives months 1 to 12.
        request.st_02_StarTime.st_1_month = calendar.get(Calendar.MONTH) + 1;
        request.st_02_StarTime.st_2_day = calendar.get(Calendar.DAY_OF_MONTH);
        request.st_02_StarTime.st_4_hour = 0;
        request.st_02_StarTime.st_5_minute = 0;
        request.st_02_StarTime.st_6_second = 0;

        // Adding the seven days back returns to the date of now, so a now of 10 March gives a
        // window from 3 March 00:00:00 to 10 March 23:59:59.
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        request.st_03_EndTime.st_0_year = calendar.get(Calendar.YEAR);
        request.st_03_EndTime.st_1_month = calendar.get(Calendar.MONTH) + 1;
        request.st_03_EndTime.st_2_day = calendar.get(Calendar.DAY_OF_MONTH);
        request.st_03_EndTime.st_4_hour = 23;
        request.st_03_EndTime.st_5_minute = 59;
        request.st_03_EndTime.st_6_second = 59;

        request.st_04_Channel = -1;
    }

    public boolean isAlarmListEmpty() {
        // Also true before any reply has arrived.
        if (alarms == null) {
            return true;
        }
        return alarms.isEmpty();
    }

    public void search() {
        XPMS_SEARCH_ALARMINFO_REQ request = new XPMS_SEARCH_ALARMINFO_REQ();
        ByteConverter.writeString(request.st_00_Uuid, deviceUuid);
        fillTimeRange(request, Calendar.getInstance().getTime());
        request.st_06_Number = 0;
        MpsClient.SearchAlarmInfo(funSdkId, ByteConverter.structToBytes(request), 0);
    }

    public void setDeviceUuid(String uuid) {
        deviceUuid = uuid;
    }
}
