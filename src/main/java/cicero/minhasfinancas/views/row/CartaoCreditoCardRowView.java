/*
 * Shows one credit card as a summary row, with the name and the short date of the current invoice
 * as the title, the open amount as the main value, and two optional amounts that are shown or
 * hidden. bind always shows the predicted value, while bindDetails lets a caller hide it. The
 * color of the open amount is picked in stages, and each later stage can override an earlier one.
 * The title color depends on how much of the limit is left. The fields are filled in
 * CartaoCreditoCardRowView_.onViewChanged, so a bind that runs before the layout is inflated only
 * stores the item.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.util.Math;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup()
public class CartaoCreditoCardRowView extends RowView<CartaoCredito> {

    /**
     * CartaoCreditoCardRowView_.onViewChanged assigns these by id, and they stay null until that
     * layout has been inflated.
     */
    @ViewById
    TextView titleText, currentValueText, predictedValueText, usedExpensesText, expensesLabelText;

    @ViewById
    CircleImageView cardImage;

    public CartaoCreditoCardRowView(Context context) {
        super(context);
    }

    public CartaoCreditoCardRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CartaoCreditoCardRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bind(CartaoCredito cartaoCredito, int position) {
        // Passes showPredicted as true, so rows bound through the RowView contract always show the
        // saldo value.
        bindDetails(cartaoCredito, position, true);
    }

    public void bindDetails(CartaoCredito cartaoCredito, int position, boolean showPredicted) {
        super.bind(cartaoCredito, position);

        // titleText is null only before the views are looked up, so this early return leaves every
        // view untouched while still letting super.bind record the item.
        if(titleText == null) {
            return;
        }

        // This is the default color for the open amount. The checks below may replace it, and a
        // later check wins over an earlier one.
        int color = ThemeApplication.getAttrColor(getContext(), R.attr.primaryTextColor);

        // The color changes only when isFaturaNaoPaga is false and the open amount is above zero:
        // a due date of today or earlier gives the expense accent, and a later due date gives
        // faturaPagaColor.
        if (!cartaoCredito.isFaturaNaoPaga() && cartaoCredito.getValorEmAberto() > 0) {
            if (cartaoCredito.isVencidoOuHoje()) {
                color = ThemeApplication.getAttrColor(getContext(), R.attr.despesasColorAccent);
            } else {
                color = ThemeApplication.getAttrColor(getContext(), R.attr.faturaPagaColor);
            }
        }

        String close = DateUtils.formatShortDate(cartaoCredito.getLocalDataFaturaAtual());
        titleText.setText(UIUtils.formatDescription(cartaoCredito.getNome()) + " (" + close + ")");

        if (showPredicted) {
            predictedValueText.setVisibility(View.VISIBLE);
            predictedValueText.setText(NumberUtil.formatCurrency(cartaoCredito.getSaldo()));
        } else {
            predictedValueText.setVisibility(View.GONE);
        }

        // The two amounts are compared after Math.round with 2, not as raw doubles. When they
        // differ, the due amount and its label appear, and faturaAtualColor overrides whichever
        // color was chosen above.
        if (Math.round(cartaoCredito.getValorEmAberto(), 2) != Math.round(cartaoCredito.getValorDevido(), 2)) {
            usedExpensesText.setVisibility(View.VISIBLE);
            expensesLabelText.setVisibility(View.VISIBLE);
            usedExpensesText.setText(NumberUtil.formatCurrency(cartaoCredito.getValorDevido()));
            color = ThemeApplication.getAttrColor(getContext(), R.attr.faturaAtualColor);
        } else {
            usedExpensesText.setVisibility(View.GONE);
            expensesLabelText.setVisibility(View.GONE);
        }

        currentValueText.setText(NumberUtil.formatCurrency(cartaoCredito.getValorEmAberto()));

        // The color is applied only here, after every override, so the last matching rule decides
        // it.
        currentValueText.setTextColor(color);

        // Highlight the card name when at most 20% of the limit is still available
        if((cartaoCredito.getLimiteDisponivel() / cartaoCredito.getLimite()) <= 0.2d) {
            titleText.setTextColor(ThemeApplication.getAttrColor(getContext(), R.attr.despesasColorAccent));
        } else {
            // Both branches set a color explicitly, so a row bound again keeps no highlight from
            // the card it showed before.
            titleText.setTextColor(ThemeApplication.getAttrColor(getContext(), R.attr.primaryTextColor));
        }

        int id = cartaoCredito.getCircleImageId();

        // A circle image id of -1 falls back to the default card drawable, so the image is always
        // replaced on each bind.
        if (id == -1) {
            id = R.drawable.ic_default_cc;
        }

        cardImage.setImageResource(id);
    }
}
