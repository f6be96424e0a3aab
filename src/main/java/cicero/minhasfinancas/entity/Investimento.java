/*
 * Simulates monthly savings growth: the caller sets the initial amount, monthly deposit, monthly
 * yield and tax percentages and a period in years plus months, then calcular() walks month by
 * month and returns one Resultado snapshot per month. Interest is taxed before it is added, and
 * each month's deposit is added after that month's snapshot is taken. The list returned is the
 * project's own ArrayList from util.array.
 */
package cicero.minhasfinancas.entity;

import cicero.minhasfinancas.util.array.ArrayList;

import java.io.Serializable;

public class Investimento implements Serializable {
	private double valorInicial;
	private double valorPoupadoMes;
	private double percRendimentoMes;
	private double percImposto;
	private int numMesesInvestindo;
	private int numAnosInvestindo;
	private Resultado resultado = new Resultado(); 
	
	public double getValorInicial() {
		return valorInicial;
	}
	
	public void setValorInicial(double valorInicial) {
		this.valorInicial = valorInicial;
	}
	
	public double getValorPoupadoMes() {
		return valorPoupadoMes;
	}
	
	public void setValorPoupadoMes(double valorPoupadoMes) {
		this.valorPoupadoMes = valorPoupadoMes;
	}
	
	public double getPercRendimentoMes() {
		return percRendimentoMes;
	}
	
	public void setPercRendimentoMes(double percRendimentoMes) {
		this.percRendimentoMes = percRendimentoMes;
	}
	
	public double getPercImposto() {
		return percImposto;
	}
	
	public void setPercImposto(double percImposto) {
		this.percImposto = percImposto;
	}
	
	public int getNumAnosInvestindo() {
		return numAnosInvestindo;
	}
	
	public void setNumAnosInvestindo(int numAnosInvestindo) {
		this.numAnosInvestindo = numAnosInvestindo;
	}
	
	public int getNumMesesInvestindo() {
		return numMesesInvestindo;
	}
	
	public void setNumMesesInvestindo(int numMesesInvestindo) {
		this.numMesesInvestindo = numMesesInvestindo;
	}

	public Resultado getResultado() {
		return resultado;
	}

	public int getNumMesesTotaisInvestindo(){
		return (this.numAnosInvestindo * 12) + this.numMesesInvestindo;
	}

	/**
	 * Counts monthly deposits only, without the initial amount: 100 per month over 1 year and 3
	 * months gives 100 × 15 = 1500.
	 */
	public double getDepositos(){
		return getValorPoupadoMes() * getNumMesesTotaisInvestindo();
	}

	public ArrayList<Resultado> calcular(){
		ArrayList<Resultado> resultadoList = new ArrayList<Resultado>();
		
		// Both percentages are divided by 1000. Trace: initial 1000, yield 10 and tax 150 give
		// rates 0.01 and 0.15; month one earns 10, tax 1.5, net 8.5, so the snapshot shows 1008.5,
		// and a 100 deposit brings the base to 1108.5 for month two.
		double jurosMensal = getPercRendimentoMes() / 1000;
		double impostoMensal = getPercImposto() / 1000;
		double juros;
		double impostos;
		int meses = getNumMesesTotaisInvestindo();
		double valorPoupado = getValorInicial();
		double jurosTotal = 0;
		double impostosTotal = 0;
		
		// With zero total months the loop never runs and an empty list is returned.
		for(int i = 0; i < meses; ++i) {
			juros = valorPoupado * jurosMensal;
			impostos = juros * impostoMensal;
			juros -= impostos;
			valorPoupado += juros;
			jurosTotal += juros;
			impostosTotal += impostos;
			// Overwrites the field each month, so after calcular getResultado returns the last
			// month's snapshot.
			resultado = new Resultado();
			resultado.setImpostos(impostosTotal);
			resultado.setJurosAcumulado(jurosTotal);
			resultado.setValorPoupado(valorPoupado);
			resultadoList.add(resultado);
			valorPoupado += getValorPoupadoMes();
		}

		return resultadoList;
	}
	
	
 private double calcularValue(double valor, int prazoMeses, double percJuros) {
		return ((Math.pow(1 + percJuros, prazoMeses) - 1) / percJuros) * valor * (1+percJuros);
	}
 
	public static class Resultado implements Serializable {
		private double valorPoupado;
		private double jurosAcumulado;
		private double impostos;
		
		public double getValorPoupado() {
			return valorPoupado;
		}
		
		public void setValorPoupado(double valorPoupado) {
			this.valorPoupado = valorPoupado;
		}
		
		public double getJurosAcumulado() {
			return jurosAcumulado;
		}
		
		public void setJurosAcumulado(double jurosAcumulado) {
			this.jurosAcumulado = jurosAcumulado;
		}
		
		public double getImpostos() {
			return impostos;
		}
		
		public void setImpostos(double impostos) {
			this.impostos = impostos;
		}
	}
}
