/*
 * Shows an expense subcategory as a compact dropdown row with its icon, colour and name, using the
 * shared row_categoria layout. create reuses a recycled view or builds one through
 * SubcategoriaDespesaSpinnerRowView_, and then bind sets the padding, icon, name and colour.
 * Unlike the list row, it has no total, menu, restore button or listener.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.row_categoria)
public class SubcategoriaDespesaSpinnerRowView extends RowView<SubcategoriaDespesa> {

    @ViewById(R.id.icon)
    IconView icon;

    @ViewById(R.id.colorView)
    CircleColorView colorView;

    @ViewById(R.id.titleTextView)
    TextView title;

    public SubcategoriaDespesaSpinnerRowView(Context context) {
        super(context);
    }

    /**
     * The cast on the reuse path assumes the spinner adapter only recycles rows of this class.
     */
    public static SubcategoriaDespesaSpinnerRowView create(Context context, View convertView, final SubcategoriaDespesa subcategoriaDespesa, int position, boolean showTotal) {
        SubcategoriaDespesaSpinnerRowView rowView = null;

        if (convertView == null) {
            rowView = SubcategoriaDespesaSpinnerRowView_.createRowView(context);
        } else {
            rowView = (SubcategoriaDespesaSpinnerRowView) fromView(convertView);
        }

        rowView.bind(subcategoriaDespesa, position, showTotal);

        return rowView;
    }

    public void bind(final SubcategoriaDespesa model, final int position, boolean showTotal) {
        super.setModel(model, position);

        // Padding is reapplied on every bind from dimension resources. getDimension returns pixels
        // as a float and the int cast truncates them, so 16.5 becomes 16.
        int paddingHorizontal = (int) getResources().getDimension(R.dimen.android_space_medium);
        int paddingVertical = (int) getResources().getDimension(R.dimen.android_space_medium_plus);
        this.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        icon.setIcon(model.getIconId());
        title.setText(model.getNome());

        // Runs after setIcon so the colour is applied to the icon that was just set.
        CategoriaUtil.applyColor(colorView, icon, model.getCor());
    }

    public SubcategoriaDespesaSpinnerRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubcategoriaDespesaSpinnerRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
