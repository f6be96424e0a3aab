/*
 * Wraps a calendar day so that two items compare equal when they fall in the same month and year,
 * whatever the day of month.
 */
package cicero.minhasfinancas.util.calendario;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.io.Serializable;

public class CalendarItem implements Serializable {

    CalendarDay day;

    /**
     * Compares only month and year, so both days must be non-null.
     */
    public boolean isSameMonth(CalendarDay day2) {
        return day2.getMonth() == getDay().getMonth() && day2.getYear() == getDay().getYear();
    }

    public CalendarDay getDay() {
        return day;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof CalendarItem && isSameMonth(((CalendarItem) obj).getDay());
    }
}
