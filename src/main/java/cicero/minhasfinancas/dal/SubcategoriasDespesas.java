package cicero.minhasfinancas.dal;

import android.util.Log;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.base.DataAccessLayerSubcategoriaBase;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.data.DbCommand;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.FirestoreData;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.manager.firestore.FirestoreManager;
import cicero.minhasfinancas.services.communication.CommunicationService;
import cicero.minhasfinancas.util.FiltroUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.array.ArrayList;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.List;
import java.util.UUID;

public class SubcategoriasDespesas extends DataAccessLayerSubcategoriaBase {

    public SubcategoriasDespesas(){
        // The hard-coded SQL statements in this class use this same table name.
        super("subcat_despesas");
    }

    /**
     * Column efet goes to the secondary value and pend to the principal value, and listByFiltro
     * relies on this pairing when it merges them. The deletion date is read from the column
     * cat_data_exclusao, so every template whose rows reach this method must expose that column
     * name.
     */
    private SubcategoriaDespesa readSubcategoria(DataReader data) {
        SubcategoriaDespesa subcat = new SubcategoriaDespesa();
        subcat.setId(data.getInt("id"));
        subcat.setProfileId(data.getInt("profile_id"));
        subcat.setIdCategoria(data.getInt("idcategoria"));
        subcat.setDocumentId(data.getString("document_id"));
        subcat.setNome(data.getString("nome"));
        subcat.setCor(data.getInt("cor"));
        subcat.setValorSecundario(data.getDouble("efet"));
        subcat.setValorPrincipal(data.getDouble("pend"));
        subcat.ignoreInt(data.getInt("registros"));
        subcat.setIconId(data.getInt("icon_id"));
        subcat.setDocumentId(data.getString("document_id"));
        subcat.setSync(data.getBoolean("sync"));
        subcat.setIconId(data.getInt("icon_id"));
        subcat.setDataExclusao(data.getDate("cat_data_exclusao"));
        return subcat;
    }

    /**
     * The match is case-insensitive within one category and counts only soft-deleted rows. Single
     * quotes are doubled to keep the SQL literal intact, so a name like O'Brien becomes
     * 'o''brien'.
     */
    public boolean existsDeletedWithName(int idCategoria, String nome) {
        DbCommand command = getCommand(true);
        command.setSql("SELECT count(1) FROM subcat_despesas WHERE data_exclusao is not null and lower(nome) = '" + nome.toLowerCase().replace("'", "''") + "' and idcategoria = " + idCategoria);
        return command.getInteger() > 0;
    }

    /**
     * Lists the subcategories of the category id taken from getMonthFilter, with effected and
     * pending totals from the Listar template. The ordering depends on the filter and the
     * ORDEM_CATEGORIAS preference, and when showPaid is set the list is cut down to four rows plus
     * a summary row.
     */
    public List<SubcategoriaDespesa> listByFiltro(FiltroDespesa filtro){
        boolean graficos = true;

        // A null paid flag becomes true on the caller's own filter object. The ordering branches
        // below unbox getPaid, so it must be non-null by then.
        if (filtro.getPaid() == null)
            filtro.setPaid(true);

        // graficos stays true unless active items are shown without paid ones. It is bound as
        // :graficos and also forces ordering by value.
        if (!filtro.isShowPaid() && filtro.isShowActive()) {
            graficos = false;
        }

        DbCommand command = getCommand(true);
        List<SubcategoriaDespesa> subcategorias = new ArrayList<>();
        command.setSql(loadSql("Listar"));

        command.setDateTimeParameter(":datainicio", filtro.getStartDate());
        command.setBooleanParameter(":graficos", graficos);
        command.setIntegerParameter(":idcategoria", filtro.getMonthFilter());
        // The card flag is true exactly when getYearFilter is non-null, and that same value is
        // bound as the card id.
        command.setBooleanParameter(":filtro_cartao", (filtro.getYearFilter() == null ? false : true));
        command.setIntegerParameter(":id_cartao_credito", filtro.getYearFilter());

        String params = "";
        // A non-null card id narrows the result to the single subcategory with that id, and the
        // profile restriction is then skipped.
        if (filtro.getCardId() != null) {
            params += " AND subcat_despesas.id = " + filtro.getCardId();
        } else {
            params += " AND subcat_despesas.profile_id = " + FiltroUtil.resolveProfileId(filtro);
        }

        // showPaid keeps rows that are not deleted or whose exclusion date is still after today.
        // showOpen is checked only when showPaid is false and keeps only deleted rows.
        if (filtro.isShowPaid()) {
            params += " AND (subcat_despesas.data_exclusao IS NULL OR "
                    + " date('now') < date(subcat_despesas.data_exclusao)) ";
        } else if (filtro.isShowOpen()) {
            params += " AND subcat_despesas.data_exclusao IS NOT NULL ";
        }

        // Chart mode and preference V sort by efet plus pend descending, then by name. Preference
        // A sorts by name. Everything else, including paid false or any other preference value
        // such as X, falls back to ord and then name.
        if (graficos) {
            command.setSql(command.getSql() + " ORDER BY (efet + pend) DESC, nome");
        }
        else if (filtro.getPaid() && Prefs.getString("ORDEM_CATEGORIAS", "A").equals("A")) {
            command.setSql(command.getSql() + " ORDER BY nome");
        }
        else if (filtro.getPaid() && Prefs.getString("ORDEM_CATEGORIAS", "A").equals("V")) {
            command.setSql(command.getSql() + " ORDER BY (efet + pend) DESC, nome");
        }
        else {
            command.setSql(command.getSql() + " ORDER BY ord, nome");
        }

        // The ORDER BY clause is already appended, and the marker lies inside the template text,
        // so the filter clauses land before the ordering.
        command.setSql(command.getSql().replace("/**{params}**/", params));

        DataReader data = command.openReader();
        while (data.read()) {
            SubcategoriaDespesa subcat = readSubcategoria(data);

            // For a card filter or for showPaid, the pending amount is folded into the secondary
            // value and the principal is zeroed. For example, efet 30 and pend 20 become secondary
            // 50 and principal 0.
            if (filtro.getYearFilter() != null || filtro.isShowPaid()) {
                // merge the pending value into the secondary value
                subcat.setValorSecundario(subcat.getValorSecundario() + subcat.getValorPrincipal());
                subcat.setValorPrincipal(0);
            }

            subcategorias.add(subcat);
        }
        data.close();

        // Rows at indexes 0 to 3 are kept in their sorted order, and getValorTotal of the
        // remaining rows is summed. With totals 50, 40, 30, 20, 10 and 5, four rows are kept and a
        // grey entry with id -1 and value 15 is added. With four rows or fewer, or a remaining sum
        // of 0, no entry is added.
        if (filtro.isShowPaid()) {
            List<SubcategoriaDespesa> copySubcategorias = new ArrayList<SubcategoriaDespesa>();
            double totalDemais = 0;

            for (int i = 0; i < subcategorias.size(); i++) {
                if (i <= 3) {
                    copySubcategorias.add(subcategorias.get(i));
                } else {
                    totalDemais += subcategorias.get(i).getValorTotal();
                }
            }

            if (totalDemais > 0) {
                SubcategoriaDespesa subcatDemais = new SubcategoriaDespesa();
                subcatDemais.setCor(UIUtils.getColor(R.color.grey_400));
                subcatDemais.setNome(UIUtils.getString(R.string.demais));
                subcatDemais.setId(-1);

                subcatDemais.setValorSecundario(totalDemais);
                copySubcategorias.add(subcatDemais);
            }
            subcategorias = copySubcategorias;
        }
        // An empty result is only logged, and the empty list is still returned.
        if (subcategorias.isEmpty()) {
            Log.d("CategoriasDespesa", "A consulta não retornou categorias");
        }
        return subcategorias;
    }

    /**
     * Builds a plain list from ListarSimples with no value ordering. The params marker always
     * receives the profile restriction plus optional budget and deletion clauses, and the
     * INNER_JOIN marker receives an optional join to filtros_categorias.
     */
    public List<SubcategoriaDespesa> listSimples(FiltroDespesa filtro) {
        DbCommand command = getCommand(true);
        String sql = loadSql("ListarSimples");
        String innerJoin = "";
        String params = "";

        // Excludes subcategories that have a live DESPESA budget, meaning data_exclusao is null,
        // for the same category and subcategory pair.
        if (filtro.isWithoutBudget()) {
            params += " and id not in (SELECT idsubcategoria from orcamentos where tipo = 'DESPESA' and idsubcategoria = subcat_despesas.id and idcategoria = subcat_despesas.idcategoria and data_exclusao is null)";
        }

        // The join keeps only subcategories listed for this filter id under the matching category
        // and subcategory ids.
        if (filtro.getFilterId() != null) {
            command.setLongParameter(":idfiltro", filtro.getFilterId());
            innerJoin = " inner join filtros_categorias fc on fc.id_filtro = :idfiltro and fc.id_categoria = idcategoria and fc.id_subcategoria = id";
        }

        if (filtro.isShowPaid()) {
            params += " AND (subcat_despesas.data_exclusao IS NULL OR "
                    + " date('now') < date(subcat_despesas.data_exclusao)) ";
        } else if (filtro.isShowOpen()) {
            params += " AND subcat_despesas.data_exclusao IS NOT NULL ";
        }

        command.setSql(sql.replace("/**{params}**/", params + " AND profile_id = " + FiltroUtil.resolveProfileId(filtro))
                .replace("/**{INNER_JOIN}**/", innerJoin));
        command.setIntegerParameter(":idcategoria", filtro.getMonthFilter());

        DataReader data = command.openReader();
        List<SubcategoriaDespesa> subcategorias = new ArrayList<>();
        while (data.read()) {
            subcategorias.add(readSubcategoria(data));
        }
        data.close();

        if (filtro.isIncludeAll()) {
            SubcategoriaDespesa subcatTodos = new SubcategoriaDespesa();
            subcatTodos.setId(null);
            subcatTodos.setCor(App.getInstance().getResources().getColor(R.color.blue_grey_600));
            subcatTodos.setNome(UIUtils.getString(R.string.todos));
            subcategorias.add(0, subcatTodos);
        }
        return subcategorias;
    }

    /**
     * A name clash in the target category gets " (2)" appended once. If that new name also exists
     * there, insertSubcategoria throws before anything is written.
     */
    public void transferToCategoria(SubcategoriaDespesa subcategoria, CategoriaDespesa novoCategoria) {
        CategoriaBase sub = findByNome(novoCategoria.getId(), subcategoria.getNome());
        if (sub != null) {
            subcategoria.setNome(subcategoria.getNome() + " (2)");
        }

        // The old ids are saved before setId(null) so that insertSubcategoria allocates a new id
        // through getNextId. The caller's object is changed and ends up holding the new category,
        // profile and id.
        int oldIdCategoria = subcategoria.getIdCategoria();
        int oldIdSubategoria = subcategoria.getId();
        subcategoria.setId(null);
        subcategoria.setIdCategoria(novoCategoria.getId());
        subcategoria.setProfileId(novoCategoria.getProfileId());
        insertSubcategoria(subcategoria);

        // These updates run after the insert so that subcategoria.getId() already holds the new
        // id. Expense values and DESPESA budgets are repointed from the old id pair to the new
        // one.
        DbCommand command = getCommand(false);
        command.setSql("update categoria_valor_desp set id_categoria = :idcategoria_new, id_subcategoria = :id_subcategoria_new where " +
                " id_categoria = :idcategoria_old and id_subcategoria = :id_subcategoria_old");
        command.setIntegerParameter(":idcategoria_old", oldIdCategoria);
        command.setIntegerParameter(":id_subcategoria_old", oldIdSubategoria);
        command.setIntegerParameter(":idcategoria_new", subcategoria.getIdCategoria());
        command.setIntegerParameter(":id_subcategoria_new", subcategoria.getId());
        command.execute();

        command = getCommand(false);
        command.setSql("update orcamentos set idcategoria = :idcategoria_new, idsubcategoria = :id_subcategoria_new where " +
                " idcategoria = :idcategoria_old and idsubcategoria = :id_subcategoria_old and tipo = 'DESPESA'");
        command.setIntegerParameter(":idcategoria_old", oldIdCategoria);
        command.setIntegerParameter(":id_subcategoria_old", oldIdSubategoria);
        command.setIntegerParameter(":idcategoria_new", subcategoria.getIdCategoria());
        command.setIntegerParameter(":id_subcategoria_new", subcategoria.getId());
        command.execute();

        // No values point at the old ids by now, so the reassignment inside deleteAndReassign
        // moves nothing. It still deletes the old row and its budgets and enqueues the Firestore
        // delete.
        deleteAndReassign(oldIdCategoria, oldIdSubategoria);
    }

    /**
     * Only the subcategory row is cleared. Budget rows stamped by softDeleteSubcategoria keep
     * their data_exclusao.
     */
    public void restoreSubcategoria(int idCategoria, int idSubcategoria) {
        executeCommand(false, "UPDATE subcat_despesas SET data_exclusao = null WHERE idcategoria = " + idCategoria + " and id = " + idSubcategoria);

        if (FirestoreManager.getInstance().isEnabled()) {
            // The row is read again after the update so the queued Firestore document carries the
            // restored state.
            SubcategoriaDespesa sub = findById(idCategoria, idSubcategoria);

            FirestoreManager.getInstance().enqueue(FirestoreData.Command.UPDATE_DESPESA_SUBCATEGORIA,
                    FirestoreData.CommandType.OUT, 2, sub, CommunicationService.Threads.CategoriasOutput);
        }
    }

    /**
     * Checks run in this order: a positive profile id is required, a null id gets the next id, and
     * then the name must be unused in the category. existsNome also counts soft-deleted rows, so a
     * deleted name blocks reuse.
     */
    public void insertSubcategoria(SubcategoriaDespesa subcategoria){
        if (subcategoria.getProfileId() <= 0) {
            throw new RuntimeException("Profile ID is required");
        }

        if (subcategoria.getId() == null) {
            subcategoria.setId((int)getNextId());
        }
        if(existsNome(subcategoria.getNome(), subcategoria.getIdCategoria())){
            throw new RuntimeException(UIUtils.getString(R.string.categoria_existente));
        }
        // A new random document id is made on every insert. The copy created by
        // transferToCategoria therefore gets a different document id from the row it replaces.
        subcategoria.setDocumentId(UUID.randomUUID().toString());

        DbCommand command = getCommand(false);
        command.setSql(loadSql("Salvar"));
        command.setStringParameter(":nome", subcategoria.getNome());
        command.setIntegerParameter(":cor", subcategoria.getCor());
        command.setIntegerParameter(":idcategoria", subcategoria.getIdCategoria());
        command.setStringParameter(":document_id", subcategoria.getDocumentId());
        // New rows start with sync false, and updateSync is the method here that changes the flag.
        command.setBooleanParameter(":sync", false);
        command.setIntegerParameter(":id", subcategoria.getId());
        command.setIntegerParameter(":icon_id", subcategoria.getIconId());
        command.setIntegerParameter(":profile_id",  subcategoria.getProfileId());
        command.execute();

        if (FirestoreManager.getInstance().isEnabled()) {
            FirestoreManager.getInstance().enqueue(FirestoreData.Command.INSERT_DESPESA_SUBCATEGORIA,
                    FirestoreData.CommandType.OUT, 2, subcategoria, CommunicationService.Threads.CategoriasOutput);
        }
    }

    /**
     * The row is matched on the pair of category id and subcategory id.
     */
    public void updateSync(long idCategoria, long id, boolean sync) {
        DbCommand command = getCommand(false);
        command.setSql("UPDATE subcat_despesas SET sync = :sync WHERE idcategoria = :idcategoria AND id = :id");
        command.setLongParameter(":idcategoria", idCategoria);
        command.setLongParameter(":id", id);
        command.setBooleanParameter(":sync", sync);
        command.execute();
    }

    /**
     * Both the subcategory and its DESPESA budgets are stamped with today's date. Filters using
     * date('now') < date(data_exclusao) already treat a row stamped today as deleted.
     */
    public void softDeleteSubcategoria(int idCategoria, int idSubcategoria) {
        executeCommand(false, "UPDATE subcat_despesas SET data_exclusao = date('now') WHERE idcategoria = " + idCategoria + " and id = " + idSubcategoria);
        executeCommand(false, "UPDATE orcamentos SET data_exclusao = date('now') WHERE tipo = 'DESPESA' and idcategoria = " + idCategoria + " and idsubcategoria = " + idSubcategoria);

        if (FirestoreManager.getInstance().isEnabled()) {
            SubcategoriaDespesa sub = findById(idCategoria, idSubcategoria);

            FirestoreManager.getInstance().enqueue(FirestoreData.Command.UPDATE_DESPESA_SUBCATEGORIA,
                    FirestoreData.CommandType.OUT, 2, sub, CommunicationService.Threads.CategoriasOutput);
        }
    }

    /**
     * Only name, colour and icon are bound, with id as the key, so the category and profile cannot
     * change through this method.
     */
    public void updateSubcategoria(SubcategoriaDespesa subcategoria){
        DbCommand command = getCommand(false);
        command.setSql(loadSql("Atualizar"));
        command.setStringParameter(":nome", subcategoria.getNome());
        command.setIntegerParameter(":cor", subcategoria.getCor());
        command.setIntegerParameter(":id", subcategoria.getId());
        command.setIntegerParameter(":icon_id", subcategoria.getIconId());
        command.execute();

        if (FirestoreManager.getInstance().isEnabled()) {
            FirestoreManager.getInstance().enqueue(FirestoreData.Command.UPDATE_DESPESA_SUBCATEGORIA,
                    FirestoreData.CommandType.OUT, 2, subcategoria, CommunicationService.Threads.CategoriasOutput);
        }
    }

    public void updateCor(SubcategoriaDespesa subcategoria){
        // Matches on id alone, without the category id.
        DbCommand command = createCommand(false, "update subcat_despesas set cor = :cor where id = :id");
        command.setIntegerParameter(":cor", subcategoria.getCor());
        command.setIntegerParameter(":id", subcategoria.getId());
        command.execute();

        if (FirestoreManager.getInstance().isEnabled()) {
            FirestoreManager.getInstance().enqueue(FirestoreData.Command.UPDATE_DESPESA_SUBCATEGORIA,
                    FirestoreData.CommandType.OUT, 2, subcategoria, CommunicationService.Threads.CategoriasOutput);
        }
    }

    /**
     * Reuses ListarSimples with an id clause and no profile clause, and returns the first row or
     * null.
     */
    public SubcategoriaDespesa findById(long idCategoria, long id) {
        String sql = loadSql("ListarSimples");
        sql = sql.replace("/**{params}**/", " AND id = " + id);
        DbCommand command = createCommand(true, sql);

        command.setLongParameter(":idcategoria", idCategoria);
        DataReader data = command.openReader();
        SubcategoriaDespesa sub = null;
        if (data.read()) {
            sub = readSubcategoria(data);
        }
        data.close();
        return sub;
    }

    /**
     * The name match is case-insensitive within the category, with quotes doubled as in
     * existsDeletedWithName. Returns the first match or null.
     */
    public SubcategoriaDespesa findByNome(long idCategoria, String nome) {
        String sql = loadSql("ListarSimples");
        sql = sql.replace("/**{params}**/", " AND lower(nome) = '" + nome.toLowerCase().replace("'", "''") + "'");
        DbCommand command = createCommand(true, sql);

        command.setLongParameter(":idcategoria", idCategoria);
        DataReader data = command.openReader();
        SubcategoriaDespesa sub = null;
        if (data.read()) {
            sub = readSubcategoria(data);
        }
        data.close();
        return sub;
    }

    /**
     * Returns the first row of the ListarMaxRate template for the category, or null. The rate
     * column it works with is raised by incrementRate.
     */
    public SubcategoriaDespesa findMaxRate(long idCategoria) {
        DbCommand command = getCommand(true);
        command.setSql(loadSql("ListarMaxRate"));

        command.setLongParameter(":idcategoria", idCategoria);
        DataReader data = command.openReader();
        SubcategoriaDespesa sub = null;
        if (data.read()) {
            sub = readSubcategoria(data);
        }
        data.close();
        return sub;
    }

    /**
     * Matches only the three literal names Outros, Otros and Others, and takes the first row if
     * several exist.
     */
    public SubcategoriaDespesa findOutros(long idCategoria) {
        DbCommand command = getCommand(true);
        command.setSql(loadSql("ListarSimples"));
        command.setSql(command.getSql().replace("/**{params}**/", "  AND nome in ('Outros', 'Otros', 'Others')"));

        command.setLongParameter(":idcategoria", idCategoria);
        DataReader data = command.openReader();
        SubcategoriaDespesa sub = null;
        if (data.read()) {
            sub = readSubcategoria(data);
        }
        data.close();
        return sub;
    }

    /**
     * Looks up the subcategory id stored in the modo_viagem_subcat preference, which defaults to
     * -1 when unset. The lookup uses a separate instance that is disposed before returning, so
     * this object's own command state is not used.
     */
    public SubcategoriaDespesa findDefaultForCategoria(int idCategoria) {
        SubcategoriasDespesas sds = new SubcategoriasDespesas();
        SubcategoriaDespesa sub = null;

        sub = sds.findById(idCategoria, Prefs.getInt("modo_viagem_subcat", -1));

        // sem a subcategoria do modo viagem, usa a subcategoria Outros
        if (sub == null) {
            sub = sds.findOutros(idCategoria);
        }
        sds.dispose();
        return sub;
    }

    /**
     * Counts rows whether or not they are soft-deleted.
     */
    public boolean existsNome(String nome, long idCategoria){
        DbCommand command = getCommand(true);
        command.setSql("SELECT count(nome) FROM subcat_despesas WHERE lower(nome) = '" + nome.toLowerCase().replace("'", "''") + "' AND idcategoria = " + idCategoria );
        return command.getInteger() > 0;
    }

    /**
     * Uses the same three literal names as findOutros.
     */
    public boolean existsOutros(long idCategoria){
        DbCommand command = getCommand(true);
        command.setSql("SELECT count(nome) FROM subcat_despesas WHERE nome IN ('Outros', 'Others', 'Otros') AND idcategoria = " + idCategoria );
        return command.getInteger() > 0;
    }

    /**
     * The row is read before it is deleted because the Firestore delete needs its data. If the
     * category has no Outros, the expense values keep the old ids. If the deleted row is itself
     * Outros, the update maps values onto the same id and changes nothing.
     */
    public void deleteAndReassign(int idcategoria, int idsubcategoria) {
        SubcategoriaDespesa sub = findById(idcategoria, idsubcategoria);
        CategoriaBase destino = findOutros(idcategoria);

        if (destino != null) {
            DbCommand command = getCommand(false);
            command.setSql("update categoria_valor_desp set id_subcategoria = :id_subcategoria_new where id_subcategoria = :id_subcategoria and id_categoria = :idcategoria");
            command.setIntegerParameter(":idcategoria", idcategoria);
            command.setIntegerParameter(":id_subcategoria", idsubcategoria);
            command.setIntegerParameter(":id_subcategoria_new", destino.getId());
            command.execute();
        }

        DbCommand command = getCommand(false);
        command.setSql("delete from subcat_despesas where id = :idsubcategoria and idcategoria = :idcategoria");
        command.setIntegerParameter(":idcategoria", idcategoria);
        command.setIntegerParameter(":idsubcategoria", idsubcategoria);
        command.execute();

        command = getCommand(false);
        command.setSql("delete from orcamentos where tipo = 'DESPESA' and idcategoria = :idcategoria and idsubcategoria = :idsubcategoria");
        command.setIntegerParameter(":idcategoria", idcategoria);
        command.setIntegerParameter(":idsubcategoria", idsubcategoria);
        command.execute();

        if (FirestoreManager.getInstance().isEnabled()) {
            FirestoreManager.getInstance().enqueue(FirestoreData.Command.DELETE_DESPESA_SUBCATEGORIA,
                    FirestoreData.CommandType.OUT, 2, sub, CommunicationService.Threads.CategoriasOutput);
        }
    }

    /**
     * A null profile id deletes every row in the table. Unlike the other deletes, nothing is sent
     * to Firestore.
     */
    public void deleteByProfile(Integer profileId) {
        DbCommand command = getCommand(false);
        if (profileId != null) {
            command.setSql("delete from subcat_despesas where profile_id = :profile_id");
            command.setIntegerParameter(":profile_id", profileId);
        } else {
            command.setSql("delete from subcat_despesas");
        }
        command.execute();
    }

    /**
     * A null rate counts as 0, so the first call sets it to 1.
     */
    public void incrementRate(long idcategoria, long idsubcategoria) {
        executeCommand(false, "update subcat_despesas set rate = (ifnull(rate,0) + 1) " +
                "where id = " + idsubcategoria + " and idcategoria = " + idcategoria);
    }

    /**
     * True only when this exact category and id pair exists and is soft-deleted.
     */
    public boolean existsDeleted(int idCategoria, int id) {
        DbCommand command = getCommand(true);
        command.setSql("SELECT count(1) FROM subcat_despesas WHERE data_exclusao is not null " +
                "and idcategoria = " + idCategoria + " and id = " + id);
        return command.getInteger() > 0;
    }

    @Override
    public String getSqlRootPath(){
        return "SubcategoriaDespesa";
    }
}
