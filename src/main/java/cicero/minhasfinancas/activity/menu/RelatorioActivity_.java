/*
 * Adds the AndroidAnnotations runtime wiring to RelatorioActivity. onCreate registers the activity
 * as a view-change listener, reads the intent extras and then the saved state, runs the parent's
 * onCreate, and then inflates the report drawer layout. The setContentView variants fire the
 * notifier, so onViewChanged finds the fab, the reveal menu and the menu entries, binds the
 * entries' clicks to the parent's handlers, and calls initViews. Both selectedItem and
 * tipoPesquisa survive re-creation through the saved Bundle. restartApp and closeMenuIfAttached
 * run on the UI thread after 500 ms.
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
public final class RelatorioActivity_
    extends RelatorioActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Made the static current notifier during super.onCreate, so this activity's registration
     * lands here and notifyViewChanged reaches onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Stores beans by class for BeanHolder; putting the same class twice keeps only the latest
     * value.
     */
    private HashMap<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    public RelatorioActivity_() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The earlier notifier is kept and reinstated after super.onCreate, so later registrations
        // go to it rather than to this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        restoreState_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflated last, so initViews runs through onViewChanged only after the parent's onCreate
        // has finished and the saved state has been restored.
        setContentView(R.layout.activity_drawer_relatorios);
    }

    private void restoreState_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Saved state is applied after the extras, so a restored selectedItem wins over the
        // intent's value.
        readIntentExtras_();
        restoreSavedState(savedInstanceState);
    }

    private void readIntentExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Missing extras or a missing key leave selectedItem unchanged.
        if (extras_!= null) {
            if (extras_.containsKey("mCurrentNavDrawer")) {
                // The cast expects the NavDrawerItem that IntentBuilder_ puts under this key.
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
        // Views are set first so that the listeners can find them by id.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    protected void restartApp() {
        // The parent's restartApp runs on the UI thread 500 ms after this call returns.
        UiThreadExecutor.runTask(("" ), new Runnable() {


            @Override
            public void run() {
                // Qualified super avoids re-entering this override, which would reschedule the
                // task repeatedly.
                RelatorioActivity_.super.restartApp();
            }

        }
        , 500);
    }

    @Override
    protected void closeMenuIfAttached(final FABRevealMenu revealMenu, final FloatingActionButton fab) {
        // Delays closing the reveal menu by 500 ms on the UI thread; the final parameters are
        // captured by the Runnable.
        UiThreadExecutor.runTask(("" ), new Runnable() {


            @Override
            public void run() {
                RelatorioActivity_.super.closeMenuIfAttached(revealMenu, fab);
            }

        }
        , 500);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("mCurrentNavDrawer", selectedItem);
        // Saving the spinner position lets a re-created screen show the same report type.
        savedInstanceState.putInt("tipoPesquisa", tipoPesquisa);
    }

    private void restoreSavedState(Bundle savedInstanceState) {
        // On a first creation there is no Bundle, so tipoPesquisa stays at its field default of 0
        // and selectedItem keeps the intent's value.
        if (savedInstanceState == null) {
            return ;
        }
        selectedItem = ((NavDrawerItem) savedInstanceState.getSerializable("mCurrentNavDrawer"));
        // getInt yields 0 when the key is missing, which is the despesas position.
        tipoPesquisa = savedInstanceState.getInt("tipoPesquisa");
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a mismatched type fails only where the caller assigns the result.
        return ((T) findViewById(id));
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // The extras are re-read so a new intent carrying "mCurrentNavDrawer" replaces
        // selectedItem.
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
        // These fields are assigned even when the ids are absent, leaving them null.
        actionButton = (MfFloatingActionButton) hasViews.internalFindViewById(R.id.fab);
        revealMenu = (FABRevealMenu) hasViews.internalFindViewById(R.id.fabMenu);
        View iconUserProIconView = hasViews.internalFindViewById(R.id.iconUserProIcon);
        View novaContaView = hasViews.internalFindViewById(R.id.novaConta);
        View novaTransferenciaView = hasViews.internalFindViewById(R.id.novaTransferencia);
        View novaReceitaView = hasViews.internalFindViewById(R.id.novaReceita);
        View novaDespesaView = hasViews.internalFindViewById(R.id.novaDespesa);
        View novaDespesaCartaoView = hasViews.internalFindViewById(R.id.novaDespesaCartao);
        // Entries absent from the layout are null and are skipped; each present one forwards its
        // clicks to the parent's handler.
        if (iconUserProIconView != null) {
            iconUserProIconView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RelatorioActivity_.this.onPremiumClicked();
                }

            }
            );
        }
        if (novaContaView != null) {
            novaContaView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RelatorioActivity_.this.onAddAccountClicked();
                }

            }
            );
        }
        if (novaTransferenciaView != null) {
            novaTransferenciaView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RelatorioActivity_.this.onAddTransferClicked();
                }

            }
            );
        }
        if (novaReceitaView != null) {
            novaReceitaView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RelatorioActivity_.this.onAddIncomeClicked();
                }

            }
            );
        }
        if (novaDespesaView != null) {
            novaDespesaView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RelatorioActivity_.this.onAddExpenseClicked();
                }

            }
            );
        }
        if (novaDespesaCartaoView != null) {
            novaDespesaCartaoView .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RelatorioActivity_.this.onAddCardClicked();
                }

            }
            );
        }
        // Runs after the lookups and listeners, and after restoreSavedState, so the spinner and
        // accent colors start from the restored tipoPesquisa.
        initViews();
    }

    /**
     * Fills the extras that readIntentExtras_ reads when the screen opens.
     */
    public static RelatorioActivity_ .IntentBuilder_ intent(Context context) {
        return new RelatorioActivity_ .IntentBuilder_(context);
    }

    public static RelatorioActivity_.IntentBuilder_ intentBuilder(Context context) {
        return intent(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RelatorioActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RelatorioActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is tried first, then the platform fragment, then the context as
            // an Activity. For any other Context, startActivity is used without the request code,
            // so no result is returned.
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

        public RelatorioActivity_.IntentBuilder_ setCurrentNavDrawer(NavDrawerItem currentNavDrawer) {
            // Uses the key that readIntentExtras_ and restoreSavedState read.
            super.extra("mCurrentNavDrawer", currentNavDrawer);
            return this;
        }

        public RelatorioActivity_.IntentBuilder_ selectedItem(NavDrawerItem selectedItem) {
            return setCurrentNavDrawer(selectedItem);
        }

    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // A class that was never put returns null.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

}
