/*
 * Base for the summary screens in the drawer; it decides which single startup dialog to show and
 * runs some checks in the background. After the views are bound, showStartupDialogs walks a
 * priority chain, with preference flags making each step one-shot: SMS permission prompt or change
 * log first, then Drive backup setup, then trial-period milestones, then pending backup error
 * notices. onPostCreate puts the summary fragment in the container. Every onResume starts a worker
 * thread for licence validation and may warn once about low battery on the light theme.
 */
package cicero.minhasfinancas.activity.menu;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.dialog.DialogPeriodoTesteApp;
import cicero.minhasfinancas.dialog.DialogPermissoesApp;
import cicero.minhasfinancas.fragment.menu.ResumoFragment_;
import cicero.minhasfinancas.manager.AppDirectoryManager;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.util.BatteryUtil;
import cicero.minhasfinancas.util.VersionUtil;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.util.security.ValidateLicencePro;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;

@SuppressLint(value = {})
@EActivity
public abstract class BaseResumoActivity
        extends BaseDrawerActivity {

    // Opens the system storage settings with request code 0; both arguments come from the dialog
    // button and are not used.
    private void openStorageSettings (DialogInterface paramDialogInterface, int paramInt) {
        Intent localIntent = new Intent("android.settings.INTERNAL_STORAGE_SETTINGS");
        startActivityForResult(localIntent, 0);
    }

    @Background
    void checkDriveBackupStatus () {
        // Runs off the UI thread, so every dialog and setupDriveBackup call is posted back with
        // runOnUiThread. A status of 0 shows the explanatory dialog first. Any other status
        // returns at once when a user is signed in, and with no user goes on only when the
        // preferences ask for setup. Example: status 2, no user and shouldSetupDriveBackup true
        // call setupDriveBackup directly, with no dialog.
        int m = getDriveBackupStatus();
        try {
            if ((m != 0) && (UserManager.getInstance().getCurrentUser() != null))
                return;
            Preferencias localPreferencias = new Preferencias();
            if ((m == 0) || (localPreferencias.shouldSetupDriveBackup())) {
                runOnUiThread(() -> {
                    if (m == 0) {
                        AlertDialog.Builder b = new AlertDialog.Builder(this);
                        b.setTitle(R.string.backups_visiveis_drive);
                        b.setMessage(R.string.backups_visiveis_drive_message);
                        b.setPositiveButton(R.string.continuar, (paramAnonymousDialogInterface, paramAnonymousInt) -> {
                            setupDriveBackup();
                        });
                        // Not cancelable, so the only way out is the continue button, which starts
                        // setupDriveBackup.
                        b.setCancelable(false);
                        b.show();
                    } else
                        setupDriveBackup();
                });
            }
            // Disposed after the check; the early return above comes before Preferencias is
            // created, so only this path needs it.
            localPreferencias.dispose();

        } catch (Exception e) {
            // Any failure is only recorded to Crashlytics, so the user sees nothing when the check
            // fails.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    @Override
    protected int getActionButtonColor () {
        return ThemeApplication.getColorFromAttr(this, R.attr.fabMainBackgroundTint);
    }

    @Override
    protected void refreshResumo () {
        super.refreshResumo();
        // Summary refreshes and permission changes both re-run the change-log check, so the log
        // can appear after a later refresh and not only at start.
        showChangeLogIfNeeded();
    }

    @Override
    protected void onPermissionsChanged (String[] permissions) {
        super.onPermissionsChanged(permissions);
        showChangeLogIfNeeded();
    }

    @Override
    public void onDrawerStateChanged (boolean isOpen, boolean isMoving) {
        // Drawer events can arrive before the drawer and its toggle exist; they are ignored until
        // both are set.
        if ((getDrawerLayout() == null) || (getDrawerToggle() == null))
            return;
        super.onDrawerStateChanged(isOpen, isMoving);
    }

    // Generates and stores the licence once for a signed-in user with pro access
    private void validateLicence() {

        // Runs on a worker thread started from each onResume. The validated flag is set before
        // saveLicence and the synced flag only after it returns, so an exception from saveLicence
        // leaves the licence marked validated but not synced.
        if (UserManager.getInstance().getCurrentUser() != null &&
                App.getInstance().getLicenceData() != null &&
                !TextUtils.isEmpty(App.getInstance().getLicenceData().getToken())) {

            if (FeaturesAccess.isProUser()) {
                if (!FeaturesAccess.isLicenceValidated()) {
                    ValidateLicencePro validateLicencePro = new ValidateLicencePro(BaseResumoActivity.this);

                    String email = UserManager.getInstance().getCurrentUser().getEmail();
                    String license = validateLicencePro.generateLicence(email, 0);

                    FeaturesAccess.setLicenceValidated(true);

                    App.getInstance().getLicenceData().saveLicence(license, email);

                    FeaturesAccess.setLicenceSynced(true);
                }
            }
        }
    }

    @CallSuper
    @AfterViews
    protected void showStartupDialogs() {
        // initViews runs before anything here touches views such as the month bar.
        initViews();

        if (ThemeApplication.isLightTheme())
            applyThemeColor(getActionButtonColor());

        // Only the chart summary screen gets a transparent month bar.
        if (this instanceof ResumoChartActivity) {
            getMonthView().setBarColor(ContextCompat.getColor(this, R.color.transparent));
        }

        boolean showDriveDialog;
        // The SMS prompt needs a Portuguese language and an unset "sms_permission_asked" flag. The
        // flag is set before the dialog shows, so the prompt is offered at most once.
        boolean showSmsPermissions = isLanguagePortuguese() && !Prefs.getBoolean("sms_permission_asked", false);

        // The SMS permission dialog is only offered on newer versions, taking the place of the change log
        if (VersionUtil.getInstance().isRecentVersion() && (!AppDirectoryManager.getInstance().hasDirectoryAccess() || showSmsPermissions)) {
            // On a recent version with missing directory access but SMS already asked, the Drive
            // step is allowed. When the SMS dialog is shown, it blocks every later dialog in this
            // pass.
            if (showSmsPermissions) {
                Prefs.putBoolean("sms_permission_asked", true);
                DialogPermissoesApp.newInstance(getSupportFragmentManager(), true).showDialog(getSupportFragmentManager());

                showDriveDialog = false;
            } else
                showDriveDialog = true;
        } else
            showDriveDialog = !showChangeLogIfNeeded();

        // On other versions showDriveDialog is true only when no change log was shown. The Drive
        // check runs only when the status is 0 and nothing earlier was shown; otherwise the trial
        // and backup notices are tried, and checkDriveBackupStatus re-reads the status on its
        // worker thread.
        if (showDriveDialog && (getDriveBackupStatus() == 0))
            checkDriveBackupStatus();
        else {
            boolean hasNotifiedTestPeriod = true;

            int daysLeft = FeaturesAccess.getTrialDaysLeft();

            // Each remaining-days milestone of the trial is announced only once
            if (showDriveDialog && (daysLeft > 0)) {
                // Example: with 5 days left and warn_test_period_5 unset, the flag is set and the
                // trial dialog shows. On a later start at 5 days the flag is already set, so the
                // chain falls to the last else and the backup notices get their turn. Values such
                // as 10 never match and go straight to those notices.
                if ((daysLeft == 15) && !Prefs.getBoolean("warn_test_period_15", false))
                    Prefs.putBoolean("warn_test_period_15", true);
                else if ((daysLeft == 5) && !Prefs.getBoolean("warn_test_period_5", false))
                    Prefs.putBoolean("warn_test_period_5", true);
                else if ((daysLeft == 4) && !Prefs.getBoolean("warn_test_period_4", false))
                    Prefs.putBoolean("warn_test_period_4", true);
                else if ((daysLeft == 3) && !Prefs.getBoolean("warn_test_period_3", false))
                    Prefs.putBoolean("warn_test_period_3", true);
                else if ((daysLeft == 2) && !Prefs.getBoolean("warn_test_period_2", false))
                    Prefs.putBoolean("warn_test_period_2", true);
                else if ((daysLeft == 1) && !Prefs.getBoolean("warn_test_period_1", false))
                    Prefs.putBoolean("warn_test_period_1", true);
                else
                    hasNotifiedTestPeriod = false;

                if (hasNotifiedTestPeriod)
                    DialogPeriodoTesteApp.newInstance(getSupportFragmentManager()).showDialog(getSupportFragmentManager());
            } else
                hasNotifiedTestPeriod = false;

            // The two backup notices are tried in order and each flag is cleared before its dialog
            // shows. At most one appears per call, so a quota notice waits for a later start when
            // the no-space flag is also set.
            if (!hasNotifiedTestPeriod) {
                if (Prefs.getBoolean("erro_backup_no_space", false)) {
                    Prefs.putBoolean("erro_backup_no_space", false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.problema_backup);
                    builder.setMessage(R.string.problema_backup_message);
                    builder.setPositiveButton(R.string.resolver, (paramAnonymousDialogInterface, i) -> openStorageSettings(paramAnonymousDialogInterface, i));
                    builder.setNegativeButton(R.string.depois, null);
                    builder.show();
                } else if (Prefs.getBoolean("storageQuotaExceeded", false)) {
                    Prefs.putBoolean("storageQuotaExceeded", false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.problema_backup);
                    builder.setMessage(R.string.erro_backup_google_drive_space);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                }
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);
        // Adds the summary fragment only when the container is empty, so a recreated activity
        // keeps its restored fragment instead of stacking a new one.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, ResumoFragment_.builder().build());
            transaction.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Licence work is moved off the UI thread and starts again on every resume.
        new Thread(() -> {
            validateLicence();
        }).start();

        try {
            // The low-battery offer needs the light theme and a level of 15 or less: 15 shows it
            // and 16 does not. The "warn_low_bat" flag set next is never cleared in this class, so
            // the offer appears once.
            if (ThemeApplication.isLightTheme() && !Prefs.getBoolean("warn_low_bat", false) && (BatteryUtil.getBatteryLevel(this) <= 15)) {
                Prefs.putBoolean("warn_low_bat", true);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.bateria_fraca));
                builder.setMessage(getString(R.string.mensagem_bateria_fraca));
                // The positive label joins the "theme" and "dark" strings with a space; choosing
                // it switches to the dark theme through applyDarkTheme.
                builder.setPositiveButton(getString(R.string.tema) + " " + getString(R.string.escuro), (paramAnonymousDialogInterface, paramAnonymousInt) -> applyDarkTheme(paramAnonymousDialogInterface, paramAnonymousInt));
                builder.setNegativeButton(R.string.depois, null);
                builder.show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void applyDarkTheme(DialogInterface paramDialogInterface, int paramInt) {
        ThemeApplication.setLightTheme(this, false);
    }

    @Override
    protected boolean isFabTintEnabled() {
        return true;
    }

    /**
     * Style applied over the month bar with the dark theme.
     */
    protected int getEstiloEscuro() {
        return getDarkThemeRes();
    }

    /**
     * Style applied over the month bar with the light theme.
     */
    protected int getEstiloClaro() {
        return getThemeRes();
    }

    /**
     * Tag of the summary's chart in this screen.
     */
    protected String getChartTag() {
        // The tag follows the runtime class, so each concrete screen gets a distinct tag.
        return getClass().getSimpleName();
    }
}
