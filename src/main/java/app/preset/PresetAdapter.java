/*
 * Binds a list of ConfigGetPreset items to rows of the item_preset layout. Each row shows the
 * preset's Id and an icon chosen by its Select flag, plus a delete icon. Two flags decide which
 * icons appear, and a tap on a delete icon is passed back by row position to an
 * OnDeleteClickListener.
 */
package app.preset;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.bean.preset.ConfigGetPreset;
import com.taba.cctvpro.R;

import java.util.List;

public class PresetAdapter extends BaseAdapter{

    public Context context;
    /**
     * Held by reference, not copied, so callers change this list in place and then call
     * notifyDataSetChanged; a null list shows zero rows.
     */
    public List<ConfigGetPreset> presets;
    public OnDeleteClickListener deleteListener;
    /**
     * Defaults show the tick icon and hide the delete icon until the setters change them.
     */
    public boolean selectVisible = true;
    public boolean deleteVisible = false;
    
    public PresetAdapter(Context context, List<ConfigGetPreset> list) {
        this.context = context;
        this.presets = list;
    }
    
    public void setDeleteListener(OnDeleteClickListener listener){
        this.deleteListener = listener;
    }
    
    public void setDeleteVisible(boolean visible){
        deleteVisible = visible;
        // Refreshes at once so rows already on screen show or hide their delete icons.
        notifyDataSetChanged();
    }
    
    /**
     * Does not refresh by itself; the new value shows only on the next getView, so callers set it
     * before something else calls notifyDataSetChanged.
     */
    public void setSelectVisible(boolean visible){
        selectVisible = visible;
    }
    
    @Override
    public int getCount() {
        return presets == null ? 0 : presets.size();
    }

    @Override
    public Object getItem(int position) {
        return presets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PresetAdapter.ViewHolder holder;
        // Views are inflated once and reused; the holder stored as the tag saves the findViewById
        // lookups on each rebind.
        if(convertView == null){
            holder = new PresetAdapter.ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_preset, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_preset_item_title);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_preset_item_select);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_preset_item_delete);
            convertView.setTag(holder);
        }else {
            holder = (PresetAdapter.ViewHolder) convertView.getTag();
        }
        
        ConfigGetPreset config = presets.get(position);
        // Concatenating with an empty string makes a String, so setText shows the number instead
        // of reading the int as a resource id.
        holder.title.setText(config.Id+"");
        if(config.Select){
            holder.selectIcon.setImageResource(R.drawable.preset_selected);
        }else {
            holder.selectIcon.setImageResource(R.drawable.preset_select_nor);
        }
        
        holder.selectIcon.setVisibility(selectVisible ? View.VISIBLE : View.GONE);
        holder.deleteIcon.setVisibility(deleteVisible ? View.VISIBLE : View.GONE);
        // The listener is set again on each bind so that a reused view reports this row's position
        // and not the row it showed before.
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
