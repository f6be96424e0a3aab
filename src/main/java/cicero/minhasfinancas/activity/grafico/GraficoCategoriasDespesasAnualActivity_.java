/*
 * Plugs GraficoCategoriasDespesasAnualActivity into the AndroidAnnotations runtime. It reads the
 * categoria extra, saves and restores the year held in the base class, sets the category layout,
 * binds the shared views and year buttons, and builds intents carrying the category. onCreate runs
 * init_ (listener, extras, saved year) before super.onCreate, then sets the layout. Setting the
 * layout fires onViewChanged, which binds the fields and finally calls the base setupViews. That
 * call creates chartUtil and loads the year, so categoria and ano must already be set by then.
 */
package cicero.minhasfinancas.activity.grafico;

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
import android.widget.TextView;
import android.widget.Toast;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.dal.CategoriasDespesa;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.dialog.grafico.DetalharCategoriasAnoDialog;
import cicero.minhasfinancas.util.chart.ChartCategoriasUtil;
import lecho.lib.hellocharts.view.LineChartView;
import org.joda.time.LocalDate;

@SuppressLint("all")
public final class GraficoCategoriasDespesasAnualActivity_
    extends GraficoCategoriasDespesasAnualActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier tied to this instance. init_ registers this activity on it, and every
     * setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GraficoCategoriasDespesasAnualActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only while init_ and super.onCreate run; the earlier one is
        // restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the category and saved year are set before anything in the
        // base classes runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last. It fires onViewChanged, which binds the views and starts the
        // first chart load through setupViews.
        setContentView(R.layout.activity_grafico_categoria_anual);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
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

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Saves the year under the key "ano", which is read back in restoreSavedInstanceState_.
        // The category itself comes again from the intent.
        bundle_.putInt("ano", ano);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // With no bundle, ano keeps the current year set by the field initializer.
        if (savedInstanceState == null) {
            return;
        }
        // Restores the year the user had moved to. For example, 2021 stays 2021 after the activity
        // is recreated.
        ano = savedInstanceState.getInt("ano");
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Matches the key written by the builder's categoria method. Without it categoria
            // stays null, the title falls back to the expenses label, and nothing loads.
            if (extras_.containsKey("categoria")) {
                categoria = ((CategoriaDespesa) extras_.getSerializable("categoria"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent refreshes only the categoria field. The chart keeps its data until
        // the next year change or setupViews.
        injectExtras_();
    }

    /**
     * intent and intentBuilder are the same factory; both return a new builder for this activity.
     */
    public static GraficoCategoriasDespesasAnualActivity_.IntentBuilder_ intent(Context context) {
        return new GraficoCategoriasDespesasAnualActivity_.IntentBuilder_(context);
    }

    public static GraficoCategoriasDespesasAnualActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new GraficoCategoriasDespesasAnualActivity_.IntentBuilder_(supportFragment);
    }

    public static GraficoCategoriasDespesasAnualActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new GraficoCategoriasDespesasAnualActivity_.IntentBuilder_(context);
    }

    public static GraficoCategoriasDespesasAnualActivity_.IntentBuilder_ intentBuilder(androidx.fragment.app.Fragment supportFragment) {
        return new GraficoCategoriasDespesasAnualActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the fields declared in the base class from the layout set in onCreate. An id
        // missing from the layout leaves its field null.
        this.chart = ((LineChartView) hasViews.internalFindViewById(R.id.chart));
        this.textGastoMes = ((TextView) hasViews.internalFindViewById(R.id.textGastoMes));
        this.textAno = ((TextView) hasViews.internalFindViewById(R.id.textAno));
        this.textTotal = ((TextView) hasViews.internalFindViewById(R.id.textTotal));
        this.textMedia = ((TextView) hasViews.internalFindViewById(R.id.textMedia));
        this.loadingView = hasViews.internalFindViewById(R.id.loadingView);
        {
            View view_ = hasViews.internalFindViewById(R.id.buttonAnoAnterior);
            // The handler is attached only when the button exists; it calls the base year-change
            // method, which reloads the chart.
            if (view_!= null) {
                view_.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        GraficoCategoriasDespesasAnualActivity_.this.anoAnteriorClicked();
                    }

                });
            }
        }
        {
            View view_ = hasViews.internalFindViewById(R.id.buttonAnoSeguinte);
            if (view_!= null) {
                view_.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        GraficoCategoriasDespesasAnualActivity_.this.anoSeguinteClicked();
                    }

                });
            }
        }
        // Runs last, so the base setupViews and its first loadChart see every bound view.
        setupViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<GraficoCategoriasDespesasAnualActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GraficoCategoriasDespesasAnualActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), GraficoCategoriasDespesasAnualActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), GraficoCategoriasDespesasAnualActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Start order: a support fragment first, without the options bundle; then a platform
            // fragment; then an Activity through ActivityCompat. A non-Activity context just
            // starts the screen, and requestCode is ignored.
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

        /**
         * Puts the category as a Serializable extra under "categoria", the key injectExtras_
         * reads, and returns the builder for chaining.
         */
        public GraficoCategoriasDespesasAnualActivity_.IntentBuilder_ categoria(CategoriaDespesa categoria) {
            return super.extra("categoria", categoria);
        }

    }

    /**
     * Bean store keyed by class. getBean gives null for a class never stored, and putBean replaces
     * any earlier value for that class.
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
