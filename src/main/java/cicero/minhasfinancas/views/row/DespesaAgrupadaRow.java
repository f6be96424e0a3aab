/*
 * Row that shows one credit card's grouped Despesa as an invoice line and lets the user act on
 * that card. bind fills the labels and status badge, stores the host listener and builds a
 * ResultReceiverIon. Paying opens DialogPagarFatura with that receiver, and a confirmed result
 * goes through onResult to the listener's onFaturaPaid; reopening goes through a confirmation
 * dialog that calls onFaturaPaid directly. The overflow menu launches list, statement, chart and
 * new-Despesa screens, four of its actions gated by FeaturesAccess.isPremium(). bind must run
 * before any click, since the handlers rely on the listener and receiver it sets.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import br.com.fentanix.libraries.ionmodules.dialog.CustomListDialog;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.cartao_credito.ExtratoCartaoActivity_;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity_;
import cicero.minhasfinancas.activity.grafico.GraficoCartoesAnualActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.dialog.cartao_credito.DialogPagarFatura;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.util.ColorUtil;
import cicero.minhasfinancas.util.DoubleClickUtil;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.ViewCompat;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.views.ButtonNavigationMore;
import cicero.minhasfinancas.views.CircleStatusView;

import com.pixplicity.easyprefs.library.Prefs;
import com.rits.cloning.Cloner;

import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@SuppressLint("ViewConstructor")
@EViewGroup
public class DespesaAgrupadaRow extends RowView<Despesa> {

    @ViewById
    View backgroundView;
    @ViewById
    CircleStatusView statusView;
    @ViewById
    TextView descriptionView, gainView, dateView;
    @ViewById
    TextView statusTextView;
    @ViewById
    TextView valueView;
    @ViewById
    ImageView cardImageView;
    @ViewById
    ButtonNavigationMore navigationMoreButton;
    /**
     * When true, bind alternates the background by position parity; when false the background is
     * left as the layout sets it.
     */
    private boolean zebra;
    private OnDespesasAgrupadasCartaoListener onDespesasAgrupadasCartaoListener;
    /**
     * Either the DialogPagarFatura found under the "pagar_fatura" tag during bind or the one last
     * created by payOrReopenFatura.
     */
    private DialogPagarFatura pagarFaturaDialog;
    /**
     * Recreated on every bind; its callback runs onResult on this row.
     */
    private ResultReceiverIon resultReceiver;
    /**
     * Used only when the CHK_DOIS_CLIQUES_EFETIVAR preference is on, to require a second status
     * click before acting.
     */
    private DoubleClickUtil doubleClickUtil;

    /**
     * Implemented by the host: it lends the FragmentManager used for every dialog here and
     * receives card actions and payment or reopen results.
     */
    public interface OnDespesasAgrupadasCartaoListener {

        FragmentManager getFragmentManager();

        void onCartaoAction(DespesaAgrupadaRow exportarDialogFragment, CartaoCredito cartaoCredito);

        /**
         * Called for both paying and reopening. A payment passes the dialog's date, account and
         * amounts with confirmarExclusao false; a reopen passes a null date, zero amounts and the
         * checkbox state as confirmarExclusao.
         */
        void onFaturaPaid(DespesaAgrupadaRow viewHolderParcelaAgrupadaCartao, CartaoCredito cartaoCredito,
                          LocalDate dataPagamento, Conta conta, double valorPago,
                          double encargos, String obs, String comprovantePath,
                          boolean manterContaFatura, boolean moverRestante, boolean confirmarExclusao);

    }

    /**
     * The extra zebra argument is why ViewConstructor is suppressed: this view is built in code,
     * not from XML.
     */
    public DespesaAgrupadaRow(Context context, boolean zebra) {
        super(context);
        this.zebra = zebra;
        doubleClickUtil = new DoubleClickUtil(context, R.string.clique_novamente_para_alterar);
    }

    /**
     * Ignores requestCode and any result whose confirm flag is false. Values come from fixed
     * Bundle keys; a missing manter_conta_fatura reads as true and a missing mover_restante as
     * false, and confirmarExclusao is always false on this path.
     */
    private void onResult(ResultReceiverIon resultReceiverIon, int requestCode, Bundle resultData, boolean confirm) {

        if (confirm && getOnDespesasAgrupadasCartaoListener() != null) {
            getOnDespesasAgrupadasCartaoListener().onFaturaPaid(this, (CartaoCredito) resultData.get("cartao"),
                    (LocalDate) resultData.get("data_pag"), (Conta) resultData.get("conta"),
                    resultData.getDouble("valor"), resultData.getDouble("encargos"),
                    resultData.getString("obs"), resultData.getString("anexo"),
                    resultData.getBoolean("manter_conta_fatura", true),
                    resultData.getBoolean("mover_restante", false), false);
        }

    }

    @SuppressLint("SetTextI18n")
    public void bind(Despesa despesa, int position, OnDespesasAgrupadasCartaoListener clickTransferenciaListener) {
        // The listener argument must be non-null, because the fragment lookup below calls it
        // without a check.
        super.bindItem(despesa, position);

        boolean darkTheme = ThemeApplication.getThemeBoolean(getContext(), R.attr.darkTheme);

        statusView.setStatus(despesa.getStatus(), darkTheme);

        // Example: position 4 gets the theme's selectable background, position 5 the
        // selectableBackgroundZebra drawable.
        if (zebra) {
            if (position % 2 == 0)
                ViewCompat.setBackground(backgroundView, ThemeApplication.getSelectableBackground(getContext()));
            else
                ViewCompat.setBackground(backgroundView, ThemeApplication.getThemeDrawable(getContext(), R.attr.selectableBackgroundZebra));
        }

        // Writes onto the CartaoCredito object that the pay dialog later receives. With valor 500,
        // the open amount becomes 0 if efetivada and 500 if not, and the amount due is 500 either
        // way.
        despesa.getCartaoCredito().setValorEmAberto(despesa.isEfetivada() ? 0 : despesa.getValor());
        despesa.getCartaoCredito().setValorDevido(despesa.getValor());

        setOnDespesasAgrupadasCartaoListener(clickTransferenciaListener);

        // A new receiver per bind means a pay dialog already showing reports through this row's
        // current listener.
        resultReceiver = new ResultReceiverIon((resultCode, requestCode, resultData, confirm) -> onResult(resultCode, requestCode, resultData, confirm));

        // A DialogPagarFatura already in the fragment manager under this tag is given the new
        // receiver so its result reaches the current row; the cast expects only that type under
        // the tag.
        DialogPagarFatura fragmentById = (DialogPagarFatura) getOnDespesasAgrupadasCartaoListener().getFragmentManager().findFragmentByTag("pagar_fatura");
        pagarFaturaDialog = fragmentById;
        if (fragmentById != null)
            fragmentById.setResultReceiver(resultReceiver);
        
        // Without an account the label says rec_nenhuma for an efetivada Despesa and
        // conta_definida_efetivacao otherwise.
        if (despesa.getConta() != null) {
            gainView.setText(despesa.getConta().getDescricao());
        } else {
            if (despesa.isEfetivada())
                gainView.setText(R.string.rec_nenhuma);
            else
                gainView.setText(R.string.conta_definida_efetivacao);
        }

        // The strike-through flag is cleared first because bind can run again on the same view for
        // another item; only isExcluido items get it back.
        descriptionView.setPaintFlags(descriptionView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        if (despesa.isExcluido())
            descriptionView.setPaintFlags(descriptionView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Example: an invoice date on the 5th reads "05 . " followed by the DateUtils detailed day
        // label.
        dateView.setText(String.format(Locale.getDefault(), "%02d", despesa.getCartaoCredito().getLocalDataFaturaAtual().getDayOfMonth()) + " . " + DateUtils.formatDayLabelDetailed(despesa.getCartaoCredito().getDataFaturaAtual(), false, true));

        statusView.setOnClickListener(view -> onStatusClick(despesa, view));

        String descricao = despesa.getCartaoCredito().getNome();
        descriptionView.setText(UIUtils.formatDescription(descricao));
        // Shows getValorPrincipal(), which is separate from the getValor() written to the card
        // above.
        valueView.setText(UIUtils.formatDescription(NumberUtil.formatCurrency(despesa.getValorPrincipal())));

        cardImageView.setVisibility(View.VISIBLE);
        cardImageView.setImageResource(despesa.getCartaoCredito().getImageId());

        // Padding is in raw pixels, text size in sp.
        statusTextView.setPadding(16, 4, 16, 4);
        statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(24f);

        // A closed invoice (isVencidoOuHoje) takes despesasColorAccent, an open one
        // receitasColorAccent.
        boolean faturaFechada = despesa.getCartaoCredito().isVencidoOuHoje();
        statusTextView.setText(getContext().getString(R.string.fatura) + " " + getContext().getText(faturaFechada ? R.string.fechada : R.string.aberta));

        // By default the badge gets a tinted fill with accent-coloured text, darker in dark theme,
        // plus a 1 px outline in the outlined style. With INVERTER_MARCACAO_CATEGORIAS on, it gets
        // a solid accent fill and white text.
        if (!Prefs.getBoolean("INVERTER_MARCACAO_CATEGORIAS", false)) {
            @ColorInt int colorAccent = ThemeApplication.getThemeColor(getContext(), faturaFechada ? R.attr.despesasColorAccent : R.attr.receitasColorAccent);

            if (ThemeApplication.isDarkTheme())
                drawable.setColor(ColorUtil.darkTint(colorAccent, 0.05f));
            else
                drawable.setColor(ColorUtil.lightTint(colorAccent, 0.9f));

            if (ThemeApplication.isOutlinedStyle())
                drawable.setStroke(1, colorAccent);

            statusTextView.setTextColor(colorAccent);
        } else {
            drawable.setColor(ThemeApplication.getThemeColor(getContext(), faturaFechada ? R.attr.despesasColorAccent : R.attr.receitasColorAccent));
            statusTextView.setTextColor(Color.WHITE);
        }

        ViewCompat.setBackground(statusTextView, drawable);

        // The same pagar_fatura entry both pays and reopens, so only its title follows
        // isEfetivada.
        MenuItem item = navigationMoreButton.findMenuItem(R.id.pagar_fatura);

        item.setTitle(getContext().getString(despesa.isEfetivada() ? R.string.reabrir_fatura : R.string.pagar_fatura));

        navigationMoreButton.setOnMenuItemClickListener(menuItem -> onMenuClick(despesa, menuItem));

    }

    private void onStatusClick(Despesa despesa, View view) {

        // With two-click mode on, the action runs only when registerClick returns true; otherwise
        // a single click pays or reopens.
        if (Prefs.getBoolean("CHK_DOIS_CLIQUES_EFETIVAR", false)) {

            if (doubleClickUtil.registerClick())
                payOrReopenFatura(despesa);

        } else {
            payOrReopenFatura(despesa);
        }

    }


    /**
     * Launches NovaDespesaActivity_ for the invoice picked in the dialog. Position 0 uses the card
     * as it is. Position 1 uses a deep clone set to the next open invoice's dates, so the original
     * card keeps its own. In both, DataNew is one month before getLocalDataUltimaFatura(). Any
     * other position starts the screen with only the NewGasto extra.
     */
    private void startNovaDespesa(CartaoCredito cartaoCredito, Date dataAnteriorVencimento,
                                  Date dataAnteriorUltimaFatura, int position, String[] options, String option) {

        Intent it = new Intent(getContext(), NovaDespesaActivity_.class);
        it.putExtra("NewGasto", "NewGasto");


        switch (position) {
            case 0:
                it.putExtra("DataNew", cartaoCredito.getLocalDataUltimaFatura().minusMonths(1));
                it.putExtra("cartao", cartaoCredito);
                break;
            case 1:
                CartaoCredito cartaoClone = new Cloner().deepClone(cartaoCredito);
                cartaoClone.setDataVencimento(dataAnteriorVencimento);
                cartaoClone.setDataFaturaAtual(dataAnteriorUltimaFatura);
                it.putExtra("DataNew", cartaoClone.getLocalDataUltimaFatura().minusMonths(1));
                it.putExtra("cartao", cartaoClone);
                break;
        }
        getContext().startActivity(it);
    }

    private boolean onMenuClick(Despesa despesa, MenuItem item) {

        // Returns true when the click is handled. despesas, extrato, nova_despesa and
        // action_add_estorno first require FeaturesAccess.isPremium() and otherwise show
        // VersaoPremiumDialog; grafico_anual has no such check and falls through to return false
        // after launching.
        switch (item.getItemId()) {

            case R.id.despesas:

                if (!FeaturesAccess.isPremium()) {

                    VersaoPremiumDialog.newInstanceForFeature(getOnDespesasAgrupadasCartaoListener().getFragmentManager(),
                            R.string.versao_completa, R.drawable.premium_ilustration)
                            .showDialog(getOnDespesasAgrupadasCartaoListener().getFragmentManager());

                    return false;

                }

                DespesasActivity_.intentBuilder(getContext())
                        .cartaoCredito(despesa.getCartaoCredito())
                        .dataVencimento(despesa.getDataVencimento()).start();

                return true;

            case R.id.extrato:

                if (!FeaturesAccess.isPremium()) {

                    VersaoPremiumDialog.newInstanceForFeature(getOnDespesasAgrupadasCartaoListener().getFragmentManager(),
                            R.string.versao_completa, R.drawable.premium_ilustration)
                            .showDialog(getOnDespesasAgrupadasCartaoListener().getFragmentManager());

                    return false;

                }

                ExtratoCartaoActivity_.intentBuilder(getContext())
                        .cartaoCredito(despesa.getCartaoCredito()).start();

                return true;

            case R.id.pagar_fatura:

                payOrReopenFatura(despesa);

                return true;

            case R.id.grafico_anual:

                GraficoCartoesAnualActivity_.intentBuilder(getContext())
                        .cartaoCredito(despesa.getCartaoCredito()).start();

                break;

            case R.id.nova_despesa:

                if (!FeaturesAccess.isPremium()) {

                    VersaoPremiumDialog.newInstanceForFeature(getOnDespesasAgrupadasCartaoListener().getFragmentManager(),
                            R.string.versao_completa, R.drawable.premium_ilustration)
                            .showDialog(getOnDespesasAgrupadasCartaoListener().getFragmentManager());

                    return true;

                } else {

                    // The card object is temporarily changed to find the next open invoice and
                    // then restored below, so the dates read here are the originals needed for
                    // option 0 and the restore.
                    CartaoCredito cartaoCredito = despesa.getCartaoCredito();

                    Date dataSelecionadaVencimento = cartaoCredito.getDataVencimento();
                    Date dataSelecionadaUltimaFatura = cartaoCredito.getDataUltimaFatura();

                    boolean fechada = cartaoCredito.isVencidoOuHoje();

                    LocalDate proximaFaturaReferencia = new LocalDate();

                    // Advance month by month until the card points at an invoice that is still open
                    cartaoCredito.setDataFaturaAtual(DateUtils.clampDayOfMonth(proximaFaturaReferencia, cartaoCredito.getDiaFim()).toDate());

                    // Starting from today's month with the day clamped to getDiaFim(), each pass
                    // moves one month ahead until the card no longer counts as isVencidoOuHoje; if
                    // that first date is already open the loop does not run.
                    while (cartaoCredito.isVencidoOuHoje()) {

                        proximaFaturaReferencia = proximaFaturaReferencia.plusMonths(1);
                        cartaoCredito.setDataFaturaAtual(DateUtils.clampDayOfMonth(proximaFaturaReferencia, cartaoCredito.getDiaFim()).toDate());

                    }

                    // Option 0 labels the card's current invoice, marked closed when it was;
                    // option 1 labels the next open invoice found by the loop.
                    String[] options = new String[]{DateUtils.formatDayMonth(dataSelecionadaUltimaFatura) + (fechada ? "  (" + getContext().getString(R.string.fechada).toLowerCase() + ")" : ""),
                            DateUtils.formatDayMonth(cartaoCredito.getDataUltimaFatura()) + "  " + getContext().getString(R.string.proxima_fatura).toLowerCase()};

                    // Captured before the restore so option 1 can rebuild the next-invoice state
                    // on a clone.
                    Date dataAnteriorVencimento = cartaoCredito.getDataVencimento();
                    Date dataAnteriorUltimaFatura = cartaoCredito.getDataUltimaFatura();

                    // Restore the card's original invoice dates
                    cartaoCredito.setDataFaturaAtual(dataSelecionadaUltimaFatura);
                    cartaoCredito.setDataVencimento(dataSelecionadaVencimento);

                    // When the next open invoice is the same as the card's own, there is only one
                    // choice and the screen opens directly with the same extras as option 0.
                    if (DateUtils.toLocalDate(dataAnteriorUltimaFatura).isEqual(cartaoCredito.getLocalDataUltimaFatura())) {

                        Intent it = new Intent(getContext(), NovaDespesaActivity_.class);
                        it.putExtra("NewGasto", "NewGasto");
                        it.putExtra("DataNew", cartaoCredito.getLocalDataUltimaFatura().minusMonths(1));
                        it.putExtra("cartao", cartaoCredito);

                        getContext().startActivity(it);

                    } else {

                        CustomListDialog.Builder builder = new CustomListDialog.Builder(getContext(),
                                getContext().getString(R.string.qual_fatura), options);

                        builder.setDarkTheme(ThemeApplication.isDarkTheme());
                        builder.setItemColor(ThemeApplication.getThemeColor(getContext(), R.attr.primaryTextColor));
                        builder.setTypeface(FontUtils.getTypeface(getContext()));

                        CustomListDialog dialog = builder.build();

                        // The chosen row position picks which invoice startNovaDespesa uses.
                        dialog.setListener((position, options1, option) -> startNovaDespesa(cartaoCredito, dataAnteriorVencimento, dataAnteriorUltimaFatura, position, options1, option));

                        dialog.show();

                    }

                }

                return true;

            case R.id.action_add_estorno:

                if (!FeaturesAccess.isPremium()) {

                    VersaoPremiumDialog.newInstanceForFeature(getOnDespesasAgrupadasCartaoListener().getFragmentManager(),
                            R.string.versao_completa, R.drawable.premium_ilustration)
                            .showDialog(getOnDespesasAgrupadasCartaoListener().getFragmentManager());

                    return false;
                }

                // The host handles the estorno action for this card.
                getOnDespesasAgrupadasCartaoListener().onCartaoAction(this, despesa.getCartaoCredito());

                return true;

            default:

                break;
        }

        return false;
    }

    /**
     * Reopens by reporting a payment with a null date, zero amounts, empty obs and anexo and both
     * keep and move flags false; the checkbox state travels as confirmarExclusao.
     */
    private void onReopenConfirmed(Despesa despesa, CheckBox checkBox, DialogInterface dialogInterface, int i) {

        if (getOnDespesasAgrupadasCartaoListener() != null)
            getOnDespesasAgrupadasCartaoListener().onFaturaPaid(this, despesa.getCartaoCredito(), null,
                    despesa.getCartaoCredito().getConta(), 0, 0.0, "", "", false, false, checkBox.isChecked());

    }

    private void payOrReopenFatura(Despesa despesa) {

        // An efetivada Despesa asks for confirmation before reopening; an open one gets the pay
        // dialog.
        if (despesa.isEfetivada()) {

            ViewGroup confirmacaoExclusaoLayout = UIUtils.createCheckBoxLayout(getContext(), R.string.excluir_estornos_pagamentos_antecipados);
            // Relies on createCheckBoxLayout putting the CheckBox as its first child.
            CheckBox checkBox = (CheckBox) confirmacaoExclusaoLayout.getChildAt(0);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            builder.setTitle(getContext().getString(R.string.reabrir_fatura) + "?");
            builder.setMessage(getContext().getString(R.string.aviso_reabrir_fatura));
            builder.setView(confirmacaoExclusaoLayout);
            builder.setPositiveButton(getContext().getString(R.string.reabrir), (dialogInterface, i) -> onReopenConfirmed(despesa, checkBox, dialogInterface, i));
            builder.setNegativeButton(getContext().getString(R.string.btn_cancel), null);
            builder.show();

        } else {

            // Shown under the "pagar_fatura" tag that bind looks up, so a later bind can attach
            // its new receiver to this dialog.
            pagarFaturaDialog = DialogPagarFatura.newInstance(despesa.getCartaoCredito(), resultReceiver);
            pagarFaturaDialog.show(getOnDespesasAgrupadasCartaoListener().getFragmentManager(), "pagar_fatura");

        }

    }

    public OnDespesasAgrupadasCartaoListener getOnDespesasAgrupadasCartaoListener() {
        return onDespesasAgrupadasCartaoListener;
    }

    public void setOnDespesasAgrupadasCartaoListener(OnDespesasAgrupadasCartaoListener onDespesasAgrupadasCartaoListener) {
        this.onDespesasAgrupadasCartaoListener = onDespesasAgrupadasCartaoListener;
    }
}
