/*
 * Bottom sheet that settles a receita: the user confirms the value, a date, an account and an
 * optional attachment (camera photo, gallery image or PDF), then the record is marked as received.
 * Pressing the positive button runs isPositiveBlocked, which either settles at once or, when the
 * chosen date falls in another month than the due date, asks whether to account by settlement
 * month (saveWithAccount) or by due month (settleOnDueDate). settle mutates the receita, copies
 * any attachment into the app directory, and saves on a background thread through saveReceita,
 * which posts back to the main handler to close the sheet. The attachment fields, the visibility
 * of the two attachment panels and the openingPdf/openingImage flags together decide which
 * attachment, if any, is saved.
 */
package cicero.minhasfinancas.dialog.receita;

import android.Manifest;
import android.annotation.SuppressLint;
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
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Receita;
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
import cicero.minhasfinancas.views.MfEditText;
import cicero.minhasfinancas.views.util.SpinnerManager;

import com.bumptech.glide.Glide;
import com.edwardvanraak.materialbarcodescanner.MagicalCamera;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.util.Date;

import org.joda.time.LocalDate;

public class EfetivacaoReceitaDialog extends BottomSheetDialogFragmentBase
{
    /**
     * Record being settled; read from the arguments in onCustomViewReady and mutated in place by
     * settle before saving.
     */
    private Receita receita;
    private EditText dataPlainText;
    private MfEditText editTextValor;
    /**
     * Date chosen in the picker; starts as today and is compared against the due month in
     * isPositiveBlocked.
     */
    private LocalDate dataSelecionada;

    private SpinnerManager<Conta> contaSpinner;
    private MagicalCameraMF magicalCamera;
    private View linearContentPDF;
    private View linearContentImagem;
    private TextView textViewPDF;
    private TextView textViewImagemPath;
    /**
     * Set just before opening the file picker so onFileCreated knows the returned document is a
     * PDF; cleared on result or cancel.
     */
    private boolean openingPdf;
    /**
     * Same role as openingPdf, for gallery images.
     */
    private boolean openingImage;
    private ImageView imageViewAnexo;
    /**
     * After a pick at most one of pdfFile and imageFile is non-null; camera photos leave imageFile
     * null and live only in magicalCamera's bitmap.
     */
    private DocumentFile pdfFile;
    private DocumentFile imageFile;
    /**
     * Starts as today and seeds dataSelecionada; settle replaces it with the due date, and
     * saveReceita passes it to atualizarReceita and atualizarValor.
     */
    private LocalDate dataAtivaRecorrente = LocalDate.now();

    private void openCalculator(View view)
    {
        // The calculator opens with the current field value; its result comes back through
        // setValorFromCalculator.
        CalculatorCallbackUtil calculatorCallback = new CalculatorCallbackUtil(getContext());
        calculatorCallback.setListener(this::setValorFromCalculator);
        calculatorCallback.startCalculatorWithValue(editTextValor.getValor());
    }

    private void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
    {
        // DatePicker months are zero-based while Joda months are one-based, so picker month 0
        // becomes 1 here.
        dataSelecionada = new LocalDate(year, month + 1, dayOfMonth);
        DateUtils.setRelativeDateText(dataPlainText, dataSelecionada.toDate(), false);
    }

    /**
     * Returns true for the three handled items so the popup consumes the click. When camera
     * permission is missing this branch only posts the request and does not launch the camera
     * itself.
     */
    private boolean onAttachMenuItemClick(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_camera:
                if (!AndroidPermissionsManager.getInstance().isPermissionGranted(Manifest.permission.CAMERA))
                {
                    AndroidPermissionsManager.getInstance().postSinglePermissionRequest(Manifest.permission.CAMERA, R.string.motivo_permissao_camera);
                }
                else
                {
                    magicalCamera.launchCamera();
                }
                return true;
            case R.id.action_galeria:
                openingImage = true;
                openFilePicker("image/*", null);
                return true;

            case R.id.action_pdf:
                openingPdf = true;
                openFilePicker(null, "pdf");
                return true;
        }

        return false;
    }

    private void showAttachMenu(View view)
    {
        if (getContext() == null)
        {
            return;
        }

        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.inflate(R.menu.attachment_options);

        popupMenu.setOnMenuItemClickListener(this::onAttachMenuItemClick);

        popupMenu.show();
    }

    private void removePdf(View view)
    {
        pdfFile = null;
        // hasAttachment checks panel visibility as well as the file, so hiding the panel is enough
        // to exclude it.
        linearContentPDF.setVisibility(View.GONE);
    }

    private void removeImage(View view)
    {
        // A camera bitmap stays inside magicalCamera; hiding the image panel is what makes
        // hasAttachment ignore it.
        imageFile = null;
        linearContentImagem.setVisibility(View.GONE);
    }

    private void openPdf(View view)
    {
        if (pdfFile != null)
        {
            IntentUtils.openDocumentFile(getActivity(), pdfFile);
        }
    }

    private void openImage(View view)
    {
        if (imageFile != null)
        {
            IntentUtils.openDocumentFile(getActivity(), imageFile);
        }
    }

    // Contabilizar pelo mês da movimentação
    private void saveWithAccount(DialogInterface dialog, int which)
    {
        Receitas receitas = new Receitas();

        try
        {
            if (receita.isRecorrenciaFixa())
            {
                Receita fixa = (Receita)receita.copiar();
                // Clearing recurrence, observation and recurrence id detaches the copy from its
                // series.
                fixa.setRecorrencia("N");
                fixa.setObs("");
                fixa.setIdRecorrencia("");
                fixa.setDataEfetivacao(dataSelecionada.toDate());
                fixa.setValor(editTextValor.getValor());
                fixa.setConta(contaSpinner.getSelectedItem());
                fixa.setEfetivada(true);
                if (hasAttachment())
                {
                    fixa.setFileName(getAttachmentPath());
                }

                receitas.salvar(fixa);
                // Runs only after salvar returns, so an exception while saving the copy leaves the
                // original in place.
                receitas.excluir(receita, true);
            }
            else
            {
                settle(dataSelecionada.toDate());
            }
        }
        catch (Exception ex)
        {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        finally
        {
            receitas.dispose();
        }
    }

    // contabilizar pelo mês do vencimento
    private void settleOnDueDate(DialogInterface dialog, int which)
    {
        // Using the due date as the settlement date makes the receipt count in the due month.
        settle(receita.getDataVencimento());
    }

    /**
     * Builds the sheet's arguments (title, layout, button labels) and stores the receita
     * serialized under "receita", the key onCustomViewReady reads back; creating the dialog
     * without these arguments would make that read fail.
     */
    public static EfetivacaoReceitaDialog newInstance(@NonNull Receita receita)
    {
        String title = UIUtils.getString(R.string.receber) + " " + UIUtils.getString(R.string.receita);
        String positiveButton = UIUtils.getString(R.string.receber);
        String negativeButton = UIUtils.getString(R.string.btn_cancel);
        Bundle arguments = BottomSheetDialogFragmentBase.createArgumentsFromStrings(title, null, R.layout.dialog_efetivar_receita, positiveButton, negativeButton, null);
        arguments.putSerializable("receita", receita);
        EfetivacaoReceitaDialog dialog = new EfetivacaoReceitaDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * Copies the current attachment into the app directory and returns its URI as a string, or
     * null when there is no context, no attachment, or the copy does not produce an existing file.
     * A gallery image is copied directly; a camera bitmap is first written as PNG at quality 100
     * into the external files directory under a timestamped name built from the description, then
     * copied.
     */
    private String getAttachmentPath()
    {
        if (getContext() == null)
        {
            return null;
        }

        // An image counts only while its panel is visible and it has a source, matching the test
        // in hasAttachment.
        boolean isImage = linearContentImagem.getVisibility() == View.VISIBLE &&
                (magicalCamera.getBitmap() != null || this.imageFile != null);
        if (!hasAttachment())
        {
            return null;
        }

        if (isImage)
        {
            DocumentFile image = null;

            if (this.imageFile != null)
            {
                image = AttachmentsUtil.copyToAppDirectory(getContext(), this.imageFile);
            }
            else
            {
                String fileName = FileUtils.makeTimestampedName(receita.getDescricaoCompleta());
                File localFile = FileUtils.saveBitmap(magicalCamera.getBitmap(), Bitmap.CompressFormat.PNG, 100, getContext().getExternalFilesDir(null), fileName);

                // When the bitmap cannot be written, a toast is shown and image stays null, so the
                // method ends returning null.
                if (localFile == null)
                {
                    Toast.makeText(App.getInstance(), R.string.aviso_erro_salvar_imagem, Toast.LENGTH_LONG).show();
                }
                else
                {
                    image = DocumentFile.fromFile(localFile);
                    image = AttachmentsUtil.copyToAppDirectory(getContext(), image);
                }
            }

            if (image != null && image.exists())
            {
                return image.getUri().toString();
            }
        }
        else
        {
            // Reached only when hasAttachment is true and the image test fails, which means the
            // PDF panel is visible and pdfFile is set.
            try
            {
                DocumentFile document = this.pdfFile;

                document = AttachmentsUtil.copyToAppDirectory(getContext(), document);

                if (document != null && document.exists())
                {
                    return document.getUri().toString();
                }
            }
            catch (Exception ex)
            {
                Toast.makeText(App.getInstance(), R.string.aviso_erro_salvar_imagem, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }

        return null;
    }

    /**
     * Snapshots the receita before changing it so saveReceita can hand both old and new states to
     * atualizarReceita. The attachment is resolved here on the UI thread, since it reads view
     * visibility, before the save moves to a background thread.
     */
    private void settle(Date dataEfetivacao)
    {
        Receita oldReceita = (Receita) receita.copiar();

        receita.setConta(contaSpinner.getSelectedItem());
        receita.setEfetivada(true);
        receita.setDataEfetivacao(dataEfetivacao);
        // From here on the due date, not today, is what saveReceita passes as the active
        // recurrence date.
        dataAtivaRecorrente = DateUtils.toLocalDate(receita.getDataVencimento());
        if (receita.isEfetivadaAtrasada())
        {
            if (Prefs.getBoolean("CHK_OBS_AUTOMATICA_RECEITA", false))
            {
                // Appended text is the old observation, a newline, the delay label, a newline,
                // then the received label with the formatted settlement date and the days-late
                // count from getDiferencaDias.
                receita.setObs(receita.getObs() + "\n" + App.getInstance().getString(R.string.atraso_recebimento)+ "\n" +
                        App.getInstance().getString(R.string.recebido) + " " + DateUtils.dateFormat.format(dataEfetivacao) + ". "
                        + App.getInstance().getString(R.string.dias_atraso) + ": " + receita.getDiferencaDias());
            }
        }
        if (hasAttachment())
        {
            receita.setFileName(getAttachmentPath());
        }

        // The save runs off the UI thread; completion is posted back through the app handler.
        new Thread(() -> saveReceita(oldReceita)).start();
    }

    /**
     * True when the image panel is visible with a bitmap or gallery file, or the PDF panel is
     * visible with a PDF.
     */
    private boolean hasAttachment()
    {
        boolean isImage = linearContentImagem.getVisibility() == View.VISIBLE && (magicalCamera.getBitmap() != null || this.imageFile != null);
        return (isImage || (linearContentPDF.getVisibility() == View.VISIBLE && pdfFile != null));
    }

    private void onSaveSuccess()
    {
        // Closes the progress indicator before dismissing the sheet itself.
        dismissProgress();
        dismiss();
    }

    private void onSaveError()
    {
        // Handled the same as success: the sheet closes and the exception is only recorded in
        // saveReceita.
        dismissProgress();
        dismiss();
    }

    /**
     * For a non-recurring receita the edited value is applied before atualizarReceita so it is
     * stored in that call. For fixed or installment receitas the update keeps the old value and
     * atualizarValor applies the new one only when it differs; the fixed flag tells it which kind
     * of series to change.
     */
    private void saveReceita(Receita oldReceita)
    {
        Receitas receitas = new Receitas();

        try
        {
            if (!receita.isRecorrenciaFixa() && !receita.isRecorrenciaParcelada())
            {
                receita.setValor(editTextValor.getValor());
            }
            receitas.atualizarReceita(oldReceita, receita, null, dataAtivaRecorrente.toDate());

            // Exact comparison of the snapshot value with the field value; any difference, however
            // small, triggers atualizarValor.
            if ((receita.isRecorrenciaFixa() || receita.isRecorrenciaParcelada()) && (oldReceita.getValor() != editTextValor.getValor()))
            {
                receitas.atualizarValor(receita, editTextValor.getValor(), false, receita.isRecorrenciaFixa(), dataAtivaRecorrente.toDate());
            }
            receita.setValor(editTextValor.getValor());

            // Posts only while the fragment is still attached to an activity; otherwise nothing
            // closes the progress or the sheet.
            if (getActivity() != null)
            {
                App.getInstance().getHandler().post(this::onSaveSuccess);
            }
        }
        catch (Exception ex)
        {
            if (getActivity() != null)
            {
                App.getInstance().getHandler().post(this::onSaveError);
            }
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        finally
        {
            receitas.dispose();
        }
    }

    private void setValorFromCalculator(double value)
    {
        editTextValor.setValor(value);
    }

    /**
     * Handles two results: a folder chosen with OPEN_DOCUMENT_REQUEST becomes the default
     * directory and sets the "definir_pasta_padrao" preference; a successful TAKE_PHOTO loads the
     * bitmap and shows it as the attachment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MagicalCameraMF.OPEN_DOCUMENT_REQUEST)
        {
            Uri uri = FileUtils.getResultUri(requestCode, resultCode, data, MagicalCameraMF.OPEN_DOCUMENT_REQUEST);
            if (uri != null)
            {
                Prefs.putBoolean("definir_pasta_padrao", true);
                AppDirectoryManager.getInstance().setDefaultDirectory(uri, data);
                Toast.makeText(getContext(), getString(R.string.pasta_padrao_definida_com_sucesso), Toast.LENGTH_SHORT).show();
            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == MagicalCamera.TAKE_PHOTO)
        {
            try
            {
                magicalCamera.handleActivityResult(requestCode, resultCode, data, false);

                // Clearing both panels and both files makes the new photo the only attachment, and
                // leaving imageFile null makes getAttachmentPath save the bitmap.
                linearContentPDF.setVisibility(View.GONE);
                linearContentImagem.setVisibility(View.GONE);
                imageFile = null;
                pdfFile = null;

                linearContentImagem.setVisibility(View.VISIBLE);
                imageViewAnexo.setImageBitmap(magicalCamera.getBitmap());
                // When the photo path's file name is "MagicalCamera", the receita description is
                // shown as the label instead of that name.
                if (new File(magicalCamera.getPhotoPath()).getName().equals("MagicalCamera"))
                {
                    textViewImagemPath.setText(receita.getDescricaoCompleta());
                }
                else
                {
                    textViewImagemPath.setText(new File(magicalCamera.getPhotoPath()).getName());
                }
            }
            catch (Exception ex)
            {
                FirebaseCrashlytics.getInstance().recordException(ex);
                AlertDialog.createWithOkButton(getContext(), getString(R.string.error), getString(R.string.erro_selecionar_imagem));
            }
        }
    }

    /**
     * Wires the sheet once its custom view exists: reads the receita (throwing if absent), fills
     * description and value, starts the date at today, and hooks up calculator, date picker,
     * account spinner and attachment controls.
     */
    @SuppressLint({})
    @Override
    protected void onCustomViewReady(View contentView, Bundle arguments)
    {
        super.onCustomViewReady(contentView, arguments);

        magicalCamera = new MagicalCameraMF(getActivity(), 1000);
        receita = (Receita) arguments.get("receita");
        editTextValor = findCustomView(R.id.editTextValor);
        TextView txtReceita = findCustomView(R.id.txtReceita);
        dataPlainText = findCustomView(R.id.txtData);

        if (receita == null)
        {
            throw new RuntimeException("A receita não pode ser nula");
        }

        txtReceita.setText(receita.getDescricaoCompleta());
        editTextValor.setValor(receita.getValor());
        // Both fields now hold the same LocalDate; Joda LocalDate is immutable, so reassigning one
        // later does not change the other.
        dataSelecionada = dataAtivaRecorrente;

        View buttonCalculadora = findCustomView(R.id.buttonCalculadora);
        buttonCalculadora.setOnClickListener(this::openCalculator);

        DateUtils.setRelativeDateText(dataPlainText, dataSelecionada.toDate(), false);
        // The picker is created once with the initial date, again shifting the month to
        // zero-based.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                this::onDateSet,
                dataSelecionada.getYear(), dataSelecionada.getMonthOfYear() - 1, dataSelecionada.getDayOfMonth());

        dataPlainText.setOnClickListener(view -> datePickerDialog.show());

        contaSpinner = new SpinnerManager<>((Spinner) findCustomView(R.id.spinnerConta));
        BaseLoaderAdapter<Conta, FiltroConta> contaSpinnerAdaper = new ContaSpinnerAdaper(getActivity(), LoaderManager.getInstance(this), 0);
        contaSpinner.setAdapter(contaSpinnerAdaper);
        // Once accounts load, the receita's own account is preselected; until a selection exists
        // isPositiveBlocked returns early without saving.
        contaSpinnerAdaper.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroConta>()
        {
            @Override
            public void onDataLoaded()
            {
                contaSpinner.selectItem(receita.getConta());
            }

            @NonNull
            @Override
            public FiltroConta getFilter()
            {
                return new FiltroConta();
            }

            @Override
            public void onLoaderReset()
            {

            }
        });

        // Loading starts only after the callbacks are set, so onDataLoaded and getFilter are in
        // place before any load completes.
        contaSpinnerAdaper.startLoading();

        final View buttonAttach = findCustomView(R.id.buttonAttach);
        linearContentPDF = findCustomView(R.id.linearContentPDF);
        textViewPDF = findCustomView(R.id.textViewPDF);
        final View buttonRemoverPDF = findCustomView(R.id.buttonRemoverPDF);
        final View buttonRemoverImagem = findCustomView(R.id.buttonRemoverImagem);
        textViewImagemPath = findCustomView(R.id.textViewImagemPath);
        imageViewAnexo = findCustomView(R.id.imageCircle);
        linearContentImagem = findCustomView(R.id.linearContentImagem);

        buttonAttach.setOnClickListener(this::showAttachMenu);
        buttonRemoverPDF.setOnClickListener(this::removePdf);
        buttonRemoverImagem.setOnClickListener(this::removeImage);

        // In dark theme both attachment panel backgrounds are tinted with the dark background
        // color.
        if (ThemeApplication.isDarkTheme())
        {
            linearContentPDF.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.background_dark), PorterDuff.Mode.SRC_IN);
            linearContentImagem.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.background_dark), PorterDuff.Mode.SRC_IN);
        }

        linearContentPDF.setOnClickListener(this::openPdf);
        linearContentImagem.setOnClickListener(this::openImage);
    }

    /**
     * Routes the picked document by whichever opening flag is set and clears the other attachment
     * so only one remains; with neither flag set the document is ignored.
     */
    @Override
    protected void onFileCreated(DocumentFile document)
    {
        super.onFileCreated(document);

        if (openingPdf)
        {
            openingPdf = false;
            imageFile = null;
            pdfFile = document;

            linearContentPDF.setVisibility(View.VISIBLE);
            linearContentImagem.setVisibility(View.GONE);
            textViewPDF.setText(pdfFile.getName());
        }
        else if (openingImage)
        {
            openingImage = false;
            pdfFile = null;
            imageFile = document;

            linearContentImagem.setVisibility(View.VISIBLE);
            linearContentPDF.setVisibility(View.GONE);
            Glide.with(getActivity()).load(imageFile.getUri()).into(imageViewAnexo);
            textViewImagemPath.setText(imageFile.getName());
        }
    }

    /**
     * Resetting both flags keeps a later picker result from being routed as the cancelled kind.
     */
    @Override
    protected void onFileCreationCancelled()
    {
        super.onFileCreationCancelled();
        openingImage = false;
        openingPdf = false;
    }

    /**
     * Besides deciding whether the positive button is blocked, this method performs the save. It
     * returns true with no context, with no account selected, or after settling when the chosen
     * date is in the due month; it returns false after showing the month-choice dialog, whose
     * buttons then save. Example: due in one month and picked in the next, the dialog appears.
     */
    @Override
    public boolean isPositiveBlocked()
    {
        if (getContext() == null)
        {
            return true;
        }

        if (contaSpinner.getSelectedItem() == null)
        {
            return true;
        }

        if (!DateUtils.isSameMonth(receita.getDataVencimentoDT(), dataSelecionada))
        {
            // Dá as opções de contabilizar no mês da efetivação ou vencimento
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            builder.setTitle(R.string.contabilizar_efetivacao_title);
            String message = getString(R.string.contabilizar_efetivacao_message,
                    (receita.isRecorrenciaFixa() ? getString(R.string.message_contabilizar_mes_fixa_efetivacao) : ""));
            builder.setMessage(message);
            builder.setPositiveButton(TransacaoUtil.buildContabilizarMessage(), this::saveWithAccount);
            builder.setNegativeButton(R.string.contabilizar_vencimento, this::settleOnDueDate);

            builder.show();

            return false;
        }
        else
        {
            settle(dataSelecionada.toDate());
        }

        return true;
    }
}
