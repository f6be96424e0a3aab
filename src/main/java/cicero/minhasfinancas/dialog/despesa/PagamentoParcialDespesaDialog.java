/*
 * Records a partial payment of an expense in a bottom sheet, where the user enters an amount below
 * the expense value, a payment date, an account and optionally one attachment (camera photo,
 * gallery image or PDF). When the positive button is pressed, isPositiveBlocked validates the
 * amount. It then saves a paid, non-recurring copy of the expense holding the entered amount and
 * lowers the original expense's value by that amount. Attachment state is shared between
 * imageFile, pdfFile, the camera bitmap and the visibility of the image and PDF panels. The
 * pickingImage and pickingPdf flags are set before a file picker opens and are consumed in
 * onFileCreated. The account spinner loads asynchronously and selects the expense's own account
 * once its data arrives.
 */
package cicero.minhasfinancas.dialog.despesa;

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
import cicero.minhasfinancas.dal.Despesas;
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

public class PagamentoParcialDespesaDialog extends BottomSheetDialogFragmentBase
{
	//<editor-fold desc="variaveis">
	private Despesa despesa;
	private MfEditText valorEditText;
	private TextView faltaQuitarText;
	private MfEditText dataEditText;
	private SpinnerManager<Conta> contaSpinner;
	/**
	 * Starts as today; the value picked here becomes both the due date and the payment date of the
	 * new expense.
	 */
	private LocalDate selectedDate;
	/**
	 * Captured once, when the dialog is created; it seeds the date picker and becomes the launch
	 * date of the saved payment.
	 */
	private LocalDate today = LocalDate.now();

	//pdf
	private View pdfContent;
	private TextView pdfNameText;
	/**
	 * Holds the PDF returned by the picker; it is never set together with imageFile, because
	 * choosing either kind of file clears the other.
	 */
	private DocumentFile pdfFile;
    //image
	private View imageContent;
	private ImageView imageView;
	private TextView imagePathText;
	private MagicalCameraMF magicalCamera;

    private DocumentFile imageFile;
	/**
	 * Set from the attach menu just before the picker opens, so onFileCreated knows which slot the
	 * returned file fills; onFileCreated and onFileCreationCancelled reset it.
	 */
	private boolean pickingImage;
	private boolean pickingPdf;

	//</editor-fold>

	//<editor-fold desc="init">
	@Override
	protected void onCustomViewReady(View customView, Bundle savedInstanceState)
	{
		super.onCustomViewReady(customView, savedInstanceState);
		// Returning here leaves every view field unbound, so later callbacks on this instance
		// would find them null.
		if(getActivity() == null || getArguments() == null)
			return;

        // The camera helper is kept for the dialog's lifetime; getAttachmentUri and
        // onActivityResult later read its bitmap and photo path.
        magicalCamera = new MagicalCameraMF(getActivity(), 1000);

		despesa = (Despesa) savedInstanceState.get("despesa");

        // Fails fast, because every later step (labels, validation, saving) dereferences the
        // expense.
        if (despesa == null)
            throw new RuntimeException("A despesa não pode ser nula");

		valorEditText = findCustomView(R.id.editTextValor);
		TextView txtDespesa = findCustomView(R.id.txtDespesa);
		MfEditText valorOriginalEditText = findCustomView(R.id.editTextValorTotal);
		faltaQuitarText = findCustomView(R.id.textFaltaQuitar);
		dataEditText = findCustomView(R.id.txtData);
		View buttonCalculator = findCustomView(R.id.buttonCalculadora);
		buttonCalculator.setOnClickListener(this::openCalculator);
        // Stays hidden until onValorChanged receives a positive amount.
        faltaQuitarText.setVisibility(View.GONE);
		valorEditText.setOnValueChangedListener(this::onValorChanged);
		txtDespesa.setText(despesa.getDescricao());
        valorOriginalEditText.setValor(despesa.getValor());
		selectedDate = today;
		DateUtils.setRelativeDateText(dataEditText, selectedDate.toDate(), false);

		//attachments
		View buttonAttachFile = findCustomView(R.id.buttonAttach);
		pdfContent = findCustomView(R.id.linearContentPDF);
		pdfNameText = findCustomView(R.id.textViewPDF);
		View buttonRemovePDF = findCustomView(R.id.buttonRemoverPDF);
		View buttonRemoveImage = findCustomView(R.id.buttonRemoverImagem);
		imagePathText = findCustomView(R.id.textViewImagemPath);
		imageView = findCustomView(R.id.imageCircle);
		imageContent = findCustomView(R.id.linearContentImagem);
		buttonAttachFile.setOnClickListener(this::showAttachmentMenu);
		buttonRemovePDF.setOnClickListener(this::removePdf);
		buttonRemoveImage.setOnClickListener(this::removeImage);
		// On the dark theme, both attachment panels have their background tinted to the dark
		// background color.
		if(ThemeApplication.isDarkTheme())
		{
			pdfContent.getBackground()
					.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_dark),
							PorterDuff.Mode.SRC_IN);
			imageContent.getBackground()
					.setColorFilter(ContextCompat.getColor(getContext(), R.color.background_dark),
							PorterDuff.Mode.SRC_IN);
		}
		pdfContent.setOnClickListener(this::openPdf);
		imageContent.setOnClickListener(this::openImage);

		//date picker
		DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this::onDateSet,
                today.getYear(), today.getMonthOfYear()-1, today.getDayOfMonth());
		// The picker is built once, starting at today; its month argument is zero-based, so
		// today's month is passed minus one and onDateSet adds it back.
		dataEditText.setOnClickListener(v -> datePickerDialog.show());

		contaSpinner = new SpinnerManager<>(findCustomView(R.id.spinnerConta));
		BaseLoaderAdapter<Conta, FiltroConta> contaAdapter = new ContaSpinnerAdaper(getActivity(),
				LoaderManager.getInstance(this), 0);
		contaSpinner.setAdapter(contaAdapter);
		contaAdapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<FiltroConta>()
		{
			@Override
			public void onDataLoaded()
			{
				// Preselects the account of the expense being paid, so the payment defaults to the
				// same account unless the user changes it.
				contaSpinner.selectItem(despesa.getConta());
			}

			@Override
			public void onLoaderReset()
			{

			}

			@NonNull
			@Override
			public FiltroConta getFilter()
			{
				return new FiltroConta();
			}
		});
		// Loading starts only after the callbacks are set, so onDataLoaded can run the
		// preselection.
		contaAdapter.startLoading();
	}

	/**
	 * The expense is stored as a Serializable under the "despesa" key, next to the dialog's title,
	 * layout and button labels.
	 */
	public static PagamentoParcialDespesaDialog newInstance(@NonNull Despesa despesa)
	{
		Bundle args = BottomSheetDialogFragmentBase.createArguments(
				R.string.pagamento_parcial,
				-1,
				R.layout.dialog_pagamento_parcial_despesa,
				R.string.pagar,
                R.string.btn_cancel,
                null
        );
		args.putSerializable("despesa", despesa);
		PagamentoParcialDespesaDialog instanciaDialog = new PagamentoParcialDespesaDialog();
        instanciaDialog.setArguments(args);

		return instanciaDialog;
	}

	//</editor-fold>

	//<editor-fold desc="private methods">

	/**
	 * shows the attachment options menu
	 */
	private void showAttachmentMenu(View view)
	{
		if(getContext() == null)
			return;

		PopupMenu popup = new PopupMenu(getContext(), view);
		popup.inflate(R.menu.attachment_options);
		popup.setOnMenuItemClickListener(this::onAttachMenuItemSelected);
		popup.show();
	}

	/**
	 * Clearing pdfFile and hiding the panel are both needed, because hasAttachment requires the
	 * panel to be visible and the file to be non-null.
	 */
	private void removePdf(View v)
	{
		pdfFile = null;
		pdfContent.setVisibility(View.GONE);
	}

	/**
	 * The camera bitmap is left in magicalCamera, but hiding the panel is enough to make
	 * hasAttachment report no image.
	 */
	private void removeImage(View v)
	{
        imageFile = null;
		imageContent.setVisibility(View.GONE);
	}

	private void openPdf(View view)
	{
		if(pdfFile != null)
		{
			IntentUtils.openDocumentFile(getActivity(), pdfFile);
		}
	}

	private void openImage(View view)
	{
		if(imageFile != null)
		{
			IntentUtils.openDocumentFile(getActivity(), imageFile);
		}
	}

	/**
	 * The platform picker reports a zero-based month, so one is added for Joda; for example month
	 * 0 becomes January (1).
	 */
	private void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
	{
		selectedDate =
				new LocalDate(year, month+1, dayOfMonth);
		DateUtils.setRelativeDateText(dataEditText, selectedDate.toDate(), false);
	}

	/**
	 * Gets the attachment URI
	 */
	private String getAttachmentUri()
	{
		if(getContext() == null)
			return null;

		DocumentFile attachment;
		boolean isImage;
		// Uses the same image test as hasAttachment, so when hasAttachment is true and this is
		// false, the attachment must be the PDF.
		isImage = imageContent.getVisibility() == View.VISIBLE
				&& (magicalCamera.getBitmap() != null || imageFile != null);
		//sem anexo não há uri
		if(!hasAttachment())
			return null;

		if(isImage)
		{
			// A file from the gallery wins over the camera bitmap; a new camera result clears
			// imageFile, so the bitmap is used only when the latest image came from the camera.
			if(imageFile != null)
			{
				//copia o arquivo para o diretório do app
				attachment = AttachmentsUtil.copyToAppDirectory(getContext(),
						imageFile);
			}
			else
			{
				// The camera bitmap is first written as a full-quality PNG into the app's external
				// files directory under a timestamped name, then copied like a picked file.
				String fileName = FileUtils.makeTimestampedName(despesa.getDriveId());
				File file = FileUtils.saveBitmap(magicalCamera.getBitmap(),
						Bitmap.CompressFormat.PNG,
						100,
						getContext().getExternalFilesDir(null),
						fileName);
				// When the bitmap cannot be saved, the user is warned and attachment stays null,
				// which makes the method return null below.
				if(file == null)
				{
					Toast.makeText(App.getAppContext(), R.string.aviso_erro_salvar_imagem, Toast.LENGTH_LONG)
							.show();
					attachment = null;
				}
				else
				{
					//copia o arquivo para o diretório do app
					attachment = AttachmentsUtil.copyToAppDirectory(getContext(),
							DocumentFile.fromFile(file));
				}
			}
			// A URI is returned only when the copy actually exists on storage.
			if(attachment != null && attachment.exists())
				return attachment.getUri().toString();
		}
		else
		{
			try
			{
				// Exceptions from copying the PDF are caught here; they show a toast, are reported
				// to Crashlytics and the method returns null.
				attachment = AttachmentsUtil.copyToAppDirectory(getContext(), pdfFile);
				if(attachment == null || !attachment.exists())
					return null;

				return attachment.getUri().toString();
			}
			catch(Exception e)
			{
				Toast.makeText(App.getAppContext(), R.string.aviso_erro_salvar_imagem, Toast.LENGTH_LONG)
						.show();
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
		return null;
	}

	/**
	 * True when the visible panel has data behind it; for example, after removeImage the image
	 * panel is GONE, so a leftover camera bitmap does not count.
	 */
	private boolean hasAttachment()
	{
		return ((imageContent.getVisibility() == View.VISIBLE
				&& (magicalCamera.getBitmap() != null || imageFile != null))
				|| (pdfContent.getVisibility() == View.VISIBLE && pdfFile != null));
	}

	private void setValorDespesa(double valorDespesa)
	{
		valorEditText.setValor(valorDespesa);
	}

	private void openCalculator(View view)
	{
		// Opens the calculator with the current amount; its result comes back through
		// setValorDespesa into the amount field.
		CalculatorCallbackUtil callbackUtil = new CalculatorCallbackUtil(getContext());
		callbackUtil.setListener(this::setValorDespesa);

		//Abre calculadora
		callbackUtil.startCalculatorWithValue(valorEditText.getValor());
	}

	/**
	 * Shows how much of the expense would remain; with an expense of 100, typing 30 shows the
	 * remaining 70 as currency, typing 100 or 120 shows an error in the accent color, and typing 0
	 * hides the label.
	 */
	private void onValorChanged(MfEditText editText, double value)
	{
		if(value > 0)
		{
			if(value < despesa.getValor())
			{
				faltaQuitarText.setTextColor(
						ThemeApplication.getColorFromAttr(getContext(), R.attr.labelColor));
				faltaQuitarText.setText(getString(R.string
						.falta_para_quita)+" "+NumberUtil.formatCurrency((despesa
						.getValor()-value)));
			}
			else
			{
				faltaQuitarText.setText(R.string.erro_valor_igual_maior_despesa);
				faltaQuitarText.setTextColor(
						ThemeApplication.getColorFromAttr(getContext(), R.attr.despesasColorAccent));
			}
			faltaQuitarText.setVisibility(View.VISIBLE);
		}
		else
		{
			faltaQuitarText.setVisibility(View.GONE);
		}
	}

	//</editor-fold>

	//<editor-fold desc="magicalCamera">

	/**
	 * Action for attach menu
	 */
	private boolean onAttachMenuItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.action_camera:
				// Without camera permission only a permission request is posted and the camera is
				// not launched by this tap.
				if(!AndroidPermissionsManager.getInstance()
						.isPermissionGranted(Manifest.permission.CAMERA))
				{
					AndroidPermissionsManager.getInstance()
							.postSinglePermissionRequest(Manifest.permission.CAMERA,
									R.string.motivo_permissao_camera);
				}
				else
					magicalCamera.launchCamera();
				return true;
			case R.id.action_galeria:
				// The flag tells onFileCreated to treat the next returned file as an image.
				pickingImage = true;
				openFilePicker("image/*", null);
				//suporta apenas imagens
				return true;
			case R.id.action_pdf:
				pickingPdf = true;
				//suporta apenas pdf
				openFilePicker(null, "pdf");
				return true;
			default:
				return false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
	                             @Nullable Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// This request code is handled whatever the result code is; a returned URI becomes the
		// default directory and the preference is set to use it.
		if(requestCode == MagicalCameraMF.OPEN_DOCUMENT_REQUEST)
		{
			Uri result = FileUtils.getResultUri(requestCode, resultCode, data,
					MagicalCameraMF.OPEN_DOCUMENT_REQUEST);
			if(result != null)
			{
				//salva na config que vai usar um diretorio padrao
				Prefs.putBoolean("definir_pasta_padrao", true);
				AppDirectoryManager.getInstance().setDefaultDirectory(result, data);
				Toast.makeText(getContext(), getString(R.string.pasta_padrao_definida_com_sucesso),
						Toast.LENGTH_SHORT).show();
			}
		}
		else if(resultCode == Activity.RESULT_OK)
		{
			// Only successful camera results reach this point; the gallery and PDF choices come
			// back through onFileCreated instead.
			if(requestCode == MagicalCamera.TAKE_PHOTO)
			{
				try
				{
					//ao pegar uma imagem da capera ou galeria retorna um bitmap
					magicalCamera.handleActivityResult(requestCode, resultCode, data, false);
					// Both file references are cleared so that getAttachmentUri saves the camera
					// bitmap and not an earlier picked file.
					pdfContent.setVisibility(View.GONE);
					imageContent.setVisibility(View.GONE);
					//garante que vamos salvar a imagem na pasta do app
					imageFile = null;
					pdfFile = null;
					//exibe o conteudo
					imageContent.setVisibility(View.VISIBLE);
					//altera a imagem e o nome na label
					imageView.setImageBitmap(magicalCamera.getBitmap());
					// When the photo path's file name is "MagicalCamera", the label shows the
					// expense's drive id instead of that name.
					if(new File(magicalCamera.getPhotoPath()).getName().equals("MagicalCamera"))
					{
						imagePathText.setText(despesa.getDriveId());
					}
					else
						imagePathText.setText(new File(magicalCamera.getPhotoPath()).getName());
				}
				catch(Exception ex)
				{
					FirebaseCrashlytics.getInstance().recordException(ex);
					AlertDialog.createWithOkButton(getContext(),
							getString(R.string.error),
							getString(R.string.erro_selecionar_imagem));
				}
			}
		}
	}
	//</editor-fold>

	//<editor-fold desc="BaseDialog action">

	@Override
	public boolean isNegativeBlocked()
	{
		// Hides the keyboard before the base class decides whether cancelling is blocked.
		UIUtils.hideKeyboard(valorEditText);
		return super.isNegativeBlocked();
	}

	@Override
	protected void onFileCreated(DocumentFile file)
	{
		super.onFileCreated(file);
		// The PDF flag is checked first; if neither flag is set, the file is ignored apart from
		// the base class handling.
		if(pickingPdf)
		{
			pickingPdf = false;
			//garante que vai usar o pdf
			imageFile = null;
			pdfFile = file;
			pdfContent.setVisibility(View.VISIBLE);
			imageContent.setVisibility(View.GONE);
			pdfNameText.setText(pdfFile.getName());
		}
		else if(pickingImage)
		{
			pickingImage = false;
			pdfFile = null;
			imageFile = file;
			imageContent.setVisibility(View.VISIBLE);
			pdfContent.setVisibility(View.GONE);
			Glide.with(getActivity())
					.load(imageFile.getUri())
					.into(imageView);
			imagePathText.setText(imageFile.getName());
		}
	}

	@Override
	protected void onFileCreationCancelled()
	{
		super.onFileCreationCancelled();
		// Clearing both flags keeps a later file result from being put into the wrong slot.
		pickingImage = false;
		pickingPdf = false;
	}

	/**
	 * Returns true to keep the dialog open. Example: for an expense of 100, paying 30 saves a paid
	 * expense of 30 and updates the original to 70.
	 */
	@Override
	public boolean isPositiveBlocked()
	{
        // Created outside the try so the finally block can dispose it on every path, including the
        // early validation returns.
        Despesas despesas = new Despesas();
		try
		{
            double value = valorEditText.getValor();
            if (value <= 0) {
                faltaQuitarText.setTextColor(
                        ThemeApplication.getColorFromAttr(getContext(), R.attr.despesasColorAccent));
                faltaQuitarText.setText(getString(R.string.valor_maior_igual_zero));
                faltaQuitarText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.Shake).playOn(faltaQuitarText);
                return true;
            }
			//verifica se o valor informado é maior ou igual à quantia desta despesa
			if(value >= despesa.getValor())
			{
				// No text is set here; the label already shows the error that onValorChanged wrote
				// for an amount equal to or above the expense value.
				YoYo.with(Techniques.Shake).playOn(faltaQuitarText);
				return true;
			}
            //salvando a nova despesa no banco
            Despesa newDespesa = (Despesa) despesa.copy();
            //para não serem geradas parcelas
            newDespesa.setNumeroParcela(0);
            newDespesa.setNumeroParcelas(0);
            newDespesa.setIdCalendario(null);
            newDespesa.setCategoria(despesa.getCategoria());
            newDespesa.setDescricao(despesa.getDescricao());
            newDespesa.setValor(valorEditText.getValor());
            // The account comes from the spinner, so the payment may be booked to a different
            // account than the original.
            newDespesa.setConta(contaSpinner.getSelectedItem());
			newDespesa.setEfetivada(true);
			// The launch date is today, while the due date and payment date both take the picked
			// date.
			newDespesa.setDataLancamento(today.toDate());
			newDespesa.setDataVencimento(selectedDate.toDate());
			newDespesa.setDataEfetivacao(selectedDate.toDate());
			newDespesa.setRecorrencia("N");
			//uri de entrada
			if(hasAttachment())
			{
				// A failed copy yields null, and the payment is still saved, just without a file.
				String attachmentUri = getAttachmentUri();
				newDespesa.setFileName(attachmentUri);
			}
			//salva a nova despesa
            despesas.saveDespesa(newDespesa);

			//atualiza o valor da despesa original
			despesas.updateValueAndBroadcast(despesa, despesa.getValor()-valorEditText.getValor(),
					false, false, despesa.getDataVencimento());

			// Reached only after both database writes succeed; the original's new value is its old
			// value minus the entered amount.
			UIUtils.hideKeyboard(valorEditText);
		}
		catch(Exception ex)
		{
			// Any failure while saving keeps the dialog open and shows the exception message in an
			// alert.
			FirebaseCrashlytics.getInstance().recordException(ex);
			AlertDialog.createWithOkButton(getActivity(), getString(R.string.error),ex.getMessage());
			return true;
		}
		finally
        {
            despesas.dispose();
        }
        // On success, the base class decides whether the dialog closes.
        return super.isPositiveBlocked();
    }
	//</editor-fold>
}
