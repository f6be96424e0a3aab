/*
 * Shows the user's categories in a dialog-style list, with totals, spending limits and credit-card
 * bill details, and lets the user pick categories, add, edit or delete them, or mark all of a
 * category's pending expenses as paid. onCreate reads the launch extras and copies the app-wide
 * selection into local lists. It then starts LoadCategorias, which runs AtualizarCategorias off
 * the UI thread and binds the result to CategoriaAdapter. Row clicks change only the local
 * selection lists; OK writes them back to App and returns the chosen bill days. Edits and
 * deletions rebuild the selection, push it to App at once, and reload the list.
 */
package cicero.minhasfinancas.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Categorias;
import cicero.minhasfinancas.dal.Gastos;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.entity.Categoria;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.Gasto;
import cicero.minhasfinancas.util.array.ArrayAdapterMinhasFinancas;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.dialog.MFDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

public class ActCategoriasListagem extends ListActivity implements
		 OnClickListener {
	/**
	 * Created on the first load only; later reloads refill this same adapter through
	 * cleanAndAddAll.
	 */
	CategoriaAdapter adapter;
	/**
	 * EDITOU_DADOS becomes true after any add, edit or delete, so back and Cancel return
	 * RESULT_FIRST_USER instead of RESULT_CANCELED. In chart mode (IS_MENU_CHART) the add button
	 * and OK are hidden, and a row click returns its category.
	 */
	boolean EDITOU_DADOS = false,
			IS_MENU_CATEGORIAS = false, IS_MENU_CHART = false;
	/**
	 * Set from the "APENAS_UMA" extra; when true a row click returns that one category with
	 * RESULT_OK, as in chart mode.
	 */
	private boolean SELECT_ONLY_ONE = false;
	boolean IS_GASTO_FIXO = false;
	/**
	 * Amount of the expense being entered; a row click compares it with a limited category's
	 * balance to warn before selecting.
	 */
	double valorGasto = 0;

	/**
	 * Has the value 1, which is also the request code used for editing, so onActivityResult
	 * handles adding and editing alike.
	 */
	private int REQUEST_ADD_CATEGORIA = 1;

	Filtro oFiltro;
	private List<Categoria> allCategorias;
	/**
	 * Reference month: today by default, or the filter's start date when a filter is passed; used
	 * for the bill due date and the "closed" label.
	 */
	private LocalDate data;
	/**
	 * Due date of the expense being entered, from "data_venc"; it stays null when that extra is
	 * absent, which skips every bill-date check on row click.
	 */
	private LocalDate dataVencimento;
	private boolean isApenasCartoes;
	private SimpleDateFormat simpleDateFormat;
	/**
	 * Parallel lists: position i of the category list matches position i of the id list; the Aux
	 * copies are only scratch space while a list is rebuilt.
	 */
	private List<Categoria> allCatSelecionadas, allCatSelecionadasAux;
	private List<Long> allIdsCatSelecionados, allIdsCatSelecionadosAux;
	private Button btnOk, btnCancel;
	/**
	 * Both stay -1 unless the user accepts a card's bill days in a row-click dialog; OK returns
	 * them as "dia_venc" and "dia_fecha".
	 */
	private Integer diaVencimento = -1;
	private Integer diaFechamento = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_categorias_listagem_dialog);

		TextView txtTotalPara = (TextView) findViewById(R.id.txtTotalParaMes);

		// Day plus abbreviated month, used for each card's bill due date in the rows.
		simpleDateFormat = new SimpleDateFormat("dd/MMM");
		data = new LocalDate();

		// Every extra is optional; with no extras at all, the flags keep their false defaults and
		// the filter stays null.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey("data_venc")) {
				dataVencimento = new LocalDate((Date) getIntent().getExtras()
						.get("data_venc"));
			}
			if (getIntent().getExtras().containsKey("oFiltro")) {
				oFiltro = (Filtro) getIntent().getExtras().get("oFiltro");

				isApenasCartoes = oFiltro.isApenasCartao();
				// The header shows the filter's month and year in upper case; without a filter the
				// header is hidden.
				SimpleDateFormat formatMonth = new SimpleDateFormat("MMM/yyyy");
				String textMonth = formatMonth.format(oFiltro.getInicio());
				data = new LocalDate(oFiltro.getInicio());

				txtTotalPara.setText(App.setBoldPreference(textMonth
						.toUpperCase()));
			} else {
				txtTotalPara.setVisibility(View.GONE);
			}
			IS_MENU_CATEGORIAS = getIntent().getBooleanExtra("IS_MENU_CAT",
					false);
			IS_MENU_CHART = getIntent().getBooleanExtra("IS_MENU_CHART", false);
			SELECT_ONLY_ONE = getIntent().getBooleanExtra("APENAS_UMA", false);

			IS_GASTO_FIXO = getIntent().getBooleanExtra("fixo", false);
			valorGasto = getIntent().getDoubleExtra("valor", 0);
		}

		btnOk = (Button) findViewById(R.id.btnOk);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// Adding a category launches ActCategoriasAdicionar; its result arrives in
		// onActivityResult.
		if (!IS_MENU_CHART) {
			findViewById(R.id.imageButtonAdd)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							Intent intent = new Intent(
									ActCategoriasListagem.this,
									ActCategoriasAdicionar.class);
							startActivityForResult(intent,
									REQUEST_ADD_CATEGORIA);
						}
					});
		} else {
			findViewById(R.id.imageButtonAdd)
					.setVisibility(View.INVISIBLE);
		}

		if (IS_MENU_CHART) {
			btnOk.setVisibility(View.GONE);
		}

		// Copies, so row toggles stay local until OK, and Cancel or back throws them away.
		allCatSelecionadas = new ArrayList<Categoria>(App.allCatSelecionadas);
		allIdsCatSelecionados = new ArrayList<Long>(
				App.getIdsCatSelecionadas());

		// isDestroyed exists only from API 17, hence the version check before loading.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
				&& isDestroyed()) {
			finish();
		} else {
			new LoadCategorias().execute();
		}
	}

	@Override
	public void onBackPressed() {
		// RESULT_FIRST_USER tells the caller the categories changed even though nothing was
		// confirmed.
		setResult(EDITOU_DADOS ? Activity.RESULT_FIRST_USER : Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 || requestCode == REQUEST_ADD_CATEGORIA) {
			if (resultCode == Activity.RESULT_OK) {
				EDITOU_DADOS = true;
				// The add/edit screen returns the saved category in the "categoria" extra.
				Categoria oCategoria = ((Categoria) data.getExtras().get(
						"categoria"));

				// Rebuilds the selection so that any entry with the returned id is replaced by the
				// returned object; other entries keep their order. For example, if 3 and 7 are
				// selected and 7 was edited, the result is [cat 3, new cat 7]. A newly added
				// category is not selected.
				allCatSelecionadasAux = new ArrayList<>(allCatSelecionadas);
				allIdsCatSelecionadosAux = new ArrayList<>(allIdsCatSelecionados);
				allCatSelecionadas = new ArrayList<>();
				allIdsCatSelecionados = new ArrayList<>();

				for (int i = 0; i < allIdsCatSelecionadosAux.size(); i++) {
					if (allIdsCatSelecionadosAux.get(i) != oCategoria.getId()) {
						allCatSelecionadas.add(allCatSelecionadasAux.get(i));
						allIdsCatSelecionados
								.add(allIdsCatSelecionadosAux.get(i));
					} else {
						allCatSelecionadas.add(oCategoria);
						allIdsCatSelecionados.add(oCategoria.getId());
					}
				}

				// Pushed to App straight away, unlike plain toggles, which wait for OK.
				App.allCatSelecionadas = new ArrayList<>(allCatSelecionadas);
				App.setIdsCatSelecionadas(new ArrayList<>(allIdsCatSelecionados));

				new LoadCategorias().execute();
			}
		}
	}

	/**
	 * Runs on the background thread of LoadCategorias. An empty result ends the activity with
	 * RESULT_CANCELED and "mensagem_sem_categoria" set on the launch intent.
	 */
	private void AtualizarCategorias() {
		Categorias oCategoriasDAO = new Categorias();
		allCategorias = oCategoriasDAO.Listar(oFiltro);
		oCategoriasDAO.Dispose();
		if (allCategorias.size() == 0) {
			Intent data = getIntent();
			data.putExtra("mensagem_sem_categoria", true);
			setResult(RESULT_CANCELED, data);
			finish();
		}
	}

	/**
	 * Asks for confirmation first. On yes it deletes the category, removes its id from the
	 * selection and from the saved initial-category preference, shows a confirmation and reloads.
	 * Any exception is shown in an error dialog, and the confirm dialog is dismissed either way.
	 */
	private void ExcluirCategoria(final long idCategoria) {
		final MFDialog dialog = new MFDialog(this);
		dialog.setTextButton1(R.string.sim);
		dialog.setTextButton2(R.string.nao);
		dialog.setTextTitle(R.string.excluir);
		dialog.setIdIcon(R.drawable.ic_question);
		dialog.setTextMessage(R.string.excluir_categoria);
		dialog.setOnclickListenerButton1(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Categorias oCategoriasDAO = new Categorias();
				try {

					oCategoriasDAO.Deletar(idCategoria);

					// Same rebuild as in onActivityResult, except that entries with the deleted id
					// are dropped rather than replaced.
					allCatSelecionadasAux = new ArrayList<>(allCatSelecionadas);
					allIdsCatSelecionadosAux = new ArrayList<>(allIdsCatSelecionados);
					allCatSelecionadas = new ArrayList<>();
					allIdsCatSelecionados = new ArrayList<>();

					for (int i = 0; i < allIdsCatSelecionadosAux.size(); i++) {
						if (allIdsCatSelecionadosAux.get(i) != idCategoria) {
							allCatSelecionadas
									.add(allCatSelecionadasAux.get(i));
							allIdsCatSelecionados
									.add(allIdsCatSelecionadosAux.get(i));
						}
					}
					App.allCatSelecionadas = new ArrayList<>(allCatSelecionadas);
					App.setIdsCatSelecionadas(new ArrayList<>(
							allIdsCatSelecionados));

					// The in-memory preference list is emptied and refilled without the deleted
					// id, and the result is then saved through Preferencias.
					if (App.getPreferencias().getIdsCategoriaInicial()
							.contains(idCategoria)) {
						List<Long> listaIds = new ArrayList<>(App
								.getPreferencias().getIdsCategoriaInicial());
						App.getPreferencias().setIdsCategoriaInicial(
								new ArrayList<Long>());
						for (int i = 0; i < listaIds.size(); i++) {

							if (listaIds.get(i) != idCategoria) {
								App.getPreferencias().getIdsCategoriaInicial()
										.add(listaIds.get(i));
							}
						}

						Preferencias oPreferencias = new Preferencias();
						oPreferencias.SalvarIdCategoriaInicial(App
								.getPreferencias().getIdsCategoriaInicial());
						oPreferencias.Dispose();
					}

					App.showAppMsg(ActCategoriasListagem.this,
							getString(R.string.categoria_excluida_sucesso),
							Style.CONFIRM);

					oCategoriasDAO.Dispose();
					// Marks the data as edited so that leaving by back or Cancel reports a change.
					EDITOU_DADOS = true;
					new LoadCategorias().execute();
				} catch (Exception ex) {
					MFDialog dialog = new MFDialog(
							ActCategoriasListagem.this);
					dialog.setTextButton1(R.string.ok);
					dialog.setTextTitle(R.string.error);
					dialog.setIdIcon(R.drawable.ic_error);
					dialog.setTextMessageStr(ex.getMessage());
					dialog.show();
				} finally {
					oCategoriasDAO.Dispose();
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// OK commits the local selection to App and returns the bill days, still -1 if none were
		// accepted.
		if (v == btnOk) {
			Intent data = getIntent();
			data.putExtra("dia_venc", diaVencimento);
			data.putExtra("dia_fecha", diaFechamento);
			setResult(Activity.RESULT_FIRST_USER, data);
			App.allCatSelecionadas = new ArrayList<>(allCatSelecionadas);
			App.setIdsCatSelecionadas(new ArrayList<>(allIdsCatSelecionados));
			finish();
		} else {
			// Cancel keeps the App selection as it was; only edits made here change the result
			// code.
			setResult(!EDITOU_DADOS ? RESULT_CANCELED : RESULT_FIRST_USER);
			finish();
		}
	}

	/**
	 * Confirms, then loads the expenses of this one category and sets every pending one to paid.
	 * Success and error messages are shown, and the dialog is closed in finally.
	 */
	private void PagarTodos(final long idCategoria) {
		final MFDialog dialog = new MFDialog(
				ActCategoriasListagem.this);
		dialog.setTextButton1(R.string.sim);
		dialog.setTextButton2(R.string.nao);
		dialog.setIdIcon(R.drawable.ic_question);
		dialog.setCancelable(false);
		dialog.setTextTitle(R.string.confirmacao);

		String deseja_continuar = App.getResourceString(R.string.deseja_continuar);

		// When a user name is set, it is put in front: name N gives "N, " plus the message in
		// lower case.
		if (!App.getPreferencias().getNomeUsuario().equals("")) {
			deseja_continuar = App.getPreferencias().getNomeUsuario() + ", " + deseja_continuar.toLowerCase();
		}
		dialog.setTextMessageStr(deseja_continuar);
		dialog.setOnclickListenerButton1(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Gastos oGastosDAO = new Gastos();
				try {
					// Narrows the activity's filter to this category id alone, so the listing
					// covers only its expenses in the filter's period.
					oFiltro.getIdsCategorias().clear();
					oFiltro.getIdsCategorias().add(idCategoria);
					List<Gasto> allGastos = oGastosDAO
							.ListarGastosCategorias(oFiltro);
					for (Gasto gasto : allGastos) {
						// Only expenses whose status equals the pending text are changed;
						// already-paid ones are skipped.
						if (gasto.getStatus().equals(
								getString(R.string.tipo_pendente))) {
							// With automatic notes on, an overdue expense gets two lines added to
							// its note: a late-payment line, and the paid text with today's date.
							if (App.getPreferencias()
									.isObservacaoAutomatica() && gasto.isVencido()) {
								gasto.setObs(gasto.getObs()
										+ "\n"
										+ getString(R.string.pagamento_atrasado)
										+ "\n"
										+ getString(R.string.tipo_pago)
										+ " "
										+ App.dtFormatShortNone
												.format(LocalDate.now()
														.toDate()));
							}
							gasto.setStatus(App.getResourceString(R.string.tipo_pago));
							oGastosDAO.AtualizarStatus(gasto,
									oFiltro.getInicio(), false);
						}
					}
					oGastosDAO.Dispose();

                    App.showAppMsg(ActCategoriasListagem.this, getString(R.string.operacao_sucesso), Style.CONFIRM);
                } catch (Exception ex) {
					MFDialog mfDialog = new MFDialog(ActCategoriasListagem.this);
					mfDialog.setTextButton1(R.string.ok);
					mfDialog.setIdIcon(R.drawable.ic_error);
					mfDialog.setTextTitle(R.string.error);
					mfDialog.setTextMessageStr(ex.getMessage() + " \n"
							+ ex.getStackTrace());
					mfDialog.show();
				} finally {
					dialog.dismiss();
					oGastosDAO.Dispose();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Binds one row per category and attaches the options menu and the selection click logic to
	 * it.
	 */
	private class CategoriaAdapter extends ArrayAdapterMinhasFinancas<Categoria> {

		public CategoriaAdapter(Context context, int textViewResourceId,
				List<Categoria> items) {
			super(context, textViewResourceId, items);

		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Row views are recycled, so every visibility and check state below is set on each
			// call instead of relying on layout defaults.
			View v = convertView;

			if (v == null) {

				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_categorias_listagem_dialog, null);

			}

			final Categoria oCategoria = items.get(position);

			final CheckBox check_row = (CheckBox) v
					.findViewById(R.id.check_row);
			final TextView txt_row = (TextView) v.findViewById(R.id.linha);
			final TextView txt_limite = (TextView) v
					.findViewById(R.id.txtLimite);
			final TextView txt_total = (TextView) v.findViewById(R.id.txtTotal);
			final TextView txtRestante = (TextView) v
					.findViewById(R.id.txtRestante);
			final TextView textViewTotalCartao = (TextView) v
					.findViewById(R.id.textViewTotal);
			final TextView txtValorAberto = (TextView) v
					.findViewById(R.id.txtValorAberto);
			TextView textViewFechada = (TextView) v
					.findViewById(R.id.textViewFechada);
			final TextView textViewVencimentoFatura = (TextView) v
					.findViewById(R.id.textViewVencimento);
			ImageView imgCartao = (ImageView) v.findViewById(R.id.imgCartao);
			ProgressBar progressBarLimite = (ProgressBar) v
					.findViewById(R.id.progressBarLimite);
			LinearLayout linearColor = (LinearLayout) v
					.findViewById(R.id.linearColor);
			LinearLayout linearVencimentoFatura = (LinearLayout) v
					.findViewById(R.id.linearVencimentoFatura);
			ImageButton imgMoreOptions = (ImageButton) v
					.findViewById(R.id.imageButtonMoreInfo);
			View viewLimiteDisponivel = v
					.findViewById(R.id.viewLimiteDisponivel);
			View viewLimite = v.findViewById(R.id.viewLimite);
			textViewFechada.setVisibility(View.GONE);

			// The "none" category gets no options button.
			if (oCategoria.getNome().equals(getString(R.string.rec_nenhuma))) {
				imgMoreOptions.setVisibility(View.INVISIBLE);
			} else {
				if (!IS_MENU_CHART) {
					imgMoreOptions.setVisibility(View.VISIBLE);

					imgMoreOptions.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							PopupMenu menuParc = new PopupMenu(ActCategoriasListagem.this, view);
							menuParc.inflate(R.menu.categorias_item);
							menuParc.getMenu().findItem(R.id.extrato)
									.setVisible(false);
							// "Pay all" appears only when the screen was opened from the
							// categories menu, and is enabled only when the category total is
							// above zero.
							menuParc.getMenu().findItem(R.id.pagar_todos_desta)
									.setVisible(IS_MENU_CATEGORIAS);
							if (IS_MENU_CATEGORIAS) {
								menuParc
										.getMenu()
										.findItem(R.id.pagar_todos_desta)
										.setEnabled(
												oCategoria.getTotal() > 0 ? true
														: false);
							}
							menuParc.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

								@Override
								public boolean onMenuItemClick(MenuItem item) {
									switch (item.getItemId()) {
										case R.id.editar:
											Intent intent = new Intent(
													ActCategoriasListagem.this, ActCategoriasAdicionar.class);
											intent.putExtra("categoria",
													oCategoria);
											startActivityForResult(intent, 1);
											break;

										case R.id.excluir:
											ExcluirCategoria(oCategoria.getId());
											break;

										case R.id.pagar_todos_desta:
											PagarTodos(oCategoria.getId());
											break;
									}
									// Returning false leaves the item unconsumed; each case has
									// already started its action.
									return false;
								}
							});
							menuParc.show();

						}
					});
				} else {
					imgMoreOptions.setVisibility(View.GONE);
				}
			}

			txt_row.setText(App.setBoldPreference(oCategoria.getNome()));

			// A positive total is shown by default; the limit and card checks below may hide it
			// again.
			if (oCategoria.getTotal() > 0) {
				txt_total.setVisibility(View.VISIBLE);
				txt_total
						.setText(App.setBoldPreference(App.formatNumberCurrency(oCategoria
								.getTotal())));
			} else {
				txt_total.setVisibility(View.GONE);
			}

			// A limit of 0 means no limit, so all limit widgets are hidden.
			if (oCategoria.getLimite() == 0) {
				viewLimiteDisponivel.setVisibility(View.GONE);
				progressBarLimite.setVisibility(View.GONE);
				viewLimite.setVisibility(View.GONE);
				txtValorAberto.setVisibility(View.GONE);
			} else if (!IS_MENU_CHART) {
				viewLimiteDisponivel.setVisibility(View.VISIBLE);
				viewLimite.setVisibility(View.VISIBLE);
				txtValorAberto.setVisibility(View.VISIBLE);
				textViewTotalCartao.setText(App
						.formatNumberCurrency(oCategoria.getTotal()));
				txt_limite.setText(App.formatNumberCurrency(oCategoria
						.getLimite()));
				progressBarLimite.setVisibility(View.VISIBLE);
				// The bar is on an int scale from 0 to the limit, and the balance is capped at the
				// limit. For example, a limit of 500 with a balance of 620 draws progress 500.
				progressBarLimite.setMax((int) oCategoria.getLimite());
				txt_total.setVisibility(View.GONE);

				if (oCategoria.getSaldo() <= oCategoria.getLimite()) {
					progressBarLimite.setProgress((int) oCategoria.getSaldo());
				} else {
					progressBarLimite.setProgress((int) oCategoria.getLimite());
				}
			} else {
				txt_total.setVisibility(View.GONE);
				viewLimiteDisponivel.setVisibility(View.GONE);
				progressBarLimite.setVisibility(View.GONE);
				viewLimite.setVisibility(View.GONE);
				txtValorAberto.setVisibility(View.GONE);
			}

			// Without the category add-on, card features are switched off on the object itself, so
			// later card checks in this row and in its click handler treat it as an ordinary
			// category.
			if (!App.isHaveCategoryResources()) {
				oCategoria.setCartaoCredito(false);
			}

			if (oCategoria.isCartaoCredito() && !IS_MENU_CHART) {
				linearVencimentoFatura.setVisibility(View.VISIBLE);
				txtValorAberto.setVisibility(View.VISIBLE);
				txtValorAberto.setText(App.setBoldPreference(App
						.formatNumberCurrency(oCategoria.getValorAberto())));
				textViewVencimentoFatura.setText(simpleDateFormat.format(
						oCategoria.getDataVencimentoFatura(data))
						.toUpperCase());
			} else {
				txtValorAberto.setVisibility(View.GONE);
				linearVencimentoFatura.setVisibility(View.GONE);
			}

			// A negative balance is written as "-" followed by the formatted absolute value; for
			// example, -30 gives "-" plus the formatting of 30.
			double res = oCategoria.getSaldo();
			txtRestante
					.setText(res < 0 ? ("-" + App.formatNumberCurrency(-1
							* (res))) : App.formatNumberCurrency((res)));

			// Single-pick and chart modes never show the total; otherwise a non-card category with
			// a positive total shows it.
			if (IS_MENU_CHART || SELECT_ONLY_ONE) {
				txt_total.setVisibility(View.GONE);
			} else if (!oCategoria.isCartaoCredito()) {
				if (oCategoria.getTotal() > 0) {
					txt_total.setVisibility(View.VISIBLE);
				}
			}

			linearColor
					.setBackgroundColor(oCategoria.getColor());

			// imagem do cartao
			imgCartao.setVisibility(View.GONE);
			if (oCategoria.isCartaoCredito()) {
				imgCartao
						.setImageResource(oCategoria.getImgID());
				imgCartao.setVisibility(View.VISIBLE);
				LocalDate hoje = LocalDate.now();
				// "Closed" appears when the closing day comes after the due day, today is past the
				// closing day, and the reference month is the month after the current one. For
				// example, closing on the 25th, due on the 5th, today the 27th of March and the
				// reference in April shows it.
				if (oCategoria.getDiaFechamentoFatura() > oCategoria
						.getDiaVenciomentoFatura()
						&& hoje.getDayOfMonth() > oCategoria
								.getDiaFechamentoFatura()
						&& data.minusMonths(1).getMonthOfYear() == hoje
								.getMonthOfYear()) {
					textViewFechada.setVisibility(View.VISIBLE);
				} else {
					textViewFechada.setVisibility(View.GONE);
				}
			}

			// marca as categorias que já estão selecionadas (pega o id e marca)
			if (allIdsCatSelecionados != null) {
				// Set explicitly both ways because a recycled row may still be checked from
				// another category.
				boolean isContain = false;
				for (Long l : allIdsCatSelecionados) {
					if (l == oCategoria.getId()) {
						check_row.setChecked(true);
						isContain = true;
						break;
					}
				}
				check_row.setChecked(isContain);
			} else {
				check_row.setChecked(false);
			}

			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Chart and single-pick modes return the tapped category as the result.
					if (IS_MENU_CHART || SELECT_ONLY_ONE) {
						Intent data = new Intent();
						data.putExtra("categoria", oCategoria);
						setResult(RESULT_OK, data);
						finish();
					}

					// Selecting a limited category whose balance is below the expense amount needs
					// confirmation; with a balance of 100 and an amount of 150, the dialog
					// appears, and only "yes" adds the category.
					if (!allIdsCatSelecionados.contains(oCategoria.getId())
							&& !IS_MENU_CATEGORIAS
							&& oCategoria.getLimite() != 0
							&& valorGasto > oCategoria.getSaldo()) {
						final MFDialog dialog = new MFDialog(
								ActCategoriasListagem.this);
						dialog.setTextTitle(R.string.saldo_insuficiente);
						dialog.setIdIcon(R.drawable.ic_alert);
						String message = getString(R.string.alerta_descontar_categoria_valor);
						dialog.setTextButton1(R.string.sim);
						dialog.setTextButton2(R.string.nao);
						dialog.setTextMessageStr(message);
						dialog.setOnclickListenerButton1(new OnClickListener() {

							@Override
							public void onClick(View v) {
								check_row.setChecked(true);

								allCatSelecionadas.add(oCategoria);
								allIdsCatSelecionados.add(oCategoria.getId());
								dialog.dismiss();
							}
						});
						dialog.setOnclickListenerButton2(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					} else if (allIdsCatSelecionados.contains(oCategoria.getId())) {
						check_row.setChecked(false);
						allCatSelecionadasAux = new ArrayList<>(allCatSelecionadas);
						allCatSelecionadas = new ArrayList<>();
						allIdsCatSelecionadosAux = new ArrayList<>(allIdsCatSelecionados);
						allIdsCatSelecionados = new ArrayList<>();
						for (int i = 0; i < allIdsCatSelecionadosAux.size(); i++) {
							if (allIdsCatSelecionadosAux.get(i) != oCategoria.getId()) {
								allCatSelecionadas
										.add(allCatSelecionadasAux.get(i));
								allIdsCatSelecionados
										.add(allIdsCatSelecionadosAux.get(i));
							}
						}
					} else {

						// Without the add-on only one category can be selected, so earlier picks
						// are cleared. The purchase tip is shown once, guarded by the
						// DICA_CATEGORIAS_PRODUTO preference, and the list is redrawn so the other
						// rows lose their checks.
						if (!App.isHaveCategoryResources()) {
							allCatSelecionadas.clear();
							allIdsCatSelecionados.clear();
							if (!App.getBooleanPreferenceByDefault(
									"DICA_CATEGORIAS_PRODUTO", false)) {
								App.setBooleanPreferenceByDefault(
										"DICA_CATEGORIAS_PRODUTO", true);
								final MFDialog mfDialog = new MFDialog(
										ActCategoriasListagem.this);
								mfDialog.setIdIcon(R.drawable.ic_creditcard);
								mfDialog.setTextTitle(R.string.salvar_localizacao_gastos);
								mfDialog.setTextMessage(R.string.info_comprar_categorias);
								mfDialog.setTextButton1(R.string.ok);
								mfDialog.show();
							}
							adapter.notifyDataSetChanged();
						}

						if (oCategoria.isCartaoCredito()
								&& dataVencimento != null) {
							// If the expense's due day differs from the card's due day, the user
							// is offered the card's bill days; "yes" stores them for OK to return.
							if (dataVencimento.getDayOfMonth() != oCategoria
									.getDiaVenciomentoFatura()) {
								final MFDialog dialog = new MFDialog(
										ActCategoriasListagem.this);
								dialog.setIdIcon(R.drawable.ic_question);
								dialog.setTextTitle(R.string.confirmacao);
								dialog.setTextMessage(R.string.alert_data_pagamento_gasto_fatura);
								dialog.setTextButton1(R.string.sim);
								dialog.setTextButton2(R.string.nao);
								dialog.setOnclickListenerButton1(new OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
										diaVencimento = oCategoria
												.getDiaVenciomentoFatura();
										diaFechamento = oCategoria
												.getDiaFechamentoFatura();
                                        App.showAppMsg(ActCategoriasListagem.this, getString(R.string.operacao_sucesso), Style.CONFIRM);
                                    }
								});
								dialog.show();
							} else {
								// Same day: the candidate bill date comes from
								// DateUtils.adaptarData with today and the card's due day. When
								// closing falls after the due day, it moves one month ahead, and
								// an expense due before it prompts the user to adopt this bill's
								// days.
								LocalDate proxFatura = DateUtils.adaptarData(
										LocalDate.now(),
										oCategoria.getDiaVenciomentoFatura());
								if (oCategoria.getDiaFechamentoFatura() > oCategoria
										.getDiaVenciomentoFatura()) {
									proxFatura = proxFatura.plusMonths(1);
									if (dataVencimento.isBefore(proxFatura)) {
										final MFDialog dialog = new MFDialog(
												ActCategoriasListagem.this);
										dialog.setIdIcon(R.drawable.ic_question);
										dialog.setTextTitle(R.string.confirmacao);
										dialog.setTextMessageStr(getString(R.string.question_alert_fatura_fechada) + " "
												+ App.dtFormatShortNone.format(proxFatura.toDate()) + "?");
										dialog.setTextButton1(R.string.sim);
										dialog.setTextButton2(R.string.nao);
										dialog.setOnclickListenerButton1(new OnClickListener() {

											@Override
											public void onClick(View v) {
												dialog.dismiss();
												diaVencimento = oCategoria
														.getDiaVenciomentoFatura();
												diaFechamento = oCategoria
														.getDiaFechamentoFatura();
                                                App.showAppMsg(ActCategoriasListagem.this, getString(R.string.operacao_sucesso), Style.CONFIRM);
											}
										});
										dialog.show();
									}
								}
							}
						}

						// The category is selected whatever the user answers in the bill dialogs;
						// those answers only set the returned days.
						check_row.setChecked(true);
						allCatSelecionadas.add(oCategoria);
						allIdsCatSelecionados.add(oCategoria.getId());
					}
				}
			});

			return v;
		}

	}

	/**
	 * Shows a progress dialog, loads the categories off the UI thread, then binds them and closes
	 * the dialog on the UI thread.
	 */
	private class LoadCategorias extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			// The progress dialog is skipped when the activity is already finishing, for example
			// after AtualizarCategorias found nothing on an earlier load.
			if (!isFinishing())
				App.ProgressDialogShow(ActCategoriasListagem.this,
						getString(R.string.please_wait));
		}

		@Override
		protected Void doInBackground(Void... params) {
			AtualizarCategorias();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The first load creates and attaches the adapter; later loads after edits or
			// deletions replace its items in place.
			if (adapter == null) {
				adapter = new CategoriaAdapter(ActCategoriasListagem.this,
						R.layout.row_categorias_listagem_dialog, allCategorias);
				setListAdapter(adapter);
			} else {
				adapter.cleanAndAddAll(allCategorias);
			}
			App.ProgressDialogDimiss();
		}
	}

}
