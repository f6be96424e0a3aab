/*
 * Extends GraficosFragment with the threading and view wiring that the base fragment's methods
 * rely on. Each load method hands the base method to a background thread, and each show method
 * hands its base method to the UI thread. The loaders can therefore query data off the main
 * thread, and chart updates still touch views on it. View binding runs in lifecycle order:
 * onCreate registers this fragment as a listener, onCreateView supplies the layout, and
 * onViewCreated fires onViewChanged, which sets chartContainer and then calls initViews.
 */
package cicero.minhasfinancas.fragment.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GraficosFragment_ extends GraficosFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that holds only this fragment's view listener, so notifyViewChanged in
     * onViewCreated reaches onViewChanged here.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned by onCreateView. internalFindViewById searches it, and it is null before
     * onCreateView and after onDestroyView.
     */
    private View contentView_;

    public GraficosFragment_() {
        new HashMap<>();
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Registers with whichever notifier is currently installed, so this must run while onCreate
     * has viewChangedNotifier_ swapped in.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    void loadCategoriasConta(final FiltroConta filtro) {
        // Returns at once and runs the base loader on a BackgroundExecutor thread. Any Throwable
        // goes to the default uncaught exception handler and is not returned to the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GraficosFragment_.super.loadCategoriasConta(filtro);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Same background pattern as loadCategoriasConta; the filter is captured as final for the
     * task.
     */
    @Override
    void loadCategoriasDespesa(final FiltroDespesa filtro) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GraficosFragment_.super.loadCategoriasDespesa(filtro);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Runs the base receita loader off the calling thread, with the same error routing as the
     * other loaders.
     */
    @Override
    void loadCategoriasReceita(final FiltroReceita filtro) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GraficosFragment_.super.loadCategoriasReceita(filtro);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Both the filter and the parent category are passed through to the base method on the
     * background thread.
     */
    @Override
    void loadSubcategoriasDespesa(final FiltroDespesa filtro, final CategoriaBase categoria) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GraficosFragment_.super.loadSubcategoriasDespesa(filtro, categoria);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void loadSubcategoriasReceita(final FiltroReceita filtro, final CategoriaBase categoria) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GraficosFragment_.super.loadSubcategoriasReceita(filtro, categoria);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Looks up chartContainer before calling initViews, so initViews can rely on it being set. The
     * lookup returns null if the layout has no R.id.viewContent.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        chartContainer = (FrameLayout) hasViews.internalFindViewById(R.id.viewContent);
        this.initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier globally for the duration of init_ and super.onCreate,
        // then restores the previous one so other components keep their own registrations.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view. Only when it returns null is
        // R.layout.fragment_graficos inflated, without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_graficos, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing both references after the base teardown makes later internalFindViewById calls
        // return null and drops the old view tree.
        super.onDestroyView();
        contentView_ = null;
        chartContainer = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the base onViewCreated, so onViewChanged binds views only once contentView_
        // has been set by onCreateView.
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    void showContas(final List<CategoriaConta> categorias) {
        // Posts the base showContas to the UI thread with zero delay, which lets the background
        // loaders call it directly.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                GraficosFragment_.super.showContas(categorias);
            }

        }, 0);
    }

    @Override
    void showDespesas(final List<CategoriaDespesa> categorias) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                GraficosFragment_.super.showDespesas(categorias);
            }

        }, 0);
    }

    @Override
    void showReceitas(final List<CategoriaReceita> categorias) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                GraficosFragment_.super.showReceitas(categorias);
            }

        }, 0);
    }

    /**
     * Hands both the subcategory list and its parent category to the base method on the UI thread.
     */
    @Override
    void showSubcategoriasDespesa(final List<SubcategoriaDespesa> subcategorias, final CategoriaBase categoria) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                GraficosFragment_.super.showSubcategoriasDespesa(subcategorias, categoria);
            }

        }, 0);
    }

    @Override
    void showSubcategoriasReceita(final List<SubcategoriaReceita> subcategorias, final CategoriaBase categoria) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                GraficosFragment_.super.showSubcategoriasReceita(subcategorias, categoria);
            }

        }, 0);
    }

    @Override
    @SuppressWarnings({
        "unchecked"
    })
    public <T extends View> T internalFindViewById(int id) {
        // With no view yet, or after onDestroyView, lookups return null rather than throwing.
        if (contentView_ == null) {
            return null;
        }
        // The cast is unchecked, so a wrong target type fails with ClassCastException where the
        // caller assigns the result.
        return ((T) contentView_.findViewById(id));
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, GraficosFragment>
    {


        @Override
        public GraficosFragment build() {
            // Always builds the subclass, never the plain GraficosFragment, so the threading and
            // binding above are in effect. The builder's accumulated args become the fragment
            // arguments.
            GraficosFragment_ fragment_ = new GraficosFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    /**
     * Holds one bean per class key. Putting a key again replaces the earlier value.
     */
    private final java.util.Map<Class<?>, Object> beans_ = new java.util.HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // Returns null when no bean was stored under the key; the cast is unchecked.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

}
