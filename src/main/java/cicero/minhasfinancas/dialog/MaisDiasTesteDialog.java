/*
 * Shows a fixed layout in a dialog with only an OK button and no title or message. After the
 * AttachViewDialogBuilder is built in onCreate, the custom title view is hidden if the layout
 * contains one.
 */
package cicero.minhasfinancas.dialog;

import android.os.Bundle;
import android.view.View;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dialog.base.AttachViewDialogBuilder;
import cicero.minhasfinancas.dialog.base.DialogFragmentBase;

public class MaisDiasTesteDialog extends DialogFragmentBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        attachViewBuilder = new AttachViewDialogBuilder(
                getActivity(),
                R.layout.dialog_mais_dias_teste,
                null,
                null,
                getString(R.string.ok),
                null,
                false
        );

        View titleView = attachViewBuilder.findViewInDialog(R.id.dialog_custom_title);
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }

}
