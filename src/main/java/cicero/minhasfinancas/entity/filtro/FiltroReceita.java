package cicero.minhasfinancas.entity.filtro;

/**
 * Class with filter settings for incomes entity. It extends Filter class that has some common
 * filter settings for others entities.
 */
public class FiltroReceita extends FiltroTransacoes {

    private boolean showRegular;
    private boolean showExtra;

    /**
     * Turning recurring on sets type "N"; turning it off clears the type to null, dropping any
     * type set earlier.
     */
    @Override
    public void setRecurring(boolean recurring) {
        super.setRecurring(recurring);
        setType(recurring ? "N" : null);
    }

    public boolean isShowRegular() {
        return showRegular;
    }

    public void setShowRegular(boolean showRegular) {
        this.showRegular = showRegular;
    }

    public boolean isShowExtra() {
        return showExtra;
    }

    public void setShowExtra(boolean showExtra) {
        this.showExtra = showExtra;
    }

}
