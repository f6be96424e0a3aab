package cicero.minhasfinancas.dal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import cicero.minhasfinancas.dal.base.DataAccessLayerCategoriaBase;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.data.DbCommand;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.FiltroUtil;
import cicero.minhasfinancas.util.array.ArrayList;
import cicero.minhasfinancas.util.date.DateUtils;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.List;

public class CategoriasDespesa extends DataAccessLayerCategoriaBase {

    public CategoriasDespesa() {
        super("cat_despesas");
    }

    @Override
    public String getSqlRootPath() {
        return "CategoriaDespesa";
    }

    /**
     * Maps one result row to a CategoriaDespesa; the registros, efet and pend columns are read
     * only when lerTotalizadores is true, which in this class only listTotals passes, so the plain
     * templates need not return them. The stored orcamento flag is the inverse of
     * naoMostrarOrcamentos: orcamento true reads back as naoMostrarOrcamentos false.
     */
    private CategoriaDespesa readCategoria(DataReader reader, boolean lerTotalizadores) {
        CategoriaDespesa cat = new CategoriaDespesa();
        cat.setId(reader.getInteger("id"));
        cat.setProfileId(reader.getInteger("profile_id"));
        cat.setNome(reader.getString("nome"));
        cat.setDocumentId(reader.getString("document_id"));
        cat.setSync(reader.getBoolean("sync"));
        cat.setCor(reader.getInteger("cor"));
        cat.setNaoMostrarOrcamentos(!reader.getBoolean("orcamento"));
        cat.setNotDash(reader.getBoolean("not_dash"));
        cat.setIconId(reader.getInteger("icon_id"));
        cat.setDataExclusao(reader.getDate("cat_data_exclusao"));
        if (lerTotalizadores) {
            cat.setRegistros(reader.getInteger("registros"));
            cat.setValorPrincipal(reader.getDouble("efet"));
            cat.setValorSecundario(reader.getDouble("pend"));
        }
        return cat;
    }

    /**
     * With a null filter the list is limited to the profile ProfileManager reports as current;
     * otherwise the profile comes from FiltroUtil. Every clause starts with AND, so the template
     * must already contain a WHERE before the marker.
     */
    public List<CategoriaDespesa> listByFilter(FiltroDespesa filtro) {

        List<CategoriaDespesa> categorias = new ArrayList<>();

        String sql = loadSql("ListarSimples");
        String filtros = "";
        if (filtro != null) {
            // Excludes categories that have a live category-level expense budget, meaning a budget
            // whose subcategory is null, empty or 0 and whose data_exclusao is null.
            if (filtro.isApenasSemOrcamento())
                filtros += " and id not in (SELECT idcategoria from orcamentos where tipo = 'DESPESA' and (ifnull(idsubcategoria, '') = '' OR ifnull(idsubcategoria, 0) = 0) and idcategoria = cat_despesas.id and data_exclusao is null)";
            // A category counts as active when it has no exclusion date or one still in the
            // future, so a category stamped with tomorrow's date is still listed.
            if (filtro.isApenasAtivas())
                filtros += " AND (cat_despesas.data_exclusao IS NULL OR  date('now') < date(cat_despesas.data_exclusao)) ";
            else if (filtro.isApenasExcluidas())
                filtros += " AND cat_despesas.data_exclusao IS NOT NULL ";
            if (!TextUtils.isEmpty(filtro.getSearchText())) {
                filtros += " AND " + DataParameter.buildGlobCondition(filtro.getSearchText(), "nome");
            }
            filtros += " AND profile_id = " + FiltroUtil.getProfileId(filtro);
        } else {
            filtros += " AND profile_id = " + ProfileManager.getInstance().getCurrentProfileId();
        }
        sql = sql.replace("/**{params}**/", filtros);
        DataReader reader = executeQuery(sql);
        while (reader.read()) {
            CategoriaDespesa cat = readCategoria(reader, false);
            categorias.add(cat);
        }
        reader.close();
        return categorias;
    }

    /**
     * Clears only the category's exclusion date; budgets stamped by softDelete keep theirs.
     */
    public void undelete(CategoriaDespesa categoria) {
        executeCommand(false, "UPDATE cat_despesas SET data_exclusao = null WHERE id = " + categoria.getId().intValue());
    }

    /**
     * Writes all editable fields plus profile_id and always stores sync as false, so a saved
     * category is again marked as not synchronized until updateSync sets it.
     */
    public void save(CategoriaDespesa categoria) {

        String sql = loadSql("Salvar");
        DbCommand cmd = createCommand(false, sql);
        cmd.setStringParameter(":nome", categoria.getNome());
        cmd.addInteger(":cor", categoria.getCor());
        // Stored inverted: naoMostrarOrcamentos true becomes orcamento false, matching the
        // inversion in readCategoria.
        cmd.setBooleanParameter(":orcamento", !categoria.isNaoMostrarOrcamentos());
        cmd.setBooleanParameter(":not_dash", categoria.isNaoConsiderarTopCategorias());
        cmd.setIntegerParameter(":id", categoria.getId());
        cmd.addInteger(":icon_id", categoria.getIconId());
        cmd.setBooleanParameter(":sync", false);
        cmd.setStringParameter(":document_id", categoria.getDocumentId());
        cmd.addInteger(":profile_id",  categoria.getProfileId());
        cmd.execute();
    }

    @WorkerThread
    public void mergeInto(@NonNull CategoriaDespesa categoriaOld, @NonNull CategoriaDespesa categoriaNew) {

        SubcategoriaDespesa subcategoriaOutros;
        SubcategoriasDespesas dataAccessLayerSub = new SubcategoriasDespesas();

        //Verificando se a nova categoria já tem uma subcategoria com o nome da categoria antiga
        subcategoriaOutros = dataAccessLayerSub.findByNome(categoriaNew.getId(), categoriaOld.getNome());
        if (subcategoriaOutros == null) {
            //não existe...então vamos cria-la
            subcategoriaOutros = new SubcategoriaDespesa();
            subcategoriaOutros.setNome(categoriaOld.getNome());
            subcategoriaOutros.setIdCategoria(categoriaNew.getId());
            subcategoriaOutros.setCor(categoriaOld.getCor());
            subcategoriaOutros.setIconId(categoriaOld.getIconId());
            subcategoriaOutros.setProfileId(categoriaNew.getProfileId());
            dataAccessLayerSub.insertSubcategoria(subcategoriaOutros);
        }

        // Value rows of the old category that the loop below does not move go to the name
        // subcategory after the loop.
        DbCommand cmd = getCommand(false);

        // Budgets attached to the old category itself, with no subcategory, are moved under the
        // new category and that name subcategory.
        cmd.setCommandText("update orcamentos set idcategoria = :idcategoria_nova, idsubcategoria = :id_subcategoria WHERE tipo = 'DESPESA' and idcategoria = :idcategoria and ifnull(idsubcategoria, '') = '' ");
        cmd.setIntegerParameter(":idcategoria", categoriaOld.getId());
        cmd.setIntegerParameter(":idcategoria_nova", categoriaNew.getId());
        cmd.setIntegerParameter(":id_subcategoria", subcategoriaOutros.getId());
        cmd.execute();

        FiltroDespesa despesasFilter = new FiltroDespesa();
        // The old category id goes through setMonthFilter with a start date of the current month,
        // and listByFiltro returns the subcategories to move.
        despesasFilter.setMonthFilter(categoriaOld.getId());
        despesasFilter.setStartDate(DateUtils.startOfCurrentMonth());
        despesasFilter.setProfileId(categoriaOld.getProfileId());

        List<SubcategoriaDespesa> subcategoriasOutro = dataAccessLayerSub.listByFiltro(despesasFilter);

        //Movendo as subcategorias da categoria antiga para a nova categoria
        for (SubcategoriaDespesa subcategoriaOld : subcategoriasOutro) {

            // Kept as an int before the id is cleared, because the updates and delete below must
            // still match rows by the old subcategory id; a listed subcategory without an id would
            // fail on unboxing here.
            int idSubCategoriaOldDel = subcategoriaOld.getId();

            SubcategoriaDespesa subcategoriaNew;
            // With its id cleared and its category and profile switched, the old object can be
            // inserted as a copy under the new category.
            subcategoriaOld.setId(null);
            subcategoriaOld.setIdCategoria(categoriaNew.getId());
            subcategoriaOld.setProfileId(categoriaOld.getProfileId());

            // A subcategory with the same name already in the new category is reused instead of
            // inserted, so no duplicate names appear; afterwards subcategoriaOld holds whichever
            // object supplies the target id, so insertSubcategoria has to leave the new id on it.
            subcategoriaNew = dataAccessLayerSub.findByNome(categoriaNew.getId(), subcategoriaOld.getNome());
            if (subcategoriaNew == null) {
                dataAccessLayerSub.insertSubcategoria(subcategoriaOld);
            } else {
                subcategoriaOld = subcategoriaNew;
            }


            cmd = getCommand(false);
            // Value rows of the old subcategory move to the target subcategory in the new
            // category.
            cmd.setCommandText("update categoria_valor_desp set id_categoria = :idcategoria_new, id_subcategoria = :id_subcategoria WHERE id_categoria = :idcategoria_old and id_subcategoria = :id_subcategoria_old");
            cmd.setIntegerParameter(":idcategoria_old", categoriaOld.getId());
            cmd.setIntegerParameter(":idcategoria_new", categoriaNew.getId());
            cmd.setIntegerParameter(":id_subcategoria", subcategoriaOld.getId());
            cmd.addInteger(":id_subcategoria_old", idSubCategoriaOldDel);
            cmd.execute();

            // The same command object is reused with new text; every parameter the new text needs
            // is set again, including the one with an unchanged value.
            cmd.setCommandText("update orcamentos set idcategoria = :idcategoria_new, idsubcategoria = :id_subcategoria WHERE tipo = 'DESPESA' and idcategoria = :idcategoria and idsubcategoria = :id_subcategoria_old ");
            cmd.setIntegerParameter(":idcategoria_new", categoriaNew.getId());
            cmd.setIntegerParameter(":idcategoria", categoriaOld.getId());
            cmd.setIntegerParameter(":id_subcategoria", subcategoriaOld.getId());
            cmd.addInteger(":id_subcategoria_old", idSubCategoriaOldDel);
            cmd.execute();

            //Removendo a subcategoria que não será mais utilizada
            cmd = getCommand(false);
            // The old subcategory is removed only after its value rows and budgets have been moved
            // off it.
            cmd.setCommandText("delete from subcat_despesas where id = :id_subcategoria and idcategoria = :idcategoria");
            cmd.setIntegerParameter(":idcategoria", categoriaOld.getId());
            cmd.addInteger(":id_subcategoria", idSubCategoriaOldDel);
            cmd.execute();
        }
        dataAccessLayerSub.dispose();
        cmd = getCommand(false);
        //atualizando os registros da categoria que sobrou
        cmd.setCommandText("update categoria_valor_desp set id_categoria = " + categoriaNew.getId() + ", id_subcategoria = :id_subcategoria WHERE id_categoria = :idcategoria");
        cmd.setIntegerParameter(":idcategoria", categoriaOld.getId());
        cmd.setIntegerParameter(":id_subcategoria", subcategoriaOutros.getId());
        cmd.execute();
        cmd = getCommand(false);
        cmd.setCommandText(loadSql("Delete"));
        cmd.setIntegerParameter(":id", categoriaOld.getId());
        cmd.execute();

        // Deletes any subcategories of the old category that the loop did not move.
        executeCommand(false, "delete from subcat_despesas where idcategoria = " + categoriaOld.getId() );
    }

    public void updateSync(long idCategoria, boolean sync){
        DbCommand cmd;
        cmd = getCommand(false);
        cmd.setCommandText("UPDATE cat_despesas SET sync = :sync WHERE id = :idcategoria");
        cmd.addLong(":idcategoria", idCategoria);
        cmd.setBooleanParameter(":sync", sync);
        cmd.execute();
    }
    /**
     * Marks the category and its category-level expense budgets, those without a subcategory, with
     * today's date; subcategory budgets are left as they are.
     */
    public void softDelete(CategoriaDespesa categoria) {
        long idCat = categoria.getId().intValue();
        executeCommand(false, "UPDATE cat_despesas SET data_exclusao = date('now') WHERE id = " + idCat);
        executeCommand(false, "UPDATE orcamentos SET data_exclusao = date('now') WHERE tipo = 'DESPESA' and idcategoria = " + idCat + " and ifnull(idsubcategoria, '') = ''");
    }

    /**
     * Unlike save, leaves sync and profile_id untouched.
     */
    public void updateCategory(CategoriaDespesa categoria) {
        DbCommand cmd;
        String sql = loadSql("Atualizar");
        cmd = getCommand(false);
        cmd.setCommandText(sql);
        cmd.setStringParameter(":nome", categoria.getNome());
        cmd.addInteger(":cor", categoria.getCor());
        cmd.setBooleanParameter(":orcamento", !categoria.isNaoMostrarOrcamentos());
        cmd.setBooleanParameter(":not_dash", categoria.isNaoConsiderarTopCategorias());
        cmd.setIntegerParameter(":id", categoria.getId());
        cmd.addInteger(":icon_id", categoria.getIconId());
        cmd.setStringParameter(":document_id", categoria.getDocumentId());
        cmd.execute();
    }

    public void updateColor(CategoriaDespesa categoria) {
        DbCommand cmd;
        // Matches by id or document_id, so every row sharing the document_id gets the colour, even
        // one with a different id.
        String sql = "update cat_despesas set cor = :cor where id = :id OR document_id = :document_id";
        cmd = createCommand(false, sql);
        cmd.addInteger(":cor", categoria.getCor());
        cmd.setIntegerParameter(":id", categoria.getId());
        cmd.setStringParameter(":document_id", categoria.getDocumentId());
        cmd.execute();
    }


    /**
     * Matches case-insensitively by lowering both sides, and doubles single quotes so a name such
     * as Kid's stays inside the string literal; returns the first matching row or null, and a null
     * nome throws.
     */
    public CategoriaDespesa findByName(int profileId, String nome) {

        DbCommand cmd = createCommand(true, loadSql("ListarSimples"));
        String sql = cmd.getCommandText();
        sql = sql.replace("/**{params}**/", " AND lower(nome) = '" + nome.toLowerCase().replace("'", "''") + "' AND profile_id = " + profileId);
        cmd.setCommandText(sql);
        DataReader reader = cmd.openReader();
        CategoriaDespesa cat = null;
        if (reader.read()) {
            cat = readCategoria(reader, false);
        }
        reader.close();
        return cat;
    }

    public CategoriaDespesa findById(long id) {

        DbCommand cmd = createCommand(true, loadSql("ListarSimples"));
        String sql = cmd.getCommandText();
        sql = sql.replace("/**{params}**/", " AND id = " + id);
        cmd.setCommandText(sql);
        DataReader reader = cmd.openReader();
        CategoriaDespesa cat = null;
        if (reader.read()) {
            cat = readCategoria(reader, false);
        }
        reader.close();
        return cat;
    }

    public CategoriaDespesa findMaxRate(int profileId) {

        DbCommand cmd = createCommand(true, loadSql("ListarMaxRate"));
        cmd.addInteger(":profile_id", profileId);
        DataReader reader = cmd.openReader();
        CategoriaDespesa cat = null;
        if (reader.read()) {
            cat = readCategoria(reader, false);
        }
        reader.close();
        return cat;
    }

    public CategoriaDespesa findDefault(int profileId) {

        CategoriaDespesa cat = null;
        DbCommand cmd = createCommand(true, loadSql("ListarSimples"));
        String sql = cmd.getCommandText();
        // Finds the default category by one of three fixed names, one per language; with several
        // matches the first row returned wins.
        sql = sql.replace("/**{params}**/", " AND nome IN ('Outros', 'Otros', 'Others') AND profile_id = " + profileId);
        cmd.setCommandText(sql);
        DataReader reader = cmd.openReader();
        if (reader.read()) {
            cat = readCategoria(reader, false);
        }
        reader.close();
        return cat;
    }

    /**
     * Counts soft-deleted rows as well, so a name that belongs only to an excluded category still
     * counts as taken.
     */
    public boolean existsByName(int profileId, String nome) {

        DbCommand cmd = getCommand(true);
        nome = nome.replaceAll("'", "''");
        cmd.setCommandText("SELECT count(nome) FROM cat_despesas WHERE lower(nome) = '" + nome.toLowerCase() + "' AND profile_id = " + profileId);
        Integer qte = cmd.getInteger();
        return qte.intValue() > 0;
    }

    /**
     * Value rows are moved to the default category only when both it and its "Outros" subcategory
     * exist; otherwise they keep the deleted category's id. The category, its subcategories and
     * its expense budgets are then deleted whether or not the move happened.
     */
    public void deleteAndMigrate(CategoriaDespesa categoria) {

        DbCommand cmd;
        CategoriaBase categoriaOutros = findDefault(categoria.getProfileId());
        if (categoriaOutros != null) {
            SubcategoriasDespesas subcategoriasDespesas = new SubcategoriasDespesas();
            CategoriaBase subcategoriaOutros = subcategoriasDespesas.findOutros(categoriaOutros.getId().intValue());
            if (subcategoriaOutros != null) {
                String sql = "update categoria_valor_desp set id_categoria = " + categoriaOutros.getId() +", id_subcategoria = " + subcategoriaOutros.getId() + " where id_categoria = " + categoria.getId();
                executeCommand(false, sql);
            }
            subcategoriasDespesas.dispose();
        }

        cmd = getCommand(false);
        cmd.setCommandText(loadSql("Delete"));
        cmd.setIntegerParameter(":id", categoria.getId());
        cmd.execute();

        executeCommand(false, "delete from subcat_despesas where idcategoria = " + categoria.getId() );
        executeCommand(false, "delete from orcamentos WHERE idcategoria = " + categoria.getId() + " and tipo = 'DESPESA'" );
    }


    /**
     * A null profile deletes the categories of every profile.
     */
    public void deleteByProfile(Integer idProfile){
        DbCommand cmd = getCommand(false);
        if (idProfile != null) {
            cmd.setCommandText("delete from cat_despesas where profile_id = :profile_id");
            cmd.setIntegerParameter(":profile_id", idProfile);
        } else {
            cmd.setCommandText("delete from cat_despesas");
        }
        cmd.execute();
    }

    public void incrementRate(long id) {
        // ifnull makes the first increment of a never-rated category set rate to 1.
        executeCommand(false, "update cat_despesas set rate = (ifnull(rate,0) + 1) where id = " + id);
    }

    public boolean existsDeletedById(int id) {
        DbCommand cmd = getCommand(true);
        cmd.setCommandText("SELECT count(nome) FROM cat_despesas WHERE data_exclusao is not null and id = " + id);
        Integer qte = cmd.getInteger();
        return qte.intValue() > 0;
    }

    public boolean existsDeletedByName(int profileId, String nome) {
        DbCommand cmd = getCommand(true);
        nome = nome.replaceAll("'", "''");
        cmd.setCommandText("SELECT count(nome) FROM cat_despesas WHERE data_exclusao is not null and lower(nome) = '" + nome.toLowerCase() + "' AND profile_id = " + profileId);
        Integer qte = cmd.getInteger();
        return qte.intValue() > 0;
    }

    /**
     * graficos stays true unless the filter is a listing and not a dashboard: dashboard gives
     * true, listing gives false, neither gives true.
     */
    public List<CategoriaDespesa> listTotals(FiltroDespesa filtro) {

        boolean graficos = true;
        if (filtro.isDashboard()) {
            graficos = true;
        } else if (filtro.isListagem())
            graficos = false;

        List<CategoriaDespesa> categorias = new ArrayList<>();

        // The totals template is chosen for the dashboard or when getExibirTotal is true; that
        // flag is only unboxed when the filter is not a dashboard, so it may be null only in that
        // case.
        DbCommand cmd = createCommand(true, loadSql((filtro.isDashboard() || filtro.getExibirTotal().booleanValue()) ? "ListarTotal" : "Listar"));
        cmd.setDateParameter(":datainicio", filtro.getStartDate());
        cmd.setBooleanParameter(":graficos", graficos);
        cmd.setBooleanParameter( ":apenas_cartao", filtro.isApenasCartao());
        cmd.setBooleanParameter(":filtro_cartao", filtro.getYearFilter() != null);
        cmd.setIntegerParameter(":id_cartao_credito", filtro.getYearFilter());

        String sql = cmd.getCommandText();

        String filtros = "";
        // When a single category id is given, the profile condition is not added.
        if (filtro.getCategoryId() != null) {
            filtros += " AND cat_despesas.id = " + filtro.getCategoryId();
        } else {
            filtros += " AND cat_despesas.profile_id = " + FiltroUtil.getProfileId(filtro);
        }

        if (filtro.isDashboard()) {
            filtros += " and ifnull(not_dash, 'N') = 'N' ";
        }

        if (filtro.isApenasAtivas())
            filtros += " AND (cat_despesas.data_exclusao IS NULL OR  date('now') < date(cat_despesas.data_exclusao)) ";
        else if (filtro.isApenasExcluidas()) {
            filtros += " AND cat_despesas.data_exclusao IS NOT NULL ";
        }

        sql = sql.replace("/**{params}**/", filtros);
        cmd.setCommandText(sql);
        // Charts sort by total (efet + pend) descending; otherwise a listing with totals follows
        // the ORDEM_CATEGORIAS preference, "A" by name and "V" by total, and any other case falls
        // back to ord, then nome.
        if (graficos) {
            sql += " ORDER BY (efet + pend) DESC, nome";
        } else if (filtro.isDashboard()) {
            sql += " ORDER BY efet DESC, nome";
        } else if (filtro.getExibirTotal().booleanValue() && Prefs.getString("ORDEM_CATEGORIAS", "A").equals("A"))
            sql += " ORDER BY nome";
        else if (filtro.getExibirTotal().booleanValue() && Prefs.getString("ORDEM_CATEGORIAS", "A").equals("V"))
            sql += " ORDER BY (efet + pend) DESC, nome";
        else
            sql += " ORDER BY ord, nome";
        cmd.setCommandText(sql);

        try (DataReader reader = cmd.openReader()) {
            while (reader.read()) {
                CategoriaDespesa cat = readCategoria(reader, true);
                // A non-null getYearFilter, which also fills :filtro_cartao and
                // :id_cartao_credito, folds pending into the main value: efet 100 and pend 30
                // become 130 and 0.
                if (filtro.getYearFilter() != null) {
                    cat.setValorPrincipal(cat.getValorPrincipal() + cat.getValorSecundario());
                    cat.setValorSecundario(0.0);
                }
                categorias.add(cat);
            }
        }
        return categorias;
    }
}
