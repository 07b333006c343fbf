/*
 * Feeds a RecyclerView with alarm entries and keeps their thumbnails current. The constructor
 * makes the adapter the image loader's listener, so thumbnail results can come back through
 * onImageLoaded. onImageLoaded then finds the row by the tag that onBindViewHolder put on its
 * ImageView. setAlarms supplies the list and redraws every row, and binding, requestThumb and
 * click handling all read that list, so it must be set first. Row taps and the two buttons pass a
 * position to the OnItemTouchListener set with setListener.
 */
package alarm;

import app.base.BaseActivity;
import app.device.AlarmImageLoader;
import app.playback.listener.OnItemTouchListener;
import app.util.AppUtils;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.mobile.myeye.entity.AlarmInfo;
import com.taba.cctvpro.R;

import java.util.List;

import ui.dialog.LoadingDialog;

public class AlarmPushAdapter extends RecyclerView.Adapter<AlarmPushAdapter.AlarmViewHolder> implements AlarmImageLoader.ImageLoadListener {

    /**
     * Searched by onImageLoaded for the thumbnail tagged with a position; while it is null, loaded
     * bitmaps are not shown.
     */
    public RecyclerView recyclerView;
    public AlarmImageLoader thumbLoader;
    /**
     * Held as given, not copied; a null list counts as zero rows.
     */
    public List<AlarmInfo> alarms;
    public OnItemTouchListener listener;

    public AlarmPushAdapter(AlarmImageLoader imageLoader, RecyclerView recyclerView) {
        this.thumbLoader = imageLoader;
        // Registers this adapter with the loader so that its thumbnail results can reach
        // onImageLoaded below.
        this.thumbLoader.setListener(this);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return null == alarms ? 0 : alarms.size();
    }

    /**
     * 请Thumb封面
     * @param pos 位置
     * @param listener 回调
     */
    public void requestThumb(int pos, AlarmImageLoader.ImageLoadListener listener) {
        // alarms.size() is read directly, so setAlarms must have supplied a list first. An index
        // past the end or a null entry is answered at once with a failed result (false, null,
        // null, 0) to the given listener, if there is one; otherwise the load goes to the loader
        // along with that listener.
        AlarmInfo alarm = null;
        if (pos < alarms.size()) {
            alarm = alarms.get(pos);
            if (null != alarm) {
                // 请求Thumb封面
                this.thumbLoader.loadAlarmImage(alarm, 2, 0, 0, listener);
                return;
            }
        }
        if (null != listener) listener.onImageLoaded(false, null, null, 0);
    }

    @Override
    public void onBindViewHolder(final AlarmViewHolder holder, final int position) {
        AlarmInfo alarm = alarms.get(position);
        if (null != alarm) {
            // Date / Time
            String[] dt = alarm.getStartTime().split(" ");
            if (dt.length == 2) {
                holder.date.setText(dt[0]);
                holder.time.setText(dt[1]);
            } else {
                holder.date.setText(alarm.getStartTime());
                holder.time.setText(dt[0]);
            }

            holder.lookRecordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlarmInfo data = alarms.get(position);
                    if (null != listener && null != data) {
                        listener.onPlayRecord(v, position);
                    }
                }
            });
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlarmInfo data = alarms.get(position);
                    if (null != listener && null != data) {
                        listener.onSavePicture(v, position);
                    }
                }
            });

            // Channel / Event
            holder.channel.setText(String.format("%s:%d", FunSDK.TS("Channel"), alarm.getChannel() + 1));
            holder.event.setText(AppUtils.translateAlarmName(alarm.getEvent()));

            // Video / Share
            holder.lookRecordButton.setVisibility(alarm.isVideoInfo() ? View.VISIBLE : View.INVISIBLE);
            // INVISIBLE rather than GONE keeps the space of a hidden button, so every row has the
            // same layout.
            holder.shareButton.setVisibility(alarm.getPicSize() > 0 ? View.VISIBLE : View.INVISIBLE);

            // Pic Cover
            holder.thumb.setTag("pic_thumb:" + position);
            // The tag set just above ties this ImageView to its position so onImageLoaded can find
            // it by the same text; a rebind changes the tag, so a late result for the old position
            // no longer matches. A null bitmap from the loader leaves the default logo in place.
            Bitmap bitmap = this.thumbLoader.getAlarmBitmap(alarm, 2,
                    position, 90, 60);
            if (null != bitmap) {
                holder.thumb.setImageBitmap(bitmap);
            } else {
                holder.thumb.setImageResource(R.drawable.default_thumb_logo);
            }
        }
    }

    @Override
    public AlarmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_alarm_push_info, null);
        // Runs BaseActivity.translateViews on the inflated tree before the holder looks up its
        // child views.
        BaseActivity.translateViews(layout);
        return new AlarmViewHolder(layout);
    }

    /**
     * Replaces the whole list and redraws every row; later changes made to the same list show only
     * after another notify call.
     */
    public void setAlarms(List<AlarmInfo> alarms) {
        this.alarms = alarms;
        notifyDataSetChanged();
    }

    public void setListener(OnItemTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Image Load Change
     */
    @Override
    public void onImageLoaded(boolean success, String message, Bitmap bitmap, int posiiton) {
        // Thumb
        if (success) {
            // Finds the row by the same "pic_thumb:" text onBindViewHolder set; a row that is
            // detached or rebound to another position is not found and the bitmap is dropped.
            if (null != this.recyclerView && null != bitmap) {
                ImageView imageView = this.recyclerView.findViewWithTag("pic_thumb:" + posiiton);
                if (null != imageView) imageView.setImageBitmap(bitmap);
            }
        } else {
            // A failed load only closes the loading dialog; the row keeps whatever image it
            // already had.
            LoadingDialog.dismissLoadingDlg();
        }
    }

    public class AlarmViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumb;
        public TextView date;
        public TextView time;
        public TextView channel;
        public TextView event;
        public Button lookRecordButton;
        public Button shareButton;
        public RelativeLayout operateLayout;

        public AlarmViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.iv_item_alarm_push_info_thumb);
            date = (TextView) itemView.findViewById(R.id.tv_item_alarm_push_info_Date);
            time = (TextView) itemView.findViewById(R.id.tv_item_alarm_push_info_time);
            channel = (TextView) itemView.findViewById(R.id.tv_item_alarm_push_info_chn);
            event = (TextView) itemView.findViewById(R.id.tv_item_alarm_push_info_event);
            lookRecordButton = (Button) itemView.findViewById(R.id.btn_item_alarm_push_info_look_record);
            shareButton = (Button) itemView.findViewById(R.id.btn_item_alarm_push_info_share);
            operateLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item_alarm_push_info_operate);

            // Row clicks reach onOpenPicture only when a listener is set and the entry is not
            // null.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the holder is no longer tied to an adapter item, so there
                    // is no entry to read.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    AlarmInfo data = alarms.get(getAdapterPosition());
                    if (null != listener && null != data) {
                        listener.onOpenPicture(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
