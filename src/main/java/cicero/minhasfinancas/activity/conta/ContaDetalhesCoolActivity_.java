/*
 * Extends ContaDetalhesCoolActivity to wire up the account details screen. It copies intent extras
 * and saved state into the parent's fields and binds every view once the layout is set. It also
 * attaches click handlers and moves selected parent methods onto the UI thread or a background
 * executor. Control runs onCreate → init_ (register listener, load extras, restore state) →
 * super.onCreate → setContentView, whose notification calls onViewChanged to fill the view fields.
 * The nested IntentBuilder_ writes the same extra keys that loadExtras reads, and the bean map
 * holds per-activity objects keyed by class.
 */
package cicero.minhasfinancas.activity.conta;

import cicero.minhasfinancas.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.views.ButtonNavigationMore;
import cicero.minhasfinancas.views.NotificationView;
import cicero.minhasfinancas.views.ViewGroupDynamic;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.LocalDate;

@SuppressLint("Registered")
public final class ContaDetalhesCoolActivity_ extends ContaDetalhesCoolActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Owned by this activity; the listener registered in init_ is attached to it, and every
     * setContentView overload fires it so the view fields get bound.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ContaDetalhesCoolActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared static notifier is swapped for this activity's own, so
        // registerOnViewChangedListener inside init_ lands here; the previous notifier is put back
        // right after super.onCreate, so the swap lasts only for this setup.
        OnViewChangedNotifier old = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so mConta, mDataCurrent and the other extras are
        // already set when the parent's onCreate logic runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(old);
        // The layout is set last, and only then does notifyViewChanged fill the view fields; until
        // this line every bound view field is still null.
        setContentView(R.layout.activity_conta_detalhes_cool);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so the views are rebound whichever way content is
        // replaced.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only mConta is written to the bundle; the other fields come back from the intent through
        // loadExtras on recreation.
        outState.putSerializable("mConta", mConta);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Extras load before saved state, so on recreation the saved account wins: if the intent
     * carries account A and the bundle carries A', mConta ends as A'.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadExtras();
        restoreSavedState(savedInstanceState);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent reloads the extras; a key absent from the new intent leaves the field with
        // its previous value.
        super.setIntent(newIntent);
        loadExtras();
    }

    /**
     * Each field is assigned only when its key is present, so a missing extra keeps the parent's
     * current value. A bundle with only "despesa"=true changes despesa and nothing else.
     */
    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mConta")) {
                mConta = ((Conta) extras_.getSerializable("mConta"));
            }
            if (extras_.containsKey("mDataCurrent")) {
                mDataCurrent = ((LocalDate) extras_.getSerializable("mDataCurrent"));
            }
            if (extras_.containsKey("valorTransacao")) {
                valorTransacao = extras_.getDouble("valorTransacao");
            }
            if (extras_.containsKey("despesa")) {
                despesa = extras_.getBoolean("despesa");
            }
            if (extras_.containsKey("modoDetails")) {
                modoDetails = extras_.getBoolean("modoDetails");
            }
        }
    }

    private void restoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // onSaveInstanceState always writes this key, so a non-null bundle saved by this activity
        // carries the account.
        mConta = ((Conta) savedInstanceState.getSerializable("mConta"));
    }

    /**
     * createIntentBuilder, intentBuilder and intent all return a new IntentBuilder_ bound to the
     * given context; they differ only in name.
     */
    public static ContaDetalhesCoolActivity_.IntentBuilder_ createIntentBuilder(Context context) {
        return new ContaDetalhesCoolActivity_.IntentBuilder_(context);
    }

    public static ContaDetalhesCoolActivity_.IntentBuilder_ intentBuilder(Context context) {
        return createIntentBuilder(context);
    }

    public static ContaDetalhesCoolActivity_.IntentBuilder_ intent(Context context) {
        return new ContaDetalhesCoolActivity_.IntentBuilder_(context);
    }

    /**
     * Runs from notifyViewChanged after the layout is set; each id is looked up and cast to its
     * field's type. An id absent from the layout yields null, and an id on a different widget type
     * throws ClassCastException here.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        img = ((CircleImageView) hasViews.internalFindViewById(R.id.img));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        buttonEdit = ((FloatingActionButton) hasViews.internalFindViewById(R.id.buttonEdit));
        appbar = ((AppBarLayout) hasViews.internalFindViewById(R.id.appbar));
        collapsing = ((CollapsingToolbarLayout) hasViews.internalFindViewById(R.id.collapsing));
        txtDescricaoRow = ((TextView) hasViews.internalFindViewById(R.id.txtDescricaoRow));
        txtSaldoInicial = ((TextView) hasViews.internalFindViewById(R.id.txtSaldoInicial));
        txtDepositos = ((TextView) hasViews.internalFindViewById(R.id.txtDepositos));
        txtDepositosPendentes = ((TextView) hasViews.internalFindViewById(R.id.txtDepositosPendentes));
        txtTransferenciasCred = ((TextView) hasViews.internalFindViewById(R.id.txtTransferenciasCred));
        txtTransferenciasCredPendentes = ((TextView) hasViews.internalFindViewById(R.id.txtTransferenciasCredPendentes));
        txtTransferenciasDeb = ((TextView) hasViews.internalFindViewById(R.id.txtTransferenciasDeb));
        txtTransferenciasDebPendentes = ((TextView) hasViews.internalFindViewById(R.id.txtTransferenciasDebPendentes));
        txtGastos = ((TextView) hasViews.internalFindViewById(R.id.txtGastos));
        txtGastosPendentes = ((TextView) hasViews.internalFindViewById(R.id.txtGastosPendentes));
        txtSaldo = ((TextView) hasViews.internalFindViewById(R.id.txtSaldo));
        txtSaldoPrevisto = ((TextView) hasViews.internalFindViewById(R.id.txtSaldoPrevisto));
        txtChequeEspecial = ((TextView) hasViews.internalFindViewById(R.id.txtChequeEspecial));
        txtSaldoComChequeEspecial = ((TextView) hasViews.internalFindViewById(R.id.txtSaldoComChequeEspecial));
        TextView textView = ((TextView) hasViews.internalFindViewById(R.id.txtLabelDepositos));
        TextView textView_ = ((TextView) hasViews.internalFindViewById(R.id.txtLabelTransferenciasCreditadas));
        TextView textView_2 = ((TextView) hasViews.internalFindViewById(R.id.txtLabelTransferenciasDebitadas));
        TextView textView_3 = ((TextView) hasViews.internalFindViewById(R.id.txtLabelGastos));
        txtLabelSaldo = ((TextView) hasViews.internalFindViewById(R.id.txtLabelSaldo));
        txtLabelInfoGastos = ((TextView) hasViews.internalFindViewById(R.id.txtLabelInfoGastos));
        imgNaoSomar = ((ImageView) hasViews.internalFindViewById(R.id.imgNaoSomar));
        imageViewExcMesSeguintes = ((ImageView) hasViews.internalFindViewById(R.id.imageViewExcMesSeguintes));
        lineGraph = ((LineChartView) hasViews.internalFindViewById(R.id.lineGraph));
        lineGraphSaldoConta = ((LineChartView) hasViews.internalFindViewById(R.id.lineGraphSaldoConta));
        loadingView = hasViews.internalFindViewById(R.id.loadingView);
        viewDepositosPendentes = hasViews.internalFindViewById(R.id.viewDepositosPendentes);
        viewTransferenciasCreditadasPendentes = hasViews.internalFindViewById(R.id.viewTransferenciasCreditadasPendentes);
        viewTransferenciasDebitadasPendetes = hasViews.internalFindViewById(R.id.viewTransferenciasDebitadasPendetes);
        viewGastosPendentes = hasViews.internalFindViewById(R.id.viewGastosPendentes);
        linhaSaldoInicial = hasViews.internalFindViewById(R.id.linhaSaldoInicial);
        viewSaldoPrevisto = hasViews.internalFindViewById(R.id.viewSaldoPrevisto);
        containerAbrirApp = hasViews.internalFindViewById(R.id.containerAbrirApp);
        linearChequeEspecial = hasViews.internalFindViewById(R.id.linearChequeEspecial);
        viewSaldoComChequeEspecial = hasViews.internalFindViewById(R.id.viewSaldoComChequeEspecial);
        imageViewPadrao = hasViews.internalFindViewById(R.id.imageViewPadrao);
        viewFluxoCaixaChart = hasViews.internalFindViewById(R.id.viewFluxoCaixaChart);
        viewEvolucaoDespesasChart = hasViews.internalFindViewById(R.id.viewEvolucaoDespesasChart);
        viewSaldoConsiderandoLancamento = hasViews.internalFindViewById(R.id.viewSaldoConsiderandoLancamento);
        txtSaldoLegenda = ((TextView) hasViews.internalFindViewById(R.id.txtSaldoLegenda));
        txtSaldoIsolado = ((TextView) hasViews.internalFindViewById(R.id.txtSaldoIsolado));
        textSpaceFromLeft = ((TextView) hasViews.internalFindViewById(R.id.textSpaceFromLeft));
        txtSaldoConsiderandoLancamento = ((TextView) hasViews.internalFindViewById(R.id.txtSaldoConsiderandoLancamento));
        txtDadosAdicionais = ((TextView) hasViews.internalFindViewById(R.id.txtDadosAdicionais));
        chart = ((ColumnChartView) hasViews.internalFindViewById(R.id.chart));
        buttonOptions = ((ButtonNavigationMore) hasViews.internalFindViewById(R.id.buttonOptions));
        viewUltimasDespesas = ((ViewGroupDynamic) hasViews.internalFindViewById(R.id.viewUltimasDespesas));
        contentUltimasDespesas = hasViews.internalFindViewById(R.id.contentUltimasDespesas);
        nvSaldoInicial = ((NotificationView) hasViews.internalFindViewById(R.id.nvSaldoInicial));
        // Listeners are attached only when the view exists in the layout; each one forwards the
        // click to the parent's handler on the main thread.
        ImageButton imageButton = buttonEdit;
        if (imageButton!= null) {
            imageButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    buttonEditClicked();
                }

            }
            );
        }
        // Same null guard as buttonEdit: without containerAbrirApp in the layout no handler is
        // attached.
        if (containerAbrirApp != null) {
            containerAbrirApp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    containerAbrirAppClicked();
                }

            }
            );
        }
    }

    /**
     * The parent's updateUi is always handed to the UI thread through UiThreadExecutor, so
     * background methods below may call it directly.
     */
    @Override
    void updateUi() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContaDetalhesCoolActivity_.super.updateUi();
            }

        }
        , 0);
    }

    /**
     * Returns at once; the parent's body runs on a BackgroundExecutor thread, and any Throwable it
     * throws is passed to the process-wide default uncaught exception handler.
     */
    @Override
    void loadDataInBackground() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ContaDetalhesCoolActivity_.super.loadDataInBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Same background pattern as loadDataInBackground: the caller never waits for the balances,
     * and failures go to the default uncaught exception handler.
     */
    @Override
    void calculateBalances() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ContaDetalhesCoolActivity_.super.calculateBalances();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Chart rebuild runs off the main thread; failures are passed to the default uncaught
     * exception handler.
     */
    @Override
    void refreshChart() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ContaDetalhesCoolActivity_.super.refreshChart();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * conta is captured as final so the Runnable can hand it to the parent's showAccount on the UI
     * thread.
     */
    @Override
    void showAccount(final Conta conta) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContaDetalhesCoolActivity_.super.showAccount(conta);
            }

        }
        , 0);
    }

    /**
     * The list is passed by reference to the UI-thread task, so changes made to it before the task
     * runs are what get shown.
     */
    @Override
    void showLastExpenses(final List<Despesa> despesas) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContaDetalhesCoolActivity_.super.showLastExpenses(despesas);
            }

        }
        , 0);
    }

    /**
     * valor is captured and the parent's applyTransactionValue runs in the background; failures go
     * to the default uncaught exception handler.
     */
    @Override
    void applyTransactionValue(final double valor) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ContaDetalhesCoolActivity_.super.applyTransactionValue(valor);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Background reload; like the other background wrappers, it returns before the parent's
     * reloadData has run.
     */
    @Override
    void reloadData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ContaDetalhesCoolActivity_.super.reloadData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the launch intent: each typed setter stores an extra under a key that loadExtras
     * reads back, and the same key written twice keeps the last value.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ContaDetalhesCoolActivity_.IntentBuilder_>
    {

        /**
         * Whichever of these is set decides, in startForResult, which component launches the
         * activity.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ContaDetalhesCoolActivity_.class);
        }

        /**
         * Launch precedence is support fragment, then framework fragment, then an Activity
         * context. Any other context uses plain startActivity, so requestCode is not used and no
         * result comes back. Always returns a PostActivityStarter on the builder's context.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    Context context = this.context;
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stored as a boolean under "despesa", read into the despesa field.
         */
        public ContaDetalhesCoolActivity_.IntentBuilder_ despesa(boolean despesa) {
            return super.extra("despesa", despesa);
        }

        /**
         * The account travels as a Serializable under "mConta".
         */
        public ContaDetalhesCoolActivity_.IntentBuilder_ conta(Conta conta) {
            return super.extra("mConta", conta);
        }

        /**
         * Stored under "mDataCurrent", the same key the date aliases below write.
         */
        public ContaDetalhesCoolActivity_.IntentBuilder_ dataCurrent(LocalDate dataCurrent) {
            return super.extra("mDataCurrent", dataCurrent);
        }

        public ContaDetalhesCoolActivity_.IntentBuilder_ modoDetails(boolean modoDetails) {
            return super.extra("modoDetails", modoDetails);
        }

        public ContaDetalhesCoolActivity_.IntentBuilder_ valorTransacao(double valorTransacao) {
            return super.extra("valorTransacao", valorTransacao);
        }

        /**
         * filterDate, data, mes and dataReferencia all write "mDataCurrent", so the last call
         * wins: data(a).mes(b) opens the screen with b.
         */
        public ContaDetalhesCoolActivity_.IntentBuilder_ filterDate(LocalDate value) {
            return super.extra("mDataCurrent", value);
        }

        public ContaDetalhesCoolActivity_.IntentBuilder_ filterDate(java.util.Date value) {
            // Date overloads convert with LocalDate.fromDateFields; a null Date is stored as a
            // null extra, which loadExtras then assigns to mDataCurrent.
            return super.extra("mDataCurrent", value == null ? null : LocalDate.fromDateFields(value));
        }

        public ContaDetalhesCoolActivity_.IntentBuilder_ data(LocalDate value) {
            return super.extra("mDataCurrent", value);
        }

        public ContaDetalhesCoolActivity_.IntentBuilder_ data(java.util.Date value) {
            return super.extra("mDataCurrent", value == null ? null : LocalDate.fromDateFields(value));
        }

        public ContaDetalhesCoolActivity_.IntentBuilder_ mes(LocalDate value) {
            return super.extra("mDataCurrent", value);
        }

        public ContaDetalhesCoolActivity_.IntentBuilder_ mes(java.util.Date value) {
            return super.extra("mDataCurrent", value == null ? null : LocalDate.fromDateFields(value));
        }

        public ContaDetalhesCoolActivity_.IntentBuilder_ dataReferencia(LocalDate value) {
            return super.extra("mDataCurrent", value);
        }

        public ContaDetalhesCoolActivity_.IntentBuilder_ dataReferencia(java.util.Date value) {
            return super.extra("mDataCurrent", value == null ? null : LocalDate.fromDateFields(value));
        }

        /**
         * Writes "modoDetails", the same extra as modoDetails(), so calling both keeps the later
         * value.
         */
        public ContaDetalhesCoolActivity_.IntentBuilder_ relatorioAberto(boolean modoDetails) {
            return super.extra("modoDetails", modoDetails);
        }

        /**
         * Writes "valorTransacao", the same extra as valorTransacao().
         */
        public ContaDetalhesCoolActivity_.IntentBuilder_ valorTotal(double valorTransacao) {
            return super.extra("valorTransacao", valorTransacao);
        }

        /**
         * Opened from an income form: the unsaved value enters the account (extra "despesa").
         */
        public ContaDetalhesCoolActivity_.IntentBuilder_ exibirRecebimentosPendentes(boolean despesa) {
            // Stores the flag under "despesa", overwriting any value set earlier through
            // despesa().
            return super.extra("despesa", despesa);
        }

    }

    /**
     * Holds at most one object per class key; putBean and getBean are its only readers and writers
     * here.
     */
    private final java.util.Map<Class<?>, Object> beans_ = new java.util.HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // Returns null for a class never stored; the cast is unchecked and relies on putBean's
        // signature pairing key and value types.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        // A second put for the same class replaces the first object.
        beans_.put(key, value);
    }

}
