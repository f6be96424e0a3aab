/*
 * Subclass that is the activity actually started for DefinirSenhaActivity, and it does the wiring
 * the annotations ask for. onCreate registers this instance with its own view notifier, reads the
 * extras, restores the saved step and PINs, and only then inflates activity_login. Each
 * setContentView call notifies onViewChanged, which binds every view field by id and then calls
 * setupViews. onSaveInstanceState writes the same keys that restoreState reads. IntentBuilder_
 * builds the intent with the definindoNovaSenha extra and starts it for a result from a context or
 * a fragment.
 */
package cicero.minhasfinancas.activity.seguranca;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.PasswordPinView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint({})
public final class DefinirSenhaActivity_
        extends DefinirSenhaActivity
        implements HasViews, OnViewChangedListener {

    // Holds the listener registered in init_; each setContentView call notifies it.
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    public DefinirSenhaActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's one so the registration in init_
        // lands there. The previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here triggers onViewChanged and then setupViews, after extras and saved state
        // are already loaded.
        setContentView(R.layout.activity_login);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readExtras();
        restoreState(savedInstanceState);
    }

    public static IntentBuilder_ intentForContext(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Context context) {
        return intentForContext(context);
    }

    public static IntentBuilder_ intentBuilder(Context context) {
        return intentForContext(context);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intentBuilder(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intentForFragment(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // The field is assigned only when the key is present; otherwise it keeps false.
            if (extras_.containsKey("definindoNovaSenha")) {
                definingNewPassword = extras_.getBoolean("definindoNovaSenha");
            }
        }
    }

    private void restoreState(Bundle savedInstanceState_) {
        // A fresh start has no bundle, so the field defaults (step 0, "" and "1") stay.
        if (savedInstanceState_ == null) {
            return;
        }
        // These keys must match the ones written in onSaveInstanceState.
        passwordStep = savedInstanceState_.getByte("senhaEmAndamento");
        firstPassword = ((String) savedInstanceState_.getString("senha1"));
        secondPassword = ((String) savedInstanceState_.getString("senha2"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The step and both entered PINs are written under the keys that restoreState reads.
        outState.putByte("senhaEmAndamento", passwordStep);
        outState.putString("senha1", firstPassword);
        outState.putString("senha2", secondPassword);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type must match the view type behind the id.
        return ((T) findViewById(id));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    // Reading the extras again keeps definingNewPassword in line with a replacement intent.
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readExtras();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Layout ids map to fields: btn01 to btn09 are the digit buttons, btn00 is zero, and btnC
        // and btnExit are clear and exit. setupViews runs after every field is assigned, because
        // it uses them all.
        pinView = (PasswordPinView) hasViews.internalFindViewById(R.id.pinView);
        button1 = (Button) hasViews.internalFindViewById(R.id.btn01);
        button2 = (Button) hasViews.internalFindViewById(R.id.btn02);
        button3 = (Button) hasViews.internalFindViewById(R.id.btn03);
        button4 = (Button) hasViews.internalFindViewById(R.id.btn04);
        button5 = (Button) hasViews.internalFindViewById(R.id.btn05);
        button6 = (Button) hasViews.internalFindViewById(R.id.btn06);
        button7 = (Button) hasViews.internalFindViewById(R.id.btn07);
        button8 = (Button) hasViews.internalFindViewById(R.id.btn08);
        button9 = (Button) hasViews.internalFindViewById(R.id.btn09);
        button0 = (Button) hasViews.internalFindViewById(R.id.btn00);
        infoText = (TextView) hasViews.internalFindViewById(R.id.txtInfo);
        clearButton = hasViews.internalFindViewById(R.id.btnC);
        exitButton = hasViews.internalFindViewById(R.id.btnExit);
        biometryView = hasViews.internalFindViewById(R.id.viewLoginDigital);
        profileImage = (CircleImageView) hasViews.internalFindViewById(R.id.profile_image);
        logoImage = (ImageView) hasViews.internalFindViewById(R.id.imageLogo);
        titleText = (TextView) hasViews.internalFindViewById(R.id.textTitle);
        biometryWarning = hasViews.internalFindViewById(R.id.txtBiometryNotAllowed);
        setupViews();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment supportFragment_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, DefinirSenhaActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), DefinirSenhaActivity_.class);
            supportFragment_ = fragment;
        }

        /**
         * Starts from the support fragment if there is one, then a platform fragment, then an
         * Activity context with the last options. Any other context uses plain startActivity,
         * which returns no result.
         */
        @Override
        public PostActivityStarter startForResult(int resultRequestCode) {
            if (supportFragment_!= null) {
                supportFragment_.startActivityForResult(intent, resultRequestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, resultRequestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(
                                ((Activity) context), intent, resultRequestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * The extra key matches the one readExtras looks up.
         */
        public IntentBuilder_ setDefiningNewPassword(boolean definingNewPassword) {
            return (IntentBuilder_)super.extra("definindoNovaSenha", definingNewPassword);
        }

    
        /**
         * Another name for setDefiningNewPassword with the same extra.
         */
        public IntentBuilder_ changingPassword(boolean changingPassword) {
            return setDefiningNewPassword(changingPassword);
        }

}

}
