/*
 * Startup screen that prepares app state and routes to the first real screen. onPostCreate applies
 * the theme and clears caches. It listens for database-update progress broadcasts, schedules daily
 * expense and income alarms and backups, and migrates and loads preferences. It may stop early
 * with a blocking dialog on a database error or on a first launch without network. Startup then
 * continues either at once when billing is unavailable or from onPurchases after splashDelayMs.
 * initializeInBackground loads the user, profile and counts off the UI thread and passes a
 * showLogin flag to proceedToNextScreen, which picks the next activity.
 */
package cicero.minhasfinancas.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.base.BillingBaseActivity;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.activity.seguranca.LoginActivity_;
import cicero.minhasfinancas.application.PrefsAppCache;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.broadcast.NotificationExpensesReceiver;
import cicero.minhasfinancas.broadcast.NotificationReceitaReceiver;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.data.DatabaseHelper;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.manager.LimitedFeaturesManager;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.manager.SaldoInicialManager;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.PrefsDefault;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.util.security.ValidateLicencePro;
import cicero.minhasfinancas.views.NumberProgressBarView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.maltaisn.icondialog.IconHelper;
import com.pixplicity.easyprefs.library.Prefs;

import java.text.SimpleDateFormat;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.joda.time.Minutes;

@SuppressLint("Registered")
@EActivity
public class SplashActivity extends BillingBaseActivity {

    /**
     * Static, so once set to 0 it stays 0 for later splash instances in the same process.
     */
    private static int splashDelayMs = 800;
    private BroadcastReceiver updateReceiver;
    /**
     * Set in onPostCreate from the launch intent's "IDS" extra and read in proceedToNextScreen to
     * pick the expenses screen.
     */
    private boolean hasNotificationIds = false;

    @ViewById
    View splashView;
    @ViewById
    View loadingView;
    @ViewById
    View logoView;
    @ViewById
    NumberProgressBarView progressBar;
    @ViewById
    TextView statusText;
    @ViewById
    View lastAccessView;

    @Override
    protected boolean isPasswordCheckEnabled() {
        return false;
    }

    @Override
    protected String getTagName() {
        return null;
    }

    /**
     * Positive-button handler of the database-error dialog; finishing closes the splash without
     * routing anywhere.
     */
    private void finishOnOk(DialogInterface dialogInterface, int id) {
        finish();
    }

    /**
     * Positive-button handler of the first-launch no-network dialog; the app closes without
     * entering.
     */
    private void finishOnOkNoInternet(DialogInterface dialogInterface, int id) {
        finish();
    }

    @Background
    void initializeInBackground() {
        IconHelper.getInstance(this);
        // Steps run in order, and an exception in any step skips the rest of the try (a failing
        // loadUser means the profile and counts are not refreshed); the error is reported and
        // routing still happens.
        try {
            // Atualiza o banco de dados
            DatabaseUpdater.updateDatabaseIfNeeded();
            // Inicializa usuário global da sessão
            UserManager.getInstance().loadUser();
            // Recarrega o perfil antes de ser mostrado
            ProfileManager.getInstance().reloadProfile();

            // Atualiza a contagem de cartoes e contas;
            LimitedFeaturesManager.getInstance().refreshCreditCardCount();
            LimitedFeaturesManager.getInstance().refreshAccountCount();

            // The stored login time is cleared, on both the user object and the saved preference,
            // only when all five conditions hold: no notification access, a loaded user, pro
            // enabled, loaded preferences and a non-null login time.
            if (!FeaturesAccess.hasNotificationAccess()
                    && UserManager.getInstance().getUser() != null
                    && FeaturesAccess.isProEnabled()
                    && App.getInstance().getPreferencia() != null
                    && App.getInstance().getPreferencia().getDateTimeLogin() != null) {
                UserManager.getInstance().getUser().setDataLogin(null);
                Preferencias pref = new Preferencias();
                App.getInstance().getPreferencia().setDataHoraLogin(null);
                pref.savePreferencia(App.getInstance().getPreferencia());
                // Disposed right after the single save it was created for.
                pref.dispose();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // Criação do banco de dados falhou??
            if (!this.getDatabasePath(DatabaseHelper.databasePath).exists()) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("Banco de dados não foi criado com sucesso."));
            }
        }

        boolean showLogin = false;

        // The quick-actions notification is shown or notification 1 is cancelled on every launch,
        // so the setting takes effect at the next start.
        if (Prefs.getBoolean("CHK_NOTIFICACAO_FIXA", false)) {
            NotificationManager.getInstance().showQuickActionsNotification();
        } else {
            NotificationManager.getInstance().cancelNotification(1);
        }

        // Login is required only when preferences are loaded and have login active; null
        // preferences skip the login screen.
        if (App.getInstance().getPreferencia() != null && App.getInstance().getPreferencia().isLoginAtivo()) {
            showLogin = true;
        }

        proceedToNextScreen(showLogin);
    }

    @SuppressLint({"MissingPermission"})
    @UiThread
    void proceedToNextScreen(boolean showLogin) {
        // Atualizar dados do usuário caso esteja logado
        if (UserManager.getInstance().getUser() != null) {
            // Crash and analytics identities are set only when a user was loaded.
            FirebaseCrashlytics.getInstance().setCustomKey("user_name", UserManager.getInstance().getUser().getNome());
            FirebaseCrashlytics.getInstance().setUserId(UserManager.getInstance().getUser().getEmail());
            FirebaseCrashlytics.getInstance().setCustomKey("testing", FeaturesAccess.hasNotificationAccess());
            FirebaseCrashlytics.getInstance().setCustomKey("acess_pro", FeaturesAccess.isProEnabled());

            FirebaseAnalytics.getInstance(this).setUserId(UserManager.getInstance().getUser().getEmail());
            FirebaseAnalytics.getInstance(this).setUserProperty("name", UserManager.getInstance().getUser().getNome());
        }

        loadingView.setVisibility(View.INVISIBLE);

        // Agenda a checagem de imagens
        if (!Prefs.getString("SYNC_IMAGES_DESP", "2").equals("3")) {
            BroadcastManager.getInstance().scheduleReceiptImageCheck(this);
        }

        // Adicionar uma view para notificar o último acesso
        if (App.getInstance().getPreferencia() != null && App.getInstance().getPreferencia().isLoginAtivo() && !PrefsDefault.getBoolean("last_acess_displayed", false)) {
            PrefsDefault.putBoolean("last_acess_displayed", true);
            // Reads the previous access time before it is overwritten below; when none was stored,
            // the default is the current time.
            DateTime dateTime = new DateTime(PrefsDefault.getLong("KEY_LAST_ACESS_NEW", DateTime.now().getMillis()));
            String date = new SimpleDateFormat("dd/MM HH:mm").format(dateTime.toDate());
            UIUtils.showSnackbar(lastAccessView, String.format("%s %s", getString(R.string.ultimo_acesso), "  " + date));
        }

        // Updated on every routing, so the next snackbar shows this launch's time.
        PrefsDefault.putLong("KEY_LAST_ACESS_NEW", DateTime.now().getMillis());

        // Determina para qual atividade redirecionar o usuário
        if (showLogin) {
            // After a database restore the login screen is opened with biometry disabled.
            startActivity(App.getInstance().isDbRestored() ? LoginActivity_.intentBuilder(this).allowBiometry(false).get() : LoginActivity_.intentBuilder(this).get());
            finish();
            overridePendingTransition(R.anim.fade_in, 0);
        } else {
            // The restored flag is cleared only on this branch; the login branch leaves it
            // unchanged.
            App.getInstance().setDbRestored(false);
            Intent intent;

            // Target priority: a notification launch opens expenses, then a missing user who has
            // not seen the Google login gets the initial login screen, else home.
            if (hasNotificationIds) {
                intent = DespesasActivity_.intentBuilder(this).fromNotification(true).get();
            } else if (UserManager.getInstance().getUser() == null && !PrefsDefault.getBoolean("KEY_LOGIN_GOOGLE_SHOWN", false)) {
                intent = LoginInicialActivity_.intent(this).get();
            } else {
                intent = BaseDrawerActivity.createHomeIntent(this);
            }
            // Every target gets IS_NOTIFY, so the receiving screen can tell a notification launch
            // apart.
            intent.putExtra("IS_NOTIFY", hasNotificationIds);
            startActivity(intent);
            finish();

            overridePendingTransition(R.anim.fade_in, 0);
        }
    }

    /**
     * Migra o banco de dados em segundo plano
     */
    @Background
    void updateDatabaseInBackground() {
        // Full migration, started only from the error path in onPostCreate while the error dialog
        // is shown.
        DatabaseUpdater.updateDatabase();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back button does nothing during the splash.
        logError("SplashActivity", "BackPressed ignorado");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logError("SplashActivity", "Splash destruída!");
        // Removes the progress receiver registered in onPostCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Envia evento para analytics
        Bundle bundle = new Bundle();
        // The app_open event carries email and name only when a user is loaded; otherwise it is
        // sent with an empty bundle.
        if (UserManager.getInstance().getUser() != null) {
            bundle.putString("email", UserManager.getInstance().getUser().getEmail());
            bundle.putString("name", UserManager.getInstance().getUser().getNome());
        }
        FirebaseAnalytics.getInstance(this).logEvent("app_open", bundle);

        logError("SplashActivity", "Iniciando Splash...");
        ThemeApplication.applyTheme();
        // Limpa o cache de saldo das contas
        SaldoInicialManager.getInstance().clearBalances();
        // Limpa o cache de prefs do app
        PrefsAppCache.clear();

        // Altera a tela inicial
        if (logoView != null)
            logoView.setVisibility(View.GONE);

        if (progressBar != null) {
            // Define a fonte da barra de progresso
            progressBar.setProgressTypeface(FontUtils.getRegularFont(this));
        }

        if (loadingView != null)
            loadingView.setVisibility(View.INVISIBLE);

        // App data is wiped only when both the restart and the clear flags are set, and both are
        // reset first so the wipe runs once.
        if (App.getInstance().isRestart()) {
            App.getInstance().setRestart(false);
            if (App.getInstance().isClear()) {
                // Limpa os dados completamente
                App.getInstance().setClear(false);
                DatabaseHelper.clearAppData(this);
            }
        }

        updateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The first progress broadcast fades the loading view in; later ones only update
                // the bar and text.
                if (loadingView.getVisibility() != View.VISIBLE) {
                    // App está atualizando, mostrar o indicador
                    YoYo.with(Techniques.FadeIn).playOn(loadingView);
                    loadingView.setVisibility(View.VISIBLE);
                }

                // Missing extras fall back to max 100 and progress 0, so a message-only broadcast
                // shows an empty bar.
                progressBar.setMax(intent.getIntExtra("max", 100));
                progressBar.setProgress(intent.getIntExtra("progress", 0));
                statusText.setText(intent.getStringExtra("message"));
            }
        };

        // Only broadcasts with this exact action string reach the progress receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("BROADCAST_PROCESS_UPDATE_DATABASE"));

        // Scheduled only when enabled (default true) and not already scheduled, so repeated
        // launches do not stack alarms.
        if (Prefs.getBoolean("CHK_NOTIFICACAO_DESPESAS", true) && !BroadcastManager.getInstance().isAlarmScheduled(this, "NOTIFY_EXPENSES", NotificationExpensesReceiver.class)) {
            // Registra o receiver para uma chamada diária
            logError("SplashActivity", "Broadcast de notificação de despesas foi registrado");
            Time time = new Time();
            // With no stored time, the default is today at 09:00, keeping the seconds and
            // milliseconds of now.
            time.set(Prefs.getLong("KEY_HORARIO_NOTIFICAR_GASTOS", DateTime.now().withHourOfDay(9).withMinuteOfHour(0).getMillis()));
            BroadcastManager.getInstance().scheduleExpensesNotification(this, time);
        }

        // O mesmo deve ser feito para as receitas
        if (Prefs.getBoolean("CHK_NOTIFICACAO_DEPOSITOS", true) && !BroadcastManager.getInstance().isAlarmScheduled(this, "NOTIFY_DEPOSITOS", NotificationReceitaReceiver.class)) {
            logError("SplashActivity", "Broadcast de notificação de receitas foi registrado");
            Time time = new Time();
            time.set(Prefs.getLong("KEY_HORARIO_NOTIFICAR_DEPOSITOS", DateTime.now().withHourOfDay(9).withMinuteOfHour(0).getMillis()));
            BroadcastManager.getInstance().scheduleIncomeNotification(this, time);
        }

        // Computed before either path that starts initializeInBackground, so the routing code sees
        // the right value.
        hasNotificationIds = getIntent().getExtras() != null && getIntent().getExtras().containsKey("IDS");

        // Atualizar banco de dados
        try {
            // A failure here reports the error, starts a full migration in the background and
            // shows a non-cancellable dialog; the return stops startup, and OK finishes the
            // splash.
            if (!DatabaseUpdater.isDatabaseUpdated()) {
                DatabaseUpdater.updatePreferencesTable();
                logError("SplashActivity", "Banco de dados atualziado!");
            }

            App.getInstance().loadPreferencia();
        } catch (Exception e) {
            logError("SplashActivity", "Houve um erro ao tentar atualizar o banco de dados");
            FirebaseCrashlytics.getInstance().recordException(e);

            updateDatabaseInBackground();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error);
            builder.setMessage(getString(R.string.bd_corrompido));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, this::finishOnOk);
            builder.show();
            return;
        }

        // Sem espera do splash se o app foi visto há menos de 20 minutos
        DateTime lastSeen = new DateTime(PrefsDefault.getLong("last_seen", DateTime.now().minusHours(2).getMillis()));
        if (App.getInstance().getPreferencia() != null) {
            if (Minutes.minutesBetween(lastSeen, DateTime.now()).getMinutes() < 20) {
                splashDelayMs = 0;
            }
        }

        // Agendar serviço de fazer backup dos dados
        BroadcastManager.getInstance().scheduleBackupReceivers(this);

        // Verificação de conexão de internet no primeiro início do app
        if (PrefsDefault.getBoolean("KEY_FIRST_ACESS", true)) {
            // Precisa ter uma conexão a internet disponível
            if (!App.getInstance().isNetworkAvailable()) {
                // Não há conexão com a internet... Não tenho como mandar o usuário para o app
                logError("SplashActivity", "Sem internet!!! Entrada no app foi abortada.");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.atencao);
                builder.setMessage(getString(R.string.alert_conexao_inicio));
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok, this::finishOnOkNoInternet);
                builder.show();
                return;
            }

            // Desliga o resumo do dia
            Prefs.putInt("resumo_exibir_com_saldo", 0);
        }

        // The flag is set before subscribing, so the topic subscription is attempted only once.
        if (!Prefs.getBoolean("topics_subscription_version_1", false)) {
            Prefs.putBoolean("topics_subscription_version_1", true);
            FirebaseMessaging.getInstance().subscribeToTopic("remote_alerts");
        }

        // With billing unavailable, initialization starts at once, skipping onPurchases, so the
        // splash delay, the licence check and clearing KEY_FIRST_ACESS do not happen on this path;
        // otherwise startup continues when onPurchases is invoked.
        if (getBillingManager().getBillingClientResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            Toast.makeText(this, getString(R.string.compra_app_nao_disponivel), Toast.LENGTH_SHORT).show();
            initializeInBackground();
        }
    }

    @Override
    public void onPurchases(List<Purchase> purchases) {
        logError("SplashActivity", "Compradas verificadas. Preparando para entrar no app");

        // With notification access but without pro, the pie chart feature is turned off before the
        // licence check.
        if (FeaturesAccess.hasNotificationAccess() && !FeaturesAccess.isProEnabled()) {
            FeaturesAccess.setPieChartEnabled(false);
        }
        // Verificar licença do aplicativo
        ValidateLicencePro.checkLicence(App.getInstance());
        // Não é mais o primeiro acesso
        PrefsDefault.putBoolean("KEY_FIRST_ACESS", false);
        // Aguarda x milisegundos e então prossegue
        App.getInstance().getHandler().postDelayed(this::initializeInBackground, splashDelayMs);
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Transluced_Inicial_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Transluced_Inicial;
    }

    @Override
    public void onPurchasesResult(List<Purchase> purchases, boolean acknowledged, boolean checked) {
    }

    @Override
    public void onBillingReady() {

    }

    @Override
    public void onBillingError(String s, BillingResult billingResult) {

    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {

    }
}
