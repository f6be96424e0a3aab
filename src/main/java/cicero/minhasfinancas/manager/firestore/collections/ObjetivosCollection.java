/*
 * Singleton listener on the objetivos collection. It converts each added, modified or removed
 * document into a Sonho and queues it through FirestoreManager as an incoming version 1 command,
 * requesting a sync on the ObjetivosInput thread.
 */
package cicero.minhasfinancas.manager.firestore.collections;

import cicero.minhasfinancas.entity.FirestoreData;
import cicero.minhasfinancas.entity.Sonho;
import cicero.minhasfinancas.manager.firestore.FirestoreManager;
import cicero.minhasfinancas.manager.firestore.collections.base.BaseCollection;
import cicero.minhasfinancas.services.communication.CommunicationService;

import com.google.firebase.firestore.QueryDocumentSnapshot;

public class ObjetivosCollection extends BaseCollection {

    private static ObjetivosCollection instance;

    private ObjetivosCollection() {
        super("objetivos");
    }

    public static ObjetivosCollection getInstance() {
        if (instance == null)
            instance = new ObjetivosCollection();

        return instance;
    }

    @Override
    protected void onDocumentAdded(QueryDocumentSnapshot doc) {
        super.onDocumentAdded(doc);

        // The snapshot id replaces the entity's documentId, so buildData keeps it rather than
        // generating a UUID.
        var sonho = toEntity(doc, Sonho.class);
        sonho.setDocumentId(doc.getId()); // Altera o Document Id

        FirestoreManager.getInstance().enqueue(
                FirestoreData.Command.INSERT_OBJETIVO,
                FirestoreData.CommandType.IN,
                1,
                sonho,
                CommunicationService.Threads.ObjetivosInput
        );
    }

    @Override
    protected void onDocumentUpdated(QueryDocumentSnapshot doc) {
        super.onDocumentUpdated(doc);

        var sonho = toEntity(doc, Sonho.class);
        // Update commands are forwarded by processData through sendCommand with this id and type
        // IN.
        sonho.setDocumentId(doc.getId()); // Altera o Document Id

        FirestoreManager.getInstance().enqueue(
                FirestoreData.Command.UPDATE_OBJETIVO,
                FirestoreData.CommandType.IN,
                1,
                sonho,
                CommunicationService.Threads.ObjetivosInput
        );
    }

    @Override
    protected void onDocumentRemoved(QueryDocumentSnapshot doc) {
        super.onDocumentRemoved(doc);

        var sonho = toEntity(doc, Sonho.class);
        // The removed snapshot is converted too, because processData needs its document id for
        // removeDocument.
        sonho.setDocumentId(doc.getId()); // Altera o Document Id

        FirestoreManager.getInstance().enqueue(
                FirestoreData.Command.DELETE_OBJETIVO,
                FirestoreData.CommandType.IN,
                1,
                sonho,
                CommunicationService.Threads.ObjetivosInput
        );
    }
}
