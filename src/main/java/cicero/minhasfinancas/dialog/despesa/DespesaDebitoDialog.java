/*
 * Turns a credit card expense into a debit from an account. onCustomViewReady reads the expense,
 * restores the two checkboxes from preferences and loads the account spinner, selecting the
 * expense's own account once the list arrives. Pressing the positive button saves the checkbox
 * states as the next defaults and starts a worker thread. That thread clears the card, can move
 * the due date to the launch date, sets the paid state, assigns the chosen account, saves through
 * updateDespesa and reports the outcome with a toast.
 */
package cicero.minhasfinancas.dialog.despesa;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.contas.ContaSpinnerAdaper;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.views.util.SpinnerManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

public class DespesaDebitoDialog extends BottomSheetDialogFragmentBase {
    private CheckBox vencimentoMesmoDiaCheck;
    private CheckBox pagaCheck;
    /**
     * The expense from the arguments; transformarEmDebito changes it in place before saving.
     */
    private Despesa despesa;
    private SpinnerManager<Conta> contaSpinner;

    /**
     * Worker-thread body. All field changes happen before the save, so if the save throws, this
     * object still holds the changes while the error toast is shown.
     */
    private void transformarEmDebito() {
        Despesas bll = new Despesas();
        try {
            despesa.setCartaoCredito(null);
            despesa.setIdCartaoCredito(null);

            // Caso pretenda vencer no mesmo dia da data da transação (lançamento)
            if (vencimentoMesmoDiaCheck.isChecked()) {
                // This step must come before the paid step: with the launch on the 5th, the due
                // date on the 10th and both boxes checked, both the due and effective dates become
                // the 5th.
                despesa.setDataVencimento(despesa.getDataLancamento());
            }

            // Caso esteja pago, a efetivação fica com o mesmo dia do vencimento
            if (pagaCheck.isChecked()) {
                despesa.setEfetivada(true);
                // Uses the due date as possibly changed above.
                despesa.setDataEfetivacao(despesa.getDataVencimento());
            } else {
                despesa.setEfetivada(false);
            }

            // Conta do débito
            despesa.setConta(contaSpinner.getSelectedItem());

            // Salva
            bll.updateDespesa(despesa, despesa, null, false, despesa.getDataVencimentoDT().toDate());

            // Toasts use the application context and handler because the dialog may already be
            // closed when the thread ends.
            App.getInstance().getHandler().post(() -> Toast.makeText(App.getInstance(), R.string.operacao_sucesso, Toast.LENGTH_SHORT).show());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance()
                    .recordException(e);
            App.getInstance().getHandler().post(() -> Toast.makeText(App.getInstance(), e.getMessage(), Toast.LENGTH_SHORT).show());
        } finally {
            bll.dispose();
        }
    }

    /**
     * Cria uma nova instância do diálogo
     *
     * @param despesa Despesa
     * @return Diálogo com os dados da despesa
     */
    public static DespesaDebitoDialog newInstance(@NonNull Despesa despesa) {
        Bundle bundle = BottomSheetDialogFragmentBase.createArguments(R.string.transformar_despesa_debito_question,
                R.string.transformar_despesa_debito_question_desc,
                R.layout.dialog_despesa_debito,
                R.string.transformar_em_debito,
                R.string.btn_cancel,
                null);
        bundle.putSerializable("despesa", despesa);
        DespesaDebitoDialog dialog = new DespesaDebitoDialog();
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    protected void onCustomViewReady(View view, Bundle savedInstanceState) {
        super.onCustomViewReady(view, savedInstanceState);

        if (getActivity() == null || getArguments() == null) {
            return;
        }

        despesa = (Despesa) getArguments().get("despesa");
        if (despesa == null) {
            throw new RuntimeException("A despesa não pode ser nula");
        }

        vencimentoMesmoDiaCheck = (CheckBox) findCustomView(R.id.checkVencimentoMesmoDiaLanc);
        pagaCheck = (CheckBox) findCustomView(R.id.checkPaga);

        // Both boxes are checked by default the first time, and afterwards they keep the last
        // choice saved in isPositiveBlocked.
        vencimentoMesmoDiaCheck.setChecked(Prefs.getBoolean("check_vencimento_lancamento", true));
        pagaCheck.setChecked(Prefs.getBoolean("check_credit_to_debit_pago", true));
        contaSpinner = new SpinnerManager<>((Spinner) findCustomView(R.id.spinnerConta));
        BaseLoaderAdapter<Conta, FiltroConta> adapter = new ContaSpinnerAdaper(getActivity(), LoaderManager.getInstance(this), 0);
        contaSpinner.setAdapter(adapter);
        adapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroConta>() {
            @Override
            public void onDataLoaded() {
                // Selects an account only when the expense already has one; otherwise the spinner
                // keeps its default selection.
                if (despesa.getConta() != null) {
                    contaSpinner.selectItem(despesa.getConta());
                }
            }

            @NonNull
            @Override
            public FiltroConta getFilter() {
                return new FiltroConta();
            }

            @Override
            public void onLoaderReset() {

            }
        });
        adapter.startLoading();
    }

    @Override
    public boolean isPositiveBlocked() {
        // Preferences are saved before the conversion starts, whether or not it succeeds.
        Prefs.putBoolean("check_vencimento_lancamento", vencimentoMesmoDiaCheck.isChecked());
        Prefs.putBoolean("check_credit_to_debit_pago", pagaCheck.isChecked());

        // The conversion runs in the background; the button result comes from the base class
        // without waiting for it.
        Thread th = new Thread(() -> transformarEmDebito());
        th.start();

        return super.isPositiveBlocked();
    }
}
