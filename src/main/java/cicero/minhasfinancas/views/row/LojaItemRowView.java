/*
 * Store row that shows one LojaItem as an image, a title, an HTML description and two buttons.
 * bind sets the buttons' text, colors, visibility and click targets in one of three branches:
 * popular, featured, or a default branch that depends on purchased, subscription or buyable state.
 * A buy tap is passed to the OnLojaItemListener set by the owner, while the details action opens
 * LojaItemInfoActivity. Clicking anywhere on the row also opens that details screen.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.GerenciarProfilesActivity_;
import cicero.minhasfinancas.activity.loja_recursos.LojaItemInfoActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.system.LojaItem;
import cicero.minhasfinancas.views.MfButton;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.row_item_loja)
public class LojaItemRowView extends RowView<LojaItem> {
    /**
     * Lets the owner run the purchase; it receives the row, the item and the position given to
     * bind.
     */
    public interface OnLojaItemListener{
        void onBuyRequested(LojaItemRowView view, LojaItem item, int position);
    }

    @ViewById
    MfButton buyButton;

    @ViewById
    MfButton detailsButton;

    @ViewById
    TextView titleView;

    @ViewById
    TextView descriptionView;

    @ViewById View packageContentView;

    @ViewById
    ImageView imageView;

    /**
     * Null until setOnLojaItemListener is called; buy taps made while it is null do nothing.
     */
    private OnLojaItemListener listener;

    public LojaItemRowView(Context context) {
        super(context);
    }

    /**
     * The context is cast to Activity for a shared-element transition on imageView named
     * "ilustracao". If the cast or anything else throws, the catch starts the same screen for the
     * same item without the animation.
     */
    private void showItemDetails(LojaItem item, View view){
        try {
            Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) getContext(), imageView, "ilustracao").toBundle();
            ContextCompat.startActivity(getContext(), LojaItemInfoActivity_.createIntentBuilder(getContext()).item(item).get(), bundle);
        }catch (Exception e){
            LojaItemInfoActivity_.createIntentBuilder(getContext()).item(item).start();
        }
    }

    private void openProfiles(View view) {
        GerenciarProfilesActivity_.intentBuilder(getContext()).start();
    }

    private void onBuyClicked(LojaItem item, int position, View view){
        if(listener != null) {
            listener.onBuyRequested(this, item, position);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bind(LojaItem item, int position) {
        super.bind(item, position);

        // The package-content block shows only for the exact product id "package_recources"; the
        // item's product id must not be null, or equals throws.
        packageContentView.setVisibility(item.getProductId().equals("package_recources") ? View.VISIBLE : View.GONE);

        // One details listener, shared by whichever button opens details in the chosen branch and
        // by the whole row.
        View.OnClickListener onClickListener = (view) -> {
            showItemDetails(item, view);
        };

        // Popular is checked first, so it wins over featured and purchase state. Here the details
        // button is hidden and the buy button opens the details screen instead of calling the
        // listener.
        if(item.isPopular()) {
            detailsButton.setVisibility(View.GONE);

            buyButton.setVisibility(View.VISIBLE);
            buyButton.setText("Comprar via depósito/transferência");
            buyButton.setTextColor(ThemeApplication.getThemeColor(getContext(), R.attr.fabTintDarkColor));
            buyButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            buyButton.setEnabled(true);
            buyButton.setOnClickListener(onClickListener);
        }else if(item.isFeatured()){
            detailsButton.setVisibility(View.VISIBLE);
            detailsButton.setText(R.string.gerenciar_perfis);
            detailsButton.setOnClickListener(view -> openProfiles(view));

            buyButton.setVisibility(View.VISIBLE);
            buyButton.setText("Comprar perfil");
            buyButton.setOnClickListener(onClickListener);
        }else {
            detailsButton.setOnClickListener(onClickListener);
            detailsButton.setText(R.string.ver_recursos);

            // Purchased is checked before subscription, so an item with both flags shows as
            // bought.
            if (item.isPurchased()) {
                buyButton.setText(R.string.comprado);
                buyButton.setEnabled(false);
                buyButton.setOnClickListener(null);
                ViewCompat.setBackgroundTintList(buyButton, ColorStateList.valueOf(ThemeApplication.getThemeColor(getContext(), R.attr.dividerColor2)));
                buyButton.setTextColor(ThemeApplication.getThemeColor(getContext(), R.attr.receitasColorAccent));
                buyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_green, 0, 0, 0);
            } else if (item.isSubscription()) {
                buyButton.setText(R.string.processando_compra);
                buyButton.setEnabled(false);
                buyButton.setOnClickListener(null);
                buyButton.setTextColor(ThemeApplication.getThemeColor(getContext(), R.attr.transferenciasColorAccent));
                buyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.round_history_white_18, 0, 0, 0);
            } else {
                buyButton.setTextColor(ThemeApplication.getThemeColor(getContext(), R.attr.fabTintDarkColor));
                buyButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                buyButton.setEnabled(true);
                // With price "R$ 4,99" the label becomes the comprar string followed by " (R$
                // 4,99)"; with no price only the comprar string is shown.
                if (TextUtils.isEmpty(item.getPrice())) {
                    buyButton.setText(R.string.comprar);
                } else {
                    buyButton.setText(getContext().getString(R.string.comprar) + " (" + item.getPrice() + ")");
                }

                // This is the only path that reaches the purchase listener.
                buyButton.setOnClickListener(view -> {
                    onBuyClicked(item, position, view);
                });
            }

            buyButton.setVisibility(View.VISIBLE);
        }

        // The image resource comes from getBonus, the title from getCredits, and the description
        // is getTitle parsed as HTML.
        imageView.setImageResource(item.getBonus());
        titleView.setText(item.getCredits());
        descriptionView.setText(Html.fromHtml(item.getTitle()));

        // Set on every bind so a reused row opens details for its current item.
        setOnClickListener(onClickListener);
    }

    public OnLojaItemListener getOnLojaItemListener() {
        return listener;
    }

    public void setOnLojaItemListener(OnLojaItemListener listener) {
        this.listener = listener;
    }
}
