/*
 * Bar whose displayed value text is its numeric value formatted as money by
 * App.formatNumberCurrency.
 */
package cicero.minhasfinancas.chart.holo;

import cicero.minhasfinancas.App;

import java.text.NumberFormat;

public class BarMoney extends Bar {
    public final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();

    public BarMoney() {
        super();
    }

    @Override
    public String getValueString() {
        return App.formatNumberCurrency(getValue());
    }
}
