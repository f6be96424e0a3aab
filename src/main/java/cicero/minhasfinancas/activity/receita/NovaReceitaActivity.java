/*
 * Screen for entering a new income record or editing an existing one, which arrives as
 * editedReceita. initViews fills the form either from that record or from the launch extras, then
 * chains loaders: the category load restarts the subcategory load each time it finishes, while
 * accounts, sonhos, profiles and description suggestions load alongside. Saving goes through
 * save(): a new record goes to saveNew, which stores one record or passes installments to
 * generateRecurrences on a background thread; an edit goes to updateReceitaFromForm and
 * saveInBackground, once the user picks how far the change reaches. Shared fields such as
 * initialDate, paymentDate, conta and the pending category fields tie the pickers, dialogs and
 * loaders together.
 */
package cicero.minhasfinancas.activity.receita;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.loader.app.LoaderManager;

import br.com.fentanix.libraries.ionmodules.dialog.CustomListDialog;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.CalculatorActivity;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.conta.ContaDetalhesCoolActivity_;
import cicero.minhasfinancas.activity.seguranca.LoginActivity_;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.categorias.CategoriaReceitaSpinnerAdapter;
import cicero.minhasfinancas.adapter.categorias.SubcategoriaReceitaSpinnerAdapter;
import cicero.minhasfinancas.adapter.contas.ContaSpinnerAdaper;
import cicero.minhasfinancas.adapter.profile.ProfileSpinnerAdapter;
import cicero.minhasfinancas.adapter.sonhos.SonhoSpinnerAdapter;
import cicero.minhasfinancas.adapter.suggestions.SuggestionsAdapter;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.bll.Sonhos;
import cicero.minhasfinancas.broadcast.UpdaloadComprovantesReceiver;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.dialog.categoria.DialogNovaCategoriaReceita;
import cicero.minhasfinancas.dialog.categoria.DialogNovaSubcategoriaReceita;
import cicero.minhasfinancas.drive.RetrieveDriveFileContentsAsyncTask;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.Sonho;
import cicero.minhasfinancas.entity.SonhoDeposito;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.entity.filtro.FiltroSonhos;
import cicero.minhasfinancas.entity.system.SuggestionCatSub;
import cicero.minhasfinancas.manager.AppDirectoryManager;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.manager.android_permissions.AndroidPermissionsManager;
import cicero.minhasfinancas.util.FileUtils;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.IntentUtils;
import cicero.minhasfinancas.util.MagicalCameraMF;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.RecentTasksStyler;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.StringUtils;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.AttachmentsUtil;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.views.MfEditText;
import cicero.minhasfinancas.views.NotificationView;
import cicero.minhasfinancas.views.PlusValueView;
import cicero.minhasfinancas.views.util.SpinnerManager;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.edwardvanraak.materialbarcodescanner.MagicalCamera;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Objects;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

@SuppressLint({})
@EActivity
public class NovaReceitaActivity extends BaseActivity
        implements View.OnClickListener {

    // Camera helper, built with this activity and 1000. The bitmap it keeps after a photo is the
    // source that saveNew and updateReceitaFromForm write to a PNG file when no picked image URI
    // is set.
    private final MagicalCameraMF magicalCamera = new MagicalCameraMF(this, 1000);

    // When true, the title is set back to the new-income title, and the fallback default-account
    // lookup near the end of initViews, which can close the screen, is skipped.
    @Extra
    boolean fromIntent = false;

    // Starting amount for a new record. Zero also enables value suggestions in setupSuggestions
    // and, with AUTO_OPEN_CALCULATOR on, opens the calculator at start. When editing, it is
    // overwritten with the stored value just before the suggestions are built.
    @Extra
    double initialValor = 0;

    // Id of a notification to cancel on open; -1 means there is none.
    @Extra
    int notificationId = -1;

    // Reference month handed to Receitas when an edit is saved. It is kept across recreation. When
    // editing it defaults to the first day of the due month, and for a new record to today.
    @Extra
    @InstanceState
    LocalDate monthStart = null;

    // Set once the user expands the extra details, so that after recreation the details section
    // opens again without a tap.
    @InstanceState
    boolean moreInfoShown = false;

    @Extra
    String initialDescription;

    @Extra
    LocalDate initialDate;

    // Record being edited, or null for a new one. saveNew also puts the record it builds in this
    // field, and resetForm clears it again, so after a kept-open save the screen is back in
    // new-record state.
    @Extra
    Receita editedReceita;

    // fromNotification makes initViews cancel the notification keyed by the description's hash
    // code; requireLogin makes this screen start the login flow itself.
    @Extra
    boolean fromNotification, requireLogin;

    // Account preselected by the launch. When set for a new record, account autofill from
    // suggestions is switched off. Later it holds the account last applied by setSelectedConta.
    @Extra
    Conta conta;

    // Its hashCode is the id of the notification cancelled in initViews.
    @Extra
    String notificationTag;

    // Entry date and time as a date4j DateTime, built either from the current time in the device
    // zone or from text in dateFormat's pattern.
    @InstanceState
    DateTime lancamentoDateTime;

    // Date the income is received. It is stored on the record only when the toggle says received,
    // and it is also the date used to look up accounts.
    @InstanceState
    LocalDate paymentDate;

    // Tells onDocumentOpened that the open picker is for a PDF. Kept in saved state so a result
    // that arrives after recreation still reaches the right branch.
    @InstanceState
    boolean awaitingPdfPick;

    // Same as awaitingPdfPick, for the image picker.
    @InstanceState
    boolean awaitingImagePick;

    // Picked attachment URIs; both are restored into the attachment views near the end of
    // initViews and read again when saving.
    @InstanceState
    Uri pdfUri;

    @InstanceState
    Uri imageUri;

    @ViewById
    MaterialAutoCompleteTextView descricaoInput;

    @ViewById
    EditText dataInput, dataEfetivaInput, dataLancamentoInput, observacaoInput;

    @ViewById
    MfEditText valorInput;

    @ViewById
    MaterialButtonToggleGroup efetivadaToggleGroup, parcelasToggleGroup;

    @ViewById
    ImageButton clearValorButton, addSubcategoriaButton;

    @ViewById
    MaterialEditText numeroParcelasInput, parcelaInicialInput, intervaloDiasInput;

    // naoConsiderarCheckBox is inverted on save: checked stores considerarConta false.
    // naoRepetirCheckBox is inverted the same way for repetir.
    @ViewById
    CheckBox atualizarFuturasCheckBox, naoRepetirCheckBox, salvarNovaCheckBox,
            estatisticasCheckBox, naoConsiderarCheckBox;

    @ViewById
    TextView pdfNameText, valorLabel, anexoNameText;

    @ViewById
    View semAnexoView, pdfAnexoView, imagemAnexoView;

    @ViewById
    ImageView anexoImageView;

    @ViewById
    Spinner tipoSpinner, intervaloSpinner, repetirSpinner, profileSpinner;

    @ViewById
    NotificationView referenciaNotification, dataReferenciaNotification,
            contaInativaNotification, contaCheckWarning;

    @ViewById
    View contaDetailsButton, repeticaoSection, parcelasSection, repetirDiasSection, detalhesSection;

    @ViewById
    LinearLayout mostrarMaisSection;

    @ViewById
    PlusValueView plusValueView;

    @ViewById
    View sonhoSection, numericShortcutsView;

    @ViewById
    ScrollView scrollView;

    @ViewById
    View profileSection;

    private SonhoSpinnerAdapter sonhoAdapter;
    private CategoriaReceitaSpinnerAdapter categoriaAdapter;
    private SubcategoriaReceitaSpinnerAdapter subcategoriaAdapter;

    // Each SpinnerManager wraps one spinner and its loader adapter; getSelectedItem on these
    // managers is what the save paths read.
    private SpinnerManager<Profile> profileManager;
    private SpinnerManager<CategoriaReceita> categoriaManager;
    private SpinnerManager<SubcategoriaReceita> subcategoriaManager;
    private SpinnerManager<Conta> contaManager;
    private SpinnerManager<Sonho> sonhoManager;

    private DialogNovaCategoriaReceita categoriaDialog;

    private DialogNovaSubcategoriaReceita subcategoriaDialog;

    // Built by createDatePickers from initialDate, lancamentoDateTime and paymentDate. They keep
    // those starting dates, so they must be rebuilt whenever the fields are reset, as resetForm
    // does.
    private DatePickerDialog dataDialog,
            dataLancamentoDialog,
            dataEfetivaDialog;

    // Assigned in initViews before createDatePickers, because each dialog takes its listener when
    // it is constructed.
    private DatePickerDialog.OnDateSetListener onDateSetData, onDateSetLancamento, onDateSetEfetiva;

    // Bit flags of which only bit 8 is read, as the account autofill switch. It starts at 15 and
    // drops to 7 when an account comes with a new-record launch, which turns account autofill off.
    private int flagsOptions = 0xF;

    // False until repetirSpinner reports its first selection, so the selection fired when the
    // adapter is set does not take focus from the description; every later selection does.
    private boolean skipFocusClear = false;

    // Set in initViews when editedReceita is given; it chooses the update path over the insert
    // path and hides the options that only apply to new records.
    private boolean isEditing = false;

    // True until the first subcategory load has chosen its item. While true, the category load
    // preselects the most used category, and an edit reselects the stored category and
    // subcategory. onProfileSelected sets both flags again.
    private boolean firstLoad = true;
    // Lets only the first account load apply conta, so later reloads keep what the user picked.
    private boolean contaFirstLoad = true;

    // Pattern that date4j's DateTime constructor parses; used to turn java.util.Date values into
    // DateTime by formatting them first.
    @SuppressLint({})
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // Category to select when the next category load finishes. It is set by the category dialog
    // result and cleared once applied or when the profile changes.
    private CategoriaReceita pendingCategoria = null;

    // Subcategory to select when the next subcategory load finishes, set by the subcategory dialog
    // or by a suggestion. It wins over every other choice in that load.
    private SubcategoriaReceita pendingSubcategoria = null;

    // Receives the category created in the category dialog. It is stored as pending and the list
    // reloaded, so the new entry is in the adapter before selectItem looks for it.
    private final ResultReceiverIon categoriaResultReceiver = new ResultReceiverIon(new ResultReceiverIon.OnResultReceiverListener() {
        @Override
        public void onResultReceived(ResultReceiverIon resultReceiverIon, int resultCode, Bundle bundle, boolean isSerializable) {
            if (isSerializable && bundle != null) {
                pendingCategoria = (CategoriaReceita) bundle.get("categoria");
                categoriaAdapter.restartLoading();
            }
        }
    });

    // Same flow as categoriaResultReceiver for a new subcategory: kept as pending, then the
    // subcategory list is reloaded.
    private final ResultReceiverIon subcategoriaResultReceiver = new ResultReceiverIon(new ResultReceiverIon.OnResultReceiverListener() {
        @Override
        public void onResultReceived(ResultReceiverIon resultReceiverIon, int resultCode, Bundle bundle, boolean isSerializable) {
            if (isSerializable && bundle != null) {
                pendingSubcategoria = (SubcategoriaReceita) bundle.get("subcat");
                subcategoriaAdapter.restartLoading();
            }
        }
    });

    // Copies the chosen parts of a suggestion into the form. The subcategory cannot be selected
    // straight away because its list depends on the category, so it is queued in
    // pendingSubcategoria and applied when the restarted subcategory load finishes. An unticked
    // description clears the field instead of keeping the text that was typed.
    private void fillFromSuggestion(SuggestionCatSub suggestion, boolean fillDescricao, boolean fillValor, boolean fillCategoria, boolean fillConta) {
        if (fillDescricao) {
            descricaoInput.setText(suggestion.getDescription());
        } else
            descricaoInput.setText("");

        descricaoInput.clearFocus();

        if (fillValor)
            valorInput.setValor(suggestion.getAmount());

        // A category is applied only when the suggestion carries one; otherwise the current
        // category and subcategory stay.
        if (fillCategoria) {
            if (suggestion.getCategory() != null) {

                categoriaManager.selectItem((CategoriaReceita) suggestion.getCategory());

                if (suggestion.getSubcategory() != null) {
                    pendingSubcategoria = (SubcategoriaReceita) suggestion.getSubcategory();
                }
                subcategoriaAdapter.restartLoading();
            }
        }

        // The account is looked up by id on a worker thread and applied later, so it may show
        // after the other fields.
        if (fillConta && suggestion.getAccount() != null) {
            selectContaById(suggestion.getAccount().getId());
        }
    }

    @Override
    protected EditText getFocusedEditText() {
        // The base class gets the description field as this screen's focused editor.
        return descricaoInput;
    }

    // Runs once the views are bound. Order matters here: the edit or new branch sets initialDate,
    // paymentDate, lancamentoDateTime and conta first, because the date pickers, loader filters
    // and date fields that follow all read them.
    @SuppressLint({})
    @AfterViews
    void initViews() {
        attachScrollElevation(scrollView);

        // Cancels the notification passed in by id, if one was given.
        if (notificationId != -1) {
            NotificationManager.getInstance().cancelNotification(notificationId);
        }

        // caso deva mostrar a descrição em maiúsculas
        if (Prefs.getBoolean("KEY_UPPER_CASE_DESRIPTION", false))
            descricaoInput.setAllCaps(true);

        RecentTasksStyler.apply(this);

        setHomeIcon(R.drawable.round_clear_white_24);

        // definir título padrão
        UIUtils.setTitle(this, getString(R.string.nova_receita));

        // cancelar notificação caso exista
        if (!TextUtils.isEmpty(notificationTag))
            NotificationManager.getInstance().cancelNotification(notificationTag.hashCode());

        // atualizar base de dados
        DatabaseUpdater.updateDatabaseIfNeeded();

        // Both attachment views start hidden; they are shown only once an attachment is known,
        // from the stored record, a picker or the camera.
        imagemAnexoView.setVisibility(View.GONE);
        pdfAnexoView.setVisibility(View.GONE);

        // definir o shortcut de valores
        plusValueView.setVisibility(Prefs.getBoolean("EXIBIR_ATALHO_NUMERICOS", false) ? View.VISIBLE : View.GONE);
        // Each shortcut tap adds its amount to the current value; for example 50 on a value of 120
        // gives 170.
        plusValueView.setOnPlusValueListener((plus) -> addToValor(plus));

        // The shortcuts row is shown when the plus shortcuts are on or when the value can be typed
        // as a decimal.
        if (plusValueView.getVisibility() == View.VISIBLE || Prefs.getBoolean("CHK_CAMPO_VALOR_DECIMAL", false)) {
            numericShortcutsView.setVisibility(View.VISIBLE);
        }
        else
            numericShortcutsView.setVisibility(View.GONE);

        // mostrar a tela de login, se necessário
        if (requireLogin && shouldRequirePassword())
            LoginActivity_.intent(this)
                .configurarSenha(true)
                .startForResult(5);

        // Dialogs are looked up by the same tags used when they are shown, with the receivers that
        // handle their results.
        categoriaDialog = (DialogNovaCategoriaReceita) findBottomSheetDialog("categoria_receita", categoriaResultReceiver);
        subcategoriaDialog = (DialogNovaSubcategoriaReceita) findBottomSheetDialog("nova_subcategoria", subcategoriaResultReceiver);

        parcelasSection.setVisibility(View.GONE);

        referenciaNotification.setVisibility(View.GONE);
        dataReferenciaNotification.setVisibility(View.GONE);

        detalhesSection.setVisibility(View.GONE);
        atualizarFuturasCheckBox.setVisibility(View.GONE);

        // Default entry time is now, in the device zone; the edit branch replaces it with the
        // stored entry date when there is one.
        lancamentoDateTime = DateTime.now(TimeZone.getDefault());

        estatisticasCheckBox.setOnCheckedChangeListener((check, isChecked) -> {
            showStatisticsTip(check, isChecked);
        });

        descricaoInput.setOnEditorActionListener((view, id, key) -> {
            return onDescriptionEditorAction(view, id, key);
        });

        // Edit branch. Unlike the new-record branch, the hashtag handler here gets no click
        // callback, so tapping a tag in the note does not open a search.
        if (editedReceita != null) {

            // adicionar comportamento para as hashtag
            HashTagHelper.Creator.create(
                    ThemeApplication.getAttrColor(this, R.attr.blueAccent),
                    null
            ).handle(observacaoInput);

            // cancelar a notificação
            if (fromNotification)
                NotificationManager.getInstance().cancelNotification(editedReceita.getDescricao().hashCode());

            isEditing = true;
            // The due date of the stored record becomes the form's date; the category filter and
            // the date picker both read it.
            initialDate = DateUtils.toLocalDate(editedReceita.getDataVencimento());

            if (monthStart == null) {
                monthStart = DateUtils.toLocalDate(editedReceita.getDataVencimento()).withDayOfMonth(1);
            }

            if (editedReceita.getDataLancamento() != null)
                lancamentoDateTime = new DateTime(dateFormat.format(editedReceita.getDataLancamento()));

            if (editedReceita.getDataEfetivacao() != null)
                paymentDate = DateUtils.toLocalDate(editedReceita.getDataEfetivacao());
            else
                paymentDate = LocalDate.now();

            UIUtils.setTitle(this, getString(R.string.editar) + " " + getString(R.string.receita));
            // The stored auto-settle type is used directly as the spinner position; the save paths
            // map it back the same way.
            tipoSpinner.setSelection(editedReceita.getTipoEfetivacaoAutomatica());
            naoRepetirCheckBox.setChecked(!editedReceita.isRepetir());
            estatisticasCheckBox.setChecked(editedReceita.isNaoConsiderarEstatistica());

            valorInput.setValor(editedReceita.getValor());
            descricaoInput.setText(editedReceita.getDescricao());
            efetivadaToggleGroup.check(editedReceita.isEfetivada() ? R.id.buttonEfetivada : R.id.buttonPendente);
            observacaoInput.setText(editedReceita.getObs());
            salvarNovaCheckBox.setVisibility(View.GONE);
            conta = editedReceita.getConta();

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            // Installment record: the title shows installment number over total, for example 3/10,
            // the value label switches to the per-installment text, and the count and interval can
            // no longer be changed.
            if (editedReceita.isRecorrenciaParcelada()) {
                setToolbarTitle(getString(R.string.parcela) + " " + editedReceita.getNumeroParcela() + "/" + editedReceita.getNumeroParcelas());
                valorLabel.setText(getString(R.string.valor_parcela));
                skipFocusClear = false;
                repetirSpinner.setSelection(1);
                parcelasToggleGroup.setVisibility(View.GONE);

                numeroParcelasInput.setText(String.valueOf(editedReceita.getNumeroParcelas()));
                numeroParcelasInput.setEnabled(false);
                intervaloSpinner.setEnabled(false);

                // Maps the stored interval in days back to an intervaloSpinner position, the
                // reverse of the table in saveNew: 30 to 0, 1 to 1, 7 to 2, 90 to 3, 365 to 4. Any
                // other count, say 14, selects position 5 and puts 14 in the days field.
                switch (editedReceita.getIntervalo()) {
                    case 1:
                        intervaloSpinner.setSelection(1);
                        break;
                    case 7:
                        intervaloSpinner.setSelection(2);
                        break;
                    case 30:
                        intervaloSpinner.setSelection(0);
                        break;
                    case 90:
                        intervaloSpinner.setSelection(3);
                        break;
                    case 365:
                        intervaloSpinner.setSelection(4);
                        break;
                    default:
                        intervaloSpinner.setSelection(5);
                        intervaloDiasInput.setText(String.valueOf(editedReceita.getIntervalo()));
                }
            } else if (editedReceita.isRecorrenciaFixa()) {
                // Fixed monthly record: the title shows the reference month, and two notices about
                // the reference month are shown.
                setToolbarTitle(getString(R.string.referencia) + " " + DateUtils.formatMonthYear(editedReceita.getDataVencimento()));
                referenciaNotification.setVisibility(View.VISIBLE);
                dataReferenciaNotification.setVisibility(View.VISIBLE);
            }

            // Repetition settings cannot be changed while editing, so the whole section is hidden.
            repeticaoSection.setVisibility(View.GONE);

            // cancelar a notificação para essa receita
            NotificationManager.getInstance().cancelNotification(editedReceita.getDescricao().hashCode());

            // buscar o comprovante para essa receita
            if (!TextUtils.isEmpty(editedReceita.getDriveId())) {
                DocumentFile documentFile = AttachmentsUtil.fromUriString(this, editedReceita.getDriveId());
                if (documentFile != null && documentFile.exists() && documentFile.getName() != null && documentFile.getType() != null) {
                    // A file counts as a PDF when its name ends in .pdf, in any letter case, or
                    // when its MIME type contains pdf; anything else is shown as an image through
                    // Glide.
                    if (documentFile.getName().toLowerCase().endsWith(".pdf") || documentFile.getType().contains("pdf")) {
                        pdfNameText.setText(documentFile.getName());
                        pdfAnexoView.setVisibility(View.VISIBLE);
                    } else {
                        imagemAnexoView.setVisibility(View.VISIBLE);
                        anexoNameText.setText(documentFile.getName());
                        Glide.with(this).load(documentFile.getUri()).into(anexoImageView);
                    }
                    semAnexoView.setVisibility(View.GONE);
                } else if (documentFile != null && !TextUtils.isEmpty(editedReceita.getDriveIdAttachment()) && UserManager.getInstance().getCurrentUser() != null) {
                    DocumentFile file = AttachmentsUtil.resolveLocalCopy(documentFile);
                    RetrieveDriveFileContentsAsyncTask retrieveDriveFileContentsAsyncTask = new RetrieveDriveFileContentsAsyncTask(this, editedReceita.getDriveIdAttachment(), file);
                    retrieveDriveFileContentsAsyncTask.setListener(docFile -> {
                        onDriveFileLoaded(docFile);
                    });
                    retrieveDriveFileContentsAsyncTask.execute();
                }
            }

            // Checked means the record does not count toward the account balance, the inverse of
            // the stored flag.
            naoConsiderarCheckBox.setChecked(!editedReceita.isConsiderarConta());

            // An inactive account shows its banner and locks the checkbox in its stored state; for
            // an active account the warning follows the checkbox.
            if (!conta.isAtiva()) {
                contaInativaNotification.setVisibility(View.VISIBLE);
                contaCheckWarning.setVisibility(View.GONE);
                naoConsiderarCheckBox.setEnabled(false);
            } else
                contaCheckWarning.setVisibility(naoConsiderarCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        } else {
            // adicionar comportamento para as hashtag
            HashTagHelper.Creator.create(
                    ThemeApplication.getAttrColor(this, R.attr.blueAccent),
                    (String hashTag) -> {
                        openHashtagSearch(hashTag);
                    }
            ).handle(observacaoInput);

            // Without a launch date the due date is today; in both cases the received date starts
            // equal to the due date.
            if (initialDate == null) {
                initialDate = LocalDate.now();
                paymentDate = initialDate;
            } else
                paymentDate = initialDate;

            valorInput.setValor(initialValor);

            observacaoInput.setText(initialDescription);

            // The calculator opens at start only when no amount came with the launch and the user
            // has enabled it.
            if (initialValor == 0 && Prefs.getBoolean("AUTO_OPEN_CALCULATOR", false)) {

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                onClick(valorInput);
            } else {
                // exibir a dica da descrição apenas uma vez
                if (!Prefs.getBoolean("tip_desricao_transacao_rec", false)) {
                    Prefs.putBoolean("tip_desricao_transacao_rec", true);

                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                    new MaterialTapTargetPrompt.Builder(this, R.style.MaterialTapTargetPromptTheme_Receitas)
                            .setTarget(descricaoInput)
                            .setPrimaryText(R.string.descricao_padrao)
                            .setPrimaryTextTypeface(FontUtils.getDefaultTypeface(this))
                            .setSecondaryText(R.string.descricao_padrao_tip)
                            .setPromptFocal(new RectanglePromptFocal())
                            .setPromptBackground(new RectanglePromptBackground())
                            .show();
                } else if (!Prefs.getBoolean("SHOW_KEYBOARD_NEW_TRANSACTION", false)) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
                else
                    descricaoInput.requestFocus();
            }

            // A due date after today starts as pending; today or earlier starts as received.
            efetivadaToggleGroup.check(initialDate
                    .isAfter(LocalDate.now()) ? R.id.buttonPendente : R.id.buttonEfetivada);

            // Without a launch account, the profile's default account for the due date is used.
            // With one, account autofill is switched off.
            if (conta == null) {
                Contas contas = new Contas();
                conta = contas.findContaPadrao(getProfileIdForSave(), initialDate.toDate());
                contas.dispose();
            } else {
                // Clears bit 8: 15 minus 8 is 7, so (flagsOptions & 8) is 0 and suggestions no
                // longer overwrite the account.
                flagsOptions = flagsOptions - 8;
            }

            if (monthStart == null) {
                monthStart = LocalDate.now();
            }
        }

        // The entry and received date fields are filled after both branches have set their values.
        DateUtils.setDateText(dataLancamentoInput, DateUtils.toDate(lancamentoDateTime), false);
        DateUtils.setDateText(dataEfetivaInput, paymentDate.toDate(), false);

        if (fromIntent) {
            UIUtils.setTitle(this, getString(R.string.nova_receita));
        }

        naoConsiderarCheckBox.setOnCheckedChangeListener((check, isChecked) -> {
            onContaPadraoChecked(check, isChecked);
        });

        // Listeners must exist before createDatePickers, which passes them to the dialogs.
        onDateSetData = (view, year, month, dayOfMonth) -> onPdfDateSetFromDatePicker(view, year, month, dayOfMonth);
        onDateSetLancamento = (view, year, month, dayOfMonth) -> onLancamentoDateSet(view, year, month, dayOfMonth);
        onDateSetEfetiva = (view, year, month, dayOfMonth) -> onEfetivaDateSet(view, year, month, dayOfMonth);

        createDatePickers();

        // Date fields, the account details button and the add-subcategory button all route through
        // onClick.
        dataInput.setOnClickListener(this);
        contaDetailsButton.setOnClickListener(this);
        dataLancamentoInput.setOnClickListener(this);
        dataEfetivaInput.setOnClickListener(this);
        addSubcategoriaButton.setOnClickListener(this);

        // Long press is disabled on the value field, so text cannot be pasted into it.
        valorInput.setLongClickable(false);
        valorInput.setOnValueChangedListener((view, value) -> onValorChanged(view, value));

        // Without the decimal-field preference the value cannot be typed: the field takes no
        // focus, a tap opens the calculator through onClick, and the clear button is hidden.
        if (!Prefs.getBoolean("CHK_CAMPO_VALOR_DECIMAL", false)) {
            valorInput.setFocusable(false);
            valorInput.setFocusableInTouchMode(false);
            valorInput.setOnClickListener(this);
            clearValorButton.setVisibility(View.GONE);
        }

        // Created before the category callbacks because each category load ends by restarting this
        // adapter. Loader ids 1 to 6 differ across the adapters here since they all share this
        // activity's LoaderManager.
        subcategoriaAdapter = new SubcategoriaReceitaSpinnerAdapter(this, LoaderManager.getInstance(this), 3);

        // aplicar gerenciador da categoria de receitas
        categoriaManager = new SpinnerManager<>((Spinner) findViewById(R.id.spinnerCategoria));
        categoriaManager.setListener((position, item) -> {
            onCategoriaSelected(position, item);
        });

        categoriaAdapter = new CategoriaReceitaSpinnerAdapter(this, LoaderManager.getInstance(this), 2);
        categoriaAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroReceita>() {
            @Override
            public void onDataLoaded() {
                Log.d("NovaReceita", "Pronto!");

                // On the first load the category with the highest rate for the profile is
                // preselected; when there is none, the first category is used.
                if (firstLoad) {
                    YoYo.with(Techniques.FadeIn).playOn(categoriaManager.getSpinner());
                    CategoriasReceita categoriasReceita = new CategoriasReceita();
                    CategoriaReceita selected = categoriasReceita.findMaxRate(getProfileIdForSave());
                    if (selected == null)
                        selected = categoriasReceita.findFirst(getProfileIdForSave());

                    categoriasReceita.dispose();

                    if (selected != null) {
                        categoriaManager.selectItem(selected);
                    }
                }
                else if (pendingCategoria != null) {
                    categoriaManager.selectItem(pendingCategoria);
                    pendingCategoria = null;
                }

                // With no categories at all, a generic fallback category is found or created and
                // added, so the save paths always have a selection.
                if (categoriaAdapter.getCount() == 0) {
                    CategoriasReceita categoriasReceita = new CategoriasReceita();
                    CategoriaReceita categoriaGenerica = categoriasReceita.findOrCreateOthers(getProfileIdForSave());
                    categoriasReceita.dispose();

                    if (categoriaGenerica != null)
                        categoriaAdapter.add(categoriaGenerica);
                }

                // Every category load, first or not, reloads the subcategories so their list
                // matches the selected category.
                subcategoriaAdapter.restartLoading();
            }

            @Override
            public void onLoadStarted() {
                Log.d("NovaReceita", "Carregando categorias receitas ...");
            }

            @NonNull
            @Override
            public FiltroReceita getFilter() {
                // Limits categories to active ones of the profile in the due date's month; a due
                // date on day 15 of a 31-day month gives day 1 to day 31 of that month.
                FiltroReceita filtro = new FiltroReceita();
                filtro.setStartDate(initialDate.withDayOfMonth(1).toDate());
                filtro.setEndDate(DateUtils.getLastDayOfMonth(initialDate).toDate());
                filtro.setApenasAtivas(true);
                filtro.setProfileId(getProfileIdForSave());

                return filtro;
            }
        });

        categoriaManager.setAdapter(categoriaAdapter);

        subcategoriaManager = new SpinnerManager<>((Spinner) findViewById(R.id.spinnerSubcategoria));
        subcategoriaAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroReceita>() {
            @Override
            public void onDataLoaded() {
                // A pending subcategory from a dialog or suggestion wins over every other choice.
                if (pendingSubcategoria != null) {
                    subcategoriaManager.selectItem(pendingSubcategoria);
                    pendingSubcategoria = null;
                }
                else if (firstLoad && isEditing && editedReceita.getProfileId() == getProfileIdForSave()) {
                    firstLoad = false;
                    YoYo.with(Techniques.FadeIn).playOn(subcategoriaManager.getSpinner());

                    if (editedReceita != null) {
                        categoriaManager.selectItem((CategoriaReceita) editedReceita.getCategoria());
                        subcategoriaManager.selectItem((SubcategoriaReceita) editedReceita.getSubcategoria());
                    }
                }  else {
                    SubcategoriasReceitas subcategoriasReceitas = new SubcategoriasReceitas();
                    SubcategoriaReceita selected = null;
                    if (!Prefs.getBoolean("CHK_SUB_OUTROS_REC", false))
                        selected = subcategoriasReceitas.findMaxRate(categoriaManager.getSelectedItem().getId().intValue());

                    if (selected == null)
                        selected = subcategoriasReceitas.findDefaultSubcategoria(categoriaManager.getSelectedItem().getId().intValue());

                    subcategoriasReceitas.dispose();

                    if (selected != null)
                        subcategoriaManager.selectItem(selected);
                    else
                        subcategoriaManager.setSelectionPosition(0, false);

                    if (firstLoad) {
                        YoYo.with(Techniques.FadeIn).playOn(subcategoriaManager.getSpinner());
                        firstLoad = false;
                    }

                }
            }

            @Override
            public void onLoadStarted() {

            }

            @NonNull
            @Override
            public FiltroReceita getFilter() {
                FiltroReceita filtro = new FiltroReceita();
                filtro.setProfileId(getProfileIdForSave());
                // On an edit's first load the filter uses the stored record's category, because
                // the category spinner may not hold it yet.
                if (firstLoad && editedReceita != null && editedReceita.getProfileId() == getProfileIdForSave())
                    filtro.setIdCategoria(editedReceita.getCategoria().getId());
                else
                    filtro.setIdCategoria(categoriaManager.getSelectedItem().getId());
                filtro.setApenasAtivas(true);

                return filtro;
            }
        });
        subcategoriaManager.setAdapter(subcategoriaAdapter);

        // iniciar o carregamento das categorias
        categoriaAdapter.startLoading();

        // aplicar o gerenciador para as contas
        contaManager = new SpinnerManager<>((Spinner) findViewById(R.id.spinnerConta));
        contaManager.setListener((position, item) -> {
            onContaSelected(position, item);
        });

        ContaSpinnerAdaper adapter = new ContaSpinnerAdaper(this, LoaderManager.getInstance(this), 1);
        adapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroConta>() {
            @Override
            public void onDataLoaded() {
                Log.d("NovaReceita", "Pronto!");

                // Only the first account load applies conta; later loads, for example after a
                // profile change that sets the flag again, reapply it once.
                if (contaFirstLoad) {
                    YoYo.with(Techniques.FadeIn).playOn(contaManager.getSpinner());
                    // An id of 0 makes selectContaById pick position 0 directly.
                    selectContaById(conta != null ? conta.getId().longValue() : 0L);
                    contaFirstLoad = false;
                }
            }

            @Override
            public void onLoadStarted() {
                Log.d("NovaReceita", "Carregando contas para receitas ...");
            }

            @NonNull
            @Override
            public FiltroConta getFilter() {
                FiltroConta filtro = new FiltroConta();
                filtro.setProfileId(getProfileIdForSave());
                filtro.setApenasAtivas(true);
                return filtro;
            }
        });
        contaManager.setAdapter(adapter);

        // iniciar o carregamento das contas
        adapter.startLoading();

        // definir o sonho se houver
        if (FeaturesAccess.hasSonhos() && !isEditing) {
            sonhoSection.setVisibility(View.VISIBLE);
            sonhoAdapter = new SonhoSpinnerAdapter(this, LoaderManager.getInstance(this), 4);
            sonhoAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroSonhos>() {
                @Override
                public void onDataLoaded() {
                    // The filter asks for a none entry, so a count of one leaves nothing real to
                    // choose and the section is hidden.
                    if (sonhoAdapter.getCount() == 1)
                        sonhoSection.setVisibility(View.GONE);
                    else {
                        if (FeaturesAccess.hasSonhos())
                            sonhoSection.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadStarted() {

                }

                @NonNull
                @Override
                public FiltroSonhos getFilter() {
                    FiltroSonhos filtroSonhos = new FiltroSonhos();
                    filtroSonhos.setApenasAtivos(true);
                    filtroSonhos.setIncluirNenhum(true);
                    filtroSonhos.setProfileId(getProfileIdForSave());
                    return filtroSonhos;
                }
            });

            sonhoManager = new SpinnerManager<>((Spinner) findViewById(R.id.spinnerSonho));
            sonhoManager.setAdapter(sonhoAdapter);

            sonhoAdapter.startLoading();
        } else {
            sonhoSection.setVisibility(View.GONE);
        }

        // mostrar a seção de perfis
        if (ProfileManager.getInstance().getBackupMode() > 1 && ProfileManager.getInstance().getProfileCount() > 1) {
            profileSection.setVisibility(View.VISIBLE);

            profileManager = new SpinnerManager<Profile>(profileSpinner);
            profileManager.setOnItemSelectedListener((position, profile) -> {
                onProfileSelected(adapter, position, profile);
            });

            BaseLoaderAdapter<Profile, Filtro> profileAdapter = new ProfileSpinnerAdapter(this, LoaderManager.getInstance(this), 5);
            profileAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<Filtro>() {
                @Override
                public void onDataLoaded() {

                    // caso não esteja editando, aplique o perfil atual
                    if (editedReceita == null)
                        profileManager.setSelectedItem(ProfileManager.getInstance().getCurrentProfile(), false);
                    else {
                        Profile profile = new Profile();
                        profile.setProfileId(editedReceita.getProfileId());
                        profileManager.selectItem(profile);
                    }

                    // Suggestions are rebuilt so their filter uses the profile now selected.
                    setupSuggestions();
                }

                @Override
                public void onLoadStarted() {
                }

                @NonNull
                @Override
                public Filtro getFilter() {
                    return new FiltroReceita();
                }
            });

            profileManager.setAdapter(profileAdapter);

            // iniciar o carregamento dos perfis
            profileAdapter.startLoading();
        }
        else
            profileSection.setVisibility(View.GONE);

        parcelasToggleGroup.setVisibility(View.GONE);

        // definir a data atual no campo de data
        DateUtils.setDateText(dataInput, initialDate.toDate(), false);

        // mostrar a seção de opções de repetição caso não esteja editando
        if (!isEditing) {

            parcelasToggleGroup.addOnButtonCheckedListener((button, buttonId, isChecked) -> {
               onParcelaToggleChecked(button, buttonId, isChecked);
            });

            // definir tipos de recorrências possíveis
            ArrayAdapter<String> repetirAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_text, R.id.text1, getResources().getStringArray(R.array.repetir_tipos));
            repetirSpinner.setAdapter(repetirAdapter);
            repetirSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The first selection, fired when the adapter is set, leaves focus alone; see
                    // skipFocusClear.
                    if (skipFocusClear)
                        descricaoInput.clearFocus();

                    skipFocusClear = true;

                    valorLabel.setText(getString(R.string.valor));

                    if (position != 1) {

                        // For positions other than installments and fixed, an empty entry date
                        // field is refilled from lancamentoDateTime.
                        if (position != 2 && dataLancamentoInput.getText().toString().length() == 0) {
                            DateUtils.setDateText(dataLancamentoInput, DateUtils.toDate(lancamentoDateTime), false);
                        }
                    } else {
                        // esconder a seção de sonhos
                        sonhoSection.setVisibility(View.GONE);

                        // definir a data de lançamento padrão se ainda não tiver sido definida
                        if (dataLancamentoInput.getText().toString().length() == 0) {
                            DateUtils.setDateText(dataLancamentoInput, DateUtils.toDate(lancamentoDateTime), false);
                        }

                        // caso tenha sido selecionado recorrências por dias
                        if (intervaloSpinner.getSelectedItemPosition() == 5) {
                            repetirDiasSection.setVisibility(View.VISIBLE);
                        }
                        else
                            repetirDiasSection.setVisibility(View.GONE);

                        // mostrar a seção de parcelas
                        parcelasSection.setVisibility(View.VISIBLE);

                        // mostrar a opção do tipo do valor informado
                        parcelasToggleGroup.setVisibility(View.VISIBLE);

                        if (isEditing) {
                            valorLabel.setVisibility(View.VISIBLE);

                            // mudar o label do valor
                            valorLabel.setText(R.string.valor_da_parcela);

                            // esconder a seção de número da parcela inicial
                            parcelaInicialInput.setVisibility(View.GONE);

                            // pré selecionar para valor da parcela
                            parcelasToggleGroup.check(R.id.buttonValorParcela);
                        } else {
                            // New installments start at installment 1, with the entered value read
                            // as the total to split.
                            valorLabel.setVisibility(View.GONE);

                            // mostrar a seção de número da parcela inicial
                            parcelaInicialInput.setVisibility(View.VISIBLE);
                            parcelaInicialInput.setText("1");

                            // pré selecionar para valor total do lançamento
                            parcelasToggleGroup.check(R.id.buttonValorTotal);

                            // mostrar a flag apenas se houver comprovante
                            atualizarFuturasCheckBox.setVisibility(pdfAnexoView.getVisibility() == View.VISIBLE || imagemAnexoView.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

                            numeroParcelasInput.requestFocus();
                        }
                    }

                    // Leaving installments shows the sonho section again only when the list holds
                    // more than the none entry, and hides the installment fields.
                    if (position != 1) {
                        if (FeaturesAccess.hasSonhos() && !isEditing && sonhoManager.getAdapter().getCount() > 1) {
                            sonhoSection.setVisibility(View.VISIBLE);
                        }

                        repetirDiasSection.setVisibility(View.GONE);

                        // esconder a opção para definir o tipo do valor informado
                        parcelasToggleGroup.setVisibility(View.GONE);
                        parcelasSection.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // definir os intervalos de repetição
            ArrayAdapter<String> repetirTipoAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_text, R.id.text1, getResources().getStringArray(R.array.repetir_opcoes));
            intervaloSpinner.setAdapter(repetirTipoAdapter);
            intervaloSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // caso tenha sido selecionado por dias
                    if (position == 5) {
                        repetirDiasSection.setVisibility(View.VISIBLE);
                        intervaloDiasInput.requestFocus();
                    } else
                        repetirDiasSection.setVisibility(View.GONE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // se ainda não possuia uma conta então selecionar a conta principal
            if (conta == null && !fromIntent) {
                Contas contas = new Contas();
                Conta contaPadrao = contas.findContaPadrao(getProfileIdForSave(), initialDate.toDate());
                contas.dispose();

                // se houve erro aqui então simplesmente sair dessa tela
                UIUtils.setTitle(this, getString(R.string.nova_receita));
                if (contaPadrao == null) {
                    Toast.makeText(this, R.string.erro_definir_conta_padrao, Toast.LENGTH_SHORT).show();

                    finish();
                    return;
                } else {
                    selectContaById(contaPadrao.getId());
                }
            }
        }

        // The details section opens when the preference asks for it, when it was opened before
        // recreation, or when editing.
        if (Prefs.getBoolean("CHK_MOSTRAR_MAIS_INFORMACOES_RECEITAS", false) || moreInfoShown || isEditing) {
            mostrarMaisSection.setVisibility(View.GONE);
            detalhesSection.setVisibility(View.VISIBLE);
        }

        // aplicar o pdf selecionado anteriormente
        if (pdfUri != null) {
            DocumentFile file = DocumentFile.fromSingleUri(this, pdfUri);
            semAnexoView.setVisibility(View.GONE);
            pdfAnexoView.setVisibility(View.VISIBLE);
            pdfNameText.setText(file.getName());
        }

        // aplicar a imagem selecionada anteriormente
        if (imageUri != null) {
            // Restores an image picked before recreation the same way.
            showImageAttachment(DocumentFile.fromSingleUri(this, imageUri));
        }

        // Copying the stored value here, just before setupSuggestions, means value suggestions
        // start enabled for an edit only when the stored value is zero.
        if (editedReceita != null) initialValor = editedReceita.getValor();

        // inicializar a lista de sugestões para a descrição
        setupSuggestions();
    }

    @Override
    protected boolean isPasswordCheckEnabled() {
        return !requireLogin;
    }

    @Override
    protected void onDocumentOpened(DocumentFile file) {
        super.onDocumentOpened(file);

        if (awaitingPdfPick) {
            awaitingPdfPick = false;

            pdfUri = file.getUri();
            semAnexoView.setVisibility(View.GONE);
            pdfAnexoView.setVisibility(View.VISIBLE);

            // The keep-on-later-installments option appears only for a new installment record; the
            // camera result and showImageAttachment apply the same rule.
            atualizarFuturasCheckBox.setVisibility(isEditing || !isParcelada() ? View.GONE : View.VISIBLE);

            pdfNameText.setText(file.getName());
        } else if (awaitingImagePick) {
            awaitingImagePick = false;

            imageUri = file.getUri();
            showImageAttachment(file);
        }
    }

    @Click
    void onAddCategoriaClick() {
        // The category dialog gets the profile in use, and its result comes back through
        // categoriaResultReceiver.
        categoriaDialog = DialogNovaCategoriaReceita.newInstance(getProfileIdForSave(), null, categoriaResultReceiver);
        categoriaDialog.show(getSupportFragmentManager(), "categoria_receita");
    }

    @Override
    protected void onDocumentOpenCancelled() {
        // Both flags are cleared so a later, unrelated document result is not taken as an
        // attachment.
        super.onDocumentOpenCancelled();
        awaitingPdfPick = false;
        awaitingImagePick = false;
    }

    @Click
    void onCalculatorClick() {
        // Request code 4; onActivityResult reads the result back into the value field.
        CalculatorActivity.open(this, 4, valorInput.getValor());
    }

    @Click
    void onCameraClick() {
        // Without camera permission the first tap only requests it, with request code 10; the user
        // taps again to take the photo.
        if (!AndroidPermissionsManager
                .getInstance()
                .hasPermission(Manifest.permission.CAMERA))
            AndroidPermissionsManager.getInstance().requestPermission(this, Manifest.permission.CAMERA, 10, R.string.motivo_permissao_camera);
        else
            magicalCamera.takePhoto();
    }

    @Click
    void onPdfPickClick() {
        // The flag is set before the picker opens so onDocumentOpened knows the result is the PDF
        // attachment.
        awaitingPdfPick = true;
        openDocument(null, "pdf");
    }

    @Click
    void onImagePickClick() {
        awaitingImagePick = true;
        openDocument("image/*", null);
    }

    @Click
    void onRemovePdfClick() {
        // When editing, removal asks first, since confirming may clear the stored path right away
        // through saveAttachmentPath. For a new record the pick is simply dropped.
        if (isEditing) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.deseja_excluir_image_title);
            builder.setMessage(R.string.excluir_imagem_desc);
            builder.setPositiveButton(R.string.excluir, (dialog, which) -> {
                onDeletePdfConfirmed(dialog, which);
            });
            builder.setNegativeButton(R.string.nao, (dialog, which) -> {
                onKeepPdfDialog(dialog, which);
            });
            builder.show();
        } else {
            pdfUri = null;
            pdfAnexoView.setVisibility(View.GONE);
            atualizarFuturasCheckBox.setVisibility(View.GONE);
            semAnexoView.setVisibility(View.VISIBLE);
        }
    }

    @Click
    void onRemoveImageClick() {
        // Same flow as onRemovePdfClick for the image attachment.
        if (isEditing) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.deseja_excluir_image_title);
            builder.setMessage(R.string.excluir_imagem_desc);
            builder.setPositiveButton(R.string.excluir, (dialog, which) -> {
                onDeleteImageConfirmed(dialog, which);
            });
            builder.setNegativeButton(R.string.nao, (dialog, which) -> {
                onKeepImageDialog(dialog, which);
            });
            builder.show();
        } else {
            imageUri = null;
            imagemAnexoView.setVisibility(View.GONE);
            atualizarFuturasCheckBox.setVisibility(View.GONE);
            semAnexoView.setVisibility(View.VISIBLE);
        }
    }

    @Click
    void onClearValorClick() {
        valorInput.setValor(0);
    }

    @Click
    void onViewAttachmentClick() {
        // Opens the picked image when there is one, otherwise the document stored on the edited
        // record.
        if (imageUri != null)
            IntentUtils.openDocumentFile(this, DocumentFile.fromSingleUri(this, imageUri));
        else if (editedReceita != null && !TextUtils.isEmpty(editedReceita.getDriveId())) {
            IntentUtils.openDocumentFile(this, AttachmentsUtil.fromUriString(this, editedReceita.getDriveId()));
        }
    }

    @Click
    void onViewImageClick() {
        // Opens the picked PDF when there is one, otherwise the document stored on the edited
        // record.
        if (pdfUri != null)
            IntentUtils.openDocumentFile(this, DocumentFile.fromSingleUri(this, pdfUri));
        else if (editedReceita != null && !TextUtils.isEmpty(editedReceita.getDriveId())) {
            IntentUtils.openDocumentFile(this, AttachmentsUtil.fromUriString(this, editedReceita.getDriveId()));
        }
    }

    @Click
    void onMostrarMaisClick() {
        moreInfoShown = true;
        mostrarMaisSection.setVisibility(View.GONE);
        detalhesSection.setVisibility(View.VISIBLE);
    }

    // Runs on a background thread through @Background. It increments the rate counters of the
    // saved category and subcategory; either argument may be null and is then skipped.
    @Background
    void updateCategoriaCounters(CategoriaReceita categoria, final SubcategoriaReceita subcategoria) {
        if (categoria != null) {
            CategoriasReceita categoriasReceita = new CategoriasReceita();
            categoriasReceita.incrementRate(categoria.getId().intValue());
            categoriasReceita.dispose();
        }

        if (subcategoria != null) {
            SubcategoriasReceitas subcategoriasReceitas = new SubcategoriasReceitas();
            subcategoriasReceitas.incrementRate(subcategoria.getIdCategoria(), subcategoria.getId().intValue());
            subcategoriasReceitas.dispose();
        }
    }

    public boolean isRecorrenteFixa() {
        return repetirSpinner.getSelectedItemPosition() == 2;
    }

    public boolean isParcelada() {
        return repetirSpinner.getSelectedItemPosition() == 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request codes: 5 is login, 8 the categories screen, 4 the calculator, plus the camera
        // and folder-picker codes. A login that does not return RESULT_OK closes the screen.
        if (requestCode == 5 && resultCode != RESULT_OK) {
            finish();
        } else if (requestCode == 8) {

            // recarregar as categorias de receitas
            if (categoriaAdapter != null)
                categoriaAdapter.restartLoading();
        } else if (resultCode == RESULT_OK) {

            int definirPastaRequestCode = MagicalCameraMF.OPEN_DOCUMENT_REQUEST;

            // A chosen folder becomes the app's default directory, and definir_pasta_padrao is
            // stored as true.
            if (requestCode == definirPastaRequestCode) {
                Uri folderuri = FileUtils.getResultUri(requestCode,
                        resultCode, intent, definirPastaRequestCode);

                if (folderuri != null) {
                    Prefs.putBoolean("definir_pasta_padrao", true);
                    AppDirectoryManager
                            .getInstance()
                            .setDefaultDirectory(folderuri, intent);
                    Toast.makeText(this, getString(R.string.pasta_padrao_definida_com_sucesso), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 4 && intent != null) {
                try {
                    // If the calculator result lacks the extra, the current value is kept as the
                    // default.
                    valorInput.setValor(intent.getDoubleExtra("RESULT_EXTRA_RAW_RESULT", valorInput.getValor()));
                } catch (Exception e) {
                    Log.e("ActDepositar", e.getMessage(), e.getCause());
                }
            } else if (requestCode == MagicalCamera.TAKE_PHOTO) {
                // se a seleção da imagem ocorreu por meio da câmera
                try {
                    magicalCamera.handleActivityResult(requestCode, resultCode, intent, false);

                    semAnexoView.setVisibility(View.GONE);

                    atualizarFuturasCheckBox.setVisibility(isEditing || !isParcelada() ? View.GONE : View.VISIBLE);

                    imagemAnexoView.setVisibility(View.VISIBLE);
                    anexoImageView.setImageBitmap(magicalCamera.getBitmap());
                    anexoNameText.setText(!TextUtils.isEmpty(descricaoInput.getText().toString()) ? descricaoInput.getText().toString() : getString(R.string.foto_camera));
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    AlertDialog.show(this, getString(R.string.error), getString(R.string.erro_selecionar_imagem));
                }
            } else
                super.onActivityResult(requestCode, resultCode, intent);
        } else
            super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // se estiver habilitado o botão para fechar a janela só depois de dois cliques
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

    @Override
    public void onClick(View view) {
        MfEditText valor = valorInput;
        if (valor == view) {
            CalculatorActivity.open(this, 4, valor.getValor());
        } else if (view == dataInput) {
            dataDialog.show();
        } else if (view == contaDetailsButton) {
            // Opens the account details for the due date's reference, passing the value currently
            // entered.
            if (contaManager.getSelectedItem() != null) {
                if (contaManager != null && contaManager.getSelectedItem() != null) {
                    ContaDetalhesCoolActivity_.intent(this)
                            .conta(contaManager.getSelectedItem())
                            .dataReferencia(initialDate)
                            .relatorioAberto(true)
                            .valorTotal(valorInput.getValor())
                            .exibirRecebimentosPendentes(false)
                            .start();
                }
            }
        } else {
            // A subcategory can be added only when a category is selected; the return skips the
            // date-field checks below.
            if (view == addSubcategoriaButton && categoriaManager != null && categoriaManager.getSelectedItem() != null) {
                subcategoriaDialog = DialogNovaSubcategoriaReceita.newInstance(categoriaManager.getSelectedItem(), null, subcategoriaResultReceiver);
                subcategoriaDialog.show(getSupportFragmentManager(), "nova_subcategoria");
                return;
            }

            if (view == dataLancamentoInput) {
                dataLancamentoDialog.show();
            } else if (view == dataEfetivaInput) {
                dataEfetivaDialog.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_nova_receita, menu);
        // In dark theme the save title is recoloured with a span across its full length.
        if (ThemeApplication.isDarkTheme()) {
            MenuItem item = menu.findItem(R.id.action_salvar);
            SpannableString mNewTitle = new SpannableString(getString(R.string.btn_save));

            mNewTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.receitasDarkColor)), 0, mNewTitle.length(), 0);
            item.setTitle(mNewTitle);
        }
        return true;
    }

    @SuppressLint({})
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.action_salvar) {

            // caso o valor da transação seja zero, exibir um alerta
            if (valorInput.getValor() == 0) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setTitle(R.string.valor_zerado_info);
                builder.setMessage(R.string.valor_zerado_message);
                builder.setPositiveButton(R.string.continuar, (dialog, which) -> {
                    onConfirmSaveZeroValue(dialog, which);
                });
                builder.setNegativeButton(R.string.valor, (dialog, which) -> {
                    onCancelZeroValue(dialog, which);
                });
                builder.show();
            }
            else
                save();

            return true;
        } else if (itemId == R.id.action_categorias) {
            // Request code 8, reloaded in onActivityResult.
            CategoriasReceitasActivity_.intent(this).startForResult(8);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // adContainer is assigned before the superclass call runs.
        adContainer = (LinearLayout) findViewById(R.id.linearADS);
        super.onPostCreate(savedInstanceState);
    }

    // Edits of installment records ask whether the change applies to this, this and next, or all
    // installments; edits of fixed records whose value changed ask whether only this month
    // changes; other edits update straight away. New records go to saveNew.
    private void save() {
        try {
            if (isEditing) {
                if (editedReceita.isRecorrenciaParcelada()) {
                    String[] names = {getString(R.string.atualizar_apenas_esta),
                            getString(R.string.atualizar_esta_e_proximas),
                            getString(R.string.atualizar_todas)};
                    CustomListDialog.Builder builder = new CustomListDialog.Builder(this, getString(R.string.receita_recorrente), names);
                    builder.setDarkTheme(ThemeApplication.isDarkTheme());
                    builder.setItemColor(ThemeApplication.getAttrColor(this, R.attr.primaryTextColor));
                    builder.setTypeface(FontUtils.getDefaultTypeface(this));
                    final CustomListDialog dialog = builder.build();
                    dialog.setListener((index, nomes, nome) -> onRecurrenceOptionSelected(index, nomes, nome));
                    dialog.show();
                }
                else if (editedReceita.isRecorrenciaFixa() && editedReceita.getValor() != valorInput.getValor()) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    builder.setTitle(R.string.alteracao_valor_transacao_fixa_ask);
                    builder.setMessage(R.string.alteracao_valor_transacao_fixa);
                    builder.setPositiveButton(R.string.apenas_este_mes, (dialog, which) -> {
                        onUpdateOnlyThisMonth(dialog, which);
                    });
                    builder.setNegativeButton(R.string.mes_atual_e_proximos, (dialog, which) -> {
                        onUpdateThisAndNext(dialog, which);
                    });
                    builder.show();
                } else {
                    // se estiver editando uma receita, apenas atualizar com as novas informações
                    try {
                        updateReceitaFromForm(null, true);
                    } catch (Exception e) {
                        UIUtils.dismissProgressDialog();
                        // Errors with no message, or a message starting with '*', are dropped
                        // without an alert after the progress dialog closes.
                        if (e.getMessage() == null || e.getMessage().charAt(0) == '*')
                            return;

                        FirebaseCrashlytics.getInstance().recordException(e);

                        AlertDialog.show(this, getString(R.string.error), e.getMessage());
                    }
                }
            } else {
                saveNew();
            }
        }
        catch (Exception e) {
            // Any other failure from either path is recorded and its message shown as a toast.
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private int getProfileIdForSave() {
        // The profile spinner decides only while its section is visible and it holds a profile
        // with an id above 0; otherwise the current profile is used.
        if (profileSection.getVisibility() == View.VISIBLE) {
            SpinnerManager<Profile> manager = profileManager;
            if (manager != null && manager.getSelectedItem() != null && profileManager.getSelectedItem().getProfileId() > 0) {
                return profileManager.getSelectedItem().getProfileId();
            }
        }
        return ProfileManager.getInstance().getCurrentProfileId();
    }

    private void createDatePickers() {
        // DatePickerDialog months start at 0 while Joda and date4j months start at 1, hence the
        // minus one.
        dataDialog = new DatePickerDialog(this, onDateSetData, initialDate.getYear(), initialDate.getMonthOfYear() - 1, initialDate.getDayOfMonth());
        dataLancamentoDialog = new DatePickerDialog(this, onDateSetLancamento, lancamentoDateTime.getYear().intValue(), lancamentoDateTime.getMonth().intValue() - 1, lancamentoDateTime.getDay().intValue());
        dataEfetivaDialog = new DatePickerDialog(this, onDateSetEfetiva, paymentDate.getYear(), paymentDate.getMonthOfYear() - 1, paymentDate.getDayOfMonth());
    }

    private void addToValor(double plus) {
        MfEditText valor = valorInput;
        // Adds to the current amount rather than replacing it.
        valor.setValor(valor.getValor() + plus);
    }

    private void showStatisticsTip(CompoundButton check, boolean isChecked) {
        // The tip appears once, the first time the statistics box is ticked.
        if (isChecked && !Prefs.getBoolean("tip_considerar_estatisticas_rec", false)) {
            Prefs.putBoolean("tip_considerar_estatisticas_rec", true);
            AlertDialog.show(this, getString(R.string.dica), getString(R.string.dica_nao_considerar_estatisticas));
        }
    }

    private boolean onDescriptionEditorAction(TextView view, int actionId, KeyEvent event) {
        // 5 and 6 are EditorInfo.IME_ACTION_NEXT and IME_ACTION_DONE. Both move on through
        // valorInput.performClick, which opens the calculator when the decimal-field preference is
        // off; other actions fall through to the default handling.
        if (actionId != 5 && actionId != 6) {
            return false;
        }
        valorInput.performClick();
        return true;
    }

    private void onDeleteImageConfirmed(DialogInterface dialogInterface, int which) {
        // The stored path is cleared only when the file still exists. Either way the view is
        // hidden, and the next save clears the attachment.
        if (AttachmentsUtil.fileExists(this, editedReceita.getDriveId())) {
            saveAttachmentPath(null);
        }
        imagemAnexoView.setVisibility(View.GONE);
        semAnexoView.setVisibility(View.VISIBLE);
    }

    private void onKeepImageDialog(DialogInterface dialogInterface, int i) {
        // Handles the dialog's other button.
        imagemAnexoView.setVisibility(View.GONE);
        semAnexoView.setVisibility(View.VISIBLE);
    }

    // Copies the form into editedReceita and hands off to saveInBackground. A copy is taken before
    // any change so Receitas gets both the previous and the new state. It returns without saving
    // when no account is selected.
    private void updateReceitaFromForm(Integer parcelaInicial, boolean atualizarParcelasFuturas) {
        if (contaManager.getSelectedItem() == null) return;

        Receita receita = (Receita) editedReceita.copiar();

        // For fixed records the original date keeps its month but moves to the day chosen in the
        // form, through adjustDayOfMonth.
        if (editedReceita.isRecorrenciaFixa()) {
            LocalDate dataOriginal = DateUtils.toLocalDate(editedReceita.getDataOriginal());

            LocalDate novaData = DateUtils.adjustDayOfMonth(dataOriginal, initialDate.getDayOfMonth());

            editedReceita.setDataOriginal(novaData.toDate());
        }

        editedReceita.setDataVencimento(initialDate.toDate());

        // retirar possíveis espaços da descrição
        descricaoInput.setText(descricaoInput.getText().toString().trim());

        String descricao = DataParameter.stripQuotes(descricaoInput.getText().toString());

        // An empty description falls back to the subcategory name, or to the category name when
        // the subcategory is the default one.
        if (descricao.isEmpty()) {
            if (!subcategoriaManager.getSelectedItem().isPadrao()) {
                editedReceita.setDescricao(subcategoriaManager.getSelectedItem().getNome());
            } else {
                editedReceita.setDescricao(categoriaManager.getSelectedItem().getNome());
            }
        }
        else {
            editedReceita.setDescricao(StringUtils.capitalize(descricao));
        }

        editedReceita.setProfileId(getProfileIdForSave());

        // tipoSpinner position 0 turns auto-settle off, 1 turns it on at the start of the day, and
        // any other position turns it on without that.
        editedReceita.setEfetivarAutomaticamente(tipoSpinner.getSelectedItemPosition() != 0);
        editedReceita.setEfetivarInicioDia(tipoSpinner.getSelectedItemPosition() == 1);

        editedReceita.setValor(valorInput.getValor());
        editedReceita.setCategoria((CategoriaReceita) categoriaManager.getSelectedItem());
        editedReceita.setSubcategoria((SubcategoriaReceita) subcategoriaManager.getSelectedItem());
        editedReceita.setConta(contaManager.getSelectedItem());

        editedReceita.setConsiderarConta(!naoConsiderarCheckBox.isChecked());
        editedReceita.setEfetivada(efetivadaToggleGroup.getCheckedButtonId() == R.id.buttonEfetivada);
        editedReceita.setDataLancamento(DateUtils.toDate(lancamentoDateTime));
        // atualizar a data de efetivação da transação
        editedReceita.setDataEfetivacao(editedReceita.isEfetivada() ? paymentDate.toDate() : null);
        editedReceita.setObs(observacaoInput.getText().toString());

        editedReceita.setNaoConsiderarEstatistica(estatisticasCheckBox.isChecked());

        editedReceita.setRepetir(!naoRepetirCheckBox.isChecked());

        // inserir observação de atraso, se necessário
        if (editedReceita.isVencida() && Prefs.getBoolean("CHK_OBS_AUTOMATICA_RECEITA", false)) {
            editedReceita.setObs(editedReceita.getObs()
                    + "\n"
                    + getString(R.string.atraso_recebimento)
                    + "\n"
                    + getString(R.string.recebido)
                    + " " + DateUtils.DATE_FORMAT.format(editedReceita.getDataEfetivacao())
                    + ". " + getString(R.string.dias_atraso) + ": " + editedReceita.getDiferencaDias());
        }

        // remover o comprovante caso nenhum esteja sendo exibido
        if (imagemAnexoView.getVisibility() != View.VISIBLE && pdfAnexoView.getVisibility() != View.VISIBLE) {
            editedReceita.setFileName("");
            editedReceita.setMimeType("");
        } else if (imageUri != null) {
            DocumentFile documentFile = AttachmentsUtil.fromUri(this, imageUri);
            if (documentFile != null && documentFile.exists()) {
                editedReceita.setFileName(documentFile.getUri().toString());
                editedReceita.setMimeType("");
            }
        } else if (magicalCamera.getBitmap() != null) {
            String filename = FileUtils.makeTimestampedName(editedReceita.getDescricao());
            File file = FileUtils.saveBitmap(magicalCamera.getBitmap(), Bitmap.CompressFormat.PNG, 100, getExternalFilesDir(null), filename);
            if (file == null)
                runOnUiThread(() -> showImageSaveError());
            else {
                DocumentFile documentFile = AttachmentsUtil.copyToAppDirectory(this, DocumentFile.fromFile(file));

                if (documentFile != null && documentFile.exists()) {
                    editedReceita.setFileName(documentFile.getUri().toString());
                    editedReceita.setMimeType("");
                }
            }
        } else if (pdfUri != null) {
            try {
                DocumentFile documentFile = AttachmentsUtil.fromUri(this, pdfUri);

                if (documentFile != null) {
                    editedReceita.setFileName(documentFile.getUri().toString());
                    editedReceita.setMimeType("");
                }
            } catch (Exception e) {
                Toast.makeText(this, R.string.aviso_erro_salvar_imagem, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else
            Toast.makeText(this, R.string.aviso_permissao_salvar_imagem, Toast.LENGTH_SHORT).show();

        // alterar o index da categoria em background
        updateCategoriaCounters(editedReceita.getCategoria(), editedReceita.getSubcategoria());

        // disparar a atualização em background
        saveInBackground(receita, parcelaInicial, atualizarParcelasFuturas);
    }

    private void showImageSaveError() {
        Toast.makeText(this, R.string.aviso_erro_salvar_imagem, Toast.LENGTH_LONG).show();
    }

    // Combines the picked day with the current time of day. Picker month 2 becomes month 3 in
    // Joda, and the result goes through dateFormat text into a date4j DateTime.
    private void onLancamentoDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        LocalTime time = LocalTime.now();
        LocalDateTime dateTime = new LocalDateTime(year, monthOfYear + 1, dayOfMonth, time.getHourOfDay(), time.getMinuteOfHour(), time.getSecondOfMinute());
        lancamentoDateTime = new DateTime(dateFormat.format(dateTime.toDate()));
        DateUtils.setDateText(dataLancamentoInput, DateUtils.toDate(lancamentoDateTime), false);
    }

    // Sets the due date from the main date picker. For a new record it also updates the received
    // toggle and copies the same day into the received date.
    private void onPdfDateSetFromDatePicker(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // como o mês começa em zero, então ajustar para isso
        LocalTime time = LocalTime.now();
        LocalDateTime dateTime = new LocalDateTime(year, monthOfYear + 1, dayOfMonth, time.getHourOfDay(), time.getMinuteOfHour(), time.getSecondOfMinute());

        try {
            initialDate = dateTime.toLocalDate();
            DateUtils.setDateText(dataInput, initialDate.toDate(), false);

            // caso não esteja editando, então definir a data de efetivação
            if (!isEditing) {
                LocalDate now = LocalDate.now();
                // se foi escolhida uma data superior a atual, então manter 'Pendente' selecionado
                efetivadaToggleGroup.check(initialDate.isAfter(now) ? R.id.buttonPendente : R.id.buttonEfetivada);
                // Reuses the received-date listener so paymentDate and its field follow the new
                // due date.
                onDateSetEfetiva.onDateSet(view, year, monthOfYear, dayOfMonth);
            }
        } catch (Exception e) {
            UIUtils.dismissProgressDialog();
            AlertDialog.show(this, getString(R.string.error), getString(R.string.erro_data));
        }
    }

    private void onContaSelected(int position, Conta conta) {
        // force is true because the spinner already shows this account, so setSelectedConta does
        // not select it again.
        setSelectedConta(conta, true);

        // An inactive account forces the record out of the balance and locks the checkbox; an
        // active one resets the checkbox to unchecked and editable.
        if (!conta.isAtiva()) {
            naoConsiderarCheckBox.setChecked(true);
            naoConsiderarCheckBox.setEnabled(false);
            contaCheckWarning.setVisibility(View.GONE);
        } else {
            naoConsiderarCheckBox.setChecked(false);
            naoConsiderarCheckBox.setEnabled(true);
        }
    }

    private void onRecurrenceOptionSelected(int index, String[] names, String name) {
        try {
            // The index of the chosen option (0, 1 or 2, in the order of names) goes in as
            // parcelaInicial, with atualizarParcelasFuturas false.
            updateReceitaFromForm(index, false);

        } catch (Exception e) {
            UIUtils.dismissProgressDialog();
            if (e.getMessage() == null || e.getMessage().charAt(0) == '*')
                return;
            FirebaseCrashlytics.getInstance().recordException(e);

            AlertDialog.show(this, getString(R.string.error), e.getMessage());
        }
    }

    // Sets the received date from its picker, at day precision; the time of day is dropped by
    // toLocalDate.
    private void onEfetivaDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // como o mês começa em zero, então ajustar para isso
        LocalTime time = LocalTime.now();
        LocalDateTime dateTime = new LocalDateTime(year, monthOfYear + 1, dayOfMonth, time.getHourOfDay(), time.getMinuteOfHour(), time.getSecondOfMinute());
        paymentDate = dateTime.toLocalDate();

        // mostrar a data de recebimento
        DateUtils.setDateText(dataEfetivaInput, paymentDate.toDate(), false);
    }

    private void onUpdateOnlyThisMonth(DialogInterface dialog, int which) {
        try {
            // "Only this month": true makes saveInBackground keep the previous value for the
            // following months.
            updateReceitaFromForm(null, true);
        } catch (Exception e) {
            UIUtils.dismissProgressDialog();
            if (e.getMessage() == null || e.getMessage().charAt(0) == '*')
                return;
            FirebaseCrashlytics.getInstance().recordException(e);

            AlertDialog.show(this, getString(R.string.error), e.getMessage());
        }
    }

    private void onUpdateThisAndNext(DialogInterface dialog, int which) {
        try {
            // "This month and next": false lets the new value carry forward.
            updateReceitaFromForm(null, false);
        } catch (Exception e) {
            UIUtils.dismissProgressDialog();
            if (e.getMessage() == null || e.getMessage().charAt(0) == '*')
                return;
            FirebaseCrashlytics.getInstance().recordException(e);

            AlertDialog.show(this, getString(R.string.error), e.getMessage());
        }
    }

    // The warning shows only for a visible, selected, active account with the checkbox ticked.
    private void onContaPadraoChecked(CompoundButton check, boolean isChecked) {
        // somente mostrar o alerta se a conta estiver visível e selecionada
        if (contaManager == null || contaManager.getSpinner() == null || contaManager.getSpinner().getVisibility() == View.GONE || contaManager.getSelectedItem() == null) {
            contaCheckWarning.setVisibility(View.GONE);
            return;
        }

        contaCheckWarning.setVisibility(contaManager.getSelectedItem().isAtiva() && isChecked ? View.VISIBLE : View.GONE);
    }

    private void onConfirmSaveZeroValue(DialogInterface dialogInterface, int option) {
        save();
    }

    private void onCancelZeroValue(DialogInterface dialogInterface, int option) {
        onClick(valorInput);
    }

    // Applies a suggestion, either straight away or after a dialog in which the user picks which
    // parts to keep. Account autofill follows bit 8 of flagsOptions.
    private void applySuggestion(SuggestionCatSub ref, boolean autoFillValue, boolean showKeepDataDialog) {
        boolean autoFillConta = (flagsOptions & 8) == 8;

        if (showKeepDataDialog) {
            String[] items = {getString(R.string.descricao), getString(R.string.valor), getString(R.string.categoria_subcategoria), getString(R.string.conta)};
            // The dialog starts from the current fill settings. Each checkbox edits this array in
            // place, and the array is read by onKeepDataConfirmed in the same order as the items.
            final boolean[] checkedItems = {true, autoFillValue, true, autoFillConta};

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.manter_dados);
            builder.setMultiChoiceItems(items, checkedItems, (dialog, which, isChecked) -> checkedItems[which] = isChecked);
            builder.setPositiveButton(R.string.continuar, (dialog, which) -> onKeepDataConfirmed(ref, checkedItems, dialog, which));
            builder.setNegativeButton(R.string.btn_cancel, null);
            builder.show();
        } else {
            fillFromSuggestion(ref, true, autoFillValue, true, autoFillConta);
        }
    }

    private void onKeepDataConfirmed(SuggestionCatSub ref, boolean[] items, DialogInterface dialogInterface, int option) {
        // The array order matches the items: description, value, category and subcategory,
        // account.
        fillFromSuggestion(ref, items[0], items[1], items[2], items[3]);
    }

    // A profile change resets the first-load flags and drops any pending category, so the
    // category, account and sonho lists reload and preselect for the new profile. The default
    // account is looked up for the received date.
    private void onProfileSelected(ContaSpinnerAdaper adapter, int profileIndex, Profile profile) {
        contaFirstLoad = true;
        pendingCategoria = null;
        firstLoad = true;
        Contas contas = new Contas();
        conta = contas.findContaPadrao(getProfileIdForSave(), paymentDate.toDate());
        contas.dispose();
        categoriaAdapter.restartLoading();
        adapter.restartLoading();
        if (sonhoAdapter != null)
            sonhoAdapter.restartLoading();

        setupSuggestions();
    }

    /**
     * Atualiza a receita editada; para receitas fixas com atualizarParcelasFuturas ("apenas este
     * mês"), o novo valor vale só no mês de referência e o mês seguinte mantém o anterior.
     */
    @Background
    void saveInBackground(Receita receitaAnterior, Integer parcelaInicial, boolean atualizarParcelasFuturas) {
        try {
            Receitas receitas = new Receitas();
            // Fixed income, "only this month": the record is first saved with the previous value,
            // then atualizarValor puts the new value (oldValue) in monthStart's month alone and
            // keeps the previous value for the next month. Otherwise ("this and next") that month's
            // new value carries on to the following months that hold no value of their own.
            if (editedReceita.isRecorrenciaFixa() && atualizarParcelasFuturas) {
                double oldValue = editedReceita.getValor();
                editedReceita.setValor(receitaAnterior.getValor());
                // monthStart is the month the screen was opened for. When editing, it defaults to
                // the first day of the due month.
                receitas.atualizarReceita(receitaAnterior, editedReceita, parcelaInicial, monthStart.toDate());
                receitas.atualizarValor(editedReceita, oldValue, false, true, monthStart.toDate());
            } else
                receitas.atualizarReceita(receitaAnterior, editedReceita, parcelaInicial, monthStart.toDate());

            receitas.dispose();

            // @Background runs this method off the UI thread, so the toast and finish go through
            // runOnUiThread.
            runOnUiThread(() -> {
                showReceitaUpdatedAndFinish();
            });
        } catch (Exception e) {
            runOnUiThread(() -> {
                showError(e);
            });
        }
    }

    private void showError(Exception e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void showReceitaUpdatedAndFinish() {
        Toast.makeText(this, getString(R.string.receita) + " " + getString(R.string.atualizada) + " " + getString(R.string.com_sucesso), Toast.LENGTH_SHORT).show();
        finish();
    }

    // Validates the installment fields, builds a new record from the form, stores it either as one
    // record or as installments, and then records a sonho deposit when one is selected.
    private void saveNew() {
        Integer numeroParcelas = NumberUtil.parseInteger(Objects.requireNonNull(numeroParcelasInput.getText()).toString());
        Integer parcelaInicial = NumberUtil.parseInteger(Objects.requireNonNull(parcelaInicialInput.getText()).toString());
        boolean hasError = false;
        // Default interval of 1 day, used when no installment branch sets another.
        int intervaloDias = 1;
        if (categoriaManager.getSelectedItem() == null || subcategoriaManager.getSelectedItem() == null) {
            Toast.makeText(this, getString(R.string.nao_foi_possivel_definir_categorias), Toast.LENGTH_SHORT).show();
            return;
        } else if (isParcelada()) {
            // A null count is reported as required.
            if (numeroParcelas == null) {
                numeroParcelasInput.setError(getString(R.string.obrigatorio));
                hasError = true;
            } else if (numeroParcelas > 1) {
                // A missing or non-positive start installment becomes 1, both in the value and in
                // the field.
                if (parcelaInicial == null || parcelaInicial <= 0) {
                    parcelaInicial = 1;
                    parcelaInicialInput.setText("1");
                }

                // The start must be below the count: 5 installments starting at 5 are rejected,
                // while starting at 4 saves installment 4 and then generates 5.
                if (parcelaInicial >= numeroParcelas) {
                    AlertDialog.createFromResIds(
                            this,
                            R.string.error,
                            R.string.erro_num_parcela_inicial_invalido
                    );
                    return;
                }
                // intervaloSpinner positions to days: 0 to 30, 1 to 1, 2 to 7, 3 to 90, 4 to 365;
                // position 5 reads the days field, and unreadable text falls back to 1.
                switch (intervaloSpinner.getSelectedItemPosition()) {
                    case 0:
                        intervaloDias = 30;
                        break;
                    case 1:
                        intervaloDias = 1;
                        break;
                    case 2:
                        intervaloDias = 7;
                        break;
                    case 3:
                        intervaloDias = 90;
                        break;
                    case 4:
                        intervaloDias = 365;
                        break;
                    default:
                        try {
                            intervaloDias = Integer.parseInt(Objects.requireNonNull(intervaloDiasInput.getText()).toString());
                        } catch (Exception intervaloParseException) {
                            intervaloDias = 1;
                        }
                }
            } else {
                // An installment count of 1 or less is rejected.
                hasError = true;
                numeroParcelasInput.setError(getString(R.string.numero_parcelas_alert));
            }
        } else {
            // Non-installment records store 0, which sends them to the single-record save below.
            numeroParcelas = 0;
        }

        if (hasError)
            return;

        // Without an account nothing is saved and no message is shown.
        if (contaManager.getSelectedItem() == null) {
            return;
        }

        editedReceita = new Receita();

        editedReceita.setValor(valorInput.getValor());
        // Recurrence code: M for fixed monthly (position 2), P for installments (position 1), N
        // otherwise.
        if (isRecorrenteFixa())
            editedReceita.setRecorrencia("M");
        else if (isParcelada())
            editedReceita.setRecorrencia("P");
        else
            editedReceita.setRecorrencia("N");

        // Unlike the edit path, the text is trimmed before the quotes are stripped.
        String descricao = DataParameter.stripQuotes(descricaoInput.getText().toString().trim());
        if (descricao.isEmpty()) {
            if (!subcategoriaManager.getSelectedItem().isPadrao()) {
                editedReceita.setDescricao(subcategoriaManager.getSelectedItem().getNome());
            } else {
                editedReceita.setDescricao(categoriaManager.getSelectedItem().getNome());
            }
        } else
            editedReceita.setDescricao(StringUtils.capitalize(descricao));

        editedReceita.setProfileId(getProfileIdForSave());

        editedReceita.setEfetivarAutomaticamente(tipoSpinner.getSelectedItemPosition() != 0);
        editedReceita.setEfetivarInicioDia(tipoSpinner.getSelectedItemPosition() == 1);

        // parcelaInicial is null or unchecked for non-installment records.
        editedReceita.setNumeroParcela(parcelaInicial);
        editedReceita.setNumeroParcelas(numeroParcelas);
        editedReceita.setIntervalo(intervaloDias);
        editedReceita.setDataLancamento(DateUtils.toDate(lancamentoDateTime));
        editedReceita.setCategoria((CategoriaReceita) categoriaManager.getSelectedItem());
        editedReceita.setSubcategoria((SubcategoriaReceita) subcategoriaManager.getSelectedItem());

        editedReceita.setEfetivada(efetivadaToggleGroup.getCheckedButtonId() == R.id.buttonEfetivada);
        editedReceita.setDataEfetivacao(editedReceita.isEfetivada() ? paymentDate.toDate() : null);
        editedReceita.setConta(contaManager.getSelectedItem());
        editedReceita.setDataVencimento(initialDate.toDate());
        editedReceita.setConta(contaManager.getSelectedItem());
        editedReceita.setConsiderarConta(!naoConsiderarCheckBox.isChecked());
        editedReceita.setObs(observacaoInput.getText().toString());
        editedReceita.setNaoConsiderarEstatistica(estatisticasCheckBox.isChecked());
        editedReceita.setRepetir(!naoRepetirCheckBox.isChecked());

        // inserir observação de atraso, se necessário
        if (editedReceita.isVencida() && Prefs.getBoolean("CHK_OBS_AUTOMATICA_RECEITA", false)) {
            editedReceita.setObs(editedReceita.getObs()
                    + "\n"
                    + getString(R.string.atraso_recebimento)
                    + "\n"
                    + getString(R.string.recebido)
                    + " " + DateUtils.DATE_FORMAT.format(editedReceita.getDataEfetivacao())
                    + ". " + getString(R.string.dias_atraso) + ": " + editedReceita.getDiferencaDias());
        }

        // An attachment counts only when its view is showing and its source is set, so a removed
        // attachment is not saved.
        boolean mostrarComprovante = imagemAnexoView.getVisibility() == View.VISIBLE
                && ((magicalCamera.getBitmap() != null) || imageUri != null);

        boolean mostrarPDF = pdfAnexoView.getVisibility() == View.VISIBLE
                && pdfUri != null;

        if (mostrarComprovante || mostrarPDF) {
            // A picked image wins over a camera photo.
            if (mostrarComprovante && imageUri != null) {
                DocumentFile documentFile = AttachmentsUtil.fromUri(this, imageUri);
                if (documentFile != null && documentFile.exists())
                    editedReceita.setFileName(documentFile.getUri().toString());
            }

            else if (mostrarComprovante) {
                String fileName = FileUtils.makeTimestampedName(editedReceita.getDescricao());

                // sempre salvar como PNG
                File file = FileUtils.saveBitmap(magicalCamera.getBitmap(), Bitmap.CompressFormat.PNG, 100, getExternalFilesDir(null), fileName);
                if (file == null) {
                    runOnUiThread(() -> showImageSaveErrorAsync());
                } else {
                    DocumentFile documentFile = AttachmentsUtil.copyToAppDirectory(this, DocumentFile.fromFile(file));
                    if (documentFile != null && documentFile.exists())
                        editedReceita.setFileName(documentFile.getUri().toString());
                }
            }

            // caso seja um PDF
            else {
                try {
                    DocumentFile documentFile = AttachmentsUtil.fromUri(this, pdfUri);
                    if (documentFile != null)
                        editedReceita.setFileName(documentFile.getUri().toString());
                } catch (Exception e) {
                    runOnUiThread(() -> showAttachmentSaveError());

                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

        }

        updateCategoriaCounters(editedReceita.getCategoria(), editedReceita.getSubcategoria());

        // guardar a receita salva, pois o formulário pode ser limpo logo abaixo
        Receita novaReceita = editedReceita;

        // Installments always have a count of at least 2 here. With the total option, the value is
        // split: 300 over 3 installments gives 100 each, and 100 over 3 gives 33.333.
        if (numeroParcelas > 1) {

            // definir o valor da parcela caso o valor total tenha sido informado
            if (parcelasToggleGroup.getCheckedButtonId() == R.id.buttonValorTotal)
                editedReceita.setValor(valorInput.getValor() / numeroParcelas.intValue());
            else
                editedReceita.setValor(valorInput.getValor());

            // The progress dialog is closed in onSaveSuccess once generateRecurrences finishes.
            UIUtils.showProgressDialog(this, getString(R.string.salvando) + " ...");
            // The interval spinner position is the date step type, and the keep-attachment box
            // decides whether later installments keep the file.
            generateRecurrences(editedReceita, intervaloSpinner.getSelectedItemPosition(), atualizarFuturasCheckBox.isChecked());
        } else {

            // salvar a receita (apenas uma)
            Receitas receitas = new Receitas();
            receitas.salvar(editedReceita);
            receitas.dispose();

            String message = getString(R.string.receita) + " " + getString(R.string.salvo) + " " + getString(R.string.com_sucesso);
            // With the keep-open box ticked, the screen stays open, shows a snackbar and resets
            // for the next entry.
            if (salvarNovaCheckBox.isChecked()) {
                UIUtils.showSnackbar(getContentView(), message);
                resetForm();
            } else {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                finish();
            }

            // novaReceita still holds the saved record even after resetForm clears editedReceita.
            if (novaReceita != null && !TextUtils.isEmpty(novaReceita.getDriveId())) {
                UpdaloadComprovantesReceiver.schedule(this);
            }
        }

        // caso tenha um depósito, salve ele também
        if (sonhoSection.getVisibility() == View.VISIBLE
                && sonhoManager.getSelectedItem() != null
                && sonhoManager.getSelectedItem().getIdVinculado() != -1L) {
            Sonhos sonhos = new Sonhos();
            SonhoDeposito deposito = new SonhoDeposito();
            deposito.setIdSonho(sonhoManager.getSelectedItem().getIdVinculado());
            deposito.setValor(novaReceita.getValor());
            deposito.setFixo(novaReceita.isRecorrenciaFixa());
            deposito.setData(novaReceita.getDataVencimento());

            sonhos.addDepositoToSonho(sonhoManager.getSelectedItem(), deposito);
            sonhos.disposeDataAccess();
            Toast.makeText(this, getString(R.string.deposito_realizado)
                    + " " + sonhoManager.getSelectedItem().getDescricao(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showAttachmentSaveError() {
        Toast.makeText(this, R.string.aviso_erro_salvar_imagem, Toast.LENGTH_LONG).show();
    }

    private void showImageSaveErrorAsync() {
        Toast.makeText(this, R.string.aviso_erro_salvar_imagem, Toast.LENGTH_LONG).show();
    }

    // Returns the form to new-record defaults after a kept-open save. The current account is kept,
    // and only a null account is replaced with the profile default. The date pickers are rebuilt
    // because their starting dates changed.
    private void resetForm() {
        descricaoInput.setText("");
        valorInput.setValor(0);
        efetivadaToggleGroup.check(R.id.buttonEfetivada);
        naoConsiderarCheckBox.setChecked(false);
        naoConsiderarCheckBox.setEnabled(true);
        tipoSpinner.setSelection(0);
        observacaoInput.setText("");
        contaInativaNotification.setVisibility(View.GONE);
        editedReceita = null;
        skipFocusClear = false;
        repetirSpinner.setSelection(0);
        intervaloSpinner.setSelection(0);
        intervaloDiasInput.setText("");
        numeroParcelasInput.setText("");
        parcelasToggleGroup.setVisibility(View.GONE);
        parcelasToggleGroup.check(R.id.buttonValorTotal);
        salvarNovaCheckBox.setChecked(false);

        categoriaManager.selectItem(null);

        paymentDate = initialDate = LocalDate.now();
        DateUtils.setDateText(dataInput, initialDate.toDate(), false);

        // a hora é definida como sendo a hora local
        lancamentoDateTime = DateTime.now(TimeZone.getDefault());
        DateUtils.setDateText(dataLancamentoInput, DateUtils.toDate(lancamentoDateTime), false);

        DateUtils.setDateText(dataEfetivaInput, paymentDate.toDate(), false);

        // pegar a conta padrão se não houver uma conta definida
        if (conta == null) {
            Contas contas = new Contas();
            conta = contas.findContaPadrao(getProfileIdForSave(), initialDate.toDate());
            contas.dispose();
        }

        // The account's active state decides whether it counts toward the balance and whether that
        // box can be changed.
        if (conta != null) {
            selectContaById(conta.getId());
            naoConsiderarCheckBox.setChecked(!conta.isAtiva());
            naoConsiderarCheckBox.setEnabled(conta.isAtiva());
        }

        if (Prefs.getBoolean("SHOW_KEYBOARD_NEW_TRANSACTION", false)) {
            descricaoInput.requestFocus();
        }

        // Rebuilt because each dialog keeps the date it was constructed with.
        createDatePickers();

        // reaplicar as sugestões
        setupSuggestions();
    }

    // Shows the attachment fetched in the background. A null file, or one missing its name or
    // type, leaves only the empty attachment view.
    private void onDriveFileLoaded(DocumentFile file) {
        if (file != null) {
            if (file.getName() == null || file.getType() == null) {
                imagemAnexoView.setVisibility(View.GONE);
                pdfAnexoView.setVisibility(View.GONE);
                semAnexoView.setVisibility(View.VISIBLE);
            } else {
                if (file.getName().toLowerCase().endsWith(".pdf")
                        || file.getType().contains("pdf")) {
                    pdfNameText.setText(file.getName());
                    pdfAnexoView.setVisibility(View.VISIBLE);
                } else {
                    imagemAnexoView.setVisibility(View.VISIBLE);
                    anexoNameText.setText(file.getName());
                    Glide.with(this).load(file.getUri()).into(anexoImageView);
                }
                semAnexoView.setVisibility(View.GONE);

                // salvar o uri do arquivo baixado caso o comprovante não seja um documento local
                if (!DocumentFile.isDocumentUri(this, Uri.parse(editedReceita.getDriveId()))) {
                    saveAttachmentPath(file.getUri().toString());
                }
            }
        } else {
            imagemAnexoView.setVisibility(View.GONE);
            pdfAnexoView.setVisibility(View.GONE);
            semAnexoView.setVisibility(View.VISIBLE);
        }
    }

    private void openHashtagSearch(String hashtag) {
        // Opens the income list searching for the tag with # added, in the month of the due date.
        ReceitasActivity_.intent(this)
            .pesquisa("#" + hashtag)
            .dataReferencia(initialDate.toDate())
            .start();
    }

    private void showImageAttachment(DocumentFile doc) {
        // Glide refuses loads for a destroyed activity, so a result that arrives late is ignored.
        if (doc != null && !isDestroyed()) {
            semAnexoView.setVisibility(View.GONE);
            imagemAnexoView.setVisibility(View.VISIBLE);
            atualizarFuturasCheckBox.setVisibility(isEditing || !isParcelada() ? View.GONE : View.VISIBLE);
            Glide.with(this).load(doc.getUri()).into(anexoImageView);
            anexoNameText.setText(doc.getName());
        }
    }

    // Runs on a background thread. It saves the first record, then reuses the same object for each
    // later installment, changing only the number, due date and received state before each save.
    @Background
    void generateRecurrences(Receita originalReceita, int tipo, boolean manterAnteriores) {
        Receitas receitas = new Receitas();

        // Every installment is saved with this idOrigem, read from getNextId before the first
        // save.
        originalReceita.setIdOrigem(receitas.getNextId());

        // With 5 installments starting at 2, parcelas is 6 and the loop runs i = 3, 4, 5 after
        // installment 2 is saved.
        int parcelas = originalReceita.getNumeroParcelas().intValue() + 1;
        int firstInstallment = originalReceita.getNumeroParcela().intValue() + 1;

        receitas.salvar(originalReceita);

        // remover o comprovante das demais parcelas
        if (!manterAnteriores) {
            // Clearing happens after the first save, so only the first installment keeps the file.
            originalReceita.setFileName("");
            originalReceita.setMimeType("");
        }

        // em cada uma das recorrências, atualizar o número e data de vencimento
        LocalDate hoje = LocalDate.now();

        // day is the first due day, passed to adjustDayOfMonth at each monthly, quarterly or
        // yearly step.
        LocalDate date = DateUtils.toLocalDate(originalReceita.getDataVencimento());
        int day = date.getDayOfMonth();
        for (int i = firstInstallment; i < parcelas; i++) {
            // Step per type: 0 adds a month, 2 a week, 3 three months, 4 a year; 1 and 5 fall to
            // default and add intervalo days to the previous due date, which the loop updates each
            // time.
            switch (tipo) {
                case 0:
                    date = DateUtils.adjustDayOfMonth(date.plusMonths(1), day);
                    break;
                case 2:
                    date = date.plusWeeks(1);
                    break;
                case 3:
                    date = DateUtils.adjustDayOfMonth(date.plusMonths(3), day);
                    break;
                case 4:
                    date = DateUtils.adjustDayOfMonth(date.plusYears(1), day);
                    break;
                default:
                    date = DateUtils.toLocalDate(originalReceita.getDataVencimento()).plusDays(originalReceita.getIntervalo());
                    break;
            }

            originalReceita.setDataVencimento(date.toDate());

            originalReceita.setNumeroParcela(i);

            // Installments due today or earlier are saved as received on their due date; later
            // ones are saved as pending.
            if (date.isBefore(hoje) || date.isEqual(hoje)) {
                originalReceita.setEfetivada(true);

                // atualizar a data de recebimento
                originalReceita.setDataEfetivacao(originalReceita.getDataVencimento());
            }
            else
                originalReceita.setEfetivada(false);

            receitas.salvar(originalReceita);
        }

        receitas.dispose();

        // se houver comprovante, iniciar o envio
        if (!TextUtils.isEmpty(originalReceita.getDriveId())) {
            UpdaloadComprovantesReceiver.schedule(this);
        }

        // The UI work goes back to the main thread.
        runOnUiThread(() -> onSaveSuccess());
    }

    // Same ending as the single-record save: a snackbar and reset when keeping the screen open,
    // otherwise a toast and close.
    private void onSaveSuccess() {
        UIUtils.dismissProgressDialog();
        String message = getString(R.string.receita) + " " + getString(R.string.salvo) + " " + getString(R.string.com_sucesso);
        if (salvarNovaCheckBox.isChecked()) {
            UIUtils.showSnackbar(getContentView(), message);
            resetForm();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    // Only the value label changes; saveNew reads the checked button itself when it splits the
    // value.
    private void onParcelaToggleChecked(MaterialButtonToggleGroup group, int buttonId, boolean isChecked) {

        switch (buttonId) {
            case R.id.buttonValorParcela:
                valorLabel.setText(getString(R.string.valor_parcela));
                break;
            case R.id.buttonValorTotal:
                valorLabel.setText(getString(R.string.valor_total_lancamento));
                break;
        }

    }

    private void onCategoriaSelected(int position, CategoriaReceita categoria) {
        // The subcategory list depends on the selected category, so it reloads each time the
        // category changes.
        subcategoriaAdapter.restartLoading();
    }

    private void onValorChanged(MfEditText view, double newValue) {
        // Value suggestions, slot 1 of the adapter's enabled types, stay on only while the value
        // is zero; the adapter's array is changed in place.
        if (descricaoInput.getAdapter() != null)
            ((SuggestionsAdapter) descricaoInput.getAdapter()).getEnabledTypes()[1] = newValue == 0;
    }

    // Builds a new suggestions adapter on loader id 6 each time it is called, so the filter picks
    // up the current profile. Slot 1 follows initialValor and slot 3 the account autofill bit.
    private void setupSuggestions() {
        boolean autoFillConta = (flagsOptions & 8) == 8;
        boolean[] enabledTypes = {true, initialValor == 0, true, autoFillConta, false};
        SuggestionsAdapter suggestionsAdapter = new SuggestionsAdapter(this, LoaderManager.getInstance(this), 6, enabledTypes, new Receitas());
        suggestionsAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<Filtro>() {
            @NonNull
            @Override
            public Filtro getFilter() {
                Filtro filtro = new FiltroReceita();
                filtro.setProfileId(getProfileIdForSave());
                return filtro;
            }

            @Override
            public void onDataLoaded() {
            }

            @Override
            public void onLoadStarted() {
            }
        });
        suggestionsAdapter.setOnItemClickedListener(new SuggestionsAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(View view, SuggestionCatSub suggestion, int position) {
                UIUtils.hideKeyboard(descricaoInput);
                // With CONFIRMARDADOS_AUTOCOMPLETE_REC off, a tap shows the keep-data dialog and a
                // long press fills at once; with it on, the two gestures swap.
                applySuggestion(suggestion, suggestionsAdapter.getEnabledTypes()[1], !Prefs.getBoolean("CONFIRMARDADOS_AUTOCOMPLETE_REC", false));
            }

            @Override
            public void onItemLongClicked(View view, SuggestionCatSub suggestion, int position) {
                UIUtils.hideKeyboard(descricaoInput);
                applySuggestion(suggestion, suggestionsAdapter.getEnabledTypes()[1], Prefs.getBoolean("CONFIRMARDADOS_AUTOCOMPLETE_REC", false));
            }
        });
        suggestionsAdapter.restartLoading();
        descricaoInput.setAdapter(suggestionsAdapter);
    }

    private void selectContaById(long idConta) {
        // Ids above 0 are loaded on a plain worker thread; anything else selects the first account
        // at once.
        if (idConta > 0) {
            new Thread(() -> {
                loadContaById(idConta);
            }).start();
        } else
            setSelectedConta(null, false);
    }

    private void setSelectedConta(Conta conta, boolean force) {
        // A null account, or one without an id, falls back to the first spinner entry. force skips
        // reselecting an account the spinner already shows.
        if (conta == null || conta.getId() == null) {
            contaManager.selectPosition(0);
            conta = contaManager.getSelectedItem();
        }
        else if (!force)
            contaManager.selectItem(conta);

        this.conta = conta;

        // The inactive-account banner follows the account that was applied.
        contaInativaNotification.setVisibility(conta.isAtiva() ? View.GONE : View.VISIBLE);
    }

    // Called on a worker thread. It looks the account up as of the received date, applies it on
    // the UI thread, and on failure only records the error.
    private void loadContaById(long id) {
        Contas contas = new Contas();
        try {
            final Conta conta = contas.findContaByIdAndDate(id, paymentDate.toDate());
            runOnUiThread(() -> applyContaToForm(conta));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            contas.dispose();
        }
    }

    private void applyContaToForm(Conta conta) {
        setSelectedConta(conta, false);

        // While editing, the balance checkbox keeps the stored record's setting instead of
        // following the account.
        if (conta != null && !isEditing) {
            naoConsiderarCheckBox.setChecked(!conta.isAtiva());
            naoConsiderarCheckBox.setEnabled(conta.isAtiva());
        }
    }

    private void onDeletePdfConfirmed(DialogInterface dialogInterface, int option) {
        // remover o comprovante e exibir a opção de anexar
        if (AttachmentsUtil.fileExists(this, editedReceita.getDriveId())) {
            saveAttachmentPath(null);
        }
        pdfAnexoView.setVisibility(View.GONE);
        semAnexoView.setVisibility(View.VISIBLE);
    }

    private void onKeepPdfDialog(DialogInterface dialogInterface, int i) {
        // Handles the dialog's other button.
        pdfAnexoView.setVisibility(View.GONE);
        semAnexoView.setVisibility(View.VISIBLE);
    }

    // Runs on a background thread. It writes the attachment path straight to the stored record,
    // where null clears it; it does nothing when no record is being edited, and failures are only
    // recorded.
    @Background
    void saveAttachmentPath(String path) {
        if (editedReceita == null) return;

        Receitas receitas = new Receitas();

        try {
            editedReceita.setFileName(path);
            receitas.atualizar(editedReceita);
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        } finally {
            receitas.dispose();
        }
    }

    @Override
    protected String getScreenName() {
        return "NovaReceitaActivity";
    }

    @Override
    public int getBackPressedTextRes() {
        return R.string.clique_novamente_cancelar;
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Receitas_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Receitas;
    }
}
