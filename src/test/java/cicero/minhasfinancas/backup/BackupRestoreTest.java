package cicero.minhasfinancas.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.configuracao.ConfiguracoesBackupActivity;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.fragment.FileExplorerFragment;
import cicero.minhasfinancas.manager.BackupManager;

/** A backup file opened (VIEW) in the backup settings and restored: the expense deleted after the backup is back. Also the backup file explorer. */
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

    /** In the file explorer, a folder opened and Back pressed: deleting a file reloads the folder shown, not the one left. */
    @Test
    public void excluirDepoisDeVoltarRecarregaAPastaMostrada() throws Exception {
        File pasta = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
        assertTrue(new File(pasta, "sub").mkdirs());
        assertTrue(new File(pasta, "velho.txt").createNewFile());
        // Hosted as ActMain hosts it; ActMain's drawer layout cannot be measured here.
        FragmentActivity tela = (FragmentActivity) lista();
        FileExplorerFragment explorador = new FileExplorerFragment();
        tela.getSupportFragmentManager().beginTransaction().add(android.R.id.content, explorador).commitNow();
        mostrar();
        ListView lista = explorador.getView().findViewById(R.id.list);
        linha(lista, "sub/").performClick();
        explorador.onBackPressed();
        mostrar();
        linha(lista, "velho.txt").findViewById(R.id.imageButtonMoreInfo).performClick();
        mostrar();
        List<View> janelas = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView menu = first(janelas.get(janelas.size() - 1), ListView.class);
        menu.performItemClick(null, 1, 1); // "Excluir"
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "SIM").performClick();
        mostrar();

        assertFalse(new File(pasta, "velho.txt").exists());
        assertTrue(texts(tela).toString(), texts(tela).contains("sub/"));
        assertFalse(texts(tela).toString(), texts(tela).contains("velho.txt"));
    }

    /** The row of {@code lista} that shows {@code texto}. */
    private static View linha(ListView lista, String texto) {
        View view = withText(lista, texto);
        while (view.getParent() != lista) view = (View) view.getParent();
        return view;
    }
}
