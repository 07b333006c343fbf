/*
 * Shows media entries as grid tiles on top of the day grouping from GroupedMediaAdapter. Each tile
 * has a thumbnail, an optional play icon and fish-eye overlay, and, for mp4 files, the time of
 * capture. Edit mode turns tiles into checkboxes: taps flip the selected flag on
 * SelectableMediaItem entries, and the adapter can select all, clear all or return the selected
 * entries. Taps and long presses are passed to an ItemActionListener along with the entry, its
 * position and the edit state. Thumbnails load through Glide, and files in other formats first get
 * a cached JPEG made through FunSDK.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.taba.cctvpro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import util.DensityUtil;
import com.bumptech.glide.Glide;

public class MediaGridAdapter extends GroupedMediaAdapter {
    /**
     * Whether tiles show checkboxes. Both binding and the click handlers read it, so set it
     * through setEditMode to keep the drawn tiles and the flags in step.
     */
    public ItemActionListener itemListener;
    public boolean editMode = false;

    /**
     * The Glide lifecycle owner; while it is null, no thumbnails are loaded.
     */
    public Activity activity;
    /**
     * Reference height for a tile; a value of 0 or less keeps the height set by the layout.
     */
    public int gridHeight;

    public MediaGridAdapter(Activity activity, List<MediaItem> items, int gridHeight) {
        super(items);
        this.activity = activity;
        this.gridHeight = gridHeight;
    }

    public void setItemListener(ItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Leaving edit mode clears selected on every selectable entry in items. displayItems holds the
     * same objects plus headers, so the redraw afterwards shows no checks. Entering edit mode
     * keeps any existing selections.
     */
    public void setEditMode(boolean edit) {
        editMode = edit;
        if (!edit) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof SelectableMediaItem)
                    ((SelectableMediaItem) items.get(i)).selected = false;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.head_recycler_view_item, parent, false);
        return new MediaViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MediaViewHolder) {
            MediaViewHolder mediaHolder = (MediaViewHolder) holder;
            MediaItem item = displayItems.get(position);
            if (item instanceof SelectableMediaItem) {
                SelectableMediaItem sItem = (SelectableMediaItem) item;
                // playable drives the play icon here, but non-mp4 paths hide it again below, so
                // only mp4 entries end up showing it.
                mediaHolder.playIcon.setVisibility(sItem.playable ? View.VISIBLE : View.GONE);
                mediaHolder.fishEyeCover.setVisibility(sItem.fishEyeCover ? View.VISIBLE : View.GONE);
                if (editMode) {
                    mediaHolder.checkIcon.setVisibility(View.VISIBLE);
                    int res = sItem.selected ? R.drawable.correct_sel : R.drawable.correct_nor;
                    mediaHolder.checkIcon.setImageResource(res);
                } else {
                    mediaHolder.checkIcon.setVisibility(View.GONE);
                    // Binding outside edit mode also clears the flag, so a tile never comes into
                    // view carrying an old selection.
                    sItem.selected = false;
                }
            } else {
                // Plain MediaItem entries get no icons. Each view is set explicitly because a
                // holder may have shown a different entry before.
                mediaHolder.playIcon.setVisibility(View.GONE);
                mediaHolder.fishEyeCover.setVisibility(View.GONE);
                mediaHolder.checkIcon.setVisibility(View.GONE);
            }
            if (item.getPath().endsWith(".mp4")) {
                // Shows the time of day from date[3], date[4] and date[5], zero-padded; 9, 5, 0
                // becomes 09:05:00.
                String dateStr = String.format("%02d:%02d:%02d", item.getDate()[3], item.getDate()[4], item.getDate()[5]);
                // 设置时间戳
                mediaHolder.durationText.setText(dateStr);
            } else {
                mediaHolder.playIcon.setVisibility(View.GONE);
                // Cleared so a recycled holder does not keep an earlier video's time.
                mediaHolder.durationText.setText("");
            }
            loadThumbnail(mediaHolder.thumbnail, item);
            GridLayoutManager.LayoutParams item_params = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            // The tile height is gridHeight times 0.618, truncated to an int; a gridHeight of 200
            // gives 123.
            if (item_params != null && gridHeight > 0) {
                item_params.height = (int) (gridHeight * 0.618f);
            }
        }
    }

    // ViewHolder for files
    public class MediaViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView durationText; // 显示文件时间的 TextView
        public ImageView playIcon;
        public ImageView checkIcon;
        public ImageView fishEyeCover;

        public MediaViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.item_img);
            fishEyeCover = itemView.findViewById(R.id.fish_eye_cover);
            playIcon = itemView.findViewById(R.id.imageViewPlay);
            durationText = itemView.findViewById(R.id.tvContext);
            checkIcon = itemView.findViewById(R.id.ivChecked);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the row has no current adapter position, for example while
                    // it is being removed, so the tap is ignored.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION)
                        return;
                    // In edit mode the flag flips on the entry and the icon is swapped directly,
                    // without a rebind. The cast requires each tapped entry to be a
                    // SelectableMediaItem while in edit mode; any other type throws
                    // ClassCastException.
                    if (editMode) {
                        boolean checked = ((SelectableMediaItem) displayItems.get(pos)).selected;
                        ((SelectableMediaItem) displayItems.get(pos)).selected = !checked;
                        checkIcon.setImageResource(checked ? R.drawable.correct_nor : R.drawable.correct_sel);
                    }
                    // The listener sees the entry after the flip, so in edit mode its selected
                    // flag already holds the new state.
                    if (itemListener != null)
                        itemListener.onItemClick(v, displayItems.get(pos), pos, editMode);
                }
            });
            // Returning true consumes the long press, so no click is delivered after it.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION)
                        return true;
                    if (itemListener != null)
                        itemListener.onItemLongClick(v, displayItems.get(pos), pos, editMode);
                    return true;
                }
            });
        }
    }

    // 全选或取消全选
    public void selectAll(boolean select) {
        // Outside edit mode this only logs and returns, so the selection is not changed while
        // checkboxes are hidden.
        if (!editMode) {
            Log.e("xyz", "当前不是编辑模式，不应该会调用到改方法");
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof SelectableMediaItem)
                ((SelectableMediaItem) items.get(i)).selected = select;
        }
        notifyDataSetChanged();
    }

    // 获取所有选中的文件项
    public List<MediaItem> getSelectedItems() {
        // Unlike selectAll, this only logs and then goes on collecting.
        if (!editMode) {
            Log.e("xyz", "当前不是编辑模式，不应该会调用到改方法");
        }
        List<MediaItem> selectedItems = new ArrayList<>();
        // Walks items, not displayItems, so the result follows the caller's list order rather than
        // the order on screen.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof SelectableMediaItem) {
                boolean select = ((SelectableMediaItem) items.get(i)).selected;
                if (select)
                    selectedItems.add(items.get(i));
            }
        }
        return selectedItems;
    }

    /**
     * Paths ending in one of the listed suffixes, matched case-sensitively, go to Glide unchanged.
     * Any other path is first turned into a cached JPEG by createThumbnail, which runs on the
     * calling thread while the tile is being bound.
     */
    public void loadThumbnail(ImageView imageView, MediaItem item) {
        String path = item.getPath();
        if (!path.endsWith(".mp4") && !path.endsWith(".jpg") && !path.endsWith(".jpeg") && !path.endsWith(".bmp") && !path.endsWith(".png")) {
            path = createThumbnail(imageView.getContext(), path);
        }
        // The same background image is shown while loading and when a load fails.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.pic_bg)
                .error(R.drawable.pic_bg);
        if (this.activity != null) {
            // isDestroyed exists only from API 17, so older devices load without that check. On
            // newer ones, loading is skipped for a destroyed activity, because Glide refuses to
            // start a request for one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!this.activity.isDestroyed()) {
                    Glide
                            .with(this.activity)
                            .load(path)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(options)
                            .into(imageView);
                }
            } else {
                Glide
                        .with(this.activity)
                        .load(path)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(options)
                        .into(imageView);
            }
        }
    }

    /**
     * Takes the file name without its last extension, so /a/clip.raw maps to clip.jpg in the cache
     * directory, and asks FunSDK to write a thumbnail there. It returns that path when the result
     * is 0 and an empty string otherwise. The file name needs a dot: without one, lastIndexOf
     * gives -1 and substring throws. Files with the same base name in different folders map to the
     * same cache file.
     */
    public final String createThumbnail(Context context, String path) {
        Log.d("xyz","生成fvideo缩略图");
        File file = new File(path.trim());
        int index = file.getName().lastIndexOf(".");
        String fileName = file.getName().substring(0, index);
        String thumbnailPath = DensityUtil.getCacheDirectory(context) + File.separator + fileName + ".jpg";
        int result = FunSDK.GetMediaThumbnail(path, thumbnailPath);
        if (result == 0) {
            return thumbnailPath;
        }
        return "";
    }

    /**
     * Callbacks for taps and long presses on media tiles; pos is the display position, which also
     * counts header rows.
     */
    public interface ItemActionListener {

        void onItemClick(View v, MediaItem itemBean, int pos, boolean isEditMode);

        void onItemLongClick(View v, MediaItem itemBean, int pos, boolean isEditMode);
    }

}
