/*
 * Shows the details of one store item passed in through the intent and lets the user act on it.
 * Once the views are bound, populateViews logs an analytics view event and switches sections
 * between three layouts. Promotion items show the multi-licence deposit options, profile items
 * show a single new-profile option, and any other item hides the deposit and receipt parts. The
 * click handlers open a payment link, copy a payment key to the clipboard, or send a licence
 * request by email for a signed-in user; a signed-out user is first pointed to the account dialog.
 */
package cicero.minhasfinancas.activity.loja_recursos;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.fentanix.libraries.ionmodules.dialog.CustomDialog;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dialog.UserAccountDialog;
import cicero.minhasfinancas.dialog.base.ConfirmDialog;
import cicero.minhasfinancas.entity.system.LojaItem;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.util.Resources;
import cicero.minhasfinancas.util.security.EmailUtils;
import cicero.minhasfinancas.views.util.TextViewBadgeUtil;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@SuppressLint(value = {})
@EActivity
public class LojaItemInfoActivity extends BaseActivity {

    @ViewById
    ImageView image;

    @ViewById
    TextView infoText;

    @ViewById
    TextView depositValueText;

    @ViewById
    TextView oneLicenseBadge;

    @ViewById
    TextView oneLicenseText;

    @ViewById
    TextView threeLicenseText;

    @ViewById
    TextView singleValueInfo;

    @ViewById
    TextView twoLicenseBadge;

    @ViewById
    TextView threeLicenseBadge;

    @ViewById
    TextView oneLicenseTitle;

    @ViewById
    View accountDataContainer;

    @ViewById
    View sendReceiptButton;

    @ViewById
    View twoLicensesContainer;

    @ViewById
    View threeLicensesContainer;

    @ViewById
    Toolbar toolbar;

    // Filled from the "item" intent extra before the views are bound. When it is null,
    // populateViews returns at once and every view keeps its layout state, and the toolbar is
    // never made the action bar, so there is no up button and no title.
    @Extra
    LojaItem lojaItem;

    @SuppressLint(value = {})
    @AfterViews
    void populateViews() {
        if (lojaItem == null)
            return;

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, lojaItem.getId());
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(lojaItem.getTitleRes()));
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "package_info");

        // The event name follows the item kind, with promotion checked first. A promotion logs
        // VIEW_PROMOTION even if it is also a profile item, a profile item logs
        // "view_profile_item", and anything else logs "view_premium".
        FirebaseAnalytics.getInstance(this).logEvent(lojaItem.isPromotion() ? FirebaseAnalytics.Event.VIEW_PROMOTION : (lojaItem.isProfileItem() ? "view_profile_item" : "view_premium"), params);

        // Account data and the receipt button appear only for promotion or profile items. The
        // single-value note is hidden only for profile items, so a plain premium item shows the
        // note but no account data.
        accountDataContainer.setVisibility(lojaItem.isPromotion() || lojaItem.isProfileItem() ? View.VISIBLE : View.GONE);
        singleValueInfo.setVisibility(lojaItem.isProfileItem() ? View.GONE : View.VISIBLE);

        singleValueInfo.setText(Html.fromHtml(getString(R.string.info_validacao_licenca)));

        if (lojaItem.isPromotion() || lojaItem.isProfileItem()) {
            sendReceiptButton.setVisibility(View.VISIBLE);

            oneLicenseText.setText(Html.fromHtml(getString(R.string.deposito_texto_uma_licencas)));

            TextViewBadgeUtil.applyBadgeStyle(oneLicenseBadge, ThemeApplication.getColorFromAttr(
                    this, R.attr.despesasColorAccent));

            // Promotion items put the two-licence text in depositValueText and tint all three
            // badges with the same accent colour.
            if (lojaItem.isPromotion()) {
                depositValueText.setText(Html.fromHtml(getString(R.string.deposito_texto_duas_licencas)));
                threeLicenseText.setText(Html.fromHtml(getString(R.string.deposito_texto_tres_licencas)));

                TextViewBadgeUtil.applyBadgeStyle(twoLicenseBadge, ThemeApplication.getColorFromAttr(
                        this, R.attr.despesasColorAccent));

                TextViewBadgeUtil.applyBadgeStyle(threeLicenseBadge, ThemeApplication.getColorFromAttr(
                        this, R.attr.despesasColorAccent));
            } else {
                // A profile item keeps only the first licence option, retitled. The two- and
                // three-licence containers and their texts are collapsed with GONE, so they take
                // no space.
                oneLicenseTitle.setText("Novo Perfil");

                twoLicensesContainer.setVisibility(View.GONE);
                threeLicensesContainer.setVisibility(View.GONE);

                depositValueText.setVisibility(View.GONE);
                threeLicenseText.setVisibility(View.GONE);
            }
        }
        else
            sendReceiptButton.setVisibility(View.GONE);

        toolbar.setTitle(lojaItem.getTitleRes());

        image.setImageResource(lojaItem.getImageRes());

        // Descriptions are parsed as HTML. An empty or null description hides the text view
        // instead of leaving an empty gap.
        if (!TextUtils.isEmpty(lojaItem.getDescription()))
            infoText.setText(Html.fromHtml(lojaItem.getDescription()));
        else
            infoText.setVisibility(View.GONE);
    }

    @Click
    void onRequestLicenseClick() {
        // With no current user no request is sent. The confirm dialog's positive button opens
        // UserAccountDialog under the tag "user_account" so the user can sign in, and the negative
        // button does nothing else.
        if (UserManager.getInstance().getCurrentUser() == null) {
            ConfirmDialog.create(this, R.string.informacao, R.string.aviso_enviar_pedido_licenca, R.string.signed_out, R.string.depois, new CustomDialog.ClickListener() {
                @Override
                public boolean onPositiveClick() {
                    UserAccountDialog.newInstance(false).show(getSupportFragmentManager(), "user_account");
                    return false;
                }

                @Override
                public boolean onNegativeClick() {
                    return false;
                }
            }).show();
        } else {
            // An item that is neither a promotion nor a profile item sends nothing; populateViews
            // hides the button that calls this for such items.
            if (lojaItem.isPromotion()) {
                EmailUtils.sendPromotionLicenseRequest(this);
            } else if (lojaItem.isProfileItem()) {
                EmailUtils.sendProfileLicenseRequest(this);
            }
        }
    }

    @Click
    void onNubankPaymentClick() {
        // Opens a fixed payment link with ACTION_VIEW, leaving it to whichever app or browser
        // handles the URI.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://nubank.com.br/pagar/PAYMENT_ID")));
    }

    @Click
    void onPixClick() {
        // Copies a fixed payment key to the clipboard under a fixed label.
        Resources.copyToClipboard(this, "Chave PIX", "pix@pagamentos.example");
    }

    @Override
    protected String getScreenName() {
        // A literal is used, so the running subclass LojaItemInfoActivity_ still reports this
        // name.
        return "LojaItemInfoActivity";
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_LojaRecursos_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_LojaRecursos;
    }
}
