/*
 * Wraps CalendarioActivity with view binding, click wiring, drawer-item extras and state, delayed
 * UI calls and a launch builder. During onCreate a per-instance notifier is installed while the
 * selected drawer item is read from the intent and then from saved state, all before the parent's
 * onCreate. The drawer layout is set afterwards. Each setContentView overload fires the notifier,
 * so onViewChanged binds the floating button, reveal menu and menu entries, then sets up the
 * calendar fragment. onSaveInstanceState writes the item back under the key the builder uses.
 */
package cicero.minhasfinancas.activity.menu;

import cicero.minhasfinancas.R;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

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

public final class CalendarioActivity_ extends CalendarioActivity
    implements HasViews, BeanHolder, OnViewChangedListener
{

    /**
     * Fired by every setContentView overload. Its listener is this activity, registered in init_
     * while this notifier is the static one.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CalendarioActivity_() {
        new HashMap<>();
    }

    /**
     * Must run while onViewChangedNotifier_ is the static notifier, which onCreate arranges.
     * Extras are read before saved state, so on recreation the saved item overwrites the intent's.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        restoreState(savedInstanceState);
    }

    /**
     * Posts the parent's menu closing to the UI thread after 500 ms instead of running it at once.
     * The final parameters are captured by the Runnable, so the menu and button passed in are the
     * ones closed later.
     */
    @Override
    protected void closeMenuIfAttached(final FABRevealMenu menu, final FloatingActionButton button) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CalendarioActivity_.super.closeMenuIfAttached(menu, button);
            }

        }, 500L);
    }

    /**
     * If the intent has no extras or no drawer-item key, selectedItem keeps its current value.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mCurrentNavDrawer")) {
                selectedItem = ((NavDrawerItem) extras_.getSerializable("mCurrentNavDrawer"));
            }
            if (extras_.containsKey("skippedTour")) {
                extras_.getBoolean("skippedTour");
            }
        }
    }

    /**
     * The parent runs first, so the views exist before onViewChanged looks them up.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Like closeMenuIfAttached, the parent's restart is posted to the UI thread with a 500 ms
     * delay.
     */
    @Override
    protected void restartApp() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CalendarioActivity_.super.restartApp();
            }

        }, 500L);
    }

    /**
     * A null bundle means a first start, so the intent's value stays. With a bundle, selectedItem
     * is replaced even when the key is missing, and then getSerializable gives null.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        selectedItem = (((NavDrawerItem) savedInstanceState.getSerializable("mCurrentNavDrawer")));
    }

    public static CalendarioActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new CalendarioActivity_.IntentBuilder_(context);
    }

    public static CalendarioActivity_.IntentBuilder_ intent(Context context) {
        return intentBuilder(context);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Uses the same key that injectExtras_ and restoreState read, so a recreated activity keeps
     * the current drawer item.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mCurrentNavDrawer", selectedItem);
    }

    /**
     * Re-reading extras here makes selectedItem follow whichever intent was set last.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * The static notifier is swapped only around init_ and the parent's onCreate, and then
     * restored. setContentView comes last, so onViewChanged runs after the parent's onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView((R.layout.activity_drawer));
    }

    /**
     * Each listener is attached only if its view exists in the current layout. actionButton and
     * revealMenu may be left null. setupCalendarFragment runs after every field here is assigned.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        actionButton = ((MfFloatingActionButton) hasViews.internalFindViewById(R.id.fab));
        revealMenu = ((FABRevealMenu) hasViews.internalFindViewById(R.id.fabMenu));
        View proIconView = hasViews.internalFindViewById(R.id.iconUserProIcon);
        View novaContaView = hasViews.internalFindViewById(R.id.novaConta);
        View novaTransferenciaView = hasViews.internalFindViewById(R.id.novaTransferencia);
        View novaReceitaView = hasViews.internalFindViewById(R.id.novaReceita);
        View novaDespesaView = hasViews.internalFindViewById(R.id.novaDespesa);
        View novaDespesaCartaoView = hasViews.internalFindViewById(R.id.novaDespesaCartao);
        if (proIconView!= null) {
            proIconView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CalendarioActivity_.this.onPremiumClicked();
                }

            } );
        }
        if (novaContaView!= null) {
            novaContaView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CalendarioActivity_.this.onAddAccountClicked();
                }

            } );
        }
        if (novaTransferenciaView!= null) {
            novaTransferenciaView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CalendarioActivity_.this.onAddTransferClicked();
                }

            } );
        }
        if (novaReceitaView!= null) {
            novaReceitaView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CalendarioActivity_.this.onAddIncomeClicked();
                }

            } );
        }
        if (novaDespesaView!= null) {
            novaDespesaView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CalendarioActivity_.this.onAddExpenseClicked();
                }

            } );
        }
        if (novaDespesaCartaoView!= null) {
            novaDespesaCartaoView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CalendarioActivity_.this.onAddCardClicked();
                }

            } );
        }
        setupCalendarFragment();
    }

    /**
     * Unchecked cast. It returns null for an absent id, and a view of another type fails with
     * ClassCastException at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T)CalendarioActivity_.this.findViewById(id));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private androidx.fragment.app.Fragment supportFragment;
        private Fragment appFragment;

        public IntentBuilder_(Context context) {
            super(context, CalendarioActivity_.class);
        }

        /**
         * Launches through the first available of: support fragment, platform fragment, Activity
         * context. A plain Context starts the activity without a result, so the request code is
         * dropped.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (appFragment!= null) {
                    appFragment.startActivityForResult(intent, requestCode, lastOptions);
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
         * Stores the item under the key injectExtras_ reads. selectedItem below makes the same
         * call.
         */
        public CalendarioActivity_.IntentBuilder_ withNavDrawerItem(NavDrawerItem mCurrentNavDrawer) {
            return super.extra("mCurrentNavDrawer", mCurrentNavDrawer);
        }

        public CalendarioActivity_.IntentBuilder_ selectedItem(NavDrawerItem selectedItem) {
            return withNavDrawerItem(selectedItem);
        }

    }

    /**
     * Holds one bean per class. putBean replaces any earlier value, and getBean returns null for a
     * class never put.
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
