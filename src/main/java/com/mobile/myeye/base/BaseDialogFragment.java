/*
 * Gives dialog fragments a shared view step: a subclass assigns contentView before onCreateView
 * runs, and onCreateView passes that view to BaseActivity.translateViews and returns the same view
 * as the dialog's content.
 */
package com.mobile.myeye.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import app.base.BaseActivity;

public abstract class BaseDialogFragment extends DialogFragment {
    public View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is cast to ViewGroup here, so a subclass that assigns a plain View gets a
        // ClassCastException.
        BaseActivity.translateViews((ViewGroup) contentView);
        return contentView;
    }
}
