/*
 * Runs the Google account screen. On start it takes the last signed-in account and calls updateUi,
 * which builds a User and stores it in UserManager. If a user is already in memory, the new User
 * keeps that user's login date and Drive ids. If not, and Preferencias reports data, the login is
 * stamped with the current time. Otherwise the login counts as a sign-up: the code makes sure a
 * Firebase user exists and then downloads the latest Drive data. Sign-out can back up first; it
 * then waits for EventBus backup events before calling signOut. "Start over" resets local data on
 * a background thread, between a progress dialog and a backup that both run on the UI thread.
 */
package cicero.minhasfinancas.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseGoogleSignActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.dialog.DialogInfoWithImage;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.drive.DownloadLastDataAsyncTaskDrive;
import cicero.minhasfinancas.drive.SendDataToDriveAsyncTask;
import cicero.minhasfinancas.entity.User;
import cicero.minhasfinancas.manager.BackupManager;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.util.NetworkUtil;
import cicero.minhasfinancas.util.PrefsDefault;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.ApplicationUtil;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.util.security.ValidateLicencePro;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.SignInButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;

@SuppressLint("Registered")
@EActivity
public class LoginGoogleActivity extends BaseGoogleSignActivity {

    /**
     * When true, the screen finishes as soon as an account is matched to existing local data, so a
     * caller can use it only to confirm who is logged in.
     */
    @Extra
    boolean justUserValidation;

    @ViewById
    TextView lastSyncView;

    @ViewById
    TextView testInfoView;

    @ViewById
    CircleImageView profileImage;

    @ViewById
    SignInButton signInButton;

    @ViewById
    View signOutAndDisconnectView;

    @ViewById
    View disconnectButton;

    @ViewById
    View startOverButton;

    @ViewById
    TextView statusText;

    /**
     * Created in showClearProgress and dismissed in onClearFinished. Both run on the UI thread,
     * and the reset between them is started only after the dialog exists.
     */
    private ProgressDialog progressDialog;

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_NoActionBar;
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_NoActionBar_Dark;
    }

    @AfterViews
    void setupViews() {
        // These rows start hidden; updateSyncInfo or the signed-out branch of updateUi makes the
        // status rows visible again.
        disconnectButton.setVisibility(View.GONE);
        testInfoView.setVisibility(View.GONE);
        lastSyncView.setVisibility(View.GONE);
        startOverButton.setVisibility(View.GONE);

        // Set wide Sign-in button style
        signInButton.setSize(SignInButton.SIZE_WIDE);
        // Disable Sign-in button at the beginning
        signInButton.setEnabled(false);

        // Read once, when the views are bound.
        View proIcon = findViewById(R.id.iconUserProIcon);
        proIcon.setVisibility(FeaturesAccess.isPro() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Null when no account is cached, which sends updateUi into its signed-out branch.
        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(this);
        // Loading is turned on before updateUi, and both branches of updateUi end by turning it
        // off.
        setLoading(true);
        updateUi(acct);
    }

    @Override
    protected void onSignInSuccess(GoogleSignInAccount account) {
        super.onSignInSuccess(account);
        updateUi(account);
    }

    @Override
    protected void onSignOutCompleted() {
        super.onSignOutCompleted();

        // The user is cleared before refreshSignedOutState, so updateUi(null) finds no user and
        // skips its own clearing step; the refresh and restart flags are then set here explicitly.
        UserManager.getInstance().setUser(null);

        refreshSignedOutState();

        App.getInstance().setRefreshRequired(true);
        App.getInstance().setRestartRequired(true);

        finish();
    }

    private void refreshSignedOutState() {
        updateUi(null);
    }

    private void updateUi(GoogleSignInAccount account) {
        if (account != null) {
            User user = new User();

            if (account.getPhotoUrl() != null) {
                // Asks for a larger avatar by rewriting the size parameter: "...?sz=50" becomes
                // "...?sz=200". A URL without "sz=50" is kept as is, and the image is loaded only
                // when a URL exists.
                user.setImageURL(account.getPhotoUrl().toString().replace("sz=50", "sz=200"));
                Glide.with(this)
                        .load(user.getImageURL())
                        .into(profileImage);
            }

            user.setNome(account.getDisplayName());
            user.setNomeCurto(account.getGivenName());
            statusText.setText(user.getNome());

            user.setEmail(account.getEmail());
            final TextView emailText = findViewById(R.id.email);
            emailText.setText(user.getEmail());

            // No user in memory yet. A stored login date and Drive ids exist only in the else
            // branch below.
            if(UserManager.getInstance().getUser() == null) {
                Preferencias preferencias = new Preferencias();
                // With existing data the login time is stamped now and the licence is checked. In
                // the else branch the login is logged as a sign-up and data is pulled from Drive
                // instead.
                if (preferencias.hasData()) {
                    user.setDataLogin(App.getInstance().getTimeProvider().getCurrentTime());
                    UserManager.getInstance().setUser(user);

                    ValidateLicencePro.validate(this); //Valida licença PRO

                    updateSyncInfo(FeaturesAccess.getTrialDaysLeft());

                    if(justUserValidation) {
                        finish();
                    }
                } else {
                    // Sign-up event tagged with method "login_normal" plus the account's email and
                    // name.
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.METHOD, "login_normal");
                    params.putString("email", user.getEmail());
                    params.putString("name", user.getNome());
                    FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SIGN_UP, params);

                    // Set before any Drive sync starts, so onDriveDownloaded can read the user's
                    // email.
                    UserManager.getInstance().setUser(user);

                    // The Drive download runs in every case: after anonymous Firebase sign-in
                    // succeeds, after it fails, or straight away when a Firebase user already
                    // exists.
                    if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        FirebaseAuth.getInstance()
                            .signInAnonymously()
                            .addOnSuccessListener(this::onAuthSuccess)
                            .addOnFailureListener(this::onAuthFailure);
                    } else {
                        syncFromDrive();
                    }
                }
                // Runs after both branches of the hasData check.
                preferencias.dispose();
            } else {
                User localUser = UserManager.getInstance().getUser();

                // The fresh User from the account would lack these values, so they are copied from
                // the in-memory user to keep the login date and Drive links.
                user.setDataLogin(localUser.getDataLogin());
                user.setPreferencesDriveId(localUser.getPreferencesDriveId());
                user.setDataBaseDriveId(localUser.getDataBaseDriveId());

                UserManager.getInstance().setUser(user);

                ValidateLicencePro.validate(this); //Valida licença PRO

                updateSyncInfo(FeaturesAccess.getTrialDaysLeft());
            }

            // Hide the Sign-in button and show the sign-out options
            signInButton.setVisibility(View.GONE);
            signOutAndDisconnectView.setVisibility(View.VISIBLE);
        } else {
            // Signed-out state: clears the profile fields, enables the sign-in button and explains
            // the trial.
            statusText.setText(R.string.signed_out);
            final TextView emailText = findViewById(R.id.email);
            emailText.setText("");

            signInButton.setEnabled(true);
            signInButton.setVisibility(View.VISIBLE);
            profileImage.setImageResource(R.drawable.person_image_empty);
            signOutAndDisconnectView.setVisibility(View.GONE);
            testInfoView.setVisibility(View.VISIBLE);
            // The PRO wording is used only when the trial is over and the licence is PRO; every
            // other combination gets the standard trial text.
            if(!FeaturesAccess.isTrialPeriod() && FeaturesAccess.isPro()) {
                testInfoView.setText(R.string.info_periodo_teste_pro);
            } else {
                testInfoView.setText(R.string.info_periodo_teste);
            }

            // Clears the in-memory user and flags a refresh only when a user was set, so repeated
            // signed-out refreshes don't flag again.
            if(UserManager.getInstance().getUser() != null) {
                App.getInstance().setRefreshRequired(true);
                UserManager.getInstance().setUser(null);
            }
        }

        setLoading(false);
    }

    private void onAuthSuccess(AuthResult result) {
        syncFromDrive();
    }

    private void onAuthFailure(Exception exception) {
        // The failure is recorded, but the sync still goes ahead without a Firebase user.
        FirebaseCrashlytics.getInstance().recordException(exception);
        syncFromDrive();
    }

    private void syncFromDrive() {
        DownloadLastDataAsyncTaskDrive task = new DownloadLastDataAsyncTaskDrive(this);
        // The task reports the user id and whether a PRO licence was found to onDriveDownloaded.
        task.setPostExecuteListener(this::onDriveDownloaded);
        task.execute();
    }

    /**
     * Shows a non-cancelable warning and returns false when the network is unavailable. Because
     * onResume calls it, the warning reappears each time the screen comes back while offline.
     */
    private boolean checkConnection() {
        // Warns the user when there is no connection
        if (!App.getInstance().isNetworkAvailable()) {
            androidx.appcompat.app.AlertDialog.Builder builderAlert = new androidx.appcompat.app.AlertDialog.Builder(this);
            builderAlert.setTitle(R.string.atencao);
            builderAlert.setMessage(getString(R.string.alert_conexao_inicio));
            builderAlert.setCancelable(false);
            builderAlert.setPositiveButton(R.string.ok, null);
            builderAlert.show();

            return false;
        }

        return true;
    }

    private void onDriveDownloaded(String userId, boolean pro) {
        App.getInstance().setRefreshRequired(true);

        updateSyncInfo(FeaturesAccess.getTrialDaysLeft());

        // A PRO licence found on Drive is marked as linked, and a dialog names the signed-in email
        // it is tied to.
        if (pro) {
            FeaturesAccess.setLicenseLinked(true);
            DialogInfoWithImage dialog = DialogInfoWithImage.newInstance(getSupportFragmentManager(),
                    getString(R.string.atencao),
                    getString(R.string.info_vinculo_licenca, UserManager.getInstance().getUser().getEmail()),
                    R.drawable.img_chave_para_email);
            dialog.show(getSupportFragmentManager());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkConnection();
    }

    @SuppressLint("SetTextI18n")
    private void updateSyncInfo(final int dias) {
        lastSyncView.setVisibility(View.VISIBLE);
        DateTime lastSyncDate = new DateTime(PrefsDefault.getLong("KEY_LAST_EXECUTATION_BACKUP_AUTO", DateTime.now().getMillis()));
        lastSyncView.setText(getString(R.string.ultima_sincronizacao_em)+ " " + DateUtils.formatDateTime(lastSyncDate.toDate()));

        if(FeaturesAccess.isTrialPeriod()) {
            testInfoView.setVisibility(View.VISIBLE);
            if(dias > 0) {
                testInfoView.setText(getString(R.string.aviso_periodo_teste, String.valueOf(dias), DateUtils.DATE_FORMAT.format(DateTime.now().plusDays(dias).toDate())));
            } else {
                testInfoView.setText(R.string.periodo_testes_fim);
            }
        } else {
            testInfoView.setVisibility(View.GONE);
        }

        // Only an exact count of 0 shows this dialog, and the flag is saved before it opens, so it
        // appears once until "test_alarm_shown" is cleared.
        if(dias == 0 && !PrefsDefault.getBoolean("test_alarm_shown", false)) {
            PrefsDefault.putBoolean("test_alarm_shown", true);
            DialogInfoWithImage d = DialogInfoWithImage.newInstance(getSupportFragmentManager(), getString(R.string.fim_perido_testes),
                    getString(R.string.info_fim_periodo_testes), R.drawable.test_end);
            d.show(getSupportFragmentManager());
        }
    }

    @Click
    void onSignInClick() {
        // Sign-in is started only while online.
        if(!checkConnection())
            return;

        signIn();
    }

    @Click
    void onSignOutClick() {
        if(!checkConnection())
            return;

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.fazer_logout_question);
        builder.setMessage(getString(R.string.fazer_log_out));
        // Backup-then-sign-out path. Connectivity is checked again because the dialog may have
        // stayed open. After the backup starts, this activity registers with EventBus (this inside
        // the lambda is the activity) so the backup events below can update progress and trigger
        // signOut.
        builder.setPositiveButton(R.string.backup_depois_logout,
                (dialog, which) -> {
                    if(!NetworkUtil.isConnected()) {
                        AlertDialog.show(LoginGoogleActivity.this, getString(R.string.atencao),
                                getString(R.string.problema_conexao_fazer_backup));
                        return;
                    }

                    BackupManager.getInstance().runBackup(false);
                    UIUtils.showProgress(LoginGoogleActivity.this, getString(R.string.aguarde_backup));
                    // The guard keeps repeated taps from registering the activity twice.
                    if(!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                    }
                });
        // Signs out right away, with no backup.
        builder.setNegativeButton(R.string.sign_out, (dialog, which) -> signOut());
        builder.setNeutralButton(R.string.btn_cancel, null);
        builder.show();
    }

    @Click
    void onStartOverClick() {
        // Confirms the reset, then chains showClearProgress (UI thread), clearLocalData
        // (background) and onClearFinished (UI thread).
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.comecar_zero);
        builder.setMessage(getString(R.string.aviso_comecar_zero));
        builder.setPositiveButton(R.string.sim, (dialog, which) -> showClearProgress());
        builder.setNegativeButton(R.string.nao, null);
        builder.show();
    }

    @UiThread
    void showClearProgress() {
        progressDialog = new ProgressDialog(this, ThemeApplication.isLightTheme() ?
                R.style.AppTheme_AlertDialogTheme_Progress :
                R.style.AppTheme_AlertDialogTheme_Dark_Progress);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.comecando_zero));
        progressDialog.show();
        clearLocalData();
    }

    @Background
    void clearLocalData() {
        ApplicationUtil.resetData(null, false, false, false);
        // Called from the background thread; the dispatch to the UI thread is handled through the
        // @UiThread annotation.
        onClearFinished();
    }

    @UiThread
    void onClearFinished() {
        // After the reset, a backup is started, and then the progress dialog is closed and the
        // screen finishes.
        BackupManager.getInstance().runBackup(false);

        progressDialog.dismiss();
        Toast.makeText(this, R.string.operacao_sucesso, Toast.LENGTH_SHORT).show();

        finish();
    }

    @Override
    protected String getScreenName() {
        return "LoginGoogleActivity";
    }

    @Subscribe
    public void onBackupStatusEvent(final SendDataToDriveAsyncTask.BackupStatusEvent backupStatus) {
        // Updates the backup progress dialog with each status message posted during the upload.
        UIUtils.updateProgressText(backupStatus.message);
    }

    @Subscribe
    public void onBackupSentToDriveEvent(final SendDataToDriveAsyncTask.BackupSentToDriveEvent event) {
        // The backup has reached Drive, so the progress is closed and sign-out proceeds. Its
        // completion goes through onSignOutCompleted, which finishes the screen.
        UIUtils.dismissProgress();

        signOut();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration happens only on the backup-before-sign-out path, so this checks before
        // unregistering.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
