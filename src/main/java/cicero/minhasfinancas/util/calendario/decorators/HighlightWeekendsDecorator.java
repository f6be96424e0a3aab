/*
 * Gives every Saturday and Sunday a gray background by checking each day's weekday with a
 * Calendar.
 */
package cicero.minhasfinancas.util.calendario.decorators;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

/**
 * Highlight weekends by marking every Saturday and Sunday
 */
public class HighlightWeekendsDecorator implements DayViewDecorator {

	private static final int WEEKEND_COLOR = Color.parseColor("#F2757575");

	/**
	 * A single Calendar is reused for every check, so each call to shouldDecorate overwrites its
	 * fields before reading the weekday.
	 */
	private final Calendar calendar = Calendar.getInstance();

	/**
	 * One drawable instance is shared by every weekend day view this decorator styles.
	 */
	private final Drawable weekendDrawable;

	public HighlightWeekendsDecorator() {
		weekendDrawable = new ColorDrawable(WEEKEND_COLOR);
	}

	@Override
	public boolean shouldDecorate(CalendarDay day) {
		day.copyTo(calendar);
		int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
		return weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY;
	}

	@Override
	public void decorate(DayViewFacade view) {
		view.setBackgroundDrawable(weekendDrawable);
	}
}
