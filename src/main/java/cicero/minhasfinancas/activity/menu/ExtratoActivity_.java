/*
 * Concrete version of ExtratoActivity that restores the selected drawer item, binds the action
 * button, reveal menu and menu entry views, and can be started through IntentBuilder_. During
 * onCreate, init_ registers for view changes and reads the drawer item from the intent and then
 * the saved state; setting the layout fires onViewChanged, which binds views and click handlers
 * and ends by calling setupFragment. restartApp and closeMenuIfAttached are deferred on the UI
 * thread.
 */
package cicero.minhasfinancas.activity.menu;

import cicero.minhasfinancas.R;

import android.app.Activity;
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

public final class ExtratoActivity_ extends ExtratoActivity
	implements BeanHolder, HasViews, OnViewChangedListener
{

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private final Map<Class<?>, Object> beanHolder_ = new HashMap<>();

	public ExtratoActivity_() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key that the intent extra and restoreFromBundle use.
		outState.putSerializable("mCurrentNavDrawer", selectedItem);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This instance's notifier is active during super.onCreate so init_'s registration lands
		// on it; the previous one is restored afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(R.layout.activity_drawer_month_navigation);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// The intent is read first and the saved state second, so on recreation the saved
		// selection overrides the one from the original intent.
		restoreFromIntent();
		restoreFromBundle(savedInstanceState);
	}

	private void restoreFromBundle(Bundle savedInstanceState) {
		Bundle extras = savedInstanceState;
		// Null on a first launch, leaving whatever the intent supplied.
		if (extras == null) {
			return;
		}
		selectedItem = ((NavDrawerItem) extras.getSerializable("mCurrentNavDrawer"));
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// A new intent's drawer item replaces the current selection.
		restoreFromIntent();
	}

	private void restoreFromIntent() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return;
		}
		// Without the key, the current selectedItem is left as it is.
		if (extras.containsKey("mCurrentNavDrawer")) {
			selectedItem = ((NavDrawerItem) extras.getSerializable("mCurrentNavDrawer"));
		}
		if (extras.containsKey("skippedTour")) {
			extras.getBoolean("skippedTour");
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getBean(Class<T> key) {
		return ((T) beanHolder_.get(key));
	}

	@Override
	public <T> void putBean(Class<T> key, T value) {
		beanHolder_.put(key, value);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return ((T)(findViewById(id)));
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Lookups return null when the layout lacks the id; each listener below is attached only
		// to views found.
		actionButton = ((MfFloatingActionButton) hasViews.internalFindViewById(R.id.fab));
		revealMenu = ((FABRevealMenu) hasViews.internalFindViewById(R.id.fabMenu));
		View view_iconUserProIcon = hasViews.internalFindViewById(R.id.iconUserProIcon);
		View view_novaConta = hasViews.internalFindViewById(R.id.novaConta);
		View view_novaTransferencia = hasViews.internalFindViewById(R.id.novaTransferencia);
		View view_novaReceita = hasViews.internalFindViewById(R.id.novaReceita);
		View view_novaDespesa = hasViews.internalFindViewById(R.id.novaDespesa);
		View view_novaDespesaCartao = hasViews.internalFindViewById(R.id.novaDespesaCartao);
		if (view_iconUserProIcon!= null) {
			view_iconUserProIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onPremiumClicked();
				}
			});
		}
		if (view_novaConta!= null) {
			view_novaConta.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onAddAccountClicked();
				}
			});
		}
		if (view_novaTransferencia!= null) {
			view_novaTransferencia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onAddTransferClicked();
				}
			});
		}
		if (view_novaReceita!= null) {
			view_novaReceita.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onAddIncomeClicked();
				}
			});
		}
		if (view_novaDespesa!= null) {
			view_novaDespesa.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onAddExpenseClicked();
				}
			});
		}
		if (view_novaDespesaCartao!= null) {
			view_novaDespesaCartao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onAddCardClicked();
				}
			});
		}
		// Called only after every view and listener is bound, because setupFragment sets up the
		// drawer and fragment using them.
		setupFragment();
	}

	/**
	 * Entry point for building an intent that starts this activity.
	 */
	public static ExtratoActivity_.IntentBuilder_ intentBuilder(Context context) {
		return new ExtratoActivity_.IntentBuilder_(context);
	}

    public static ExtratoActivity_.IntentBuilder_ intent(Context context) {
        return intentBuilder(context);
    }

	@Override
	protected void restartApp() {
		// Runs the parent's restartApp on the UI thread after a 500 ms delay instead of
		// immediately.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ExtratoActivity_.super.restartApp();
			}
		}, 500L);
	}

	@Override
	protected void closeMenuIfAttached(final FABRevealMenu fabRevealMenu, final FloatingActionButton fab) {
		// Likewise closes the menu on the UI thread after 500 ms.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ExtratoActivity_.super.closeMenuIfAttached(fabRevealMenu, fab);
			}
		}, 500L);
	}

	public static class IntentBuilder_
		extends ActivityIntentBuilder<ExtratoActivity_.IntentBuilder_>
	{

		private androidx.fragment.app.Fragment supportFragment;
		private android.app.Fragment fragment;

		public IntentBuilder_(Context context) {
			super(context, ExtratoActivity_.class);
		}

		/**
		 * Same starter order as the other builders: support fragment, platform fragment, Activity
		 * context, then plain startActivity without a result.
		 */
		@Override
		public PostActivityStarter startForResult(int requestCode) {
			if (supportFragment != null) {
				supportFragment.startActivityForResult(intent, requestCode);
			} else {
				if (fragment!= null) {
					fragment.startActivityForResult(intent, requestCode, lastOptions);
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

		public ExtratoActivity_.IntentBuilder_ withNavDrawerItem(NavDrawerItem navDrawerItem) {
			// Puts the item under the key that restoreFromIntent reads when the activity starts.
			return super.extra("mCurrentNavDrawer", navDrawerItem);
		}

        public ExtratoActivity_.IntentBuilder_ selectedItem(NavDrawerItem selectedItem) {
            // Alias for withNavDrawerItem.
            return withNavDrawerItem(selectedItem);
        }

	}

}
