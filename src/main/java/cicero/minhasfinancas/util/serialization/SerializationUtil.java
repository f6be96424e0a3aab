/*
 * Builds one process-wide Gson lazily on first request. It writes only @Expose-annotated fields,
 * emits nulls explicitly and handles Date through the UTC adapter.
 */
package cicero.minhasfinancas.util.serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class SerializationUtil {

    private static Gson gson;

    public static Gson getGson() {

        if (gson == null) {
            final GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new GsonUtcDateAdapter());
            builder.excludeFieldsWithoutExposeAnnotation();
            builder.serializeNulls();
            gson = builder.create();
        }

        return gson;
    }

}
