/*
 * Shows the in-app store. The item list is built locally when the screen is created, then filled
 * with Play Billing SKU details and purchase states before it is bound to a list adapter. A SKU
 * query from queryInAppProducts returns on a billing callback and is moved to the UI thread. There
 * it either attaches prices to the matching items or shows an error, and it always ends in
 * refreshList. Purchase callbacks update the same LojaItem objects through applyPurchases and
 * refresh again. A row's buy button logs an analytics event and passes the item's SkuDetails to
 * the billing manager.
 */
package cicero.minhasfinancas.activity.menu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BillingBaseActivity;
import cicero.minhasfinancas.adapter.loja.LojaAdapter;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.billing.SkuProducts;
import cicero.minhasfinancas.dialog.ParabensVersaoPremiumDialog;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.entity.system.LojaItem;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.array.ArrayList;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.views.MfTextView;
import cicero.minhasfinancas.views.ViewGroupDynamic;
import cicero.minhasfinancas.views.row.LojaItemRowView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity
public class LojaRecursosActivity extends BillingBaseActivity implements LojaItemRowView.OnLojaItemListener {

    @ViewById
    ViewGroupDynamic itemsView;
    @ViewById
    TextView paymentInfoText;
    @ViewById
    View loadingView;
    @ViewById
    View purchaseDataView;
    @ViewById
    Toolbar toolbar;
    @ViewById
    View progressBar;
    @ViewById
    MfTextView errorMessageView;
    /**
     * Product id passed in by the caller. It is handed to the adapter only when the adapter is
     * first built, and is cleared after the first refresh, so it affects only that first display.
     */
    @Extra
    String mOpenSKU;
    /**
     * Built once in onCreate. SKU details and purchase states are written into these same objects,
     * so the adapter shows the changes after notifyDataSetChanged.
     */
    private ArrayList<LojaItem> items;
    private LojaAdapter adapter;

    /**
     * The billing result is ignored here, and success or failure is judged only from the list in
     * processSkuDetails. The class lock covers only the posting of the work, which runs later on
     * the UI thread.
     */
    private void handleSkuDetailsResponse(BillingResult billingResult, List list) {
        synchronized (LojaRecursosActivity.class) {
            runOnUiThread(() -> {
                processSkuDetails(list);
            });
        }
    }

    private void showMessageDialog(@StringRes int titleRes, @StringRes int msgRes) {
        AlertDialog.createWithOkButton(
                this,
                getString(titleRes),
                getString(msgRes));
    }

    /**
     * Writes purchase state into the store items by product id, then lets Pro access override
     * everything.
     */
    private void applyPurchases(List<Purchase> resultList) {
        // Add purchases that are made by this user
        for (Purchase purchase : resultList) {
            // Only the PURCHASED state marks an item bought. Any other state sets it to false, so
            // a later purchase entry for the same product overwrites an earlier one.
            boolean purchased = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
            // Each product id in a purchase is matched on its own. Null, empty or unknown ids are
            // skipped.
            for (String sku : purchase.getSkus()) {
                if (sku != null && !sku.isEmpty()) {
                    LojaItem item = LojaItem.findByProductId(items, sku);
                    if (item != null) {
                        item.setPurchased(purchased);
                        // The subscription flag mirrors whether this purchase is in the PENDING
                        // state.
                        item.setSubscription(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING);
                        item.setLegacyTimeout(purchase.getPurchaseTime());
                    }
                }
            }
        }
        // If isPro is enabled, then all itens are purchased
        if (FeaturesAccess.isProEnabled()) {
            // Runs after the per-purchase loop, so Pro access overrides any false value set above,
            // including on items that have no product id.
            for (LojaItem lojaItem : items) lojaItem.setPurchased(true);
        }
    }

    /**
     * Shows the list and hides the loading view. It creates the adapter on the first call, and on
     * later calls it only notifies the adapter, because the adapter keeps a reference to the same
     * items list.
     */
    private void refreshList() {
        itemsView.setVisibility(View.VISIBLE);
        if(adapter == null) {
            adapter = new LojaAdapter(this, items, this, mOpenSKU);
            itemsView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        purchaseDataView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        // Clearing after the first refresh means a later adapter rebuild would not reopen the
        // requested SKU, although in this class the adapter is built only once.
        if(!TextUtils.isEmpty(mOpenSKU)){
            mOpenSKU = null;
        }
    }

    /**
     * Rebuilds the item list from scratch. The package item comes first, and the two extra items
     * are added only for Portuguese.
     */
    private void loadItems() {
        items = new ArrayList<LojaItem>();
        LojaItem packageItem = new LojaItem();
        // The starting purchased state comes from local Pro access, before any Play purchases are
        // known.
        packageItem.setPurchased(FeaturesAccess.isProEnabled());
        // This id must equal the Play product id, so that findByProductId can attach SKU details
        // and purchases to the package item.
        packageItem.setProductId("acess_pro");
        packageItem.setCredits(R.string.versao_completa);
        // The detail texts are joined with HTML line-break tags.
        packageItem.setDescription(getString(R.string.loja_item_pacote_recursos_detalhes) + "<br></br>" +
                getString(R.string.loja_item_graficos_detalhes) + "<br></br>" +
                getString(R.string.loja_item_cartao_categoria_detalhes) + "<br></br>");
        packageItem.setTitle(App.getInstance().isPortuguese() ? "Tenha acesso a todos os recursos do app por um valor único. Não é assinatura." : getString(R.string.obter_todos_recursos));
        packageItem.setBonus(R.drawable.premium_ilustration);
        // Receives the resolved accent color of the current theme.
        packageItem.setLegacyLevel(ThemeApplication.getThemeColor(this, R.attr.receitasColorAccent));
        items.add(packageItem);

        // The promo and profile entries get no product id, price or SKU details here.
        if (isLanguagePortuguese()) {
            LojaItem promo = new LojaItem();
            promo.setCredits(R.string.promocao);
            promo.setDescription(getString(R.string.promocao_details));
            promo.setTitleRes(R.string.promocao_description);
            promo.setPopular(true);
            promo.setBonus(R.drawable.promo_ilustration);
            promo.setLegacyLevel(ThemeApplication.getThemeColor(this, R.attr.fabMainBackgroundTint));
            items.add(promo);
            LojaItem profile = new LojaItem();

            profile.setCredits(R.string.novo_perfil_controle);
            profile.setTitle("Crie perfis para ter mais de um controle financeiro no mesmo app.");
            profile.setFeatured(true);
            profile.setDescription("Você pode adquirir perfis para ter mais de um controle financeiro no app.<br></br>" +
                            "Faça  o depósito ou transferência para uma das contas disponíveis e envie o comprovante para suporte@app.example juntamente com o email que você usa aqui no app." );
            profile.setBonus(R.drawable.ic_profiles);
            profile.setLegacyLevel(ThemeApplication.getThemeColor(this, R.attr.fabMainBackgroundTint));
            items.add(profile);
        }
    }

    /**
     * Replaces the list with an error message whose text depends on the billing client's response
     * code.
     */
    @SuppressLint("SwitchIntDef")
    private void showError() {
        // Skips all view work once the activity is finishing.
        if (isFinishing()){
            Log.i("LojaRecursos", "No need to show an error - activity is finishing already");
            return;
        }
        // Keeps the loading container visible but hides its spinner, so the container shows only
        // the error text.
        loadingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        itemsView.setVisibility(View.GONE);
        errorMessageView.setVisibility(View.VISIBLE);
        // For example, if the connection reports OK but no products came back, the text says valid
        // products were not found. BILLING_UNAVAILABLE gets its own text, and every other code
        // gets the generic validation-error text.
        switch (getBillingManager().getBillingClientResponseCode()){
            case BillingClient.BillingResponseCode.OK:
                errorMessageView.setText(getString(R.string.produtos_validos_nao_encontrados));
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                errorMessageView.setText(getString(R.string.compra_app_nao_disponivel));
                break;
            default:
                errorMessageView.setText(getString(R.string.erro_validacao_compras_app));
        }
    }

    /**
     * After getting SkuDetails from {@link #queryInAppProducts} call.
     *
     * @param list from android
     */
    private void processSkuDetails(List list) {
        // Apply the SkuDetails to the matching items
        if (list == null || list.isEmpty()) {
            // A null or empty list is the only failure case checked here.
            showError();
        } else {
            for (int i=0; i<list.size(); i++) {
                // The list is raw, so each element is cast to SkuDetails.
                SkuDetails skuDetails = (SkuDetails) list.get(i);
                // Details whose SKU matches no item are dropped.
                LojaItem item = LojaItem.findByProductId(items, skuDetails.getSku());
                if (item != null) {
                    item.setSkuDetails(skuDetails);
                    item.setPriceFromDetails(skuDetails);
                }
            }
        }

        // Runs on both branches, after any showError call. Its visibility changes therefore come
        // after the ones made by showError.
        refreshList();
    }

  /* *********************************************************************************
   * LojaItemRowView.OnLojaItemListener
   * *********************************************************************************
   */

    @Override
    public void onBuyRequested(LojaItemRowView view, LojaItem item, int position) {
        // Items without SKU details cannot be bought. A toast asks the user to reopen the screen,
        // and no purchase starts.
        if(item.getSkuDetails() == null){
            Toast.makeText(this, "Feche esta tela e entre novamente por favor", Toast.LENGTH_SHORT).show();
            return;
        }

        // Dados do usuario
        Bundle params = new Bundle();
        // User email and name are added only when a user is signed in.
        if (UserManager.getInstance().getUser() != null) {
            params.putString("email", UserManager.getInstance().getUser().getEmail());
            params.putString("name", UserManager.getInstance().getUser().getNome());
        }
        params.putString(FirebaseAnalytics.Param.ITEM_ID, item.getProductId());
        // The item name is the text of the item's credits string resource.
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(item.getCredits()));
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, params);

        // Starts the Play purchase flow with the details fetched earlier for this item.
        getBillingManager().doPurchase(item.getSkuDetails());
    }

    @Override
    public void onPurchases(List<Purchase> purchases) {
        // Applies reported purchases to the items and redraws the list.
        applyPurchases(purchases);
        refreshList();
    }

    /**
     * Handles the result of a purchase flow.
     */
    @Override
    public void onPurchasesResult(List<Purchase> purchases, boolean success, boolean premiumVersion) {
        // Only a successful result is handled. On failure nothing changes.
        if (success) {
            // This progress dialog is dismissed in onBillingSuccess.
            UIUtils.showProgress(this, getString(R.string.finalizando_compra));
            for (Purchase purchase: purchases) {
                // Only purchased, unacknowledged purchases are logged and acknowledged, so already
                // acknowledged ones are not sent again.
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()){
                    if(TextUtils.isEmpty(purchase.getPurchaseToken())){
                        // An empty token is reported to Crashlytics with the purchase JSON instead
                        // of being logged as a sale.
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Token da compra está vazio: "+purchase.getOriginalJson()));
                    } else {
                        // Dados do usuario
                        Bundle params = new Bundle();
                        if (UserManager.getInstance().getUser() != null) {
                            params.putString("email", UserManager.getInstance().getUser().getEmail());
                            params.putString("name", UserManager.getInstance().getUser().getNome());
                        }
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, SkuProducts.getItemId(purchase.getSkus()));
                        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "online");
                        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.PURCHASE, params);
                    }
                    // Acknowledgement is requested even when the token is empty.
                    getBillingManager().acknowledgePurchase(purchase.getPurchaseToken());
                }
            }
            applyPurchases(purchases);
            // Marks the app for a restart.
            App.getInstance().setRestart(true);
            refreshList();
            // A premium purchase shows the congratulation dialog. Any other purchase shows a plain
            // success message.
            if(premiumVersion){
                ParabensVersaoPremiumDialog.newInstance(null).showFragment(getSupportFragmentManager(), "parabens");
            } else {
                this.showMessageDialog(R.string.sucesso, R.string.message_billing_finished);
            }

        }
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_LojaRecursos_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_LojaRecursos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Items exist before the SKU query and purchase callbacks that write into them.
        loadItems();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate, when the view fields have been bound.
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The payment info string is rendered as HTML.
        paymentInfoText.setText(Html.fromHtml(getString(R.string.info_forma_pagamento)));

        // The loading view stays visible until refreshList or showError changes it.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void queryInAppProducts() {
        // Queries one-time products using the SKU list from SkuProducts. The reply is handled in
        // handleSkuDetailsResponse.
        getBillingManager().querySkuDetailsAsync(BillingClient.SkuType.INAPP, SkuProducts.getInAppSkus(), (billingResult, list) -> handleSkuDetailsResponse(billingResult, list));
    }

    @Override
    public void onPurchaseConsumed(String purchaseToken, BillingResult billingResult) {

    }

  /* *********************************************************************************
   * BillingBaseActivity
   * *********************************************************************************
   */

    @Override
    protected String getScreenName() {
        return LojaRecursosActivity.class.getSimpleName();
    }

    @Override
    public void onBillingSuccess(BillingResult billingResult) {
        // Ends the progress dialog started in onPurchasesResult.
        UIUtils.dismissProgressDialog();
        Toast.makeText(this, R.string.operacao_sucesso, Toast.LENGTH_SHORT).show();
    }
}
