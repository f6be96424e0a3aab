/*
 * Shows a set of categories as a pie chart with a card describing one selected category, and
 * passes taps back through OnChartCategoriasListener. Callers pass the categories to
 * setCategorias, optionally with a parallel list of flags that decides which ones enter the chart
 * and the total. The first category kept is shown in the card, and tapping a slice shows the
 * category at that slice's index. The field total and the visibleCategorias list built in
 * setCategorias are shared with showCategoria and the touch listener, so percentages and slice
 * lookups refer to the last call. The views are bound by a subclass before initViews runs, and
 * setCartoesChart, showParentCategoria and setCategorias use them directly, so these must be
 * called after that binding.
 */
package cicero.minhasfinancas.views.chart;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.CircleButtonColorView;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The type parameter fixes which kind of category one instance shows, and the listener receives
 * that same kind.
 */
@EViewGroup
public class ChartCategoriasView<C extends CategoriaBase> extends LinearLayout {


    @ViewById
    PieChartView pieChart;
    @ViewById
    View selectedCategoriaView;
    @ViewById
    TextView efetivadoText;
    @ViewById
    View linearLine1, linearLine2;
    @ViewById
    View linearTitleSelected;
    @ViewById
    View subcategoriasButton;
    @ViewById
    CircleButtonColorView categoriaCircle;
    @ViewById
    TextView selectedCategoriaText;
    @ViewById
    TextView valorEfetivadoText;
    @ViewById
    TextView valorPendenteText;
    @ViewById
    TextView previstoText;
    @ViewById
    TextView selectedCategoriaTitleText;
    @ViewById
    CheckBox considerarCheckBox;
    @ViewById
    AppCompatButton verButton;
    @ViewById
    View indicatorArrow;
    @ViewById
    CircleColorView colorView;
    @ViewById
    IconView iconView;
    @ViewById
    CardView cardLoading;

    /**
     * Sum of getValorTotal over the categories kept by the last setCategorias call. It is the
     * centre text of the chart and the divisor for the card's percentage.
     */
    private double total = 0;
    private OnChartCategoriasListener<C> listener;
    private PieChartData pieChartData;
    /**
     * parentCategoria is set only by showParentCategoria. selectedCategoria is whatever
     * showCategoria last displayed, and it is what the card and button callbacks pass to the
     * listener.
     */
    private C parentCategoria, selectedCategoria;
    /**
     * Read from preferences on each setCategorias call. When true the percentage goes on the
     * slices; when false it is appended to the selected name in the card.
     */
    private boolean exibirPorcentagem;
    /**
     * Switches the card between the card-total label and the settled/pending breakdown. It is read
     * by initViews and set by setCartoesChart.
     */
    private boolean cartoesChart;
    //Evento de click das legendas, disparado por performLegendClick
    private View.OnClickListener legendClickListener;

    public ChartCategoriasView(Context context) {
        super(context);
    }

    public ChartCategoriasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartCategoriasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each click handler forwards selectedCategoria, or this view, to the listener and does
     * nothing while no listener is set.
     */
    private void onSubcategoriasButtonClick(View view) {
        if (listener != null)
            listener.onSubcategoriasClick(this, selectedCategoria);
    }

    private void onSelectedCategoriaClick(View view) {
        if (listener != null)
            listener.onCategoriaClick(this, selectedCategoria);
    }

    private void onCircleClick(View view) {
        if (listener != null)
            listener.onCircleButtonClick(this);
    }

    private void onConsiderarChanged(CompoundButton compoundButton, boolean b) {
        // Saved under the same key that initViews reads, so the box keeps its state across
        // instances.
        Prefs.putBoolean("check_considerar_nao_somadas", b);
        if (listener != null)
            listener.onConsiderarNaoSomadasChanged(this, b);
    }

    private void onVerClick(View view) {
        if (listener != null)
            listener.onCategoriaClick(this, selectedCategoria);
    }



    private void showCategoria(C categoria) {
        CategoriaUtil.applyColor(colorView, iconView, categoria.getCor());
        //Contas usam um ícone fixo
        iconView.setIcon(categoria instanceof CategoriaConta ? 252 : categoria.getIconId());
        // Example: with a total of 200 and a category of 25, the suffix is 25 / 200 * 100 = 12.5,
        // which the int cast cuts to 12%.
        selectedCategoriaText.setText(Html.fromHtml(categoria.getNome() +
                (exibirPorcentagem ? "" :
                        " <small>" +
                                (int) (categoria.getValorTotal() / total * 100d) +
                                "%</small>")));
        valorEfetivadoText.setText(NumberUtil.formatMoney(categoria.getValorSecundario()));
        valorPendenteText.setText(NumberUtil.formatMoney(categoria.getValorPrincipal()));
        previstoText.setText(NumberUtil.formatMoney(categoria.getValorTotal()));
        // When the settled value equals the total there is nothing pending, so both breakdown rows
        // are hidden. This overrides what setCartoesChart set.
        if (categoria.getValorSecundario() == categoria.getValorTotal()) {
            linearLine1.setVisibility(View.GONE);
            linearLine2.setVisibility(View.GONE);
        } else {
            linearLine1.setVisibility(View.VISIBLE);
            linearLine2.setVisibility(View.VISIBLE);
        }
        // Stored last so that the button callbacks pass the category now on screen.
        this.selectedCategoria = categoria;
    }

    @AfterViews
    void initViews() {
        // Runs once every view is bound. The selection card starts INVISIBLE, so it keeps its
        // space until setCategorias fills it.
        setLoading(false);
        subcategoriasButton.setVisibility(View.GONE);
        considerarCheckBox.setVisibility(View.GONE);
        linearTitleSelected.setVisibility(GONE);
        selectedCategoriaView.setVisibility(INVISIBLE);
        // cartoesChart is still false here unless it was set earlier, so the settled/pending
        // layout is the default.
        if (cartoesChart) {
            efetivadoText.setText(R.string.total_sem_pontos);
            linearLine1.setVisibility(GONE);
            linearLine2.setVisibility(GONE);
        } else {
            efetivadoText.setText(R.string.efetivada);
            linearLine1.setVisibility(VISIBLE);
            linearLine2.setVisibility(VISIBLE);
        }
        subcategoriasButton.setOnClickListener(this::onSubcategoriasButtonClick);
        selectedCategoriaView.setOnClickListener(this::onSelectedCategoriaClick);
        categoriaCircle.setOnClickListener(this::onCircleClick);
        // The saved state is restored before the listener is attached, so restoring it does not
        // fire onConsiderarChanged.
        considerarCheckBox.setChecked(Prefs.getBoolean("check_considerar_nao_somadas", false));
        considerarCheckBox.setOnCheckedChangeListener(this::onConsiderarChanged);
        // verButton and indicatorArrow are null-checked at every use, so a layout without them
        // still works.
        if (verButton != null) {
            verButton.setOnClickListener(this::onVerClick);
        }
    }



    /**
     * Rebuilds the chart on each call. When considerarSomar is given, it is read by index
     * alongside categorias, so both lists need the same size; null means every category counts.
     */
    public void setCategorias(List<C> categorias, List<Boolean> considerarSomar) {
        if (considerarSomar != null && categorias.size() != considerarSomar.size())
            throw new RuntimeException("The list' size cannot be different");

        exibirPorcentagem = Prefs.getBoolean("EXIBIR_PORCENTAGEM_GRAFICOS_PIZZA", true);
        // The old data is dropped first, so an empty list leaves a blank chart instead of the
        // previous slices.
        if (pieChart.getPieChartData() != null) {
            pieChart.setPieChartData(null);
        }
        // With no categories only the card is hidden. total, selectedCategoria and the touch and
        // legend listeners keep their values from the previous call.
        if (categorias.isEmpty()) {
            selectedCategoriaView.setVisibility(GONE);
            return;
        }

        List<SliceValue> sliceValues = new ArrayList<>();
        total = 0;
        List<C> visibleCategorias = new ArrayList<>();

        // Slices, total and visibleCategorias are filled in the same order, so slice index i
        // matches visibleCategorias.get(i).
        for (int i = 0; i < categorias.size(); i++) {
            if (considerarSomar == null || considerarSomar.get(i)) {
                sliceValues
                        .add(new SliceValue((float) categorias.get(i).getValorTotal(), categorias.get(i).getCor()));

                //Criar os itens da legenda
                ItemLegendView itemLegendView =
                        ItemLegendView_.create(getContext());
                itemLegendView.getCircleColor().setColor(categorias.get(i).getCor());
                itemLegendView.getLegend().setText(categorias.get(i).getNome());

                total += categorias.get(i).getValorTotal();
                visibleCategorias.add(categorias.get(i));
            }
        }

        // Slice labels are set only when the total is positive, which avoids dividing by zero or
        // getting negative shares. Example: slices of 25 and 175 give 12.5 and 87.5 before they
        // are rounded to whole percents.
        if (exibirPorcentagem) {
            if (total > 0) {
                for (SliceValue sliceValue : sliceValues) {
                    sliceValue.setLabel((int) cicero.minhasfinancas.util.Math.round((sliceValue.getValue() / total) * 100d, 0) + "%");
                }
            }
        }
        subcategoriasButton.setVisibility(GONE);
        selectedCategoriaView.setVisibility(visibleCategorias.isEmpty() ? GONE : VISIBLE);
        considerarCheckBox.setVisibility(GONE);
        // The type of the first kept category decides the controls. Accounts get the checkbox and
        // lose the ver button and arrow. Expense and income categories get the subcategories
        // button, the ver button and the arrow. Any other type leaves the ver button and arrow as
        // they were.
        if (!visibleCategorias.isEmpty()) {
            showCategoria(visibleCategorias.get(0));
            if (visibleCategorias.get(0) instanceof CategoriaConta) {
                considerarCheckBox.setVisibility(VISIBLE);
                if (verButton != null) {
                    verButton.setVisibility(View.GONE);
                }
                if (indicatorArrow != null) {
                    indicatorArrow.setVisibility(View.GONE);
                }
            } else if (visibleCategorias.get(0) instanceof CategoriaDespesa ||
                    visibleCategorias.get(0) instanceof CategoriaReceita) {
                subcategoriasButton.setVisibility(VISIBLE);
                if (verButton != null) {
                    verButton.setVisibility(View.VISIBLE);
                }
                if (indicatorArrow != null) {
                    indicatorArrow.setVisibility(View.VISIBLE);
                }
            }
        }
        if (ThemeApplication.isDarkTheme())
            cardLoading.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_800_alpha_75));
        // On a phone in landscape the slice labels are dropped and the centre text shrinks from 20
        // to 14.
        boolean em2linhas = !UIUtils.isTablet(getContext()) &&
                UIUtils.isLandscape(getContext());
        pieChartData = new PieChartData(sliceValues);
        Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.sans_regular);
        pieChartData.setValueLabelTypeface(typeface);
        pieChartData.setCenterText1Typeface(typeface);
        pieChartData.setCenterText2Typeface(typeface);
        pieChartData.setHasLabels(!em2linhas);
        pieChartData.setHasLabelsOnlyForSelected(false);
        pieChartData.setHasCenterCircle(true);
        pieChartData.setCenterText1FontSize(em2linhas ? 14 : 20);
        pieChartData.setValueLabelTextSize(10);
        pieChartData.setCenterText1(NumberUtil.formatMoney(total));
        // A negative total is shown in the expense colour.
        int primaryTextColor = ThemeApplication.getColorFromAttr(getContext(),
                total < 0 ? R.attr.despesasColor : R.attr.primaryTextColor);
        pieChartData.setCenterText1Color(primaryTextColor);
        pieChart.setPieChartData(pieChartData);
        pieChart.startDataAnimation();
        pieChart.setOnValueTouchListener(new PieChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int position, SliceValue sliceValue) {
                // The bound check ignores any position beyond the kept categories.
                if (position < visibleCategorias.size())
                    showCategoria(visibleCategorias.get(position));
            }

            @Override
            public void onValueDeselected() {

            }
        });


        //Criar o evento de click para as legendas
        legendClickListener = (view) -> {
            // The listener gets the full lists from the last setCategorias call, including the
            // categories that were filtered out of the chart.
            if (this.listener != null)
                listener.onCategoriasSelected(this,
                        (ArrayList<C>) categorias, (ArrayList<Boolean>) considerarSomar);
        };
    }

    /**
     * Shows the header with the parent category and hides the subcategories button. It needs to
     * follow setCategorias, which shows that button again for expense and income categories.
     */
    public void showParentCategoria(C categoria) {
        this.parentCategoria = categoria;
        linearTitleSelected.setVisibility(VISIBLE);
        categoriaCircle.setColor(categoria.getCor());
        selectedCategoriaTitleText.setText(categoria.getNome());
        subcategoriasButton.setVisibility(GONE);
    }

    public C getCategoriaPai() {
        return parentCategoria;
    }

    public C getCategoriaSelecionada() {
        return selectedCategoria;
    }

    /**
     * Each callback receives the view itself, so one listener can serve several charts.
     */
    public interface OnChartCategoriasListener<C extends CategoriaBase> {
        void onCategoriasSelected(ChartCategoriasView chartCategorias, ArrayList<C> categorias,
                                  ArrayList<Boolean> considerarSomar);

        void onSubcategoriasClick(ChartCategoriasView chartCategorias, C category);

        void onCategoriaClick(ChartCategoriasView chartCategorias, C category);

        void onCircleButtonClick(ChartCategoriasView chartCategorias);

        void onConsiderarNaoSomadasChanged(ChartCategoriasView chartCategorias, boolean checked);
    }

    //Disparar o evento de click das legendas
    public void performLegendClick() {
        // Does nothing until setCategorias has run with a non-empty list. A null view is passed
        // because the handler ignores its argument.
        if(legendClickListener != null)
            legendClickListener.onClick(null);
    }

    /**
     * Uses the bound views directly, so it needs inflation to have happened. A later showCategoria
     * can show the breakdown rows again.
     */
    public void setCartoesChart(boolean cartoesChart) {
        this.cartoesChart = cartoesChart;
        if (cartoesChart) {
            efetivadoText.setText(R.string.total_sem_pontos);
            linearLine1.setVisibility(GONE);
            linearLine2.setVisibility(GONE);
        } else {
            efetivadoText.setText(R.string.efetivada);
            linearLine1.setVisibility(VISIBLE);
            linearLine2.setVisibility(VISIBLE);
        }
    }

    public void setOnChartCategoriasListener(OnChartCategoriasListener listener) {
        this.listener = listener;
    }

    /**
     * Also called from initViews, so the loading card starts hidden.
     */
    public void setLoading(boolean loading) {
        cardLoading.setVisibility(loading ? VISIBLE : GONE);
    }
}
