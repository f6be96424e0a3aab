/*
 * ListView meant to sit inside a scrolling parent. It intercepts every touch aimed at its rows
 * and, while not scrolled to the very top, asks the parent to stop intercepting so the list
 * scrolls instead of the container.
 */
package cicero.minhasfinancas.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class BottomSheetListView extends ListView {

    public BottomSheetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Returns true when the list has children and is not scrolled to its very top
    public boolean isAtTopOrBottom(AbsListView lw) {

        if (lw == null || lw.getChildCount() <= 0) {
            return false;
        }

        boolean isAtTop = (lw.getFirstVisiblePosition() != 0 || lw.getChildAt(0).getTop() != 0);
        // This can be true only when isAtTop already is, so the method returns the same value as
        // isAtTop.
        boolean isAtBottom = isAtTop && getLastVisiblePosition() == lw.getChildCount();

        return (isAtTop || isAtBottom);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {


        if (this.isAtTopOrBottom(this)) {
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }

        return super.onTouchEvent(event);


    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {


        // Claiming every gesture sends each event to this list's own onTouchEvent rather than to
        // its row views.
        return true;

    }


}
