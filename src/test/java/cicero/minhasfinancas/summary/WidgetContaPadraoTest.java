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

public class WidgetContaPadraoTest extends SummaryTestBase {

    @Test
    public void widgetShowsDefaultAccountBalance() {
        enterMonth();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int id = shadowOf(manager).createWidget(AppWidgetContaPadrao.class, R.layout.widget_conta_padrao);
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals(conta().getDescricao(), ((TextView) widget.findViewById(R.id.txtDescricaoRow)).getText().toString());
        assertEquals(NumberUtil.formatAmount(1000 - 150.5 - 49.5), ((TextView) widget.findViewById(R.id.txtSaldo)).getText().toString());
    }
}
