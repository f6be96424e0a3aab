/*
 * Defines the catalogue of summary-screen widgets as shared static instances, each with a numeric
 * id, a localized title and a type number, and keeps the user's selection and order in per-profile
 * preferences. loadWidgets reads two comma-separated id strings, the selected ids and the display
 * order, and appends any known id missing from the saved order. It then walks that order, setting
 * each shared instance's enabled flag from the selection and from feature access, and returns the
 * instances in order. saveWidgets writes a list back in the same two-key format, and
 * resetPreferences restores the defaults. Every load changes the static instances in place.
 */
package cicero.minhasfinancas.entity.system;

import android.text.TextUtils;

import androidx.annotation.StringRes;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WidgetResumo implements Serializable {

    /**
     * These ids are what the preference strings store and what the switch in loadWidgets matches
     * on. The last argument is the type number, and several widgets share each value.
     */
    public static final WidgetResumo consolidatedBalance = new WidgetResumo(0, R.string.saldo_consolidado, 0);
    public static final WidgetResumo expensesBudget = new WidgetResumo(1, R.string.orcamento_despesas, 2);
    public static final WidgetResumo incomeBudget = new WidgetResumo(2, R.string.orcamento_receitas, 2);
    public static final WidgetResumo expenseBreakdown = new WidgetResumo(3, R.string.discriminacao_despesas, 2);
    public static final WidgetResumo incomeBreakdown = new WidgetResumo(4, R.string.discriminacao_receitas, 2);
    public static final WidgetResumo expenseEvolution = new WidgetResumo(5, R.string.evolucao_despesas, 4);
    public static final WidgetResumo incomeEvolution = new WidgetResumo(6, R.string.evolucao_receitas, 4);
    public static final WidgetResumo expensesByCategory = new WidgetResumo(7, R.string.despesas_por_categoria, 4);
    public static final WidgetResumo incomesByCategory = new WidgetResumo(8, R.string.receitas_por_categoria, 4);
    public static final WidgetResumo accountsByCategory = new WidgetResumo(9, R.string.contas_por_categoria, 4);
    public static final WidgetResumo accounts = new WidgetResumo(10, R.string.contas, 5);
    public static final WidgetResumo cardSummary = new WidgetResumo(11, R.string.resumo_cartoes, 5);
    public static final WidgetResumo expenseData = new WidgetResumo(12, R.string.dados_para_despesas, 4);
    public static final WidgetResumo cardDetails = new WidgetResumo(13, R.string.detalhamento_cartoes, 5);
    public static final WidgetResumo generalExpenseBudget = new WidgetResumo(14, R.string.orcamento_geral_despesas, 5);
    public static final WidgetResumo generalIncomeBudget = new WidgetResumo(15, R.string.orcamento_geral_receitas, 5);
    public static final WidgetResumo cashFlow = new WidgetResumo(16, R.string.fluxo_de_caixa, 0);
    public static final WidgetResumo cashFlowBudgets = new WidgetResumo(17, R.string.fluxo_caixa_orcamentos, 4);
    public static final WidgetResumo latestExpenses = new WidgetResumo(18, R.string.ltimas_despesas, 3);
    public static final WidgetResumo accountCategorySummary = new WidgetResumo(19, R.string.resumo_categorias_conta, 3);
    public static final WidgetResumo accountCategoryBalance = new WidgetResumo(20, R.string.balanco_categorias_conta, 3);
    public static final WidgetResumo overview = new WidgetResumo(21, R.string.visao_geral, 0);
    public static final WidgetResumo monthlySavings = new WidgetResumo(22, R.string.economia_mensal, 0);
    public static final WidgetResumo dreamsAndGoals = new WidgetResumo(23, R.string.sonhos_e_metas, 2);
    public static final WidgetResumo economicIndicators = new WidgetResumo(24, R.string.indicadores_economicos, 0);
    public static final WidgetResumo quotes = new WidgetResumo(25, R.string.cotacoes, 0);
    public static final WidgetResumo latestIncomes = new WidgetResumo(26, R.string.ltimas_receitas, 3);
    public static final WidgetResumo incomesVsExpenses = new WidgetResumo(27, R.string.receitas_x_despesas, 3);
    public static final WidgetResumo pendingTransactions = new WidgetResumo(28, R.string.transacoes_pendentes, 3);

    /**
     * Written by each loadWidgets call on the shared static instances, so every list that holds an
     * instance sees the latest value.
     */
    private boolean enabled;
    private int id;
    private String title;
    private int type;

    /**
     * Converts the resource through UIUtils.getString and delegates, so the title is fixed at
     * construction. The static instances get theirs when the class initialises.
     */
    public WidgetResumo(int id, @StringRes int title, int type) {
        this(id, UIUtils.getString(title), type);
    }

    public WidgetResumo(int id, String title, int type) {
        this.id = id;
        this.title = title;
        this.type = type;
    }

    /**
     * Nine ids, used when the profile has no saved selection or after a reset.
     */
    private static String defaultSelectedIds() {
        return "28,21,10,22,3,4,18,7,5";
    }

    /**
     * The default display order: every id from 0 to 28, each exactly once, 29 in all.
     */
    private static String defaultOrderIds() {
        return "28,16,21,10,22,18,7,0,1,2,3,4,5,6,8,9,11,12,13,14,15,17,19,20,23,24,25,26,27";
    }

    /**
     * Runs a full loadWidgets, so it also refreshes every shared enabled flag, then keeps the ids
     * of enabled widgets in display order.
     */
    public static List<Integer> getEnabledIds() {
        List<Integer> list = new ArrayList<>();
        for(WidgetResumo widgetResumo: loadWidgets()) {
            if(!widgetResumo.isEnabled()) {
                continue;
            }
            list.add(widgetResumo.getId());
        }
        return list;
    }

    public static List<WidgetResumo> loadWidgets() {
        List<WidgetResumo> widgets = new cicero.minhasfinancas.util.array.ArrayList<>();
        try {
            // Copied into a mutable list because Arrays.asList returns a fixed-size list, and the
            // pending-transactions id may be inserted at index 0 below.
            List<String> prefsIds = new ArrayList<>(Arrays.asList(Prefs.getString(ProfileManager.getInstance().getProfileKey("widgets_resumo"),
                defaultSelectedIds()).split(",")));
            String prefsIdsOrdered = Prefs.getString(ProfileManager.getInstance().getProfileKey("widgets_resumo_ordered"), defaultOrderIds());
            // When id 28 is absent from a saved order, it is put at the front of the order. If it
            // is also missing from the selection, it is selected, so layouts saved without it show
            // it first.
            if(!prefsIdsOrdered.contains(Integer.toString(pendingTransactions.getId()))) {
                if(!prefsIds.contains(Integer.toString(pendingTransactions.getId()))) {
                    prefsIds.add(0, Integer.toString(pendingTransactions.getId()));
                }
                prefsIdsOrdered = Integer.toString(pendingTransactions.getId()) + "," + prefsIdsOrdered;
            }
            // Each later widget missing from the saved order is appended at its end without being
            // selected, so older saved orders still list it, disabled.
            if(!prefsIdsOrdered.contains(Integer.toString(latestExpenses.getId()))) {
                prefsIdsOrdered += "," + Integer.toString(latestExpenses.getId());
            }
            if(!prefsIdsOrdered.contains(Integer.toString(accountCategorySummary.getId()))) {
                prefsIdsOrdered += "," + Integer.toString(accountCategorySummary.getId());
            }
            if(!prefsIdsOrdered.contains(Integer.toString(accountCategoryBalance.getId()))) {
                prefsIdsOrdered += "," + Integer.toString(accountCategoryBalance.getId());
            }
            // Id 21 stands for a group of four: when it is absent, 21, 22, 23 and 24 are appended
            // together, in that order.
            if(!prefsIdsOrdered.contains(Integer.toString(overview.getId()))) {
                prefsIdsOrdered += "," + Integer.toString(overview.getId()) + "," + Integer.toString(monthlySavings.getId()) + "," +
                    Integer.toString(dreamsAndGoals.getId()) + "," + Integer.toString(economicIndicators.getId());
            }
            if(!prefsIdsOrdered.contains(Integer.toString(quotes.getId()))) {
                prefsIdsOrdered += "," + Integer.toString(quotes.getId());
            }
            if(!prefsIdsOrdered.contains(Integer.toString(latestIncomes.getId()))) {
                prefsIdsOrdered += "," + Integer.toString(latestIncomes.getId());
            }
            if(!prefsIdsOrdered.contains(Integer.toString(incomesVsExpenses.getId()))) {
                prefsIdsOrdered += "," + Integer.toString(incomesVsExpenses.getId());
            }
            // Empty pieces are skipped below; they come from an empty stored string or a leading
            // comma written by saveWidgets. A non-numeric piece makes parseInt throw, which the
            // catch handles.
            String[] ids = prefsIdsOrdered.split(",");
            // Feature access is read once per load. A gated widget stays in the returned list but
            // is disabled when access is missing, even if it is selected.
            boolean hasLocalStateAccess = FeaturesAccess.hasLocalStateAccess();
            boolean hasSavingsAccess = FeaturesAccess.hasSavingsAccess();
            for(String id: ids) {
                if(TextUtils.isEmpty(id)) {
                    continue;
                }
                // Each case sets the shared instance's flag from membership in the selection, then
                // adds that instance. Ids with no case fall to default and are left out of the
                // result.
                switch(Integer.parseInt(id)) {
                    case 0:
                        consolidatedBalance.setEnabled(prefsIds.contains(id));
                        widgets.add(consolidatedBalance);
                        break;
                    case 1:
                        // Widgets 1, 2, 8, 9, 14, 15 and 17 also need local-state access to be
                        // enabled.
                        expensesBudget.setEnabled(hasLocalStateAccess && prefsIds.contains(id));
                        widgets.add(expensesBudget);
                        break;
                    case 2:
                        incomeBudget.setEnabled(hasLocalStateAccess && prefsIds.contains(id));
                        widgets.add(incomeBudget);
                        break;
                    case 3:
                        expenseBreakdown.setEnabled(prefsIds.contains(id));
                        widgets.add(expenseBreakdown);
                        break;
                    case 4:
                        incomeBreakdown.setEnabled(prefsIds.contains(id));
                        widgets.add(incomeBreakdown);
                        break;
                    case 5:
                        expenseEvolution.setEnabled(prefsIds.contains(id));
                        widgets.add(expenseEvolution);
                        break;
                    case 6:
                        incomeEvolution.setEnabled(prefsIds.contains(id));
                        widgets.add(incomeEvolution);
                        break;
                    case 7:
                        expensesByCategory.setEnabled(prefsIds.contains(id));
                        widgets.add(expensesByCategory);
                        break;
                    case 8:
                        incomesByCategory.setEnabled(hasLocalStateAccess && prefsIds.contains(id));
                        widgets.add(incomesByCategory);
                        break;
                    case 9:
                        accountsByCategory.setEnabled(hasLocalStateAccess && prefsIds.contains(id));
                        widgets.add(accountsByCategory);
                        break;
                    case 10:
                        accounts.setEnabled(prefsIds.contains(id));
                        widgets.add(accounts);
                        break;
                    case 11:
                        cardSummary.setEnabled(prefsIds.contains(id));
                        widgets.add(cardSummary);
                        break;
                    case 12:
                        // Widgets 12, 19, 20 and 23 need savings access instead.
                        expenseData.setEnabled(hasSavingsAccess && prefsIds.contains(id));
                        widgets.add(expenseData);
                        break;
                    case 13:
                        cardDetails.setEnabled(prefsIds.contains(id));
                        widgets.add(cardDetails);
                        break;
                    case 14:
                        generalExpenseBudget.setEnabled(hasLocalStateAccess && prefsIds.contains(id));
                        widgets.add(generalExpenseBudget);
                        break;
                    case 15:
                        generalIncomeBudget.setEnabled(hasLocalStateAccess && prefsIds.contains(id));
                        widgets.add(generalIncomeBudget);
                        break;
                    case 16:
                        cashFlow.setEnabled(prefsIds.contains(id));
                        widgets.add(cashFlow);
                        break;
                    case 17:
                        cashFlowBudgets.setEnabled(hasLocalStateAccess && prefsIds.contains(id));
                        widgets.add(cashFlowBudgets);
                        break;
                    case 18:
                        latestExpenses.setEnabled(prefsIds.contains(id));
                        widgets.add(latestExpenses);
                        break;
                    case 19:
                        accountCategorySummary.setEnabled(hasSavingsAccess && prefsIds.contains(id));
                        widgets.add(accountCategorySummary);
                        break;
                    case 20:
                        accountCategoryBalance.setEnabled(hasSavingsAccess && prefsIds.contains(id));
                        widgets.add(accountCategoryBalance);
                        break;
                    case 21:
                        overview.setEnabled(prefsIds.contains(id));
                        widgets.add(overview);
                        break;
                    case 22:
                        monthlySavings.setEnabled(prefsIds.contains(id));
                        widgets.add(monthlySavings);
                        break;
                    case 23:
                        dreamsAndGoals.setEnabled(hasSavingsAccess && prefsIds.contains(id));
                        widgets.add(dreamsAndGoals);
                        break;
                    case 24:
                        economicIndicators.setEnabled(prefsIds.contains(id));
                        widgets.add(economicIndicators);
                        break;
                    case 25:
                        quotes.setEnabled(prefsIds.contains(id));
                        widgets.add(quotes);
                        break;
                    case 26:
                        latestIncomes.setEnabled(prefsIds.contains(id));
                        widgets.add(latestIncomes);
                        break;
                    case 27:
                        incomesVsExpenses.setEnabled(prefsIds.contains(id));
                        widgets.add(incomesVsExpenses);
                        break;
                    case 28:
                        pendingTransactions.setEnabled(prefsIds.contains(id));
                        widgets.add(pendingTransactions);
                        break;
                    default:
                        break;
                }
            }
        } catch(Exception e) {
            // On any failure, such as a malformed id, the exception is reported, both keys are
            // overwritten with the defaults, and loading runs again against the values just
            // written.
            FirebaseCrashlytics.getInstance().recordException(e);
            resetPreferences();
            return loadWidgets();
        }
        return widgets;
    }

    /**
     * Overwrites both preference keys of the current profile with the default selection and the
     * default order.
     */
    public static void resetPreferences() {
        Prefs.putString(ProfileManager.getInstance().getProfileKey("widgets_resumo"), defaultSelectedIds());
        Prefs.putString(ProfileManager.getInstance().getProfileKey("widgets_resumo_ordered"), defaultOrderIds());
    }

    /**
     * Enabled ids, in list order, become the selection. The stored order is those enabled ids
     * followed by the disabled ones, so the next load shows all enabled widgets ahead of the
     * disabled ones.
     */
    public static void saveWidgets(List<WidgetResumo> widgets) {
        StringBuilder sb = new StringBuilder();
        StringBuilder sb1 = new StringBuilder();
        for(int i = 0; i < widgets.size(); i++) {
            WidgetResumo widget = widgets.get(i);
            if(widget.isEnabled()) {
                sb.append(widget.getId());
            } else {
                sb1.append(widget.getId());
            }
            // A comma goes into a builder only when the next widget belongs to that same builder
            // and it already holds an id, which prevents a leading comma. For example, enabled 5,
            // disabled 3, enabled 7 gives the selection 5,7 and the order 5,7,3.
            if(i < widgets.size() - 1) {
                WidgetResumo next = widgets.get(i + 1);
                if(next.isEnabled() && sb.length() > 0) {
                    sb.append(",");
                } else if(!next.isEnabled() && sb1.length() > 0) {
                    sb1.append(",");
                }
            }
        }
        String ids = sb.toString();
        String idsOrdered = sb1.toString();
        Prefs.putString(ProfileManager.getInstance().getProfileKey("widgets_resumo"), ids);
        // With nothing enabled, the order is written with a leading comma and the selection as an
        // empty string; loadWidgets skips the empty piece this leaves.
        Prefs.putString(ProfileManager.getInstance().getProfileKey("widgets_resumo_ordered"), ids + (TextUtils.isEmpty(idsOrdered)? "" : "," + idsOrdered));
    }

    /**
     * Returns this so a flag change can be chained onto other calls.
     */
    public WidgetResumo setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public int getId() {
        return id;
    }

    /**
     * Equality depends only on the id, so any instance with the same id matches a shared static
     * instance in a list lookup.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof WidgetResumo && ((WidgetResumo) obj).getId() == getId();
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * String conversion yields the localized title resolved at construction.
     */
    @Override
    public String toString() {
        return title;
    }

}
