/*
 * Plain serializable holder for one OFX transaction, filled by OFXImport.parse through its
 * setters.
 */
package cicero.minhasfinancas.util.ofx;

import java.io.Serializable;
import java.util.Date;

/**
 * Lançamento lido de um extrato OFX. O valor é sempre positivo; income diz se é um crédito.
 */
public class Transacao implements Serializable {

    /**
     * FITID of the transaction, or null when the block had none.
     */
    private String id;
    private String type;
    private String name;
    private String memo;
    /**
     * Null when DTPOSTED is missing or does not start with eight digits.
     */
    private Date date;
    /**
     * Boxed, so it stays null until setAmount is called; parse always sets it.
     */
    private Double amount;
    /**
     * False by default; parse sets it to true only for amounts above zero.
     */
    private boolean income;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public boolean getIncome() {
        return income;
    }

    public void setIncome(boolean income) {
        this.income = income;
    }
}
