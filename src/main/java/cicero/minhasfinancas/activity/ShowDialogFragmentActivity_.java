/*
 * Subclass of ShowDialogFragmentActivity that copies the modeSelect, hour and minute extras into
 * the parent's fields before the parent's onCreate runs. It then inflates
 * activity_show_dialog_fragment and re-copies the extras whenever setIntent replaces the intent.
 * Its static IntentBuilder_ writes those same extra keys, so callers chain modeSelect or
 * dialogType, hour and minute and then start the screen. startForResult is needed to receive the
 * time returned by onTimeSet. A class-keyed map stores beans.
 */
package cicero.minhasfinancas.activity;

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

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint({
    "MissingPermission"
})
public final class ShowDialogFragmentActivity_
    extends ShowDialogFragmentActivity
    implements BeanHolder, HasViews
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    public ShowDialogFragmentActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier for the duration of the parent's onCreate and restores
        // the previous one right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        // Extras are injected before super.onCreate so the parent's lifecycle, including
        // onPostCreate's switch on modeSelect, sees the caller's values.
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_show_dialog_fragment);    }

    private void initFromBundle(Bundle savedInstanceState) {
        injectExtras();
    }

    private void injectExtras() {
        // With no extras at all the fields keep their defaults: modeSelect 0, hour 0, minute 0.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each key is checked separately, so a missing key leaves the field's current value;
            // after setIntent with only hour present, minute keeps its earlier value.
            if (extras_.containsKey("modeSelect")) {
                modeSelect = extras_.getInt("modeSelect");
            }
            if (extras_.containsKey("hour")) {
                hour = extras_.getInt("hour");
            }
            if (extras_.containsKey("minute")) {
                minute = extras_.getInt("minute");
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires the notifier after the layout is inflated, so listeners can find the views.
        viewChangedNotifier_.notifyViewChanged(this);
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

    public static ShowDialogFragmentActivity_.IntentBuilder_ intent(Context context) {
        return new ShowDialogFragmentActivity_.IntentBuilder_(context);
    }

    public static ShowDialogFragmentActivity_.IntentBuilder_ intentBuilder(Context context) {
        return intent(context);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras from the new intent; onTimeSet then also returns data on this new
        // intent.
        super.setIntent(newIntent);
        injectExtras();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ShowDialogFragmentActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ShowDialogFragmentActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch target order: support fragment, then framework fragment, then an Activity
            // context; the first non-null one receives the result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot get a result, so the request code is
                        // dropped and a plain start is made.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public ShowDialogFragmentActivity_.IntentBuilder_ modeSelect(int modeSelect) {
            // The key strings here must match those read in injectExtras, or the value is silently
            // ignored.
            return super.extra("modeSelect", modeSelect);
        }

        public ShowDialogFragmentActivity_.IntentBuilder_ hour(int hour) {
            return super.extra("hour", hour);
        }

        public ShowDialogFragmentActivity_.IntentBuilder_ minute(int minute) {
            return super.extra("minute", minute);
        }

    
        public ShowDialogFragmentActivity_.IntentBuilder_ dialogType(int dialogType) {
            // Alias that writes the same modeSelect extra, e.g. dialogType(1) selects the SMS
            // notice dialog.
            return modeSelect(dialogType);
        }

}

    private final java.util.Map<Class<?>, Object> beans_ = new java.util.HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // Returns null for a class never stored; the unchecked cast fails only where the caller
        // assigns the value.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        // Replaces any earlier bean stored under the same class.
        beans_.put(key, value);
    }

}
