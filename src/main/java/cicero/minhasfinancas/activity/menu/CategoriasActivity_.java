/*
 * Subclass of CategoriasActivity that wires intent extras, saved state and view bindings around
 * the parent's lifecycle. onCreate installs its own OnViewChangedNotifier. It reads the
 * "mCurrentNavDrawer" extra and restores selectedItem and accentColor before super.onCreate. It
 * then calls setContentView, whose overrides fire onViewChanged to bind the floating button, the
 * reveal menu and six click targets. restartApp and closeMenuIfAttached are deferred 500 ms on the
 * UI thread, IntentBuilder_ builds launching intents with the same extra key the activity reads,
 * and a class-keyed map backs the BeanHolder methods.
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

@SuppressLint({})
public final class CategoriasActivity_ extends CategoriasActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

  // Collects this activity as a listener during onCreate and notifies it each time a content view
  // is set.
  private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

  public CategoriasActivity_() {
    new HashMap<String, Object>();
  }

  // Must run before super.onCreate, while viewChangedNotifier_ is the current notifier, so the
  // registration lands on this activity's notifier and restored values are in place for the
  // parent's setup.
  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    readIntentExtras();
    restoreSavedState(savedInstanceState);
  }

  // Runs from init_ and again from setIntent; selectedItem changes only when the extra is present,
  // so an intent without it keeps the current value.
  private void readIntentExtras() {
    Intent intent_ = getIntent();
    Bundle bundle = intent_.getExtras();
    if (bundle != null) {
      if (bundle.containsKey("mCurrentNavDrawer")) {
        this.selectedItem = (NavDrawerItem) bundle.getSerializable("mCurrentNavDrawer");
      }
      if (bundle.containsKey("skippedTour")) {
        bundle.getBoolean("skippedTour");
      }
    }
  }

  // Entry point for building the launching intent; intent below is an alias that returns the same
  // builder.
  public static CategoriasActivity_.IntentBuilder_ intentBuilder(Context context) {
    return new CategoriasActivity_.IntentBuilder_(context);
  }

    public static CategoriasActivity_.IntentBuilder_ intent(Context context) {
        return intentBuilder(context);
    }

  // A null bundle means a fresh start, so the field defaults stay; for example, a screen saved
  // before any tab was tapped stores -1, and after recreation getAccentColor resolves the despesas
  // color again.
  private void restoreSavedState(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }
    this.selectedItem = (NavDrawerItem) savedInstanceState.getSerializable("mCurrentNavDrawer");
    this.accentColor = savedInstanceState.getInt("currentColor");
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Any lookup returns null when the layout lacks that id; actionButton and revealMenu are
    // assigned as found, and only the click targets are guarded below.
    actionButton = (MfFloatingActionButton) hasViews.internalFindViewById(R.id.fab);
    revealMenu = (FABRevealMenu) hasViews.internalFindViewById(R.id.fabMenu);
    View view_iconUserProIcon = hasViews.internalFindViewById(R.id.iconUserProIcon);
    View view_novaConta = hasViews.internalFindViewById(R.id.novaConta);
    View view_novaTransferencia = hasViews.internalFindViewById(R.id.novaTransferencia);
    View view_novaReceita = hasViews.internalFindViewById(R.id.novaReceita);
    View view_novaDespesa = hasViews.internalFindViewById(R.id.novaDespesa);
    View view_novaDespesaCartao = hasViews.internalFindViewById(R.id.novaDespesaCartao);

    // Each listener forwards to a handler in the parent class, and views missing from the layout
    // are simply left without one.
    if (view_iconUserProIcon != null) {
      view_iconUserProIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          CategoriasActivity_.this.onPremiumClicked();
        }
      });
    }
    if (view_novaConta != null) {
      view_novaConta.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          CategoriasActivity_.this.onAddAccountClicked();
        }
      });
    }
    if (view_novaTransferencia != null) {
      view_novaTransferencia.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          CategoriasActivity_.this.onAddTransferClicked();
        }
      });
    }
    if (view_novaReceita != null) {
      view_novaReceita.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          CategoriasActivity_.this.onAddIncomeClicked();
        }
      });
    }
    if (view_novaDespesa != null) {
      view_novaDespesa.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          CategoriasActivity_.this.onAddExpenseClicked();
        }
      });
    }
    if (view_novaDespesaCartao != null) {
      view_novaDespesaCartao.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          CategoriasActivity_.this.onAddCardClicked();
        }
      });
    }
  }

  @Override
  protected void restartApp() {
    // Runs the parent's restart 500 ms later on the UI thread instead of at once.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        CategoriasActivity_.super.restartApp();
      }
    }, 500L);
  }

  @Override
  protected void closeMenuIfAttached(final FABRevealMenu fabMenu,
      final FloatingActionButton fab) {
    // Same 500 ms deferral for closing the reveal menu, with fabMenu and fab captured as final for
    // the Runnable.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        CategoriasActivity_.super.closeMenuIfAttached(fabMenu, fab);
      }
    }, 500L);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in this activity's notifier for init_ and super.onCreate only, then restores the
    // previous one so later registrations go to whatever notifier was current before.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after super.onCreate; this triggers the view binding in onViewChanged through
    // notifyViewChanged.
    setContentView(R.layout.activity_drawer_categorias);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // Written after super, under the keys restoreSavedState reads back.
    savedInstanceState.putSerializable("mCurrentNavDrawer", selectedItem);
    savedInstanceState.putInt("currentColor", accentColor);
  }

  @Override
  public <T extends View> T internalFindViewById(int viewId) {
    return findViewById(viewId);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every setContentView overload notifies, so onViewChanged binds views whichever overload the
    // parent uses.
    viewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setIntent(final Intent newIntent) {
    super.setIntent(newIntent);
    // Re-reads extras so a new intent handed to this instance can change selectedItem.
    readIntentExtras();
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    viewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    viewChangedNotifier_.notifyViewChanged(this);
  }

  // Builds an Intent aimed at CategoriasActivity_, and the extra set by putNavDrawerItem is the
  // one readIntentExtras reads.
  public static class IntentBuilder_
      extends ActivityIntentBuilder<CategoriasActivity_.IntentBuilder_> {

    private Fragment fragment_;

    private androidx.fragment.app.Fragment supportFragment_;

    public IntentBuilder_(Context context) {
      super(context, CategoriasActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Picks the starter in order: support fragment, then platform fragment, then the context; a
      // context that is not an Activity just starts the screen, and requestCode is dropped.
      if (supportFragment_ != null) {
        supportFragment_.startActivityForResult(intent, requestCode);
      } else if (fragment_ != null) {
        fragment_.startActivityForResult(intent, requestCode, lastOptions);
      } else {
        if (context instanceof Activity) {
          Activity activity = (Activity) context;
          ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
        } else {
          context.startActivity(intent, lastOptions);
        }
      }
      return new PostActivityStarter(context);
    }

    public CategoriasActivity_.IntentBuilder_ putNavDrawerItem(NavDrawerItem item) {
      super.extra("mCurrentNavDrawer", item);
      return this;
    }

        public CategoriasActivity_.IntentBuilder_ selectedItem(NavDrawerItem selectedItem) {
            return putNavDrawerItem(selectedItem);
        }
  }

    // Backs BeanHolder: getBean returns null for a class never put, and the unchecked cast holds
    // because putBean ties each value to its key's type.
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
