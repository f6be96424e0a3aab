/*
 * Subclass of SplashActivity that binds the splash views and moves the parent's work onto the
 * right threads. onCreate installs a private OnViewChangedNotifier while the parent onCreate runs;
 * setting activity_splash afterwards fires onViewChanged, which fills the view fields.
 * initializeInBackground and updateDatabaseInBackground return at once and run the parent bodies
 * on a BackgroundExecutor thread. proceedToNextScreen hands the parent body to the UI thread, so
 * background work can call it directly. IntentBuilder_ launches this subclass from a context, a
 * platform fragment or a support fragment.
 */
package cicero.minhasfinancas.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.NumberProgressBarView;

import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass wired around SplashActivity, the launcher; start it through intent() so this class,
 * not the parent, is launched.
 */
@SuppressLint({
    "MissingPermission"
})
public final class SplashActivity_
    extends SplashActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    // Active only during onCreate; later content changes use it to bind the view fields.
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SplashActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registrations made in init_ and the parent onCreate go to this activity's notifier, and
        // the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires the notifier, which assigns the six view fields in
        // onViewChanged.
        setContentView(R.layout.activity_splash);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier that onCreate installed just before this call.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SplashActivity_.IntentBuilder_ intent(Context context) {
        return new SplashActivity_.IntentBuilder_(context);
    }

    public static SplashActivity_.IntentBuilder_ intentBuilder(Context context) {
        return intent(context);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields assigned without a cast rely on the generic return type of internalFindViewById.
        // Any id absent from the layout leaves its field null.
        this.splashView = hasViews.internalFindViewById(R.id.splashView);
        this.loadingView = hasViews.internalFindViewById(R.id.loadingView);
        this.logoView = hasViews.internalFindViewById(R.id.logoView);
        this.progressBar = ((NumberProgressBarView) hasViews.internalFindViewById(R.id.progressBar));
        this.statusText = ((TextView) hasViews.internalFindViewById(R.id.statusText));
        this.lastAccessView = hasViews.internalFindViewById(R.id.lastAccessView);
    }

    @Override
    void proceedToNextScreen(final boolean showLogin) {
        // Queues the parent logic on the UI thread, so a background task can call this to move on
        // to the next screen.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // The qualified super call reaches SplashActivity's body; calling
                // proceedToNextScreen here would re-enter this override.
                SplashActivity_.super.proceedToNextScreen(showLogin);
            }

        }, 0L);
    }

    @Override
    void initializeInBackground() {
        // Returns immediately; the parent body runs later on a BackgroundExecutor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SplashActivity_.super.initializeInBackground();
                } catch (final Throwable e) {
                    // Any Throwable from the parent body goes to the default uncaught-exception
                    // handler, so it is reported like a crash on that thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void updateDatabaseInBackground() {
        // Same wrapping as initializeInBackground: it returns at once and runs the parent body off
        // the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SplashActivity_.super.updateDatabaseInBackground();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SplashActivity_.IntentBuilder_>
    {

        /**
         * At most one of the two fragment fields is set, depending on which constructor was used.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SplashActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SplashActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SplashActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Results are routed to the support fragment first, then the platform fragment, then
            // an Activity context. A plain Context cannot receive a result, so requestCode is
            // dropped there.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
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

    // Beans stored by class; putting the same class again replaces the earlier value.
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
