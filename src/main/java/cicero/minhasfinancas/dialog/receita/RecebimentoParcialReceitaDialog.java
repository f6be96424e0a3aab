/*
 * Records a partial receipt of an income entry in a bottom-sheet dialog: the user enters an amount
 * below the income's total, a receipt date and an account, and may attach a camera photo, a
 * gallery image or a PDF. onCustomViewReady reads the Receita from the arguments, wires the fields
 * and listeners, and starts loading the accounts. The value listener keeps the remaining-balance
 * label in step with the typed amount. Attachment state is shared between the picker menu,
 * onActivityResult and onFileSelected through the file fields and the visibility of the two
 * preview layouts, and temAnexo and obterUriAnexo read it back. On confirm, onPositiveButtonClick
 * validates the amount, saves a settled copy of the income linked to the original, then lowers the
 * original's value by the amount received.
 */
package cicero.minhasfinancas.dialog.receita;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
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
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.AttachmentsUtil;
import cicero.minhasfinancas.views.MfEditText;
import cicero.minhasfinancas.views.util.SpinnerManager;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.edwardvanraak.materialbarcodescanner.MagicalCamera;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;

import org.joda.time.LocalDate;

public class RecebimentoParcialReceitaDialog extends BottomSheetDialogFragmentBase {

    private MfEditText          campoValor;
    private EditText            campoData;
    private TextView            textoFaltaQuitar;
    private SpinnerManager<Conta>spinnerConta;
    private Receita             receita;

    private LocalDate dataRecebimento;
    /**
     * Captured once when the dialog is constructed; it is both the default receipt date and the
     * launch date written on save.
     */
    private LocalDate dataHoje         = LocalDate.now();
    /**
     * Set just before the file picker opens, so onFileSelected knows the returned file is a PDF;
     * cleared on selection or cancel.
     */
    private boolean   pdfSelecionado;
    /**
     * Same role as pdfSelecionado for gallery images; at most one of the two is routed per
     * selection.
     */
    private boolean   galeriaSelecionada;
    private MagicalCameraMF magicalCamera;
    /**
     * At most one of arquivoPdf and arquivoImagem is non-null after a pick; a camera capture
     * clears both and keeps the image in magicalCamera's bitmap instead.
     */
    private DocumentFile arquivoPdf;
    private DocumentFile arquivoImagem;
    private View     layoutPdf;
    private View     layoutImagem;
    private TextView textoPdf;
    private TextView textoImagemPath;
    private ImageView imagemPreview;

    public static RecebimentoParcialReceitaDialog novaInstancia(@NonNull Receita receita) {
        // The income travels as a Serializable under the key "receita" and is read back in
        // onCustomViewReady, which throws if it is missing.
        Bundle args = BottomSheetDialogFragmentBase.createArguments(R.string.recebimento_parcial, -1, (R.layout.dialog_recebimento_parcial_receita), R.string.receber, R.string.btn_cancel, null);
        args.putSerializable("receita", receita);
        RecebimentoParcialReceitaDialog dialog = new RecebimentoParcialReceitaDialog();
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Copies the current attachment into the app directory and returns the copy's URI string, or
     * null when there is no context, no attachment, saving fails or the copy does not exist. A
     * gallery file is copied directly; a camera bitmap is first written as a PNG at quality 100
     * into the external files directory under a timestamped name built from the income
     * description, then copied.
     */
    private String obterUriAnexo(){
        if (getContext() == null) return null;

        // Same image test as temAnexo; when temAnexo is true but this is false, only the PDF case
        // can hold, so arquivoPdf is non-null in the else branch.
        boolean imagem = layoutImagem.getVisibility() == View.VISIBLE && (magicalCamera.getBitmap() != null || this.arquivoImagem != null);

        if (temAnexo()) {
            if (imagem) {
                DocumentFile arquivoDestino = null;
                if (this.arquivoImagem != null) {
                    arquivoDestino = AttachmentsUtil.copyToAppDirectory(getContext(), arquivoImagem);
                } else {
                    String nomeArquivo = FileUtils.makeTimestampedName(receita.getDescricao());
                    File arquivo = FileUtils.saveBitmap(magicalCamera.getBitmap(), Bitmap.CompressFormat.PNG, 100, getContext().getExternalFilesDir(null), nomeArquivo);
                    if (arquivo == null) {
                        Toast.makeText(App.getInstance(), R.string.aviso_erro_salvar_imagem, Toast.LENGTH_LONG).show();
                    } else {
                        arquivoDestino = AttachmentsUtil.copyToAppDirectory(getContext(), DocumentFile.fromFile(arquivo));
                    }
                }
                if (arquivoDestino != null && arquivoDestino.exists())
                    return arquivoDestino.getUri().toString();
            } else { //pdf
                // Only the PDF branch catches exceptions here; failures in the image branch
                // propagate to the catch in onPositiveButtonClick.
                try{
                    DocumentFile arquivoDestino = AttachmentsUtil.copyToAppDirectory(getContext(),  arquivoPdf);
                    if (arquivoDestino != null && arquivoDestino.exists())
                        return arquivoDestino.getUri().toString();
                } catch (Exception e){
                    Toast.makeText(App.getInstance(), R.string.aviso_erro_salvar_imagem, Toast.LENGTH_LONG).show();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        return null;
    }

    /**
     * An attachment counts only while its layout is visible and it has content, so hiding a layout
     * is enough to exclude it even if a camera bitmap is still held.
     */
    private boolean temAnexo() {
        boolean imagem = layoutImagem.getVisibility() == View.VISIBLE && (magicalCamera.getBitmap() != null || this.arquivoImagem != null);
        boolean pdf = layoutPdf.getVisibility() == View.VISIBLE && this.arquivoPdf != null;
        return imagem || pdf;
    }

    private void definirValor(double valor) {
        this.campoValor.setValor(valor);
    }

    /**
     * The calculator starts from the amount already typed, and its result comes back through
     * definirValor.
     */
    private void abrirCalculadora(View view) {
        CalculatorCallbackUtil calculatorCallbackUtil = new CalculatorCallbackUtil(getContext());
        calculatorCallbackUtil.setListener(this::definirValor);
        calculatorCallbackUtil.startCalculatorWithValue(campoValor.getValor());
    }

    /**
     * Example with an income of 100: typing 30 shows the "remaining" text with 70 formatted as
     * currency in the label color; typing 100 or 150 shows the error text in the accent color; 0
     * or less hides the label.
     */
    private void atualizarFaltaQuitar(MfEditText editText, double value) {
        if (value > 0) {
            if (value < receita.getValor()) {
                textoFaltaQuitar.setTextColor(ThemeApplication.getColorFromAttr(getContext(), R.attr.labelColor));
                textoFaltaQuitar.setText(getString(R.string.falta_para_quita) + " " + NumberUtil.formatCurrency(receita.getValor() - value));
            } else {
                textoFaltaQuitar.setText(R.string.erro_valor_igual_maior_despesa);
                textoFaltaQuitar.setTextColor(ThemeApplication.getColorFromAttr(getContext(), R.attr.despesasColorAccent));
            }
            textoFaltaQuitar.setVisibility(View.VISIBLE);
        } else {
            textoFaltaQuitar.setVisibility(View.GONE);
        }
    }

    private void atualizarData(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based while Joda months start at 1, so month 0 becomes
        // January (1).
        this.dataRecebimento = new LocalDate(year, month + 1, dayOfMonth);
        DateUtils.setRelativeDateText(campoData, dataRecebimento.toDate(), false);
    }

    private void abrirPdf(View view) {
        if (arquivoPdf != null) {
            IntentUtils.openDocumentFile(getActivity(), arquivoPdf);
        }
    }

    private void abrirImagem(View view) {
        if (arquivoImagem != null)
            IntentUtils.openDocumentFile(getActivity(), arquivoImagem);
    }

    private void mostrarMenuAnexo(View view) {
        if(getContext() == null) return;

        PopupMenu menu = new PopupMenu(getContext(), view);
        menu.inflate(R.menu.attachment_options);
        menu.setOnMenuItemClickListener(this::selecionarOpcaoAnexo);
        menu.show();
    }

    private void removerPdf(View view) {
        this.arquivoPdf = null;
        this.layoutPdf.setVisibility(View.GONE);
    }

    private void removerImagem(View view) {
        this.arquivoImagem = null;
        this.layoutImagem.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MagicalCameraMF.OPEN_DOCUMENT_REQUEST) {
            Uri uriHome = FileUtils.getResultUri(requestCode, resultCode, data, MagicalCameraMF.OPEN_DOCUMENT_REQUEST);
            if (uriHome != null) {
                //define que já foi definida a pasta padrão do app
                Prefs.putBoolean("definir_pasta_padrao", true);

                AppDirectoryManager.getInstance().setDefaultDirectory(uriHome, data);

                Toast.makeText(getContext(), getString(R.string.pasta_padrao_definida_com_sucesso), Toast.LENGTH_SHORT).show();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == MagicalCamera.TAKE_PHOTO) {
            try {
                magicalCamera.handleActivityResult(requestCode, resultCode, data, false);
                // Any earlier PDF or gallery image is discarded before the photo is shown, keeping
                // a single attachment.
                layoutPdf.setVisibility(View.GONE);
                layoutImagem.setVisibility(View.GONE);
                this.arquivoImagem = null;
                this.arquivoPdf = null;
                this.layoutImagem.setVisibility(View.VISIBLE);
                this.imagemPreview.setImageBitmap(magicalCamera.getBitmap());
                File destFile = new File(magicalCamera.getPhotoPath());
                // When the photo path ends in a file named "MagicalCamera", the income description
                // is shown instead of that name.
                if (destFile.getName().equals("MagicalCamera")) {
                    this.textoImagemPath.setText(receita.getDescricao());
                } else {
                    this.textoImagemPath.setText(new File(magicalCamera.getPhotoPath()).getName());
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                AlertDialog.createWithOkButton(getContext(), getString(R.string.error), getString(R.string.erro_selecionar_imagem));
            }
        }
    }

    private boolean selecionarOpcaoAnexo(MenuItem anexo) {
        switch (anexo.getItemId()) {
            case R.id.action_camera:
                // Without camera permission only a permission request is posted; this call does
                // not launch the camera.
                if (!AndroidPermissionsManager.getInstance().isPermissionGranted(Manifest.permission.CAMERA))
                    AndroidPermissionsManager.getInstance().postSinglePermissionRequest(Manifest.permission.CAMERA, R.string.motivo_permissao_camera);
                else
                    magicalCamera.launchCamera();
                return true;
            case R.id.action_galeria:
                galeriaSelecionada = true;
                // The flag is set before the picker opens so the asynchronous onFileSelected
                // callback can route the result.
                super.openFilePicker("image/*", null);
                return true;
            case R.id.action_pdf:
                pdfSelecionado = true;
                super.openFilePicker(null, "pdf");
                return true;
        }
        return false;
    }

    @Override
    protected void onCustomViewReady(View customView, Bundle savedInstanceState) {
        super.onCustomViewReady(customView, savedInstanceState);

        // Without an activity or arguments the dialog is left unwired and returns without an
        // error.
        if (getActivity() == null || getArguments() == null) return;

        magicalCamera = new MagicalCameraMF(getActivity(), 1000);
        receita = (Receita) getArguments().get("receita");

        if (receita == null)
            throw new RuntimeException("A receita não pode ser nula");

        campoValor = findCustomView(R.id.editTextValor);
        TextView txtReceita = findCustomView(R.id.txtReceita);
        textoFaltaQuitar = findCustomView(R.id.textFaltaQuitar);
        MfEditText valorTotal = findCustomView(R.id.editTextValorTotal);
        campoData = findCustomView(R.id.txtData);
        // The calculator button opens the calculator seeded with the current amount.
        findCustomView(R.id.buttonCalculadora).setOnClickListener(this::abrirCalculadora);

        textoFaltaQuitar.setVisibility(View.GONE);

        // Every value change recomputes the remaining-balance label.
        campoValor.setOnValueChangedListener(this::atualizarFaltaQuitar);

        txtReceita.setText(receita.getDescricaoCompleta());

        //data do recebimento
        dataRecebimento = dataHoje;
        DateUtils.setRelativeDateText(campoData, dataRecebimento.toDate(), false);

        //file pickers
        View buttonAnexo = findCustomView(R.id.buttonAttach);
        layoutPdf = findCustomView(R.id.linearContentPDF);
        textoPdf = findCustomView(R.id.textViewPDF);
        View buttonRemoverPDF = findCustomView(R.id.buttonRemoverPDF);
        View buttonRemoverImagem = findCustomView(R.id.buttonRemoverImagem);
        textoImagemPath = findCustomView(R.id.textViewImagemPath);
        imagemPreview = findCustomView(R.id.imageCircle);
        layoutImagem = findCustomView(R.id.linearContentImagem);

        buttonAnexo.setOnClickListener(this::mostrarMenuAnexo);
        buttonRemoverPDF.setOnClickListener(this::removerPdf);
        buttonRemoverImagem.setOnClickListener(this::removerImagem);
        // In the dark theme both attachment cards are tinted with the dark background color.
        if (ThemeApplication.isDarkTheme()) {
            layoutPdf.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.background_dark), PorterDuff.Mode.SRC_IN);
            layoutImagem.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.background_dark), PorterDuff.Mode.SRC_IN);
        }
        layoutPdf.setOnClickListener(this::abrirPdf);
        layoutImagem.setOnClickListener(this::abrirImagem);

        //abre o datepicker ao clicar na data do recebimento
        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this::atualizarData, dataRecebimento.getYear(), dataRecebimento.getMonthOfYear() - 1, dataRecebimento.getDayOfMonth());
        campoData.setOnClickListener(view -> datePickerDialog.show());

        // The read-only total field shows the full income value that the partial amount is
        // compared against.
        valorTotal.setValor(receita.getValor());

        //spinner de contas
        spinnerConta = new SpinnerManager<>((Spinner) findCustomView(R.id.spinnerConta));
        BaseLoaderAdapter<Conta, FiltroConta> spinnerAdapterContas = new ContaSpinnerAdaper(getActivity(), LoaderManager.getInstance(this), 0);
        spinnerConta.setAdapter(spinnerAdapterContas);

        // Callbacks are registered before startLoading so the preselection hook is in place when
        // the data arrives.
        spinnerAdapterContas.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroConta>() {
            @Override
            public void onDataLoaded() {
                // Once accounts load, the original income's account is preselected.
                spinnerConta.selectItem(receita.getConta());
            }

            @Override
            public void onLoaderReset() {

            }

            @NonNull
            @Override
            public FiltroConta getFilter() {
                // An empty filter is returned for the account query.
                return new FiltroConta();
            }

        });
        spinnerAdapterContas.startLoading();
    }

    @Override
    public boolean onNegativeButtonClick() {
        // The keyboard is hidden before the base class handles cancel.
        UIUtils.hideKeyboard(campoValor);
        return super.onNegativeButtonClick();
    }

    @Override
    protected void onFileSelected(DocumentFile file) {
        super.onFileSelected(file);
        if (pdfSelecionado) {
            this.pdfSelecionado = false;
            this.arquivoImagem = null;
            this.arquivoPdf = file;
            layoutPdf.setVisibility(View.VISIBLE);
            layoutImagem.setVisibility(View.GONE);
            this.textoPdf.setText(arquivoPdf.getName());
        } else if (galeriaSelecionada) {
            this.galeriaSelecionada = false;
            this.arquivoPdf = null;
            this.arquivoImagem = file;
            layoutImagem.setVisibility(View.VISIBLE);
            layoutPdf.setVisibility(View.GONE);
            // Glide loads the gallery image from its URI into the preview.
            Glide.with(getActivity()).load(arquivoImagem.getUri()).into(imagemPreview);
            textoImagemPath.setText(arquivoImagem.getName());
        }
    }

    @Override
    protected void onFileSelectionCanceled() {
        super.onFileSelectionCanceled();
        // Both flags are reset so a later selection is not misrouted.
        this.galeriaSelecionada = false;
        this.pdfSelecionado = false;
    }

    @Override
    public boolean onPositiveButtonClick() {
        Receitas receitas = new Receitas();

        try {
            //não deixa salvar se o valor for menor ou igual a zero ou maior ou igual ao valor da receita original
            if (campoValor.getValor() <= 0) {
                textoFaltaQuitar.setTextColor(ThemeApplication.getColorFromAttr(getContext(), R.attr.despesasColorAccent));
                textoFaltaQuitar.setText(getString(R.string.valor_maior_igual_zero));
                textoFaltaQuitar.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.Shake).playOn(textoFaltaQuitar);
                return true;
            }

            // The label already holds the error text set by atualizarFaltaQuitar for this case, so
            // it is only shaken here.
            if (campoValor.getValor() >= receita.getValor()) {
                YoYo.with(Techniques.Shake).playOn(textoFaltaQuitar);
                return true;
            }

            campoValor.setError(null);

            // Example: original 100, received 30 gives a new settled entry of 30 whose settlement
            // and due dates are the receipt date and whose launch date is today; the original is
            // then updated to 70.
            Receita receitaParcial = (Receita) receita.copiar();
            receitaParcial.setConta(spinnerConta.getSelectedItem());
            receitaParcial.setEfetivada(true);
            receitaParcial.setDataEfetivacao(dataRecebimento.toDate());
            receitaParcial.setDataVencimento(dataRecebimento.toDate());
            receitaParcial.setDataLancamento(dataHoje.toDate());
            receitaParcial.setValor(campoValor.getValor());

            //informa qual o id da transacao original
            receitaParcial.setIdOriginouParcial(receita.getId());

            //informa qual era a data de vencimento da parcela original
            receitaParcial.setVencimentoOriginouParcial(receita.getDataVencimento());

            // Zero installment numbers and recurrence "N" make the partial a standalone entry
            // rather than part of a series.
            receitaParcial.setNumeroParcela(0);
            receitaParcial.setNumeroParcelas(0);
            receitaParcial.setRecorrencia("N");
            if (temAnexo()) {
                // obterUriAnexo may still return null, in which case the file name is set to null.
                receitaParcial.setFileName(obterUriAnexo());
            }
            // The partial is saved before the original's value is reduced.
            receitas.salvar(receitaParcial);

            //atualiza o valor restante da parcela original
            receitas.atualizarValor(receita, receita.getValor() - campoValor.getValor(), false, receita.isRecorrenciaFixa(), receita.getDataVencimento());
            UIUtils.hideKeyboard(campoValor);

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            AlertDialog.createWithOkButton(getActivity(), getString(R.string.error), ex.getMessage());
            return true;
        } finally {
            // The data-access object is disposed on every path, including the early validation
            // returns.
            receitas.dispose();
        }

        return super.onPositiveButtonClick();
    }
}
