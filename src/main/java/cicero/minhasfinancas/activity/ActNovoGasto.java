/*
 * Runs the screen for creating or editing one expense (a Gasto). onCreate reads the Intent extras
 * and picks a path: "Gasto" loads an existing record by id for editing, "NewGasto" prepares a new
 * one, and any other extras close the screen. The save button goes through salvarCadastroEdicao. A
 * new expense is validated and stored by processoSalvarGasto, salvarGasto and
 * salvarGastoFinzalizacao. An edit goes through editarGasto's confirmation dialogs into
 * salvarGastoEditado. Follow-up installments are created or deleted on the background
 * ParcelasAsync task, whose onPostExecute reports the result and usually closes the screen. The
 * chosen categories are shared with other screens through App.allCatSelecionadas and
 * App.getIdsCatSelecionadas, and a validation failure is signalled by an exception whose message
 * starts with '*' (the fields are already marked) or '@' (no location fix).
 */
package cicero.minhasfinancas.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Categorias;
import cicero.minhasfinancas.dal.Ganhos;
import cicero.minhasfinancas.dal.Gastos;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.entity.Categoria;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.Ganho;
import cicero.minhasfinancas.entity.Gasto;
import cicero.minhasfinancas.util.date.CalendarEvent;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.util.dialog.MFToast;
import cicero.minhasfinancas.util.dialog.ShowTip;
import cicero.minhasfinancas.views.NotifyingScrollView;
import cicero.minhasfinancas.views.RadioGroupMF;
import cicero.minhasfinancas.views.RobotoEditText;
import cicero.minhasfinancas.views.fab.FloatingActionButton;
import cicero.minhasfinancas.views.numberpicker.NumberPickerBuilder;
import cicero.minhasfinancas.views.numberpicker.NumberPickerDialogFragment;

import com.telberio.date_time_picker.datetimepicker.date.DatePickerDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.model.LatLng;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

/**
 * One OnClickListener and one OnDateSetListener serve every clickable field and all three date
 * pickers, so both handlers tell the source apart by comparing references. The LocationListener
 * side receives the location fixes requested in setProviderLocationListener.
 */
public class ActNovoGasto extends ActBase implements LocationListener, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Save button. It is animated out while saving and animated back in whenever the activity is
     * still open after the save attempt.
     */
    FloatingActionButton floatingActionButton;
    private ImageButton btnRemoverGanho;
    /**
     * lblValor switches between the generic value label, the total-amount label and the
     * per-installment label, depending on the recurrence and value-mode radios.
     */
    private TextView txtDateNew, lblDescontarDe, lblValor;

    // CONTROLES////////////////////////
    private EditText txtDescricao;

    /**
     * Holds the amount as a double through getValor/setValor. Tapping it opens the calculator, and
     * the calculator's result comes back in onActivityResult.
     */
    RobotoEditText txtValor;

    /**
     * After a successful new save, a checked box clears the form for another entry instead of
     * closing. It is hidden in edit mode.
     */
    CheckBox chkSalvarContinuar;

    private EditText txtDataVencimento;

    /**
     * One picker each for the due, registration and payment dates. Each is rebuilt whenever its
     * date is set in code, so it opens on that date. onDateSet identifies which picker fired by
     * reference.
     */
    DatePickerDialog datePickerDialogVencimento, datePickerDialogLancamento, datePickerDialogPagamento;

    private EditText txtObs;

    private EditText txtDataLancamento;

    private EditText txtDataPagamento;

    private LinearLayout linearDataLancamento;

    private LinearLayout linearDataPagamento;

    /**
     * QUANTIDADE DE PARCELAS DO GASTO
     */
    private EditText txtNumParcelas;

    /**
     * Kept as a field so onPause can dismiss an open installment-count picker.
     */
    private NumberPickerBuilder npb;

    private CheckBox chkAddCalendario;

    private CheckBox chkAtualizarCategoriasParcelas;

    private CheckBox chkAtualizarDiaParcelas;

    /**
     * Recurrence choice: none, installments or fixed. The save methods map the checked id to the
     * rec_* strings.
     */
    RadioGroupMF radioRecorrenciaGastos;

    private Button btnStatus;

    private ImageButton btnCategoriaAdd;

    private Button btnDescontarDe;

    private NotifyingScrollView scrollNovaFinanca;

    private Button btnCategoria;

    /**
     * Current coordinates, taken from the "lat"/"lng" extras or from onLocationChanged. While it
     * is null, saving with chkSalvarLocal checked is refused with the '@' exception.
     */
    LatLng latLng;


    private CheckBox chkNaoConsiderarEstatisticas;

    private LinearLayout linearParcelas;

    /**
     * Says whether the typed amount is the total, which the save methods divide by the installment
     * count, or the value of one installment.
     */
    RadioGroupMF radioGroupOpcaoValorParcela;

    private CheckBox chkSalvarLocal;
    //////////////////////////////


    /**
     * Se não é continuação nem alteração, ou seja, novo gasto, retornar *
     */
    private boolean continuar = true;

    /**
     * When true, salvarGastoEditado removes the related installments and passes a difference of
     * zero to ParcelasAsync, so no new installments are created.
     */
    private boolean deleteParcelas = false;

    /**
     * Caso seja alteração de grupo de parcelamento, altera tudo a partir do gasto selecionado *
     */
    private boolean altereParcelasFuturas = false;

    /**
     * Set to true only after the data is stored. A single expense sets it synchronously in
     * salvarGastoFinzalizacao, and an installment series sets it in ParcelasAsync.onPostExecute.
     * processoSalvarGasto reads it right after salvarGasto returns.
     */
    private boolean gastoSalvo = false;


    // Se está em modo de edição///////////////////////////
    // OU NOVO GASTO///////////////////////////////////////
    private boolean editMode = false;

    // CASO SEJA INCLUINDO GASTO EM UMA DATA ESPECIFICA
    private boolean isCallCalendar = false;
    /**
     * Name of the calendar the last event was written to. It is added to the success toast and
     * then reset to "", so an empty value means no event was created.
     */
    private String nameCalendar = "";

    /**
     * Set when the screen was opened from the categories menu. In that case finish leaves the
     * shared category selection in place.
     */
    private boolean isMenuCategorias = false;

    /**
     * Last checked recurrence id. It is updated by the recurrence listener and by the edit-mode
     * load.
     */
    private int RADIO_CURRENT_GASTOS = R.id.radioNenhumaGastos;
    /**
     * Installment count parsed by salvarGasto. It is a field so the insufficient-balance dialog's
     * click handler can still pass it to salvarGastoFinzalizacao after salvarGasto has returned.
     */
    private int numParcelas = 0;

    // CONTROLE PARA SEVERIFICAR SE DEVE ATUALIZAR OS GANHOS ASSOCIADOS ///////////////////
    private long idGanhoDescOriginal = 0;
    /**
     * Amount of the expense as loaded in edit mode. The -1 initial value remains in new mode.
     */
    private double valorOriginal = -1;

    /**
     * In edit mode this is the loaded record, which salvarGastoEditado changes in place and
     * stores. salvarGasto replaces it with a new instance on every attempt, and limparControles
     * sets it to null.
     */
    private Gasto oGasto;
    /**
     * Income the expense is deducted from, or null for none. The income is reloaded for the due
     * date's month when the due date changes.
     */
    Ganho oGanhoDescontar;

    private TextView txtGastoAlertDescontar;

    public ActNovoGasto() {
        dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.REQUEST_ACTCATEGORIASLISTAGEM = 1;
        this.REQUEST_CALCULADORA = 3;
        this.REQUEST_ACT_LOGIN = 5;
    }

    /**
     * Registration date kept as a date4j DateTime, time included. The due and payment dates are
     * Joda LocalDates without time.
     */
    private DateTime vDataLancamento;

    /**
     * Month used as context for fixed expenses. It is passed to Gastos.Carregar and
     * Gastos.Atualizar and defaults to today when the "DataFixoCorrente" extra is absent.
     */
    LocalDate dataFixoCorrente = null;

    private LocalDate vDataVencimento, vDataPagamento;

    private LocationManager locationManager;

    /**
     * SET_GANHO_DESCONTAR is the request code for the income picker. RESULT_GASTOS is the result
     * code returned on back, and it becomes RESULT_OK once a save-and-continue has cleared the
     * form.
     */
    int SET_GANHO_DESCONTAR = 10;
    int RESULT_GASTOS = 0;

    /**
     * Abbreviated month and year, used in the deduct-from label and in the toast shown after the
     * due date changes.
     */
    SimpleDateFormat simpleFormat;

    private final int REQUEST_ACTCATEGORIASLISTAGEM;
    private final int REQUEST_CALCULADORA;
    private final int REQUEST_ACT_LOGIN;

    private SimpleDateFormat dateTimeFormatter;


    /**
     * Order matters here. Views are bound and listeners attached before the extras are read,
     * because the edit load calls radioRecorrenciaGastos.check(), which fires the recurrence
     * listener. The login check and the location listener start only after the mode is known.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_novo_gasto);

        getSupportActionBar().setHomeAsUpIndicator(
                getResources().getDrawable(R.drawable.ic_action_content_clear));

        Drawable actionBarBackground = getResources().getDrawable(R.drawable.bkg_action_gastos);
        getSupportActionBar().setBackgroundDrawable(actionBarBackground);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.red_600));
        }

        //MARCAR ATUALIZAÇÃO DE FINANÇAS///////////////////
        Preferencias.markUpdateFinances(true);


        // One-time database update guarded by a boolean preference. The flag is set before the
        // update runs, so later launches skip it.
        if (!App.getBooleanPreferenceByDefault("VERSAO_BD_V_3.6", false)) {
            App.setBooleanPreferenceByDefault("VERSAO_BD_V_3.6", true);
            //CHAMAR ATUALIZAÇÃO DE BANCO DE DADOS
            App.atualizarBancoDados();
        }

        linearLayoutFrameAds = (LinearLayout) findViewById(R.id.linearADS);


        if (!App.isHaveAnyProduct()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Default result. Later paths overwrite it: cancel uses RESULT_GASTOS, the free-limit
        // dialog uses RESULT_CANCELED, and the edit paths use RESULT_FIRST_USER or
        // RESULT_CANCELED.
        setResult(Activity.RESULT_OK);

        // Loads the preferences when App has no cached copy. Many later calls dereference
        // App.getPreferencias() without a null check, so this must run before them.
        if (App.getPreferencias() == null) {
            Preferencias oPreferencias = new Preferencias();
            App.setPreferencias(oPreferencias.Carregar());
            oPreferencias.Dispose();
        }

        simpleFormat = new SimpleDateFormat("MMM/yyyy");

        Calendar calendar = Calendar.getInstance();

        // Pickers start on today. Calendar.MONTH is already 0-based, so no adjustment is needed
        // here, unlike the Joda and date4j values used further down.
        datePickerDialogVencimento = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
        datePickerDialogLancamento = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
        datePickerDialogPagamento = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);


        // Due and payment dates both start on today, and the registration date on the current date
        // and time in the default zone.
        vDataVencimento = vDataPagamento = LocalDate.now();
        vDataLancamento = DateTime.now(TimeZone.getDefault());

        final Bundle extras = getIntent().getExtras();


        txtDescricao = (EditText) findViewById(R.id.txtDescricao);

        txtValor = (RobotoEditText) findViewById(R.id.txtValor);

        txtValor.setValor(0);


        chkSalvarContinuar = (CheckBox) findViewById(R.id.chkSalvarContinuar);

        txtDataVencimento = (EditText) findViewById(R.id.txtData);

        txtObs = (EditText) findViewById(R.id.txtObs);

        txtDataLancamento = (EditText) findViewById(R.id.txtDataRegistro);
        txtDataPagamento = (EditText) findViewById(R.id.txtDataPagamento);

        linearDataLancamento = (LinearLayout) findViewById(R.id.linearDataRegistro);
        linearDataLancamento.setVisibility(View.GONE);

        linearDataPagamento = (LinearLayout) findViewById(R.id.linearDataPagamento);
        linearDataPagamento.setVisibility(View.GONE);

        txtNumParcelas = (EditText) findViewById(R.id.txtNumParcelas);

        chkAddCalendario = (CheckBox) findViewById(R.id.chkAddCalendario);

        chkAtualizarCategoriasParcelas = (CheckBox) findViewById(R.id.chkAtualizarCategoriasParcelas);


        chkNaoConsiderarEstatisticas = (CheckBox) findViewById(R.id.chkNaoConsiderarEstatisticas);
        chkNaoConsiderarEstatisticas.setText(getString(R.string.nao_considerar_estatisticas).toUpperCase());

        chkAtualizarCategoriasParcelas.setVisibility(View.GONE);

        chkAtualizarDiaParcelas = (CheckBox) findViewById(R.id.chkAtualizarDiaParcelas);
        chkAtualizarDiaParcelas.setVisibility(View.GONE);

        chkSalvarLocal = (CheckBox) findViewById(R.id.chkSalvarLocal);


        radioRecorrenciaGastos = (RadioGroupMF) findViewById(R.id.radioRecorrenciaGastos);


        btnStatus = (Button) findViewById(R.id.btnStatus);
        btnStatus.setText(App.getResourceString(R.string.tipo_pendente).toUpperCase());


        btnCategoriaAdd = (ImageButton) findViewById(R.id.btnAddCategoria);
        btnRemoverGanho = (ImageButton) findViewById(R.id.btnRemoverGanho);

        btnDescontarDe = (Button) findViewById(R.id.btnDescontarDe);

        scrollNovaFinanca = (NotifyingScrollView) findViewById(R.id.scrollNovaFinanca);

        btnCategoria = (Button) findViewById(R.id.btnCategoria);

        linearParcelas = (LinearLayout) findViewById(R.id.linearParcelas);
        linearParcelas.setVisibility(View.GONE);

        txtDateNew = (TextView) findViewById(R.id.lblData);

        radioGroupOpcaoValorParcela = (RadioGroupMF) findViewById(R.id.radioGroupOpcaoValorParcela);

        lblDescontarDe = (TextView) findViewById(R.id.lblDescontarDe);
        lblValor = (TextView) findViewById(R.id.lblValor);
        txtGastoAlertDescontar = (TextView) findViewById(R.id.txtGastoAlertDescontar);
        txtGastoAlertDescontar.setVisibility(View.GONE);

        radioGroupOpcaoValorParcela.setVisibility(View.GONE);

        TextView txtApenasDiaAlert = (TextView) findViewById(R.id.txtApenasDiaAlert);
        txtApenasDiaAlert.setVisibility(View.GONE);

        // Shows the initial due and payment dates in their text fields before any extras can
        // replace them.
        App.setTextData(txtDataVencimento, LocalDate.now().toDate(), false);
        App.setTextData(txtDataPagamento, vDataPagamento.toDate(), false);


        // Without App.isHavePackageResources the calendar option is never offered. The recurrence
        // listener and the "NewGasto" branch test the same condition before showing it again.
        if (!App.isHavePackageResources()) {
            chkAddCalendario.setVisibility(View.GONE);
        }

        // Warns as soon as the box is checked without a location fix. The save path enforces the
        // same rule by throwing the '@' exception.
        chkSalvarLocal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && latLng == null) {
                    App.showAppMsg(ActNovoGasto.this, getString(R.string.alert_gps), Style.ALERT);
                }

            }
        });

        // The label reflects the total/per-installment choice only for new expenses. In edit mode
        // the label keeps whatever the load or the recurrence listener set.
        radioGroupOpcaoValorParcela.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (!editMode) {
                    switch (checkedId) {
                        case R.id.radioButtonValorTotal:
                            lblValor.setText(getString(R.string.valor_total_gasto));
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


        // Resets the value label and, for new expenses with calendar integration, offers the
        // calendar box again. It then applies the chosen recurrence. The installment panels show
        // only for installments, and the two "update installments" boxes appear only when the
        // loaded expense already was installments. They are unchecked when the user switches away,
        // so salvarGastoEditado does not pass stale flags to Atualizar.
        radioRecorrenciaGastos.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {


                txtDescricao.clearFocus();
                lblValor.setText(getString(R.string.value_upper));

                if (App.getPreferencias() != null &&
                        App.getPreferencias().isAtivarIntegracaoCalendario() &&
                        !editMode && App.isHavePackageResources()) {
                    chkAddCalendario.setVisibility(View.VISIBLE);
                }

                // Recorded before the switch so the field matches the radio even when a case
                // returns early.
                RADIO_CURRENT_GASTOS = checkedId;
                switch (checkedId) {
                    case R.id.radioParceladoGastos:

                        // Installments and no recurrence both fill the registration date if its
                        // field is still empty.
                        if (txtDataLancamento.getText().toString().length() == 0) {

                            App.setTextData(txtDataLancamento, DateUtils.toDate(vDataLancamento), false);
                        }
                        break;

                    case R.id.radioFixo:

                        // Fixed expenses hide the calendar box that was just shown above when
                        // integration is on.
                        if (App.getPreferencias() != null &&
                                App.getPreferencias().isAtivarIntegracaoCalendario()) {
                            chkAddCalendario.setVisibility(View.GONE);
                        }

                        break;
                    default:

                        if (txtDataLancamento.getText().toString().length() == 0) {

                            App.setTextData(txtDataLancamento, DateUtils.toDate(vDataLancamento), false);
                        }
                        break;
                }

                // The fade-in animations start before the views become visible, so the panels
                // animate in rather than appear at once.
                if (checkedId == R.id.radioParceladoGastos) {
                    YoYo.with(Techniques.FadeInUp).playOn(radioGroupOpcaoValorParcela);
                    YoYo.with(Techniques.FadeInUp).playOn(linearParcelas);

                    linearParcelas.setVisibility(View.VISIBLE);
                    radioGroupOpcaoValorParcela.setVisibility(View.VISIBLE);

                    if (oGasto != null && oGasto.getRecorrencia().equals(getString(R.string.rec_parcelado))) {
                        chkAtualizarCategoriasParcelas.setVisibility(View.VISIBLE);
                        chkAtualizarDiaParcelas.setVisibility(View.VISIBLE);
                    }
                } else {
                    radioGroupOpcaoValorParcela.setVisibility(View.GONE);
                    linearParcelas.setVisibility(View.GONE);
                    chkAtualizarCategoriasParcelas.setVisibility(View.GONE);
                    chkAtualizarDiaParcelas.setVisibility(View.GONE);

                    if (oGasto != null && oGasto.getRecorrencia().equals(getString(R.string.rec_parcelado))) {
                        chkAtualizarCategoriasParcelas.setChecked(false);
                        chkAtualizarDiaParcelas.setChecked(false);
                    }
                }

            }
        });

        // All of these views share this activity's onClick, which dispatches by reference.
        btnStatus.setOnClickListener(this);
        txtDataVencimento.setOnClickListener(this);


        txtDataLancamento.setOnClickListener(this);


        txtDataPagamento.setOnClickListener(this);

        btnCategoria.setOnClickListener(this);
        btnCategoriaAdd.setOnClickListener(this);

        btnDescontarDe.setOnClickListener(this);
        btnRemoverGanho.setOnClickListener(this);
        txtValor.setOnClickListener(this);


        txtNumParcelas.setOnClickListener(this);


        boolean habilitarParcels = false;
        if (extras != null) {

            // CASO VIER DO MENU CATEGORIAS
            if (extras.containsKey("MENU_CATEGORIA")
                    && extras.getBoolean("MENU_CATEGORIA")) {
                isMenuCategorias = true;
            } else {
                isMenuCategorias = false;
            }


            // With an "sms" extra, the notification posted under id 21 is cancelled.
            if (extras.containsKey("sms")) {

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(21);

            }


            // "DataNew" presets the due date. The edit load and the "data" extra can overwrite it
            // later in this method.
            if (extras.containsKey("DataNew")) {

                vDataVencimento = (LocalDate) extras.get("DataNew");

                App.setTextData(txtDataVencimento, vDataVencimento.toDate(), false);
            }

            //CONIDERA ALGUMAS DECISÕES SERÃO TOMADAS BASEADAS EM UM MÊS ESPECIFICO
            // NO CASO DOS GASTOS FIXOS EX: TECTO, TEL DE UM MÊS ESPECIFICO
            // NO CASO JOGAR ESTA DATA, PRINCIAPAMENTE NA CRIAÇÃO DE PARCELAS
            if (extras.containsKey("DataFixoCorrente")) {
                dataFixoCorrente = (LocalDate) extras.get("DataFixoCorrente");
            } else {
                dataFixoCorrente = LocalDate.now();
            }


            // Edit mode: the title changes, negative amounts are refused, save-and-continue is
            // hidden, and the record is loaded by the id in the "Gasto" extra.
            if (extras.containsKey("Gasto")) { //////EDITANDO GASTO


                getSupportActionBar().setTitle(R.string.editando_gasto);

                txtValor.setNegativeEnabled(false);

                habilitarParcels = true;
                editMode = true;

                chkSalvarContinuar.setVisibility(View.GONE);

                Gastos oGastoDAO = new Gastos();

                long idGasto = extras.getLong("Gasto");

                // The record is first loaded in the month context. If that returns null, the load
                // is retried with today's month. If it is still null the activity finishes and
                // returns before any field reads oGasto.
                oGasto = oGastoDAO.Carregar(idGasto, dataFixoCorrente);

                oGastoDAO.Dispose();

                if (oGasto == null) {
                    dataFixoCorrente = LocalDate.now();
                    oGasto = oGastoDAO.Carregar(idGasto, dataFixoCorrente);
                    oGastoDAO.Dispose();

                    if (oGasto == null) {
                        this.finish();
                        return;
                    }
                }

                txtDescricao.setText(oGasto.getDescricao(false));

                Categorias oCategorias = new Categorias();


                // Replaces the shared selection with this expense's categories. The category
                // screen and the save read them from there.
                App.allCatSelecionadas = new ArrayList<>(oCategorias.Listar(oGasto.getId()));
                App.setIdsCatSelecionadas(new ArrayList<>(oCategorias.ListarIds(oGasto.getId())));

                oCategorias.Dispose();
                valorOriginal = oGasto.getValor();

                // Restores the deduct-from income. setGanhoDescontar reloads it by id and also
                // sets the button text and the not-counted alert. Its original id is kept in
                // idGanhoDescOriginal.
                if (oGasto.getGanhoDescontar() != null) {
                    oGanhoDescontar = oGasto.getGanhoDescontar();
                    idGanhoDescOriginal = oGanhoDescontar.getId();
                    setGanhoDescontar(oGanhoDescontar.getId());
                } else {
                    setGanhoDescontar(0);
                }

                populateButtonCategorias();

                // The status button's background is a TransitionDrawable, and starting the
                // transition gives it the paid look. The button text is the real state: the save
                // methods compare it with the upper-cased tipo_pago to choose the key "pg" or
                // "pd".
                TransitionDrawable transition = (TransitionDrawable) btnStatus.getBackground();

                if (oGasto.getStatus().equals(App.getResourceString(R.string.tipo_pago))) {
                    transition.startTransition(400);

                    // SOMENTE MOSTRAR DATA PAGAMENTO CASO ESTEJA ATIVADO AS CONFIGURAÇÕES
                    if (Preferencias.getBooleanPreference("CHK_DT_PAGAMENTO_MANUAL", false)) {
                        linearDataPagamento.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeInUp).playOn(linearDataPagamento);
                    }
                }
                btnStatus.setText(oGasto.getStatus().toUpperCase());
                txtValor.setValor(oGasto.getValor());
                linearDataLancamento.setVisibility(View.VISIBLE);

                // The loaded Date is formatted as "yyyy-MM-dd HH:mm:ss" and parsed by date4j, so
                // the registration date keeps its time of day.
                vDataLancamento = new DateTime(dateTimeFormatter.format(oGasto.getDataLancamento()));
                vDataPagamento = new LocalDate(oGasto.getDataPagamento());


                App.setTextData(txtDataPagamento, vDataPagamento.toDate(), false);

                // The checkbox has the inverse meaning: checked means the expense is left out of
                // statistics.
                chkNaoConsiderarEstatisticas.setChecked(!oGasto.isConsiderarEstatistica());

                App.setTextData(txtDataLancamento, DateUtils.toDate(vDataLancamento), false);

                vDataVencimento = new LocalDate(oGasto.getDataVencReceb());
                App.setTextData(txtDataVencimento, vDataVencimento.toDate(), false);

                txtObs.setText(oGasto.getObs());


                // Joda and date4j months are 1..12 and the picker takes 0..11, so 1 is
                // subtracted.
                datePickerDialogVencimento = DatePickerDialog.newInstance(this,
                        vDataVencimento.getYear(),
                        vDataVencimento.getMonthOfYear() - 1,
                        vDataVencimento.getDayOfMonth(), true);

                // date4j's getMonth is also 1 to 12, so the same subtraction applies.
                datePickerDialogLancamento = DatePickerDialog.newInstance(this,
                        vDataLancamento.getYear(),
                        vDataLancamento.getMonth() - 1,
                        vDataLancamento.getDay(), true);

                datePickerDialogPagamento = DatePickerDialog.newInstance(this,
                        vDataPagamento.getYear(),
                        vDataPagamento.getMonthOfYear() - 1,
                        vDataPagamento.getDayOfMonth(), true);

                // Restores the recurrence radio. check() fires the recurrence listener, which
                // shows or hides the installment panels for the loaded type.
                if (oGasto.isNenhum()) {
                    radioRecorrenciaGastos.check(R.id.radioNenhumaGastos);
                    RADIO_CURRENT_GASTOS = R.id.radioNenhumaGastos;

                } else if (oGasto.isParcelado()) {
                    lblValor.setText(getString(R.string.valor_parcela));

                    chkAtualizarCategoriasParcelas.setVisibility(View.VISIBLE);
                    chkAtualizarDiaParcelas.setVisibility(View.VISIBLE);

                    radioRecorrenciaGastos.check(R.id.radioParceladoGastos);
                    radioGroupOpcaoValorParcela.setVisibility(View.VISIBLE);
                    RADIO_CURRENT_GASTOS = R.id.radioParceladoGastos;
                } else {
                    radioRecorrenciaGastos.check(R.id.radioFixo);
                    RADIO_CURRENT_GASTOS = R.id.radioFixo;
                    // Fixed expenses show the alert text that stays hidden for the other types.
                    txtApenasDiaAlert.setVisibility(View.VISIBLE);

                }


            } else if (extras.containsKey("NewGasto")) { // NOVO GASTO

                // Without App.isHavePackageResources, once getQuantidadeGastosValidacao reports 20
                // or more expenses, a dialog that cannot be dismissed by back is shown. Its button
                // sets RESULT_CANCELED and finishes. The rest of the setup still runs behind the
                // dialog.
                if (!App.isHavePackageResources()) {

                    Gastos gastos = new Gastos();
                    int qtdGastos = gastos.getQuantidadeGastosValidacao();
                    gastos.Dispose();

                    if (qtdGastos >= 20) {
                        final MFDialog mfDialog = new MFDialog(this);
                        mfDialog.setIdIcon(R.drawable.ic_sad);
                        mfDialog.setCancelable(false);
                        mfDialog.setTextTitle(R.string.oh);
                        mfDialog.setTextMessage(R.string.limite_gastos_atingido);
                        mfDialog.setTextButton1(R.string.ok);
                        mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
                            public void onClick(View view) {
                                mfDialog.dismiss();
                                setResult(Activity.RESULT_CANCELED);
                                finish();
                            }
                        });

                        mfDialog.show();
                    }

                }

                txtValor.setNegativeEnabled(false);
                getSupportActionBar().setTitle(R.string.novo_gasto);

                // The map tip is offered only when the first ShowTip call returns true.
                if (ShowTip.showTip(this, null, true, R.string.novo_gasto, R.string.tip_novo_gasto, "TIP_NOVO_GASTO")) {
                    ShowTip.showTip(this, R.drawable.ic_tip_mapa, true, R.string.tip_gastos_mapa_title, R.string.tip_gastos_mapa_desc, "TIP_NOVO_GASTO_MAPA");
                }

                habilitarParcels = true;

                chkSalvarLocal.setVisibility(View.VISIBLE);

                // Restores the last "save location" choice, which processoSalvarGasto stores after
                // each successful save.
                if (App.isHavePackageResources()) {
                    chkSalvarLocal.setChecked(App.getBooleanPreferenceByDefault("LAST_SAVE_LOCAL", false));
                }


                if (chkSalvarLocal.isChecked() && latLng == null && !App.isGPSAvailable() && App.isHavePackageResources()) {
                    App.showAppMsg(this, getString(R.string.alert_gps), Style.ALERT);
                }


                // Coordinates passed in the extras fix the location, so the checkbox is forced on
                // and hidden. Otherwise, with App.isHavePackageResources, updates are requested
                // from enabled providers only.
                if (extras.containsKey("lat") && extras.containsKey("lng")) {
                    latLng = new LatLng(extras.getDouble("lat"), extras.getDouble("lng"));
                    chkSalvarLocal.setChecked(true);
                    chkSalvarLocal.setVisibility(View.GONE);
                } else {
                    // VERIFICAR SE TEM O PACKAGE *.RESOURCES
                    if (App.isHavePackageResources()) {
                        setProviderLocationListener(true);
                    }

                }


                // Opened from the calendar: the due and payment dates take the passed day and the
                // pickers are rebuilt for it. isCallCalendar makes ParcelasAsync.onPostExecute
                // return RESULT_OK instead of RESULT_CANCELED.
                if (extras.containsKey("data")) { ///////// chamado pelo calendario

                    Date data = (Date) extras.get("data");

                    vDataVencimento = new LocalDate(data);

                    App.setTextData(txtDataVencimento, vDataVencimento.toDate(), false);

                    isCallCalendar = true;

                    vDataVencimento = new LocalDate(data);
                    vDataPagamento = new LocalDate(data);

                    App.setTextData(txtDataPagamento, vDataPagamento.toDate(), false);
                    datePickerDialogVencimento = DatePickerDialog.newInstance(this,
                            vDataVencimento.getYear(),
                            vDataVencimento.getMonthOfYear() - 1,
                            vDataVencimento.getDayOfMonth(), true);

                    datePickerDialogLancamento = DatePickerDialog.newInstance(this,
                            vDataLancamento.getYear(),
                            vDataLancamento.getMonth() - 1,
                            vDataLancamento.getDay(), true);

                    datePickerDialogPagamento = DatePickerDialog.newInstance(this,
                            vDataPagamento.getYear(),
                            vDataPagamento.getMonthOfYear() - 1,
                            vDataPagamento.getDayOfMonth(), true);
                }


                // VERIFICAR SE TEM O PACKAGE *.RESOURCES

                if (App.getPreferencias().isAtivarIntegracaoCalendario() && App.isHavePackageResources())
                    chkAddCalendario.setVisibility(View.VISIBLE);

                linearDataLancamento.setVisibility(View.VISIBLE);

                App.setTextData(txtDataLancamento, DateUtils.toDate(vDataLancamento), false);


                populateButtonCategorias();


                // Without a "GanhoDescontar" extra, the DAO's default income for the due date's
                // month is used, which may be null. Otherwise the passed Ganho is taken as is.
                if (!extras.containsKey("GanhoDescontar")) {
                    Ganhos oGanhoDAO = new Ganhos();
                    oGanhoDescontar = oGanhoDAO.CarregarPadraoDescontar(vDataVencimento.toDate());
                    oGanhoDAO.Dispose();
                } else {
                    oGanhoDescontar = (Ganho) extras.get("GanhoDescontar");
                }

                // An id of 0 leaves setGanhoDescontar with whatever oGanhoDescontar holds. When
                // that is null, the button shows "nenhum".
                setGanhoDescontar(oGanhoDescontar != null ? oGanhoDescontar.getId() : 0);

                linearDataLancamento.setVisibility(View.VISIBLE);

                App.setTextData(txtDataLancamento, DateUtils.toDate(vDataLancamento), false);

                txtDescricao.requestFocus();

            } else {
                finish();
            }
        }

        // The label shows the due date's abbreviated month and year, upper-cased, because the
        // offered incomes depend on that month.
        lblDescontarDe.setText(getString(R.string.descontar_de_upper) + " (" + simpleFormat.format(vDataVencimento.toDate()).toUpperCase() + ")");


        // Only an installment expense being edited shows its stored installment count.
        if (habilitarParcels && editMode && oGasto.getRecorrencia().equals(App.getResourceString(R.string.rec_parcelado))) {
            linearParcelas.setVisibility(View.VISIBLE);
            txtNumParcelas.setText(String.valueOf(oGasto.getNumParcelas()));
        }


        // Bounds the years the three pickers offer.
        datePickerDialogVencimento.setYearRange(1985, 2036);
        datePickerDialogLancamento.setYearRange(1985, 2036);
        datePickerDialogPagamento.setYearRange(1985, 2036);


        if (extras != null) {
            // With "ValidarLogin" and the login option on, the password screen is opened.
            // onActivityResult finishes this screen unless it returns RESULT_OK.
            if (extras.containsKey("ValidarLogin")) {

                if (App.getPreferencias() == null) {
                    Preferencias oPreferencias = new Preferencias();
                    App.setPreferencias(oPreferencias.Carregar());
                    oPreferencias.Dispose();
                }

                if (App.getPreferencias().isLoginAtivo()) {


                    ActLogin_.intent(this)
                            .validatePwd(true)
                            .startForResult(REQUEST_ACT_LOGIN);

                }
            }

        }

        // A new expense without coordinates in the extras also asks for updates with enabledOnly
        // false, so the best fine provider is chosen even if it is disabled.
        if (!editMode && (extras == null || !extras.containsKey("lat") || !extras.containsKey("lng"))) {
            setProviderLocationListener(false);
        }

        floatingActionButton = (FloatingActionButton) findViewById(R.id.buttonSave);

        // clearFocus runs first so the description's focus listener can add matching categories
        // before the values are read.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                txtDescricao.clearFocus();
                floatingActionButton.animateOut();

                salvarCadastroEdicao();
                // Whenever the form stays open (a refused field, a confirmation asked, save and
                // continue), the button comes back for the next save.
                if (!isFinishing())
                    floatingActionButton.animateIn();

            }
        });
        floatingActionButton.animateIn();

        // Leaving the description field triggers the automatic category match for its text.
        txtDescricao.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    definirCategoriasAutomaticas(txtDescricao.getText().toString());
                }
            }
        });
    }

    /**
     * Does nothing without App.isHaveCategoryResources or with an empty description. It lists
     * categories matching the description, excluding cards and without totals, and adds each one
     * not yet selected to both shared lists. When anything was added, it refreshes the category
     * button and shows one toast. Called from the focus listener on the UI thread, runOnUiThread
     * runs the block at once, so the query is synchronous.
     */
    private void definirCategoriasAutomaticas(final String descricao) {

        if (App.isHaveCategoryResources() && !TextUtils.isEmpty(descricao)) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Filtro filtro = new Filtro();
                    filtro.setComTotais(false);
                    filtro.setNaoCartoes(true);
                    filtro.setDescricao(descricao);

                    Categorias categorias = new Categorias();
                    List<Categoria> categoriaList = categorias.Listar(filtro);

                    categorias.Dispose();

                    if (!categoriaList.isEmpty()) {
                        boolean hasChange = false;
                        for (int i = 0; i < categoriaList.size(); i++) {
                            // The id list is the duplicate check. Ids and Categoria objects are
                            // appended together so both lists stay in step.
                            if (!App.getIdsCatSelecionadas().contains(categoriaList.get(i).getId())) {
                                App.getIdsCatSelecionadas().add(categoriaList.get(i).getId());
                                App.allCatSelecionadas.add(categoriaList.get(i));
                                hasChange = true;
                            }
                        }

                        if (hasChange) {
                            populateButtonCategorias();
                            Toast.makeText(ActNovoGasto.this, getString(R.string.categorias_associadas_automaticamente), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nova_financa, menu);
        menu.findItem(R.id.action_ajuda).setVisible(false);


        return true;
    }

    /**
     * clearFocus lets the description's auto-category match run before another screen opens.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        txtDescricao.clearFocus();
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.cadastrar_categoria:
                Intent intent = new Intent(this, ActCategoriasAdicionar.class);
                startActivity(intent);
                break;

            case R.id.action_novo_ganho:
                intent = new Intent(this, ActNovoGanho.class);
                intent.putExtra("NewGanho", "NewGanho");
                // The new income is prefilled with the first day of the due date's month.
                LocalDate data = new LocalDate(vDataVencimento.getYear(), vDataVencimento.getMonthOfYear(), 1);
                intent.putExtra("DataNew", data);

                startActivity(intent);
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;

    }


    /**
     * Método responsável para filtrar e salvar novo gasto
     */
    private void processoSalvarGasto() {

        // After salvarGasto there are four outcomes. It throws. It returns with gastoSalvo false
        // because a confirmation dialog is open or ParcelasAsync is still storing installments,
        // and in both cases others report the result. Or it returns with gastoSalvo true for a
        // single expense already stored, which is the only case reported here.
        try {
            salvarGasto();
            // This local copy shadows the field. It is read before limparControles unchecks the
            // box.
            boolean continuar = chkSalvarContinuar.isChecked();

            if (gastoSalvo) {

                // Remembers the location choice so the next new expense starts with it.
                App.setBooleanPreferenceByDefault("LAST_SAVE_LOCAL", chkSalvarLocal.isChecked());

                setResult(Activity.RESULT_OK);

                String messageSucess = App.getResourceString(R.string.salvo);
                String message_calendar = "";

                // Save-and-continue clears the form and the shared selection and keeps the screen
                // open.
                if (!editMode && continuar) {
                    limparControles();
                }

                messageSucess = App.getResourceString(R.string.gasto) + " " + messageSucess + " " + App.getResourceString(R.string.com_sucesso);

                if (!nameCalendar.equals("")) {
                    message_calendar = getString(R.string.gasto_salvo_no_calendario) + " " + nameCalendar;
                    nameCalendar = "";
                }

                setResult(Activity.RESULT_OK);

                // Signals the dashboard to reload its data.
                App.UPDATE_DATA = true; // GERAR ATUALIZAÇÃO NO DASH
                Toast.makeText(this, messageSucess, Toast.LENGTH_SHORT).show();

                if (message_calendar.length() > 0) {
                    Toast.makeText(this, message_calendar, Toast.LENGTH_SHORT).show();
                }

                if (!continuar) {
                    finish();
                }
            }

        } catch (final Exception e) {
            // The exception message is the protocol. A null message shows a generic error. A
            // leading '@' means a location fix is missing and asks whether to open the location
            // settings (request 50) or uncheck the option. A leading '*' means the fields are
            // already marked, so no dialog is shown. Any other text is shown as the error.
            MFDialog mfDialog = new MFDialog(this);
            if (e == null || e.getMessage() == null) {
                mfDialog.setTextButton1(R.string.ok);
                mfDialog.setCancelable(false);
                mfDialog.setIdIcon(R.drawable.ic_error);
                mfDialog.setTextTitle(R.string.error);
                mfDialog.setTextMessageStr("Ocorreu um erro. Verifique suas informações e tente novamente. (Isso foi enviado ao desenvolvedor.)");
                mfDialog.show();
                return;
            }

            App.ProgressDialogDimiss();

            final MFDialog mfDialogError = mfDialog;

            if (e != null && e.getMessage().charAt(0) == '@') {
                mfDialog.setTextButton1(R.string.sim);
                mfDialog.setTextButton2(R.string.nao);
                mfDialog.setTextMessage(R.string.salvar_local_alert);

                mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 50 is handled in onActivityResult, which warns again if
                        // there is still no fix.
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 50);
                        mfDialogError.dismiss();
                    }
                });

                mfDialog.setOnclickListenerButton2(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mfDialogError.dismiss();
                        chkSalvarLocal.setChecked(false);
                    }
                });

                mfDialog.setIdIcon(R.drawable.ic_question);
                mfDialog.setTextTitle(R.string.confirmacao);
                mfDialog.show();
                return;
            }

            if (e != null && e.getMessage().charAt(0) != '*') {

                mfDialog.setTextButton1(R.string.ok);
                mfDialog.setCancelable(false);
                mfDialog.setIdIcon(R.drawable.ic_error);
                mfDialog.setTextTitle(R.string.error);
                mfDialog.setTextMessageStr(e.getMessage());
                mfDialog.show();
            }


        }
    }

    /**
     * Método responsável pro salvar um novo gasto
     */
    private void salvarGasto() throws Exception {


        // Every path out of this method has to dismiss the progress dialog. The throw paths do it
        // before throwing, and the success path leaves it to salvarGastoFinzalizacao or to
        // ParcelasAsync.onPostExecute.
        App.ProgressDialogShow(this, getString(R.string.please_wait));
        // A fresh object on each attempt, so nothing from a refused attempt carries into the next
        // one.
        oGasto = new Gasto();

        gastoSalvo = false;

        boolean erro = false;

        Log.i("Minhas Finan?as", "Validando Gasto...");


        // The trimmed text is written back, so the field shows what will be stored.
        txtDescricao.setText(txtDescricao.getText().toString().trim());
        String descricao = txtDescricao.getText().toString();

        // If nothing is left after DataParameter.stripQuotes, the field is marked as required.
        if (DataParameter.stripQuotes(descricao).equals("")) {

            erro = true;
            txtDescricao.setError(getString(R.string.obrigatorio));

            Log.i("Minhas Finan?as", "Erro Descri??o");
        } else {


            // Only the first character is upper-cased and the rest is kept as typed. Example:
            // "mercado central" becomes "Mercado central".
            Character pLetra = txtDescricao.getText().toString().charAt(0);
            String texto = pLetra.toString().toUpperCase();

            String nomeEidtText = txtDescricao.getText().toString();

            for (int i = 1; i < nomeEidtText.length(); i++) {
                texto += nomeEidtText.charAt(i);
            }

            oGasto.setDescricao(texto);

            Log.i("Minhas Finan?as", "Descri??o correta!");
        }


        String recorrencia;
        // Any id other than installments or fixed, including none, maps to rec_nenhuma.
        switch (radioRecorrenciaGastos.getCheckedRadioButtonId()) {

            case R.id.radioParceladoGastos:
                recorrencia = getString(R.string.rec_parcelado);
                break;

            case R.id.radioFixo:
                recorrencia = getString(R.string.rec_fixo);
                break;

            default:
                recorrencia = getString(R.string.rec_nenhuma);
                break;
        }

        if (this.txtValor.getValor() == 0 && radioRecorrenciaGastos.getCheckedRadioButtonId() == R.id.radioParceladoGastos) {
            erro = true;
        }

        oGasto.setRecorrencia(recorrencia);

        numParcelas = 0;
        // The count is read only while the installment panel is visible. "", "0" and "1" are
        // refused, so an installment series needs at least 2. Text that does not parse is refused
        // too. Example: "12" gives numParcelas 12.
        if (linearParcelas.getVisibility() == View.VISIBLE) {

            if (!txtNumParcelas.getText().toString().equals("")
                    && !txtNumParcelas.getText().toString().equals("0")
                    && !txtNumParcelas.getText().toString().equals("1")) {

                try {
                    numParcelas = Integer.parseInt(txtNumParcelas.getText().toString());
                } catch (Exception e) {
                    erro = true;
                    App.showAppMsg(this, getString(R.string.numero_parcelas) + " " + getString(R.string.obrigatorio), Style.ALERT);
                }
            } else {
                erro = true;
                App.showAppMsg(this, getString(R.string.numero_parcelas) + " " + getString(R.string.obrigatorio), Style.ALERT);
            }

        }

        oGasto.setDataVencReceb(vDataVencimento.toDate());
        oGasto.setDataPagamento(vDataPagamento.toDate());
        oGasto.setDataLancamento(DateUtils.toDate(vDataLancamento));


        // The status key comes from the button text: "pg" when it equals the upper-cased
        // tipo_pago, otherwise "pd".
        oGasto.setStatusKey(btnStatus.getText().toString().equals(getString(R.string.tipo_pago).toUpperCase()) ? "pg" : "pd");


        oGasto.setObs(DataParameter.stripQuotes(txtObs.getText().toString()));

        oGasto.setConsiderarEstatistica(!chkNaoConsiderarEstatisticas.isChecked());


        // With automatic observations on and an overdue expense, a late-payment line and "paid"
        // with today's short date are appended to the notes.
        if (App.getPreferencias().isObservacaoAutomatica() && oGasto.isVencido()) {
            oGasto.setObs(oGasto.getObs() + ("\n" + getString(R.string.pagamento_atrasado)) + "\n" + getString(R.string.tipo_pago) + " " + App.dtFormatShortNone.format(LocalDate.now().toDate()));
        }


        // VALIDAR SE MARCOU PARA SALVAR LOCAL, MAS NÃO SALVOU COORDENADAS///////////

        if (chkSalvarLocal.isChecked() && latLng == null) {
            // The location rule is checked before the collected field errors, so the '@' question
            // takes priority over the "*" failure.
            App.ProgressDialogDimiss();
            scrollNovaFinanca.fullScroll(ScrollView.FOCUS_DOWN);
            throw new Exception("@");
        }


        // A copy, because salvarGastoFinzalizacao clears the shared lists right after.
        oGasto.setListCategoria(new ArrayList<>(App.allCatSelecionadas));


        // In total mode with installments, the stored value is one installment. Example: 300 over
        // 3 installments stores 100. The numParcelas != 0 test keeps the division from running on
        // a failed count.
        if (this.txtValor.getValor() == 0 && radioRecorrenciaGastos.getCheckedRadioButtonId() == R.id.radioParceladoGastos) {
            App.showAppMsg(this, getString(R.string.valor) + " " + getString(R.string.obrigatorio), Style.ALERT);
        } else if (radioGroupOpcaoValorParcela.getCheckedRadioButtonId() == R.id.radioButtonValorTotal
                && linearParcelas.getVisibility() == View.VISIBLE && numParcelas != 0) {
            oGasto.setValor(this.txtValor.getValor() / numParcelas);
        } else {
            oGasto.setValor(this.txtValor.getValor());
        }


        if (erro) {

            App.ProgressDialogDimiss();
            scrollNovaFinanca.fullScroll(ScrollView.FOCUS_UP);
            // The "*" message tells processoSalvarGasto that the fields are already marked, so no
            // dialog is shown.
            throw new Exception("*");
        }


        // When the value of one installment is larger than the chosen income's balance, the save
        // waits for a confirmation. Example: 150 against a balance of 100 asks first. Returning
        // leaves gastoSalvo false, so processoSalvarGasto reports nothing.
        if (oGanhoDescontar != null) {
            if (oGasto.getValor() > oGanhoDescontar.getSaldo()) {
                gastoSalvo = false;

                App.ProgressDialogDimiss();
                scrollNovaFinanca.fullScroll(ScrollView.FOCUS_UP);

                final MFDialog mfDialog = new MFDialog(this);
                mfDialog.setTextTitle(R.string.saldo_insuficiente);

                mfDialog.setIdIcon(R.drawable.ic_alert);
                String message = getString(R.string.alerta_descontar_ganho_valor);
                // The two placeholders in the string resource are replaced with the formatted
                // amounts wrapped in bold tags.
                message = message.replace("VALOR_GASTO", "<b>" + App.formatNumberCurrency(oGasto.getValor()) + "</b>");
                message = message.replace("VALOR_RESTANTE", "<b>" + App.formatNumberCurrency(oGanhoDescontar.getSaldo()) + "</b>");


                mfDialog.setTextButton1(R.string.sim);
                mfDialog.setTextButton2(R.string.nao);
                mfDialog.setTextMessageStr(message);

                mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mfDialog.dismiss();
                        // Yes stores the expense now. A single expense sets gastoSalvo here and is
                        // toasted and closed. For installments gastoSalvo is still false at this
                        // point, and ParcelasAsync reports later.
                        salvarGastoFinzalizacao(numParcelas);

                        if (gastoSalvo) {

                            MFToast toast = new MFToast(ActNovoGasto.this, MFToast.SHORT);

                            toast.setTextMessage(App.getResourceString(R.string.gasto) + " " + App.getResourceString(R.string.salvo) + " " + App.getResourceString(R.string.com_sucesso));
                            toast.show();
                            finish();
                        }
                    }
                });

                mfDialog.show();
                return;
            }
        }


        salvarGastoFinzalizacao(numParcelas);

    }

    /**
     * Clears the shared category selection, since oGasto holds its own copy, and links the income.
     * It stores the first record as installment 1 of numParcelas, with an optional calendar event
     * and coordinates. Installment follow-ups continue on ParcelasAsync, which then dismisses the
     * progress dialog and sets gastoSalvo. A single expense does both here.
     */
    private void salvarGastoFinzalizacao(int numParcelas) {

        Gastos oGastoDAO = new Gastos();

        App.allCatSelecionadas.clear();
        App.getIdsCatSelecionadas().clear();

        if (oGanhoDescontar != null) {
            oGasto.setIdGanhoDescontar(oGanhoDescontar.getId());

        } else {
            oGasto.setIdGanhoDescontar(0);
        }

        oGasto.setDataLancamento(DateUtils.toDate(vDataLancamento));

        // The stored record is installment 1. numParcelas is 0 when the installment panel was
        // hidden.
        oGasto.setNumParcela(1);
        oGasto.setNumParcelas(numParcelas);

        CalendarEvent oCalendarEvent = new CalendarEvent(this, App.getPreferencias().getPrefsCalendario().getIdCalendario());

        // An event is added only when calendar integration is on and the box is checked. The
        // calendar id is stored on the expense so later edits know where the event lives.
        if (App.getPreferencias().isAtivarIntegracaoCalendario()) {
            if (chkAddCalendario.isChecked()) {
                oGasto.setIdCalendario(App.getPreferencias().getPrefsCalendario().getIdCalendario());

                CalendarEvent.MFEventItem oEventItem = oCalendarEvent.new MFEventItem();

                oEventItem.setAtivarAlarme(App.getPreferencias().getPrefsCalendario().isAtivarAlarme());

                // Each description line is a label followed by a value, e.g. the value line holds
                // the formatted amount. Installments also get "current/total", here "1/n".
                String vDescricao = getString(R.string.app_name) + "\n";
                vDescricao += getString(R.string.value) + "    " + App.formatNumberCurrency(oGasto.getValor()) + "\n";
                vDescricao += getString(R.string.recorrence) + "   " + oGasto.getRecorrencia() + "\n";
                if (oGasto.getRecorrencia().equals(getString(R.string.rec_parcelado)))
                    vDescricao += getString(R.string.parcela_deste) + "   " + oGasto.getNumParcela() + "/" + oGasto.getNumParcelas() + "\n";


                if (oGasto.getIdGanhoDescontar() != 0) {

                    // Loads the linked income for the due date only to print its name. An id with
                    // no record prints "nenhuma".
                    oGasto.setGanhoDescontar(oGastoDAO.CarregarGanhoAssociado(oGasto.getIdGanhoDescontar(), oGasto.getDataVencReceb()));

                    if (oGasto.getGanhoDescontar() != null) {
                        vDescricao += getString(R.string.descontar_de) + "    " + oGasto.getGanhoDescontar().getDescricao(true) + "\n";
                    } else {
                        vDescricao += getString(R.string.descontar_de) + "    " + App.getResourceString(R.string.rec_nenhuma) + "\n";
                    }
                } else {
                    vDescricao += getString(R.string.descontar_de) + "    " + App.getResourceString(R.string.rec_nenhuma) + "\n";
                }

                // Category names are joined with " / ", e.g. Food and Home give "Food / Home".
                if (oGasto.getListCategoria().size() > 0) {
                    String nomes = "";
                    for (int i = 0; i < oGasto.getListCategoria().size(); i++) {
                        nomes += ((Categoria) oGasto.getListCategoria().get(i)).getNome();
                        if (i + 1 < oGasto.getListCategoria().size()) {
                            nomes += " / ";
                        }
                    }
                    vDescricao += getString(R.string.categorias_pontos) + "   " + nomes + "\n";
                } else {
                    vDescricao += getString(R.string.categoria) + "   " + App.getResourceString(R.string.rec_nenhuma) + "\n";
                }

                vDescricao += getString(R.string.data_pay) + "   " + App.dtFormatLongNone.format(oGasto.getDataVencReceb()) + "\n";
                vDescricao += getString(R.string.data_record) + "   " + App.dtFormatLongNone.format(oGasto.getDataLancamento()) + "\n";


                vDescricao += getString(R.string.observacoes) + "   " + oGasto.getObs();


                oEventItem.setDescricao(vDescricao);

                oEventItem.setDiaTodo(false);


                // Event status 1 means paid and 0 pending, following the status text.
                oEventItem.setStatus(oGasto.getStatus().equals(getString(R.string.tipo_pago)) ? 1 : 0);

                oEventItem.setTitle(oGasto.getDescricao(true));

                oGasto.setDataEvento(oGasto.getDataVencReceb());
                // The digits are passed to Joda as year, month and day, so index 2 is the year and
                // index 0 the day. Only the hour and minute of the configured alarm time are used,
                // and the event starts and ends at that moment.
                int[] digits = App.DigitsDate(oGasto.getDataEvento());

                Time time = new Time();
                time.set(App.getPreferencias().getPrefsCalendario().getHorarioAlarme());

                LocalDateTime dataTime = new LocalDateTime(digits[2], digits[1], digits[0], time.hour, time.minute);

                oEventItem.setInicio(dataTime);
                oEventItem.setFim(dataTime);

                oCalendarEvent.addEvent(oEventItem);

                // The calendar name feeds the success toast. The event id is stored so a later
                // due-date change can replace the event.
                nameCalendar = oCalendarEvent.getCalendar(oCalendarEvent.getIdCalendario());

                oGasto.setIdEvento(oCalendarEvent.getEventId());

            }
        }


        // Coordinates are stored only when the box is checked and a fix exists. salvarGasto has
        // already refused the checked-without-fix case.
        if (chkSalvarLocal.isChecked() && latLng != null) {
            // SALVAR LATITUTE E LONGITUDE///////////
            oGasto.setLatitude(latLng.latitude);
            oGasto.setLongitude(latLng.longitude);
        }


        // Stores the first record. For installments the same object is passed to ParcelasAsync,
        // which creates the following installments from it.
        oGastoDAO.Salvar(oGasto);


        if (oGasto.isParcelado()) {
            oGastoDAO.Dispose();
            oGasto.setStatusKey("pd");

            ParcelasAsync parcelasAsync = new ParcelasAsync(oGasto.getNumParcelas());
            parcelasAsync.execute(oGasto);
        } else {
            App.ProgressDialogDimiss();
            oGastoDAO.Dispose();
            // Only this synchronous path marks the expense saved before returning to
            // processoSalvarGasto.
            this.gastoSalvo = true;
        }

        oGastoDAO.Dispose();
    }


    /**
     * Método responsável por atualizar um gasto (simples)
     */
    private void editarGasto() {

        // PEGAR OS RESULTADOS...
        this.continuar = true;
        // The continuar field is true here, so deleteParcelas starts false. altereParcelasFuturas
        // defaults to true and only the user's No answer turns it off.
        deleteParcelas = !continuar;

        altereParcelasFuturas = true;
        gastoSalvo = false;


        // -1 means no count was given because the panel is hidden or empty, and that skips the
        // "fewer installments" question.
        int numParcelas = -1;

        if (linearParcelas.getVisibility() == View.VISIBLE) {

            if (!txtNumParcelas.getText().toString().equals("")) {
                numParcelas = Integer.parseInt(txtNumParcelas.getText().toString());
            }
        }


        // COMPROVAR SE MUDOU PARA FIXO OU PARCELADO
        if (oGasto.getRecorrencia().equals(getString(R.string.rec_parcelado)) &&
                (radioRecorrenciaGastos.getCheckedRadioButtonId() != R.id.radioParceladoGastos)) {

            // Changing an installment expense to another recurrence needs confirmation. Yes sets
            // deleteParcelas, so salvarGastoEditado removes the related installments. No leaves
            // the form as it is.
            final MFDialog mfDialog = new MFDialog(this);
            mfDialog.setTextButton1(R.string.sim);
            mfDialog.setTextButton2(R.string.nao);
            mfDialog.setIdIcon(R.drawable.ic_alert);
            mfDialog.setTextTitle(R.string.atencao);
            mfDialog.setTextMessage(R.string.alterar_gasto_mensal);

            mfDialog.setOnclickListenerButton2(new View.OnClickListener() {
                public void onClick(View v) {
                    gastoSalvo = false;
                    mfDialog.dismiss();
                }
            });

            mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
                public void onClick(View v) {
                    mfDialog.dismiss();
                    try {
                        deleteParcelas = true;
                        salvarGastoEditado();
                        setResult(Activity.RESULT_FIRST_USER);
                    } catch (Exception e) {
                        App.ProgressDialogDimiss();
                        setResult(Activity.RESULT_CANCELED);
                        // A '*' message means the fields are already marked by salvarGastoEditado.
                        // Any other message is shown in an error dialog.
                        if (e.getMessage().charAt(0) != '*') {

                            MFDialog mfDialog = new MFDialog(ActNovoGasto.this);

                            mfDialog.setTextButton1(R.string.ok);
                            mfDialog.setCancelable(false);
                            mfDialog.setIdIcon(R.drawable.ic_error);
                            mfDialog.setTextTitle(R.string.error);
                            mfDialog.setTextMessageStr(e.getMessage());
                            mfDialog.show();
                        }
                    }
                }
            });

            mfDialog.show();

        } else if (numParcelas != -1 && numParcelas < oGasto.getNumParcelas()) {
            // A lower count means installments will be deleted, so the user confirms first. Yes
            // goes on to the same value-change question as the branch below.
            final MFDialog mfDialog = new MFDialog(this);
            mfDialog.setTextButton1(R.string.sim);
            mfDialog.setTextButton2(R.string.nao);
            mfDialog.setIdIcon(R.drawable.ic_alert);
            mfDialog.setTextTitle(R.string.atencao);
            mfDialog.setTextMessage(R.string.deletar_algumas_parcelas);

            mfDialog.setOnclickListenerButton2(new View.OnClickListener() {
                public void onClick(View v) {
                    mfDialog.dismiss();

                }
            });

            mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
                public void onClick(View v) {
                    mfDialog.dismiss();

                    // The future-installments question is asked only when the value changed to a
                    // nonzero amount on an installment expense that is not the last one. Example:
                    // installment 3 of 10 asks, installment 10 of 10 saves directly.
                    if (txtValor.getValor() != oGasto.getValor() && txtValor.getValor() != 0 && oGasto.getRecorrencia().equals(getString(R.string.rec_parcelado))
                            && oGasto.getNumParcela() < oGasto.getNumParcelas()) {

                        // Perguntar se deseja alterar parcelas futuras...///////////////////
                        final MFDialog mfDialog = new MFDialog(ActNovoGasto.this);

                        mfDialog.setTextButton1(R.string.sim);
                        mfDialog.setTextButton2(R.string.nao);
                        mfDialog.setIdIcon(R.drawable.ic_alert);

                        mfDialog.setTextTitle(R.string.atencao);
                        mfDialog.setTextMessage(R.string.alterar_parcelas_futuras);

                        mfDialog.setOnclickListenerButton2(new View.OnClickListener() {
                            public void onClick(View v) {
                                mfDialog.dismiss();
                                try {
                                    // NO CASO, NÃO ALTEROU SO A PRESENTE
                                    altereParcelasFuturas = false;
                                    // No keeps the change on this installment only, through the
                                    // flag passed to Gastos.Atualizar.
                                    salvarGastoEditado();
                                    setResult(Activity.RESULT_FIRST_USER);
                                } catch (Exception e) {
                                    App.ProgressDialogDimiss();
                                    setResult(Activity.RESULT_CANCELED);
                                    if (e.getMessage().charAt(0) != '*') {

                                        MFDialog mfDialog = new MFDialog(ActNovoGasto.this);

                                        mfDialog.setTextButton1(R.string.ok);
                                        mfDialog.setCancelable(false);
                                        mfDialog.setIdIcon(R.drawable.ic_error);
                                        mfDialog.setTextTitle(R.string.error);
                                        mfDialog.setTextMessageStr(e.getMessage());
                                        mfDialog.show();
                                    }
                                }
                            }
                        });

                        mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {

                                    // ALTEROU PARCELAS FUTURAS
                                    altereParcelasFuturas = true;
                                    // Yes applies the change to the following installments as
                                    // well.
                                    salvarGastoEditado();
                                    setResult(Activity.RESULT_FIRST_USER);
                                } catch (Exception e) {
                                    App.ProgressDialogDimiss();
                                    setResult(Activity.RESULT_CANCELED);
                                    if (e.getMessage().charAt(0) != '*') {

                                        MFDialog mfDialog = new MFDialog(ActNovoGasto.this);

                                        mfDialog.setTextButton1(R.string.ok);
                                        mfDialog.setCancelable(false);
                                        mfDialog.setIdIcon(R.drawable.ic_error);
                                        mfDialog.setTextTitle(R.string.error);
                                        mfDialog.setTextMessageStr(e.getMessage());
                                        mfDialog.show();
                                    }
                                } finally {
                                    mfDialog.dismiss();
                                }
                            }
                        });

                        mfDialog.show();
                    } else {
                        try {
                            salvarGastoEditado();
                            setResult(Activity.RESULT_FIRST_USER);
                        } catch (Exception e) {
                            App.ProgressDialogDimiss();
                            setResult(Activity.RESULT_CANCELED);
                            if (e.getMessage().charAt(0) != '*') {

                                MFDialog mfDialog = new MFDialog(ActNovoGasto.this);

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
            });

            mfDialog.show();
        } else {
            // Same question as above for the case where the installment count was not lowered.
            if (txtValor.getValor() != oGasto.getValor() && txtValor.getValor() != 0 && oGasto.getRecorrencia().equals(getString(R.string.rec_parcelado))
                    && oGasto.getNumParcela() < oGasto.getNumParcelas()) {

                // Perguntar se deseja alterar parcelas futuras...///////////////////
                final MFDialog mfDialog = new MFDialog(this);

                mfDialog.setTextButton1(R.string.sim);
                mfDialog.setTextButton2(R.string.nao);
                mfDialog.setIdIcon(R.drawable.ic_alert);

                mfDialog.setTextTitle(R.string.atencao);
                mfDialog.setTextMessage(R.string.alterar_parcelas_futuras);

                mfDialog.setOnclickListenerButton2(new View.OnClickListener() {
                    public void onClick(View v) {
                        mfDialog.dismiss();
                        try {
                            // NO CASO, NÃO ALTEROU SO A PRESENTE
                            altereParcelasFuturas = false;
                            salvarGastoEditado();
                            setResult(Activity.RESULT_FIRST_USER);
                        } catch (Exception e) {
                            App.ProgressDialogDimiss();
                            setResult(Activity.RESULT_CANCELED);
                            if (e.getMessage().charAt(0) != '*') {

                                MFDialog mfDialog = new MFDialog(ActNovoGasto.this);

                                mfDialog.setTextButton1(R.string.ok);
                                mfDialog.setCancelable(false);
                                mfDialog.setIdIcon(R.drawable.ic_error);
                                mfDialog.setTextTitle(R.string.error);
                                mfDialog.setTextMessageStr(e.getMessage());
                                mfDialog.show();
                            }
                        }
                    }
                });

                mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
                    public void onClick(View v) {
                        mfDialog.dismiss();
                        try {
                            // ALTEROU PARCELAS FUTURAS
                            altereParcelasFuturas = true;
                            salvarGastoEditado();
                            setResult(Activity.RESULT_FIRST_USER);
                        } catch (Exception e) {
                            App.ProgressDialogDimiss();
                            setResult(Activity.RESULT_CANCELED);
                            if (e.getMessage().charAt(0) != '*') {

                                MFDialog mfDialog = new MFDialog(ActNovoGasto.this);

                                mfDialog.setTextButton1(R.string.ok);
                                mfDialog.setCancelable(false);
                                mfDialog.setIdIcon(R.drawable.ic_error);
                                mfDialog.setTextTitle(R.string.error);
                                mfDialog.setTextMessageStr(e.getMessage());
                                mfDialog.show();
                            }
                        }
                    }
                });

                mfDialog.show();
            } else {

                try {
                    // No question needed: the edit is stored directly.
                    salvarGastoEditado();
                    setResult(Activity.RESULT_FIRST_USER);
                } catch (Exception e) {
                    App.ProgressDialogDimiss();
                    setResult(Activity.RESULT_CANCELED);
                    if (e.getMessage().charAt(0) != '*') {

                        final MFDialog mfDialog = new MFDialog(ActNovoGasto.this);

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
    }


    /**
     * Salva um gasto atualizado
     */
    private void salvarGastoEditado() throws Exception {

        // Follows salvarGasto's validation but updates the loaded record in place. It may then
        // replace the calendar event, calls Atualizar and, when asked, DeleteParcelas. It ends by
        // running ParcelasAsync with the change in installment count, and that task closes the
        // screen on success.
        App.ProgressDialogShow(this, getString(R.string.please_wait));


        Gastos oGastoDAO = new Gastos();

        boolean erro = false;

        Log.i("Minhas Finan?as", "Validando Gasto...");

        txtDescricao.setText(txtDescricao.getText().toString().trim());
        String descricao = txtDescricao.getText().toString();

        if (DataParameter.stripQuotes(descricao).equals("")) {
            txtDescricao.setError(getString(R.string.obrigatorio));

            erro = true;

            Log.v("Minhas Finan?as", "Erro Descri??o");
        } else {


            Character pLetra = txtDescricao.getText().toString().charAt(0);
            String texto = pLetra.toString().toUpperCase();

            String nomeEidtText = txtDescricao.getText().toString();

            for (int i = 1; i < nomeEidtText.length(); i++) {
                texto += nomeEidtText.charAt(i);
            }

            oGasto.setDescricao(texto);

            Log.v("Minhas Finan?as", "Descri??o correta!");
        }


        String recorrencia;
        switch (radioRecorrenciaGastos.getCheckedRadioButtonId()) {

            case R.id.radioParceladoGastos:
                recorrencia = getString(R.string.rec_parcelado);
                break;

            case R.id.radioFixo:
                recorrencia = getString(R.string.rec_fixo);
                break;

            default:
                recorrencia = getString(R.string.rec_nenhuma);
                break;
        }

        // Computed before setRecorrencia overwrites the type. isFixo means it stays fixed,
        // vEraFixo means it was fixed and no longer is, and vEraMensalFixo means it was
        // installments and is now fixed.
        boolean isFixo = oGasto.isFixo() && recorrencia.equals(getString(R.string.rec_fixo));
        boolean vEraFixo = editMode && oGasto.isFixo() && !recorrencia.equals(getString(R.string.rec_fixo));
        boolean vEraMensalFixo = editMode && oGasto.isParcelado() && recorrencia.equals(getString(R.string.rec_fixo));

        oGasto.setRecorrencia(recorrencia);

        int numParcelas = 0;
        if (linearParcelas.getVisibility() == View.VISIBLE) {

            // Same count rule as for a new expense: "", "0" and "1" are refused, here with the
            // numero_parcelas_alert text.
            if (txtNumParcelas.getText().toString().equals("") ||
                    txtNumParcelas.getText().toString().equals("0") ||
                    txtNumParcelas.getText().toString().equals("1")) {

                erro = true;
                App.showAppMsg(this, getString(R.string.numero_parcelas) + " " + getString(R.string.numero_parcelas_alert), Style.ALERT);
            } else {
                try {
                    numParcelas = Integer.parseInt(txtNumParcelas.getText().toString());
                } catch (Exception e) {
                    erro = true;
                    App.showAppMsg(this, getString(R.string.numero_parcelas) + " " + getString(R.string.obrigatorio), Style.ALERT);
                }
            }

        }


        Date dataOriginal = oGasto.getDataVencReceb();

        // SE É FIXO, RETORNAR DAQUELE QUE ESTA SELECIONADO//////////////////
        if (isFixo) {
            // An expense that stays fixed does not move its due date. Only DataOriginal is adapted
            // to the picked day of the month through DateUtils.adaptarData, and DataVencReceb
            // stays as loaded.
            LocalDate dataOri = new LocalDate(oGasto.getDataOriginal());
            oGasto.setDataOriginal(DateUtils.adaptarData(dataOri, vDataVencimento.getDayOfMonth()).toDate());
        } else {
            oGasto.setDataVencReceb(vDataVencimento.toDate());
        }


        // The status key before this edit is captured before the button text replaces it.
        String statusAtual = oGasto.getStatusKey();

        oGasto.setStatusKey(btnStatus.getText().toString().equals(getString(R.string.tipo_pago).toUpperCase()) ? "pg" : "pd");


        if (oGasto.getStatusKey().equals("pg") && statusAtual.equals("pd") || !oGasto.getStatusKey().equals("pd") || !statusAtual.equals("pg")) {
        }

        oGasto.setObs(DataParameter.stripQuotes(txtObs.getText().toString()));

        oGasto.setDataPagamento(vDataPagamento.toDate());


        // Não representação a data do item, apenas é para registro
        oGasto.setDataLancamento(DateUtils.toDate(vDataLancamento));

        oGasto.setConsiderarEstatistica(!chkNaoConsiderarEstatisticas.isChecked());

        oGasto.setListCategoria(new ArrayList<>(App.allCatSelecionadas));


        double diferencaValor = oGasto.getValor() - txtValor.getValor();


        // Same amount rule as for a new expense. Total mode divides by the count, so 600 over 6
        // stores 100.
        if (this.txtValor.getValor() == 0 && radioRecorrenciaGastos.getCheckedRadioButtonId() == R.id.radioParceladoGastos) {
            erro = true;
            App.showAppMsg(this, getString(R.string.valor) + " " + getString(R.string.obrigatorio), Style.ALERT);
        } else if (radioGroupOpcaoValorParcela.getCheckedRadioButtonId() == R.id.radioButtonValorTotal
                && linearParcelas.getVisibility() == View.VISIBLE && numParcelas != 0) {
            oGasto.setValor(this.txtValor.getValor() / numParcelas);
        } else {
            oGasto.setValor(this.txtValor.getValor());
        }


        // The throw comes before the shared selection is cleared, so a refused edit keeps the
        // chosen categories.
        if (erro) {
            scrollNovaFinanca.fullScroll(ScrollView.FOCUS_UP);
            App.ProgressDialogDimiss();

            throw new Exception("*");
        }

        App.allCatSelecionadas.clear();
        App.getIdsCatSelecionadas().clear();


        if (oGanhoDescontar != null) {
            oGasto.setIdGanhoDescontar(oGanhoDescontar.getId());
        } else {
            // DELETAR INFORMAÇÕES DE DESCONTAR DE
            oGasto.setIdGanhoDescontar(0);
        }

        // A stored count of 1 is treated as 0, so a non-installment expense counts as having no
        // installments. The difference then tells ParcelasAsync what to do. Examples: 10 to 12
        // gives 2 (create), 10 to 8 gives -2 (delete), and 0 to 6 gives 6.
        int numParcelasOriginais = oGasto.getNumParcelas() == 1 ? 0 : oGasto.getNumParcelas();


        int diferenca = numParcelas - numParcelasOriginais;

        // ATUALIZAR COM O NOVO VALOR DE PARCELAS
        oGasto.setNumParcelas(numParcelas);


        // Same automatic late-payment note as for a new expense.
        if (App.getPreferencias().isObservacaoAutomatica() && oGasto.isVencido()) {
            oGasto.setObs(oGasto.getObs() + ("\n" + getString(R.string.pagamento_atrasado)) + "\n" + getString(R.string.tipo_pago) + " " + App.dtFormatShortNone.format(LocalDate.now().toDate()));
        }

        // When the due date changed and the expense has an event (non-empty id and a calendar
        // other than "nenhum"), a new event is added with the rebuilt description. Only then is
        // the old one deleted and the new id stored, so the new id is read before the delete.
        if (dataOriginal.compareTo(oGasto.getDataVencReceb()) != 0) {

            //Data de vencimento mudou, melhor atualizar no evento do calendário também...
            if (!oGasto.getIdEvento().equals("") && !oGasto.getIdCalendario().equals(getString(R.string.nenhum))) {


                CalendarEvent oCalendarEvent = new CalendarEvent(this, oGasto.getIdCalendario());

                CalendarEvent.MFEventItem oEventItem = oCalendarEvent.new MFEventItem();

                oEventItem.setAtivarAlarme(App.getPreferencias().getPrefsCalendario().isAtivarAlarme());

                String vDescricao = getString(R.string.app_name) + "\n";
                vDescricao += getString(R.string.id) + ":    " + oGasto.getId() + "\n";

                vDescricao += getString(R.string.value) + "    " + App.formatNumberCurrency(oGasto.getValor()) + "\n";
                vDescricao += getString(R.string.recorrence) + "   " + oGasto.getRecorrencia() + "\n";
                if (oGasto.getRecorrencia().equals(getString(R.string.rec_parcelado)))
                    vDescricao += getString(R.string.parcela_deste) + "   " + oGasto.getNumParcela() + "/" + oGasto.getNumParcelas() + "\n";

                if (oGasto.getIdGanhoDescontar() != 0) {

                    oGasto.setGanhoDescontar(oGastoDAO.CarregarGanhoAssociado(oGasto.getIdGanhoDescontar(), oGasto.getDataVencReceb()));

                    if (oGasto.getGanhoDescontar() != null) {
                        vDescricao += getString(R.string.descontar_de) + "    " + oGasto.getGanhoDescontar().getDescricao(true) + "\n";
                    } else {
                        vDescricao += getString(R.string.descontar_de) + "    " + App.getResourceString(R.string.rec_nenhuma) + "\n";
                    }
                } else {
                    vDescricao += getString(R.string.descontar_de) + "    " + App.getResourceString(R.string.rec_nenhuma) + "\n";
                }


                if (oGasto.getListCategoria().size() > 0) {
                    String nomes = "";
                    for (int i = 0; i < oGasto.getListCategoria().size(); i++) {
                        nomes += ((Categoria) oGasto.getListCategoria().get(i)).getNome();
                        if (i + 1 < oGasto.getListCategoria().size()) {
                            nomes += " / ";
                        }
                    }
                    vDescricao += getString(R.string.categorias_pontos) + "   " + nomes + "\n";
                } else {
                    vDescricao += getString(R.string.categoria) + "   " + App.getResourceString(R.string.rec_nenhuma) + "\n";
                }


                vDescricao += getString(R.string.data_vencimento) + "   " + App.dtFormatLongNone.format(oGasto.getDataVencReceb()) + "\n";
                vDescricao += getString(R.string.data_pagar) + "  " + App.dtFormatLongNone.format(oGasto.getDataPagamento()) + "\n";
                vDescricao += getString(R.string.data_record) + "   " + App.dtFormatLongNone.format(oGasto.getDataLancamento()) + "\n";

                vDescricao += getString(R.string.observacoes) + "   " + oGasto.getObs();


                oEventItem.setDescricao(vDescricao);

                oEventItem.setDiaTodo(false);


                oEventItem.setStatus(oGasto.getStatus().equals(getString(R.string.tipo_pago)) ? 1 : 0);

                oEventItem.setTitle(oGasto.getDescricao(true));


                oGasto.setDataEvento(oGasto.getDataVencReceb());
                int[] digits = App.DigitsDate(oGasto.getDataEvento());

                Time time = new Time();
                time.set(App.getPreferencias().getPrefsCalendario().getHorarioAlarme());

                LocalDateTime dataTime = new LocalDateTime(digits[2], digits[1], digits[0], time.hour, time.minute);
                oEventItem.setInicio(dataTime);
                oEventItem.setFim(dataTime);

                oCalendarEvent.addEvent(oEventItem);
                String newIDEvent = oCalendarEvent.getEventId();

                nameCalendar = oCalendarEvent.getCalendar(oCalendarEvent.getIdCalendario());
                // DELETAR O EVENTO ANTIGO
                oCalendarEvent.DeleteEvent(oGasto.getIdCalendario(), oGasto.getIdEvento());
                oGasto.setIdEvento(newIDEvent);

            }

        }

        // Atualizar receives the future-installments choice, the two "update installments" boxes
        // and the month context of fixed expenses.
        oGastoDAO.Atualizar(oGasto, altereParcelasFuturas, chkAtualizarCategoriasParcelas.isChecked(), chkAtualizarDiaParcelas.isChecked(), this.dataFixoCorrente.toDate());


        // An expense that was fixed gets no installments created or deleted by ParcelasAsync.
        if (vEraFixo) {
            diferenca = 0;
        }

        // When the installments were to be removed, DeleteParcelas runs with the record's id and
        // origin, and the difference is zeroed so nothing is recreated.
        if (deleteParcelas) {
            diferenca = 0;
            oGastoDAO.DeleteParcelas(oGasto.getId(), oGasto.getIdOrigem(), vEraMensalFixo);
        }

        oGastoDAO.Dispose();

        // Runs even with a difference of 0. In that case the task only returns true, and
        // onPostExecute shows the "updated" toast and finishes.
        ParcelasAsync parcelasAsync = new ParcelasAsync(diferenca, numParcelas, numParcelasOriginais);
        parcelasAsync.execute(oGasto);
    }

    /**
     * Limpar todos os controles, preparando para um novo lançamento
     */
    private void limparControles() {
        // After a save-and-continue, back returns RESULT_OK so the caller knows data changed.
        RESULT_GASTOS = Activity.RESULT_OK;

        txtDescricao.setText("");
        txtValor.setValor(0);


        vDataVencimento = LocalDate.now();
        App.setTextData(txtDataVencimento, vDataVencimento.toDate(), false);

        btnStatus.setText(App.getResourceString(R.string.tipo_pendente).toUpperCase());
        TransitionDrawable transition = (TransitionDrawable) btnStatus.getBackground();

        transition.resetTransition();


        linearDataPagamento.setVisibility(View.GONE);

        vDataPagamento = LocalDate.now();

        App.setTextData(txtDataPagamento, vDataPagamento.toDate(), false);
        txtObs.setText("");

        btnCategoria.setText(getString(R.string.rec_nenhuma).toUpperCase());

        txtNumParcelas.setText("");
        linearParcelas.setVisibility(View.GONE);
        chkAddCalendario.setChecked(false);

        txtNumParcelas.setText("");
        // The next save builds a new object anyway, and setting this to null drops the stored
        // reference.
        oGasto = null;

        vDataLancamento = DateTime.now(TimeZone.getDefault());
        App.setTextData(txtDataLancamento, DateUtils.toDate(vDataLancamento), false);

        // check() fires the recurrence listener, which hides the installment panels.
        radioRecorrenciaGastos.check(R.id.radioNenhumaGastos);

        radioGroupOpcaoValorParcela.setVisibility(View.GONE);
        // The form returns to per-installment value mode.
        radioGroupOpcaoValorParcela.check(R.id.radioButtonValorParcela);
        chkSalvarContinuar.setChecked(false);

        App.allCatSelecionadas.clear();
        App.getIdsCatSelecionadas().clear();

        // The current deduct-from income is kept for the next entry. Only when there is none is
        // the default for today's month loaded.
        if (oGanhoDescontar == null) {
            // ASSOCIAÇÃO COM GANHOS ESCONTABILIDADE PADRÃO//////////
            // SE TIVER /////////////////////////////////////////////
            Ganhos oGanhoDAO = new Ganhos();
            oGanhoDescontar = oGanhoDAO.CarregarPadraoDescontar(vDataVencimento.toDate());
            oGanhoDAO.Dispose();
        }

        if (oGanhoDescontar != null) {
            setGanhoDescontar(oGanhoDescontar.getId());
        } else {
            btnDescontarDe.setText(getString(R.string.nenhum).toUpperCase());
        }

        scrollNovaFinanca.fullScroll(ScrollView.FOCUS_UP);


        // Pickers are rebuilt so they open on the reset dates. As elsewhere, Joda and date4j
        // months are reduced by 1 for the picker.
        datePickerDialogVencimento = DatePickerDialog.newInstance(this,
                vDataVencimento.getYear(),
                vDataVencimento.getMonthOfYear() - 1,
                vDataVencimento.getDayOfMonth(), true);

        datePickerDialogLancamento = DatePickerDialog.newInstance(this,
                vDataLancamento.getYear(),
                vDataLancamento.getMonth() - 1,
                vDataLancamento.getDay(), true);

        datePickerDialogPagamento = DatePickerDialog.newInstance(this,
                vDataPagamento.getYear(),
                vDataPagamento.getMonthOfYear() - 1,
                vDataPagamento.getDayOfMonth(), true);

        datePickerDialogVencimento.setYearRange(1985, 2036);
        datePickerDialogLancamento.setYearRange(1985, 2036);
        datePickerDialogPagamento.setYearRange(1985, 2036);
    }

    /**
     * Setar Ganho para descontar o gasto
     *
     * @param idGanho ID do GANHO
     */
    private void setGanhoDescontar(long idGanho) {
        // The alert is hidden first and shown again only for an income that is not counted in the
        // total. An id above 0 reloads the income for the due date's month, while 0 keeps the
        // current oGanhoDescontar. The button then shows the income's description and formatted
        // balance, or "nenhum" when there is none.
        txtGastoAlertDescontar.setVisibility(View.GONE);

        if (idGanho > 0) {

            Ganhos oGanhosDAO = new Ganhos();
            oGanhoDescontar = oGanhosDAO.Carregar(idGanho, vDataVencimento.toDate());
            oGanhosDAO.Dispose();
        }

        if (oGanhoDescontar != null) {
            this.btnDescontarDe.setText(oGanhoDescontar.getDescricao(true).toUpperCase() + " " + App.getCurrencyNumberFormat().format(oGanhoDescontar.getSaldo()));
            if (!oGanhoDescontar.isSomarTotal()) {
                txtGastoAlertDescontar.setVisibility(View.VISIBLE);
            }
        } else {
            this.btnDescontarDe.setText(getString(R.string.nenhum).toUpperCase());
        }
    }

    /**
     * Colocar todas as categorias selecionadas no botão
     */
    private void populateButtonCategorias() {

        // Selected names are joined with " / " and upper-cased. An empty or null list shows
        // "nenhuma". The fixed-recurrence radio is made visible in both cases.
        if (App.allCatSelecionadas != null && App.allCatSelecionadas.size() > 0) {
            String nomes = "";
            for (int i = 0; i < App.allCatSelecionadas.size(); i++) {
                nomes += App.allCatSelecionadas.get(i).getNome();
                if (i + 1 < App.allCatSelecionadas.size()) {
                    nomes += " / ";
                }
            }
            this.btnCategoria.setText(nomes.toUpperCase());
        } else {
            this.btnCategoria.setText(getString(R.string.rec_nenhuma).toUpperCase());
        }

        RadioButton radioFixo = (RadioButton) radioRecorrenciaGastos.findViewById(R.id.radioFixo);
        radioFixo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The picked income comes back in the "ganho" extra. A null income leads to id 0, and the
        // button then shows "nenhum".
        if (requestCode == this.SET_GANHO_DESCONTAR && resultCode == Activity.RESULT_OK && data != null) {
            scrollNovaFinanca.fullScroll(ScrollView.FOCUS_DOWN);
            Ganho ganho = (Ganho) data.getExtras().get("ganho");
            oGanhoDescontar = ganho;
            setGanhoDescontar(oGanhoDescontar != null ? oGanhoDescontar.getId() : 0);
            return;

        } else if (requestCode == REQUEST_ACT_LOGIN) {

            // Any result other than RESULT_OK from the password screen closes this screen.
            if (resultCode == Activity.RESULT_OK) {

            } else {
                finish();
            }

        } else if (requestCode == REQUEST_ACTCATEGORIASLISTAGEM) {

            // Result code 1 means a category selection was confirmed. A positive "dia_venc" extra
            // also sets the due date from the category's due and closing days.
            scrollNovaFinanca.fullScroll(ScrollView.FOCUS_DOWN);
            if (resultCode == 1) {

                populateButtonCategorias();


                if (data != null) {

                    // The due date moves to day diaVenc through DateUtils.adaptarData. It is
                    // pushed one month when today is past the closing day, and one more when the
                    // closing day falls after the due day. Example: closing 25, due 5, today 10
                    // gives one push (25 > 5). Today 28 gives two pushes.
                    if (data.getIntExtra("dia_venc", -1) > 0) {

                        int diaVenc = data.getIntExtra("dia_venc", 1);
                        int diaFecha = data.getIntExtra("dia_fecha", 1);

                        int hoje = LocalDate.now().getDayOfMonth();

                        vDataVencimento = DateUtils.adaptarData(vDataVencimento, diaVenc);

                        if (hoje > diaFecha) {
                            vDataVencimento = vDataVencimento.plusMonths(1);
                        }

                        if (diaFecha > diaVenc) {
                            vDataVencimento = vDataVencimento.plusMonths(1);
                        }


                        // The payment date follows the new due date, and the pickers are rebuilt
                        // for both.
                        vDataPagamento = vDataVencimento;


                        datePickerDialogVencimento = DatePickerDialog.newInstance(this,
                                vDataVencimento.getYear(),
                                vDataVencimento.getMonthOfYear() - 1,
                                vDataVencimento.getDayOfMonth(), true);


                        datePickerDialogPagamento = DatePickerDialog.newInstance(this,
                                vDataPagamento.getYear(),
                                vDataPagamento.getMonthOfYear() - 1,
                                vDataPagamento.getDayOfMonth(), true);


                        datePickerDialogVencimento.setYearRange(1998, 2036);
                        datePickerDialogPagamento.setYearRange(1985, 2036);

                        App.setTextData(txtDataVencimento, vDataVencimento.toDate(), false);
                        App.setTextData(txtDataPagamento, vDataVencimento.toDate(), false);

                        App.showAppMsg(this, getString(R.string.mensagem_dia_acertado_fatura), Style.INFO);
                    }
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {

                // A cancelled selection with "mensagem_sem_categoria" only shows the no-category
                // message.
                if (data != null && data.getBooleanExtra("mensagem_sem_categoria", false)) {
                    App.showAppMsg(this, getString(R.string.nenhuma_categoria), Style.INFO);
                    return;
                }
            }
        } else if (requestCode == REQUEST_CALCULADORA && data != null) {
            // If the calculator returns no value, the current amount is kept as the default.
            txtValor.setValor(data.getDoubleExtra("RESULT_EXTRA_RAW_RESULT", txtValor.getValor()));

        } else if (requestCode == 50) {
            // Back from the location settings (request 50): warns again while there is still no
            // fix.
            scrollNovaFinanca.fullScroll(ScrollView.FOCUS_DOWN);
            if (chkSalvarLocal.isChecked() && latLng == null && !App.isGPSAvailable() && App.isHavePackageResources()) {
                App.showAppMsg(this, getString(R.string.alert_gps), Style.ALERT);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through cancelarCadastroEdicao, which animates the save button out and
        // finishes after a short delay.
        cancelarCadastroEdicao();
    }

    @Override
    public void finish() {
        // Every path that closes the screen comes here. The shared selection is cleared unless the
        // screen came from the categories menu, and location updates are removed so this listener
        // is detached.
        if (!isMenuCategorias) {
            App.allCatSelecionadas.clear();
            App.getIdsCatSelecionadas().clear();
        }

        if (locationManager != null)
            locationManager.removeUpdates(this);
        super.finish();
    }


    /**
     * Cancelar Gasto
     */
    private void cancelarCadastroEdicao() {
        // Returns RESULT_GASTOS and sets the finance-update mark back to false, undoing the true
        // set in onCreate. The 250 ms delay lets the button's exit animation run before finish.
        App.HideSoftKeyboard(txtDescricao);
        App.HideSoftKeyboard(txtObs);
        floatingActionButton.animateOut();

        setResult(RESULT_GASTOS);
        Preferencias.markUpdateFinances(false);
        floatingActionButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 250);
    }

    /**
     * Salvar gasto novo ou editado
     */
    private void salvarCadastroEdicao() {
        // Edit mode goes through the confirmation dialogs in editarGasto. A new expense goes
        // through processoSalvarGasto.
        if (editMode) {
            editarGasto();
        } else {
            processoSalvarGasto();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // An installment picker left open is dismissed when the activity pauses.
        if (npb != null) {
            npb.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Clearing focus runs the description's auto-category match before any click is handled.
        txtDescricao.clearFocus();
        if (v == txtValor) {

            CalculatorActivity.start(this, REQUEST_CALCULADORA, txtValor.getValor());

        } else if (v == txtNumParcelas) {

            // Whole numbers from 1 to 999 only, with no sign or decimals. The chosen number is
            // written to the count field as text.
            npb = new NumberPickerBuilder().setFragmentManager(getSupportFragmentManager())
                    .setStyleResId(R.style.BetterPickersDialogFragment_Light).setPlusMinusVisibility(View.INVISIBLE).setMinNumber(1).setMaxNumber(999)
                    .setLabelText(getString(R.string.num_parcelas)).setDecimalVisibility(View.INVISIBLE).addNumberPickerDialogHandler(new NumberPickerDialogFragment.NumberPickerDialogHandler() {
                        @Override
                        public void onDialogNumberSet(int reference, int number, double decimal, boolean isNegative, double fullNumber) {
                            txtNumParcelas.setText(String.valueOf(number));
                        }
                    });

            npb.show();
        } else if (v == btnDescontarDe) {

            // The income picker gets the due date and the current income id. In edit mode it also
            // gets the stored amount minus the typed one. valor_gasto is the value of one
            // installment: in total mode 600 with 6 installments sends 100.
            Intent intent = new Intent(this, ActGanhosDialog.class);
            intent.putExtra("data_inicio", this.vDataVencimento);
            intent.putExtra("mes", true);

            if (editMode) {
                intent.putExtra("dif", oGasto.getValor() - txtValor.getValor());
            }

            intent.putExtra("id_ganho", this.oGanhoDescontar != null ? this.oGanhoDescontar.getId() : 0L);
            intent.putExtra("is_dialog", true);

            intent.putExtra("data_gasto_descontado", vDataVencimento);
            int numParcelas = 0;

            // Text that does not parse leaves 0, and 0 means the amount is not divided.
            try {
                numParcelas = Integer.parseInt(this.txtNumParcelas.getText().toString());
            } catch (Exception e) {
            }


            intent.putExtra("valor_gasto", radioGroupOpcaoValorParcela.getCheckedRadioButtonId() == R.id.radioButtonValorTotal && numParcelas != 0 ? txtValor.getValor() / numParcelas : txtValor.getValor());

            startActivityForResult(intent, SET_GANHO_DESCONTAR);

        } else if (v == btnRemoverGanho) {

            btnDescontarDe.setText(getString(R.string.nenhum).toUpperCase());
            txtGastoAlertDescontar.setVisibility(View.GONE);
            oGanhoDescontar = null;

        } else if (v == btnCategoria) {

            // The category list is filtered from the first day to the end of the due date's month.
            Intent intent = new Intent(this, ActCategoriasListagem.class);

            Filtro oFiltro = new Filtro();

            LocalDate vInicio = new LocalDate(vDataVencimento.getYear(), vDataVencimento.getMonthOfYear(), 1);
            LocalDateTime vFim = DateUtils.getEndOfMonth(vInicio.toDate());

            oFiltro.setInicio(vInicio.toDate());
            oFiltro.setFim(vFim.toDate());

            intent.putExtra("oFiltro", oFiltro);
            intent.putExtra("data_venc", vDataVencimento.toDate());


            int numParcelas = 0;

            try {
                numParcelas = Integer.parseInt(this.txtNumParcelas.getText().toString());
            } catch (Exception e) {
            }

            boolean parcelado = radioRecorrenciaGastos.getCheckedRadioButtonId() == R.id.radioParceladoGastos;

            double valor;

            // valor is the full amount. Per-installment mode multiplies, so 50 × 4 sends 200, and
            // an edited installment expense always multiplies. A count of 0 sends 0.
            if (parcelado && radioGroupOpcaoValorParcela.getCheckedRadioButtonId() != R.id.radioButtonValorTotal) {
                valor = txtValor.getValor() * numParcelas;
            } else {
                valor = txtValor.getValor();
            }

            if (parcelado && editMode) {
                valor = txtValor.getValor() * numParcelas;
            }

            intent.putExtra("valor", valor);
            intent.putExtra("fixo", radioRecorrenciaGastos.getCheckedRadioButtonId() == R.id.radioFixo);

            startActivityForResult(intent, ActNovoGasto.this.REQUEST_ACTCATEGORIASLISTAGEM);
        } else if (v == btnCategoriaAdd) {

            Intent intent = new Intent(this, ActCategoriasAdicionar.class);

            startActivity(intent);
        } else if (v == btnStatus) {
            // The button text holds the state. Going from paid to pending hides the payment date
            // and reverses the background. Going from pending to paid starts the transition and
            // shows the payment date only when the manual payment-date preference is on.
            TransitionDrawable transition = (TransitionDrawable) btnStatus.getBackground();

            if (btnStatus.getText().toString().equals(getString(R.string.tipo_pago).toUpperCase())) {
                btnStatus.setText(App.getResourceString(R.string.tipo_pendente).toUpperCase());
                linearDataPagamento.setVisibility(View.GONE);
                transition.reverseTransition(400);
            } else {
                transition.startTransition(400);
                btnStatus.setText(App.getResourceString(R.string.tipo_pago).toUpperCase());

                // SOMENTE MOSTRAR DATA PAGAMENTO CASO ESTEJA ATIVADO AS CONFIGURAÇÕES
                if (Preferencias.getBooleanPreference("CHK_DT_PAGAMENTO_MANUAL", false)) {
                    YoYo.with(Techniques.FadeInUp).playOn(linearDataPagamento);
                    linearDataPagamento.setVisibility(View.VISIBLE);
                }
            }
        } else if (v == txtDataVencimento) {

            showDialogCalendarVenc();


        } else if (v == txtDataLancamento) {

            showDialogCalendarLanc();


        } else if (v == txtDataPagamento) {

            showDialogCalendarPag();


        }
    }

    private void showDialogCalendarVenc() {
        // Each picker is shown under its own tag, after removeFragmentByTag is called with that
        // tag.
        removeFragmentByTag("CALENDAR_VENC");
        datePickerDialogVencimento.show(getSupportFragmentManager(), "CALENDAR_VENC");
    }


    private void showDialogCalendarLanc() {
        removeFragmentByTag("CALENDAR_LANC");
        datePickerDialogLancamento.show(getSupportFragmentManager(), "CALENDAR_LANC");
    }

    private void showDialogCalendarPag() {
        removeFragmentByTag("CALENDAR_PAG");
        datePickerDialogPagamento.show(getSupportFragmentManager(), "CALENDAR_PAG");
    }

    /**
     * The picker's 0-based month gets 1 added, and the current time of day is attached. The result
     * updates whichever date belongs to the picker that fired.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        LocalTime localTime = LocalTime.now();

        LocalDateTime data = new LocalDateTime(year, month + 1, day, localTime.getHourOfDay(), localTime.getMinuteOfHour(), localTime.getSecondOfMinute());

        if (datePickerDialog == datePickerDialogVencimento) {

            try {
                // A new due date reloads the deduct-from income for the new month. If that month
                // has no such record, setGanhoDescontar(0) shows "nenhum". The label and the toast
                // show the new month.
                vDataVencimento = data.toLocalDate();


                App.setTextData(txtDataVencimento, vDataVencimento.toDate(), false);


                // ATUALIZAR GANHO ASSOCIADO/////////////

                if (oGanhoDescontar != null) {
                    Ganhos ganhos = new Ganhos();

                    oGanhoDescontar = ganhos.Carregar(oGanhoDescontar.getId(), data.toDate());

                    ganhos.Dispose();

                    if (oGanhoDescontar == null) {
                        setGanhoDescontar(0);
                    }
                }

                App.showAppMsg(this, getString(R.string.listando_ganhos_para) + " " + simpleFormat.format(vDataVencimento.toDate()).toUpperCase(), Style.INFO);

                lblDescontarDe.setText(getString(R.string.descontar_de_upper) + " (" + simpleFormat.format(vDataVencimento.toDate()).toUpperCase() + ")");
            } catch (Exception ex) {
                App.ProgressDialogDimiss();
                App.showAppMsg(this, getString(R.string.erro_data), Style.ALERT);
            }

        } else if (datePickerDialog == datePickerDialogLancamento) {
            // The registration date keeps the picked day with the current time, parsed by date4j
            // from the formatter's string.
            vDataLancamento = new DateTime(dateTimeFormatter.format(data.toDate()));
            App.setTextData(txtDataLancamento, DateUtils.toDate(vDataLancamento), false);


        } else if (datePickerDialog == datePickerDialogPagamento) {
            vDataPagamento = data.toLocalDate();
            App.setTextData(txtDataPagamento, vDataPagamento.toDate(), false);
        }
    }


    /**
     * Asyntask para atualizar parcelas
     */
    class ParcelasAsync extends AsyncTask<Gasto, String, Boolean> {

        /**
         * novoGasto is true only through the one-argument constructor. There the defaults
         * diferenca 1 and numParcelasOriginais 2 make the loop start at installment 2, because
         * installment 1 is already stored.
         */
        private boolean novoGasto = false;
        private int diferenca = 1;
        private int numParcelasOriginais = 2;
        private int numParcelas;

        public ParcelasAsync(int numParcelas) {

            this.numParcelas = numParcelas;
            this.novoGasto = true;
        }

        /**
         * Edit constructor. The difference decides between creating (above 0), deleting (below 0)
         * or doing nothing (0).
         */
        public ParcelasAsync(int diferenca, int numParcelas, int numParcelasOriginais) {
            this.diferenca = diferenca;
            this.numParcelasOriginais = numParcelasOriginais;

            this.numParcelas = numParcelas;
        }

        @Override
        protected Boolean doInBackground(Gasto... params) {
            try {
                Gastos oGastoDAO = new Gastos();
                Gasto oGasto = params[0];

                if (novoGasto) {
                    oGasto.setId(oGastoDAO.getProxIDGasto());
                    oGasto.setIdOrigem(oGasto.getId() - 1);
                }

                if (diferenca > 0 || novoGasto) {

                    // An edit extends the series from its last related record, starting after the
                    // original count: 0 becomes 2, otherwise it adds 1. Example: 10 to 12 runs the
                    // loop for 11 and 12. A new series of 5 runs it for 2 through 5.
                    if (!novoGasto) {
                        oGasto = oGastoDAO.CarregarUltimoRelacionado(oGasto.getIdOrigem());
                    }

                    if (!novoGasto) {
                        if (this.numParcelasOriginais == 0) {
                            this.numParcelasOriginais = 2;
                        } else {
                            this.numParcelasOriginais++;
                        }
                    }

                    int index = this.numParcelasOriginais;

                    Ganho oGanhoDescontar = null;

                    if (oGasto.getIdGanhoDescontar() != 0) {

                        Ganhos oGanhosDAO = new Ganhos();
                        oGanhoDescontar = oGanhosDAO.Carregar(oGasto.getIdGanhoDescontar(), oGasto.getDataVencReceb());
                        oGanhosDAO.Dispose();
                    }


                    boolean isParcelado = false, isUnico = false;

                    int numParcelaGan, numParcelasGan = 0;
                    long idOrigemGan = 0;


                    int proxParcela = 0;

                    // If the linked income is itself an installment series, each new expense
                    // installment is linked to the income installment with the next number, found
                    // through getIdParcela. After that series ends the link becomes 0. Example:
                    // income at 3 of 4 links the next expense to 4, then to nothing. A one-off
                    // income is unlinked from every follower.
                    if (oGanhoDescontar != null) {
                        isParcelado = oGanhoDescontar.isParcelado();
                        isUnico = oGanhoDescontar.isNenhuma();

                        numParcelaGan = oGanhoDescontar.getNumParcela();
                        numParcelasGan = oGanhoDescontar.getNumParcelas();
                        idOrigemGan = oGanhoDescontar.getIdOrigem();

                        proxParcela = numParcelaGan + 1;
                    }

                    if (isUnico) {
                        oGasto.setIdGanhoDescontar(0);
                    }


                    CalendarEvent oCalendarEvent = new CalendarEvent(ActNovoGasto.this, App.getPreferencias().getPrefsCalendario().getIdCalendario());

                    for (int i = index; i <= this.numParcelas; i++) {

                        // Each follower is pending and its due date is App.ProxMonthOf of the
                        // previous one.
                        oGasto.setStatusKey("pd");

                        Date dataCorrente = App.ProxMonthOf(oGasto.getDataVencReceb());

                        oGasto.setDataVencReceb(dataCorrente);

                        int numParcelaAtual = i;

                        oGasto.setNumParcela(numParcelaAtual);

                        publishProgress(getString(R.string.salvando) + " " + oGasto.getDescricao(true));

                        if (isParcelado) {
                            if (proxParcela <= numParcelasGan) {

                                Ganhos oGanhosDAO = new Ganhos();
                                Long idGanDesc = oGanhosDAO.getIdParcela(proxParcela, idOrigemGan);

                                if (idGanDesc != null) {
                                    oGasto.setIdGanhoDescontar(idGanDesc);
                                }

                                oGanhosDAO.Dispose();
                                proxParcela++;
                            } else {
                                oGasto.setIdGanhoDescontar(0);
                            }
                        }

                        // Each installment is stored with SalvarGastoRelacionado. It then gets its
                        // own calendar event, built like the first one, when integration is on and
                        // the box is checked.
                        oGastoDAO.SalvarGastoRelacionado(oGasto);
                        if (App.getPreferencias().isAtivarIntegracaoCalendario()) {
                            if (chkAddCalendario.isChecked()) {
                                oGasto.setIdCalendario(App.getPreferencias().getPrefsCalendario().getIdCalendario());
                                CalendarEvent.MFEventItem oEventItem = oCalendarEvent.new MFEventItem();

                                oEventItem.setAtivarAlarme(App.getPreferencias().getPrefsCalendario().isAtivarAlarme());

                                String vDescricao = getString(R.string.app_name) + "\n";
                                vDescricao += getString(R.string.id) + ":    " + oGasto.getId() + "\n";
                                vDescricao += getString(R.string.value) + "    " + App.formatNumberCurrency(oGasto.getValor()) + "\n";
                                vDescricao += getString(R.string.recorrence) + "   " + oGasto.getRecorrencia() + "\n";
                                if (oGasto.getRecorrencia().equals(getString(R.string.rec_parcelado)))
                                    vDescricao += getString(R.string.parcela_deste) + "   " + oGasto.getNumParcela() + "/" + oGasto.getNumParcelas() + "\n";


                                if (oGasto.getIdGanhoDescontar() != 0) {

                                    oGasto.setGanhoDescontar(oGastoDAO.CarregarGanhoAssociado(oGasto.getIdGanhoDescontar(), oGasto.getDataVencReceb()));

                                    if (oGasto.getGanhoDescontar() != null) {
                                        vDescricao += getString(R.string.descontar_de) + "    " + oGasto.getGanhoDescontar().getDescricao(true) + "\n";
                                    } else {
                                        vDescricao += getString(R.string.descontar_de) + "    " + App.getResourceString(R.string.rec_nenhuma) + "\n";
                                    }
                                } else {
                                    vDescricao += getString(R.string.descontar_de) + "    " + App.getResourceString(R.string.rec_nenhuma) + "\n";
                                }

                                if (oGasto.getListCategoria().size() > 0) {
                                    String nomes = "";
                                    for (int j = 0; j < oGasto.getListCategoria().size(); j++) {
                                        nomes += ((Categoria) oGasto.getListCategoria().get(j)).getNome();
                                        if (j + 1 < oGasto.getListCategoria().size()) {
                                            nomes += " / ";
                                        }
                                    }
                                    vDescricao += getString(R.string.categorias_pontos) + "   " + nomes + "\n";
                                } else {
                                    vDescricao += getString(R.string.categoria) + "   " + App.getResourceString(R.string.rec_nenhuma) + "\n";
                                }

                                vDescricao += getString(R.string.data_vencimento) + "   " + App.dtFormatLongNone.format(oGasto.getDataVencReceb()) + "\n";
                                vDescricao += getString(R.string.data_pagar) + "  " + App.dtFormatLongNone.format(oGasto.getDataPagamento()) + "\n";
                                vDescricao += getString(R.string.data_record) + "   " + App.dtFormatLongNone.format(oGasto.getDataLancamento()) + "\n";


                                vDescricao += getString(R.string.observacoes) + "   " + oGasto.getObs();


                                oEventItem.setDescricao(vDescricao);

                                oEventItem.setDiaTodo(false);


                                oEventItem.setStatus(oGasto.getStatus().equals(getString(R.string.tipo_pago)) ? 1 : 0);

                                oEventItem.setTitle(oGasto.getDescricao(true));

                                oGasto.setDataEvento(oGasto.getDataVencReceb());
                                int[] digits = App.DigitsDate(oGasto.getDataEvento());

                                Time time = new Time();
                                time.set(App.getPreferencias().getPrefsCalendario().getHorarioAlarme());

                                LocalDateTime dataTime = new LocalDateTime(digits[2], digits[1], digits[0], time.hour, time.minute);

                                oEventItem.setInicio(dataTime);
                                oEventItem.setFim(dataTime);
                                oCalendarEvent.addEvent(oEventItem);
                                nameCalendar = oCalendarEvent.getCalendar(oCalendarEvent.getIdCalendario());
                                oGasto.setIdEvento(oCalendarEvent.getEventId());
                            }
                        }
                    }
                } else if (diferenca < 0) {
                    // REMOVER AS PARCELAS EXCEDENTES
                    for (int i = this.numParcelasOriginais; i > this.numParcelas; i--) {
                        // Deletes installments numbered above the new count, from the highest
                        // down. Example: 10 to 8 deletes 10 and then 9.
                        oGastoDAO.DeleteParcela(i, oGasto.getIdOrigem());
                    }
                }


                oGastoDAO.Dispose();
                return true;
            } catch (Exception e) {
                // Any failure returns false, and onPostExecute then shows an error toast and
                // leaves the screen open.
                return false;
            }
        }

        // Asyntask termino
        @Override
        protected void onPostExecute(Boolean params) {
            // On the UI thread. The result becomes gastoSalvo and the progress dialog started by
            // the save method is closed. An edit shows the "updated" toast and finishes. A new
            // series follows processoSalvarGasto's reporting, but the result code depends on
            // isCallCalendar.
            gastoSalvo = params;

            App.ProgressDialogDimiss();
            if (params) {
                if (!novoGasto) {

                    MFToast toast = new MFToast(ActNovoGasto.this, MFToast.SHORT);

                    toast.setTextMessage(App.getResourceString(R.string.gasto) + " " + App.getResourceString(R.string.atualizado) + " " + App.getResourceString(R.string.com_sucesso));
                    toast.show();
                    finish();
                } else {
                    App.UPDATE_DATA = true; // GERAR ATUALIZAÇÃO
                    // NO DASH

                    boolean continuar = chkSalvarContinuar.isChecked();

                    String messageSucess = App.getResourceString(R.string.salvo);
                    String message_calendar = "";

                    // Save-and-continue clears the form before the toasts and keeps the screen
                    // open.
                    if (continuar) {
                        limparControles();
                    }

                    messageSucess = App.getResourceString(R.string.gasto) + " " + messageSucess + " " + App.getResourceString(R.string.com_sucesso);

                    if (!nameCalendar.equals("")) {
                        message_calendar += getString(R.string.gasto_salvo_no_calendario) + " " + nameCalendar;
                        nameCalendar = "";
                    }

                    if (isCallCalendar) {
                        setResult(Activity.RESULT_OK);
                    } else {
                        setResult(Activity.RESULT_CANCELED);
                    }

                    Toast.makeText(ActNovoGasto.this, messageSucess, Toast.LENGTH_SHORT).show();

                    if (message_calendar.length() > 0) {
                        Toast.makeText(ActNovoGasto.this, message_calendar, Toast.LENGTH_SHORT).show();
                    }

                    if (!continuar) {
                        finish();
                    }
                }
            } else {
                Toast.makeText(ActNovoGasto.this, getString(R.string.error) + " \n" + "Error!", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {

            // Replaces the progress dialog's message with the "saving <description>" text from
            // doInBackground.
            App.ProgressDialogUpdateMessage(values[0]);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The toast appears only for the first fix. Later fixes just replace the coordinates.
        if (location != null && latLng == null) {
            App.showAppMsg(this, getString(R.string.localizacao_definida), Style.INFO);
        }

        if (location != null) {
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // A disabled provider makes the listener choose again among all providers, disabled ones
        // included.
        setProviderLocationListener(false);
    }

    @Override
    public void onProviderEnabled(String provider) {
        // An enabled provider or a status change makes the listener choose again among enabled
        // providers only.
        setProviderLocationListener(true);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        setProviderLocationListener(true);
    }

    /**
     * Definir obtenção da localização por um provedor. Pode ser GPS ou por Redes (wifi, 3g, 4g)...
     *
     * @param enabledOnly Somente provedor habilitado
     * @return Retorna o nome do provedor que foi definido. Retorna nulo caso não tenha obtido um.
     */
    private String setProviderLocationListener(boolean enabledOnly) {
        // Asks for the best fine-accuracy provider and requests updates at most every 2000 ms or
        // 50 m of movement. With no provider, the location option is hidden. Every call adds
        // another registration for this listener, and finish removes them all through
        // removeUpdates.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        String provider = locationManager.getBestProvider(criteria, enabledOnly);


        if (provider != null) {
            locationManager.requestLocationUpdates(provider, 2000L, 50.0F, this);
        } else {
            chkSalvarLocal.setVisibility(View.GONE);
        }

        return provider;
    }

}
