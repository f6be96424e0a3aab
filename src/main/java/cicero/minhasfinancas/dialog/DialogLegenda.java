/*
 * Information-only bottom sheet that shows the legend layout with its title and text, passing -1
 * for both button labels and no result receiver.
 */
package cicero.minhasfinancas.dialog;

import android.os.Bundle;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;

public class DialogLegenda extends BottomSheetDialogFragmentBase {

    public static DialogLegenda newInstance() {

        Bundle args = BottomSheetDialogFragmentBase.createArguments(R.string.legenda,
                R.string.legenda_text, R.layout.dialog_legenda, -1, -1, null);
        DialogLegenda dialogLegenda = new DialogLegenda();
        dialogLegenda.setArguments(args);
        return dialogLegenda;
    }
}
