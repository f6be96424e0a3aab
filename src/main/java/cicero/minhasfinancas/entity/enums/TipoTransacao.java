package cicero.minhasfinancas.entity.enums;

/** Transaction type enums. */
public enum TipoTransacao {
    /**
     * The order of the constants fixes their ordinals; code that stores ordinals depends on it.
     */
    DESPESA, RECEITA, TRANSFERENCIA, CONTA;
}
