/*
 * Subclass of ItemLegendView that inflates R.layout.view_item_legend into itself and binds
 * circleColor and legend. Each constructor registers the view on its own notifier through init().
 * onFinishInflate inflates once and notifies, which runs onViewChanged. buildChart uses create()
 * to get ready-bound rows in code.
 */
package cicero.minhasfinancas.views.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.CircleColorView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ItemLegendView_ extends ItemLegendView
        implements HasViews, OnViewChangedListener {

    private boolean inflated = false;

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public ItemLegendView_(Context context) {
        super(context);

        init();

    }

    /**
     * Calls onFinishInflate directly because code-built views do not get that call from the
     * framework; without it both getters would return null.
     */
    public static ItemLegendView create(Context context) {
        ItemLegendView_ view = new ItemLegendView_(context);

        view.onFinishInflate();

        return view;
    }

    /**
     * Temporarily makes this view's notifier the library's current one so registration goes to it,
     * then restores the previous notifier.
     */
    private void init() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);

        OnViewChangedNotifier.registerOnViewChangedListener(this);

        OnViewChangedNotifier.replaceNotifier(previousNotifier);

    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        circleColor = (CircleColorView) hasViews.internalFindViewById(R.id.circleColor);
        legend = (TextView) hasViews.internalFindViewById(R.id.txtLegend);
    }

    @Override
    public void onFinishInflate() {
        // Runs the inflation only the first time.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.view_item_legend, this);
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

    public ItemLegendView_(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();

    }

    public ItemLegendView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();

    }

}
