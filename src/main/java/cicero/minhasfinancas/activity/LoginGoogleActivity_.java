/*
 * Subclass of LoginGoogleActivity that carries out its annotations. In onCreate it reads the
 * justUserValidation extra, sets the activity_login_google layout, and then, through the
 * view-change notifier, assigns the view fields, attaches the click handlers and calls setupViews.
 * clearLocalData is moved to a background executor, while showClearProgress and onClearFinished
 * are posted to the UI thread, so the reset chain switches threads as the base class declares.
 * IntentBuilder_ starts the activity from a Context, a framework Fragment or a support Fragment.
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
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class LoginGoogleActivity_
    extends LoginGoogleActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while onCreate runs. Each setContentView notifies it,
     * which leads to onViewChanged.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing map for getBean and putBean, keyed by class; a key that was never put yields null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    public LoginGoogleActivity_() {
    }

    /**
     * Registers this activity with whichever notifier is current (this instance's own, as
     * installed in onCreate) and reads the intent extras before the base onCreate runs.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier while init and the base onCreate run, so listener
        // registrations attach here. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, so fields are bound and setupViews has run
        // before the base onPostCreate calls updateUi.
        setContentView(R.layout.activity_login_google);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent replaces justUserValidation only if it carries the key; otherwise the
        // previous value is kept.
        injectExtras_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> key) {
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Field names differ from view ids, e.g. lastSyncView comes from R.id.lastSync and
        // startOverButton from R.id.comecarDoZero.
        lastSyncView = hasViews.internalFindViewById(R.id.lastSync);
        testInfoView = hasViews.internalFindViewById(R.id.textTestInfo);
        profileImage = hasViews.internalFindViewById(R.id.profile_image);
        signInButton = hasViews.internalFindViewById(R.id.sign_in_button);
        signOutAndDisconnectView = hasViews.internalFindViewById(R.id.sign_out_and_disconnect);
        disconnectButton = hasViews.internalFindViewById(R.id.disconnect_button);
        startOverButton = hasViews.internalFindViewById(R.id.comecarDoZero);
        statusText = hasViews.internalFindViewById(R.id.status);
        ImageView v_profile_cover_image = hasViews.internalFindViewById(R.id.profile_cover_image);
        // The sign-out button is not kept in a field; its click only routes to onSignOutClick.
        View v_sign_out_button = hasViews.internalFindViewById(R.id.sign_out_button);
        // Listeners are attached only to views found in the layout, so a missing view is skipped
        // rather than dereferenced.
        if (v_sign_out_button != null) {
            v_sign_out_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginGoogleActivity_.this.onSignOutClick();
                }
            }
            );
        }
        if (signInButton!= null) {
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginGoogleActivity_.this.onSignInClick();
                }
            }

            );
        }
        if (startOverButton!= null) {
            startOverButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginGoogleActivity_.this.onStartOverClick();
                }
            }

            );
        }
        // Called last because setupViews dereferences the fields assigned above.
        setupViews();
    }

    /**
     * With no extras or no "justUserValidation" key, the field keeps its current value, which is
     * false on first creation.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("justUserValidation")) {
                justUserValidation = extras_.getBoolean("justUserValidation");
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    void clearLocalData() {
        // Runs the base reset on the background executor with an empty id and serial and zero
        // delay. Any Throwable is handed to the thread's default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // The base body ends by calling onClearFinished, which the override below
                    // posts to the UI thread.
                    LoginGoogleActivity_.super.clearLocalData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void onClearFinished() {
        // Posts the base body to the UI thread with no delay, so it may run after the calling
        // background task returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginGoogleActivity_.super.onClearFinished();
            }
        }, 0L);
    }

    @Override
    void showClearProgress() {
        // Reached from a dialog button on the UI thread, but still posted rather than run inline.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginGoogleActivity_.super.showClearProgress();
            }
        }, 0L);
    }

    /**
     * Builds the intent for this activity. Keeping the fragment makes a result go back to that
     * fragment rather than to its activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<LoginGoogleActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LoginGoogleActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LoginGoogleActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), LoginGoogleActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries a support fragment first, then a framework fragment, then an Activity context.
            // Any other context uses plain startActivity, where the request code is dropped and no
            // result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
