/*
 * Feeds a horizontal timeline of recording slots into a RecyclerView, one XMRecordView for each
 * entry in data. Each item is containerWidth / visibleCount wide, so visibleCount items fill the
 * container, and the first and last visibleCount / 2 positions are drawn empty. Each entry is a
 * map whose data key holds a char[][] for the record view and whose time key holds its label.
 * Clicks go from each holder to this adapter, which passes them on to the listeners given through
 * setOnItemClickListener and setOnItemLongClickListener.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taba.cctvpro.R;
import com.ui.controls.XMRecordView;

import java.util.List;
import java.util.Map;

public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.TimelineViewHolder>
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	public List<Map<String, Object>> data;
	public Context context;
	public LayoutInflater inflater;
	public int containerWidth;
	public int visibleCount;
	public AdapterView.OnItemClickListener clickListener;
	public AdapterView.OnItemLongClickListener longClickListener;
	/**
	 * Given in minutes; the record view receives it multiplied by 60.
	 */
	public int timeUnit;

	public TimelineAdapter(Context context, List<Map<String, Object>> data, int width, int count, int timeUnit) {
		this.context = context;
		this.data = data;
		containerWidth = width;
		visibleCount = count;
		// Falls back to 4 so that containerWidth / visibleCount in onBindViewHolder never
		// divides by zero.
		if (visibleCount <= 0) {
			visibleCount = 4;
		}
		this.timeUnit = timeUnit;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void onBindViewHolder(TimelineViewHolder holder, int position) {
		// Width is set on every bind, so holders made before an updateData call pick up the new
		// width, e.g. 1080 / 4 = 270 px.
		TimelineViewHolder.getContainer(holder).getLayoutParams().width = containerWidth / visibleCount;
		// Only the middle positions show data. With visibleCount 4 and 10 items, 4 / 2 = 2 and 10
		// - 2 = 8, so positions 2 through 7 are filled and 0, 1, 8 and 9 are blank. An odd count
		// rounds down: 5 gives 2 blank slots at each end.
		if (position >= (visibleCount / 2) && position < (getItemCount() - (visibleCount / 2))) {
			// setTimeUnit is called only when the value differs; for example, a unit of 5 gives
			// 300.
			if (TimelineViewHolder.getRecordView(holder).getTimeUnit() != this.timeUnit * 60) {
				TimelineViewHolder.getRecordView(holder).setTimeUnit(this.timeUnit * 60);
			}
			// The casts throw ClassCastException if an entry's data is not a char[][] or its time
			// is not a String.
			TimelineViewHolder.getRecordView(holder).setData((char[][]) data.get(position).get("data"));
			TimelineViewHolder.getRecordView(holder).setShowTime((String) data.get(position).get("time"));
			TimelineViewHolder.getRecordView(holder).requestLayout();
			TimelineViewHolder.getRecordView(holder).setShow(true);
			// True only for the last filled slot. In the example above that is position 7, because
			// 7 + 1 = 10 - 2.
			TimelineViewHolder.getRecordView(holder)
					.setLastTime((position + 1) == (getItemCount() - (visibleCount / 2)));
		} else {
			// Blank slots still take their full width, which keeps the filled slots offset from
			// both edges.
			TimelineViewHolder.getRecordView(holder).setShow(false);
			TimelineViewHolder.getRecordView(holder).requestLayout();
		}

	}

	@Override
	public TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = inflater.inflate(R.layout.match_league_round_item, parent, false);

		// The adapter is passed as both listeners, so holder clicks reach onItemClick and
		// onItemLongClick below.
		TimelineViewHolder holder = new TimelineViewHolder(itemView, this, this);
		TimelineViewHolder.setContainer(holder, (LinearLayout) itemView.findViewById(R.id.match_league_roung_item_ll));
		TimelineViewHolder.setRecordView(holder, (XMRecordView) itemView.findViewById(R.id.imageView));
		TimelineViewHolder.setTitleView(holder, (TextView) itemView.findViewById(R.id.textView));
		// The width is set in onBindViewHolder, which runs for every holder before it is shown.
		return holder;
	}

	/**
	 * Only the count, the unit and the list change here. containerWidth stays as given to the
	 * constructor, so with 1080 px and a new count of 6, each item is 180 px wide.
	 */
	public void updateData(List<Map<String, Object>> list, int visibleCount, int timeUnit) {
		this.visibleCount = visibleCount;
		if (this.visibleCount <= 0) {
			this.visibleCount = 4;
		}
		this.timeUnit = timeUnit;
		data = list;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		clickListener = listener;
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		longClickListener = listener;
	}

	@Override
	public int getItemCount() {
		return data == null ? 0 : data.size();
	}

	/**
	 * Holds one timeline item's views and forwards its clicks and long clicks to the listeners it
	 * was built with; the adapter reaches its fields through the static getters and setters.
	 */
	public static class TimelineViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener, View.OnLongClickListener {

		public LinearLayout container;
		public XMRecordView recordView;
		public TextView titleView;
		public AdapterView.OnItemClickListener clickListener;
		public AdapterView.OnItemLongClickListener longClickListener;

		public TimelineViewHolder(View itemView, AdapterView.OnItemClickListener clickListener,
				AdapterView.OnItemLongClickListener longClickListener) {
			super(itemView);

			this.clickListener = clickListener;
			this.longClickListener = longClickListener;
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
		}

		public static LinearLayout getContainer(TimelineViewHolder holder) {
			return holder.container;
		}

		public static LinearLayout setContainer(TimelineViewHolder holder, LinearLayout container) {
			holder.container = container;
			return container;
		}

		public static XMRecordView getRecordView(TimelineViewHolder holder) {
			return holder.recordView;
		}

		public static XMRecordView setRecordView(TimelineViewHolder holder, XMRecordView recordView) {
			holder.recordView = recordView;
			return recordView;
		}

		public static TextView setTitleView(TimelineViewHolder holder, TextView title) {
			return holder.titleView = title;
		}

		@Override
		public void onClick(View view) {
			if (clickListener != null) {
				// No AdapterView exists here, so parent is null; the position is the holder's
				// layout position at the time of the click.
				clickListener.onItemClick(null, view, getLayoutPosition(), getItemId());
			}
		}

		@Override
		public boolean onLongClick(View view) {
			if (longClickListener != null) {
				longClickListener.onItemLongClick(null, view, getLayoutPosition(), getItemId());
			}
			// Returns false, so the long press is never marked as consumed.
			return false;
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (clickListener != null)
			clickListener.onItemClick(parent, view, position, id);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (longClickListener != null)
			longClickListener.onItemLongClick(parent, view, position, id);
		// The external listener's return value is dropped, and false is returned in every case.
		return false;
	}

}
