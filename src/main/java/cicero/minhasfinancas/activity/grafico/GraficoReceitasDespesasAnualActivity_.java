/*
 * Concrete activity behind GraficoReceitasDespesasAnualActivity: it restores the saved year,
 * inflates the incomes-against-expenses layout, binds the chart, labels and year buttons, and then
 * calls setupViews. It also moves loadInBackground onto a background executor and showChart onto
 * the UI thread, so setupViews and the year buttons return at once while the twelve monthly totals
 * load. There are no extras; the year is the only state kept across recreation.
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
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dialog.grafico.DetalharReceitasDespesasAnoDialog;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.date.DateUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import org.joda.time.LocalDate;

@SuppressLint("all")
public final class GraficoReceitasDespesasAnualActivity_
    extends GraficoReceitasDespesasAnualActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GraficoReceitasDespesasAnualActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener is static and uses the current notifier, so this
        // activity's own notifier is made current before init_ registers on it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // ano is already restored when the superclass onCreate runs.
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps other holders' notifications unaffected.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout fires onViewChanged, which calls setupViews and so starts the first
        // load; nothing that loadChart needs exists before this line.
        setContentView(R.layout.activity_grafico_receitas_despesas_anual);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // No extras are read; restoring the year is the only setup besides registration.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so the views are rebound whichever form is used.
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
        // Saves only the year; the loaded data is not kept and is read again after recreation.
        bundle_.putInt("ano", ano);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // Replaces the current-year default so that recreation shows the year the user had moved
        // to.
        ano = savedInstanceState.getInt("ano");
    }

    /**
     * intent and intentBuilder are two names for the same factory.
     */
    public static GraficoReceitasDespesasAnualActivity_.IntentBuilder_ intent(Context context) {
        return new GraficoReceitasDespesasAnualActivity_.IntentBuilder_(context);
    }

    public static GraficoReceitasDespesasAnualActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new GraficoReceitasDespesasAnualActivity_.IntentBuilder_(supportFragment);
    }

    public static GraficoReceitasDespesasAnualActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new GraficoReceitasDespesasAnualActivity_.IntentBuilder_(context);
    }

    public static GraficoReceitasDespesasAnualActivity_.IntentBuilder_ intentBuilder(androidx.fragment.app.Fragment supportFragment) {
        return new GraficoReceitasDespesasAnualActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged look views up through HasViews.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups by id; an id absent from the layout leaves its field null.
        this.chart = ((ColumnChartView) hasViews.internalFindViewById(R.id.chart));
        this.textAno = ((TextView) hasViews.internalFindViewById(R.id.textAno));
        this.textTotalReceitas = ((TextView) hasViews.internalFindViewById(R.id.textTotalReceitas));
        this.textTotalDespesas = ((TextView) hasViews.internalFindViewById(R.id.textTotalDespesas));
        this.textSaldo = ((TextView) hasViews.internalFindViewById(R.id.textSaldo));
        this.loadingView = hasViews.internalFindViewById(R.id.loadingView);
        {
            View view_ = hasViews.internalFindViewById(R.id.buttonAnoAnterior);
            // Listeners are attached only to the year buttons the layout actually contains.
            if (view_!= null) {
                view_.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        GraficoReceitasDespesasAnualActivity_.this.anoAnteriorClicked();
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
                        GraficoReceitasDespesasAnualActivity_.this.anoSeguinteClicked();
                    }

                });
            }
        }
        // Runs after all fields are set, since setupViews reaches textAno and loadingView through
        // loadChart.
        setupViews();
    }

    /**
     * Posts the drawing to the UI thread. loadInBackground calls showChart from a worker thread,
     * and views may only be touched on the UI thread.
     */
    @Override
    void showChart(final DadosChartReceitasDespesas d) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GraficoReceitasDespesasAnualActivity_.super.showChart(d);
            }

        }, 0L);
    }

    /**
     * Queues the twelve-month load on BackgroundExecutor and returns at once, so loadChart does
     * not block the UI thread.
     */
    @Override
    void loadInBackground(final int year) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                // Catches what the loader itself lets through and hands it to the default
                // uncaught-exception handler on the worker thread. Such errors include a failure
                // while creating Receitas or Despesas or while reading the profile, all of which
                // happen before the loader's own try block.
                try {
                    GraficoReceitasDespesasAnualActivity_.super.loadInBackground(year);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builder for the start intent; it carries no extras and only remembers the fragment used to
     * start it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<GraficoReceitasDespesasAnualActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GraficoReceitasDespesasAnualActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), GraficoReceitasDespesasAnualActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), GraficoReceitasDespesasAnualActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Preference order: support fragment, platform fragment, then an Activity context; any
            // other Context starts the activity without waiting for a result.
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
            // Returned for chaining, whichever path started the activity.
            return new PostActivityStarter(context);
        }

    }

    /**
     * Class-keyed holder; getBean gives null for a class never stored, and putBean overwrites an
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
