package cicero.minhasfinancas.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.menu.CalendarioActivity_;
import cicero.minhasfinancas.activity.menu.GraficosActivity_;
import cicero.minhasfinancas.activity.menu.ResumoChartActivity_;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.widget.AppWidgetContaPadrao;

public class CalendarTest extends SummaryTestBase {

    @Test
    public void calendarMarksTheDaysWithTransactions() {
        enterMonth();
        Activity cal = open(CalendarioActivity_.intent(context).selectedItem(BaseDrawerActivity.calendarItem).get());
        java.util.List<String> marked = new java.util.ArrayList<>();
        for (TextView day : dayViews(cal.findViewById(R.id.calendarView)))
            if (day.getText() instanceof android.text.Spanned && ((android.text.Spanned) day.getText()).getSpans(0, day.length(),
                    cicero.minhasfinancas.util.calendario.DotFinancaSpan.class).length > 0)
                marked.add(day.getText().toString());
        assertEquals(java.util.Arrays.asList("1", "2"), marked);
    }
}
