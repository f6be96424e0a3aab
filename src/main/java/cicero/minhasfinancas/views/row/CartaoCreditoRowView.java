/*
 * Renders one credit card as a list row and turns its buttons and menus into actions: paying or
 * reopening the invoice, adjusting it, adding an expense or refund, deleting, archiving or
 * restoring the card, editing the closing day, and opening statements, charts and attachments. The
 * static build method reuses a recycled row or inflates a new one, then bind fills the views from
 * the card and sets the click listeners. Actions that change data either open a dialog whose
 * result comes back through one of two result receivers and is forwarded to the
 * OnCartaoCreditoListener, or call a new CartoesCredito directly, most of them disposing it in a
 * finally block. Most handlers read the fragment manager or the current date from the listener, so
 * bind must have set it before any click can run.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;

import br.com.fentanix.libraries.ionmodules.dialog.CustomDialog;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.cartao_credito.ExtratoCartaoActivity_;
import cicero.minhasfinancas.activity.cartao_credito.HistoricoFaturasActivity_;
import cicero.minhasfinancas.activity.cartao_credito.NovoCartaoCreditoActivity_;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity_;
import cicero.minhasfinancas.activity.grafico.CartoesCategoriasGraficoActivity_;
import cicero.minhasfinancas.activity.grafico.GraficoCartoesAnualActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.dialog.BottomSheetDialogUtil;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.dialog.base.AttachViewDialogBuilder;
import cicero.minhasfinancas.dialog.cartao_credito.DialogPagarFatura;
import cicero.minhasfinancas.dialog.cartao_credito.ReajustarFaturaDialog;
import cicero.minhasfinancas.drive.RetrieveDriveFileContentsAsyncTask;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.manager.UserManager;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.ColorUtil;
import cicero.minhasfinancas.util.IntentUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.ViewCompat;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.AttachmentsUtil;
import cicero.minhasfinancas.util.finances.CartoesCreditoUtil;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.views.ButtonNavigationMore;
import cicero.minhasfinancas.views.ImageButtonIon;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;
import org.joda.time.Months;

@EViewGroup
@SuppressLint("ViewConstructor")
public class CartaoCreditoRowView extends RowView<CartaoCredito> {

    @ViewById
    CircleImageView cardImage;
    @ViewById
    ImageButtonIon addButton;
    @ViewById
    Button payButton;
    @ViewById
    ButtonNavigationMore menuButton;
    /**
     * Text views that bind fills on every call; some are also hidden or recoloured depending on
     * the card's amounts and dates.
     */
    @ViewById
    TextView titleText, dueDateText, oldDateText, limitText, balanceText, availableText, faturaValueText, nameText, statusText, infoText, paidText, interestText, chargesText;
    @ViewById
    ImageView iconImage;
    /**
     * Containers whose visibility bind decides: details by the expand flag, deletedView by
     * deletion as of the listener's date, the reopen, paid, charges and interest rows by the
     * invoice amounts, and attachmentView by the drive id.
     */
    @ViewById
    View detailsView, deletedView, reopenRow, chargesRow, paidRow, interestRow, extratoView, attachmentView;
    /**
     * Shows a chevron that points up while expanded and down while collapsed; both bind and
     * toggleExpanded keep it in step with the flag.
     */
    @ViewById
    MaterialIconView expandIcon;

    /**
     * Supplies the fragment manager, the reference date and the callbacks; set at the start of
     * bind and read by most handlers without a null check.
     */
    private OnCartaoCreditoListener onCartaoCreditoListener;
    /**
     * Kept so bind can find a dialog the fragment manager restored under the "pagar_fatura" tag
     * and give it this row's new receiver.
     */
    private DialogPagarFatura dialogPagarFatura;
    /**
     * Same as the payment dialog, but found under the "reajustar_fatura" tag.
     */
    private ReajustarFaturaDialog reajustarDialog;
    /**
     * Recreated on every bind; passed to DialogPagarFatura and routed to onPagarFaturaResult.
     */
    private ResultReceiverIon pagarFaturaReceiver;
    /**
     * Recreated on every bind; passed to ReajustarFaturaDialog and routed to onReajustarResult.
     */
    private ResultReceiverIon reajustarReceiver;

    /**
     * Saved and restored with the view's instance state; it belongs to the view, not the card, so
     * a recycled row keeps the expand state it had for its previous card.
     */
    @InstanceState
    boolean expanded = false;

    /**
     * Only a Context is needed here; build inflates through the underscore-suffixed subclass
     * instead of calling this directly.
     */
    public CartaoCreditoRowView(Context context) {
        super(context);
    }

    /**
     * Takes a View so bind can pass it as a click-listener method reference; it flips the flag,
     * then shows or hides the details and swaps the chevron to match.
     */
    private void toggleExpanded(View view) {
        expanded = !expanded;
        detailsView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        if (expanded) {
            expandIcon.setIcon(MaterialDrawableBuilder.IconValue.CHEVRON_UP);
        } else {
            expandIcon.setIcon(MaterialDrawableBuilder.IconValue.CHEVRON_DOWN);
        }
    }

    /**
     * Deletes the card permanently through a fresh CartoesCredito; any exception is shown as an
     * error alert with its message, and dispose runs in the finally block on both paths.
     */
    private void deleteCartao(final CartaoCredito cartao, DialogInterface dialog, int which) {
        CartoesCredito cartoesCredito = new CartoesCredito();
        try {
            cartoesCredito.delete(cartao);
        } catch (Exception e) {
            AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.error), e.getMessage());
        } finally {
            cartoesCredito.dispose();
        }
    }

    /**
     * Archives rather than deletes: deleteCard gets a date one month before the listener's current
     * date (a current date in mid-March gives mid-February), then a broadcast goes out through
     * sendCreditCardRestored.
     */
    private void archiveCartao(CartaoCredito cartao, DialogInterface dialog, int which) {
        CartoesCredito cartoesCredito = new CartoesCredito();
        try {
            cartoesCredito.deleteCard(cartao, getOnCartaoCreditoListener().getCurrentDate().minusMonths(1).toDate());
            BroadcastManager.getInstance().sendCreditCardRestored(cartao);
        } catch (Exception e) {
            AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.error), e.getMessage());
        } finally {
            cartoesCredito.dispose();
        }
    }

    /**
     * Handles the two entries of the delete bottom sheet; each one only acts after a confirmation
     * dialog, and a negative button with a null listener just closes it.
     */
    private void onDeleteMenuItem(final CartaoCredito cartao, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.excluir_a_partir_mes_atual: {
                // Any used amount above zero blocks archiving and shows a warning instead; a used
                // amount of exactly 0.0 goes on to the confirmation.
                if (cartao.getValorUtilizado() > 0) {
                    AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.atencao), getContext().getString(R.string.voce_deve_pagar_faturas_abertas));
                } else {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.atencao);
                    // The string resource holds HTML markup, which Html.fromHtml renders as styled
                    // text in the message.
                    builder.setMessage(Html.fromHtml(getContext().getString(R.string.aviso_excluir_cartao_prox_meses)));
                    builder.setPositiveButton(R.string.arquivar, (dialog, which) -> archiveCartao(cartao, dialog, which));
                    builder.setNegativeButton(R.string.cancelar, null);
                    builder.show();
                }
                break;
            }
            // Permanent deletion has no used-amount check; only the confirmation stands between
            // the menu item and deleteCartao.
            case R.id.excluir_definitivamente: {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                builder.setTitle(R.string.atencao);
                builder.setMessage(Html.fromHtml(getContext().getString(R.string.aviso_excluir_cartao_definitivamente)));
                builder.setPositiveButton(R.string.excluir, (dialog, which) -> deleteCartao(cartao, dialog, which));
                builder.setNegativeButton(R.string.cancelar, null);
                builder.show();
                break;
            }
        }
    }

    /**
     * Returns true for handled items; grafico_anual and action_calculadora start their action and
     * then reach the final return false, as any unknown id does.
     */
    private boolean onMenuItemClick(CartaoCredito cartao, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.excluir: {
                if (blockIfPremium(cartao))
                    return true;
                // Opens the delete options as a bottom sheet; the chosen item goes to
                // onDeleteMenuItem with the same card.
                BottomSheetDialogUtil.show(getContext(), R.menu.excluir_conta_options, menuItem -> onDeleteMenuItem(cartao, menuItem));
                return true;
            }
            case R.id.grafico_anual:
                GraficoCartoesAnualActivity_.intent(getContext()).cartaoCredito(cartao).start();
                break;
            case R.id.grafico_categorias: {
                if (blockIfPremium(cartao))
                    return true;
                CartoesCategoriasGraficoActivity_.intent(getContext()).cartaoCredito(cartao).start();
                return true;
            }
            case R.id.historico_faturas: {
                HistoricoFaturasActivity_.intent(getContext()).cartaoCredito(cartao).start();
                return true;
            }
            case R.id.editar: {
                if (blockIfPremium(cartao))
                    return true;
                // The listener's current date goes along as the reference date, so the edit screen
                // opens on the month the list is showing.
                NovoCartaoCreditoActivity_.intent(getContext()).dataReferencia(getOnCartaoCreditoListener().getCurrentDate()).cartaoCredito(cartao).start();
                return true;
            }
            case R.id.editar_dia_fechamento: {
                editClosingDay(cartao);
                return true;
            }
            // Gated by FeaturesAccess.hasAdvancedAccess instead of blockIfPremium, but it shows
            // the same premium dialog and consumes the click.
            case R.id.restaurar: {
                if (!FeaturesAccess.hasAdvancedAccess()) {
                    FragmentManager fragmentManager = getOnCartaoCreditoListener().getFragmentManager();
                    VersaoPremiumDialog
                            .getOrCreateDialog(fragmentManager, R.string.versao_completa, R.string.mensagem_limite_cartoes_credito, R.drawable.premium_ilustration)
                            .showDialog(fragmentManager);
                    return true;
                }

                // Restores directly with no confirmation, broadcasts the restored card, and
                // disposes the data object whether or not restore throws.
                CartoesCredito cartoesCredito = new CartoesCredito();
                try {
                    cartoesCredito.restore(cartao);
                    BroadcastManager.getInstance().sendCreditCardRestored(cartao);
                } catch (Exception e) {
                    AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.error), e.getMessage());
                } finally {
                    cartoesCredito.dispose();
                }
                return true;
            }
            case R.id.despesas: {
                if (blockIfPremium(cartao))
                    return true;
                DespesasActivity_.intent(getContext()).cartaoCredito(cartao).dataVencimento(cartao.getDataVencimento()).start();
                return true;
            }
            case R.id.reajustar_fatura: {
                // The dialog is created with the current reajustarReceiver and tagged so a later
                // bind can attach a fresh receiver to it after it is recreated.
                reajustarDialog = ReajustarFaturaDialog.newInstance(cartao, reajustarReceiver);
                reajustarDialog.show(getOnCartaoCreditoListener().getFragmentManager(), "reajustar_fatura");
                return true;
            }
            case R.id.action_calculadora: {
                if (blockIfPremium(cartao))
                    return true;
                ((BaseActivity) getContext()).startCalculatorHoverService(cartao.getValorFatura());
                break;
            }
        }
        return false;
    }

    /**
     * Reuses convertView, resolved through RowView.getRowView, only when it is already a
     * CartaoCreditoRowView; otherwise it inflates a new row. The int named orientation reaches
     * bind as its index.
     */
    public static CartaoCreditoRowView build(final Context context, View convertView, final CartaoCredito cartao, final int orientation, final OnCartaoCreditoListener listener) {
        CartaoCreditoRowView cardView;
        if (!(convertView instanceof CartaoCreditoRowView)) {
            cardView = CartaoCreditoRowView_.inflate(context);
        } else {
            cardView = (CartaoCreditoRowView) RowView.getRowView(convertView);
        }
        cardView.bind(cartao, orientation, listener);
        return cardView;
    }

    /**
     * Blocks when the card's isFaturaFechada() flag is true, the same flag that makes bind show
     * the premium-only status. It shows the premium dialog and returns true so the caller stops.
     */
    private boolean blockIfPremium(CartaoCredito cartao) {
        if (cartao.isFaturaFechada()) {
            FragmentManager fragmentManager = getOnCartaoCreditoListener().getFragmentManager();
            VersaoPremiumDialog
                    .getOrCreateDialog(fragmentManager, R.string.versao_completa, R.string.mensagem_limite_cartoes_credito, R.drawable.premium_ilustration)
                    .showDialog(fragmentManager);
            return true;
        }
        return false;
    }


    /**
     * Tapping the statement area opens the card's statement unless blockIfPremium stops it first.
     */
    private void openExtrato(CartaoCredito mCartao, View view) {
        if (blockIfPremium(mCartao))
            return;
        ExtratoCartaoActivity_.intent(getContext()).cartaoCredito(mCartao).start();
    }

    /**
     * Ignores results that are not valid or that arrive with no listener. The bundle keys must
     * match what the payment dialog writes; missing booleans default to true for
     * manter_conta_fatura and false for mover_restante, and the final false tells the listener
     * this is a payment.
     */
    private void onPagarFaturaResult(ResultReceiverIon receiverIon, int resultCode, Bundle resultData, boolean isValidResult) {
        if (isValidResult && getOnCartaoCreditoListener() != null) {
            getOnCartaoCreditoListener().onPagarFatura(
                    this,
                    (CartaoCredito) resultData.get("cartao"),
                    (LocalDate) resultData.get("data_pag"),
                    (Conta) resultData.get("conta"),
                    resultData.getDouble("valor"),
                    resultData.getDouble("encargos"),
                    resultData.getString("obs"),
                    resultData.getString("anexo"),
                    resultData.getBoolean("manter_conta_fatura", true),
                    resultData.getBoolean("mover_restante", false),
                    false
            );
        }
    }

    /**
     * The which index comes from the two-entry chooser built in onAddItemMenuItem: 0 uses dataPag,
     * which the caller passes as the card's original due date, and 1 uses the card's launch date.
     * The "NewGasto" extra goes out with either choice.
     */
    private void openNewDespesa(Date dataPag, CartaoCredito cartao, DialogInterface dialog, int which) {
        Intent intent = new Intent(getContext(), NovaDespesaActivity_.class);
        intent.putExtra("NewGasto", "NewGasto");
        switch (which) {
            case 0:
                intent.putExtra("DataNew", LocalDate.fromDateFields(dataPag));
                intent.putExtra("cartao", cartao);
                break;
            case 1:
                intent.putExtra("DataNew", cartao.getDataLancamento());
                intent.putExtra("cartao", cartao);
                break;
        }

        getContext().startActivity(intent);
    }

    /**
     * The premium block runs before either option, so a card with isFaturaFechada() true cannot
     * add an expense or a refund from this menu.
     */
    private void onAddItemMenuItem(CartaoCredito cartao, MenuItem item) {
        if (blockIfPremium(cartao))
            return;
        switch (item.getItemId()) {
            case R.id.despesa: {
                // atualizarDatas rewrites the card's dates, so the original closing and due dates
                // and the closed flag are saved first and put back after the search.
                Date closingDate = cartao.getDataFechamento();
                Date dueDate = cartao.getDataVencimento();
                boolean closed = cartao.isFechada();
                // Starts from today's date, not the listener's current date, so the search is
                // relative to now.
                LocalDate currentDate = new LocalDate();

                CartoesCreditoUtil.atualizarDatas(cartao, currentDate);

                // Advance month by month until the next invoice that is still open
                while (cartao.isFechada()) {
                    currentDate = currentDate.plusMonths(1);
                    CartoesCreditoUtil.atualizarDatas(cartao, currentDate);
                }

                // Entry 0 shows the original due date and adds a lower-cased closed note when the
                // card was closed. Entry 1 shows the due date of the first open invoice found by
                // the loop above.
                String[] mDatas = new String[2];
                mDatas[0] = DateUtils.formatDayMonth(dueDate) + (closed ? ("  (" + getContext().getString(R.string.fechada).toLowerCase() + ")") : "");
                mDatas[1] = DateUtils.formatDayMonth(cartao.getDataVencimento()) + "  " + getContext().getString(R.string.proxima_fatura).toLowerCase();

                // Captures the first open invoice's due date before the original dates are put
                // back.
                Date ultDataPag = cartao.getDataVencimento();

                // Restore the card's original dates
                cartao.setDataVencimento(dueDate);
                cartao.setDataFechamento(closingDate);

                LocalDate lastDate = DateUtils.toLocalDate(ultDataPag);
                // Whole months from that due date to the card's invoice month. For example, a
                // first open due date of 10 June against an invoice month dated 1 May gives -1, so
                // the chooser is shown; only 0 skips it.
                int mesesUltVencto = Months.monthsBetween(lastDate, cartao.getMesFatura()).getMonths();

                if (mesesUltVencto == 0) {
                    Intent intent = new Intent(getContext(), NovaDespesaActivity_.class);
                    intent.putExtra("NewGasto", "NewGasto");
                    // With no choice to make, the expense form opens directly on the card's launch
                    // date.
                    intent.putExtra("DataNew", cartao.getDataLancamento());
                    intent.putExtra("cartao", cartao);
                    getContext().startActivity(intent);
                } else {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.qual_fatura);
                    // The chooser passes the saved original due date, so choosing index 0 dates
                    // the expense on the original invoice.
                    builder.setItems(mDatas, (dialog, which) -> openNewDespesa(dueDate, cartao, dialog, which));
                    builder.show();
                }
                break;
            }
            // Refunds are left entirely to the listener; this row only hands over itself and the
            // card.
            case R.id.estorno: {
                getOnCartaoCreditoListener().onEstorno(this, cartao);
                break;
            }
        }
    }

    /**
     * The add menu is shown as a delayed bottom sheet, and every pick goes through
     * onAddItemMenuItem with this card.
     */
    private void showAddMenu(CartaoCredito cartao, View view) {
        BottomSheetDialogUtil.showWithDelay(getContext(), R.menu.credit_card_add_item, item -> onAddItemMenuItem(cartao, item), true);
    }

    /**
     * Runs when the drive download finishes; it clears the progress dialog in either case, opens
     * the file when one came back, and hides the attachment link when the result is null.
     */
    private void onAttachmentLoaded(CartaoCredito mCartao, DocumentFile documentFile) {
        UIUtils.dismissProgressDialog();
        if (documentFile != null) {
            IntentUtils.openDocumentFile((Activity) getContext(), documentFile);
            // When the stored drive id is not a document URI, the downloaded file's URI is saved
            // through setFileName and updateAttachPath.
            if (!DocumentFile.isDocumentUri(getContext(), Uri.parse(mCartao.getDriveId()))) {
                // The database write runs on its own thread so the UI thread is not blocked;
                // failures there are only reported to Crashlytics, and the user sees nothing.
                new Thread(() -> {
                    CartoesCredito cartoesCredito = new CartoesCredito();
                    try {
                        mCartao.setFileName(documentFile.getUri().toString());
                        cartoesCredito.updateAttachPath(mCartao);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    } finally {
                        cartoesCredito.dispose();
                    }
                }).start();
            }
        } else {
            attachmentView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the local document when it exists and has both a name and a type. Otherwise it
     * downloads it from the drive only when a document object exists, the drive attachment id is
     * not empty and a user is signed in; in every other case the tap does nothing.
     */
    private void openAttachment(CartaoCredito mCartao, View view) {
        DocumentFile documentFile = AttachmentsUtil.fromUriString(getContext(), mCartao.getDriveId());
        if (documentFile != null && documentFile.exists() && documentFile.getName() != null && documentFile.getType() != null) {
            IntentUtils.openDocumentFile((Activity) getContext(), documentFile);
        } else {
            if (documentFile != null && !TextUtils.isEmpty(mCartao.getDriveIdAttachment()) && UserManager.getInstance().getUser() != null) {
                // The download target is the local copy resolved from the stored document, and the
                // progress dialog stays up until onAttachmentLoaded dismisses it.
                DocumentFile localDocumentFile = AttachmentsUtil.resolveLocalCopy(documentFile);
                UIUtils.showPleaseWait(getContext());
                RetrieveDriveFileContentsAsyncTask task = new RetrieveDriveFileContentsAsyncTask(getContext(), mCartao.getDriveIdAttachment(), localDocumentFile);
                task.setListener(documentFile1 -> onAttachmentLoaded(mCartao, documentFile1));
                task.execute();
            }
        }
    }

    /**
     * Forwards an adjustment result to the listener, taking the real invoice amount from
     * "fatura_real"; invalid results and a missing listener are ignored, as for payments.
     */
    private void onReajustarResult(ResultReceiverIon receiverIon, int resultCode, Bundle resultData, boolean isValidResult) {
        if (isValidResult && getOnCartaoCreditoListener() != null) {
            getOnCartaoCreditoListener().onReajustarFatura(
                    this,
                    (CartaoCredito) resultData.get("cartao"),
                    resultData.getDouble("fatura_real"),
                    resultData.getString("obs"),
                    (Conta) resultData.get("conta")
            );
        }
    }

    /**
     * Reopening reuses onPagarFatura with a null payment date, zero amounts, empty note and
     * attachment, and both move flags false; the final flag carries the checkbox state from the
     * reopen dialog.
     */
    private void reopenFatura(CartaoCredito cartAoCredito, CheckBox checkBox, DialogInterface dialogInterface, int i) {
        if (getOnCartaoCreditoListener() != null) {
            getOnCartaoCreditoListener().onPagarFatura(
                    this,
                    cartAoCredito,
                    null,
                    cartAoCredito.getConta(),
                    0.0,
                    0.0,
                    "",
                    "",
                    false,
                    false,
                    checkBox.isChecked()
            );
        }
    }

    /**
     * When isFaturaNaoPaga() is true the button reopens after a confirmation; otherwise it opens
     * the payment dialog.
     */
    private void payOrReopenFatura(CartaoCredito mCartao, View view) {
        if (mCartao.isFaturaNaoPaga()) {
            ViewGroup checkBoxLayout = UIUtils.createCheckBoxLayout(getContext(), R.string.excluir_estornos_pagamentos_antecipados);
            // Relies on the layout from createCheckBoxLayout having the CheckBox as its first
            // child.
            CheckBox checkBox = (CheckBox) checkBoxLayout.getChildAt(0);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            builder.setTitle(getContext().getString(R.string.reabrir_fatura) + "?");
            builder.setMessage(getContext().getString(R.string.aviso_reabrir_fatura));
            builder.setView(checkBoxLayout);
            builder.setPositiveButton(getContext().getString(R.string.reabrir), ((dialog, which) -> reopenFatura(mCartao, checkBox, dialog, which)));
            builder.setNegativeButton(getContext().getString(R.string.btn_cancel), null);
            builder.show();
        } else {
            // Tagged "pagar_fatura" so bind can find the dialog again and attach a fresh receiver
            // to it.
            dialogPagarFatura = DialogPagarFatura.newInstance(mCartao, pagarFaturaReceiver);
            dialogPagarFatura.show(getOnCartaoCreditoListener().getFragmentManager(), "pagar_fatura");
        }
    }

    /**
     * Shows a number picker for the invoice closing day and, on save, stores the day on the card
     * and saves it through saveMonthly before broadcasting the saved card. Save errors are
     * recorded to Crashlytics and shown in an alert.
     */
    public void editClosingDay(final CartaoCredito card) {
        AttachViewDialogBuilder dialogBuilder = new AttachViewDialogBuilder(getContext(),
                R.layout.dialog_alterar_dia_fechamento_fatura,
                getContext().getString(R.string.fechamento_fatura),
                getContext().getString(R.string.digite_dia_fechamento_mes,
                        DateUtils.formatMonthLabel(getOnCartaoCreditoListener().getCurrentDate()).toLowerCase()),
                getContext().getString(R.string.btn_save), getContext().getString(R.string.btn_cancel), false);
        final NumberPicker picker = (NumberPicker) dialogBuilder.findViewInContent(R.id.numberPickerDiaFechamento);
        picker.setMaxValue(31);
        picker.setMinValue(1);
        // The bounds are set before the value, so the card's day is checked against the 1 to 31
        // range.
        picker.setValue(card.getDiaFechamentoFatura());
        dialogBuilder.setClickListener(new CustomDialog.ClickListener() {
            @Override
            public boolean onPositiveClick() {
                card.setDiaFechamentoFatura(picker.getValue());
                try {
                    CartoesCredito cartoesCredito = new CartoesCredito();
                    // The save uses the first day of the card's invoice month, so an invoice month
                    // dated 15 March saves from 1 March.
                    cartoesCredito.saveMonthly(card, card.getMesFatura().withDayOfMonth(1), false);
                    cartoesCredito.dispose();
                    BroadcastManager.getInstance().sendCreditCardSaved(card);
                    Toast.makeText(getContext(), R.string.operacao_sucesso, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.error), e.getMessage());
                }
                return false;
            }

            @Override
            public boolean onNegativeClick() {
                return false;
            }
        });
        dialogBuilder.getDialog().show();
    }

    @SuppressLint("SetTextI18n")
    public void bind(final CartaoCredito cartao, final int index, final OnCartaoCreditoListener listener) {
        // Stores the card and index through the parent class before the listener is set; the
        // listener is then set ahead of any handler that reads it.
        super.setItem(cartao, index);
        setOnCartaoCreditoListener(listener);

        extratoView.setOnClickListener(v -> openExtrato(cartao, v));
        // New receivers are made on each bind so results come back to this row with its current
        // card.
        pagarFaturaReceiver = new ResultReceiverIon((receiverIon, resultCode, resultData, isValidResult) -> onPagarFaturaResult(receiverIon, resultCode, resultData, isValidResult));
        reajustarReceiver = new ResultReceiverIon((receiverIon, resultCode, resultData, isValidResult) -> onReajustarResult(receiverIon, resultCode, resultData, isValidResult));

        // Dialogs that survive recreation are found by tag and given the new receiver. The tag is
        // the same for every row, so the dialog's receiver ends up on whichever row bound last.
        dialogPagarFatura = (DialogPagarFatura) getOnCartaoCreditoListener().getFragmentManager().findFragmentByTag("pagar_fatura");
        if (dialogPagarFatura != null) {
            dialogPagarFatura.setResultReceiver(pagarFaturaReceiver);
        }

        reajustarDialog = (ReajustarFaturaDialog) getOnCartaoCreditoListener().getFragmentManager().findFragmentByTag("reajustar_fatura");
        if (reajustarDialog != null) {
            reajustarDialog.setResultReceiver(reajustarReceiver);
        }

        // The status pill shows the premium-only label at 12sp in the blue accent when
        // isFaturaFechada() is true; otherwise it shows closed or open at 10sp in the expense or
        // income accent.
        if (cartao.isFaturaFechada()) {
            statusText.setPadding(16, 4, 16, 4);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            statusText.setText(R.string.somente_premium);
            int corBase = ThemeApplication.getThemeColor(getContext(), R.attr.blueAccent);
            // The pill's rounded background uses raw pixel values: a corner radius of 24 and a
            // 1-pixel stroke in the base colour. The fill is the colour lightened by 0.9 on light
            // themes or set to 0.1 alpha on dark ones.
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.RECTANGLE);
            bg.setCornerRadius(24f);
            bg.setStroke(1, corBase);
            bg.setColor(ThemeApplication.isLightTheme() ? ColorUtil.lighten(corBase, 0.9f) : ColorUtil.withAlpha(corBase, 0.1f));
            statusText.setTextColor(corBase);
            ViewCompat.setBackground(statusText, bg);
        } else {
            statusText.setPadding(16, 4, 16, 4);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            statusText.setText(cartao.isFechada() ? R.string.fechada : R.string.aberta);
            int corBase = ThemeApplication.getThemeColor(getContext(), cartao.isFechada() ? R.attr.despesasColorAccent : R.attr.receitasColorAccent);
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.RECTANGLE);
            bg.setCornerRadius(24f);
            bg.setStroke(1, corBase);
            bg.setColor(ThemeApplication.isLightTheme() ? ColorUtil.lighten(corBase, 0.9f) : ColorUtil.withAlpha(corBase, 0.1f));
            statusText.setTextColor(corBase);
            ViewCompat.setBackground(statusText, bg);
        }

        // Both amounts at exactly 0.0 leave nothing to pay or reopen, so the button is disabled
        // and no click listener is set in this branch.
        if (cartao.getValorFatura() == 0.0 && cartao.getValorPago() == 0.0) {
            payButton.setEnabled(false);
            reopenRow.setVisibility(View.GONE);
            payButton.setText(R.string.pagar_fatura);
            payButton.setTextColor(ThemeApplication.getThemeColor(getContext(), R.attr.textColorNeutral));
        } else {
            payButton.setEnabled(true);
            payButton.setVisibility(View.VISIBLE);

            // In reopen mode the reopen row appears only when the invoice amount is not zero; a
            // row with a payment but a zero invoice keeps it hidden.
            if (cartao.isFaturaNaoPaga()) {
                payButton.setTextColor(ThemeApplication.getThemeColor(getContext(), R.attr.blueAccent));
                payButton.setText(R.string.reabrir_fatura);
                if (cartao.getValorFatura() != 0.0) {
                    reopenRow.setVisibility(View.VISIBLE);
                } else {
                    reopenRow.setVisibility(View.GONE);
                }
            } else {
                payButton.setText(R.string.pagar_fatura);
                reopenRow.setVisibility(View.GONE);
                payButton.setTextColor(ThemeApplication.getThemeColor(getContext(), R.attr.blueAccent));
            }
            payButton.setOnClickListener(v -> payOrReopenFatura(cartao, v));
        }

        // Brings the chevron and details in line with the expanded flag, which may have been
        // restored from instance state or kept from a previous card.
        if (expanded) {
            expandIcon.setIcon(MaterialDrawableBuilder.IconValue.CHEVRON_UP);
        } else {
            expandIcon.setIcon(MaterialDrawableBuilder.IconValue.CHEVRON_DOWN);
        }
        detailsView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        expandIcon.setOnClickListener(this::toggleExpanded);

        // The title shows the card's due date, while dueDateText shows the current invoice date,
        // both upper-cased.
        titleText.setText(DateUtils.formatDayMonth(cartao.getDataVencimento()).toUpperCase());
        dueDateText.setText(DateUtils.formatDayMonth(cartao.getDataFaturaAtual()).toUpperCase());

        // When the due date was changed, the original date is shown with a strike-through next to
        // the new one.
        if (cartao.isVencimentoAlterado()) {
            oldDateText.setVisibility(View.VISIBLE);
            oldDateText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            oldDateText.setText(DateUtils.formatDayMonth(cartao.getVencimentoOriginal()).toUpperCase());
        } else {
            oldDateText.setVisibility(View.GONE);
        }

        nameText.setText(UIUtils.formatDescription(cartao.getNome()));
        // A circle image id of -1 means there is none, so the plain icon is shown and the circle
        // image is hidden.
        if (cartao.getCircleImageId() == -1) {
            iconImage.setImageResource(cartao.getImageId());
            iconImage.setVisibility(View.VISIBLE);
            cardImage.setVisibility(View.GONE);
        } else {
            cardImage.setImageResource(cartao.getCircleImageId());
            cardImage.setVisibility(View.VISIBLE);
            iconImage.setVisibility(View.GONE);
        }

        limitText.setText(UIUtils.formatDescription(NumberUtil.formatCurrency(cartao.getLimite())));
        faturaValueText.setText(NumberUtil.formatCurrency(cartao.getValorUtilizado()));
        availableText.setText(UIUtils.formatDescription(NumberUtil.formatCurrency(cartao.getLimiteDisponivel())));

        // Colours the available limit by its sign: negative, positive, or the primary text colour
        // at exactly zero.
        if (cartao.getLimiteDisponivel() < 0) {
            availableText.setTextColor(ThemeApplication.getThemeColor(getContext(), R.attr.textColorNegative));
        } else if (cartao.getLimiteDisponivel() > 0) {
            availableText.setTextColor(ThemeApplication.getThemeColor(getContext(), R.attr.faturaPagaColor));
        } else {
            availableText.setTextColor(ThemeApplication.getThemeColor(getContext(), R.attr.primaryTextColor));
        }

        // A positive invoice is shown in the current-invoice colour when it is open or
        // isFaturaNaoPaga() is true, and in the expense accent when it is closed otherwise; zero
        // or less uses the primary colour.
        if (cartao.getValorFatura() > 0) {
            if (!cartao.isFechada() || cartao.isFaturaNaoPaga()) {
                balanceText.setTextColor(ThemeApplication.getThemeColor(getContext(), R.attr.faturaAtualColor));
            } else {
                balanceText.setTextColor(ThemeApplication.getThemeColor(getContext(), R.attr.despesasColorAccent));
            }
        } else {
            balanceText.setTextColor(ThemeApplication.getThemeColor(getContext(), R.attr.primaryTextColor));
        }

        balanceText.setText(NumberUtil.formatCurrency(cartao.getValorFatura()));

        // The account line shows whenever an account is set, unless interest and charges are both
        // nonzero and paid differs from the invoice. For example, interest 5, charges 2, paid 100
        // and invoice 107 also require isFaturaNaoPaga() to be true.
        boolean hasPag = cartao.getConta() != null;
        if (cartao.getJuros() != 0.0 && cartao.getEncargos() != 0.0 && cartao.getValorPago() != cartao.getValorFatura()) {
            hasPag = cartao.isFaturaNaoPaga() && cartao.getConta() != null;
        }
        // Exact double comparison: the paid row is hidden when paid equals the invoice, including
        // when both are 0.0.
        if (cartao.getValorFatura() == cartao.getValorPago()) {
            paidRow.setVisibility(View.GONE);
        } else {
            paidRow.setVisibility(View.VISIBLE);
            paidText.setText(NumberUtil.formatCurrency(cartao.getValorPago()));
        }

        if (cartao.getEncargos() > 0) {
            chargesRow.setVisibility(View.VISIBLE);
            chargesText.setText(NumberUtil.formatCurrency(cartao.getEncargos()));
        } else {
            chargesRow.setVisibility(View.GONE);
        }

        if (cartao.getJuros() > 0) {
            interestRow.setVisibility(View.VISIBLE);
            interestText.setText(NumberUtil.formatCurrency(cartao.getJuros()));
        } else {
            interestRow.setVisibility(View.GONE);
        }

        // The text is cleared when there is no account, so the note check below starts from an
        // empty line.
        if (hasPag) {
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(cartao.getConta().getDescricao());
        } else {
            infoText.setVisibility(View.GONE);
            infoText.setText("");
        }

        // The note is appended after the account with a bullet, giving for example "Main account
        // •  note"; without an account line, the note alone is shown.
        if (!TextUtils.isEmpty(cartao.getObservacao())) {
            infoText.setVisibility(View.VISIBLE);
            if (infoText.getText().length() == 0) {
                infoText.setText(cartao.getObservacao());
            } else {
                infoText.setText(infoText.getText().toString() + "  •  " + cartao.getObservacao());
            }
        }

        // A card deleted as of the listener's date shows the deleted banner and offers restore in
        // place of delete.
        if (cartao.isExcluido(getOnCartaoCreditoListener().getCurrentDate().toDate())) {
            deletedView.setVisibility(View.VISIBLE);
            menuButton.findMenuItem(R.id.excluir).setVisible(false);
            menuButton.findMenuItem(R.id.restaurar).setVisible(true);
        } else {
            menuButton.findMenuItem(R.id.restaurar).setVisible(false);
            menuButton.findMenuItem(R.id.excluir).setVisible(true);
            deletedView.setVisibility(View.GONE);
        }

        // Editing the closing day is offered only when getDiaFechamentoMensal() returns -1.
        menuButton.findMenuItem(R.id.editar_dia_fechamento).setVisible(cartao.getDiaFechamentoMensal() == -1);
        menuButton.setOnMenuItemClickListener(item -> onMenuItemClick(cartao, item));

        addButton.setOnClickListener(v -> showAddMenu(cartao, v));

        // The name turns negative at zero available limit too, unlike the available text, which
        // uses the primary colour at exactly zero.
        if (cartao.getLimiteDisponivel() <= 0) {
            nameText.setTextColor(ThemeApplication.getThemeColor(getContext(), R.attr.textColorNegative));
        } else {
            nameText.setTextColor(ThemeApplication.getThemeColor(getContext(), R.attr.primaryTextColor));
        }

        // The attachment link needs a non-empty drive id and isFaturaNaoPaga() to be true;
        // otherwise it is hidden and keeps any listener from before.
        if (!TextUtils.isEmpty(cartao.getDriveId()) && cartao.isFaturaNaoPaga()) {
            attachmentView.setVisibility(View.VISIBLE);
            attachmentView.setOnClickListener(v -> openAttachment(cartao, v));

        } else {
            attachmentView.setVisibility(View.GONE);
        }
    }

    public OnCartaoCreditoListener getOnCartaoCreditoListener() {
        return onCartaoCreditoListener;
    }

    public void setOnCartaoCreditoListener(OnCartaoCreditoListener onCartaoCreditoListener) {
        this.onCartaoCreditoListener = onCartaoCreditoListener;
    }

    public CartaoCreditoRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CartaoCreditoRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Callbacks and context the row needs from its host: payment, adjustment and refund actions,
     * plus the fragment manager for dialogs and the reference date for menus and deletion checks.
     */
    public interface OnCartaoCreditoListener {
        /**
         * Serves both paying and reopening; reopen calls come from reopenFatura with a null date
         * and zero amounts, and the last flag is false for payments or the reopen checkbox state
         * otherwise.
         */
        void onPagarFatura(CartaoCreditoRowView cartaoCreditoRowView, CartaoCredito cartao, LocalDate dataPagamento, Conta conta, double valorOriginal, double encargos, String observacao, String anexo, boolean manterContaFatura, boolean moverSaldo, boolean reabrir);

        void onReajustarFatura(CartaoCreditoRowView cartaoCreditoRowView, CartaoCredito cartao, double valor, String observacao, Conta conta);

        void onEstorno(CartaoCreditoRowView cartaoCreditoRowView, CartaoCredito cartao);

        /**
         * Used to show every dialog and to find the tagged payment and adjustment dialogs again
         * during bind.
         */
        FragmentManager getFragmentManager();

        /**
         * Reference date for archiving, the deletion check, the edit screen and the closing-day
         * prompt; the add-expense flow uses today's date instead.
         */
        LocalDate getCurrentDate();
    }
}
