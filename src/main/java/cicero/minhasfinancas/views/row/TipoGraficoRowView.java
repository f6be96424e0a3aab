/*
 * Spinner row that shows the bound string next to a colored circle, with the color picked by the
 * row's position. bind sets the text, then colors position 0 with the despesasColorAccent theme
 * attribute, position 1 with receitasColorAccent and any other position with R.color.colorPrimary.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.views.CircleColorView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(value = R.layout.row_spinner_tipo_grafico)
public class TipoGraficoRowView extends RowView<String> {

    @ViewById(R.id.txtText)
    TextView textView;

    @ViewById(R.id.circleColor)
    CircleColorView colorView;

    public TipoGraficoRowView(Context context) {
        super(context);
    }

    @Override
    public void bind(String type, int position)
    {
        super.bind(type, position);

        this.textView.setText(type);

        // The color depends only on position, so the adapter must keep its items in this order;
        // for example, a third entry at position 2 gets colorPrimary.
        if (position == 0) {
            colorView.setColor(ThemeApplication.getAttrColor(getContext(), R.attr.despesasColorAccent));

        } else if (position == 1) {
            colorView.setColor(ThemeApplication.getAttrColor(getContext(), R.attr.receitasColorAccent));

        } else {
            colorView.setColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    public TipoGraficoRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipoGraficoRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
