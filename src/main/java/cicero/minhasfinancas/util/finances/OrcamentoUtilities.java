/*
 * Static helpers for budgets (Orcamento). They project how much a budget will add over the rest of
 * the current month, read the saved date-reference preference for expense and income budgets, and
 * open the expense or income list filtered to a budget. Projection reads per-weekday transaction
 * counts through the Orcamentos DAO, drops outlier counts, and extrapolates the realized amount
 * over the remaining days of the month whose weekdays survived. Opening a list goes from
 * confirmOpenBudgetTransactions, which may first show a dialog, to openBudgetTransactions. That
 * method builds the filter with createExpenseFilter or createIncomeFilter. showTransacoes and the
 * two get*DateReference methods only forward to these helpers.
 */
package cicero.minhasfinancas.util.finances;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.activity.receita.ReceitasActivity_;
import cicero.minhasfinancas.dal.Orcamentos;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.util.UIUtils;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class OrcamentoUtilities {

    /**
     * Projects the budget for the rest of the current month.
     * Returns {projected amount, amount per counted day, remaining matching days, counted days};
     * all -1 when there is not enough data, all 0 when nothing was counted.
     */
    public static double[] computeBudgetProjection(@NonNull Orcamento orcamento, Filtro.DataReferencia dateReference) {
        // Maps a weekday key to a count for this budget. The keys are later matched against Joda's
        // getDayOfWeek() minus one, so 0 stands for Monday and 6 for Sunday.
        HashMap<Integer, Integer> dias;
        Orcamentos orcamentos = new Orcamentos();
        if (orcamento.isDespesa()) {
            dias = orcamentos.getExpenseWeekdayCounts(orcamento.getData(), orcamento.getIdCategoria(), orcamento.getIdSubcategoria(), dateReference);
        } else {
            dias = orcamentos.getIncomeWeekdayCounts(orcamento.getData(), orcamento.getIdCategoria(), orcamento.getIdSubcategoria(), dateReference);
        }
        // The DAO is released as soon as the counts are read, because nothing below touches the
        // database.
        orcamentos.dispose();
        List<Integer> quantidades = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : dias.entrySet()) {
            quantidades.add(entry.getValue());
        }
        // Outliers are removed by value. The loop below keeps a weekday when its count equals any
        // surviving value, so two weekdays with the same count are kept or dropped together.
        List<Integer> removeOutliersInt = cicero.minhasfinancas.util.Math.removeOutliersInt(quantidades);
        if (removeOutliersInt.isEmpty()) {
            return new double[]{-1.0, -1.0, -1.0, -1.0};
        }
        // Only the keys of this map are read later, to test whether a remaining day's weekday was
        // kept.
        HashMap keptWeekdays = new HashMap();
        int i = 0;
        for (Map.Entry<Integer, Integer> entry : dias.entrySet()) {
            if (removeOutliersInt.contains(entry.getValue())) {
                keptWeekdays.put(entry.getKey(), entry.getValue());
                // i ends as the sum of the kept counts, which is used as the number of counted
                // days.
                i += entry.getValue();
            }
        }
        LocalDate now = LocalDate.now();
        // A kept set whose counts add up to zero gives the all-zero result instead of dividing by
        // zero below.
        if (i <= 0) {
            return new double[]{0.0, 0.0, 0.0, 0.0};
        }
        // The realized amount is the sum of the main and secondary realized values.
        double realizadoPrincipal = orcamento.getRealizadoPrincipal() + orcamento.getRealizadoSecundario();
        double countedDays = i;
        // Coverage rule: counted days must be at least 60% of today's day of month. On day 20, 11
        // counted days gives 0.55 and returns -1, while 12 gives 0.6 and goes on. countedDays is a
        // double, so this division is not integer division.
        if (countedDays / now.getDayOfMonth() < 0.6d) {
            return new double[]{-1.0, -1.0, -1.0, -1.0};
        }
        // Average per counted day, for example 600 realized over 12 counted days gives 50.
        double amountPerDay = realizadoPrincipal / countedDays;
        // Counting starts tomorrow, so today is never counted as a remaining day.
        LocalDate day = LocalDate.now().plusDays(1);
        int remainingDays = 0;
        // Count the remaining days of this month whose weekday was kept above
        while (day.getMonthOfYear() == now.getMonthOfYear()) {
            if (keptWeekdays.containsKey(day.getDayOfWeek() - 1)) {
                remainingDays++;
            }
            day = day.plusDays(1);
        }
        double[] projection = new double[4];
        // With 8 remaining matching days at 50 per day, the projection is 400.
        projection[0] = remainingDays * amountPerDay;
        projection[1] = amountPerDay;
        projection[2] = remainingDays;
        projection[3] = countedDays;
        return projection;
    }

    public static Filtro.DataReferencia getExpenseReference() {
        // Reads the expense date reference from preferences and passes the id "E" to getForId when
        // the preference was never set.
        return Filtro.DataReferencia.getForId(Prefs.getString("DATA_REFERENCIA_ORC_DESP", "E"));
    }

    public static Filtro.DataReferencia getIncomeReference() {
        // Same lookup as getExpenseReference, but with the income-budget preference key.
        return Filtro.DataReferencia.getForId(Prefs.getString("DATA_REFERENCIA_ORC_REC", "E"));
    }

    /**
     * The filter starts at localDate and uses the saved expense date reference.
     */
    public static FiltroDespesa createExpenseFilter(LocalDate localDate, Orcamento orcamento) {
        FiltroDespesa filtroDespesa = new FiltroDespesa();
        filtroDespesa.setStartDate(localDate.toDate());
        filtroDespesa.setDateReference(getExpenseReference());
        // Overdue entries are shown only when the budget is not set to consider unsummed
        // transactions.
        filtroDespesa.setShowOverdue(!orcamento.isConsiderarNaoSomadas());
        return filtroDespesa;
    }

    public static FiltroReceita createIncomeFilter(LocalDate localDate, Orcamento orcamento) {
        FiltroReceita filtroReceita = new FiltroReceita();
        filtroReceita.setStartDate(localDate.toDate());
        filtroReceita.setDateReference(getIncomeReference());
        filtroReceita.setShowOverdue(!orcamento.isConsiderarNaoSomadas());
        return filtroReceita;
    }

    /**
     * The notice appears only for a budget with no subcategory that sums its subcategories, and
     * only while the preference allows it. Every other case opens the list directly.
     */
    public static void confirmOpenBudgetTransactions(@NonNull Context context, @NonNull Orcamento orcamento, @NonNull LocalDate localDate) {
        if (!orcamento.hasSubcategoria() && orcamento.isSomarSubcategorias() && Prefs.getBoolean("exibir_mensagem_orc_somar_sub", true)) {
            LinearLayout linearLayout = UIUtils.createCheckBoxLayout(context, R.string.nao_exibir_novamente);
            CheckBox checkBox = (CheckBox) linearLayout.getChildAt(0);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.orcamento_somando_subcategorias));
            builder.setMessage(context.getString(R.string.orcamento_somando_subcategorias_message));
            builder.setView(linearLayout);
            builder.setPositiveButton(R.string.continuar, (dialogInterface, i) -> {
                // The preference is written only on Continue, so cancelling keeps the notice
                // enabled. A ticked box stores false, which stops later notices.
                Prefs.putBoolean("exibir_mensagem_orc_somar_sub", !checkBox.isChecked());
                openBudgetTransactions(context, orcamento, localDate);
            });
            builder.setNegativeButton(R.string.btn_cancel, null);
            builder.show();
            // Returning here means the list opens only from the Continue button, not a second time
            // below.
            return;
        }
        openBudgetTransactions(context, orcamento, localDate);
    }

    /**
     * A negative category id opens the list with only the filter. A budget with a subcategory
     * passes it as a subcategory, and any other budget passes its category. Each cast relies on
     * criarCategoria returning the type that matches the budget's kind and subcategory state.
     */
    public static void openBudgetTransactions(@NonNull Context context, @NonNull Orcamento orcamento, @NonNull LocalDate localDate) {
        if (orcamento.isDespesa()) {
            if (orcamento.isIdCategoriaNegativo()) {
                DespesasActivity_.intentBuilder(context).filtro(createExpenseFilter(localDate, orcamento)).start();
            } else if (orcamento.hasSubcategoria()) {
                DespesasActivity_.intentBuilder(context).subcategoria((SubcategoriaDespesa) orcamento.criarCategoria()).filtro(createExpenseFilter(localDate, orcamento)).start();
            } else {
                DespesasActivity_.intentBuilder(context).categoria((CategoriaDespesa) orcamento.criarCategoria()).filtro(createExpenseFilter(localDate, orcamento)).start();
            }
        } else if (orcamento.isIdCategoriaNegativo()) {
            ReceitasActivity_.createIntent(context).filtro(createIncomeFilter(localDate, orcamento)).start();
        } else if (orcamento.hasSubcategoria()) {
            ReceitasActivity_.createIntent(context).subcategoria((SubcategoriaReceita) orcamento.criarCategoria()).filtro(createIncomeFilter(localDate, orcamento)).start();
        } else {
            ReceitasActivity_.createIntent(context).categoria((CategoriaReceita) orcamento.criarCategoria()).filtro(createIncomeFilter(localDate, orcamento)).start();
        }
    }

    public static void showTransacoes(@NonNull Context context, @NonNull Orcamento orcamento, @NonNull LocalDate localDate) {
        confirmOpenBudgetTransactions(context, orcamento, localDate);
    }

    public static Filtro.DataReferencia getExpenseDateReference() {
        return getExpenseReference();
    }

    public static Filtro.DataReferencia getIncomeDateReference() {
        return getIncomeReference();
    }
}
