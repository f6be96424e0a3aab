/*
 * Subclass that wires up the fragment. It restores and saves currentQuery and exportPending under
 * the keys "mCurrentQuery" and "gerarPlanilha", inflates fragment_extrato when the parent returns
 * no view, binds listView and emptyView by id, and then calls setup. An OnViewChangedNotifier sets
 * the order: onCreate installs this fragment's notifier while init_ registers the listener, and
 * onViewCreated fires it, so binding waits for the content view. builder() creates instances with
 * arguments, and a map keyed by class stores beans.
 */
package cicero.minhasfinancas.fragment.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.EmptyView;
import cicero.minhasfinancas.views.PinnedSectionListView;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExtratoFragment_ extends ExtratoFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public ExtratoFragment_() {
        new HashMap();
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current; onCreate has swapped in this fragment's
        // own notifier around this call.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreState(savedInstanceState);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // Runs before super.onCreate, so the restored query and export flag are in place before
        // the parent class reads them.
        currentQuery = savedInstanceState.getString("mCurrentQuery");
        exportPending = savedInstanceState.getBoolean("gerarPlanilha");
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((PinnedSectionListView) hasViews.internalFindViewById(R.id.listView));
        emptyView = ((EmptyView) hasViews.internalFindViewById(R.id.emptyView));
        // setup runs only after both views are bound, because it attaches the adapter to listView
        // and the empty view.
        setup();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier currentNotifier = onViewChangedNotifier_;
        // The earlier notifier is kept and put back after super.onCreate, which limits the swap to
        // this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(currentNotifier);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        // Falls back to inflating the layout when the parent class supplies no view.
        if (contentView_ == null) {
            contentView_ = layoutInflater.inflate(R.layout.fragment_extrato, viewGroup, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the view is destroyed, these references are dropped and internalFindViewById
        // returns null until a new view exists.
        contentView_ = null;
        listView = null;
        emptyView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in restoreState.
        outState.putString("mCurrentQuery", currentQuery);
        outState.putBoolean("gerarPlanilha", exportPending);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view;
        if (contentView_ == null) view = null; else view = contentView_.findViewById(id);
        return (T) view;
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ExtratoFragment> {
        public FragmentBuilder_() {
        }

        public ExtratoFragment build() {
            // Builds the subclass, not the parent, so view binding and state handling run for the
            // new instance.
            ExtratoFragment_ extratoFragment = new ExtratoFragment_();
            extratoFragment.setArguments(args);
            return extratoFragment;
        }
    }

    /**
     * Stores one bean per class key; putBean replaces any earlier value, and getBean returns null
     * for a key never stored.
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
