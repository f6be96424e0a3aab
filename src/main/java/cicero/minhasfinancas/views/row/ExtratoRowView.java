/*
 * Renders one statement line, an Extrato. A line can be an expense, income or transfer, or a
 * summary row such as subtotal, balance, revenue or expense total, or header. bind chooses the
 * amount's sign and color, the title prefix, which secondary views show and which click handlers
 * are set. Tapping the row opens a detail or list screen. Tapping the category either shows a
 * split dialog, or loads category data on BackgroundExecutor and posts a menu back to the UI
 * thread; a recategorization there updates the Extrato in place and broadcasts it. The action
 * button loads the stored entry in the background and passes it to the matching utilities class.
 * Several handlers cast the context to BaseActivity.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.cartao_credito.ExtratoCartaoActivity;
import cicero.minhasfinancas.activity.despesa.DespesaDetalhesActivity_;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.activity.receita.ReceitaDetalhesActivity_;
import cicero.minhasfinancas.activity.receita.ReceitasActivity_;
import cicero.minhasfinancas.activity.transferencia.TransferenciaDetalhesActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.dal.Transferencias;
import cicero.minhasfinancas.dialog.despesa.CategoriaSubcategoriaDespesaDialog;
import cicero.minhasfinancas.dialog.receita.CategoriaSubcategoriaReceitaDialog;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.Transferencia;
import cicero.minhasfinancas.entity.system.Extrato;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.util.ColorUtil;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.finances.DespesaUtilities;
import cicero.minhasfinancas.util.finances.ReceitaUtilities;
import cicero.minhasfinancas.util.finances.TransferenciasUtilities;
import cicero.minhasfinancas.views.CircleColorView;
import cicero.minhasfinancas.views.MfTextView;
import cicero.minhasfinancas.views.TextViewMark;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.maltaisn.icondialog.IconView;
import com.pixplicity.easyprefs.library.Prefs;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

@EViewGroup
public class ExtratoRowView extends RowView<Extrato> {

    @ViewById
    TextView descriptionText;

    @ViewById
    TextView titleText;

    @ViewById
    MfTextView amountText;

    @ViewById
    View lineTop, lineBottom;

    @ViewById
    TextViewMark colorMark;

    @ViewById
    ImageView icon;

    @ViewById
    View categoryView;

    @ViewById
    CircleColorView colorCircle;

    @ViewById
    IconView categoryIcon;

    @ViewById
    MaterialButton actionButton;

    @ViewById
    View separator;

    public ExtratoRowView(final Context context, boolean compactLayout) {
        super(context);
    }

    private void updateDespesaCategories(Extrato extrato, CategoriaDespesa categoria,
                                         SubcategoriaDespesa subcategoria) {
        // Writes the chosen pair's ids, icons and colors into the shown Extrato so the row redraws
        // without a reload. It then broadcasts the same object as a saved transaction.
        extrato.setIdCategoria(categoria.getId());
        extrato.setCategoriaIcone(categoria.getIconId());
        extrato.setCategoriaCor(categoria.getCor());

        extrato.setIdSubcategoria(subcategoria.getId());
        extrato.setSubcategoriaIcone(subcategoria.getIconId());
        extrato.setSubcategoriaCor(subcategoria.getCor());

        updateCategoryIcon(extrato);

        BroadcastManager.getInstance().sendTransactionSaved(extrato);
    }

    private void onDespesaMenuItem(Despesa despesa, Extrato extrato, CategoriaDespesa categoria,
                                   SubcategoriaDespesa subcategoriaDespesa, MenuItem item) {
        // Item ids are plain ints. 1 opens the expense list filtered by due date, category and
        // subcategory. 2 opens the recategorize dialog, whose listener feeds the new pair to
        // updateDespesaCategories. Any other id does nothing.
        switch (item.getItemId()) {
            case 1: {
                DespesasActivity_.intentBuilder(getContext())
                        .withData(despesa.getDataVencimento())
                        .withCategoria(categoria)
                        .withSubcategoriaDespesa(subcategoriaDespesa)
                        .start();
                break;
            }

            case 2: {
                final CategoriaSubcategoriaDespesaDialog dialog = CategoriaSubcategoriaDespesaDialog.newInstance(despesa);
                dialog.setListener((categoriaDespesa, subcategoriaDespesa1) -> updateDespesaCategories(extrato, categoriaDespesa, subcategoriaDespesa1));
                dialog.showFragment(((BaseActivity) getContext()).getSupportFragmentManager(), "change_cats_desp");
                break;
            }
        }
    }

    private void showDespesaMenu(Despesa despesa, CategoriaDespesa categoria,
                                 SubcategoriaDespesa subcategoria, Extrato extrato) {
        // The menu callback closes over the same objects prepared in the background, so the item
        // handler sees the category and subcategory the menu was built from.
        DespesaUtilities.showCategoryMenu(getContext(), despesa, categoria,
                subcategoria, item -> onDespesaMenuItem(despesa, extrato, categoria,
                        subcategoria, item), true);
    }

    private void prepareDespesaMenu(Extrato extrato) {
        // Runs on BackgroundExecutor, from onCategoryClick. It builds a partial Despesa from the
        // row rather than loading the stored record: the timestamp becomes the id and the end date
        // becomes the due date.
        final Despesa despesa = new Despesa();
        despesa.setId(extrato.getTimestamp());
        despesa.setDescricao(extrato.getDescription());
        despesa.setDataVencimento(extrato.getEndDate());

        CategoriasDespesa categoriasDespesa = new CategoriasDespesa();
        final CategoriaDespesa categoria = categoriasDespesa.findCategoriaById(extrato.getIdCategoria());
        // Each DAO is created for a single lookup and released right after it.
        categoriasDespesa.release();

        SubcategoriasDespesas subcategoriasDespesas = new SubcategoriasDespesas();
        // The subcategory is looked up by both category id and subcategory id, so it must belong
        // to the row's category.
        final SubcategoriaDespesa subcategoria = subcategoriasDespesas.findById(extrato.getIdCategoria(),
                extrato.getIdSubcategoria());
        subcategoriasDespesas.dispose();

        despesa.setCategoria(categoria);
        despesa.setSubcategoria(subcategoria);

        // The lookups ran off the UI thread, so showing the menu is posted back to this view's
        // thread.
        post(() -> showDespesaMenu(despesa, categoria, subcategoria, extrato));
    }

    // Shows the subcategory's icon and color when there is one, otherwise the category's
    private void updateCategoryIcon(Extrato extrato) {
        // A subcategory flagged as "other" also falls back to the category's icon and color, even
        // though one exists.
        if (extrato.isSubcategoryOther() || !extrato.hasSubcategoria()) {
            categoryIcon.setIcon(extrato.getCategoriaIcone());
            CategoriaUtil.applyCategoryColors(colorCircle, categoryIcon, extrato.getCategoriaCor());
        } else {
            categoryIcon.setIcon(extrato.getSubcategoriaIcone());
            CategoriaUtil.applyCategoryColors(colorCircle, categoryIcon, extrato.getSubcategoriaCor());
        }
    }

    private void openExtrato(final Extrato extrato, View anchorView) {
        // For every type the timestamp is used as the entry id. A card image other than -1 marks a
        // credit card row: it opens the expense list for that card, with the id narrowed to int
        // and starting at the row's start date, instead of one expense's details.
        switch (extrato.getType()) {
            case Despesa: {
                if (extrato.getCardImage() != -1) {
                    DespesasActivity_.intentBuilder(getContext())
                            .withIdCartaoCredito(Long.valueOf(extrato.getTimestamp()).intValue())
                            .withData(extrato.getStartDate())
                            .start();
                    break;
                }
                DespesaDetalhesActivity_.intentFor(getContext())
                        .withIdDespesa(extrato.getTimestamp())
                        .withData(extrato.getStartDate())
                        .start();
                break;
            }

            case Receita:
                ReceitaDetalhesActivity_.intentBuilder(getContext())
                        .withIdReceita(extrato.getTimestamp())
                        .withData(extrato.getStartDate())
                        .start();
                break;

            case Transferencia:
            // Unknown entries fall through to the transfer details screen, the same as transfers.
            case Unknown: {
                TransferenciaDetalhesActivity_.createIntentBuilder(getContext())
                        .withData(extrato.getStartDate())
                        .withIdTransferencia(extrato.getTimestamp())
                        .start();
                break;
            }
        }
    }

    private void showDespesaOptions(Despesa despesa) {
        // Null when the background lookup found no expense for that month; no dialog is shown
        // then.
        if (despesa == null) {
            return;
        }

        // The helper is built for the first day of the due month; for example, a due day of 17
        // becomes day 1 of that month. The two false flags go to effectivateExpense unchanged.
        new DespesaUtilities(
                despesa.getDataVencimentoDT().withDayOfMonth(1),
                ((BaseActivity) getContext()).getSupportFragmentManager(),
                getContext())
                .effectivateExpense(despesa, false, false);
    }

    private void updateReceitaCategories(Extrato extrato, CategoriaReceita categoria,
                                         SubcategoriaReceita subcategoria) {
        // Same write-back and broadcast as updateDespesaCategories, using income category types.
        extrato.setIdCategoria(categoria.getId());
        extrato.setCategoriaIcone(categoria.getIconId());
        extrato.setCategoriaCor(categoria.getCor());

        extrato.setIdSubcategoria(subcategoria.getId());
        extrato.setSubcategoriaIcone(subcategoria.getIconId());
        extrato.setSubcategoriaCor(subcategoria.getCor());

        updateCategoryIcon(extrato);

        BroadcastManager.getInstance().sendTransactionSaved(extrato);
    }

    /**
     * Item 1 opens the income list; the due date is passed through withData.
     */
    private void onReceitaMenuItem(Receita receita, Extrato extrato, CategoriaReceita categoria,
                                   SubcategoriaReceita subcategoria, MenuItem item) {
        // Item 2 opens the income recategorize dialog, whose listener feeds the pick to
        // updateReceitaCategories. Any other id is ignored.
        switch (item.getItemId()) {
            case 1: {
                ReceitasActivity_.createIntent(getContext())
                        .withData(receita.getDataVencimento())
                        .withCategoriaReceita(categoria)
                        .withSubcategoriaReceita(subcategoria)
                        .start();
                break;
            }

            case 2: {
                final CategoriaSubcategoriaReceitaDialog dialog = CategoriaSubcategoriaReceitaDialog
                        .newInstance(receita);
                dialog.setCategoriaSubcategoriaChangedListener((categoria1, subcategoria1) -> updateReceitaCategories(extrato, categoria1, subcategoria1));
                dialog.showFragment(((BaseActivity) getContext()).getSupportFragmentManager(),
                        "change_cats_rec");
                break;
            }
        }
    }

    private void showReceitaMenu(Receita receita, CategoriaReceita categoria,
                                 SubcategoriaReceita subcategoria, Extrato extrato) {
        ReceitaUtilities.showReceitaOptionsSheet(getContext(), receita, categoria, subcategoria,
                item -> onReceitaMenuItem(receita, extrato, categoria, subcategoria, item), true);
    }

    private void prepareReceitaMenu(Extrato extrato) {
        // Income counterpart of prepareDespesaMenu. It runs on BackgroundExecutor and builds a
        // partial Receita with the timestamp as id and the end date as due date. It then looks up
        // the category and the category-scoped subcategory with short-lived DAOs and posts the
        // options sheet.
        final Receita receita = new Receita();
        receita.setId(extrato.getTimestamp());
        receita.setDescricao(extrato.getDescription());
        receita.setDataVencimento(extrato.getEndDate());

        CategoriasReceita categoriasReceita = new CategoriasReceita();
        final CategoriaReceita categoria = categoriasReceita.findById(extrato.getIdCategoria());
        categoriasReceita.dispose();

        SubcategoriasReceitas subcategoriasReceitas = new SubcategoriasReceitas();
        final SubcategoriaReceita subcategoria = subcategoriasReceitas.findByIdAndCategoria(
                extrato.getIdCategoria(),
                extrato.getIdSubcategoria());
        subcategoriasReceitas.dispose();

        receita.setCategoria(categoria);
        receita.setSubcategoria(subcategoria);

        post(() -> showReceitaMenu(receita, categoria, subcategoria, extrato));
    }

    private void onCategoryClick(Extrato extrato, View anchorView) {
        // Only expenses without a card (card image -1) and incomes react; transfers, card rows and
        // summary rows ignore the tap. Expense handling also requires a BaseActivity context.
        if (extrato.getType() == Extrato.Tipo.Despesa && extrato.getCardImage() == -1) {
            if (getContext() instanceof BaseActivity) {
                // Split expenses open the per-category value dialog straight away with a partial
                // Despesa that carries the category count. Single-category expenses need database
                // lookups, so they go to the background.
                if (extrato.isMultiCategorias()) {
                    final Despesa despesa = new Despesa();
                    despesa.setId(extrato.getTimestamp());
                    despesa.setDescricao(extrato.getDescription());
                    despesa.setDataVencimento(extrato.getEndDate());
                    despesa.setNumCategorias(extrato.getNumCategorias());

                    DespesaUtilities.showCategoryValueDialog(getContext(), despesa);
                } else {
                    BackgroundExecutor.execute(() -> prepareDespesaMenu(extrato));
                }
            }
        } else if (extrato.getType() == Extrato.Tipo.Receita) {
            BackgroundExecutor.execute(() -> prepareReceitaMenu(extrato));
        }
    }

    private void showReceitaOptions(Receita receita) {
        // Null when no income matched the id in that month; nothing is shown.
        if (receita == null) {
            return;
        }

        // Scoped to the first day of the income's due month; both false flags go to
        // toggleReceitaEfetivacao unchanged.
        new ReceitaUtilities(
                receita.getDataVencimentoDT().withDayOfMonth(1),
                ((BaseActivity) getContext()).getSupportFragmentManager(),
                getContext())
                .toggleReceitaEfetivacao(receita, false, false);
    }

    private void showTransferenciaOptions(Transferencia transferencia) {
        // Null when the lookup found no transfer; nothing is shown.
        if (transferencia == null) {
            return;
        }

        // Same month-start scoping as the other options methods; the false flag goes to
        // toggleTransferStatus unchanged.
        new TransferenciasUtilities(
                transferencia.getDataVencimentoDT().withDayOfMonth(1),
                ((BaseActivity) getContext()).getSupportFragmentManager(),
                getContext())
                .toggleTransferStatus(transferencia, false);
    }

    // Runs in the background: loads the entry and shows its options on the UI thread
    private void loadExtratoDetails(final Extrato extrato) {
        // Each DAO is created only inside its own case, so the finally block disposes whichever
        // one was opened, even when the lookup throws.
        Despesas despesas = null;
        Receitas receitas = null;
        Transferencias transferencias = null;

        try {
            switch (extrato.getType()) {
                case Despesa: {
                    despesas = new Despesas();
                    // Lookups use the timestamp id within the month of the row's date, passed as
                    // that month's first day. Expenses take a LocalDate; transfers and incomes
                    // take a Date.
                    final Despesa despesa = despesas.findByIdOnDate(extrato.getTimestamp(),
                            extrato.getLocalDate().withDayOfMonth(1));
                    post(() -> showDespesaOptions(despesa));
                    break;
                }

                case Transferencia: {
                    transferencias = new Transferencias();
                    final Transferencia transferencia = transferencias.findByIdOnDate(extrato.getTimestamp(),
                            extrato.getLocalDate().withDayOfMonth(1).toDate());
                    post(() -> showTransferenciaOptions(transferencia));
                    break;
                }

                case Receita: {
                    receitas = new Receitas();
                    final Receita receita = receitas.buscarPorId(extrato.getTimestamp(),
                            extrato.getLocalDate().withDayOfMonth(1).toDate());
                    post(() -> showReceitaOptions(receita));
                    break;
                }

                default:
                    // Types without an options handler hide the action button instead, on the UI
                    // thread.
                    post(() -> actionButton.setVisibility(View.GONE));
                    break;
            }
        } catch (Exception ex) {
            // A failure is recorded to Crashlytics and nothing is posted, so the tap has no
            // visible effect.
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            if (despesas != null) {
                despesas.dispose();
            }

            if (receitas != null) {
                receitas.dispose();
            }

            if (transferencias != null) {
                transferencias.dispose();
            }
        }
    }

    private void onActionClick(final Extrato extrato, View anchorView) {
        // The lookup touches the database, so it runs on BackgroundExecutor; the anchor view is
        // not used.
        BackgroundExecutor.execute(() -> loadExtratoDetails(extrato));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bind(final Extrato extrato, int position) {
        super.bind(extrato, position);

        // A card image of -1 means the line is not tied to a card. Any other value shows the icon
        // from getIconResource.
        if (extrato.getCardImage() != -1) {
            icon.setVisibility(VISIBLE);
            icon.setImageResource(extrato.getIconResource());
        } else {
            icon.setVisibility(View.GONE);
        }

        int referenceColor;
        referenceColor = ThemeApplication.getColorFromAttr(getContext(), R.attr.primaryTextColor);

        // Setting null clears a listener left from an earlier bind of this view.
        if (extrato.isSemDetalhes()) {
            setOnClickListener(null);
        } else {
            setOnClickListener(anchorView -> openExtrato(extrato, anchorView));
        }

        // Balance rows use the primary text color and get a sign only when negative. For example,
        // -12.5 shows as "-" plus formatAmount(12.5), while 8 shows as formatAmount(8).
        if (extrato.isSaldo()) {
            amountText.setTextColor(referenceColor);
            titleText.setTextColor(referenceColor);

            amountText.setText(
                    extrato.getAmount() < 0 ?
                            "-" + NumberUtil.formatAmount(extrato.getAmount() * -1) :
                            NumberUtil.formatAmount(extrato.getAmount()));
        } else {
            titleText.setTextColor(ThemeApplication.getColorFromAttr(getContext(),
                    extrato.isPaid() ? R.attr.primaryTextColor : R.attr.textColorNeutral));

            // Credits, and negative amounts on non-subtotal rows, show the positive color with "+"
            // and the absolute value; for example, -30 shows as "+30". Everything else shows the
            // negative color with "-", so a negative subtotal of -30 shows as "-30". Unpaid
            // entries use the disabled shade of either color.
            if (extrato.getOperation() == Extrato.Operacao.Credito || (!extrato.isSubtotal() && extrato.getAmount() < 0)) {
                amountText.setTextColor(
                        ThemeApplication.getColorFromAttr(getContext(),
                                extrato.isPaid() ?
                                        R.attr.textColorPositive : R.attr.textColorPositiveDisabled));
                amountText.setText("+" + NumberUtil.formatAmount(Math.abs(extrato.getAmount())));
            } else {
                amountText.setTextColor(
                        ThemeApplication.getColorFromAttr(getContext(),
                                extrato.isPaid() ?
                                        R.attr.textColorNegative : R.attr.textColorNegativeDisabled));
                amountText.setText("-" + NumberUtil.formatAmount(
                        extrato.getAmount() < 0 ? extrato.getAmount() * -1 : extrato.getAmount()));
            }
        }

        // shortTitle later decides whether an empty subtitle on a sub-item keeps its space
        // (INVISIBLE) or collapses (GONE).
        boolean shortTitle = true;
        // Negative amounts on ordinary rows get income-accent titles. Invoice advances show the
        // plain title in that color; all others get a small uppercase estorno prefix in that color
        // before the HTML title.
        if (!extrato.isSemDetalhes() && !extrato.isSaldo() && !extrato.isSubtotal() && extrato.getAmount() < 0) {
            int referenceColor1 = ThemeApplication.getColorFromAttr(getContext(), R.attr.receitasColorAccent);

            if (extrato.isAdiantamentoFatura()) {
                titleText.setText(extrato.getTitulo());
                titleText.setTextColor(referenceColor1);

                if (!extrato.isSubItem()) {
                    // For a top-level advance the category name is cleared on the Extrato object
                    // itself, and the row drops the description space when the subtitle is empty.
                    extrato.setCategoryName(null);
                    shortTitle = false;
                }
            } else {
                titleText.setText(
                        Html.fromHtml("<small><font color=\"" + ColorUtil.toHexString(referenceColor1) + "\">" +
                                getContext().getString(R.string.estorno).toUpperCase() + "</font></small> " +
                                extrato.getTitulo()), TextView.BufferType.SPANNABLE);
            }
        } else {
            // Transfers get a small TRANSF. prefix in the transfer accent color. Other titles are
            // parsed as HTML as given.
            if (extrato.getType() == Extrato.Tipo.Transferencia) {
                final String referenceColor1 = ColorUtil.toHexString(ThemeApplication.getColorFromAttr(getContext(), R.attr.transferenciasColorAccent));

                titleText.setText(
                        Html.fromHtml("<small><font color=\"" + referenceColor1 + "\">TRANSF.</font></small> " +
                                extrato.getTitulo()), TextView.BufferType.SPANNABLE);
            } else {
                titleText.setText(Html.fromHtml(extrato.getTitulo()), TextView.BufferType.SPANNABLE);
            }
        }

        // Summary rows show a color mark instead of the category and action button
        boolean mark = false;
        // Summary rows get a 16sp amount and a color mark: the expense accent for expense totals,
        // the income accent for income totals, and blue for subtotal, balance and header.
        if (extrato.isSubtotal() || extrato.isSaldo() || extrato.isTotalReceitas() || extrato.isTotalDespesas() || extrato.isCabecalho()) {
            separator.setVisibility(INVISIBLE);
            descriptionText.setVisibility(GONE);
            actionButton.setVisibility(GONE);

            if (extrato.isTotalDespesas()) {
                colorMark.setColorMark(
                        ThemeApplication.getColorFromAttr(getContext(), R.attr.despesasColorAccent));
            } else if (extrato.isTotalReceitas()) {
                colorMark.setColorMark(
                        ThemeApplication.getColorFromAttr(getContext(), R.attr.receitasColorAccent));
            } else {
                colorMark.setColorMark(
                        ThemeApplication.getColorFromAttr(getContext(), R.attr.blueAccent));
            }

            amountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mark = true;
        } else if (extrato.isSubItem()) {
            separator.setVisibility(INVISIBLE);
            if (TextUtils.isEmpty(extrato.getSubtitulo())) {
                descriptionText.setVisibility(shortTitle ? View.INVISIBLE : GONE);
            } else {
                descriptionText.setVisibility(VISIBLE);
                descriptionText.setText(Html.fromHtml(extrato.getSubtitulo()));
            }

            actionButton.setVisibility(GONE);
            amountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            // An empty subtitle leaves the description INVISIBLE, so it still takes up its space
            // in the layout.
            if (TextUtils.isEmpty(extrato.getSubtitulo())) {
                descriptionText.setVisibility(View.INVISIBLE);
            } else {
                descriptionText.setVisibility(VISIBLE);
                descriptionText.setText(Html.fromHtml(extrato.getSubtitulo()));
            }

            separator.setVisibility(VISIBLE);
            amountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // The action button is hidden inside ExtratoCartaoActivity and for card rows. Its
            // listener is reset on every bind so it acts on this bind's Extrato.
            actionButton.setVisibility((!(getContext() instanceof ExtratoCartaoActivity) &&
                    extrato.getCardImage() == -1) ?
                    VISIBLE : GONE);
            actionButton.setOnClickListener(
                    anchorView -> onActionClick(extrato, anchorView));
        }

        // Every branch above sets the amount's text and size, so the amount is always shown.
        amountText.setVisibility(VISIBLE);

        // Only summary rows set mark. They show the color mark and hide the category circle,
        // clearing its listener; other rows do the reverse and redraw the category icon.
        if (mark) {
            colorMark.setVisibility(VISIBLE);
            categoryView.setVisibility(View.INVISIBLE);
            categoryView.setOnClickListener(null);
        } else {
            categoryView.setVisibility(VISIBLE);
            categoryView.setOnClickListener(v -> onCategoryClick(extrato, v));

            colorMark.setVisibility(View.INVISIBLE);
            updateCategoryIcon(extrato);

            // One-time tip for entries split across several categories
            if (extrato.isMultiCategorias() && !Prefs.getBoolean("tip_multi_categorias_extrato", false)) {
                // The flag is stored before the prompt shows, so the tip appears at most once per
                // install of the preference. The context is cast to Activity for the prompt.
                Prefs.putBoolean("tip_multi_categorias_extrato", true);

                final Activity activity = (Activity) getContext();
                new MaterialTapTargetPrompt.Builder(activity,
                        R.style.MaterialTapTargetPromptTheme)
                        .setTarget(categoryView)
                        .setPrimaryTextTypeface(FontUtils.getTypeface(getContext()))
                        .setPrimaryText(R.string.dica_despesa_divida_row)
                        .setSecondaryText(R.string.dica_despesa_divida_row_msg)
                        .show();
            }
        }
    }

    /**
     * Exposes the bottom and top line views; this class never changes their visibility itself.
     */
    public View getViewLineBottom() {
        return lineBottom;
    }

    public View getViewLineTop() {
        return lineTop;
    }

    /**
     * Inflation constructors pass straight to RowView.
     */
    public ExtratoRowView(Context context, AttributeSet set) {
        super(context, set);
    }

    public ExtratoRowView(Context context, AttributeSet set, int i) {
        super(context, set, i);
    }

}
