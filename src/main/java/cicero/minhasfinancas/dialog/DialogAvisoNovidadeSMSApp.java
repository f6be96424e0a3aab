/*
 * One-time notice about automatic SMS import, shown as a titleless dialog themed for light or dark
 * mode. When the host is ShowDialogFragmentActivity, cancelling the dialog also finishes that
 * activity, and the OK button dismisses the dialog and finishes whichever activity hosts it.
 */
package cicero.minhasfinancas.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ShowDialogFragmentActivity;
import cicero.minhasfinancas.application.ThemeApplication;

public class DialogAvisoNovidadeSMSApp extends DialogFragment implements View.OnClickListener
{

    public static DialogAvisoNovidadeSMSApp getInstance(FragmentManager fragmentManager)
    {
        // Returns the fragment already attached under this tag if there is one, else a new
        // instance.
        DialogAvisoNovidadeSMSApp dialog = (DialogAvisoNovidadeSMSApp) fragmentManager.findFragmentByTag("avaliar_dialog");
        if (dialog == null)
        {
            dialog = new DialogAvisoNovidadeSMSApp();
        }
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        int style = STYLE_NO_TITLE;
        int theme = ThemeApplication.isDarkTheme() ? R.style.AppTheme_AlertDialogTheme_Dark : R.style.AppTheme_AlertDialogTheme;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_aviso_novidade_sms, null);
        view.findViewById(R.id.buttonOK).setOnClickListener(this);
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        // A back press or outside tap closes the host only when it is ShowDialogFragmentActivity,
        // leaving other hosts open.
        if (getActivity() instanceof ShowDialogFragmentActivity)
        {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.buttonOK:
                getDialog().dismiss();
                // Unlike onCancel, OK finishes whatever activity hosts the dialog.
                getActivity().finish();
                break;
        }
    }

    public void show(FragmentManager fm)
    {
        String tag = "aviso_sms_auto";
        // Shows only when nothing is attached under this tag, so repeated calls do not stack
        // copies.
        if (fm.findFragmentByTag(tag) == null)
        {
            show(fm, tag);
        }
    }

}
