/*
 * Shows a centred horizontal RecyclerView of items built from a ChannelItem list through
 * FunctionMenuAdapter, on a fixed background. A click on an item marks it selected in the adapter
 * and is then forwarded to the outer OnItemClickListener. setItemSelected and setItemUnSelected
 * change the highlight from code without firing that listener.
 */
package com.mobile.myeye.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.myeye.view.atv.view.AdaptiveLayoutManager;
import com.taba.cctvpro.R;

import app.adapters.FunctionMenuAdapter;
import app.devices.ChannelItem;

import java.util.List;

/**
 * 智能分析选择列表
 */
public class SmartAnalyzeFunctionView extends RelativeLayout implements FunctionMenuAdapter.OnItemClickListener {

    private Context mContext;

    /**
     * RecyclerView
     */
    private RecyclerView mRecyclerView;

    /**
     * 列表适配器
     */
    private FunctionMenuAdapter adapter;

    /**
     * 列表布局
     */
    private AdaptiveLayoutManager layoutManager;

    private OnItemClickListener itemClickListener;

    /**
     * Last position set from code, -1 when none; a click on an item does not update it.
     */
    private int selectedItem = -1;

    public SmartAnalyzeFunctionView(Context context, List<ChannelItem> channelList) {
        super(context);

        mContext = context;
        initRecyclerView(channelList);
    }

    /**
     * setBackground(Drawable) needs API level 16, which the annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initRecyclerView(List<ChannelItem> channelList) {
        mRecyclerView = new RecyclerView(mContext);
        mRecyclerView.setBackground(mContext.getResources().getDrawable(R.drawable.smart_analyze_item_bg));
        // Wrap-content size with CENTER_IN_PARENT, so a short list sits in the middle of this
        // layout.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRecyclerView.setLayoutParams(lp);

        layoutManager = new AdaptiveLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);

        adapter = new FunctionMenuAdapter(mContext, channelList);
        adapter.setItemClickListener(this);
        mRecyclerView.setAdapter(adapter);

        addView(mRecyclerView);
    }

    @Override
    public void onItemClick(View view, int position, String channelName) {
        adapter.selectItem(position);
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, position, channelName);
        }
    }

    public void setItemSelected(int position) {
        selectedItem = position;
        if (adapter != null) {
            adapter.selectItem(position);
        }
    }

    /**
     * Clears both the stored position and the adapter's highlight.
     */
    public void setItemUnSelected() {
        selectedItem = -1;
        if (adapter != null) {
            adapter.resetSelection();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    /**
     * Receives the clicked view, its adapter position and the channel name reported by the
     * adapter.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, String channelName);
    }

}
