/*
 * Pins the month arithmetic of DateUtils on chosen calendar cases: month ends, leap and common
 * Februaries, year turns, and months with partial weeks. Checks about the current month are built
 * from LocalDate.now(), so they hold whichever day the test runs.
 */
package cicero.minhasfinancas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import cicero.minhasfinancas.entity.filtro.FiltroEstatisticas.Custom;
import cicero.minhasfinancas.util.date.DateUtils;

/** The month and date arithmetic the installments, invoices, balances and month lists rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateUtilsTest {

    /**
     * Shorthand for Joda LocalDate literals, with months numbered from 1.
     */
    private static LocalDate d(int y, int m, int day) {
        return new LocalDate(y, m, day);
    }

    /** Installments and fixed transactions: month after month on the same day, short months take their last day. */
    @Test
    public void mesAMesNoMesmoDiaComFinsDeMesEViradaDeAno() {
        // as NovaDespesaActivity lays them out: clamp(first + n months, day of the first)
        LocalDate primeira = d(2024, 11, 30);
        assertEquals(d(2024, 12, 31), DateUtils.clampDayOfMonth(primeira.plusMonths(1), 31));
        assertEquals(d(2025, 1, 31), DateUtils.clampDayOfMonth(primeira.plusMonths(2), 31));
        // Three months after a 30 November start is February of a common year, so the target day
        // 31 is clamped to 28.
        assertEquals(d(2025, 2, 28), DateUtils.clampDayOfMonth(primeira.plusMonths(3), 31));
        // In a leap February the same clamp of 31 gives 29; the day of the input date plays no
        // part.
        assertEquals(d(2024, 2, 29), DateUtils.clampDayOfMonth(d(2024, 2, 1), 31));
        // The Date overload clamps too: day 30 in a common February becomes 28.
        assertEquals(d(2025, 2, 28), DateUtils.clampDay(d(2025, 2, 3).toDate(), 30));
        // next/previous month and months back
        assertEquals(d(2025, 1, 31), DateUtils.GetNextMonth(d(2024, 12, 31)));
        // Moving from 31 January lands on the last day of February, not on a day of March.
        assertEquals(d(2025, 2, 28), DateUtils.nextMonth(d(2025, 1, 31)));
        assertEquals(d(2024, 12, 15), DateUtils.GetPreviousMonth(d(2025, 1, 15)));
        assertEquals(d(2024, 2, 29), DateUtils.toLocalDate(DateUtils.minusMonths(d(2024, 3, 31).toDate(), 1)));
        // Going back two months from 30 January crosses the year and keeps the 30th, since
        // November has 30 days.
        assertEquals(d(2023, 11, 30), DateUtils.toLocalDate(DateUtils.RetrocederMes(d(2024, 1, 30).toDate(), 2)));
    }

    /** First and last day, the end of a month as the period filters use it, and which month a date is in. */
    @Test
    public void limitesEComparacaoDeMeses() {
        assertEquals(d(2024, 2, 29), DateUtils.lastDayOfMonth(d(2024, 2, 10)));
        assertEquals(d(2024, 12, 31), DateUtils.lastDayOfMonthDate(d(2024, 12, 5).toDate()));
        // The end of the month carries 23:59:59.999, so a period filter that ends there takes in
        // the whole last day.
        assertEquals(new LocalDateTime(2024, 4, 30, 23, 59, 59, 999), DateUtils.getEndOfMonth(d(2024, 4, 10).toDate()));
        LocalDate hoje = LocalDate.now();
        assertEquals(hoje.withDayOfMonth(1), DateUtils.toLocalDate(DateUtils.startOfCurrentMonth()));
        assertEquals(hoje.dayOfMonth().withMaximumValue(), DateUtils.toLocalDate(DateUtils.endOfCurrentMonth()));

        assertTrue(DateUtils.isSameMonth(d(2025, 1, 1), d(2025, 1, 31)));
        assertFalse(DateUtils.isSameMonth(d(2024, 1, 10), d(2025, 1, 10)));
        // Month boundaries: the first day of next month is future, and the last day of this month
        // is not.
        assertTrue(DateUtils.isFutureMonth(hoje.plusMonths(1).withDayOfMonth(1)));
        assertFalse(DateUtils.isFutureMonth(hoje.dayOfMonth().withMaximumValue()));
        // The day before this month's first day is past, while the first day itself is not.
        assertTrue(DateUtils.isPastMonth(hoje.withDayOfMonth(1).minusDays(1)));
        assertFalse(DateUtils.isPastMonth(hoje.withDayOfMonth(1)));
    }

    /** Weeks of a month (Monday to Sunday, cut at the month's edges) and weekday counts of a month. */
    @Test
    public void semanasEDiasDoMes() {
        // September 2024 starts on a Sunday and ends on a Monday
        List<androidx.core.util.Pair<LocalDate, LocalDate>> semanas = DateUtils.getWeeksOfMonth(d(2024, 9, 18));
        // September 2024 has a one-day first week (Sunday) and a one-day last week (Monday) around
        // four full weeks, hence 6.
        assertEquals(6, semanas.size());
        assertEquals(d(2024, 9, 1), semanas.get(0).second);
        assertEquals(d(2024, 9, 2), semanas.get(1).first);
        assertEquals(d(2024, 9, 8), semanas.get(1).second);
        assertEquals(d(2024, 9, 30), semanas.get(5).first);
        // March 2024: 21 working days, 10 weekend days, 5 Sundays
        java.util.Date inicio = d(2024, 3, 1).toDate(), fim = d(2024, 3, 31).toDate();
        // The three counts split the 31 days: 21 weekdays plus 10 weekend days, and 5 of those are
        // Sundays.
        assertEquals(21, DateUtils.countDaysOfType(inicio, fim, Custom.DiasUteis));
        assertEquals(10, DateUtils.countDaysOfType(inicio, fim, Custom.FinaisSemana));
        assertEquals(5, DateUtils.countDaysOfType(inicio, fim, Custom.Domingos));
    }
}
