/*
 * Displays one HTML-formatted forecast text in a themed dialog with a single OK button.
 * newInstance reuses any fragment already registered under the "previsao_sonho" tag and puts the
 * text into its arguments. onCreateView renders the text, and showIfNotShown adds the dialog only
 * when that tag is free.
 */
package cicero.minhasfinancas.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;

public class DialogPrevisaoRealizarSonhoApp extends DialogFragment implements View.OnClickListener {

    /**
     * Unlike the permissions dialog, this one stays cancelable. onCreateView reads the "previsao"
     * string from these arguments, so instances should come from this factory.
     */
    public static DialogPrevisaoRealizarSonhoApp newInstance(FragmentManager fm, String prevision) {
        DialogPrevisaoRealizarSonhoApp dialog = (DialogPrevisaoRealizarSonhoApp) fm.findFragmentByTag("previsao_sonho");

        if (dialog == null) {
            dialog = new DialogPrevisaoRealizarSonhoApp();
        }

        Bundle arguments = new Bundle();
        arguments.putString("previsao", prevision);
        dialog.setArguments(arguments);

        return dialog;
    }

    public void showIfNotShown(FragmentManager fm) {
        // Checks the same tag that newInstance looks up, so a dialog already on screen is not
        // added a second time.
        if (fm.findFragmentByTag("previsao_sonho") == null) {
            show(fm, "previsao_sonho");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int theme = ThemeApplication.isDarkTheme() ?
                R.style.AppTheme_AlertDialogTheme_Dark :
                R.style.AppTheme_AlertDialogTheme;
        setStyle(DialogFragment.STYLE_NO_TITLE, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_previsao_realizar_sonho, null);
        view.findViewById(R.id.buttonOk).setOnClickListener(this);

        TextView txtTip = (TextView) view.findViewById(R.id.txtTip);
        // Html.fromHtml turns any markup in the forecast into styled text before it is set on the
        // view.
        txtTip.setText(Html.fromHtml(getArguments().getString("previsao")));

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.buttonOk: {
                getDialog().dismiss();

                break;
            }
        }
    }

}
