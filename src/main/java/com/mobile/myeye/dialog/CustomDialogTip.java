/*
 * Shows a frameless dialog whose only dynamic content is a title. setTitle only stores the string.
 * The TextView bound in onCreateView receives it later, in onActivityCreated, which runs after the
 * view exists. A title set after that point is not copied into the view.
 */
package com.mobile.myeye.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.taba.cctvpro.R;

public class CustomDialogTip extends androidx.fragment.app.DialogFragment {

    public String title;
    public TextView titleView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Safe to use titleView here because onCreateView has already run. A null title leaves the
        // TextView empty.
        titleView.setText(this.title);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.smart_analyze_dialog_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title feature is removed before the layout is inflated, so no window title row is
        // shown above the content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.smart_analyze_dialog, null);

        titleView = (TextView)view.findViewById(R.id.smart_analyze_dialog_title);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Only stores the value. It is shown the next time onActivityCreated runs.
     */
    public void setTitle(String title){
        this.title = title;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


}
