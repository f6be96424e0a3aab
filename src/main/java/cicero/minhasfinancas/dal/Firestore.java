/*
 * Keeps a local queue of Firestore commands in the firestore SQLite table, one row per command
 * with document id, command type, command name, data, status and retry count. Rows are added with
 * insert, fetched one at a time with loadNextPending, written back with update and removed with
 * the delete methods. The autoincrement sequence column gives each row its identity, and update
 * uses it to find the row again. createTable must have run before any of the other calls touch the
 * table.
 */
package cicero.minhasfinancas.dal;

import android.util.Log;

import cicero.minhasfinancas.dal.base.DataAccessLayerBase;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.data.DbCommand;
import cicero.minhasfinancas.entity.FirestoreData;

/**
 * Provê acesso aos dados atualizados pelo firebase.
 * Controla quais registros devem ser atualizados e em qual ordem.
 */
public class Firestore extends DataAccessLayerBase {
    /**
     * Instancia novo acesso para a tabela.
     */
    public Firestore() {
        super("firestore");
    }

    /**
     * Cria a tabela de controle do firestore do android.
     */
    public void createTable() {
        // Any failure is caught and only logged, not just an existing table, so this can be called
        // on every start.
        try {
            DbCommand command = getCommand(false);
            command.setSql("create table firestore (sequence INTEGER PRIMARY KEY AUTOINCREMENT, priority INTEGER, document_id TEXT, command_type TEXT, command_id TEXT, command_data TEXT,  status TEXT, retry_count INTEGER)");
            command.execute();
        } catch (Exception e) {
            Log.e("Firestore", "Tabela firestore já existe");
        }
    }

    /**
     * A row is removed only when the document id, command name and command type all match; the
     * enums are compared by name(), the same text that insert stores.
     */
    public void deleteCommand(String documentId, FirestoreData.Command command, FirestoreData.CommandType commandType) {
        DbCommand dbCommand = getCommand(false);

        dbCommand.setSql("DELETE FROM firestore " +
                                 "WHERE document_id = :document_id " +
                                 "AND command_id = :command_id " +
                                 "AND command_type = :command_type");

        dbCommand.setStringParameter(":document_id", documentId);
        dbCommand.setStringParameter(":command_id", command.name());
        dbCommand.setStringParameter(":command_type", commandType.name());

        dbCommand.execute();
    }

    public void deleteByDocumentId(String documentId) {
        DbCommand command = getCommand(false);
        command.setSql("DELETE FROM firestore WHERE document_id = :document_id");
        command.setStringParameter(":document_id", documentId);
        command.execute();
    }

    /**
     * Which rows count as obsolete is decided entirely by DeleteObsolete.sql.
     */
    public void deleteObsolete() {
        executeCommand(false, loadSql("DeleteObsolete.sql"));
    }

    /**
     * Returns the first row NextPendingData.sql yields for the given command type, or null when
     * there is none.
     */
    public FirestoreData loadNextPending(FirestoreData.CommandType commandType, String ... commandTypesToIgnore) {
        String sql = loadSql("NextPendingData.sql");
        String ignoredParameters = "";

        // With null or no extra names, the {params} placeholder is replaced by an empty string and
        // no filter is added. With names X and Y, the builder yields AND COMMAND_ID IN ('X','Y', ;
        // then the last comma is cut and the bracket closed, giving AND COMMAND_ID IN ('X','Y').
        if (commandTypesToIgnore != null && commandTypesToIgnore.length > 0) {
            StringBuilder paramBuilder = new StringBuilder();

            paramBuilder.append("AND COMMAND_ID IN (");

            for (String command: commandTypesToIgnore) {
                paramBuilder.append("'").append(command).append("'").append(",");
            }

            String resultString = paramBuilder.toString();

            resultString = resultString.substring(0, resultString.length() - 1);

            resultString += ")";

            ignoredParameters = resultString;
        }

        sql = sql.replace("{params}", ignoredParameters);

        FirestoreData result = null;

        DbCommand command = getCommand(false);
        command.setSql(sql);

        command.setStringParameter(":command_type", commandType.name());

        DataReader reader = command.openReader();

        if (reader.next()) {
            result = new FirestoreData();

            // The SEQUENCE key goes into the timestamp field and PRIORITY into versao; update
            // relies on this when it binds getTimestamp back as :SEQUENCE.
            result.setTimestamp(reader.getInt("SEQUENCE"));

            // Enum.valueOf throws IllegalArgumentException if the stored text is not an exact
            // constant name.
            result.setCommandType(FirestoreData.CommandType.valueOf(reader.getString("COMMAND_TYPE")));

            result.setVersao(reader.getInt("PRIORITY"));
            result.setDocumentId(reader.getString("DOCUMENT_ID"));

            result.setCommand(FirestoreData.Command.valueOf(reader.getString("COMMAND_ID")));

            result.setDados(reader.getString("COMMAND_DATA"));
            result.setStatus(FirestoreData.FirestoreDataStatus.getStatusForID(reader.getString("STATUS")));
            result.setTentativas(reader.getInt("RETRY_COUNT"));
        }

        reader.close();

        return result;
    }

    /**
     * No sequence is bound here; the table's autoincrement key supplies it when the row is
     * written.
     */
    public void insert(FirestoreData data) {
        DbCommand command = getCommand(false);

        command.setSql(loadSql("Insert.sql"));

        command.setStringParameter(":document_id", data.getDocumentId());
        command.setIntegerParameter(":priority", data.getVersao());
        command.setStringParameter(":command_type", data.getCommandType().name());
        command.setStringParameter(":command_id", data.getCommand().name());
        command.setStringParameter(":command_data", data.getDados());
        // Status is stored by its id, and loadNextPending turns it back into the enum with
        // getStatusForID.
        command.setStringParameter(":status", data.getStatus().getId());
        command.setIntegerParameter(":retry_count", data.getTentativas());

        command.execute();
    }

    /**
     * Only the sequence, document id, status and retry count are bound, so the object should come
     * from loadNextPending, whose timestamp holds the row's SEQUENCE.
     */
    public void update(FirestoreData data) {
        DbCommand command = getCommand(false);

        command.setSql(loadSql("Update.sql"));

        command.setLongParameter(":SEQUENCE", data.getTimestamp());
        command.setStringParameter(":DOCUMENT_ID", data.getDocumentId());
        command.setStringParameter(":STATUS", data.getStatus().getId());
        command.setIntegerParameter(":RETRY_COUNT", data.getTentativas());

        command.execute();
    }

    @Override
    public String getSqlRootPath() {
        return "Firestore";
    }
}
