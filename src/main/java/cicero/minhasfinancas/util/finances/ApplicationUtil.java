/*
 * Wipes a profile's financial data on a worker thread. clearUserData deletes accounts, expenses,
 * incomes, transfers, credit cards and report filters in every call, and categories, budgets and
 * dreams depending on the keep flags, each through a short-lived data-access object disposed or
 * released right after its delete. A null profileId also removes the non-current profiles, resets
 * widget preferences and sequences and recreates default categories for the current profile.
 * resetData and deleteProfileData both delegate to it.
 */
package cicero.minhasfinancas.util.finances;

import androidx.annotation.WorkerThread;

import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.bll.Sonhos;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.dal.CategoriasConta;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.FiltrosRelatorios;
import cicero.minhasfinancas.dal.Orcamentos;
import cicero.minhasfinancas.dal.Profiles;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.dal.Transferencias;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.entity.system.WidgetResumo;
import cicero.minhasfinancas.manager.ProfileManager;

public class ApplicationUtil {

    /**
     * Must run off the UI thread, as the annotation states; the flags can spare only categories,
     * budgets and dreams.
     */
    @WorkerThread
    public static void clearUserData(Integer profileId,
                                     boolean keepCategories,
                                     boolean keepBudgets,
                                     boolean keepDreams) {
        Contas accountDAL = new Contas();
        accountDAL.deleteByProfile(profileId);
        accountDAL.dispose();

        Despesas despesasDAL = new Despesas();
        despesasDAL.deleteAllForProfile(profileId);
        despesasDAL.dispose();

        Receitas receitasDAL = new Receitas();
        receitasDAL.excluirTodasDoPerfil(profileId);
        receitasDAL.dispose();

        Transferencias transferenciasDAL = new Transferencias();
        transferenciasDAL.deleteAllByProfile(profileId);
        transferenciasDAL.dispose();

        // Dropping categories covers expense and income categories, their subcategories and
        // account categories together.
        if (!keepCategories) {
            CategoriasDespesa categoriasDespesaBLL = new CategoriasDespesa();
            categoriasDespesaBLL.deleteCategoriasByProfile(profileId);
            categoriasDespesaBLL.release();

            SubcategoriasDespesas subcategoriasDespesasDAL = new SubcategoriasDespesas();
            subcategoriasDespesasDAL.deleteByProfile(profileId);
            subcategoriasDespesasDAL.dispose();

            CategoriasReceita categoriasReceitasDAL = new CategoriasReceita();
            categoriasReceitasDAL.deleteByProfile(profileId);
            categoriasReceitasDAL.dispose();

            SubcategoriasReceitas subcategoriasDAL = new SubcategoriasReceitas();
            subcategoriasDAL.deleteByProfile(profileId);
            subcategoriasDAL.dispose();

            CategoriasConta categoriasContasDAL = new CategoriasConta();
            categoriasContasDAL.deleteByProfile(profileId);
            categoriasContasDAL.dispose();
        }

        CartoesCredito cartoesCreditoDAL = new CartoesCredito();
        cartoesCreditoDAL.deleteByProfile(profileId);
        cartoesCreditoDAL.dispose();

        // Budgets go when either budgets or categories are not kept, e.g. keepBudgets true with
        // keepCategories false still deletes them.
        if (!keepBudgets || !keepCategories) {
        Orcamentos orcamentosDAL = new Orcamentos();
            orcamentosDAL.deleteAllBudgets(profileId);
        orcamentosDAL.dispose();
        }

        if (!keepDreams) {
            Sonhos sonhosBLL = new Sonhos();
            sonhosBLL.deleteSonhosByProfile(profileId);
            sonhosBLL.release();
        }

        FiltrosRelatorios filtrosRelatoriosDAL = new FiltrosRelatorios();
        filtrosRelatoriosDAL.deleteByProfile(profileId);
        filtrosRelatoriosDAL.dispose();

        // Only resetData can reach this branch with null; deleteProfileData takes an int, so its
        // id is boxed and never null.
        if (profileId == null) {
            Profiles perfilDAL = new Profiles();
            perfilDAL.deleteNonCurrent();
            perfilDAL.dispose();

            WidgetResumo.resetPreferences();
            // Defaults are recreated after the sequences reset: income and expense defaults only
            // when categories were dropped, account categories in every case.
            DatabaseUpdater.resetSequences();

            if (!keepCategories) {
                DatabaseUpdater.createDefaultExpenseCategories(ProfileManager.getInstance().getProfileId(), true);
                DatabaseUpdater.createDefaultIncomeCategories(ProfileManager.getInstance().getProfileId(), true);
            }
            DatabaseUpdater.createDefaultAccountCategories(ProfileManager.getInstance().getProfileId(), true);
        }

        // Runs once, after all deletions have finished.
        DatabaseUpdater.vacuum();
    }

    @WorkerThread
    public static void resetData(Integer profileId, boolean keepCategories, boolean keepBudgets, boolean keepDreams) {
        clearUserData(profileId, keepCategories, keepBudgets, keepDreams);
    }

    @WorkerThread
    public static void deleteProfileData(int profileId, boolean keepCategories, boolean keepBudgets, boolean keepDreams) {
        clearUserData(profileId, keepCategories, keepBudgets, keepDreams);
    }
}
