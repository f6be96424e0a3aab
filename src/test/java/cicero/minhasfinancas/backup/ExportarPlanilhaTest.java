/*
 * Exports two new expenses to spreadsheets and reads them back with jxl. The drawer list's export
 * menu must open VersaoPremiumDialog. The month screen's export is then saved through saveAs into
 * a cache file. On the statement screen, the menu also opens the premium dialog, so
 * GerarPlanilhaExtrato is run directly on the adapter's items. Both files go through confere,
 * which needs each description to have its amount in the next column of the same row.
 */
package cicero.minhasfinancas.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;

import java.io.File;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.activity.menu.ExtratoActivity_;
import cicero.minhasfinancas.adapter.extrato.ExtratoGeralAdapter;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.util.excel.GerarPlanilhaExtrato;

/**
 * Exporting the month's expenses to Excel: in the drawer's list it is a Pro feature (locked with nothing bought);
 * the month's expense screen (opened from the summary chart, budgets, notifications) writes the listed expenses
 * to the sheet the user picks (read back with jxl); so does the general statement's sheet.
 */
public class ExportarPlanilhaTest extends BackupTestBase {

    @Test
    public void despesasDoMesVaoParaAPlanilha() throws Exception {
        Activity lista = lista();
        novaDespesa(lista, "Farmácia", 42.9);
        novaDespesa(lista, "Padaria", 12.5);
        // With nothing bought, this menu item adds VersaoPremiumDialog under the tag
        // "dialog_no_feature" and exports nothing.
        shadowOf(lista).clickMenuItem(R.id.action_export_excel);
        settle();
        assertTrue(((FragmentActivity) lista).getSupportFragmentManager().findFragmentByTag("dialog_no_feature") instanceof VersaoPremiumDialog);

        Activity mes = open(DespesasActivity_.intent(app).get());
        mostrar();
        // onOptionsItemSelected is called directly with a RoboMenuItem that carries only the id.
        // saveAs then supplies the file a user would pick.
        mes.onOptionsItemSelected(new RoboMenuItem(R.id.action_exportar));
        File xls = new File(app.getCacheDir(), "Despesas.xls");
        saveAs(mes, xls);

        confere(xls);

        // The general statement's sheet: its export is locked with nothing bought; the sheet it writes from the
        // listed entries (as its file pick does) names each entry beside its amount.
        Activity extrato = open(ExtratoActivity_.intent(app).selectedItem(BaseDrawerActivity.extratoItem).get());
        mostrar();
        shadowOf(extrato).clickMenuItem(R.id.exportar);
        settle();
        assertTrue(((FragmentActivity) extrato).getSupportFragmentManager().findFragmentByTag("dialog_no_feature") instanceof VersaoPremiumDialog);
        File extratoXls = new File(app.getCacheDir(), "Extrato.xls");
        assertTrue(extratoXls.createNewFile());
        // The items come from the ListView's ExtratoGeralAdapter, so the sheet holds exactly what
        // the screen lists. The file is reached through a content Uri from the app's FileProvider
        // authority, wrapped by DocumentFile.fromSingleUri the way a picked document is.
        new GerarPlanilhaExtrato(extrato, ((ExtratoGeralAdapter) ((ListView) extrato.findViewById(R.id.listView)).getAdapter()).getItems(),
                LocalDate.now(), "Excel Reports", "Geral", DocumentFile.fromSingleUri(app, FileProvider.getUriForFile(app, "cicero.minhasfinancas.provider", extratoXls))).execute();
        settle();
        confere(extratoXls);
    }

    private static void confere(File xls) throws Exception {
        Workbook planilha = Workbook.getWorkbook(xls);
        Sheet despesas = planilha.getSheet(0);
        // Amounts are compared by their digits only, so the cell must show two decimals. 42.9
        // shown as "42,90" gives "4290" and passes; shown as "42.9" it gives "429" and fails.
        for (String[] despesa : new String[][]{{"Farmácia", "4290"}, {"Padaria", "1250"}}) {
            // findCell returns the first cell whose contents equal the description, or null. The
            // amount is then read one column to the right on that row.
            Cell descricao = despesas.findCell(despesa[0]);
            assertNotNull(despesa[0] + " não está na planilha", descricao);
            String valor = despesas.getCell(descricao.getColumn() + 1, descricao.getRow()).getContents();
            assertEquals(despesa[0] + ": " + valor, despesa[1], valor.replaceAll("\\D", ""));
        }
        // The workbook is closed only when every check passes; a failed assertion leaves it open.
        planilha.close();
    }
}
