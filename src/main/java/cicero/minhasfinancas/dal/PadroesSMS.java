/*
 * Saves, lists, counts, deletes and toggles SMS pattern rows in the padroes_sms table. Each row is
 * tied to a sender number (num_banco) and an example message (exemplo), and stores its flags as
 * 'S'/'N' text. salvar and listar load their base SQL from resource files, while the other methods
 * build their SQL inline. Deleting and toggling find rows by the num_banco plus exemplo pair
 * rather than by id. criarTabelaPadroesSMS builds the table and logs, instead of failing, when
 * creation throws.
 */
package cicero.minhasfinancas.dal;

import android.util.Log;

import cicero.minhasfinancas.data.DataCommand;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.entity.PadraoSMS;
import cicero.minhasfinancas.util.Resources;

import java.util.ArrayList;
import java.util.List;

public class PadroesSMS extends DataAccessLayerBase {

    public void salvar(PadraoSMS  padrao_sms) {

        DataCommand dbCommand = DBManager().GetCommand();
        String sql = Resources.GetSQL(new String[]{"PadroesSMS"}, "Salvar.sql");

        dbCommand.setCommandText(sql);

        // The example is passed through DataParameter.stripQuotes and stored back on the entity,
        // so after the call the caller's object holds the same text that was written.
        padrao_sms.setExemplo(DataParameter.stripQuotes(padrao_sms.getExemplo()));

        dbCommand.Parameters.add(":exemplo", DataParameter.DataType.STRING, padrao_sms.getExemplo());
        dbCommand.Parameters.add(":num_banco", DataParameter.DataType.STRING, padrao_sms.getNumeroBanco());
        // Booleans are written as "S" or "N", the same values listar compares against when it
        // reads them back.
        dbCommand.Parameters.add(":enabled", DataParameter.DataType.STRING, padrao_sms.isEnabled() ? "S" : "N");
        dbCommand.Parameters.add(":credito", DataParameter.DataType.STRING, padrao_sms.isCredito() ? "S" : "N");
        dbCommand.Parameters.add(":index_descricao", DataParameter.DataType.NUMBER, padrao_sms.getIndexDescricao());
        dbCommand.Parameters.add(":index_valor", DataParameter.DataType.NUMBER, padrao_sms.getIndexValor());
        dbCommand.Parameters.add(":index_num_cartao", DataParameter.DataType.NUMBER, padrao_sms.getIndexNumCartao());

        dbCommand.ExecuteNonQuery();
    }

    public List<PadraoSMS> listar (String num_banco, boolean so_ativos) {
        List<PadraoSMS> result = new ArrayList<PadraoSMS>();

        DataCommand dbCommand = DBManager().GetCommand();
        String sql = Resources.GetSQL(new String[]{"PadroesSMS"}, "Listar.sql");

        // Both filters are appended as " and ..." clauses, so the text from Listar.sql must end
        // where another and-condition is valid; listar("123", true) yields base + " and num_banco
        // = :num_banco and enabled = 'S'", and a null number skips the sender filter entirely.
        if (num_banco != null) {
            sql += " and num_banco = :num_banco";
            dbCommand.Parameters.add(":num_banco", DataParameter.DataType.STRING, num_banco);
        }

        if (so_ativos)
            sql += " and enabled = 'S'";

        dbCommand.setCommandText(sql);

        DataReader dr = DBManager().getDbReader(dbCommand);

        while (dr.Read()) {
            PadraoSMS item = new PadraoSMS();

            item.setId(dr.getInt("id"));
            item.setExemplo(dr.getString("exemplo"));
            // Any value other than exactly "S" reads as false.
            item.setEnabled(dr.getString("enabled").equals("S"));
            item.setCredito(dr.getString("credito").equals("S"));
            item.setNumeroBanco(dr.getString("num_banco"));
            item.setIndexDescricao(dr.getInt("index_descricao"));
            item.setIndexValor(dr.getInt("index_valor"));
            item.setIndexNumCartao(dr.getInt("index_num_cartao"));

            result.add(item);
        }

        dr.close();

        return result;
    }

    public boolean existemPadroesParaRemetente (String num_banco) {
        DataCommand dbCommand = DBManager().GetCommand();

        // Only enabled patterns count, so a sender whose patterns are all disabled gives false.
        dbCommand.setCommandText("select ifnull(count(*),0) from padroes_sms where num_banco = :num_banco and enabled = 'S'");
        dbCommand.Parameters.add(":num_banco", DataParameter.DataType.STRING, num_banco);

        return dbCommand.ExecuteScalarInteger() > 0;
    }

    public void excluir (PadraoSMS padrao_sms) {
        DataCommand dbCommand = DBManager().GetCommand();

        // Every row sharing this sender and example is removed, so duplicates of the pair are all
        // deleted together.
        dbCommand.setCommandText("delete from padroes_sms where num_banco = :num_banco and exemplo = :exemplo");
        dbCommand.Parameters.add(":num_banco", DataParameter.DataType.STRING, padrao_sms.getNumeroBanco());
        dbCommand.Parameters.add(":exemplo", DataParameter.DataType.STRING, padrao_sms.getExemplo());

        dbCommand.ExecuteNonQuery();
    }

    public void alterarEstado (PadraoSMS padrao_sms) {
        DataCommand dbCommand = DBManager().GetCommand();

        // Inverts the current state
        dbCommand.setCommandText("update padroes_sms set enabled = :enabled where num_banco = :num_banco and exemplo = :exemplo");
        // The entity itself is not changed, so its isEnabled still reports the old value
        // afterwards; an object with isEnabled true writes "N".
        dbCommand.Parameters.add(":enabled", DataParameter.DataType.STRING, padrao_sms.isEnabled() ? "N" : "S");
        dbCommand.Parameters.add(":num_banco", DataParameter.DataType.STRING, padrao_sms.getNumeroBanco());
        dbCommand.Parameters.add(":exemplo", DataParameter.DataType.STRING, padrao_sms.getExemplo());

        dbCommand.ExecuteNonQuery();
    }

    public void criarTabelaPadroesSMS () {

        String sql = "CREATE TABLE padroes_sms (id INTEGER PRIMARY KEY AUTOINCREMENT, exemplo TEXT, num_banco TEXT,enabled TEXT, credito TEXT, index_descricao NUMBER, index_valor NUMBER, index_num_cartao NUMBER)";

        try {

            DataCommand dbCommand = DBManager().GetCommand();
            dbCommand.setCommandText(sql);
            dbCommand.ExecuteNonQuery();
        } catch (Exception e) {
            Log.d("Minhas Financas", "Tabela padroes_sms ja existe!");
        }
    }
}
