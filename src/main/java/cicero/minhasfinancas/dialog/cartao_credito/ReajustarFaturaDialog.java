/*
 * Lets the user enter the real amount of a credit card invoice and compare it with the card's open
 * amount. The dialog has two panels, a value panel and a finish panel, and the visibility of the
 * value panel is the only record of which panel is showing. onCustomViewReady shows the card taken
 * from the arguments, then a worker thread reloads it from the database and may attach the last
 * invoice's expense. The account spinner is then built on the UI thread. The positive button first
 * moves to the finish panel. The second press puts the account, card, real amount and note into
 * the arguments bundle under "result_receiver_data_key".
 */
package cicero.minhasfinancas.dialog.cartao_credito;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.contas.ContaSpinnerAdaper;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.views.MfEditText;
import cicero.minhasfinancas.views.util.SpinnerManager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

public class ReajustarFaturaDialog extends BottomSheetDialogFragmentBase{

    /**
     * invoiceValue holds the amount the user types, and adjustmentValue shows the difference that
     * updateAdjustment computes from it.
     */
    private MfEditText invoiceValue, adjustmentValue;
    /**
     * Starts as the card passed in the arguments; loadCardData replaces it on a worker thread with
     * the copy read from the database, when one is found.
     */
    private CartaoCredito card;
    private TextView typeLabel;
    private EditText dueDateField;
    /**
     * Only one of these panels stays visible once an animation ends; isValuePanelVisible reads
     * valueContent to decide what the buttons do.
     */
    private View valueContent, finishContent;
    /**
     * Stays null until setupAccountSpinner runs on the UI thread after the card reload, so
     * isPositiveBlocked checks it before reading the selection.
     */
    private SpinnerManager<Conta> contaSpinner;
    private MfEditText observation;

    private void setupAccountSpinner() {

        // Runs posted to the UI thread after the background load, so the dialog may already be
        // detached. It stops if there is no host or if isAdded() is false.
        if (getActivity() == null || !isAdded())
            return;

        // The card may have been replaced by the reloaded copy, so the image and name are drawn
        // again.
        updateCardInfo();

        //Não há valor a ser ajustado
        if (card.getValorEmAberto() == 0){
            // With nothing to adjust, the type label and amount are hidden and togglePanel moves
            // straight to the finish panel. The negative button reads "cancel" because
            // isNegativeBlocked closes the dialog whenever the open amount is zero.
            typeLabel.setVisibility(View.GONE);
            adjustmentValue.setVisibility(View.GONE);
            togglePanel();
            getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.btn_cancel);
        }

        Spinner spiConta = (Spinner) findView(R.id.spinnerConta);
        contaSpinner = new SpinnerManager<>(spiConta);

        ContaSpinnerAdaper adapter = new ContaSpinnerAdaper(getActivity(), LoaderManager.getInstance(this), 0);
        contaSpinner.setAdapter(adapter);

        adapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroConta>() {

            private void selectConta(Conta conta){
                contaSpinner.selectItem(conta);
            }

            // Runs on its own thread because it queries the database for the profile's default
            // account at the current date; the selection is posted back through the app handler.
            private void loadDefaultConta(){

                Contas contas = new Contas();
                final Conta conta = contas.findContaPadrao(card.getProfileId(), new Date());
                contas.dispose();

                App.getInstance().getHandler().post(() -> selectConta(conta));
            }

            @Override
            public void onDataLoaded() {

                //Exibe o spinner
                YoYo.with(Techniques.FadeIn).playOn(contaSpinner.getSpinner());

                // A card with its own account selects it at once; otherwise the default account is
                // looked up off the UI thread.
                if (card.getConta() == null)
                    new Thread(() -> loadDefaultConta()).start();
                else
                    contaSpinner.selectItem(card.getConta());

            }

            @Override
            public void onLoaderReset() {

            }

            @NonNull
            @Override
            public FiltroConta getFilter() {
                FiltroConta filtroConta = new FiltroConta();
                filtroConta.setSomenteAtivas(true);
                return filtroConta;
            }
        });

        // Starts the loader; onDataLoaded runs once the active accounts are in the adapter, which
        // is when a selection can be made.
        adapter.startLoading();
    }

    /**
     * loadCardData touches the database, so it runs on a new thread rather than in
     * onCustomViewReady.
     */
    private void reloadCard(){

        new Thread(() -> loadCardData()).start();
    }

    public static ReajustarFaturaDialog newInstance(CartaoCredito card, ResultReceiverIon resultReceiver){

        Bundle args = BottomSheetDialogFragmentBase.createArguments(-1, -1, R.layout.dialog_reajustar_fatura, R.string.continuar, R.string.cancelar, resultReceiver);

        args.putSerializable("cartao", card);

        ReajustarFaturaDialog r = new ReajustarFaturaDialog();
        r.setArguments(args);
        // Not cancelable, so a back press or an outside touch does not close it; closing goes
        // through the buttons.
        r.setCancelable(false);

        return r;
    }

    /**
     * diff is open minus typed. With 500 open and 620 typed, diff is -120, shown as a 120
     * adjustment expense in the expense color. With 450 typed, diff is 50, shown as a 50 refund in
     * the revenue color. A zero diff falls into the refund branch.
     */
    private void updateAdjustment() {

        double diff = card.getValorEmAberto() - invoiceValue.getValor();

        if (diff < 0){
            typeLabel.setText(R.string.despesa_de_ajuste);
            adjustmentValue.setValor(diff * -1);

            adjustmentValue.setTextColor(ThemeApplication.getAttrColor(getActivity(), R.attr.despesasColorAccent));
        } else {

            typeLabel.setText(R.string.estorno_de_ajuste);
            adjustmentValue.setValor(diff);

            adjustmentValue.setTextColor(ThemeApplication.getAttrColor(getActivity(), R.attr.receitasColorAccent));
        }
    }

    private void setupAccountSpinnerOnUiThread(){

        // setupAccountSpinner touches views, so it is posted from the worker thread to the app
        // handler.
        App.getInstance().getHandler().post(() -> setupAccountSpinner());
    }

    /**
     * Direction depends on which panel is showing. From the value panel, the finish panel slides
     * in from the right and the value panel slides out to the left. From the finish panel, the
     * reverse happens. Button labels follow the new panel.
     */
    private void togglePanel() {

        //Se não exibe a tela de ajuste então vai ajustar
        if (isValuePanelVisible()){

            getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.btn_save);
            getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.voltar);

            Animation slide_rtl = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_to_center);
            slide_rtl.setDuration(500);

            Animation slide_rtl_exit = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_center_to_left);
            slide_rtl_exit.setDuration(500);

            finishContent.setVisibility(View.VISIBLE);
            finishContent.startAnimation(slide_rtl);
            // The outgoing panel is hidden only when its exit animation ends, so it stays on
            // screen while it slides.
            slide_rtl_exit.setAnimationListener(hideOnAnimationEnd(valueContent));

            valueContent.startAnimation(slide_rtl_exit);
            UIUtils.hideKeyboard(invoiceValue);

            // Recomputed on every move to the finish panel so the adjustment matches the amount
            // typed last.
            updateAdjustment();
        } else {

            getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.continuar);
            getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.btn_cancel);

            Animation slide_ltr = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_to_center);
            slide_ltr.setDuration(500);

            Animation slide_ltr_exit = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_center_to_right);
            slide_ltr_exit.setDuration(500);

            valueContent.startAnimation(slide_ltr);
            valueContent.setVisibility(View.VISIBLE);

            slide_ltr_exit.setAnimationListener(hideOnAnimationEnd(finishContent));
            finishContent.startAnimation(slide_ltr_exit);

            // Returning to the value panel gives the amount field focus again for editing.
            invoiceValue.requestFocus();
        }   //final else
    }   //togglePanel

    /**
     * Shared by both directions of togglePanel; only onAnimationEnd acts, setting the given view
     * to GONE.
     */
    private Animation.AnimationListener hideOnAnimationEnd(final View view){

        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    private void updateCardInfo() {

        ImageView imgCartao = (ImageView) findView(R.id.imgCartao);
        ImageView imgBand = (ImageView) findView(R.id.image);

        int circleImageId = card.getCircleImageId();

        // A circle image id of -1 means the card has none, so the regular card image is shown
        // instead; only one of the two image views is visible.
        if (circleImageId == -1){
            imgCartao.setImageResource(card.getImageId());

            imgCartao.setVisibility(View.VISIBLE);
            imgBand.setVisibility(View.GONE);
        }
        else {

            imgBand.setImageResource(circleImageId);

            imgBand.setVisibility(View.VISIBLE);
            imgCartao.setVisibility(View.GONE);
        }

        ((TextView)findView(R.id.txtDescricaoRow)).setText(card.getNome());
    }

    private boolean isValuePanelVisible() {

        return valueContent.getVisibility() == View.VISIBLE;
    }

    private void showCardNotFound(){

        Toast t = Toast.makeText(getActivity(), "Credit card not found", Toast.LENGTH_SHORT);
        t.show();
    }

    /**
     * Runs on a worker thread. The card is reread by its id and last invoice date. If the lookup
     * returns null, the card from the arguments is kept.
     */
    private void loadCardData(){

        //Carrega o cartão do banco de dados
        if (card != null){
            final CartoesCredito cartoes = new CartoesCredito();
            final CartaoCredito cartao = cartoes.findById(card.getEntityId(), card.getDataUltimaFatura());
            cartoes.dispose();

            if (cartao != null)
                card = cartao;
        }

        //Cartão não encontrado
        if (card == null){
            // With no card, the dialog is closed with dismissAllowingStateLoss() and a toast is shown on the UI thread
            // if a host remains.
            dismissAllowingStateLoss();

            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> showCardNotFound());
            }
            return;
        }

        // For a card whose invoice is not unpaid, the first expense listed for the last invoice
        // date is attached to it. An empty list leaves the association as it was.
        if (!card.isFaturaNaoPaga()){

            //Associa ao cartão a primeira fatura encontrada na data da última fatura
            final LocalDate dataUltimaFatura = DateUtils.toLocalDate(card.getDataUltimaFatura());

            Despesas despesas = new Despesas();
            final List<Despesa> faturas = despesas.listByFatura(card.getEntityId(), dataUltimaFatura);
            if (!faturas.isEmpty())
                card.setDespesaAssociada(faturas.get(0));
            despesas.dispose();
        }

        // The spinner is set up only after the card data is final, since it reads the card's
        // account and profile.
        setupAccountSpinnerOnUiThread();
    }

    /**
     * Tapping the adjustment amount switches panels, returning to the value panel from the finish
     * panel.
     */
    private void onAdjustmentClicked(View v){

        togglePanel();
    }

    @Override
    protected void onCustomViewReady(View view, Bundle args) {
        super.onCustomViewReady(view, args);

        // Read from the "cartao" key that newInstance stores.
        card = (CartaoCredito) args.get("cartao");

        ((TextView)findView(R.id.txtValorReal)).setText(Html.fromHtml(getString(R.string.valor_real_fatura)));
        dueDateField = (EditText) findView(R.id.txtDataVencimentoFatura);
        valueContent = findView(R.id.contentValorReal);
        finishContent = findView(R.id.contentFinalizar);

        adjustmentValue = (MfEditText) findView(R.id.editTextValorAjuste);
        adjustmentValue.setOnClickListener(this::onAdjustmentClicked);

        invoiceValue = (MfEditText) findView(R.id.editTextValor);
        typeLabel = (TextView) findView(R.id.labelTipoLancamento);
        observation = (MfEditText) findView(R.id.txtObs);

        finishContent.setVisibility(View.GONE);
        valueContent.setVisibility(View.VISIBLE);

        //Atualiza a data de vencimento da fatura do cartão
        DateUtils.setDate(dueDateField, card.getDataUltimaFatura(), false);
        // The due date is shown only for reference and cannot be edited.
        dueDateField.setEnabled(false);

        updateCardInfo();

        // The card from the arguments is drawn first, and reloadCard refreshes it later.
        reloadCard();
    }

    /**
     * Returning true keeps the dialog open. The dialog closes through the base class when there is
     * nothing to adjust or the value panel is showing; from the finish panel the button just goes
     * back.
     */
    @Override
    public boolean isNegativeBlocked() {

        //Método é chamado também quando o usuário cancela o diálogo, portanto vai verificar se está fechando, então apenas fecha a tela
        if (card.getValorEmAberto() == 0 || isValuePanelVisible()){

            UIUtils.hideKeyboard(invoiceValue);
            return super.isNegativeBlocked();
        }

        //Se não visível exibe ela e não dá dismiss
        togglePanel();
        return true;
    }

    @Override
    public boolean isPositiveBlocked() {

        // From the value panel, the positive button only advances to the finish panel and keeps
        // the dialog open.
        if (isValuePanelVisible()) {
            togglePanel();
            return true;
        }
        else {

            // An amount equal to the open amount needs no adjustment, so the dialog returns to the
            // value panel with a toast. The comparison is exact double equality.
            if (invoiceValue.getValor() == card.getValorEmAberto()) {
                togglePanel();

                Toast.makeText(getActivity(), R.string.informe_valor_diferente_fatura_atual, Toast.LENGTH_SHORT).show();
                return true;
            }

            Bundle args = new Bundle();
            // If the spinner was never set up, "conta" is stored as null.
            if (contaSpinner != null)
                args.putSerializable("conta", contaSpinner.getSelectedItem());
            else
                args.putSerializable("conta", null);

            args.putSerializable("cartao", card);
            args.putDouble("fatura_real", invoiceValue.getValor());
            args.putString("obs", observation.getText().toString());

            // The result goes into this key of the arguments bundle, the same key the category
            // dialogs in this document use for their results.
            getArguments().putBundle("result_receiver_data_key", args);
        }
        return super.isPositiveBlocked();
    }


}
