/*
 * EditText that can use a digital font and, in currency mode, reformats every edit into a money
 * amount. init reads the XML attributes once, sets the input type, shows zero and attaches a
 * TextWatcher. The watcher strips the text to digits, treats them as cents, applies a sticky
 * negative sign, rewrites the formatted text and puts the caret at the end. valor, isNegative and
 * rawText are shared between the watcher and setValor. setCurrency, setNegativeEnabled and
 * setWithSymbol after construction do not re-run init.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;

/**
 * Componente EditText personalizado com suporte a campos de valores monetários
 * e à fonte digital.
 */

public class RobotoEditText extends EditText {

    private boolean currency;
    private boolean fontDigital;

    /**
     * Last parsed amount, negative when the sign is applied.
     */
    private double valor = 0;
    /**
     * Amount before the latest edit; used only to notice a drop to zero.
     */
    private double valorAntes = 0;
    private boolean withSymbol = true;
    /**
     * Digits of the latest edit only, "0" when empty or too long.
     */
    private String rawText = "";
    /**
     * Once set by a typed minus it stays set until the amount drops to zero or setValor is called.
     */
    private boolean isNegative = false; //true só se o valor for negativo
    /**
     * Always true while init runs, so the signed input type is the one chosen there.
     */
    private boolean negativeEnabled = true;

    public RobotoEditText(Context context) {
        super(context);

        init(null);
    }

    public RobotoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RobotoEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        setLongClickable(false);
        setTextColor(getResources().getColor(R.color.grey_600));

        if (attrs != null) {
            // Only attributes present in the XML are visited: index 0 sets currency, 1 withSymbol
            // and 3 fontDigital, and any other index is ignored.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RobotoEditText);
            final int N = a.getIndexCount();
            for (int i = 0; i < N; ++i) {
                int attr = a.getIndex(i);
                switch (attr) {
                    case 0:
                        this.currency = a.getBoolean(attr, false);
                        break;
                    case 1:
                        this.withSymbol = a.getBoolean(attr, true);
                        break;
                    case 3:
                        this.fontDigital = a.getBoolean(attr, false);
                        break;
                }
            }
            // The TypedArray is returned to the system once the values are copied into fields.
            a.recycle();
        }

        if(!isInEditMode()) {

            if(fontDigital) {
                Typeface tf = Typeface.createFromAsset(App.getAppContext().getAssets(), "Fonts/digital.ttf");
                setTypeface(tf);
            }

            if(currency) {
                //só irá setar um valor por padrão quando for do tipo dinheiro

                if(negativeEnabled)
                    setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                else setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                // Shown before the watcher is attached, so this first text is not reparsed.
                setValor(0d);

                this.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // setText below would fire this watcher again, so it is detached while the
                        // text is rewritten and attached again at the end.
                        removeTextChangedListener(this);

                        // --- permitir apenas um sinal negativo
                        if(isNegative == false && negativeEnabled)
                            isNegative = s.toString().contains("-");

                        // Separators, symbols and the minus sign are all removed, for example
                        // "-12.34" becomes "1234".
                        rawText = s.toString().replaceAll("[^0-9]", "");

                        rawText = (rawText.equals("") ? "0" : rawText);

                        // Up to 10 digits are kept; an 11th digit resets the amount to 0 instead
                        // of growing past 99999999.99.
                        if(rawText.length() >= 11) { //Qtd suportada: ate 10 digitos
                            rawText = "0";
                        }

                        valorAntes = valor;
                        // The digits are read as cents: "1234" gives 12.34, and typing 5 after it
                        // gives "12345", so 123.45.
                        valor = Double.parseDouble(rawText) / 100d;

                        // Clearing the amount, for example from 0.05 to 0, drops the negative
                        // mode, so the next digits start positive.
                        if(valorAntes != 0 && valor == 0)
                            isNegative = false;

                        if(isNegative && negativeEnabled)
                            valor = valor * -1d;

                        String formated;
                        // Negative amounts are formatted from their absolute value with a minus in
                        // front and shown in red; others go back to grey.
                        if(valor < 0) {
                            formated = "-" + (withSymbol ? App.formatNumberCurrency(valor * -1) : App.formatNumberCurrencyNoSimbol(valor * -1) );
                            setTextColor(getResources().getColor(R.color.vermelho2_flat));
                        } else {
                            setTextColor(getResources().getColor(R.color.grey_600));
                            formated = withSymbol ? App.formatNumberCurrency(valor) : App.formatNumberCurrencyNoSimbol(valor);
                        }

                        setText(formated);
                        // The caret goes to the end so each new digit is appended on the right.
                        setSelection(formated.length());
                        Log.i("VALOR_FORM", formated);
                        Log.i("VALOR_STR", s.toString());

                        addTextChangedListener(this);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {}
                });

            }
        }
    }

    public double getValor() {
        return valor;
    }

    /**
     * isNegative follows the sign given. In currency mode, after init, setText runs the watcher,
     * which reparses this text and keeps the sign through isNegative.
     */
    public void setValor(double valor) {
        this.valor = valor;
        isNegative = valor < 0;
        setText(withSymbol ? App.formatNumberCurrency(valor) : App.formatNumberCurrencyNoSimbol(valor));
    }

    public boolean isCurrency() {
        return currency;
    }

    public boolean isWithSymbol() {
        return withSymbol;
    }

    /**
     * Affects only later formatting; the text already shown is not rewritten.
     */
    public void setWithSymbol(boolean withSymbol) {
        this.withSymbol = withSymbol;
    }

    public void setCurrency(boolean currency) {
        this.currency = currency;
    }

    public String getRawText() {
        return rawText;
    }

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    public boolean isNegativeEnabled() {
        return negativeEnabled;
    }

    /**
     * The input type was fixed in init, so a later change only affects whether the watcher applies
     * a minus sign.
     */
    public void setNegativeEnabled(boolean negativeEnabled) {
        this.negativeEnabled = negativeEnabled;
    }
}
