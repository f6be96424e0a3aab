/*
 * Shows one month of statement entries for either a bank account or a credit card, with the kind
 * decided by the subclass and by the object getExtratoSource returns. onPostCreate sets up the
 * toolbar, the default month and the filter, then loads the source in the background; that load
 * refreshes the header and calls reloadExtrato. buildExtrato runs on a serial background queue. It
 * queries the month's entries, groups them into day sections with total rows, optionally reverses
 * them, and hands the list to showExtrato on the UI thread. Month changes, search text,
 * filter-dialog results and local transaction broadcasts all lead back to reloadExtrato. Export
 * asks for a file first and writes the spreadsheet once both the file and the adapter exist.
 */
package cicero.minhasfinancas.activity.extrato;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.base.BaseAddTransacaoActivity;
import cicero.minhasfinancas.activity.cartao_credito.ExtratoCartaoActivity;
import cicero.minhasfinancas.activity.conta.ExtratoContaActivity;
import cicero.minhasfinancas.adapter.base.BaseAdapter;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Extratos;
import cicero.minhasfinancas.dialog.DialogConfigurarExtrato;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroExtrato;
import cicero.minhasfinancas.entity.system.Extrato;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.ExtratoPreferences;
import cicero.minhasfinancas.util.MimeTypes;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.excel.GerarPlanilhaExtrato;
import cicero.minhasfinancas.util.finances.ContaUtil;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.views.EmptyView;
import cicero.minhasfinancas.views.NavigatorMonthView;
import cicero.minhasfinancas.views.PinnedSectionListView;
import cicero.minhasfinancas.views.SearchViewIon;
import cicero.minhasfinancas.views.row.ExtratoRowView;
import cicero.minhasfinancas.views.row.ExtratoRowView_;
import cicero.minhasfinancas.views.row.ExtratoSecaoRowView_;
import cicero.minhasfinancas.views.row.RowView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * T is the statement source; getConta and getCartao test it with instanceof, so only a Conta or a
 * CartaoCredito gives a working screen. Subclasses supply getExtratoSource and setData, which the
 * loaders and buildExtrato call to swap in a freshly queried copy.
 */
@EActivity
public abstract class ExtratoBaseActivity<T> extends BaseAddTransacaoActivity implements NavigatorMonthView.OnChangeMonthListener,
        SearchView.OnQueryTextListener {

    /**
     * Kept across recreation. When non-empty, buildExtrato switches to search mode and
     * onCreateOptionsMenu reopens the search field with it.
     */
    @InstanceState
    protected String query;
    /**
     * Sum of the unpaid debit amounts seen by the last buildExtrato run, reset to zero at the
     * start of each run. For cards it feeds the invoice rows and the toolbar subtitle.
     */
    protected double totalPendingDebit = 0.0;

    /**
     * First day of the shown month. When no extra is given, onPostCreate fills it in;
     * onMonthChanged replaces it, and buildExtrato uses it as the filter start, with the end of
     * that month as the filter end.
     */
    @Extra
    protected LocalDate startDate;

    @ViewById
    protected PinnedSectionListView listView;

    @ViewById
    protected EmptyView emptyView;

    @ViewById
    protected TextView titleView;

    @ViewById
    protected TextView balanceView;

    @ViewById
    protected TextView dateView;

    @ViewById
    protected TextView secondaryValueView;

    @ViewById
    protected TextView labelView;

    @ViewById
    protected NavigatorMonthView navigatorView;

    @ViewById
    protected Toolbar toolbar;

    @ViewById
    protected CircleImageView iconImage;

    @ViewById
    protected ImageView iconFallback;

    /**
     * Used only by onMonthChanged, for the account month label.
     */
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM/yyyy");
    /**
     * Reattached by the tag "config_ex" in onPostCreate, so a dialog open before recreation keeps
     * delivering results.
     */
    private DialogConfigurarExtrato configDialog;
    /**
     * Routes results from the configuration dialog to onFilterResult.
     */
    private ResultReceiverIon resultReceiver;
    /**
     * Built from preferences in onPostCreate, replaced by onFilterResult and changed in place by
     * buildExtrato and updateHeader.
     */
    private FiltroExtrato filtro;
    /**
     * Set once in onPostCreate from the subclass type; every branch between the account and card
     * paths reads it.
     */
    private boolean isConta;
    /**
     * Copied from the source's id in updateHeader. buildExtrato passes it to setSelectedId for
     * accounts, and to setYearFilter (cast to int) for cards.
     */
    @InstanceState
    protected long accountId;
    /**
     * Null until the first showExtrato; each build replaces it. Export and scroll restoring depend
     * on whether it exists.
     */
    private ExtratoAdapter adapter;

    /**
     * Fills the header from the current source. When loadSaldoConta is true, it ends by rebuilding
     * the statement, and that is how the background loaders chain into the first build.
     */
    @SuppressLint("SimpleDateFormat")
    protected void updateHeader(boolean loadSaldoConta) {
        // An account screen whose source is not a Conta closes itself instead of showing a header.
        if (isConta) {
            if (getConta() == null) {
                finish();
                return;
            }

            iconFallback.setVisibility(View.GONE);
            // The round icon is shown only when the account image has a non-zero icon resource;
            // the square fallback is never used for accounts.
            if (getConta().getImagem() != null && getConta().getImagem().getIconRes() != 0) {
                iconImage.setImageResource(getConta().getImagem().getIconRes());
            } else {
                iconImage.setVisibility(View.GONE);
            }

            if (ThemeApplication.isColoredTheme()) {
                final int conta_color = getResources().getColor(R.color.colorPrimary);
                applyThemeColors(conta_color, getResources().getColor(R.color.colorPrimaryDark));
                navigatorView.setBarColor(conta_color);
            }

            // An image id of -1 means the account has no image, so the generic "outros" title is
            // used.
            if (getConta().getImageId() != -1) {
                setTitleText(getConta().getImagem().getNome());
            } else {
                setTitleRes(R.string.outros);
            }

            accountId = getConta().getId();

            String title = getConta().getDescricao();
            // valueText keeps the formatted opening balance; dateText keeps the upper-cased month
            // label of startDate.
            valueText = NumberUtil.formatCurrency(getConta().getSaldo().getSaldoInicial());
            dateText = new SimpleDateFormat("MMM/yyyy").format(startDate.toDate()).toUpperCase();

            titleView.setText(title);
            NumberUtil.displaySignedAmountDefault(balanceView, getConta().getSaldo().getSaldoInicial(), false);
            // The secondary value is the balance at startDate, through getSaldoEm.
            NumberUtil.displaySignedAmountDefault(secondaryValueView, getConta().getSaldo().getSaldoEm(startDate), false);
            dateView.setText(dateText);
        }

        // At most one branch does work: on an account screen getCartao is null, and on a card
        // screen isConta is false.
        if (getCartao() != null) {
            // Card statements never include future entries, whatever the saved preference says.
            filtro.setShowFuture(false);
            final int conta_color = getCartao().getCor();
            setTitleRes(R.string.extrato);

            if (ThemeApplication.isColoredTheme()) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(conta_color));
                }
                navigatorView.setBarColor(conta_color);
                // The status bar gets a darker version of the card color, while the action bar and
                // navigator use the color itself.
                setStatusBarColor(BaseActivity.darkenColor(getCartao().getCor()));
            }

            int iconRes = getCartao().getCircleImageId();
            // A circle image id of -1 means there is no round icon, so the card's square image
            // goes into the fallback view instead.
            if (iconRes == -1) {
                iconFallback.setImageResource(getCartao().getImageId());
                iconFallback.setVisibility(View.VISIBLE);
                iconImage.setVisibility(View.GONE);
            } else {
                iconImage.setImageResource(iconRes);
                iconImage.setVisibility(View.VISIBLE);
                iconFallback.setVisibility(View.GONE);
            }

            accountId = getCartao().getId();

            // For cards the header captions become limit and invoice, and the secondary value
            // shows the available limit.
            String desc_label = getString(R.string.limite);
            String desc_referencia = getString(R.string.fatura);

            String title = getCartao().getNome();
            valueText = NumberUtil.formatCurrency(getCartao().getLimite());
            // Cards show the full due date with the day, not just the month.
            dateText = new SimpleDateFormat("dd/MMM/yyyy").format(getCartao().getDataVencimento()).toUpperCase();

            secondaryValueView.setText(NumberUtil.formatCurrency(getCartao().getLimiteDisponivel()));
            titleView.setText(title);
            balanceView.setText(valueText);
            dateView.setText(dateText);

            ((TextView) findViewById(R.id.textViewDescValue)).setText(desc_label);
            ((TextView) findViewById(R.id.textViewDescReferencia)).setText(desc_referencia);
            labelView.setText(R.string.limite_disponivel);
        }

        if (loadSaldoConta) {
            reloadExtrato(false);
        }
    }

    /**
     * Re-reads getExtratoSource on every call, so after setData it reflects the new object; null
     * for an account source or no source.
     */
    private CartaoCredito getCartao() {
        return getExtratoSource() instanceof CartaoCredito ? (CartaoCredito) getExtratoSource() : null;
    }

    private Conta getConta() {
        return getExtratoSource() instanceof Conta ? (Conta) getExtratoSource() : null;
    }

    /**
     * Gives the add-transaction base class the account being viewed; null on card screens.
     */
    @Override
    protected Conta getContaAtual() {
        return getConta();
    }

    private String valueText;
    private String dateText;
    /**
     * Registered at the end of onPostCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver dataReceiver;

    /**
     * When export is not available to the user, the item only gets a lock icon and stays
     * clickable; onOptionsItemSelected then shows the premium dialog.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.extrato, menu);

        if ((this instanceof ExtratoContaActivity && !FeaturesAccess.canExportExtratoConta()) || (this instanceof ExtratoCartaoActivity && !FeaturesAccess.canExportExtratoCartao())) {
            MenuItem exportar = menu.findItem(R.id.exportar);
            exportar.setIcon(R.drawable.ic_bloq);
        }

        final MenuItem item = menu.findItem(R.id.action_search);
        SearchViewIon searchView = SearchViewIon.fromMenuItem(item);
        searchView.setQueryHint(getString(R.string.pesquisar));
        searchView.setOnQueryTextListener(this);
        // After recreation the saved query is put back and focus is cleared, so the restored
        // search field does not take input focus.
        if (query != null && query.length() > 0) {
            searchView.expandSearch();
            searchView.setQuery(query);
            searchView.clearFocus();
        }

        return true;
    }

    /**
     * Unregistering keeps the local broadcast manager from holding on to this activity after it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(dataReceiver);

        super.onDestroy();
    }

    /**
     * Name used for the export file name and the spreadsheet; an empty string when the source is
     * neither kind.
     */
    protected String getNomeConta() {
        if (getConta() != null) {
            return getConta().getDescricao();
        } else if (getCartao() != null) {
            return getCartao().getNome();
        }
        return "";
    }

    protected abstract T getExtratoSource();

    /**
     * Kept across recreation, so a file chosen after the activity is rebuilt still triggers the
     * export.
     */
    @InstanceState
    protected boolean exportPending = false;
    /**
     * Not saved in instance state; it holds a chosen file only until the next showExtrato builds
     * an adapter.
     */
    private DocumentFile pendingExportFile;

    /**
     * The configuration dialog sends its results through resultReceiver to onFilterResult. Export
     * is refused with the premium dialog when locked. Otherwise it starts only once an adapter
     * exists: it marks the export as pending and asks for an Excel file, whose outcome arrives in
     * onFileSelected or onFileSaveCancelled.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_config:
                configDialog = DialogConfigurarExtrato.newInstance(getTipoExtrato(), resultReceiver);
                configDialog.show(getSupportFragmentManager(), "config_ex");
                return true;
            case R.id.calculadora:
                startCalculatorHover();
                return true;
            case R.id.exportar:
                if ((this instanceof ExtratoContaActivity && !FeaturesAccess.canExportExtratoConta()) || (this instanceof ExtratoCartaoActivity && !FeaturesAccess.canExportExtratoCartao())) {
                    VersaoPremiumDialog.newInstanceForFeature(getSupportFragmentManager(), R.string.versao_completa, R.drawable.premium_ilustration)
                            .showDialog(getSupportFragmentManager());
                    return super.onOptionsItemSelected(item);
                }
                if (adapter != null) {
                    exportPending = true;
                    String fileName = GerarPlanilhaExtrato.buildFileName(this, getNomeConta());
                    saveFile(fileName, MimeTypes.excelMimeType, null);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any subclass other than the card one counts as an account; the result picks the preference
     * set and the dialog variant.
     */
    public final DialogConfigurarExtrato.TipoExtrato getTipoExtrato() {
        return this instanceof ExtratoCartaoActivity ? DialogConfigurarExtrato.TipoExtrato.CARTAO_CREDITO : DialogConfigurarExtrato.TipoExtrato.CONTA;
    }

    /**
     * The order matters: isConta must be set before updateHeader and the loaders branch on it,
     * startDate must exist before updateHeader formats it, and filtro must exist before
     * updateHeader changes it.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        isConta = this instanceof ExtratoContaActivity;

        // Set our toolbar
        setSupportActionBar(toolbar);
        setTitleText("");
        setToolbarElevation(0.0F);

        listView.setEmptyView(emptyView);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // With no start date passed in, cards open on the first day of the current invoice month
        // and accounts on the first day of the current month.
        if (startDate == null) {
            if (getCartao() != null) {
                // Example: a current invoice date on day 17 of a month becomes day 1 of that same
                // month.
                startDate = getCartao().getLocalDataFaturaAtual().withDayOfMonth(1);
            } else {
                startDate = App.getInstance().getToday().withDayOfMonth(1);
            }
        }

        resultReceiver = new ResultReceiverIon((receiver, requestCode, resultData, reload) -> {
            onFilterResult(receiver, requestCode, resultData, reload);
        });

        // The navigator only changes months here; its month filter is switched off.
        navigatorView.setMonthFilterEnabled(false);
        filtro = ExtratoPreferences.buildFiltroFromPrefs(getTipoExtrato());
        configDialog = (DialogConfigurarExtrato) findBottomSheetDialog("config_ex", resultReceiver);

        // Passes false so no build starts before the source is loaded; loadConta and loadCartao
        // later call updateHeaderAndReload, which passes true.
        updateHeader(false);

        // The loading state stays on until showExtrato hides it at the end of the first build.
        setLoading(true);

        if (isConta) {
            if (getConta() == null) {
                finish();
                return;
            }
            loadConta();
        } else {
            if (getCartao() == null) {
                finish();
                return;
            }
            loadCartao();
        }

        navigatorView.setMonth(startDate);
        navigatorView.setOnChangeMonthListener(this);

        // Skips broadcasts whose serializable payload is an Extrato. For any other saved or
        // deleted transaction, it recalculates balances on a new thread, refetches the account as
        // of now, then refreshes the header values and forces a rebuild on the UI thread.
        dataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BroadcastManager.getSerializableValue(intent) != null && BroadcastManager.getSerializableValue(intent) instanceof Extrato)
                    return;
                new Thread(() -> {

                    // Recalculate balances between the shown month and today
                    LocalDate currentMonth = navigatorView.getStartMonth().withDayOfMonth(1);
                    LocalDate today = LocalDate.now();

                    if (getConta() != null) {
                        ContaUtil.recalculateBalance(getConta().getId(), DateUtils.minDate(currentMonth, today), DateUtils.maxDate(currentMonth, today));
                    } else if (getCartao() != null && getCartao().getIdConta() != null) {
                        ContaUtil.recalculateBalance(getCartao().getIdConta(), DateUtils.minDate(currentMonth, today), DateUtils.maxDate(currentMonth, today));
                    }

                    // Only accounts are refetched here; a card is refetched later by buildExtrato,
                    // because the rebuild is forced.
                    if (getConta() != null) {
                        Contas contas = new Contas();
                        setData((T) contas.findContaByIdAndDate(getConta().getId(), new Date()));
                        contas.dispose();
                    }

                    // Refresh
                    runOnUiThread(() -> {
                        onDataChanged();
                        if (getConta() != null && balanceView != null && secondaryValueView != null) {
                            NumberUtil.displaySignedAmountDefault(balanceView, getConta().getSaldo().getSaldoInicial(), false);
                            // Shows the current balance right away; showExtrato later calls
                            // updateSaldoLabels, which picks the value that fits the shown month.
                            NumberUtil.displaySignedAmountDefault(secondaryValueView, getConta().getSaldo().getSaldoAtual(), false);
                        }

                        reloadExtrato(true);
                    });


                }).start();
            }
        };

        // Only these two action names reach dataReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_TRANSACAO_EXCLUIDA");
        intentFilter.addAction("BROADCAST_TRANSACAO_SALVA");

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(dataReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any progress dialog UIUtils still shows when the screen returns to the
        // foreground.
        UIUtils.dismissProgressDialog();
    }

    /**
     * Only a result flagged for reload is used. It replaces the whole filter with the one in the
     * bundle under "filtro" and rebuilds without refetching the source.
     */
    private void onFilterResult(ResultReceiverIon receiver, int requestCode, Bundle resultData, boolean reload) {
        if (reload) {
            filtro = (FiltroExtrato) resultData.get("filtro");
            reloadExtrato(false);
        }
    }

    /**
     * Runs on a background thread. It replaces the card with one queried by id and last invoice
     * date. Any failure is reported to Crashlytics and the previous card is kept, and the data
     * access object is disposed either way. The header refresh and first build then run on the UI
     * thread.
     */
    @Background
    protected void loadCartao() {
        if (getCartao() == null) {
            finish();
            return;
        }
        CartoesCredito cartoesCredito = new CartoesCredito();
        try {
            setData((T) cartoesCredito.findById(getCartao().getId().intValue(), getCartao().getDataUltimaFatura()));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            cartoesCredito.dispose();
        }
        runOnUiThread(() -> updateHeaderAndReload());
    }

    /**
     * The account is refetched, as of the date of its current balance, only when the withBalance
     * extra is true; otherwise the account passed in is used as it is.
     */
    @Background
    protected void loadConta() {
        if (getConta() == null) {
            finish();
            return;
        }
        if (withBalance) {
            Contas contas = new Contas();
            try {
                setData((T) contas.findContaByIdAndDate(getConta().getId(), getConta().getSaldo().getData().toDate()));
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            } finally {
                contas.dispose();
            }
        }
        runOnUiThread(() -> updateHeaderAndReload());
    }

    @Extra
    protected boolean withBalance;

    /**
     * Declared final, so subclasses cannot change what happens when the layout is ready.
     */
    @Override
    protected final void onLayoutReady() {
        super.onLayoutReady();
    }

    /**
     * Submitting and typing both store the text and rebuild. Returning false leaves the
     * SearchView's own handling in place.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        this.query = query;
        reloadExtrato(false);
        return false;
    }

    /**
     * Every keystroke queues a rebuild; the serial background queue runs them one after another.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        this.query = newText;
        reloadExtrato(false);
        return false;
    }

    /**
     * The loading state is posted to the UI thread and the call returns at once, because
     * buildExtrato runs in the background. forceRelaod true also refetches the source for
     * startDate.
     */
    protected void reloadExtrato(boolean forceRelaod) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
            }
        });
        buildExtrato(forceRelaod);
    }

    private void hideLoading() {
        setLoading(false);
    }

    /**
     * serial = "buildExtrato" runs calls one at a time in order, so overlapping reloads never
     * change filtro, totalPendingDebit or the list at the same time.
     */
    @Background(serial = "buildExtrato")
    protected void buildExtrato(boolean forceRelaod) {
        if (isConta && getConta() == null) {
            finish();
            return;
        }

        if (!isConta && getCartao() == null) {
            finish();
            return;
        }

        int selection = 0;

        Extratos extratos = new Extratos();

        // Example: when startDate is day 1 of a month, the filter covers that day through the end
        // of the same month.
        filtro.setStartDate(startDate.toDate());
        filtro.setEndDate(DateUtils.toEndOfMonth(filtro.getStartDate()).toDate());

        // Searching turns on transfers and active entries and turns off grouping of card expenses.
        // Without a search, grouping comes from the saved preference, which defaults to true.
        if (!TextUtils.isEmpty(query)) {
            filtro.setSearchFromInput(query);
            filtro.setShowTransfers(true);
            filtro.setShowActive(true);
            filtro.setGroupCardExpenses(false);
        } else {
            filtro.setShowTransfers(false);
            filtro.setGroupCardExpenses(Prefs.getBoolean(ExtratoPreferences.keyWithTipo("checkAgruparDespesasCartao", null), true));
            filtro.setShowActive(false);
            filtro.setSearchFromInput(null);
        }

        List<Extrato> r = null;

        // The descending-order flag is switched off while loadGains/loadCard build the list, then
        // restored below, after the card branch. The descending-order reordering further down reads
        // it after that, so it still applies to the grouped list.
        boolean descendingDateOrder = filtro.isDescendingDateOrder();
        filtro.setDescendingDateOrder(false);

        // Resetar saldos
        double saldo_total = isConta ? 0 : getCartao().getLimite();

        if (isConta) {
            filtro.setSelectedId(accountId);
            r = extratos.loadGains(filtro);
            extratos.dispose();

            // The source is refetched as of startDate when it is missing or a forced reload was
            // asked for, so the balances match the shown month.
            if (getConta() == null || forceRelaod) {
                Contas contas = new Contas();
                setData((T) contas.findContaByIdAndDate(accountId, startDate.toDate()));
                contas.dispose();
            }

            // The sign of the opening balance picks the operation and the amount is its absolute
            // value. Example: an opening balance of -250 becomes a 250 debit row, so the running
            // total after it is -250.
            if (filtro.isIncludeOpeningBalance()) {
                LocalDate filterStart = LocalDate.fromDateFields(filtro.getStartDate());

                Extrato saldoInicial = new Extrato();
                saldoInicial.setType(Extrato.Tipo.Receita);
                saldoInicial.setOperation(getConta().getSaldo().getSaldoInicial() < 0 ? Extrato.Operacao.Debito : Extrato.Operacao.Credito);
                saldoInicial.setAmount(Math.abs(getConta().getSaldo().getSaldoInicial()));
                saldoInicial.setStartDate(DateUtils.toLocalDate(filtro.getStartDate()).withDayOfMonth(1).toDate());
                // Dated like the entries (their due date), so its day section has a date.
                saldoInicial.setEndDate(saldoInicial.getStartDate());
                saldoInicial.setName(getString(R.string.saldo_inicial));
                saldoInicial.setActive(true);
                saldoInicial.setFixed(true);
                saldoInicial.setReconciled(true);

                // The initial-balance row goes in front of the first entry dated after the first
                // day of the month. If no entry is later than that day, it goes at the end.
                // It is the same object every time and is flagged fixed, so the descending-order
                // reordering keeps it attached to its section.
                int insertAt = r.size();
                for (int i = 0; i < r.size(); i++) {
                    if (LocalDate.fromDateFields(r.get(i).getEndDate()).isAfter(filterStart)) {
                        insertAt = i;
                        break;
                    }
                }
                r.add(insertAt, saldoInicial);
            }
        } else {
            // Card statements are filtered through setYearFilter with the card id, and then loaded
            // with loadCard.
            filtro.setYearFilter((int) accountId);
            r = extratos.loadCard(filtro);
            extratos.dispose();

            if (getCartao() == null || forceRelaod) {
                CartoesCredito cartoesCredito = new CartoesCredito();
                setData((T) cartoesCredito.findById(accountId, startDate.toDate()));
                cartoesCredito.dispose();
            }
        }

        filtro.setDescendingDateOrder(descendingDateOrder);

        // The query result is copied and r is cleared, so r becomes the output list while
        // extratoValues is used up from the front.
        List<Extrato> extratoValues = new ArrayList<>(r);
        r.clear();

        String label_credito = getString(R.string.total_credito);
        String label_debito = getString(R.string.total_debito);
        // Accounts label the running row as remaining balance; cards label it as limit.
        String label_saldo = getString(getConta() != null ? R.string.restante_s_ponto : R.string.limite);
        String label_fatura = getString(R.string.fatura);

        // Checked again because setData above may have swapped the source.
        if (isConta && getConta() == null) {
            finish();
            return;
        }

        if (!isConta && getCartao() == null) {
            finish();
            return;
        }

        // weight is the index of the current day section. position tracks the next index in r, so
        // each entry's position equals its index before any reordering: a header goes to index 0
        // and the first entry to position 1.
        int weight = 0;
        int position = 0;

        totalPendingDebit = 0;
        // Each pass emits one day section: a header, the day's entries, and then the total rows
        // the filter asks for.
        while (extratoValues.size() > 0) {
            Extrato baseExtrato = extratoValues.get(0);
            LocalDate baseDate = DateUtils.toLocalDate(baseExtrato.getEndDate());

            Extrato header;
            if (isConta) {
                String headerString;
                // When future entries are shown and an entry falls outside startDate's month, its
                // header carries the short date. Otherwise it carries the two-digit day and
                // weekday, for example day 5 becomes "05 • " plus the weekday.
                if (filtro.isShowFuture()) {
                    if (startDate.getMonthOfYear() != baseDate.getMonthOfYear()) {
                        headerString = DateUtils.formatShortDate(baseDate).toUpperCase() + " • " + DateUtils.getWeekdayName(baseDate).toLowerCase();
                    } else {
                        headerString = String.format(Locale.getDefault(), "%02d", baseDate.getDayOfMonth()) + " • " + DateUtils.getWeekdayName(baseDate).toLowerCase();
                    }
                } else {
                    headerString = String.format(Locale.getDefault(), "%02d", baseDate.getDayOfMonth()) + " • " + DateUtils.getWeekdayName(baseDate).toLowerCase();
                }
                header = new Extrato(1, headerString);
            } else {
                header = new Extrato(1, DateUtils.dateFormat.format(baseExtrato.getEndDate()) + " • " + DateUtils.getWeekdayName(baseDate).toLowerCase());
            }

            // Entries with mode 1 are treated as section headers by the descending reordering, the
            // selection search and the adapter.
            header.setStartDate(baseExtrato.getEndDate());

            position++;
            r.add(header); // Add header

            double totalCredito = 0, totalDebito = 0;
            // Takes entries while they share the first entry's local date, which assumes entries
            // of one day are next to each other; otherwise a day would be split into several
            // sections.
            while (extratoValues.size() > 0 && baseExtrato.getLocalDate().isEqual(extratoValues.get(0).getLocalDate())) {
                Extrato e = extratoValues.get(0);
                e.mode = 0; // Set mode to row type
                e.weight = weight;

                e.position = position;
                position++;
                r.add(e); // Add item

                // Atualizar saldos de acordo com a operação do item
                if (e.getOperation() == Extrato.Operacao.Credito) {
                    // Incrementar saldo atual
                    saldo_total += e.getAmount();
                    // Incrementar saldo de credito
                    totalCredito += e.getAmount();
                } else {
                    // Decrementar saldo atual
                    saldo_total -= e.getAmount();
                    // Incrementar saldo de debito
                    totalDebito += e.getAmount();
                    // Unpaid debits add up over the whole month, not per day, which is why the
                    // card invoice row is cumulative.
                    if (!e.isPaid())
                        totalPendingDebit += e.getAmount();

                }
                extratoValues.remove(0); // Remove processed element
            }

            // The daily credit total is only added for accounts, and only when the filter asks for
            // it.
            if (getConta() != null && filtro.isShowDailyCreditTotal()) {
                Extrato extrato = new Extrato(0, label_credito);
                extrato.setAmount(totalCredito);
                extrato.setReconciled(true);
                extrato.setExported(true);
                extrato.setOperation(Extrato.Operacao.Credito);
                position++;
                r.add(extrato);
            }

            // The daily debit total is added for both kinds and is flagged hidden.
            if (filtro.isShowDailyDebitTotal()) {
                Extrato extrato = new Extrato(0, label_debito);
                extrato.setAmount(totalDebito);
                extrato.setReconciled(true);
                extrato.setOperation(Extrato.Operacao.Debito);
                extrato.setHidden(true);
                position++;
                r.add(extrato);
            }

            // Accounts get a running balance row after every day, showing saldo_total at that
            // point.
            if (isConta) {
                Extrato total_saldo = new Extrato(0, label_saldo);
                total_saldo.setAmount(saldo_total);
                total_saldo.setReconciled(true);
                total_saldo.setPending(true);
                position++;
                r.add(total_saldo);
            } else {
                // For cards, the invoice row is added after every day when the daily invoice flag is
                // on. Otherwise it is added only after the last day, where totalPendingDebit
                // holds the whole month's unpaid debits. In both cases the value is cumulative,
                // not per day.
                if (filtro.isShowDailyInvoice() || extratoValues.isEmpty()) {
                    Extrato fatura = new Extrato(0, label_fatura);
                    fatura.setAmount(totalPendingDebit);
                    fatura.setReconciled(true);
                    fatura.setPending(true);
                    position++;
                    r.add(fatura);
                }
            }

            weight++;
        }

        // Example with plain rows [H1, a, b, T1, H2, c, T2]: walking from the end gives [T2, c]
        // and H2 is inserted at index 0, then T1, b, a are appended and H1 is inserted at index 3.
        // The result is [H2, T2, c, H1, T1, b, a]. Fixed rows are emitted back in their original
        // order, so they end up last in their section.
        if (filtro.isDescendingDateOrder()) {
            List<Extrato> newOrderedList = new ArrayList<>();
            List<Extrato> temp = new ArrayList<>();

            // Index where the next section header is inserted
            int downvirtualPosition = 0;
            int downPosition = 0;
            // Walks the grouped list from the end, which reverses item order inside each section
            // for the descending-order view. Fixed items (such as the initial-balance row) are held
            // in temp and flushed just before their section's header, so they stay next to it.
            // Each header is inserted at downvirtualPosition rather than appended, which puts it
            // back above its own reversed items.
            for (int i = r.size() - 1; i >= 0; i--) {
                Extrato e = r.get(i);
                if (e.getMode() == 1) {
                    for (int j = temp.size() - 1; j >= 0; j--) {
                        Extrato f = temp.get(j);
                        newOrderedList.add(f);
                    }

                    newOrderedList.add(downvirtualPosition, e);
                    // After a header is inserted, the list size equals downPosition + 1, which is
                    // where the next, earlier section's header must go.
                    downvirtualPosition = downPosition + 1;

                    temp.clear();
                } else if (e.isFixed()) {
                    temp.add(e);
                } else {
                    newOrderedList.add(e);
                }

                downPosition++;
            }
            r = newOrderedList;
        }

        try {
            // Keeps the scroll place across rebuilds. It finds the first header at or after the
            // first visible row, then picks the new header with the same day of month. If there is
            // none, it takes the last header whose day is one before or after, so day 12 falls
            // back to 13 or 11.
            if (adapter != null) {
                int pos = listView.getFirstVisiblePosition();
                if (pos < adapter.getCount()) {
                    Extrato current = null;
                    for (int i = pos; i < adapter.getCount(); i++) {
                        current = (Extrato) adapter.getItem(i);
                        if (current != null && current.getEndDate() != null && current.getMode() == 1 && !current.isHidden() && !current.isExported() && !current.isPending() && !current.isReconciled()) {
                            break;
                        }
                    }

                    if (current != null) {
                        selection = 0;
                        int i = 0;
                        for (Extrato e : r) {
                            if (e.getMode() == 1 && e.getEndDate() != null && !e.isHidden() && !e.isExported() && !e.isPending() && !e.isReconciled()) {
                                if (e.getLocalDate().getDayOfMonth() == current.getLocalDate().getDayOfMonth()) {
                                    selection = i;
                                    break;
                                } else if (e.getLocalDate().getDayOfMonth() - 1 == current.getLocalDate().getDayOfMonth() ||
                                        e.getLocalDate().getDayOfMonth() + 1 == current.getLocalDate().getDayOfMonth())
                                    selection = i;
                            }
                            i++;
                        }
                    }
                }
            } else {
                // On the first build there is no old list, so the header for today's date is
                // selected, or the top when the month has no entries today.
                selection = 0;
                int i = 0;
                LocalDate sel = LocalDate.now();
                for (Extrato e : r) {
                    if (e.getMode() == 1 && e.getLocalDate().isEqual(sel)) {
                        selection = i;
                        break;
                    }
                    i++;
                }
            }
        } catch (Exception ex) {
            // Keep the current selection
        }

        // Runs on the UI thread because of @UiThread, even though this method runs in the
        // background.
        showExtrato(r, selection);
    }

    /**
     * When the source is gone, it shows an error and resets the navigator to today, leaving the
     * previous list on screen.
     */
    @UiThread
    protected void showExtrato(List<Extrato> r, int selection) {
        if (isConta) {
            if (getConta() == null) {
                UIUtils.showSnackbar(getContentView(), getString(R.string.erro_data));
                navigatorView.resetToToday();
                return;
            }
            // For accounts the header labels and values come from updateSaldoLabels.
            valueText = NumberUtil.formatCurrency(getConta().getSaldo().getSaldoInicial());
            updateSaldoLabels();
        } else {
            if (getCartao() == null) {
                UIUtils.showSnackbar(getContentView(), getString(R.string.erro_data));
                navigatorView.resetToToday();
                return;
            }
            valueText = NumberUtil.formatCurrency(getCartao().getLimite());
            balanceView.setText(valueText);
            secondaryValueView.setText(NumberUtil.formatCurrency(getCartao().getLimiteDisponivel()));
            // Adding 0.0 turns -0.0 into 0.0
            totalPendingDebit = cicero.minhasfinancas.util.Math.round(totalPendingDebit, 2) + 0.0;

            // For cards, the month's rounded unpaid debit total is shown as the toolbar subtitle.
            if (getSupportActionBar() != null)
                UIUtils.setSubtitle(this, getSupportActionBar(), NumberUtil.formatCurrency(totalPendingDebit));
        }

        // A new adapter is built on every rebuild; the scroll position is restored only through
        // the selection below.
        adapter = new ExtratoAdapter(this, R.layout.row_extrato, r);
        listView.setAdapter(adapter);

        // Completes an export whose file was chosen before any adapter existed, for example right
        // after recreation.
        if (pendingExportFile != null) {
            exportPending = false;
            exportTo(pendingExportFile);
            pendingExportFile = null;
        }

        if (selection >= 0 && selection < r.size())
            listView.setSelection(selection);

        runOnUiThread(() -> hideLoading());
    }

    /**
     * reloadExtrato(true) refetches the source for the new month, so balances and the card limit
     * match it.
     */
    @Override
    @SuppressLint("SimpleDateFormat")
    public void onMonthChanged(Filtro.TypeSearch type, LocalDate start, LocalDate end) {
        // dateText is formatted from the new month, after startDate is replaced with the new
        // start. For cards it shows that month's due date.
        startDate = start;

        String date = monthFormat.format(startDate.toDate());
        if (this instanceof ExtratoCartaoActivity && getCartao() != null) {
            date = new SimpleDateFormat("dd/MMM/yyyy").format(getCartao().calcularDataVencimento(startDate)).toUpperCase();
        }
        dateText = date;

        dateView.setText(dateText);
        reloadExtrato(true);
    }

    /**
     * Called from background threads by the loaders, buildExtrato and the broadcast handler.
     */
    protected abstract void setData(T value);

    /**
     * Entry point the loaders post to the UI thread once the source is loaded.
     */
    protected void updateHeaderAndReload() {
        updateHeader(true);
    }

    /**
     * Compares startDate with the first day of the current month. The same month shows the current
     * balance, a later month the projected balance, and an earlier month the final-balance label
     * with the current balance. It reads getConta without a null check, so it may only run on
     * account screens.
     */
    protected void updateSaldoLabels() {
        if (getExtratoSource() == null) return;
        LocalDate now = LocalDate.now().withDayOfMonth(1);
        if (startDate.isEqual(now)) {
            labelView.setText(R.string.saldo_atual);
            NumberUtil.displaySignedAmountDefault(secondaryValueView, getConta().getSaldo().getSaldoAtual(), false);
        } else if (startDate.isAfter(now)) {
            labelView.setText(R.string.saldo_previsto);
            NumberUtil.displaySignedAmountDefault(secondaryValueView, getConta().getSaldo().getSaldoFuturo(), false);
        } else {
            labelView.setText(R.string.saldo_final);
            NumberUtil.displaySignedAmountDefault(secondaryValueView, getConta().getSaldo().getSaldoAtual(), false);
        }
        NumberUtil.displaySignedAmountDefault(balanceView, getConta().getSaldo().getSaldoInicial(), false);
    }

    @Override
    protected int getThemeDark() {
        return R.style.AppTheme_NoActionBar_Normal_Dark;
    }

    @Override
    protected int getThemeNormal() {
        return R.style.AppTheme_NoActionBar_Normal;
    }

    @Override
    protected int getDefaultColor() {
        return -1;
    }

    /**
     * Hook run on the UI thread after a broadcast refresh, before the forced rebuild; it does
     * nothing by default.
     */
    protected void onDataChanged() {
    }

    @Override
    protected void onFileSaveCancelled() {
        super.onFileSaveCancelled();
        // Clearing the flag means a later file choice made for some other reason does not start an
        // export.
        exportPending = false;
    }

    /**
     * Acts only when this screen asked for an export. If no adapter exists yet, the file is kept
     * until showExtrato can export it.
     */
    @Override
    protected void onFileSelected(DocumentFile fileUri) {
        super.onFileSelected(fileUri);
        if (exportPending) {
            if (adapter == null) {
                pendingExportFile = fileUri;
                return;
            }
            exportPending = false;
            exportTo(fileUri);
        }
    }

    /**
     * Writes the adapter's current items, which include headers and total rows in display order,
     * together with the month, kind label and name. AsyncTask.execute runs the work off the UI
     * thread.
     */
    private void exportTo(DocumentFile fileUri) {
        AsyncTask<Void, Integer, DocumentFile> generator = new GerarPlanilhaExtrato(
                this,
                adapter.getItems(),
                startDate,
                getString(getConta() != null ? R.string.conta : R.string.cartao_credito),
                getNomeConta(),
                fileUri);
        generator.execute();
    }

    /**
     * Two view types matching the row modes. getItemViewType returns the mode directly, so every
     * row must have mode 0 or 1 to stay within getViewTypeCount.
     */
    private class ExtratoAdapter extends BaseAdapter<Extrato> implements PinnedSectionListView.PinnedSectionListAdapter {
        public ExtratoAdapter(@NonNull Context context, int resource, @NonNull List<Extrato> objects) {
            super(context, resource, objects);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Extrato current = getItem(position);
            return current.mode;
        }

        @Override
        public boolean isItemViewTypePinned(int position) {
            return position == 1;
        }


        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowView rowView;
            Extrato current = getItem(position);

            if (convertView == null) {
                if (current.mode == 1) {
                    rowView = ExtratoSecaoRowView_.create(getContext());
                } else {
                    rowView = ExtratoRowView_.create(getContext(), false);
                }
            } else {
                rowView = RowView.from(convertView);
            }

            if (current.mode != 1) {
                ExtratoRowView row = (ExtratoRowView) RowView.from(rowView);
                if (position - 1 >= 0 && ((Extrato) getItem(position - 1)).getMode() == 1)
                    row.getViewLineTop().setVisibility(View.INVISIBLE);
                else
                    row.getViewLineTop().setVisibility(View.VISIBLE);

                if (position + 1 == getCount() || (position + 1 < getCount() && ((Extrato) getItem(position + 1)).getMode() == 1))
                    row.getViewLineBottom().setVisibility(View.INVISIBLE);
                else
                    row.getViewLineBottom().setVisibility(View.VISIBLE);
            }

            // Binding runs for both new and recycled views, so the row always shows the current
            // item.
            rowView.bind(current, position);
            return rowView;
        }
    }

}
