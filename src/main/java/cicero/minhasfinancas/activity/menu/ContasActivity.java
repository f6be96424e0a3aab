/*
 * Accounts screen under the drawer base class that uses the AppTheme_Contas style and colors its
 * floating button with the fabMainBackgroundTint theme attribute. Once the views exist,
 * setupFragment sets up the drawer views, applies that color when the toolbar is colored, and adds
 * a ContasFragment_ to R.id.container.
 */
package cicero.minhasfinancas.activity.menu;

import android.annotation.SuppressLint;

import androidx.fragment.app.FragmentTransaction;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.fragment.menu.ContasFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@SuppressLint({})
@EActivity
public class ContasActivity extends BaseDrawerActivity {

  @Override
  protected String getScreenName() {
    return "ContasActivity";
  }

  @Override
  protected boolean isFabTintEnabled() {
    return true;
  }

  @Override
  protected int getActionButtonColor() {
    return ThemeApplication.getThemeColor(this, R.attr.fabMainBackgroundTint);
  }

  // Runs after the layout is set, since initViews and the container lookup need the views in
  // place.
  @AfterViews
  void setupFragment() {
    initViews();

    if (ThemeApplication.isColoredToolbar()) {
      applyThemeColor(getActionButtonColor());
    }

    // Skipped when the container already holds a restored fragment, which avoids adding a
    // duplicate on recreation.
    if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
      final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.container, ContasFragment_.builder().build());
      transaction.commit();
    }
  }

  @Override
  protected int getThemeRes() {
    return R.style.AppTheme_Contas;
  }
}
