/*
 * Binds RelatorioFragment's views and its single saved field. onCreate registers this instance on
 * a private notifier and restores tipoPesquisa before the base onCreate. onViewCreated fires the
 * notifier, and onViewChanged looks up the tab strip and pager in the stored root view before
 * calling setupTabs. onDestroyView clears those references, and the static builder creates this
 * subclass with its arguments.
 */
package cicero.minhasfinancas.fragment.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import br.com.fentanix.libraries.ionmodules.PagerSlidingTabStrip;

import cicero.minhasfinancas.R;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RelatorioFragment_
    extends RelatorioFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RelatorioFragment_() {
        new HashMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply the root; otherwise fragment_relatorio is inflated without
        // attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_relatorio, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With these cleared, the null check in applyAccentColor skips work once the view is gone.
        contentView_ = null;
        tabStrip = null;
        pager = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ targets whichever notifier is current, so this one is
        // swapped in and the previous one restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreState_(savedInstanceState);
    }

    public static RelatorioFragment_.FragmentBuilder_ builder() {
        return new RelatorioFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The tab strip is found under the indicator id, not an id named after the field.
        tabStrip = ((PagerSlidingTabStrip) hasViews.internalFindViewById(R.id.indicator));
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        // setupTabs runs only after both views are assigned, since it uses both.
        setupTabs();
    }

    private void restoreState_(Bundle savedInstanceState) {
        // With no saved state tipoPesquisa stays 0, which selects the despesas accent; a saved
        // Bundle without the key also yields 0.
        if (savedInstanceState!= null) {
            tipoPesquisa = savedInstanceState.getInt("tipoPesquisa");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key as in restoreState_; renaming only one side drops the saved value.
        outState.putInt("tipoPesquisa", tipoPesquisa);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // With no root yet, or none any more, there is nothing to search and callers get null.
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RelatorioFragment>
    {


        public RelatorioFragment build() {
            // Creates the subclass so the binding above runs, and hands it the builder's
            // arguments.
            RelatorioFragment_ fragment_ = new RelatorioFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    /**
     * getBean returns null for unregistered classes; putBean overwrites an existing entry.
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
