/*
 * Fills a list of alarm rows and shows each alarm's picture. The picture is loaded from a JPEG
 * already saved under the cloud data path, named by the alarm id, or else MpsClient is asked to
 * download it to that path. The constructor registers the adapter with FunSDK, and the returned
 * userId goes with each download so the result comes back to OnFunSDKResult. getView tags each
 * row's ImageView with the alarm id. OnFunSDKResult uses ex.seq as the list position, finds the
 * ImageView tagged with that alarm's id and loads the downloaded file into it. release()
 * unregisters from FunSDK when the list is no longer used.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppUtils;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMPIC_REQ;
import com.lib.MsgContent;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.entity.AlarmInfo;
import com.mobile.myeye.view.MyListView;
import com.taba.cctvpro.R;
import config.ByteConverter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class AlarmPushAdapter extends BaseAdapter implements IFunSDKResult {
	public Context context;
	public List<AlarmInfo> alarms;
	public Bitmap bg_nopic;
	public XPMS_SEARCH_ALARMPIC_REQ alarmPicRequest;
	public String uuid;
	public LayoutInflater mInflater;
	public int userId;
	public MyListView listView;

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		// Only message 6004 is handled; every other message is ignored, and the method returns 0
		// in all cases.
		switch (msg.what) {
		case 6004: {
			// A negative arg1 is treated as a failed result, so the row keeps its placeholder
			// image.
			if (msg.arg1 < 0) {
				break;
			}
			// ex.seq is read as a list position because getView passes position as the last
			// argument of DownloadAlarmImage. The bound check skips results that arrive after the
			// list has shrunk.
			if (ex.seq < alarms.size()) {
				// The lookup goes by alarm id, not by position. A row that has scrolled away, or
				// been reused for another alarm, yields null, so the picture is never drawn into
				// the wrong row.
				ImageView img = (ImageView) listView.findViewWithTag(alarms.get(ex.seq).getId());
				Log.d("TTT", "TTT-------->" + ex.str);
				if (img != null) {
					// ex.str is loaded as a file path, resized to 128 by 80 sp converted to pixels
					// and centre-cropped, with the same placeholder that getView uses.
					Picasso.with(context).load(new File(ex.str))
					.placeholder(R.drawable.bg)
					.resize(AppUtils.spToPx(context, 128), AppUtils.spToPx(context, 80))
					.centerCrop().into(img);
				}
			}
		}
			break;
		default:
			break;
		}

		return 0;
	}

	public AlarmPushAdapter(Context context, List<AlarmInfo> alarms,
			String devSn, MyListView listView) {

		this.context = context;
		this.uuid = devSn;
		this.alarmPicRequest = new XPMS_SEARCH_ALARMPIC_REQ();
		this.listView = listView;

		this.mInflater = LayoutInflater.from(context);
		this.alarms = alarms;

		bg_nopic = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg);
		// Registers this adapter for FunSDK results. The returned userId goes into each download
		// so the results come back here. release() unregisters it.
		userId = FunSDK.RegUser(this);
	}

	public void release() {
		FunSDK.UnRegUser(userId);
	}

	@Override
	public int getCount() {
		return alarms.size();
	}

	@Override
	public Object getItem(int position) {
		return alarms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlarmInfo alarm = alarms.get(position);
		AlarmViewHolder viewHolder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_push_result, parent,
					false);
			viewHolder = new AlarmViewHolder();
			viewHolder.layoutRoot = (RelativeLayout) convertView
					.findViewById(R.id.layoutRoot);
			viewHolder.ivPicture = (ImageView) convertView
					.findViewById(R.id.iv_push_result_checked);
			viewHolder.tvId = (TextView) convertView
					.findViewById(R.id.tv_push_result_id);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_push_result_time);
			viewHolder.tvEvent = (TextView) convertView
					.findViewById(R.id.tv_push_result_event);
			viewHolder.tvStatus = (TextView) convertView
					.findViewById(R.id.tv_push_result_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AlarmViewHolder) convertView.getTag();
		}

		String timeStr = "";
		if (alarm != null) {
			viewHolder.layoutRoot.setVisibility(View.VISIBLE);
			if (AppUtils.isValidText(alarm.getStartTime())) {
				if (alarm.getStartTime().split(" ").length > 0) {
					timeStr = alarm.getStartTime();
				}
			}
			viewHolder.tvTime.setText(timeStr);
			viewHolder.tvId.setText(alarm.getId() + "");
			// Tagging the image with the alarm id is what lets OnFunSDKResult find this view when
			// the picture arrives.
			viewHolder.ivPicture.setTag(alarm.getId());
			if (AppUtils.isBlank(alarm.getEvent())) {
				viewHolder.tvEvent.setVisibility(View.GONE);
			} else {
				viewHolder.tvEvent.setVisibility(View.VISIBLE);
				viewHolder.tvEvent.setText(alarm.getEvent());
			}

			if (AppUtils.isBlank(alarm.getStatus())) {
				viewHolder.tvStatus.setVisibility(View.GONE);
			} else {
				viewHolder.tvStatus.setVisibility(View.VISIBLE);
				// Only the exact values Start and Stop are translated; any other status is shown
				// as stored.
				if(alarm.getStatus().equals("Start")){
					viewHolder.tvStatus.setText(FunSDK.TS("Start"));
				}else if(alarm.getStatus().equals("Stop")){
					viewHolder.tvStatus.setText(FunSDK.TS("Stop"));
				}else{
					viewHolder.tvStatus.setText(alarm.getStatus());
				}
			}
			
			// The file is named by the alarm id, so the download below writes to the same path
			// this check reads. The next bind then finds the saved picture.
			String path = MyEyeApplication.cloudDataPath + "/" + alarm.getId() + ".jpg";
			if(new File(path).exists() && new File(path).length() > 0) {
				Picasso.with(context).load(new File(path))
				.placeholder(R.drawable.bg)
				.resize(AppUtils.spToPx(context, 128), AppUtils.spToPx(context, 80))
				.centerCrop().into(viewHolder.ivPicture);
			}else{
				// The placeholder also goes through Picasso, which replaces any load still pending
				// on this recycled image view.
				viewHolder.ivPicture.setVisibility(View.VISIBLE);
				Picasso.with(context).load(R.drawable.bg).into(viewHolder.ivPicture);
				// A download is requested only when the alarm reports a picture size above zero.
				// It is requested again on each bind until the file exists and is non-empty.
				if (alarm.getPicSize() > 0) {
					ByteConverter.copyString(alarmPicRequest.st_0_Uuid, uuid);
					// Long.parseLong throws NumberFormatException if the alarm id is not a decimal
					// number.
					alarmPicRequest.st_2_ID = Long.parseLong(alarm.getId());
					
					MpsClient.DownloadAlarmImage(userId, uuid, (MyEyeApplication.cloudDataPath + "/" + alarm.getId() + ".jpg"), alarm.getOriginJson(), 0, 0, position);
				}
			}
		} else {
			// INVISIBLE keeps the row's space in the list, unlike GONE.
			viewHolder.layoutRoot.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public class AlarmViewHolder {
		public RelativeLayout layoutRoot;
		public ImageView ivPicture;
		public TextView tvId;
		public TextView tvTime;
		public TextView tvEvent;
		public TextView tvStatus;
	}
}
