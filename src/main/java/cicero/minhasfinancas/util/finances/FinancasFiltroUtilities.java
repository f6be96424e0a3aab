/*
 * Translates filter menu ids into calls on an OnFiltroListener: date ranges, payment status codes,
 * weekday groups and payment types. onFilterSelected tries the four handlers in order and stops at
 * the first one that consumes the id. Date and weekday filters are gated behind FeaturesAccess;
 * when access is missing, an upgrade dialog is shown instead. The reference day hoje and the date
 * picker are built once in the constructor. Every later range is therefore computed from the day
 * the object was created, except this week's range, which reads the clock again.
 */
package cicero.minhasfinancas.util.finances;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.entity.filtro.FiltroEstatisticas;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

public class FinancasFiltroUtilities
{
    private OnFiltroListener listener;
    private FragmentManager fragmentManager;
    private Context context;
    private DatePickerDialog datePickerDialog;
    /**
     * Captured once at construction. Today, yesterday, this month and the picker's initial date
     * all derive from it.
     */
    private LocalDate hoje;

    public FinancasFiltroUtilities(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull OnFiltroListener listener)
    {
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.listener = listener;

        hoje = LocalDate.now();

        // The picker opens on hoje. A chosen day becomes a one-day period through setCustomPeriod,
        // not filterByPeriod.
        datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day)
            {
                // DatePicker months are zero-based and Joda months are one-based, so picking March
                // arrives as 2 and becomes 3. The constructor's last arguments subtract 1 for the
                // same reason.
                month += 1;

                LocalDate startDate = new LocalDate(year, month, day);
                LocalDate endDate = new LocalDate(year, month, day);

                getListener().setCustomPeriod(startDate, endDate);
            }
        }, hoje.getYear(), hoje.getMonthOfYear() - 1, hoje.getDayOfMonth());
    }

    /**
     * Returns true for any date filter id, including when the premium dialog is shown instead, so
     * the caller treats the item as consumed. Returns false for any other id, so onFilterSelected
     * can try the next handler.
     */
    public boolean onDateFilterSelected(int id)
    {
        switch (id)
        {
            case R.id.filtro_hoje:
            case R.id.filtro_ontem:
            case R.id.filtro_esta_semana:
            case R.id.filtro_este_mes:
            case R.id.filtro_selecionar_dia:
                // Without access, any of the five date ids shows the upgrade dialog and returns
                // before the listener is called.
                if (FeaturesAccess.hasSavingsAccess() == false)
                {
                    VersaoPremiumDialog.newInstanceForFeature(fragmentManager, R.string.versao_completa, R.drawable.premium_ilustration).showDialog(fragmentManager);
                    return true;
                }
                break;
        }

        // Start and end both begin as hoje and are shifted in each case.
        LocalDate startDate = new LocalDate(hoje.getYear(), hoje.getMonthOfYear(), hoje.getDayOfMonth());
        LocalDate endDate = new LocalDate(hoje.getYear(), hoje.getMonthOfYear(), hoje.getDayOfMonth());

        switch (id)
        {
            case R.id.filtro_hoje:
                getListener().filterByPeriod(startDate, endDate);
                return true;
            case R.id.filtro_ontem:
                // Yesterday is a one-day range: both ends move back together.
                startDate = startDate.minusDays(1);
                endDate = endDate.minusDays(1);
                getListener().filterByPeriod(startDate, endDate);
                return true;
            case R.id.filtro_esta_semana:
                // Walks back from today counting Sundays and stops on the second one, then moves
                // one week forward, which lands on the most recent Sunday (today included).
                // Example: on a Wednesday the walk passes the Sunday 3 days back and stops at the
                // Sunday 10 days back; adding a week gives 3 days back. On a Sunday the first
                // Sunday counted is today, the walk stops 7 days back, and the range is today to
                // today.
                LocalDate today = null, firstSunday = null;

                today = LocalDate.now();
                firstSunday = LocalDate.now();

                int currentWeek = 0;
                while (currentWeek < 2)
                {
                    if(firstSunday.getDayOfWeek() == DateTimeConstants.SUNDAY)
                        currentWeek++;

                    if(currentWeek < 2)
                        firstSunday = firstSunday.minusDays(1);
                }

                // endWeek holds the start of the range and is passed as the first argument.
                LocalDate endWeek = firstSunday.plusWeeks(1);
                today = new LocalDate(today.getYear(), today.getMonthOfYear(), today.getDayOfMonth());

                getListener().filterByPeriod(endWeek, today);
                return true;
            case R.id.filtro_este_mes:
                // The month filter runs from the 1st up to hoje, not to the month's last day.
                LocalDate primeiroDia = new LocalDate(hoje.getYear(), hoje.getMonthOfYear(), 1);
                LocalDate ultimoDia = new LocalDate(hoje.getYear(), hoje.getMonthOfYear(), hoje.getDayOfMonth()); // Dia de hoje

                getListener().filterByPeriod(primeiroDia, ultimoDia);
                return true;
            case R.id.filtro_selecionar_dia:
                // The picker is shown only when a fragment manager is present, and the method
                // returns true either way.
                if (getFragmentManager() != null)
                {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment prev = getFragmentManager().findFragmentByTag("filtro");

                    if (prev != null)
                        ft.remove(prev);

                    ft.addToBackStack(null);
                    datePickerDialog.show();
                }
                return true;
        }

        return false;
    }

    /**
     * || short-circuits, so the handlers run in this order and the later ones are skipped once one
     * returns true. An id that none of them recognise returns false.
     */
    public boolean onFilterSelected(int id)
    {
        return onDateFilterSelected(id) || onStatusFilterSelected(id) || onDayFilterSelected(id) || onPaymentTypeSelected(id);
    }

    /**
     * Passes the one-letter codes M, N and P for the fixas, nenhuma and parceladas items.
     */
    public boolean onPaymentTypeSelected(int id)
    {
        switch (id)
        {
            case R.id.filtro_fixas:
                getListener().filterByPaymentType("M");
                return true;
            case R.id.filtro_nenhuma:
                getListener().filterByPaymentType("N");
                return true;
            case R.id.filtro_parceladas:
                getListener().filterByPaymentType("P");
                return true;
        }
        return false;
    }

    /**
     * Status codes 0 to 5 follow the menu order from paid to all; the listener receives only the
     * number.
     */
    public boolean onStatusFilterSelected(int id)
    {
        switch (id)
        {
            case R.id.filtro_status_pagas:
                getListener().filterByStatus(0);
                return true;
            case R.id.filtro_status_distante_vencimento:
                getListener().filterByStatus(1);
                return true;
            case R.id.filtro_status_proximo_vencimento:
                getListener().filterByStatus(2);
                return true;
            case R.id.filtro_status_vencidas:
                getListener().filterByStatus(3);
                return true;
            case R.id.filtro_status_todas_nao_efetivadas:
                getListener().filterByStatus(4);
                return true;
            case R.id.filtro_status_todas:
                getListener().filterByStatus(5);
                return true;
        }

        return false;
    }

    /**
     * As with the date handler, the nine weekday ids require access. Without it, the upgrade
     * dialog is shown and true is returned.
     */
    public boolean onDayFilterSelected(int id)
    {
        switch (id)
        {
            case R.id.filtro_dias_uteis:
            case R.id.filtro_fds:
            case R.id.filtro_segundas:
            case R.id.filtro_tercas:
            case R.id.filtro_quartas:
            case R.id.filtro_quintas:
            case R.id.filtro_sextas:
            case R.id.filtro_sabados:
            case R.id.filtro_domingos:
                // No break is needed, because falling out of this switch reaches the second
                // switch, which does the filtering.
                if (FeaturesAccess.hasSavingsAccess() == false)
                {
                    VersaoPremiumDialog.newInstanceForFeature(fragmentManager, R.string.versao_completa, R.drawable.premium_ilustration).showDialog(fragmentManager);
                    return true;
                }
        }

        switch (id)
        {
            case R.id.filtro_dias_uteis:
                getListener().filterByCustomDay(FiltroEstatisticas.Custom.DiasUteis);
                return true;
            case R.id.filtro_fds:
                getListener().filterByCustomDay(FiltroEstatisticas.Custom.FinaisSemana);
                return true;
            case R.id.filtro_segundas:
                getListener().filterByCustomDay(FiltroEstatisticas.Custom.Segundas);
                return true;
            case R.id.filtro_tercas:
                getListener().filterByCustomDay(FiltroEstatisticas.Custom.Tercas);
                return true;
            case R.id.filtro_quartas:
                getListener().filterByCustomDay(FiltroEstatisticas.Custom.Quartas);
                return true;
            case R.id.filtro_quintas:
                getListener().filterByCustomDay(FiltroEstatisticas.Custom.Quintas);
                return true;
            case R.id.filtro_sextas:
                getListener().filterByCustomDay(FiltroEstatisticas.Custom.Sextas);
                return true;
            case R.id.filtro_sabados:
                getListener().filterByCustomDay(FiltroEstatisticas.Custom.Sabados);
                return true;
            case R.id.filtro_domingos:
                getListener().filterByCustomDay(FiltroEstatisticas.Custom.Domingos);
                return true;
        }

        return false;
    }

    public Context getContext()
    {
        return context;
    }

    public FragmentManager getFragmentManager()
    {
        return fragmentManager;
    }

    public OnFiltroListener getListener()
    {
        return listener;
    }

    /**
     * Implemented by the screen. setCustomPeriod is called only for a day picked in the dialog;
     * filterByPeriod is called for the preset ranges.
     */
    public interface OnFiltroListener
    {
        void filterByPeriod(LocalDate startDate, LocalDate endDate);

        void filterByCustomDay(FiltroEstatisticas.Custom custom);

        void filterByPaymentType(String type);

        void setCustomPeriod(LocalDate startDate, LocalDate endDate);

        void filterByStatus(int status);
    }
}
