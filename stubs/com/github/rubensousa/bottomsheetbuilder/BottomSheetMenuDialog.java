// Stand-in for the not-served library com.github.rubensousa:bottomsheetbuilder (BottomSheetMenuDialog):
// the bottom sheet dialog that BottomSheetBuilder creates, showing its items.
package com.github.rubensousa.bottomsheetbuilder;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheetMenuDialog extends BottomSheetDialog {

    public BottomSheetMenuDialog(Context context, int theme) {
        super(context, theme);
    }
}
