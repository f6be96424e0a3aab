/*
 * Extends ContasArquivadasActivity so that its list and empty-state views are looked up once a
 * layout is set, and lets a fragment launch it. onCreate puts this activity's own view-change
 * notifier in place while init_ and the superclass run, then sets the layout. Each setContentView
 * variant fires that notifier, which calls onViewChanged to assign listView and emptyView. A
 * nested builder starts the activity from a fragment, and a class-keyed map holds beans for the
 * activity.
 */
package cicero.minhasfinancas.activity.conta;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.EmptyView;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint({"NewApi", "ResourceAsColor"})
public final class ContasArquivadasActivity_ extends ContasArquivadasActivity implements BeanHolder, HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ContasArquivadasActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_ register this activity with its own notifier instead of whichever
        // one was current; the earlier notifier is put back right after super.onCreate, so the
        // swap lasts only through those two calls.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires the notifier, which binds listView and emptyView through
        // onViewChanged.
        setContentView(R.layout.activity_contas_arquivadas);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifying only after the superclass has inflated the layout is what lets onViewChanged
        // find the views; the two overloads below follow the same order.
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void init_(Bundle savedInstanceState) {
        // Registration goes to the notifier current at this moment, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    // The intent is built from the fragment's host activity, so the fragment must be attached to
    // an activity when this is called.
    public static IntentBuilder_ intentFromFragment(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the current layout lacks that id, and a cast throws
        // ClassCastException if the id belongs to another widget type.
        this.listView = (ListView) hasViews.internalFindViewById(R.id.listContasSimples);
        this.emptyView = (EmptyView) hasViews.internalFindViewById(R.id.emptyView);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private android.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ContasArquivadasActivity_.class);
            this.fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch precedence is the androidx fragment, then the platform fragment, then an
            // Activity context; a context that is not an Activity can only start the screen, so no
            // result comes back.
            if (this.fragment_ != null) {
                this.fragment_.startActivityForResult(this.intent, requestCode);
            } else if (this.fragmentSupport_ != null) {
                this.fragmentSupport_.startActivityForResult(this.intent, requestCode, this.lastOptions);
            } else if (this.context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) this.context, this.intent, requestCode, this.lastOptions);
            } else {
                this.context.startActivity(this.intent, this.lastOptions);
            }
            return new PostActivityStarter(this.context);
        }
    }

    private final java.util.Map<Class<?>, Object> beans_ = new java.util.HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // Returns null for a class that was never stored with putBean.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        // A second put for the same class replaces the earlier bean.
        beans_.put(key, value);
    }

}
