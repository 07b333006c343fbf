/*
 * A dialog that lets the user pick one of three directions, kept as an index: 0 backward, 1
 * forward, 2 two-way. Tapping a row records its index and marks that row. The sure button hands
 * the index to the listener and dismisses, while cancel dismisses without a callback. The inflated
 * view is cached in rootView and reused whenever the dialog view is created again.
 */
package com.mobile.myeye.view.atv.view;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.taba.cctvpro.R;
import com.ui.controls.ListSelectItem;

import app.base.BaseActivity;

public class DirectionSelectDialog extends DialogFragment implements View.OnClickListener {

    public View rootView;
    public TextView sureText, cancelText;
    public OnDirectionSelectListener listener;
    public ListSelectItem[] directionItems;
    /**
     * -1 means nothing has been chosen yet; restoreSelection turns it into 0 when the view is
     * first built. setDirection may be called before that, and its value is kept.
     */
    public int selectedDirection = -1;

    public interface OnDirectionSelectListener {
        void onDirectionSelected(int direction);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_sure:
                if (listener != null) {
                    // Without a listener the choice is dropped, but the dialog still closes.
                    listener.onDirectionSelected(selectedDirection);
                }
                dismiss();
                break;
            case R.id.lsi_direction_backward:
                highlightDirection(0);
                break;
            case R.id.lsi_direction_forward:
                highlightDirection(1);
                break;
            case R.id.lsi_direction_two_way:
                highlightDirection(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_TITLE;
        // No title bar, and the SimpleDialog theme.
        setStyle(style, R.style.SimpleDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_direction_pick, container, false);
            BaseActivity.translateViews((ViewGroup) rootView);
            bindViews();
            // default select: backward
            restoreSelection();
        } else {
            // A reused view may still sit under its previous container. It is detached first
            // because a view can have only one parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        // The width becomes the full screen width in pixels, and the height keeps the window's
        // current layout value. This relies on the dialog, which exists by the time onStart runs.
        getDialog().getWindow().setLayout(width, getDialog().getWindow().getAttributes().height);
    }

    public final void highlightDirection(int index) {
        selectedDirection = index;
        // The index is stored even before the rows are bound, so a direction set before the dialog
        // shows is highlighted later by restoreSelection.
        if (directionItems == null) {
            return;
        }
        for (int i = 0; i < directionItems.length; i++) {
            // The chosen row gets 1 and every other row gets 0. An index outside 0 to 2, such as
            // 5, marks no row but is still what the sure button reports.
            if (i == index) {
                directionItems[i].setRightImage(1);
            } else {
                directionItems[i].setRightImage(0);
            }
        }
    }

    public final void restoreSelection() {
        if (selectedDirection == -1) {
            selectedDirection = 0;
        }
        highlightDirection(selectedDirection);
    }

    public final void bindViews() {
        sureText = (TextView) rootView.findViewById(R.id.tv_sure);
        cancelText = (TextView) rootView.findViewById(R.id.tv_cancel);
        sureText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        // The array order fixes which index each row stands for in highlightDirection and onClick.
        directionItems = new ListSelectItem[3];
        directionItems[0] = (ListSelectItem) rootView.findViewById(R.id.lsi_direction_backward);
        directionItems[1] = (ListSelectItem) rootView.findViewById(R.id.lsi_direction_forward);
        directionItems[2] = (ListSelectItem) rootView.findViewById(R.id.lsi_direction_two_way);
        for (ListSelectItem item : directionItems) {
            item.setOnClickListener(this);
        }
    }

    public void setOnDirectionSelectListener(OnDirectionSelectListener listener) {
        this.listener = listener;
    }

    public void setDirection(int direction) {
        // Works like tapping a row: the value given here is what the sure button will report.
        highlightDirection(direction);
    }
}
