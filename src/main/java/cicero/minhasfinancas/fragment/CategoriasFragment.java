/*
 * Shows the expenses for a date range, filtered by the user's selected categories, as a list with
 * paid, other, total and average figures. Each row can be paid, reopened, edited, duplicated,
 * revalued or deleted. The range is held in vInicioMonth and vFimMonth. It is moved by the month
 * arrows, the month label, a single-day date picker and the PopupMenuFDS callback. Each range
 * change and most row writes end by running LoadDados, which builds a Filtro, lists the expenses
 * off the UI thread, sums them and refills GastoAdapter on the UI thread. The category selection
 * is shared with other screens through App.allCatSelecionadas and App.getIdsCatSelecionadas, but
 * the first load uses the initial ids kept in the preferences, which onCreateView seeds just
 * before starting it.
 */
package cicero.minhasfinancas.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.PopupMenu;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ActCategoriasAdicionar;
import cicero.minhasfinancas.activity.ActCategoriasListagem;
import cicero.minhasfinancas.activity.ActDepositar;
import cicero.minhasfinancas.activity.ActDepositos;
import cicero.minhasfinancas.activity.ActInformacoesAdicionais;
import cicero.minhasfinancas.activity.ActNovoGanho;
import cicero.minhasfinancas.activity.ActNovoGasto;
import cicero.minhasfinancas.activity.ActTransferencias;
import cicero.minhasfinancas.activity.ActTransferir;
import cicero.minhasfinancas.activity.CalculatorActivity;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Categorias;
import cicero.minhasfinancas.dal.Gastos;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.entity.Categoria;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.Gasto;
import cicero.minhasfinancas.holder.GastoViewHolder;
import cicero.minhasfinancas.popup.PoppyViewHelper;
import cicero.minhasfinancas.popup.PopupMenuFDS;
import cicero.minhasfinancas.util.Resources;
import cicero.minhasfinancas.util.StringMatcher;
import cicero.minhasfinancas.util.array.ArrayAdapterMinhasFinancas;
import cicero.minhasfinancas.util.array.ArrayAdapterMinhasFinancasSection;
import cicero.minhasfinancas.util.date.CalendarEvent;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.util.dialog.MFToast;
import cicero.minhasfinancas.util.dialog.ShowTip;
import cicero.minhasfinancas.views.numberpicker.NumberPickerBuilder;
import cicero.minhasfinancas.views.numberpicker.NumberPickerDialogFragment;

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
 * Holds the range and the category selection that drive each load, plus the adapter that renders
 * the loaded rows; the row actions inside GastoAdapter write through the Gastos data class and
 * then either reload or just redraw the list.
 */
@SuppressLint({"SimpleDateFormat", "DefaultLocale", "NewApi"})
public class CategoriasFragment extends FragmentMF implements OnClickListener {
	// Created by the first completed load and then refilled in place, so it outlives the view and
	// is reattached when onCreateView runs again.
	private GastoAdapter adapterGastos;
	
	// Picker for viewing a single day: its result narrows the range to that one day until the
	// month arrows or the month label widen it again.
	DatePickerDialog datePickerDialog;
	// Picker used when manual payment dates are on; its listener pays whichever expense was last
	// stored in oGasto.
	DatePickerDialog datePickerDialogPag;
	// End of the shown range as a date-time: the end of the month for a month, or 23:59:59 of the
	// picked day for a single day.
	private LocalDateTime vFimMonth;
	// Start of the shown range: day 1 of a month normally, but the exact picked day after a
	// single-day selection.
	private LocalDate vInicioMonth;
	private TextView txtMonth;
	private View btnBackMonth;
	private View btnNextMonth;
	private SimpleDateFormat formatMonth;
	private LinearLayout linearListaCategorias;
	ListView listCategorias;
	View rootView;
	// Expense waiting for a payment date from datePickerDialogPag; QuitOrOpenGasto sets it just
	// before that picker opens.
	Gasto oGasto;
	private PopupMenuFDS popupMenuFDS;
	Button btnCategoria;

	private TextView txtTotal;

	private TextView txtMedia;

	private TextView txtOutros;

	private TextView txtPagos;
	
	// Result of the latest load, written on the background thread and read by onPostExecute.
	private List<Gasto> allGastos;
	
	// Day last chosen in the single-day picker; starts as today.
	LocalDate vDataEspecifica;
	
	double valorAnterior;
	double valorAlterado = -1;
	
	// Fragment's own copy of the category selection, used to put the global selection back after
	// the expense editor returns.
	private List<Categoria> listCategoriasCurrncy = new ArrayList<Categoria>();
	private List<Long> listCategoriasIdsCurrency = new ArrayList<Long>();
	// When true, rows draw each category as a colored chip instead of colored text; read once in
	// onCreate.
	boolean IS_INVERTER_CORES_CATEGORIAS = false;

	// Sums from the latest load: pagos for paid rows, outros for all others, total for both.
	double total = 0;
	double pagos = 0;
	double outros = 0;
	
	// True until the first load runs. That load filters by the stored initial category ids and
	// fills the category button with every category name. Later loads use the current global
	// selection.
	private boolean IS_CREATE_VIEW = true;
	
	// Request codes for startActivityForResult; onActivityResult acts only on 1 and 2.
	private final int REQUEST_SELECIONAR_CATEGORIAS = 1;
	private final int REQUEST_NOVO_GASTO = 2;
	private final int REQUEST_NOVO_GANHO = 3;

	
	 // Reads the chip preference, sets the range to the whole current month and builds both date
	 // pickers before any view exists, so onCreateView and the row actions can use them.
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 
		 IS_INVERTER_CORES_CATEGORIAS = Preferencias.getBooleanPreference("INVERTER_MARCACAO_CATEGORIAS", false);
			
		 LocalDate hoje = LocalDate.now();
		 vDataEspecifica = hoje;
			
		 // Day 1 of today's month, e.g. day 18 of a month gives day 1 of the same month; the end
		 // comes from that start.
		 vInicioMonth = new LocalDate(hoje.getYear(), hoje.getMonthOfYear(), 1);
		 vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());
		 
		 datePickerDialog = DatePickerDialog.newInstance(
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePickerDialog datePickerDialog, int year,
							int month, int day) {
						// The picker's month is zero-based, hence the +1: a picker month of 2
						// becomes March in LocalDate.
						vDataEspecifica = new LocalDate(year, month + 1, day);
						// Start and end are both set to the picked day, so the load covers only
						// that day, from midnight to 23:59:59.
						vInicioMonth = vDataEspecifica;
						vFimMonth =  new LocalDateTime(vInicioMonth.getYear(), vInicioMonth.getMonthOfYear(),vInicioMonth.getDayOfMonth(),23,59,59);
						
						String textMonth = formatMonth.format(vInicioMonth.toDate());
						
						txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));
						App.showAppMsg(getActivity(), getString(R.string.data_especifica) + " " + App.dtFormatMediumNone.format(vDataEspecifica.toDate()), Style.INFO);
						
						// No dates are passed, so doInBackground falls back to the vInicioMonth
						// and vFimMonth just set above.
						new LoadDados(true).execute();
					}
				}, vInicioMonth.getYear(), vInicioMonth.getMonthOfYear()-1,
				vInicioMonth.getDayOfMonth(), true);
		 
		 // Opened from QuitOrOpenGasto when manual payment dates are on; its start day is
		 // vInicioMonth as it stood in onCreate.
		 datePickerDialogPag = DatePickerDialog.newInstance(
					new DatePickerDialog.OnDateSetListener() {
						
						@Override
						public void onDateSet(DatePickerDialog datePickerDialog,
								int year, int month, int day) {
							LocalDate data = new LocalDate(year, month + 1, day);
							
							// With automatic notes on, an overdue expense gets a late-payment
							// line, the paid label and today's date appended to its notes, while
							// the stored payment date is the picked day.
							if(App.getPreferencias().isObservacaoAutomatica() && oGasto.isVencido()) {
								oGasto.setObs(oGasto.getObs() + "\n" + getString(R.string.pagamento_atrasado) + "\n" + getString(R.string.tipo_pago) + " " + App.dtFormatShortNone.format(LocalDate.now().toDate()));
							}
							
							Gastos oGastosDAO = new Gastos();
							// Status is stored as the localized paid text, the same text LoadDados
							// compares against when summing pagos.
							oGasto.setStatus(App.getResourceString(R.string.tipo_pago));
							oGasto.setDataPagamento(data.toDate());
							// Writes the status against the viewed month's start; false means the
							// installments are not paid together.
							oGastosDAO.AtualizarStatus(oGasto, vInicioMonth.toDate(), false);
							oGastosDAO.Dispose();
							
							// Only the rows are redrawn here; the totals keep their old values
							// until the next load.
							adapterGastos.notifyDataSetChanged();
						}
					}, vInicioMonth.getYear(), vInicioMonth.getMonthOfYear()-1,
					vInicioMonth.getDayOfMonth(), true);
		 
		 // Lets this fragment add its own action bar items through onCreateOptionsMenu.
		 setHasOptionsMenu(true);
	 }
	    
	
	// Inflates the list and the totals bar, wires the month controls, seeds the initial category
	// ids and starts the first load.
	@Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_categorias, container, false);
		
		listCategorias = (ListView) rootView.findViewById(R.id.listCategorias);
		
		
		PoppyViewHelper mPoppyViewHelper = new PoppyViewHelper(getActivity());

		// PoppyViewHelper attaches the totals layout to the list; the four total TextViews are
		// looked up in this returned view, not in rootView.
		View poppyView = mPoppyViewHelper.createPoppyViewOnListView(rootView,
		R.id.listCategorias, R.layout.view_totalizador_categorias, null);
		
		// When the view is rebuilt while the fragment keeps its adapter, the old rows show at once
		// instead of waiting for the new load.
		if(adapterGastos != null) listCategorias.setAdapter(adapterGastos);
				
		btnBackMonth = rootView.findViewById(R.id.btnBackMonth);
		btnNextMonth = rootView.findViewById(R.id.btnNextMonth);
		btnCategoria = (Button) rootView.findViewById(R.id.btnCategoria);
		txtMonth = (TextView) rootView.findViewById(R.id.txtMonth);
		txtTotal = (TextView) poppyView.findViewById(R.id.txtTotal);
		txtMedia = (TextView) poppyView.findViewById(R.id.txtMedia);
		txtOutros = (TextView) poppyView.findViewById(R.id.textViewOutros);
		txtPagos = (TextView) poppyView.findViewById(R.id.textViewPagos);
		
		txtMonth.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Called before each show, with the same tag the dialog is shown under.
				removeFragmentByTag("CALENDAR_ESPECIFICA_CAT");
				datePickerDialog.show(getChildFragmentManager(), "CALENDAR_ESPECIFICA_CAT");
				return true;
			}
		});
		
		// Short month name, a slash and the four-digit year, upper-cased and underlined for the
		// label.
		formatMonth = new SimpleDateFormat("MMM/yyyy");
		String textMonth = formatMonth.format(vInicioMonth.toDate());
		txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));
		
		txtMonth.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The hint about long-pressing for a single day appears only on the first tap,
				// because the flag is saved right away.
				if(!App.getBooleanPreferenceByDefault("TIP_CLIQUE_LONGO_CATS", false)) {
					App.setBooleanPreferenceByDefault("TIP_CLIQUE_LONGO_CATS", true);
					App.showAppMsg(getActivity(), getString(R.string.dica_clique_longo), Style.INFO);
				}
				
				// Tapping the label returns to today's whole month, replacing any earlier
				// navigation or single-day choice.
				vInicioMonth = new LocalDate(LocalDate.now().getYear(), LocalDate.now().getMonthOfYear(), 1);
				vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());
				
				String textMonth = formatMonth.format(vInicioMonth.toDate());
				txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));
				
				new LoadDados(true).execute(vInicioMonth, vFimMonth.toLocalDate());
			}
		});
		
		// Both arrows share this fragment's onClick, which tells them apart by identity.
		btnBackMonth.setOnClickListener(this);
		btnNextMonth.setOnClickListener(this);
		
		btnCategoria.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowDialogCategoria();
			}
		});
				
		linearListaCategorias = (LinearLayout) rootView.findViewById(R.id.linearListaCategorias);
		
		Categorias oCategoriasDAO = new Categorias();
		// Seeds the stored initial selection with the ids from ListarIds(-1) before the first
		// load, because that load filters by these ids while IS_CREATE_VIEW is still true.
		App.getPreferencias().setIdsCategoriaInicial(oCategoriasDAO.ListarIds(-1));
		oCategoriasDAO.Dispose();
		
		// First load: no dates are passed, so the range set in onCreate is used.
		new LoadDados(true).execute();
		
		linearListaCategorias.setAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
		
		App.ProgressDialogDimiss();
				
		// The PopupMenuFDS range menu is offered only with the package resources; without them its
		// button is hidden but keeps its space.
		if(App.isHavePackageResources()) {
			popupMenuFDS = new PopupMenuFDS(rootView, new PopupMenuFDS.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item, LocalDateTime inicio, LocalDateTime fim) {
					// Loads the range chosen in that menu without storing it in vInicioMonth and
					// vFimMonth.
					new LoadDados(true).execute(inicio.toLocalDate(), fim.toLocalDate());
					return false;
				}
			});
			
			popupMenuFDS.setFragmentManager(getChildFragmentManager());
		} else {
			rootView.findViewById(R.id.imageButtonFDS).setVisibility(View.INVISIBLE);
		}
		

		return rootView;
    }
		
	@Override
	public void onResume() {
		super.onResume();
		
		ShowTip.showTip(getActivity(), null, true, R.string.categorias, R.string.tip_categorias, "TIP_CATEGORIAS");
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	// Makes the current global selection the stored initial one and persists it, then empties both
	// global selection lists, so nothing after this call should rely on them.
	public void saveCategorySelected() {
		App.getPreferencias().setIdsCategoriaInicial(new ArrayList<Long>(App.getIdsCatSelecionadas()));
		Preferencias oPreferencias = new Preferencias();
		oPreferencias.SalvarIdCategoriaInicial(App.getPreferencias().getIdsCategoriaInicial());
		oPreferencias.Dispose();
		
		App.allCatSelecionadas.clear();
		App.getIdsCatSelecionadas().clear();
	}
	
	@Override
	public boolean finish() {
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with this request code are ignored.
		if(requestCode == 262166) return;
		
		// Only category selection and the expense editor lead to a refresh; other results,
		// REQUEST_NOVO_GANHO included, stop here.
		if (requestCode == REQUEST_SELECIONAR_CATEGORIAS || requestCode == REQUEST_NOVO_GASTO) {
			// After the editor returns, the selection saved in this fragment is pushed back into
			// the globals, so the list keeps the filter it had before the editor opened.
			if(requestCode == REQUEST_NOVO_GASTO) {
				App.allCatSelecionadas = new ArrayList<Categoria>(listCategoriasCurrncy);
				App.setIdsCatSelecionadas(new ArrayList<Long>(listCategoriasIdsCurrency));
			}
			
			if(requestCode != 0) {
				if(App.allCatSelecionadas!=null) {
					// Copies are kept so that the next return from the editor can restore this
					// selection.
					listCategoriasCurrncy = new ArrayList<Categoria>(App.allCatSelecionadas);
					listCategoriasIdsCurrency = new ArrayList<Long>(App.getIdsCatSelecionadas());
					
					if(App.allCatSelecionadas.size()>0){
						// The button text joins the names with " / ", e.g. two categories give "A
						// / B"; an empty selection shows the "none" text instead.
						String nomes = "";
						for(int i = 0; i<App.allCatSelecionadas.size(); i++) {
							nomes += App.allCatSelecionadas.get(i).getNome();
							if(i+1 < App.allCatSelecionadas.size()) nomes+= " / ";
						}
						
						btnCategoria.setText(nomes);
					} else 
						btnCategoria.setText(getString(R.string.rec_nenhuma));
				}
				
				// Reloads the range already shown with the possibly changed selection.
				new LoadDados(true).execute(vInicioMonth, vFimMonth.toLocalDate());
			}
		}
	}
	
	// Replaces the action bar items with this screen's menu; clearing first stops items from being
	// added twice when the menu is rebuilt.
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(isAdded() && getActivity()!=null) {
			menu.clear();
			inflater.inflate(R.menu.categorias, menu);
			
			// Without the gains resources, the transfer items stay visible with a lock icon;
			// onItemSelected then blocks the transfers list with a dialog.
			if(!App.isHaveResourcesGains()) {
				menu.findItem(R.id.transferencias).setIcon(R.drawable.ic_bloq);
				menu.findItem(R.id.transferir).setIcon(R.drawable.ic_bloq);
			}
			
			// The exclusive-filter switch exists only with category resources, and its check mark
			// mirrors KEY_FILTRO_EXCLUSIVO, which defaults to true.
			if(!App.isHaveCategoryResources()) {
				menu.findItem(R.id.filtro_exclusivo).setVisible(false);
			} else { 
				menu.findItem(R.id.filtro_exclusivo).setChecked(App.getBooleanPreferenceByDefault("KEY_FILTRO_EXCLUSIVO", true));
			}
			
			super.onCreateOptionsMenu(menu, inflater);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return onItemSelected(item);
	}
	
	// Handles action bar items; returns true for items handled here and the superclass result for
	// the rest.
	private boolean onItemSelected(MenuItem item) {
		boolean value = true;
		
		// The locked transfers list opens a dialog instead of its screen, and the item is still
		// passed to the superclass.
		if(!App.isHaveResourcesGains() && (item.getItemId() == R.id.transferencias)) {
			MFDialog mfDialog = new MFDialog(getActivity());
			mfDialog.setIdIcon(R.drawable.ic_pacote_ganhos);
			mfDialog.setTextTitle(R.string.recursos_ganhos_title);
			mfDialog.setTextMessage(R.string.nao_possui_recurso);
			mfDialog.setTextButton1(R.string.ok);
			mfDialog.show();
			
			value = super.onOptionsItemSelected(item);
		} else {
			switch (item.getItemId()) {
			case R.id.calculadora:
			CalculatorActivity.start(getActivity(), -1, 0);
			break;
			case R.id.add_novo_gasto:
				addGasto();
				break;
			case R.id.add_novo_ganho:
				// Same steps as addGanho, but the result comes back as REQUEST_NOVO_GANHO, which
				// onActivityResult ignores.
				Intent intent = new Intent(getActivity(), ActNovoGanho.class);
				intent.putExtra("NewGanho", "NewGanho");
				
				// A new entry defaults to the first day of the viewed month when that month
				// differs from today's, in month or year.
				if(!DateUtils.isSameMonth(LocalDate.now(), vInicioMonth)) {
					LocalDate data = new LocalDate(vInicioMonth.getYear(), vInicioMonth.getMonthOfYear(), 1);
					intent.putExtra("DataNew", data);
				}
				
				startActivityForResult(intent, REQUEST_NOVO_GANHO);
				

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
				// The deposits screen opens at the start of the range currently viewed.
				intent.putExtra("data", vInicioMonth.toDate());
				startActivity(intent);
				break;
			case R.id.nova_categoria:
				intent = new Intent(getActivity(), ActCategoriasAdicionar.class);
				startActivity(intent);
				break;
			case R.id.filtro_exclusivo:
				// The check mark is flipped by hand and saved; AtualizarListaGastos copies this
				// key into each Filtro, so the reload below applies it.
				item.setChecked(!item.isChecked());
				App.setBooleanPreferenceByDefault("KEY_FILTRO_EXCLUSIVO", item.isChecked());
				
				new LoadDados(true).execute(vInicioMonth, vFimMonth.toLocalDate());
				
				if(App.isHaveCategoryResources())
					ShowTip.showTip(getActivity(), null, true, R.string.filtro_exclusivo, R.string.filtro_exclusivo_tip, "TIP_FILTRO_EXCLUSIVO");
				
				break;
			default:
				value = super.onOptionsItemSelected(item);
				break;
			}
		}
		
		return value;
	}
	
	
	// Builds the expense query from inicio to fim. IS_INIT picks the stored initial category ids;
	// otherwise a copy of the current global selection is used, so later changes to the globals do
	// not reach this filter.
	private Filtro GetFiltroConfiguracoes(LocalDate inicio, LocalDateTime fim, boolean IS_INIT) {
		Filtro oFiltro = new Filtro();
		
		oFiltro.setInicio(inicio.toDate());
		oFiltro.setFim(fim.toDate());
		
		if(!IS_INIT)
			oFiltro.setIdsCategorias(new ArrayList<Long>(App.getIdsCatSelecionadas()));
		else
			oFiltro.setIdsCategorias(App.getPreferencias().getIdsCategoriaInicial());
		
		oFiltro.setPesquisa(true);
		oFiltro.setTodos(false);
				
		return oFiltro;
	}
	
	// Steps the viewed month back or forward, animates the label and reloads that whole month.
	@Override
	public void onClick(View v) {
		if (v == btnBackMonth) {
			vInicioMonth = DateUtils.GetPreviousMonth(vInicioMonth);
			YoYo.with(Techniques.BounceInUp).playOn(txtMonth);
		} else{
			vInicioMonth = DateUtils.GetNextMonth(vInicioMonth);
			YoYo.with(Techniques.BounceInDown).playOn(txtMonth);
		}
		
		String textMonth = formatMonth.format(vInicioMonth.toDate());
		txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));
		
		// The end comes from the stepped date, then the start is reset to day 1, so an earlier
		// single-day view becomes a whole month: if the step yields the 15th of April, the range
		// becomes 1 April to the end of April.
		vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());
		vInicioMonth = new LocalDate(vInicioMonth.getYear(), vInicioMonth.getMonthOfYear(),1);
		
		new LoadDados(true).execute(vInicioMonth, vFimMonth.toLocalDate());
	}
	
	// Opens the new-gain screen; when the viewed month is not today's, the entry date defaults to
	// day 1 of that month. The result returns as REQUEST_SELECIONAR_CATEGORIAS, so it runs the
	// category refresh and reload in onActivityResult.
	public void addGanho() {
		Intent intent = new Intent(getActivity(), ActNovoGanho.class);
		intent.putExtra("NewGanho", "NewGanho");
		
		if(!DateUtils.isSameMonth(LocalDate.now(), vInicioMonth)) {
			LocalDate data = new LocalDate(vInicioMonth.getYear(), vInicioMonth.getMonthOfYear(), 1);
			intent.putExtra("DataNew", data);
		}
		
		startActivityForResult(intent, REQUEST_SELECIONAR_CATEGORIAS);
	
	}
	
	// Opens the new-expense screen with the same date default; on return, onActivityResult
	// restores this fragment's category selection and reloads.
	public void addGasto() {
		Intent intent = new Intent(getActivity(), ActNovoGasto.class);
		intent.putExtra("NewGasto", "NewGasto");
		
		if(!DateUtils.isSameMonth(LocalDate.now(), vInicioMonth)) {
			LocalDate data = new LocalDate(vInicioMonth.getYear(), vInicioMonth.getMonthOfYear(), 1);
			intent.putExtra("DataNew", data);
		}
		
		startActivityForResult(intent, REQUEST_NOVO_GASTO);
	}
	
	// Shows a message when no category exists. Otherwise it opens the category list, filtered by
	// the current range and global selection, and treats the result as a category selection.
	private void ShowDialogCategoria() {
		Categorias oCategoriasDAO = new Categorias();
		boolean hasCategorias = oCategoriasDAO.existemCategorias();
		oCategoriasDAO.Dispose();
		
		if(!hasCategorias) {
			App.showAppMsg(getActivity(), getString(R.string.nenhuma_categoria), Style.INFO);
		} else {
			Intent intent = new Intent(getActivity().getBaseContext(), ActCategoriasListagem.class);
			intent.putExtra("oFiltro", GetFiltroConfiguracoes(vInicioMonth, vFimMonth, false));
			intent.putExtra("IS_MENU_CAT", true);
			startActivityForResult(intent, REQUEST_SELECIONAR_CATEGORIAS);
		}
	}
	
	// Loads the expenses for a range off the UI thread, then refreshes the list and totals; it
	// reads and writes the fragment's fields directly, so each run overwrites allGastos and the
	// sums.
	private class LoadDados extends AsyncTask<LocalDate, Void, Void> {
		boolean showProgressDialog = true;
		
		public LoadDados(Filtro pFiltro, boolean showProgressDialog) {
			this.showProgressDialog = showProgressDialog;
		}
		
		public LoadDados(boolean showProgressDialog) {
			this.showProgressDialog = showProgressDialog;
		}
	    
	    @Override
	    public void onPreExecute() {
	    	// execute() runs this on the calling thread, so the progress dialog is up before the
	    	// query starts.
	    	if(showProgressDialog) App.ProgressDialogShow(getActivity(), getString(R.string.loading));
	    }

	    @Override
	    protected Void doInBackground(LocalDate... datas) {
	    	if(isAdded() && getActivity()!=null) {
	    		if(datas.length > 0) {
		    		AtualizarListaGastos(datas[0], datas[1]);
	    		} else {
	    			AtualizarListaGastos(vInicioMonth, vFimMonth.toLocalDate());
	    		}
	    	}
	    	
	    	return null;
	    }
	    
	    /**
	     * Queries the expenses from inicio at midnight to fim at 23:59:59 and splits their values
	     * into paid and other sums.
	     */
	    private void AtualizarListaGastos(LocalDate inicio, LocalDate fim) {
			if(isAdded() && getActivity()!=null) {
				Gastos oGastosDAO = new Gastos();
				// IS_CREATE_VIEW is still true on the first load, so that load uses the stored
				// initial ids.
				Filtro pFitro = GetFiltroConfiguracoes(inicio, new LocalDateTime(fim.getYear(), fim.getMonthOfYear(), fim.getDayOfMonth(), 23,59,59), IS_CREATE_VIEW);
				pFitro.setFiltroExclusivo(App.getBooleanPreferenceByDefault("KEY_FILTRO_EXCLUSIVO", true));
				allGastos = oGastosDAO.ListarGastosCategorias(pFitro);
				oGastosDAO.Dispose();
				
				// A row counts as paid only when its status equals the localized paid text; any
				// other status goes to outros. For example, 100 paid plus 50 and 30 pending give
				// pagos 100, outros 80 and total 180.
				String StausPago = getString(R.string.tipo_pago);
				pagos = 0;
				outros = 0;
				for(int i = 0; i< allGastos.size(); i++){
					if(allGastos.get(i).getStatus().equals(StausPago)) {
						pagos += allGastos.get(i).getValor();
					}else {
						outros += allGastos.get(i).getValor();
					}
				}
				
				total = outros + pagos;
				
				Activity activity = getActivity();
				// Only the first load fills the category button; the flag is cleared here, so
				// later loads switch to the global selection.
				if(IS_CREATE_VIEW && activity != null) {
					IS_CREATE_VIEW = false;
					// The button is a view, so its text is set on the UI thread.
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(isAdded() && getActivity()!=null) {
								Categorias oCategoriaDAO = new Categorias();
								List<Categoria> oCategorias = oCategoriaDAO.Listar(-1);
								oCategoriaDAO.Dispose();
								
								if(oCategorias.size()>0){
									String nomes = "";
									
									// Seeds the globals with every category as the name list and
									// the stored initial ids as the id list.
									App.allCatSelecionadas = new ArrayList<Categoria>(oCategorias);
									App.setIdsCatSelecionadas(new ArrayList<Long>(App.getPreferencias().getIdsCategoriaInicial()));
								
									// The button names every category, not only the selected ones.
									for(int i = 0; i<oCategorias.size(); i++) {
										nomes += oCategorias.get(i).getNome();
										if(i+1 < oCategorias.size()) nomes+= " / ";
									}
									
									btnCategoria.setText(nomes);
								} else {
									btnCategoria.setText(getString(R.string.rec_nenhuma));
								}
							}
						}
					});
				}
			}
	    }
	    	    
	    @Override
	    public void onPostExecute(Void result) {
	     if(isAdded() && getActivity()!=null) {
	    	 // When the query was skipped, for example because the fragment was detached, an empty
	    	 // list stands in for a null result.
	    	 if(allGastos == null) allGastos = new ArrayList<Gasto>();
	    	 // The adapter is created once and then refilled with cleanAndAddAll.
	    	 if(adapterGastos==null) {
	    		 adapterGastos = new GastoAdapter(getActivity(), R.layout.row_gastos_listagem, allGastos);
	    		 listCategorias.setAdapter(adapterGastos);
	    	 } else {
	    		 adapterGastos.cleanAndAddAll(allGastos);
	    	 }
	    	 
	    	 txtPagos.setText(App.setBoldPreference(App.formatNumberCurrency(pagos)));
	    	 txtOutros.setText(App.setBoldPreference(App.formatNumberCurrency(outros)));
	    	 txtTotal.setText(App.setBoldPreference(App.formatNumberCurrency(total)));
	    	 
	    	 // The average is total over the row count, e.g. 180 over 3 rows gives 60; with no
	    	 // rows it shows 0 instead of dividing by zero.
	    	 if(allGastos.size()>0)
	    		 txtMedia.setText(App.setBoldPreference(App.formatNumberCurrency(total/allGastos.size())));
	    	 else
	    		 txtMedia.setText(App.setBoldPreference(App.formatNumberCurrency(0)));
	    	 
	    	 if(showProgressDialog) App.ProgressDialogDimiss();
	     }
	    }
	}
	
	// Renders each expense row and owns the row actions: pay or reopen, edit, delete and restore,
	// change of value, duplication and paying installments. Most actions write through a Gastos
	// instance and then start LoadDados.
	public class GastoAdapter extends ArrayAdapterMinhasFinancasSection<Gasto>{
		private Context context;
		/**
		 * Read once from KEY_SHOW_PAY_BUTTON, which defaults to true; when false, the status
		 * button is hidden in every row.
		 */
		private boolean showPauButton;
		
		SimpleDateFormat simpleDateFormat;

		private Typeface roboto;
		
		/**
		 * When true, rows start with the info panel collapsed and show the value in txtValor2
		 * beside an expand button.
		 */
		private boolean showInfoBasic;
		
		public GastoAdapter(Context context, int textViewResourceId,
				List<Gasto> items	) {
			
			super(context, textViewResourceId, items);
			this.context = context;
			
			roboto = Resources.getTypeFaceRoboto();
			showPauButton = App.getBooleanPreferenceByDefault("KEY_SHOW_PAY_BUTTON", true);
			
			// Full month name and year for each row's date footer, lower-cased when shown.
			simpleDateFormat = new SimpleDateFormat("MMMM yyyy");
			
			showInfoBasic = Preferencias.getBooleanPreference("CHK_INFO_BASICA_GASTOS", false);
		}
		
		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Gasto oGasto = getItem(position);
			
			GastoViewHolder holder = null;

			// Views are looked up once per inflated row and kept in a GastoViewHolder stored as
			// the row's tag.
			if (convertView == null) {
				LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.row_gastos_listagem,parent, false);
					
				holder = new GastoViewHolder();
				holder.txtDescricaoFinanca = (TextView) convertView.findViewById(R.id.txtDescricaoRow);
				holder.txtValor = (TextView) convertView.findViewById(R.id.txtValorRow);
				holder.txtDiaMes = (TextView) convertView.findViewById(R.id.txtDataRow);
				holder.txtDiaSemana = (TextView) convertView.findViewById(R.id.textViewDiaSemana);
				
				holder.txtMesAno = (TextView) convertView.findViewById(R.id.textViewMesAno);
				holder.txtGanhoDescontar = (TextView) convertView.findViewById(R.id.txtGanhoDescontar);
				holder.txtCategoria =(TextView) convertView.findViewById(R.id.txtCategoria);

				holder.linearLayoutCategorias = (LinearLayout) convertView.findViewById(R.id.linearCategorias);
				holder.linearLayoutGanhoDesc = (LinearLayout) convertView.findViewById(R.id.linearGanhoDesc);
				
				holder.imgFixo = (ImageView) convertView.findViewById(R.id.imgFixo);
				holder.imgCalendario = (ImageView) convertView.findViewById(R.id.imgCalendario);
				holder.imgNaoSomar = (ImageView) convertView.findViewById(R.id.imgNaoSomar);
				holder.imgCartao= (ImageView) convertView.findViewById(R.id.imgCartao);
				holder.imgLocal = (ImageView) convertView.findViewById(R.id.imgLocal);
				holder.btnMoreInfo = (ImageButton) convertView.findViewById(R.id.imageButtonMoreInfo);
				holder.imgStatus = (ImageButton) convertView.findViewById(R.id.imgStatus);
				holder.imgExcluidoProxMes = (ImageView) convertView.findViewById(R.id.imageViewExcMesSeguintes);
				
				holder.imgExpandCollapse = (ImageButton) convertView.findViewById(R.id.imageButtonExpandCollapse);
				holder.linearInformacao = (View) convertView.findViewById(R.id.linearInformacao);
				holder.linearMoreInfo = (View) convertView.findViewById(R.id.linearMoreInfo);
				holder.txtValor2 = (TextView) convertView.findViewById(R.id.txtValorRow2);
				
				convertView.setTag(holder);
				
			} else {
				holder = (GastoViewHolder) convertView.getTag();
			}
			
			if(showInfoBasic){
				holder.linearInformacao.setVisibility(View.GONE);
				holder.txtValor2.setVisibility(View.VISIBLE);
				holder.imgExpandCollapse.setImageResource(R.drawable.ic_navigation_expand);
				final GastoViewHolder holder1 = holder;
				// The toggle reads the panel's current visibility, so each click flips it between
				// expanded and collapsed.
				holder.imgExpandCollapse.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(holder1.linearInformacao.getVisibility() == View.GONE) {
							holder1.imgExpandCollapse.setImageResource(R.drawable.ic_navigation_collapse);
							ArrayAdapterMinhasFinancas.expand(holder1.linearInformacao);
						} else {
							holder1.imgExpandCollapse.setImageResource(R.drawable.ic_navigation_expand);
							ArrayAdapterMinhasFinancas.collapse(holder1.linearInformacao);
						}
					}
				});
			} else if(holder.linearMoreInfo != null)
				holder.linearMoreInfo.setVisibility(View.GONE);
			

			// The status button pays or reopens this row directly, without going through the popup
			// menu.
			if (showPauButton) {
				final View viewFinal = convertView;

				holder.imgStatus.setVisibility(View.VISIBLE);
				holder.imgStatus
						.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								QuitOrOpenGasto(oGasto, viewFinal, false);
							}

						});
			} else {
				holder.imgStatus.setVisibility(View.GONE);
			}
			
			
			// The not-summed icon shows for deleted rows and for rows left out of totals.
			if(!oGasto.isExcluido() && oGasto.isSomarTotal()) {
				holder.imgNaoSomar.setVisibility(View.GONE);
			} else {
				holder.imgNaoSomar.setVisibility(View.VISIBLE);
			}
			
			// Deleted rows keep the status icon, but it cannot be used to pay or reopen them.
			holder.imgStatus.setEnabled(!oGasto.isExcluido());
			
			// Fixed expenses deleted from the viewed month onward get their own marker; the check
			// is made against vInicioMonth.
			if(oGasto.isExcluidoParaFrente(vInicioMonth.toDate())){
				holder.imgExcluidoProxMes.setVisibility(View.VISIBLE);
			} else {
				holder.imgExcluidoProxMes.setVisibility(View.GONE);
			}
			
			// The calendar icon needs a calendar id that is non-empty and equal neither to the
			// localized "none" text nor to the literal "Nenhum".
			if(oGasto.getIdCalendario()!=null && oGasto.getIdCalendario().length()>0 && !oGasto.getIdCalendario().equals(getString(R.string.nenhum)) && !oGasto.getIdCalendario().equals("Nenhum")) { 
				holder.imgCalendario.setVisibility(View.VISIBLE);
			} else {
				holder.imgCalendario.setVisibility(View.GONE);
			}
			
			// A latitude of -1 marks a row with no location.
			if(oGasto.getLatitude()!=-1) { 
				holder.imgLocal.setVisibility(View.VISIBLE);
			} else {
				holder.imgLocal.setVisibility(View.GONE);
			}
			
			final View container = convertView;
			
			// The overflow button builds a new popup on each click, so its items reflect the row's
			// state at that moment.
			holder.btnMoreInfo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					 
					    PopupMenu menu = new PopupMenu(getActivity(), v);
					    menu.inflate(R.menu.gastos_item);
					    
					    // The month-only value change is offered for fixed expenses; paying
					    // installments is offered for installment expenses and enabled only while
					    // the status key is "pd".
					    menu.getMenu().findItem(R.id.alterar_valor_mes).setVisible(oGasto.isFixo());
					    menu.getMenu().findItem(R.id.pagar_parcelas).setVisible(oGasto.isParcelado());
					    menu.getMenu().findItem(R.id.pagar_parcelas).setEnabled(oGasto.getStatusKey().equals("pd"));
					    
					    // The trailing arrow marks items that open a second menu.
					    menu.getMenu().findItem(R.id.duplicar).setTitle(getString(R.string.duplicar) + "          > ");
					    
					    if(oGasto.isFixo())
					    	menu.getMenu().findItem(R.id.excluir).setTitle(getString(R.string.excluir) + "          > ");

					    if (oGasto.getStatusKey().equals("pg")) {
					    	// Item id 1 is added at runtime as Reopen for paid rows and as Pay for
					    	// all others; case 1 below routes both to QuitOrOpenGasto.
					    	menu.getMenu().add(R.menu.gastos_item,1,0, R.string.reabrir);
					    } else {
					    	menu.getMenu().add(R.menu.gastos_item,1,0, R.string.pagar);
					    }
					    
					    // For deleted rows, and rows deleted from this month on, the delete item
					    // becomes a restore item, and the excluir case below restores them.
					    if(oGasto.isExcluido() || oGasto.isExcluidoParaFrente(vInicioMonth.toDate())){
					    	menu.getMenu().findItem(R.id.excluir).setTitle(R.string.restaurar_backup);
					    }
					    
					    // For a deleted row, edit, pay or reopen and the value change are
					    // disabled.
					    if(oGasto.isExcluido()){
					    	menu.getMenu().findItem(R.id.editar).setEnabled(false);
					    	menu.getMenu().findItem(1).setEnabled(false);
					    	menu.getMenu().findItem(R.id.alterar_valor).setEnabled(false);
					    }
					    
					    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					     @Override
					     public boolean onMenuItemClick(MenuItem item) {
					      switch(item.getItemId()) {
					      case 1:
					    	QuitOrOpenGasto(oGasto, container, false);
					       break;
					      case R.id.editar:
							// Opens the editor for this expense with the viewed month as
							// DataFixoCorrente; on return, onActivityResult restores the category
							// selection and reloads.
							Intent intent = new Intent(getActivity(), ActNovoGasto.class);
							intent.putExtra("Gasto", oGasto.getId());
							intent.putExtra("MENU_CATEGORIA", true);
							intent.putExtra("DataFixoCorrente", vInicioMonth);
							startActivityForResult(intent, REQUEST_NOVO_GASTO);
					       break;
					      case R.id.excluir:
					    	// The checks run in order: a fully deleted row is restored; a row
					    	// deleted from this month onward has that cut-off removed; only a row
					    	// that is still live is actually deleted.
					    	if(oGasto.isExcluido()){
					    		Gastos oGastosDAO = new Gastos();
					    		oGastosDAO.RestaurarGastoExcluido(oGasto);
					    		oGastosDAO.Dispose();
					    		new LoadDados(true).execute(vInicioMonth, vFimMonth.toLocalDate());
					    	} else if(oGasto.isExcluidoParaFrente(vInicioMonth.toDate())){
					    		Gastos oGastosDAO = new Gastos();
					    		oGastosDAO.removeFixoExcluidoParaFrente(oGasto.getId());
					    		oGastosDAO.Dispose();
					    		oGasto.setDataExclusao(null);
					    		adapterGastos.notifyDataSetChanged();
					    		YoYo.with(Techniques.BounceIn).playOn(v);
					    	} else if(oGasto.isFixo()) {
					    		PopupMenu menuParc = new PopupMenu(getActivity(), v);
								 menuParc.inflate(R.menu.financa_item_excluir_mensal);
								 
								 menuParc.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
								     @Override
								     public boolean onMenuItemClick(MenuItem item) {
								    	 switch (item.getItemId()) {
										case R.id.excluir_mes_atual:
											ExcluirGasto(oGasto, true);
											break;
										case R.id.excluir_proximos_meses: {
											// The cut-off is the viewed range's start, set on the
											// row before saving so the marker appears on redraw.
											oGasto.setDataExclusao(vInicioMonth.toDate());
											
											Gastos oGastosDAO = new Gastos();
											oGastosDAO.excluirFixoParaFrente(oGasto.getDataExclusao(), oGasto.getId());
											oGastosDAO.Dispose();
											
											adapterGastos.notifyDataSetChanged();
											YoYo.with(Techniques.BounceIn).playOn(v);
											break;
										}
										case R.id.excluir_definitivamente:
											ExcluirGasto(oGasto, false);
											break;
										}
								    	 
								         return false;
								     }
								 });
								 menuParc.show();
					    	} else if(!oGasto.isParcelado()) {
					    		ExcluirGasto(oGasto, false);
					    	} else {
					    		PopupMenu menuParc = new PopupMenu(getActivity(), v);
					    		menuParc.inflate(R.menu.gastos_item_excluir_parc);
					    		
								 menuParc.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
								     @Override
								     public boolean onMenuItemClick(MenuItem item) {
								    	 switch (item.getItemId()) {

												case R.id.manter_parcela:
													ExcluirParcelas(oGasto, 0);
													break;
												case R.id.excluir_atual:
													ExcluirParcelas(oGasto, 1);
													 break;
												case R.id.excluir_todas:
													ExcluirParcelas(oGasto, 2);
													break;
												default:
													break;
												}
								    	 
								         return false;
								     }
								 });
								 menuParc.show();
					    	}
					       break;
					      case R.id.alterar_valor:
					    	  AlterarValor(oGasto, false);
					       break;
					      case R.id.alterar_valor_mes:
					    	  AlterarValor(oGasto, true);
					    	  break;
					      case R.id.manter_atual:
					    	  // Duplicating a pending row first checks the expense limit, while a
					    	  // paid row skips the check because the status test short-circuits;
					    	  // when the limit is reached, the empty branch does nothing more.
					    	  if(oGasto.getStatusKey().equals("pd") && !validarLimiteGastos()){
					    		  
					    	  } else{
					    		  Gastos oGastosDAO = new Gastos();
						    	  // The copy becomes a single non-recurring entry with no calendar
						    	  // event, and its categories are read from storage for the
						    	  // original's id before saving; its dates are left as copied.
						    	  Gasto oGastoDup = oGasto.copy();
						    	  
						  		  oGastoDup.setRecorrencia(getString(R.string.rec_nenhuma));
						  		  oGastoDup.setNumParcela(1);
						  		  oGastoDup.setNumParcelas(0);
						  		  
						  		  oGastoDup.setIdEvento(null);
						  		  oGastoDup.setIdCalendario("");
						  		  
						  		  Categorias oCategorias = new Categorias();
						  		  oGastoDup.setListCategoria(oCategorias.Listar(oGasto.getId()));
						  		  oCategorias.Dispose();
						  		  
						  		  oGastosDAO.Salvar(oGastoDup);
						  		  oGastosDAO.Dispose();
						  		  
						  		new LoadDados(true).execute(vInicioMonth, vFimMonth.toLocalDate());
					    	  }
					    	  
					    	  break;
					      case R.id.mudar_hoje:
					    	  
					    	  if(oGasto.getStatusKey().equals("pd") && !validarLimiteGastos()){
					    		  
					    	  } else{
					    		  // Same duplicate as above, but the due and launch dates become
					    		  // now, and a paid copy also gets now as its payment date.
					    		  Gastos oGastosDAO = new Gastos();
						    	  Gasto oGastoDup = oGasto.copy();
						    	  
						  		  oGastoDup.setRecorrencia(getString(R.string.rec_nenhuma));
						  		  oGastoDup.setNumParcela(1);
						  		  oGastoDup.setNumParcelas(0);
						  		  oGastoDup.setIdEvento(null);
						  		  oGastoDup.setIdCalendario("");

						  		  Categorias oCategorias = new Categorias();
						  		  oGastoDup.setListCategoria(oCategorias.Listar(oGasto.getId()));
						  		  oCategorias.Dispose();
						  		  
						  		  oGastoDup.setDataVencReceb(new Date());
						  		  oGastoDup.setDataLancamento(oGastoDup.getDataVencReceb());
						  		  
						  		  if(oGastoDup.getStatusKey().equals("pg"))
						  			  oGastoDup.setDataPagamento(oGastoDup.getDataLancamento());
								  
						  		  oGastosDAO.Salvar(oGastoDup);
						  		  oGastosDAO.Dispose();
						  		  
						  		  new LoadDados(true).execute(vInicioMonth, vFimMonth.toLocalDate());
					    	  }
					    	  
					    	  break;
					      case R.id.selecionar_data:
					    	  if(oGasto.getStatusKey().equals("pd") && !validarLimiteGastos()){
					    		  
					    	  } else {
					    	  
						    	  // The picker starts at today; the chosen day becomes the copy's
						    	  // due date, and its launch date is the moment of choosing.
						    	  final LocalDate hoje = LocalDate.now();
	
						    	  
						    	  final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
										new DatePickerDialog.OnDateSetListener() {
											@Override
											public void onDateSet(DatePickerDialog datePickerDialog, int year,
													int month, int day) {
												
												LocalDate data = new LocalDate(year, month+1, day);
												
												Gastos oGastosDAO = new Gastos();
												Gasto oGastoDup = oGasto.copy();
										    	  
										  		  oGastoDup.setRecorrencia(getString(R.string.rec_nenhuma));
										  		  oGastoDup.setNumParcela(1);
										  		  oGastoDup.setNumParcelas(0);
										  		  
										  		  oGastoDup.setIdEvento(null);
										  		  oGastoDup.setIdCalendario("");

										  		  Categorias oCategorias = new Categorias();
										  		  oGastoDup.setListCategoria(oCategorias.Listar(oGasto.getId()));
										  		  oCategorias.Dispose();
										  		  
										  		  oGastoDup.setDataVencReceb(data.toDate());
										  		  oGastoDup.setDataLancamento(LocalDateTime.now().toDate());
										  		  
										  		  if(oGastoDup.getStatusKey().equals("pg"))
											  			  oGastoDup.setDataPagamento(oGastoDup.getDataLancamento());
												  
										  		  oGastosDAO.Salvar(oGastoDup);
										  		  oGastosDAO.Dispose();
										  		  
										  		  new LoadDados(true).execute(vInicioMonth, vFimMonth.toLocalDate());
											}
										}, hoje.getYear(), hoje.getMonthOfYear()-1,
										hoje.getDayOfMonth(), true);
										
								   		removeFragmentByTag("DIALOG_DUPLICAR");
								   		datePickerDialog.show(getChildFragmentManager(), "DIALOG_DUPLICAR");
					    	  }
					    	  
					    	  break;
					      case R.id.pagar_parcelas:
					    	  
					    	  // Asks for confirmation, then pays through QuitOrOpenGasto with
					    	  // pagarParcelas set, which passes the flag on to AtualizarStatus.
					    	  MFDialog mfDialog = new MFDialog(getActivity());
								mfDialog.setTextTitle(R.string.confirmacao);
								mfDialog.setTextButton1(R.string.sim);
								mfDialog.setTextButton2(R.string.nao);
								mfDialog.setTextMessage(R.string.pagar_parcelas_confirmacao);
								mfDialog.setIdIcon(R.drawable.ic_question);
								
								mfDialog.setOnclickListenerButton1(new OnClickListener() {
									@Override
									public void onClick(View v) {
										mfDialog.dismiss();
										
										try {
											App.ProgressDialogShow(getActivity(),
										    					getString(R.string.please_wait));
											
											getActivity().runOnUiThread(
													new Runnable() {
														@Override
														public void run() {
															QuitOrOpenGasto(oGasto, container, true);
														}
													});
										} catch (Exception e) {
											App.showAppMsg(getActivity(), "Error",  Style.ALERT);
										} finally {
											App.ProgressDialogDimiss();
										}
									}
								});
								
								mfDialog.show();
					    	  break;
						default:
							break;
					      }
					     
					      // Returning true marks every click as handled, including ids that
					      // matched no case.
					      return true;
					     }
					    });
					    
					    menu.show();
				}
			});
			
			// Tapping the row opens the details screen with the expense object itself as the
			// extra.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ActInformacoesAdicionais.class);
					intent.putExtra("Gasto", oGasto);
					startActivity(intent);
				}
			});
			
			// The linked gain line shows only when the expense carries one.
			if(oGasto.getGanhoDescontar()!=null) {
				holder.linearLayoutGanhoDesc.setVisibility(View.VISIBLE);
				holder.txtGanhoDescontar.setText(oGasto.getGanhoDescontar().getDescricao(true));
			} else
				holder.linearLayoutGanhoDesc.setVisibility(View.GONE);
			
			//Verifica se o gasto está pago, vencido ou próximo de vencer.
			holder.txtDescricaoFinanca.setPaintFlags(holder.txtDescricaoFinanca.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
			// The line above clears any strikethrough left by a recycled row. Precedence is then
			// deleted, paid, overdue, near due, then the default grey; the first match sets both
			// the text color and the status icon.
			if(oGasto.isExcluido()) {
				// This replaces every paint flag with strikethrough alone.
				holder.txtDescricaoFinanca.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				holder.txtDescricaoFinanca.setTextColor(context.getResources()
						.getColor(R.color.vermelho));
				holder.imgStatus.setImageResource(R.drawable.ic_finance_deleted);
			} else if(oGasto.getStatusKey().equals("pg")) {
				holder.txtDescricaoFinanca.setTextColor(context.getResources()
						.getColor(R.color.verde2_flat));
				holder.imgStatus.setImageResource(R.drawable.gasto_pago);
			} else if(oGasto.isVencido()) {
				holder.txtDescricaoFinanca.setTextColor(context.getResources().getColor(
						R.color.vermelho));
				holder.imgStatus.setImageResource(R.drawable.gasto_vencido);
			} else if(oGasto.isProximoVencer()) {
				holder.txtDescricaoFinanca.setTextColor(context.getResources().getColor(
						R.color.laranja));
				holder.imgStatus.setImageResource(R.drawable.gasto_prox);

			} else {
				holder.txtDescricaoFinanca.setTextColor(context.getResources().getColor(
						R.color.cinza4_flat));
				holder.imgStatus.setImageResource(R.drawable.gasto_nao_pago);
			}
			
			if (holder.txtDescricaoFinanca != null) {
				String DescricaoGasto = oGasto.getDescricao(true);
				holder.txtDescricaoFinanca.setText(App.setBoldPreference(DescricaoGasto));
			}
			
			holder.txtValor.setText(App.setBoldPreference(App.formatNumberCurrency(oGasto.getValor())));
			
			if(holder.txtValor2 != null)
				holder.txtValor2.setText(App.setBoldPreference(App.formatNumberCurrency(oGasto.getValor())));
			
			if (oGasto.isFixo()) {
				holder.imgFixo.setVisibility(View.VISIBLE);
			} else {
				holder.imgFixo.setVisibility(View.GONE);
			}
			
			//Verifica as categorias do gasto e a cor de cada
			holder.imgCartao.setVisibility(View.GONE);
			// A row's categories are loaded from storage once; if loading fails, the error is
			// ignored and the row keeps whatever list it already had.
			if(holder.txtCategoria != null) {
				try {
					if (!oGasto.isCategoriasCarregadas()) {
						Categorias oCategorias = new Categorias();
						oGasto.setListCategoria(oCategorias.Listar(oGasto.getId()));
						oCategorias.Dispose();
					}
				} catch (Exception e) {}
				
				if (oGasto.getListCategoria().size() > 0) {
					String nomes = "";
					
					// Chip mode rebuilds the container on each bind: a tag icon, then one rounded
					// chip per category, filled with its color and carrying white text.
					if (IS_INVERTER_CORES_CATEGORIAS) {
						LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						
						holder.linearLayoutCategorias.removeAllViews();
						ImageView imgCat = new ImageView(getActivity());
						imgCat.setLayoutParams(params1);
						imgCat.setVisibility(View.VISIBLE);
						imgCat.setImageResource(R.drawable.ic_tag);
						holder.linearLayoutCategorias.addView(imgCat);
						
						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params2.leftMargin = 4;
						
						for(int i = 0; i<oGasto.getListCategoria().size(); i++) {
							
							// The card icon shows the image of the first credit-card category; the
							// GONE check stops later ones from replacing it.
							if(oGasto.getListCategoria().get(i).isCartaoCredito() && holder.imgCartao.getVisibility() == View.GONE) {
								holder.imgCartao.setVisibility(View.VISIBLE);
								holder.imgCartao.setImageResource(oGasto.getListCategoria().get(i).getImgID());
							}
							
							TextView txt = new TextView(getActivity());
							txt.setTextColor(Color.WHITE);
							txt.setTypeface(roboto);
							txt.setPadding(6, 1, 6, 1);
							txt.setLayoutParams(params2);
							
							GradientDrawable mDrawable = new GradientDrawable();
							mDrawable.setShape(GradientDrawable.RECTANGLE);
							mDrawable.setCornerRadius(3);
							mDrawable.setColor(oGasto.getListCategoria().get(i).getColor());
							txt.setBackgroundDrawable(mDrawable);
							
							String nome = oGasto.getListCategoria().get(i).getNome();
							// A category whose name matches any globally selected one is shown in
							// bold and upper case.
							for(int j = 0; j< App.allCatSelecionadas.size(); j++)
							{
								if(App.allCatSelecionadas.get(j).getNome().equals(nome)){
									nome = "<b>" + nome.toUpperCase() + "</b>";
									break;
								}
							}
							
							txt.setText(Html.fromHtml(nome));
							
							holder.linearLayoutCategorias.addView(txt);
						}
						
						// The text line is hidden in chip mode because the chips take its place.
						holder.txtCategoria.setVisibility(View.GONE);
					} else {
					
						for(int i = 0; i<oGasto.getListCategoria().size(); i++) {
							
							if(oGasto.getListCategoria().get(i).isCartaoCredito() && holder.imgCartao.getVisibility() == View.GONE) {
								holder.imgCartao.setVisibility(View.VISIBLE);
								holder.imgCartao.setImageResource(oGasto.getListCategoria().get(i).getImgID());
							}
							
							// Alpha is masked off so the HTML color has six hex digits, e.g.
							// 0xFF3366CC becomes #3366CC.
							String fontColor = "<font color=\""+String.format("#%06X", 0xFFFFFF & oGasto.getListCategoria().get(i).getColor())+"\"> ";
							
							String nome = fontColor + oGasto.getListCategoria().get(i).getNome().toUpperCase() + "</font>";
							
							for(int j = 0; j< App.allCatSelecionadas.size(); j++)
							{
								if(App.allCatSelecionadas.get(j).getNome().equals(oGasto.getListCategoria().get(i).getNome())){
									// Selected categories are also made bold and underlined;
									// upper-casing the markup does no harm because HTML tags
									// ignore case.
									nome = "<b><u>" + nome.toUpperCase() + "</u></b>";
									break;
								}
							}
							
							// The names are joined with " / " into one HTML line.
							nomes += nome.toUpperCase();
							
							if(i+1 < oGasto.getListCategoria().size()) nomes+= " / ";
						}
						
						holder.txtCategoria.setText(Html.fromHtml(nomes));
					}
				} else {
					// In chip mode an earlier bind may have removed txtCategoria from the
					// container, so it is put back before the "none" text is shown.
					if(IS_INVERTER_CORES_CATEGORIAS) {
						holder.linearLayoutCategorias.removeAllViews();
						holder.linearLayoutCategorias.addView(holder.txtCategoria);
						holder.txtCategoria.setVisibility(View.VISIBLE);
					}
					
					holder.txtCategoria.setText(App.getResourceString(R.string.rec_nenhuma).toUpperCase());
				}
			}
			
			LocalDate vDataVenc = new LocalDate(oGasto.getDataVencReceb());
			
			// Footer: the weekday in bold, the day number, and the full month and year in lower
			// case.
			holder.txtDiaSemana.setText(Html.fromHtml("<b>" + App.getDateWithWeekDayString(oGasto.getDataVencReceb(), false, true) + "</b>"));
			holder.txtDiaMes.setText(String.valueOf(vDataVenc.getDayOfMonth()));
			holder.txtMesAno.setText(simpleDateFormat.format(oGasto.getDataVencReceb()).toLowerCase());

			return convertView;
		}
		
		/**
		 * Without the package resources, a count of 20 or more expenses shows a blocking dialog
		 * and returns false, so 19 passes and 20 fails. With the resources it returns true without
		 * counting.
		 */
		private boolean validarLimiteGastos() {
			boolean VALIDAR_GASTOS = true;
			
			if (!App.isHavePackageResources()) {

				Gastos gastos = new Gastos();

				int qtdGastos = gastos.getQuantidadeGastosValidacao();

				gastos.Dispose();

				if (qtdGastos >= 20) {
					MFDialog mfDialog = new MFDialog(getActivity());

					mfDialog.setIdIcon(R.drawable.ic_sad);
					mfDialog.setCancelable(false);
					mfDialog.setTextTitle(R.string.oh);
					mfDialog.setTextMessage(R.string.limite_gastos_atingido);
					mfDialog.setTextButton1(R.string.ok);

					mfDialog.show();

					VALIDAR_GASTOS = false;
				}
			}
			
			return VALIDAR_GASTOS;
		}

		/**
		 * Flips a row between paid and pending. Reopening is checked against the expense limit
		 * first. Paying either opens the payment-date picker or pays today at once. Both direct
		 * paths write the status for the viewed month, animate the row and reload, and any error
		 * is shown in a dialog.
		 */
		private void QuitOrOpenGasto(Gasto oGasto, View v,
				boolean pagarParcelas) {
			Gastos oGastosDAO = new Gastos();

			if (oGasto != null) {
				
				if (oGasto.getStatusKey().equals("pg")) { 
					
					// When validarLimiteGastos refuses, the method returns here and the row keeps
					// its status.
					if(!validarLimiteGastos()) return;
					
					try {
						oGasto.setStatus(App.getResourceString(R.string.tipo_pendente));
						Log.i("Minhas Financas", "Gasto setado como PENDENTE");
						
						oGastosDAO.AtualizarStatus(oGasto, vInicioMonth.toDate(), pagarParcelas);
						oGastosDAO.Dispose();
						
						YoYo.with(Techniques.BounceInRight).playOn(v);
						
						new LoadDados(true).execute(vInicioMonth, vFimMonth.toLocalDate());
						
					} catch (Exception e) {
						MFDialog mfDialog = new MFDialog(getActivity());
						mfDialog.setTextButton1(R.string.ok);
						mfDialog.setIdIcon(R.drawable.ic_error);
						mfDialog.setTextTitle(R.string.error);
						mfDialog.setTextMessageStr(e.getMessage());
						mfDialog.show();
					}
				} else {
					try {
						if (Preferencias.getBooleanPreference("CHK_DT_PAGAMENTO_MANUAL", false)) {
							// The row is parked in the fragment field because
							// datePickerDialogPag's listener, built in onCreate, reads it from
							// there.
							CategoriasFragment.this.oGasto = oGasto;
							removeFragmentByTag("CALENDAR_PAG");
							datePickerDialogPag.show(getChildFragmentManager(), "CALENDAR_PAG");
							
							MFToast toast = new MFToast(getActivity(), MFToast.SHORT);
							toast.setIdTextMessage(R.string.selecione_data_pag);
							toast.show();
						} else {
							// Pays today; with automatic notes on, an overdue row gets a
							// late-payment line carrying that same date appended to its notes.
							oGasto.setDataPagamento(LocalDate.now().toDate());
							
							if(App.getPreferencias().isObservacaoAutomatica() && oGasto.isVencido()) {
								oGasto.setObs(oGasto.getObs() + "\n" 
										+ getString(R.string.pagamento_atrasado) + "\n" 
										+ getString(R.string.tipo_pago) + " " + App.dtFormatShortNone.format(oGasto.getDataPagamento()));
							}
							
							oGasto.setStatus(App.getResourceString(
									R.string.tipo_pago));
							oGastosDAO.AtualizarStatus(oGasto, vInicioMonth.toDate(), pagarParcelas);
							
							YoYo.with(Techniques.BounceInLeft).playOn(v);
							
							new LoadDados(true).execute(vInicioMonth, vFimMonth.toLocalDate());
						}
					} catch (Exception e) {
						MFDialog mfDialog = new MFDialog(getActivity());
						mfDialog.setTextButton1(R.string.ok);
						mfDialog.setIdIcon(R.drawable.ic_error);
						mfDialog.setTextTitle(R.string.error);
						mfDialog.setTextMessageStr(e.getMessage());
						mfDialog.show();
					}
				}
						
				// Dismisses the app progress dialog after either branch.
				App.ProgressDialogDimiss();
			} 
		}

		/**
		 * Asks for confirmation, then deletes the expense, with excluidoMes true for the current
		 * month only. It also drops the expense from the cached upcoming-due list, deletes its
		 * calendar event when it has one, and reloads.
		 */
		private void ExcluirGasto(final Gasto oGasto,
				final boolean excluidoMes) {
			final MFDialog mfDialog = new MFDialog(getActivity());

			mfDialog.setTextButton1(R.string.sim);
			mfDialog.setTextButton2(R.string.nao);
			mfDialog.setIdIcon(R.drawable.ic_question);
			mfDialog.setTextTitle(R.string.confirmacao);

			String perguntaExcluir = App
					.getResourceString(R.string.pergunta_excluir);

			// When a user name is saved, it is placed before the question, followed by a comma and
			// the question in lower case.
			if (!App.getPreferencias().getNomeUsuario().equals(""))
				perguntaExcluir = App.getPreferencias().getNomeUsuario()
						+ ", " + perguntaExcluir.toLowerCase();

			mfDialog.setTextMessageStr(perguntaExcluir + " "
					+ App.getResourceString(R.string.gasto) + " "
					+ App.getResourceString(R.string.selecionado) + "?");

			mfDialog.setOnclickListenerButton1(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Gastos oGastosDAO = new Gastos();
					try {

						Log.i("Minhas Finanças", "Excluindo dado");

						oGastosDAO.Delete(oGasto, excluidoMes);
							
						// Reconfigura o proximo vencimento removendo da lista
						// o objeto deletado
						if (App.allGastosProxVenc != null
								&& App.allGastosProxVenc.size() > 0) {
							// Only the first cached entry with the same id is removed.
							for (int i = 0; i < App.allGastosProxVenc.size(); i++) {
								if (App.allGastosProxVenc.get(i).getId() == oGasto.getId()) {
									App.allGastosProxVenc.remove(i);
									break;
								}
							}
						}
						
						// The calendar event is deleted only when an event id is present.
						if(oGasto.getIdEvento() != null && !oGasto.getIdEvento().equals("")) {
							CalendarEvent oCalendarEvent = new CalendarEvent(getActivity(), oGasto.getIdCalendario());
							oCalendarEvent.DeleteEvent(oGasto.getIdCalendario(), oGasto.getIdEvento());
						}
						
						oGastosDAO.Dispose();
						
						App.showAppMsg(getActivity(), getString(R.string.gasto) + " " + getString(R.string.excluido_sucesso), Style.CONFIRM);
						
						new LoadDados(true).execute(vInicioMonth, vFimMonth.toLocalDate());
						
						
					} catch (Exception e) {
						MFDialog mfDialog = new MFDialog(
								getActivity());
						mfDialog.setTextButton1(R.string.ok);
						mfDialog.setIdIcon(R.drawable.ic_error);
						mfDialog.setTextTitle(R.string.error);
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
		 * Asks for confirmation, then deletes installments by action: 0 calls DeleteParcelas with
		 * the row's id and origin id, 1 deletes the current installment number of that origin, and
		 * 2 deletes the whole origin. Any other value deletes nothing but still reports success
		 * and reloads.
		 */
		private void ExcluirParcelas(final Gasto pGasto, final int action) {
			final MFDialog mfDialog = new MFDialog(getActivity());

			mfDialog.setTextButton1(R.string.sim);
			mfDialog.setTextButton2(R.string.nao);
			mfDialog.setIdIcon(R.drawable.ic_question);
			// Tapping outside does not close the confirmation; only its buttons do.
			mfDialog.setCancelable(false);
			mfDialog.setTextTitle(R.string.confirmacao);
			String deseja_continuar = App
					.getResourceString(R.string.deseja_continuar);

			if (!App.getPreferencias().getNomeUsuario().equals(""))
				deseja_continuar = App.getPreferencias().getNomeUsuario()
						+ ", " + deseja_continuar.toLowerCase();

			mfDialog.setTextMessageStr(deseja_continuar);

			mfDialog.setOnclickListenerButton1(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Gastos oGastosDAO = new Gastos();
					try {
						Log.i("Minhas Finanças", "Excluindo dado");

						switch (action) {
						case 0:
							oGastosDAO.DeleteParcelas(pGasto.getId(),
									pGasto.getIdOrigem(), false);

							final double totalAtualizado = pGasto
									.getTotalGastos() - pGasto.getValor();

							break;
						case 1:
							oGastosDAO.DeleteParcela(
									pGasto.getNumParcela(),
									pGasto.getIdOrigem());
							
							final double totalCalc = pGasto
									.getValor();

							break;
						case 2:
							oGastosDAO.Delete(pGasto.getIdOrigem());
							
							final double totalAtualizadoExc = pGasto
									.getTotalGastos();
							
							break;
						}

						oGastosDAO.Dispose();

						App.showAppMsg(getActivity(), getString(R.string.operacao_sucesso), Style.CONFIRM);
						
						new LoadDados(true).execute(vInicioMonth, vFimMonth.toLocalDate());
						
						mfDialog.dismiss();

					} catch (Exception e) {
						MFDialog mfDialog = new MFDialog(
								getActivity());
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
		
		/**
		 * Opens a number picker labelled with the currency and passes the entered full number to
		 * atualizarValorGasto for the viewed range's start; onlyThisMonth is true when called from
		 * the month-only item.
		 */
		public void AlterarValor(final Gasto oGasto, final boolean onlyThisMonth) {
			
			NumberPickerBuilder npb = new NumberPickerBuilder()
					.setFragmentManager(getChildFragmentManager())
					.setStyleResId(R.style.BetterPickersDialogFragment_Light)
					.setPlusMinusVisibility(View.INVISIBLE)
					.addNumberPickerDialogHandler(new NumberPickerDialogFragment.NumberPickerDialogHandler() {
								@Override
								public void onDialogNumberSet(int reference, int number, double decimal,
										boolean isNegative, double fullNumber) {
									atualizarValorGasto(fullNumber, vInicioMonth, oGasto, onlyThisMonth);
								}
		    				});
			
			npb.setLabelText(Preferencias.getMoeda());
			npb.show();
		}

		/**
		 * Saves a new value; an unchanged value does nothing. An installment expense with later
		 * installments asks whether to update those too. Otherwise the value is written for the
		 * viewed month, and with onlyThisMonth the old value is written back from the next month
		 * on.
		 */
		private void atualizarValorGasto(final double newValue, final LocalDate pData,
				final Gasto oGasto, final boolean onlyThisMonth) {
			
			final double valorAnterior = oGasto.getValor();
			
			final Gastos oGastosDAO = new Gastos();
			
			// For example, installment 3 of 10 asks first, while installment 10 of 10 takes the
			// direct path below.
			if (newValue != valorAnterior && oGasto.isParcelado()
					&& oGasto.getNumParcela() < oGasto.getNumParcelas()) {

				final MFDialog mfDialog = new MFDialog(context);

				mfDialog.setTextButton1(R.string.sim);
				mfDialog.setTextButton2(R.string.nao);
				mfDialog.setIdIcon(R.drawable.ic_alert);
				mfDialog.setTextTitle(R.string.atencao);
				mfDialog.setTextMessage(R.string.alterar_parcelas_futuras);

				// Button 2 (no) leaves later installments unchanged; the date written is the
				// viewed month adjusted to today's day of the month.
				mfDialog.setOnclickListenerButton2(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mfDialog.dismiss();
						try {
							// Atualiza somente a parcela atual
							oGasto.setValor(newValue);
							oGastosDAO.AtualizarValor(oGasto, false, DateUtils.adaptarData(pData, LocalDate.now().getDayOfMonth()).toDate());
							
							App.showAppMsg(getActivity(), getActivity().getString(R.string.valor_atualizado), Style.CONFIRM);
						} catch (Exception e) {
							MFDialog mfDialogLocal = new MFDialog(getActivity());
							mfDialogLocal.setTextButton1(R.string.ok);
							mfDialog.setCancelable(false);

							mfDialogLocal.setIdIcon(R.drawable.ic_alert);
							mfDialogLocal.setTextTitle(R.string.atencao);
							mfDialogLocal.setTextMessageStr(e.getMessage());
							mfDialogLocal.show();
						} finally {
							App.ProgressDialogDimiss();
						}
					}
				});

				// Button 1 (yes) passes true so this and later installments get the value, then
				// reloads.
				mfDialog.setOnclickListenerButton1(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mfDialog.dismiss();
						try {
							oGasto.setValor(newValue);
							// Atualiza esta parcela e parcelas futuras
							oGastosDAO.AtualizarValor(oGasto, true, DateUtils.adaptarData(pData, LocalDate.now().getDayOfMonth()).toDate());
							
							App.showAppMsg(getActivity(), getActivity().getString(R.string.valor_atualizado), Style.CONFIRM);
							
							new LoadDados(true).execute(vInicioMonth, vFimMonth.toLocalDate());
							
						} catch (Exception e) {
							MFDialog mfDialogLocal = new MFDialog(getActivity());
							mfDialogLocal.setTextButton1(R.string.ok);
							mfDialog.setCancelable(false);

							mfDialogLocal.setIdIcon(R.drawable.ic_alert);
							mfDialogLocal.setTextTitle(R.string.atencao);
							mfDialogLocal.setTextMessageStr(e.getMessage());
							mfDialogLocal.show();
						} finally {
							App.ProgressDialogDimiss();
						}
					}
				});
				
				mfDialog.show();
			} else if (newValue != valorAnterior) {
				try {
					final double beforeValue = oGasto.getValor();
					// Atualiza somente a parcela atual
					oGasto.setValor(newValue);
					// Writes the new value for the viewed month, dated on the row's own due day.
					oGastosDAO.AtualizarValor(oGasto, false, DateUtils.adaptarData(pData, new LocalDate(oGasto.getDataVencReceb()).getDayOfMonth()).toDate());

					if (onlyThisMonth) {
						// With onlyThisMonth, the row goes back to the old value, which is written
						// from the next month onward. For example, with 100 changed to 120, this
						// month keeps 120 and the next month onward gets 100 again.
						oGasto.setValor(beforeValue);
						
						final LocalDate dataAtualizacao = DateUtils.adaptarData(pData.plusMonths(1), new LocalDate(oGasto.getDataVencReceb()).getDayOfMonth());
						// Loads the next month's record for this expense, if any, so its own state
						// can be borrowed for the write below.
						Gasto oGastoProxMes = oGastosDAO.Carregar(oGasto.getId(), dataAtualizacao);
						
						String statusKeyBefore = null;
						String obsBefore = null;
						Date dataPagamentoBefore = null;
						long idGanhoDescontar = 0;
						boolean isExcluidoBefore = false;
						
						if(oGastoProxMes != null) {
							statusKeyBefore = oGasto.getStatusKey();
							obsBefore = oGasto.getObs();
							dataPagamentoBefore = oGasto.getDataPagamento();
							isExcluidoBefore = oGasto.isExcluido();
							idGanhoDescontar = oGasto.getIdGanhoDescontar();

							// The status and notes written forward are next month's own.
							oGasto.setStatusKey(oGastoProxMes.getStatusKey());
							oGasto.setObs(oGastoProxMes.getObs());
							oGasto.setDataPagamento(oGastoProxMes.getDataPagamento());
							oGasto.setIdGanhoDescontar(oGastoProxMes.getIdGanhoDescontar());
							oGasto.setExcluido(oGastoProxMes.isExcluido());
						}
						
						// When next month already has a record, its status, notes, payment date,
						// linked gain and deleted flag are written with the old value, so that
						// month keeps its own state.
						oGastosDAO.AtualizarValor(oGasto, true, dataAtualizacao.toDate());
						
						// The in-memory row takes the new value again and, when the next month's
						// state was borrowed, gets back this month's status, notes, payment date,
						// linked gain and deleted flag.
						oGasto.setValor(newValue);
						
						if(statusKeyBefore != null) {
							oGasto.setStatusKey(statusKeyBefore);
							oGasto.setObs(obsBefore);
							oGasto.setDataPagamento(dataPagamentoBefore);
							oGasto.setIdGanhoDescontar(idGanhoDescontar);
							oGasto.setExcluido(isExcluidoBefore);
						}
					}
				} catch (Exception e) {
					MFDialog mfDialogLocal = new MFDialog(getActivity());
					mfDialogLocal.setTextButton1(R.string.ok);
					mfDialogLocal.setIdIcon(R.drawable.ic_alert);
					mfDialogLocal.setTextTitle(R.string.atencao);
					mfDialogLocal.setTextMessageStr(e.getMessage());
					mfDialogLocal.show();
				}
			}
		}
		
		/**
		 * Finds the first row for a section index, searching from that section down to 0. Section
		 * 0 matches descriptions that start with a digit; any other section matches its letter in
		 * mSections through StringMatcher. If no row starts with section 5's letter, section 4 is
		 * tried next. Any exception, such as from an empty description, leads to a return of 0.
		 */
		@Override
		public int getPositionForSection(int section) {
			try {
				for (int i = section; i >= 0; i--) {
					for (int i2 = 0; i2 < getCount(); i2++) {
						
						if (i == 0) {
							for (int k = 0; k <= 9; k++) {
								if (StringMatcher.match(String.valueOf(getItem(i2).getDescricao(false).charAt(0)), String.valueOf(k))) {
									return i2;
								}
							}
						} else {
							if (StringMatcher.match(String.valueOf(getItem(i2).getDescricao(false).charAt(0)), String.valueOf(mSections.charAt(i)))) {
								return i2;
							}
						}
					}
				}
			} catch (Exception e) {}
			
			return 0;
		}
	 }
}
