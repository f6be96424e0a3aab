/*
 * Shared setup for backup and export tests, on a tall 400x1600 dp screen so lists show their rows.
 * Expenses are made through the real list and form screens and read back with doMes(), using the
 * same month filter the list uses. contaGoogleComDrive signs in a Google account and points the
 * Drive client at a local server. workManagerOnline reports a validated network and sets up
 * WorkManager on its own threads, so settle() can wait for uploads.
 */
package cicero.minhasfinancas.backup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.accounts.Account;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Scope;
import com.google.api.services.drive.DriveScopes;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.LocalDate;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.menu.DespesasActivity_;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.views.MfEditText;
import drivestandin.DriveStandIn;

/** The month's expense list and its "new expense" form, for the backup and export tests. */
@Config(qualifiers = "+w400dp-h1600dp")
abstract class BackupTestBase extends AppTestBase {

    /**
     * JUnit builds a new instance for each test, so this is that test's application.
     */
    protected final Application app = RuntimeEnvironment.getApplication();

    /** The month list, opened as the drawer opens it. */
    protected Activity lista() {
        // Marks the drawer's expenses item as selected, as the drawer does when it opens this
        // list.
        Activity lista = open(DespesasActivity_.intent(app).selectedItem(BaseDrawerActivity.despesasItem).get());
        mostrar();
        return lista;
    }

    /** The list's "+" button, the form filled in and saved. */
    protected void novaDespesa(Activity lista, String descricao, double valor) {
        lista.findViewById(R.id.fab).performClick();
        // follow() picks up the form that the "+" button started.
        Activity form = follow(lista);
        // Fails early if the subcategory list loaded empty.
        assertTrue(((Spinner) form.findViewById(R.id.spinnerSubcategoria)).getCount() > 0);
        ((EditText) form.findViewById(R.id.txtDescricao)).setText(descricao);
        ((MfEditText) form.findViewById(R.id.txtValor)).setValor(valor);
        // Saves through the toolbar's menu item, as a user does.
        shadowOf(form).clickMenuItem(R.id.action_salvar);
        settle();
        // A finishing form means the save went through; if not, the message shows the form's
        // texts, such as a validation error.
        assertTrue(texts(form).toString(), form.isFinishing());
        mostrar();
    }

    /** Lets lists lay out their rows (frames run on the main looper's clock). */
    protected static void mostrar() {
        // Advances the looper's clock by one second so posted frame callbacks run, then waits for
        // any work they start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    /**
     * A Google account with the Drive scopes signed in (Google sign-in keeps it in its storage) and the Drive client
     * pointed at a stand-in on this machine (preference DRIVE_ROOT_URL); the test needs ShadowGoogleAccountCredential.
     */
    protected DriveStandIn contaGoogleComDrive(File pasta) throws IOException {
        DriveStandIn drive = new DriveStandIn(pasta);
        // start(0) is given port 0; the port it returns goes into DRIVE_ROOT_URL.
        Prefs.putString("DRIVE_ROOT_URL", "http://localhost:" + drive.start(0) + "/");
        // The account carries both Drive scopes, so checks for granted scopes find them.
        Storage.getInstance(app).saveDefaultGoogleSignInAccount(GoogleSignInAccount.fromAccountAndScopes(
                new Account("ana@example.com", "com.google"), new Scope(DriveScopes.DRIVE_APPDATA), new Scope(DriveScopes.DRIVE_FILE)),
                GoogleSignInOptions.DEFAULT_SIGN_IN);
        return drive;
    }

    /**
     * On a device the merged manifest's startup provider initializes WorkManager (in the app's main process), and
     * the network is validated. WorkManager's threads run their tasks through a frame of this class, so settle()
     * waits for them as for the app's own threads.
     */
    protected void workManagerOnline() {
        ConnectivityManager rede = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The active network reports internet and validated, so network constraints on queued work
        // are met.
        shadowOf(rede).setNetworkCapabilities(rede.getActiveNetwork(), internet);
        // The current process is set as the default process, with one single-thread executor for
        // work and another for WorkManager's internal tasks.
        WorkManager.initialize(app, new Configuration.Builder().setDefaultProcessName(Application.getProcessName())
                .setExecutor(visivel(Executors.newSingleThreadExecutor()))
                .setTaskExecutor(visivel(Executors.newSingleThreadExecutor())).build());
    }

    private static Executor visivel(ExecutorService thread) {
        // Each task runs inside a lambda of this class on the given thread; the executor service
        // is never shut down.
        return task -> thread.execute(() -> task.run());
    }

    /** The expenses of this month, read as the month list reads them. */
    protected static List<Despesa> doMes() {
        LocalDate mes = LocalDate.now();
        FiltroDespesa filtro = new FiltroDespesa();
        filtro.setStartDate(mes.withDayOfMonth(1).toDate());
        // Spans from the first to the last day of the current month, e.g. day 1 to day 30 in a
        // 30-day month.
        filtro.setEndDate(mes.dayOfMonth().withMaximumValue().toDate());
        Despesas despesas = new Despesas();
        try {
            // Only the list half of the returned pair is used, and dispose runs even if the query
            // throws.
            return despesas.queryAcrossMonths(filtro).second;
        } finally {
            despesas.dispose();
        }
    }
}
