/*
 * Handles Firebase Cloud Messaging data messages by the value of their "command" key, and stores
 * refreshed messaging tokens. A command can show a targeted notification, start license
 * validation, change the profile limit and archive profiles beyond it, clear the app lock
 * credentials, or announce a newer version. The work runs on the thread that delivers the message,
 * while every notification it shows is posted to the main looper. A message with no command or an
 * unknown one is ignored.
 */
package cicero.minhasfinancas.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.controllers.ValidarLicencaController;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.dal.Profiles;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.manager.firestore.collections.base.BaseCollection;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pixplicity.easyprefs.library.Prefs;

import org.greenrobot.eventbus.EventBus;

public class FcmService extends FirebaseMessagingService {

    /**
     * Shows the title, message and long_message fields as given; a missing key passes null.
     */
    private void showNotification(RemoteMessage remoteMessage) {
        NotificationManager
                .getInstance()
                .showSimpleNotification(getApplicationContext(),
                        remoteMessage.getData().get("title"),
                        remoteMessage.getData().get("message"),
                        remoteMessage.getData().get("long_message"));
    }

    private void showNewProfileNotification(String title) {
        NotificationManager
                .getInstance()
                .showSimpleNotification(getApplicationContext(),
                        title, "Você agora tem mais um perfil liberado",
                        "Um novo perfil está disponível para uso e você agora pode ter mais um controle financeiro no mesmo app. Show!");
    }

    private void showNewVersionNotification(String title) {
        NotificationManager
                .getInstance()
                .showAppUpdateAvailable(getApplicationContext(),
                        title);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        String command = remoteMessage.getData().get("command");
        if(command == null) return;

        switch (command) {
            case "notification":
                // Only when the idioma string resource is "pt" is the notification considered;
                // otherwise it is dropped.
                if(getApplicationContext().getString(R.string.idioma).equals("pt")) {
                    String userKind = remoteMessage.getData().get("user_kind");
                    // An absent user_kind targets everyone; "pro" shows only when
                    // FeaturesAccess.isProEnabled() is true, "free" only when it is false, and any
                    // other value shows nothing.
                    if (userKind == null) {
                        userKind = "all";
                    }
                    if (userKind.equals("all") ||
                            (userKind.equals("pro") && FeaturesAccess.isProEnabled()) ||
                            (userKind.equals("free") && !FeaturesAccess.isProEnabled())) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> showNotification(remoteMessage));
                    }
                }
                break;
            case "validation":
                new ValidarLicencaController(getApplicationContext()).validateLicense();
                break;
            case "update_profile_count":
                String profiles = remoteMessage.getData().get("profiles");
                // Applied only for a non-empty profiles value; a non-numeric one makes
                // Long.parseLong throw NumberFormatException, and the (int) cast keeps only the
                // low 32 bits of larger numbers.
                if(!TextUtils.isEmpty(profiles)) {
                    long amount = Long.parseLong(profiles);
                    // The previous limit decides afterwards whether to announce a new profile or
                    // cancel that notification.
                    int oldAmount = ProfileManager.getInstance().getBackupMode();
                    ProfileManager.getInstance().setBackupMode((int) amount);

                    // More active profiles than allowed archives the surplus: with a limit of 2
                    // and 4 active, toBlock is 2, so the first two eligible profiles in list order
                    // are archived.
                    if(ProfileManager.getInstance().getBackupMode() < ProfileManager.getInstance().getActiveProfileCount()) {
                        Profiles profilesDao = new Profiles();
                        int oldProfile = Prefs.getInt("original_profile", -1);
                        int toBlock = ProfileManager.getInstance().getActiveProfileCount() - ProfileManager.getInstance().getBackupMode();
                        for (Profile profile : profilesDao.listActiveProfiles()) {
                            if(toBlock <= 0) break;
                            // Already archived profiles and the one stored as original_profile are
                            // never archived here; with no stored value the key reads -1.
                            if (profile.isArchived() || profile.getProfileId() == oldProfile) {
                                continue;
                            }
                            profilesDao.archive(profile.getProfileId());
                            toBlock--;
                            // If the archived profile was the current one, the app switches to the
                            // original profile.
                            if(profile.isCurrent()) {
                                ProfileManager.getInstance().changeProfile(profilesDao.findById(oldProfile));
                            }
                        }
                        ProfileManager.getInstance().updateCounts(profilesDao);
                        profilesDao.dispose();
                    }

                    // Posted on every applied update, whether the limit went up, down or stayed
                    // the same.
                    EventBus.getDefault().post(
                            new ProfileManager.ProfileLicenseChangedEvent(ProfileManager.getInstance().getBackupMode()));

                    // Only a strictly higher limit shows the notification; an equal or lower one
                    // cancels the notification with this fixed id.
                    if (oldAmount < ProfileManager.getInstance().getBackupMode()) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> showNewProfileNotification("Novo Perfil Liberado"));
                    } else {
                        NotificationManager.getInstance().cancelNotification(-551453304);
                    }
                }
                break;
            case "remove_pin":
                Preferencias preferencias = new Preferencias();
                // Clears the stored password and credentials, turns login off on the in-memory
                // preference, saves and reloads it, and mirrors the off state in the LOGIN_ATIVO
                // Prefs key.
                preferencias.savePassword("", true);
                preferencias.saveCredentials("", "");
                App.getInstance().getPreferencia().setLoginAtivo(false);
                preferencias.savePreferencia(App.getInstance().getPreferencia());
                App.getInstance().loadPreferencia();
                preferencias.dispose();
                Prefs.putBoolean("LOGIN_ATIVO", false);
                break;
            case "new_version":
                String versionName = remoteMessage.getData().get("version_name");
                String versionCode = remoteMessage.getData().get("version_code");
                if(versionCode != null && !versionCode.isEmpty()) {
                    // Compared as integers: "463" shows the update notice with version_name as its
                    // title, "462" or lower does nothing, and a non-numeric code throws
                    // NumberFormatException.
                    if(462 < Integer.parseInt(versionCode)) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> showNewVersionNotification(versionName));
                    }
                }
                break;
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // Saved under firestore_token in the same "firestore" preferences file that BaseCollection
        // reads.
        SharedPreferences preferences = App.getInstance().getSharedPreferences("firestore", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("firestore_token", token);
        editor.apply();
        BaseCollection.readFirestoreToken();
    }
}
