/*
 * Shows transfers on their own in a drawer screen with dedicated light and dark theme styles.
 * setupViews adds one TransferenciasFragment under the tag "transf_frag", unless a fragment with
 * that tag survived recreation. The add-transfer click is handled here, and the
 * "resultExcluirTransf" deletion result is forwarded to that fragment.
 */
package cicero.minhasfinancas.activity.menu;

import android.annotation.SuppressLint;

import androidx.fragment.app.FragmentTransaction;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.fragment.menu.TransferenciasFragment;
import cicero.minhasfinancas.fragment.menu.TransferenciasFragment_;
import cicero.minhasfinancas.task.TaskExcluirTransferencia;

import net.vrallev.android.task.TaskResult;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@SuppressLint({"SyntheticAccessor","InlinedApi"})
@EActivity
public class TransferenciasActivity extends BaseDrawerActivity
{
    // Set in setupViews; after recreation it is the restored instance, not a new one.
    private TransferenciasFragment fragment;

    @Override
    protected int getTitleRes() {
        return R.string.transferencias;
    }

    @Override
    protected boolean isFabTintEnabled() {
        return true;
    }

    @Override
    protected String getScreenName() {
        return "TransferenciasActivity";
    }

    @Override
    protected int getActionButtonColor() {

        return ThemeApplication.getThemeColor(this, R.attr.transferenciasColorAccent);
    }

    // Turns off the reveal menu for this screen.
    @Override
    protected boolean isRevealMenuEnabled() {
        return false;
    }

    @AfterViews
    void setupViews() {

        this.initViews();

        this.setToolbarElevation(0);

        // The transfers accent tints the theme only when the coloured theme is active.
        if (ThemeApplication.isColoredTheme())
            applyThemeColor(this.getActionButtonColor());

        // Looking up the tag first avoids stacking a second fragment over the one restored by the
        // fragment manager.
        this.fragment = (TransferenciasFragment) findFragmentByTag("transf_frag");

        if (this.fragment == null) {

            this.fragment = TransferenciasFragment_.builder().build();

            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();

            ft.replace(R.id.container, this.fragment, "transf_frag");

            ft.commit();
        }
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_NoActionBar_Transferencia;
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_NoActionBar_Transferencia_Dark;
    }

    @Click
    void onNovaTransferenciaClick() {
        this.onAddTransferClicked();
    }

    // Results that arrive before setupViews has set the fragment are dropped.
    @TaskResult(id = "resultExcluirTransf")
    public void onResult(Exception ex, TaskExcluirTransferencia transf) {

        if(this.fragment == null)
            return;

        this.fragment.onExcluirResult(ex, transf);
    }
}
