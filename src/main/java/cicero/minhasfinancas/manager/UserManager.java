/*
 * Caches the signed-in User loaded through Preferencias, and getUser reloads while the cache is
 * null. saveUser persists the user, adjusts the app's preference record, updates the cache and
 * subscribes to a messaging topic derived from the email. setUser replaces only the cache.
 */
package cicero.minhasfinancas.manager;

import android.util.Log;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.entity.User;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pixplicity.easyprefs.library.Prefs;

public final class UserManager {
    private User user;
    private static UserManager instance;

    private UserManager() {
        // Load errors are reported rather than thrown, so user may remain null.
        loadUser();
    }

    public static UserManager getInstance() {
        if (instance == null)
            instance = new UserManager();
        return instance;
    }

    public User getUser() {
        if (user == null)
            loadUser();
        return user;
    }

    public void loadUser() {
        Preferencias pref = new Preferencias();
        try {
            user = pref.loadUser();
        } catch (Exception ex) {
            try {
                // Reporting is itself guarded so that a failure there cannot escape loadUser.
                FirebaseCrashlytics.getInstance().recordException(ex);
            } catch (Exception ignored) {

            }
        } finally {
            pref.dispose();
        }
    }

    public void saveUser(User user) {
        Log.d("UserManager", "saveUser: " + (user != null ? user.getEmail() : "null"));
        // The database is brought up to date before Preferencias writes to it.
        if (!DatabaseUpdater.isDatabaseUpdated())
            DatabaseUpdater.updateDatabaseIfNeeded();
        Preferencias pref = new Preferencias();
        pref.saveUser(user);
        if (user == null) {
            // On sign-out with premium access, the notification time and revenue hour are cleared
            // and the preference record is saved.
            if (FeaturesAccess.hasPremiumAccess()) {
                App.getInstance().getPreferencia().setNotificationTime(null);
                Prefs.putInt("HOUR_NOTIFICATION_REVENUES", 0);
                pref.savePreferencia(App.getInstance().getPreferencia());
            }
        } else {
            if (App.getInstance().getPreferencia() != null)
                App.getInstance().getPreferencia().setEmail(user.getEmail());
        }
        pref.dispose();
        this.user = user;
        if (user != null) {
            String username = user.getEmail().replaceAll("[^A-Za-z0-9]+", "");
            FirebaseMessaging.getInstance().subscribeToTopic(username);
        }
    }

    /** Troca o usuário da sessão, sem gravar. */
    public void setUser(User user) {
        this.user = user;
    }

    public User getCurrentUser() {
        return getUser();
    }

    public User getUsuario() {
        return getUser();
    }
}
