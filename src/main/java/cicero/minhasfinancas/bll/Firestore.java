/*
 * Passes Firestore command bookkeeping to its own data layer object: sendCommand calls
 * deleteCommand with the document id, command and type, removeDocument deletes by document id,
 * clearFirestoreData calls deleteObsolete and saveFirestoreData inserts the record.
 */
package cicero.minhasfinancas.bll;

import cicero.minhasfinancas.entity.FirestoreData;

/**
 * Interage com objetos da camada {@link cicero.minhasfinancas.dal.Firestore}
 */
public class Firestore extends BusinessLogicLayer<cicero.minhasfinancas.dal.Firestore> {
    public Firestore() {
        super(new cicero.minhasfinancas.dal.Firestore());
    }

    public void sendCommand(String idDocumentoFirebase, FirestoreData.Command command, FirestoreData.CommandType commandType) {
        getDataAccess().deleteCommand(idDocumentoFirebase, command, commandType);
    }

    public void removeDocument(String filter) {
        getDataAccess().deleteByDocumentId(filter);
    }

    public void clearFirestoreData() {
        getDataAccess().deleteObsolete();
    }

    public void saveFirestoreData(FirestoreData data) {
        getDataAccess().insert(data);
    }
}
