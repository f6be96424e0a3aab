package cicero.minhasfinancas.dialog;

import android.os.Bundle;
import android.view.View;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dialog.base.AttachViewDialogBuilder;
import cicero.minhasfinancas.dialog.base.DialogFragmentBase;
import cicero.minhasfinancas.util.ResultReceiverIon;

/**
 * Shown after the premium upgrade, with only an OK button and no title.
 */
public class ParabensVersaoPremiumDialog extends DialogFragmentBase {

    public static ParabensVersaoPremiumDialog newInstance(ResultReceiverIon resultReceiver) {
        Bundle arguments = DialogFragmentBase.buildArguments(
                "",
                "",
                "",
                "",
                resultReceiver);

        ParabensVersaoPremiumDialog dialog = new ParabensVersaoPremiumDialog();
        // Called with false before the arguments are set and the dialog is built.
        dialog.z3(false);
        dialog.T2(arguments);

        return dialog;
    }

    @Override
    public void K1(Bundle savedInstanceState) {
        super.K1(savedInstanceState);

        attachViewBuilder = new AttachViewDialogBuilder(
                v0(),
                R.layout.dialog_parabens_versao_premium,
                null,
                null,
                e1(R.string.ok),
                null,
                false
        );

        View titleView = attachViewBuilder.findViewInDialog(R.id.dialog_custom_title);
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }
}
