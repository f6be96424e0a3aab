/*
 * Keeps boolean preferences in a static map guarded by the class lock, reading Prefs only on the
 * first request for a key or after clear/refresh.
 */
package cicero.minhasfinancas.application;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache em memória das preferências lidas com frequência (por exemplo nas linhas das listas).
 * clear()/refresh() descartam o cache para que a próxima leitura volte às preferências.
 */
public final class PrefsAppCache {

    /**
     * Once a key is cached, later calls return that value even when they pass a different default.
     */
    private static final Map<String, Object> cache = new HashMap<>();

    private PrefsAppCache() {
    }

    public static synchronized boolean getBoolean(String key, boolean defaultValue) {
        Object value = cache.get(key);
        // A missing entry (null) is not a Boolean, so it triggers the read from Prefs.
        if (!(value instanceof Boolean)) {
            value = Prefs.getBoolean(key, defaultValue);
            cache.put(key, value);
        }
        return (Boolean) value;
    }

    public static synchronized void clear() {
        cache.clear();
    }

    public static synchronized void refresh() {
        clear();
    }
}
