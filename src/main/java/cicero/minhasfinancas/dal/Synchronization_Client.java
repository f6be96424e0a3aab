/*
 * Gives a synchronization process access to the local SQLite data. It queues the ids of pending
 * gasto and mxsorcamento rows, reads the byte payload for each record, lists schema object names,
 * runs schema statements, and reads values and dates from mxsconfigmobile. It also keeps processed
 * and total record counters. Listeners get a whole-number percentage from setNumRecordsProcessed,
 * and only when that percentage changes. Setting the total alone does not notify them, so a new
 * total shows only on the next processed count. Listener registration, removal and notification
 * all synchronize on this object.
 */
package cicero.minhasfinancas.dal;

import cicero.minhasfinancas.data.DataCommand;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.event.ProgressUpdatePercent;
import cicero.minhasfinancas.event.ProgressUpdatePercentArgs;
import cicero.minhasfinancas.event.ProgressUpdatePercentListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class Synchronization_Client extends DataAccessLayerBase {

    private List<ProgressUpdatePercentListener> oProgressUpdatePercentEventList = new ArrayList<ProgressUpdatePercentListener>();
    int vNumRecordsProcessed;
    int vNumRecordsTotal;
    private int vCurrentProcessingValue;
    /**
     * Last percentage sent to listeners; it starts at 0, so a computed 0% is never sent and the
     * first event arrives at 1% or more.
     */
    int vLastCommProcessingValue;

    public synchronized void addProgressUpdatePercentListener(ProgressUpdatePercentListener listener) {
        oProgressUpdatePercentEventList.add(listener);
    }

    public Queue<Long> CarregarFilaPedidosAEnviar() {
        Queue<Long> oFilaPedidos = new LinkedList<Long>();

        // Rows come back in reader order, and the queue hands them out first-in, first-out.
        DataReader DbReader = DBManager().getDbReader("SELECT ID FROM gasto WHERE status = '0'");

        while (DbReader.Read())
            oFilaPedidos.add(DbReader.getLong(0));

        DbReader.close();
        return oFilaPedidos;
    }

    /**
     * Looks up one gasto row by an id such as those queued by CarregarFilaPedidosAEnviar and
     * returns the command's scalar result as bytes.
     */
    public byte[] CarregarProximoPedidoEnvio(long pID) {
        DataCommand DbCommand = DBManager().GetCommand();

        DbCommand.setCommandText("SELECT * FROM gasto WHERE id = :id");
        DbCommand.Parameters.add("id", DataParameter.DataType.NUMBER, pID);

        return DbCommand.ExecuteScalarByteArray();
    }

    public void ExcluirTabela(String pTableName) {
        DataCommand DbCommand = DBManager().GetCommand();

        // Table names cannot be bound as parameters, so the name is concatenated; IF EXISTS makes
        // a missing table a no-op.
        DbCommand.setCommandText("DROP TABLE IF EXISTS " + pTableName);
        DbCommand.ExecuteNonQuery();
    }

    private synchronized void fireProgressUpdatePercentEvent() {
        if (!oProgressUpdatePercentEventList.isEmpty()) {
            // A zero total yields 0 rather than dividing by zero; 37 processed of 200 gives 0.185
            // * 100 = 18.5, truncated to 18.
            vCurrentProcessingValue = (vNumRecordsTotal == 0) ? 0
                    : (int) (((double) vNumRecordsProcessed / vNumRecordsTotal) * 100);

            // Only notify listeners when the percentage actually changes
            if (vCurrentProcessingValue != vLastCommProcessingValue) {
                vLastCommProcessingValue = vCurrentProcessingValue;
                ProgressUpdatePercentArgs args = new ProgressUpdatePercentArgs(vCurrentProcessingValue);
                ProgressUpdatePercent event = new ProgressUpdatePercent(this, args);
                Iterator<ProgressUpdatePercentListener> i = oProgressUpdatePercentEventList.iterator();
                // Listeners run on the caller's thread while this object's lock is held.
                while (i.hasNext())
                    i.next().ProgressUpdatePercentOccurred(event);
            }
        }
    }

    public int getNumRecordsProcessed() {
        return vNumRecordsProcessed;
    }

    public int getNumRecordsTotal() {
        return vNumRecordsTotal;
    }

    public void ObterDadosAutenticacao() {
    }

    public List<String> ObterNomesTabelas() {
        List<String> oResult = new ArrayList<String>();

        // There is no type filter, so indexes, views and triggers listed in SQLITE_MASTER are
        // returned alongside table names.
        DataReader DbReader = DBManager().getDbReader("select NAME from SQLITE_MASTER");

        while (DbReader.Read())
            oResult.add(DbReader.getString(0));

        DbReader.close();

        return oResult;
    }

    public long ObterUltimoIDAtualizacao() {
        return DBManager().GetScalarLong("select ATUALIZID from mxsconfigmobile");
    }

    public int ObterVersaoBancoDados() {
        return DBManager().GetScalarInteger("select NUMVERSAOBD from MXSCONFIGMOBILE");
    }

    public void ProcessarComandoEsquema(String pCommandStr) {
        // Uses the cached command rather than a new one, and any failure is swallowed so a run of
        // schema statements continues past one that fails.
        DataCommand DbCommand = DBManager().GetCommandFromCache();

        DbCommand.setCommandText(pCommandStr);

        try {
            DbCommand.ExecuteNonQuery();
        } catch (Exception me) {
        }
    }

    public synchronized void removeProgressUpdatePercentListener(
            ProgressUpdatePercentListener listener) {
        oProgressUpdatePercentEventList.remove(listener);
    }

    public void setNumRecordsProcessed(int vNumRecordsProcessed) {
        // Setting the same count again computes the same percentage and notifies no one.
        this.vNumRecordsProcessed = vNumRecordsProcessed;
        fireProgressUpdatePercentEvent();
    }

    public void setNumRecordsTotal(int vNumRecordsTotal) {
        this.vNumRecordsTotal = vNumRecordsTotal;
        UpdateStatusRecordsProcessing();
    }

    private void UpdateStatusRecordsProcessing() {
    }

    @Override
    public boolean CriarColuna(String nome, DataParameter.DataType tipo, String tamanho) {
        return false;
    }

    public List<Object> CarregarDadosRecadosPendentes() {
        return null;
    }

    public List<Long> CarregarDadosMensagensLidas() {
        return null;
    }

    public List<Object> CarregarDadosVisitasPententes() {
        return null;
    }

    public Queue<Long> CarregarFilaCadastrosAEnviar() {
        return null;
    }

    public byte[] CarregarProximoCadastroEnvio(Long vNumCadastro) {
        DataCommand DbCommand = DBManager().GetCommand();

        DbCommand
                .setCommandText("SELECT mxscadclientes.DADOSCLIENTE FROM mxscadclientes WHERE mxscadclientes.codigo = :codigo");
        DbCommand.Parameters.add("codigo", DataParameter.DataType.NUMBER, vNumCadastro);

        return DbCommand.ExecuteScalarByteArray();
    }

    public Queue<Long> CarregarFilaOrcamentosAEnviar() {
        Queue<Long> oFilaOrcamentos = new LinkedList<Long>();

        // Same pattern as CarregarFilaPedidosAEnviar, but for budgets (orcamentos) with status 0,
        // keyed by NUMORCA.
        DataReader oDbReader = DBManager().getDbReader(
                "SELECT mxsorcamento.NUMORCA FROM mxsorcamento WHERE mxsorcamento.status = 0");

        while (oDbReader.Read())
            oFilaOrcamentos.add(oDbReader.getLong(0));

        oDbReader.close();

        return oFilaOrcamentos;
    }

    public byte[] CarregarProximoOrcamentoEnvio(Long pNumOrcamento) {
        DataCommand oDbCommand = DBManager().GetCommand();

        // Returns the stored DADOSORCAMENTO payload for one budget number taken from the queue
        // above.
        oDbCommand
                .setCommandText("SELECT mxsorcamento.DADOSORCAMENTO FROM mxsorcamento WHERE mxsorcamento.NUMORCA = :NUMORCA");
        oDbCommand.Parameters.add("NUMORCA", DataParameter.DataType.NUMBER, pNumOrcamento);

        return oDbCommand.ExecuteScalarByteArray();
    }

    public List<Object> CarregarEmailQueue() {
        return null;
    }

    public Date ObterDataUltimaSincronizacao() {
        DataCommand oDbCommand = DBManager().GetCommand();
        oDbCommand
                .setCommandText("SELECT strftime('%Y%m%d%H%M%S', dtultconexao) FROM mxsconfigmobile");
        String vData = oDbCommand.ExecuteScalarString();

        Date vRetVal = null;
        try {
            // A null column or text that does not parse leaves the result null instead of
            // throwing.
            vRetVal = new SimpleDateFormat("yyyyMMddHHmmss").parse(vData);
        } catch (Exception me) {
        }

        return vRetVal;
    }

    public Date ObterDataUltimaAutorizacao() {
        DataCommand oDbCommand = DBManager().GetCommand();
        oDbCommand
                .setCommandText("SELECT strftime('%Y%m%d%H%M%S', dtvenctodesbloqueio) FROM mxsconfigmobile");
        String vData = oDbCommand.ExecuteScalarString();

        Date vRetVal = null;
        try {
            vRetVal = new SimpleDateFormat("yyyyMMddHHmmss").parse(vData);
        } catch (Exception me) {
        }

        return vRetVal;
    }
}
