package cicero.minhasfinancas.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cicero.minhasfinancas.App;

/**
 * Has useful methods to check network connectivity
 */
public class NetworkUtil {

    /**
     * Get the network info
     */
    public static NetworkInfo getActiveNetwork() {
        // Needs App.getInstance() to be initialised first.
        ConnectivityManager connMgr =
                (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connMgr.getActiveNetworkInfo();
    }

    /**
     * Check if there is any connectivity
     */
    public static boolean isNetworkAvailable() {
        // Any failure while reading the system service counts as no connectivity.
        try {
            NetworkInfo info = getActiveNetwork();
            return info != null && info.isConnected() && info.isAvailable();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Check if there is any connectivity to a Mobile network
     */
    public static boolean isMobileConnected() {
        // Unlike isNetworkAvailable, exceptions here are not caught.
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }


    /**
     * Check if there is any connectivity to a Wifi network
     */
    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }
}
