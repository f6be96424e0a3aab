/*
 * Shows the budget screen, where a bottom bar switches between an expense-budget list and an
 * income-budget list, and a floating button opens the dialog for a new budget. Tab 0 is expenses
 * and tab 1 is income. The fragment on screen is always stored under the tag "frag_atual". The
 * button handler reads that tag to decide the budget type. The type is passed to a background
 * count of categories without a budget, and the result goes back to the UI thread, which shows
 * either the dialog or a message. The shared field currentColor tracks the accent of the active
 * tab across tab changes and recreation.
 */
package cicero.minhasfinancas.activity.menu;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Orcamentos;
import cicero.minhasfinancas.dialog.orcamento.NovoOrcamentoDialog;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.fragment.menu.DespesasFragment;
import cicero.minhasfinancas.fragment.menu.orcamento.OrcamentoBaseFrargment;
import cicero.minhasfinancas.fragment.menu.orcamento.OrcamentoDespesasFragment_;
import cicero.minhasfinancas.fragment.menu.orcamento.OrcamentoReceitasFragment;
import cicero.minhasfinancas.fragment.menu.orcamento.OrcamentoReceitasFragment_;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.MfFloatingActionButton;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;
import com.roughike.bottombar.OnTabClickListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptOptions;

@SuppressLint("Registered")
@EActivity
public class OrcamentosActivity extends BaseDrawerActivity {

    /**
     * Accent color of the active tab, kept across recreation. -1 means no color has been chosen
     * yet; onPostCreate then sets it to the expense accent, so the first tab animation starts from
     * that color.
     */
    @InstanceState
    int currentColor = -1;

    /**
     * Optional arguments from the intent extra "args". The only key read here is "submenu", the
     * index of the tab to open.
     */
    @Extra
    Bundle argsBundle;

    @ViewById
    MfFloatingActionButton novoOrcamentoFab;

    /**
     * Runs once the layout is set, before onPostCreate builds the bottom bar. A toolbar elevation
     * of 0 lets the toolbar sit flush with the tab content.
     */
    @AfterViews
    void setupViews() {
        initViews();

        setToolbarElevation(0);

        // ajustes para o modo noturno
        if (ThemeApplication.isNightMode()) {
            hideShadowView();
            UIUtils.setSystemBarColor(this, R.color.card_background_dark);
        }
    }

    @Click
    void onFabClick() {
        loadOrcamentoTypeAndShowDialog();
    }

    /**
     * Runs on the UI thread; it receives the type and the count computed off the main thread by
     * loadOrcamentoTypeAndShowDialog.
     */
    @UiThread
    void showNovoOrcamentoDialog(Orcamento.Tipo tipo, int categoriesWithoutBudget) {
        // With a count of 0 every category of this type already has a budget, so a new budget
        // could not pick one. The user is asked to create categories instead.
        if(categoriesWithoutBudget == 0) {
            UIUtils.showMessageDialog(this, R.string.crie_novas_categorias, R.string.crie_novas_categorias_message);
            return;
        }

        // Showing the dialog can fail, for example after the activity state is saved. The
        // exception is sent to Crashlytics instead of crashing the screen. The null category
        // leaves the choice of category to the dialog.
        try {
            NovoOrcamentoDialog.newInstanceForCategoria(null, tipo, App.getInstance().getReferenceDate()).show(getSupportFragmentManager(), "novo_frag_dialog");
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Runs off the main thread because counting categories queries storage.
     */
    @Background
    void loadOrcamentoTypeAndShowDialog() {
        Orcamento.Tipo tipo;

        // Only an income fragment gives RECEITA. An expense fragment, or no fragment under the tag
        // at all, falls back to DESPESA.
        if (findFragment("frag_atual") instanceof OrcamentoReceitasFragment) {
            tipo = Orcamento.Tipo.RECEITA;
        } else {
            tipo = Orcamento.Tipo.DESPESA;
        }
        int categoriesWithoutBudget;
        Orcamentos orcamentos = new Orcamentos();
        categoriesWithoutBudget = orcamentos.countCategoriesWithoutBudget(tipo);

        // The Orcamentos instance is released before the UI call, so it does not outlive this
        // method.
        orcamentos.dispose();

        showNovoOrcamentoDialog(tipo, categoriesWithoutBudget);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The value is still -1 only on a first start; after recreation the saved color is kept.
        if (currentColor == -1) {
            currentColor = ThemeApplication.getAttrColor(this, R.attr.despesasColorAccent);
        }

        // Passing savedInstanceState lets the bar restore its own state after recreation.
        BottomBar bottomBar = BottomBar.attach(findViewById(R.id.main_layout), savedInstanceState);
        bottomBar.noTopOffset();
        bottomBar.noNavBarGoodness();
        bottomBar.noTabletGoodness();
        bottomBar.useFixedMode();

        if (ThemeApplication.isNightMode()) {
            bottomBar.useDarkTheme();

            hideShadowView();
        }

        bottomBar.setFixedInactiveIconColor(ThemeApplication.getAttrColor(this, R.attr.imageButtonColor));
        bottomBar.setShiftingIconColor(ThemeApplication.getAttrColor(this, R.attr.imageButtonColor));

        // The tab order fixes the positions the listener below expects: 0 for expenses, 1 for
        // income.
        bottomBar.setItems(new BottomBarTab(R.drawable.round_remove_circle_white_24, getString(R.string.despesas)),
                new BottomBarTab(R.drawable.round_add_circle_white_24, getString(R.string.receitas)));
        bottomBar.setActiveTabColor(ThemeApplication.getAttrColor(this, R.attr.blueAccent));

        final Typeface typeface = FontUtils.getCustomTypeface(this);
        // The custom font is applied only when one is available; otherwise the default typeface
        // stays.
        if(typeface != null) UIUtils.applyTypeface((ViewGroup)bottomBar.getBar(), typeface);

        bottomBar.setOnTabClickListener(new OnTabClickListener() {
            @Override
            public void onTabSelected(int position) {
                // fragmentToShow stays null whenever shouldChangeFragment is false, and the
                // replace call below is then skipped.
                OrcamentoBaseFrargment fragmentToShow = null;
                boolean shouldChangeFragment = true;
                Fragment currFragment = getSupportFragmentManager().findFragmentByTag("frag_atual");
                int oldColor = currentColor;

                if (position == 0) {
                    // When the current fragment is a DespesasFragment, the fragment is kept and
                    // only the colors change.
                    if (currFragment instanceof DespesasFragment) {
                        shouldChangeFragment = false;
                    } else {
                        fragmentToShow = OrcamentoDespesasFragment_.builder().build();
                    }

                    currentColor = ThemeApplication.getAttrColor(OrcamentosActivity.this, R.attr.despesasColorAccent);
                } else {
                    if (currFragment instanceof DespesasFragment) {
                        shouldChangeFragment = false;
                    } else {
                        fragmentToShow = OrcamentoReceitasFragment_.builder().build();
                    }

                    currentColor = ThemeApplication.getAttrColor(OrcamentosActivity.this, R.attr.receitasColorAccent);
                }

                // The button tint is animated from the previous accent to the new one before
                // currentColor is used to recolor the rest of the theme. Example: moving from tab
                // 0 to tab 1 animates from the expense accent to the income accent.
                novoOrcamentoFab.animateTint(oldColor, currentColor);
                applyThemeColor(currentColor);

                if (shouldChangeFragment) {
                    replaceFragment(R.id.container, fragmentToShow, "frag_atual");
                }
            }

            @Override
            public void onTabReSelected(int position) {
            }
        });

        // An explicit "submenu" index opens that tab with animation. For example, 1 opens the
        // income list. Without the key the bar keeps its default or restored tab.
        if (argsBundle != null && argsBundle.containsKey("submenu")) {
            int indexTabToSelect = argsBundle.getInt("submenu");
            bottomBar.selectTabAtPosition(indexTabToSelect, /*animate*/true);
        }

        // The flag is written before the prompt is shown, so the tip appears at most once even if
        // the user leaves without dismissing it.
        if (!Prefs.getBoolean("tip_criar_orcamentos", false)) {
            Prefs.putBoolean("tip_criar_orcamentos", true);

            new MaterialTapTargetPrompt.Builder(this, R.style.MaterialTapTargetPromptTheme_Despesas)
                    .setTarget(novoOrcamentoFab)
                    .setPrimaryTextTypeface(FontUtils.getTypeface(this))
                    .setPrimaryText(R.string.criar_orcamentos)
                    .setSecondaryText(R.string.tip_criar_orcamentos)
                    .show();
        }
    }

    @Override
    protected String getActivityName() {
        return "OrcamentosActivity";
    }
}
