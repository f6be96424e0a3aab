/*
 * Extends ReceitasActivity to fill its fields from intent extras and saved state, bind its views
 * and click handlers, and move export work between threads. onCreate swaps in this instance's
 * OnViewChangedNotifier and reads extras and saved state before super.onCreate runs. It then sets
 * the layout, which fires onViewChanged to look up the list, empty view, filter banner, month
 * navigator and add button. onSaveInstanceState and restoreState share one set of bundle keys, so
 * a key changed in one must change in the other. IntentBuilder_ writes the same extra keys that
 * loadIntentExtras reads, and several of its methods are aliases that write one key.
 */
package cicero.minhasfinancas.activity.receita;

import cicero.minhasfinancas.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroEstatisticas;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.views.EmptyView;
import cicero.minhasfinancas.views.NavigatorMonthView;

import java.util.Date;
import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("all")
public final class ReceitasActivity_ extends ReceitasActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this instance; every setContentView overload notifies it so onViewChanged
     * runs again after each layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ReceitasActivity_() {
        new HashMap<>();
    }

    /**
     * Copies each present extra into its field in ReceitasActivity; a key that is absent leaves
     * its field untouched, so the field keeps its default or an earlier value. Keys and field
     * names differ (for example "resumo" fills considerOverdue, "ganho" fills account and
     * "problemaSaldo" fills lockDateRange), so callers must use these keys or the IntentBuilder_
     * methods.
     */
    private void loadIntentExtras() {
        Bundle extras_ = this.getIntent().getExtras();
        // An intent with no extras at all leaves every field as it was.
        if (extras_!= null) {
            if (extras_.containsKey("filtro")) {
                // Serializable extras are cast without a type check, so a value of another type
                // under one of these keys throws ClassCastException here.
                filter = ((FiltroReceita) extras_.getSerializable("filtro"));
            }
            if (extras_.containsKey("proximosVencimento")) {
                showNextReceipts = extras_.getBoolean("proximosVencimento");
            }
            if (extras_.containsKey("vencidos")) {
                showOverdue = extras_.getBoolean("vencidos");
            }
            if (extras_.containsKey("distanteVencimento")) {
                showNotYetDue = extras_.getBoolean("distanteVencimento");
            }
            if (extras_.containsKey("efetivadas")) {
                showCompleted = extras_.getBoolean("efetivadas");
            }
            if (extras_.containsKey("pendentes")) {
                showPendingReceipts = extras_.getBoolean("pendentes");
            }
            if (extras_.containsKey("apenasEconomiaMensal")) {
                monthlySavings = extras_.getBoolean("apenasEconomiaMensal");
            }
            if (extras_.containsKey("categoriaReceita")) {
                categoria = ((CategoriaReceita) extras_.getSerializable("categoriaReceita"));
            }
            if (extras_.containsKey("subcategoriaReceita")) {
                subcategoria = ((SubcategoriaReceita) extras_.getSerializable("subcategoriaReceita"));
            }
            if (extras_.containsKey("hashTag")) {
                customTitle = extras_.getString("hashTag");
            }
            if (extras_.containsKey("dataReferencia")) {
                dataReferencia = ((Filtro.DataReferencia) extras_.getSerializable("dataReferencia"));
            }
            if (extras_.containsKey("showNavigatorMonthView")) {
                monthNavigation = extras_.getBoolean("showNavigatorMonthView");
            }
            if (extras_.containsKey("resumo")) {
                considerOverdue = extras_.getBoolean("resumo");
            }
            if (extras_.containsKey("problemaSaldo")) {
                lockDateRange = extras_.getBoolean("problemaSaldo");
            }
            if (extras_.containsKey("ganho")) {
                account = ((Conta) extras_.getSerializable("ganho"));
            }
            if (extras_.containsKey("data")) {
                monthDate = ((Date) extras_.getSerializable("data"));
            }
            if (extras_.containsKey("dataCalendar")) {
                referenceDate = ((Date) extras_.getSerializable("dataCalendar"));
            }
            if (extras_.containsKey("dataInicial")) {
                periodStart = ((Date) extras_.getSerializable("dataInicial"));
            }
            if (extras_.containsKey("dataFinal")) {
                periodEnd = ((Date) extras_.getSerializable("dataFinal"));
            }
        }
    }

    /**
     * Main way to build a launch intent; the intent and intentBuilder overloads taking a Context
     * just delegate here.
     */
    public static ReceitasActivity_.IntentBuilder_ createIntent(Context context) {
        return new ReceitasActivity_.IntentBuilder_(context);
    }

    public static ReceitasActivity_.IntentBuilder_ intent(Context context) {
        return createIntent(context);
    }

    public static ReceitasActivity_.IntentBuilder_ intentBuilder(Context context) {
        return createIntent(context);
    }

    /**
     * The Fragment variants keep the fragment so startForResult can route the result back to it.
     */
    public static ReceitasActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ReceitasActivity_.IntentBuilder_(fragment);
    }

    public static ReceitasActivity_.IntentBuilder_ intentBuilder(androidx.fragment.app.Fragment fragment) {
        return new ReceitasActivity_.IntentBuilder_(fragment);
    }

    public static ReceitasActivity_.IntentBuilder_ createIntentFromFragment(Fragment fragment) {
        return new ReceitasActivity_.IntentBuilder_(fragment);
    }

    /**
     * Restores the fields written by onSaveInstanceState and does nothing when the bundle is null,
     * as on a first launch. It runs after loadIntentExtras, but the two fill different fields, so
     * saved values and extras never override each other.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        filterFlags = ((Integer) savedInstanceState.getSerializable("tipoFiltro"));
        // getInt and getBoolean give 0 and false for a missing key, while getString and
        // getSerializable give null.
        deleteTaskId = savedInstanceState.getInt("mTaskExcluirDepositoID");
        statusFilter = savedInstanceState.getInt("mTipoStatus");
        customFilter = ((FiltroEstatisticas.Custom) savedInstanceState.getSerializable("mDiaSemana"));
        showInstallments = savedInstanceState.getBoolean("filtrandoParcelas");
        searchPending = savedInstanceState.getBoolean("mPesquisa");
        excelExportPending = savedInstanceState.getBoolean("gerarPlanilha");
        searchQuery = savedInstanceState.getString("mCurrentQuery");
        exportType = savedInstanceState.getInt("exportType");
    }

    /**
     * Registration goes to whichever notifier is current, which onCreate has just set to this
     * instance's own, so this activity's view changes reach onViewChanged.
     */
    private void initialize(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadIntentExtras();
        restoreState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is current only while initialize and super.onCreate run. The
        // previous one is put back right after, so the registration in initialize lands on
        // onViewChangedNotifier_ and not on another component's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras and saved state are read before super.onCreate, so the parent's onCreate already
        // sees them.
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers onViewChanged; view fields such as listView stay null
        // until this call, so super.onCreate can't use them.
        setContentView(R.layout.activity_receitas);
    }

    /**
     * Writes every field restoreState reads, under the same keys, after the superclass has saved
     * its own state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("tipoFiltro", filterFlags);
        savedInstanceState.putInt("mTaskExcluirDepositoID", deleteTaskId);
        savedInstanceState.putInt("mTipoStatus", statusFilter);
        savedInstanceState.putSerializable("mDiaSemana", customFilter);
        savedInstanceState.putBoolean("filtrandoParcelas", showInstallments);
        savedInstanceState.putBoolean("mPesquisa", searchPending);
        savedInstanceState.putBoolean("gerarPlanilha", excelExportPending);
        savedInstanceState.putString("mCurrentQuery", searchQuery);
        savedInstanceState.putInt("exportType", exportType);
    }

    /**
     * Each setContentView overload notifies only after the parent has set the layout, so the
     * lookups in onViewChanged find the new views.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Extras are reread whenever the intent is replaced; keys missing from the new intent keep the
     * values read from the previous one.
     */
    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        loadIntentExtras();
    }

    @SuppressWarnings({
        "unchecked",
        "ResourceType"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type decides T, so a view of another type shows up
        // as ClassCastException at the caller's assignment.
        return ((T) findViewById(id));
    }

    /**
     * Looks up the views by id after every layout change. An id missing from the layout gives
     * null, and a click listener is attached only when its view exists.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // listView, emptyView and monthNavigator are cast directly, so a view of another class
        // under these ids throws ClassCastException.
        listView = ((ListView) hasViews.internalFindViewById(R.id.listView));
        emptyView = ((EmptyView) hasViews.internalFindViewById(R.id.emptyView));
        filterBanner = hasViews.internalFindViewById(R.id.viewRemoverFiltros);
        monthNavigator = ((NavigatorMonthView) hasViews.internalFindViewById(R.id.navigatorMonthView));
        // The add button is needed only to attach its listener, so it is kept in a local and not
        // in a field.
        View view_fabAdd = hasViews.internalFindViewById(R.id.fabAdd);
        if (filterBanner!= null) {
            filterBanner.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReceitasActivity_.this.hideFilterBanner();
                }

            }
            );
        }
        if (view_fabAdd!= null) {
            view_fabAdd.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReceitasActivity_.this.openNewRevenue();
                }

            }
            );
        }
    }

    /**
     * Posts the parent's openExportedFile to the UI thread through UiThreadExecutor, so it may be
     * called from a background thread.
     */
    @Override
    void openExportedFile(final DocumentFile file) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReceitasActivity_.super.openExportedFile(file);
            }

        }
        , 0);
    }

    /**
     * Same UI-thread posting as openExportedFile, for showing an export error.
     */
    @Override
    void showExportError(final Exception e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReceitasActivity_.super.showExportError(e);
            }

        }
        , 0);
    }

    /**
     * Runs the parent's exportInBackground on BackgroundExecutor and returns at once. Any
     * Throwable is handed to the default uncaught exception handler, since nothing on the calling
     * thread waits for the task.
     */
    @Override
    void exportInBackground(final int type, @NonNull final DocumentFile file) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ReceitasActivity_.super.exportInBackground(type, file);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds intents that open ReceitasActivity_; each method writes one extra and returns the
     * builder for chaining. Aliases share keys, so calling two that write the same key (for
     * example date and monthDate, both "data") keeps only the last value.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ReceitasActivity_.IntentBuilder_> {

        private Fragment supportFragment;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ReceitasActivity_.class);
        }

        /**
         * Uses the fragment's activity as the context, so the fragment must be attached when the
         * builder is made; the fragment is kept for startForResult.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ReceitasActivity_.class);
            supportFragment = fragment;
        }

        public ReceitasActivity_.IntentBuilder_ withResumo(boolean resumo) {
            return extra("resumo", resumo);
        }

        public ReceitasActivity_.IntentBuilder_ withShowNavigatorMonthView(boolean showNavigatorMonthView) {
            return extra("showNavigatorMonthView", showNavigatorMonthView);
        }

        public ReceitasActivity_.IntentBuilder_ withSubcategoriaReceita(SubcategoriaReceita subcategoriaReceita) {
            return extra("subcategoriaReceita", subcategoriaReceita);
        }

        public ReceitasActivity_.IntentBuilder_ withVencidos(boolean vencidos) {
            return extra("vencidos", vencidos);
        }

        /**
         * Chooses the launcher in order: support fragment, platform fragment, an Activity context,
         * and only then a plain startActivity, where requestCode is ignored and no result comes
         * back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                // This branch passes no launch options; lastOptions reach only the other branches.
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public ReceitasActivity_.IntentBuilder_ withApenasEconomiaMensal(boolean apenasEconomiaMensal) {
            return extra("apenasEconomiaMensal", apenasEconomiaMensal);
        }

        public ReceitasActivity_.IntentBuilder_ withCategoriaReceita(CategoriaReceita categoriaReceita) {
            return extra("categoriaReceita", categoriaReceita);
        }

        public ReceitasActivity_.IntentBuilder_ withData(Date data) {
            return extra("data", data);
        }

        public ReceitasActivity_.IntentBuilder_ withDataCalendar(Date dataCalendar) {
            return extra("dataCalendar", dataCalendar);
        }

        public ReceitasActivity_.IntentBuilder_ withDataFinal(Date dataFinal) {
            return extra("dataFinal", dataFinal);
        }

        public ReceitasActivity_.IntentBuilder_ withDataInicial(Date dataInicial) {
            return extra("dataInicial", dataInicial);
        }

        public ReceitasActivity_.IntentBuilder_ withDataReferencia(Filtro.DataReferencia dataReferencia) {
            return extra("dataReferencia", dataReferencia);
        }

        public ReceitasActivity_.IntentBuilder_ withDistanteVencimento(boolean distanteVencimento) {
            return extra("distanteVencimento", distanteVencimento);
        }

        public ReceitasActivity_.IntentBuilder_ withEfetivadas(boolean efetivadas) {
            return extra("efetivadas", efetivadas);
        }

        public ReceitasActivity_.IntentBuilder_ withFiltro(FiltroReceita filtro) {
            return extra("filtro", filtro);
        }

        public ReceitasActivity_.IntentBuilder_ withGanho(Conta ganho) {
            return extra("ganho", ganho);
        }

        public ReceitasActivity_.IntentBuilder_ withHashTag(String hashTag) {
            return extra("hashTag", hashTag);
        }

        public ReceitasActivity_.IntentBuilder_ withPendentes(boolean pendentes) {
            return extra("pendentes", pendentes);
        }

        public ReceitasActivity_.IntentBuilder_ withProblemaSaldo(boolean problemaSaldo) {
            return extra("problemaSaldo", problemaSaldo);
        }

        public ReceitasActivity_.IntentBuilder_ withProximosVencimento(boolean proximosVencimento) {
            return extra("proximosVencimento", proximosVencimento);
        }

    
        /**
         * The short aliases below write the same keys as the with methods, and the key is what
         * loadIntentExtras reads, not the method name. fromNotification writes
         * "proximosVencimento", pesquisa, customTitle and hashtag write "hashTag", and conta and
         * account write "ganho".
         */
        public ReceitasActivity_.IntentBuilder_ categoria(CategoriaReceita value) {
            return super.extra("categoriaReceita", value);
        }

        public ReceitasActivity_.IntentBuilder_ subcategoria(SubcategoriaReceita value) {
            return super.extra("subcategoriaReceita", value);
        }

        public ReceitasActivity_.IntentBuilder_ date(Date value) {
            return super.extra("data", value);
        }

        public ReceitasActivity_.IntentBuilder_ data(Date value) {
            return super.extra("data", value);
        }

        public ReceitasActivity_.IntentBuilder_ monthDate(Date value) {
            return super.extra("data", value);
        }

        public ReceitasActivity_.IntentBuilder_ mesSelecionado(Date value) {
            return super.extra("data", value);
        }

        public ReceitasActivity_.IntentBuilder_ dataInicio(Date value) {
            return super.extra("dataInicial", value);
        }

        public ReceitasActivity_.IntentBuilder_ startDate(Date value) {
            return super.extra("dataInicial", value);
        }

        public ReceitasActivity_.IntentBuilder_ periodStart(Date value) {
            return super.extra("dataInicial", value);
        }

        public ReceitasActivity_.IntentBuilder_ endDate(Date value) {
            return super.extra("dataFinal", value);
        }

        public ReceitasActivity_.IntentBuilder_ dataFim(Date value) {
            return super.extra("dataFinal", value);
        }

        public ReceitasActivity_.IntentBuilder_ periodEnd(Date value) {
            return super.extra("dataFinal", value);
        }

        public ReceitasActivity_.IntentBuilder_ filtro(FiltroReceita value) {
            return super.extra("filtro", value);
        }

        public ReceitasActivity_.IntentBuilder_ fromNotification(boolean value) {
            return super.extra("proximosVencimento", value);
        }

        public ReceitasActivity_.IntentBuilder_ pesquisa(String value) {
            return super.extra("hashTag", value);
        }

        public ReceitasActivity_.IntentBuilder_ customTitle(String value) {
            return super.extra("hashTag", value);
        }

        public ReceitasActivity_.IntentBuilder_ referenceDate(Date value) {
            return super.extra("dataCalendar", value);
        }

        public ReceitasActivity_.IntentBuilder_ showPending(boolean value) {
            return super.extra("pendentes", value);
        }

        public ReceitasActivity_.IntentBuilder_ filtrarProblemasSaldo(boolean value) {
            return super.extra("problemaSaldo", value);
        }

        public ReceitasActivity_.IntentBuilder_ dataReferencia(Filtro.DataReferencia value) {
            return super.extra("dataReferencia", value);
        }

        public ReceitasActivity_.IntentBuilder_ conta(Conta value) {
            return super.extra("ganho", value);
        }

        public ReceitasActivity_.IntentBuilder_ account(Conta value) {
            return super.extra("ganho", value);
        }

        /**
         * This Date overload writes "data", not "dataReferencia" as the Filtro.DataReferencia
         * overload does.
         */
        public ReceitasActivity_.IntentBuilder_ dataReferencia(Date value) {
            return super.extra("data", value);
        }


        public ReceitasActivity_.IntentBuilder_ hashtag(String value) {
            return super.extra("hashTag", value);
        }

        /**
         * Converts a Joda LocalDate to java.util.Date before storing it under "data"; a null value
         * is stored as a null extra without calling toDate.
         */
        public ReceitasActivity_.IntentBuilder_ date(org.joda.time.LocalDate value) {
            return super.extra("data", value == null ? null : value.toDate());
        }

}

    /**
     * Per-activity bean store keyed by class, so each class maps to at most one instance.
     */
    private final java.util.Map<Class<?>, Object> beans_ = new java.util.HashMap<Class<?>, Object>();

    /**
     * Returns null for a class that was never put; the cast is unchecked and relies on putBean's
     * typed key.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    /**
     * A second put for the same class replaces the first.
     */
    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

}
