/*
 * Subclasses ActLogin to read its launch flags, bind its views and build its start intents.
 * onCreate makes this activity's notifier current, registers itself and copies the three boolean
 * extras into fields, runs the parent's onCreate, restores the previous notifier and then sets the
 * act_login layout. Setting the layout calls onViewChanged, which fills the keypad and text fields
 * and runs afterViewsActLogin. IntentBuilder_ writes the same extras, and setIntent reads them
 * again. fechar is always forwarded to the parent on the UI thread.
 */
package cicero.minhasfinancas.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cicero.minhasfinancas.views.ImageButtonIon;

import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActLogin_
    extends ActLogin
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by the builder setters below and injectExtras_.
     */
    public static final String ISNOTIFY_EXTRA = "isNotify";
    public static final String VALIDATEPWDANDEXITCASEERROR_EXTRA = "validatePwdAndExitCaseERROR";
    public static final String VALIDATEPWD_EXTRA = "validatePwd";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are read before super.onCreate, so the parent's onCreate already sees the flags.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after the notifier is restored, so view binding and afterViewsActLogin close
        // onCreate.
        setContentView(R.layout.act_login);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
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

    public static ActLogin_.IntentBuilder_ intent(Context context) {
        return new ActLogin_.IntentBuilder_(context);
    }

    public static ActLogin_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActLogin_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.btn00 = ((Button) hasViews.internalFindViewById(R.id.btn00));
        this.btn01 = ((Button) hasViews.internalFindViewById(R.id.btn01));
        this.btn02 = ((Button) hasViews.internalFindViewById(R.id.btn02));
        this.btn03 = ((Button) hasViews.internalFindViewById(R.id.btn03));
        this.btn04 = ((Button) hasViews.internalFindViewById(R.id.btn04));
        this.btn05 = ((Button) hasViews.internalFindViewById(R.id.btn05));
        this.btn06 = ((Button) hasViews.internalFindViewById(R.id.btn06));
        this.btn07 = ((Button) hasViews.internalFindViewById(R.id.btn07));
        this.btn08 = ((Button) hasViews.internalFindViewById(R.id.btn08));
        this.btn09 = ((Button) hasViews.internalFindViewById(R.id.btn09));
        this.btnC = ((ImageButton) hasViews.internalFindViewById(R.id.btnC));
        this.txtChar1 = ((TextView) hasViews.internalFindViewById(R.id.txtChar1));
        this.txtChar2 = ((TextView) hasViews.internalFindViewById(R.id.txtChar2));
        this.txtChar3 = ((TextView) hasViews.internalFindViewById(R.id.txtChar3));
        this.txtChar4 = ((TextView) hasViews.internalFindViewById(R.id.txtChar4));
        // Cast only to View, so txtInfo need not be a TextView in the layout.
        this.txtInfo = ((View) hasViews.internalFindViewById(R.id.txtInfo));
        this.btnExit = ((ImageButtonIon) hasViews.internalFindViewById(R.id.btnExit));
        // Runs once every field above is bound.
        afterViewsActLogin();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Each flag changes only when its key is present. With no extras, or a missing key, the
        // field keeps its current value.
        if (extras_!= null) {
            if (extras_.containsKey(ISNOTIFY_EXTRA)) {
                this.isNotify = extras_.getBoolean(ISNOTIFY_EXTRA);
            }
            if (extras_.containsKey(VALIDATEPWDANDEXITCASEERROR_EXTRA)) {
                this.validatePwdAndExitCaseERROR = extras_.getBoolean(VALIDATEPWDANDEXITCASEERROR_EXTRA);
            }
            if (extras_.containsKey(VALIDATEPWD_EXTRA)) {
                this.validatePwd = extras_.getBoolean(VALIDATEPWD_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Whenever the intent is replaced, flags present in it are re-read. For example, a new
        // intent with only validatePwd=true updates that flag and leaves isNotify as before.
        injectExtras_();
    }

    @Override
    void fechar() {
        // Passes the parent's fechar to UiThreadExecutor with no delay, so it runs on the UI
        // thread from any caller.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActLogin_.super.fechar();
            }

        }
        , 0L);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // Unchecked cast; returns null when no bean was put for that class.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActLogin_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActLogin_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // Uses the fragment's activity as the context, so the fragment must be attached.
            super(fragment.getActivity(), ActLogin_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // The fragment route sends the result to the fragment, without lastOptions.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    // A non-activity context cannot receive a result, so requestCode is unused
                    // here.
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

        public ActLogin_.IntentBuilder_ isNotify(boolean isNotify) {
            // Each setter returns the builder, for example
            // intent(ctx).validatePwd(true).isNotify(false).startForResult(code).
            return super.extra(ISNOTIFY_EXTRA, isNotify);
        }

        public ActLogin_.IntentBuilder_ validatePwdAndExitCaseERROR(boolean validatePwdAndExitCaseERROR) {
            return super.extra(VALIDATEPWDANDEXITCASEERROR_EXTRA, validatePwdAndExitCaseERROR);
        }

        public ActLogin_.IntentBuilder_ validatePwd(boolean validatePwd) {
            return super.extra(VALIDATEPWD_EXTRA, validatePwd);
        }

    }

}
