/*
 * A single legend row, a color dot with a label text, whose two child views are bound by the
 * ItemLegendView_ subclass after inflation. Until that binding runs, the getters return null,
 * which is why buildChart null-checks them.
 */
package cicero.minhasfinancas.views.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.CircleColorView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_item_legend)
public class ItemLegendView extends LinearLayout {
    /**
     * With no id given, the binding uses the field name, R.id.circleColor.
     */
    @ViewById
    CircleColorView circleColor;
    @ViewById(R.id.txtLegend)
    TextView legend;

    public ItemLegendView(Context context) {
        super(context);
    }

    public ItemLegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemLegendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CircleColorView getCircleColor() {
        return circleColor;
    }

    public TextView getLegend() {
        return legend;
    }

    public void setCircleColor(CircleColorView circleColor) {
        this.circleColor = circleColor;
    }

    public void setLegend(TextView legend) {
        this.legend = legend;
    }
}
