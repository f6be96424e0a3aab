/*
 * Hosts ExtratoFragment_ inside a drawer activity. setupFragment runs once the views are bound: it
 * initialises the base views, tints the action button when theme color is on, sets up the drawer,
 * and adds the fragment only when the container is empty.
 */
package cicero.minhasfinancas.activity.menu;

import androidx.fragment.app.FragmentTransaction;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.fragment.menu.ExtratoFragment_;
import cicero.minhasfinancas.util.UIUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity
public class ExtratoActivity extends BaseDrawerActivity{

    @Override
    protected boolean isFabTintEnabled() {
        return true;
    }

    @Override
    protected int getTitleRes() {
        return R.string.extrato;
    }

    @Override
    protected String getScreenName() {
        return "ExtratoActivity";
    }

    @Override
    protected int getActionButtonColor() {
        return ThemeApplication.getColorFromAttr(this,R.attr.fabMainBackgroundTint);
    }

    @AfterViews
    void setupFragment() {
        initViews();
        if (ThemeApplication.isThemeColorEnabled()){
            applyThemeColor(getActionButtonColor());
        }
        setupDrawer();
        // After a recreation the fragment manager restores the old fragment, so adding only to an
        // empty container avoids a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container,ExtratoFragment_.builder().build());
            transaction.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the base onResume.
        UIUtils.onActivityResumed();
    }
}
