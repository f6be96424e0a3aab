package cicero.minhasfinancas.entity.system;

import java.io.Serializable;

/**
 * An empty serializable type that carries no fields or methods.
 */
@SuppressWarnings("ALL")
public class MfToken implements Serializable {
}
