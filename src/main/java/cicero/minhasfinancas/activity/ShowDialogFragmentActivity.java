/*
 * Transparent host activity that shows one dialog picked by the modeSelect extra and finishes when
 * that dialog is done. Mode 0 opens a 24-hour TimePickerDialog seeded from the hour and minute
 * extras. It returns the chosen time as RESULT_OK extras, or RESULT_CANCELED when the picker is
 * cancelled. Mode 1 shows the SMS notice dialog only the first time, tracked by a boolean
 * preference, and otherwise finishes at once.
 */
package cicero.minhasfinancas.activity;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.widget.TimePicker;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.dialog.DialogAvisoNovidadeSMSApp;

import com.pixplicity.easyprefs.library.Prefs;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Activity que encapsula um diálogo de exibição.
 * Esta Activity serve somente como container para
 * os diálogos.
 * <p/>
 * Parâmetros:
 * modeSelect -> identifica qual diálogo exibir, sendo:
 * - 0: exibe um {@link TimePickerDialog} para escolha da hora
 * - 1: exibe {@link DialogAvisoNovidadeSMSApp}
 * Parâmetros de {@link TimePickerDialog}:
 * - hour: hora padrão
 * - minute: minuto padrão
 */

@SuppressLint("Registered")
@EActivity
public class ShowDialogFragmentActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener, DialogInterface.OnCancelListener {

    TimePickerDialog timePickerDialog;

    /**
     * Defaults to 0 when no extra is supplied, so the time picker is the default dialog.
     */
    @Extra int modeSelect = 0;
    @Extra int hour;
    @Extra int minute;

    private void showTimePicker(Time time, TimePickerDialog.OnTimeSetListener listener) {
        // This activity is both the time-set and the cancel listener; the final true selects the
        // 24-hour view.
        timePickerDialog = new TimePickerDialog(this, this, time.hour, time.minute, true);
        timePickerDialog.setOnCancelListener(this);
        timePickerDialog.show();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling the picker reports RESULT_CANCELED and closes the empty host, so the caller's
        // result handler sees the cancel.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs in onPostCreate, after the extras have been copied into the fields.
        switch(modeSelect) {
            case 0: {
                Time time = new Time();
                time.hour = hour;
                time.minute = minute;
                showTimePicker(time, this);
            }
            break;
            case 1: {
                // The flag is written before the dialog is shown, so the notice appears only once;
                // on later calls the host finishes without showing anything.
                if (!Prefs.getBoolean("aviso_sms_auto_listagem", false)) {
                    Prefs.putBoolean("aviso_sms_auto_listagem", true);
                    DialogAvisoNovidadeSMSApp.getInstance(getSupportFragmentManager()).show(getSupportFragmentManager());
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Reuses the launching intent, so the caller gets its own extras back, with hour and
        // minute overwritten by the picked values.
        Intent data = getIntent();
        data.putExtra("hour", hourOfDay);
        data.putExtra("minute", minute);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected String getTagName() {
        return "ShowDialogFragmentActivity";
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Transparent_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Transparent;
    }
}
