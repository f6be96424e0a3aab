/*
 * Entry of a floating action sheet: an icon and a title whose drawable, tint, text and text color
 * come from XML attributes. The constructors that get an AttributeSet store these values, and
 * setupViews applies them once the child views are bound.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class FabSheetItemView extends FrameLayout {

    @ViewById
    ImageViewIon iconView;
    @ViewById
    TextView titleView;


    /**
     * Filled only by readAttributes, whose defaults are the ic_fab_conta drawable, grey_800 and
     * the theme's primaryTextColor.
     */
    int iconRes;
    int iconColor;
    int titleColor;
    String title;

    public FabSheetItemView(Context context) {
        super(context);
    }

    public FabSheetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public FabSheetItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) return;

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FabSheetItemView, 0, 0);

        if (a != null) {
            try {
                // Attribute indexes are 2 for the icon, 0 for the icon tint, 1 for the title color
                // and 3 for the title; the title stays null when it is not set.
                iconRes = a.getResourceId(2, R.drawable.ic_fab_conta);
                iconColor = a.getColor(0, getResources().getColor(R.color.grey_800));
                titleColor = a.getColor(1,
                        ThemeApplication.getAttrColor(getContext(), R.attr.primaryTextColor));
                title = a.getString(3);
            } finally {
                a.recycle();
            }
        }
    }

    @AfterViews
    void setupViews() {
        iconView.setImageResource(iconRes);
        iconView.setColorFilter(iconColor);
        titleView.setText(title);
        titleView.setTextColor(titleColor);
    }
}
