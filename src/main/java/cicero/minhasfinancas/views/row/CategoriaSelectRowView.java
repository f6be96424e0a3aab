/*
 * Selectable category row: bind shows the category's description, its total formatted as currency
 * and its colour mark, and the Checkable methods read and write the check state straight on the
 * CheckBox. The child views are assigned by the subclass's view lookup, so bind and the Checkable
 * methods need the layout to be inflated first.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.TextView;

import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.views.TextViewMark;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class CategoriaSelectRowView<C extends CategoriaBase>
        extends RowView<C>
        implements Checkable
{

    @ViewById
    TextView titleText;

    @ViewById
    TextView totalText;

    @ViewById
    CheckBox checkBox;

    @ViewById
    TextViewMark markView;

    public CategoriaSelectRowView(Context context) {
        super(context);
    }

    public CategoriaSelectRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoriaSelectRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(C item, int position) {
        // bind leaves the CheckBox untouched; the caller sets the check state with setChecked
        // after binding.
        super.bind(item, position);
        this.titleText.setText(item.getDescricao());
        this.totalText.setText(NumberUtil.formatCurrency(item.getValorTotal()));
        this.markView.setColorMark(item.getCor());
    }

    @Override
    public boolean isChecked() {
        return this.checkBox.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        this.checkBox.setChecked(checked);
    }

    @Override
    public void toggle() {
        // Flips the state through isChecked and setChecked, so any override of those also applies
        // here.
        this.setChecked(!this.isChecked());
    }

}
