/*
 * Builds the control panel of the alert setup screen: a list of analysis items from
 * AlertSetPresenter, plus save, revoke, revert and direction buttons. The presenter is created in
 * onAttach and the views are found in createContentView. onActivityCreated then reads the alert
 * type from the host and calls loadAnalyzeView, which depends on both of those steps. Button
 * actions, selections and scene changes go to the host, which is cast to AlertSetActivity and so
 * must be that class. Item clicks go to the presenter instead.
 */
package com.mobile.myeye.view.atv.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mobile.myeye.fragment.BaseFragment;
import com.mobile.myeye.widget.SmartAnalyzeFunctionView;
import com.taba.cctvpro.R;

import java.util.List;

import alertview.DataLoadListener;

import app.devices.ChannelItem;

import presenter.AlertSetPresenter;

public class AlertSetFunctionFragment extends BaseFragment implements View.OnClickListener, SmartAnalyzeFunctionView.OnItemClickListener, DataLoadListener {

    public View rootView4;
    public SmartAnalyzeFunctionView smartAnalyzeView;
    public AlertSetPresenter presenter;
    /**
     * alertType picks which extra controls loadAnalyzeView shows and is passed with each item
     * click. It is read once from the host in onActivityCreated.
     */
    public int alertType, selectedIndex = -1, currentIndex = 0;

    public LinearLayout areaSettingLayout;
    public Button boundaryDirectionButton;
    public Button lineTriggerButton,goodsScenariosButton;

    // 保存、撤销、撤回
    public Button saveButton, revokeButton, revertButton;
    public RelativeLayout layoutRoot;


    @Override
    public void onItemSelected(int position) {
        // Any exception, including a ClassCastException when the host is not AlertSetActivity, is
        // caught and only printed.
        try {
            AlertSetActivity act = (AlertSetActivity) getActivity();
            act.onItemSelected(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View view, int position, String title) {
        // The title is not used; the presenter gets the row position together with the current
        // alert type.
        presenter.selectItem(position,alertType);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onAttach and createContentView, so the presenter and the views that
        // loadAnalyzeView touches already exist.
        AlertSetActivity act = (AlertSetActivity) getActivity();
        alertType = act.getAlertType();
        loadAnalyzeView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The presenter serves loadAnalyzeView, item clicks, addItem and removeItem, and it lives
        // until onDestroy.
        presenter = new AlertSetPresenter(this);
    }

    @Override
    public void onClick(View v) {
        AlertSetActivity act = (AlertSetActivity) getActivity();
        // Only the direction, save, revoke and revert buttons get this fragment as their listener,
        // so only their ids reach this switch.
        switch (v.getId()) {
            case R.id.boundary_alert_direction:
                act.showDirectionDialog();
                break;
            case R.id.smart_analyze_save:
                act.save();
                break;
            case R.id.smart_analyze_revoke:
                act.revoke();
                break;
            case R.id.smart_analyze_revert:
                act.revert();
                // Revert also clears the highlighted row. The view is null when loadAnalyzeView
                // returned early for a null item list.
                if (smartAnalyzeView != null) {
                    smartAnalyzeView.setItemUnSelected();
                }
                break;
            default:
                break;
        }
    }

    public void setRevokeEnabled(boolean enabled) {
        // Only valid after createContentView has assigned revokeButton.
        revokeButton.setEnabled(enabled);
    }

    @Override
    public void onDestroy() {
        // The presenter is released before the base teardown and then set to null, so any
        // presenter call made after onDestroy finds null.
        presenter.release();
        presenter = null;
        super.onDestroy();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here: the fragment manager adds the returned view to the container.
        rootView4 = inflater.inflate(R.layout.fragment_alert_set_function, container, false);
        areaSettingLayout = (LinearLayout) rootView4.findViewById(R.id.alert_area_setting);
        boundaryDirectionButton = (Button) rootView4.findViewById(R.id.boundary_alert_direction);
        boundaryDirectionButton.setOnClickListener(this);
        lineTriggerButton = (Button) rootView4.findViewById(R.id.alert_line_trigger_direction);
        goodsScenariosButton=(Button)rootView4.findViewById(R.id.goods_application_scenarios) ;
        layoutRoot = (RelativeLayout) rootView4.findViewById(R.id.layoutRoot);
        saveButton = (Button) rootView4.findViewById(R.id.smart_analyze_save);
        saveButton.setOnClickListener(this);
        revokeButton = (Button) rootView4.findViewById(R.id.smart_analyze_revoke);
        revertButton = (Button) rootView4.findViewById(R.id.smart_analyze_revert);
        revokeButton.setOnClickListener(this);
        revertButton.setOnClickListener(this);
        return rootView4;
    }

    @Override
    public void onSceneChanged(int sceneType) {
        AlertSetActivity act = (AlertSetActivity) getActivity();
        act.onSceneChanged(sceneType);
    }

    public void onSelectionChanged(int selectionState) {
    }

    @Override
    public void onDataLoaded() {
    }

    public final void showBoundaryDirection() {
        // This only turns the button on; nothing in this class hides it again.
        if (presenter.supportsDirection()) {
            boundaryDirectionButton.setVisibility(View.VISIBLE);
        }
    }

    public final void loadAnalyzeView() {
        List<ChannelItem> list = presenter.getItems(alertType);
        // A null list leaves every type-specific control, and any earlier analyze view, as they
        // were.
        if (list == null) {
            return;
        }
        // Types 2 and 3 share the goods scenarios button, and other values show no extra control.
        // Because controls are only ever made visible, a control shown for an earlier type stays
        // visible.
        switch (alertType) {
            case 0: // line trigger
                lineTriggerButton.setVisibility(View.VISIBLE);
                break;
            case 1: // area setting
                areaSettingLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                goodsScenariosButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                goodsScenariosButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        if (smartAnalyzeView != null) {
            layoutRoot.removeView(smartAnalyzeView);
        }
        // The new view gets the current list and this fragment as its click listener, so its item
        // clicks reach onItemClick and onItemSelected.
        smartAnalyzeView = new SmartAnalyzeFunctionView(getActivity(), list);
        smartAnalyzeView.setOnItemClickListener(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Index 1 puts the new view right after the first child of layoutRoot, so it is drawn
        // above that child; any previous instance is removed first.
        layoutRoot.addView(smartAnalyzeView, 1, params);
        showBoundaryDirection();
    }

    public void addItem(String title) {
        // The presenter updates its list first, and then the whole analyze view is rebuilt from
        // getItems. removeItem works the same way.
        presenter.addItem(title);
        loadAnalyzeView();
    }

    public void removeItem(String title) {
        presenter.removeItem(title);
        loadAnalyzeView();
    }
}
