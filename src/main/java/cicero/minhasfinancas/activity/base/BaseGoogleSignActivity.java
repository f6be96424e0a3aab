/*
 * Google Sign-In flow for screens that back up to Drive. A single GoogleSignInClient is built
 * lazily from getSignInOptions, which asks for both Drive scopes, an ID token, email and profile.
 * signIn launches the account picker with RC_SIGN_IN, and onActivityResult turns the reply into
 * onSignInSuccess or onSignInFailed. getDriveBackupStatus checks whether the last signed-in
 * account granted both scopes.
 */
package cicero.minhasfinancas.activity.base;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;

import cicero.minhasfinancas.R;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

/**
 * Tela com login da conta Google (a mesma conta usada nos backups do Google Drive).
 * {@link #signIn()} abre o seletor de contas e o resultado chega em
 * {@link #onSignInSuccess(GoogleSignInAccount)} ou {@link #onSignInFailed()};
 * {@link #signOut()} termina em {@link #onSignOutCompleted()}.
 */
public abstract class BaseGoogleSignActivity extends BaseActivity {

    /**
     * Código do pedido de login
     */
    public static final int RC_SIGN_IN = 9001;

    /**
     * Escopos do Drive usados pelos backups
     */
    public static final String SCOPE_DRIVE_APPDATA = "https://www.googleapis.com/auth/drive.appdata";
    public static final String SCOPE_DRIVE_FILE = "https://www.googleapis.com/auth/drive.file";

    /**
     * Built on first use by getSignInClient; overriding getSignInOptions changes nothing once the
     * client exists.
     */
    private GoogleSignInClient signInClient;

    protected GoogleSignInOptions getSignInOptions() {
        // Subclasses may override this to change the requested scopes; it is read only when the
        // client is first built.
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(SCOPE_DRIVE_APPDATA), new Scope(SCOPE_DRIVE_FILE))
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .requestProfile()
                .build();
    }

    protected GoogleSignInClient getSignInClient() {
        if (signInClient == null) {
            signInClient = GoogleSignIn.getClient(this, getSignInOptions());
        }
        return signInClient;
    }

    @Nullable
    public GoogleSignInAccount getSignedInAccount() {
        // Returns the cached last account, which may lack the Drive scopes; getDriveBackupStatus
        // checks for them.
        return GoogleSignIn.getLastSignedInAccount(this);
    }

    public void signIn() {
        startActivityForResult(getSignInClient().getSignInIntent(), RC_SIGN_IN);
    }

    public void signOut() {
        // The listener is tied to this activity, so it is dropped if the activity stops before
        // sign-out completes.
        getSignInClient().signOut().addOnCompleteListener(this, task -> onSignOutCompleted());
    }

    /**
     * Estado do backup no Drive: 1 quando a conta conectada já deu acesso ao Drive, 0 quando não
     */
    public int getDriveBackupStatus() {
        GoogleSignInAccount account = getSignedInAccount();
        // Both scopes are required; an account that granted only one still gives 0.
        if (account != null && GoogleSignIn.hasPermissions(account,
                new Scope(SCOPE_DRIVE_APPDATA), new Scope(SCOPE_DRIVE_FILE))) {
            return 1;
        }
        return 0;
    }

    /**
     * Conecta a conta Google com acesso ao Drive, para os backups
     */
    public void setupDriveBackup() {
        // Accounts that are already connected skip the picker.
        if (getDriveBackupStatus() == 0) {
            signIn();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when sign-in fails or is cancelled, and that path ends
            // in onSignInFailed.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    onSignInSuccess(account);
                } else {
                    onSignInFailed();
                }
            } catch (ApiException e) {
                Log.w("BaseGoogleSignActivity", "Login falhou: " + e.getStatusCode());
                onSignInFailed();
            }
        }
    }

    protected void onSignInSuccess(GoogleSignInAccount account) {
        // By default a successful sign-in only refreshes the data shown.
        refreshResumo();
    }

    /**
     * Chamado quando os dados mostrados devem ser recarregados (por exemplo, depois do login)
     */
    protected void refreshResumo() {
    }

    protected void onSignInFailed() {
    }

    protected void onSignOutCompleted() {
    }
}
