/*
 * Concrete activity for the store screen. It reads the mOpenSKU extra from the launching intent,
 * binds the superclass's view fields to layout ids whenever a content view is set, and provides an
 * intent builder for starting the screen. During onCreate it installs its own view-change
 * notifier, so that its listener registration lands there, and restores the previous notifier
 * afterwards. Only then does it inflate the layout, which triggers onViewChanged. A small map
 * keyed by class stores beans for the BeanHolder contract.
 */
package cicero.minhasfinancas.activity.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.MfTextView;
import cicero.minhasfinancas.views.ViewGroupDynamic;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class LojaRecursosActivity_
    extends LojaRecursosActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LojaRecursosActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registration in init_ goes to the notifier installed here. The previous
        // notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before the superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflated after super.onCreate, so the view fields are still null while the superclass's
        // onCreate runs. They are bound when this call notifies the listener.
        setContentView(R.layout.activity_loja_recursos);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // mOpenSKU is overwritten only when the key is present. Missing extras or a missing
            // key keep the current value.
            if (extras_.containsKey("mOpenSKU")) {
                mOpenSKU = extras_.getString("mOpenSKU");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent has its extras injected again, with the same keep-if-absent rule.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so onViewChanged binds the fields again after any
        // layout change.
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

    public static LojaRecursosActivity_.IntentBuilder_ intentFor(Context context) {
        return new LojaRecursosActivity_.IntentBuilder_(context);
    }

    public static LojaRecursosActivity_.IntentBuilder_ intentBuilder(Context context) {
        return intentFor(context);
    }

    public static LojaRecursosActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new LojaRecursosActivity_.IntentBuilder_(fragment);
    }

    public static LojaRecursosActivity_.IntentBuilder_ intentBuilder(androidx.fragment.app.Fragment fragment) {
        return new LojaRecursosActivity_.IntentBuilder_(fragment);
    }

    public static LojaRecursosActivity_.IntentBuilder_ intent(Context context) {
        return intentFor(context);
    }

    public static LojaRecursosActivity_.IntentBuilder_ intentFor(Fragment fragment) {
        return new LojaRecursosActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast. A view of the wrong type fails with ClassCastException where the result
        // is assigned.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by its layout id. An id absent from the layout leaves that field
        // null.
        itemsView = ((ViewGroupDynamic) hasViews.internalFindViewById(R.id.lojaItemsView));
        paymentInfoText = ((TextView) hasViews.internalFindViewById(R.id.textViewInformePagamento));
        loadingView = hasViews.internalFindViewById(R.id.linearLoading);
        purchaseDataView = hasViews.internalFindViewById(R.id.linearDadosCompraMF);
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        progressBar = hasViews.internalFindViewById(R.id.progressBar);
        errorMessageView = ((MfTextView) hasViews.internalFindViewById(R.id.textErroMessage));
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LojaRecursosActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, LojaRecursosActivity_.class);
        }

        /**
         * A fragment starts the screen for a result without the options bundle. An Activity
         * context starts it for a result with options. Any other context starts it plainly, so the
         * request code is not used there.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (fragmentSupport_!= null) {
                    fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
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

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context, and keeps the fragment so that
            // startForResult routes the result back to it.
            super(fragment.getActivity(), LojaRecursosActivity_.class);
            fragment_ = fragment;
        }

    }

    private final java.util.Map<Class<?>, Object> beans_ = new java.util.HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // Returns null for a class that was never stored. putBean replaces any earlier value for
        // the same class.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

}
