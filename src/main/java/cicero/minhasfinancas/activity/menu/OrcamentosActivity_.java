/*
 * Wires the annotated budget activity at runtime. It injects intent extras and saved state before
 * the base onCreate, binds views and click handlers when the content view is set, and then calls
 * setupViews. It also routes the methods marked for UI or background threads through executors.
 * Creation runs in this order: onCreate swaps in this activity's view notifier and calls
 * initialize, the base onCreate runs, and then setContentView fires onViewChanged. The static
 * intent builder starts the screen and can pass the selected drawer item. A simple class-keyed map
 * holds beans for the activity.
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
import android.widget.ImageButton;

import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.util.NavDrawerItem;
import cicero.minhasfinancas.views.MfFloatingActionButton;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hlab.fabrevealmenu.view.FABRevealMenu;

import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class OrcamentosActivity_ extends OrcamentosActivity implements BeanHolder, HasViews,
        OnViewChangedListener {
    /**
     * Notifier that calls onViewChanged whenever a content view is set. It is registered as the
     * current notifier only while onCreate runs initialize.
     */
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public OrcamentosActivity_() {
        super();
        new HashMap();
    }

    /**
     * Must run before the base onCreate, so fields such as argsBundle and currentColor are already
     * set when the base class and the later lifecycle methods read them.
     */
    private void initialize(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
        restoreSavedState(bundle);
    }

    /**
     * Reads the extras of the current intent. Missing keys leave the fields unchanged.
     */
    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("mCurrentNavDrawer")) {
                this.selectedItem = (NavDrawerItem) extras.getSerializable("mCurrentNavDrawer");
            }
            if (extras.containsKey("skippedTour")) {
                extras.getBoolean("skippedTour");
            }
            // Fills argsBundle, which onPostCreate reads to pick the initial tab through its
            // "submenu" key.
            if (extras.containsKey("args")) {
                this.argsBundle = extras.getBundle("args");
            }
        }
    }

    public static IntentBuilder_ intentBuilder(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Context context) {
        return intentBuilder(context);
    }

    /**
     * A null bundle means a fresh start, so currentColor stays -1 and onPostCreate picks the
     * expense accent.
     */
    private void restoreSavedState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        this.selectedItem = (NavDrawerItem) bundle.getSerializable("mCurrentNavDrawer");
        // Reads the value written under the same key by onSaveInstanceState, so the restored tab
        // color survives recreation.
        this.currentColor = bundle.getInt("currentColor");
    }

    /**
     * Called through the notifier after setContentView. It looks views up by id, attaches click
     * handlers and only then calls setupViews, so those views are bound before setup runs.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        this.actionButton = (MfFloatingActionButton) hasViews.internalFindViewById(R.id.fab);
        this.revealMenu = (FABRevealMenu) hasViews.internalFindViewById(R.id.fabMenu);
        this.novoOrcamentoFab = (MfFloatingActionButton) hasViews.internalFindViewById(R.id.fabNovoOrcamento);
        View proIconView = hasViews.internalFindViewById(R.id.iconUserProIcon);
        View novaContaView = hasViews.internalFindViewById(R.id.novaConta);
        View novaTransferenciaView = hasViews.internalFindViewById(R.id.novaTransferencia);
        View novaReceitaView = hasViews.internalFindViewById(R.id.novaReceita);
        View novaDespesaView = hasViews.internalFindViewById(R.id.novaDespesa);
        View novaDespesaCartaoView = hasViews.internalFindViewById(R.id.novaDespesaCartao);
        // Each lookup may return null when the layout lacks that view; in that case no listener is
        // attached for it.
        if (proIconView != null) {
            proIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrcamentosActivity_.this.onPremiumClicked();
                }
            });
        }
        if (novaContaView != null) {
            novaContaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrcamentosActivity_.this.onAddAccountClicked();
                }
            });
        }
        if (novaTransferenciaView != null) {
            novaTransferenciaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrcamentosActivity_.this.onAddTransferClicked();
                }
            });
        }
        if (novaReceitaView != null) {
            novaReceitaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrcamentosActivity_.this.onAddIncomeClicked();
                }
            });
        }
        if (novaDespesaView != null) {
            novaDespesaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrcamentosActivity_.this.onAddExpenseClicked();
                }
            });
        }
        if (novaDespesaCartaoView != null) {
            novaDespesaCartaoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrcamentosActivity_.this.onAddCardClicked();
                }
            });
        }
        // A click on the new-budget button leads to onFabClick, which starts the background load.
        ImageButton imageButton = this.novoOrcamentoFab;
        if (imageButton != null) {
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrcamentosActivity_.this.onFabClick();
                }
            });
        }
        setupViews();
    }

    /**
     * The base restartApp is run on the UI thread after a 500 ms delay instead of right away.
     */
    @Override
    protected void restartApp() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                OrcamentosActivity_.super.restartApp();
            }
        }, 500);
    }

    /**
     * The base method is posted to the UI thread with the same 500 ms delay.
     */
    @Override
    protected void closeMenuIfAttached(final FABRevealMenu menu, final FloatingActionButton button) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                OrcamentosActivity_.super.closeMenuIfAttached(menu, button);
            }
        }, 500);
    }

    /**
     * Posted to the UI thread with no delay, so the background loader can call it safely.
     */
    @Override
    void showNovoOrcamentoDialog(final Orcamento.Tipo tipo, final int categoriesWithoutBudget) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                OrcamentosActivity_.super.showNovoOrcamentoDialog(tipo, categoriesWithoutBudget);
            }
        }, 0);
    }

    /**
     * Runs the base loader on the background executor, so the storage query stays off the main
     * thread.
     */
    @Override
    void loadOrcamentoTypeAndShowDialog() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    OrcamentosActivity_.super.loadOrcamentoTypeAndShowDialog();
                } catch (Throwable throwable) {
                    // Any throwable is handed to the default uncaught handler, so a failure in the
                    // background task is handled like an uncaught exception on that thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        OnViewChangedNotifier onViewChangedNotifier = this.viewChangedNotifier;
        // Makes this activity's notifier current, so the registration in initialize attaches to
        // it. The previous notifier is restored right after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        initialize(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged and, through it, setupViews, all still inside
        // onCreate.
        setContentView((int) R.layout.activity_drawer_orcamentos);
    }

    /**
     * Writes the two keys read by restoreSavedState.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putSerializable("mCurrentNavDrawer", this.selectedItem);
        bundle.putInt("currentColor", this.currentColor);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Each setContentView overload notifies listeners after the view is set, so views are bound
     * whichever overload is used.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.viewChangedNotifier.notifyViewChanged(this);
    }

    /**
     * A new intent re-injects its extras, so argsBundle and selectedItem follow the latest intent.
     */
    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        injectExtras();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        this.viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.viewChangedNotifier.notifyViewChanged(this);
    }

    /**
     * Builds the intent for this activity. Extras added here reach injectExtras on the started
     * activity.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private Fragment fragment_;
        private androidx.fragment.app.Fragment supportFragment_;

        public IntentBuilder_(Context context) {
            super(context, OrcamentosActivity_.class);
        }

        /**
         * Picks who starts the activity: the support fragment if set, then the framework fragment,
         * then an Activity context. A plain Context falls back to startActivity, which takes no
         * request code, so no result is delivered.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            androidx.fragment.app.Fragment fragment = this.supportFragment_;
            if (fragment != null) {
                fragment.startActivityForResult(this.intent, requestCode);
            } else {
                Fragment appFragment = this.fragment_;
                if (appFragment != null) {
                    appFragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
                } else {
                    Context context = this.context;
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult((Activity) context, this.intent, requestCode, this.lastOptions);
                    } else {
                        context.startActivity(this.intent, this.lastOptions);
                    }
                }
            }
            return new PostActivityStarter(this.context);
        }

        /**
         * Stored under "mCurrentNavDrawer", the key injectExtras reads into selectedItem.
         */
        public IntentBuilder_ selectedItem(NavDrawerItem navDrawerItem) {
            super.extra("mCurrentNavDrawer", navDrawerItem);
            return this;
        }
    }

    /**
     * Beans keyed by their class, one instance per class; putting the same class again replaces
     * the earlier value.
     */
    private final java.util.Map<Class<?>, Object> beans_ = new java.util.HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // Returns null when no bean was stored for the key. The cast is unchecked and relies on
        // putBean's type pairing.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

}
