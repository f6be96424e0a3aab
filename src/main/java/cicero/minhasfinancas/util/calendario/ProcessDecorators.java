/*
 * Turns a list of Extrato entries into calendar decorators for the month containing the given
 * date. First it buckets the entries' start days by type. Then it walks every day of that month
 * and puts each day into exactly one of seven combinations of entry kinds. It returns one
 * FinancaDecorator for each combination that is not empty. Because each day lands in a single
 * list, the decorators cover disjoint sets of days.
 */
package cicero.minhasfinancas.util.calendario;

import android.content.Context;

import cicero.minhasfinancas.entity.system.Extrato;
import cicero.minhasfinancas.util.calendario.decorators.FinancaDecorator;
import cicero.minhasfinancas.util.date.DateUtils;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

public final class ProcessDecorators {

    public static List<FinancaDecorator> buildDecorators(Context context, boolean backgroundColored, Date date, List<Extrato> extratos) {
        ArrayList<CalendarDay> receitas = new ArrayList<>();
        ArrayList<CalendarDay> despesas = new ArrayList<>();
        ArrayList<CalendarDay> transferencias = new ArrayList<>();
        // A type not covered by these cases adds nothing. Repeated entries on the same day just
        // add duplicate CalendarDays, which the contains checks below treat as one.
        for (int i = 0; i < extratos.size(); i++) {
            switch (extratos.get(i).getType()) {
                case Despesa:
                    despesas.add(CalendarDay.from(extratos.get(i).getStartDate()));
                    break;
                case Receita:
                    receitas.add(CalendarDay.from(extratos.get(i).getStartDate()));
                    break;
                case Transferencia:
                    transferencias.add(CalendarDay.from(extratos.get(i).getStartDate()));
                    break;
            }
        }

        ArrayList<CalendarDay> onlyReceita = new ArrayList<>();
        ArrayList<CalendarDay> onlyDespesa = new ArrayList<>();
        ArrayList<CalendarDay> onlyTransferencia = new ArrayList<>();
        ArrayList<CalendarDay> receitaAndDespesa = new ArrayList<>();
        ArrayList<CalendarDay> receitaAndTransferencia = new ArrayList<>();
        ArrayList<CalendarDay> despesaAndTransferencia = new ArrayList<>();
        ArrayList<CalendarDay> receitaDespesaAndTransferencia = new ArrayList<>();

        // Joda gives the month's length, for example 30 for a 30-day month, so the loop below runs
        // i = 1 through 30.
        LocalDate localDate = DateUtils.toLocalDate(date);
        final int daysInMonth = localDate.dayOfMonth().withMaximumValue().getDayOfMonth();

        Calendar calendar = Calendar.getInstance();
        // Joda months run 1 to 12 while Calendar months are 0-based, hence the minus one.
        calendar.set(Calendar.MONTH, localDate.getMonthOfYear() - 1);
        calendar.set(Calendar.YEAR, localDate.getYear());

        for (int i = 1; i <= daysInMonth; i++) {
            calendar.set(Calendar.DAY_OF_MONTH, i);
            CalendarDay calendarDay = CalendarDay.from(calendar);

            // The checks rely on CalendarDay equality. Entry days outside this month are never
            // matched here, so they produce no decoration.
            boolean isDespesaDay = despesas.contains(calendarDay);
            boolean isReceitaDay = receitas.contains(calendarDay);
            boolean isTransferenciaDay = transferencias.contains(calendarDay);

            // The triple case is tested first, so a day with all three kinds is not also counted
            // in a pair or single list.
            if (isDespesaDay && isReceitaDay && isTransferenciaDay) {
                receitaDespesaAndTransferencia.add(calendarDay);
            } else if (isDespesaDay && isReceitaDay) {
                receitaAndDespesa.add(calendarDay);
            } else if (isReceitaDay && isTransferenciaDay) {
                receitaAndTransferencia.add(calendarDay);
            } else if (isDespesaDay && isTransferenciaDay) {
                despesaAndTransferencia.add(calendarDay);
            } else if (isReceitaDay) {
                onlyReceita.add(calendarDay);
            } else if (isDespesaDay) {
                onlyDespesa.add(calendarDay);
            } else if (isTransferenciaDay) {
                onlyTransferencia.add(calendarDay);
            }

        }

        // The FinancaDecorator flag order is (hasTransferencia, hasDespesa, hasReceita). For
        // example, receitaAndDespesa passes false, true, true. An empty entry list yields an empty
        // result.
        List<FinancaDecorator> financaDecorators = new ArrayList<>();
        if (!receitaDespesaAndTransferencia.isEmpty()) {
            financaDecorators.add(new FinancaDecorator(receitaDespesaAndTransferencia, true, true, true, backgroundColored, context));
        }
        if (!receitaAndDespesa.isEmpty()) {
            financaDecorators.add(new FinancaDecorator(receitaAndDespesa, false, true, true, backgroundColored, context));
        }
        if (!receitaAndTransferencia.isEmpty()) {
            financaDecorators.add(new FinancaDecorator(receitaAndTransferencia, true, false, true, backgroundColored, context));
        }

        if (!despesaAndTransferencia.isEmpty()) {
            financaDecorators.add(new FinancaDecorator(despesaAndTransferencia, true, true, false, backgroundColored, context));
        }

        if (!onlyTransferencia.isEmpty()) {
            financaDecorators.add(new FinancaDecorator(onlyTransferencia, true, false, false, backgroundColored, context));
        }

        if (!onlyReceita.isEmpty()) {
            financaDecorators.add(new FinancaDecorator(onlyReceita, false, false, true, backgroundColored, context));
        }

        if (!onlyDespesa.isEmpty()) {
            financaDecorators.add(new FinancaDecorator(onlyDespesa, false, true, false, backgroundColored, context));
        }
        return financaDecorators;
    }
}
