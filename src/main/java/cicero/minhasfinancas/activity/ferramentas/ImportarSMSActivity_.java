/*
 * Concrete activity behind ImportarSMSActivity. After every setContentView it binds the list and
 * empty views into the parent's fields. It offers static entry points that return an intent
 * builder and keeps a bean map keyed by class. onCreate swaps in its own notifier, registers
 * itself, runs the parent's onCreate, restores the old notifier and then sets the layout. That
 * last call fires onViewChanged, so both fields are filled before the parent's onPostCreate wires
 * up the adapter.
 */
package cicero.minhasfinancas.activity.ferramentas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.EmptyView;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint({})
public final class ImportarSMSActivity_ extends ImportarSMSActivity implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public ImportarSMSActivity_() {
        // Mapa criado e descartado
        new HashMap<>();
    }

    private void registerViewNotifier(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout must contain both ids, since onPostCreate calls methods on listView and
        // passes emptyView without null checks.
        listView = (ListView) hasViews.internalFindViewById(R.id.listView);
        emptyView = (EmptyView) hasViews.internalFindViewById(R.id.emptyView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in registerViewNotifier goes to the notifier installed at that
        // moment, so it sits between this swap and the restore.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        registerViewNotifier(savedInstanceState);
        // Runs before the layout exists, so listView and emptyView are still null during the
        // parent's onCreate.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_importar_sms);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) (findViewById(id)));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so replacing the layout reads both fields again.
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier.notifyViewChanged(this);
    }

    public static ImportarSMSActivity_.IntentBuilder_ newIntentBuilder(Context context) {
        return new ImportarSMSActivity_.IntentBuilder_(context);
    }

    // intent and intentBuilder both just delegate to newIntentBuilder, and each returns a fresh
    // builder for the given context.
    public static ImportarSMSActivity_.IntentBuilder_ intent(Context context) {
        return newIntentBuilder(context);
    }

    public static ImportarSMSActivity_.IntentBuilder_ intentBuilder(Context context) {
        return newIntentBuilder(context);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * This builder has only the context constructor, so fragment and supportFragment stay null
         * and startForResult always takes the context branch.
         */
        private Fragment fragment;

        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, ImportarSMSActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    // An activity context can receive the result under requestCode; any other
                    // context just starts the screen.
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }
    }

    // One object per class key; putBean replaces an earlier value of the same type, and getBean
    // returns null when none was put.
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
