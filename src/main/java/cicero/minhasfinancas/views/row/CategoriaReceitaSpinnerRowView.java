/*
 * Shows an income category as a compact spinner row with name, icon and colors only, and no
 * buttons or listener. obtainView reuses a recycled view or builds one through
 * CategoriaReceitaSpinnerRowView_.build. bind then sets padding and content again on each use, so
 * nothing from an earlier item remains.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class CategoriaReceitaSpinnerRowView extends RowView<CategoriaReceita> {

    @ViewById
    TextView titleView;

    @ViewById
    IconView iconView;

    @ViewById
    CircleColorView colorView;

    public CategoriaReceitaSpinnerRowView(Context context) {
        super(context);
    }

    public static CategoriaReceitaSpinnerRowView obtainView(Context context, View convertView, CategoriaReceita item, int position,
                                                            boolean fromDropDown) {
        CategoriaReceitaSpinnerRowView r = null;
        // A recycled convertView is cast, so it must be a row of this same type.
        r = (convertView == null) ? CategoriaReceitaSpinnerRowView_.build(context) : (CategoriaReceitaSpinnerRowView) fromConvertView(convertView);
        r.bind(item, position, fromDropDown);

        return r;
    }

    public void bind(CategoriaReceita item, int position, boolean forDeletedItems) {
        super.setItem(item, position);

        // Horizontal padding uses android_space_medium and vertical padding uses
        // android_space_medium_plus. Both are set on every bind so reused rows keep the same
        // spacing.
        int zeroPadding = (int) getResources().getDimension(R.dimen.android_space_medium);
        int positivePadding = (int) getResources().getDimension(R.dimen.android_space_medium_plus);
        setPadding(zeroPadding, positivePadding, zeroPadding, positivePadding);

        titleView.setText(item.getNome());
        iconView.setIcon(item.getIconId());
        // CategoriaUtil applies the category color to the circle and to the icon set just above.
        CategoriaUtil.applyCategoryColors(colorView, iconView, item.getCor());
    }

    public CategoriaReceitaSpinnerRowView(Context context, AttributeSet set) {
        super(context, set);
    }

    public CategoriaReceitaSpinnerRowView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

}
