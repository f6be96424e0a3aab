/*
 * Works through the pending Firestore commands for one command type and set of command ids. Each
 * one is sent through the subclass's onPost, and then its new status is saved. The outer loop
 * keeps loading the next pending document until none remain. The inner loop retries a failed send
 * after a five-second pause and aborts it on the fifth failure. The Firestore data access object
 * is disposed when the loop ends, whether it returns or throws.
 */
package cicero.minhasfinancas.services.communication.processor;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.dal.Firestore;
import cicero.minhasfinancas.entity.FirestoreData;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class FirestoreProcessor extends CommunicationProcessor {
    final String[] processCommandIds;
    final FirestoreData.CommandType commandType;

    public FirestoreProcessor(String name, FirestoreData.CommandType commandType, @NonNull String[] processCommandIds) {
        super(name);
        this.processCommandIds = processCommandIds;
        this.commandType = commandType;
    }

    @Override
    protected void onProcess() {
        Firestore firestore = new Firestore();
        try {
            boolean ok;
            int tentativas;
            FirestoreData document;
            do {
                // The failure count restarts for each document the outer loop handles.
                tentativas = 0;

                // Each pending document is retried up to five times before it is aborted
                do {
                    ok = false;
                    // Loaded again on every retry, since a failed attempt writes no status until
                    // firestore.update.
                    document = firestore.loadNextPending(commandType, processCommandIds);
                    if (document == null) return;

                    FirebaseCrashlytics.getInstance().log("Iniciando envio de dados. CommandID:  " + document.getCommand());
                    // A document already marked FINALIZED is not sent again; it goes straight to
                    // the update below.
                    if (document.getStatus() != FirestoreData.FirestoreDataStatus.FINALIZED) {
                        try {
                            FirebaseCrashlytics.getInstance().log("Executando Runnable " + document.getDocumentId() + ", Tentativa " + tentativas);
                            onPost(document);

                            FirebaseCrashlytics.getInstance().log("Finalizando " + document.getDocumentId());
                            document.setStatus(FirestoreData.FirestoreDataStatus.FINALIZED);
                            ok = true;
                        } catch (Exception e) {
                            // A failure whose message contains NOT_FOUND counts as finished, so
                            // the document is finalized instead of retried.
                            if (e.getMessage()!= null && e.getMessage().contains("NOT_FOUND")) {
                                FirebaseCrashlytics.getInstance().log("Finalizando " + document.getDocumentId());
                                document.setStatus(FirestoreData.FirestoreDataStatus.FINALIZED);
                                ok = true;
                            } else {
                                FirebaseCrashlytics.getInstance().log("Erro execução runnable. Ex: " + e.getMessage());
                                // Only a document's first failure is recorded as a Crashlytics
                                // exception; later failures are only logged.
                                if (tentativas == 0) FirebaseCrashlytics.getInstance().recordException(e);
                                tentativas++;
                                // For example, failures one to four each sleep 5000 ms. A document
                                // that keeps failing therefore waits about 20 seconds in total
                                // before its fifth failure marks it ABORTED.
                                if (tentativas < 5) {
                                    try {
                                        Thread.sleep(5000);
                                    } catch (InterruptedException ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    document.setStatus(FirestoreData.FirestoreDataStatus.ABORTED);
                                    ok = true;
                                }
                            }
                        }
                    } else {
                        ok = true;
                    }
                } while (!ok);

                FirebaseCrashlytics.getInstance().log("Atributos atuais do envio dos dados");
                FirebaseCrashlytics.getInstance().log("Status.............:  " + document.getStatus());
                FirebaseCrashlytics.getInstance().log("Tentativas de Envio: %d" + document.getTentativas());
                // Saves the final status, FINALIZED or ABORTED, before the next pending document
                // is requested.
                firestore.update(document);
                FirebaseCrashlytics.getInstance().log("Status atualizado com sucesso");
                FirebaseCrashlytics.getInstance().log("Concluido processamento do documento ID " + document.getDocumentId());
            } while (true);
        } finally {
            firestore.dispose();
        }
    }

    protected abstract void onPost(FirestoreData document) throws Exception;
}
