/*
 * Shows a month calendar of the active profile's finances and, for one selected day, its revenue,
 * expense and transfer totals plus a balance. Selecting a day stores it, then loadTotals queries
 * the three stores off the UI thread and hands the sums to showTotals on the UI thread. Changing
 * the month, or a local broadcast about saved or deleted transactions or a changed date range,
 * goes through refreshCalendar, loadDecorators and applyDecorators, which load the month's
 * statements in the background and mark the days. The add and view buttons open dialogs that start
 * the matching create or list screens for the selected day. The menu can jump back to the current
 * month or start calendar integration.
 */
package cicero.minhasfinancas.fragment.menu;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity_;
import cicero.minhasfinancas.activity.receita.NovaReceitaActivity_;
import cicero.minhasfinancas.activity.receita.ReceitasActivity_;
import cicero.minhasfinancas.activity.transferencia.NovaTransferenciaActivity_;
import cicero.minhasfinancas.activity.transferencia.TransferenciasActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.Extratos;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dal.Transferencias;
import cicero.minhasfinancas.dialog.DialogIntegracaoCalendario;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.entity.system.Extrato;
import cicero.minhasfinancas.fragment.BaseMenuFragment;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.manager.android_permissions.AndroidPermissionsManager;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.array.ArrayList;
import cicero.minhasfinancas.util.calendario.ProcessDecorators;
import cicero.minhasfinancas.util.calendario.decorators.FinancaDecorator;
import cicero.minhasfinancas.util.calendario.decorators.TodayDecorator;
import cicero.minhasfinancas.util.date.CalendarEvent;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@EFragment
public class CalendarFragment extends BaseMenuFragment implements OnDateSelectedListener, OnMonthChangedListener {

    /**
     * Views are bound by id after inflation and set back to null when the view is destroyed, so
     * methods that can run late check them for null first.
     */
    @ViewById
    MaterialCalendarView calendarView;
    @ViewById
    TextView selectedDayLabel;
    @ViewById
    TextView revenueTotalText;
    @ViewById
    TextView expenseTotalText;
    @ViewById
    TextView transferTotalText;
    @ViewById
    TextView balanceText;
    @ViewById
    View visualizeButton;
    @ViewById
    LinearLayout adsLayout;

    /**
     * Created in initViews and unregistered in onDestroy.
     */
    private BroadcastReceiver transactionReceiver;

    /**
     * These three sums always come from the latest successful loadTotals. They decide which
     * options the view button offers, and they are kept across recreation.
     */
    @InstanceState
    double totalReceitas = 0.0f;
    @InstanceState
    double totalDespesas = 0.0f;
    @InstanceState
    double totalTransferencias = 0.0f;
    /**
     * The day whose totals are shown and whose lists the view button opens. It is kept across
     * recreation and falls back to today in initViews.
     */
    @InstanceState
    Date selectedDate = null;

    /**
     * Held so onMonthChanged can show or hide this item. It stays null until the menu is inflated.
     */
    private MenuItem currentMonthItem;


    @Override
    public void onProfileChanged(@NonNull Profile oldProfile, @NonNull Profile newProfile) {
        super.onProfileChanged(oldProfile, newProfile);
        // After a profile switch the totals are reloaded for the selected date, or today if none.
        loadTotals(selectedDate != null ? selectedDate : LocalDate.now().toDate());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.calendario, menu);
        // Hidden at first because the calendar opens on the current month. onMonthChanged shows it
        // once another month is displayed.
        currentMonthItem = menu.findItem(R.id.mes_atual);
        currentMonthItem.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        if(transactionReceiver!=null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(transactionReceiver);
        super.onDestroy();
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        // The "current month" item is only offered while another month is shown
        if(currentMonthItem!=null)
            currentMonthItem.setVisible(!DateUtils.toLocalDate(widget.getCurrentDate().getDate()).withDayOfMonth(1).isEqual(LocalDate.now().withDayOfMonth(1)));
        // The month's decorators are added without clearing the ones already on the calendar.
        refreshCalendar(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.integra_calendario:
                integrateCalendar();
                return true;
            case R.id.mes_atual:
                // Moving the calendar fires onMonthChanged, which hides this item again and loads
                // that month's markings.
                calendarView.setCurrentDate(new CalendarDay(LocalDate.now().toDate()));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        selectedDate = date.getDate();
        // The app-wide reference date is set to the first day of the selected day's month, not the
        // day itself.
        App.getInstance().setToday(DateUtils.toLocalDate(selectedDate).withDayOfMonth(1));
        selectedDayLabel.setText(getString(R.string.transacoes) + " " + DateUtils.dateFormat.format(date.getDate()));
        loadTotals(date.getDate());
    }

    @AfterViews
    void initViews() {
        // The ad view is rebuilt from the hosting activity each time the views are set up.
        // removeAllViews stops a second ad from piling up.
        if (getActivity() != null && App.getInstance().shouldShowAds()) {
            adsLayout.setVisibility(View.VISIBLE);
            adsLayout.removeAllViews();
            adsLayout.addView(((BaseActivity) getActivity()).createAdView());
        }
        if (selectedDate == null) {
            selectedDate = LocalDate.now().toDate();
        }
        setHasOptionsMenu(true);
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);
        // Today's marker is added before any finance decorators, and applyDecorators re-adds it
        // whenever it clears the calendar.
        calendarView.addDecorator(new TodayDecorator());
        calendarView.setSelectedDate(selectedDate);
        selectedDayLabel.setText(getString(R.string.app_finances) + " " + DateUtils.dateFormat.format(new Date()));
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_TRANSACAO_SALVA");
        filter.addAction("BROADCAST_TRANSACAO_EXCLUIDA");
        filter.addAction("BROADCAST_RANGE_DATE_CHANGED");
        // Any of the three broadcasts reloads the shown month with clear set to true, so markings
        // for removed transactions disappear. The day totals are not reloaded here.
        transactionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshCalendar(true);
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(transactionReceiver, filter);
        // The day totals and the month markings load in parallel. Each one finishes on the UI
        // thread independently.
        loadTotals(selectedDate);
        refreshCalendar(false);
    }

    @Click
    void onAddButtonClick() {
        // The order of these labels is the contract with addTransaction: 0 is revenue, 1 is
        // expense, 2 is card expense, and 3 is transfer.
        String[] ops = new String[]{getContext().getString(R.string.receita),
                getContext().getString(R.string.despesa),
                getContext().getString(R.string.despesa) + " " + getString(R.string.cartao2).toLowerCase(),
                getContext().getString(R.string.transferencia)};
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        // The title uses the calendar's own selected day, which is also what addTransaction passes
        // on.
        builder.setTitle(getString(R.string.em_maiusculo) + " " + DateUtils.formatDayLabel(calendarView.getSelectedDate().getDate(), false).toLowerCase());
        builder.setItems(ops, (dialog, which) -> addTransaction(dialog, which));
        builder.show();
    }

    private void addTransaction(DialogInterface dialog, int which) {
        Intent intent;
        switch (which) {
            case 0:
                // Revenue and transfer screens get the selected day through their intent builders.
                // A plain expense gets it as the "data" extra.
                intent = NovaReceitaActivity_.intentBuilder(getContext()).setData(DateUtils.toLocalDate(calendarView.getSelectedDate().getDate())).get();
                break;
            case 1:
                intent = new Intent(getActivity(), NovaDespesaActivity_.class);
                intent.putExtra("NewGasto", "NewGasto");
                intent.putExtra("data", calendarView.getSelectedDate().getDate());
                break;
            // A card expense is started with the flag only, without the selected date.
            case 2:
                intent = new Intent(getActivity(), NovaDespesaActivity_.class);
                intent.putExtra("NewGasto", "NewGasto");
                intent.putExtra("despesa_cartao", true);
                break;
            // The default branch handles index 3, the transfer option.
            default:
                intent = NovaTransferenciaActivity_.createIntentBuilder(getContext()).date(DateUtils.toLocalDate(calendarView.getSelectedDate().getDate())).get();
                break;
        }
        startActivity(intent);
    }

    @Click
    void onVisualizeClick() {
        // Only categories with a non-zero total for the selected day are offered. With none, the
        // click does nothing. With exactly one, its list opens directly without a dialog.
        List<String> options = new ArrayList<>();
        if (totalReceitas != 0)
            options.add(getString(R.string.receitas));
        if (totalDespesas != 0)
            options.add(getString(R.string.despesas));
        if (totalTransferencias != 0)
            options.add(getString(R.string.transferencias));
        if (!options.isEmpty()) {
            if (options.size() == 1) {
                openTransactionList(options.get(0));
            } else {
                String[] ops = new String[options.size()];
                options.toArray(ops);
                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.em_maiusculo) + " " + DateUtils.formatDayLabel(calendarView.getSelectedDate().getDate(), false).toLowerCase());
                builder.setItems(ops, (dialog, which) -> onListItemSelected(options, dialog, which));
                builder.show();
            }
        }
    }

    private void onListItemSelected(List<String> options, DialogInterface dialog, int which) {
        // The index refers to the filtered options list, not to a fixed category order.
        String selectedOption = options.get(which);
        openTransactionList(selectedOption);
    }

    private void openTransactionList(String selectedOption) {
        // The category is matched by its localized label, so these resource strings must stay
        // equal to the ones added in onVisualizeClick.
        if (selectedOption.equals(getString(R.string.receitas))) {
            ReceitasActivity_.createIntent(getActivity()).date(selectedDate).start();
        } else if (selectedOption.equals(getString(R.string.despesas))) {
            DespesasActivity_.intentBuilder(getContext()).date(selectedDate).start();
        } else if (selectedOption.equals(getString(R.string.transferencias))) {
            TransferenciasActivity_.intentBuilder(getActivity()).setData(selectedDate).start();
        }
    }

    /**
     * Runs on a background thread. Passing the same date as start and end limits each query to one
     * day.
     */
    @Background
    void loadTotals(Date date) {
        Receitas mdbReceitas = new Receitas();
        Despesas mdbDespesas = new Despesas();
        Transferencias mdbTransferencias = new Transferencias();
        try {
            int profileId = ProfileManager.getInstance().getProfileId();
            // The two boolean flags, and the two trailing null filters used on revenue and
            // expenses, are passed as they stand. Their meaning lies in the store classes.
            totalReceitas = mdbReceitas.totalDiaEspecifico(ProfileManager.getInstance().getProfileId(), date, date, false, null, null);
            totalDespesas = mdbDespesas.sumTotalByCategory(profileId, date, date, true, true,false, null, null);
            totalTransferencias = mdbTransferencias.getTotalForPeriod(ProfileManager.getInstance().getProfileId(), date, date);
            // The sums are handed to the UI thread as arguments, not read back from the fields.
            showTotals(totalReceitas, totalDespesas, totalTransferencias);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            // The finally block releases all three stores on both success and failure.
            mdbReceitas.dispose();
            mdbDespesas.dispose();
            mdbTransferencias.dispose();
        }
    }

    @UiThread
    void refreshCalendar(boolean restart) {
        // Returns early once the activity is gone or the view is destroyed, because a late
        // broadcast or month change may arrive then.
        if(!isActivityAlive() || calendarView == null)
            return;
        // The calendar's shown month is read here on the UI thread before the database work moves
        // to the background.
        loadDecorators(calendarView.getCurrentDate().getDate(), restart);
    }

    @Background
    void loadDecorators(Date currentDate, boolean clear) {
        Extratos extratosMdl = new Extratos();
        // Loads the statements for the month around currentDate. ProcessDecorators then turns them
        // into day decorators styled by the current theme.
        List<Extrato> extratos = extratosMdl.loadCalendar(ProfileManager.getInstance().getProfileId(), currentDate, false);
        extratosMdl.dispose();
        List<FinancaDecorator> decorators = ProcessDecorators.buildDecorators(getActivity(), ThemeApplication.getCurrentTheme(), currentDate, extratos);
        applyDecorators(clear, decorators);
    }

    @UiThread
    void applyDecorators(boolean clear, List<FinancaDecorator> decorators) {
        if (calendarView != null && isActivityAlive()) {
            if (clear) {
                // removeDecorators also removes today's marker, so it is added back right away.
                // When clear is false, the new decorators are added on top of the existing ones.
                calendarView.removeDecorators();
                calendarView.addDecorator(new TodayDecorator());
            }
            calendarView.addDecorators(decorators);
        }
    }

    @UiThread
    void showTotals(double totalReceitas, double totalDespesas, double totalTransferencias) {
        // Nothing is drawn once the activity is no longer alive. Each view is checked on its own
        // because any of them may already be null.
        if(!isActivityAlive())
            return;
        if(visualizeButton != null) {
            // The view button is only visible when at least one total is non-zero. INVISIBLE keeps
            // its place in the layout.
            if (totalReceitas == 0 && totalDespesas == 0 && totalTransferencias == 0)
                visualizeButton.setVisibility(View.INVISIBLE);
            else
                visualizeButton.setVisibility(View.VISIBLE);
        }
        if(revenueTotalText != null)
            revenueTotalText.setText(NumberUtil.formatCurrency(totalReceitas));
        if(expenseTotalText != null)
            expenseTotalText.setText(NumberUtil.formatCurrency(totalDespesas));
        if(balanceText != null) {
            // The balance leaves out transfers. For example, 500.00 revenue and 320.00 expenses
            // show 180.00 even when there are transfers.
            double saldo = totalReceitas - totalDespesas;
            NumberUtil.displayCurrencyDefault(balanceText, saldo, false);
        }
        if(transferTotalText != null)
            transferTotalText.setText(NumberUtil.formatCurrency(totalTransferencias));
    }

    private void integrateCalendar() {
        // The checks run in order: the premium feature first, then both calendar permissions, then
        // at least one device calendar.
        if (!FeaturesAccess.hasSavingsAccess()) {
            VersaoPremiumDialog.getOrCreateDialog(getFragmentManager(), R.string.versao_completa, R.string.info_produto_calendario, R.drawable.premium_ilustration).showDialog(getFragmentManager());
        } else if (!AndroidPermissionsManager.getInstance().isPermissionGranted(Manifest.permission.WRITE_CALENDAR) || !AndroidPermissionsManager.getInstance().isPermissionGranted(Manifest.permission.READ_CALENDAR)) {
            // Both permissions are requested together when either one is missing. The user has to
            // pick the menu item again after granting them.
            AndroidPermissionsManager.getInstance().postPermissionsRequest(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, R.string.motivo_permissao_calendario);
        } else {
            try {
                CalendarEvent calendarEvent = new CalendarEvent(getActivity(), "1");
                // When no calendar is found, or reading calendars throws, the same "not
                // compatible" information dialog is shown.
                if (calendarEvent.getCalendars().size() <= 0) {
                    AlertDialog.createFromResIds(getContext(), R.string.informacao, R.string.calendario_nao_compativel);
                } else {
                    DialogIntegracaoCalendario.newInstance().show(getFragmentManager(), "integracao_calendario");
                }
            } catch (Exception ex) {
                AlertDialog.createFromResIds(getContext(), R.string.informacao, R.string.calendario_nao_compativel);
            }
        }
    }
}
