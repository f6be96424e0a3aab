/*
 * Subclass that puts the fragment's annotations into effect. It binds listView and emptyView once
 * the view exists and saves and restores the pending-export fields in the state Bundle. It also
 * runs exportar and salvarFiltroAsync on BackgroundExecutor and posts abrirArquivo, onFiltroSalvo
 * and onExportError to the main thread through UiThreadExecutor. onCreate registers this instance
 * with its own notifier, and onViewCreated fires that notifier, which calls onViewChanged and then
 * initViews.
 */
package cicero.minhasfinancas.fragment.menu.relatorio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.filtro.FiltroRelatorio;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RelatorioFiltrosSalvosFragment_
    extends RelatorioFiltrosSalvosFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has run or after onDestroyView has cleared the view.
        View contentView = this.contentView_;
        if (contentView == null) {
            return null;
        }
        return contentView.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The views are looked up before initViews runs, because initViews attaches the adapter to
        // listView.
        listView = hasViews.internalFindViewById(R.id.listView);
        emptyView = hasViews.internalFindViewById(R.id.emptyView);
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current while restoreState and the parent's onCreate
        // run, so the registration in restoreState lands on viewChangedNotifier_. The previous
        // notifier is then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout returned by the parent is kept; otherwise fragment_filtros_relatorios is
        // inflated without being attached to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_filtros_relatorios, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view references are cleared; the adapter and the pending-export fields remain.
        contentView_ = null;
        listView = null;
        emptyView = null;
    }

    private void restoreState(Bundle savedInstanceState_) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreFields(savedInstanceState_);
    }

    private void restoreFields(Bundle state) {
        // On first creation the bundle is null, so the fields keep their defaults, for example
        // exportType -1.
        if (state == null) {
            return ;
        }
        // These keys must match the ones written in onSaveInstanceState.
        tipoPesquisa = state.getInt("tipoPesquisa");
        exportType = state.getInt("exportType");
        filtro = ((FiltroRelatorio) state.getSerializable("filtroRelatorioExport"));
        gerarPlanilha = state.getBoolean("gerarPlanilha");
    }

    @Override
    void exportar(@NonNull final FiltroRelatorio filtro, final int exportType, final boolean gerarPlanilha, final DocumentFile out) {
        // The task runs with no delay, an empty id and an empty serial.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    RelatorioFiltrosSalvosFragment_.super.exportar(filtro, exportType, gerarPlanilha, out);
                } catch (Throwable e) {
                    // Throwables are forwarded to the default uncaught-exception handler rather
                    // than swallowed.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tipoPesquisa", tipoPesquisa);
        outState.putInt("exportType", exportType);
        // filtro is stored as a Serializable, so a null pending filter is restored as null.
        outState.putSerializable("filtroRelatorioExport", filtro);
        outState.putBoolean("gerarPlanilha", gerarPlanilha);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    void abrirArquivo(final DocumentFile out) {
        // Queued onto the main thread with no delay, whichever thread calls it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RelatorioFiltrosSalvosFragment_.super.abrirArquivo(out);
            }

        }, 0L);
    }

    @Override
    void salvarFiltroAsync(final FiltroRelatorio relatorio) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    RelatorioFiltrosSalvosFragment_.super.salvarFiltroAsync(relatorio);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void onFiltroSalvo(final Exception ex) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RelatorioFiltrosSalvosFragment_.super.onFiltroSalvo(ex);
            }

        }, 0L);
    }

    @Override
    void onExportError(final Exception ex) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RelatorioFiltrosSalvosFragment_.super.onExportError(ex);
            }

        }, 0L);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // Returns null for a class with no stored bean.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RelatorioFiltrosSalvosFragment>
    {


        @Override
        public RelatorioFiltrosSalvosFragment build() {
            RelatorioFiltrosSalvosFragment_ fragment_ = new RelatorioFiltrosSalvosFragment_();
            // The arguments collected by the builder are set on the new instance before it is
            // returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
