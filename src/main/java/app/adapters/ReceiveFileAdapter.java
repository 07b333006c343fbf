/*
 * Lists received files by name and size, each row inside a swipe layout with a delete button. A
 * click on delete reports the row's position to the listener set through setDeleteListener and
 * then closes the swipe menu. With no listener set, the click does nothing.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.base.BaseActivity;
import com.lib.bean.RecelveFile;
import com.mobile.myeye.widget.swipemenulib.SwipeMenuLayout;
import com.taba.cctvpro.R;
import com.ui.controls.BtnColorBK;
import listener.ItemActionListener;

import java.util.ArrayList;

public class ReceiveFileAdapter extends BaseAdapter {

	public Context context;
	public ArrayList<RecelveFile> mFiles;
	public ItemActionListener deleteListener;

	public ReceiveFileAdapter(Context context, ArrayList<RecelveFile> files) {
		this.context = context;
		this.mFiles = files;

	}

	/**
	 * The click handler reads the listener through this accessor at click time, so a listener set
	 * after the rows were bound still receives clicks.
	 */
	public static ItemActionListener getDeleteListener(ReceiveFileAdapter adapter) {
		return adapter.deleteListener;
	}

	/**
	 * 设置删除监听
	 * 
	 * @param deleteListener
	 */
	public void setDeleteListener(ItemActionListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	@Override
	public int getCount() {

		// A null list counts as empty, but getItem and getView index mFiles directly and need a
		// non-null list.
		return mFiles == null ? 0 : mFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return mFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewGroup layoutRoot;
		TextView tvName;
		TextView tvSize;
		BtnColorBK btnDelete;

		ReceiveFileViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_receive_file, parent, false);

			viewHolder = new ReceiveFileViewHolder();
			viewHolder.layoutRoot = (ViewGroup) convertView.findViewById(R.id.layoutRoot);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_item_receive_file);
			viewHolder.tvSize = (TextView) convertView.findViewById(R.id.tv_size_item_receive_file);
			viewHolder.btnDelete = (BtnColorBK) convertView.findViewById(R.id.btn_delete);
			viewHolder.swipeLayout = (SwipeMenuLayout) convertView.findViewById(R.id.sl_receive_file);
			layoutRoot = viewHolder.layoutRoot;
			tvName = viewHolder.tvName;
			tvSize = viewHolder.tvSize;
			btnDelete = viewHolder.btnDelete;

			// Views are translated only when a row is first inflated; reused rows keep the text
			// already translated.
			BaseActivity.translateViews(layoutRoot);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ReceiveFileViewHolder) convertView.getTag();
			tvName = viewHolder.tvName;
			tvSize = viewHolder.tvSize;
			btnDelete = viewHolder.btnDelete;
		}

		// Appending the empty string turns name and size into text, and a null name shows as the
		// text null.
		tvName.setText(mFiles.get(position).getFileName() + "");
		tvSize.setText(mFiles.get(position).getFileSize() + "");

		// A new click listener is set on every bind, so a reused row reports its current position
		// and not the position it was inflated for.
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (getDeleteListener(ReceiveFileAdapter.this) != null) {
					// The first argument is always 0 here; position is the index into mFiles at
					// the time of the last bind.
					getDeleteListener(ReceiveFileAdapter.this).onItemAction(0, position);
					// The menu closes only after the listener has run, and only when a listener
					// exists.
					viewHolder.swipeLayout.smoothClose();
				}
			}
		});

		return convertView;
	}

	public class ReceiveFileViewHolder {
		public ViewGroup layoutRoot;
		public TextView tvName;
		public TextView tvSize;
		public BtnColorBK btnDelete;
		public SwipeMenuLayout swipeLayout;
	}

}
