/*
 * Shows one category, subcategory and amount split of an expense as a list row, and lets the user
 * act on it in one of two modes. In editable mode, taps on the row or its remove button go to an
 * OnItemCallbacks listener that the owner sets. In read-only mode with an expense given, tapping
 * the value opens a calculator. Its result then passes through startValueUpdate, an optional scope
 * dialog, saveValue and persistValue, and ends with the new amount written into the value text.
 * Worker threads do the recurrence check and the database write, and every dialog and view change
 * is posted back to this view.
 */
package cicero.minhasfinancas.views.row;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaValor;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.util.CalculatorCallbackUtil;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.DespesaUtilities;
import cicero.minhasfinancas.views.MfTextView;
import cicero.minhasfinancas.views.TagCategoryView;

import com.pixplicity.easyprefs.library.Prefs;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

@EViewGroup
public class DespesaCategoriaValorRowView extends RowView<CategoriaValor> {

    @ViewById
    TagCategoryView categoryTag;

    @ViewById
    TagCategoryView subcategoryTag;

    @ViewById
    MfTextView valueText;

    @ViewById
    MfTextView obsText;

    @ViewById
    View removeButton;

    /**
     * Receives remove and row taps in editable mode. It may stay null, in which case those taps
     * are ignored.
     */
    private OnItemCallbacks itemCallbacks;

    public DespesaCategoriaValorRowView(Context context) {
        super(context);
    }

    public DespesaCategoriaValorRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DespesaCategoriaValorRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fills the row from categoryValue and sets listeners by mode. pos goes to super.bind and to
     * the callbacks. Each call rebinds everything shown, so the same view can be reused for
     * another item.
     */
    public void bindCategoriaValor(CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> categoryValue, int pos, final Despesa despesa, boolean readonlyMode) {
        super.bind(categoryValue, pos);

        categoryTag.setCategory(categoryValue.getCategoria());
        subcategoryTag.setCategory(categoryValue.getSubcategoria());
        valueText.setText(NumberUtil.formatCurrency(categoryValue.getValor()));

        // Read-only mode drops the remove button and the row click. Editing then happens only
        // through the value and tag taps, and only when despesa is not null.
        if (readonlyMode) {
            valueText.setGravity(Gravity.END);
            removeButton.setVisibility(GONE);
            if (despesa != null) {
                valueText.setOnClickListener(v -> showValueCalculator(despesa, categoryValue, v));
                categoryTag.setOnClickListener(v -> showCategoryMenu(despesa, categoryValue, v));
                subcategoryTag.setOnClickListener(v -> showSubcategoryMenu(despesa, categoryValue, v));
            }
            // Clears any row click left from an earlier editable binding of this same view.
            setOnClickListener(null);
        } else {
            removeButton.setOnClickListener(v -> notifyRemoveClick(categoryValue, pos, v));
            setOnClickListener(v -> notifyItemClick(categoryValue, pos, v));

            // The flag is stored before the prompt is shown, so the edit tip appears at most once
            // while the preference is kept, on the first editable row bound. Posting with a delay
            // lets bind return before the prompt is built.
            if (!Prefs.getBoolean("tip_editar_categoria_valor", false)) {
                Prefs.putBoolean("tip_editar_categoria_valor", true);
                postDelayed(this::showEditTip, 250);
            }
        }

        // TextUtils.isEmpty treats null as empty, so a null or empty description hides the note
        // line.
        obsText.setVisibility(TextUtils.isEmpty(categoryValue.getDescricao()) ? GONE : VISIBLE);
        obsText.setText(categoryValue.getDescricao());

    }

    /**
     * Opens the detailed category menu for the expense with no subcategory preselected. The menu
     * listener only reads the item id.
     */
    private void showCategoryMenu(final Despesa despesa, CategoriaValor categoryValue, View v) {
        DespesaUtilities.showCategoryMenuDetailed(getContext(), despesa, (CategoriaDespesa) categoryValue.getCategoria(), null, item -> item.getItemId(), false, true);
    }

    /**
     * Same menu as showCategoryMenu, but the row's subcategory is passed as well.
     */
    private void showSubcategoryMenu(final Despesa despesa, CategoriaValor categoryValue, View v) {
        DespesaUtilities.showCategoryMenuDetailed(getContext(), despesa, (CategoriaDespesa) categoryValue.getCategoria(), (SubcategoriaDespesa) categoryValue.getSubcategoria(), item -> item.getItemId(), false, true);
    }

    private void notifyRemoveClick(CategoriaValor categoryValue, int position, View v) {
        if (itemCallbacks != null)
            itemCallbacks.onRemove(this, categoryValue, position);
    }

    private void notifyItemClick(CategoriaValor categoryValue, int position, View v) {
        if (itemCallbacks != null)
            itemCallbacks.onItemClick(this, categoryValue, position);
    }

    public OnItemCallbacks getOnItemCallbacks() {
        return itemCallbacks;
    }

    public void setOnItemCallbacks(OnItemCallbacks itemCallbacks) {
        this.itemCallbacks = itemCallbacks;
    }

    /**
     * Implemented by the row's owner; position is the pos given to bindCategoriaValor.
     */
    public interface OnItemCallbacks {
        void onRemove(DespesaCategoriaValorRowView view, CategoriaValor category, int position);

        void onItemClick(DespesaCategoriaValorRowView view, CategoriaValor category, int position);
    }

    /**
     * A new calculator helper is created for each tap, and the amount it returns is the only new
     * input to startValueUpdate.
     */
    private void showValueCalculator(final Despesa despesa, final CategoriaValor category, final View v) {
        CalculatorCallbackUtil callbackUtil = new CalculatorCallbackUtil(getContext());
        callbackUtil.setListener(valor -> startValueUpdate(despesa, category, valor));
        callbackUtil.startCalculator();
    }

    /**
     * Picks how widely the new amount applies from the expense's recurrence code. For example, an
     * installment expense on installment 3 of 10 asks through showInstallmentDialog. Installment
     * 10 of 10 has no later installments, so it saves at once with both flags false. Any code
     * other than "F" or "M" also saves directly.
     */
    private void startValueUpdate(final Despesa despesa, final CategoriaValor category, double valor) {

        new Thread(() -> {
            String recorrencia = despesa.getRecorrencia();
            // "F": fixed expense, "M": installments
            switch (recorrencia) {
                case "F":
                    post(() -> showFixedValueDialog(category, despesa, valor));
                    break;
                case "M":
                    if (despesa.getNumeroParcela().equals(despesa.getNumeroParcelas())) {
                        // saveValue is posted back to the view, since it shows a progress dialog.
                        post(() -> saveValue(despesa, category, valor, false, false));
                    } else {
                        post(() -> showInstallmentDialog(despesa, category, valor));
                    }
                    break;
                default:
                    post(() -> saveValue(despesa, category, valor, false, false));
            }
        }).start();
    }

    /**
     * Negative button of the fixed-expense dialog: both flags are false, so the change is not
     * limited to the selected month.
     */
    private void updateFromThisOn(Despesa despesa, CategoriaValor category, double valor, final DialogInterface dialog, final int which) {
        saveValue(despesa, category, valor, false, false);
    }

    /**
     * Positive button of the fixed-expense dialog: somenteMesSelecionado true limits the change to
     * the month of the split's date.
     */
    private void updateSelectedMonthOnly(Despesa despesa, CategoriaValor category, double valor, final DialogInterface dialog, final int which) {
        saveValue(despesa, category, valor, false, true);
    }

    /**
     * Runs on the UI thread because it opens the wait dialog, then does the write on a new thread.
     * The flag pairs passed in here are (false,false), (false,true) and (true,false).
     */
    private void saveValue(final Despesa despesa, final CategoriaValor category, final double valor, final boolean alterarParcelasFuturas, final boolean somenteMesSelecionado) {
        UIUtils.showPleaseWait(getContext());
        new Thread(() -> persistValue(despesa, category, valor, alterarParcelasFuturas, somenteMesSelecionado)).start();
    }


    /**
     * Worker-thread body. A fresh Despesas instance serves one change and is disposed right after,
     * and the split's own date is passed as the reference month. The text update is posted because
     * views may only be touched on the UI thread.
     */
    private void persistValue(Despesa despesa, CategoriaValor category, double valor, boolean alterarParcelasFuturas, boolean somenteMesSelecionado) {
        Despesas dal = new Despesas();
        dal.changeCategoryValue(despesa, category, valor, alterarParcelasFuturas, somenteMesSelecionado, category.getData());
        dal.dispose();

        post(() -> updateValueText(valor));
    }

    /**
     * Closes the wait dialog opened by saveValue, then shows the new amount formatted as currency.
     */
    private void updateValueText(double valor) {
        UIUtils.dismissProgressDialog();
        valueText.setText(NumberUtil.formatCurrency(valor));
    }

    /**
     * The message names the month of category.getData(), so the user sees which month "only this
     * month" means.
     */
    private void showFixedValueDialog(CategoriaValor category, final Despesa despesa, final double valor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.pergunta_alterar_valor_categoria);
        builder.setMessage(getContext().getString(R.string.pergunta_alterar_valor_categoria_msg_fixa, DateUtils.formatMonthName(category.getData())));
        builder.setPositiveButton(R.string.apenas_mes_selecionado, (dialog, which) -> updateSelectedMonthOnly(despesa, category, valor, dialog, which));
        builder.setNegativeButton(R.string.a_partir_dele, (dialog, which) -> updateFromThisOn(despesa, category, valor, dialog, which));
        builder.show();
    }

    /**
     * Reached only when the expense is not on its last installment.
     */
    private void showInstallmentDialog(final Despesa despesa, final CategoriaValor category, final double valor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.pergunta_alterar_valor_categoria);
        builder.setMessage(R.string.pergunta_alterar_valor_categoria_msg_parcelada);
        builder.setPositiveButton(R.string.parcela_atual_e_futuras, (dialog, which) -> updateCurrentAndFuture(despesa, category, valor, dialog, which));
        builder.setNegativeButton(R.string.apenas_parcela_atual, (dialog, which) -> updateCurrentOnly(despesa, category, valor, dialog, which));
        builder.show();
    }

    /**
     * Both flags false: only the current installment gets the new amount.
     */
    private void updateCurrentOnly(Despesa despesa, CategoriaValor category, double valor, final DialogInterface dialog, final int which) {
        saveValue(despesa, category, valor, false, false);
    }

    /**
     * alterarParcelasFuturas true carries the new amount to later installments as well.
     */
    private void updateCurrentAndFuture(Despesa despesa, CategoriaValor category, double valor, final DialogInterface dialog, final int which) {
        saveValue(despesa, category, valor, true, false);
    }

    /**
     * The cast needs the view to have been created with an Activity context. The prompt targets
     * the whole row with a rectangular focal area and background.
     */
    private void showEditTip() {
        new MaterialTapTargetPrompt.Builder((Activity) getContext(), R.style.MaterialTapTargetPromptTheme_Despesas)
                .setTarget(this)
                .setPrimaryText(R.string.toque_editar)
                .setSecondaryText(R.string.toque_editar_msg)
                .setPromptFocal(new RectanglePromptFocal())
                .setPrimaryTextTypeface(FontUtils.getRegularFont(getContext()))
                .setPromptBackground(new RectanglePromptBackground())
                .show();
    }
}
