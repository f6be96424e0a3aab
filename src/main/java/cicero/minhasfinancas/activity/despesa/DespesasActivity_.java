/*
 * Extends DespesasActivity with the wiring its annotated fields and methods depend on. Intent
 * extras and saved instance state are copied into inherited fields. Views are looked up and click
 * handlers attached once a content view is set, and some parent methods are moved to a background
 * thread or posted to the UI thread. onCreate fills the fields before calling the parent's
 * onCreate, then sets the layout, which triggers onViewChanged and then afterViews. Callers build
 * the launching intent with IntentBuilder_, whose extra keys must match the strings
 * loadIntentExtras_ reads.
 */
package cicero.minhasfinancas.activity.despesa;

import cicero.minhasfinancas.R;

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

import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroEstatisticas;
import cicero.minhasfinancas.views.EmptyView;
import cicero.minhasfinancas.views.MfFloatingActionButton;
import cicero.minhasfinancas.views.NavigatorMonthView;

import com.hlab.fabrevealmenu.view.FABRevealMenu;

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

public final class DespesasActivity_ extends DespesasActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered while onCreate runs. Each setContentView overload notifies
     * it, which calls onViewChanged on this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DespesasActivity_() {
        new HashMap<Class<?>, Object>();
    }

    /**
     * Runs inside onCreate while this activity's notifier is installed, so the registration lands
     * on onViewChangedNotifier_ and not on another component's notifier. Extras and saved state
     * fill disjoint sets of fields, so neither step can override a value set by the other.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadIntentExtras_();
        restoreSavedState_(savedInstanceState);
    }

    /**
     * Every factory here returns a new builder aimed at DespesasActivity_. intentBuilder_ and
     * intent do exactly the same as intentBuilder, with the same Context or support Fragment
     * target.
     */
    public static IntentBuilder_ intentBuilder(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intentBuilder(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static IntentBuilder_ intentBuilder_(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * A field is overwritten only when its key is present, so a missing key leaves the field at
     * its current value, and a null extras bundle changes nothing. Object extras are cast
     * directly, so a value of a different type stored under one of these keys throws
     * ClassCastException here.
     */
    private void loadIntentExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("conta")) {
                conta = (Conta) extras_.getSerializable("conta");
            }
            if (extras_.containsKey("filtro")) {
                filtro = (FiltroDespesa) extras_.getSerializable("filtro");
            }
            if (extras_.containsKey("categoria")) {
                categoria = (CategoriaDespesa) extras_.getSerializable("categoria");
            }
            if (extras_.containsKey("subcategoriaDespesa")) {
                subcategoriaDespesa = (SubcategoriaDespesa) extras_.getSerializable("subcategoriaDespesa");
            }
            if (extras_.containsKey("cartaoCredito")) {
                cartaoCredito = (CartaoCredito) extras_.getSerializable("cartaoCredito");
            }
            if (extras_.containsKey("idCartaoCredito")) {
                // Read as a boxed Integer, so the field can stay null when the extra was stored as
                // null.
                idCartaoCredito = (Integer) extras_.getSerializable("idCartaoCredito");
            }
            if (extras_.containsKey("proximosVencimento")) {
                proximosVencimento = extras_.getBoolean("proximosVencimento");
            }
            if (extras_.containsKey("vencidos")) {
                vencidos = extras_.getBoolean("vencidos");
            }
            if (extras_.containsKey("distanteVencimento")) {
                distanteVencimento = extras_.getBoolean("distanteVencimento");
            }
            if (extras_.containsKey("pagos")) {
                pagos = extras_.getBoolean("pagos");
            }
            if (extras_.containsKey("pendentes")) {
                pendentes = extras_.getBoolean("pendentes");
            }
            if (extras_.containsKey("resumo")) {
                resumo = extras_.getBoolean("resumo");
            }
            if (extras_.containsKey("data")) {
                data = (Date) extras_.getSerializable("data");
            }
            if (extras_.containsKey("dataInicial")) {
                dataInicial = (Date) extras_.getSerializable("dataInicial");
            }
            if (extras_.containsKey("dataFinal")) {
                dataFinal = (Date) extras_.getSerializable("dataFinal");
            }
            if (extras_.containsKey("dataCalendar")) {
                dataCalendar = (Date) extras_.getSerializable("dataCalendar");
            }
            if (extras_.containsKey("hashTag")) {
                hashTag = extras_.getString("hashTag");
            }
            if (extras_.containsKey("dataReferencia")) {
                dataReferencia = (Filtro.DataReferencia) extras_.getSerializable("dataReferencia");
            }
            if (extras_.containsKey("showNavigatorMonthView")) {
                showNavigatorMonthView = extras_.getBoolean("showNavigatorMonthView");
            }
            if (extras_.containsKey("apenasEconomiaMensal")) {
                apenasEconomiaMensal = extras_.getBoolean("apenasEconomiaMensal");
            }
            if (extras_.containsKey("problemaSaldo")) {
                problemaSaldo = extras_.getBoolean("problemaSaldo");
            }
        }
    }

    /**
     * A null bundle means the activity starts fresh, so these fields keep their initial values.
     * The keys must be the same strings onSaveInstanceState writes, and several differ from the
     * field names: filtroMascara is stored under "tipoFiltro", buscaAtiva under "mPesquisa" and
     * filtroCustom under "mDiaSemana".
     */
    private void restoreSavedState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        this.filtroMascara = ((Integer) savedInstanceState.getSerializable("tipoFiltro"));
        this.buscaAtiva = savedInstanceState.getBoolean("mPesquisa");
        this.pesquisa = savedInstanceState.getString("mCurrentQuery");
        this.tipoOrdenacao = savedInstanceState.getInt("mTipoStatus");
        this.parcelas = savedInstanceState.getBoolean("filtrandoParcelas");
        this.exportarExcel = savedInstanceState.getBoolean("gerarPlanilha");
        this.exportTipo = savedInstanceState.getInt("exportType");
        this.filtroCustom = ((FiltroEstatisticas.Custom) savedInstanceState.getSerializable("mDiaSemana"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier for the span of init_ and the parent's onCreate, so
        // listeners registered there attach to it. The previous notifier is put back afterwards,
        // so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Extras and restored state are already in the fields by the time the parent's onCreate
        // runs, so it can read them.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // setContentView notifies onViewChangedNotifier_ directly, so it still reaches
        // onViewChanged after the swap is undone. afterViews therefore runs only after the
        // parent's onCreate has finished.
        setContentView(R.layout.activity_despesas);
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        // Writes the same eight keys that restoreSavedState_ reads. Renaming a key on only one
        // side makes that value come back as its default after the activity is recreated.
        super.onSaveInstanceState(out);
        out.putSerializable("tipoFiltro", this.filtroMascara);
        out.putBoolean("mPesquisa", this.buscaAtiva);
        out.putString("mCurrentQuery", this.pesquisa);
        out.putInt("mTipoStatus", this.tipoOrdenacao);
        out.putBoolean("filtrandoParcelas", this.parcelas);
        out.putBoolean("gerarPlanilha", this.exportarExcel);
        out.putInt("exportType", this.exportTipo);
        out.putSerializable("mDiaSemana", this.filtroCustom);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This lookup is how onViewChanged reaches the views, through the HasViews interface.
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notification follows the parent call so that the new view hierarchy is already
        // attached when onViewChanged looks up ids. Calling any overload again rebinds the fields
        // and listeners and runs afterViews again.
        super.setContentView(layoutResID);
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
    public void setIntent(Intent newIntent) {
        // Rereads the extras of the replacement intent. Only present keys are applied, so fields
        // set from the earlier intent keep their values when the new intent omits those keys.
        super.setIntent(newIntent);
        loadIntentExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.fab = ((MfFloatingActionButton) hasViews.internalFindViewById(R.id.fab));
        this.fabMenu = ((FABRevealMenu) hasViews.internalFindViewById(R.id.fabMenu));
        this.listView = ((ListView) hasViews.internalFindViewById(R.id.listView));
        this.emptyView = ((EmptyView) hasViews.internalFindViewById(R.id.emptyView));
        this.filtroContainer = hasViews.internalFindViewById(R.id.viewRemoverFiltros);
        this.navigatorMonth = ((NavigatorMonthView) hasViews.internalFindViewById(R.id.navigatorMonthView));
        View view_novaConta = hasViews.internalFindViewById(R.id.novaConta);
        View view_novaTransferencia = hasViews.internalFindViewById(R.id.novaTransferencia);
        View view_novaReceita = hasViews.internalFindViewById(R.id.novaReceita);
        View view_novaDespesa = hasViews.internalFindViewById(R.id.novaDespesa);
        View view_novaDespesaCartao = hasViews.internalFindViewById(R.id.novaDespesaCartao);
        View view_novaDespesaSheet = hasViews.internalFindViewById(R.id.novaDespesaSheet);
        View view_novaDespesaCartaoSheet = hasViews.internalFindViewById(R.id.novaDespesaCartaoSheet);
        if (view_novaConta != null) {
            view_novaConta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DespesasActivity_.this.onNovaContaClick();
                }
            });
        }
        if (view_novaTransferencia != null) {
            view_novaTransferencia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DespesasActivity_.this.onNovaTransferenciaClick();
                }
            });
        }
        if (view_novaReceita != null) {
            view_novaReceita.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DespesasActivity_.this.onNovaReceitaClick();
                }
            });
        }
        if (view_novaDespesa != null) {
            view_novaDespesa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DespesasActivity_.this.onNovaDespesaFabClick();
                }
            });
        }
        if (view_novaDespesaCartao != null) {
            view_novaDespesaCartao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DespesasActivity_.this.onNovaDespesaCartaoClick();
                }
            });
        }
        if (view_novaDespesaSheet != null) {
            view_novaDespesaSheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DespesasActivity_.this.onAtalhoClick();
                }
            });
        }
        if (view_novaDespesaCartaoSheet != null) {
            view_novaDespesaCartaoSheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DespesasActivity_.this.onNovaDespesaClick();
                }
            });
        }
        if (filtroContainer != null) {
            filtroContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DespesasActivity_.this.onLimparFiltro();
                }
            });
        }
        afterViews();
    }

    @Override
    void carregarCartao() {
        // The parent's body runs on the BackgroundExecutor's thread and this call returns at once.
        // Anything the parent method throws goes to the default uncaught-exception handler for
        // that thread, not back to the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0l, "") {
            @Override
            public void execute() {
                try {
                    DespesasActivity_.super.carregarCartao();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void mostrarErro(final Exception erro) {
        // Posted to the UI thread with no delay, so the parent can touch views even when this is
        // called from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DespesasActivity_.super.mostrarErro(erro);
            }
        }, 0);
    }

    @Override
    void abrirArquivo(final DocumentFile file) {
        // Like mostrarErro, the parent's body runs on the UI thread regardless of which thread
        // calls this.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DespesasActivity_.super.abrirArquivo(file);
            }
        }, 0);
    }

    @Override
    void exportarArquivo(final int tipo, @NonNull final DocumentFile file) {
        // Export work runs in the background with the same error routing as carregarCartao. Both
        // arguments are captured as finals for the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0l, "") {
            @Override
            public void execute() {
                try {
                    DespesasActivity_.super.exportarArquivo(tipo, file);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void onDelayedRefresh() {
        // The parent's refresh runs on the UI thread 500 ms after this call, not immediately.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DespesasActivity_.super.onDelayedRefresh();
            }
        }, 500);
    }

    /**
     * Builds the Intent for DespesasActivity_. Each setter stores one extra and returns this
     * builder, so calls can be chained before start or startForResult.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private android.app.Fragment fragment_;
        private Fragment supportFragment_;

        public IntentBuilder_(Context context) {
            super(context, DespesasActivity_.class);
        }

        /**
         * The fragment must already be attached, because its activity becomes the context the
         * intent is built with.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), DespesasActivity_.class);
            supportFragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment_ != null) {
                supportFragment_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                Activity activity = (Activity) context;
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each with-method writes the extra key that loadIntentExtras_ reads into the field of the
         * same name.
         */
        public IntentBuilder_ withConta(Conta conta) {
            return super.extra("conta", conta);
        }

        public IntentBuilder_ withFiltro(FiltroDespesa filtro) {
            return super.extra("filtro", filtro);
        }

        public IntentBuilder_ withCategoria(CategoriaDespesa categoria) {
            return super.extra("categoria", categoria);
        }

        public IntentBuilder_ withSubcategoriaDespesa(SubcategoriaDespesa subcategoriaDespesa) {
            return super.extra("subcategoriaDespesa", subcategoriaDespesa);
        }

        public IntentBuilder_ withCartaoCredito(CartaoCredito cartaoCredito) {
            return super.extra("cartaoCredito", cartaoCredito);
        }

        public IntentBuilder_ withIdCartaoCredito(Integer idCartaoCredito) {
            return super.extra("idCartaoCredito", idCartaoCredito);
        }

        public IntentBuilder_ withProximosVencimento(boolean proximosVencimento) {
            return super.extra("proximosVencimento", proximosVencimento);
        }

        public IntentBuilder_ withVencidos(boolean vencidos) {
            return super.extra("vencidos", vencidos);
        }

        public IntentBuilder_ withDistanteVencimento(boolean distanteVencimento) {
            return super.extra("distanteVencimento", distanteVencimento);
        }

        public IntentBuilder_ withPagos(boolean pagos) {
            return super.extra("pagos", pagos);
        }

        public IntentBuilder_ withPendentes(boolean pendentes) {
            return super.extra("pendentes", pendentes);
        }

        public IntentBuilder_ withResumo(boolean resumo) {
            return super.extra("resumo", resumo);
        }

        public IntentBuilder_ withData(Date data) {
            return super.extra("data", data);
        }

        public IntentBuilder_ withDataInicial(Date dataInicial) {
            return super.extra("dataInicial", dataInicial);
        }

        public IntentBuilder_ withDataFinal(Date dataFinal) {
            return super.extra("dataFinal", dataFinal);
        }

        public IntentBuilder_ withDataCalendar(Date dataCalendar) {
            return super.extra("dataCalendar", dataCalendar);
        }

        public IntentBuilder_ withHashTag(String hashTag) {
            return super.extra("hashTag", hashTag);
        }

        public IntentBuilder_ withDataReferencia(Filtro.DataReferencia dataReferencia) {
            return super.extra("dataReferencia", dataReferencia);
        }

        public IntentBuilder_ withShowNavigatorMonthView(boolean showNavigatorMonthView) {
            return super.extra("showNavigatorMonthView", showNavigatorMonthView);
        }

        public IntentBuilder_ withApenasEconomiaMensal(boolean apenasEconomiaMensal) {
            return super.extra("apenasEconomiaMensal", apenasEconomiaMensal);
        }

        public IntentBuilder_ withProblemaSaldo(boolean problemaSaldo) {
            return super.extra("problemaSaldo", problemaSaldo);
        }

        /**
         * Aliases follow, and several of them write the same key, so the last call wins. For
         * example, date(a) followed by mesSelecionado(b) leaves "data" set to b.
         */
        public IntentBuilder_ conta(Conta value) {
            return super.extra("conta", value);
        }

        public IntentBuilder_ filtro(FiltroDespesa value) {
            return super.extra("filtro", value);
        }

        public IntentBuilder_ categoria(CategoriaDespesa value) {
            return super.extra("categoria", value);
        }

        public IntentBuilder_ subcategoria(SubcategoriaDespesa value) {
            return super.extra("subcategoriaDespesa", value);
        }

        public IntentBuilder_ cartaoCredito(CartaoCredito value) {
            return super.extra("cartaoCredito", value);
        }

        public IntentBuilder_ data(Date value) {
            return super.extra("data", value);
        }

        public IntentBuilder_ date(Date value) {
            return super.extra("data", value);
        }

        public IntentBuilder_ dataSelecionada(Date value) {
            return super.extra("data", value);
        }

        public IntentBuilder_ mesSelecionado(Date value) {
            return super.extra("data", value);
        }

        public IntentBuilder_ referenceDate(Date value) {
            return super.extra("data", value);
        }

        public IntentBuilder_ dataVencimento(Date value) {
            return super.extra("data", value);
        }

        /**
         * dataInicio and startDate both write "dataInicial", and dataFim and endDate both write
         * "dataFinal".
         */
        public IntentBuilder_ dataInicio(Date value) {
            return super.extra("dataInicial", value);
        }

        public IntentBuilder_ dataFim(Date value) {
            return super.extra("dataFinal", value);
        }

        public IntentBuilder_ startDate(Date value) {
            return super.extra("dataInicial", value);
        }

        public IntentBuilder_ endDate(Date value) {
            return super.extra("dataFinal", value);
        }

        public IntentBuilder_ hashtag(String value) {
            return super.extra("hashTag", value);
        }

        public IntentBuilder_ dataReferencia(Filtro.DataReferencia value) {
            return super.extra("dataReferencia", value);
        }

        /**
         * These aliases write keys with different names: showPending sets "pendentes",
         * fromNotification sets "proximosVencimento" and filtrarProblemasSaldo sets
         * "problemaSaldo".
         */
        public IntentBuilder_ showPending(boolean value) {
            return super.extra("pendentes", value);
        }

        public IntentBuilder_ fromNotification(boolean value) {
            return super.extra("proximosVencimento", value);
        }

        public IntentBuilder_ filtrarProblemasSaldo(boolean value) {
            return super.extra("problemaSaldo", value);
        }

        /**
         * A date where a reference kind is expected: the month shown (extra "data").
         */
        public IntentBuilder_ dataReferencia(Date value) {
            // Overloads dataReferencia(Filtro.DataReferencia), and the static argument type alone
            // decides which key is written. A null literal argument would therefore need a cast to
            // choose between the two.
            return super.extra("data", value);
        }
    }

    /**
     * Holds beans keyed by their class for the BeanHolder calls.
     */
    private final java.util.Map<Class<?>, Object> beans_ = new java.util.HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // Returns null for a class that was never put. The unchecked cast hands back the stored
        // object as T without checking it.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        // A second put for the same class replaces the earlier value.
        beans_.put(key, value);
    }

}
