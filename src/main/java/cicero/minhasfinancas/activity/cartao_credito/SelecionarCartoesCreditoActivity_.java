/*
 * Extends SelecionarCartoesCreditoActivity with extras loading, state saving and view binding. The
 * preselected cards come in through the Intent, and the current query, the selection and the
 * selectedSet flag survive recreation. When the layout is set, listView and emptyView are bound
 * and the title is applied. The only public entry point takes a support Fragment, so the picked
 * cards return to that fragment.
 */
package cicero.minhasfinancas.activity.cartao_credito;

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

public final class SelecionarCartoesCreditoActivity_ extends SelecionarCartoesCreditoActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SelecionarCartoesCreditoActivity_() {
        new HashMap<String, Object>();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadIntentExtras_();
        restoreState_(savedInstanceState);
    }

    /**
     * Copied only when the key is present; the raw ArrayList cast does not check element types, so
     * a wrong element type fails later, where an element is read.
     */
    private void loadIntentExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("selecionados")) {
                selecionados = ((ArrayList) extras_.getSerializable("selecionados"));
            }
        }
    }

    /**
     * Binds the builder to the fragment, which later receives the result.
     */
    public static SelecionarCartoesCreditoActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SelecionarCartoesCreditoActivity_.IntentBuilder_(fragment);
    }

    /**
     * Runs after loadIntentExtras_, so on recreation the saved selecionados replaces the one from
     * extras: if the extras held list A and the user changed it to B before a rotation, B wins.
     */
    private void restoreState_(Bundle savedInstanceState) {
        if (savedInstanceState == null)
            return;
        this.mCurrentQuery = savedInstanceState.getString("mCurrentQuery");
        this.selecionados = (ArrayList) savedInstanceState.getSerializable("selecionados");
        this.selectedSet = savedInstanceState.getBoolean("selectedSet");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration inside init_ attach to this instance's notifier; the
        // previous notifier is restored after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, so the list and empty views are bound before
        // onCreate returns.
        setContentView(R.layout.activity_selecionar_cartoes_credito);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("mCurrentQuery", this.mCurrentQuery);
        // Keys and types must match restoreState_, otherwise a value is lost or the cast fails on
        // restore.
        savedInstanceState.putSerializable("selecionados", this.selecionados);
        savedInstanceState.putBoolean("selectedSet", this.selectedSet);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * A replaced Intent carrying "selecionados" overwrites the current selection; query and
     * selectedSet stay as they were.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadIntentExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either field is null when the layout lacks that id.
        this.listView = (ListView) hasViews.internalFindViewById(R.id.listView);
        this.emptyView = (EmptyView) hasViews.internalFindViewById(R.id.emptyView);
        // Called after binding, so the title is applied once the views exist.
        setupTitle();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<SelecionarCartoesCreditoActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        /**
         * The context comes from fragment.getActivity(), and the fragment is stored so startForResult
         * delivers through it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SelecionarCartoesCreditoActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The constructor always stores the fragment, so the result goes to that fragment's
            // onActivityResult.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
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
         * Same key loadIntentExtras_ reads back when the screen opens.
         */
        public SelecionarCartoesCreditoActivity_.IntentBuilder_ selecionados(ArrayList selecionados) {
            return super.extra("selecionados", selecionados);
        }

}

    /**
     * Beans keyed by class: getBean returns null for a class never put, and putBean replaces any
     * earlier value for the same class.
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
