/*
 * Maintains the split of expense records (gasto) into value rows of categoria_valor_desp, each
 * tying id_despesa to a category, a subcategory, an amount, a date, an obs text and an excluido
 * flag. Several package-private updates and deletes reach the rows of every installment in a
 * series by selecting gasto rows that share idOrigem, optionally limited by installment number.
 * Those methods match rows by category, subcategory and obs compared case-insensitively, with a
 * null obs equal to an empty one. The list methods rebuild CategoriaValor objects from the rows,
 * and createOrValidateTable creates the table or reruns a validation script when gasto has more
 * rows than this table.
 */
package cicero.minhasfinancas.dal;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.dal.base.DataAccessLayerBase;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.data.DbCommand;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaValor;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.util.Objects;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

public class CategoriasDespesaValores extends DataAccessLayerBase {

    public CategoriasDespesaValores() {
        super("categoria_valor_desp");
    }

    public void updateValor(long idCategoriaValor, double valor) {

        DbCommand cmd = getCommand(false);
        cmd.setCommandText("UPDATE categoria_valor_desp SET valor = :valor WHERE id = :id");
        cmd.addDouble(":valor", valor);
        cmd.addLong(":id", idCategoriaValor);
        cmd.execute();

    }

    /**
     * A null numParcela updates the rows of every expense in the series; otherwise only later
     * installments, so 3 updates installments 4 onward.
     */
    void updateValorByOrigem(long idOrigem, double valor, Integer numParcela) {
        DbCommand cmd = getCommand(false);
        cmd.setCommandText("UPDATE categoria_valor_desp SET valor = :valor " +
                "WHERE id_despesa IN (SELECT id FROM gasto WHERE idOrigem = :idOrigem" +
                (numParcela != null ? " AND  numParcela > :numParcela " : "") + ")");
        cmd.addDouble(":valor", valor);
        cmd.addLong(":idOrigem", idOrigem);
        cmd.setIntegerParameter(":numParcela", numParcela);
        cmd.execute();
    }

    /**
     * Same installment rule as updateValorByOrigem, limited to rows with the given category,
     * subcategory and obs, so other splits of the same expenses keep their amounts.
     */
    void updateValorByCategoria(CategoriaValor cv, long idOrigem, double valor, Integer numParcela){

        DbCommand cmd = getCommand(false);
        cmd.setCommandText("UPDATE categoria_valor_desp SET valor = :valor WHERE " +
                "id_categoria = :id_categoria AND id_subcategoria = :id_subcategoria AND lower(ifnull(obs,'')) = lower(ifnull(:obs,'')) " +
                "AND id_despesa IN (SELECT id FROM gasto WHERE idOrigem = :idOrigem" +
                (numParcela != null ? " AND  numParcela > :numParcela " : "") + ")");
        cmd.addDouble(":valor", valor);
        cmd.addLong(":idOrigem", idOrigem);
        cmd.setIntegerParameter(":numParcela", numParcela);
        cmd.addInteger(":id_categoria", cv.getIdCategoria());
        cmd.addInteger(":id_subcategoria", cv.getIdSubcategoria());
        cmd.setStringParameter(":obs", cv.getDescricao());
        cmd.execute();

    }


    /**
     * Compares the first day of each row's month with :data, so rows in the month of data are
     * never changed and the update starts with the following month.
     */
    void updateValorAfterDate(CategoriaValor cv, double valor, Date data){

        final String sql = "update categoria_valor_desp set valor = :valor " +
                "WHERE " +
                "id_despesa = :id_despesa AND " +
                "id_categoria = :id_categoria AND id_subcategoria = :id_subcategoria AND lower(ifnull(obs,'')) = lower(ifnull(:obs,'')) " +
                "AND date(data, 'start of month') > date(:data)" ;

        DbCommand cmd = createCommand(false, sql);
        cmd.addDouble(":valor", valor);
        cmd.addInteger(":id_categoria", cv.getIdCategoria());
        cmd.addInteger(":id_subcategoria", cv.getIdSubcategoria());
        cmd.setDateParameter(":data", data);
        cmd.addLong(":id_despesa", cv.getIdRegistro());
        cmd.setStringParameter(":obs", cv.getDescricao());
        cmd.execute();
    }


    /**
     * A missing table is created from a script. If it exists and gasto has more rows than it, 120
     * against 100 for example, the validation script runs; null counts are read as 0. Any
     * exception is swallowed and reported only as false.
     */
    public boolean createOrValidateTable() {
        boolean status = false;
        try {
            if (hasTable()) {
                int qteRegistros = Objects.firstNonNull(executeIntQuery(false, "SELECT COUNT(0) FROM categoria_valor_desp"), 0).intValue();
                int qteGastos = Objects.firstNonNull(executeIntQuery(false, "SELECT COUNT(0) FROM gasto"), 0).intValue();

                if (qteGastos > qteRegistros) {
                    createCommand(false, loadSql("ValidarDespesasCategoriaValor.sql")).executeScript();
                }

            } else {
                createCommand(false, loadSql("CreateCategoriaValor.sql")).executeScript();
            }
            status = true;
        } catch (Exception ignored) {
        }
        return status;
    }

    public void deleteById(long id){
        DbCommand cmd = createCommand(false, loadSql("Excluir.sql"));
        cmd.addLong(":id", id);
        cmd.execute();
    }

    /**
     * numParcela 0 deletes just this row by its codigo. Otherwise rows of the series with the same
     * category, subcategory and obs are deleted: for 1, only installments at or above the
     * expense's own installment number, and for any other value, installments of the whole series.
     */
    void deleteByParcela(@NonNull Despesa despesa, @NonNull CategoriaValor valor, int numParcela) {

        if (numParcela == 0) {

            deleteById(valor.getCodigo());

        } else {

            DbCommand cmd;
            final String sqlFilterParcela = (numParcela == 1) ?
                    " AND numParcela >= :numParcela" : "";
            cmd = getCommand(false);
            final String sql = "DELETE FROM categoria_valor_desp WHERE id_categoria = :id_categoria " +
                    "AND id_subcategoria = :id_subcategoria AND lower(ifnull(obs,'')) = lower(ifnull(:obs,'')) " +
                    "AND id_despesa IN (SELECT id FROM gasto WHERE idOrigem = :idOrigem " + sqlFilterParcela + ")";
            cmd.setCommandText(sql);
            cmd.addInteger("id_categoria", valor.getIdCategoria());
            cmd.addInteger("id_subcategoria", valor.getIdSubcategoria());
            cmd.setStringParameter("obs", valor.getDescricao());
            cmd.setIntegerParameter("numParcela", despesa.getNumeroParcela());
            cmd.setLongParameter("idOrigem", despesa.getIdOrigem());
            cmd.execute();
        }
    }

    void deleteMapping(long idDespesa){
        DbCommand cmd;
        cmd = createCommand(false, loadSql("ExcluirMapeamento.sql"));
        cmd.addLong(":id_despesa", idDespesa);
        cmd.execute();
    }

    /**
     * The month start of datKey, not the exact day, is bound as :datainicio, so any day of a month
     * gives the same result.
     */
    public ArrayList<CategoriaValor<CategoriaDespesa, SubcategoriaDespesa>> listByDespesa(long idDespesa, @NonNull LocalDate datKey) {

        DbCommand cmd = createCommand(false, loadSql("ListarCategoriasDespesa.sql"));
        cmd.addLong(":id_despesa", idDespesa);
        cmd.setLocalDateParameter(":datainicio", datKey.withDayOfMonth(1));

        ArrayList<CategoriaValor<CategoriaDespesa, SubcategoriaDespesa>> categoriaValores = new ArrayList<>();

        try (DataReader reader = cmd.openReader()) {

            CategoriaDespesa categoria;
            SubcategoriaDespesa subcategoria;
            CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> valor;
            while (reader.read()) {

                valor = new CategoriaValor<>();
                valor.setCodigo(reader.getLong("id"));
                valor.setValor(reader.getDouble("valor"));
                valor.setIdRegistro(idDespesa);
                valor.setDescricao(reader.getString("obs"));
                valor.setData(reader.getDateTime("data"));

                categoria = new CategoriaDespesa();
                categoria.setId(reader.getInteger("cat_id"));
                categoria.setNome(reader.getString("cat_nome"));
                categoria.setCor(reader.getInteger("cat_cor"));
                categoria.setIconId(reader.getInteger("cat_icon_id"));

                subcategoria = new SubcategoriaDespesa();
                subcategoria.setId(reader.getInteger("subcat_id"));
                // The subcategory takes its category id from the row's cat_id column read just
                // above.
                subcategoria.setIdCategoria(categoria.getId());
                subcategoria.setNome(reader.getString("subcat_nome"));
                subcategoria.setCor(reader.getInteger("subcat_cor"));
                subcategoria.setIconId(reader.getInteger("subcat_icon_id"));

                valor.setCategoria(categoria);
                valor.setSubcategoria(subcategoria);
                categoriaValores.add(valor);
            }
        }

        return categoriaValores;
    }

    /**
     * Unlike listByDespesa, each row keeps only category and subcategory ids rather than nested
     * objects, and also carries its excluido flag and its own id_despesa.
     */
    public List<CategoriaValor<CategoriaDespesa, SubcategoriaDespesa>> listSpecialRecurring(Despesa despesa) {

        DbCommand cmd = createCommand(false,  loadSql("ListarEspecialDepFixas.sql"));
        cmd.setDateParameter(":data", despesa.getDataVencimento());
        cmd.addLong(":id_despesa", despesa.getId());
        cmd.setIntegerParameter(":id_categoria", despesa.getIdCategoria());
        cmd.setIntegerParameter(":id_subcategoria", despesa.getIdSubcategoria());
        DataReader reader = cmd.openReader();
        List<CategoriaValor<CategoriaDespesa, SubcategoriaDespesa>> cv = new ArrayList<>();
        while (reader.read()) {
            CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> valor = new CategoriaValor<>();
            valor.setCodigo(reader.getLong("id"));
            valor.setValor(reader.getDouble("valor"));
            valor.setIdRegistro(reader.getLong("id_despesa"));
            valor.setDescricao(reader.getString("obs"));
            valor.setData(reader.getDateTime("data"));
            valor.setIdCategoria(reader.getInteger("id_categoria"));
            valor.setIdSubcategoria(reader.getInteger("id_subcategoria"));
            valor.setData(reader.getDateTime("data"));
            valor.setExcluido(reader.getBoolean("excluido"));
            cv.add(valor);
        }
        reader.close();
        return cv;

    }

    /**
     * Sets the excluido flag that listSpecialRecurring reads back.
     */
    public void setExcluded(long id, boolean status){

        DbCommand cmd;

        String sql = "UPDATE categoria_valor_desp SET excluido = :excluido WHERE id = :id";
        cmd = createCommand(false, sql);
        cmd.setBooleanParameter(":excluido", status);
        cmd.addLong(":id", id);
        cmd.execute();

    }

    /**
     * Binds no row id, so the key of the stored row is left to the template; the row's date is
     * stored with its time.
     */
    public void save(@NonNull CategoriaValor valor){

        String sql;
        DbCommand cmd;
        sql = loadSql("Salvar.sql");
        cmd = createCommand(false, sql);
        cmd.addLong(":id_despesa", valor.getIdRegistro());
        cmd.addInteger(":id_categoria", valor.getIdCategoria());
        cmd.addInteger(":id_subcategoria", valor.getIdSubcategoria());
        cmd.addDouble(":valor", valor.getValor());
        cmd.setDateTimeParameter(":data", valor.getData());
        cmd.setStringParameter(":obs", valor.getDescricao());
        cmd.setBooleanParameter(":excluido", valor.isExcluido());
        cmd.execute();

    }

    @Override
    public String getSqlRootPath() {
        return "CategoriaDespesaValor";
    }
}
