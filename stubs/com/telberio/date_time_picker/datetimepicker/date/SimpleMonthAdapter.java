// Stand-in for the not-served library com.telberio date_time_picker (SimpleMonthAdapter): here only its
// CalendarDay, the selected day (year, month 0-11, day of month) that DatePickerController hands out.
package com.telberio.date_time_picker.datetimepicker.date;

import java.util.Calendar;

public class SimpleMonthAdapter {

    public static class CalendarDay {
        int year;
        int month;
        int day;

        public CalendarDay() {
            this(Calendar.getInstance());
        }

        public CalendarDay(Calendar calendar) {
            this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }
    }
}
