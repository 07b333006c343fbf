/*
 * Shows a list of log records, filling date, device model, Android version, app version and log
 * text for each row. Rows are recycled through a ViewHolder. Every bind also writes the list size
 * and the record to the error log.
 */
package app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobile.myeye.entity.Logging;
import com.taba.cctvpro.R;

import java.util.List;

public class LoggingAdapter extends BaseAdapter
{
	public List<Logging> logs;
	public LayoutInflater inflater;

	public LoggingAdapter(Context context,List<Logging> logs)
	{
		inflater = LayoutInflater.from(context);
		this.logs = logs;
	}

	@Override
	public int getCount()
	{
		return logs.size();
	}

	@Override
	public Object getItem(int position)
	{
		// No row object is exposed, so callers must read from logs directly.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (view == null)
		{
			view = inflater.inflate(R.layout.item_logging, parent , false);
			holder = new ViewHolder();
			holder.tvDate = (TextView) view.findViewById(R.id.tv_item_logging_date);
			holder.tvMobile = (TextView) view.findViewById(R.id.tv_item_logging_mobile);
			holder.tvAndroidVersion = (TextView) view.findViewById(R.id.tv_item_logging_android_version);
			holder.tvAppVersion = (TextView) view.findViewById(R.id.tv_item_logging_version);
			holder.tvLog = (TextView) view.findViewById(R.id.tv_item_logging);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}
		Logging log = logs.get(position);
		Log.e("wwwwwww", "size--->"+ logs.size());
		// A null record leaves a recycled row showing whatever text it held before.
		if (log != null)
		{
			Log.e("wwwwwww", log.toString());
			holder.tvDate.setText(log.getDate());
			holder.tvMobile.setText("Mobile:"+ log.getMobile());
			holder.tvAndroidVersion.setText("Android:"+ log.getAndroidVsrsion());
			holder.tvAppVersion.setText("APP: "+log.getVersionName());
			holder.tvLog.setText(log.getLog());
		}
		return view;
	}

	public class ViewHolder
	{
		public TextView tvDate;
		public TextView tvMobile;
		public TextView tvAndroidVersion;
		public TextView tvAppVersion;
		public TextView tvLog;
	}
}
