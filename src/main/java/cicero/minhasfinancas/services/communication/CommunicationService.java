/*
 * Queues and runs sync work through JobIntentService. enqueueWork wraps the bundle in an intent
 * under one fixed job id, and onHandleWork reads a Threads selector and an optional schedule key
 * from that intent. If the key's entry in scheduledTasks is false, the run stops. Otherwise each
 * selected Firestore processor is started unless it is already running. A schedule key also limits
 * the run to processors whose id is a prefix of the key.
 */
package cicero.minhasfinancas.services.communication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import cicero.minhasfinancas.services.communication.processor.CommunicationProcessor;
import cicero.minhasfinancas.services.communication.processor.FirestoreProcessor;
import cicero.minhasfinancas.services.communication.processor.input.ObjetivosInputProcessor;
import cicero.minhasfinancas.services.communication.processor.output.CategoriasOutputProcessor;
import cicero.minhasfinancas.services.communication.processor.output.ObjetivosOutputProcessor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("deprecation")
public class CommunicationService extends JobIntentService {

    public enum Threads {
        All,
        CategoriasInput,
        ObjetivosInput,
        CategoriasOutput,
        ObjetivosOutput,
    }

    private static final int JOB_ID = 1;

    /**
     * Maps schedule keys to flags. A key whose flag is false is treated as cancelled, while a key
     * that is absent lets the run go ahead.
     */
    private static final HashMap<String, AtomicBoolean> scheduledTasks = new HashMap<>();

    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private void executeProcess(FirestoreProcessor process, Threads thread, String id, String vScheduleKey) {
        // With no key, every selected processor runs. With the key "OBJETIVOS_OUTPUT_1", only the
        // processor with id "OBJETIVOS_OUTPUT" passes the prefix test.
        if(vScheduleKey == null || vScheduleKey.startsWith(id)) {
           executeProcess(process, thread, id);
        }
    }

    public static void enqueueWork(@NonNull Context context, Bundle bundle) {
        Intent intent = new Intent(context, CommunicationService.class);
        if (bundle != null) intent.putExtras(bundle);
        JobIntentService.enqueueWork(context, CommunicationService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // If the "threads" extra is missing, thread is null; null matches none of the branches
        // below, so nothing is started.
        Threads thread = (Threads) intent.getSerializableExtra("threads");
        String vScheduleKey = intent.getStringExtra("vScheduleKey");
        FirebaseCrashlytics.getInstance().log("Iniciando CommunicationService");

        if (vScheduleKey != null) {
            FirebaseCrashlytics.getInstance().log("Avaliando execução de servico agendado: " + vScheduleKey);
            AtomicBoolean atomicBoolean = scheduledTasks.get(vScheduleKey);
            if (atomicBoolean != null && !atomicBoolean.get()) {
                FirebaseCrashlytics.getInstance().log("Servico agendado " + vScheduleKey + " não será executado, pois o agendamento prévio foi cancelado");
                return;
            } else {
                FirebaseCrashlytics.getInstance().log("Iniciando execução do servico agendado " + vScheduleKey);
            }
        }

        // The checks are independent, so Threads.All starts all three processors in this order,
        // each on its own thread via process().
        if (thread == Threads.All || thread == Threads.ObjetivosInput)
            executeProcess(ObjetivosInputProcessor.getInstance(), Threads.ObjetivosInput, "OBJETIVOS_INPUT", vScheduleKey);
        if (thread == Threads.All || thread == Threads.CategoriasOutput)
            executeProcess(CategoriasOutputProcessor.getInstance(), Threads.CategoriasOutput, "CATEGORIAS_OUTPUT", vScheduleKey);
        if (thread == Threads.All || thread == Threads.ObjetivosOutput)
            executeProcess(ObjetivosOutputProcessor.getInstance(), Threads.ObjetivosOutput, "OBJETIVOS_OUTPUT", vScheduleKey);
    }

    private void executeProcess(CommunicationProcessor process, Threads thread, String id) {
        // A busy processor is skipped with a log entry; process() would also refuse the call, but
        // this branch records the reason.
        if (process.isRunning()) {
            FirebaseCrashlytics.getInstance().log("A thread \"" + thread.name() + "\" já está em execução. Essa chamada será suprimida");
        } else {
            process.process();
        }
    }
}
