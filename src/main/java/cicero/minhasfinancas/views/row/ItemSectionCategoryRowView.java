/*
 * Row that shows an ItemSubcategory as a colored circle, an icon, a label and a checkbox. Through
 * Checkable it lets list code read, set and flip the row's checked state, all of which is held by
 * the checkbox. The view fields are package-private so ItemSectionCategoryRowView_ can assign them
 * after it inflates row_section_item_category. bind must therefore run only after that inflation.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.categorias.model.ItemSubcategory;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.views.CircleColorView;
import cicero.minhasfinancas.views.MfTextView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.row_section_item_category)
public class ItemSectionCategoryRowView extends RowView<ItemSubcategory> implements Checkable {

    @ViewById
    MfTextView supervisorText;
    @ViewById CheckBox checkBox;
    @ViewById IconView iconView;
    @ViewById
    CircleColorView colorView;

    public ItemSectionCategoryRowView(Context context) {
        super(context);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bind(ItemSubcategory item, int position) {
        super.bind(item, position);
        // The subcategory's getCor value goes to the helper together with both views, so the
        // circle and the icon take their colors from one place.
        CategoriaUtil.applyCategoryColors(colorView, iconView, item.getSubcategory().getCor());
        iconView.setIcon(item.getSubcategory().getIconId());
        // The label is the item's toString output.
        supervisorText.setText(item.toString());
        // Copies the item's flag at bind time; later setChecked or toggle calls change only the
        // checkbox, not the item.
        checkBox.setChecked(item.isChecked());
    }

    @Override
    public boolean isChecked() {
        // No separate field holds the state, so it is whatever the checkbox currently shows.
        return checkBox.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public void toggle() {
        checkBox.setChecked(!checkBox.isChecked());
    }

    public ItemSectionCategoryRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemSectionCategoryRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
