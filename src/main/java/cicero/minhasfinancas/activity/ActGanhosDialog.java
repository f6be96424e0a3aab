/*
 * Lists income records (Ganho) for a date range taken from the launching Intent, either as a
 * rounded dialog or full screen, with the summed value and remaining balance above the list.
 * onCreate reads the extras to fix the range and the selection mode, and Initialize and
 * ReloadAdapter then call AtualizarListas on a worker thread. That call refills allGanhos, total
 * and saldo, and the UI thread then shows them through GanhoAdapter. In the selection modes a row
 * tap returns the chosen record to the caller through setResult; otherwise each row's popup menu
 * opens related screens or deletes, restores or duplicates the record and then reloads. The shared
 * fields are written on the worker thread and read only inside the runOnUiThread callbacks that
 * follow.
 */
package cicero.minhasfinancas.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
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
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Ganhos;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.Ganho;
import cicero.minhasfinancas.util.array.ArrayAdapterMinhasFinancas;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.util.dialog.MFToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Holds its own range, mode flags and totals as fields, so the worker threads, the adapter and the
 * menu and dialog callbacks all read the same values.
 */
public class ActGanhosDialog extends ListActivity {

	/**
	 * Start of the listed range, and also the reference month passed to other screens, to the
	 * "excluded from here on" checks and to the income-limit count.
	 */
	private LocalDate vInicioMonth;
	/**
	 * End of the range, kept as a LocalDateTime so that a single-day range can end at 23:59:59.
	 */
	private LocalDateTime vFimMonth;

	/**
	 * Stays null until the first AtualizarListas call, and is replaced, not cleared, by each later
	 * load.
	 */
	private List<Ganho> allGanhos = null;
	private Context context = this;

	private TextView txtTitle;
	private TextView txtTotal;
	private TextView txtRestante;
	private TextView txtMes;

	private LinearLayout title;
	private LinearLayout totalizadores;

	/**
	 * Sums of getValor and getSaldo over the loaded records whose isSomarTotal is true; they are
	 * reset to zero at the start of every load.
	 */
	private double total = 0.00;
	private double saldo = 0.00;
	
	private GanhoAdapter adapterFinance;
	/**
	 * Read from preferences in onCreate. When true, the category label is drawn in white on a
	 * rounded rectangle filled with the category color instead of as colored text.
	 */
	private boolean IS_INVERTER_CORES_CATEGORIAS = false;

	/**
	 * True when the "dif" extra is nonzero; each row's displayed balance then has diferenca added
	 * to it.
	 */
	private boolean editMode = false;
	/**
	 * Row whose description is drawn green in the selection modes, to mark the current choice.
	 */
	private Long idGanhoSelecionado = null;
	/**
	 * Passed to the filter so that the DAO can leave this id out of the list.
	 */
	private Long idDesconsiderar = null;
	/**
	 * Set only when "data_inicio" arrives without "data_fim" and the "mes" key is present; a row
	 * tap then returns a record instead of opening its details.
	 */
	private boolean isModeSelect = false;
	/**
	 * Set by the mere presence of the "para" key. It hides deleted records and lets a record with
	 * zero or negative balance be chosen.
	 */
	private boolean isPara = false;
	private boolean isSelectGanhoSaldo = false;
	/**
	 * Date and amount of the expense the caller wants to discount; the row tap uses them to ask
	 * for confirmation before returning a record.
	 */
	private LocalDate dataGastoDescontado = null;
	private Double valorGastoDescontado = null;
	private double diferenca = 0;
	/**
	 * Its key's presence, whatever its value, also moves the default range one month ahead.
	 */
	private boolean isSelectMesReceberSaldo = false;
	/**
	 * When true, a row tap returns the record at once, as in the ganho-saldo selection.
	 */
	private boolean isDepositar = false;
	
	/**
	 * Request codes for the transfer and deposit screens; onActivityResult does not check them, so
	 * any non-cancelled result reloads the list.
	 */
	private int REQUEST_TRANSFERIR = 20;
	private int REQUEST_DEPOSITAR = 21;
	
	/**
	 * Created only on the branch where "data_inicio" is given without "data_fim".
	 */
	SimpleDateFormat simpleFormat;
	
	/**
	 * Copied into the filter as setNaoListarFixos.
	 */
	private boolean fixo = false;
	
	/**
	 * Resolves the theme, views and range, then starts the first load. The order of checks on the
	 * extras matters because later branches overwrite the range chosen by earlier ones.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The rounded dialog theme must be set before super.onCreate so that the window takes it;
		// the title bar is shown only in that dialog form.
		boolean title_visible = false;
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("is_dialog") && extras.getBoolean("is_dialog")) {
			super.setTheme(R.style.RoundedDialogTheme);
			title_visible = true;
		}
		
		super.onCreate(savedInstanceState);
		
		IS_INVERTER_CORES_CATEGORIAS = Preferencias.getBooleanPreference("INVERTER_MARCACAO_CATEGORIAS", true);
		setContentView(R.layout.act_ganhos_dialog);
		// This progress dialog is dismissed again just before Initialize, and the asynchronous
		// load then runs without it.
		App.ProgressDialogShow((Activity) context, context.getString(R.string.please_wait));

		totalizadores = (LinearLayout) findViewById(R.id.totalizadores);
		title = (LinearLayout) findViewById(R.id.linearTitle);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTotal = (TextView) findViewById(R.id.txtTotal);
		txtRestante = (TextView) findViewById(R.id.txtRestante);
		txtMes = (TextView) findViewById(R.id.txtMes);
		
		title.setVisibility(title_visible ? View.VISIBLE : View.GONE);
		
		// Default range: from App.getDataInicial to the end of that date's month.
		vInicioMonth = new LocalDate(App.getDataInicial());
		vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());
		
		if (extras != null) {
			
			isPara = extras.containsKey("para");
			
			// For example, dif = -50 turns on editMode, and a row whose stored balance is 200 then
			// shows 150.
			diferenca = getIntent().getDoubleExtra("dif", 0);
			editMode = diferenca != 0;
			
			if (extras.containsKey("fixo")) {
				fixo = extras.getBoolean("fixo");
			}
			
			if (extras.containsKey("depositar") && extras.getBoolean("depositar")) {
				isDepositar = true;
				txtTitle.setText(getString(R.string.depositar_para));
			} else {
				isDepositar = false;
			}
			
			// With a start on day 1 of one month, the range becomes day 1 to the end of the next
			// month. plusMonths keeps the day of month, clamping it when the next month is
			// shorter.
			if (extras.containsKey("apenas_mensais")) {
				isSelectMesReceberSaldo = extras.getBoolean("apenas_mensais");
				
				vInicioMonth = vInicioMonth.plusMonths(1);
				vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());
			}
			
			if (extras.containsKey("ganho_saldo")) {
				isSelectGanhoSaldo = extras.getBoolean("ganho_saldo");
			}
			
			if (extras.containsKey("valor_gasto")) {
				valorGastoDescontado = extras.getDouble("valor_gasto");
			}
			
			if (extras.containsKey("data_gasto_descontado")) {
				dataGastoDescontado = (LocalDate) extras.get("data_gasto_descontado");
			}
			
			if (extras.containsKey("id_ganho")) {
				idGanhoSelecionado = extras.getLong("id_ganho");
			}
			
			if (extras.containsKey("id_ganho_desc")) {
				idDesconsiderar = extras.getLong("id_ganho_desc");
			}
			
			// Three combinations of the two date keys. With only "data_inicio", the earlier start
			// is replaced, including the one-month shift above.
			if (extras.containsKey("data_inicio") && !extras.containsKey("data_fim")) {

				vInicioMonth = (LocalDate) extras.get("data_inicio");
				simpleFormat = new SimpleDateFormat("MMM/yyyy");
				
				txtMes.setVisibility(View.VISIBLE);
				
				// Month mode snaps the start to day 1 and the end to the end of that month, and
				// shows the header as an upper-cased "MMM/yyyy".
				if (extras.containsKey("mes")) {
					isModeSelect = true;
					
					vInicioMonth = new LocalDate(vInicioMonth.getYear(), vInicioMonth.getMonthOfYear(), 1);
					vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());
					
					txtMes.setText(Html.fromHtml("<b>" + simpleFormat.format(vInicioMonth.toDate()).toUpperCase() + "</b>"));
					
				} else {
					// Without "mes" the range is the single given day, from its start to 23:59:59,
					// and the header shows the medium date format.
					vFimMonth = 
							new LocalDateTime(
									vInicioMonth.getYear(),
									vInicioMonth.getMonthOfYear(),
									vInicioMonth.getDayOfMonth(),
									23, 59, 59);
					
					txtMes.setText(Html.fromHtml("<b>" + App.dtFormatMediumNone.format(vInicioMonth.toDate()) + "</b>"));
				}
				
			} else if (!extras.containsKey("data_inicio") && extras.containsKey("data_fim")) {
				// With only "data_fim", the start is that end's calendar date, so the range is
				// again one day ending at the given time.
				vFimMonth = (LocalDateTime) extras.get("data_fim");
				vInicioMonth = new LocalDate(vFimMonth.toDate());
			} else if (extras.containsKey("data_inicio") && extras.containsKey("data_fim")) {
				// With both keys present they are used as given, with no snapping.
				vInicioMonth = (LocalDate) extras.get("data_inicio");
				vFimMonth = (LocalDateTime) extras.get("data_fim");
			}
		} else {
			// With no extras there are no mode flags or range to apply, so the activity is
			// finished.
			finish();
		}

		App.ProgressDialogDimiss();
		Initialize();
	}
	
	/**
	 * Any result other than cancelled, from edit, transfer or deposit, reloads the list with the
	 * current range, whatever the request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			ReloadAdapter(GetFiltroConfiguracoes(vInicioMonth.toDate(), vFimMonth.toDate()));
		}
		super.onActivityResult(requestCode, resultCode, data); 
	}

	/**
	 * Performs the first load. The DAO call runs off the UI thread, and view changes are posted
	 * back with runOnUiThread.
	 */
	private void Initialize() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				AtualizarListas(GetFiltroConfiguracoes(vInicioMonth.toDate(), vFimMonth.toDate()));
				runOnUiThread(new Runnable() {
					public void run() {
						// With an empty result nothing is updated here, so the totals area keeps
						// its layout visibility and no adapter is set.
						if (allGanhos.size() > 0) {

							totalizadores.setVisibility(View.VISIBLE);		
							totalizadores.startAnimation(AnimationUtils.loadAnimation(ActGanhosDialog.this, R.anim.push_up_in));		
							
							txtTotal.setText(App.setBoldPreference(App.formatNumberCurrency(total)));
							txtRestante.setText(App.setBoldPreference(App.formatNumberCurrency(saldo)));
							App.setTextColorByValue(txtRestante, saldo);

							// The adapter is built once around allGanhos; later loads on this path
							// refill it through cleanAndAddAll.
							if (adapterFinance == null) {
								adapterFinance = new GanhoAdapter((Activity) context, R.layout.row_ganhos_listagem, allGanhos);
								setListAdapter(adapterFinance);
							} else {
								adapterFinance.cleanAndAddAll(allGanhos);
							}

							App.ProgressDialogDimiss();
						}
					}
				});
			}
		};
		thread.start();
	}

	/**
	 * Builds the DAO filter from the current flags. Deleted records are hidden only when choosing
	 * a record (isModeSelect or isPara), and the monthly-only restriction is always off.
	 */
	private Filtro GetFiltroConfiguracoes(Date inicio, Date fim) {
		
		Filtro oFiltro = new Filtro();
		oFiltro.setNaoListarExcluidos(isModeSelect || isPara);
		oFiltro.setApenasMensais(false);
		oFiltro.setNaoListarFixos(fixo);
		
		// The range is applied only when both ends are present; otherwise the filter keeps its own
		// defaults.
		if (inicio != null && fim != null) {
			oFiltro.setInicio(inicio);
			oFiltro.setFim(fim);
		}
		if (idDesconsiderar != null) {
			oFiltro.setIdDesconsiderar(idDesconsiderar);
		}
		
		return oFiltro;
	}

	/**
	 * Reloads after a change. It shows the progress dialog first and hides it on the UI thread
	 * once the data is shown.
	 */
	private void ReloadAdapter(final Filtro oFiltro) {
		
		App.ProgressDialogShow((Activity) context, context.getString(R.string.please_wait));

		Thread thread = new Thread() {
			@Override
			public void run() {
				// With a null filter the previous allGanhos and totals are shown again without
				// querying.
				if (oFiltro != null) {
					AtualizarListas(oFiltro);
				}
				runOnUiThread(new Runnable() {
					public void run() {
						// If nothing is left, for example after deleting the last record, the
						// screen closes with RESULT_CANCELED and sets "mensagem_sem_ganhos" on its
						// own launching Intent, which it returns as the result data.
						if (allGanhos.size() == 0) {
							Intent data = getIntent(); 
							data.putExtra("mensagem_sem_ganhos", true);
							setResult(RESULT_CANCELED, data);
							finish();
						} else {

							totalizadores.setVisibility(View.VISIBLE);		
							totalizadores.startAnimation(AnimationUtils.loadAnimation(ActGanhosDialog.this, R.anim.push_up_in));		
							
							txtTotal.setText(App.setBoldPreference(App.formatNumberCurrency(total)));
							txtRestante.setText(App.setBoldPreference(App.formatNumberCurrency(saldo)));
							App.setTextColorByValue(txtRestante, saldo);
							
							// This path only refills the adapter that Initialize created; it does
							// not create one.
							adapterFinance.cleanAndAddAll(allGanhos);

							App.ProgressDialogDimiss();

							// Scrolls back to the first row after the data changes.
							getListView().setSelection(0);
						}
					}
				});
			}
		};
		thread.start();
	}

	/**
	 * Runs on a worker thread, and its results reach the screen only through the UI callbacks of
	 * its two callers.
	 */
	private void AtualizarListas(Filtro oFiltro) {

		// Totals are reset so that repeated loads do not accumulate.
		total = 0.00;
		saldo = 0.00;

		Ganhos oGanhosDAO = new Ganhos();

		allGanhos = oGanhosDAO.Listar(oFiltro);

		// The DAO is released right after listing; the loop below only reads the returned list.
		oGanhosDAO.Dispose();

		if (allGanhos.size() != 0) {

			LocalDate hoje = LocalDate.now();

			for (int i=0; i<allGanhos.size(); i++) {
				
				// For example, values 100, 200 and 50, with the 50 marked not to be summed, give
				// total = 300. saldo sums getSaldo over the same two records.
				if(allGanhos.get(i).isSomarTotal()) {
					total += allGanhos.get(i).getValor();
					saldo += allGanhos.get(i).getSaldo();
				}
			}
		}
	}
	/**
	 * Binds each Ganho to a row_ganhos_listagem view. It also owns the per-row menus, and the
	 * selection-return logic runs on row taps.
	 */
	private class GanhoAdapter extends ArrayAdapterMinhasFinancas<Ganho> {
		
		/**
		 * Full month name and year, shown lower-cased under each row's day number.
		 */
		private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM yyyy");
		/**
		 * Read once when the adapter is built, so changing the preference affects only a newly
		 * created adapter.
		 */
		private boolean showInfoBasic = Preferencias.getBooleanPreference("CHK_INFO_BASICA_GANHOS", false);
		
		public GanhoAdapter(Context context, int textViewResourceId, List<Ganho> items) {
			super(context, textViewResourceId, items);
		}

		/**
		 * Rows are recycled through convertView, so every visibility, color and paint flag is set
		 * again on every bind; otherwise values from another record would remain.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_ganhos_listagem, null);
			}
			
			final View viewFinal = v;

			final Ganho oGanho = items.get(position);

			final TextView txtDescricaoFinanca = (TextView)v.findViewById(R.id.txtDescricaoRow);
			TextView txtValor = (TextView)v.findViewById(R.id.txtValorRow);
			TextView txtRestante = (TextView)v.findViewById(R.id.txtRestante);
			
			txtValor.setTextSize(14);
			txtRestante.setTextSize(15);
			txtDescricaoFinanca.setTextSize(17);
			
			TextView txtDiaMes = (TextView)v.findViewById(R.id.txtDataRow);
			TextView txtDiaSemana = (TextView)v.findViewById(R.id.textViewDiaSemana);
			TextView txtMesAno = (TextView)v.findViewById(R.id.textViewMesAno);
			TextView txtTipo = (TextView)v.findViewById(R.id.txtTipo);
			
			ImageView imgExcluidoProxMes = (ImageView)v.findViewById(R.id.imageViewExcMesSeguintes);
			ImageView imgNaoSomar = (ImageView)v.findViewById(R.id.imgNaoSomar);
			
			TextView textViewSaldoPara = (TextView)v.findViewById(R.id.textViewSaldoPara);
			
			View linearSaldoPara = v.findViewById(R.id.linearSaldoPara);
			
			// The balance used for display, color and selection checks. In editMode it includes
			// diferenca, while the transfer check in the menu reads the stored balance directly.
			final double saldo;
			
			if (editMode) {
				saldo = oGanho.getSaldo() + diferenca;
			} else {
				saldo = oGanho.getSaldo();
			}
			
			final ImageView imgContaBancaria = (ImageView)v.findViewById(R.id.imgContaBancaria);
			final ImageView imageViewSaldo = (ImageView)v.findViewById(R.id.imageViewSaldo);
			ImageView imageViewSaldo2 = (ImageView)v.findViewById(R.id.imageViewSaldo2);
			
			ImageView imageViewManterSaldo = (ImageView)v.findViewById(R.id.imageViewManterSaldo);
			// The keep-balance icon appears only for records that keep their balance and are not
			// bank accounts.
			imageViewManterSaldo.setVisibility(!oGanho.isContaBancaria() && oGanho.isManterSaldo() ? View.VISIBLE : View.GONE);
			
			imgContaBancaria.setVisibility(oGanho.isContaBancaria() ? View.VISIBLE : View.GONE);
			imgNaoSomar.setVisibility(oGanho.isSomarTotal() ? View.GONE : View.VISIBLE);
			// Marks recurring records excluded from the listed month onward.
			imgExcluidoProxMes.setVisibility(oGanho.isExcluidoParaFrente(vInicioMonth.toDate()) ? View.VISIBLE : View.GONE);
			
			final View linearMoreInfo = v.findViewById(R.id.linearMoreInfo); 
			final View linearInformacao = v.findViewById(R.id.linearInformacao);
			
			TextView textViewValor2 = null;
			TextView textViewRestante2 = null;
			
			// In basic-info mode the detail panel starts collapsed on each bind, and a button
			// toggles it; the duplicate value and balance views inside the summary area are filled
			// below.
			if (showInfoBasic) {
			
				linearInformacao.setVisibility(View.GONE);
				
				final ImageButton imgExpandCollapse = (ImageButton)v.findViewById(R.id.imageButtonExpandCollapse);
				textViewValor2 = (TextView)v.findViewById(R.id.txtValorRow2);
				textViewRestante2 = (TextView)v.findViewById(R.id.txtRestante2);
				
				textViewValor2.setTextSize(14);
				textViewRestante2.setTextSize(15);
				
				//altera o ícone para opção de expansão e colapsamento
				imgExpandCollapse.setImageResource(R.drawable.ic_navigation_expand);
				
				imgExpandCollapse.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						// The current visibility decides the direction, so the icon and panel stay
						// in step however many times the button is pressed.
						if (linearInformacao.getVisibility() == View.GONE) {
							
							imgExpandCollapse.setImageResource(R.drawable.ic_navigation_collapse);
							expand(linearInformacao);
									
						} else {
							
							imgExpandCollapse.setImageResource(R.drawable.ic_navigation_expand);
							collapse(linearInformacao);
						}
					}
				});
				
			} else {
				// Outside basic-info mode the extra area is hidden, but only when the inflated
				// layout contains it.
				if (linearMoreInfo != null) {
					linearMoreInfo.setVisibility(View.GONE);
				}
			}
			
			// Records that generate balance show the name of the income that receives it.
			if (oGanho.isGerarSaldo()) {
				linearSaldoPara.setVisibility(View.VISIBLE);
				textViewSaldoPara.setText(oGanho.getDescricaoGanhoSaldo());
			} else {
				linearSaldoPara.setVisibility(View.GONE);
			}

			// An id of -1 means no category, and the label then reads "nenhum" in gray.
			if (oGanho.getIdTipo() != -1) {
				
				txtTipo.setText(oGanho.getTipoGanho().getNome().toUpperCase());
				
				// Both branches set or clear the background, so a recycled row never keeps the
				// other style.
				if (IS_INVERTER_CORES_CATEGORIAS) {
					GradientDrawable mDrawable = new GradientDrawable();
					mDrawable.setShape(GradientDrawable.RECTANGLE);
					mDrawable.setCornerRadius(3);
					mDrawable.setColor(oGanho.getTipoGanho().getColor());
					txtTipo.setTextColor(getResources().getColor(R.color.branco));
					txtTipo.setBackgroundDrawable(mDrawable);
				} else {
					txtTipo.setBackgroundDrawable(null);
					txtTipo.setTextColor(oGanho.getTipoGanho().getColor());
				}

			} else {
				txtTipo.setText(getString(R.string.nenhum).toUpperCase());
				if (IS_INVERTER_CORES_CATEGORIAS) {
					GradientDrawable mDrawable = new GradientDrawable();
					mDrawable.setShape(GradientDrawable.RECTANGLE);
					mDrawable.setCornerRadius(3);
					mDrawable.setColor(getResources().getColor(R.color.cinza4_flat));
					txtTipo.setTextColor(getResources().getColor(R.color.branco));
					txtTipo.setBackgroundDrawable(mDrawable);
				} else {
					txtTipo.setBackgroundDrawable(null);
					txtTipo.setTextColor(getResources().getColor(R.color.cinza4_flat));
				}
			}
			
			ImageView imageRecorrencia = (ImageView)v.findViewById(R.id.imgMensal);
			ImageButton imgMoreOptions = (ImageButton)v.findViewById(R.id.imageButtonMoreInfo);
			
			// While choosing a record, the row button only opens its details. Otherwise it opens
			// the full action menu.
			if (isModeSelect || isSelectGanhoSaldo) {
				
				imgMoreOptions.setImageResource(R.drawable.ic_menu_info_adicionais);
				imgMoreOptions.setBackgroundDrawable(getResources().getDrawable(R.drawable.bkg_holo_selection));
				imgMoreOptions.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						ExibirInformacoes(oGanho);
					}
				});
				
			} else {
				imgMoreOptions.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						PopupMenu menu = new PopupMenu(ActGanhosDialog.this, view);
						menu.inflate(R.menu.ganhos_item);
						// Date selection is hidden because this screen's range comes from the
						// caller.
						menu.getMenu().findItem(R.id.selecionar_data).setVisible(false);
						
						// The trailing "  > " marks items that open a second menu; delete gets it
						// only for monthly records.
						menu.getMenu().findItem(R.id.duplicar).setTitle(getString(R.string.duplicar) + "          > ");
	                    
	                    if (oGanho.isMensal()) {
	                    	menu.getMenu().findItem(R.id.excluir).setTitle(getString(R.string.excluir) + "          > ");
	                    }
	                    
	                    //ganho que pode ser restaurado
	                	if (oGanho.isExcluido() || oGanho.isExcluidoParaFrente(vInicioMonth.toDate())) {
	                		// Deleted records, or those excluded from this month onward, show
	                		// delete as restore; the excluir branch below performs the restore.
	                		menu.getMenu().findItem(R.id.excluir).setTitle(R.string.restaurar_backup);
	                	} 
	                	
	                	// A deleted record can only be restored, duplicated or viewed; editing and
	                	// money movements are disabled.
	                	if (oGanho.isExcluido()) {
	                		menu.getMenu().findItem(R.id.editar).setEnabled(false);
	                		menu.getMenu().findItem(R.id.transferir).setEnabled(false);
	                		menu.getMenu().findItem(R.id.transferencias).setEnabled(false);
	                		menu.getMenu().findItem(R.id.depositar).setEnabled(false);
	                		menu.getMenu().findItem(R.id.depositos).setEnabled(false);
	                		menu.getMenu().findItem(R.id.gastos_descontados).setEnabled(false);
	                	}
						
						menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			                 public boolean onMenuItemClick(MenuItem item) {
			                	 
			                	 // Transfers need the gains resource package. Without it, only an
			                	 // informational dialog appears.
			                	 if (!App.isHaveResourcesGains() && (item.getItemId() == R.id.transferir || item.getItemId() == R.id.transferencias)) {
			                		MFDialog mfDialog = new MFDialog(ActGanhosDialog.this);
			        				mfDialog.setIdIcon(R.drawable.ic_pacote_ganhos);
			        				mfDialog.setTextTitle(R.string.recursos_ganhos_title);
			        				mfDialog.setTextMessage(R.string.nao_possui_recurso);
			        				mfDialog.setTextButton1(R.string.ok);
			        				mfDialog.show(); 
			                	 } else {
			                	 
					                 switch (item.getItemId()) {
					                 case R.id.transferir:
					                	 
					                	 // Transferring needs a positive stored balance; with zero
					                	 // or less, a message is shown and the transfer screen is
					                	 // not opened.
					                	 if (oGanho.getSaldo() <= 0) {
					                		 App.showAppMsg(ActGanhosDialog.this, getString(R.string.info_transfe_alert_saldo_negativo), Style.INFO);
									   		 return false;
									   	 }
					                	 
					                	 // Opened for a result so that a completed transfer
					                	 // reloads the list through onActivityResult.
					                	 Intent intent = new Intent(ActGanhosDialog.this, ActTransferir.class);
					                	 intent.putExtra("ganho", oGanho);
					                	 intent.putExtra("data", vInicioMonth.toDate());
					                	 startActivityForResult(intent, REQUEST_TRANSFERIR);
					                	 break;
					                 case R.id.transferencias:
					                	 Intent intent_trans = new Intent(ActGanhosDialog.this, ActTransferencias.class);
					                	 intent_trans.putExtra("id_ganho", oGanho.getId());
					                	 startActivity(intent_trans);
					                	 break;
					                 case R.id.depositar:
					                	 
					                	 Intent intent_depositar = new Intent(ActGanhosDialog.this, ActDepositar.class);
					                	 intent_depositar.putExtra("ganho", oGanho);
					                	 intent_depositar.putExtra("data", vInicioMonth.toDate());
					                	 startActivityForResult(intent_depositar, REQUEST_DEPOSITAR);
					                	 break;
					                 case R.id.depositos:
					                	 
					                	 Intent intent_depositos = new Intent(ActGanhosDialog.this, ActDepositos.class);
					                	 intent_depositos.putExtra("ganho", oGanho);
					                	 intent_depositos.putExtra("data", oGanho.getDataVencReceb());
					                	 startActivity(intent_depositos);
					                	 break;
					                 case R.id.editar:
					                	 // The current start date is sent so that the edit screen
					                	 // knows which occurrence of a fixed record is being
					                	 // edited; the request code is 1.
					                	 Intent intent_editar = new Intent(ActGanhosDialog.this, ActNovoGanho.class);
					                	 intent_editar.putExtra("Ganho", oGanho);
					                	 intent_editar.putExtra("DataFixoCorrente", vInicioMonth);
					                	 startActivityForResult(intent_editar, 1);
					                	 break;
					                 // The order of checks matters: a deleted record is restored
					                 // before the forward-exclusion case is considered, and
					                 // monthly records are handled before installments.
					                 case R.id.excluir:
					                	 if (oGanho.isExcluido()) {
					                		 Ganhos oGanhosDAO = new Ganhos();
					                		oGanhosDAO.RestaurarGanhoExcluido(oGanho);
					                		oGanhosDAO.Dispose();
											 ReloadAdapter(GetFiltroConfiguracoes(vInicioMonth.toDate(), vFimMonth.toDate()));
					                	 } else if (oGanho.isExcluidoParaFrente(vInicioMonth.toDate())) {
					                		Ganhos oGanhosDAO = new Ganhos();
											oGanhosDAO.removeMensalExcluidoParaFrente(oGanho.getId());
											oGanhosDAO.Dispose();
											oGanho.setDataExclusao(null);
											adapterFinance.notifyDataSetChanged();
											App.animate(ActGanhosDialog.this, viewFinal, R.anim.bounce);
					                	 } else if (oGanho.isMensal()) {
					                		 PopupMenu menuParc = new PopupMenu(ActGanhosDialog.this, view);
					                		 menuParc.inflate(R.menu.financa_item_excluir_mensal);

					                		 menuParc.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					                			 public boolean onMenuItemClick(MenuItem item) {
					                				 switch (item.getItemId())
					                				 {
						                				 case R.id.excluir_mes_atual:
						                					 ExcluirGanho(oGanho, true);
						                					 break;
						                				 // Persists an exclusion starting at the listed month
						                				 // and redraws the row, whose forward-exclusion icon
						                				 // then appears.
						                				 case R.id.excluir_proximos_meses:
						                					 oGanho.setDataExclusao(vInicioMonth.toDate());
						                					 Ganhos oGanhosDAO = new Ganhos();
						                					 oGanhosDAO.excluirMensalParaFrente(oGanho.getDataExclusao(), oGanho.getId());
						                					 oGanhosDAO.Dispose();
						                					 adapterFinance.notifyDataSetChanged();
						                					App.animate(ActGanhosDialog.this, viewFinal, R.anim.bounce);
						                					 break;
						                				 case R.id.excluir_definitivamente:
						                					 ExcluirGanho(oGanho, false);
						                					 break;
					                				 }
					                				 return false;
					                			 }
					                		 });
					                		 menuParc.show();
					                	 } else if (oGanho.isParcelado()) {
					                		 PopupMenu menuParc = new PopupMenu(ActGanhosDialog.this, view);
					                		 menuParc.inflate(R.menu.gastos_item_excluir_parc);

					                		 menuParc.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					                			 public boolean onMenuItemClick(MenuItem item) {
					                				 int Operacao = 0;
					                				 switch (item.getItemId())
					                				 {
						                				 case R.id.manter_parcela:
						                					 Operacao = 0;
						                					 break;
						                				 case R.id.excluir_atual:
						                					 Operacao = 1;
						                					 break;
						                				 case R.id.excluir_todas:
						                					 Operacao = 2;
						                					 break;
					                				 }
					                				 ExcluirParcelas(oGanho, Operacao);
					                				 return false;
					                			 }
					                		 });
					                		 menuParc.show();
					                	 } else {
					                		 // A record that is neither monthly nor in
					                		 // installments is deleted outright after
					                		 // confirmation.
					                		 ExcluirGanho(oGanho, false);
					                	 }
					                	 break;
					                 case R.id.extrato:
					                	 Intent intent_extrato = new Intent(ActGanhosDialog.this, ActExtrato.class);
					                	 intent_extrato.putExtra("ganho", oGanho);
					                	 intent_extrato.putExtra("data", vInicioMonth.toDate());
					                	 startActivity(intent_extrato);
					                	 break;
					                 case R.id.manter_atual:
					                	 // Both duplicate actions first pass the free-version
					                	 // limit, then save a copy with no recurrence as
					                	 // installment 1 of 0, so the copy is a single record.
					                	 if (validarLimiteGanhos()) {
					                		 Ganhos oGanhoDAO = new Ganhos();
						                	 Ganho oGanhoDup = oGanho.copy(); 
						                	 oGanhoDup.setRecorrencia(getString(R.string.rec_nenhuma));
						                	 oGanhoDup.setNumParcela(1);
						                	 oGanhoDup.setNumParcelas(0);
						                	 oGanhoDAO.Salvar(oGanhoDup);
						                	 oGanhoDAO.Dispose();
											ReloadAdapter(GetFiltroConfiguracoes(vInicioMonth.toDate(), vFimMonth.toDate()));
					                	 }
					                	 break;
					                 case R.id.mudar_hoje:
					                	 if (validarLimiteGanhos()) {
					                		 Ganhos oGanhoDAO = new Ganhos();
						                	 Ganho oGanhoDup = oGanho.copy(); 
						                	 oGanhoDup.setRecorrencia(getString(R.string.rec_nenhuma));
						                	 oGanhoDup.setNumParcela(1);
						                	 oGanhoDup.setNumParcelas(0);
						                	 // "Change to today" also moves the copy's due and
						                	 // launch dates to the current moment.
						                	 oGanhoDup.setDataVencReceb(LocalDateTime.now().toDate());
						                	 oGanhoDup.setDataLancamento(oGanhoDup.getDataVencReceb());
						                	 oGanhoDAO.Salvar(oGanhoDup);
						                	 oGanhoDAO.Dispose();
											ReloadAdapter(GetFiltroConfiguracoes(vInicioMonth.toDate(), vFimMonth.toDate()));
					                	 }
					                	 break;
					                 case R.id.gastos_descontados:
					                	 InformacoesGastosAssociados(oGanho);
					                	 break;
					                 }
			                	 }
			                     
			                     // Returns false in every case, including after an action has been
			                     // handled.
			                     return false;
			                 }
			            }); 

			        menu.show();
					}
				});
				
			}
			
			if (oGanho.isMensal()) {
				imageRecorrencia.setVisibility(View.VISIBLE);
			} else { 
				imageRecorrencia.setVisibility(View.GONE);
			}	

			// The strike-through flag is cleared first because recycled rows may carry it from a
			// deleted record.
			txtDescricaoFinanca.setPaintFlags(txtDescricaoFinanca.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
			
			if (oGanho.isExcluido()) {
				// This replaces all paint flags with strike-through alone, and together with red
				// marks the record as deleted.
				txtDescricaoFinanca.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				txtDescricaoFinanca.setTextColor(ActGanhosDialog.this.context.getResources().getColor(R.color.vermelho));
			} else {
				// While choosing a record, only the preselected id is green. In normal listing,
				// records due today or earlier are green and future ones gray.
				if (isModeSelect || isSelectGanhoSaldo) {
					if (idGanhoSelecionado != null && oGanho.getId() == idGanhoSelecionado) {
						txtDescricaoFinanca.setTextColor(getResources().getColor(R.color.verde2_flat));
					} else {
						txtDescricaoFinanca.setTextColor(getResources().getColor(R.color.cinza4_flat));
					}
				} else {
					LocalDate dataGanho = new LocalDate(oGanho.getDataVencReceb());
					if (dataGanho.compareTo(LocalDate.now()) <= 0) {
						txtDescricaoFinanca.setTextColor(getResources().getColor(R.color.verde2_flat));
					} else {
						txtDescricaoFinanca.setTextColor(getResources().getColor(R.color.cinza4_flat));
					}
					
				}
			}

			txtDescricaoFinanca.setText(App.setBoldPreference(oGanho.getDescricao(true)));
			txtValor.setText(App.setBoldPreference(App.formatNumberCurrency(oGanho.getValor())));
			// The balance color and both balance icons follow the adjusted balance, so in editMode
			// they can differ from the stored value.
			txtRestante.setText(App.setBoldPreference(App.formatNumberCurrency(saldo)));
			App.setTextColorByValue(txtRestante, saldo);
			App.setImageViewByValue(imageViewSaldo, saldo);
			App.setImageViewByValue(imageViewSaldo2, saldo);
			
			// These views exist only in basic-info mode, where they repeat value and balance in
			// the collapsed summary.
			if (textViewValor2 != null && textViewRestante2 != null) {
				textViewValor2.setText(App.setBoldPreference(App.formatNumberCurrency(oGanho.getValor())));
				textViewRestante2.setText(App.setBoldPreference(App.formatNumberCurrency(saldo)));
				App.setTextColorByValue(textViewRestante2, saldo);
			}

			LocalDate vDataVenc = new LocalDate(oGanho.getDataVencReceb());
			
			// The due date is split into weekday, day of month and lower-cased "month year".
			txtDiaSemana.setText(App.getDateWithWeekDayString(oGanho.getDataVencReceb(), false, true));
			txtDiaMes.setText(String.valueOf(vDataVenc.getDayOfMonth()));
			txtMesAno.setText(simpleDateFormat.format(oGanho.getDataVencReceb()).toLowerCase());
			
			// The tap's meaning depends on the mode: return the record at once, return it after
			// checks, or show its details.
			v.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(final View v) {
					// For the ganho-saldo selection or a deposit target, the record is returned
					// with no balance or date checks.
					if (isSelectGanhoSaldo || isDepositar) {
						Intent data = new Intent();
						data.putExtra("id_ganho", oGanho.getId());
						data.putExtra("ganho", oGanho);
						setResult(RESULT_OK, data);
						finish();
					} else {
						if (isModeSelect) {

							// The amount check comes first. For example, an expense of 120 against
							// a balance of 80 asks whether to use the record anyway, and so does
							// an expense of 10 against a balance of -5, which never reaches the
							// toast below.
							if (valorGastoDescontado != null && valorGastoDescontado > saldo) {

								final MFDialog mfDialog = new MFDialog(ActGanhosDialog.this);
								mfDialog.setTextTitle(R.string.saldo_insuficiente);
								mfDialog.setIdIcon(R.drawable.ic_alert);
								
								String s = "";

								// A negative balance is written as "-" followed by its absolute
								// value, so -30 is shown as "-" plus the formatted 30.
								if (saldo < 0) {
									s = "-" + App.formatNumberCurrency(saldo * -1);
								} else {
									s = App.formatNumberCurrency(saldo);
								}
								
								String message = getString(R.string.alerta_descontar_ganho_valor);
								message = message.replace("VALOR_GASTO", "<b>" + App.formatNumberCurrency(valorGastoDescontado) + "</b>");
								message = message.replace("VALOR_RESTANTE", "<b>" + s + "</b>");
								
								mfDialog.setTextButton1(R.string.sim);
								mfDialog.setTextButton2(R.string.nao);
								mfDialog.setTextMessageStr(message);
								
								mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										mfDialog.dismiss();
										
										Intent data = new Intent();
										data.putExtra("id_ganho", oGanho.getId());
										data.putExtra("ganho", oGanho);
										setResult(RESULT_OK, data);
										finish();
									}
								});
								
								mfDialog.show();
								
							} else {
								// Without isPara, a balance of zero or less blocks the choice with
								// a toast, and the activity stays open.
								if (!isPara && !(saldo > 0)) {
									MFToast toast = new MFToast(ActGanhosDialog.this, MFToast.SHORT);
									toast.setTypeToast(MFToast.ALERT);
									toast.setIdTextMessage(R.string.info_transfe_alert_saldo_negativo);
									toast.show();
								} else {
									
									// An expense dated before the income's due date needs
									// confirmation; the same date or a later one returns the
									// record directly.
									if (dataGastoDescontado != null && dataGastoDescontado.compareTo(new LocalDate(oGanho.getDataVencReceb())) < 0) {
										final MFDialog mfDialog = new MFDialog(ActGanhosDialog.this);
										mfDialog.setTextTitle(R.string.confirmacao);
										
										String question = getString(R.string.alerta_descontar_ganho);

										question = question.replace("DATA_GASTO", "<b>" + App.dtFormatShortNone.format(dataGastoDescontado.toDate()) + "</b>");
										question = question.replace("DATA_GANHO", "<b>" + App.dtFormatShortNone.format(oGanho.getDataVencReceb()) + "</b>");
										// "GANHO" is replaced last because it also occurs inside
										// "DATA_GANHO", which must be filled in first.
										question = question.replace("GANHO", "<b>" + oGanho.getDescricao(true) + "</b>");
										
										mfDialog.setTextMessageStr(question);
										mfDialog.setTextButton1(R.string.sim);
										mfDialog.setTextButton2(R.string.nao);
										mfDialog.setIdIcon(R.drawable.ic_question);
										mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
											
											@Override
											public void onClick(View view) {
												mfDialog.dismiss();
												
												Intent data = new Intent();
												data.putExtra("id_ganho", oGanho.getId());
												data.putExtra("ganho", oGanho);
												setResult(RESULT_OK, data);
												finish();
											}
										});
										
										mfDialog.show();
										
									} else {
										Intent data = new Intent();
										data.putExtra("id_ganho", oGanho.getId());
										data.putExtra("ganho", oGanho);
										setResult(RESULT_OK, data);
										finish();
									}
								}
							}
						} else {
							// In plain listing a tap opens the additional-information screen.
							ExibirInformacoes(oGanho);	
						}
					}
				}
			});
			
			return v;
		}
		
		/**
		 * Free-version gate for creating records: without the package, 10 or more counted incomes
		 * for the listed month block the action. For example, 10 blocks it and 9 allows it.
		 */
		private boolean validarLimiteGanhos() {
			if (!App.isHavePackageResources()) {
        		Ganhos ganhos = new Ganhos();
        		int qtdGanhos = ganhos.getQuantidadeGanhosValidacao(vInicioMonth.toDate());
        		ganhos.Dispose();
        		
        		if (qtdGanhos >= 10) {

        			final MFDialog mfDialog = new MFDialog(ActGanhosDialog.this);
            		mfDialog.setIdIcon(R.drawable.ic_sad);
            		mfDialog.setCancelable(false);
        			mfDialog.setTextTitle(R.string.oh);
        			mfDialog.setTextMessage(R.string.limite_ganhos);
        			mfDialog.setTextButton1(R.string.ok);
        			mfDialog.show();
        			
        			return false;
        		}
			}
			return true;
		}
	}

	/**
	 * Confirms and deletes one record. excluirMes is true only for the "current month only" choice
	 * of a monthly record. The list is reloaded afterwards, and an empty result closes the screen.
	 */
	private void ExcluirGanho(final Ganho pGanho, final boolean excluirMes) {
		
		final Ganhos oGanhoDAO = new Ganhos();
		// The DAO is created before the dialog because it decides the message and is reused by the
		// confirm click.
		boolean hasGastosAssociados = oGanhoDAO.hasGastosAssociados(pGanho.getId());
		
		String pergunta_excluir = App.getResourceString(R.string.pergunta_excluir);
	    // With a user name set, it is prefixed and the standard question is lower-cased after the
	    // comma.
	    if (!App.getPreferencias().getNomeUsuario().equals("")) {
	    	pergunta_excluir = App.getPreferencias().getNomeUsuario() + ", " + pergunta_excluir.toLowerCase();
	    }

	    String messageQuestion =  pergunta_excluir + " " + App.getResourceString(R.string.ganho) + " " + App.getResourceString(R.string.selecionado) + "?";
	    final MFDialog mfDialog = new MFDialog(this);
	    mfDialog.setTextButton1(R.string.sim);
	    mfDialog.setTextButton2(R.string.nao);
	    mfDialog.setIdIcon(R.drawable.ic_question);
	    
	    // When expenses are discounted from this income, the question is replaced by a longer
	    // warning. It keeps its original case and is made scrollable.
	    if (hasGastosAssociados) {
	    	messageQuestion = App.getResourceString(R.string.excluir_ganho_com_gastos);
	    	if (!App.getPreferencias().getNomeUsuario().equals("")) {
	    		messageQuestion = App.getPreferencias().getNomeUsuario() + ", " + messageQuestion;
	        }
	    	mfDialog.markLongMessageForScrollMessage();
	    }
	    
	    mfDialog.setTextTitle(R.string.excluir);
	    mfDialog.setTextMessageStr(messageQuestion);
	    mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            try {
	                Log.i("Minhas Financas", "Excluindo dado");

	                //deletar o POJO em si
	                oGanhoDAO.Delete(pGanho, false, excluirMes);
	                // Dispose is called here and again in finally, so the DAO is also released
	                // when Delete throws.
	                oGanhoDAO.Dispose();

	                MFToast mfToast = new MFToast(ActGanhosDialog.this, MFToast.SHORT);
					mfToast.setTextMessage(App.getResourceString(R.string.ganho) + " " + App.getResourceString(R.string.excluido_sucesso));
	                mfToast.show();
	                
	                ReloadAdapter(GetFiltroConfiguracoes(vInicioMonth.toDate(), vFimMonth.toDate()));
	                
	            } catch (Exception e) {

	            	MFDialog mfDialogLocal = new MFDialog(ActGanhosDialog.this);
	                mfDialogLocal.setTextButton1(R.string.ok);
	                mfDialogLocal.setIdIcon(R.drawable.ic_error);
	                mfDialogLocal.setTextTitle(R.string.error);
	                mfDialogLocal.setTextMessageStr(e.getMessage() + e.getStackTrace());
	                mfDialogLocal.show();

	            } finally {
	                oGanhoDAO.Dispose();
	                mfDialog.dismiss();
	            }
	        }
	    });

	    mfDialog.show();
	}

	/**
	 * Confirms and runs one installment operation. Action 0 calls DeleteParcelas with the flag
	 * true, 1 deletes only this installment number from its origin, and 2 deletes the record with
	 * its installments.
	 */
	private void ExcluirParcelas(final Ganho pGanho, final int action) {

		final MFDialog mfDialog = new MFDialog(this);
	    mfDialog.setTextButton1(R.string.sim);
	    mfDialog.setTextButton2(R.string.nao);
	    mfDialog.setIdIcon(R.drawable.ic_question);
	    // Not cancelable, so only the yes or no buttons close it.
	    mfDialog.setCancelable(false);
	    mfDialog.setTextTitle(R.string.confirmacao);

	    String deseja_continuar = App.getResourceString(R.string.deseja_continuar);
        if (!App.getPreferencias().getNomeUsuario().equals("")) {
        	deseja_continuar = App.getPreferencias().getNomeUsuario() + ", " + deseja_continuar.toLowerCase();
        }

        mfDialog.setTextMessageStr(deseja_continuar);
	    mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	    		// A new DAO is created for each confirmation and released in finally whether or
	    		// not the operation succeeds.
	    		Ganhos oGanhosDAO = new Ganhos();
	            try {

	                switch (action) {
	                    case 0:
	                        oGanhosDAO.DeleteParcelas(pGanho.getId(), pGanho.getIdOrigem(), true);
	                        break;
	                    case 1:
	                        oGanhosDAO.DeleteParcela(pGanho.getNumParcela(), pGanho.getIdOrigem());
	                        break;
	                    case 2:
	                        oGanhosDAO.Delete(pGanho, true, false);
	                        break;
	                }

	                oGanhosDAO.Dispose();

	                MFToast toast = new MFToast(ActGanhosDialog.this, MFToast.SHORT);
					toast.setIdTextMessage(R.string.operacao_sucesso);
	                toast.show();
	                
	                mfDialog.dismiss();
	                
	                ReloadAdapter(GetFiltroConfiguracoes(vInicioMonth.toDate(), vFimMonth.toDate()));

	            } catch (Exception e) {

	                MFDialog mfDialogLocal = new MFDialog(ActGanhosDialog.this);
	                mfDialogLocal.setTextButton1(R.string.ok);
	                mfDialogLocal.setIdIcon(R.drawable.ic_error);
	                mfDialogLocal.setTextTitle(R.string.error);
	                mfDialogLocal.setTextMessageStr(e.getMessage());
	                mfDialogLocal.show();

	            } finally {
	                mfDialog.dismiss();
	                oGanhosDAO.Dispose();
	            }
	        }
	    });

	    mfDialog.show();
	}
	/**
	 * Opens the list of expenses linked to this income. The filter covers the whole month of the
	 * current start, even when the screen itself shows a single day.
	 */
	private void InformacoesGastosAssociados(Ganho oGanho) {
		
		Intent intent = new Intent(this, ActGastosDialog.class);
		intent.putExtra("Ganho", oGanho);
		
		Filtro oFiltro = GetFiltroConfiguracoes(vInicioMonth.toDate(), DateUtils.getEndOfMonth(vInicioMonth.toDate()).toDate());
		intent.putExtra("Filtro", oFiltro);
		
		startActivity(intent);
	}
	/**
	 * Opens the read-only detail screen for the given record, used from both the info button and
	 * plain row taps.
	 */
	private void ExibirInformacoes(Ganho oGanho) {
		Intent intent = new Intent(this, ActInformacoesAdicionais.class);
		intent.putExtra("Ganho", oGanho);
		startActivity(intent);
	}
}
