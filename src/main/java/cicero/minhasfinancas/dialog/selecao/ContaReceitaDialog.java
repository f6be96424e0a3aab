/*
 * Moves an income entry to another account chosen in a bottom sheet, reusing the expense dialog's
 * layout. onCustomViewReady loads the accounts, preselects the income's current account, and shows
 * the installment scope buttons only for installment recurrences. isPositiveBlocked stores the
 * result data, shows progress and starts saveReceita on a new thread. That thread posts
 * onSaveSuccess or onSaveError to the app handler, and each of these hides progress, shows a toast
 * and closes the dialog.
 */
package cicero.minhasfinancas.dialog.selecao;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.contas.ContaSpinnerAdaper;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.views.util.SpinnerManager;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ContaReceitaDialog extends BottomSheetDialogFragmentBase {

    /**
     * Read from the arguments and changed in place by saveReceita before it is written.
     */
    private Receita receita;
    private SpinnerManager<Conta> contaSpinner;
    private MaterialButtonToggleGroup parcelaToggle;

    /**
     * Each save gets its own thread, keeping the database write off the main thread.
     */
    private void runSaveInBackground() {
        Thread externalThread = new Thread(() -> saveReceita());
        externalThread.start();
    }

    /**
     * Posted to the handler because the Toast and dismiss must run on the UI thread.
     */
    private void onSaveSuccess() {
        dismissProgress();

        Toast.makeText(App.getInstance(),
                R.string.operacao_sucesso,
                Toast.LENGTH_SHORT)
                .show();

        dismiss();
    }

    /**
     * The toast text is the exception message, and the dialog closes in this case too.
     */
    private void onSaveError(Exception error) {
        dismissProgress();

        Toast.makeText(App.getInstance(),
                error.getMessage(),
                Toast.LENGTH_SHORT)
                .show();

        dismiss();
    }

    /**
     * Runs on the worker thread. The copy is made first so atualizarReceita can compare the
     * previous and the updated entry.
     */
    private void saveReceita() {
        Receita old = (Receita) receita.copiar();
        receita.setConta(contaSpinner.getSelectedItem());
        // Counting toward totals follows the isSomar flag of the newly chosen account.
        receita.setSomarTotal(receita.getConta().isSomar());

        // The Receitas object is closed on both the normal and the exception path.
        try (Receitas dal = new Receitas()) {
            // null means no installment scope: non-installment entries, or no button checked.
            // Otherwise 0, 1 and 2 stand for this one, current and following, and all.
            Integer opcaoParcela = null;
            if (receita.isRecorrenciaParcelada()) {
                int id = parcelaToggle.getCheckedButtonId();
                if (id == R.id.buttonApenasEsta) {
                    opcaoParcela = 0;
                } else if (id == R.id.buttonAtualProximas) {
                    opcaoParcela = 1;
                } else if (id == R.id.buttonTodas) {
                    opcaoParcela = 2;
                }
            }

            // Unlike updateDespesa, there is no boolean flag here; the date is the first of the
            // due month, so a due date on the 25th becomes the 1st.
            dal.atualizarReceita(old, receita,
                    opcaoParcela,
                    receita.getDataVencimentoDT().withDayOfMonth(1).toDate());

            App.getInstance().getHandler().post(() -> onSaveSuccess());
        } catch (Exception error) {
            // Recorded in Crashlytics, then shown to the user on the main thread.
            FirebaseCrashlytics.getInstance().recordException(error);
            App.getInstance().getHandler().post(() -> onSaveError(error));
        }
    }

    /**
     * Uses dialog_conta_despesa, so its ids (spinnerConta, toggleOpcoesParcela) must stay shared
     * with the expense dialog.
     */
    public static ContaReceitaDialog newInstance(@NonNull Receita receita,
                                                 ResultReceiverIon onResultListener) {
        Bundle args = BottomSheetDialogFragmentBase.createArguments(
                R.string.alterar_conta,
                -1, R.layout.dialog_conta_despesa,
                R.string.btn_save, R.string.btn_cancel, onResultListener);
        ContaReceitaDialog dialog = new ContaReceitaDialog();
        args.putSerializable("receita", receita);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void onCustomViewReady(View view, Bundle arguments) {
        super.onCustomViewReady(view, arguments);

        if (getActivity() == null) {
            return;
        }

        receita = (Receita) arguments.get("receita");
        parcelaToggle = (MaterialButtonToggleGroup) findCustomView(R.id.toggleOpcoesParcela);
        // The scope buttons apply only to installment recurrences and are hidden otherwise.
        if (receita.isRecorrenciaParcelada()) {
            parcelaToggle.setVisibility(View.VISIBLE);
        } else {
            parcelaToggle.setVisibility(View.GONE);
        }

        Spinner spinnerConta = (Spinner) findCustomView(R.id.spinnerConta);
        contaSpinner = new SpinnerManager<>(spinnerConta);
        BaseLoaderAdapter<Conta, FiltroConta> adapter = new ContaSpinnerAdaper(getActivity(),
                LoaderManager.getInstance(this),
                1);
        contaSpinner.setAdapter(adapter);
        // The callbacks are registered before startLoading so the load result reaches
        // onDataLoaded.
        adapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroConta>() {
            @Override
            public void onDataLoaded() {
                // After loading, the spinner is set to the account the income already has.
                if (receita != null) {
                    // selecionando a conta anteriormente selecionado na receita.
                    contaSpinner.selectItem(receita.getConta());
                }
            }

            @Override
            public void onLoaderReset() {
            }

            @NonNull
            @Override
            public FiltroConta getFilter() {
                // No filtering, so every account the adapter loads appears.
                return new FiltroConta();
            }
        });
        adapter.startLoading();
    }

    @Override
    public boolean isPositiveBlocked() {
        // Until the accounts are loaded there is no account to move to, so nothing is saved.
        if (contaSpinner.getSelectedItem() == null) {
            return true;
        }

        // The listener data holds the selected account and the income. Both branches return true,
        // and closing is left to onSaveSuccess and onSaveError.
        Bundle extra = new Bundle();
        extra.putSerializable("conta", contaSpinner.getSelectedItem());
        extra.putSerializable("receita", receita);
        getArguments().putBundle("result_receiver_data_key", extra);
        showProgress();
        runSaveInBackground();
        return true;
    }
}
