/*
 * Shows an account as an icon and a name for spinner lists. getView either builds a fresh row or
 * reuses the passed view, then bind sets the padding, icon, name and text colour.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.Conta;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class ContaSpinnerRowView extends RowView<Conta> {

    @ViewById(R.id.imagem)
    CircleImageView imageView;

    @ViewById(R.id.txtConta)
    TextView textView;

    public ContaSpinnerRowView(Context context) {
        super(context);
    }

    /**
     * With no convertView a new row is built; otherwise the passed view is reused, so bind sets
     * each property again.
     */
    public static ContaSpinnerRowView getView(Context context, View convertView, Conta item, int position, boolean isVisible) {
        ContaSpinnerRowView view;

        if (convertView == null) {
            view = ContaSpinnerRowView_.build(context);
        } else {
            view = (ContaSpinnerRowView) fromConvertView(convertView);
        }

        view.bind(item, position, isVisible);

        return view;
    }

    /**
     * Padding is read from dimension resources on every bind and truncated to whole pixels.
     */
    public void bind(Conta item, int position, boolean isVisible) {
        super.bindItem(item, position);

        int paddingHorizontal = (int)getResources().getDimension(R.dimen.android_space_medium);
        int paddingVertical = (int)getResources().getDimension(R.dimen.android_space_medium_plus);

        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        imageView.setImageResource(item.getImagem().getIconRes());
        textView.setText(item.getDescricao());

        // Accounts left out of totals get the neutral text colour; the others get the primary one.
        if (item.isSomar()) {
            textView.setTextColor(ThemeApplication.resolveColor(getContext(), R.attr.primaryTextColor));
        } else {
            textView.setTextColor(ThemeApplication.resolveColor(getContext(), R.attr.textColorNeutral));
        }
    }
}
