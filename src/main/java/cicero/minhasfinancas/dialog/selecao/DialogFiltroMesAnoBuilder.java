/*
 * Builds an alert dialog with month and year spinners preset to a reference date; on OK it reports
 * the first and last day of the chosen month to a listener.
 */
package cicero.minhasfinancas.dialog.selecao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.views.util.SpinnerManager;

import org.joda.time.LocalDate;

public class DialogFiltroMesAnoBuilder {

    public interface OnPeriodSelectedListenter{

        void onPeriodSelected(LocalDate inicio, LocalDate fim);
    }

    private AlertDialog.Builder builder;
    private SpinnerManager<String> monthSpinner;
    private SpinnerManager<String> yearSpinner;

    /**
     * The month list comes from a string array resource and is indexed 0 to 11, so the reference
     * month is selected at month minus 1.
     */
    public DialogFiltroMesAnoBuilder(Context context, LocalDate reference, OnPeriodSelectedListenter listener){

        builder = new AlertDialog.Builder(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_filtro_mes_ano, null);
        String[] meses = context.getResources().getStringArray(R.array.meses);
        final ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_text, R.id.text1, meses);
        monthSpinner = new SpinnerManager<>((Spinner)view.findViewById(R.id.spinnerMes));
        monthSpinner.setAdapter(monthAdapter);
        monthSpinner.selectPosition(reference.getMonthOfYear() - 1);

        yearSpinner = new SpinnerManager<>((Spinner)view.findViewById(R.id.spinnerAno));
        // Thirteen years centred on the reference: for reference year Y the entries are Y-6
        // through Y+6, so Y always sits at index 6.
        final String[] anos = new String[13];
        for(int i = -6, x = 0; x < anos.length; i++, x++){

            anos[x] = "" + (reference.getYear() + i);
        }

        yearSpinner.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item_text, R.id.text1, anos));

        String anoAtual = "" + reference.getYear();
        // Finds the entry equal to the reference year and selects it.
        for(int i = 0; i < anos.length; i++){

            if(anos[i].equals(anoAtual)){

                yearSpinner.selectPosition(i);
                break;
            }
        }

        builder.setView(view);

        builder.setPositiveButton(R.string.ok, (dialog, which) ->{

            if(listener != null) {

                // Rebuilds the period from the spinner positions: year text parsed back to an int,
                // month position plus 1, day 1; the end is that month's last day from DateUtils.
                LocalDate inicio = new LocalDate(Integer.parseInt(anos[yearSpinner.getSelectedPosition()]), monthSpinner.getSelectedPosition() + 1, 1);
                listener.onPeriodSelected(inicio, DateUtils.lastDayOfMonth(inicio));
            }
        });

        // Cancel only closes the dialog.
        builder.setNegativeButton(R.string.cancelar, null);
        builder.setTitle(R.string.filtrar);
    }

    public AlertDialog create(){

        return this.builder.create();
    }
}
