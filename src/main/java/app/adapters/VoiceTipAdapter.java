package app.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.bean.AbilityVoiceTip;

import java.util.List;

/**
 * The alarm voices a device offers, the chosen one checked. The customized voice (VoiceEnum 550)
 * has a button that opens the bell settings.
 */
public class VoiceTipAdapter extends BaseAdapter {
    public static final int CUSTOM_VOICE = 550;
    public static final int ROW_PADDING_DP = 14;

    public interface VoiceTipAdapterListener {
        void onOpenBellSettings();
    }

    public Context context;
    public List<AbilityVoiceTip.VoiceTip> voiceTips;
    public VoiceTipAdapterListener listener;

    public VoiceTipAdapter(Context context, List<AbilityVoiceTip.VoiceTip> voiceTips) {
        this.context = context;
        this.voiceTips = voiceTips;
    }

    public void setListener(VoiceTipAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return voiceTips == null ? 0 : voiceTips.size();
    }

    @Override
    public Object getItem(int position) {
        return voiceTips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView name;
        public ImageView settings;
        public ImageView check;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            int padding = (int) (ROW_PADDING_DP * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            holder.name = new TextView(context);
            row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.settings = new ImageView(context);
            holder.settings.setImageResource(android.R.drawable.ic_menu_edit);
            holder.settings.setFocusable(false);
            row.addView(holder.settings);
            holder.check = new ImageView(context);
            holder.check.setImageResource(android.R.drawable.checkbox_on_background);
            row.addView(holder.check);
            convertView = row;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AbilityVoiceTip.VoiceTip tip = voiceTips.get(position);
        holder.name.setText(FunSDK.TS(tip.VoiceText));
        holder.check.setVisibility(tip.selected ? View.VISIBLE : View.INVISIBLE);
        if (tip.VoiceEnum == CUSTOM_VOICE) {
            holder.settings.setVisibility(View.VISIBLE);
            holder.settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOpenBellSettings();
                    }
                }
            });
        } else {
            holder.settings.setVisibility(View.GONE);
            holder.settings.setOnClickListener(null);
        }
        return convertView;
    }
}
