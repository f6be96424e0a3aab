/*
 * Expense screen that picks its themes, title and accent color and, once views are bound, hosts
 * one DespesasFragment in its container. FeaturesAccess.hasLocalStateAccess() decides both whether
 * the reveal menu is enabled and whether the floating button gets its own click handler. Results
 * of the expense deletion task are forwarded to the hosted fragment.
 */
package cicero.minhasfinancas.activity.menu;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.fragment.menu.DespesasFragment;
import cicero.minhasfinancas.fragment.menu.DespesasFragment_;
import cicero.minhasfinancas.task.TaskExcluirDespesa;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import net.vrallev.android.task.TaskResult;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_drawer_month_navigation)
public class DespesasActivity extends BaseDrawerActivity {

    /**
     * Set in setupFragment, either found by tag or newly built; null until then.
     */
    private DespesasFragment fragment;

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_NoActionBar_Despesas;
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_NoActionBar_Despesas_Dark;
    }

    @Override
    protected String getActivityName() {
        return "DespesasActivity";
    }

    @Override
    protected boolean isRevealMenuEnabled() {
        // Same flag setupFragment checks, so menu enablement and the entries it hides stay
        // consistent.
        return FeaturesAccess.hasLocalStateAccess();
    }

    @Override
    protected int getActionButtonColor() {
        return ThemeApplication.getAttrColor(this, R.attr.despesasColorAccent);
    }

    @Override
    protected boolean isFabTintEnabled() {
        return true;
    }

    @Override
    protected int getTitleRes() {
        return R.string.despesas;
    }

    @AfterViews
    void setupFragment() {
        // Runs before the tint and the lookups below, which rely on initialized views.
        initViews();

        if (ThemeApplication.isAccentTintEnabled()) {
            applyThemeColor(getActionButtonColor());
        }

        // A fragment restored by the fragment manager after recreation is found by the "despesas"
        // tag and reused.
        fragment = (DespesasFragment) findFragmentByTag("despesas");
        if (FeaturesAccess.hasLocalStateAccess()) {
            // With local state access the income and transfer entries and both dividers are hidden
            // from the menu.
            findViewById(R.id.novaReceita).setVisibility(View.GONE);
            findViewById(R.id.novaTransferencia).setVisibility(View.GONE);
            findViewById(R.id.divider1).setVisibility(View.GONE);
            findViewById(R.id.divider2).setVisibility(View.GONE);
        } else {
            // Otherwise a tap on the button goes straight to adding an expense.
            actionButton.setOnClickListener(view -> onFabClick(view));
        }

        // Only creates and commits when no tagged fragment exists, so recreation never stacks a
        // second one.
        if (fragment == null) {
            fragment = DespesasFragment_.builder().build();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment, "despesas");
            fragmentTransaction.commit();
        }
    }

    private void onFabClick(View view) {
        onAddExpenseClicked();
    }

    /**
     * Receives the outcome of TaskExcluirDespesa under this id; exception carries any failure.
     */
    @TaskResult(id = "ressultExcluirDespesa")
    public void onResult(Exception exception, TaskExcluirDespesa task) {
        // A result can arrive before setupFragment has set the fragment; it is then dropped.
        if (fragment == null) {
            return;
        }
        fragment.onTaskFinished(exception, task);
    }



    @Override
    public void onResume() {
        super.onResume();
        // Called after super.onResume on every resume.
        UIUtils.onActivityResume();
    }
}
