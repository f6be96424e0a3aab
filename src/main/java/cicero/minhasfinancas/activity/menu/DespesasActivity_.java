/*
 * Subclass of DespesasActivity that binds its views and listeners and carries the drawer selection
 * across launches and recreation. onCreate makes this instance's notifier current, registers the
 * activity, and fills selectedItem from intent extras and then saved state before super.onCreate.
 * It then sets the activity_drawer_month_navigation layout, whose notification runs onViewChanged:
 * the action button and reveal menu are bound, the menu entries found get click handlers, and
 * setupFragment follows. The key "mCurrentNavDrawer" links extras, saved state and IntentBuilder_,
 * and restartApp and closeMenuIfAttached run 500 ms later on the UI thread.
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

public final class DespesasActivity_ extends DespesasActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Instance-scoped notifier, made current only during onCreate and fired by each setContentView
     * overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Class-keyed store behind BeanHolder; one value per class.
     */
    private final Map<Class<?>, Object> beans_;

    public DespesasActivity_()
    {
        beans_ = new HashMap<>();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key)
    {
        // Null for a class never put; the unchecked cast fails only at the caller's use.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value)
    {
        beans_.put(key, value);
    }

    private void init_(Bundle bundle)
    {
        // Lands on onViewChangedNotifier_, which onCreate has just made current.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // Order matters: the saved value overrides the intent value, so intent item A with saved
        // item B ends as B.
        restoreSavedInstanceState_(bundle);
    }

    private void injectExtras_()
    {
        // Only a present key replaces selectedItem, so extras without it leave the field
        // unchanged.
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
     * Launch entry point; intentBuilder and intent delegate here.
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
        // No saved state on a first creation, so the value from the intent stays.
        if(bundle == null)
            return;
        selectedItem = (NavDrawerItem)bundle.getSerializable("mCurrentNavDrawer");
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // The previous notifier is restored after super.onCreate so the registration does not leak
        // to other activities.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
        // Still reaches onViewChanged because setContentView fires this instance's notifier
        // directly.
        setContentView(R.layout.activity_drawer_month_navigation);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // Matches the key read in restoreSavedInstanceState_.
        bundle.putSerializable("mCurrentNavDrawer", selectedItem);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // Lookups may return null; menu entries only get listeners when found, and actionButton
        // and revealMenu take whatever is returned.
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
                    DespesasActivity_.this.onPremiumClicked();
                }

            });
        // Each entry delegates to the matching handler in the superclass, whatever the menu shows.
        if(novaContaView != null)
            novaContaView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    DespesasActivity_.this.onAddAccountClicked();
                }

            });
        if(novaTransferenciaView != null)
            novaTransferenciaView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    DespesasActivity_.this.onAddTransferClicked();
                }

            });
        if(novaReceitaView != null)
            novaReceitaView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    DespesasActivity_.this.onAddIncomeClicked();
                }

            });
        if(novaDespesaView != null)
            novaDespesaView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    DespesasActivity_.this.onAddExpenseClicked();
                }

            });
        if(novaDespesaCartaoView != null)
            novaDespesaCartaoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    DespesasActivity_.this.onAddCardClicked();
                }

            });
        // Last, so DespesasActivity.setupFragment sees actionButton bound before it may replace
        // its click listener.
        setupFragment();
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Every content change reruns binding and setupFragment; the tag lookup there keeps the
        // fragment single.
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
        // A new intent passed to setIntent refreshes selectedItem from its extras.
        injectExtras_();
    }

    @Override
    protected void restartApp()
    {
        // Returns at once; the base restart runs on the UI thread after 500 ms.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run()
            {
                DespesasActivity_.super.restartApp();
            }

        }, 500L);
    }

    @Override
    protected void closeMenuIfAttached(final FABRevealMenu menu, final FloatingActionButton fab)
    {
        // Closing waits 500 ms on the UI thread; arguments are final for the runnable.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run()
            {
                DespesasActivity_.super.closeMenuIfAttached(menu, fab);
            }

        }, 500L);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        // Gives onViewChanged view lookup through HasViews.
        return findViewById(id);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(Context context)
        {
            // Launches target DespesasActivity_ so extras are injected on start.
            super(context, DespesasActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode)
        {
            // Dispatch prefers the support fragment, then the platform fragment, then the context.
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
                    // Only an Activity context gets a result; any other context starts the screen
                    // with no request code.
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
            // Stored under the key injectExtras_ reads, preselecting the drawer item in the
            // launched screen.
            super.extra("mCurrentNavDrawer", item);
            return this;
        }

        public IntentBuilder_ selectedItem(NavDrawerItem selectedItem) {
            // Alias of mCurrentNavDrawer named after the field.
            return mCurrentNavDrawer(selectedItem);
        }
    }

}
