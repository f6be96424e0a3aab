/*
 * Declares an empty interface with no methods for implementers to share.
 */
package cicero.minhasfinancas.util.dialog;

public interface OnEventListener {

}
