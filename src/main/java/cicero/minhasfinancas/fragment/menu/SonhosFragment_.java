/*
 * Binds SonhosFragment's empty view, list and add button, and routes the button's clicks. onCreate
 * registers this instance on a private notifier around the base onCreate. onViewCreated fires it,
 * and onViewChanged looks up the views in the stored root, hooks the click to onAddButtonClick and
 * calls setupList. No instance state is saved here.
 */
package cicero.minhasfinancas.fragment.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cicero.minhasfinancas.R;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SonhosFragment_
    extends SonhosFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SonhosFragment_() {
        new HashMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may return a root; only otherwise is fragment_sonhos inflated, without
        // attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_sonhos, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these drops the old hierarchy; the adapter field in the base class is left as
        // is and is replaced when setupList runs again.
        contentView_ = null;
        emptyView = null;
        listView = null;
        addButton = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base class handles the view, and leads to onViewChanged and so to
        // setupList.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this notifier so that the registration in init_ attaches to it, and restores
        // the previous one once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static SonhosFragment_.FragmentBuilder_ builder() {
        return new SonhosFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        emptyView = hasViews.internalFindViewById(R.id.emptyView);
        listView = ((ListView) hasViews.internalFindViewById(R.id.listView));
        // The button is found under the buttonAdd id; if it is absent, no click handler is set.
        addButton = hasViews.internalFindViewById(R.id.buttonAdd);
        {
            View view = addButton;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onAddButtonClick();
                    }

                }
                );
            }
        }
        // setupList runs after the list and empty view are bound, since it uses both.
        setupList();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // Returns null when no root is held.
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SonhosFragment>
    {


        public SonhosFragment build() {
            // Returns the subclass carrying the builder's arguments.
            SonhosFragment_ fragment_ = new SonhosFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    /**
     * Null for unknown classes; a second put for the same class replaces the first.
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
