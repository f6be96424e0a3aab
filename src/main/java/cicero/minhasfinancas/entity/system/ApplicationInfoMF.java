/*
 * An empty serializable type that carries no fields or methods.
 */
package cicero.minhasfinancas.entity.system;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class ApplicationInfoMF implements Serializable {
}
