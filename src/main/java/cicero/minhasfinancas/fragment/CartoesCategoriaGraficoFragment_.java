/*
 * Subclass that adds the framework wiring the annotations of CartoesCategoriaGraficoFragment
 * declare. onCreate restores the card argument and saved state before the base onCreate runs.
 * onViewCreated binds the three views and then calls setupViews. Methods marked @Background run on
 * BackgroundExecutor and methods marked @UiThread are posted through UiThreadExecutor. A nested
 * builder creates instances with the card argument.
 */
package cicero.minhasfinancas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Spinner;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.views.NavigatorMonthView;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CartoesCategoriaGraficoFragment_
        extends CartoesCategoriaGraficoFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    private View rootView;

    public CartoesCategoriaGraficoFragment_() {
        new HashMap<String, Object>();
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Arguments are read before saved state, so values saved in onSaveInstanceState override the
     * argument after recreation.
     */
    private void initState(Bundle icicle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreArguments();
        restoreInstanceState(icicle);
    }

    private void restoreArguments() {
        final Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("cartaoCredito")) {
                card = (CartaoCredito) args.getSerializable("cartaoCredito");
            }
        }
    }

    /**
     * Null on first creation. The keys must match those written in onSaveInstanceState; a saved
     * null overwrites the card argument.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        this.card = (CartaoCredito) savedInstanceState.getSerializable("cartaoCredito");
        this.selectedCard = (CartaoCredito) savedInstanceState.getSerializable("cartaoCreditoSelecionadoAtual");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current while initState registers the listener, so the
        // registration lands on viewNotifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the superclass supplies no view, and it is not attached
        // to container because the fragment manager adds the returned view itself.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_cartoes_categorias_grafico, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // View references are cleared so they do not outlive the destroyed view hierarchy.
        super.onDestroyView();
        rootView = null;
        chartContainer = null;
        navigator = null;
        cardSpinner = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cartaoCredito", card);
        outState.putSerializable("cartaoCreditoSelecionadoAtual", selectedCard);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This triggers onViewChanged, which binds the fields and runs setupViews once the view
        // exists.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return (rootView == null ? null : (T) rootView.findViewById(id));
    }

    @Override
    void showCategories(final List<CategoriaDespesa> categorias) {
        // The superclass body runs on the main thread with no delay, so the charts are touched
        // only there.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CartoesCategoriaGraficoFragment_.super.showCategories(categorias);
            }
        }, 0);
    }

    @Override
    void loadCategories(final FiltroDespesa filtro) {
        // Errors on the worker thread go to the default uncaught-exception handler instead of
        // being dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    CartoesCategoriaGraficoFragment_.super.loadCategories(filtro);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void showSubcategories(final List<SubcategoriaDespesa> subcategories, final CategoriaBase pai) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CartoesCategoriaGraficoFragment_.super.showSubcategories(subcategories, pai);
            }
        }, 0);
    }

    @Override
    void loadSubcategories(final FiltroDespesa filtro, final CategoriaBase pai) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    CartoesCategoriaGraficoFragment_.super.loadSubcategories(filtro, pai);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Resource ids differ from the field names: contentChart fills chartContainer,
        // navigatorYearView fills navigator and spinnerCartoes fills cardSpinner.
        chartContainer = (FrameLayout) hasViews.internalFindViewById(R.id.contentChart);
        navigator = (NavigatorMonthView) hasViews.internalFindViewById(R.id.navigatorYearView);
        cardSpinner = (Spinner) hasViews.internalFindViewById(R.id.spinnerCartoes);
        setupViews();
    }

    /**
     * Builder for new fragments; build sets the collected arguments on a new instance of this
     * subclass.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, CartoesCategoriaGraficoFragment> {

        public CartoesCategoriaGraficoFragment build() {
            CartoesCategoriaGraficoFragment_ fragment_ = new CartoesCategoriaGraficoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ withCard(CartaoCredito card) {
            // Uses the same "cartaoCredito" key that restoreArguments reads into card.
            args.putSerializable("cartaoCredito", card);
            return this;
        }
    }

    /**
     * Beans stored here are keyed by class, so a second putBean for the same class replaces the
     * first.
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
