/*
 * Uploads locally stored receipt images for receitas, despesas, transferências and credit cards to
 * Drive, but only when the user's sync preference and the current network allow it. onReceive
 * gathers the pending records from the four DAL lists into one DriveAttachment list and passes it
 * to uploadAttachmentsFrom. That method handles one item at a time and calls itself for the next
 * index only once the current item is done, so uploads run one after another. A file that is found
 * is sent through SendFileToDriveAsyncTask and the returned id is saved, while a file that is
 * missing has its stored fields cleared.
 */
package cicero.minhasfinancas.broadcast;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dal.Transferencias;
import cicero.minhasfinancas.drive.SendFileToDriveAsyncTask;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.Transferencia;
import cicero.minhasfinancas.entity.contracts.DriveAttachment;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.util.NetworkUtil;
import cicero.minhasfinancas.util.finances.AttachmentsUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;

public class UpdaloadComprovantesReceiver extends BroadcastReceiverBase {

    /**
     * Setting the class makes this an explicit broadcast aimed at this receiver, so onReceive
     * applies the same user and network checks as a scheduled run.
     */
    public static void requestImageVerification(Context context) {
        Intent intent = new Intent("RECEIVER_VERIFICAR_IMAGENS_COMPROVANTES");
        intent.setClass(context, UpdaloadComprovantesReceiver.class);
        context.sendBroadcast(intent);
    }


    //region Métodos auxiliares

    private static void uploadAttachmentsFrom(Context context, List<DriveAttachment> list, int index) {
        // Recursion ends once index passes the last element; an empty list logs zero records and
        // returns at once.
        if (index >= list.size()) {
            Log.d("UpdaloadComprovantes", "Procedimento finalizado. " + list.size() + " registros processadas");
            return;
        }
        DriveAttachment attach = list.get(index);
        // getDriveId supplies the URI string used to find the local file before it is sent.
        DocumentFile df = AttachmentsUtil.fromUriString(context, attach.getDriveId());
        // A file that cannot be resolved from its stored URI, or fails the df.exists() check, is
        // treated as gone and its path and drive id are cleared below.
        if (df != null && df.exists()) {
            // The callback runs when the send finishes, with a null driveId on failure. Each
            // branch opens and disposes its own DAL instance rather than reusing onReceive's,
            // because onReceive disposes those as soon as this method returns after starting the
            // task.
            SendFileToDriveAsyncTask task = new SendFileToDriveAsyncTask(context, df, driveId -> {
                if (attach instanceof Receita) {
                    Receitas receitas = new Receitas();
                    try {
                        if (driveId != null) {
                            Log.d("UpdaloadComprovantes", "onFileSent() - DriveID  disponível. ReceitasAdapter: " + attach.getEntityId());
                            // The new Drive id is written onto the entity through setMimeType
                            // before atualizarDriveIdFoto saves the entity.
                            attach.setMimeType(driveId);
                            receitas.atualizarDriveIdFoto((Receita) attach);
                        } else {
                            Log.d("UpdaloadComprovantes", "onFileSent() - Envio falhou. DespesasAdapter: " + attach.getEntityId());
                        }
                        // The next index is processed after both a successful and a failed send,
                        // so one failed upload does not stop the rest; an exception thrown above
                        // skips this call and ends the chain.
                        uploadAttachmentsFrom(context, list, index + 1);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    } finally {
                        receitas.dispose();
                    }
                } else if (attach instanceof Despesa) {
                    Despesas despesas = new Despesas();
                    try {
                        if (driveId != null) {
                            Log.d("UpdaloadComprovantes", "onFileSent() - DriveID  disponível. DespesasAdapter: " + attach.getEntityId());
                            attach.setMimeType(driveId);
                            // Same pattern as the receita branch: the id goes onto the entity
                            // first, then the despesa DAL saves it.
                            despesas.updatePhotoDriveId((Despesa) attach);
                        } else {
                            Log.d("UpdaloadComprovantes", "onFileSent() - Envio falhou. DespesasAdapter: " + attach.getEntityId());
                        }
                        uploadAttachmentsFrom(context, list, index + 1);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    } finally {
                        despesas.dispose();
                    }
                } else if (attach instanceof Transferencia) {
                    Transferencias transferencias = new Transferencias();
                    try {
                        //noinspection ConstantConditions
                        if (driveId != null) {
                            Log.d("UpdaloadComprovantes", "onFileSent() - DriveID  disponível. Transf.: " + attach.getEntityId());
                            attach.setMimeType(driveId);
                            // The transferência branch follows the same order: set the id on the
                            // entity, then save it.
                            transferencias.updateDrivePhotoId((Transferencia) attach);
                        } else {
                            Log.d("UpdaloadComprovantes", "onFileSent() - Envio falhou. Transf.: " + attach.getEntityId());
                        }
                        uploadAttachmentsFrom(context, list, index + 1);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    } finally {
                        transferencias.dispose();
                    }
                } else if (attach instanceof CartaoCredito) {
                    CartoesCredito cartoesCredito = new CartoesCredito();
                    try {
                        //noinspection ConstantConditions
                        if (driveId != null) {
                            Log.d("UpdaloadComprovantes", "onFileSent() - DriveID  disponível. Cartao: " + attach.getEntityId());
                            attach.setMimeType(driveId);
                            CartaoCredito cartaoCredito = (CartaoCredito) attach;
                            // Unlike the other branches, the card update takes the card id, the
                            // Drive id and the last invoice date as separate arguments instead of
                            // the entity.
                            cartoesCredito.updateAttachDriveId(cartaoCredito.getId(), driveId, cartaoCredito.getLocalDataUltimaFatura());
                        } else {
                            Log.d("UpdaloadComprovantes", "onFileSent() - Envio falhou. Cartao: " + attach.getEntityId());
                        }
                        uploadAttachmentsFrom(context, list, index + 1);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    } finally {
                        cartoesCredito.dispose();
                    }
                }
            });
            // execute starts the upload and returns at once, so this call of the method ends here
            // and the chain continues only from the callback.
            task.execute();
        } else if (attach instanceof Receita) {
            Receitas receitas = new Receitas();
            try {
                Log.d("UpdaloadComprovantes", "Imagem para essa receita não foi encontrada. ReceitasAdapter: " + list.get(index).getEntityId());
                Log.d("UpdaloadComprovantes", "Imagem: " + list.get(index).getDriveId());
                list.get(index).setFileName(null);
                list.get(index).setMimeType(null);
                receitas.atualizarFoto((Receita) list.get(index));
                uploadAttachmentsFrom(context, list, index + 1);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                receitas.dispose();
            }
        } else if (attach instanceof Despesa) {
            Despesas despesas = new Despesas();
            try {
                Log.d("UpdaloadComprovantes", "Imagem para essa despesa não foi encontrada. DespesasAdapter: " + attach.getEntityId());
                Log.d("UpdaloadComprovantes", "Imagem: " + attach.getDriveId());
                attach.setFileName(null);
                attach.setMimeType(null);
                // Each type saves the cleared fields with its own DAL method; a receita uses
                // atualizarFoto, a despesa updatePhotoPath.
                despesas.updatePhotoPath((Despesa) attach);
                uploadAttachmentsFrom(context, list, index + 1);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                despesas.dispose();
            }
        } else if (attach instanceof Transferencia) {
            Transferencias transferencias = new Transferencias();
            try {
                Log.d("UpdaloadComprovantes", "Imagem para essa despesa não foi encontrada. Transf.: " + attach.getEntityId());
                Log.d("UpdaloadComprovantes", "Imagem: " + attach.getDriveId());
                attach.setFileName(null);
                attach.setMimeType(null);
                transferencias.updatePathPhoto((Transferencia) attach);
                uploadAttachmentsFrom(context, list, index + 1);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                transferencias.dispose();
            }
        } else if (attach instanceof CartaoCredito) {
            CartoesCredito cartoesCredito = new CartoesCredito();
            try {
                Log.d("UpdaloadComprovantes", "Imagem para essa despesa não foi encontrada. Cartao: " + attach.getEntityId());
                Log.d("UpdaloadComprovantes", "Imagem: " + attach.getDriveId());
                attach.setFileName(null);
                attach.setMimeType(null);
                cartoesCredito.updateAttachPath((CartaoCredito) attach);
                uploadAttachmentsFrom(context, list, index + 1);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                cartoesCredito.dispose();
            }
        }
    }

    //endregion

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Without a logged-in user there is nothing to sync, so the receiver exits before reading
        // preferences or checking the network.
        if (UserManager.getInstance().getUser() == null) return;

        // Verificar a permissão das configurações.
        String str_sync_mode = Prefs.getString("SYNC_IMAGES_DESP", "2");
        // "0" requires Wi-Fi, "1" requires mobile data and "2" accepts any available network; any
        // other stored value leaves sync false. For example, mode "1" on Wi-Fi only skips the run
        // unless isMobileConnected also reports true.
        boolean sync = (str_sync_mode.equals("0") && NetworkUtil.isWifiConnected()) ||
                (str_sync_mode.equals("1") && NetworkUtil.isMobileConnected()) ||
                (str_sync_mode.equals("2") && NetworkUtil.isNetworkAvailable());
        if (!sync) return;

        // The DAL queries and the start of the chain run through runAsync, off the thread that
        // calls onReceive.
        runAsync(() -> {
            Despesas despesas = new Despesas();
            Receitas receitas = new Receitas();
            Transferencias transferencias = new Transferencias();
            CartoesCredito cartoesCredito = new CartoesCredito();
            try {
                // Procura por despesas, transferências, cartões ou receitas com imagens.
                List<Receita> listaR = receitas.listarPendentesSyncImagens();
                List<Despesa> listaD = despesas.listPendingImages();
                List<Transferencia> listaT = transferencias.listPendingImageSync();
                List<CartaoCredito> listaC = cartoesCredito.listPendingSyncImages();

                // Unificar tudo em um mesmo lista.
                List<DriveAttachment> dalist = new ArrayList<>();
                // The order of the addAll calls sets the upload order: receitas first, then
                // despesas, transferências and cards. For example, 2 receitas and 1 despesa put
                // the receitas at indices 0 and 1 and the despesa at 2.
                dalist.addAll(listaR);
                dalist.addAll(listaD);
                dalist.addAll(listaT);
                dalist.addAll(listaC);

                // Enviar transações de um em um até realizar todos os uploads.
                uploadAttachmentsFrom(context, dalist, 0);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                // These four instances serve only the listing queries. They are disposed once
                // uploadAttachmentsFrom returns, which happens after the first upload task has
                // started or after every item has been handled as a missing file.
                receitas.dispose();
                transferencias.dispose();
                despesas.dispose();
                cartoesCredito.dispose();
            }
        });
    }

    /** Agenda a verificação dos comprovantes ainda não enviados ao Drive. */
    public static void schedule(Context context) {
        // When the check runs is decided by BroadcastManager.
        BroadcastManager.getInstance().scheduleReceiptImageCheck(context);
    }
}
