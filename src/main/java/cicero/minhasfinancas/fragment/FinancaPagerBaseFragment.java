/*
 * Base fragment for a screen that shows one month of finances: it keeps the displayed date range,
 * a month navigation bar, a floating menu for new income and expense entries, and a shared options
 * menu. onCreate seeds the range from a static date that all instances share, and
 * afterViewsFinancaPagerBaseFragment asks the subclass for its adapter and, when fabVisible is
 * set, registers a local broadcast receiver. Month clicks do not change the range directly: they
 * broadcast a new range, and onUpdateData applies it, updates the shared date and label, and
 * restarts the adapter's loader unless the subclass's onReceive handles the intent. Saved and
 * deleted transaction broadcasts take the same path, so the list reloads after edits.
 */
package cicero.minhasfinancas.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ActDepositar;
import cicero.minhasfinancas.activity.ActDepositos;
import cicero.minhasfinancas.activity.ActNovoGanho;
import cicero.minhasfinancas.activity.ActNovoGasto;
import cicero.minhasfinancas.activity.ActTransferencias;
import cicero.minhasfinancas.activity.ActTransferir;
import cicero.minhasfinancas.activity.CalculatorActivity;
import cicero.minhasfinancas.adapter.base.BaseAdapterLoaderIon;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.entity.Ganho;
import cicero.minhasfinancas.manager.BroadcastManager;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.util.finances.RelatorioExcel;
import cicero.minhasfinancas.views.fab.FloatingActionButton;
import cicero.minhasfinancas.views.fab.FloatingActionsMenu;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Generic over the adapter so that getAdapter and mAdapter expose the concrete adapter type that
 * the subclass creates in onInstanceAdapter.
 */
@EFragment
public abstract class FinancaPagerBaseFragment<Adapter extends BaseAdapterLoaderIon> extends FragmentMF implements View.OnClickListener, BaseAdapterLoaderIon.OnLoaderAdapterCallbacks {

    /**
     * When false, the floating menu is hidden and no broadcast receiver is registered, so that
     * instance never reacts to range changes or transaction saves.
     */
    @FragmentArg
    boolean fabVisible = false;

    @ViewById
    protected View linearBarraMes, btnBackMonth, btnNextMonth;
    @ViewById
    protected TextView txtMonth;
    @ViewById(R.id.multiple_actions)
    protected FloatingActionsMenu mFab;
    @ViewById(R.id.fabAddGanho)
    protected FloatingActionButton mFabAddGanho;
    @ViewById(R.id.fabAddGasto)
    protected FloatingActionButton mFabAddGasto;

    /**
     * vInicioMonth is the first day of the shown range and vFimMonth its end as a date-time; both
     * start month-aligned and are later replaced by the "inicio" and "fim" extras of range
     * broadcasts.
     */
    protected LocalDate vDataEspecifica, vInicioMonth;
    protected LocalDateTime vFimMonth;

    protected Adapter mAdapter;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Static and set once at class load, then overwritten by each applied range change, so every
     * new fragment opens on the last month that any instance received.
     */
    private static LocalDate currentDateInViewPager = LocalDate.now();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A shared date on day 17 of a month gives vInicioMonth day 1 of that month, and vFimMonth
        // the end of that same month from DateUtils.getEndOfMonth.
        final LocalDate hoje = getCurrentDateInViewPager();
        vDataEspecifica = hoje;
        vInicioMonth = new LocalDate(hoje.getYear(), hoje.getMonthOfYear(), 1);
        vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // The receiver exists only when fabVisible was true, so the null check covers fragments
        // that never registered one.
        if (mBroadcastReceiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);

        super.onDestroy();
    }

    public void onUpdateData(Intent intent) {
        // Broadcasts can still arrive while the fragment is detached; skipping them avoids using a
        // null activity or unbound views.
        if (isAdded() && getActivity() != null && intent != null) {
            if ("BROADCAST_RANGE_DATE_CHANGED".equals(intent.getAction())) {
                // The extras must hold Date values under "inicio" and "fim", because they are cast
                // before conversion.
                vInicioMonth = LocalDate.fromDateFields((Date) intent.getExtras().get("inicio"));
                vFimMonth = LocalDateTime.fromDateFields((Date) intent.getExtras().get("fim"));

                // Writing the static date makes fragments created later open on this range's month
                // rather than the current one.
                this.setCurrentDateInViewPager(vInicioMonth);

                String textMonth = App.formatMonth.format(vInicioMonth.toDate());
                txtMonth.setText(textMonth.toUpperCase());
            }

            // A subclass returns true from onReceive to take over the intent; otherwise the
            // adapter's loader restarts so the list reloads for the new range or the changed data.
            if (!this.onReceive(getActivity(), intent) && getAdapter() != null)
                getAdapter().notifyToLoaderRestart();
        }
    }

    /**
     * Hook for subclasses; the default false means the base always restarts the loader.
     */
    protected boolean onReceive(Context context, Intent intent) {
        return false;
    }

    /**
     * Runs once AndroidAnnotations has bound the views; it is final, so subclasses extend it
     * through onAfterViews, which is called last, after the adapter and receiver are in place.
     */
    @AfterViews
    final protected void afterViewsFinancaPagerBaseFragment() {
        setHasOptionsMenu(true);

        String textMonth = App.formatMonth.format(vInicioMonth.toDate());
        txtMonth.setText(textMonth.toUpperCase());
        txtMonth.setOnClickListener(this);
        btnBackMonth.setOnClickListener(this);
        btnNextMonth.setOnClickListener(this);

        // The subclass may return null, in which case no loader callbacks are attached.
        mAdapter = onInstanceAdapter();
        if (mAdapter != null)
            mAdapter.setLoaderListener(this);

        // The floating menu is shown only if fabVisible is set and the
        // "CHK_MOSTRAR_BOTAO_FLUTUANTE" preference is true; that preference defaults to false
        // below Ice Cream Sandwich and to true from it on.
        if (!fabVisible || !Preferencias.getBooleanPreference("CHK_MOSTRAR_BOTAO_FLUTUANTE", Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? false : true))
            mFab.setVisibility(View.GONE);

        if (fabVisible) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("BROADCAST_TRANSACAO_SALVA");
            intentFilter.addAction("BROADCAST_TRANSACAO_EXCLUIDA");
            intentFilter.addAction("BROADCAST_RANGE_DATE_CHANGED");

            // If the views are bound again, the previous receiver is removed first so that each
            // broadcast is handled only once.
            if (mBroadcastReceiver != null)
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);

            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onUpdateData(intent);
                }
            };

            // LocalBroadcastManager delivers only intents sent inside this process, such as the
            // range broadcast from BroadcastManager in onClick.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                    mBroadcastReceiver, intentFilter
            );
        }

        onAfterViews();
    }

    protected void onAfterViews() {

    }

    /**
     * Called once per view binding; the returned adapter becomes mAdapter and receives this
     * fragment as its loader listener.
     */
    abstract protected Adapter onInstanceAdapter();

    /**
     * Reads and writes the static field, so any instance can change the month that new instances
     * start on.
     */
    public LocalDate getCurrentDateInViewPager() {
        return currentDateInViewPager;
    }

    public void setCurrentDateInViewPager(LocalDate currentDateInViewPager) {
        FinancaPagerBaseFragment.currentDateInViewPager = currentDateInViewPager;
    }

    /**
     * Bound by AndroidAnnotations to the view with the method's name; it animates the button out,
     * opens the income screen, then collapses the menu after a delay.
     */
    @Click
    void fabAddGanho() {
        mFabAddGanho.animateOut();
        addGanho();
        toogleFab();
    }

    @Click
    void fabAddGasto() {
        mFabAddGasto.animateOut();
        addGasto(null);
        toogleFab();
    }

    @UiThread(delay = 250)
    protected void toogleFab() {
        mFab.toggle();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels any pending long press on the floating menu while the screen is paused.
        if (mFab.getVisibility() == View.VISIBLE)
            mFab.cancelLongPress();
    }

    /**
     * Clicking the month label jumps to App.getDataInicial(); the back button moves one month
     * earlier and any other view using this listener moves one month later, both from vInicioMonth
     * passed through DateUtils.adaptarData.
     */
    @Override
    public void onClick(View v) {
        Date inicio;
        if (v == txtMonth) {
            // The long-press tip appears only once on the expenses screen, because its flag is
            // stored before the message is shown.
            if (this instanceof GastosFragment && !App.getBooleanPreferenceByDefault("TIP_CLIQUE_LONGO_GASTOS", false)) {
                App.setBooleanPreferenceByDefault("TIP_CLIQUE_LONGO_GASTOS", true);
                App.showAppMsg(getActivity(), getString(R.string.dica_clique_longo), Style.INFO);
            }

            inicio = App.getDataInicial();
        } else
            inicio = (v == btnBackMonth ? DateUtils.GetPreviousMonth(DateUtils.adaptarData(vInicioMonth, 1)).toDate() : DateUtils.GetNextMonth(DateUtils.adaptarData(vInicioMonth, 1)).toDate());

        // The end of the range is always the end of the month of inicio; the change is applied
        // only when the broadcast comes back through onUpdateData.
        BroadcastManager.getInstance().notifyRangeChanged(inicio, DateUtils.getEndOfMonth(inicio).toDate());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu can be rebuilt while the fragment is detached; without an activity there is
        // nothing to inflate into.
        if (!isAdded() || getActivity() == null)
            return;

        // Clearing first keeps items from other pages or earlier inflations from piling up in the
        // shared toolbar.
        menu.clear();

        // TotalFragment gets a separate menu, and the export items are marked locked only in the
        // financas menu.
        if (this instanceof TotalFragment)
            inflater.inflate(R.menu.financas_outros, menu);
        else {
            inflater.inflate(R.menu.financas, menu);

            if (App.isHavePackageResources() == false) {
                menu.findItem(R.id.exportar_excel).setIcon(R.drawable.ic_bloq);
                menu.findItem(R.id.sheet_ganhos_gastos).setIcon(R.drawable.ic_bloq);
                menu.findItem(R.id.sheet_ganhos).setIcon(R.drawable.ic_bloq);
                menu.findItem(R.id.sheet_gastos).setIcon(R.drawable.ic_bloq);
            }
        }

        // Both menus must contain the transfer items, because findItem returns null for an absent
        // id and setIcon would then fail.
        if (App.isHaveResourcesGains() == false) {
            menu.findItem(R.id.transferencias).setIcon(R.drawable.ic_bloq);
            menu.findItem(R.id.transferir).setIcon(R.drawable.ic_bloq);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        MFDialog mfDialog;

        // Without the resource package, report and map items open an explanatory dialog instead of
        // their action, and the result comes from super.
        if (App.isHavePackageResources() == false && (item.getItemId() == R.id.sheet_ganhos_gastos || item.getItemId() == R.id.sheet_ganhos || item.getItemId() == R.id.sheet_gastos || item.getItemId() == R.id.mapa)) {
            mfDialog = new MFDialog(getActivity());
            mfDialog.setIdIcon(R.drawable.ic_package_download);
            mfDialog.setTextTitle(R.string.billing_title);
            mfDialog.setTextMessage(R.string.nao_possui_recurso);
            mfDialog.setTextButton1(R.string.ok);
            mfDialog.show();

            result = super.onOptionsItemSelected(item);
        } else if (App.isHaveResourcesGains() == false && (item.getItemId() == R.id.transferencias || item.getItemId() == R.id.transferir)) {
            mfDialog = new MFDialog(getActivity());
            mfDialog.setIdIcon(R.drawable.ic_pacote_ganhos);
            mfDialog.setTextTitle(R.string.recursos_ganhos_title);
            mfDialog.setTextMessage(R.string.nao_possui_recurso);
            mfDialog.setTextButton1(R.string.ok);
            mfDialog.show();

            result = super.onOptionsItemSelected(item);
        } else {
            // Handled items report true; unhandled ids reach the default branch and super.
            result = true;
            switch (item.getItemId()) {
                case R.id.calculadora: {
                    CalculatorActivity.start(getActivity(), -1, 0L);
                    break;
                }
                case R.id.add_novo_gasto: {
                    addGasto(null);
                    break;
                }
                case R.id.add_novo_ganho: {
                    addGanho();
                    break;
                }
                case R.id.transferir: {
                    Intent intent = new Intent(getActivity(), ActTransferir.class);
                    startActivity(intent);
                    break;
                }
                case R.id.transferencias: {
                    Intent intent = new Intent(getActivity(), ActTransferencias.class);
                    startActivity(intent);
                    break;
                }
                case R.id.depositar: {
                    Intent intent = new Intent(getActivity(), ActDepositar.class);
                    intent.putExtra("deposito", true);
                    startActivity(intent);
                    break;
                }
                case R.id.depositos: {
                    Intent intent = new Intent(getActivity(), ActDepositos.class);
                    intent.putExtra("data", vInicioMonth.toDate());
                    startActivity(intent);
                    break;
                }
                // Each ordering case writes a sort code into the app preferences, saves it through
                // a temporary Preferencias that is then disposed, and stores the direction in
                // "ORDENACAO_CRESC"; the two cases for one field pass the same code and differ
                // only in direction.
                case R.id.order_descricao_crescente: {
                    App.getPreferencias().setOrdenarGastos(0);
                    Preferencias p = new Preferencias();
                    p.Salvar(App.getPreferencias());
                    p.Dispose();

                    Preferencias.setBooleanPreference("ORDENACAO_CRESC", true);
                    // The loader restart applies the new order; mAdapter must be non-null here, as
                    // these cases do not check it.
                    mAdapter.notifyToLoaderRestart();
                    break;
                }
                case R.id.order_descricao_decrescente: {
                    App.getPreferencias().setOrdenarGastos(0);
                    Preferencias p = new Preferencias();
                    p.Salvar(App.getPreferencias());
                    p.Dispose();

                    Preferencias.setBooleanPreference("ORDENACAO_CRESC", false);
                    mAdapter.notifyToLoaderRestart();
                    break;
                }
                case R.id.order_data_crescente: {
                    App.getPreferencias().setOrdenarGastos(1);
                    Preferencias p = new Preferencias();
                    p.Salvar(App.getPreferencias());
                    p.Dispose();

                    Preferencias.setBooleanPreference("ORDENACAO_CRESC", true);
                    mAdapter.notifyToLoaderRestart();
                    break;
                }
                case R.id.order_data_decrescente: {
                    App.getPreferencias().setOrdenarGastos(1);
                    Preferencias p = new Preferencias();
                    p.Salvar(App.getPreferencias());
                    p.Dispose();

                    Preferencias.setBooleanPreference("ORDENACAO_CRESC", false);
                    mAdapter.notifyToLoaderRestart();
                    break;
                }
                case R.id.order_data_lanc_crescente: {
                    App.getPreferencias().setOrdenarGastos(3);
                    Preferencias p = new Preferencias();
                    p.Salvar(App.getPreferencias());
                    p.Dispose();

                    Preferencias.setBooleanPreference("ORDENACAO_CRESC", true);
                    mAdapter.notifyToLoaderRestart();
                    break;
                }
                case R.id.order_data_lanc_decrescente: {
                    App.getPreferencias().setOrdenarGastos(3);
                    Preferencias p = new Preferencias();
                    p.Salvar(App.getPreferencias());
                    p.Dispose();

                    Preferencias.setBooleanPreference("ORDENACAO_CRESC", false);
                    mAdapter.notifyToLoaderRestart();
                    break;
                }
                case R.id.order_valor_crescente: {
                    App.getPreferencias().setOrdenarGastos(2);
                    Preferencias p = new Preferencias();
                    p.Salvar(App.getPreferencias());
                    p.Dispose();

                    Preferencias.setBooleanPreference("ORDENACAO_CRESC", true);
                    mAdapter.notifyToLoaderRestart();
                    break;
                }
                case R.id.order_valor_decrescente: {
                    App.getPreferencias().setOrdenarGastos(2);
                    Preferencias p = new Preferencias();
                    p.Salvar(App.getPreferencias());
                    p.Dispose();

                    Preferencias.setBooleanPreference("ORDENACAO_CRESC", false);
                    mAdapter.notifyToLoaderRestart();
                    break;
                }
                // Each report uses the displayed range, from vInicioMonth to vFimMonth, and
                // differs only in the report type: income, expenses, or both.
                case R.id.sheet_ganhos: {
                    RelatorioExcel mRelatorioExcel = new RelatorioExcel(getActivity(), RelatorioExcel.TipoRelatorio.Receitas, null);
                    mRelatorioExcel.execute(new Date[]{vInicioMonth.toDate(), vFimMonth.toDate()});
                    break;
                }
                case R.id.sheet_gastos: {
                    RelatorioExcel mRelatorioExcel = new RelatorioExcel(getActivity(), RelatorioExcel.TipoRelatorio.Despesas, null);
                    mRelatorioExcel.execute(new Date[]{vInicioMonth.toDate(), vFimMonth.toDate()});
                    break;
                }
                case R.id.sheet_ganhos_gastos: {
                    RelatorioExcel mRelatorioExcel = new RelatorioExcel(getActivity(), RelatorioExcel.TipoRelatorio.ReceitasDespesas, null);
                    mRelatorioExcel.execute(new Date[]{vInicioMonth.toDate(), vFimMonth.toDate()});
                    break;
                }
                // Shows the legend layout in a plain dialog with the rounded theme.
                case R.id.legenda: {
                    Dialog dialog = new Dialog(getActivity(), R.style.RoundedDialogTheme);
                    dialog.setContentView(R.layout.dialog_legenda);
                    dialog.show();
                    break;
                }
                default: {
                    result = super.onOptionsItemSelected(item);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * oGanho is optional: when it is given it travels as "GanhoDescontar", and the "NewGasto"
     * extra marks the screen as creating a new entry.
     */
    public void addGasto(Ganho oGanho) {
        Intent intent = new Intent(getActivity(), ActNovoGasto.class);
        intent.putExtra("NewGasto", "NewGasto");

        if (oGanho != null)
            intent.putExtra("GanhoDescontar", oGanho);

        // Month and year are both compared. When the page shows a different month, the new entry
        // is prefilled with day 1 of that month.
        if (!DateUtils.isSameMonth(LocalDate.now(), vInicioMonth)) {
            LocalDate data = new LocalDate(vInicioMonth.getYear(), vInicioMonth.getMonthOfYear(), 1);
            intent.putExtra("DataNew", data);
        }

        // Started from the fragment with request code 1, so the result is delivered to this
        // fragment rather than only to the activity.
        startActivityForResult(intent, 1);
    }

    public void addGanho() {
        Intent intent = new Intent(getActivity(), ActNovoGanho.class);
        intent.putExtra("NewGanho", "NewGanho");

        // The same rule as in addGasto applies: in the current month no "DataNew" is sent,
        // otherwise the entry is prefilled with day 1 of the shown month.
        if (!DateUtils.isSameMonth(LocalDate.now(), vInicioMonth)) {
            LocalDate data = new LocalDate(vInicioMonth.getYear(), vInicioMonth.getMonthOfYear(), 1);
            intent.putExtra("DataNew", data);
        }

        startActivityForResult(intent, 1);
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * Empty loader callbacks that subclasses can override to react to loading and finishing.
     */
    @Override
    public void onLoaderLoading() {

    }

    @Override
    public void onLoaderFinished() {

    }

    /**
     * Desabilita a barra de navegação por meses.
     */
    public void lockBarraMes() {
        enableControlsDate(false);
    }

    /**
     * Habilita a barra de navegação por meses.
     */
    public void unlockBarraMes() {
        enableControlsDate(true);
    }

    /**
     * Disabled controls do not react to clicks, so no range broadcast is sent while the bar is
     * locked; the guard skips the call when the views may no longer be attached.
     */
    private void enableControlsDate(boolean enable) {
        if (!this.isAdded() || this.getActivity() == null)
            return;

        linearBarraMes.setEnabled(enable);
        btnBackMonth.setEnabled(enable);
        btnNextMonth.setEnabled(enable);
        txtMonth.setEnabled(enable);
    }
}
