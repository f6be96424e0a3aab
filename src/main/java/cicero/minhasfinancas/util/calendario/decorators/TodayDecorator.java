/*
 * Shades the cell for the current day with a translucent gray background.
 */
package cicero.minhasfinancas.util.calendario.decorators;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import cicero.minhasfinancas.util.date.DateUtils;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import org.joda.time.LocalDate;

public class TodayDecorator implements DayViewDecorator {

    private static final int TODAY_COLOR = Color.parseColor("#22a5a5a5");

    /**
     * Built once and reused for each matching day view.
     */
    private final Drawable todayDrawable;

    public TodayDecorator() {
        todayDrawable = new ColorDrawable(TODAY_COLOR);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Reads the current date on every call, so the highlighted day follows the clock rather
        // than the date at construction.
        return LocalDate.now().isEqual(DateUtils.toLocalDate(day.getDate()));
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(todayDrawable);
    }
}
