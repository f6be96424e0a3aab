/*
 * Row for a list of ContaImage items, showing a round icon beside a label. bind runs the base
 * RowView bind, then fills both child views from the item's drawable and string resource ids.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cicero.minhasfinancas.entity.system.ContaImage;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public
class ContaImageRowView extends RowView<ContaImage> {

    /**
     * Nothing in this class assigns these fields; the underscored subclass sets them after
     * inflating its layout, so bind needs an instance built through that subclass.
     */
    @ViewById
    CircleImageView imgConta;
    @ViewById
    TextView nameText;

    public ContaImageRowView(Context context) {
        super(context);
    }

    @Override
    public void bind(ContaImage contaImage, int position) {
        super.bind(contaImage, position);

        imgConta.setImageResource(contaImage.getIconRes());
        nameText.setText(contaImage.getLabelRes());
    }

    public ContaImageRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContaImageRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
