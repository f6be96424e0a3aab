/*
 * Shows the cached Google account in a bottom sheet and handles sign-in, sign-out and the first
 * restore of data from Drive. onCustomViewReady opens in the loading state and passes the cached
 * account to updateAccountView. That method either shows the signed-out panel, or saves the user
 * through UserManager and fills in the name, email, photo, backup size and trial status. Sign-in
 * and sign-out both come back to updateAccountView. The restart flag they set becomes a
 * RestartAppEvent in onDismiss.
 */
package cicero.minhasfinancas.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.GerenciarProfilesActivity_;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.data.DatabaseHelper;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.drive.DownloadLastDataAsyncTaskDrive;
import cicero.minhasfinancas.drive.DriveServiceHelper;
import cicero.minhasfinancas.drive.SendDataToDriveAsyncTask;
import cicero.minhasfinancas.entity.User;
import cicero.minhasfinancas.manager.BackupManager;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NetworkUtil;
import cicero.minhasfinancas.util.PrefsDefault;
import cicero.minhasfinancas.util.Primitives;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.util.security.ValidateLicencePro;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;

public class UserAccountDialog extends BottomSheetDialogFragmentBase {

    private static final String TAG = "UserAccountDialog";

    /**
     * When true, a returning login closes the sheet right away; this is the branch where
     * Preferencias already has a user.
     */
    private boolean justValidatingUser;

    private SignInButton signInButton;

    private MaterialButton signOutButton;

    private TextView statusView;

    private CircleImageView profileImageView;

    private View dividerView;

    private View userDataView;

    private View contentView;

    private View loadingView;

    /**
     * Shown only while signed in and only when the app reports Portuguese; it opens the profile
     * manager and closes the sheet.
     */
    private View manageProfilesButton;

    /**
     * Hidden at start, then filled by updateBackupInfo with the database size and the time of the
     * last automatic backup.
     */
    private TextView lastSyncView;

    /**
     * Hidden at start. It shows trial status, set by updateBackupInfo when signed in and by the
     * signed-out branch of updateAccountView.
     */
    private TextView testInfoView;

    @Override
    protected void onCustomViewReady(View customView, Bundle savedInstanceState) {
        super.onCustomViewReady(customView, savedInstanceState);
        hideViewSlider();
        clearCustomPanelPadding();
        // Reads the flag under the key that newInstance stores; it decides whether a returning
        // login closes the sheet.
        justValidatingUser = savedInstanceState.getBoolean("justUserValidation");
        findCustomView(R.id.iconUserProIcon).setVisibility(FeaturesAccess.isProEnabled() ? View.VISIBLE : View.GONE);
        lastSyncView = (TextView) findCustomView(R.id.lastSync);
        testInfoView = (TextView) findCustomView(R.id.textTestInfo);
        profileImageView = (CircleImageView) findCustomView(R.id.profile_image);
        signInButton = (SignInButton) findCustomView(R.id.sign_in_button);
        signOutButton = (MaterialButton) findCustomView(R.id.sign_out_button);
        statusView = (TextView) findCustomView(R.id.status);
        userDataView = findCustomView(R.id.userData);
        dividerView = findCustomView(R.id.dividerUser);
        contentView = findCustomView(R.id.viewContent);
        loadingView = findCustomView(R.id.viewLoading);
        manageProfilesButton = findCustomView(R.id.buttonGerenciarPerfis);
        signOutButton.setTypeface(FontUtils.getMediumFont(getContext()));
        signOutButton.setVisibility(View.GONE);
        testInfoView.setVisibility(View.GONE);
        lastSyncView.setVisibility(View.GONE);
        manageProfilesButton.setVisibility(View.GONE);
        manageProfilesButton.setOnClickListener(this::openProfilesManager);
        signInButton.setSize(SignInButton.SIZE_WIDE);
        // Stays disabled until the signed-out branch of updateAccountView enables it.
        signInButton.setEnabled(false);
        signInButton.setOnClickListener(this::onSignInClicked);
        signOutButton.setOnClickListener(this::showLogoutDialog);
        // Only the account cached on the device is read here, with no network call;
        // updateAccountView ends by hiding the loading view.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getContext());
        toggleLoading(true);
        updateAccountView(account);
    }

    /**
     * Stores justUserValidation in the same bundle as the base layout arguments built for
     * dialog_user_account.
     */
    public static UserAccountDialog newInstance(boolean justUserValidation) {
        Bundle args = BottomSheetDialogFragmentBase.createArguments(-1, -1, R.layout.dialog_user_account,
          -1, -1, null);
        UserAccountDialog dialog = new UserAccountDialog();
        args.putBoolean("justUserValidation", justUserValidation);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Sets the restart and clear flags on App before dismissing, so onDismiss posts a
     * RestartAppEvent after the saved user is removed.
     */
    private void clearUserSession() {
        UserManager.getInstance().saveUser(null);
        updateAccountView(null);
        App.getInstance().setRestart(true);
        App.getInstance().setClear(true);
        dismiss();
    }

    private void showSignedOut() {
        updateAccountView(null);
    }

    private void showSignedIn(GoogleSignInAccount account) {
        updateAccountView(account);
    }

    /**
     * Despite the names, from is the view made visible and to is the one hidden. true shows
     * loadingView and hides contentView, and false does the reverse. INVISIBLE keeps the hidden
     * view's space in the layout.
     */
    private void toggleLoading(boolean showLoading) {
        View from = showLoading ? loadingView : contentView;
        View to = !showLoading ? loadingView : contentView;
        from.setVisibility(View.VISIBLE);
        to.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("SetTextI18n")
    private void updateBackupInfo(int dayLeft) {
        // Returns when detached, because getString and getDatabasePath need a context; async
        // callbacks such as onDriveDownloadFinished also reach this method.
        if (getContext() == null) return;
        lastSyncView.setVisibility(View.VISIBLE);
        // If no automatic backup time is stored, the current time is shown as the last sync.
        DateTime time = new DateTime(PrefsDefault.getLong(
          "KEY_LAST_EXECUTATION_BACKUP_AUTO",
          DateTime.now().getMillis()));
        File f = getContext().getDatabasePath(DatabaseHelper.databasePath);
        String sizeDb = Primitives.scaleBytes(f.length()) + Primitives.getSizeUnit(f.length());
        lastSyncView.setText(getString(R.string.sua_base_de_dados_possui) + " " + sizeDb + "\n" + getString(R.string.ultima_sincronizacao_em) + " " + DateUtils.formatDate(time.toDate()));
        if (FeaturesAccess.hasNotificationAccess()) {
            testInfoView.setVisibility(View.VISIBLE);
            // Example: dayLeft 5 shows 5 and the date five days from today; 0 or less shows the
            // trial-ended text instead.
            if (dayLeft > 0) {
                testInfoView.setText(Html.fromHtml(getString(R.string.aviso_periodo_teste, String.valueOf(dayLeft), DateUtils.dateFormat.format(DateTime.now().plusDays(dayLeft).toDate()))));
            } else {
                testInfoView.setText(Html.fromHtml(getString(R.string.periodo_testes_fim)));
            }
        } else {
            testInfoView.setVisibility(View.GONE);
        }
        // Only exactly zero days left opens the end-of-trial dialog, and the test_alarm_shown
        // preference limits it to the first time. A negative value shows the text but no dialog.
        if (dayLeft == 0) {
            if (!PrefsDefault.getBoolean("test_alarm_shown", false)) {
                PrefsDefault.putBoolean("test_alarm_shown", true);
                DialogInfoWithImage.getInstance(getChildFragmentManager(), getString(R.string.fim_perido_testes), getString(R.string.info_fim_periodo_testes), R.drawable.test_end).show(getChildFragmentManager());
            }
        }
    }

    /**
     * Offers three choices: back up to Drive and then sign out, sign out without a backup, or
     * cancel, where the null listener only closes the alert.
     */
    private void showLogoutDialog(View view) {
        if (!checkAccessOrWarn()) return;
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle(R.string.fazer_logout_question);
        builder.setMessage(getString(R.string.fazer_log_out));
        builder.setPositiveButton(R.string.backup_depois_logout, (dialogInterface, i) -> {
            startBackupToDrive(dialogInterface, i);
        });
        builder.setNegativeButton(R.string.sign_out, (dialogInterface, i) -> {
            confirmSignOut(dialogInterface, i);
        });
        builder.setNeutralButton(R.string.btn_cancel, null);
        builder.show();
    }

    /**
     * Asks for the same two Drive scopes that getGoogleSignInClient requests, so an account signed
     * in through that client passes the cached-account check.
     */
    private void startSignIn() {
        if (!NetworkUtil.isNetworkAvailable()) {
            UIUtils.showAlert(getContext(), R.string.alert_conexao_inicio);
            return;
        }
        // The loading view stays up until updateAccountView hides it, or until the view returns to
        // signed out on failure.
        toggleLoading(true);
        Set<Scope> requiredScopes = new HashSet<>(2);
        requiredScopes.add(new Scope("https://www.googleapis.com/auth/drive.appdata"));
        requiredScopes.add(new Scope("https://www.googleapis.com/auth/drive.file"));
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(getContext());
        // Reuse the cached account only when it already has the Drive scopes
        if (signInAccount != null && signInAccount.getGrantedScopes().containsAll(requiredScopes)) {
            firebaseAuthWithGoogle(signInAccount);
        } else {
            // Request code 0 is the one onActivityResult handles.
            startActivityForResult(getGoogleSignInClient().getSignInIntent(), 0);
        }
    }

    private void openProfilesManager(View view) {
        GerenciarProfilesActivity_.intentBuilder(getContext()).start();
        dismiss();
    }

    private void onSignInClicked(View view) {
        if (!checkAccessOrWarn()) return;
        startSignIn();
    }

    /**
     * With no network, only an alert is shown and no sign-out happens.
     */
    private void startBackupToDrive(DialogInterface dialogInterface, int which) {
        if (!NetworkUtil.isNetworkAvailable()) {
            AlertDialog.createWithOkButton(getContext(), getString(R.string.atencao), getString(R.string.problema_conexao_fazer_backup));
            return;
        }
        // The dialog registers on the EventBus only after the backup starts;
        // onBackupSentToDriveEvent then signs out, and onDestroy unregisters.
        BackupManager.getInstance().sendBackupBroadcast(false);
        UIUtils.showProgress(getContext(), getString(R.string.aguarde_backup));
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Handles three cases. A null account shows the signed-out panel and drops any saved user.
     * With no saved user it is a fresh login, split by whether Preferencias already holds user
     * data. With a saved user, that user is replaced by a new User that keeps its login date and
     * Drive ids.
     */
    private void updateAccountView(GoogleSignInAccount account) {
        if (account != null) {
            User user = new User();
            if (account.getPhotoUrl() != null) {
                // Request a larger version of the profile photo
                user.setImageURL(account.getPhotoUrl().toString().replace("sz=50", "sz=200"));
                Glide.with(getContext()).load(user.getImageURL()).into(profileImageView);
            }
            // Refreshes the stored user's photo, name and short name. In the later else branch
            // this object is then replaced by the new User built here.
            if (UserManager.getInstance().getUser() != null) {
                UserManager.getInstance().getUser().setImageURL(user.getImageURL());
                UserManager.getInstance().getUser().setNome(account.getDisplayName());
                UserManager.getInstance().getUser().setNomeCurto(account.getGivenName());
                UserManager.getInstance().saveUser(UserManager.getInstance().getUser());
            }
            user.setNome(account.getDisplayName());
            user.setNomeCurto(account.getGivenName());
            statusView.setText(user.getNome());
            user.setEmail(account.getEmail());
            ((TextView) findCustomView(R.id.email)).setText(user.getEmail());
            if (UserManager.getInstance().getUser() == null) {
                final Preferencias preferencias = new Preferencias();
                // Local data already belongs to a user, so this counts as a returning login. The
                // login date is set to now, the licence is checked and the backup info is shown,
                // with no Drive download.
                if (preferencias.hasUser()) {
                    user.setDataLogin(App.getInstance().getDateProvider().getCurrentDate());
                    UserManager.getInstance().saveUser(user);
                    ValidateLicencePro.checkLicence(getContext());
                    updateBackupInfo(FeaturesAccess.getNotificationDaysLeft());
                    if (justValidatingUser) {
                        dismiss();
                    }
                } else {
                    // No local user data: logs a sign_up analytics event and saves the user. It
                    // then makes sure Firebase has a user, signing in anonymously if there is
                    // none. The last Drive data is downloaded after that sign-in succeeds or
                    // fails.
                    Bundle properties = new Bundle();
                    properties.putString("method", "login_dialog");
                    properties.putString("email", account.getEmail());
                    properties.putString("name", account.getDisplayName());
                    FirebaseAnalytics.getInstance(getContext()).logEvent("sign_up", properties);
                    UserManager.getInstance().saveUser(user);
                    if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        FirebaseAuth.getInstance()
                          .signInAnonymously()
                          .addOnSuccessListener(authResult -> onFirebaseSignInSuccess(authResult))
                          .addOnFailureListener(e ->  {
                              onFirebaseSignInFailure(e);
                          });
                    } else {
                        startDriveDownload();
                    }
                }
                // Releases the Preferencias object on both branches.
                preferencias.dispose();
            } else {
                User oldUser = UserManager.getInstance().getUser();
                // Copies the first login date and both Drive ids from the old user, since the
                // Google account supplies only name, email and photo.
                user.setDataLogin(oldUser.getDataLogin());
                user.setPreferencesDriveId(oldUser.getPreferencesDriveId());
                user.setDataBaseDriveId(oldUser.getDataBaseDriveId());
                UserManager.getInstance().saveUser(user);
                ValidateLicencePro.checkLicence(getContext());
                updateBackupInfo(FeaturesAccess.getNotificationDaysLeft());
            }
            signInButton.setVisibility(View.GONE);
            signOutButton.setVisibility(View.VISIBLE);
            // The profile manager is offered only when the app reports Portuguese.
            if (App.getInstance().isPortuguese())
                manageProfilesButton.setVisibility(View.VISIBLE);
            else manageProfilesButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.VISIBLE);
            userDataView.setVisibility(View.VISIBLE);
        } else {
            statusView.setText(R.string.signed_out);
            signInButton.setEnabled(true);
            signInButton.setVisibility(View.VISIBLE);
            profileImageView.setImageResource(R.drawable.person_image_empty);
            signOutButton.setVisibility(View.GONE);
            manageProfilesButton.setVisibility(View.GONE);
            userDataView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            testInfoView.setVisibility(View.VISIBLE);
            // Pro users without notification access get the pro trial text; everyone else gets the
            // general one.
            if (!FeaturesAccess.hasNotificationAccess() && FeaturesAccess.isProEnabled()) {
                testInfoView.setText(Html.fromHtml(getString(R.string.info_periodo_teste_pro)));
            } else {
                testInfoView.setText(Html.fromHtml(getString(R.string.info_periodo_teste)));
            }
            // Only when a user was saved does this mark the app for restart, so opening the sheet
            // while already signed out triggers none.
            if (UserManager.getInstance().getUser() != null) {
                App.getInstance().setRestart(true);
                UserManager.getInstance().saveUser(null);
            }
        }
        toggleLoading(false);
    }

    /**
     * Runs the Drive download task; its finish listener passes the result string and flag to
     * onDriveDownloadFinished.
     */
    private void startDriveDownload() {
        DownloadLastDataAsyncTaskDrive downloadTask = new DownloadLastDataAsyncTaskDrive(getContext());
        downloadTask.setOnFinishListener((result, attTela) -> onDriveDownloadFinished(result, attTela));
        downloadTask.execute();
    }

    /**
     * Requests an ID token with the web client id, because firebaseAuthWithGoogle builds its
     * Firebase credential from acct.getIdToken().
     */
    private GoogleSignInClient getGoogleSignInClient() {
        GoogleSignInOptions.Builder gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gso.requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"), new Scope("https://www.googleapis.com/auth/drive.file"));
        gso.requestEmail();
        gso.requestProfile();
        gso.requestIdToken(getString(R.string.default_web_client_id));
        GoogleSignInOptions options = gso.build();
        return GoogleSignIn.getClient(getContext(), options);
    }

    /**
     * Returns false after a non-cancelable OK alert when App reports no network; callers stop on
     * false.
     */
    private boolean checkAccessOrWarn() {
        if (!App.getInstance().isNetworkAvailable()) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            builder.setTitle(R.string.atencao);
            builder.setMessage(getString(R.string.alert_conexao_inicio));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
            return false;
        }
        return true;
    }

    /**
     * Casts the context to Activity to scope the completion listener to the host, which requires
     * the fragment to be attached to an Activity.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        FirebaseAuth.getInstance()
          .signInWithCredential(credential)
          .addOnCompleteListener((Activity) getContext(), task -> onFirebaseCredentialResult(acct, task));
    }

    private void handleSignInSuccess(GoogleSignInAccount account) {
        showSignedIn(account);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0, the sign-in intent from startSignIn, is handled. A cancelled or
        // failed sign-in returns the view to signed out. An account from the intent is shown
        // directly, without Firebase credential sign-in.
        if (requestCode == 0) {
            if (resultCode != Activity.RESULT_OK) {
                showSignedOut();
                return;
            }
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                handleSignInSuccess(task.getResult());
            } else {
                showSignedOut();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Marks the app for restart, so onDismiss posts RestartAppEvent, and refreshes the backup
     * info. When the flag is true it enables rating and shows the licence notice with the saved
     * user's email; that user was saved in updateAccountView before the download began.
     */
    private void onDriveDownloadFinished(String result, boolean attTela) {
        App.getInstance().setRestart(true);
        updateBackupInfo(FeaturesAccess.getNotificationDaysLeft());
        if (attTela) {
            FeaturesAccess.setRatingSupported(true);
            DialogInfoWithImage.getInstance(getChildFragmentManager(), getString(R.string.atencao), getString(R.string.info_vinculo_licenca, UserManager.getInstance().getUser().getEmail()), R.drawable.img_chave_para_email).show(getChildFragmentManager());
        }
    }

    /**
     * Success shows the account. Failure is logged with its exception and returns the view to
     * signed out.
     */
    private void onFirebaseCredentialResult(GoogleSignInAccount acct, Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Log.d(TAG, "signInWithCredential:success");
            handleSignInSuccess(acct);
        } else {
            Log.w(TAG, "signInWithCredential:failure", task.getException());
            showSignedOut();
        }
    }

    /**
     * A failed anonymous Firebase sign-in is recorded in Crashlytics but does not stop the
     * download.
     */
    private void onFirebaseSignInFailure(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
        startDriveDownload();
    }

    private void confirmSignOut(DialogInterface dialogInterface, int i) {
        signOut();
    }

    private void onFirebaseSignInSuccess(AuthResult authResult) {
        startDriveDownload();
    }

    /**
     * The complete listener runs on success and on failure, so Firebase sign-out and session
     * clearing happen either way; the failure listener also records the error and closes the
     * progress dialog.
     */
    private void signOut() {
        UIUtils.showProgress(getContext(), getString(R.string.desconectando));
        getGoogleSignInClient().signOut()
          .addOnCompleteListener(this::onSignOutComplete)
          .addOnFailureListener(e -> {
            FirebaseCrashlytics.getInstance().recordException(e);
            UIUtils.dismissProgressDialog();
        });
    }

    private void onSignOutComplete(Task<Void> task) {
        UIUtils.dismissProgressDialog();
        FirebaseAuth.getInstance().signOut();
        clearUserSession();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // DriveServiceHelper.recoveryIntent is a shared static. It is launched once and then
        // cleared so later resumes don't repeat it, and the related notification is cancelled.
        if (DriveServiceHelper.recoveryIntent != null) {
            startActivityForResult(DriveServiceHelper.recoveryIntent, 1);
            DriveServiceHelper.recoveryIntent = null;
            NotificationManager.getInstance().cancelNotification(14);
        }
    }

    @Subscribe
    public void onBackupSentToDriveEvent(SendDataToDriveAsyncTask.BackupSentToDriveEvent event) {
        UIUtils.dismissProgressDialog();
        signOut();
    }

    @Subscribe
    public void onBackupStatusEvent(SendDataToDriveAsyncTask.BackupStatusEvent event) {
        UIUtils.updateProgressText(event.message);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (App.getInstance().isRestart()) {
            EventBus.getDefault().post(new BaseDrawerActivity.RestartAppEvent());
        }
    }
}
