/*
 * Shows a date picker above a time picker in one dialog and, on OK, passes the chosen moment to
 * the listener. The Builder collects the fragment manager, listener, start date and clock style.
 * Each call to show creates a fresh PickerFragment and points it at this object. The fragment
 * reads its owner's fields only when it builds the dialog, so setting a new initial date affects
 * only dialogs shown afterwards.
 */
package ui.datetime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date and a time of day in one dialog (a date picker above a time picker). OK hands the
 * chosen moment to the listener; the picker opens at the initial date.
 */
public class DateTimePickerDialog {

    public static final String TAG = "DateTimePickerDialog";

    public final FragmentManager fragmentManager;
    public DateTimeCallback listener;
    public Date initialDate;
    public boolean is24HourView;

    public DateTimePickerDialog(Builder builder) {
        this.fragmentManager = builder.fragmentManager;
        this.listener = builder.listener;
        this.initialDate = builder.initialDate;
        this.is24HourView = builder.is24HourView;
    }

    /** The date the picker opens at next time. */
    public void setInitialDate(Date date) {
        this.initialDate = date;
    }

    public void updateDate(Date date) {
        setInitialDate(date);
    }

    public void show() {
        PickerFragment fragment = new PickerFragment();
        // The owner is set as a plain field, not through fragment arguments, so a fragment the
        // system recreates from saved state comes back with it null.
        fragment.owner = this;
        fragment.show(fragmentManager, TAG);
    }

    public void show2() {
        show();
    }

    public static class Builder {
        public final FragmentManager fragmentManager;
        public DateTimeCallback listener;
        /**
         * Defaults to the moment the Builder is created, not the moment the dialog is shown.
         */
        public Date initialDate = new Date();
        public boolean is24HourView;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setListener(DateTimeCallback listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date date) {
            this.initialDate = date;
            return this;
        }

        public Builder setDate(Date date) {
            return setInitialDate(date);
        }

        public Builder setIs24HourView(boolean is24HourView) {
            this.is24HourView = is24HourView;
            return this;
        }

        public Builder set24HourTime(boolean is24HourView) {
            return setIs24HourView(is24HourView);
        }

        public DateTimePickerDialog build() {
            return new DateTimePickerDialog(this);
        }
    }

    /** The dialog itself; it closes when it is recreated without its owner. */
    public static class PickerFragment extends DialogFragment {
        public DateTimePickerDialog owner;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // This is the recreated case: with no owner there are no values and no listener, so
            // the fragment stops showing itself and closes. A placeholder Dialog is still returned
            // because this method must return one.
            if (owner == null) {
                setShowsDialog(false);
                dismissAllowingStateLoss();
                return new Dialog(requireContext());
            }
            Calendar calendar = Calendar.getInstance();
            // A null initial date leaves the calendar at the current time.
            if (owner.initialDate != null) {
                calendar.setTime(owner.initialDate);
            }
            final DatePicker datePicker = new DatePicker(requireContext());
            // Calendar months run 0 to 11, which is what DatePicker expects, so the month passes
            // through unchanged. No change listener is needed because the values are only read on
            // OK.
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), null);
            final TimePicker timePicker = new TimePicker(requireContext());
            timePicker.setIs24HourView(owner.is24HourView);
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));

            LinearLayout layout = new LinearLayout(requireContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(datePicker);
            layout.addView(timePicker);

            return new AlertDialog.Builder(requireContext())
                    .setView(layout)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Built in the default time zone from the pickers' current values.
                            // Seconds and milliseconds are forced to 0, so picking 14:05 yields
                            // 14:05:00.000 on the chosen day.
                            Calendar picked = Calendar.getInstance();
                            picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getHour(), timePicker.getMinute(), 0);
                            picked.set(Calendar.MILLISECOND, 0);
                            // Without a listener, OK just closes the dialog.
                            if (owner.listener != null) {
                                owner.listener.onDateSelected(picked.getTime());
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }
}
