/*
 * Adds view binding and launch helpers to FuncionamentoGeralActivity. During onCreate it makes
 * viewNotifier current, registers this activity on it and runs the parent's onCreate, then puts
 * the previous notifier back. Setting the layout afterwards fires onViewChanged, which binds
 * infoText and calls showInfoText. IntentBuilder_ can be built from a Context or a support
 * Fragment, and startForResult routes through whichever one it holds. beans_ backs the BeanHolder
 * lookups.
 */
package cicero.minhasfinancas.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import cicero.minhasfinancas.R;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint({
})
public final class FuncionamentoGeralActivity_ extends FuncionamentoGeralActivity implements HasViews, OnViewChangedListener, BeanHolder {

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public FuncionamentoGeralActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // restoreState registers on whichever notifier is current, so viewNotifier must be swapped
        // in before that call and swapped out only after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call is what binds infoText. Calling showInfoText before it would find infoText
        // unset.
        setContentView(R.layout.activity_funcionamento_geral);
    }

    private void restoreState(Bundle savedInstanceState) {
        // Registers this activity as a view listener, so onViewChanged is called when the layout is set.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    // Each overload notifies only after the layout is attached, so listeners can find its views.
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout must contain R.id.textViewInfoItem, because showInfoText calls setText on the
        // result without a null check.
        infoText = (TextView) hasViews.internalFindViewById(R.id.textViewInfoItem);
        showInfoText();
    }

    public static FuncionamentoGeralActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new FuncionamentoGeralActivity_.IntentBuilder_(context);
    }

    public static FuncionamentoGeralActivity_.IntentBuilder_ intent(Context context) {
        return intentBuilder(context);
    }

    // The fragment variants use the fragment's host activity as context and remember the fragment,
    // so the result is delivered to it.
    public static FuncionamentoGeralActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new FuncionamentoGeralActivity_.IntentBuilder_(fragment);
    }

    public static FuncionamentoGeralActivity_.IntentBuilder_ intentBuilder(Fragment supportFragment) {
        return new FuncionamentoGeralActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<FuncionamentoGeralActivity_.IntentBuilder_> {

        private Fragment supportFragment;
        private android.app.Fragment legacyFragment;

        public IntentBuilder_(Context context) {
            super(context, FuncionamentoGeralActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must already be attached, since its activity becomes the builder's
            // context.
            super(fragment.getActivity(), FuncionamentoGeralActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment takes precedence, then a platform fragment. A context that is not
            // an Activity cannot get a result, so it receives a plain startActivity.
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

    // getBean returns null for an unknown class, and putBean overwrites an earlier value for the
    // same class.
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
