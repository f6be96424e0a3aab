package cicero.minhasfinancas.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.edit_currency.ActConfigurarCurrency;
import cicero.minhasfinancas.adapter.SectionListAdapter;
import cicero.minhasfinancas.util.NumberUtil;

/** Settings → More → change the currency: the chosen symbol is the one amounts are shown with. */
public class MoedaTest extends AppTestBase {

    @Test
    public void euroChosenInTheCurrencyListIsUsedForAmounts() {
        Activity home = startApp();
        assertFalse(NumberUtil.formatCurrency(12.5).contains("€"));

        // As ConfiguracoesMaisActivity opens it for the KEY_ALTERAR_MOEDA row.
        Activity moeda = open(new Intent(home, ActConfigurarCurrency.class));
        ((EditText) moeda.findViewById(R.id.search_query)).setText("Portugal");
        settle();
        // The tap lands on the row, which takes the click (its title is not clickable).
        ((View) withText(moeda, "Portugal (€)").getParent()).performClick();
        settle();

        assertTrue(moeda.isFinishing());
        assertTrue(NumberUtil.formatCurrency(12.5).contains("€"));
    }

    /** The currency list's sections (a header per letter) follow its data when it shrinks. */
    @Test
    public void sectionedListFollowsItsShrinkingData() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayAdapter<String> moedas = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        moedas.addAll("Euro", "Real");
        ListView lista = new ListView(context);
        lista.setAdapter(new SectionListAdapter(LayoutInflater.from(context), moedas));
        moedas.remove("Real");
        assertEquals(2, lista.getCount()); // "E", "Euro"
    }
}
