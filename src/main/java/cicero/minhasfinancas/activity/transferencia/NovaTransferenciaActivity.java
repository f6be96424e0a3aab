/*
 * Lets the user create or edit a transfer between two accounts, with an optional fee, attachment
 * and repetition. onViewsReady fills the form from the extras or from the transfer being edited,
 * then loadAccountsForDate fills the origin and destination spinners through loader adapters.
 * Date, status, repeat mode and attachments are chosen through listeners, pickers, the camera and
 * the calculator, and results come back through onDocumentOpened and onActivityResult. save
 * validates the form, writes everything into the transfer field and hands it to
 * updateExistingTransfer or createNewTransfer, which run in the background and both end in
 * onSaveFinished on the UI thread. Fields marked InstanceState keep the date, the chosen accounts,
 * pending picks and attachment URIs across recreation.
 */
package cicero.minhasfinancas.activity.transferencia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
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
import androidx.documentfile.provider.DocumentFile;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.CalculatorActivity;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.seguranca.LoginActivity_;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.contas.ContaSpinnerAdaper;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dal.Transferencias;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.Transferencia;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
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
import cicero.minhasfinancas.util.finances.AttachmentsUtil;
import cicero.minhasfinancas.util.finances.CategoriasUtils;
import cicero.minhasfinancas.views.MfEditText;
import cicero.minhasfinancas.views.NotificationView;
import cicero.minhasfinancas.views.PlusValueView;
import cicero.minhasfinancas.views.util.SpinnerManager;

import com.edwardvanraak.materialbarcodescanner.MagicalCamera;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * Nova transferência (ou edição) entre duas contas: normal, parcelada ou fixa (mensal). Ao salvar,
 * o saldo da conta de origem cai e o da conta de destino sobe.
 */
@SuppressLint("Registered")
@EActivity
public class NovaTransferenciaActivity extends BaseActivity {

    /**
     * Request code for CalculatorActivity; onActivityResult matches it to copy the calculator's
     * result into the amount field.
     */
    private static final int REQUEST_CALCULADORA = 4;
    /**
     * Request code for the login screen; any result other than RESULT_OK for it closes this
     * screen.
     */
    private static final int REQUEST_LOGIN = 5;

    /**
     * Camera helper used by onCameraClicked; its photo is read back in onActivityResult under
     * MagicalCamera.TAKE_PHOTO.
     */
    private final MagicalCameraMF magicalCamera = new MagicalCameraMF(this, 1000);

    @Extra("descricao")
    String description;
    @Extra("valor")
    double value;
    @Extra("validarLogin")
    boolean validateLogin;
    @Extra("transferencia")
    Transferencia transfer;
    @Extra("obs")
    String observation;
    /**
     * -1 means no notification; any other id is cancelled when the screen opens and again after a
     * new transfer is saved.
     */
    @Extra
    int notificationId = -1;
    /**
     * Both an extra and instance state, so a date restored after recreation is kept and
     * onViewsReady only computes a default when it is null.
     */
    @Extra("data")
    @InstanceState
    LocalDate date;
    /**
     * When set, updateExistingTransfer passes this as the reference date instead of the form date.
     */
    @Extra("dataFixoCorrente")
    @InstanceState
    LocalDate fixedCurrentDate;
    /**
     * Preselected origin; it also tracks the origin spinner's selection so it survives recreation.
     */
    @Extra("mContaOrigem")
    @InstanceState
    Conta originAccount;
    @InstanceState
    Conta destinationAccount;
    @InstanceState
    boolean isEdit;
    @InstanceState
    boolean moreInfoVisible;
    /**
     * This flag and imagePickPending tell onDocumentOpened which kind of file the picker returned;
     * both are kept across recreation because the picker can outlive this activity.
     */
    @InstanceState
    boolean pdfPickPending;
    @InstanceState
    boolean imagePickPending;
    /**
     * Filled with the URI of a picked PDF by onDocumentOpened; attachmentUri holds a picked image
     * or a camera photo.
     */
    @InstanceState
    Uri imageUri;
    @InstanceState
    Uri attachmentUri;

    @ViewById
    MfEditText amountField, interestField;
    @ViewById
    EditText dateField, noteField;
    @ViewById
    Spinner repeatTypeSpinner, repeatOptionsSpinner, repeatModeSpinner, profileSpinner;
    @ViewById
    CheckBox splitCheckBox;
    @ViewById
    MaterialAutoCompleteTextView descriptionField;
    @ViewById
    ScrollView scrollView;
    @ViewById
    View attachPlaceholderView, pdfPreviewView, imagePreviewView, editAttachmentView, addAttachmentView,
            recurrenceLayout, repeatOptionsLayout, customRepeatLayout, feesLayout, dreamLayout, zeroButton,
            profileContainer;
    @ViewById
    ImageView imagePreview;
    @ViewById
    ImageButton calculatorButton;
    @ViewById
    MaterialEditText installmentCountField, installmentStartField, customIntervalField;
    @ViewById
    TextView valueLabel, pdfNameLabel, imageNameLabel;
    @ViewById
    NotificationView referenceNotification, balanceAlertView, recurrenceNotification;
    @ViewById
    MaterialButtonToggleGroup installmentValueToggle, statusToggle;
    @ViewById
    PlusValueView plusValueView;

    private SpinnerManager<Conta> origemManager;
    private SpinnerManager<Conta> destinoManager;
    /**
     * Copy of the edited transfer taken before the form changes it, handed to updateTransferencia
     * as the old version.
     */
    private Transferencia transferenciaOriginal;

    @AfterViews
    void onViewsReady() {
        // Sets up the form: hides optional sections, wires listeners, fills fields for edit or
        // new, then starts loading the accounts.
        attachScrollElevation(scrollView);
        setHomeIcon(R.drawable.round_clear_white_24);

        // Opening the screen from a notification dismisses that notification.
        if (notificationId != -1)
            NotificationManager.getInstance().cancelNotification(notificationId);

        // The login screen's outcome is handled in onActivityResult, which closes this screen
        // unless it returns RESULT_OK.
        if (validateLogin && shouldRequirePassword())
            LoginActivity_.intentBuilder(this).validatePwd(true).startForResult(REQUEST_LOGIN);

        // Recomputed on each creation from the transfer extra; a new transfer defaults to today,
        // an edited one to its due date.
        isEdit = transfer != null;
        if (date == null)
            date = isEdit ? DateUtils.toLocalDate(transfer.getDataVencimento()) : LocalDate.now();

        UIUtils.setTitle(this, getString(isEdit ? R.string.editar_transferencia : R.string.nova_transferencia));

        referenceNotification.setVisibility(View.GONE);
        balanceAlertView.setVisibility(View.GONE);
        recurrenceNotification.setVisibility(View.GONE);
        repeatOptionsLayout.setVisibility(View.GONE);
        customRepeatLayout.setVisibility(View.GONE);
        installmentValueToggle.setVisibility(View.GONE);
        splitCheckBox.setVisibility(View.GONE);
        dreamLayout.setVisibility(View.GONE);
        profileContainer.setVisibility(View.GONE);
        // The PDF preview is shown only when a PDF URI was restored; the image preview likewise
        // follows attachmentUri.
        pdfPreviewView.setVisibility(pdfNameLabel != null && imageUri != null ? View.VISIBLE : View.GONE);
        imagePreviewView.setVisibility(attachmentUri != null ? View.VISIBLE : View.GONE);
        // Edits always open the attachment section; new transfers open it only if it was opened
        // before recreation.
        if (moreInfoVisible || isEdit)
            showAttachmentSection();
        else
            editAttachmentView.setVisibility(View.GONE);

        plusValueView.setVisibility(Prefs.getBoolean("EXIBIR_ATALHO_NUMERICOS", false) ? View.VISIBLE : View.GONE);
        // Each shortcut tap adds its amount to the current value, e.g. 50 plus a shortcut of 10
        // gives 60.
        plusValueView.setOnPlusValueListener(plus -> amountField.setValor(amountField.getValor() + plus));

        // With the decimal-entry preference off the field takes no keyboard focus and a tap opens
        // the calculator instead.
        if (!Prefs.getBoolean("CHK_CAMPO_VALOR_DECIMAL", false)) {
            amountField.setFocusable(false);
            amountField.setFocusableInTouchMode(false);
            amountField.setOnClickListener(v -> onCalculatorClicked());
        }

        dateField.setOnClickListener(v -> new DatePickerDialog(this, (picker, year, month, day) -> {
            // DatePickerDialog months are zero-based and Joda months one-based, so picking March
            // gives month 2, stored as 3; the dialog is opened with getMonthOfYear() - 1 for the
            // same reason.
            date = new LocalDate(year, month + 1, day);
            DateUtils.setDateText(dateField, date.toDate(), false);
            // For new transfers only, a future date makes the status pending and today or a past
            // date makes it effective; edits keep the status the user set.
            if (!isEdit)
                statusToggle.check(date.isAfter(LocalDate.now()) ? R.id.buttonPendente : R.id.buttonEfetivada);
            updateBalanceAlert();
        }, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth()).show());

        ArrayAdapter<String> tipos = new ArrayAdapter<>(this, R.layout.spinner_item_text, R.id.text1,
                getResources().getStringArray(R.array.repetir_tipos));
        repeatModeSpinner.setAdapter(tipos);
        repeatModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions match save: 0 no repetition, 1 installments, 2 fixed monthly. Choosing
                // installments shows its options and checks the total-value button if neither
                // value button is checked.
                boolean parcelada = position == 1;
                repeatOptionsLayout.setVisibility(parcelada ? View.VISIBLE : View.GONE);
                installmentValueToggle.setVisibility(parcelada ? View.VISIBLE : View.GONE);
                recurrenceNotification.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
                if (parcelada && installmentValueToggle.getCheckedButtonId() == View.NO_ID)
                    installmentValueToggle.check(R.id.buttonValorTotal);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ArrayAdapter<String> intervalos = new ArrayAdapter<>(this, R.layout.spinner_item_text, R.id.text1,
                getResources().getStringArray(R.array.repetir_opcoes));
        repeatOptionsSpinner.setAdapter(intervalos);
        repeatOptionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 5 is the custom interval, which getIntervalo reads from
                // customIntervalField.
                customRepeatLayout.setVisibility(position == 5 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ArrayAdapter<String> efetivacao = new ArrayAdapter<>(this, R.layout.spinner_item_text, R.id.text1,
                getResources().getStringArray(R.array.efetivacao_automatica_opcoes));
        // Position 0 means no automatic effecting, 1 effecting at the start of the day; save turns
        // the position into the two effecting flags.
        repeatTypeSpinner.setAdapter(efetivacao);

        if (isEdit) {
            // Taken before any field is edited so the stored old values can be compared on update.
            transferenciaOriginal = (Transferencia) transfer.copiar();
            descriptionField.setText(transfer.getDescricao());
            amountField.setValor(transfer.getValor());
            noteField.setText(transfer.getObs());
            interestField.setValor(transfer.getEncargos());
            statusToggle.check(transfer.isContabilizada() ? R.id.buttonEfetivada : R.id.buttonPendente);
            // The stored automatic-effecting type is used directly as the spinner position.
            repeatTypeSpinner.setSelection(transfer.getTipoEfetivacaoAutomatica());
            // Repetition cannot be changed on edit; save also skips the recurrence fields when
            // isEdit is set.
            recurrenceLayout.setVisibility(View.GONE);
            if (transfer.isRecorrenciaFixa()) {
                referenceNotification.setVisibility(View.VISIBLE);
                // Fixed monthly transfers show which month is being edited in the toolbar.
                setToolbarTitle(getString(R.string.referencia) + " " + DateUtils.formatMonthYear(transfer.getDataVencimento()));
            }
        } else {
            if (!TextUtils.isEmpty(description))
                descriptionField.setText(description);
            amountField.setValor(value);
            if (!TextUtils.isEmpty(observation))
                noteField.setText(observation);
            statusToggle.check(date.isAfter(LocalDate.now()) ? R.id.buttonPendente : R.id.buttonEfetivada);
        }
        DateUtils.setDateText(dateField, date.toDate(), false);

        origemManager = new SpinnerManager<>((Spinner) findViewById(R.id.spinnerContaOrigem));
        destinoManager = new SpinnerManager<>((Spinner) findViewById(R.id.spinnerContaDestino));
        origemManager.setOnItemSelectedListener((position, conta) -> {
            originAccount = conta;
            updateBalanceAlert();
        });
        destinoManager.setOnItemSelectedListener((position, conta) -> destinationAccount = conta);

        // The account id comes from the restored or passed account first, then from the edited
        // transfer, else null; a null origin falls back to the profile's default account once the
        // list loads.
        Long origemId = originAccount != null ? originAccount.getId() : (isEdit ? transfer.getIdContaOrigem() : null);
        Long destinoId = destinationAccount != null ? destinationAccount.getId() : (isEdit ? transfer.getIdContaDestino() : null);
        loadAccountsForDate(date.toDate(), origemId, destinoId);
    }

    /**
     * An edited transfer keeps its own profile when it has one (id above 0); otherwise the current
     * profile is used.
     */
    private int getProfileId() {
        if (isEdit && transfer.getProfileId() > 0)
            return transfer.getProfileId();
        return ProfileManager.getInstance().getCurrentProfileId();
    }

    /**
     * Carrega as contas ativas do perfil nos dois seletores e marca a origem e o destino.
     */
    @Background
    void loadAccountsForDate(Date date, Long contaOrigemId, Long contaDestinoId) {
        // Every step runs on the UI thread because it creates adapters and touches the spinners;
        // the two adapters use loader ids 1 and 2 so their loaders are kept apart.
        runOnUiThread(() -> {
            ContaSpinnerAdaper origemAdapter = new ContaSpinnerAdaper(this, LoaderManager.getInstance(this), 1);
            origemAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroConta>() {
                @NonNull
                @Override
                public FiltroConta getFilter() {
                    FiltroConta filtro = new FiltroConta();
                    filtro.setProfileId(getProfileId());
                    // Both spinners list only the active accounts of the transfer's profile.
                    filtro.setShowActive(true);
                    return filtro;
                }

                @Override
                public void onDataLoaded() {
                    // A bare Conta carrying only the id is what selectItem receives to pick the
                    // matching account.
                    Conta selecionar = new Conta();
                    if (contaOrigemId != null) {
                        selecionar.setId(contaOrigemId);
                    } else {
                        Contas contas = new Contas();
                        // Without an id, the profile's default account for the transfer date is
                        // chosen; a null result leaves the spinner as it is.
                        selecionar = contas.findContaPadrao(getProfileId(), date);
                        contas.dispose();
                    }
                    if (selecionar != null)
                        origemManager.selectItem(selecionar);
                }
            });
            origemManager.setAdapter(origemAdapter);
            origemAdapter.startLoading();

            ContaSpinnerAdaper destinoAdapter = new ContaSpinnerAdaper(this, LoaderManager.getInstance(this), 2);
            destinoAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroConta>() {
                @NonNull
                @Override
                public FiltroConta getFilter() {
                    FiltroConta filtro = new FiltroConta();
                    filtro.setProfileId(getProfileId());
                    filtro.setShowActive(true);
                    return filtro;
                }

                @Override
                public void onDataLoaded() {
                    if (contaDestinoId != null) {
                        Conta selecionar = new Conta();
                        selecionar.setId(contaDestinoId);
                        destinoManager.selectItem(selecionar);
                    } else if (destinoAdapter.getCount() > 1) {
                        // Sem destino definido: a primeira conta diferente da origem.
                        destinoManager.setSelectionPosition(origemManager.getSelectedPosition() == 0 ? 1 : 0, true);
                    }
                }
            });
            destinoManager.setAdapter(destinoAdapter);
            destinoAdapter.startLoading();
        });
    }

    /**
     * Avisa quando o valor deixa a conta de origem com saldo negativo.
     */
    @UiThread
    void updateBalanceAlert() {
        // Before the spinner managers exist, the restored originAccount is used.
        Conta origem = origemManager != null ? origemManager.getSelectedItem() : originAccount;
        if (origem == null) {
            balanceAlertView.setVisibility(View.GONE);
            return;
        }
        // An account without balance data counts as 0; e.g. a balance of 100 and an amount of 150
        // gives -50, so the alert shows with the balance 100.
        double saldo = origem.getSaldo() != null ? origem.getSaldo().getSaldoAtual() : 0;
        boolean negativo = saldo - amountField.getValor() < 0;
        balanceAlertView.setVisibility(negativo ? View.VISIBLE : View.GONE);
        if (negativo)
            balanceAlertView.setTextNotification(getString(R.string.saldo) + ": " + NumberUtil.formatCurrency(saldo));
    }

    @Click
    void showAttachmentSection() {
        // Kept as instance state so the section stays open after recreation.
        moreInfoVisible = true;
        addAttachmentView.setVisibility(View.GONE);
        editAttachmentView.setVisibility(View.VISIBLE);
    }

    @Click
    void onOpenOriginAccountClicked() {
        openConta(origemManager.getSelectedItem());
    }

    @Click
    void onOpenDestinationAccountClicked() {
        openConta(destinoManager.getSelectedItem());
    }

    /**
     * Nothing happens when no account is selected yet; the account screen opens at the form's
     * date.
     */
    private void openConta(Conta conta) {
        if (conta != null) {
            cicero.minhasfinancas.activity.conta.ContaDetalhesCoolActivity_.createIntentBuilder(this)
                    .conta(conta).dataCurrent(date).start();
        }
    }

    @Click
    void onClearAmountClicked() {
        amountField.setValor(0);
    }

    @Click
    void onCalculatorClicked() {
        CalculatorActivity.open(this, REQUEST_CALCULADORA, amountField.getValor());
    }

    @Click
    void onCameraClicked() {
        // Without camera permission it is requested with request code 10; the photo is taken only
        // on a later tap once granted.
        if (!AndroidPermissionsManager.getInstance().hasPermission(Manifest.permission.CAMERA))
            AndroidPermissionsManager.getInstance().requestPermission(this, Manifest.permission.CAMERA, 10, R.string.motivo_permissao_camera);
        else
            magicalCamera.takePhoto();
    }

    @Click
    void onPickImageClicked() {
        imagePickPending = true;
        openDocument("image/*", null);
    }

    @Click
    void onPickPdfClicked() {
        pdfPickPending = true;
        openDocument(null, "pdf");
    }

    @Click
    void onRemoveImageClicked() {
        // Clears the PDF picked into imageUri and hides its preview, showing the placeholder
        // again.
        imageUri = null;
        pdfPreviewView.setVisibility(View.GONE);
        attachPlaceholderView.setVisibility(View.VISIBLE);
    }

    @Click
    void onOpenImageClicked() {
        // A newly picked file wins; otherwise an edited transfer opens the attachment already
        // saved under its driveId.
        if (imageUri != null)
            IntentUtils.openDocumentFile(this, DocumentFile.fromSingleUri(this, imageUri));
        else if (isEdit && !TextUtils.isEmpty(transfer.getDriveId()))
            IntentUtils.openDocumentFile(this, AttachmentsUtil.fromUriString(this, transfer.getDriveId()));
    }

    @Click
    void onOpenPdfClicked() {
        if (attachmentUri != null)
            IntentUtils.openDocumentFile(this, DocumentFile.fromSingleUri(this, attachmentUri));
        else if (isEdit && !TextUtils.isEmpty(transfer.getDriveId()))
            IntentUtils.openDocumentFile(this, AttachmentsUtil.fromUriString(this, transfer.getDriveId()));
    }

    @Click
    void onRemoveAttachmentClicked() {
        // For an edited transfer that already has a stored attachment, the cleared path is written
        // straight away rather than on save.
        attachmentUri = null;
        if (isEdit && !TextUtils.isEmpty(transfer.getDriveId()))
            saveAttachmentPath(null);
        imagePreviewView.setVisibility(View.GONE);
        attachPlaceholderView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDocumentOpened(DocumentFile file) {
        super.onDocumentOpened(file);
        attachPlaceholderView.setVisibility(View.GONE);
        // A PDF pick is checked first; the flag is reset so a later unrelated result is not taken
        // for it.
        if (pdfPickPending) {
            pdfPickPending = false;
            imageUri = file.getUri();
            pdfNameLabel.setText(file.getName());
            pdfPreviewView.setVisibility(View.VISIBLE);
        } else if (imagePickPending) {
            imagePickPending = false;
            attachmentUri = file.getUri();
            imageNameLabel.setText(file.getName());
            imagePreview.setImageURI(attachmentUri);
            imagePreviewView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDocumentOpenCancelled() {
        super.onDocumentOpenCancelled();
        // Cancelling clears both flags so the next opened document is not wrongly treated as a
        // pending pick.
        pdfPickPending = false;
        imagePickPending = false;
    }

    @Background
    void saveAttachmentPath(String attachmentPath) {
        // Without a transfer there is no row to update; this runs off the UI thread because it
        // writes to the database.
        if (transfer == null)
            return;
        transfer.setFileName(attachmentPath);
        Transferencias transferencias = new Transferencias();
        transferencias.updatePathPhoto(transfer);
        transferencias.dispose();
    }

    // ------------------------------------------------------------------------------------------
    // Salvar
    // ------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_nova_transferencia, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.action_salvar) {
            // save only starts the write; the screen closes later in onSaveFinished.
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in order: both accounts chosen, accounts differ, amount above zero, then
     * installment fields; the first failure shows a message and stops without saving.
     */
    private void save() {
        Conta origem = origemManager.getSelectedItem();
        Conta destino = destinoManager.getSelectedItem();
        if (origem == null || destino == null) {
            Toast.makeText(this, R.string.selecione_conta, Toast.LENGTH_SHORT).show();
            return;
        }
        // Accounts are compared by id value, since comparing the Long objects directly would
        // compare references.
        if (origem.getId().longValue() == destino.getId().longValue()) {
            Toast.makeText(this, R.string.contas_iguais_transferencia, Toast.LENGTH_SHORT).show();
            return;
        }
        if (amountField.getValor() <= 0) {
            amountField.setError(getString(R.string.obrigatorio));
            return;
        }

        int parcelas = 0;
        int inicio = 1;
        if (!isEdit && repeatModeSpinner.getSelectedItemPosition() == 1) {
            Integer n = NumberUtil.parseInteger(installmentCountField.getText() != null ? installmentCountField.getText().toString() : "");
            // At least two installments are needed; an empty or invalid start becomes 1, and the
            // start must be below the count, e.g. 5 installments starting at 3 saves installments
            // 3, 4 and 5.
            if (n == null || n <= 1) {
                installmentCountField.setError(getString(R.string.numero_parcelas_alert));
                return;
            }
            Integer ini = NumberUtil.parseInteger(installmentStartField.getText() != null ? installmentStartField.getText().toString() : "");
            inicio = ini == null || ini <= 0 ? 1 : ini;
            if (inicio >= n) {
                cicero.minhasfinancas.dialog.base.AlertDialog.createFromResIds(this, R.string.error, R.string.erro_num_parcela_inicial_invalido).show();
                return;
            }
            parcelas = n;
        }

        Transferencia t = isEdit ? transfer : new Transferencia();
        // An empty description after stripping quotes is replaced by one built from the transfer
        // label and both account descriptions.
        String descricao = DataParameter.stripQuotes(descriptionField.getText().toString().trim());
        if (descricao.isEmpty())
            descricao = getString(R.string.transferencia) + " " + origem.getDescricao() + " > " + destino.getDescricao();
        t.setDescricao(StringUtils.capitalize(descricao));
        t.setObs(noteField.getText().toString());
        t.setProfileId(getProfileId());
        t.setIdContaOrigem(origem.getId());
        t.setIdContaDestino(destino.getId());
        t.setContaOrigem(origem);
        t.setContaDestino(destino);
        t.setDataVencimento(date.toDate());
        t.setEncargos(interestField.getValor());
        boolean efetivada = statusToggle.getCheckedButtonId() == R.id.buttonEfetivada;
        t.setContabilizada(efetivada);
        // The effecting date is set only for an effective transfer and cleared for a pending one.
        t.setDataEfetivacao(efetivada ? date.toDate() : null);
        t.setEfetivarAuto(repeatTypeSpinner.getSelectedItemPosition() != 0);
        t.setEfetivarInicioDia(repeatTypeSpinner.getSelectedItemPosition() == 1);

        double valor = amountField.getValor();
        // When the typed value is the total, each installment gets it divided and rounded to
        // cents, e.g. 100 over 3 gives 33.33; parcelas is above 1 only for new installment
        // transfers.
        if (parcelas > 1 && installmentValueToggle.getCheckedButtonId() == R.id.buttonValorTotal)
            valor = Math.round((valor / parcelas) * 100d) / 100d;
        t.setValor(valor);

        // Recurrence fields are set only for new transfers; fixed and non-repeating ones use 30 as
        // the interval.
        if (!isEdit) {
            if (repeatModeSpinner.getSelectedItemPosition() == 1) {
                t.setRecorrencia(t.getRecorrenciaParcelada());
                t.setIntervalo(getIntervalo());
            } else if (repeatModeSpinner.getSelectedItemPosition() == 2) {
                t.setRecorrencia(t.getRecorrenciaFixa());
                t.setIntervalo(30);
            } else {
                t.setRecorrencia(t.getRecorrenciaNenhuma());
                t.setIntervalo(30);
            }
            t.setIdOrigem(-1L);
        }
        // The image or camera photo in attachmentUri takes precedence over the PDF in imageUri.
        if (attachmentUri != null)
            t.setFileName(attachmentUri.toString());
        else if (imageUri != null)
            t.setFileName(imageUri.toString());

        // The background save methods read the transfer field, so it is replaced by the filled
        // object before they start.
        transfer = t;
        // The progress dialog stays up until onSaveFinished dismisses it.
        UIUtils.showProgress(this, getString(R.string.salvando) + " ...");
        if (isEdit)
            updateExistingTransfer((int) t.getId(), true);
        else
            createNewTransfer(inicio, parcelas, notificationId);
    }

    /**
     * Maps the interval position to days: 30 monthly, 1 daily, 7 weekly, 90, 365 yearly; any other
     * position reads a custom count, with 1 when it is empty, invalid or not positive.
     */
    private int getIntervalo() {
        switch (repeatOptionsSpinner.getSelectedItemPosition()) {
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
                Integer dias = NumberUtil.parseInteger(customIntervalField.getText() != null ? customIntervalField.getText().toString() : "");
                return dias != null && dias > 0 ? dias : 1;
        }
    }

    @Background
    void updateExistingTransfer(Integer id, boolean isEdit) {
        try {
            Transferencias transferencias = new Transferencias();
            // The reference date is fixedCurrentDate when given, else the form date.
            Date referencia = fixedCurrentDate != null ? fixedCurrentDate.toDate() : date.toDate();
            // Without a stored copy the edited transfer is passed as both old and new version.
            transferencias.updateTransferencia(transferenciaOriginal != null ? transferenciaOriginal : transfer, transfer, null, referencia);
            transferencias.dispose();
            // Success and failure both go to onSaveFinished, which closes the progress dialog on
            // the UI thread.
            onSaveFinished(null);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            onSaveFinished(e);
        }
    }

    /**
     * Grava a transferência. Parcelada: uma por parcela, de idInsercao (parcela inicial) até
     * siguiente (número de parcelas), no mesmo grupo de origem.
     */
    @Background
    void createNewTransfer(int idInsercao, int siguiente, int tipoNotificacao) {
        try {
            Transferencias transferencias = new Transferencias();
            // A fee is saved first as an expense so its id can be stored on the transfer.
            if (transfer.getEncargos() > 0)
                transfer.setIdDespEncargos(saveEncargos(transfer));
            if (siguiente > 1) {
                // Each installment's date steps from the form date: monthly intervals add months
                // and pass the first date's day to clampDayOfMonth, 365 adds years, and others add
                // days, e.g. start 3 at 7 days gives installment 5 a step of 2, so 14 days later.
                LocalDate primeira = date;
                int dia = primeira.getDayOfMonth();
                int intervalo = transfer.getIntervalo();
                transfer.setNumeroParcelas(siguiente);
                for (int numero = idInsercao; numero <= siguiente; numero++) {
                    int passo = numero - idInsercao;
                    LocalDate data = intervalo == 30 ? DateUtils.clampDayOfMonth(primeira.plusMonths(passo), dia)
                            : intervalo == 365 ? primeira.plusYears(passo) : primeira.plusDays(passo * intervalo);
                    // The same transfer object is reused, its installment number and due date
                    // changed before each save.
                    transfer.setNumeroParcela(numero);
                    transfer.setDataVencimento(data.toDate());
                    // Only the first saved installment keeps the chosen status and the fee
                    // expense; later ones are pending without a fee.
                    if (numero > idInsercao) {
                        transfer.setContabilizada(false);
                        transfer.setDataEfetivacao(null);
                        transfer.setIdDespEncargos(null);
                    }
                    transferencias.saveTransferencia(transfer);
                }
            } else {
                // A transfer that is not split is saved with installment number and count both 0.
                transfer.setNumeroParcela(0);
                transfer.setNumeroParcelas(0);
                transferencias.saveTransferencia(transfer);
            }
            transferencias.dispose();
            // The originating notification is cancelled only after a successful save.
            if (tipoNotificacao != -1)
                NotificationManager.getInstance().cancelNotification(tipoNotificacao);
            onSaveFinished(null);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            onSaveFinished(e);
        }
    }

    /**
     * The fee typed in the form is an expense of the origin account, in the Encargos category, with
     * the transfer's date and status; the transfer keeps its id (id_desp_encargos).
     */
    private Long saveEncargos(Transferencia t) {
        // All three data objects are released in finally even if saving fails; the exception still
        // reaches createNewTransfer's catch.
        CategoriasDespesa categorias = new CategoriasDespesa();
        SubcategoriasDespesas subcategorias = new SubcategoriasDespesas();
        Despesas despesas = new Despesas();
        try {
            Despesa despesa = new Despesa();
            despesa.setDescricao(getString(R.string.encargos) + " - " + t.getDescricao());
            despesa.setValor(t.getEncargos());
            // The launch date is the moment of saving, while due and effecting dates follow the
            // transfer.
            despesa.setDataLancamento(new Date());
            despesa.setDataVencimento(t.getDataVencimento());
            despesa.setDataEfetivacao(t.getDataEfetivacao());
            despesa.setEfetivada(t.isContabilizada());
            despesa.setConta(t.getContaOrigem());
            // Whether the fee adds to totals follows the origin account's own setting.
            despesa.setSomarTotal(t.getContaOrigem().isSomar());
            despesa.setProfileId(t.getProfileId());
            CategoriaDespesa categoria = CategoriasUtils.getOrCreateEncargosCategory(this, t.getProfileId(), categorias);
            despesa.setCategoria(categoria);
            despesa.setSubcategoria(CategoriasUtils.getOrCreateOutrosDespesaSubcategory(this, t.getProfileId(), categoria.getId(), subcategorias));
            despesas.saveDespesa(despesa);
            return despesa.getId();
        } finally {
            categorias.release();
            subcategorias.dispose();
            despesas.dispose();
        }
    }

    @UiThread
    void onSaveFinished(Exception error) {
        // Runs on the UI thread because the background saves call it; on error the screen stays
        // open with the message so the user can try again.
        UIUtils.dismissProgressDialog();
        if (error != null) {
            cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(this, getString(R.string.error), error.getMessage()).show();
            return;
        }
        Toast.makeText(this, getString(R.string.transferencia) + " " + getString(R.string.salvo) + " "
                + getString(R.string.com_sucesso), Toast.LENGTH_SHORT).show();
        // RESULT_OK tells the caller that a transfer was saved.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Leaving the login screen without success closes the form too.
        if (requestCode == REQUEST_LOGIN && resultCode != RESULT_OK) {
            finish();
        } else if (requestCode == REQUEST_CALCULADORA && resultCode == RESULT_OK && intent != null) {
            // If the calculator returns no raw result, the current amount is kept; the balance
            // alert is then recomputed for the new amount.
            amountField.setValor(intent.getDoubleExtra("RESULT_EXTRA_RAW_RESULT", amountField.getValor()));
            updateBalanceAlert();
        } else if (requestCode == MagicalCamera.TAKE_PHOTO && resultCode == RESULT_OK) {
            try {
                magicalCamera.handleActivityResult(requestCode, resultCode, intent, false);
                attachPlaceholderView.setVisibility(View.GONE);
                imagePreview.setImageBitmap(magicalCamera.getBitmap());
                imagePreviewView.setVisibility(View.VISIBLE);
                // The photo is stored as a PNG in the app's external files folder; if saving gives
                // no file, attachmentUri keeps its earlier value.
                File file = FileUtils.saveBitmap(magicalCamera.getBitmap(), Bitmap.CompressFormat.PNG, 100,
                        getExternalFilesDir(null), FileUtils.makeTimestampedName(getString(R.string.transferencia)));
                if (file != null)
                    attachmentUri = Uri.fromFile(file);
            } catch (Exception e) {
                // A failed photo is only recorded; the user gets no message.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else
            super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected boolean isPasswordCheckEnabled() {
        // Off when validateLogin is set, since onViewsReady then opens the login screen itself
        // when a password is required.
        return !validateLogin;
    }

    @Override
    protected String getScreenName() {
        return "NovaTransferenciaActivity";
    }

    @Override
    protected int getThemeRes() {
        // Transfer screens use their own light and dark themes.
        return R.style.AppTheme_Transferencias;
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Transferencias_Dark;
    }
}
