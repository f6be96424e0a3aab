// Stand-in for the not-served library com.telberio date_time_picker (DatePickerDialog): a dialog
// fragment to pick a date within a year range. It shows the framework calendar (DatePicker), keeps
// the selected day (telling registered OnDateChangedListeners of changes) and hands the chosen date
// (month 0-11) to the OnDateSetListener when the user confirms.
package com.telberio.date_time_picker.datetimepicker.date;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.HashSet;

public class DatePickerDialog extends DialogFragment implements DatePickerController {

    private static final int DEFAULT_MIN_YEAR = 1900;
    private static final int DEFAULT_MAX_YEAR = 2100;
    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    private static final String KEY_MIN_YEAR = "min_year";
    private static final String KEY_MAX_YEAR = "max_year";

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day);
    }

    public interface OnDateChangedListener {
        void onDateChanged();
    }

    private final Calendar calendar = Calendar.getInstance();
    private final HashSet<OnDateChangedListener> listeners = new HashSet<>();
    private OnDateSetListener callBack;
    private boolean vibrate = true;
    private int minYear = DEFAULT_MIN_YEAR;
    private int maxYear = DEFAULT_MAX_YEAR;

    public DatePickerDialog() {
    }

    public static DatePickerDialog newInstance(OnDateSetListener onDateSetListener, int year, int month, int day) {
        return newInstance(onDateSetListener, year, month, day, true);
    }

    public static DatePickerDialog newInstance(OnDateSetListener onDateSetListener, int year, int month, int day, boolean vibrate) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.initialize(onDateSetListener, year, month, day, vibrate);
        return dialog;
    }

    public void initialize(OnDateSetListener onDateSetListener, int year, int month, int day, boolean vibrate) {
        if (year > DEFAULT_MAX_YEAR) throw new IllegalArgumentException("year end must < " + DEFAULT_MAX_YEAR);
        if (year < DEFAULT_MIN_YEAR) throw new IllegalArgumentException("year end must > " + DEFAULT_MIN_YEAR);
        callBack = onDateSetListener;
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        this.vibrate = vibrate;
    }

    public void setYearRange(int minYear, int maxYear) {
        if (maxYear <= minYear) throw new IllegalArgumentException("Year end must be larger than year start");
        if (maxYear > DEFAULT_MAX_YEAR) throw new IllegalArgumentException("max year end must < " + DEFAULT_MAX_YEAR);
        if (minYear < DEFAULT_MIN_YEAR) throw new IllegalArgumentException("min year end must > " + DEFAULT_MIN_YEAR);
        this.minYear = minYear;
        this.maxYear = maxYear;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            calendar.set(Calendar.YEAR, savedInstanceState.getInt(KEY_YEAR));
            calendar.set(Calendar.MONTH, savedInstanceState.getInt(KEY_MONTH));
            calendar.set(Calendar.DAY_OF_MONTH, savedInstanceState.getInt(KEY_DAY));
            minYear = savedInstanceState.getInt(KEY_MIN_YEAR, DEFAULT_MIN_YEAR);
            maxYear = savedInstanceState.getInt(KEY_MAX_YEAR, DEFAULT_MAX_YEAR);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_YEAR, calendar.get(Calendar.YEAR));
        outState.putInt(KEY_MONTH, calendar.get(Calendar.MONTH));
        outState.putInt(KEY_DAY, calendar.get(Calendar.DAY_OF_MONTH));
        outState.putInt(KEY_MIN_YEAR, minYear);
        outState.putInt(KEY_MAX_YEAR, maxYear);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        // This stub shows the platform DatePicker inside an AlertDialog with OK and Cancel
        // buttons. The library draws its own header, year list and month pages instead.
        DatePicker picker = new DatePicker(context);
        Calendar min = Calendar.getInstance();
        min.set(minYear, Calendar.JANUARY, 1, 0, 0, 0);
        Calendar max = Calendar.getInstance();
        max.set(maxYear, Calendar.DECEMBER, 31, 23, 59, 59);
        picker.setMinDate(min.getTimeInMillis());
        picker.setMaxDate(max.getTimeInMillis());
        picker.setFirstDayOfWeek(getFirstDayOfWeek());
        picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                (view, year, month, day) -> {
                    if (year != calendar.get(Calendar.YEAR)) onYearSelected(year);
                    onDayOfMonthSelected(year, month, day);
                });
        return new AlertDialog.Builder(context)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    tryVibrate();
                    if (callBack != null) {
                        callBack.onDateSet(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    // ---- DatePickerController --------------------------------------------------------------------

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        updatePickers();
    }

    @Override
    public void onYearSelected(int year) {
        int month = calendar.get(Calendar.MONTH);
        Calendar probe = Calendar.getInstance();
        probe.set(year, month, 1);
        int day = Math.min(calendar.get(Calendar.DAY_OF_MONTH), probe.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(year, month, day);
        updatePickers();
    }

    @Override
    public void registerOnDateChangedListener(OnDateChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public SimpleMonthAdapter.CalendarDay getSelectedDay() {
        return new SimpleMonthAdapter.CalendarDay(calendar);
    }

    @Override
    public int getFirstDayOfWeek() {
        return calendar.getFirstDayOfWeek();
    }

    @Override
    public void tryVibrate() {
        if (!vibrate || getContext() == null) return;
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            try {
                vibrator.vibrate(VibrationEffect.createOneShot(5, VibrationEffect.DEFAULT_AMPLITUDE));
            } catch (SecurityException e) {
                // no VIBRATE permission: the pick works without the feedback
            }
        }
    }

    @Override
    public int getMinYear() {
        return minYear;
    }

    @Override
    public int getMaxYear() {
        return maxYear;
    }

    private void updatePickers() {
        for (OnDateChangedListener listener : listeners) listener.onDateChanged();
    }
}
