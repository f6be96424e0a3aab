/*
 * Checks the transfers screen from seeded data to the search box. Two transfers in opposite
 * directions are written between the profile's first two accounts, then the screen is opened. Each
 * laid-out row is matched against the adapter item at its position, and the action-bar subtitle is
 * matched against the total. The search view is then driven, and the same adapter instance must
 * shrink and grow. Every UI step is followed by show or pausaNaDigitacao, so posted and delayed
 * main-looper work has run before anything is asserted.
 */
package cicero.minhasfinancas.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.menu.TransferenciasActivity_;
import cicero.minhasfinancas.data.DalTest;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Transferencia;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.views.row.RowView;
import cicero.minhasfinancas.views.row.TransferenciaRowView;

/**
 * The transfers screen of the drawer: its loader adapter holds the month's transfers, each row binds its
 * transfer, and the search narrows the adapter's list through the screen's filter.
 */
@Config(qualifiers = "+w400dp-h1600dp")
public class ListaTransferenciasTest extends AppTestBase {

    /**
     * The looper is advanced one second between two settle calls, so that delayed posts run and
     * whatever they post in turn is settled as well.
     */
    private static void show() {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    @Test
    public void linhasLigadasAsTransferenciasEPesquisaFiltraALista() {
        startApp();
        int perfil = ProfileManager.getInstance().getProfileId();
        FiltroConta filtroConta = new FiltroConta();
        filtroConta.setProfileId(perfil);
        Contas contas = new Contas();
        // lista.get(1) below needs the started profile to hold at least two accounts; with fewer,
        // the test stops with an IndexOutOfBoundsException.
        List<Conta> lista = contas.listarContas(filtroConta);
        contas.dispose();
        // The amounts 500 and 120.5 add up to the 620.5 expected in the subtitle, and each account
        // is origin once and destination once.
        DalTest.transferir(perfil, "Reserva de emergência", 500, lista.get(0), lista.get(1));
        DalTest.transferir(perfil, "Viagem", 120.5, lista.get(1), lista.get(0));

        Activity tela = open(TransferenciasActivity_.intent(RuntimeEnvironment.getApplication()).get());
        show();
        ListView listView = tela.findViewById(R.id.listView);
        // The adapter reference is kept and asserted on again after the search, so filtering must
        // change this same instance rather than install a new one.
        BaseLoaderAdapter<Transferencia, ?> adapter = (BaseLoaderAdapter<Transferencia, ?>) listView.getAdapter();
        assertEquals(2, adapter.getItems().size());

        // each shown row is bound to the adapter's item at its position and shows that item
        for (int i = 0; i < listView.getChildCount(); i++) {
            // Only rows laid out as children of the ListView are checked; the tall window set on
            // the class lets both transfers be laid out at once.
            TransferenciaRowView row = RowView.fromView(listView.getChildAt(i));
            Transferencia item = row.getItem();
            // Identity, not equality: the row must hold the very object the adapter returns for
            // the row's own position.
            assertSame(adapter.getItem(row.getPosition()), item);
            assertEquals(item.getDescricao(), text(row, R.id.txtDescricao));
            assertEquals(NumberUtil.formatCurrency(item.getValor()), text(row, R.id.txtValorRow));
            // endsWith is used because the label carries text before the account's name.
            assertTrue(text(row, R.id.txtGanhoDe).endsWith(item.getContaOrigem().getDescricao()));
            assertTrue(text(row, R.id.txtGanhoPara).endsWith(item.getContaDestino().getDescricao()));
        }
        assertTrue(texts(tela).containsAll(List.of("Reserva de emergência", "Viagem")));
        assertEquals(NumberUtil.formatCurrency(620.5), subtitulo(tela));

        // typing in the search: the list keeps only the matching transfer
        android.view.MenuItem pesquisar = shadowOf(tela).getOptionsMenu().findItem(R.id.action_search);
        // The item is expanded before getActionView is read, so the SearchView is laid out in the
        // toolbar before a query is typed.
        pesquisar.expandActionView();
        show();
        SearchView busca = (SearchView) pesquisar.getActionView();
        // With submit false, only the text-change path runs, which starts the delayed search.
        busca.setQuery("viag", false);
        pausaNaDigitacao();
        assertEquals(1, adapter.getCount());
        assertEquals("Viagem", adapter.getItem(0).getDescricao());
        assertTrue(texts(tela).contains("Viagem"));
        assertFalse(texts(tela).contains("Reserva de emergência"));
        // The subtitle follows the filtered list: only the 120.5 transfer remains, so the total
        // drops from 620.5 to 120.5.
        assertEquals(NumberUtil.formatCurrency(120.5), subtitulo(tela));

        // clearing it brings the whole month back
        busca.setQuery("", false);
        pausaNaDigitacao();
        // An empty query restores both transfers, through the same delayed path.
        assertEquals(2, adapter.getCount());
    }

    /** The search runs 500 ms (real time, on its own timer thread) after the last key. */
    private static void pausaNaDigitacao() {
        try {
            // 700 ms of wall-clock time clears the 500 ms delay by 200 ms; the looper clock cannot
            // advance a timer on another thread.
            Thread.sleep(700);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the runner still sees the interruption.
            Thread.currentThread().interrupt();
        }
        show();
    }

    private static String subtitulo(Activity tela) {
        // String.valueOf turns a missing subtitle into "null", so the assertion fails with a
        // readable message instead of a NullPointerException; the screen must be an
        // AppCompatActivity.
        return String.valueOf(((androidx.appcompat.app.AppCompatActivity) tela).getSupportActionBar().getSubtitle());
    }

    private static String text(View row, int id) {
        // A missing id gives a NullPointerException, and a view that is not a TextView gives a
        // ClassCastException.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
