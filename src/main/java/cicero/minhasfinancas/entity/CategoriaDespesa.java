package cicero.minhasfinancas.entity;

import com.google.gson.annotations.Expose;

/**
 * Expense category that adds a persisted flag.
 */
public class CategoriaDespesa extends CategoriaBase {

    @Expose
    private boolean naoMostrarOrcamentos;

    public boolean isNaoMostrarOrcamentos() {
        return naoMostrarOrcamentos;
    }

    public void setNaoMostrarOrcamentos(boolean naoMostrarOrcamentos) {
        this.naoMostrarOrcamentos = naoMostrarOrcamentos;
    }

    private int registros;

    public int getRegistros() {
        return registros;
    }

    public void setRegistros(Integer registros) {
        this.registros = registros != null ? registros : 0;
    }

    // Other names the callers use for the members above and inherited ones.

    public boolean isSemOrcamento() {
        return isNaoMostrarOrcamentos();
    }

    public void setSemOrcamento(boolean semOrcamento) {
        setNaoMostrarOrcamentos(semOrcamento);
    }

    public boolean isNotDash() {
        return isNaoConsiderarTopCategorias();
    }

    public void setNotDash(Boolean notDash) {
        setNaoConsiderarTopCategorias(notDash != null && notDash);
    }

    public double getValorEfetivado() {
        return getValorPrincipal();
    }

    public void setValorEfetivado(double valorEfetivado) {
        setValorPrincipal(valorEfetivado);
    }

    public double getValorPendente() {
        return getValorSecundario();
    }

    public void setValorPendente(double valorPendente) {
        setValorSecundario(valorPendente);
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
