/*
 * Drives the app from a first start to check that budgets and new dreams show the full-version
 * offer instead of opening a screen, and that budget subcategory screens and the dream list
 * render. It also checks that a dream's saved and missing amounts, percentage and reached flag
 * follow its deposits. UI tests go through home, drawerItem and fromDrawer, then read the next
 * started activity to show nothing else opened. Data tests call startApp so the database and
 * profile exist, then work through the Sonhos layer directly. They create the same dream with
 * sonho and add deposits with deposito.
 */
package cicero.minhasfinancas.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Date;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.menu.SonhosActivity_;
import cicero.minhasfinancas.activity.orcamentos.OrcamentosSubcategoriasDespesasActivity_;
import cicero.minhasfinancas.activity.orcamentos.OrcamentosSubcategoriasReceitasActivity_;
import cicero.minhasfinancas.activity.sonho.SonhoDetalhesActivity_;
import cicero.minhasfinancas.dal.CategoriasDespesa;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.bll.Sonhos;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.entity.Sonho;
import cicero.minhasfinancas.entity.SonhoDeposito;
import cicero.minhasfinancas.entity.filtro.FiltroSonhos;
import cicero.minhasfinancas.manager.ProfileManager;

/**
 * Budgets and dreams as a user with nothing bought meets them (both locked behind the full version),
 * and the rule under a dream's progress.
 */
public class OrcamentosSonhosTest extends AppTestBase {

    @Test
    public void budgetsAreLockedInTheDrawer() {
        Activity home = home();
        View item = drawerItem(home, "Orçamentos");
        // The lock icon shows on the Orçamentos item before it is tapped.
        assertEquals(View.VISIBLE, item.findViewById(R.id.imageViewLock).getVisibility());

        // The container takes the click, as in fromDrawer, and the wait lets the drawer close, so
        // any navigation would already have started.
        item.findViewById(R.id.navDrawerItemContainer).performClick();
        wait(Duration.ofMillis(300));

        assertFullVersionOffered(home);
        // Null proves no screen was started; the offer is a dialog on home.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void newDreamIsLocked() {
        Activity home = home();
        // Unlike budgets, the dreams item has no lock: the list opens, and only creating a dream
        // is locked.
        assertEquals(View.GONE, drawerItem(home, "Sonhos e metas").findViewById(R.id.imageViewLock).getVisibility());
        Activity sonhos = fromDrawer(home, "Sonhos e metas");
        assertEquals(SonhosActivity_.class, sonhos.getClass());

        withText(sonhos, "Novo sonho").performClick();
        settle();

        assertFullVersionOffered(sonhos);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A budget's subcategories screen (from its row in Orçamentos) shows its list, for expenses and incomes. */
    @Test
    public void budgetSubcategoryScreensShowTheirList() {
        // startApp creates the database with the categories that the lookups below read.
        startApp();
        int profile = ProfileManager.getInstance().getProfileId();
        CategoriasDespesa despesas = new CategoriasDespesa();
        CategoriasReceita receitas = new CategoriasReceita();
        // The expense screen gets the Comida category and the income screen the profile's first
        // income category, both built with the generated intent builders.
        Intent[] telas = {
                OrcamentosSubcategoriasDespesasActivity_.getIntentBuilder(RuntimeEnvironment.getApplication())
                        .setCategoriaPai(despesas.findByName(profile, "Comida")).get(),
                OrcamentosSubcategoriasReceitasActivity_.getIntentBuilder(RuntimeEnvironment.getApplication())
                        .setCategoriaPai(receitas.findFirst(profile)).get()};
        despesas.dispose();
        receitas.dispose();
        for (Intent tela : telas) {
            FragmentActivity orcamentos = (FragmentActivity) open(tela);
            // The fragment tagged main_frag must have a view inside R.id.container. A missing
            // fragment or view fails here with a NullPointerException.
            View lista = orcamentos.getSupportFragmentManager().findFragmentByTag("main_frag").getView();
            assertEquals(R.id.container, ((View) lista.getParent()).getId());
        }
    }

    /** Tapping a dream's row opens its detail. */
    @Test
    public void dreamRowOpensItsDetail() {
        startApp();
        // The dream is inserted before the list screen is built, so it is already in the first
        // load.
        Sonhos dal = new Sonhos();
        sonho(dal);
        dal.disposeDataAccess();
        ActivityController<SonhosActivity_> sonhos = Robolectric.buildActivity(SonhosActivity_.class).setup(); // drawer › Sonhos e metas
        settle();
        View row = withText(sonhos.get(), "Viagem");
        while (row.getId() != R.id.content) row = (View) row.getParent();
        row.performClick();
        Intent detalhe = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The detail intent carries the tapped dream as the serializable extra sonho.
        assertEquals(SonhoDetalhesActivity_.class.getName(), detalhe.getComponent().getClassName());
        assertEquals("Viagem", ((Sonho) detalhe.getSerializableExtra("sonho")).getDescricao());
        sonhos.pause().stop().destroy(); // its list would reload on the next test's broadcasts
    }

    /** The dream "Viagem": goal 1000, 100 saved, expected in a year. */
    private static Sonho sonho(Sonhos sonhos) {
        Sonho novo = new Sonho();
        novo.setDescricao("Viagem");
        novo.setMeta(1000);
        novo.setSaldoInicial(100);
        // The expected date stays a year in the future whenever the test runs.
        novo.setExpectativa(LocalDate.now().plusYears(1).toDate());
        novo.setDataCadastro(new Date());
        novo.setIconId(770);
        novo.setProfileId(ProfileManager.getInstance().getProfileId());
        sonhos.insertSonho(novo);
        // Reads the dream back instead of returning novo, so the result carries the ids the
        // database assigned. The first list entry is the new dream only while no other dream
        // exists.
        return sonhos.listSonhos(new FiltroSonhos()).get(0);
    }

    @Test
    public void dreamProgressFollowsItsDeposits() {
        startApp();
        Sonhos sonhos = new Sonhos();
        Sonho sonho = sonho(sonhos);
        // The initial 100 of the 1000 goal is 10 percent.
        assertEquals(10, sonho.getPercentualConcluido(), 0.001);

        // With a 200 deposit: 100 + 200 = 300 saved, 1000 - 300 = 700 missing and 300 / 1000 = 30
        // percent, so the dream is not yet reached.
        deposito(sonhos, sonho, 200);
        // Reloaded by the linked id, so the figures come from the stored dream and not the object
        // passed to the deposit.
        sonho = sonhos.findSonhoById(sonho.getIdVinculado());
        assertEquals(300, sonho.getValorAtual(), 0.001);
        assertEquals(700, sonho.getValorFaltante(), 0.001);
        assertEquals(30, sonho.getPercentualConcluido(), 0.001);
        assertFalse(sonho.isRealizado());

        // A 700 deposit closes the gap exactly: 300 + 700 = 1000, nothing missing, 100 percent,
        // reached on that deposit's day.
        Date dia = deposito(sonhos, sonho, 700).getData();
        sonho = sonhos.findSonhoById(sonho.getIdVinculado());
        assertEquals(0, sonho.getValorFaltante(), 0.001);
        assertEquals(100, sonho.getPercentualConcluido(), 0.001);
        assertTrue(sonho.isRealizado());
        // Compared as local dates, so the time of day of each Date plays no part.
        assertEquals(LocalDate.fromDateFields(dia), LocalDate.fromDateFields(sonho.getDataRealizado()));
        sonhos.disposeDataAccess();
    }

    /** Deleting deposits (from the list, or synced with the dream) recalculates whether the dream is reached. */
    @Test
    public void deletedDepositsRecalculateTheDream() {
        startApp();
        Sonhos sonhos = new Sonhos();
        Sonho sonho = sonho(sonhos);
        // The initial 100 plus 900 reaches the 1000 goal without the extra 100 deposited next, so
        // deleting that 100 must keep the dream reached.
        SonhoDeposito grande = deposito(sonhos, sonho, 900);
        sonhos.deleteDeposito(null, deposito(sonhos, sonho, 100)); // as the deposit row's delete
        assertTrue(sonhos.findSonhoById(sonho.getIdVinculado()).isRealizado()); // 1000 of 1000

        // Reloaded, so the delete below gets the dream with its current stored values.
        sonho = sonhos.findSonhoById(sonho.getIdVinculado());
        sonhos.deleteDeposito(sonho, grande); // as a delete synced from another device
        // Removing 900 leaves only the initial 100. valorAtual is read from the object passed in,
        // so the delete updates it in place, and the reload shows reached cleared.
        assertEquals(100, sonho.getValorAtual(), 0.001);
        assertFalse(sonhos.findSonhoById(sonho.getIdVinculado()).isRealizado());
        sonhos.disposeDataAccess();
    }

    /**
     * Links the deposit by the dream's linked id and dates it now, then returns it so a test can
     * delete it or read its date.
     */
    private static SonhoDeposito deposito(Sonhos sonhos, Sonho sonho, double valor) {
        SonhoDeposito deposito = new SonhoDeposito();
        deposito.setIdSonho(sonho.getIdVinculado());
        deposito.setValor(valor);
        deposito.setData(new Date());
        sonhos.addDepositoToSonho(sonho, deposito);
        return deposito;
    }

    private static void assertFullVersionOffered(Activity activity) {
        // The offer is the VersaoPremiumDialog added under dialog_no_feature. Its texts are
        // searched in the fragment's own view, because a dialog fragment draws in its own window
        // and not in the activity's.
        VersaoPremiumDialog dialog = (VersaoPremiumDialog) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("dialog_no_feature");
        assertTrue(dialog != null && dialog.isAdded());
        withText(dialog.getView(), "Versão completa");
        withText(dialog.getView(), "Você não possui este recurso.");
    }

    /** Lets the given time pass on the main looper (the drawer closes before it navigates). */
    private static void wait(Duration duration) {
        // idleFor advances the paused main looper's clock and runs the delayed messages due within
        // the duration; settle then drains the work they start.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

}
