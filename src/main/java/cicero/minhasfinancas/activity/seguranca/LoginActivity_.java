/*
 * LoginActivity subclass that is actually launched. onCreate registers it for view-change
 * notification and copies intent extras into the inherited fields before the base onCreate runs.
 * It then sets the activity_login layout, whose notification binds every view field and calls
 * setupViews. IntentBuilder_ writes the same extra keys that loadExtras reads. closeActivity is
 * rerouted through the UI-thread executor, and a map keyed by class backs the bean holder methods.
 */
package cicero.minhasfinancas.activity.seguranca;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.ImageViewIon;
import cicero.minhasfinancas.views.MfButton;
import cicero.minhasfinancas.views.PasswordPinView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("all")
public final class LoginActivity_
    extends LoginActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LoginActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only while init_ and super.onCreate run, so listeners
        // registered then attach here; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set last, so extras are already loaded when the resulting onViewChanged calls
        // setupViews.
        setContentView(R.layout.activity_login);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadExtras();
    }

    /**
     * Only keys present overwrite fields, so missing ones keep defaults such as allowBiometry =
     * true; two keys differ from field names, "validatePwdAndExitCaseERROR" and "definindoSenha".
     */
    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("isNotify")) {
                isNotify = extras_.getBoolean("isNotify");
            }
            if (extras_.containsKey("allowBiometry")) {
                allowBiometry = extras_.getBoolean("allowBiometry");
            }
            if (extras_.containsKey("validatePwd")) {
                validatePwd = extras_.getBoolean("validatePwd");
            }
            if (extras_.containsKey("validatePwdAndExitCaseERROR")) {
                validatePwdAndExitCaseError = extras_.getBoolean("validatePwdAndExitCaseERROR");
            }
            if (extras_.containsKey("definindoSenha")) {
                definingPassword = extras_.getBoolean("definindoSenha");
            }
        }
    }

    /**
     * All three overloads notify, so any way of setting the layout rebinds the views and reruns
     * setupViews.
     */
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

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * A new intent overwrites extras present in it; views are not rebound and setupViews does not
     * rerun.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadExtras();
    }

    public static IntentBuilder_ intentBuilder(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Context context) {
        return intentBuilder(context);
    }

    /**
     * Binds each field by layout id; several ids differ from field names, for example btn00 for
     * btnDigit0.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        pinView = ((PasswordPinView) hasViews.internalFindViewById(R.id.pinView));
        btnDigit1 = ((MfButton) hasViews.internalFindViewById(R.id.btn01));
        btnDigit2 = ((MfButton) hasViews.internalFindViewById(R.id.btn02));
        btnDigit3 = ((MfButton) hasViews.internalFindViewById(R.id.btn03));
        btnDigit4 = ((MfButton) hasViews.internalFindViewById(R.id.btn04));
        btnDigit5 = ((MfButton) hasViews.internalFindViewById(R.id.btn05));
        btnDigit6 = ((MfButton) hasViews.internalFindViewById(R.id.btn06));
        btnDigit7 = ((MfButton) hasViews.internalFindViewById(R.id.btn07));
        btnDigit8 = ((MfButton) hasViews.internalFindViewById(R.id.btn08));
        btnDigit9 = ((MfButton) hasViews.internalFindViewById(R.id.btn09));
        btnDigit0 = ((MfButton) hasViews.internalFindViewById(R.id.btn00));
        digitalLoginView = hasViews.internalFindViewById(R.id.viewLoginDigital);
        titleText = ((TextView) hasViews.internalFindViewById(R.id.textTitle));
        profileImage = ((CircleImageView) hasViews.internalFindViewById(R.id.profile_image));
        imageLogo = ((ImageView) hasViews.internalFindViewById(R.id.imageLogo));
        fingerPrintImage = ((ImageViewIon) hasViews.internalFindViewById(R.id.imgFingerPrint));
        biometryNotAllowedView = hasViews.internalFindViewById(R.id.txtBiometryNotAllowed);
        infoText = ((TextView) hasViews.internalFindViewById(R.id.txtInfo));
        // Called after every field is bound, because setupViews uses them all.
        setupViews();
    }

    @Override
    void closeActivity() {
        // Posts the base finish onto the UI thread with an empty id and zero delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.closeActivity();
            }


        }, 0);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentV1;
        private androidx.fragment.app.Fragment fragmentV4;

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        /**
         * Uses the first available host: androidx fragment, then framework fragment, then an
         * Activity context; any other context starts without a result, so the request code is
         * dropped.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentV4 != null) {
                fragmentV4 .startActivityForResult(intent, requestCode);
            } else {
                if (fragmentV1 != null) {
                    fragmentV1 .startActivityForResult(intent, requestCode, lastOptions);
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

        /**
         * Stored under the same key loadExtras reads; absent means true.
         */
        public IntentBuilder_ allowBiometry(boolean allowBiometry) {
            return ((IntentBuilder_) super.extra("allowBiometry", allowBiometry));
        }

        public IntentBuilder_ definingPassword(boolean definingPassword) {
            return ((IntentBuilder_) super.extra("definindoSenha", definingPassword));
        }


        public IntentBuilder_ validatePwd(boolean validatePwd) {
            return ((IntentBuilder_) super.extra("validatePwd", validatePwd));
        }

        public IntentBuilder_ validatePwdAndExitCaseError(boolean validatePwdAndExitCaseError) {
            return ((IntentBuilder_) super.extra("validatePwdAndExitCaseERROR", validatePwdAndExitCaseError));
        }

    
        /**
         * Only asks for the PIN and returns to the caller (extra "validatePwd").
         */
        public IntentBuilder_ confirmPassword(boolean confirmPassword) {
            return validatePwd(confirmPassword);
        }

        /**
         * Like confirmPassword, isLocked and configurarSenha only set the validatePwd extra.
         */
        public IntentBuilder_ isLocked(boolean isLocked) {
            return validatePwd(isLocked);
        }

        public IntentBuilder_ configurarSenha(boolean configurarSenha) {
            return validatePwd(configurarSenha);
        }

        /**
         * After the PIN, the home screen opens only when the PIN is not just being validated.
         */
        public IntentBuilder_ openMainActivity(boolean openMainActivity) {
            // Several methods write the same validatePwd key, so the last call wins:
            // confirmPassword(true) followed by openMainActivity(true) leaves it false.
            return validatePwd(!openMainActivity);
        }


        /**
         * Writes the "definindoSenha" key, the same one definingPassword writes.
         */
        public IntentBuilder_ changingPassword(boolean changingPassword) {
            return definingPassword(changingPassword);
        }

}

    /**
     * Backs getBean and putBean; a later putBean for the same class replaces the earlier value.
     */
    private final java.util.Map<Class<?>, Object> beans_ = new java.util.HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // Returns null for a class never stored; the cast is unchecked.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

}
