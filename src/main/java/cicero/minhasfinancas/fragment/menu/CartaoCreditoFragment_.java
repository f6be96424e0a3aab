/*
 * Concrete subclass that hooks the annotated card fragment into the lifecycle. onCreate registers
 * it as a view listener under its own notifier, and onViewCreated fires that notifier.
 * onViewChanged then binds listView and emptyView and calls setupViews. The layout is inflated
 * here only when the parent returns no view, and view references are cleared in onDestroyView so
 * the next view creation binds fresh ones. Instances come from builder(), which passes the
 * arguments bundle along.
 */
package cicero.minhasfinancas.fragment.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.EmptyView;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CartaoCreditoFragment_
    extends CartaoCreditoFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Root of the current view. internalFindViewById searches only inside it and returns null once
     * it is cleared.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CartaoCreditoFragment_() {
        new HashMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_cartao_credito, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The views are dropped together with their root, so a new view creation cannot see stale
        // widgets.
        listView = null;
        emptyView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current. This fragment's
        // notifier is therefore installed around init_, and the previous one is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static CartaoCreditoFragment_.FragmentBuilder_ builder() {
        return new CartaoCreditoFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ListView) hasViews.internalFindViewById(R.id.listView));
        emptyView = ((EmptyView) hasViews.internalFindViewById(R.id.emptyView));
        // Runs after both views are bound, so setupViews can use them. It runs on every view
        // creation, which builds a new adapter each time.
        setupViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CartaoCreditoFragment_.FragmentBuilder_, CartaoCreditoFragment>
    {


        @Override
        public CartaoCreditoFragment build() {
            // Always builds this subclass, so the lifecycle wiring above applies to fragments made
            // through the builder.
            CartaoCreditoFragment_ fragment_ = new CartaoCreditoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    /**
     * Per-fragment objects keyed by class. getBean returns null for a class that was never put.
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
