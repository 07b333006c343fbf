package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView used for the playback time ruler; it keeps its items to their own width and
 * shows no scroll bars or over-scroll glow.
 */
public class XMRecyclerView extends RecyclerView {

	public XMRecyclerView(Context context) {
		this(context, null);
	}

	public XMRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}
}
