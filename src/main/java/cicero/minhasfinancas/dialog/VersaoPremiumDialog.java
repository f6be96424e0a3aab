/*
 * Shows a bottom sheet telling the user that a feature needs the full version, with a title, an
 * HTML message and a cover image. Using the positive button opens the feature store. All static
 * factories lead into getOrCreateDialog, which reuses a fragment already held under the tag
 * dialog_no_feature. showDialog checks that same tag, so only one sheet shows at a time. An
 * optional listener is told when the sheet is dismissed.
 */
package cicero.minhasfinancas.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.menu.LojaRecursosActivity_;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;

public class VersaoPremiumDialog extends BottomSheetDialogFragmentBase {

    /**
     * Held only in this field, not in the arguments; when null, dismissal notifies nobody.
     */
    private OnDialogListener dialogListener;

    /**
     * Shared base arguments: the dialog_dont_have_feature layout and the versao_completa string.
     */
    private static Bundle createDefaultArguments() {
        return BottomSheetDialogFragmentBase.createArguments(-1, -1, R.layout.dialog_dont_have_feature, R.string.versao_completa,
          -1, null);
    }

    @Override
    protected void onCustomViewReady(View customView, Bundle savedInstanceState) {
        super.onCustomViewReady(customView, savedInstanceState);
        // The title and message resource ids stored by getOrCreateDialog take this branch. The
        // other branch reads literal texts under title_text and message_text; the message goes
        // through Html.fromHtml in both.
        if (savedInstanceState.containsKey("title")) {
            ((TextView) findCustomView(R.id.txtTitle)).setText(savedInstanceState.getInt("title"));
            ((TextView) findCustomView(R.id.txtMessage)).setText(Html.fromHtml(getString(savedInstanceState.getInt("message"))));
        } else {
            ((TextView) findCustomView(R.id.txtTitle)).setText(savedInstanceState.getString("title_text"));
            ((TextView) findCustomView(R.id.txtMessage)).setText(Html.fromHtml(savedInstanceState.getString("message_text")));
        }
        ((ImageView) findCustomView(R.id.cover)).setImageResource(savedInstanceState.getInt("cover"));
    }

    @Override
    public boolean isPositiveBlocked() {
        LojaRecursosActivity_.intentBuilder(getContext()).start();
        return super.isPositiveBlocked();
    }

    @NonNull
    public static VersaoPremiumDialog newInstanceForFeature(@NonNull FragmentManager fragmentManager,
                                                            @StringRes int titleResource, @DrawableRes int imageResource) {
        return getOrCreateDialog(fragmentManager, titleResource, R.string.nao_possui_recurso, imageResource);
    }

    @NonNull
    public static VersaoPremiumDialog getOrCreateDialog(@NonNull FragmentManager fragmentManager,
                                                        @StringRes int titleResource,
                                                        @StringRes int messageResource,
                                                        @DrawableRes int imageResource) {
        // An existing fragment with this tag is returned as it is, so the title, message and image
        // passed in are ignored.
        VersaoPremiumDialog dialog = (VersaoPremiumDialog) fragmentManager.findFragmentByTag("dialog_no_feature");
        if (dialog == null) {
            dialog = new VersaoPremiumDialog();
            Bundle bundle = createDefaultArguments();
            bundle.putInt("title", titleResource);
            bundle.putInt("message", messageResource);
            bundle.putInt("cover", imageResource);
            dialog.setArguments(bundle);
        }
        return dialog;
    }

    @NonNull
    public static VersaoPremiumDialog newInstance(@NonNull FragmentManager fragmentManager,
                                                  @StringRes int titleResource, @DrawableRes int imageResource) {
        // Same as newInstanceForFeature, with the default nao_possui_recurso message.
        return newInstanceForFeature(fragmentManager, titleResource, imageResource);
    }

    @NonNull
    public static VersaoPremiumDialog newInstanceWithMessage(@NonNull FragmentManager fragmentManager,
                                                             @StringRes int titleResource,
                                                             @StringRes int messageResource,
                                                             @DrawableRes int imageResource) {
        return getOrCreateDialog(fragmentManager, titleResource, messageResource, imageResource);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dialogListener != null) dialogListener.onDismissed();
    }

    public void setDialogListener(OnDialogListener listener) {
        dialogListener = listener;
    }

    public void showDialog(FragmentManager manager) {
        // Skips show when the manager already holds a fragment with this tag, so repeated calls
        // don't stack sheets.
        if (manager.findFragmentByTag("dialog_no_feature") == null)
            show(manager, "dialog_no_feature");
    }

    public interface OnDialogListener {
        void onDismissed();
    }
}
