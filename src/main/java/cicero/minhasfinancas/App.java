package cicero.minhasfinancas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import androidx.multidex.MultiDexApplication;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity_;
import cicero.minhasfinancas.activity.receita.NovaReceitaActivity_;
import cicero.minhasfinancas.activity.transferencia.NovaTransferenciaActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.broadcast.AddTransactionMFReceiver;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.entity.Preferencia;
import cicero.minhasfinancas.manager.LocaleManager;
import cicero.minhasfinancas.util.PlayStoreVersion;
import cicero.minhasfinancas.util.PrefsDefault;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import com.github.ajalt.reprint.core.Reprint;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;
import com.yariksoffice.lingver.Lingver;

import java.util.Arrays;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

@SuppressLint({"CheckResult"})
public class App extends MultiDexApplication {

    private static App instance;
    private Activity activity;
    private LocalDate today;

    private Preferencia preferencia = null;
    private boolean active = true;
    private int startupMenu = 0;
    private Handler handler = new Handler(Looper.getMainLooper());

    private void installSecurityProvider() {
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            // Indicates that Google Play services is out of date, disabled, etc.
            FirebaseCrashlytics.getInstance().recordException(e);

        } catch (GooglePlayServicesNotAvailableException e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            // Indicates a non-recoverable error; the ProviderInstaller is not able
            // to install an up-to-date Security Provider.
        }
    }

    public static App getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public LocalDate getToday() {
        return today;
    }

    public Handler getHandler() {
        return handler;
    }

    public String getLanguage() {
        return UIUtils.getString2(R.string.idioma);
    }

    public LocalDateTime getFirstInstallTime() {
        long firstInstallTime;

        try {
            firstInstallTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException ignored) {
            return null;
        }

        return LocalDateTime.fromDateFields(new Date(firstInstallTime));
    }

    public int getStartupMenu() {
        return startupMenu;
    }

    public Preferencia getPreferencia() {
        if (preferencia == null) loadPreferencia();
        return preferencia;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEnglish() {
        return getLanguage().equals("en");
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    public boolean isPortuguese() {
        return getLanguage().equals("pt");
    }

    public boolean isPortugueseVariant(boolean includePortugal) {
        return getLanguage().equals("pt") || (includePortugal && getLanguage().equals("pt-Port"));
    }

    public boolean isSamsung() {
        String manufacturer = Build.MANUFACTURER;

        return manufacturer != null && manufacturer.toLowerCase().contains("samsung");
    }

    public void onAdsDismissed() {
        // No-op.
    }

    @Override
    public void onCreate() {
        if (ThemeApplication.isDarkThemeEnabled(this)) {
            setTheme(R.style.AppTheme_Dark);
        }

        super.onCreate();

        // Set the Locale for textual resources
        Lingver.init(this, LocaleManager.getLocale());

        // iniciando os anúncios do admob
        MobileAds.initialize(this, initializationStatus -> {
        });

        // receiver for adding transactions
        IntentFilter filter = new IntentFilter();
        filter.addAction("cicero.minhasfinancas.action.ADD_TRANSACTION_SEND");
        registerReceiver(new AddTransactionMFReceiver(), filter);

        App.instance = this;
        today = LocalDate.now().withDayOfMonth(1);

        Reprint.initialize(this);

        // preferências salvas
        CaocConfig.Builder.b()
                .c(PrefsDefault.getBoolean("custom_crash_enabled", false))
                .a();

        setStartupMenu(Integer.parseInt(Prefs.getString("KEY_CONFIGURAR_MENU_INICIAL", "0")));

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        builder.detectFileUriExposure();
        StrictMode.setVmPolicy(builder.build());

        // PlayStore Version
        PlayStoreVersion.getInstance().loadCachedVersion();

        if (Build.VERSION.SDK_INT >= 25) {
            Intent intentNovaDespesa = new Intent(Intent.ACTION_VIEW, Uri.EMPTY, this, NovaDespesaActivity_.class);
            intentNovaDespesa.putExtra("NewGasto", "NewGasto");

            Intent intentNovaDespesaCartao = new Intent(Intent.ACTION_VIEW, Uri.EMPTY, this, NovaDespesaActivity_.class);
            intentNovaDespesaCartao.putExtra("NewGasto", "NewGasto");
            intentNovaDespesaCartao.putExtra("despesa_cartao", true);

            ShortcutInfo shortcutInfoNovaTransf =
                    new ShortcutInfo.Builder(this, "nova_transferencia")
                        .setShortLabel(getString(R.string.transferir))
                        .setIcon(Icon.createWithResource(this, ThemeApplication.isDarkTheme() ? R.drawable.ic_shortcut_nova_transf_dark : R.drawable.ic_shortcut_nova_transf))
                        .setIntent(new Intent(Intent.ACTION_VIEW, Uri.EMPTY, this, NovaTransferenciaActivity_.class))
                        .build();

            ShortcutInfo shortcutInfoNovaReceita =
                    new ShortcutInfo.Builder(this, "nova_receita")
                        .setShortLabel(getString(R.string.nova_receita))
                        .setIcon(Icon.createWithResource(this, ThemeApplication.isDarkTheme() ? R.drawable.ic_shortcut_nova_receita_dark : R.drawable.ic_shortcut_nova_receita))
                        .setIntent(new Intent(Intent.ACTION_VIEW, Uri.EMPTY, this, NovaReceitaActivity_.class))
                        .build();

            ShortcutInfo shortcutInfoNovaDespesa =
                    new ShortcutInfo.Builder(this, "nova_despesa")
                        .setShortLabel(getString(R.string.nova_despesa))
                        .setIcon(Icon.createWithResource(this, ThemeApplication.isDarkTheme() ? R.drawable.ic_shortcut_nova_despesa_dark : R.drawable.ic_shortcut_nova_despesa))
                        .setIntent(intentNovaDespesa)
                        .build();

            ShortcutInfo shortcutInfoDespesaCartao =
                    new ShortcutInfo.Builder(this, "despesa_cartao")
                        .setShortLabel(getString(R.string.despesa_cartao))
                        .setIcon(Icon.createWithResource(this, ThemeApplication.isDarkTheme() ? R.drawable.ic_shortcut_nova_desp_car_dark : R.drawable.ic_shortcut_nova_desp_car))
                        .setIntent(intentNovaDespesaCartao)
                        .build();

            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                shortcutManager.setDynamicShortcuts(
                        Arrays.asList(shortcutInfoDespesaCartao, shortcutInfoNovaDespesa, shortcutInfoNovaReceita, shortcutInfoNovaTransf));
            }
        }

        installSecurityProvider();
    }

    @Override
    protected void attachBaseContext(Context base) {
        new Prefs.Builder()
            .setContext(base)
            .setMode(Context.MODE_PRIVATE)
            .setPrefsName("MFPrefs")
            .setUseDefaultSharedPreference(false)
            .build();
        super.attachBaseContext(base);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAdsShown(boolean shown) {
        // No-op.
    }

    public void setDbRestored(boolean dbRestored) {
        PrefsDefault.putBoolean("db_restored", dbRestored);
    }

    public void setClear(boolean clear) {
        PrefsDefault.putBoolean("clear", clear);
    }

    public void setRestart(boolean restart) {
        PrefsDefault.putBoolean("restart", restart);
    }

    public void setStartupMenu(int startupMenu) {
        this.startupMenu = startupMenu;
    }

    public void setToday(LocalDate today) {
        this.today = today;
    }

    public String getAppPackageName() {
        return getPackageName();
    }

    public boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public boolean isDbRestored() {
        return PrefsDefault.getBoolean("db_restored", false);
    }

    public boolean isClear() {
        return PrefsDefault.getBoolean("clear", false);
    }

    public boolean isRestart() {
        return PrefsDefault.getBoolean("restart", false);
    }

    public boolean loadPreferencia() {
        try {
            Preferencias pref = new Preferencias();
            preferencia = pref.loadPreferencia();
            pref.dispose();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean shouldShowAds() {
        DateTime lastTime = new DateTime(Prefs.getLong(
                "last_day_ads_clicked",
                DateTime.now().minusDays(4).getMillis()
        ));
        int days = Days.daysBetween(lastTime, DateTime.now()).getDays();

        return !FeaturesAccess.hasAnyFeature() && days > 3;
    }
}
