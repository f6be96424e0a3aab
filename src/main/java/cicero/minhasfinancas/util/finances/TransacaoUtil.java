/*
 * Utility helpers for transactions: a localized message naming the current month, the date a
 * transaction shows as paid, and a per-day series of income and extra values from a start day up
 * to yesterday. resolveEffectiveDate can change the transaction it reads, and getDataPagamento
 * only forwards to it.
 */
package cicero.minhasfinancas.util.finances;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.base.Transacao;
import cicero.minhasfinancas.entity.system.FinancaDia;
import cicero.minhasfinancas.util.date.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

public class TransacaoUtil {

    public static @NonNull String buildContabilizarMessage() {
        return App.getInstance().getString(
                R.string.contabilizar_efetivacao,
                DateUtils.monthNameFormat.format(LocalDate.now().toDate()));
    }

    /**
     * Returns null when the transaction is unpaid, or when, outside the current month, it is fixed
     * recurring; it also writes to t, clearing the paid flag when there is no effective date and,
     * in the current month, replacing an effective date from another month with the due date.
     */
    public static @Nullable Date resolveEffectiveDate(Transacao t, boolean isCurrentMonth) {
        Date outDate = null;


        //Possui efetivacao?
        if(t.isEfetivada() && t.getDataEfetivacao() != null){
            if(isCurrentMonth) {

                if (DateUtils.isSameMonth(LocalDate.fromDateFields(t.getDataEfetivacao()), t.getDataVencimentoDT())) {

                    //O mes da efetivacao bate com o mes da visualizacao logo usa a data da efetivacao
                    outDate = t.getDataEfetivacao();

                } else {

                    //Como o mes de efetivacao nao bate com o mes de visualizacao, usa a mesma data do vencimento
                    t.setDataEfetivacao(t.getDataVencimento());
                    outDate = t.getDataEfetivacao();
                }
            } else {

                //Nao eh fixa, mostra dados da efetivacao
                if (!t.isRecorrenciaFixa()) {
                    outDate = t.getDataEfetivacao();
                }
            }
        } else {
            t.setEfetivada(false);
        }

        return outDate;
    }

    /**
     * Builds one FinancaDia per day from periodStart through the day before today; both lists must
     * be in ascending date order, since each scan resumes just after the previous match. Example:
     * a start three days before today yields three entries.
     */
    public static List<FinancaDia> buildDailyFinances(LocalDate periodStart,
                                                      List<Pair<Date, Double>> income,
                                                      List<Pair<Date, Double>> extras) {
        List<FinancaDia> output = new ArrayList<>();
        List<LocalDate> days = new ArrayList<>();
        int offset1 = 0, offset2 = 0;
        LocalDate lastDay = LocalDate.now();
        LocalDate currentDay = periodStart;
        // The do-while always adds the start day, so a start of today or later gives exactly one
        // entry.
        do {
            days.add(currentDay);
            Date currDate = currentDay.toDate();

            Pair<Date, Double> value1 = null;

            // Only the first entry matching the day is used; a second entry for the same day is
            // passed over by later scans, which start beyond the match.
            for (int i = offset1; i < income.size(); i++) {
                if (currentDay.isEqual(DateUtils.toLocalDate(income.get(i).first))) {
                    value1 = income.get(i);
                    offset1 = i + 1;
                    break;
                }
            }

            // A missing entry or a null amount counts as zero.
            double inValue = 0;
            if(value1 != null && value1.second != null)
                inValue = value1.second;

            double outValue = 0;
            Pair<Date, Double> value2 = null;
            for (int i = offset2; i < extras.size(); i++) {
                if (currentDay.isEqual(DateUtils.toLocalDate(extras.get(i).first))) {
                    value2 = extras.get(i);
                    offset2 = i + 1;
                    break;
                }
            }
            if(value2 != null && value2.second != null)
                outValue = value2.second;

            FinancaDia day = new FinancaDia(currDate, inValue, outValue);
            output.add(day);
            //incrementar o dia
            currentDay = currentDay.plusDays(1);
        } while (currentDay.isBefore(lastDay));
        return output;
    }

    public static @Nullable Date getDataPagamento(Transacao t, boolean isCurrentMonth) {
        return resolveEffectiveDate(t, isCurrentMonth);
    }
}
