/*
 * Copies the app's database file into a Backup folder on external storage. It does this at once
 * when the start intent carries CHK_BACKUP_AO_SAIR, or else when the automatic backup schedule
 * kept in preferences is due. After a successful copy it may delete the other files in that folder
 * and hand the new file to SendFileToDriveAsyncTask. The destination path is built in two steps on
 * the shared Sdcard field: onStart appends the folder and processExecute appends the file name.
 * Every branch of onStart ends with stopSelf.
 */
package cicero.minhasfinancas.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import android.util.Log;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.drive.SendFileToDriveAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class BackupService extends Service {

    /**
     * Source paths are fixed strings. Sdcard is computed when the instance is created and is
     * extended later by onStart and processExecute.
     */
    private String DBPATH = "/data/data/cicero.minhasfinancas/databases/";
    private String DBNAME = "MinhasFinancas.s3db";
    private String Sdcard = Environment.getExternalStorageDirectory() + "/";//Definir caminho SD CARD aqui
    /**
     * Set false at the start of each processExecute call and true only after the copy is written
     * and closed, so an IOException leaves it false.
     */
    private boolean backupOk;

    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Sets App's context first so that it is in place before onStart uses App's preference and
        // resource helpers.
        App.setAppContext(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start
        // requests.
        Log.d(getClass().getSimpleName(), "onBind()");
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // Appends the folder, giving <external storage>/<app name>/Backup/. processExecute then
        // appends the file name to this same field.
        this.Sdcard += getString(R.string.app_name) + "/Backup/";

        // Se o bundle existir
        if(intent.getExtras() != null && intent.getExtras().containsKey("CHK_BACKUP_AO_SAIR")){
            // The on-exit request ignores the schedule: it neither reads nor updates the last run
            // date, and it shows no notification.
            processExecute();
            this.stopSelf();
        }else{
            // 0 disables automatic backup, 1 is daily, 2 weekly and 3 every two weeks. 4, the
            // default, and any other value fall into the monthly branch.
            int option = Preferencias.getIntPreference("OPTION_BACKUP_AUTO", 4);
            if(option == 0){
                this.stopSelf();
            }else {
                // With no stored value the default is today, so nextExec lands one period after
                // today.
                long lastExecTime = App.getLongPreferenceByDefault("KEY_LAST_EXECUTATION_BACKUP_AUTO", LocalDate.now().toDate().getTime());
                LocalDate lastExec = new LocalDate(lastExecTime);
                LocalDate hoje = LocalDate.now();
                LocalDate nextExec;
                LocalDate nextNext;
                // nextNext is one more period after nextExec. For example, weekly with a last run
                // on the 3rd gives nextExec the 10th and nextNext the 17th. A start on the 12th
                // runs the backup, stores the 12th and notifies the 17th.
                switch (option) {
                    case 1: // Diariamente
                        nextExec = lastExec.plusDays(1);
                        nextNext = nextExec.plusDays(1);
                        break;
                    case 2: // Semanalmente
                        nextExec = lastExec.plusWeeks(1);
                        nextNext = nextExec.plusWeeks(1);
                        break;
                    case 3: // Quinzenalmente
                        nextExec = lastExec.plusWeeks(2);
                        nextNext = nextExec.plusWeeks(2);
                        break;
                    default: // Mensalmente
                        nextExec = lastExec.plusMonths(1);
                        nextNext = nextExec.plusMonths(1);
                        break;
                }
                // Runs on or after the due date, so a skipped day is caught up on the next start.
                if (hoje.compareTo(nextExec) >= 0) {
                    processExecute();
                    // A failed copy leaves the last run date unchanged, so the next start tries
                    // again.
                    if (!backupOk) {
                        this.stopSelf();
                        return;
                    }
                    App.setLongPreferenceByDefault("KEY_LAST_EXECUTATION_BACKUP_AUTO", hoje.toDate().getTime());
                    if (Preferencias.getBooleanPreference("CHK_NOTIFICAR_BACKUP", false)) {
                        showNotification(nextNext.toDate());
                    }
                }
                this.stopSelf();
            }
        }
    }

    public void showNotification(Date proxExecutation) {
        // Busca serviço de notificação
        NotificationManagerCompat notify = NotificationManagerCompat.from(this);
        // The date pattern comes from KEY_FORMAT_DATES, with App.FORMAT_DATES as the fallback. The
        // fixed notification id 20 makes each new backup notice replace the previous one.
        String formatDate = App.getStringPreferenceByDefault("KEY_FORMAT_DATES", App.FORMAT_DATES);
        // Prepara notificação
        notify.notify(20, new NotificationCompat.Builder(getApplicationContext())
                .setColor(Color.argb(0, 37, 155, 36))
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_stat_content_save_not)
                .setContentTitle(App.getResourceString(R.string.backup_executado))
                .setContentText(App.getResourceString(R.string.proxima_execucao) + "  " + new SimpleDateFormat(formatDate).format(proxExecutation))
                .build() );
    }

    /*
        Realiza BACKUP
     */
    private void processExecute() {
        backupOk = false;
        try {
            Log.i("Minhas Financas", "Preparando para copiar o arquivo...");

            LocalDateTime hoje = LocalDateTime.now();

            // The fields are not zero-padded, so 9:05:03 ends the name with .9.5.3. Two backups
            // started in the same second get the same name, and the later one overwrites the
            // earlier.
            String arquivoDB = "backup-" + hoje.getYear() + "-" + hoje.getMonthOfYear() + "-" + hoje.getDayOfMonth() + "." + hoje.getHourOfDay() + "." + hoje.getMinuteOfHour() + "." + hoje.getSecondOfMinute() + ".mf";

            // Creates any missing folders. If that fails, the later file calls throw an
            // IOException, which is caught below and leaves backupOk false.
            File fileDestino = new File(this.Sdcard);
            if (!fileDestino.exists())
                fileDestino.mkdirs();
            this.Sdcard += arquivoDB;
            fileDestino = new File(this.Sdcard);

            if (!fileDestino.exists())
                fileDestino.createNewFile();

            // Obtem banco do local de origem
            String path = this.DBPATH + this.DBNAME;
            File fileOrigem = new File(path);

            Log.i("Minhas Financas", "Obtendo banco do local de origem");

            // The output stream opened next creates or truncates the destination file.
            Log.i("Minhas Financas", "Abrindo arquivo para copiar");
            //Abre o BD antigo como entrada e o BD novo como saída.
            OutputStream dbStream = new FileOutputStream(this.Sdcard);
            InputStream dbInputStream = new FileInputStream(fileOrigem);

            Log.i("Minhas Financas", "Obtendo buffer de dados.");

            //transfere bytes do arquivo de entrada para o de saída
            byte[] buffer = new byte[1024];
            int length;
            int counter = 0;
            // read returns -1 at end of file, which ends the loop. Each pass writes only the
            // length bytes actually read, so a short last chunk is copied exactly.
            while ((length = dbInputStream.read(buffer)) > 0) {
                counter++;
                dbStream.write(buffer, 0, length);
            }

            //fecha argumentos.
            dbInputStream.close();

            Log.i("Minhas Financas", "Finalalizando opera\ufffd\ufffdo.");

            //Close the streams
            dbStream.flush();
            dbStream.close();
            backupOk = true;

            // Deletes the other files in the backup folder once the new copy is written, so only
            // the newest backup is kept.
            if (App.getBooleanPreferenceByDefault("KEY_EXCLUIR_BACKUPS", true)) {
                // This runs after backupOk is already true. It removes every other file in the
                // folder, not only older backups. Any exception here is swallowed, so cleanup
                // cannot turn the result into a failure.
                try {
                    File[] files = fileDestino.getParentFile().listFiles();
                    for (int i = 0; i < files.length; i++) {
                        if (!files[i].equals(fileDestino))
                            files[i].delete();
                    }
                } catch (Exception excluir) {
                }
            }


            //Verificar o drive
            if(Preferencias.getBooleanPreference("CHK_SYNC_BACKUPS_DRIVE", true)) {
                // The upload's outcome does not change backupOk. FileDrive is an inner class, so
                // it is created through the task instance.
                SendFileToDriveAsyncTask sendFileToDriveAsyncTask = new SendFileToDriveAsyncTask(getApplicationContext());
                SendFileToDriveAsyncTask.FileDrive fileDrive = sendFileToDriveAsyncTask.new FileDrive();
                fileDrive.setFile(fileDestino);
                fileDrive.setTipoPasta(1);
                sendFileToDriveAsyncTask.execute(fileDrive);
            }
        } catch (FileNotFoundException e) {
            // Both handlers only log. backupOk stays false, and onStart checks it on the scheduled
            // path.
            Log.e("Minhas Financas", "Backup nao realizado", e);
        } catch (IOException e) {
            Log.e("Minhas Financas", "Backup nao realizado", e);
        }
    }
}
