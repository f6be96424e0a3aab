/*
 * Implements a bottom sheet that records payment of one expense, with fields for the paid value,
 * charges, payment date, account and an optional PDF or image attachment. onCustomViewReady reads
 * the Despesa from the arguments and binds the widgets. The positive button runs
 * isPositiveBlocked, which either asks on which date the payment is accounted or calls
 * applyPayment directly. applyPayment changes the expense, copies any attachment into the app
 * directory, then hands off to saveEfetivacao on a worker thread, which persists the change and
 * posts the dismiss back to the main handler. The attachment state is shared across picker, camera
 * and save code: the pending flags, pdfFile, imageFile, the camera bitmap and the visibility of
 * the two preview containers.
 */
package cicero.minhasfinancas.dialog.despesa;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dialog.DialogCalcularBoletoVencido;
import cicero.minhasfinancas.dialog.VersaoPremiumDialog;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.manager.AppDirectoryManager;
import cicero.minhasfinancas.manager.android_permissions.AndroidPermissionsManager;
import cicero.minhasfinancas.util.CalculatorCallbackUtil;
import cicero.minhasfinancas.util.FileUtils;
import cicero.minhasfinancas.util.IntentUtils;
import cicero.minhasfinancas.util.MagicalCameraMF;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.AttachmentsUtil;
import cicero.minhasfinancas.util.finances.TransacaoUtil;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.views.MfEditText;
import cicero.minhasfinancas.views.util.SpinnerManager;

import com.bumptech.glide.Glide;
import com.edwardvanraak.materialbarcodescanner.MagicalCamera;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.util.Date;

import org.joda.time.LocalDate;

public class EfetivacaoDespesaDialog extends BottomSheetDialogFragmentBase {

    private MfEditText valorField;
    private EditText dateField;
    private SpinnerManager<Conta> contaSpinner;
    /**
     * Starts as today and seeds paymentDate. applyPayment later replaces it with the expense's due
     * date, and saveEfetivacao reads that value.
     */
    private LocalDate dueDate = LocalDate.now();
    private Despesa despesa;
    private View pdfContent;
    private TextView pdfNameText;
    private TextView imagePathText;
    private ImageView imagePreview;
    private View imageContent;

    private DocumentFile pdfFile;
    private DocumentFile imageFile;
    /**
     * pendingPdf and pendingImage record which picker was opened, so onFileCreated knows whether
     * the returned document is a PDF or an image. At most one of them is set per menu choice.
     */
    private boolean pendingPdf;
    private boolean pendingImage;
    private MfEditText encargosField;
    private DialogCalcularBoletoVencido boletoDialog;

    /**
     * Holds the last photo taken. A non-null bitmap counts as an image attachment only while
     * imageContent is visible.
     */
    private MagicalCameraMF magicalCamera;

    /**
     * Chosen through the date picker or the overdue-boleto calculator. It decides whether the
     * accounting-month question is shown.
     */
    private LocalDate paymentDate;

    /**
     * Runs on the worker thread started by applyPayment. copy is the snapshot taken before
     * applyPayment changed despesa, so updateDespesa receives both the old and the new state. For
     * fixed or installment recurrences applyPayment leaves the value untouched. The typed value is
     * therefore compared here and, if it differs (copy 100.0, field 120.0), it is propagated by
     * updateValueAndBroadcast.
     */
    private void saveEfetivacao(Despesa copy) {
        final Date vencimento = dueDate.toDate();
        Despesas despesaDAL = new Despesas();
        try {
            despesaDAL.updateDespesa(copy, despesa, null, despesa.isRecorrenciaFixa(), vencimento);
            if (despesa.isRecorrenciaFixa() || despesa.isRecorrenciaParcelada()) {
                if (copy.getValor() != (valorField.getValor())) {
                    despesaDAL.updateValueAndBroadcast(despesa, valorField.getValor(), false, despesa.isRecorrenciaFixa(), vencimento);
                }
            }
            despesa.setValor(valorField.getValor());

            // The dismiss is posted to the main handler because this code runs off the UI thread.
            // The getActivity check skips posting once the fragment is detached.
            if (getActivity() != null) {
                App.getInstance().getHandler().post(this::dismissOnSuccess);
            }
        } catch (Exception e) {
            if (getActivity() != null) {
                App.getInstance().getHandler().post(this::dismissOnError);
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // The DAL is disposed on success and on failure alike.
            despesaDAL.dispose();
        }
    }

    /**
     * The matching pending flag is set before the picker opens, so onFileCreated can route the
     * result. Without camera permission only the request is posted and the camera is not launched
     * in this call. Returns false for any item outside the three handled ids, leaving it
     * unconsumed.
     */
    private boolean onAttachmentOptionSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_pdf:
                pendingPdf = true;
                openFilePicker(null, "pdf");
                return true;

            case R.id.action_galeria:
                pendingImage = true;
                openFilePicker("image/*", null);
                return true;

            case R.id.action_camera:
                if (!AndroidPermissionsManager.getInstance().isPermissionGranted(Manifest.permission.CAMERA)) {
                    AndroidPermissionsManager
                            .getInstance()
                            .postSinglePermissionRequest(
                                    Manifest.permission.CAMERA,
                                    R.string.motivo_permissao_camera);
                } else {
                    magicalCamera.launchCamera();
                }
                return true;
            default:
                return false;
        }
    }

    private void showAttachMenu(View selectedView) {
        if (getContext() == null) return;
        PopupMenu popup = new PopupMenu(getContext(), selectedView);
        popup.inflate(R.menu.attachment_options);
        popup.setOnMenuItemClickListener(this::onAttachmentOptionSelected);
        popup.show();
    }

    /**
     * Hiding the container is enough to drop the PDF from hasAttachment, which requires both
     * visibility and a non-null file.
     */
    private void removePdf(View v) {
        pdfFile = null;
        pdfContent.setVisibility(View.GONE);
    }

    /**
     * Any camera bitmap stays in magicalCamera. With imageContent gone, hasAttachment and
     * getAttachmentPath ignore it.
     */
    private void removeImage(View v) {
        imageFile = null;
        imageContent.setVisibility(View.GONE);
    }

    private void openPdf(View v) {
        if (pdfFile != null) {
            IntentUtils.openDocumentFile(getActivity(), pdfFile);
        }
    }

    private void openImage(View v) {
        if (imageFile != null) {
            IntentUtils.openDocumentFile(getActivity(), imageFile);
        }
    }

    private void applyCalculatedValue(double value) {
        valorField.setValor(value);
    }

    private void openCalculator(View v) {
        CalculatorCallbackUtil calculator = new CalculatorCallbackUtil(getContext());
        calculator.setListener(this::applyCalculatedValue);
        calculator.startCalculatorWithValue(valorField.getValor());
    }

    /**
     * Without savings access, only the premium dialog is shown. Otherwise the calculator starts
     * from the expense's stored value and due date, not from the edited field. The fragment tag
     * lets onCustomViewReady find the dialog again and reattach jurosListener.
     */
    private void openBoletoCalculator(View v) {
        if (!FeaturesAccess.hasSavingsAccess()) {
            VersaoPremiumDialog
                    .newInstanceForFeature(getChildFragmentManager(), R.string.versao_completa, R.drawable.premium_ilustration)
                    .showDialog(getChildFragmentManager());
            return;
        }
        boletoDialog = DialogCalcularBoletoVencido.newInstance(despesa.getValor(), despesa.getDataVencimento());
        boletoDialog.setCalcularJurosListener(jurosListener);
        boletoDialog.show(getChildFragmentManager(), "calcular_boleto");
    }

    /**
     * DatePicker months are zero-based and Joda's are one-based. For example, month 0 becomes
     * January (1).
     */
    private void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        paymentDate = new LocalDate(year, month + 1, dayOfMonth);
        DateUtils.setDateText(dateField, paymentDate.toDate(), false);
    }

    /**
     * Positive answer to the accounting question. A fixed recurring expense is not marked paid in
     * place. A one-off copy (recurrence "N", observation and mime type cleared) is saved as paid
     * on paymentDate with the typed value, account, charges and attachment, then the original is
     * deleted. This all runs on the calling thread and dismisses right away. Other expenses go
     * through applyPayment with paymentDate.
     */
    private void confirmAccountOnPaymentDate(DialogInterface dialog, int which) {
        final Despesas despesaDAL = new Despesas();
        try {
            if (despesa.isRecorrenciaFixa()) {
                Despesa despesaClone = (Despesa) despesa.copiar();
                despesaClone.setRecorrencia("N");
                despesaClone.setObs("");
                despesaClone.setMimeType("");
                despesaClone.setDataEfetivacao(paymentDate.toDate());
                despesaClone.setValor(valorField.getValor());
                despesaClone.setConta(contaSpinner.getSelectedItem());
                despesaClone.setEncargos(encargosField.getValor());
                despesaClone.setEfetivada(true);

                if (hasAttachment()) {
                    despesaClone.setFileName(getAttachmentPath());
                }
                despesaDAL.saveDespesa(despesaClone);
                despesaDAL.deleteDespesa(despesa, true);
                dismiss();
            } else {
                applyPayment(paymentDate.toDate());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            dismiss();
        } finally {
            despesaDAL.dispose();
        }
    }

    /**
     * Records the payment with the expense's due date as its effective date, ignoring the picked
     * paymentDate.
     */
    private void confirmAccountOnDueDate(DialogInterface dialog, int which) {
        applyPayment(despesa.getDataVencimento());
    }

    /**
     * A single final instance, so it can be attached both when the calculator opens and after the
     * child dialog is found again by tag. Charges become fine plus daily interest, for example
     * 2.00 + 0.50 = 2.50. The payment date changes only when the calculator returns one.
     */
    private final DialogCalcularBoletoVencido.OnCalcularJurosListener jurosListener = new DialogCalcularBoletoVencido.OnCalcularJurosListener() {
        @Override
        public void onConfirm(double valorTotalUpToVencimento, double multaNoValorFixo, double juroAoDiaNoValorFixo, double valorFinalNoVencimento, int diasDeAtraso, LocalDate dataVencimento, LocalDate dataPagamento) {
            encargosField.setValor(multaNoValorFixo + juroAoDiaNoValorFixo);
            if (dataPagamento != null) {
                paymentDate = dataPagamento;
                DateUtils.setDateText(dateField, paymentDate.toDate(), false);
            }
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * The subtitle with charges guidance is included only when the expense is overdue. The expense
     * travels in the arguments under "despesa", which onCustomViewReady reads back.
     */
    public static EfetivacaoDespesaDialog newInstance(@NonNull Despesa despesa) {

        Bundle args = BottomSheetDialogFragmentBase.createArgumentsFromStrings(
                UIUtils.getString(R.string.pagar) + " " + UIUtils.getString(R.string.despesa),
                despesa.isVencida() ? UIUtils.getString(R.string.inserir_encargos_info) : null,
                R.layout.dialog_efetivar_despesa,
                UIUtils.getString(R.string.pagar),
                UIUtils.getString(R.string.btn_cancel),
                null
        );

        args.putSerializable("despesa", despesa);

        EfetivacaoDespesaDialog efetivacaoDespesaDialog = new EfetivacaoDespesaDialog();
        efetivacaoDespesaDialog.setArguments(args);

        return efetivacaoDespesaDialog;
    }


    /**
     * Routes the picked document by the pending flag, and the PDF flag is checked first. Picking
     * one kind clears the other, so at most one of pdfFile and imageFile is set. If neither flag
     * is set, the document is ignored.
     */
    @Override
    protected void onFileCreated(DocumentFile documentFile) {
        super.onFileCreated(documentFile);

        if (pendingPdf) {
            pendingPdf = false;
            imageFile = null;
            pdfFile = documentFile;
            pdfContent.setVisibility(View.VISIBLE);
            imageContent.setVisibility(View.GONE);
            pdfNameText.setText(pdfFile.getName());

        } else if (pendingImage) {
            pendingImage = false;
            pdfFile = null;
            imageFile = documentFile;
            imageContent.setVisibility(View.VISIBLE);
            pdfContent.setVisibility(View.GONE);
            Glide.with(getActivity())
                    .load(imageFile.getUri())
                    .into(imagePreview);
            imagePathText.setText(imageFile.getName());
        }
    }

    /**
     * Clearing both flags keeps a later file result from being routed to a picker the user
     * abandoned.
     */
    @Override
    protected void onFileCreationCancelled() {
        super.onFileCreationCancelled();
        pendingImage = false;
        pendingPdf = false;
    }

    /**
     * Returns the URI string of the copy made in the app directory, or null when there is no
     * context, no attachment or the copy fails. An image is preferred over a PDF. A picked image
     * file wins over the camera bitmap. A bitmap is first written as PNG at quality 100 under a
     * timestamped name built from the description, then copied.
     */
    private String getAttachmentPath() {
        if (getContext() == null) return null;

        // Same image test as in hasAttachment. When hasAttachment is true and this is false, the
        // attachment must be the PDF.
        boolean isImageChecked = imageContent.getVisibility() == View.VISIBLE && (magicalCamera.getBitmap() != null || imageFile != null);

        if (hasAttachment()) {
            if (isImageChecked) {

                DocumentFile localAttachment;

                if (imageFile != null){
                    localAttachment = AttachmentsUtil.copyToAppDirectory(getContext(), imageFile);
                }else{
                    String imageName = FileUtils.makeTimestampedName(despesa.getDescricao());

                    File imageSaved = FileUtils.saveBitmap(magicalCamera.getBitmap(), Bitmap.CompressFormat.PNG, 100, getContext().getExternalFilesDir(null), imageName);

                    if (imageSaved == null) {
                        Toast.makeText(App.getInstance(), R.string.aviso_erro_salvar_imagem, Toast.LENGTH_LONG).show();
                        localAttachment = null;
                    }else{
                        localAttachment = AttachmentsUtil.copyToAppDirectory(getContext(), DocumentFile.fromFile(imageSaved));
                    }
                }

                if (localAttachment != null && localAttachment.exists()) {
                    return localAttachment.getUri().toString();
                }
            } else {
                // Only the PDF copy is wrapped in try/catch. Failures here show a toast, are
                // recorded, and fall through to null.
                try {
                    final DocumentFile localAttachment;
                    localAttachment = AttachmentsUtil.copyToAppDirectory(getContext(), pdfFile);
                    if (localAttachment != null && localAttachment.exists()) {
                        return localAttachment.getUri().toString();
                    }
                } catch (Exception e) {
                    Toast.makeText(App.getInstance(), R.string.aviso_erro_salvar_imagem, Toast.LENGTH_LONG).show();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        return null;
    }

    /**
     * The clone is taken before any setter runs, so saveEfetivacao can compare old and new state.
     * Attachment copying and all changes happen on the UI thread, and only persistence moves to
     * the worker thread.
     */
    private void applyPayment(Date payDate) {
        final Despesa despesaClone = (Despesa) despesa.copiar();
        despesa.setConta(contaSpinner.getSelectedItem());
        despesa.setEfetivada(true);
        despesa.setEncargos(encargosField.getValor());
        despesa.setDataEfetivacao(payDate);
        // dueDate must hold the due date before the thread starts, because saveEfetivacao passes
        // it as the due date to the DAL.
        dueDate = DateUtils.toLocalDate(despesa.getDataVencimento());

        boolean hasFine = despesa.isEfetivadaAtrasada();

        if (hasFine) {
            // The late-payment note is appended only when this preference is on (default false).
            // It adds the paid date and getDiferencaDias to the existing observation.
            if (Prefs.getBoolean("CHK_OBS_AUTOMATICA_DESPESAS", false)) {
                despesa.setObs(despesa.getObs() + "\n" +
                        App.getInstance().getString(R.string.pagamento_atrasado) + "\n" +
                        App.getInstance().getString(R.string.tipo_paga) + " " + DateUtils.dateFormat.format(payDate) + ". " + App.getInstance().getString(R.string.dias_atraso) + ": " + despesa.getDiferencaDias());
            }
        }

        // Recurring expenses keep their stored value here. saveEfetivacao compares it with the
        // field and broadcasts the change.
        if (!despesa.isRecorrenciaFixa() && !despesa.isRecorrenciaParcelada()) {
            despesa.setValor(valorField.getValor());
        }

        // If copying fails, getAttachmentPath returns null and the file name is set to null.
        if (hasAttachment()) {
            despesa.setFileName(getAttachmentPath());
        }

        new Thread(() -> saveEfetivacao(despesaClone)).start();

    }

    /**
     * Each attachment counts only while its preview container is visible and has a source: a
     * picked image or camera bitmap, or a picked PDF.
     */
    private boolean hasAttachment() {
        return (imageContent.getVisibility() == View.VISIBLE && (magicalCamera.getBitmap() != null || imageFile != null)) ||
                (pdfContent.getVisibility() == View.VISIBLE && pdfFile != null);
    }

    /**
     * Posted from saveEfetivacao to run on the main thread. dismissOnError performs the same steps
     * on the failure path.
     */
    private void dismissOnSuccess() {
        dismissProgress();
        dismiss();
    }

    private void dismissOnError() {
        dismissProgress();
        dismiss();
    }

    /**
     * Handles two results. A folder chosen for OPEN_DOCUMENT_REQUEST becomes the default directory
     * and sets the "definir_pasta_padrao" preference. A successful TAKE_PHOTO loads the bitmap,
     * drops any picked PDF or image, and shows the photo preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MagicalCameraMF.OPEN_DOCUMENT_REQUEST) {
            Uri folderUri = FileUtils.getResultUri(requestCode, resultCode, data, MagicalCameraMF.OPEN_DOCUMENT_REQUEST);

            if (folderUri != null) {
                Prefs.putBoolean("definir_pasta_padrao", true);
                AppDirectoryManager
                        .getInstance()
                        .setDefaultDirectory(folderUri, data);

                Toast.makeText(getContext(), getString(R.string.pasta_padrao_definida_com_sucesso), Toast.LENGTH_SHORT).show();

            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == MagicalCamera.TAKE_PHOTO) {
            try {
                magicalCamera.handleActivityResult(requestCode, resultCode, data, false);
                pdfContent.setVisibility(View.GONE);
                imageContent.setVisibility(View.GONE);

                imageFile = null;
                pdfFile = null;

                imageContent.setVisibility(View.VISIBLE);
                imagePreview.setImageBitmap(magicalCamera.getBitmap());

                // When the photo file is named "MagicalCamera", the expense description is shown
                // as the label instead of the file name.
                if (new File(magicalCamera.getPhotoPath()).getName().equals("MagicalCamera")) {
                    imagePathText.setText(despesa.getDescricao());
                } else {
                    imagePathText.setText(new File(magicalCamera.getPhotoPath()).getName());
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                AlertDialog.createWithOkButton(getContext(), getString(R.string.error), getString(R.string.erro_selecionar_imagem));
            }
        }
    }


    /**
     * Dismisses without binding anything when there is no activity or arguments. The boleto dialog
     * is looked up by tag before any widget is bound, so a calculator reopened with the fragment
     * gets jurosListener again.
     */
    @Override
    protected void onCustomViewReady(View customView, Bundle savedInstanceState) {
        super.onCustomViewReady(customView, savedInstanceState);

        if (getActivity() == null || getArguments() == null) {
            dismiss();
            return;
        }

        magicalCamera = new MagicalCameraMF(getActivity(), 1000);

        boletoDialog = (DialogCalcularBoletoVencido) getChildFragmentManager().findFragmentByTag("calcular_boleto");

        if (boletoDialog != null) {
            boletoDialog.setCalcularJurosListener(jurosListener);
        }

        Bundle args = getArguments();

        despesa = (Despesa) args.get("despesa");

        valorField = (MfEditText) findCustomView(R.id.editTextValor);
        encargosField = (MfEditText) findCustomView(R.id.editTextValorEncargos);
        TextView descricaoText = (TextView) findCustomView(R.id.txtDespesa);
        dateField = (EditText) findCustomView(R.id.txtData);

        View addAttachmentBtn = findCustomView(R.id.buttonAttach);
        pdfContent = findCustomView(R.id.linearContentPDF);
        pdfNameText = (TextView) findCustomView(R.id.textViewPDF);

        View removePDFBtn = findCustomView(R.id.buttonRemoverPDF);
        View removeImageBtn = findCustomView(R.id.buttonRemoverImagem);

        imagePathText = (TextView) findCustomView(R.id.textViewImagemPath);
        imagePreview = (ImageView) findCustomView(R.id.imageCircle);
        imageContent = findCustomView(R.id.linearContentImagem);


        addAttachmentBtn.setOnClickListener(this::showAttachMenu);
        removePDFBtn.setOnClickListener(this::removePdf);
        removeImageBtn.setOnClickListener(this::removeImage);

        if (ThemeApplication.isDarkTheme()) {
            pdfContent.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.background_dark), PorterDuff.Mode.SRC_IN);
            imageContent.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.background_dark), PorterDuff.Mode.SRC_IN);
        }

        pdfContent.setOnClickListener(this::openPdf);
        imageContent.setOnClickListener(this::openImage);

        findCustomView(R.id.buttonCalculadora).setOnClickListener(this::openCalculator);

        // Reached only after several listeners are already bound. A missing expense stops setup
        // with an exception.
        if (despesa == null) {
            throw new RuntimeException("A despesa não pode ser nula");
        }

        findCustomView(R.id.buttonCalcularBoletoVencido).setOnClickListener(this::openBoletoCalculator);

        descricaoText.setText(despesa.getDescricao());
        valorField.setValor(despesa.getValor());
        // Expenses split across several categories cannot have their value edited here. The helper
        // text explains why and stays visible.
        valorField.setEnabled(!despesa.isMultiplasCategorias());
        if (!valorField.isEnabled()) {
            valorField.setHelperText(getString(R.string.info_editar_valor_despesa_multicategorias));
            valorField.setHelperTextAlwaysShown(true);
            valorField.clearFocus();
        }
        // dueDate still holds the field's initial value here, so the picker and field start at
        // today.
        paymentDate = dueDate;
        DateUtils.setDateText(dateField, paymentDate.toDate(), false);

        // The picker is built once, so it opens on the initial date. Later onDateSet calls update
        // paymentDate but not the picker's starting date.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this::onDateSet, paymentDate.getYear(), paymentDate.getMonthOfYear() - 1, paymentDate.getDayOfMonth());
        dateField.setOnClickListener(v -> datePickerDialog.show());


        contaSpinner = new SpinnerManager<>((Spinner) findCustomView(R.id.spinnerConta));
        BaseLoaderAdapter<Conta, FiltroConta> spinnerAdapter = new ContaSpinnerAdaper(getActivity(), LoaderManager.getInstance(this), 0);
        contaSpinner.setAdapter(spinnerAdapter);

        // The account list loads asynchronously. Once data arrives, the expense's current account
        // is selected, using an unfiltered FiltroConta.
        spinnerAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroConta>() {
            @Override
            public void onDataLoaded() {
                contaSpinner.selectItem(despesa.getConta());
            }

            @Override
            public void onLoaderReset() {
            }

            @NonNull
            @Override
            public FiltroConta getFilter() {
                return new FiltroConta();
            }
        });

        spinnerAdapter.startLoading();

    }

    /**
     * Every path returns true, so payment never happens through the base dialog's own handling.
     * With no account selected, or no context, nothing is recorded.
     */
    @Override
    public boolean isPositiveBlocked() {
        if (getContext() == null) return true;

        Conta conta = contaSpinner.getSelectedItem();

        if (conta == null) {
            return true;
        }

        // Payment outside the expense's period: ask which date the payment is accounted on
        if (!DateUtils.isSameMonth(despesa.getDataReferenciaDT(), paymentDate)) {
            androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            dialog.setTitle(R.string.contabilizar_efetivacao_title);
            dialog.setMessage(getString(R.string.contabilizar_efetivacao_message, despesa.isRecorrenciaFixa() ? getString(R.string.message_contabilizar_mes_fixa_efetivacao) : ""));

            dialog.setPositiveButton(TransacaoUtil.buildContabilizarMessage(), (dialog1, which) -> confirmAccountOnPaymentDate(dialog1, which));
            dialog.setNegativeButton("Contabilizar no vencimento", (dialog1, which) -> confirmAccountOnDueDate(dialog1, which));
            dialog.show();
            // Returning true keeps the sheet open while the question is still open. Payment
            // happens only through the chosen button. Dismissing the question records nothing.
            return true;
        }
        applyPayment(paymentDate.toDate());
        return true;
    }
}
