/*
 * Lists accounts as checkable rows. loadItems runs the full account query and disposes it, and the
 * base class wraps each account in an ItemCheckable. createItemView binds that wrapper so the row
 * can show its checked state. Checked accounts are read back as plain Conta objects through the
 * base class.
 */
package cicero.minhasfinancas.adapter.contas;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.adapter.checkable.BaseItemCheckAdapter;
import cicero.minhasfinancas.adapter.checkable.model.ItemCheckable;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.views.row.ContaCheckableRowView;
import cicero.minhasfinancas.views.row.ContaCheckableRowView_;
import cicero.minhasfinancas.views.row.RowView;

import java.util.List;

public class ContasCheckableAdaper extends BaseItemCheckAdapter<Conta, FiltroConta> {

    public ContasCheckableAdaper(@NonNull Activity activity, @NonNull LoaderManager loaderManager, int resourceLoader) {
        super(activity, loaderManager, resourceLoader);
    }


    @Override
    public View createItemView(int position, View convertView, ViewGroup parent, ItemCheckable<Conta> contaItemCheckable) {
        ContaCheckableRowView rowView;
        // A non-null convertView is taken to hold a ContaCheckableRowView, found through
        // RowView.fromView; every row is rebound because a reused view may show another account.
        if (convertView == null) {
            rowView = ContaCheckableRowView_.build(getContext());
        } else {
            rowView = (ContaCheckableRowView) RowView.fromView(convertView);
        }
        rowView.bind(contaItemCheckable, position);
        return rowView;
    }

    @Override
    protected List<Conta> loadItems(FiltroConta filtro) {
        Contas queryContas = new Contas();
        List<Conta> contas = queryContas.listarContas(filtro);
        queryContas.dispose();
        return contas;
    }
}
