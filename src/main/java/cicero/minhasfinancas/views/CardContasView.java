/*
 * Shows a card that lists accounts with current and forecast totals. setContas sorts the accounts,
 * keeps an unfiltered copy, filters it by the "only with balance" option, feeds the adapter and
 * recomputes the totals. Menu choices on optionsButton either recompute the totals from the
 * adapter's items or re-filter the kept copy. The expand button opens the accounts screen at
 * currentDate, which is saved in instance state.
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

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.conta.ContasActivity_;
import cicero.minhasfinancas.adapter.contas.CardContasAdapter;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.util.NumberUtil;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@EViewGroup
public class CardContasView extends FrameLayout {

    @ViewById
    TextView totalActual;
    @ViewById
    TextView totalForecast;
    @ViewById
    ViewGroupDynamic contasList;
    @ViewById
    ButtonNavigationMore optionsButton;

    @InstanceState
    LocalDate currentDate;

    private CardContasAdapter adapter;
    /**
     * Sorted but unfiltered copy. The "apenas_com_saldo" option re-filters from this copy instead
     * of from the shown items.
     */
    private List<Conta> contas;

    public CardContasView(@NonNull Context context) {
        super(context);
    }

    public CardContasView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CardContasView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean onMenuItemSelected(MenuItem item) {
        // These three options change only the totals. The initial-balance option also switches the
        // adapter's simplified mode.
        if (item.getItemId() == R.id.considerar_nao_somadas
                || item.getItemId() == R.id.considerar_saldo_inicial
                || item.getItemId() ==  R.id.action_exibir_acumulado) {
            if (item.getItemId() == R.id.considerar_saldo_inicial) {
                // Simplified mode follows the checked state of the initial-balance option, the
                // same rule setContas applies.
                adapter.setSimplified(item.isChecked());
                adapter.notifyDataSetChanged();
            }
            updateTotals();
        } else if (item.getItemId() == R.id.apenas_com_saldo && adapter != null && contas != null) {
            List<Conta> filteredItems = new ArrayList<>();
            for (Conta conta : contas) {
                // When the option is unchecked, every account is kept. When it is checked, an
                // account is kept if either balance is non-zero: current 0 with future 50 stays,
                // while 0 and 0 is dropped.
                if (!item.isChecked() ||
                            conta.getSaldo().getSaldoAtual() != 0 ||
                            conta.getSaldo().getSaldoFuturo() != 0) {
                    filteredItems.add(conta);
                }
            }
            // Totals are not recomputed after this filter.
            adapter.setItems(filteredItems);
        }
        return false;
    }

    private void updateTotals() {
        // The defaults count the initial balance and leave out accounts not marked to be summed.
        boolean considerarSaldoInicial = optionsButton.getPreference(R.id.considerar_saldo_inicial, true);
        boolean considerarNaoSomadas = optionsButton.getPreference(R.id.considerar_nao_somadas, false);
        double actual = 0;
        double forecast = 0;
        // Sums the adapter's current items, so accounts hidden by the balance filter are not
        // counted.
        for (Conta conta : adapter.getItems()) {
            if (conta.isSomar() || considerarNaoSomadas) {
                actual += conta.getSaldo().getSaldoAtual();
                forecast += conta.getSaldo().getSaldoFuturo();
                // Example: current 500, future 700 and initial 200 give totals of 300 and 500 when
                // the initial balance is excluded.
                if (!considerarSaldoInicial) {
                    actual -= conta.getSaldo().getSaldoInicial();
                    forecast -= conta.getSaldo().getSaldoInicial();
                }
            }
        }
        totalActual.setText(NumberUtil.formatCurrency(actual));
        totalForecast.setText(NumberUtil.formatCurrency(forecast));
        int negativeColor = ThemeApplication.getThemeColor(getContext(), R.attr.textColorNegative);
        int primaryTextColor = ThemeApplication.getThemeColor(getContext(), R.attr.primaryTextColor);
        // A total of exactly zero uses the normal text color.
        if (actual < 0) {
            totalActual.setTextColor(negativeColor);
        } else {
            totalActual.setTextColor(primaryTextColor);
        }
        if (forecast < 0) {
            // The forecast uses its own pair of colors, a disabled negative color and the label
            // color, instead of the colors used for the current total.
            totalForecast.setTextColor(ThemeApplication.getThemeColor(getContext(), R.attr.textColorNegativeDisabled));
        } else {
            totalForecast.setTextColor(ThemeApplication.getThemeColor(getContext(), R.attr.labelColor));
        }
    }

    @AfterViews
    void setupViews() {
        contasList.setEnabledSeparator(false);

        adapter = new CardContasAdapter(getContext(), new ArrayList<>());
        contasList.setAdapter(adapter);

        optionsButton.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
    }

    @Click
    void openAccounts() {
        ContasActivity_.createIntentBuilder(getContext())
                .data(currentDate.toDate())
                .showNavigatorMonthView(true)
                .start();
    }

    public void setContas(List<Conta> contas, LocalDate referenceDate) {
        this.currentDate = referenceDate;

        String ordemPref = Prefs.getString("ORDEM_CONTAS", "0");
        // The value "7" keeps the order the list arrived in. Any other value, including the
        // default "0", sorts the caller's list in place.
        if (!ordemPref.equals("7")) {
            // Accounts included in the total come first, keeping their relative order
            Collections.sort(contas, (conta1, conta2) -> {
                if (conta1.isSomar() == conta2.isSomar()) return 0;
                if (conta1.isSomar()) return -1;
                return 1;
            });
        }

        // The copy is taken after sorting, so later re-filtering keeps the same order.
        this.contas = new ArrayList<>(contas);

        boolean apenasComSaldo = this.optionsButton.getPreference(R.id.apenas_com_saldo, false);
        boolean considerarSaldoInicial = this.optionsButton.getPreference(R.id.considerar_saldo_inicial, true);

        List<Conta> filteredItems = new ArrayList<>();
        // The option for counting non-summed accounts is shown only if at least one account that
        // survives the filter is not summed.
        boolean anyNaoIncluida = false;
        for (Conta conta : contas) {
            if (!apenasComSaldo ||
                    conta.getSaldo().getSaldoAtual() != 0 ||
                    conta.getSaldo().getSaldoFuturo() != 0) {
                filteredItems.add(conta);
                if (!conta.isSomar()) {
                    anyNaoIncluida = true;
                }
            }
        }
        this.optionsButton.setMenuItemVisible(R.id.considerar_nao_somadas, anyNaoIncluida);

        this.adapter.setReferenceDate(referenceDate);
        this.adapter.setSimplified(considerarSaldoInicial);
        this.adapter.setItems(filteredItems);
        // Totals are computed last because updateTotals reads the adapter's items set just above.
        updateTotals();
    }
}
