/*
 * Stores and queries income subcategories in the subcat_receitas table, turning each result row
 * into a SubcategoriaReceita through readSubcategoria. Inserts, updates, soft deletes, restores
 * and hard deletes write through DbCommand, using either named parameters or concatenated SQL.
 * When Firestore sync is enabled, each of them then enqueues the affected subcategory as an
 * outbound command on the categories output thread. Moving and deleting also update or remove the
 * matching rows in depositos and in the RECEITA rows of orcamentos. The listing methods fill the
 * placeholders of loaded SQL templates with filter clauses and then pick an ORDER BY.
 */
package cicero.minhasfinancas.dal;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.base.DataAccessLayerSubcategoriaBase;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.data.DbCommand;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.FirestoreData;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.manager.firestore.FirestoreManager;
import cicero.minhasfinancas.services.communication.CommunicationService;
import cicero.minhasfinancas.util.FiltroUtil;
import cicero.minhasfinancas.util.UIUtils;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.List;
import java.util.UUID;

import org.joda.time.LocalDate;

public class SubcategoriasReceitas extends DataAccessLayerSubcategoriaBase {


    public SubcategoriasReceitas() {
        super("subcat_receitas");
    }

    @Override
    public String getSqlRootPath() {
        return "SubcategoriaReceita";
    }

    /**
     * Builds a new entity from the reader's current row, so the query must return every column
     * read here. The aggregate column efet becomes the secondary value and pend becomes the
     * principal value. The registros column is read but only passed to ignoreInt.
     */
    private SubcategoriaReceita readSubcategoria(DataReader reader) {
        final SubcategoriaReceita subcategoria = new SubcategoriaReceita();
        subcategoria.setId(reader.getInt("id"));
        subcategoria.setProfileId(reader.getInt("profile_id"));
        subcategoria.setIdCategoria(reader.getInt("idcategoria"));
        subcategoria.setNome(reader.getString("nome"));
        subcategoria.setCor(reader.getInt("cor"));
        subcategoria.setValorSecundario(reader.getDouble("efet"));
        // listSubcategorias relies on this mapping when it folds the principal (pend) value into
        // the secondary (efet) value.
        subcategoria.setValorPrincipal(reader.getDouble("pend"));
        subcategoria.ignoreInt(reader.getInt("registros"));
        subcategoria.setIconId(reader.getInt("icon_id"));
        subcategoria.setSync(reader.getBoolean("sync"));
        subcategoria.setDocumentId(reader.getString("document_id"));
        subcategoria.setDataExclusao(reader.getDate("cat_data_exclusao"));
        return subcategoria;
    }

    /**
     * Moves a subcategory in three steps. It inserts a copy under the destination category with a
     * fresh id, repoints deposits and income budgets from the old category/subcategory pair to the
     * new one, and finally deletes the old row. The passed object is changed in place, so
     * afterwards it describes the new row. Example: moving "Salário" into a category that already
     * has a "Salário" renames it to "Salário (2)" before the insert.
     */
    public void moveToCategoria(SubcategoriaReceita categoriaReceita, CategoriaReceita destCategoria) {
        // findByName matches names without regard to case. Only the " (2)" suffix is tried, so if
        // that name also exists, the nameExists check in insertSubcategoria throws.
        if (findByName(destCategoria.getId(), categoriaReceita.getNome()) != null)
            categoriaReceita.setNome(categoriaReceita.getNome() + " (2)");

        // The old keys are captured before the object is overwritten, because both update
        // statements and the final delete need them.
        final int oldIdCategoria = categoriaReceita.getIdCategoria();
        final int oldIdSubcategoria = categoriaReceita.getId();

        // A new id is generated when inserting into the destination category
        categoriaReceita.setId(null);

        categoriaReceita.setIdCategoria(destCategoria.getId());
        // The profile comes from the destination category, because insertSubcategoria throws when
        // the profile id is not positive.
        categoriaReceita.setProfileId(destCategoria.getProfileId());
        // Because the id is null, insertSubcategoria assigns getNextId() and a new document id.
        // The update statements below read that new id back from the object.
        insertSubcategoria(categoriaReceita);

        DbCommand cmd = getCommand(false);
        // Only deposits matching both the old category and the old subcategory are repointed. Both
        // columns change together.
        cmd.setSql("update depositos " +
                "set id_categoria = :idcategoria_new, " +
                "id_subcategoria = :id_subcategoria_new " +
                "where  id_categoria = :idcategoria_old and id_subcategoria = :id_subcategoria_old");

        cmd.setIntegerParameter(":idcategoria_old", oldIdCategoria);
        cmd.setIntegerParameter(":id_subcategoria_old", oldIdSubcategoria);
        cmd.setIntegerParameter(":idcategoria_new", categoriaReceita.getIdCategoria());
        cmd.setIntegerParameter(":id_subcategoria_new", categoriaReceita.getId());
        cmd.execute();

        cmd = getCommand(false);
        // The tipo = 'RECEITA' filter limits the move to income budgets that carry the old pair.
        cmd.setSql("update orcamentos " +
                "set idcategoria = :idcategoria_new, " +
                "idsubcategoria = :id_subcategoria_new " +
                "where  idcategoria = :idcategoria_old and idsubcategoria = :id_subcategoria_old and tipo = 'RECEITA'");
        cmd.setIntegerParameter(":idcategoria_old", oldIdCategoria);
        cmd.setIntegerParameter(":id_subcategoria_old", oldIdSubcategoria);
        cmd.setIntegerParameter(":idcategoria_new", categoriaReceita.getIdCategoria());
        cmd.setIntegerParameter(":id_subcategoria_new", categoriaReceita.getId());
        cmd.execute();

       // By this point no deposits or budgets carry the old pair any more. The call therefore
       // removes the old row and enqueues a Firestore delete for it.
       deleteSubcategoria(categoriaReceita.getProfileId(), oldIdCategoria, oldIdSubcategoria);
    }

    /**
     * Undoes softDeleteSubcategoria by clearing data_exclusao. The income budgets soft-deleted
     * together with the subcategory are not restored here.
     */
    public void restoreSubcategoria(int idcategoria, int idSubcategoria) {
        executeCommand(false, "UPDATE subcat_receitas SET data_exclusao = null WHERE idcategoria = " + idcategoria + " and id = " + idSubcategoria);
        if (FirestoreManager.getInstance().isEnabled()) {
            // The row is reloaded after the update, so the enqueued entity carries the cleared
            // exclusion date.
            final SubcategoriaReceita subcategoria = findByIdAndCategoria(idcategoria, idSubcategoria);
            FirestoreManager.getInstance().enqueue(
                    FirestoreData.Command.UPDATE_RECEITA_SUBCATEGORIA, FirestoreData.CommandType.OUT, 2, subcategoria, CommunicationService.Threads.CategoriasOutput);
        }
    }

    /**
     * Preconditions: the profile id must be positive, and the name must not already exist in the
     * category, ignoring case. Otherwise a RuntimeException is thrown, with a localized message
     * for the duplicate name. An id set by the caller is kept; only a null id is replaced with
     * getNextId().
     */
    public void insertSubcategoria(SubcategoriaReceita subcategoria) {
        if (subcategoria.getProfileId() <= 0) {
            throw new RuntimeException("Profile ID is required");
        }
        if (subcategoria.getId() == null) {
            // getNextId returns a long, which is narrowed to int to match the entity's id.
            subcategoria.setId((int) getNextId());
        }
        // nameExists also counts soft-deleted rows, so a removed but restorable name blocks a new
        // subcategory with that name.
        if (nameExists(subcategoria.getNome(), subcategoria.getIdCategoria()))
            throw new RuntimeException(UIUtils.getString(R.string.categoria_existente));

        // A new random document id is generated on every insert and overwrites any existing one. A
        // subcategory copied by moveToCategoria therefore gets its own document.
        subcategoria.setDocumentId(UUID.randomUUID().toString());

        DbCommand cmd = getCommand(false);
        cmd.setSql(loadSql("Salvar"));
        cmd.setStringParameter(":nome", subcategoria.getNome());
        cmd.setIntegerParameter(":cor", subcategoria.getCor());
        cmd.setIntegerParameter(":idcategoria", subcategoria.getIdCategoria());
        cmd.setIntegerParameter(":id", subcategoria.getId());
        cmd.setIntegerParameter(":icon_id", subcategoria.getIconId());
        cmd.setIntegerParameter(":profile_id", subcategoria.getProfileId());
        // Every new row starts with sync false. updateSyncFlag is the method in this class that
        // changes the flag afterwards.
        cmd.setBooleanParameter(":sync", false);
        cmd.setStringParameter(":document_id", subcategoria.getDocumentId());
        cmd.execute();

        if (FirestoreManager.getInstance().isEnabled()) {
            FirestoreManager.getInstance().enqueue(
                    FirestoreData.Command.INSERT_RECEITA_SUBCATEGORIA, FirestoreData.CommandType.OUT, 2, subcategoria, CommunicationService.Threads.CategoriasOutput);
        }
    }

    /**
     * Sets the sync flag for the single row identified by category and id. Unlike the other
     * writes, it enqueues nothing for Firestore.
     */
    public void updateSyncFlag(long categoria, long id, boolean isSync) {
        DbCommand cmd = getCommand(false);
        cmd.setSql("UPDATE subcat_receitas SET sync = :sync WHERE idcategoria = :idcategoria AND id = :id");
        cmd.setLongParameter(":idcategoria", categoria);
        cmd.setLongParameter(":id", id);
        cmd.setBooleanParameter(":sync", isSync);
        cmd.execute();
    }

    /**
     * Marks the subcategory and its income budgets as deleted, using today's date from SQLite's
     * date('now'), which is UTC. Keeping the rows instead of removing them is what lets
     * restoreSubcategoria bring the subcategory back.
     */
    public void softDeleteSubcategoria(int idCategoria, int id) {
        executeCommand(false, "UPDATE subcat_receitas SET data_exclusao = date('now') WHERE idcategoria = " + idCategoria + " and id = " + id);
        executeCommand(false, "UPDATE orcamentos SET data_exclusao = date('now') WHERE tipo = 'RECEITA' and idcategoria = " + idCategoria + " and idsubcategoria = " + id);

        if (FirestoreManager.getInstance().isEnabled()) {
            // The row is reloaded so Firestore receives it with its exclusion date. It is sent as
            // an update, not a delete.
            final SubcategoriaReceita subcategoria = findByIdAndCategoria(idCategoria, id);
            FirestoreManager.getInstance().enqueue(
                    FirestoreData.Command.UPDATE_RECEITA_SUBCATEGORIA, FirestoreData.CommandType.OUT, 2, subcategoria, CommunicationService.Threads.CategoriasOutput);
        }
    }

    /**
     * Updates the name, color and icon through the "Atualizar" template, keyed only by id. Unlike
     * insertSubcategoria, it does not check the name for duplicates.
     */
    public void updateSubcategoria(SubcategoriaReceita subcategoria) {
        DbCommand cmd = getCommand(false);
        cmd.setSql(loadSql("Atualizar"));
        cmd.setStringParameter(":nome", subcategoria.getNome());
        cmd.setIntegerParameter(":cor", subcategoria.getCor());
        cmd.setIntegerParameter(":id", subcategoria.getId());
        cmd.setIntegerParameter(":icon_id", subcategoria.getIconId());
        cmd.execute();

        if (FirestoreManager.getInstance().isEnabled()) {
            FirestoreManager.getInstance().enqueue(
                    FirestoreData.Command.UPDATE_RECEITA_SUBCATEGORIA, FirestoreData.CommandType.OUT, 2, subcategoria, CommunicationService.Threads.CategoriasOutput);
        }
    }

    /**
     * Changes only the color column, keyed by id alone, but the whole entity is enqueued as an
     * update.
     */
    public void updateCor(SubcategoriaReceita subcategoria) {
        DbCommand cmd = createCommand(false, "update subcat_receitas set cor = :cor where id = :id");
        cmd.setIntegerParameter(":cor", subcategoria.getCor());
        cmd.setIntegerParameter(":id", subcategoria.getId());
        cmd.execute();

        if (FirestoreManager.getInstance().isEnabled()) {
            FirestoreManager.getInstance().enqueue(
                    FirestoreData.Command.UPDATE_RECEITA_SUBCATEGORIA, FirestoreData.CommandType.OUT, 2, subcategoria, CommunicationService.Threads.CategoriasOutput);
        }
    }

    public SubcategoriaReceita findByIdAndCategoria(int idcategoria, int idSubcategoria) {
        // Reuses the "Listar" template by putting an id condition into its params placeholder. It
        // returns the first row, or null when there is none.
        DbCommand cmd = createCommand(true, loadSql("Listar").replace("/**{params}**/", " and subcat_receitas.id = " + idSubcategoria));
        // The start date is the first day of the current month; on the 17th of a month, for
        // example, it becomes the 1st of that month. The same binding is used in findByName.
        cmd.setLocalDateTimeParameter(":datainicio", LocalDate.now().withDayOfMonth(1));
        cmd.setBooleanParameter(":graficos", false);
        cmd.setIntegerParameter(":idcategoria", idcategoria);

        DataReader reader = cmd.openReader();
        SubcategoriaReceita subcategoria = reader.read() ? readSubcategoria(reader) : null;
        reader.close();
        return subcategoria;
    }

    public SubcategoriaReceita findByName(int idcategoria, String subcategoriaNome) {
        // Compares lowercased names for an exact match within the category. Single quotes are
        // doubled, so "Rent's" becomes the literal 'rent''s' in the SQL.
        DbCommand cmd = createCommand(true, loadSql("Listar").replace("/**{params}**/", " and lower(subcat_receitas.nome) = '" + subcategoriaNome.toLowerCase().replace("'", "''") + "'"));
        cmd.setLocalDateTimeParameter(":datainicio", LocalDate.now().withDayOfMonth(1));
        cmd.setBooleanParameter(":graficos", false);
        cmd.setIntegerParameter(":idcategoria", idcategoria);

        DataReader reader = cmd.openReader();
        SubcategoriaReceita subcategoria = reader.read() ? readSubcategoria(reader) : null;
        reader.close();
        return subcategoria;
    }

    /**
     * Uses the "ListarMaxRate" template for the given category and returns its first row, or null.
     * The rate column it presumably uses is raised by incrementRate.
     */
    public SubcategoriaReceita findMaxRate(long id) {
        DbCommand cmd = getCommand(true);
        cmd.setSql(loadSql("ListarMaxRate"));
        cmd.setLongParameter(":idcategoria", id);
        DataReader reader = cmd.openReader();
        SubcategoriaReceita subcategoria = reader.read() ? readSubcategoria(reader) : null;
        reader.close();
        return subcategoria;
    }

    // Default "others" subcategory of the category, matched by its localized names
    public SubcategoriaReceita findDefaultSubcategoria(long id) {
        DbCommand cmd = getCommand(true);
        cmd.setSql(loadSql("ListarSimples"));
        // The nome comparison is exact and case-sensitive, and only the first matching row is
        // returned.
        cmd.setSql(cmd.getSql().replace("/**{params}**/", "  AND nome in ('Outros', 'Otros', 'Others')"));

        cmd.setLongParameter(":idcategoria", id);

        DataReader reader = cmd.openReader();
        SubcategoriaReceita subcategoria = reader.read() ? readSubcategoria(reader) : null;
        reader.close();
        return subcategoria;
    }

    /**
     * Counts rows in the category whose lowercased name matches, with quotes doubled. There is no
     * data_exclusao filter, so soft-deleted rows count too.
     */
    public boolean nameExists(String nome, long idCategoria) {
        final DbCommand cmd = getCommand(true);
        cmd.setSql("SELECT count(nome) FROM subcat_receitas WHERE lower(nome) = '" + nome.toLowerCase().replace("'", "''")
                + "' AND idcategoria = " + idCategoria);
        return cmd.getInteger() > 0;
    }

    /**
     * Hard delete in order: load the entity, move its deposits to the category's default
     * subcategory, delete the row, delete its income budgets, then enqueue a Firestore delete.
     * When no default subcategory is found, the deposits keep their old ids.
     */
    public void deleteSubcategoria(int profileId, int idCategoria, int idSubcategoria) {
        // The entity is loaded first because the row is gone after the delete, and the Firestore
        // command needs it.
        final SubcategoriaReceita subcategoria = findByIdAndCategoria(idCategoria, idSubcategoria);

        final CategoriaBase nova = findDefaultSubcategoria(idCategoria);

        // Move the deposits to the default subcategory before deleting
        if (nova != null) {
            DbCommand cmd = getCommand(false);
            // Only the subcategory column changes, so the deposits stay in the same category.
            cmd.setSql("update depositos set id_subcategoria = :id_subcategoria_new where id_subcategoria = :id_subcategoria and id_categoria = :id_categoria");
            cmd.setIntegerParameter(":id_categoria", idCategoria);
            cmd.setIntegerParameter(":id_subcategoria", idSubcategoria);
            cmd.setIntegerParameter(":id_subcategoria_new", nova.getId());
            cmd.execute();
        }

        DbCommand cmd = getCommand(false);
        cmd.setSql("delete from subcat_receitas where id = :id_subcategoria and idcategoria = :idcategoria");
        cmd.setIntegerParameter(":idcategoria", idCategoria);
        cmd.setIntegerParameter(":id_subcategoria", idSubcategoria);
        cmd.execute();

        cmd = getCommand(false);
        cmd.setSql("delete from orcamentos where tipo = 'RECEITA' and idcategoria = :idcategoria and idsubcategoria = :idsubcategoria");
        cmd.setIntegerParameter(":idcategoria", idCategoria);
        cmd.setIntegerParameter(":idsubcategoria", idSubcategoria);
        cmd.execute();

        if (FirestoreManager.getInstance().isEnabled()) {
            FirestoreManager.getInstance().enqueue(
                    FirestoreData.Command.DELETE_RECEITA_SUBCATEGORIA, FirestoreData.CommandType.OUT, 2, subcategoria, CommunicationService.Threads.CategoriasOutput);
        }
    }

    /**
     * Removes the rows of one profile, or every row when profileId is null. It touches neither
     * depositos nor orcamentos and enqueues nothing.
     */
    public void deleteByProfile(Integer profileId) {
        DbCommand cmd = getCommand(false);
        if (profileId != null) {
            cmd.setSql("delete from subcat_receitas where profile_id = :profile_id");
            cmd.setIntegerParameter(":profile_id", profileId);
        } else {
            cmd.setSql("delete from subcat_receitas");
        }
        cmd.execute();
    }

    public void incrementRate(long categoriazId, long id) {
        // ifnull treats a missing rate as 0, so the first increment stores 1.
        executeCommand(false, "update subcat_receitas set rate = (ifnull(rate,0) + 1) where id = " + id + " and idcategoria = " + categoriazId);
    }

    /**
     * Works like nameExists, but counts only rows that have an exclusion date.
     */
    public boolean deletedNameExists(int idCategoria, String nome) {
        final DbCommand cmd = getCommand(true);
        cmd.setSql("SELECT count(1) FROM subcat_receitas WHERE data_exclusao is not null and lower(nome) = '"
                + nome.toLowerCase().replace("'", "''") + "' and idcategoria = " + idCategoria);
        return cmd.getInteger() > 0;
    }

    /**
     * The filter is changed in place: a null paid flag becomes true. Chart mode is on when
     * showPaid is set or showActive is not. In that mode the pending amounts are folded into the
     * paid amounts, and the list is cut to four entries plus a combined remainder.
     */
    public List<SubcategoriaReceita> listSubcategorias(FiltroReceita filtro) {

        if(filtro.getPaid() == null){
            filtro.setPaid(true);
        }

        // isGrafico is bound as :graficos and also forces the value-based ordering below.
        final boolean isGrafico = filtro.isShowPaid() || !filtro.isShowActive();
        String clearedFilters = "";

        if (filtro.isShowPaid()) {
            // A row whose exclusion date lies after today still counts as active.
            clearedFilters += " AND (subcat_receitas.data_exclusao IS NULL OR  date('now') < date(subcat_receitas.data_exclusao)) ";
        } else if (filtro.isShowOpen()) {
            clearedFilters += " AND subcat_receitas.data_exclusao IS NOT NULL ";
        }

        final DbCommand cmd = getCommand(true);
        final String sql = loadSql("Listar").replace("/**{params}**/", clearedFilters);

        cmd.setSql(sql);
        cmd.setDateTimeParameter(":datainicio", filtro.getStartDate());
        cmd.setBooleanParameter(":graficos", isGrafico);
        cmd.setIntegerParameter(":idcategoria", filtro.getMonthFilter());

        // In chart mode the order is by total value, descending, then by name. Otherwise, since
        // paid is never null here, ORDEM_CATEGORIAS "A" (the default when the preference is unset)
        // sorts by name, and "V" sorts by value. Any other preference, or paid false, falls back
        // to ord, nome.
        if (isGrafico) {
            cmd.setSql(cmd.getSql() + " ORDER BY (efet + pend) DESC, nome");
        } else if(filtro.getPaid() && Prefs.getString("ORDEM_CATEGORIAS", "A").equals("A")){
            cmd.setSql(cmd.getSql() + " ORDER BY nome");
        } else if(filtro.getPaid() && Prefs.getString("ORDEM_CATEGORIAS", "A").equals("V")){
            cmd.setSql(cmd.getSql() + " ORDER BY (efet + pend) DESC, nome");
        }  else {
            cmd.setSql(cmd.getSql() + " ORDER BY ord, nome");
        }

        final List<SubcategoriaReceita> subcategorias = new cicero.minhasfinancas.util.array.ArrayList<>();

        DataReader reader = cmd.openReader();
        while (reader.read()) {
            final SubcategoriaReceita subcategoria = readSubcategoria(reader);
            // With showPaid each entry carries a single combined value. For example, efet 100 and
            // pend 50 become a secondary value of 150 and a principal value of 0.
            if (filtro.isShowPaid()) {
                subcategoria.setValorSecundario(subcategoria.getValorSecundario() + subcategoria.getValorPrincipal());
                subcategoria.setValorPrincipal(0D);
            }
            subcategorias.add(subcategoria);
        }
        reader.close();

        // Keep the first four entries and group the rest into a single "demais" entry
        if (filtro.isShowPaid()) {
            final List<SubcategoriaReceita> subcategoriasList = new cicero.minhasfinancas.util.array.ArrayList<>();
            double total = 0;
            for (int i = 0; i < subcategorias.size(); i++) {
                // Indexes 0 to 3 are kept; because chart mode sorts by value, these are the four
                // largest. For example, totals 500, 300, 200, 100, 40 and 10 keep the first four
                // and give the remainder entry 50.
                if (i <= 3) {
                    subcategoriasList.add(subcategorias.get(i));
                } else {
                    total += subcategorias.get(i).getValorTotal();
                }
            }

            // No remainder entry is added when there are four or fewer rows, or when the rest sums
            // to zero. The entry uses id -1 and a grey color, and its amount goes in the secondary
            // value.
            if (total > 0) {
                final SubcategoriaReceita demais = new SubcategoriaReceita();
                demais.setCor(UIUtils.getColor2(R.color.grey_400));
                demais.setNome(UIUtils.getString(R.string.demais));
                demais.setId(-1);
                demais.setValorSecundario(total);
                subcategoriasList.add(demais);
            }

            return subcategoriasList;
        }

        return subcategorias;
    }

    /**
     * Builds a lighter list from the "ListarSimples" template, which has two placeholders. An
     * account id adds a join on filtros_categorias, limiting the result to subcategories
     * registered for that filter. showInstallments excludes subcategories that have a non-deleted
     * income budget. showPaid and showOpen work as in listSubcategorias, and the result is always
     * limited to the resolved profile.
     */
    public List<SubcategoriaReceita> listSimplificadas(FiltroReceita filtro) {
        final DbCommand cmd = getCommand(true);
        String sql = loadSql("ListarSimples");

        String innerJoin = "";
        if (filtro.getAccountId() != null) {
            cmd.setLongParameter(":idfiltro", filtro.getAccountId());
            innerJoin = " inner join filtros_categorias fc on fc.id_filtro = :idfiltro and fc.id_categoria = idcategoria and fc.id_subcategoria = id";
        }

        String where = "";
        if (filtro.isShowInstallments()) {
            where += " and id not in (SELECT idsubcategoria from orcamentos where tipo = 'RECEITA' and idsubcategoria = subcat_receitas.id and idcategoria = subcat_receitas.idcategoria and data_exclusao is null)";
        }

        if (filtro.isShowPaid()) {
            where += " AND (subcat_receitas.data_exclusao IS NULL OR  date('now') < date(subcat_receitas.data_exclusao)) ";
        } else if (filtro.isShowOpen()) {
            where += " AND subcat_receitas.data_exclusao IS NOT NULL ";
        }
        where += " AND subcat_receitas.profile_id = :profile_id ";

        // If the template lacks either placeholder, that replace has no effect.
        sql = sql.replace("/**{params}**/", where);
        sql = sql.replace("/**{INNER_JOIN}**/", innerJoin);

        cmd.setSql(sql);
        cmd.setIntegerParameter(":idcategoria", filtro.getMonthFilter());
        cmd.setIntegerParameter(":profile_id", FiltroUtil.resolveProfileId(filtro));

        final DataReader reader = cmd.openReader();
        final List<SubcategoriaReceita> subcategorias = new cicero.minhasfinancas.util.array.ArrayList<>();
        while (reader.read()) {
            subcategorias.add(readSubcategoria(reader));
        }
        reader.close();

        if (filtro.isShowExcluded()) {
            final SubcategoriaReceita subcategoria = new SubcategoriaReceita();
            subcategoria.setId(null);
            subcategoria.setCor(App.getInstance().getResources().getColor(R.color.blue_grey_600));
            subcategoria.setNome(UIUtils.getString(R.string.todos));
            subcategorias.add(0, subcategoria);
        }

        return subcategorias;
    }
}
