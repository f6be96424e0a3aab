/*
 * Shows a read-only detail dialog for one expense (Gasto) or one income (Ganho) received in the
 * launching Intent's extras. It fills the labels from the entity and from DAO lookups for
 * categories, installment totals, the linked income and the calendar. It then wires action buttons
 * that open the edit screen, a new expense charged against this income, or the income's statement.
 * All setup happens in onCreate, and the extra key present decides which layout variant is shown.
 * When neither key is present the activity is closed. Each button closes this dialog right after
 * starting the next screen.
 */
package cicero.minhasfinancas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Categorias;
import cicero.minhasfinancas.dal.Ganhos;
import cicero.minhasfinancas.dal.Gastos;
import cicero.minhasfinancas.entity.Categoria;
import cicero.minhasfinancas.entity.Ganho;
import cicero.minhasfinancas.entity.Gasto;
import cicero.minhasfinancas.util.date.CalendarEvent;
import cicero.minhasfinancas.util.date.DateUtils;

import java.text.SimpleDateFormat;

import org.joda.time.LocalDate;

public class ActInformacoesAdicionais extends ActBase {

	/**
	 * Holds the activity itself; used only to reach resources when colouring the status label.
	 */
	private Context context = this;
	LinearLayout linearPrincipal, tbStatus, layoutPagarCom,
			linearSomaTotal, linearParcelas, linearLancamento, linearRestante,
			linearCategoria, linearPagamento, linearAdicionadoCalendario;
	TextView txtDescricao, txtValor, txtData, txtDataRegistro, txtRec,
			txtStatus, txtCalendario, txtObs, txtPagarCom, txtTotalGasto,
			txtTotal, txtRestante, txtCategoria, txtDataRecPg, txtParcelas,
			txtTotalParcelas, txtSomaAoTotal, txtRestanteInfo,
			txtTotalDepositos, txtTotalTransfCred, txtTotalTransfDeb,
			txtConsiderarEstatisticas, txtDataPagamento, txtTipoGanho,txtGanhoSaldo;
	View viewBkgTitle, linearTitle;
	
	private Ganho oGanho;
	private Gasto oGasto;
	/**
	 * Formats the registration timestamp with time of day, while the due, receive and payment
	 * dates use App.dtFormatShortNone.
	 */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"dd/MM/yyyy HH:mm");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_informacoes_financa_dialog);

		isNotTitle = true;

		linearTitle = findViewById(R.id.linearTitle);
		txtDescricao = (TextView) findViewById(R.id.txtDescricaoInfo);
		txtValor = (TextView) findViewById(R.id.txtValorInfo);
		txtData = (TextView) findViewById(R.id.txtDataInfo);
		txtDataRegistro = (TextView) findViewById(R.id.txtDataCadastro);
		txtRec = (TextView) findViewById(R.id.txtRecorrenciaInfo);
		txtStatus = (TextView) findViewById(R.id.txtStatusInfo);
		txtCalendario = (TextView) findViewById(R.id.txtCalendario);
		txtConsiderarEstatisticas = (TextView) findViewById(R.id.txtConsiderarEstatisticas);
		txtObs = (TextView) findViewById(R.id.txtObsInfo);
		txtPagarCom = (TextView) findViewById(R.id.txtPagarCom);
		txtTotal = (TextView) findViewById(R.id.txtTotal);
		txtRestante = (TextView) findViewById(R.id.txtRestante);
		txtCategoria = (TextView) findViewById(R.id.txtCategoria);
		txtDataRecPg = (TextView) findViewById(R.id.txtDataRecPg);
		txtParcelas = (TextView) findViewById(R.id.txtParcelas);
		txtTotalParcelas = (TextView) findViewById(R.id.txtTotalParcelas);
		txtSomaAoTotal = (TextView) findViewById(R.id.txtSomaAoTotal);
		txtRestanteInfo = (TextView) findViewById(R.id.txtRestanteInfo);
		txtTotalGasto = (TextView) findViewById(R.id.txtTotalGastos);
		txtTotalTransfCred = (TextView) findViewById(R.id.txtTotalTransfCred);
		txtTotalTransfDeb = (TextView) findViewById(R.id.txtTotalTransfDeb);
		txtTotalDepositos = (TextView) findViewById(R.id.txtTotalDepositos);
		txtTipoGanho = (TextView) findViewById(R.id.txtTipoGanho);
		txtGanhoSaldo = (TextView) findViewById(R.id.txtGanhoSaldo);
		txtDataPagamento = (TextView) findViewById(R.id.txtDataPagamento);
		tbStatus = (LinearLayout) findViewById(R.id.layoutStatus);
		layoutPagarCom = (LinearLayout) findViewById(R.id.layoutPagarCom);
		linearSomaTotal = (LinearLayout) findViewById(R.id.linearSomarTotal);
		linearAdicionadoCalendario = (LinearLayout) findViewById(R.id.linearAdicionadoCalendario);
		linearCategoria = (LinearLayout) findViewById(R.id.linearCategoria);
		linearPrincipal = (LinearLayout) findViewById(R.id.linearDetalhes);
		linearParcelas = (LinearLayout) findViewById(R.id.linearParcelas);
		linearLancamento = (LinearLayout) findViewById(R.id.linearLancamento);
		linearRestante = (LinearLayout) findViewById(R.id.linearRestante);
		linearPagamento = (LinearLayout) findViewById(R.id.linearDataPagamento);
		viewBkgTitle = findViewById(R.id.viewBkgTitle);

		AnimationUtils.loadAnimation(this,
				R.anim.scale_fab_anim_in);
		// Declared final so the click listeners below can capture it; it is played on the tapped
		// button before the dialog leaves.
		final Animation animationOut = AnimationUtils.loadAnimation(this,
				R.anim.scale_fab_anim_out);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			
			// The "Gasto" key is checked first, so an Intent carrying both keys is shown as an
			// expense.
			if (extras.containsKey("Gasto")) {
				linearTitle
						.setBackgroundColor(getResources().getColor(
								R.color.vermelho2_flat));
				viewBkgTitle.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bkg_title_gastos));
				// The remaining-balance and add-to-total rows belong to incomes, so they are
				// hidden for expenses.
				linearRestante.setVisibility(View.GONE);
				linearSomaTotal.setVisibility(View.GONE);

				Gastos oGastosDAO = new Gastos();
				oGasto = (Gasto) extras.get("Gasto");
				txtDescricao.setText(oGasto.getDescricao(false));
				txtValor.setText(App.formatNumberCurrency(oGasto.getValor()));
				txtData.setText(App.dtFormatShortNone.format(oGasto
						.getDataVencReceb()));
				txtDataRegistro.setText(this.dateTimeFormat.format(oGasto
						.getDataLancamento()));
				txtRec.setText(oGasto.getRecorrencia());
				txtStatus.setText(oGasto.getStatus());
				txtConsiderarEstatisticas.setText(oGasto.isConsiderarEstatistica() ? R.string.sim : R.string.nao);
				
				// Only the status key "pg" counts as paid: the status turns green and the payment
				// date row appears. Any other key turns it orange and hides that row.
				if (oGasto.getStatusKey().equals("pg")) {
					txtStatus.setTextColor(this.context.getResources().getColor(
							R.color.verde2_flat));
					linearPagamento.setVisibility(View.VISIBLE);
					txtDataPagamento.setText(App.dtFormatShortNone.format(oGasto.getDataPagamento()));
				} else {
					txtStatus.setTextColor(this.context.getResources().getColor(
							R.color.laranja));
					linearPagamento.setVisibility(View.GONE);
				}
				
				// Shows the installment as "current/total", for example 3 of 10 gives "3/10", plus
				// the sum of every installment that shares this expense's origin id.
				if (oGasto.isParcelado()) {
					txtParcelas.setText(oGasto.getNumParcela() + "/"
							+ oGasto.getNumParcelas());
					txtTotalParcelas.setText(App.formatNumberCurrency(oGastosDAO
							.getTotalParcelas(oGasto.getIdOrigem())));
					linearParcelas.setVisibility(View.VISIBLE);
				}
				// Categories are reloaded by the expense id rather than taken from the extra, and
				// the DAO is disposed as soon as the list is read.
				Categorias oCategoriasDAO = new Categorias();
				oGasto.setListCategoria(oCategoriasDAO.Listar(oGasto.getId()));
				oCategoriasDAO.Dispose();
				// Joins the category names with " / ", so [Casa, Luz] becomes "Casa / Luz". An
				// empty list shows the "rec_nenhuma" text instead.
				if (oGasto.getListCategoria().size() > 0) {
					String nomes = "";
					for (int i = 0; i < oGasto.getListCategoria().size(); i++) {
						nomes += oGasto.getListCategoria().get(i).getNome();
						if (i + 1 < oGasto.getListCategoria().size()) {
							nomes += " / ";
						}
					}
					txtCategoria.setText(nomes);
				} else {
					txtCategoria.setText(App.getResourceString(R.string.rec_nenhuma));
				}
				// Looks up the income this expense is paid from, using its id and the expense's
				// due date. If one is found, its description fills the pay-with row; otherwise the
				// row shows the "nenhum" text.
				oGasto.setGanhoDescontar(oGastosDAO
						.CarregarGanhoAssociado(
								oGasto.getIdGanhoDescontar(),
								oGasto.getDataVencReceb()));
				if (oGasto.getGanhoDescontar() != null) {
					oGasto.setGanhoDescontar(oGastosDAO
							.CarregarGanhoAssociado(
									oGasto.getIdGanhoDescontar(),
									oGasto.getDataVencReceb()));
					if (oGasto.getGanhoDescontar() != null)
						txtPagarCom.setText(oGasto.getGanhoDescontar()
								.getDescricao(true));
				} else
					txtPagarCom.setText(App.getResourceString(R.string.nenhum));
				
				// The calendar row starts visible. It is hidden when there is no calendar id, when
				// the id equals the localized "nenhum" text, or when CalendarEvent returns an
				// empty calendar name. Otherwise that name replaces the id as the displayed text.
				linearAdicionadoCalendario.setVisibility(View.VISIBLE);
				String calendario = oGasto.getIdCalendario();
				if(calendario != null && !calendario.equals(getString(R.string.nenhum))){
					CalendarEvent oCalendarioEvent = new CalendarEvent(this, oGasto.getIdCalendario());
					calendario  = oCalendarioEvent.getCalendar(oGasto.getIdCalendario());
					if(calendario.equals(""))
						linearAdicionadoCalendario.setVisibility(View.GONE);
				}else{
					linearAdicionadoCalendario.setVisibility(View.GONE);
				}
				txtCalendario.setText(calendario);
				txtObs.setText(oGasto.getObs() != null ? oGasto.getObs() : "");
				// For an entry deleted from a given month onward, a bold note is appended with
				// that month written as the upper-cased month abbreviation and year. The whole
				// text is then passed through Html.fromHtml.
				if (oGasto.isExcluidoParaFrente()) {
					txtObs.setText(Html.fromHtml(txtObs.getText().toString()
							+ "\n<b>"
							+ this.getString(R.string.excluido_a_partir_de)
							+ "  "
							+ new SimpleDateFormat("MMM/yyyy").format(
									oGasto.getDataProxMesExclusao())
									.toUpperCase() + "</b>"));
				}
				// Hides the notes row when the notes are empty and there is no deletion note. This
				// step exists only in the expense branch.
				if (txtObs.getText().toString().length() == 0)
					txtObs.setVisibility(View.GONE);

			} else if (extras.containsKey("Ganho")) {
				// Income branch: green header, the date label reads as a receive date, and the
				// pay-with, payment-date, category and status rows are hidden.
				linearTitle
						.setBackgroundColor(getResources().getColor(
								R.color.verde2_flat));
				viewBkgTitle.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bkg_stars));
				txtDataRecPg.setText(App.getResourceString(R.string.data_receive));
				layoutPagarCom.setVisibility(View.GONE);
				linearPagamento.setVisibility(View.GONE);
				linearCategoria.setVisibility(View.GONE);
				
				oGanho = (Ganho) extras.get("Ganho");
				tbStatus = (LinearLayout) findViewById(R.id.layoutStatus);
				tbStatus.setVisibility(View.GONE);
				// The balance-transfer row shows its description only when the income generates a
				// balance. Otherwise the whole row is hidden.
				if(oGanho.isGerarSaldo())
					txtGanhoSaldo.setText(oGanho.getDescricaoGanhoSaldo());
				else
					findViewById(R.id.linearTransferirSaldo).setVisibility(View.GONE);
				
				txtDescricao.setText(oGanho.getDescricao(false));
				txtValor.setText(App.formatNumberCurrency(oGanho.getValor()));

				txtTotalDepositos.setText(App.formatNumberCurrency(oGanho.getValorDepositos()));
				txtTotalTransfCred.setText(App.formatNumberCurrency(oGanho.getValorTransferenciasCredito()));
				txtTotalTransfDeb.setText(App.formatNumberCurrency(oGanho.getValorTransferenciasDebito()));
					
				txtData.setText(App.dtFormatShortNone.format(oGanho
						.getDataVencReceb()));
				txtDataRegistro.setText(this.dateTimeFormat.format(oGanho
						.getDataLancamento()));
				txtRec.setText(oGanho.getRecorrencia());
				// The remaining balance and total expenses use App.getCurrencyNumberFormat(),
				// while the other amounts go through App.formatNumberCurrency.
				txtRestanteInfo.setText(App.getCurrencyNumberFormat().format(oGanho.getSaldo()));
				txtTotalGasto.setText(App.getCurrencyNumberFormat().format(oGanho.getTotalGastos()));
				if(oGanho.getTipoGanho() == null)
					txtTipoGanho.setText(R.string.nenhum);
				else
					txtTipoGanho.setText(oGanho.getTipoGanho().getNome());
				// Colours the balance by sign: above zero green, below zero red, exactly zero the
				// neutral description colour.
				if(oGanho.getSaldo() > 0)
					txtRestanteInfo.setTextColor(getResources().getColor(R.color.verde2_flat));
				else if(oGanho.getSaldo() < 0)
					txtRestanteInfo.setTextColor(getResources().getColor(R.color.vermelho2_flat));
				else
					txtRestanteInfo.setTextColor(getResources().getColor(R.color.text_description));					
				// The recurrence is matched against the localized text of the resource strings, so
				// it relies on getRecorrencia returning that same text. Monthly is green,
				// installments are blue and also fill the installment rows, and anything else is
				// grey.
				if(oGanho.getRecorrencia().equals(App.getResourceString(R.string.rec_mensal))){
					txtRec.setTextColor(getResources().getColor(
							R.color.verde1_flat));
				}
				else if(oGanho.getRecorrencia().equals(App.getResourceString(R.string.rec_parcelado))){
					txtRec.setTextColor(getResources().getColor(
							R.color.azul1_flat));
					
					// A Ganhos DAO is created only here to sum all installments sharing the
					// income's origin id, and it is disposed right after.
					Ganhos oGanhosDAO = new Ganhos();
					txtParcelas.setText(oGanho.getNumParcela() + "/"+ oGanho.getNumParcelas());
					txtTotalParcelas.setText(App.formatNumberCurrency(oGanhosDAO
							.getTotalParcelas(oGanho.getIdOrigem())));
					linearParcelas.setVisibility(View.VISIBLE);
					oGanhosDAO.Dispose();
				}
				else
					txtRec.setTextColor(getResources().getColor(
							R.color.cinza3_flat));
				
				txtSomaAoTotal.setText(oGanho.isSomarTotal()? R.string.sim : R.string.nao);
				txtObs.setText(oGanho.getObs() != null ? oGanho.getObs() : "");
				if (oGanho.isExcluidoParaFrente()) {
					txtObs.setText(Html.fromHtml(txtObs.getText().toString()
							+ "\n<b>"
							+ this.getString(R.string.excluido_a_partir_de)
							+ "  "
							+ new SimpleDateFormat("MMM/yyyy").format(
									oGanho.getDataProxMesExclusao())
									.toUpperCase() + "</b>"));
				}
			}else{
				finish();
			}
		} else {
			finish();
		}
		
		// Deleted entries get no actions: the edit, statement and new-expense buttons are all
		// hidden.
		if((oGasto != null && oGasto.isExcluido()) || (oGanho != null && oGanho.isExcluido())){
			findViewById(R.id.imageButtonEditar).setVisibility(View.GONE);
			findViewById(R.id.imageButtonExtrato).setVisibility(View.GONE);
			findViewById(R.id.imageButtonNovoGasto).setVisibility(View.GONE);
		}else{
		
			final View imageButtonEditar = findViewById(R.id.imageButtonEditar);
			imageButtonEditar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					imageButtonEditar.startAnimation(animationOut);
					// Editing an income passes the whole object with request code 1. Editing an
					// expense passes only its id with request code 2, so ActNovoGasto reloads it.
					// Both pass the due date as a LocalDate under "DataFixoCorrente".
					if(oGanho != null){
						Intent intent = new Intent(ActInformacoesAdicionais.this, ActNovoGanho.class);
						intent.putExtra("Ganho", oGanho);
						intent.putExtra("DataFixoCorrente", new LocalDate(oGanho.getDataVencReceb()));
						startActivityForResult(intent, 1);
					}else{
						Intent intent = new Intent(ActInformacoesAdicionais.this, ActNovoGasto.class);
						intent.putExtra("Gasto", oGasto.getId());
						intent.putExtra("DataFixoCorrente", new LocalDate(oGasto.getDataVencReceb()));
						startActivityForResult(intent, 2);
					}
					// Closes the dialog right after launching the editor, whichever entry type was
					// edited.
					finish();
				}
			});
			
			// Creating an expense and viewing the statement only make sense from an income, so for
			// expenses both buttons are hidden in the else branch.
			if(oGanho != null){
				final View imageButtonNovoGasto = findViewById(R.id.imageButtonNovoGasto);
				imageButtonNovoGasto.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						imageButtonNovoGasto.startAnimation(animationOut);
						Intent intent = new Intent(ActInformacoesAdicionais.this, ActNovoGasto.class);
						// The "NewGasto" marker asks for a blank expense, and "GanhoDescontar"
						// carries this income so the new expense starts linked to it.
						intent.putExtra("NewGasto", "NewGasto");
						intent.putExtra("GanhoDescontar", oGanho);
						startActivity(intent);
						finish();
					}
				});
				
				final View imageButtonExtrato = findViewById(R.id.imageButtonExtrato);
				imageButtonExtrato.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						imageButtonExtrato.startAnimation(animationOut);
						Intent intent_extrato  = new Intent(ActInformacoesAdicionais.this, ActExtrato.class);
						intent_extrato.putExtra("ganho", oGanho);
						// The statement receives the income and a date derived from its due date
						// by DateUtils.adaptarData with argument 1, converted back to
						// java.util.Date.
						intent_extrato.putExtra("data", DateUtils.adaptarData(new LocalDate(oGanho.getDataVencReceb()),1).toDate());
						startActivity(intent_extrato);
						finish();
					}
				});
			}else{
				findViewById(R.id.imageButtonExtrato).setVisibility(View.GONE);
				findViewById(R.id.imageButtonNovoGasto).setVisibility(View.GONE);
			}
		}

	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RESULT_CANCELED is 0, so any other result code, including RESULT_OK (-1), closes this
		// dialog as well.
		if (resultCode != 0) {			
			this.finish();
		}
	}

}
