/*
 * Shows credit cards as checkable rows. loadItems fetches the cards for a filter, and
 * createItemView binds each wrapped item, with its checked state, into a recycled or newly
 * inflated row. The base class turns the returned cards into ItemCheckable entries, because
 * loadItems returns plain cards while createItemView receives wrapped ones.
 */
package cicero.minhasfinancas.adapter.cartao_credito;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.adapter.checkable.BaseItemCheckAdapter;
import cicero.minhasfinancas.adapter.checkable.model.ItemCheckable;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.filtro.FiltroCartaoCredito;
import cicero.minhasfinancas.views.row.CartaoCreditoCheckableRowView;
import cicero.minhasfinancas.views.row.CartaoCreditoCheckableRowView_;
import cicero.minhasfinancas.views.row.RowView;

import java.util.List;

public class CartoesCreditoCheckableAdaper extends BaseItemCheckAdapter<CartaoCredito, FiltroCartaoCredito> {

    public CartoesCreditoCheckableAdaper(@NonNull Activity activity, @NonNull LoaderManager mgr, int id) {
        super(activity, mgr, id);
    }

    @Override
    protected List<CartaoCredito> loadItems(FiltroCartaoCredito filtro) {
        CartoesCredito dao = new CartoesCredito();
        // The list is used as the query returns it, with no placeholder or settings entries added
        // as the main card adapter does.
        List<CartaoCredito> itens = dao.listar(filtro);
        dao.dispose();

        return itens;
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent, ItemCheckable<CartaoCredito> itemCheck) {
        CartaoCreditoCheckableRowView rowView = null;
        if (convertView == null) {
            rowView = CartaoCreditoCheckableRowView_.inflate(getContext());
        } else {
            // Recovers the row bound to a recycled view, which assumes convertView was produced by
            // this method.
            rowView = (CartaoCreditoCheckableRowView) RowView.getRowView(convertView);
        }

        rowView.bind(itemCheck, position);

        return rowView;
    }
}
