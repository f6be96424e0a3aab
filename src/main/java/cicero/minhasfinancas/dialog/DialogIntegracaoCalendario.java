/*
 * Bottom-sheet dialog for the calendar integration settings: whether integration is on, which
 * device calendar it uses, and whether and when an alarm fires. The constructor takes the app's
 * current Preferencia and its PrefCalendario, and the view step fills the controls from them. As
 * the user acts, the spinner and the time picker update selectedCalendarId and horario. The
 * positive press writes everything back into those same objects, saves them through Preferencias,
 * reloads the app preferences and shows a toast.
 */
package cicero.minhasfinancas.dialog;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.PrefCalendario;
import cicero.minhasfinancas.entity.Preferencia;
import cicero.minhasfinancas.util.date.CalendarEvent;
import cicero.minhasfinancas.util.dialog.MFToast;

import java.util.List;

public class DialogIntegracaoCalendario extends BottomSheetDialogFragmentBase implements TimePickerDialog.OnTimeSetListener {

    private Spinner calendariosSpinner;
    private CheckBox ativarIntegracaoCheck;
    private CheckBox ativarAlarmeCheck;
    private ImageButton horarioButton;
    private TextView horarioText;

    private List<CalendarEvent.MFCalendario> calendarios;
    private CalendarEvent calendarEvent;
    private Preferencia preferencia;
    private PrefCalendario prefCalendario;

    private String selectedCalendarId;
    private Time horario;

    /**
     * Runs on every construction, so the dialog always starts from the preferences App holds at
     * that moment. horario is overwritten in the view step, but selectedCalendarId changes only
     * through onItemSelected and otherwise stays "0".
     */
    public DialogIntegracaoCalendario() {
        super();
        preferencia = App.getInstance().getPreferencia();
        prefCalendario = preferencia.getPrefsCalendario();
        selectedCalendarId = "0";
        horario = new Time();
    }

    /**
     * No result receiver is passed, because the outcome is saved directly in isPositiveBlocked
     * rather than reported back.
     */
    public static DialogIntegracaoCalendario newInstance() {

        Bundle args = BottomSheetDialogFragmentBase.createArguments(R.string.definir_integracao,
                R.string.tip_integracao_calendario, R.layout.dialog_integracao_calendario,
                R.string.btn_save, R.string.btn_cancel, null);

        DialogIntegracaoCalendario dialogIntegracaoCalendario = new DialogIntegracaoCalendario();
        dialogIntegracaoCalendario.setArguments(args);
        return dialogIntegracaoCalendario;
    }

    private void setupCalendarSpinner() {

        ativarIntegracaoCheck.setChecked(preferencia.isIntegracaoCalendarioAtiva());
        ativarAlarmeCheck.setChecked(prefCalendario.isAtivarAlarme());

        // ArrayAdapter shows each MFCalendario by its toString text.
        ArrayAdapter<CalendarEvent.MFCalendario> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, calendarios);

        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        // Index of the calendar whose id matches the saved one. It stays 0 when none matches; for
        // example, saved id "7" with calendars "3" and "5" preselects "3".
        int preselect = 0;

        for (int i = 0; i < calendarios.size(); i++) {
            if (calendarios.get(i).calendarId.equals(prefCalendario.getIdCalendario())) {
                preselect = i;
                break;
            }
        }

        calendariosSpinner.setAdapter(adapter);
        calendariosSpinner.setSelection(preselect);
        calendariosSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Recolors the text of the selected item shown in the closed spinner; the null
                // check covers a spinner with no child views yet.
                if (parent.getChildAt(0) != null) {
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.cinza4_flat));
                }

                // A position past the end of the list leaves the previous id in place.
                if (calendarios.size() > position)
                    selectedCalendarId = calendarios.get(position).calendarId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void showTimePicker() {
        // The picker opens at the saved alarm time, not at horario, so a time picked earlier in
        // the same session is not its starting value; the final true selects the 24-hour clock.
        Time activeTime = prefCalendario.getTimeHorarioAlarme();
        TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), this,
                activeTime.hour, activeTime.minute, true);
        mTimePicker.show();
    }

    private void onHorarioClick(View v) {
        showTimePicker();
    }

    @Override
    protected void onCustomViewReady(View customView, Bundle savedInstanceState) {
        super.onCustomViewReady(customView, savedInstanceState);

        calendariosSpinner = (Spinner) findViewById(R.id.spinnerCalendarios);
        ativarIntegracaoCheck = (CheckBox) findViewById(R.id.chkAtivarIntegracao);
        ativarAlarmeCheck = (CheckBox) findViewById(R.id.chkAtivarAlarme);
        horarioButton = (ImageButton) findViewById(R.id.btnShowHorario);
        horarioText = (TextView) findViewById(R.id.txtHorarioAlarme);

        // %H:%M prints a 24-hour time, so 7:05 pm shows as 19:05.
        horarioText.setText(prefCalendario.getTimeHorarioAlarme().format("%H:%M"));
        // The saved alarm time stays selected until another one is picked
        horario.set(prefCalendario.getTimeHorarioAlarme());

        // The calendar list must be loaded before setupCalendarSpinner, which builds its adapter
        // from it.
        calendarEvent = new CalendarEvent(getActivity(), prefCalendario.getIdCalendario());
        calendarios = calendarEvent.getCalendars();
        setupCalendarSpinner();

        horarioButton.setOnClickListener(this::onHorarioClick);
    }

    @Override
    public boolean isPositiveBlocked() {

        // Runs on each positive press, so the database is written every time before the base class
        // decides whether the sheet closes.
        preferencia.setAtivarIntegracaoCalendario(ativarIntegracaoCheck.isChecked());
        prefCalendario.setIdCalendario(selectedCalendarId);
        prefCalendario.setAtivarAlarme(ativarAlarmeCheck.isChecked());
        preferencia.setPrefsCalendario(prefCalendario);
        prefCalendario.setTimeHorarioAlarme(horario);

        // The dao is disposed right after its single save, and App then reloads its preference so
        // the rest of the app reads the new values.
        Preferencias dao = new Preferencias();

        dao.savePreferencia(preferencia);
        dao.dispose();

        App.getInstance().loadPreferencia();

        MFToast mfToast = new MFToast(getActivity(), MFToast.toastDuration);
        mfToast.setMessage(getString(R.string.configuracoes_salvas));
        mfToast.show();

        return super.isPositiveBlocked();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only hour and minute change; the other fields of horario stay as copied from the saved
        // time.
        horario.hour = hourOfDay;
        horario.minute = minute;
        horarioText.setText(horario.format("%H:%M"));
    }
}
