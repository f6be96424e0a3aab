/*
 * Shows a list of expenses (Gasto) in one of several modes chosen from the launching intent's
 * extras: those linked to an income (Ganho), one calendar day, a set of ids for a month, expenses
 * close to their due date, or one category over a month. onCreate reads the extras once and sets
 * mode flags and the date window vInicio..vFim. loadData then runs atualizarLista, which picks the
 * DAO query for the mode, fills allGastosAssociados and writes the total through atualizarValores;
 * the adapter is built on the UI thread through the shared handler. The inner adapter draws each
 * row and handles paying, reopening, editing, deleting and restoring through popup menus. After a
 * change it either repaints the mutated item with notifyDataSetChanged or re-queries everything
 * with atualizarDados. The oGasto and datePickerDialogPag fields pass the expense picked for a
 * manual payment date to the date picker's callback.
 */
package cicero.minhasfinancas.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.widget.PopupMenu;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Categorias;
import cicero.minhasfinancas.dal.Ganhos;
import cicero.minhasfinancas.dal.Gastos;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.entity.Categoria;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.Ganho;
import cicero.minhasfinancas.entity.Gasto;
import cicero.minhasfinancas.holder.GastoViewHolder;
import cicero.minhasfinancas.util.Resources;
import cicero.minhasfinancas.util.array.ArrayAdapterMinhasFinancas;
import cicero.minhasfinancas.util.date.CalendarEvent;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.util.dialog.MFToast;

import com.telberio.date_time_picker.datetimepicker.date.DatePickerDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Which branch atualizarLista takes depends on oGanho, isAbaTotais, isNotify and the category ids
 * in oFiltro. All of these are set once in onCreate, and loadData or atualizarDados later read
 * them on every reload.
 */
public class ActGastosDialog extends ActBase {

	/**
	 * Kept as a Context so it can be cast to Activity for the progress dialog and used to read
	 * strings before any view exists.
	 */
	private Context context = this;
	private Ganho oGanho;
	/**
	 * Start of the query window: the first day of a month, a single calendar day, or today when no
	 * extra sets it. It is also passed to status updates and to the forward-exclusion checks as
	 * the reference month.
	 */
	LocalDate vInicio;
	/**
	 * End of the query window, held as a date-time so a single day can end at 23:59:59. In modes
	 * that give no date it keeps the moment the screen was created.
	 */
	LocalDateTime vFim;
	private Filtro oFiltro;
	private ListView listView;
	TextView txtTotal, txtTitle, txtRestante;
	private LinearLayout linearBarraInferior;
	/**
	 * Created while the activity is being built on the main thread, so every Runnable posted to it
	 * runs on the UI thread and may touch views.
	 */
	private Handler handler = new Handler();
	private GastosAssociadosAdapter adapterGastosAssociados;
	/**
	 * Replaced with a new list on every atualizarLista call. The adapter created in loadData holds
	 * the list that existed at that moment, and atualizarDados copies each new list into the
	 * adapter.
	 */
	private List<Gasto> allGastosAssociados;
	/**
	 * Built by splitting the "ids" extra on ';'. For example, "12;;7" gives ["12", "", "7"], and
	 * atualizarLista skips the empty entry.
	 */
	private String[] idsDia;
	/**
	 * Set in the calendar-day and ids modes. It hides the remaining-balance bar and makes
	 * atualizarValores sum the listed items instead of showing income figures.
	 */
	private boolean isCallCalendar = false;
	private LinearLayout linearRestante;
	/**
	 * Only true when the ids extra comes with "data_aba_total". Only then are the ids loaded one
	 * by one in atualizarLista.
	 */
	private boolean isAbaTotais = false;
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat formatMonth = new SimpleDateFormat("MMM/yyyy");
	/**
	 * Near-due mode. Changes made here re-query through atualizarDados, because paying or deleting
	 * an item changes which items belong in the list.
	 */
	private boolean isNotify;
	/**
	 * Decided from the extras before super.onCreate and applied to the title bar after the layout
	 * is inflated.
	 */
	boolean title_visible = true;
	private LinearLayout title;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// /
		// / rebindar o is_title da barra de ação
		// /

		Bundle extras = getIntent().getExtras();

		if (extras != null) {

			if (extras.containsKey("is_dialog"))
				title_visible = extras.getBoolean("is_dialog");

			// A notification launch always shows the title, even when "is_dialog" asked to hide
			// it.
			if (getIntent().getBooleanExtra("IS_NOTIFY", false))
				title_visible = true;
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_gastos_associados);

		// Defaults to true. When true, categories are drawn as coloured chips; when false, they
		// are shown as one line of coloured HTML text.
		IS_INVERTER_CORES_CATEGORIAS = Preferencias.getBooleanPreference(
				"INVERTER_MARCACAO_CATEGORIAS", true);

		// Defaults used when no extra sets a window. Every mode branch below that carries a date
		// overwrites them.
		vInicio = LocalDate.now();
		vFim = LocalDateTime.now();

		// Shown before the extras are parsed and closed again after the mode branches finish.
		App.ProgressDialogShow((Activity) context,
				context.getString(R.string.please_wait));

		txtTotal = (TextView) findViewById(R.id.txtTotal);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtRestante = (TextView) findViewById(R.id.txtRestante);
		linearBarraInferior = (LinearLayout) findViewById(R.id.linearBarraInferior);
		linearRestante = (LinearLayout) findViewById(R.id.linearRestante);
		title = (LinearLayout) findViewById(R.id.linearTitle);
		listView = (ListView) findViewById(R.id.list);

		title.setVisibility(title_visible ? View.VISIBLE : View.GONE);

		if (extras != null) {

			// /
			// / VALIDAR PARAMETROS
			// /

			if (extras.containsKey("data")) {
				// The "data" extra is handled before the mode chain and only sets the month window
				// and title. For example, a date of 15 March gives vInicio 1 March and vFim at the
				// end of March. A later branch may overwrite both.
				Date data = (Date) extras.get("data");
				LocalDate inicio = new LocalDate(data);
				vInicio = new LocalDate(inicio.getYear(),
						inicio.getMonthOfYear(), 1);
				txtTitle.setText(Html.fromHtml("<b>"
						+ txtTitle.getText().toString() + " <b>"
						+ App.dtFormatMediumNone.format(data) + "</b>"));
				vFim = DateUtils.getEndOfMonth(data);
			}

			// Income mode: lists the expenses linked to this Ganho. The header then shows the
			// income's own totals instead of a sum of the rows.
			if (extras.containsKey("Ganho")) {
				oGanho = (Ganho) extras.get("Ganho");

				// preparar filtro para listar

				if (extras.containsKey("Filtro")) {
					oFiltro = (Filtro) extras.get("Filtro");
					// The window starts at the filter's own start date, which is not forced to the
					// first day, and ends at the end of that date's month.
					vInicio = new LocalDate(oFiltro.getInicio());
					txtTitle.setText(txtTitle.getText().toString() + " "
							+ formatMonth.format(vInicio.toDate()).toUpperCase());
					vFim = DateUtils.getEndOfMonth(vInicio.toDate());
				} else {

					// se for nulo o filtro é mes atual

					oFiltro = new Filtro();
					oFiltro.setInicio(App.getDataInicial());
					oFiltro.setFim(App.getDataFinal());
					oFiltro.setTodos(false);
					oFiltro.setApenasMesAtual(true);
				}

				// The count drives the loaded or empty message. onCreate calls loadData again
				// after the mode chain, so the adapter is built a second time.
				int count = loadData();

				if (count != 0)
					App.showAppMsg(
							ActGastosDialog.this,
							count
									+ " "
									+ getString(R.string.gastos)
											.toLowerCase()
									+ " "
									+ getString(R.string.carregados),
							Style.INFO);
				else
					App.showAppMsg(ActGastosDialog.this,
							getString(R.string.data_none_gastos), Style.INFO);

			} else if (extras.containsKey("data_calendar")) {
				// Calendar-day mode: the window runs from midnight to 23:59:59 of the chosen day,
				// and the remaining-balance bar is hidden.
				isCallCalendar = true;
				linearRestante.setVisibility(View.GONE); // ignorar a exibicao
															// de restante

				// tratar datas selecionadas no calendario para formar
				// vInicio e vFim de consulta

				Date data = (Date) extras.get("data_calendar");

				// preparar intervalo do dia

				int[] digits = App.DigitsDate(data);
				// DigitsDate's array is read as day at index 0, month at index 1 and year at index
				// 2, matching LocalDate's (year, month, day) order.
				vInicio = new LocalDate(digits[2], digits[1], digits[0]);
				txtTitle.setText(Html.fromHtml(txtTitle.getText().toString()
						+ " <b>" + App.dtFormatMediumNone.format(vInicio.toDate()) + "</b>"));
				vFim = new LocalDateTime(vInicio.getYear(),
						vInicio.getMonthOfYear(), vInicio.getDayOfMonth(), 23,
						59, 59);

			} else if (extras.containsKey("ids")) {
				// Ids mode. Without "data_aba_total", isAbaTotais stays false, and atualizarLista
				// falls through to the plain date-range query using the defaults of today and now.
				isCallCalendar = true;
				idsDia = extras.getString("ids").split(";"); // tratar ids do
																// calendario
				linearRestante.setVisibility(View.GONE); // ignorar a exibicao
															// de restante

				if (extras.containsKey("data_aba_total")) {
					// Totals-tab mode: the ids are loaded against the month of the given date,
					// from its first day to the end of that month.
					isAbaTotais = true;
					Date data = (Date) extras.get("data_aba_total");
					int[] digits = App.DigitsDate(data);
					vInicio = new LocalDate(digits[2], digits[1], 1);
					txtTitle.setText(txtTitle.getText().toString()
							+ " "
							+ formatMonth.format(vInicio.toDate()).toUpperCase());
					vFim = DateUtils.getEndOfMonth(vInicio.toDate());
				}

			} else if (extras.containsKey("IS_NOTIFY")) {

				// mensagem de gastos proximos do vencimento
				txtTitle.setText(getString(R.string.gastos_prox_vencimento));
				linearRestante.setVisibility(View.GONE);
				isNotify = true;

			} else if (extras.containsKey("categoria"))
			{
				// Category mode: the caller's filter is reused, but its category list is replaced
				// by a new list holding only this category's id.
				Categoria categoria = (Categoria) extras.get("categoria");
				linearRestante.setVisibility(View.GONE); // ignorar a exibicao
															// de restante

				// tratar filtro clicado na tela principal

				oFiltro = (Filtro) extras.get("Filtro");

				oFiltro.setIdsCategorias(new ArrayList<Long>());
				oFiltro.getIdsCategorias().add(categoria.getId());

				vInicio = new LocalDate(oFiltro.getInicio());

				// Masking with 0xFFFFFF drops the alpha byte so that an HTML colour comes out. For
				// example, 0xFF3366CC is formatted as "#3366CC".
				String nomes = "<font color=\""
						+ String.format("#%06X", (0xFFFFFF & categoria
								.getColor())) + "\">" + categoria.getNome()
						+ "</font>";

				txtTitle.setText(Html.fromHtml(nomes + " "
						+ formatMonth.format(vInicio.toDate()).toUpperCase()));
				vFim = DateUtils.getEndOfMonth(vInicio.toDate());

			} else
				finish(); // cancelar dialogo

		} else
			finish();

		App.ProgressDialogDimiss();

		// Builds the list and adapter for whichever mode was chosen above.
		loadData();

		// / ação do calendario para setar pagamento
		datePickerDialogPag = DatePickerDialog.newInstance(
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePickerDialog datePickerDialog,
							int year, int month, int day) {

						// The callback works on the oGasto field, which quitOrOpenExpense sets
						// just before it shows this picker.
						LocalDate data = new LocalDate(year, month + 1, day);

						// / adicionar OBS de pagamento atrasado automaticamente
						if (App.getPreferencias().isObservacaoAutomatica()
								&& oGasto.isVencido()) {
							// ATRASADO + DATA
							oGasto.setObs(oGasto.getObs()
									+ "\n"
									+ getString(R.string.pagamento_atrasado)
									+ "\n"
									+ getString(R.string.tipo_pago)
									+ " "
									+ App.dtFormatShortNone.format(LocalDate
											.now().toDate()));
						}
						Gastos oGastosDAO = new Gastos();
						oGasto.setStatus(App
								.getResourceString(R.string.tipo_pago));
						oGasto.setDataPagamento(data.toDate());
						// The status is written with vInicio as the reference date and the
						// installment flag false, so only this expense is paid.
						oGastosDAO.AtualizarStatus(oGasto, vInicio.toDate(),
								false);
						oGastosDAO.Dispose();

						// Outside near-due mode, the item was changed in place, so a repaint is
						// enough. In near-due mode the list is queried again.
						if (!isNotify)
							adapterGastosAssociados.notifyDataSetChanged();
						else
							atualizarDados();
					}
				}, vInicio.getYear(), vInicio.getMonthOfYear() - 1,
				vInicio.getDayOfMonth(), true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 with result 1 or RESULT_OK (ActNovoGasto's save) means data changed, so
		// the list is reloaded and the change is passed back to the caller with setResult(1).
		if (requestCode == 1 && (resultCode == 1 || resultCode == RESULT_OK)) {

			// Re-queries with the current mode flags, and reports the change to whoever started
			// this screen.
			int count = atualizarDados();
			setResult(1);

			if (count != 0)
				App.showAppMsg(
						ActGastosDialog.this,
						count + " "
								+ getString(R.string.gastos).toLowerCase()
								+ " " + getString(R.string.carregados),
						Style.INFO);
			else
				App.showAppMsg(ActGastosDialog.this,
						getString(R.string.data_none_gastos), Style.INFO);
		} else {
			// Any other request or result reports 0 to the caller.
			setResult(0);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Queries synchronously on the calling thread. It then reuses the existing adapter, refilled
	 * on the UI thread, closes the progress dialog and scrolls to the top. An empty result shows a
	 * toast and closes the screen. It returns the count found by the query.
	 */
	private int atualizarDados() {

		App.ProgressDialogShow((Activity) context,
				context.getString(R.string.please_wait));

		int contFinancas = atualizarLista();

		// thread para atualizar os dados da listagem e fechar o
		// progressbar

		new Thread() {
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						adapterGastosAssociados.cleanAndAddAll(allGastosAssociados);
						App.ProgressDialogDimiss();
						listView.setSelection(0);

						if (allGastosAssociados.size() == 0) {
							MFToast toast = new MFToast(
									ActGastosDialog.this, MFToast.SHORT);
							toast.setIdTextMessage(R.string.data_none_gastos);
							toast.show();
							// An empty result closes the screen, as in the near-due branch of
							// atualizarLista.
							finish(); // encerrar tela quando nenhum dado foe
										// retornado, sinal de que a data não
										// contem financa
						}
					}
				});
			}
		}.start();

		return contFinancas;
	}

	// carregar os gastos proximos do vencimento
	private void processExecute() {
		try {

			Gastos oGastosDAO = new Gastos();
			App.allGastosProxVenc = oGastosDAO.Listar(true, null, null);
			oGastosDAO.Dispose();

			if (App.allGastosProxVenc.size() == 0 && App.isNotify == true)
				App.isNotify = false;

		} catch (Exception e) {
			if (e != null && e.getMessage() != null)
				Log.e("MF ERRO", e.getMessage());
		}
	}

	/**
	 * The branches are tried in a fixed order: income, totals tab, near due, category filter, then
	 * the plain date range. Only the first match runs. After the query it refreshes the header
	 * total and returns the number of items.
	 */
	private int atualizarLista() {

		if (oGanho != null) {
			Ganhos oGanhosDAO = new Ganhos();
			// The filter must carry the income id before ListarGastosAssociados runs. The result
			// is also attached to the Ganho so its figures match the list.
			oFiltro.setIdGanho(oGanho.getId());
			allGastosAssociados = (List<Gasto>) oGanhosDAO
					.ListarGastosAssociados(oFiltro);
			oGanho.setListaGastosAssociados(allGastosAssociados);
			oGanhosDAO.Dispose();
		} else if (isAbaTotais) {
			Gastos oGastosDAO = new Gastos();

			allGastosAssociados = new ArrayList<Gasto>();

			// A fresh filter holding only the window replaces any earlier one, while each id is
			// loaded separately with vInicio as its month.
			oFiltro = new Filtro();
			oFiltro.setInicio(vInicio.toDate());
			oFiltro.setFim(vFim.toDate());

			for (int i = 0; i < idsDia.length; i++) {

				if (!idsDia[i].equals("")) {
					Gasto oGasto = oGastosDAO.Carregar(
							Long.parseLong(idsDia[i]), vInicio);

					// Ids that Carregar cannot resolve to an expense are dropped from the list
					// without an error.
					if (oGasto != null)
						allGastosAssociados.add(oGasto);
				}
			}

			oGastosDAO.Dispose();

		} else if (isNotify) {
			processExecute();
			// The list is copied, so when excluirGasto removes an entry from
			// App.allGastosProxVenc, the list the adapter was built with is not changed with it.
			allGastosAssociados = new ArrayList<>(App.allGastosProxVenc);

			// Closes the screen when nothing is near its due date any more.
			if (App.allGastosProxVenc.size() == 0)
				finish();

		} else if (oFiltro != null && oFiltro.getIdsCategorias() != null
				&& oFiltro.getIdsCategorias().size() > 0) {

			Gastos oGastosDAO = new Gastos();
			allGastosAssociados = oGastosDAO.ListarGastosCategorias(oFiltro);
			oGastosDAO.Dispose();

		} else {
			// Default path: every expense in vInicio..vFim. The filter is rebuilt on each call, so
			// edits to the window take effect on reload.
			oFiltro = new Filtro();
			oFiltro.setInicio(vInicio.toDate());
			oFiltro.setFim(vFim.toDate());

			Gastos oGastosDAO = new Gastos();
			allGastosAssociados = oGastosDAO.Listar(oFiltro);
			oGastosDAO.Dispose();
		}

		atualizarValores();
		return allGastosAssociados.size();
	}

	/**
	 * Example in the summing branch: items of 100 (counted), 50 (flagged not to sum) and 30
	 * (deleted) give a total of 100.
	 */
	private void atualizarValores() {
		// A Ganho shows its bonus-adjusted value and its balance; every other mode sums only the
		// non-deleted items flagged isSomarTotal, so expenses marked not-to-sum are left out.
		if (!isCallCalendar && oGanho != null) {
			txtTotal.setText(App.setBoldPreference(App
					.formatNumberCurrency(oGanho.getValorBonificado())));
			App.setTextColorByValue(txtRestante, oGanho.getSaldo());
		} else {

			double valorToal = 0;

			for (Gasto gasto : allGastosAssociados) {
				if (!gasto.isExcluido() && gasto.isSomarTotal())
					valorToal += gasto.getValor();
			}

			txtTotal.setText(App.setBoldPreference(App
					.formatNumberCurrency(valorToal)));
		}
	}

	// thread para exibir a animação enquanto carrega a listagem (LINEAR
	// INFERIOR COM O TOTAL)
	private int loadData() {

		int contFinancas = atualizarLista();

		new Thread() {
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// ANIMAR LINEAR INFERIOR
						linearBarraInferior.startAnimation(AnimationUtils
								.loadAnimation(ActGastosDialog.this,
										R.anim.push_up_in));

						adapterGastosAssociados = new GastosAssociadosAdapter(
								ActGastosDialog.this,
								R.layout.row_gastos_listagem,
								allGastosAssociados);
						listView.setAdapter(adapterGastosAssociados);
					}
				});
			}
		}.start();

		return contFinancas;
	}

	/**
	 * Draws rows from a list of Gasto, and handles pay, reopen and delete actions through the
	 * outer activity's vInicio, isNotify and adapter field.
	 */
	public class GastosAssociadosAdapter extends
			ArrayAdapterMinhasFinancas<Gasto> {

		private Context context;
		private Typeface roboto;
		/**
		 * Read once when the adapter is built, with a default of true. Changing the preference
		 * takes effect only on the next adapter.
		 */
		private boolean showPauButton;
		private SimpleDateFormat simpleDateFormat;
		/**
		 * When true, rows start with the detail block collapsed and an expand button, and show the
		 * value in a second text view. Defaults to false.
		 */
		private boolean showInfoBasic;

		public GastosAssociadosAdapter(Context context, int textViewResourceId,
				List<Gasto> items) {
			super(context, textViewResourceId, items);
			this.context = context;
			this.roboto = Resources.getTypeFaceRoboto();
			this.showPauButton = App.getBooleanPreferenceByDefault(
					"KEY_SHOW_PAY_BUTTON", true);
			// Full month name and year, lower-cased under the day number of each row.
			this.simpleDateFormat = new SimpleDateFormat("MMMM yyyy");
			this.showInfoBasic = Preferencias.getBooleanPreference(
					"CHK_INFO_BASICA_GASTOS", false);
		}

		@SuppressLint("NewApi")
		@Override
		// //////////////////////////////////////////////////////////////////////////
		// METODO PARA CONFIGURAR CADA LINHA DA LISTAGEM
		// //////////////////////////////////////////////////////////////////////////
		public View getView(int position, View view, ViewGroup viewGroup) {

			// pegar o objeto correspondente a posição
			final Gasto oGasto = getItem(position);

			GastoViewHolder holder;

			// A new row is inflated and its child views are looked up only once. Later binds read
			// them from the tag.
			if (view == null) {
				LayoutInflater li = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = li.inflate(R.layout.row_gastos_listagem, viewGroup,
						false);

				// criar holder

				holder = new GastoViewHolder();

				// configurar componentes

				holder.txtDescricaoFinanca = (TextView) view
						.findViewById(R.id.txtDescricaoRow);

				holder.txtValor = (TextView) view.findViewById(R.id.txtValorRow);
				holder.txtDiaMes = (TextView) view.findViewById(R.id.txtDataRow);
				holder.txtDiaSemana = (TextView) view
						.findViewById(R.id.textViewDiaSemana);
				holder.txtMesAno = (TextView) view
						.findViewById(R.id.textViewMesAno);
				holder.txtGanhoDescontar = (TextView) view
						.findViewById(R.id.txtGanhoDescontar);
				holder.txtCategoria = (TextView) view
						.findViewById(R.id.txtCategoria);
				holder.imgCalendario = (ImageView) view
						.findViewById(R.id.imgCalendario);
				holder.linearLayoutCategorias = (LinearLayout) view
						.findViewById(R.id.linearCategorias);
				holder.linearLayoutGanhoDesc = (LinearLayout) view
						.findViewById(R.id.linearGanhoDesc);
				holder.imgFixo = (ImageView) view.findViewById(R.id.imgFixo);
				holder.imgCartao = (ImageView) view.findViewById(R.id.imgCartao);
				holder.imgNaoSomar = (ImageView) view
						.findViewById(R.id.imgNaoSomar);
				holder.imgLocal = (ImageView) view.findViewById(R.id.imgLocal);
				holder.btnMoreInfo = (ImageButton) view
						.findViewById(R.id.imageButtonMoreInfo);
				holder.imgStatus = (ImageButton) view
						.findViewById(R.id.imgStatus);
				holder.imgExcluidoProxMes = (ImageView) view
						.findViewById(R.id.imageViewExcMesSeguintes);
				holder.imgExpandCollapse = (ImageButton) view
						.findViewById(R.id.imageButtonExpandCollapse);
				holder.linearInformacao = view
						.findViewById(R.id.linearInformacao);
				holder.linearMoreInfo = view.findViewById(R.id.linearMoreInfo);
				holder.txtValor2 = (TextView) view
						.findViewById(R.id.txtValorRow2);

				// APLICAR DIMENSOES E TIPOGRAFIA
				holder.txtDescricaoFinanca.setTextSize(17);
				holder.txtValor.setTextSize(15);

				view.setTag(holder);

			} else {
				holder = (GastoViewHolder) view.getTag();
			}

			// The collapsed state and the click listener are set again on every bind. The listener
			// captures this holder, so the toggle acts on the row that now shows the expense.
			if (showInfoBasic) {
				holder.linearInformacao.setVisibility(View.GONE);
				holder.txtValor2.setVisibility(View.VISIBLE);
				holder.imgExpandCollapse
						.setImageResource(R.drawable.ic_navigation_expand);
				final GastoViewHolder holderInfo = holder;

				holder.imgExpandCollapse.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (holderInfo.linearInformacao.getVisibility() == View.GONE) {
							holderInfo.imgExpandCollapse
									.setImageResource(R.drawable.ic_navigation_collapse);
							expand(holderInfo.linearInformacao);
						} else {
							holderInfo.imgExpandCollapse
									.setImageResource(R.drawable.ic_navigation_expand);
							collapse(holderInfo.linearInformacao);
						}
					}
				});

			} else {
				// In the full-information layout the extra section is hidden, when the layout
				// provides one.
				if (holder.linearMoreInfo != null)
					holder.linearMoreInfo.setVisibility(View.GONE);
			}

			// SHOW PAY BUTTON

			if (showPauButton) {

				final View viewFinal = view;
				holder.imgStatus.setVisibility(View.VISIBLE);

				holder.imgStatus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						quitOrOpenExpense(oGasto, viewFinal, false);
					}
				});
			} else {
				holder.imgStatus.setVisibility(View.GONE);
			}

			final View viewFinal = view;

			// Uses the same rule as the header total: the not-summed marker appears for deleted
			// items and for items flagged not to sum.
			if (!oGasto.isExcluido() && oGasto.isSomarTotal())
				holder.imgNaoSomar.setVisibility(View.GONE);
			else
				holder.imgNaoSomar.setVisibility(View.VISIBLE);

			// A deleted expense keeps its status icon but cannot be paid or reopened from it.
			holder.imgStatus.setEnabled(!oGasto.isExcluido());

			// Marks a fixed expense that was excluded from the viewed month onward.
			if (oGasto.isExcluidoParaFrente(vInicio.toDate()))
				holder.imgExcluidoProxMes.setVisibility(View.VISIBLE);
			else
				holder.imgExcluidoProxMes.setVisibility(View.GONE);

			// MOSTRAR ICONE DE CALENDARIO

			if (oGasto.getIdCalendario() != null
					&& oGasto.getIdCalendario().length() > 0
					&& !oGasto.getIdCalendario().equals(
							getString(R.string.nenhum))
					&& !oGasto.getIdCalendario().equals("Nenhum"))
				holder.imgCalendario.setVisibility(View.VISIBLE);
			else
				holder.imgCalendario.setVisibility(View.GONE);

			// MOSTRAR ICONE DE LOCAL

			if (oGasto.getLatitude() != -1)
				holder.imgLocal.setVisibility(View.VISIBLE);
			else
				holder.imgLocal.setVisibility(View.GONE);

			final View container = view;

			// CONFIGURAR BOTAO DE OPÇÕES

			holder.btnMoreInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {

					PopupMenu menu = new PopupMenu(ActGastosDialog.this, v);
					menu.inflate(R.menu.gastos_item_dialog);

					// MENU POPUP - PAGAR PARCELA

					menu.getMenu().findItem(R.id.pagar_parcelas)
							.setVisible(oGasto.isParcelado());
					menu.getMenu()
							.findItem(R.id.pagar_parcelas)
							.setEnabled(oGasto.getStatusKey().equals("pd"));

					// SE FOR FIXO

					if (oGasto.isFixo()) {
						menu.getMenu()
								.findItem(R.id.excluir)
								.setTitle(
										getString(R.string.excluir)
												+ "          > ");
					}

					// ALTERAR STATUS ACORDO COM O STATUS ATUAL DO GASTO

					// ADICIONAR '1' COMO ITEM DE PAGAR OU REABRIR O GASTO

					if (oGasto.getStatusKey().equals("pg"))
						menu.getMenu()
								.add(R.menu.gastos_item_dialog, 1, 0,
										R.string.reabrir);
					else
						menu.getMenu().add(R.menu.gastos_item_dialog, 1, 0,
								R.string.pagar);

					// Configurar restauracao

					if (oGasto.isExcluido()
							|| oGasto
									.isExcluidoParaFrente(vInicio.toDate())) {
						menu.getMenu().findItem(R.id.excluir)
								.setTitle(R.string.restaurar_backup);
					}

					// A deleted expense cannot be edited, paid or reopened until it is restored.
					if (oGasto.isExcluido()) {
						menu.getMenu().findItem(R.id.editar).setEnabled(false);
						menu.getMenu().findItem(1).setEnabled(false);
					}

					menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {

							switch (item.getItemId()) {
							case R.id.editar:
								// Only the id is passed, together with the viewed month for fixed
								// expenses. Request code 1 makes onActivityResult reload the list
								// after a save.
								Intent intent = new Intent(
										ActGastosDialog.this,
										ActNovoGasto.class);
								intent.putExtra("Gasto", oGasto.getId());
								intent.putExtra("DataFixoCorrente", vInicio);
								startActivityForResult(intent, 1);
								break;

							case R.id.excluir:

								// A deleted item is restored in storage and the whole list is
								// reloaded. An item excluded from this month onward has its marker
								// removed, its exclusion date cleared in memory, and only a
								// repaint follows.
								if (oGasto.isExcluido()) {
									Gastos oGastosDAO = new Gastos();
									oGastosDAO.RestaurarGastoExcluido(oGasto);
									oGastosDAO.Dispose();
									atualizarDados();
								} else if (oGasto
										.isExcluidoParaFrente(vInicio.toDate())) {
									Gastos oGastosDAO = new Gastos();
									oGastosDAO.removeFixoExcluidoParaFrente(oGasto
											.getId());
									oGastosDAO.Dispose();
									oGasto.setDataExclusao(null);
									adapterGastosAssociados
											.notifyDataSetChanged();
									App.animate(ActGastosDialog.this,
											viewFinal, R.anim.bounce);
								} else {

									// CASO SEJA FIXO SE TERA UMA AÇÃO

									if (oGasto.isFixo()) {

										PopupMenu menuParc = new PopupMenu(
												ActGastosDialog.this, v);
										menuParc.inflate(R.menu.financa_item_excluir_mensal);

										menuParc.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
											@Override
											public boolean onMenuItemClick(
													MenuItem item) {

												switch (item.getItemId()) {
												case R.id.excluir_mes_atual:
													excluirGasto(oGasto, true);

													break;

												case R.id.excluir_proximos_meses:

													// The exclusion date is set on the in-memory item
													// before the DAO call, so the repaint shows the
													// forward-excluded marker without a new query.
													oGasto.setDataExclusao(vInicio
															.toDate());
													Gastos oGastosDAO = new Gastos();
													oGastosDAO
															.excluirFixoParaFrente(
																	oGasto.getDataExclusao(),
																	oGasto.getId());
													oGastosDAO.Dispose();
													adapterGastosAssociados
															.notifyDataSetChanged();
													App.animate(
															ActGastosDialog.this,
															viewFinal,
															R.anim.bounce);
													break;

												case R.id.excluir_definitivamente:
													excluirGasto(oGasto, false);
													break;

												}

												return false;
											}
										});

										menuParc.show();

									} else {

										// COMPORTAMENTO CASO SEJA UM GASTO

										if (!oGasto.isParcelado()) {
											excluirGasto(oGasto, false);
										} else {

											PopupMenu menuParc = new PopupMenu(
													ActGastosDialog.this, v);
											menuParc.inflate(R.menu.gastos_item_excluir_parc);

											menuParc.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
												@Override
												public boolean onMenuItemClick(
														MenuItem item) {

													switch (item.getItemId()) {
													case R.id.manter_parcela:
														excluirParcelas(oGasto,
																0);
														break;

													case R.id.excluir_atual:
														excluirParcelas(oGasto,
																1);
														break;

													case R.id.excluir_todas:
														excluirParcelas(oGasto,
																2);
														break;
													}

													return false;
												}
											});

											menuParc.show();
										}
									}
								}
								break;

							case 1: // PAGAR / REABRIR
								quitOrOpenExpense(oGasto, container, false);
								break;

							case R.id.pagar_parcelas:
								// After a yes, the expense is paid with pagarParcelas set to true.
								// Because the click already runs on the UI thread, runOnUiThread
								// runs the work at once, before finally closes the progress
								// dialog.
								final MFDialog mfDialog = new MFDialog(
										ActGastosDialog.this);
								mfDialog.setTextTitle(R.string.confirmacao);
								mfDialog.setTextButton1(R.string.sim);
								mfDialog.setTextButton2(R.string.nao);
								mfDialog.setTextMessage(R.string.pagar_parcelas_confirmacao);
								mfDialog.setIdIcon(R.drawable.ic_question);
								mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										mfDialog.dismiss();

										try {
											App.ProgressDialogShow(
													ActGastosDialog.this,
													getString(R.string.please_wait));

											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													quitOrOpenExpense(oGasto,
															container, true);
												}
											});

										} catch (Exception e) {
											App.showAppMsg(
													ActGastosDialog.this,
													"Error", Style.ALERT);
										} finally {
											App.ProgressDialogDimiss();
										}
									}
								});
								mfDialog.show();

								break;

							}
							// The click is always reported as handled, whichever item was chosen.
							return true;
						}
					});
					menu.show();
				}
			});

			// ACAO DO LAYOUT ao clicar para exibir informações adicionais

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(ActGastosDialog.this,
							ActInformacoesAdicionais.class);
					intent.putExtra("Gasto", oGasto);
					startActivity(intent);
				}
			});

			// DADOS PARA O GANHO DESCONTAR

			if (oGasto.getGanhoDescontar() != null) {
				holder.linearLayoutGanhoDesc.setVisibility(View.VISIBLE);
				holder.txtGanhoDescontar.setText(oGasto.getGanhoDescontar()
						.getDescricao(true));

			} else
				holder.linearLayoutGanhoDesc.setVisibility(View.GONE);

			// remover formatacao de descrição
			holder.txtDescricaoFinanca
					.setPaintFlags(holder.txtDescricaoFinanca.getPaintFlags()
							& (~Paint.STRIKE_THRU_TEXT_FLAG));

			if (oGasto.isExcluido()) {
				// This replaces all paint flags with strike-through alone.
				holder.txtDescricaoFinanca.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				holder.txtDescricaoFinanca.setTextColor(context.getResources()
						.getColor(R.color.vermelho));
				holder.imgStatus
						.setImageResource(R.drawable.ic_finance_deleted);
			} else {
				// Colour and icon follow a fixed order: deleted, then paid ("pg"), then overdue,
				// then near due, then pending.
				if (oGasto.getStatusKey().equals("pg")) {
					holder.txtDescricaoFinanca.setTextColor(context
							.getResources().getColor(R.color.verde2_flat));
					holder.imgStatus.setImageResource(R.drawable.gasto_pago);
				} else if (oGasto.isVencido()) {
					holder.txtDescricaoFinanca.setTextColor(context
							.getResources().getColor(R.color.vermelho));
					holder.imgStatus.setImageResource(R.drawable.gasto_vencido);
				} else if (oGasto.isProximoVencer()) {
					holder.txtDescricaoFinanca.setTextColor(context
							.getResources().getColor(R.color.laranja));
					holder.imgStatus.setImageResource(R.drawable.gasto_prox);
				} else {
					holder.txtDescricaoFinanca.setTextColor(context
							.getResources().getColor(R.color.cinza4_flat));
					holder.imgStatus.setImageResource(R.drawable.gasto_nao_pago);
				}
			}

			if (holder.txtDescricaoFinanca != null) {
				String DescricaoGasto = oGasto.getDescricao(true);

				holder.txtDescricaoFinanca.setText(App
						.setBoldPreference(DescricaoGasto));

			}

			holder.txtValor.setText(App.setBoldPreference(App
					.formatNumberCurrency(oGasto.getValor())));

			if (holder.txtValor2 != null) {
				holder.txtValor2.setText(App.setBoldPreference(App
						.formatNumberCurrency(oGasto.getValor())));
			}

			if (oGasto.isFixo())
				holder.imgFixo.setVisibility(View.VISIBLE);
			else
				holder.imgFixo.setVisibility(View.GONE);

			// ESCONDER ICONE DO CARTAO DE CREDITO

			holder.imgCartao.setVisibility(View.GONE);

			if (holder.txtCategoria != null) {

				// Categories are loaded the first time the row is drawn and are then kept on the
				// Gasto. A failed load is ignored, and the existing category list is used.
				try {
					if (!oGasto.isCategoriasCarregadas()) {
						Categorias oCategorias = new Categorias();
						oGasto.setListCategoria(oCategorias.Listar(oGasto
								.getId()));
						oCategorias.Dispose();
					}
				} catch (Exception ex) {
					// categoria não carregada
				}

				if (oGasto.getListCategoria().size() > 0) {
					String nomes = "";

					// Chip mode: the container is emptied on every bind so that a recycled row
					// does not collect chips, then a tag icon and one rounded label per category
					// are added.
					if (IS_INVERTER_CORES_CATEGORIAS) {
						// / mostrar imagem tag

						LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						// ADICIONAR IMAGEM TAG
						holder.linearLayoutCategorias.removeAllViews();

						ImageView imgCat = new ImageView(ActGastosDialog.this);
						imgCat.setLayoutParams(params1);
						imgCat.setImageResource(R.drawable.ic_tag);
						holder.linearLayoutCategorias.addView(imgCat);

						// CRIAR OS TEXTVIEWS COM CADA NOME DE CATEGORIA

						// / DEFINIR LAYOUT PARAMS COM MARGIN LEFT

						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						// The margin is set in raw pixels, not dp.
						params2.leftMargin = 4;

						for (int i = 0; i < oGasto.getListCategoria().size(); i++) {

							// VENDO SE EXISTE UM CARTAO ESPECIFICO

							if (oGasto.getListCategoria().get(i)
									.isCartaoCredito()
									&& holder.imgCartao
											.getVisibility() == View.GONE) {
								holder.imgCartao.setVisibility(View.VISIBLE);
								holder.imgCartao.setImageResource(oGasto
										.getListCategoria().get(i).getImgID());
							}

							// CRIAR TEXTVIEWS

							TextView txt = new TextView(ActGastosDialog.this);
							txt.setTextColor(Color.WHITE);
							txt.setPadding(6, 1, 6, 1);
							txt.setLayoutParams(params2);

							// Each chip's background is a rounded rectangle in its category's
							// colour, behind white text.
							GradientDrawable mDrawable = new GradientDrawable();
							mDrawable.setShape(GradientDrawable.RECTANGLE);
							mDrawable.setCornerRadius(3);
							mDrawable.setColor(oGasto.getListCategoria().get(i)
									.getColor());

							txt.setBackgroundDrawable(mDrawable);

							txt.setText(oGasto.getListCategoria().get(i)
									.getNome().toUpperCase());
							holder.linearLayoutCategorias.addView(txt);
						}

						holder.txtCategoria.setVisibility(View.GONE);

					} else {

						// Text mode builds one HTML line, for example a blue "FOOD" and a red
						// "CARD" joined by " / ". No separator follows the last name.
						for (int i = 0; i < oGasto.getListCategoria().size(); i++) {

							// VENDO SE EXISTE UM CARTAO ESPECIFICO

							if (oGasto.getListCategoria().get(i)
									.isCartaoCredito()
									&& holder.imgCartao
											.getVisibility() == View.GONE) {
								holder.imgCartao.setVisibility(View.VISIBLE);
								holder.imgCartao.setImageResource(oGasto
										.getListCategoria().get(i).getImgID());
							}

							nomes += "<font color=\""
									+ String.format(
											"#%06X",
											(0xFFFFFF & oGasto
													.getListCategoria().get(i)
													.getColor()))
									+ "\"> "
									+ oGasto.getListCategoria().get(i)
											.getNome().toUpperCase() + "</font>";

							if (i + 1 < oGasto.getListCategoria().size())
								nomes += " / ";
						}

						holder.txtCategoria
								.setText(Html.fromHtml(nomes));
					}

				} else {
					// In chip mode the container holds chips, so the category text view is put
					// back inside it so that the none label appears.
					if (IS_INVERTER_CORES_CATEGORIAS) {
						holder.linearLayoutCategorias.removeAllViews();
						holder.linearLayoutCategorias
								.addView(holder.txtCategoria);
						holder.txtCategoria.setVisibility(View.VISIBLE);
					}

					holder.txtCategoria.setText(App.getResourceString(
							R.string.rec_nenhuma).toUpperCase());
				}
			}

			// The due date fills three views: weekday, day number and month with year.
			LocalDate vDataVenc = new LocalDate(oGasto.getDataVencReceb());

			holder.txtDiaSemana.setText(App.getDateWithWeekDayString(
					oGasto.getDataVencReceb(), false, true));

			holder.txtDiaMes.setText(String.valueOf(vDataVenc.getDayOfMonth()));

			holder.txtMesAno.setText(simpleDateFormat.format(
					oGasto.getDataVencReceb()).toLowerCase());

			return (view);

		}

		// //////////////////////////////////////////////////////////////////////////
		// METODO DE VALIDACAO DE LIMITE DE GASTOS
		// //////////////////////////////////////////////////////////////////////////
		private boolean validarLimiteGastos() {

			if (!App.isHavePackageResources()) {

				Gastos gastos = new Gastos();
				int qtdGastos = gastos.getQuantidadeGastosValidacao();
				gastos.Dispose();

				if (qtdGastos >= 20) {

					MFDialog mfDialog = new MFDialog(ActGastosDialog.this);
					mfDialog.setIdIcon(R.drawable.ic_sad);
					mfDialog.setTextTitle(R.string.oh);
					mfDialog.setCancelable(false);
					mfDialog.setTextMessage(R.string.limite_gastos_atingido);
					mfDialog.setTextButton1(R.string.ok);
					mfDialog.show();
					return false;
				}
			}
			return true;
		}

		// //////////////////////////////////////////////////////////////////////////
		// METODO PARA SETAR GASTO COMO PAGO
		// //////////////////////////////////////////////////////////////////////////
		private void quitOrOpenExpense(final Gasto oGasto, View v,
				boolean pagarParcelas) {

			Gastos oGastosDAO = new Gastos();

			if (oGasto != null) {
				if (oGasto.getStatusKey().equals("pg")) {
					// / REABRIR GASTO

					// validar limite de gastos
					if (!validarLimiteGastos())
						return;

					try {
						oGasto.setStatus(App
								.getResourceString(R.string.tipo_pendente));
						Log.i("Minhas Financas", "Gasto setado como PENDENTE");
						oGastosDAO.AtualizarStatus(oGasto, vInicio.toDate(),
								pagarParcelas);

						// refresh na lista :)
						oGastosDAO.Dispose();
						YoYo.with(Techniques.BounceInRight).playOn(v);

						if (!isNotify)
							adapterGastosAssociados.notifyDataSetChanged();
						else
							atualizarDados();

					} catch (Exception e) {
						MFDialog mfDialog = new MFDialog(ActGastosDialog.this);
						mfDialog.setTextButton1(R.string.ok);
						mfDialog.setIdIcon(R.drawable.ic_error);
						mfDialog.setTextTitle(R.string.error);
						mfDialog.setTextMessageStr(e.getMessage());
						mfDialog.show();
					}
				} else {

					// / QUITAR GASTO
					try {
						// COMO PAGO

						// CHK_DT_PAGAMENTO_MANUAL
						if (Preferencias.getBooleanPreference(
								"CHK_DT_PAGAMENTO_MANUAL", false)) {
							// The expense is kept in the field that the picker callback reads. The
							// fragment under the same tag is removed first so that a second tap
							// does not stack two pickers.
							ActGastosDialog.this.oGasto = oGasto;
							removeFragmentByTag("CALENDAR_PAG");
							datePickerDialogPag.show(
									getSupportFragmentManager(), "CALENDAR_PAG");

							MFToast toast = new MFToast(ActGastosDialog.this,
									MFToast.SHORT);
							toast.setIdTextMessage(R.string.selecione_data_pag);
							toast.show();

						} else {

							// Without manual dates, payment is dated today. Any late-payment note
							// carries that same date.
							oGasto.setDataPagamento(LocalDate.now().toDate()); // definir
																				// a
																				// data
																				// atual
							if (App.getPreferencias()
									.isObservacaoAutomatica()
									&& oGasto.isVencido())
								oGasto.setObs(oGasto.getObs()
										+ "\n"
										+ getString(R.string.pagamento_atrasado)
										+ "\n"
										+ getString(R.string.tipo_pago)
										+ " "
										+ App.dtFormatShortNone
												.format(oGasto
														.getDataPagamento()));
							oGasto.setStatus(App
									.getResourceString(R.string.tipo_pago));

							oGastosDAO.AtualizarStatus(oGasto,
									vInicio.toDate(), pagarParcelas);

							// Paying bounces the row in from the left, while reopening bounces it
							// in from the right.
							YoYo.with(Techniques.BounceInLeft).playOn(v);

							if (!isNotify)
								adapterGastosAssociados.notifyDataSetChanged();
							else
								atualizarDados();
						}

					} catch (Exception e) {
						MFDialog mfDialog = new MFDialog(ActGastosDialog.this);
						mfDialog.setTextButton1(R.string.ok);
						mfDialog.setIdIcon(R.drawable.ic_error);
						mfDialog.setTextTitle(R.string.error);
						mfDialog.setTextMessageStr(e.getMessage());
						mfDialog.show();
					}
				}
				oGastosDAO.Dispose();
			}
		}

		// //////////////////////////////////////////////////////////////////////////
		// METODO PARA EXCLUIR GASTO
		// //////////////////////////////////////////////////////////////////////////
		private void excluirGasto(final Gasto oGasto, final boolean excluidoMes) {

			final MFDialog mfDialog = new MFDialog(ActGastosDialog.this);
			mfDialog.setTextButton1(R.string.sim);
			mfDialog.setTextButton2(R.string.nao);
			mfDialog.setIdIcon(R.drawable.ic_question);
			mfDialog.setTextTitle(R.string.confirmacao);

			String perguntaExcluir = App.getResourceString(R.string.pergunta_excluir);

			if (!App.getPreferencias().getNomeUsuario().equals(""))
				perguntaExcluir = App.getPreferencias().getNomeUsuario()
						+ ", " + perguntaExcluir.toLowerCase();

			mfDialog.setTextMessageStr(perguntaExcluir + " "
					+ App.getResourceString(R.string.gasto) + " "
					+ App.getResourceString(R.string.selecionado) + "?");

			mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Gastos oGastosDAO = new Gastos();

					try {
						Log.i("Minhas Finanças", "Excluindo dado");

						oGastosDAO.Delete(oGasto, excluidoMes);

						// remover da lista de gastos proximos ao vencimento

						if (App.allGastosProxVenc != null
								&& App.allGastosProxVenc.size() > 0)
							for (int i = 0; i < App.allGastosProxVenc.size(); i++)
								if (App.allGastosProxVenc.get(i).getId() == oGasto
										.getId()) {
									App.allGastosProxVenc.remove(i);
									break;
								}

						// A calendar event is deleted only when the expense stores a non-empty
						// event id.
						if (!oGasto.getIdEvento().equals("")) {
							CalendarEvent oCalendarEvent = new CalendarEvent(
									ActGastosDialog.this,
									oGasto.getIdCalendario());
							oCalendarEvent.DeleteEvent(
									oGasto.getIdCalendario(),
									oGasto.getIdEvento());
						}

						oGastosDAO.Dispose();

						App.showAppMsg(
								ActGastosDialog.this,
								getString(R.string.gasto)
										+ " "
										+ getString(R.string.excluido_sucesso),
								Style.CONFIRM);
						atualizarDados();

					} catch (Exception e) {
						MFDialog mfDialog = new MFDialog(ActGastosDialog.this);
						mfDialog.setTextButton1(R.string.ok);
						mfDialog.setIdIcon(R.drawable.ic_error);
						mfDialog.setTextTitle(R.string.error);
						// The error dialog shows the stack trace after the message.
						mfDialog.setTextMessageStr(e.getMessage()
								+ App.getStackTrace(e.getStackTrace()));
						mfDialog.show();
					} finally {
						oGastosDAO.Dispose();
						mfDialog.dismiss();
					}
				}
			});

			mfDialog.show();

		}

		/**
		 * The action codes come from the installment menu: 0 for manter_parcela, 1 for
		 * excluir_atual and 2 for excluir_todas. Codes 0 and 2 work through the origin id; code 1
		 * also uses the installment number. The dialog cannot be dismissed by tapping outside it,
		 * so the user must choose an answer.
		 */
		private void excluirParcelas(final Gasto pGasto, final int action) {
			final MFDialog mfDialog = new MFDialog(ActGastosDialog.this);
			mfDialog.setTextButton1(R.string.sim);
			mfDialog.setTextButton2(R.string.nao);
			mfDialog.setIdIcon(R.drawable.ic_question);
			mfDialog.setCancelable(false);
			mfDialog.setTextTitle(R.string.confirmacao);

			String deseja_continuar = App.getResourceString(R.string.deseja_continuar);

			if (!App.getPreferencias().getNomeUsuario().equals(""))
				deseja_continuar = App.getPreferencias().getNomeUsuario()
						+ ", " + deseja_continuar.toLowerCase();

			mfDialog.setTextMessageStr(deseja_continuar);

			mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Gastos oGastosDAO = new Gastos();

					try {
						Log.i("Minhas Finanças", "Excluindo dado");

						switch (action) {
						case 0:
							oGastosDAO.DeleteParcelas(pGasto.getId(),
									pGasto.getIdOrigem(), false);
							break;

						case 1:
							oGastosDAO.DeleteParcela(pGasto.getNumParcela(),
									pGasto.getIdOrigem());
							break;

						case 2:
							oGastosDAO.Delete(pGasto.getIdOrigem()); // excluir
																		// todas
																		// as
																		// parcelas
							break;
						}

						oGastosDAO.Dispose();

						App.showAppMsg(
								ActGastosDialog.this,
								getString(R.string.operacao_sucesso),
								Style.CONFIRM);

						mfDialog.dismiss();
						atualizarDados(); // recarregar dados e atualizar lista

					} catch (Exception e) {
						MFDialog mfDialog = new MFDialog(ActGastosDialog.this);
						mfDialog.setTextButton1(R.string.ok);
						mfDialog.setIdIcon(R.drawable.ic_error);
						mfDialog.setTextTitle(R.string.error);
						mfDialog.setTextMessageStr(e.getMessage());
						mfDialog.show();
					} finally {
						mfDialog.dismiss();
						oGastosDAO.Dispose();
					}
				}
			});
			mfDialog.show();
		}
	}

	/**
	 * Built in onCreate and shown by quitOrOpenExpense when manual payment dates are on.
	 */
	DatePickerDialog datePickerDialogPag;
	/**
	 * The expense the date picker will mark as paid. It is set immediately before the picker
	 * opens.
	 */
	Gasto oGasto;
	/**
	 * Overwritten in onCreate from the stored preference, before any row is drawn.
	 */
	boolean IS_INVERTER_CORES_CATEGORIAS = false;
}
