/*
 * Shows a grid or list of function entries in a RecyclerView, each with an icon and a name that
 * change appearance when the entry is selected. Selection is stored on the ChannelItem objects
 * themselves, and selectItem keeps at most one of them selected. Each bound item view is tagged
 * with its position. The adapter is the click listener for every item view, and it reads that tag
 * back to report the position and name to an OnItemClickListener.
 */
package app.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taba.cctvpro.R;

import app.devices.ChannelItem;

import java.util.List;

public class FunctionMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

	public List<ChannelItem> items;
	public LayoutInflater inflater;
	public OnItemClickListener itemClickListener;
	public Context context;
	
	public static class FunctionViewHolder extends RecyclerView.ViewHolder {
		public ImageView ivIcon;
		public TextView tvName;
		
		public FunctionViewHolder(View view) {
			super(view);
			ivIcon = (ImageView) view.findViewById(R.id.function_view_ico);
			tvName = (TextView) view.findViewById(R.id.function_view_name);
		}
	}
	
	public interface OnItemClickListener {
		void onItemClick(View v, int position, String text);
	}

	public FunctionMenuAdapter (Context context, List<ChannelItem> items) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}
	
	/**
	 * Does not refresh the view; the callers run notifyDataSetChanged after it.
	 */
	public void deselectAll() {
		for (ChannelItem item : items) {
			item.setSelected(false);
		}
	}
	
	public void selectItem(int position){
        // Out-of-range positions and a null list are ignored, leaving the current selection as it
        // is.
        if (items != null && position >= 0 && position < items.size()) {
            deselectAll();
            items.get(position).setSelected(true);
            notifyDataSetChanged();
        }
    }
	
	public void resetSelection() {
		if (items != null) {
			deselectAll();
			notifyDataSetChanged();	
		}
	}
	
	public void setItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}
	
	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position tag is what onClick reads, so it must be set on every bind, since holders
        // are reused for other positions.
        holder.itemView.setTag(position);
		// The selected icon comes from getChannelCount() and the unselected one from
		// getChannelNo(), so both hold drawable resource ids here.
		if (items.get(position).isSelected()) {
			((FunctionViewHolder)holder).ivIcon.setImageResource(items.get(position).getChannelCount()) ;
			((FunctionViewHolder)holder).tvName.setTextColor(context.getResources().getColor(R.color.theme_color));
		} else {
			((FunctionViewHolder)holder).ivIcon.setImageResource(items.get(position).getChannelNo());
			((FunctionViewHolder)holder).tvName.setTextColor(context.getResources().getColor(R.color.login_page_color));
		}
		
		((FunctionViewHolder)holder).tvName.setText(items.get(position).getChannelName());		
		if (position < getItemCount()) {
			holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.smart_analyze_right_line));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
		// Inflating without a parent drops the layout params from the item's root, and the adapter
		// itself handles every item click.
		View view = inflater.inflate(R.layout.function_item, null);
		view.setOnClickListener(this);
		return new FunctionViewHolder(view);
	}

	@Override
	public void onClick(View v) {
		if (itemClickListener != null){
			// The tag holds an Integer set during binding, and the name is looked up again from
			// the current list at click time.
			itemClickListener.onItemClick(v, (Integer) v.getTag(), items.get((Integer) v.getTag()).getChannelName());
		}
	}
}
