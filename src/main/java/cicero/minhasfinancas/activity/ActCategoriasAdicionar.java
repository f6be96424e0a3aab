/*
 * Shows a dialog-style screen for creating or editing a category, which can also be a credit card
 * with a card image, statement closing day, due day, card number and a required limit. onCreate
 * wires the views, fills them from a "categoria" extra when one is passed, and toggles card-only
 * fields from the checkbox or a "cartao" extra. Pickers and the color dialog write straight into
 * the shared oCategoria as the user changes them. Save (onClick) validates the form, checks the
 * name against stored names, copies the text fields into oCategoria and hands it to
 * SalvarCategoria, which returns it to the caller as the RESULT_OK intent extra.
 */
package cicero.minhasfinancas.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Categorias;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.entity.Categoria;
import cicero.minhasfinancas.util.array.ArrayList;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.util.dialog.MFToast;
import cicero.minhasfinancas.util.dialog.ShowTip;
import cicero.minhasfinancas.views.RobotoEditText;
import cicero.minhasfinancas.views.colorpicker.ColorPicker;
import cicero.minhasfinancas.views.colorpicker.SaturationBar;
import cicero.minhasfinancas.views.colorpicker.ValueBar;
import cicero.minhasfinancas.views.numberpicker.NumberPickerBuilder;
import cicero.minhasfinancas.views.numberpicker.NumberPickerDialogFragment.NumberPickerDialogHandler;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that owns the whole form; it is its own click listener for the color swatch, the limit
 * field and the two buttons, and those cases are told apart by view identity in onClick.
 */
public class ActCategoriasAdicionar extends ActBase implements
		OnClickListener {

	/**
	 * The category being edited or built. It stays null only until onCreate assigns it (from the
	 * extra or a fresh instance), and the picker, spinner and color callbacks all mutate it in
	 * place before save.
	 */
	Categoria oCategoria = null;

	TextView txtTitle;

	EditText txtNome, txtPalavras;

	private EditText txtDiaFechamento;
	View linearDataFechamentoFatura;
	private View linearVencimento;
	private EditText txtDataVencimento;

	private SimpleDateFormat simpleDateFormat;

	View linearPalavras;
	RobotoEditText txtLimite;

	private EditText txtNumCartao;

	LinearLayout linearNovaCategoria;

	Button btnSalvar, btnCancelar;

	FrameLayout color;

	/**
	 * True only when a Categoria came in through the "categoria" extra; it picks Atualizar over
	 * Salvar and relaxes the duplicate-name check.
	 */
	boolean isEdit = false;

	/**
	 * Spinner adapter whose rows show a label and an icon taken from each map's "text" and "img"
	 * keys, so every entry in the list must carry both keys, with "img" holding a drawable id.
	 */
	private class CategoriaImageAdapter extends SimpleAdapter {

		public CategoriaImageAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);

		}

		/**
		 * Reuses the recycled row when one is given and inflates row_image otherwise. Visibility
		 * is reset to VISIBLE because the selection listener hides the view it receives, and that
		 * view may come back here for reuse.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;

			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.row_image, null);
			}

			// The cast holds because every item put in the list in onCreate is a HashMap<String,
			// Object>.
			HashMap<String, Object> data = (HashMap<String, Object>) getItem(position);

			row.setVisibility(View.VISIBLE);

			TextView txt = (TextView) row.findViewById(R.id.txtText);
			txt.setVisibility(View.VISIBLE);

			txt.setText((String) data.get("text"));

			ImageView img = (ImageView) row.findViewById(R.id.img);

			img.setImageResource((Integer) data.get("img"));

			return row;
		}

	}

	Spinner spinnerImage;

	/**
	 * Order matters here: views are looked up first, then listeners are attached, then oCategoria
	 * is resolved from the extras, and only after that are the values shown and the color swatch
	 * painted, since those steps read oCategoria.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_nova_categoria_dialog);

		// Flag from ActBase, set right after the layout is applied.
		isNotTitle = true;

		simpleDateFormat = new SimpleDateFormat("dd/MMM");

		txtTitle = (TextView) findViewById(R.id.txtTitle);

		txtDiaFechamento = (EditText) findViewById(R.id.txtDiaFechamento);
		txtPalavras = (EditText) findViewById(R.id.txtPalavras);

		linearDataFechamentoFatura = findViewById(R.id.linearDataFechamentoFatura);
		txtNome = (EditText) findViewById(R.id.txtNomeCategoria);

		txtDataVencimento = (EditText) findViewById(R.id.txtDataVencimento);

		linearVencimento = findViewById(R.id.linearVencimento);

		linearPalavras = findViewById(R.id.linearPalavras);
		txtLimite = (RobotoEditText) findViewById(R.id.txtLimite);
		txtNumCartao = (RobotoEditText) findViewById(R.id.txtNumCartao);

		btnSalvar = (Button) findViewById(R.id.btnSalvar);
		btnCancelar = (Button) findViewById(R.id.btnCancelar);
		linearNovaCategoria = (LinearLayout) findViewById(R.id.linearNovaCategoria);
		color = (FrameLayout) findViewById(R.id.colorFrame);
		spinnerImage = (Spinner) findViewById(R.id.spinnerImageID);
		chkCartaoCredito = (CheckBox) findViewById(R.id.chkCartaoCredito);

		// Due-day row starts hidden and is shown only for credit cards, either in edit mode, by
		// the "cartao" extra or by checking the box.
		linearVencimento.setVisibility(View.GONE);

		lblValor = (TextView) findViewById(R.id.lblValor);

		if (App.getBooleanPreferenceByDefault("shake_cat_color", false)) {
			App.setBooleanPreferenceByDefault("shake_cat_color", true);
			App.animate(this, color, R.anim.shake);
		}

		// Tapping the due-day field opens a number picker limited to 1–31. The chosen day goes
		// both into the field text and into oCategoria, so the value is already stored before Save
		// is pressed.
		txtDataVencimento.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NumberPickerBuilder npb = new NumberPickerBuilder()
						.setFragmentManager(getSupportFragmentManager())
						.setMinNumber(1)
						.setMaxNumber(31)
						.setLabelText(getString(R.string.dia))
						.setDecimalVisibility(View.INVISIBLE)
						.setStyleResId(R.style.BetterPickersDialogFragment_Light)
						.setPlusMinusVisibility(View.INVISIBLE)
						.addNumberPickerDialogHandler(
								new NumberPickerDialogHandler() {

									@Override
									public void onDialogNumberSet(
											int reference, int number,
											double decimal, boolean isNegative,
											double fullNumber) {
										txtDataVencimento.setText(String
												.valueOf(number));
										oCategoria
												.setDiaVenciomentoFatura(number);
									}
								});

				npb.show();
			}
		});

		// Same 1–31 picker as the due day, here feeding the statement closing day into the field
		// and oCategoria.
		txtDiaFechamento.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NumberPickerBuilder npb = new NumberPickerBuilder()
						.setFragmentManager(getSupportFragmentManager())
						.setMinNumber(1)
						.setMaxNumber(31)
						.setLabelText(getString(R.string.dia))
						.setDecimalVisibility(View.INVISIBLE)
						.setStyleResId(R.style.BetterPickersDialogFragment_Light)
						.setPlusMinusVisibility(View.INVISIBLE)
						.addNumberPickerDialogHandler(
								new NumberPickerDialogHandler() {

									@Override
									public void onDialogNumberSet(
											int reference, int number,
											double decimal, boolean isNegative,
											double fullNumber) {
										txtDiaFechamento.setText(String
												.valueOf(number));
										oCategoria
												.setDiaFechamentoFatura(number);
									}
								});

				npb.show();
			}
		});

		// Without category resources the whole category-data block is hidden; otherwise a one-time
		// tip about automatic category association is shown under the given key.
		if (!App.isHaveCategoryResources()) {
			findViewById(R.id.linearDadosCategoria).setVisibility(View.GONE);
		} else {
			ShowTip.showTip(this, null, true,
					R.string.associacao_automcatica_categorias,
					R.string.tip_associacao_auto_cat,
					"TIP_ASSOCIACAO_AUTOMATICA_CATEGORIAS");

		}

		// Card image choices. Their order defines the spinner positions that the selection switch
		// below maps back to drawables, so adding or reordering entries means updating that switch
		// and the stored image key to match.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("text", getString(R.string.outro));
		item.put("img", R.drawable.ic_credit_card);

		data.add(item);

		item = new HashMap<String, Object>();
		item.put("text", getString(R.string.visa));
		item.put("img", R.drawable.ic_visa);

		data.add(item);

		item = new HashMap<String, Object>();
		item.put("text", getString(R.string.master));
		item.put("img", R.drawable.ic_master_card);

		data.add(item);

		item = new HashMap<String, Object>();
		item.put("text", getString(R.string.amex));
		item.put("img", R.drawable.ic_credit_amex);

		data.add(item);

		item = new HashMap<String, Object>();
		item.put("text", getString(R.string.diners_club));
		item.put("img", R.drawable.ic_card_diners_club);

		data.add(item);

		item = new HashMap<String, Object>();
		item.put("text", getString(R.string.discover));
		item.put("img", R.drawable.ic_card_discover);

		data.add(item);

		item = new HashMap<String, Object>();
		item.put("text", getString(R.string.bit_coin));
		item.put("img", R.drawable.ic_credit_card_bitcoin);

		data.add(item);

		item = new HashMap<String, Object>();
		item.put("text", getString(R.string.pay_pal));
		item.put("img", R.drawable.ic_credit_card_paypal);

		data.add(item);

		item = new HashMap<String, Object>();
		item.put("text", getString(R.string.google_wallet));
		item.put("img", R.drawable.ic_credit_card_wallet);

		data.add(item);

		item = new HashMap<String, Object>();
		item.put("text", getString(R.string.western_union));
		item.put("img", R.drawable.ic_credit_card_western_union);

		data.add(item);

		item = new HashMap<String, Object>();
		item.put("text", getString(R.string.skrill));
		item.put("img", R.drawable.ic_credit_card_skrill);

		data.add(item);

		item = new HashMap<String, Object>();
		item.put("text", getString(R.string.two_co));
		item.put("img", R.drawable.ic_credit_card_two_co);

		data.add(item);

		item = new HashMap<String, Object>();
		item.put("text", getString(R.string.world_pay));
		item.put("img", R.drawable.ic_credit_card_world_pay);

		data.add(item);

		item = new HashMap<String, Object>();
		item.put("text", getString(R.string.hypercard));
		item.put("img", R.drawable.ic_card_hipercard);

		data.add(item);

		item = new HashMap<String, Object>();
		item.put("text", getString(R.string.elo));
		item.put("img", R.drawable.ic_card_elo);

		data.add(item);

		CategoriaImageAdapter adapter = new CategoriaImageAdapter(
				getApplicationContext(), data, R.layout.row_image, new String[] {
						"text", "img" }, new int[] { R.id.txtText, R.id.img });

		spinnerImage.setAdapter(adapter);

		// Position 0 (the generic card) is the default until an edit or the user selects another.
		spinnerImage.setSelection(0);

		// The spinner stays invisible until the form is known to be a credit card, and becomes
		// visible in edit mode or when the card option is on.
		spinnerImage.setVisibility(View.INVISIBLE);

		// On selection the spinner background becomes the chosen card image and the same drawable
		// id is stored in oCategoria. The row view passed in is then hidden, so only the
		// background image shows. For example, position 2 sets ic_master_card on both.
		spinnerImage.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				YoYo.with(Techniques.SlideInRight).playOn(spinnerImage);
				switch (position) {
				case 0:
					spinnerImage.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ic_credit_card));
					oCategoria.setImgID(R.drawable.ic_credit_card);
					break;

				case 1:
					spinnerImage.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ic_visa));
					oCategoria.setImgID(R.drawable.ic_visa);
					break;
				case 2:
					spinnerImage.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ic_master_card));
					oCategoria.setImgID(R.drawable.ic_master_card);
					break;
				case 3:
					spinnerImage.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ic_credit_amex));
					oCategoria.setImgID(R.drawable.ic_credit_amex);
					break;
				case 4:
					spinnerImage.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ic_card_diners_club));
					oCategoria.setImgID(R.drawable.ic_card_diners_club);
					break;
				case 5:
					spinnerImage.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ic_card_discover));
					oCategoria.setImgID(R.drawable.ic_card_discover);
					break;
				case 6:
					spinnerImage.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ic_credit_card_bitcoin));
					oCategoria.setImgID(R.drawable.ic_credit_card_bitcoin);

					break;
				case 7:
					spinnerImage.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ic_credit_card_paypal));
					oCategoria.setImgID(R.drawable.ic_credit_card_paypal);

					break;
				case 8:
					spinnerImage.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ic_credit_card_wallet));
					oCategoria.setImgID(R.drawable.ic_credit_card_wallet);

					break;
				case 9:
					spinnerImage
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.ic_credit_card_western_union));
					oCategoria
							.setImgID(R.drawable.ic_credit_card_western_union);

					break;
				case 10:
					spinnerImage
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.ic_credit_card_skrill));
					oCategoria.setImgID(R.drawable.ic_credit_card_skrill);

					break;
				case 11:
					spinnerImage
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.ic_credit_card_two_co));
					oCategoria.setImgID(R.drawable.ic_credit_card_two_co);

					break;
				// Position 12 has no case of its own and falls to default, which sets the
				// world-pay image, matching the twelfth-from-zero entry in the list.
				case 13:
					spinnerImage
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.ic_card_hipercard));
					oCategoria.setImgID(R.drawable.ic_card_hipercard);

					break;
				case 14:
					spinnerImage.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ic_card_elo));
					oCategoria.setImgID(R.drawable.ic_card_elo);

					break;
				default:
					spinnerImage
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.ic_credit_card_world_pay));
					oCategoria
							.setImgID(R.drawable.ic_credit_card_world_pay);
					break;
				}

				if (view != null) {
					view.setVisibility(View.GONE);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// A "categoria" extra switches the screen to edit mode. With no extras, or without that
		// key, a new Categoria is created.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			if (extras.containsKey("categoria"))
				oCategoria = (Categoria) extras.get("categoria");
		}

		if (oCategoria == null) {
			oCategoria = new Categoria();
		} else {
			isEdit = true;

			txtTitle.setText(getString(R.string.editar_categoria));

			txtNome.setText(oCategoria.getNome());
			txtLimite.setValor(oCategoria.getLimite());

			// Keywords are written only when non-empty, so the field keeps its layout hint
			// otherwise.
			if (!TextUtils.isEmpty(oCategoria.getPalavras()))
				txtPalavras.setText(oCategoria.getPalavras());

			chkCartaoCredito.setChecked(oCategoria.isCartaoCredito());

			if (oCategoria.getNumCartao() != null)
				txtNumCartao.setText(oCategoria.getNumCartao());

			// Edited cards hide the keyword section and show the closing day, due day and image
			// spinner. The spinner is set to the stored image key, which has to be a valid
			// position in the list above.
			if (oCategoria.isCartaoCredito()) {

				linearPalavras.setVisibility(View.GONE);
				txtTitle.setText(getString(R.string.editar) + " "
						+ getString(R.string.cartao));
				linearDataFechamentoFatura.setVisibility(View.VISIBLE);
				spinnerImage.setVisibility(View.VISIBLE);
				spinnerImage.setSelection(oCategoria.getImgIDKey());

				linearVencimento.setVisibility(View.VISIBLE);
				txtDataVencimento.setText(String.valueOf(oCategoria
						.getDiaVenciomentoFatura()));
				txtDiaFechamento.setText(String.valueOf(oCategoria
						.getDiaFechamentoFatura()));

			} else {
				spinnerImage.setVisibility(View.GONE);
			}
		}

		// The swatch is a rectangle with 5px rounded corners filled with the category color. The
		// same drawable is rebuilt when a color is picked, so the swatch always mirrors
		// oCategoria.getColor().
		GradientDrawable mDrawable = new GradientDrawable();
		mDrawable.setShape(GradientDrawable.RECTANGLE);
		mDrawable.setCornerRadius(5);
		mDrawable.setColor(oCategoria.getColor());

		color.setBackgroundDrawable(mDrawable);

		// Both day fields are refilled from oCategoria for new and edited items alike, so a new
		// category shows whatever defaults Categoria starts with.
		txtDataVencimento
				.setText(String.valueOf(oCategoria.getDiaVenciomentoFatura()));
		txtDiaFechamento.setText(String.valueOf(oCategoria
				.getDiaFechamentoFatura()));

		color.setOnClickListener(this);
		btnSalvar.setOnClickListener(this);
		btnCancelar.setOnClickListener(this);
		txtLimite.setOnClickListener(this);

		// A "cartao" extra presets the checkbox and the title for a new card. When it is true, the
		// card-only fields appear and the limit label switches to its required form. This runs
		// before the checkbox listener is attached, so no animations play for it.
		if (extras != null) {
			if (extras.containsKey("cartao")) {
				chkCartaoCredito.setChecked(extras.getBoolean("cartao"));

				txtTitle.setText(R.string.novo_cartao);

				if (chkCartaoCredito.isChecked()) {
					linearPalavras.setVisibility(View.GONE);
					spinnerImage.setVisibility(View.VISIBLE);

					linearVencimento.setVisibility(View.VISIBLE);
					linearDataFechamentoFatura.setVisibility(View.VISIBLE);

					lblValor.setText(R.string.limite_upper_obrigatorio);
				}

			}
		}

		// Toggling the box swaps between card mode (image, due and closing days, required-limit
		// label, keywords hidden) and plain category mode (keywords shown, card fields hidden),
		// animating the fields that appear.
		chkCartaoCredito
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {

							txtTitle.setText(R.string.novo_cartao);

							spinnerImage.setVisibility(View.VISIBLE);
							linearVencimento.setVisibility(View.VISIBLE);
							linearDataFechamentoFatura.setVisibility(View.VISIBLE);

							lblValor.setText(R.string.limite_upper_obrigatorio);
							YoYo.with(Techniques.FadeInUp).playOn(lblValor);
							YoYo.with(Techniques.FadeInUp).playOn(
									linearDataFechamentoFatura);
							YoYo.with(Techniques.FadeInUp).playOn(linearVencimento);

							YoYo.with(Techniques.SlideInRight).playOn(
									spinnerImage);

							linearPalavras.setVisibility(View.GONE);
						} else {
							txtTitle.setText(R.string.nova_categoria);

							lblValor.setText(R.string.limite_upper);
							YoYo.with(Techniques.FadeInDown).playOn(lblValor);
							linearPalavras.setVisibility(View.VISIBLE);
							linearDataFechamentoFatura.setVisibility(View.GONE);

							spinnerImage.setVisibility(View.GONE);

							linearVencimento.setVisibility(View.GONE);
						}
					}
				});

		txtLimite.setVisibility(View.VISIBLE);
	}

	private TextView lblValor;

	CheckBox chkCartaoCredito;

	/**
	 * Opens a color picker seeded with the current category color as both the old and new center.
	 * Confirming stores the picked color in oCategoria and repaints the swatch; the other button
	 * just dismisses.
	 */
	private void showDialogColor() {

		final Dialog dialog = new Dialog(this, R.style.RoundedDialogTheme);

		dialog.setContentView(R.layout.dialog_color_picker);

		final ColorPicker colorPicker = (ColorPicker) dialog
				.findViewById(R.id.colorPicker);

		ValueBar valueBar = (ValueBar) dialog.findViewById(R.id.valuebar);
		SaturationBar saturationBar = (SaturationBar) dialog
				.findViewById(R.id.saturationbar);

		// Linking the value and saturation bars makes them adjust the picker's color, so
		// getColor() reflects all three controls.
		colorPicker.addValueBar(valueBar);
		colorPicker.addSaturationBar(saturationBar);

		Button btnButton1 = (Button) dialog.findViewById(R.id.btnButton1);
		Button btnButton2 = (Button) dialog.findViewById(R.id.btnButton2);

		btnButton1.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				oCategoria.setColor(colorPicker.getColor());

				GradientDrawable mDrawable = new GradientDrawable();
				mDrawable.setShape(GradientDrawable.RECTANGLE);
				mDrawable.setCornerRadius(5);
				mDrawable.setColor(oCategoria.getColor());

				color.setBackgroundDrawable(mDrawable);

				dialog.dismiss();

			}
		});

		btnButton2.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		colorPicker.setNewCenterColor(oCategoria.getColor());
		colorPicker.setOldCenterColor(oCategoria.getColor());

		dialog.show();

	}

	/**
	 * Persists the given category, inserting when new and updating when editing. On success it
	 * shows a toast and puts the category back into the launching intent as the "categoria" extra
	 * with RESULT_OK, then finishes. Any exception instead shows an error dialog with its message
	 * and keeps the screen open for another try.
	 */
	private void SalvarCategoria(Categoria oCategoria) {

		Categorias oCategoriasDAO = new Categorias();

		try {
			if (!isEdit)
				oCategoriasDAO.Salvar(oCategoria);
			else
				oCategoriasDAO.Atualizar(oCategoria);

			oCategoriasDAO.Dispose();

			MFToast toast = new MFToast(this, MFToast.SHORT);
			toast.setTextMessage(App.getResourceString(R.string.categoria_salva));
			toast.show();

			// Reuses the incoming intent as the result, so any extras the caller sent travel back
			// with the saved category.
			Intent data = getIntent();
			data.putExtra("categoria", oCategoria);

			setResult(RESULT_OK, data);

			finish();

		} catch (Exception e) {
			MFDialog dialog = new MFDialog(this);
			dialog.setTextButton1(R.string.ok);
			dialog.setTextTitle(R.string.error);
			dialog.setIdIcon(R.drawable.ic_error);
			dialog.setTextMessageStr(e.getMessage());

			dialog.show();
		} finally {
			oCategoriasDAO.Dispose();
		}
	}

	/**
	 * Both back and the cancel button report RESULT_CANCELED, so the caller can tell a dismissal
	 * from a save.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == color) {
			showDialogColor();
		} else if (v == btnCancelar) {
			onBackPressed();
		} else if (v == txtLimite) {
			// The limit picker has no min/max or decimal settings, unlike the day pickers. Its
			// label shows the configured currency, and the full number, decimals included, goes
			// into the field.
			NumberPickerBuilder npb = new NumberPickerBuilder()
					.setFragmentManager(getSupportFragmentManager())
					.setStyleResId(R.style.BetterPickersDialogFragment_Light)
					.setPlusMinusVisibility(View.INVISIBLE)
					.addNumberPickerDialogHandler(
							new NumberPickerDialogHandler() {

								@Override
								public void onDialogNumberSet(int reference,
										int number, double decimal,
										boolean isNegative, double fullNumber) {
									txtLimite.setValor(fullNumber);
								}
							});
			npb.setLabelText(Preferencias.getMoeda());
			npb.show();
		} else if (v == btnSalvar) {

			// The name is trimmed and stripped of quotes before validation, so a name made only of
			// spaces counts as empty.
			txtNome.setText(DataParameter.stripQuotes(txtNome.getText()
					.toString().trim()));

			if (txtNome.getText().toString().equals("")) {
				txtNome.setError(getString(R.string.obrigatorio));
				App.animate(this, txtNome, R.anim.shake);
			} else if (chkCartaoCredito.isChecked()
					&& txtLimite.getValor() <= 0) {
				// For a card the limit must be above zero; plain categories accept any limit,
				// including 0.
				txtLimite.setError(getString(R.string.obrigatorio));

				App.animate(this, txtLimite, R.anim.shake);
			} else {
				Categorias oCategoriasDAO = new Categorias();

				// A duplicate is rejected when a new item's name already exists, or when an edit
				// renamed the item to an existing name. Keeping the same name on edit skips the
				// lookup, so an item is never flagged against itself. The DAO is disposed on both
				// branches.
				if ((isEdit && !oCategoria.getNome().equals(
						txtNome.getText().toString()) && oCategoriasDAO
						.NameExists(txtNome.getText().toString()))
						|| (!isEdit && oCategoriasDAO.NameExists(txtNome
								.getText().toString()))) {
					oCategoriasDAO.Dispose();

					txtNome.setError(getString(R.string.categoria_existente));

					App.showAppMsg(this,
							getString(R.string.categoria_existente),
							Style.ALERT);

				} else {
					oCategoriasDAO.Dispose();

					// Capitalize the first letter of the name
					Character pLetra = txtNome.getText().toString().charAt(0);
					// The name is non-empty here, since the empty case was rejected above. Only
					// the first character is upper-cased and the rest is kept as typed, e.g.
					// "cartão nubank" becomes "Cartão nubank".
					String nome = pLetra.toString().toUpperCase();

					String nomeEidtText = txtNome.getText().toString();

					for (int i = 1; i < nomeEidtText.length(); i++) {
						nome += nomeEidtText.charAt(i);
					}

					oCategoria.setNome(nome);

					// Keywords are saved lower-cased and only while their section is visible, so
					// in card mode any previous keywords on oCategoria are left unchanged.
					if (linearPalavras.getVisibility() == View.VISIBLE)
						oCategoria.setPalavras(txtPalavras.getText().toString()
								.toLowerCase());
					oCategoria.setLimite(txtLimite.getValor());

					// The card number is copied only when the box is checked, so unchecking it
					// keeps the number already on oCategoria.
					if (chkCartaoCredito.isChecked()) {
						oCategoria
								.setNumCartao(txtNumCartao.getText().toString());

					}

					oCategoria.setCartaoCredito(chkCartaoCredito.isChecked());

					// Plain categories get image id 0, which discards any card image chosen
					// through the spinner before the box was unchecked.
					if (!oCategoria.isCartaoCredito())
						oCategoria.setImgID(0);

					SalvarCategoria(oCategoria);
				}
			}
		}

	}

	/**
	 * Closes the soft keyboard for the three text fields that can hold focus before the activity
	 * is torn down.
	 */
	@Override
	public void onDestroy() {
		App.HideSoftKeyboard(txtNome);
		App.HideSoftKeyboard(txtNumCartao);
		App.HideSoftKeyboard(txtPalavras);
		super.onDestroy();
	}
}
