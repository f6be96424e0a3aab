/*
 * Lets the user record a refund against a credit card as a negative expense, optionally using it
 * to settle the card's invoice. Setup loads the account spinner first and only then the card
 * spinner. Each card choice resets the refund date to the card's last invoice date and selects the
 * card's account. On the positive button, isPositiveBlocked validates the amount and description,
 * shows a progress dialog and runs estornarCompra on a new thread. That method saves the refund
 * and, when it exactly matches the current invoice, pays the invoice; the progress dismissal is
 * posted through the app handler or left to the payment callback.
 */
package cicero.minhasfinancas.dialog.cartao_credito;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.cartao_credito.CartaoCreditoAdaperSpinner;
import cicero.minhasfinancas.adapter.contas.ContaSpinnerAdaper;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroCartaoCredito;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.CartoesCreditoUtil;
import cicero.minhasfinancas.util.finances.CategoriasUtils;
import cicero.minhasfinancas.views.MfEditText;
import cicero.minhasfinancas.views.util.SpinnerManager;

import com.rengwuxian.materialedittext.MaterialEditText;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class DialogEstornarCompra extends BottomSheetDialogFragmentBase {

    private MfEditText valorEditText;
    private MaterialEditText descricaoEditText;
    private SpinnerManager<CartaoCredito> cartaoSpinner;
    private SpinnerManager<Conta> contaSpinner;
    /**
     * Date of the refund. It starts at the selected card's last invoice date and changes through
     * the date picker.
     */
    private LocalDate dataEstorno;
    /**
     * Card being refunded. It may come from the arguments, is replaced by the spinner selection on
     * confirm, and is reloaded inside estornarCompra.
     */
    private CartaoCredito cartao;

    private void estornarCompra() {
        // Runs on the worker thread started in isPositiveBlocked, so UI work is posted to the app
        // handler; the four data objects are closed when the block ends.
        try (Despesas despesas = new Despesas();
        CartoesCredito cartoes = new CartoesCredito();
        CategoriasDespesa categoriasDao = new CategoriasDespesa();
        SubcategoriasDespesas subcategoriasDespesasDao = new SubcategoriasDespesas()) {

            // Reloaded for the refund date, so the invoice value compared below is the one
            // findById returns for that date.
            cartao = cartoes.findById(cartao.getId(), dataEstorno.toDate());
            // The refund pays the invoice only when its amount equals the invoice value exactly
            // and an account with an id other than -1 is chosen. An invoice of 250.00, a refund of
            // 250.00 and account id 3 give true; a refund of 249.99 gives false.
            boolean pagarEstorno = cartao.getValorFatura() == valorEditText.getValor() && contaSpinner.getSelectedItem().getId() != -1;

            Despesa estorno = new Despesa();
            // Stored negated, so a refund of 80.00 is saved as -80.00.
            estorno.setValor(valorEditText.getValor() * -1);
            estorno.setDataVencimento(dataEstorno.toDate());
            estorno.setDataLancamento(dataEstorno.toDate());
            // Marked as settled only when an account is chosen and either the card has a linked
            // account or an invoice payment will follow.
            estorno.setEfetivada(contaSpinner.getSelectedItem().getId() != -1 && ((cartao.isContaVinculada() && cartao.hasConta()) || pagarEstorno));
            // Replaces the launch date set above with the current moment; only the due date keeps
            // dataEstorno.
            estorno.setDataLancamento(LocalDateTime.now().toDate());
            estorno.setIdOrigem(-1L);
            estorno.setCartaoCredito(cartao);
            estorno.setDescricao(descricaoEditText.getText().toString());
            estorno.setConta(contaSpinner.getSelectedItem());

            CategoriaBase categoria = CategoriasUtils.getCategoriaEstorno(App.getInstance(), cartao.getProfileId(), categoriasDao);
            SubcategoriaDespesa subcategoria = CategoriasUtils.getSubcategoriaEstorno(App.getInstance(), cartao.getProfileId(), categoria.getId(), subcategoriasDespesasDao);
            // The cast requires getCategoriaEstorno to return a CategoriaDespesa. Any other type
            // throws a ClassCastException, which the catch below shows as a toast.
            estorno.setCategoria((cicero.minhasfinancas.entity.CategoriaDespesa) categoria);
            estorno.setSubcategoria(subcategoria);
            estorno.setProfileId(cartao.getProfileId());
            // Saved before any invoice payment; the second flag passed is the inverse of
            // pagarEstorno.
            despesas.saveDespesaInternal(estorno, !pagarEstorno, false);

            if (pagarEstorno) {
                // Pays with the negative refund value. This callback, run on the main thread,
                // dismisses the progress dialog and shows any error.
                CartoesCreditoUtil.pagarFatura(App.getInstance(), cartao, dataEstorno, null, estorno.getValor(), 0, "", "",
                        false, false, false, (item, exception) -> App.getInstance().getHandler().post(() -> {
                            UIUtils.dismissProgressDialog();
                            if (exception != null) {
                                Toast.makeText(App.getInstance(), exception.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }));
            } else {
                App.getInstance().getHandler().post(UIUtils::dismissProgressDialog);
            }
        } catch (Exception e) {
            App.getInstance().getHandler().post(() -> {
                UIUtils.dismissProgressDialog();
                Toast.makeText(App.getInstance(), e.getMessage(), Toast.LENGTH_SHORT).show();
            });
        }
    }

    @NonNull
    public static DialogEstornarCompra newInstance(CartaoCredito cartao) {
        Bundle args = BottomSheetDialogFragmentBase.createArguments(R.string.estornar, -1,
                R.layout.dialog_estornar_compra, R.string.estornar, R.string.btn_cancel, null);
        args.putSerializable("cartao", cartao);

        DialogEstornarCompra dialog = new DialogEstornarCompra();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Refreshes the date field and rebuilds the picker for dataEstorno. Joda months run from 1 to
     * 12 and the picker's from 0 to 11, hence the minus one. Each card selection calls this again
     * and replaces the field's click listener.
     */
    private void showDatePicker() {
        EditText data = (EditText) findCustomView(R.id.txtData);
        DateUtils.setRelativeDateText(data, dataEstorno.toDate(), false);
        final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), (datePicker, year, monthOfYear, dayOfMonth) ->
                onDateSet(data, datePicker, year, monthOfYear, dayOfMonth), dataEstorno.getYear(),
                dataEstorno.getMonthOfYear() - 1, dataEstorno.getDayOfMonth());
        data.setOnClickListener(v -> datePickerDialog.show());
    }

    /**
     * The picker month is 0-based, so 2 becomes Joda month 3. The current time of day is attached
     * and then dropped by toLocalDate.
     */
    private void onDateSet(EditText data, DatePicker datePicker, int year, int month, int day) {
        LocalTime time = LocalTime.now();
        dataEstorno = new LocalDateTime(year, month + 1, day, time.getHourOfDay(), time.getMinuteOfHour(),
                time.getSecondOfMinute()).toLocalDate();
        DateUtils.setRelativeDateText(data, dataEstorno.toDate(), false);
    }

    /**
     * Falls back to the first account entry when the card has no account.
     */
    private void onCartaoSelected(int position, CartaoCredito cartaoCredito) {
        dataEstorno = DateUtils.toLocalDate(cartaoCredito.getDataUltimaFatura());
        showDatePicker();

        if (cartaoCredito.hasConta()) {
            Conta conta = new Conta();
            conta.setId(cartaoCredito.getIdConta());
            contaSpinner.selectItem(conta);
        } else {
            contaSpinner.selectPosition(0);
        }
    }

    @Override
    protected void onCustomViewReady(View customView, Bundle savedInstanceState) {
        super.onCustomViewReady(customView, savedInstanceState);

        cartao = (CartaoCredito) savedInstanceState.get("cartao");

        cartaoSpinner = new SpinnerManager<>((Spinner) findCustomView(R.id.spinnerCartao));
        CartaoCreditoAdaperSpinner f = new CartaoCreditoAdaperSpinner(getActivity(), LoaderManager.getInstance(DialogEstornarCompra.this), 1);
        cartaoSpinner.setAdapter(f);
        cartaoSpinner.setListener((position, value) -> onCartaoSelected(position, value));

        // Lists only active, enabled cards from the app's current date.
        f.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroCartaoCredito>() {
            @NonNull
            @Override
            public FiltroCartaoCredito getFilter() {
                FiltroCartaoCredito filtro = new FiltroCartaoCredito();
                filtro.setStartDate(App.getInstance().getDataAtual().toDate());
                filtro.setShowActive(true);
                filtro.setShowDisabled(false);
                return filtro;
            }

            @Override
            public void onLoaderReset() {
            }

            @Override
            public void onDataLoaded() {
                // With no cards there is nothing to refund, so the dialog closes.
                if (f.getCount() == 0) {
                    Toast.makeText(getActivity(), R.string.nenhum_cartao_cadastrado, Toast.LENGTH_SHORT).show();
                    dismiss();
                    return;
                }
                // Without a card from the arguments, the spinner's current item is used.
                if (cartao == null) {
                    cartao = cartaoSpinner.getSelectedItem();
                }

                cartaoSpinner.selectItem(cartao);
                dataEstorno = DateUtils.toLocalDate(cartao.getDataUltimaFatura());
                showDatePicker();

                // Unlike onCartaoSelected, this leaves the account selection unchanged when the
                // card has no account.
                if (cartao.hasConta()) {
                    Conta conta = new Conta();
                    conta.setId(cartao.getIdConta());
                    contaSpinner.selectItem(conta);
                }
            }
        });

        contaSpinner = new SpinnerManager<>((Spinner) findCustomView(R.id.spinnerConta));
        BaseLoaderAdapter<Conta, FiltroConta> adapter = new ContaSpinnerAdaper(getActivity(), LoaderManager.getInstance(DialogEstornarCompra.this), 0);
        contaSpinner.setAdapter(adapter);
        adapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroConta>() {
            @NonNull
            @Override
            public FiltroConta getFilter() {
                FiltroConta filtro = new FiltroConta();
                filtro.setApenasAtivas(true);
                filtro.setApenasAbertas(true);
                return filtro;
            }

            @Override
            public void onDataLoaded() {
                // Cards load only after accounts, so contaSpinner already has items when the card
                // callbacks select the card's account.
                f.startLoading();
            }

            @Override
            public void onLoaderReset() {
            }
        });
        adapter.startLoading();

        descricaoEditText = (MaterialEditText) findCustomView(R.id.txtDescricao);
        valorEditText = (MfEditText) findCustomView(R.id.editTextValor);
    }

    @Override
    public boolean isPositiveBlocked() {
        // Both fields are checked before returning, so each missing one shows its own error.
        boolean isValid = true;

        if (valorEditText.getValor() == 0) {
            valorEditText.setError(getString(R.string.obrigatorio));
            isValid = false;
        }

        if (descricaoEditText.getText().toString().isEmpty()) {
            descricaoEditText.setError(getString(R.string.obrigatorio));
            isValid = false;
        }

        // Read on the UI thread before the worker starts, so estornarCompra uses the card selected
        // at confirm time.
        cartao = cartaoSpinner.getSelectedItem();

        if (!isValid) {
            // Invalid input returns true without starting the refund.
            return true;
        }

        UIUtils.showProgress(getActivity(), getString(R.string.processando));

        // The refund runs off the main thread, and estornarCompra closes the progress dialog shown
        // above.
        new Thread(() -> estornarCompra()).start();

        return super.isPositiveBlocked();
    }
}
