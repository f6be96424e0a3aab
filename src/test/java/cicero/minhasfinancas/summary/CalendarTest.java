/*
 * Enters the month's data through enterMonth and opens the calendar screen at the calendar drawer
 * item. It then collects, in the order dayViews returns them, the day cells whose text carries a
 * DotFinancaSpan, and expects only days 1 and 2 to be marked.
 */
package cicero.minhasfinancas.summary;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.menu.CalendarioActivity_;

public class CalendarTest extends SummaryTestBase {

    @Test
    public void calendarMarksTheDaysWithTransactions() {
        enterMonth();
        Activity cal = open(CalendarioActivity_.intent(context).selectedItem(BaseDrawerActivity.calendarItem).get());
        java.util.List<String> marked = new java.util.ArrayList<>();
        // A day counts as marked only if its text is Spanned and carries at least one
        // DotFinancaSpan; plain text counts as unmarked.
        for (TextView day : dayViews(cal.findViewById(R.id.calendarView)))
            if (day.getText() instanceof android.text.Spanned && ((android.text.Spanned) day.getText()).getSpans(0, day.length(),
                    cicero.minhasfinancas.util.calendario.DotFinancaSpan.class).length > 0)
                marked.add(day.getText().toString());
        // Only days 1 and 2, in this order, may be marked; a dot on any other day fails the test.
        assertEquals(java.util.Arrays.asList("1", "2"), marked);
    }
}
