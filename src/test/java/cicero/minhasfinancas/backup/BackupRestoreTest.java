package cicero.minhasfinancas.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceActivity;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cicero.minhasfinancas.activity.configuracao.ConfiguracoesBackupActivity;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.manager.AppDirectoryManager;
import cicero.minhasfinancas.manager.BackupManager;

/** A backup file opened (VIEW) in the backup settings and restored: the expense deleted after the backup is back. */
public class BackupRestoreTest extends BackupTestBase {

    @Test
    public void restaurarBackupTrazDeVoltaDespesaExcluida() {
        novaDespesa(lista(), "Mercado", 150.5);
        // The app's plain copy of the database (.mf). The encrypted backups (.cryptMF) are written and
        // read with different placeholder keys, so they can't be restored (see DriveBackupTest).
        File backup = BackupManager.getInstance().createLocalBackup();
        assertTrue(backup != null && backup.getName().endsWith(".mf"));

        Despesas despesas = new Despesas();
        despesas.deleteByOrigin(doMes().get(0).getIdOrigem(), false);
        despesas.dispose();
        assertEquals(0, doMes().size());

        open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(backup), app, ConfiguracoesBackupActivity.class));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        List<Despesa> restauradas = doMes();
        assertEquals(1, restauradas.size());
        assertEquals("Mercado", restauradas.get(0).getDescricao());
        assertEquals(150.5, restauradas.get(0).getValor(), 0.001);
    }

    /** "Share last backup" hands the backup over as a content:// uri: a file:// uri leaving the app throws on Android 7+. */
    @Test
    public void compartilharUltimoBackupEnviaUriDeConteudo() throws Exception {
        // a backup the app made before, in its backup folder
        assertTrue(new File(BackupManager.getInstance().getBackupDirectory(), "backup-2024-5-1-23-0-0.mf.cryptMF").createNewFile());
        AppDirectoryManager.getInstance().setDefaultDirectory(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMF"),
                new Intent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

        PreferenceActivity tela = (PreferenceActivity) open(new Intent(app, ConfiguracoesBackupActivity.class));
        tela.onPreferenceTreeClick(tela.getPreferenceScreen(), tela.findPreference("KEY_COMPARTILHAR_ULTIMO_BACKUP"));

        Intent envio = shadowOf(tela).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) envio.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }
}
