/*
 * Shows the picture attached to one alarm, either from a local cache file or by downloading it.
 * initData takes the alarm id, device serial, alarm JSON and start time from the intent and builds
 * a cache path under MyEyeApplication.cloudDataPath. A non-empty file already at that path is
 * shown at once; otherwise a download into the path starts and a progress bar appears.
 * OnFunSDKResult then shows the downloaded file, or reports the error and closes. Tapping the
 * layout, the picture or the progress bar closes the screen.
 */
package com.mobile.myeye.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMPIC_REQ;
import com.lib.MsgContent;
import com.mobile.myeye.MyEyeApplication;
import com.taba.cctvpro.R;

import app.base.BaseActivity;
import app.util.AppUtils;
import app.util.LogHelper;

import config.ByteConverter;

import java.io.File;

import com.squareup.picasso.Picasso;

import ui.ErrorReporter;

public class PushResultPictureActivity extends BaseActivity
{
   public RelativeLayout rootLayout;
   public ImageView pictureView;
   public ProgressBar progressBar;
   /**
    * Is -1 when the "current" extra is missing, which makes initData close the screen.
    */
   public long alarmId;
   public String serialNumber;
   /**
    * The cached load, the download target and the post-download load all use this one path.
    */
   public String picturePath;

   @Override
   public int OnFunSDKResult(Message message, MsgContent msgcontent) {
      Log.e("dev", "PushResultPictureActivity  OnFunSDKResult:arg1  " + message.arg1);
      // A negative arg1 on any SDK message means failure: it is logged, reported through
      // ErrorReporter and the screen closes.
      if (message.arg1 < 0) {
         LogHelper.getInstance(this).log("msg.what-->" + message.what + "msg.arg1-->" + message.arg1 + "ex.str-->" + msgcontent.str);
         // The code is replaced before reporting, so ErrorReporter never receives -99992 from this
         // screen.
         if (message.arg1 == -99992) {
            message.arg1 = -99997;
         }

         ErrorReporter.getInstance().report(message.what, message.arg1, msgcontent.str, true);
         this.finish();
      } else if (message.what == 6004) {
         this.progressBar.setVisibility(View.GONE);
         this.pictureView.setVisibility(View.VISIBLE);
         if (AppUtils.isValidText(msgcontent.str)) {
            Picasso.with(this).load(new File(this.picturePath)).into(this.pictureView);
         }
      }

      return 0;
   }

   @Override
   public void onViewClick(int viewId) {
      // Taps on the picture, root layout or progress bar all close the screen.
      if (viewId != R.id.iv_qrcode && viewId != R.id.layoutRoot) {
         if (viewId == R.id.pb_qrcode) {
            this.finish();
         }
      } else {
         this.finish();
      }

   }

   @Override
   public void initData(Bundle savedInstanceState) {
      this.setContentView(R.layout.activity_qrcode);
      this.rootLayout = (RelativeLayout)this.findViewById(R.id.layoutRoot);
      this.pictureView = (ImageView)this.findViewById(R.id.iv_qrcode);
      this.progressBar = (ProgressBar)this.findViewById(R.id.pb_qrcode);
      this.alarmId = this.getIntent().getLongExtra("current", -1L);
      this.serialNumber = this.getIntent().getStringExtra("current_sn");
      String infoJson = this.getIntent().getStringExtra("infoJson");
      // start_time becomes part of the cache file name; if the extra is absent, StringBuilder
      // appends the text "null".
      String startTime = this.getIntent().getStringExtra("start_time");
      LogHelper.getInstance(this).log("PushResultPictureActivity-->id" + this.alarmId);
      Log.e("dev", "PushResultPictureActivity  MyOnCreate:imgCurrent:" + this.alarmId + "  sn:" + this.serialNumber + "  startTime:" + startTime);
      if (this.alarmId < 0L) {
         this.finish();
         return;
      }

      // Without a cloud data directory there is nowhere to cache the picture, so the screen
      // closes.
      if (MyEyeApplication.cloudDataPath == null) {
         this.finish();
      } else {
         File directory = new File(MyEyeApplication.cloudDataPath);
         if (!directory.exists()) {
            directory.mkdirs();
         }

         // Cached picture file: <sn>_<id>_<startTime>.jpg
         StringBuilder pathBuilder = new StringBuilder();
         pathBuilder.append(MyEyeApplication.cloudDataPath);
         pathBuilder.append(File.separator);
         pathBuilder.append(this.serialNumber);
         pathBuilder.append("_");
         pathBuilder.append(this.alarmId);
         pathBuilder.append("_");
         pathBuilder.append(startTime);
         pathBuilder.append(".jpg");
         // For example, serial AB12, id 42 and start time T give <cloudDataPath>/AB12_42_T.jpg.
         this.picturePath = pathBuilder.toString();
         File pictureFile = new File(this.picturePath);
         Log.e("dev", "PushResultPictureActivity  MyOnCreate:loadPic  path:" + this.picturePath);
         // A non-empty cached file is shown with no network request; an empty file counts as
         // absent and is downloaded again.
         if (pictureFile.exists() && pictureFile.length() > 0L) {
            Log.e("dev", "PushResultPictureActivity  MyOnCreate:loadPic  file.exists()");
            this.progressBar.setVisibility(View.GONE);
            this.pictureView.setVisibility(View.VISIBLE);
            Picasso.with(this).load(new File(this.picturePath)).into(this.pictureView);
         } else {
            this.progressBar.setVisibility(View.VISIBLE);
            this.pictureView.setVisibility(View.GONE);
            XPMS_SEARCH_ALARMPIC_REQ request = new XPMS_SEARCH_ALARMPIC_REQ();
            ByteConverter.copyString(request.st_0_Uuid, this.serialNumber);
            request.st_2_ID = this.alarmId;
            // The download writes to picturePath, and its result comes back through OnFunSDKResult
            // on the handle from allocHandle.
            MpsClient.DownloadAlarmImage(this.allocHandle(), this.serialNumber, this.picturePath, infoJson, 0, 0, 0);
            Log.e("dev", "PushResultPictureActivity  MyOnCreate:loadPic  DownloadAlarmImage");
         }

         // Listeners are set in both branches, so a tap closes the screen during a download as
         // well.
         this.rootLayout.setOnClickListener(this);
         this.pictureView.setOnClickListener(this);
         this.progressBar.setOnClickListener(this);
      }
   }
}
