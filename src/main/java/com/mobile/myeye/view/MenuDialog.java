package com.mobile.myeye.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Menu shown at the bottom of the screen: an optional title and one row per added item. A tap
 * on a row closes the menu and calls that row's listener.
 */
public class MenuDialog extends Dialog {
	public LinearLayout root;
	public TextView titleView;

	public MenuDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		titleView = newRow(Color.GRAY);
		titleView.setVisibility(View.GONE);
		root.addView(titleView);
		setContentView(root);
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		setCanceledOnTouchOutside(true);
	}

	public final TextView newRow(int color) {
		TextView row = new TextView(getContext());
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
				getContext().getResources().getDisplayMetrics());
		row.setPadding(pad, pad, pad, pad);
		row.setGravity(Gravity.CENTER);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		row.setTextColor(color);
		return row;
	}

	public MenuDialog setTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
		return this;
	}

	/**
	 * Adds a row.
	 *
	 * @param colorResId colour resource of the text, 0 for the default colour
	 */
	public MenuDialog addItem(String text, int colorResId, final OnItemClickListener listener) {
		TextView row = newRow(colorResId != 0
				? getContext().getResources().getColor(colorResId) : Color.BLACK);
		row.setText(text);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onItemClick(v);
				}
			}
		});
		root.addView(row);
		return this;
	}

	public interface OnItemClickListener {
		void onItemClick(View view);
	}

	/** Same as OnItemClickListener. */
	public interface MenuItemListener extends OnItemClickListener {
	}
}
