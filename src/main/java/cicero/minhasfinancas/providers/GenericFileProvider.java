/*
 * Subclasses androidx FileProvider unchanged, inheriting all of its behavior.
 */
package cicero.minhasfinancas.providers;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
