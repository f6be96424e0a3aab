/*
 * Resolves which profile a filter applies to.
 */
package cicero.minhasfinancas.util;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.manager.ProfileManager;

public class FiltroUtil {

    public static int resolveProfileId(@NonNull Filtro filtro) {
        // A filter without its own profile id falls back to the current profile held by the
        // ProfileManager singleton.
        return filtro.getProfileId() == null ? ProfileManager.getInstance().getProfileId() : filtro.getProfileId();
    }

    public static int getProfileId(@NonNull Filtro filtro) {
        return resolveProfileId(filtro);
    }
}
