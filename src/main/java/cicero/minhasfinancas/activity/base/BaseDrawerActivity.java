/*
 * Base for every screen with the side navigation drawer: it builds the ordered list of drawer
 * entries, inflates and styles their rows, highlights the current entry and routes taps to the
 * matching screen. It also drives the shared floating action button, the trial banner, the profile
 * spinner and the account header. initViews (through initViewsInternal) must run once the content
 * view is set, because it looks up every view and the fields that onResume later uses; it fixes
 * selectedItem, installs the toolbar, creates mainHandler and then calls setupDrawer, which calls
 * buildDrawerItems and rebuildItemViews. Static fields carry state from one drawer screen to the
 * next: the entry saved across a theme change, the theme and button tint colours used for the tint
 * animation, the main Handler for 250 ms delayed actions, and a count of live drawer activities.
 */
package cicero.minhasfinancas.activity.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.GerenciarProfilesActivity_;
import cicero.minhasfinancas.activity.SplashActivity_;
import cicero.minhasfinancas.activity.cartao_credito.NovoCartaoCreditoActivity_;
import cicero.minhasfinancas.activity.conta.NovaContaActivity_;
import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity_;
import cicero.minhasfinancas.activity.menu.CalendarioActivity_;
import cicero.minhasfinancas.activity.menu.CartoesCreditoActivity_;
import cicero.minhasfinancas.activity.menu.CategoriasActivity_;
import cicero.minhasfinancas.activity.menu.ConfiguracoesActivity_;
import cicero.minhasfinancas.activity.menu.ContasActivity_;
import cicero.minhasfinancas.activity.menu.DespesasActivity_;
import cicero.minhasfinancas.activity.menu.DonationActivity_;
import cicero.minhasfinancas.activity.menu.ExtratoActivity_;
import cicero.minhasfinancas.activity.menu.FerramentasActivity;
import cicero.minhasfinancas.activity.menu.GraficosActivity_;
import cicero.minhasfinancas.activity.menu.LojaRecursosActivity_;
import cicero.minhasfinancas.activity.menu.MapaActivity;
import cicero.minhasfinancas.activity.menu.OrcamentosActivity_;
import cicero.minhasfinancas.activity.menu.ReceitasActivity_;
import cicero.minhasfinancas.activity.menu.RelatorioActivity_;
import cicero.minhasfinancas.activity.menu.ResumoChartActivity_;
import cicero.minhasfinancas.activity.menu.ResumoSimpleActivity_;
import cicero.minhasfinancas.activity.menu.SobreActivity_;
import cicero.minhasfinancas.activity.menu.SonhosActivity_;
import cicero.minhasfinancas.activity.menu.TransacoesActivity_;
import cicero.minhasfinancas.activity.menu.TransferenciasActivity_;
import cicero.minhasfinancas.activity.receita.NovaReceitaActivity_;
import cicero.minhasfinancas.activity.transferencia.NovaTransferenciaActivity_;
import cicero.minhasfinancas.activity.validar_licenca.ValidarQrCodeActivity_;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.profile.ProfileDrawerSpinnerAdapter;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.constants.Emojis;
import cicero.minhasfinancas.data.DataManagerConnectionCache;
import cicero.minhasfinancas.dialog.DialogInfoWithImage;
import cicero.minhasfinancas.dialog.UserAccountDialog;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.manager.BackupManager;
import cicero.minhasfinancas.manager.LimitedFeaturesManager;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.task.TaskGerarSaldo;
import cicero.minhasfinancas.util.ChangeLog;
import cicero.minhasfinancas.util.ColorUtil;
import cicero.minhasfinancas.util.NavDrawerItem;
import cicero.minhasfinancas.util.PrefsDefault;
import cicero.minhasfinancas.util.RecentTasksStyler;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.ViewCompat;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.views.MfFloatingActionButton;
import cicero.minhasfinancas.views.NavigatorMonthView;
import cicero.minhasfinancas.views.util.ScrollElevationMonitor;
import cicero.minhasfinancas.views.util.SpinnerManager;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.internal.ScrimInsetsFrameLayout;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hlab.fabrevealmenu.view.FABRevealMenu;
import com.pixplicity.easyprefs.library.Prefs;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;

@SuppressLint({"SetTextI18n", "Assert"})
@EActivity
public abstract class BaseDrawerActivity extends BaseGoogleSignActivity {

    // Shared by all drawer activities and replaced on each initViewsInternal call. Every delayed
    // drawer action (closing the drawer, premium dialogs, delayed navigation, the account dialog)
    // is posted here, so those paths depend on initViews having run first.
    private static Handler mainHandler;
    // Written by onThemeChanged or onResume just before a theme is re-applied, and consumed once
    // by the next initViewsInternal, which copies it into selectedItem and clears it, so the
    // recreated screen keeps the same highlighted entry.
    private static NavDrawerItem savedDrawerItem;
    // Each entry is one shared instance that navigation, row styling, access checks and the
    // default-item logic all match with equals. Destinations get first arguments from 0 upwards,
    // each one different.
    public static final NavDrawerItem resumoItem = new NavDrawerItem(
            0, R.drawable.round_dashboard_black_24, R.string.resumo);
    public static final NavDrawerItem contasItem = new NavDrawerItem(
            1, R.drawable.round_account_balance_white_24, R.string.contas);
    public static final NavDrawerItem receitasItem = new NavDrawerItem(
            2, R.drawable.round_add_circle_white_24, R.string.receitas);
    public static final NavDrawerItem transacoesItem = new NavDrawerItem(
            3, MaterialDrawableBuilder.IconValue.CASH_MULTIPLE, R.string.transacoes);
    public static final NavDrawerItem despesasItem = new NavDrawerItem(
            4, R.drawable.round_remove_circle_white_24, R.string.despesas);
    public static final NavDrawerItem transferenciasItem = new NavDrawerItem(
            5, R.drawable.ic_swap_vertical_circle_white_24dp, R.string.transferencias);
    public static final NavDrawerItem extratoItem = new NavDrawerItem(
            6, R.drawable.round_view_headline_white_24, R.string.extrato);
    public static final NavDrawerItem cartoesItem = new NavDrawerItem(
            7, MaterialDrawableBuilder.IconValue.CREDIT_CARD_MULTIPLE, R.string.cartoes);
    public static final NavDrawerItem graficosItem = new NavDrawerItem(
            8, R.drawable.round_pie_chart_white_24, R.string.graficos);
    public static final NavDrawerItem orcamentosItem = new NavDrawerItem(
            9, MaterialDrawableBuilder.IconValue.PERCENT, R.string.orcamentos);
    public static final NavDrawerItem relatorioItem = new NavDrawerItem(
            10, R.drawable.ic_find_in_page_white_24dp, R.string.relatorio);
    public static final NavDrawerItem sonhosItem = new NavDrawerItem(
            11, R.drawable.ic_target, R.string.sonhos_e_metas);
    public static final NavDrawerItem calendarItem = new NavDrawerItem(
            12, R.drawable.round_calendar_today_white_24, R.string.calendario);
    public static final NavDrawerItem categoriasItem = new NavDrawerItem(
            13, MaterialDrawableBuilder.IconValue.TAG_MULTIPLE, R.string.categorias);
    public static final NavDrawerItem recursosPremiumItem = new NavDrawerItem(
            14, MaterialDrawableBuilder.IconValue.CROWN, R.string.recursos_premium, true);
    public static final NavDrawerItem mapaItem = new NavDrawerItem(
            16, R.drawable.round_map_white_24, R.string.mapa, true);
    public static final NavDrawerItem ferramentasItem = new NavDrawerItem(
            17, R.drawable.round_build_black_24, R.string.ferramentas, true);
    public static final NavDrawerItem configuracoesItem = new NavDrawerItem(
            18, R.drawable.round_settings_white_24, R.string.configuracoes, true);
    public static final NavDrawerItem cafeItem = new NavDrawerItem(
            19, R.drawable.ic_local_cafe_black_24dp, R.string.so_um_cafe, true);
    public static final NavDrawerItem sobreItem = new NavDrawerItem(
            20, R.drawable.ic_drawer_about, R.string.sobre, true);
    public static final NavDrawerItem licencaItem = new NavDrawerItem(
            21, R.drawable.ic_drawer_key, R.string.validacao_licenca, true);
    public static final NavDrawerItem instagramItem = new NavDrawerItem(
            22, MaterialDrawableBuilder.IconValue.INSTAGRAM, R.string.instagram, true
    );
    public static final NavDrawerItem telegramItem = new NavDrawerItem(
            23, MaterialDrawableBuilder.IconValue.TELEGRAM, R.string.telegram, true
    );

    // Structural entries use negative first arguments and -1 for the other two. hiddenItem is
    // never put in the list; a screen whose selected item is hiddenItem has its drawer removed by
    // setupDrawer.
    public static final NavDrawerItem hiddenItem = new NavDrawerItem(
            -1, -1, -1);
    // spacerItem and dividerItem inflate the separator layout, are made non-interactive and are
    // skipped by styleDrawerItem. The same dividerItem instance is added twice in
    // buildDrawerItems.
    public static final NavDrawerItem spacerItem = new NavDrawerItem(
            -2, -1, -1);
    public static final NavDrawerItem dividerItem = new NavDrawerItem(
            -3, -1, -1);

    // Section headers: createItemView gives them the title layout and the text from getTitleRes,
    // and attaches no click handler.
    public static final NavDrawerItem analisarTitleItem = new NavDrawerItem(
            -4, -1, R.string.analisar_financas);
    public static final NavDrawerItem gerenciarTitleItem = new NavDrawerItem(
            -5, -1, R.string.gerenciar);
    // -1 means the colour has not been read yet. initViewsInternal fills it from colorPrimary,
    // onPostCreate refreshes it, onThemeChanged resets it, and updateThemeColors replaces it with
    // a screen-specific colour.
    public static int currentThemeColor = -1;
    // fabColor is the colour the last drawer screen gave the action button. On entry,
    // initViewsInternal moves it into fabTintColor before it stores the new screen's colour, so
    // fabTintColor is where the next tint animation starts.
    public static int fabColor = -1;
    public static int fabTintColor = -1;
    // isFabTintEnabled of the most recently set-up drawer screen; the next screen reads it as
    // lastMenuActive to decide whether the button animates in.
    private static boolean fabMenuActive = false;
    // Filled from the launching intent's extra and kept in the saved instance state. This is the
    // highlighted entry, the one selection and back handling compare against, and the source of
    // the toolbar title; initViewsInternal sets the default when it is still null.
    @Extra
    @InstanceState
    protected NavDrawerItem selectedItem;
    /**
     * Data loader callback identifier
     */
    private static final int DATA_LOADER_ID = 10;
    // Set by the drawer listener: opening the view with id navdrawer sets navDrawerOpen, opening
    // any other drawer sets endDrawerOpen, and closing any drawer clears both.
    protected boolean navDrawerOpen = false;
    protected boolean endDrawerOpen;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private View shadowView;
    private CircleImageView profileImage;
    private TextView profileNameText;
    private TextView profileEmailText;
    private NavigatorMonthView monthView;
    @Nullable
    @ViewById
    protected MfFloatingActionButton actionButton;
    @Nullable
    @ViewById
    protected FABRevealMenu revealMenu;

    private Toolbar toolbar;
    // Ordered model rebuilt by buildDrawerItems; drawerItemViews holds the inflated row at the
    // same index, and updateItemSelection relies on that pairing.
    private ArrayList<NavDrawerItem> drawerItems = new ArrayList<>();
    /**
     * Array containing the navigation item views for theme-ing
     */
    private View[] drawerItemViews = null;
    private View accountView;
    private TextView trialDaysText;
    private View topDividerView;
    private Spinner profileSpinner;
    // Created in initViewsInternal. Its adapter is created lazily the first time
    // updateProfileSpinner shows the spinner, and the profile callbacks reload only once that
    // adapter exists.
    private SpinnerManager<Profile> profileSpinnerManager;

    // Returns true only when the change-log dialog was actually shown. With no drawer activity
    // alive, handlerCount is zero and nothing is checked. The dialog appears on the first run
    // after an update but not on the very first install; when that branch is not taken and
    // getLastVersionCode returns -1, the current version is stored instead.
    protected boolean showChangeLogIfNeeded() {

        if (getHandlerCount() == 0) return false;

        ChangeLog changeLog = new ChangeLog(this);
        boolean result = false;
        if (changeLog.isFirstRun() && !changeLog.isFirstRunEver()) {
            Dialog dialog = changeLog.getLogDialog();
            if (dialog != null) {
                dialog.show();
                result = true;
            }
        } else if (changeLog.getLastVersionCode() == -1) {
            changeLog.updateVersionInPreferences();
        }

        return result;
    }

    // Resets the selection to the configured start entry and closes the cached data connections
    // before launching the splash screen. The callers in this class (onRestartAppEvent and
    // onResume) call finish themselves just before this. @UiThread makes the generated subclass
    // run it on the main thread.
    @UiThread
    protected void restart() {
        selectedItem = getDefaultItem();
        closeDataConnections();

        SplashActivity_
                .intent(this)
                .start();
    }

    // Closes the menu only while both the menu and its button are still attached to a parent. Any
    // exception from closeMenu is swallowed, so this can be called after the views have left the
    // window.
    @UiThread
    protected void closeMenuIfAttached(@Nullable FABRevealMenu menu, @Nullable FloatingActionButton actionButton) {
        try {
            if (menu != null && menu.getParent() != null && actionButton != null && actionButton.getParent() != null) {
                menu.closeMenu();
            }
        } catch (Exception e) {
            // The menu may be detached from the window; nothing to close then
        }
    }

    protected void closeFabMenu() {

        closeMenuIfAttached(revealMenu, actionButton);
    }

    // Builds the intent for the user's start screen from the startup-menu setting and the
    // split-menu preference, and tags it with the same entry getDefaultItem returns for that
    // setting. The two switches must stay in step, or the start screen would highlight the wrong
    // row and back handling would misjudge "home". Example: startup 4 with the split menu on opens
    // the expenses screen with despesasItem; with it off, the summary screen with resumoItem.
    public static Intent createHomeIntent(@NonNull Context context) {

        int startupMenu = App.getInstance().getStartupMenu();
        boolean separateMenu = Prefs.getBoolean("CHK_SEPARAR_MENU_TRANSACAO", false);

        // Start desired activity if option is set
        switch (startupMenu) {

            case 1:

                return ContasActivity_
                        .intent(context)
                        .selectedItem(contasItem)
                        .get();

            case 2:
                // Wherever the summary is chosen, CHK_TELA_RESUMO_COM_GRAFICO_E_SALDO (default
                // true) picks the chart screen over the simple one.
                return separateMenu ?
                        ReceitasActivity_
                                .intent(context)
                                .selectedItem(receitasItem)
                                .get() :
                        Prefs.getBoolean("CHK_TELA_RESUMO_COM_GRAFICO_E_SALDO", true) ?
                                ResumoChartActivity_.intent(context)
                                        .selectedItem(resumoItem)
                                        .get() :
                                ResumoSimpleActivity_.intent(context)
                                        .selectedItem(resumoItem)
                                        .get();

            case 3:

                // Case 3 is reversed: with the split menu on, the combined transactions entry is
                // not in the drawer, so the summary is used; with it off, the transactions screen
                // opens.
                return separateMenu ?
                        Prefs.getBoolean("CHK_TELA_RESUMO_COM_GRAFICO_E_SALDO", true) ?
                                ResumoChartActivity_.intent(context)
                                        .selectedItem(resumoItem)
                                        .get() :
                                ResumoSimpleActivity_.intent(context)
                                        .selectedItem(resumoItem)
                                        .get() :
                        TransacoesActivity_
                                .intent(context)
                                .selectedItem(transacoesItem)
                                .get();

            case 4:

                return separateMenu ?
                        DespesasActivity_
                                .intent(context)
                                .selectedItem(despesasItem)
                                .get() :
                        Prefs.getBoolean("CHK_TELA_RESUMO_COM_GRAFICO_E_SALDO", true) ?
                                ResumoChartActivity_.intent(context)
                                        .selectedItem(resumoItem)
                                        .get() :
                                ResumoSimpleActivity_.intent(context)
                                        .selectedItem(resumoItem)
                                        .get();

            case 5:

                return separateMenu ?
                        TransferenciasActivity_
                                .intent(context)
                                .selectedItem(transferenciasItem)
                                .get() :
                        Prefs.getBoolean("CHK_TELA_RESUMO_COM_GRAFICO_E_SALDO", true) ?
                                ResumoChartActivity_.intent(context)
                                        .selectedItem(resumoItem)
                                        .get() :
                                ResumoSimpleActivity_.intent(context)
                                        .selectedItem(resumoItem)
                                        .get();

            case 6:

                return separateMenu ?
                        ExtratoActivity_
                                .intent(context)
                                .selectedItem(extratoItem)
                                .get() :
                        Prefs.getBoolean("CHK_TELA_RESUMO_COM_GRAFICO_E_SALDO", true) ?
                                ResumoChartActivity_.intent(context)
                                        .selectedItem(resumoItem)
                                        .get() :
                                ResumoSimpleActivity_.intent(context)
                                        .selectedItem(resumoItem)
                                        .get();

            case 7:

                return CartoesCreditoActivity_
                        .intent(context)
                        .selectedItem(cartoesItem)
                        .get();

            default:

                // Any other startup value, 0 included, falls back to the summary.
                return Prefs.getBoolean("CHK_TELA_RESUMO_COM_GRAFICO_E_SALDO", true) ?
                        ResumoChartActivity_
                                .intent(context)
                                .selectedItem(resumoItem)
                                .get() :
                        ResumoSimpleActivity_
                                .intent(context)
                                .selectedItem(resumoItem)
                                .get();
        }
    }

    // Same mapping as createHomeIntent, returning only the entry. It becomes the first destination
    // row in the drawer, the fallback selection in initViewsInternal and restart, and what
    // onBackPressed compares against to decide whether the user is already at home.
    public static NavDrawerItem getDefaultItem() {

        // Start desired activity if option is set
        int startupMenu = App.getInstance().getStartupMenu();
        boolean separateMenu = Prefs.getBoolean("CHK_SEPARAR_MENU_TRANSACAO", false);

        switch (startupMenu) {

            case 1:
                return contasItem;

            case 2:
                return separateMenu ? receitasItem : resumoItem;

            case 3:
                return separateMenu ? resumoItem : transacoesItem;

            case 4:
                return separateMenu ? despesasItem : resumoItem;

            case 5:
                return separateMenu ? transferenciasItem : resumoItem;

            case 6:
                return separateMenu ? extratoItem : resumoItem;

            case 7:
                return cartoesItem;

            default:
                return resumoItem;
        }
    }

    // Entries from summary through categories replace the current screen through startAndFinish.
    // Premium store, map, tools, settings, donation, about, licence and the two social entries
    // open on top of it, so back returns here. Only the transactions screen receives the extra
    // bundle. An entry matching no branch, such as a divider, title or hiddenItem, does nothing.
    private void navigateTo(NavDrawerItem selectedItem, Bundle extra) {

        if (selectedItem.equals(resumoItem)) {
            // Uses the same preference as createHomeIntent, so the summary chosen from the drawer
            // matches the one used at startup.
            startAndFinish(Prefs.getBoolean("CHK_TELA_RESUMO_COM_GRAFICO_E_SALDO", true)
                    ? ResumoChartActivity_.intent(this).selectedItem(selectedItem).get()
                    : ResumoSimpleActivity_.intent(this).selectedItem(selectedItem).get());

        } else if (selectedItem.equals(transacoesItem)) {
            startAndFinish(TransacoesActivity_.intent(this)
                    .selectedItem(selectedItem)
                    .extras(extra)
                    .get());

        } else if (selectedItem.equals(contasItem)) {
            startAndFinish(ContasActivity_.intent(this).selectedItem(selectedItem).get());

        } else if (selectedItem.equals(receitasItem)) {
            startAndFinish(ReceitasActivity_.intent(this).selectedItem(selectedItem).get());

        } else if (selectedItem.equals(despesasItem)) {
            startAndFinish(DespesasActivity_.intent(this).selectedItem(selectedItem).get());

        } else if (selectedItem.equals(transferenciasItem)) {
            startAndFinish(TransferenciasActivity_.intent(this).selectedItem(selectedItem).get());

        } else if (selectedItem.equals(extratoItem)) {
            startAndFinish(ExtratoActivity_.intent(this).selectedItem(selectedItem).get());

        } else if (selectedItem.equals(cartoesItem)) {
            startAndFinish(CartoesCreditoActivity_.intent(this).selectedItem(selectedItem).get());

        } else if (selectedItem.equals(graficosItem)) {
            startAndFinish(GraficosActivity_.intent(this).selectedItem(selectedItem).get());

        } else if (selectedItem.equals(orcamentosItem)) {
            startAndFinish(OrcamentosActivity_.intent(this).selectedItem(selectedItem).get());

        } else if (selectedItem.equals(relatorioItem)) {
            startAndFinish(RelatorioActivity_.intent(this).selectedItem(selectedItem).get());

        } else if (selectedItem.equals(sonhosItem)) {
            startAndFinish(SonhosActivity_.intent(this).selectedItem(selectedItem).get());

        } else if (selectedItem.equals(calendarItem)) {
            startAndFinish(CalendarioActivity_.intent(this).selectedItem(selectedItem).get());

        } else if (selectedItem.equals(categoriasItem)) {
            startAndFinish(CategoriasActivity_.intent(this).selectedItem(selectedItem).get());

        } else if (selectedItem.equals(recursosPremiumItem)) {

            LojaRecursosActivity_.intent(this).start();

        } else if (selectedItem.equals(mapaItem)) {

            Intent intent = new Intent(this, MapaActivity.class);
            startActivity(intent);

        } else if (selectedItem.equals(ferramentasItem)) {

            Intent intent = new Intent(this, FerramentasActivity.class);
            startActivity(intent);

        } else if (selectedItem.equals(configuracoesItem)) {

            ConfiguracoesActivity_
                    .intent(this)
                    .start();

        } else if (selectedItem.equals(cafeItem)) {

            DonationActivity_
                    .intent(this)
                    .start();

        } else if (selectedItem.equals(sobreItem)) {

            SobreActivity_
                    .intent(this)
                    .start();

        } else if (selectedItem.equals(licencaItem)) {
            ValidarQrCodeActivity_
                    .intent(this).start();
        } else if (selectedItem.equals(instagramItem)) {

            // Opens an external page with ACTION_VIEW, handled by whichever installed app accepts
            // the link.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/exampleapp/"));
            startActivity(intent);

        } else if (selectedItem.equals(telegramItem)) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/exampleapp"));
            startActivity(intent);
        }
    }

    // Starts the target and then finishes this screen, so switching between top-level drawer
    // screens does not leave the previous one behind it.
    private void startAndFinish(@NonNull Intent intent) {

        startActivity(intent);
        overridePendingTransition(-1, -1);
        finish();
    }

    private void hideActionButton() {

        if (actionButton == null) return;

        actionButton.setVisibility(View.GONE);
    }

    // Restyles every row against the new selection. Indexes past the end of drawerItems are
    // skipped, and spacers and titles are left alone inside styleDrawerItem.
    private void updateItemSelection(final NavDrawerItem selectedItem) {

        if (drawerItemViews == null) return;

        for (int index = 0; index < drawerItemViews.length; ++index) {

            if (index < drawerItems.size()) {

                final NavDrawerItem navDrawerItem = drawerItems.get(index);
                boolean isSelected = selectedItem.equals(navDrawerItem);
                styleDrawerItem(drawerItemViews[index], navDrawerItem, isSelected);
            }
        }
    }

    // Expects this.selectedItem to be set, since it is dereferenced below; initViewsInternal
    // guarantees that. Without drawer_layout in the content view it returns early and drawerLayout
    // stays null, which closeNavDrawer and selectItemAndNavigate check before touching it.
    protected void setupDrawer() {

        NavDrawerItem selectedItem = this.selectedItem;

        // Getting color reference in the current theme
        @ColorRes int primaryColor = getPrimaryColor();
        @ColorRes int primaryDarkColor = getPrimaryDarkColor();
        int backgroundDark = ContextCompat.getColor(this, R.color.background_dark);

        drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout == null) return;

        // Change drawer statusBarColor color if necessary
        if (ThemeApplication.isColoredTheme()) {
            drawerLayout.setStatusBarBackgroundColor(primaryDarkColor);
        } else {
            drawerLayout.setStatusBarBackgroundColor(backgroundDark);
        }

        // Entire drawer layout
        ScrimInsetsFrameLayout navDrawerLayout = (ScrimInsetsFrameLayout) drawerLayout.findViewById(R.id.navdrawer);


        // A screen selected as hiddenItem gets no drawer. The drawer view is detached and
        // drawerLayout nulled before the toolbar icon, toggle and listeners are set, so nothing
        // set up later can open it.
        if (selectedItem.equals(BaseDrawerActivity.hiddenItem)) {
            ((ViewGroup) navDrawerLayout.getParent()).removeView(navDrawerLayout);
            drawerLayout = null;
            return;
        }
        // Left navdrawer (Licença)
        trialDaysText = navDrawerLayout.findViewById(R.id.txtNumDiasTeste);
        // The default click explains the trial days. When the banner advertises premium instead,
        // updateTrialBanner replaces this listener with the store shortcut.
        trialDaysText.setOnClickListener(this::onTrialDaysClicked);

        // Configurar botão de menu de navegação no Toolbar
        // Botão customizado para mostrar o navdrawer
        if (toolbar != null) {

            Drawable imageResource = ContextCompat.getDrawable(this, R.drawable.ic_drawer);
            if (imageResource != null) {

                int toolbarImageButtonColor = ThemeApplication.getAttrColor(
                        this, R.attr.toolBarImageButtonColor);
                // Tints the drawer icon with the toolBarImageButtonColor attribute so it matches
                // the current theme's toolbar buttons.
                imageResource.setColorFilter(toolbarImageButtonColor, PorterDuff.Mode.SRC_IN);
            }
            toolbar.setNavigationIcon(imageResource);
            toolbar.setNavigationOnClickListener(this::onNavigationIconClick);
        }
        // Classe que tratará de fechar e abrir o navDrawer e mostrar animações de transição
        setupDrawerToggle();
        // Definir os listeners do DrawerLayout
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Forwards the combined open flag and whether the drawer is in motion, which here
                // means any state other than idle.
                BaseDrawerActivity.this.onDrawerStateChanged(navDrawerOpen || endDrawerOpen, newState != DrawerLayout.STATE_IDLE);

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // Quando o navdrawer for aberto, muda a referência para true
                if (drawerView.getId() == R.id.navdrawer)
                    navDrawerOpen = true;

                else
                    endDrawerOpen = true;
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // Quando o navdrawer for fechado, muda a referência para false
                navDrawerOpen = endDrawerOpen = false;
            }
        });

        // Configurar sombra do navDrawer em sua alternância
        @DrawableRes
        int left_drawer_shadow = R.drawable.drawer_shadow;
        @DrawableRes
        int right_drawer_shadow = R.drawable.drawer_shadow_right;

        // Start and end drawers each get their own shadow drawable, drawn on the side where that
        // drawer sits.
        drawerLayout.setDrawerShadow(left_drawer_shadow, Gravity.START);
        drawerLayout.setDrawerShadow(right_drawer_shadow, Gravity.END);


        // Adicionar os itens do menu no navdrawer pelo ArrayList de tipo NavDrawerItem
        buildDrawerItems();
    }

    // Closes only the start-side drawer, and does nothing on screens without a drawer.
    protected void closeNavDrawer() {

        if (drawerLayout != null) {

            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    // Clears the cached theme colour so the next initViewsInternal rereads colorPrimary under the
    // new theme, and stores the current entry in savedDrawerItem for the recreated screen.
    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();

        currentThemeColor = -1;
        savedDrawerItem = selectedItem;

    }

    // -1 means no fixed colour, so the action button follows currentThemeColor or colorPrimary.
    // Overriding this with a real colour pins the button to it in initViewsInternal and
    // setActionButtonVisible.
    @ColorInt
    protected int getActionButtonColor() {

        return -1;
    }

    @ColorRes
    public final int getPrimaryColor() {

        // Returns the resolved colour value of the theme attribute, not a resource id, and callers
        // pass it straight to colour setters.
        return ThemeApplication.getAttrColor(this, R.attr.colorPrimary);
    }

    @ColorRes
    public final int getPrimaryDarkColor() {

        return ThemeApplication.getAttrColor(this, R.attr.colorPrimaryDark);
    }

    // Spacers and dividers share the separator layout, so they are treated alike in both inflation
    // and styling.
    private boolean isSpacerItem(NavDrawerItem item) {

        return item.equals(spacerItem) || item.equals(dividerItem);
    }

    private boolean isTitleItem(NavDrawerItem item) {

        return item.equals(analisarTitleItem) || item.equals(gerenciarTitleItem);
    }

    // Styles one regular row: text, icon tint, background and lock badge. Spacers and titles
    // return at once because their layouts lack these views. Selected rows use the blueAccent
    // attribute for text and icon, except the premium row, whose icon keeps the transfers accent
    // while the pro feature is off, selected or not.
    private void styleDrawerItem(@NonNull View item, NavDrawerItem navDrawerItem, boolean isSelected) {

        if (isSpacerItem(navDrawerItem) || isTitleItem(navDrawerItem)) return;

        // Item icon, title and container
        ImageView icon = item.findViewById(R.id.imageViewIcon);
        ImageView lock = item.findViewById(R.id.imageViewLock);
        TextView text = item.findViewById(R.id.textViewTitle);

        // Colors selecion
        boolean isDarkTheme = ThemeApplication.isDarkTheme();
        int blueAccent = ThemeApplication.getAttrColor(this, R.attr.blueAccent);
        // textColor holds a colour resource id here, which is resolved through getResources below
        // rather than used directly.
        int textColor = isDarkTheme ? R.color.title_color_dark : R.color.primary_text_color_light;
        int iconColor = ThemeApplication.getAttrColor(this, R.attr.drawerItemColor);

        text.setTextColor(isSelected ? blueAccent : getResources().getColor(textColor));

        if (navDrawerItem.equals(recursosPremiumItem) && !FeaturesAccess.isProEnabled()) {

            icon.setColorFilter(ThemeApplication.getAttrColor(this, R.attr.transferenciasColorAccent));

        } else {

            icon.setColorFilter((isSelected) ? blueAccent : iconColor);

        }

        @DrawableRes
        int backgroundLight = R.drawable.bkg_nav_drawer_item;
        @DrawableRes
        int backgroundDark = R.drawable.bkg_nav_drawer_item_dark;
        // Unselected rows keep this background untinted; selected rows get a colour filter applied
        // to it below.
        Drawable backgroundSourceDrawable = ContextCompat.getDrawable(
                this, isDarkTheme ? backgroundDark : backgroundLight);

        if (isSelected && backgroundSourceDrawable != null) {

            // Light themes multiply the background by blueAccent at alpha 26 of 255, about 10%
            // opacity; dark themes replace it with the fixed blueAccentSelectionDark colour using
            // SRC.
            @ColorInt int navDrawerItemSelectionColor = ThemeApplication.isDarkTheme()
                    ? ContextCompat.getColor(this, R.color.blueAccentSelectionDark)
                    : ColorUtils.setAlphaComponent(blueAccent, 26);

            backgroundSourceDrawable.setColorFilter(new PorterDuffColorFilter(navDrawerItemSelectionColor,
                    ThemeApplication.isDarkTheme()
                            ? PorterDuff.Mode.SRC
                            : PorterDuff.Mode.MULTIPLY));
        }

        item.findViewById(R.id.navDrawerItemContainer).setBackground(backgroundSourceDrawable);

        // The lock badge marks entries that isItemAccessible would refuse: tools and report
        // without savings access, budgets without local-state access. Cards and every other row
        // never show it.
        if (navDrawerItem.equals(cartoesItem)) {
            lock.setVisibility(View.GONE);

        } else if (navDrawerItem.equals(ferramentasItem) || navDrawerItem.equals(relatorioItem)) {
            lock.setVisibility(!FeaturesAccess.hasSavingsAccess() ? View.VISIBLE : View.GONE);

        } else if (navDrawerItem.equals(orcamentosItem)) {
            lock.setVisibility(!FeaturesAccess.hasLocalStateAccess() ? View.VISIBLE : View.GONE);

        } else {
            lock.setVisibility(View.GONE);
        }
    }

    // Chooses the layout by row kind: the separator layout for spacer and divider, the title
    // layout for the two section headers, and the item layout otherwise. Titles and separators are
    // returned after being made non-interactive, without icon, styling or listener. Regular rows
    // get an icon, their title text, styling for the current selection and a click handler that
    // goes through selectItem.
    @SuppressLint("ClickableViewAccessibility")
    private View createItemView(NavDrawerItem navDrawerItem, ViewGroup container) {

        View containerView;
        ImageView iconView;
        TextView titleTextView;
        // Compares against the activity's selectedItem field, so rows built after a selection
        // change start out correctly highlighted.
        final boolean isSelected = selectedItem.equals(navDrawerItem);
        final boolean isSpacer = isSpacerItem(navDrawerItem);
        boolean isTitle = isTitleItem(navDrawerItem);
        int layoutToLoad = isSpacer ? R.layout.navdrawer_separator : R.layout.navdrawer_item;
        int title = -1;

        if (!isSpacer && isTitle) {

            layoutToLoad = R.layout.navdrawer_item_title;

            if (navDrawerItem.equals(analisarTitleItem)) {

                // For title items, the string resource is read through getTitleRes, the same getter
                // used below to get an item's title text.
                title = analisarTitleItem.getTitleRes();

            } else if (navDrawerItem.equals(gerenciarTitleItem)) {

                title = gerenciarTitleItem.getTitleRes();
            }

        }

        // inflate view
        LayoutInflater inflater = getLayoutInflater();
        View item = inflater.inflate(layoutToLoad, container, false);

        // bind view elements to data
        if (isTitle) {

            titleTextView = item.findViewById(R.id.textViewTitle);
            titleTextView.setText(title);
            UIUtils.makeNonInteractive(item);
            return item;
        }
        if (isSpacer) {

            UIUtils.makeNonInteractive(item);
            return item;
        }

        containerView = item.findViewById(R.id.navDrawerItemContainer);
        iconView = item.findViewById(R.id.imageViewIcon);
        titleTextView = item.findViewById(R.id.textViewTitle);

        // For regular items, getIconRes holds the drawable resource; when it is not positive, the
        // item falls back to a MaterialDrawableBuilder icon, or hides the icon when there is none.
        if (navDrawerItem.getIconRes() > 0) {
            iconView.setImageResource(navDrawerItem.getIconRes());
            iconView.setVisibility(View.VISIBLE);

        } else {
            if (navDrawerItem.getMaterialDrawable() != null) {
                iconView.setVisibility(View.VISIBLE);
                MaterialDrawableBuilder drawableBuilder = MaterialDrawableBuilder.with(this);
                drawableBuilder.setIcon(navDrawerItem.getMaterialDrawable());
                // Built at 24 dp; its colour is not set here because styleDrawerItem applies the
                // icon colour filter afterwards.
                drawableBuilder.setSizeDp(24);
                iconView.setImageDrawable(drawableBuilder.build());
            } else {
                iconView.setVisibility(View.GONE);
            }
        }

        titleTextView.setText(getString(navDrawerItem.getTitleRes()));

        // Styling runs after the text and icon are set, since it tints the same views.
        styleDrawerItem(item, navDrawerItem, isSelected);

        containerView.setOnClickListener(view -> onItemClicked(navDrawerItem, view));

        return item;
    }

    // Discards all rows in navdrawer_items_list and inflates one per entry, in order, keeping
    // drawerItemViews index-aligned with drawerItems. Without the container it returns before
    // touching drawerItemViews, so the previous array, or null, remains.
    private void rebuildItemViews() {

        // Getting the main list ViewGroup
        final ViewGroup navigationItems = (ViewGroup) findViewById(R.id.navdrawer_items_list);
        if (navigationItems == null) return;

        // Creating an array of views for the buttons
        drawerItemViews = new View[drawerItems.size()];
        navigationItems.removeAllViews();

        // Iteration through the array and inflating the button layout
        int index = 0;

        for (NavDrawerItem navDrawerItem : drawerItems) {

            // Creating the view
            drawerItemViews[index] = createItemView(navDrawerItem, navigationItems);

            // Adding the view to the layout
            navigationItems.addView(drawerItemViews[index]);

            // Next array position
            index++;
        }
    }

    // Row taps go through selectItem with no extras, so the access check, the same-entry shortcut
    // and the 250 ms delayed navigation all apply.
    private void onItemClicked(NavDrawerItem item, View view) {

        selectItem(item, null);
    }

    public void hideShadowView() {

        if (shadowView != null)
            shadowView.setVisibility(View.GONE);

    }

    public void showShadowView() {

        if (this.shadowView != null)
            shadowView.setVisibility(View.VISIBLE);

    }

    public NavigatorMonthView getMonthView() {
        return this.monthView;
    }

    // Called by ScrollElevationMonitor with true or false. With a month bar on screen the shadow
    // view under it is toggled; otherwise the toolbar elevation switches between toolbarElevation
    // and zero.
    private void onListScrollElevation(boolean state) {

        // Changing the shadow view visibility
        if (this.monthView != null) {

            if (state) {
                showShadowView();
            } else {
                hideShadowView();
            }

        } else {

            setActionBarElevation(state
                    ? toolbarElevation
                    : 0.0F);
        }
    }

    // Same rule as onListScrollElevation, for scroll views.
    private void onScrollViewElevation(boolean state) {

        // Changing the shadow view visibility
        if (this.monthView != null) {

            if (state) {
                showShadowView();
            } else {
                hideShadowView();
            }

        } else {

            setActionBarElevation(state
                    ? toolbarElevation
                    : 0.0F);
        }
    }

    // Colored themes never bind the monitor, so their toolbar keeps the elevation set in
    // initViewsInternal; a null list is ignored.
    @Override
    public void attachListElevation(final ListView listview) {

        if (!ThemeApplication.isColoredTheme()) {

            if (listview == null) return;

            ScrollElevationMonitor.bindListView(listview,
                    this::onListScrollElevation);

        }
    }

    @Override
    public void attachScrollElevation(final ScrollView scrollView) {

        if (!ThemeApplication.isColoredTheme()) {

            if (scrollView == null) return;

            ScrollElevationMonitor.bindScrollView(scrollView,
                    this::onScrollViewElevation);

        }
    }

    protected boolean isNavDrawerOpen() {

        return navDrawerOpen;
    }

    private void onTrialBannerClicked(View button) {

        LojaRecursosActivity_
                .intent(this)
                .start();
    }

    // Positive button closes the drawer after 250 ms and opens the premium store; cancel only
    // dismisses.
    private void onTrialDaysClicked(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dias_teste);
        builder.setMessage(getString(R.string.info_termino_periodo_testes));
        builder.setPositiveButton(R.string.recursos_premium, this::onBuyPremiumConfirmed);
        builder.setNegativeButton(R.string.btn_cancel, null);
        builder.show();
    }

    // Spinner selection handler. Choosing the active profile does nothing. Otherwise the drawer
    // closes after 250 ms. The entry whose id is -1 opens profile management and puts the spinner
    // back on the active profile. Any other profile is switched to through changeProfileDelayed
    // with a 500 ms delay.
    private void onProfileSelected(int position, final Profile profile) {

        if (profile.equals(ProfileManager.getInstance().getProfile())) return;

        mainHandler.postDelayed(
                this::closeNavDrawer, 250);

        if (profile.getProfileId() == -1) {
            GerenciarProfilesActivity_
                    .intent(this)
                    .start();
            profileSpinnerManager.selectItem(ProfileManager.getInstance().getProfile());

        } else { // Profile id > -1

            ProfileManager.getInstance().changeProfileDelayed(profile, 500);
        }
    }

    private void onAddCardConfirmed(DialogInterface dialog, int which) {
        NovoCartaoCreditoActivity_
                .intent(this)
                .start();
    }

    // Runs from mainHandler 250 ms after selectItemAndNavigate has started closing the drawers.
    private void onItemClickedDelayed(final NavDrawerItem navDrawerItem, final Bundle data) {
        navigateTo(navDrawerItem, data);
    }

    // On success, launches the in-app review flow with the obtained ReviewInfo. A failure carrying
    // an exception is reported to Crashlytics; a failure without one is dropped.
    private void onReviewTaskComplete(ReviewManager manager, @NonNull Task<ReviewInfo> reviewTask) {

        if (reviewTask.isSuccessful()) {

            manager.launchReviewFlow(this, reviewTask.getResult());

        } else if (reviewTask.getException() != null) {

            FirebaseCrashlytics.getInstance().recordException(reviewTask.getException());
        }
    }

    // Premium dialog shown when tools or report are refused; showFullVersionPrompt shows the same
    // dialog for budgets.
    private void showFullVersionDialog() {

        VersaoPremiumDialog.newInstance(getSupportFragmentManager(), R.string.versao_completa,
                        R.drawable.premium_ilustration)
                .showDialog(getSupportFragmentManager());
    }

    // The store opens right away while the drawer closes after 250 ms.
    private void onBuyPremiumConfirmed(DialogInterface dialog, int which) {
        mainHandler.postDelayed(this::closeNavDrawer, 250);
        LojaRecursosActivity_.intent(this).start();
    }

    private void showFullVersionPrompt() {
        VersaoPremiumDialog.newInstance(getSupportFragmentManager(), R.string.versao_completa,
                        R.drawable.premium_ilustration)
                .showDialog(getSupportFragmentManager());
    }

    // Removes the previous toggle from the drawer listeners before creating a new one, so calling
    // setupDrawer again does not leave two toggles reacting to drawer events.
    private void setupDrawerToggle() {

        // Removing the previous instance if it exists
        if (drawerToggle != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
        }

        // Inject the new drawerToggle
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                R.string.abrir,
                R.string.fechar);

        drawerLayout.addDrawerListener(drawerToggle);
    }

    // The account dialog is posted 250 ms after the drawer starts closing.
    private void onAccountClicked(View accountView) {

        closeNavDrawer();
        mainHandler.postDelayed(this::showUserAccountDialog, 250);
    }

    // Logs how many cached connections are open and closes them all only when there is at least
    // one.
    private void closeDataConnections() {

        Log.i("BaseDrawerActivity", "Conexões abertas: " + DataManagerConnectionCache.getConnectionCount());

        if (DataManagerConnectionCache.getConnectionCount() > 0) {

            Log.w("BaseDrawerActivity", "Fechando conexões ... ");

            DataManagerConnectionCache.closeAll();
        }
    }

    // Shows the spinner only when backup mode is above 1 and there are at least two profiles; for
    // example, mode 2 with one profile hides it. The adapter is created and started once; later
    // calls only toggle visibility, and reloads come from the profile callbacks below. Each
    // completed load reselects the active profile.
    protected void updateProfileSpinner() {

        if (ProfileManager.getInstance().getBackupMode() > 1 && ProfileManager.getInstance().getProfileCount() > 1) {

            profileSpinner.setVisibility(View.VISIBLE);

            if (profileSpinnerManager.getAdapter() == null) {

                BaseLoaderAdapter<Profile, Filtro> adapter = new ProfileDrawerSpinnerAdapter(this,
                        LoaderManager.getInstance(this), DATA_LOADER_ID, true);
                profileSpinnerManager.setAdapter(adapter);
                adapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<Filtro>() {
                    @Override
                    public void onDataLoaded() {

                        profileSpinnerManager.selectItem(ProfileManager.getInstance().getProfile());
                    }

                    @Override
                    public void onLoaderReset() {

                    }

                    @NonNull
                    @Override
                    public Filtro getFilter() {
                        // A fresh, unconfigured Filtro is returned each time the adapter asks for
                        // one.
                        return new Filtro();
                    }
                });

                adapter.startLoading();

            }

        } else {

            profileSpinner.setVisibility(View.GONE);
        }
    }

    private void showUserAccountDialog() {

        UserAccountDialog
                .newInstance(false)
                .show(getSupportFragmentManager(), "user_account");
    }

    // The shadow view follows the month bar, appearing and disappearing with it; without a month
    // bar nothing changes.
    public void setMonthViewVisible(boolean visible) {

        if (this.monthView != null) {

            this.monthView.setVisibility(visible ? View.VISIBLE : View.GONE);

            if (visible) {
                showShadowView();
            } else {
                hideShadowView();
            }
        }

    }

    public void setMonthViewDate(LocalDate date) {

        if (this.monthView != null) {
            monthView.setMonth(date);
        }
    }

    // With days left, the colour follows the share of the trial remaining, measured against
    // HOUR_NOTIFICATION_REVENUES (default 15): 50% or more uses the incomes accent, 20% or more
    // the transfers accent, anything lower the expenses accent. Example: 6 days gives 6 / 15 * 100
    // = 40, so the transfers accent. Must run after initViews, since trialDaysText comes from
    // setupDrawer.
    @SuppressLint("SetTextI18n")
    protected void updateTrialBanner() {

        final int daysLeft = FeaturesAccess.getNotificationDaysLeft();

        // setPadding takes raw pixels, while the text size is given in sp.
        trialDaysText.setPadding(16, 4, 16, 4);
        trialDaysText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        if (daysLeft > 0) {

            // The cast to double happens before the division, so 6 / 15 yields 0.4 rather than
            // integer 0.
            final double accessRank = (double) daysLeft / Prefs.getInt("HOUR_NOTIFICATION_REVENUES", 15) * 100;
            int textColor;

            if (accessRank >= 50) {

                textColor = ThemeApplication.getAttrColor(this, R.attr.receitasColorAccent);

            } else if (accessRank >= 20) {

                textColor = ThemeApplication.getAttrColor(this, R.attr.transferenciasColorAccent);

            } else {

                textColor = ThemeApplication.getAttrColor(this, R.attr.despesasColorAccent);
            }

            trialDaysText.setVisibility(View.VISIBLE);
            // More than one day uses the plural word; exactly one uses the singular word in lower
            // case, such as "1 dia" followed by the para_testes text.
            trialDaysText.setText((daysLeft > 1
                    ? daysLeft + " " + getString(R.string.dias)
                    : daysLeft + " " + getString(R.string.dia).toLowerCase())
                    + " " + getString(R.string.para_testes));

            // Rounded pill with 24 px corners and a 1 px border in the text colour; the fill is
            // ColorUtil.lighten with 0.9 in colored themes and ColorUtil.withAlpha with 0.1
            // otherwise.
            GradientDrawable welcomeBackgroundShape = new GradientDrawable();
            welcomeBackgroundShape.setShape(GradientDrawable.RECTANGLE);
            welcomeBackgroundShape.setCornerRadius(24);
            welcomeBackgroundShape.setStroke(1, textColor);
            @ColorInt int welcomeBackgroundColor = ThemeApplication.isColoredTheme()
                    ? ColorUtil.lighten(textColor, 0.9f)
                    : ColorUtil.withAlpha(textColor, 0.1f);
            welcomeBackgroundShape.setColor(welcomeBackgroundColor);
            trialDaysText.setTextColor(textColor);
            ViewCompat.setBackground(trialDaysText, welcomeBackgroundShape);

        } else {

            // At exactly zero days left, the end-of-trial dialog appears once: the flag is checked
            // in both preference stores and written to Prefs before the dialog is shown. Negative
            // values skip it.
            if (daysLeft == 0 && !Prefs.getBoolean("test_alarm_shown", false)
                    && !PrefsDefault.getBoolean("test_alarm_shown", false)) {
                Prefs.putBoolean("test_alarm_shown", true);
                DialogInfoWithImage.newInstance(getSupportFragmentManager(), getString(R.string.fim_perido_testes),
                                getString(R.string.info_fim_periodo_testes), R.drawable.test_end)
                        .showDialog(getSupportFragmentManager());
            }

            // Once the trial is over, a signed-in user with no feature access sees a premium pill
            // that opens the store; everyone else gets no banner.
            if (UserManager.getInstance().getUser() != null && !FeaturesAccess.hasAnyFeature()) {

                trialDaysText.setVisibility(View.VISIBLE);
                trialDaysText.setText(R.string.seja_premium);

                int accentColor = ThemeApplication.getAttrColor(this, R.attr.blueAccent);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setCornerRadius(24);
                drawable.setStroke(1, accentColor);
                @ColorInt int welcomeBackground = ThemeApplication.isColoredTheme() ? ColorUtil.lighten(accentColor, 0.9f) : ColorUtil.withAlpha(accentColor, 0.1f);
                drawable.setColor(welcomeBackground);
                trialDaysText.setTextColor(accentColor);
                ViewCompat.setBackground(trialDaysText, drawable);
                trialDaysText.setOnClickListener(this::onTrialBannerClicked);
            } else {

                trialDaysText.setVisibility(View.GONE);
            }
        }
    }

    // Always navigates; the access check and same-entry shortcut in selectItemAndNavigate still
    // apply.
    protected void selectItem(@NonNull NavDrawerItem item, Bundle data) {

        selectItemAndNavigate(item, true, data);
    }

    // The access check runs first and may schedule a premium dialog and close the drawer. Tapping
    // the already selected entry with navigate true only closes the drawers; with navigate false
    // that shortcut is skipped. An entry whose isSelected() is true navigates at once. Otherwise
    // the selection and highlight change, the drawers close, and navigation follows 250 ms later
    // through mainHandler, or immediately when navigate is false.
    protected void selectItemAndNavigate(NavDrawerItem item, boolean navigate, Bundle data) {

        if (!isItemAccessible(item)) {
            return;
        }

        if (item.equals(selectedItem) && navigate) {

            if (drawerLayout != null)
                drawerLayout.closeDrawers();

            return;

        }

        if (item.isSelected()) {

            navigateTo(item, data);

            if (drawerLayout != null)
                drawerLayout.closeDrawers();

        } else {

            selectedItem = item;
            updateItemSelection(item);

            if (drawerLayout != null)
                drawerLayout.closeDrawers();

            if (navigate) {

                mainHandler.postDelayed(
                        () -> onItemClickedDelayed(item, data), 250);

            } else {

                navigateTo(item, data);
            }

        }
    }

    // Cards are always allowed, budgets need local-state access, tools and report need savings
    // access, and everything else passes. A refusal posts the matching premium dialog 250 ms later
    // and closes the start drawer, so this check has side effects whenever it returns false.
    protected final boolean isItemAccessible(NavDrawerItem item) {

        boolean accessible = false;

        if (item.equals(cartoesItem)) {

            accessible = true;

        } else if (item.equals(orcamentosItem)) {

            if (!FeaturesAccess.hasLocalStateAccess()) {

                mainHandler.postDelayed(this::showFullVersionPrompt, 250);

            } else {

                accessible = true;
            }
        } else if ((item.equals(ferramentasItem) || item.equals(relatorioItem)) && !FeaturesAccess.hasSavingsAccess()) {

            mainHandler.postDelayed(this::showFullVersionDialog, 250);

        } else {

            accessible = true;
        }

        if (!accessible) {

            closeNavDrawer();
        }

        return accessible;
    }

    // Order: premium store first when pro is off, then the start entry, then the remaining
    // essentials without repeating it, the analysis and management sections, settings and links.
    // Example: startup 4 with the split menu on and pro off gives premium, expenses, summary,
    // accounts, incomes, transfers, statement, cards, and so on. Ends by rebuilding the row views.
    protected void buildDrawerItems() {

        drawerItems.clear();

        NavDrawerItem defaultItem = getDefaultItem();

        if (!FeaturesAccess.isProEnabled()) {

            drawerItems.add(recursosPremiumItem);
        }

        // The start entry always comes right after the optional premium row; each essential below
        // is skipped when it equals it.
        drawerItems.add(defaultItem);

        // Essentials
        if (!defaultItem.equals(resumoItem))
            drawerItems.add(resumoItem);

        if (!defaultItem.equals(contasItem))
            drawerItems.add(contasItem);

        // With the split menu off, the single transactions entry stands in for incomes, expenses,
        // transfers and statement.
        if (!Prefs.getBoolean("CHK_SEPARAR_MENU_TRANSACAO", false)) {
            if (!defaultItem.equals(transacoesItem)) {
                drawerItems.add(transacoesItem);
            }
        } else {

            if (!defaultItem.equals(receitasItem))
                drawerItems.add(receitasItem);

            if (!defaultItem.equals(despesasItem))
                drawerItems.add(despesasItem);

            if (!defaultItem.equals(transferenciasItem))
                drawerItems.add(transferenciasItem);

            if (!defaultItem.equals(extratoItem))
                drawerItems.add(extratoItem);

        }

        if (!defaultItem.equals(cartoesItem))
            drawerItems.add(cartoesItem);

        // Analises
        drawerItems.add(analisarTitleItem);
        drawerItems.add(orcamentosItem);
        drawerItems.add(relatorioItem);
        drawerItems.add(graficosItem);

        // Gerenciar
        drawerItems.add(gerenciarTitleItem);
        drawerItems.add(sonhosItem);
        drawerItems.add(categoriasItem);
        drawerItems.add(calendarItem);
        drawerItems.add(dividerItem);

        // With pro enabled, the premium row moves from the top of the list down here.
        if (FeaturesAccess.isProEnabled()) {
            drawerItems.add(recursosPremiumItem);
        }

        drawerItems.add(ferramentasItem);
        drawerItems.add(configuracoesItem);

        if (!FeaturesAccess.isProEnabled()) {
            drawerItems.add(licencaItem);
        }

        drawerItems.add(dividerItem);
        drawerItems.add(cafeItem);

        // The two social entries are listed only when isLanguagePortuguese reports true.
        if (this.isLanguagePortuguese()) {
            drawerItems.add(instagramItem);
            drawerItems.add(telegramItem);
        }

        drawerItems.add(sobreItem);

        // Setting the current content to the views
        rebuildItemViews();
    }

    protected void initViews() {
        initViewsInternal();
    }

    // The selected entry must be known before getToolbar reads the title and before setupDrawer
    // dereferences it. savedDrawerItem wins over the intent or saved state; the default is the
    // last resort. mainHandler is created before setupDrawer and the profile spinner, which post
    // delayed actions on it.
    protected void initViewsInternal() {

        // Recording the previously applied navdrawer item
        if (savedDrawerItem != null) {
            selectedItem = savedDrawerItem;
            savedDrawerItem = null;

        } else if (selectedItem == null) {
            selectedItem = getDefaultItem();
        }

        // Setting the Toolbar as the action bar
        getToolbar();

        RecentTasksStyler.applyTaskDescription(this);

        // Initialize the handler
        mainHandler = new Handler();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // Pushes the account header below the status bar. Every layout using this base must
        // include chosen_account_view, since it is dereferenced without a check.
        accountView = findViewById(R.id.chosen_account_view);
        // Adding status bar size to it, in case we have transparent statusBar
        int statusBarHeight = getStatusBarHeight();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) accountView.getLayoutParams();
        lp.setMargins(0, statusBarHeight, 0, 0);

        profileImage = findViewById(R.id.profile_image);
        profileNameText = findViewById(R.id.profile_name_text);
        profileEmailText = findViewById(R.id.profile_email_text);
        monthView = findViewById(R.id.linearBarraMes);
        shadowView = findViewById(R.id.imageShadow);
        topDividerView = findViewById(R.id.topDivider);
        profileSpinner = findViewById(R.id.spinnerPerfil);
        profileSpinnerManager = new SpinnerManager<>(profileSpinner);
        profileSpinnerManager.setListener(this::onProfileSelected);

        // The pro badge in the header is shown only while the pro feature is enabled.
        findViewById(R.id.iconUserProIcon).setVisibility(FeaturesAccess.isProEnabled() ? View.VISIBLE : View.GONE);

        if (monthView != null) {

            monthView.setMonth(App.getInstance().getToday());
        }

        accountView.setOnClickListener(this::onAccountClicked);

        setupDrawer();

        // Configure the alarm of balance generation
        BroadcastManager.getInstance().scheduleBalanceGeneration(this);
        // When no run has been recorded, the default is one day ago, which gives a one-day period
        // so the balance task starts. Otherwise it starts only when the days field of the period
        // since the last run is positive.
        final DateTime lastBalanceCreation = new DateTime(Prefs.getLong("TIME_LAST_GERACAO_SALDO",
                DateTime.now().minusDays(1).getMillis()));
        final DateTime now = DateTime.now();
        Period period = new Period(lastBalanceCreation, now);

        if (period.getDays() > 0) {

            // Starting the task
            new TaskGerarSaldo().start();
        }

        // Filled only when unset, so a colour set through updateThemeColors on a previous screen
        // carries over.
        if (currentThemeColor == -1) {
            currentThemeColor = ThemeApplication.getAttrColor(this, R.attr.colorPrimary);
        }

        // The previous screen's flag is read before the static field is overwritten with this
        // screen's.
        boolean lastMenuActive = BaseDrawerActivity.fabMenuActive;
        boolean fabMenuActive = isFabTintEnabled();

        BaseDrawerActivity.fabMenuActive = fabMenuActive;

        if (actionButton != null) {
            // Initializing the menu items
            if (revealMenu != null && isRevealMenuEnabled()) {


                revealMenu.bindAnchorView(actionButton);
            }

            @ColorInt int iconTintColor;
            @ColorInt int fixedColor = getActionButtonColor();
            if (fixedColor == -1) {

                iconTintColor = currentThemeColor;

            } else {

                iconTintColor = fixedColor;
            }

            // Example: the previous screen tinted the button A and this one resolves B.
            // fabTintColor becomes A and fabColor B, and with the menu active the button starts at
            // A so setActionButtonVisible can animate it toward this screen's colour. On the very
            // first screen fabColor is -1, so both become B.
            if (fabColor == -1) {

                fabColor = iconTintColor;
            }

            fabTintColor = fabColor;
            fabColor = iconTintColor;

            if (fabMenuActive) {

                actionButton.setColorTint(fabTintColor);

            } else {

                actionButton.setColorTint(iconTintColor);
            }

        }

        // Screens whose isFabTintEnabled is false hide the button. Otherwise
        // setActionButtonVisible receives the previous screen's flag: true shows the button and
        // animates its tint, false leaves it gone.
        if (!fabMenuActive) {

            hideActionButton();

        } else {

            setActionButtonVisible(lastMenuActive);
        }

        // With a month bar, the toolbar is flattened and the shadow under the bar takes over; the
        // bar is also told to call its broadcast. Without one, colored themes restore the default
        // elevation.
        if (monthView != null) {

            setActionBarElevation(0.0F);
            monthView.setCallBroadcast(true);

        } else {

            if (ThemeApplication.isColoredTheme()) {
                setDefaultElevation();
            }
        }
    }

    // Visible branch animates from the stored fabTintColor to the fixed colour or colorPrimary.
    // Hidden branch sets the tint to that same colour without change and then calls hide.
    private void setActionButtonVisible(boolean fabMenuActive) {
        if (actionButton == null) return;

        if (fabMenuActive) {

            actionButton.setVisibility(View.VISIBLE);

            Integer currentTintColor = BaseDrawerActivity.fabTintColor;
            int buttonColor = getActionButtonColor();
            Integer willBeThisTint = buttonColor == -1
                    ? ThemeApplication.getAttrColor(this, R.attr.colorPrimary)
                    : buttonColor;

            actionButton.animateTint(currentTintColor, willBeThisTint);

        } else {

            actionButton.setVisibility(View.GONE);

            int buttonColor = getActionButtonColor();
            Integer currentTintColor = buttonColor == -1
                    ? ThemeApplication.getAttrColor(this, R.attr.colorPrimary)
                    : buttonColor;

            actionButton.animateTint(currentTintColor, currentTintColor);
            actionButton.hide();
        }
    }

    public void setToolbarElevation(float height) {

        // BaseActivity.onCreate calls this before the layout (and its toolbar) is set.
        if (toolbar != null)
            setViewElevation(toolbar, height);
    }

    // Looks up and installs the toolbar only once; the title comes from getTitleRes, which needs
    // selectedItem. Returns null when the layout has no toolbar.
    public Toolbar getToolbar() {

        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setTitle(getTitleRes());
                setSupportActionBar(toolbar);
            }
        }

        return toolbar;
    }

    // Priority: an open action menu closes first, then an open drawer; on the start screen the app
    // exits; on any other screen the user is sent to the start screen.
    @Override
    public void onBackPressed() {

        if (isFinishing()) return;

        if (closeFabMenuIfOpen()) return;

        if (isNavDrawerOpen()) {

            closeNavDrawer();

        } else if (selectedItem.equals(getDefaultItem())) {

            // Exit path: with CHK_DOIS_CLIQUES_SAIR on, only a confirmed double press exits.
            // Either way, an optional backup broadcast is sent and last_seen is recorded before
            // finish.
            Log.d("BaseDrawerActivity", "Fechar o sistema");

            // Getting the preferences for backup and double click
            boolean doubleClickQuit = Prefs.getBoolean("CHK_DOIS_CLIQUES_SAIR", false);

            if (doubleClickQuit) {

                if (getDoubleClickUtil().isDoubleClicked()) {
                    if (Prefs.getBoolean("CHK_BACKUP_AO_SAIR", false)) {
                        BackupManager.getInstance().sendBackupBroadcast(false);
                    }
                    PrefsDefault.putLong("last_seen", DateTime.now().getMillis());
                    finish();
                }

            } else {

                if (Prefs.getBoolean("CHK_BACKUP_AO_SAIR", false)) {
                    BackupManager.getInstance().sendBackupBroadcast(false);
                }
                PrefsDefault.putLong("last_seen", DateTime.now().getMillis());
                finish();
            }

        } else {

            // The user isn't on his start screen
            Log.d("BaseDrawerActivity", "Voltando para Home");
            // Goes through selectItem, so the start screen replaces this one after the 250 ms
            // delay.
            selectItem(getDefaultItem(), null);
        }

    }

    // Refreshes the cached theme colour, then requests the in-app review flow whenever at least 10
    // days have passed since the first install. Example: installed 12 days ago gives 12, which is
    // 10 or more, so the request is made; the result is handled in onReviewTaskComplete.
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        currentThemeColor = ThemeApplication.getAttrColor(this, R.attr.colorPrimary);

        LocalDateTime installTime = App.getInstance().getFirstInstallTime();

        if (installTime != null &&
                Days.daysBetween(installTime, LocalDateTime.now())
                        .getDays() >= 10) {

            ReviewManager manager = ReviewManagerFactory
                    .create(this);

            Task<ReviewInfo> request = manager.requestReviewFlow();

            request.addOnCompleteListener(reviewTask -> onReviewTaskComplete(manager, reviewTask));
        }
    }

    // Delivered on the main thread; finishes this screen, then restart resets the selection,
    // closes connections and launches the splash.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestartAppEvent(
            final RestartAppEvent event) {

        finish();
        restart();
    }

    @Override
    protected int getDarkThemeRes() {

        return R.style.AppTheme_Main_Dark;
    }

    @Override
    protected int getThemeRes() {

        return R.style.AppTheme_Main;
    }

    // Depends on initViews having set the header views. A pending theme change is consumed first
    // and short-circuits the rest of the refresh.
    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before re-applying the theme so the recreated screen does not loop,
        // and the current entry is saved for its initViewsInternal.
        if (Prefs.getBoolean("TEMA_CHANGING", false)) {

            Prefs.putBoolean("TEMA_CHANGING", false);
            // Applying the drawer selected by the user
            savedDrawerItem = selectedItem;

            ThemeApplication.applyTheme(this);
            return;

        } else {

            // Signed out: default avatar and the signed-out texts. Signed in: Glide loads the
            // user's image with the default avatar as placeholder.
            if (UserManager.getInstance().getUser() == null) {

                profileImage.setImageResource(R.drawable.default_avatar);
                profileNameText.setText(R.string.signed_out);
                profileEmailText.setText(getString(R.string.para_testar_tudo_por_15_dias));

            } else {

                DrawableRequestBuilder<String> requestBuilder = Glide
                        .with(this)
                        .load(UserManager.getInstance().getUser().getImageURL());

                requestBuilder.placeholder(R.drawable.default_avatar);
                requestBuilder.into(profileImage);

                profileNameText.setText(UserManager.getInstance().getUser().getNome());
                profileEmailText.setText(UserManager.getInstance().getUser().getEmail());
            }
            // Updating trial banner
            updateTrialBanner();

            // Updating the profileManager spinner
            updateProfileSpinner();

            // Adding an airplane icon to the user name in case he's traveling
            if (Prefs.getBoolean("CHK_MODO_VIAGEM", false)) {

                // The name text is rewritten above on every resume, so the emoji is never appended
                // twice.
                profileNameText.setText(Emojis.appendEmoji(profileNameText.getText().toString(), 9992));
            }

            // Updating month navigator view
            if (monthView != null) {

                monthView.setMonth(App.getInstance().getToday());
            }

            // Checking for restart command
            if (App.getInstance().isRestart()) {

                this.finish();
                restart();
            }
        }
    }

    // The toolbar title follows the selected entry's title resource.
    protected int getTitleRes() {

        return selectedItem.getTitleRes();
    }

    // The button is animated from the stored tint only when the colour actually changes, and the
    // new colour goes into both static fields so the next drawer screen starts its animation from
    // it. In colored themes the status bar gets a darkened variant and the toolbar and month bar
    // take the colour; passed views are repainted in every theme.
    public void updateThemeColors(@ColorInt int colorPrimary, View... views) {

        if (this.actionButton != null && BaseDrawerActivity.fabTintColor != colorPrimary) {
            this.actionButton.animateTint(BaseDrawerActivity.fabTintColor, colorPrimary);
            BaseDrawerActivity.fabTintColor = colorPrimary;
            BaseDrawerActivity.fabColor = colorPrimary;
        }

        currentThemeColor = colorPrimary;

        if (ThemeApplication.isColoredTheme()) {

            drawerLayout.setStatusBarBackgroundColor(BaseActivity.darkenColor(colorPrimary));
            getToolbar().setBackgroundColor(colorPrimary);

        }

        if (views != null && views.length > 0) {

            for (View view : views) {
                view.setBackgroundColor(colorPrimary);
            }

        }

        if (this.monthView != null && ThemeApplication.isColoredTheme())
            this.monthView.setBarColor(colorPrimary);

        RecentTasksStyler.applyTaskDescription(this);
    }

    // Returns true when it consumed the event by closing a showing menu, which lets onBackPressed
    // stop there.
    public boolean closeFabMenuIfOpen() {

        if (revealMenu != null && revealMenu.isShowing()) {

            revealMenu.closeMenu();
            return true;
        }

        return false;
    }

    // Returning true keeps the action button shown and tinted in initViewsInternal; the default
    // hides it.
    protected boolean isFabTintEnabled() {
        return false;
    }

    protected boolean isRevealMenuEnabled() {
        return true;
    }

    private void onNavigationIconClick(View view) {

        drawerLayout.openDrawer(Gravity.START);
    }

    // Reloads the spinner's profile list after the base class has handled the event; skipped when
    // the spinner never got an adapter.
    @Override
    public void onProfileAdded(@NonNull Profile profile) {

        super.onProfileAdded(profile);

        if (profileSpinnerManager != null && profileSpinnerManager.getAdapter() != null) {
            ((ProfileDrawerSpinnerAdapter) profileSpinnerManager.getAdapter()).restartLoading();
        }
    }

    // Same reload as onProfileAdded, so a status change is reflected in the spinner.
    @Override
    public void onProfileStatusChanged(final @NonNull Profile profile) {

        super.onProfileStatusChanged(profile);

        if (profileSpinnerManager != null && profileSpinnerManager.getAdapter() != null) {
            ((ProfileDrawerSpinnerAdapter) profileSpinnerManager.getAdapter()).restartLoading();
        }
    }

    @Override
    public void onProfileChanged(@NonNull Profile oldProfile,
                                 @NonNull Profile newProfile) {

        super.onProfileChanged(oldProfile, newProfile);

        if (profileSpinnerManager != null && profileSpinnerManager.getAdapter() != null) {
            ((ProfileDrawerSpinnerAdapter) profileSpinnerManager.getAdapter()).restartLoading();
        }
    }

    @Override
    public void onProfileDeleted(@NonNull Profile profile) {

        super.onProfileDeleted(profile);

        if (profileSpinnerManager != null && profileSpinnerManager.getAdapter() != null) {
            ((ProfileDrawerSpinnerAdapter) profileSpinnerManager.getAdapter()).restartLoading();
        }
    }

    // Without basic access the account-limit premium dialog is shown instead of the new-account
    // screen; the action menu closes in both cases.
    @Click
    protected void onAddAccountClicked() {

        if (!FeaturesAccess.hasBasicAccess()) {

            VersaoPremiumDialog.newInstanceWithMessage(getSupportFragmentManager(), R.string.versao_completa,
                            R.string.mensagem_limite_contas, R.drawable.premium_ilustration)
                    .showDialog(getSupportFragmentManager());
            closeFabMenu();
            return;
        }

        NovaContaActivity_
                .intent(this)
                .start();

        closeFabMenu();
    }

    @Click
    protected void onAddExpenseClicked() {
        // The NewGasto extra is passed to the expense screen as a marker; the card variant below
        // adds despesa_cartao as well.
        Intent intent = new Intent(this, NovaDespesaActivity_.class);
        intent.putExtra("NewGasto", "NewGasto");
        startActivity(intent);
        closeFabMenu();
    }

    // With no credit card registered, asks whether to register one instead of opening a card
    // expense; the confirmation opens the new-card screen.
    @Click
    protected void onAddCardClicked() {

        if (LimitedFeaturesManager.getInstance().getCreditCardCount() == 0) {
            closeFabMenu();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.cadastrar_cartao_question));
            builder.setMessage(getString(R.string.cadastrar_cartao_mensagem));
            builder.setPositiveButton(getString(R.string.cadastrar), this::onAddCardConfirmed);
            builder.setNegativeButton(R.string.btn_cancel, null);
            builder.show();
            return;
        }
        Intent intent = new Intent(this, NovaDespesaActivity_.class);
        intent.putExtra("NewGasto", "NewGasto");
        intent.putExtra("despesa_cartao", true);
        startActivity(intent);
        closeFabMenu();
    }

    @Click
    protected void onAddIncomeClicked() {

        NovaReceitaActivity_
                .intent(this)
                .start();

        closeFabMenu();
    }

    @Click
    protected void onAddTransferClicked() {

        NovaTransferenciaActivity_
                .intent(this)
                .start();

        closeFabMenu();
    }

    @Click
    protected void onPremiumClicked() {

        Toast.makeText(this, R.string.usuario_premium, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Quantidade de telas com menu lateral abertas (criadas e ainda não destruídas)
     */
    private static int handlerCount = 0;

    // Counted before super.onCreate, so the count already includes this screen while it is being
    // created; onDestroy subtracts it again.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        handlerCount++;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        handlerCount--;
        super.onDestroy();
    }

    public static int getHandlerCount() {
        return handlerCount;
    }

    @Nullable
    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    @Nullable
    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    /**
     * Chamado quando o menu lateral abre, fecha ou começa a se mover
     */
    public void onDrawerStateChanged(boolean isOpen, boolean isMoving) {
        // Re-syncs the toggle's indicator and rebuilds the options menu on every drawer state
        // change.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
        invalidateOptionsMenu();
    }

    /**
     * Aplica a cor de destaque da tela (toolbar, barra de status, botão flutuante)
     */
    @Override
    public void applyThemeColor(@ColorInt int color) {
        // Delegates to updateThemeColors with no extra views, so only the button, toolbar, status
        // bar and month bar change.
        updateThemeColors(color);
    }

    public void setAccentColor(@ColorInt int color) {
        updateThemeColors(color);
    }

    // Marker event with no fields; receiving it runs onRestartAppEvent on the main thread.
    public static class RestartAppEvent {

    }

}
