/*
 * Binds this screen's views and offers intent builders for starting it. onCreate installs its own
 * OnViewChangedNotifier while the superclass is created, then restores the previous notifier and
 * sets the layout. Each setContentView form notifies the listener, so onViewChanged looks up every
 * view by id and only then runs setupViews. IntentBuilder_ targets this subclass, and the bean map
 * stores one object per class key.
 */
package cicero.minhasfinancas.activity.ferramentas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Menu;
import android.view.MenuItem;
import androidx.core.app.ActivityCompat;
import cicero.minhasfinancas.R;
import java.util.HashMap;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.entity.system.IndicadorEconomico;
import cicero.minhasfinancas.task.TaskCotacoes;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.views.MfEditText;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("all")
public final class ConversorMoedasActivity_
    extends ConversorMoedasActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; it tells its registered listeners when content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ConversorMoedasActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so that init_ registers this activity with this
        // instance's notifier. It is put back after super.onCreate, so other screens keep their
        // own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers onViewChanged, so views are bound and setupViews runs
        // only after the superclass has been created.
        setContentView(R.layout.activity_conversor_moedas);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * All three setContentView forms notify, so the views are bound whichever form is used.
     */
    @Override
    public void setContentView(int layoutResID) {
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

    /**
     * intentBuilder and intent are the same factory under two names, each taking either a Context
     * or a support Fragment.
     */
    public static ConversorMoedasActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new ConversorMoedasActivity_.IntentBuilder_(context);
    }

    public static ConversorMoedasActivity_.IntentBuilder_ intentBuilder(androidx.fragment.app.Fragment supportFragment) {
        return new ConversorMoedasActivity_.IntentBuilder_(supportFragment);
    }

    public static ConversorMoedasActivity_.IntentBuilder_ intent(Context context) {
        return new ConversorMoedasActivity_.IntentBuilder_(context);
    }

    public static ConversorMoedasActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ConversorMoedasActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup used by onViewChanged; findViewById returns null when the id is not in the
        // current layout.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every view field is filled before setupViews, which reads all of them.
        this.txtValor = ((MfEditText) hasViews.internalFindViewById(R.id.txtValor));
        this.spinnerMoeda = ((Spinner) hasViews.internalFindViewById(R.id.spinnerMoeda));
        this.switchInverter = ((CompoundButton) hasViews.internalFindViewById(R.id.switchInverter));
        this.txtResultado = ((TextView) hasViews.internalFindViewById(R.id.txtResultado));
        this.txtCotacao = ((TextView) hasViews.internalFindViewById(R.id.txtCotacao));
        this.loadingView = hasViews.internalFindViewById(R.id.loadingView);
        setupViews();
    }

    /**
     * Builds an intent for this subclass. The fragment constructors use the host activity as the
     * context and keep the fragment, so a result can be routed back to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ConversorMoedasActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ConversorMoedasActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ConversorMoedasActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ConversorMoedasActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries a support fragment first, then a framework fragment, then an activity context;
            // a plain context cannot receive a result, so it only starts the screen with the
            // options. The support fragment branch passes no options.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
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

    }

    /**
     * Holds one object per class: putBean replaces an earlier value for the same class, and
     * getBean returns null when nothing is stored.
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
