/*
 * Groups four report sections (RelatorioMes, RelatorioMesCustom, RelatorioUltMeses,
 * RelatorioUltMesesCustom), each holding totals, averages and counts. Every section is a
 * non-static inner class, so an instance is created through an existing Relatorio (relatorio.new
 * RelatorioMes()) and, when serialized, carries its enclosing Relatorio with it. All four section
 * fields start null until set. The sections only store values and compute nothing, so totals,
 * averages, day counts and the highest and lowest months must be filled in consistently by whoever
 * builds the report.
 */
package cicero.minhasfinancas.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Relatorio implements Serializable {
	private static final long serialVersionUID = 855790628487745199L;
	private RelatorioMes relatorioMes;
	private RelatorioMesCustom relatorioMesCustom;
	private RelatorioUltMeses relatorioUltMeses;
	private RelatorioUltMesesCustom relatorioUltMesesCustom;
	
	public class RelatorioUltMeses implements Serializable {
		/**
		 * Starts as an empty list, so getItems returns null only after setItems is given null.
		 */
		private List<Item> items = new ArrayList<Item>();
		private double total;
		private int quantidade;
		private int qtdeDias;
		private double media;
		/**
		 * Names and amounts of the highest and lowest months are separate fields; nothing here
		 * ties them to entries in items or checks that they match.
		 */
		private String mesMaisGastei;
		private String mesMenosGastei;
		private double valorMesMaisGastei;
		private double valorMesMenosGastei;

		/**
		 * One row of the month series: a label and its amount, held in public fields with no
		 * accessors.
		 */
		public class Item implements Serializable {
			public String description;
			public double value;
		}

		public List<Item> getItems() {
			return items;
		}
		
		public void setItems(List<Item> items) {
			this.items = items;
		}
		
		public String getMesMaisGastei() {
			return mesMaisGastei;
		}
		
		public void setMesMaisGastei(String mesMaisGastei) {
			this.mesMaisGastei = mesMaisGastei;
		}
		
		public String getMesMenosGastei() {
			return mesMenosGastei;
		}
		
		public void setMesMenosGastei(String mesMenosGastei) {
			this.mesMenosGastei = mesMenosGastei;
		}
		
		public double getValorMesMaisGastei() {
			return valorMesMaisGastei;
		}
		
		public void setValorMesMaisGastei(double valorMesMaisGastei) {
			this.valorMesMaisGastei = valorMesMaisGastei;
		}
		
		public double getValorMesMenosGastei() {
			return valorMesMenosGastei;
		}
		
		public void setValorMesMenosGastei(double valorMesMenosGastei) {
			this.valorMesMenosGastei = valorMesMenosGastei;
		}
		
		public double getMedia() {
			return media;
		}
		
		public void setMedia(double media) {
			this.media = media;
		}
		
		public double getTotal() {
			return total;
		}
		
		public void setTotal(double total) {
			this.total = total;
		}
		
		public int getQuantidade() {
			return quantidade;
		}
		
		public void setQuantidade(int quantidade) {
			this.quantidade = quantidade;
		}
		
		public int getQtdeDias() {
			return qtdeDias;
		}
		
		public void setQtdeDias(int qtdeDias) {
			this.qtdeDias = qtdeDias;
		}
	}
	
	public class RelatorioMesCustom implements Serializable {
		private double total;
		private double media;
		private int qtde;
		private int qtdeDias;
		
		public double getMedia() {
			return media;
		}
		
		public void setMedia(double media) {
			this.media = media;
		}
		
		public double getTotal() {
			return total;
		}
		
		public void setTotal(double total) {
			this.total = total;
		}
		
		/**
		 * The accessors say QtdeGastos while the field is qtde; both refer to the same count.
		 */
		public int getQtdeGastos() {
			return qtde;
		}
		
		public void setQtdeGastos(int qtde) {
			this.qtde = qtde;
		}
		
		public int getQtdeDias() {
			return qtdeDias;
		}
		
		public void setQtdeDias(int qtdeDias) {
			this.qtdeDias = qtdeDias;
		}
	}
	
	public class RelatorioMes implements Serializable {
		private double total;
		private int dias;
		private double mediaa;
		
		public double getTotal() {
			return total;
		}
		
		public void setTotal(double total) {
			this.total = total;
		}
		
		public int getDias() {
			return dias;
		}
		
		public void setDias(int dias) {
			this.dias = dias;
		}
		
		/**
		 * getMedia and setMedia read and write the field mediaa, so the average is reached only
		 * through these accessors.
		 */
		public double getMedia() {
			return mediaa;
		}
		
		public void setMedia(double mediaa) {
			this.mediaa = mediaa;
		}
	}

	/**
	 * Same four values as RelatorioMesCustom, but the count is exposed as getQuantidade rather
	 * than getQtdeGastos.
	 */
	public class RelatorioUltMesesCustom implements Serializable {
		private double total;
		private double media;
		private int quantidade;
		private int qtdeDias;

		public double getMedia() {
			return media;
		}
		
		public void setMedia(double media) {
			this.media = media;
		}
		
		public double getTotal() {
			return total;
		}
		
		public void setTotal(double total) {
			this.total = total;
		}
		
		public int getQuantidade() {
			return quantidade;
		}
		
		public void setQuantidade(int quantidade) {
			this.quantidade = quantidade;
		}
		
		public int getQtdeDias() {
			return qtdeDias;
		}
		
		public void setQtdeDias(int qtdeDias) {
			this.qtdeDias = qtdeDias;
		}
	}

	public RelatorioMes getRelatorioMes() {
		return relatorioMes;
	}

	public void setRelatorioMes(RelatorioMes relatorioMes) {
		this.relatorioMes = relatorioMes;
	}

	public RelatorioMesCustom getRelatorioMesCustom() {
		return relatorioMesCustom;
	}

	public void setRelatorioMesCustom(RelatorioMesCustom relatorioMesCustom) {
		this.relatorioMesCustom = relatorioMesCustom;
	}

	public RelatorioUltMeses getRelatorioUltMeses() {
		return relatorioUltMeses;
	}

	public void setRelatorioUltMeses(RelatorioUltMeses relatorioUltMeses) {
		this.relatorioUltMeses = relatorioUltMeses;
	}

	public RelatorioUltMesesCustom getRelatorioUltMesesCustom() {
		return relatorioUltMesesCustom;
	}

	public void setRelatorioUltMesesCustom(RelatorioUltMesesCustom relatorioUltMesesCustom) {
		this.relatorioUltMesesCustom = relatorioUltMesesCustom;
	}

	/**
	 * Static accessor returning the serialization id constant declared above.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
