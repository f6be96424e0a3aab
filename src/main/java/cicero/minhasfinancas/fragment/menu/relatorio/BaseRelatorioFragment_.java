/*
 * Extends BaseRelatorioFragment with AndroidAnnotations plumbing. It keeps the root view so views
 * can be found by id, and it saves and restores tipoPesquisa under the key "tipoPesquisa". During
 * onCreate it installs its own OnViewChangedNotifier, and that notifier fires from onViewCreated
 * once the view exists. A per-instance map holds beans by class, and the nested builder creates
 * instances that carry the given arguments.
 */
package cicero.minhasfinancas.fragment.menu.relatorio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BaseRelatorioFragment_
    extends BaseRelatorioFragment
    implements HasViews, BeanHolder
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Set in onCreateView and cleared in onDestroyView, so lookups outside that window get null.
     */
    private View rootView_;

    public BaseRelatorioFragment_() {
        new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (rootView_ == null) {
            return null;
        }
        return ((T) rootView_.findViewById(id));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super so listeners see a created view, and their internalFindViewById calls
        // work because rootView_ was already set in onCreateView.
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView_ = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tipoPesquisa", tipoPesquisa);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Our notifier is installed only while the base onCreate runs, then the previous one is put
        // back. This keeps nested fragments from sharing listeners.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        // Restored before super.onCreate so the base class already sees the saved tipoPesquisa.
        restoreSavedInstanceState_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // getInt yields 0 when the key is absent, which isTipoPesquisaTodos treats as a match.
        tipoPesquisa = savedInstanceState.getInt("tipoPesquisa");
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BaseRelatorioFragment_.FragmentBuilder_, BaseRelatorioFragment>
    {


        @Override
        public BaseRelatorioFragment build() {
            BaseRelatorioFragment_ fragment_ = new BaseRelatorioFragment_();
            // args holds whatever was set on the builder; the bundle is attached before the
            // fragment is returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    /**
     * One value per class key; putBean with a key already present replaces the earlier value.
     */
    private final java.util.Map<Class<?>, Object> beans_ = new java.util.HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // Returns null for a key that was never put.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

}
