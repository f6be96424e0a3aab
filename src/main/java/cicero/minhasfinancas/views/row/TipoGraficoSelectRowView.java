/*
 * Spinner row whose label comes from its position, not from the bound string: position 0 shows
 * R.string.despesas, position 1 shows R.string.receitas and any other position shows
 * R.string.contas.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(value = R.layout.row_spinner_tipo_grafico_select)
public class TipoGraficoSelectRowView extends RowView<String> {

    @ViewById(R.id.txtText)
    TextView textView;

    public TipoGraficoSelectRowView(Context context) {
        super(context);
    }

    @Override
    public void bind(String type, int position)
    {
        // The type string is passed only to super.bind and never displayed here; position alone
        // picks the text, so the adapter order decides the label.
        super.bind(type, position);

        if (position == 0) {
            this.textView.setText(R.string.despesas);

        } else if (position == 1) {
            this.textView.setText(R.string.receitas);
            
        } else {
            this.textView.setText(R.string.contas);
        }
    }

    public TipoGraficoSelectRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipoGraficoSelectRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
