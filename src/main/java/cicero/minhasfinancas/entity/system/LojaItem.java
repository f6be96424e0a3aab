/*
 * Describes one store product: its texts, price, credits, bonus and purchase flags, plus the
 * billing library's SkuDetails. SkuDetails is transient and is lost when the item is serialized,
 * so the price is copied into a plain string by setPriceFromDetails. findByProductId looks items
 * up by product id. A second group of fields, with a resource title, icon, color and summary,
 * serves items built in code. isProfileItem reports the manualPurchase flag.
 */
package cicero.minhasfinancas.entity.system;

import androidx.annotation.StringRes;

import cicero.minhasfinancas.util.UIUtils;

import com.android.billingclient.api.SkuDetails;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("ALL")
public class LojaItem implements Serializable {

    /**
     * Description and productId start as empty strings rather than null, so findByProductId can
     * call equals on items whose id was never set.
     */
    private String title, description = "", price, productId = "";
    private int credits, bonus;
    private boolean subscription, purchased, popular, featured;
    private transient SkuDetails skuDetails;

    /**
     * Linear scan that returns the first match; it returns null when none matches, including for a
     * null productId, and it throws if an item's productId was set to null.
     */
    public static LojaItem findByProductId(List<LojaItem> items, String productId) {
        for (LojaItem item : items) {
            if (item.getProductId().equals(productId)) {
                return item;
            }
        }
        return null;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getBonus() {
        return bonus;
    }

    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public int getCredits() {
        return credits;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean isPopular() {
        return popular;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setTitleRes(@StringRes int resId) {
        this.title = UIUtils.getString(resId);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
    }

    /**
     * Keeps only the formatted price string; a null argument clears the price.
     */
    public void setPriceFromDetails(SkuDetails skuDetails) {
        this.price = (skuDetails == null ? null : skuDetails.getPrice());
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public void setPopular(boolean popular) {
        this.popular = popular;
    }

    public void setLegacyLevel(int level) {
    }

    public void setLegacyTimeout(long timeout) {
    }

    // Items built in code (the profile item of GerenciarProfilesActivity) and read by the item info
    // screen. A manually bought item (transfer and receipt) is the profile item.

    @StringRes
    private int titleRes;
    private int iconRes, color;
    private String summary;
    private boolean manualPurchase, promotion;

    public String getId() {
        return getProductId();
    }

    /**
     * Keeps the resource id for getTitleRes and also resolves the text into title through
     * UIUtils.getString.
     */
    public void setNameRes(@StringRes int resId) {
        this.titleRes = resId;
        setTitleRes(resId);
    }

    @StringRes
    public int getTitleRes() {
        return titleRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getImageRes() {
        return iconRes;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setManualPurchase(boolean manualPurchase) {
        this.manualPurchase = manualPurchase;
    }

    /**
     * Returns the manualPurchase flag set by setManualPurchase.
     */
    public boolean isProfileItem() {
        return manualPurchase;
    }

    public boolean isPromotion() {
        return promotion;
    }

    public void setPromotion(boolean promotion) {
        this.promotion = promotion;
    }
}
