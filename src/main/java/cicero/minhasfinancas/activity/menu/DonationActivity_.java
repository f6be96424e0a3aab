/*
 * Concrete version of DonationActivity that binds its views and click handlers and can be started
 * through IntentBuilder_. onCreate installs this instance's notifier around super.onCreate so that
 * init_ registers the activity on it, then sets the layout; every setContentView overload
 * notifies, which calls onViewChanged to assign the view fields and attach the button listeners.
 * setPrices is redirected onto the UI thread.
 */
package cicero.minhasfinancas.activity.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.MfButton;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class DonationActivity_ extends DonationActivity
	implements BeanHolder, HasViews, OnViewChangedListener
{

	/**
	 * Notifier that onViewChanged listens on; each setContentView call fires it.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	/**
	 * Per-activity store for getBean and putBean, keyed by class.
	 */
	private final Map<Class<?>, Object> beanHolder_ = new HashMap<>();

	public DonationActivity_() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swaps in this instance's notifier so the registration made in init_ lands on it; the
		// previous notifier is put back afterwards so later registrations elsewhere are not
		// affected.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Setting the layout here fires onViewChanged, so every view field is assigned before
		// onPostCreate uses it.
		setContentView(R.layout.activity_donation);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Each overload notifies after the content is set, so binding happens however the layout
		// is supplied.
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
		// Unchecked cast; returns null when nothing was stored for the key.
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
		// Each lookup returns null if the layout lacks that id; click listeners below are attached
		// only to views that exist.
		toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
		titleText = ((TextView) hasViews.internalFindViewById(R.id.texto));
		obsText = ((TextView) hasViews.internalFindViewById(R.id.texto2));
		coffeeButton = ((AppCompatButton) hasViews.internalFindViewById(R.id.buttonCoffee));
		expressoButton = ((AppCompatButton) hasViews.internalFindViewById(R.id.buttonExpresso));
		potButton = ((AppCompatButton) hasViews.internalFindViewById(R.id.buttonJarra));
		linkButton = ((MfButton) hasViews.internalFindViewById(R.id.textViewLink));
		{
			View view = hasViews.internalFindViewById(R.id.buttonCoffee);
			if (view!= null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onOneCoffeeClick();
					}
				});
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.buttonExpresso);
			if (view!= null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onOneExpressoClick();
					}
				});
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.buttonJarra);
			if (view!= null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onCoffeePotClick();
					}
				});
			}
		}
	}

	public static DonationActivity_.IntentBuilder_ intentBuilder(Context context) {
		return new DonationActivity_.IntentBuilder_(context);
	}

    /**
     * Shorter name for intentBuilder, returning the same kind of builder.
     */
    public static DonationActivity_.IntentBuilder_ intent(Context context) {
        return intentBuilder(context);
    }

	@Override
	void setPrices(final String val1, final String val2, final String val3) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DonationActivity_.super.setPrices(val1, val2, val3);
			}
		}, 0L);
	}

	/**
	 * Intent builder for this activity; startForResult tries a support fragment, then a platform
	 * fragment, then an Activity context through ActivityCompat, and otherwise falls back to plain
	 * startActivity, where no result can be returned.
	 */
	public static class IntentBuilder_
		extends ActivityIntentBuilder<DonationActivity_.IntentBuilder_>
	{

		private androidx.fragment.app.Fragment supportFragment;
		private android.app.Fragment fragment;

		public IntentBuilder_(Context context) {
			super(context, DonationActivity_.class);
		}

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

	}

}
