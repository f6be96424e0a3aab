/*
 * Binds the filter fragment's layout and spinners, then runs its spinner setup. onCreate makes
 * this instance's notifier current while the base onCreate runs and registers the fragment as its
 * listener. onCreateView inflates fragment_filtro unless a superclass already returned a view.
 * onViewCreated fires the notifier, whose onViewChanged looks up the three spinners and calls
 * setupSpinners. onDestroyView drops the view and spinner references so they do not outlive the
 * view.
 */
package cicero.minhasfinancas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import cicero.minhasfinancas.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FiltroTransacoesFragment_
    extends FiltroTransacoesFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance only, so only this fragment's own view creation triggers its
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private Map<Class<?>, Object> injectedBeans_;

    public FiltroTransacoesFragment_() {
        init_();
    }

    private void init_() {
        injectedBeans_ = new HashMap<>();
    }

    @Override
    public <T extends View> T internalFindViewById(int i) {
        View view_ = contentView_;
        // Returns null before onCreateView and after onDestroyView, so lookups outside the view's
        // lifetime yield null.
        return view_ == null ? null : view_.findViewById(i);
    }

    private void init_(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onViewChanged(HasViews hasViews) {
        this.spinnerContas = (Spinner) hasViews.internalFindViewById(R.id.spinnerContas);
        this.spinnerCategoria = (Spinner) hasViews.internalFindViewById(R.id.spinnerCategoria);
        this.spinnerSubcategoria = (Spinner) hasViews.internalFindViewById(R.id.spinnerSubcategoria);
        // setupSpinners needs the three spinner fields assigned first, so it is called only after
        // the lookups above.
        setupSpinners();
    }

    public void onCreate(Bundle bundle) {
        // The previous notifier is restored after super.onCreate, so listener registration inside
        // init_ and the base onCreate goes only to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        if (onCreateView == null) {
            onCreateView = layoutInflater.inflate(R.layout.fragment_filtro, viewGroup, false);
        }
        this.contentView_ = onCreateView;
        return onCreateView;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // After this, the spinner fields stay null until the next onViewChanged assigns them
        // again.
        this.contentView_ = null;
        this.spinnerContas = null;
        this.spinnerCategoria = null;
        this.spinnerSubcategoria = null;
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        return (T) injectedBeans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        injectedBeans_.put(key, value);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, FiltroTransacoesFragment> {

        @Override
        public FiltroTransacoesFragment build() {
            // Builds this subclass rather than the base fragment, so the view binding above
            // applies; the builder's arguments become the fragment's arguments.
            FiltroTransacoesFragment_ filtroTransacoesFragment_ = new FiltroTransacoesFragment_();
            filtroTransacoesFragment_.setArguments(this.args);
            return filtroTransacoesFragment_;
        }
    }
}
