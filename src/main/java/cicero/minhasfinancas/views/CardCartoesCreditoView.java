/*
 * Card that lists credit cards through a CardCartoesAdapter and shows their summed totals.
 * setCartoes passes the month and the cards to the adapter and then recomputes the totals. In the
 * filterMenuButton popup, the three invoice filters broadcast a transaction-saved event, while
 * considerar_pagas only recomputes the totals locally. Clicking openCartoesActivity starts the
 * cards screen for today's date.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.cartao_credito.CartoesCreditoActivity_;
import cicero.minhasfinancas.adapter.cartao_credito.CardCartoesAdapter;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@EViewGroup
public class CardCartoesCreditoView extends FrameLayout {

    @ViewById
    ViewGroupDynamic cardsList;

    @ViewById
    TextView totalLabel;

    @ViewById
    TextView totalTextView;

    @ViewById
    TextView balanceTextView;

    @ViewById
    TextView paidLabelView;

    @ViewById
    TextView paidValueText;

    @ViewById
    ButtonNavigationMore filterMenuButton;

    private CardCartoesAdapter adapter;

    public CardCartoesCreditoView(@NonNull Context context) {
        super(context);
    }

    public CardCartoesCreditoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CardCartoesCreditoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs after ButtonNavigationMore has toggled and stored the item's checked state (when a
     * preference prefix is set), so updateTotals reads the new value. Returning false reports the
     * click as not consumed.
     */
    private boolean onFilterSelected(MenuItem item) {
        if (item.getItemId() == R.id.considerar_fatura_atual || item.getItemId() == R.id.considerar_fatura_fechada_pendente || item.getItemId() == R.id.apenas_fatura_pagar) {
            BroadcastManager.getInstance().sendTransactionSaved(null);
        } else if (item.getItemId() == R.id.considerar_pagas)
            updateTotals();

        return false;
    }

    /**
     * balance sums getSaldo, creditRemain sums getValorDevido and creditUsed sums getValorEmAberto
     * over every card, while total adds getValorEmAberto only for cards that pass the
     * considerar_pagas filter. getPreference throws a RuntimeException if the menu or its
     * checkable considerar_pagas item is missing.
     */
    private void updateTotals() {
        double total = 0;
        double balance = 0;
        double creditUsed = 0;
        double creditRemain = 0;

        boolean considerPaid = filterMenuButton.getPreference(R.id.considerar_pagas, true);
        if (considerPaid)
            totalLabel.setText(R.string.total_sem_pontos);
        else
            totalLabel.setText(R.string.total_a_pagar);

        for (CartaoCredito cartao : adapter.getItems()) {
            balance += cartao.getSaldo();
            creditRemain += cartao.getValorDevido();
            creditUsed += cartao.getValorEmAberto();
            // With the filter off, cards flagged isFaturaNaoPaga are left out of total only. For
            // example, cards open at 100 and 50 with the second one flagged give 100 instead of
            // 150.
            if (cartao.isFaturaNaoPaga() && !considerPaid)
                continue;
            else
                total += cartao.getValorEmAberto();
        }

        totalTextView.setText(NumberUtil.formatCurrency(total));
        totalTextView.setTextColor(ThemeApplication.getAttrColor(getContext(), R.attr.primaryTextColor));

        balanceTextView.setText(NumberUtil.formatCurrency(balance));
        balanceTextView.setTextColor(ThemeApplication.getAttrColor(getContext(), R.attr.labelColor));

        // The extra paid row is hidden when the open and owed sums are equal; otherwise it shows
        // the owed sum.
        if (creditUsed == creditRemain) {
            paidLabelView.setVisibility(GONE);
            paidValueText.setVisibility(GONE);
        } else {
            paidLabelView.setVisibility(VISIBLE);
            paidValueText.setVisibility(VISIBLE);
            paidValueText.setText(NumberUtil.formatCurrency(creditRemain));
        }
    }

    @AfterViews
    void init() {
        adapter = new CardCartoesAdapter(getContext(), new ArrayList<>());
        cardsList.setAdapter(adapter);

        filterMenuButton.setOnMenuItemClickListener(this::onFilterSelected);
    }

    @Click
    void openCartoesActivity() {
        CartoesCreditoActivity_.createIntentBuilder(getContext())
                .date(App.getInstance().getToday().toDate())
                .fromCard(true)
                .start();

    }

    public void setCartoes(List<CartaoCredito> cartoes, LocalDate month) {
        // Returns if the views are not bound yet, in which case the cards passed in are dropped.
        if (cardsList == null)
            return;

        // The month is handed to the adapter before the items.
        this.adapter.onDateChanged(month);
        this.adapter.setItems(cartoes);

        updateTotals();
    }

}
