/*
 * Collects a four-character password on a keypad, asks for it a second time, and stores it when
 * both entries match. Each key press fills the leftmost hidden box of txtChar1 to txtChar4. The
 * box shows a bullet and keeps the key's text in its tag, so the number of visible boxes is the
 * number of characters typed. After every key press verificarSenha checks for a full set.
 * senhaEmAndamento 0 means the first entry and 1 means the confirmation. After the confirmation,
 * salvar uses ValidaSenha to compare the two entries, saves the password through Preferencias, and
 * offers to share it before finishing with result 1.
 */
package cicero.minhasfinancas.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.views.ImageButtonIon;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_login)
public class ActDefinirSenha extends Activity implements View.OnClickListener {

    //region Variáveis
    //region Designer
    @ViewById
    ImageButtonIon btnExit;
    @ViewById
    ImageButton btnC;
    @ViewById
    TextView txtChar1;
    @ViewById
    TextView txtChar2;
    @ViewById
    TextView txtChar3;
    @ViewById
    TextView txtChar4;
    @ViewById
    TextView txtInfo;

    @ViewById
    Button btn01;
    @ViewById
    Button btn02;
    @ViewById
    Button btn03;
    @ViewById
    Button btn04;
    @ViewById
    Button btn05;
    @ViewById
    Button btn06;
    @ViewById
    Button btn07;
    @ViewById
    Button btn08;
    @ViewById
    Button btn09;
    @ViewById
    Button btn00;

    //endregion

    @InstanceState
    byte senhaEmAndamento = 0;

    @InstanceState
    String senha1 = "";

    /**
     * Each reset puts senha1 back to "" and this field back to "1". The two values differ, so they
     * never compare equal until both entries have actually been typed.
     */
    @InstanceState
    String senha2 = "1";

    /**
     * Kept as a field, so it still holds the last chosen box between clicks; onClick only
     * overwrites it when one of its visibility checks matches.
     */
    TextView textView = null;
    //endregion



    //region Métodos
    @AfterViews
    void afterViewsDefinirSenha()
    {
        // All keys plus clear and exit share onClick, which tells them apart by comparing view
        // identity against these fields.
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

        App.showAppMsg(this,getString(R.string.senha_tam_minimo),Style.INFO);
    }

    /**
     * Runs only after the second entry. If ValidaSenha fails, nothing is saved and the screen has
     * already been reset for a new first entry.
     */
    private void salvar() {

        if(ValidaSenha(senha1,senha2))
        {
            App.ProgressDialogShow(this,getString(R.string.please_wait));

            try {
                Preferencias oPreferenciasDAO = new Preferencias();
                oPreferenciasDAO.SalvarSenha(senha1,false);
                oPreferenciasDAO.Dispose();

                // Copied to a final local because the finally block below clears senha1 before the
                // user can tap Yes, and the listener must still see the password.
                final String senhaDefinida = senha1;

                final MFDialog mfDialog = new MFDialog(this);
                mfDialog.setTextButton1(R.string.sim);
                mfDialog.setTextButton2(R.string.nao);
                mfDialog.setIdIcon(R.drawable.ic_question);
                mfDialog.setTextTitle(R.string.sucesso);
                mfDialog.setCancelable(false);
                mfDialog.setTextMessage(R.string.senha_definida);
                // Yes sends the password as plain text through the system share chooser, then
                // closes the dialog and finishes.
                mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");

                        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.senha) + " " + getString(R.string.app_name));
                        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.senha) + ":  " + senhaDefinida);

                        startActivity(Intent.createChooser(sendIntent, getString(R.string.enviar)));
                        mfDialog.dismiss();

                        // A result of 1 marks a password as set. That value equals
                        // RESULT_FIRST_USER, not RESULT_OK (-1), so the caller must test for 1.
                        setResult(1);
                        finish();
                    }
                });
                mfDialog.setOnclickListenerButton2(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mfDialog.dismiss();
                        setResult(1);
                        finish();
                    }
                });
                mfDialog.show();
            }
            catch(Exception ex)
            {
                final MFDialog mfDialog = new MFDialog(this);
                mfDialog.setTextButton1(R.string.ok);
                mfDialog.setIdIcon(R.drawable.ic_alert);
                mfDialog.setTextTitle(R.string.atencao);
                mfDialog.setTextMessageStr(ex.getMessage() + "\n" + ex.getStackTrace());
                mfDialog.show();
                App.Vibrate(60);
            }
            finally
            {
                // Runs after both success and failure, so the screen always returns to the
                // first-entry step with empty buffers. The dialog shown above stays open while the
                // progress dialog is dismissed.
                senha1 = "";
                senha2 = "1";
                senhaEmAndamento = 0;
                App.ProgressDialogDimiss();

            }
        }



    }

    /**
     * The only rule checked is equality. For example, "1234" then "1243" gives senhas_diferentes,
     * two vibrations, cleared boxes and step 0. senha1 and senha2 are left as they are, and the
     * next first entry overwrites senha1.
     */
    private boolean ValidaSenha(String senha1,String senha2)
    {
        boolean valid = false;
        String messageError = "";

        if(!senha1.equals(senha2))
            messageError += App.getResourceString(R.string.senhas_diferentes);

        if(!messageError.equals(""))
        {
            App.Vibrate(50);
            App.showAppMsg(this,messageError, Style.ALERT);

            txtInfo.setText(R.string.digite_senha);

            senhaEmAndamento = 0;
            App.Vibrate(80);
            txtChar1.setVisibility(View.INVISIBLE);
            txtChar2.setVisibility(View.INVISIBLE);
            txtChar3.setVisibility(View.INVISIBLE);
            txtChar4.setVisibility(View.INVISIBLE);

        }
        else{
            valid = true;
        }

        return valid;
    }

    /**
     * Acts only once all four boxes are visible; with fewer it just gives key feedback.
     */
    private void verificarSenha()
    {
        //Verifica se está tudo preenchido
        if (  txtChar1.getVisibility() == View.VISIBLE &&
              txtChar2.getVisibility() == View.VISIBLE &&
              txtChar3.getVisibility() == View.VISIBLE &&
              txtChar4.getVisibility() == View.VISIBLE )
                    {
                        //Verifica se está em andamento
                        if (senhaEmAndamento==0){

                            senhaEmAndamento = 1;

                            App.Vibrate(25);
                            txtInfo.setText(R.string.entre_senha_novamente);

                            //salva a primeira senha inserida
                            senha1 = txtChar1.getTag().toString() + txtChar2.getTag().toString() + txtChar3.getTag().toString() + txtChar4.getTag().toString();

                            //limpa os campos para digitar novamente
                            txtChar1.setVisibility(View.INVISIBLE);
                            txtChar2.setVisibility(View.INVISIBLE);
                            txtChar3.setVisibility(View.INVISIBLE);
                            txtChar4.setVisibility(View.INVISIBLE);


                        }else {
                            //segunda entrada da senha

                            senha2 = txtChar1.getTag().toString() + txtChar2.getTag().toString() + txtChar3.getTag().toString() + txtChar4.getTag().toString();

                            salvar();

                        }


                    }
        else{
            // Per-key vibration follows the user preference, while the 25 ms vibration on
            // completing the first entry always happens.
            if(App.getPreferencias().isVibrarTeclas())
            App.Vibrate(25);
        }
    }


    @Override
    public void onBackPressed() {
        // During confirmation, back discards the first entry and restarts at step 0 instead of
        // leaving. Only from step 0 does it cancel the screen.
        if (senhaEmAndamento == 1) {
            App.Vibrate();
            senhaEmAndamento = 0;
            senha1 = "";
            senha2 = "1";
            txtChar1.setVisibility(View.INVISIBLE);
            txtChar2.setVisibility(View.INVISIBLE);
            txtChar3.setVisibility(View.INVISIBLE);
            txtChar4.setVisibility(View.INVISIBLE);
            txtInfo.setText(R.string.digite_senha);
        }
        else {

            setResult(RESULT_CANCELED);
            finish();
        }
    }

    //endregion

    @Override
    public void onClick(View v) {

        // Boxes fill left to right, so the rightmost visible box holds the last key typed, and
        // clearing it works like a backspace.
        if (v == btnC)
        {
            //Limpa a última entrada
            if (txtChar4.getVisibility() == View.VISIBLE)
                textView = txtChar4;
            else
            if (txtChar3.getVisibility() == View.VISIBLE)
                textView = txtChar3;
            else
            if (txtChar2.getVisibility() == View.VISIBLE)
                textView = txtChar2;
            else
                if (txtChar1.getVisibility() == View.VISIBLE)
                    textView = txtChar1;

            if (textView!=null) {
                textView.setVisibility(View.INVISIBLE);
            }
        }
        else
        if(v == btnExit)
        {
                // Exit follows the same two-step rule as onBackPressed, except that it always
                // vibrates first.
                App.Vibrate();
            if (senhaEmAndamento == 1) {
                senhaEmAndamento = 0;
                senha1 = "";
                senha2 = "1";
                txtChar1.setVisibility(View.INVISIBLE);
                txtChar2.setVisibility(View.INVISIBLE);
                txtChar3.setVisibility(View.INVISIBLE);
                txtChar4.setVisibility(View.INVISIBLE);
                txtInfo.setText(R.string.digite_senha);
            }
            else {

                setResult(RESULT_CANCELED);
                finish();
            }

        }
        else { //traatará o Buttons númericos

            //Define qual caixa de texto ficará visível
            if (txtChar1.getVisibility() == View.INVISIBLE)
                textView = txtChar1;
            else
            if (txtChar2.getVisibility() == View.INVISIBLE)
                textView = txtChar2;
            else
            if (txtChar3.getVisibility() == View.INVISIBLE)
                textView =   txtChar3;
            else
            if (txtChar4.getVisibility() == View.INVISIBLE)
                textView =  txtChar4;

            //se alguma caixa invisível encontrada
            if (textView!=null) {

                YoYo.with(Techniques.SlideInUp).duration(200).playOn(textView);

                textView.setVisibility(View.VISIBLE);
                textView.setText("•");
                // The tag keeps the pressed button's text. verificarSenha later joins the four
                // tags in box order, so keys A, B, C, D give "ABCD".
                textView.setTag(((Button) v).getText().toString());

            }


            // Called after every key press, so the fourth key immediately either stores the first
            // entry or triggers salvar.
            verificarSenha();
        }
    }


}
