/*
 * Bottom-sheet dialog that hosts a ColorPickerView, hands the color the user taps to a listener,
 * then closes itself. newInstance builds the base-class arguments with the title and custom layout
 * and stores the listener directly on the fragment. onCustomViewReady wires the picker to
 * onColorPicked once the base has the custom layout ready.
 */
package cicero.minhasfinancas.dialog;

import android.os.Bundle;
import android.view.View;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.views.ColorPickerView;

public class ColorPickerDialogFragment extends BottomSheetDialogFragmentBase
{

    /**
     * Kept only in memory, not in the arguments bundle, so a fragment the system recreates has no
     * listener, and a pick then only dismisses.
     */
    private ColorPickerView.OnColorSelectedListener colorListener;

    public static ColorPickerDialogFragment newInstance(ColorPickerView.OnColorSelectedListener listener)
    {
        Bundle args = BottomSheetDialogFragmentBase.createArguments(R.string.escolha_cor,
                                                                    -1,
                                                                    R.layout.dialog_color_picker,
                                                                    -1,
                                                                    -1,
                                                                    null);
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        fragment.setArguments(args);
        fragment.setColorListener(listener);
        return fragment;
    }

    @Override
    protected void onCustomViewReady(View customView, Bundle savedInstanceState)
    {
        super.onCustomViewReady(customView, savedInstanceState);
        ColorPickerView colorPickerView = (ColorPickerView) findCustomView(R.id.colorPicker);
        colorPickerView.setOnColorSelectedListener((color) ->
        {
            onColorPicked(color);
        });
    }

    public void setColorListener(ColorPickerView.OnColorSelectedListener colorListener)
    {
        this.colorListener = colorListener;
    }

    /**
     * Dismisses whether or not a listener is set, so a single pick always closes the sheet.
     */
    private void onColorPicked(int color) {
        if (colorListener != null) {
            colorListener.onColorSelected(color);
        }
        dismiss();
    }
}
