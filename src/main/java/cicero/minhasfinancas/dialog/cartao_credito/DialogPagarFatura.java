/*
 * Runs a two-step bottom sheet for paying a credit-card invoice. The first step takes the amount,
 * and the second takes the date, account, charges, notes and an optional attachment. The card
 * passed in the arguments is reloaded on a worker thread, and the views are then rebuilt on the
 * main handler. Which step is showing is read from the visibility of the value panel, and the
 * dialog buttons move between the steps. On final confirmation the answers are packed into a
 * bundle, stored in the fragment arguments under "result_receiver_data_key", and the base class is
 * called. Attachments come from the camera, the gallery or a PDF, and each new one replaces the
 * previous one.
 */
package cicero.minhasfinancas.dialog.cartao_credito;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.contas.ContaSpinnerAdaper;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.manager.AppDirectoryManager;
import cicero.minhasfinancas.manager.android_permissions.AndroidPermissionsManager;
import cicero.minhasfinancas.util.FileUtils;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.IntentUtils;
import cicero.minhasfinancas.util.MagicalCameraMF;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.ResultReceiverIon;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.AttachmentsUtil;
import cicero.minhasfinancas.views.MfEditText;
import cicero.minhasfinancas.views.NotificationView;
import cicero.minhasfinancas.views.util.SpinnerManager;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.edwardvanraak.materialbarcodescanner.MagicalCamera;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptOptions;

/**
 * The current step is never stored in a field: isValueStepVisible reads it from
 * paymentValueContent's visibility, and togglePaymentStep changes that visibility.
 */
public class DialogPagarFatura extends BottomSheetDialogFragmentBase {

    /**
     * Starts as the copy from the arguments and is replaced by a fresh database copy in
     * loadCardFromDatabase; most methods dereference it without a null check.
     */
    private CartaoCredito card;
    private MfEditText paymentValueEditText;
    private EditText paymentDateEdit;
    private View paymentValueContent;
    private View finishContent;
    private MfEditText amountEditText;
    private TextView invoiceInfoText;
    private View earlierPaymentNotice;
    private View payingLabel;
    private MfEditText chargesEditText;
    private SpinnerManager<Conta> accountSpinner;
    private CheckBox keepAccountCheck;
    private CheckBox moveRemainderCheck;
    private MfEditText obsEditText;
    /**
     * Defaults to today and changes only through the date picker or resetToDueDate; it is sent as
     * "data_pag".
     */
    private LocalDate paymentDate = LocalDate.now();
    private NotificationView attachmentNotification;
    private View attachButton;
    private TextView pdfNameText;
    private View pdfContent;
    private View imageContent;
    private TextView imagePathText;
    private ImageView imagePreview;
    /**
     * Holds the last photo taken; a non-null bitmap counts as an image attachment while the image
     * panel is visible.
     */
    private MagicalCameraMF cameraHelper;
    /**
     * Set just before startCreateFile so onFileCreated knows what kind of file arrived; both flags
     * are cleared when file creation is cancelled.
     */
    private boolean pickingPdf;
    private boolean pickingImage;
    /**
     * At most one of pdfFile and imageFile is non-null after a pick, because each branch of
     * onFileCreated clears the other.
     */
    private DocumentFile pdfFile;
    private DocumentFile imageFile;

    /**
     * Lets the user tap the amount summary to switch steps, the same as the buttons do.
     */
    private void onPaymentValueClicked(View view) {
        togglePaymentStep();
    }

    /**
     * Returns true only for the three attachment actions. If camera permission is missing, the
     * request is posted and the camera is not launched in this call.
     */
    private boolean onAttachmentMenuItemClicked(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_camera: {

                if (!AndroidPermissionsManager.getInstance().isPermissionGranted(Manifest.permission.CAMERA)) {
                    AndroidPermissionsManager.getInstance().postSinglePermissionRequest(Manifest.permission.CAMERA, R.string.motivo_permissao_camera);
                } else {
                    cameraHelper.launchCamera();
                }

                return true;
            }

            case R.id.action_galeria: {

                // The flag must be set before the picker starts, because the result arrives later
                // in onFileCreated with no other hint of its kind.
                pickingImage = true;
                startCreateFile("image/*", null);
                return true;
            }

            case R.id.action_pdf: {
                pickingPdf = true;
                startCreateFile(null, "pdf");
                return true;
            }
        }

        return false;
    }

    private void showAttachmentMenu(View view) {

        Context context = getContext();

        // Returns without showing a menu when the fragment is no longer attached.
        if (context == null) {
            return;
        }

        PopupMenu popup = new PopupMenu(getContext(), view);
        popup.inflate(R.menu.attachment_options);
        popup.setOnMenuItemClickListener(item -> {
            return onAttachmentMenuItemClicked(item);
        });
        popup.show();
    }

    /**
     * Hides the attachment notice as well, since without the file hasAttachment is false.
     */
    private void removePdf(View view) {

        pdfFile = null;
        pdfContent.setVisibility(View.GONE);
        attachmentNotification.setVisibility(View.GONE);
    }

    private void removeImage(View view) {

        imageFile = null;
        imageContent.setVisibility(View.GONE);
        attachmentNotification.setVisibility(View.GONE);
    }

    /**
     * Does nothing when no PDF is held; the panel click listener is attached even while the panel
     * is hidden.
     */
    private void openPdf(View view) {
        if (pdfFile != null) {
            IntentUtils.openDocumentFile(getActivity(), pdfFile);
        }
    }

    private void openImage(View view) {
        if (imageFile != null) {
            IntentUtils.openDocumentFile(getActivity(), imageFile);
        }
    }

    /**
     * Creates a new instance of 'DialogPagarFatura'.
     *
     * @param card               The card to use.
     * @param resultReceiverIon  The result receiver.
     * @return  The created dialog.
     */
    public static DialogPagarFatura newInstance(CartaoCredito card, ResultReceiverIon resultReceiverIon) {

        // The layout and button labels go to the base arguments; the card is stored under
        // "cartao", which onCustomViewReady reads back.
        Bundle args = BottomSheetDialogFragmentBase.createArguments(-1, -1, R.layout.dialog_pagar_fatura, R.string.continuar,
                R.string.cancelar, resultReceiverIon);
        args.putSerializable("cartao", card);

        DialogPagarFatura dialog = new DialogPagarFatura();
        dialog.setArguments(args);
        // Non-cancelable, so back presses and outside taps do not dismiss the sheet; the buttons
        // control leaving it.
        dialog.setCancelable(false);
        return dialog;
    }

    private void onDatePicked(DatePicker datePicker, int year, int month, int day) {

        // DatePicker months are zero-based and Joda months are one-based, so picker month 0
        // becomes month 1.
        paymentDate = new LocalDate(year, month + 1, day);

        DateUtils.setRelativeDateText(paymentDateEdit, paymentDate.toDate(), false);
    }

    private void resetToDueDate(DialogInterface dialog, int which) {
        // Used by the OK button of the alert in isPositiveBlocked. It moves the payment date to
        // the card's last invoice date so the month check passes on the next try.
        paymentDate = LocalDate.fromDateFields(card.getDataUltimaFatura());
        DateUtils.setRelativeDateText(paymentDateEdit, paymentDate.toDate(), false);
    }

    /**
     * Called whenever the amount changes. Example with 500 open: 600 turns the text to the accent
     * colour and shows only the invoice line; 200 shows the invoice line plus a remainder of 300;
     * 0 shows only the invoice line; exactly 500 hides the text.
     */
    private void updateInvoiceInfo(MfEditText editText, double value) {

        if (value > card.getValorEmAberto()) {
            amountEditText.setTextColor(ThemeApplication.getAttrColor(getContext(), R.attr.despesasColorAccent));
        } else {
            amountEditText.setTextColor(ThemeApplication.getAttrColor(getContext(), R.attr.primaryTextColor));
        }

        // Exact double comparison, so only an amount identical to the open amount counts as full
        // payment.
        if (value == card.getValorEmAberto()) {
            invoiceInfoText.setVisibility(View.GONE);
            return;
        }

        invoiceInfoText.setVisibility(View.VISIBLE);
        String value_str = getString(R.string.fatura) + ": " +
                NumberUtil.formatCurrency(card.getValorEmAberto()) + "\n";

        // The remainder line appears only for a partial payment strictly between zero and the open
        // amount.
        if (value > 0.0 && value < card.getValorEmAberto()) {

            value_str += getString(R.string.restante_fatura) + ": " +
                    NumberUtil.formatCurrency(card.getValorEmAberto() - value);
        }

        invoiceInfoText.setText(value_str);
    }

    /**
     * The keep-account checkbox only makes sense when the chosen account differs from the one
     * linked to the card, so it is hidden otherwise.
     */
    private void onAccountSelected(int index, Conta conta) {

        if (conta.equals(card.getConta())) {
            keepAccountCheck.setVisibility(View.GONE);
        } else {
            keepAccountCheck.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the main thread after the card has been reloaded; it refreshes the header and
     * prefills the amount with the open value.
     */
    private void setupPaymentViews() {

        updateCardHeader();
        amountEditText.setText(NumberUtil.formatCurrency(card.getValorEmAberto()));

        // Nothing is left to pay, so the amount step is skipped and the sheet goes straight to the
        // final step.
        if (card.getValorEmAberto() == 0.0) {

            earlierPaymentNotice.setVisibility(View.VISIBLE);
            payingLabel.setVisibility(View.GONE);
            paymentValueEditText.setVisibility(View.GONE);
            moveRemainderCheck.setVisibility(View.GONE);
            togglePaymentStep();
            // Must run after togglePaymentStep, which has just set the negative label to "back";
            // with no first step to return to, it becomes cancel again.
            getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.btn_cancel);

        } else {
            earlierPaymentNotice.setVisibility(View.GONE);
        }

        amountEditText.setOnValueChangedListener((editText, value) -> updateInvoiceInfo(editText, value));

        // The charges field exists only for cards with pendencies; otherwise chargesEditText stays
        // null and isPositiveBlocked sends 0.0 as "encargos".
        if (card.isComPendencia()) {
            findCustomView(R.id.linearEncargos).setVisibility(View.VISIBLE);
            chargesEditText = findCustomView(R.id.txtEncargos);
        }

        // Created only here, so accountSpinner is null until the reload finishes;
        // isPositiveBlocked checks for that.
        accountSpinner = new SpinnerManager<>(findCustomView(R.id.spinnerConta));

        BaseLoaderAdapter<Conta, FiltroConta> adapter = new ContaSpinnerAdaper(getActivity(), LoaderManager.getInstance(this), 0);
        accountSpinner.setAdapter(adapter);
        accountSpinner.setListener(this::onAccountSelected);
        // Once the accounts have loaded, the card's own account is selected, or else the profile's
        // default account.
        adapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroConta>() {

            private void setSpinnerAccount(Conta account) {

                // Pre-select the account.
                accountSpinner.selectItem(account);
            }

            // Runs on a worker thread. It looks up the default account for the card's profile
            // using the current date and disposes the repository before posting the selection back
            // to the main handler, where spinner views can be touched.
            private void loadDefaultAccount() {

                Contas accountRepo = new Contas();
                Date dueDate = new Date();
                Conta account = accountRepo.findContaPadrao(card.getProfileId(), dueDate);
                accountRepo.dispose();

                App.getInstance().getHandler().post(() -> setSpinnerAccount(account));
            }

            @Override
            public void onDataLoaded() {

                YoYo.with(Techniques.FadeIn).playOn(accountSpinner.getSpinner());

                if (card.getConta() == null) {
                    // The default-account query is database work, so it runs off the UI thread;
                    // the known account is selected at once.
                    new Thread(() -> loadDefaultAccount()).start();
                } else {
                    accountSpinner.selectItem(card.getConta());
                }
            }

            @Override
            public void onLoaderReset() {
            }

            @Override
            @NonNull
            public FiltroConta getFilter() {

                // The loaded account list includes favourites.
                FiltroConta filter = new FiltroConta();
                filter.setShowFavorites(true);
                return filter;
            }
        });

        // Loading finishes through onDataLoaded above, which makes the pre-selection.
        adapter.startLoading();
    }

    /**
     * Keeps the database lookup off the UI thread; the result comes back through
     * refreshPaymentViews.
     */
    private void loadCardDataAsync() {

        new Thread(this::loadCardFromDatabase).start();
    }

    /**
     * Copies the amount into the summary field. When it differs from the open value, the
     * move-remainder checkbox and notes appear. With 500 open, 0 shows the box checked and
     * disabled so the whole balance moves; 200 leaves the box enabled with the user's choice; 500
     * hides both.
     */
    private void updateMoveRemainderVisibility() {

        paymentValueEditText.setValor(amountEditText.getValor());

        if (amountEditText.getValor() != card.getValorEmAberto()) {

            moveRemainderCheck.setVisibility(View.VISIBLE);
            moveRemainderCheck.setEnabled(amountEditText.getValor() != 0);

            if (amountEditText.getValor() == 0) {
                moveRemainderCheck.setChecked(true);
            }

            obsEditText.setVisibility(View.VISIBLE);

        } else {
            moveRemainderCheck.setVisibility(View.GONE);
            obsEditText.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the chosen attachment into the app directory and returns the copy's URI string. It
     * returns null when the fragment is detached, when there is no attachment, or when any step
     * fails.
     */
    private String getAttachmentUri() {

        Context context = getContext();

        if (context == null) {
            return null;
        }

        DocumentFile file;
        // Same image test as the first half of hasAttachment; if it fails but an attachment
        // exists, it must be the PDF.
        boolean isImage = imageContent.getVisibility() == View.VISIBLE &&
                (cameraHelper.getBitmap() != null || imageFile != null);

        if (hasAttachment()) {
            if (isImage) {
                if (imageFile != null) {
                    file = AttachmentsUtil.copyToAppDirectory(getContext(), imageFile);
                } else {

                    // A camera photo has no file yet, so it is first saved as a PNG in the
                    // external files directory under a timestamped name built from the card name,
                    // and then copied like a picked file.
                    String fileName = FileUtils.makeTimestampedName(card.getNome());
                    File temp = FileUtils.saveBitmap(cameraHelper.getBitmap(), Bitmap.CompressFormat.PNG,
                            100, getContext().getExternalFilesDir(null), fileName);

                    // A failed save leaves file null, so null is returned, and isPositiveBlocked
                    // keeps the sheet open because an attachment exists but has no URI.
                    if (temp == null) {
                        Toast.makeText(App.getInstance(), R.string.aviso_erro_salvar_imagem, Toast.LENGTH_LONG).show();
                        file = null;
                    } else {
                        file = AttachmentsUtil.copyToAppDirectory(getContext(), DocumentFile.fromFile(temp));
                    }
                }
            } else {

                // An exception while copying the PDF is shown in a toast, recorded in Crashlytics
                // and turned into a null result.
                try {
                    file = AttachmentsUtil.copyToAppDirectory(getContext(), pdfFile);
                } catch (Exception e) {
                    Toast.makeText(App.getInstance(), R.string.aviso_erro_salvar_imagem, Toast.LENGTH_LONG).show();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return null;
                }
            }
        } else {
            return null;
        }

        // Both a null result and a copy that does not exist on disk yield null.
        if (file != null && file.exists()) {
            return file.getUri().toString();
        } else {
            return null;
        }
    }

    /**
     * Called from the worker thread in loadCardFromDatabase, so view setup is posted to the app's
     * main handler.
     */
    private void refreshPaymentViews() {

        App.getInstance().getHandler().post(this::setupPaymentViews);
    }

    /**
     * The direction comes from the visible step. Forward relabels the buttons to pay/back, slides
     * the final panel in from the right and the value panel out to the left, and sets up the
     * attachment controls. Backward does the mirror image.
     */
    private void togglePaymentStep() {

        if (isValueStepVisible()) {

            getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.pagar);
            getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.voltar);

            Animation toRight = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_to_center);
            toRight.setDuration(500);

            Animation toLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_center_to_left);
            toLeft.setDuration(500);

            // The incoming panel must be visible before its animation starts; the outgoing one is
            // hidden only when its slide ends, so it stays on screen during the 500 ms.
            finishContent.setVisibility(View.VISIBLE);
            finishContent.startAnimation(toRight);

            toLeft.setAnimationListener(createHideOnEndListener(paymentValueContent));
            paymentValueContent.startAnimation(toLeft);

            UIUtils.hideKeyboard(amountEditText);

            // The attachment notice is shown only when an attachment exists and the amount is a
            // partial one.
            attachmentNotification.setVisibility(hasAttachment() && hasCustomValue() ?
                    View.VISIBLE : View.GONE);

            updateMoveRemainderVisibility();
            if (pdfContent.getVisibility() == View.GONE) {
                attachButton.setVisibility(View.VISIBLE);
            }

            // The flag is written before the prompt is built, so the attachment tip appears at
            // most once for these preferences.
            if (!Prefs.getBoolean("tip_anexo_fatura", false)) {
                Prefs.putBoolean("tip_anexo_fatura", true);

                // Show tip
                PromptOptions options = new MaterialTapTargetPrompt.Builder(this, R.style
                        .MaterialTapTargetPromptTheme_Cartoes);
                options.setTarget(attachButton);

                ((MaterialTapTargetPrompt.Builder)options).setPrimaryTextTypeface(FontUtils.getRegularFont(attachButton.getContext()));

                ((MaterialTapTargetPrompt.Builder)options).setPrimaryText(R.string.anexo_fatura);
                ((MaterialTapTargetPrompt.Builder)options).setSecondaryText(R.string.anexo_fatura_tip);
                ((MaterialTapTargetPrompt.Builder)options).show();

            }

        } else {

            getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.continuar);
            getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.btn_cancel);
            attachButton.setVisibility(View.GONE);

            Animation toLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_to_center);
            toLeft.setDuration(500);

            Animation toRight = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_center_to_right);
            toRight.setDuration(500);

            paymentValueContent.startAnimation(toLeft);
            // Made visible here because the earlier forward step set it to GONE at the end of its
            // slide.
            paymentValueContent.setVisibility(View.VISIBLE);

            toRight.setAnimationListener(createHideOnEndListener(finishContent));
            finishContent.startAnimation(toRight);
            amountEditText.requestFocus();
        }
    }

    /**
     * Used by both directions of togglePaymentStep so the outgoing panel becomes GONE only after
     * its slide finishes.
     */
    private Animation.AnimationListener createHideOnEndListener(View view) {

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

    /**
     * Called once with the argument card and again after the reload. A circle image id of -1 means
     * the card has none, so the full card image is shown instead.
     */
    private void updateCardHeader() {

        ImageView imgCartao = findCustomView(R.id.imgCartao);
        ImageView circleLogo = findCustomView(R.id.image);

        int circleId = card.getCircleImageId();

        if (circleId == -1) {
            imgCartao.setImageResource(card.getImageId());
            imgCartao.setVisibility(View.VISIBLE);
            circleLogo.setVisibility(View.GONE);
        } else {
            circleLogo.setImageResource(circleId);
            circleLogo.setVisibility(View.VISIBLE);
            imgCartao.setVisibility(View.GONE);
        }

        TextView txtDescricao = findCustomView(R.id.txtDescricaoRow);
        txtDescricao.setText(card.getNome());
    }

    /**
     * A file or photo counts only while its panel is visible; the remove buttons and the pick
     * handlers hide a panel, which takes its attachment out of the count.
     */
    private boolean hasAttachment() {

        return (imageContent.getVisibility() == View.VISIBLE &&
                (cameraHelper.getBitmap() != null || imageFile != null)) ||
                (pdfContent.getVisibility() == View.VISIBLE && pdfFile != null);
    }

    private boolean isValueStepVisible() {
        return paymentValueContent.getVisibility() == View.VISIBLE;
    }

    /**
     * Exact comparison: any amount not equal to the open value, including 0, counts as custom.
     * False while the card is null.
     */
    private boolean hasCustomValue() {
        return card != null && amountEditText.getValor() != card.getValorEmAberto();
    }

    /**
     * Runs on a worker thread. It re-fetches the card by id and last invoice date, keeps the
     * argument copy when the lookup returns null, and closes the sheet if there is no card at all.
     */
    private void loadCardFromDatabase() {

        if (card != null) {
            CartoesCredito cartoes = new CartoesCredito();
            CartaoCredito refreshed = cartoes.findById(card.getEntityId(), card.getDataUltimaFatura());
            cartoes.dispose();
            if (refreshed != null) {
                card = refreshed;
            }
        }

        if (card == null) {
            dismissAllowingStateLoss();
            if (getActivity() != null) {
                // Toasts need the UI thread; the dialog is dismissed first, with state loss
                // allowed because this runs off the UI thread at an arbitrary time.
                getActivity().runOnUiThread(this::showCardNotFound);
            }
            return;
        }

        // For an invoice not flagged as unpaid, the first expense listed for the invoice month is
        // attached to the card; an empty list leaves the card unchanged.
        if (!card.isFaturaNaoPaga()) {

            LocalDate localDate = DateUtils.toLocalDate(card.getDataUltimaFatura());
            Despesas associatedExpenses = new Despesas();
            List<Despesa> despesas = associatedExpenses.listByFatura(card.getEntityId(),
                    localDate);

            if (!despesas.isEmpty()) {
                card.setDespesaAssociada(despesas.get(0));
            }

            associatedExpenses.dispose();
        }

        // Posted only on the path where a card exists, so setupPaymentViews never sees a null card
        // from here.
        refreshPaymentViews();
    }

    private void showCardNotFound() {
        Toast.makeText(getActivity(), "Credit card not found", Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles two requests. The document-tree result sets the app's default folder. A successful
     * photo replaces any picked file or PDF with the camera bitmap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == MagicalCameraMF.OPEN_DOCUMENT_REQUEST) {
            Uri uri = FileUtils.getResultUri(requestCode, resultCode, data, MagicalCameraMF.OPEN_DOCUMENT_REQUEST);
            if (uri != null) {
                Prefs.putBoolean("definir_pasta_padrao", true);
                AppDirectoryManager.getInstance().setDefaultDirectory(uri, data);
                Toast.makeText(getContext(), getString(R.string.pasta_padrao_definida_com_sucesso), Toast.LENGTH_SHORT).show();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == MagicalCamera.TAKE_PHOTO) {

            try {
                cameraHelper.handleActivityResult(requestCode, resultCode, data, false);
                pdfContent.setVisibility(View.GONE);
                imageContent.setVisibility(View.GONE);
                // Both file references are cleared, so hasAttachment and getAttachmentUri treat
                // the camera bitmap as the attachment.
                imageFile = null;
                pdfFile = null;
                imageContent.setVisibility(View.VISIBLE);

                imagePreview.setImageBitmap(cameraHelper.getBitmap());
                // Unlike togglePaymentStep, this checks only for a partial amount, since a photo
                // has just been set.
                attachmentNotification.setVisibility(!hasCustomValue() ? View.GONE : View.VISIBLE);

                // A bitmap has no file name, so the card name is shown; getAttachmentUri also
                // names the saved PNG after the card.
                imagePathText.setText(card.getNome());

            } catch (Exception e) {
                // A failed photo result is recorded in Crashlytics and passed to
                // createWithOkButton with an error message; the earlier attachment state has
                // already been cleared by then.
                FirebaseCrashlytics.getInstance().recordException(e);
                AlertDialog.createWithOkButton(getContext(), getString(R.string.error), getString(R.string.erro_selecionar_imagem));
            }
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onCustomViewReady(View view, Bundle args) {
        // Binds the views and wires their listeners, seeds the date picker, draws the header from
        // the argument card and then starts the reload, so every field exists before
        // setupPaymentViews runs.
        super.onCustomViewReady(view, args);

        cameraHelper = new MagicalCameraMF(getActivity(), 1000);

        // Read before updateCardHeader and loadCardDataAsync, both of which dereference it.
        card = (CartaoCredito) args.get("cartao");
        ((TextView) findCustomView(R.id.txtQuantoQuerPagar)).setText(Html.fromHtml(getString(R.string.quanto_voce_quer_pagar)));
        paymentDateEdit = findCustomView(R.id.txtDataPagamento);
        paymentValueContent = findCustomView(R.id.contentValorPagamento);
        finishContent = findCustomView(R.id.contentFinalizar);
        paymentValueEditText = findCustomView(R.id.editTextValorPagamento);
        paymentValueEditText.setOnClickListener(this::onPaymentValueClicked);
        amountEditText = findCustomView(R.id.editTextValor);
        invoiceInfoText = findCustomView(R.id.txtDadosFaturaAtual);
        earlierPaymentNotice = findCustomView(R.id.notificationEfetivarPagAnt);
        payingLabel = findCustomView(R.id.labelVocePagando);
        keepAccountCheck = findCustomView(R.id.checkManterConta);
        attachmentNotification = findCustomView(R.id.notificationAnexo);
        attachButton = findCustomView(R.id.buttonAttach);
        pdfContent = findCustomView(R.id.linearContentPDF);
        pdfNameText = findCustomView(R.id.textViewPDF);

        View btnRemoverPDF = findCustomView(R.id.buttonRemoverPDF);
        View btnRemoverIMG = findCustomView(R.id.buttonRemoverImagem);
        imagePathText = findCustomView(R.id.textViewImagemPath);
        imagePreview = findCustomView(R.id.imageCircle);
        imageContent = findCustomView(R.id.linearContentImagem);

        // Defaults to checked when the preference has never been saved; isPositiveBlocked writes
        // it back on every confirmation.
        keepAccountCheck.setChecked(Prefs.getBoolean("manter_conta_fatura", true));
        attachButton.setVisibility(View.GONE);
        attachmentNotification.setVisibility(View.GONE);
        attachButton.setOnClickListener(this::showAttachmentMenu);
        btnRemoverPDF.setOnClickListener(this::removePdf);
        btnRemoverIMG.setOnClickListener(this::removeImage);

        // In the dark theme both attachment panels have their backgrounds tinted with the dark
        // background colour.
        if (ThemeApplication.isDarkTheme()) {
            pdfContent.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.background_dark), PorterDuff.Mode.SRC_IN);
            imageContent.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.background_dark), PorterDuff.Mode.SRC_IN);
        }

        pdfContent.setOnClickListener(this::openPdf);
        imageContent.setOnClickListener(this::openImage);

        // Payment view
        finishContent.setVisibility(View.GONE);
        paymentValueContent.setVisibility(View.VISIBLE);
        DateUtils.setRelativeDateText(paymentDateEdit, paymentDate.toDate(), false);
        // The picker is seeded from paymentDate, today at this point, with the month converted
        // back to zero-based.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), (datePicker, year, month, day) -> {
            onDatePicked(datePicker, year, month, day);
        },
                paymentDate.getYear(), paymentDate.getMonthOfYear() - 1, paymentDate.getDayOfMonth());
        paymentDateEdit.setOnClickListener(view1 -> datePickerDialog.show());
        moveRemainderCheck = findCustomView(R.id.checkMoverRestanteProximaFatura);
        obsEditText = findCustomView(R.id.txtObs);

        // Stays hidden until updateMoveRemainderVisibility decides, on the forward step.
        moveRemainderCheck.setVisibility(View.GONE);

        updateCardHeader();
        // Started last so the worker-thread result never reaches views that are not yet bound.
        loadCardDataAsync();
    }

    /**
     * On the final step with money owed, the negative button acts as "back": it returns to the
     * amount step and blocks dismissal. With nothing owed, there is no first step, so the base
     * behaviour applies.
     */
    @Override
    public boolean isNegativeBlocked() {

        if (card.getValorEmAberto() != 0.0 && !isValueStepVisible()) {
            togglePaymentStep();
            return true;
        }

        UIUtils.hideKeyboard(amountEditText);
        return super.isNegativeBlocked();
    }

    /**
     * The PDF flag is checked first. The picked file becomes the only attachment, its panel is
     * shown and the other panel is hidden; only the flag that was consumed is reset.
     */
    @Override
    protected void onFileCreated(DocumentFile file) {
        super.onFileCreated(file);
        if (pickingPdf) {
            pickingPdf = false;
            imageFile = null;
            pdfFile = file;
            pdfContent.setVisibility(View.VISIBLE);
            imageContent.setVisibility(View.GONE);
            pdfNameText.setText(pdfFile.getName());
        } else {
            if (pickingImage) {
                pickingImage = false;
                pdfFile = null;
                imageFile = file;

                imageContent.setVisibility(View.VISIBLE);
                pdfContent.setVisibility(View.GONE);

                // The gallery image is loaded into the preview asynchronously from its URI.
                Glide.with(getActivity())
                        .load(imageFile.getUri())
                        .into(imagePreview);

                imagePathText.setText(imageFile.getName());
            }
        }
    }

    @Override
    protected void onFileCreationCancelled() {
        super.onFileCreationCancelled();
        // Both flags are cleared so a later result is not taken as the wrong kind.
        pickingImage = false;
        pickingPdf = false;
    }

    /**
     * On the amount step it only validates and moves forward, always blocking dismissal. On the
     * final step it copies the attachment, checks the date rules, builds the result bundle and
     * then lets the base class decide.
     */
    @Override
    public boolean isPositiveBlocked() {

        if (isValueStepVisible()) {
            // A custom amount must be below the open value. With 500 open, 600 is rejected with an
            // error and 500 is accepted as a full payment.
            if (hasCustomValue() && amountEditText.getValor() >= card.getValorEmAberto()) {
                amountEditText.setError(getString(R.string.wrn_valor_pago_menor_fatura));
                return true;
            }

            togglePaymentStep();
            return true;
        }

        String uri = getAttachmentUri();

        // An attachment that failed to copy blocks confirmation; the failure was already reported
        // by getAttachmentUri.
        if (hasAttachment() && TextUtils.isEmpty(uri)) {
            return true;
        }

        boolean move = moveRemainderCheck.getVisibility() == View.VISIBLE && moveRemainderCheck.isChecked();

        // withDayOfMonth(1) compares only year and month, so the 3rd and the 28th of the invoice
        // month both pass. Moving the remainder with a date in another month is refused, and the
        // alert offers to reset the date.
        if (move && !paymentDate.withDayOfMonth(1).isEqual(card.getLocalDataUltimaFatura().withDayOfMonth(1))) {

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            builder.setTitle(R.string.data_pagar);
            builder.setMessage(getString(R.string.mensagem_data_pag_mover_restante));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, (dialog, which) -> resetToDueDate(dialog, which));
            builder.show();
            return true;
        }

        Bundle data = new Bundle();
        // Recuperando conta escolhida pelo usuário.
        if (accountSpinner != null) {
            // accountSpinner is null when the card reload has not finished, and "conta" is then
            // sent as null.
            data.putSerializable("conta", accountSpinner.getSelectedItem());
        } else {
            data.putSerializable("conta", null);
        }

        data.putSerializable("cartao", card);
        // Defaults to empty and is overwritten only for a custom amount, where the notes field is
        // visible.
        data.putString("obs", "");
        data.putString("anexo", uri);
        data.putBoolean("mover_restante", move);

        if (hasCustomValue()) {

            // Checked again because the amount step may have been skipped, for example when
            // nothing was owed.
            if (amountEditText.getValor() >= card.getValorEmAberto()) {
                amountEditText.setError(getString(R.string.wrn_valor_pago_menor_fatura));
                return true;
            }

            data.putDouble("valor", amountEditText.getValor());
            data.putString("obs", obsEditText.getText().toString());
        } else {
            // For a full payment, the value sent is the open amount when the date falls outside
            // the invoice month and 0.0 when it falls inside it.
            if (!paymentDate.withDayOfMonth(1).isEqual(card.getLocalDataUltimaFatura().withDayOfMonth(1))) {
                data.putDouble("valor", card.getValorEmAberto());
            } else {
                data.putDouble("valor", 0.0);
            }
        }

        // chargesEditText exists only for cards with pendencies, as set in setupPaymentViews.
        if (chargesEditText != null) {
            data.putDouble("encargos", chargesEditText.getValor());
        } else {
            data.putDouble("encargos", 0.0);
        }
        data.putSerializable("data_pag", paymentDate);
        // Saved so the next invoice payment starts with the same keep-account choice.
        Prefs.putBoolean("manter_conta_fatura", keepAccountCheck.isChecked());

        // The result bundle is put into the arguments under this key before the base class is
        // called.
        getArguments().putBundle("result_receiver_data_key", data);

        return super.isPositiveBlocked();
    }
}
