/*
 * Draws a marker line with a label that can sit above it, below it or on both sides, each label
 * paired with an arrow view. The five view fields are annotated for AndroidAnnotations and are
 * filled in by LineMarkerView_ only after it inflates its layout, so until then they are null.
 * Every setter checks for null and silently does nothing when called too early, rather than
 * queuing the change for later.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class LineMarkerView extends FrameLayout {

    @ViewById
    TextView topTextView;

    @ViewById
    View bottomArrow;

    @ViewById
    View topArrow;

    @ViewById
    TextView bottomTextView;

    @ViewById
    View lineView;

    public LineMarkerView(@NonNull Context context) {
        super(context);
    }

    public LineMarkerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LineMarkerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes a color resource id, not an ARGB value; the id is resolved through the view's context
     * before it becomes the line's background.
     */
    public void setLineColor(@ColorRes int color) {
        if (lineView != null) {
            lineView.setBackgroundColor(ContextCompat.getColor(getContext(), color));
        }
    }

    public void setText(@StringRes int textResId) {
        setText(getContext().getString(textResId));
    }

    /**
     * Both labels always receive the same text; setTextPosition decides which of them is visible.
     */
    public void setText(String text) {
        if (topTextView != null) {
            topTextView.setText(text);
        }
        if (bottomTextView != null) {
            bottomTextView.setText(text);
        }
    }

    /**
     * Position 0 shows only the top label and arrow, 1 shows only the bottom pair, and any other
     * number, e.g. 2 or -1, shows both.
     */
    public void setTextPosition(int position) {
        if (topTextView != null && bottomTextView != null) {
            switch (position) {
                case 0:
                    topTextView.setVisibility(VISIBLE);
                    topArrow.setVisibility(VISIBLE);
                    bottomTextView.setVisibility(GONE);
                    bottomArrow.setVisibility(GONE);
                    break;

                case 1:
                    topTextView.setVisibility(GONE);
                    topArrow.setVisibility(GONE);
                    bottomTextView.setVisibility(VISIBLE);
                    bottomArrow.setVisibility(VISIBLE);
                    break;

                default:
                    topTextView.setVisibility(VISIBLE);
                    topArrow.setVisibility(VISIBLE);
                    bottomTextView.setVisibility(VISIBLE);
                    bottomArrow.setVisibility(VISIBLE);
                    break;
            }
        }
    }
}
