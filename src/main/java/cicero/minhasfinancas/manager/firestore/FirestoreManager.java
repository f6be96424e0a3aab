/*
 * Turns app objects into pending FirestoreData records and applies them. buildData assigns a
 * document id and Gson JSON. processData removes or forwards the document for delete and update
 * commands and saves the record. enqueueSync starts the collection listeners once, then asks
 * CommunicationService to sync a thread. The single instance signs out and schedules a stale
 * record purge when it is created.
 */
package cicero.minhasfinancas.manager.firestore;

import android.os.Bundle;
import android.text.TextUtils;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.bll.Firestore;
import cicero.minhasfinancas.entity.FirestoreData;
import cicero.minhasfinancas.manager.firestore.collections.ObjetivoDepositosCollection;
import cicero.minhasfinancas.manager.firestore.collections.ObjetivosCollection;
import cicero.minhasfinancas.manager.firestore.collections.base.BaseCollection;
import cicero.minhasfinancas.manager.firestore.document.FirestoreDocument;
import cicero.minhasfinancas.services.communication.CommunicationService;
import cicero.minhasfinancas.util.serialization.SerializationUtil;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FirestoreManager {

    /**
     * Created lazily, so the sign-out and purge schedule in the constructor happen on first use.
     */
    private static FirestoreManager instance;

    private boolean initialized;

    public static FirestoreManager getInstance() {

        if (instance == null)
            instance = new FirestoreManager();

        return instance;
    }

    protected FirestoreManager() {

        // Encerra a sessao ao iniciar
        signOut();

        // Agenda limpeza de Actions obsoletas
        Executors.newScheduledThreadPool(1).scheduleWithFixedDelay(() -> {
            FirebaseCrashlytics.getInstance().log("Iniciando a exclusao de Actions obsoletas");
            Firestore firestore = null;

            // Exceptions are caught here because scheduleWithFixedDelay suppresses all later runs
            // once a task throws. With delay 0 and 3 days, the purge runs at start, then three
            // days after each run ends.
            try {
                firestore = new Firestore();
                firestore.clearFirestoreData();
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            } finally {
                // firestore is still null when its constructor threw, leaving nothing to dispose.
                if (firestore != null)
                    firestore.disposeDataAccess();

                FirebaseCrashlytics.getInstance().log("Exclusao actions obsoletas concluida");
            }
        }, 0, 3, TimeUnit.DAYS);
    }

    /**
     * A command that is neither delete nor update, such as an insert, is only saved. The record is
     * saved in every case before the data access is released, and a sync is queued only for a
     * non-null thread.
     */
    private void processData(FirestoreData firestoreData, CommunicationService.Threads thread) {

        Firestore firestore = new Firestore();

        if (firestoreData.getCommand().isDelete()) {
            firestore.removeDocument(firestoreData.getDocumentId());
        } else if (firestoreData.getCommand().isUpdate()) {
            firestore.sendCommand(firestoreData.getDocumentId(), firestoreData.getCommand(), firestoreData.getCommandType());
        }

        firestore.saveFirestoreData(firestoreData);
        firestore.disposeDataAccess();

        if (thread != null) {
            enqueueSync(thread);
        }
    }

    /**
     * A FirestoreDocument with a non-empty documentId keeps it. An empty or null id, or any other
     * kind of object, gets a random UUID.
     */
    public FirestoreData buildData(FirestoreData.Command command, int version, FirestoreData.CommandType commandType, Object object) {
        var firestoreData = new FirestoreData();
        firestoreData.setVersao(version);
        firestoreData.setCommandType(commandType);

        // Nem todos sao FirestoreDocument
        if (object instanceof FirestoreDocument) {
            var firestoreDocument = (FirestoreDocument) object;
            firestoreData.setDocumentId(TextUtils.isEmpty(firestoreDocument.getDocumentId()) ? UUID.randomUUID().toString() : firestoreDocument.getDocumentId());
        } else {
            firestoreData.setDocumentId(UUID.randomUUID().toString());
        }

        firestoreData.setDados(SerializationUtil.getGson().toJson(object));

        firestoreData.setCommand(command);
        firestoreData.setStatus(FirestoreData.FirestoreDataStatus.PENDING);

        return firestoreData;
    }

    public void enqueue(FirestoreData.Command command, FirestoreData.CommandType commandType, int versao, Object object, CommunicationService.Threads thread) {
        var firestoreData = buildData(
                command,
                versao,
                commandType,
                object
        );

        processData(firestoreData, thread);
    }

    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    public boolean isEnabled() {
        return false;
    }

    /**
     * Guarded by initialized so the listeners register only once; both collections share one
     * ThreadTaskExecutor.
     */
    public void initCollections() {
        if (initialized)
            return;

        initialized = true;

        var threadTaskExecutor = new BaseCollection.ThreadTaskExecutor();

        // Registrar todas as colecoes aqui
        ObjetivosCollection.getInstance().startListening(threadTaskExecutor);
        ObjetivoDepositosCollection.getInstance().startListening(threadTaskExecutor);
    }

    /**
     * Listeners start before the sync request, and a null thread is sent as Threads.All under the
     * threads key.
     */
    public void enqueueSync(CommunicationService.Threads thread) {
        initCollections();

        // para saber o que deve ser sincronizado
        var context = App.getInstance();
        var data = new Bundle();
        data.putSerializable("threads", thread == null ? CommunicationService.Threads.All : thread);

        CommunicationService.enqueueWork(context, data);
    }
}
