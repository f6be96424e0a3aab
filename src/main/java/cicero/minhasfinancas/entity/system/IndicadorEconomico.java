/*
 * Holds three independent strings: a name, a value and a source. The value is kept as text, so any
 * formatting stays exactly as given.
 */
package cicero.minhasfinancas.entity.system;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class IndicadorEconomico implements Serializable {

    private String name, value, source;

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
