/*
 * PIN screen that sets a new password in two entries. The first completed PIN is stored and
 * passwordStep moves to 1. The second completed PIN is compared with it: a mismatch shows a toast
 * and restarts, and a match sets the pin view to state 4. When the pin view reports a change at
 * step 1, a secret-question dialog opens. Its receiver saves the first PIN and finishes with
 * RESULT_OK, or restarts entry. The ten digit buttons feed the pin view through onClick.
 */
package cicero.minhasfinancas.activity.seguranca;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.dialog.DialogPerguntaSecreta;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.PasswordPinView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@SuppressLint({})
@EActivity
public class DefinirSenhaActivity extends BaseActivity implements View.OnClickListener {

    // 0 while waiting for the first entry and 1 while waiting for the confirmation. It is saved in
    // instance state so a rotation does not lose the step.
    @InstanceState
    byte passwordStep = 0;

    @InstanceState
    String firstPassword = "";
    // The reset values of the two entries differ from each other.
    @InstanceState
    String secondPassword = "1";

    @ViewById
    PasswordPinView pinView;
    @ViewById
    Button button1;
    @ViewById
    Button button2;
    @ViewById
    Button button3;
    @ViewById
    Button button4;
    @ViewById
    Button button5;
    @ViewById
    Button button6;
    @ViewById
    Button button7;
    @ViewById
    Button button8;
    @ViewById
    Button button9;
    @ViewById
    Button button0;
    @ViewById
    TextView infoText;
    @ViewById
    View clearButton;
    @ViewById
    View exitButton;
    @ViewById
    View biometryView;
    @ViewById
    CircleImageView profileImage;
    @ViewById
    ImageView logoImage;
    @ViewById
    TextView titleText;
    @ViewById
    View biometryWarning;
    // Read from the "definindoNovaSenha" extra. It chooses between the new-password prompt and the
    // enter-password prompt.
    @Extra
    boolean definingNewPassword;

    // Looked up again by the tag "ps" in setupViews, so a dialog that outlives a recreation gets
    // this activity's receiver.
    private DialogPerguntaSecreta secretQuestionDialog;

    // Sets RESULT_CANCELED, so leaving after a restart reports a cancel. It also puts back the
    // prompt, step 0 and both reset values.
    private void resetPasswordEntry() {
        setResult(RESULT_CANCELED);
        if (definingNewPassword)
            infoText.setText(R.string.insira_nova_senha);
        else
            infoText.setText(R.string.digite_senha);

        passwordStep = 0;

        firstPassword = "";
        secondPassword = "1";
    }

    // On success, the first PIN is saved with a false flag, and the screen finishes with
    // RESULT_OK. If saving throws, the error is recorded and shown, the device vibrates for 60 ms
    // and entry restarts. dispose runs in the finally block on both paths. When the dialog reports
    // failure, the pin view goes to state 1 and entry restarts.
    private ResultReceiverIon secretQuestionReceiver = new ResultReceiverIon(new ResultReceiverIon.OnResultReceiverListener() {
        @Override
        public void onResultReceived(ResultReceiverIon resultReceiver, int resultCode, Bundle resultData, boolean success) {
            if (success) {
                Preferencias pref = new Preferencias();
                try {
                    pref.savePassword(firstPassword, false);
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    AlertDialog.showMessage(DefinirSenhaActivity.this, getString(R.string.error), e.getMessage());
                    UIUtils.vibrateFor(60);
                    resetPasswordEntry();
                } finally {
                    pref.dispose();
                }
            } else {
                pinView.setPinState(1);
                resetPasswordEntry();
            }
        }
    });

    // Returns true only when both strings are equal. For example, "1234" against "1243" sets pin
    // state 8, shows the senhas_diferentes toast, resets to step 0 and returns false.
    private boolean checkPasswordsMatch(String password1, String password2) {
        String passwordMatchInfo = "";

        if (!password1.equals(password2)) {
            passwordMatchInfo += getString(R.string.senhas_diferentes);
            pinView.setPinState(8);
        }

        if (!passwordMatchInfo.equals("")) {
            Toast.makeText(this, passwordMatchInfo, Toast.LENGTH_SHORT).show();
            resetPasswordEntry();
            return false;
        }

        return true;
    }

    private void confirmPassword() {
        boolean passwordsMatch = checkPasswordsMatch(firstPassword, secondPassword);
        if (!passwordsMatch)
            return;

        // State 4 is set only after the two entries match.
        pinView.setPinState(4);
    }

    @AfterViews
    void setupViews() {
        if (definingNewPassword) {
            infoText.setText(R.string.insira_nova_senha);
        }
        // Biometric login and its warning are hidden because this screen only defines a PIN.
        biometryView.setVisibility(View.GONE);
        biometryWarning.setVisibility(View.GONE);

        // With a signed-in user, the screen shows the profile photo through Glide and a greeting
        // with the short name. Otherwise it shows the logo and the app name.
        if (UserManager.getInstance().getUser() != null) {
            Glide.with(this).load(UserManager.getInstance().getUser().getImageURL()).into(profileImage);
            titleText.setText(getString(R.string.oi) + " " + UserManager.getInstance().getUser().getNomeCurto());
            profileImage.setVisibility(View.VISIBLE);
            logoImage.setVisibility(View.GONE);
        } else {
            profileImage.setVisibility(View.GONE);
            logoImage.setVisibility(View.VISIBLE);
            titleText.setText(R.string.app_name);
        }

        // Clear and exit are hidden, and only the ten digit buttons get this listener below.
        clearButton.setVisibility(View.INVISIBLE);
        exitButton.setVisibility(View.INVISIBLE);

        secretQuestionDialog = (DialogPerguntaSecreta) findBottomSheetDialog("ps", secretQuestionReceiver);

        button0.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        pinView.setOnPinCallback(new PasswordPinView.OnPinCallback() {
            @Override
            public void onPinChanged(String pin) {
                // second entry confirmed: ask for the secret question before saving
                if (passwordStep == 1) {
                    secretQuestionDialog = DialogPerguntaSecreta.newInstance(false, secretQuestionReceiver);
                    secretQuestionDialog.show(getSupportFragmentManager(), "ps");
                }
            }

            @Override
            public void onPinCompleted(String pin) {
                // First completed entry: the PIN is stored, the step moves to 1, the device
                // vibrates for 25 ms, and the prompt changes with a 600 ms bounce. The pin view
                // goes to state 1 for the second entry. Any later completion is treated as the
                // confirmation.
                if (passwordStep == 0) {
                    passwordStep = 1;

                    UIUtils.vibrateFor(25);

                    infoText.setText(R.string.entre_senha_novamente);

                    YoYo.with(Techniques.Bounce).duration(600).interpolate(new AccelerateDecelerateInterpolator()).playOn(infoText);

                    firstPassword = pin;
                    pinView.setPinState(1);
                } else {
                    secondPassword = pin;
                    confirmPassword();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // At the confirmation step, Back restarts entry instead of leaving. At step 0 it cancels
        // and closes.
        if (passwordStep == 1) {
            resetPasswordEntry();
            pinView.setPinState(1);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected String getScreenName() {
        return "DefinirSenhaActivity";
    }

    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            pinView.removeLastDigit();
        } else if (v == exitButton) {
            setResult(RESULT_CANCELED);
            finish();
        } else
            pinView.addDigit(((Button) v).getText().toString());
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Login_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Login;
    }
}
