/*
 * Lets the user register an SMS pattern: they enter the sender number and paste a sample SMS, then
 * "Separar" splits the sample on spaces and fills three spinners with the same tokens so they can
 * mark which token is the description, the value and, for credit, the card number. Save first
 * checks that the sample was split, then validates each chosen token and stores the sample plus
 * the chosen token positions as a PadraoSMS through PadroesSMS. The enabled state of viewSpinners
 * records whether a split happened; onClickSeparar sets it and onClickLimpar clears it. A
 * preference flag shows the help text inline on the first visit and a help menu item on later
 * visits.
 */
package cicero.minhasfinancas.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.PadroesSMS;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.entity.PadraoSMS;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.views.RadioGroupMF;
import cicero.minhasfinancas.views.fab.FloatingActionButton;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class ActCadastrarPadraoSMS extends ActBase{

    private CheckBox checkBoxPadraoAtivo;
    private View viewSpinners;
    private EditText txtExemploSMS, txtNumBanco;
    private Spinner spinnerDescricao, spinnerValor, spinnerNumCartao;
    private View viewCartao;
    private RadioGroupMF radioGroupMF;
    FloatingActionButton fabSave;
    /**
     * Tokens from the last split; all three spinners share one adapter over this array, so the
     * saved indices are positions in it.
     */
    private String[] partes;
    /**
     * Preference key whose flag records that the inline help text was already shown once.
     */
    private final String PREFERENCE_AJUDA =
            "PREFERENCE_AJUDA";
    /**
     * Set when the help was already shown on an earlier visit; onCreateOptionsMenu then leaves the
     * help action visible.
     */
    boolean showMenu = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cadastrar_padrao);

        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_content_clear));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable fundoActionBar = getResources().getDrawable(R.drawable.bkg_action_configuracoes);
        getSupportActionBar().setBackgroundDrawable(fundoActionBar);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.blue_grey_900));

        TextView textViewAjuda = (TextView) findViewById(R.id.textViewExplicacao);


        TextView
                lblDescricao = (TextView) findViewById(R.id.lblDescricao),
                lblValor = (TextView) findViewById(R.id.lblValor),
                lblData = (TextView) findViewById(R.id.lblData),
                lblNumCartao = (TextView) findViewById(R.id.lblNumCartao);

        viewCartao = findViewById(R.id.viewCartao);
        viewCartao.setVisibility(View.GONE);
        radioGroupMF = (RadioGroupMF) findViewById(R.id.radioGroupOperacao);
        checkBoxPadraoAtivo = (CheckBox) findViewById(R.id.checkBoxPadraoAtivo);
        viewSpinners = findViewById(R.id.viewSpinners);
        // The enabled flag is a marker, not just UI state: false means the sample has not been
        // split yet, and onClickSave refuses to save until it is true.
        viewSpinners.setEnabled(false);

        txtExemploSMS = (EditText) findViewById(R.id.txtExemploSMS);
        txtNumBanco = (EditText) findViewById(R.id.txtNumBanco);

        spinnerDescricao = (Spinner) findViewById(R.id.spinnerDescricao);
        spinnerValor = (Spinner) findViewById(R.id.spinnerValor);
        spinnerNumCartao = (Spinner) findViewById(R.id.spinnerNumCartao);

        boolean prefCoiunt = Preferencias.getBooleanPreference(PREFERENCE_AJUDA, false);
        // First visit: the flag is stored as true and the explanation goes into the text view; on
        // later visits the text is left unset and the help menu item is offered instead.
        if(!prefCoiunt){
            Preferencias.setBooleanPreference(PREFERENCE_AJUDA, true);
            textViewAjuda.setText(Html.fromHtml(getString(R.string.explicacao_padrao_sms)));
        }
        else
        {
            showMenu = true;
        }

        radioGroupMF.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Card selection only applies to credit; the card view's visibility later decides
                // whether the card token is validated and whether its index is saved.
                if(checkedId == R.id.radioButtonCredito)
                {
                    viewCartao.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInUp).playOn(viewCartao);
                }else
                    viewCartao.setVisibility(View.GONE);
            }
        });

        lblDescricao.setText(Html.fromHtml(getString(R.string.selecione__desricao)));
        lblValor.setText(Html.fromHtml(getString(R.string.selecione__valor)));
        lblData.setText(Html.fromHtml(getString(R.string.selecione__data)));
        lblNumCartao.setText(Html.fromHtml(getString(R.string.selecione__numcartao)));

        fabSave = (FloatingActionButton) findViewById(R.id.fabSave);
        fabSave.animateIn();
    }

    public void onClickSave(View v)
    {
        if(txtNumBanco.getText().toString().isEmpty()) {
            App.showAppMsg(this ,"Informe o número do banco (remetente)", Style.ALERT);
        }else if(txtExemploSMS.getText().toString().isEmpty()) {
            App.showAppMsg(this ,"Cole um exemplo de SMS", Style.ALERT);
        }else if(!viewSpinners.isEnabled()) {
            App.showAppMsg(this ,"Clique primeiro em Separar SMS", Style.ALERT);
        }else
        {
            // The button is hidden while validating; each dialog branch animates it back in, while
            // the direct save path leaves it hidden because the activity finishes after the
            // success dialog.
            fabSave.animateOut();
            // Result codes from the validators: -1 means the token is not in the sample, 0 means
            // it is present but not a number, 1 means valid. The card is forced to 1 when its view
            // is hidden.
            int
                resultDescricao = -1, resultValor = -1, resultNumCartao = -1;

            String messageErro = "";

            resultDescricao = validarDescricao();
            resultValor = validarValor();
            if(viewCartao.getVisibility() == View.VISIBLE)
                resultNumCartao = validarCartao();
            else
                resultNumCartao = 1;//ignorar

            if(resultDescricao == -1)
                messageErro += "Descrição, ";
            if(resultValor == -1)
                messageErro += "Valor, ";
            if(resultNumCartao == -1)
                messageErro += "N° Cartão " ;

            // Missing tokens are reported together and take precedence over parse problems; for
            // example, a missing description and card give "Descrição, N° Cartão " in bold after
            // the alert text.
            if(!messageErro.isEmpty()) {
                messageErro = getString(R.string.alert_padrao_contains) + " \n<b>" + messageErro + "</b>";
                final MFDialog mfDialog = new MFDialog(ActCadastrarPadraoSMS.this);
                mfDialog.setTextButton1(R.string.ok);
                mfDialog.setIdIcon(R.drawable.ic_alert);
                mfDialog.setTextTitle(R.string.atencao);
                mfDialog.setTextMessageStr(messageErro);
                mfDialog.show();
                fabSave.animateIn();

            }else if(resultValor == 0){
                final MFDialog mfDialog = new MFDialog(ActCadastrarPadraoSMS.this);
                mfDialog.setTextButton1(R.string.ok);
                mfDialog.setIdIcon(R.drawable.ic_alert);
                mfDialog.setTextTitle(R.string.atencao);
                mfDialog.setTextMessageStr(getString(R.string.alert_padrao_valor));
                mfDialog.show();
                fabSave.animateIn();
            }
            else if(resultNumCartao == 0){
                final MFDialog mfDialog = new MFDialog(ActCadastrarPadraoSMS.this);
                mfDialog.setTextButton1(R.string.sim);
                mfDialog.setTextButton2(R.string.nao);
                mfDialog.setIdIcon(R.drawable.ic_alert);
                mfDialog.setTextTitle(R.string.confirmacao);
                mfDialog.setTextMessageStr(getString(R.string.alert_padrao_cartao));
                mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mfDialog.dismiss();
                        salvar(-1);
                    }
                });
                mfDialog.setOnclickListenerButton2(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mfDialog.dismiss();
                    }
                });
                mfDialog.show();
                fabSave.animateIn();
            }
            else
            {
                // The card spinner position is stored only for credit patterns; otherwise -1 marks
                // that there is no card.
                salvar(viewCartao.getVisibility() == View.VISIBLE ? spinnerNumCartao.getSelectedItemPosition() : -1);
            }
        }
    }

    public void onClickLimpar(View v)
    {
        // The sender number is kept; disabling viewSpinners forces a new split before the next
        // save.
        txtExemploSMS.setText("");
        viewSpinners.setEnabled(false);
        spinnerDescricao.setAdapter(null);
        spinnerValor.setAdapter(null);
        spinnerNumCartao.setAdapter(null);
    }

    public void onClickSeparar(View v)
    {
        if(txtExemploSMS.getText().toString().isEmpty()) {
            App.showAppMsg(this ,"Cole um exemplo de SMS", Style.ALERT);
            return;
        }

        viewSpinners.setEnabled(true);
        // Splitting is on single spaces, so "Compra R$ 12,50 LOJA" gives
        // ["Compra","R$","12,50","LOJA"], and two spaces in a row produce an empty token.
        partes = txtExemploSMS.getText().toString().split(" ");

        // One shared adapter keeps the index in each spinner pointing at the same token in partes.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ActCadastrarPadraoSMS.this, android.R.layout.simple_spinner_item, partes);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDescricao.setAdapter(arrayAdapter);
        spinnerValor.setAdapter(arrayAdapter);
        spinnerNumCartao.setAdapter(arrayAdapter);
    }

    /**
     * Because tokens come from the sample, the contains test fails only if the sample text was
     * edited after the split. Otherwise, commas become dots and only digits and the first dot are
     * kept before parsing. For example, "R$12,50" becomes "12.50" and returns 1, and "R$" becomes
     * "" so parseDouble throws and it returns 0.
     */
    private int validarValor()
    {
        int result;
        String textoExemplo = txtExemploSMS.getText().toString();
        String valor = spinnerValor.getSelectedItem().toString();

        if(!textoExemplo.contains(valor)) result = -1;
        else
        {
            valor = valor.replace(",", ".");

            char[] chars = valor.toCharArray();
            valor = "";
            boolean pontoAdicionado = false;
            for(int i = 0; i< chars.length; i++)
            {
                if(Character.isDigit(chars[i]) || chars[i] == '.'){
                    if(Character.isDigit(chars[i]))
                        valor += chars[i];
                    else if(chars[i] == '.' && !pontoAdicionado)
                    {
                        pontoAdicionado = true;
                        valor += chars[i];
                    }
                }
            }
            result = 0;
            try{
                Double.parseDouble(valor);
                result = 1;
            }catch (Exception ex){result = 0;}
        }
        return result;
    }

    /**
     * Non-digits are stripped before parseInt. "final:1234" becomes "1234" and returns 1, while
     * "****" becomes "" and returns 0. A digit run too long for an int also throws and returns 0.
     */
    private int validarCartao()
    {
        int result;
        String textoExemplo = txtExemploSMS.getText().toString();
        String numCartao = spinnerNumCartao.getSelectedItem().toString();

        if(!textoExemplo.contains(numCartao))
            result = -1;
        else
        {
            numCartao =  numCartao.replaceAll("\\D+","");
            result = 0;
            try{
                Integer.parseInt(numCartao);
                result = 1;
            }catch (Exception ex){result = 0;}

        }
        return result;
    }

    /**
     * The description has no format rule; it only has to appear in the current sample text.
     */
    private int validarDescricao()
    {
        int result;
        String textoExemplo = txtExemploSMS.getText().toString();
        String descricao = spinnerDescricao.getSelectedItem().toString();
        if(!textoExemplo.contains(descricao))
            result = -1;
        else
            result = 1;
        return result;
    }
    /**
     * Builds the pattern from the current controls, persists it, and disposes the DAO. The
     * non-cancelable success dialog makes the caller receive RESULT_OK only after the user presses
     * OK.
     */
    private void salvar(int indexNumCartao)
    {
        PadraoSMS oPadraoSMS = new PadraoSMS();
        oPadraoSMS.setExemplo(txtExemploSMS.getText().toString());
        oPadraoSMS.setNumeroBanco(txtNumBanco.getText().toString());
        oPadraoSMS.setIndexDescricao(spinnerDescricao.getSelectedItemPosition());
        oPadraoSMS.setIndexNumCartao(indexNumCartao);
        oPadraoSMS.setIndexValor(spinnerValor.getSelectedItemPosition());
        oPadraoSMS.setEnabled(checkBoxPadraoAtivo.isChecked());
        oPadraoSMS.setCredito(radioGroupMF.getCheckedRadioButtonId() == R.id.radioButtonCredito ? true : false);

        PadroesSMS padroesSMS = new PadroesSMS();
        padroesSMS.salvar(oPadraoSMS);
        padroesSMS.Dispose();

        final MFDialog mfDialog = new MFDialog(ActCadastrarPadraoSMS.this);
        mfDialog.setTextButton1(R.string.ok);
        mfDialog.setCancelable(false);
        mfDialog.setIdIcon(R.drawable.ic_sucess);
        mfDialog.setTextTitle(R.string.sucesso);
        mfDialog.setTextMessageStr(getString(R.string.padrao_salvo_com_sucesso));
        mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mfDialog.dismiss();
                ActCadastrarPadraoSMS.this.setResult(RESULT_OK);
                ActCadastrarPadraoSMS.this.finish();
            }
        });
        mfDialog.show();
    }

    /**
     * Inicializa o menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ajuda, menu);
        // On the first visit the explanation is already inline, so the help action is hidden.
        if(!showMenu)
            menu.findItem(R.id.action_ajuda).setVisible(false);
        return true;
    }

    /**
     * Trata a seleção do menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_ajuda:
                final Intent intent = new Intent(this, ActAjuda.class);
                // The help screen receives the string resource id, not the text itself.
                intent.putExtra("id_ajuda", R.string.explicacao_padrao_sms);
                startActivity(intent);
                break;
            case android.R.id.home:
                fabSave.animateOut();
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }


    @Override
    public void onDestroy()
    {
        // Hides the keyboard for both input fields before the views are torn down.
        App.HideSoftKeyboard(txtNumBanco);
        App.HideSoftKeyboard(txtExemploSMS);
        super.onDestroy();
    }
}
