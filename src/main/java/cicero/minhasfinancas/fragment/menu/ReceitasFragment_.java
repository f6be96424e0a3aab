/*
 * Wraps ReceitasFragment with the view lookup, state saving and thread hand-offs that its base
 * class declares. onCreate registers this instance on its own notifier and restores the saved
 * fields before the base onCreate runs. onCreateView keeps the root view, and onViewCreated fires
 * the notifier so that onViewChanged binds the list, empty view and filter status view, hooks the
 * filter click and calls setupViews. Saved fields travel through a Bundle under fixed keys. Export
 * runs on a background executor, while file opening and error display are posted to the UI thread.
 */
package cicero.minhasfinancas.fragment.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.views.EmptyView;

import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReceitasFragment_
    extends ReceitasFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Root view returned by onCreateView; every view lookup goes through it, so it is null before
     * inflation and after onDestroyView.
     */
    private View contentView_;
    /**
     * Notifier private to this instance; onCreate installs it so the registration lands here, and
     * onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ReceitasFragment_() {
        new HashMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class gets the first chance to supply a root view; only when it returns null is
        // fragment_receitas inflated, without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_receitas, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and bound views lets the destroyed hierarchy be released while the
        // fragment instance lives on; they are rebound on the next onViewCreated.
        contentView_ = null;
        listView = null;
        emptyView = null;
        filterStatusView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Comes after super so the base class has handled the new view; this call drives
        // onViewChanged, which binds views and calls setupViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier while init_ runs, so the static registration attaches
        // this listener to it, then puts the previous one back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the base class already sees the restored search, filter
        // and export fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreState_(savedInstanceState);
    }

    public static ReceitasFragment_.FragmentBuilder_ builder() {
        return new ReceitasFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout yields null; only filterStatusView is null-checked before
        // use.
        listView = ((ListView) hasViews.internalFindViewById(R.id.listView));
        emptyView = ((EmptyView) hasViews.internalFindViewById(R.id.emptyView));
        filterStatusView = hasViews.internalFindViewById(R.id.viewRemoverFiltros);
        {
            View view = filterStatusView;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // A click on the filter status view calls clearFilter in the base class.
                        clearFilter();
                    }

                }
                );
            }
        }
        // Runs last, after all three view fields are assigned.
        setupViews();
    }

    private void restoreState_(Bundle savedInstanceState) {
        // On a fresh start the Bundle is null and the fields keep their initial values; for an
        // absent key Bundle gives null, false or 0, and filtro is cast from whatever Serializable
        // was stored.
        if (savedInstanceState!= null) {
            searchQuery = savedInstanceState.getString("mCurrentQuery");
            searchActive = savedInstanceState.getBoolean("mPesquisa");
            excluirTaskId = savedInstanceState.getInt("mTaskExcluirDepositoID");
            filtro = ((FiltroReceita) savedInstanceState.getSerializable("mFiltro"));
            excelExportPending = savedInstanceState.getBoolean("gerarPlanilha");
            exportType = savedInstanceState.getInt("exportType");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must stay identical to those read in restoreState_, or the values silently
        // come back as defaults; the key strings differ from the field names.
        outState.putString("mCurrentQuery", searchQuery);
        outState.putBoolean("mPesquisa", searchActive);
        outState.putInt("mTaskExcluirDepositoID", excluirTaskId);
        // filtro is stored as a Serializable, so FiltroReceita has to remain serializable for
        // saving to work.
        outState.putSerializable("mFiltro", filtro);
        outState.putBoolean("gerarPlanilha", excelExportPending);
        outState.putInt("exportType", exportType);
    }

    @Override
    void exportFile(int type, DocumentFile file) {
        // Runs the export in the background; failures go to the default uncaught exception handler
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The base exportFile runs here off the UI thread; openFile and showError,
                    // overridden below, are posted to the UI thread.
                    ReceitasFragment_.super.exportFile(type, file);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no root is held, so lookups before onCreateView or after onDestroyView
        // give null instead of throwing; the cast to T is unchecked.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    void openFile(DocumentFile file) {
        // Posts the base openFile to the UI thread with zero delay, so it can be called from the
        // background export.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReceitasFragment_.super.openFile(file);
            }
        }, 0L);
    }

    @Override
    void showError(Exception error) {
        // Same hand-off for error display: the base showError runs on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReceitasFragment_.super.showError(error);
            }
        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ReceitasFragment>
    {


        /**
         * Builds this subclass rather than ReceitasFragment itself, so the binding above takes
         * effect, and attaches the arguments the builder collected.
         */
        public ReceitasFragment build() {
            ReceitasFragment_ fragment_ = new ReceitasFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    /**
     * Per-instance bean store keyed by class; getBean yields null for an unknown class and putBean
     * replaces any earlier value for the same class.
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
