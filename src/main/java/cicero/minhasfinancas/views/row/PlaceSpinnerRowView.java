/*
 * Row view for a place chooser. bindPlace pads the row from dimension resources; with no place it
 * shows a choose-a-place prompt and a default icon, and in every case it paints the icon and
 * circle in the theme's blue accent.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.Place;
import cicero.minhasfinancas.entity.system.MaterialIcon;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.views.CircleColorView;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class PlaceSpinnerRowView extends RowView<Place> {

    @ViewById
    TextView titleView;

    @ViewById
    MaterialIconView iconView;

    @ViewById
    CircleColorView colorView;

    public PlaceSpinnerRowView(Context context) {
        super(context);
    }

    public PlaceSpinnerRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaceSpinnerRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Padding is applied again on each bind; the selected flag is not read.
     */
    public void bindPlace(Place place, int position, boolean selected) {
        super.bind(place, position);

        int androidSpaceMedium = (int) getResources().getDimension(R.dimen.android_space_medium);
        int androidSpaceMediumPlus = (int) getResources().getDimension(R.dimen.android_space_medium_plus);
        setPadding(androidSpaceMedium, androidSpaceMediumPlus, androidSpaceMedium, androidSpaceMediumPlus);

        // A null place stands for no choice yet: the prompt text and a default material icon.
        if(place == null) {
            titleView.setText(R.string.escolher_local);
            iconView.setIcon(MaterialIcon.defaultIconValue(-1));
        }

        // Applied whether or not a place is given.
        CategoriaUtil.applyCategoryColorsToMaterialIcon(
                colorView,
                iconView,
                ThemeApplication.getAttrColor(getContext(), R.attr.blueAccent));
    }

}
