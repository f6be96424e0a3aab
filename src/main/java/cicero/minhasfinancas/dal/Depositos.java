/*
 * Persists deposits (Ganho.Deposito) in the SQLite table depositos. Each method takes a command
 * from DBManager, sets SQL text that is either loaded from a resource file or built inline, binds
 * named parameters and executes it. Saving a deposit flagged monthly, or changing its value, also
 * writes a row to deposito_mensal, and both paths end by notifying BroadcastManager. Installments
 * of one series share idorigem, which the delete methods use to remove a whole series or all but
 * one installment. The table-creation methods treat any failure as the table already existing.
 */
package cicero.minhasfinancas.dal;

import android.util.Log;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.data.DataCommand;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.entity.Ganho;
import cicero.minhasfinancas.manager.BroadcastManager;
import cicero.minhasfinancas.util.Resources;
import cicero.minhasfinancas.util.date.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class Depositos extends DataAccessLayerBase {

    /**
     * The origin is taken before the insert because after it the new row's id would already be
     * counted, and getProxIDDeposito would return the id after it.
     */
    public void salvar(Ganho.Deposito deposito) {
        // When no origin is set yet, the id is set as the deposit's own origin before the insert, so
        // a one-off deposit points at itself and installments share the first one's id.
        if (deposito.getIdOrigem() == 0)
            deposito.setIdOrigem(getProxIDDeposito());

        DataCommand DbCommand = DBManager().GetCommand();
        String vSQL = Resources.GetSQL(new String[]{"Ganhos","Depositos"}, "Salvar.sql");

        DbCommand.setCommandText(vSQL);

        DbCommand.Parameters.add(":descricao", DataParameter.DataType.STRING, deposito.getDescricao());
        DbCommand.Parameters.add(":valor", DataParameter.DataType.NUMBER, deposito.getValor());
        DbCommand.Parameters.add(":valorantes", DataParameter.DataType.NUMBER, deposito.getValorGanhoAntes());
        DbCommand.Parameters.add(":data", DataParameter.DataType.DATETIME, deposito.getData());
        DbCommand.Parameters.add(":valordepois", DataParameter.DataType.NUMBER, deposito.getValorGanhoDepois());
        DbCommand.Parameters.add(":idganho", DataParameter.DataType.NUMBER, deposito.getIdGanho());
        DbCommand.Parameters.add(":nomeganho", DataParameter.DataType.STRING, deposito.getNomeGanho());
        DbCommand.Parameters.add(":recorrencia", DataParameter.DataType.STRING, deposito.getRecorrenciaKey());
        DbCommand.Parameters.add(":numparcela", DataParameter.DataType.NUMBER, deposito.getNumeroParcela());
        DbCommand.Parameters.add(":numparcelas", DataParameter.DataType.NUMBER, deposito.getNumeroParcelas());
        DbCommand.Parameters.add(":idorigem", DataParameter.DataType.NUMBER, deposito.getIdOrigem());

        // The base row is written before the deposito_mensal row, so the monthly data refers to an
        // origin that is already stored.
        DbCommand.ExecuteNonQuery();

        // The monthly row is keyed by idOrigem, not by a row id. For a new one-off deposit that
        // matches its own row only when getProxIDDeposito predicted the id that the insert
        // received.
        if (deposito.isMensal()){

            DbCommand = DBManager().GetCommand();
            vSQL = Resources.GetSQL(new String[]{"Ganhos","Depositos"}, "SalvarDadosDepositoMensal.sql");
            DbCommand.setCommandText(vSQL);
            DbCommand.Parameters.add(":valor", DataParameter.DataType.NUMBER, deposito.getValor());
            DbCommand.Parameters.add(":data", DataParameter.DataType.DATETIME, deposito.getData());
            DbCommand.Parameters.add(":iddep", DataParameter.DataType.NUMBER, deposito.getIdOrigem());
            // "N" marks the month as not excluded.
            DbCommand.Parameters.add(":excluido_mes", DataParameter.DataType.STRING, "N");

            DbCommand.ExecuteNonQuery();
        }

        // The notification comes after both writes, so listeners only see the deposit once
        // everything is stored.
        BroadcastManager.getInstance().notifyTransacaoSalva(deposito);
    }

    public void excluir(long id) {
        DataCommand DbCommand = DBManager().GetCommand();
        // Excluir.sql is used as a statement prefix: each delete method appends its own where
        // clause, so the resource text must not contain one.
        String vSQL = Resources.GetSQL(new String[]{"Ganhos","Depositos"}, "Excluir.sql");
        vSQL += " where id = :id";
        DbCommand.setCommandText(vSQL);

        DbCommand.Parameters.add(":id", DataParameter.DataType.NUMBER, id);
        DbCommand.ExecuteNonQuery();

        // Of the delete methods in this class, only this one broadcasts a deletion, and it passes
        // null rather than the removed deposit.
        BroadcastManager.getInstance().notifyTransacaoExcluida(null);
    }

    /**
     * Deletes every row of the series. This includes the origin row, whose idorigem points at
     * itself. No notification is sent.
     */
    public void excluirParcelas(long idOrigem) {
        DataCommand DbCommand = DBManager().GetCommand();
        String vSQL = Resources.GetSQL(new String[]{"Ganhos","Depositos"}, "Excluir.sql");
        vSQL += " where idorigem = :id";

        DbCommand.setCommandText(vSQL);
        DbCommand.Parameters.add(":id", DataParameter.DataType.NUMBER, idOrigem);
        DbCommand.ExecuteNonQuery();
    }

    /**
     * Keeps one installment and turns it into a one-off deposit. For example, with origin 10 and
     * installments 1 to 3 and numParcela 2, rows 1 and 3 are deleted and row 2 becomes
     * non-recurring with idorigem equal to its own id.
     */
    public void excluirParcelasDiferentes(int numParcela, long idOrigem){
        DataCommand DbCommand = DBManager().GetCommand();
        String vSQL = Resources.GetSQL(new String[]{"Ganhos","Depositos"}, "Excluir.sql");
        vSQL += " where idorigem = :id and numparcela != :numparcela";

        DbCommand.setCommandText(vSQL);
        DbCommand.Parameters.add(":id", DataParameter.DataType.NUMBER, idOrigem);
        DbCommand.Parameters.add(":numparcela", DataParameter.DataType.NUMBER, numParcela);

        DbCommand.ExecuteNonQuery();

        // This runs after the delete, so the only row still matching idorigem is the installment
        // that was kept. Setting numparcela 1, numparcelas 0 and idorigem = id gives it the same
        // shape as a fresh one-off save.
        vSQL = "update depositos set recorrencia = 'N', numparcela = 1, numparcelas = 0, idorigem = id where idorigem = :idorigem";

        DbCommand = DBManager().GetCommand();
        DbCommand.setCommandText(vSQL);
        DbCommand.Parameters.add(":idorigem", DataParameter.DataType.NUMBER, idOrigem);
        DbCommand.ExecuteNonQuery();
    }

    /**
     * Same query with no filter by ganho.
     */
    public List<Ganho.Deposito> listar(LocalDate inicio, LocalDateTime termino, boolean setTotalizador) {
        return listar(inicio, termino, null,setTotalizador);
    }

    public List<Ganho.Deposito> listar(LocalDate inicio, LocalDateTime termino, Long idGanho, boolean setTotalizador) {
        List<Ganho.Deposito> depositoList = new ArrayList<>();
        DataCommand DbCommand = DBManager().GetCommand();

        String vSQL = Resources.GetSQL(new String[]{"Ganhos","Depositos"}, "Listar.sql");
        // Listar.sql must already end in a where clause, because the filters are appended with
        // "and". The between test is inclusive at both ends: it runs from midnight of inicio up to
        // the exact termino time.
        vSQL += " and dt between :datainicio and :datatermino";

        DbCommand.Parameters.add(":datainicio", DataParameter.DataType.DATETIME, inicio.toDate());
        DbCommand.Parameters.add(":datatermino", DataParameter.DataType.DATETIME, termino.toDate());

        if (idGanho != null) {
            // idGanho is written into the SQL as a number literal and is not bound as a parameter.
            vSQL += " and idgan = " + idGanho;
        }

        DbCommand.setCommandText(vSQL);

        DataReader DbReader = DBManager().getDbReader(DbCommand);

        double totalizador = 0;
        while (DbReader.Read()) {
            Ganho.Deposito deposito = (new Ganho()).new Deposito();

            deposito.setId(DbReader.getLong("iddeposito"));
            deposito.setIdOrigem(DbReader.getLong("idori"));
            deposito.setValor(DbReader.getDouble("val"));
            deposito.setValorGanhoAntes(DbReader.getDouble("valantes"));
            deposito.setValorGanhoDepois(DbReader.getDouble("valdepois"));
            deposito.setDescricao(DbReader.getString("descr"));
            deposito.setNomeGanho(DbReader.getString("namegan"));
            deposito.setIdGanho(DbReader.getLong("idgan"));
            deposito.setRecorrenciaKey(DbReader.getString("rec"));
            // Only the exact string "S" counts as excluded. Any other value reads as not excluded.
            deposito.setExcluido(DbReader.getString("excluido").equals("S"));
            deposito.setData(DbReader.getDate("dt"));
            // dt_exclusao is the cutoff that excluirMensalParaFrente sets and
            // removeMensalExcluidoParaFrente clears, so it may be null.
            deposito.setDataExcluido(DbReader.getDateOrNull("dt_exclusao"));

            depositoList.add(deposito);

            // The total includes every row read, even those flagged as excluded. For example, rows
            // of 100 and 50 give a trailing entry of 150.
            totalizador += deposito.getValor();
        }
        DbReader.close();

        // Extra entry at the end carrying only the summed value
        if (setTotalizador) {
            // Only valor is set on this entry. A caller passing true must treat the last element
            // as the total, not as a real deposit.
            Ganho.Deposito deposito = (new Ganho()).new Deposito();
            deposito.setValor(totalizador);
            depositoList.add(deposito);
        }

        return depositoList;
    }

    public void deletarDepositosCorrecaoSaldo(){
        // The search month is fixed by this literal. The end bound comes from
        // DateUtils.getEndOfMonth for that month.
        LocalDate inicioSearch = new LocalDate(2015, 6, 1);
        LocalDateTime fimSerach = DateUtils.getEndOfMonth(inicioSearch.toDate());

        DataCommand DbCommand = DBManager().GetCommand();

        // This filters the table's own column data, not the dt alias that Listar.sql exposes.
        String vSQL = "delete from depositos where data between :datainicio and :datatermino ";
        // The text matched is the resource string, a space, and the month before the search month
        // formatted as MMM/yyyy in the default locale, then upper-cased.
        String dscricaoDeposito = App.getResourceString(R.string.restante_s_ponto)+" "+new SimpleDateFormat("MMM/yyyy").format(inicioSearch.minusMonths(1).toDate()).toUpperCase();

        // The text is wrapped in % so it matches anywhere in the description. It is concatenated
        // into the SQL rather than bound as a parameter.
        vSQL += " and descricao like '%" + dscricaoDeposito +"%' ";

        DbCommand.Parameters.add(":datainicio", DataParameter.DataType.DATETIME, inicioSearch.toDate());
        DbCommand.Parameters.add(":datatermino", DataParameter.DataType.DATETIME, fimSerach.toDate());

        DbCommand.setCommandText(vSQL);
        DbCommand.ExecuteNonQuery();

    }

    @Override
    public boolean CriarColuna(String nome, DataParameter.DataType tipo, String tamanho) {
        // DATETIME maps to DATETIME, NUMBER maps to NUMERIC, and any other type maps to TEXT.
        String tipoCampo;
        if (tipo == DataParameter.DataType.DATETIME)
            tipoCampo = "DATETIME";
        else if (tipo == DataParameter.DataType.NUMBER)
            tipoCampo = "NUMERIC";
        else
            tipoCampo = "TEXT";

        if (tamanho != null) {
            // For example, STRING with tamanho "10" gives TEXT(10). A null tamanho leaves the bare
            // type.
            tipoCampo += "(" + tamanho + ")";
        }

        boolean cmp = false;
        try {
            DataCommand DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText("ALTER TABLE depositos ADD " + nome + " " + tipoCampo);
            DbCommand.ExecuteNonQuery();
            // The method returns true only if the ALTER TABLE ran without an exception. Any
            // failure, such as a column that already exists, is swallowed and yields false.
            cmp = true;
        } catch (Exception ex) {
        }

        return cmp;
    }

    public void criarTabelaDepositos() {
        // The statement holds only the base columns. recorrencia, numparcela, numparcelas,
        // idorigem and data_exclusao, which other methods here read or write, are not in it.
        String vSQL = "CREATE TABLE depositos (id INTEGER PRIMARY KEY AUTOINCREMENT, idganho NUMERIC,data TEXT, valor REAL, descricao TEXT, nomeganho TEXT,valorantes REAL, valordepois REAL)";

        try {
            DataCommand DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText(vSQL);
            DbCommand.ExecuteNonQuery();
        } catch (Exception e) {
            Log.d("Minhas Financas", "Tabela depositos ja existe!");
        }
    }

    public void criarTabelaDepositosMensal(){
        String vSQL = "CREATE TABLE deposito_mensal (id INTEGER PRIMARY KEY AUTOINCREMENT, iddep NUMERIC,data TEXT,excluido_mes TEXT, valor REAL)";

        try {
            DataCommand DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText(vSQL);
            // The triggers are created in the same try, after the table. When the table already
            // exists, the create throws and the trigger statements are skipped.
            DbCommand.ExecuteNonQuery();

            String Trigger1 = Resources.GetSQL(new String[]{"Triggers"}, "tg_before_insere_deposito_mensal.sql");
            String Trigger2 = Resources.GetSQL(new String[]{"Triggers"}, "tg_delete_deposito_mensal.sql");

            DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText(Trigger1);
            DbCommand.ExecuteNonQuery();

            DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText(Trigger2);
            DbCommand.ExecuteNonQuery();
        } catch (Exception e) {
            Log.d("Minhas Financas", "Tabela deposito_mensal ja existe!");
        }
    }

    /**
     * Stores a cutoff date on the row without deleting it. listar returns the date as
     * dataExcluido.
     */
    public void excluirMensalParaFrente(Date data, long id) {
        DataCommand DbCommand = DBManager().GetCommand();

        DbCommand.setCommandText("UPDATE depositos SET data_exclusao = :data WHERE id = :id");

        DbCommand.Parameters.add(":data", DataParameter.DataType.DATETIME, data);
        DbCommand.Parameters.add(":id", DataParameter.DataType.NUMBER, id);

        DbCommand.ExecuteNonQuery();
    }

    /**
     * Clears the cutoff set by excluirMensalParaFrente, returning the row to its normal monthly
     * state.
     */
    public void removeMensalExcluidoParaFrente(long id) {
        DataCommand DbCommand = DBManager().GetCommand();

        DbCommand.setCommandText("UPDATE depositos SET data_exclusao = null WHERE id = :id");

        DbCommand.Parameters.add(":id", DataParameter.DataType.NUMBER, id);

        DbCommand.ExecuteNonQuery();
    }

    /**
     * Only the description column changes, and no notification is sent.
     */
    public void ataulizarDescricao(Ganho.Deposito deposito) {
        DataCommand DbCommand = DBManager().GetCommand();

        DbCommand.setCommandText("UPDATE depositos SET descricao = :descricao WHERE id = :id");

        DbCommand.Parameters.add(":id", DataParameter.DataType.NUMBER, deposito.getId());
        DbCommand.Parameters.add(":descricao", DataParameter.DataType.STRING, deposito.getDescricao());

        DbCommand.ExecuteNonQuery();
    }

    // Next id: the larger of the table's autoincrement sequence and its current max id
    public long getProxIDDeposito(){
        DataCommand DbCommand = DBManager().GetCommand();
        DbCommand.setCommandText("SELECT (ifnull(seq,0) + 1) as id FROM sqlite_sequence where name = 'depositos'");
        DataReader DbReader = DBManager().getDbReader(DbCommand);

        long idFromSeq = 1;
        while (DbReader.Read()){
            // The loop keeps the last row read. When sqlite_sequence has no entry for depositos,
            // the value stays at 1.
            idFromSeq = DbReader.getLong("id");
        }
        DbReader.close();

        // Reuses the same command with new text. Neither query binds a parameter.
        DbCommand.setCommandText("SELECT (ifnull(max(id),0) + 1) as id FROM depositos");
        DbReader = DBManager().getDbReader(DbCommand);

        long idFromTable = 1;
        while (DbReader.Read()){
            idFromTable = DbReader.getLong("id");
        }
        DbReader.close();

        // For example, a sequence at 12 while the highest remaining id is 9 gives 13 versus 10, so
        // the result is 13.
        return Math.max(idFromSeq, idFromTable);
    }

    public void atualizarValor(Ganho.Deposito deposito, Date pDataAtualizacao, boolean onlyThisMonth){
        DataCommand DbCommand = DBManager().GetCommand();

        // For monthly deposits a deposito_mensal row is always written at pDataAtualizacao. Here
        // it is keyed by the deposit's id, not by idOrigem as in salvar.
        if (deposito.isMensal()){

            String vSQL = Resources.GetSQL(new String[]{"Ganhos", "Depositos"}, "SalvarDadosDepositoMensal.sql");
            DbCommand.setCommandText(vSQL);
            DbCommand.Parameters.add(":valor", DataParameter.DataType.NUMBER, deposito.getValor());
            DbCommand.Parameters.add(":data", DataParameter.DataType.DATETIME, pDataAtualizacao);
            DbCommand.Parameters.add(":iddep", DataParameter.DataType.NUMBER, deposito.getId());
            DbCommand.Parameters.add(":excluido_mes", DataParameter.DataType.STRING, "N");

            DbCommand.ExecuteNonQuery();
        }

        // Only monthly deposits with onlyThisMonth set skip the base row. Monthly deposits without
        // the flag update both tables, and non-monthly deposits update only the base row. This
        // block reuses the command object from the monthly branch.
        if (!onlyThisMonth || !deposito.isMensal()){
            DbCommand.setCommandText("UPDATE depositos SET valor = :valor WHERE id = :id");

            DbCommand.Parameters.add(":valor", DataParameter.DataType.NUMBER, deposito.getValor());
            DbCommand.Parameters.add(":id", DataParameter.DataType.NUMBER, deposito.getId());

            DbCommand.ExecuteNonQuery();
        }

        BroadcastManager.getInstance().notifyTransacaoSalva(deposito);
    }
}
