/*
 * Screen for creating or editing an account: when an account arrives as an extra, the form is
 * filled from it and saving updates it; otherwise saving inserts a new one. setupViews wires the
 * image, category and suggestion inputs. Category choices preset the sum checkbox, and the
 * category list reselects a pending, edited or most-used category each time it loads. Balance
 * fields open a calculator and take its result back in onActivityResult. When editing older
 * months, a background lookup of the previous month's balance raises a notice if the initial
 * balance differs from it.
 */
package cicero.minhasfinancas.activity.conta;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.CalculatorActivity;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.categorias.CategoriaContaSpinnerAdapter;
import cicero.minhasfinancas.adapter.contas.ImagemContaSpinnerAdapter;
import cicero.minhasfinancas.adapter.suggestions.ContaSuggestionAdapter;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.CategoriasConta;
import cicero.minhasfinancas.dal.ContaSaldoV2;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.dialog.categoria.DialogNovaCategoriaConta;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.entity.system.ContaImage;
import cicero.minhasfinancas.manager.LimitedFeaturesManager;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.StringUtils;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.dialog.MFToast;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.views.MfEditText;
import cicero.minhasfinancas.views.NotificationView;
import cicero.minhasfinancas.views.RobotoCheckBox;
import cicero.minhasfinancas.views.util.SpinnerManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

@SuppressLint("unused")
@EActivity
public class NovaContaActivity extends BaseActivity implements View.OnClickListener {

    @ViewById
    MaterialAutoCompleteTextView descricao;
    @ViewById
    MfEditText saldoInicial;
    @ViewById
    MfEditText dadosAdicionais;
    @ViewById
    MfEditText chequeEspecial;
    @ViewById
    NotificationView infoNotification;
    @ViewById
    NotificationView saldoNotification;

    @ViewById
    RobotoCheckBox chequeEspecialCheck;
    @ViewById
    RobotoCheckBox somarCheck;
    @ViewById
    RobotoCheckBox padraoImportacaoCheck;
    @ViewById
    CheckBox exibirTelaResumoCheck;
    @ViewById
    ScrollView scrollView;
    @ViewById
    CheckBox continuarCheck;
    @ViewById
    Spinner imageSpinner;
    @ViewById
    View profileContainer;
    /**
     * Account passed in the starting intent; non-null means edit mode, and setupViews sets editing
     * from it. clearForm nulls it after a continued insert, so later category loads fall back to
     * the most-used category.
     */
    @Extra
    Conta editingConta;
    private SpinnerManager<ContaImage> imageSpinnerManager;
    private SpinnerManager<CategoriaConta> categoriaSpinnerManager;
    SpinnerManager<Profile> profileSpinnerManager;
    private DialogNovaCategoriaConta novaCategoriaDialog;
    private CategoriaContaSpinnerAdapter categoriaAdapter;

    /**
     * Set in setupViews when an account was passed. saveConta uses it to choose between update and
     * insert, and insertConta uses it to decide whether to create a new Conta.
     */
    private boolean editing = false;
    /**
     * Category just created in the dialog, held until the reloaded category list arrives.
     * onDataLoaded selects it and clears it, and it takes priority over the edited or most-used
     * category.
     */
    private CategoriaConta pendingCategoria = null;


    /**
     * Receives the result of the new-category dialog. The category under the "categoria" key is
     * parked in pendingCategoria and the list is reloaded, because the new item can only be
     * selected once it is in the loaded data. Results with canUpdateFragment false or no bundle
     * are ignored.
     */
    ResultReceiverIon categoriaResultReceiver = new ResultReceiverIon(new ResultReceiverIon.OnResultReceiverListener() {
        @Override
        public void onResultReceived(ResultReceiverIon resultReceiver, int resultCode, Bundle resultData, boolean canUpdateFragment) {
            if (canUpdateFragment && resultData != null) {
                pendingCategoria = (CategoriaConta) resultData.get("categoria");
                categoriaAdapter.restartLoading();
            }
        }
    });

    /**
     * Click action of the caution notice: hides it and puts the previous month's balance,
     * evaluated at the edited balance's date, into the initial balance field. Nothing is persisted
     * until the user saves.
     */
    private void hideNotificationAndRestoreSaldo(Conta contaAnterior, View v) {
        saldoNotification.setVisibility(View.GONE);
        saldoInicial.setValor(contaAnterior.getSaldo().getSaldoEm(editingConta.getSaldo().getData()));
    }

    /**
     * Runs on the UI thread after checkLimitedFeatures refreshes the account count. Without basic
     * access, the screen closes with a message before a new account can be entered.
     */
    private void checkAccountLimit() {
        if (!FeaturesAccess.hasBasicAccess()) {
            Toast.makeText(this, R.string.numero_maximo_contas_calncaçado, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Prepares the form for another entry after a save with continue checked. The overdraft
     * checkbox is hidden, so insertConta stores the overdraft as inactive until something shows it
     * again.
     */
    private void clearForm() {
        imageSpinnerManager.selectPosition(0);

        continuarCheck.setChecked(false);

        descricao.setText("");
        saldoInicial.setValor(0);
        chequeEspecial.setValor(0);
        chequeEspecialCheck.setChecked(false);
        somarCheck.setChecked(false);
        categoriaSpinnerManager.selectPosition(0);
        chequeEspecialCheck.setVisibility(View.GONE);
        editingConta = null;
        exibirTelaResumoCheck.setChecked(false);
    }

    /**
     * Errors whose message starts with '*' were already shown on the field by insertConta, so only
     * other messages open an error dialog. Edits leave closing to updateConta. Inserts close the
     * screen unless continue is checked; in that case the form scrolls to the top and is reset.
     */
    private void saveConta() {
        try {
            String salvoText = String.format(" %s ", UIUtils.getString(R.string.salvo));

            if (editing) {
                updateContaSafely();
            } else {
                insertConta();
                // insertConta throws, without saving, when the name is missing, so this success
                // toast is shown only after a save.
                Toast.makeText(this, UIUtils.getString(R.string.conta) + " " + salvoText + " " + UIUtils.getString(R.string.com_sucesso), Toast.LENGTH_SHORT).show();
                if (!continuarCheck.isChecked()) {
                    finish();
                } else {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                    clearForm();
                }
            }
        } catch (Exception e) {
            UIUtils.dismissProgressDialog();
            if (e.getMessage() != null) {
                if (e.getMessage().charAt(0) != '*') {
                    AlertDialog.showMessage(this, getString(R.string.error), e.getMessage());
                }
            }
        } finally {
            UIUtils.dismissProgressDialog();
        }
    }

    /**
     * Builds a new Conta from the form and saves it. The description is trimmed and written back
     * to the field, stripped of quotes, then capitalized. An empty description takes the selected
     * category's name, so blank text with a category named Savings saves as Savings. With neither,
     * it flags the field and throws a message prefixed with '*', so saveConta shows no dialog.
     */
    private void insertConta() {
        Contas contas = new Contas();

        if (!editing) {
            editingConta = new Conta();
        }

        Log.i("Minhas Finanças", "Validando conta...");

        descricao.setText(descricao.getText().toString().trim());
        String descricaoConta = DataParameter.stripQuotes(descricao.getText().toString());

        if (descricaoConta.isEmpty()) {
            if (categoriaSpinnerManager.getSelectedItem() != null) {
                editingConta.setDescricao(categoriaSpinnerManager.getSelectedItem().getNome());
            } else {
                descricao.setError(getString(R.string.obrigatorio));
                throw new IllegalStateException("*" + getString(R.string.obrigatorio));
            }
        } else {
            editingConta.setDescricao(StringUtils.capitalize(descricaoConta));
        }

        editingConta.setDadosAdicionais(dadosAdicionais.getText().toString());
        editingConta.getSaldo().setSaldoInicial(saldoInicial.getValor());
        editingConta.getSaldo().setChequeEspecial(chequeEspecial.getValor());
        // Overdraft counts as active only when its checkbox is both checked and visible, so a
        // hidden checkbox never enables it.
        editingConta.setChequeEspecialAtivo(chequeEspecialCheck.isChecked() && chequeEspecialCheck.getVisibility() == View.VISIBLE);
        editingConta.setExibirTelaResumo(exibirTelaResumoCheck.isChecked());
        editingConta.setImageId(imageSpinnerManager.getSelectedItem().getCode());
        // The checkbox means leave out of the total, so its state is stored inverted: checked
        // saves somar as false.
        editingConta.setSomar(!somarCheck.isChecked());
        editingConta.setDataLancamento(LocalDateTime.now().toDate());
        editingConta.setProfileId(getSelectedProfileId());
        if (categoriaSpinnerManager.getSelectedItem() != null) {
            editingConta.setIdCategoria(categoriaSpinnerManager.getSelectedItem().getId());
        } else {
            // -1 marks an account with no category.
            editingConta.setIdCategoria(-1);
        }
            
        // Increment account category rate.
        CategoriasConta categoriaDal = new CategoriasConta();
        // The rate is incremented before the account is saved, even when no category is set and
        // the id is -1.
        categoriaDal.incrementRate(editingConta.getProfileId(), editingConta.getIdCategoria());
        categoriaDal.dispose();

        contas.salvarConta(editingConta);
        contas.dispose();
    }

    /**
     * Applies the form to the edited account, persists it, then shows a toast and closes. Unlike
     * insertConta, a missing description just flags the field and returns without saving. The
     * profile id and launch date are kept from the stored account.
     */
    private void updateConta() {

        Log.i("Minhas Finanças", "Validando conta...");

        descricao.setText(descricao.getText().toString().trim());
        String descricaoConta = DataParameter.stripQuotes(descricao.getText().toString());

        if (descricaoConta.isEmpty()) {
            if (categoriaSpinnerManager.getSelectedItem() != null) {
                editingConta.setDescricao(categoriaSpinnerManager.getSelectedItem().getNome());
            } else {
                descricao.setError(getString(R.string.obrigatorio));
                return;
            }
        } else {
            editingConta.setDescricao(StringUtils.capitalize(descricaoConta));
        }

        editingConta.setChequeEspecialAtivo(chequeEspecialCheck.isChecked() && chequeEspecialCheck.getVisibility() == View.VISIBLE);
        editingConta.getSaldo().setSaldoInicial(saldoInicial.getValor());
        editingConta.setDadosAdicionais(dadosAdicionais.getText().toString());
        // The old overdraft is compared before it is overwritten, so
        // ContaSaldoV2.updateChequeEspecial runs only on a change: 500 to 800 triggers it, 500 to
        // 500 does not.
        boolean atualizouChequeEspecial = false;
        if (editingConta.getSaldo().getChequeEspecial() != chequeEspecial.getValor()) {
            atualizouChequeEspecial = true;
        }
        editingConta.getSaldo().setChequeEspecial(chequeEspecial.getValor());
        editingConta.setSomar(!somarCheck.isChecked());
        editingConta.setExibirTelaResumo(exibirTelaResumoCheck.isChecked());
        editingConta.setPadraoImportacao(padraoImportacaoCheck.isChecked());
        editingConta.setImageId(imageSpinnerManager.getSelectedItem().getCode());
        if (categoriaSpinnerManager.getSelectedItem() != null) {
            editingConta.setIdCategoria(categoriaSpinnerManager.getSelectedItem().getId());
        } else {
            editingConta.setIdCategoria(-1);
        }
        
        // Increment account category rate.
        CategoriasConta categoriaDal = new CategoriasConta();
        categoriaDal.incrementRate(editingConta.getProfileId(), editingConta.getIdCategoria());
        categoriaDal.dispose();

        Contas contas = new Contas();
        // The account row is updated first; the overdraft change is then applied through
        // ContaSaldoV2 on the updated account.
        contas.atualizarConta(editingConta);
        if (atualizouChequeEspecial) {
            ContaSaldoV2 saldo = new ContaSaldoV2();
            saldo.updateChequeEspecial(editingConta);
            saldo.dispose();
        }

        contas.dispose();
        MFToast toast = new MFToast(this, MFToast.toastDuration);
        toast.setMessage(UIUtils.getString(R.string.conta) + " " + UIUtils.getString(R.string.atualizada) + " " + UIUtils.getString(R.string.com_sucesso));
        toast.show();
        finish();
    }

    /**
     * Wraps updateConta and reports result code 1 on success and 0 on failure. It shows a dialog
     * only for failures whose message does not start with '*'.
     */
    private void updateContaSafely() {
        try {
            updateConta();
            setResult(1);
        } catch (Exception e) {
            UIUtils.dismissProgressDialog();
            setResult(0);
            if (e.getMessage().charAt(0) != '*') {
                AlertDialog.showMessage(this, getString(R.string.error), e.getMessage());
            }
        }
    }

    /**
     * Uses the profile spinner only when its container is visible and it holds a selection with a
     * positive id; otherwise it falls back to ProfileManager's current profile. setupViews hides
     * the container, so in that state the current profile is used.
     */
    private int getSelectedProfileId() {
        if (profileContainer.getVisibility() == View.VISIBLE
                && profileSpinnerManager != null
                && profileSpinnerManager.getSelectedItem() != null
                && profileSpinnerManager.getSelectedItem().getProfileId() > 0)
            return profileSpinnerManager.getSelectedItem().getProfileId();

        return ProfileManager.getInstance().getProfileId();
    }

    /**
     * Image selection listener: names the account after the image only when the description is
     * still empty, then dismisses the suggestion dropdown that setting text on the autocomplete
     * field can open.
     */
    private void fillDescriptionFromImage(int position, ContaImage item) {
        if (TextUtils.isEmpty(descricao.getText().toString())) {
            descricao.setText(item.getNome());
            descricao.dismissDropDown();
        }
    }


    /**
     * Keeps the edited account's category in step with the spinner. It presets the sum checkbox by
     * comparing the category name, case-insensitively, with the localized wallet, checking and
     * savings names; other categories leave the checkbox as it was.
     */
    private void onCategoriaSelected(int position, CategoriaConta selectedItem) {

        if (editingConta != null)
            editingConta.setCategoria(selectedItem);

        // Savings accounts are left out of the total; wallet and checking accounts are added.
        if (selectedItem.getNome().toLowerCase().equals(getString(R.string.tipo_carteira).toLowerCase())) {
            somarCheck.setChecked(false);
        } else if (selectedItem.getNome().toLowerCase().equals(getString(R.string.tipo_conta_corrente).toLowerCase())) {
            somarCheck.setChecked(false);
        } else if (selectedItem.getNome().toLowerCase().equals(getString(R.string.tipo_poupanca).toLowerCase())) {
            somarCheck.setChecked(true);
        }
    }

    /**
     * Next or Done on the description field clicks the initial balance field, which opens the
     * calculator through onClick. Returning true consumes the action.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
            saldoInicial.performClick();
            return true;
        }
        return false;
    }

    /**
     * Suggestions are ContaImage items. Choosing one selects the matching image with notification,
     * which runs fillDescriptionFromImage.
     */
    private void onSuggestionClick(ContaSuggestionAdapter adapter, AdapterView<?> parent, View view, int position, long id) {
        UIUtils.hideKeyboard(descricao);

        //auto select image spinner
        ContaImage item = (ContaImage) adapter.getItem(position);
        imageSpinnerManager.selectItemWithNotify(item, true);
    }

    @Override
    protected EditText getFocusedEditText() {
        return descricao;
    }

    @Override
    protected String getScreenName() {
        return "NovaContaActivity";
    }

    /**
     * Refreshes the account count off the main thread, then checks the limit on the UI thread,
     * since the check may show a toast and finish.
     */
    @Background
    void checkLimitedFeatures() {
        LimitedFeaturesManager.getInstance().refreshAccountCount();
        runOnUiThread(() -> checkAccountLimit());
    }

    /**
     * Runs once the views are bound. The category adapter's callbacks read editingConta and
     * pendingCategoria. The edit branch sets editing before the final check, so the account limit
     * is checked only for new accounts.
     */
    @AfterViews
    void setupViews() {
        attachScrollElevation(scrollView);
        setHomeIcon(R.drawable.round_clear_white_24);

        // Looks up a dialog under the "nova_categoria" tag that openNovaCategoria uses, passing
        // the same result receiver.
        novaCategoriaDialog = (DialogNovaCategoriaConta) findBottomSheetDialog("nova_categoria", categoriaResultReceiver);

        saldoInicial.setValor(0);
        chequeEspecial.setValor(0);
        // Clicking either balance field opens the calculator instead of typing; see onClick and
        // onActivityResult.
        saldoInicial.setOnClickListener(this);
        chequeEspecial.setOnClickListener(this);

        //setup image selection
        ImagemContaSpinnerAdapter imageAdapter = new ImagemContaSpinnerAdapter(this, ContaImage.images);
        imageSpinnerManager = new SpinnerManager<>(imageSpinner);
        imageSpinnerManager.setAdapter(imageAdapter);
        imageSpinnerManager.setListener((position, selectedItem) -> fillDescriptionFromImage(position, selectedItem));

        //setup categories
        categoriaSpinnerManager = new SpinnerManager<>((Spinner) findViewById(R.id.spinnerCategoria));
        categoriaAdapter = new CategoriaContaSpinnerAdapter(this, LoaderManager.getInstance(this), 2);
        categoriaSpinnerManager.setAdapter(categoriaAdapter);
        categoriaSpinnerManager.setListener((position, selectedItem) -> onCategoriaSelected(position, selectedItem));
        categoriaAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroConta>() {
            @Override
            public void onLoadStarted() { }

            @Override
            public void onDataLoaded() {
                if(pendingCategoria != null) {
                    categoriaSpinnerManager.selectItem(pendingCategoria);
                    pendingCategoria = null;
                }
                else {
                    if (editingConta != null) {
                        categoriaSpinnerManager.selectItem(editingConta.getCategoria());
                    } else {
                        CategoriasConta categoriaDal = new CategoriasConta();
                        CategoriaConta mostUsed = categoriaDal.findMaxRateByProfile(getSelectedProfileId());
                        categoriaDal.dispose();
                        if(mostUsed != null) {
                            categoriaSpinnerManager.selectItem(mostUsed);
                        }
                    }
                }
            }

            @NonNull
            @Override
            public FiltroConta getFilter() {
                FiltroConta filtro = new FiltroConta();
                // Categories are loaded for the same profile that will own the account.
                filtro.setProfileId(getSelectedProfileId());
                return filtro;
            }
        });
        categoriaAdapter.startLoading();

        profileContainer.setVisibility(View.GONE);

        descricao.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        if (editingConta != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            UIUtils.setActivityTitleRes(this, R.string.editando_conta);

            editing = true;
            // The form is filled from the account; the sum checkbox is shown inverted, the same
            // way insertConta and updateConta store it.
            imageSpinnerManager.selectItem(ContaImage.findByCode(editingConta.getImageId()));
            continuarCheck.setVisibility(View.GONE);
            descricao.setText(editingConta.getDescricao());
            saldoInicial.setValor(editingConta.getSaldo().getSaldoInicial());
            chequeEspecial.setValor(editingConta.getSaldo().getChequeEspecial());
            somarCheck.setChecked(!editingConta.isSomar());
            chequeEspecialCheck.setChecked(editingConta.isChequeEspecialAtivo());
            padraoImportacaoCheck.setChecked(editingConta.isPadraoImportacao());
            exibirTelaResumoCheck.setChecked(editingConta.isExibirTelaResumo());
            dadosAdicionais.setText(editingConta.getDadosAdicionais());

            infoNotification.setTextNotification(getString(R.string.info_edicao_conta_cheque) + " " + DateUtils.monthNameYearFormat.format(editingConta.getSaldo().getData().toDate()));

            // Only check previous balance for old accounts
            LocalDate nextMonth = LocalDate.now().withDayOfMonth(1);
            if (editingConta.getSaldo().getData().isAfter(nextMonth)) {
                saldoInicial.setEnabled(false);
                infoNotification.setVisibility(View.GONE);
                saldoNotification.setVisibility(View.VISIBLE);
                saldoNotification.setTextNotification(R.string.info_alterar_saldo_inicial_futuro);
                saldoNotification.setNotificationType(NotificationView.NotificationType.INFO);
            } else {
                saldoNotification.setVisibility(View.GONE);
                infoNotification.setVisibility(View.VISIBLE);
                loadSaldoAnterior();
            }
        } else {
            infoNotification.setVisibility(View.GONE);
            UIUtils.setActivityTitleRes(this, R.string.nova_conta);

            // The tip on the sum checkbox appears only on the first new-account screen; the flag
            // is saved before the prompt is shown, so it does not appear again.
            if (!Prefs.getBoolean("tip_nao_somar_contas", false)) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                descricao.clearFocus();
                Prefs.putBoolean("tip_nao_somar_contas", true);
                MaterialTapTargetPrompt.Builder createPrompt = new MaterialTapTargetPrompt.Builder(NovaContaActivity.this, R.style.MaterialTapTargetPromptTheme);
                createPrompt.setTarget(somarCheck);
                createPrompt.setPrimaryTextTypeface(FontUtils.getRegularFont(this));
                createPrompt.setPrimaryText(R.string.opca_para_nao_somar);
                createPrompt.setPromptFocal(new RectanglePromptFocal());
                createPrompt.setPromptBackground(new RectanglePromptBackground());
                createPrompt.setSecondaryText(R.string.opca_para_nao_somar_tip);
                createPrompt.show();
            }

        }

        // Description suggestions come from a loader-backed adapter; picking one goes through
        // onSuggestionClick.
        final ContaSuggestionAdapter adapter = new ContaSuggestionAdapter(this, LoaderManager.getInstance(this), 6);
        adapter.startLoading();
        descricao.setAdapter(adapter);
        descricao.setOnItemClickListener((parent, view, position, id) -> onSuggestionClick(adapter, parent, view, position, id));

        if(!editing)
            checkLimitedFeatures();
    }

    @Click
    void openNovaCategoria() {
        // Opens a new dialog for the current profile; its result comes back through
        // categoriaResultReceiver.
        novaCategoriaDialog = DialogNovaCategoriaConta.newInstance(getSelectedProfileId(), null, categoriaResultReceiver);
        novaCategoriaDialog.show(getSupportFragmentManager(), "nova_categoria");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The categories screen, opened from the menu with request 4, may have changed categories,
        // so the list reloads whatever the result code.
        if (requestCode == 4 /*CategoriasContasActivity*/) {
            if (categoriaAdapter != null)
                categoriaAdapter.restartLoading();
            return;
        }

        if (resultCode != RESULT_OK) {
            return;
        }

        // Requests 3 and 2 match the fields in onClick. When the raw result extra is absent, the
        // field keeps its current value.
        if (requestCode == 3 /*CALCULATOR REQUEST*/ && data != null) {
            saldoInicial.setValor(data.getDoubleExtra("RESULT_EXTRA_RAW_RESULT", saldoInicial.getValor()));
        } else if (requestCode == 2 /*CALCULATOR REQUEST*/ && data != null) {
            chequeEspecial.setValor(data.getDoubleExtra("RESULT_EXTRA_RAW_RESULT", chequeEspecial.getValor()));
        }
    }

    @Override
    public void onBackPressed() {

        // With the double-click preference on, only a press the double-click helper counts as a
        // second click cancels; otherwise the first press does.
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
    public void onClick(View v) {

        if (v == saldoInicial) {
            CalculatorActivity.openCalculator(this, 3, saldoInicial.getValor());
        } else if (v == chequeEspecial) {
            CalculatorActivity.openCalculator(this, 2, chequeEspecial.getValor());
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_nova_conta, menu);

        // In the light theme, the save action's title is recolored by a span covering its whole
        // text.
        if (ThemeApplication.isLightTheme()) {
            MenuItem mnuSalvar = menu.findItem(R.id.action_salvar);
            final SpannableString s = new SpannableString(getString(R.string.btn_save));
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blueAccentDark)), 0, s.length(), 0);
            mnuSalvar.setTitle(s);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_salvar:
                saveConta();
                return true;
            case R.id.action_categorias:
                CategoriasContasActivity_.intentBuilder(this).startForResult(4);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // adContainer is assigned before the base onPostCreate runs, so it is already set during
        // that call.
        adContainer = findViewById(R.id.linearADS);
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Runs off the main thread: loads the same account as of one month before the edited balance's
     * date and passes it to showSaldoAlert. Lookup errors are reported to Crashlytics and leave no
     * notice; the DAO is disposed either way.
     */
    @Background
    void loadSaldoAnterior() {
        if (editingConta != null) {
            Contas contaDao = new Contas();

            try {
                Conta contaAnterior = contaDao.findContaByIdAndDate(editingConta.getId(), editingConta.getSaldo().getData().minusMonths(1).toDate());
                showSaldoAlert(contaAnterior);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            } finally {
                contaDao.dispose();
            }
        }
    }

    @UiThread
    void showSaldoAlert(Conta contaAnterior) {
        if (contaAnterior != null && editingConta != null) {
            // Warn when the initial balance differs from the previous month's balance.
            if (contaAnterior.getSaldo().getSaldoEm(editingConta.getSaldo().getData()) != editingConta.getSaldo().getSaldoInicial()) {
                if (editingConta.getSaldo().isSaldoInicialCustomizado()) {
                    saldoNotification.setVisibility(View.VISIBLE);
                    saldoNotification.setTextNotification(getString(R.string.saldo_inicial_customizado_alerta, NumberUtil.formatCurrency(contaAnterior.getSaldo().getSaldoEm(editingConta.getSaldo().getData()))));
                    saldoNotification.setNotificationType(NotificationView.NotificationType.WARN);
                    saldoNotification.setOnClickListener(null);
                } else {
                    saldoNotification.setVisibility(View.VISIBLE);
                    saldoNotification.setNotificationTitle(R.string.atencao);
                    saldoNotification.setTextNotification(getString(R.string.erro_saldo_inicial_diferente_saldo_final, NumberUtil.formatCurrency(contaAnterior.getSaldo().getSaldoEm(editingConta.getSaldo().getData()))));
                    saldoNotification.setNotificationType(NotificationView.NotificationType.CAUTION);
                    saldoNotification.setOnClickListener(v -> hideNotificationAndRestoreSaldo(contaAnterior, v));
                }
            }
        }
    }

    @Override
    public int getBackPressedTextRes() {
        return R.string.clique_novamente_cancelar;
    }
}
