/*
 * Non-cancelable dialog that tells the user how many test-period days remain and on which date the
 * period ends, with an OK button to close it. getInstance reuses a fragment registered under
 * periodo_testes_dialog, and show adds one only when that tag is absent, so repeated calls do not
 * stack copies.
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
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import org.joda.time.DateTime;

public class DialogPeriodoTesteApp extends DialogFragment implements View.OnClickListener {

    public static DialogPeriodoTesteApp getInstance(FragmentManager fragmentManager) {
        DialogPeriodoTesteApp periodoTesteApp = (DialogPeriodoTesteApp) fragmentManager.findFragmentByTag("periodo_testes_dialog");
        if (periodoTesteApp == null) {
            periodoTesteApp = new DialogPeriodoTesteApp();
        }
        // Set on both new and reused instances, so back presses and outside taps never close it.
        periodoTesteApp.setCancelable(false);
        return periodoTesteApp;
    }

    public static DialogPeriodoTesteApp newInstance(FragmentManager fragmentManager) {
        return getInstance(fragmentManager);
    }

    public void show(FragmentManager fragmentManager) {
        if (fragmentManager.findFragmentByTag("periodo_testes_dialog") == null) {
            show(fragmentManager, "periodo_testes_dialog");
        }
    }

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager);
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

        View dialogView = inflater.inflate(R.layout.dialog_periodo_teste, null);

        // One number feeds both the day count and the end date. For example, 5 days left gives "5"
        // and today plus five days, formatted by DateUtils.dateFormat.
        int testPeriod = FeaturesAccess.getNotificationDaysLeft();

        dialogView.findViewById(R.id.buttonOK).setOnClickListener(this);
        ((TextView) dialogView.findViewById(R.id.textBody))
                .setText(Html.fromHtml(getString(R.string.aviso_periodo_teste, String.valueOf(testPeriod),
                        DateUtils.dateFormat.format(DateTime.now().plusDays(testPeriod).toDate()))));
        return dialogView;
    }

    @Override
    public void onClick(View v) {
        // The OK button is the only control here that dismisses the dialog.
        if (v.getId() == R.id.buttonOK) {
            getDialog().dismiss();
        }
    }
}
