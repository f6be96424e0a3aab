/*
 * Lists accounts for an account screen and computes their combined balance in the same load.
 * queryItems reloads three preferences, queries the accounts and folds their balances into one
 * ContaSaldo exposed by getSaldo. It records the real account count and, outside simple mode with
 * more than one account, appends an empty Conta as a placeholder. getItemView draws that
 * placeholder as an options row, and onItemClick sends taps to the order settings screen or to the
 * account details. Row actions and the current date come from the OnContaCallbacks passed in.
 */
package cicero.minhasfinancas.adapter.contas;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.conta.ConfigurarOrdemContasActivity_;
import cicero.minhasfinancas.activity.conta.ContaDetalhesCoolActivity_;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.ContaSaldo;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.views.EmptyView;
import cicero.minhasfinancas.views.EmptyView_;
import cicero.minhasfinancas.views.row.ContaRowView;
import cicero.minhasfinancas.views.row.ContaRowView_;
import cicero.minhasfinancas.views.row.ContaSimplesRowView;
import cicero.minhasfinancas.views.row.ContaSimplesRowView_;
import cicero.minhasfinancas.views.row.RowView;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ContasAdaper extends BaseLoaderAdapter<Conta, FiltroConta> {

    /* private */
    private int totalCount;
    /**
     * Combined balance of the last load; null until queryItems first runs.
     */
    private ContaSaldo saldo;
    /**
     * These three flags are read from preferences in the constructor and again at every load, so
     * the row layout matches the list that load built.
     */
    private boolean simpleMode;
    private boolean acumularSaldo;
    private boolean ocultarSaldo;
    private ContaRowView.OnContaCallbacks contaCallbacks;

    public ContasAdaper(@NonNull Activity activity,
                        @NonNull LoaderManager loaderManager,
                        int resourceLoader,
                        ContaRowView.OnContaCallbacks callbacks) {
        super(activity, loaderManager, resourceLoader, new ArrayList<>(), true);

        this.contaCallbacks = callbacks;
        // Loaded here too so the flags hold values before the first load completes.
        loadPreferences();
    }

    private void loadPreferences() {
        simpleMode = Prefs.getBoolean("CHK_LISTAGEM_CONTAS_SIMPLES", false);
        acumularSaldo = Prefs.getBoolean("ACUMULAR_SALDO_CONTAS", true);
        ocultarSaldo = Prefs.getBoolean("OPCAO_OCULTAR_SALDO", false);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, Conta conta) {

        // Option Row
        if (getCount() > 1 && !simpleMode && position == getCount() - 1) {
            EmptyView optionView = EmptyView_.build(getContext());
            ViewCompat.setBackground(optionView, UIUtils.resolveAttribute(getContext(),
                    R.attr.selectableItemBackgroundBorderless));
            optionView.setImage(R.drawable.round_settings_black_36);
            int vert = (int) getResources().getDimension(R.dimen.android_space_large);
            optionView.setPadding(optionView.getPaddingLeft(), vert, optionView.getPaddingRight(), vert);
            optionView.setText(getContext().getString(R.string.configurar_ordem));

            int tint = ThemeApplication.getAttrColor(getContext(), R.attr.labelColor);
            optionView.getImageViewIcon().setColorFilter(tint);
            optionView.getTextViewIonMessage().setTextColor(tint);
            optionView.getTextViewIonMessage().setTypeface(FontUtils.getTypeface(Objects.requireNonNull(getContext())));
            return optionView;
        }

        // contas simples
        if (simpleMode) {
            ContaSimplesRowView rowView;
            // Tested with instanceof rather than null because the list mixes the options row with
            // account rows, so a recycled view may be of the other kind.
            if (!(convertView instanceof ContaSimplesRowView)) {
                rowView = ContaSimplesRowView_.build(getContext(), contaCallbacks);
            } else {
                rowView = (ContaSimplesRowView) RowView.fromView(convertView);
            }
            rowView.bindItem(conta, position);
            return rowView;

        } else {
            ContaRowView rowView;
            if (!(convertView instanceof ContaRowView)) {
                rowView = ContaRowView_.build(getContext(), contaCallbacks);
            } else {
                rowView = (ContaRowView) RowView.fromView(convertView);
            }
            rowView.bindConta(conta, position, acumularSaldo, ocultarSaldo);
            return rowView;
        }
    }

    @Override
    public void onItemClick(View view, Conta item, int position) {

        // Option Row
        if (!simpleMode && position == -1) {
            ConfigurarOrdemContasActivity_.intentBuilder(getContext()).start();
            return;
        }

        // normal
        ContaDetalhesCoolActivity_
                .createIntentBuilder((Activity) getContext())
                .conta(item)
                .data(contaCallbacks.currentDate())
                .start();
    }

    @Override
    protected List<Conta> queryItems(FiltroConta filtro) {

        //carregar
        loadPreferences();

        saldo = new ContaSaldo();
        // The filter's start date becomes the balance date, and isDataFutura on it decides below
        // whether excluded accounts contribute their future or their current balance.
        saldo.setData(DateUtils.toLocalDate(filtro.getStartDate()));
        boolean dataFutura = saldo.isDataFutura();

        // get
        Contas queryContas = new Contas();
        List<Conta> contas = queryContas.listarContas(filtro);
        // Disposed right after listing; the sums below work only on the returned list.
        queryContas.dispose();

        // acumualr saldo
        double saldoInicial = 0;
        if (contas.size() > 0) {
            for (int i = 0; i < contas.size(); i++) {
                // When credit is not shown, an account with isSomar false adds only its current or
                // future balance to saldoInicial and is left out of every other total. With
                // isShowCredit on, every account goes through the full sum.
                if (!filtro.isShowCredit() && !contas.get(i).isSomar()) {
                    ContaSaldo contaSaldo = contas.get(i).getSaldo();
                    saldoInicial += dataFutura ? contaSaldo.getSaldoFuturo() : contaSaldo.getSaldoAtual();
                    continue;
                }

                // Example: account A is summed, with an initial balance of 100 and realised
                // expenses of 30. Account B is not summed and has a current balance of 50, the
                // date is not in the future and credit is hidden. The totals then get initial 100
                // and expenses 30, and transferenciasEntrada gets 50.
                saldo.setSaldoInicial(saldo.getSaldoInicial() + contas.get(i).getSaldo().getSaldoInicial());
                saldo.setDespesasRealizadas(saldo.getDespesasRealizadas() + contas.get(i).getSaldo().getDespesasRealizadas());
                saldo.setReceitasRealizadas(saldo.getReceitasRealizadas() + contas.get(i).getSaldo().getReceitasRealizadas());

                saldo.setReceitasFuturas(saldo.getReceitasFuturas() + contas.get(i).getSaldo().getReceitasFuturas());
                saldo.setReceitasAgendadas(saldo.getReceitasAgendadas() + contas.get(i).getSaldo().getReceitasAgendadas());

                saldo.setDespesasFuturas(saldo.getDespesasFuturas() + contas.get(i).getSaldo().getDespesasFuturas());
                saldo.setDespesasAgendadas(saldo.getDespesasAgendadas() + contas.get(i).getSaldo().getDespesasAgendadas());

                saldo.setReceitasPrevistas(saldo.getReceitasPrevistas() + contas.get(i).getSaldo().getReceitasPrevistas());

                saldo.setTransferenciasSaida(saldo.getTransferenciasSaida() + contas.get(i).getSaldo().getTransferenciasSaida());
                saldo.setDespesasPrevistas(saldo.getDespesasPrevistas() + contas.get(i).getSaldo().getDespesasPrevistas());
                saldo.setReceitasExtras(saldo.getReceitasExtras() + contas.get(i).getSaldo().getReceitasExtras());
            }

            // The balances of unsummed accounts end up in transferenciasEntrada, not in
            // saldoInicial; with no accounts this step is skipped and the new ContaSaldo keeps its
            // defaults.
            saldo.setTransferenciasEntrada(saldoInicial);
        }
        // Counted before the placeholder is added, so getTotalCount reports real accounts only.
        totalCount = contas.size();


        // add opcao
        if (contas.size() > 1 && !simpleMode) {
            // Left unfilled; it only occupies the last position that getItemView turns into the
            // options row.
            Conta conta = new Conta();
            contas.add(conta);
        }
        return contas;
    }

    /* getters */
    public ContaSaldo getSaldo() {
        return saldo;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
