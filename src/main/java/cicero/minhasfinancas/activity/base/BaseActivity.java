/*
 * Base class for the app's screens that wires theme, toolbar, loading overlay, banner ads, file
 * pickers, password-on-return and profile events into the activity lifecycle. onCreate picks the
 * light or dark theme before the parent class runs, onPostCreate finds the content root, adds the
 * loading view and registers on the EventBus, and onDestroy unregisters and releases the ad.
 * onPause stamps a static pause time shared by every subclass instance, and onResume uses it to
 * decide whether to open the login screen, then clears it. Save and open requests go out with
 * codes 311 and 312 and come back through onActivityResult into overridable hooks.
 */
package cicero.minhasfinancas.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.seguranca.LoginActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.dialog.base.DialogFragmentBase;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.manager.AppDirectoryManager;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.services.calculator.CalculatorHoverMenuService;
import cicero.minhasfinancas.util.AdsUtils;
import cicero.minhasfinancas.util.DoubleClickUtil;
import cicero.minhasfinancas.util.FileUtils;
import cicero.minhasfinancas.util.RecentTasksStyler;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.util.ScrollElevationMonitor;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import io.mattcarroll.hover.overlay.OverlayPermission;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

/**
 * Subclasses override the empty hooks (profile events, file results, theme change) and the theme
 * resource getters, and must call the lifecycle supers so the setup steps below run.
 */
@SuppressLint("all")
public abstract class BaseActivity extends BaseRootActivity {
    /**
     * Armazena o horário da última vez que a activity foi pausada.
     * Fica nulo enquanto a activity ainda não foi pausada ou depois que ela volta a ficar ativa
     */
    private static LocalDateTime lastPauseTime;
    /**
     * Overlay shown by setLoadingState; taken from the layout by id viewLoading or inflated from
     * view_loading in setupLoadingView.
     */
    private View viewLoading;
    /**
     * View swapped with viewLoading by setLoadingState; stays null unless the layout has an id
     * viewContent, in which case setLoadingState throws.
     */
    private ViewGroup viewContent;
    /**
     * When true, onKeyDown consumes the hardware menu key instead of passing it on.
     */
    public boolean menuKeyEnabled = false;

    public boolean isLanguagePortuguese(){
        // Compares the localized idioma string, so the answer follows the resource set picked for
        // the device locale.
        return getString(R.string.idioma).equals("pt");
    }

    /**
     * Set by subclasses before onPostCreate; when null no banner is added, and the ad click
     * handler hides it after the fifth click.
     */
    public LinearLayout adContainer;
    public AdView adView;

    private ViewGroup contentView;

    /**
     * Keeps hue and saturation and lowers HSV value by 11%, e.g. value 1.0 becomes 0.89; used for
     * the status bar beside the toolbar color.
     */
    public static int darkenColor(int color) {
        return scaleBrightness(color, 0.89f);
    }

    public static int scaleBrightness(int color, float ratio) {
        // Works in HSV so only brightness changes; a ratio above 1 brightens, and HSVToColor
        // returns an opaque color, so source alpha is not kept.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= ratio;
        return Color.HSVToColor(hsv);
    }

    private void addAdWithKeywords() {
        // Only Portuguese builds get keywords; otherwise the list stays empty and
        // createAdViewWithKeywords sends a request without any.
        List<String> keywords = new ArrayList<>();
        if(isLanguagePortuguese()){
            keywords.add("finanças");
            keywords.add("dinheiro");
            keywords.add("investimentos");
            keywords.add("objetivos");
            keywords.add("renda fixa");
            keywords.add("renda variável");
            keywords.add("bolsa de valores");
            keywords.add("finanças pessoais");
            keywords.add("empréstimo");
            keywords.add("juros");
        }
        adView = createAdViewWithKeywords(keywords);
        adContainer.addView(adView);
    }

    public static LocalDateTime getLastPauseTime() {
        return lastPauseTime;
    }

    /**
     * Thin static wrapper so code holding only an Activity reference can start a result request.
     */
    protected static void startActivityForResultCompat(Activity activity, Intent it, int requestCode) {
        activity.startActivityForResult(it, requestCode);
    }

    protected static Intent createIntent(Context context, Class cls) {
        return new Intent(context, cls);
    }

    /**
     * Deve ser chamado no método onPostCreate()
     */
    @SuppressLint("all")
    private void setupLoadingView(ViewGroup view) {
        // Lookup happens once; later calls keep the first viewContent found, even if the content
        // root was replaced.
        if (viewContent == null) {
            viewContent = (ViewGroup) view.findViewById(R.id.viewContent);
        }

        if (viewContent != null) {
            viewLoading = view.findViewById(R.id.viewLoading);
            if (viewLoading == null) {
                // Inflated with no parent and appended as the last child of the root, so it sits
                // above earlier children in a FrameLayout-style root.
                viewLoading = LayoutInflater.from(this).inflate(R.layout.view_loading, null);
                view.addView(viewLoading);
            }

            //toda vez que uma nova View é recriada, devemos deixar o viewLoading invisível por padrão
            viewLoading.setVisibility(View.GONE);
        }
    }

    private void applyListShadow(boolean hasFirstVisibleItem) {
        // Switches between the full elevation computed in onCreate and zero, driven by
        // ScrollElevationMonitor callbacks.
        setToolbarElevation(hasFirstVisibleItem ? elevation : 0);
    }

    private void applyRecyclerShadow(boolean hasElevation) {
        setToolbarElevation(hasElevation ? elevation : 0);
    }

    private void applyScrollShadow(boolean hasElevation) {
        setToolbarElevation(hasElevation ? elevation : 0);
    }

    public void attachListElevation(ListView lv) {
        // Skipped when the theme keeps the toolbar always elevated, since onCreate already set a
        // fixed elevation there; a null list is ignored.
        if (! ThemeApplication.isToolbarAlwaysElevated() && lv != null) {
            ScrollElevationMonitor.bindListView(lv, this::applyListShadow);
        }
    }

    /**
     * Same condition as attachListElevation, but the caller's listener decides what to do with the
     * shadow state.
     */
    public void attachListShadow(ListView lv, ScrollElevationMonitor.OnShadowChangeListener listener) {
        if (! ThemeApplication.isToolbarAlwaysElevated() && lv != null) {
            ScrollElevationMonitor.bindListView(lv, listener);
        }
    }

    public void attachRecyclerElevation(RecyclerView rv) {
        if (! ThemeApplication.isToolbarAlwaysElevated() && rv != null) {
            ScrollElevationMonitor.bindRecyclerView(rv, this::applyRecyclerShadow);
        }
    }

    public void attachScrollElevation(ScrollView sv) {
        if (! ThemeApplication.isToolbarAlwaysElevated() && sv != null) {
            ScrollElevationMonitor.bindScrollView(sv, this::applyScrollShadow);
        }
    }

    /**
     * Positive-button handler of the overlay dialog; code 1000 is the one onActivityResult keeps
     * from the parent class.
     */
    private void requestOverlayPermission(DialogInterface dialog, int which) {
        // pede a permissão de sobreposição para o app
        startActivityForResult(OverlayPermission.createIntentToRequestOverlayPermission(this), 1000);
    }

    public static int blendColorWithWhite(int color, float ratio) {
        float r = Color.red(color);
        float g = Color.green(color);
        float b = Color.blue(color);

        // Linear mix with white per channel: at ratio 0.5 a red of 0 gives (0 + 0.5) * 255 =
        // 127.5, truncated to 127, and 255 stays 255; ratio 0 keeps the color, ratio 1 gives
        // white.
        r = ((r * (1.0f - ratio) / 255.0f) + ratio) * 255.0f;
        g = ((g * (1.0f - ratio) / 255.0f) + ratio) * 255.0f;
        b = ((b * (1.0f - ratio) / 255.0f) + ratio) * 255.0f;

        // Alpha is carried over unchanged; only RGB is blended.
        return Color.argb(Color.alpha(color), (int) r, (int) g, (int) b);
    }

    @ColorInt
    protected int getToolbarIconColor() {
        // Resolved from the theme attribute, so it follows the current light or dark theme; used
        // to tint the home icon.
        return ThemeApplication.getColorFromAttr(this, R.attr.toolBarImageButtonColor);
    }

    public AdView createAdView() {
        // Banner with no targeting keywords.
        return createAdViewWithKeywords(null);
    }

    public AdView createAdViewWithKeywords(List<String> keywords) {
        AdView ad = new AdView(this);
        ad.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // The request is fired before the listener is set, so the click handler only matters for
        // clicks, not load events.
        ad.setAdSize(AdsUtils.getAdSize(this));
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        if(keywords != null && !keywords.isEmpty()){
            for (int i = 0; i < keywords.size(); i++) {
                requestBuilder.addKeyword(keywords.get(i));
            }
        }
        ad.loadAd(requestBuilder.build());
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // Click counter persisted across sessions in count_ads_click; with vezes = 5,
                // clicks 1 to 3 show 4, 3, 2 taps remaining, click 4 shows the one-more message.
                int count = Prefs.getInt("count_ads_click", 0) + 1;
                int vezes = 5;
                if (count < vezes) {
                    if (count == vezes - 1) {
                        Toast.makeText(BaseActivity.this, R.string.clique_mais_uma_vez_ads, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(BaseActivity.this, getString(R.string.toque_mais_x_vezes_para_remover_ads, String.valueOf(vezes - count)), Toast.LENGTH_LONG)
                                .show();
                    }
                    Prefs.putInt("count_ads_click", count);
                }
                else {
                    // On the fifth click the time is stored, the counter restarts at 0 and the
                    // container is hidden for this screen.
                    Prefs.putLong("last_day_ads_clicked", DateTime.now().getMillis());
                    Prefs.putInt("count_ads_click", 0);
                    BaseActivity.this.adContainer.setVisibility(View.GONE);
                    Toast.makeText(BaseActivity.this, R.string.propagandas_removidas_por_tres_dias, Toast.LENGTH_LONG).show();
                }
            }
        });
        return ad;
    }

    /**
     * Remove da activity o fragment com a tag informada, se existir
     */
    protected void removeFragmentByTag(String fragTag) {
        try {
            // The transaction is begun before the lookup; when no fragment has the tag nothing is
            // committed.
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            Fragment f = getSupportFragmentManager().findFragmentByTag(fragTag);
            if (f != null) {
                t.remove(f).commit();
            }

            t.addToBackStack(null);
        }
        catch (Exception ex) {
            // Failures are only logged, so callers get no signal that the fragment stayed.
            Log.e("removeFragmentByTag act", ex.getMessage(), ex.getCause());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void ProfileLicenseChangedEvent(ProfileManager.ProfileLicenseChangedEvent event){
        onLicenseChanged(event.profileId);
    }

    /**
     * Aplica a cor da tela na toolbar e, escurecida, na barra de status
     */
    public void applyThemeColor(@ColorInt int color) {
        applyThemeColors(color, darkenColor(color));
    }

    public void applyThemeColors(int color, int statusBar) {
        // Recents entry, action bar background and status bar get colored in that order; without
        // an action bar only the other two change.
        RecentTasksStyler.styleRecentTasks(this, color);
        if (getSupportActionBar() != null) {
            ColorDrawable d = new ColorDrawable(color);
            getSupportActionBar().setBackgroundDrawable(d);
        }

        setStatusBarColorCompat(statusBar);
    }

    /**
     * Plain commit, so it follows the usual rules for commit after state has been saved.
     */
    public void replaceFragment(int resId, Fragment fragment, String tag) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(resId, fragment, tag);
        t.commit();
    }

    public void setStatusBarColorCompat(int color) {
        // Status bar color is only settable from Lollipop; older devices keep the theme default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    public void setToolbarTitle(String title) {
        UIUtils.setActionBarTitle(this, getSupportActionBar(), title);
    }

    public void setTitleRes(@StringRes int res) {
        UIUtils.applyTitleRes(this, res);
    }

    public void setTitleText(CharSequence title) {
        UIUtils.applyTitleText(this, title);
    }

    public void setDefaultElevation() {
        // Five dp converted to pixels, the same value onCreate stores in elevation.
        setToolbarElevation(UIUtils.dpToPx(this, 5));
    }

    public void setHomeIcon(@DrawableRes int resId) {
        if (getSupportActionBar() == null) {
            return;
        }

        Drawable d = ContextCompat.getDrawable(this, resId);
        if (d != null) {
            // SRC_IN keeps the icon shape and replaces its color with the toolbar icon color.
            d.setColorFilter(getToolbarIconColor(), PorterDuff.Mode.SRC_IN);
        }
        getSupportActionBar().setHomeAsUpIndicator(d);
        // Also turns on the up button, so any screen calling this shows a back arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void setToolbarElevation(float elevation) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(elevation);
        }
    }

    public void setLoading(boolean isLoading) {
        // Animated swap that hides with GONE.
        setLoadingWithAnimation(isLoading, false);
    }

    public void setViewElevation(@NonNull View v, float elevation) {
        ViewCompat.setElevation(v, elevation);
    }

    public void setLoadingWithAnimation(boolean isLoading, boolean useInvisible) {
        setLoadingState(isLoading, useInvisible, true);
    }

    public <D extends BottomSheetDialogFragmentBase> D findBottomSheetDialog(String tag, ResultReceiverIon onResultListener) {
        // Re-attaches the result listener to a bottom sheet already in the fragment manager, e.g.
        // after recreation; returns null when no fragment has the tag, and the cast to D is
        // unchecked.
        BottomSheetDialogFragmentBase dialog = (BottomSheetDialogFragmentBase) getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog != null) {
            dialog.setResultReceiver(onResultListener);
        }

        return (D) dialog;
    }

    public void setLoadingState(boolean isLoading, boolean useInvisible, boolean animated) {
        Log.i("ActBase", "setLoading = " + isLoading);

        // o is the view to hide and i the one to show: loading true hides viewContent and shows
        // viewLoading, false does the reverse.
        final View o = isLoading ? viewContent : viewLoading;
        final View i = isLoading ? viewLoading : viewContent;

        // Both views come from setupLoadingView in onPostCreate, so calling this earlier, or on a
        // layout without viewContent, ends here.
        if (o == null || i == null) {
            throw new RuntimeException("setLoading não funciona, pois viewContent ou viewLoading est" +
                    "á nulo! Verifique se a View principal do Fragment possui ID igual a viewContent. Lembre-se também que a chamada NÃO deve" +
                    " ser usada dentro de @AfterViews em Activities, pois onPostCreate é chamado depois.");
        }

        // Already in the target state, so repeated calls with the same flag do nothing.
        if ((o.getVisibility() == View.GONE || o.getVisibility() == View.INVISIBLE) &&
                i.getVisibility() == View.VISIBLE) {
            //nada a fazer…
            return;
        }

        // Devices for which App reports Samsung skip the animation and take the immediate branch
        // below.
        if (animated && !App.getInstance().isSamsung()) {
            cicero.minhasfinancas.util.ViewCompat.clearAnimation(o);
            cicero.minhasfinancas.util.ViewCompat.clearAnimation(i);

            long duration = 300;
            if (o == viewContent) {
                // Hiding content uses 50 ms instead of 300 ms for the first phase; the fade-in
                // reuses the same value.
                duration = 50; //usa duração menor para sumir o conteúdo
                o.setVisibility(View.GONE);
            }
            else {
                o.setVisibility(View.VISIBLE);
            }

            long fadeInDuration = duration;
            YoYo.with(Techniques.FadeOut)
                    .duration(duration)
                    .onEnd(animator -> {
                        // Final visibilities are set only when the first animation ends, so until
                        // then both views may be on screen.
                        o.setVisibility(useInvisible ? View.INVISIBLE : View.GONE);
                        i.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeIn)
                                .duration(fadeInDuration)
                                .playOn(i);
                    })
                    .playOn(i);
        }
        else {
            // Immediate swap: the target is shown before the other is hidden.
            i.setVisibility(View.VISIBLE);
            o.setVisibility(useInvisible ? View.INVISIBLE : View.GONE);
        }
    }

    public <T extends DialogFragmentBase> T findDialogFragment(String tag, ResultReceiverIon onResultListener) {
        // Same as findBottomSheetDialog for regular dialog fragments: rebinds the listener when
        // found, otherwise returns null.
        DialogFragmentBase dFragment = (DialogFragmentBase) getSupportFragmentManager().findFragmentByTag(tag);
        if (dFragment != null) {
            dFragment.setResultReceiver(onResultListener);
        }

        return (T) dFragment;
    }

    public Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected boolean hasActiveProfile() {
        // Reads the preference object twice; false when there is none.
        return App.getInstance().getPreferencia() != null &&
                App.getInstance().getPreferencia().isLoginAtivo();
    }

    @StringRes
    public int getBackPressedTextRes() {
        // Message passed to DoubleClickUtil in onCreate; subclasses can override it.
        return R.string.back_pressed;
    }

    public DoubleClickUtil getDoubleClickUtil() {
        return doubleClickUtil;
    }

    /**
     * Created in onCreate, so getDoubleClickUtil returns null before that.
     */
    private DoubleClickUtil doubleClickUtil;

    protected boolean shouldRequirePassword() {
        // True if a login is active or the inactivity timeout has passed.
        return hasActiveProfile() || isPasswordRequiredAfterInactivity();
    }

    protected boolean isPasswordRequiredAfterInactivity() {

        // Only after a pause recorded by onPause and not yet cleared by onResume, and only with
        // the inactivity option on.
        if (lastPauseTime != null && Prefs.getBoolean("CHK_PEDIR_SENHA_INATIVIDADE", false)) {
            int minutes;
            // The stored option is a string index, parsed here; a non-numeric value throws
            // NumberFormatException, which onResume catches.
            int tempoPedirSenha = Integer.parseInt(Prefs.getString("TEMPO_PEDIR_SENHA", "1"));

            // Index n maps to (n + 1) * 5 minutes: the default 1 gives 10 minutes, 0 gives 5.
            minutes = (tempoPedirSenha + 1) * 5;

            // Paused at or before now minus the timeout, e.g. paused 12 minutes ago with a 10
            // minute limit, gives true; DEVE_ENTRAR_COM_SENHA forces true regardless.
            return LocalDateTime.now().minusMinutes(minutes).compareTo(lastPauseTime) >= 0 ||
                    Prefs.getBoolean("DEVE_ENTRAR_COM_SENHA", false);
        }
        else {
            return false;
        }
    }

    public ViewGroup getContentView() {
        // The android.R.id.content root found in onPostCreate; null before that.
        return contentView;
    }

    public void saveFile(String fileName, String mimeType, String extension) {
        // A non-empty extension overrides mimeType; an extension MimeTypeMap does not know yields
        // null and the check below throws.
        if (!TextUtils.isEmpty(extension)) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        if (mimeType == null) {
            throw new IllegalArgumentException("Mimetype cannot be null or empty");
        }

        DocumentFile file = null;
        DocumentFile backupDir = AppDirectoryManager.getInstance().getDefaultDirectory();

        // Without the ask-where-to-save option and with a default folder, the file is created
        // directly and onFileSaved runs at once.
        if (!Prefs.getBoolean("PERGUNTAR_ONDE_SALVAR_ARQUIVOS", false) && backupDir != null) {
            file = backupDir.createFile(mimeType, fileName);
            if (file != null) {
                onFileSaved(file);
            }
        }

        // Falls back to the system save picker when asking is on, no default folder exists or
        // direct creation failed; its answer comes back as code 311.
        if (file == null) {
            try {
                Intent it = FileUtils.createSaveDocumentIntent(fileName, mimeType, AppDirectoryManager.getInstance().getStartDirectory());
                startActivityForResult(it, 311);
            }
            catch (Exception ex) {
                // Start failures, such as no app handling the picker intent, only show a toast.
                Toast.makeText(this, R.string.open_document_not_supported, Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected EditText getFocusedEditText() {
        // Hook for the field whose keyboard onPause hides; the default returns null so nothing is
        // hidden.
        return null;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Reads the platform status_bar_height dimension by name; 0 when it is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void startCalculatorHover() {
        startCalculatorHoverService(0);
    }

    protected boolean isPasswordCheckEnabled() {
        // Subclasses such as the login screen can return false so onResume never opens the
        // password check.
        return true;
    }

    public void elevationView(@NonNull View view) {
        setViewElevation(view, UIUtils.dpToPx(this, 5));
    }

    public void startCalculatorHoverService(double initialValue) {
        // With overlay permission the calculator service starts with value as its initial number;
        // otherwise a dialog asks for the permission via code 1000.
        if (OverlayPermission.hasRuntimePermissionToDrawOverlay(this)) {
            Intent it = new Intent(this, CalculatorHoverMenuService.class);
            it.putExtra("value", initialValue);

            startService(it);
        }
        else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.permissao_sobreposicao).setMessage(R.string.permissao_sobreposicao_desc).setPositiveButton(R.string.permitir, (dialog, which) -> requestOverlayPermission(dialog, which)).setNegativeButton(R.string.agora_nao, null).show();

        }
    }

    /**
     * Same mime resolution and exception rule as saveFile; the picker always opens and answers
     * with code 312.
     */
    public void openDocument(String mimeType, String extension) {
        if (!TextUtils.isEmpty(extension)) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        if (mimeType == null) {
            throw new IllegalArgumentException("Mimetype cannot be null or empty");
        }

        try {
            Intent it = FileUtils.openDocumentIntent(mimeType, AppDirectoryManager.getInstance().getStartDirectory());
            startActivityForResult(it, 312);
        }
        catch (Exception ex) {
            Toast.makeText(this, R.string.open_document_not_supported, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called with the created file, either directly from saveFile or after the save picker returns
     * a URI.
     */
    protected void onFileSaved(DocumentFile file) {
    }

    /**
     * Called with the file chosen in the open picker.
     */
    protected void onDocumentOpened(DocumentFile file) {
    }

    /**
     * Chamado quando o processo de salvar arquivos foi cancelado, ou seja,
     * não foi escolhido o local onde o arquivo deve ser salvo
     */
    protected void onFileSaveCancelled() {
    }

    /**
     * Chamado quando o processo de abrir um arquivo foi cancelado, ou seja,
     * não foi escolhido o arquivo a ser aberto
     */
    protected void onDocumentOpenCancelled() {
    }

    public View getViewContent() {
        return viewContent;
    }

    public View getViewLoading() {
        return viewLoading;
    }

    @StyleRes
    protected int getDarkThemeRes() {
        // Returning 0 from either theme getter makes onCreate skip all theme selection.
        return R.style.AppTheme_Dark;
    }

    @StyleRes
    protected int getThemeRes() {
        return R.style.AppTheme;
    }
    public void onProfileAdded(@NonNull Profile profile) {}
    public void onProfileChanged(@NonNull Profile newProfile, @NonNull Profile oldProfile) {}
    public void onProfileDeleted(@NonNull Profile profile) {}
    public void onLicenseChanged(int profileId) {}
    public void onProfileStatusChanged(@NonNull Profile profile) {}
    protected void onThemeChanged() {}
    /**
     * Toolbar elevation in pixels, 5 dp, set at the start of onCreate; 0 before that.
     */
    public int elevation;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Code 1000 is the overlay permission request and is not forwarded to the parent class;
        // every other code is, before the file codes below are handled.
        if (1000 != requestCode) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 311) {
            // No URI from the helper means the picker was dismissed, which goes to the cancel
            // hook.
            Uri uri = FileUtils.getResultUri(requestCode, resultCode, data, 311);
            if (uri != null) {
                onFileSaved(DocumentFile.fromSingleUri(this, uri));
            }
            else {
                onFileSaveCancelled();
            }
        }
        else if (requestCode == 312) {
            Uri uri = FileUtils.getResultUri(requestCode, resultCode, data, 312);
            if (uri != null) {
                onDocumentOpened(DocumentFile.fromSingleUri(this, uri));
            }
            else {
                onDocumentOpenCancelled();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar home button share the same handling from the parent class.
        handleBackPressed();
    }

    @Override
    public void setTitle(final int titleId) {
        // Both setTitle overloads route through UIUtils instead of the framework title.
        setTitleRes(titleId);
    }

    @Override
    public void setTitle(final CharSequence title) {
        setTitleText(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE is added before the window content exists when the user enabled it.
        if (Prefs.getBoolean("CHK_FLAG_SECURE", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        elevation = UIUtils.dpToPx(this, 5);

        // Theme is chosen and applied before super.onCreate so it is in place before the parent
        // class sets up the activity.
        if (getThemeRes() != 0 && getDarkThemeRes() != 0) {
            //deve aplicar o tema correto se o modo noturno do sistema é suportado
            if(ThemeApplication.isSystemNightModeSupported()){
                //atualiza o tema para o padrão com base no modo noturno do sistema
                boolean isNightMode = ThemeApplication.isSystemNightModeActive();
                boolean isThemeAlreadyDark = ThemeApplication.isDarkTheme();
                // When the system night mode and the stored theme disagree, TEMA_APP is rewritten
                // to 1 (dark) or 0 (light) and reloaded; when they agree nothing changes.
                if(isNightMode && !isThemeAlreadyDark){
                    //o modo noturno está ativado, e o app está no tema errado. Precisamos corrigir isso
                    Prefs.putInt("TEMA_APP", 1);
                    ThemeApplication.refreshTheme();
                }else if(!isNightMode && isThemeAlreadyDark){
                    Prefs.putInt("TEMA_APP", 0);
                    ThemeApplication.refreshTheme();
                }
            }else{
                // Without system night mode support the stored choice is loaded as is.
                ThemeApplication.loadTheme();
            }

            ThemeApplication.applyTheme(this, getThemeRes(), getDarkThemeRes());
        }
        super.onCreate(savedInstanceState);

        // Always-elevated themes get the fixed shadow; otherwise it starts at 0 and the scroll
        // monitors raise it.
        if (ThemeApplication.isToolbarAlwaysElevated()) {
            setToolbarElevation(elevation);
        }
        else {
            setToolbarElevation(0);
        }

        doubleClickUtil = new DoubleClickUtil(this, getBackPressedTextRes());

        // Every screen gets the tinted back arrow and up button unless a subclass changes it after
        // this.
        setHomeIcon(R.drawable.round_arrow_back_white_24);
    }

    @Override
    public void onDestroy() {
        // Ad is destroyed and the EventBus registration from onPostCreate removed before the
        // parent class finishes.
        UIUtils.onActivityDestroyed();
        try {
            if (adView != null) {
                // Errors while destroying the ad are ignored so cleanup continues.
                adView.destroy();
            }
        }
        catch (Exception ignore) {
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the menu key when menuKeyEnabled; otherwise the parent class
        // decides.
        return (menuKeyEnabled && keyCode == KeyEvent.KEYCODE_MENU) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back button instead of parent navigation.
        if (item.getItemId() == android.R.id.home) {
            handleBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            // Ad is paused before the parent class pauses.
            adView.pause();
        }

        super.onPause();

        EditText et = getFocusedEditText();
        if (et != null) {
            UIUtils.hideSoftKeyboard(et);
        }

        // Shared static stamp; onResume of whichever screen comes next reads it and then clears
        // it.
        lastPauseTime = LocalDateTime.now();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Ads are added here, after subclasses had the chance to set adContainer, and only when
        // App allows ads.
        if (adContainer != null && App.getInstance().shouldShowAds()) {
            addAdWithKeywords();
        }

        // Needs the content view already set, which is why this runs in onPostCreate rather than
        // onCreate.
        contentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        setupLoadingView(contentView);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Guarded so a second onPostCreate does not register twice; unregistered in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onProfileAddedEvent(ProfileManager.ProfileAddedEvent event) {
        onProfileAdded(event.profile);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onProfileChangeEvent(ProfileManager.ProfileChangeEvent event) {
        onProfileChanged(event.newProfile, event.previousProfile);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onProfileDeletedEvent(ProfileManager.ProfileDeletedEvent event) {
        onProfileDeleted(event.profile);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On each return the stored theme is reloaded and compared to system night mode again, as
        // in onCreate.
        ThemeApplication.loadTheme();
        if(ThemeApplication.isSystemNightModeSupported()){
            //atualiza o tema para o padrão com base no modo noturno do sistema
            boolean isNightMode = ThemeApplication.isSystemNightModeActive();
            if(isNightMode && !ThemeApplication.isDarkTheme()){
                // A mismatch notifies the subclass and switches theme, then returns, skipping ad
                // resume and the password check and leaving lastPauseTime set on this pass.
                onThemeChanged();
                //modo noturno ativo. Precisamos mudar o tema
               ThemeApplication.switchToDarkTheme(this, false);
                return;
            }else if(!isNightMode && ThemeApplication.isDarkTheme()){
                onThemeChanged();
                ThemeApplication.switchToLightTheme(this, false);
                return;
            }
        }

        if (adView != null) {
            adView.resume();
        }

        try {
            if (isPasswordCheckEnabled() && isPasswordRequiredAfterInactivity()) {
                // The forced-login flag is cleared before the login screen opens, so it triggers
                // only once.
                Prefs.putBoolean("DEVE_ENTRAR_COM_SENHA", false);

                LoginActivity_.intentBuilder(this).validatePwdAndExitCaseError(true).start();
            }
        } catch (Exception ex) {
            // Errors in the check, such as a bad timeout value, are sent to Crashlytics and the
            // screen stays open.
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        // Cleared so a later resume without a new pause does not ask again.
        lastPauseTime = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onProfileStatusChangedEvent(ProfileManager.ProfileStatusChangedEvent event) {
        onProfileStatusChanged(event.profile);
    }

    public void showSoftKeyboard(View focusedView) {
        InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested before showSoftInput, which acts on the focused view.
        focusedView.requestFocus();
        methodManager.showSoftInput(focusedView, 0);
    }

    protected void logError(String tag, String message) {
        // Adds a tag-prefixed line to the Crashlytics log; nothing is recorded as a separate
        // report.
        FirebaseCrashlytics.getInstance().log(tag + ": " + message);
    }
}
