// Stand-in for the not-served library com.telberio date_time_picker (TimePickerDialog): a dialog
// fragment to pick a time of day (12 or 24 hour mode); the chosen hour and minute go to the
// OnTimeSetListener when the user confirms.
package com.telberio.date_time_picker.datetimepicker.time;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class TimePickerDialog extends DialogFragment {

    private static final String KEY_HOUR_OF_DAY = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_IS_24_HOUR_VIEW = "is_24_hour_view";

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener callback;
    private int initialHourOfDay;
    private int initialMinute;
    private boolean is24HourMode;
    /**
     * Kept but never read, so this stub gives no vibration feedback, unlike the library dialog,
     * which vibrates on picks when this is set.
     */
    private boolean vibrate;
    private RadialPickerLayout timePicker;

    public TimePickerDialog() {
    }

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute,
                                               boolean is24HourMode, boolean vibrate) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.callback = callback;
        dialog.initialHourOfDay = hourOfDay;
        dialog.initialMinute = minute;
        dialog.is24HourMode = is24HourMode;
        dialog.vibrate = vibrate;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            initialHourOfDay = savedInstanceState.getInt(KEY_HOUR_OF_DAY);
            initialMinute = savedInstanceState.getInt(KEY_MINUTE);
            is24HourMode = savedInstanceState.getBoolean(KEY_IS_24_HOUR_VIEW);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (timePicker != null) {
            outState.putInt(KEY_HOUR_OF_DAY, timePicker.getHours());
            outState.putInt(KEY_MINUTE, timePicker.getMinutes());
            outState.putBoolean(KEY_IS_24_HOUR_VIEW, is24HourMode);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        timePicker = new RadialPickerLayout(requireContext());
        timePicker.initialize(initialHourOfDay, initialMinute, is24HourMode);
        return new AlertDialog.Builder(requireContext())
                .setView(timePicker)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (callback != null) {
                        callback.onTimeSet(timePicker, timePicker.getHours(), timePicker.getMinutes());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
