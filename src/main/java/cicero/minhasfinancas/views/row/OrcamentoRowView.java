/*
 * Renders one budget as a card row and turns its buttons and overflow menu into navigation,
 * dialogs and data changes. fillViews works out the realized amount and a signed balance from the
 * item, then paints the texts, colors and progress bar. onLayout separately places the today
 * marker by day of month. Clicks open subcategory or transaction screens, or a popup menu whose
 * entries depend on the resumo flag and the item's flags; that menu leads to dialogs that archive,
 * delete or edit a budget. New goals pass through a calculator, are saved on a background thread
 * and reported back on the UI thread through OnOrcamentoCallbacks, which also supplies the
 * reference date and fragment managers.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.TooltipCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.grafico.GraficoCategoriasDespesasAnualActivity_;
import cicero.minhasfinancas.activity.grafico.GraficoCategoriasReceitasAnualActivity_;
import cicero.minhasfinancas.activity.grafico.GraficoSubcategoriasDespesasAnualActivity_;
import cicero.minhasfinancas.activity.grafico.GraficoSubcategoriasReceitasAnualActivity_;
import cicero.minhasfinancas.activity.orcamentos.DetalhesOrcamentoDespesaActivity_;
import cicero.minhasfinancas.activity.orcamentos.DetalhesOrcamentoReceitaActivity_;
import cicero.minhasfinancas.activity.orcamentos.OrcamentosSubcategoriasDespesasActivity_;
import cicero.minhasfinancas.activity.orcamentos.OrcamentosSubcategoriasReceitasActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Orcamentos;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.dialog.orcamento.NovoOrcamentoDialog;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.CalculatorCallbackUtil;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.util.ColorUtil;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.ViewCompat;
import cicero.minhasfinancas.util.finances.OrcamentoUtilities;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.views.CircleColorView;
import cicero.minhasfinancas.views.ImageViewIon;
import cicero.minhasfinancas.views.NumberProgressBarView;

import com.maltaisn.icondialog.IconView;
import com.pixplicity.easyprefs.library.Prefs;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * Row view for one Orcamento; it needs callbacks at construction because menu actions, saves and
 * screen launches all read the reference date or fragment managers from them.
 */
@SuppressLint("ViewConstructor")
@EViewGroup
public class OrcamentoRowView extends RowView<Orcamento> {

    @ViewById
    TextView tagView;
    @ViewById
    TextView subtitleView;
    @ViewById
    TextView metaReachedView;
    @ViewById
    TextView balanceView;
    @ViewById
    View moreInfoButton;
    @ViewById
    View tipoLayout;
    @ViewById
    View despesasButton;
    @ViewById
    CircleColorView colorView;
    @ViewById
    IconView iconView;
    @ViewById
    View subcategoriasButton;
    @ViewById
    NumberProgressBarView progressBar;
    @ViewById
    View todayIndicator;
    @ViewById
    CardView cardView;
    @ViewById
    TextView bottomTextView;
    @ViewById
    View archivedImage;
    @ViewById
    ImageViewIon arrowBottom;

    /**
     * When true, showMenu hides the entries that change the budget (sum all, archive, delete,
     * edit).
     */
    private boolean resumo;
    /**
     * Host hooks used for the reference month, dialog hosting and refresh after changes;
     * replaceable through setOnOrcamentoCallbacks.
     */
    private OnOrcamentoCallbacks callbacks;

    public OrcamentoRowView(Context context, @NonNull OnOrcamentoCallbacks callbacks) {
        super(context);
        this.callbacks = callbacks;
    }

    /**
     * exibirValorTotal picks getValorTotal instead of getRealizadoPrincipal as the realized
     * amount, despesa flips the balance sign, and exibirNegativoNegrito tints the card red for a
     * negative balance when a goal exists.
     */
    @SuppressLint("SetTextI18n")
    public void fillViews(Orcamento item, int position, boolean despesa, boolean exibirValorTotal, boolean exibirNegativoNegrito) {
        // The base bind runs before the null check; for a null item the views keep whatever an
        // earlier binding set.
        super.bind(item, position);

        if (item == null)
            return;

        subtitleView.setVisibility(item.isSomarSubcategorias() ? View.VISIBLE : View.GONE);
        archivedImage.setVisibility(item.isExcluido() ? View.VISIBLE : View.GONE);

        // A new drawable on each bind gives the bottom label a card-colored fill, 2dp corners and
        // a 1dp stroke in the budget color.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(UIUtils.dpToPx(getContext(), 2));
        drawable.setColor(ThemeApplication.getAttrColor(getContext(), R.attr.cardViewBackgroundColor));
        drawable.setStroke(UIUtils.dpToPx(getContext(), 1), item.getColor());

        bottomTextView.setTextColor(item.getColor());

        ViewCompat.setBackground(bottomTextView, drawable);

        arrowBottom.setColor(item.getColor());

        tagView.setText(UIUtils.formatDescription(item.getDescricao()));

        CategoriaUtil.applyCategoryColors(colorView, iconView, item.getColor());
        iconView.setIcon(item.getIconId());
        iconView.setColor(item.getColor());

        // Shown only for a real category (non-negative id) that is not itself a subcategory.
        subcategoriasButton.setVisibility(!item.isIdCategoriaNegativo() && !item.hasSubcategoria() ? View.VISIBLE : View.GONE);
        // Returning false leaves the long press unconsumed after the tooltip text is set.
        subcategoriasButton.setOnLongClickListener(v -> showSubcategoriasTooltip(v));
        subcategoriasButton.setOnClickListener((view) -> openSubcategorias(item, view));

        despesasButton.setVisibility(View.VISIBLE);
        despesasButton.setOnLongClickListener(v -> showDespesasTooltip(v));
        despesasButton.setOnClickListener((view) -> openOrcamentoUtilities(item, view));

        moreInfoButton.setOnClickListener((view) -> showMenu(item, view));

        progressBar.setProgressTypeface(FontUtils.getRegularFont(getContext()));
        progressBar.setReachedBarColor(item.getColor());

        double reachedMeta = 0;
        if (exibirValorTotal) {
            reachedMeta = item.getValorTotal();
        } else {
            reachedMeta = item.getRealizadoPrincipal();
        }
        // Example: goal 500, realized 300 gives 200; with despesa set it becomes -200.
        double balance = item.getMeta() - reachedMeta;
        if (despesa)
            balance *= -1;

        // turns -0.0 into 0.0
        balance += 0d;

        // Reset on every bind before the red-tint check, so a row previously tinted for a negative
        // item gets the normal color back.
        cardView.setCardBackgroundColor(ThemeApplication.getAttrColor(getContext(), R.attr.cardViewBackgroundColor));
        balanceView.setText(NumberUtil.formatCurrency(balance));

        // A goal of zero or less leaves max unchanged and only zeroes progress; both values are
        // cast to int, so a goal of 1234.56 becomes max 1234.
        if (item.getMeta() > 0) {
            if (balance < 0 && exibirNegativoNegrito) {
                cardView.setCardBackgroundColor(ThemeApplication.getAttrColor(getContext(), R.attr.redSmooth));
            }
            progressBar.setMax((int) item.getMeta());
            progressBar.setProgress((int) reachedMeta);
        } else {
            progressBar.setProgress(0);
        }

        // Separator between realized amount and goal, chosen by app language.
        String separator = App.getInstance().isPortuguese() ? " de " : " / ";

        // The goal part is wrapped in a font tag in the label color; for realized 300 and goal 500
        // the text reads formatted 300, the separator, then formatted 500 in that color.
        String metaFormatted = "<font color=\""
                + ColorUtil.toHexString(ThemeApplication.getAttrColor(getContext(), R.attr.labelColor))
                + "\">" + separator + NumberUtil.formatCurrency(item.getMeta())
                + "</font>";
        metaReachedView.setText(Html.fromHtml(NumberUtil.formatCurrency(reachedMeta)
                .concat(metaFormatted)));

        // A negative balance uses the expense accent; zero or positive uses the income accent.
        int color = 0;
        if (balance < 0) {
            color = ThemeApplication.getAttrColor(getContext(), R.attr.despesasColorAccent);
        } else {
            color = ThemeApplication.getAttrColor(getContext(), R.attr.receitasColorAccent);

            if (despesa) {
                // Only for expenses, a strictly positive balance gets a leading plus; zero stays
                // unsigned.
                if (balance > 0)
                    balanceView.setText("+" + balanceView.getText().toString());
            }
        }

        balanceView.setTextColor(color);
    }

    /**
     * Generic binding treats every item as income-style (despesa false) and uses the principal
     * realized amount without the red tint.
     */
    @Override
    public void bind(Orcamento item, int position) {
        bindOrcamento(item, false, position);
    }

    /**
     * Binds with the given sign mode, realized amount from getRealizadoPrincipal and no red tint.
     */
    public void bindOrcamento(Orcamento item, boolean despesa, int position) {
        fillViews(item, position, despesa, false, false);
    }

    public boolean getResumo() {
        return resumo;
    }

    public OnOrcamentoCallbacks getOnOrcamentoCallbacks() {
        return callbacks;
    }

    /**
     * Places the today marker as a fraction of the width between two 28dp margins.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Unchanged bounds keep the marker where it already is.
        if (!changed) return;

        // places the "today" marker along the bar according to the day of the month
        int prefix = UIUtils.dpToPx(getContext(), 28);
        int availableWidth = getWidth() - prefix * 2;
        LocalDate today = LocalDate.now();
        // Example: day 15 of a 30-day month gives 0.5 of the width; day 31 of 31 is capped at 0.93
        // so the marker stays short of the bar end.
        int offset = (int) (availableWidth * Math.min(((float) today.getDayOfMonth() /
                today.dayOfMonth().withMaximumValue().getDayOfMonth()), 0.93f)) + prefix;
        // Subtracting half the marker width plus 2dp puts its center on the computed offset.
        todayIndicator.setX(offset - (todayIndicator.getWidth() / 2 + UIUtils.dpToPx(getContext(), 2)));
    }

    /**
     * Hands the budget and the host's reference month to OrcamentoUtilities, which handles the
     * confirmation and opening of the related transactions.
     */
    private void openOrcamentoUtilities(Orcamento item, View view) {
        OrcamentoUtilities.confirmOpenBudgetTransactions(getContext(), item, getOnOrcamentoCallbacks().getReferenceDate());
    }

    private boolean showDespesasTooltip(View view) {
        TooltipCompat.setTooltipText(view, getContext().getString(R.string.despesas));
        return false;
    }

    /**
     * Builds a parent category of the matching kind from the budget's id, name, color and icon,
     * and opens its subcategory budgets; the archived flag travels along.
     */
    private void openSubcategorias(Orcamento item, View view) {
        if (item.isDespesa()) {
            CategoriaBase categoria = new CategoriaDespesa();
            categoria.setId(item.getIdCategoria());
            categoria.setNome(item.getDescricao());
            categoria.setCor(item.getColor());
            categoria.setIconId(item.getIconId());

            OrcamentosSubcategoriasDespesasActivity_.getIntentBuilder(getContext())
                    .setCategoriaPai(categoria)
                    .setArquivado(item.isExcluido())
                    .start();
        } else {
            CategoriaBase categoria = new CategoriaReceita();
            categoria.setId(item.getIdCategoria());
            categoria.setNome(item.getDescricao());
            categoria.setCor(item.getColor());
            categoria.setIconId(item.getIconId());

            OrcamentosSubcategoriasReceitasActivity_.getIntentBuilder(getContext())
                    .setCategoriaPai(categoria)
                    .setArquivado(item.isExcluido())
                    .start();
        }
    }

    private boolean showSubcategoriasTooltip(View view) {
        TooltipCompat.setTooltipText(view, getContext().getString(R.string.subcategorias));
        return false;
    }

    /**
     * Entry visibility depends on three flags: resumo, archived (isExcluido) and general budget
     * (negative category id).
     */
    private void showMenu(Orcamento item, View view) {
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.inflate(R.menu.orcamento_item);

        // Checked only for a non-archived general budget whose sum-all option is on.
        popupMenu.getMenu().findItem(R.id.action_somar_todos).setChecked(!item.isExcluido() && item.isIdCategoriaNegativo() && item.isSomarTodos());
        popupMenu.getMenu().findItem(R.id.action_somar_todos).setVisible(!getResumo() && !item.isExcluido() && item.isIdCategoriaNegativo());
        popupMenu.getMenu().findItem(R.id.action_arquivar).setVisible(!getResumo() && !item.isExcluido() && !item.isIdCategoriaNegativo());
        popupMenu.getMenu().findItem(R.id.exibir_grafico_anual).setVisible(!item.isIdCategoriaNegativo());
        popupMenu.getMenu().findItem(R.id.excluir).setVisible(!getResumo() && !item.isIdCategoriaNegativo());
        popupMenu.getMenu().findItem(R.id.editar_orcamento).setVisible(!getResumo() && !item.isExcluido());
        popupMenu.getMenu().findItem(R.id.action_alterar_meta_mes_atual).setVisible(!item.isExcluido());

        // Without access, the annual chart entry stays visible with a lock icon; choosing it shows
        // the premium dialog in handleMenuItem.
        if (!item.isIdCategoriaNegativo() && !FeaturesAccess.hasBugHandlerAccess()) {
            popupMenu.getMenu().findItem(R.id.exibir_grafico_anual).setIcon(R.drawable.ic_bloq);
        }

        popupMenu.setOnMenuItemClickListener(menuItem -> handleMenuItem(item, menuItem));

        popupMenu.show();
    }

    /**
     * Continue handler of the warning dialog: edits the goal for every month.
     */
    private void confirmMetaGeneral(Orcamento item, DialogInterface dialog, int which) {
        promptValue(item, false);
    }

    /**
     * Opens the calculator; the entered value goes to applyValue with the given month scope.
     */
    private void promptValue(Orcamento item, boolean currentMonthOnly) {
        CalculatorCallbackUtil callback = new CalculatorCallbackUtil(getContext());
        callback.setListener((value) -> {
            applyValue(item, currentMonthOnly, value);
        });
        callback.startCalculator();
    }

    /**
     * Continue handler of the warning dialog: edits the goal for the current month only.
     */
    private void confirmMetaCurrentMonth(Orcamento item, DialogInterface dialog, int which) {
        promptValue(item, true);
    }

    /**
     * Returns true for every handled entry and false for unknown ids so the menu can pass them on.
     */
    private boolean handleMenuItem(Orcamento item, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.exibir_detalhes:
                // The details screen is chosen by the budget type and opened for the host's
                // reference month.
                if (item.getTipo() == Orcamento.Tipo.DESPESA) {
                    DetalhesOrcamentoDespesaActivity_.intentBuilder(getContext())
                            .withCurrentDate(getOnOrcamentoCallbacks().getReferenceDate())
                            .withOrcamento(item).start();
                } else {
                    DetalhesOrcamentoReceitaActivity_.intentBuilder(getContext())
                            .withCurrentDate(getOnOrcamentoCallbacks().getReferenceDate())
                            .withOrcamento(item).start();
                }
                return true;
            case R.id.action_somar_todos:
                // The flipped check state drives the item flag and a per-profile preference, with
                // separate keys for expense and income budgets.
                menuItem.setChecked(!menuItem.isChecked());
                item.setSomarTodos(menuItem.isChecked());
                Prefs.putBoolean(ProfileManager.getInstance()
                        .getProfileKey(item.isDespesa() ? "ORCAMANETOS_GERAL_SOMAR_TODOS_DESP"
                                : "ORCAMANETOS_GERAL_SOMAR_TODOS_REC"), menuItem.isChecked());
                // A list-level refresh follows, since summing all changes the general budget's
                // totals.
                getOnOrcamentoCallbacks().onBudgetListChanged();
                return true;
            case R.id.action_arquivar:
                //Arquivar orcamento existente
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.arquivar_orcamento_question);
                builder.setMessage(R.string.arquivar_orcamento_message);
                // Confirmation archives through archiveOrcamento; cancel just closes.
                builder.setPositiveButton(R.string.arquivar, (dialog, which) -> archiveOrcamento(item, dialog, which));
                builder.setNegativeButton(R.string.btn_cancel, null);
                builder.show();
                return true;
            case R.id.excluir:
                //Excluir orcamento existente
                builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.excluir_orcamento_question);
                builder.setMessage(R.string.excluir_orcamento_message);
                // Confirmation deletes through deleteOrcamento; cancel just closes.
                builder.setPositiveButton(R.string.excluir, (dialog, which) -> deleteOrcamento(item, dialog, which));
                builder.setNegativeButton(R.string.btn_cancel, null);
                builder.show();
                return true;
            case R.id.editar_orcamento:
                showEditOrcamentoDialog(item);
                return true;
            // A general budget that sums all, or a budget that sums its subcategories, gets a
            // warning first; otherwise the calculator opens at once. Either way the new goal
            // applies to all months.
            case R.id.action_alterar_meta:
                builder = null;
                if (item.isIdCategoriaNegativo() && item.isSomarTodos()) {
                    builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.so_mais_uma_coisa);
                    builder.setMessage(R.string.alerta_desmarcar_orcamento_geral_somar_todos);
                    builder.setPositiveButton(R.string.continuar, (dialog, which) -> confirmMetaGeneral(item, dialog, which));
                    builder.setNegativeButton(R.string.btn_cancel, null);
                } else if (item.isSomarSubcategorias()) {
                    builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.so_mais_uma_coisa);
                    builder.setMessage(R.string.alerta_desmarcar_orcamento_somar_sub);
                    builder.setPositiveButton(R.string.continuar, (dialog, which) -> confirmMetaGeneral(item, dialog, which));
                    builder.setNegativeButton(R.string.btn_cancel, null);
                }
                if (builder != null) {
                    builder.show();
                } else {
                    promptValue(item, false);
                }
                return true;
            // Same flow for the current month only; here the subcategory-sum check is tested
            // before the general sum-all check.
            case R.id.action_alterar_meta_mes_atual:
                builder = null;
                if (item.isSomarSubcategorias()) {
                    builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.so_mais_uma_coisa);
                    builder.setMessage(R.string.alerta_desmarcar_orcamento_somar_sub);
                    builder.setPositiveButton(R.string.continuar, (dialog, which) -> confirmMetaCurrentMonth(item, dialog, which));
                    builder.setNegativeButton(R.string.btn_cancel, null);
                } else if (item.isIdCategoriaNegativo() && item.isSomarTodos()) {
                    builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.so_mais_uma_coisa);
                    builder.setMessage(R.string.alerta_desmarcar_orcamento_geral_somar_todos);
                    builder.setPositiveButton(R.string.continuar, (dialog, which) -> confirmMetaCurrentMonth(item, dialog, which));
                    builder.setNegativeButton(R.string.btn_cancel, null);
                }
                if (builder != null) {
                    builder.show();
                } else {
                    promptValue(item, true);
                }
                return true;
            case R.id.exibir_grafico_anual:
                // Without access, the premium dialog is shown in place of the chart and the entry
                // still counts as handled.
                if (!FeaturesAccess.hasBugHandlerAccess()) {
                    VersaoPremiumDialog.newInstanceForFeature(getOnOrcamentoCallbacks()
                                    .getFragmentManager(""),
                            R.string.versao_completa, R.drawable.premium_ilustration)
                            .showDialog(
                                    getOnOrcamentoCallbacks().getFragmentManager("")
                            );
                    return true;
                }

                // The chart screen follows type and level; the result of criarCategoria is cast to
                // the matching subcategory or category class.
                if (item.isDespesa()) {
                    if (item.hasSubcategoria()) {
                        GraficoSubcategoriasDespesasAnualActivity_.intentBuilder(getContext())
                                .subcategoria((SubcategoriaDespesa) item.criarCategoria())
                                .start();
                    } else {
                        GraficoCategoriasDespesasAnualActivity_.intentBuilder(getContext())
                                .categoria(((CategoriaDespesa) item.criarCategoria()))
                                .start();
                    }
                } else {
                    if (item.hasSubcategoria()) {
                        GraficoSubcategoriasReceitasAnualActivity_.intentBuilder(getContext())
                                .subcategoria((SubcategoriaReceita) item.criarCategoria())
                                .start();
                    } else {
                        GraficoCategoriasReceitasAnualActivity_.intentBuilder(getContext())
                                .categoria(((CategoriaReceita) item.criarCategoria()))
                                .start();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Opens the budget dialog prefilled with this item for the reference month, tagged so the host
     * can supply the matching fragment manager.
     */
    private void showEditOrcamentoDialog(Orcamento item) {
        NovoOrcamentoDialog diag = NovoOrcamentoDialog.newInstance(item, getOnOrcamentoCallbacks().getReferenceDate());
        diag.show(getOnOrcamentoCallbacks().getFragmentManager("dialog_editar_orc"), "dialog_editar_orc");
    }

    /**
     * A budget not yet archived is first soft-deleted for the reference month, then deleted; the
     * data access object is disposed before the toast.
     */
    private void deleteOrcamento(Orcamento item, DialogInterface dialog, int which) {
        Orcamentos dao = new Orcamentos();
        if (!item.isExcluido()) {
            dao.softDelete(item, getOnOrcamentoCallbacks().getReferenceDate());
        }
        dao.deleteOrcamento(item);
        dao.dispose();
        Toast.makeText(getContext(), R.string.operacao_sucesso, Toast.LENGTH_SHORT).show();
    }

    /**
     * Archiving is a soft delete for the reference month.
     */
    private void archiveOrcamento(Orcamento item, DialogInterface dialog, int which) {
        Orcamentos dao = new Orcamentos();
        dao.softDelete(item, getOnOrcamentoCallbacks().getReferenceDate());
        dao.dispose();
        Toast.makeText(getContext(), R.string.operacao_sucesso, Toast.LENGTH_SHORT).show();
    }

    /**
     * The wait dialog is shown on the UI thread before saving moves to a new thread.
     */
    private void applyValue(Orcamento item, boolean currentMonthOnly, double value) {
        UIUtils.showPleaseWait(getContext());

        new Thread(() -> {
            saveValue(item, value, currentMonthOnly);
        }).start();
    }

    /**
     * Runs on the background thread; it changes the item's goal in place before storing it for the
     * reference month, for that month alone or with the following months as currentMonthOnly
     * decides.
     */
    private void saveValue(Orcamento item, double value, boolean currentMonthOnly) {
        item.setMeta(value);

        Orcamentos orcamentosDAO = new Orcamentos();
        orcamentosDAO.updateWithNextMonth(item,
                getOnOrcamentoCallbacks().getReferenceDate(), currentMonthOnly);
        orcamentosDAO.dispose();

        // post brings the refresh back to the UI thread, where the callbacks and dialog dismissal
        // run.
        post(() -> {
            refreshAfterUpdate();
        });
    }

    /**
     * The host refreshes first, then the wait dialog shown by applyValue is closed.
     */
    private void refreshAfterUpdate() {
        getOnOrcamentoCallbacks().onBudgetChanged();
        UIUtils.dismissProgressDialog();
    }

    /**
     * Replaces the callbacks given to the constructor.
     */
    public void setOnOrcamentoCallbacks(OnOrcamentoCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setResumo(boolean resumo) {
        this.resumo = resumo;
    }

    /**
     * Host contract: getReferenceDate is the month used for screens, saves, archiving and
     * deletion; onBudgetChanged follows a saved goal, onBudgetListChanged follows the sum-all
     * toggle.
     */
    public interface OnOrcamentoCallbacks {
        LocalDate getReferenceDate();

        FragmentManager getFragmentManager(String tag);

        void onBudgetChanged();

        void onBudgetListChanged();
    }
}
