/*
 * Shows a credit card's expenses as a category chart with a drill-down subcategory chart, both
 * stacked in one container and swapped with slide animations. The card comes from the fragment
 * argument, the saved selection, a stored preference or the spinner, whose adapter loads cards and
 * starts the first chart refresh once data arrives. Each refresh builds a FiltroDespesa from the
 * card and the date range kept by BaseMenuFragment, queries on a background thread, then posts
 * results back to the UI thread; a range broadcast repeats the cycle. Results from the
 * category-selection dialog go to whichever chart is active.
 */
package cicero.minhasfinancas.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.cartao_credito.CartaoCreditoAdaperSpinner;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dialog.categoria.DialogSelecionarCategorias;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroCartaoCredito;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.views.NavigatorMonthView;
import cicero.minhasfinancas.views.chart.ChartCategoriasView;
import cicero.minhasfinancas.views.chart.ChartCategoriasView_;
import cicero.minhasfinancas.views.util.SpinnerManager;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@EFragment
public class CartoesCategoriaGraficoFragment extends BaseMenuFragment implements ChartCategoriasView.OnChartCategoriasListener<CategoriaBase> {

    /**
     * Top-level chart; it shares chartContainer with subcategoryChart, and once a slide finishes
     * only one of the two is visible.
     */
    private ChartCategoriasView categoryChart;
    private ChartCategoriasView subcategoryChart;
    private DialogSelecionarCategorias<CategoriaBase> categoryDialog;
    private CartaoCreditoAdaperSpinner cardAdapter;
    private SpinnerManager<CartaoCredito> spinnerManager;
    private ResultReceiverIon resultReceiver;
    /**
     * Card whose data is charted; it is saved across recreation and is the fallback in
     * refreshChart when the spinner has no selection.
     */
    @InstanceState
    CartaoCredito selectedCard = null;

    @ViewById
    FrameLayout chartContainer;
    @ViewById
    NavigatorMonthView navigator;
    @ViewById
    Spinner cardSpinner;
    /**
     * Optional fixed card argument; when set, the spinner is hidden and the navigator starts at
     * this card's current invoice month.
     */
    @FragmentArg
    @InstanceState
    CartaoCredito card;

    /**
     * Slides both charts over 300 ms; showParent true brings categories back from the left and
     * pushes subcategories off to the right. The call returns early when the target chart is
     * already visible, so repeated calls do not replay the animation.
     */
    private void slideCharts(boolean showParent) {
        if (showParent) {
            if (categoryChart.getVisibility() == View.VISIBLE) {
                return;
            }

            Animation animationCategories = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_to_center);
            animationCategories.setDuration(300);
            Animation animationSubcategories = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_center_to_right);
            animationSubcategories.setDuration(300);
            categoryChart.startAnimation(animationCategories);
            categoryChart.setVisibility(View.VISIBLE);

            // The outgoing chart stays visible during its animation and becomes GONE only when the
            // animation ends, through createHideListener.
            animationSubcategories.setAnimationListener(createHideListener(subcategoryChart));
            subcategoryChart.startAnimation(animationSubcategories);
        } else {
            if (subcategoryChart.getVisibility() == View.VISIBLE) {
                return;
            }

            Animation animationCategories = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_to_center);
            animationCategories.setDuration(300);
            Animation animationSubcategories = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_center_to_left);
            animationSubcategories.setDuration(300);
            // The incoming chart must be made visible before it animates, or the slide would not
            // be drawn.
            subcategoryChart.setVisibility(View.VISIBLE);
            subcategoryChart.startAnimation(animationCategories);

            animationSubcategories.setAnimationListener(createHideListener(categoryChart));
            categoryChart.startAnimation(animationSubcategories);
        }
    }

    private void applyCardColor() {
        BaseActivity activity = (BaseActivity) getActivity();
        // Colors change only under a colored theme; without a selected card, the default card
        // colors from resources are used.
        if (activity != null && ThemeApplication.isColoredTheme()) {
            if (selectedCard != null) {
                activity.applyThemeColors(selectedCard.getCor(), BaseActivity.darkenColor(selectedCard.getCor()));
                navigator.setBarColor(selectedCard.getCor());
            } else {
                int cor = getResources().getColor(R.color.cartaoColor);
                activity.applyThemeColors(cor, getResources().getColor(R.color.cartaoColorDark));
                navigator.setBarColor(cor);
            }
        }
    }

    private Animation.AnimationListener createHideListener(final View view) {
        return new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        };
    }

    /**
     * True when the drill-down is active: categoryChart is hidden and the subcategory chart either
     * has no parent yet or has a selection whose id differs from its parent's. Both dialog results
     * and chart reloads use this to pick their target chart.
     */
    private boolean isSubcategoryShown() {
        return categoryChart.getVisibility() != View.VISIBLE
                && (subcategoryChart.getCategoriaPai() == null ||
                (subcategoryChart.getCategoriaSelecionada() != null && !subcategoryChart.getCategoriaPai().getId().equals(subcategoryChart.getCategoriaSelecionada().getId())));
    }

    /**
     * Dialog results carry the category list under "cat" and the parallel include flags under
     * "consider"; a failed result changes nothing.
     */
    private void onCategoriesResult(ResultReceiverIon ion, int result, Bundle resultData, boolean success) {
        if (success) {
            if (isSubcategoryShown()) {
                subcategoryChart.setCategorias((ArrayList<CategoriaBase>) resultData.get("cat"), (ArrayList<Boolean>) resultData.get("consider"));
            } else {
                categoryChart.setCategorias((ArrayList<CategoriaBase>) resultData.get("cat"), (ArrayList<Boolean>) resultData.get("consider"));
            }
        }
    }

    private void onCardSelected(int index, CartaoCredito item) {
        selectedCard = item;
        applyCardColor();
        loadCategories(createFilter(item));
    }

    /**
     * Card priority is the spinner selection, then selectedCard, then the card argument; when none
     * is set, no load starts.
     */
    private void refreshChart() {
        if (spinnerManager.getSelectedItem() != null) {
            loadCategories(createFilter(spinnerManager.getSelectedItem()));
        } else if (selectedCard != null) {
            loadCategories(createFilter(selectedCard));
        } else if (card != null) {
            loadCategories(createFilter(card));
        }
    }

    /**
     * Runs on a background thread; the data source is disposed before the UI-thread method
     * showSubcategories receives the list.
     */
    @Background
    void loadSubcategories(FiltroDespesa filtro, CategoriaBase pai) {
        SubcategoriasDespesas ds = new SubcategoriasDespesas();
        List<SubcategoriaDespesa> subcategories = ds.listByFiltro(filtro);
        ds.dispose();

        showSubcategories(subcategories, pai);
    }

    /**
     * While the drill-down is shown, categoryChart is GONE, so this slides back to categories and
     * returns true, which handles the request here; otherwise the base class decides.
     */
    @Override
    public boolean canRestoreState() {
        if (categoryChart.getVisibility() == View.GONE) {
            slideCharts(true);
            return true;
        } else {
            return super.canRestoreState();
        }
    }

    @Override
    public void onSubcategoriasClick(ChartCategoriasView view, CategoriaBase pai) {
        // Subcategories are queried again only when the parent changes, compared by id; the slide
        // happens in every case.
        if (subcategoryChart.getCategoriaPai() == null || !subcategoryChart.getCategoriaPai().getId().equals(pai.getId())) {
            subcategoryChart.showParentCategoria(pai);

            FiltroDespesa filtro = createFilter(spinnerManager.getSelectedItem());
            // The selected category's id goes to setMonthFilter, so the query is limited to that
            // category.
            filtro.setMonthFilter(categoryChart.getCategoriaSelecionada().getId());
            loadSubcategories(filtro, categoryChart.getCategoriaSelecionada());
        }
        slideCharts(false);
    }

    @Override
    public void onCategoriasSelected(ChartCategoriasView view, ArrayList<CategoriaBase> cats, ArrayList<Boolean> consider) {
        categoryDialog = DialogSelecionarCategorias.newInstance(cats, consider, resultReceiver);
        // The tag "selecionar_cats" matches the lookup in setupViews, which reconnects a dialog
        // that survives recreation to the new resultReceiver.
        categoryDialog.show(getFragmentManager(), "selecionar_cats");
    }

    @Override
    protected void onRangeChanged(Filtro.TypeSearch type, LocalDate inicio, LocalDate fim, Intent intent) {
        // By this point the base class has already updated the range, so refreshChart builds its
        // filter from the new dates.
        super.onRangeChanged(type, inicio, fim, intent);
        toggleLoading(true);
        refreshChart();
    }

    @AfterViews
    void setupViews() {
        if (getActivity() == null) {
            return;
        }

        if (card != null) {
            setActionBarSubtitle(card.getNome());
            cardSpinner.setVisibility(View.GONE);
        }
        // selectedCard is reset to the argument here, so it may be null; onDataLoaded then
        // resolves the card from preferences or the spinner.
        selectedCard = card;
        applyCardColor();

        // The month is taken from the card argument only when it is set.
        if (card != null) {
            navigator.setMonth(card.getLocalDataFaturaAtual().withDayOfMonth(1));
        }
        navigator.setCallBroadcast(true);

        //RESULT CALLBACK PARA QUANDO EXIBIR O DIALOG - SELECIONAR CATEGORIAS
        resultReceiver = new ResultReceiverIon((ion, resultCode, resultData, success) -> onCategoriesResult(ion, resultCode, resultData, success));

        spinnerManager = new SpinnerManager<>(cardSpinner);
        spinnerManager.setListener((index, item) -> onCardSelected(index, item));
        // The trailing 1 is passed to the adapter together with this fragment's LoaderManager.
        cardAdapter = new CartaoCreditoAdaperSpinner(getActivity(), LoaderManager.getInstance(this), 1);
        cardAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroCartaoCredito>() {
            @Override
            public void onLoadStarted() {
                toggleLoading(true);
            }

            @Override
            public void onDataLoaded() {
                // With no cards, a message is shown and no chart load starts.
                if (cardAdapter.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.nenhum_cartao_cadastrado, Toast.LENGTH_SHORT).show();
                    shouldShowActionBar();
                } else {
                    if (selectedCard == null) {
                        // -1 means no card was stored; otherwise the card is looked up by id for
                        // the first day of the current month.
                        int ultimoId = Prefs.getInt("chart_ultimo_cartao", -1);
                        if (ultimoId != -1) {
                            CartoesCredito cc = new CartoesCredito();
                            selectedCard = cc.findById(ultimoId, LocalDate.now().withDayOfMonth(1).toDate());
                            cc.dispose();
                        }
                    }

                    // If no card was found, the spinner's current item is used; otherwise the
                    // spinner is moved to the found card so both agree.
                    if (selectedCard == null) {
                        selectedCard = spinnerManager.getSelectedItem();
                    } else {
                        spinnerManager.selectItem(selectedCard);
                    }

                    applyCardColor();
                    toggleLoading(true);
                    refreshChart();
                }
            }

            @NonNull
            @Override
            public FiltroCartaoCredito getFilter() {
                // Disabled cards are included, so they can still be chosen in the spinner.
                FiltroCartaoCredito filtro = new FiltroCartaoCredito();
                filtro.setShowDisabled(true);
                return filtro;
            }
        });
        spinnerManager.setAdapter(cardAdapter);
        cardAdapter.startLoading();

        // After recreation this reconnects an already-open dialog to the new resultReceiver; if
        // none is open, the field stays without a dialog until the user opens one.
        categoryDialog = (DialogSelecionarCategorias<CategoriaBase>) getDialogFragment("selecionar_cats", resultReceiver);

        // categoryChart is added first and subcategoryChart second, so the subcategory chart is
        // drawn on top; it starts GONE so categories show first.
        subcategoryChart = ChartCategoriasView_.build(getActivity());
        subcategoryChart.setCartoesChart(true);
        subcategoryChart.setOnChartCategoriasListener(this);
        categoryChart = ChartCategoriasView_.build(getActivity());
        categoryChart.setCartoesChart(true);
        categoryChart.setOnChartCategoriasListener(this);

        chartContainer.addView(categoryChart);
        chartContainer.addView(subcategoryChart);
        subcategoryChart.setVisibility(View.GONE);
    }

    @Override
    public void onCategoriaClick(ChartCategoriasView view, CategoriaBase cat) {
        // A subcategory opens the expense list filtered by its parent category and the
        // subcategory; a category opens it filtered by category only. Both pass the selected card
        // and the range start.
        if (cat instanceof SubcategoriaDespesa) {
            SubcategoriaDespesa subcategoria = ((SubcategoriaDespesa) cat);
            DespesasActivity_.intentBuilder(this)
                    .categoria((CategoriaDespesa) subcategoryChart.getCategoriaPai())
                    .subcategoria(subcategoria)
                    .cartaoCredito(selectedCard)
                    .data(getStartDate().toDate())
                    .start();
        } else {
            DespesasActivity_.intentBuilder(this)
                    .categoria((CategoriaDespesa) cat)
                    .cartaoCredito(selectedCard)
                    .data(getStartDate().toDate())
                    .start();
        }
    }

    @Override
    public void onConsiderarNaoSomadasChanged(ChartCategoriasView view, boolean newValue) {

    }

    @Override
    public void onCircleButtonClick(ChartCategoriasView view) {
        slideCharts(true);
    }

    /**
     * Runs on a background thread; the category data source is released before the result goes to
     * the UI thread.
     */
    @Background
    void loadCategories(FiltroDespesa filtro) {
        CategoriasDespesa cd = new CategoriasDespesa();
        List<CategoriaDespesa> categorias = cd.listTopCategorias(filtro);
        cd.release();

        showCategories(categorias);
    }

    /**
     * The category chart is always updated. When the drill-down is active with a selected
     * category, subcategories reload too and showSubcategories hides the loading indicator;
     * otherwise it is hidden here.
     */
    @UiThread
    void showCategories(List<CategoriaDespesa> categorias) {
        categoryChart.setCategorias(categorias, null);
        if (isSubcategoryShown()) {
            if (categoryChart.getCategoriaSelecionada() != null) {
                FiltroDespesa filtro = createFilter(spinnerManager.getSelectedItem());
                filtro.setMonthFilter(categoryChart.getCategoriaSelecionada().getId());
                loadSubcategories(filtro, categoryChart.getCategoriaSelecionada());
            } else {
                toggleLoading(false);
            }
        } else {
            toggleLoading(false);
        }
    }

    /**
     * Builds the expense query from the current range with setShowPaid and setShowActive both
     * false. A card with a positive entity id goes to setYearFilter; an id of 0 or below turns on
     * setShowVariable instead.
     */
    public FiltroDespesa createFilter(CartaoCredito c) {
        FiltroDespesa filtro = new FiltroDespesa();
        filtro.setStartDate(getStartDate().toDate());
        filtro.setEndDate(getEndDate().toDate());
        filtro.setShowPaid(false);
        filtro.setShowActive(false);
        if (c.getEntityId() > 0) {
            filtro.setYearFilter(c.getEntityId());
        } else {
            filtro.setShowVariable(true);
        }
        return filtro;
    }

    @UiThread
    void showSubcategories(List<SubcategoriaDespesa> subcategories, CategoriaBase pai) {
        // The parent is replaced only when it differs by equals, so a reload for the same parent
        // keeps the current chart state.
        if (subcategoryChart.getCategoriaPai() != null && !subcategoryChart.getCategoriaPai().equals(pai)) {
            subcategoryChart.showParentCategoria(pai);
        }
        subcategoryChart.setCategorias(subcategories, null);
        toggleLoading(false);
    }
}
