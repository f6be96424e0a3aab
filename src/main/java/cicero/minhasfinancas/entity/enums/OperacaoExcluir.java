package cicero.minhasfinancas.entity.enums;

/**
 * Constants to delete an account, card, recurrence or installment.
 * Possible values:
 *    . TODAS: All;
 *    . APENAS_INFORMADA: Only this one;
 *    . ATUAL_PROXIMAS: This and the next;
 *    . APENAS_NO_MES: Only at the month;
 *    . ARQUIVAR: Archive;
 *    . UNICA: Single;
 */
public enum OperacaoExcluir{
    /**
     * Only the names are used here, so the ordinal order carries no meaning in this file.
     */
    TODAS,
    APENAS_INFORMADA,
    ATUAL_PROXIMAS,
    APENAS_NO_MES,
    ARQUIVAR,
    UNICA;
}
