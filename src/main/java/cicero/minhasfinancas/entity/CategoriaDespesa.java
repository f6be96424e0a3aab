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
}
