/*
 * Offers three in-app donation products and, for Portuguese-language users, a dialog of direct
 * deposit options. loadProducts asks the billing manager for the three product ids, and
 * handleSkuDetails stores each returned SkuDetails in its field and sends the prices to the
 * buttons through setPrices. A button click passes its stored details to launchPurchase, which
 * starts the purchase flow. Purchases reported back through onPurchases or onPurchasesResult are
 * consumed when they match one of the ids, and onPurchaseConsumed then shows the thanks dialog.
 * The subclass binds the views during onCreate, so they are ready when onPostCreate runs.
 */
package cicero.minhasfinancas.activity.menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BillingBaseActivity;
import cicero.minhasfinancas.billing.SkuProducts;
import cicero.minhasfinancas.util.Resources;
import cicero.minhasfinancas.views.MfButton;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity
public class DonationActivity extends BillingBaseActivity {
    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView titleText;
    @ViewById
    TextView obsText;
    @ViewById
    AppCompatButton coffeeButton;
    @ViewById
    AppCompatButton expressoButton;
    @ViewById
    AppCompatButton potButton;
    @ViewById
    MfButton linkButton;

    /**
     * These three fields are filled only by handleSkuDetails and stay null until their product's
     * details arrive; launchPurchase reads null as "not loaded" and shows a toast instead of
     * starting a purchase.
     */
    private SkuDetails oneCoffeeDetails;
    private SkuDetails expressoDetails;
    private SkuDetails coffeePotDetails;

    /**
     * Built at most once, in the Portuguese branch of onPostCreate, then reused each time the link
     * button is pressed.
     */
    private AlertDialog accountsDialog;

    private void showThanksDialog(){
        showMessageDialog(R.string.sucesso,R.string.agradecimento_doacao);
    }

    /**
     * Click listener for a row of the deposit dialog: copies a fixed key to the clipboard under a
     * label; the View parameter exists only to match the listener signature.
     */
    private void copyPixKey(View view){
        Resources.copyToClipboard(this,"Chave PIX","pix@doacoes.example");
    }
    /**
     * Opens a fixed payment link with ACTION_VIEW, so whichever installed app handles that link
     * takes over.
     */
    private void openNubankLink(View view){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://pagamento.example/pagar/doacao")));
    }

    /**
     * The only place this listener is attached is the Portuguese branch of onPostCreate, which
     * also builds accountsDialog, so the dialog exists whenever it runs.
     */
    private void showAccountsDialog(View view){
        accountsDialog.show();
    }

    /**
     * Null details means the product query has not returned that product, so the user is told to
     * check the connection; an IllegalStateException from the billing manager also ends the click
     * with a toast rather than a crash.
     */
    private void launchPurchase(SkuDetails details){
        try {
            if(details==null){
                Toast.makeText(this,"Verifique sua conexão e tente novamente mais tarde.",Toast.LENGTH_SHORT).show();
                return;
            }
            getBillingManager().initiatePurchaseFlow(details);
        }catch (IllegalStateException ignored){
            Toast.makeText(this, R.string.tente_novamente_mais_tarde, Toast.LENGTH_SHORT).show();
        }
    }

    private void showMessageDialog(@StringRes int title, @StringRes int message){
        cicero.minhasfinancas.dialog.base.AlertDialog.show(this,getString(title),getString(message));
    }

    /**
     * Callback passed to querySkuDetails. Example: a list holding only "coffee_pot" sets
     * coffeePotDetails, leaves the other two fields as they were (null on the first load), and the
     * other two buttons fall back to the generic donate label. Ids not in the switch are ignored,
     * and an empty list shows a toast and leaves the buttons unchanged.
     */
    private void handleSkuDetails(BillingResult billingResult, List list){
        if(list.isEmpty()){
            Toast.makeText(this,"Verifique sua conexão de internet",Toast.LENGTH_SHORT).show();
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            switch (((SkuDetails) list.get(i)).getSku()){
                case "one_coffee":
                    oneCoffeeDetails = (SkuDetails) list.get(i);
                    break;
                case "one_expresso":
                    expressoDetails = (SkuDetails) list.get(i);
                    break;
                case "coffee_pot":
                    coffeePotDetails = (SkuDetails) list.get(i);
                    break;
            }
        }

        // A price is passed on only when its details exist and the price is non-empty; otherwise
        // null, which setPrices turns into the generic label.
        String val1 = oneCoffeeDetails!=null&&!TextUtils.isEmpty(oneCoffeeDetails.getPrice())?oneCoffeeDetails.getPrice():null;
        String val2 = expressoDetails!=null&&!TextUtils.isEmpty(expressoDetails.getPrice())?expressoDetails.getPrice():null;
        String val3 = coffeePotDetails!=null&&!TextUtils.isEmpty(coffeePotDetails.getPrice())?coffeePotDetails.getPrice():null;

        // In test mode, fixed price strings replace whatever the store returned, for each of the
        // three buttons.
        setPrices(App.getInstance().isTestMode(false)?"R$2,49":val1,App.getInstance().isTestMode(false)?"R$4,99":val2,App.getInstance().isTestMode(false)?"R$9,99":val3);
    }

    /**
     * The subclass override posts this body to the UI thread, so it can be called from
     * handleSkuDetails on whatever thread the billing callback arrives.
     */
    @UiThread void setPrices(String val1, String val2, String val3){
        // Null or empty text falls back to the generic donate label; the same rule holds for the
        // other two buttons.
        if (TextUtils.isEmpty(val1)){
            coffeeButton.setText(R.string.doar);
        }else {
            coffeeButton.setText(val1);
        }
        if (TextUtils.isEmpty(val2)){
            expressoButton.setText(R.string.doar);
        }else {
            expressoButton.setText(val2);
        }
        if (TextUtils.isEmpty(val3)){
            potButton.setText(R.string.doar);
        }else {
            potButton.setText(val3);
        }
    }

    @Override
    public void onPurchaseConsumed(String purchaseToken,
                                   BillingResult billingResult) {
        // Shows the dialog through the app-wide handler instead of showing it directly inside the
        // billing callback.
        App.getInstance().getHandler().post(this::showThanksDialog);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setSupportActionBar(toolbar);
        titleText.setText(R.string.so_um_cafe_text);
        // The title uses a font loaded from the app's assets.
        titleText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Rochester.ttf"));

        // Only Portuguese-language users get the deposit dialog and its note; everyone else has
        // the note and link button hidden.
        if(isLanguagePortuguese()){
            if(accountsDialog==null){
                View itemView = LayoutInflater.from(this).inflate(R.layout.view_contas_deposito,null);
                // The deposit layout is shared, so the three containers this screen does not use
                // are hidden, leaving the deposit rows.
                itemView.findViewById(R.id.containerUmaLicenca).setVisibility(View.GONE);
                itemView.findViewById(R.id.containerDuasLicencas).setVisibility(View.GONE);
                itemView.findViewById(R.id.containerTresLicencas).setVisibility(View.GONE);

                itemView.findViewById(R.id.containerPix).setOnClickListener(this::copyPixKey);
                itemView.findViewById(R.id.containerNubank).setOnClickListener(this::openNubankLink);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.contas_disponiveis);
                builder.setView(itemView);
                // A null listener means OK just dismisses the dialog.
                builder.setPositiveButton(R.string.ok,null);

                accountsDialog = builder.create();
            }
            linkButton.setOnClickListener(this::showAccountsDialog);

            obsText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Rochester.ttf"));
            obsText.setText("Obs.: Se você quiser, você pode fazer a doação de qualquer valor para uma das contas bancárias disponíveis. Mais que o valor, agradeço pelo seu reconhecimento!");
        }else{
            obsText.setVisibility(View.GONE);
            linkButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Each purchase that holds any of the three donation ids is consumed, so the same
            // donation can be bought again; the result comes back through onPurchaseConsumed.
            if(SkuProducts.containsSku(purchase.getSkus(),"one_coffee")||
                    SkuProducts.containsSku(purchase.getSkus(),"one_expresso")||
                    SkuProducts.containsSku(purchase.getSkus(),"coffee_pot")){
                getBillingManager().consumePurchase(purchase.getPurchaseToken());
            }
        }
    }

    @Override
    public void onPurchasesResult(List<Purchase> purchases,
                                  boolean successfully, boolean licensed) {
        // Same filter and consume step as onPurchases, applied to purchase results.
        for (Purchase purchase : purchases) {
            if(SkuProducts.containsSku(purchase.getSkus(),"one_coffee")||
                    SkuProducts.containsSku(purchase.getSkus(),"one_expresso")||
                    SkuProducts.containsSku(purchase.getSkus(),"coffee_pot")){
                getBillingManager().consumePurchase(purchase.getPurchaseToken());
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected(BillingResult billingResult) {

    }

    @Override
    public void loadProducts() {
        // With no billing manager, no query is sent and the buttons keep their layout text.
        if(getBillingManager()!=null){
            // These ids must match the switch cases in handleSkuDetails and the filters in
            // onPurchases and onPurchasesResult, or a product would never show its price or be
            // consumed.
            getBillingManager().querySkuDetails("inapp",
                    Arrays.asList("one_coffee", "one_expresso", "coffee_pot"),
                    this::handleSkuDetails);
        }
    }

    @Override
    protected String getScreenName() {
        return "DonationActivity";
    }

    @Click
    void onOneCoffeeClick(){
        launchPurchase(oneCoffeeDetails);
    }

    @Click
    void onOneExpressoClick(){
        launchPurchase(expressoDetails);
    }

    @Click
    void onCoffeePotClick(){
        launchPurchase(coffeePotDetails);
    }

    @Override
    protected int getDarkThemeRes() {
        return R.style.AppTheme_Donation_Dark;
    }

    @Override
    protected int getThemeRes() {
        return R.style.AppTheme_Donation;
    }
}
