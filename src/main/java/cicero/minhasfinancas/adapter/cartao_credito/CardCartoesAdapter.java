/*
 * Shows credit cards as card-style rows, reusing recycled row views and rebinding each one to the
 * card at its position. A tap opens the card's statement at its current invoice date, and a long
 * press gives feedback and then opens the card's spending-by-category chart.
 */
package cicero.minhasfinancas.adapter.cartao_credito;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import br.com.fentanix.libraries.ionmodules.BaseAdapterIon;

import cicero.minhasfinancas.activity.cartao_credito.ExtratoCartaoActivity_;
import cicero.minhasfinancas.activity.grafico.CartoesCategoriasGraficoActivity_;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.row.CartaoCreditoCardRowView;
import cicero.minhasfinancas.views.row.CartaoCreditoCardRowView_;
import cicero.minhasfinancas.views.row.RowView;

import java.util.List;

import org.joda.time.LocalDate;

public class CardCartoesAdapter extends BaseAdapterIon<CartaoCredito> {

    public CardCartoesAdapter(@NonNull Context context, @NonNull List<CartaoCredito> objects) {
        super(context, -1, objects);
        LocalDate.now();
    }

    public void onDateChanged(LocalDate dataFatura) {
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        final CartaoCredito cartao = getItem(position);

        CartaoCreditoCardRowView rowView = null;
        // Without a recycled view a fresh row is inflated; otherwise the row already bound to
        // convertView is recovered, which assumes every recycled view came from this adapter.
        if (convertView == null) {
            rowView = CartaoCreditoCardRowView_.inflate(getContext());
        } else {
            rowView = (CartaoCreditoCardRowView) RowView.getRowView(convertView);
        }

        rowView.bind(cartao, position);
        // Both listeners are replaced on every bind, so a recycled row never keeps the card from
        // its previous position.
        rowView.setOnClickListener((v ) -> openStatement(cartao, v));
        // Returning true consumes the long press, so the tap listener does not also fire.
        rowView.setOnLongClickListener((v) -> {openCategoryChart(cartao, v); return true; });

        return rowView;
    }

    private void openStatement(CartaoCredito cartao, View v) {
        ExtratoCartaoActivity_
                .createIntentBuilder(getContext())
                .cartao(cartao)
                .withData(cartao.getLocalDataFaturaAtual())
                .start();

    }

    private boolean openCategoryChart(CartaoCredito cartao, View v) {
        UIUtils.longClickFeedback();

        CartoesCategoriasGraficoActivity_
                .createIntentBuilder(getContext())
                .cartao(cartao)
                .start();

        return true;
    }
}
