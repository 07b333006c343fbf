/*
 * Sizes a linear RecyclerView list from the measured first item once the list holds two or more
 * items. With two or three items the list is three item widths wide; with four or more it keeps
 * the width the parent offers. In both cases its height is the first item's height.
 */
package com.mobile.myeye.view.atv.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AdaptiveLayoutManager extends LinearLayoutManager {

    public AdaptiveLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);
        if (state.getItemCount() > 1) {
            // size the list from its first item
            View view = recycler.getViewForPosition(0);
            // For example, items 120 px wide and 80 px tall give a 360 by 80 list for two or three
            // items. With zero or one item the base class measurement is left as it is.
            if (state.getItemCount() < 4) {
                if (view != null) {
                    measureChild(view, 0, 0);
                    setMeasuredDimension(view.getMeasuredWidth() * 3, view.getMeasuredHeight());
                }
            } else {
                if (view != null) {
                    measureChild(view, 0, 0);
                    int width = View.MeasureSpec.getSize(widthSpec);
                    setMeasuredDimension(width, view.getMeasuredHeight());
                }
            }
        }
    }
}
