/*
 * Account category that adds flags to leave it out of the balance and the summary, and links a
 * ContaSaldo. getSaldo and setSaldo are aliases for contaSaldo. isPadrao and setPadrao both read
 * and write the inherited naoConsiderarTopCategorias flag, so "padrão" and "left out of top
 * categories" are one stored value. The default icon is 252.
 */
package cicero.minhasfinancas.entity;

import com.google.gson.annotations.Expose;

public class CategoriaConta extends CategoriaBase {

    @Expose
    private boolean naoConsiderarBalanco;
    @Expose
    private boolean naoConsiderarResumo;
    private ContaSaldo contaSaldo;

    public boolean isNaoConsiderarResumo() {
        return naoConsiderarResumo;
    }

    public boolean isNaoConsiderarBalanco() {
        return naoConsiderarBalanco;
    }

    public ContaSaldo getContaSaldo() {
        return contaSaldo;
    }

    public void setNaoConsiderarBalanco(boolean naoConsiderarBalanco) {
        this.naoConsiderarBalanco = naoConsiderarBalanco;
    }

    public void setNaoConsiderarResumo(boolean naoConsiderarResumo) {
        this.naoConsiderarResumo = naoConsiderarResumo;
    }

    public void setContaSaldo(ContaSaldo contaSaldo) {
        this.contaSaldo = contaSaldo;
    }

    @Override
    public int getDefaultIconId() {
        return 252;
    }

    public ContaSaldo getSaldo() {
        return getContaSaldo();
    }

    public void setSaldo(ContaSaldo saldo) {
        setContaSaldo(saldo);
    }

    /** The category dialog's "summary" box: a "padrão" category stays out of the top categories (not_dash). */
    @Override
    public boolean isPadrao() {
        return isNaoConsiderarTopCategorias();
    }

    public void setPadrao(boolean padrao) {
        setNaoConsiderarTopCategorias(padrao);
    }
}
