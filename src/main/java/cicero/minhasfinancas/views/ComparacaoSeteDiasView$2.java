package cicero.minhasfinancas.views;

import android.view.View;

import cicero.minhasfinancas.util.chart.ChartUtil;
import cicero.minhasfinancas.util.chart.Item;

/**
 * Chart listener that records the selected item on the owner and mirrors the given view's
 * visibility onto the owner's bottom view.
 */
class ComparacaoSeteDiasView$2 implements ChartUtil.OnChartUtilsListener {
    ComparacaoSeteDiasView owner;

    @Override
    public void onChartItemSelected(Item item, View view) {
        // This item is what onDataClicked later uses for its date range.
        owner.selectedItem = item;

        owner.bottomView.setVisibility(view.getVisibility());
    }//onChartItemSelected
}//$2
