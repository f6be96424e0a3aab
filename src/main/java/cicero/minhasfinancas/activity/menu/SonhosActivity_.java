/*
 * Subclass of SonhosActivity that restores drawer state, binds the drawer layout's views and can
 * launch the screen. onCreate makes its own notifier current, and init_ registers the listener,
 * reads "mCurrentNavDrawer" from the intent extras and then from saved state before super.onCreate
 * runs; activity_drawer is inflated afterwards. onViewChanged binds the action button and reveal
 * menu, attaches click handlers for the pro icon and the five add-entry items, and then calls
 * addSonhosFragment. restartApp and closeMenuIfAttached run their superclass versions 500 ms later
 * on the UI thread, and selectedItem is written back under the same key when state is saved.
 */
package cicero.minhasfinancas.activity.menu;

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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hlab.fabrevealmenu.view.FABRevealMenu;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SonhosActivity_ extends SonhosActivity implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    public SonhosActivity_() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so selectedItem already holds the extra or saved value while
        // the base class creates itself.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_drawer);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readExtras();
        // Runs after readExtras, so a saved value wins over the intent extra.
        restoreState(savedInstanceState);
    }

    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, selectedItem keeps whatever value it already had.
        if (extras_!= null) {
            if (extras_.containsKey("mCurrentNavDrawer")) {
                // Throws ClassCastException if the value under this key is not a NavDrawerItem.
                selectedItem = ((NavDrawerItem) extras_.getSerializable("mCurrentNavDrawer"));
            }
            if (extras_.containsKey("skippedTour")) {
                extras_.getBoolean("skippedTour");
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SonhosActivity_.IntentBuilder_ intent(Context context) {
        return new SonhosActivity_.IntentBuilder_(context);
    }

    public static SonhosActivity_.IntentBuilder_ intentBuilder(Context context) {
        return intent(context);
    }

    private void restoreState(Bundle savedInstanceState_) {
        if (savedInstanceState_ == null) {
            return;
        }
        // Same key as onSaveInstanceState; if a saved bundle lacks it, getSerializable returns
        // null and selectedItem is cleared.
        selectedItem = ((NavDrawerItem) savedInstanceState_.getSerializable("mCurrentNavDrawer"));
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent replaces selectedItem only when it carries the "mCurrentNavDrawer" extra;
        // otherwise the current value stays.
        readExtras();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both are superclass fields, set before any listener is attached.
        actionButton = hasViews.internalFindViewById(R.id.fab);
        revealMenu = hasViews.internalFindViewById(R.id.fabMenu);

        View view_iconUserProIcon = hasViews.internalFindViewById(R.id.iconUserProIcon);
        View view_novaConta = hasViews.internalFindViewById(R.id.novaConta);
        View view_novaTransferencia = hasViews.internalFindViewById(R.id.novaTransferencia);
        View view_novaReceita = hasViews.internalFindViewById(R.id.novaReceita);
        View view_novaDespesa = hasViews.internalFindViewById(R.id.novaDespesa);
        View view_novaDespesaCartao = hasViews.internalFindViewById(R.id.novaDespesaCartao);

        if (view_iconUserProIcon != null) {
            view_iconUserProIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SonhosActivity_.this.onPremiumClicked();
                }
            });
        }
        if (view_novaConta != null) {
            view_novaConta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SonhosActivity_.this.onAddAccountClicked();
                }
            });
        }
        if (view_novaTransferencia != null) {
            view_novaTransferencia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SonhosActivity_.this.onAddTransferClicked();
                }
            });
        }
        if (view_novaReceita != null) {
            view_novaReceita.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SonhosActivity_.this.onAddIncomeClicked();
                }
            });
        }
        if (view_novaDespesa != null) {
            view_novaDespesa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SonhosActivity_.this.onAddExpenseClicked();
                }
            });
        }
        if (view_novaDespesaCartao != null) {
            view_novaDespesaCartao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SonhosActivity_.this.onAddCardClicked();
                }
            });
        }
        // Called again on every content-view change; addSonhosFragment returns early once the
        // container is filled, so no duplicate fragment is added.
        addSonhosFragment();
    }

    @Override
    protected void restartApp() {
        // Delays the superclass restartApp by 500 ms on the UI thread instead of running it at
        // once.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SonhosActivity_.super.restartApp();
            }
        } , 500L);
    }

    @Override
    protected void closeMenuIfAttached(final FABRevealMenu fabMenu, final FloatingActionButton actionButton) {
        // The parameters are final so the runnable can pass them to the superclass method after
        // the 500 ms delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SonhosActivity_.super.closeMenuIfAttached(fabMenu, actionButton);
            }
        } , 500L);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Written after super so restoreState can read it back under the same key when the
        // activity is recreated.
        state.putSerializable("mCurrentNavDrawer", selectedItem);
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

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> key) {
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, SonhosActivity_.class);
        }

        public IntentBuilder_ setCurrentNavDrawer(NavDrawerItem currentNavDrawer) {
            // Puts the item under the key that readExtras looks for; selectedItem below is another
            // name for this call.
            return super.extra("mCurrentNavDrawer", currentNavDrawer);
        }

        public IntentBuilder_ selectedItem(NavDrawerItem selectedItem) {
            return setCurrentNavDrawer(selectedItem);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport != null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }
    }
}
