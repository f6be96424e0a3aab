/*
 * Shows an account category as a compact row for a spinner: its name, its icon and the category
 * color. obtain reuses the row inside a recycled view or builds one through
 * CategoriaContaSpinnerRowView_.build, then calls populate, which sets the padding and the
 * content. The view fields are filled by CategoriaContaSpinnerRowView_ after it inflates
 * row_categoria.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.row_categoria)
public class CategoriaContaSpinnerRowView extends RowView<CategoriaConta> {

    @ViewById
    TextView titleView;

    @ViewById
    IconView iconView;

    @ViewById
    CircleColorView colorView;

    public CategoriaContaSpinnerRowView(Context context) {
        super(context);
    }

    /**
     * When convertView is non-null, it must contain a row of this type, because the value returned
     * by RowView.fromView is cast.
     */
    public static CategoriaContaSpinnerRowView obtain(Context context, View convertView,
                                                      CategoriaConta categoriaConta, int position, boolean showColor) {
        CategoriaContaSpinnerRowView rowView;
        if (convertView == null) {
            rowView = CategoriaContaSpinnerRowView_.build(context);
        } else {
            rowView = (CategoriaContaSpinnerRowView) RowView.fromView(convertView);
        }

        rowView.populate(categoriaConta, position, showColor);
        return rowView;
    }

    public void populate(CategoriaConta categoriaConta, int position, boolean showColor) {
        super.bind(categoriaConta, position);

        // getDimension returns pixels as a float, and the cast to int truncates them. The padding
        // is applied on every populate, so both fresh and recycled rows end up with the same
        // spacing.
        int padding = (int) getResources().getDimension(R.dimen.android_space_medium);
        int paddingTopAndBottom = (int) getResources().getDimension(R.dimen.android_space_medium_plus);

        setPadding(padding, paddingTopAndBottom, padding, paddingTopAndBottom);

        titleView.setText(categoriaConta.getNome());
        iconView.setIcon(categoriaConta.getIconId());

        // Applied after the icon is set, so the icon is colored with this category's color.
        CategoriaUtil.applyCategoryColors(colorView, iconView, categoriaConta.getCor());
    }

    /**
     * Used for XML inflation; the row layout itself is added by CategoriaContaSpinnerRowView_.
     */
    public CategoriaContaSpinnerRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoriaContaSpinnerRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
