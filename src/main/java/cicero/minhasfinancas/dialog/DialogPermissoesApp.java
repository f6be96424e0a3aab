/*
 * Shows a non-cancelable permissions prompt. Depending on a flag, it either requests runtime
 * permissions through AndroidPermissionsManager or sends the user to the system
 * notification-listener settings screen. The factory reuses any fragment already registered under
 * the "permissions_dialog" tag and stores the flag in its arguments. onCreateView reads that flag,
 * swaps the title and message text and sets notificationPermissionRequested. onClick then uses
 * that field to choose which path to take. onActivityResult checks the same field, together with
 * the service's access check, before turning on the notification-import preference.
 */
package cicero.minhasfinancas.dialog;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.manager.android_permissions.AndroidPermissionsManager;
import cicero.minhasfinancas.services.NotificationFinancialAppsService;

import com.pixplicity.easyprefs.library.Prefs;

public class DialogPermissoesApp extends DialogFragment implements View.OnClickListener {

    /**
     * Set only in onCreateView when the notification_permission argument is true. onClick and
     * onActivityResult read it to tell the two prompt modes apart.
     */
    private boolean notificationPermissionRequested;

    /**
     * Looks for an existing instance under the same tag that showIfNotShown uses, so repeated
     * calls return that instance with fresh arguments instead of creating a second dialog.
     * setCancelable(false) stops back presses and outside taps from closing it, so only the two
     * buttons or the settings result close it.
     */
    public static DialogPermissoesApp newInstanceWithNotificationFlag(FragmentManager fm, boolean showNotifications) {
        DialogPermissoesApp dialog = (DialogPermissoesApp) fm.findFragmentByTag("permissions_dialog");

        if (dialog == null) {
            dialog = new DialogPermissoesApp();
        }

        Bundle arguments = new Bundle();
        arguments.putBoolean("notification_permission", showNotifications);

        dialog.setCancelable(false);
        dialog.setArguments(arguments);

        return dialog;
    }

    /**
     * Delegates unchanged to newInstanceWithNotificationFlag.
     */
    public static DialogPermissoesApp newInstance(FragmentManager fm, boolean showNotifications) {
        return newInstanceWithNotificationFlag(fm, showNotifications);
    }

    /**
     * Only turns on notification import if the user actually granted listener access in the
     * settings screen and this dialog was the one asking for it; the dialog, kept up while that
     * screen was open, is dismissed here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 4 is the notification listener settings screen opened in onClick
        if (requestCode == 4) {
            if (NotificationFinancialAppsService.isNotificationAccessEnabled()
                && notificationPermissionRequested) {
                Prefs.putBoolean("CHK_IMPORTAR_NOTIFICACOES", true);
            }
            // Runs for every result with request code 4, whether or not access was granted, so the
            // dialog never stays up after the user returns from settings.
            dismiss();
        }
    }

    /**
     * Adds the dialog only when no fragment with the permissions_dialog tag is registered yet, so
     * calling this twice shows it once.
     */
    public void showIfNotShown(FragmentManager fm) {
        if (fm.findFragmentByTag("permissions_dialog") == null) {
            show(fm, "permissions_dialog");
        }
    }

    public void showDialog(FragmentManager fm) {
        showIfNotShown(fm);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Picks the dark or light alert style from the app-wide theme flag. setStyle has to run
        // here in onCreate, before the dialog window is built, for the style to take effect.
        int theme = ThemeApplication.isDarkTheme() ?
                R.style.AppTheme_AlertDialogTheme_Dark :
                R.style.AppTheme_AlertDialogTheme;
        setStyle(DialogFragment.STYLE_NO_TITLE, theme);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent. The layout's own title and message stay unless the
        // notification flag replaces them below.
        View view = inflater.inflate(R.layout.dialog_permissoes, null);

        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.getBoolean("notification_permission")) {
                ((TextView) view.findViewById(R.id.textTitle)).setText(getString(R.string.importar_notifica_es_e_sms));
                ((TextView) view.findViewById(R.id.textMessage)).setText(getString(R.string.permissao_acesso_notificacoes));
                notificationPermissionRequested = true;
            }
        }

        // Both buttons share this fragment as their listener, and onClick tells them apart by view
        // id.
        view.findViewById(R.id.buttonOK).setOnClickListener(this);
        view.findViewById(R.id.buttonDepois).setOnClickListener(this);

        return view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.buttonOK: {
                if (notificationPermissionRequested) {
                    // A null activity means the fragment is not attached, so the click is ignored
                    // and no settings screen is launched.
                    if (getActivity() == null) {
                        return;
                    }

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                        startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 4);
                    } else {
                        startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 4);
                    }
                } else {
                    // Outside notification mode, the runtime permission request is handed to the
                    // AndroidPermissionsManager singleton.
                    AndroidPermissionsManager.getInstance().requestPermissions();
                    // Dismissed right after the request is launched; for notification access the
                    // dialog stays until the settings screen's result reaches onActivityResult.
                    getDialog().dismiss();
                }

                break;
            }
            case R.id.buttonDepois: {
                // Closes the dialog without requesting anything and leaves the import preference
                // untouched.
                getDialog().dismiss();

                break;
            }
        }
    }

}
