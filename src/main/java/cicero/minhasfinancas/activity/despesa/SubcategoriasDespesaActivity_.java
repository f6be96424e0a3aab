/*
 * Runs the expense-subcategory screen: this subclass reads the "categoria" and "lastLevel" extras
 * into the parent's fields, inflates activity_subcategorias_despesa, finds listView and emptyView
 * and then calls the parent's setupViews. In onCreate, this instance's view notifier is made
 * current and the activity registers on it before extras are read and the parent's onCreate runs;
 * the previous notifier is then restored. The later setContentView fires onViewChanged, so
 * setupViews always sees both the extras and the views. The nested IntentBuilder_ writes the same
 * extra keys that injectExtras_ reads, and beans_ is a per-instance lookup table.
 */
package cicero.minhasfinancas.activity.despesa;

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
import android.widget.ListView;
import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.categorias.SubcategoriaDespesaAdapter;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dialog.categoria.DialogNovaSubcategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.views.EmptyView;
import cicero.minhasfinancas.views.row.SubcategoriaDespesaRowView;

@SuppressLint("all")
public final class SubcategoriasDespesaActivity_
    extends SubcategoriasDespesaActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; every setContentView overload fires it, so onViewChanged
     * rebinds the views after any content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SubcategoriasDespesaActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Made current only for the span of init_ and the parent's onCreate, so the listener
        // registered in init_ lands on this instance's notifier and not on whichever one was
        // current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the parent's onCreate already sees categoria and
        // lastLevel.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the previous notifier is back; this instance's own notifier still fires,
        // which binds the views and runs setupViews.
        setContentView(R.layout.activity_subcategorias_despesa);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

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
     * A missing extras bundle or an absent key leaves the field as it was, so it keeps its default
     * (null, false) or the value from an earlier intent. The keys must match those written by
     * IntentBuilder_.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("categoria")) {
                categoria = ((CategoriaDespesa) extras_.getSerializable("categoria"));
            }
            if (extras_.containsKey("lastLevel")) {
                lastLevel = extras_.getBoolean("lastLevel");
            }
        }
    }

    /**
     * Re-reads the extras whenever the intent is replaced, so the new intent's keys overwrite the
     * fields while keys it lacks keep their old values; the views are not rebound here.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static SubcategoriasDespesaActivity_.IntentBuilder_ intent(Context context) {
        return new SubcategoriasDespesaActivity_.IntentBuilder_(context);
    }

    public static SubcategoriasDespesaActivity_.IntentBuilder_ intentBuilder(Context context) {
        return intent(context);
    }

    public static SubcategoriasDespesaActivity_.IntentBuilder_ intentBuilder(androidx.fragment.app.Fragment fragment) {
        return new SubcategoriasDespesaActivity_.IntentBuilder_(fragment);
    }

    public static SubcategoriasDespesaActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SubcategoriasDespesaActivity_.IntentBuilder_(supportFragment);
    }

    public static SubcategoriasDespesaActivity_.IntentBuilder_ createIntentBuilderFromFragment(Context context) {
        return new SubcategoriasDespesaActivity_.IntentBuilder_(context);
    }

    public static SubcategoriasDespesaActivity_.IntentBuilder_ createIntentBuilderFromFragment(androidx.fragment.app.Fragment supportFragment) {
        return new SubcategoriasDespesaActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Runs each time content is set. The casts throw ClassCastException if the listView or
     * emptyView id holds another view type, and the fields become null if the layout lacks those
     * ids.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        this.listView = ((ListView) hasViews.internalFindViewById(R.id.listView));
        this.emptyView = ((EmptyView) hasViews.internalFindViewById(R.id.emptyView));
        setupViews();
    }

    /**
     * Builds the intent for this activity. The fragment constructors take the host activity from
     * the fragment at construction, so the fragment must be attached when the builder is made.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SubcategoriasDespesaActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SubcategoriasDespesaActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), SubcategoriasDespesaActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SubcategoriasDespesaActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starts in this order of precedence: support fragment, then platform fragment, then an
         * Activity context. Any other context gets a plain startActivity, so requestCode is
         * ignored and no result comes back. The support-fragment path does not pass lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

        public SubcategoriasDespesaActivity_.IntentBuilder_ categoria(CategoriaDespesa categoria) {
            return super.extra("categoria", categoria);
        }

        public SubcategoriasDespesaActivity_.IntentBuilder_ lastLevel(boolean lastLevel) {
            return super.extra("lastLevel", lastLevel);
        }

    }

    /**
     * Per-instance store for BeanHolder; getBean returns null for a class never put, and a second
     * put with the same class replaces the first.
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
