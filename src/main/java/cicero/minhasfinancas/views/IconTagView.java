/*
 * Small tag that shows a Material icon next to a text; each setter hands its value straight to one
 * of the two child views.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class IconTagView extends FrameLayout {

    @ViewById
    TextView tagTextView;
    @ViewById
    MaterialIconView tagIconView;

    public IconTagView(@NonNull Context context) {
        super(context);
    }

    public IconTagView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IconTagView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs the child views bound first, since before that both fields are null.
     */
    public void setIcon(MaterialDrawableBuilder.IconValue iconValue) {
        tagIconView.setIcon(iconValue);
    }

    public void setText(@StringRes int textRes) {
        tagTextView.setText(textRes);
    }

    public void setText(String text) {
        tagTextView.setText(text);
    }
}
