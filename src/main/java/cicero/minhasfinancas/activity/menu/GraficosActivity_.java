/*
 * Concrete subclass of GraficosActivity that sets the layout, binds the drawer's action button and
 * menu items, and reads the selected drawer item from extras or saved state. It also delays two
 * base-class actions by 500 ms. Creation follows a fixed order: the listener is registered during
 * onCreate, setContentView then notifies it, and onViewChanged binds the views before calling
 * setUpViews. Its IntentBuilder_ builds launch intents that carry the drawer item, and a small
 * class-keyed map stores beans.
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

@SuppressLint("NonConstantResourceId")
public final class GraficosActivity_ extends GraficosActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; each setContentView overload uses it to trigger
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GraficosActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is made current for the duration of init_ and super.onCreate so the
        // registration in init_ attaches to it, and the previous notifier is then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate fires onViewChanged, which binds the views and
        // runs setUpViews.
        setContentView(R.layout.activity_drawer_graficos);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Intent extras are read before saved state, so a saved drawer item overrides one passed
        // in the intent.
        readIntentExtras();
        restoreInstanceState_(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under the same key as the intent extra, and read back by restoreInstanceState_.
        savedInstanceState.putSerializable("mCurrentNavDrawer", selectedItem);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets the view bindings look up views through the activity's own findViewById.
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies only after the layout is set, so binding always
        // sees the new hierarchy.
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
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading the extras on setIntent keeps selectedItem in step with an intent delivered
        // to a running instance.
        readIntentExtras();
    }

    public static GraficosActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new GraficosActivity_.IntentBuilder_(context);
    }

    /**
     * Alias of intentBuilder.
     */
    public static GraficosActivity_.IntentBuilder_ intent(Context context) {
        return intentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These two views are cast directly; each click target below is bound only if the layout
        // contains it, so missing items are skipped.
        actionButton = (MfFloatingActionButton) hasViews.internalFindViewById(R.id.fab);
        revealMenu = (FABRevealMenu) hasViews.internalFindViewById(R.id.fabMenu);
        View userProIcon = hasViews.internalFindViewById(R.id.iconUserProIcon);
        View novaConta = hasViews.internalFindViewById(R.id.novaConta);
        View novaTransferencia = hasViews.internalFindViewById(R.id.novaTransferencia);
        View novaReceita = hasViews.internalFindViewById(R.id.novaReceita);
        View novaDespesa = hasViews.internalFindViewById(R.id.novaDespesa);
        View novaDespesaCartao = hasViews.internalFindViewById(R.id.novaDespesaCartao);
        if (userProIcon != null) {
            userProIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GraficosActivity_.this.onPremiumClicked();
                }

            });
        }
        if (novaConta != null) {
            novaConta.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GraficosActivity_.this.onAddAccountClicked();
                }

            });
        }
        if (novaTransferencia != null) {
            novaTransferencia.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GraficosActivity_.this.onAddTransferClicked();
                }

            });
        }
        if (novaReceita != null) {
            novaReceita.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GraficosActivity_.this.onAddIncomeClicked();
                }

            });
        }
        if (novaDespesa != null) {
            novaDespesa.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GraficosActivity_.this.onAddExpenseClicked();
                }

            });
        }
        if (novaDespesaCartao != null) {
            novaDespesaCartao.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GraficosActivity_.this.onAddCardClicked();
                }

            });
        }
        // Called last so that setUpViews runs with every view above already bound.
        setUpViews();
    }

    @Override
    protected void restartApp() {
        // The superclass restart is posted to the UI thread to run after 500 ms rather than at
        // once.
        UiThreadExecutor.runTask(
            "",
            new Runnable() {

                @Override
                public void run() {
                    GraficosActivity_.super.restartApp();
                }

            },
            500L);
    }

    @Override
    protected void closeMenuIfAttached(final FABRevealMenu menu, final FloatingActionButton fab) {
        // Closing the menu is likewise delayed by 500 ms on the UI thread.
        UiThreadExecutor.runTask(
            "",
            new Runnable() {

                @Override
                public void run() {
                    GraficosActivity_.super.closeMenuIfAttached(menu, fab);
                }

            },
            500L);
    }

    private void readIntentExtras() {
        android.content.Intent intent = getIntent();
        Bundle extras_ = intent.getExtras();
        // With no extras nothing changes, and selectedItem keeps whatever value it had.
        if (extras_!= null) {
            if (extras_.containsKey("mCurrentNavDrawer")) {
                selectedItem = ((NavDrawerItem) extras_.getSerializable("mCurrentNavDrawer"));
            }
            if (extras_.containsKey("skippedTour")) {
                extras_.getBoolean("skippedTour");
            }
        }
    }

    private void restoreInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // Overwrites selectedItem on recreation; a missing key yields null from
            // getSerializable.
            selectedItem = ((NavDrawerItem) savedInstanceState.getSerializable("mCurrentNavDrawer"));
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<GraficosActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GraficosActivity_.class);
        }

        /**
         * The launcher is chosen in this order: support fragment, platform fragment, then an
         * Activity context. A plain Context cannot receive a result, so it only starts the
         * activity.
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
                        ActivityCompat.startActivityForResult(
                            ((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Puts the drawer item under "mCurrentNavDrawer", the key that readIntentExtras looks for.
         */
        public GraficosActivity_.IntentBuilder_ setCurrentNavDrawer(NavDrawerItem currentNavDrawer) {
            super.extra("mCurrentNavDrawer", currentNavDrawer);
            return this;
        }

        /**
         * Alias that forwards to setCurrentNavDrawer.
         */
        public GraficosActivity_.IntentBuilder_ selectedItem(NavDrawerItem selectedItem) {
            return setCurrentNavDrawer(selectedItem);
        }

    }

    /**
     * Beans are stored by class; getBean returns null for a class never put, and putBean replaces
     * any earlier value for the same class.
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
