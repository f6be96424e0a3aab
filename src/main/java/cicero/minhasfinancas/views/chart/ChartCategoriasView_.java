/*
 * Makes a concrete chart view that inflates view_chart_categorias into itself, looks up each view
 * field by id, and then runs initViews. Every constructor registers the instance with its own
 * notifier. onFinishInflate inflates the layout once and fires that notifier, which calls
 * onViewChanged. build runs the same sequence for views created in code, where the framework does
 * not call onFinishInflate.
 */
package cicero.minhasfinancas.views.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.CategoriaBase;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChartCategoriasView_<C extends CategoriaBase>
        extends ChartCategoriasView<C>
        implements HasViews, OnViewChangedListener {

    private boolean inflated = false;
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public ChartCategoriasView_(Context context) {
        super(context);
        initNotifier();
    }


    /**
     * Calls onFinishInflate by hand, so the returned view is already inflated and bound.
     */
    public static <C extends CategoriaBase> ChartCategoriasView<C> build(Context context) {
        ChartCategoriasView_<C> chartCategoriasView = new ChartCategoriasView_<>(context);
        chartCategoriasView.onFinishInflate();
        return chartCategoriasView;
    }

    /**
     * The static current notifier is swapped for this instance's notifier only while registering
     * and is then restored, so the registration goes to this view without affecting others.
     */
    private void initNotifier() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(viewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pieChart = hasViews.internalFindViewById(R.id.piegraph);
        selectedCategoriaView = hasViews.internalFindViewById(R.id.categoriaSelecionada);
        efetivadoText = hasViews.internalFindViewById(R.id.textEfetivado);
        linearLine1 = hasViews.internalFindViewById(R.id.linearLine1);
        linearLine2 = hasViews.internalFindViewById(R.id.linearLine2);
        linearTitleSelected = hasViews.internalFindViewById(R.id.linearTitleCategoriaSelecionada);
        subcategoriasButton = hasViews.internalFindViewById(R.id.btnSubcategorias);
        categoriaCircle = hasViews.internalFindViewById(R.id.circleCategoriaTitle);
        selectedCategoriaText = hasViews.internalFindViewById(R.id.txtCategoriaSelecionada);
        valorEfetivadoText = hasViews.internalFindViewById(R.id.txtValorEfetivado);
        valorPendenteText = hasViews.internalFindViewById(R.id.txtValorPendente);
        previstoText = hasViews.internalFindViewById(R.id.txtPrevisto);
        selectedCategoriaTitleText = hasViews.internalFindViewById(R.id.txtCategoriaSelecionadaTitle);
        considerarCheckBox = hasViews.internalFindViewById(R.id.chkConsiderarNaoSomadas);
        verButton = hasViews.internalFindViewById(R.id.buttonVer);
        indicatorArrow = hasViews.internalFindViewById(R.id.imgIndicatorArrow);
        colorView = hasViews.internalFindViewById(R.id.colorView);
        iconView = hasViews.internalFindViewById(R.id.icon);
        cardLoading = hasViews.internalFindViewById(R.id.cardLoading);
        // initViews runs after all the lookups because it uses these fields without null checks,
        // except for verButton.
        initViews();
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a second call to this method from inflating the layout twice.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.view_chart_categorias, this);
            viewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        return findViewById(viewId);
    }

    public ChartCategoriasView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNotifier();
    }

    public ChartCategoriasView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initNotifier();
    }
}
