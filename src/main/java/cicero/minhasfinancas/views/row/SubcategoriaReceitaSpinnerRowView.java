/*
 * Shows an income subcategory as a compact dropdown row with its icon, colour and name, using the
 * shared row_categoria layout. create reuses a recycled view or obtains a new one from
 * SubcategoriaReceitaSpinnerRowView_.build, and then bind sets the padding, icon, title and
 * colour. It has no menu, total or listener.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.row_categoria)
public class SubcategoriaReceitaSpinnerRowView extends RowView<SubcategoriaReceita> {

    @ViewById(R.id.icon)
    IconView icon;

    @ViewById(R.id.colorView)
    CircleColorView colorView;

    @ViewById(R.id.titleTextView)
    TextView title;
    public SubcategoriaReceitaSpinnerRowView(Context context) {
        super(context);
    }

    /**
     * On the reuse path, the cast assumes the adapter only passes back rows of this class.
     */
    public static SubcategoriaReceitaSpinnerRowView create(Context context, View convertView, final SubcategoriaReceita subcategoriaReceita, int position, boolean showTotal) {
        SubcategoriaReceitaSpinnerRowView rowView = null;

        if (convertView == null) {
            rowView = SubcategoriaReceitaSpinnerRowView_.build(context);
        } else {
            rowView = (SubcategoriaReceitaSpinnerRowView) fromView(convertView);
        }

        rowView.bind(subcategoriaReceita, position, showTotal);

        return rowView;
    }

    public void bind(final SubcategoriaReceita model, final int position, boolean showTotal) {
        super.setModel(model, position);

        // Padding is read from dimension resources on every bind. getDimension yields pixels as a
        // float, and the cast drops the fraction, so 24.75 becomes 24.
        int paddingHorizontal = (int) getResources().getDimension(R.dimen.android_space_medium);
        int paddingVertical = (int) getResources().getDimension(R.dimen.android_space_medium_plus);
        this.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        icon.setIcon(model.getIconId());
        title.setText(model.getNome());

        // Applied after setIcon so the colour reaches the icon just assigned.
        CategoriaUtil.applyColor(colorView, icon, model.getCor());
    }

    public SubcategoriaReceitaSpinnerRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubcategoriaReceitaSpinnerRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
