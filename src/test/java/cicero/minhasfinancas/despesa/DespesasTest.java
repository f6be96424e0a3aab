package cicero.minhasfinancas.despesa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity;
import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity_;
import cicero.minhasfinancas.activity.menu.DespesasActivity_;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.views.MfEditText;

/** The expense jobs: the month list (drawer intent) and a new account expense from its floating button. */
@Config(qualifiers = "w400dp-h1600dp")
public class DespesasTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void despesaDaContaApareceNaListaDoMes() {
        Activity lista = lista();
        NovaDespesaActivity nova = nova(lista, R.id.fab);
        preencher(nova, "Mercado", 150.5);
        salvar(nova);

        Activity mes = lista();
        until(() -> texts(mes).contains("Mercado"));
        assertTrue(texts(mes).contains(NumberUtil.formatCurrency(150.5)));
        List<Despesa> despesas = doMes(LocalDate.now());
        assertEquals(1, despesas.size());
        assertEquals(150.5, despesas.get(0).getValor(), 0.001);
    }

    // ---------------------------------------------------------------------------------------

    private Activity lista() {
        Activity lista = open(DespesasActivity_.intent(app).selectedItem(BaseDrawerActivity.despesasItem).get());
        frames();
        return lista;
    }

    private NovaDespesaActivity nova(Activity from, int botao) {
        from.findViewById(botao).performClick();
        settle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NovaDespesaActivity_.class.getName(), next.getComponent().getClassName());
        NovaDespesaActivity nova = Robolectric.buildActivity(NovaDespesaActivity_.class, next).setup().get();
        frames();
        return nova;
    }

    private void preencher(NovaDespesaActivity nova, String descricao, double valor) {
        until(() -> carregado(nova, R.id.spinnerCategoria) && carregado(nova, R.id.spinnerSubcategoria));
        ((android.widget.EditText) nova.findViewById(R.id.txtDescricao)).setText(descricao);
        ((MfEditText) nova.findViewById(R.id.txtValor)).setValor(valor);
    }

    private static boolean carregado(Activity form, int spinner) {
        Spinner view = form.findViewById(spinner);
        return view.getAdapter() != null && view.getAdapter().getCount() > 0;
    }

    private void salvar(Activity form) {
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        until(form::isFinishing);
    }

    /** The expenses of a month, read as the month list reads them. */
    static List<Despesa> doMes(LocalDate mes) {
        FiltroDespesa filtro = new FiltroDespesa();
        filtro.setStartDate(mes.withDayOfMonth(1).toDate());
        filtro.setEndDate(mes.dayOfMonth().withMaximumValue().toDate());
        Despesas despesas = new Despesas();
        try {
            return despesas.queryAcrossMonths(filtro).second;
        } finally {
            despesas.dispose();
        }
    }

    /** Lets frames run (layout, posted callbacks) so lists show their rows. */
    static void frames() {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static void until(BooleanSupplier condition) {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            frames();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
