/*
 * Checks currency formatting against the app's locale and the feature gates with no purchase. The
 * first test reads pt-BR output from several NumberUtil formatters and App.formatNumberCurrency,
 * then switches the app language to en-US. The second starts with nothing bought and checks that
 * paid features stay locked. A single credit card is allowed until one is saved and the count
 * refreshed, and the lock survives a restart.
 */
package cicero.minhasfinancas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yariksoffice.lingver.Lingver;

import org.junit.Test;
import org.robolectric.annotation.Config;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.AppTestBase;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.manager.LimitedFeaturesManager;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.security.FeaturesAccess;

/** Money as the screens write it, in the app's language, and the full-version gates with nothing bought. */
@Config(qualifiers = "pt-rBR")
public class MoedaEAcessoTest extends AppTestBase {

    private static String semEspacoFixo(String text) {
        // Some formatters put a no-break space (U+00A0) after the symbol; mapping it to a plain
        // space lets the expected strings be typed normally.
        return text.replace('\u00a0', ' ');
    }

    @Test
    public void valoresNaMoedaDoIdiomaDoApp() {
        startApp();
        // a device in Portuguese (Brazil): the app takes pt-BR, real and its separators
        assertEquals("R$ 1.234,56", semEspacoFixo(NumberUtil.formatCurrency(1234.56)));
        assertEquals("R$ 1.234,56", semEspacoFixo(App.formatNumberCurrency(1234.56)));
        // 0.049 is rounded to two decimals and shown as 0,05.
        assertEquals("R$ 0,05", semEspacoFixo(NumberUtil.formatCurrency(0.049)));
        assertEquals("-R$ 80,00", semEspacoFixo(NumberUtil.formatCurrency(-80)));
        // amounts without symbol or sign (lists, inputs), the symbol where the locale puts it
        assertEquals("1.234,50", NumberUtil.formatAmount(-1234.5));
        // formatMoney puts no space after the symbol and rounds 1234.567 up to 1.234,57.
        assertEquals("R$1.234,57", NumberUtil.formatMoney(1234.567));
        assertEquals("-R$1.234,57", NumberUtil.formatMoney(-1234.567));
        // The input format ignores the locale: a dot for decimals, no grouping, and two decimals.
        assertEquals("1234.50", NumberUtil.formatForInput(1234.5));

        // the language chosen in the settings (ConfiguracoesMaisActivity: clear the cache, set the locale)
        NumberUtil.clearCache();
        Lingver.getInstance().setLocale(App.getInstance(), "en", "US");
        // After the switch, the grouping and decimal marks follow en-US, with no space after the
        // dollar sign.
        assertEquals("$1,234.56", NumberUtil.formatCurrency(1234.56));
    }

    @Test
    public void semCompraOsRecursosDaVersaoCompletaFicamBloqueados() {
        startApp();
        // the store (billing stand-in) answered "nothing bought" during the start
        assertFalse(FeaturesAccess.isProEnabled());
        // tools/reports/exports, budgets/travel mode, yearly charts, dreams in a new income, statement export
        assertFalse(FeaturesAccess.hasSavingsAccess() || FeaturesAccess.hasLocalStateAccess() || FeaturesAccess.hasBugHandlerAccess()
                || FeaturesAccess.hasSonhos() || FeaturesAccess.canExportExtratoConta());

        // one card is free: the first is let through, a second is locked once one is saved
        assertTrue(FeaturesAccess.hasAdvancedAccess());
        CartaoCredito cartao = new CartaoCredito();
        cartao.setProfileId(ProfileManager.getInstance().getProfileId());
        cartao.setNome("Visa azul");
        cartao.setTipo(CartaoCredito.Tipo.values()[0]);
        // The invoice is due on day 10 and closes on day 3.
        cartao.setDiaVencimentoFatura(10);
        cartao.setDiaFechamentoFatura(3);
        CartoesCredito cartoes = new CartoesCredito();
        cartoes.save(cartao);
        cartoes.dispose();
        // The card count is refreshed after saving, and only then does the one-free-card gate
        // close.
        LimitedFeaturesManager.getInstance().refreshCreditCardCount();
        assertFalse(FeaturesAccess.hasAdvancedAccess());

        // a new start asks the store again: still nothing bought, still locked
        startApp();
        assertFalse(FeaturesAccess.isProEnabled());
        assertFalse(FeaturesAccess.hasAdvancedAccess());
    }
}
