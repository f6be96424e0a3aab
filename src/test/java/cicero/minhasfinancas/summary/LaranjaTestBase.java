/*
 * Base for tests that need the Laranja data set. enterLaranja creates the account through the
 * new-account form and books one expense and one income on the default account. It then looks the
 * new account up in the database and books the second pair on it. The switch works through
 * conta(), which despesa consults, and through receitaNoFormulario passing the account to the
 * income form. Both use the default account until laranja is set, so the order of calls inside
 * enterLaranja decides where each entry lands.
 */
package cicero.minhasfinancas.summary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.robolectric.fakes.RoboMenuItem;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.conta.NovaContaActivity_;
import cicero.minhasfinancas.activity.receita.NovaReceitaActivity_;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.views.MfEditText;

/**
 * This month, entered today: a new account "Banco Laranja" with opening balance 200 (new-account form);
 * expenses 40.25 (Comida/Almoço, default account) and 59.75 (Carro/Manutenção, Banco Laranja); incomes 1500
 * (default account) and 300 (Banco Laranja) from the income form. In 1,800, out 100, balance 1,900.
 */
public abstract class LaranjaTestBase extends SummaryTestBase {

    /**
     * Read once when the test instance is created, so every entry in a test carries the same date.
     */
    protected final LocalDate hoje = LocalDate.now();
    /** The category and subcategory the income form chose for both incomes. */
    protected CategoriaReceita categoriaReceita;
    protected SubcategoriaReceita subcategoriaReceita;
    /**
     * Stays null until enterLaranja finds the account, and while it is null, conta() and
     * receitaNoFormulario use the default account.
     */
    private Conta laranja;

    /** The account that {@link #despesa} books to: the default one, then Banco Laranja. */
    @Override
    protected Conta conta() {
        return laranja != null ? laranja : super.conta();
    }

    protected void enterLaranja() {
        home();
        Activity nova = open(new Intent(context, NovaContaActivity_.class));
        ((EditText) nova.findViewById(R.id.txtDescricao)).setText("Banco Laranja");
        ((MfEditText) nova.findViewById(R.id.txtValor)).setValor(200);
        shadowOf(nova).clickMenuItem(R.id.action_salvar);
        settle();
        despesa("Padaria", 40.25, hoje, "Comida", "Almoço");
        receitaNoFormulario("Salário", 1500);
        cicero.minhasfinancas.dal.Contas contas = new cicero.minhasfinancas.dal.Contas();
        // If several accounts share the name, the last one listed wins. If none matches, laranja
        // stays null and the later entries go to the default account.
        for (Conta c : contas.listarContas(new cicero.minhasfinancas.entity.filtro.FiltroConta()))
            if (c.getDescricao().equals("Banco Laranja")) laranja = c;
        contas.dispose();
        despesa("Oficina", 59.75, hoje, "Carro", "Manutenção");
        receitaNoFormulario("Freela", 300);
    }

    /** From the new-income form (the account row's "receita" passes its account), saved as received today. */
    private void receitaNoFormulario(String descricao, double valor) {
        NovaReceitaActivity_.IntentBuilder_ intent = NovaReceitaActivity_.intentBuilder(context);
        if (laranja != null) intent.setConta(laranja);
        Activity form = open(intent.get());
        ((MfEditText) form.findViewById(R.id.txtValue)).setValor(valor);
        ((TextView) form.findViewById(R.id.txtDescription)).setText(descricao);
        // Read from the spinners' current selection before saving, so the second income overwrites
        // the values the first one stored.
        categoriaReceita = (CategoriaReceita) ((Spinner) form.findViewById(R.id.spinnerCategoria)).getSelectedItem();
        subcategoriaReceita = (SubcategoriaReceita) ((Spinner) form.findViewById(R.id.spinnerSubcategoria)).getSelectedItem();
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_salvar));
        settle();
    }
}
