/*
 * Lets the user pay ahead some of the next installments of an installment expense, optionally with
 * a discount, from a bottom sheet. onCustomViewReady reads the expense from the arguments, fills
 * the views and adds a watcher that checks the count against the installments left.
 * isPositiveBlocked validates the count, shows a wait dialog and hands off to a worker thread.
 * That thread calls anticipateInstallments, saves a negative discount entry when a discount was
 * typed, and posts the success or error handler back through the application handler; either
 * handler closes the dialog. The chosen date lives in dataAntecipacao, seeded with the due date
 * and changed only by the date picker.
 */
package cicero.minhasfinancas.dialog.despesa;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.CategoriasUtils;
import cicero.minhasfinancas.views.MfEditText;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.joda.time.LocalDate;

public class AnteciparParcelasDespesaDialog extends BottomSheetDialogFragmentBase {
    private MfEditText parcelasInput;
    private MfEditText descontoInput;
    private MfEditText dataInput;
    /**
     * Expense read from the arguments in onCustomViewReady; its origin id and current installment
     * number tell anticipateInstallments where to start.
     */
    private Despesa despesa;
    /**
     * Target date passed to anticipateInstallments; it starts as the expense due date and only
     * onDateSet replaces it, so for credit card expenses, where no picker is wired, it stays the
     * due date.
     */
    private LocalDate dataAntecipacao;

    /**
     * Cria a instância do diálogo
     * @param despesa Despesa
     */
    public static AnteciparParcelasDespesaDialog newInstance(@NonNull Despesa despesa) {
        // The expense is stored under the key "despesa", the same key onCustomViewReady reads
        // back.
        Bundle bundle = BottomSheetDialogFragmentBase.createArgumentsFromStrings(UIUtils.getString(R.string.antecipar_parcelas),
                null,
                R.layout.dialog_antecipar_parcelas_despesa,
                UIUtils.getString(R.string.btn_save),
                UIUtils.getString(R.string.btn_cancel),
                null);
        bundle.putSerializable("despesa", despesa);
        AnteciparParcelasDespesaDialog dialog = new AnteciparParcelasDespesaDialog();
        dialog.setArguments(bundle);

        return dialog;
    }

    private void startAntecipacao(int parcelas) {
        // Runs the database work off the calling thread; anteciparParcelas posts its own results
        // back, so nothing here waits for the thread.
        Thread thread = new Thread(() -> anteciparParcelas(parcelas));
        thread.start();
    }

    private void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months start at zero while Joda's start at one, so picking March gives month
        // 2, which is stored as 3.
        LocalDate date = new LocalDate(year, month+1, dayOfMonth);
        this.dataAntecipacao = date;

        DateUtils.setRelativeDateText(dataInput, date.toDate(), false);
    }

    private void onAnteciparSucesso() {
        UIUtils.dismissProgressDialog();
        // Runs through the application handler after the worker finishes: it closes the wait
        // dialog, then this dialog, then broadcasts that transactions changed so listening screens
        // can reload.
        dismiss();

        // Envia notificação de transações atualizadas
        BroadcastManager.getInstance().sendTransactionSaved(null);

        Toast.makeText(getContext(), getString(R.string.operacao_sucesso), Toast.LENGTH_SHORT).show();
    }

    private void onAnteciparErro(Exception e) {
        UIUtils.dismissProgressDialog();
        dismiss();

        // Shows the raw exception message; anteciparParcelas has already recorded the exception to
        // Crashlytics.
        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Worker-thread body. It anticipates the requested count after the current installment, then
     * adds the discount entry if there is one; an exception from either step skips the success
     * handler and goes to the error handler. The finally block releases all three data objects on
     * every path.
     */
    private void anteciparParcelas(int parcelas) {
        Despesas bll = new Despesas();
        CategoriasDespesa categoriasDespesa = new CategoriasDespesa();
        SubcategoriasDespesas subcategorias = new SubcategoriasDespesas();
        try {
            bll.anticipateInstallments(despesa.getIdOrigem(), despesa.getNumeroParcela(), parcelas, dataAntecipacao.toDate());

            // Transação de desconto, se houver valor
            if (descontoInput.getValor() > 0) {
                Despesa despesaDesconto = new Despesa();
                despesaDesconto.setDescricao(getString(R.string.desconto_antecipacao));
                despesaDesconto.setCartaoCredito(despesa.getCartaoCredito());
                // The discount is saved as a negative value, so a 20.00 discount becomes a -20.00
                // entry with the same card, account and due date as the expense.
                despesaDesconto.setValor(descontoInput.getValor() * -1);
                despesaDesconto.setDataLancamento(LocalDate.now().toDate());
                despesaDesconto.setDataVencimento(despesa.getDataVencimento());
                despesaDesconto.setDataEfetivacao(despesa.getDataEfetivacao());
                // Marked as paid only when the copied effective date is not null.
                despesaDesconto.setEfetivada(despesaDesconto.getDataEfetivacao() != null);
                // The category is looked up or created within the expense's profile, and it must
                // be set before the subcategory, which needs its id.
                despesaDesconto.setCategoria(CategoriasUtils.getOrCreateEstornosCategory(getContext(), despesa.getProfileId(), categoriasDespesa));
                despesaDesconto.setConta(despesa.getConta());
                despesaDesconto.setProfileId(despesa.getProfileId());

                // SomarTotal is copied from the account only when there is one; otherwise the new
                // object keeps its own default.
                if (despesa.getConta() != null) {
                    despesaDesconto.setSomarTotal(despesa.getConta().isSomar());
                }

                despesaDesconto.setSubcategoria(CategoriasUtils.getOrCreateDescontoSubcategory(getContext(), despesa.getProfileId(), despesaDesconto.getCategoria().getId(), subcategorias));

                bll.saveDespesaInternal(despesaDesconto, false, false);
            }

            // Dialog callbacks are posted through the application handler instead of running on
            // this worker thread.
            App.getInstance().getHandler().post(this::onAnteciparSucesso);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance()
                    .recordException(e);
            App.getInstance().getHandler().post(() -> onAnteciparErro(e));
        } finally {
            bll.dispose();
            categoriasDespesa.release();
            subcategorias.dispose();
        }
    }

    @Override
    protected void onCustomViewReady(View view, Bundle savedInstanceState) {
        super.onCustomViewReady(view, savedInstanceState);

        if (getArguments() == null || getActivity() == null) {
            dismiss();
            return;
        }

        this.despesa = (Despesa) getArguments().get("despesa");
        this.parcelasInput = (MfEditText) findCustomView(R.id.txtNumParcelasAntecipar);
        this.descontoInput = (MfEditText) findCustomView(R.id.editTextDesconto);
        TextView txtDespesa = (TextView) findCustomView(R.id.txtDespesa);
        TextView txtValor = (TextView) findCustomView(R.id.txtValorParcela);
        TextView labelData = (TextView) findCustomView(R.id.labelData);
        View containerDesconto = findCustomView(R.id.containerDesconto);
        this.dataInput = (MfEditText) findCustomView(R.id.txtData);

        // Checked after the view lookups; a missing expense throws, while missing arguments or
        // activity only dismiss.
        if (despesa == null) {
            throw new RuntimeException("A despesa não pode ser nula");
        }

        // Desconto para despesas de cartões de crédito
        if (despesa.getCartaoCredito() != null) {
            containerDesconto.setVisibility(View.VISIBLE);
        } else {
            containerDesconto.setVisibility(View.GONE);
        }

        txtDespesa.setText(despesa.getDescricaoCompleta());
        txtValor.setText(NumberUtil.formatCurrency(despesa.getValorTotal()));
        // The due date is the default anticipation date and also the picker's starting date below.
        this.dataAntecipacao = despesa.getDataVencimentoDT();

        // Seta a data padrão
        DateUtils.setRelativeDateText(this.dataInput, this.despesa.getDataVencimento(), false);

        // Se for despesa de cartão de crédito, a data fica desabilitada. Caso contrário, abre o dialog
        // de data
        if (despesa.getCartaoCredito() != null) {
            // For credit card expenses the label shows the fatura string and the field is
            // disabled, so the date cannot move off the due date.
            labelData.setText(R.string.fatura);
            dataInput.setEnabled(false);
        } else {
            // The picker is built once, starting at the due date converted to a zero-based month,
            // and is shown again on each tap.
            DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                    (view1, year, month, dayOfMonth) -> onDateSet(view1, year, month, dayOfMonth),
                    dataAntecipacao.getYear(),
                    dataAntecipacao.getMonthOfYear() - 1,
                    dataAntecipacao.getDayOfMonth());
            dataInput.setOnClickListener((v) -> dialog.show());
        }

        parcelasInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                Integer num = NumberUtil.parseIntOrNull(parcelasInput.getText().toString());
                if (num == null) {
                    parcelasInput.setError(null);
                    parcelasInput.setHelperText("");
                } else {
                    // Installments left after the current one: with 10 installments and the
                    // expense at number 3, at most 7 can be anticipated.
                    int maxParcelas = despesa.getNumeroParcelas() - despesa.getNumeroParcela();

                    if (num > maxParcelas) {
                        parcelasInput.setError(getString(R.string.deve_ser_menor_igual_que_x) + " " + maxParcelas);
                    } else {
                        parcelasInput.setError(null);
                        // The watcher is removed while the helper text is set and added back
                        // afterwards, so any text change raised by that call does not re-enter
                        // this method.
                        parcelasInput.removeTextChangedListener(this);
                        // The preview is the count times the per-installment value: 3 × 50.00
                        // shows 150.00.
                        parcelasInput.setHelperText(getString(R.string.antecipando) + " " + NumberUtil.formatCurrency(num * despesa.getValorTotal()));
                        parcelasInput.addTextChangedListener(this);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    public boolean isPositiveBlocked() {
        // Every path returns true; when validation passes, closing the dialog is left to the
        // success or error handler after the background work.
        if (getContext() == null) {
            return true;
        }

        Integer parcelas = NumberUtil.parseIntOrNull(parcelasInput.getText().toString());
        if (parcelas == null) {
            parcelasInput.setError(getString(R.string.obrigatorio));
            parcelasInput.setHelperText("");
            return true;
        }

        int maxParcelas = despesa.getNumeroParcelas() - despesa.getNumeroParcela();
        // Zero, negative or above-limit counts keep the dialog open; for the above-limit case the
        // watcher has already shown the error.
        if (parcelas < 1 || parcelas > maxParcelas) {
            return true;
        }

        // The wait dialog is shown before the thread starts and is dismissed by whichever result
        // handler runs.
        UIUtils.showPleaseWait(getContext());
        startAntecipacao(parcelas);
        return true;
    }
}
