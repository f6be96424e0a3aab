/*
 * Bottom sheet that shows a grid of day buttons in four table rows and returns the tapped day.
 * onCustomViewReady reads the preselected day, defaulting to 1, and bindDayButtons highlights the
 * matching button and wires every button. A tap stores the day and then triggers the positive
 * action, whose result bundle getPositiveResultData fills with that day.
 */
package cicero.minhasfinancas.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;

import androidx.annotation.StringRes;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;

public class SelecionarDiaDialog extends BottomSheetDialogFragmentBase {

    private int selectedDay;

    private void bindDayButtons(TableRow tableRow) {
        // Each button's day is parsed from its label, so every child of the row must be a Button
        // whose text is an integer, such as "15". The button whose day equals selectedDay gets the
        // accent color, and the others get the primary text color.
        for (int j = 0; j < tableRow.getChildCount(); j++) {
            Button button = (Button) tableRow.getChildAt(j);
            int day = Integer.parseInt(button.getText().toString());

            if (day == selectedDay) {
                button.setTextColor(ThemeApplication.getAttrColor(getContext(), R.attr.blueAccent));
            } else {
                button.setTextColor(ThemeApplication.getAttrColor(getContext(), R.attr.primaryTextColor));
            }

            tableRow.getChildAt(j).setOnClickListener((v) -> onDaySelected(day, tableRow, v));
        }
    }

    private void onDaySelected(int day, TableRow tableRow, View v) {
        selectedDay = day;

        // The positive action fires 100 ms later through a post on the row. Button colors are not
        // refreshed for the new choice before that.
        tableRow.postDelayed(this::clickPositive, 100);
    }

    public static SelecionarDiaDialog newInstance(@StringRes int title, int selected) {
        // Label ids of -1 and no result receiver are passed. The chosen day comes back through
        // getPositiveResultData instead.
        Bundle arguments = BottomSheetDialogFragmentBase.createArguments(
                title,
                -1,
                R.layout.dialog_selecionar_dia,
                -1,
                -1,
                null
        );

        SelecionarDiaDialog dialog = new SelecionarDiaDialog();

        arguments.putInt("selected", selected);
        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    protected void onCustomViewReady(View view, Bundle savedInstanceState) {
        super.onCustomViewReady(view, savedInstanceState);

        selectedDay = savedInstanceState.getInt("selected", 1);

        TableRow tableRow1 = (TableRow) findCustomView(R.id.tableRow1);
        TableRow tableRow2 = (TableRow) findCustomView(R.id.tableRow2);
        TableRow tableRow3 = (TableRow) findCustomView(R.id.tableRow3);
        TableRow tableRow4 = (TableRow) findCustomView(R.id.tableRow4);

        bindDayButtons(tableRow1);
        bindDayButtons(tableRow2);
        bindDayButtons(tableRow3);
        bindDayButtons(tableRow4);
    }

    @Override
    protected Bundle getPositiveResultData() {
        Bundle bundle = new Bundle();
        // Uses the key "selected", the same key that carries the preselected day in.
        bundle.putInt("selected", selectedDay);

        return bundle;
    }
}
