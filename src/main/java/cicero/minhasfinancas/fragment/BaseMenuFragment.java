/*
 * Base fragment that keeps the current date range (start, end) and search type, and changes them
 * when a local broadcast arrives. onCreate opens the range at App's "today" through the end of
 * that month and pushes that start to the drawer activity's month view. It then registers one
 * receiver for the range, saved-transaction and deleted-transaction actions, plus any actions a
 * subclass adds in createIntentFilter. Every broadcast the receiver gets ends in onRangeChanged,
 * which subclasses override to reload. onDestroy unregisters the receiver.
 */
package cicero.minhasfinancas.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;

import java.util.Date;

import org.joda.time.LocalDate;

public class BaseMenuFragment extends FragmentMF implements ActionMode.Callback {

    /**
     * Inclusive range read by subclasses through getStartDate and getEndDate, for example to build
     * query filters.
     */
    private LocalDate startDate;
    private LocalDate endDate;
    private Filtro.TypeSearch typeSearch;
    private BroadcastReceiver rangeReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startDate = App.getInstance().getToday();
        endDate = DateUtils.lastDayOfMonth(startDate);
        typeSearch = Filtro.TypeSearch.NEUTRAL;

        // getDrawerActivity returns null while the fragment is detached or hosted by another
        // activity type, so the month view update is skipped then.
        BaseDrawerActivity activity = getDrawerActivity();
        if (activity != null) {
            activity.setMonthViewDate(startDate);
        }

        setHasOptionsMenu(true);

        // Only the range action replaces the fields; the save and delete actions call
        // onRangeChanged with the range unchanged, so subclasses reload the same period.
        rangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UIUtils.dismissProgressDialog();
                if (intent.getAction().equals("BROADCAST_RANGE_DATE_CHANGED")) {
                    typeSearch = (Filtro.TypeSearch) intent.getSerializableExtra("type");
                    // The new start is stored globally in App first and then read back, so other
                    // screens see the same "today".
                    App.getInstance().setToday((LocalDate) intent.getSerializableExtra("inicio"));
                    startDate = App.getInstance().getToday();
                    endDate = (LocalDate) intent.getSerializableExtra("fim");
                }
                onRangeChanged(typeSearch, startDate, endDate, intent);
            }
        };

        // Subclass actions are added to the filter first, and the three base actions are appended
        // to it.
        IntentFilter filter = createIntentFilter();
        filter.addAction("BROADCAST_RANGE_DATE_CHANGED");
        filter.addAction("BROADCAST_TRANSACAO_SALVA");
        filter.addAction("BROADCAST_TRANSACAO_EXCLUIDA");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(rangeReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would keep its
        // reference to this fragment after destruction.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(rangeReceiver);
    }

    @Nullable
    public BaseDrawerActivity getDrawerActivity() {
        if (isActivityAlive() && getActivity() instanceof BaseDrawerActivity) {
            return ((BaseDrawerActivity) getActivity());
        }
        return null;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    /**
     * FILTRA DIRETAMENTE NO INTENTFILTER QUAL O TIPO DE BROADCAST QUE VOCÊ QUER RECEBER
     */
    protected IntentFilter createIntentFilter() {
        return new IntentFilter();
    }

    protected void onRangeChanged(Filtro.TypeSearch type, LocalDate inicio, LocalDate fim, Intent intent) {
    }

    public Filtro.TypeSearch getTypeSearch() {
        return typeSearch;
    }

    /**
     * Sets the range to the whole month of the given date, for example the 15th of a 30-day month
     * gives day 1 to day 30; unlike the receiver, this leaves App's "today" and typeSearch
     * untouched.
     */
    protected final void setMonthOf(Date date) {
        startDate = DateUtils.toLocalDate(date).withDayOfMonth(1);
        endDate = DateUtils.toLocalDate(date).dayOfMonth().withMaximumValue();
    }

    /**
     * Action-mode callbacks return false, so no action mode is started unless a subclass overrides
     * them.
     */
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {

    }
}
