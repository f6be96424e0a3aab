/*
 * Drawer screen for dreams and goals: it gives BaseDrawerActivity its title, screen name, light
 * and dark theme styles and action-button colour, and once the views are bound it puts a
 * SonhosFragment_ into R.id.container.
 */
package cicero.minhasfinancas.activity.menu;

import androidx.fragment.app.FragmentTransaction;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.fragment.menu.SonhosFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity
public class SonhosActivity extends BaseDrawerActivity {
    @Override
    protected int getActionButtonColor() {
        return ThemeApplication.getThemeColor(this, R.attr.fabMainBackgroundTint);
    }

    /**
     * Sets up the base views first, and applies the action-button colour only when a coloured
     * theme is active.
     */
    @AfterViews
    void addSonhosFragment() {
        initViews();
        if (ThemeApplication.isColoredTheme()) {
            applyThemeColor(getActionButtonColor());
        }

        // After recreation the fragment manager puts the old fragment back, so returning here
        // keeps a second copy from being added on top.
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
            return;
        }

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, SonhosFragment_.builder().build());
        transaction.commit();
    }

    @Override
    protected int getTitleRes() {
        return R.string.sonhos_e_metas;
    }

    @Override
    protected String getScreenName() {
        // Fixed name the base class receives for this screen.
        return "SonhosActivity";
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_NoActionBar_Sonhos_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_NoActionBar_Sonhos;
    }
}
