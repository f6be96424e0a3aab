/*
 * Shows a credit card's circle image, its name and a check box, bound from an ItemCheckable
 * wrapper. The Checkable methods read and write the check box directly, so a list that changes
 * checked state through this interface changes only what the box shows. The wrapper's own flag is
 * read only when bind runs.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.TextView;

import cicero.minhasfinancas.adapter.checkable.model.ItemCheckable;
import cicero.minhasfinancas.entity.CartaoCredito;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup()
public class CartaoCreditoCheckableRowView extends RowView<ItemCheckable<CartaoCredito>> implements Checkable {

    @ViewById
    CircleImageView cardImage;

    @ViewById
    TextView titleText;

    @ViewById
    CheckBox checkBox;

    public CartaoCreditoCheckableRowView(Context context) {
        super(context);
    }

    public CartaoCreditoCheckableRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CartaoCreditoCheckableRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint({})
    @Override
    public void bind(ItemCheckable<CartaoCredito> item, int position) {
        super.bind(item, position);

        // Copies the wrapper's flag to the box on every bind, so a reused row does not show the
        // previous item's checked state.
        checkBox.setChecked(item.isChecked());
        // The circle image id is passed straight to setImageResource, with no fallback for -1 as
        // in the other card rows.
        cardImage.setImageResource(item.getItem().getCircleImageId());
        titleText.setText(item.getItem().getNome());
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public void toggle() {
        // Flips whatever the box currently shows; the ItemCheckable given to bind is not updated
        // here.
        checkBox.setChecked(!checkBox.isChecked());
    }
}
