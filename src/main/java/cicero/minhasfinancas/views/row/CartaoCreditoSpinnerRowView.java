/*
 * Shows a credit card as a spinner row and reuses a row passed in from the adapter when one
 * exists. obtainView inflates a new CartaoCreditoSpinnerRowView_ only when there is no row to
 * reuse, then calls bind. bind sets the padding and the name, shows either the plain icon or the
 * circle image, picks the name color and toggles a badge. Each image view's visibility and the
 * title color are set on both sides of their checks, so a reused row does not carry these over
 * from the card it showed before.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.util.ColorUtil;
import cicero.minhasfinancas.util.ViewCompat;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class CartaoCreditoSpinnerRowView extends RowView<CartaoCredito> {

    @ViewById
    TextView titleText, premiumText;

    @ViewById
    ImageView iconView;

    @ViewById
    CircleImageView cardImage;

    public CartaoCreditoSpinnerRowView(Context context) {
        super(context);
    }

    public CartaoCreditoSpinnerRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CartaoCreditoSpinnerRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * row may be null, in which case a new row is inflated. Otherwise the value returned by
     * fromView must be a CartaoCreditoSpinnerRowView, or the cast throws.
     */
    public static CartaoCreditoSpinnerRowView obtainView(Context context, View row, CartaoCredito data, int position, boolean isDropDown) {
        CartaoCreditoSpinnerRowView _row;

        if (row == null) {
            _row = CartaoCreditoSpinnerRowView_.inflate(context);
        } else {
            _row = (CartaoCreditoSpinnerRowView) fromView(row);
        }

        _row.bind(data, position, isDropDown);

        return _row;
    }

    public void bind(CartaoCredito data, int position, boolean isDropDown) {
        super.bind(data, position);
        // getDimension returns pixels as a float, and the int cast drops the fraction, so 16.5 px
        // becomes 16. The horizontal padding uses the medium space and the vertical padding uses
        // medium_plus.
        int space = (int) getResources().getDimension(R.dimen.android_space_medium);
        int paddingSpace = (int) getResources().getDimension(R.dimen.android_space_medium_plus);
        setPadding(space, paddingSpace, space, paddingSpace);

        titleText.setText(data.getNome());

        iconView.setImageResource(data.getImageId());

        int id = data.getCircleImageId();

        // A circle image id of -1 shows the plain icon and hides the circle image; any other id
        // does the reverse, so only one of the two is ever visible.
        if (id == -1) {
            iconView.setImageResource(data.getImageId());
            iconView.setVisibility(View.VISIBLE);
            cardImage.setVisibility(View.GONE);
        } else {
            cardImage.setImageResource(id);
            cardImage.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
        }

        // A card whose id is not -1 and whose available limit is zero or less has its name shown
        // in the accent color.
        if(data.getEntityId() != -1 && data.getLimiteDisponivel() <= 0) {
            titleText.setTextColor(ThemeApplication.getAttrColor(getContext(), R.attr.despesasColorAccent));
        } else {
            titleText.setTextColor(ThemeApplication.getDefaultTextColor(getContext()));
        }

        // The badge appears only when isFaturaFechada is true, and it shows the somente_premium
        // string.
        if(data.isFaturaFechada()) {
            premiumText.setVisibility(View.VISIBLE);
            // The padding and the corner radius below are raw pixel values that are not scaled by
            // density, while the text size is given in sp.
            premiumText.setPadding(16,4,16,4);

            premiumText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            premiumText.setText(R.string.somente_premium);

            int color = ThemeApplication.getAttrColor(getContext(), R.attr.blueAccent);

            // Rounded badge outlined with the accent color
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadius(24);
            shape.setStroke(1, color);

            // In a light theme the fill is the accent passed through ColorUtil.lighten with 0.9.
            // In a dark theme it is the accent passed through ColorUtil.withAlpha with 0.1. The
            // stroke and the text keep the full accent.
            shape.setColor(ThemeApplication.isLightTheme() ? ColorUtil.lighten(color, 0.9f) : ColorUtil.withAlpha(color, 0.1f));

            premiumText.setTextColor(color);

            ViewCompat.setBackground(premiumText, shape);
        } else {
            premiumText.setVisibility(View.GONE);
        }
    }
}
