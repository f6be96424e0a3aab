/*
 * The Application subclass, holding process-wide state and static helpers for the screens.
 * attachBaseContext configures the Prefs store first, and onCreate then sets the theme, starts
 * Firebase, locale, ads and a transaction receiver, records the instance and the selected month,
 * and tracks the resumed activity. It goes on to configure the crash screen, read the startup
 * menu, publish launcher shortcuts and install the security provider. Most static helpers reach
 * the context through getAppContext, which falls back to the instance, so they need onCreate to
 * have run. The rest of the class covers flags, legacy product access, date and number formatting,
 * a single shared progress dialog, and daily alarms for the notification, backup and balance
 * services.
 */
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

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.location.LocationManager;
import android.os.Vibrator;
import android.text.Html;
import android.text.format.Time;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.entity.Categoria;
import cicero.minhasfinancas.entity.Gasto;
import cicero.minhasfinancas.services.BackupService;
import cicero.minhasfinancas.services.NotificationAddExpensesService;
import cicero.minhasfinancas.services.NotificationExpensesService;
import cicero.minhasfinancas.services.NotificationFechamentoFaturaService;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.security.DeviceID;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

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

    // Assigned only in onCreate. Until then, static helpers that dereference it, such as
    // getPreferencias and isNetworkAvailable, throw.
    private static App instance;
    // Holds the last resumed activity and is cleared when that same activity is destroyed, so it
    // can be null.
    private Activity activity;
    // Holds the selected month. onCreate sets it to day 1 of the current month, while setToday
    // stores whatever date it is given.
    private LocalDate today;

    // A lazily loaded cache filled by loadPreferencia. It stays null while loading fails.
    private Preferencia preferencia = null;
    private boolean active = true;
    private int startupMenu = 0;
    // Bound to the main looper, so anything posted to it runs on the UI thread.
    private Handler handler = new Handler(Looper.getMainLooper());

    // Asks Play services to update the security provider. Both failure kinds are only reported to
    // Crashlytics, and the app then continues with the provider it already has.
    private void installSecurityProvider() {
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            // Indicates that Google Play services is out of date, disabled, etc.
            FirebaseCrashlytics.getInstance().recordException(e);

        } catch (GooglePlayServicesNotAvailableException e) {
            // This is the case Play services cannot repair, so there is nothing further to try
            // here.
            FirebaseCrashlytics.getInstance().recordException(e);

            // Indicates a non-recoverable error; the ProviderInstaller is not able
            // to install an up-to-date Security Provider.
        }
    }

    // Returns null before onCreate has run.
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

    // Read from a string resource, so the result follows whichever locale the resources resolve
    // under.
    public String getLanguage() {
        return UIUtils.getString(R.string.idioma);
    }

    // Returns null if the package's own info cannot be found.
    public LocalDateTime getFirstInstallTime() {
        long firstInstallTime;

        try {
            firstInstallTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException ignored) {
            return null;
        }

        // The install millis become a local date-time in the device's default time zone.
        return LocalDateTime.fromDateFields(new Date(firstInstallTime));
    }

    public int getStartupMenu() {
        return startupMenu;
    }

    // Loads on first use. If loading fails, this returns null and tries again on the next call.
    public Preferencia getPreferencia() {
        if (preferencia == null) loadPreferencia();
        return preferencia;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEnglish() {
        // An exact match, so a value such as "en-US" is not treated as English.
        return getLanguage().equals("en");
    }

    // Any non-null active network counts as available; its connection state is not inspected.
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    public boolean isPortuguese() {
        return getLanguage().equals("pt");
    }

    public boolean isPortugueseVariant(boolean includePortugal) {
        // "pt" always matches, and "pt-Port" matches only when includePortugal is true.
        return getLanguage().equals("pt") || (includePortugal && getLanguage().equals("pt-Port"));
    }

    public boolean isSamsung() {
        String manufacturer = Build.MANUFACTURER;

        // A case-insensitive substring test, so any manufacturer string containing "samsung"
        // matches.
        return manufacturer != null && manufacturer.toLowerCase().contains("samsung");
    }

    public void onAdsDismissed() {
        // No-op.
    }

    @Override
    public void onCreate() {
        // The theme is chosen before super.onCreate and before anything else in start-up runs.
        if (ThemeApplication.isDarkThemeEnabled(this)) {
            setTheme(R.style.AppTheme_Dark);
        }

        super.onCreate();

        // Firebase's init provider starts it before the app on a device; where no provider ran (a
        // host that creates the Application alone), it is started here. On a device this returns
        // the app the provider made.
        com.google.firebase.FirebaseApp.initializeApp(this);

        // Set the Locale for textual resources
        Lingver.init(this, LocaleManager.getLocale());

        // iniciando os anúncios do admob
        MobileAds.initialize(this, initializationStatus -> {
        });

        // receiver for adding transactions
        IntentFilter filter = new IntentFilter();
        // A sender must use exactly this action string for AddTransactionMFReceiver to get the
        // broadcast. The receiver is registered at runtime, so it only receives while this process
        // is alive.
        filter.addAction("cicero.minhasfinancas.action.ADD_TRANSACTION_SEND");
        registerReceiver(new AddTransactionMFReceiver(), filter);

        // The instance is set only after Firebase, Lingver, MobileAds and the receiver are set up,
        // so App.getInstance() returns null inside those steps.
        App.instance = this;
        // Launching on day 17 of a month gives day 1 of that same month, which getDataInicial and
        // getDataFinal use as the selected month.
        today = LocalDate.now().withDayOfMonth(1);
        // The tracker keeps getActivity pointing at the resumed screen from here on.
        registerActivityLifecycleCallbacks(new ActivityTracker());

        Reprint.initialize(this);

        // preferências salvas
        CaocConfig.Builder.create()
                .enabled(PrefsDefault.getBoolean("custom_crash_enabled", false))
                .apply();

        // The startup menu is stored as a string; "2" becomes menu 2. A non-numeric value throws
        // NumberFormatException and aborts the rest of onCreate, including the shortcuts.
        setStartupMenu(Integer.parseInt(Prefs.getString("KEY_CONFIGURAR_MENU_INICIAL", "0")));

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        builder.detectFileUriExposure();
        StrictMode.setVmPolicy(builder.build());

        // PlayStore Version
        PlayStoreVersion.getInstance().loadCachedVersion();

        // Dynamic launcher shortcuts exist from API 25 (N_MR1), so on older devices this whole
        // block is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // ShortcutInfo rejects an intent without an action, hence ACTION_VIEW with an empty
            // Uri pointing at the explicit activity.
            Intent intentNovaDespesa = new Intent(Intent.ACTION_VIEW, Uri.EMPTY, this, NovaDespesaActivity_.class);
            intentNovaDespesa.putExtra("NewGasto", "NewGasto");

            // The card-expense shortcut opens the same activity with the same NewGasto extra and
            // differs only by despesa_cartao=true.
            Intent intentNovaDespesaCartao = new Intent(Intent.ACTION_VIEW, Uri.EMPTY, this, NovaDespesaActivity_.class);
            intentNovaDespesaCartao.putExtra("NewGasto", "NewGasto");
            intentNovaDespesaCartao.putExtra("despesa_cartao", true);

            // Each shortcut has a fixed id and an icon whose dark or light variant is picked from
            // the current theme.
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

            // The service may be unavailable, in which case no shortcuts are published.
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                // setDynamicShortcuts replaces every existing dynamic shortcut, so each start
                // publishes exactly these four, rebuilt with current labels and icons.
                shortcutManager.setDynamicShortcuts(
                        Arrays.asList(shortcutInfoDespesaCartao, shortcutInfoNovaDespesa, shortcutInfoNovaReceita, shortcutInfoNovaTransf));
            }
        }

        // Runs last and blocks the main thread until Play services answers.
        installSecurityProvider();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so the private MFPrefs store is configured
        // before onCreate calls Prefs.getString and Prefs.getLong.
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

    // This flag and the next two are kept in the default preferences, so they survive a process
    // restart, unlike the in-memory flags further down.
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

    // The date is stored unchanged, not reset to day 1. The month-bound helpers still derive the
    // first and last day from it.
    public void setToday(LocalDate today) {
        this.today = today;
    }

    public String getAppPackageName() {
        return getPackageName();
    }

    public boolean isExternalStorageMounted() {
        // True only when the state is exactly MEDIA_MOUNTED; read-only media does not count.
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

    // Returns false and leaves the cached value untouched on any exception. dispose is reached
    // only on the success path.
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

    // A missing click date defaults to four days ago, so a first run counts as 4 days.
    // Days.daysBetween counts whole days: a click 3 days ago gives 3 and no ads, while 4 days
    // gives 4 and ads are shown, unless FeaturesAccess reports an owned feature.
    public boolean shouldShowAds() {
        DateTime lastTime = new DateTime(Prefs.getLong(
                "last_day_ads_clicked",
                DateTime.now().minusDays(4).getMillis()
        ));
        int days = Days.daysBetween(lastTime, DateTime.now()).getDays();

        return !FeaturesAccess.hasAnyFeature() && days > 3;
    }

    // ------------------------------------------------------------------------------------------
    // Estado e utilitários globais usados pelas telas
    // ------------------------------------------------------------------------------------------

    public static final String FORMAT_DATE_DEFAULT = "dd/MM/yyyy";
    // Mutable. getFormatDate builds a new formatter from it on every call, so a change applies at
    // once.
    public static String FORMAT_DATES = FORMAT_DATE_DEFAULT;
    // The fields from here to setBoldTotalAndDescription are plain static fields shared by all
    // screens, with no synchronisation.
    public static String CURRENCY_SIMBOL = null;
    public static int FINACE_CURRENT_PAGE = -1;
    public static int FINACE_CURRENT_PAGE_CAT = -1;
    public static int CURRENT_FRAGMENT = 0;
    public static boolean UPDATE_DATA = false;
    public static boolean ERROR_START_BILLING = false;
    public static boolean isNotify = false;
    public static boolean setBoldTotalAndDescription = false;

    // Shared mutable lists that every caller sees and changes in place.
    public static List<Gasto> allGastosProxVenc = new java.util.ArrayList<>();
    public static List<Categoria> allCatSelecionadas = new java.util.ArrayList<>();
    private static java.util.ArrayList<Long> idsCatSelecionadas = new java.util.ArrayList<>();

    // These formatters are built once when the class loads, with the default locale of that
    // moment, so a later locale change does not reach them. SimpleDateFormat instances are not
    // thread-safe, so these shared ones should be used from one thread.
    public static final DateFormat dtFormatShortNone = DateFormat.getDateInstance(DateFormat.SHORT);
    public static final DateFormat dtFormatMediumNone = DateFormat.getDateInstance(DateFormat.MEDIUM);
    public static final DateFormat dtFormatLongNone = DateFormat.getDateInstance(DateFormat.LONG);
    public static final DateFormat dtFormatMediumMedium = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
    public static final SimpleDateFormat formatDateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat formatMonth = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    public static final SimpleDateFormat simpleMES_ANO_LONG = new SimpleDateFormat("MMMM/yyyy", Locale.getDefault());

    // Produtos da loja antiga; só a compra ou a licença os marca
    private static boolean havePackageResources, haveResourcesGains, haveCharts, haveCategoryResources,
            haveCategoryGainsCharts, haveAcessPro;
    // Used only as the default when the KEY_FIRST_ACESS preference is absent.
    private static boolean primeiroAcesso = true;
    // An optional override. When it is null, getAppContext returns the Application instance.
    private static Context appContext;
    // The single progress dialog slot shared by the ProgressDialog helpers.
    private static ProgressDialog progressDialog;
    private static Tracker gaTracker;

    // These flags live per process and start at the values given here on every launch.
    private boolean databaseReady = false;
    private boolean broadcastEnabled = true;
    private boolean syncEnabled = true;
    private boolean refreshData = false;
    private boolean refreshViews = false;

    public static Context getAppContext() {
        // Returns null only when neither setAppContext nor onCreate has run.
        return appContext != null ? appContext : instance;
    }

    public static void setAppContext(Context context) {
        // Prefers the application context so the static field does not hold on to an activity.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return getAppContext();
    }

    /** Mensagem rápida na tela, com a cor do estilo (alerta, confirmação, informação). */
    public static void showAppMsg(Activity activity, String message, Style style) {
        // Nothing is shown for a null or finishing activity.
        if (activity == null || activity.isFinishing()) return;
        View content = activity.findViewById(android.R.id.content);
        if (content == null) {
            // Without a content view there is nothing to anchor a Snackbar to, so a long Toast is
            // shown instead.
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            return;
        }
        // The style's millisecond duration is passed straight through as the Snackbar duration,
        // and the style also sets the background colour.
        Snackbar snackbar = Snackbar.make(content, message, style.getDurationInMilliseconds());
        snackbar.getView().setBackgroundColor(style.getBackgroundColor());
        snackbar.show();
    }

    public static String getResourceString(int resId) {
        return getAppContext().getString(resId);
    }

    public static Preferencia getPreferencias() {
        // Throws NullPointerException before onCreate, because instance is still null.
        return instance.getPreferencia();
    }

    public static void setPreferencias(Preferencia preferencia) {
        // Replaces the cached object only; nothing is saved.
        instance.preferencia = preferencia;
    }

    public void refreshPreferencias() {
        // On failure the previous cached value is kept.
        loadPreferencia();
    }

    // --- preferências padrão -------------------------------------------------------------------

    public static boolean getBooleanPreferenceByDefault(String key, boolean defaultValue) {
        return PrefsDefault.getBoolean(key, defaultValue);
    }

    public static void setBooleanPreferenceByDefault(String key, boolean value) {
        PrefsDefault.putBoolean(key, value);
    }

    public static int getIntPreferenceByDefault(String key, int defaultValue) {
        return PrefsDefault.getInt(key, defaultValue);
    }

    public static void setIntPreferenceByDefault(String key, int value) {
        PrefsDefault.putInt(key, value);
    }

    public static long getLongPreferenceByDefault(String key, long defaultValue) {
        return PrefsDefault.getLong(key, defaultValue);
    }

    public static void setLongPreferenceByDefault(String key, long value) {
        PrefsDefault.putLong(key, value);
    }

    public static String getStringPreferenceByDefault(String key, String defaultValue) {
        return PrefsDefault.getString(key, defaultValue);
    }

    public static void setStringPreferenceByDefault(String key, String value) {
        PrefsDefault.putString(key, value);
    }

    public static boolean isPrimeiroAcesso() {
        // The stored preference wins. The static field only matters when the key has never been
        // written.
        return PrefsDefault.getBoolean("KEY_FIRST_ACESS", primeiroAcesso);
    }

    public static void setPrimeiroAcesso(boolean primeiro) {
        primeiroAcesso = primeiro;
        // Updates both the in-memory default and the stored preference, so the two stay in step.
        PrefsDefault.putBoolean("KEY_FIRST_ACESS", primeiro);
    }

    // --- acesso aos recursos (versão antiga da loja) ---------------------------------------------

    public static boolean isHaveAcessPro() {
        // Pro access comes from either the legacy flag or FeaturesAccess.isProEnabled.
        return haveAcessPro || FeaturesAccess.isProEnabled();
    }

    public static void setHaveAcessPro(boolean have) {
        haveAcessPro = have;
    }

    public static boolean isHavePackageResources() {
        // Each legacy product check below also passes whenever pro access does.
        return havePackageResources || isHaveAcessPro();
    }

    public static void setHavePackageResources(boolean have) {
        havePackageResources = have;
    }

    public static boolean isHaveResourcesGains() {
        return haveResourcesGains || isHaveAcessPro();
    }

    public static void setHaveResourcesGains(boolean have) {
        haveResourcesGains = have;
    }

    public static boolean isHaveCharts() {
        return haveCharts || isHaveAcessPro();
    }

    public static void setHaveCharts(boolean have) {
        haveCharts = have;
    }

    public static boolean isHaveCategoryResources() {
        return haveCategoryResources || isHaveAcessPro();
    }

    public static void setHaveCategoryResources(boolean have) {
        haveCategoryResources = have;
    }

    public static boolean isHaveCategoryGainsCharts() {
        return haveCategoryGainsCharts || isHaveAcessPro();
    }

    public static void setHaveCategoryGainsCharts(boolean have) {
        haveCategoryGainsCharts = have;
    }

    public static boolean isHaveAnyProduct() {
        // True for any legacy flag, for pro access, or for any FeaturesAccess feature.
        return havePackageResources || haveResourcesGains || haveCharts || haveCategoryResources
                || haveCategoryGainsCharts || isHaveAcessPro() || FeaturesAccess.hasAnyFeature();
    }

    public LicenceData getLicenceData() {
        // Each call returns a new inner object, which reads preferences through this App.
        return new LicenceData();
    }

    /** Licença PRO salva nas preferências. */
    public class LicenceData {
        public String getToken() {
            Preferencia p = getPreferencia();
            // Returns null when no preference could be loaded.
            return p != null ? p.getChaveLicenca() : null;
        }

        public void saveLicence(String licence, String email) {
            Preferencia p = getPreferencia();
            // Does nothing when preferences cannot be loaded.
            if (p != null) p.salvarLicenca(licence, email);
        }
    }

    /** Mantém a tela que está em primeiro plano em {@link #getActivity()}. */
    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity a, android.os.Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
            // Set on resume and not cleared on pause, so a paused activity stays current until
            // another one resumes or it is destroyed.
            activity = a;
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, android.os.Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            // Cleared only when the destroyed activity is the current one. Destroying a background
            // activity leaves the current one in place.
            if (activity == a) activity = null;
        }
    }

    // --- aparelho ------------------------------------------------------------------------------

    public static String getAndroidID() {
        // Creates a new DeviceID on every call, using the app context.
        return new DeviceID(getAppContext()).getAndroidID();
    }

    /** Identificador usado pelas licenças das versões antigas (o ANDROID_ID). */
    public static String getAndroidIDAntigo() {
        String id = getAndroidID();
        // Never returns null; an empty string stands in when no ID is available.
        return id != null ? id : "";
    }

    // Synchronised lazy creation, so one tracker exists per process even under concurrent first
    // calls.
    public static synchronized Tracker getGaTracker() {
        if (gaTracker == null) {
            gaTracker = GoogleAnalytics.getInstance(getAppContext()).newTracker("UA-XXXXXXXX-X");
        }
        return gaTracker;
    }

    public static boolean isSdCardAvaliable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isGPSAvailable() {
        LocationManager locationManager = (LocationManager) getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // Returns false when there is no location service or the GPS provider is disabled.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void Vibrate() {
        // The default pulse lasts 40 ms.
        Vibrate(40);
    }

    public static void Vibrate(int millis) {
        Vibrator vibrator = (Vibrator) getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Needs the VIBRATE permission; without it the platform throws a SecurityException.
        if (vibrator != null) vibrator.vibrate(millis);
    }

    public static void HideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window that the given view belongs to.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void animate(Context context, View view, int animRes) {
        // A null context or view is silently ignored.
        if (context == null || view == null) return;
        view.startAnimation(AnimationUtils.loadAnimation(context, animRes));
    }

    public static boolean launchIntentOpenFile(Context context, File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(file);
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            intent.setDataAndType(uri, mime != null ? mime : "*/*");
            // NEW_TASK is needed because the context may not be an Activity, and the read grant
            // lets the chosen app open the file.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // Only a missing handler returns false; any other exception reaches the caller.
            return false;
        }
    }

    public static String getStackTrace(StackTraceElement[] elements) {
        StringBuilder sb = new StringBuilder();
        // Every frame is prefixed with a newline, so the result begins with "\n", and an empty
        // array gives "".
        for (StackTraceElement element : elements) sb.append("\n").append(element.toString());
        return sb.toString();
    }

    // --- diálogo de progresso ------------------------------------------------------------------

    public static void ProgressDialogShow(Context context, String message) {
        // Any previous dialog is dismissed first, so at most one is tracked. The context must be
        // an Activity for the dialog window to show.
        ProgressDialogDimiss();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void ProgressDialogUpdateMessage(String message) {
        // Does nothing when no dialog is showing.
        if (progressDialog != null) progressDialog.setMessage(message);
    }

    public static void ProgressDialogDimiss() {
        try {
            // Exceptions from dismissing, such as when the owning window is already gone, are
            // swallowed, and the slot is always cleared afterwards.
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        } catch (Exception ignored) {
        }
        progressDialog = null;
    }

    // --- números e textos ----------------------------------------------------------------------

    public static String formatNumberCurrency(double value) {
        return NumberUtil.formatCurrency(value);
    }

    public static String formatNumberCurrencyNoSimbol(double value) {
        // trim removes the padding left where the currency symbol would have been.
        return NumberUtil.getCurrencyFormatNoSymbol().format(value).trim();
    }

    public static java.text.NumberFormat getCurrencyNumberFormat() {
        return NumberUtil.getCurrencyFormat();
    }

    public static CharSequence getUnderlineText(String text) {
        return UIUtils.underline(text);
    }

    /** Destaca o texto em negrito quando "destacar em negrito" está ligado. */
    public static CharSequence setBoldPreference(String text) {
        // Bold applies when either the session flag or the CHK_DESTACAR_NEGRITO preference is on;
        // otherwise the text is returned as plain text.
        if (setBoldTotalAndDescription || getBooleanPreferenceByDefault("CHK_DESTACAR_NEGRITO", false)) {
            return Html.fromHtml("<b>" + text + "</b>");
        }
        return text;
    }

    public static void setTextColorByValue(TextView textView, double value) {
        // A negative value gets the debit colour, a positive one the credit colour, and exactly
        // zero the neutral colour.
        int color = value < 0 ? ThemeApplication.getTextColorDebit(textView.getContext())
                : value > 0 ? ThemeApplication.getTextColorCredit(textView.getContext())
                : ThemeApplication.getTextColorNeutral(textView.getContext());
        textView.setTextColor(color);
    }

    public static void setImageViewByValue(ImageView imageView, double value) {
        // There is no neutral case here, so zero gets the credit colour.
        int color = value < 0 ? ThemeApplication.getTextColorDebit(imageView.getContext())
                : ThemeApplication.getTextColorCredit(imageView.getContext());
        imageView.setColorFilter(color);
    }

    // --- datas ---------------------------------------------------------------------------------

    public static SimpleDateFormat getFormatDate() {
        return new SimpleDateFormat(FORMAT_DATES, Locale.getDefault());
    }

    public static void setTextData(TextView textView, Date date, boolean withWeekDay) {
        if (date == null) {
            // A null date clears the field rather than leaving old text.
            textView.setText("");
            return;
        }
        // With the weekday, the text is the short weekday, then ", ", then the date in
        // FORMAT_DATES.
        textView.setText(withWeekDay ? getDateWithWeekDayString(date, false, true) : getFormatDate().format(date));
    }

    public static String getDateWithWeekDayString(Date date, boolean longWeekDay, boolean withDate) {
        // "EEEE" gives the full weekday name and "EEE" the abbreviated one, both in the default
        // locale.
        String weekDay = new SimpleDateFormat(longWeekDay ? "EEEE" : "EEE", Locale.getDefault()).format(date);
        return withDate ? weekDay + ", " + getFormatDate().format(date) : weekDay;
    }

    /** Dia, mês e ano da data. */
    public static int[] DigitsDate(Date date) {
        LocalDate d = LocalDate.fromDateFields(date);
        // The array order is day, month, year, and the month is 1-based as in Joda.
        return new int[]{d.getDayOfMonth(), d.getMonthOfYear(), d.getYear()};
    }

    /** A mesma data no mês seguinte (o dia é ajustado ao fim do mês). */
    public static Date ProxMonthOf(Date date) {
        // Joda clamps the day: day 31 followed by a 30-day month becomes day 30.
        return LocalDate.fromDateFields(date).plusMonths(1).toDate();
    }

    /** Primeiro dia do mês selecionado. */
    public static Date getDataInicial() {
        // Falls back to the current month when there is no instance or no selected month.
        LocalDate mes = instance != null && instance.today != null ? instance.today : LocalDate.now();
        // Day 1 of that month, at midnight in the default zone.
        return mes.dayOfMonth().withMinimumValue().toDate();
    }

    /** Último dia do mês selecionado. */
    public static Date getDataFinal() {
        LocalDate mes = instance != null && instance.today != null ? instance.today : LocalDate.now();
        // The last day of the month, but at its start (midnight), not its end.
        return mes.dayOfMonth().withMaximumValue().toDate();
    }

    public LocalDate getSelectedMonth() {
        // The fallback is normalised to day 1, while a stored value is returned exactly as it was
        // set.
        return today != null ? today : LocalDate.now().withDayOfMonth(1);
    }

    public LocalDate getReferenceDate() {
        return getSelectedMonth();
    }

    public LocalDate getDataAtual() {
        return LocalDate.now();
    }

    public DateProvider getDateProvider() {
        return new DateProvider();
    }

    public DateProvider getTimeProvider() {
        return new DateProvider();
    }

    /** Data e hora atuais. */
    public static class DateProvider {
        public Date getCurrentDate() {
            // Both methods return the current instant; neither truncates it to a date or a time.
            return new Date();
        }

        public Date getCurrentTime() {
            return new Date();
        }
    }

    // --- categorias selecionadas (versão antiga) -------------------------------------------------

    public static java.util.ArrayList<Long> getIdsCatSelecionadas() {
        // Returns the live list, so callers change shared state directly.
        return idsCatSelecionadas;
    }

    public static void setIdsCatSelecionadas(java.util.ArrayList<Long> ids) {
        idsCatSelecionadas = ids;
    }

    // --- banco e estado -----------------------------------------------------------------------

    public static void atualizarBancoDados() {
        DatabaseUpdater.updateDatabaseIfNeeded();
    }

    public void setDatabaseReady(boolean ready) {
        databaseReady = ready;
    }

    public boolean isDatabaseReady() {
        return databaseReady;
    }

    public boolean isBroadcastEnabled() {
        return broadcastEnabled;
    }

    public void setBroadcastEnabled(boolean enabled) {
        broadcastEnabled = enabled;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public void setSyncEnabled(boolean enabled) {
        syncEnabled = enabled;
    }

    public boolean isRefreshData() {
        return refreshData;
    }

    public void setRefreshData(boolean refresh) {
        refreshData = refresh;
    }

    public boolean isRefreshViews() {
        return refreshViews;
    }

    public void setRefreshViews(boolean refresh) {
        refreshViews = refresh;
    }

    public void setRefreshRequired(boolean refresh) {
        // Sets only the data flag; refreshViews is left unchanged.
        setRefreshData(refresh);
    }

    public void setRestartRequired(boolean restart) {
        // Persisted through setRestart, unlike the in-memory refresh flags.
        setRestart(restart);
    }

    /** Preços de teste só nas versões de depuração. */
    public boolean isTestMode(boolean defaultValue) {
        // Always false in a non-debuggable build. In a debuggable one it returns defaultValue.
        return (getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0 && defaultValue;
    }

    // --- alarmes da versão antiga --------------------------------------------------------------

    private static PendingIntent servicePendingIntent(Context context, Class<?> service) {
        // Request code 0 with an Intent that differs only by service class gives one PendingIntent
        // per service. FLAG_UPDATE_CURRENT reuses it, which is why the cancel calls match what was
        // registered.
        return PendingIntent.getService(context, 0, new Intent(context, service),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void registerDailyService(Context context, Class<?> service, Time time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;
        // Targets the next occurrence of hour:minute. At 10:30 with 09:00 requested, today's 09:00
        // has passed, so the first run is tomorrow at 09:00.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, time.hour);
        calendar.set(Calendar.MINUTE, time.minute);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1);
        PendingIntent pendingIntent = servicePendingIntent(context, service);
        // Cancelling first makes re-registering replace the old schedule rather than add a second
        // one.
        alarmManager.cancel(pendingIntent);
        // Repeats every INTERVAL_DAY and wakes the device. Repeating alarms are inexact from
        // Android 4.4, so delivery may drift from the set minute.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private static void removeService(Context context, Class<?> service) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) alarmManager.cancel(servicePendingIntent(context, service));
    }

    public static void registerAlarmGastosService(Context context, Time time) {
        registerDailyService(context, NotificationExpensesService.class, time);
    }

    public static void removeAlarmGastosService(Context context) {
        removeService(context, NotificationExpensesService.class);
    }

    public static void registerAlarmAddGastosService(Context context, Time time) {
        registerDailyService(context, NotificationAddExpensesService.class, time);
    }

    public static void removeAddAlarmGastosService(Context context) {
        removeService(context, NotificationAddExpensesService.class);
    }

    public static void registerAlarmFechamentoFaturaService(Context context) {
        Time time = new Time();
        // The invoice-closing check always runs daily at 09:00; no time is taken from the caller.
        time.hour = 9;
        time.minute = 0;
        registerDailyService(context, NotificationFechamentoFaturaService.class, time);
    }

    public static void removeAlarmFechamentoFaturaService(Context context) {
        removeService(context, NotificationFechamentoFaturaService.class);
    }

    /** Backup automático a cada "intervalo" dias. */
    public static void registerAlarmBackupService(Context context, int intervalo) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A zero or negative interval does nothing and leaves any existing backup alarm in place.
        if (alarmManager == null || intervalo <= 0) return;
        PendingIntent pendingIntent = servicePendingIntent(context, BackupService.class);
        alarmManager.cancel(pendingIntent);
        // For intervalo 7 this gives seven INTERVAL_DAY periods, and the first backup fires that
        // long from now, not immediately.
        long interval = AlarmManager.INTERVAL_DAY * intervalo;
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pendingIntent);
    }

    public static void removeAlarmBackupService(Context context) {
        removeService(context, BackupService.class);
    }

    public static boolean alarmAlreadyActive(Context context, Intent intent) {
        // FLAG_NO_CREATE returns null when no matching broadcast PendingIntent with request code 0
        // exists. The service PendingIntents built above are not broadcasts and never match here.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null;
    }

    /** Gera o saldo uma vez por dia, logo após a meia-noite. */
    public static void registerAlarmGerarSaldoReceiver(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;
        // Same receiver Intent and request code each time, so the same PendingIntent is reused and
        // setting the alarm again replaces the old schedule.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, cicero.minhasfinancas.services.GerarSaldoReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 5);
        // Hour 0, minute 5, moved to the next day: the first run is 00:05 tomorrow, keeping the
        // current seconds and milliseconds.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static boolean isServiceRunning() {
        // Reports only what setServiceRunning last stored, not whether the service is actually
        // running.
        return PrefsDefault.getBoolean("SERVICE_NOTIFICAR_GASTOS_RUNNING", false);
    }

    public static void setServiceRunning(boolean running) {
        PrefsDefault.putBoolean("SERVICE_NOTIFICAR_GASTOS_RUNNING", running);
    }
}
