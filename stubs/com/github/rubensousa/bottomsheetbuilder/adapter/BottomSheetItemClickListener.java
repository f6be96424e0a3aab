// Stand-in for the not-served library com.github.rubensousa:bottomsheetbuilder
// (BottomSheetItemClickListener): told which menu item of a bottom sheet was clicked.
package com.github.rubensousa.bottomsheetbuilder.adapter;

import android.view.MenuItem;

public interface BottomSheetItemClickListener {
    void onBottomSheetItemClick(MenuItem item);
}
