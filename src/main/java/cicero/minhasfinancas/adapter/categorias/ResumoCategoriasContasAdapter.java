/*
 * Binds account categories to summary rows and opens the accounts screen for a row's category when
 * it is tapped. It reuses recycled rows and rebinds them by position.
 */
package cicero.minhasfinancas.adapter.categorias;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import br.com.fentanix.libraries.ionmodules.BaseAdapterIon;

import cicero.minhasfinancas.activity.conta.ContasActivity_;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.views.row.CategoriaContaResumoRowView;
import cicero.minhasfinancas.views.row.CategoriaContaResumoRowView_;
import cicero.minhasfinancas.views.row.RowView;

import java.util.List;

public class ResumoCategoriasContasAdapter extends BaseAdapterIon<CategoriaConta>
{
    public ResumoCategoriasContasAdapter(@NonNull Context context,
                                         @NonNull List<CategoriaConta> objects) {
        super(context, -1, objects);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final CategoriaConta conta =  getItem(position);
        CategoriaContaResumoRowView v;

        // With no recycled view a new summary row is built; otherwise the recycled view is mapped
        // back to that row type.
        if (convertView == null)
            v = CategoriaContaResumoRowView_.build(getContext());
        else
            v = (CategoriaContaResumoRowView) RowView.fromView(convertView);

        v.bind(conta, position);
        // Replaced on every bind so a recycled row opens the category now at its position, not an
        // earlier one.
        v.setOnClickListener(v1 -> openConta(conta,v1));
        return v;
    }

    private void openConta(CategoriaConta conta, View view)
    {
        // A null category opens nothing.
        if (conta == null)
            return;

        ContasActivity_
                .createIntentBuilder(getContext())
                .categoriaConta(conta)
                .start();
    }
}
