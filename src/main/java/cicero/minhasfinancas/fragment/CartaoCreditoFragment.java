/*
 * Shows the user's credit cards for one month, with footer totals for limit, open invoices and
 * available balance, and lets the user step between months and open screens for expenses, gains,
 * transfers, deposits and card management. The displayed period lives in vInicioMonth and
 * vFimMonth; every month change builds a new LoadData task, which reads the cards through the
 * Categorias DAO in the background and then fills the list adapter and the footer totals on the
 * main thread. LoadData also builds oFiltro, which the row popup later reuses for invoice payment
 * and associated expenses, so those actions work on the filter from the last completed load.
 * Deleting a card, paying an invoice, and results for request codes 2 and 3 all start a reload.
 */
package cicero.minhasfinancas.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ActCategoriasAdicionar;
import cicero.minhasfinancas.activity.ActDepositar;
import cicero.minhasfinancas.activity.ActDepositos;
import cicero.minhasfinancas.activity.ActExtrato;
import cicero.minhasfinancas.activity.ActGastosDialog;
import cicero.minhasfinancas.activity.ActNovoGanho;
import cicero.minhasfinancas.activity.ActNovoGasto;
import cicero.minhasfinancas.activity.ActTransferencias;
import cicero.minhasfinancas.activity.ActTransferir;
import cicero.minhasfinancas.activity.CalculatorActivity;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Categorias;
import cicero.minhasfinancas.dal.Gastos;
import cicero.minhasfinancas.entity.Categoria;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.Gasto;
import cicero.minhasfinancas.popup.PoppyViewHelper;
import cicero.minhasfinancas.util.array.ArrayAdapterMinhasFinancas;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.dialog.MFDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class CartaoCreditoFragment extends FragmentMF implements
        OnClickListener {
	/**
	 * txtMonth belongs to rootView, but the three total fields belong to the sliding footer view
	 * created in onCreateView.
	 */
	private TextView txtMonth, txtTotalLimite, txtTotalFaturas,
			txtTotalDisponivel;
	/**
	 * First day of the month being displayed; each month change re-pins it to day 1 before
	 * loading.
	 */
	private LocalDate vInicioMonth;
	/**
	 * End of the displayed month as computed by DateUtils; only its date part is passed to
	 * LoadData.
	 */
	private LocalDateTime vFimMonth;
	/**
	 * Replaced on every background load with the card list minus its trailing totals row, then
	 * handed to the adapter.
	 */
	private List<Categoria> allCartoes;
	private ListView listCartoes;
	/**
	 * Null until the first load after each onCreateView finishes, which is when it is created and
	 * attached to the list.
	 */
	private CategoriaAdapter categoriaAdapter;
	/**
	 * Both formats use the device's default locale, so month names follow the system language.
	 */
	private SimpleDateFormat formatMonth, simpleDateFormat;
	private View btnBackMonth, btnNextMonth;
	private View rootView;
	/**
	 * Built fresh by each LoadData run and read later by the row popup; pagarTodos overwrites its
	 * category ids in place.
	 */
	private Filtro oFiltro;

	/**
	 * Totals copied from the last item the DAO returns; each load resets them to zero first.
	 */
	private double total_limite = 0.0;
	private double total_faturas = 0.0;
	private double total_disponivel = 0.0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalDate hoje = LocalDate.now();

		// Starts on the current month, pinned to its first day.
		vInicioMonth = new LocalDate(hoje.getYear(), hoje.getMonthOfYear(), 1);
		vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());

		formatMonth = new SimpleDateFormat("MMM/yyyy");
		simpleDateFormat = new SimpleDateFormat("dd/MMM");

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached to the container because the fragment returns the view itself.
		rootView = inflater.inflate(R.layout.fragment_cartoes_credito,
				container, false);

		PoppyViewHelper mPoppyViewHelper = new PoppyViewHelper(getActivity());
		// The footer is created on top of the card list; the total fields are looked up inside it
		// rather than in rootView.
		View poppyView = mPoppyViewHelper.createPoppyViewOnListView(rootView,
				R.id.listCartoes, R.layout.view_totalizador_cartoes, null);

		// Configura a lista de cartões
		listCartoes = (ListView) rootView.findViewById(R.id.listCartoes);
		// Cleared so that the first load after a new view creates an adapter for the new ListView
		// instead of refilling one bound to the old list.
		categoriaAdapter = null;

		btnBackMonth = rootView.findViewById(R.id.btnBackMonth);
		btnNextMonth = rootView.findViewById(R.id.btnNextMonth);
		txtMonth = (TextView) rootView.findViewById(R.id.txtMonth);

		txtTotalLimite = (TextView) poppyView.findViewById(R.id.txtLimiteTotal);
		txtTotalDisponivel = (TextView) poppyView
				.findViewById(R.id.txtTotalDisponivel);
		txtTotalFaturas = (TextView) poppyView
				.findViewById(R.id.txtTotalFaturas);

		// The header text is set before the first load so it shows the month while data loads.
		String textMonth = formatMonth.format(vInicioMonth.toDate());
		txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));

		// ao clicar, volta para o mês atual
		txtMonth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vInicioMonth = new LocalDate(LocalDate.now().getYear(),
						LocalDate.now().getMonthOfYear(), 1);
				vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());

				String textMonth = formatMonth
						.format(vInicioMonth.toDate());
				txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));

				// Same reload path as the month arrows, with the period reset to the current
				// month.
				new LoadData().execute(vInicioMonth, vFimMonth.toLocalDate());
			}
		});

		// Both arrows share this fragment's onClick, which tells them apart by reference.
		btnBackMonth.setOnClickListener(this);
		btnNextMonth.setOnClickListener(this);
		new LoadData().execute(vInicioMonth, vFimMonth.toLocalDate());

		return rootView;
	}

	@Override
	public void onActivityResult(int request, int result, Intent data) {
		// Only request codes 2 (new card, or the associated-expenses screen) and 3 (card edit)
		// trigger a reload; the 262166 test never changes the outcome, and request 1 from new
		// expense or gain does not reload here. The result code and data are ignored.
		if (request != 262166 && (request == 2 || request == 3))
			new LoadData().execute(vInicioMonth, vFimMonth.toLocalDate());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so items from the host activity or an earlier inflation are not
		// duplicated.
		menu.clear();

		inflater.inflate(R.menu.categorias, menu);

		// Without the gains resources the transfer items stay visible but show a lock icon;
		// onItemSelected blocks them.
		if (!App.isHaveResourcesGains()) {
			menu.findItem(R.id.transferencias).setIcon(R.drawable.ic_bloq);
			menu.findItem(R.id.transferir).setIcon(R.drawable.ic_bloq);
		}

		// The shared category menu is reused: the exclusive-filter item is hidden and "new
		// category" is retitled as "new card".
		menu.findItem(R.id.filtro_exclusivo).setVisible(false);
		menu.findItem(R.id.nova_categoria).setTitle(R.string.novo_cartao);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return onItemSelected(item);
	}

	private boolean onItemSelected(MenuItem item) {
		// Blocked transfer items show an explanatory dialog and report the selection as not
		// handled.
		if (!App.isHaveResourcesGains()
				&& (item.getItemId() == R.id.transferencias || item.getItemId() == R.id.transferir)) {
			MFDialog mfDialog = new MFDialog(App.getContext());
			mfDialog.setIdIcon(R.drawable.ic_pacote_ganhos);
			mfDialog.setTextTitle(R.string.recursos_ganhos_title);
			mfDialog.setTextMessage(R.string.nao_possui_recurso);
			mfDialog.setTextButton1(R.string.ok);
			mfDialog.show();

			return false;
		}

		switch (item.getItemId()) {
		case R.id.add_novo_gasto:
			addGasto();
			break;

		case R.id.add_novo_ganho:
			Intent intent = new Intent(getActivity(), ActNovoGanho.class);
			intent.putExtra("NewGanho", "NewGanho");

			// Same default date rule as addGasto: a different month or year sends DataNew.
			if (!DateUtils.isSameMonth(LocalDate.now(), vInicioMonth)) {
				LocalDate data = new LocalDate(vInicioMonth.getYear(),
						vInicioMonth.getMonthOfYear(), 1);
				intent.putExtra("DataNew", data);
			}

			// Request code 1 does not cause a reload in onActivityResult.
			startActivityForResult(intent, 1);
			break;

		case R.id.transferir:
			intent = new Intent(getActivity(), ActTransferir.class);
			startActivity(intent);
			break;

		case R.id.transferencias:
			intent = new Intent(getActivity(), ActTransferencias.class);
			startActivity(intent);
			break;

		case R.id.depositar:
			intent = new Intent(getActivity(), ActDepositar.class);
			intent.putExtra("deposito", true);
			startActivity(intent);
			break;

		case R.id.depositos:
			intent = new Intent(getActivity(), ActDepositos.class);
			startActivity(intent);
			break;

		case R.id.calculadora:
			CalculatorActivity.start(getActivity(), -1, 0L);
			break;

		case R.id.nova_categoria:
			intent = new Intent(getActivity(), ActCategoriasAdicionar.class);
			// The "cartao" extra opens the category editor for a card; request code 2 makes the
			// list reload on return.
			intent.putExtra("cartao", true);

			startActivityForResult(intent, 2);
			break;

		default:
			// Ids not handled here fall through to the superclass.
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Opens the new-expense screen with request code 1.
	 */
	private void addGasto() {
		Intent intent = new Intent(getActivity(), ActNovoGasto.class);
		intent.putExtra("NewGasto", "NewGasto");

		// When another month is displayed, the new expense defaults to the first day of that
		// month. Month and year are both compared.
		if (!DateUtils.isSameMonth(LocalDate.now(), vInicioMonth)) {
			LocalDate data = new LocalDate(vInicioMonth.getYear(),
					vInicioMonth.getMonthOfYear(), 1);
			intent.putExtra("DataNew", data);
		}

		startActivityForResult(intent, 1);
	}

	/**
	 * Both FragmentMF hooks return false unconditionally for this fragment.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public boolean finish() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Any view other than btnBackMonth counts as "next", since only the two arrows are
		// registered with this listener.
		if (v == btnBackMonth) {
			vInicioMonth = DateUtils.GetPreviousMonth(vInicioMonth);
			YoYo.with(Techniques.BounceInUp).playOn(txtMonth);
		} else {
			vInicioMonth = DateUtils.GetNextMonth(vInicioMonth);
			YoYo.with(Techniques.BounceInDown).playOn(txtMonth);
		}

		String textMonth = formatMonth.format(vInicioMonth.toDate());
		txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));

		// The end of month is recomputed from the new month, and the start is re-pinned to day 1
		// whatever day DateUtils returned.
		vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());
		vInicioMonth = new LocalDate(vInicioMonth.getYear(),
				vInicioMonth.getMonthOfYear(), 1);

		new LoadData().execute(vInicioMonth, vFimMonth.toLocalDate());
	}

	/******************************** ADAPTERS ********************************/
	private class CategoriaAdapter extends ArrayAdapterMinhasFinancas<Categoria> {

		public CategoriaAdapter(Context context, int textViewResourceId,
				List<Categoria> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused, and all listeners are reassigned on every bind so
			// they capture the current row's card.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_cartao_credito, null);
			}

			final Categoria oCategoria = items.get(position);

			TextView txt_row = (TextView) v.findViewById(R.id.linha);
			TextView txt_limite = (TextView) v.findViewById(R.id.txtLimite);
			TextView textViewTotal = (TextView) v
					.findViewById(R.id.textViewTotal);
			TextView textViewFechada = (TextView) v
					.findViewById(R.id.textViewFechada);
			TextView txtRestante = (TextView) v.findViewById(R.id.txtRestante);
			TextView txtValorAberto = (TextView) v
					.findViewById(R.id.txtValorAberto);
			TextView textViewVencimentoFatura = (TextView) v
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

			imgMoreOptions.setVisibility(View.VISIBLE);
			imgMoreOptions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The shared category item menu is reused with the "pay all" and "statement"
					// items retitled for cards.
					PopupMenu menuParc = new PopupMenu(getActivity(), view);
					menuParc.inflate(R.menu.categorias_item);
					menuParc.getMenu()
							.findItem(R.id.pagar_todos_desta)
							.setTitle(getString(R.string.pagar_fatura));
					menuParc.getMenu()
							.findItem(R.id.extrato)
							.setTitle(getString(R.string.gastos_associados));

					menuParc.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
							case R.id.pagar_todos_desta:
								pagarTodos(oCategoria.getId());
								break;

							case R.id.editar:
								Intent intent = new Intent(getActivity(),
										ActCategoriasAdicionar.class);
								intent.putExtra("categoria", oCategoria);

								startActivityForResult(intent, 3);
								break;

							case R.id.excluir:
								excluirCategoria(oCategoria.getId());
								break;

							case R.id.extrato:
								intent = new Intent(getActivity(),
										ActGastosDialog.class);
								// Passes the filter from the last load, including any category id
								// left in it by pagarTodos.
								intent.putExtra("Filtro", oFiltro);
								intent.putExtra("categoria", oCategoria);
								intent.putExtra("is_dialog", true);
								startActivityForResult(intent, 2);
								break;
							}

							// Returns false in all cases, including after handling an item.
							return false;
						}
					});

					menuParc.show();
				}
			});

			LocalDate hoje = LocalDate.now();

			// The "closed" label shows only when the closing day falls after the due day, today is
			// past the closing day, and the month before the displayed one has today's month
			// number; years are not compared. Example: closing 25, due 5, today the 27th of month
			// M, displayed month M+1 gives a visible label.
			if (oCategoria.getDiaFechamentoFatura() > oCategoria
					.getDiaVenciomentoFatura()
					&& hoje.getDayOfMonth() > oCategoria
							.getDiaFechamentoFatura()
					&& vInicioMonth.minusMonths(1).getMonthOfYear() == hoje
							.getMonthOfYear())
				textViewFechada.setVisibility(View.VISIBLE);
			else
				textViewFechada.setVisibility(View.GONE);

			txt_row.setText(App.setBoldPreference(oCategoria.getNome()));

			txt_limite.setText(App.formatNumberCurrency(oCategoria.getLimite()));
			// The bar's maximum is the limit truncated to int, and progress is the balance capped
			// at that limit. Example: limit 1000.75 and balance 1200 give max 1000 and progress
			// 1000.
			progressBarLimite.setMax((int) oCategoria.getLimite());
			textViewTotal.setText(App.formatNumberCurrency(oCategoria
					.getTotal()));
			txtRestante.setText(App.formatNumberCurrency(oCategoria.getSaldo()));

			if (oCategoria.getSaldo() <= oCategoria.getLimite())
				progressBarLimite.setProgress((int) oCategoria.getSaldo());
			else
				progressBarLimite.setProgress((int) oCategoria.getLimite());

			linearVencimentoFatura.setVisibility(View.VISIBLE);

			txtValorAberto.setText(App.setBoldPreference(App
					.formatNumberCurrency(oCategoria.getValorAberto())));
			// The due date is resolved against the displayed month and shown as day and short
			// month in upper case.
			textViewVencimentoFatura
					.setText(simpleDateFormat.format(
							oCategoria.getDataVencimentoFatura(vInicioMonth))
							.toUpperCase());

			linearColor.setBackgroundColor(oCategoria.getColor());

			// Hidden by default so recycled rows do not keep an image; only credit-card categories
			// show it and replace the limit text with the open amount.
			imgCartao.setVisibility(View.GONE);

			if (oCategoria.isCartaoCredito()) {
				imgCartao.setImageResource(oCategoria.getImgID());
				imgCartao.setVisibility(View.VISIBLE);

				txt_limite.setText(App.formatNumberCurrency(oCategoria
						.getValorAberto()));
			}

			// Tapping the row opens the statement for this card starting at the displayed month's
			// first day.
			v.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// abre a tela extrato
					Intent intent_extrato = new Intent(getActivity(),
							ActExtrato.class);
					intent_extrato.putExtra("categoria", oCategoria);
					intent_extrato.putExtra("data", vInicioMonth.toDate());
					startActivity(intent_extrato);
				}
			});

			return v;
		}

		/**
		 * Excluir categoria
		 * 
		 * @param idCategoria
		 */
		private void excluirCategoria(final long idCategoria) {
			// cria a caixa de diálogo
			final MFDialog dialog = new MFDialog(getActivity());

			// Button 1 confirms deletion; button 2 is only labeled and gets no listener here.
			dialog.setTextButton1(R.string.sim);
			dialog.setTextButton2(R.string.nao);
			dialog.setTextTitle(R.string.excluir);
			dialog.setIdIcon(R.drawable.ic_question);
			dialog.setTextMessage(R.string.excluir_categoria);

			// Configura o evento no click do primeiro botão
			dialog.setOnclickListenerButton1(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Remove categoria
					Categorias oCategoriasDAO = new Categorias();

					try {
						// On success the DAO is disposed and a reload starts; the finally block
						// disposes it again and closes the dialog either way. An exception without
						// a message closes the dialog silently.
						oCategoriasDAO.Deletar(idCategoria);

						App.showAppMsg(getActivity(),
								getString(R.string.categoria_excluida_sucesso),
								Style.CONFIRM);

						oCategoriasDAO.Dispose();

						new LoadData().execute(vInicioMonth,
								vFimMonth.toLocalDate());
					} catch (Exception e) {
						if ((e != null) && (e.getMessage() != null)) {
							MFDialog dialog = new MFDialog(getActivity());
							dialog.setTextButton1(R.string.ok);
							dialog.setTextTitle(R.string.error);
							dialog.setIdIcon(R.drawable.ic_error);
							dialog.setTextMessageStr(e.getMessage());
							dialog.show();
						}
					} finally {
						// Termina o dispose de BD
						oCategoriasDAO.Dispose();

						// Fecha a caixa de diálogo
						dialog.dismiss();
					}
				}
			});

			dialog.show();
		}

		/**
		 * Pagar fatura
		 * 
		 * @param idCategoria
		 */
		private void pagarTodos(final long idCategoria) {
			// Not cancelable, so the user must answer yes or no.
			final MFDialog mfDialog = new MFDialog(getActivity());
			mfDialog.setTextButton1(R.string.sim);
			mfDialog.setTextButton2(R.string.nao);
			mfDialog.setIdIcon(R.drawable.ic_question);

			mfDialog.setCancelable(false);
			mfDialog.setTextTitle(R.string.confirmacao);

			String deseja_continuar = App.getResourceString(R.string.deseja_continuar);

			// When a user name is set, it is prefixed and the question is lowercased, e.g. "Ana,
			// do you want to continue?".
			if (!App.getPreferencias().getNomeUsuario().equals(""))
				deseja_continuar = App.getPreferencias().getNomeUsuario()
						+ ", " + deseja_continuar.toLowerCase();

			mfDialog.setTextMessageStr(deseja_continuar);

			mfDialog.setOnclickListenerButton1(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Gastos oGastosDAO = new Gastos();

					try {
						// Filtra apenas pela categoria do cartão
						oFiltro.getIdsCategorias().clear();
						oFiltro.getIdsCategorias().add(idCategoria);

						// Lista todos os gastos da categoria no período
						List<Gasto> allGastos = oGastosDAO
								.ListarGastosCategorias(oFiltro);

						// Only pending expenses are marked paid; others are left unchanged.
						for (Gasto gasto : allGastos) {
							// Se este gasto estiver pendente
							if (gasto.getStatus().equals(
									getString(R.string.tipo_pendente))) {

								// With automatic notes on, an overdue expense gets a late-payment
								// line and a paid-on line with today's date appended to its note.
								if (App.getPreferencias()
										.isObservacaoAutomatica()
										&& gasto.isVencido())
									gasto.setObs(gasto.getObs()
											+ "\n"
											+ getString(R.string.pagamento_atrasado)
											+ "\n"
											+ getString(R.string.tipo_pago)
											+ " "
											+ App.dtFormatShortNone
													.format(LocalDate.now()
															.toDate()));

								gasto.setStatus(App.getResourceString(R.string.tipo_pago));
								oGastosDAO.AtualizarStatus(gasto,
										oFiltro.getInicio(), false);
							}
						}

						// destroi o dao de gastos
						oGastosDAO.Dispose();

						// Exibe uma mensagem
						App.showAppMsg(getActivity(),
								getString(R.string.operacao_sucesso),
								Style.CONFIRM);

						new LoadData().execute(vInicioMonth,
								vFimMonth.toLocalDate());
					} catch (Exception e) {
						// Failures with a message are shown in an error dialog; failures without
						// one only close the dialog.
						if ((e != null) && (e.getMessage() != null)) {
							MFDialog mfDialogLocal = new MFDialog(
									getActivity());
							mfDialogLocal.setTextButton1(R.string.ok);
							mfDialogLocal.setIdIcon(R.drawable.ic_error);
							mfDialogLocal.setTextTitle(R.string.error);

							mfDialogLocal.setTextMessageStr(e.getMessage()
									+ " \n" + e.getStackTrace());

							mfDialogLocal.show();
						}
					} finally {
						// Runs on success and on failure, so the confirmation dialog always closes
						// and the DAO is always released.
						mfDialog.dismiss();
						oGastosDAO.Dispose();
					}
				}
			});

			mfDialog.show();
		}
	}

	/**
	 * Runs the DAO query off the main thread; the fields it writes in the background are read in
	 * onPostExecute on the main thread.
	 */
	private class LoadData extends AsyncTask<LocalDate, Void, Void> {

		@Override
		public void onPreExecute() {
			App.ProgressDialogShow(getActivity(),
					getString(R.string.loading));
		}

		@Override
		protected Void doInBackground(LocalDate... dates) {
			// Totals are reset so a load that returns no cards shows zeros.
			total_disponivel = total_faturas = total_limite = 0;
			oFiltro = new Filtro();
			// The first date is the start of the period and the second its end; the filter is
			// limited to card categories.
			oFiltro.setInicio(dates[0].toDate());
			oFiltro.setFim(dates[1].toDate());
			oFiltro.setApenasCartao(true);

			Categorias oCategoriasDAO = new Categorias();
			allCartoes = oCategoriasDAO.Listar(oFiltro);

			oCategoriasDAO.Dispose();

			// o último item da lista traz os totais
			if (allCartoes != null && allCartoes.size() > 0) {
				Categoria total = allCartoes.get(allCartoes.size() - 1);

				total_limite = total.getLimite();
				total_faturas = total.getValorAberto();
				total_disponivel = total.getSaldo();

				allCartoes.remove(allCartoes.size() - 1);
				// Copied into a new ArrayList so the adapter always receives a modifiable list.
				allCartoes = new ArrayList<>(allCartoes);
			} else
				allCartoes = new ArrayList<>();

			return null;
		}

		public void onPostExecute(Void result) {
			// Nothing is bound when the fragment is no longer attached to an activity.
			if (!isAdded() || getActivity() == null)
				return;

			// The adapter is created on the first load of each view; later loads refill the same adapter
			// so the list keeps its adapter instance.
			if (categoriaAdapter == null) {
				categoriaAdapter = new CategoriaAdapter(getActivity(),
						R.layout.row_cartao_credito, allCartoes);
				listCartoes.setAdapter(categoriaAdapter);
			} else
				categoriaAdapter.cleanAndAddAll(allCartoes);

			txtTotalLimite.setText(App.formatNumberCurrency(total_limite));
			txtTotalFaturas.setText(App.formatNumberCurrency(total_faturas));
			txtTotalDisponivel
					.setText(App.formatNumberCurrency(total_disponivel));

			// The loading dialog opened in onPreExecute is closed once the list and totals are
			// updated.
			App.ProgressDialogDimiss();
		}
	}
}
