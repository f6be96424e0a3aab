/*
 * Singleton listener on the objetivos_depositos collection. It turns each remote add, change or
 * removal into a SonhoDeposito and queues it through FirestoreManager as an incoming version 2
 * command on the ObjetivosInput sync thread. It also deletes every deposit linked to a given goal
 * document.
 */
package cicero.minhasfinancas.manager.firestore.collections;

import cicero.minhasfinancas.entity.FirestoreData;
import cicero.minhasfinancas.entity.SonhoDeposito;
import cicero.minhasfinancas.manager.firestore.FirestoreManager;
import cicero.minhasfinancas.manager.firestore.collections.base.BaseCollection;
import cicero.minhasfinancas.services.communication.CommunicationService;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.QueryDocumentSnapshot;

public class ObjetivoDepositosCollection extends BaseCollection {

    private static ObjetivoDepositosCollection instance;

    private ObjetivoDepositosCollection() {
        super("objetivos_depositos");
    }

    public static ObjetivoDepositosCollection getInstance() {
        if (instance == null)
            instance = new ObjetivoDepositosCollection();

        return instance;
    }

    @Override
    protected void onDocumentAdded(QueryDocumentSnapshot doc) {
        // Each callback runs the base handler first. It then overwrites the entity's documentId
        // with the snapshot id, so buildData keeps the Firestore id instead of generating a UUID.
        super.onDocumentAdded(doc);

        var deposito = toEntity(doc, SonhoDeposito.class);
        deposito.setDocumentId(doc.getId()); // Altera o Document Id

        FirestoreManager.getInstance().enqueue(
                FirestoreData.Command.INSERT_OBJETIVO_DEPOSITO,
                FirestoreData.CommandType.IN,
                2,
                deposito,
                CommunicationService.Threads.ObjetivosInput
        );
    }

    @Override
    protected void onDocumentUpdated(QueryDocumentSnapshot doc) {
        super.onDocumentUpdated(doc);

        var deposito = toEntity(doc, SonhoDeposito.class);
        deposito.setDocumentId(doc.getId()); // Altera o Document Id

        FirestoreManager.getInstance().enqueue(
                FirestoreData.Command.UPDATE_OBJETIVO_DEPOSITO,
                FirestoreData.CommandType.IN,
                2,
                deposito,
                CommunicationService.Threads.ObjetivosInput
        );
    }

    @Override
    protected void onDocumentRemoved(QueryDocumentSnapshot doc) {
        super.onDocumentRemoved(doc);

        var deposito = toEntity(doc, SonhoDeposito.class);
        deposito.setDocumentId(doc.getId()); // Altera o Document Id

        // A delete command makes processData remove the stored document by this id.
        FirestoreManager.getInstance().enqueue(
                FirestoreData.Command.DELETE_OBJETIVO_DEPOSITO,
                FirestoreData.CommandType.IN,
                2,
                deposito,
                CommunicationService.Threads.ObjetivosInput
        );
    }

    public void deleteBySonhoId(String documentId) throws Exception {
        // Tasks.await blocks the calling thread, so this must not run on the main thread, and
        // query failures propagate as exceptions. Deposits are matched on their sonhoDocumentId
        // field.
        var snapshot = Tasks.await(getCollectionReference().whereEqualTo("sonhoDocumentId", documentId).get());

        // No matching deposits leaves nothing to delete.
        if (snapshot == null || snapshot.isEmpty())
            return;

        var documents = snapshot.getDocuments();

        for (var doc : documents) {
            deleteDocument(doc.getReference());
        }
    }
}
