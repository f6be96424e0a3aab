/*
 * Event type with no fields, so the constructor's flag is not stored and receivers can only match
 * on the type.
 */
package cicero.minhasfinancas.events.resumo;

public class ShowBalanceEvent {

    public ShowBalanceEvent(boolean show) {

    }
}
