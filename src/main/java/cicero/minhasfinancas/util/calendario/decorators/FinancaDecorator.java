/*
 * Marks a fixed set of calendar days with a DotFinancaSpan whose dots match the flags it was built
 * with. The calendar asks shouldDecorate for each day and calls decorate only for matching days.
 */
package cicero.minhasfinancas.util.calendario.decorators;

import android.content.Context;

import cicero.minhasfinancas.util.calendario.DotFinancaSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.List;

public class FinancaDecorator implements DayViewDecorator {

    private List<CalendarDay> days;
    private boolean hasTransferencia;
    private boolean hasDespesa;
    private boolean hasReceita;
    private Context context;

    /**
     * The flags come in the order transferencia, despesa, receita, which differs from the span's
     * constructor order. decorate maps them across by name.
     */
    public FinancaDecorator(List<CalendarDay> days, boolean hasTransferencia,
                            boolean hasDespesa, boolean hasReceita, boolean backgroundColored,
                            Context context) {
        this.days = days;
        this.hasTransferencia = hasTransferencia;
        this.hasDespesa = hasDespesa;
        this.hasReceita = hasReceita;
        this.context = context;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // The day list is held by reference and searched linearly using CalendarDay equality.
        return days.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotFinancaSpan(context, hasDespesa, hasReceita, hasTransferencia));
    }
}
