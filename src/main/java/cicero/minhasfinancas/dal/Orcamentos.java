/*
 * Manages budgets (orcamentos) for expense or income categories and subcategories, plus one row
 * per budget and month in orcamentos_mensal that holds the goal and the realized amounts. The
 * create methods mark the category or subcategory as budgeted. They then hand the entity to
 * saveOrcamento, which inserts the main row and, through saveMonthly, the first monthly row.
 * Listing builds SQL from a named template, splices in a filter clause and a date-reference
 * fragment, maps each row with readOrcamento and, when a per-profile preference is on, fills the
 * general budget (category -1) with the totals of the other rows. Lookups, monthly edits and the
 * over-budget alert all go through these listing methods, and most writes end with a broadcast.
 */
package cicero.minhasfinancas.dal;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.base.DataAccessLayerBase;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.data.DbCommand;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroOrcamento;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.FiltroUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.array.ArrayList;
import cicero.minhasfinancas.util.date.DateUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;

public class Orcamentos extends DataAccessLayerBase{

    public Orcamentos() {
        super("orcamentos");
    }

    /**
     * Replaces the monthly row of one budget for the calendar month of data. It deletes any
     * existing row in that month first, so repeated saves for the same month leave a single row,
     * then inserts the new values with the SalvarMensal template.
     */
    private void saveMonthly(Orcamento orcamento, java.util.Date data){
        DbCommand cmd = getCommand(false);

        // Both sides are reduced to 'start of month', so a row stored on the 1st matches a data on
        // the 20th of the same month.
        cmd.setSql("delete from orcamentos_mensal where date(data, 'start of month') = date(:data, 'start of month') and id = :id");
        cmd.setLongParameter(":id", orcamento.getId());
        cmd.setDateTimeParameter(":data", data);
        cmd.execute();

        cmd = getCommand(false);
        cmd.setSql(loadSql("SalvarMensal"));
        cmd.setLongParameter(":id", orcamento.getId());
        // The secondary realized amount goes to :pend and the primary one to :efet, the same
        // pairing readOrcamento uses when reading the pend and efet columns.
        cmd.setDoubleParameter(":pend", orcamento.getRealizadoSecundario());
        cmd.setDoubleParameter(":efet", orcamento.getRealizadoPrincipal());
        // Stores 0.0 instead of the goal whenever subcategories are summed, the same rule
        // saveOrcamento applies to the main row.
        cmd.setDoubleParameter(":meta", orcamento.isSomarSubcategorias() ? 0.0 : orcamento.getMeta());
        // The date is normalized to day 1 of the month, so this row matches the month test used by
        // the delete above.
        cmd.setLocalDateTimeParameter(":data", DateUtils.toLocalDate(data).withDayOfMonth(1));
        cmd.execute();
    }

    /**
     * Returns the latest data_criacao among category-level budgets of the given type, or null. An
     * aggregate with no matching rows still yields one row with a null dt, which getDateOrNull
     * turns into null. Neither profile nor data_exclusao is checked here.
     */
    public java.util.Date getLastCategoryCreationDate(Orcamento.Tipo tipo, int categoriaId){
        // The ifnull pair treats a null, empty or zero idsubcategoria as a category-level budget,
        // the same test the other category lookups use.
        final String sql = "select max(data_criacao) as dt from orcamentos where idcategoria = " + categoriaId + " and tipo = '" + tipo + "' AND (ifnull(idsubcategoria, '') = '' OR ifnull(idsubcategoria, 0) = 0)";
        DataReader reader = createCommand(false, sql).openReader();
        java.util.Date dataCriacao = reader.read() ? reader.getDateOrNull("dt") : null;
        reader.close();

        return dataCriacao;
    }

    /**
     * A null or 0 subcategory falls back to the category-level lookup; any other value must match
     * idsubcategoria exactly.
     */
    public java.util.Date getLastCreationDate(Orcamento.Tipo tipo, int idCategoria, Integer idSubcategoria){
        if(idSubcategoria == null || idSubcategoria == 0){
            return getLastCategoryCreationDate(tipo, idCategoria);
        }

        final String sql = "select max(data_criacao) as dt from orcamentos where idcategoria = " + idCategoria + " and tipo = '" + tipo + "' AND idsubcategoria = " + idSubcategoria;
        DataReader reader = createCommand(false, sql).openReader();
        java.util.Date dataCriacao = reader.read() ? reader.getDateOrNull("dt") : null;
        reader.close();

        return dataCriacao;
    }

    /**
     * Returns the id of the category-level budget of this type in the given profile, or null when
     * no row matches. If several rows match, the first one read wins.
     */
    public Integer findCategoryId(int profileId, Orcamento.Tipo tipo, int categoryId){
        final String sql = "select id from orcamentos where idcategoria = " + categoryId + " AND profile_id = " + profileId + " and tipo = '" + tipo + "' AND (ifnull(idsubcategoria, '') = '' OR ifnull(idsubcategoria, 0) = 0)";
        DataReader reader = createCommand(false, sql).openReader();
        Integer id = reader.read() ? reader.getInteger("id") : null;
        reader.close();

        return id;
    }

    /**
     * A null or 0 subcategory delegates to findCategoryId; otherwise the budget must match
     * category, subcategory, type and profile.
     */
    public Integer findBudgetId(int profileId, Orcamento.Tipo tipo, int categoryId, Integer subcategoryId){
        if(subcategoryId == null || subcategoryId == 0){
            return findCategoryId(profileId, tipo, categoryId);
        }

        final String sql = "select id from orcamentos where idcategoria = " + categoryId + " and tipo = '" + tipo + "' AND idsubcategoria = " + subcategoryId + " AND profile_id = " + profileId;
        DataReader reader = createCommand(false, sql).openReader();
        Integer id = reader.read() ? reader.getInteger("id") : null;
        reader.close();

        return id;
    }

    // Profile-specific
    public boolean existsCategoryBudget(int profileId, Orcamento.Tipo tipo, int categoriaId){
        // Only active budgets count here (data_exclusao null). Category id and type are bound as
        // parameters, while the profile id is appended into the SQL text.
        DbCommand cmd = getCommand(true);
        cmd.setSql("select ifnull(count(*),0) from orcamentos where idcategoria = :idcategoria and tipo = :tipo AND (ifnull(idsubcategoria, '') = '' OR ifnull(idsubcategoria, 0) = 0) AND orcamentos.data_exclusao IS NULL  AND profile_id = " + profileId);
        cmd.setIntegerParameter(":idcategoria", categoriaId);
        cmd.setStringParameter(":tipo", tipo.name());

        // The count comes from column 0; ifnull keeps the result at 0 rather than null.
        int count = cmd.getInteger(0);

        return count > 0;
    }

    // Profile-specific
    public boolean existsBudget(int profileId, Orcamento.Tipo tipo, int categoriaId, Integer subcategoriaId){
        // Uses the same null-or-zero rule as the other lookups to decide between a category-level
        // and a subcategory check.
        if(subcategoriaId == null || subcategoriaId == 0){
            return existsCategoryBudget(profileId, tipo, categoriaId);
        }

        String sql = "select ifnull(count(*),0) from orcamentos where idcategoria = " +
                categoriaId + " and tipo = '" +
                tipo.name() + "' AND  idsubcategoria = " +
                subcategoriaId + " AND profile_id = " + profileId + " AND orcamentos.data_exclusao IS NULL";
        return executeIntQuery(true, sql) > 0;
    }

    // Profile-specific
    public boolean hasExpenseSummaryDisplayed(int profileId){
        // A budget counts only when exibir_resumo is 'S'; a null value is read as 'N'.
        // Soft-deleted rows are not filtered out.
        Integer count = executeIntQuery(true, "select count(*) from orcamentos where tipo = 'DESPESA' and ifnull(exibir_resumo, 'N') = 'S' AND profile_id = " + profileId);
        // The null test comes before unboxing, so a null count gives false instead of a
        // NullPointerException.
        return count != null && count > 0;
    }

    // Profile-specific
    public boolean hasIncomeSummaryDisplayed(int profileId){
        Integer count = executeIntQuery(true, "select count(*) from orcamentos where tipo = 'RECEITA' and ifnull(exibir_resumo, 'N') = 'S' AND profile_id = " + profileId);
        return count != null && count > 0;
    }

    /**
     * Any type other than DESPESA, including null, goes to the income listing.
     */
    public List<Orcamento> listByFilter(FiltroOrcamento filtro){
        if(filtro.getTipo() == Orcamento.Tipo.DESPESA){
            return listExpenseBudgets(filtro);
        }else{
            return listIncomeBudgets(filtro);
        }
    }

    public List<Orcamento> listExpenseBudgets(FiltroOrcamento filtro){
        // Chooses one of three templates. The subcategory flag takes precedence over the summary
        // flag; with neither set, category rows are listed.
        String sql = loadSql(filtro.isSubcategorias() ? "ListarOrcamentosSubcategoriasDespesas" :
                (filtro.isResumo() ? "ListarOrcamentosResumoDespesas" : "ListarOrcamentosCategoriasDespesas"));

        StringBuilder paramsBuilder = new StringBuilder();
        // Single quotes in the description are doubled so the text stays inside the LIKE literal,
        // e.g. it's becomes it''s.
        if(!TextUtils.isEmpty(filtro.getDescricao()))
            paramsBuilder.append(" and descricao like '%")
                    .append(filtro.getDescricao().replace("'", "''"))
                    .append("%' ");

        if(filtro.isExibirResumo())
            paramsBuilder.append(" and orc_exibir_resumo = 'S'");

        if(filtro.isNotifyOver())
            paramsBuilder.append(" and notify_over = 'S'");

        if(filtro.isSomenteComMeta())
            paramsBuilder.append(" and orc_meta > 0");

        // A given category scopes the rows by itself and no profile clause is added. The
        // subcategory filter only applies together with a category.
        if(filtro.getIdCategoria() != null){
            paramsBuilder.append(" and id_cat = ").append(filtro.getIdCategoria());
            if(filtro.getIdSubcategoria() != null){
                paramsBuilder.append(" and id_subcat = ").append(filtro.getIdSubcategoria());
            }
        }else{
            // Without a category, rows are limited to the resolved profile unless every profile
            // was requested.
            if(!filtro.isTodosPerfis()){
                paramsBuilder.append(" AND profile_id = ").append(FiltroUtil.resolveProfileId(filtro));
            }
        }

        // excluirGeral takes precedence: with both flags set, only the general row is excluded.
        if(filtro.isExcluirGeral())
            paramsBuilder.append(" and id_cat != -1");
        else{
            if(filtro.isSomenteGeral())
                paramsBuilder.append(" and id_cat = -1");
        }

        if(filtro.isSomenteAtivos())
            paramsBuilder.append(" and data_exclusao is null");

        // The template must contain the {param_data_ref} and {params} placeholders. If one is
        // missing, replace leaves the text as it was and that part of the filter has no effect.
        sql = sql.replace("{param_data_ref}", loadSql("DataReferenciaDespesas.sql"));
        sql = sql.replace("{params}", paramsBuilder.toString());

        DbCommand cmd = createCommand(true, sql);
        // Binds "E" when the filter carries no date reference.
        cmd.setStringParameter(":data_referencia", filtro.getDateReference() != null ? filtro.getDateReference().getId() : "E");
        cmd.setDateTimeParameter(":datainicio", filtro.getStartDate());

        List<Orcamento> orcamentos = new ArrayList<>();
        DataReader reader = cmd.openReader();

        Orcamento orcamento;
        // This per-profile preference, true by default, decides whether the general budget shows
        // the sum of the other rows returned by this query.
        boolean sum = Prefs.getBoolean(ProfileManager.getInstance().getProfileKey("ORCAMANETOS_GERAL_SOMAR_TODOS_DESP"), true);
        Orcamento resumo = null;
        double meta = 0.0, pend = 0.0, efet = 0.0;
        // Worked example with summing on: row A has meta 100, efet 40, pend 10; row B has meta 50,
        // efet 20, pend 5. The general row ends with meta 150, efet 60, pend 15. Only rows in this
        // result are added, so narrower filters give smaller totals. The general row is never
        // added to itself, and if several appear, the last one read is kept.
        while(reader.read()) {
            orcamento = readOrcamento(reader);
            orcamentos.add(orcamento);

            if (orcamento.isIdCategoriaNegativo()) {
                orcamento.setSomarTodos(sum);
                resumo = orcamento;
            } else {
                if (sum) {
                    meta += orcamento.getMeta();
                    efet += orcamento.getRealizadoPrincipal();
                    pend += orcamento.getRealizadoSecundario();
                }
            }
        }
        reader.close();

        // The totals replace the general row's stored goal and realized values only when summing
        // is on; otherwise it keeps the values read from the database.
        if(resumo != null && resumo.isIdCategoriaNegativo() && sum){
            resumo.setMeta(meta);
            resumo.setRealizadoPrincipal(efet);
            resumo.setRealizadoSecundario(pend);
        }

        return orcamentos;
    }

    public List<Orcamento> listIncomeBudgets(FiltroOrcamento filtro){
        // Mirrors listExpenseBudgets with the income templates, the DataReferenciaReceitas
        // fragment and the _REC preference. A filter added to one method is not seen by the other.
        String sql = loadSql(filtro.isSubcategorias() ? "ListarOrcamentosSubcategoriasReceitas" :
                (filtro.isResumo() ? "ListarOrcamentosResumoReceitas" : "ListarOrcamentosCategoriasReceitas"));

        StringBuilder paramsBuilder = new StringBuilder();
        if(!TextUtils.isEmpty(filtro.getDescricao()))
            paramsBuilder.append(" and descricao like '%")
                    .append(filtro.getDescricao().replace("'", "''"))
                    .append("%' ");

        if(filtro.isExibirResumo())
            paramsBuilder.append(" and orc_exibir_resumo = 'S'");

        if(filtro.isNotifyOver())
            paramsBuilder.append(" and notify_over = 'S'");

        if(filtro.isSomenteComMeta())
            paramsBuilder.append(" and orc_meta > 0");

        if(filtro.getIdCategoria() != null){
            paramsBuilder.append(" and id_cat = ").append(filtro.getIdCategoria());
            if(filtro.getIdSubcategoria() != null){
                paramsBuilder.append(" and id_subcat = ").append(filtro.getIdSubcategoria());
            }
        }else{
            if(!filtro.isTodosPerfis()){
                paramsBuilder.append(" AND profile_id = ").append(FiltroUtil.resolveProfileId(filtro));
            }
        }

        if(filtro.isExcluirGeral())
            paramsBuilder.append(" and id_cat != -1");
        else{
            if(filtro.isSomenteGeral())
                paramsBuilder.append(" and id_cat = -1");
        }

        if(filtro.isSomenteAtivos())
            paramsBuilder.append(" and data_exclusao is null");

        sql = sql.replace("{param_data_ref}", loadSql("DataReferenciaReceitas.sql"));
        sql = sql.replace("{params}", paramsBuilder.toString());

        List<Orcamento> orcamentos = new ArrayList<>();

        DbCommand cmd = createCommand(true, sql);
        cmd.setStringParameter(":data_referencia", filtro.getDateReference() != null ? filtro.getDateReference().getId() : "E");
        cmd.setDateTimeParameter(":datainicio", filtro.getStartDate());

        Orcamento orcamento;
        DataReader reader = cmd.openReader();
        // Uses the income counterpart of the summing preference; it is independent of the expense
        // one.
        boolean sum = Prefs.getBoolean(ProfileManager.getInstance().getProfileKey("ORCAMANETOS_GERAL_SOMAR_TODOS_REC"), true);
        Orcamento resumo = null;
        double meta = 0.0, pend = 0.0, efet = 0.0;
        while(reader.read()){
            orcamento = readOrcamento(reader);
            orcamentos.add(orcamento);

            if(orcamento.isIdCategoriaNegativo()){
                orcamento.setSomarTodos(sum);
                resumo = orcamento;
            }else{
                if(sum) {
                    meta += orcamento.getMeta();
                    efet += orcamento.getRealizadoPrincipal();
                    pend += orcamento.getRealizadoSecundario();
                }
            }
        }
        reader.close();

        // As on the expense side, the totals overwrite the general row only when summing is on.
        if(resumo != null && resumo.isIdCategoriaNegativo() && sum){
            resumo.setMeta(meta);
            resumo.setRealizadoPrincipal(efet);
            resumo.setRealizadoSecundario(pend);
        }

        return orcamentos;
    }

    /**
     * Returns, for the expense budget of a category or subcategory, a map from week_day to qtd for
     * the month containing dataReferencia.
     */
    public HashMap<Integer, Integer> getExpenseWeekdayCounts(java.util.Date dataReferencia, int idCategoria, Integer idSubcategoria, Filtro.DataReferencia dataReferenciaOrcamento){
        return loadWeekdayCounts(dataReferencia, idCategoria, idSubcategoria, true, dataReferenciaOrcamento);
    }

    public HashMap<Integer, Integer> getIncomeWeekdayCounts(java.util.Date dataReferencia, int idCategoria, Integer idSubcategoria, Filtro.DataReferencia dataReferenciaOrcamento){
        return loadWeekdayCounts(dataReferencia, idCategoria, idSubcategoria, false, dataReferenciaOrcamento);
    }

    /**
     * Both public variants land here; despesa selects the expense or income count template and the
     * matching date-reference fragment.
     */
    private HashMap<Integer, Integer> loadWeekdayCounts(java.util.Date dataReferencia, int idCategoria, Integer idSubcategoria, boolean despesa, Filtro.DataReferencia dataReferenciaOrcamento){
        DbCommand cmd = getCommand(false);
        cmd.setSql(loadSql(despesa ? "QtdDiasDespesas" : "QtdDiasReceitas"));
        // The date-reference fragment is spliced into the SQL text before any parameter is bound,
        // so parameters inside the fragment are bound as well.
        cmd.setSql(cmd.getSql().replace("{param_data_ref}", loadSql(despesa ? "DataReferenciaDespesas.sql" : "DataReferenciaReceitas.sql")));
        cmd.setStringParameter(":data_referencia", dataReferenciaOrcamento.getId());
        cmd.setIntegerParameter(":id_categoria", idCategoria);
        cmd.setIntegerParameter(":id_subcategoria", idSubcategoria);
        // The date type is always 'E', whatever date reference is chosen.
        cmd.setCharParameter(":tipo_data", 'E');
        // Counting starts on day 1 of the month that contains dataReferencia.
        cmd.setLocalDateTimeParameter(":datainicio", DateUtils.toLocalDate(dataReferencia).withDayOfMonth(1));

        DataReader reader = cmd.openReader();
        HashMap<Integer, Integer> result = new HashMap<>();
        // Weekdays with no row are absent from the map. A repeated week_day value would overwrite
        // the earlier count.
        while(reader.read())
            result.put(reader.getInt("week_day"), reader.getInt("qtd"));

        reader.close();

        return result;
    }

    // Profile-specific
    public void createExpenseCategoryBudget(CategoriaDespesa categoria,
                                            double meta,
                                            boolean exibirResumo,
                                            boolean notify,
                                            boolean sumSubcategories,
                                            boolean considerarNaoSomadas,
                                            double percAlerta,
                                            LocalDate month){

        // Builds a category-level expense budget starting on day 1 of month. The goal is forced to
        // 0 when subcategories are summed, and the profile comes from the category, because
        // saveOrcamento rejects a non-positive one.
        Orcamento orcamento = new Orcamento();
        orcamento.setData(month.withDayOfMonth(1).toDate());
        orcamento.setIdCategoria(categoria.getId());
        orcamento.setMeta(sumSubcategories ? 0 : meta);
        orcamento.setTipo(Orcamento.Tipo.DESPESA);
        orcamento.setNotifyOver(notify);
        orcamento.setExibirResumo(exibirResumo);
        orcamento.setSomarSubcategorias(sumSubcategories);
        orcamento.setConsiderarNaoSomadas(considerarNaoSomadas);
        orcamento.setPercentualAlerta(percAlerta);
        orcamento.setProfileId(categoria.getProfileId());

        // Marks the expense category as budgeted in cat_despesas; the flag is written before the
        // insert.
        executeCommand(false, "update cat_despesas set orcamento = 'S' where id = " + categoria.getId());

        saveOrcamento(orcamento);
    }

    // Profile-specific
    public void createIncomeCategoryBudget(CategoriaReceita categoria,
                                           double meta,
                                           boolean exibirResumo,
                                           boolean notify,
                                           boolean sumSubcategories,
                                           boolean considerarNaoSomadas,
                                           double percAlerta,
                                           LocalDate month){
        // Same as the expense version, except that the income category flag lives in cat_deposito.
        Orcamento orcamento = new Orcamento();
        orcamento.setData(month.withDayOfMonth(1).toDate());
        orcamento.setIdCategoria(categoria.getId());
        orcamento.setMeta(sumSubcategories ? 0 : meta);
        orcamento.setTipo(Orcamento.Tipo.RECEITA);
        orcamento.setNotifyOver(notify);
        orcamento.setExibirResumo(exibirResumo);
        orcamento.setSomarSubcategorias(sumSubcategories);
        orcamento.setConsiderarNaoSomadas(considerarNaoSomadas);
        orcamento.setPercentualAlerta(percAlerta);
        orcamento.setProfileId(categoria.getProfileId());

        executeCommand(false, "update cat_deposito set orcamento = 'S' where id = " + categoria.getId());

        saveOrcamento(orcamento);
    }

    // Profile-specific
    public void createExpenseSubcategoryBudget(SubcategoriaDespesa subcategoria, double meta, boolean exibirResumo, boolean notify, boolean considerarNaoSomadas, double percAlerta, LocalDate month){
        // A subcategory budget keeps the goal as given, since subcategory summing does not apply,
        // and stores both the parent category id and its own id.
        Orcamento orcamento = new Orcamento();
        orcamento.setData(month.withDayOfMonth(1).toDate());
        orcamento.setMeta(meta);
        orcamento.setTipo(Orcamento.Tipo.DESPESA);
        orcamento.setIdCategoria(subcategoria.getIdCategoria());
        orcamento.setIdSubcategoria(subcategoria.getId());
        orcamento.setNotifyOver(notify);
        orcamento.setExibirResumo(exibirResumo);
        orcamento.setConsiderarNaoSomadas(considerarNaoSomadas);
        orcamento.setPercentualAlerta(percAlerta);
        orcamento.setProfileId(subcategoria.getProfileId());

        // The subcategory is matched by both its category and its own id.
        executeCommand(false, "update subcat_despesas set orcamento = 'S' where idcategoria = " + subcategoria.getIdCategoria() + " and id = " + subcategoria.getId());

        saveOrcamento(orcamento);
    }

    // Profile-specific
    public void createIncomeSubcategoryBudget(SubcategoriaReceita subcategoria, double meta, boolean exibirResumo, boolean notify, boolean considerarNaoSomadas, double percAlerta, LocalDate month){
        // The income counterpart of the subcategory budget, flagged in subcat_receitas.
        Orcamento orcamento = new Orcamento();
        orcamento.setData(month.withDayOfMonth(1).toDate());
        orcamento.setMeta(meta);
        orcamento.setTipo(Orcamento.Tipo.RECEITA);
        orcamento.setIdCategoria(subcategoria.getIdCategoria());
        orcamento.setIdSubcategoria(subcategoria.getId());
        orcamento.setNotifyOver(notify);
        orcamento.setExibirResumo(exibirResumo);
        orcamento.setConsiderarNaoSomadas(considerarNaoSomadas);
        orcamento.setPercentualAlerta(percAlerta);
        orcamento.setProfileId(subcategoria.getProfileId());

        executeCommand(false, "update subcat_receitas set orcamento = 'S' where idcategoria = " + subcategoria.getIdCategoria() + " and id = " + subcategoria.getId());

        saveOrcamento(orcamento);
    }

    /**
     * Edits the flags of a budget and its goal for one month. If the budget was created after
     * month, data_criacao is moved back to month so the budget covers it. Example: created on the
     * 10th and edited with month set to the 1st of that same month, isAfter is true and
     * data_criacao becomes the 1st.
     */
    public void updateBudget(Orcamento orcamento, LocalDate month){
        // Expects a non-null creation date on the entity.
        LocalDate dataCriacao = LocalDate.fromDateFields(orcamento.getDataCriacao());
        if(dataCriacao.isAfter(month)){
            DbCommand cmdd = createCommand(false, "UPDATE orcamentos SET data_criacao = :data_criacao WHERE id = :id");
            cmdd.setLocalDateTimeParameter(":data_criacao", month);
            cmdd.setLongParameter(":id", orcamento.getId());
            cmdd.execute();
        }

        // The Atualizar statement receives only the flags and the alert percentage; the goal for
        // the month is written by saveMonthly below.
        DbCommand cmd = createCommand(false, loadSql("Atualizar"));
        cmd.setBooleanParameter(":notify_over", orcamento.isNotifyOver());
        cmd.setBooleanParameter(":exibir_resumo", orcamento.isExibirResumo());
        cmd.setBooleanParameter(":somar_sub", orcamento.isSomarSubcategorias());
        cmd.setBooleanParameter(":nao_somadas", orcamento.isConsiderarNaoSomadas());
        cmd.setDoubleParameter(":perc_alerta", orcamento.getPercentualAlerta());
        cmd.setLongParameter(":id", orcamento.getId());
        cmd.execute();

        // Rewrites the monthly row of month with the entity's current goal and realized values.
        saveMonthly(orcamento, month.toDate());

        BroadcastManager.getInstance().sendTransactionSaved(orcamento);
    }

    // Profile-specific
    public void saveOrcamento(Orcamento orcamento){
        // Rejects profile id 0 or negative before anything is written.
        if(orcamento.getProfileId() <= 0){
            throw new RuntimeException("Profile ID is required");
        }

        // The new id is stored on the entity itself, so saveMonthly and the broadcast below use
        // it.
        orcamento.setId(getNextId());

        DbCommand cmd = createCommand(false, loadSql("Salvar"));
        cmd.setIntegerParameter(":idcategoria", orcamento.getIdCategoria());
        cmd.setIntegerParameter(":idsubcategoria", orcamento.getIdSubcategoria());
        cmd.setStringParameter(":tipo", orcamento.getTipo().name());
        // data_criacao takes the budget's data, which the create methods set to day 1 of the
        // chosen month.
        cmd.setDateTimeParameter(":data_criacao", orcamento.getData());
        cmd.setDoubleParameter(":meta", orcamento.isSomarSubcategorias() ? 0.0 : orcamento.getMeta());
        cmd.setBooleanParameter(":notify_over", orcamento.isNotifyOver());
        cmd.setBooleanParameter(":exibir_resumo", orcamento.isExibirResumo());
        cmd.setBooleanParameter(":somar_sub", orcamento.isSomarSubcategorias());
        cmd.setBooleanParameter(":nao_somadas", orcamento.isConsiderarNaoSomadas());
        cmd.setDoubleParameter(":perc_alerta", orcamento.getPercentualAlerta());
        cmd.setIntegerParameter(":profile_id", orcamento.getProfileId());
        cmd.execute();

        // Writes the first monthly row, for the creation month.
        saveMonthly(orcamento, orcamento.getData());

        // The saved broadcast is sent only while the app is active.
        if(App.getInstance().isActive()){
            BroadcastManager.getInstance().sendTransactionSaved(orcamento);
        }
    }

    public void deleteOrcamento(Orcamento orcamento){
        // The general budget (category -1) is never deleted by this method.
        if(orcamento.isIdCategoriaNegativo()){
            return;
        }

        if(orcamento.hasSubcategoria()){
            // A subcategory budget is matched by type, category and subcategory only.
            executeCommand(false, "delete from orcamentos where tipo = '" + orcamento.getTipo().name() + "' AND idcategoria = " + orcamento.getIdCategoria() + " AND idsubcategoria = " + orcamento.getIdSubcategoria());
        }else{
            executeCommand(false, "delete from orcamentos where tipo = '" + orcamento.getTipo().name() + "' AND idcategoria = " + orcamento.getIdCategoria() + " AND idsubcategoria = " + orcamento.getIdSubcategoria());
            // For a category budget, this second delete removes every budget of that type and
            // category, subcategory ones included.
            executeCommand(false, "delete from orcamentos where tipo = '" + orcamento.getTipo().name() + "' AND idcategoria = " + orcamento.getIdCategoria());
        }

        switch (orcamento.getTipo()){
            case DESPESA:
                if(orcamento.hasSubcategoria()){
                    executeCommand(false, "update subcat_despesas set orcamento = 'N' where idcategoria = " + orcamento.getIdCategoria() + " and id = " + orcamento.getIdSubcategoria());
                }else{
                    executeCommand(false, "update cat_despesas set orcamento = 'N' where id = " + orcamento.getIdCategoria());
                    // This clears the flag on every subcategory of the category, whose budgets were deleted above.
                    executeCommand(false, "update subcat_despesas set orcamento = 'N' where idcategoria = " + orcamento.getIdCategoria());
                }
                break;
            case RECEITA:
                if(orcamento.hasSubcategoria()){
                    executeCommand(false, "update subcat_receitas set orcamento = 'N' where idcategoria = " + orcamento.getIdCategoria() + " and id = " + orcamento.getIdSubcategoria());
                }else{
                    // As on the expense side, the income category flag and the flags of all its
                    // subcategories are cleared.
                    executeCommand(false, "update cat_deposito set orcamento = 'N' where id = " + orcamento.getIdCategoria());
                    executeCommand(false, "update subcat_receitas set orcamento = 'N' where idcategoria = " + orcamento.getIdCategoria());
                }
                break;
        }

        // Listeners receive the deleted entity.
        BroadcastManager.getInstance().sendTransactionDeleted(orcamento);
    }

    /**
     * Profile-specific: deletes budgets and all related monthly data.
     * If profileId is null, deletes ALL budgets.
     */
    public void deleteAllBudgets(Integer profileId){
        // Monthly rows go first because their subquery reads ids from orcamentos; deleting
        // orcamentos first would leave the subquery empty and the monthly rows in place.
        DbCommand cmd = getCommand(false);
        if(profileId != null){
            cmd.setSql("delete from orcamentos_mensal where id in (select id from orcamentos where profile_id = :profile_id)");
            cmd.setIntegerParameter(":profile_id", profileId);
        }else{
            cmd.setSql("delete from orcamentos_mensal");
        }
        cmd.execute();

        cmd = getCommand(false);
        if(profileId != null){
            // General budgets (category -1) are kept in orcamentos.
            cmd.setSql("delete from orcamentos where idcategoria != -1 AND profile_id = :profile_id");
            cmd.setIntegerParameter(":profile_id", profileId);
        }else{
            cmd.setSql("delete from orcamentos where idcategoria != -1");
        }
        cmd.execute();
    }

    /**
     * Saves the entity's goal for the month data. When atualizarProximoMes is set, the next
     * month's budget is read before anything is written, so it reflects the state before this
     * change. If found, its own goal is written again for the next month, together with this
     * entity's realized values.
     */
    public void updateWithNextMonth(Orcamento orcamento, LocalDate data, boolean atualizarProximoMes){
        Double metaOutroMes = null;
        Orcamento outroOrcamento = null;

        if (atualizarProximoMes) {
            outroOrcamento = findBudget(orcamento.getTipo(), orcamento.getIdCategoria(), orcamento.getIdSubcategoria(), data.plusMonths(1));
            metaOutroMes = outroOrcamento != null ? outroOrcamento.getMeta() : null;
        }

        boolean somarSub = orcamento.isSomarSubcategorias();
        // Summing is switched off so saveMonthly stores the real goal instead of 0.0. The entity
        // keeps false after this call.
        orcamento.setSomarSubcategorias(false);
        saveMonthly(orcamento, data.toDate());
        if (metaOutroMes != null) {
            double meta = orcamento.getMeta();
            // The goal is swapped only for the next-month write and then restored, so the caller's
            // entity ends with its own goal.
            orcamento.setMeta(metaOutroMes);
            saveMonthly(orcamento, data.plusMonths(1).toDate());
            orcamento.setMeta(meta);
        }

        // A budget that summed its subcategories stops doing so in orcamentos. A general budget
        // that showed the sum of all rows switches the summing preference off, so its stored goal
        // is used from now on.
        if(somarSub){
            executeCommand(false, "update orcamentos set somar_sub = 'N' WHERE id = " + orcamento.getId());
        }else if(orcamento.isIdCategoriaNegativo() && orcamento.isSomarTodos()){
            Prefs.putBoolean(ProfileManager.getInstance().getProfileKey(orcamento.isDespesa() ? "ORCAMANETOS_GERAL_SOMAR_TODOS_DESP" : "ORCAMANETOS_GERAL_SOMAR_TODOS_REC"), false);
        }

        BroadcastManager.getInstance().sendTransactionSaved(orcamento);
    }

    public Orcamento findBudget(@NonNull Orcamento.Tipo tipo, int categoriaId, Integer subcategoriaId, @NonNull LocalDate month){
        // Looks up budgets by effective date (EFETIVACAO).
        return findBudgetByReference(tipo, categoriaId, subcategoriaId, month, Filtro.DataReferencia.EFETIVACAO);
    }

    public Orcamento findBudgetByReference(@NonNull Orcamento.Tipo tipo, int categoriaId, Integer subcategoriaId, @NonNull LocalDate month, @NonNull Filtro.DataReferencia referencia){
        // The filter starts on day 1 of month whatever day was passed.
        java.util.Date dataInicio = month.withDayOfMonth(1).toDate();

        FiltroOrcamento filtro = new FiltroOrcamento();
        filtro.setStartDate(dataInicio);
        filtro.setDateReference(referencia);

        // Category -1 goes to the general lookups, which ignore the subcategory.
        if(categoriaId == -1){
            if(tipo == Orcamento.Tipo.RECEITA){
                return findGeneralIncomeBudget(filtro);
            }else{
                return findGeneralExpenseBudget(filtro);
            }
        }

        filtro.setIdCategoria(categoriaId);
        // The subcategory template is used only when a subcategory id is given.
        filtro.setSubcategorias(subcategoriaId != null);
        filtro.setIdSubcategoria(subcategoriaId);

        List<Orcamento> list;
        if(tipo == Orcamento.Tipo.DESPESA){
            list = listExpenseBudgets(filtro);
        }else{
            list = listIncomeBudgets(filtro);
        }

        // Since a category is set, the listing adds no profile clause; the first row returned, or
        // null, is the result.
        return list.isEmpty() ? null : list.get(0);
    }

    public Orcamento findGeneralExpenseBudget(@NonNull FiltroOrcamento filtro){
        // With summing off, the filter is narrowed to the category -1 row; with it on, the filter
        // is kept as passed. The passed filter is changed in place.
        if(!Prefs.getBoolean(ProfileManager.getInstance().getProfileKey("ORCAMANETOS_GERAL_SOMAR_TODOS_DESP"), true)){
            filtro.setIdCategoria(-1);
        }

        filtro.setTipo(Orcamento.Tipo.DESPESA);

        // The first listed row is returned, or null when the list is empty.
        List<Orcamento> list = listByFilter(filtro);

        return list.isEmpty() ? null : list.get(0);
    }

    public Orcamento findGeneralIncomeBudget(@NonNull FiltroOrcamento filtro){
        // Same rule as the expense version, using the _REC preference.
        if(!Prefs.getBoolean(ProfileManager.getInstance().getProfileKey("ORCAMANETOS_GERAL_SOMAR_TODOS_REC"), true)){
            filtro.setIdCategoria(-1);
        }

        filtro.setTipo(Orcamento.Tipo.RECEITA);

        List<Orcamento> list = listByFilter(filtro);

        return list.isEmpty() ? null : list.get(0);
    }

    public Orcamento findBudgetByDate(@NonNull Orcamento.Tipo tipo, int categoriaId, @NonNull LocalDate mes){
        // Category-level only: the subcategory is always null.
        return findBudget(tipo, categoriaId, null, mes);
    }

    public void softDelete(Orcamento orcamento, LocalDate month){
        DbCommand cmd = getCommand(false);
        // data_exclusao is set to day 1 of the given month, so any day in that month gives the
        // same exclusion date.
        cmd.setSql("UPDATE orcamentos SET data_exclusao = date(:data, 'start of month') WHERE id = :id");
        cmd.setLongParameter(":id", orcamento.getId());
        cmd.setLocalDateTimeParameter(":data", month);
        cmd.execute();

        // Sends the saved broadcast with a null entity.
        BroadcastManager.getInstance().sendTransactionSaved(null);
    }

    public int countCategoriesWithoutBudget(Orcamento.Tipo tipo){
        if(tipo == Orcamento.Tipo.RECEITA){
            // Counts active income categories with no active category-level budget, across all
            // profiles.
            return executeIntQuery(false, "select count(0) from cat_deposito where data_exclusao is null and id not in (select idcategoria from orcamentos where tipo = 'RECEITA' and (ifnull(idsubcategoria,'') = '' OR ifnull(idsubcategoria, 0) = 0) and data_exclusao is null)");
        }else{
            // The expense version of the same count, over cat_despesas.
            return executeIntQuery(false, "select count(0) from cat_despesas where data_exclusao is null and id not in (select idcategoria from orcamentos where tipo = 'DESPESA' and (ifnull(idsubcategoria,'') = '' OR ifnull(idsubcategoria, 0) = 0) and data_exclusao is null)");
        }
    }

    // Removes budgets whose subcategory no longer exists
    public void deleteOrphanSubcategoryBudgets(){
        // Any exception is recorded in Crashlytics and swallowed. Deletes already run in the loop
        // stay in place.
        try {
            // Each row lists the tipo, idcategoria and idsubcategoria of a budget to remove; each
            // is deleted by its own command while the reader is still open.
            DataReader reader = executeQuery(loadSql("ExcluirOrcSubcategoriasInexistentes.sql"));
            while(reader.read()){
                DbCommand cmd = getCommand(false);
                cmd.setSql("delete from orcamentos where tipo = :tipo and idcategoria = :idcategoria and idsubcategoria = :idsubcategoria");
                cmd.setStringParameter(":tipo", reader.getString("tipo"));
                cmd.setIntegerParameter(":idcategoria", reader.getInt("idcategoria"));
                cmd.setIntegerParameter(":idsubcategoria", reader.getInt("idsubcategoria"));
                cmd.execute();
            }
            reader.close();
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Runs off the main thread. Lists this month's active budgets with a positive goal and
     * notifications on, from every profile and excluding the general budget, for both expenses and
     * income, then posts an alert for each one at or over its alert percentage.
     */
    @WorkerThread
    public void checkAndNotifyOverBudgets(Context context){
        try {
            FiltroOrcamento filtroOrcamentoBase = new FiltroOrcamento();
            filtroOrcamentoBase.setStartDate(LocalDate.now().withDayOfMonth(1).toDate());
            filtroOrcamentoBase.setNotifyOver(true);
            // The date reference comes from the expense preference DATA_REFERENCIA_ORC_DESP,
            // default "E", and is used for the income list as well.
            filtroOrcamentoBase.setDateReference(Filtro.DataReferencia.getForId(Prefs.getString("DATA_REFERENCIA_ORC_DESP", "E")));
            filtroOrcamentoBase.setExcluirGeral(true);
            filtroOrcamentoBase.setSomenteAtivos(true);
            filtroOrcamentoBase.setTodosPerfis(true);
            filtroOrcamentoBase.setSomenteComMeta(true);
            filtroOrcamentoBase.setIncluirTodos(true);

            // Uses java.util.ArrayList by its full name because the imported ArrayList is the
            // project's own class.
            List<Orcamento> orcamentos = new java.util.ArrayList<>();
            orcamentos.addAll(listExpenseBudgets(filtroOrcamentoBase));
            orcamentos.addAll(listIncomeBudgets(filtroOrcamentoBase));

            for(Orcamento orcamento : orcamentos){
                // Example: 85 realized against an alert percentage of 80 posts an alert; 79 does
                // not. The budget's hash is passed with the alert.
                if(orcamento.getPercentualRealizado() >= orcamento.getPercentualAlerta()){
                    NotificationManager.getInstance().postBudgetAlert(context, orcamento, orcamento.getHash());
                }
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Maps one listing row to an entity; every listing template must provide these column aliases.
     * id_subcat is read with getInteger so a missing subcategory stays null.
     */
    private Orcamento readOrcamento(DataReader reader){
        Orcamento orcamento = new Orcamento();
        orcamento.setId(reader.getInt("id_orc"));
        orcamento.setIdCategoria(reader.getInt("id_cat"));
        orcamento.setProfileId(reader.getInt("profile_id"));
        orcamento.setIdSubcategoria(reader.getInteger("id_subcat"));
        orcamento.setExibirResumo(reader.getBoolean("orc_exibir_resumo"));
        orcamento.setTipo(Orcamento.Tipo.valueOf(reader.getString("tipo")));
        orcamento.setPercentualAlerta(reader.getDouble("perc_alerta"));
        orcamento.setMeta(reader.getDouble("orc_meta"));
        orcamento.setRealizadoPrincipal(reader.getDouble("efet"));
        orcamento.setRealizadoSecundario(reader.getDouble("pend"));
        orcamento.setSomarSubcategorias(reader.getBoolean("somar_sub"));
        orcamento.setNotifyOver(reader.getBoolean("notify_over"));
        orcamento.setConsiderarNaoSomadas(reader.getBoolean("nao_somadas"));
        orcamento.setData(reader.getDate("orc_data"));
        orcamento.setDataCriacao(reader.getDate("orc_data_criacao"));
        orcamento.setDataExclusao(reader.getDateOrNull("data_exclusao"));

        // The general budget gets a description from resources and a color from the theme
        // attribute for its type, with no icon set. Every other budget takes its description,
        // color and icon from the row.
        if(orcamento.isIdCategoriaNegativo()){
            orcamento.setDescricao(UIUtils.getString(R.string.orcamento_geral));
            if(orcamento.getTipo() == Orcamento.Tipo.RECEITA){
                orcamento.setColor(ThemeApplication.getColorFromAttr(App.getInstance().getContext(), R.attr.receitasColorAccent));
            }else{
                orcamento.setColor(ThemeApplication.getColorFromAttr(App.getInstance().getContext(), R.attr.despesasColorAccent));
            }
        }else{
            orcamento.setDescricao(reader.getString("descricao"));
            orcamento.setColor(reader.getInt("orc_cor"));
            orcamento.setIconId(reader.getInt("orc_icon"));
        }

        return orcamento;
    }

    @Override
    public String getSqlRootPath() {
        return "Orcamentos";
    }
}
