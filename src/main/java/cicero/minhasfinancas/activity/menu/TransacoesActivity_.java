/*
 * Concrete subclass of TransacoesActivity that carries out the wiring its annotations describe.
 * onCreate reads the intent extras and the saved state before the superclass runs, then sets the
 * layout; every setContentView notifies onViewChanged, which looks up the views, attaches click
 * listeners and finally calls setupViews. Saved state holds the nav drawer item and currentColor,
 * and IntentBuilder_ starts the activity with the "args" and "mCurrentNavDrawer" extras.
 * restartApp and closeMenuIfAttached are deferred 500 ms on the UI thread, and a map keyed by
 * class backs getBean and putBean.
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
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.util.NavDrawerItem;
import cicero.minhasfinancas.views.MfFloatingActionButton;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hlab.fabrevealmenu.view.FABRevealMenu;

import java.util.HashMap;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint({"SyntheticAccessor", "InlinedApi"})
public final class TransacoesActivity_
        extends TransacoesActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    // Per-activity notifier that setContentView uses to trigger onViewChanged.
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public TransacoesActivity_() {
        new HashMap<>();
    }

    // The notifier is swapped in first so that the listener registered in initialize lands on this
    // activity's notifier, and the previous one is restored afterwards. Extras and state are read
    // before super.onCreate, so args, selectedItem and currentColor are already set when it runs.
    // The layout is set last, which triggers onViewChanged and with it setupViews.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_drawer_transacoes);
    }

    private void initialize(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readIntentExtras();
        restoreState(savedInstanceState);
    }

    // Each overload notifies, so view lookups and listeners are redone whenever the content is
    // replaced.
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier.notifyViewChanged(this);
    }

    // Re-reads the extras so a new intent updates args and selectedItem, but the bottom bar is not
    // reselected here.
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    // super also runs TransacoesActivity's override, so the bundle carries the bottom bar state
    // plus these two keys read back by restoreState.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mCurrentNavDrawer", selectedItem);
        outState.putInt("currentColor", currentColor);
    }

    // intentBuilder and intent are aliases that return the same kind of builder.
    public static IntentBuilder_ createIntentBuilder(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intentBuilder(Context context) {
        return createIntentBuilder(context);
    }

    public static IntentBuilder_ intent(Context context) {
        return createIntentBuilder(context);
    }

    // Each field is assigned only when its key is present, so missing extras leave the current
    // values unchanged.
    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("mCurrentNavDrawer")) {
                selectedItem = (NavDrawerItem) extras_.getSerializable("mCurrentNavDrawer");
            }
            if (extras_.containsKey("skippedTour")) {
                extras_.getBoolean("skippedTour");
            }
            if (extras_.containsKey("args")) {
                args = extras_.getBundle("args");
            }
        }
    }

    // On a first launch the bundle is null and currentColor keeps -1, which lets getCurrentColor
    // resolve it.
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        selectedItem = (NavDrawerItem) savedInstanceState.getSerializable("mCurrentNavDrawer");
        currentColor = savedInstanceState.getInt("currentColor");
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    // Views missing from the layout come back null and simply get no click listener. actionButton
    // and revealMenu are inherited fields. setupViews is called last so initViews sees every field
    // already bound.
    @Override
    public void onViewChanged(HasViews hasViews) {
        actionButton = (MfFloatingActionButton) hasViews.internalFindViewById(R.id.fab);
        revealMenu = (FABRevealMenu) hasViews.internalFindViewById(R.id.fabMenu);
        RelativeLayout mainLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.main_layout);
        fabLocal = (MfFloatingActionButton) hasViews.internalFindViewById(R.id.fabLocal);
        fabMenuExtrato = (FABRevealMenu) hasViews.internalFindViewById(R.id.fabMenuExtrato);
        fabMenuDespesas = (FABRevealMenu) hasViews.internalFindViewById(R.id.fabMenuDespesas);
        novaTransferencia = hasViews.internalFindViewById(R.id.novaTransferencia);
        divider1 = hasViews.internalFindViewById(R.id.divider1);
        novaReceita = hasViews.internalFindViewById(R.id.novaReceita);
        divider2 = hasViews.internalFindViewById(R.id.divider2);
        View iconUserProIcon = hasViews.internalFindViewById(R.id.iconUserProIcon);
        View novaConta = hasViews.internalFindViewById(R.id.novaConta);
        View novaDespesa = hasViews.internalFindViewById(R.id.novaDespesa);
        View novaDespesaCartao = hasViews.internalFindViewById(R.id.novaDespesaCartao);
        View novaDespesaSheet = hasViews.internalFindViewById(R.id.novaDespesaSheet);
        View novaDespesaCartaoSheet = hasViews.internalFindViewById(R.id.novaDespesaCartaoSheet);
        if (iconUserProIcon != null) {
            iconUserProIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TransacoesActivity_.this.onPremiumClicked();
                }
            });
        }
        if (novaConta != null) {
            novaConta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TransacoesActivity_.this.onAddAccountClicked();
                }
            });
        }
        if (novaTransferencia != null) {
            novaTransferencia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TransacoesActivity_.this.onAddTransferClicked();
                }
            });
        }
        if (novaReceita != null) {
            novaReceita.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TransacoesActivity_.this.onAddIncomeClicked();
                }
            });
        }
        if (novaDespesa != null) {
            novaDespesa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TransacoesActivity_.this.onAddExpenseClicked();
                }
            });
        }
        if (novaDespesaCartao != null) {
            novaDespesaCartao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TransacoesActivity_.this.onAddCardClicked();
                }
            });
        }
        if (novaDespesaSheet != null) {
            novaDespesaSheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TransacoesActivity_.this.onNovaDespesaSheetClick();
                }
            });
        }
        if (novaDespesaCartaoSheet != null) {
            novaDespesaCartaoSheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TransacoesActivity_.this.onNovaDespesaCartaoSheetClick();
                }
            });
        }
        setupViews();
    }

    // Defers the base restart by 500 ms on the UI thread.
    @Override
    protected void restartApp() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TransacoesActivity_.super.restartApp();
            }
        }, 500L);
    }

    // Defers the base close by 500 ms on the UI thread; fbr may be null when closeFabMenu found no
    // open menu.
    @Override
    protected void closeMenuIfAttached(final FABRevealMenu fbr, final FloatingActionButton fab) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TransacoesActivity_.super.closeMenuIfAttached(fbr, fab);
            }
        }, 500L);
    }

    // Fluent builder for the launch intent; each extra method returns the builder for chaining.
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment frameworkFragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, TransacoesActivity_.class);
        }

        /**
         * Starts from the support fragment if set, then the framework fragment, then an Activity
         * context. Any other context uses plain startActivity, where no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (frameworkFragment != null) {
                    frameworkFragment.startActivityForResult(intent, requestCode, lastOptions);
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
         * Stored under "args", which readIntentExtras copies into args, whose "submenu" chooses
         * the starting tab.
         */
        public IntentBuilder_ withArgs(Bundle args) {
            return super.extra("args", args);
        }

        /**
         * The drawer passes its extras bundle through: read back as args (the starting tab).
         */
        public IntentBuilder_ extras(Bundle extras) {
            return withArgs(extras);
        }

        /**
         * Stored under "mCurrentNavDrawer", the same key used for saved state.
         */
        public IntentBuilder_ withNavDrawerItem(NavDrawerItem mCurrentNavDrawer) {
            return super.extra("mCurrentNavDrawer", mCurrentNavDrawer);
        }

        public IntentBuilder_ selectedItem(NavDrawerItem selectedItem) {
            return withNavDrawerItem(selectedItem);
        }

    }

    // getBean returns null for a class never put; the unchecked cast assumes that putBean stored a
    // value of that class.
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
