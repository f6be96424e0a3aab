/*
 * Hosts the overdue-bill calculation dialog on a transparent theme and ends the activity as soon
 * as the dialog reports either outcome. On first creation the dialog is made non-cancelable and
 * shown under the tag "calcular_boleto". When the fragment manager already holds that dialog, the
 * new activity's listener is attached to the existing instance instead of showing a second one.
 */
package cicero.minhasfinancas.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.dialog.DialogCalcularBoletoVencido;

import org.androidannotations.annotations.EActivity;
import org.joda.time.LocalDate;

/**
 * Activity utilizada para mostrar uma dialog utilizando transparencia.
 */
@SuppressLint({})
@EActivity
public class CalcularBoletoVencidoDialogFragmentActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both callbacks only finish the activity. The computed amounts, days late and dates
        // passed to onConfirm are not used here.
        DialogCalcularBoletoVencido.OnCalcularJurosListener listener = new DialogCalcularBoletoVencido.OnCalcularJurosListener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onConfirm(double valorBase, double multaCalculado, double jurosCalculado, double valorFinal, int diasAtraso, LocalDate dataVencimento, LocalDate dataPagamento) {
                finish();
            }
        };
        DialogCalcularBoletoVencido dialogFrag = (DialogCalcularBoletoVencido) findDialogFragment("calcular_boleto", null);
        if (dialogFrag == null) {
            dialogFrag = DialogCalcularBoletoVencido.newInstance(0, null);
            dialogFrag.setCalcularJurosListener(listener);
            // The dialog is not cancelable by outside touch or back. The activity only finishes
            // through the listener's onCancel or onConfirm.
            dialogFrag.setCancelable(false);
            dialogFrag.show(getSupportFragmentManager(), "calcular_boleto");
        } else {
            dialogFrag.setCalcularJurosListener(listener);
        }
    }

    @Override
    protected String getScreenName() {
        return "CalcularBoletoVencidoDialogFragmentActivity";
    }

    // Both theme overrides return transparent styles, one for the dark variant and one for the
    // light, so the dialog appears over whatever screen is behind it.
    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Transparent_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Transparent;
    }
}
