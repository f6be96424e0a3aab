/*
 * Holds the current Profile and its id, plus counts of all profiles and of active ones, all loaded
 * through the Profiles DAL. Each method that changes profiles works through a Profiles instance
 * and then calls updateCounts. Changes are announced through BroadcastManager and EventBus events
 * posted on the app handler. The backup mode mirrors the "backup_mode" preference.
 */
package cicero.minhasfinancas.manager;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.dal.Profiles;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.finances.ApplicationUtil;

import com.pixplicity.easyprefs.library.Prefs;

import org.greenrobot.eventbus.EventBus;

public class ProfileManager {
    private Profile currentProfile;
    private int profileCount;
    private int activeProfileCount;
    /**
     * -1 means no profile is loaded; getProfileId reloads while it stays -1.
     */
    private int profileId = -1;
    /**
     * Mirrors the "backup_mode" preference (default 1); setBackupMode writes both.
     */
    private int backupMode = 1;

    private static ProfileManager instance;

    private ProfileManager() {
        loadProfile();
        backupMode = Prefs.getInt("backup_mode", 1);
    }

    public static ProfileManager getInstance() {
        if (instance == null) {
            // The lock has no second null check inside it.
            synchronized (ProfileManager.class) {
                instance = new ProfileManager();
            }
        }
        return instance;
    }

    private void notifyProfileChanged(Profile oldProfile) {
        BroadcastManager
                .getInstance()
                .sendProfileChanged(null);
        // Carries both the outgoing and the incoming profile; changeProfileDelayed runs this on
        // the app handler.
        EventBus.getDefault().post(new ProfileChangeEvent(oldProfile, this.currentProfile));
    }

    private void loadProfile() {
        try {
            Profiles profiles = new Profiles();
            // Any exception is swallowed, leaving currentProfile null and profileId at its
            // previous value.
            currentProfile = profiles.findCurrent();
            updateCounts(profiles);
            profiles.dispose();
            // The id is updated only when a current profile is found.
            if (currentProfile != null)
                profileId = currentProfile.getProfileId();
        } catch (Exception ex) {

        }
    }

    @WorkerThread
    public void saveProfile(@NonNull Profile profile) throws Exception {
        try {
            // The app is marked inactive while the profile and its defaults are written and
            // reactivated in finally; exceptions still reach the caller.
            App.getInstance().setActive(false);
            Profiles profiles = new Profiles();
            profiles.insert(profile);
            updateCounts(profiles);
            profiles.dispose();
            // Defaults are created for whatever id the profile holds after insert.
            DatabaseUpdater.createDefaultExpenseCategories(profile.getProfileId(), true);
            DatabaseUpdater.createDefaultIncomeCategories(profile.getProfileId(), true);
            DatabaseUpdater.createDefaultAccountCategories(profile.getProfileId(), true);
            DatabaseUpdater.createGeneralBudgets(profile.getProfileId());
        } finally {
            App.getInstance().setActive(true);
        }
    }

    public void changeProfile(@NonNull Profile profile) {
        changeProfileDelayed(profile, 0);
    }

    /**
     * The switch is stored and persisted at once on the calling thread; only the notification
     * waits millis on the app handler.
     */
    public void changeProfileDelayed(@NonNull Profile profile, long millis) {
        Profile oldProfile = currentProfile;
        currentProfile = profile;
        profileId = currentProfile.getProfileId();
        Profiles profiles = new Profiles();
        profiles.setCurrent(currentProfile.getProfileId());
        updateCounts(profiles);
        profiles.dispose();
        // Formatters are reset so that later formatting is rebuilt after the profile change.
        NumberUtil.resetFormatters();

        App.getInstance().getHandler().postDelayed(() -> {
            notifyProfileChanged(oldProfile);
        }, millis);
    }

    @WorkerThread
    public void deleteProfile(int profileId) {
        Profiles profiles = new Profiles();
        // The row goes first, then ApplicationUtil removes the profile's data; the current profile
        // is not changed here.
        profiles.deleteById(profileId);
        updateCounts(profiles);
        profiles.dispose();
        ApplicationUtil.deleteProfileData(profileId, false, false, false);
    }

    public Profile getProfile() {
        if (currentProfile == null)
            reloadProfile();
        return currentProfile;
    }

    /**
     * While no profile exists, every call reloads from the database.
     */
    public int getProfileId() {
        if (this.profileId == -1) {
            this.reloadProfile();
        }
        return this.profileId;
    }

    public String getProfileKey(String key) {
        // The original profile uses the bare key and others get their id appended: key "x" for
        // profile 7, when 7 is not the original, becomes "x7".
        if (this.getProfileId() == Prefs.getInt("original_profile", -1))
            return key;
        return key + this.getProfileId();
    }

    public int getProfileCount() {
        return this.profileCount;
    }

    public int getActiveProfileCount() {
        return this.activeProfileCount;
    }

    public int getBackupMode() {
        return backupMode;
    }

    public void reloadProfile() {
        this.loadProfile();
    }

    public void setBackupMode(int mode) {
        this.backupMode = mode;
        Prefs.putInt("backup_mode", mode);
    }

    @WorkerThread
    public void updateProfileStatus(@NonNull Profile profile) {
        Profiles profiles = new Profiles();
        // Active profiles are unarchived and inactive ones archived, so the stored state follows
        // the flag on the object.
        if (profile.isActive())
            profiles.unarchive(profile.getProfileId());
        else
            profiles.archive(profile.getProfileId());
        updateCounts(profiles);
        profiles.dispose();

        App.getInstance().getHandler().post(() -> EventBus.getDefault().post(new ProfileStatusChangedEvent(profile)));
    }

    /**
     * With null it opens and disposes its own Profiles; otherwise the caller keeps ownership and
     * must dispose it.
     */
    public void updateCounts(Profiles profiles) {
        if (profiles == null) {
            profiles = new Profiles();
            this.profileCount = profiles.getAllProfiles().size();
            this.activeProfileCount = profiles.getProfiles(true).size();
            profiles.dispose();
        } else {
            this.profileCount = profiles.getAllProfiles().size();
            this.activeProfileCount = profiles.getProfiles(true).size();
        }
    }

    /**
     * Posted by notifyProfileChanged with the previous and the new profile.
     */
    public static class ProfileChangeEvent {
        public final Profile previousProfile;
        public final Profile newProfile;

        public ProfileChangeEvent(Profile previousProfile, Profile newProfile) {
            this.previousProfile = previousProfile;
            this.newProfile = newProfile;
        }
    }

    public static class ProfileAddedEvent {
        public final Profile profile;

        public ProfileAddedEvent(Profile profile) {
            this.profile = profile;
        }
    }

    /**
     * Posted by updateProfileStatus after the archive state changes.
     */
    public static class ProfileStatusChangedEvent {
        public final Profile profile;

        public ProfileStatusChangedEvent(Profile profile) {
            this.profile = profile;
        }
    }

    public static class ProfileDeletedEvent {
        public final Profile profile;

        public ProfileDeletedEvent(Profile profile) {
            this.profile = profile;
        }
    }

    public static class ProfileLicenseChangedEvent {
        public final int profileId;

        public ProfileLicenseChangedEvent(int profileId) {
            this.profileId = profileId;
        }
    }

    /**
     * Aliases of getProfileId and getProfile follow.
     */
    public int getCurrentProfileId() {
        return getProfileId();
    }

    public int getActiveProfileId() {
        return getProfileId();
    }

    public Profile getCurrentProfile() {
        return getProfile();
    }
}
