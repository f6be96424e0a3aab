/*
 * Concrete subclass that inflates the transfers layout, binds listView and emptyView, saves and
 * restores the two instance fields, and offers a builder. onCreate registers this fragment with
 * its own OnViewChangedNotifier; onViewCreated fires that notifier, and onViewChanged then looks
 * up the views and calls setupViews. Because of this, setupViews runs once for each created view.
 * onDestroyView clears the view references.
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

public final class TransferenciasFragment_
    extends TransferenciasFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TransferenciasFragment_() {
        new HashMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass is used if there is one; otherwise the layout is inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_transferencias, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared so that work arriving after the view is gone sees null, and a new view gets
        // fresh lookups.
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
        // The notifier is swapped in only around init_, so registration goes to this fragment's
        // notifier, and the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreState_(savedInstanceState);
    }

    public static TransferenciasFragment_.FragmentBuilder_ builder() {
        return new TransferenciasFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ListView) hasViews.internalFindViewById(R.id.listView));
        emptyView = ((EmptyView) hasViews.internalFindViewById(R.id.emptyView));
        // setupViews runs only after both view fields are assigned, since it uses them at once.
        setupViews();
    }

    private void restoreState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            searchQuery = savedInstanceState.getString("searchQuery");
            // onSaveInstanceState always writes both keys, so a restored bundle holds the last
            // values, including -1 when no delete was running.
            excluirTaskId = savedInstanceState.getInt("excluirTaskId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("searchQuery", searchQuery);
        outState.putInt("excluirTaskId", excluirTaskId);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            // Returns null before the view is created or after it is destroyed.
            return null;
        }
        return ((T) view.findViewById(id));
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<TransferenciasFragment_.FragmentBuilder_, TransferenciasFragment>
    {


        @Override
        public TransferenciasFragment build() {
            TransferenciasFragment_ fragment_ = new TransferenciasFragment_();
            // Arguments collected by the builder become the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    /**
     * Empty until putBean stores a value; getBean returns null for unknown keys.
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
