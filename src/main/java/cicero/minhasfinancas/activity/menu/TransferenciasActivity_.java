/*
 * Wraps TransferenciasActivity with its startup wiring. onCreate installs this instance's
 * OnViewChangedNotifier and registers the activity on it, reads the nav-drawer item from the
 * intent and then from saved state, and sets the month-navigation layout. Setting any content view
 * fires the notifier, so onViewChanged binds the floating button, the reveal menu and the shortcut
 * views, attaches their click handlers and then calls setupViews. IntentBuilder_ writes the same
 * "mCurrentNavDrawer" extra that readIntentExtras reads, and two overrides push restartApp and
 * closeMenuIfAttached onto the UI thread 500 ms later.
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
import android.widget.ImageButton;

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
public final class TransferenciasActivity_ extends TransferenciasActivity implements BeanHolder, HasViews, OnViewChangedListener {
   // Holds the listener that init_ registers; every setContentView overload calls
   // notifyViewChanged on it.
   private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

   public TransferenciasActivity_() {
      new HashMap();
   }

   // Must run while onCreate has this instance's notifier installed. restoreSelectedItem runs
   // after readIntentExtras, so a saved selection replaces one passed in the intent.
   private void init_(Bundle savedInstanceState) {
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      this.readIntentExtras();
      this.restoreSelectedItem(savedInstanceState);
   }

   // selectedItem is replaced only when its key is present. A missing extras bundle or key leaves
   // the field as it was, which matters when setIntent calls this again.
   private void readIntentExtras() {
      Bundle extras_ = this.getIntent().getExtras();
      if (extras_ != null) {
         if (extras_.containsKey("mCurrentNavDrawer")) {
            this.selectedItem = (NavDrawerItem)extras_.getSerializable("mCurrentNavDrawer");
         }

         if (extras_.containsKey("skippedTour")) {
            extras_.getBoolean("skippedTour");
         }
      }

   }

   // Callers chain withNavDrawerItem on the returned builder before starting the screen; intent is
   // an alias that returns the same builder.
   public static TransferenciasActivity_.IntentBuilder_ intentBuilder(Context context) {
      return new TransferenciasActivity_.IntentBuilder_(context);
   }

    public static TransferenciasActivity_.IntentBuilder_ intent(Context context) {
        return intentBuilder(context);
    }

   // A null bundle means a fresh start, so the intent value stays. On recreation the value that
   // onSaveInstanceState stored under the same key is used, and that value may itself be null.
   private void restoreSelectedItem(Bundle savedInstanceState) {
      if (savedInstanceState != null) {
         this.selectedItem = (NavDrawerItem)savedInstanceState.getSerializable("mCurrentNavDrawer");
      }

   }

   @Override
   public void onViewChanged(HasViews hasViews) {
      // Each lookup returns null when the layout lacks its id. These two fields are cast and
      // stored without a check, while each clickable view below is wired only if it was found.
      this.actionButton = (MfFloatingActionButton)hasViews.internalFindViewById(R.id.fab);
      this.revealMenu = (FABRevealMenu)hasViews.internalFindViewById(R.id.fabMenu);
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
               TransferenciasActivity_.this.onPremiumClicked();
            }
         });
      }

      if (view_novaConta != null) {
         view_novaConta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               TransferenciasActivity_.this.onAddAccountClicked();
            }
         });
      }

      if (view_novaTransferencia != null) {
         view_novaTransferencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               TransferenciasActivity_.this.onAddTransferClicked();
            }
         });
      }

      if (view_novaReceita != null) {
         view_novaReceita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               TransferenciasActivity_.this.onAddIncomeClicked();
            }
         });
      }

      if (view_novaDespesa != null) {
         view_novaDespesa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               TransferenciasActivity_.this.onAddExpenseClicked();
            }
         });
      }

      if (view_novaDespesaCartao != null) {
         view_novaDespesaCartao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               TransferenciasActivity_.this.onAddCardClicked();
            }
         });
      }

      // The floating button starts a new transfer through onNovaTransferenciaClick. This is
      // separate from the novaTransferencia menu entry, which calls onAddTransferClicked.
      ImageButton fabButton = this.actionButton;
      if (fabButton != null) {
         fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               TransferenciasActivity_.this.onNovaTransferenciaClick();
            }
         });
      }

      // Called last, so every field bound above is set before setupViews runs.
      this.setupViews();
   }

   // Runs the superclass implementation on the UI thread after 500 ms.
   @Override
   protected void restartApp() {
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            TransferenciasActivity_.super.restartApp();
         }
      }, 500L);
   }

   @Override
   protected void closeMenuIfAttached(FABRevealMenu fabRevealMenu, FloatingActionButton fab) {
      // Like restartApp, this returns at once and the superclass call happens 500 ms later on the
      // UI thread. The later call sees the same fabRevealMenu and fab objects that were passed in
      // now.
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            TransferenciasActivity_.super.closeMenuIfAttached(fabRevealMenu, fab);
         }
      }, 500L);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Installing this activity's notifier first makes the static registerOnViewChangedListener
      // call inside init_ attach to it. The previous notifier is restored once super.onCreate
      // returns.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier_);
      // Extras and saved state are read before super.onCreate, so selectedItem is already set when
      // the superclass onCreate runs.
      this.init_(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
      // Setting the layout fires notifyViewChanged, and that is what binds the view fields and the
      // click handlers.
      this.setContentView(R.layout.activity_drawer_month_navigation);
   }

   @Override
   public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
      // Stored under the key the intent extra uses, so restoreSelectedItem reads it back on
      // recreation.
      savedInstanceState.putSerializable("mCurrentNavDrawer", this.selectedItem);
   }

   @Override
   public <T extends View> T internalFindViewById(int id) {
      // onViewChanged uses this for every lookup; it returns null for ids that are absent from the
      // current content view.
      return this.findViewById(id);
   }

   @Override
   public void setContentView(int layoutResID) {
      super.setContentView(layoutResID);
      // Notifying only after super.setContentView ensures the views exist when onViewChanged
      // searches for them. The other two overloads keep the same order.
      this.viewChangedNotifier_.notifyViewChanged(this);
   }

   @Override
   public void setIntent(Intent newIntent) {
      // Re-reads the extras so a replacement intent updates selectedItem; keys absent from the new
      // intent leave the old value.
      super.setIntent(newIntent);
      this.readIntentExtras();
   }

   @Override
   public void setContentView(View view, ViewGroup.LayoutParams params) {
      super.setContentView(view, params);
      this.viewChangedNotifier_.notifyViewChanged(this);
   }

   @Override
   public void setContentView(View view) {
      super.setContentView(view);
      this.viewChangedNotifier_.notifyViewChanged(this);
   }

   public static class IntentBuilder_ extends ActivityIntentBuilder<TransferenciasActivity_.IntentBuilder_> {
      private Fragment fragment_;
      private androidx.fragment.app.Fragment fragmentSupport_;

      public IntentBuilder_(Context context) {
         super(context, TransferenciasActivity_.class);
      }

      /**
       * Picks the starter in this order: support fragment, then platform fragment, then the
       * context. A non-Activity context cannot receive results, so it falls back to startActivity
       * and requestCode goes unused.
       */
      @Override
      public PostActivityStarter startForResult(int requestCode) {
         if (this.fragmentSupport_ != null) {
            this.fragmentSupport_.startActivityForResult(this.intent, requestCode);
         } else if (this.fragment_ != null) {
            this.fragment_.startActivityForResult(this.intent, requestCode, this.lastOptions);
         } else {
            Context context_ = this.context;
            if (context_ instanceof Activity) {
               ActivityCompat.startActivityForResult((Activity)context_, this.intent, requestCode, this.lastOptions);
            } else {
               context_.startActivity(this.intent, this.lastOptions);
            }
         }

         return new PostActivityStarter(this.context);
      }

      /**
       * Writes the key that readIntentExtras looks for; selectedItem is an alias that delegates
       * here.
       */
      public TransferenciasActivity_.IntentBuilder_ withNavDrawerItem(NavDrawerItem mCurrentNavDrawer) {
         return super.extra("mCurrentNavDrawer", mCurrentNavDrawer);
      }

        public TransferenciasActivity_.IntentBuilder_ selectedItem(NavDrawerItem selectedItem) {
            return withNavDrawerItem(selectedItem);
        }
   }

    // Per-activity registry keyed by class. getBean returns null for a class that was never
    // stored, and a value of the wrong type fails with ClassCastException where the caller assigns
    // it.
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
