/*
 * Adds view binding, wiring of the add-button click, and launch helpers to
 * GerenciarProfilesActivity. onCreate makes viewNotifier current so that restoreState's
 * registration lands on it, runs the parent's onCreate, restores the previous notifier, then sets
 * the layout. The notification from setting the layout calls onViewChanged. IntentBuilder_ starts
 * the activity from a Context or a support Fragment, and beans_ is a per-instance class-to-object
 * map for BeanHolder.
 */
package cicero.minhasfinancas.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import cicero.minhasfinancas.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GerenciarProfilesActivity_
		extends GerenciarProfilesActivity
		implements HasViews, OnViewChangedListener, BeanHolder {

	private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

	public GerenciarProfilesActivity_() {
		new HashMap<>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// replaceNotifier returns the previously current notifier. Putting it back after
		// super.onCreate keeps the swap limited to the parent's creation.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
		restoreState(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Setting the layout triggers onViewChanged through viewNotifier, which binds profileList and
		// addButton before onPostCreate uses them.
		setContentView(R.layout.activity_gerenciar_profiles);
	}

	private void restoreState(Bundle savedInstanceState) {
		// Registers on the notifier current at this moment, which is viewNotifier because onCreate
		// swapped it in just before.
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return findViewById(id);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Each overload notifies after the layout is attached, so onViewChanged can find the list
		// and button.
		super.setContentView(layoutResID);
		viewNotifier.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		viewNotifier.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		viewNotifier.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Binds R.id.listView and R.id.fab. The click listener is attached only when the button
		// exists, and it forwards to onAddProfileClick, the quota check in the parent.
		profileList = (ListView) hasViews.internalFindViewById(R.id.listView);
		addButton = (FloatingActionButton) hasViews.internalFindViewById(R.id.fab);
		if (addButton != null) {
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GerenciarProfilesActivity_.this.onAddProfileClick();
				}
			});
		}
	}

	public static GerenciarProfilesActivity_.IntentBuilder_ intentBuilder(Context context) {
		return new GerenciarProfilesActivity_.IntentBuilder_(context);
	}

    public static GerenciarProfilesActivity_.IntentBuilder_ intent(Context context) {
        return intentBuilder(context);
    }

    /**
     * Fragment-based builders use the fragment's host activity as context, so the fragment must be
     * attached. The fragment also receives the result.
     */
    public static GerenciarProfilesActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new GerenciarProfilesActivity_.IntentBuilder_(fragment);
    }

	public static GerenciarProfilesActivity_.IntentBuilder_ intentBuilder(Fragment supportFragment) {
		return new GerenciarProfilesActivity_.IntentBuilder_(supportFragment);
	}

	public static class IntentBuilder_ extends ActivityIntentBuilder<GerenciarProfilesActivity_.IntentBuilder_> {

		private Fragment supportFragment;
		private android.app.Fragment legacyFragment;

		public IntentBuilder_(Context context) {
			super(context, GerenciarProfilesActivity_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			super(fragment.getActivity(), GerenciarProfilesActivity_.class);
			supportFragment = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// A support fragment takes precedence, then a platform fragment. A context that is not
			// an Activity gets a plain startActivity, and the request code is dropped.
			if (supportFragment != null) {
				supportFragment.startActivityForResult(intent, requestCode);
			} else {
				if (legacyFragment != null) {
					legacyFragment.startActivityForResult(intent, requestCode, lastOptions);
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

    /**
     * getBean returns null for a class never stored, and putBean replaces an earlier value for the
     * same class; the cast in getBean is unchecked.
     */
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
