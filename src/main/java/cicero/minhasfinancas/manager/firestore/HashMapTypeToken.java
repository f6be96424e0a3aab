/*
 * Gson type token for reading JSON into a HashMap of String keys to Object values.
 */
package cicero.minhasfinancas.manager.firestore;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class HashMapTypeToken extends TypeToken<HashMap<String, Object>> {
}
