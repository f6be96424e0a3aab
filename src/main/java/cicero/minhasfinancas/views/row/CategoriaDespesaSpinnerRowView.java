/*
 * Shows an expense category as a compact spinner row with only icon, colors and name, with no
 * buttons or listener. obtainView reuses a recycled view or creates a
 * CategoriaDespesaSpinnerRowView_, and bind then sets padding and content again on each use, so a
 * recycled row carries nothing over from its previous item.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class CategoriaDespesaSpinnerRowView extends RowView<CategoriaDespesa> {

    @ViewById
    IconView iconView;

    @ViewById
    CircleColorView colorView;

    @ViewById
    TextView titleView;

    public CategoriaDespesaSpinnerRowView(Context context) {
        super(context);
    }

    public static CategoriaDespesaSpinnerRowView obtainView(Context context, View convertView, CategoriaDespesa item, int position,
                                                            boolean fromDropDown) {
        CategoriaDespesaSpinnerRowView r = null;
        // A new row is created and inflated when the adapter has nothing to recycle. A recycled
        // convertView is cast, so it must come from this same row type.
        r = (convertView == null) ? CategoriaDespesaSpinnerRowView_.create(context) : (CategoriaDespesaSpinnerRowView) fromConvertView(convertView);
        r.bind(item, position, fromDropDown);

        return r;
    }

    public void bind(CategoriaDespesa item, int position, boolean forDeletedItems) {
        super.setItem(item, position);

        // Horizontal padding comes from android_space_medium and vertical padding from
        // android_space_medium_plus. Both are reapplied on every bind so recycled rows always end
        // up with the same spacing.
        int zeroPadding = (int) getResources().getDimension(R.dimen.android_space_medium);
        int positivePadding = (int) getResources().getDimension(R.dimen.android_space_medium_plus);
        setPadding(zeroPadding, positivePadding, zeroPadding, positivePadding);

        // The icon is set before CategoriaUtil applies the category color to both the circle and
        // the icon.
        iconView.setIcon(item.getIconId());
        CategoriaUtil.applyCategoryColors(colorView, iconView, item.getCor());
        titleView.setText(item.getNome());
    }

    public CategoriaDespesaSpinnerRowView(Context context, AttributeSet set) {
        super(context, set);
    }

    public CategoriaDespesaSpinnerRowView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

}
