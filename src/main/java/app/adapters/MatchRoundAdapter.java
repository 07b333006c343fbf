/*
 * Lays out one row of time-record cells, one view per data map, each cell being the total width
 * divided by the column count. The first and last columns/2 positions are treated as empty padding
 * cells and hidden. Each cell between them draws its "data" char grid and its "time" label at a
 * time unit of timeScale*60. updateData swaps the list and settings together and then redraws.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.taba.cctvpro.R;
import com.ui.controls.XMRecordView;

import java.util.List;
import java.util.Map;

public class MatchRoundAdapter extends BaseAdapter {
	
	public Context context;
	public List<Map<String, Object>> data;
	public int totalWidth;
	public int columns;
	public int timeScale;

	public MatchRoundAdapter(Context context, List<Map<String, Object>> data,
			  int startTime, int columns, int timeScale) 
	{
		this.context = context;
		this.data = data;
		// The constructor's startTime argument is stored as the total width and split across
		// columns in getView.
		this.totalWidth = startTime;
		// Zero or negative columns fall back to 4, which also keeps the later divisions by columns
		// from dividing by zero.
		this.columns = columns > 0 ? columns : 4;
		this.timeScale = timeScale;
	}
	
	public void updateData(List<Map<String, Object>> data, int columns, int timeScale) {
		this.columns = columns > 0 ? columns : 4;
		this.timeScale = timeScale;
		this.data = data;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder = null;
		if (null == view) {
			view = LayoutInflater.from(context).inflate(R.layout.match_league_round_item, null);
			holder = new ViewHolder();
			holder.container = (LinearLayout) view.findViewById(R.id.match_league_roung_item_ll);
			holder.recordView = (XMRecordView) view.findViewById(R.id.imageView);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		ViewGroup.LayoutParams params = holder.container.getLayoutParams();
		// For example, a total width of 1080 over 4 columns gives 270 per cell; this is set on the
		// existing params object.
		params.width = totalWidth / columns;

		// the first and last half-row of items are placeholders
		if (position >= columns / 2 && position < getCount() - columns / 2) {
			
			// The time unit is set only when it changes, so a timeScale of 5 gives 300 and is not
			// applied again on every bind.
			if (holder.recordView.getTimeUnit() != timeScale * 60)
			    holder.recordView.setTimeUnit(timeScale * 60);
			
			// Each map must hold a char[][] under "data" and a String under "time", or these casts
			// fail.
			holder.recordView.setData((char[][])data.get(position).get("data"));
			holder.recordView.setShowTime((String) data.get(position).get("time"));
			holder.recordView.requestLayout();
			holder.recordView.setShow(true);
			// With 4 columns and 10 items, positions 2 to 7 are drawn, and only position 7 is
			// flagged as the last one.
			holder.recordView.setLastTime(position + 1 == getCount()
					 - columns / 2);

		} else {
			holder.recordView.setShow(false);
			holder.recordView.requestLayout();
		}
		return view;
	}

	public class ViewHolder {
		public XMRecordView recordView;
		public LinearLayout container;
	}
}
