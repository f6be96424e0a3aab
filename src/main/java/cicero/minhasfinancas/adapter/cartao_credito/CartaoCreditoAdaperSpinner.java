/*
 * Spinner form of the card adapter: it keeps the parent's loading and placeholder logic but draws
 * both the collapsed selection and the drop-down list with the spinner row view. It also turns off
 * the order-settings entry.
 */
package cicero.minhasfinancas.adapter.cartao_credito;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.views.row.CartaoCreditoSpinnerRowView;

public class CartaoCreditoAdaperSpinner extends CartaoCreditoAdaper {

    public CartaoCreditoAdaperSpinner(@NonNull Activity activity,
                                      @NonNull LoaderManager loaderManager, int loaderId) {
        // Spinner rows take no row listener, so null is passed.
        super(activity, loaderManager, loaderId, null);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // The last argument is true only here, which separates drop-down rows from the collapsed
        // selection drawn in getItemView.
        return CartaoCreditoSpinnerRowView.obtainView(getContext(), convertView, getItem(position), position, true);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, CartaoCredito cartao) {
        return CartaoCreditoSpinnerRowView.obtainView(getContext(), convertView, cartao, position, false);
    }

    @Override
    protected boolean showOrderConfig() {
        return false;
    }
}
