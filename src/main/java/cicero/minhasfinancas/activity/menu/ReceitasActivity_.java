/*
 * Adds the AndroidAnnotations runtime wiring to ReceitasActivity. onCreate registers the activity
 * as a view-change listener, reads the intent extras and then the saved state, runs the parent's
 * onCreate, and finally inflates the month-navigation drawer layout. Every setContentView variant
 * fires the notifier, so onViewChanged looks up the fab, the reveal menu and the menu entries,
 * binds their clicks to the parent's handlers, and then calls setupViews. selectedItem travels
 * under the "mCurrentNavDrawer" key both in the launching intent and in the saved Bundle.
 * restartApp and closeMenuIfAttached are deferred by 500 ms on the UI thread.
 */
package cicero.minhasfinancas.activity.menu;

import cicero.minhasfinancas.R;

import android.annotation.SuppressLint;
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

@SuppressLint("")
public final class ReceitasActivity_
    extends ReceitasActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Installed as the static current notifier while super.onCreate runs, so listeners registered
     * in that span attach here and are called by the notifyViewChanged calls in the setContentView
     * overrides.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds beans for the BeanHolder interface, keyed by class; a second putBean for the same
     * class replaces the first.
     */
    private HashMap<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    public ReceitasActivity_() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept so it can be restored once super.onCreate returns;
        // registrations made after that go back to whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        restoreState_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating after super.onCreate means onViewChanged, and through it setupViews, runs only
        // once the parent's onCreate has finished.
        setContentView(R.layout.activity_drawer_month_navigation);
    }

    private void restoreState_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before saved state, so on re-creation a saved selectedItem overrides the
        // one carried by the intent.
        readIntentExtras_();
        restoreSavedState(savedInstanceState);
    }

    private void readIntentExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras Bundle, or without the key, selectedItem keeps its current value.
        if (extras_!= null) {
            if (extras_.containsKey("mCurrentNavDrawer")) {
                // The cast expects the NavDrawerItem that IntentBuilder_.setCurrentNavDrawer
                // stores; a null stored under the key sets selectedItem to null.
                selectedItem = ((NavDrawerItem) extras_.getSerializable("mCurrentNavDrawer"));
            }
            if (extras_.containsKey("skippedTour")) {
                boolean tempSkippedTour = extras_.getBoolean("skippedTour");
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // super runs first so the views exist before listeners look them up by id.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    protected void restartApp() {
        // The parent's restart runs on the UI thread 500 ms later, and this method returns before
        // the restart has happened.
        UiThreadExecutor.runTask(("" ), new Runnable() {


            @Override
            public void run() {
                // Qualified super reaches the parent implementation; an unqualified restartApp()
                // would re-enter this override and schedule itself again without end.
                ReceitasActivity_.super.restartApp();
            }

        }
        , 500);
    }

    @Override
    protected void closeMenuIfAttached(final FABRevealMenu revealMenu, final FloatingActionButton fab) {
        // Applies the same 500 ms UI-thread delay to closing the reveal menu; the parameters are
        // final so the Runnable can capture them.
        UiThreadExecutor.runTask(("" ), new Runnable() {


            @Override
            public void run() {
                ReceitasActivity_.super.closeMenuIfAttached(revealMenu, fab);
            }

        }
        , 500);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Written after super into the same Bundle and under the same key that restoreSavedState
        // reads back.
        savedInstanceState.putSerializable("mCurrentNavDrawer", selectedItem);
    }

    private void restoreSavedState(Bundle savedInstanceState) {
        // A null Bundle means a first creation, so selectedItem keeps the value taken from the
        // intent.
        if (savedInstanceState == null) {
            return ;
        }
        selectedItem = ((NavDrawerItem) savedInstanceState.getSerializable("mCurrentNavDrawer"));
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong expected type fails with ClassCastException at the caller's
        // assignment, not here.
        return ((T) findViewById(id));
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reading the extras again lets a replacement intent that carries "mCurrentNavDrawer"
        // update selectedItem.
        readIntentExtras_();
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
    public void onViewChanged(HasViews hasViews) {
        // actionButton and revealMenu are assigned even when their id is absent from the layout,
        // in which case they are null.
        actionButton = (MfFloatingActionButton) hasViews.internalFindViewById(R.id.fab);
        revealMenu = (FABRevealMenu) hasViews.internalFindViewById(R.id.fabMenu);
        View iconUserProIconView = hasViews.internalFindViewById(R.id.iconUserProIcon);
        View novaContaView = hasViews.internalFindViewById(R.id.novaConta);
        View novaTransferenciaView = hasViews.internalFindViewById(R.id.novaTransferencia);
        View novaReceitaView = hasViews.internalFindViewById(R.id.novaReceita);
        View novaDespesaView = hasViews.internalFindViewById(R.id.novaDespesa);
        View novaDespesaCartaoView = hasViews.internalFindViewById(R.id.novaDespesaCartao);
        // A view missing from the current layout is null and gets no listener; each found entry
        // forwards its clicks to the matching handler on the parent.
        if (iconUserProIconView!= null) {
            iconUserProIconView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReceitasActivity_.this.onPremiumClicked();
                }

            }
            );
        }
        if (novaContaView != null) {
            novaContaView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReceitasActivity_.this.onAddAccountClicked();
                }

            }
            );
        }
        if (novaTransferenciaView != null) {
            novaTransferenciaView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReceitasActivity_.this.onAddTransferClicked();
                }

            }
            );
        }
        if (novaReceitaView != null) {
            novaReceitaView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReceitasActivity_.this.onAddIncomeClicked();
                }

            }
            );
        }
        if (novaDespesaView != null) {
            novaDespesaView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReceitasActivity_.this.onAddExpenseClicked();
                }

            }
            );
        }
        if (novaDespesaCartaoView != null) {
            novaDespesaCartaoView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReceitasActivity_.this.onAddCardClicked();
                }

            }
            );
        }
        if (actionButton != null) {
            actionButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReceitasActivity_.this.onFabClick();
                }

            }
            );
        }
        // Runs last, once the fields and click listeners are in place, so setupViews can use
        // actionButton and revealMenu.
        setupViews();
    }

    /**
     * The builder fills the same intent extras that readIntentExtras_ reads back when the activity
     * starts.
     */
    public static ReceitasActivity_ .IntentBuilder_ intent(Context context) {
        return new ReceitasActivity_ .IntentBuilder_(context);
    }

    public static ReceitasActivity_.IntentBuilder_ intentBuilder(Context context) {
        return intent(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ReceitasActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ReceitasActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launcher is chosen in order: the support fragment, then the platform fragment,
            // then the context if it is an Activity. Any other Context gets a plain startActivity
            // without the request code, so no result comes back.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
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

        public ReceitasActivity_.IntentBuilder_ setCurrentNavDrawer(NavDrawerItem currentNavDrawer) {
            // The extra key matches the one that readIntentExtras_ looks up.
            super.extra("mCurrentNavDrawer", currentNavDrawer);
            return this;
        }

        public ReceitasActivity_.IntentBuilder_ selectedItem(NavDrawerItem selectedItem) {
            return setCurrentNavDrawer(selectedItem);
        }

    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // Returns null for a class that was never put.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

}
