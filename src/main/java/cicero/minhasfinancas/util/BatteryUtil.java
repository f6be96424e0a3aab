/*
 * Reads the device battery charge as an integer percentage from BatteryManager's capacity
 * property; getBatteryLevel is only another name for the same value.
 */
package cicero.minhasfinancas.util;

import android.content.Context;
import android.os.BatteryManager;

import androidx.annotation.NonNull;

public class BatteryUtil {

    public static int getBatteryCapacity(@NonNull Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static int getBatteryLevel(@NonNull Context context) {
        return getBatteryCapacity(context);
    }
}
