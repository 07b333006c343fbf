/*
 * Shows two wheels for picking a time of day, hours 00 to 23 and minutes 00 to 59, and reports the
 * choice through a TimeSelectListener. The label arrays are built in onCreate so that onCreateView
 * can size the pickers from them. Each picker's index equals the hour or minute it shows, so the
 * values reported on confirm need no conversion. setSelection must be called before the view is
 * created for its hour, minute and flag to be used. The flag is passed back unchanged with the
 * chosen time.
 */
package com.mobile.myeye.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.taba.cctvpro.R;
import com.ui.controls.NumberPicker;

import listeners.TimeSelectListener;

public class NumberPickDialog extends DialogFragment implements View.OnClickListener{
    public NumberPicker hourPicker;
    public NumberPicker minutePicker;
    public int selectedHour;
    public int selectedMinute;
    public String[] hourLabels;
    public String[] minuteLabels;
    public TimeSelectListener listener;
    public View rootView;
    /**
     * Not used by this dialog itself. It is stored by setSelection and returned to the listener on
     * confirm.
     */
    public boolean flagValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.custom_dialog);
        initTimeValues();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.light_time_select, null, false);
        hourPicker = (NumberPicker) rootView.findViewById(R.id.numpicker_hour);
        minutePicker = (NumberPicker) rootView.findViewById(R.id.numpicker_min);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tv_sure).setOnClickListener(this);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard.
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The range is set before the displayed values, so the 24 labels fit the indices 0 to 23.
        hourPicker.setMaxValue(hourLabels.length - 1);
        hourPicker.setMinValue(0);
        hourPicker.setDisplayedValues(hourLabels);
        minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutePicker.setMaxValue(minuteLabels.length - 1);
        minutePicker.setMinValue(0);
        minutePicker.setDisplayedValues(minuteLabels);
        // The values are set after the ranges because the picker limits a value to min and max. A
        // value of 9 appears as 09.
        minutePicker.setValue(selectedMinute);
        hourPicker.setValue(selectedHour);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public final void initTimeValues() {
        // A single-digit value gets a leading zero, so 7 becomes 07 and 12 stays 12.
        hourLabels = new String[24];
        for (int i = 0; i < hourLabels.length; i++) {
            if (i < 10)
                hourLabels[i] = "0" + i;
            else
                hourLabels[i] = "" + i;
        }
        minuteLabels = new String[60];
        for (int i = 0; i < minuteLabels.length; i++) {
            if (i < 10)
                minuteLabels[i] = "0" + i;
            else
                minuteLabels[i] = "" + i;
        }
    }

    public void setListener(TimeSelectListener listener) {
        this.listener = listener;
    }

    public void setSelection(int hour, int min, boolean open) {
        selectedHour = hour;
        selectedMinute = min;
        flagValue = open;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_sure:
                if (listener != null) {
                    // The values sent are picker indices, which are also the hour and minute
                    // because each label sits at its own number.
                    listener.onTimeSelected(hourPicker.getValue(), minutePicker.getValue(), flagValue);
                }
                dismiss();
                break;
            default:
                break;
        }
    }
}
