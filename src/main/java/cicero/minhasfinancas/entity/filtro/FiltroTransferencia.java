package cicero.minhasfinancas.entity.filtro;

/**
 * Transfer filter that always forces type "N" whenever recurrence is set.
 */
public class FiltroTransferencia extends FiltroTransacoes {

    private boolean exclusive;

    @Override
    public void setRecurring(boolean recurring) {
        super.setRecurring(recurring);

        // Runs after the parent call, so "N" overrides any type set earlier.
        setType("N");
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }
}
