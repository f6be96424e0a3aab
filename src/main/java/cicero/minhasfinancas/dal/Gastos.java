/*
 * Reads and writes expense rows ("gasto") in the app's SQLite database, along with the per-month
 * "gsf" rows for fixed expenses and the category links in categoria_gasto. Most methods follow the
 * same steps: load a SQL template through Resources.GetSQL, fill placeholders such as {PARAMS},
 * {DIAS} or {DIA} by string replacement, bind named parameters on a DataCommand from DBManager(),
 * then run it or read it with a DataReader. Rows in one group share idOrigem, and the group's
 * first row has id equal to idOrigem. For a fixed expense (isFixo), the gasto row keeps status
 * "pd", and each month's status, value and notes go to gsf through SalvarDadosGSF.sql. Methods
 * that save, update or delete finish by notifying BroadcastManager.
 */
package cicero.minhasfinancas.dal;

import android.annotation.SuppressLint;
import android.util.Log;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.data.DataCommand;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.entity.Categoria;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.FiltroRelatorio;
import cicero.minhasfinancas.entity.Ganho;
import cicero.minhasfinancas.entity.Gasto;
import cicero.minhasfinancas.manager.BroadcastManager;
import cicero.minhasfinancas.util.Resources;
import cicero.minhasfinancas.util.array.ArrayList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Access class for expenses, built on DataAccessLayerBase; the lint suppression covers the
 * SimpleDateFormat used in Delete(Filtro), which it gets from App.getFormatDate().
 */
@SuppressLint("SimpleDateFormat")
public class Gastos extends DataAccessLayerBase {

    /**
     * Trigger names match their script file names without the ".sql" suffix, so they can be passed
     * to deleteTrigger and updateTrigger, and CriarTabelaGSF appends ".sql" to load the scripts.
     */
    public final static String TRIGGER_CLEAR_GSF = "tg_clear_gsf";
    public final static String TRIGGER_DELETE_GASTO_GSF = "tg_delete_gasto_gsf";
    public final static String TRIGGER_INSERE_GSF = "tg_insere_gsf";
    public final static String TRIGGER_BEFORE_INSERE_GSF = "tg_before_insere_gsf";
    public final static String TRIGGER_DELETE_CATEGORIAS = "delete_categorias";
    public final static String TRIGGER_DELETE_CATEGORIAS_GASTO = "delete_categorias_gasto";
    /**
     * These two constants already include ".sql" and are meant for createTrigger, which loads the
     * file name it is given exactly as passed.
     */
    public final static String FILE_TRIGGER_DELETE_CATEGORIAS_GASTO = "DeleteCategoriasGasto.sql";
    public final static String FILE_TRIGGER_DELETE_CATEGORIAS = "DeleteCategorias.sql";

    /**
     * Creates the gsf table and three of its triggers, then moves existing fixed-expense history
     * into it. ListarGastosFixosAtualizarcaoBase returns each fixed gasto with the dates of its
     * child rows and deletes those rows. Each date is then written back through AtualizarStatus
     * with status "pg". Any exception, including CREATE TABLE failing because gsf already exists,
     * is caught and logged with the same message. When that happens, no trigger or migration step
     * after the failure runs.
     */
    public void CriarTabelaGSF() {
        String SQL = "CREATE TABLE gsf (id INTEGER PRIMARY KEY AUTOINCREMENT, idgasto NUMERIC," +
                "data TEXT, valor REAL, status TEXT, obs TEXT, idganhodescontar NUMERIC)";

        String Trigger1 = Resources.GetSQL(new String[]{"Triggers"}, TRIGGER_DELETE_GASTO_GSF + ".sql");
        String Trigger2 = Resources.GetSQL(new String[]{"Triggers"}, TRIGGER_CLEAR_GSF + ".sql");
        String Trigger4 = Resources.GetSQL(new String[]{"Triggers"}, TRIGGER_BEFORE_INSERE_GSF + ".sql");

        try {
            DataCommand DbCommand;

            // Criar tabela GSF
            DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText(SQL);
            DbCommand.ExecuteNonQuery();
            Log.i("Minhas Finanças", "Tabela GSF criada!");


            DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText(Trigger1);
            DbCommand.ExecuteNonQuery();
            Log.i("Minhas Finanças", "Trigger 1 created!");

            DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText(Trigger2);
            DbCommand.ExecuteNonQuery();
            Log.i("Minhas Finanças", "Trigger 2 created!");

            DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText(Trigger4);
            DbCommand.ExecuteNonQuery();
            Log.i("Minhas Finanças", "Trigger 4 created!");

            // A separate DAO instance does the migration, and it is disposed only on the success
            // path.
            Gastos oGastosDAO = new Gastos();

            Hashtable<Gasto, List<Date>> dados = oGastosDAO.ListarGastosFixosAtualizarcaoBase();

            if (dados.size() > 0) {

                Enumeration<Gasto> keys = dados.keys();

                Gasto oGasto;
                List<Date> datas;

                while (keys.hasMoreElements()) {

                    oGasto = keys.nextElement();
                    datas = dados.get(oGasto);

                    // The same Gasto object is reused for every date: its due date is overwritten
                    // before each AtualizarStatus call, so each call writes one gsf row for that
                    // month with status "pg".
                    for (int i = 0; i < datas.size(); i++) {
                        oGasto.setStatusKey("pg");
                        oGasto.setDataVencReceb(datas.get(i));

                        oGastosDAO.AtualizarStatus(oGasto, datas.get(i), false);
                    }
                }
            }

            oGastosDAO.Dispose();


        } catch (Exception e) {
            Log.i("Minhas Finanças", "Tabela GSF jç existente!");
        }
    }


    /**
     * Drops the named trigger if it exists. Any exception is swallowed, so callers get no signal
     * that it failed.
     */
    public void deleteTrigger(String trigger) {

        try {
            String command = "DROP TRIGGER IF EXISTS " + trigger;
            DataCommand DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText(command);

            DbCommand.ExecuteNonQuery();

        } catch (Exception e) {
        }
    }


    /**
     * The argument is a script file name inside the Triggers resource folder, not a trigger name,
     * unlike updateTrigger. Errors are swallowed silently.
     */
    public void createTrigger(String trigger) {

        try {

            String command = Resources.GetSQL(new String[]{"Triggers"}, trigger);
            DataCommand DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText(command);
            DbCommand.ExecuteNonQuery();

        } catch (Exception e) {
        }
    }


    /**
     * Counts group-origin rows (idOrigem = id) whose status is pending "pd". COUNT always returns
     * exactly one row, so the loop runs once; the default of 0 stays only if the reader yields
     * nothing.
     */
    public int getQuantidadeGastosValidacao() {

        DataCommand DbCommand = DBManager().GetCommand();
        DbCommand.setCommandText("SELECT COUNT(id) as qtde FROM gasto WHERE idOrigem = id and status = 'pd' ");

        DataReader DbReader = DBManager().getDbReader(DbCommand);

        int valor = 0;
        while (DbReader.Read())
            valor = DbReader.getInt("qtde");

        DbReader.close();
        return valor;
    }


    /**
     * Drops the trigger, then recreates it from "<trigger_name>.sql". If loading or running the
     * script fails after the drop, the trigger stays dropped and the exception is swallowed.
     */
    public synchronized void updateTrigger(String trigger_name) {

        try {
            String file = trigger_name + ".sql";
            String command = "DROP TRIGGER IF EXISTS " + trigger_name;
            DataCommand DbCommand = DBManager().GetCommand();

            DbCommand.setCommandText(command);

            DbCommand.ExecuteNonQuery();

            DbCommand = DBManager().GetCommand();
            String Trigger = Resources.GetSQL(new String[]{"Triggers"}, file);

            DbCommand.setCommandText(Trigger);
            DbCommand.ExecuteNonQuery();

        } catch (Exception e) {
        }
    }

    /**
     * Inserts a new expense as the origin of its own group: the id comes from getProxIDGasto and
     * idOrigem is set to that same id before binding. A fixed expense stores "pd" and an empty obs
     * on the gasto row, and its real status and obs go into a gsf row afterwards. Category links
     * are written next, and listeners are notified last.
     */
    public synchronized void Salvar(Gasto oGasto) {

        oGasto.setId(getProxIDGasto());
        oGasto.setIdOrigem(oGasto.getId());

        DataCommand DbCommand = DBManager().GetCommand();
        String vSQL = Resources.GetSQL(new String[]{"Gastos"}, "Salvar.sql");

        DbCommand.setCommandText(vSQL);
        DbCommand.Parameters.add(":valor", DataParameter.DataType.NUMBER, oGasto.getValor());
        DbCommand.Parameters.add(":idganhodescontar", DataParameter.DataType.NUMBER, oGasto.getIdGanhoDescontar());
        DbCommand.Parameters.add(":status", DataParameter.DataType.STRING, oGasto.isFixo() ? "pd"
                : oGasto.getStatusKey());
        DbCommand.Parameters.add(":obs", DataParameter.DataType.STRING, oGasto.isFixo() ? ""
                : oGasto.getObs());
        DbCommand.Parameters.add(":descricao", DataParameter.DataType.STRING,
                oGasto.getDescricao(false));
        DbCommand.Parameters.add(":recorrencia", DataParameter.DataType.STRING,
                oGasto.getRecorrenciaKey());
        DbCommand.Parameters.add(":data", DataParameter.DataType.DATETIME, oGasto.getDataVencReceb());
        DbCommand.Parameters.add(":datacadastro", DataParameter.DataType.DATETIME, oGasto.getDataLancamento());
        DbCommand.Parameters.add(":idorigem", DataParameter.DataType.NUMBER, oGasto.getIdOrigem());
        DbCommand.Parameters.add(":numparcelas", DataParameter.DataType.NUMBER, oGasto.getNumParcelas());
        DbCommand.Parameters.add(":numparcela", DataParameter.DataType.NUMBER, oGasto.getNumParcela());
        // A null or empty calendar id is stored as the localized "nenhum" string, and a null or
        // empty event id as "-1".
        DbCommand.Parameters.add(":idcalendario", DataParameter.DataType.STRING, oGasto.getIdCalendario() == null ? App.getResourceString(R.string.nenhum) : oGasto.getIdCalendario().equals("") ? App.getResourceString(R.string.nenhum) : oGasto.getIdCalendario());
        DbCommand.Parameters.add(":idevento", DataParameter.DataType.STRING, oGasto.getIdEvento() == null ? "-1" : oGasto.getIdEvento().equals("") ? "-1" : oGasto.getIdEvento());
        DbCommand.Parameters.add(":dataevento", DataParameter.DataType.DATETIME, oGasto.getDataEvento());
        // A coordinate of -1 means no location, and it is stored as SQL NULL rather than the
        // string "-1.0".
        DbCommand.Parameters.add(":latitude", DataParameter.DataType.STRING, oGasto.getLatitude() != -1 ? String.valueOf(oGasto.getLatitude()) : null);
        DbCommand.Parameters.add(":longitude", DataParameter.DataType.STRING, oGasto.getLongitude() != -1 ? String.valueOf(oGasto.getLongitude()) : null);
        DbCommand.Parameters.add(":data_pagamento", DataParameter.DataType.DATETIME, oGasto.getDataPagamento());
        DbCommand.Parameters.add(":considerar_estatistica", DataParameter.DataType.STRING, oGasto.getConsiderarEstatisticaKey());

        DbCommand.ExecuteNonQuery();

        // The gsf row is keyed by the id assigned above and by the due date, and it starts with
        // excluido_mes "N" so the month is shown.
        if (oGasto.isFixo()) {
            DbCommand = DBManager().GetCommand();
            vSQL = Resources.GetSQL(new String[]{"Gastos"}, "SalvarDadosGSF.sql");

            DbCommand.setCommandText(vSQL);
            DbCommand.Parameters.add(":valor", DataParameter.DataType.NUMBER, oGasto.getValor());
            DbCommand.Parameters.add(":idganhodescontar", DataParameter.DataType.NUMBER, oGasto.getIdGanhoDescontar());
            DbCommand.Parameters.add(":status", DataParameter.DataType.STRING, oGasto.getStatusKey());
            DbCommand.Parameters.add(":obs", DataParameter.DataType.STRING, oGasto.getObs());
            DbCommand.Parameters.add(":data", DataParameter.DataType.DATETIME, oGasto.getDataVencReceb());
            DbCommand.Parameters.add(":idgasto", DataParameter.DataType.NUMBER, oGasto.getId());
            DbCommand.Parameters.add(":data_pagamento", DataParameter.DataType.DATETIME, oGasto.getDataPagamento());
            DbCommand.Parameters.add(":excluido_mes", DataParameter.DataType.STRING, "N");
            DbCommand.ExecuteNonQuery();
        }


        Categorias oCategorias = new Categorias();

        for (int i = 0; i < oGasto.getListCategoria().size(); i++) {

            // Categorias ainda inexistentes recebem o próximo id e são salvas antes da associação
            if (!oCategorias.NameExists(oGasto.getListCategoria().get(i).getNome())) {
                oGasto.getListCategoria().get(i)
                        .setId(oCategorias.getProxIDCategoria());

                oCategorias.Salvar(new Categoria(-1, oGasto.getListCategoria().get(i).getNome()));
            }

            DbCommand = DBManager().GetCommand();
            vSQL = Resources.GetSQL(new String[]{"CategoriaGasto"}, "Salvar.sql");

            DbCommand.setCommandText(vSQL);
            DbCommand.Parameters.add(":idcategoria", DataParameter.DataType.NUMBER, oGasto.getListCategoria()
                    .get(i).getId());
            DbCommand.Parameters.add(":idgasto", DataParameter.DataType.NUMBER, oGasto.getId());

            DbCommand.ExecuteNonQuery();
        }

        oCategorias.Dispose();

        BroadcastManager.getInstance().notifyTransacaoSalva(oGasto);
    }


    /**
     * Inserts one row of an existing group (for example a later installment) using the idOrigem
     * and numParcela the caller has already set. It assigns no id of its own, stores no
     * coordinates and sends no broadcast, unlike Salvar. An empty event id is stored as-is; only
     * null becomes "-1".
     */
    public synchronized void SalvarGastoRelacionado(Gasto oGasto) {

        DataCommand DbCommand = DBManager().GetCommand();
        String vSQL = Resources.GetSQL(new String[]{"Gastos"}, "Salvar.sql");

        DbCommand.setCommandText(vSQL);
        DbCommand.Parameters.add(":descricao", DataParameter.DataType.STRING,
                oGasto.getDescricao(false));
        DbCommand.Parameters.add(":valor", DataParameter.DataType.NUMBER, oGasto.getValor());
        DbCommand.Parameters.add(":recorrencia", DataParameter.DataType.STRING,
                oGasto.getRecorrenciaKey());
        DbCommand.Parameters.add(":data", DataParameter.DataType.DATETIME, oGasto.getDataVencReceb());
        DbCommand.Parameters.add(":datacadastro", DataParameter.DataType.DATETIME, oGasto.getDataLancamento());
        DbCommand.Parameters.add(":status", DataParameter.DataType.STRING, oGasto.getStatusKey());
        DbCommand.Parameters.add(":obs", DataParameter.DataType.STRING, oGasto.getObs());
        DbCommand.Parameters.add(":idganhodescontar", DataParameter.DataType.NUMBER, oGasto.getIdGanhoDescontar());
        DbCommand.Parameters.add(":idorigem", DataParameter.DataType.NUMBER, oGasto.getIdOrigem());
        DbCommand.Parameters.add(":numparcelas", DataParameter.DataType.NUMBER, oGasto.getNumParcelas());
        DbCommand.Parameters.add(":numparcela", DataParameter.DataType.NUMBER, oGasto.getNumParcela());
        DbCommand.Parameters.add(":idcalendario", DataParameter.DataType.STRING, oGasto.getIdCalendario() == null || oGasto.getIdCalendario().equals("") ? App.getResourceString(R.string.nenhum) : oGasto.getIdCalendario());
        DbCommand.Parameters.add(":idevento", DataParameter.DataType.STRING, oGasto.getIdEvento() == null ? "-1" : oGasto.getIdEvento());
        DbCommand.Parameters.add(":dataevento", DataParameter.DataType.DATETIME, oGasto.getDataEvento());
        DbCommand.Parameters.add(":data_pagamento", DataParameter.DataType.DATETIME, oGasto.getDataPagamento());
        DbCommand.Parameters.add(":considerar_estatistica", DataParameter.DataType.STRING, oGasto.getConsiderarEstatisticaKey());

        DbCommand.ExecuteNonQuery();

        // The row's id is inferred from its position, assuming installments take consecutive ids
        // starting at the origin. For example, idOrigem 40 with numParcela 3 gives id 42. The
        // category links below depend on that inferred id.
        oGasto.setId(oGasto.getIdOrigem() + oGasto.getNumParcela() - 1);

        Categorias oCategorias = new Categorias();

        for (int i = 0; i < oGasto.getListCategoria().size(); i++) {

            if (!oCategorias.NameExists(oGasto.getListCategoria().get(i).getNome())) {
                oGasto.getListCategoria().get(i)
                        .setId(oCategorias.getProxIDCategoria());

                oCategorias.Salvar(new Categoria(-1, oGasto.getListCategoria().get(i).getNome()));
            }

            DbCommand = DBManager().GetCommand();
            vSQL = Resources.GetSQL(new String[]{"CategoriaGasto"}, "Salvar.sql");

            DbCommand.setCommandText(vSQL);
            DbCommand.Parameters.add(":idCategoria", DataParameter.DataType.NUMBER,
                    oGasto.getListCategoria().get(i).getId());
            DbCommand.Parameters.add(":idGasto", DataParameter.DataType.NUMBER, oGasto.getId());

            DbCommand.ExecuteNonQuery();
        }

        oCategorias.Dispose();
    }


    /**
     * Updates status, obs and payment date. For a non-fixed expense with pagarParcelas set on a
     * parceled group, the update matches idorigem instead of id, so every installment in the group
     * gets the same values. For a fixed expense it writes the gsf row for the object's due date
     * instead. The atualizacao time is only used in the non-fixed branch.
     */
    public synchronized void AtualizarStatus(Gasto oGasto, Date atualizacao, boolean pagarParcelas) {
        DataCommand DbCommand = DBManager().GetCommand();

        if (!oGasto.isFixo()) {
            if (pagarParcelas && oGasto.isParcelado())
                DbCommand.setCommandText("UPDATE gasto set data_update = :data_update, status = :status, obs = :obs, data_pagamento = :data_pagamento WHERE idorigem = :id");
            else
                DbCommand.setCommandText("UPDATE gasto set data_update = :data_update, status = :status, obs = :obs, data_pagamento = :data_pagamento WHERE id = :id");

            DbCommand.Parameters.add(":status", DataParameter.DataType.STRING, oGasto.getStatusKey());
            DbCommand.Parameters.add(":obs", DataParameter.DataType.STRING, oGasto.getObs());
            // This id must match the WHERE chosen above: the group origin when every installment
            // is paid at once, otherwise the row's own id.
            DbCommand.Parameters.add(":id", DataParameter.DataType.NUMBER, pagarParcelas && oGasto.isParcelado() ? oGasto.getIdOrigem() : oGasto.getId());
            DbCommand.Parameters.add(":data_update", DataParameter.DataType.DATETIME, atualizacao);
            DbCommand.Parameters.add(":data_pagamento", DataParameter.DataType.DATETIME, oGasto.getDataPagamento());

        } else {
            String vSQL = Resources.GetSQL(new String[]{"Gastos"}, "SalvarDadosGSF.sql");
            DbCommand.setCommandText(vSQL);
            DbCommand.Parameters.add(":valor", DataParameter.DataType.NUMBER, oGasto.getValor());
            DbCommand.Parameters.add(":idganhodescontar", DataParameter.DataType.NUMBER, oGasto.getIdGanhoDescontar());
            DbCommand.Parameters.add(":status", DataParameter.DataType.STRING, oGasto.getStatusKey());
            DbCommand.Parameters.add(":obs", DataParameter.DataType.STRING, oGasto.getObs());
            DbCommand.Parameters.add(":data", DataParameter.DataType.DATETIME, oGasto.getDataVencReceb());
            DbCommand.Parameters.add(":idgasto", DataParameter.DataType.NUMBER, oGasto.getId());
            DbCommand.Parameters.add(":data_pagamento", DataParameter.DataType.DATETIME, oGasto.getDataPagamento());
            // The month is flagged as excluded ("S") only when the object says so. Callers that
            // mark months paid, as CriarTabelaGSF does, therefore leave them visible.
            DbCommand.Parameters.add(":excluido_mes", DataParameter.DataType.STRING, oGasto.isExcluido() ? "S" : "N");
        }

        DbCommand.ExecuteNonQuery();
        BroadcastManager.getInstance().notifyTransacaoSalva(oGasto);
    }


    /**
     * Sums valor over every row of the group, the origin included. idOrigem is concatenated into
     * the SQL, so it must be a real numeric id.
     */
    public double getTotalParcelas(long idOrigem) {
        DataCommand DbCommand = DBManager().GetCommand();
        DbCommand.setCommandText("SELECT SUM(valor) as valor FROM gasto WHERE idOrigem = " + idOrigem);

        DataReader DbReader = DBManager().getDbReader(DbCommand);

        double valor = 0;
        while (DbReader.Read())
            valor = DbReader.getDouble("valor");

        DbReader.close();
        return valor;
    }

    /**
     * Runs CarregarUltimo.sql for the group and keeps the values from the last row returned, or
     * returns null if there are none. Unlike getGasto, status and recurrence are turned into
     * localized display strings here: "pg" becomes "pago" and anything else "pendente"; "N"
     * becomes none, "F" fixed, and any other code parceled.
     */
    public Gasto CarregarUltimoRelacionado(long idOrigem) {
        DataCommand DbCommand = DBManager().GetCommand();
        String vSQL = Resources.GetSQL(new String[]{"Gastos"}, "CarregarUltimo.sql");

        DbCommand.setCommandText(vSQL);
        DbCommand.Parameters.add(":idorigem", DataParameter.DataType.NUMBER, idOrigem);

        DataReader DbReader = DBManager().getDbReader(DbCommand);

        Gasto oGasto = null;
        while (DbReader.Read()) {

            String status, recorrencia, aux;

            if (DbReader.getString("st").equals("pg"))
                status = App.getResourceString(R.string.tipo_pago);
            else
                status = App.getResourceString(R.string.tipo_pendente);

            aux = DbReader.getString("rec");

            if (aux.equals("N"))
                recorrencia = App
                        .getResourceString(R.string.rec_nenhuma);
            else if (aux.equals("F"))
                recorrencia = App
                        .getResourceString(R.string.rec_fixo);
            else
                recorrencia = App
                        .getResourceString(R.string.rec_parcelado);

            oGasto = new Gasto(DbReader.getLong("idgas"),
                    DbReader.getString("descr"),
                    DbReader.getDouble("val"),
                    DbReader.getDate("dt"),
                    DbReader.getDate("dtcad"),
                    recorrencia, status,
                    DbReader.isNull("obs") ? "" : DbReader.getString("obs"),
                    DbReader.getLong("idgandesc"));

            oGasto.setNumParcela(DbReader.getInt("numpar"));
            oGasto.setNumParcelas(DbReader.getInt("numpars"));
            oGasto.setIdOrigem(DbReader.getLong("idori"));
            oGasto.setIdCalendario(DbReader.getString("idcal"));
            oGasto.setDataPagamento(DbReader.getDate("dt_pg"));
        }

        DbReader.close();
        return oGasto;
    }


    /**
     * Returns the next expense id as the larger of two candidates: the sqlite_sequence counter
     * plus one, and the table's max id plus one. For example, seq 10 and max id 12 give 13. If
     * gasto has no sequence row, the first candidate stays 1. The same command object is reused
     * for the second query.
     */
    public long getProxIDGasto() {

        DataCommand DbCommand = DBManager().GetCommand();
        DbCommand.setCommandText("SELECT (ifnull(seq,0) + 1) as id FROM sqlite_sequence where name = 'gasto'");

        DataReader DbReader = DBManager().getDbReader(DbCommand);

        long idFromSeq = 1;
        while (DbReader.Read())
            idFromSeq = DbReader.getLong("id");

        DbReader.close();

        DbCommand.setCommandText("SELECT (ifnull(max(id),0) + 1) as id FROM gasto");

        DbReader = DBManager().getDbReader(DbCommand);

        long idFromTable = 1;
        while (DbReader.Read())
            idFromTable = DbReader.getLong("id");

        DbReader.close();

        return Math.max(idFromSeq, idFromTable);
    }


    /**
     * Loads one expense by id through Listar.sql. The date, if given, is bound as :datainicio and
     * used by the template to compute the row for that period. With null, the parameter is bound
     * as null. The last matching row wins, and null is returned when nothing matches.
     */
    public synchronized Gasto Carregar(long id, LocalDate data) {

        Gasto oGasto = null;
        DataCommand DbCommand = DBManager().GetCommand();
        String vSQL = Resources.GetSQL(new String[]{"Gastos"}, "Listar.sql");
        String Params = " WHERE a.id = " + id;

        vSQL = vSQL.replace("{PARAMS}", Params);
        DbCommand.setCommandText(vSQL);
        Date inicio;

        if (data != null)
            inicio = data.toDate();
        else
            inicio = null;

        DbCommand.Parameters.add(":datainicio", DataParameter.DataType.DATETIME, inicio);

        DataReader DbReader = DBManager().getDbReader(DbCommand);

        while (DbReader.Read())
            oGasto = getGasto(DbReader);

        DbReader.close();

        return oGasto;
    }


    /**
     * Delegates to a short-lived Ganhos DAO, which is disposed before the result is returned.
     */
    public synchronized Ganho CarregarGanhoAssociado(long id, Date data) {
        Ganhos oGanhosDAO = new Ganhos();
        Ganho oGanho = oGanhosDAO.Carregar(id, data);
        oGanhosDAO.Dispose();

        return oGanho;
    }

    /*
    *   Obter soma total de um determinado mês pelos objetos gastos
    * */
    public synchronized double getTotalOfMonth(Date data) {
        // Appending closes the template's open parenthesis with an extra filter. Rows whose
        // considerar_estatistica is null count as "S", so older rows stay in the monthly total.
        double total = 0;
        DataCommand DbCommand = DBManager().GetCommand();

        //Logica para gastos
        DbCommand.setCommandText(Resources
                .GetSQL(new String[]{"Relatorio"}, "RelatorioTotalMes.sql"));

        DbCommand.setCommandText(DbCommand.getCommandText() + " and ifnull(considerar_estatistica, 'S') = 'S' )");

        DbCommand.Parameters.add(":datainicio", DataParameter.DataType.DATETIME, data);

        DataReader DbReader = DBManager().getDbReader(DbCommand);

        // Salva total de dívidas
        while (DbReader.Read())
            total = DbReader.getDouble(0);

        DbReader.close();

        return total;
    }


    /**
     * In notification mode it ignores pInicio and pFim. It lists pending rows due between today
     * and now plus (notice-preference index + 1) days, and skips fixed rows whose exclusion month
     * and year come before the window start. For example, index 2 gives a 3-day window. Otherwise
     * {PARAMS} is emptied and the caller's dates are bound as given.
     */
    public synchronized List<Gasto> Listar(boolean isNotificacao, Date pInicio, Date pFim) {
        List<Gasto> oListaGastos = new ArrayList<Gasto>();

        DataCommand DbCommand = DBManager().GetCommand();

        String vSQL = Resources.GetSQL(new String[]{"Gastos"}, "Listar.sql");

        String params = "";
        LocalDate inicio = null;
        LocalDateTime fim = null;
        int num_dias = App.getPreferencias()
                .getIndexAtencedenciaAvisos() + 1;

        if (isNotificacao) {
            inicio = LocalDate.now();
            fim = LocalDateTime.now().plusDays(num_dias);

            params = " WHERE st = 'pd' AND (dt BETWEEN :datainicio and :datafim) and " +
                    "(a.data_exclusao is null or (strftime('%m',a.data_exclusao) >= strftime('%m'" +
                    ",ifnull(:datainicio,a.data)) and " +
                    "strftime('%Y',a.data_exclusao) >= strftime('%Y',ifnull(:datainicio,a.data))))";
        }

        // {DIAS} receives the same day count as the notification window, so the template and the
        // WHERE clause agree on the horizon.
        vSQL = vSQL.replace("{PARAMS}", params)
                .replace("{DIAS}", "" + num_dias);

        DbCommand.setCommandText(vSQL);
        DbCommand.Parameters.add(":datainicio", DataParameter.DataType.DATETIME, inicio != null ? inicio
                .toDate() : pInicio);
        DbCommand.Parameters.add(":datafim", DataParameter.DataType.DATETIME, fim != null ? fim.toDate() : pFim);

        DataReader DbReader = DBManager().getDbReader(DbCommand);

        while (DbReader.Read()) {
            Gasto oGasto = getGasto(DbReader);
            oListaGastos.add(oGasto);
        }

        DbReader.close();
        return oListaGastos;
    }


    /**
     * Collects each expense returned by ListarRestauracao.sql, together with the sorted due dates
     * of its fixed child rows (recorrencia 'F', id different from idorigem). It then deletes every
     * such child row. The dates are read before the DELETE; after the call they exist only in the
     * returned map, so the caller must persist them, as CriarTabelaGSF does into gsf.
     */
    public synchronized Hashtable<Gasto, List<Date>> ListarGastosFixosAtualizarcaoBase() {

        Hashtable<Gasto, List<Date>> dados = new Hashtable<>();

        DataCommand DbCommand = DBManager().GetCommand();
        List<Gasto> oListaGastos = new ArrayList<>();
        String vSQL = Resources.GetSQL(new String[]{"Gastos"}, "ListarRestauracao.sql");
        DbCommand.setCommandText(vSQL);

        DataReader DbReader = DBManager().getDbReader(DbCommand);

        while (DbReader.Read()) {
            Gasto oGasto = getGastoRestauracao(DbReader);
            oListaGastos.add(oGasto);
        }

        DbReader.close();

        List<Date> datas;

        // Obter datas por gasto e add no dicionário....
        for (int i = 0; i < oListaGastos.size(); i++) {
            datas = new ArrayList<>();
            DbCommand = DBManager().GetCommand();
            // The origin id is concatenated, so each expense costs one extra query, and results
            // come back oldest first.
            DbCommand.setCommandText("SELECT data as dt from gasto WHERE recorrencia = 'F' and id != idorigem and idorigem = " + oListaGastos.get(i).getId() + " order by dt asc");
            DbReader = DBManager().getDbReader(DbCommand);

            while (DbReader.Read()) {
                datas.add(DbReader.getDate("dt"));
            }

            DbReader.close();
            dados.put(oListaGastos.get(i), datas);
        }

        DbCommand = DBManager().GetCommand();
        DbCommand.setCommandText("DELETE FROM gasto WHERE id != idorigem and recorrencia = 'F'");
        DbCommand.ExecuteNonQuery();

        return dados;
    }

    /**
     * Lists every row of one group, ordered by idorigem.
     */
    public synchronized List<Gasto> Listar(long idOrigem) {

        List<Gasto> oListaGastos = new ArrayList<Gasto>();

        DataCommand DbCommand = DBManager().GetCommand();
        String vSQL = Resources.GetSQL(new String[]{"Gastos"}, "Listar.sql");

        vSQL = vSQL.replace("{PARAMS}", " WHERE a.idorigem = " + idOrigem + " ORDER BY a.idorigem ASC");

        DbCommand.setCommandText(vSQL);
        DataReader DbReader = DBManager().getDbReader(DbCommand);

        DbCommand.Parameters.add(":datainicio", DataParameter.DataType.DATETIME, null);
        DbCommand.Parameters.add(":datafim", DataParameter.DataType.DATETIME, null);

        while (DbReader.Read()) {
            Gasto oGasto = getGasto(DbReader);
            oListaGastos.add(oGasto);
        }

        DbReader.close();
        return oListaGastos;
    }


    /*
     *   Método cheio para filtros
     */
    public synchronized List<Gasto> ListarGastosCategorias(Filtro oFiltro) {

        List<Gasto> oListaGastos = new ArrayList<Gasto>();

        DataCommand DbCommand = DBManager().GetCommand();
        String vSQL = Resources.GetSQL(new String[]{"Gastos"}, "ListarGastos.sql");

        StringBuilder stringBuilder_CAT = new StringBuilder();
        StringBuilder stringBuilder_A = new StringBuilder();

        LocalDate inicio = null, fim = null;

        if (oFiltro.getIdsCategorias().size() > 0) {
            vSQL = vSQL.replace("{JOIN}", "inner join (select idgasto, count(*) as n from categoria_gasto  {PARAMS_CAT} group by idgasto ) b on a.id = b.idgasto ");

            // For ids 2 and 5 this produces "WHERE idcategoria in (2,5)", which replaces
            // {PARAMS_CAT} inside the join subquery.
            stringBuilder_CAT.append("WHERE idcategoria in (");

            for (int i = 0; i < oFiltro.getIdsCategorias().size(); i++) {
                stringBuilder_CAT.append(oFiltro.getIdsCategorias().get(i));

                if (i + 1 < oFiltro.getIdsCategorias().size())
                    stringBuilder_CAT.append(",");
            }

            stringBuilder_CAT.append(")");
        } else {
            vSQL = vSQL.replace("{JOIN}", "");
            stringBuilder_A.append(" and a.id not in (select idgasto from categoria_gasto)");
        }


        if (oFiltro.getFim() != null && oFiltro.getInicio() != null) {
            // Filtro por data da movimentação
            stringBuilder_A.append(" AND dt BETWEEN :datainicio and :datafim");

            // Converting to LocalDate drops the time part, so the range runs from the start of the
            // start day to the start of the end day.
            inicio = new LocalDate(oFiltro.getInicio());
            fim = new LocalDate(oFiltro.getFim());
        }

        // In exclusive mode the joined count must equal the number of selected categories. With
        // ids 2 and 5 an expense needs both links, because b.n = 2.
        if (oFiltro.isFiltroExclusivo() && stringBuilder_CAT.length() > 0)
            stringBuilder_A.append(" AND b.n = " + oFiltro.getIdsCategorias().size());

        vSQL += stringBuilder_A.toString();

        vSQL = vSQL.replace("{PARAMS_CAT}", stringBuilder_CAT.toString());

        // An order preference of -1 means no ORDER BY; otherwise Filtro maps the index to a
        // column.
        if (App.getPreferencias().getOrdenarGastos() != -1)
            vSQL += " ORDER BY "
                    + Filtro.mapIndexToFieldFilterOrderBy(App.getPreferencias()
                    .getOrdenarGastos());


        DbCommand.setCommandText(vSQL);
        DbCommand.Parameters.add(":datainicio", DataParameter.DataType.DATETIME, inicio != null ? inicio.toDate() : null);
        DbCommand.Parameters.add(":datafim", DataParameter.DataType.DATETIME, fim != null ? fim.toDate() : null);

        DataReader DbReader = DBManager().getDbReader(DbCommand);

        while (DbReader.Read()) {
            Gasto oGasto = getGasto(DbReader);
            oListaGastos.add(oGasto);
        }

        DbReader.close();
        return oListaGastos;
    }

    /**
     * Builds the main listing from a Filtro, using a default one when given null. Every row must
     * satisfy a.data <= dt, and fixed rows with an exclusion date are dropped once the period's
     * month and year pass it. Text, sum, deletion, status, linked income, coordinate and weekday
     * conditions are then appended. Conditions go either straight into PARAMs or through
     * stringBuilder, which is appended after them.
     */
    public synchronized List<Gasto> Listar(Filtro pFiltro) {

        List<Gasto> oListaGastos = new ArrayList<Gasto>();

        if (pFiltro == null)
            pFiltro = new Filtro();

        DataCommand DbCommand = DBManager().GetCommand();
        String vSQL = Resources.GetSQL(new String[]{"Gastos"}, "Listar.sql");

        // Unlike the notification Listar, the preference index is used here without adding one.
        int diasAntecedentes = App.getPreferencias().getIndexAtencedenciaAvisos();
        vSQL = vSQL.replace("{DIAS}", "" + diasAntecedentes);

        String PARAMs = "WHERE (a.data <= dt) ";

        PARAMs += " and (a.data_exclusao is null or (strftime('%m',a.data_exclusao) >= strftime('%m'" +
                ",ifnull(:datainicio,a.data))and " +
                "strftime('%Y',a.data_exclusao) >= strftime('%Y',ifnull(:datainicio,a.data)))) ";

        StringBuilder stringBuilder = new StringBuilder();

        if (pFiltro.getDescricao() != null && !pFiltro.getDescricao().equals(""))
            PARAMs += " AND a.descricao LIKE " + DataParameter.buildLikePattern(pFiltro.getDescricao());

        if (pFiltro.isOnlySomarTotal())
            PARAMs += " AND somar = 'S' ";

        if (pFiltro.getFim() != null && pFiltro.getInicio() != null) {
            // Filtro por data da movimentação
            stringBuilder.append(" AND dt BETWEEN :datainicio and :datafim ");
        }

        if (pFiltro.isNaoListarExcluidos())
            PARAMs += " AND excluido = 'N' ";


        // Exact status matching applies only to searches and ignores "T". For non-search listings
        // with listarPagos, paid rows are hidden when inicio is null or falls in the current
        // month.
        if (pFiltro.getStatus() != null && !pFiltro.getStatus().equals("") && !pFiltro.getStatus().equals("T") && pFiltro.isPesquisa()) {
            stringBuilder.append(" AND ");
            stringBuilder.append(" st = '");
            stringBuilder.append(pFiltro.getStatus());
            stringBuilder.append("'");
        } else if (pFiltro.isListarPagos() && pFiltro.getStatus() != null && !pFiltro.isPesquisa()) {

            boolean isMesAtual = false;

            if (pFiltro.getInicio() != null) {
                int[] digits = App.DigitsDate(pFiltro.getInicio());

                // Only the month is compared, using the second element of App.DigitsDate. For
                // example, if the current month is 6 and inicio's month is 6, the flag stays false
                // and " AND st != 'pg'" is added.
                if (LocalDate.now().getMonthOfYear() != digits[1])
                    isMesAtual = true;
                else
                    isMesAtual = false;
            }

            if (!isMesAtual)
                stringBuilder.append(" AND st != 'pg'");
        }

        if (pFiltro.getIdGanho() != 0) {
            stringBuilder.append(" AND ");
            stringBuilder.append(" idgandesc = " + pFiltro.getIdGanho());
        }

        if (pFiltro.isOnlyCoordenates()) {
            stringBuilder.append(" AND (a.latitude is not null and a.latitude != '' and a.longitude is not null and a.longitude != '') ");
        }

        if (pFiltro.getCustomDia() != null)
            stringBuilder.append(GetQueryForCustom(pFiltro.getCustomDia()));

        PARAMs += stringBuilder.toString();

        vSQL = vSQL.replace("{PARAMS}", PARAMs);

        // Added after {PARAMS} is replaced, so in coordinate mode only the first installment of
        // each group is kept.
        if (pFiltro.isOnlyCoordenates())
            vSQL = vSQL + " and a.numparcela = 1 ";

        if (App.getPreferencias().getOrdenarGastos() != -1)
            vSQL += " ORDER BY "
                    + Filtro.mapIndexToFieldFilterOrderBy(App.getPreferencias()
                    .getOrdenarGastos());


        DbCommand.setCommandText(vSQL);
        // :datainicio is always bound, even when null, because the exclusion clause uses it
        // through ifnull and falls back to a.data. :datafim is bound only when an end date exists.
        DbCommand.Parameters.add(":datainicio", DataParameter.DataType.DATETIME, pFiltro.getInicio());

        if (pFiltro.getFim() != null)
            DbCommand.Parameters.add(":datafim", DataParameter.DataType.DATETIME, pFiltro.getFim());

        DataReader DbReader = DBManager().getDbReader(DbCommand);

        while (DbReader.Read()) {
            Gasto oGasto = getGasto(DbReader);
            oListaGastos.add(oGasto);
        }

        DbReader.close();
        return oListaGastos;
    }

    /**
     * Maps a row from the restoration query to a Gasto. Unlike getGasto, it has no fallbacks for
     * unreadable dates and reads no payment-income, location or exclusion columns. An empty dteve
     * string, or one App.getFormatDate cannot parse, leaves the event date null.
     */
    private Gasto getGastoRestauracao(DataReader DbReader) {
        String status = Gasto.mapStatus(DbReader.getString("st"));
        String recorrencia = Gasto.matRecorrencia(DbReader.getString("rec"));
        long id = DbReader.getLong("idgas");
        String descricao = DbReader.getString("descr");
        double valor = DbReader.getDouble("val");
        Date data = DbReader.getDate("dt");
        Date dataCadastro = DbReader.getDate("dtcad");
        String obs = DbReader.getString("obs");

        long idGanhoDesc = DbReader.getLong("idgandesc");

        Gasto oGasto = new Gasto(id, descricao, valor, data,
                dataCadastro, recorrencia, status, obs, idGanhoDesc);

        String dataEvento = DbReader.getString("dteve");

        if (dataEvento.equals(""))
            oGasto.setDataEvento(null);
        else {
            try {
                oGasto.setDataEvento(App.getFormatDate().parse(dataEvento));
            } catch (ParseException e) {
                oGasto.setDataEvento(null);
            }
        }

        oGasto.setIdEvento(DbReader.getString("ideve"));
        oGasto.setIdCalendario(DbReader.getString("idcal"));
        oGasto.setNumParcela(DbReader.getInt("numpar"));
        oGasto.setNumParcelas(DbReader.getInt("numpars"));
        oGasto.setIdOrigem(DbReader.getLong("idori"));
        oGasto.setDataPagamento(DbReader.getDate("dt_pg"));
        return oGasto;
    }

    /**
     * Maps one row of the listing queries to a Gasto, with fallbacks. An unreadable due date
     * becomes today, an unreadable launch date copies the due date, and an unreadable payment date
     * also copies the due date. Flag columns compare against "S". A linked income is attached only
     * when desc_ganho is non-empty.
     */
    private synchronized Gasto getGasto(DataReader DbReader) {
        String status = Gasto.mapStatus(DbReader.getString("st"));
        String recorrencia = Gasto.matRecorrencia(DbReader.getString("rec"));
        long id = DbReader.getLong("idgas");
        String descricao = DbReader.getString("descr");
        double valor = DbReader.getDouble("val");

        Date data;

        try {
            data = DbReader.getDate("dt");
        } catch (Exception e) {
            data = LocalDate.now().toDate();
        }

        Date dataCadastro;

        try {
            dataCadastro = DbReader.getDate("dtcad");
        } catch (Exception e) {
            dataCadastro = data;
        }

        String obs = DbReader.getString("obs");

        long idGanhoDesc = DbReader.getLong("idgandesc");

        Gasto oGasto = new Gasto(id, descricao, valor, data,
                dataCadastro, recorrencia, status, obs, idGanhoDesc);

        String dataEvento = DbReader.getString("dteve");

        if (dataEvento.equals(""))
            oGasto.setDataEvento(null);
        else {
            try {
                oGasto.setDataEvento(App.getFormatDate().parse(dataEvento));
            } catch (ParseException e) {
                oGasto.setDataEvento(null);
            }
        }

        oGasto.setIdEvento(DbReader.getString("ideve"));
        oGasto.setIdCalendario(DbReader.getString("idcal"));
        oGasto.setNumParcela(DbReader.getInt("numpar"));
        oGasto.setNumParcelas(DbReader.getInt("numpars"));
        oGasto.setIdOrigem(DbReader.getLong("idori"));
        oGasto.setDataOriginal(DbReader.getDate("dtoriginal"));
        oGasto.setSomarTotal(DbReader.getString("somar").equals("S"));

        try {
            oGasto.setDataPagamento(DbReader.getDate("dt_pg"));
        } catch (Exception e) {
            oGasto.setDataPagamento(data);
        }

        oGasto.setExcluido(DbReader.getString("excluido").equals("S"));
        oGasto.setDataExclusao(DbReader.getDateOrNull("data_exc"));
        oGasto.setProximoVencer(DbReader.getString("proximo_vencer").equals("S"));
        oGasto.setConsiderarEstatisticaKey(DbReader.getString("cons_est"));

        String latitude = DbReader.getStringOrNull("lat");
        String longitude = DbReader.getStringOrNull("lng");

        // Coordinates are set only when both strings are present and both parse. Otherwise, or if
        // parsing fails partway, the Gasto keeps what it already held, and the error is only
        // logged.
        if (latitude != null && !latitude.equals("") && longitude != null && !longitude.equals("")) {
            try {
                oGasto.setLatitude(Double.parseDouble(latitude));
                oGasto.setLongitude(Double.parseDouble(longitude));
            } catch (Exception e) {
                Log.e("Minhas Finanças", "Erro ao converter coodernadas");
            }
        }

        String descricao_ganho = DbReader.getStringOrNull("desc_ganho");

        if (descricao_ganho != null && !descricao_ganho.equals("")) {

            Ganho oGanho = new Ganho();
            // The income id comes from the expense's idGanhoDescontar, not from a column of the
            // row.
            oGanho.setId(oGasto.getIdGanhoDescontar());
            oGanho.setDescricao(descricao_ganho);
            oGanho.setNumParcela(DbReader.getInt("numpar_ganho"));
            oGanho.setNumParcelas(DbReader.getInt("numpars_ganho"));
            oGanho.setValor(DbReader.getDouble("valor_ganho"));
            oGanho.setContaBancaria(DbReader.getString("conta_ganho").equals("S"));
            oGanho.setRecorrenciaKey(DbReader.getString("rec_ganho"));

            oGasto.setGanhoDescontar(oGanho);
        }

        return oGasto;
    }

    /**
     * Returns whether at least one gasto row has a data value inside the fixed range written in
     * the query.
     */
    public boolean existeGastoMaio() {
        DataCommand DbCommand = DBManager().GetCommand();

        DbCommand.setCommandText("select * from gasto where data between '2015-05-01 00:00:00' and '2015-05-31 23:59:59'");

        DataReader DbReader = DBManager().getDbReader(DbCommand);

        boolean result = DbReader.Read();
        DbReader.close();
        return result;
    }


    /**
     * Returns whether any expense falls on the given calendar day, compared with
     * strftime('%Y-%m-%d'). Fixed rows count only when their start date is on or before the
     * computed dt. Rows are skipped when their exclusion month and year are earlier. With a null
     * date, ifnull compares dt with itself, so any row not excluded makes the result true.
     */
    public boolean existeGastoEm(Date data) {

        DataCommand DbCommand = DBManager().GetCommand();

        String vSQL = Resources.GetSQL(new String[]{"Gastos"}, "Listar.sql");

        String PARAMs = " WHERE  (a.data_exclusao is null or (strftime('%m',a.data_exclusao) >= strftime('%m'" +
                ",ifnull(:datainicio,a.data))and " +
                "strftime('%Y',a.data_exclusao) >= strftime('%Y',ifnull(:datainicio,a.data)))) and ( case when a.recorrencia = 'F' " +
                " then a.data <= dt else 0 = 0 end " +
                " and strftime('%Y-%m-%d',dt) = strftime('%Y-%m-%d',ifnull(:datainicio,dt))) ";

        vSQL = vSQL.replace("{PARAMS}", PARAMs);

        DbCommand.setCommandText(vSQL);
        DbCommand.Parameters
                .add(":datainicio", DataParameter.DataType.DATETIME, data);

        DataReader DbReader = DBManager().getDbReader(DbCommand);

        boolean result = DbReader.Read();
        DbReader.close();
        return result;
    }

    /**
     * Same as the full overload with the statistics filter switched on.
     */
    public double getTotalDiaEspecifico(Date dataInicio, Date dataFim, boolean considerarGastosFixos, boolean considerarGastosParcelados) {
        return getTotalDiaEspecifico(dataInicio, dataFim, considerarGastosFixos, considerarGastosParcelados, true);
    }

    /**
     * Sums expenses from TotalDiaEspecifico.sql. With no end date it matches the single day of
     * dataInicio, and fixed rows count only on or after their start. With an end date it matches
     * dt between the two bounds wrapped in datetime() with time-of-day modifiers. Fixed ('F') or
     * 'M' rows can be left out, and with the statistics logic rows whose considerar_estatistica is
     * null are still included. If no row is read, the result is 0.
     */
    public double getTotalDiaEspecifico(Date dataInicio, Date dataFim, boolean considerarGastosFixos, boolean considerarGastosParcelados, boolean applyLogicaEstatiscas) {

        DataCommand DbCommand = DBManager().GetCommand();

        String vSQL = Resources.GetSQL(new String[]{"Gastos"}, "TotalDiaEspecifico.sql");

        String params = "";

        if (dataFim == null)
            params += " and  ( case when a.recorrencia = 'F' " +
                    " then a.data <= dt else 0 = 0 end " +
                    " and strftime('%Y-%m-%d',dt) = strftime('%Y-%m-%d',ifnull(:datainicio,dt))) ";
        else
            params += " and dt between datetime(:datainicio,'00:00:00') and datetime(:datafim,'23:59:59') ";

        if (!considerarGastosFixos)
            params += " and a.recorrencia != 'F' ";

        if (!considerarGastosParcelados)
            params += " and a.recorrencia != 'M' ";

        if (applyLogicaEstatiscas)
            params += " and ifnull(considerar_estatistica, 'S') = 'S' ";

        vSQL = vSQL.replace("{PARAMS}", params);

        DbCommand.setCommandText(vSQL);

        DbCommand.Parameters
                .add(":datainicio", DataParameter.DataType.DATETIME, dataInicio);

        if (dataFim != null)
            DbCommand.Parameters
                    .add(":datafim", DataParameter.DataType.DATETIME, dataFim);


        DataReader DbReader = DBManager().getDbReader(DbCommand);

        double total = 0;

        if (DbReader.Read())
            total = DbReader.getDouble("total");

        DbReader.close();
        return total;
    }

    /**
     * Records the date from which a fixed expense stops being listed. The listing queries compare
     * this date's month and year with the period being shown.
     */
    public void excluirFixoParaFrente(Date data, long id) {
        DataCommand DbCommand = DBManager().GetCommand();

        DbCommand.setCommandText("UPDATE gasto SET data_exclusao = :data WHERE id = :id");
        DbCommand.Parameters
                .add(":data", DataParameter.DataType.DATETIME, data);
        DbCommand.Parameters
                .add(":id", DataParameter.DataType.NUMBER, id);
        DbCommand.ExecuteNonQuery();

    }

    /**
     * Clears the exclusion date, so the fixed expense appears again in every later month.
     */
    public void removeFixoExcluidoParaFrente(long id) {
        DataCommand DbCommand = DBManager().GetCommand();

        DbCommand.setCommandText("UPDATE gasto SET data_exclusao = null WHERE id = :id");
        DbCommand.Parameters
                .add(":id", DataParameter.DataType.NUMBER, id);
        DbCommand.ExecuteNonQuery();
    }

    /**
     * Rewrites the row by id. A fixed expense keeps its original start date and "pd" status on the
     * gasto row, and AtualizarStatus then writes the month's values into gsf. Category links for
     * this row are deleted and reinserted. For a parceled group, the other installments are
     * updated next. With atualizarCategorias, every row of the group gets the same category links.
     * Listeners are notified last.
     */
    public void Atualizar(Gasto oGasto, boolean pAtualizarValores,
                          boolean atualizarCategorias,
                          boolean atualizarDiaParcelasFuturas, Date atualizacao) {
        DataCommand DbCommand = DBManager().GetCommand();
        DbCommand.setCommandText(Resources
                .GetSQL(new String[]{"Gastos"}, "Atualizar.sql").replace(
                        "{PARAMS}", " WHERE id = :id"));

        DbCommand.Parameters.add(":descricao", DataParameter.DataType.STRING, oGasto.getDescricao(false));
        DbCommand.Parameters.add(":valor", DataParameter.DataType.NUMBER, oGasto.getValor());
        DbCommand.Parameters.add(":recorrencia", DataParameter.DataType.STRING, oGasto.getRecorrenciaKey());
        DbCommand.Parameters.add(":data", DataParameter.DataType.DATETIME, oGasto.isFixo() ? oGasto.getDataOriginal() : oGasto.getDataVencReceb());
        DbCommand.Parameters.add(":data_update", DataParameter.DataType.DATETIME, atualizacao);
        DbCommand.Parameters.add(":status", DataParameter.DataType.STRING, oGasto.isFixo() ? "pd" : oGasto.getStatusKey());
        DbCommand.Parameters.add(":obs", DataParameter.DataType.STRING, oGasto.getObs());
        DbCommand.Parameters.add(":idganhodescontar", DataParameter.DataType.NUMBER, oGasto.getIdGanhoDescontar());
        DbCommand.Parameters.add(":id", DataParameter.DataType.NUMBER, oGasto.getId());
        DbCommand.Parameters.add(":numparcelas", DataParameter.DataType.NUMBER, oGasto.getNumParcelas());
        // getIdCalendario is dereferenced directly here, so the Gasto must hold a non-null
        // calendar id.
        DbCommand.Parameters.add(":idcalendario", DataParameter.DataType.STRING, oGasto.getIdCalendario().equals("") ? App.getResourceString(R.string.nenhum) : oGasto.getIdCalendario());
        DbCommand.Parameters.add(":idevento", DataParameter.DataType.STRING, oGasto.getIdEvento());
        DbCommand.Parameters.add(":dataevento", DataParameter.DataType.DATETIME, oGasto.getDataEvento());
        DbCommand.Parameters.add(":datacadastro", DataParameter.DataType.DATETIME, oGasto.getDataLancamento());
        DbCommand.Parameters.add(":data_pagamento", DataParameter.DataType.DATETIME, oGasto.getDataPagamento());
        DbCommand.Parameters.add(":considerar_estatistica", DataParameter.DataType.STRING, oGasto.getConsiderarEstatisticaKey());


        DbCommand.ExecuteNonQuery();


        if (oGasto.isFixo())
            AtualizarStatus(oGasto, atualizacao, false);

        Categorias oCategorias = new Categorias();
        // Removing the existing links first keeps the reinsert below from creating duplicates; a
        // Gasto with an empty category list ends up with no links.
        oCategorias.DeletarFromCG(oGasto.getId(), "idGasto");

        for (int i = 0; i < oGasto.getListCategoria().size(); i++) {

            String vSQL = Resources.GetSQL(new String[]{"CategoriaGasto"}, "Salvar.sql");
            DbCommand = DBManager().GetCommand();

            DbCommand.setCommandText(vSQL);
            DbCommand.Parameters.add(":idcategoria", DataParameter.DataType.NUMBER, oGasto.getListCategoria().get(i).getId());
            DbCommand.Parameters.add(":idgasto", DataParameter.DataType.NUMBER, oGasto.getId());

            DbCommand.ExecuteNonQuery();
        }

        // Past installments are updated before future ones, and both take the group and the
        // current position from idOrigem and numParcela.
        if (oGasto.isParcelado()) {
            // Atualizar parcelas passadas
            AtualizarParcelasPassadas(oGasto);

            // Atualizar parcelas futuras
            AtualizarParcelasFuturas(oGasto, pAtualizarValores,
                    atualizarDiaParcelasFuturas);
        }

        if (atualizarCategorias) {
            DbCommand = DBManager().GetCommand();
            String vSQL = Resources.GetSQL(new String[]{"Gastos"}, "Listar.sql");
            vSQL = vSQL.replace("{PARAMS}", " WHERE a.idorigem = "
                    + oGasto.getIdOrigem());

            DbCommand.setCommandText(vSQL);

            DataReader DbReader = DBManager().getDbReader(DbCommand);

            // Ids are copied out and the reader is closed before any writes run on the same
            // connection.
            List<Long> ids = new ArrayList<>();

            while (DbReader.Read())
                ids.add(DbReader.getLong("idgas"));

            DbReader.close();

            for (int j = 0; j < ids.size(); j++) {
                oCategorias.DeletarFromCG(ids.get(j), "idGasto");

                for (int i = 0; i < oGasto.getListCategoria().size(); i++) {
                    vSQL = Resources.GetSQL(new String[]{"CategoriaGasto"}, "Salvar.sql");
                    DbCommand = DBManager().GetCommand();

                    DbCommand.setCommandText(vSQL);
                    DbCommand.Parameters.add(":idCategoria", DataParameter.DataType.NUMBER, oGasto.getListCategoria().get(i).getId());
                    DbCommand.Parameters.add(":idGasto", DataParameter.DataType.NUMBER, ids.get(j));

                    DbCommand.ExecuteNonQuery();
                }
            }
        }

        oCategorias.Dispose();

        BroadcastManager.getInstance().notifyTransacaoSalva(oGasto);
    }


    // Atualiza o valor do gasto e, conforme o caso, das parcelas futuras ou dos dados GSF
    public void AtualizarValor(Gasto oGasto, boolean AtualizarParcelas, Date pDataAtualizacao) {
        DataCommand DbCommand = DBManager().GetCommand();

        // Atualizar o próprio gasto
        DbCommand.setCommandText("UPDATE gasto SET data_update = :data_update, valor = :valor WHERE id = :id");
        DbCommand.Parameters.add(":valor", DataParameter.DataType.NUMBER, oGasto.getValor());
        DbCommand.Parameters.add(":data_update", DataParameter.DataType.DATETIME, pDataAtualizacao);
        DbCommand.Parameters.add(":id", DataParameter.DataType.NUMBER, oGasto.getId());
        DbCommand.ExecuteNonQuery();


        // Only installments after the current one get the new value. For example, installment 3 of
        // 10 updates installments 4 to 10, and earlier ones keep their old values. A parceled
        // expense updated without AtualizarParcelas changes only its own row.
        if (oGasto.isParcelado() && AtualizarParcelas) {    // Parcelado: Atualizar todos os gastos futuros
            DbCommand = DBManager().GetCommand();

            DbCommand.setCommandText("UPDATE gasto SET valor = :valor WHERE numParcela > :numParcela AND idOrigem = :idOrigem");
            DbCommand.Parameters.add(":valor", DataParameter.DataType.NUMBER, oGasto.getValor());
            DbCommand.Parameters.add(":idOrigem", DataParameter.DataType.NUMBER, oGasto.getIdOrigem());
            DbCommand.Parameters.add(":numParcela", DataParameter.DataType.NUMBER, oGasto.getNumParcela());
            DbCommand.ExecuteNonQuery();

        } else if (oGasto.isFixo()) {   // Atualizar valor na tabela GSF
            DbCommand = DBManager().GetCommand();
            String vSQL = Resources.GetSQL(new String[]{"Gastos"}, "SalvarDadosGSF.sql");
            DbCommand.setCommandText(vSQL);
            DbCommand.Parameters.add(":valor", DataParameter.DataType.NUMBER, oGasto.getValor());
            DbCommand.Parameters.add(":idganhodescontar", DataParameter.DataType.NUMBER, oGasto.getIdGanhoDescontar());
            DbCommand.Parameters.add(":status", DataParameter.DataType.STRING, oGasto.getStatusKey());
            DbCommand.Parameters.add(":obs", DataParameter.DataType.STRING, oGasto.getObs());
            // The gsf row is keyed by the update date passed in, not by the expense's due date.
            DbCommand.Parameters.add(":data", DataParameter.DataType.DATETIME, pDataAtualizacao);
            DbCommand.Parameters.add(":idgasto", DataParameter.DataType.NUMBER, oGasto.getId());
            DbCommand.Parameters.add(":data_pagamento", DataParameter.DataType.DATETIME, oGasto.getDataPagamento());
            DbCommand.Parameters.add(":excluido_mes", DataParameter.DataType.STRING, oGasto.isExcluido() ? "S" : "N");
            DbCommand.ExecuteNonQuery();
        }

        BroadcastManager.getInstance().notifyTransacaoSalva(oGasto);
    }

    /**
     * Applies the edited description, obs, installment count, launch date and statistics flag to
     * the installments after the current one, and the value too when AlterarValor is set. With
     * atualizarDiaParcelasFuturas, {DIA} becomes the edited due day padded to two digits, so day 5
     * becomes "05". Otherwise it becomes the literal %d, SQLite's strftime day-of-month specifier.
     */
    private void AtualizarParcelasFuturas(Gasto oGastoAtualizado,
                                          boolean AlterarValor, boolean atualizarDiaParcelasFuturas) {
        DataCommand DbCommand = DBManager().GetCommand();
        String vSQL;

        if (!AlterarValor)
            vSQL = Resources.GetSQL(new String[]{"Gastos"},
                    "AtualizarParcelasFuturasSemValor.sql");
        else
            vSQL = Resources.GetSQL(new String[]{"Gastos"},
                    "AtualizarParcelasFuturasComValor.sql");

        if (atualizarDiaParcelasFuturas)
            vSQL = vSQL
                    .replace(
                            "{DIA}",
                            String.format("%02d", new LocalDate(oGastoAtualizado
                                    .getDataVencReceb()).getDayOfMonth()));
        else
            vSQL = vSQL.replace("{DIA}", "%d");

        DbCommand.setCommandText(vSQL);

        if (AlterarValor)
            DbCommand.Parameters.add(":valor", DataParameter.DataType.NUMBER, oGastoAtualizado.getValor());

        DbCommand.Parameters.add(":descricao", DataParameter.DataType.STRING, oGastoAtualizado.getDescricao(false));
        DbCommand.Parameters.add(":obs", DataParameter.DataType.STRING, oGastoAtualizado.getObs());
        DbCommand.Parameters.add(":numParcela", DataParameter.DataType.NUMBER, oGastoAtualizado.getNumParcela());
        DbCommand.Parameters.add(":idOrigem", DataParameter.DataType.NUMBER, oGastoAtualizado.getIdOrigem());
        DbCommand.Parameters.add(":numParcelas", DataParameter.DataType.NUMBER, oGastoAtualizado.getNumParcelas());
        DbCommand.Parameters.add(":dataCadastro", DataParameter.DataType.DATETIME, oGastoAtualizado.getDataLancamento());
        DbCommand.Parameters.add(":considerar_estatistica", DataParameter.DataType.STRING, oGastoAtualizado.getConsiderarEstatisticaKey());


        DbCommand.ExecuteNonQuery();
    }

    /**
     * Applies the edited description, installment count, launch date and statistics flag to
     * earlier installments; no value is bound, so their amounts are left as they are.
     */
    private void AtualizarParcelasPassadas(Gasto oGastoAtualizado) {
        DataCommand DbCommand = DBManager().GetCommand();
        String vSQL = Resources.GetSQL(new String[]{"Gastos"},
                "AtualizarParcelasPassadas.sql");

        DbCommand.setCommandText(vSQL);

        DbCommand.Parameters.add(":descricao", DataParameter.DataType.STRING, oGastoAtualizado.getDescricao(false));
        DbCommand.Parameters.add(":numparcelas", DataParameter.DataType.NUMBER, oGastoAtualizado.getNumParcelas());
        DbCommand.Parameters.add(":numparcela", DataParameter.DataType.NUMBER, oGastoAtualizado.getNumParcela());
        DbCommand.Parameters.add(":idorigem", DataParameter.DataType.NUMBER, oGastoAtualizado.getIdOrigem());
        DbCommand.Parameters.add(":datacadastro", DataParameter.DataType.DATETIME, oGastoAtualizado.getDataLancamento());
        DbCommand.Parameters.add(":considerar_estatistica", DataParameter.DataType.STRING, oGastoAtualizado.getConsiderarEstatisticaKey());


        DbCommand.ExecuteNonQuery();
    }

    /**
     * Deletes every row sharing the idOrigem through Delete.sql. The broadcast carries null
     * because there is no single deleted object.
     */
    public void Delete(long idOrigem) {
        DataCommand DbCommand = DBManager().GetCommand();
        String vSQL = Resources.GetSQL(new String[]{"Gastos"}, "Delete.sql");
        vSQL = vSQL.replace("{PARAMS}", " WHERE idOrigem = " + idOrigem);
        DbCommand.setCommandText(vSQL);
        DbCommand.ExecuteNonQuery();

        BroadcastManager.getInstance().notifyTransacaoExcluida(null);
    }

    /**
     * Without excluirMes the whole group is deleted. With it, only a fixed expense is affected:
     * its gsf row for the due date is saved with excluido_mes "S", hiding that month. A non-fixed
     * expense with excluirMes is left unchanged and no broadcast is sent.
     */
    public void Delete(Gasto oGasto, boolean excluirMes) {

        if (!excluirMes)
            Delete(oGasto.getIdOrigem().longValue());
        else {
            if (oGasto.isFixo()) {

                DBManager().GetCommand();

                DataCommand DbCommand = DBManager().GetCommand();
                String vSQL = Resources.GetSQL(new String[]{"Gastos"}, "SalvarDadosGSF.sql");
                DbCommand.setCommandText(vSQL);
                DbCommand.Parameters.add(":valor", DataParameter.DataType.NUMBER, oGasto.getValor());
                DbCommand.Parameters.add(":idganhodescontar", DataParameter.DataType.NUMBER, oGasto.getIdGanhoDescontar());
                DbCommand.Parameters.add(":status", DataParameter.DataType.STRING, oGasto.getStatusKey());
                DbCommand.Parameters.add(":obs", DataParameter.DataType.STRING, oGasto.getObs());
                DbCommand.Parameters.add(":data", DataParameter.DataType.DATETIME, oGasto.getDataVencReceb());
                DbCommand.Parameters.add(":idgasto", DataParameter.DataType.NUMBER, oGasto.getId());
                DbCommand.Parameters.add(":data_pagamento", DataParameter.DataType.DATETIME, oGasto.getDataPagamento());
                DbCommand.Parameters.add(":excluido_mes", DataParameter.DataType.STRING, "S");
                DbCommand.ExecuteNonQuery();

                BroadcastManager.getInstance().notifyTransacaoExcluida(oGasto);
            }
        }
    }

    /**
     * Deletes just the one row with this id, leaving other rows of its group in place.
     */
    public void DeleteGasto(long id) {
        DataCommand DbCommand = DBManager().GetCommand();
        String vSQL = Resources.GetSQL(new String[]{"Gastos"}, "Delete.sql");
        vSQL = vSQL.replace("{PARAMS}", " WHERE id = " + id);
        DbCommand.setCommandText(vSQL);
        DbCommand.ExecuteNonQuery();

        BroadcastManager.getInstance().notifyTransacaoExcluida(null);
    }

    /**
     * Deletes every other row of the group and keeps the row with this id. That row then becomes
     * either a fixed expense that is its own origin, or a one-off with recorrencia 'N'; in both
     * cases numParcela is 1 and numParcelas 0. The delete runs first, so the survivor's idOrigem
     * can safely be reset. No broadcast is sent.
     */
    public void DeleteParcelas(long id, long idOrigem, boolean isAlterMensaToFixo) {
        String vSQL;
        DataCommand DbCommand = DBManager().GetCommand();
        vSQL = Resources.GetSQL(new String[]{"Gastos"}, "Delete.sql");
        vSQL = vSQL.replace("{PARAMS}", " WHERE idOrigem = " + idOrigem + " AND id != " + id);
        DbCommand.setCommandText(vSQL);
        DbCommand.ExecuteNonQuery();

        if (isAlterMensaToFixo)
            vSQL = "UPDATE gasto SET recorrencia = 'F'," +
                    "idOrigem = " + id + ", numParcela = 1, numParcelas = 0 WHERE id = " + id;
        else
            vSQL = "UPDATE gasto SET recorrencia = 'N', numParcela = 1, numParcelas = 0 WHERE id = " + id;

        DbCommand = DBManager().GetCommand();
        DbCommand.setCommandText(vSQL);
        DbCommand.ExecuteNonQuery();
    }


    /**
     * Deletes one installment, identified by its group and its number; the remaining installments
     * keep their numbers.
     */
    public void DeleteParcela(int numParcela, long idOrigem) {
        DataCommand DbCommand = DBManager().GetCommand();
        String vSQL = Resources.GetSQL(new String[]{"Gastos"}, "Delete.sql");
        vSQL = vSQL.replace("{PARAMS}", " WHERE idOrigem = " + idOrigem
                + " AND numParcela = " + numParcela);
        DbCommand.setCommandText(vSQL);
        DbCommand.ExecuteNonQuery();

        BroadcastManager.getInstance().notifyTransacaoExcluida(null);
    }


    /**
     * Runs ExcluirGSF.sql for this expense's id and due date, then notifies as a save so listings
     * reload the month.
     */
    public void RestaurarGastoExcluido(Gasto oGasto) {
        DataCommand DbCommand = DBManager().GetCommand();
        String vSQL = Resources.GetSQL(new String[]{"Gastos"}, "ExcluirGSF.sql");

        DbCommand.setCommandText(vSQL);
        DbCommand.Parameters.add(":idgasto", DataParameter.DataType.NUMBER, oGasto.getId());
        DbCommand.Parameters.add(":data", DataParameter.DataType.DATETIME, oGasto.getDataVencReceb());

        DbCommand.ExecuteNonQuery();

        BroadcastManager.getInstance().notifyTransacaoSalva(oGasto);
    }


    /**
     * Builds the WHERE clause for a bulk delete. isInit is true when no idOrigem condition exists
     * yet, so the first appended condition gets no leading AND. If neither idOrigem nor any other
     * condition is present, PARAMS is emptied and Delete.sql runs with no WHERE clause, removing
     * every row.
     */
    public void Delete(Filtro pFiltro) {
        DataCommand DbCommand = DBManager().GetCommand();
        String vSQL_Delete = Resources.GetSQL(new String[]{"Gastos"}, "Delete.sql");

        String PARAMS = " WHERE ";
        StringBuilder stringBuilder = new StringBuilder();
        boolean isInit = false;

        if (pFiltro.getIdOrigem() != 0)
            PARAMS += " idOrigem = " + pFiltro.getIdOrigem()
                    + " AND descricao LIKE '%%'";
        else
            isInit = true;

        // The current-month option replaces any dates already on the filter and modifies the
        // caller's Filtro object.
        if (pFiltro.isApenasMesAtual()) {
            pFiltro.setInicio(App.getDataInicial());
            pFiltro.setFim(App.getDataFinal());
            pFiltro.setTodos(false);
        }


        if (pFiltro.getFim() != null && pFiltro.getInicio() != null) {

            String dataConsiderar = "data";

            if (pFiltro.isConsiderarDataCadastro()) {
                dataConsiderar = "dataCadastro";
            }

            SimpleDateFormat formatDate = App.getFormatDate();

            // The end date must format as three '-'-separated fields with the day last. The day is
            // incremented and zero-padded, so day 09 gives 10, and BETWEEN then also covers rows
            // timestamped later on the end day.
            String[] fields = formatDate.format(pFiltro.getFim()).split("-");
            int dia = Integer.parseInt(fields[2]) + 1;
            String newDateFim = fields[0] + "-" + fields[1] + "-"
                    + String.format("%02d", dia);

            if (!isInit)
                stringBuilder.append(" AND ");
            else
                isInit = false;

            stringBuilder.append(dataConsiderar);
            stringBuilder.append(" BETWEEN '");
            stringBuilder.append(formatDate.format(pFiltro.getInicio()));
            stringBuilder.append("' AND '");
            stringBuilder.append(newDateFim + "'");
        }

        // isInit is not reset here, and status is the last condition, so a filter with only a
        // status produces " WHERE  status = '...'".
        if (pFiltro.getStatus() != null && !pFiltro.getStatus().equals("")
                && !pFiltro.getStatus().equals("T")) {
            if (!isInit)
                stringBuilder.append(" AND ");

            stringBuilder.append(" status = '");
            stringBuilder.append(pFiltro.getStatus() + "'");
        }

        if (pFiltro.getIdOrigem() == 0 && stringBuilder.length() == 0)
            PARAMS = "";
        else
            PARAMS += stringBuilder.toString();

        vSQL_Delete = vSQL_Delete.replace("{PARAMS}", PARAMS);

        DbCommand.setCommandText(vSQL_Delete);
        DbCommand.ExecuteNonQuery();
    }

    /**
     * Maps the weekday filter to a clause on dt, using SQLite's %w where 0 is Sunday and 6 is
     * Saturday. A null value, or any enum value not listed, gives a single space, which adds no
     * condition.
     */
    private String GetQueryForCustom(FiltroRelatorio.Custom oCustom) {
        String clauseDDiaSemana = " ";

        if (oCustom != null) {
            switch (oCustom) {
                case FinaisSemana:
                    clauseDDiaSemana = " AND (cast (strftime('%w', dt) as integer) = 0 OR cast (strftime('%w', dt) as integer) = 6) ";
                    break;
                case DiasUteis:
                    clauseDDiaSemana = " AND (cast (strftime('%w', dt) as integer) != 0 AND cast (strftime('%w', dt) as integer) != 6) ";
                    break;
                case Sabados:
                    clauseDDiaSemana = " AND (cast (strftime('%w', dt) as integer) = 6) ";
                    break;
                case Domingos:
                    clauseDDiaSemana = " AND (cast (strftime('%w', dt) as integer) = 0) ";
                    break;
            }
        }

        return clauseDDiaSemana;
    }


    /**
     * Adds a column to gasto. DATETIME and NUMBER map to DATETIME and NUMERIC, and anything else
     * to VARCHAR. A size is appended when given, so STRING with "50" gives VARCHAR(50). It returns
     * false on any failure, such as the column already existing, so it can be called again without
     * harm.
     */
    @Override
    public boolean CriarColuna(String nome, DataParameter.DataType tipo, String tamanho) {

        String tipoCampo;

        if (tipo == DataParameter.DataType.DATETIME)
            tipoCampo = "DATETIME";
        else if (tipo == DataParameter.DataType.NUMBER)
            tipoCampo = "NUMERIC";
        else
            tipoCampo = "VARCHAR";

        if (tamanho != null)
            tipoCampo += "(" + tamanho + ")";

        boolean result = false;

        try {
            DataCommand DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText("ALTER TABLE gasto ADD " + nome + " " + tipoCampo);
            DbCommand.ExecuteNonQuery();

            result = true;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Same type mapping and failure handling as CriarColuna, applied to the gsf table.
     */
    public boolean CriarColunaGSF(String nome, DataParameter.DataType tipo, String tamanho) {

        String tipoCampo;

        if (tipo == DataParameter.DataType.DATETIME)
            tipoCampo = "DATETIME";
        else if (tipo == DataParameter.DataType.NUMBER)
            tipoCampo = "NUMERIC";
        else
            tipoCampo = "VARCHAR";

        if (tamanho != null)
            tipoCampo += "(" + tamanho + ")";

        boolean result = false;

        try {
            DataCommand DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText("ALTER TABLE gsf ADD " + nome + " " + tipoCampo);
            DbCommand.ExecuteNonQuery();

            result = true;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }
}
