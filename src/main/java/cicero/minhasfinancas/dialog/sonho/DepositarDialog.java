/*
 * Creates or edits a deposit toward a Sonho in a bottom-sheet form. When editing, value, date,
 * note and the monthly flag are prefilled from the existing deposit. On confirm, a nonzero value
 * is required, the deposit object is filled, and it is saved through Sonhos: withdrawFromSonho
 * with the previous value when editing, addDepositoToSonho when new. On success a toast is shown.
 * On failure an error alert appears and the dialog stays blocked.
 */
package cicero.minhasfinancas.dialog.sonho;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.bll.Sonhos;
import cicero.minhasfinancas.constants.Emojis;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.Sonho;
import cicero.minhasfinancas.entity.SonhoDeposito;
import cicero.minhasfinancas.util.CalculatorCallbackUtil;
import cicero.minhasfinancas.util.Objects;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.views.MfEditText;
import cicero.minhasfinancas.views.NotificationView;

import com.pixplicity.easyprefs.library.Prefs;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.joda.time.LocalDate;

/**
 * Dialog class para fazer um depósito na meta/sonho
 * @see #newInstance(Sonho, SonhoDeposito)
 */
public class DepositarDialog extends BottomSheetDialogFragmentBase {

    /**
     * initialDate starts as today and is replaced by an existing deposit's date. selectedDate is
     * then kept in step with the date picker.
     */
    private LocalDate selectedDate, initialDate = LocalDate.now();
    private Sonho sonho;
    private SonhoDeposito deposito;

    private CheckBox checkMensal;
    private MfEditText editTextValor;
    private EditText txtData;
    private MaterialEditText txtObs;

    private void applyValor(double valor) {
        editTextValor.setValor(valor);
    }

    /**
     * The calculator opens with the field's current value, and its result is written back into the
     * field through applyValor.
     */
    private void openCalculator(View editTextValor) {
        CalculatorCallbackUtil callback = new CalculatorCallbackUtil(getContext());
        callback.setListener((valor) -> applyValor(valor));
        callback.startCalculatorWithValue(this.editTextValor.getValor());
    }

    private void onDateSet(DatePicker dp, int year, int month, int day) {
        // DatePicker months are zero-based and Joda months are one-based, so a picker month of 2
        // becomes March (3).
        selectedDate = new LocalDate(year, month + 1, day);
        DateUtils.setRelativeDateText(txtData, selectedDate.toDate(), false);
    }

    /**
     * Cria uma instancia nova desse dialog.
     * @param sonho a meta > Sonho.class model.
     * @param despositoById necessário pra editar depositos ja existentes. Deixe nulo (null) pra criar um novo.
     * @return uma instancia de DepositarDialog
     */
    public static DepositarDialog newInstance(@NonNull Sonho sonho, SonhoDeposito despositoById) {
        // Title and positive-button text are chosen with Objects.selectByNullCheck from whether a
        // deposit was passed, giving edit labels or create labels.
        Bundle args = createArguments(Objects.selectByNullCheck(despositoById, R.string.editar_deposito, R.string.depositar),
                -1,
                R.layout.dialog_sonho_depositar,
                Objects.selectByNullCheck(despositoById, R.string.editar, R.string.btn_save),
                R.string.btn_cancel,
                null);
        args.putSerializable("sonho", sonho);
        args.putSerializable("sonhoDeposito", despositoById);

        DepositarDialog dialog = new DepositarDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void onCustomViewReady(View customView, Bundle savedInstanceState) {
        super.onCustomViewReady(customView, savedInstanceState);

        sonho = (Sonho) getArguments().get("sonho");
        deposito = (SonhoDeposito) getArguments().get("sonhoDeposito");

        NotificationView notViewTip = findCustomView(R.id.nvDepositoMeta);
        // The tip shows only on the first opening: that opening sets the flag, and every later
        // opening hides the view.
        if (Prefs.getBoolean("tip_deposito_meta", false)) {
            notViewTip.setVisibility(View.GONE);
        } else {
            Prefs.putBoolean("tip_deposito_meta", true);
        }

        TextView textSonho = findCustomView(R.id.txtSonho);
        txtObs = findCustomView(R.id.txtObs);
        txtData = findCustomView(R.id.txtData);
        editTextValor = findCustomView(R.id.editTextValor);
        editTextValor.setNegativeEnabled(true);
        checkMensal = findCustomView(R.id.checkMensal);

        editTextValor.setOnClickListener((v) -> openCalculator(v));

        // This check runs after the views are bound, so a missing goal fails before any field is
        // filled.
        if (sonho == null) {
            throw new RuntimeException("The goal can't be null");
        }

        textSonho.setText(sonho.toString());
        if (deposito != null) {
            initialDate = LocalDate.fromDateFields(deposito.getData());
            txtObs.setText(deposito.getObservacao());
            editTextValor.setValor(deposito.getValor());
            checkMensal.setChecked(deposito.isMensal());
        }

        selectedDate = initialDate;
        DateUtils.setRelativeDateText(txtData, selectedDate.toDate(), false);

        // The picker is built once with the initial date, converting back to a zero-based month,
        // for example 3 becomes 2.
        DatePickerDialog dp = new DatePickerDialog(getContext(), (v, y, m, d) -> onDateSet(v, y, m, d),
                selectedDate.getYear(), selectedDate.getMonthOfYear() - 1, selectedDate.getDayOfMonth());

        txtData.setOnClickListener((v) -> {
            dp.show();
        });
    }

    @Override
    public boolean isPositiveBlocked() {
        // Only exactly zero is rejected; negative values are allowed by setNegativeEnabled(true)
        // above.
        if (editTextValor.getValor() == 0) {
            editTextValor.setError(getString(R.string.obrigatorio));
            return true;
        }

        boolean editar = deposito != null;
        // The deposit's value before editing is captured before it is overwritten, and it is
        // passed to withdrawFromSonho together with the updated deposit.
        double valorDeposito = 0;
        if (editar) {
            valorDeposito = deposito.getValor();
        }

        // From this point the deposit object is reused and mutated. A failed save of a new deposit
        // clears the field again, so a later retry still creates it.
        if (deposito == null) {
            deposito = new SonhoDeposito();
        }

        // The goal's getIdVinculado value is what links the deposit to the goal.
        deposito.setIdSonho(sonho.getIdVinculado());
        deposito.setValor(editTextValor.getValor());
        deposito.setData(selectedDate.toDate());
        deposito.setMensal(checkMensal.isChecked());
        deposito.setObservacao(txtObs.getText().toString());

        Sonhos sonhos = new Sonhos();

        try {
            if (editar) {
                sonhos.withdrawFromSonho(sonho, deposito, valorDeposito);
            } else {
                sonhos.addDepositoToSonho(sonho, deposito);
            }
            Toast.makeText(getActivity(), Emojis.appendEmojis(getString(R.string.cada_vez_mais_perto_realizacao), 0x1F44A), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            if (!editar) {
                deposito = null;
            }
            AlertDialog.createWithOkButton(getActivity(),
                    getString(R.string.error),
                    getString(R.string.ocorreu_problema_atualize_dados));
            // Returning true keeps the dialog open after the error alert.
            return true;
        } finally {
            // Data access is disposed on every path, including the early return from the catch
            // block.
            sonhos.disposeDataAccess();
        }

        // Only after a successful save does the base class decide.
        return super.isPositiveBlocked();
    }
}
