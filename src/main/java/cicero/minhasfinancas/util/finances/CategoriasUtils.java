/*
 * Finds or creates the special expense categories and subcategories used for credit-card
 * bookkeeping, plus default "other" subcategories for expenses and incomes, and rewrites stored
 * "other" names into the current language. Each getOrCreate method looks a record up through the
 * caller's data-access object, and only when nothing is found builds one with a localized name, a
 * fixed colour and the profile id, inserts it and returns it. The caller owns the passed DAL and
 * its lifetime; the wrapper methods delegate to the shared helper or to the category getters.
 */
package cicero.minhasfinancas.util.finances;

import android.content.Context;

import androidx.annotation.WorkerThread;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.Database;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.dal.base.DataAccessLayerBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaReceita;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

public class CategoriasUtils {
    /**
     * The lookup key is the localized string, so the name matched depends on the device language
     * at call time.
     */
    public static CategoriaDespesa getOrCreateEncargosCategory(Context context, int profileId,
                                                               CategoriasDespesa categoriasDespesaDAL)  {
        CategoriaDespesa categoria = categoriasDespesaDAL.findCategoriaByName(profileId,
                context.getString(R.string.encargos));
        if (categoria == null) {
            categoria = new CategoriaDespesa();
            categoria.setNome(context.getString(R.string.encargos));
            categoria.setCor(context.getResources().getColor(R.color.red_400));
            // setNaoMostrarOrcamentos(true) is set on both generated categories, this one and the
            // estornos one.
            categoria.setNaoMostrarOrcamentos(true);
            categoria.setProfileId(profileId);
            // Inserted only on a miss, so repeated calls with the same profile and name return the
            // stored row instead of adding another.
            categoriasDespesaDAL.insertCategoria(categoria);
        }

        return categoria;
    }

    /**
     * Mirrors the encargos getter with a light-blue colour; both search by name within profileId.
     */
    public static CategoriaDespesa getOrCreateEstornosCategory(Context context, int profileId,
                                                               CategoriasDespesa categoriasDespesaDAL) {
        CategoriaDespesa categoria = categoriasDespesaDAL.findCategoriaByName(profileId,
                context.getString(R.string.estornos));
        if (categoria == null) {
            categoria = new CategoriaDespesa();
            categoria.setNome(context.getString(R.string.estornos));
            categoria.setNaoMostrarOrcamentos(true);
            categoria.setCor(context.getResources().getColor(R.color.light_blue_500));
            categoria.setProfileId(profileId);

            categoriasDespesaDAL.insertCategoria(categoria);
        }

        return categoria;
    }

    /**
     * Subcategory lookup keys on category id and name only; profileId is written onto new records
     * but not used in the search.
     */
    public static SubcategoriaDespesa getOrCreateAdiantamentoSubcategory(Context context,
                                                                         int profileId,
                                                                         int id_categoria,
                                                                         SubcategoriasDespesas subcategoriasDespesasDAL) {
        // The name is resolved once and used both for the lookup and for the new record, so the
        // two cannot differ.
        String subcategoryName = context.getString(R.string.adiantamento_fatura);
        SubcategoriaDespesa adiantamento = subcategoriasDespesasDAL.findByNome(id_categoria, subcategoryName);
        if (adiantamento == null) {
            adiantamento = new SubcategoriaDespesa();
            adiantamento.setNome(subcategoryName);
            adiantamento.setCor(context.getResources().getColor(R.color.receitaColor));
            adiantamento.setIdCategoria(id_categoria);
            adiantamento.setProfileId(profileId);

            subcategoriasDespesasDAL.insertSubcategoria(adiantamento);
        }

        return adiantamento;
    }

    public static SubcategoriaDespesa getOrCreateDescontoSubcategory(Context context,
                                                                     int profileId,
                                                                     int categoriaId,
                                                                     SubcategoriasDespesas subcategoriasDespesasDAL) {
        // Green sets the discount subcategory apart from the advance one, which uses receitaColor.
        String subcategoryName = context.getString(R.string.desconto_antecipacao);
        SubcategoriaDespesa desconto = subcategoriasDespesasDAL.findByNome(categoriaId, subcategoryName);
        if (desconto == null) {
            desconto = new SubcategoriaDespesa();
            desconto.setNome(subcategoryName);
            desconto.setCor(context.getResources().getColor(R.color.green_500));
            desconto.setIdCategoria(categoriaId);
            desconto.setProfileId(profileId);

            subcategoriasDespesasDAL.insertSubcategoria(desconto);
        }

        return desconto;
    }

    public static SubcategoriaDespesa getOrCreateOutrosDespesaSubcategory(Context context,
                                                                          int profileId,
                                                                          int categoriaId,
                                                                          SubcategoriasDespesas subcategoriasDespesasDAL) {
        // Unlike the named lookups, the "other" subcategory is found by findOutros on the category
        // alone, not by the localized name.
        SubcategoriaDespesa subcategoria = subcategoriasDespesasDAL.findOutros(categoriaId);
        if (subcategoria == null) {
            subcategoria = new SubcategoriaDespesa();
            subcategoria.setNome(context.getString(R.string.outros));
            subcategoria.setCor(context.getResources().getColor(R.color.grey_600));
            subcategoria.setIdCategoria(categoriaId);
            subcategoria.setProfileId(profileId);

            subcategoriasDespesasDAL.insertSubcategoria(subcategoria);
        }

        return subcategoria;
    }

    public static SubcategoriaDespesa getOrCreateReajusteSubcategory(Context context,
                                                                     int profileId,
                                                                     int categoriaId,
                                                                     SubcategoriasDespesas subcategoriasDespesasDAL) {
        // Same find-or-insert shape as the advance subcategory, differing only in the name
        // resource and the orange colour.
        String subcategoryName = context.getString(R.string.reajsute_fatura);
        SubcategoriaDespesa adiantamento = subcategoriasDespesasDAL.findByNome(categoriaId, subcategoryName);
        if (adiantamento == null) {
            adiantamento = new SubcategoriaDespesa();
            adiantamento.setNome(subcategoryName);
            adiantamento.setCor(context.getResources().getColor(R.color.orange_500));
            adiantamento.setIdCategoria(categoriaId);
            adiantamento.setProfileId(profileId);

            subcategoriasDespesasDAL.insertSubcategoria(adiantamento);
        }

        return adiantamento;
    }

    public static SubcategoriaReceita getOrCreateOutrosReceitaSubcategory(Context context,
                                                                          int profileId,
                                                                          int categoriaId,
                                                                          SubcategoriasReceitas subcategoriasReceitas) {
        // Income counterpart of the expense "other" getter, found through findDefaultSubcategoria
        // and inserted through the income DAL.
        SubcategoriaReceita subcategoria = subcategoriasReceitas.findDefaultSubcategoria(categoriaId);
        if (subcategoria == null) {
            subcategoria = new SubcategoriaReceita();
            subcategoria.setNome(context.getString(R.string.outros));
            subcategoria.setCor(context.getResources().getColor(R.color.grey_600));
            subcategoria.setIdCategoria(categoriaId);
            subcategoria.setProfileId(profileId);

            subcategoriasReceitas.insertSubcategoria(subcategoria);
        }

        return subcategoria;
    }

    @WorkerThread
    public static void fixDefaultCategoryNames() {
        // One Database object serves all five updates and is disposed in finally.
        DataAccessLayerBase database = new Database();
        try {
            // tables and columns are parallel arrays: index i pairs a table with the name column
            // it updates, e.g. cat_deposito with descricao, so both must keep the same length and
            // order.
            String[] tables = new String[]{
                    "cat_despesas", "cat_deposito", "subcat_despesas", "subcat_receitas", "tipos_ganho"
            };
            String[] columns = new String[]{
                    "nome", "descricao", "nome", "nome", "descricao"
            };

            // single quotes are doubled so the localized name stays inside the SQL literal
            String nameToUpdate = App.getInstance().getString(R.string.outros).replace("'", "''");
            // Each statement sets the column to the current localized name where it holds any of
            // the three literal variants; rows holding other text are untouched.
            for (int i = 0; i < tables.length; ++i) {
                // For index 2 the command reads: update subcat_despesas set nome = '<localized
                // name>' WHERE nome in ('Outros', 'Otros', 'Others').
                database.executeCommand(false,
                        String.format(Locale.getDefault(),
                                "update %s set %s = '%s' WHERE %s in ('Outros', 'Otros', 'Others')",
                                tables[i], columns[i], nameToUpdate, columns[i]));
            }
        } catch (Exception ex) {
            // Any failure is reported to Crashlytics and swallowed; statements already run before
            // it are not undone here.
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            // dispose runs on success and failure alike.
            database.dispose();
        }
    }

    /**
     * Alias that returns the same category as getOrCreateEstornosCategory.
     */
    public static CategoriaDespesa getCategoriaEstorno(Context context, int profileId,
                                                       CategoriasDespesa categoriasDespesaDAL) {
        return getOrCreateEstornosCategory(context, profileId, categoriasDespesaDAL);
    }

    public static SubcategoriaDespesa getSubcategoriaEstorno(Context context, int profileId, int categoriaId,
                                                             SubcategoriasDespesas subcategoriasDespesasDAL) {
        // The singular estorno string names this subcategory, distinct from the plural estornos
        // used for the parent category.
        return getOrCreateNamedSubcategory(context, profileId, categoriaId, subcategoriasDespesasDAL,
                context.getString(R.string.estorno), R.color.light_blue_500);
    }

    public static SubcategoriaDespesa getOrCreatePagamentoSubcategory(Context context, int profileId, int categoriaId,
                                                                      SubcategoriasDespesas subcategoriasDespesasDAL) {
        // The payments subcategory shares receitaColor with the advance subcategory.
        return getOrCreateNamedSubcategory(context, profileId, categoriaId, subcategoriasDespesasDAL,
                context.getString(R.string.pagamentos), R.color.receitaColor);
    }

    public static SubcategoriaDespesa getOrCreateRotativoSubcategory(Context context, int profileId, int categoriaId,
                                                                     SubcategoriasDespesas subcategoriasDespesasDAL) {
        // Uses red_400, the same colour as the encargos category.
        return getOrCreateNamedSubcategory(context, profileId, categoriaId, subcategoriasDespesasDAL,
                context.getString(R.string.rotativo), R.color.red_400);
    }

    /**
     * Shared find-or-insert used by the three wrappers above: looks up subcategoryName within
     * categoriaId and, on a miss, builds it with the colour resolved from colorRes and the given
     * profile id, inserts it through the caller's DAL and returns it.
     */
    private static SubcategoriaDespesa getOrCreateNamedSubcategory(Context context, int profileId, int categoriaId,
                                                                   SubcategoriasDespesas subcategoriasDespesasDAL,
                                                                   String subcategoryName, int colorRes) {
        SubcategoriaDespesa subcategoria = subcategoriasDespesasDAL.findByNome(categoriaId, subcategoryName);
        if (subcategoria == null) {
            subcategoria = new SubcategoriaDespesa();
            subcategoria.setNome(subcategoryName);
            subcategoria.setCor(context.getResources().getColor(colorRes));
            subcategoria.setIdCategoria(categoriaId);
            subcategoria.setProfileId(profileId);

            subcategoriasDespesasDAL.insertSubcategoria(subcategoria);
        }
        return subcategoria;
    }
}
