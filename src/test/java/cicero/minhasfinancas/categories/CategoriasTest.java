/*
 * Drives the Categorias screens through menus, dialog fragments and list rows, then checks the
 * database with CategoriasDespesa and SubcategoriasDespesas lookups. The helpers share one
 * pattern: act on a view, call settle, then find the result by fragment tag or by row text.
 * Categories are looked up by name for the current profile. categoria and subcategoria return null
 * when the name is absent, so a move or conversion is checked by one null and one non-null result.
 */
package cicero.minhasfinancas.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.despesa.SubcategoriasDespesaActivity_;
import cicero.minhasfinancas.activity.menu.CategoriasActivity_;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.CategoriasDespesaValores;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.dialog.categoria.DialogCategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaValor;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.views.ButtonNavigationMore;

/** Expense categories and subcategories, from the drawer's Categorias screen. */
public class CategoriasTest extends AppTestBase {

    @Test
    public void addCategoryWithSubcategoryMoveItAndMakeCategorySubcategory() {
        Activity categorias = fromDrawer(home(), "Categorias");
        assertEquals(CategoriasActivity_.class, categorias.getClass());

        nova(categorias, R.id.action_nova_categoria, "categoria_despesa", "Viagem");
        // Transporte and Lazer are not created here; they are expected among the profile's
        // existing categories.
        CategoriaDespesa viagem = categoria("Viagem");
        CategoriaDespesa transporte = categoria("Transporte");
        CategoriaDespesa lazer = categoria("Lazer");

        // Subcategories of "Viagem": the new category came with "Outros"; the user adds "Passagens"
        row(categorias, "Viagem").findViewById(R.id.buttonSubcategorias).performClick();
        // follow returns the activity opened by the subcategories button, and its class is
        // asserted next.
        Activity subcategorias = follow(categorias);
        assertEquals(SubcategoriasDespesaActivity_.class, subcategorias.getClass());
        withText(subcategorias, "Outros");
        nova(subcategorias, R.id.action_nova_subcategoria, "nova_subcategoria", "Passagens");
        row(subcategorias, "Passagens");
        assertNotNull(subcategoria(viagem, "Passagens"));

        // Move "Passagens" to "Transporte": it leaves the open list of "Viagem"
        menu(row(subcategorias, "Passagens"), R.id.mover);
        BottomSheetDialogFragmentBase mover = dialog(subcategorias, "mover_sucbat");
        select(mover, transporte);
        positive(mover);
        // indexOf is -1 when no visible text is "Passagens", so the open list dropped the moved
        // row at once.
        assertEquals(-1, texts(subcategorias).indexOf("Passagens"));
        assertNull(subcategoria(viagem, "Passagens"));
        assertNotNull(subcategoria(transporte, "Passagens"));

        // Make "Viagem" a subcategory of "Lazer"
        subcategorias.finish();
        menu(row(categorias, "Viagem"), R.id.tornar_subcategoria);
        BottomSheetDialogFragmentBase tornar = dialog(categorias, "tornar_subcategoria");
        select(tornar, lazer);
        positive(tornar);
        // Once converted, no category of that name exists, and the subcategory check confirms it
        // moved rather than vanished.
        assertNull(categoria("Viagem"));
        assertNotNull(subcategoria(lazer, "Viagem"));
        row(categorias, "Lazer");
        assertEquals(-1, texts(categorias).indexOf("Viagem"));
    }

    /** The accounts tab lists the account categories, with one the user creates there. */
    @Test
    public void accountCategoryCreatedShowsInTheAccountsTab() {
        Activity categorias = fromDrawer(home(), "Categorias");
        ((View) withText(categorias, "Contas").getParent()).performClick();
        settle();
        nova(categorias, R.id.action_nova_categoria, "categoria_conta", "Investimentos");
        row(categorias, "Investimentos");
    }

    /** A new subcategory named as an archived one offers "Restaurar", which brings the archived one back. */
    @Test
    public void newSubcategoryWithArchivedNameRestoresIt() {
        Activity categorias = fromDrawer(home(), "Categorias");
        CategoriaDespesa transporte = categoria("Transporte");
        row(categorias, "Transporte").findViewById(R.id.buttonSubcategorias).performClick();
        Activity subcategorias = follow(categorias);
        nova(subcategorias, R.id.action_nova_subcategoria, "nova_subcategoria", "Balsa");
        menu(row(subcategorias, "Balsa"), R.id.arquivar);
        // Archiving is seen in the data as a set getDataExclusao; the subcategory still exists by
        // name.
        assertNotNull(subcategoria(transporte, "Balsa").getDataExclusao());

        nova(subcategorias, R.id.action_nova_subcategoria, "nova_subcategoria", "Balsa");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(subcategoria(transporte, "Balsa").getDataExclusao());
    }

    /** A category made a subcategory of another: its expense of a subcategory goes to the same subcategory under the new parent. */
    @Test
    public void categoryMadeSubcategoryKeepsTheSubcategoryOfItsExpenses() {
        Activity categorias = fromDrawer(home(), "Categorias");
        nova(categorias, R.id.action_nova_categoria, "categoria_despesa", "Viagem");
        CategoriaDespesa viagem = categoria("Viagem");
        CategoriaDespesa lazer = categoria("Lazer");
        row(categorias, "Viagem").findViewById(R.id.buttonSubcategorias).performClick();
        Activity subcategorias = follow(categorias);
        nova(subcategorias, R.id.action_nova_subcategoria, "nova_subcategoria", "Passagens");
        subcategorias.finish();
        // The expense is saved under Viagem's "Passagens" for 300 today, so the conversion below
        // has an expense with a subcategory to carry over.
        long id = OrcamentoRegrasTest.despesa(ProfileManager.getInstance().getProfileId(), viagem, "Passagens", 300, LocalDate.now(), false);
        settle();

        menu(row(categorias, "Viagem"), R.id.tornar_subcategoria);
        BottomSheetDialogFragmentBase tornar = dialog(categorias, "tornar_subcategoria");
        select(tornar, lazer);
        positive(tornar);

        CategoriasDespesaValores valores = new CategoriasDespesaValores();
        // listByDespesa gives the expense's category and subcategory values for today; only the
        // first entry is checked.
        CategoriaValor<CategoriaDespesa, SubcategoriaDespesa> valor = valores.listByDespesa(id, LocalDate.now()).get(0);
        // The value is read before its assertions, so the access is disposed first.
        valores.dispose();
        assertEquals("Lazer", valor.getCategoria().getNome());
        assertEquals("Passagens", valor.getSubcategoria().getNome());
    }

    /** The screen's "new" menu entry, its name dialog filled with {@code nome} and confirmed. */
    private static void nova(Activity activity, int menuItem, String tag, String nome) {
        shadowOf(activity).clickMenuItem(menuItem);
        settle();
        DialogCategoriaBase dialog = dialog(activity, tag);
        dialog.getNameField().setText(nome);
        positive(dialog);
    }

    @SuppressWarnings("unchecked")
    private static <D extends BottomSheetDialogFragmentBase> D dialog(Activity activity, String tag) {
        D dialog = (D) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("dialog " + tag, dialog);
        return dialog;
    }

    private static void positive(BottomSheetDialogFragmentBase dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Picks the category in the dialog's category spinner. */
    private static void select(BottomSheetDialogFragmentBase dialog, CategoriaDespesa categoria) {
        Spinner spinner = dialog.findCustomView(R.id.spinnerCategorias);
        // Items are matched by id, so a CategoriaDespesa loaded separately still finds the
        // spinner's own item.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (categoria.getId().equals(((CategoriaDespesa) spinner.getAdapter().getItem(i)).getId())) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError(categoria.getNome() + " is not in the spinner");
    }

    /** Chooses an item of the row's "more" menu. */
    private static void menu(View row, int itemId) {
        ButtonNavigationMore more = row.findViewById(R.id.buttonNavigationMore);
        // The row's listener is called directly with the menu item, skipping the popup a tap would
        // show.
        more.getOnMenuItemClickListener().onMenuItemClick(more.findMenuItem(itemId));
        settle();
    }

    /** The list row that shows the name, scrolled into view. */
    private static View row(Activity activity, String nome) {
        ListView list = activity.findViewById(R.id.listView);
        // Every matching position is selected in turn, so the last match is the one scrolled into
        // view before withText looks for it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (nome.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.setSelection(i);
                settle();
            }
        }
        View view = withText(activity, nome);
        // Climbs from the text view to the list's direct child, which is the whole row, so callers
        // can find the row's buttons.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static CategoriaDespesa categoria(String nome) {
        CategoriasDespesa bll = new CategoriasDespesa();
        try {
            int profile = ProfileManager.getInstance().getProfileId();
            // The existence check runs first, so an absent name returns null instead of whatever
            // findCategoriaByName does for it.
            return bll.categoriaExists(profile, nome) ? bll.findCategoriaByName(profile, nome) : null;
        } finally {
            // Data access is released in finally, even when the lookup throws.
            bll.disposeDataAccess();
        }
    }

    private static SubcategoriaDespesa subcategoria(CategoriaDespesa categoria, String nome) {
        SubcategoriasDespesas dal = new SubcategoriasDespesas();
        try {
            // Same pattern as categoria: null when the name is absent under that category's id,
            // otherwise the found row.
            return dal.existsNome(nome, categoria.getId()) ? dal.findByNome(categoria.getId(), nome) : null;
        } finally {
            dal.dispose();
        }
    }
}
