/*
 * Carries each income's leftover balance for a given month into the next month, off the UI thread.
 * It first deletes the "(restante)" income entries already present in the following month, then
 * lists the month's balance-generating incomes and its current-account incomes. Each
 * balance-generating income becomes either a one-off copy holding the leftover or a deposit on its
 * target income for the next month. Each current-account income gets its value reset to its
 * balance and its date moved a month ahead. The number of records produced, or -1 on an exception,
 * goes to an optional listener.
 */
package cicero.minhasfinancas.util.finances;

import android.content.Context;
import android.os.AsyncTask;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Depositos;
import cicero.minhasfinancas.dal.Ganhos;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.Ganho;
import cicero.minhasfinancas.util.date.DateUtils;

import java.text.SimpleDateFormat;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class CorrigirSaldo extends AsyncTask<Void, Integer, Integer>
{
	private LocalDate MesAtual;
	private Context context;
    OnPostExecuteListener onPostExecuteListener;
	
	public CorrigirSaldo(Context Context, LocalDate MesAtual)
	{
		this.MesAtual = MesAtual;
		this.context = Context;
	}
	
	@Override
	public void onPreExecute() 
	{
	     
	}

	@Override
	protected Integer doInBackground(Void... params) 
	{
		// Counts each copy, deposit or current-account update produced; it becomes -1 if any
		// exception escapes.
		int saldo_gerado = 0;
		try
		{
			Filtro oFiltro = new Filtro();
			// Any earlier "(restante)" entries of the month after MesAtual are found by this filter
			// and deleted before new ones are made.
			LocalDate mesFiltro = MesAtual.plusMonths(1).withDayOfMonth(1);
			LocalDateTime fimMesFiltro = DateUtils.getEndOfMonth(mesFiltro.toDate());
			oFiltro.setInicio(mesFiltro.toDate());
			oFiltro.setFim(fimMesFiltro.toDate());
			// Matches the suffix appended to generated copies below, so the delete step targets
			// those entries.
			oFiltro.setDescricao("  (" + context.getString(R.string.restante_s_ponto)+ ")");
			
			LocalDateTime fim = DateUtils.getEndOfMonth(MesAtual.toDate());
			// inicio is day 1 and fim is the end of MesAtual's month, whatever day MesAtual falls
			// on.
			LocalDate inicio = new LocalDate(fim.getYear(), fim.getMonthOfYear(), 1);
			
			Ganhos oGanhos = new Ganhos();
			
			int i = 0;;
			List<Ganho> ganhosDelete = oGanhos.Listar(oFiltro);
			for(i=0;i<ganhosDelete.size();i++)
				oGanhos.Delete(ganhosDelete.get(i), false, false);
			
			Depositos oDepositos = new Depositos();
			oDepositos.listar(inicio, fim, false);
			
			oFiltro.setInicio(inicio.toDate());
			oFiltro.setFim(fim.toDate());
			oFiltro.setApenasGerarSaldo(true);
			List<Ganho> ganhosNaoParcelados = oGanhos.Listar(oFiltro);
			
			// The same filter is reused, so the balance-only flag must be cleared before the
			// current-account query.
			oFiltro.setApenasGerarSaldo(false);
			oFiltro.setApenasContaCorrente(true);
			List<Ganho> ganhosContaCorrente = oGanhos.Listar(oFiltro);

			oGanhos.Dispose();
			Ganho oGanho = null;
			boolean geraDeposito = false;

			LocalDate mesDeposito = DateUtils.adaptarData(MesAtual.plusMonths(1), 1);
			
			for(i=0;i<ganhosNaoParcelados.size();i++)
			{
				// An income whose balance target is another record deposits into that record's
				// instance in the next month. One that targets itself, or whose target fails to
				// load, is its own target and may be copied.
				if((ganhosNaoParcelados.get(i).getIdGanhoSaldo() != ganhosNaoParcelados.get(i).getId()))
				{
					geraDeposito = false;
					oGanhos = new Ganhos();
					oGanho = oGanhos.Carregar(ganhosNaoParcelados.get(i).getIdGanhoSaldo(), mesDeposito.toDate());
					oGanhos.Dispose();
				}
				else
				{
					geraDeposito = true;
					oGanho = ganhosNaoParcelados.get(i);
				}
				
				if(oGanho == null)
				{
					oGanho = ganhosNaoParcelados.get(i);
					geraDeposito = true;
				}
					
				// A copy is made only for a self-targeted income that is neither monthly nor an
				// installment with more to come. For example, installment 6 of 6 is copied, while
				// installment 3 of 6 gets a deposit instead.
				if (!( ganhosNaoParcelados.get(i).isMensal() || 
					( (ganhosNaoParcelados.get(i).isParcelado()) && 
							(ganhosNaoParcelados.get(i).getNumParcela() < ganhosNaoParcelados.get(i).getNumParcelas() ) ) ) &&
									(geraDeposito) )
				{
					Ganho oGanhoCopia = ganhosNaoParcelados.get(i).copy();
					oGanhoCopia.setNumParcelas(1);
					oGanhoCopia.setNumParcela(1);
					oGanhoCopia.setRecorrenciaKey("N");
					
					// Marks the saved copy as a remaining balance.
					oGanhoCopia.setDescricao(oGanhoCopia.getDescricao(false) + "  (" + context.getString(R.string.restante_s_ponto)+ ")");
					
					// The copy carries only the leftover balance, dated in the next month.
					oGanhoCopia.setValor(ganhosNaoParcelados.get(i).getSaldo());
					oGanhoCopia.setDataVencReceb(mesDeposito.toDate());
					
					oGanhos = new Ganhos();
					oGanhos.Salvar(oGanhoCopia);
					oGanhos.Dispose();
					
					saldo_gerado++;
				}
				else if(depositarSaldo(oGanho, ganhosNaoParcelados.get(i).getSaldo(), mesDeposito) == 0)
				{
					// depositarSaldo returns 0 only after saving a deposit, so a zero balance adds
					// nothing to the count.
					saldo_gerado++;
				}
			}
			
			for(i=0;i<ganhosContaCorrente.size();i++)
			{
				Ganho oGanhoContaCorrente = ganhosContaCorrente.get(i); 
				// The value becomes the leftover balance and the date moves one month ahead before
				// saving; each record counts whatever its balance.
				oGanhoContaCorrente.setValor(oGanhoContaCorrente.getSaldo());

				oGanhos = new Ganhos();
				
				LocalDate data = new LocalDate(oGanhoContaCorrente.getDataVencReceb());
				oGanhoContaCorrente.setDataVencReceb(data.plusMonths(1).toDate());
			
				oGanhos.atualizarValor(oGanhoContaCorrente, false, mesDeposito.toDate());
				oGanhos.Dispose();
				
				saldo_gerado++;
			}
		}
		catch(Exception e)
		{
			saldo_gerado = -1;
		}
		
		return saldo_gerado;
	}

	@Override
	public void onPostExecute(Integer result) 
	{
        // Runs on the UI thread; with no listener set, the result is discarded.
        if (onPostExecuteListener != null) {
            onPostExecuteListener.onPostExecute(result);
        }
	}
	
	public interface OnPostExecuteListener 
	{
		public void onPostExecute(Integer result);
	}

    public OnPostExecuteListener getOnPostExecuteListener() {
        return onPostExecuteListener;
    }

    public void setOnPostExecuteListener(OnPostExecuteListener onPostExecuteListener) {
        this.onPostExecuteListener = onPostExecuteListener;
    }
	
	public Context getContext()
	{
		return this.context;
	}
	
	/**
	 * Returns -1 when the amount is zero and nothing is done, 0 once the deposit is saved, and 1
	 * on failure. It also raises oGanho's value and appends to its notes on the passed object; the
	 * only save call here is for the deposit.
	 */
	private int depositarSaldo(Ganho oGanho, double valorDeposito, LocalDate data)
	{
		int erro = -1;
		
		if(valorDeposito != 0)
		{
			Ganhos oGanhos = new Ganhos();
			Depositos oDepositos = new Depositos();
			
			try
			{
				Ganho.Deposito oDeposito = oGanho.new Deposito();
				oDeposito.setValor(valorDeposito);
				oDeposito.setValorGanhoAntes(oGanho.getValor());
				// The before and after values bracket the addition: an income of 500 with 120 left
				// over records 500 and 620.
				oGanho.setValor(oGanho.getValor() + oDeposito.getValor());
				oDeposito.setValorGanhoDepois(oGanho.getValor());

				// The description names the month before data, in short month form and upper case.
				oDeposito.setDescricao(context.getString(R.string.restante_s_ponto) + " " + new SimpleDateFormat("MMM/yyyy").format(data.minusMonths(1).toDate()).toUpperCase());
				oDeposito.setIdGanho(oGanho.getId());
				oDeposito.setData(data.toDate());
				oDeposito.setNomeGanho(oGanho.getDescricao(true));
				oDeposito.setRecorrenciaKey("N");
				
				oGanho.setObs(oGanho.getObs() + "\n" + context.getString(R.string.resto_mes_passado_tip)+ ":  " + App.formatNumberCurrency(valorDeposito));
				
				oDepositos.salvar(oDeposito);
				
				erro = 0;
			}
			catch(Exception e)
			{
				erro = 1;
			}
			finally
			{				
				oDepositos.Dispose();
				oGanhos.Dispose();
			}
		}
		
		return erro;
	}
}
