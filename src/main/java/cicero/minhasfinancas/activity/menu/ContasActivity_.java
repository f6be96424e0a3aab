/*
 * Subclass of ContasActivity that ties its view binding, click handlers and drawer selection state
 * into the Android lifecycle. onCreate makes this instance's notifier current, registers the
 * activity as listener, and loads selectedItem first from the launching intent and then from any
 * saved state. After super.onCreate it sets the activity_drawer_contas layout. Every
 * setContentView overload then fires onViewChanged, which binds the action button, reveal menu and
 * menu entries and finally calls setupFragment. selectedItem uses the key "mCurrentNavDrawer" in
 * intent extras, saved state and IntentBuilder_ alike, and restartApp and closeMenuIfAttached are
 * deferred by 500 ms on the UI thread.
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
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContasActivity_ extends ContasActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance only: onCreate briefly makes it the current notifier so the
     * listener registration lands here, and each setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs BeanHolder with one value per class key; a later putBean for the same class replaces
     * the earlier value.
     */
    private final Map<Class<?>, Object> beans_;

    public ContasActivity_()
    {
        beans_ = new HashMap<>();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key)
    {
        // Plain HashMap lookup, so a class that was never put yields null; the cast is unchecked,
        // so a wrong type only fails where the caller uses the value.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value)
    {
        beans_.put(key, value);
    }

    private void init_(Bundle bundle)
    {
        // Registers on whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // Runs after injectExtras_, so on recreation the saved value wins: launched with item A
        // and saved with item B, selectedItem ends as B.
        restoreSavedInstanceState_(bundle);
    }

    /**
     * Overwrites selectedItem only when the extras contain the key, so an intent without it leaves
     * the field unchanged.
     */
    private void injectExtras_()
    {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            if(bundle.containsKey("mCurrentNavDrawer"))
                selectedItem = (NavDrawerItem)bundle.getSerializable("mCurrentNavDrawer");
            if(bundle.containsKey("skippedTour"))
                bundle.getBoolean("skippedTour");
        }
    }

    /**
     * Entry point for launching this activity; intentBuilder and intent below are aliases that
     * return the same builder.
     */
    public static IntentBuilder_ newIntentBuilder(Context context)
    {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intentBuilder(Context context) {
        return newIntentBuilder(context);
    }

    public static IntentBuilder_ intent(Context context) {
        return newIntentBuilder(context);
    }

    private void restoreSavedInstanceState_(Bundle bundle)
    {
        // A null bundle means a first creation, so the value injected from the intent is kept.
        if(bundle == null)
            return;
        selectedItem = (NavDrawerItem)bundle.getSerializable("mCurrentNavDrawer");
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // Keeps the previous notifier so it can be put back right after super.onCreate, leaving
        // the registration scoped to this instance.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
        // Runs after the old notifier is restored and still reaches onViewChanged, because
        // setContentView fires onViewChangedNotifier_ directly.
        setContentView(R.layout.activity_drawer_contas);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // Written under the same key restoreSavedInstanceState_ reads, so the drawer selection
        // survives recreation.
        bundle.putSerializable("mCurrentNavDrawer", selectedItem);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // Lookups return null when the layout lacks an id; the menu entries get a listener only
        // when found, while actionButton and revealMenu are assigned as returned.
        actionButton = (MfFloatingActionButton)hasViews.internalFindViewById(R.id.fab);
        revealMenu = (FABRevealMenu)hasViews.internalFindViewById(R.id.fabMenu);
        View iconUserProIconView = hasViews.internalFindViewById(R.id.iconUserProIcon);
        View novaContaView = hasViews.internalFindViewById(R.id.novaConta);
        View novaTransferenciaView = hasViews.internalFindViewById(R.id.novaTransferencia);
        View novaReceitaView = hasViews.internalFindViewById(R.id.novaReceita);
        View novaDespesaView = hasViews.internalFindViewById(R.id.novaDespesa);
        View novaDespesaCartaoView = hasViews.internalFindViewById(R.id.novaDespesaCartao);
        if(iconUserProIconView != null)
            iconUserProIconView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    ContasActivity_.this.onPremiumClicked();
                }

            });
        if(novaContaView != null)
            novaContaView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    ContasActivity_.this.onAddAccountClicked();
                }

            });
        if(novaTransferenciaView != null)
            novaTransferenciaView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    ContasActivity_.this.onAddTransferClicked();
                }

            });
        if(novaReceitaView != null)
            novaReceitaView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    ContasActivity_.this.onAddIncomeClicked();
                }

            });
        if(novaDespesaView != null)
            novaDespesaView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    ContasActivity_.this.onAddExpenseClicked();
                }

            });
        if(novaDespesaCartaoView != null)
            novaDespesaCartaoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    ContasActivity_.this.onAddCardClicked();
                }

            });
        // Called last so setupFragment runs with the fields bound and the listeners in place.
        setupFragment();
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Binding and setupFragment rerun after every content change, through any of the three
        // overloads.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams)
    {
        super.setContentView(view, layoutParams);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent intent)
    {
        super.setIntent(intent);
        // Re-reads the extras so an intent passed to setIntent updates selectedItem.
        injectExtras_();
    }

    @Override
    protected void restartApp()
    {
        // Returns at once; the base restart runs on the UI thread 500 ms later under an empty task
        // id.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run()
            {
                ContasActivity_.super.restartApp();
            }

        }, 500L);
    }

    @Override
    protected void closeMenuIfAttached(final FABRevealMenu menu, final FloatingActionButton fab)
    {
        // Same 500 ms deferral; menu and fab are final so the runnable can capture them.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run()
            {
                ContasActivity_.super.closeMenuIfAttached(menu, fab);
            }

        }, 500L);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        // Lets onViewChanged find views through the HasViews interface.
        return findViewById(id);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(Context context)
        {
            // Targets ContasActivity_ so launches go through this subclass and its injection.
            super(context, ContasActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode)
        {
            // Starts from the support fragment if set, else the platform fragment, else the
            // context, so the result returns to whichever one started it.
            androidx.fragment.app.Fragment supportFragment = this.supportFragment;
            if(supportFragment != null)
                supportFragment.startActivityForResult(intent, requestCode);
            else
            {
                Fragment fragment = this.fragment;
                if(fragment != null)
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                else
                {
                    Context context = this.context;
                    // Only an Activity can receive a result; any other context starts the screen
                    // without a request code, so no result comes back.
                    if(context instanceof Activity)
                        ActivityCompat.startActivityForResult((Activity)context, intent, requestCode, lastOptions);
                    else
                        context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(this.context);
        }

        public IntentBuilder_ mCurrentNavDrawer(NavDrawerItem item)
        {
            // Uses the key injectExtras_ reads, so the launched screen opens with this drawer item
            // selected.
            super.extra("mCurrentNavDrawer", item);
            return this;
        }

        public IntentBuilder_ selectedItem(NavDrawerItem selectedItem) {
            // Alias of mCurrentNavDrawer under the field's name.
            return mCurrentNavDrawer(selectedItem);
        }
    }

}
