/*
 * Concrete activity behind ImportarOfxExternalActivity. It finds the pager and tab strip after
 * every setContentView and stores them in the parent's fields. It also provides an intent builder
 * for launching the screen and keeps a bean map keyed by class. onCreate installs this activity's
 * notifier and registers itself as listener. The setContentView call that follows therefore fires
 * onViewChanged and binds the views before the parent's onPostCreate uses them.
 */
package cicero.minhasfinancas.activity.ferramentas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import br.com.fentanix.libraries.ionmodules.PagerSlidingTabStrip;
import br.com.fentanix.libraries.ionmodules.ViewPagerIon;

import cicero.minhasfinancas.R;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint({})
public final class ImportarOfxExternalActivity_ extends ImportarOfxExternalActivity implements BeanHolder, HasViews, OnViewChangedListener {

    // Notifier owned by this activity. Each setContentView overload fires it, so the view fields
    // are read again whenever the layout is replaced.
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public ImportarOfxExternalActivity_() {
        // Mapa criado e descartado
        new HashMap<>();
    }

    private void registerViewNotifier(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout lacks the id, and the parent's code then sees a
        // null field.
        viewPager = (ViewPagerIon) hasViews.internalFindViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) hasViews.internalFindViewById(R.id.indicator);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerViewNotifier registers statically on whichever notifier is installed, so it has
        // to run between this swap and the restore below. The restore puts the previous notifier
        // back for other code.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        registerViewNotifier(savedInstanceState);
        // The parent's onCreate runs before any layout is set, so viewPager and tabStrip are still
        // null inside it.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_importar_ofx);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong view type only shows up as a ClassCastException at the
        // caller's cast.
        return ((T) (findViewById(id)));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
            // Picks where to launch from, in this order: support fragment, platform fragment,
            // activity context. A plain context has no result channel, so there requestCode is
            // ignored and the screen is only started.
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
            // Builds the intent for this concrete class, not the parent class.
            super(context, ImportarOfxExternalActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ImportarOfxExternalActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ImportarOfxExternalActivity_.class);
            supportFragment = fragment;
        }
    }

    // Keyed by class, so it holds one object per type. putBean overwrites an existing entry, and
    // getBean returns null for a key that was never put.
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
