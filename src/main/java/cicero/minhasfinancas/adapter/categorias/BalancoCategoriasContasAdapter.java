/*
 * Binds a list of account categories to balance rows for an Android list. It reuses a recycled row
 * when one is handed in and passes the adapter's percent flag into each row. Tapping a row opens
 * the accounts screen for that row's category.
 */
package cicero.minhasfinancas.adapter.categorias;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import br.com.fentanix.libraries.ionmodules.BaseAdapterIon;

import cicero.minhasfinancas.activity.conta.ContasActivity_;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.views.row.CategoriaContaBalancoRowView;
import cicero.minhasfinancas.views.row.CategoriaContaBalancoRowView_;
import cicero.minhasfinancas.views.row.RowView;

import java.util.List;

public class BalancoCategoriasContasAdapter extends BaseAdapterIon<CategoriaConta>
{
    /**
     * Read on each getView call, so a change applies only to rows bound after it is set.
     */
    private boolean showPercent;

    public BalancoCategoriasContasAdapter(@NonNull Context context,
                                          @NonNull List<CategoriaConta> objects) {
        super(context, -1, objects);
    }

    public boolean getShowPercent() {
        return showPercent;
    }

    public void setShowPercent(boolean showPercent) {
        this.showPercent = showPercent;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        final CategoriaConta conta =  getItem(position);
        CategoriaContaBalancoRowView v;

        // A null convertView means nothing to recycle, so a new row is built; otherwise the
        // recycled view is mapped back to a balance row.
        if (convertView == null)
            v = CategoriaContaBalancoRowView_.build(getContext());
        else
            v = (CategoriaContaBalancoRowView) RowView.fromView(convertView);

        v.populate(conta, position, getShowPercent());
        // A new listener is set on every bind, so a recycled row opens the category at its current
        // position, not the one it showed before.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null category opens nothing.
                if (conta == null)
                    return;
                ContasActivity_
                    .createIntentBuilder(getContext())
                        .categoriaConta(conta)
                        .start();
            }
        });
        return v;
    }
}
