/*
 * Shows a line chart of income or expenses for a month and links it to detail and transaction
 * screens. typeFinance 0 selects income and any other value selects expenses; typeChart 0 is
 * passed to ChartUtil as true. Settings come from XML attributes or from setters, which must run
 * before loadChart. loadChart cancels the task named by chartThreadId, starts a new one and
 * registers a listener that stores the tapped Item. openTransactions then opens the income or
 * expense list limited to that item's date range and the chosen category and subcategory.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import lecho.lib.hellocharts.view.LineChartView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * View que mostra um grafico
 */
@EViewGroup
public class CardChartFinanceView extends LinearLayout {
    /**
     * Stays -1 unless set, and is passed only when loading the expense chart.
     */
    private int idConta = -1;

    /**
     * First day of the current month until loadChart replaces it. openDetailMonth sends this date.
     */
    private LocalDate date = LocalDate.now().withDayOfMonth(1);
    private String titleChart = "Evolução";
    private int typeChart = 0;
    private int typeFinance = 0;
    /**
     * Id returned by ChartUtil for the running load. It is kept across saved instance state so
     * that a later loadChart can cancel a task started before recreation.
     */
    @InstanceState
    String chartThreadId;
    private CategoriaBase categoria;
    private CategoriaBase subcategoria;

    @ViewById
    LineChartView lineGraph;
    @ViewById
    TextView titleView;
    @ViewById
    TextView labelInfo;
    @ViewById
    View expandButton;
    @ViewById
    View bottomView;
    @ViewById
    View loadingView;
    @ViewById
    View catSubcatButton;

    private Item selectedItem;
    private ChartUtil chartUtil;

    /**
     * Without attributes, the field defaults above stay in effect.
     */
    public CardChartFinanceView(Context context) {
        super(context);
    }

    public CardChartFinanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public CardChartFinanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attributeSet) {
        if (attributeSet == null) {
            return;
        }
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.CardChartFinanceView, 0, 0);
        if (typedArray != null) {
            try {
                // If the XML omits the title, getString returns null, which replaces the
                // "Evolução" default.
                this.titleChart = typedArray.getString(0);
                // The indexes are positions in the CardChartFinanceView styleable array. A missing
                // integer falls back to 0, which means income for typeFinance.
                this.typeChart = typedArray.getInt(1, 0);
                this.typeFinance = typedArray.getInt(2, 0);
            } finally {
                // Recycling in finally returns the TypedArray even if one of the reads throws.
                typedArray.recycle();
            }
        }

    }

    private void openDetailMonth(View view) {
        LineChartDetailMonthActivity_.intent(getContext())
                .withDate(date)
                .withTitleCard(titleChart)
                .withTypeFinance(typeFinance)
                .start();
    }

    private void updateSelection(Item item, View labelInfo) {
        this.selectedItem = item;
        // bottomView copies the current visibility of the view that ChartUtil hands to the
        // listener.
        this.bottomView.setVisibility(labelInfo.getVisibility());
    }

    @AfterViews
    void setupViews() {
        // The category filter button stays hidden until setVisibilityCatSubcatFilter shows it.
        catSubcatButton.setVisibility(View.GONE);
        // chartUtil exists only after views are bound, so loadChart must not be called before
        // that.
        chartUtil = new ChartUtil();
        expandButton.setOnClickListener(view -> openDetailMonth(view));
    }

    @Click
    void openTransactions() {
        // A tap does nothing until a chart point with a start date has been selected.
        if (this.selectedItem == null || this.selectedItem.getStartDate() == null) {
            return;
        }
        if (typeFinance == 0) {
            // When typeFinance is 0, the category and subcategory must be income types or null. An
            // expense category here fails the cast.
            ReceitasActivity_.createIntent(getContext())
                    .categoria((CategoriaReceita) getCategoria())
                    .subcategoria((SubcategoriaReceita) getSubcategoria())
                    .startDate(this.selectedItem.getStartDate())
                    .endDate(this.selectedItem.getEndDate())
                    .start();
        } else {
            // The expense branch casts to the expense category types in the same way.
            DespesasActivity_.intentBuilder(getContext())
                    .categoria((CategoriaDespesa) getCategoria())
                    .subcategoria((SubcategoriaDespesa) getSubcategoria())
                    .startDate(this.selectedItem.getStartDate())
                    .endDate(this.selectedItem.getEndDate())
                    .start();
        }
    }

    public CategoriaBase getCategoria() {
        return categoria;
    }

    @Click
    void showInfoDialog() {
        // Shows a fixed informational alert built from string resources.
        AlertDialog.createFromResIds(getContext(), R.string.informacao, R.string.info_evolucao_financas);
    }

    public int getIdConta() {
        return idConta;
    }

    public CategoriaBase getSubcategoria() {
        return subcategoria;
    }

    public String getTitleChart() {
        return titleChart;
    }

    public int getTypeChart() {
        return typeChart;
    }

    public int getTypeFinance() {
        return typeFinance;
    }

    public void loadChart(LocalDate referenceDate) {
        this.date = referenceDate;
        titleView.setText(titleChart);

        Log.d("EvolucaoFinances", "Carregando informações de evolução...");
        Log.d("EvolucaoFinances", String.valueOf(titleChart));

        // A previous task id, including one restored from saved state, goes to cancelTask before
        // the new load starts. A null or empty id skips this step.
        if (!TextUtils.isEmpty(chartThreadId)) {
            Log.d("EvolucaoFinances", "Cancelando thread: " + chartThreadId);
            chartUtil.cancelTask(chartThreadId);
        }
        Log.d("EvolucaoFinances", "Iniciando carregamento");
        if (typeFinance == 0) {
            // typeChart becomes a flag: 0 passes true and, for example, 1 passes false.
            chartThreadId = chartUtil.loadIncomeChart(referenceDate, lineGraph, typeChart == 0, loadingView, labelInfo, getCategoria(), getSubcategoria());
        } else {
            chartThreadId = chartUtil.loadExpenseChart(referenceDate, lineGraph, typeChart == 0, getIdConta(), loadingView, labelInfo, getCategoria(), getSubcategoria());
        }
        Log.d("EvolucaoFinances", "Thread iniciada: " + chartThreadId);
        // The listener is set again on every load, replacing the previous one.
        chartUtil.setListener((item, view) -> updateSelection(item, view));
    }

    public void clearChart() {
        titleView.setText(titleChart);
        // Removes the chart data only. chartThreadId and selectedItem are kept and no task is
        // cancelled.
        lineGraph.setLineChartData(null);
    }

    public void setCategoria(CategoriaBase categoria) {
        this.categoria = categoria;
    }

    /**
     * catSubcatButton is bound during inflation, so this and the visibility setters below need an
     * inflated view.
     */
    public void setClickCatSubcatFilter(OnClickListener clickCatSubcatFilter) {
        this.catSubcatButton.setOnClickListener(clickCatSubcatFilter);
    }

    public void setIdConta(int idConta) {
        this.idConta = idConta;
    }

    public void setSubcategoria(CategoriaBase subcategoria) {
        this.subcategoria = subcategoria;
    }

    public void setTitleChart(String titleChart) {
        this.titleChart = titleChart;
    }

    public void setTypeChart(int typeChart) {
        this.typeChart = typeChart;
    }

    public void setTypeFinance(int typeFinance) {
        this.typeFinance = typeFinance;
    }

    public void setVisibilityCatSubcatFilter(int visibilityCatSubcatFilter) {
        this.catSubcatButton.setVisibility(visibilityCatSubcatFilter);
    }

    public void setVisibilityExpandButton(int visibility) {
        this.expandButton.setVisibility(visibility);
    }
}
