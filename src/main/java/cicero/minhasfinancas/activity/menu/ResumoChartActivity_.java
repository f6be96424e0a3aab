/*
 * Extends ResumoChartActivity to bind its layout views and click handlers, carry the selected
 * navigation drawer item through intent extras and saved state, and move several parent methods
 * onto other threads. onCreate makes its own notifier current, registers itself as a listener,
 * reads extras, restores saved state, runs the parent's onCreate, puts the previous notifier back
 * and only then sets the layout. Setting the layout fires the notifier, whose onViewChanged
 * callback fills the parent's view fields and attaches the listeners. Chart loading and the backup
 * check run on a background executor, while chart updates, restart and menu closing are posted to
 * the UI thread.
 */
package cicero.minhasfinancas.activity.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.util.NavDrawerItem;
import cicero.minhasfinancas.views.MfFloatingActionButton;

import com.db.chart.view.LineChartView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hlab.fabrevealmenu.view.FABRevealMenu;
import com.robinhood.ticker.TickerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.LocalDate;

@SuppressLint("Registered")
public final class ResumoChartActivity_
    extends ResumoChartActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Fired by every setContentView overload; init_ registers this activity on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean with one value per class key; putting the same class again
     * replaces the earlier value.
     */
    private final Map<Class<?>, Object> beans_;

    public ResumoChartActivity_() {
        beans_ = new HashMap<Class<?>, Object>();
    }

    /**
     * Must run while onViewChangedNotifier_ is the current notifier, which onCreate arranges, so
     * the registration lands on this activity's notifier. Saved state is restored after the extras
     * are read, so on recreation the saved drawer item overrides the one from the launching
     * intent.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    /**
     * Runs at creation and again from setIntent. selectedItem changes only when the extras contain
     * the drawer key, so a missing key or a missing extras bundle leaves the current value in
     * place.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mCurrentNavDrawer")) {
                selectedItem = ((NavDrawerItem) extras_.getSerializable("mCurrentNavDrawer"));
            }
            if (extras_.containsKey("skippedTour")) {
                extras_.getBoolean("skippedTour");
            }
        }
    }

    public static ResumoChartActivity_.IntentBuilder_ createIntentBuilder(Context context) {
        return new ResumoChartActivity_.IntentBuilder_(context);
    }

    public static ResumoChartActivity_.IntentBuilder_ intentBuilder(Context context) {
        return createIntentBuilder(context);
    }

    public static ResumoChartActivity_.IntentBuilder_ intent(Context context) {
        return createIntentBuilder(context);
    }

    /**
     * Writes the drawer item under the same key the extras use, so restoreSavedInstanceState_
     * reads it back after recreation; a null item is stored as null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mCurrentNavDrawer", selectedItem);
    }

    /**
     * A null bundle means a fresh start and keeps the value taken from the extras; a non-null
     * bundle always overwrites selectedItem, with null if nothing was saved under the key.
     */
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        selectedItem = ((NavDrawerItem) savedInstanceState.getSerializable("mCurrentNavDrawer"));
    }

    @Override
    public <T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    /**
     * Called by the notifier after each setContentView, so the fields are rebound every time a
     * layout is set. A field whose id is absent from the current layout becomes null rather than
     * failing here.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        actionButton = ((MfFloatingActionButton) hasViews.internalFindViewById(R.id.fab));
        revealMenu = ((FABRevealMenu) hasViews.internalFindViewById(R.id.fabMenu));
        tickerPrimario = ((TickerView) hasViews.internalFindViewById(R.id.txtResumoLeft));
        labelEntrada = ((TextView) hasViews.internalFindViewById(R.id.labelResumoLeft));
        labelSaida = ((TextView) hasViews.internalFindViewById(R.id.labelResumoRight));
        tickerSecundario = ((TickerView) hasViews.internalFindViewById(R.id.txtResumoRight));
        tickerPercentual = ((TickerView) hasViews.internalFindViewById(R.id.txtResumoSaldo));
        textoValorOculto = ((TextView) hasViews.internalFindViewById(R.id.currencySymbol));
        textoValorOcultoAlt = ((TextView) hasViews.internalFindViewById(R.id.currencySymbolEnd));
        labelSaldo = ((TextView) hasViews.internalFindViewById(R.id.labelResumoSaldo));
        graficoResumo = ((LineChartView) hasViews.internalFindViewById(R.id.chart));
        graficoContainer = hasViews.internalFindViewById(R.id.contentChart);
        appBar = ((AppBarLayout) hasViews.internalFindViewById(R.id.appbar));
        View iconUserProIconView = hasViews.internalFindViewById(R.id.iconUserProIcon);
        View novaContaView = hasViews.internalFindViewById(R.id.novaConta);
        View novaTransferenciaView = hasViews.internalFindViewById(R.id.novaTransferencia);
        View novaReceitaView = hasViews.internalFindViewById(R.id.novaReceita);
        View novaDespesaView = hasViews.internalFindViewById(R.id.novaDespesa);
        View novaDespesaCartaoView = hasViews.internalFindViewById(R.id.novaDespesaCartao);
        View contentReceitasView = hasViews.internalFindViewById(R.id.contentReceitas);
        View contentSaldoView = hasViews.internalFindViewById(R.id.contentSaldo);
        View contentDespesasView = hasViews.internalFindViewById(R.id.contentDespesas);
        // Each clickable view is optional: a listener is attached only to a view the layout
        // actually contains.
        if (iconUserProIconView!= null) {
            iconUserProIconView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onPremiumClicked();
                }

            });
        }
        if (novaContaView != null) {
            novaContaView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onAddAccountClicked();
                }

            });
        }
        if (novaTransferenciaView != null) {
            novaTransferenciaView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onAddTransferClicked();
                }

            });
        }
        if (novaReceitaView != null) {
            novaReceitaView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onAddIncomeClicked();
                }

            });
        }
        if (novaDespesaView != null) {
            novaDespesaView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onAddExpenseClicked();
                }

            });
        }
        if (novaDespesaCartaoView != null) {
            novaDespesaCartaoView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onAddCardClicked();
                }

            });
        }
        if (contentReceitasView != null) {
            contentReceitasView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    abrirDetalhesResumo();
                }

            });
        }
        if (contentSaldoView != null) {
            contentSaldoView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    abrirExtrato();
                }

            });
        }
        if (contentDespesasView != null) {
            contentDespesasView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    abrirDetalhesSaldo();
                }

            });
        }
        // Runs last, once every field above is assigned, and runs again on any later
        // setContentView call.
        showStartupDialogs();
    }

    /**
     * Returns at once; the parent's restartApp runs on the UI thread 500 ms later.
     */
    @Override
    protected void restartApp() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ResumoChartActivity_.super.restartApp();
            }

        }
        , 500L);
    }

    /**
     * Same 500 ms deferral; the menu and button passed in are captured and handed unchanged to the
     * parent method.
     */
    @Override
    protected void closeMenuIfAttached(final FABRevealMenu fabRevealMenu, final FloatingActionButton fabButton) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ResumoChartActivity_.super.closeMenuIfAttached(fabRevealMenu, fabButton);
            }

        }
        , 500L);
    }

    /**
     * Returns at once; the parent's check runs on the background executor with no delay. Any
     * Throwable there goes to the current thread's default uncaught exception handler, the same
     * route an uncaught crash takes.
     */
    @Override
    void checkDriveBackupStatus() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ResumoChartActivity_.super.checkDriveBackupStatus();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * The notifier swap must surround init_ and super.onCreate so that listeners registered during
     * them attach to this activity's notifier.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was current before, so later registrations elsewhere do not
        // land on this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The overridden setContentView fires this activity's own notifier, which runs
        // onViewChanged.
        setContentView(R.layout.activity_drawer_resumo);
    }

    /**
     * The parent's loading runs off the UI thread and this call returns before it finishes;
     * failures take the same handler route as checkDriveBackupStatus.
     */
    @Override
    public void carregarDadosGrafico() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ResumoChartActivity_.super.carregarDadosGrafico();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Posts to the UI thread with zero delay, so it may be called from the background loading
     * thread; labels, values, maximum, month starts and the exception reach the parent unchanged.
     */
    @Override
    void atualizarGrafico(final String[] labels, final float[] valores, final float maxValue, final List<LocalDate> monthStarts, final Exception e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ResumoChartActivity_.super.atualizarGrafico(labels, valores, maxValue, monthStarts, e);
            }

        }
        , 0L);
    }

    /**
     * Casts the found view to the type the caller assigns it to; a mismatch surfaces as a
     * ClassCastException at that call site, and an id not in the layout yields null.
     */
    @Override
    public<T extends View >T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Each setContentView overload notifies after the parent sets the content, so onViewChanged
     * always sees the new view tree.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Reads the new intent's extras right away, so a drawer item in it replaces selectedItem;
     * saved state is not consulted again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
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

    public static class IntentBuilder_ extends ActivityIntentBuilder<ResumoChartActivity_.IntentBuilder_> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, ResumoChartActivity_.class);
        }

        /**
         * Starts from the most specific host available: the support fragment first, then the
         * platform fragment, then an Activity context through ActivityCompat. Any other context,
         * such as an application context, falls back to plain startActivity, so requestCode is
         * dropped and no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Uses the key injectExtras_ checks, so the item becomes selectedItem in the started
         * activity.
         */
        public ResumoChartActivity_.IntentBuilder_ setCurrentNavDrawer(NavDrawerItem currentNavDrawer) {
            return super.extra("mCurrentNavDrawer", currentNavDrawer);
        }

        public ResumoChartActivity_.IntentBuilder_ selectedItem(NavDrawerItem selectedItem) {
            return setCurrentNavDrawer(selectedItem);
        }

    }

}
