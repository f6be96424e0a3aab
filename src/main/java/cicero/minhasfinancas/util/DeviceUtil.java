/*
 * Declares an empty utility class that holds no members.
 */
package cicero.minhasfinancas.util;

public class DeviceUtil {

}
