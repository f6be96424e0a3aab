/*
 * Card that shows a financial chart with buttons to expand it, open the underlying entries or show
 * an info dialog. Title, chart type and finance type come from XML attributes or setters.
 * typeFinance decides whether income (0) or expense screens are opened. A chart callback records
 * the selected Item and toggles the bottom view. The data button then opens ReceitasActivity_ or
 * DespesasActivity_ for that item's date range, filtered by the stored category and subcategory.
 * Views are bound and setupViews is run by ComparacaoSeteDiasView_ after inflation.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.LineChartDetailMonthActivity_;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.activity.receita.ReceitasActivity_;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.util.chart.ChartUtil;
import cicero.minhasfinancas.util.chart.Item;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * View que compara os últimos 7 dias de despesas / receitas
 */
@EViewGroup
public class ComparacaoSeteDiasView extends LinearLayout {
    /**
     * Bound in ComparacaoSeteDiasView_.onViewChanged. The setters that touch these views only work
     * after that.
     */
    @ViewById
    View loadingView, expandButton, bottomView, catSubcatFilterView;
    /**
     * Fixed at construction to the first day of the current month and sent to the detail screen
     * when expanding.
     */
    private LocalDate startDate = LocalDate.now().withDayOfMonth(1);
    private int accountId = -1;
    private CategoriaBase categoria, subcategoria;//pode ser do tipo despesa ou receita
    /**
     * Written by ChartItemSelectedListener. It stays null until a chart item is picked, and while
     * it is null the data button does nothing.
     */
    Item selectedItem;
    private String titleChart = "Evolução";
    /**
     * 0 selects the income path in onDataClicked; any other value selects the expense path.
     */
    private int typeChart = 0,
    typeFinance = 0;

    public ComparacaoSeteDiasView(Context context) {
        super(context);
    }//construtor

    /**
     * Reads positions 0, 1 and 2 of the CardChartFinanceView styleable. When the attribute at 0 is
     * absent, getString returns null and replaces the default title. The single-argument
     * constructor never calls this, so those defaults survive there.
     */
    private void loadAttributes(AttributeSet attributeSet) {
        if (attributeSet == null)
            return;

        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet,
                R.styleable.CardChartFinanceView, 0, 0);

        if (typedArray != null) {
            try {
                titleChart = typedArray.getString(0);
                typeChart = typedArray.getInt(1, 0);
                typeFinance = typedArray.getInt(2, 0);
            } finally {
                // Recycling sits in finally so the TypedArray is released even if a read throws.
                typedArray.recycle();
            }//finally
        }//if
    }//loadAttributes

    /**
     * Runs from ComparacaoSeteDiasView_.onViewChanged once the views are bound. The click lambda
     * reads startDate, titleChart and typeFinance when tapped, so setter changes made later still
     * apply.
     */
    @AfterViews
    void setupViews() {
        catSubcatFilterView.setVisibility(View.GONE);

        expandButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LineChartDetailMonthActivity_.intent(getContext())
                        .withDate(startDate)
                        .withTitleCard(titleChart)
                        .withTypeFinance(typeFinance)
                        .start();
            }
        });
    }//setupViews

    /**
     * The stored category and subcategory are cast to the type that matches typeFinance. With
     * typeFinance 0 they must be CategoriaReceita and SubcategoriaReceita, otherwise the cast
     * throws; null passes the cast unchanged. Example: typeFinance 1 and a CategoriaDespesa opens
     * DespesasActivity_ for the item's start and end dates.
     */
    @Click
    void onDataClicked() {
        if (selectedItem != null && selectedItem.getStartDate() != null) {
            if (typeFinance == 0) {
                ReceitasActivity_.createIntent(getContext())
                        .categoria((CategoriaReceita) getCategoria())
                        .subcategoria((SubcategoriaReceita) getSubcategoria())
                        .startDate(selectedItem.getStartDate())
                        .endDate(selectedItem.getEndDate()).start();
            } else {
                DespesasActivity_.intentBuilder(getContext())
                        .categoria((CategoriaDespesa) getCategoria())
                        .subcategoria((SubcategoriaDespesa) getSubcategoria())
                        .startDate(selectedItem.getStartDate())
                        .endDate(selectedItem.getEndDate())
                        .start();
            }//else
        }//if

    }//onDataClicked

    @Click
    void onInfoClicked() {
        AlertDialog.createFromResIds(getContext(), R.string.informacao, R.string.info_evolucao_financas);
    }//onInfoClicked

    public CategoriaBase getCategoria() {
        return categoria;
    }//getCategoria

    public int getIdConta() {
        return accountId;
    }//getIdConta

    public CategoriaBase getSubcategoria() {
        return subcategoria;
    }//getSubcategoria

    public String getTitleChart() {
        return titleChart;
    }//getTitleChart

    public int getTypeChart() {
        return typeChart;
    }//getTypeChart

    public int getTypeFinance() {
        return typeFinance;
    }//getTypeFinance

    public void setCategoria(CategoriaBase categoria) {
        this.categoria = categoria;
    }//setCategoria

    /**
     * Precondition: the view must already be inflated, since catSubcatFilterView is null before
     * binding.
     */
    public void setClickCatSubcatFilter(OnClickListener onClickCatSubcatFilter) {
        catSubcatFilterView.setOnClickListener(onClickCatSubcatFilter);
    }//setClickCatSubcatFilter

    public void setIdConta(int idConta) {
        this.accountId = idConta;
    }//setIdConta

    public void setSubcategoria(CategoriaBase subcategoria) {
        this.subcategoria = subcategoria;
    }//setSubcategoria

    public void setTitleChart(String titleChart) {
        this.titleChart = titleChart;
    }//setTitleChart

    public void setTypeChart(int typeChart) {
        this.typeChart = typeChart;
    }//setTypeChart

    public void setTypeFinance(int typeFinance) {
        this.typeFinance = typeFinance;
    }//setTypeFinance

    /**
     * Can undo the GONE that setupViews applies, as long as it is called after setupViews.
     */
    public void setVisibilityCatSubcatFilter(int visibility) {
        catSubcatFilterView.setVisibility(visibility);
    }//setVisibilityCatSubcatFilter

    public void setVisibilityExpandButton(int visibility) {
        expandButton.setVisibility(visibility);
    }//setVisibilityExpandButton

    /**
     * The constructor used for XML inflation reads the custom attributes before the
     * AndroidAnnotations subclass binds any views.
     */
    public ComparacaoSeteDiasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }//construtor

    public ComparacaoSeteDiasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
    }//construtor

    /**
     * owner must be assigned before the chart fires. Each selection replaces selectedItem and
     * copies the given view's visibility onto bottomView.
     */
    static class ChartItemSelectedListener implements ChartUtil.OnChartUtilsListener {
        ComparacaoSeteDiasView owner;

        @Override
        public void onChartItemSelected(Item item, View view) {
            owner.selectedItem = item;

            owner.bottomView.setVisibility(view.getVisibility());
        }//onChartItemSelected
    }//ChartItemSelectedListener

}//ComparacaoSeteDiasView
