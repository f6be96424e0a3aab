/*
 * Shows the transferências of one Conta, or of every account when conta is null, for a date range
 * taken from the launching extras, and reloads them when the month, the search text or the stored
 * data change. onPostCreate sets the shared inicio/fim range, the title and the
 * TransferenciasAdapter. On each load the adapter asks this activity for getFilter and reports
 * back through onLoadStarted and onDataLoaded, which sums the subtitle total. Deletion runs on
 * TaskExecutor and ends in onExcluirResult, which reloads the list. A row click opens the detail
 * screen using getReferenceDate.
 */
package cicero.minhasfinancas.activity.transferencia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.dal.Transferencias;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Transferencia;
import cicero.minhasfinancas.entity.enums.OperacaoExcluir;
import cicero.minhasfinancas.entity.filtro.FiltroTransferencia;
import cicero.minhasfinancas.task.TaskExcluirTransferencia;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.views.EmptyView;
import cicero.minhasfinancas.views.NavigatorMonthView;
import cicero.minhasfinancas.views.row.TransferenciaRowView;
import cicero.minhasfinancas.views.row.TransferenciaRowView_;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.vrallev.android.task.TaskExecutor;
import net.vrallev.android.task.TaskResult;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * Transferências de uma conta (ou de todas) num mês, aberta pelas linhas de conta e pelo alerta
 * de transferências pendentes.
 */
@SuppressLint("Registered")
@EActivity
public class TransferenciasActivity extends BaseActivity implements
        BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroTransferencia>,
        TransferenciaRowView.OnTransferenciaCallbacks, SearchView.OnQueryTextListener {

    /**
     * Null means all accounts: getFilter then sends -1 as idConta, and the title comes from a
     * string resource.
     */
    @Extra
    Conta conta;
    /**
     * The three date extras are tried in order: dataInicio (one day), then mesLocalDate, then mes
     * (a whole month), falling back to the current month.
     */
    @Extra("data")
    Date mes;
    @Extra("dataInicial")
    LocalDate mesLocalDate;
    @Extra("dataCalendar")
    Date dataInicio;
    @Extra("showNavigatorMonthView")
    boolean mostrarNavegador;
    /**
     * Despite its name, the "pendentes" extra restricts the filter to open transfers, makes the
     * subtotal count only those not contabilizada, and picks the pending title.
     */
    @Extra("pendentes")
    boolean mostrarSaldo;
    /**
     * When true, overdue transfers are requested whatever the preference says.
     */
    @Extra("resumo")
    boolean considerarVencidas;

    /**
     * Saved across recreation together with mPesquisa; the text is applied only while mPesquisa is
     * true.
     */
    @InstanceState
    String mCurrentQuery;
    @InstanceState
    boolean mPesquisa;
    /**
     * -1 means no delete task is running; otherwise it holds the id returned by
     * TaskExecutor.execute.
     */
    @InstanceState
    int mTaskExcluirTransfID = -1;

    @ViewById(R.id.listView)
    ListView listaTransferencias;
    @ViewById(R.id.linearBarraMes)
    NavigatorMonthView navegadorMes;
    @ViewById(R.id.emptyView)
    EmptyView viewVazia;

    /**
     * Created in onPostCreate, so it is still null if a broadcast arrives earlier.
     */
    private TransferenciasAdapter adapter;
    /**
     * Range read by getFilter on every load and replaced by the month navigator.
     */
    private LocalDate inicio;
    private LocalDate fim;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Dia do calendário, mês (Date ou LocalDate) ou o mês atual.
        if (dataInicio != null) {
            // A calendar day gives a one-day range, with inicio and fim equal.
            inicio = fim = DateUtils.toLocalDate(dataInicio);
        } else {
            // Example: mes on the 15th of a month gives inicio on the 1st of that month and fim on
            // the day returned by DateUtils.lastDayOfMonth.
            LocalDate referencia = mesLocalDate != null ? mesLocalDate
                    : mes != null ? DateUtils.toLocalDate(mes) : LocalDate.now();
            inicio = referencia.withDayOfMonth(1);
            fim = DateUtils.lastDayOfMonth(inicio);
        }

        if (mostrarNavegador) {
            navegadorMes.setVisibility(View.VISIBLE);
            navegadorMes.setMonth(inicio);
            // The new range is stored before restartLoading, because the reload builds its filter
            // from inicio and fim; typeSearch is not used.
            navegadorMes.setOnChangeMonthListener((typeSearch, startDate, endDate) -> {
                inicio = startDate;
                fim = endDate;
                adapter.restartLoading();
            });
        } else
            navegadorMes.setVisibility(View.GONE);

        if (conta != null)
            setTitleText(conta.getDescricao());
        else if (mostrarSaldo)
            setTitleRes(R.string.transferencias_pendentes);
        else
            setTitleRes(R.string.transferencias);

        // The activity serves both as row callbacks (constructor) and as loader callbacks
        // (setCallbacks).
        adapter = new TransferenciasAdapter(this, LoaderManager.getInstance(this), this);
        adapter.setCallbacks(this);
        // The empty view must be set before the adapter so it shows while the list has no items.
        listaTransferencias.setEmptyView(viewVazia);
        listaTransferencias.setAdapter(adapter);
        adapter.startLoading();
    }

    @NonNull
    @Override
    public FiltroTransferencia getFilter() {
        FiltroTransferencia filtro = new FiltroTransferencia();
        filtro.setStartDate(inicio.toDate());
        filtro.setEndDate(fim.toDate());
        // -1 asks for every account.
        filtro.setIdConta(conta != null ? conta.getId() : -1);
        // Overdue items are included if the extra is set or the preference is on; the preference
        // defaults to true.
        filtro.setShowOverdue(considerarVencidas || Prefs.getBoolean("CHK_SEMPRE_TRAZER_VENCIDAS_TRANSF", true));
        if (mostrarSaldo)
            filtro.setShowOpen(true);
        // A blank query leaves the filter unrestricted even when mPesquisa is true.
        if (mPesquisa && !TextUtils.isEmpty(mCurrentQuery))
            filtro.setSearchText(mCurrentQuery);
        return filtro;
    }

    @Override
    public void onLoadStarted() {
        setLoading(true);
    }

    @Override
    public void onDataLoaded() {
        setLoading(false);
        // Example: with mostrarSaldo, items of 100 (contabilizada) and 50 (not) total 50; without
        // it they total 150.
        double total = 0;
        for (Transferencia transferencia : adapter.getItems()) {
            // Só as pendentes quando a tela foi aberta para elas.
            if (!mostrarSaldo || !transferencia.isContabilizada())
                total += transferencia.getValor();
        }
        // The month label comes from inicio, so a one-day range still shows that day's month.
        UIUtils.setSubtitle(this, getSupportActionBar(), DateUtils.formatMonthShort(inicio) + " • " + NumberUtil.formatCurrency(total));
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        super.onBroadcastReceived(intent);
        // The guard covers broadcasts received before onPostCreate has created the adapter.
        if (adapter != null)
            adapter.restartLoading();
    }

    @Override
    public LocalDate getReferenceDate() {
        // The detail screen receives this date, so it is the start of the range currently shown.
        return inicio;
    }

    @Override
    public FragmentManager getFragmentManager(String tag) {
        return getSupportFragmentManager();
    }

    @Override
    public void deleteTransferencia(Transferencia transferencia, OperacaoExcluir operation) {
        UIUtils.showProgress(this, getString(R.string.excluindo) + "...");
        // The id is kept so the task's result is delivered to the method annotated with
        // "resultExcluirTransf".
        mTaskExcluirTransfID = TaskExecutor.getInstance().execute(new TaskExcluirTransferencia(transferencia, operation), this, "resultExcluirTransf");
    }

    @TaskResult(id = "resultExcluirTransf")
    public void onExcluirResult(Exception e, TaskExcluirTransferencia task) {
        // Cleared first, so the activity no longer reports a running delete even if the dialog or
        // reload fails.
        mTaskExcluirTransfID = -1;
        UIUtils.dismissProgressDialog();
        if (e == null) {
            Toast.makeText(this, getString(R.string.transferencia) + " " + getString(R.string.excluido_sucesso), Toast.LENGTH_SHORT).show();
            adapter.restartLoading();
        } else
            cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(this, getString(R.string.error), e.getMessage()).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fragment_transferencias, menu);
        MenuItem busca = menu.findItem(R.id.action_search);
        // The listener is attached only when the menu has a search item whose action view is the
        // AppCompat SearchView.
        if (busca != null && busca.getActionView() instanceof SearchView)
            ((SearchView) busca.getActionView()).setOnQueryTextListener(this);
        return true;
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
    public boolean onQueryTextSubmit(String query) {
        mPesquisa = true;
        mCurrentQuery = query;
        adapter.restartLoading();
        // Returning false leaves the SearchView to its default handling, such as hiding the
        // keyboard.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Clearing the text turns search off; every keystroke restarts loading.
        mPesquisa = !TextUtils.isEmpty(newText);
        mCurrentQuery = newText;
        adapter.restartLoading();
        return false;
    }

    @Override
    protected String getScreenName() {
        return "TransferenciasActivity";
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Transferencias;
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Transferencias_Dark;
    }

    /**
     * Transferências do filtro, lidas em dal/Transferencias.
     */
    static class TransferenciasAdapter extends BaseLoaderAdapter<Transferencia, FiltroTransferencia> {

        /**
         * Passed to every row and used on click to get the reference date.
         */
        private final TransferenciaRowView.OnTransferenciaCallbacks callbacks;
        /**
         * Read in queryItems and used in getItemView, so a preference change applies on the next
         * reload.
         */
        private boolean zebra;
        private boolean showObservations;

        TransferenciasAdapter(@NonNull Activity activity, @NonNull LoaderManager loaderManager,
                              TransferenciaRowView.OnTransferenciaCallbacks callbacks) {
            super(activity, loaderManager, 3, new ArrayList<>(), true);
            this.callbacks = callbacks;
        }

        @Override
        protected List<Transferencia> queryItems(FiltroTransferencia filtro) {
            zebra = Prefs.getBoolean("ZEBRAR", false);
            showObservations = Prefs.getBoolean("CHECK_EXIBIR_OBSERVACOES_LISTA", false);
            Transferencias dal = new Transferencias();
            List<Transferencia> list = dal.listFiltered(filtro);
            // The DAL is disposed right after listing; the returned list is all that is kept.
            dal.dispose();
            return list;
        }

        @Override
        public View getItemView(int position, View itemView, ViewGroup parent, Transferencia item) {
            // A recycled row keeps the zebra setting it was built with, which applies only to new
            // rows.
            TransferenciaRowView rowView = itemView == null
                    ? TransferenciaRowView_.build(getContext(), zebra) : (TransferenciaRowView) itemView;
            // Callbacks are set on every bind because the row may have come from recycling.
            rowView.setTransferenciaCallbacks(callbacks);
            rowView.bindTransferencia(item, position, showObservations);
            return rowView;
        }

        @Override
        public void onItemClick(View v, Transferencia item, int position) {
            super.onItemClick(v, item, position);
            // Taps that resolve to no item do nothing beyond the base handling.
            if (item == null)
                return;
            // The detail screen gets the activity's reference date and the transfer id.
            TransferenciaDetalhesActivity_.createIntentBuilder(getContext())
                    .withData(callbacks.getReferenceDate().toDate())
                    .withIdTransferencia(item.getId())
                    .start();
        }
    }
}
