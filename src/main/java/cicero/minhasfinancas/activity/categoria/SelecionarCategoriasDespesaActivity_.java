/*
 * Connects SelecionarCategoriasDespesaActivity to the Android lifecycle. onCreate registers the
 * instance for view callbacks and reads the extras and saved state before super.onCreate, then
 * sets the layout. Each setContentView override fires onViewChanged, which binds listView and
 * emptyView and sets the title. IntentBuilder_ launches the screen from a support Fragment with a
 * "selecionados" extra, and beans_ holds objects keyed by class.
 */
package cicero.minhasfinancas.activity.categoria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.EmptyView;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * This is the generated subclass. Besides binding views and extras, it saves and restores
 * mCurrentQuery, selecionados and selectedSet across recreation.
 */
public final class SelecionarCategoriasDespesaActivity_ extends SelecionarCategoriasDespesaActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Collects this instance's onViewChanged listeners and fires them after every setContentView.
     */
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public SelecionarCategoriasDespesaActivity_() {
        new HashMap<>();
    }

    /**
     * The only launch entry point, taking a support Fragment.
     */
    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap happens in the same order as the other generated activities. Views are
        // bound only by the setContentView call after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        // Runs before super.onCreate, so selecionados and the restored fields are already set when
        // the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back means later registrations go to it, not to this
        // activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating through the override below fires onViewChanged, which binds the views.
        setContentView(R.layout.activity_selecionar_categorias);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the notifier that onCreate installed, so setContentView reaches
        // onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read first, then saved state. After recreation, the saved "selecionados"
        // therefore overrides the one in the intent.
        loadExtras();
        restoreState(savedInstanceState);
    }

    /**
     * Every setContentView overload notifies, so the views are rebound whichever form is used.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewChangedNotifier.notifyViewChanged(this);
    }

    /**
     * A new intent re-reads the extras; saved state is not applied again here.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadExtras();
    }

    /**
     * Leaves selecionados unchanged when there are no extras or the key is missing.
     */
    private void loadExtras() {
        Bundle args_ = getIntent().getExtras();
        if (args_!= null) {
            if (args_.containsKey("selecionados")) {
                // This is a raw ArrayList with unchecked element types. Callers must store the
                // element type the base activity expects.
                selecionados = ((ArrayList) args_.getSerializable("selecionados"));
            }
        }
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

    /**
     * The cast is unchecked, so the caller's target type must match the view with that id.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both ids must exist in activity_selecionar_categorias; otherwise the fields end up null.
        listView = ((ListView) hasViews.internalFindViewById(R.id.listView));
        emptyView = ((EmptyView) hasViews.internalFindViewById(R.id.emptyView));
        // The title is set up again after every content change.
        setupTitle();
    }

    private void restoreState(Bundle savedInstanceState) {
        // On first creation there is no bundle, so only the intent extras apply.
        if (savedInstanceState == null) {
            return;
        }
        // A missing query key yields null.
        mCurrentQuery = savedInstanceState.getString("mCurrentQuery");
        // This overwrites selecionados even when the saved value is null.
        selecionados = ((ArrayList) savedInstanceState.getSerializable("selecionados"));
        // A missing key yields false.
        selectedSet = savedInstanceState.getBoolean("selectedSet");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys must match those read in restoreState.
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentQuery", mCurrentQuery);
        outState.putSerializable("selecionados", selecionados);
        outState.putBoolean("selectedSet", selectedSet);
    }

    /**
     * Holds the intent and start options inherited from ActivityIntentBuilder, together with the
     * fragment that launches the screen.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment supportFragment;
        private android.app.Fragment appFragment;

        public IntentBuilder_(Fragment fragment) {
            // getActivity() comes from the support Fragment and supplies the builder's Context.
            super(fragment.getActivity(), SelecionarCategoriasDespesaActivity_.class);
            // Because the support fragment is always set here, startForResult takes its branch.
            // The result is then delivered to that fragment.
            supportFragment = fragment;
        }

        /**
         * This setter and selecionados write the same key, so a later call replaces an earlier
         * list.
         */
        public SelecionarCategoriasDespesaActivity_.IntentBuilder_ setSelecionados(ArrayList categorias) {
            return super.extra("selecionados", categorias);
        }

        public SelecionarCategoriasDespesaActivity_.IntentBuilder_ selecionados(ArrayList categorias) {
            return super.extra("selecionados", categorias);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries launchers from most to least specific: support fragment, framework fragment,
            // activity, then a plain start with no result.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (appFragment!= null) {
                    appFragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity can only start the screen, so no
                        // result comes back.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returns a PostActivityStarter on the same context for calls made after the start.
            return new PostActivityStarter(context);
        }

    }

    /**
     * Per-instance objects keyed by their class, read and written through getBean and putBean.
     */
    private final java.util.Map<Class<?>, Object> beans_ = new java.util.HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // Returns null for a class that was never put; the cast is unchecked.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        // Putting the same class again replaces the earlier object.
        beans_.put(key, value);
    }

}
