/*
 * Shows the income list inside the drawer layout, with the floating button adding a new income.
 * Setup reuses the list fragment if one already exists under the tag "receitas", or adds a new
 * one. The activity holds a reference to that fragment, so results of the income-deletion task can
 * be forwarded to it. The remaining overrides give the drawer base class the income theme, title,
 * accent color and button behavior.
 */
package cicero.minhasfinancas.activity.menu;

import android.annotation.SuppressLint;

import androidx.fragment.app.FragmentTransaction;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.fragment.menu.ReceitasFragment;
import cicero.minhasfinancas.fragment.menu.ReceitasFragment_;
import cicero.minhasfinancas.task.TaskExcluirReceita;
import cicero.minhasfinancas.util.UIUtils;

import net.vrallev.android.task.TaskResult;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@SuppressLint("Registered")
@EActivity
public class ReceitasActivity extends BaseDrawerActivity {

    /**
     * Set during setupViews and used as the target for deletion-task results.
     */
    private ReceitasFragment receitasFragment;

    @Override
    protected int getActionButtonColor() {
        return ThemeApplication.getAttrColor(this, R.attr.receitasColorAccent);
    }

    @AfterViews
    void setupViews() {
        initViews();

        setToolbarElevation(0);

        // With a colored theme the toolbar and bars take the income accent, the same color used
        // for the action button.
        if (ThemeApplication.isColoredTheme()) {
            applyThemeColor(getActionButtonColor());
        }

        // After recreation the fragment manager may already hold the fragment, so looking it up by
        // tag avoids adding a second copy.
        receitasFragment = (ReceitasFragment) findFragment("receitas");

        if(receitasFragment == null) {
            receitasFragment = ReceitasFragment_.builder().build();

            final FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.replace(R.id.container, receitasFragment, "receitas");
            tx.commit();
        }
    }

    @Click
    void onFabClick() {
        onAddIncomeClicked();
    }

    /**
     * Receives the result of the task with id "resultExcluirReceita"; e carries the failure, if
     * any.
     */
    @TaskResult(id = "resultExcluirReceita")
    public void onResult(Exception e, TaskExcluirReceita task) {
        // The result is dropped if it arrives before setupViews has set the fragment.
        if(receitasFragment == null) {
            return;
        }

        receitasFragment.onExcluirTaskResult(e, task);
    }

    @Override
    public void onResume() {
        super.onResume();

        UIUtils.onActivityResume();
    }


    /**
     * With the reveal menu disabled, the button goes straight to onAddIncomeClicked through
     * onFabClick.
     */
    @Override
    protected boolean isRevealMenuEnabled() {
        return false;
    }

    @Override
    protected int getTitleRes() {
        return R.string.receitas;
    }

    @Override
    protected boolean isFabTintEnabled() {
        return true;
    }

    @Override
    protected String getActivityName() {
        return "ReceitasActivity";
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_NoActionBar_Receitas_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_NoActionBar_Receitas;
    }
}
