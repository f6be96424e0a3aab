/*
 * An Android form that creates or edits an expense, paid from an account or a credit card, as a
 * single, installment or fixed monthly entry, with an optional split across categories, an
 * attachment and data read from an NFC-e receipt. onPostCreate reads the intent once (readExtras)
 * and then wires the views (setupViews), which builds the recurrence, category and account/card
 * spinners before anything is loaded, because the loader callbacks and showDespesaDetails rely on
 * those managers. In edit mode loadById and processDespesa run in the background and hand the
 * expense to showDespesaDetails on the UI thread; in new mode loadData prefills the categories
 * from an earlier expense. Form state lives in @InstanceState fields that every path shares, so it
 * survives recreation. Saving is validated in save() on the UI thread, then saveDespesa writes the
 * attachment and the expense, or one row per installment, in the background and returns to
 * onSaved.
 */
package cicero.minhasfinancas.activity.despesa;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.CalculatorActivity;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.seguranca.LoginActivity_;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.cartao_credito.CartaoCreditoAdaperSpinner;
import cicero.minhasfinancas.adapter.categorias.CategoriaDespesaSpinnerAdapter;
import cicero.minhasfinancas.adapter.categorias.SubcategoriaDespesaSpinnerAdapter;
import cicero.minhasfinancas.adapter.contas.ContaSpinnerAdaper;
import cicero.minhasfinancas.broadcast.UpdaloadComprovantesReceiver;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.Orcamentos;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.dialog.DialogCalcularBoletoVencido;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaValor;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroCartaoCredito;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.entity.system.SuggestionCatSub;
import cicero.minhasfinancas.listeners.OnExecutionFinishedListener;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.manager.android_permissions.AndroidPermissionsManager;
import cicero.minhasfinancas.util.FileUtils;
import cicero.minhasfinancas.util.IntentUtils;
import cicero.minhasfinancas.util.MagicalCameraMF;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.StringUtils;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.CartoesCreditoUtil;
import cicero.minhasfinancas.util.finances.AttachmentsUtil;
import cicero.minhasfinancas.util.finances.nfce.Cupom;
import cicero.minhasfinancas.util.finances.nfce.NfceProcessor;
import cicero.minhasfinancas.views.ImageButtonIon;
import cicero.minhasfinancas.views.MfCheckBox;
import cicero.minhasfinancas.views.MfEditText;
import cicero.minhasfinancas.views.NotificationView;
import cicero.minhasfinancas.views.PlusValueView;
import cicero.minhasfinancas.views.ViewGroupDynamic;
import cicero.minhasfinancas.views.row.PlaceSpinnerRowView;
import cicero.minhasfinancas.views.util.SpinnerManager;

import com.edwardvanraak.materialbarcodescanner.MagicalCamera;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.jsoup.nodes.Document;

/**
 * Nova despesa (ou edição de uma despesa existente), paga por uma conta ou por um cartão de
 * crédito, normal, parcelada ou fixa (mensal), com uma ou várias categorias, anexos e local.
 * <p>
 * Extras (lidos da intent, chaves herdadas da tela antiga): "NewGasto" nova despesa, "Despesa" id
 * da despesa a editar, "DataFixoCorrente" mês de referência de uma despesa fixa, "parse_cartao",
 * "despesa_cartao" despesa no cartão, "cartao" cartão a usar, "ContaDescontar"/"mConta" conta a
 * usar, "valor", "descricao", "obs", "data"/"DataNew" data inicial, "ValidarLogin", "sms",
 * "notificationId".
 */
@SuppressLint("Registered")
@EActivity
public class NovaDespesaActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell the calculator, login and category screens
     * apart; they must stay distinct from each other and from MagicalCamera.TAKE_PHOTO, which is
     * checked in the same method.
     */
    private static final int REQUEST_CALCULADORA = 4;
    private static final int REQUEST_LOGIN = 5;
    private static final int REQUEST_CATEGORIAS = 8;

    /**
     * Camera helper bound to this activity; after a photo result, handleActivityResult is called
     * on it and getBitmap is then read both for the preview and by saveAttachment when the expense
     * is saved.
     */
    private final MagicalCameraMF magicalCamera = new MagicalCameraMF(this, 1000);

    @ViewById
    EditText txtData, txtDataLancamento, txtHorarioLancamento, txtDataPagamento;
    @ViewById
    MaterialEditText txtObs, txtNumParcelas, txtNumParcelaInicial, txtNumDias;
    @ViewById
    MaterialAutoCompleteTextView txtDescricao;
    @ViewById
    MfEditText txtValor, txtJuros;
    /**
     * toggleOpcaoValorParcela says whether the typed value is the total (buttonValorTotal) or one
     * installment; toggleGroupStatus picks paid (buttonEfetivada) or pending, and only the paid
     * choice shows the payment-date container.
     */
    @ViewById
    MaterialButtonToggleGroup toggleOpcaoValorParcela, toggleGroupStatus;
    @ViewById
    TextView lblValor, lblData, textViewPDF, textValorTotalCategorias, textImageName,
            textViewCurrentCupomItem, textCupomItemDesconto;
    @ViewById
    PlaceSpinnerRowView placeView;
    @ViewById
    Spinner spinnerLocal, spinnerEfetivacaoAutomatica, spinnerRepetir, spinnerRecorrencia, spinnerPerfil;
    @ViewById
    ImageButtonIon btnRemoverLocal, btnSelecionarLocal;
    /**
     * Every alert is hidden in setupViews and shown only by the listener, loader or result that
     * concerns it.
     */
    @ViewById
    NotificationView nvAlertaGastoFixo, nvAlertaOrcamento, nvAlertaOrcamentoSubcategoria,
            notificationViewNaoSomar, nvAlertaCartaoSemConta, nvAlertaAlteracaoDia, alertaNaoSomarContaSomada;
    /**
     * chkSomarTotal, chkNaoConsiderarEconomiaMensal and chkNaoLimiteCartao work inverted: checked
     * means the matching flag on the expense is false. showDespesaDetails and save must keep the
     * same inversion, or an edit would flip the stored flag.
     */
    @ViewById
    CheckBox chkAddCalendario, chkNaoConsiderarEstatisticas, chkSomarTotal, chkAnexoParcelas,
            chkNaoLimiteCartao, chkSalvarContinuar, chkNaoConsiderarEconomiaMensal;
    @ViewById
    ScrollView scrollNovaFinanca;
    @ViewById
    ImageButton btnCategoriaAdd, btnSubcategoriaAdd, buttonCalculadora, btnCartaoCreditoAdd;
    @ViewById
    ImageView imageComprovante;
    @ViewById
    PlusValueView plusValueView;
    @ViewById
    ViewGroupDynamic listaCategoriasValor;
    @ViewById
    MfCheckBox checkMulticategorias;
    @ViewById
    View linearEfetivarAutomaticamente, linearCartao, btnInformation, buttonZero,
            linearInserirMaisInformacoes, layoutDadosAcicionaisGasto, linearRecorrencia, linearJuros,
            imageViewLockMulti, containerConta, linearStatus, linearContentPhoto, cardImageComprovante,
            linearContentPDF, linearOpcoesRepetir, linearOpcoesRepetirCustom, containerPagamento,
            viewLoadingVencimentos, linearItemCupom, spaceViewCumpoItens, emptyCategoriasValor,
            cardCategorias, cardCategoriaSpinners, containerPerfil;

    @InstanceState
    Despesa oDespesa;
    /**
     * Copy taken right after loading, before any edit, and passed to updateDespesa as the state
     * before the change; it is only set on the edit path.
     */
    @InstanceState
    Despesa oDespesaOriginal;
    @InstanceState
    String localQrCode;
    /**
     * True when the intent carries the "Despesa" key; it locks the recurrence type and installment
     * count, hides save-and-continue and stops the status from following the due date.
     */
    @InstanceState
    boolean editMode;
    @InstanceState
    boolean isCallCalendar;
    @InstanceState
    String nameCalendar;
    /**
     * Account that the account loader selects first; it comes from the extras, or from the loaded
     * expense in processDespesa.
     */
    @InstanceState
    Conta mContaDescontar;
    /**
     * The installment fields are filled from the loaded expense by processDespesa and overwritten
     * by calculateValues; save() reads the form fields instead.
     */
    @InstanceState
    int numParcelas;
    @InstanceState
    int numParcelaInicial;
    @InstanceState
    int intervaloDias;
    /**
     * Set from the "parse_cartao" extra; it forces card mode for a loaded expense, and in edit
     * mode it makes save recompute the invoice due date.
     */
    @InstanceState
    boolean parseCartao;
    /**
     * Kept across recreation so that setupViews reopens the extra-data section once the user has
     * expanded it.
     */
    @InstanceState
    boolean moreInfoVisible;
    /**
     * Due date for an account expense and purchase date for a card one; the category filter,
     * budget lookup, invoice calculation and installment dates are all derived from it.
     */
    @InstanceState
    LocalDate vDataVencimento;
    /**
     * Only the date parts of this date4j value are used; the time of day is kept separately in
     * timeLancamento and joined to the date in save().
     */
    @InstanceState
    DateTime vDataLancamento;
    @InstanceState
    LocalTime timeLancamento;
    /**
     * Payment date, saved only when the status is paid and the expense is not on a card.
     */
    @InstanceState
    LocalDate vDataPagamento;
    /**
     * Reference month of a fixed expense: loadById uses it to load that month's occurrence, and
     * saveDespesa passes it as the reference date to updateDespesa.
     */
    @InstanceState
    LocalDate dataFixoCorrente;
    /**
     * Chooses between account and card mode; applyFormaPagamento redraws the form from it and
     * save() branches on it.
     */
    @InstanceState
    boolean despesaPorCartao;
    /**
     * Set by processCupomUrl and copied into the expense by processCupom, so the receipt address
     * is saved with the expense.
     */
    @InstanceState
    String cupomURL;
    /**
     * Items of the last receipt read and the index of the one on display; onDespesaCupomLoaded
     * resets the index to 0.
     */
    @InstanceState
    ArrayList itensCumpoFiscal;
    @InstanceState
    int currentItem;
    /**
     * Lines of a split across categories; they are used only while checkMulticategorias is checked
     * and the list is not empty, and valorTotalCategorias is their sum, rebuilt by
     * updateCategoriasValorView.
     */
    @InstanceState
    ArrayList<CategoriaValor<CategoriaDespesa, SubcategoriaDespesa>> categoriasValor;
    @InstanceState
    double valorTotalCategorias;
    /**
     * These flags tell onDocumentOpened which slot the picked file fills; they are set just before
     * the picker opens and cleared once it returns.
     */
    @InstanceState
    boolean selectedPdf;
    @InstanceState
    boolean selectedImage;
    /**
     * Attachments picked in this session; saveAttachment gives the image precedence over the PDF.
     */
    @InstanceState
    Uri filePdfUri;
    @InstanceState
    Uri fileImageUri;

    /**
     * The spinners are driven through SpinnerManager, which forwards selections to the listeners
     * set in setupCategorias and setupContaCartao and selects items on behalf of the loader
     * callbacks.
     */
    private SpinnerManager<CategoriaDespesa> categoriaManager;
    private SpinnerManager<SubcategoriaDespesa> subcategoriaManager;
    private SpinnerManager<Conta> contaManager;
    private SpinnerManager<CartaoCredito> cartaoManager;
    private CategoriaDespesaSpinnerAdapter categoriaAdapter;
    private SubcategoriaDespesaSpinnerAdapter subcategoriaAdapter;
    /** The subcategory chosen before the categories reload (a new due date), kept when it is still listed. */
    private SubcategoriaDespesa subcategoriaEscolhida;

    private CartaoCredito cartaoInicial;
    private double valorInicial;
    private String descricaoInicial, obsInicial;
    private boolean validarLogin, fromSms;
    /**
     * -1 means no notification to cancel.
     */
    private int notificationId = -1;
    /**
     * True until the first subcategory load ends; while it holds, the loaders select the expense's
     * own category and subcategory, or the first category, instead of keeping the current choice.
     */
    private boolean firstLoad = true;
    /**
     * Keeps readExtras and setupViews to a single run per activity instance.
     */
    private boolean initialized = false;

    /**
     * Setup waits for onPostCreate, after the activity's onCreate has finished, and runs once per
     * instance thanks to the initialized flag.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!initialized) {
            initialized = true;
            readExtras(savedInstanceState);
            setupViews();
        }
    }

    /**
     * With "ValidarLogin" the base class check is turned off and setupViews starts the login
     * screen itself; a login that is not confirmed makes onActivityResult finish this screen.
     */
    @Override
    protected boolean isPasswordCheckEnabled() {
        return !validarLogin;
    }

    /**
     * Lê os extras da intent. Só na primeira criação: ao recriar, os campos vêm do estado salvo.
     */
    private void readExtras(Bundle savedInstanceState) {
        // A missing extras bundle is replaced by an empty one, so every getter below falls back to
        // its default.
        Bundle extras = getIntent().getExtras();
        if (extras == null)
            extras = new Bundle();

        // These three are not @InstanceState, so they are read again on every creation, recreation
        // included.
        validarLogin = extras.getBoolean("ValidarLogin", false);
        fromSms = extras.getBoolean("sms", false);
        notificationId = extras.getInt("notificationId", -1);

        // On recreation the remaining fields come back from the saved state; reading the intent
        // again would overwrite what the user had changed.
        if (savedInstanceState != null)
            return;

        despesaPorCartao = extras.getBoolean("despesa_cartao", false);
        parseCartao = extras.getBoolean("parse_cartao", false);
        valorInicial = extras.getDouble("valor", 0);
        descricaoInicial = extras.getString("descricao");
        obsInicial = extras.getString("obs");

        // A card in the extras switches on card mode; if the key holds null, the "despesa_cartao"
        // value read above is kept.
        if (extras.containsKey("cartao")) {
            cartaoInicial = (CartaoCredito) extras.getSerializable("cartao");
            despesaPorCartao = cartaoInicial != null || despesaPorCartao;
        }

        // "ContaDescontar" takes precedence over "mConta" when both are present.
        if (extras.containsKey("ContaDescontar"))
            mContaDescontar = (Conta) extras.getSerializable("ContaDescontar");
        else if (extras.containsKey("mConta"))
            mContaDescontar = (Conta) extras.getSerializable("mConta");

        dataFixoCorrente = toLocalDate(extras.getSerializable("DataFixoCorrente"));

        // "DataNew" is preferred over "data"; with neither, today is the due date.
        LocalDate data = toLocalDate(extras.getSerializable("DataNew"));
        if (data == null)
            data = toLocalDate(extras.getSerializable("data"));
        vDataVencimento = data != null ? data : LocalDate.now();
        // The payment date is the later of today and the due date: a due date ten days ahead is
        // kept as the payment date, while a due date that has passed gives today.
        vDataPagamento = LocalDate.now().isBefore(vDataVencimento) ? vDataVencimento : LocalDate.now();
        vDataLancamento = DateTime.now(TimeZone.getDefault());
        timeLancamento = LocalTime.now();

        // Only the key's presence is checked here; the id itself is read in setupViews.
        editMode = extras.containsKey("Despesa");
    }

    /**
     * Turns a Joda LocalDate, a java.util.Date or a Joda DateTime into a LocalDate; anything else,
     * null included, gives null, which the callers treat as "not given".
     */
    private static LocalDate toLocalDate(Serializable value) {
        if (value instanceof LocalDate)
            return (LocalDate) value;
        if (value instanceof Date)
            return DateUtils.toLocalDate((Date) value);
        if (value instanceof org.joda.time.DateTime)
            return ((org.joda.time.DateTime) value).toLocalDate();
        return null;
    }

    /**
     * Builds the form in a fixed order: the notifications are cancelled, the visibility is reset,
     * the listeners are wired, the spinners are set up, and only then does the expense start
     * loading in edit mode or the defaults get filled in new mode.
     */
    void setupViews() {
        attachScrollElevation(scrollNovaFinanca);
        setHomeIcon(R.drawable.round_clear_white_24);

        // Opening the form from a notification dismisses it: first by the given id, then by the
        // one whose id is the hash code of the initial description.
        if (notificationId != -1)
            NotificationManager.getInstance().cancelNotification(notificationId);

        if (!TextUtils.isEmpty(descricaoInicial))
            NotificationManager.getInstance().cancelNotification(descricaoInicial.hashCode());

        // mostrar a tela de login, se necessário
        if (validarLogin && shouldRequirePassword())
            LoginActivity_.intentBuilder(this).validatePwd(true).startForResult(REQUEST_LOGIN);

        // A preference makes the description field upper case.
        if (Prefs.getBoolean("KEY_UPPER_CASE_DESRIPTION", false))
            txtDescricao.setAllCaps(true);

        UIUtils.setTitle(this, getString(editMode ? R.string.editar_despesa : R.string.nova_despesa));

        // After recreation the attachment Uris come back, so the matching preview is shown; with
        // neither of them, the add-attachment area is shown.
        cardImageComprovante.setVisibility(fileImageUri != null ? View.VISIBLE : View.GONE);
        linearContentPDF.setVisibility(filePdfUri != null ? View.VISIBLE : View.GONE);
        linearContentPhoto.setVisibility(fileImageUri == null && filePdfUri == null ? View.VISIBLE : View.GONE);
        // Every optional section starts hidden; later listeners and loaders show only the ones
        // that apply.
        linearOpcoesRepetir.setVisibility(View.GONE);
        linearOpcoesRepetirCustom.setVisibility(View.GONE);
        toggleOpcaoValorParcela.setVisibility(View.GONE);
        chkAnexoParcelas.setVisibility(View.GONE);
        nvAlertaGastoFixo.setVisibility(View.GONE);
        nvAlertaOrcamento.setVisibility(View.GONE);
        nvAlertaOrcamentoSubcategoria.setVisibility(View.GONE);
        nvAlertaCartaoSemConta.setVisibility(View.GONE);
        nvAlertaAlteracaoDia.setVisibility(View.GONE);
        notificationViewNaoSomar.setVisibility(View.GONE);
        alertaNaoSomarContaSomada.setVisibility(View.GONE);
        linearItemCupom.setVisibility(View.GONE);
        spaceViewCumpoItens.setVisibility(View.GONE);
        viewLoadingVencimentos.setVisibility(View.GONE);
        cardCategorias.setVisibility(View.GONE);
        imageViewLockMulti.setVisibility(View.GONE);
        containerPerfil.setVisibility(View.GONE);

        // The extra data section opens by itself in edit mode, when the preference asks for it, or
        // after the user has expanded it once.
        if (Prefs.getBoolean("CHK_MOSTRAR_MAIS_INFORMACOES_DESPESAS", false) || moreInfoVisible || editMode) {
            linearInserirMaisInformacoes.setVisibility(View.GONE);
            layoutDadosAcicionaisGasto.setVisibility(View.VISIBLE);
        } else
            layoutDadosAcicionaisGasto.setVisibility(View.GONE);

        // atalho de valores
        plusValueView.setVisibility(Prefs.getBoolean("EXIBIR_ATALHO_NUMERICOS", false) ? View.VISIBLE : View.GONE);
        // Each shortcut adds its amount to the current value, so 10 added to 25.50 gives 35.50.
        plusValueView.setOnPlusValueListener(plus -> txtValor.setValor(txtValor.getValor() + plus));
        // The zero button shows whenever the shortcuts do or the value field accepts typed
        // decimals.
        buttonZero.setVisibility(plusValueView.getVisibility() == View.VISIBLE
                || Prefs.getBoolean("CHK_CAMPO_VALOR_DECIMAL", false) ? View.VISIBLE : View.GONE);

        // Without typed decimals the value field cannot take focus, and a tap on it goes to
        // onClick, which opens the calculator.
        if (!Prefs.getBoolean("CHK_CAMPO_VALOR_DECIMAL", false)) {
            txtValor.setFocusable(false);
            txtValor.setFocusableInTouchMode(false);
            txtValor.setOnClickListener(this);
        }

        txtData.setOnClickListener(this);
        txtDataLancamento.setOnClickListener(this);
        txtHorarioLancamento.setOnClickListener(this);
        txtDataPagamento.setOnClickListener(this);
        btnSubcategoriaAdd.setOnClickListener(this);
        btnCategoriaAdd.setOnClickListener(this);

        // Only the checked event counts, so the payment date shows exactly while "paid" is the
        // selected button; the matching unchecked event for the old button is ignored.
        toggleGroupStatus.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (isChecked)
                containerPagamento.setVisibility(checkedId == R.id.buttonEfetivada ? View.VISIBLE : View.GONE);
        });

        // Switching the split swaps the category card for the single spinners and recomputes the
        // split total.
        checkMulticategorias.setOnCheckedChangeListener((buttonView, isChecked) -> {
            cardCategorias.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            cardCategoriaSpinners.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            updateCategoriasValorView();
        });

        // The managers and adapters must exist before any loading, because the loader callbacks
        // and showDespesaDetails use them.
        setupRepeticao();
        setupCategorias();
        setupContaCartao();

        // The expense is loaded only when there is none in the restored state and the id is
        // positive; otherwise the restored form is just redrawn by updateView.
        if (editMode) {
            long id = getIntent().getLongExtra("Despesa", -1);
            if (oDespesa == null && id > 0)
                loadById(id);
            else
                updateView();
        } else {
            // Initial values from the extras are applied only when there is no restored expense,
            // so a recreated form keeps what was typed.
            if (oDespesa == null) {
                txtValor.setValor(valorInicial);
                if (!TextUtils.isEmpty(descricaoInicial))
                    txtDescricao.setText(descricaoInicial);
                if (!TextUtils.isEmpty(obsInicial))
                    txtObs.setText(obsInicial);
            }
            // A new expense starts pending when the due date is in the future or it goes on a
            // card, and paid otherwise.
            toggleGroupStatus.check(vDataVencimento.isAfter(LocalDate.now()) || despesaPorCartao
                    ? R.id.buttonPendente : R.id.buttonEfetivada);
            updateDates();
            loadData();
        }
    }

    /**
     * Position 1 of spinnerRecorrencia means installments and position 2 means fixed, matching
     * isParcelada and isFixa; position 5 of spinnerRepetir means a custom interval in days.
     */
    private void setupRepeticao() {
        ArrayAdapter<String> tipos = new ArrayAdapter<>(this, R.layout.spinner_item_text, R.id.text1,
                getResources().getStringArray(R.array.repetir_tipos));
        spinnerRecorrencia.setAdapter(tipos);
        spinnerRecorrencia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean parcelada = position == 1;
                linearOpcoesRepetir.setVisibility(parcelada ? View.VISIBLE : View.GONE);
                toggleOpcaoValorParcela.setVisibility(parcelada && !editMode ? View.VISIBLE : View.GONE);
                nvAlertaGastoFixo.setVisibility(position == 2 && !editMode ? View.VISIBLE : View.GONE);
                // The custom-days row needs both installments and the custom interval; the
                // spinnerRepetir listener checks the same pair from the other side.
                linearOpcoesRepetirCustom.setVisibility(parcelada && spinnerRepetir.getSelectedItemPosition() == 5 ? View.VISIBLE : View.GONE);
                // The option to copy the attachment to every installment only makes sense for a
                // new installment expense that has a file.
                chkAnexoParcelas.setVisibility(parcelada && !editMode && (filePdfUri != null || fileImageUri != null) ? View.VISIBLE : View.GONE);
                // A new installment expense starts at installment "1" and, when no choice has been
                // made yet, treats the typed value as the total.
                if (parcelada && !editMode) {
                    if (TextUtils.isEmpty(txtNumParcelaInicial.getText()))
                        txtNumParcelaInicial.setText("1");
                    if (toggleOpcaoValorParcela.getCheckedButtonId() == View.NO_ID)
                        toggleOpcaoValorParcela.check(R.id.buttonValorTotal);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<String> intervalos = new ArrayAdapter<>(this, R.layout.spinner_item_text, R.id.text1,
                getResources().getStringArray(R.array.repetir_opcoes));
        spinnerRepetir.setAdapter(intervalos);
        spinnerRepetir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                linearOpcoesRepetirCustom.setVisibility(position == 5 && isParcelada() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // save() reads this spinner by position: 0 turns automatic settling off, and 1 also turns
        // on settling at the start of the day.
        ArrayAdapter<String> efetivacao = new ArrayAdapter<>(this, R.layout.spinner_item_text, R.id.text1,
                getResources().getStringArray(R.array.efetivacao_automatica_opcoes));
        spinnerEfetivacaoAutomatica.setAdapter(efetivacao);
    }

    /**
     * The category loader fills the first spinner, and every category selection reloads the
     * subcategories, whose filter depends on the selected category.
     */
    private void setupCategorias() {
        categoriaManager = new SpinnerManager<>((Spinner) findViewById(R.id.spinnerCategoria));
        subcategoriaManager = new SpinnerManager<>((Spinner) findViewById(R.id.spinnerSubcategoria));

        categoriaAdapter = new CategoriaDespesaSpinnerAdapter(this, LoaderManager.getInstance(this), 2);
        subcategoriaAdapter = new SubcategoriaDespesaSpinnerAdapter(this, LoaderManager.getInstance(this), 3);

        // A new category reloads its subcategories and also starts the budget check for that
        // category.
        categoriaManager.setOnItemSelectedListener((position, item) -> {
            subcategoriaAdapter.restartLoading();
            if (item != null)
                processCategoria(item, false);
        });
        subcategoriaManager.setOnItemSelectedListener((position, item) -> {
            if (item != null)
                processCategoria(item, true);
        });

        categoriaAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroDespesa>() {
            @Override
            public void onDataLoaded() {
                // On the first load the expense's own category is selected, or else the first one;
                // later loads keep the current selection.
                if (firstLoad && oDespesa != null && oDespesa.getCategoria() != null)
                    categoriaManager.selectItem((CategoriaDespesa) oDespesa.getCategoria());
                else if (firstLoad && categoriaAdapter.getCount() > 0)
                    categoriaManager.setSelectionPosition(0, false);
                // The subcategory chosen before the reload is remembered so that the subcategory
                // callback can restore it if it is still listed.
                subcategoriaEscolhida = subcategoriaManager.getSelectedItem();
                subcategoriaAdapter.restartLoading();
            }

            @NonNull
            @Override
            public FiltroDespesa getFilter() {
                // Categories are filtered to the due date's month, from its first to its last day,
                // so changing the due date month needs a reload (refreshData does it).
                FiltroDespesa filtro = new FiltroDespesa();
                filtro.setStartDate(vDataVencimento.withDayOfMonth(1).toDate());
                filtro.setEndDate(DateUtils.getLastDayOfMonth(vDataVencimento).toDate());
                filtro.setShowActive(true);
                filtro.setProfileId(getProfileIdForSave());
                return filtro;
            }
        });
        categoriaManager.setAdapter(categoriaAdapter);

        subcategoriaAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroDespesa>() {
            @Override
            public void onDataLoaded() {
                // Choice order: the expense's subcategory on the first load, then the remembered
                // one if getPosition finds it, then the category's default subcategory, then the
                // first one listed.
                if (firstLoad && oDespesa != null && oDespesa.getSubcategoria() != null) {
                    subcategoriaManager.selectItem((SubcategoriaDespesa) oDespesa.getSubcategoria());
                } else if (subcategoriaAdapter.getPosition(subcategoriaEscolhida) >= 0) {
                    subcategoriaManager.selectItem(subcategoriaEscolhida);
                } else if (categoriaManager.getSelectedItem() != null) {
                    SubcategoriasDespesas subcategorias = new SubcategoriasDespesas();
                    SubcategoriaDespesa selected = subcategorias.findDefaultForCategoria(categoriaManager.getSelectedItem().getId().intValue());
                    subcategorias.dispose();
                    if (selected != null)
                        subcategoriaManager.selectItem(selected);
                    else if (subcategoriaAdapter.getCount() > 0)
                        subcategoriaManager.setSelectionPosition(0, false);
                }
                // After this first full load the loaders stop forcing the expense's own selection.
                firstLoad = false;
            }

            @NonNull
            @Override
            public FiltroDespesa getFilter() {
                // The filter uses the selected category id, so the list follows the category
                // spinner.
                FiltroDespesa filtro = new FiltroDespesa();
                filtro.setProfileId(getProfileIdForSave());
                if (categoriaManager.getSelectedItem() != null)
                    filtro.setMonthFilter(categoriaManager.getSelectedItem().getId());
                filtro.setShowActive(true);
                return filtro;
            }
        });
        subcategoriaManager.setAdapter(subcategoriaAdapter);

        // Only the category load starts here; the subcategory load is triggered by the category
        // callback.
        categoriaAdapter.startLoading();
    }

    /**
     * Sets up the account and card spinners; the account loader always starts, while the card
     * loader only starts in card mode, either here or later in showDespesaDetails.
     */
    private void setupContaCartao() {
        contaManager = new SpinnerManager<>((Spinner) findViewById(R.id.spinnerConta));
        contaManager.setOnItemSelectedListener((position, conta) -> {
            if (conta != null) {
                // An account that does not count toward the total shows a warning and locks the
                // checkbox, since save() can only count the expense when the account does.
                boolean naoSoma = !conta.isSomar();
                notificationViewNaoSomar.setVisibility(naoSoma ? View.VISIBLE : View.GONE);
                chkSomarTotal.setEnabled(!naoSoma);
            }
        });
        ContaSpinnerAdaper contaAdapter = new ContaSpinnerAdaper(this, LoaderManager.getInstance(this), 1);
        contaAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroConta>() {
            @Override
            public void onDataLoaded() {
                // Account choice order: the one from the extras or the loaded expense, then a
                // Conta carrying only the expense's account id, then the profile's default account
                // for the due date.
                Conta selecionar = mContaDescontar;
                if (selecionar == null && oDespesa != null && oDespesa.getIdConta() > 0) {
                    selecionar = new Conta();
                    selecionar.setId(oDespesa.getIdConta());
                }
                if (selecionar == null) {
                    Contas contas = new Contas();
                    selecionar = contas.findContaPadrao(getProfileIdForSave(), vDataVencimento.toDate());
                    contas.dispose();
                }
                if (selecionar != null)
                    contaManager.selectItem(selecionar);
            }

            @NonNull
            @Override
            public FiltroConta getFilter() {
                FiltroConta filtro = new FiltroConta();
                filtro.setProfileId(getProfileIdForSave());
                filtro.setShowActive(true);
                return filtro;
            }
        });
        contaManager.setAdapter(contaAdapter);
        contaAdapter.startLoading();

        cartaoManager = new SpinnerManager<>((Spinner) findViewById(R.id.spinnerCartao));
        cartaoManager.setOnItemSelectedListener((position, cartao) -> {
            if (cartao != null)
                processCartao(cartao, false);
        });
        CartaoCreditoAdaperSpinner cartaoAdapter = new CartaoCreditoAdaperSpinner(this, LoaderManager.getInstance(this), 6);
        cartaoAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroCartaoCredito>() {
            @Override
            public void onDataLoaded() {
                // Card choice order: the card from the extras, then the expense's card, then the
                // first listed; with no cards at all, card mode only shows a message.
                CartaoCredito selecionar = cartaoInicial;
                if (selecionar == null && oDespesa != null && oDespesa.getCartaoCredito() != null)
                    selecionar = oDespesa.getCartaoCredito();
                if (selecionar != null)
                    cartaoManager.selectItem(selecionar);
                else if (cartaoAdapter.getCount() > 0)
                    cartaoManager.setSelectionPosition(0, true);
                else if (despesaPorCartao) {
                    Toast.makeText(NovaDespesaActivity.this, R.string.nenhum_cartao_cadastrado, Toast.LENGTH_SHORT).show();
                }
            }

            @NonNull
            @Override
            public FiltroCartaoCredito getFilter() {
                FiltroCartaoCredito filtro = new FiltroCartaoCredito();
                filtro.setProfileId(getProfileIdForSave());
                return filtro;
            }
        });
        cartaoManager.setAdapter(cartaoAdapter);

        // The form is switched to the right payment mode before the card loader is started.
        applyFormaPagamento();
        if (despesaPorCartao)
            cartaoAdapter.startLoading();
    }

    /**
     * Alterna o formulário entre a conta e o cartão de crédito.
     */
    private void applyFormaPagamento() {
        linearCartao.setVisibility(despesaPorCartao ? View.VISIBLE : View.GONE);
        containerConta.setVisibility(despesaPorCartao ? View.GONE : View.VISIBLE);
        linearStatus.setVisibility(despesaPorCartao ? View.GONE : View.VISIBLE);
        chkNaoLimiteCartao.setVisibility(despesaPorCartao ? View.VISIBLE : View.GONE);
        // In card mode the date field is the purchase date, from which vencimentoFatura derives
        // the real due date.
        lblData.setText(despesaPorCartao ? R.string.data_compra : R.string.data_vencimento);
        setTitle(despesaPorCartao ? (editMode ? R.string.editar_despesa_cartao : R.string.nova_despesa_cartao)
                : (editMode ? R.string.editar_despesa : R.string.nova_despesa));
    }

    /**
     * Pushes the four date and time fields into their text views; it must run after any change to
     * them, since nothing else refreshes the text.
     */
    private void updateDates() {
        DateUtils.setDateText(txtData, vDataVencimento.toDate(), false);
        DateUtils.setDateText(txtDataPagamento, vDataPagamento.toDate(), false);
        DateUtils.setDateText(txtDataLancamento, DateUtils.toDate(vDataLancamento), false);
        if (timeLancamento != null)
            txtHorarioLancamento.setText(timeLancamento.toString("HH:mm"));
    }

    /**
     * Both checks read the spinner position directly, so they always follow the current choice.
     */
    public boolean isParcelada() {
        return spinnerRecorrencia.getSelectedItemPosition() == 1;
    }

    public boolean isFixa() {
        return spinnerRecorrencia.getSelectedItemPosition() == 2;
    }

    /**
     * An existing expense keeps its own profile; a new one uses the current profile, and all
     * loader filters and the save use this value.
     */
    private int getProfileIdForSave() {
        if (oDespesa != null && oDespesa.getProfileId() > 0)
            return oDespesa.getProfileId();
        return ProfileManager.getInstance().getCurrentProfileId();
    }

    /**
     * Turns the interval choice into days: 0 gives 30, 1 gives 1, 2 gives 7, 3 gives 90, 4 gives
     * 365, and any other position gives the custom number.
     */
    private int getIntervaloDiasSelecionado() {
        switch (spinnerRepetir.getSelectedItemPosition()) {
            case 0:
                return 30;
            case 1:
                return 1;
            case 2:
                return 7;
            case 3:
                return 90;
            case 4:
                return 365;
            default:
                // An empty, unreadable or non-positive custom value falls back to 1 day, so "0"
                // gives 1.
                Integer dias = NumberUtil.parseInteger(txtNumDias.getText() != null ? txtNumDias.getText().toString() : "");
                return dias != null && dias > 0 ? dias : 1;
        }
    }

    // ----------------------------------------------------------------------------------------
    // Cliques
    // ----------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        // Handles the value field and the date, time and category buttons wired in setupViews.
        if (view == txtValor) {
            openCalculadora();
        } else if (view == txtData) {
            new DatePickerDialog(this, (picker, year, month, day) -> {
                // DatePickerDialog months start at 0 and Joda months at 1, hence the +1 here and
                // the -1 when the dialog is opened.
                vDataVencimento = new LocalDate(year, month + 1, day);
                // Only a new expense has its status follow the date; an edit keeps the stored
                // status.
                if (!editMode)
                    toggleGroupStatus.check(vDataVencimento.isAfter(LocalDate.now()) || despesaPorCartao ? R.id.buttonPendente : R.id.buttonEfetivada);
                // Editing the due date of a fixed expense shows the alert about changing its day.
                nvAlertaAlteracaoDia.setVisibility(editMode && oDespesa != null && oDespesa.isRecorrenciaFixa() ? View.VISIBLE : View.GONE);
                updateDates();
                // The new date can change the category month and the card invoice, so both are
                // reloaded.
                refreshData();
            }, vDataVencimento.getYear(), vDataVencimento.getMonthOfYear() - 1, vDataVencimento.getDayOfMonth()).show();
        } else if (view == txtDataPagamento) {
            new DatePickerDialog(this, (picker, year, month, day) -> {
                vDataPagamento = new LocalDate(year, month + 1, day);
                updateDates();
            }, vDataPagamento.getYear(), vDataPagamento.getMonthOfYear() - 1, vDataPagamento.getDayOfMonth()).show();
        } else if (view == txtDataLancamento) {
            new DatePickerDialog(this, (picker, year, month, day) -> {
                // The launch date keeps only the date; the time comes from timeLancamento.
                vDataLancamento = DateTime.forDateOnly(year, month + 1, day);
                updateDates();
            }, vDataLancamento.getYear(), vDataLancamento.getMonth() - 1, vDataLancamento.getDay()).show();
        } else if (view == txtHorarioLancamento) {
            // Without a chosen time, the picker opens at the current time.
            LocalTime hora = timeLancamento != null ? timeLancamento : LocalTime.now();
            new TimePickerDialog(this, (picker, hourOfDay, minute) -> {
                timeLancamento = new LocalTime(hourOfDay, minute);
                updateDates();
            }, hora.getHourOfDay(), hora.getMinuteOfHour(), true).show();
        } else if (view == btnCategoriaAdd || view == btnSubcategoriaAdd) {
            // The category screen reports back under REQUEST_CATEGORIAS, and onActivityResult then
            // reloads the categories.
            CategoriasDespesasActivity_.intentFor(this).startForResult(REQUEST_CATEGORIAS);
        }
    }

    /**
     * Adds a split line with the current category and subcategory, given the part of the value not
     * yet split.
     */
    void addCategoriaValor() {
        CategoriaDespesa categoria = categoriaManager.getSelectedItem();
        SubcategoriaDespesa subcategoria = subcategoriaManager.getSelectedItem();
        if (categoria == null || subcategoria == null) {
            Toast.makeText(this, R.string.nao_foi_possivel_definir_categorias, Toast.LENGTH_SHORT).show();
            return;
        }
        if (categoriasValor == null)
            categoriasValor = new ArrayList<>();
        // With a value of 100 and lines summing to 60, the new line gets 40; if the lines already
        // sum to 120, it gets 0, never a negative amount.
        double restante = txtValor.getValor() - valorTotalCategorias;
        categoriasValor.add(new CategoriaValor<>(categoria, subcategoria, restante > 0 ? restante : 0, ""));
        // Goes through onCategoriasLoaded so that the list and the total are redrawn.
        onCategoriasLoaded(null, categoriasValor);
    }

    /**
     * Copies the split total into the value field, so the two agree.
     */
    void informarValorTotal() {
        txtValor.setValor(valorTotalCategorias);
    }

    void zeroValor() {
        txtValor.setValor(0);
    }

    /**
     * The result comes back under REQUEST_CALCULADORA with the current value as the start.
     */
    void openCalculadora() {
        CalculatorActivity.open(this, REQUEST_CALCULADORA, txtValor.getValor());
    }

    /**
     * The flag must be set before the picker opens so that onDocumentOpened puts the file in the
     * PDF slot.
     */
    void pickPdf() {
        selectedPdf = true;
        openDocument(null, "pdf");
    }

    /**
     * Also clears the file name on the loaded expense, so saving an edit drops the stored
     * attachment.
     */
    void removePdf() {
        filePdfUri = null;
        if (oDespesa != null)
            oDespesa.setFileName(null);
        linearContentPDF.setVisibility(View.GONE);
        linearContentPhoto.setVisibility(View.VISIBLE);
        chkAnexoParcelas.setVisibility(View.GONE);
    }

    /**
     * A newly picked file is opened first; otherwise the stored attachment of the loaded expense
     * is.
     */
    void openPdf() {
        if (filePdfUri != null)
            IntentUtils.openDocumentFile(this, DocumentFile.fromSingleUri(this, filePdfUri));
        else if (oDespesa != null && !TextUtils.isEmpty(oDespesa.getDriveId()))
            IntentUtils.openDocumentFile(this, AttachmentsUtil.fromUriString(this, oDespesa.getDriveId()));
    }

    void openComprovante() {
        if (fileImageUri != null)
            IntentUtils.openDocumentFile(this, DocumentFile.fromSingleUri(this, fileImageUri));
        else if (oDespesa != null && !TextUtils.isEmpty(oDespesa.getDriveId()))
            IntentUtils.openDocumentFile(this, AttachmentsUtil.fromUriString(this, oDespesa.getDriveId()));
    }

    void pickPhoto() {
        selectedImage = true;
        openDocument("image/*", null);
    }

    /**
     * Without camera permission it only asks for it, so the user has to tap again once it is
     * granted.
     */
    void takePhoto() {
        if (!AndroidPermissionsManager.getInstance().hasPermission(Manifest.permission.CAMERA))
            AndroidPermissionsManager.getInstance().requestPermission(this, Manifest.permission.CAMERA, 10, R.string.motivo_permissao_camera);
        else
            magicalCamera.takePhoto();
    }

    /**
     * Clears the file name on the loaded expense too, as removePdf does.
     */
    void removePhoto() {
        fileImageUri = null;
        if (oDespesa != null)
            oDespesa.setFileName(null);
        cardImageComprovante.setVisibility(View.GONE);
        linearContentPhoto.setVisibility(View.VISIBLE);
        chkAnexoParcelas.setVisibility(View.GONE);
    }

    /**
     * Lê o código de barras de um boleto: o valor e o vencimento lidos preenchem o formulário.
     */
    void lerBoleto() {
        // Only the base value and due date returned by the dialog are used here; the charges go
        // through calcularBoletoVencido.
        DialogCalcularBoletoVencido dialog = DialogCalcularBoletoVencido.newInstance(txtValor.getValor(), vDataVencimento.toDate());
        dialog.setCalcularJurosListener(new DialogCalcularBoletoVencido.OnCalcularJurosListener() {
            @Override
            public void onConfirm(double valorBase, double multaCalculado, double jurosCalculado, double valorFinal, int diasAtraso, LocalDate dataVencimento, LocalDate dataPagamento) {
                txtValor.setValor(valorBase);
                if (dataVencimento != null) {
                    vDataVencimento = dataVencimento;
                    updateDates();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(getSupportFragmentManager(), "ler_boleto");
    }

    /**
     * Calcula multa e juros de um boleto vencido: os encargos vão para o campo de juros.
     */
    void calcularBoletoVencido() {
        // Unlike lerBoleto, this keeps the due date and fills the charges and the payment date
        // instead.
        DialogCalcularBoletoVencido dialog = DialogCalcularBoletoVencido.newInstance(txtValor.getValor(), vDataVencimento.toDate());
        dialog.setCalcularJurosListener(new DialogCalcularBoletoVencido.OnCalcularJurosListener() {
            @Override
            public void onConfirm(double valorBase, double multaCalculado, double jurosCalculado, double valorFinal, int diasAtraso, LocalDate dataVencimento, LocalDate dataPagamento) {
                txtValor.setValor(valorBase);
                // The charges are the fine plus the interest, so 2.00 plus 0.50 puts 2.50 in the
                // charges field, which is then shown.
                txtJuros.setValor(multaCalculado + jurosCalculado);
                linearJuros.setVisibility(View.VISIBLE);
                // A payment date in the result also marks the expense as paid.
                if (dataPagamento != null) {
                    vDataPagamento = dataPagamento;
                    toggleGroupStatus.check(R.id.buttonEfetivada);
                    updateDates();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(getSupportFragmentManager(), "calcular_boleto");
    }

    /**
     * Sets the flag so that recreation keeps the section open.
     */
    void toggleMoreInfo() {
        moreInfoVisible = true;
        linearInserirMaisInformacoes.setVisibility(View.GONE);
        layoutDadosAcicionaisGasto.setVisibility(View.VISIBLE);
    }

    // ----------------------------------------------------------------------------------------
    // Carregamento
    // ----------------------------------------------------------------------------------------

    /**
     * Carrega em segundo plano a despesa a editar; "DataFixoCorrente" dá o mês de uma fixa.
     */
    @Background
    void loadById(long id) {
        // Runs on a background thread; a missing expense or a failed query both end in
        // showDespesaDetails with null, which shows a message and closes the screen.
        Despesa despesa;
        try (Despesas despesas = new Despesas()) {
            // The reference month selects the occurrence of a fixed expense; without one, the
            // current month is used.
            LocalDate data = dataFixoCorrente != null ? dataFixoCorrente : LocalDate.now();
            despesa = despesas.findDespesa(id, data, true);
        } catch (Exception e) {
            // The failure is recorded in Crashlytics and handled as not found.
            FirebaseCrashlytics.getInstance().recordException(e);
            despesa = null;
        }
        if (despesa == null) {
            showDespesaDetails(null, false, 0, 0, 0, 0, 0);
            return;
        }
        processDespesa(despesa);
    }

    /**
     * Prepara a despesa carregada (cópia original, datas, parcelas) e a mostra.
     */
    @Background
    void processDespesa(Despesa result) {
        // Fills the shared form state from the loaded expense, then hands the display to the UI
        // thread.
        oDespesa = result;
        // The copy keeps the state as loaded, for comparison when the edit is saved.
        oDespesaOriginal = (Despesa) result.copiar();
        // Card mode comes from the "parse_cartao" extra or from the expense having a card id above
        // 0.
        despesaPorCartao = parseCartao || result.getIdCartaoCredito() > 0;
        vDataVencimento = result.getDataVencimentoDT();
        // An unpaid expense gets today as its proposed payment date.
        vDataPagamento = result.getDataEfetivacao() != null ? DateUtils.toLocalDate(result.getDataEfetivacao()) : LocalDate.now();
        if (result.getDataLancamento() != null) {
            LocalDate lanc = DateUtils.toLocalDate(result.getDataLancamento());
            vDataLancamento = DateTime.forDateOnly(lanc.getYear(), lanc.getMonthOfYear(), lanc.getDayOfMonth());
        }
        // The split list is used only when there are two or more lines; a single line stays in the
        // normal spinners.
        if (result.getCategoriasValores() != null && result.getCategoriasValores().size() > 1) {
            categoriasValor = result.getCategoriasValores();
        }
        // Missing installment numbers become 0, which marks a non-installment expense.
        numParcelas = result.getNumeroParcelas() != null ? result.getNumeroParcelas() : 0;
        numParcelaInicial = result.getNumeroParcela() != null ? result.getNumeroParcela() : 0;
        intervaloDias = result.getIntervalo();
        mContaDescontar = result.getConta();
        showDespesaDetails(result, true, numParcelas, result.getValor(), numParcelaInicial, intervaloDias, 0);
    }

    /**
     * Writes the loaded expense into the views on the UI thread; a null expense closes the screen.
     */
    @UiThread
    void showDespesaDetails(Despesa despesa, boolean ajaxCalled, int numParcelas, double vlParcela, int numParcelaInicial, int intervaloDias, int idApp) {
        if (despesa == null) {
            Toast.makeText(this, R.string.despesa_nao_encontrada, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Card mode may have changed in processDespesa, so the form is redrawn and, in card mode,
        // the card list is loaded.
        applyFormaPagamento();
        if (despesaPorCartao && cartaoManager.getAdapter() instanceof CartaoCreditoAdaperSpinner)
            ((CartaoCreditoAdaperSpinner) cartaoManager.getAdapter()).startLoading();

        txtDescricao.setText(despesa.getDescricao());
        txtValor.setValor(vlParcela);
        txtObs.setText(despesa.getObs());
        txtJuros.setValor(despesa.getEncargos());
        // The checkboxes are set to the opposite of their flags; save() inverts them back.
        chkSomarTotal.setChecked(!despesa.isSomarTotal());
        chkNaoConsiderarEstatisticas.setChecked(despesa.isNaoConsiderarEstatistica());
        chkNaoConsiderarEconomiaMensal.setChecked(!despesa.isEconomiaMensal());
        chkNaoLimiteCartao.setChecked(!despesa.isConsiderarLimiteCartao());
        // Save-and-continue only applies to new expenses.
        chkSalvarContinuar.setVisibility(View.GONE);
        toggleGroupStatus.check(despesa.isEfetivada() ? R.id.buttonEfetivada : R.id.buttonPendente);
        spinnerEfetivacaoAutomatica.setSelection(despesa.getTipoEfetivacaoAutomatica());

        // An installment shows its own value, with the count locked and the first-installment
        // field hidden; the title shows its position, for example "3/10".
        if (despesa.isRecorrenciaParcelada()) {
            spinnerRecorrencia.setSelection(1);
            txtNumParcelas.setText(String.valueOf(numParcelas));
            txtNumParcelas.setEnabled(false);
            txtNumParcelaInicial.setVisibility(View.GONE);
            lblValor.setText(R.string.valor_da_parcela);
            setToolbarTitle(getString(R.string.parcela) + " " + numParcelaInicial + "/" + numParcelas);
            // The stored interval picks the spinner position, and an interval with no preset is
            // written into the custom days field.
            spinnerRepetir.setSelection(intervaloParaPosicao(intervaloDias));
            if (spinnerRepetir.getSelectedItemPosition() == 5)
                txtNumDias.setText(String.valueOf(intervaloDias));
        } else if (despesa.isRecorrenciaFixa()) {
            spinnerRecorrencia.setSelection(2);
            setToolbarTitle(getString(R.string.referencia) + " " + DateUtils.formatMonthYear(despesa.getDataVencimento()));
            nvAlertaGastoFixo.setVisibility(View.GONE);
        }
        // The recurrence type cannot change in an edit, and save() only sets it for new expenses.
        linearRecorrencia.setVisibility(View.GONE);

        // A stored attachment is shown as a PDF when its name ends in ".pdf" and as an image
        // otherwise; a file that is missing or unnamed leaves the add-attachment area in place.
        if (!TextUtils.isEmpty(despesa.getDriveId())) {
            DocumentFile documentFile = AttachmentsUtil.fromUriString(this, despesa.getDriveId());
            if (documentFile != null && documentFile.exists() && documentFile.getName() != null) {
                linearContentPhoto.setVisibility(View.GONE);
                if (documentFile.getName().toLowerCase().endsWith(".pdf")) {
                    textViewPDF.setText(documentFile.getName());
                    linearContentPDF.setVisibility(View.VISIBLE);
                } else {
                    textImageName.setText(documentFile.getName());
                    imageComprovante.setImageURI(documentFile.getUri());
                    cardImageComprovante.setVisibility(View.VISIBLE);
                }
            }
        }

        // A loaded split turns on the split view and draws its lines.
        if (categoriasValor != null && categoriasValor.size() > 1) {
            checkMulticategorias.setChecked(true);
            onCategoriasLoaded(null, categoriasValor);
        }

        updateDates();
        // Reloads the categories for the loaded due date's month.
        categoriaAdapter.restartLoading();
    }

    /**
     * Inverse of getIntervaloDiasSelecionado; an interval with no preset, such as 15, maps to the
     * custom position 5.
     */
    private static int intervaloParaPosicao(int dias) {
        switch (dias) {
            case 30:
                return 0;
            case 1:
                return 1;
            case 7:
                return 2;
            case 90:
                return 3;
            case 365:
                return 4;
            default:
                return 5;
        }
    }

    /**
     * On error the message is shown and the current split stays as it was.
     */
    @UiThread
    void onCategoriasLoaded(Exception result, ArrayList<CategoriaValor<CategoriaDespesa, SubcategoriaDespesa>> categorias) {
        if (result != null) {
            AlertDialog.createWithOkButton(this, getString(R.string.error), result.getMessage()).show();
            return;
        }
        categoriasValor = categorias;
        updateCategoriasValorView();
    }

    /**
     * Rebuilds the split list from scratch and recomputes the total, so it must run after every
     * change to categoriasValor.
     */
    private void updateCategoriasValorView() {
        valorTotalCategorias = 0;
        listaCategoriasValor.removeAllViews();
        if (categoriasValor != null) {
            for (final CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> valor : categoriasValor) {
                valorTotalCategorias += valor.getValor();
                TextView row = new TextView(this);
                row.setPadding(8, 16, 8, 16);
                row.setText(valor.getCategoria().getNome()
                        + (valor.getSubcategoria() != null ? " / " + valor.getSubcategoria().getNome() : "")
                        + "  " + NumberUtil.getCurrencyFormat().format(valor.getValor()));
                // Tapping a line removes it and redraws the list.
                row.setOnClickListener(v -> {
                    categoriasValor.remove(valor);
                    updateCategoriasValorView();
                });
                listaCategoriasValor.addView(row);
            }
        }
        // The empty-list hint also shows when the list is null.
        boolean vazio = categoriasValor == null || categoriasValor.isEmpty();
        emptyCategoriasValor.setVisibility(vazio ? View.VISIBLE : View.GONE);
        textValorTotalCategorias.setText(NumberUtil.getCurrencyFormat().format(valorTotalCategorias));
    }

    /**
     * Preenche descrição, categoria e subcategoria com uma sugestão.
     */
    @Background
    void applySuggestion(SuggestionCatSub finalSuggestion) {
        // Categories are selected on the UI thread; the instanceof checks skip null and any type
        // that is not an expense category or subcategory.
        if (finalSuggestion == null)
            return;
        final CategoriaBase categoria = finalSuggestion.getCategory();
        final CategoriaBase subcategoria = finalSuggestion.getSubcategory();
        runOnUiThread(() -> {
            if (categoria instanceof CategoriaDespesa)
                categoriaManager.selectItem((CategoriaDespesa) categoria);
            if (subcategoria instanceof SubcategoriaDespesa)
                subcategoriaManager.selectItem((SubcategoriaDespesa) subcategoria);
        });
    }

    /**
     * Calcula o valor de cada parcela a partir do valor informado (total ou por parcela) e dos
     * juros, e mostra o total no rótulo do valor.
     */
    @Background
    void calculateValues(double inValue, double juros, int numeroParcela, int parcelaInicial, int intervalo, @Nullable OnExecutionFinishedListener listener) {
        // Parcels below 1 count as 1, and the first installment below 1 counts as 1.
        int parcelas = Math.max(numeroParcela, 1);
        boolean valorTotal = toggleOpcaoValorParcela.getCheckedButtonId() == R.id.buttonValorTotal;
        // With 300 as the total, 30 in charges and 3 installments, each installment is (300 + 30)
        // / 3 = 110; with 100 per installment and the same charges, it is 100 + 30 / 3 = 110.
        double valorParcela = valorTotal ? (inValue + juros) / parcelas : inValue + (juros / parcelas);
        // Rounded to cents: 100 / 3 gives 33.33.
        valorParcela = Math.round(valorParcela * 100d) / 100d;
        numParcelas = parcelas;
        numParcelaInicial = Math.max(parcelaInicial, 1);
        intervaloDias = intervalo;
        // The total counts only the installments from the first one onward: 110 each, from
        // installment 2 of 3, gives 110 × 2 = 220.
        final double total = valorParcela * (parcelas - numParcelaInicial + 1);
        final double parcela = valorParcela;
        runOnUiThread(() -> lblValor.setText(getString(R.string.valor_da_parcela) + ": "
                + NumberUtil.getCurrencyFormat().format(parcela) + " (" + NumberUtil.getCurrencyFormat().format(total) + ")"));
        if (listener != null)
            listener.onFinished();
    }

    /**
     * Lê a nota fiscal eletrônica (NFC-e) do endereço informado.
     */
    @Background
    void processCupomUrl(String url) {
        // The address is kept for processCupom, and the receipt processor is started and reported
        // on the UI thread.
        cupomURL = url;
        runOnUiThread(() -> {
            UIUtils.showProgress(this, getString(R.string.carregando));
            new NfceProcessor(this, url, new NfceProcessor.Callbacks() {
                @Override
                public void onError(Exception ex) {
                    UIUtils.dismissProgressDialog();
                    Toast.makeText(NovaDespesaActivity.this, R.string.erro_processar_cupom, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Cupom cupom) {
                    UIUtils.dismissProgressDialog();
                    processCupom(cupom);
                }

                @Override
                public void onItemsFound(Document document, Cupom cupomWithoutItems) {
                }
            }).startProcessing();
        });
    }

    @Background
    void processCupom(Cupom cupom) {
        if (cupom == null)
            return;
        // A loaded expense receives the receipt data directly; otherwise a temporary expense
        // carries it to the form.
        Despesa despesa = oDespesa != null ? oDespesa : new Despesa();
        despesa.setCupomURL(cupomURL);
        if (cupom.storeName != null)
            despesa.setDescricao(StringUtils.capitalize(cupom.storeName.toLowerCase()));
        if (cupom.totalValue != null)
            despesa.setValor(cupom.totalValue - (cupom.discountValue != null ? cupom.discountValue : 0));
        if (cupom.issueDate != null)
            despesa.setDataVencimento(cupom.issueDate);
        // The receipt items are stored so that onDespesaCupomLoaded can show them one at a time.
        itensCumpoFiscal = cupom.items;
        onDespesaCupomLoaded(despesa, cupom);
    }

    @UiThread
    void onDespesaCupomLoaded(Despesa finalEditando, Cupom cupom) {
        // An empty store name keeps the typed description, while the value is always overwritten.
        if (!TextUtils.isEmpty(finalEditando.getDescricao()))
            txtDescricao.setText(finalEditando.getDescricao());
        txtValor.setValor(finalEditando.getValor());
        if (finalEditando.getDataVencimento() != null) {
            vDataVencimento = DateUtils.toLocalDate(finalEditando.getDataVencimento());
            updateDates();
        }
        // The item panel shows only when the receipt has items, starting from the first one.
        boolean temItens = cupom != null && cupom.items != null && !cupom.items.isEmpty();
        linearItemCupom.setVisibility(temItens ? View.VISIBLE : View.GONE);
        spaceViewCumpoItens.setVisibility(temItens ? View.VISIBLE : View.GONE);
        if (temItens) {
            currentItem = 0;
            textViewCurrentCupomItem.setText(String.valueOf(cupom.items.get(0)));
            textCupomItemDesconto.setText(cupom.discountValue != null ? NumberUtil.getCurrencyFormat().format(cupom.discountValue) : "");
        }
    }

    /**
     * Verifica se a categoria (ou subcategoria) tem orçamento no mês e quanto já foi gasto.
     */
    @Background
    void processCategoria(CategoriaBase categoria, boolean isSubcategoria) {
        // Looks up the month's budget for the category or subcategory on a background thread; a
        // category without an id is skipped.
        if (categoria == null || categoria.getId() == null)
            return;
        try {
            Orcamentos orcamentos = new Orcamentos();
            Orcamento orcamento;
            // A subcategory budget is looked up by its parent category id and its own id; a
            // category budget passes null for the subcategory.
            if (isSubcategoria)
                orcamento = orcamentos.findBudget(Orcamento.Tipo.DESPESA, ((SubcategoriaDespesa) categoria).getIdCategoria(), categoria.getId().intValue(), vDataVencimento.withDayOfMonth(1));
            else
                orcamento = orcamentos.findBudget(Orcamento.Tipo.DESPESA, categoria.getId().intValue(), null, vDataVencimento.withDayOfMonth(1));
            orcamentos.dispose();
            // The stats are, in order, the goal, the amount spent and the amount left, and
            // showOrcamento formats them in that order.
            double[] stats = orcamento == null ? null : new double[]{orcamento.getMeta(), orcamento.getValorTotal(), orcamento.getValorRestante()};
            showOrcamento(orcamento, isSubcategoria, stats);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @UiThread
    void showOrcamento(Orcamento orcamento, boolean isSubcategoria, double[] stats) {
        // Category and subcategory each have their own alert, so both can show at once; a missing
        // budget hides only its own.
        NotificationView view = isSubcategoria ? nvAlertaOrcamentoSubcategoria : nvAlertaOrcamento;
        if (orcamento == null || stats == null) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setNotificationTitle(getString(R.string.orcamento) + " " + orcamento.getDescricao());
        view.setTextNotification(getString(R.string.meta) + ": " + NumberUtil.getCurrencyFormat().format(stats[0])
                + " · " + getString(R.string.realizado) + ": " + NumberUtil.getCurrencyFormat().format(stats[1])
                + " · " + getString(R.string.restante) + ": " + NumberUtil.getCurrencyFormat().format(stats[2]));
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Vencimento das parcelas de um cartão: a data da compra decide em que fatura ela cai.
     */
    @UiThread
    void showVencimentos(LocalDate dataVencimento, String[] vencimentos, int regra) {
        viewLoadingVencimentos.setVisibility(View.GONE);
        if (dataVencimento != null && vencimentos != null && vencimentos.length > 0) {
            nvAlertaAlteracaoDia.setNotificationTitle(getString(R.string.fatura));
            // The index is clamped to the array: rule 5 over three texts gives the last one, and a
            // negative rule gives the first.
            nvAlertaAlteracaoDia.setTextNotification(vencimentos[Math.max(0, Math.min(regra, vencimentos.length - 1))]);
            nvAlertaAlteracaoDia.setVisibility(View.VISIBLE);
        } else
            nvAlertaAlteracaoDia.setVisibility(View.GONE);
    }

    /**
     * Cartão escolhido: avisa se ele não tem conta vinculada e calcula a fatura da compra.
     */
    @Background
    void processCartao(CartaoCredito result, boolean outCartao) {
        // Shows the no-account warning and the loading view, then works out the purchase's invoice
        // from vDataVencimento.
        if (result == null)
            return;
        final boolean semConta = !result.hasConta();
        runOnUiThread(() -> {
            nvAlertaCartaoSemConta.setVisibility(semConta ? View.VISIBLE : View.GONE);
            viewLoadingVencimentos.setVisibility(View.VISIBLE);
        });
        LocalDate compra = vDataVencimento;
        // A compra feita a partir do fechamento entra na fatura seguinte; a fatura é o mês do vencimento.
        LocalDate vencimento = vencimentoFatura(result, compra);
        // A single text with the invoice month and due date, shown with rule 0.
        String[] textos = {getString(R.string.fatura) + " " + DateUtils.formatMonthYear(vencimento.toDate())
                + " · " + getString(R.string.vencimento) + " " + DateUtils.DATE_FORMAT.format(vencimento.toDate())};
        showVencimentos(vencimento, textos, 0);
    }

    /**
     * Vencimento da fatura em que cai uma compra no cartão: a primeira fatura, a partir do mês da
     * compra, cujo fechamento (CartoesCreditoUtil) vem depois da compra.
     */
    static LocalDate vencimentoFatura(CartaoCredito cartao, LocalDate compra) {
        // The card's closing and due settings are copied into a new CartaoCredito, so the card
        // passed in is never changed by the calculation.
        CartaoCredito fatura = new CartaoCredito();
        fatura.setDiaFechamentoFatura(cartao.getDiaFechamentoFatura());
        fatura.setDiasFechamento(cartao.getDiasFechamento());
        fatura.setVencimentoDiasUteis(cartao.isVencimentoDiasUteis());
        // Tries the purchase month first and then each following month, stopping at the first
        // month whose computed getDataVencimento comes after the purchase date.
        for (LocalDate mes = compra.withDayOfMonth(1); ; mes = mes.plusMonths(1)) {
            // The due day is set again before each call to CartoesCreditoUtil.atualizarDatas, so
            // every month starts from the card's own value.
            fatura.setDiaVencimentoFatura(cartao.getDiaVencimentoFatura());
            CartoesCreditoUtil.atualizarDatas(fatura, mes);
            if (compra.isBefore(DateUtils.toLocalDate(fatura.getDataVencimento())))
                return fatura.getLocalDataUltimaFatura();
        }
    }

    /**
     * Carga inicial de uma nova despesa: a sugestão mais usada para a descrição inicial.
     */
    @Background
    void loadData() {
        // For a new expense with an initial description, the categories of an earlier expense
        // found by findByLocal are suggested; errors are only recorded, and the form is redrawn
        // either way.
        try {
            if (!TextUtils.isEmpty(descricaoInicial)) {
                Despesa anterior;
                try (Despesas despesas = new Despesas()) {
                    anterior = despesas.findByLocal(getProfileIdForSave(), descricaoInicial, vDataVencimento);
                }
                if (anterior != null) {
                    SuggestionCatSub sugestao = new SuggestionCatSub();
                    sugestao.setCategory(anterior.getCategoria());
                    sugestao.setSubcategory(anterior.getSubcategoria());
                    applySuggestion(sugestao);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        updateView();
    }

    /**
     * Recarrega o que depende da data (categorias do mês, fatura do cartão).
     */
    @Background
    void refreshData() {
        // Reloads what depends on the due date: the card invoice in card mode, then the categories
        // through updateView.
        if (despesaPorCartao && cartaoManager.getSelectedItem() != null)
            processCartao(cartaoManager.getSelectedItem(), false);
        updateView();
    }

    @UiThread
    void updateView() {
        // Redraws the payment mode and the dates, then reloads the categories; the null check
        // covers calls made before setupCategorias.
        applyFormaPagamento();
        updateDates();
        if (categoriaAdapter != null)
            categoriaAdapter.restartLoading();
    }

    // ----------------------------------------------------------------------------------------
    // Salvar
    // ----------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_nova_despesa, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.action_salvar) {
            // A zero value asks for confirmation unless an active split exists; "continue" saves
            // anyway and the other button opens the calculator.
            if (txtValor.getValor() == 0 && (categoriasValor == null || !checkMulticategorias.isChecked())) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setTitle(R.string.valor_zerado_info);
                builder.setMessage(R.string.valor_zerado_message);
                builder.setPositiveButton(R.string.continuar, (dialog, which) -> save());
                builder.setNegativeButton(R.string.valor, (dialog, which) -> openCalculadora());
                builder.show();
            } else
                save();
            return true;
        } else if (itemId == R.id.action_categorias) {
            CategoriasDespesasActivity_.intentFor(this).startForResult(REQUEST_CATEGORIAS);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates on the UI thread and builds the expense, then shows progress and hands off to
     * saveDespesa; every failed check shows a message and returns before anything is written.
     */
    private void save() {
        CategoriaDespesa categoria = categoriaManager.getSelectedItem();
        SubcategoriaDespesa subcategoria = subcategoriaManager.getSelectedItem();
        // The split counts only while it is switched on and has lines; otherwise both spinners
        // must have a selection.
        boolean multi = checkMulticategorias.isChecked() && categoriasValor != null && !categoriasValor.isEmpty();
        if (!multi && (categoria == null || subcategoria == null)) {
            Toast.makeText(this, R.string.nao_foi_possivel_definir_categorias, Toast.LENGTH_SHORT).show();
            return;
        }

        Conta conta = contaManager.getSelectedItem();
        // Card mode needs a card and account mode needs an account.
        CartaoCredito cartao = despesaPorCartao ? cartaoManager.getSelectedItem() : null;
        if (despesaPorCartao && cartao == null) {
            Toast.makeText(this, R.string.selecione_cartao, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!despesaPorCartao && conta == null) {
            Toast.makeText(this, R.string.erro_definir_conta_padrao, Toast.LENGTH_SHORT).show();
            return;
        }

        int parcelas = 0;
        int inicio = 1;
        // Installments are checked only for a new expense: the count must be above 1, and the
        // first installment must be below it, so 3 installments starting at 3 are refused.
        if (isParcelada() && !editMode) {
            Integer n = NumberUtil.parseInteger(txtNumParcelas.getText() != null ? txtNumParcelas.getText().toString() : "");
            if (n == null || n <= 1) {
                txtNumParcelas.setError(getString(R.string.numero_parcelas_alert));
                return;
            }
            Integer ini = NumberUtil.parseInteger(txtNumParcelaInicial.getText() != null ? txtNumParcelaInicial.getText().toString() : "");
            // An empty or non-positive first installment becomes 1.
            inicio = ini == null || ini <= 0 ? 1 : ini;
            if (inicio >= n) {
                AlertDialog.createFromResIds(this, R.string.error, R.string.erro_num_parcela_inicial_invalido).show();
                return;
            }
            parcelas = n;
        }

        // Set only by processDespesa, so it is null for a new expense and saveDespesa takes the
        // insert path.
        Despesa beforeSave = oDespesaOriginal;
        Despesa despesa = editMode && oDespesa != null ? oDespesa : new Despesa();

        // An empty description falls back to the first split line's category, or to the category
        // name when the subcategory is the default one, else to the subcategory name.
        String descricao = DataParameter.stripQuotes(txtDescricao.getText().toString().trim());
        if (descricao.isEmpty())
            descricao = multi ? categoriasValor.get(0).getCategoria().getNome()
                    : (subcategoria.isPadrao() ? categoria.getNome() : subcategoria.getNome());
        despesa.setDescricao(StringUtils.capitalize(descricao));
        despesa.setProfileId(getProfileIdForSave());
        despesa.setObs(txtObs.getText() != null ? txtObs.getText().toString() : "");
        despesa.setDataVencimento(vDataVencimento.toDate());
        // The launch date and time are joined into one Date, using the current time when none was
        // chosen.
        LocalTime hora = timeLancamento != null ? timeLancamento : LocalTime.now();
        despesa.setDataLancamento(new LocalDate(vDataLancamento.getYear(), vDataLancamento.getMonth(), vDataLancamento.getDay())
                .toLocalDateTime(hora).toDate());
        despesa.setEncargos(txtJuros.getValor());
        despesa.setNaoConsiderarEstatistica(chkNaoConsiderarEstatisticas.isChecked());
        despesa.setEconomiaMensal(!chkNaoConsiderarEconomiaMensal.isChecked());
        // Position 0 means no automatic settling and position 1 means settling at the start of the
        // day.
        despesa.setEfetivarAutomaticamente(spinnerEfetivacaoAutomatica.getSelectedItemPosition() != 0);
        despesa.setEfetivarInicioDia(spinnerEfetivacaoAutomatica.getSelectedItemPosition() == 1);
        // Only installment expenses use the chosen interval; all others store 30.
        despesa.setIntervalo(isParcelada() ? getIntervaloDiasSelecionado() : 30);

        // The recurrence type is set only on creation, matching the locked spinner in edit mode.
        if (!editMode) {
            if (isParcelada())
                despesa.setRecorrencia(despesa.getRecorrenciaParcelada());
            else if (isFixa())
                despesa.setRecorrencia(despesa.getRecorrenciaFixa());
            else
                despesa.setRecorrencia(despesa.getRecorrenciaNenhuma());
        }

        // With a split, the first line also supplies the main category and subcategory.
        if (multi) {
            despesa.setCategoriasValores(categoriasValor);
            despesa.setCategoria(categoriasValor.get(0).getCategoria());
            despesa.setSubcategoria(categoriasValor.get(0).getSubcategoria());
        } else {
            despesa.setCategoriasValores(null);
            despesa.setCategoria(categoria);
            despesa.setSubcategoria(subcategoria);
        }

        boolean isPagamento;
        // A card purchase is linked to the card's account, or to -1 when the card has none.
        if (cartao != null) {
            despesa.setCartaoCredito(cartao);
            despesa.setIdCartaoCredito(cartao.getId().intValue());
            despesa.setConsiderarLimiteCartao(!chkNaoLimiteCartao.isChecked());
            despesa.setIdConta(cartao.hasConta() ? cartao.getIdConta() : -1);
            despesa.setSomarTotal(!chkSomarTotal.isChecked());
            // Compras no cartão ficam pendentes até o pagamento da fatura.
            despesa.setEfetivada(false);
            isPagamento = false;
        } else {
            despesa.setCartaoCredito(null);
            despesa.setIdCartaoCredito(-1);
            despesa.setConta(conta);
            despesa.setIdConta(conta.getId());
            // An account expense counts toward the total only when its account counts and the
            // checkbox is unchecked.
            despesa.setSomarTotal(conta.isSomar() && !chkSomarTotal.isChecked());
            isPagamento = toggleGroupStatus.getCheckedButtonId() == R.id.buttonEfetivada;
            despesa.setEfetivada(isPagamento);
            // The payment date is stored only with the paid status and cleared otherwise.
            despesa.setDataEfetivacao(isPagamento ? vDataPagamento.toDate() : null);
        }

        // A split saves its total; with installments and the total option, each row gets its share
        // rounded to cents, so 100 over 3 gives 33.33.
        double valor = multi ? valorTotalCategorias : txtValor.getValor();
        if (parcelas > 1 && toggleOpcaoValorParcela.getCheckedButtonId() == R.id.buttonValorTotal)
            valor = Math.round((valor / parcelas) * 100d) / 100d;
        despesa.setValor(valor);

        // A compra no cartão vence com a fatura em que cai, não na data da compra.
        LocalDate vencimento = cartao != null && (!editMode || parseCartao) ? vencimentoFatura(cartao, vDataVencimento) : vDataVencimento;
        // This assignment overrides the one above: a new card purchase, or any one with
        // parseCartao, gets the invoice due date, and the rest keep vDataVencimento.
        despesa.setDataVencimento(vencimento.toDate());

        UIUtils.showProgress(this, getString(R.string.salvando) + " ...");
        // Payment type is passed as 1 for a card and 0 for an account, together with the due date,
        // installment range, charges and calendar choice.
        saveDespesa(despesa, beforeSave, cartao != null ? 1 : 0, vencimento.toDate(), parcelas,
                txtJuros.getValor(), inicio, false, chkAddCalendario.isChecked(), isPagamento);
    }

    /**
     * Grava a despesa. Parcelada: uma despesa por parcela, de "inicio" até "parcelas", com a
     * mesma origem; a data avança pelo intervalo (30 = mês a mês). Edição: atualiza a despesa.
     */
    @Background
    void saveDespesa(Despesa despesa, Despesa beforeSave, Integer formaPagamento, Date vencimento, int parcelas, double jurosDesc, int inicio, boolean showCalendar, boolean addCalendar, boolean isPagamento) {
        // Runs on a background thread; any exception is recorded and shown in a dialog, and the
        // form stays open.
        try {
            // The attachment is resolved first so that its file name is saved with the expense,
            // and with every installment.
            saveAttachment(despesa);
            try (Despesas despesas = new Despesas()) {
                // An edit updates the expense against its state before the change, using the
                // fixed-expense month as the reference when there is one.
                if (editMode && beforeSave != null) {
                    despesas.updateDespesa(beforeSave, despesa, null, false,
                            dataFixoCorrente != null ? dataFixoCorrente.toDate() : vencimento);
                } else if (parcelas > 1) {
                    // The due day of the first installment is kept and passed along for every
                    // monthly date.
                    LocalDate primeira = DateUtils.toLocalDate(vencimento);
                    int dia = primeira.getDayOfMonth();
                    int intervalo = despesa.getIntervalo();
                    despesa.setNumeroParcelas(parcelas);
                    long idOrigem = -1;
                    // One row is written per installment from the first one onward, reusing and
                    // changing the same Despesa object: starting at 2 of 4 writes installments 2,
                    // 3 and 4.
                    for (int numero = inicio; numero <= parcelas; numero++) {
                        int passo = numero - inicio;
                        // Each date is computed from the first one, not from the previous one, so
                        // a short month does not shift later ones: 30 steps by months, 365 by
                        // years, and other intervals by the interval times the step, so 7 gives
                        // +0, +7 and +14 days.
                        LocalDate data = intervalo == 30
                                ? DateUtils.clampDayOfMonth(primeira.plusMonths(passo), dia)
                                : intervalo == 365 ? primeira.plusYears(passo) : primeira.plusDays(passo * intervalo);
                        despesa.setNumeroParcela(numero);
                        despesa.setDataVencimento(data.toDate());
                        // Installments after the first one written are saved unpaid, and they keep
                        // the attachment only when the copy option is checked.
                        if (numero > inicio) {
                            // Só a primeira parcela gravada pode estar paga.
                            despesa.setEfetivada(false);
                            despesa.setDataEfetivacao(null);
                            if (!chkAnexoParcelas.isChecked())
                                despesa.setFileName(null);
                        }
                        // The first row gets its ids from saveDespesaChecked and supplies the
                        // origin id; every later row gets the next id and shares that origin,
                        // which groups them.
                        if (idOrigem == -1) {
                            despesas.saveDespesaChecked(despesa, false);
                            idOrigem = despesa.getIdOrigem();
                        } else {
                            despesa.setId(despesas.getNextId());
                            despesa.setIdOrigem(idOrigem);
                            despesas.saveDespesaChecked(despesa, true);
                        }
                    }
                } else {
                    // A single or fixed expense is saved as installment 0 of 0.
                    despesa.setNumeroParcela(0);
                    despesa.setNumeroParcelas(0);
                    despesas.saveDespesa(despesa);
                    // Despesa fixa guarda a situação mês a mês: o pagamento informado vale para o mês dela.
                    if (isPagamento && despesa.isRecorrenciaFixa())
                        despesas.updateStatusForDate(despesa, DateUtils.toLocalDate(vencimento).withDayOfMonth(1).toDate(), false);
                }
            }
            // Expenses with a stored drive id schedule the upload of attachments.
            if (!TextUtils.isEmpty(despesa.getDriveId()))
                UpdaloadComprovantesReceiver.schedule(this);
            // onSaved touches the views, so it runs on the UI thread.
            runOnUiThread(this::onSaved);
        } catch (Exception e) {
            // The progress shown by save() is dismissed here, because onSaved is not reached.
            FirebaseCrashlytics.getInstance().recordException(e);
            final String message = e.getMessage();
            runOnUiThread(() -> {
                UIUtils.dismissProgressDialog();
                AlertDialog.createWithOkButton(this, getString(R.string.error), message).show();
            });
        }
    }

    /**
     * Sets the expense's file name from a picked image, else a picked PDF, else a camera photo
     * still on display; with none of them the file name is left as it is.
     */
    private void saveAttachment(Despesa despesa) {
        if (fileImageUri != null) {
            DocumentFile documentFile = AttachmentsUtil.fromUri(this, fileImageUri);
            if (documentFile != null && documentFile.exists())
                despesa.setFileName(documentFile.getUri().toString());
        } else if (filePdfUri != null) {
            DocumentFile documentFile = AttachmentsUtil.fromUri(this, filePdfUri);
            if (documentFile != null)
                despesa.setFileName(documentFile.getUri().toString());
        } else if (cardImageComprovante.getVisibility() == View.VISIBLE && magicalCamera.getBitmap() != null) {
            File file = FileUtils.saveBitmap(magicalCamera.getBitmap(), Bitmap.CompressFormat.PNG, 100,
                    getExternalFilesDir(null), FileUtils.makeTimestampedName(despesa.getDescricao()));
            if (file != null) {
                DocumentFile documentFile = AttachmentsUtil.copyToAppDirectory(this, DocumentFile.fromFile(file));
                if (documentFile != null && documentFile.exists())
                    despesa.setFileName(documentFile.getUri().toString());
            }
        }
    }

    /**
     * With save-and-continue on a new expense the form stays open and is cleared; otherwise the
     * screen closes with RESULT_OK.
     */
    private void onSaved() {
        UIUtils.dismissProgressDialog();
        String message = getString(R.string.despesa) + " " + getString(R.string.salvo) + " " + getString(R.string.com_sucesso);
        if (!editMode && chkSalvarContinuar.isChecked()) {
            UIUtils.showSnackbar(getContentView(), message);
            resetForm();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Clears the typed fields, the split and the attachments, and forgets the expense so that the
     * next save inserts a new one; dates, account, card and categories stay, so that consecutive
     * entries share them.
     */
    private void resetForm() {
        oDespesa = null;
        txtDescricao.setText("");
        txtValor.setValor(0);
        txtObs.setText("");
        txtJuros.setValor(0);
        txtNumParcelas.setText("");
        txtNumParcelaInicial.setText("1");
        spinnerRecorrencia.setSelection(0);
        categoriasValor = null;
        checkMulticategorias.setChecked(false);
        removePhoto();
        removePdf();
        txtDescricao.requestFocus();
    }

    /**
     * The flag set by pickPdf or pickPhoto decides which slot the file fills, and it is cleared so
     * that a later document is not misrouted.
     */
    @Override
    protected void onDocumentOpened(DocumentFile file) {
        super.onDocumentOpened(file);
        if (selectedPdf) {
            selectedPdf = false;
            filePdfUri = file.getUri();
            linearContentPhoto.setVisibility(View.GONE);
            linearContentPDF.setVisibility(View.VISIBLE);
            textViewPDF.setText(file.getName());
        } else if (selectedImage) {
            selectedImage = false;
            fileImageUri = file.getUri();
            linearContentPhoto.setVisibility(View.GONE);
            cardImageComprovante.setVisibility(View.VISIBLE);
            textImageName.setText(file.getName());
            imageComprovante.setImageURI(fileImageUri);
        }
        // The per-installment attachment option reappears only for a new installment expense.
        chkAnexoParcelas.setVisibility(isParcelada() && !editMode ? View.VISIBLE : View.GONE);
    }

    /**
     * A cancelled picker clears both flags.
     */
    @Override
    protected void onDocumentOpenCancelled() {
        super.onDocumentOpenCancelled();
        selectedPdf = false;
        selectedImage = false;
    }

    /**
     * A login that is not confirmed closes the screen; the category screen reloads categories
     * whatever its result; the calculator and the camera are applied only on RESULT_OK; anything
     * else, a confirmed login included, goes to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_LOGIN && resultCode != RESULT_OK) {
            finish();
        } else if (requestCode == REQUEST_CATEGORIAS) {
            if (categoriaAdapter != null)
                categoriaAdapter.restartLoading();
        } else if (requestCode == REQUEST_CALCULADORA && resultCode == RESULT_OK && intent != null) {
            // The calculator's raw result replaces the value, and a missing extra keeps the
            // current value.
            txtValor.setValor(intent.getDoubleExtra("RESULT_EXTRA_RAW_RESULT", txtValor.getValor()));
        } else if (requestCode == MagicalCamera.TAKE_PHOTO && resultCode == RESULT_OK) {
            // A photo that cannot be read is recorded and logged, and the attachment area stays as
            // it was.
            try {
                magicalCamera.handleActivityResult(requestCode, resultCode, intent, false);
                linearContentPhoto.setVisibility(View.GONE);
                cardImageComprovante.setVisibility(View.VISIBLE);
                imageComprovante.setImageBitmap(magicalCamera.getBitmap());
                // The photo is labelled with the description, or with a default name when the
                // description is empty.
                textImageName.setText(!TextUtils.isEmpty(txtDescricao.getText().toString()) ? txtDescricao.getText().toString() : getString(R.string.foto_camera));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("NovaDespesa", "Erro ao ler a foto", e);
            }
        } else
            super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * With the double-tap preference, only a second back press closes the form; otherwise one
     * press does, always as RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (Prefs.getBoolean("CHK_DOIS_CLIQUES_SAIR_CADASTROS", false)) {
            if (getDoubleClickUtil().isSecondClick()) {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Screen name passed to the base class.
     */
    @Override
    protected String getScreenName() {
        return "Nova Despesa";
    }

    /**
     * Light and dark themes of the expense screens, returned to the base class.
     */
    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Despesas;
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Despesas_Dark;
    }
}
