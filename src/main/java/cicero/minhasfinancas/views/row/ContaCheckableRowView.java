/*
 * Checkable account row for lists of ItemCheckable<Conta>: bind copies the wrapper's checked flag
 * to the CheckBox and shows the account's icon and description, greyed to the neutral colour when
 * the account's isSomar is false. After binding, the check state lives only in the CheckBox.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.checkable.model.ItemCheckable;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.Conta;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class ContaCheckableRowView
        extends RowView<ItemCheckable<Conta>>
        implements Checkable
{

    @ViewById
    CircleImageView image;
    @ViewById
    TextView titleText;
    @ViewById
    CheckBox checkBox;

    public ContaCheckableRowView(Context context) {
        super(context);
    }

    public ContaCheckableRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContaCheckableRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void bind(ItemCheckable<Conta> item, int position) {
        super.bind(item, position);

        // Set on every bind so a reused row shows this item's state, not the previous one.
        checkBox.setChecked(item.isChecked());

        image.setImageResource(item.getItem().getImagem().getIconRes());
        this.titleText.setText(item.getItem().getDescricao());

        // isSomar picks only the title colour; the row stays checkable either way.
        if (item.getItem().isSomar()) {
            this.titleText.setTextColor(
                    ThemeApplication.getThemeColor(getContext(), R.attr.primaryTextColor));
        } else {
            this.titleText.setTextColor(
                    ThemeApplication.getThemeColor(getContext(), R.attr.textColorNeutral));
        }
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void setChecked(boolean b) {
        checkBox.setChecked(b);
    }

    /**
     * setChecked and toggle change only the CheckBox, not the ItemCheckable; callers that need the
     * flag kept must copy it back.
     */
    @Override
    public void toggle() {
        checkBox.setChecked(!checkBox.isChecked());
    }
}
