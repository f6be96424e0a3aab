/*
 * Concrete activity behind NovaFormulaActivity. After every setContentView it binds the formula
 * layout into the parent's field, attaches the new-item click handler, and then calls the parent's
 * afterViews. onCreate installs this activity's notifier and registers itself before running the
 * parent's onCreate, restores the previous notifier, and then sets the layout, which triggers that
 * binding. An intent builder, started from a context or a fragment, launches the screen, and a
 * bean map keyed by class holds one object per type.
 */
package cicero.minhasfinancas.activity.fornulas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;

import com.google.android.flexbox.FlexboxLayout;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint({})
public final class NovaFormulaActivity_ extends NovaFormulaActivity implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public NovaFormulaActivity_() {
        // Mapa criado e descartado
        new HashMap<>();
    }

    private void registerViewNotifier(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // formulaLayout must be non-null, because addItemView adds every picked item to it without
        // a check.
        formulaLayout = (FlexboxLayout) hasViews.internalFindViewById(R.id.formulaFlexbox);
        View view_buttonNewItem = hasViews.internalFindViewById(R.id.buttonNewItem);
        // The click handler is attached only when the layout contains the button; without it,
        // onNewItemClick is never reached.
        if (view_buttonNewItem != null) {
            view_buttonNewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click goes through this concrete instance to the parent's
                    // onNewItemClick.
                    NovaFormulaActivity_.this.onNewItemClick();
                }
            }
            );
        }
        // Called last, after the field and the click handler are set, and so again on every
        // setContentView.
        afterViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerViewNotifier must run while this notifier is installed, because its static
        // registration attaches to the current notifier; the restore afterwards returns the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        registerViewNotifier(savedInstanceState);
        // The parent's onCreate runs with no layout yet, so formulaLayout is null there.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call reaches the overrides below, which fire the notifier and therefore
        // onViewChanged.
        setContentView(R.layout.activity_nova_formula);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) (findViewById(id)));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so a replaced layout is bound again and afterViews runs again.
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier.notifyViewChanged(this);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;

        private androidx.fragment.app.Fragment supportFragment;

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch source in order of priority: support fragment, platform fragment, then
            // context. A context that is not an activity cannot return a result, so there the
            // screen is only started and requestCode is ignored.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_(Context context) {
            super(context, NovaFormulaActivity_.class);
        }

        /**
         * The fragment constructors use the host activity as the context and keep the fragment, so
         * startForResult launches from that fragment and the result is delivered to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), NovaFormulaActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), NovaFormulaActivity_.class);
            supportFragment = fragment;
        }
    }

    // Keyed by class: putBean overwrites an existing entry of the same type, and getBean returns
    // null for an absent key.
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
