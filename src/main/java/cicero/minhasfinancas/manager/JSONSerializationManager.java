/*
 * Builds a fresh Gson for each call from a shared date pattern plus every registered
 * TypeAdapterFactory. When a class has an entry in the exclusion maps, that strategy is added for
 * that conversion only. The maps are static and are created inside the first getInstance call, so
 * getInstance must run before createGsonBuilder, fromJson or toJson.
 */
package cicero.minhasfinancas.manager;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapterFactory;

import java.lang.reflect.Type;
import java.util.HashMap;

public class JSONSerializationManager {

    private static JSONSerializationManager instance;

    /**
     * Keyed by exact class: fromJson looks up the requested class and toJson looks up getClass(),
     * so a subclass does not pick up its parent's strategy.
     */
    private static HashMap<Type, ExclusionStrategy> deserializationExclusions;

    private static HashMap<Type, ExclusionStrategy> serializationExclusions;

    private static HashMap<Type, TypeAdapterFactory> typeAdapterFactories;

    private JSONSerializationManager() {
    }

    public static JSONSerializationManager getInstance() {
        if (instance == null) {
            synchronized (JSONSerializationManager.class) {
                // The three maps are created together with the instance, so existing entries are
                // lost only if this block runs again.
                instance = new JSONSerializationManager();
                deserializationExclusions = new HashMap<>();
                serializationExclusions = new HashMap<>();
                typeAdapterFactories = new HashMap<>();
            }
        }
        return instance;
    }

    public GsonBuilder createGsonBuilder() {
        GsonBuilder builder = new GsonBuilder();
        // Dates are written and parsed with seconds precision and no time zone or milliseconds.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        for (TypeAdapterFactory typeAdapterFactory : typeAdapterFactories.values()) {
            builder.registerTypeAdapterFactory(typeAdapterFactory);
        }
        return builder;
    }

    /**
     * Synchronized so the shared maps are read by one call at a time; each call creates its own
     * Gson.
     */
    public synchronized <T> T fromJson(String json, Class<T> classe) {
        GsonBuilder builder = createGsonBuilder();
        if (deserializationExclusions.containsKey(classe)) {
            builder.addDeserializationExclusionStrategy(deserializationExclusions.get(classe));
        }
        Gson gsonBuilder = builder.create();
        return gsonBuilder.fromJson(json, classe);
    }

    public synchronized String toJson(Object object) {
        GsonBuilder builder = createGsonBuilder();
        // Uses the runtime class, so a null object throws NullPointerException here.
        if (serializationExclusions.containsKey(object.getClass())) {
            builder.addSerializationExclusionStrategy(serializationExclusions.get(object.getClass()));
        }
        Gson gsonBuilder = builder.create();
        return gsonBuilder.toJson(object);
    }
}
