/*
 * Shows a form that records a deposit into an income (Ganho) or builds one for an income that does
 * not exist yet. The intent extras choose the mode. "novo_ganho" returns the deposit to the caller
 * unsaved, and "ganho" supplies the income. "depositar" supplies a deposit to edit. With neither
 * income extra, the screen first opens ActGanhosDialog and waits for a pick in onActivityResult.
 * Pressing save validates the description and value, works out the recurrence key and instalment
 * value, and moves the income's value by the difference. It then either saves through Depositos or
 * hands the deposit back in the result intent.
 */
package cicero.minhasfinancas.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Depositos;
import cicero.minhasfinancas.dal.Ganhos;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.entity.Ganho;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.views.RobotoEditText;
import cicero.minhasfinancas.views.fab.FloatingActionButton;
import cicero.minhasfinancas.views.numberpicker.NumberPickerBuilder;
import cicero.minhasfinancas.views.numberpicker.NumberPickerDialogFragment;

import com.telberio.date_time_picker.datetimepicker.date.DatePickerDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.joda.time.LocalDate;

public class ActDepositar extends ActBase implements View.OnClickListener {

    private TextView lblValor;
    private Ganho.Deposito deposito;

    private EditText txtDescription;
    private RobotoEditText txtValue;
    private EditText txtData;

    /**
     * The request codes let onActivityResult tell a calculator result from an income pick.
     */
    private final int REQUEST_CALCULADORA = 1;
    private final int REQUEST_GANHO = 2;
    /**
     * Date of the deposit. It comes from the "data" extra, else today, and is replaced by the
     * edited deposit's date or a date picked in the dialog.
     */
    private LocalDate vData;
    private Ganho oGanho;
    private EditText txtNumParcelasDeposito;
    private RadioGroup radioRecorrenciaDeposito;
    private RadioGroup radioGroupOpcaoValorParcela;
    private View linearParcelasDeposito;
    private TextView txtAlertContabilizar;



    private SimpleDateFormat simpleFormat;

    /**
     * True when the deposit belongs to an income still being created, so no Ganho is read and
     * nothing is saved here.
     */
    private boolean isNovoGanho = false;

    private DatePickerDialog datePickerDialogOperacao;

    FloatingActionButton floatingActionButtonSave = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_novo_deposito);

        isNotTitle = true;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_content_clear));
        Drawable background = getResources().getDrawable(R.drawable.bkg_action_ganhos);
        getSupportActionBar().setBackgroundDrawable(background);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.verde3_flat));
        }

        Bundle extras = getIntent().getExtras();
        // With no extras the activity finishes at once and none of the views below are wired.
        if (extras == null) {
            finish();

        } else {

            // "novo_ganho" takes priority: when both extras are present, "ganho" is ignored.
            if (extras.containsKey("novo_ganho")){
                isNovoGanho = true;
            }
            else
            if (getIntent().getExtras().containsKey("ganho")) {
                oGanho = (Ganho) getIntent().getExtras().get("ganho");

            }


            if (extras.containsKey("depositar")) {
                deposito = (Ganho.Deposito) extras.get("depositar");

            }

            if (getIntent().getExtras().containsKey("data")) {
                // The extra goes through Joda's LocalDate(Object) constructor, so it must be a
                // type Joda can convert.
                vData =  new LocalDate(getIntent().getExtras().get("data"));
            }
            else
                vData = LocalDate.now();

            // Header shows the income's description, value and balance; a new income has none, so
            // that block is hidden.
            if (!isNovoGanho && oGanho != null) {

                getSupportActionBar().setTitle(getString(R.string.depositar) + " - " + oGanho.getDescricao(true));

                TextView.class.cast(findViewById(R.id.textViewItem)).setText(oGanho.getDescricao(true));
                TextView.class.cast(findViewById(R.id.textViewValue)).setText(App.formatNumberCurrency(oGanho.getValor()));
                TextView.class.cast(findViewById(R.id.textViewItemBalance)).setText(App.formatNumberCurrency(oGanho.getSaldo()));
            }
            else
            if (isNovoGanho ) {
                getSupportActionBar().setTitle(getString(R.string.depositar) + " - " + getString(R.string.novo_ganho));
                findViewById(R.id.linearLayoutDadosGanho).setVisibility(View.GONE);
            }

            simpleFormat = new SimpleDateFormat("MMM/yyyy");

            // Joda months run from 1 to 12 and Calendar months from 0 to 11, hence the -1. For
            // example, March (3) becomes Calendar month 2, so the picker opens on the current
            // vData.
            Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, vData.getYear());
                calendar.set(Calendar.MONTH, vData.getMonthOfYear() - 1);
                calendar.set(Calendar.DAY_OF_MONTH, vData.getDayOfMonth());

            datePickerDialogOperacao = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

                    try {
                        // The picker reports months from 0, so month + 1 converts back; month 11
                        // becomes December (12).
                        vData = new LocalDate( year,month + 1,day);
                        txtData.setText(App.dtFormatShortNone.format(vData.toDate()));

                        LocalDate hoje = LocalDate.now();


                        // The warning is shown only for a date after today; today itself hides it.
                        txtAlertContabilizar.setVisibility(vData.isAfter(hoje) ? View.VISIBLE : View.GONE);


                    } catch (Exception e) {

                        // Failures while applying the chosen date become an error dialog, and
                        // vData keeps any value already set.
                        App.ProgressDialogDimiss();
                        final MFDialog mfDialog = new MFDialog(ActDepositar.this);
                        mfDialog.setTextButton1(R.string.ok);
                        mfDialog.setIdIcon(R.drawable.ic_error);
                        mfDialog.setTextTitle(R.string.error);
                        mfDialog.setTextMessageStr(getString(R.string.erro_data));
                        mfDialog.show();

                    }
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);




            floatingActionButtonSave = (FloatingActionButton) findViewById(R.id.buttonSave);
            txtValue = (RobotoEditText) findViewById(R.id.txtValorDep);
            txtDescription = (EditText) findViewById(R.id.txtDescricao);

            txtData = (EditText) findViewById(R.id.txtData);

            txtNumParcelasDeposito = (EditText) findViewById(R.id.txtNumParcelasDeposito);

            radioRecorrenciaDeposito = (RadioGroup) findViewById(R.id.radioRecorrenciaDeposito);
            radioGroupOpcaoValorParcela = (RadioGroup) findViewById(R.id.radioGroupOpcaoValorParcela);
            linearParcelasDeposito = findViewById(R.id.linearParcelasDeposito);
            lblValor = (TextView) findViewById(R.id.lblValor);

            txtAlertContabilizar = (TextView) findViewById(R.id.txtAlertContabilizar);

            LocalDate hoje = LocalDate.now();


            txtAlertContabilizar.setVisibility(vData.isAfter(hoje) ? View.VISIBLE : View.GONE);


            floatingActionButtonSave.setOnClickListener(this);
            txtValue.setOnClickListener(this);
            txtData.setOnClickListener(this);
            txtNumParcelasDeposito.setOnClickListener(this);



            // Instalment controls start hidden and appear only when the instalment option is
            // checked in the listener below.
            radioGroupOpcaoValorParcela.setVisibility(View.GONE);
            linearParcelasDeposito.setVisibility(View.GONE);

            // Editing prefills the value, description and date from the existing deposit, so
            // saving later changes that object instead of making a new one.
            if (deposito != null)//for editando
            {
                vData = new LocalDate(deposito.getData());
                txtValue.setValor(deposito.getValor());
                txtDescription.setText(deposito.getDescricao());
            }

            txtData.setText(App.dtFormatShortNone.format(vData.toDate()));


            // Child index 0 is hidden for a new income and the monthly option is preselected. For
            // an income that is not monthly, child index 2 is hidden instead.
            if (isNovoGanho)
            {
                radioRecorrenciaDeposito.getChildAt(0).setVisibility(View.GONE);
                radioRecorrenciaDeposito.check(R.id.radioMensalDeposito);
            }
            else
            if (oGanho != null && !oGanho.isMensal())
            {
                radioRecorrenciaDeposito.getChildAt(2).setVisibility(View.GONE);
            }





            // The label tells whether the typed value is the total or the amount of one
            // instalment, which changes how save computes the stored value.
            radioGroupOpcaoValorParcela.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    switch (checkedId) {
                        case R.id.radioButtonValorTotal:
                            lblValor.setText(getString(R.string.valor_total_gasto));
                            break;
                        case R.id.radioButtonValorParcela:
                            lblValor.setText(getString(R.string.valor_parcela));
                            break;
                    }

                }
            });

            radioRecorrenciaDeposito.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, final int checkedId) {

                    // Each recurrence change resets the label to the plain value text, even if a
                    // value option is still checked.
                    lblValor.setText(getString(R.string.value_upper));

                    if (checkedId == R.id.radioParceladoDeposito) {

                        YoYo.with(Techniques.FadeInUp).playOn(radioGroupOpcaoValorParcela);
                        YoYo.with(Techniques.FadeInUp).playOn(linearParcelasDeposito);

                        linearParcelasDeposito.setVisibility(View.VISIBLE);
                        radioGroupOpcaoValorParcela.setVisibility(View.VISIBLE);
                    } else {
                        radioGroupOpcaoValorParcela.setVisibility(View.GONE);
                        linearParcelasDeposito.setVisibility(View.GONE);
                    }




                }
            });



            floatingActionButtonSave.animateIn();

            // With no income given, a picker for one opens at once. Cancelling it closes this
            // screen (see onActivityResult), because a deposit needs an income.
            if (oGanho == null && !isNovoGanho)
            {
                Intent i = new Intent(this, ActGanhosDialog.class);
                i.putExtra("mes", true);
                i.putExtra("is_dialog", true);
                i.putExtra("ganho_saldo", true);
                i.putExtra("depositar", true);

                startActivityForResult(i, REQUEST_GANHO);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        //Cancelado
        if (requestCode == REQUEST_GANHO && resultCode != RESULT_OK)
        {
            Toast.makeText(ActDepositar.this,R.string.transacao_cancelada,Toast.LENGTH_SHORT).show();
            finish();
        }
        else
        if (resultCode == RESULT_OK) //continua ou valor da calculadora
        {
            if (requestCode == REQUEST_CALCULADORA && data != null) {

                try {
                    // The current value is the fallback when the extra is missing, and any failure
                    // is ignored, leaving the field unchanged.
                    txtValue.setValor(data.getDoubleExtra("RESULT_EXTRA_RAW_RESULT", txtValue.getValor()));
                } catch (Exception ex) {
                }
            }
            else
            if (requestCode == REQUEST_GANHO && data != null)
            {
                // Fills the same header as the "ganho" extra path and applies the same hide rule
                // for incomes that are not monthly.
                this.oGanho = (Ganho)data.getExtras().get("ganho");

                getSupportActionBar().setTitle(getString(R.string.depositar) + " - " + oGanho.getDescricao(true));

                TextView.class.cast(findViewById(R.id.textViewItem)).setText(oGanho.getDescricao(true));
                TextView.class.cast(findViewById(R.id.textViewValue)).setText(App.formatNumberCurrency(oGanho.getValor()));
                TextView.class.cast(findViewById(R.id.textViewItemBalance)).setText(App.formatNumberCurrency(oGanho.getSaldo()));

                if (!oGanho.isMensal())
                    radioRecorrenciaDeposito.getChildAt(2).setVisibility(View.GONE);


            }


        }
    }

    /**
     * The value, instalment and date fields open pickers. Any other view, which is the save
     * button, goes through validation and saving.
     */
    @Override
    public void onClick(View view) {

        if (txtValue == view) {
            CalculatorActivity.start(ActDepositar.this, REQUEST_CALCULADORA, txtValue.getValor());
        }
        else
        if (view == txtNumParcelasDeposito) {
            NumberPickerBuilder npb = new NumberPickerBuilder()
                    .setFragmentManager(getSupportFragmentManager())
                    .setStyleResId(R.style.BetterPickersDialogFragment_Light)
                    .setPlusMinusVisibility(View.INVISIBLE)
                    .setMinNumber(1)
                    .setMaxNumber(999)
                    .setLabelText(getString(R.string.num_parcelas))
                    .setDecimalVisibility(View.INVISIBLE)
                    .addNumberPickerDialogHandler(new NumberPickerDialogFragment.NumberPickerDialogHandler() {
                        @Override
                        public void onDialogNumberSet(int reference, int number, double decimal, boolean isNegative, double fullNumber) {
                            txtNumParcelasDeposito.setText(String.valueOf(number));
                        }
                    });
            npb.show();
        }
        else
        if (view == txtData)
        {
            // Called with the same tag the date dialog is then shown under.
            removeFragmentByTag("CALENDAR_TRANSF");

            datePickerDialogOperacao.show(getSupportFragmentManager(), "CALENDAR_TRANSF");
        }
        else
        if (txtDescription.getText().toString().length() == 0) {
            txtDescription.setError(getString(R.string.obrigatorio));
        }
        else
        if (txtValue.getValor() == 0) {
            App.showAppMsg(this,getString(R.string.valor) + " " + getString(R.string.obrigatorio), Style.ALERT);
        }
        else {
            // Both DAOs are created before the try so the finally block can dispose them whatever
            // happens.
            Ganhos oGanhos =  new Ganhos();
            Depositos depositos = new Depositos();

            try {


                // Count is read only for instalments. An empty or non-numeric field throws
                // NumberFormatException, which ends in the error dialog below.
                int numParcelas = radioRecorrenciaDeposito.getCheckedRadioButtonId() == R.id.radioParceladoDeposito
                        ? Integer.parseInt(txtNumParcelasDeposito.getText().toString()) : 0;

                // A new income gets a deposit from a throwaway Ganho. Otherwise the deposit is
                // tied to oGanho. A deposit being edited is kept.
                double valorAnterior = deposito != null ? deposito.getValor() : 0;
                if (deposito == null)
                    deposito = isNovoGanho ? (new Ganho()).new Deposito() : oGanho.new Deposito();


                // Starts from the typed value; the instalment step below may replace it with a
                // share.
                deposito.setValor(txtValue.getValor());

                // Keys: "M" for monthly, "P" for instalments, "N" for any other checked option or
                // none.
                if (radioRecorrenciaDeposito.getCheckedRadioButtonId() == R.id.radioMensalDeposito)
                    deposito.setRecorrenciaKey("M");
                else
                if (radioRecorrenciaDeposito.getCheckedRadioButtonId() == R.id.radioParceladoDeposito)
                    deposito.setRecorrenciaKey("P");
                else
                    deposito.setRecorrenciaKey("N");

                // Saved as instalment 1 of the chosen count, or of 0 when not in instalments.
                deposito.setNumeroParcela(1);
                deposito.setNumeroParcelas(numParcelas);
                // With the total option, the value is split evenly; 300 over 3 instalments stores
                // 100. With the per-instalment option or none checked, the typed value is kept.
                if (numParcelas > 0 && radioGroupOpcaoValorParcela.getCheckedRadioButtonId() == R.id.radioButtonValorTotal)
                    deposito.setValor(txtValue.getValor() / numParcelas);

                if (!isNovoGanho) {
                    // Removes the deposit's previous value and adds the new one. Editing a deposit
                    // from 200 to 250 on an income of 1000 gives before = 800 and after = 1050; a
                    // new deposit of 100 gives 1000 and 1100.
                    deposito.setValorGanhoAntes(oGanho.getValor() - valorAnterior);
                    oGanho.setValor(oGanho.getValor() - valorAnterior + deposito.getValor());
                    deposito.setValorGanhoDepois(oGanho.getValor());

                    deposito.setIdGanho(oGanho.getId());
                    deposito.setNomeGanho(oGanho.getDescricao(true));
                }



                deposito.setDescricao(txtDescription.getText().toString());
                deposito.setData(vData.toDate());


                // Only an existing income is written here. For a new income the deposit travels
                // back in the result intent for the caller to store.
                if (!isNovoGanho) {
                    depositos.salvar(deposito);

                    setResult(RESULT_OK);
                    Preferencias.markUpdateFinances(true);
                }
                else
                {
                    // The launching intent is reused as the result, so its original extras also
                    // reach the caller.
                    Intent returnIntent = getIntent();

                    returnIntent.putExtra("deposito",deposito);
                    Preferencias.markUpdateFinances(true);
                    setResult(RESULT_OK,returnIntent);
                }


                floatingActionButtonSave.animateOut();
                finish();



            } catch (Exception ex) {
                // Any failure, from parsing or saving, shows its message and keeps the screen
                // open. The deposito field stays set, so a retry treats the earlier value as
                // valorAnterior and undoes its adjustment to oGanho.
                final MFDialog mfDialog = new MFDialog(this);
                mfDialog.setTextButton1(R.string.ok);
                mfDialog.setCancelable(false);
                mfDialog.setIdIcon(R.drawable.ic_error);
                mfDialog.setTextTitle(R.string.error);
                mfDialog.setTextMessageStr(ex.getMessage());
                mfDialog.show();
            } finally {
                // Disposed on success and failure alike, after the try has either finished the
                // activity or shown the error.
                depositos.Dispose();
                oGanhos.Dispose();
            }
        }
    }

    /**
     * The home button animates the save button out and then behaves like the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                floatingActionButtonSave.animateOut();
                onBackPressed();

                b = true;
                break;
            default:b = super.onOptionsItemSelected(item);
                break;
        }
        return b;

    }
}
