/*
 * Non-cancelable congratulation dialog that shows a fixed layout with only an OK button.
 * newInstance passes empty texts and the caller's result receiver to the base arguments. onCreate
 * then builds the view with the OK label and hides the custom title view when the layout has one.
 */
package cicero.minhasfinancas.dialog;

import android.os.Bundle;
import android.view.View;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dialog.base.AttachViewDialogBuilder;
import cicero.minhasfinancas.dialog.base.DialogFragmentBase;
import cicero.minhasfinancas.util.ResultReceiverIon;

public class ParabensVersaoPremiumDialog extends DialogFragmentBase {

    public static ParabensVersaoPremiumDialog newInstance(ResultReceiverIon resultReceiver) {
        Bundle arguments = DialogFragmentBase.createArguments(
                "",
                "",
                "",
                "",
                resultReceiver);

        ParabensVersaoPremiumDialog dialog = new ParabensVersaoPremiumDialog();
        // Back presses and outside taps cannot close it, so the OK button is the only way out.
        dialog.setCancelable(false);
        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        attachViewBuilder = new AttachViewDialogBuilder(
                getActivity(),
                R.layout.dialog_parabens_versao_premium,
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
