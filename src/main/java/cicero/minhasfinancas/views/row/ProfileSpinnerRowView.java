/*
 * Renders one Profile as a spinner row with its name, color and icon. obtain reuses a recycled row
 * or builds a new one, then binds it through bindSpinnerRow, which always applies medium
 * horizontal and medium_plus vertical padding.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "row_profile_spinner")
public class ProfileSpinnerRowView extends RowView<Profile> {

    @ViewById TextView titleView;
    @ViewById CircleColorView colorView;
    @ViewById IconView iconView;

    public ProfileSpinnerRowView(Context context) {
        super(context);
    }

    /**
     * The writeMode argument is passed on to bindSpinnerRow, but in that method it does not change
     * the layout. A recycled view is cast back to ProfileSpinnerRowView.
     */
    public static ProfileSpinnerRowView obtain(Context context, View view, Profile item, int position, boolean writeMode) {

        ProfileSpinnerRowView rowView;
        if (view == null) {
            rowView = ProfileSpinnerRowView_.build(context);
        } else {
            rowView = (ProfileSpinnerRowView) RowView.fromView(view);
        }

        rowView.bindSpinnerRow(item, position, writeMode);

        return rowView;
    }

    public void bindSpinnerRow(Profile profile, int position, boolean writeMode) {
        super.bindRow(profile, position);

        // Padding is reapplied on every bind because the row may be reused.
        int horizontalPadding = (int) getResources().getDimension(R.dimen.android_space_medium);
        int verticalPadding = (int) getResources().getDimension(R.dimen.android_space_medium_plus);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        titleView.setText(profile.getName());
        colorView.setColor(profile.getColor());
        iconView.setIcon(profile.getIconId());
    }

    public ProfileSpinnerRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileSpinnerRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
