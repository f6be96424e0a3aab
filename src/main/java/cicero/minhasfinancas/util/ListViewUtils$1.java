package cicero.minhasfinancas.util;

import android.view.MotionEvent;
import android.widget.ListView;

class ListViewUtils$1 implements Runnable {

    ListView listView;

    @Override
    public void run() {
        listView.onTouchEvent(MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
    }
}
