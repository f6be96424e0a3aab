package cicero.minhasfinancas.util;

import android.widget.ListView;

class ListViewUtils$2 implements Runnable {
    ListView listView;
    int position;

    @Override
    public void run() {
        listView.setSelectionFromTop(position, 0);
    }
}
