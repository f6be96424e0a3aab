/*
 * Subclass of ExtratoGeralPagerActivity that binds the pager view once the layout is inflated, and
 * adds an intent builder and a per-activity bean map. onCreate installs its own
 * OnViewChangedNotifier while init_ registers this activity as a listener, puts the previous
 * notifier back, and then sets the content view. Each setContentView overload fires the notifier,
 * which calls onViewChanged to look up the pager and run setupPager. IntentBuilder_ launches the
 * activity from a support fragment, a platform fragment or a plain context, preferring them in
 * that order.
 */
package cicero.minhasfinancas.activity.extrato;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.NavigatorMonthView;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint({"InflateParams", "CutPasteId", "LocalSuppress"})
public final class ExtratoGeralPagerActivity_
    extends ExtratoGeralPagerActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    // Holds the listener registered in init_; each setContentView override fires it, so view
    // binding follows every content change.
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ExtratoGeralPagerActivity_() {
        new HashMap<>();
    }

    @Override
    public void setContentView(final int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(final View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void init_(final Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // viewPager is assigned before setupPager runs, so setupPager sees the inflated pager
        // rather than null.
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        NavigatorMonthView linearBarraMes = ((NavigatorMonthView) hasViews.internalFindViewById(R.id.linearBarraMes));
        setupPager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance current so the static registerOnViewChangedListener
        // call in init_ lands on it. The previous notifier is restored after super.onCreate so
        // registration does not leak past this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier swap is undone, but binding still happens because the overridden
        // setContentView fires onViewChangedNotifier_ directly.
        setContentView(R.layout.activity_extrato_geral_viewpager);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: if the caller's T does not match the view's class, the
        // ClassCastException appears at the call site, not here.
        return ((T) findViewById(id));
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ExtratoGeralPagerActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment supportFragment_;

        public IntentBuilder_(Context context) {
            super(context, ExtratoGeralPagerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ExtratoGeralPagerActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ExtratoGeralPagerActivity_.class);
            supportFragment_ = fragment;
        }

        /**
         * The support fragment takes priority, then the platform fragment, then the context, so
         * the result is delivered to whichever caller built this builder.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment_!= null) {
                supportFragment_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive results, so requestCode is dropped
                        // and a plain start is used.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

    // Beans are keyed by class; getBean returns null for a class never stored, and putBean
    // replaces any earlier value for the same key.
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
