/*
 * Lets the user pick a start and end date through one shared date picker dialog, showing each
 * chosen date in its own text field. onCreate sets both dates to today, and onCreateView binds the
 * views and builds the dialog seeded with the start date. onClick opens that dialog under a tag
 * naming the tapped field. onDateSet reads the tag back to decide which date and field to update.
 */
package cicero.minhasfinancas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;

import com.telberio.date_time_picker.datetimepicker.date.DatePickerDialog;

import org.joda.time.LocalDate;

public class GerarPlanilhaFragment extends FragmentMF implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private Spinner spinnerDias;
    private Spinner spinnerTipo;
    private DatePickerDialog datePickerDialog;
    private android.view.View buttonGerar;
    private android.widget.EditText editTextDataInicio;
    private android.widget.EditText editTextDataTermino;
    private org.joda.time.LocalDate dataInicio;
    private org.joda.time.LocalDate dataTermino;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both dates start as today because onCreateView, which runs after this, needs them to
        // fill the text fields and to seed the picker.
        dataInicio = dataTermino = LocalDate.now();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gerar_planilha, container, false);
        editTextDataInicio = (EditText) rootView.findViewById(R.id.txtDataDe);
        editTextDataTermino = (EditText) rootView.findViewById(R.id.txtDataAte);
        spinnerDias = (Spinner) rootView.findViewById(R.id.spinnerDias);
        spinnerTipo = (Spinner) rootView.findViewById(R.id.spinnerTipo);
        buttonGerar = rootView.findViewById(R.id.buttonGerar);
        editTextDataInicio.setOnClickListener(this);
        editTextDataTermino.setOnClickListener(this);
        buttonGerar.setOnClickListener(this);
        spinnerDias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        App.setTextData(editTextDataInicio, dataInicio.toDate(), false);
        App.setTextData(editTextDataTermino, dataTermino.toDate(), false);
        // Joda months run 1 to 12 while the picker takes 0 to 11, so March (3) is passed as 2. The
        // dialog is built once and reused for both fields, so it opens at the start date as it
        // stood when the view was created.
        datePickerDialog = DatePickerDialog.newInstance(this, dataInicio.getYear(), dataInicio.getMonthOfYear() - 1, dataInicio.getDayOfMonth(), true);
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean finish() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == editTextDataInicio) {
            removeFragmentByTag("INICIO");
            // The tag given to show is what onDateSet later reads to tell which field the user was
            // editing.
            datePickerDialog.show(getChildFragmentManager(), "INICIO");
        } else if (v == editTextDataTermino) {
            removeFragmentByTag("TERMINO");
            datePickerDialog.show(getChildFragmentManager(), "TERMINO");
        } else if (v == buttonGerar) {

        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Any tag other than INICIO is treated as the end date. Adding 1 undoes the picker's
        // zero-based month, so picker month 11 becomes December (12).
        if (view.getTag().equals("INICIO")) {
            dataInicio = new LocalDate(year, monthOfYear + 1, dayOfMonth);
            App.setTextData(editTextDataInicio, dataInicio.toDate(), false);
        } else {
            dataTermino = new LocalDate(year, monthOfYear + 1, dayOfMonth);
            App.setTextData(editTextDataTermino, dataTermino.toDate(), false);
        }
    }

}
