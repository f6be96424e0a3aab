package com.telberio.date_time_picker.datetimepicker.date;

/**
 * Handles events from the DatePickerDialog.
 */
interface DatePickerController {
    /**
     * Notifies the controller that a date was selected.
     *
     * @param year the year of the selected date
     * @param month the month of the selected date
     * @param day the day of the selected date
     */
    public void onDayOfMonthSelected(int year, int month, int day);

    /**
     * Notifies the controller that a year was selected.
     *
     * @param year the year that was set
     */
    public void onYearSelected(int year);

    /**
     * Allows a controller to register a viewer for date changes
     */
    public void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener);

    /**
     * Obtain a CalendarDay object containing the currently selected day.
     *
     * @return A CalendarDay object containing the currently selected day.
     */
    public SimpleMonthAdapter.CalendarDay getSelectedDay();

    /**
     * Obtain the first day of the week.
     *
     * @return The first day of the week, using the Calendar class as a reference.
     */
    public int getFirstDayOfWeek();

    /**
     * Tries to vibrate for when a day is selected
     */
    public void tryVibrate();

    /**
     * Gets the minimum year that can be selected.
     *
     * @return The minimum year that can be selected
     */
    public int getMinYear();

    /**
     * Gets the maximum year that can be selected.
     *
     * @return The maximum year that can be selected
     */
    public int getMaxYear();
}
