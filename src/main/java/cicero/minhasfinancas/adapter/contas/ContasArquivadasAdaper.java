/*
 * Lists accounts through the loader base class, forcing the filter's showOpen flag on before each
 * query. Each row is built as a ContaArquivadaRowView and bound to its account. The nested
 * OnRefreshAdapterEvent has no fields, so its type is all it conveys.
 */
package cicero.minhasfinancas.adapter.contas;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.views.row.ContaArquivadaRowView;
import cicero.minhasfinancas.views.row.ContaArquivadaRowView_;
import cicero.minhasfinancas.views.row.ContaSimplesRowView;
import cicero.minhasfinancas.views.row.RowView;

import java.util.ArrayList;
import java.util.List;

public class ContasArquivadasAdaper extends BaseLoaderAdapter<Conta, FiltroConta> {

    public ContasArquivadasAdaper(@NonNull Activity activity,
                                  @NonNull LoaderManager loaderManager,
                                  int resourceLoader) {
        super(activity, loaderManager, resourceLoader, new ArrayList<>(), false);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Conta conta) {
        ContaArquivadaRowView rowView;
        if (!(convertView instanceof ContaSimplesRowView)) {
            rowView = ContaArquivadaRowView_.build(getContext());
        } else {
            rowView = (ContaArquivadaRowView) RowView.fromView(convertView);
        }
        rowView.bind(conta, position);
        return rowView;
    }

    @Override
    protected List<Conta> queryItems(FiltroConta filtro) {
        // Sets the flag on the caller's own filter object, so it stays set on that filter after
        // this load.
        filtro.setShowOpen(true);
        Contas queryContas = new Contas();
        List<Conta> contas = queryContas.listarContas(filtro);
        // Disposed once the list is returned by the query; the list itself is handed back
        // unchanged.
        queryContas.dispose();
        return contas;
    }

    public static class OnRefreshAdapterEvent {
    }
}
