/*
 * Hosts a settings screen: subclasses supply the preference XML, title and analytics screen name,
 * and this base wraps the preference list in a toolbar layout, stores preferences in the "MFPrefs"
 * file and logs a screen view. Permission requests arrive as EventBus events, go through the
 * shared AndroidPermissionsManager, and come back split into granted and denied lists for the
 * overridable hooks. Document picking works the same way: createDocument launches the picker, and
 * onActivityResult turns the returned URI into a DocumentFile callback or a cancellation callback.
 * Registration with EventBus and the preference listener happens in onCreate and is undone in
 * onDestroy.
 */
package cicero.minhasfinancas.activity.configuracao;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.annotation.XmlRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.documentfile.provider.DocumentFile;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.manager.AppDirectoryManager;
import cicero.minhasfinancas.manager.android_permissions.AndroidPermissionRequestEvent;
import cicero.minhasfinancas.manager.android_permissions.AndroidPermissionsManager;
import cicero.minhasfinancas.util.FileUtils;
import cicero.minhasfinancas.util.UIUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class ConfiguracaoBaseActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set only in setContentView, so getRootView returns null until the content view has been set.
     */
    private ViewGroup rootView;
    private Toolbar toolbar;

    @XmlRes
    protected abstract int getPreferencesRes();

    @StringRes
    protected abstract int getTitleRes();

    protected abstract String getScreenName();

    protected String getSubtitle() {
        return "";
    }

    /**
     * Hook run when the permission explanation dialog is clicked; does nothing unless overridden.
     */
    protected void onPermissionDialogConfirmed() {
        // Empty
    }

    /**
     * Ignores which button was pressed and the dialog itself; any click routed here reaches
     * onPermissionDialogConfirmed.
     */
    private void onPermissionDialogClick(DialogInterface dialog, int which) {
        onPermissionDialogConfirmed();
    }

    @StyleRes
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Dark;
    }

    @StyleRes
    protected int getThemeRes() {
        return R.style.AppTheme;
    }

    protected void onFileSelectionCancelled() {
        // Empty
    }

    protected void onExportCancelled() {
        // Empty
    }

    protected void onFileSelected(DocumentFile docFile) {
        // Empty
    }

    protected void onExportFileSelected(DocumentFile exportFile) {
        // Empty
    }

    protected void onPreferenceSelected(Preference preference, String key) {
        // Empty
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating against a throwaway LinearLayout without attaching gives the root layout
        // params, and the real parent is the window set below.
        rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_preference, new LinearLayout(this), false);
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getTitleRes());
        UIUtils.setToolbarSubtitle(toolbar, getSubtitle());
        // The toolbar's navigation button closes the screen through finish().
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));

        if (ThemeApplication.isToolbarElevationEnabled()) {
            ViewCompat.setElevation(toolbar, 8f);
        }

        ViewGroup contentView = rootView.findViewById(R.id.content_wrapper);
        // The subclass layout is placed inside content_wrapper, so it sits below the toolbar
        // instead of replacing it.
        LayoutInflater.from(this).inflate(layoutResID, contentView, true);
        getWindow().setContentView(rootView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null URI from getResultUri, whatever the cause, is reported through the cancel hook
        // rather than the selection hook.
        if (requestCode == 311) {
            Uri uri = FileUtils.getResultUri(requestCode, resultCode, data, 311);
            if (uri != null) {
                onFileSelected(DocumentFile.fromSingleUri(this, uri));
            } else {
                onFileSelectionCancelled();
            }
        } else if (requestCode == 312) {
            Uri result = FileUtils.getResultUri(requestCode, resultCode, data, 312);
            if (result != null) {
                onExportFileSelected(DocumentFile.fromSingleUri(this, result));
            } else {
                onExportCancelled();
            }
        }
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    @Subscribe
    public void onAndroidPermissionRequestEvent(AndroidPermissionRequestEvent event) {
        // If another request is still pending, the event is dropped, not queued; the sender gets
        // no granted or denied callback for it.
        if (!AndroidPermissionsManager.getInstance().isRequestPending()) {
            String permission = event.permission;
            // An event carries either one permission or an array; a null single permission means
            // the array form is used.
            if (permission == null) {
                AndroidPermissionsManager.getInstance().requestPermissions(this, event.permissions,
                    71, event.requestCode);
            } else {
                AndroidPermissionsManager.getInstance().requestPermission(this, permission,
                    71, event.requestCode);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the chosen light or dark theme is in place before any
        // view is created.
        ThemeApplication.applyTheme(this, getThemeRes(), getDarkThemeRes());
        super.onCreate(savedInstanceState);
        // While the theme-change flag is set, the screen opens with the fade transition instead of
        // the default animation.
        if (Prefs.getBoolean("TEMA_CHANGING", false)) {
            overridePendingTransition(R.anim.fade_in_change_theme, R.anim.fade_out_change_theme);
        }

        PreferenceManager preferenceManager = getPreferenceManager();
        // Must come before addPreferencesFromResource so every preference in the XML reads and
        // writes the "MFPrefs" file, and the listener below watches that same file.
        preferenceManager.setSharedPreferencesName("MFPrefs");
        preferenceManager.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        addPreferencesFromResource(getPreferencesRes());

        EventBus.getDefault().register(this);
        // A null or empty screen name skips analytics logging entirely.
        if (getScreenName() != null && !getScreenName().isEmpty()) {
            Bundle b = new Bundle();
            b.putString(FirebaseAnalytics.Param.SCREEN_NAME, getScreenName());
            b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "settings");
            FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, b);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registrations in onCreate; leaving either in place would keep this finished
        // activity referenced by the listener set or the event bus.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The hook runs before the framework handles the click, and the framework's return value
        // is passed through unchanged.
        onPreferenceSelected(preference, preference.getKey());
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Empty
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored here apart from the call to super.
        if (requestCode == AndroidPermissionsManager.getInstance().getRequestCode()) {
            List stringPermissionsGranted = new ArrayList();
            List stringPermissionsDenied = new ArrayList();
            // Permissions and grantResults are matched by index; for example two permissions with
            // results GRANTED and DENIED put one name in each list, so both hooks below run for
            // the same result.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    stringPermissionsGranted.add(permissions[i]);
                } else {
                    stringPermissionsDenied.add(permissions[i]);
                }
            }

            if (!stringPermissionsGranted.isEmpty()) {
                String[] permissionsArray = new String[stringPermissionsGranted.size()];
                stringPermissionsGranted.toArray(permissionsArray);
                onPermissionsGranted(permissionsArray);
            }

            if (!stringPermissionsDenied.isEmpty()) {
                String[] permissionsArray = new String[stringPermissionsDenied.size()];
                stringPermissionsDenied.toArray(permissionsArray);
                onPermissionsDenied(permissionsArray);

                // The explanation dialog appears only when something was denied and the manager
                // holds a message resource other than -1.
                if (AndroidPermissionsManager.getInstance().getMessageResId() != -1) {
                    AlertDialog.createWithListener(this, getString(R.string.permissao_acesso),
                        getString(AndroidPermissionsManager.getInstance().getMessageResId()),
                        (dialog, which) -> onPermissionDialogClick(dialog, which));
                }
            }
        }
    }

    /**
     * Overrides must call super so the manager still posts the granted event to its listeners.
     */
    @CallSuper
    protected void onPermissionsGranted(String[] permissions) {
        AndroidPermissionsManager.getInstance().postPermissionGranted(permissions);
    }

    @CallSuper
    protected void onPermissionsDenied(String[] permissions) {
        AndroidPermissionsManager.getInstance().postPermissionDenied(permissions);
    }

    public void createDocument(String mimetype, String extension) {
        // A non-empty extension replaces the given mimetype, for example "pdf" becomes
        // "application/pdf"; an extension MimeTypeMap does not know yields null and leads to the
        // exception below.
        if (!TextUtils.isEmpty(extension)) {
            mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        // Only a null type throws; an empty mimetype passed with no extension goes on to the
        // picker.
        if (mimetype == null) {
            throw new IllegalArgumentException("Mimetype cannot be null or empty");
        }
        try {
            startActivityForResult(FileUtils.openDocumentIntent(mimetype, AppDirectoryManager.getInstance().getDefaultUri()), 312);
        } catch (Exception e) {
            Toast.makeText(this, R.string.open_document_not_supported, Toast.LENGTH_SHORT)
                .show();
        }
    }

    private void onNavigationClick(View v) {
        finish();
    }

}
