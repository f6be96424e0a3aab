/*
 * Records a command with its JSON payload, the command and its direction, a version, a retry
 * count, a timestamp and a status. The status and command enums translate to and from their stored
 * forms. The payload is read back through the project's Gson instance either as a generic map or
 * as a given class. The document id is kept in this class's own field through the overridden
 * accessors.
 */
package cicero.minhasfinancas.entity;

import cicero.minhasfinancas.entity.base.EntityBase;
import cicero.minhasfinancas.util.serialization.SerializationUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class FirestoreData extends EntityBase {

    public enum FirestoreDataStatus {
        PENDING("PE"),
        FINALIZED("FN"),
        ABORTED("AB");

        private final String id;

        FirestoreDataStatus(String id) {
            this.id = id;
        }

        /**
         * Inverse of getId for the three two-letter codes. Any other code throws RuntimeException,
         * and a null code throws NullPointerException from the string switch.
         */
        public static FirestoreDataStatus getStatusForID(String id)
        {
            switch (id)
            {
                case "PE": return PENDING;
                case "FN": return FINALIZED;
                case "AB": return ABORTED;
                default: throw new RuntimeException("Invalid ID");
            }
        }

        public String getId() {
            return id;
        }
    }

    public enum CommandType {
        IN,
        OUT
    }

    public enum Command {
        /**
         * Each constant carries an operation code, 0 for insert, 1 for update and 2 for delete,
         * which isInsert, isUpdate and isDelete test.
         */
        INSERT_DESPESA_CATEGORIA(0),
        UPDATE_DESPESA_SUBCATEGORIA(1),
        DELETE_DESPESA_CATEGORIA(2),

        INSERT_DESPESA_SUBCATEGORIA(0),
        UPDATE_DESPESA_CATEGORIA(1),
        DELETE_DESPESA_SUBCATEGORIA(2),

        INSERT_RECEITA_CATEGORIA(0),
        UPDATE_RECEITA_CATEGORIA(1),
        DELETE_RECEITA_CATEGORIA(2),

        INSERT_RECEITA_SUBCATEGORIA(0),
        UPDATE_RECEITA_SUBCATEGORIA(1),
        DELETE_RECEITA_SUBCATEGORIA(2),

        INSERT_OBJETIVO(0),
        UPDATE_OBJETIVO(1),
        DELETE_OBJETIVO(2),

        INSERT_OBJETIVO_DEPOSITO(0),
        UPDATE_OBJETIVO_DEPOSITO(1),
        DELETE_OBJETIVO_DEPOSITO(2);

        /**
         * These are instance fields, not static ones, so every constant holds its own copy of the
         * three codes.
         */
        public final int INSERT_OPERATION = 0;
        public final int UPDATE_OPERATION = 1;
        public final int DELETEE_OPERATION = 2;

        private final int operation;

        Command(int operation) {
            this.operation = operation;
        }

        public boolean isDelete() {
            return operation == DELETEE_OPERATION;
        }

        public boolean isInsert() {
            return operation == INSERT_OPERATION;
        }

        public boolean isUpdate() {
            return operation == UPDATE_OPERATION;
        }
    }

    private String dados;

    private Command command;

    private CommandType commandType;

    private int versao;
    private int tentativas;
    private long timestamp;
    private FirestoreDataStatus status;

    /**
     * Holds the document id for getDocumentId and setDocumentId, which both override the base
     * accessors.
     */
    private String documentId2;

    public String getDados() {
        return dados;
    }

    public Command getCommand() {
        return command;
    }

    public CommandType getCommandType() {
        return commandType;
    }

    @Override
    public String getDocumentId() {
        return documentId2;
    }

    public int getVersao() {
        return versao;
    }

    public int getTentativas() {
        return tentativas;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public FirestoreDataStatus getStatus() {
        return status;
    }

    public void setDados(String dados) {
        this.dados = dados;
    }

    public void setCommand(Command command) {
        this.command = command;
    }

    public void setCommandType(CommandType commandType) {
        this.commandType = commandType;
    }

    public void setVersao(int versao) {
        this.versao = versao;
    }

    public void setTentativas(int tentativas) {
        this.tentativas = tentativas;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setStatus(FirestoreDataStatus status) {
        this.status = status;
    }

    @Override
    public void setDocumentId(String documentId) {
        this.documentId2 = documentId;
    }

    public HashMap<String, Object> getDadosComoMapa() {
        // A null or empty payload gives a new empty map instead of reaching Gson.
        if (getDados() == null || getDados().isEmpty())
            return new HashMap<>();
        // The TypeToken keeps the generic map type so that Gson builds a HashMap of String to
        // Object.
        Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
        return SerializationUtil.getGson().fromJson(getDados(), type);
    }

    public <T> T getDadosComoObjeto(Class<T> clazz) {
        // Unlike getDadosComoMapa, there is no guard for a null or empty payload; the result then
        // depends on Gson.
        return SerializationUtil.getGson().fromJson(getDados(), clazz);
    }
}
