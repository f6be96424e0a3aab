/*
 * Extends ResumoSimpleActivity to bind the action button, reveal menu and scroll view from its
 * layout, attach the add-item and premium click handlers, and keep the selected navigation drawer
 * item across intents and recreation. onCreate makes this activity's notifier current, registers
 * as its listener, reads extras, restores saved state and runs the parent's onCreate before
 * putting the earlier notifier back; only then is the layout set, which triggers onViewChanged.
 * Restart and menu closing are deferred on the UI thread, and the backup check runs in the
 * background. The nested builder addresses intents to this class and stores the drawer item under
 * the key the activity reads.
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
import android.widget.ScrollView;

import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.util.NavDrawerItem;
import cicero.minhasfinancas.views.MfFloatingActionButton;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hlab.fabrevealmenu.view.FABRevealMenu;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class ResumoSimpleActivity_
    extends ResumoSimpleActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Each setContentView overload below fires it; init_ adds this activity as a listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Class-keyed storage for the BeanHolder methods; a later putBean with the same class
     * overwrites the earlier value.
     */
    private final Map<Class<?>, Object> beans_;

    public ResumoSimpleActivity_() {
        beans_ = new HashMap<Class<?>, Object>();
    }

    /**
     * Relies on onCreate having made this activity's notifier current. Extras are read before
     * saved state, so after recreation the saved item takes precedence.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    /**
     * Called from init_ and setIntent; without the drawer key in the extras, or with no extras at
     * all, selectedItem stays unchanged.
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

    public static ResumoSimpleActivity_.IntentBuilder_ createIntentBuilder(Context context) {
        return new ResumoSimpleActivity_.IntentBuilder_(context);
    }

    public static ResumoSimpleActivity_.IntentBuilder_ intentBuilder(Context context) {
        return createIntentBuilder(context);
    }

    public static ResumoSimpleActivity_.IntentBuilder_ intent(Context context) {
        return createIntentBuilder(context);
    }

    /**
     * Saves under the same key the extras use, so both sources feed the same field.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mCurrentNavDrawer", selectedItem);
    }

    /**
     * Null on first creation, which leaves the extras value; otherwise the saved value replaces
     * selectedItem, null included.
     */
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        selectedItem = ((NavDrawerItem) savedInstanceState.getSerializable("mCurrentNavDrawer"));
    }

    /**
     * Null when no bean of that class was put.
     */
    @Override
    public <T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    /**
     * Runs after every setContentView; views absent from the layout leave their fields null and
     * get no listener.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        actionButton = ((MfFloatingActionButton) hasViews.internalFindViewById(R.id.fab));
        revealMenu = ((FABRevealMenu) hasViews.internalFindViewById(R.id.fabMenu));
        // contentScroll is taken from the id viewContent, not from an id named after the field;
        // ResumoSimpleActivity passes it to attachScrollElevation.
        contentScroll = ((ScrollView) hasViews.internalFindViewById(R.id.viewContent));
        View iconUserProIconView = hasViews.internalFindViewById(R.id.iconUserProIcon);
        View novaContaView = hasViews.internalFindViewById(R.id.novaConta);
        View novaTransferenciaView = hasViews.internalFindViewById(R.id.novaTransferencia);
        View novaReceitaView = hasViews.internalFindViewById(R.id.novaReceita);
        View novaDespesaView = hasViews.internalFindViewById(R.id.novaDespesa);
        View novaDespesaCartaoView = hasViews.internalFindViewById(R.id.novaDespesaCartao);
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
        // Invoked only after all bindings and listeners above are in place.
        showStartupDialogs();
    }

    /**
     * The parent's restartApp is posted to the UI thread with a 500 ms delay; this call itself
     * returns immediately.
     */
    @Override
    protected void restartApp() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ResumoSimpleActivity_.super.restartApp();
            }

        }
        , 500L);
    }

    /**
     * Also delayed 500 ms; both arguments are captured for the later call.
     */
    @Override
    protected void closeMenuIfAttached(final FABRevealMenu fabRevealMenu, final FloatingActionButton fabButton) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ResumoSimpleActivity_.super.closeMenuIfAttached(fabRevealMenu, fabButton);
            }

        }
        , 500L);
    }

    /**
     * Background execution with no delay; a Throwable from the parent is forwarded to the current
     * thread's default uncaught exception handler.
     */
    @Override
    void checkDriveBackupStatus() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ResumoSimpleActivity_.super.checkDriveBackupStatus();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * The notifier swap wraps init_ and super.onCreate; the layout is set afterwards, and the
     * setContentView override notifies this activity's own notifier directly, so onViewChanged
     * still runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_drawer_resumo_simples);
    }

    /**
     * Unchecked cast to the caller's expected view type; null for an id not in the layout.
     */
    @Override
    public<T extends View >T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * All three setContentView overloads notify after the content changes, so the fields are
     * rebound each time.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * A new intent re-runs extras injection immediately, so its drawer item replaces the current
     * one.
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

    public static class IntentBuilder_ extends ActivityIntentBuilder<ResumoSimpleActivity_.IntentBuilder_> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, ResumoSimpleActivity_.class);
        }

        /**
         * Prefers the support fragment, then the platform fragment, then an Activity context; any
         * other context uses startActivity, where requestCode has no effect and no result is
         * delivered.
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
         * Writes the key that injectExtras_ reads, so the item arrives as selectedItem.
         */
        public ResumoSimpleActivity_.IntentBuilder_ setCurrentNavDrawer(NavDrawerItem currentNavDrawer) {
            return super.extra("mCurrentNavDrawer", currentNavDrawer);
        }

        public ResumoSimpleActivity_.IntentBuilder_ selectedItem(NavDrawerItem selectedItem) {
            return setCurrentNavDrawer(selectedItem);
        }

    }

}
