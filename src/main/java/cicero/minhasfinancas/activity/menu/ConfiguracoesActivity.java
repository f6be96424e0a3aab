/*
 * Settings screen that sets the toolbar elevation and title and hosts a ConfiguracoesFragment_ in
 * R.id.container. On each resume it closes itself if the app is restarting, or reloads the theme
 * once if the static flag on ConfiguracoesCustomizarActivity is set.
 */
package cicero.minhasfinancas.activity.menu;

import android.annotation.SuppressLint;

import androidx.fragment.app.FragmentTransaction;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.configuracao.ConfiguracoesCustomizarActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.fragment.menu.ConfiguracoesFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@SuppressLint({})
@EActivity
public class ConfiguracoesActivity extends BaseActivity {
  @Override
  protected String getScreenName() {
    return "ConfiguracoesActivity";
  }

  @AfterViews
  protected void setupViews() {
    if (ThemeApplication.isColoredToolbar()) {
      setDefaultElevation();
    } else {
      setToolbarElevation(0f);
    }
    setTitleRes(R.string.configuracoes);

    // Adds the fragment only when the container is empty, so on recreation the fragment the
    // manager restored is kept instead of stacking a second one.
    if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.container, ConfiguracoesFragment_.builder().build());
      transaction.commit();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (App.getInstance().isRestart()) {
      finish();
    } else if (ConfiguracoesCustomizarActivity.customizationChanged) {
      // The flag is cleared before reloading so the reload happens once per change, not on every
      // resume.
      ConfiguracoesCustomizarActivity.customizationChanged = false;
      ThemeApplication.reloadTheme(this);
    }
  }
}
