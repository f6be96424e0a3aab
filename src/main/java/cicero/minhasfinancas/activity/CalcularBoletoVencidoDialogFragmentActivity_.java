/*
 * Adds view notification and launch helpers to CalcularBoletoVencidoDialogFragmentActivity.
 * onCreate makes its own OnViewChangedNotifier current while the parent's onCreate runs, puts the
 * previous one back, and then sets a layout. Every setContentView overload notifies the listeners
 * on viewNotifier after the layout is attached. IntentBuilder_ starts the activity for a result
 * through a support fragment, a platform fragment or an Activity context, and falls back to a
 * plain start for other contexts. beans_ is a per-instance map from class to object backing the
 * BeanHolder lookups.
 */
package cicero.minhasfinancas.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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
})
public final class CalcularBoletoVencidoDialogFragmentActivity_ extends CalcularBoletoVencidoDialogFragmentActivity implements HasViews, BeanHolder {

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public CalcularBoletoVencidoDialogFragmentActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current. Restoring it right after
        // super.onCreate limits the swap to the parent's creation, so anything registered during
        // that time attaches to this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate has shown or reattached the dialog.
        setContentView(R.layout.activity_show_dialog_fragment);
    }

    // Empty because this activity has no annotated state or views to restore.
    private void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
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

    public static CalcularBoletoVencidoDialogFragmentActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new CalcularBoletoVencidoDialogFragmentActivity_.IntentBuilder_(context);
    }

    public static CalcularBoletoVencidoDialogFragmentActivity_.IntentBuilder_ intent(Context context) {
        return intentBuilder(context);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<CalcularBoletoVencidoDialogFragmentActivity_.IntentBuilder_> {

        private androidx.fragment.app.Fragment supportFragment;
        private Fragment legacyFragment;

        public IntentBuilder_(Context context) {
            super(context, CalcularBoletoVencidoDialogFragmentActivity_.class);
        }

        /**
         * Order of preference: support fragment, then platform fragment, then the context itself.
         * A context that is not an Activity cannot receive a result, so it gets startActivity with
         * lastOptions and the request code is dropped.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (legacyFragment != null) {
                legacyFragment.startActivityForResult(intent, requestCode, lastOptions);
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

    // getBean returns null for a class that was never put, and putBean replaces any earlier value
    // stored under the same class.
    private final java.util.Map<Class<?>, Object> beans_ = new java.util.HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // This is an unchecked cast. A value stored with a mismatched type only fails where the
        // caller uses it.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

}
