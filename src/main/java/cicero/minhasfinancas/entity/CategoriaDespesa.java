/*
 * Expense category that adds a flag to hide budgets and a record count. setNotDash and isPadrao
 * both work on the inherited naoConsiderarTopCategorias flag, so they describe the same stored
 * value.
 */
package cicero.minhasfinancas.entity;

import com.google.gson.annotations.Expose;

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
        // A null count, such as a missing database value, becomes 0 instead of failing on
        // unboxing.
        this.registros = registros != null ? registros : 0;
    }

    public void setNotDash(Boolean notDash) {
        setNaoConsiderarTopCategorias(notDash != null && notDash);
    }

    /** The category dialog's "summary" box: a "padrão" category stays out of the top categories (not_dash). */
    @Override
    public boolean isPadrao() {
        return isNaoConsiderarTopCategorias();
    }
}
