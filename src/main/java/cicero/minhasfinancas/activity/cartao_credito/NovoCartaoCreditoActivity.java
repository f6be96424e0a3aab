/*
 * Builds or edits a credit card from a form and saves it through CartoesCredito. setupViews needs
 * the @ViewById fields bound. It sets editando from the cartaoCredito extra, fills the form from
 * the card or from defaults, and starts loading the account spinner. The day pickers write
 * diaVencimento and diaFechamento, and updateDias copies them into the two text fields. The save
 * menu item checks the name, shows progress and runs saveCartaoInBackground, which copies the form
 * into the entity and ends in onSaveFinished on the UI thread, either finishing with RESULT_OK or
 * showing the error.
 */
package cicero.minhasfinancas.activity.cartao_credito;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.CalculatorActivity;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.cartao_credito.CartaoImageAdapter;
import cicero.minhasfinancas.adapter.contas.ContaSpinnerAdaper;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.dialog.ColorPickerDialogFragment;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.manager.LimitedFeaturesManager;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.StringUtils;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.CircleButtonColorView;
import cicero.minhasfinancas.views.MfAutoCompleteTextView;
import cicero.minhasfinancas.views.MfCheckBox;
import cicero.minhasfinancas.views.MfEditText;
import cicero.minhasfinancas.views.NotificationView;
import cicero.minhasfinancas.views.util.SpinnerManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * Novo cartão de crédito (ou edição): nome, bandeira, banco, limite, dias de fechamento e de
 * vencimento da fatura, cor e conta que paga a fatura.
 */
@SuppressLint("Registered")
@EActivity
public class NovoCartaoCreditoActivity extends BaseActivity {

    /**
     * Request code that ties the calculator opened by openCalculator to the branch in
     * onActivityResult that writes the limit.
     */
    private static final int REQUEST_CALCULADORA = 2;

    /**
     * Card to edit, or null for a new card; when editing, saveCartaoInBackground overwrites this
     * same object from the form.
     */
    @Extra
    CartaoCredito cartaoCredito;

    /**
     * Mês a partir do qual a edição vale (as faturas anteriores ficam como estavam).
     */
    @Extra
    LocalDate dataEdicao;

    @InstanceState
    CartaoCredito cartaoCreditoAntigo;
    /**
     * Due day, 1 to 31 from the picker; 10 for a new card, replaced by the card's value when
     * editing.
     */
    @InstanceState
    int diaVencimento = 10;
    /**
     * Holds a closing day of the month, or, when checkFechamentoDinamico is checked, how many days
     * before the due day the invoice closes; 3 for a new card.
     */
    @InstanceState
    int diaFechamento = 3;

    @ViewById
    ScrollView scrollNovaFinanca;
    @ViewById
    MaterialEditText txtNumeroCartao;
    @ViewById
    Spinner spinnerImageID, spinnerTipo;
    @ViewById
    CircleButtonColorView colorFrame;
    @ViewById
    NotificationView nvEditarCartao, nvVincularConta;
    @ViewById
    CheckBox checkVencimentoDiaUtil, checkPadrao, checkTextoAlternativo;
    @ViewById
    MfAutoCompleteTextView txtNomeCartao;
    @ViewById
    MfEditText txtLimite;
    @ViewById
    TextView labelFechamento;
    @ViewById
    MfCheckBox checkFechamentoDinamico;
    @ViewById
    EditText txtDiaFechamento, txtDiaVencimento;

    /**
     * Wraps the account spinner; built in setupViews and read in saveCartaoInBackground for the
     * account that pays the invoices.
     */
    private SpinnerManager<Conta> contaManager;
    /**
     * True when a card came in as an extra; it picks update versus save and whether the form is
     * filled from the card.
     */
    private boolean editando;

    void setupViews() {
        attachScrollElevation(scrollNovaFinanca);
        setHomeIcon(R.drawable.round_clear_white_24);

        // The snapshot is taken only while cartaoCreditoAntigo is null, so a value restored after
        // recreation is kept rather than replaced.
        editando = cartaoCredito != null;
        if (editando && cartaoCreditoAntigo == null)
            cartaoCreditoAntigo = cartaoCredito.duplicate();
        // Without the extra, the edit applies from the first day of the current month; any day in
        // March gives March 1.
        if (dataEdicao == null)
            dataEdicao = LocalDate.now().withDayOfMonth(1);

        UIUtils.setTitle(this, getString(editando ? R.string.editar_cartao : R.string.novo_cartao));

        spinnerImageID.setAdapter(CartaoImageAdapter.buildBrandAdapter(this));

        // Spinner position i is Tipo ordinal i, which saveCartaoInBackground relies on. NONE gets
        // R.string.outro; the other names have underscores turned into spaces, are lowercased, and
        // then go through StringUtils.capitalize.
        CartaoCredito.Tipo[] tipos = CartaoCredito.Tipo.values();
        String[] nomesTipos = new String[tipos.length];
        for (int i = 0; i < tipos.length; i++)
            nomesTipos[i] = tipos[i] == CartaoCredito.Tipo.NONE ? getString(R.string.outro) : StringUtils.capitalize(tipos[i].name().replace('_', ' ').toLowerCase());
        spinnerTipo.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item_text, R.id.text1, nomesTipos));

        // The edit notice shows only when editing; the account notice stays hidden until
        // onDataLoaded decides.
        nvEditarCartao.setVisibility(editando ? View.VISIBLE : View.GONE);
        nvVincularConta.setVisibility(View.GONE);

        // The label follows the mode, so the same number reads either as a day of the month or as
        // a count of days before the due day.
        checkFechamentoDinamico.setOnCheckedChangeListener((buttonView, isChecked) ->
                labelFechamento.setText(isChecked ? R.string.dias_antes_vencimento : R.string.dia_fechamento));

        if (editando) {
            txtNomeCartao.setText(cartaoCredito.getNome());
            txtNumeroCartao.setText(cartaoCredito.getNumCartao());
            txtLimite.setValor(cartaoCredito.getLimite());
            colorFrame.setColor(cartaoCredito.getCor());
            diaVencimento = cartaoCredito.getDiaVencimentoFatura();
            // A positive diasFechamento marks dynamic closing, and saving writes -1 otherwise, so
            // in that case the field shows the count; otherwise it shows the fixed closing day.
            diaFechamento = cartaoCredito.getDiasFechamento() > 0 ? cartaoCredito.getDiasFechamento() : cartaoCredito.getDiaFechamentoFatura();
            checkFechamentoDinamico.setChecked(cartaoCredito.getDiasFechamento() > 0);
            checkVencimentoDiaUtil.setChecked(cartaoCredito.isVencimentoDiasUteis());
            checkPadrao.setChecked(cartaoCredito.isPadrao());
            checkTextoAlternativo.setChecked(cartaoCredito.isConsiderarTextoAlternativo());
            // The brand code is used directly as the spinner position; a negative code falls back
            // to the first entry.
            spinnerImageID.setSelection(Math.max(0, cartaoCredito.getBrandCode()));
            // If no type matches, the spinner keeps its default position.
            for (int i = 0; i < tipos.length; i++)
                if (tipos[i] == cartaoCredito.getTipo())
                    spinnerTipo.setSelection(i);
        } else {
            // A new card starts on the last type in the list.
            spinnerTipo.setSelection(tipos.length - 1);
        }
        // Runs after both branches, so the text fields show either the defaults or the card's
        // days.
        updateDias();

        contaManager = new SpinnerManager<>((Spinner) findViewById(R.id.spinnerConta));
        // Uses loader id 1 on this activity's LoaderManager; getFilter limits the list to active
        // accounts of the card's profile.
        ContaSpinnerAdaper contaAdapter = new ContaSpinnerAdaper(this, LoaderManager.getInstance(this), 1);
        contaAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroConta>() {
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
                // Selection happens here, after the load, so the account list is present to match
                // against.
                if (editando && cartaoCredito.getConta() != null)
                    contaManager.selectItem(cartaoCredito.getConta());
                // nvVincularConta is shown only when no active account was loaded.
                nvVincularConta.setVisibility(contaAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        // The adapter is attached before startLoading, so the callbacks can reach contaManager
        // when data arrives.
        contaManager.setAdapter(contaAdapter);
        contaAdapter.startLoading();
    }

    /**
     * An edited card keeps its own profile when that id is positive; new cards, or cards with no
     * profile id, use the current profile. Both the account filter and the save use this.
     */
    private int getProfileId() {
        if (editando && cartaoCredito.getProfileId() > 0)
            return cartaoCredito.getProfileId();
        return ProfileManager.getInstance().getCurrentProfileId();
    }

    private void updateDias() {
        txtDiaVencimento.setText(String.valueOf(diaVencimento));
        txtDiaFechamento.setText(String.valueOf(diaFechamento));
    }

    /**
     * Offers days 1 to 31 in a single-choice dialog. The index is zero-based, so atual 10
     * preselects index 9 and picking index 4 reports day 5. An atual of 0 or less preselects day
     * 1. The listener runs before the dialog closes.
     */
    private void escolherDia(int titulo, int atual, OnDiaEscolhido listener) {
        String[] dias = new String[31];
        for (int i = 0; i < 31; i++)
            dias[i] = String.valueOf(i + 1);
        new AlertDialog.Builder(this)
                .setTitle(titulo)
                .setSingleChoiceItems(dias, Math.max(0, atual - 1), (dialog, which) -> {
                    listener.onDia(which + 1);
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Receives the picked day, always 1 to 31.
     */
    private interface OnDiaEscolhido {
        void onDia(int dia);
    }

    @Click
    void showVencimentoDialog() {
        escolherDia(R.string.dia_vencimento, diaVencimento, dia -> {
            diaVencimento = dia;
            updateDias();
        });
    }

    @Click
    void showFechamentoDialog() {
        // Both closing modes use the same 1 to 31 list; only the title changes.
        escolherDia(checkFechamentoDinamico.isChecked() ? R.string.dias_antes_vencimento : R.string.dia_fechamento, diaFechamento, dia -> {
            diaFechamento = dia;
            updateDias();
        });
    }

    @Click
    void showAjudaTipoCartao() {
        cicero.minhasfinancas.dialog.base.AlertDialog.createFromResIds(this, R.string.tipo_cartao, R.string.ajuda_tipo_cartao).show();
    }

    @Click
    void showAjudaTextoAlternativo() {
        cicero.minhasfinancas.dialog.base.AlertDialog.createFromResIds(this, R.string.texto_alternativo, R.string.ajuda_texto_alternativo).show();
    }

    @Click
    void showAjudaVincularConta() {
        cicero.minhasfinancas.dialog.base.AlertDialog.createFromResIds(this, R.string.vincular_conta, R.string.ajuda_vincular_conta).show();
    }

    @Click
    void openCalculator() {
        // Opens the calculator seeded with the current limit; the result returns through
        // onActivityResult.
        CalculatorActivity.open(this, REQUEST_CALCULADORA, txtLimite.getValor());
    }

    @Click
    void pickColor() {
        ColorPickerDialogFragment.newInstance(color -> colorFrame.setColor(color))
                .show(getSupportFragmentManager(), "cor_cartao");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data from the calculator changes the limit, and a missing extra
        // keeps the current value; every other result goes to the base class.
        if (requestCode == REQUEST_CALCULADORA && resultCode == RESULT_OK && data != null)
            txtLimite.setValor(data.getDoubleExtra("RESULT_EXTRA_RAW_RESULT", txtLimite.getValor()));
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_novo_cartao_credito, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.action_salvar) {
            // The name is the only required field; the error is shown on it and nothing is saved.
            if (TextUtils.isEmpty(txtNomeCartao.getText().toString().trim())) {
                txtNomeCartao.setError(getString(R.string.obrigatorio));
                return true;
            }
            // Progress is shown before the background work and dismissed in onSaveFinished on both
            // success and failure.
            UIUtils.showProgress(this, getString(R.string.salvando) + " ...");
            saveCartaoInBackground();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Background
    void saveCartaoInBackground() {
        try {
            // When editing, the extra object itself is overwritten, while cartaoCreditoAntigo
            // keeps the earlier values.
            CartaoCredito cartao = editando ? cartaoCredito : new CartaoCredito();
            cartao.setProfileId(getProfileId());
            cartao.setNome(StringUtils.capitalize(txtNomeCartao.getText().toString().trim()));
            cartao.setNumCartao(txtNumeroCartao.getText() != null ? txtNumeroCartao.getText().toString() : "");
            cartao.setLimite(txtLimite.getValor());
            cartao.setCor(colorFrame.getColor());
            // The brand is stored as the spinner position, matching how setupViews selects it from
            // getBrandCode.
            cartao.setBandeira(spinnerImageID.getSelectedItemPosition());
            // Maps the position to the enum through values(); this holds because setupViews built
            // the list in that same order.
            cartao.setTipo(CartaoCredito.Tipo.values()[spinnerTipo.getSelectedItemPosition()]);
            cartao.setDiaVencimentoFatura(diaVencimento);
            if (checkFechamentoDinamico.isChecked()) {
                // Fechamento dinâmico: a fatura fecha N dias antes do vencimento.
                cartao.setDiasFechamento(diaFechamento);
                // Examples: due 10 and 3 days before gives closing day 7; due 5 and 10 days gives
                // -5, wrapped to 25; due 10 and 10 days gives 0, wrapped to 30. The wrap always
                // adds 30.
                int fechamento = diaVencimento - diaFechamento;
                cartao.setDiaFechamentoFatura(fechamento > 0 ? fechamento : fechamento + 30);
            } else {
                // -1 marks fixed closing, so the positive test in setupViews reads it back as the
                // fixed mode.
                cartao.setDiasFechamento(-1);
                cartao.setDiaFechamentoFatura(diaFechamento);
            }
            cartao.setVencimentoDiasUteis(checkVencimentoDiaUtil.isChecked());
            cartao.setPadrao(checkPadrao.isChecked());
            cartao.setConsiderarTextoAlternativo(checkTextoAlternativo.isChecked());
            Conta conta = contaManager.getSelectedItem();
            cartao.setConta(conta);
            // The id is null when no account is chosen, matching the null set by setConta.
            cartao.setIdConta(conta != null ? conta.getId() : null);
            // The chosen account pays the invoices.
            cartao.setContaVinculada(conta != null);

            // Editing passes the snapshot, the new state and dataEdicao to update; a new card goes
            // to save.
            CartoesCredito cartoes = new CartoesCredito();
            if (editando)
                cartoes.update(cartaoCreditoAntigo, cartao, dataEdicao);
            else
                cartoes.save(cartao);
            cartoes.dispose();

            // Refreshes the credit card count held by LimitedFeaturesManager after the write.
            LimitedFeaturesManager.getInstance().refreshCreditCardCount();
            onSaveFinished(null);
        } catch (Exception e) {
            // Any exception is reported to Crashlytics and then passed to onSaveFinished, which
            // shows its message.
            FirebaseCrashlytics.getInstance().recordException(e);
            onSaveFinished(e);
        }
    }

    @UiThread
    void onSaveFinished(Exception ex) {
        UIUtils.dismissProgressDialog();
        if (ex != null) {
            // On failure the screen stays open with the form as entered, so saving can be tried
            // again.
            cicero.minhasfinancas.dialog.base.AlertDialog.createWithOkButton(this, getString(R.string.error), ex.getMessage()).show();
            return;
        }
        Toast.makeText(this, getString(R.string.cartao_credito) + " " + getString(R.string.salvo) + " "
                + getString(R.string.com_sucesso), Toast.LENGTH_SHORT).show();
        // RESULT_OK tells the caller that the card was saved.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected String getScreenName() {
        return "NovoCartaoCreditoActivity";
    }
}
