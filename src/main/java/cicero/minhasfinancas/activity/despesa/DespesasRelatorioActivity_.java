/*
 * Wraps DespesasRelatorioActivity with intent-extra reading, state saving, view binding and thread
 * dispatch. onCreate makes this activity's OnViewChangedNotifier current, runs initialize
 * (register as listener, read the intent extras, then overwrite them from saved state), calls the
 * parent onCreate and restores the previous notifier. The later setContentView call notifies
 * listeners, and onViewChanged binds listView and emptyView. CSV and HTML exports run the parent
 * bodies on BackgroundExecutor, and onExportFinished is posted back to the UI thread.
 * IntentBuilder_ builds the launching intent, storing the filter under the key this activity
 * reads.
 */
package cicero.minhasfinancas.activity.despesa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.filtro.FiltroRelatorio;
import cicero.minhasfinancas.views.EmptyView;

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
public final class DespesasRelatorioActivity_
    extends DespesasRelatorioActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity. It is current only during onCreate, which is when
     * initialize registers the activity as a listener. Every setContentView overload then tells
     * its listeners that the views exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DespesasRelatorioActivity_() {
        new HashMap<>();
    }

    /**
     * Only "filtroRelatorio" is read; without it, filtro keeps its current value.
     */
    private void loadFiltroFromIntent() {
        // getExtras() returns null for an intent with no extras, and then no field changes.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("filtroRelatorio")) {
                filtro = ((FiltroRelatorio) extras_.getSerializable("filtroRelatorio"));
            }
            // abrirComCategoria and categoriaInicial are read from the same bundle in the same
            // way, and a missing key leaves each field as it was.
            if (extras_.containsKey("abrirComCategoria")) {
                abrirComCategoria = extras_.getBoolean("abrirComCategoria");
            }
            if (extras_.containsKey("categoriaInicial")) {
                categoriaInicial = ((cicero.minhasfinancas.entity.CategoriaDespesa) extras_.getSerializable("categoriaInicial"));
            }
        }
    }

    /**
     * All six factories return a fresh builder. The Fragment overloads keep the fragment, so
     * startForResult delivers the result to it instead of to the context.
     */
    public static DespesasRelatorioActivity_.IntentBuilder_ createIntent(Context context) {
        return new DespesasRelatorioActivity_.IntentBuilder_(context);
    }

    public static DespesasRelatorioActivity_.IntentBuilder_ intentBuilder(androidx.fragment.app.Fragment fragment) {
        return new DespesasRelatorioActivity_.IntentBuilder_(fragment);
    }

    public static DespesasRelatorioActivity_.IntentBuilder_ createIntentFromFragment(Fragment fragment) {
        return new DespesasRelatorioActivity_.IntentBuilder_(fragment);
    }

    public static DespesasRelatorioActivity_.IntentBuilder_ intent(Context context) {
        return new DespesasRelatorioActivity_.IntentBuilder_(context);
    }

    public static DespesasRelatorioActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new DespesasRelatorioActivity_.IntentBuilder_(fragment);
    }

    public static DespesasRelatorioActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new DespesasRelatorioActivity_.IntentBuilder_(context);
    }

    private void restoreState(Bundle savedInstanceState) {
        // On first creation there is no bundle, so the values taken from the intent stay.
        if (savedInstanceState == null) {
            return;
        }
        // Saved state replaces the filter from the intent; if the saved value is null, filtro
        // becomes null.
        filtro = ((FiltroRelatorio) savedInstanceState.getSerializable("filtroRelatorio"));
        // Keys absent from the bundle read back as false, null or 0, which are Bundle's defaults.
        searchActive = savedInstanceState.getBoolean("mPesquisa");
        searchQuery = savedInstanceState.getString("mCurrentQuery");
        pendingExportType = savedInstanceState.getInt("exportType");
        exportingExcel = savedInstanceState.getBoolean("gerarPlanilha");
    }

    /**
     * Intent first, saved state second, so the restored filter wins after recreation.
     */
    private void initialize(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadFiltroFromIntent();
        restoreState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier before super.onCreate and restores the previous one
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // initialize runs before super.onCreate, so the parent's onCreate already sees the filter
        // from the intent or from saved state.
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Binding of listView and emptyView happens through this call, so the parent must not use
        // them before it.
        setContentView(R.layout.activity_despesas_relatorio);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keys must match those read in restoreState.
        savedInstanceState.putSerializable("filtroRelatorio", filtro);
        savedInstanceState.putBoolean("mPesquisa", searchActive);
        savedInstanceState.putString("mCurrentQuery", searchQuery);
        savedInstanceState.putInt("exportType", pendingExportType);
        savedInstanceState.putBoolean("gerarPlanilha", exportingExcel);
    }

    /**
     * Each setContentView overload notifies only after the content is set, so onViewChanged always
     * looks up views in the new hierarchy.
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

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent replaces the filter only if it carries the key.
        loadFiltroFromIntent();
    }

    @SuppressWarnings({
        "unchecked",
        "ResourceType"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: asking for the wrong view type fails with a ClassCastException where the
        // result is assigned, not here.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only the list and empty view are bound; other views are not looked up here.
        listView = ((ListView) hasViews.internalFindViewById(R.id.listView));
        emptyView = ((EmptyView) hasViews.internalFindViewById(R.id.emptyView));
    }

    @Override
    protected void exportCsv(final DocumentFile file) {
        // CSV export runs on a background thread; failures are sent to the default uncaught
        // handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // Calling through DespesasRelatorioActivity_.super runs the parent's export
                    // body on the worker thread instead of re-entering this override.
                    DespesasRelatorioActivity_.super.exportCsv(file);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void exportHtml(final DocumentFile file) {
        // HTML export runs in the background the same way as CSV.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DespesasRelatorioActivity_.super.exportHtml(file);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void onExportFinished(final DocumentFile file, final Exception e) {
        // Completion is posted to the UI thread because exports finish on a background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The parent body runs on the main thread, where it can touch views after an
                // export that ran in the background.
                DespesasRelatorioActivity_.super.onExportFinished(file, e);
            }

        }
        , 0);
    }

    /**
     * Builds the intent that opens this activity. Extras are added through extra(...), and start
     * and startForResult come from ActivityIntentBuilder.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<DespesasRelatorioActivity_.IntentBuilder_> {

        /**
         * Set only by the Fragment constructor; when it is present, that fragment receives the
         * result.
         */
        private Fragment supportFragment;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, DespesasRelatorioActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's context and keeps the fragment for result delivery.
            super(fragment.getActivity(), DespesasRelatorioActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A result goes to the fragment when there is one, otherwise to an Activity context. A
            // plain Context only starts the activity.
            if (supportFragment!= null) {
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

        /**
         * All three setters write the filter under "filtroRelatorio", the same key
         * loadFiltroFromIntent and restoreState read.
         */
        public DespesasRelatorioActivity_.IntentBuilder_ withFiltroRelatorio(FiltroRelatorio filtroRelatorio) {
            return extra("filtroRelatorio", filtroRelatorio);
        }

        public DespesasRelatorioActivity_.IntentBuilder_ filtroRelatorio(FiltroRelatorio filtroRelatorio) {
            return extra("filtroRelatorio", filtroRelatorio);
        }

        public DespesasRelatorioActivity_.IntentBuilder_ filtro(FiltroRelatorio filtro) {
            return extra("filtroRelatorio", filtro);
        }

    }

    /**
     * Object store behind BeanHolder, with one object per class key. A second putBean with the
     * same class replaces the first, and getBean for a class never put returns null.
     */
    private final java.util.Map<Class<?>, Object> beans_ = new java.util.HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

}
