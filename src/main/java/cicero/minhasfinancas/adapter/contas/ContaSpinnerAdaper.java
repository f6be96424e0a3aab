/*
 * Supplies the accounts for a spinner, loaded through the loader base class. queryItems picks
 * listarContasSimples or listarContas depending on the favorites flag. It may then prepend up to
 * two synthetic entries with id -1, built from the context's strings and colours. Closed and
 * drop-down rows both use ContaSpinnerRowView and differ only in its last flag.
 */
package cicero.minhasfinancas.adapter.contas;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.ContaSaldo;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.views.row.ContaSpinnerRowView;

import java.util.ArrayList;
import java.util.List;

public class ContaSpinnerAdaper extends BaseLoaderAdapter<Conta, FiltroConta> {

    public ContaSpinnerAdaper(@NonNull Activity activity, @NonNull LoaderManager loaderManager, int resourceLoader) {
        super(activity, loaderManager, resourceLoader, new ArrayList<>());
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return ContaSpinnerRowView.getView(getContext(), convertView, getItem(position), position, true);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Conta conta) {
        return ContaSpinnerRowView.getView(getContext(), convertView, conta, position, false);
    }

    @Override
    protected List<Conta> queryItems(FiltroConta filtro) {
        Contas queryContas = new Contas();


        List<Conta> contas;
        if (filtro.isShowFavorites()) {
            contas = queryContas.listarContasSimples(filtro);
        } else {
            contas = queryContas.listarContas(filtro);
        }
        // Disposed before the synthetic entries are made; those come from resources, not from the
        // query.
        queryContas.dispose();

        //add nenhuma conta
        if (filtro.isShowArchived()) {
            // Synthetic entry: the account id and its category id are both -1, with an empty
            // ContaSaldo instead of a null balance and the rec_nenhuma string as its description.
            Conta tod = new Conta();
            tod.setId(-1L);
            tod.setSaldo(new ContaSaldo());

            CategoriaConta categoria = new CategoriaConta();
            categoria.setId(-1);
            categoria.setCor(getContext().getResources().getColor(R.color.grey_600));
            tod.setCategoria(categoria);

            tod.setSomar(true);
            tod.setDescricao(getContext().getString(R.string.rec_nenhuma));

            contas.add(0, tod);
        }


        //add todas as conta
        if (filtro.isShowExcluded()) {
            // Same shape as the entry above, differing only in colour and description. Both insert
            // at index 0, so with both flags set the list starts with this entry, then the
            // rec_nenhuma one, then the real accounts. Both carry id -1, so id alone cannot tell
            // them apart.
            Conta tod = new Conta();
            tod.setId(-1L);
            tod.setSaldo(new ContaSaldo());

            CategoriaConta categoria = new CategoriaConta();
            categoria.setId(-1);
            categoria.setCor(getContext().getResources().getColor(R.color.blue_grey_500));
            tod.setCategoria(categoria);
            tod.setSomar(true);
            tod.setDescricao(getContext().getString(R.string.todos));

            contas.add(0, tod);
        }

        return contas;
    }
}
