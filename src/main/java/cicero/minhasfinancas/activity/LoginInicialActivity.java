/*
 * First-run login screen. It shows a login prompt, and after Google sign-in it builds a User, logs
 * a sign-up event, ensures a Firebase user exists (anonymously if needed) and downloads the last
 * Drive data. It then greets the user and opens the summary screen one second later. The trial
 * dialog asks the user to sign in now or later; "later" opens the summary screen without signing
 * in. Opening that screen records KEY_LOGIN_GOOGLE_SHOWN and chooses the chart or simple summary
 * from a preference.
 */
package cicero.minhasfinancas.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseGoogleSignActivity;
import cicero.minhasfinancas.activity.menu.ResumoChartActivity_;
import cicero.minhasfinancas.activity.menu.ResumoSimpleActivity_;
import cicero.minhasfinancas.drive.DownloadLastDataAsyncTaskDrive;
import cicero.minhasfinancas.entity.User;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.util.PrefsDefault;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity
public class LoginInicialActivity extends BaseGoogleSignActivity {
    @ViewById
    View userNameView;

    @ViewById
    View loginPromptView;

    @ViewById
    View contentView;

    @Override
    protected String getScreenName() {
        return "LoginInicialActivity";
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Login;
    }

    /**
     * Returns the light login theme in both modes, so this screen looks the same with the dark
     * theme on.
     */
    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Login;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Hidden first so the SlideInUp in updateUi(null) animates the prompt in from hidden. No
        // cached account is checked here, so the prompt always shows at start.
        loginPromptView.setVisibility(View.GONE);

        updateUi(null);
    }

    @Override
    protected void onSignInFailed() {
        super.onSignInFailed();

        // A failed sign-in returns to the prompt so the user can try again.
        updateUi(null);
    }

    @Override
    protected void onSignInSuccess(GoogleSignInAccount account) {
        super.onSignInSuccess(account);
        updateUi(account);
    }

    private void updateUi(GoogleSignInAccount account) {
        if (account != null) {
            User user = new User();

            if (account.getPhotoUrl() != null) {
                // Rewrites the size parameter, e.g. "...?sz=50" becomes "...?sz=150"; other URLs
                // stay unchanged.
                user.setImageURL(account.getPhotoUrl().toString().replace("sz=50", "sz=150"));
            }

            user.setNome(account.getDisplayName());
            user.setNomeCurto(account.getGivenName());
            user.setEmail(account.getEmail());

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.METHOD, "login_inicio");
            params.putString("email", account.getEmail());
            params.putString("name", account.getDisplayName());
            FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SIGN_UP, params);

            // Stored before the Drive sync so onDriveDownloaded can read the user's name for the
            // greeting.
            UserManager.getInstance().setUser(user);

            // The Drive download runs whether anonymous Firebase sign-in succeeds, fails, or is
            // skipped because a Firebase user already exists.
            if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                FirebaseAuth.getInstance()
                    .signInAnonymously()
                    .addOnSuccessListener(this::onAuthSuccess)
                    .addOnFailureListener(this::onAuthFailure);
            } else {
                syncFromDrive();
            }
        } else {
            loginPromptView.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp).playOn(loginPromptView);
        }

        // Both branches reveal the content with a fade and end the loading state.
        contentView.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).playOn(contentView);

        setLoading(false);
    }

    private void onAuthSuccess(AuthResult result) {
        syncFromDrive();
    }

    private void onAuthFailure(Exception exception) {
        FirebaseCrashlytics.getInstance().recordException(exception);
        syncFromDrive();
    }

    private void syncFromDrive() {
        DownloadLastDataAsyncTaskDrive task = new DownloadLastDataAsyncTaskDrive(this);
        task.setPostExecuteListener(this::onDriveDownloaded);
        task.execute();
    }

    private boolean checkConnection() {
        // Warns the user when there is no connection
        if (!App.getInstance().isNetworkAvailable()) {
            AlertDialog.Builder builderAlert = new AlertDialog.Builder(this);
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
        // The greeting uses the name stored in UserManager during updateUi. The summary screen
        // opens 1000 ms later, so the toast is seen first.
        Toast.makeText(this,  getString(R.string.ola) + ", " + UserManager.getInstance().getUser().getNome() +"!", Toast.LENGTH_SHORT).show();
        openMainScreenDelayed(1000);
        FeaturesAccess.setLicenseLinked(!pro);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkConnection();
    }

    private void openMainScreen() {
        // Records that this login screen has been shown before leaving it.
        PrefsDefault.putBoolean("KEY_LOGIN_GOOGLE_SHOWN", true);

        Intent intent;
        // The chart summary is the default when the preference has never been set.
        if(Prefs.getBoolean("CHK_TELA_RESUMO_COM_GRAFICO_E_SALDO", true)) {
            intent = ResumoChartActivity_.createIntentBuilder(LoginInicialActivity.this).get();
        } else {
            intent = ResumoSimpleActivity_.createIntentBuilder(LoginInicialActivity.this).get();
        }

        startActivity(intent);
        finish();
    }

    void openMainScreenDelayed(int delayMillis) {
        // Posted on the app Handler even with a delay of 0, so the switch happens after the
        // current callback returns.
        App.getInstance().getHandler().postDelayed(this::openMainScreen, delayMillis);
    }

    @Click
    void onLoginClick() {
        // Only the tap on this view is checked for a connection; onLoginButtonClick opens the same
        // dialog without the check.
        if(!checkConnection())
            return;

        showTrialDialog();
    }

    @Click
    void onLoginButtonClick() {
        showTrialDialog();
    }

    private void showTrialDialog() {
        // Offers the choice between signing in now and continuing without an account.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dias_teste);
        builder.setMessage(R.string.login_dias_teste_info);
        builder.setPositiveButton(R.string.fazer_login_agora, (dialog, which) -> onLoginNowClicked(dialog, which));
        builder.setNegativeButton(R.string.depois, (dialog, which) -> onLaterClicked(dialog, which));
        builder.show();
    }

    private void onLoginNowClicked(DialogInterface dialog, int which) {
        signIn();
    }

    private void onLaterClicked(DialogInterface dialog, int which) {
        // "Later" opens the summary screen without signing in or downloading anything.
        openMainScreenDelayed(0);
    }
}
