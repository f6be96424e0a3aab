/*
 * Opens each chart screen directly with the extras its callers put in the intent and reads the
 * numbers from the chart's model objects (hellocharts lines, columns and slices, and the data sets
 * of a com.db.chart BarChartView), not from drawn pixels. Most tests start from enterLaranja and
 * expect incomes of 1800 and expenses of 100 this month, of which 40.25 is under Comida and its
 * subcategory Almoço. pontos reads the last line's Y values in order and is compared with a vector
 * built by so, zero everywhere but one month or day. Positions come from hoje; the daily chart
 * moves the Joda clock a day ahead and always restores it.
 */
package cicero.minhasfinancas.summary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.db.chart.model.ChartSet;
import com.db.chart.view.BarChartView;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.LineChartDetailMonthActivity_;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.configuracao.ConfiguracoesWidgetsResumoActivity_;
import cicero.minhasfinancas.activity.grafico.CartoesCategoriasGraficoActivity_;
import cicero.minhasfinancas.activity.grafico.ChartFinancasDiariasActivity_;
import cicero.minhasfinancas.activity.grafico.GraficoCartoesAnualActivity_;
import cicero.minhasfinancas.activity.grafico.GraficoCategoriasDespesasAnualActivity_;
import cicero.minhasfinancas.activity.grafico.GraficoCategoriasReceitasAnualActivity_;
import cicero.minhasfinancas.activity.grafico.GraficoReceitasDespesasAnualActivity_;
import cicero.minhasfinancas.activity.grafico.GraficoSubcategoriasDespesasAnualActivity_;
import cicero.minhasfinancas.activity.grafico.GraficoSubcategoriasReceitasAnualActivity_;
import cicero.minhasfinancas.activity.menu.CartoesCreditoActivity_;
import cicero.minhasfinancas.activity.menu.ResumoChartActivity_;
import cicero.minhasfinancas.activity.menu.TransferenciasActivity_;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.despesa.DespesasFiltrosTest;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroCartaoCredito;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.views.MfEditText;
import cicero.minhasfinancas.views.NavigatorMonthView;
import cicero.minhasfinancas.views.chart.ChartCashFlowView;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

/** Each chart screen opened with the extras its caller gives, read from the chart data it holds. */
public class ChartScreensTest extends LaranjaTestBase {

    /** The points of the chart's per-period line (the last one of the annual and expense charts). */
    private static List<Float> pontos(Activity activity, int chart) {
        // Only the last line is read; its points come out in order, so index 0 is January in a
        // year chart and day 1 in a month chart.
        List<Line> lines = ((LineChartView) activity.findViewById(chart)).getLineChartData().getLines();
        List<Float> out = new ArrayList<>();
        for (PointValue v : lines.get(lines.size() - 1).getValues()) out.add(v.getY());
        return out;
    }

    /** {@code n} zeros but {@code valor} at {@code indice}. */
    private static List<Float> so(int n, int indice, double valor) {
        // Example: so(12, 2, 40.25) gives twelve floats, all 0 but 40.25 at index 2 (March); the
        // list equality compares with Float.equals, so values must match exactly, and 40.25 is
        // exact in binary.
        List<Float> out = new ArrayList<>(Collections.nCopies(n, 0f));
        out.set(indice, (float) valor);
        return out;
    }

    /** The first bar (balance) of a column chart. */
    private static float saldo(ColumnChartView chart) {
        DespesasFiltrosTest.mostrar();
        // Column 0, subcolumn 0 holds the balance bar.
        return chart.getColumnChartData().getColumns().get(0).getValues().get(0).getValue();
    }

    /** Switches the cash-flow card on in "Personalizar resumo" and opens home with it shown. */
    private Activity homeWithCashFlowCard() {
        ActivityController<ConfiguracoesWidgetsResumoActivity_> cartoes = Robolectric.buildActivity(ConfiguracoesWidgetsResumoActivity_.class).setup();
        settle();
        // The cash-flow card is switched on by its row's switch in "Personalizar resumo"; the
        // screen is paused before home opens, as a user leaving it would.
        DespesasFiltrosTest.daLinha(cartoes.get(), context.getString(R.string.fluxo_de_caixa), R.id.switchCompat).performClick();
        cartoes.pause();
        Activity home = open(ResumoChartActivity_.intent(context).selectedItem(BaseDrawerActivity.resumoItem).get());
        DespesasFiltrosTest.mostrar();
        return home;
    }

    /** Home's cash-flow card, switched on in "Personalizar resumo": its options take in the opening balance (200) and the transfers; then its balance bar opens the sheet of incomes and transfers. */
    @Test
    public void cashFlowCardOptionsChangeTheChart() {
        enterLaranja();
        Activity home = homeWithCashFlowCard();
        ChartCashFlowView fluxo = first(home.getWindow().getDecorView(), ChartCashFlowView.class);
        ColumnChartView chart = fluxo.findViewById(R.id.chart);
        // Balance without the opening balance, the baseline for the next check.
        float semSaldoInicial = saldo(chart);
        fluxo.findViewById(R.id.buttonOptions).performClick();
        DespesasFiltrosTest.itemDoPopup(R.id.considerar_saldo_inicial);
        // Taking the opening balance into account must raise the balance bar by exactly 200,
        // within 0.01.
        assertEquals(semSaldoInicial + 200, saldo(chart), 0.01);

        fluxo.findViewById(R.id.buttonOptions).performClick();
        DespesasFiltrosTest.itemDoPopup(R.id.considerar_transferencias);
        // The value-touch listener is called directly with column 0, subcolumn 0, as a tap on the
        // balance bar would; the sheet it opens is found by its transfers label.
        chart.getOnValueTouchListener().onValueSelected(0, 0, chart.getColumnChartData().getColumns().get(0).getValues().get(0));
        settle();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), context.getString(R.string.transferencias));
    }

    /** With transfers not considered (the default), a transfer of 100 between two accounts that count in the balance leaves the cash-flow difference at in 1800 - out 100. */
    @Test
    public void cashFlowDifferenceLeavesOutTransfers() {
        enterLaranja();
        Activity lista = open(TransferenciasActivity_.intent(context).selectedItem(BaseDrawerActivity.transferenciasItem).get());
        lista.findViewById(R.id.fab).performClick();
        Activity form = follow(lista);
        ((TextView) form.findViewById(R.id.txtDescricao)).setText("Reserva");
        ((MfEditText) form.findViewById(R.id.txtValor)).setValor(100);
        // The transfer of 100 is saved through the form's save menu item before home is opened.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        settle();
        Activity home = homeWithCashFlowCard();
        ColumnChartView chart = first(home.getWindow().getDecorView(), ChartCashFlowView.class).findViewById(R.id.chart);
        // Column 2 holds the difference: incomes 1800 minus expenses 100 gives 1700, with the
        // transfer left out.
        assertEquals(1700, chart.getColumnChartData().getColumns().get(2).getValues().get(0).getValue(), 0.01);
    }

    @Test
    public void chartScreensShowTheMonthEntered() {
        enterLaranja();
        // Zero-based month, the index into twelve columns or points; for example March gives 2.
        int mes = hoje.getMonthOfYear() - 1;
        // Home overview card: incomes against expenses, month by month.
        Activity anual = open(GraficoReceitasDespesasAnualActivity_.intent(context).get());
        List<SubcolumnValue> coluna = ((ColumnChartView) anual.findViewById(R.id.chart)).getColumnChartData().getColumns().get(mes).getValues();
        // In this month's column, subcolumn 0 is incomes (1800) and subcolumn 1 is expenses (100).
        assertEquals(Arrays.asList(1800f, 100f), Arrays.asList(coluna.get(0).getValue(), coluna.get(1).getValue()));

        // Category and subcategory rows' menus: the year, and the category's month day by day.
        cicero.minhasfinancas.dal.CategoriasDespesa categorias = new cicero.minhasfinancas.dal.CategoriasDespesa();
        // Comida is looked up by name in the current profile; each DAL is disposed as soon as its
        // lookup is done.
        CategoriaDespesa comida = categorias.findByName(ProfileManager.getInstance().getProfileId(), "Comida");
        categorias.dispose();
        cicero.minhasfinancas.dal.SubcategoriasDespesas subcategorias = new cicero.minhasfinancas.dal.SubcategoriasDespesas();
        Activity almoco = open(GraficoSubcategoriasDespesasAnualActivity_.intent(context).subcategoria(subcategorias.findByNome(comida.getId(), "Almoço")).get());
        subcategorias.dispose();
        assertEquals(so(12, mes, 40.25), pontos(open(GraficoCategoriasDespesasAnualActivity_.intent(context).categoria(comida).get()), R.id.chart));
        assertEquals(so(12, mes, 40.25), pontos(almoco, R.id.chart));
        assertEquals(so(12, mes, 1800), pontos(open(GraficoCategoriasReceitasAnualActivity_.intent(context).categoria(categoriaReceita).get()), R.id.chart));
        assertEquals(so(12, mes, 1800), pontos(open(GraficoSubcategoriasReceitasAnualActivity_.intent(context).subcategoria(subcategoriaReceita).get()), R.id.chart));
        Activity diaADia = open(LineChartDetailMonthActivity_.intent(context).withDate(App.getInstance().getToday())
                .withTitleCard(context.getString(R.string.evolucao_despesas)).withCategoria(comida).withTypeFinance(1).get());
        // The month chart has one point per day of the current month (31 in January) and 40.25 at
        // today's index, day minus one.
        assertEquals(so(hoje.dayOfMonth().getMaximumValue(), hoje.getDayOfMonth() - 1, 40.25), pontos(diaADia, R.id.lineGraph));

        // The daily card's expanded chart covers the days before today: opened tomorrow, today is its last day.
        DateTimeUtils.setCurrentMillisOffset(24 * 60 * 60 * 1000L);
        try {
            List<?> sets = ((BarChartView) open(ChartFinancasDiariasActivity_.intent(context).get()).findViewById(R.id.chartView)).getData();
            ChartSet receitas = (ChartSet) sets.get(0), despesas = (ChartSet) sets.get(1);
            // Set 0 is incomes and set 1 expenses; the last entry of each is today.
            assertEquals(Arrays.asList(1800f, 100f), Arrays.asList(receitas.getEntry(receitas.size() - 1).getValue(), despesas.getEntry(despesas.size() - 1).getValue()));
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }

        // A card (closing day 3, due day 10) and a purchase of 200 today, on the invoice it falls in.
        Activity cartoes = open(new Intent(context, CartoesCreditoActivity_.class));
        cartoes.findViewById(R.id.novoCartao).performClick();
        Activity novo = follow(cartoes);
        ((EditText) novo.findViewById(R.id.txtNomeCartao)).setText("Visa");
        shadowOf(novo).clickMenuItem(R.id.action_salvar);
        settle();
        // The card list is reopened after saving so the new card's purchase button is on a fresh
        // list.
        cartoes = open(new Intent(context, CartoesCreditoActivity_.class));
        cartoes.findViewById(R.id.novaDespesaCartao).performClick();
        Activity compra = follow(cartoes);
        ((EditText) compra.findViewById(R.id.txtDescricao)).setText("Mercado");
        ((MfEditText) compra.findViewById(R.id.txtValor)).setValor(200);
        shadowOf(compra).clickMenuItem(R.id.action_salvar);
        settle();
        // A purchase on or after day 3 falls on next month's invoice: on 5 June it is July, on 2
        // June it is June, and on 10 December it is January of the next year.
        LocalDate fatura = hoje.getDayOfMonth() >= 3 ? hoje.plusMonths(1) : hoje;
        CartoesCredito dal = new CartoesCredito();
        // The only card, taken first from an unfiltered listing.
        CartaoCredito cartao = dal.listar(new FiltroCartaoCredito()).get(0);
        dal.dispose();

        // The card row's menu: its invoices over the year, and its spending by category month by month.
        Activity porAno = open(GraficoCartoesAnualActivity_.intent(context).cartaoCredito(cartao).get());
        // The year chart opens on the current year, so a January invoice of the next year needs
        // one step forward.
        if (fatura.getYear() > hoje.getYear()) {
            porAno.findViewById(R.id.buttonAnoSeguinte).performClick();
            settle();
        }
        // The purchase of 200 shows at the invoice's month.
        assertEquals(so(12, fatura.getMonthOfYear() - 1, 200), pontos(porAno, R.id.chart));
        Activity porCategoria = open(CartoesCategoriasGraficoActivity_.intent(context).cartaoCredito(cartao).get());
        NavigatorMonthView navegador = porCategoria.findViewById(R.id.navigatorYearView);
        List<Float> fatias = new ArrayList<>();
        while (true) {
            for (SliceValue v : ((PieChartView) porCategoria.findViewById(R.id.piegraph)).getPieChartData().getValues())
                if (v.getValue() != 0) fatias.add(v.getValue());
            // Pages month by month from the navigator's start, collecting nonzero slices, and
            // stops once its month reaches the invoice month; across all months visited exactly
            // one slice of 200 must appear.
            if (!navegador.getStartMonth().withDayOfMonth(1).isBefore(fatura.withDayOfMonth(1))) break;
            porCategoria.findViewById(R.id.btnNextMonth).performClick();
            settle();
        }
        assertEquals(Collections.singletonList(200f), fatias);
    }

    /** The month chart of Comida, sent back from its filter sheet a category that is not found: unfiltered, it shows both expenses (100). */
    @Test
    public void monthChartReloadsWhenItsFilterIsCleared() {
        enterLaranja();
        cicero.minhasfinancas.dal.CategoriasDespesa categorias = new cicero.minhasfinancas.dal.CategoriasDespesa();
        CategoriaDespesa comida = categorias.findByName(ProfileManager.getInstance().getProfileId(), "Comida");
        categorias.dispose();
        androidx.appcompat.app.AppCompatActivity mes = (androidx.appcompat.app.AppCompatActivity) open(LineChartDetailMonthActivity_.intent(context)
                .withDate(App.getInstance().getToday()).withTitleCard("Comida").withCategoria(comida).withTypeFinance(1).get());
        // Opens the category filter sheet; its result receiver is taken from the fragment's
        // arguments and sent RESULT_OK with category -1, as the sheet would report a category not
        // found.
        mes.findViewById(R.id.imgCatSubcat).performClick();
        settle();
        android.os.Bundle nenhuma = new android.os.Bundle();
        nenhuma.putInt("cat", -1);
        ((android.os.ResultReceiver) mes.getSupportFragmentManager().findFragmentByTag("filtro_categorias_desp").requireArguments()
                .getParcelable("result_receiver_key")).send(Activity.RESULT_OK, nenhuma);
        settle();
        // Unfiltered, today's point carries all 100 of the month's expenses, not just Comida's
        // 40.25.
        assertEquals(so(hoje.dayOfMonth().getMaximumValue(), hoje.getDayOfMonth() - 1, 100), pontos(mes, R.id.lineGraph));
    }

    /** The summary's incomes card opens the charts with type 1: the pie shows the incomes, not the stored default (expenses). */
    @Test
    public void chartsFromTheSummaryShowTheTappedKind() {
        home();
        // transactionType(1) selects incomes, so the pie's center text must be the incomes label,
        // not the stored default.
        Activity graficos = open(cicero.minhasfinancas.activity.grafico.GraficosActivity_.intentBuilder(context).transactionType(1).get());
        assertEquals(context.getString(R.string.receitas), first(graficos.getWindow().getDecorView(), PieChartView.class).getPieChartData().getCenterText1());
    }
}
