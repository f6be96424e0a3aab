/*
 * Mutable x/y pair in data units that LineGraph scales to screen coordinates. A change made after
 * adding the point only shows once the graph redraws.
 */
package cicero.minhasfinancas.chart.holo;

/**
 * Ponto de uma {@link Line}.
 */
public class LinePoint {

    private float x = 0;
    private float y = 0;

    public LinePoint() {
    }

    public LinePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
