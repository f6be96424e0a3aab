/*
 * Shows one card chart for a single month of revenue or expenses, optionally narrowed to a
 * category and subcategory passed in as extras. A filter dialog lets the user change that category
 * and subcategory. initViews normalises the month, configures the card and loads it. The filter
 * button opens a revenue or an expense dialog depending on typeFinance. Each dialog reports to its
 * own ResultReceiverIon, which looks up the chosen category and subcategory and reloads the chart
 * for the same month.
 */
package cicero.minhasfinancas.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.dialog.categoria.filtro.DialogFiltrarDespesaCategoria;
import cicero.minhasfinancas.dialog.categoria.filtro.DialogFiltrarReceitaCategoria;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.views.CardChartFinanceView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@SuppressLint("Registered")
@EActivity
public class LineChartDetailMonthActivity extends BaseActivity {

    @ViewById
    CardChartFinanceView cardChart;

    @Extra
    int typeFinance = 0; //0 -> receita , 1 -> despesas
    @Extra
    CategoriaBase categoria;
    @Extra
    CategoriaBase subcategoria;
    @Extra
    String titleCard;
    @Extra
    LocalDate date;

    /**
     * These hold the dialog created in showFilterDialog or found again in initViews; each new show
     * replaces the reference.
     */
    private DialogFiltrarDespesaCategoria expenseFilterDialog;
    private DialogFiltrarReceitaCategoria revenueFilterDialog;

    @Override
    protected String getActivityName() {
        return "LineChartDetailMonthActivity";
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_NoActionBar;
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_NoActionBar_Dark;
    }

    private void showFilterDialog(View view) {
        // Only 0 selects revenue; any other value, not just 1, opens the expense filter.
        if (typeFinance == 0) {
            // The chart's current filter is passed as ids, with null for an unset category or
            // subcategory, so the dialog receives what the card currently shows.
            revenueFilterDialog = DialogFiltrarReceitaCategoria.newInstance(
                    revenueResultReceiver,
                    cardChart.getCategoria() != null ? cardChart.getCategoria().getId() : null,
                    cardChart.getSubcategoria() != null ? cardChart.getSubcategoria().getId() : null
            );
            revenueFilterDialog.show(getSupportFragmentManager(), "filtro_categorias_receita");
        } else {
            expenseFilterDialog = DialogFiltrarDespesaCategoria.newInstance(
                    expenseResultReceiver,
                    cardChart.getCategoria() != null ? cardChart.getCategoria().getId() : null,
                    cardChart.getSubcategoria() != null ? cardChart.getSubcategoria().getId() : null
            );
            expenseFilterDialog.show(getSupportFragmentManager(), "filtro_categorias_desp");
        }
    }

    @AfterViews
    void initViews() {

        // The month is reduced to its first day, so day 17 becomes day 1 of the same month. A
        // missing extra falls back to the current month.
        if (date != null) {
            date = date.withDayOfMonth(1);
        } else {
            date = LocalDate.now().withDayOfMonth(1);
        }

        // The lookup uses the same tags that showFilterDialog passes to show(), together with the
        // receivers the dialogs report to.
        revenueFilterDialog = (DialogFiltrarReceitaCategoria) findBottomSheetDialog("filtro_categorias_receita", revenueResultReceiver);
        expenseFilterDialog = (DialogFiltrarDespesaCategoria) findBottomSheetDialog("filtro_categorias_desp", expenseResultReceiver);

        cardChart.setVisibilityExpandButton(View.GONE);
        cardChart.setTitleChart(titleCard + " • " + DateUtils.formatMonthName(date.toDate()));
        cardChart.setTypeChart(1);
        cardChart.setTypeFinance(typeFinance);
        cardChart.setCategoria(categoria);
        cardChart.setSubcategoria(subcategoria);
        // Type, category and subcategory must be set before this call, because the first load uses
        // whatever filter is on the card at this point.
        cardChart.loadChart(date);

        cardChart.setClickCatSubcatFilter(this::showFilterDialog);
        cardChart.setVisibilityCatSubcatFilter(View.VISIBLE);
    }

    /**
     * Both receivers are field initializers, so they exist at construction, before initViews or
     * showFilterDialog can use them, even though they appear later in the class.
     */
    private ResultReceiverIon expenseResultReceiver = new ResultReceiverIon(new ResultReceiverIon.OnResultReceiverListener() {
        @Override
        public void onResultReceived(ResultReceiverIon resultReceiver, int resultCode, Bundle data, boolean fromDialog) {
            // Results count only when they come from the dialog and carry data. The filter is
            // cleared first, so an unknown category reloads the chart unfiltered.
            if (fromDialog && data != null) {
                cardChart.setCategoria(null);
                cardChart.setSubcategoria(null);
                // A missing "cat" key reads as 0 through Bundle.getInt. The subcategory stays null
                // unless "subcat" is present, so a category-only choice drops any earlier
                // subcategory.
                int catId = data.getInt("cat");
                Integer subcatId = null;
                if (data.containsKey("subcat")) {
                    subcatId = data.getInt("subcat");
                }
                CategoriasDespesa catDAO = new CategoriasDespesa();
                CategoriaBase categoria = catDAO.findCategoriaById(catId);
                catDAO.disposeDataAccess();

                // A subcategory is looked up only under a category that was found, so an unknown
                // category discards the subcategory too. An unknown subcategory leaves a
                // category-only filter.
                if (categoria != null) {
                    cardChart.setCategoria(categoria);
                    if (subcatId != null) {
                        SubcategoriasDespesas subcatDAO = new SubcategoriasDespesas();
                        SubcategoriaDespesa subcategoria = subcatDAO.findById(categoria.getId(), subcatId);
                        subcatDAO.dispose();
                        if (subcategoria != null) {
                            cardChart.setSubcategoria(subcategoria);
                        }
                    }
                }
                // The reload always uses the month-start date set in initViews.
                cardChart.loadChart(date);
            }
        }
    });

    private ResultReceiverIon revenueResultReceiver = new ResultReceiverIon(new ResultReceiverIon.OnResultReceiverListener() {
        @Override
        public void onResultReceived(ResultReceiverIon resultReceiver, int resultCode, Bundle data, boolean fromDialog) {
            // Same flow as the expense receiver, but it reads the ids before clearing the card and
            // uses the revenue category and subcategory lookups.
            if (fromDialog && data != null) {
                int catId = data.getInt("cat");
                Integer subcatId = null;
                if (data.containsKey("subcat")) {
                    subcatId = data.getInt("subcat");
                }
                cardChart.setCategoria(null);
                cardChart.setSubcategoria(null);
                CategoriasReceita categoriaDAO = new CategoriasReceita();
                CategoriaBase categoria = categoriaDAO.findById(catId);
                categoriaDAO.dispose();
                if (categoria != null) {
                    cardChart.setCategoria(categoria);
                    if (subcatId != null) {
                        SubcategoriasReceitas subcatDAO = new SubcategoriasReceitas();
                        SubcategoriaReceita subcategoria = subcatDAO.findByIdAndCategoria(categoria.getId(), subcatId);
                        subcatDAO.dispose();
                        if (subcategoria != null) {
                            cardChart.setSubcategoria(subcategoria);
                        }
                    }
                }
                cardChart.loadChart(date);
            }
        }
    });
}
