/*
 * Holds Runnables that act on a ListView when run; callers set their package-private fields first.
 * The private constructor prevents instances of the outer class.
 */
package cicero.minhasfinancas.util;

import android.view.MotionEvent;
import android.widget.ListView;

public class ListViewUtils {

    private ListViewUtils() {
    }

    static class TouchDownRunnable implements Runnable {

        ListView listView;

        @Override
        public void run() {
            // Feeds a synthetic ACTION_DOWN at (0, 0), timestamped now, straight into
            // onTouchEvent.
            listView.onTouchEvent(MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
    }

    static class SelectionFromTopRunnable implements Runnable {
        ListView listView;
        int position;

        @Override
        public void run() {
            // Places the item at position flush with the list's top edge, with offset 0.
            listView.setSelectionFromTop(position, 0);
        }
    }

}
