/*
 * Draws a pie chart of one month's totals per category for the chosen transaction type, and lets
 * the user open an expense or income category to see its subcategories. initViews builds the chart
 * view and resolves the type. setTransactionType, period changes, back and slice taps all end in
 * loadChart, which builds a monthly filter from the start date and sends it to one of the
 * background loaders. Each loader queries the data, disposes its data access object and hands the
 * list to a UI-thread method that calls drawChart. selectedCategory chooses between categories and
 * subcategories, and items keeps the drawn list so a tapped slice position maps back to its
 * entity.
 */
package cicero.minhasfinancas.fragment.menu;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.CategoriasConta;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.enums.TipoTransacao;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.fragment.BaseMenuFragment;
import cicero.minhasfinancas.util.NumberUtil;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * Charts screen: a pie chart of the month's categories for the chosen transaction type (expenses,
 * incomes or accounts). Tapping an expense or income slice shows that category's subcategories;
 * back returns to the categories.
 */
@EFragment(R.layout.fragment_graficos)
public class GraficosFragment extends BaseMenuFragment implements PieChartOnValueSelectListener {

    /**
     * Empty host view; initViews fills it with a PieChartView built in code instead of one from
     * the layout.
     */
    @ViewById(R.id.viewContent)
    FrameLayout chartContainer;

    /**
     * Null until initViews runs. loadChart and drawChart return early while it is null, so
     * setTransactionType called before the view exists only stores the type.
     */
    private PieChartView pieChart;

    /**
     * Set by setTransactionType, or taken from the stored preference if it is still null when the
     * views are built.
     */
    private TipoTransacao transactionType;

    /**
     * Category whose subcategories are shown, or null while the categories are shown.
     */
    private CategoriaBase selectedCategory;

    /**
     * Items drawn in the chart, in slice order.
     */
    private List<? extends CategoriaBase> items = new ArrayList<>();

    @AfterViews
    void initViews() {
        // A type already given through setTransactionType before the views existed takes priority
        // over the preference.
        if (transactionType == null) {
            // Same stored position the host activity uses for its spinner.
            int pos = Prefs.getInt("pos_chart_menu", 0);
            // Example: stored 0 gives DESPESA, stored 1 gives RECEITA, and any other value, such
            // as 2, gives CONTA.
            transactionType = pos == 0 ? TipoTransacao.DESPESA : pos == 1 ? TipoTransacao.RECEITA : TipoTransacao.CONTA;
        }

        pieChart = new PieChartView(getContext());
        // Slice taps are routed to onValueSelected.
        pieChart.setOnValueTouchListener(this);
        // Clears the container first so that only this chart is shown in it.
        chartContainer.removeAllViews();
        chartContainer.addView(pieChart, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        loadChart();
    }

    public void setTransactionType(TipoTransacao transactionType) {
        this.transactionType = transactionType;
        // Changing the type always returns to the category level, because the previous selection
        // belongs to the old type.
        this.selectedCategory = null;
        loadChart();
    }

    @Override
    public boolean canRestoreState() {
        // Back while subcategories are shown returns to the categories of the same type.
        if (selectedCategory != null) {
            selectedCategory = null;
            loadChart();
            // True tells the caller that back was handled here.
            return true;
        }
        return false;
    }

    @Override
    protected void onRangeChanged(Filtro.TypeSearch type, LocalDate inicio, LocalDate fim, Intent intent) {
        // The new period is read through getStartDate, so the chart is redrawn for it.
        super.onRangeChanged(type, inicio, fim, intent);
        loadChart();
    }

    private void loadChart() {
        // Nothing can load before the chart exists or without a type; initViews calls this again
        // once both are set.
        if (pieChart == null || transactionType == null)
            return;

        // Each filter gets only the start date plus the monthly flag; the end date of the range is
        // not used here.
        LocalDate date = getStartDate();

        switch (transactionType) {
            case RECEITA: {
                FiltroReceita filtro = new FiltroReceita();
                filtro.setStartDate(date.toDate());
                filtro.setMensal(true);
                if (selectedCategory != null)
                    loadSubcategoriasReceita(filtro, selectedCategory);
                else
                    loadCategoriasReceita(filtro);
                break;
            }
            case CONTA: {
                FiltroConta filtro = new FiltroConta();
                filtro.setStartDate(date.toDate());
                filtro.setMensal(true);
                // Unpaid accounts are included too. Accounts have no subcategory level, so
                // selectedCategory is ignored for this type.
                filtro.setSomentePagas(false);
                loadCategoriasConta(filtro);
                break;
            }
            // Covers DESPESA and any other type.
            default: {
                FiltroDespesa filtro = new FiltroDespesa();
                filtro.setStartDate(date.toDate());
                filtro.setMensal(true);
                if (selectedCategory != null)
                    loadSubcategoriasDespesa(filtro, selectedCategory);
                else
                    loadCategoriasDespesa(filtro);
                break;
            }
        }
    }

    /**
     * Runs off the UI thread. The result reaches the views only through showDespesas, which runs
     * on the UI thread, and the same split applies to every loader below.
     */
    @Background
    void loadCategoriasDespesa(FiltroDespesa filtro) {
        CategoriasDespesa dal = new CategoriasDespesa();
        List<CategoriaDespesa> categorias = dal.listTopCategorias(filtro);
        // The list is already read, so the data access object is disposed before the result is
        // handed on.
        dal.disposeDataAccess();
        showDespesas(categorias);
    }

    @Background
    void loadCategoriasReceita(FiltroReceita filtro) {
        CategoriasReceita dal = new CategoriasReceita();
        List categorias = dal.listWithTotals(filtro);
        dal.dispose();
        showReceitas((List<CategoriaReceita>) categorias);
    }

    @Background
    void loadCategoriasConta(FiltroConta filtro) {
        CategoriasConta dal = new CategoriasConta();
        List categorias = dal.listFiltered(filtro);
        dal.dispose();
        showContas((List<CategoriaConta>) categorias);
    }

    @Background
    void loadSubcategoriasDespesa(FiltroDespesa filtro, CategoriaBase categoria) {
        // Narrows the filter to the tapped category. Each loadChart call builds a new filter, so
        // this id never carries over into later loads.
        filtro.setIdCategoria(categoria.getId());
        SubcategoriasDespesas dal = new SubcategoriasDespesas();
        List subcategorias = dal.listByFiltro(filtro);
        dal.dispose();
        showSubcategoriasDespesa((List<SubcategoriaDespesa>) subcategorias, categoria);
    }

    @Background
    void loadSubcategoriasReceita(FiltroReceita filtro, CategoriaBase categoria) {
        filtro.setIdCategoria(categoria.getId());
        SubcategoriasReceitas dal = new SubcategoriasReceitas();
        List subcategorias = dal.listSubcategorias(filtro);
        dal.dispose();
        showSubcategoriasReceita((List<SubcategoriaReceita>) subcategorias, categoria);
    }

    @UiThread
    void showDespesas(List<CategoriaDespesa> categorias) {
        drawChart(categorias, getString(R.string.despesas));
    }

    @UiThread
    void showReceitas(List<CategoriaReceita> categorias) {
        drawChart(categorias, getString(R.string.receitas));
    }

    @UiThread
    void showContas(List<CategoriaConta> categorias) {
        drawChart(categorias, getString(R.string.contas));
    }

    @UiThread
    void showSubcategoriasDespesa(List<SubcategoriaDespesa> subcategorias, CategoriaBase categoria) {
        // At the subcategory level the centre title is the parent category's name instead of the
        // transaction type.
        drawChart(subcategorias, categoria.getNome());
    }

    @UiThread
    void showSubcategoriasReceita(List<SubcategoriaReceita> subcategorias, CategoriaBase categoria) {
        drawChart(subcategorias, categoria.getNome());
    }

    private void drawChart(List<? extends CategoriaBase> categorias, String titulo) {
        // A result can arrive after the activity is gone or before the chart exists; in that case
        // it is dropped.
        if (!isActivityAlive() || pieChart == null)
            return;

        // A null list is treated as empty, so items is never null when onValueSelected reads it.
        items = categorias != null ? categorias : new ArrayList<CategoriaBase>();

        List<SliceValue> values = new ArrayList<>();
        // The total is added up as a double, while each slice value is narrowed to float.
        double total = 0;

        for (CategoriaBase categoria : items) {
            total += categoria.getValorTotal();
            // Example: categories of 100, 50 and 50 give three slices in that order and a centre
            // total of 200 formatted as currency. Slice index i always matches items index i.
            values.add(new SliceValue((float) categoria.getValorTotal(), categoria.getCor())
                    .setLabel(categoria.getNome()));
        }

        PieChartData data = new PieChartData(values);
        data.setHasLabels(true);
        data.setHasCenterCircle(true);
        data.setCenterText1(titulo);
        data.setCenterText2(NumberUtil.formatCurrency(total));
        data.setCenterText1Color(ThemeApplication.getAttrColor(getContext(), R.attr.primaryTextColor));
        data.setCenterText2Color(ThemeApplication.getAttrColor(getContext(), R.attr.primaryTextColor));

        pieChart.setPieChartData(data);

        // With no data the chart is blank with a zero total, and a toast explains why.
        if (items.isEmpty())
            Toast.makeText(getContext(), R.string.nenhuma_categoria_encontrada, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onValueSelected(int position, SliceValue value) {
        // Rejects a position that is not in the current list.
        if (position >= items.size())
            return;

        CategoriaBase item = items.get(position);

        // Only expense and income categories have subcategories; a subcategory slice, an account
        // category or the aggregated "others" slice (id -1) does not drill down.
        if (selectedCategory == null && item.getId() != null && item.getId() != -1
                && (item instanceof CategoriaDespesa || item instanceof CategoriaReceita)) {
            // Storing the category before loadChart makes it choose the subcategory loader;
            // canRestoreState clears it again on back.
            selectedCategory = item;
            loadChart();
        }
    }

    @Override
    public void onValueDeselected() {
    }
}
