/*
 * Mutable bean for an account type, filled entirely through setters, with no constructor logic or
 * validation. It implements Serializable, so an instance can travel through Java serialization as
 * one object holding its name, color, default flag and total.
 */
package cicero.minhasfinancas.entity;

import java.io.Serializable;

/**
 * Account type of the old version (table tipos_ganho): name, color, whether it is the default
 * type, and the total of its accounts when listed with totals.
 */
public class TipoGanho implements Serializable {

    /**
     * Fixed version id, so serialized instances stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String nome;
    private int color;
    private boolean padrao;
    private double total;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isPadrao() {
        return padrao;
    }

    public void setPadrao(boolean padrao) {
        this.padrao = padrao;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    @Override
    public String toString() {
        // Returns only the name, so anything that renders the object through toString shows the
        // type's name; a type whose name was never set yields null here.
        return nome;
    }
}
