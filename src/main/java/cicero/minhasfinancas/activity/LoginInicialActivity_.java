/*
 * Subclass of LoginInicialActivity that binds its layout and click handlers. onCreate installs
 * this instance's own view-change notifier while the parent's onCreate runs, so the registration
 * in initFromBundle lands on it. It then restores the previous notifier and inflates
 * activity_login_google_inicial. Every setContentView overload fires that notifier, which calls
 * onViewChanged to look up three views and attach two click handlers. A static intent builder
 * starts the screen, and a class-keyed map stores beans.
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
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint({
    "MissingPermission"
})
public final class LoginInicialActivity_
    extends LoginInicialActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    // Belongs to this instance; it only reaches listeners registered while it was the current
    // notifier.
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    public LoginInicialActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current, so it can be put back after
        // the parent's onCreate; registrations made in between go to viewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the old notifier is restored; the overridden setContentView still fires
        // viewChangedNotifier_, so onViewChanged runs once the layout exists.
        setContentView(R.layout.activity_login_google_inicial);    }

    private void initFromBundle(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which at this point is viewChangedNotifier_
        // because onCreate swapped it in first.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after super has inflated the layout, so the lookups in onViewChanged can
        // find the views.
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

    public static LoginInicialActivity_.IntentBuilder_ intent(Context context) {
        return new LoginInicialActivity_.IntentBuilder_(context);
    }

    // Same builder as intent(context), under a second name.
    public static LoginInicialActivity_.IntentBuilder_ intentBuilder(Context context) {
        return intent(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids absent from the inflated layout give null, which is why both click bindings check
        // for null.
        userNameView = hasViews.internalFindViewById(R.id.main_layout);
        loginPromptView = hasViews.internalFindViewById(R.id.viewLogin);
        contentView = hasViews.internalFindViewById(R.id.buttonAgoraNao);
        {
            View view = loginPromptView;
            if (view!= null) {
                // A click on the view bound from viewLogin calls onLoginClick.
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginInicialActivity_.this.onLoginClick();
                    }

                }
                );
            }
        }
        {
            View view = contentView;
            if (view!= null) {
                // A click on the view bound from buttonAgoraNao calls onLoginButtonClick.
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginInicialActivity_.this.onLoginButtonClick();
                    }

                }
                );
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // View lookup used by onViewChanged through HasViews; delegates to Activity.findViewById.
        return findViewById(id);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LoginInicialActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LoginInicialActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch target is chosen in order: support fragment, then framework fragment, then an
            // Activity context, so the result returns to the first one set.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so the request code is
                        // dropped and a plain start is made.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

    private final java.util.Map<Class<?>, Object> beans_ = new java.util.HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // Returns null for a class never stored; the unchecked cast means a wrongly typed value
        // fails with ClassCastException where the caller assigns it.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        // A second put for the same class replaces the earlier bean.
        beans_.put(key, value);
    }

}
