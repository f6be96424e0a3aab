/*
 * Reads two device identifiers through the given context: the Settings.Secure ANDROID_ID and the
 * telephony device ID from TelephonyManager.
 */
package cicero.minhasfinancas.util.security;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceID {

    private Context context;

    public DeviceID(Context context) {
        this.context = context;
    }

    public String getAndroidID() {
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return android_id;
    }

    public String getDeviceID() {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the READ_PHONE_STATE permission and can return null without telephony.
        String deviceId = tm.getDeviceId();
        return deviceId;
    }
}
