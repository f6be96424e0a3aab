/*
 * Plain mutable data holder for one bar. BarGraph reads its color, name, value and value text when
 * drawing.
 */
package cicero.minhasfinancas.chart.holo;

/**
 * Uma barra do {@link BarGraph}: nome, cor e valor.
 */
public class Bar {

    private int color;
    private String name;
    private double value;

    public Bar() {
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * Texto do valor escrito sobre a barra
     */
    public String getValueString() {
        // Uses the default double text, so 12 prints as "12.0", with no locale or currency
        // formatting.
        return String.valueOf(value);
    }
}
