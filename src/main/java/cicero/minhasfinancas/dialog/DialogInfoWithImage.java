/*
 * Plain dialog fragment that shows a title, an HTML message and a cover image, with one OK button
 * and styling for the current light or dark theme. getInstance reuses a fragment already
 * registered under dialog_info_img, and show adds one only when none is present, so repeated calls
 * never put a second copy on screen.
 */
package cicero.minhasfinancas.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;

public class DialogInfoWithImage extends DialogFragment implements View.OnClickListener {

    @NonNull
    public static DialogInfoWithImage getInstance(@NonNull FragmentManager fm, String title, String message, @DrawableRes int coverRes) {

        // When a fragment with this tag already exists it is returned unchanged, so the title,
        // message and image passed in this call are ignored.
        DialogInfoWithImage newFragment = (DialogInfoWithImage) fm.findFragmentByTag("dialog_info_img");

        if (newFragment == null) {
            newFragment = new DialogInfoWithImage();

            Bundle args = new Bundle();
            args.putString("title_text", title);
            args.putString("message_text", message);
            args.putInt("cover", coverRes);
            newFragment.setArguments(args);
        }
        return newFragment;
    }

    /**
     * Same as getInstance; despite its name, it may return an existing instance.
     */
    public static DialogInfoWithImage newInstance(@NonNull FragmentManager fm, String title, String message, @DrawableRes int coverRes) {
        return getInstance(fm, title, message, coverRes);
    }

    public void show(FragmentManager fm) {
        // Does nothing when the tag is already attached, so calling it repeatedly does not stack
        // dialogs.
        if (fm.findFragmentByTag("dialog_info_img") == null) {
            show(fm, "dialog_info_img");
        }
    }

    public void showDialog(FragmentManager fm) {
        show(fm);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is chosen once at creation from the app's dark-theme flag; STYLE_NO_TITLE
        // drops the system title bar because the layout has its own title view.
        int themeId = ThemeApplication.isDarkTheme() ?
                R.style.AppTheme_AlertDialogTheme_Dark
                :
                R.style.AppTheme_AlertDialogTheme;

        setStyle(DialogFragment.STYLE_NO_TITLE, themeId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View dialogView = inflater.inflate(R.layout.dialog_info_with_image, null);
        dialogView.findViewById(R.id.buttonOK).setOnClickListener(this);

        // Arguments may hold string resource ids under "title" and "message" instead of text.
        // getInstance stores only title_text and message_text, so its instances take the else
        // branch, where the message is rendered as HTML.
        if (getArguments().containsKey("title")) {
            ((TextView) dialogView.findViewById(R.id.txtTitle)).setText(getArguments().getInt("title"));
            ((TextView) dialogView.findViewById(R.id.txtMessage)).setText(Html.fromHtml(getString(getArguments().getInt("message"))));
        } else {
            ((TextView) dialogView.findViewById(R.id.txtTitle)).setText(getArguments().getString("title_text"));
            ((TextView) dialogView.findViewById(R.id.txtMessage)).setText(Html.fromHtml(getArguments().getString("message_text")));
        }

        ((ImageView) dialogView.findViewById(R.id.cover)).setImageResource(getArguments().getInt("cover"));
        return dialogView;
    }

    @Override
    public void onClick(View v) {
        // Only the OK button closes the dialog from here.
        if (v.getId() == R.id.buttonOK) {
            getDialog().dismiss();
        }
    }
}
