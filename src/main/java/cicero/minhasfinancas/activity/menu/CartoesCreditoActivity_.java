/*
 * Wraps CartoesCreditoActivity with view binding, click wiring, drawer-item extras and state,
 * delayed UI calls and a launch builder. onCreate installs this instance's notifier, reads the
 * drawer item from the intent and then from saved state, runs the parent's onCreate, restores the
 * previous notifier and sets the cards drawer layout. Every setContentView overload fires the
 * notifier, so onViewChanged binds the floating button, reveal menu and eight click targets, then
 * calls setupViews. onSaveInstanceState stores the item under the builder's key.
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

@SuppressLint({})
public final class CartoesCreditoActivity_ extends CartoesCreditoActivity
    implements HasViews, BeanHolder, OnViewChangedListener
{

    // Fired by every setContentView overload. It reaches this activity only because init_
    // registers it while this notifier is the static one.
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CartoesCreditoActivity_() {
        new HashMap<>();
    }

    // Order matters: extras come first and saved state second, so after recreation the saved
    // drawer item wins over the intent's.
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        restoreState(savedInstanceState);
    }

    // The parent's menu closing is posted to the UI thread 500 ms later. The final menu and button
    // are captured for that later call.
    @Override
    protected void closeMenuIfAttached(final FABRevealMenu menu, final FloatingActionButton button) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CartoesCreditoActivity_.super.closeMenuIfAttached(menu, button);
            }

        }, 500L);
    }

    // A missing extras bundle or missing key leaves selectedItem unchanged.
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

    // Calls the parent before notifying, so lookups in onViewChanged see the new views.
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    // The parent's restart is delayed by 500 ms on the UI thread.
    @Override
    protected void restartApp() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CartoesCreditoActivity_.super.restartApp();
            }

        }, 500L);
    }

    // Null means no saved state, so the intent's value stands. Otherwise selectedItem takes the
    // saved value, and that value is null if the key is absent.
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        selectedItem = (((NavDrawerItem) savedInstanceState.getSerializable("mCurrentNavDrawer")));
    }

    public static CartoesCreditoActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new CartoesCreditoActivity_.IntentBuilder_(context);
    }

    // Shorthand for intentBuilder.
    public static CartoesCreditoActivity_.IntentBuilder_ intent(Context context) {
        return intentBuilder(context);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    // Pairs with restoreState: the key written here is the one read back on recreation.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mCurrentNavDrawer", selectedItem);
    }

    // Re-injects extras so selectedItem tracks a replaced intent.
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    // Listeners registered while the static notifier is swapped attach to this instance's
    // notifier. The previous notifier is restored before setContentView, whose call then triggers
    // onViewChanged.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView((R.layout.activity_drawer_cartoes));
    }

    // Runs after each setContentView, so setupViews runs again if the content view is replaced.
    // Views are bound before it runs. Listeners go only on views present in the layout. novoCartao
    // and novoEstorno lead to the parent's card and refund handlers.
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
        View novoCartaoView = hasViews.internalFindViewById(R.id.novoCartao);
        View novoEstornoView = hasViews.internalFindViewById(R.id.novoEstorno);
        if (proIconView!= null) {
            proIconView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CartoesCreditoActivity_.this.onPremiumClicked();
                }

            } );
        }
        if (novaContaView!= null) {
            novaContaView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CartoesCreditoActivity_.this.onAddAccountClicked();
                }

            } );
        }
        if (novaTransferenciaView!= null) {
            novaTransferenciaView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CartoesCreditoActivity_.this.onAddTransferClicked();
                }

            } );
        }
        if (novaReceitaView!= null) {
            novaReceitaView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CartoesCreditoActivity_.this.onAddIncomeClicked();
                }

            } );
        }
        if (novaDespesaView!= null) {
            novaDespesaView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CartoesCreditoActivity_.this.onAddExpenseClicked();
                }

            } );
        }
        if (novaDespesaCartaoView!= null) {
            novaDespesaCartaoView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CartoesCreditoActivity_.this.onAddCardClicked();
                }

            } );
        }
        if (novoCartaoView!= null) {
            novoCartaoView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CartoesCreditoActivity_.this.onNovoCartaoClicked();
                }

            } );
        }
        if (novoEstornoView!= null) {
            novoEstornoView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CartoesCreditoActivity_.this.onNovoEstornoClicked();
                }

            } );
        }
        setupViews();
    }

    // Unchecked cast. It gives null when the id is absent, and a ClassCastException at the caller
    // if the view type differs.
    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T)CartoesCreditoActivity_.this.findViewById(id));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CartoesCreditoActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment supportFragment;
        private Fragment appFragment;

        public IntentBuilder_(Context context) {
            super(context, CartoesCreditoActivity_.class);
        }

        /**
         * Tries the support fragment, then the platform fragment, then an Activity context. Only
         * these deliver a result. Any other Context just starts the activity and ignores the
         * request code.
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
         * Puts the item under the key injectExtras_ reads. selectedItem below delegates here.
         */
        public CartoesCreditoActivity_.IntentBuilder_ withNavDrawerItem(NavDrawerItem mCurrentNavDrawer) {
            return super.extra("mCurrentNavDrawer", mCurrentNavDrawer);
        }

        public CartoesCreditoActivity_.IntentBuilder_ selectedItem(NavDrawerItem selectedItem) {
            return withNavDrawerItem(selectedItem);
        }

    }

    // Maps each class to one bean. putBean overwrites, and getBean returns null for an absent
    // class.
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
