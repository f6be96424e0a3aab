/*
 * Implements the keypad calculator. Digits build the current number as text in input. An operator
 * key moves that number into accumulator and stores the operation. calculate combines the two,
 * rounds to two decimals and writes the result back into input as the new current number. Pressing
 * a second operator first runs the pending one, so 12 + 3 − evaluates to 15 and keeps it as the
 * first operand. The text always uses a dot; only the display swaps in the device separator.
 */
package cicero.minhasfinancas.util;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Calculadora do teclado de valores: guarda o número digitado, a operação pendente e o primeiro
 * operando. O texto mostrado usa o separador decimal do aparelho.
 */
public class Calculator {

    private static final int MAX_DIGITS = 12;

    private enum Operation { NONE, PLUS, MINUS, MULTIPLY, DIVIDE }

    private final char decimalSeparator;
    private StringBuilder input = new StringBuilder();
    private BigDecimal accumulator = null;
    private Operation operation = Operation.NONE;
    private BigDecimal result = BigDecimal.ZERO;
    /** Depois do "=", um novo dígito começa outro número. */
    private boolean calculado = false;

    public Calculator(Context context) {
        decimalSeparator = new DecimalFormatSymbols().getDecimalSeparator();
    }

    public void setValue(double value) {
        clear();
        // Rounds to cents and drops trailing zeros, so 12.345 becomes 12.35 and 10.0 becomes 10.
        result = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        input.append(result.toPlainString());
    }

    public void appendDigit(int digit) {
        if (calculado) {
            input.setLength(0);
            calculado = false;
        }
        String current = input.toString();
        // Counts digits only, ignoring the dot and a minus sign that input gets when a negative
        // value is copied into it.
        if (current.replace(".", "").replace("-", "").length() >= MAX_DIGITS) return;
        // With "1.23" the length minus the dot index is 3, so a third decimal is refused; with
        // "1.2" it is 2, so one more digit is accepted.
        int dot = current.indexOf('.');
        // Até duas casas decimais
        if (dot >= 0 && current.length() - dot > 2) return;
        // Replaces a lone zero, so typing 5 after 0 gives 5 and not 05.
        if (current.equals("0")) input.setLength(0);
        input.append(digit);
    }

    public void dot() {
        if (calculado) {
            input.setLength(0);
            calculado = false;
        }
        if (input.indexOf(".") >= 0) return;
        if (input.length() == 0) input.append('0');
        input.append('.');
    }

    public void delete() {
        calculado = false;
        if (input.length() > 0) {
            input.deleteCharAt(input.length() - 1);
        } else if (operation != Operation.NONE) {
            // Apaga a operação e volta ao primeiro operando
            operation = Operation.NONE;
            if (accumulator != null) input.append(accumulator.stripTrailingZeros().toPlainString());
            accumulator = null;
        }
    }

    public void clear() {
        calculado = false;
        input.setLength(0);
        accumulator = null;
        operation = Operation.NONE;
        result = BigDecimal.ZERO;
    }

    public void plus() {
        setOperation(Operation.PLUS);
    }

    public void minus() {
        setOperation(Operation.MINUS);
    }

    public void multiply() {
        setOperation(Operation.MULTIPLY);
    }

    public void divide() {
        setOperation(Operation.DIVIDE);
    }

    private void setOperation(Operation op) {
        calculado = false;
        // If an operation is pending and a second operand was typed, that operation runs first and
        // its result becomes the new first operand.
        if (operation != Operation.NONE && input.length() > 0) {
            calculate();
        }
        if (input.length() > 0) {
            accumulator = currentInput();
            input.setLength(0);
        } else if (accumulator == null) {
            accumulator = result;
        }
        operation = op;
    }

    private BigDecimal currentInput() {
        String text = input.toString();
        // An empty or incomplete entry counts as zero instead of making the BigDecimal constructor
        // throw.
        if (text.isEmpty() || text.equals(".") || text.equals("-")) return BigDecimal.ZERO;
        return new BigDecimal(text);
    }

    public boolean hasPendingOperation() {
        return operation != Operation.NONE;
    }

    /** Executa a operação pendente; o resultado passa a ser o número digitado. */
    public void calculate() {
        BigDecimal second = currentInput();
        BigDecimal first = accumulator != null ? accumulator : BigDecimal.ZERO;
        BigDecimal value;
        switch (operation) {
            case PLUS:
                value = first.add(second);
                break;
            case MINUS:
                value = first.subtract(second);
                break;
            case MULTIPLY:
                value = first.multiply(second);
                break;
            case DIVIDE:
                // Division by zero gives 0 instead of an ArithmeticException. Otherwise 10 digits
                // are kept before the two-decimal rounding below, so 10 ÷ 3 gives 3.33.
                value = second.signum() == 0 ? BigDecimal.ZERO : first.divide(second, 10, RoundingMode.HALF_UP);
                break;
            default:
                value = second;
                break;
        }
        value = value.setScale(2, RoundingMode.HALF_UP);
        result = value;
        accumulator = null;
        operation = Operation.NONE;
        input.setLength(0);
        input.append(value.stripTrailingZeros().toPlainString());
        // Marks the shown number as a result, so the next digit or dot starts a new number instead
        // of extending it.
        calculado = true;
    }

    public double getResult() {
        // With no pending operation the typed number is the answer; while one is pending, the last
        // computed result is returned, not the partial expression.
        if (operation == Operation.NONE) {
            return currentInput().setScale(2, RoundingMode.HALF_UP).doubleValue();
        }
        return result.doubleValue();
    }

    /** O resultado arredondado para inteiro. */
    public long getResultAsLong() {
        // Rounds half up on the double, so 2.5 gives 3 and −2.5 gives −2.
        return java.lang.Math.round(getResult());
    }

    public String getDisplayText() {
        StringBuilder text = new StringBuilder();
        // While an operation is pending the display reads "first symbol second", for example "12,5
        // + 3" when the device separator is a comma.
        if (accumulator != null && operation != Operation.NONE) {
            text.append(format(accumulator.stripTrailingZeros().toPlainString()));
            text.append(' ').append(symbol()).append(' ');
        }
        String current = input.toString();
        if (current.isEmpty() && text.length() == 0) current = "0";
        text.append(format(current));
        return text.toString();
    }

    private char symbol() {
        switch (operation) {
            case PLUS: return '+';
            case MINUS: return '-';
            case MULTIPLY: return '×';
            case DIVIDE: return '÷';
            default: return ' ';
        }
    }

    private String format(String number) {
        return number.replace('.', decimalSeparator);
    }
}
