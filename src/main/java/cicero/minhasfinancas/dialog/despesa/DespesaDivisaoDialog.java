/*
 * Collects one split of an expense in a bottom sheet: a category, an optional subcategory, an
 * amount and a note. One of three factories packs the starting data into the arguments.
 * onCustomViewReady reads that data back, wires the two loader-backed spinners and the amount
 * fields. isPositiveBlocked then validates the input and writes the finished split into the
 * arguments as a result bundle. The subcategory list depends on the chosen category, so its
 * loading starts from the category load callback and restarts on each category change. When a
 * remaining amount above zero is given, the amount field shows its share of that amount as a
 * percentage, and a second field shows what is left.
 */
package cicero.minhasfinancas.dialog.despesa;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.categorias.CategoriaDespesaSpinnerAdapter;
import cicero.minhasfinancas.adapter.categorias.SubcategoriaDespesaSpinnerAdapter;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaValor;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.util.CalculatorCallbackUtil;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.MfEditText;
import cicero.minhasfinancas.views.util.SpinnerManager;

public class DespesaDivisaoDialog extends BottomSheetDialogFragmentBase {

    private SpinnerManager<CategoriaDespesa> categoriaSpinner;
    private SpinnerManager<SubcategoriaDespesa> subcategoriaSpinner;
    private SubcategoriaDespesaSpinnerAdapter subcategoriaAdapter;
    private MfEditText valorEditText;
    private MfEditText obsEditText;
    /**
     * The split being edited, or null when the dialog adds a new one. In the null case
     * isPositiveBlocked creates the split, and whether it was null at that moment decides the
     * "edicao" flag in the result.
     */
    private CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> valorDivisao;
    /**
     * Category to restore once the category list has loaded. It comes from the "categoria"
     * argument or, failing that, from the edited split.
     */
    private CategoriaDespesa categoriaInicial;
    /**
     * Subcategory to restore each time the subcategory list finishes loading; it is null when no
     * split is being edited.
     */
    private SubcategoriaDespesa subcategoriaInicial;
    /**
     * Index of the edited split, sent back in the result. It is -1 when no "position" argument was
     * given, and isPositiveBlocked resets it to -1 when the selection matches the initial one.
     */
    private int posicao = -1;

    private void applyValor(double valor) {
        valorEditText.setValor(valor);
    }

    /**
     * Opens the calculator seeded with the current amount; the value it returns is written into
     * the amount field through applyValor.
     */
    private void openCalculadora(View view) {
        CalculatorCallbackUtil calculatorUtil = new CalculatorCallbackUtil(getContext());
        calculatorUtil.setListener(valor -> applyValor(valor));
        calculatorUtil.startCalculatorWithValue(valorEditText.getValor());
    }

    /**
     * Starts in add mode with a category preselected. No split and no position are stored, so the
     * position read later falls back to -1.
     */
    public static DespesaDivisaoDialog newInstanceComCategoria(CategoriaDespesa categoria, ResultReceiverIon resultReceiver, double valorRestante) {
        Bundle arguments = BottomSheetDialogFragmentBase.createArguments(R.string.categorias,
                                                                         -1, R.layout.dialog_despesa_divisao,
                                                                         R.string.adicionar,
                                                                         R.string.btn_cancel,
                                                                         resultReceiver);
        arguments.putSerializable("categoria", categoria);
        arguments.putDouble("valor_restante", valorRestante);
        DespesaDivisaoDialog detalharDialog = new DespesaDivisaoDialog();
        detalharDialog.setArguments(arguments);

        return detalharDialog;
    }

    /**
     * Opens with an existing split at the given position; the positive button reads "editar" only
     * when a split is passed, otherwise "adicionar".
     */
    public static DespesaDivisaoDialog newInstanceComValor(CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> categoriaValor, int posicao,
                                                           ResultReceiverIon resultReceiver, double valorRestante) {
        Bundle arguments = BottomSheetDialogFragmentBase.createArguments(R.string.categorias,
                                                                         -1, R.layout.dialog_despesa_divisao,
                                                                         categoriaValor == null ? R.string.adicionar : R.string.editar,
                                                                         R.string.btn_cancel,
                                                                         resultReceiver);
        arguments.putSerializable("despesa", categoriaValor);
        arguments.putInt("position", posicao);
        arguments.putDouble("valor_restante", valorRestante);
        DespesaDivisaoDialog detalharDialog = new DespesaDivisaoDialog();
        detalharDialog.setArguments(arguments);

        return detalharDialog;
    }

    /**
     * Starts in add mode with nothing preselected; only the remaining amount is passed.
     */
    public static DespesaDivisaoDialog newInstanceComRestante(ResultReceiverIon resultReceiver, double valorRestante) {
        Bundle arguments = BottomSheetDialogFragmentBase.createArguments(R.string.categorias,
                                                                         -1, R.layout.dialog_despesa_divisao,
                                                                         R.string.adicionar,
                                                                         R.string.btn_cancel,
                                                                         resultReceiver);
        DespesaDivisaoDialog detalharDialog = new DespesaDivisaoDialog();
        arguments.putDouble("valor_restante", valorRestante);
        detalharDialog.setArguments(arguments);

        return detalharDialog;
    }

    /**
     * A category change reloads the subcategories, because the subcategory filter reads the
     * currently selected category's id.
     */
    private void onCategoriaSelecionada(int posicao, CategoriaDespesa item) {
        subcategoriaAdapter.restartLoading();
    }

    /**
     * The percentage is truncated to an int: 25 of a remaining 200 gives 12.5, shown as "12%". The
     * remaining field shows the opening amount minus the typed amount, floored at zero, so 250
     * against 200 shows 0. Nothing changes when no remaining amount was given.
     */
    private void updatePercentual(double valorRestante, MfEditText valorRestanteEditText, MfEditText valorEditText, double valor) {
        if (valorRestante > 0) {
            this.valorEditText.setHelperTextAlwaysShown(true);
            this.valorEditText.setHelperText(((int) ((valor / valorRestante) * 100) + "% " + getString(R.string.do_total)));
            valorRestanteEditText.setValor(Math.max(0, valorRestante - valor));
        }
    }

    /**
     * Enter or the Done action in the note field acts like the positive button. Returning false
     * leaves the action unconsumed, so the field still handles it as usual.
     */
    private boolean onObsEditorAction(TextView textView, int actionId, KeyEvent event) {
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
            clickPositive();
        }
        return false;
    }

    @Override protected void onCustomViewReady(View customView, Bundle savedInstanceState) {
        super.onCustomViewReady(customView, savedInstanceState);

        // Setup runs only with arguments and an attached activity and context; otherwise none of
        // the views or spinners are set up.
        if (getArguments() != null && getActivity() != null && getContext() != null) {
            // The remaining amount is read from savedInstanceState, not from getArguments(). The two bundles
            // are expected to hold the same "valor_restante".
            double valorRestante = savedInstanceState.getDouble("valor_restante");
            valorDivisao = (CategoriaValor<CategoriaDespesa, SubcategoriaDespesa>) getArguments().get("despesa");
            posicao = getArguments().getInt("position", -1);
            categoriaInicial = (CategoriaDespesa) getArguments().get("categoria");
            // An explicit category argument wins over the edited split's category.
            if (categoriaInicial == null) {
                categoriaInicial = (CategoriaDespesa) (valorDivisao == null ? null : valorDivisao.getCategoria());
            }
            subcategoriaInicial = (SubcategoriaDespesa) (valorDivisao != null ? valorDivisao.getSubcategoria() : null);

            categoriaSpinner = new SpinnerManager<>((Spinner) findCustomView(R.id.spinnerCategorias));
            categoriaSpinner.setListener((posicao, item) -> onCategoriaSelecionada(posicao, item));
            CategoriaDespesaSpinnerAdapter categoriaAdapter = new CategoriaDespesaSpinnerAdapter(getActivity(), LoaderManager.getInstance(this),
                                                                                                 3);
            categoriaAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroDespesa>() {
                @Override public void onLoaderReset() {
                }

                // The initial category is selected before subcategory loading starts, so the
                // subcategory filter is built after that selection.
                @Override public void onDataLoaded() {
                    if (categoriaInicial != null) {
                        categoriaSpinner.selectItem(categoriaInicial);
                    }
                    subcategoriaAdapter.startLoading();
                }

                // Categories are loaded with paid items included.
                @NonNull @Override public FiltroDespesa getFilter() {
                    FiltroDespesa filtroDespesa = new FiltroDespesa();
                    filtroDespesa.setShowPaid(true);

                    return filtroDespesa;
                }
            });

            categoriaSpinner.setAdapter(categoriaAdapter);
            categoriaAdapter.startLoading();

            subcategoriaSpinner = new SpinnerManager<>((Spinner) findCustomView(R.id.spinnerSubcategorias));
            subcategoriaAdapter = new SubcategoriaDespesaSpinnerAdapter(getActivity(), LoaderManager.getInstance(this),
                                                                        4);
            subcategoriaAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroDespesa>() {
                @Override public void onLoaderReset() {
                }

                // With a new split nothing is preselected and the spinner keeps whatever entry it
                // shows first.
                @Override public void onDataLoaded() {
                    if (subcategoriaInicial != null) {
                        subcategoriaSpinner.selectItem(subcategoriaInicial);
                    }
                }

                // Filters by the selected category's id, passed through setMonthFilter, and
                // includes paid items.
                @NonNull @Override public FiltroDespesa getFilter() {
                    FiltroDespesa filtro = new FiltroDespesa();
                    filtro.setMonthFilter(categoriaSpinner.getSelectedItem().getId());
                    filtro.setShowPaid(true);

                    return filtro;
                }
            });

            subcategoriaSpinner.setAdapter(subcategoriaAdapter);

            View contentValorTotal = findCustomView(R.id.contentValorTotal);
            MfEditText valorRestanteEditText = (MfEditText) findCustomView(R.id.editTextValorTotal);
            valorEditText = (MfEditText) findCustomView(R.id.editTextValor);
            obsEditText = (MfEditText) findCustomView(R.id.txtObs);

            // Editing prefills the amount and the note from the split.
            if (valorDivisao != null) {
                valorEditText.setValor(valorDivisao.getValor());
                obsEditText.setText(valorDivisao.getDescricao());
            }

            // The opening percentage uses the prefilled amount, so a new split starts at 0% while
            // an edited one shows its current share.
            if (valorRestante > 0) {
                contentValorTotal.setVisibility(View.VISIBLE);
                valorRestanteEditText.setValor(valorRestante);
                valorRestanteEditText.setHelperTextAlwaysShown(true);
                valorRestanteEditText.setHelperText(" ");
                valorEditText.setHelperTextAlwaysShown(true);
                valorEditText.setHelperText(((int)((valorEditText.getValor()/valorRestante)*100) + "% " + getString(R.string.do_total)));
            }
            else {
                contentValorTotal.setVisibility(View.GONE);
            }

            // The lambda captures the opening remaining amount, so every recomputation is measured
            // against that value, not against the last one shown.
            valorEditText.setOnValueChangedListener((editText, valor) -> { updatePercentual(valorRestante, valorRestanteEditText, editText, valor); });
            obsEditText.setOnEditorActionListener((v, actionId, event) -> onObsEditorAction(v, actionId, event));
            findCustomView(R.id.buttonCalculadora).setOnClickListener(v -> openCalculadora(v));
        }
    }

    /**
     * Blocks the positive button while the amount is zero, marking the field as required.
     * Otherwise it fills the split from the current selections, amount and note. It stores the
     * split, the edit flag and the position under "result_receiver_data_key" in the arguments,
     * hides the focused field's keyboard and leaves the final decision to the base class.
     */
    @Override public boolean isPositiveBlocked() {
        if (valorEditText.getValor() == 0) {
            valorEditText.setError(getString(R.string.obrigatorio));
            return true;
        }

        boolean edicao = valorDivisao != null;
        // An existing split is updated in place; a new one is created only here, after the amount
        // check has passed.
        valorDivisao = edicao ? valorDivisao : new CategoriaValor<>();

        // Categoria e subcategoria iguais às iniciais: a posição é descartada
        if (categoriaInicial != null && categoriaSpinner.getSelectedItem().equals(categoriaInicial) &&
                                        (subcategoriaInicial == null || subcategoriaInicial.equals(subcategoriaSpinner.getSelectedItem()))) {
            // Reached only when an initial category exists; a split opened with nothing
            // preselected keeps the position read from the arguments.
            posicao = -1;
        }

        valorDivisao.setCategoria(categoriaSpinner.getSelectedItem());
        valorDivisao.setSubcategoria(subcategoriaSpinner.getSelectedItem());
        valorDivisao.setValor(valorEditText.getValor());
        // A null editable text is stored as an empty note, never as null.
        valorDivisao.setDescricao(obsEditText.getText() == null ? "" : obsEditText.getText().toString());

        Bundle data = new Bundle();
        data.putSerializable("despesa_divisao", valorDivisao);
        data.putBoolean("edicao", edicao);
        data.putInt("position", posicao);
        if (getArguments() != null) {
            getArguments().putBundle("result_receiver_data_key", data);
        }

        // Only one field can hold focus, so the keyboard is hidden from whichever one has it.
        if (obsEditText.isFocused()) {
            UIUtils.hideKeyboard(obsEditText);
        }
        else if (valorEditText.isFocused()) {
            UIUtils.hideKeyboard(valorEditText);
        }

        return super.isPositiveBlocked();
    }
}
