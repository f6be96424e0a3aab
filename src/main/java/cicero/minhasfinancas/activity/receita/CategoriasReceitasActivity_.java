/*
 * Subclass of the category screen that copies the apenasArquivadas extra into its field before the
 * base onCreate runs. Each setContentView overload forwards to a view-change notifier. During
 * onCreate this class's notifier is installed as the current one, and the previous notifier is put
 * back afterwards. A nested intent builder starts the screen from a Context or a support fragment.
 * A map keyed by class holds beans for the BeanHolder contract.
 */
package cicero.minhasfinancas.activity.receita;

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

@SuppressLint("Registered")
public final class CategoriasReceitasActivity_ extends cicero.minhasfinancas.activity.receita.CategoriasReceitasActivity
    implements BeanHolder, HasViews
{

    /**
     * Each setContentView overload notifies this instance directly. It is the process-wide current
     * notifier only while onCreate runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CategoriasReceitasActivity_() {
        new HashMap();
    }

    /**
     * The saved bundle is ignored: after recreation the flag is read again from the intent, so it
     * always matches the launch extras.
     */
    private void restoreState(Bundle icicle) {
        loadExtras();
    }

    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras bundle, or no such key, the field keeps its earlier value, which is false
        // on a new instance.
        if (extras_!= null) {
            if (extras_.containsKey("apenasArquivadas")) {
                apenasArquivadas = extras_.getBoolean("apenasArquivadas");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are loaded before super.onCreate, so the flag is already set when any
        // base-class code and the later onPostCreate read it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    @Override
    public void setContentView(final int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The flag is kept in step with a replacement intent. Nothing here rebuilds a fragment
        // that is already shown, so the new value matters only to code that reads the field later.
        super.setIntent(newIntent);
        loadExtras();
    }

    public static CategoriasReceitasActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new CategoriasReceitasActivity_.IntentBuilder_(context);
    }

    public static CategoriasReceitasActivity_.IntentBuilder_ intent(Context context) {
        return intentBuilder(context);
    }

    /**
     * This and intentBuilder(Fragment) build the same fragment-bound builder. Results then go to
     * that fragment.
     */
    public static CategoriasReceitasActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new CategoriasReceitasActivity_.IntentBuilder_(fragment);
    }

    public static CategoriasReceitasActivity_.IntentBuilder_ intentBuilder(Fragment fragment) {
        return new CategoriasReceitasActivity_.IntentBuilder_(fragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CategoriasReceitasActivity_.IntentBuilder_>
    {

        private Fragment supportFragment;
        private android.app.Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, CategoriasReceitasActivity_.class);
        }

        /**
         * The fragment's activity is the context, and the fragment is kept so startForResult sends
         * the result back to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CategoriasReceitasActivity_.class);
            this.supportFragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Writes the boolean under the same key that loadExtras reads.
         */
        public CategoriasReceitasActivity_.IntentBuilder_ setApenasArquivadas(boolean apenasArquivadas) {
            return super.extra("apenasArquivadas", apenasArquivadas);
        }

    }

    /**
     * Beans are keyed by class. getBean returns null for a class that was never put, and putBean
     * replaces any earlier value for the same class.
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
