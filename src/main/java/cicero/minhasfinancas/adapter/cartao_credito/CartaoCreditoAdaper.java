/*
 * Loads credit cards for a filter through a loader and shapes the list shown to the user.
 * queryItems picks one of three data-access queries and keeps the totals from the two that return
 * them, for getTotals. It may then prepend a placeholder with id -1 or append a settings entry
 * with id -2. getItemView draws the -2 entry as a button that opens the card order screen, so the
 * sentinel ids set in queryItems and checked there must stay in step; showOrderConfig lets
 * subclasses switch that entry off.
 */
package cicero.minhasfinancas.adapter.cartao_credito;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.cartao_credito.ConfigurarOrdemCartoesActivity_;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.filtro.FiltroCartaoCredito;
import cicero.minhasfinancas.entity.system.TotalCartoes;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.EmptyView;
import cicero.minhasfinancas.views.EmptyView_;
import cicero.minhasfinancas.views.row.CartaoCreditoRowView;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

public class CartaoCreditoAdaper extends BaseLoaderAdapter<CartaoCredito, FiltroCartaoCredito> {

    /**
     * Row callbacks handed to every normal card row; the spinner subclass passes null.
     */
    private CartaoCreditoRowView.OnCartaoCreditoListener listener;
    /**
     * Set only by the two totals-returning branches of queryItems and null until one of them runs.
     */
    private TotalCartoes totals;

    public CartaoCreditoAdaper(@NonNull Activity activity,
                               @NonNull LoaderManager loaderManager, int loaderId,
                               CartaoCreditoRowView.OnCartaoCreditoListener listener) {
        super(activity, loaderManager, loaderId, new ArrayList<>());
        this.listener = listener;
    }

    @Override
    protected List<CartaoCredito> queryItems(FiltroCartaoCredito filtro) {

        CartoesCredito dao = new CartoesCredito();
        List<CartaoCredito> itens = null;

        // When disabled cards are shown, the plain listing returns no totals and the totals field
        // is left as it was.
        if (filtro.isShowDisabled()) {
            itens = dao.listSimples(filtro);
        } else {

            Pair<List<CartaoCredito>, TotalCartoes> resultado = null;

            // A stored preference switches to the listing by upcoming invoices, with a second
            // stored flag passed through to that query.
            if (Prefs.getBoolean("CHK_NAVEGACAO_FATURAS_ATUAIS", false)) {
                resultado = dao.listNextFaturas(
                        filtro,
                        Prefs.getBoolean("CHK_NAVEGACAO_FATURAS_ATUAIS_PENDENTES", false));
            } else {
                resultado = dao.listWithTotals(filtro);
            }

            itens = resultado.first;
            this.totals = resultado.second;
        }
        dao.dispose();

        // A null result becomes an empty list, so the additions below have a list to work on.
        if (itens == null) {
            itens = new ArrayList<>();
        }

        // When either filter flag is set, a placeholder with id -1 goes to index 0, and its label
        // is the select-card string if invoices are shown, otherwise the all string.
        if (filtro.isShowExcluded() || filtro.isShowInvoices()) {
            CartaoCredito cartaoNew = new CartaoCredito();
            cartaoNew.setId(-1);
            cartaoNew.setNome(UIUtils.getString(filtro.isShowInvoices() ? R.string.selecionar_cartao : R.string.todos));
            cartaoNew.setCor(UIUtils.getColor(R.color.cartaoColor));
            cartaoNew.setImageId(R.drawable.ic_credit_card);

            itens.add(0, cartaoNew);
        } else if (showOrderConfig() && itens.size() > 1) {
            // entry that opens the card order settings
            CartaoCredito config = new CartaoCredito();
            // Added only when ordering is enabled, the -1 placeholder was not added, and at least
            // two cards were loaded; two cards therefore become three entries, with -2 last.
            config.setId(-2);
            itens.add(config);
        }

        return itens;
    }

    public TotalCartoes getTotals() {
        return this.totals;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, CartaoCredito cartao) {
        // The settings row is recognised by its id of -2;
        // subclasses that disable showOrderConfig fall through to a normal row.
        if (cartao.getId() == -2 && showOrderConfig()) {
            // A new view is built on every call, and convertView is ignored for this entry.
            EmptyView view = EmptyView_.build(getContext());
            ViewCompat.setBackground(
                    view,
                    UIUtils.resolveDrawableAttr(getContext(), R.attr.selectableItemBackgroundBorderless));
            view.setImage(R.drawable.round_settings_black_36);
            // Only the top and bottom padding change, both set to the large spacing dimension,
            // while the view's own left and right padding are kept.
            int space = (int)getResources().getDimension(R.dimen.android_space_large);
            view.setPadding(
                    view.getPaddingLeft(),
                    space,
                    view.getPaddingRight(),
                    space);

            view.setText(getContext().getString(R.string.configurar_ordem));

            // Icon tint and label color both come from the current theme's image-button color
            // attribute.
            int color = ThemeApplication.getAttrColor(getContext(), R.attr.imageButtonColor);

            view.getImageViewIcon().setColorFilter(color);
            view.getTextViewIonMessage().setTextColor(color);

            view.getTextViewIonMessage().setTypeface(FontUtils.getMediumFont(getContext()));

            view.setOnClickListener(this::openOrderConfig);

            return view;
        }

        return CartaoCreditoRowView.build(getContext(), convertView, cartao, position, listener);
    }

    private void openOrderConfig(View v) {
        ConfigurarOrdemCartoesActivity_
                .createIntentBuilder(getContext())
                .start();
    }

    /**
     * Subclasses that return false stop queryItems from appending the -2 entry, and getItemView
     * then treats any -2 item as a normal card.
     */
    protected boolean showOrderConfig() {
        return true;
    }

}
