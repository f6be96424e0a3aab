/*
 * Ordered list of points plus the color and marker flag that LineGraph uses to draw one series.
 * Points keep their insertion order and are not sorted by x.
 */
package cicero.minhasfinancas.chart.holo;

import java.util.ArrayList;
import java.util.List;

/**
 * Linha do {@link LineGraph}: pontos ligados na ordem em que foram adicionados, numa cor.
 */
public class Line {

    private final List<LinePoint> points = new ArrayList<>();
    private int color;
    private boolean showPoints = true;

    public void addPoint(LinePoint point) {
        points.add(point);
    }

    public List<LinePoint> getPoints() {
        // Returns the live list, so changes to it change the line; the graph shows them on its
        // next redraw.
        return points;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getSize() - 1.
     */
    public LinePoint getPoint(int index) {
        return points.get(index);
    }

    public int getSize() {
        return points.size();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isShowingPoints() {
        return showPoints;
    }

    public void setShowingPoints(boolean showPoints) {
        this.showPoints = showPoints;
    }
}
