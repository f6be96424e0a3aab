/*
 * Shows the category screens in three bottom-bar tabs, despesas, receitas and contas, each backed
 * by its own fragment kept in R.id.container under the tag "fag_atual". onPostCreate builds the
 * views and the BottomBar, and the tab listener then swaps fragments and sets accentColor.
 * getAccentColor and getActionButtonColor hand accentColor to the drawer base class. accentColor
 * uses -1 to mean not yet resolved and survives recreation, and the BottomBar state is saved in
 * onSaveInstanceState so the selected tab can come back.
 */
package cicero.minhasfinancas.activity.menu;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.fragment.FragmentMF;
import cicero.minhasfinancas.fragment.menu.categoria.CategoriasContaFragment;
import cicero.minhasfinancas.fragment.menu.categoria.CategoriasContaFragment_;
import cicero.minhasfinancas.fragment.menu.categoria.CategoriasDespesasFragment;
import cicero.minhasfinancas.fragment.menu.categoria.CategoriasDespesasFragment_;
import cicero.minhasfinancas.fragment.menu.categoria.CategoriasReceitaFragment;
import cicero.minhasfinancas.fragment.menu.categoria.CategoriasReceitaFragment_;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.UIUtils;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;
import com.roughike.bottombar.OnTabClickListener;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;

@SuppressLint({})
@EActivity
public class CategoriasActivity extends BaseDrawerActivity {
  // The value -1 means no tab has set a color yet, and getAccentColor then replaces it lazily with
  // the despesas accent.
  @InstanceState
  int accentColor = -1;
  private BottomBar bottomBar;
  private FragmentMF currentFragment;

  @Override
  protected int getActionButtonColor() {
    // The floating button follows whichever tab last set accentColor, so it changes as
    // onTabSelected runs.
    return getAccentColor();
  }

  @ColorInt
  public int getAccentColor() {
    if (this.accentColor == -1) {
      // despesas by default
      this.accentColor = ThemeApplication.getThemeColor(this, R.attr.despesasColorAccent);
    }
    return this.accentColor;
  }

  @Override
  protected String getScreenName() {
    return "CategoriasActivity";
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    initViews();
    setToolbarElevation(0f);

    if (ThemeApplication.isDarkTheme()) {
      hideShadowView();
      UIUtils.setNavigationBarColor(this, R.color.card_background_dark);
    }

    // Picks up a fragment the fragment manager restored under the same tag, so currentFragment is
    // set before any tab is selected.
    currentFragment = (FragmentMF) findFragmentByTag("fag_atual");

    // Passing savedInstanceState lets the BottomBar restore its previous selection, and the state
    // is written back in onSaveInstanceState.
    this.bottomBar = BottomBar.attach(findViewById(R.id.main_layout), savedInstanceState);
    this.bottomBar.noTopOffset();
    this.bottomBar.noNavBarGoodness();
    this.bottomBar.noTabletGoodness();
    this.bottomBar.useFixedMode();
    if (ThemeApplication.isDarkTheme()) {
      this.bottomBar.useDarkTheme();
    }
    // The array order fixes the positions onTabSelected switches on: 0 despesas, 1 receitas, 2
    // contas.
    BottomBarTab[] tabs = {
        new BottomBarTab(R.drawable.round_remove_circle_white_24, getString(R.string.despesas)),
        new BottomBarTab(R.drawable.round_add_circle_white_24, getString(R.string.receitas)),
        new BottomBarTab(R.drawable.round_account_balance_white_24, getString(R.string.contas))
    };

    this.bottomBar.setFixedInactiveIconColor(ThemeApplication.getThemeColor(this, R.attr.imageButtonColor));
    this.bottomBar.setShiftingIconColor(ThemeApplication.getThemeColor(this, R.attr.imageButtonColor));
    this.bottomBar.setItems(tabs);

    this.bottomBar.setActiveTabColor(ThemeApplication.getThemeColor(this, R.attr.blueAccent));
    Typeface typeface = FontUtils.getMediumFont(this);
    // FontUtils may return null, in which case the bar keeps its default font.
    if (typeface != null) {
      UIUtils.applyTypeface((ViewGroup) this.bottomBar.getBar(), typeface);
    }
    this.bottomBar.setOnTabClickListener(new OnTabClickListener() {
      @Override
      public void onTabSelected(int position) {
        // Looks the shown fragment up by tag instead of trusting currentFragment, so a fragment
        // restored by the system counts as already shown.
        Fragment frag = getSupportFragmentManager().findFragmentByTag("fag_atual");
        boolean switchFragment;
        switch (position) {
          case 0: // despesas
            // A new fragment is built only when the tag holds a different type, so selecting the
            // tab that matches a restored fragment keeps that fragment and its state.
            switchFragment = !(frag instanceof CategoriasDespesasFragment);
            if (switchFragment) {
              currentFragment = CategoriasDespesasFragment_.createBuilder().exibirTotais(true).build();
            }
            accentColor = ThemeApplication.getThemeColor(CategoriasActivity.this, R.attr.despesasColorAccent);
            break;
          case 1: // receitas
            switchFragment = !(frag instanceof CategoriasReceitaFragment);
            if (switchFragment) {
              currentFragment = CategoriasReceitaFragment_.builder().exibirTotais(true).build();
            }
            accentColor = ThemeApplication.getThemeColor(CategoriasActivity.this, R.attr.receitasColorAccent);
            break;
          // Any position other than 0 or 1 lands here, so the third tab and any other index show
          // contas.
          default: // contas
            switchFragment = !(frag instanceof CategoriasContaFragment);
            if (switchFragment) {
              currentFragment = CategoriasContaFragment_.createBuilder().exibirTotais(true).build();
            }
            accentColor = ThemeApplication.getThemeColor(CategoriasActivity.this, R.attr.fabMainBackgroundTint);
        }
        // The color is applied even when the fragment stays, so after recreation the toolbar and
        // button match the tab again.
        applyThemeColor(accentColor);
        if (switchFragment) {
          // replaces with the new selected fragment
          replaceFragment(R.id.container, currentFragment, "fag_atual");
        } else {
          // Keeps currentFragment pointing at the fragment actually in the container.
          currentFragment = (FragmentMF) frag;
        }
      }

      @Override
      public void onTabReSelected(int i) {

      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // Dismisses through UIUtils any progress dialog still showing when the screen returns to the
    // foreground.
    UIUtils.dismissProgressDialog();
  }

  @Override
  protected void onSaveInstanceState(@NonNull Bundle outState) {
    // super runs first so the base class state is in outState before the BottomBar adds its own;
    // bottomBar is set in onPostCreate, which has to have run before this.
    super.onSaveInstanceState(outState);
    // Saves the BottomBar's state.
    this.bottomBar.onSaveInstanceState(outState);
  }

  @Override
  protected boolean isFabTintEnabled() {
    return false;
  }
}
