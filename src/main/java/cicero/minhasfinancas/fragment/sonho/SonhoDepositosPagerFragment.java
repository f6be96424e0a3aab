/*
 * Lists the deposits of one goal on a pager page and lets the user narrow them to a date range.
 * setupList builds the adapter and starts loading. The filter action opens a start-date picker,
 * whose callback opens an end-date picker; each choice is written into the saved filtro, and only
 * the end choice restarts the load. Removing the filter clears both dates and reloads. Tapping a
 * deposit opens the edit dialog only when savings access is granted.
 */
package cicero.minhasfinancas.fragment.sonho;

import android.app.DatePickerDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.sonhos.SonhoDepositosAdapter;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.dialog.sonho.DepositarDialog;
import cicero.minhasfinancas.entity.SonhoDeposito;
import cicero.minhasfinancas.entity.filtro.FiltroSonhos;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * Fragmento usado para detalhar apenas os depositos de um determinado sonho
 */
@EFragment
public class SonhoDepositosPagerFragment extends SonhoDetalhesBasePagerFragment implements
        BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroSonhos>
{
    @ViewById
    ListView listView;
    @ViewById
    View emptyView;
    private SonhoDepositosAdapter adapter;
    /**
     * Kept across recreation; both dates are null when no range is applied, and getFilter stamps
     * the goal id into it before it is handed out.
     */
    @InstanceState
    FiltroSonhos filtro = new FiltroSonhos();
    /**
     * Null until onCreateOptionsMenu runs, which is why every toggle of it checks for null first.
     */
    private MenuItem removeFilterItem;

    private void showStartDatePicker()
    {
        // Without a context no dialog can be built, so the filter action quietly does nothing.
        if (getContext() == null) {
            return;
        }
        // The captured date is passed on, so the end picker also opens on today rather than on the
        // chosen start date.
        final LocalDate now = LocalDate.now();
        DatePickerDialog picker = new DatePickerDialog(getContext(), (d, y, m, day) -> onStartDateSet(now, d,
                y, m, day), now.getYear(), now.getMonthOfYear() - 1, now.getDayOfMonth());
        Toast.makeText(getContext(), R.string.data_inicio, Toast.LENGTH_SHORT).show();
        picker.show();
    }

    private void onEndDateSet(DatePicker d, int y, int m, int day)
    {
        // DatePicker months are zero-based while LocalDate months are one-based: picking March
        // delivers m = 2, which gives month 3.
        LocalDate date = new LocalDate(y, m + 1, day);
        filtro.setEndDate(date.toDate());
        // Only this second step reloads the list, so choosing just a start date does not refresh
        // it; showing the remove item lets the user undo the range.
        adapter.restartLoading();
        if (removeFilterItem != null) {
            removeFilterItem.setVisible(true);
        }
    }

    private void onStartDateSet(LocalDate now, DatePicker d, int y, int m, int day)
    {
        LocalDate date = new LocalDate(y, m + 1, day);
        // The start date is stored at once, before the end picker is even shown, so cancelling the
        // end picker leaves it set without a reload.
        filtro.setStartDate(date.toDate());

        DatePickerDialog picker = new DatePickerDialog(getContext(), (dd, mm, yy, ddd) -> onEndDateSet(dd, mm,
                yy, ddd), now.getYear(), now.getMonthOfYear() - 1, now.getDayOfMonth());
        Toast.makeText(getContext(), R.string.data_termino, Toast.LENGTH_SHORT).show();
        picker.show();
    }

    private void onDepositoClick(View view, SonhoDeposito deposito, int position)
    {
        // Without savings access, the premium upgrade dialog is shown instead of the edit dialog.
        if (!FeaturesAccess.hasSavingsAccess()) {
            VersaoPremiumDialog
                    .newInstanceForFeature(getFragmentManager(), R.string.versao_completa, R.drawable.premium_ilustration)
                    .showDialog(getFragmentManager());
            return;
        }
        DepositarDialog.newInstance(sonho, deposito).show(getFragmentManager(), "editar_depoisto");
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater)
    {
        if (!isActivityAlive()) {
            return;
        }
        inflater.inflate(R.menu.fragment_sonho_depositos, menu);
        this.removeFilterItem = menu.findItem(R.id.action_remover_filtro);
        // The remove-filter item starts hidden each time the menu is built and becomes visible
        // only after an end date is set.
        this.removeFilterItem.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDataLoaded()
    {
        // The adapter reports load start and finish through the callbacks set in setupList, and
        // these drive the loading indicator.
        toggleLoading(false);
    }

    @Override
    public void onLoadStarted()
    {
        toggleLoading(true);
    }

    @Override
    protected void setupList()
    {
        // The adapter is created only here, so refreshList, removerFiltro and the date callbacks
        // depend on this having run first.
        if (getActivity() == null) {
            return;
        }
        listView.setEmptyView(emptyView);
        adapter = new SonhoDepositosAdapter(getActivity(), LoaderManager.getInstance(this), 2);
        adapter.setCallbacks(this);
        // Each tap on a deposit is routed to onDepositoClick, which checks savings access before
        // opening the edit dialog.
        adapter.setOnItemClickListener((view, deposito, position) -> onDepositoClick(view, deposito, position));
        listView.setAdapter(adapter);
        adapter.startLoading();
    }

    @Override
    protected void refreshList()
    {
        adapter.restartLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (getActivity() == null) {
            return false;
        }
        int itemId = item.getItemId();
        if (itemId == R.id.action_filtrar) {
            filtrar();
            return true;
        }
        if (itemId == R.id.action_remover_filtro) {
            removerFiltro();
            return true;
        }
        if (itemId == R.id.calculadora) {
            calculadora();
            return true;
        }
        // Items not handled above fall through to the parent fragment's handling.
        return super.onOptionsItemSelected(item);
    }

    protected void calculadora()
    {
        ((BaseActivity) getActivity()).startCalculatorHover();
    }

    protected void filtrar()
    {
        showStartDatePicker();
    }

    protected void removerFiltro()
    {
        if (removeFilterItem != null) {
            removeFilterItem.setVisible(false);
        }
        // Null dates mean no range, so the reload runs without date limits.
        filtro.setStartDate(null);
        filtro.setEndDate(null);
        adapter.restartLoading();
    }

    @NonNull
    @Override
    public FiltroSonhos getFilter()
    {
        // The goal id is rewritten on every call, so after the base class reloads sonho on a
        // change broadcast, the next load uses the refreshed object's id.
        filtro.setGoalValue(sonho.getIdVinculado());
        return filtro;
    }
}
