/*
 * Placeholder layout with an icon and a message. Constructors that get an AttributeSet store the
 * image resource and text, and setupViews, which runs once the child views are bound, pushes them
 * into the views and tints the icon grey under the dark theme.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class EmptyView extends LinearLayout {

    @ViewById
    ImageView imageViewIcon;
    @ViewById
    TextView textViewMessage;

    String text = "";

    /**
     * -1 means no image attribute was given, and setupViews then leaves the icon as the layout
     * defines it.
     */
    int imageRes = -1;

    public EmptyView(Context context) {
        super(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(attrs);
    }

    @AfterViews
    void setupViews() {

        if (imageRes != -1)
            setImage(imageRes);

        setText(text);

        if (ThemeApplication.isDarkTheme()) {
            getImageViewIcon().setColorFilter(ContextCompat.getColor(getContext(), R.color.grey_700));
        }
    }

    /**
     * Runs in the constructor, before the child views exist, so values are only stored here.
     * getString returns null when the text attribute is missing, which replaces the empty default.
     */
    void readAttributes(AttributeSet attrs) {
        if (attrs == null) return;

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EmptyView, 0, 0);

        if (a != null) {
            try {
                imageRes = a.getResourceId(0, -1);
                text = a.getString(1);
            } finally {
                a.recycle();
            }
        }
    }

    public ImageView getImageViewIcon() {
        return imageViewIcon;
    }

    public TextView getTextViewIonMessage() {
        return textViewMessage;
    }

    public void setImage(@DrawableRes int res) {
        // Before the views are bound this field is null and the call is ignored; the same holds
        // for setText.
        if (getImageViewIcon() != null)
            getImageViewIcon().setImageResource(res);
    }

    public void setText(@StringRes int res) {
        setText(getContext().getString(res));
    }

    public void setText(String text) {
        if (getTextViewIonMessage() != null)
            getTextViewIonMessage().setText(text);
    }
}
