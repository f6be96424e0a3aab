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

    public void show(FragmentManager fm) {
        if (fm.findFragmentByTag("dialog_info_img") == null) {
            D3(fm, "dialog_info_img");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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

        if (A0().containsKey("title")) {
            ((TextView) dialogView.findViewById(R.id.txtTitle)).setText(A0().getInt("title"));
            ((TextView) dialogView.findViewById(R.id.txtMessage)).setText(Html.fromHtml(getString(A0().getInt("message"))));
        } else {
            ((TextView) dialogView.findViewById(R.id.txtTitle)).setText(A0().getString("title_text"));
            ((TextView) dialogView.findViewById(R.id.txtMessage)).setText(Html.fromHtml(A0().getString("message_text")));
        }

        ((ImageView) dialogView.findViewById(R.id.cover)).setImageResource(A0().getInt("cover"));
        return dialogView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonOK) {
            s3().dismiss();
        }
    }
}
