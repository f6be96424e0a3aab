/*
 * Drives the credit card screen in the drawer activity. After views are bound, setupViews applies
 * the theme colour, may hide the month view, looks up a refund dialog and adds the card list
 * fragment once. The floating menu offers a new card, gated by advanced access, and a new refund,
 * which needs at least one card. An event from the card fragment toggles the month view and
 * toolbar elevation.
 */
package cicero.minhasfinancas.activity.menu;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.activity.cartao_credito.NovoCartaoCreditoActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.dialog.cartao_credito.DialogEstornarCompra;
import cicero.minhasfinancas.fragment.menu.CartaoCreditoFragment;
import cicero.minhasfinancas.fragment.menu.CartaoCreditoFragment_;
import cicero.minhasfinancas.manager.LimitedFeaturesManager;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import com.pixplicity.easyprefs.library.Prefs;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.greenrobot.eventbus.Subscribe;

/**
 * Activity que exibe a lista de cartões de credito do usuario.
 */

@SuppressLint({})
@EActivity
public class CartoesCreditoActivity extends BaseDrawerActivity {

    // Looked up by its "estornar" tag in setupViews, and replaced with a new instance each time
    // the refund action opens it.
    private DialogEstornarCompra estornarDialog;

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_NoActionBar_CartaoCredito;
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_NoActionBar_CartaoCredito_Dark;
    }

    @Override
    protected int getActionButtonColor() {
        return ThemeApplication.getColorFromAttr(this, R.attr.cartoesCreditoColorAccent);
    }

    @Override
    protected boolean isFabTintEnabled() {
        return true;
    }

    @Override
    protected String getScreenName() {
        return "CartoesCreditoActivity";
    }

    @AfterViews
    void setupViews() {
        initViews();

        if (ThemeApplication.shouldApplyThemeColor()) {
            applyThemeColor(getActionButtonColor());
        } else {
            hideShadowView();
        }
        // With this preference on, the month view starts hidden with default elevation, the same
        // state a true exibirFaturas event sets.
        if (Prefs.getBoolean("CHK_NAVEGACAO_FATURAS_ATUAIS", false)) {
            setMonthViewVisible(false);
            setDefaultElevation();
        }

        estornarDialog = (DialogEstornarCompra) findBottomSheetDialog("estornar", null);

        // Adds the card fragment only when the container is empty. After recreation the fragment
        // manager has already restored it, and replacing it would discard that instance.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, CartaoCreditoFragment_.builder().build());
            transaction.commit();
        }
    }

    // Without advanced access a premium dialog appears instead of the new-card screen. The fab
    // menu is closed in both cases.
    @Click
    void onNovoCartaoClicked() {
        if (!FeaturesAccess.hasAdvancedAccess()) {
            VersaoPremiumDialog.getOrCreateDialog(
                    getSupportFragmentManager(),
                    R.string.versao_completa,
                    R.string.mensagem_limite_cartoes_credito,
                    R.drawable.premium_ilustration
            ).showDialog(getSupportFragmentManager());
            closeFabMenu();
        } else {

            NovoCartaoCreditoActivity_.createIntentBuilder(this).start();
            closeFabMenu();
        }

    }

    @Click
    void onNovoEstornoClicked() {
        // With a card count of zero, the user is offered card registration and the method returns
        // without opening the refund dialog.
        if (LimitedFeaturesManager.getInstance().getCreditCardCount() == 0) {
            closeFabMenu();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.cadastrar_cartao_question));
            builder.setMessage(getString(R.string.cadastrar_cartao_mensagem));
            builder.setPositiveButton(getString(R.string.cadastrar), (dialog, which) -> CartoesCreditoActivity.this
                    .openNovoCartao(dialog, which));
            builder.setNegativeButton(R.string.btn_cancel, null);
            builder.show();
            return;

        }

        // Shown under the same tag setupViews searches for, so the dialog can be found again after
        // recreation.
        estornarDialog = DialogEstornarCompra.newInstance(null);
        estornarDialog.show(getSupportFragmentManager(), "estornar");
        closeFabMenu();
    }

    private void openNovoCartao(DialogInterface dialog, int which) {
        NovoCartaoCreditoActivity_.createIntentBuilder(this).start();
    }

    // A true flag hides the month view and restores default elevation. False shows the month view
    // and sets the toolbar elevation to zero.
    @Subscribe
    public void onCartaoExibirFaturasEvent(CartaoCreditoFragment.OnCartaoExibirFaturasEvent event) {
        if (event.exibirFaturas) {
            setMonthViewVisible(false);
            setDefaultElevation();
        } else {
            setMonthViewVisible(true);
            setToolbarElevation(0.0f);
        }
    }
}
