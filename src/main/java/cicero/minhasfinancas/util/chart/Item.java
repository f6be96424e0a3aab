/*
 * Holds one chart point: a label, a float value and its position index, all set by the
 * constructor.
 */
package cicero.minhasfinancas.util.chart;

import java.util.Date;

public class Item {

    /**
     * Both dates stay null unless their setters are called, because the constructor does not set
     * them.
     */
    private Date startDate;
    private Date endDate;
    private String label;
    private float value;
    private int index;

    public Item(String label, float value, int index) {
        this.label = label;
        this.value = value;
        this.index = index;
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getIndex() {
        return index;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getLabel() {
        return label;
    }

    public float getValue() {
        return value;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

}
