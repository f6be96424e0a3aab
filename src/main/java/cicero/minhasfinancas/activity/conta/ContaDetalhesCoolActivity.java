/*
 * Shows one account's month. onPostCreate draws the Conta extra at once, then reloadData re-reads
 * the account for mDataCurrent and its latest expenses on a background thread. The result flows
 * through showAccount and updateUi on the UI thread, and calculateBalances then builds the
 * six-month balance line and chains into refreshChart for the inflow and outflow columns. mConta
 * and ultimasDespesas are shared between the background and UI steps, and every broadcast triggers
 * a full reload. A non-zero valorTransacao adds a row with the balance as if that unsaved entry
 * were applied.
 */
package cicero.minhasfinancas.activity.conta;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.despesa.DespesaDetalhesActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.ContaSaldo;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.views.ButtonNavigationMore;
import cicero.minhasfinancas.views.NotificationView;
import cicero.minhasfinancas.views.ViewGroupDynamic;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * Painel de uma conta no mês: saldo inicial, receitas, transferências e despesas (realizadas e
 * pendentes), saldo atual e previsto, cheque especial, últimas despesas e gráficos do mês.
 */
@SuppressLint("Registered")
@EActivity
public class ContaDetalhesCoolActivity extends BaseActivity {

    /**
     * Also kept in instance state so a recreated screen still knows the account; each load
     * replaces it with a fresh copy that carries the month's saldo.
     */
    @Extra
    @InstanceState
    Conta mConta;
    /**
     * When null, onPostCreate falls back to today; every lookup and the chart window are relative
     * to this month.
     */
    @Extra
    LocalDate mDataCurrent;
    /**
     * Valor de uma transação ainda não salva (aberta a partir do formulário): mostra o saldo
     * considerando esse lançamento.
     */
    @Extra
    double valorTransacao;
    /**
     * A transação não salva é uma despesa (sai da conta) ou uma receita (entra).
     */
    @Extra
    boolean despesa;
    /**
     * When true, containerAbrirApp is shown, and tapping it opens the account statement.
     */
    @Extra
    boolean modoDetails;

    @ViewById
    CircleImageView img;
    @ViewById
    Toolbar toolbar;
    @ViewById
    FloatingActionButton buttonEdit;
    @ViewById
    AppBarLayout appbar;
    @ViewById
    CollapsingToolbarLayout collapsing;
    @ViewById
    TextView txtDescricaoRow, txtSaldoInicial, txtDepositos, txtDepositosPendentes, txtTransferenciasCred,
            txtTransferenciasCredPendentes, txtTransferenciasDeb, txtTransferenciasDebPendentes, txtGastos,
            txtGastosPendentes, txtSaldo, txtSaldoPrevisto, txtChequeEspecial, txtSaldoComChequeEspecial,
            txtLabelSaldo, txtLabelInfoGastos, txtSaldoLegenda, txtSaldoIsolado, textSpaceFromLeft,
            txtSaldoConsiderandoLancamento, txtDadosAdicionais;
    @ViewById
    ImageView imgNaoSomar, imageViewExcMesSeguintes;
    @ViewById
    LineChartView lineGraph, lineGraphSaldoConta;
    @ViewById
    View loadingView, viewDepositosPendentes, viewTransferenciasCreditadasPendentes,
            viewTransferenciasDebitadasPendetes, viewGastosPendentes, linhaSaldoInicial, viewSaldoPrevisto,
            containerAbrirApp, linearChequeEspecial, viewSaldoComChequeEspecial, imageViewPadrao,
            viewFluxoCaixaChart, viewEvolucaoDespesasChart, viewSaldoConsiderandoLancamento, contentUltimasDespesas;
    @ViewById
    ColumnChartView chart;
    @ViewById
    ButtonNavigationMore buttonOptions;
    @ViewById
    ViewGroupDynamic viewUltimasDespesas;
    @ViewById
    NotificationView nvSaldoInicial;

    /**
     * Starts empty, so showLastExpenses hides the section if a load fails before listLatest
     * returns.
     */
    private List<Despesa> ultimasDespesas = new ArrayList<>();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The default is needed before showAccount and the loads, which all call
        // mDataCurrent.toDate().
        if (mDataCurrent == null)
            mDataCurrent = LocalDate.now();
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Stays hidden unless applyTransactionValue finds a saldo to combine with valorTransacao.
        viewSaldoConsiderandoLancamento.setVisibility(View.GONE);
        containerAbrirApp.setVisibility(modoDetails ? View.VISIBLE : View.GONE);
        buttonOptions.setVisibility(View.GONE);
        // Draws the passed account right away; if it has no saldo yet, updateUi only hides
        // loadingView and leaves the values empty until the reload finishes.
        if (mConta != null)
            showAccount(mConta);
        reloadData();
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        super.onBroadcastReceived(intent);
        reloadData();
    }

    /**
     * Recarrega a conta (com o saldo do mês) e as últimas despesas.
     */
    @Background
    void reloadData() {
        loadDataInBackground();
    }

    /**
     * Runs the whole refresh: reads the account, then the latest expenses, then hands off to the
     * UI and chart steps below in that order.
     */
    @Background
    void loadDataInBackground() {
        if (mConta == null)
            return;
        try {
            Contas contas = new Contas();
            // The account is looked up with the month's date so its saldo covers mDataCurrent; a
            // null result keeps the previous mConta.
            Conta conta = contas.findContaByIdAndDate(mConta.getId(), mDataCurrent.toDate());
            contas.dispose();
            if (conta != null)
                mConta = conta;

            try (Despesas despesas = new Despesas()) {
                // The try-with-resources closes Despesas even when listLatest throws.
                ultimasDespesas = despesas.listLatest(ProfileManager.getInstance().getCurrentProfileId(), 5, mConta.getId());
            }
        } catch (Exception e) {
            // A failure is only recorded; the steps below still run with whatever mConta and
            // ultimasDespesas already hold.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // showAccount and showLastExpenses are posted to the UI thread, while calculateBalances
        // starts another background task, so their order on screen is not fixed.
        showAccount(mConta);
        showLastExpenses(ultimasDespesas);
        calculateBalances();
    }

    @UiThread
    void showAccount(Conta conta) {
        if (conta == null)
            return;
        collapsing.setTitle(conta.getDescricao());
        txtDescricaoRow.setText(conta.getDescricao());
        if (conta.getImagem() != null)
            img.setImageResource(conta.getImagem().getIconRes());
        // The warning icon appears when the account is excluded from totals; the other two mark
        // the default account and an account with an exclusion date.
        imgNaoSomar.setVisibility(conta.isSomar() ? View.GONE : View.VISIBLE);
        imageViewPadrao.setVisibility(conta.isPadrao() ? View.VISIBLE : View.GONE);
        imageViewExcMesSeguintes.setVisibility(conta.getDataExclusao() != null ? View.VISIBLE : View.GONE);
        txtDadosAdicionais.setText(conta.getDadosAdicionais());
        // Null or empty extra data hides the row rather than showing a blank line.
        txtDadosAdicionais.setVisibility(conta.getDadosAdicionais() == null || conta.getDadosAdicionais().isEmpty() ? View.GONE : View.VISIBLE);
        txtSaldoLegenda.setText(DateUtils.formatMonthYear(mDataCurrent.toDate()));
        updateUi();
    }

    /**
     * Preenche os valores do mês a partir do saldo da conta.
     */
    @UiThread
    void updateUi() {
        ContaSaldo saldo = mConta != null ? mConta.getSaldo() : null;
        // Hidden before the saldo check, so the spinner goes away even when there are no values to
        // show.
        loadingView.setVisibility(View.GONE);
        if (saldo == null)
            return;

        txtSaldoInicial.setText(NumberUtil.formatCurrency(saldo.getSaldoInicial()));
        nvSaldoInicial.setVisibility(saldo.isSaldoInicialCustomizado() ? View.VISIBLE : View.GONE);
        txtDepositos.setText(NumberUtil.formatCurrency(saldo.getReceitasRealizadas()));
        txtDepositosPendentes.setText(NumberUtil.formatCurrency(saldo.getReceitasPrevistas()));
        // Pending income only shows when non-zero; both pending transfer rows are always hidden.
        viewDepositosPendentes.setVisibility(saldo.getReceitasPrevistas() != 0 ? View.VISIBLE : View.GONE);
        txtTransferenciasCred.setText(NumberUtil.formatCurrency(saldo.getTransferenciasEntrada()));
        viewTransferenciasCreditadasPendentes.setVisibility(View.GONE);
        txtTransferenciasDeb.setText(NumberUtil.formatCurrency(saldo.getTransferenciasSaida()));
        viewTransferenciasDebitadasPendetes.setVisibility(View.GONE);
        txtGastos.setText(NumberUtil.formatCurrency(saldo.getDespesasRealizadas()));
        txtGastosPendentes.setText(NumberUtil.formatCurrency(saldo.getDespesasPrevistas()));
        viewGastosPendentes.setVisibility(saldo.getDespesasPrevistas() != 0 ? View.VISIBLE : View.GONE);

        double atual = saldo.getSaldoAtual();
        txtSaldo.setText(NumberUtil.formatCurrency(atual));
        // Zero counts as non-negative and takes the income colour; only a balance below zero turns
        // red.
        txtSaldo.setTextColor(ThemeApplication.getAttrColor(this, atual < 0 ? R.attr.despesasColor : R.attr.receitasColor));
        txtSaldoIsolado.setText(NumberUtil.formatCurrency(atual));
        txtSaldoPrevisto.setText(NumberUtil.formatCurrency(saldo.getSaldoFuturo()));
        // Exact double comparison: for example current 1200 and projected 950 shows the projected
        // row, while equal values hide it.
        viewSaldoPrevisto.setVisibility(saldo.getSaldoFuturo() != atual ? View.VISIBLE : View.GONE);

        // The overdraft rows appear only for a limit above zero; the combined figure comes
        // straight from getSaldoAtualComLimite.
        boolean cheque = saldo.getChequeEspecial() > 0;
        linearChequeEspecial.setVisibility(cheque ? View.VISIBLE : View.GONE);
        viewSaldoComChequeEspecial.setVisibility(cheque ? View.VISIBLE : View.GONE);
        txtChequeEspecial.setText(NumberUtil.formatCurrency(saldo.getChequeEspecial()));
        txtSaldoComChequeEspecial.setText(NumberUtil.formatCurrency(saldo.getSaldoAtualComLimite()));

        // Zero means no unsaved transaction was passed, so the extra row stays hidden.
        if (valorTransacao != 0)
            applyTransactionValue(valorTransacao);
    }

    /**
     * Saldo da conta considerando a transação ainda não salva.
     */
    @Background
    void applyTransactionValue(double valor) {
        if (mConta == null || mConta.getSaldo() == null)
            return;
        // An expense subtracts and income adds: with a current balance of 1000 and a value of 150,
        // an expense gives 850 and income gives 1150.
        final double resultado = mConta.getSaldo().getSaldoAtual() + (despesa ? -valor : valor);
        // This method runs in the background, so the view changes are posted back to the UI
        // thread.
        runOnUiThread(() -> {
            viewSaldoConsiderandoLancamento.setVisibility(View.VISIBLE);
            txtSaldoConsiderandoLancamento.setText(NumberUtil.formatCurrency(resultado));
        });
    }

    @UiThread
    void showLastExpenses(List<Despesa> despesas) {
        // Old rows are removed first so repeated reloads do not stack duplicates.
        viewUltimasDespesas.removeAllViews();
        contentUltimasDespesas.setVisibility(despesas == null || despesas.isEmpty() ? View.GONE : View.VISIBLE);
        if (despesas == null)
            return;
        for (final Despesa d : despesas) {
            TextView row = new TextView(this);
            // setPadding takes pixels, so these spacings do not scale with screen density.
            row.setPadding(16, 12, 16, 12);
            row.setText(DateUtils.DATE_FORMAT.format(d.getDataVencimento()) + "  " + d.getDescricao()
                    + "  " + NumberUtil.formatCurrency(d.getValor()));
            // Each row captures its own Despesa and opens the expense details screen with it.
            row.setOnClickListener(v -> DespesaDetalhesActivity_.intentFor(this).despesa(d).start());
            viewUltimasDespesas.addView(row);
        }
    }

    /**
     * Fluxo do mês: entradas x saídas (colunas) e evolução do saldo nos últimos seis meses.
     */
    @Background
    void calculateBalances() {
        if (mConta == null)
            return;
        List<PointValue> pontos = new ArrayList<>();
        List<AxisValue> eixo = new ArrayList<>();
        Contas contas = new Contas();
        try {
            // If mDataCurrent falls in month M, points 0 to 5 cover M-5 through M, each taken from
            // the first day of its month.
            LocalDate mes = mDataCurrent.withDayOfMonth(1).minusMonths(5);
            for (int i = 0; i < 6; i++) {
                Conta c = contas.findContaByIdAndDate(mConta.getId(), mes.toDate());
                // Each point is that month's projected balance; a missing account or saldo is
                // plotted as 0 instead of breaking the line.
                double saldo = c != null && c.getSaldo() != null ? c.getSaldo().getSaldoFuturo() : 0;
                pontos.add(new PointValue(i, (float) saldo));
                eixo.add(new AxisValue(i).setLabel(DateUtils.formatMonthAbbrev(mes)));
                mes = mes.plusMonths(1);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // finally disposes Contas whether or not a lookup threw.
            contas.dispose();
        }
        Line linha = new Line(pontos);
        linha.setColor(ThemeApplication.getAttrColor(this, R.attr.receitasColor));
        List<Line> linhas = new ArrayList<>();
        linhas.add(linha);
        final LineChartData dados = new LineChartData(linhas);
        Axis x = new Axis();
        x.setValues(eixo);
        dados.setAxisXBottom(x);
        dados.setAxisYLeft(new Axis().setMaxLabelChars(6));
        runOnUiThread(() -> {
            lineGraphSaldoConta.setLineChartData(dados);
            viewEvolucaoDespesasChart.setVisibility(View.VISIBLE);
        });
        // The column chart is built after the line chart, on this same background task.
        refreshChart();
    }

    @Background
    void refreshChart() {
        ContaSaldo saldo = mConta != null ? mConta.getSaldo() : null;
        if (saldo == null)
            return;
        List<Column> colunas = new ArrayList<>();
        List<SubcolumnValue> entradas = new ArrayList<>();
        // Inflows are realised income plus incoming transfers, for example 3000 + 500 = 3500;
        // pending amounts are not included in either column.
        entradas.add(new SubcolumnValue((float) (saldo.getReceitasRealizadas() + saldo.getTransferenciasEntrada()),
                ThemeApplication.getAttrColor(this, R.attr.receitasColor)));
        colunas.add(new Column(entradas));
        List<SubcolumnValue> saidas = new ArrayList<>();
        saidas.add(new SubcolumnValue((float) (saldo.getDespesasRealizadas() + saldo.getTransferenciasSaida()),
                ThemeApplication.getAttrColor(this, R.attr.despesasColor)));
        colunas.add(new Column(saidas));
        final ColumnChartData dados = new ColumnChartData(colunas);
        runOnUiThread(() -> {
            chart.setColumnChartData(dados);
            viewFluxoCaixaChart.setVisibility(View.VISIBLE);
        });
    }

    @Click
    void buttonEditClicked() {
        // Bound to the buttonEdit view by method name; it does nothing until an account is known.
        if (mConta != null)
            NovaContaActivity_.intent(this).setConta(mConta).start();
    }

    @Click
    void containerAbrirAppClicked() {
        // Passes the current account and month, so the statement opens on the same month shown
        // here.
        ExtratoContaActivity_.intentFromContext(this).withConta(mConta).withData(mDataCurrent).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "ContaDetalhesCoolActivity";
    }

    // A tela usa a própria toolbar (setSupportActionBar), então o tema não tem action bar
    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_NoActionBar;
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_NoActionBar_Dark;
    }
}
