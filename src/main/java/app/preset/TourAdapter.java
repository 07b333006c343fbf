/*
 * Binds a list of PTZTourBean items to rows of the item_preset layout, showing each tour's Id.
 * Taps on a row's delete icon are passed back by position to an OnDeleteClickListener. Unlike the
 * preset rows, no tick icon is ever shown, and the list is only read, never changed, here.
 */
package app.preset;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.bean.preset.PTZTourBean;
import com.taba.cctvpro.R;

import java.util.List;

public class TourAdapter extends BaseAdapter {

    public OnDeleteClickListener deleteListener;
    public Context context;
    /**
     * Held by reference, so the owner changes this list in place and calls notifyDataSetChanged; a
     * null list shows zero rows.
     */
    public List<PTZTourBean> tours;
    
    
    public TourAdapter(Context context, List<PTZTourBean> list) {
        this.context = context;
        this.tours = list;
    }
    
    public void setDeleteListener(OnDeleteClickListener listener){
        this.deleteListener = listener;
    }
    
    @Override
    public int getCount() {
        return tours == null ? 0 : tours.size();
    }

    @Override
    public Object getItem(int position) {
        return tours.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated once and reused; the holder tag avoids repeated findViewById calls on
        // rebind.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_preset, null,false);
            holder.title = (TextView) convertView.findViewById(R.id.tv_preset_item_title);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_preset_item_select);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_preset_item_delete);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        PTZTourBean tour = tours.get(position);
        
        // Concatenating with an empty string makes a String, so setText shows the number instead
        // of reading it as a resource id.
        holder.title.setText(tour.Id+"");
        
        // The tick icon is always hidden here; the delete icon keeps the visibility set in the
        // layout.
        holder.selectIcon.setVisibility(View.GONE);
        // Set again on each bind so that a reused view reports its current row's position.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deleteListener != null){
                    deleteListener.onDeleteClick(position);
                }
            }
        });
        
        return convertView;
    }

    public static class ViewHolder{
        public TextView title;
        public ImageView selectIcon;
        public ImageView deleteIcon;
    }
}
