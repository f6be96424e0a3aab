/*
 * Immutable event that carries one flag telling whether the balance should be blurred.
 */
package cicero.minhasfinancas.events.resumo;

public class BlurBalancePrefEvent {

    public final boolean blur;

    public BlurBalancePrefEvent(boolean blur) {
        this.blur = blur;
    }

}
