/*
 * Material text field that can act as a currency input: the user types digits, the last two are
 * read as cents, and the field redisplays the amount formatted with an enlarged integer part.
 * Attributes read at construction set the font, the currency mode, the symbol and the coloring; in
 * currency mode a text watcher parses each edit into valor, tracks the sign, recolors, reformats
 * and calls the OnValueChangedListener. setValor drives the same display from code, and
 * formatValue builds the HTML that both paths show. The watcher is attached only during
 * construction, so calling setCurrency later does not add or remove it.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.util.NumberUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rengwuxian.materialedittext.MaterialEditText;

public class MfEditText extends MaterialEditText {

    /**
     * Current amount in currency units; e.g. typed digits 1234 give 12.34.
     */
    private double valor = 0;
    private double previousValor = 0;
    private OnValueChangedListener valueChangedListener;
    private boolean withSymbol = true;
    private String rawText;
    /**
     * Sticky sign flag: set when a '-' appears in the text or setValor gets a negative amount, and
     * cleared only when the amount falls to zero from a non-zero value or setValor gets a
     * non-negative one.
     */
    private boolean negative;
    private boolean negativeEnabled;
    private boolean currency;
    /**
     * When false, both the watcher and formatValue recolor the text by sign; it starts true, but
     * XML inflation reads the attribute with default false.
     */
    private boolean colorizeValue;

    public MfEditText(Context context) {
        super(context);
        rawText = "";
        negative = false;
        negativeEnabled = true;
        colorizeValue = true;
        applyAttributes(null);
    }

    public MfEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        rawText = "";
        negative = false;
        negativeEnabled = true;
        colorizeValue = true;
        applyAttributes(attrs);
    }

    public MfEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rawText = "";
        negative = false;
        negativeEnabled = true;
        colorizeValue = true;
        applyAttributes(attrs);
    }

    public OnValueChangedListener getOnValueChangedListener() {
        return valueChangedListener;
    }

    private void applyAttributes(AttributeSet attrs) {
        if (getMaxLines() == 1)
            setSingleLine(true);
        this.setLongClickable(false);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MfEditText);
            int font = typedArray.getInt(1, 0);
            Typeface typeface = null;
            withSymbol = typedArray.getBoolean(4, true);
            currency = typedArray.getBoolean(0, false);
            colorizeValue = typedArray.getBoolean(3, false);
            if (!colorizeValue) {
                setTextColor(ThemeApplication.getColorFromAttr(getContext(), R.attr.primaryTextColor));
            }
            if (font >= 0) {
                switch (font) {
                    case 0:
                        typeface = ResourcesCompat.getFont(getContext(), R.font.sans_regular);
                        break;
                    case 1:
                        typeface = ResourcesCompat.getFont(getContext(), R.font.sans_medium);
                        break;
                    case 3:
                        break;
                    default:
                        typeface = ResourcesCompat.getFont(getContext(), R.font.sans_bold);
                        break;
                }
            }
            if (typeface != null) {
                setTypeface(typeface);
            }

            typedArray.recycle();
            if (currency) {
                if (negativeEnabled)
                    setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                else
                    setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                setValor(0);
                this.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The watcher is detached while it rewrites the text; otherwise its own
                        // setText would call onTextChanged again and recurse.
                        MfEditText.this.removeTextChangedListener(this);

                        // Once negative, later edits without a minus keep the sign; e.g. after
                        // typing -5 the user can delete the minus and the amount stays -0.05.
                        if (!negative && negativeEnabled)
                            negative = s.toString().contains("-");

                        // Only the digits count; the last two are the cents
                        rawText = s.toString().replaceAll("[^0-9]", "");
                        rawText = rawText.equals("") ? "0" : rawText;
                        // An input of 15 or more digits resets the amount to zero instead of being
                        // parsed.
                        if (rawText.length() >= 15) {
                            rawText = "0";
                        }
                        previousValor = valor;
                        // Dividing by 100 turns the digit string into an amount with two decimals,
                        // e.g. "0007" gives 0.07.
                        valor = Double.parseDouble(rawText) / 100;

                        // Deleting digits down to zero from, say, -0.05 clears the sign, so the
                        // next digits typed are positive again.
                        if (previousValor != 0 && valor == 0)
                            negative = false;

                        if (negative && negativeEnabled)
                            valor *= -1;

                        if (!colorizeValue) {
                            if (valor < 0)
                                setTextColor(ThemeApplication.getColorFromAttr(getContext(), R.attr.despesasColorAccent));
                            else {
                                setTextColor(getResources().getColor(ThemeApplication.isDarkTheme() ? R.color.white : R.color.grey_900));
                            }
                        }

                        String value = formatValue(valor);

                        if (getOnValueChangedListener() != null) {
                            getOnValueChangedListener().onValueChanged(MfEditText.this, valor);
                        }

                        // Zero is shown as empty text with the formatted zero as hint; any other
                        // value replaces the text and moves the cursor to the end so the next
                        // digit appends.
                        if (getValor() == 0) {
                            setText("");
                            setHint(Html.fromHtml(value));
                        } else {
                            setText(Html.fromHtml(value));
                            setSelection(getText().toString().length());
                        }
                        Log.i("VALOR_FORM", value);
                        Log.i("VALOR_STR", s.toString());

                        MfEditText.this.addTextChangedListener(this);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }

                });
            }
        } else
            setTextColor(ThemeApplication.getColorFromAttr(getContext(), R.attr.primaryTextColor));
    }


    /**
     * Takes the absolute value, adds back a leading minus and wraps the integer part in big tags
     * for Html.fromHtml; it also recolors the text when colorizeValue is false. It assumes the
     * formatted amount ends in a separator plus two digits.
     */
    private String formatValue(double valor) {
        boolean negative = false;

        if (valor < 0) {
            negative = true;
            valor *= -1;
            if (!colorizeValue)
                setTextColor(ThemeApplication.getColorFromAttr(getContext(), R.attr.despesasColorAccent));
        } else {
            if (!colorizeValue) {
                setTextColor(getResources().getColor(ThemeApplication.isDarkTheme() ? R.color.white : R.color.grey_900));
            }
        }

        String value;
        if (withSymbol) {
            value = NumberUtil.formatCurrency(valor);
            String symbol = NumberUtil.getCurrencySymbol();
            try {
                // Symbol in front: if NumberUtil gives "$12.34" with symbol "$", the result is
                // "$<big>12</big>.34", and a negative amount puts the minus before the symbol.
                if (value.startsWith(symbol)) {
                    int indexOfSymbol = value.indexOf(symbol);
                    String inteiro = value.substring(indexOfSymbol + symbol.length(), value.length() - 3);
                    String centavos = value.substring(value.length() - 3);
                    value = (negative ? "-" : "") + symbol + "<big>" + inteiro + "</big>" + centavos;
                } else {
                    // Symbol after the number: for "12,34 €" with separator ",", the integer part
                    // is "12" and the cents part runs from the separator up to the symbol, ",34 ",
                    // giving "<big>12</big>,34 €".
                    String virgula = NumberUtil.getDecimalSeparator();
                    int indexOfVirgula = value.indexOf(virgula);
                    int indexOfSymbol = value.indexOf(symbol);
                    String inteiro = value.substring(0, indexOfVirgula);
                    String centavos = value.substring(indexOfVirgula, indexOfSymbol);
                    value = (negative ? "-" : "") + "<big>" + inteiro + "</big>" + centavos + symbol;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("Problema ao formatar o texto: " + value + ", Erro: " + e.getMessage()));
            }
        } else {
            value = NumberUtil.formatAmount(valor);
            String inteiro = value.substring(0, value.length() - 3);
            String centavos = value.substring(value.length() - 3);
            value = (negative ? "-" : "") + "<big>" + inteiro + "</big>" + centavos;
        }

        return value;
    }

    public String getRawText() {
        return rawText;
    }

    public void setRawText(String text) {
        rawText = text;
    }

    public double getValor() {
        return valor;
    }

    /**
     * Sets the sign flag so later typing keeps it. In currency mode setText also fires the
     * watcher, which re-parses the formatted digits and calls the listener, so one call can notify
     * the listener twice.
     */
    public void setValor(double valor) {
        this.valor = valor;
        negative = valor < 0;
        String value = formatValue(valor);
        if (valor == 0) {
            this.setText("");
            this.setHint(Html.fromHtml(value));
        } else {
            this.setText(Html.fromHtml(value));
        }
        if (getOnValueChangedListener() != null) {
            getOnValueChangedListener().onValueChanged(this, valor);
        }
    }

    public void setWithSymbol(boolean withSymbol) {
        this.withSymbol = withSymbol;
    }

    public void setCurrency(boolean currency) {
        this.currency = currency;
    }

    public void setOnValueChangedListener(OnValueChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }

    public void setNegativeEnabled(boolean negativeEnabled) {
        this.negativeEnabled = negativeEnabled;
    }

    public interface OnValueChangedListener {

        void onValueChanged(MfEditText editText, double value);

    }
}
