/*
 * Shows one month's top categories of expenses, revenues or accounts as a pie chart. Next to the
 * chart are a color legend and a panel for the selected category, and an expense or revenue
 * category can be opened into its subcategories. load() resets the view state and starts a
 * background thread that queries the matching data class. The result is posted through the
 * application's handler to buildChart, which refills the slices and legend, sums total and picks
 * the category passed to showCategory. showCategory rebinds the details, subcategories and expand
 * click listeners to the item it shows. The fields selectedCategory, drilledDown, date and total
 * are shared by all of these steps; while drilledDown is true, the chart holds subcategories and
 * selectedCategory keeps their parent.
 */
package cicero.minhasfinancas.views.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.conta.ContasActivity_;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.activity.grafico.GraficosActivity_;
import cicero.minhasfinancas.activity.receita.ReceitasActivity_;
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
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.PrefsDefault;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.ButtonNavigationMore;
import cicero.minhasfinancas.views.CircleButtonColorView;
import cicero.minhasfinancas.views.CircleColorView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.maltaisn.icondialog.IconView;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@EViewGroup(R.layout.view_chart_top_categorias)
public class ChartTopCategoriasView extends LinearLayout {

    @ViewById(R.id.txtTitleCardGraph)
    TextView titleView;
    @ViewById(R.id.txtCategoriaSelecionada)
    TextView selectedCategoryText;
    @ViewById(R.id.txtValorTotal)
    TextView totalValueText;
    @ViewById(R.id.txtValorTotal2)
    TextView totalValueSecondaryText;
    @ViewById(R.id.piegraph)
    PieChartView pieChart;
    @ViewById(R.id.linearLegenda)
    LinearLayout legendLayout;
    @ViewById(R.id.colorView)
    CircleColorView colorView;
    @ViewById(R.id.icon)
    IconView iconView;
    @ViewById(R.id.btnDetalhes)
    View detailsButton;
    @ViewById(R.id.frameDetails)
    View detailsFrame;
    @ViewById(R.id.btnSubcategorias)
    Button subcategoriesButton;
    @ViewById(R.id.buttonOptions)
    ButtonNavigationMore optionsButton;
    @ViewById(R.id.buttonExpand)
    View expandButton;
    @ViewById(R.id.linearTitleCategoriaSelecionada)
    View selectedCategoryTitleLayout;
    @ViewById(R.id.linearGrafico)
    View chartLayout;
    @ViewById(R.id.circleCategoriaTitle)
    CircleButtonColorView categoryCircleButton;
    @ViewById(R.id.txtCategoriaSelecionadaTitle)
    TextView selectedCategoryText2;

    /**
     * load() replaces this with a tag that ends in the transaction type, so log lines show which
     * chart they come from.
     */
    private String logTag = "ChartTopCategoriasView";
    /**
     * Outside drill-down this is the category shown in the panel; during drill-down it stays the
     * parent whose subcategories are charted, and the subcategory fetches and intents read it.
     */
    private CategoriaBase selectedCategory;
    /**
     * Sum of getValorTotal() over the last built list; used as the denominator for slice
     * percentages and exposed through getTotal().
     */
    private double total = 0;
    /**
     * Month being charted; load() replaces it, and the options toggle and the drill-down and back
     * actions reload with it.
     */
    private LocalDate date = LocalDate.now();
    /**
     * When true, slices carry percentage labels and the panel shows only the amount; when false,
     * the panel appends the percentage instead.
     */
    private boolean showPercentages;
    /**
     * Set by onSubcategoriesClick and cleared by load() and onBackClick, before their fetch
     * starts, so the buildChart that the fetch later posts sees the new value.
     */
    private boolean drilledDown = false;

    public ChartTopCategoriasView(Context context) {
        super(context);
    }

    @AfterViews
    void setupOptionsMenu() {
        // Restores the toggle from the same preference key that onOptionsItemSelected writes, so
        // the choice survives recreating the view.
        optionsButton.findMenuItem(R.id.considerar_nao_somadas).setChecked(PrefsDefault.getBoolean("chek_considerar_nao_somadas", false));
        // The menu item is read again each time loadTransferences runs, so its checked state is
        // the live filter value.
        optionsButton.setOnMenuItemClickListener(this::onOptionsItemSelected);
    }

    public void buildChart(List<CategoriaBase> items) {
        // Read again on every build, so a changed setting takes effect on the next load without
        // recreating the view.
        showPercentages = Prefs.getBoolean("EXIBIR_PORCENTAGEM_GRAFICOS_PIZZA", true);
        // Remove legend items previously loaded.
        legendLayout.removeAllViews();
        //Clear previous data
        if (pieChart.getChartData() != null) {
            // Drops the old slices before anything else, so an empty list leaves a blank chart and
            // not the previous month's data.
            pieChart.setPieChartData(null);

            Log.d(logTag, "Chart's data reseted");
        }
        // Nothing to show for an empty list of categorias
        if (items.isEmpty()) {
            // With no slices, the touch, details and frame listeners are cleared so taps cannot
            // reach an old list; the subcategories and expand listeners keep their last binding.
            pieChart.setOnValueTouchListener(null);

            detailsButton.setOnClickListener(null);
            detailsFrame.setOnClickListener(null);

            // A null item resets the panel to an empty name, grey color, the fixed 667 icon and
            // zero amounts.
            showCategory(null);

            Log.d(logTag, "Collection of categories is empty");
            return;
        }

        // If datas is loaded, create list with categories and build chart with data.
        final List<SliceValue> pieData = new ArrayList<>();
        // Reset only after the empty check, so an empty list leaves total at the previous build's
        // sum.
        total = 0;
        // Converts 12dp to pixels for the legend's side padding; on a display with density 2.0
        // this gives 24.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                12, getResources().getDisplayMetrics());
        int totalOfCategorias = items.size();
        for (int i = 0; i < totalOfCategorias; i++) {
            // Slice i and legend child i both come from items[i], and the touch listener depends
            // on that same index in both.
            pieData.add(new SliceValue((float) items.get(i).getValorTotal(), items.get(i).getCor()));

            ItemLegendView item = ItemLegendView_.create(getContext());
            item.setPadding(px, 0, px, 0);
            // The child views may not be bound yet, so each is checked for null before use.
            if (item.getCircleColor() != null) item.getCircleColor().setColor(items.get(i).getCor());
            if (item.getLegend() != null) {
                item.getLegend().setText(items.get(i).getNome());
            }
            total += items.get(i).getValorTotal();

            legendLayout.addView(item);
        }

        // Troca os rótulos das fatias pelas porcentagens, se possível
        if (showPercentages && total > 0) {
            for (final SliceValue value : pieData) {
                // Worked example: a 50 slice with a total of 200 gives 25, labelled "25%"; the
                // value is rounded to zero decimals by the project's Math helper.
                final double percent = cicero.minhasfinancas.util.Math.round((value.getValue() / total) * 100, 0);
                value.setLabel(String.valueOf((int) percent) + "%");
            }
        }

        // On the first top-level build after load(), the largest-listed category, items[0],
        // becomes the selection.
        if (!drilledDown && selectedCategory == null) {
            selectedCategory = items.get(0);
        }

        // During drill-down the first subcategory is shown, because selectedCategory still holds
        // the parent. Otherwise the kept selection is shown, even if it came from an earlier list,
        // as after a back navigation.
        showCategory(drilledDown || selectedCategory == null ? items.get(0) : selectedCategory);

        PieChartData pieChartData = new PieChartData(pieData);
        Typeface tf = ResourcesCompat.getFont(getContext(), R.font.sans_regular);
        pieChartData.setValueLabelTypeface(tf);
        pieChartData.setCenterText1Typeface(tf);
        pieChartData.setCenterText2Typeface(tf);
        pieChartData.setHasLabels(true);
        pieChartData.setValueLabelTextSize(10);
        pieChartData.setHasLabelsOnlyForSelected(false);
        pieChartData.setHasCenterCircle(true);
        // The chart's center shows the sum of every slice as currency.
        pieChartData.setCenterText1(NumberUtil.formatCurrency(total));
        pieChartData.setCenterText1Color(ThemeApplication.getAttrColor(getContext(), R.attr.primaryTextColor));
        pieChartData.setCenterText1FontSize(14);

        pieChart.setPieChartData(pieChartData);

        pieChart.setOnValueTouchListener(new PieChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int position, SliceValue value) {
                // A touched position past the current list means the chart and list are out of
                // step, so only a toast is shown.
                if (position < items.size()) {
                    // In drill-down the parent is kept in selectedCategory, so further drill-down
                    // and the subcategory intents still refer to it.
                    if (!drilledDown) {
                        selectedCategory = items.get(position);
                    }
                    else {
                        subcategoriesButton.setVisibility(View.INVISIBLE);
                    }


                    // An id of -1 marks the grouped "other categories" item; its button becomes
                    // "ver" and, through showCategory, opens the charts screen rather than a
                    // drill-down.
                    if (items.get(position).getId().intValue() == -1) {
                        subcategoriesButton.setVisibility(View.VISIBLE);
                        subcategoriesButton.setText(R.string.ver);
                    }
                    else {
                        subcategoriesButton.setText(R.string.subcategorias);
                    }

                    showCategory(items.get(position));

                    if (legendLayout != null) {
                        // The legend child at the same index as the slice gets a short 10% scale
                        // pulse, 100 ms up and 100 ms back.
                        final View legendItem = legendLayout.getChildAt(position);
                        if (legendItem != null) {
                            legendItem.animate().scaleY(1.1f)
                                    .scaleX(1.1f)
                                    .setDuration(100)
                                    .withEndAction(() -> legendItem.animate().scaleY(1)
                                            .scaleX(1)
                                            .setDuration(100));
                        }
                    }
                } else {
                    Toast.makeText(getContext(), R.string.ocorreu_problema_atualize_dados, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onValueDeselected() {
            }
        });
        pieChart.startDataAnimation();

        Log.d(logTag, "Chart built");
    }

    public void load(LocalDate date, TipoTransacao transacao) {
        logTag = "ChartTopCategoriasView_" + transacao;

        titleView.setVisibility(View.VISIBLE);
        selectedCategoryTitleLayout.setVisibility(View.GONE);
        selectedCategory = null;
        drilledDown = false;
        this.date = date;
        optionsButton.setVisibility(View.GONE);
        this.totalValueText.setVisibility(View.GONE);
        this.totalValueSecondaryText.setVisibility(View.VISIBLE);
        // drilledDown was just cleared, so this shows the subcategories button.
        subcategoriesButton.setVisibility(drilledDown ? View.GONE : View.VISIBLE);
        detailsButton.setVisibility(View.VISIBLE);

        // A transaction type other than these three starts no fetch and leaves the previous chart
        // in place.
        switch (transacao) {
            case RECEITA:
                Log.d(logTag, "Bulding chart of earns...");
                loadRevenues(date, false);
                break;

            case DESPESA:
                Log.d(logTag, "Bulding chart of expenses...");
                loadExpenses(date, false);
                break;

            case CONTA:
                // Account charts have an options menu (count unsummed items) but no subcategories
                // or details, and they use the primary total text instead of the secondary one.
                optionsButton.setVisibility(View.VISIBLE);
                this.totalValueSecondaryText.setVisibility(View.GONE);
                this.totalValueText.setVisibility(View.VISIBLE);
                subcategoriesButton.setVisibility(View.GONE);
                detailsButton.setVisibility(View.GONE);
                detailsButton.setOnClickListener(null);
                detailsFrame.setOnClickListener(null);


                Log.d(logTag, "Bulding chart of transferences...");
                loadTransferences(date);
                break;
        }
    }

    private void loadTransferences(LocalDate date) {
        // The toggle is read here, on the caller's thread, so the worker gets only a plain
        // boolean.
        final boolean considerarNaoSomadas = optionsButton.findMenuItem(R.id.considerar_nao_somadas).isChecked();

        // Each call starts a new thread; results are applied in the order the handler receives
        // them.
        new Thread(() -> fetchAccounts(date, considerarNaoSomadas)).start();
    }

    private void fetchAccounts(LocalDate date, boolean considerarNaoSomadas) {
        final FiltroConta filtro = new FiltroConta();
        filtro.setStartDate(date.toDate());
        filtro.setMensal(true);
        filtro.setSomentePagas(false);
        filtro.setConsiderarNaoSomadas(considerarNaoSomadas);

        final CategoriasConta categoriasContaDal = new CategoriasConta();
        // The query result is copied into a new list before the data object is disposed.
        List<CategoriaBase> items = new ArrayList<>(categoriasContaDal.listFiltered(filtro));
        categoriasContaDal.dispose();

        Log.d(logTag, "Items: " + items.size());

        final List<CategoriaBase> finalItems = items;
        // The handler runs onAccountsLoaded, and through it buildChart, outside the worker thread,
        // since buildChart changes views.
        App.getInstance().getHandler().post(() -> onAccountsLoaded(finalItems));
    }

    private boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.considerar_nao_somadas) {
            // Stores the item's current checked state, then reloads the same month with that
            // filter.
            PrefsDefault.putBoolean("chek_considerar_nao_somadas", menuItem.isChecked());
            loadTransferences(date);
        }
        // Returning false does not mark the menu event as consumed.
        return false;
    }

    private void onAccountsLoaded(List<CategoriaBase> items) {
        buildChart(items);
    }

    private void loadExpenses(LocalDate date, boolean subcategories) {
        new Thread(() -> fetchExpenses(date, subcategories)).start();
    }

    private void fetchExpenses(LocalDate date, boolean subcategories) {
        final FiltroDespesa filtro = new FiltroDespesa();
        filtro.setStartDate(date.toDate());
        filtro.setMensal(true);
        List<CategoriaBase> items = new ArrayList<>();

        try {
            if (subcategories) {
                // Reads selectedCategory on the worker thread; it must already hold the parent
                // category set before drill-down.
                filtro.setIdCategoria(selectedCategory.getId());

                final SubcategoriasDespesas dal = new SubcategoriasDespesas();
                try {
                items = new ArrayList<>(dal.listByFiltro(filtro));
                } finally {
                // The data object is disposed even when the query throws.
                dal.dispose();
                }
            } else {
                final CategoriasDespesa dal = new CategoriasDespesa();
                try {
                items = new ArrayList<>(dal.listTopCategorias(filtro));
                } finally {
                dal.close();
                }
            }
        } catch (Exception e) {
            // Any failure is reported to Crashlytics and leaves items empty, so the posted
            // buildChart shows the empty state.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        final List<CategoriaBase> finalItems = items;
        App.getInstance().getHandler().post(() -> onExpensesLoaded(finalItems));
    }

    private void onExpensesLoaded(List<CategoriaBase> items) {
        buildChart(items);
    }

    private void loadRevenues(LocalDate date, boolean subcategories) {
        new Thread(() -> fetchRevenues(date, subcategories)).start();
    }

    private void fetchRevenues(LocalDate date, boolean subcategories) {
        FiltroReceita filtro = new FiltroReceita();
        filtro.setStartDate(date.toDate());
        filtro.setMensal(true);
        List<CategoriaBase> items;
        // Drill-down lists the subcategories of selectedCategory; otherwise categories with their
        // totals are listed.
        if (subcategories) {
            filtro.setIdCategoria(selectedCategory.getId());

            final SubcategoriasReceitas dal = new SubcategoriasReceitas();
            try {
            items = new ArrayList<>(dal.listSubcategorias(filtro));
            } finally {
            dal.dispose();
            }
        } else {
            final CategoriasReceita dal = new CategoriasReceita();
            try {
            items = new ArrayList<>(dal.listWithTotals(filtro));
            } finally {
            dal.dispose();
            }
        }

        final List<CategoriaBase> finalItems = items;
        App.getInstance().getHandler().post(() -> onRevenuesLoaded(finalItems));
    }

    private void onRevenuesLoaded(List<CategoriaBase> items) {
        buildChart(items);
    }

    /*
     * Click events handlers
     */

    private void onCategoryClick(CategoriaBase item, int key, View view) {
        // The grouped item (id -1) has no list screen of its own, so it opens the charts screen
        // for transaction type key.
        if (item.getId().intValue() == -1) {
            GraficosActivity_.intentBuilder(getContext())
                    .transactionType(key)
                    .start();
            return;
        }

        // In drill-down, the list screen is filtered by the parent in selectedCategory and the
        // tapped subcategory; the casts rely on the parent matching the subcategory's kind.
        if (drilledDown) {
            if (item instanceof SubcategoriaDespesa) {
                DespesasActivity_.intentBuilder(getContext())
                        .categoria((CategoriaDespesa) selectedCategory)
                        .subcategoria(((SubcategoriaDespesa) item))
                        .date(date.toDate())
                        .start();
            } else if (item instanceof SubcategoriaReceita) {
                ReceitasActivity_.createIntent(getContext())
                        .categoria((CategoriaReceita) selectedCategory)
                        .subcategoria((SubcategoriaReceita) item)
                        .date(date.toDate())
                        .start();
            }
        } else {
            if (item instanceof CategoriaDespesa) {
                DespesasActivity_.intentBuilder(getContext())
                        .categoria((CategoriaDespesa) item)
                        .date(date.toDate())
                        .start();
            } else if (item instanceof CategoriaReceita) {
                ReceitasActivity_.createIntent(getContext())
                        .categoria((CategoriaReceita) item)
                        .date(date.toDate())
                        .start();
            } else if (item instanceof CategoriaConta) {
                ContasActivity_.createIntentBuilder(getContext())
                        .categoriaConta((CategoriaConta) item)
                        .data(date.toDate())
                        .start();
            }
        }
    }

    private void onSubcategoriesClick(CategoriaBase item, int key, View view) {
        // The grouped item, or having no selection, sends the user to the charts screen instead of
        // drilling down.
        if (item.getId().intValue() == -1 || selectedCategory == null) {
            GraficosActivity_.intentBuilder(getContext())
                    .transactionType(key)
                    .start();
            return;
        }

        // Swaps the card title for a header with the parent's name and color; tapping that header
        // calls onBackClick.
        subcategoriesButton.setVisibility(View.INVISIBLE);
        selectedCategoryTitleLayout.setVisibility(View.VISIBLE);
        selectedCategoryText2.setText(selectedCategory.getNome());
        titleView.setVisibility(View.GONE);
        categoryCircleButton.setColor(selectedCategory.getCor());

        // Only expense and revenue parents trigger a subcategory fetch; for other types the flag
        // is set but nothing reloads.
        drilledDown = true;

        if (selectedCategory instanceof CategoriaDespesa) {
            loadExpenses(date, true);
        } else if (selectedCategory instanceof CategoriaReceita) {
            loadRevenues(date, true);
        }

        // Fades the chart in while the new data is fetched.
        YoYo.with(Techniques.FadeIn)
                .duration(250)
                .playOn(pieChart);

    }

    private void onDetailsClick(int id, View view) {
        GraficosActivity_.intentBuilder(getContext())
                .transactionType(id)
                .start();
    }

    @SuppressLint({"SetTextI18n"})
    private void showCategory(CategoriaBase item) {
        if (item == null) {
            selectedCategoryText.setText("");

            CategoriaUtil.applyCategoryColors(colorView, iconView, ContextCompat.getColor(getContext(), R.color.grey_200));
            iconView.setIcon(667);
            this.totalValueText.setText(NumberUtil.formatCurrency(0.0));
            this.totalValueSecondaryText.setText(NumberUtil.formatCurrency(0.0));
            return;
        }

        // key is 0 for expense items, 1 for revenue items and 2 for anything else; it is passed as
        // the transaction type to the charts screen.
        int key = 0;
        if (item instanceof CategoriaDespesa || item instanceof SubcategoriaDespesa) key = 0;
        else if (item instanceof CategoriaReceita || item instanceof SubcategoriaReceita)
            key = 1;
        else
            key = 2;

        CategoriaUtil.applyCategoryColors(colorView, iconView, item.getCor());

        // The grouped item always shows icon 667; other items use their own icon id.
        iconView.setIcon(item.getId().intValue() == -1 ? 667 : item.getIconId());

        selectedCategoryText.setText(UIUtils.formatDescription(item.getId().intValue() == -1 ? getContext().getString(R.string.demais_categorias) : item.getDescricao()));

        // The amount is getValorPrincipal, but the percentage uses getValorTotal over total; for
        // example, 30 of 120 appends " (25%)". The same text goes to both total fields, and only
        // one of them is visible at a time.
        this.totalValueText.setText(NumberUtil.formatCurrency(item.getValorPrincipal()) + (showPercentages ? "" : " (" + (int) ((item.getValorTotal() / total) * 100) + "%)"));
        this.totalValueSecondaryText.setText(NumberUtil.formatCurrency(item.getValorPrincipal()) + (!showPercentages ? " (" + (int) ((item.getValorTotal() / total) * 100) + "%)" : ""));

        final int finalKey = key;
        // The listeners capture this item, so details, subcategories and expand act on the last
        // item shown, not on later changes to selectedCategory.
        final OnClickListener onClickListener = view -> onCategoryClick(item, finalKey, view);
        detailsButton.setOnClickListener(onClickListener);
        detailsFrame.setOnClickListener(onClickListener);

        if (subcategoriesButton != null)
            subcategoriesButton.setOnClickListener(view -> onSubcategoriesClick(item, finalKey, view));
        if (expandButton != null)
            expandButton.setOnClickListener(view -> onDetailsClick(finalKey, view));
    }

    public double getTotal() {
        return this.total;
    }

    @Click(R.id.circleCategoriaTitle)
    void onBackClick() {
        subcategoriesButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        selectedCategoryTitleLayout.setVisibility(View.GONE);
        drilledDown = false;

        // Only expense and revenue charts can drill down, so anything that is not an expense
        // category is reloaded as revenues.
        if (selectedCategory instanceof CategoriaDespesa) {
            loadExpenses(date, false);
        } else {
            loadRevenues(date, false);
        }

        YoYo.with(Techniques.FadeIn)
                .duration(250)
                .playOn(pieChart);
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setTextTitleChart(int nome) {
        titleView.setText(nome);
    }

    public ChartTopCategoriasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartTopCategoriasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
