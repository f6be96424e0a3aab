/*
 * Gates entry to the app behind a numeric PIN, with optional fingerprint unlock. Digit buttons
 * feed a PasswordPinView, and when it reports a complete PIN, checkPin hashes it and compares it
 * with the stored password. A match, a fingerprint success in onResume, or a validated secret
 * question leads to goToNextScreen. Depending on the launch extras, goToNextScreen either opens
 * the next screen or only returns RESULT_OK to the caller. Repeated wrong PINs either close the
 * screen or, when a secret question is stored, open the secret question dialog.
 */
package cicero.minhasfinancas.activity.seguranca;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CallSuper;

import br.com.fentanix.libraries.ionmodules.dialog.CustomDialog;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.dialog.DialogPerguntaSecreta;
import cicero.minhasfinancas.dialog.base.ConfirmDialog;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.util.Resources;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.views.ImageViewIon;
import cicero.minhasfinancas.views.MfButton;
import cicero.minhasfinancas.views.PasswordPinView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.ajalt.reprint.core.AuthenticationFailureReason;
import com.github.ajalt.reprint.core.AuthenticationListener;
import com.github.ajalt.reprint.core.Reprint;
import com.pixplicity.easyprefs.library.Prefs;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity
@SuppressLint("all")
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @ViewById protected PasswordPinView pinView;

    /**
     * All ten digit buttons share the onClick listener, which appends the button's own label to
     * the PIN.
     */
    @ViewById MfButton btnDigit1;
    @ViewById MfButton btnDigit2;
    @ViewById MfButton btnDigit3;
    @ViewById MfButton btnDigit4;
    @ViewById MfButton btnDigit5;
    @ViewById MfButton btnDigit6;
    @ViewById MfButton btnDigit7;
    @ViewById MfButton btnDigit8;
    @ViewById MfButton btnDigit9;
    @ViewById MfButton btnDigit0;

    @ViewById View digitalLoginView;

    @ViewById TextView titleText;
    @ViewById CircleImageView profileImage;
    @ViewById ImageView imageLogo;

    @ViewById ImageViewIon fingerPrintImage;
    @ViewById View biometryNotAllowedView;

    @ViewById TextView infoText;

    /**
     * When true, success opens DespesasActivity_ flagged as coming from a notification instead of
     * the home intent.
     */
    @Extra boolean isNotify;
    /**
     * Defaults to true; setupViews also clears it when the BIOMETRIA_ENABLED preference is false.
     */
    @Extra boolean allowBiometry = true;

    /**
     * Only changes the info text shown above the PIN.
     */
    @Extra boolean definingPassword;
    /**
     * When this or the next flag is set, success returns RESULT_OK to the caller instead of
     * navigating.
     */
    @Extra boolean validatePwd = false;

    /**
     * Also makes the fourth wrong PIN finish the screen, and makes any finish without a validated
     * PIN open AvisoFecharAppActivity.
     */
    @Extra boolean validatePwdAndExitCaseError = false;

    /**
     * Set just before finishing after a successful validation, so finish() skips the close-app
     * notice.
     */
    private boolean validationDone = false;
    /**
     * Set by PIN or fingerprint success; the next onPinChanged callback reads it and calls
     * goToNextScreen.
     */
    private boolean pinAccepted = false;
    /**
     * Counts wrong PINs; reset to zero each time the secret question is offered.
     */
    private int failedAttempts = 0;
    private boolean hasSecretQuestion;

    /**
     * Recreated in setupViews and handed to the secret question dialog, so its answer arrives in
     * onSecretQuestionResult.
     */
    private ResultReceiverIon resultReceiver;
    private DialogPerguntaSecreta secretQuestionDialog;

    /**
     * Called from onPinCompleted; an empty PIN is ignored and changes no state.
     */
    private void checkPin(String pin) {
        if (TextUtils.isEmpty(pin))
            return;

        // The stored password is compared as this hash, so the typed PIN must be hashed the same
        // way first.
        String md5 = Resources.md5(pin);
        if (md5.equals(App.getInstance().getPreferencia().getSenha())) {
            pinAccepted = true;
            // Same state the fingerprint success sets; navigation waits for the next onPinChanged
            // callback.
            pinView.setPinState(4);
        } else {
            if (validatePwdAndExitCaseError) {
                // Pre-increment: wrong PINs 1 to 3 fall through to the error state, and the fourth
                // finishes the screen; finish() then opens AvisoFecharAppActivity because
                // validationDone is still false.
                if(++failedAttempts >= 4){
                    finish();
                    return;
                }
            } else if (hasSecretQuestion) {
                // Without exit-on-error mode and without a stored question, wrong PINs are not
                // counted at all.
                failedAttempts ++;
                // after three wrong PINs, offer the secret question
                if (failedAttempts >= 3) {
                    failedAttempts = 0;
                    // The 700 ms delay lets the error state show first; the counter was reset, so
                    // three more failures offer the question again.
                    pinView.postDelayed(() -> showSecretQuestionDialog(), 700);
                }
            }

            // Error state, also reached after the secret question has been scheduled.
            pinView.setPinState(8);
        }
    }

    /**
     * Only a validated answer acts; a failed one leaves the PIN screen as it is.
     */
    private void onSecretQuestionResult(ResultReceiverIon reciver, int state, Bundle data, boolean validated){
        if(validated) {
            ConfirmDialog.create(this, R.string.validacao_realizada, R.string.info_validacao_pergunta_secreta_realizada,
                    R.string.ok, -1, new CustomDialog.ClickListener() {
                @Override
                public boolean onPositiveClick() {
                    // Clears the login-active flag on the shared preference object and saves it,
                    // then continues as if the PIN had been accepted.
                    App.getInstance().getPreferencia().setLoginAtivo(false);
                    Preferencias dal = new Preferencias();
                    dal.savePreferencia(App.getInstance().getPreferencia());
                    dal.dispose();

                    goToNextScreen();
                    return false;
                }

                @Override
                public boolean onNegativeClick() {
                    return false;
                }
            }).show();
        }
    }

    private void showSecretQuestionDialog(){
        // Uses the tag "ps", the same one setupViews looks up after the activity is recreated.
        secretQuestionDialog = DialogPerguntaSecreta.newInstance(true, resultReceiver);
        secretQuestionDialog.show(getSupportFragmentManager(), "ps");
    }

    @Override
    public void onClick(View view) {
        pinView.addDigit(((Button)view).getText().toString());
    }

    @Override
    protected String getScreenName() {
        return "LoginActivity";
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @SuppressLint("all")
    @CallSuper
    @AfterViews
    protected void setupViews() {

        // Biometry stays allowed only when both the extra and the saved preference allow it; the
        // preference defaults to true.
        allowBiometry = allowBiometry && Prefs.getBoolean("BIOMETRIA_ENABLED", true);

        if(definingPassword)
            infoText.setText(R.string.insira_senha_atual);

        fingerPrintImage.setColor(ThemeApplication.getColorFromAttr(this, R.attr.primaryTextColor));

        // A known user gets a greeting with the short name and profile picture; otherwise the app
        // logo and name are shown.
        if(UserManager.getInstance().getUser() != null){
            Glide.with(this).load(UserManager.getInstance().getUser().getImageURL()).into(profileImage);
            titleText.setText(getString(R.string.oi) + " " + UserManager.getInstance().getUser().getNomeCurto());
            profileImage.setVisibility(View.VISIBLE);
            imageLogo.setVisibility(View.GONE);
        } else {
            profileImage.setVisibility(View.GONE);
            imageLogo.setVisibility(View.VISIBLE);
            titleText.setText(R.string.app_name);
        }

        // A question counts as stored when its text is not empty; checkPin reads this to decide
        // whether to count failures.
        hasSecretQuestion = !TextUtils.isEmpty(App.getInstance().getPreferencia().getQuestion());
        resultReceiver = new ResultReceiverIon((reciver, state, data, validated) -> onSecretQuestionResult(reciver, state, data, validated));
        // Looks up an already shown dialog under the "ps" tag and passes it the fresh receiver.
        secretQuestionDialog = (DialogPerguntaSecreta) findBottomSheetDialog("ps", resultReceiver);

        btnDigit0.setOnClickListener(this);
        btnDigit1.setOnClickListener(this);
        btnDigit2.setOnClickListener(this);
        btnDigit3.setOnClickListener(this);
        btnDigit4.setOnClickListener(this);
        btnDigit5.setOnClickListener(this);
        btnDigit6.setOnClickListener(this);
        btnDigit7.setOnClickListener(this);
        btnDigit8.setOnClickListener(this);
        btnDigit9.setOnClickListener(this);

        // onPinCompleted triggers the check, while onPinChanged only moves on once pinAccepted is
        // true.
        pinView.setOnPinCallback(new PasswordPinView.OnPinCallback() {
            @Override
            public void onPinChanged(String pin) {
                if (pinAccepted)
                    goToNextScreen();
            }

            @Override
            public void onPinCompleted(String pin) {
                checkPin(pin);
            }
        });
    }

    /**
     * Reports false to BaseActivity; this screen performs the PIN check itself.
     */
    @Override
    protected boolean isPasswordCheckEnabled() {
        return false;
    }

    /**
     * Reached from PIN, fingerprint or secret question success.
     */
    protected void goToNextScreen(){
        // Normal login: clears the restored-database flag, opens the target screen and closes this
        // one.
        if(!validatePwdAndExitCaseError && !validatePwd) {
            App.getInstance().setDbRestored(false);

            Intent intent = null;
            if (isNotify)
                intent = DespesasActivity_.intentBuilder(this).fromNotification(true).get();
            else
                intent = BaseDrawerActivity.createHomeIntent(this);

            // Added to either intent, so the target always receives IS_NOTIFY.
            intent.putExtra("IS_NOTIFY", isNotify);
            startActivity(intent);
            closeActivity();

            overridePendingTransition(R.anim.fade_in, 0);
        } else{
            // Validation mode: validationDone must be set before finish(), or the close-app notice
            // would open.
            validationDone = true;
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * LoginActivity_ overrides this to run finish() through the UI-thread executor, so callers on
     * other threads can use it.
     */
    @UiThread
    void closeActivity() {
        finish();
    }

    @Override
    public void finish() {
        // Every exit passes here, including back press and the fourth failure; in exit-on-error
        // mode, leaving without a validated PIN opens AvisoFecharAppActivity with
        // FLAG_ACTIVITY_CLEAR_TOP.
        if(validatePwdAndExitCaseError && !validationDone) {
            Intent intent = new Intent(this, AvisoFecharAppActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a sensor or an enrolled fingerprint, both fingerprint views are hidden.
        if (!Reprint.isHardwarePresent() || !Reprint.hasFingerprintRegistered()) {
            digitalLoginView.setVisibility(View.GONE);
            biometryNotAllowedView.setVisibility(View.GONE);
        } else {

            if(allowBiometry) {
                fingerPrintImage.setOnClickListener(view -> showTouchSensorHint(view));
                biometryNotAllowedView.setVisibility(View.GONE);
                digitalLoginView.setVisibility(View.VISIBLE);
                // Authentication starts on every resume; onPause cancels it, so each return to the
                // screen listens again.
                Reprint.authenticate(new AuthenticationListener() {

                    private void changeColorAfterShake(Animator animator) {
                        fingerPrintImage.setAnimateColorFilter(ThemeApplication.getColorFromAttr(LoginActivity.this, R.attr.primaryTextColor));
                    }

                    @Override
                    public void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode) {
                        // Failure tints the icon with the expense accent and shakes it, and the
                        // color is restored when the shake ends.
                        fingerPrintImage.setAnimateColorFilter(ThemeApplication.getColorFromAttr(LoginActivity.this, R.attr.despesasColorAccent));
                        YoYo.with(Techniques.Shake).onEnd(animator -> changeColorAfterShake(animator)).playOn(fingerPrintImage);
                    }

                    @Override
                    public void onSuccess(int moduleTag) {
                        fingerPrintImage.setAnimateColorFilter(ThemeApplication.getColorFromAttr(LoginActivity.this, R.attr.receitasColorAccent));
                        // Same outcome as a correct PIN.
                        pinAccepted = true;
                        pinView.setPinState(4);
                    }
                });
            } else if(Prefs.getBoolean("BIOMETRIA_ENABLED", true)){
                // Only the extra forbade biometry while the preference allows it, so a notice is
                // shown; if the preference disables it, nothing is shown.
                biometryNotAllowedView.setVisibility(View.VISIBLE);
                digitalLoginView.setVisibility(View.GONE);
            } else {
                biometryNotAllowedView.setVisibility(View.GONE);
                digitalLoginView.setVisibility(View.GONE);
            }
        }
    }

    private void showTouchSensorHint(View view){
        Toast.makeText(this, R.string.toque_no_sensor_aparelho, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Login_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Login;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels the listener started in onResume, using the same hardware and enrollment test.
        if (Reprint.isHardwarePresent() && Reprint.hasFingerprintRegistered()) {
            Reprint.cancelAuthentication();
        }
    }
}
