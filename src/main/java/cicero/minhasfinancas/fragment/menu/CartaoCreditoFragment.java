/*
 * Shows credit cards through a loader-backed adapter whose query range comes from getFilter, which
 * uses the base class's start and end dates. setupViews creates the adapter and starts the first
 * load. Later, the menu toggle, range changes and finished card operations restart the load, and
 * onDataLoaded puts the total balance in the action bar subtitle. Pay and adjust actions from the
 * rows go to CartoesCreditoUtil, whose callback leads to onOperacaoResult. The "current bills"
 * choice is kept in the CHK_NAVEGACAO_FATURAS_ATUAIS preference, which both the menu check state
 * and the toggle read and write.
 */
package cicero.minhasfinancas.fragment.menu;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.cartao_credito.CartaoCreditoAdaper;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.dialog.cartao_credito.DialogEstornarCompra;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroCartaoCredito;
import cicero.minhasfinancas.entity.system.TotalCartoes;
import cicero.minhasfinancas.fragment.BaseMenuFragment;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.finances.CartoesCreditoUtil;
import cicero.minhasfinancas.views.EmptyView;
import cicero.minhasfinancas.views.row.CartaoCreditoRowView;

import com.pixplicity.easyprefs.library.Prefs;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDate;

/**
 * Credit cards with the bill of the selected month (or each card's current bill when the
 * "current bills" option is on), with bill payment, reopening, adjustment and refunds.
 */
@EFragment(R.layout.fragment_cartao_credito)
public class CartaoCreditoFragment extends BaseMenuFragment implements BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroCartaoCredito>,
        CartaoCreditoRowView.OnCartaoCreditoListener {

    /**
     * Posted when the "current bills" option changes; the host hides its month selector while the
     * current bills are shown.
     */
    public static class OnCartaoExibirFaturasEvent {
        /**
         * True when current bills are to be shown. It is the same value that was just stored in
         * the preference.
         */
        public final boolean exibirFaturas;

        public OnCartaoExibirFaturasEvent(boolean exibirFaturas) {
            this.exibirFaturas = exibirFaturas;
        }
    }

    @ViewById
    ListView listView;

    @ViewById
    EmptyView emptyView;

    /**
     * Created in setupViews and null before the views exist. This is why onRangeChanged checks it
     * before restarting.
     */
    private CartaoCreditoAdaper adapter;

    @AfterViews
    void setupViews() {
        monitorListElevation(listView);

        // The adapter gets this fragment's own LoaderManager, so loads follow the fragment's
        // lifecycle. This fragment is also the row listener, so pay, adjust and refund actions
        // come back here.
        adapter = new CartaoCreditoAdaper(getActivity(), LoaderManager.getInstance(this), 5, this);
        // Registers getFilter, onLoadStarted and onDataLoaded. They are set before startLoading so
        // that the first load can already use them.
        adapter.setCallbacks(this);

        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);

        // The loading indicator is touched only when the base class has a content view to toggle.
        if (getContentView() != null)
            toggleLoading(true);
        adapter.startLoading();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Menu callbacks can arrive while the host is finishing. In that case nothing is inflated.
        if (!isActivityAlive())
            return;

        inflater.inflate(R.menu.fragment_cartoes_credito, menu);
        // The check mark is read from the stored preference, which defaults to off, so the
        // toggle's state survives recreation.
        menu.findItem(R.id.action_faturas_atuais).setChecked(Prefs.getBoolean("CHK_NAVEGACAO_FATURAS_ATUAIS", false));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_faturas_atuais) {
            // The new value is the inverse of the current check mark. For example, an unchecked
            // item becomes true, which turns on current bills.
            boolean exibirFaturas = !item.isChecked();
            item.setChecked(exibirFaturas);

            // Persisting the value lets onCreateOptionsMenu restore the check mark later. The
            // posted event tells the host to hide or show its month selector.
            Prefs.putBoolean("CHK_NAVEGACAO_FATURAS_ATUAIS", exibirFaturas);
            EventBus.getDefault().post(new OnCartaoExibirFaturasEvent(exibirFaturas));

            // Reloads the list so it matches the newly chosen mode.
            adapter.restartLoading();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @NonNull
    @Override
    public FiltroCartaoCredito getFilter() {
        // A new filter is built for every load from the current range. Because of this, a range
        // change only needs a restart to take effect.
        FiltroCartaoCredito filtro = new FiltroCartaoCredito();
        filtro.setStartDate(getStartDate().toDate());
        filtro.setEndDate(getEndDate().toDate());
        return filtro;
    }

    @Override
    public void onLoadStarted() {
        if (isActivityAlive() && getContentView() != null)
            toggleLoading(true);
    }

    @Override
    public void onDataLoaded() {
        if (!isActivityAlive())
            return;

        if (getContentView() != null)
            toggleLoading(false);

        // When the adapter reports no totals, the subtitle is left as it was.
        TotalCartoes totals = adapter.getTotals();

        if (totals != null)
            UIUtils.setSubtitle(getContext(), getSupportActionBarSafe(), NumberUtil.formatCurrency(totals.getBalance()));
    }

    @Override
    protected void onRangeChanged(Filtro.TypeSearch type, LocalDate inicio, LocalDate fim, Intent intent) {
        super.onRangeChanged(type, inicio, fim, intent);

        // The base class can report a range before setupViews has created the adapter. The null
        // check skips the reload in that case, and the first load in setupViews then uses the new
        // range.
        if (adapter != null)
            adapter.restartLoading();
    }

    @Override
    public void onPagarFatura(CartaoCreditoRowView cartaoCreditoRowView, CartaoCredito cartao, LocalDate dataPagamento, Conta conta,
                              double valorOriginal, double encargos, String observacao, String anexo,
                              boolean manterContaFatura, boolean moverSaldo, boolean reabrir) {
        // Without a host activity the utility has no context, so the payment request is dropped.
        if (getActivity() == null)
            return;

        // The callback ignores the card it receives and passes on only the error, which is null on
        // success.
        CartoesCreditoUtil.pagarFatura(getActivity(), cartao, dataPagamento, conta, valorOriginal, encargos,
                observacao, anexo, manterContaFatura, moverSaldo, reabrir, (card, e) -> onOperacaoResult(e));
    }

    @Override
    public void onReajustarFatura(CartaoCreditoRowView cartaoCreditoRowView, CartaoCredito cartao, double valor, String observacao, Conta conta) {
        if (getActivity() == null)
            return;

        // Adjustment ends on the same result path as payment, in onOperacaoResult.
        CartoesCreditoUtil.reajustarFatura(getActivity(), cartao, conta, valor, observacao, (card, e) -> onOperacaoResult(e));
    }

    @Override
    public void onEstorno(CartaoCreditoRowView cartaoCreditoRowView, CartaoCredito cartao) {
        // Same tag the host activity looks up after recreation.
        DialogEstornarCompra.newInstance(cartao).show(getFragmentManager(), "estornar");
    }

    @Override
    public LocalDate getCurrentDate() {
        // Rows get the start of the selected range as their reference date.
        return getStartDate();
    }

    /**
     * Shared end of the pay and adjust operations; e is null on success.
     */
    private void onOperacaoResult(Exception e) {
        // The dialog is dismissed before the host check, so it is closed even when the screen is
        // already gone.
        UIUtils.dismissProgressDialog();

        if (!isActivityAlive())
            return;

        if (e == null) {
            // Announces a saved transaction with a null payload. On success the list then reloads
            // so the bill's new state appears.
            BroadcastManager.getInstance().sendTransactionSaved(null);
            Toast.makeText(getActivity(), R.string.operacao_sucesso, Toast.LENGTH_SHORT).show();
            adapter.restartLoading();
        } else
            AlertDialog.createWithOkButton(getActivity(), getString(R.string.error), e.getMessage());
    }
}
