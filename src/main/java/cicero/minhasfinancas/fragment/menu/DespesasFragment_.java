/*
 * Concrete subclass that wires the expenses fragment. It binds the list, the empty view and the
 * remove-filters view, whose tap calls onClearFilter, and then calls setupViews. Search, filter,
 * export and delete state is saved to the instance bundle and read back in init_ before the
 * parent's onCreate, so the parent starts with restored values. Export runs on a background
 * executor. Opening the exported file and reporting an export error are posted to the UI thread,
 * so the parent's exportFile can call both of them from its worker.
 */
package cicero.minhasfinancas.fragment.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.views.EmptyView;

import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DespesasFragment_
    extends DespesasFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DespesasFragment_() {
        new HashMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_despesas, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        listView = null;
        emptyView = null;
        // filterLoading also holds a view, so it is cleared along with the other views.
        filterLoading = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Restoring in init_ sets the saved values before the parent's onCreate runs.
        restoreState_(savedInstanceState);
    }

    public static DespesasFragment_.FragmentBuilder_ builder() {
        return new DespesasFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ListView) hasViews.internalFindViewById(R.id.listView));
        emptyView = ((EmptyView) hasViews.internalFindViewById(R.id.emptyView));
        // filterLoading is bound to the remove-filters view. The listener below makes a tap on it
        // clear the filter.
        filterLoading = hasViews.internalFindViewById(R.id.viewRemoverFiltros);
        {
            View view = filterLoading;
            // The listener is attached only when the layout contains that view.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClearFilter();
                    }

                }
                );
            }
        }
        setupViews();
    }

    private void restoreState_(Bundle savedInstanceState) {
        // On a first start there is no bundle, so every field keeps its initial value.
        if (savedInstanceState!= null) {
            searchQuery = savedInstanceState.getString("searchQuery");
            filtro = ((FiltroDespesa) savedInstanceState.getSerializable("filtro"));
            // Missing boolean and int keys read as false and 0, and a missing string or filter
            // reads as null.
            exportExcel = savedInstanceState.getBoolean("exportExcel");
            searchActive = savedInstanceState.getBoolean("searchActive");
            hasActiveFilter = savedInstanceState.getBoolean("hasActiveFilter");
            excluirTaskId = savedInstanceState.getInt("excluirTaskId");
            exportType = savedInstanceState.getInt("exportType");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in restoreState_. A mismatch silently restores
        // default values instead.
        super.onSaveInstanceState(outState);
        outState.putString("searchQuery", searchQuery);
        // filtro goes in as a Serializable, which is why restoreState_ casts it back to
        // FiltroDespesa.
        outState.putSerializable("filtro", filtro);
        outState.putBoolean("exportExcel", exportExcel);
        outState.putBoolean("searchActive", searchActive);
        outState.putBoolean("hasActiveFilter", hasActiveFilter);
        outState.putInt("excluirTaskId", excluirTaskId);
        outState.putInt("exportType", exportType);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    void exportFile(final int type, final DocumentFile destFile) {
        // The parent's export runs off the UI thread. Any failure is passed to the default
        // uncaught-exception handler, so it is not lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // super calls the parent's body rather than this override, so the task does
                    // not schedule itself again.
                    DespesasFragment_.super.exportFile(type, destFile);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void openExportedFile(final DocumentFile destFile) {
        // Posted to the UI thread with no delay, because the caller is the background export and
        // opening the file needs the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DespesasFragment_.super.openExportedFile(destFile);
            }
        }, 0L);
    }

    @Override
    void showExportError(final Exception e) {
        // The export error is shown on the UI thread, even though it is raised in the background
        // export.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DespesasFragment_.super.showExportError(e);
            }
        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DespesasFragment_.FragmentBuilder_, DespesasFragment>
    {


        @Override
        public DespesasFragment build() {
            // Always builds this subclass, so state saving and thread dispatch apply to fragments
            // made through the builder.
            DespesasFragment_ fragment_ = new DespesasFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    /**
     * Class-keyed store for getBean and putBean; it stays empty unless something calls putBean.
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
