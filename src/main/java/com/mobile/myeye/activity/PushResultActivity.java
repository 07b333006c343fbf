/*
 * Lists the alarms that one device stored on the push server for a single day and lets the user
 * open an alarm's picture. onCreate reads the device serial and registers with FunSDK to get
 * userId. It then sets up views, data and listeners in that order and calls requestAlarmInfo,
 * which sends a whole-day search through MpsClient. The reply arrives in OnFunSDKResult, which
 * replaces the contents of alarmInfos with the parsed entries, sorts them newest first and
 * refreshes the adapter. Pull-to-refresh repeats the search at most once every two seconds, and
 * tapping an item that has a picture opens PushResultPictureActivity.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMINFO_REQ;
import com.lib.Mps.XPMS_SEARCH_ALARMPIC_REQ;
import com.lib.MsgContent;
import com.mobile.myeye.entity.AlarmInfo;
import com.mobile.myeye.view.MyListView;
import com.taba.cctvpro.R;

import app.adapters.AlarmPushAdapter;

import config.ByteConverter;

import ui.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PushResultActivity extends FragmentActivity implements View.OnClickListener, IFunSDKResult
{
   public ImageView backButton;
   public MyListView listView;
   public BaseAdapter adapter;
   public TextView titleText;
   public List<AlarmInfo> alarmInfos;
   public String serialNumber;
   public int channel;
   public XPMS_SEARCH_ALARMINFO_REQ searchRequest;
   public Date searchDate;
   public int searchChannel;
   public int userId;
   public XPMS_SEARCH_ALARMPIC_REQ picRequest;
   public TextView openVideoText;
   public long lastRefreshTime;

   /**
    * The adapter is given the same alarmInfos list that OnFunSDKResult fills, so changes show
    * after notifyDataSetChanged; searchDate is today and searchChannel stays -1 for every search
    * sent from this class.
    */
   public final void initData() {
      this.searchDate = new Date();
      this.searchChannel = -1;
      this.alarmInfos = new ArrayList<>();
      this.adapter = new AlarmPushAdapter(this, this.alarmInfos, this.serialNumber, this.listView);
      this.listView.setAdapter(this.adapter);
      this.titleText.setText(FunSDK.TS("Push"));
      // Only pull-down refresh is enabled; onLoadMore is empty.
      this.listView.setPullLoadEnable(false);
      this.listView.setPullRefreshEnable(true);
   }

   public final void initListeners() {
      this.backButton.setOnClickListener(this);
      this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
            // Position 0 is the list header
            if (position >= 1) {
               // Shifts past the header, so list position 1 maps to alarmInfos[0]; positions
               // beyond the list are ignored.
               int index = position - 1;
               if (index < PushResultActivity.this.alarmInfos.size()) {
                  AlarmInfo info = PushResultActivity.this.alarmInfos.get(index);
                  // An alarm with no picture size shows a toast instead of opening the viewer.
                  if (info.getPicSize() <= 0L) {
                     Toast.makeText(PushResultActivity.this, FunSDK.TS("No_Push_Pic"), Toast.LENGTH_SHORT).show();
                  } else {
                     Intent intent = new Intent(PushResultActivity.this, PushResultPictureActivity.class);
                     // The alarm id string is parsed as a long; a non-numeric id throws
                     // NumberFormatException here.
                     intent.putExtra("current", Long.parseLong(info.getId()));
                     intent.putExtra("current_sn", PushResultActivity.this.serialNumber);
                     intent.putExtra("infoJson", info.getOriginJson());
                     PushResultActivity.this.startActivity(intent);
                  }

               }
            }
         }
      });
      this.listView.setXListViewListener(new MyListView.OnXListViewListener() {
         @Override
         public void onLoadMore() {
         }

         @Override
         public void onRefresh() {
            // lastRefreshTime starts at 0, so the first pull always searches. For example, a pull
            // 1500 ms after the last accepted one only toasts and stops the spinner, while one at
            // 2001 ms searches again and resets the timer.
            long now = System.currentTimeMillis();
            // Refreshes at most once every two seconds
            if (now - PushResultActivity.this.lastRefreshTime > 2000L) {
               PushResultActivity activity = PushResultActivity.this;
               PushResultActivity.this.requestAlarmInfo(activity.searchDate, PushResultActivity.this.searchChannel);
               PushResultActivity.this.lastRefreshTime = now;
            } else {
               Toast.makeText(PushResultActivity.this, FunSDK.TS("Refresh_too_often"), Toast.LENGTH_SHORT).show();
               // Stops the spinner, since no reply will come to end it.
               if (PushResultActivity.this.listView.isRefreshing()) {
                  PushResultActivity.this.listView.stopRefresh();
               }
            }

         }
      });
   }

   /**
    * Sets the request's window to the whole calendar day of date, 00:00:00 to 23:59:59, in the
    * default time zone. Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH, and months
    * count from 0, hence the +1: for example, 5 March gives month 3, day 5 at both ends.
    */
   public final void fillSearchTime(XPMS_SEARCH_ALARMINFO_REQ request, Date date, int channel) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      request.st_02_StarTime.st_0_year = calendar.get(1);
      request.st_02_StarTime.st_1_month = calendar.get(2) + 1;
      request.st_02_StarTime.st_2_day = calendar.get(5);
      request.st_02_StarTime.st_4_hour = 0;
      request.st_02_StarTime.st_5_minute = 0;
      request.st_02_StarTime.st_6_second = 0;
      request.st_03_EndTime.st_0_year = calendar.get(1);
      request.st_03_EndTime.st_1_month = calendar.get(2) + 1;
      request.st_03_EndTime.st_2_day = calendar.get(5);
      request.st_03_EndTime.st_4_hour = 23;
      request.st_03_EndTime.st_5_minute = 59;
      request.st_03_EndTime.st_6_second = 59;
      request.st_04_Channel = channel;
   }

   public final void initViews() {
      this.openVideoText = (TextView)this.findViewById(R.id.tv_openvideo);
      this.openVideoText.setOnClickListener(this);
      // When opened from a notification, the link to the login page is hidden.
      boolean fromNotification = this.getIntent().getBooleanExtra("Notif", false);
      if (fromNotification) {
         this.openVideoText.setVisibility(View.GONE);
      }

      this.backButton = (ImageView)this.findViewById(R.id.iv_push_result_back_btn);
      this.listView = (MyListView)this.findViewById(R.id.lv_push_result);
      this.titleText = (TextView)this.findViewById(R.id.tv_title);
   }

   /**
    * Shows a non-cancelable loading dialog that OnFunSDKResult dismisses. The search window is
    * built from the searchDate field, not from the date argument.
    */
   public final void requestAlarmInfo(Date date, int channel) {
      LoadingDialog.show(this);
      LoadingDialog.setCancelable(false);
      LoadingDialog.setMessage(FunSDK.TS("Waiting2"));
      this.searchRequest = new XPMS_SEARCH_ALARMINFO_REQ();
      // Copies the serial into the request's uuid field before ByteConverter.toBytes serialises
      // the request for the native call.
      ByteConverter.copyString(this.searchRequest.st_00_Uuid, this.serialNumber);
      this.fillSearchTime(this.searchRequest, this.searchDate, channel);
      this.searchRequest.st_06_Number = 0;
      // The reply arrives asynchronously in OnFunSDKResult, matched to this activity through
      // userId.
      MpsClient.SearchAlarmInfo(this.userId, ByteConverter.toBytes(this.searchRequest), 0);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // A missing "sn_val" extra makes toString throw here.
      this.serialNumber = this.getIntent().getCharSequenceExtra("sn_val").toString();
      this.picRequest = new XPMS_SEARCH_ALARMPIC_REQ();
      this.channel = this.getIntent().getIntExtra("channel_val", -1);
      // Registers this activity to receive FunSDK results; the handle is passed to each MpsClient
      // call and released in onDestroy.
      this.userId = FunSDK.RegUser(this);
      this.setContentView(R.layout.activity_push_result);
      this.initViews();
      this.initData();
      this.initListeners();
      // searchDate and searchChannel are only set by initData, so initData must run before this
      // call.
      this.requestAlarmInfo(this.searchDate, this.searchChannel);
   }

   @Override
   public void onDestroy() {
      FunSDK.UnRegUser(this.userId);
      ((AlarmPushAdapter)this.adapter).release();
      super.onDestroy();
   }

   @Override
   public void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // setIntent makes later getIntent calls see the new extras, and the list is then fetched
      // again for the new serial.
      this.setIntent(intent);
      this.serialNumber = this.getIntent().getCharSequenceExtra("sn_val").toString();
      this.channel = this.getIntent().getIntExtra("channel_val", -1);
      this.requestAlarmInfo(this.searchDate, this.searchChannel);
   }

   @Override
   public int OnFunSDKResult(Message message, MsgContent content) {
      switch(message.what) {
      // The branch that parses alarm entries clears the list first, so each reply replaces the
      // previous results instead of adding to them.
      case 6003:
         if (this.listView.isRefreshing()) {
            this.listView.stopRefresh();
         }

         if (this.alarmInfos != null && this.alarmInfos.size() > 0) {
            this.alarmInfos.clear();
         }

         // A negative arg1 means failure: the emptied list is shown with a network error toast.
         if (message.arg1 < 0) {
            Toast.makeText(this, FunSDK.TS("Network_Error"), Toast.LENGTH_LONG).show();
            this.adapter.notifyDataSetChanged();
            LoadingDialog.dismiss();
         } else {
            // pData holds content.arg3 consecutive JSON strings
            int[] nextOffset = new int[]{0};
            int offset = 0;

            // The update clause calls notifyDataSetChanged after each entry, and the counter is
            // advanced in the body.
            for(int index = 0; index < content.arg3; this.adapter.notifyDataSetChanged()) {
               String json = ByteConverter.readString(content.pData, offset, nextOffset);
               offset = nextOffset[0];
               AlarmInfo info = new AlarmInfo();
               info.onParse(json);
               this.alarmInfos.add(info);
               ++index;
            }

            // Newest alarms first
            Collections.sort(this.alarmInfos, new Comparator<AlarmInfo>() {
               @Override
               public int compare(AlarmInfo first, AlarmInfo second) {
                  // Passing the arguments in reverse order sorts by start time descending, so the
                  // latest alarm comes first.
                  return second.getStartTime().compareTo(first.getStartTime());
               }
            });
            this.adapter.notifyDataSetChanged();
            LoadingDialog.dismiss();
         }
         break;
      case 6004:
         // For this message only the loading dialog is closed; other message codes are ignored.
         LoadingDialog.dismiss();
      }

      return 0;
   }

   @Override
   public void onClick(View view) {
      int id = view.getId();
      if (id != R.id.iv_push_result_back_btn) {
         if (id == R.id.tv_openvideo) {
            // Opens the login page and closes this screen.
            this.startActivity(new Intent(this, LoginPageActivity.class));
            this.finish();
         }
      } else {
         this.finish();
      }

   }

   @Override
   public void onRestart() {
      super.onRestart();
      // Redraws the list when the user returns to this screen.
      this.adapter.notifyDataSetChanged();
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public void onStart() {
      super.onStart();
   }
}
