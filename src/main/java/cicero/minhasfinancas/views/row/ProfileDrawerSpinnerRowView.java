/*
 * Renders one Profile as a row for a drawer or spinner list, reusing a recycled row when one is
 * passed in and building a new one otherwise. obtain picks the instance and always hands it to
 * bindDrawerRow. That method sets the title color from the current theme, chooses font, padding
 * and the current-profile marker from writeMode and inDrawer, and then fills in the name, color
 * and icon. Profiles with a negative id take a theme color and a fixed icon instead of their own.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "row_profile_drawer_spinner")
public class ProfileDrawerSpinnerRowView extends RowView<Profile> {

    @ViewById TextView titleView;
    @ViewById CircleColorView colorView;
    @ViewById IconView iconView;
    @ViewById MaterialIconView currentIcon;
    @ViewById View iconContainer;

    public ProfileDrawerSpinnerRowView(Context context) {
        super(context);
    }

    /**
     * When view is null a fresh row is built and inflated. Otherwise the row behind that view is
     * looked up through RowView.fromView and cast, so a recycled view must belong to this same row
     * type or the cast throws ClassCastException.
     */
    public static ProfileDrawerSpinnerRowView obtain(Context context, View view, Profile item, int position, boolean writeMode, boolean inDrawer) {

        ProfileDrawerSpinnerRowView rowView;
        if (view == null) {
            rowView = ProfileDrawerSpinnerRowView_.build(context);
        } else {
            rowView = (ProfileDrawerSpinnerRowView) RowView.fromView(view);
        }

        rowView.bindDrawerRow(item, position, writeMode, inDrawer);

        return rowView;
    }

    /**
     * With writeMode true the row gets the regular font, medium padding on the row and title, and
     * currentIcon shown only for the current profile. With writeMode false currentIcon is hidden,
     * the medium font is used and row padding is zeroed; the title inset is widened only when
     * inDrawer is also true.
     */
    public void bindDrawerRow(Profile profile, int position, boolean writeMode, boolean inDrawer) {
        super.bindRow(profile, position);

        // The color is read on every bind, so a recycled row always matches isDarkTheme() as it
        // stands at bind time.
        titleView.setTextColor(ContextCompat.getColor(getContext(), ThemeApplication.isDarkTheme() ? R.color.title_color_dark : R.color.primary_text_color_light));

        if (writeMode) {
            titleView.setTypeface(FontUtils.getRegularFont(getContext()));
            int horizontalPadding = (int) getResources().getDimension(R.dimen.android_space_medium);
            int verticalPadding = (int) getResources().getDimension(R.dimen.android_space_medium_plus);
            // Row padding is set in both branches because rows are reused; without the zero
            // padding in the other branch, a row once bound in writeMode would keep this padding.
            setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            titleView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            currentIcon.setVisibility(profile.isCurrent() ? View.VISIBLE : View.GONE);
        } else {
            currentIcon.setVisibility(View.GONE);
            titleView.setTypeface(FontUtils.getMediumFont(getContext()));
            if (inDrawer) {
                int horizontalPadding = (int) getResources().getDimension(R.dimen.android_space_medium);
                // The title's left inset uses the xlarge_plus dimension and its right inset the
                // medium one, which pushes the name further in than in writeMode.
                int horizontalPadding2 = (int) getResources().getDimension(R.dimen.android_space_xlarge_plus);
                titleView.setPadding(horizontalPadding2, 0, horizontalPadding, 0);
            }
            setPadding(0, 0, 0, 0);
        }

        titleView.setText(profile.getName());

        // Negative ids take the theme's imageButtonColor attribute and icon id 748 in place of the
        // profile's own values; ids of zero and above use getColor and getIconId.
        if (profile.getProfileId() < 0) {
            colorView.setColor(ThemeApplication.getAttrColor(getContext(), R.attr.imageButtonColor));
            iconView.setIcon(748);
        } else {
            colorView.setColor(profile.getColor());
            iconView.setIcon(profile.getIconId());
        }
    }

    /**
     * Both AttributeSet constructors pass straight to RowView; Android uses these forms when the
     * view is created from layout XML.
     */
    public ProfileDrawerSpinnerRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileDrawerSpinnerRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
