/*
 * Hosts the transactions screen, where a bottom bar with one tab per MenuTransacoes item swaps
 * expense, income, transfer and statement fragments inside the container, always under the tag
 * "fag_atual". Each tab selection sets currentColor, retints the theme and decides whether the
 * plain action button or fabLocal, anchoring one of two reveal menus, is shown. currentColor is
 * resolved lazily from the first menu item and kept as instance state, while the bottom bar saves
 * its own selected tab into the same bundle. The bar is attached in onPostCreate, which runs after
 * onCreate has set the content and setupViews has run. Deletion task results arrive here and are
 * forwarded only when the current fragment has the matching type.
 */
package cicero.minhasfinancas.activity.menu;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.system.MenuTransacoes;
import cicero.minhasfinancas.fragment.FragmentMF;
import cicero.minhasfinancas.fragment.menu.DespesasFragment;
import cicero.minhasfinancas.fragment.menu.DespesasFragment_;
import cicero.minhasfinancas.fragment.menu.ExtratoFragment;
import cicero.minhasfinancas.fragment.menu.ExtratoFragment_;
import cicero.minhasfinancas.fragment.menu.ReceitasFragment;
import cicero.minhasfinancas.fragment.menu.ReceitasFragment_;
import cicero.minhasfinancas.fragment.menu.TransferenciasFragment;
import cicero.minhasfinancas.fragment.menu.TransferenciasFragment_;
import cicero.minhasfinancas.task.TaskExcluirDespesa;
import cicero.minhasfinancas.task.TaskExcluirReceita;
import cicero.minhasfinancas.task.TaskExcluirTransferencia;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.MfFloatingActionButton;

import com.hlab.fabrevealmenu.view.FABRevealMenu;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;
import com.roughike.bottombar.OnTabClickListener;

import java.util.List;

import net.vrallev.android.task.TaskResult;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@SuppressLint({"SyntheticAccessor", "InlinedApi"})
@EActivity
public class TransacoesActivity extends BaseDrawerActivity {

    // Created in onPostCreate, so it is null until then; onSaveInstanceState dereferences it.
    private BottomBar bottomBar;

    // Filled from the "args" intent extra; its int "submenu" picks the tab selected when the
    // screen opens.
    @Extra
    Bundle args;

    // Second FAB that anchors whichever reveal menu is active; it is hidden at start, shown by
    // switchFabMenu and hidden again by showMainFab or hideFabMenu.
    @ViewById
    MfFloatingActionButton fabLocal;

    // Reveal menus for the statement and expense tabs; switchFabMenu closes the other one before
    // binding either to fabLocal.
    @ViewById
    FABRevealMenu fabMenuExtrato;

    @ViewById
    FABRevealMenu fabMenuDespesas;

    @ViewById
    View novaTransferencia;

    @ViewById
    View divider1;

    @ViewById
    View novaReceita;

    @ViewById
    View divider2;

    // Mirrors the fragment under "fag_atual" so that task results can be routed by type; it is
    // re-read from the fragment manager after recreation.
    private FragmentMF currentFragment;

    @InstanceState
    int currentColor = -1;

    // Resolves the colour from the type of the first menu item: 0 expenses accent, 1 income
    // accent, 2 transfers accent, 3 main FAB tint. Example: if the first item has type 1,
    // receitasColorAccent is cached and returned from then on. Any other type leaves -1, so -1 is
    // returned and resolution is retried on every call. A resolved opaque white (0xFFFFFFFF)
    // equals the sentinel and is likewise resolved again each time.
    @ColorInt
    public int getCurrentColor() {

        if (this.currentColor == -1) {

            // An empty item list makes get(0) throw IndexOutOfBoundsException.
            MenuTransacoes menu = MenuTransacoes.getItems().get(0);

            switch (menu.getType()) {
                case 0:
                    this.currentColor = ThemeApplication.getThemeColor(this, R.attr.despesasColorAccent);
                    break;
                case 1:
                    this.currentColor = ThemeApplication.getThemeColor(this, R.attr.receitasColorAccent);
                    break;
                case 2:
                    this.currentColor = ThemeApplication.getThemeColor(this, R.attr.transferenciasColorAccent);
                    break;
                case 3:
                    this.currentColor = ThemeApplication.getThemeColor(this, R.attr.fabMainBackgroundTint);
                    break;
            }
        }

        return this.currentColor;
    }

    @Override
    protected int getTitleRes() {
        return R.string.transacoes;
    }

    @Override
    protected boolean isFabTintEnabled() {
        return true;
    }

    @Override
    protected String getScreenName() {
        return "TransacoesActivity";
    }

    // Delegates to getCurrentColor, so before any tab is chosen the action button colour follows
    // the first menu item.
    @Override
    protected int getActionButtonColor() {

        return this.getCurrentColor();
    }

    // Runs once the views are bound; in the dark theme it hides the shadow view and paints the
    // system bar with the dark card background.
    @AfterViews
    void setupViews() {

        this.initViews();

        if (ThemeApplication.isDarkTheme()) {
            this.hideShadowView();
            UIUtils.setSystemBarColor(this, R.color.card_background_dark);
        }
    }

    // The bottom bar needs R.id.main_layout to exist, and it receives savedInstanceState so it can
    // restore the previously selected tab.
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        // fabLocal stays hidden until a tab that uses a reveal menu calls switchFabMenu.
        this.fabLocal.setVisibility(View.GONE);

        // After recreation the fragment manager still holds the last fragment, so reading it back
        // keeps task results reaching it before any tab is tapped.
        this.currentFragment = (FragmentMF) this.findFragmentByTag("fag_atual");

        this.bottomBar = BottomBar.attach(findViewById(R.id.main_layout), savedInstanceState);
        this.bottomBar.noTopOffset();
        this.bottomBar.noNavBarGoodness();
        this.bottomBar.noTabletGoodness();
        this.bottomBar.useFixedMode();

        if (ThemeApplication.isDarkTheme()) {
            this.bottomBar.useDarkTheme();
        }

        // Kept final because the tab listener captures it to map a tab position back to a menu
        // type.
        final List<MenuTransacoes> menus = MenuTransacoes.getItems();

        BottomBarTab[] tabArray = new BottomBarTab[menus.size()];

        // Counts only tabs actually created, since unknown types skip the increment through
        // continue.
        int i = 0;

        // Maps each menu type to its icon and label, in list order.
        for (MenuTransacoes menu : menus) {
            switch (menu.getType()) {
                case 0:
                    tabArray[i] = new BottomBarTab(R.drawable.round_remove_circle_white_24,
                            getString(R.string.despesas));
                    break;
                case 1:
                    tabArray[i] = new BottomBarTab(R.drawable.round_add_circle_white_24,
                            getString(R.string.receitas));
                    break;
                case 2:
                    tabArray[i] = new BottomBarTab(R.drawable.ic_swap_vertical_circle_white_24dp,
                            getString(R.string.transfs));
                    break;
                case 3:
                    tabArray[i] = new BottomBarTab(R.drawable.round_view_headline_white_24,
                            getString(R.string.extrato));
                    break;
                default:
                    // unknown menu types get no tab
                    continue;
            }

            i++;
        }

        this.bottomBar.setFixedInactiveIconColor(
                ThemeApplication.getThemeColor(this, R.attr.imageButtonColor)
        );
        this.bottomBar.setShiftingIconColor(
                ThemeApplication.getThemeColor(this, R.attr.imageButtonColor)
        );
        this.bottomBar.setItems(tabArray);
        this.bottomBar.setActiveTabColor(
                ThemeApplication.getThemeColor(this, R.attr.blueAccent)
        );

        // The custom typeface is applied to the bar's views only when FontUtils returns one.
        Typeface fontType = FontUtils.getTypeface(this);

        if (fontType != null)
            UIUtils.applyTypeface((ViewGroup) this.bottomBar.getBar(), fontType);

        // On every selection it closes any open FAB menu, picks fragment, colour and button
        // behaviour from the type at that position, retints, and then shows the fragment. If the
        // fragment under "fag_atual" already has the wanted type it is reused instead of replaced.
        // Example: selecting the income tab while a ReceitasFragment is shown sets criarNovoFrag
        // to false, so no transaction runs and currentFragment just points at the existing
        // instance.
        this.bottomBar.setOnTabClickListener(new OnTabClickListener() {
            @Override
            public void onTabSelected(int position) {
                //Fecha o menu de opções
                closeFabMenuIfOpen();

                // Reads the fragment actually in the container rather than currentFragment, so the
                // reuse check reflects what is on screen.
                Fragment fagAtual = getSupportFragmentManager().findFragmentByTag("fag_atual");

                boolean criarNovoFrag = true;

                // Types 0 to 2 show the shadow view only in the coloured theme and re-route the
                // action button. Every other type, including 3, is treated as the statement: the
                // shadow is hidden and the action button listener is left as it was.
                switch (menus.get(position).getType()) {
                    case 0:
                        if (ThemeApplication.isColoredTheme())
                            showShadowView();

                        if (fagAtual instanceof DespesasFragment) {
                            criarNovoFrag = false;
                        } else {

                            currentFragment = DespesasFragment_.builder().build();
                        }

                        currentColor = ThemeApplication.getThemeColor(TransacoesActivity.this, R.attr.despesasColorAccent);
                        // Expenses use fabLocal with the expense reveal menu instead of the plain
                        // action button.
                        switchFabMenu(true);
                        // The listener is replaced on each selection so the button always opens
                        // the form for the current tab.
                        actionButton.setOnClickListener((v) -> addExpense(v));
                        break;
                    case 1:
                        if (ThemeApplication.isColoredTheme())
                            showShadowView();

                        if (fagAtual instanceof ReceitasFragment) {
                            criarNovoFrag = false;
                        } else {

                            currentFragment = ReceitasFragment_.builder().build();
                        }

                        currentColor = ThemeApplication.getThemeColor(TransacoesActivity.this, R.attr.receitasColorAccent);
                        // Income and transfers close any open reveal menu and bring back the plain
                        // action button.
                        hideFabMenu();
                        actionButton.setOnClickListener((v) -> addIncome(v));
                        break;
                    case 2:
                        if (ThemeApplication.isColoredTheme())
                            showShadowView();

                        if (fagAtual instanceof TransferenciasFragment) {
                            criarNovoFrag = false;
                        } else {

                            currentFragment = TransferenciasFragment_.builder().build();
                        }

                        currentColor = ThemeApplication.getThemeColor(TransacoesActivity.this, R.attr.transferenciasColorAccent);
                        hideFabMenu();
                        actionButton.setOnClickListener((v) -> addTransfer(v));
                        break;
                    default:
                        hideShadowView();

                        if (fagAtual instanceof ExtratoFragment) {
                            criarNovoFrag = false;
                        } else {

                            currentFragment = ExtratoFragment_.builder().build();
                        }

                        currentColor = ThemeApplication.getThemeColor(TransacoesActivity.this, R.attr.fabMainBackgroundTint);
                        switchFabMenu(false);
                        break;
                }

                if (getToolbar() != null)
                    setTitleRes(R.string.transacoes);

                // Applied after the switch so the theme matches the colour just chosen for the
                // tab.
                applyThemeColor(currentColor);

                // Replacing under the same tag keeps "fag_atual" pointing at the visible fragment
                // for the next lookup.
                if (criarNovoFrag)
                    replaceFragment(R.id.container, currentFragment, "fag_atual");
                else
                    currentFragment = (FragmentMF) fagAtual;
            }

            // Left empty, so tapping the active tab again changes nothing.
            @Override
            public void onTabReSelected(int position) {
            }

            private void addExpense(View v) {

                onAddExpenseClicked();
            }

            private void addIncome(View v) {

                onAddIncomeClicked();
            }

            private void addTransfer(View v) {

                onAddTransferClicked();
            }
        });

        // With no args or no "submenu" key the bar keeps its default or restored tab.
        if (this.args != null) {

            if (this.args.containsKey("submenu")) {

                int submenu = this.args.getInt("submenu");

                this.bottomBar.selectTabAtPosition(submenu, true);
            }
        }

    }

    // The bar writes its selected tab into the same bundle that BottomBar.attach reads in
    // onPostCreate.
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);
        this.bottomBar.onSaveInstanceState(outState);
    }

    // Hides the action button, shows fabLocal and anchors the requested reveal menu. If the other
    // menu is open it is closed first, and the binding and tint run 265 ms later through a posted
    // callback; otherwise they run at once, animating fabLocal's tint from getCurrentColor to the
    // tab colour.
    private void switchFabMenu(boolean isDespesa) {

        this.actionButton.setVisibility(View.GONE);
        this.fabLocal.setVisibility(View.VISIBLE);

        if (isDespesa) {

            if (this.fabMenuExtrato.isShowing()) {

                this.fabMenuExtrato.closeMenu();

                // 60 * 4.425f is 265.5f, and the cast to long truncates it to 265 ms.
                float animHide = 60 * 4.425f;

                this.fabMenuExtrato.postDelayed(this::showDespesasMenu, (long) animHide);

            } else {
                this.fabMenuDespesas.bindAnchorView(this.fabLocal);

                this.fabLocal.animateTint(this.getCurrentColor(),
                        ThemeApplication.getThemeColor(this, R.attr.despesasColorAccent)
                );
            }
        } else {
            if (this.fabMenuDespesas.isShowing()) {

                this.fabMenuDespesas.closeMenu();

                float animHide = 60 * 4.425f;

                this.fabMenuExtrato.postDelayed(this::showExtratoMenu, (long) animHide);
            } else {
                this.fabMenuExtrato.bindAnchorView(this.fabLocal);

                this.fabLocal.animateTint(this.getCurrentColor(),
                        ThemeApplication.getThemeColor(this, R.attr.fabMainBackgroundTint)
                );
            }
        }
    }

    // Delayed continuation of switchFabMenu for the expense menu.
    private void showDespesasMenu() {

        this.fabMenuDespesas.bindAnchorView(this.fabLocal);

        this.fabLocal.animateTint(this.getCurrentColor(),
                ThemeApplication.getThemeColor(this, R.attr.despesasColorAccent)
        );
    }

    // Delayed continuation of switchFabMenu for the statement menu.
    private void showExtratoMenu() {

        this.fabMenuExtrato.bindAnchorView(this.fabLocal);

        this.fabLocal.animateTint(this.getCurrentColor(),
                ThemeApplication.getThemeColor(this, R.attr.fabMainBackgroundTint)
        );
    }

    // Undoes the first two steps of switchFabMenu.
    private void showMainFab() {

        this.actionButton.setVisibility(View.VISIBLE);

        this.fabLocal.setVisibility(View.GONE);
    }

    // Returns to the plain action button. The statement menu is checked first; whichever menu is
    // open is closed and the buttons swap after the same 265 ms delay, and with neither open they
    // swap at once.
    private void hideFabMenu() {

        FABRevealMenu fabOpened = null;

        if (this.fabMenuExtrato.isShowing())
            fabOpened = this.fabMenuExtrato;
        else if (this.fabMenuDespesas.isShowing())
            fabOpened = this.fabMenuDespesas;

        if (fabOpened != null) {

            fabOpened.closeMenu();

            float animHide = 60 * 4.425f;

            fabOpened.postDelayed(this::showMainFab, (long) animHide);

        } else {
            this.actionButton.setVisibility(View.VISIBLE);

            this.fabLocal.setVisibility(View.GONE);
        }
    }

    // Passes the open menu, or null when neither is open, together with fabLocal to
    // closeMenuIfAttached.
    @Override
    protected void closeFabMenu() {

        FABRevealMenu fabOpened = null;

        if (this.fabMenuExtrato.isShowing())
            fabOpened = this.fabMenuExtrato;
        else if (this.fabMenuDespesas.isShowing())
            fabOpened = this.fabMenuDespesas;

        this.closeMenuIfAttached(fabOpened, this.fabLocal);
    }

    // The id must match, character for character, the id the deletion task was started with. The
    // result is dropped unless the current fragment is a DespesasFragment.
    @TaskResult(id = "ressultExcluirDespesa")
    public void onResult(Exception ex, TaskExcluirDespesa despesa) {

        if (this.currentFragment == null || !(this.currentFragment instanceof DespesasFragment))
            return;

        ((DespesasFragment) this.currentFragment).onTaskFinished(ex, despesa);
    }

    // The result is forwarded only while a ReceitasFragment is current and is dropped otherwise.
    @TaskResult(id = "resultExcluirReceita")
    public void onResult(Exception ex, TaskExcluirReceita receita) {

        if (this.currentFragment == null || !(this.currentFragment instanceof ReceitasFragment))
            return;

        ((ReceitasFragment) this.currentFragment).onExcluirTaskResult(ex, receita);
    }

    // The result is forwarded only while a TransferenciasFragment is current and is dropped
    // otherwise.
    @TaskResult(id = "resultExcluirTransf")
    public void onResult(Exception ex, TaskExcluirTransferencia transf) {

        if (this.currentFragment == null || !(this.currentFragment instanceof TransferenciasFragment))
            return;


        ((TransferenciasFragment) this.currentFragment).onExcluirResult(ex, transf);
    }

    // Sheet entries reuse the same handlers as the expense buttons.
    @Click
    void onNovaDespesaSheetClick() {
        this.onAddExpenseClicked();
    }

    @Click
    void onNovaDespesaCartaoSheetClick() {
        this.onAddCardClicked();
    }
}
