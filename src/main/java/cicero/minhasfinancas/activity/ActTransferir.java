/*
 * Screen for moving an amount from one income record (Ganho) to another. The user picks a source
 * and a destination record, each loaded for its own month (vDataDe, vDataPara), plus an amount and
 * an operation date (vData); after confirmation the Ganhos data object records the transfer and
 * the screen finishes with RESULT_OK. Records are chosen through ActGanhosDialog, started for
 * result with request codes 1 and 2, and the amount can come from a calculator under
 * REQUEST_CALCULADORA. Month arrows reload the chosen record for the new month, and the *Anterior
 * snapshots let a selection lost in a month with no record come back later. The save button's
 * click falls through to the validation chain at the end of onClick.
 */
package cicero.minhasfinancas.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Ganhos;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.Ganho;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.util.dialog.MFToast;
import cicero.minhasfinancas.views.RobotoEditText;
import cicero.minhasfinancas.views.fab.FloatingActionButton;

import com.telberio.date_time_picker.datetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.joda.time.LocalDate;

public class ActTransferir
        extends ActBase
        implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Request code for the calculator result; kept apart from 1 (source picker) because
     * onActivityResult treats any other OK code that is not 1 as a destination pick.
     */
    private final int REQUEST_CALCULADORA = 32;

    /**
     * Source record as loaded for the vDataDe month; null until chosen, or after a month where
     * Carregar found nothing.
     */
    Ganho oGanhoDe;
    Ganho oGanhoPara;
    /**
     * Snapshot of the last source that loaded successfully; defineGanhoDe rebuilds oGanhoDe from
     * it when oGanhoDe has become null.
     */
    Ganho oGanhoDeAnterior;
    Ganho oGanhoParaAnterior;

    /**
     * Month label format for both month TextViews, built with the default locale.
     */
    SimpleDateFormat simpleFormat;

    Button btnGanhoDe;
    RobotoEditText txtValor;
    EditText txtData;
    View btnBackMonthDe;
    View btnNextMonthDe;
    View btnBackMonthPara;
    View btnNextMonthPara;

    TextView txtMonthDe;
    TextView txtMonthPara;
    TextView txtAlertContabilizar;

    ImageButton btnInformation;
    ImageButton btnRemoverPara;
    Filtro oFiltro;

    Button btnGanhoPara;
    private CheckBox chkTransferirDinheiroTodo;

    /**
     * Operation date handed to the transfer; also drives the future-date warning.
     */
    LocalDate vData;

    /**
     * Month used to load the source record; moved by the source arrows or reset by tapping its
     * label.
     */
    LocalDate vDataDe;

    /**
     * Month used to load the destination record, independent of vDataDe after start-up.
     */
    LocalDate vDataPara;
    String current = "";

    /**
     * Created once in onCreate with the starting vData and shown again on every txtData click.
     */
    private DatePickerDialog datePickerDialogOperacao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_transferir);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.transferir);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_content_clear));

        Drawable bkgGanhosDrawable = getResources().getDrawable(R.drawable.bkg_action_ganhos);
        getSupportActionBar().setBackgroundDrawable(bkgGanhosDrawable);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.green_700));

        // All three dates start as today; extras below may replace them. With no extras at all,
        // vData stays plain today rather than going through DateUtils.adaptarData.
        vDataDe = vDataPara = vData = LocalDate.now();
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey("ganho")) {
                oGanhoDe = (Ganho) extras.get("ganho");
                // The snapshot is taken at once so a later month change that finds no record can
                // still restore this source.
                copyDeParaAnterior();
                // Both sides start at the month derived from the passed record's date through
                // DateUtils.adaptarData with 1.
                vDataDe = DateUtils.adaptarData(new LocalDate(oGanhoDe.getDataVencReceb()), 1);
                vDataPara = vDataDe;
            }

            if (extras.containsKey("data"))
                vData = new LocalDate(extras.get("data"));
            else
                vData = DateUtils.adaptarData(LocalDate.now(), 1);
        }

        simpleFormat = new SimpleDateFormat("MMM/yyyy");

        // The picker takes Calendar fields, and Calendar months are 0-based while Joda's are
        // 1-based, so month 3 in vData becomes 2 here.
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, vData.getYear());
        calendar.set(Calendar.MONTH, vData.getMonthOfYear() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, vData.getDayOfMonth());

        datePickerDialogOperacao = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                try {
                    // The picker reports a 0-based month, hence the +1; a day that does not exist
                    // in that month makes the LocalDate constructor throw, which lands in the
                    // catch and shows the date error dialog.
                    vData = new LocalDate(year, monthOfYear + 1, dayOfMonth);

                    txtData.setText(App.dtFormatShortNone.format(vData.toDate()));

                    LocalDate hoje = LocalDate.now();
                    // The warning shows only for dates strictly after today; today itself hides
                    // it.
                    txtAlertContabilizar.setVisibility(
                            (vData.isAfter(hoje) ? View.VISIBLE : View.GONE));
                } catch (Exception ex) {
                    App.ProgressDialogDimiss();
                    MFDialog mfDialog = new MFDialog(ActTransferir.this);
                    mfDialog.setTextButton1(R.string.ok);
                    mfDialog.setIdIcon(R.drawable.ic_error);
                    mfDialog.setTextTitle(R.string.error);
                    mfDialog.setTextMessageStr(getString(R.string.erro_data));
                    mfDialog.show();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);

        btnGanhoDe = (Button) findViewById(R.id.btnGanhoDe);
        btnInformation = (ImageButton) findViewById(R.id.btnInformation);
        btnRemoverPara = (ImageButton) findViewById(R.id.btnRemoverPara);
        btnGanhoPara = (Button) findViewById(R.id.btnGanhoPara);
        txtValor = (RobotoEditText) findViewById(R.id.txtValor);
        // Starting at zero means an untouched field fails the zero check in onClick.
        txtValor.setValor(0d);
        txtData = (EditText) findViewById(R.id.txtData);

        btnBackMonthDe = findViewById(R.id.btnBackMonthDe);
        btnNextMonthDe = findViewById(R.id.btnNextMonthDe);
        btnBackMonthPara = findViewById(R.id.btnBackMonthPara);
        btnNextMonthPara = findViewById(R.id.btnNextMonthPara);
        txtMonthDe = (TextView) findViewById(R.id.txtMonthDe);
        txtMonthPara = (TextView) findViewById(R.id.txtMonthPara);

        txtAlertContabilizar = (TextView) findViewById(R.id.txtAlertContabilizar);
        LocalDate hoje = LocalDate.now();

        // Same future-date rule as the picker callback, applied to the starting vData.
        txtAlertContabilizar.setVisibility((vData.isAfter(hoje) ? View.VISIBLE : View.GONE));

        chkTransferirDinheiroTodo = (CheckBox) findViewById(R.id.chkTransferirDinheiroTodo);

        btnGanhoDe.setOnClickListener(this);
        btnGanhoPara.setOnClickListener(this);
        txtData.setOnClickListener(this);

        btnBackMonthDe.setOnClickListener(this);
        btnNextMonthDe.setOnClickListener(this);
        btnBackMonthPara.setOnClickListener(this);
        btnNextMonthPara.setOnClickListener(this);
        txtMonthDe.setOnClickListener(this);
        txtMonthPara.setOnClickListener(this);

        btnInformation.setOnClickListener(this);
        btnRemoverPara.setOnClickListener(this);
        chkTransferirDinheiroTodo.setOnClickListener(this);
        txtValor.setOnFocusChangeListener(this);
        txtValor.setOnClickListener(this);

        // Restores the last saved checkbox state (default false); atualizaCampoValor then fills
        // and locks the amount if it is checked and a source is present.
        chkTransferirDinheiroTodo.setChecked(Preferencias.getBooleanPreference("CHK_TRANSFERIR_TODO_VALOR", false));
        atualizaCampoValor();

        if (oGanhoDe != null)
            btnGanhoDe.setText(oGanhoDe.getDescricao(true) + "  " + App.formatNumberCurrency(oGanhoDe.getSaldo()));

        txtData.setText(App.dtFormatShortNone.format(vData.toDate()));

        // In every start-up path vDataPara equals vDataDe here, so one label text serves both;
        // only the destination label starts underlined.
        String textMonth = simpleFormat.format(vDataDe.toDate());
        txtMonthDe.setText(textMonth.toUpperCase());
        txtMonthPara.setText(App.getUnderlineText(textMonth.toUpperCase()));

        // Focus goes to the month label rather than to txtValor, whose gaining focus would uncheck
        // the checkbox through onFocusChange.
        txtMonthPara.requestFocus();

        final Animation animationIn = AnimationUtils.loadAnimation(this, R.anim.scale_fab_anim_in);

        // The save button has no branch of its own in onClick; its click reaches the validation
        // chain after all the named views.
        FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(R.id.buttonSave);
        floatingActionButton.setOnClickListener(this);
        floatingActionButton.startAnimation(animationIn);

    }

    @Override
    public void onBackPressed() {
        // Back and the up arrow both end the screen as cancelled, so the caller sees no change.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                bRet = true;
                break;

            default:
                bRet = super.onOptionsItemSelected(item);
                break;
        }
        return bRet;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled; a cancelled picker or calculator leaves the current
        // selections and amount as they were.
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CALCULADORA && data != null) {
                try {
                    // Takes the calculator's raw result, falling back to the current value if the
                    // extra is absent; any exception is ignored and the field keeps its value.
                    txtValor.setValor(data.getDoubleExtra("RESULT_EXTRA_RAW_RESULT", txtValor.getValor()));
                } catch (Exception ex) {
                }
            } else {
                Ganho oGanho;
                Ganhos oGanhosDAO = new Ganhos();

                // Code 1 is the source picker; every other OK code is taken as the destination
                // picker. The record is reloaded by the returned id for that side's month, and a
                // null load leaves the previous selection untouched.
                if (requestCode == 1) {
                    oGanho = oGanhosDAO.Carregar(data.getExtras().getLong("id_ganho"), vDataDe.toDate());
                    if (oGanho != null) {
                        oGanhoDe = oGanho;
                        btnGanhoDe.setText(oGanhoDe.getDescricao(true) + "  " + App.formatNumberCurrency(oGanhoDe.getSaldo()));
                        // The source balance may have changed, so the amount is refreshed in case
                        // the transfer-all box is checked.
                        atualizaCampoValor();
                    }
                } else {
                    oGanho = oGanhosDAO.Carregar(data.getExtras().getLong("id_ganho"), vDataPara.toDate());
                    if (oGanho != null) {
                        oGanhoPara = oGanho;
                        btnGanhoPara.setText(oGanhoPara.getDescricao(true) + "  " + App.formatNumberCurrency(oGanhoPara.getSaldo()));
                    }
                }
                oGanhosDAO.Dispose();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The picker gets the source month, the current source id to preselect and the destination
        // id as id_ganho_desc; the result comes back under request code 1.
        if (v == btnGanhoDe) {
            Intent it = new Intent(this, ActGanhosDialog.class);
            it.putExtra("data_inicio", vDataDe);
            it.putExtra("mes", true);

            if (oGanhoDe != null)
                it.putExtra("id_ganho", oGanhoDe.getId());

            if (oGanhoPara != null)
                it.putExtra("id_ganho_desc", oGanhoPara.getId());

            it.putExtra("is_dialog", true);
            startActivityForResult(it, 1);

        } else if (v == txtValor) {
            // Tapping the amount opens the calculator seeded with the current value.
            CalculatorActivity.start(this, REQUEST_CALCULADORA, txtValor.getValor());
        } else if (v == btnInformation) {
            // The breakdown dialog opens only once a source is chosen; otherwise the tap does
            // nothing.
            if (oGanhoDe != null) {
                Dialog dialog = new Dialog(this, R.style.RoundedDialogTheme);
                dialog.setContentView(R.layout.dialog_info_demonstrativo_trans);

                TextView txtGanhoValor = (TextView) dialog.findViewById(R.id.txtTotalGanhosGeral);

                TextView txtTotalDepositos = (TextView) dialog.findViewById(R.id.txtTotalDepositos);
                TextView txtTotalTransferenciasCreditadas = (TextView) dialog.findViewById(R.id.txtTotalTransferenciasCreditadas);
                TextView txtTotalTransferenciasDebitadas = (TextView) dialog.findViewById(R.id.txtTotalTransferenciasDebitadas);

                TextView txtGastoValor = (TextView) dialog.findViewById(R.id.txtTotalGastosGeral);
                TextView txtRestante = (TextView) dialog.findViewById(R.id.txtRestante);

                txtGanhoValor.setText(App.formatNumberCurrencyNoSimbol(oGanhoDe.getValor()));

                txtTotalDepositos.setText(App.formatNumberCurrencyNoSimbol(oGanhoDe.getValorDepositos()));
                txtTotalTransferenciasCreditadas.setText(App.formatNumberCurrencyNoSimbol(oGanhoDe.getValorTransferenciasCredito()));
                txtTotalTransferenciasDebitadas.setText(App.formatNumberCurrencyNoSimbol(oGanhoDe.getValorTransferenciasDebito()));

                txtGastoValor.setText(App.formatNumberCurrencyNoSimbol(oGanhoDe.getTotalGastos()));

                // Remaining equals bonus-adjusted value minus total spending. With 500 and 650,
                // restante is -150: the text turns red, and the sign is flipped so the formatter
                // gets 150 and the label reads "- " followed by 150. Exactly zero is shown in
                // gray.
                double restante = oGanhoDe.getValorBonificado() -  oGanhoDe.getTotalGastos();
                String restante_str = App.formatNumberCurrency(restante);

                if (restante > 0d)
                    txtRestante.setTextColor(getResources().getColor(R.color.verde2_flat));

                else if (restante < 0d) {
                    txtRestante.setTextColor(getResources().getColor(R.color.vermelho2_flat));
                    restante *= -1d;
                    restante_str = "- " + App.formatNumberCurrency(restante);
                } else
                    txtRestante.setTextColor(getResources().getColor(R.color.cinza4_flat));

                txtRestante.setText(restante_str);

                dialog.show();
            }
        } else if (v == btnGanhoPara) {

            // Mirror of the source picker for the destination month, with the extra "para" flag,
            // the source id as id_ganho_desc and request code 2.
            Intent it = new Intent(this, ActGanhosDialog.class);
            it.putExtra("data_inicio", vDataPara);
            it.putExtra("mes", true);
            it.putExtra("para", true);

            if (oGanhoPara != null)
                it.putExtra("id_ganho", oGanhoPara.getId());

            if (oGanhoDe != null)
                it.putExtra("id_ganho_desc", oGanhoDe.getId());

            it.putExtra("is_dialog", true);
            startActivityForResult(it, 2);
        } else if (v == btnRemoverPara) {
            // Only the live selection is cleared; oGanhoParaAnterior is kept, so the next
            // destination month change restores it through defineGanhoPara.
            oGanhoPara = null;
            btnGanhoPara.setText(getString(R.string.nenhum));
        } else if (v == txtData) {
            removeFragmentByTag("CALENDAR_TRANSF");
            datePickerDialogOperacao.show(getSupportFragmentManager(), "CALENDAR_TRANSF");
        } else if (v == btnBackMonthDe) {

            // Joda month arithmetic keeps the day where it can and clamps it otherwise, so day 31
            // moved into a 30-day month becomes 30; the source is then reloaded for the new month.
            vDataDe = vDataDe.minusMonths(1);
            String textMonth = simpleFormat.format(vDataDe.toDate());
            txtMonthDe.setText(App.getUnderlineText(textMonth.toUpperCase()));

            defineGanhoDe();

        } else if (v == btnNextMonthDe) {
            vDataDe = vDataDe.plusMonths(1);
            String textMonth = simpleFormat.format(vDataDe.toDate());
            txtMonthDe.setText(App.getUnderlineText(textMonth.toUpperCase()));

            defineGanhoDe();
        } else if (v == btnBackMonthPara) {

            vDataPara = vDataPara.minusMonths(1);
            String textMonth = simpleFormat.format(vDataPara.toDate());
            txtMonthPara.setText(App.getUnderlineText(textMonth.toUpperCase()));

            defineGanhoPara();

        } else if (v == btnNextMonthPara) {

            vDataPara = vDataPara.plusMonths(1);
            String textMonth = simpleFormat.format(vDataPara.toDate());
            txtMonthPara.setText(App.getUnderlineText(textMonth.toUpperCase()));

            defineGanhoPara();
        } else if (v == txtMonthDe) {
            // Tapping the label resets the source month to DateUtils.adaptarData(today, 1) and
            // reloads.
            vDataDe = DateUtils.adaptarData(LocalDate.now(), 1);
            String textMonth = simpleFormat.format(vDataDe.toDate());
            txtMonthDe.setText(App.getUnderlineText(textMonth.toUpperCase()));

            defineGanhoDe();
        } else if (v == txtMonthPara) {
            vDataPara = DateUtils.adaptarData(LocalDate.now(), 1);
            String textMonth = simpleFormat.format(vDataPara.toDate());
            txtMonthPara.setText(App.getUnderlineText(textMonth.toUpperCase()));

            defineGanhoPara();
        } else if (v == chkTransferirDinheiroTodo) {
            // Re-applies the checkbox rule; unchecking re-enables the field but keeps the amount
            // already filled in.
            atualizaCampoValor();
        } else if (v == txtValor) {
            if (chkTransferirDinheiroTodo.isChecked())
                chkTransferirDinheiroTodo.setChecked(false);
        } else if (oGanhoDe == null) {
            App.showAppMsg(this, getString(R.string.ganho_de_alert), Style.ALERT);
        } else if (oGanhoPara == null) {
            App.showAppMsg(this, getString(R.string.ganho_para_alert), Style.ALERT);
        } else if (oGanhoDe.getId() == oGanhoPara.getId()) {
            App.showAppMsg(this, getString(R.string.ganho_dif_alert), Style.ALERT);
        } else if (txtValor.getValor() == 0D) {
            txtValor.setError(getString(R.string.obrigatorio));
        } else if (txtValor.getValor() > oGanhoDe.getSaldo()) {
            confirmacaoSalvar(R.drawable.ic_alert, R.string.atencao, "<b>" + getString(R.string.valor_maior_alert) + ".</b></br>");
        } else {
            confirmacaoSalvar(R.drawable.ic_question, R.string.confirmacao, "");
        }
    }

    /**
     * Builds the yes/no confirmation; only the yes button leads to persistir, and the dialog
     * cannot be cancelled, so the user must pick one.
     */
    private void confirmacaoSalvar(int icon, int title, String additionlaText) {
        final MFDialog mfDialog = new MFDialog(this);
        mfDialog.setTextButton1(R.string.sim);
        mfDialog.setTextButton2(R.string.nao);
        mfDialog.setIdIcon(icon);
        mfDialog.setCancelable(false);

        mfDialog.setTextTitle(title);

        // With a non-empty user name, the whole text including additionlaText is lowercased and
        // prefixed with the name and a comma, so the warning text and its tags arrive in lower
        // case.
        String deseja_continuar = additionlaText + " " + App.getResourceString(R.string.deseja_continuar);
        if (!App.getPreferencias().getNomeUsuario().equals("")) {
            deseja_continuar = App.getPreferencias().getNomeUsuario() + ", " + deseja_continuar.toLowerCase();
        }

        mfDialog.setTextMessageStr(deseja_continuar);
        mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mfDialog.dismiss();
                persistir();
            }
        });

        mfDialog.setOnclickListenerButton2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mfDialog.dismiss();
            }
        });

        mfDialog.show();
    }

    /**
     * Records the transfer for vData, then stores the checkbox state; that state is written only
     * here, so a cancelled screen never changes the saved default. RESULT_OK and
     * markUpdateFinances are set before finish so the caller can react to the change.
     */
    private void persistir() {
        Ganhos oGanhosDAO = new Ganhos();
        oGanhosDAO.transfererir(oGanhoDe, oGanhoPara, txtValor.getValor(), vData.toDate());
        oGanhosDAO.Dispose();

        Preferencias.setBooleanPreference("CHK_TRANSFERIR_TODO_VALOR", chkTransferirDinheiroTodo.isChecked());

        MFToast toast = new MFToast(ActTransferir.this, MFToast.SHORT);
        toast.setIdTextMessage(R.string.operacao_sucesso);
        toast.show();

        setResult(RESULT_OK);
        Preferencias.markUpdateFinances(true);
        finish();
    }

    /**
     * Checked means the amount follows the source balance and cannot be edited; unchecked only
     * re-enables the field, leaving its value as it was.
     */
    private void atualizaCampoValor() {
        if (this.chkTransferirDinheiroTodo.isChecked()) {
            // sem ganho de origem ainda não há saldo para preencher
            if (oGanhoDe != null)
                txtValor.setValor(oGanhoDe.getSaldo());
            txtValor.setEnabled(false);
        } else
            txtValor.setEnabled(true);
    }

    /**
     * The value and total fields are set explicitly after copy(), so the snapshot carries them
     * whatever copy() includes. Requires oGanhoDe to be non-null.
     */
    private void copyDeParaAnterior() {
        oGanhoDeAnterior = oGanhoDe.copy();
        oGanhoDeAnterior.setValor(oGanhoDe.getValor());
        oGanhoDeAnterior.setValorTransferenciasCredito(oGanhoDe.getValorTransferenciasCredito());
        oGanhoDeAnterior.setValorTransferenciasDebito(oGanhoDe.getValorTransferenciasDebito());
        oGanhoDeAnterior.setValorDepositos(oGanhoDe.getValorDepositos());
        oGanhoDeAnterior.setTotalGastos(oGanhoDe.getTotalGastos());
    }

    /**
     * Destination twin of copyDeParaAnterior; requires oGanhoPara to be non-null.
     */
    private void copyParaParaAnterior() {
        oGanhoParaAnterior = oGanhoPara.copy();
        oGanhoParaAnterior.setValor(oGanhoPara.getValor());
        oGanhoParaAnterior.setValorTransferenciasCredito(oGanhoPara.getValorTransferenciasCredito());
        oGanhoParaAnterior.setValorTransferenciasDebito(oGanhoPara.getValorTransferenciasDebito());
        oGanhoParaAnterior.setValorDepositos(oGanhoPara.getValorDepositos());
        oGanhoParaAnterior.setTotalGastos(oGanhoPara.getTotalGastos());
    }

    /**
     * A snapshot equal to the current destination is dropped so a restore cannot make both sides
     * the same record. If source is chosen in month M and month M+1 has no record, the button
     * shows "nenhum" and oGanhoDe becomes null; going back to M rebuilds it from the snapshot and
     * reloads it by id.
     */
    private void defineGanhoDe() {
        if (oGanhoDeAnterior != null && oGanhoPara != null && oGanhoDeAnterior.getId() == oGanhoPara.getId())
            oGanhoDeAnterior = null;

        if (oGanhoDe == null && oGanhoDeAnterior != null) {
            oGanhoDe = oGanhoDeAnterior.copy();
            oGanhoDe.setValor(oGanhoDeAnterior.getValor());
            oGanhoDe.setValorTransferenciasCredito(oGanhoDeAnterior.getValorTransferenciasCredito());
            oGanhoDe.setValorTransferenciasDebito(oGanhoDeAnterior.getValorTransferenciasDebito());
            oGanhoDe.setValorDepositos(oGanhoDeAnterior.getValorDepositos());
            oGanhoDe.setTotalGastos(oGanhoDeAnterior.getTotalGastos());
        }

        if (oGanhoDe != null) {
            Ganho oGanho;
            Ganhos oGanhos = new Ganhos();
            // The source is always reloaded from the data layer for vDataDe, so the balance on the
            // button matches the chosen month.
            oGanho = oGanhos.Carregar(oGanhoDe.getId(), vDataDe.toDate());
            oGanhos.Dispose();
            oGanhoDe = oGanho;
            if (oGanhoDe != null) {
                // The snapshot is refreshed only after a successful load, so a failed month keeps
                // the last good source for later restoring.
                copyDeParaAnterior();
                btnGanhoDe.setText(oGanhoDe.getDescricao(true) + "  " + App.formatNumberCurrency(oGanhoDe.getSaldo()));
                atualizaCampoValor();
            } else
                btnGanhoDe.setText(R.string.nenhum);
        } else {
            btnGanhoDe.setText(R.string.nenhum);
        }
    }

    /**
     * Same restore-and-reload logic as defineGanhoDe, for the destination side and vDataPara; the
     * amount is not touched because it depends only on the source balance.
     */
    private void defineGanhoPara() {

        if (oGanhoParaAnterior != null && oGanhoDe != null && oGanhoParaAnterior.getId() == oGanhoDe.getId())
            oGanhoParaAnterior = null;

        if (oGanhoPara == null && oGanhoParaAnterior != null) {
            oGanhoPara = oGanhoParaAnterior.copy();
            oGanhoPara.setValor(oGanhoParaAnterior.getValor());
            oGanhoPara.setValorTransferenciasCredito(oGanhoParaAnterior.getValorTransferenciasCredito());
            oGanhoPara.setValorTransferenciasDebito(oGanhoParaAnterior.getValorTransferenciasDebito());
            oGanhoPara.setValorDepositos(oGanhoParaAnterior.getValorDepositos());
            oGanhoPara.setTotalGastos(oGanhoParaAnterior.getTotalGastos());
        }

        if (oGanhoPara != null) {
            Ganho oGanho;
            Ganhos oGanhos = new Ganhos();
            oGanho = oGanhos.Carregar(oGanhoPara.getId(), vDataPara.toDate());
            oGanhos.Dispose();
            oGanhoPara = oGanho;
            if (oGanhoPara != null) {
                copyParaParaAnterior();
                btnGanhoPara.setText(oGanhoPara.getDescricao(true) + "  " + App.formatNumberCurrency(oGanhoPara.getSaldo()));
            } else
                btnGanhoPara.setText(R.string.nenhum);
        } else {
            btnGanhoPara.setText(R.string.nenhum);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Typing into the amount means a manual value, so gaining focus unchecks transfer-all;
        // setChecked from code does not fire the click listener, so atualizaCampoValor is not run
        // here.
        if (v == txtValor && hasFocus && chkTransferirDinheiroTodo.isChecked())
            chkTransferirDinheiroTodo.setChecked(false);
    }

}
