/*
 * Lets the user correct an account's balance by typing the amount it should hold. The typed value
 * is compared with the current balance of the Conta passed through newInstance, and each edit
 * refreshes a preview of the adjustment and of the new starting balance. On the positive button,
 * one radio group chooses between two actions: record an adjustment income or expense for the gap,
 * dated by a second radio group, or shift the starting balance by the gap and save the account. A
 * manual option instead opens the new-income or new-expense screen prefilled with the gap and
 * closes the dialog. onCreate must run first, because it loads the account and binds every view
 * field the handlers use.
 */
package cicero.minhasfinancas.dialog.conta;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity_;
import cicero.minhasfinancas.activity.receita.NovaReceitaActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dal.ContaSaldoV2;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.dialog.base.AttachViewDialogBuilder;
import cicero.minhasfinancas.dialog.base.DialogFragmentBase;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.views.CircleColorView;
import cicero.minhasfinancas.views.MfEditText;
import cicero.minhasfinancas.views.RadioGroupMF;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.hdodenhof.circleimageview.CircleImageView;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

import org.joda.time.LocalDate;

import java.util.Date;

public class ReajustarSaldoDialog extends DialogFragmentBase {

    /**
     * The account being adjusted, read from the "conta" argument in onCreate. Its saldo supplies
     * the current balance used in every comparison, and the starting balance that the
     * non-transaction path rewrites.
     */
    private Conta conta;
    private TextView saldoInicialText;
    /**
     * Chooses the date of a created adjustment. The previous-month option gives the last day of
     * the month before the balance's date. Anything else, including no selection (id -1), uses the
     * current-day branch.
     */
    private RadioGroupMF acaoGroup;
    /**
     * Chooses between creating a transaction (radioCriarTransacao) and rewriting the starting
     * balance. It is read by both onInitialActionChanged and isPositiveBlocked.
     */
    private RadioGroupMF initialActionGroup;
    private MfEditText valorEdit;
    private View criarTransacaoLayout;
    private View saldoInicialCard;

    /**
     * Shows the transaction options for radioCriarTransacao and the starting-balance card for any
     * other id, so only one of the two panels is visible.
     */
    private void onInitialActionChanged(RadioGroup group, int checkedId) {
        if(checkedId == R.id.radioCriarTransacao)
        {
            this.criarTransacaoLayout.setVisibility(View.VISIBLE);
            this.saldoInicialCard.setVisibility(View.GONE);
        } else {
            this.criarTransacaoLayout.setVisibility(View.GONE);
            this.saldoInicialCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A typed value above the current balance previews an income of the difference, and a value
     * below it previews an expense of the difference. An equal value shows a neutral zero. With a
     * current balance of 500, typing 620 shows an income of 120 and typing 450 shows an expense of
     * 50.
     */
    private void updateAdjustmentPreview(TextView txtTituloAjuste,
                                         CircleColorView circleColorAjuste,
                                         MaterialIconView iconViewAjuste,
                                         TextView txtValorAjuste,
                                         MfEditText editValor,
                                         double novoValor) {

        if(novoValor > this.conta.getSaldo().getSaldoAtual())
        {
            txtTituloAjuste.setText(R.string.receita_de_ajuste);
            circleColorAjuste.setColor(ThemeApplication.getAttrColor(getContext(), R.attr.receitasColor));
            iconViewAjuste.setIcon(MaterialDrawableBuilder.IconValue.PLUS);
            txtValorAjuste.setText(NumberUtil.formatCurrency(novoValor - this.conta.getSaldo().getSaldoAtual()));

        } else if(novoValor < this.conta.getSaldo().getSaldoAtual())
        {
            iconViewAjuste.setIcon(MaterialDrawableBuilder.IconValue.MINUS);
            txtValorAjuste.setText(NumberUtil.formatCurrency(this.conta.getSaldo().getSaldoAtual() - novoValor));
            txtTituloAjuste.setText(R.string.despesa_de_ajuste);
            circleColorAjuste.setColor(ThemeApplication.getAttrColor(getContext(), R.attr.despesasColor));
        } else {
            iconViewAjuste.setIcon(MaterialDrawableBuilder.IconValue.CREATION);
            txtValorAjuste.setText(NumberUtil.formatCurrency(0.0));
            txtTituloAjuste.setText("---");
            circleColorAjuste.setColor(ThemeApplication.getAttrColor(getContext(), R.attr.textColorNeutral));
        }

        // This equals saldoInicial + novoValor - saldoAtual, so the starting balance moves by the
        // same gap. With a starting balance of 100, a current balance of 500 and a typed 450, it
        // gives 100 + (50 * -1) = 50.
        double novoSaldo = this.conta.getSaldo().getSaldoInicial() + ((this.conta.getSaldo().getSaldoAtual() - novoValor) * -1);
        updateSaldoColor(novoSaldo);
        saldoInicialText.setText(NumberUtil.formatCurrency(novoSaldo));
    }

    /**
     * The first two options only swap the help text. Manual entry opens a new-transaction screen
     * prefilled with the positive gap, then calls dismiss(). If the typed value equals the balance, no
     * screen opens.
     */
    private void onAcaoChanged(TextView txtInfo, RadioGroup group, int checkedId) {
        if(checkedId == R.id.radioCriarTransacaoMesAnterior)
        {
            txtInfo.setText(R.string.reajuste_saldo_opcao_1);
        } else if(checkedId == R.id.radioCriarTransacaoMesAtual)
        {
            txtInfo.setText(R.string.reajuste_saldo_opcao_2);
        } else if(checkedId == R.id.radioLancamentoManual) {
            if(this.valorEdit.getValor() > this.conta.getSaldo().getSaldoAtual())
            {
                NovaReceitaActivity_.intent(getContext()).valor(this.valorEdit.getValor() - this.conta.getSaldo().getSaldoAtual()).conta(conta).start();

            } else if(this.valorEdit.getValor() < this.conta.getSaldo().getSaldoAtual()) {

                Intent intent = new Intent(getContext(), NovaDespesaActivity_.class);
                intent.putExtra("NewGasto", "NewGasto");
                intent.putExtra("ContaDescontar", conta);

                double valor = this.conta.getSaldo().getSaldoAtual() - this.valorEdit.getValor();
                intent.putExtra("valor", valor);

                this.startActivity(intent);
            }

            this.dismiss();
        }
    }

    public static ReajustarSaldoDialog newInstance(@NonNull Conta conta) {
        // Title and button texts are left empty here because onCreate builds its own dialog with its own
        // labels.
        Bundle args = DialogFragmentBase.createArguments("", "","", "", null);
        // onCreate reads the account back under this same key.
        args.putSerializable("conta", conta);
        ReajustarSaldoDialog fragment = new ReajustarSaldoDialog();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Records a settled expense for the gap. isPositiveBlocked calls it only when the typed value
     * is below the current balance, so the saved value is positive. Any exception shows the error
     * toast and is reported to Crashlytics, and the finally block disposes all four data-access
     * objects whether or not the save succeeded.
     */
    private void criarDespesaAjuste() {

        Date currentDate;
        Despesas despesasDal = new Despesas();
        CategoriasDespesa categoriasDAL = new CategoriasDespesa();
        SubcategoriasDespesas subcategoriasDAL = new SubcategoriasDespesas();
        ContaSaldoV2 DAL = new ContaSaldoV2();

        try {
            CategoriaDespesa categoria = categoriasDAL.findFirstCategoriaByProfile(ProfileManager.getInstance().getCurrentProfileId());

            // Looks up the adjustment subcategory by its localized name under the profile's first
            // expense category and creates it there if it is missing. Repeated adjustments
            // therefore reuse one subcategory.
            SubcategoriaDespesa subcategoria = subcategoriasDAL.findByNome(categoria.getId(), this.getString(R.string.ajustes));
            if(subcategoria == null){
                subcategoria = new SubcategoriaDespesa();

                subcategoria.setNome(this.getString(R.string.ajustes));
                subcategoria.setCor(ThemeApplication.getAttrColor(getContext(), R.attr.blueAccent));
                subcategoria.setIdCategoria(categoria.getId());
                subcategoria.setIconId(1026);
                subcategoria.setProfileId(categoria.getProfileId());

                subcategoriasDAL.insertSubcategoria(subcategoria);
            }

            LocalDate lastUsed = this.conta.getSaldo().getData();
            if(this.acaoGroup.getCheckedRadioButtonId() == R.id.radioCriarTransacaoMesAnterior)
            {
                // Gives the last day of the month before the balance's date; Joda's
                // withMaximumValue supplies that month's real length.
                currentDate = lastUsed.minusMonths(1).dayOfMonth().withMaximumValue().toDate();
            } else {
                LocalDate now = LocalDate.now();
                // Keeps the balance's date and passes today's day of month to
                // DateUtils.ajustarDia.
                currentDate = DateUtils.ajustarDia(lastUsed, now.getDayOfMonth()).toDate();
            }

            Despesa despesa = new Despesa();
            despesa.setDescricao(this.getString(R.string.despesa_de_ajuste));
            // The value is current minus typed, for example 500 - 450 = 50.
            despesa.setValor(this.conta.getSaldo().getSaldoAtual() - valorEdit.getValor());
            despesa.setDataVencimento(currentDate);
            // The due, launch and settlement dates all take the same date, and setEfetivada(true)
            // records the expense as already settled.
            despesa.setDataLancamento(despesa.getDataVencimento());
            despesa.setEfetivada(true);
            despesa.setDataEfetivacao(despesa.getDataVencimento());
            despesa.setEfetivarAutomaticamente(false);
            despesa.setCategoria(categoria);
            despesa.setSomarTotal(true);
            despesa.setSubcategoria(subcategoria);
            despesa.setConta(this.conta);

            despesasDal.saveDespesa(despesa);

            // Applies only with the previous-month option and a customized starting balance. The
            // starting balance is lowered by the expense value and upserted for the balance's
            // date, for example 100 - 50 = 50.
            if(this.acaoGroup.getCheckedRadioButtonId() == R.id.radioCriarTransacaoMesAnterior
                    && this.conta.getSaldo().isSaldoInicialCustomizado())
            {
                this.conta.getSaldo().setSaldoInicial(this.conta.getSaldo().getSaldoInicial() - despesa.getValor());
                DAL.upsertBalance(this.conta.getSaldo(), this.conta.getSaldo().getData());
            }

            Toast.makeText(getActivity(), R.string.operacao_sucesso, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().recordException(e);

        } finally {
            categoriasDAL.disposeDataAccess();
            subcategoriasDAL.dispose();
            despesasDal.dispose();
            DAL.dispose();
        }
    }

    /**
     * Mirrors criarDespesaAjuste for a typed value above the current balance. It saves a settled
     * income of typed minus current, for example 620 - 500 = 120, under an adjustment subcategory
     * of the first income category, with the same error handling and disposal.
     */
    private void criarReceitaAjuste() {

        Date currentDate;
        Receitas receitasDal = new Receitas();
        CategoriasReceita categoriasDAL = new CategoriasReceita();
        SubcategoriasReceitas subcategoriasDAL = new SubcategoriasReceitas();
        ContaSaldoV2 DAL = new ContaSaldoV2();

        try {
            CategoriaBase categoria = categoriasDAL.findFirst(ProfileManager.getInstance().getCurrentProfileId());

            SubcategoriaReceita subcategoria = subcategoriasDAL.findByName(categoria.getId(), this.getString(R.string.ajustes));
            if(subcategoria == null){
                subcategoria = new SubcategoriaReceita();

                subcategoria.setNome(this.getString(R.string.ajustes));
                subcategoria.setCor(ThemeApplication.getAttrColor(getContext(), R.attr.blueAccent));
                subcategoria.setIdCategoria(categoria.getId());
                subcategoria.setIconId(1026);
                // Unlike the expense path, the new subcategory takes its profile id from the
                // account rather than from the category.
                subcategoria.setProfileId(this.conta.getProfileId());

                subcategoriasDAL.insertSubcategoria(subcategoria);
            }

            LocalDate lastUsed = this.conta.getSaldo().getData();
            if(this.acaoGroup.getCheckedRadioButtonId() == R.id.radioCriarTransacaoMesAnterior)
            {
                currentDate = lastUsed.minusMonths(1).dayOfMonth().withMaximumValue().toDate();
            } else {
                LocalDate now = LocalDate.now();
                currentDate = DateUtils.ajustarDia(lastUsed, now.getDayOfMonth()).toDate();
            }

            Receita receita = new Receita();
            receita.setDescricao(this.getString(R.string.receita_de_ajuste));
            receita.setValor(this.valorEdit.getValor() - this.conta.getSaldo().getSaldoAtual());
            receita.setDataVencimento(currentDate);
            receita.setDataLancamento(receita.getDataVencimento());
            receita.setEfetivada(true);
            receita.setDataEfetivacao(receita.getDataVencimento());
            receita.setEfetivarAutomaticamente(false);
            receita.setSomarTotal(true);
            // The category comes back as CategoriaBase and is cast here. A different subtype would
            // throw ClassCastException, which the catch below turns into the error toast.
            receita.setCategoria((cicero.minhasfinancas.entity.CategoriaReceita) categoria);
            receita.setSubcategoria(subcategoria);
            receita.setConta(this.conta);
            receita.setProfileId(this.conta.getProfileId());

            receitasDal.salvar(receita);

            if(this.acaoGroup.getCheckedRadioButtonId() == R.id.radioCriarTransacaoMesAnterior
                    && this.conta.getSaldo().isSaldoInicialCustomizado())
            {
                // Raises the starting balance by the income value, for example 100 + 120 = 220.
                // The option and customized-balance conditions are the same as on the expense
                // path.
                this.conta.getSaldo().setSaldoInicial(this.conta.getSaldo().getSaldoInicial() + receita.getValor());
                DAL.upsertBalance(this.conta.getSaldo(), this.conta.getSaldo().getData());
            }

            Toast.makeText(getActivity(), R.string.operacao_sucesso, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().recordException(e);

        } finally {
            categoriasDAL.dispose();
            subcategoriasDAL.dispose();
            receitasDal.dispose();
            DAL.dispose();
        }
    }

    /**
     * Colors the starting-balance text by sign: the primary text color for zero, the income color
     * for positive values and the expense color for negative ones.
     */
    private void updateSaldoColor(double saldo) {
        if(saldo == 0)
            this.saldoInicialText.setTextColor(ThemeApplication.getAttrColor(getContext(), R.attr.primaryTextColor));
        else if(saldo > 0)
            this.saldoInicialText.setTextColor(ThemeApplication.getAttrColor(getContext(), R.attr.receitasColor));
        else
            this.saldoInicialText.setTextColor(ThemeApplication.getAttrColor(getContext(), R.attr.despesasColor));
    }

    @Override
    public boolean isNegativeBlocked() {
        // Hides the keyboard before deferring to the base class.
        UIUtils.hideKeyboard(this.valorEdit);
        return super.isNegativeBlocked();
    }

    /**
     * Does all the saving before it returns. In transaction mode it creates an income or an
     * expense for the gap. In any other mode it sets the starting balance to starting + typed -
     * current and saves the whole account through Contas.atualizarConta. It then returns the base
     * class's answer.
     */
    @Override
    public boolean isPositiveBlocked() {
        // nada a ajustar quando o valor informado é igual ao saldo atual
        if(this.valorEdit.getValor() == this.conta.getSaldo().getSaldoAtual())
            return true;

        if(this.initialActionGroup.getCheckedRadioButtonId() == R.id.radioCriarTransacao) {
            if (this.valorEdit.getValor() > this.conta.getSaldo().getSaldoAtual()) {
                criarReceitaAjuste();
            } else if (this.valorEdit.getValor() < this.conta.getSaldo().getSaldoAtual()) {
                criarDespesaAjuste();
            }

        } else {
            // Uses the same formula as the preview, so the saved value matches what was shown: 100
            // + ((500 - 450) * -1) = 50.
            double saldoEsperado = this.conta.getSaldo().getSaldoInicial() + ((this.conta.getSaldo().getSaldoAtual() - this.valorEdit.getValor()) * -1);
            this.conta.getSaldo().setSaldoInicial(saldoEsperado);

            Contas DAL = new Contas();
            DAL.atualizarConta(this.conta);
            DAL.dispose();
        }

        return super.isPositiveBlocked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads the account that newInstance stored.
        this.conta = (Conta) getArguments().get("conta");

        this.attachViewBuilder = new AttachViewDialogBuilder(getActivity(),
                R.layout.dialog_reajustar_saldo_conta, getString(R.string.reajustar_saldo),
                null, getString(R.string.btn_save), getString(R.string.btn_cancel), false);

        CircleImageView image = (CircleImageView) this.findView(R.id.image);
        MaterialIconView iconView = (MaterialIconView) this.findView(R.id.icon);
        CircleColorView circleColorAjuste = (CircleColorView) this.findView(R.id.colorView);
        TextView txtTituloAjuste = (TextView) this.findView(R.id.textDescAjuste);
        TextView txtValorAjuste = (TextView) this.findView(R.id.textValorAjuste);
        TextView txtTitulo = (TextView) this.findView(R.id.textConta);
        this.saldoInicialText = (TextView) this.findView(R.id.textSaldoInicial);
        this.valorEdit = (MfEditText) this.findView(R.id.editTextValor);

        this.criarTransacaoLayout = this.findView(R.id.linearCriarTransacao);
        this.saldoInicialCard = this.findView(R.id.cardSaldoInicial);
        this.initialActionGroup = (RadioGroupMF) this.findView(R.id.radioAcaoInicial);

        // Prefilling with the current balance starts the preview at a zero gap, which matches the
        // neutral state set below.
        this.valorEdit.setValor(this.conta.getSaldo().getSaldoAtual());
        // The hidden transaction options and visible starting-balance card match what
        // onInitialActionChanged shows for any id other than radioCriarTransacao.
        this.criarTransacaoLayout.setVisibility(View.GONE);
        this.saldoInicialCard.setVisibility(View.VISIBLE);

        this.initialActionGroup.setOnCheckedChangeListener((group, checkedId)
                -> this.onInitialActionChanged(group, checkedId));

        txtTitulo.setText(this.conta.getDescricao());
        image.setImageResource(this.conta.getImagem().getIconRes());

        this.saldoInicialText.setText(NumberUtil.formatCurrency(this.conta.getSaldo().getSaldoInicial()));
        updateSaldoColor(this.conta.getSaldo().getSaldoInicial());

        iconView.setIcon(MaterialDrawableBuilder.IconValue.CREATION);
        txtValorAjuste.setText(NumberUtil.formatCurrency(0.0));
        txtTituloAjuste.setText("---");
        circleColorAjuste.setColor(ThemeApplication.getAttrColor(getContext(), R.attr.textColorNeutral));

        // Every value change reruns the preview with the new value.
        this.valorEdit.setOnValueChangedListener((v, newValue) -> {
            updateAdjustmentPreview(txtTituloAjuste, circleColorAjuste, iconView, txtValorAjuste, v, newValue);
        });

        TextView txtInfo = (TextView) this.findView(R.id.textInfo);
        this.acaoGroup = (RadioGroupMF) this.findView(R.id.radioAcao);

        // Picking the manual option here runs onAcaoChanged, which may start another screen and
        // dismiss this dialog.
        this.acaoGroup.setOnCheckedChangeListener((group, checkedId)
                -> this.onAcaoChanged(txtInfo, group, checkedId));
    }
}
