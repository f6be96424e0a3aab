/*
 * Builds the spending statistics for the statistics screens by running the stored month-total SQL,
 * once for the current period and once per earlier month. Each report starts from
 * buildDayFilterQuery, which can add a weekday condition, and then adds conditions on
 * a.recorrencia and a closing parenthesis. Only :datainicio and :profile_id are bound, and the
 * totals are divided by day counts from DateUtils to get averages. buildReport takes the
 * FiltroEstatisticas type and the newer report classes; the GetRelatorio family takes the
 * FiltroRelatorio type and reuses the same query through oldQuery and oldMonthTotal. The newer
 * methods share the filter object and overwrite its dates, so the order of calls in buildReport
 * matters.
 */
package cicero.minhasfinancas.dal;

import cicero.minhasfinancas.dal.base.DataAccessLayerBase;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.data.DbCommand;
import cicero.minhasfinancas.entity.filtro.FiltroEstatisticas;
import cicero.minhasfinancas.entity.system.Relatorio;
import cicero.minhasfinancas.util.FiltroUtil;
import cicero.minhasfinancas.util.date.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class Relatorios extends DataAccessLayerBase {
	
	@Override
	public String getSqlRootPath() {
		return "Relatorio";
	}
	
	/**
	 * The two single-month reports read the caller's start and end dates, so they must run first:
	 * the two last-months reports then overwrite filtro's start and end dates with earlier months.
	 * After this call the filter holds those changed dates and status 3.
	 */
	public Relatorio buildReport(FiltroEstatisticas filtro) {
		Relatorio relatorio = new Relatorio();
		relatorio.setMonth(buildMonthReport(relatorio, filtro));
		relatorio.setMonthCustom(buildMonthCustomReport(relatorio, filtro));
		relatorio.setLastMonths(buildLastMonthsReport(relatorio, filtro));
		relatorio.setLastMonthsCustom(buildLastMonthsCustomReport(relatorio, filtro));
		filtro.setStatus(3);
		return relatorio;
	}
	
	/**
	 * The loaded SQL is left open: each caller appends its own conditions and then ")". A null
	 * custom adds no weekday condition. The switch has no default, so any other constant also adds
	 * none.
	 */
	private String buildDayFilterQuery(FiltroEstatisticas.Custom custom) {
		String sql = loadSql("RelatorioTotalMes");
		String dayFilter = "";
		// strftime('%w') yields the weekday: 0 = Sunday, 6 = Saturday
		if (custom != null) {
			switch (custom) {
				case FinaisSemana:
					dayFilter += " AND (cast (strftime('%w', dt) as integer) in (0,6)) ";
					break;
				case DiasUteis:
					dayFilter += " AND (cast (strftime('%w', dt) as integer) not in (0,6) ) ";
					break;
				case Domingos:
					dayFilter += " AND cast (strftime('%w', dt) as integer) = 0 ";
					break;
				case Sabados:
					dayFilter += " AND cast (strftime('%w', dt) as integer) = 6 ";
					break;
			}
		}
		return sql + dayFilter;
	}
	
	/**
	 * The inner report object needs an enclosing Relatorio, so one is created when the caller
	 * passes null. The other build methods have no such guard and need a non-null relatorio.
	 */
	public Relatorio.RelatorioMes buildMonthReport(Relatorio relatorio, FiltroEstatisticas filtro) {
		if (relatorio == null) {
			relatorio = new Relatorio();
		}
		Relatorio.RelatorioMes relatorioMes = relatorio.new RelatorioMes();
		DbCommand cmd = getCommand(true);
		String sql = loadSql("RelatorioTotalMes");
		// Each false flag drops rows whose recorrencia is that value: 'M' when summary is off, 'F'
		// when income is off.
		if (!filtro.isShowSummary()) {
			sql += " AND a.recorrencia != 'M' ";
		}
		if (!filtro.isShowIncome()) {
			sql += " AND a.recorrencia != 'F' ";
		}
		sql += ")";
		
		cmd.setSql(sql);
		cmd.setDateTimeParameter(":datainicio", filtro.getStartDate());
		cmd.setIntegerParameter(":profile_id", FiltroUtil.resolveProfileId(filtro));
		DataReader dr = cmd.openReader();
		
		double total = 0;
		// With no row returned, the total stays 0.
		if (dr.next()) {
			total = dr.getDouble("total");
		}
		dr.close();
		
		// The day count is the day-of-month of the end date, so a period ending on the 30th
		// divides by 30. For example, a total of 600 gives an average of 20.
		int daysCount = DateUtils.toLocalDate(filtro.getEndDate()).getDayOfMonth();
		
		relatorioMes.setTotal(total);
		relatorioMes.setCount(daysCount);
		relatorioMes.setAverage(total / daysCount);
		return relatorioMes;
	}
	
	/**
	 * Works like buildMonthReport, but with the primary weekday filter, other filter flags, and a
	 * divisor of only the days of that type in the range. The row's qtde is stored as the
	 * placeholder count.
	 */
	public Relatorio.RelatorioMesCustom buildMonthCustomReport(Relatorio relatorio, FiltroEstatisticas filtro) {
		Relatorio.RelatorioMesCustom relatorioMesCustom = relatorio.new RelatorioMesCustom();
		DbCommand cmd = getCommand(true);
		StringBuilder sql = new StringBuilder();
		sql.append(buildDayFilterQuery(filtro.getPrimaryCustom()));

		if (!filtro.isShowDetails()) {
			sql.append(" AND a.recorrencia != 'M' ");
		}

		if (!filtro.isShowExpenses()) {
			sql.append(" AND a.recorrencia != 'F' ");
		}

		sql.append(")");
		cmd.setSql(sql.toString());
		cmd.setDateTimeParameter(":datainicio", filtro.getStartDate());
		cmd.setIntegerParameter(":profile_id", FiltroUtil.resolveProfileId(filtro));
		DataReader dr = cmd.openReader();
		double total = 0;
		int qtde = 0;
		if (dr.next()) {
			total = dr.getDouble("total");
			qtde = dr.getInteger("qtde");
		}
		dr.close();
		relatorioMesCustom.setTotal(total);
		// With a weekend filter over a month with 8 Saturdays and Sundays, the count is 8 and a
		// total of 400 averages 50.
		relatorioMesCustom.setCount(DateUtils.countDaysOfType(filtro.getStartDate(), filtro.getEndDate(), filtro.getPrimaryCustom()));
		relatorioMesCustom.setAverage(total / relatorioMesCustom.getCount());
		relatorioMesCustom.setPlaceholderCount(qtde);
		return relatorioMesCustom;
	}
	
	public Relatorio.RelatorioUltMeses buildLastMonthsReport(Relatorio relatorio, FiltroEstatisticas filtro) {
		Relatorio.RelatorioUltMeses relatorioUltMeses = relatorio.new RelatorioUltMeses();
		StringBuilder sql = new StringBuilder();
		// No weekday filter here: whole months are summed.
		sql.append(buildDayFilterQuery(null));
		
		if (!filtro.isShowTotals()){
			sql.append(" AND a.recorrencia != 'M' ");
		}
		
		if (!filtro.isShowBalance()){
			sql.append(" AND a.recorrencia != 'F' ");
		}
		
		sql.append(")");
		SimpleDateFormat sdf = new SimpleDateFormat("MMM/yyyy");
		// The dates are reset to the current month because the loop below walks back from it. This
		// overwrites the dates the caller set on filtro.
		filtro.setStartDate(DateUtils.startOfCurrentMonth());
		filtro.setEndDate(DateUtils.endOfCurrentMonth());
		double totP = 0;
		double max = 0;
		int idxMax = 0;
		int idxMin = 0;
		int daysCount = 0;
		List<Relatorio.RelatorioUltMeses.Item> itemList = new ArrayList<>();
		// Runs getPeriodType() times with i from 1. Each pass moves the start back one month, so
		// with 3 the months queried are the previous three, newest first.
		for (int i=1; i<filtro.getPeriodType()+1; i++) {
			filtro.setStartDate(DateUtils.minusMonths(filtro.getStartDate(), 1));
			// daysCount sums the lengths of the queried months, for example 31 + 30 + 31 = 92 for
			// three months.
			LocalDate lastDay = DateUtils.lastDayOfMonthDate(filtro.getStartDate());
			filtro.setEndDate(lastDay.toDate());
			daysCount += lastDay.getDayOfMonth();
			DbCommand cmd = getCommand(true);
			cmd.setSql(sql.toString());
			cmd.setDateTimeParameter(":datainicio", filtro.getStartDate());
			cmd.setIntegerParameter(":profile_id", FiltroUtil.resolveProfileId(filtro));
			DataReader dr = cmd.openReader();
			
			if (dr.next()){
				double total = dr.getDouble("total");
				Relatorio.RelatorioUltMeses.Item item = relatorioUltMeses.new Item();
				item.amount = total;
				item.description = sdf.format(filtro.getStartDate()).toUpperCase();
				itemList.add(item);
				
				// max starts at 0 and the comparison is strict, so the newest of tied months is
				// kept. If no total is above 0, index 0 and a value of 0 are kept.
				if (total > max) {
					max = total;
					idxMax = i - 1;
				}
				
				totP += total;
			}
			dr.close();
		}
		
		relatorioUltMeses.setBalance(totP);
		// The sum is divided by the requested number of months, not by the number of rows read.
		relatorioUltMeses.setAverage(totP / filtro.getPeriodType());
		relatorioUltMeses.setPlaceholderMonths(0);
		
		// Fails with IndexOutOfBoundsException when getPeriodType() is 0 or no query returned a
		// row.
		relatorioUltMeses.setStartLabel(itemList.get(idxMax).description);
		relatorioUltMeses.setTotalIncome(max);
		
		// find the month with the lowest total
		for(int i=0; i<itemList.size(); i++){
			if (itemList.get(i).amount <= max){
				max = itemList.get(i).amount;
				idxMin = i;
			}
		}
		
		relatorioUltMeses.setEndLabel(itemList.get(idxMin).description);
		relatorioUltMeses.setTotalExpense(max);
		relatorioUltMeses.setMonthCount(daysCount);
		relatorioUltMeses.setItems(itemList);
		return relatorioUltMeses;
	}

	/**
	 * Sums the earlier months with the secondary weekday filter and averages per matching day
	 * rather than per month. The dates are reset to the current month first, so this does not
	 * depend on what buildLastMonthsReport left in filtro.
	 */
	public Relatorio.RelatorioUltMesesCustom buildLastMonthsCustomReport(Relatorio relatorio, FiltroEstatisticas filtro) {
		filtro.setStartDate(DateUtils.startOfCurrentMonth());
		filtro.setEndDate(DateUtils.endOfCurrentMonth());
		Relatorio.RelatorioUltMesesCustom relatorioUltMesesCustom = relatorio.new RelatorioUltMesesCustom();
		DbCommand cmd = getCommand(true);
		StringBuilder sql = new StringBuilder();
		sql.append(buildDayFilterQuery(filtro.getSecondaryCustom()));
		if (!filtro.isShowCharts()){
			sql.append(" AND a.recorrencia != 'M' ");
		}
		if (!filtro.isShowAverage()){
			sql.append(" AND a.recorrencia != 'F' ");
		}
		sql.append(")");
		cmd.setSql(sql.toString());
		cmd.setDateTimeParameter(":datainicio", filtro.getStartDate());
		cmd.setIntegerParameter(":profile_id", FiltroUtil.resolveProfileId(filtro));
		double total = 0;
		int daysCount = 0;
		int qtde = 0;
		// Each pass steps back one month, adds that month's matching days, and queries it with a
		// fresh command. The command built before the loop is replaced on the first pass.
		for (int i=1; i<filtro.getPeriodType()+1; i++) {
			filtro.setStartDate(DateUtils.minusMonths(filtro.getStartDate(), 1));
			filtro.setEndDate(DateUtils.lastDayOfMonthDate(filtro.getStartDate()).toDate());
			daysCount += DateUtils.countDaysOfType(filtro.getStartDate(), filtro.getEndDate(), filtro.getSecondaryCustom());
			cmd = getCommand(true);
			cmd.setSql(sql.toString());
			cmd.setDateTimeParameter(":datainicio", filtro.getStartDate());
			cmd.setIntegerParameter(":profile_id", FiltroUtil.resolveProfileId(filtro));
			DataReader dr = cmd.openReader();
			if (dr.next()){
				total += dr.getDouble("total");
				qtde += dr.getInteger("qtde");
			}
			dr.close();
		}
		
		relatorioUltMesesCustom.setMonths(daysCount);
		relatorioUltMesesCustom.setTotal(total);
		// For example, three months with 26 weekdays each give 78 days, so a total of 1560
		// averages 20.
		relatorioUltMesesCustom.setAverage(total / daysCount);
		relatorioUltMesesCustom.setQuantity(qtde);
		return relatorioUltMesesCustom;
	}
	
	public Relatorios() {
        super(null);
    }

	// ---- the old statistics screens (fragment/EstatisticasFragment, CalendarioFragment): the same
	// month total query, with the old filter (its "include" flags) and the old report classes.

	public void Dispose() {
		// Delegates to the base class dispose.
		dispose();
	}

	/**
	 * Maps the old Custom enum onto FiltroEstatisticas.Custom by constant name. valueOf throws
	 * IllegalArgumentException if a name has no match. When parcelados is false, rows with
	 * recorrencia 'M' are dropped; when fixos is false, rows with 'F' are dropped.
	 */
	private String oldQuery(cicero.minhasfinancas.entity.FiltroRelatorio.Custom custom, boolean parcelados, boolean fixos) {
		String sql = buildDayFilterQuery(custom != null ? FiltroEstatisticas.Custom.valueOf(custom.name()) : null);
		if (!parcelados) {
			sql += " AND a.recorrencia != 'M' ";
		}
		if (!fixos) {
			sql += " AND a.recorrencia != 'F' ";
		}
		return sql + ")";
	}

	/** { total, quantity } of the month of inicio. */
	private double[] oldMonthTotal(String sql, java.util.Date inicio) {
		DbCommand cmd = getCommand(true);
		cmd.setSql(sql);
		cmd.setDateTimeParameter(":datainicio", inicio);
		// Unlike the newer methods, the profile always comes from the ProfileManager singleton
		// rather than from the filter.
		cmd.setIntegerParameter(":profile_id", cicero.minhasfinancas.manager.ProfileManager.getInstance().getProfileId());
		DataReader dr = cmd.openReader();
		// When no row comes back, the result stays { 0, 0 }.
		double[] result = new double[2];
		if (dr.next()) {
			result[0] = dr.getDouble("total");
			result[1] = dr.getInteger("qtde");
		}
		dr.close();
		return result;
	}

	/**
	 * Unlike buildReport, these methods never change the filter, so they can run in any order.
	 */
	public cicero.minhasfinancas.entity.Relatorio GetRelatorio(cicero.minhasfinancas.entity.FiltroRelatorio filtro) {
		cicero.minhasfinancas.entity.Relatorio relatorio = new cicero.minhasfinancas.entity.Relatorio();
		relatorio.setRelatorioMes(GetRelatorioMes(relatorio, filtro));
		relatorio.setRelatorioMesCustom(GetRelatorioMesCustom(relatorio, filtro));
		relatorio.setRelatorioUltMeses(GetRelatorioUltMeses(relatorio, filtro));
		relatorio.setRelatorioUltMesesCustom(GetRelatorioUltMesesCustom(relatorio, filtro));
		return relatorio;
	}

	public cicero.minhasfinancas.entity.Relatorio.RelatorioMes GetRelatorioMes(cicero.minhasfinancas.entity.Relatorio relatorio,
																			  cicero.minhasfinancas.entity.FiltroRelatorio filtro) {
		cicero.minhasfinancas.entity.Relatorio.RelatorioMes mes = relatorio.new RelatorioMes();
		double[] total = oldMonthTotal(oldQuery(null, filtro.isParceladosMes(), filtro.isFixosMes()), filtro.getInicio());
		int dias = DateUtils.toLocalDate(filtro.getFim()).getDayOfMonth();
		mes.setTotal(total[0]);
		mes.setDias(dias);
		mes.setMedia(total[0] / dias);
		return mes;
	}

	public cicero.minhasfinancas.entity.Relatorio.RelatorioMesCustom GetRelatorioMesCustom(cicero.minhasfinancas.entity.Relatorio relatorio,
																						  cicero.minhasfinancas.entity.FiltroRelatorio filtro) {
		cicero.minhasfinancas.entity.Relatorio.RelatorioMesCustom mesCustom = relatorio.new RelatorioMesCustom();
		double[] total = oldMonthTotal(oldQuery(filtro.getCustomMes(), filtro.isParceladosMesCustom(), filtro.isFixosMesCustom()), filtro.getInicio());
		// getCustomMes() is dereferenced here, so it must be non-null even though oldQuery accepts
		// null.
		int dias = DateUtils.countDaysOfType(filtro.getInicio(), filtro.getFim(), FiltroEstatisticas.Custom.valueOf(filtro.getCustomMes().name()));
		mesCustom.setTotal(total[0]);
		mesCustom.setQtdeGastos((int) total[1]);
		mesCustom.setQtdeDias(dias);
		mesCustom.setMedia(total[0] / dias);
		return mesCustom;
	}

	/** The months before the current one, newest first, with the month spent most and least. */
	public cicero.minhasfinancas.entity.Relatorio.RelatorioUltMeses GetRelatorioUltMeses(cicero.minhasfinancas.entity.Relatorio relatorio,
																						cicero.minhasfinancas.entity.FiltroRelatorio filtro) {
		cicero.minhasfinancas.entity.Relatorio.RelatorioUltMeses ultMeses = relatorio.new RelatorioUltMeses();
		String sql = oldQuery(null, filtro.isParceladosMeses(), filtro.isFixosMeses());
		SimpleDateFormat sdf = new SimpleDateFormat("MMM/yyyy");
		java.util.Date inicio = DateUtils.startOfCurrentMonth();
		List<cicero.minhasfinancas.entity.Relatorio.RelatorioUltMeses.Item> items = new ArrayList<>();
		double total = 0;
		int dias = 0;
		// Every month gets an item, even a month with no row, because oldMonthTotal returns 0
		// then; so the item count equals getQtdeMesesAnteriores().
		for (int i = 0; i < filtro.getQtdeMesesAnteriores(); i++) {
			inicio = DateUtils.minusMonths(inicio, 1);
			dias += DateUtils.lastDayOfMonthDate(inicio).getDayOfMonth();
			cicero.minhasfinancas.entity.Relatorio.RelatorioUltMeses.Item item = ultMeses.new Item();
			item.value = oldMonthTotal(sql, inicio)[0];
			item.description = sdf.format(inicio).toUpperCase();
			items.add(item);
			total += item.value;
		}
		ultMeses.setItems(items);
		ultMeses.setTotal(total);
		ultMeses.setQuantidade(items.size());
		ultMeses.setQtdeDias(dias);
		ultMeses.setMedia(items.isEmpty() ? 0 : total / items.size());
		// The null checks seed both extremes from the first item. The strict comparisons keep the
		// newest month on ties.
		for (cicero.minhasfinancas.entity.Relatorio.RelatorioUltMeses.Item item : items) {
			if (ultMeses.getMesMaisGastei() == null || item.value > ultMeses.getValorMesMaisGastei()) {
				ultMeses.setMesMaisGastei(item.description);
				ultMeses.setValorMesMaisGastei(item.value);
			}
			if (ultMeses.getMesMenosGastei() == null || item.value < ultMeses.getValorMesMenosGastei()) {
				ultMeses.setMesMenosGastei(item.description);
				ultMeses.setValorMesMenosGastei(item.value);
			}
		}
		return ultMeses;
	}

	public cicero.minhasfinancas.entity.Relatorio.RelatorioUltMesesCustom GetRelatorioUltMesesCustom(cicero.minhasfinancas.entity.Relatorio relatorio,
																									cicero.minhasfinancas.entity.FiltroRelatorio filtro) {
		cicero.minhasfinancas.entity.Relatorio.RelatorioUltMesesCustom ultMesesCustom = relatorio.new RelatorioUltMesesCustom();
		String sql = oldQuery(filtro.getCustomMeses(), filtro.isParceladosMesesCustom(), filtro.isFixosMesesCustom());
		// Needs a non-null getCustomMeses(), which is converted by name as in oldQuery.
		FiltroEstatisticas.Custom custom = FiltroEstatisticas.Custom.valueOf(filtro.getCustomMeses().name());
		java.util.Date inicio = DateUtils.startOfCurrentMonth();
		double total = 0;
		int quantidade = 0, dias = 0;
		for (int i = 0; i < filtro.getQtdeMesesAnteriores(); i++) {
			inicio = DateUtils.minusMonths(inicio, 1);
			// Only days of the chosen type count, from the first day of the month to its last.
			dias += DateUtils.countDaysOfType(inicio, DateUtils.lastDayOfMonthDate(inicio).toDate(), custom);
			double[] mes = oldMonthTotal(sql, inicio);
			total += mes[0];
			quantidade += (int) mes[1];
		}
		ultMesesCustom.setTotal(total);
		ultMesesCustom.setQuantidade(quantidade);
		ultMesesCustom.setQtdeDias(dias);
		ultMesesCustom.setMedia(total / dias);
		return ultMesesCustom;
	}
}
