/*
 * Drives a form that creates a new Ganho or edits one passed in the launching Intent, and writes
 * it through the Ganhos DAO. onCreate wires the widgets and fills them either from the edited
 * Ganho or from defaults. Checkbox and radio listeners keep the recurrence, balance, keep-balance
 * and bank-account options consistent with each other. The save button goes through
 * salvarCadastroEdicao to one of two paths: SalvarGanho for new entries, which can write a run of
 * monthly installments, or EditarGanho, which may ask for confirmations before SalvarGanhoEditado
 * updates, adds or deletes installments. Child screens for type, calculator, balance target and
 * monthly deposit report back through onActivityResult into shared fields such as
 * tipoGanhoSelecionado, ganhoDescontar and depositoMensal.
 */
package cicero.minhasfinancas.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Depositos;
import cicero.minhasfinancas.dal.Ganhos;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.dal.TiposGanho;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.entity.Ganho;
import cicero.minhasfinancas.entity.TipoGanho;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.util.dialog.MFToast;
import cicero.minhasfinancas.util.dialog.ShowTip;
import cicero.minhasfinancas.views.RadioGroupMF;
import cicero.minhasfinancas.views.RobotoCheckBox;
import cicero.minhasfinancas.views.RobotoEditText;
import cicero.minhasfinancas.views.fab.FloatingActionButton;
import cicero.minhasfinancas.views.numberpicker.NumberPickerBuilder;
import cicero.minhasfinancas.views.numberpicker.NumberPickerDialogFragment;

import com.telberio.date_time_picker.datetimepicker.date.DatePickerDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

/**
 * Acts as the click listener for the form's buttons and fields and as the date picker's callback.
 * The state shared between callbacks lives in fields, chiefly oGanho (the record being edited or
 * built), editMode, vDataRecebimento, and the flags that EditarGanho's dialogs set before
 * SalvarGanhoEditado reads them.
 */
public class ActNovoGanho extends ActBase implements OnClickListener, DatePickerDialog.OnDateSetListener {

	/**
	 * Created first on today's date and recreated in onCreate whenever a date arrives in the
	 * extras. Its months are zero-based, so onDateSet adds one to the month and the recreations
	 * subtract one from Joda's month.
	 */
	DatePickerDialog datePickerDialogVencimento;
    SimpleDateFormat simpleFormat;
    private Button btnTipo, btnTransferirSaldo;
    private ImageButton btnCategoriaAdd, btnRemoverGanho, btnRemoverDepositoMensal;
    private TextView txtDateNew, lblValor, textViewAvisoDeposito;
    private EditText txtDescricao, txtDataVencimento, txtNumParcelasGanhos,txtObs;
    private static long back_pressed;
    /**
     * Turns the launch timestamp built in SalvarGanho into the text form that date4j's DateTime is
     * constructed from.
     */
    private SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private boolean continuar = true;
    /**
     * deleteParcelas and altereParcelasFuturas are set by EditarGanho and its confirmation
     * dialogs, then read by SalvarGanhoEditado. They decide whether installments are deleted and
     * whether a value change is passed on to Ganhos.Atualizar for later installments.
     */
    private boolean deleteParcelas = false;
    private boolean altereParcelasFuturas = false;
    private CheckBox chkSalvarContinuar;
    private boolean ganhoSalvo = false;
    /**
     * True only when the extras carried a "Ganho" to edit. It hides save-and-continue and sends
     * the save through EditarGanho instead of SalvarGanho.
     */
    private boolean editMode = false;
    private boolean isCallCalendar = false;
    private String nameCalendar = "";
    private int numParcelas = 0;
    private ScrollView scrollNovaFinanca;
    private RobotoCheckBox chkPadraoDescontar, chkSomarTotal, chkContaBancaria, chkManterSaldoComoValor, chkAtualizarDiaParcelas, chkGerarSaldo;
    RadioGroupMF radioRecorrenciaGanhos,radioGroupOpcaoValorParcela;
    private LinearLayout linearParcelasGanhos, linearTransferirSaldoPara;
    private NumberPickerBuilder npb;
    private View linearLayoutManterSaldo, linearCadastrarDepositoMensal;
    /**
     * Reference date handed to Ganhos.Atualizar. It comes from the "DataFixoCorrente" extra or,
     * when extras exist without that key, from today.
     */
    private LocalDate dataFixoCorrente = null;
    /**
     * Request codes that onActivityResult compares against to tell which child screen answered.
     */
    private final int REQUEST_ACTTIPOGANHOLISTAGEM = 1, REQUEST_ACT_GANHO_TRANSFERIR = 2, REQUEST_CALCULADORA = 3, REQUEST_CADASTRO_DEPOSITO_MENSAL = 4;
    /**
     * oGanho is the record the form writes into: the edited one, or a new one on each save.
     * ganhoDescontar is the other Ganho chosen to take the balance, kept null when the choice
     * would be oGanho itself.
     */
    private Ganho oGanho, ganhoDescontar;
    /**
     * Receipt date chosen on the form. It starts at App.getDataInicial and is replaced from the
     * extras or by onDateSet; both save paths copy it into the record.
     */
    private LocalDate vDataRecebimento;
    /**
     * Deposit returned by the deposit screen. salvarDeposito stores it only while the bank-account
     * box is checked.
     */
    private Ganho.Deposito depositoMensal;
    private Button btnCadastrarDepositoMensal;
    private boolean isOnCreate = true;
    private boolean chkContaBancariaChanged = false;

    RobotoEditText txtValor;
    TipoGanho tipoGanhoSelecionado;
    FloatingActionButton floatingActionButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.act_novo_ganho);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_content_clear));

        // Marks the finances for update as soon as the screen opens. cancelarCadastroEdicao clears
        // the mark again, so only a path that leaves without cancelling keeps it.
        Preferencias.markUpdateFinances(true);

        Drawable drawableBackground = getResources().getDrawable(R.drawable.bkg_action_ganhos);
        getSupportActionBar().setBackgroundDrawable(drawableBackground);

        // setStatusBarColor exists from Lollipop on, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.verde3_flat));
        }

        // The keyboard mode follows App.isHaveAnyProduct: adjust-pan when it returns false, start
        // hidden when it returns true.
        if (!App.isHaveAnyProduct()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        linearLayoutFrameAds = (LinearLayout) findViewById(R.id.linearADS);

        // The default result is OK. The cancel path, the limit dialog and failed edits replace it
        // with RESULT_CANCELED.
        setResult(RESULT_OK);

        // The tips are chained. The balance tip is requested only when the first call returns
        // true, and the third only when the second call does.
        boolean novo_ganho_tip = ShowTip.showTip(this, null, true, R.string.novo_ganho, R.string.tip_novo_ganho, "TIP_NOVO_GANHO");

        if (novo_ganho_tip) {
            boolean showTipBalance = ShowTip.showTip(this, null, true, R.string.gerar_saldo, R.string.tip_saldo_gerado, "TIP_GERAR_SALDO");
            if (showTipBalance) {
                ShowTip.showTip(this, null, true, R.string.dica, R.string.dica_saldo, "TIP_GERAR_SALDO2");
            }
        }

        simpleFormat = new SimpleDateFormat("MMM/yyyy");

        final Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is already zero-based, which is what the picker takes, so today's month
        // passes straight through.
        datePickerDialogVencimento = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);

        chkSalvarContinuar = (CheckBox) findViewById(R.id.chkSalvarContinuar);

        vDataRecebimento = new LocalDate(App.getDataInicial());

        Bundle extras = getIntent().getExtras();

        linearCadastrarDepositoMensal = findViewById(R.id.linearCadastrarDepositoMensal);
        linearCadastrarDepositoMensal.setVisibility(View.GONE);

        btnCadastrarDepositoMensal = (Button) findViewById(R.id.btnCadastrarDepositoMensal);
        textViewAvisoDeposito = (TextView) findViewById(R.id.textViewAvisoDeposito);
        textViewAvisoDeposito.setVisibility(View.GONE);
        btnRemoverDepositoMensal = (ImageButton) findViewById(R.id.btnRemoverDeposito);
        txtDescricao = (EditText) findViewById(R.id.txtDescricao);

        txtValor = (RobotoEditText) findViewById(R.id.txtValor);
        // The value starts at zero. Tapping the field opens the calculator rather than the
        // keyboard, through onClick.
        txtValor.setValor(0);
        txtDataVencimento = (EditText) findViewById(R.id.txtData);

        txtObs = (EditText) findViewById(R.id.txtObs);
        txtNumParcelasGanhos = (EditText) findViewById(R.id.txtNumParcelasGanhos);
        chkAtualizarDiaParcelas = (RobotoCheckBox) findViewById(R.id.chkAtualizarDiaParcelas);
        chkSomarTotal = (RobotoCheckBox) findViewById(R.id.chkSomarTotal);
        chkPadraoDescontar = (RobotoCheckBox) findViewById(R.id.chkPadraoDescontado);
        chkGerarSaldo = (RobotoCheckBox) findViewById(R.id.chkGerarSaldo);
        // New entries default to generating a balance, with the box locked. Only the monthly
        // recurrence, or loading a record that generates one, enables it.
        chkGerarSaldo.setChecked(true);
        chkGerarSaldo.setEnabled(false);
        chkContaBancaria = (RobotoCheckBox) findViewById(R.id.chkContaBancaria);
        chkManterSaldoComoValor = (RobotoCheckBox) findViewById(R.id.chkManterSaldo);

        linearLayoutManterSaldo = findViewById(R.id.linearLayoutManterSaldo);

        radioRecorrenciaGanhos = (RadioGroupMF) findViewById(R.id.radioRecorrenciaGanhos);
        btnCategoriaAdd = (ImageButton) findViewById(R.id.btnAddCategoria);
        btnRemoverGanho = (ImageButton) findViewById(R.id.btnRemoverGanho);
        btnTransferirSaldo = (Button) findViewById(R.id.btnTransferirSaldoPara);

        scrollNovaFinanca = (ScrollView) findViewById(R.id.scrollNovaFinanca);
        btnTipo = (Button) findViewById(R.id.btnTipo);
        linearParcelasGanhos = (LinearLayout) findViewById(R.id.linearParcelasGanhos);
        linearTransferirSaldoPara = (LinearLayout) findViewById(R.id.linearTransferirSaldoPara);
        linearTransferirSaldoPara.setVisibility(View.VISIBLE);
        radioGroupOpcaoValorParcela = (RadioGroupMF) findViewById(R.id.radioGroupOpcaoValorParcela);
        radioGroupOpcaoValorParcela.setVisibility(View.GONE);
        linearParcelasGanhos.setVisibility(View.GONE);
        txtDateNew = (TextView) findViewById(R.id.lblData);
        lblValor = (TextView) findViewById(R.id.lblValor);

        TextView txtApenasDiaAlert = (TextView) findViewById(R.id.txtApenasDiaAlert);
        txtApenasDiaAlert.setVisibility(View.GONE);

        // The field first shows today's date. The extras below may replace both the text and
        // vDataRecebimento.
        App.setTextData(txtDataVencimento, LocalDate.now().toDate(), false);
        chkPadraoDescontar.setVisibility(View.GONE);
        linearLayoutManterSaldo.setVisibility(View.GONE);

        // When App.isHaveResourcesGains returns false, the installment option is hidden, leaving
        // only none and monthly. limparControles shows the group's second child again when the
        // call returns true.
        if (!App.isHaveResourcesGains()) {
            View view = radioRecorrenciaGanhos.findViewById(R.id.radioParceladoGanhos);
            view.setVisibility(View.GONE);
        }

        // Relabels the value field to say whether it holds the total or one installment. In edit
        // mode the label is left as it was set while loading.
        radioGroupOpcaoValorParcela.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!editMode) {
                    switch (checkedId) {
                        case R.id.radioButtonValorTotal:
                            lblValor.setText(getString(R.string.valor_total_ganho));
                            break;
                        case R.id.radioButtonValorParcela:
                            lblValor.setText(getString(R.string.valor_parcela));
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // Each recurrence change first resets the dependent widgets (installments, balance
        // options, bank account, deposit panel) to their no-recurrence state; then each case turns
        // on what it needs. This listener is attached before the extras are read, so the check
        // calls made while loading an edited Ganho can run it too.
        radioRecorrenciaGanhos.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				linearParcelasGanhos.setVisibility(View.GONE);
                radioGroupOpcaoValorParcela.setVisibility(View.GONE);
				lblValor.setText(getString(R.string.value_upper));
                chkPadraoDescontar.setVisibility(View.GONE);
                linearLayoutManterSaldo.setVisibility(View.GONE);

				chkGerarSaldo.setEnabled(false);
                chkContaBancaria.setChecked(false);
                toogleViewVisible(linearCadastrarDepositoMensal, false);
                chkPadraoDescontar.setChecked(false);
                chkManterSaldoComoValor.setChecked(false);

				switch (checkedId) {
					case R.id.radioParceladoGanhos:

                        // Installments: shows the count and the total-or-installment choice,
                        // forces balance generation on and locked, and relabels the value
                        // according to whichever value option is already checked.
                        YoYo.with(Techniques.FadeInUp).playOn(radioGroupOpcaoValorParcela);
                        YoYo.with(Techniques.FadeInUp).playOn(linearParcelasGanhos);

                        linearParcelasGanhos.setVisibility(View.VISIBLE);
                        radioGroupOpcaoValorParcela.setVisibility(View.VISIBLE);
                        chkGerarSaldo.setChecked(true);
                        chkGerarSaldo.setEnabled(false);
                        chkContaBancaria.setChecked(false);
                        linearTransferirSaldoPara.setVisibility(View.VISIBLE);

                        toogleViewVisible(linearCadastrarDepositoMensal, false);

                        switch (radioGroupOpcaoValorParcela.getCheckedRadioButtonId()) {
                            case R.id.radioButtonValorTotal:
                                lblValor.setText(getString(R.string.valor_total_ganho));
                                break;
                            case R.id.radioButtonValorParcela:
                                lblValor.setText(getString(R.string.valor_parcela));
                                break;
                            default:
                                break;
                        }

						break;
					// Monthly: the only case that leaves balance generation for the user to
					// toggle. While editing, the saved bank-account and keep-balance flags are
					// restored, because the reset above cleared them.
					case R.id.radioMensal:

                        chkPadraoDescontar.setVisibility(View.VISIBLE);
                        linearLayoutManterSaldo.setVisibility(View.VISIBLE);

						chkGerarSaldo.setEnabled(true);

                        if (editMode && oGanho != null) {
                            chkManterSaldoComoValor.setChecked(oGanho.isManterSaldo());
                            chkContaBancaria.setChecked(oGanho.isContaBancaria());

                            // Keep-balance is locked for a bank-account record, whose mode already
                            // checks it.
                            chkManterSaldoComoValor.setEnabled(oGanho.isContaBancaria() ? false : true);
                        }

                    break;
                    // No recurrence: balance generation is forced on and locked, as with
                    // installments.
                    default:

                        chkGerarSaldo.setChecked(true);
                        chkGerarSaldo.setEnabled(false);
                        linearTransferirSaldoPara.setVisibility(View.VISIBLE);

                        break;
                }
            }
        });

        txtDataVencimento.setOnClickListener(this);
        btnTipo.setOnClickListener(this);
        btnCategoriaAdd.setOnClickListener(this);
        txtValor.setOnClickListener(this);
        txtNumParcelasGanhos.setOnClickListener(this);
        btnRemoverGanho.setOnClickListener(this);
        btnTransferirSaldo.setOnClickListener(this);

        btnCadastrarDepositoMensal.setOnClickListener(this);
        btnRemoverDepositoMensal.setOnClickListener(this);

        // Without extras none of these branches run and dataFixoCorrente stays null. The form then
        // saves as a new entry without the default type applied.
        if (extras != null) {

            if (extras.containsKey("DataNew")) {
                vDataRecebimento = DateUtils.adaptarData((LocalDate) extras.get("DataNew"), 1);
                App.setTextData(txtDataVencimento, vDataRecebimento.toDate(), false);
            }

            if (extras.containsKey("DataFixoCorrente")) {
                dataFixoCorrente = (LocalDate) extras.get("DataFixoCorrente");
            } else {
                dataFixoCorrente = LocalDate.now();
            }

            // Edit mode fills every widget from the passed Ganho. Order matters here because later
            // blocks override earlier ones. Balance generation is set first, then bank account and
            // keep-balance switch it off, and the recurrence checks can rerun the recurrence
            // listener on top of that.
            if (extras.containsKey("Ganho")) {

                getSupportActionBar().setTitle(R.string.editando_ganho);
                txtDateNew.setText(App.getResourceString(R.string.data_receber_upper));

                editMode = true;
                chkSalvarContinuar.setVisibility(View.GONE);
                oGanho = (Ganho) extras.get("Ganho");

                // The record's type is shown on the button and kept in tipoGanhoSelecionado so the
                // edit saves it back.
                setTipoGanho(oGanho.getTipoGanho());

                txtDescricao.setText(oGanho.getDescricao(false));
                txtValor.setValor(oGanho.getValor());

                vDataRecebimento = new LocalDate(oGanho.getDataVencReceb());
                App.setTextData(txtDataVencimento, vDataRecebimento.toDate(), false);

                // Reopens the picker on the saved date. getMonthOfYear runs 1-12 while the picker
                // wants 0-11, so a March date (3) is passed as month 2.
                datePickerDialogVencimento = DatePickerDialog.newInstance(this, vDataRecebimento.getYear(), vDataRecebimento.getMonthOfYear()-1, vDataRecebimento.getDayOfMonth(), true);

                chkGerarSaldo.setChecked(oGanho.isGerarSaldo());

                if (oGanho.isGerarSaldo()) {
                    linearTransferirSaldoPara.setVisibility(View.VISIBLE);
                    chkGerarSaldo.setEnabled(true);

                    // A balance target other than the record itself is loaded by id. If it cannot
                    // be loaded, the record falls back to itself, which setGanhoTransferirSaldo
                    // stores as a null ganhoDescontar.
                    if (oGanho.getId() != oGanho.getIdGanhoSaldo()) {

                        Ganhos oGanhosDAO = new Ganhos();
                        ganhoDescontar = oGanhosDAO.Carregar(oGanho.getIdGanhoSaldo(), new Date());
                        oGanhosDAO.Dispose();

                        if (ganhoDescontar == null) {
                            setGanhoTransferirSaldo(oGanho);
                        } else {
                            setGanhoTransferirSaldo(ganhoDescontar);
                        }


                    } else {
                        setGanhoTransferirSaldo(oGanho);
                    }
                } else {
                    linearTransferirSaldoPara.setVisibility(View.GONE);
                }

                // A bank-account record has its balance generation cleared and locked, the target
                // row hidden, the recurrence set to monthly and the deposit panel offered.
                if (oGanho.isContaBancaria()) {
                    chkGerarSaldo.setChecked(false);
                    chkGerarSaldo.setEnabled(false);

                    linearTransferirSaldoPara.setVisibility(View.GONE);
                    chkManterSaldoComoValor.setEnabled(false);
                    radioRecorrenciaGanhos.check(R.id.radioMensal);
                    linearParcelasGanhos.setVisibility(View.GONE);
                    toogleViewVisible(linearCadastrarDepositoMensal, true);
                }

                // Keeping the balance as the value also rules out generating one, so the box is
                // cleared and locked.
                if (oGanho.isManterSaldo()) {
                    chkGerarSaldo.setChecked(false);
                    chkGerarSaldo.setEnabled(false);
                    linearTransferirSaldoPara.setVisibility(View.GONE);
                }

                if (!oGanho.isMensal()){
                    chkPadraoDescontar.setVisibility(View.GONE);
                    linearLayoutManterSaldo.setVisibility(View.GONE);
                } else {
                    chkPadraoDescontar.setVisibility(View.VISIBLE);
                    linearLayoutManterSaldo.setVisibility(View.VISIBLE);
                }

                // These setChecked calls do not trigger the three checkbox listeners, which are
                // attached only after this block.
                chkContaBancaria.setChecked(oGanho.isContaBancaria());
                chkManterSaldoComoValor.setChecked(oGanho.isManterSaldo());

                // isNenhuma, then isParcelado, and otherwise monthly pick the recurrence radio.
                // For installments the label says the value is per installment, because the stored
                // value is one installment's share.
                if (oGanho.isNenhuma()) {

                    radioRecorrenciaGanhos.check(R.id.radioNenhumaGanhos);
                    chkManterSaldoComoValor.setEnabled(false);

                } else if (oGanho.isParcelado()) {

                    lblValor.setText(getString(R.string.valor_parcela));

                    radioRecorrenciaGanhos.check(R.id.radioParceladoGanhos);
                    linearParcelasGanhos.setVisibility(View.VISIBLE);

                    txtNumParcelasGanhos.setText(String.valueOf(oGanho.getNumParcelas()));

                } else {

                    radioRecorrenciaGanhos.check(R.id.radioMensal);
                    chkPadraoDescontar.setChecked(oGanho.isPadraoDescontar());
                    txtApenasDiaAlert.setVisibility(View.VISIBLE);
                    chkManterSaldoComoValor.setEnabled(oGanho.isContaBancaria() ? false : true);

                }

				txtObs.setText(oGanho.getObs());
				// The checkbox is the inverse of isSomarTotal: checked means the record is left
				// out of the total. Both save paths invert it back.
				chkSomarTotal.setChecked(!oGanho.isSomarTotal());

			} else if (extras.containsKey("NewGanho")) {

                // New entry: the default type is applied, and its name may switch the form
                // straight to monthly bank-account or keep-balance settings.
                getSupportActionBar().setTitle(R.string.novo_ganho);
                txtDateNew.setText(App.getResourceString(R.string.data_receber_upper));
                setTipoPadrao();

                // A "data" extra fixes the receipt date, sets isCallCalendar, and recreates the
                // picker on that date.
                if (extras.containsKey("data")) {
				    Date data = (Date) extras.get("data");
				    isCallCalendar = true;
				    vDataRecebimento = new LocalDate(data);
				    App.setTextData(txtDataVencimento, vDataRecebimento.toDate(), false);
                    datePickerDialogVencimento = DatePickerDialog.newInstance(this, vDataRecebimento.getYear(), vDataRecebimento.getMonthOfYear()-1, vDataRecebimento.getDayOfMonth(), true);
                }

				// When App.isHavePackageResources returns false, the count of Ganhos for the
				// receipt date is checked. At 30 or more, a dialog that cannot be cancelled closes
				// the screen with RESULT_CANCELED.
				if (!App.isHavePackageResources()) {
                    Ganhos ganhos = new Ganhos();

                    int qtdGanhos = ganhos.getQuantidadeGanhosValidacao(vDataRecebimento.toDate());
                    ganhos.Dispose();

                    if (qtdGanhos >= 30) {

                        final MFDialog mfDialog = new MFDialog(this);
                        mfDialog.setIdIcon(R.drawable.ic_sad);
                        mfDialog.setCancelable(false);
                        mfDialog.setTextTitle(R.string.oh);
                        mfDialog.setTextMessage(R.string.limite_ganhos);
                        mfDialog.setTextButton1(R.string.ok);
                        mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mfDialog.dismiss();
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        });
                        mfDialog.show();
                    }
                }
				txtDescricao.requestFocus();
			} else {
                // Extras that hold neither "Ganho" nor "NewGanho" close the screen at once.
                finish();
            }
		}

        // The three checkbox listeners are attached only after loading, so the programmatic checks
        // above do not cascade through them. Generating a balance excludes both bank-account mode
        // and keep-balance, and reveals the row where the receiving Ganho is picked.
        chkGerarSaldo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chkContaBancaria.setChecked(false);

                    toogleViewVisible(linearCadastrarDepositoMensal, false);
                    chkManterSaldoComoValor.setChecked(false);
                    linearTransferirSaldoPara.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInUp).playOn(linearTransferirSaldoPara);
                } else {
                    linearTransferirSaldoPara.setVisibility(View.GONE);
                }
            }
        });

        // Keep-balance and balance generation exclude each other. Checking keep-balance clears and
        // hides generation, and generation stays enabled only while neither keep-balance nor bank
        // account is checked.
        chkManterSaldoComoValor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                chkGerarSaldo.setEnabled(!isChecked && !chkContaBancaria.isChecked());

                if (isChecked) {
                    chkGerarSaldo.setChecked(false);
                    linearTransferirSaldoPara.setVisibility(View.GONE);
                }
            }
        });

        // Bank-account mode presets the form: the value is relabelled as the opening balance;
        // installments and balance target are hidden; generation is off; default-discount and
        // keep-balance are on; the recurrence is forced to monthly. In edit mode the deposit panel
        // appears only when App.isHaveResourcesGains returns true.
        chkContaBancaria.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                ShowTip.showTip(ActNovoGanho.this, null, true, R.string.conta_bancaria_title, R.string.conta_bancaria_tip, "TIP_CONTA_BANCARIA");

                chkGerarSaldo.setEnabled(!chkManterSaldoComoValor.isChecked());

                if (isChecked) {

                    chkContaBancariaChanged = true;

                    lblValor.setText(getString(R.string.saldo_inicial));

                    if (!editMode || (editMode && App.isHaveResourcesGains()))
                        toogleViewVisible(linearCadastrarDepositoMensal, true);

                    toogleViewVisible(chkPadraoDescontar, true);

                    toogleViewVisible(linearParcelasGanhos, false);
                    toogleViewVisible(linearTransferirSaldoPara, false);

                    toogleViewVisible(radioGroupOpcaoValorParcela, false);
                    chkGerarSaldo.setChecked(false);
                    chkPadraoDescontar.setChecked(true);
                    chkManterSaldoComoValor.setChecked(true);
                    radioRecorrenciaGanhos.check(R.id.radioMensal);

                } else {
                    lblValor.setText(getString(R.string.value_upper));
                    linearCadastrarDepositoMensal.setVisibility(View.GONE);
                }

                // Keep-balance is offered only for monthly records and is locked while
                // bank-account mode is on. For any other recurrence its row is hidden and
                // disabled.
                if (radioRecorrenciaGanhos.getCheckedRadioButtonId() == R.id.radioMensal) {
                    linearLayoutManterSaldo.setVisibility(View.VISIBLE);
                    chkManterSaldoComoValor.setEnabled(!isChecked ? true : false);
                } else {
                    linearLayoutManterSaldo.setVisibility(View.GONE);
                    chkManterSaldoComoValor.setEnabled(false);
                }
            }
        });

        // The year range is applied to whichever picker instance exists at this point. Recreations
        // made while reading the extras come earlier, so they get the range too.
        datePickerDialogVencimento.setYearRange(1985, 2036);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.buttonSave);
        floatingActionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View viewAtual) {
                floatingActionButton.animateOut();
                salvarCadastroEdicao();
                // Whenever the form stays open (a refused field, a confirmation asked, save and
                // continue), the button comes back for the next save.
                if (!isFinishing())
                    floatingActionButton.animateIn();
            }
        });
        floatingActionButton.animateIn();
	}

    /**
     * Sets the visibility together with a matching YoYo animation, fade-in-up to show and
     * fade-out-down to hide. Callers use it where the change should be animated and plain
     * setVisibility elsewhere.
     */
    private void toogleViewVisible(View view, boolean visible) {
        if (visible) {
            YoYo.with(Techniques.FadeInUp).playOn(view);
            view.setVisibility(View.VISIBLE);
        } else {
            YoYo.with(Techniques.FadeOutDown).playOn(view);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the shared nova_financa menu: renames the add-category item, hides the new-Ganho
     * item, and shows help only when the idioma resource string is "pt".
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nova_financa, menu);
        menu.findItem(R.id.cadastrar_categoria).setTitle(getString(R.string.novo_tipo));
        menu.findItem(R.id.action_novo_ganho).setVisible(false);
        menu.findItem(R.id.action_ajuda).setVisible(getString(R.string.idioma).equals("pt"));
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumido;
        switch (item.getItemId()) {
            // Home behaves like back, so both go through cancelarCadastroEdicao.
            case android.R.id.home:
                onBackPressed();
                consumido = true;
                break;
            case R.id.action_ajuda:
                Intent intent_ajuda = new Intent(this, ActAjuda.class);
                intent_ajuda.putExtra("id_ajuda", R.string.ajuda_inserir_ganho);
                startActivity(intent_ajuda);
                consumido = true;
                break;
            case R.id.cadastrar_categoria:
                Intent intent = new Intent(this, ActTipoGanhoAdicionar.class);
                startActivity(intent);

                consumido = true;
                break;
            default:
                consumido = super.onOptionsItemSelected(item);
                break;
        }
        return consumido;
    }

    /**
     * isOnCreate turns false once creation has fully completed.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        isOnCreate = false;
    }

	/**
	 * Decides which confirmations an edit needs before SalvarGanhoEditado runs. Four cases are
	 * tried in order. First, leaving installments: confirm, then delete them. Second, lowering the
	 * installment count: confirm, then possibly ask about future installments. Third, changing the
	 * value of an installment that is not the last: ask whether later ones change too. Otherwise
	 * the edit is saved directly. Each answer sets the flags that SalvarGanhoEditado reads.
	 */
	private void EditarGanho() {

		// The flags are reset on each attempt. deleteParcelas starts false and
		// altereParcelasFuturas true, so a plain save reports future installments as changing
		// unless the user answers no.
		continuar = true;
		deleteParcelas = !continuar;
		altereParcelasFuturas = true;
		ganhoSalvo = false;

		// -1 means no count applies, because the installments row is hidden or the field is empty.
		// This keeps the lowered-count case from matching.
		int numParcelas = -1;

		if (linearParcelasGanhos.getVisibility() == View.VISIBLE)
			if (!txtNumParcelasGanhos.getText().toString().equals(""))
				numParcelas = Integer.parseInt(txtNumParcelasGanhos.getText().toString());

		// Case one: the record was saved as installments but another recurrence is now checked.
		// Answering yes sets deleteParcelas so SalvarGanhoEditado removes the installments.
		if (oGanho.getRecorrencia().equals(getString(R.string.rec_parcelado)) && radioRecorrenciaGanhos.getCheckedRadioButtonId() != R.id.radioParceladoGanhos) {
			final MFDialog mfDialog = new MFDialog(this);
			mfDialog.setTextButton1(R.string.sim);
			mfDialog.setTextButton2(R.string.nao);
			mfDialog.setIdIcon(R.drawable.ic_alert);
			mfDialog.setTextTitle(R.string.atencao);
			mfDialog.setTextMessage(R.string.alterar_ganho_mensal);
			mfDialog.setOnclickListenerButton2(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ganhoSalvo = false;
					mfDialog.dismiss();
				}
			});

			mfDialog.setOnclickListenerButton1(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mfDialog.dismiss();
					try {
						deleteParcelas = true;
						SalvarGanhoEditado();
						setResult(RESULT_OK);
					} catch (final Exception e) {
						App.ProgressDialogDimiss();
						setResult(RESULT_CANCELED);
						// Messages starting with '*' count as already reported on the form, so no
						// error dialog is shown for them.
						if (e.getMessage().charAt(0) != '*') {

							final MFDialog mfDialog1 = new MFDialog(ActNovoGanho.this);
							mfDialog1.setTextButton1(R.string.ok);
							mfDialog1.setCancelable(false);
							mfDialog1.setIdIcon(R.drawable.ic_error);
							mfDialog1.setTextTitle(R.string.error);
							mfDialog1.setTextMessageStr(e.getMessage());
							mfDialog1.show();
						}
					}
				}
			});

			mfDialog.show();

        } else if (numParcelas != -1 && numParcelas < oGanho.getNumParcelas()) {
            // Case two: the new count is lower than the saved one, for example 12 down to 8. After
            // yes, the value question of case three may still be asked before saving.
            final MFDialog mfDialog = new MFDialog(this);
            mfDialog.setTextButton1(R.string.sim);
            mfDialog.setTextButton2(R.string.nao);
            mfDialog.setIdIcon(R.drawable.ic_alert);
            mfDialog.setTextTitle(R.string.atencao);
            mfDialog.setTextMessage(R.string.deletar_algumas_parcelas);
            mfDialog.setOnclickListenerButton2(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mfDialog.dismiss();
                }
            });

            mfDialog.setOnclickListenerButton1(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mfDialog.dismiss();

                    // Same test as case three: a changed, non-zero value on an installments record
                    // whose current installment comes before the last, for example installment 3
                    // of 10.
                    if (txtValor.getValor() != oGanho.getValor() && txtValor.getValor() != 0
                            && oGanho.getRecorrencia().equals(getString(R.string.rec_parcelado))
                            && oGanho.getNumParcela() < oGanho.getNumParcelas()) {

                        final MFDialog mfDialog = new MFDialog(ActNovoGanho.this);
                        mfDialog.setTextButton1(R.string.sim);
                        mfDialog.setTextButton2(R.string.nao);
                        mfDialog.setIdIcon(R.drawable.ic_alert);
                        mfDialog.setTextTitle(R.string.atencao);
                        mfDialog.setTextMessage(R.string.alterar_parcelas_futuras_ganhos);
                        mfDialog.setOnclickListenerButton2(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mfDialog.dismiss();
                                try {
                                    // No sets altereParcelasFuturas false, which
                                    // SalvarGanhoEditado passes on to Ganhos.Atualizar.
                                    altereParcelasFuturas = false;
                                    SalvarGanhoEditado();
                                    setResult(RESULT_OK);

                                } catch (Exception e) {
                                    App.ProgressDialogDimiss();
                                    setResult(RESULT_CANCELED);
                                    if (e.getMessage().charAt(0) != '*') {

                                        final MFDialog mfDialog1 = new MFDialog(ActNovoGanho.this);
                                        mfDialog1.setTextButton1(R.string.ok);
                                        mfDialog1.setCancelable(false);
                                        mfDialog1.setIdIcon(R.drawable.ic_error);
                                        mfDialog1.setTextTitle(R.string.error);
                                        mfDialog1.setTextMessageStr(e.getMessage());
                                        mfDialog1.show();
                                    }
                                }
                            }

                        });

                        mfDialog.setOnclickListenerButton1(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mfDialog.dismiss();
                                try {
                                    altereParcelasFuturas = true;
                                    SalvarGanhoEditado();
                                    setResult(RESULT_OK);
                                } catch (Exception e) {
                                    App.ProgressDialogDimiss();
                                    setResult(RESULT_CANCELED);
                                    if (e.getMessage().charAt(0) != '*') {

                                        final MFDialog mfDialog1 = new MFDialog(ActNovoGanho.this);
                                        mfDialog1.setTextButton1(R.string.ok);
                                        mfDialog1.setCancelable(false);
                                        mfDialog1.setIdIcon(R.drawable.ic_error);
                                        mfDialog1.setTextTitle(R.string.error);
                                        mfDialog1.setTextMessageStr(e.getMessage());
                                        mfDialog1.show();
                                    }
                                }
                            }
                        });
                        mfDialog.show();
                    } else {
                        try {
                            SalvarGanhoEditado();
                            setResult(RESULT_OK);
                        } catch (Exception e) {
                            App.ProgressDialogDimiss();
                            setResult(RESULT_CANCELED);
                            if (e.getMessage().charAt(0) != '*') {

                                final MFDialog mfDialog1 = new MFDialog(ActNovoGanho.this);
                                mfDialog1.setTextButton1(R.string.ok);
                                mfDialog1.setCancelable(false);
                                mfDialog1.setIdIcon(R.drawable.ic_error);
                                mfDialog1.setTextTitle(R.string.error);
                                mfDialog1.setTextMessageStr(e.getMessage());
                                mfDialog1.show();
                            }
                        }
                    }
                }
            });
            mfDialog.show();
        } else if (txtValor.getValor() != oGanho.getValor() && txtValor.getValor() != 0
                && oGanho.getRecorrencia().equals(getString(R.string.rec_parcelado))
                && oGanho.getNumParcela() < oGanho.getNumParcelas()) {

            // Case three with an unchanged or raised count: asks whether the new value also
            // applies to later installments. Yes and no differ only in altereParcelasFuturas.
            final MFDialog mfDialog = new MFDialog(this);
            mfDialog.setTextButton1(R.string.sim);
            mfDialog.setTextButton2(R.string.nao);
            mfDialog.setIdIcon(R.drawable.ic_alert);
            mfDialog.setTextTitle(R.string.atencao);
            mfDialog.setTextMessage(R.string.alterar_parcelas_futuras_ganhos);
            mfDialog.setOnclickListenerButton2(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mfDialog.dismiss();
                    try {
                        altereParcelasFuturas = false;
                        SalvarGanhoEditado();
                        setResult(RESULT_OK);

                    } catch (Exception e) {
                        App.ProgressDialogDimiss();
                        setResult(RESULT_CANCELED);
                        if (e.getMessage().charAt(0) != '*') {

                            final MFDialog mfDialog1 = new MFDialog(ActNovoGanho.this);
                            mfDialog1.setTextButton1(R.string.ok);
                            mfDialog1.setCancelable(false);
                            mfDialog1.setIdIcon(R.drawable.ic_error);
                            mfDialog1.setTextTitle(R.string.error);
                            mfDialog1.setTextMessageStr(e.getMessage());
                            mfDialog1.show();
                        }
                    }
                }

            });

            mfDialog.setOnclickListenerButton1(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mfDialog.dismiss();
                    try {
                        altereParcelasFuturas = true;
                        SalvarGanhoEditado();
                        setResult(RESULT_OK);
                    } catch (Exception e) {
                        App.ProgressDialogDimiss();
                        setResult(RESULT_CANCELED);
                        if (e.getMessage().charAt(0) != '*') {

                            final MFDialog mfDialog1 = new MFDialog(ActNovoGanho.this);
                            mfDialog1.setTextButton1(R.string.ok);
                            mfDialog1.setCancelable(false);
                            mfDialog1.setIdIcon(R.drawable.ic_error);
                            mfDialog1.setTextTitle(R.string.error);
                            mfDialog1.setTextMessageStr(e.getMessage());
                            mfDialog1.show();
                        }
                    }
                }
            });
            mfDialog.show();

        } else {
            // Case four: nothing needs confirming, so the edit is saved at once.
            try {
                SalvarGanhoEditado();
                setResult(RESULT_OK);
            } catch (Exception e) {
                App.ProgressDialogDimiss();
                setResult(RESULT_CANCELED);
                if (e.getMessage().charAt(0) != '*') {

                    final MFDialog mfDialog = new MFDialog(this);
                    mfDialog.setTextButton1(R.string.ok);
                    mfDialog.setCancelable(false);
                    mfDialog.setIdIcon(R.drawable.ic_error);
                    mfDialog.setTextTitle(R.string.error);
                    mfDialog.setTextMessageStr(e.getMessage());
                    mfDialog.show();
                }
            }
        }
	}

	/**
	 * Validates the form, copies it into oGanho and updates it, then adds or deletes installments
	 * to match the new count. The work goes through runOnUiThread; called from the UI thread, as
	 * here, the runnable runs right away, before this method returns. On success it saves any
	 * monthly deposit, sets App.UPDATE_DATA and finishes. On a validation error the screen stays
	 * open.
	 */
	private void SalvarGanhoEditado() throws Exception {
		App.ProgressDialogShow(this, getString(R.string.please_wait));

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Ganhos oGanhoDAO = new Ganhos();

				Log.i("Minhas Finan?as", "Validando Ganho...");

                boolean erro = false;

				txtDescricao.setText(txtDescricao.getText().toString().trim());
				String descricao = txtDescricao.getText().toString();

				if (DataParameter.stripQuotes(descricao).equals("")) {
				    txtDescricao.setError(getString(R.string.obrigatorio));
					erro = true;
					Log.v("Minhas Finan?as", "Erro Descri??o");
				} else {
					// Only the first character is upper-cased and the rest is kept, so "salary
					// bonus" is stored as "Salary bonus". The text field keeps what was typed,
					// trimmed.
					Character pLetra = txtDescricao.getText().toString().charAt(0);
					String texto = pLetra.toString().toUpperCase();
					String nomeEidtText = txtDescricao.getText().toString();
					for (int indice = 1; indice < nomeEidtText.length(); indice++) {
						texto += nomeEidtText.charAt(indice);
					}

					oGanho.setDescricao(texto);
					Log.v("Minhas Finan?as", "Descri??o correta!");
				}

				String recorrencia;

				switch (radioRecorrenciaGanhos.getCheckedRadioButtonId()) {
				case R.id.radioParceladoGanhos:
					recorrencia = getString(R.string.rec_parcelado);
					break;
				case R.id.radioMensal:
					recorrencia = getString(R.string.rec_mensal);
					break;
				default:
					recorrencia = getString(R.string.rec_nenhuma);
					break;
				}

				// vEraMensal means monthly before and not monthly now. vEraMensalFixo means
				// installments before and monthly now, while editing.
				boolean vEraMensal = oGanho.getRecorrencia().equals(getString(R.string.rec_mensal)) && !recorrencia.equals(getString(R.string.rec_mensal));
				boolean vEraMensalFixo = editMode && oGanho.getRecorrencia().equals(getString(R.string.rec_parcelado)) && recorrencia.equals(getString(R.string.rec_mensal));
				
				// These flags must be computed before setRecorrencia overwrites the old recurrence
				// they compare against; a failed validation puts the old recurrence back, so a
				// retry computes them again.
				boolean vPassouParaParcelado = !oGanho.getRecorrencia().equals(getString(R.string.rec_parcelado)) && recorrencia.equals(getString(R.string.rec_parcelado));				
				String recorrenciaAnterior = oGanho.getRecorrencia();
				oGanho.setRecorrencia(recorrencia);

                // Default-discount is stored only while its checkbox is visible, so a hidden but
                // checked box saves false.
                oGanho.setPadraoDescontar(chkPadraoDescontar.isChecked() && chkPadraoDescontar.getVisibility() == View.VISIBLE);

				int numParcelas = 0;
				// While the installments row is shown, an empty count, "0" or "1" is refused, so a
				// series needs at least 2. Text that fails to parse is refused as well.
				if (linearParcelasGanhos.getVisibility() == View.VISIBLE
						&& (txtNumParcelasGanhos.getText().toString().equals("") || txtNumParcelasGanhos.getText().toString().equals("0") || txtNumParcelasGanhos.getText()
								.toString().equals("1"))) {
                    erro = true;
                    App.showAppMsg(ActNovoGanho.this, getString(R.string.numero_parcelas) + " " + getString(R.string.obrigatorio), Style.ALERT);
				} else if (linearParcelasGanhos.getVisibility() == View.VISIBLE) {
                    try {
                        numParcelas = Integer.parseInt(txtNumParcelasGanhos.getText().toString());
                    } catch (Exception e) {
                        erro = true;
                        App.showAppMsg(ActNovoGanho.this, getString(R.string.numero_parcelas) + " " + getString(R.string.obrigatorio), Style.ALERT);
                    }
                }

                if (new LocalDate(oGanho.getDataVencReceb()).compareTo(vDataRecebimento) != 0) {
                }

				// When the record stops being monthly, its original date moves to the new receipt
				// date.
				oGanho.setDataVencReceb(vDataRecebimento.toDate());
				if (vEraMensal)
					oGanho.setDataOriginal(oGanho.getDataVencReceb());
				oGanho.setObs(DataParameter.stripQuotes(txtObs.getText().toString()));

                if (oGanho.getValor() != txtValor.getValor()) {
                }
				oGanho.setValor(txtValor.getValor());
				// Inverted again, so a checked box saves somarTotal as false.
				oGanho.setSomarTotal(!chkSomarTotal.isChecked());
				oGanho.setContaBancaria(chkContaBancaria.isChecked());
				oGanho.setManterSaldo(chkManterSaldoComoValor.isChecked());

                // With generation on, the balance goes to the chosen ganhoDescontar or, when none
                // is chosen, to the record's own id.
                if (chkGerarSaldo.getVisibility() == View.VISIBLE) {
                    oGanho.setGerarSaldo(chkGerarSaldo.isChecked());
                    if (oGanho.isGerarSaldo()) {
                        if (ganhoDescontar != null) {
                            oGanho.setIdGanhoSaldo(ganhoDescontar.getId());
                            oGanho.setDescricaoGanhoDescontar(ganhoDescontar.getDescricao(false));
                        } else {
                            oGanho.setIdGanhoSaldo(oGanho.getId());
                            oGanho.setDescricaoGanhoDescontar(oGanho.getDescricao(false));
                        }
                    }
                }

                // On error only the recurrence is rolled back. The other fields already copied
                // into oGanho stay, and the form overwrites them on the next try.
                if (erro) {
                    oGanho.setRecorrencia(recorrenciaAnterior);
                    scrollNovaFinanca.fullScroll(ScrollView.FOCUS_UP);
                } else {
                    // A stored count of 1 is treated as 0, the count held by records without
                    // installments. For example, 6 saved and 9 entered gives diferenca 3; 9 saved
                    // and 6 entered gives -3.
                    int numParcelasOriginais = oGanho.getNumParcelas() == 1 ? 0 : oGanho.getNumParcelas();
                    int diferenca = numParcelas - numParcelasOriginais;

                    oGanho.setNumParcelas(numParcelas);

                    // Switching into installments restarts at installment 1. With the total option
                    // the value is split, so a total of 1200 over 4 installments becomes 300 each.
                    if (vPassouParaParcelado) {
                        oGanho.setNumParcela(1);
                        if (radioGroupOpcaoValorParcela.getCheckedRadioButtonId() == R.id.radioButtonValorTotal) {
                            oGanho.setValor(oGanho.getValor() / numParcelas);
                        }
                    }

                    if (tipoGanhoSelecionado != null) {
                        oGanho.setIdTipo(tipoGanhoSelecionado.getId());
                    } else {
                        oGanho.setIdTipo(-1L);
                    }

                    // Atualizar runs before any new installment is written, because the loops
                    // below reuse oGanho and overwrite its installment number and date.
                    oGanhoDAO.Atualizar(oGanho, altereParcelasFuturas, oGanho.isParcelado() && !vPassouParaParcelado, dataFixoCorrente.toDate());

                    // Writes installments 2 to numParcelas as new records, each dated by
                    // App.ProxMonthOf of the previous one's date.
                    if (vPassouParaParcelado) {
                        for (int parcela = 2; parcela <= numParcelas; parcela++) {
                            oGanho.setNumParcela(parcela);
                            oGanho.setDataVencReceb(App.ProxMonthOf(oGanho.getDataVencReceb()));
                            if (tipoGanhoSelecionado != null) {
                                oGanho.setIdTipo(tipoGanhoSelecionado.getId());
                            } else {
                                oGanho.setIdTipo(-1L);
                            }

                            oGanhoDAO.Salvar(oGanho);
                        }
                    }

                    // The branches exclude each other: deleting installments after case one of
                    // EditarGanho takes precedence over adding or removing them by count.
                    if (deleteParcelas) {
                        oGanhoDAO.DeleteParcelas(oGanho.getId(), oGanho.getIdOrigem(), vEraMensalFixo);
                    } else if (!vPassouParaParcelado && diferenca > 0) {
                        // To append after the last existing installment, the date first jumps to
                        // that installment. From installment 2 of 6, dif is 4, so the date moves 4
                        // months ahead; installments 7, 8 and 9 then follow through ProxMonthOf.
                        int dif = numParcelasOriginais - oGanho.getNumParcela();

                        LocalDate proxData = new LocalDate(oGanho.getDataVencReceb()).plusMonths(dif);
                        oGanho.setDataVencReceb(proxData.toDate());

                        for (int parcela = numParcelasOriginais + 1; parcela <= numParcelas; parcela++) {
                            oGanho.setNumParcela(parcela);
                            oGanho.setDataVencReceb(App.ProxMonthOf(oGanho.getDataVencReceb()));

                            oGanhoDAO.Salvar(oGanho);
                        }
                    } else if (diferenca < 0) {

                        int diferencaPositiva = diferenca * -1;
                        // Deletes from the highest number down: with 9 saved and 6 entered,
                        // installments 9, 8 and 7 of the same origin are removed.
                        for (int parcelaRemover = numParcelasOriginais; parcelaRemover > numParcelas; parcelaRemover--) {
                            oGanhoDAO.DeleteParcela(parcelaRemover, oGanho.getIdOrigem());
                        }
                    }
                }

				// The DAO is disposed and the progress dialog closed on both outcomes, before the
				// success messages and finish.
				oGanhoDAO.Dispose();
				App.ProgressDialogDimiss();

				if (!erro) {

                    MFToast toast = new MFToast(ActNovoGanho.this, MFToast.SHORT);
                    toast.setTextMessage(App.getResourceString(R.string.ganho) + " " + App.getResourceString(R.string.atualizado) + " " + App.getResourceString(R.string.com_sucesso));
                    toast.show();

                    // The deposit is recorded after the update, so it reads the value and origin
                    // id just written into oGanho.
                    String complemento = salvarDeposito();

                    if (complemento.length() > 0) {
                        MFToast depositToast = new MFToast(ActNovoGanho.this, MFToast.SHORT);
                        depositToast.setTextMessage(complemento);
                        depositToast.show();
                    }

                    App.UPDATE_DATA = true;

                    finish();
                }
			}
		});
	}

	/**
	 * Builds a new Ganho from the form (or reuses oGanho in edit mode) and saves it; with two or
	 * more installments, one record is saved per installment. A validation failure throws an
	 * Exception with the message "*" once the form already shows the problem, and
	 * salvarCadastroEdicao recognises that marker and shows nothing more. No record is written
	 * before validation passes.
	 */
	private void SalvarGanho() throws Exception {

		Ganhos oGanhoDAO = new Ganhos();
		if (!editMode) {
			oGanho = new Ganho();
		}

		Log.i("Minhas Finan?as", "Validando Ganho...");

        boolean erro = false;

		txtDescricao.setText(txtDescricao.getText().toString().trim());
        String descricao = txtDescricao.getText().toString();

		if (DataParameter.stripQuotes(descricao).equals("")) {
			erro = true;
			txtDescricao.setError(getString(R.string.obrigatorio));
		} else {
			Character pLetra = txtDescricao.getText().toString().charAt(0);
			String texto = pLetra.toString().toUpperCase();
			String nomeEidtText = txtDescricao.getText().toString();
			for (int indice = 1; indice < nomeEidtText.length(); indice++) {
				texto += nomeEidtText.charAt(indice);
			}

			oGanho.setDescricao(texto);
		}

		// This is the typed value; it is replaced below with each installment's share when a total
		// is split.
		oGanho.setValor(txtValor.getValor());
		oGanho.setPadraoDescontar(chkPadraoDescontar.isChecked() && chkPadraoDescontar.getVisibility() == View.VISIBLE);

		int numParcelas = 0;
		if (linearParcelasGanhos.getVisibility() == View.VISIBLE
				&& (txtNumParcelasGanhos.getText().toString().equals("") || txtNumParcelasGanhos.getText().toString().equals("0") || txtNumParcelasGanhos
						.getText().toString().equals("1"))) {
			erro = true;
			App.showAppMsg(this, getString(R.string.numero_parcelas) + " " + getString(R.string.numero_parcelas_alert), Style.ALERT);
		} else if (linearParcelasGanhos.getVisibility() == View.VISIBLE) {
            try {
                numParcelas = Integer.parseInt(txtNumParcelasGanhos.getText().toString());
            } catch (Exception e) {
                erro = true;
                App.showAppMsg(this, getString(R.string.numero_parcelas) + " " + getString(R.string.obrigatorio), Style.ALERT);
            }
        }
        // Stops before any write. The '*' message tells the caller not to show its error dialog.
        if (erro) throw new Exception("*");

        String recorrencia;
		switch (radioRecorrenciaGanhos.getCheckedRadioButtonId()) {
		case R.id.radioParceladoGanhos:
			recorrencia = getString(R.string.rec_parcelado);
			break;
		case R.id.radioMensal:
			recorrencia = getString(R.string.rec_mensal);
			break;
		default:
			recorrencia = getString(R.string.rec_nenhuma);
			break;
		}

		oGanho.setRecorrencia(recorrencia);
		oGanho.setObs(DataParameter.stripQuotes(txtObs.getText().toString()));
		oGanho.setDataVencReceb(vDataRecebimento.toDate());
		oGanho.setSomarTotal(!chkSomarTotal.isChecked());
		oGanho.setContaBancaria(chkContaBancaria.isChecked());

		// The launch timestamp takes the receipt day, adds the current time of day, and moves back
		// one month. A receipt on the 10th saved at 14:05:30 is stamped the 10th of the previous
		// month at 14:05:30.
		LocalTime now = LocalTime.now();
		LocalDateTime data = new LocalDateTime(vDataRecebimento.getYear(), vDataRecebimento.getMonthOfYear(), vDataRecebimento.getDayOfMonth(), now.getHourOfDay(),
				now.getMinuteOfHour(), now.getSecondOfMinute());
		oGanho.setDataLancamento(DateUtils.toDate(new DateTime(dateTimeFormatter.format(data.minusMonths(1).toDate()))));
		oGanho.setManterSaldo(chkManterSaldoComoValor.isChecked());

        // vProxId becomes the origin id shared by every installment of this save. It is also the
        // base for the ids that the balance links point to.
        long vProxId = oGanhoDAO.getProxIDGanho();
        oGanho.setIdOrigem(vProxId);

        if (chkGerarSaldo.getVisibility() == View.VISIBLE) {
            oGanho.setGerarSaldo(chkGerarSaldo.isChecked());
            if (oGanho.isGerarSaldo()) {
                if (ganhoDescontar != null) {
                    oGanho.setIdGanhoSaldo(ganhoDescontar.getId());
                    oGanho.setDescricaoGanhoDescontar(ganhoDescontar.getDescricao(false));
                } else {
                    // For a new series with no chosen target, installment 1 passes its balance to
                    // vProxId + 1 and is labelled as installment 2, for example "Salary 2/3".
                    if (numParcelas > 1) {
                        oGanho.setIdGanhoSaldo(vProxId + 1);
                        oGanho.setDescricaoGanhoDescontar(oGanho.getDescricao(false) + " " + 2 + "/" + numParcelas);
                    } else {
                        oGanho.setIdGanhoSaldo(vProxId);
                        oGanho.setDescricaoGanhoDescontar(oGanho.getDescricao(false));
                    }
                }
            }
        }

		oGanho.setNumParcelas(numParcelas);
		if (tipoGanhoSelecionado != null)
			oGanho.setIdTipo(tipoGanhoSelecionado.getId());
		else
			oGanho.setIdTipo(-1L);

		// With 3 installments and a total of 900, each record gets 300. With the per-installment
		// option, each gets the typed value unchanged.
		if (numParcelas > 1) {

            if (radioGroupOpcaoValorParcela.getCheckedRadioButtonId() == R.id.radioButtonValorTotal) {
                oGanho.setValor(txtValor.getValor() / numParcelas);
            } else {
                oGanho.setValor(txtValor.getValor());
            }

            // The progress dialog opened here is closed at the end of the runnable and again in
            // salvarCadastroEdicao's finally block.
            App.ProgressDialogShow(this, getString(R.string.please_wait));

			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// numParcelasAux is one past the count, so the loop covers installments 2
					// through numParcelas. Each step moves the date one month with plusMonths and,
					// with generation on, links the balance to the next id; the last links to its
					// own. For vProxId 50 and 3 installments, installment 1 links to 51,
					// installment 2 to 52 and installment 3 to 52.
					int numParcelasAux = oGanho.getNumParcelas() + 1;
					oGanho.setNumParcela(1);
					oGanhoDAO.Salvar(oGanho);

					long vProxIDAux = vProxId;

					for (int i = 2; i < numParcelasAux; i++) {
                        vProxIDAux++;
                        oGanho.setNumParcela(i);
                        LocalDate data = DateUtils.ParseToLocalDate(oGanho.getDataVencReceb());
                        data = data.plusMonths(1);
                        oGanho.setDataVencReceb(data.toDate());

                        if (oGanho.isGerarSaldo()) {
                            if ((i + 1) < numParcelasAux) {
                                oGanho.setIdGanhoSaldo(vProxIDAux + 1);
                                oGanho.setDescricaoGanhoDescontar(oGanho.getDescricao(false) + "  " + (i + 1) + "/" + oGanho.getNumParcelas());
                            } else {
                                oGanho.setIdGanhoSaldo(vProxIDAux);
                                oGanho.setDescricaoGanhoDescontar(oGanho.getDescricao(false) + "  " + i + "/" + oGanho.getNumParcelas());
                            }
                        }

						oGanhoDAO.Salvar(oGanho);
					}
					App.ProgressDialogDimiss();
				}
			});
		} else {
			// Without installments numParcelas is 0 and the single record is saved as built.
			oGanhoDAO.Salvar(oGanho);
		}
		oGanhoDAO.Dispose();
	}

	/**
	 * Returns the form to a fresh new-entry state after save-and-continue. It clears the chosen
	 * type, the balance target, the deposit and the app-wide selected-category lists, and drops
	 * oGanho.
	 */
	private void limparControles() {

		chkSalvarContinuar.setChecked(false);
		txtDescricao.setText("");
		txtValor.setValor(0);
        tipoGanhoSelecionado = null;
        // Called while oGanho still holds the saved record; with null it only resets
        // ganhoDescontar and the button label.
        setGanhoTransferirSaldo(null);
        vDataRecebimento = new LocalDate(App.getDataInicial());

        App.setTextData(txtDataVencimento, vDataRecebimento.toDate(), false);

		chkPadraoDescontar.setChecked(false);
		chkSomarTotal.setChecked(false);
		chkManterSaldoComoValor.setChecked(false);
        chkContaBancaria.setChecked(false);
		txtObs.setText("");
		btnTipo.setText(getString(R.string.rec_nenhuma));
		btnTipo.setTextColor(getResources().getColor(R.color.cinza4_flat));
        toogleViewVisible(linearParcelasGanhos, false);
        linearTransferirSaldoPara.setVisibility(View.VISIBLE);
        chkGerarSaldo.setChecked(true);
        chkPadraoDescontar.setVisibility(View.GONE);
        linearLayoutManterSaldo.setVisibility(View.GONE);
		chkGerarSaldo.setEnabled(false);
		txtNumParcelasGanhos.setText("");
        depositoMensal = null;
        btnCadastrarDepositoMensal.setText("");
        btnCadastrarDepositoMensal.setTextColor(getResources().getColor(R.color.cinza4_flat));
        linearCadastrarDepositoMensal.setVisibility(View.GONE);
        textViewAvisoDeposito.setVisibility(View.GONE);

        if (App.isHaveResourcesGains()) {
            radioRecorrenciaGanhos.getChildAt(1).setVisibility(View.VISIBLE);
        }

		oGanho = null;
		// Checking none here can run the recurrence listener, which resets the dependent widgets
		// once more.
		radioRecorrenciaGanhos.check(R.id.radioNenhumaGanhos);
        radioGroupOpcaoValorParcela.setVisibility(View.GONE);
        radioGroupOpcaoValorParcela.check(R.id.radioButtonValorParcela);

		App.allCatSelecionadas.clear();
		App.getIdsCatSelecionadas().clear();
	}

	/**
	 * Only RESULT_OK answers change the form. Each request code fills a different field that the
	 * save paths later read.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CADASTRO_DEPOSITO_MENSAL) {

                floatingActionButton.animateIn();
                // The deposit stays in depositoMensal until a save calls salvarDeposito. The
                // button turns green and the notice appears to show that one is pending.
                depositoMensal = (Ganho.Deposito) data.getExtras().get("deposito");
                btnCadastrarDepositoMensal.setText((depositoMensal.getDescricao() + " - " + App.formatNumberCurrency(depositoMensal.getValor())).toUpperCase());
                btnCadastrarDepositoMensal.setTextColor(getResources().getColor(R.color.verde4_flat));

                textViewAvisoDeposito.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(textViewAvisoDeposito);

            } else if (requestCode == REQUEST_ACTTIPOGANHOLISTAGEM) {
				scrollNovaFinanca.fullScroll(ScrollView.FOCUS_DOWN);
				TipoGanho tipoGanho = (TipoGanho) data.getExtras().get("tipo");

                // An id of -1 from the type list means no type was chosen.
                if (tipoGanho.getId() == -1L) {
                    setTipoGanho(null);
                } else {
                    setTipoGanho(tipoGanho);

                    boolean isMensal = radioRecorrenciaGanhos.getCheckedRadioButtonId() == R.id.radioMensal;
                    boolean isSomarTotal = chkSomarTotal.isChecked();

                    String textPoupanca = getString(R.string.tipo_poupanca).toLowerCase();
                    String textContaCorrente = getString(R.string.tipo_conta_corrente).toLowerCase();
                    String textSalario = getString(R.string.tipo_salario).toLowerCase();
                    String textCarteira = getString(R.string.tipo_carteira).toLowerCase();

                    String nomeTipo = tipoGanho.getNome().toLowerCase();

                    // Type names steer the form through case-insensitive matches against localised
                    // resource strings. A name containing the tipo_conta_corrente text, or equal
                    // to the tipo_poupanca text, switches to bank-account mode with keep-balance
                    // locked on. A name containing the tipo_carteira text keeps the balance
                    // instead of generating one.
                    if (nomeTipo.contains(textContaCorrente) || nomeTipo.equals(textPoupanca)) {

                        chkGerarSaldo.setChecked(false);
                        btnTransferirSaldo.setEnabled(false);
                        chkContaBancaria.setChecked(true);
                        chkManterSaldoComoValor.setChecked(true);
                        chkManterSaldoComoValor.setEnabled(false);
                        linearLayoutManterSaldo.setVisibility(View.VISIBLE);
                        radioRecorrenciaGanhos.check(R.id.radioMensal);

                    } else if (nomeTipo.contains(textCarteira)) {

                        chkManterSaldoComoValor.setChecked(true);
                        linearLayoutManterSaldo.setVisibility(View.VISIBLE);

                        chkGerarSaldo.setChecked(false);
                        chkGerarSaldo.setEnabled(false);
                        linearTransferirSaldoPara.setVisibility(View.GONE);

                        radioRecorrenciaGanhos.check(R.id.radioMensal);
                    }

                    // A separate second test: a name containing the tipo_poupanca text but none of
                    // the tipo_carteira, tipo_conta_corrente or tipo_salario texts also stops
                    // balance generation and checks chkSomarTotal. A name exactly equal to
                    // tipo_poupanca passes both tests.
                    if (!nomeTipo.contains(textCarteira) && !nomeTipo.contains(textContaCorrente) && !nomeTipo.contains(textSalario)) {
                        if (nomeTipo.contains(textPoupanca)) {
                            chkGerarSaldo.setChecked(false);
                            btnTransferirSaldo.setEnabled(false);
                            chkSomarTotal.setChecked(true);
                        }
                    }
                }
			} else if (requestCode == REQUEST_CALCULADORA && data != null) {
				// The calculator's raw result replaces the value, and a missing extra keeps the
				// current one.
				txtValor.setValor(data.getDoubleExtra("RESULT_EXTRA_RAW_RESULT", txtValor.getValor()));
			} else if (requestCode == REQUEST_ACT_GANHO_TRANSFERIR) {

				scrollNovaFinanca.fullScroll(ScrollView.FOCUS_DOWN);

				Ganho ganho = (Ganho) data.getExtras().get("ganho");
				// setGanhoTransferirSaldo turns a pick of the record itself into null.
				setGanhoTransferirSaldo(ganho);
			}
		} else if (requestCode == REQUEST_CADASTRO_DEPOSITO_MENSAL) {
			// The deposit form was left without a deposit; the save button it hid comes back.
			floatingActionButton.animateIn();
		}
	}

	@Override
	public void onBackPressed() {

		// Back does not close the screen directly: cancelarCadastroEdicao returns RESULT_CANCELED
		// and finishes after the button animation.
		cancelarCadastroEdicao();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Hides the keyboard for both text fields, marks the result as cancelled, and withdraws the
	 * finance-update mark set in onCreate.
	 */
	private void cancelarCadastroEdicao() {

		App.HideSoftKeyboard(txtDescricao);
		App.HideSoftKeyboard(txtObs);
        setResult(RESULT_CANCELED);
        Preferencias.markUpdateFinances(false);

        floatingActionButton.animateOut();

        // Fecha depois que a animação do botão termina
        floatingActionButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 250L);
	}

	/**
	 * Loads the default type for a new entry and applies the same name rules as a type picked from
	 * the list. Here, however, an exact tipo_poupanca name also checks chkSomarTotal inside the
	 * bank-account branch. Without a default type, the button shows nenhum and no type is kept.
	 */
	private void setTipoPadrao() {

		TiposGanho oTiposGanhoDAO = new TiposGanho();
		TipoGanho tipoGanho = oTiposGanhoDAO.CarregarPadrao();
		oTiposGanhoDAO.Dispose();

		if (tipoGanho != null) {

			btnTipo.setText(tipoGanho.getNome());
			btnTipo.setTextColor(tipoGanho.getColor());
			tipoGanhoSelecionado = tipoGanho;

            String textPoupanca = getString(R.string.tipo_poupanca).toLowerCase();
            String textContaCorrente = getString(R.string.tipo_conta_corrente).toLowerCase();
            String textCarteira = getString(R.string.tipo_carteira).toLowerCase();
            String nomeTipo = tipoGanho.getNome().toLowerCase();

            if (nomeTipo.contains(textContaCorrente) || nomeTipo.equals(textPoupanca)) {

                chkGerarSaldo.setChecked(false);
                btnTransferirSaldo.setEnabled(false);
                chkContaBancaria.setChecked(true);
                chkManterSaldoComoValor.setChecked(true);
                chkManterSaldoComoValor.setEnabled(false);
                linearLayoutManterSaldo.setVisibility(View.VISIBLE);
                radioRecorrenciaGanhos.check(R.id.radioMensal);

                if (nomeTipo.equals(textPoupanca)) {
                    chkSomarTotal.setChecked(true);
                }

            } else if (nomeTipo.contains(textCarteira)) {

                chkManterSaldoComoValor.setChecked(true);
                linearLayoutManterSaldo.setVisibility(View.VISIBLE);

                chkGerarSaldo.setChecked(false);
                chkGerarSaldo.setEnabled(false);
                linearTransferirSaldoPara.setVisibility(View.GONE);

                radioRecorrenciaGanhos.check(R.id.radioMensal);
            }

		} else {
			btnTipo.setText(R.string.nenhum);
			btnTipo.setTextColor(getResources().getColor(R.color.cinza4_flat));
            tipoGanhoSelecionado = null;
        }
	}

	/**
	 * Shows the type on the button and keeps it for saving. Null shows nenhum, and both save paths
	 * then store the type id -1.
	 */
	private void setTipoGanho(TipoGanho tipoGanho) {
		if (tipoGanho != null) {
			btnTipo.setText(tipoGanho.getNome());
			btnTipo.setTextColor(tipoGanho.getColor());
            tipoGanhoSelecionado = tipoGanho;
        } else {
			btnTipo.setText(R.string.nenhum);
			btnTipo.setTextColor(getResources().getColor(R.color.cinza4_flat));
            tipoGanhoSelecionado = null;
        }
	}

    /**
     * Adds the monthly deposit to oGanho's value and stores the deposit with its before and after
     * values, linked to the record's origin id. With a value of 500 and a deposit of 200,
     * valorGanhoAntes is 500 and valorGanhoDepois is 700. Returns the text for a second toast, or
     * an empty string when there is no deposit or the bank-account box is off.
     */
    private String salvarDeposito() {

        String complemento = "";
        if (depositoMensal != null && chkContaBancaria.isChecked()) {

            depositoMensal.setValorGanhoAntes(oGanho.getValor());

            oGanho.setValor(oGanho.getValor() + depositoMensal.getValor());
            depositoMensal.setValorGanhoDepois(oGanho.getValor());

            depositoMensal.setIdGanho(oGanho.getIdOrigem());
            depositoMensal.setNomeGanho(oGanho.getDescricao(false));

            Depositos depositos = new Depositos();
            depositos.salvar(depositoMensal);
            depositos.Dispose();

            complemento = getString(R.string.deposito_mensal_saldo) + " \"" + depositoMensal.getDescricao() + "\".";
        }

        return complemento;
    }

	/**
	 * Single entry point for the save button. New entries are saved, their deposit recorded and a
	 * toast shown; the screen then closes or, with save-and-continue checked, clears for the next
	 * entry. Edits go to EditarGanho, whose save finishes the screen itself once the update
	 * succeeds. Any exception closes the progress dialog, and a message starting with '*' is not
	 * shown again.
	 */
	private void salvarCadastroEdicao() {

        try {

            String messageSucess = String.format(" %s ", App.getResourceString(R.string.salvo));

            if (editMode) {
                EditarGanho();
            } else {

                SalvarGanho();

                String complemento = salvarDeposito();

                App.UPDATE_DATA = true;

                String message = App.getResourceString(R.string.ganho) + " " + messageSucess + " " + App.getResourceString(R.string.com_sucesso);
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

                if (complemento != null && complemento.length() > 0) {
                    Toast.makeText(this, complemento, Toast.LENGTH_SHORT).show();
                }

                if (!chkSalvarContinuar.isChecked()) {
                    finish();
                } else {
                    scrollNovaFinanca.fullScroll(ScrollView.FOCUS_UP);
                    limparControles();
                }
            }
        } catch (Exception e) {
            App.ProgressDialogDimiss();
            final MFDialog mfDialog = new MFDialog(this);
            mfDialog.setTextButton1(R.string.ok);

            if (e.getMessage() != null && e.getMessage().charAt(0) != '*') {
                mfDialog.setIdIcon(R.drawable.ic_error);
                mfDialog.setTextTitle(R.string.error);
                mfDialog.setTextMessageStr(e.getMessage());
                mfDialog.show();
            }
        } finally {
            // Closes the progress dialog on every outcome, including the installment save in
            // SalvarGanho that opened it.
            App.ProgressDialogDimiss();
        }
	}

    /**
     * Sets the balance target and its button label. Picking the record itself is stored as null,
     * so the save paths link the balance to the record's own id and the button shows the
     * proprio_ganho text.
     */
    private void setGanhoTransferirSaldo(Ganho ganho) {
        ganhoDescontar = ganho;

        if (ganhoDescontar != null && oGanho != null) {
            if (ganhoDescontar.getId() == oGanho.getId()) {
                ganhoDescontar = null;
            }
        }

        if (ganhoDescontar != null) {
            btnTransferirSaldo.setText(ganhoDescontar.getDescricao(true).toUpperCase());
        } else {
            btnTransferirSaldo.setText(getString(R.string.proprio_ganho).toUpperCase());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismisses the installment-count picker if one was built, so it is not left on screen
        // while paused.
        if (npb != null) {
            npb.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The current deposit is sent along so the deposit screen can edit it. The save button
        // stays hidden until that screen returns.
        if (v == btnCadastrarDepositoMensal) {
            floatingActionButton.animateOut();
            Intent intent = new Intent(this, ActDepositar.class);
            intent.putExtra("novo_ganho", true);
            intent.putExtra("depositar", depositoMensal);
            startActivityForResult(intent, REQUEST_CADASTRO_DEPOSITO_MENSAL);
        } else if (v == btnRemoverDepositoMensal) {
            textViewAvisoDeposito.setVisibility(View.GONE);
		    depositoMensal = null;
            btnCadastrarDepositoMensal.setText("");
            btnCadastrarDepositoMensal.setTextColor(getResources().getColor(R.color.cinza4_flat));
        } else if (v == btnTransferirSaldo) {
            // Opens the Ganho picker limited to monthly entries, passing the current target's id,
            // or 0 when none is set.
            Intent intent = new Intent(this, ActGanhosDialog.class);
            intent.putExtra("mes", true);
            intent.putExtra("id_ganho", ganhoDescontar != null ? ganhoDescontar.getId() : 0L);
            intent.putExtra("is_dialog", true);
            intent.putExtra("ganho_saldo", true);
            intent.putExtra("apenas_mensais", true);
            startActivityForResult(intent, REQUEST_ACT_GANHO_TRANSFERIR);
        } else if (v == btnRemoverGanho) {
            setGanhoTransferirSaldo(null);
        } else if (v == txtValor) {
            CalculatorActivity.start(this, REQUEST_CALCULADORA, txtValor.getValor());
        } else if (v == txtNumParcelasGanhos) {
            // The picker allows 1 to 999, with no sign or decimals. Both save paths still reject a
            // count of 1.
            npb = new NumberPickerBuilder().setFragmentManager(getSupportFragmentManager()).setStyleResId(R.style.BetterPickersDialogFragment_Light).setPlusMinusVisibility(View.INVISIBLE).setMinNumber(1)
                    .setLabelText(getString(R.string.num_parcelas)).setMaxNumber(999).setDecimalVisibility(View.INVISIBLE).addNumberPickerDialogHandler(new NumberPickerDialogFragment.NumberPickerDialogHandler() {
                        @Override
                        public void onDialogNumberSet(int reference, int number, double decimal, boolean isNegative, double fullNumber) {

                            txtNumParcelasGanhos.setText(String.valueOf(number));
                        }
                    });
            npb.show();
        } else if (v == btnTipo) {

            Intent intent = new Intent(this, ActTiposGanhoListagem.class);
            intent.putExtra("data", vDataRecebimento.toDate());
            // Passes the receipt date to the type list along with the request.
            startActivityForResult(intent, REQUEST_ACTTIPOGANHOLISTAGEM);
        } else if (v == btnCategoriaAdd) {
            Intent intent = new Intent(this, ActTipoGanhoAdicionar.class);
            startActivity(intent);
        } else if (v == txtDataVencimento) {
            showDialogCalendarVenc();
        }
    }

	/**
	 * The same tag is cleared through removeFragmentByTag and then reused for show.
	 */
	private void showDialogCalendarVenc() {
        removeFragmentByTag("CALENDAR_VENC");
		datePickerDialogVencimento.show(getSupportFragmentManager(), "CALENDAR_VENC");
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

        // The picker's month is zero-based, so a pick reported as month 2 becomes Joda month 3.
        LocalDate data = new LocalDate(year, (month + 1), day);

        try {
            vDataRecebimento = data;
            App.setTextData(txtDataVencimento, vDataRecebimento.toDate(), false);
        } catch (Exception e) {
            // A failure in App.setTextData shows the erro_data message; by then vDataRecebimento
            // already holds the new date.
            App.ProgressDialogDimiss();
            App.showAppMsg(this, getString(R.string.erro_data), Style.ALERT);
        }
	}
}
