/*
 * Reads and writes ganho records and their per-month companion rows in ganho_mensal, using
 * commands from DBManager() of DataAccessLayerBase. Most statements come from SQL resource files
 * loaded with Resources.GetSQL and filled with named parameters, while filters, ids and some dates
 * are spliced into the SQL text. Listar is the main read path: it builds the query from a Filtro,
 * maps each row with getGanho and, when the range starts in the current month, writes each
 * manter-saldo row's saldo back through atualizarSaldo. Salvar and Atualizar write the ganho row
 * first, then a ganho_mensal row for monthly records, then notify BroadcastManager. Salvar finds
 * the new row's id with getProxIDGanho() - 1, so that lookup must run right after the insert.
 */
package cicero.minhasfinancas.dal;

import android.annotation.SuppressLint;
import android.util.Log;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.data.DataCommand;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.data.DataParameter.DataType;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.Ganho;
import cicero.minhasfinancas.entity.Gasto;
import cicero.minhasfinancas.entity.TipoGanho;
import cicero.minhasfinancas.entity.Transferencia;
import cicero.minhasfinancas.manager.BroadcastManager;
import cicero.minhasfinancas.util.Resources;
import cicero.minhasfinancas.util.array.ArrayList;
import cicero.minhasfinancas.util.date.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class Ganhos extends DataAccessLayerBase {

    /**
     * Name of a database trigger, in the form deleteTrigger takes as its argument.
     */
    public static final String TRIGGER_INSERE_GANHO_MENSAL = "tg_insere_ganho_mensal";

    /**
     * Creates the ganho_mensal table and then four triggers whose SQL comes from the Triggers
     * resources. Each statement runs on a fresh command from DBManager. Everything sits in one try
     * block, so a failing CREATE TABLE, for example when the table already exists, also skips
     * every trigger after it.
     */
    public void CriarTabelaGanhoMensal() {
        String SQL = "CREATE TABLE ganho_mensal (id INTEGER PRIMARY KEY AUTOINCREMENT, idganho NUMERIC,data TEXT, valor REAL, obs TEXT)";
        String Trigger1 = Resources.GetSQL(new String[]{"Triggers"}, "tg_before_insere_ganho_mensal.sql");
        String Trigger2 = Resources.GetSQL(new String[]{"Triggers"}, "tg_clear_ganho_mensal.sql");
        String Trigger3 = Resources.GetSQL(new String[]{"Triggers"}, "tg_delete_ganho_mensal.sql");
        String Trigger5 = Resources.GetSQL(new String[]{"Triggers"}, "tg_update_gastos_delete_ganho.sql");
        DataCommand DbCommand;
        try {
            DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText(SQL);
            DbCommand.ExecuteNonQuery();
            DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText(Trigger1);
            DbCommand.ExecuteNonQuery();
            DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText(Trigger2);
            DbCommand.ExecuteNonQuery();
            DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText(Trigger3);
            DbCommand.ExecuteNonQuery();
            DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText(Trigger5);
            DbCommand.ExecuteNonQuery();
        } catch (Exception e) {
            // Any exception in the sequence ends up here, not only an existing table, and it is
            // logged at info level only.
            Log.i("Minhas Financas", "Tabela ganho_valor j\ufffd existente!");
        }
    }

    /**
     * Returns true when the DROP ran without throwing. Because of IF EXISTS, a trigger that is not
     * there still gives true. An exception is swallowed and gives false.
     */
    public boolean deleteTrigger(String trigger) {
        boolean result = false;
        try {
            DataCommand DbCommand;
            String command = "DROP TRIGGER IF EXISTS " + trigger;
            DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText(command);
            DbCommand.ExecuteNonQuery();
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Inserts a new ganho with Salvar.sql and, for monthly records, its first ganho_mensal row,
     * then broadcasts the save. The method is synchronized so that the id derived after the insert
     * belongs to this insert when callers share this object.
     */
    public synchronized void Salvar(Ganho oGanho) {

        // Clearing padrao on every row before the insert leaves the new row as the only one marked
        // 'S'.
        if (oGanho.isPadraoDescontar())
            anularPadraoDescontar();

        DataCommand DbCommand = DBManager().GetCommand();

        String vSQL = Resources.GetSQL(new String[]{"Ganhos"}, "Salvar.sql");
        DbCommand.setCommandText(vSQL);

        // The Key getters supply the stored string form of each flag. getGanho reads these flags
        // back by comparing them with "S".
        DbCommand.Parameters.add(":descricao", DataType.STRING,
                oGanho.getDescricao(false));

        DbCommand.Parameters.add(":valor", DataType.NUMBER,
                oGanho.getValor());


        DbCommand.Parameters.add(":recorrencia", DataType.STRING,
                oGanho.getRecorrenciaKey());

        DbCommand.Parameters.add(":data", DataType.DATETIME,
                oGanho.getDataVencReceb());

        // data_update starts out equal to the due or receipt date. atualizarValor and Atualizar
        // later overwrite it with their own update date.
        DbCommand.Parameters.add(":data_update", DataType.DATETIME,
                oGanho.getDataVencReceb());

        DbCommand.Parameters.add(":dataCadastro", DataType.DATETIME,
                oGanho.getDataLancamento());

        DbCommand.Parameters.add(":obs", DataType.STRING,
                oGanho.getObs());

        DbCommand.Parameters.add(":somarTotal", DataType.STRING,
                oGanho.isSomarTotalKey());

        DbCommand.Parameters.add(":sobra", DataType.STRING,
                oGanho.isRestoMesAnteriorKey());

        DbCommand.Parameters.add(":numparcela", DataType.NUMBER,
                oGanho.getNumParcela());

        DbCommand.Parameters.add(":numparcelas", DataType.NUMBER,
                oGanho.getNumParcelas());

        DbCommand.Parameters.add(":idorigem", DataType.NUMBER,
                oGanho.getIdOrigem());

        DbCommand.Parameters.add(":id_tipo", DataType.NUMBER,
                oGanho.getIdTipo());

        DbCommand.Parameters.add(":id_ganho_saldo", DataType.NUMBER,
                oGanho.getIdGanhoSaldo());

        DbCommand.Parameters.add(":desc_ganho_saldo", DataType.STRING,
                oGanho.getDescricaoGanhoSaldo());

        DbCommand.Parameters.add(":padrao", DataType.STRING,
                oGanho.getPadraoDescontarKey());

        DbCommand.Parameters.add(":gerar_saldo", DataType.STRING,
                oGanho.isGerarSaldoKey());

        DbCommand.Parameters.add(":conta_bancaria", DataType.STRING,
                oGanho.getContaBancariaKey());

        DbCommand.Parameters.add(":manter_saldo", DataType.STRING,
                oGanho.getManterSaldoKey());

        DbCommand.ExecuteNonQuery();

        // Monthly records also get a row in ganho_mensal holding this month's value, obs and date.
        if (oGanho.isMensal()) {

            DbCommand = DBManager().GetCommand();
            vSQL = Resources.GetSQL(new String[]{"Ganhos"}, "SalvarDadosGM.sql");
            DbCommand.setCommandText(vSQL);
            DbCommand.Parameters.add(":valor", DataType.NUMBER,
                    oGanho.getValor());

            DbCommand.Parameters.add(":obs", DataType.STRING,
                    oGanho.getObs());

            DbCommand.Parameters.add(":data", DataType.DATETIME,
                    oGanho.getDataVencReceb());

            // getProxIDGanho returns one past the highest id, so subtracting 1 gives the row just
            // inserted. Example: the insert creates id 42, getProxIDGanho returns 43, and 42 is
            // bound here.
            DbCommand.Parameters.add(":idganho", DataType.NUMBER,
                    getProxIDGanho() - 1L);

            // "N" marks the month as not excluded. Delete with excluidoMes writes "S" through the
            // same script.
            DbCommand.Parameters.add(":excluido_mes", DataType.STRING, "N");

            DbCommand.ExecuteNonQuery();
        }

        // Listeners are notified only after both writes have run.
        BroadcastManager.getInstance().notifyTransacaoSalva(oGanho);
    }

    /**
     * Looks up the id of installment numParcela within the group idOrigem. If several rows match,
     * the last one read wins. If none match, the result is null.
     */
    public Long getIdParcela(long numParcela, long idOrigem) {
        DataCommand DbCommand = DBManager().GetCommand();
        DbCommand.setCommandText("SELECT id FROM ganho where numparcela = :numparcela and idorigem = :idorigem");
        DbCommand.Parameters.add(":numparcela", DataType.NUMBER,
                numParcela);
        DbCommand.Parameters.add(":idorigem", DataType.NUMBER,
                idOrigem);
        DataReader DbReader = DBManager().getDbReader(DbCommand);
        Long id = null;

        while (DbReader.Read()) {
            id = DbReader.getLongOrNull("id");
        }

        DbReader.close();

        return id;
    }

    /**
     * Stores data as the exclusion date on one ganho row. removeMensalExcluidoParaFrente undoes
     * this by setting the column back to null.
     */
    public synchronized void excluirMensalParaFrente(Date data, long id) {
        DataCommand DbCommand = DBManager().GetCommand();
        DbCommand.setCommandText("UPDATE ganho SET data_exclusao = :data WHERE id = :id");
        DbCommand.Parameters.add(":data", DataType.DATETIME, data);
        DbCommand.Parameters.add(":id", DataType.NUMBER, id);
        DbCommand.ExecuteNonQuery();
    }

    public synchronized void removeMensalExcluidoParaFrente(long id) {
        DataCommand DbCommand = DBManager().GetCommand();
        DbCommand.setCommandText("UPDATE ganho SET data_exclusao = null WHERE id = :id");
        DbCommand.Parameters.add(":id", DataType.NUMBER, id);
        DbCommand.ExecuteNonQuery();
    }

    /**
     * Computes the next ganho id as the larger of sqlite_sequence's seq + 1 and max(id) + 1. Each
     * value defaults to 1 when its query yields no row, for example before the first AUTOINCREMENT
     * insert. Example: seq 10 and max(id) 8 after deletions give max(11, 9) = 11.
     */
    public long getProxIDGanho() {
        DataCommand DbCommand = DBManager().GetCommand();
        DbCommand.setCommandText("SELECT (ifnull(seq,0) + 1) as id FROM sqlite_sequence where name = 'ganho'");
        DataReader DbReader = DBManager().getDbReader(DbCommand);
        long id = 1;

        while (DbReader.Read()) {
            id = (DbReader.getLong("id"));
        }

        DbReader.close();

        /**
         * Usa o maior valor entre o sqlite_sequence e o max(id) da tabela ganho.
         */
        DbCommand.setCommandText("SELECT (ifnull(max(id),0) + 1) as id FROM ganho");
        // The same command is reused with new text. Neither query binds parameters, so nothing
        // carries over.
        DbReader = DBManager().getDbReader(DbCommand);
        long id2 = 1;

        while (DbReader.Read()) {
            id2 = (DbReader.getLong("id"));
        }

        DbReader.close();

        return Math.max(id, id2);
    }

    /**
     * Sums valor over every row that shares the given idOrigem, such as all installments of one
     * group. idOrigem is written into the SQL text as a number.
     */
    public double getTotalParcelas(long idOrigem) {
        DataCommand DbCommand = DBManager().GetCommand();
        DbCommand.setCommandText("SELECT SUM(valor) as total FROM ganho where idorigem = " + idOrigem);
        DataReader DbReader = DBManager().getDbReader(DbCommand);
        double total = 0;

        while (DbReader.Read()) {
            total = (DbReader.getDouble("total"));
        }

        DbReader.close();
        return total;
    }

    /**
     * Loads one ganho by id, restricted to a window from the date DateUtils.adaptarData gives for
     * day 1 of data's month up to DateUtils.getEndOfMonth. Listar widens those bounds to 00:00:00
     * and 23:59:59. The method returns the first match or null. Through Listar it can also write
     * saldo_mes when data falls in the current month.
     */
    public Ganho Carregar(long id, Date data) {

        Ganho oGanho = null;

        Filtro filtro = new Filtro();
        filtro.setId(id);
        filtro.setInicio(DateUtils.adaptarData(new LocalDate(data), 1).toDate());
        filtro.setFim(DateUtils.getEndOfMonth(data).toDate());

        List<Ganho> ganhos = Listar(filtro);

        if (ganhos.size() > 0)
            oGanho = ganhos.get(0);

        return oGanho;
    }

    /**
     * Finds the padrao = 'S' ganho within data's month, using the same window as Carregar. Salvar
     * and Atualizar clear the flag on all rows before writing one that carries it, so through this
     * class at most one row holds it.
     */
    public Ganho CarregarPadraoDescontar(Date data) {

        Ganho oGanho = null;

        Filtro filtro = new Filtro();
        filtro.setPadrao(true);
        filtro.setInicio(DateUtils.adaptarData(new LocalDate(data), 1).toDate());
        filtro.setFim(DateUtils.getEndOfMonth(data).toDate());

        List<Ganho> ganhos = Listar(filtro);

        if (ganhos.size() > 0)
            oGanho = ganhos.get(0);

        return oGanho;
    }

    /**
     * Runs QuantidadeMes.sql with data bound as :datainicio. It returns the total column of the
     * last row read, or 0 when the query yields no row.
     */
    public int getQuantidadeGanhosValidacao(Date data) {

        DataCommand DbCommand = DBManager().GetCommand();
        DbCommand.setCommandText(Resources.GetSQL(new String[]{"Ganhos"}, "QuantidadeMes.sql"));
        DbCommand.Parameters.add(":datainicio", DataType.DATETIME, data);
        DataReader DbReader = DBManager().getDbReader(DbCommand);

        int valor = 0;
        while (DbReader.Read()) {
            valor = DbReader.getInt("total");
        }

        DbReader.close();

        return valor;
    }

    /**
     * Writes the computed month balance into saldo_mes of one ganho. Listar calls this for
     * manter-saldo rows of the current month.
     */
    public void atualizarSaldo(long idGanho, double valorSaldo) {
        DataCommand DbCommand = DBManager().GetCommand();
        DbCommand.setCommandText("UPDATE ganho SET saldo_mes = :saldo_mes WHERE id = :id");
        DbCommand.Parameters.add(":saldo_mes", DataType.NUMBER, valorSaldo);
        DbCommand.Parameters.add(":id", DataType.NUMBER, idGanho);
        DbCommand.ExecuteNonQuery();
    }

    /**
     * TotalMes.sql gets every ":data" occurrence replaced textually with the date quoted as
     * yyyy-MM-dd, instead of a bound parameter. The time of day of data is dropped, so any hour
     * within the same day gives the same total.
     */
    public double getTotalOfMonth(Date data) {

        double total = 0;
        DataCommand DbCommand = DBManager().GetCommand();
        DbCommand.setCommandText(Resources.GetSQL(new String[]{"Ganhos"}, "TotalMes.sql").replace(":data", "'" + new SimpleDateFormat("yyyy-MM-dd").format(data) + "'"));
        DataReader DbReader = DBManager().getDbReader(DbCommand);

        while (DbReader.Read()) {
            total = DbReader.getDouble("total");
        }

        DbReader.close();

        return total;
    }

    /**
     * Checks whether any ganho row matches data, using Listar.sql with {WHERE_TOTAIS} removed so
     * that no paid-status condition applies. The appended conditions start with AND, which relies
     * on the script ending inside a WHERE clause, as Listar also assumes.
     */
    public boolean existemGanhos(Date data) {

        DataCommand DbCommand = DBManager().GetCommand();

        String vSQL = Resources.GetSQL(new String[]{"Ganhos"}, "Listar.sql").replace("{WHERE_TOTAIS}", "");
        /**
         * Na listagem, é listado o registro de recorrencia mensal a partir do mes atual para frente, mas
         * em validação, tem que considerar o replicado.
         */
        vSQL += " AND ( case when ganho.recorrencia = 'M'  then ganho.data <= dt else 0 = 0 end  and strftime('%Y-%m-%d',dt) = strftime('%Y-%m-%d',ifnull(:datainicio,dt))) ";

        DbCommand.setCommandText(vSQL);

        DbCommand.Parameters.add(":datainicio", DataType.DATETIME,
                data);

        DataReader DbReader = DBManager().getDbReader(DbCommand);

        // Only the first Read matters: the result is whether at least one row exists.
        boolean result = DbReader.Read();

        DbReader.close();

        return result;
    }

    /**
     * True when the ganho table has any row at all, with no date or flag filtering.
     */
    public boolean existemGanhos() {

        DataCommand DbCommand = DBManager().GetCommand();

        DbCommand.setCommandText("SELECT * FROM GANHO");

        DataReader DbReader = DBManager().getDbReader(DbCommand);

        boolean result = DbReader.Read();

        DbReader.close();

        return result;
    }

    /**
     * Builds a query from Listar.sql plus one AND clause per set Filtro field, orders it by the
     * user's sort preference, binds the date range and maps each row through getGanho. Rows with
     * manter-saldo set are collected while reading. Their saldo is written only after the reader
     * is closed.
     */
    public synchronized List<Ganho> Listar(Filtro pFiltro) {

        List<Ganho> oListaGanhos = new ArrayList<Ganho>();

        DataCommand DbCommand = DBManager().GetCommand();
        String vSQL = Resources.GetSQL(new String[]{"Ganhos"}, "Listar.sql");

        StringBuilder stringBuilder = new StringBuilder();

        // Id filters are appended as literal numbers. Each clause begins with AND so that it
        // attaches to the script's WHERE.
        if (pFiltro.getIdDesconsiderar() != null)
            vSQL += " AND ganho.id != " + pFiltro.getIdDesconsiderar() + " ";

        if (pFiltro.getId() != null)
            vSQL += " AND ganho.id = " + pFiltro.getId() + " ";

        // The LIKE pattern from DataParameter.buildLikePattern is inlined into the SQL text rather
        // than bound. An empty description adds no condition.
        if (pFiltro.getDescricao() != null && !pFiltro.getDescricao().equals(""))
            vSQL += " AND ganho.descricao LIKE " + DataParameter.buildLikePattern(pFiltro.getDescricao());

        // With the CHK_DESC_CC_PAGOS_APENAS preference on (it defaults to true), rows with
        // conta_bancaria 'S' count only when st = 'pg', while other rows need a non-null st. The
        // placeholder is replaced in both branches so that its literal text never reaches SQLite.
        if (Preferencias.getBooleanPreference("CHK_DESC_CC_PAGOS_APENAS", true))
            vSQL = vSQL.replace("{WHERE_TOTAIS}", "CASE WHEN  ifnull(ganho.conta_bancaria,'N') = 'S' THEN st = 'pg' ELSE st is not null END AND");
        else
            vSQL = vSQL.replace("{WHERE_TOTAIS}", "");

        if (pFiltro.isApenasGerarSaldo())
            vSQL += " AND ganho.gerar_saldo = 'S' ";

        if (pFiltro.isPadrao())
            vSQL += " AND ganho.padrao = 'S'";

        if (pFiltro.isApenasContaCorrente())
            vSQL += " AND (conta = 'S' OR mantersaldo = 'S')";

        // A null type id adds no filter, -1 selects rows whose id_tipo is null, and any other
        // value must match exactly.
        if (pFiltro.getIdTipoGanho() != null)
            if (pFiltro.getIdTipoGanho() != -1) {
                vSQL += " AND id_tipo = " + pFiltro.getIdTipoGanho();
            } else
                vSQL += " AND id_tipo is null ";

        if (pFiltro.isNaoListarExcluidos())
            vSQL += " AND excluido = 'N' ";

        if (pFiltro.isApenasMensais())
            vSQL += " AND rec = 'M' ";

        if (pFiltro.isOnlySomarTotal())
            vSQL += " AND somar = 'S' ";

        // The bounds are widened to whole days: inicio becomes 00:00:00 and fim becomes 23:59:59.
        // Example: a fim of 10:30 becomes 23:59:59 of the same day, so rows later that day still
        // fall in the BETWEEN.
        LocalDateTime inicio = null, fim = null;

        if (pFiltro.getInicio() != null) inicio = new LocalDateTime(pFiltro.getInicio());
        if (pFiltro.getFim() != null) fim = new LocalDateTime(pFiltro.getFim());

        if (inicio != null) inicio = new LocalDateTime(inicio.getYear(), inicio.getMonthOfYear(), inicio.getDayOfMonth(), 0, 0, 0);
        if (fim != null) fim = new LocalDateTime(fim.getYear(), fim.getMonthOfYear(), fim.getDayOfMonth(), 23, 59, 59);

        // The range clause is added only when both bounds are set. Both parameters are still bound
        // below, as null when missing.
        if (pFiltro.getFim() != null && pFiltro.getInicio() != null)
            stringBuilder.append(" AND dt BETWEEN :datainicio and :datafim ");

        vSQL += stringBuilder.toString();

        // The sort column comes from the ordering preference saved for gastos, mapped through
        // Filtro.mapIndexToFieldFilterOrderBy.
        DbCommand.setCommandText(vSQL + " ORDER BY " + Filtro.mapIndexToFieldFilterOrderBy(App.getPreferencias().getOrdenarGastos()));

        DbCommand.Parameters.add(":datainicio", DataParameter.DataType.DATETIME, inicio != null?inicio.toDate():null);
        DbCommand.Parameters.add(":datafim", DataParameter.DataType.DATETIME, fim != null?fim.toDate() : null);

        DataReader DbReader = DBManager().getDbReader(DbCommand);

        // Collects the rows whose saldo Listar persists after the reader closes.
        List<Ganho> ganhosManterSaldo = new java.util.ArrayList<>();

        while (DbReader.Read()) {

            Ganho oGanho = getGanho(DbReader);

            oListaGanhos.add(oGanho);

            if (oGanho.isManterSaldo()) {
                ganhosManterSaldo.add(oGanho);
            }
        }

        DbReader.close();

        /** Salvando nos ganhos o saldo devido ao uso da checkbox manter saldo */
        if (inicio != null) {
            LocalDateTime hoje = LocalDateTime.now();
            if ( (inicio.getMonthOfYear() == hoje.getMonthOfYear()) && (inicio.getYear() == hoje.getYear())) {
                for (int i = 0; i < ganhosManterSaldo.size(); i++) {
                    this.atualizarSaldo(ganhosManterSaldo.get(i).getId(), ganhosManterSaldo.get(i).getSaldo());
                }
            }
        }

        return oListaGanhos;
    }

    /**
     * Maps the current reader row to a Ganho by column alias. Every flag is true only when the
     * column equals "S". A TipoGanho is attached only when the row carries a type id.
     */
    private synchronized Ganho getGanho(DataReader DbReader) {
        // The stored rec code goes through Ganho.matRecorrencia before the constructor receives
        // it.
        String recorrencia = Ganho.matRecorrencia(DbReader.getString("rec"));

        Ganho oGanho = new Ganho(
                DbReader.getLong("idgan"),
                DbReader.getString("descr"),
                DbReader.getDouble("val"),
                DbReader.getDate("dt"),
                DbReader.getDate("dtcad"),
                recorrencia,
                DbReader.getString("obs")
        );

        oGanho.setSomarTotal(DbReader.getString("somar").equals("S"));

        oGanho.setRestoMesAnterior(DbReader.getString("sob").equals("S"));

        oGanho.setNumParcela(DbReader.getIntOrNull("numpar"));

        oGanho.setNumParcelas(DbReader.getIntOrNull("numpars"));

        oGanho.setIdOrigem(DbReader.getLong("idori"));

        oGanho.setTotalGastos(DbReader.getDouble("total"));

        // If reading dtoriginal throws, the original date falls back to the row's due or receipt
        // date.
        try {
            oGanho.setDataOriginal(DbReader.getDate("dtoriginal"));
        } catch (Exception ex) {
            oGanho.setDataOriginal(oGanho.getDataVencReceb());
        }

        oGanho.setPadraoDescontar(DbReader.getString("padrao").equals("S"));

        oGanho.setIdTipo(DbReader.getLong("idtipo"));

        oGanho.setExcluido(DbReader.getString("excluido").equals("S"));

        oGanho.setGerarSaldo(DbReader.getString("gerar_saldo").equals("S"));

        oGanho.setIdGanhoSaldo(DbReader.getLong("id_gan_saldo"));

        oGanho.setDescricaoGanhoDescontar(DbReader.getString("desc_gan_saldo"));

        oGanho.setDataExclusao(DbReader.getDateOrNull("data_exc"));

        oGanho.setContaBancaria(DbReader.getString("conta").equals("S"));

        oGanho.setManterSaldo(DbReader.getString("mantersaldo").equals("S"));

        oGanho.setValorTransferenciasDebito(DbReader.getDouble("val_transf_debito"));

        oGanho.setValorTransferenciasCredito(DbReader.getDouble("val_transf_credito"));

        oGanho.setValorDepositos(DbReader.getDouble("val_depositos"));

        // Every mapped row logs its value, transfers, deposits and expenses at debug level under
        // DAL_GANHOS.
        Log.d("DAL_GANHOS", "-----------------------------------");
        Log.d("DAL_GANHOS", oGanho.getDescricao(false));
        Log.d("DAL_GANHOS", "Valor ........... " + oGanho.getValor());
        Log.d("DAL_GANHOS", "Transf Cred ..... " + oGanho.getValorTransferenciasCredito());
        Log.d("DAL_GANHOS", "Transf Deb ...... " + oGanho.getValorTransferenciasDebito());
        Log.d("DAL_GANHOS", "Depostos ........ " + oGanho.getValorDepositos());
        Log.d("DAL_GANHOS", "Gastos .......... " + oGanho.getTotalGastos());

        // -1 stands for "no type" here, matching Listar, where a -1 filter selects rows with
        // id_tipo null. desc_tipo, cor_tipo and padrao_tipo are read only in this case.
        if (oGanho.getIdTipo() != -1L) {
            TipoGanho tipoGanho = new TipoGanho();
            tipoGanho.setId(oGanho.getIdTipo());
            tipoGanho.setNome(DbReader.getString("desc_tipo"));
            tipoGanho.setColor(DbReader.getInt("cor_tipo"));
            tipoGanho.setPadrao(DbReader.getString("padrao_tipo").equals("S"));
            oGanho.setTipoGanho(tipoGanho);
        }
        return oGanho;
    }

    /**
     * Rewrites valor and data_update of one ganho. For an installment ganho with AtualizarParcelas
     * set, every later installment of the same group gets the same value. Monthly records also
     * refresh their ganho_mensal row with excluido_mes "N". Unlike Atualizar, this method
     * broadcasts nothing.
     */
    public void atualizarValor(Ganho oGanho, boolean AtualizarParcelas, Date pDataAtualizacao) {

        DataCommand DbCommand = DBManager().GetCommand();
        DbCommand.setCommandText("UPDATE ganho SET data_update = :data_update, valor = :valor WHERE id = :id");
        DbCommand.Parameters.add(":valor", DataType.NUMBER, oGanho.getValor());
        DbCommand.Parameters.add(":data_update", DataType.DATETIME, pDataAtualizacao);
        DbCommand.Parameters.add(":id", DataType.NUMBER, oGanho.getId());
        DbCommand.ExecuteNonQuery();

        if (oGanho.isParcelado() && AtualizarParcelas) {
            DbCommand = DBManager().GetCommand();
            // Only installments numbered above this one change. Example: editing installment 3 of
            // 10 updates 4 through 10 and leaves 1 and 2 untouched.
            DbCommand.setCommandText("UPDATE ganho SET valor = :valor WHERE numParcela > :numParcela AND idOrigem = :idOrigem");
            DbCommand.Parameters.add(":valor", DataType.NUMBER, oGanho.getValor());
            DbCommand.Parameters.add(":idOrigem", DataType.NUMBER, oGanho.getIdOrigem());
            DbCommand.Parameters.add(":numParcela", DataType.NUMBER, oGanho.getNumParcela());
            DbCommand.ExecuteNonQuery();
        }

        if (oGanho.isMensal()) {
            DbCommand = DBManager().GetCommand();
            String vSQL = Resources.GetSQL(new String[]{"Ganhos"}, "SalvarDadosGM.sql");
            DbCommand.setCommandText(vSQL);
            DbCommand.Parameters.add(":valor", DataType.NUMBER,
                    oGanho.getValor());

            DbCommand.Parameters.add(":obs", DataType.STRING,
                    oGanho.getObs());

            DbCommand.Parameters.add(":data", DataType.DATETIME,
                    oGanho.getDataVencReceb());

            DbCommand.Parameters.add(":idganho", DataType.NUMBER,
                    oGanho.getId());

            DbCommand.Parameters.add(":excluido_mes", DataType.STRING, "N");

            DbCommand.ExecuteNonQuery();
        }

    }

    /**
     * Runs ExcluirGM.sql for this ganho's id and its due or receipt date, the same key pair under
     * which SalvarDadosGM.sql stores the month-level rows.
     */
    public void RestaurarGanhoExcluido(Ganho oGanho) {

        DataCommand DbCommand = DBManager().GetCommand();
        String vSQL = Resources.GetSQL(new String[]{"Ganhos"}, "ExcluirGM.sql");
        DbCommand.setCommandText(vSQL);
        DbCommand.Parameters.add(":idganho", DataType.NUMBER, oGanho.getId());
        DbCommand.Parameters.add(":data", DataType.DATETIME, oGanho.getDataVencReceb());
        DbCommand.ExecuteNonQuery();

    }

    /**
     * Records a transfer of valor from de to para through the Transferencias DAO, which is
     * disposed right after saving. The earlier figures kept with it are de's saldo and para's
     * valor. The ganho rows themselves are not changed here.
     */
    public void transfererir(Ganho de, Ganho para, double valor, Date data_transferencia) {

        Transferencia oTransferencia = new Transferencia();
        oTransferencia.setDataVencimento(data_transferencia);
        oTransferencia.setValor(valor);
        oTransferencia.setIdContaOrigem(de.getId());
        oTransferencia.setIdContaDestino(para.getId());
        oTransferencia.setValorAntigoGanhoDe(de.getSaldo());
        oTransferencia.setValorAntigoGanhoPara(para.getValor());
        oTransferencia.setNomeGanhoDe(de.getDescricao(true));
        oTransferencia.setNomeGanhoPara(para.getDescricao(true));

        Transferencias oTransferenciaDAO = new Transferencias();
        oTransferenciaDAO.saveTransferencia(oTransferencia);
        oTransferenciaDAO.dispose();
    }

    /**
     * Updates a ganho with Atualizar.sql and, for monthly records, its ganho_mensal row for this
     * month. When isParcelado is set, it then propagates to the later and earlier installments. It
     * clears padrao on every row first when this ganho carries it, and it broadcasts the save at
     * the end.
     */
    public void Atualizar(Ganho oGanho, boolean pAtualizarValores, boolean isParcelado, Date atualizacao) {

        if (oGanho.isPadraoDescontar())
            anularPadraoDescontar();

        Date dataOriginal = oGanho.getDataOriginal();

        if (oGanho.isMensal() && dataOriginal != null) {
            /**
             * Pegando apenas o dia do ganho para atualizar os anteriores
             * Isso so é necessario qndo o ganho atualizado é mensal, enquanto
             * que pode existir ganho mensal em qqpos dia
             */
            int[] digits = App.DigitsDate(oGanho.getDataVencReceb());

            /**
             * Como os meses anteriores possivelmente tera dia menor que o atual, podemos ter um problema,
             * por isso pegamos aqui o ultimo dia dos meses anteriores.
             */

            oGanho.setDataOriginal(DateUtils.adaptarData(new LocalDate(dataOriginal), digits[0]).toDate());
        }

        String vSQL = Resources.GetSQL(new String[]{"Ganhos"}, "Atualizar.sql");
        DataCommand DbCommand = DBManager().GetCommand();
        DbCommand.setCommandText(vSQL);
        // The {VALOR} placeholder is filled with the valor assignment, so this update always
        // rewrites the stored value together with the other columns.
        DbCommand.setCommandText(DbCommand.getCommandText().replace("{VALOR}","valor = :valor,"));
        DbCommand.Parameters.add(":descricao", DataType.STRING,
                oGanho.getDescricao(false));
        DbCommand.Parameters.add(":valor", DataType.NUMBER,
                oGanho.getValor());
        DbCommand.Parameters.add(":recorrencia", DataType.STRING,
                oGanho.getRecorrenciaKey());
        // Monthly rows keep their adjusted original date in ganho.data. This month's date goes to
        // ganho_mensal below instead.
        DbCommand.Parameters.add(":data", DataType.DATETIME,
                oGanho.isMensal() ? oGanho.getDataOriginal() : oGanho.getDataVencReceb());
        DbCommand.Parameters.add(":data_update", DataType.DATETIME,
                atualizacao);
        DbCommand.Parameters.add(":id", DataType.NUMBER,
                oGanho.getId());
        DbCommand.Parameters.add(":obs", DataType.STRING,
                oGanho.getObs());
        DbCommand.Parameters.add(":somarTotal", DataType.STRING,
                oGanho.isSomarTotalKey());
        DbCommand.Parameters.add(":numparcela", DataType.NUMBER,
                oGanho.getNumParcela());
        DbCommand.Parameters.add(":numparcelas", DataType.NUMBER,
                oGanho.getNumParcelas());
        DbCommand.Parameters.add(":padrao", DataType.STRING,
                oGanho.getPadraoDescontarKey());
        DbCommand.Parameters.add(":id_tipo", DataType.NUMBER,
                oGanho.getIdTipo());
        DbCommand.Parameters.add(":gerar_saldo", DataType.STRING,
                oGanho.isGerarSaldoKey());
        DbCommand.Parameters.add(":id_ganho_saldo", DataType.NUMBER,
                oGanho.getIdGanhoSaldo());
        DbCommand.Parameters.add(":desc_ganho_saldo", DataType.STRING,
                oGanho.getDescricaoGanhoSaldo());
        DbCommand.Parameters.add(":conta_bancaria", DataType.STRING,
                oGanho.getContaBancariaKey());
        DbCommand.Parameters.add(":manter_saldo", DataType.STRING,
                oGanho.getManterSaldoKey());

        DbCommand.ExecuteNonQuery();

        if (oGanho.isMensal()) {

            DbCommand = DBManager().GetCommand();
            vSQL = Resources.GetSQL(new String[]{"Ganhos"}, "SalvarDadosGM.sql");
            DbCommand.setCommandText(vSQL);
            DbCommand.Parameters.add(":valor", DataType.NUMBER,
                    oGanho.getValor());

            DbCommand.Parameters.add(":obs", DataType.STRING,
                    oGanho.getObs());

            DbCommand.Parameters.add(":data", DataType.DATETIME,
                    oGanho.getDataVencReceb());

            DbCommand.Parameters.add(":idganho", DataType.NUMBER,
                    oGanho.getId());

            // Unlike Salvar and atualizarValor, the month row here carries the entity's own
            // excluded flag.
            DbCommand.Parameters.add(":excluido_mes", DataType.STRING,
                    oGanho.isExcluido() ? "S" : "N");

            DbCommand.ExecuteNonQuery();
        }

        // The isParcelado argument decides this, not the entity's own flag. Later installments are
        // updated first, then earlier ones.
        if (isParcelado) {
            AtualizarParcelasFuturas(oGanho, pAtualizarValores);
            AtualizarParcelasPassadas(oGanho);
        }

        BroadcastManager.getInstance().notifyTransacaoSalva(oGanho);
    }

    /**
     * The UPDATE has no WHERE, so every ganho row loses padrao. Callers then write 'S' on the one
     * row that should keep it.
     */
    private void anularPadraoDescontar() {
        DataCommand DbCommand = DBManager().GetCommand();
        DbCommand.setCommandText("UPDATE ganho set padrao = 'N'");
        DbCommand.ExecuteNonQuery();
    }

    /**
     * Updates the installments after this one in the same idOrigem group. Choosing the ComValor
     * script also copies the value, and :valor is bound only in that case, since the SemValor
     * script is chosen otherwise.
     */
    private void AtualizarParcelasFuturas(Ganho oGanhoAtualizado,
                                          boolean AlterarValor) {

        DataCommand DbCommand = DBManager().GetCommand();

        String vSQL = Resources.GetSQL(new String[]{"Ganhos"},
                "AtualizarParcelasFuturasSemValor.sql");

        if (AlterarValor)
            vSQL = Resources.GetSQL(new String[]{"Ganhos"},
                    "AtualizarParcelasFuturasComValor.sql");

        DbCommand.setCommandText(vSQL);

        if (AlterarValor)
            DbCommand.Parameters.add(":valor", DataType.NUMBER,
                    oGanhoAtualizado.getValor());

        DbCommand.Parameters.add(":descricao", DataType.STRING,
                oGanhoAtualizado.getDescricao(false));

        DbCommand.Parameters.add(":obs", DataType.STRING,
                oGanhoAtualizado.getObs());

        DbCommand.Parameters.add(":numParcela", DataType.NUMBER,
                oGanhoAtualizado.getNumParcela());

        DbCommand.Parameters.add(":idOrigem", DataType.NUMBER,
                oGanhoAtualizado.getIdOrigem());

        DbCommand.Parameters.add(":numParcelas", DataType.NUMBER,
                oGanhoAtualizado.getNumParcelas());

        DbCommand.Parameters.add(":id_tipo", DataType.NUMBER,
                oGanhoAtualizado.getIdTipo());

        DbCommand.ExecuteNonQuery();
    }

    /**
     * Earlier installments receive only the description, the installment count and the type. Their
     * value and obs stay as they were.
     */
    private void AtualizarParcelasPassadas(Ganho oGanhoAtualizado) {

        DataCommand DbCommand = DBManager().GetCommand();

        String vSQL = Resources.GetSQL(new String[]{"Ganhos"},
                "AtualizarParcelasPassadas.sql");

        DbCommand.setCommandText(vSQL);

        DbCommand.Parameters.add(":descricao", DataType.STRING,
                oGanhoAtualizado.getDescricao(false));

        DbCommand.Parameters.add(":numParcelas", DataType.NUMBER,
                oGanhoAtualizado.getNumParcelas());

        DbCommand.Parameters.add(":numParcela", DataType.NUMBER,
                oGanhoAtualizado.getNumParcela());

        DbCommand.Parameters.add(":idOrigem", DataType.NUMBER,
                oGanhoAtualizado.getIdOrigem());

        DbCommand.Parameters.add(":id_tipo", DataType.NUMBER,
                oGanhoAtualizado.getIdTipo());

        DbCommand.ExecuteNonQuery();

    }

    /**
     * Delegates to the Gastos DAO with the same Filtro and disposes it before returning the list.
     */
    public List<Gasto> ListarGastosAssociados(Filtro pFiltro) {

        Gastos oGastosDAO = new Gastos();
        List<Gasto> listGastosAssociados = oGastosDAO.Listar(pFiltro);
        oGastosDAO.Dispose();

        return listGastosAssociados;
    }

    /**
     * Lists every gasto whose Filtro idGanho matches and reports whether the list is non-empty.
     */
    public boolean hasGastosAssociados(long idGanho) {
        Gastos oGastos = new Gastos();
        Filtro oFiltro = new Filtro();
        oFiltro.setIdGanho(idGanho);
        boolean hasGastos = oGastos.Listar(oFiltro).size() > 0;
        oGastos.Dispose();
        return hasGastos;
    }

    /**
     * Runs in one of two modes. With excluidoMes set, only a monthly ganho gets its ganho_mensal
     * row marked "S" while the ganho row stays, and a non-monthly ganho is left unchanged.
     * Otherwise Delete.sql removes the row, or its whole group when isIdOrigem is set.
     * AtualizarIdGanhoDescontar.sql then runs with this ganho's id, and the deletion is broadcast.
     */
    public void Delete(Ganho pGanho, boolean isIdOrigem, boolean excluidoMes) {

        DataCommand DbCommand = DBManager().GetCommand();

        String vSQL;

        if (excluidoMes) {
            /**
             * Excluindo o registro de cálculo para setar um campo de excluido por mes
             */
            if (pGanho.isMensal()) {

                vSQL = Resources.GetSQL(new String[]{"Ganhos"}, "SalvarDadosGM.sql");
                DbCommand.setCommandText(vSQL);
                DbCommand.Parameters.add(":valor", DataType.NUMBER,
                        pGanho.getValor());

                DbCommand.Parameters.add(":obs", DataType.STRING,
                        pGanho.getObs());

                DbCommand.Parameters.add(":data", DataType.DATETIME,
                        pGanho.getDataVencReceb());

                DbCommand.Parameters.add(":idganho", DataType.NUMBER,
                        pGanho.getId());

                DbCommand.Parameters.add(":excluido_mes", DataType.STRING, "S");

                DbCommand.ExecuteNonQuery();
            }
        } else {

            /**
             * Excluindo o registro definitivamente.
             */

            DbCommand = DBManager().GetCommand();

            vSQL = Resources.GetSQL(new String[]{"Ganhos"}, "Delete.sql");

            // isIdOrigem widens the delete from the single id to every row that shares pGanho's
            // idOrigem, such as all installments.
            if (isIdOrigem)
                vSQL = vSQL.replace("{PARAMS}", " WHERE idOrigem = "
                        + pGanho.getIdOrigem());
            else
                vSQL = vSQL.replace("{PARAMS}", " WHERE id = "
                        + pGanho.getId());

            DbCommand.setCommandText(vSQL);
            DbCommand.ExecuteNonQuery();

            // The same command is reused. The delete before it bound no parameters, so only
            // :idGanhoDescontar is present.
            vSQL = Resources.GetSQL(new String[]{"Gastos"}, "AtualizarIdGanhoDescontar.sql");
            DbCommand.setCommandText(vSQL);
            DbCommand.Parameters.add(":idGanhoDescontar", DataType.NUMBER, pGanho.getId());
            DbCommand.ExecuteNonQuery();

            BroadcastManager.getInstance().notifyTransacaoExcluida(pGanho);
        }
    }

    /**
     * Reads the rows through a Listar.sql select, then runs Delete.sql with the same PARAMS, and
     * returns how many rows the select produced. The select runs first because the rows are gone
     * afterwards. Only the date range and the option to leave out monthly records feed PARAMS.
     */
    @SuppressLint("SimpleDateFormat")
    public int Delete(Filtro pFiltro) {

        DataCommand DbCommand = DBManager().GetCommand();
        String vSQL_Delete = Resources.GetSQL(new String[]{"Ganhos"}, "Delete.sql");
        String vSQL_Select = Resources.GetSQL(new String[]{"Ganhos"}, "Listar.sql").replace("{WHERE_TOTAIS}","");

        // Starting with WHERE 0=0 lets each optional condition begin with AND. With no filter set,
        // the delete has no effective restriction.
        String PARAMS =" WHERE 0=0 ";
        StringBuilder stringBuilder = new StringBuilder();

        LocalDate inicio = null;
        LocalDateTime fim = null;

        if (pFiltro.getFim() != null && pFiltro.getInicio() != null) {
            stringBuilder.append(" AND ganho.data BETWEEN :datainicio and :datafim ");
            // inicio becomes a LocalDate and so starts at midnight, while fim keeps its time of
            // day. Example: a fim at 10:30 excludes rows later that day.
            inicio = new LocalDate(pFiltro.getInicio());
            fim = new LocalDateTime(pFiltro.getFim());
        }

        if (pFiltro.isDesconsiderarMensais()) {
            stringBuilder.append(" AND ");
            stringBuilder.append(" ganho.recorrencia != 'M'");
        }

        PARAMS += stringBuilder.toString();

        vSQL_Delete = vSQL_Delete
                .replace("{PARAMS}", PARAMS);

        vSQL_Select = vSQL_Select
                .replace("{PARAMS}", PARAMS);

        DbCommand.setCommandText(vSQL_Select);

        // Both date parameters are bound even when no range was requested, as null.
        DbCommand.Parameters.add(":datainicio", DataType.DATETIME, inicio != null? inicio.toDate():null);
        DbCommand.Parameters.add(":datafim", DataType.DATETIME, fim != null ? fim.toDate() : null);

        List<Ganho> oListaGanhos = new ArrayList<Ganho>();

        DataReader DbReader = DBManager().getDbReader(DbCommand);

        while (DbReader.Read()) {
            Ganho oGanho = getGanho(DbReader);
            oListaGanhos.add(oGanho);
        }

        DbReader.close();

        int i = oListaGanhos.size();

        DbCommand.setCommandText(vSQL_Delete);
        DbCommand.ExecuteNonQuery();

        return i;
    }

    /**
     * Deletes every other row of the idOrigem group and keeps id. With isAlterMensaToFixo, the
     * kept row becomes a single non-recurring entry: recorrencia 'N', numParcela 1 and numParcelas
     * 0.
     */
    public void DeleteParcelas(long id, long idOrigem,
                               boolean isAlterMensaToFixo) {
        DataCommand DbCommand = DBManager().GetCommand();

        String vSQL = Resources.GetSQL(new String[]{"Ganhos"}, "Delete.sql");
        vSQL = vSQL.replace("{PARAMS}", " WHERE idOrigem = " + idOrigem
                + " AND id != " + id);

        DbCommand.setCommandText(vSQL);
        DbCommand.ExecuteNonQuery();

        if (isAlterMensaToFixo) {
            vSQL = "UPDATE ganho SET recorrencia = 'N', numParcela = 1, numParcelas = 0 WHERE id = "
                    + id;
            DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText(vSQL);
            DbCommand.ExecuteNonQuery();
        }
    }

    /**
     * Deletes the one installment numbered numParcela within the idOrigem group. Both numbers are
     * spliced into the SQL text.
     */
    public void DeleteParcela(int numParcela, long idOrigem) {

        DataCommand DbCommand = DBManager().GetCommand();

        String vSQL = Resources.GetSQL(new String[]{"Ganhos"}, "Delete.sql");
        vSQL = vSQL.replace("{PARAMS}", " WHERE idOrigem = " + idOrigem
                + " AND numParcela = " + numParcela);

        DbCommand.setCommandText(vSQL);
        DbCommand.ExecuteNonQuery();
    }

    /**
     * Adds a column to ganho. DATETIME and NUMBER map to DATETIME and NUMERIC, and every other
     * type maps to TEXT. A size is appended in parentheses, so "TEXT" with size "50" becomes
     * TEXT(50). Any failure, such as a column that already exists, is swallowed and returns false.
     */
    @Override
    public boolean CriarColuna(String nome, DataType tipo, String tamanho) {
        String tipoCampo;
        if (tipo == DataType.DATETIME)
            tipoCampo = "DATETIME";
        else if (tipo == DataType.NUMBER)
            tipoCampo = "NUMERIC";
        else
            tipoCampo = "TEXT";
        if (tamanho != null)
            tipoCampo += "(" + tamanho + ")";
        boolean result = false;
        try {
            DataCommand DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText("ALTER TABLE ganho ADD " + nome + " "
                    + tipoCampo);
            DbCommand.ExecuteNonQuery();
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Same mapping and error handling as CriarColuna, applied to ganho_mensal.
     */
    public boolean CriarColunaGM(String nome, DataType tipo, String tamanho) {
        String tipoCampo;
        if (tipo == DataType.DATETIME)
            tipoCampo = "DATETIME";
        else if (tipo == DataType.NUMBER)
            tipoCampo = "NUMERIC";
        else
            tipoCampo = "TEXT";
        if (tamanho != null)
            tipoCampo += "(" + tamanho + ")";
        boolean result = false;
        try {
            DataCommand DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText("ALTER TABLE ganho_mensal ADD " + nome
                    + " " + tipoCampo);
            DbCommand.ExecuteNonQuery();
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Atualiza o id_tipo dos ganhos cuja descricao contem o nome de um dos tipos padrao.
     */
    public void atualizarGanhosParaTipos() {

        // The four type names are resource strings, so the match depends on the active language.
        String salario = App.getResourceString(R.string.tipo_salario);
        String poupanca = App.getResourceString(R.string.tipo_poupanca);
        String carteira = App.getResourceString(R.string.tipo_carteira);
        String cont_corrente = App.getResourceString(R.string.tipo_conta_corrente);

        // Types are looked up by name, and any type that is not found is skipped below.
        TiposGanho oTiposGanho = new TiposGanho();
        TipoGanho tipoGanhoSalario = oTiposGanho.Carregar(salario);
        TipoGanho tipoGanhoPoupanca = oTiposGanho.Carregar(poupanca);
        TipoGanho tipoGanhoCarteira = oTiposGanho.Carregar(carteira);
        TipoGanho tipoGanhoCC = oTiposGanho.Carregar(cont_corrente);
        oTiposGanho.Dispose();

        // %% becomes a literal %, so the LIKE matches the type name anywhere in the description,
        // with both sides lower-cased.
        String SQL_TipoGanhoUpdateTemplate = "UPDATE ganho set id_tipo = %s where LOWER(descricao) like LOWER('%%%s%%')";
        String SQL_TipoGanhoUpdate;

        DataCommand DbCommand = DBManager().GetCommand();

        // The updates run in a fixed order: salario, poupanca, conta corrente, carteira. A
        // description that contains several names ends up with the type applied last. For example,
        // one containing both the poupanca and carteira names gets carteira's id. Any exception
        // stops the remaining updates without notice.
        try {
            if (tipoGanhoSalario != null) {
                SQL_TipoGanhoUpdate = String.format(SQL_TipoGanhoUpdateTemplate, String.valueOf(tipoGanhoSalario.getId()), salario);
                DbCommand.setCommandText(SQL_TipoGanhoUpdate);
                DbCommand.ExecuteNonQuery();
            }

            if (tipoGanhoPoupanca != null) {
                DbCommand = DBManager().GetCommand();
                SQL_TipoGanhoUpdate = String.format(SQL_TipoGanhoUpdateTemplate, String.valueOf(tipoGanhoPoupanca.getId()), poupanca);
                DbCommand.setCommandText(SQL_TipoGanhoUpdate);
                DbCommand.ExecuteNonQuery();
            }

            if (tipoGanhoCC != null ) {
                DbCommand = DBManager().GetCommand();
                SQL_TipoGanhoUpdate = String.format(SQL_TipoGanhoUpdateTemplate, String.valueOf(tipoGanhoCC.getId()), cont_corrente);
                DbCommand.setCommandText(SQL_TipoGanhoUpdate);
                DbCommand.ExecuteNonQuery();
            }

            if (tipoGanhoCarteira != null) {
                DbCommand = DBManager().GetCommand();
                SQL_TipoGanhoUpdate = String.format(SQL_TipoGanhoUpdateTemplate, String.valueOf(tipoGanhoCarteira.getId()), carteira);
                DbCommand.setCommandText(SQL_TipoGanhoUpdate);
                DbCommand.ExecuteNonQuery();
            }
        } catch (Exception ex) {

        }
    }
}
