/*
 * Lists recorded video files from a device, each with its date, time range, size, download
 * progress and a check button whose icon and enabled state follow the record's downloadType.
 * getView checks disk for a file already saved for the current device. If one exists, it switches
 * that record to the downloaded state, changing the record itself. Checked state lives on each
 * record's isChecked field, and setAllChecked changes it for every record. Clicks on the check
 * button go to the registered OnItemCheckedListener with the row position, and refreshItem rebinds
 * one visible row in place.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.taba.cctvpro.R;

import app.device2.DeviceManager;
import app.util.AppUtils;
import com.ui.controls.data.PercentStyle;

import java.util.List;

public class DownloadFileAdapter extends BaseAdapter {

	public interface OnItemCheckedListener {
		void onItemChecked(int position);
	}
	
	public Activity activity;
	public LayoutInflater inflater;
	public List<H264_DVR_FILE_DATA> files;
	public PercentStyle sizeTextPainter;
	public OnItemCheckedListener checkListener;
	
	public DownloadFileAdapter (Activity activity, List<H264_DVR_FILE_DATA> downList) {
		this.activity = activity;
		files = downList;
		inflater = activity.getLayoutInflater();
		sizeTextPainter = new PercentStyle(Paint.Align.CENTER, 80f, true);
	}
	
	public void setCheckListener( OnItemCheckedListener listener) {
		this.checkListener = listener;
	}
	
	/**
	 * Null entries are skipped, and notifyDataSetChanged redraws every row with the new check
	 * icons.
	 */
	public void setAllChecked (boolean checked) {
		for (H264_DVR_FILE_DATA file : files) {
			if (null != file) {
				file.isChecked = checked;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * True marks an empty row: the content is hidden, and the check icon is removed from layout
	 * with GONE while the others stay INVISIBLE. The value is returned so getView can stop binding
	 * in the same call.
	 */
	public final boolean applyViewState(ViewHolder holder, boolean state) {

		holder.ivImage.setVisibility(state ? View.INVISIBLE : View.VISIBLE);
		holder.tvDate.setVisibility(state ? View.INVISIBLE : View.VISIBLE);
		holder.tvTime.setVisibility(state ? View.INVISIBLE : View.VISIBLE);
		holder.tvSize.setVisibility(state ? View.INVISIBLE : View.VISIBLE);
		holder.ivChecked.setVisibility(state ? View.GONE : View.VISIBLE);

		return state;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds year/month/day joined by '/', with month and day passed through padTwoDigits.
	 */
	public final String formatDate(H264_DVR_FILE_DATA fileData) {
		return fileData.st_3_beginTime.st_0_year
				+ "/" + AppUtils.padTwoDigits(fileData.st_3_beginTime.st_1_month)
				+ "/" + AppUtils.padTwoDigits(fileData.st_3_beginTime.st_2_day);
	}

	/**
	 * Joins begin and end hour, minute and second as "begin ~ end", each field through
	 * padTwoDigits.
	 */
	public final String formatTimeRange(H264_DVR_FILE_DATA file) {
		return AppUtils.padTwoDigits(file.st_3_beginTime.st_4_hour)
				+ ':' + AppUtils.padTwoDigits(file.st_3_beginTime.st_5_minute)
				+ ':' + AppUtils.padTwoDigits(file.st_3_beginTime.st_6_second)
				+ " ~ "
				+ AppUtils.padTwoDigits(file.st_4_endTime.st_4_hour)
				+ ':' + AppUtils.padTwoDigits(file.st_4_endTime.st_5_minute)
				+ ':' + AppUtils.padTwoDigits(file.st_4_endTime.st_6_second);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_download_by_file_list, parent, false);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_file_list_image);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar_h);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_file_list_date);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_file_list_time);
			holder.tvSize = (TextView) convertView.findViewById(R.id.tv_file_list_size);
			holder.ivChecked = (ImageView) convertView.findViewById(R.id.iv_file_list_checked);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// A new listener is set on every bind so that a recycled row reports its current position,
		// not the one it was first made for.
		holder.ivChecked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != getCheckListener()) {
					getCheckListener().onItemChecked(position);
				}
			}
		});

		H264_DVR_FILE_DATA file = files.get(position);

		if (applyViewState(holder, (file == null))) {
			return convertView;
		}

		// The expected local file name comes from the current device id prefixed with "n-"
		// together with the file record, so the same record maps to a different name for another
		// device.
		String fileName = AppUtils.buildVideoFileName("n-" + DeviceManager.getInstance().currentDevId, file);
		
		long size = AppUtils.getFileSize(fileName);
		int current = 0;	
		// a file already on disk counts as downloaded
		if (size > 0) {
			// This overwrites the record's own downloadType, so later binds keep the downloaded
			// state even without the disk check.
			file.downloadType = 3;
		}
		// Only the default branch sets current to 1; the named states draw a fixed icon and skip
		// the selection drawing further down.
		switch (file.downloadType) {
		case -1:
			holder.progressBar.setProgress(0);
			holder.ivChecked.setClickable(true);
			holder.ivChecked.setEnabled(true);
			holder.ivChecked.setPressed(false);
			holder.ivChecked.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_on_downloading));
			current = 0;
			break;
		case 1:
		case 2:
			holder.ivChecked.setClickable(false);
			holder.ivChecked.setPressed(true);
			holder.ivChecked.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_on_pause));
			// Progress is clamped to 100, so a currentPos of 130 shows as full.
			holder.progressBar.setProgress((int) (file.currentPos > 100 ? 100 : file.currentPos));
			current = 0;
			break;
		case 3:
			holder.progressBar.setProgress(100);
			holder.ivChecked.setClickable(false);
			holder.ivChecked.setPressed(false);
			holder.ivChecked.setEnabled(false);
			// A downloaded record is unchecked here, so setAllChecked(true) followed by a redraw
			// does not leave it selected.
			file.isChecked = false;
			holder.ivChecked.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_selected_noused));
			current = 0;
			break;
		case 5:
			holder.ivChecked.setEnabled(false);
			file.isChecked = false;
			holder.ivChecked.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_unselected_noused));
			current = 0;
			break;
		default:
			holder.progressBar.setProgress(0);
			if (size <= 0) {
				holder.ivChecked.setEnabled(true);
			}
			current = 1;
			break;
		}

		if (null == file.st_3_beginTime || null == file.st_4_endTime) {
			holder.tvDate.setVisibility(View.GONE);
			holder.tvTime.setVisibility(View.GONE);
		} else {
			holder.tvDate.setText(formatDate(file));
			holder.tvTime.setText(formatTimeRange(file));
		}

		holder.tvSize.setText(AppUtils.formatStorageSizeUnit(file.st_1_size));

		// Rows that reach this point use isChecked to pick the selected or unselected icon and the
		// matching selected state.
		if (current != 0) {
			holder.ivChecked.setClickable(true);
			holder.ivChecked.setPressed(false);
			if (file.isChecked) {
				holder.ivChecked.setSelected(true);
				holder.ivChecked.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_selected));
			} else {
				holder.ivChecked.setSelected(false);
				holder.ivChecked.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_unselected));
			}
		}
		return convertView;
	}
	
	/**
	 * Only rows within the first-to-last visible range are rebound; the child index is the offset
	 * from the first visible position, so position 12 with first 10 uses child 2.
	 */
	public void refreshItem (ListView list, int position) {
		if (null != list) {
			int first = list.getFirstVisiblePosition();
			int last = list.getLastVisiblePosition();
			if (position >= first && position <= last) {
				View view = list.getChildAt(position - first);
	            getView(position, view, list);
			}
		}
	}
	
	public class ViewHolder {
		public ImageView ivImage;
		public ProgressBar progressBar;
		public TextView tvDate;
		public TextView tvTime;
		public TextView tvSize;
		public ImageView ivChecked;
	}
	
	private OnItemCheckedListener getCheckListener() {
		return checkListener;
	}
	
	
}
