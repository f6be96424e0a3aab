/*
 * Subclass of ChartTopCategoriasView that inflates its layout and binds its fields. Each
 * constructor calls init(), which registers the view as a listener on its own notifier.
 * onFinishInflate then inflates R.layout.view_chart_top_categorias once and notifies that
 * notifier, so onViewChanged looks up every @ViewById field, attaches the back-header click and
 * finally calls setupOptionsMenu. create() is the path for code-built instances.
 */
package cicero.minhasfinancas.views.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.ButtonNavigationMore;
import cicero.minhasfinancas.views.CircleButtonColorView;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import lecho.lib.hellocharts.view.PieChartView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChartTopCategoriasView_ extends ChartTopCategoriasView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout a second time if onFinishInflate runs again.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public ChartTopCategoriasView_(Context context) {
        super(context);

        init();

    }

    /**
     * A view built in code gets no framework onFinishInflate call, so create() makes that call
     * itself to inflate and bind before returning.
     */
    public static ChartTopCategoriasView create(Context context) {
        ChartTopCategoriasView_ view = new ChartTopCategoriasView_(context);

        view.onFinishInflate();

        return view;
    }

    private void init() {
        // The library keeps a current notifier in static state; this swaps in the view's own
        // notifier, registers the view on it, then puts the previous notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);

        OnViewChangedNotifier.registerOnViewChangedListener(this);

        OnViewChangedNotifier.replaceNotifier(previousNotifier);

    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields missing from the layout come back null; only the header button is null-checked
        // here.
        titleView = (TextView) hasViews.internalFindViewById(R.id.txtTitleCardGraph);
        selectedCategoryText = (TextView) hasViews.internalFindViewById(R.id.txtCategoriaSelecionada);
        totalValueText = (TextView) hasViews.internalFindViewById(R.id.txtValorTotal);
        totalValueSecondaryText = (TextView) hasViews.internalFindViewById(R.id.txtValorTotal2);
        pieChart = (PieChartView) hasViews.internalFindViewById(R.id.piegraph);
        legendLayout = (LinearLayout) hasViews.internalFindViewById(R.id.linearLegenda);
        colorView = (CircleColorView) hasViews.internalFindViewById(R.id.colorView);
        iconView = (IconView) hasViews.internalFindViewById(R.id.icon);
        detailsButton = hasViews.internalFindViewById(R.id.btnDetalhes);
        detailsFrame = hasViews.internalFindViewById(R.id.frameDetails);
        subcategoriesButton = (Button) hasViews.internalFindViewById(R.id.btnSubcategorias);
        optionsButton = (ButtonNavigationMore) hasViews.internalFindViewById(R.id.buttonOptions);
        expandButton = hasViews.internalFindViewById(R.id.buttonExpand);
        selectedCategoryTitleLayout = hasViews.internalFindViewById(R.id.linearTitleCategoriaSelecionada);
        chartLayout = hasViews.internalFindViewById(R.id.linearGrafico);
        this.categoryCircleButton = (CircleButtonColorView) hasViews.internalFindViewById(R.id.circleCategoriaTitle);
        this.selectedCategoryText2 = (TextView) hasViews.internalFindViewById(R.id.txtCategoriaSelecionadaTitle);
        // A tap on the category header runs onBackClick, leaving drill-down.
        ImageView circleButton = this.categoryCircleButton;
        if (circleButton != null) {
            circleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChartTopCategoriasView_.this.onBackClick();
                }
            });
        }
        // Called last, after optionsButton is bound, because setupOptionsMenu uses it.
        setupOptionsMenu();
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            // The layout's children are added to this view itself.
            inflate(getContext(), R.layout.view_chart_top_categorias, this);
            viewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Looks for a view by its id.
     *
     * @param id view
     * @return view
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public ChartTopCategoriasView_(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();

    }

    public ChartTopCategoriasView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();

    }

}
