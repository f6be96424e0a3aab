/*
 * Formats money amounts for display and input, and writes them into TextViews colored by sign and
 * by the expense flag. Three values are cached in static fields and built on first use: the
 * currency symbol, read from a per-profile preference, and two currency formatters, one with and
 * one without a symbol. The symbol is baked into the with-symbol formatter, so clearCache or
 * resetFormatters must run after the symbol or locale changes for new output to follow. The
 * display methods round to two places through Math.round, then pick a color and text, and pass the
 * text through UIUtils.formatDescription.
 */
package cicero.minhasfinancas.util;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.manager.ProfileManager;

import com.pixplicity.easyprefs.library.Prefs;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

public class NumberUtil {

    /**
     * Cached by getCurrencySymbol; null or empty means it is read again from preferences on the
     * next call.
     */
    private static String currencySymbol;
    private static java.text.NumberFormat decimalFormat = DecimalFormat.getNumberInstance(new Locale("pt", "BR"));
    /**
     * Built on first use by getCurrencyFormat with the cached symbol; clearCache and
     * resetFormatters both drop it.
     */
    private static java.text.NumberFormat currencyWithSymbolFormat = null;
    /**
     * Built on first use by getCurrencyFormatNoSymbol; only resetFormatters drops it, clearCache
     * keeps it.
     */
    private static java.text.NumberFormat currencyNoSymbolFormat = null;

    /**
     * Clears the symbol and the with-symbol formatter so both are rebuilt on next use; the
     * no-symbol formatter is kept, and resetFormatters is the call that clears all three.
     */
    public static void clearCache() {
        currencySymbol = null;
        currencyWithSymbolFormat = null;
    }

    /**
     * Pads to at least two digits, so 7 gives "07" and 123 stays "123".
     */
    public static String formatTwoDigits(int number) {
        return String.format(Locale.getDefault(), "%02d", number);
    }

    public static String formatCurrency(double value) {
        return getCurrencyFormat().format(value);
    }

    /**
     * Keeps only digits, dots and commas from the no-symbol currency text, which strips leftover
     * spacing and any minus sign or parentheses, so -3.5 yields the same text as 3.5; callers add
     * the sign themselves.
     */
    public static String formatAmount(double value) {
        return getCurrencyFormatNoSymbol().format(value).replaceAll("[^0123456789.,]", "");
    }

    /**
     * Rounds first, then for negatives recurses on the absolute value and prefixes a minus:
     * -12.345 rounds half-even to -12.34, giving "-" plus the result for 12.34.
     */
    public static String formatMoney(double value) {
        value = Math.round(value, 2);
        if (value < 0) return "-" + formatMoney(value * -1);

        // Verifica se a formatação de moeda que obtive termina com caracter pré-definido(símbolo da moeda)
        if (formatCurrency(0).endsWith(getCurrencySymbol())) {
            // Amount and symbol are joined with no space here, whatever spacing the locale's own
            // pattern uses.
            return formatAmount(value) + getCurrencySymbol();
        } else {
            return getCurrencySymbol() + formatAmount(value);
        }
    }

    /**
     * Rounding happens before the sign test, so -0.004 becomes 0.0 and takes the zero branch with
     * the passed color. Negatives get the debit color and a leading minus; positives are debit- or
     * credit-colored by isExpense and shown without a sign.
     */
    public static void displayCurrency(TextView text, double value, @ColorInt int color, boolean isExpense) {
        value = Math.round(value, 2);
        String valorFormatado;
        if (value < 0) {
            text.setTextColor(ThemeApplication.getTextColorDebit(text.getContext()));
            // The minus is added by hand to the absolute value so it always comes first, whatever
            // negative pattern the locale's currency format has.
            valorFormatado = "-" + NumberUtil.formatCurrency(value * -1);
        } else if (value > 0) {
            if (isExpense) {
                text.setTextColor(ThemeApplication.getTextColorDebit(text.getContext()));
                valorFormatado = NumberUtil.formatCurrency(value);
            } else {
                text.setTextColor(ThemeApplication.getTextColorCredit(text.getContext()));
                valorFormatado = NumberUtil.formatCurrency(value);
            }
        } else {
            text.setTextColor(color);
            valorFormatado = NumberUtil.formatCurrency(value);
        }
        text.setText(UIUtils.formatDescription(valorFormatado));
    }

    public static void displayCurrencyDefault(TextView text, double value, boolean isExpense) {
        displayCurrency(text, value, ThemeApplication.getTextColorNeutral(text.getContext()), isExpense);
    }

    /**
     * Same branching as displayCurrency but with the secondary colors, and isCurrency chooses
     * formatCurrency over the bare amount. With isCurrency a negative value goes straight to
     * formatCurrency, so its sign comes from the locale's pattern; without it a minus is prefixed
     * to the stripped amount.
     */
    public static void displayAmount(TextView text, double value, int color, boolean isExpense, boolean isCurrency) {
        value = Math.round(value, 2);
        String valorFormatado;
        if (value < 0) {
            text.setTextColor(ThemeApplication.getTextColorDebitSecondary(text.getContext()));
            valorFormatado = isCurrency ? formatCurrency(value) : "-" + formatAmount(value * -1);
        } else if (value > 0) {
            if (isExpense) {
                text.setTextColor(ThemeApplication.getTextColorDebitSecondary(text.getContext()));
                valorFormatado = isCurrency ? formatCurrency(value) : formatAmount(value);
            } else {
                text.setTextColor(ThemeApplication.getTextColorCreditSecondary(text.getContext()));
                valorFormatado = isCurrency ? formatCurrency(value) : formatAmount(value);
            }
        } else {
            text.setTextColor(color);
            valorFormatado = isCurrency ? formatCurrency(value) : formatAmount(value);
        }
        text.setText(UIUtils.formatDescription(valorFormatado));
    }

    public static void displayAmountDefault(TextView text, double value, boolean isExpense) {
        // Always passes isCurrency as true, so the output carries the currency symbol.
        displayAmount(text, value, ThemeApplication.getTextColorNeutralSecondary(text.getContext()), isExpense, true);
    }

    /**
     * The sign comes from the value and isExpense together: a positive expense shows "-" in the
     * debit color, positive income shows "+" in the credit color, a negative shows "-" in the
     * debit color, and zero has no sign and takes the given color.
     */
    public static void displaySignedAmount(TextView text, double value, int color, boolean isExpense) {
        @ColorInt int textColorDebit = ThemeApplication.getTextColorDebit(text.getContext());
        value = Math.round(value, 2);
        String valorFormatado;
        if (value < 0) {
            text.setTextColor(textColorDebit);
            valorFormatado = "-" + formatAmount(value * -1);
        } else if (value > 0) {
            if (isExpense) {
                text.setTextColor(textColorDebit);
                valorFormatado = "-" + formatAmount(value);
            } else {
                text.setTextColor(ThemeApplication.getTextColorCredit(text.getContext()));
                valorFormatado = "+" + formatAmount(value);
            }
        } else {
            text.setTextColor(color);
            valorFormatado = formatAmount(value);
        }
        text.setText(UIUtils.formatDescription(valorFormatado));
    }

    public static void displaySignedAmountDefault(TextView text, double value, boolean isExpense) {
        displaySignedAmount(text, value, ThemeApplication.getTextColorNeutral(text.getContext()), isExpense);
    }

    public static String formatForInput(double value) {
        // Removes the formatter's grouping separator and turns its decimal separator into a dot,
        // so 1.234,56 or 1,234.56 becomes 1234.56.
        DecimalFormatSymbols symbols = ((DecimalFormat) getCurrencyFormatNoSymbol()).getDecimalFormatSymbols();
        // Grouping is removed before the decimal separator is swapped, so where the grouping
        // separator is a dot it cannot erase the new decimal dot.
        return formatAmount(value).replace(String.valueOf(symbols.getGroupingSeparator()), "").replace(symbols.getMonetaryDecimalSeparator(), '.');
    }

    /**
     * Builds a default-locale currency formatter whose symbol is set to empty, so output keeps the
     * locale's digit and separator layout without a symbol. getDecimalFormatSymbols returns a
     * copy, which is why the edited symbols must be set back on the formatter.
     */
    public static java.text.NumberFormat getCurrencyFormatNoSymbol() {
        if (currencyNoSymbolFormat == null) {
            currencyNoSymbolFormat = java.text.NumberFormat.getCurrencyInstance();
            final DecimalFormat formatter = (DecimalFormat) currencyNoSymbolFormat;

            DecimalFormatSymbols decimalFormatSymbols = formatter.getDecimalFormatSymbols();
            decimalFormatSymbols.setCurrencySymbol("");

            formatter.setDecimalFormatSymbols(decimalFormatSymbols);
        }
        return currencyNoSymbolFormat;
    }

    /**
     * Same construction as the no-symbol formatter but with the profile's symbol; building it
     * calls getCurrencySymbol, so the preference is read at most once until clearCache.
     */
    public static java.text.NumberFormat getCurrencyFormat() {
        if (currencyWithSymbolFormat == null) {
            currencyWithSymbolFormat = java.text.NumberFormat.getCurrencyInstance();
            final DecimalFormat formatter = (DecimalFormat) currencyWithSymbolFormat;

            DecimalFormatSymbols decimalFormatSymbols = formatter.getDecimalFormatSymbols();
            decimalFormatSymbols.setCurrencySymbol(getCurrencySymbol());

            formatter.setDecimalFormatSymbols(decimalFormatSymbols);
        }
        return currencyWithSymbolFormat;
    }

    /**
     * Reads the per-profile "MOEDA" preference, defaulting to the default locale's currency
     * symbol; Currency.getInstance throws IllegalArgumentException when the locale has no
     * supported country, and then "$" is used. An empty stored value is never kept as a cache hit,
     * so it is read again on every call.
     */
    public static String getCurrencySymbol() {
        if (TextUtils.isEmpty(currencySymbol)) {
            try {
                currencySymbol = Prefs.getString(ProfileManager.getInstance().getProfileKey("MOEDA"), Currency.getInstance(Locale.getDefault()).getSymbol());
            } catch (IllegalArgumentException exception) {
                currencySymbol = "$";
            }
        }
        return currencySymbol;
    }

    /**
     * Builds a fresh currency formatter on each call, so it follows the current default locale
     * without any cache.
     */
    public static String getDecimalSeparator() {
        final String decimalSeparator;

        DecimalFormat formatter = (DecimalFormat) java.text.NumberFormat.getCurrencyInstance();
        decimalSeparator = String.valueOf(formatter.getDecimalFormatSymbols().getDecimalSeparator());

        return decimalSeparator;
    }

    /**
     * Returns the int only when the value has no fractional part: 3.0 gives 3 and 3.5 gives null.
     * Outside the int range intValue clamps, so the difference is nonzero and null comes back; NaN
     * also gives null.
     */
    public static Integer toWholeInteger(Double value) {
        if (value == null) return null;
        final int intValue = value.intValue();
        if (value - intValue == 0) return intValue;
        else return null;
    }

    /**
     * Same rule as toWholeInteger; the int is converted back to float for the subtraction.
     */
    public static Integer toWholeIntegerFromFloat(Float value) {
        if (value == null) return null;
        final int intValue = value.intValue();
        if (value - intValue == 0) return intValue;
        else return null;
    }

    /**
     * Any failure, including a null or non-numeric string, gives null rather than an exception.
     */
    public static Integer parseIntOrNull(String inputString) {
        try {
            return Integer.parseInt(inputString);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Beyond the long range longValue clamps, so such values give null.
     */
    public static Long toWholeLong(Double value) {
        if (value == null) return null;
        final long longValue = value.longValue();
        if (value - longValue == 0) return longValue;
        else return null;
    }

    public static Long toWholeLongFromFloat(Float value) {
        if (value == null) return null;
        final long longValue = value.longValue();
        if (value - longValue == 0) return longValue;
        else return null;
    }

    /**
     * Clears all three cached values: the symbol, the with-symbol formatter and the no-symbol
     * formatter.
     */
    public static void resetFormatters() {
        clearCache();
        currencyNoSymbolFormat = null;
    }

    public static String formatValue(double value) {
        return formatCurrency(value);
    }

    /** The amount alone: the home balance shows its currency symbol (and sign) in a view of its own. */
    public static String formatBalance(double value) {
        return formatAmount(value);
    }

    /**
     * Gives the same output as formatCurrency and formatValue.
     */
    public static String formatNumber(double value) {
        return formatCurrency(value);
    }

    public static void setMoneyText(TextView text, double value, boolean isExpense) {
        displayCurrencyDefault(text, value, isExpense);
    }

    public static Integer parseInteger(String inputString) {
        return parseIntOrNull(inputString);
    }
}
