/*
 * Records the charges on an overdue expense when it is marked as paid, in a bottom sheet. The
 * charges can be typed in or taken from a child calculator dialog, whose confirmation fills the
 * field and may set the payment date. The positive button writes the charges and the paid flag
 * onto the expense and, when not editing, updates its status for the reference date. The negative
 * button marks the expense unpaid.
 */
package cicero.minhasfinancas.dialog.despesa;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dialog.DialogCalcularBoletoVencido;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.views.MfEditText;

import com.pixplicity.easyprefs.library.Prefs;

import org.joda.time.LocalDate;

public class DialogEncargosDespesaVencida extends BottomSheetDialogFragmentBase {

    private MfEditText valorEditText;
    private Despesa despesa;
    private boolean edicao;
    /**
     * Overwritten by the "data" argument in onCustomViewReady.
     */
    private LocalDate dataReferencia = LocalDate.now();
    private DialogCalcularBoletoVencido calculadoraBoleto;
    /**
     * Only fine plus interest goes into the field: a fine of 2.00 and interest of 0.35 give 2.35,
     * and the calculator's total is not used. A payment date, when given, becomes the expense's
     * effective date.
     */
    private DialogCalcularBoletoVencido.OnCalcularJurosListener jurosListener = new DialogCalcularBoletoVencido.OnCalcularJurosListener() {
        @Override public void onConfirm(double valorOriginal, double multa, double juros, double valorTotal, int diasAtraso, LocalDate dataVencimento,
                                        LocalDate dataPagamento) {
            valorEditText.setValor(multa + juros);
            if (dataPagamento != null) {
                despesa.setDataEfetivacao(dataPagamento.toDate());
            }
        }

        @Override public void onCancel() {
        }
    };

    private void onCalcularBoletoClick(View v) {
        // Without savings access the premium offer is shown and the calculator is not opened.
        if (!FeaturesAccess.hasSavingsAccess()) {
            VersaoPremiumDialog dialog = VersaoPremiumDialog.newInstanceForFeature(getChildFragmentManager(), R.string.versao_completa, R.drawable.premium_ilustration);
            dialog.showDialog(getChildFragmentManager());

            return;
        }

        calculadoraBoleto = DialogCalcularBoletoVencido.newInstance(despesa.getValor(), despesa.getDataVencimento());
        calculadoraBoleto.setCalcularJurosListener(jurosListener);
        // This tag must match the lookup in onCustomViewReady so the listener can be reattached.
        calculadoraBoleto.show(getChildFragmentManager(), "calcular_boleto");
    }

    @Override protected void onCustomViewReady(View customView, Bundle savedInstanceState) {
        super.onCustomViewReady(customView, savedInstanceState);

        // After recreation the fragment manager restores the calculator fragment but not its
        // listener field, so it is found by tag and given the listener again.
        calculadoraBoleto = (DialogCalcularBoletoVencido) getChildFragmentManager().findFragmentByTag("calcular_boleto");
        if (calculadoraBoleto != null) {
            calculadoraBoleto.setCalcularJurosListener(jurosListener);
        }

        despesa = (Despesa) getArguments().get("despesa");
        dataReferencia = (LocalDate) getArguments().get("data");
        edicao = getArguments().getBoolean("edicao");
        valorEditText = (MfEditText) findCustomView(R.id.editTextValor);
        findCustomView(R.id.buttonCalcularBoletoVencido).setOnClickListener(v -> onCalcularBoletoClick(v));
    }

    /**
     * Cancelling marks the expense as not paid before the base class decides.
     */
    @Override public boolean isNegativeBlocked() {
        despesa.setEfetivada(false);
        return super.isNegativeBlocked();
    }

    @Override public boolean isPositiveBlocked() {
        despesa.setEncargos(valorEditText.getValor());
        despesa.setEfetivada(true);

        // Only for a new payment: the automatic note is appended when the
        // "CHK_OBS_AUTOMATICA_DESPESAS" preference is on and the payment was late. The status is
        // then saved for the reference date and the data access object is disposed.
        if (!edicao) {
            if (Prefs.getBoolean("CHK_OBS_AUTOMATICA_DESPESAS", false) && despesa.isEfetivadaAtrasada()) {
                despesa.setObs(despesa.getObs() + "\n" + getContext().getString(R.string.pagamento_atrasado) + "\n" +
                                       getContext().getString(R.string.tipo_paga) + " " + DateUtils.dateFormat.format(despesa.getDataEfetivacao()) + ". " +
                                       getContext().getString(R.string.dias_atraso) + ": " + despesa.getDiferencaDias());
            }

            Despesas despesas = new Despesas();
            despesas.updateStatusForDate(despesa, dataReferencia.toDate(), false);
            despesas.dispose();
        }

        // The toast appears only for charges above zero.
        if (valorEditText.getValor() > 0) {
            Toast.makeText(getActivity(), getString(R.string.despesa_atualizada_com_encargos_de) + NumberUtil.formatCurrency(valorEditText.getValor()),
                           Toast.LENGTH_SHORT).show();
        }

        return super.isPositiveBlocked();
    }
}
