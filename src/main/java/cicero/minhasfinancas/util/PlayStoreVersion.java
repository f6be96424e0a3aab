/*
 * Works out whether a newer build of the app is on the Play Store by scraping its listing page and
 * caching the result. checkForUpdates, meant for a worker thread, first loads the cached version
 * and check time from preferences. It fetches again only with a network, and only when forced,
 * when no check time is stored, or when a whole day has passed since the last check. The version
 * and timestamp are stored under "play_version" and "play_version_time", and isUpdateAvailable
 * compares the number after the last dot against a fixed code.
 */
package cicero.minhasfinancas.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.IOException;

import org.joda.time.Days;
import org.joda.time.LocalDateTime;
import org.jsoup.Jsoup;

public class PlayStoreVersion {
    private static PlayStoreVersion instance;
    private String storeVersion;
    private LocalDateTime lastCheckTime;

    private PlayStoreVersion() {
    }

    /**
     * Loads the store page with a desktop user agent and returns the own text of the eighth
     * element matching the CSS selector. A ".debug" package suffix is dropped so debug builds look
     * up the release listing, and an IOException returns null.
     */
    @WorkerThread
    private String fetchStoreVersion(Context context) {
        String newVersion = null;
        try {
            newVersion = Jsoup
                    .connect("https://play.google.com/store/apps/details?id=" + context.getPackageName().replace(".debug", ""))
                    .timeout(10000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get()
                    .select(".hAyfc .htlgb")
                    .get(7)
                    .ownText();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return newVersion;
    }

    /**
     * Creation is synchronized on the class, so concurrent first calls share one instance.
     */
    public static PlayStoreVersion getInstance() {
        synchronized (PlayStoreVersion.class) {
            if (instance == null) {
                instance = new PlayStoreVersion();
            }
            return instance;
        }
    }

    public String getStoreVersion() {
        return storeVersion;
    }

    /**
     * Takes the part after the last dot as the code: "1.4.470" gives 470. A string without dots is
     * parsed whole, and empty or non-numeric input gives -1.
     */
    public int getStoreVersionCode() {
        if (TextUtils.isEmpty(this.storeVersion)) {
            return -1;
        }
        String currentVersion = getStoreVersion();
        try {
            return Integer.parseInt(currentVersion.substring(currentVersion.lastIndexOf(".") + 1));
        } catch (Exception e) {
            return -1;
        }
    }

    public LocalDateTime getLastCheckTime() {
        return lastCheckTime;
    }

    /**
     * An unknown code is -1, so a failed or missing lookup never reports an update.
     */
    public boolean isUpdateAvailable() {
        return getStoreVersionCode() > 462;
    }

    /**
     * Reads the timestamp as a long and falls back to an int read when that fails; -1 from either
     * read clears the check time.
     */
    public void loadCachedVersion() {
        setStoreVersion(Prefs.getString("play_version", null));
        long timeInMilliSeconds;
        try {
            timeInMilliSeconds = Prefs.getLong("play_version_time", -1L);
        } catch (Exception exception) {
            try {
                timeInMilliSeconds = Prefs.getInt("play_version_time", -1);
            } catch (Exception intException) {
                FirebaseCrashlytics.getInstance().recordException(intException);
                timeInMilliSeconds = -1;
            }
        }
        if (timeInMilliSeconds != -1) {
            setLastCheckTime(new LocalDateTime(timeInMilliSeconds));
        } else {
            setLastCheckTime(null);
        }
    }

    /**
     * Tries the market: URI first and falls back to the web listing when no activity handles it.
     */
    public void openStore(@NonNull Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName().replace(".debug", ""))));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName().replace(".debug", ""))));
        }
    }

    public void setStoreVersion(String storeVersion) {
        this.storeVersion = storeVersion;
    }

    public void setLastCheckTime(LocalDateTime lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    @WorkerThread
    public void checkForUpdates(Context context, boolean ignoreDate) {
        this.loadCachedVersion();
        boolean hasNeverChecked = this.getLastCheckTime() == null;
        // daysBetween counts whole days, so 23 hours after the last check still gives 0 and the
        // fetch is skipped; with the last check in the past the result is negative, which still
        // counts as nonzero.
        boolean shouldCheckDate = !ignoreDate && this.getLastCheckTime() != null && Days.daysBetween(LocalDateTime.now(), this.getLastCheckTime()).getDays() != 0;// data diferente de 0 (hoje)

        if (ignoreDate || hasNeverChecked || shouldCheckDate) {
            if (NetworkUtil.isNetworkAvailable()) {
                this.setStoreVersion(fetchStoreVersion(context));

                // The fetched value is stored whatever it is, so a failed fetch overwrites the
                // cached version.
                Prefs.putString("play_version", this.getStoreVersion());

                // An empty result resets the time to -1, so the next call fetches again instead of
                // waiting a day.
                if (TextUtils.isEmpty(this.getStoreVersion())) {
                    Prefs.putLong("play_version_time", -1L);
                    this.setLastCheckTime(null);
                } else {
                    this.setLastCheckTime(LocalDateTime.now());
                    Prefs.putLong("play_version_time", this.getLastCheckTime().toDateTime().getMillis());
                }
            }
        }
    }
}
