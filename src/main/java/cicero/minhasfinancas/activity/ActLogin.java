/*
 * Shows a four-digit PIN keypad and checks the typed code against the stored password hash. Each
 * digit button fills the next empty slot among txtChar1 to txtChar4, where a visible slot means
 * filled and its tag holds the digit. The C button empties the last filled slot. Once all four
 * slots are filled, verificarSenha joins the tags and passes them to entrar. Depending on the
 * extras, a match either opens the app or returns RESULT_OK to the caller. In
 * validatePwdAndExitCaseERROR mode, the overridden finish sends the user to ActAvisoFecharApp
 * whenever this screen closes without a correct code.
 */
package cicero.minhasfinancas.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.util.Resources;
import cicero.minhasfinancas.views.ImageButtonIon;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_login)
public class ActLogin extends ActBase implements View.OnClickListener {

    @Extra
    boolean isNotify = false;
    /**
     * With this flag, wrong codes are counted, and closing without a correct code leads to
     * ActAvisoFecharApp.
     */
    @Extra
    boolean validatePwdAndExitCaseERROR;    //Valida a senha e, apos erros seguidos, fecha o app
    @Extra
    boolean validatePwd = false; // apenas valida a senha e devolve o resultado

    @ViewById
    Button btn00, btn01, btn02, btn03, btn04;
    @ViewById
    Button btn05, btn06, btn07, btn08, btn09;
    @ViewById
    ImageButton btnC;
    @ViewById
    TextView txtChar1, txtChar2, txtChar3, txtChar4;
    @ViewById
    View txtInfo;
    @ViewById
    ImageButtonIon btnExit;

    //Indica que a senha digitada foi validada
    boolean pwdCorrect = false;
    /**
     * Counts wrong codes, but only in validatePwdAndExitCaseERROR mode, so in other modes the user
     * can retry without limit.
     */
    private int countError = 0;
    /**
     * A field, not a local, so the slot chosen by one click stays set until a later click picks
     * another.
     */
    TextView textView = null;

    @AfterViews
    void afterViewsActLogin() {

        btn00.setOnClickListener(this);
        btn01.setOnClickListener(this);
        btn02.setOnClickListener(this);
        btn03.setOnClickListener(this);
        btn04.setOnClickListener(this);
        btn05.setOnClickListener(this);
        btn06.setOnClickListener(this);
        btn07.setOnClickListener(this);
        btn08.setOnClickListener(this);
        btn09.setOnClickListener(this);
        btnC.setOnClickListener(this);
        btnExit.setOnClickListener(this);
    }

    private void entrar(Context c, String pwd) {

        if (TextUtils.isEmpty(pwd)) {
            txtInfo.startAnimation(AnimationUtils.loadAnimation(c, R.anim.shake));
        } else {

            // Only the MD5 hash is compared, so the stored password preference must hold the hash
            // of the code, not the code itself.
            String senhaDigitada = Resources.MD5Pwd(pwd);

            if (senhaDigitada.equals(App.getPreferencias().getSenha())) {

                // In either validation mode the caller only wants the result, so the app is not
                // started.
                if (validatePwdAndExitCaseERROR || validatePwd) {
                    pwdCorrect = true;
                    setResult(Activity.RESULT_OK);
                    finish();
                } else
                    startApp();

            } else {

                if (validatePwdAndExitCaseERROR) {
                    countError++;
                }

                // With validatePwdAndExitCaseERROR, the fourth wrong code brings countError from 3
                // to 4 and closes the screen. Because pwdCorrect is still false, the overridden
                // finish then opens ActAvisoFecharApp.
                if (countError >= 4)
                    finish();
                else {

                    App.Vibrate(80);
                    // Hiding all four slots empties the entry so the next digit starts again at
                    // txtChar1.
                    txtChar1.setVisibility(View.INVISIBLE);
                    txtChar2.setVisibility(View.INVISIBLE);
                    txtChar3.setVisibility(View.INVISIBLE);
                    txtChar4.setVisibility(View.INVISIBLE);
                    txtInfo.startAnimation(AnimationUtils.loadAnimation(c, R.anim.shake));
                }
            }
        }
    }

    private void startApp() {

        Intent intent;

        if (isNotify) {
            intent = new Intent(this, ActGastosDialog.class);
        } else {
            intent = ActMain_.intent(this).get();
        }
        // IS_NOTIFY is passed to both targets, so the opened screen can tell whether it came from
        // a notification.
        intent.putExtra("IS_NOTIFY", isNotify);
        App.Vibrate();
        fechar();
        startActivity(intent);
    }

    @Override
    public void finish() {

        // This covers every way of closing, including back, the exit button and too many errors,
        // so the warning screen opens whenever the exit-on-error mode ends without a correct code.
        if (validatePwdAndExitCaseERROR && !pwdCorrect) {

            Intent intent = new Intent(this, ActAvisoFecharApp.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.finish();
    }

    @UiThread
    void fechar() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes through fechar rather than the default path, so it passes through the
        // overridden finish and its exit-on-error check.
        fechar();
    }

    private void verificarSenha() {

        // The code is only checked once all four slots are filled; the tags are joined in slot
        // order, so pressing 1, 9, 0, 5 gives "1905".
        if (txtChar1.getVisibility() == View.VISIBLE && txtChar2.getVisibility() == View.VISIBLE &&
                txtChar3.getVisibility() == View.VISIBLE && txtChar4.getVisibility() == View.VISIBLE) {

            entrar(this, txtChar1.getTag().toString() +
                    txtChar2.getTag().toString() +
                    txtChar3.getTag().toString() +
                    txtChar4.getTag().toString());
        }
    }

    @Override
    public void onClick(View view) {

        if (view == btnC) {

            // Searching from the fourth slot down finds the most recently filled one, so C erases
            // digits in reverse order of entry.
            if (txtChar4.getVisibility() == View.VISIBLE)
                textView = txtChar4;
            else if (txtChar3.getVisibility() == View.VISIBLE)
                textView = txtChar3;
            else if (txtChar2.getVisibility() == View.VISIBLE)
                textView = txtChar2;
            else if (txtChar1.getVisibility() == View.VISIBLE)
                textView = txtChar1;

            if (textView != null)
                textView.setVisibility(View.INVISIBLE);

        } else if (view == btnExit) {

            App.Vibrate(8);
            fechar();

        } else {

            // Any other click is a digit button; searching from the first slot up picks the next
            // empty one.
            if (txtChar1.getVisibility() == View.INVISIBLE)
                textView = txtChar1;
            else if (txtChar2.getVisibility() == View.INVISIBLE)
                textView = txtChar2;
            else if (txtChar3.getVisibility() == View.INVISIBLE)
                textView = txtChar3;
            else if (txtChar4.getVisibility() == View.INVISIBLE)
                textView = txtChar4;

            if (textView != null) {
                YoYo.with(Techniques.SlideInUp).duration(200).playOn(textView);
                textView.setVisibility(View.VISIBLE);
                textView.setText("\u2022");
                // The slot shows a bullet while its tag keeps the button's digit, which
                // verificarSenha reads back.
                textView.setTag(((Button) view).getText().toString());
            }
            verificarSenha();
        }
    }

}
