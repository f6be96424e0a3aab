/*
 * Converts java.util.Date values to and from JSON strings for Gson with one second-precision
 * pattern that has no zone suffix and is read and written in UTC. Both directions share a single
 * formatter, so serialize and deserialize are synchronized on the adapter to keep concurrent Gson
 * calls from corrupting it.
 */
package cicero.minhasfinancas.util.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Gson serializer and deserializer for Java Date objects in UTC.
 *
 */
public class GsonUtcDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    // Iso8601 compliant format.
    private final DateFormat dateFormat;

    public GsonUtcDateAdapter() {
        // Milliseconds are dropped on output. On input, SimpleDateFormat's default lenient parsing
        // accepts out-of-range fields and ignores any text after the seconds.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));//Formats and parses dates in UTC
    }

    @Override
    public synchronized JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {

        return new JsonPrimitive(dateFormat.format(date));
    }

    @Override
    public synchronized Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        try {
            return dateFormat.parse(jsonElement.getAsString());
        } catch (ParseException e) {
            // Wrapping turns the checked ParseException into Gson's own exception type, so callers
            // of fromJson see a JsonParseException.
            throw new JsonParseException(e);
        }
    }
}
