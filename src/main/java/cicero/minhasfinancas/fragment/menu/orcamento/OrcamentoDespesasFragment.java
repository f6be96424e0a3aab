/*
 * Budget list for expenses: it adds only the DESPESA type, which the base class puts in every
 * filter.
 */
package cicero.minhasfinancas.fragment.menu.orcamento;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.Orcamento;

import org.androidannotations.annotations.EFragment;

/**
 * Budgets of the despesas categories, or of the subcategories of the parent category given.
 */
@EFragment(R.layout.fragment_orcamentos)
public class OrcamentoDespesasFragment extends OrcamentoBaseFrargment {

    @Override
    protected Orcamento.Tipo getTipo() {
        return Orcamento.Tipo.DESPESA;
    }
}
