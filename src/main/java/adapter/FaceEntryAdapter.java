/*
 * Builds a grid of face tiles in code, one per FaceAIUser, plus a trailing add tile when not in
 * edit mode. Each tile shows the downloaded picture or a placeholder, the name, and a check mark
 * for selected faces in edit mode. Taps and long presses on any tile, the add tile included, are
 * passed to the listener with the tile's position. Tiles are created once by createTile, cached in
 * a ViewHolder tag and rebound by getView.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.myeye.setting.faceentry.entity.FaceAIUser;

import java.io.File;
import java.util.List;

import app.storage.FileStorage;

/**
 * Grid of the faces entered on a device: each tile shows the face picture (once downloaded to
 * <temp images>/<devSn>_<faceId>.jpg) and the name, with a check mark on selected faces in edit
 * mode. Outside edit mode a last tile adds a face.
 */
public class FaceEntryAdapter extends BaseAdapter {
    /**
     * The tile side in dp, converted to pixels with the screen density in createTile: on a density
     * of 2.0 this gives 192 px.
     */
    public static final int TILE_DP = 96;

    public Context context;
    public List<FaceAIUser> users;
    public String devSn;
    /**
     * This flag changes both getCount and the check marks, so the grid shows the new mode only
     * after it is redrawn.
     */
    public boolean editMode;
    public OnFaceItemListener listener;

    public FaceEntryAdapter(Context context, List<FaceAIUser> users, String devSn) {
        this.context = context;
        this.users = users;
        this.devSn = devSn;
    }

    public void setListener(OnFaceItemListener listener) {
        this.listener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        // With 3 faces there are 4 tiles outside edit mode, position 3 being the add tile, and 3
        // tiles in edit mode.
        return users.size() + (editMode ? 0 : 1);
    }

    @Override
    public Object getItem(int position) {
        // The add tile has no backing user and returns null.
        return position < users.size() ? users.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a tile's views in its tag, so a recycled tile is rebound without building its views
     * again.
     */
    public static class ViewHolder {
        public ImageView image;
        public ImageView check;
        public TextView name;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createTile(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position < users.size()) {
            FaceAIUser user = users.get(position);
            holder.name.setText(user.getName());
            Bitmap bitmap = null;
            if (user.isHasDownload()) {
                // The picture is read from the temp images directory as devSn_faceId.jpg and
                // decoded on the calling thread at every bind.
                String path = FileStorage.getInstance(context).getTempImagesDir() + File.separator + devSn + "_" + user.getFaceID() + ".jpg";
                bitmap = BitmapFactory.decodeFile(path);
            }
            // decodeFile returns null when the file is missing or unreadable, so the gallery
            // placeholder is shown instead.
            if (bitmap != null) {
                holder.image.setImageBitmap(bitmap);
            } else {
                holder.image.setImageResource(android.R.drawable.ic_menu_gallery);
            }
            // Visibility is set on every bind because a recycled tile may still show the previous
            // face's check mark.
            holder.check.setVisibility(editMode && user.isSelect() ? View.VISIBLE : View.GONE);
        } else {
            holder.name.setText(FunSDK.TS("Add"));
            holder.image.setImageResource(android.R.drawable.ic_input_add);
            holder.check.setVisibility(View.GONE);
        }
        // The listeners are replaced on every bind so that a recycled tile reports its current
        // position. The listener field is read at click time, so it may be set after binding.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onLongClick(position);
                }
                // Returning true consumes the long press, so it does not also count as a tap.
                return true;
            }
        });
        return convertView;
    }

    public final View createTile(ViewHolder holder) {
        int size = (int) (TILE_DP * context.getResources().getDisplayMetrics().density);
        LinearLayout tile = new LinearLayout(context);
        tile.setOrientation(LinearLayout.VERTICAL);
        tile.setGravity(Gravity.CENTER_HORIZONTAL);
        FrameLayout frame = new FrameLayout(context);
        holder.image = new ImageView(context);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(holder.image, new FrameLayout.LayoutParams(size, size));
        holder.check = new ImageView(context);
        holder.check.setImageResource(android.R.drawable.checkbox_on_background);
        // The check mark overlays the top end corner of the picture inside the frame.
        frame.addView(holder.check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        tile.addView(frame);
        holder.name = new TextView(context);
        holder.name.setGravity(Gravity.CENTER);
        holder.name.setSingleLine(true);
        // The name is as wide as the picture and kept to one line, so a long name does not widen
        // the tile.
        tile.addView(holder.name, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
        return tile;
    }
}
