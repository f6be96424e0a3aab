/*
 * Turns taps on ClickableSpan regions of a TextView into clicks. A press over a span highlights it
 * by selecting its text range, and a release over a span fires that span's onClick. A press or
 * release outside any span clears the selection and is left unconsumed, and other touch actions
 * pass through unchanged.
 */
package cicero.minhasfinancas.util.text;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Handles touches on the ClickableSpans (hashtags) of the TextView text
 * and adds click interaction.
 */
public class HashtagMovementMethod extends BaseMovementMethod {

    @Override
    public void initialize(TextView widget, Spannable text) {
        // Starts without selection
        Selection.removeSelection(text);
    }

    @Override
    public boolean canSelectArbitrarily() {
        return false; // Do not allow arbitrary selection.
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable spannable, MotionEvent event) {
        int horizontalOffset = 0, verticalOffset = 0;
        ClickableSpan[] links = null;
        int action = event.getActionMasked();
        if ( MotionEvent.ACTION_DOWN == action || MotionEvent.ACTION_UP == action ) {
            // Maps the touch point into layout coordinates by removing padding and adding scroll;
            // for example, x 120 with left padding 16 and no scroll gives 104.
            horizontalOffset = (int) event.getX();
            horizontalOffset -= widget.getTotalPaddingLeft();
            horizontalOffset += widget.getScrollX();
            verticalOffset = (int) event.getY();
            verticalOffset -= widget.getTotalPaddingTop();
            verticalOffset += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(verticalOffset);
            int offset = layout.getOffsetForHorizontal(line, horizontalOffset);
            // A zero-width range returns the clickable spans touching the character offset under
            // the finger; when several overlap, only the first returned is used.
            links = spannable.getSpans(offset, offset, ClickableSpan.class);
            if ( links.length > 0) {
                // On release the first span is clicked, on press it is highlighted.
                if ( MotionEvent.ACTION_UP == action) {
                    links[0].onClick(widget);
                } else {
                    Selection.setSelection(spannable,
                            spannable.getSpanStart(links[0]),
                            spannable.getSpanEnd(links[0]));
                }

                // Consuming the event stops the TextView from applying its own handling to this
                // press or release.
                return true;
            } else {
                Selection.removeSelection(spannable);
            }
        }
        return false;
    }
}
