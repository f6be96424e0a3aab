/*
 * Extends the category activity to inject its intent extra, notify view listeners and offer
 * builders that launch it. onCreate installs this activity's notifier, copies the
 * "apenasArquivadas" extra into the inherited field and only then runs the parent onCreate, so the
 * flag is set before the parent's onPostCreate passes it to the fragment. setIntent reads the
 * extra again, and the setContentView overloads shown all notify listeners after the layout is
 * set. IntentBuilder_ starts the activity from a context or a support fragment, with or without a
 * result, and a class-keyed map stores beans.
 */
package cicero.minhasfinancas.activity.despesa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint({})
public final class CategoriasDespesasActivity_ extends CategoriasDespesasActivity implements HasViews, BeanHolder {
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public CategoriasDespesasActivity_() {
        new HashMap<Object, Object>();
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
    }

    // The field is written only when the key is present, so an intent without the extra leaves the
    // current value in place (false on first creation).
    private void injectExtras_() {
        Intent intent_ = getIntent();
        if (intent_.getExtras() != null) {
            if (intent_.getExtras().containsKey("apenasArquivadas")) {
                this.apenasArquivadas = intent_.getExtras().getBoolean("apenasArquivadas");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was active, which is put back after
        // super.onCreate so that views set during creation report to this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replaced intent can carry a different flag, so the field is refreshed from it.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static CategoriasDespesasActivity_.IntentBuilder_ intentFor(Context context) {
        return new CategoriasDespesasActivity_.IntentBuilder_(context);
    }

    // intent and intentBuilder are aliases of intentFor and give the same context-based builder.
    public static CategoriasDespesasActivity_.IntentBuilder_ intent(Context context) {
        return intentFor(context);
    }

    public static CategoriasDespesasActivity_.IntentBuilder_ intentBuilder(Context context) {
        return intentFor(context);
    }

    // Builders made from a fragment launch through that fragment, so a result goes back to it and
    // not to its host activity.
    public static CategoriasDespesasActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new CategoriasDespesasActivity_.IntentBuilder_(fragment);
    }

    public static CategoriasDespesasActivity_.IntentBuilder_ intentBuilder(androidx.fragment.app.Fragment fragment) {
        return new CategoriasDespesasActivity_.IntentBuilder_(fragment);
    }

    public static CategoriasDespesasActivity_.IntentBuilder_ intentForFragment(Fragment mFragment) {
        return new CategoriasDespesasActivity_.IntentBuilder_(mFragment);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<CategoriasDespesasActivity_.IntentBuilder_> {
        private android.app.Fragment platformFragment;
        private Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, CategoriasDespesasActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The builder's context is the fragment's host activity, so the fragment must be
            // attached when the builder is created.
            super(fragment.getActivity(), CategoriasDespesasActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (platformFragment != null) {
                platformFragment.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

        public CategoriasDespesasActivity_.IntentBuilder_ setApenasArquivadas(boolean apenasArquivadas) {
            // The key must match the one injectExtras_ reads, or the flag is silently ignored on
            // arrival.
            return super.extra("apenasArquivadas", apenasArquivadas);
        }

    }

    // Holds at most one bean per class: putBean with a key already present replaces the old value,
    // and getBean returns null for a class never stored.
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
