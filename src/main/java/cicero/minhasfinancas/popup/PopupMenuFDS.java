/*
 * Shows a popup menu from the imageButtonFDS button and turns each filter choice into a start and
 * end LocalDateTime, which it passes to an OnMenuItemClickListener. Both constructors find the
 * button, make a click on it call show(), and then call newInstance. newInstance records the
 * reference date, inflates R.menu.filtro and builds the date picker. Today, yesterday, this week
 * and this month are computed inside the popup's item handler. Picking a specific day opens the
 * picker instead, and onDateSet later sends that day's range. Each range runs from 00:00:00 on its
 * first day to 23:59:59 on its last day.
 */
package cicero.minhasfinancas.popup;

import android.app.Activity;
import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.crouton.Style;

import com.telberio.date_time_picker.datetimepicker.date.DatePickerDialog;

import org.joda.time.LocalDateTime;

public class PopupMenuFDS {

    private Context context;
    /**
     * Reference moment, captured once in newInstance. The today, yesterday and this month ranges
     * and the picker's starting day come from it, not from the clock at click time.
     */
    private LocalDateTime data;
    private PopupMenu popupMenuCompat;
    /**
     * Listener para execução após o clique no item do menu.
     */
    private OnMenuItemClickListener onMenuItemClickListener;
    private ImageButton imageButtonFDS;

    private DatePickerDialog datePickerDialog;
    /**
     * Optional. It stays null unless setFragmentManager is called, and while it is null the
     * pick-a-day item does nothing.
     */
    private FragmentManager fragmentManager;

    /**
     * Finds the button inside rootView and uses that view's context. A null listener is accepted:
     * the menu still shows, but every choice returns false.
     */
    public PopupMenuFDS(View rootView, OnMenuItemClickListener onMenuItemClickListener) {
        this.imageButtonFDS = (ImageButton) rootView.findViewById(R.id.imageButtonFDS);
        this.imageButtonFDS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show();
            }
        });
        this.newInstance(rootView.getContext(), this.imageButtonFDS, onMenuItemClickListener);
    }

    /**
     * Finds the button in the activity's own layout, so context must be an Activity or the cast
     * fails.
     */
    public PopupMenuFDS(Context context, OnMenuItemClickListener onMenuItemClickListener) {
        this.imageButtonFDS = (ImageButton) ((Activity)context).findViewById(R.id.imageButtonFDS);
        this.imageButtonFDS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show();
            }
        });
        this.newInstance(context, this.imageButtonFDS, onMenuItemClickListener);
    }

    /**
     * data must be set before the date picker is built at the end of this method, because the
     * picker's starting day is read from it.
     */
    private void newInstance(Context context, View v, OnMenuItemClickListener onMenuItemClickListener) {
        data = LocalDateTime.now();
        this.context = context;
        popupMenuCompat = new PopupMenu(context, v);
        popupMenuCompat.inflate(R.menu.filtro);
        this.setOnMenuItemClickListener(onMenuItemClickListener);

        popupMenuCompat.setOnMenuItemClickListener(new androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Without a listener no range is computed and the click falls through to return
                // false.
                if (getOnMenuItemClickListener() != null) {
                    LocalDateTime inicio;
                    LocalDateTime fim;
                    switch (item.getItemId()) {
                        case R.id.action_hoje:
                            inicio = new LocalDateTime(data.getYear(), data.getMonthOfYear(), data.getDayOfMonth(), 0, 0, 0);
                            fim = new LocalDateTime(data.getYear(), data.getMonthOfYear(), data.getDayOfMonth(), 23, 59, 59);

                            return getOnMenuItemClickListener().onMenuItemClick(item, inicio, fim);
                        case R.id.action_ontem:
                            inicio = new LocalDateTime(data.getYear(), data.getMonthOfYear(), data.getDayOfMonth(), 0, 0, 0);
                            fim = new LocalDateTime(data.getYear(), data.getMonthOfYear(), data.getDayOfMonth(), 23, 59, 59);

                            // Subtracting after the times are set keeps 00:00:00 and 23:59:59, so
                            // the range covers the whole previous day, including across a month or
                            // year boundary.
                            inicio = inicio.minusDays(1);
                            fim = fim.minusDays(1);

                            return getOnMenuItemClickListener().onMenuItemClick(item, inicio, fim);
                        case R.id.action_esta_semana:
                            LocalDateTime hoje = LocalDateTime.now();

                            // Joda day 7 is Sunday. The loop counts Sundays while stepping back
                            // and stops on the second one without stepping past it. If today is
                            // Sunday, today counts as the first, so the loop reaches the previous
                            // Sunday and plusWeeks(1) returns today.
                            LocalDateTime inicioSemanaPassada = LocalDateTime.now();
                            int cont = 0;
                            while (cont < 2) {
                                if (inicioSemanaPassada.getDayOfWeek() == 7)
                                    cont++;
                                if (cont < 2)
                                    inicioSemanaPassada = inicioSemanaPassada.minusDays(1);
                            }
                            // Adding one week gives this week's Sunday, e.g. on Wednesday the 10th
                            // it walks back to Sunday the 7th... then the 31st before it, and
                            // lands on the 7th. The time of day is then reset to midnight.
                            LocalDateTime inicioEssaSemana = inicioSemanaPassada.plusWeeks(1).withMillisOfDay(0);
                            // The end is the current day at 23:59:59, so the week range stops at
                            // today, not at Saturday.
                            LocalDateTime hoje1 = new LocalDateTime(hoje.getYear(), hoje.getMonthOfYear(), hoje.getDayOfMonth(), 23, 59, 59);

                            return getOnMenuItemClickListener().onMenuItemClick(item, inicioEssaSemana, hoje1);
                        case R.id.action_este_mes:
                            // Runs from the 1st of the reference month at midnight to the end of
                            // the reference day; on the 1st itself the range covers a single day.
                            LocalDateTime inicioMes = new LocalDateTime(data.getYear(), data.getMonthOfYear(), 1, 0, 0, 0);
                            LocalDateTime hoje2 = new LocalDateTime(data.getYear(), data.getMonthOfYear(), data.getDayOfMonth(), 23, 59, 59);

                            return getOnMenuItemClickListener().onMenuItemClick(item, inicioMes, hoje2);
                        case R.id.action_selecionar_dia:
                            // No range is sent from here. The chosen day reaches the listener
                            // later through onDateSet, and this click returns false.
                            if (getFragmentManager() != null) {
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                Fragment prev = getFragmentManager().findFragmentByTag("filtro");
                                if (prev != null) {
                                    ft.remove(prev);
                                }
                                ft.addToBackStack(null);
                                datePickerDialog.show(getFragmentManager(), "filtro");
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                // The picker reports zero-based months, so month 0 becomes 1 for Joda. The
                // starting month passed below is converted the other way with getMonthOfYear() -
                // 1.
                LocalDateTime inicio = new LocalDateTime(year, (month + 1), day, 0, 0, 0);
                LocalDateTime fim = new LocalDateTime(year, (month + 1), day, 23, 59, 59);
                // Because of the cast, the context given at construction must be an Activity for
                // this message to show.
                App.showAppMsg((Activity) getContext(), getContext().getString(R.string.data_especifica) + " "
                        + App.dtFormatMediumNone.format(inicio.toDate()), Style.INFO);
                // The item is null here, so listeners cannot rely on it when the range comes from
                // the picker. The return value is ignored.
                getOnMenuItemClickListener().onMenuItemClick(null, inicio, fim);
            }
        }, data.getYear(), data.getMonthOfYear() - 1, data.getDayOfMonth());
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item, LocalDateTime inicio, LocalDateTime fim);
    }

    public LocalDateTime getData() {
        return data;
    }

    public Context getContext() {
        return context;
    }

    public OnMenuItemClickListener getOnMenuItemClickListener() {
        return onMenuItemClickListener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public ImageButton getImageButtonFDS() {
        return imageButtonFDS;
    }

    /**
     * Replaces only the field. The popup stays anchored to the button found in the constructor,
     * and the click handler stays on that button.
     */
    public void setImageButtonFDS(ImageButton imageButtonFDS) {
        this.imageButtonFDS = imageButtonFDS;
    }

    public void show() {
        popupMenuCompat.show();
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
