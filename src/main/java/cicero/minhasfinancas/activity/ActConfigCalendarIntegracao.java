/*
 * Dialog-style screen for the calendar integration settings. It lists the device calendars from
 * CalendarEvent in a spinner, with the saved calendar preselected, and shows checkboxes for
 * integration and alarm plus the alarm time. The time picker reports back through onTimeSet, which
 * updates the local time field and its label. Saving copies the control values into the
 * Preferencia object from App, hands it back to App, persists it through the Preferencias DAO and
 * finishes with result 1; cancelling finishes with RESULT_CANCELED.
 */
package cicero.minhasfinancas.activity;

import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.entity.PrefCalendario;
import cicero.minhasfinancas.entity.Preferencia;
import cicero.minhasfinancas.util.date.CalendarEvent;
import cicero.minhasfinancas.util.dialog.MFToast;

import com.telberio.date_time_picker.datetimepicker.time.RadialPickerLayout;
import com.telberio.date_time_picker.datetimepicker.time.TimePickerDialog;

public class ActConfigCalendarIntegracao extends ActBase implements TimePickerDialog.OnTimeSetListener
{
    Spinner spinnerCalendarios;
    CheckBox chkAtivarIntegracao;
    CheckBox chkAtivarAlarme;
    Button   btnSalvar,btnCancelar;
    TextView txtHorario;
    ImageButton btnShowHorario;

    /**
     * These initializers run when the activity object is constructed, before onCreate, so App
     * preferences must already be loaded by then.
     */
    Preferencia   oPreferencias    = App.getPreferencias();
    PrefCalendario oPrefCalendario = oPreferencias.getPrefsCalendario();

    private CalendarEvent.MFCalendario[] listCalendarios;
    CalendarEvent oCalendarEvent;
    /**
     * Starts as "0" and is replaced with the calendar id whenever the spinner reports a selection;
     * Save stores whatever value it holds at that moment.
     */
    String idCalendarioSelecionado = "0";
    /**
     * A copy of the saved alarm time. onTimeSet changes it, so saving without opening the picker
     * keeps the saved alarm time.
     */
    Time   time = new Time(oPrefCalendario.getTimeHorarioAlarme());

    public static final String TIMEPICKER_TAG = "timepicker";

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_config_calendar_integracao_dialog);
        isNotTitle = true;
        spinnerCalendarios = (Spinner)  findViewById(R.id.spinnerCalendarios);
        chkAtivarIntegracao =(CheckBox) findViewById(R.id.chkAtivarIntegracao);
        chkAtivarAlarme     =(CheckBox) findViewById(R.id.chkAtivarAlarme);
        btnSalvar     =(Button)  findViewById(R.id.btnSalvar);
        btnCancelar   =(Button)  findViewById(R.id.btnCancelar);
        btnShowHorario =(ImageButton)  findViewById(R.id.btnShowHorario);
        txtHorario =(TextView)  findViewById(R.id.txtHorarioAlarme);
        // "%H:%M" gives 24-hour, zero-padded text such as "07:05".
        txtHorario.setText(oPrefCalendario.getTimeHorarioAlarme().format("%H:%M"));

        oCalendarEvent = new CalendarEvent(this, oPrefCalendario.getIdCalendario());
        listCalendarios = oCalendarEvent.getCalendars().toArray(new CalendarEvent.MFCalendario[0]);
        populateCalendarSpinner();

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are copied from the controls into the preference objects, App's copy is
                // replaced, and only then is the DAO asked to persist and disposed.
                oPreferencias.setAtivarIntegracaoCalendario(chkAtivarIntegracao.isChecked());
                oPrefCalendario.setIdCalendario(idCalendarioSelecionado);
                oPrefCalendario.setAtivarAlarme(chkAtivarAlarme.isChecked());
                oPreferencias.setPrefsCalendario(oPrefCalendario);
                oPrefCalendario.setTimeHorarioAlarme(time);
                App.setPreferencias(oPreferencias);

                Preferencias oPreferenciasDAO = new Preferencias();
                oPreferenciasDAO.Salvar(oPreferencias);
                oPreferenciasDAO.Dispose();

                MFToast toast = new MFToast (ActConfigCalendarIntegracao.this, MFToast.SHORT);
                toast.setTextMessage(getString(R.string.configuracoes_salvas));
                toast.show();
                // A literal 1 is returned, which differs from RESULT_OK (-1) and RESULT_CANCELED
                // (0), so callers must test for 1.
                setResult(1);
                finish();
            }
        });

        btnShowHorario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimerDialog();
            }
        });
    }

    private void showTimerDialog()
    {
        // The picker opens at the alarm time saved in preferences, not at the local time field.
        Time time = oPrefCalendario.getTimeHorarioAlarme();
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(ActConfigCalendarIntegracao.this,
                time.hour, time.minute, true, true);

        timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
    }

    private void populateCalendarSpinner()
    {
        chkAtivarIntegracao.setChecked(oPreferencias.isAtivarIntegracaoCalendario());
        chkAtivarAlarme.setChecked(oPrefCalendario.isAtivarAlarme());

        ArrayAdapter<CalendarEvent.MFCalendario> arrayAdapter = new ArrayAdapter<CalendarEvent.MFCalendario>(this.getApplicationContext(), android.R.layout.simple_spinner_item, listCalendarios);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        int pos=0;
        // Linear search for the saved calendar id; if none matches, pos stays 0 and the first
        // calendar is selected.
        for(int i =0; i < listCalendarios.length; i++)
        {
            if(listCalendarios[i].id.equals(oPrefCalendario.getIdCalendario()))
            {
                pos=i;
                break;
            }
        }
        spinnerCalendarios.setAdapter(arrayAdapter);
        spinnerCalendarios.setSelection(pos);
        spinnerCalendarios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> p_parent, View p_view, int p_pos, long p_id)
            {
                // Recolors the text of the selected item's view, when one exists.
                if(p_parent.getChildAt(0) != null)
                    ((TextView) p_parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.cinza4_flat));

                // Bounds check so a position beyond the loaded calendars leaves the previous id in
                // place.
                if(listCalendarios.length > p_pos){
                    idCalendarioSelecionado = listCalendarios[p_pos].id;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute)
    {
        // Only hour and minute change; the other Time fields keep the values copied from the saved
        // alarm time.
        time.hour = hourOfDay;
        time.minute = minute;
        txtHorario.setText(time.format("%H:%M"));
    }
}
