/*
 * Builds MPAndroidChart pie, bar and line charts from Gasto, Ganho, Categoria and TipoGanho
 * totals, read through the dal classes and loaded into a chart the caller passes in. Each builder
 * makes a list of x labels and a parallel list of entries whose x indexes match those labels,
 * wraps them in a data set, hands that to the chart, sets its description and invalidates it, then
 * returns a title string. setPieChart picks the pie builder from a ChartType. The Categorias pie
 * is built in the background by a nested AsyncTask that shows a ProgressDialog and passes the
 * PieData back through a listener. Static helpers compute monthly totals for a year and daily
 * totals for a month, and static fields hold the latest totals for every instance to share.
 */
package cicero.minhasfinancas.chart;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.Categorias;
import cicero.minhasfinancas.dal.Ganhos;
import cicero.minhasfinancas.dal.Gastos;
import cicero.minhasfinancas.dal.TiposGanho;
import cicero.minhasfinancas.entity.Categoria;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.Ganho;
import cicero.minhasfinancas.entity.Gasto;
import cicero.minhasfinancas.entity.TipoGanho;
import cicero.minhasfinancas.util.array.ArrayList;
import cicero.minhasfinancas.util.date.DateUtils;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Utilizada para criar e retornar Charts de acordo co Tipo desejado
 */

public class ChartUtil {
	/**
	 * Static, so the last value written by any ChartUtil is seen by all of them; the Gastos pie
	 * builder resets it and then refills it with the month total for the filter's start date.
	 */
	public static double totalGastos = 0;
	/**
	 * Shared the same way as totalGastos; it is reset by the Gastos pie builder and only refilled
	 * for ChartType.GastosGanhos, so a plain Gastos chart leaves it at 0.
	 */
	public static double totalGanhos = 0;
	/**
	 * Reset to 0 by the Categorias background task and by the TipoGanhos pie builder before they
	 * run.
	 */
	public static double totalCategorias = 0;
	/**
	 * Used for string and color resources and as the owner of the ProgressDialogs, so it must be a
	 * Context that can show dialogs.
	 */
	public Context context;

	/**
	 * The ProgressDialog is created here so it exists before any task starts; LoadData still
	 * recreates it if the field is null.
	 */
	public ChartUtil(Context context) {
		super();

		this.context = context;
		progressDialog = new ProgressDialog(context);
	}

	/**
	 * Picks the pie builder from typeChart: Categorias, Gastos or GastosGanhos, and TipoGanhos
	 * each have their own builder, and anything else (in practice ChartType.Ganhos) falls to the
	 * Ganhos builder. Returns that builder's title-and-legend string.
	 */
	public String setPieChart(ChartType typeChart, Filtro oFiltro,
			PieChart mChart) {
		String strPieTitle = "";
		
		if (typeChart == ChartType.Categorias){
			strPieTitle = setPieChartCategorias(oFiltro, mChart);
		}
		else if (typeChart == ChartType.Gastos
				|| typeChart == ChartType.GastosGanhos) {
			strPieTitle = setPieChartGastosOrGastosGanhos(typeChart, oFiltro,
					mChart);
		} else if (typeChart == ChartType.TipoGanhos){
			strPieTitle = setPieChartTypeGains(oFiltro, mChart);
		}
		else
			strPieTitle = setPieChartGanhos(oFiltro, mChart, oFiltro.isPorSaldo());

		return strPieTitle;
	}

	

	/**
	 * Builds either a Gastos pie or a combined Ganhos-and-Gastos pie. A Gastos chart shows one
	 * slice per non-zero Gasto. GastosGanhos without grouping adds a final "remaining" slice, and
	 * GastosGanhos with grouping shows just two slices, total Gastos and remaining. The caller's
	 * Filtro is changed, and its flags stay changed after the call.
	 */
	public String setPieChartGastosOrGastosGanhos(ChartType typeChart,
			Filtro oFiltro, PieChart mChart) {

		// Both shared totals are cleared first so a value from an earlier chart type cannot end up
		// in this chart's center text.
		totalGastos = totalGanhos = 0;

		String Title = App.getResourceString(R.string.demonstracao);
		Title += " " + App.getResourceString(R.string.gastos);

		// These flags are set on the caller's own Filtro object, so later queries that reuse it
		// also skip deleted rows and only sum totals.
		oFiltro.setNaoListarExcluidos(true);
		String centerText = "";// Texto central se Gastos e Ganhos

		Gastos oGastosDAO = new Gastos();
		oFiltro.setOnlySomarTotal(true);
		List<Gasto> allGasto = oGastosDAO.Listar(oFiltro);
		// The center total comes from the month total for the filter's start date, not from adding
		// up the listed rows, so it can differ from the slice sum when the filter spans more than
		// one month.
		totalGastos = oGastosDAO.getTotalOfMonth(oFiltro.getInicio());
		oGastosDAO.Dispose();

		int i = 0;

		List<Gasto> allGastoAux = new ArrayList<Gasto>();
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> entryes = new ArrayList<Entry>();
		int index = 0;
		boolean isGastosGanhos = false;

		// Only GastosGanhos needs the Ganhos total and the multi-line center text; a plain Gastos
		// chart fills its center text later from the chart's own y-value sum.
		if (typeChart != ChartType.Gastos) {

			if (typeChart == ChartType.GastosGanhos) {
				isGastosGanhos = true;
				Title = App.getResourceString(R.string.demonstracao) + " "
						+ App.getResourceString(R.string.ganhos_e_gastos);

				Ganhos oGanhos = new Ganhos();
				totalGanhos = oGanhos.getTotalOfMonth(oFiltro.getInicio());
				oGanhos.Dispose();

				// Center text has three labelled blocks: total Ganhos, total Gastos, and remaining
				// (Ganhos minus Gastos). For example, 1000 and 700 give a remaining of 300.
				centerText = App.getResourceString(R.string.total_sem_pontos) + " "
						+ App.getResourceString(R.string.ganhos)
						+ "\n"
						+ App.getCurrencyNumberFormat().format(totalGanhos)
						+ "\n" + App.getResourceString(R.string.total_sem_pontos) + " "
						+ App.getResourceString(R.string.gastos) + "\n"
						+ App.getCurrencyNumberFormat().format(totalGastos)
						+ "\n" + App.getResourceString(R.string.restante_s_ponto)
						+ "\n"
						+ App.formatNumberCurrency(totalGanhos - totalGastos);
			}
		}

		// Per-item slices are used for Gastos, and for GastosGanhos when grouping is off. When
		// grouping is on, only the two aggregate slices in the else branch are added.
		if (typeChart == ChartType.Gastos
				|| (isGastosGanhos && !oFiltro.isAgruparGastos())) {
			double valor;
			for (i = 0; i < allGasto.size(); i++) {
				Gasto gasto = allGasto.get(i);
				valor = gasto.getValor();

				// Zero-valued rows are skipped, and index only grows when a row is added, so
				// labels and entries stay aligned. Values 50, 0, 20 give entries (50, x=0) and
				// (20, x=1) with two labels.
				if (valor != 0.0) {
					allGastoAux.add(gasto);
					String descricao = gasto.getDescricao(true);

					xVals.add(descricao);
					entryes.add(new Entry((float) gasto.getValor(), index));
					index++;
				}
			}

			// The remaining slice takes the next free index after the last Gasto, so its label is
			// the last one in xVals.
			if (isGastosGanhos && !oFiltro.isAgruparGastos()) {
				// The value is not clamped, so it follows whatever the two totals give.
				double restante = (totalGanhos - totalGastos);

				xVals.add(App.getResourceString(R.string.restante_s_ponto) + " "
						+ App.getResourceString(R.string.ganhos));
				entryes.add(new Entry((float) restante, index));
			}

		} else {
			// Grouped mode sets Gastos at x=0 and remaining at x=1. If typeChart is Gastos this
			// branch is never reached, so the lists stay empty only when neither condition holds.
			if (isGastosGanhos && oFiltro.isAgruparGastos()) {// Agrupar
																// Gastos
				double restante = totalGanhos - totalGastos;
				xVals.add(context.getString(R.string.gastos));
				entryes.add(new Entry((float) totalGastos, index));
				index++;

				xVals.add(App.getResourceString(R.string.restante_s_ponto) + " "
						+ App.getResourceString(R.string.ganhos));
				entryes.add(new Entry((float) restante, index));
			}
		}

		mChart.setDescription(Title);

		// The legend shows the filter's start and end dates with the app's medium date format, and
		// the returned string is built from it.
		String titleLegend = App.getResourceString(R.string.entre_inicio) + "  "
				+ App.dtFormatMediumNone.format(oFiltro.getInicio()) + "  "
				+ App.getResourceString(R.string.e) + "  "
				+ App.dtFormatMediumNone.format(oFiltro.getFim());

		PieDataSet ds1 = new PieDataSet(entryes, titleLegend);

		ds1.setSliceSpace(3f);
		ds1.setColors(ColorTemplate.COLORFUL_COLORS);

		PieData d = new PieData(xVals, ds1);
		mChart.setData(d);
		// Passing null clears any slice highlight left over from the previous data.
		mChart.highlightValues(null);

		// Without GastosGanhos the center shows the sum of the slices actually drawn, which leaves
		// out the zero rows.
		if (!isGastosGanhos) {
			mChart.setCenterText("Total\n"
					+ App.getCurrencyNumberFormat().format(
							mChart.getYValueSum()));
		} else {
			mChart.setCenterText(centerText);
		}

		mChart.invalidate();

		// Slashes in the formatted dates become underscores, so a date such as 1/2/2020 appears as
		// 1_2_2020 in the returned string.
		return Title + "_" + titleLegend.replace('/', '_');
	}

	/**
	 * Builds one slice per Ganho with a non-zero valor. With porSaldo the slice size is the
	 * Ganho's saldo instead, but the zero test still checks valor, so a Ganho with valor 0 is
	 * always left out.
	 */
	private String setPieChartGanhos(Filtro oFiltro, PieChart mChart, boolean porSaldo) {
		String Title = App.getResourceString(R.string.demonstracao);
		Title += " " + App.getResourceString(R.string.ganhos);

		Ganhos oGanhosDAO = new Ganhos();
		oFiltro.setOnlySomarTotal(true);
		List<Ganho> allGanhos = oGanhosDAO.Listar(oFiltro);
		oGanhosDAO.Dispose();

		int i = 0;
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> entryes = new ArrayList<Entry>();
		int index = 0;
		// Same alignment rule as the Gastos pie: index only grows for rows that are kept.
		for (i = 0; i < allGanhos.size(); i++) {
			Ganho ganho = allGanhos.get(i);
			if (ganho.getValor() != 0.0) {
				String descricao = ganho.getDescricao(true);

				xVals.add(descricao);
				entryes.add(new Entry(porSaldo ? (float) ganho.getSaldo() : (float) ganho.getValor(), index));
				index++;
			}
		}

		mChart.setDescription(Title);

		String titleLegend = App.getResourceString(R.string.entre_inicio) + "  "
				+ App.dtFormatMediumNone.format(oFiltro.getInicio()) + "  "
				+ App.getResourceString(R.string.e) + "  "
				+ App.dtFormatMediumNone.format(oFiltro.getFim());

		PieDataSet ds1 = new PieDataSet(entryes, titleLegend);

		ds1.setSliceSpace(3f);
		ds1.setColors(ColorTemplate.COLORFUL_COLORS);

		PieData d = new PieData(xVals, ds1);

		mChart.setData(d);
		mChart.highlightValues(null);
		// The center total is the sum of the slices drawn, so it follows porSaldo.
		mChart.setCenterText("Total\n"
				+ App.getCurrencyNumberFormat().format(mChart.getYValueSum()));
		mChart.invalidate();

		return Title + "_" + titleLegend.replace('/', '_');
	}

	/**
	 * Background version of setPieChart with the same dispatch on chartType. It reads the outer
	 * instance's context and progressDialog, and its three fields must be assigned before execute
	 * because there is no constructor that sets them.
	 */
	private class LoadData extends AsyncTask<Void, Void, String> {

		private Filtro oFiltro;
		private PieChart mChart;
		private ChartType chartType;

		/**
		 * Runs the chosen builder off the UI thread and returns its title string as the task
		 * result.
		 */
		@Override
		protected String doInBackground(Void... params) {

			String strPieTitle = "";
			if (chartType == ChartType.Categorias) {
				strPieTitle = setPieChartCategorias(oFiltro, mChart);
			} else if (chartType == ChartType.Gastos
					|| chartType == ChartType.GastosGanhos) {
				strPieTitle = setPieChartGastosOrGastosGanhos(chartType,
						oFiltro, mChart);
			} else if (chartType == ChartType.TipoGanhos) {
				strPieTitle = setPieChartTypeGains(oFiltro, mChart);
			} else {
				strPieTitle = setPieChartGanhos(oFiltro, mChart,
						oFiltro.isPorSaldo());
			}

			return strPieTitle;
		}

		/**
		 * Runs on the UI thread before doInBackground and shows the shared outer dialog with the
		 * loading message.
		 */
		@Override
		public void onPreExecute() {
			// Recreates the dialog if the outer field was cleared; otherwise the instance made in
			// the ChartUtil constructor is reused.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}

			progressDialog.setMessage(context.getString(R.string.loading));
			progressDialog.show();
		}

	}

	/**
	 * Static nested task, so it cannot reach the outer instance's fields; it gets its Context,
	 * Filtro and legend through the constructor and owns its own ProgressDialog. It queries
	 * Categorias totals in the background, builds PieData, and hands it to the listener on the UI
	 * thread.
	 */
	private static class LoadDataCategorias extends AsyncTask<Void, Void, Void> {

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask runs these in order, so
		 * the listener receives the finished data.
		 */
		private PieData d;

		public LoadDataCategorias(Context oContext, Filtro oFiltro,
				String titleLegend) {
			super();
			this.oFiltro = oFiltro;
			this.context = oContext;
			this.titleLegend = titleLegend;
		}

		Filtro oFiltro;
		String titleLegend;
		ProgressDialog progressDialog;
		private Context context;
		private OnPostExecuteListener onPostExecuteListener;

		/**
		 * Callback run on the UI thread with the built PieData; the chart update happens here, not
		 * in the task.
		 */
		public interface OnPostExecuteListener {
			public void onPostExecute(PieData d);
		}

		public OnPostExecuteListener getOnPostExecuteListener() {
			return onPostExecuteListener;
		}

		public void setOnPostExecuteListener(
				OnPostExecuteListener onPostExecuteListener) {
			this.onPostExecuteListener = onPostExecuteListener;
		}

		/**
		 * A new dialog is created for each run, and the same instance is dismissed in
		 * onPostExecute.
		 */
		@Override
		public void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.loading));
			progressDialog.show();
		}

		/**
		 * Sets ComTotais on the caller's Filtro so the Categorias query returns each category's
		 * total, then keeps only categories whose total is non-zero.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			totalCategorias = 0;
			Categorias oCategoriasDAO = new Categorias();

			oFiltro.setComTotais(true);
			List<Categoria> allCategorias = oCategoriasDAO.Listar(oFiltro);
			oCategoriasDAO.Dispose();

			ArrayList<String> xVals = new ArrayList<String>();
			ArrayList<Entry> entryes = new ArrayList<Entry>();
			int index = 0;

			for (Categoria categoria : allCategorias) {

				// Categories with a zero total get no slice and no label, and index only grows for
				// kept ones, so labels stay aligned with entries.
				if (categoria.getTotal() != 0.0) {
					String descricao = categoria.getNome();
					// Labels are cut to their first 10 characters; a 14-character name keeps 10
					// and shorter names are unchanged.
					if (descricao.length() > 10) {
						descricao = descricao.substring(0, 10);
					}

					xVals.add(descricao);

					entryes.add(new Entry((float) categoria.getTotal(), index));
					index++;

				}
			}

			PieDataSet ds1 = new PieDataSet(entryes, titleLegend);

			ds1.setColors(ColorTemplate.COLORFUL_COLORS);
			d = new PieData(xVals, ds1);

			return null;
		}

		/**
		 * Dismisses the dialog first, then passes the data on only if a listener was set; without
		 * one the built data is dropped.
		 */
		@Override
		public void onPostExecute(Void result) {
			progressDialog.dismiss();

			if (getOnPostExecuteListener() != null) {
				getOnPostExecuteListener().onPostExecute(d);
			}
		}

	}

	/**
	 * Starts the Categorias background task and returns the title right away, before any data is
	 * loaded. The chart is filled later in the listener, so callers must not expect the chart to
	 * be populated when this returns.
	 */
	private String setPieChartCategorias(Filtro oFiltro, PieChart mChart) {
		// Center text is hidden while loading and is only turned back on in the listener when
		// App.isHaveCategoryResources() is false.
		mChart.setDrawCenterText(false);

		String Title = App.getResourceString(R.string.demonstracao);
		Title += " " + App.getResourceString(R.string.categorias);

		mChart.setDescription(Title);

		String titleLegend = App.getResourceString(R.string.entre_inicio) + "  "
				+ App.dtFormatMediumNone.format(oFiltro.getInicio()) + "  "
				+ App.getResourceString(R.string.e) + "  "
				+ App.dtFormatMediumNone.format(oFiltro.getFim());

		// Any exception raised while creating or starting the task is caught and ignored, and the
		// title is still returned.
		try {
			LoadDataCategorias oLoadDataCategorias = new LoadDataCategorias(context, oFiltro, titleLegend);
			oLoadDataCategorias
					.setOnPostExecuteListener(new LoadDataCategorias.OnPostExecuteListener() {

						@Override
						public void onPostExecute(PieData d) {
							// Runs on the UI thread once the background query finishes; the center
							// total is the sum of the category slices.
							mChart.setData(d);
							if (!App.isHaveCategoryResources()) {
								mChart.setDrawCenterText(true);
								mChart.setCenterText("Total\n"
										+ App.getCurrencyNumberFormat().format(
												mChart.getYValueSum()));
							}

							mChart.highlightValues(null);
							mChart.invalidate();

						}
					});
			oLoadDataCategorias.execute();
		} catch (Exception e) {

		}

		return Title + "_" + titleLegend.replace('/', '_');
	}

	/**
	 * Synchronous counterpart of the Categorias pie for TipoGanho. It lists types with the
	 * caller's Filtro, keeps those with a non-zero total, cuts names to 10 characters, and always
	 * shows the slice sum as center text.
	 */
	private String setPieChartTypeGains(Filtro oFiltro, PieChart mChart) {
		mChart.setDrawCenterText(false);
		totalCategorias = 0;

		String Title = App.getResourceString(R.string.demonstracao);
		Title += " " + App.getResourceString(R.string.tipos_ganhos);

		TiposGanho oTiposGanho = new TiposGanho();

		List<TipoGanho> tipoGanhoList = oTiposGanho.Listar(oFiltro);
		oTiposGanho.Dispose();

		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> entryes = new ArrayList<Entry>();
		int index = 0;

		// Zero totals are skipped and index only grows for kept types, keeping labels and entries
		// aligned.
		for (TipoGanho tipoGanho : tipoGanhoList) {
			if (tipoGanho.getTotal() != 0.0) {
				String descricao = tipoGanho.getNome();
				if (descricao.length() > 10) {
					descricao = descricao.substring(0, 10);
				}

				xVals.add(descricao);
				entryes.add(new Entry((float) tipoGanho.getTotal(), index));
				index++;
			}
		}

		mChart.setDescription(Title);

		String titleLegend = App.getResourceString(R.string.entre_inicio) + "  "
				+ App.dtFormatMediumNone.format(oFiltro.getInicio()) + "  "
				+ App.getResourceString(R.string.e) + "  "
				+ App.dtFormatMediumNone.format(oFiltro.getFim());

		PieDataSet ds1 = new PieDataSet(entryes, titleLegend);

		ds1.setColors(ColorTemplate.COLORFUL_COLORS);
		PieData d = new PieData(xVals, ds1);

		mChart.setData(d);
		// Turned off at the start and back on once data is set, so the center total always
		// reflects the new data.
		mChart.setDrawCenterText(true);
		mChart.setCenterText("Total\n"
				+ App.getCurrencyNumberFormat().format(mChart.getYValueSum()));

		mChart.highlightValues(null);
		mChart.invalidate();

		return Title + "_" + titleLegend.replace('/', '_');
	}

	/**
	 * Grouped bar chart with twelve monthly Ganhos and Gastos pairs for the year. Both data sets
	 * share x indexes 0 to 11, so each month's two bars sit side by side. Returns the description
	 * title.
	 */
	public String setBarChartGastosGanhos(int year, BarChart mChart) {
		java.util.ArrayList<String> xVals = new java.util.ArrayList<String>();
		java.util.ArrayList<BarEntry> yValsGastos = new java.util.ArrayList<BarEntry>();
		java.util.ArrayList<BarEntry> yValsGanhos = new java.util.ArrayList<BarEntry>();

		// getValuesToYear returns Ganhos at position 0 and Gastos at position 1, each an array of
		// 12 monthly totals.
		List<double[]> values = getValuesToYear(year);
		double[] ganhos = values.get(0);
		double[] gastos = values.get(1);

		SimpleDateFormat filtroDataFormat = new SimpleDateFormat("MMMM");
		// Loop index i is the zero-based month, so new LocalDate(year, i + 1, 1) is the first day
		// of that month. Labels are the full month name in the default locale, upper-cased.
		for (int i = 0; i < ganhos.length; i++) {
			LocalDate date = new LocalDate(year, (i + 1), 1);

			xVals.add(filtroDataFormat.format(date.toDate()).toUpperCase());
			yValsGanhos.add(new BarEntry((float) ganhos[i], i));
			yValsGastos.add(new BarEntry((float) gastos[i], i));
		}

		// Ganhos bars are drawn in the green_400 resource color and Gastos bars in red_500.
		BarDataSet set1 = new BarDataSet(yValsGanhos,
				App.getResourceString(R.string.ganhos));
		set1.setColor(getContext().getResources().getColor(R.color.green_400));

		BarDataSet set2 = new BarDataSet(yValsGastos,
				App.getResourceString(R.string.gastos));

		set2.setColor(getContext().getResources().getColor(R.color.red_500));

		java.util.ArrayList<BarDataSet> dataSetsArray = new java.util.ArrayList<BarDataSet>();
		dataSetsArray.add(set1);
		dataSetsArray.add(set2);

		String title = App.getResourceString(R.string.ganhos) + "  "
				+ App.getResourceString(R.string.e) + " "
				+ App.getResourceString(R.string.gastos) + "  "
				+ App.getResourceString(R.string.em) + "  " + year;

		mChart.setDescription(title);

		BarData dataSets = new BarData(xVals, dataSetsArray);

		mChart.setData(dataSets);
		mChart.invalidate();
		return title;
	}

	/**
	 * Single-series bar chart of one Categoria's monthly totals across the year, drawn in the
	 * category's own color and labelled with its name.
	 */
	public String setBarChartCategorias(Categoria categoria, int year, BarChart mChart) {
		java.util.ArrayList<String> xVals = new java.util.ArrayList<String>();

		SimpleDateFormat filtroDataFormat = new SimpleDateFormat("MMMM");
		// Twelve month labels for x indexes 0 to 11, matching the twelve entries from
		// getValuesToYearCategoriesBar.
		for (int i = 0; i < 12; i++) {
			LocalDate date = new LocalDate(year, (i + 1), 1);
			xVals.add(filtroDataFormat.format(date.toDate()).toUpperCase());
		}

		BarDataSet set1 = new BarDataSet(
				getValuesToYearCategoriesBar(year, categoria.getId()),
				categoria.getNome());

		set1.setColor(categoria.getColor());

		java.util.ArrayList<BarDataSet> dataSetsArray = new java.util.ArrayList<BarDataSet>();
		dataSetsArray.add(set1);

		String title = categoria.getNome() + "  "
				+ App.getResourceString(R.string.em) + "  " + year;

		mChart.setDescription(title);

		BarData dataSets = new BarData(xVals, dataSetsArray);

		mChart.setData(dataSets);
		mChart.invalidate();
		return title;
	}

	/**
	 * Same as the Categorias bar chart, but for one TipoGanho with its own monthly totals, color
	 * and name.
	 */
	public String setBarChartTypeGains(TipoGanho tipoGanho, int year, BarChart mChart) {
		java.util.ArrayList<String> xVals = new java.util.ArrayList<String>();

		SimpleDateFormat filtroDataFormat = new SimpleDateFormat("MMMM");
		for (int i = 0; i < 12; i++) {
			LocalDate date = new LocalDate(year, (i + 1), 1);
			xVals.add(filtroDataFormat.format(date.toDate()).toUpperCase());
		}

		BarDataSet set1 = new BarDataSet(
				getValuesToYearTypeGainsBar(year, tipoGanho.getId()),
				tipoGanho.getNome());

		set1.setColor(tipoGanho.getColor());

		java.util.ArrayList<BarDataSet> dataSetsArray = new java.util.ArrayList<BarDataSet>();
		dataSetsArray.add(set1);

		String title = tipoGanho.getNome() + "  "
				+ App.getResourceString(R.string.em) + "  " + year;

		mChart.setDescription(title);

		BarData dataSets = new BarData(xVals, dataSetsArray);

		mChart.setData(dataSets);
		mChart.invalidate();
		return title;
	}

	/**
	 * Line chart of twelve monthly Ganhos and Gastos totals for the year, built from the same
	 * arrays as the bar chart version.
	 */
	public String setLineChartGastosGanhos(int year, LineChart mChart) {
		java.util.ArrayList<String> xVals = new java.util.ArrayList<String>();
		java.util.ArrayList<Entry> yValsGastos = new java.util.ArrayList<Entry>();
		java.util.ArrayList<Entry> yValsGanhos = new java.util.ArrayList<Entry>();

		List<double[]> values = getValuesToYear(year);
		double[] ganhos = values.get(0);
		double[] gastos = values.get(1);

		SimpleDateFormat filtroDataFormat = new SimpleDateFormat("MMMM");
		for (int i = 0; i < ganhos.length; i++) {
			LocalDate date = new LocalDate(year, (i + 1), 1);
			xVals.add(filtroDataFormat.format(date.toDate()).toUpperCase());
			yValsGanhos.add(new Entry((float) ganhos[i], i));
			yValsGastos.add(new Entry((float) gastos[i], i));
		}

		LineDataSet set1 = new LineDataSet(yValsGanhos,
				App.getResourceString(R.string.ganhos));

		int colotSet1 = getContext().getResources().getColor(R.color.green_400);
		set1.setFillColor(colotSet1);
		// The KEY_PREENCHER_LINE preference (default false) switches both series together: when
		// true, lines are filled and straight; when false, they are cubic and unfilled.
		set1.setDrawCubic(!App.getBooleanPreferenceByDefault("KEY_PREENCHER_LINE", false));
		set1.setDrawFilled(App.getBooleanPreferenceByDefault("KEY_PREENCHER_LINE", false));
		set1.setColor(colotSet1);
		set1.setLineWidth(1.5f);
		set1.setCircleSize(3f);
		set1.setCircleColor(colotSet1);

		LineDataSet set2 = new LineDataSet(yValsGastos,
				App.getResourceString(R.string.gastos));

		int colotSet2 = getContext().getResources().getColor(R.color.red_500);
		set2.setFillColor(colotSet2);
		// Reads the same preference as the Ganhos series, so both series always share one style.
		set2.setDrawCubic(!App.getBooleanPreferenceByDefault("KEY_PREENCHER_LINE", false));
		set2.setDrawFilled(App.getBooleanPreferenceByDefault("KEY_PREENCHER_LINE", false));
		set2.setColor(colotSet2);
		set2.setLineWidth(1.5f);
		set2.setCircleSize(3f);
		set2.setCircleColor(colotSet2);

		java.util.ArrayList<LineDataSet> dataSetsArray = new java.util.ArrayList<LineDataSet>();
		dataSetsArray.add(set1);
		dataSetsArray.add(set2);

		String title = App.getResourceString(R.string.ganhos) + "  "
				+ App.getResourceString(R.string.e) + " "
				+ App.getResourceString(R.string.gastos) + "  "
				+ App.getResourceString(R.string.em) + "  " + year;

		mChart.setDescription(title);

		LineData dataSets = new LineData(xVals, dataSetsArray);

		mChart.setData(dataSets);
		mChart.invalidate();

		return title;
	}

	/**
	 * Line chart of one Categoria's monthly totals for the year. It is always cubic, filled only
	 * when KEY_PREENCHER_LINE is true, and colored with the category color.
	 */
	public String setLinerChartCategorias(Categoria categoria, int year, LineChart mChart) {
		java.util.ArrayList<String> xVals = new java.util.ArrayList<String>();

		SimpleDateFormat filtroDataFormat = new SimpleDateFormat("MMMM");
		for (int i = 0; i < 12; i++) {
			LocalDate date = new LocalDate(year, (i + 1), 1);
			xVals.add(filtroDataFormat.format(date.toDate()).toUpperCase());
		}

		LineDataSet set1 = new LineDataSet(getValuesToYearCategories(year,
				categoria.getId()), categoria.getNome());

		int colotSet1 = categoria.getColor();
		set1.setDrawCubic(true);
		set1.setDrawFilled(App.getBooleanPreferenceByDefault("KEY_PREENCHER_LINE", false));
		set1.setColor(colotSet1);
		set1.setLineWidth(1.5f);
		set1.setCircleSize(3f);
		set1.setCircleColor(colotSet1);

		java.util.ArrayList<LineDataSet> dataSetsArray = new java.util.ArrayList<LineDataSet>();
		dataSetsArray.add(set1);

		LineData data = new LineData(xVals, dataSetsArray);
		mChart.setData(data);

		String title = categoria.getNome() + "  "
				+ App.getResourceString(R.string.em) + "  " + year;

		mChart.setDescription(title);
		mChart.invalidate();

		return title;
	}

	/**
	 * Same as the Categorias line chart, but for one TipoGanho.
	 */
	public String setLinerChartTypeGains(TipoGanho tipoGanho, int year, LineChart mChart) {
		java.util.ArrayList<String> xVals = new java.util.ArrayList<String>();

		SimpleDateFormat filtroDataFormat = new SimpleDateFormat("MMMM");
		for (int i = 0; i < 12; i++) {
			LocalDate date = new LocalDate(year, (i + 1), 1);
			xVals.add(filtroDataFormat.format(date.toDate()).toUpperCase());
		}

		LineDataSet set1 = new LineDataSet(getValuesToYearTypeGains(year,
				tipoGanho.getId()), tipoGanho.getNome());

		int colotSet1 = tipoGanho.getColor();
		set1.setDrawCubic(true);
		set1.setDrawFilled(App.getBooleanPreferenceByDefault("KEY_PREENCHER_LINE", false));
		set1.setColor(colotSet1);
		set1.setLineWidth(1.5f);
		set1.setCircleSize(3f);
		set1.setCircleColor(colotSet1);

		java.util.ArrayList<LineDataSet> dataSetsArray = new java.util.ArrayList<LineDataSet>();
		dataSetsArray.add(set1);

		LineData data = new LineData(xVals, dataSetsArray);
		mChart.setData(data);

		String title = tipoGanho.getNome() + "  "
				+ App.getResourceString(R.string.em) + "  " + year;

		mChart.setDescription(title);
		mChart.invalidate();

		return title;
	}

	/**
	 * Daily Gastos line for the month of date. Entries use the day of the month as x, and the
	 * legend, not the description, carries the month and year; the description and the returned
	 * title are both empty.
	 */
	public String setLinerChartMonthGastos(LocalDate date, LineChart mChart) {
		java.util.ArrayList<String> xVals = new java.util.ArrayList<String>();

		// Entry x values start at the day getValuesToMonthGastos begins on, not at 0.
		ArrayList<Entry> xValues = getValuesToMonthGastos(date);

		SimpleDateFormat filtroDataFormat = new SimpleDateFormat("MMMM/yyyy");

		// Writes labels "0" to "n" for n entries, one more than there are entries. When the first
		// entry is day 1 of a 30-day month, entries use x = 1 to 30 and the labels cover x = 0 to
		// 30, so the last day still has a label.
		for (int i = 0; i < xValues.size() + 1; i++) {
			xVals.add("" + i);
		}

		String legend = App.getResourceString(R.string.gastos) + "  "
				+ App.getResourceString(R.string.em) + "  "
				+ filtroDataFormat.format(date.toDate()).toUpperCase();

		LineDataSet set1 = new LineDataSet(xValues, legend);

		int colotSet1 = getContext().getResources().getColor(
				R.color.vermelho2_flat);
		set1.setColor(colotSet1);
		set1.setLineWidth(2.0f);
		set1.setCircleSize(2f);
		set1.setFillColor(colotSet1);
		// This month chart reads its own preference key, which defaults to filled, unlike the
		// yearly charts.
		set1.setDrawFilled(App.getBooleanPreferenceByDefault("KEY_PREENCHER_LINE_MONTH", true));
		set1.setDrawCubic(true);
		set1.setCircleColor(colotSet1);

		java.util.ArrayList<LineDataSet> dataSetsArray = new java.util.ArrayList<LineDataSet>();
		dataSetsArray.add(set1);

		LineData data = new LineData(xVals, dataSetsArray);
		mChart.setData(data);

		String title = "";

		mChart.setDescription(title);
		mChart.invalidate();

		return title;
	}

	/**
	 * Returns two 12-element arrays: Ganhos monthly totals first, then Gastos. Both DAOs are
	 * disposed once the loop finishes.
	 */
	public static List<double[]> getValuesToYear(int year) {
		List<double[]> values = new java.util.ArrayList<double[]>();
		LocalDate ano = new LocalDate(year, 1, 1);

		Ganhos oGanhos = new Ganhos();
		Gastos oGastos = new Gastos();

		// Position in both arrays for the current month, moving from 0 to 11 together with ano.
		int wich = 0;
		double ganhos[] = new double[12];
		double gastos[] = new double[12];

		double maxY = Double.MIN_VALUE;
		double minY = 0;

		// Starts on 1 January and steps one month at a time until the year changes, so there are
		// exactly twelve passes and wich never goes past 11.
		for (; ano.getYear() < year + 1; ano = ano.plusMonths(1)) {
			Date data = ano.toDate();
			ganhos[wich] = oGanhos.getTotalOfMonth(data);
			gastos[wich] = oGastos.getTotalOfMonth(data);

			if (ganhos[wich] < minY) {
				minY = ganhos[wich];
			}

			if (gastos[wich] < minY) {
				minY = gastos[wich];
			}

			if (ganhos[wich] > maxY) {
				maxY = ganhos[wich];
			}

			if (gastos[wich] > maxY) {
				maxY = gastos[wich];
			}

			wich++;
		}

		oGanhos.Dispose();
		oGastos.Dispose();

		values.add(ganhos);
		values.add(gastos);

		return values;
	}

	/**
	 * Returns one entry per day from the day DateUtils.adaptarData gives through the last day of
	 * that month, with x set to the day of the month. Each day's value comes from
	 * Gastos.getTotalDiaEspecifico, and every value is logged.
	 */
	public static ArrayList<Entry> getValuesToMonthGastos(LocalDate data) {
		ArrayList<Entry> list = new ArrayList<Entry>();
		Gastos gastos = new Gastos();

		LocalDate inicio = DateUtils.adaptarData(data, 1);

		LocalDateTime ultimoDia = DateUtils.getEndOfMonth(inicio.toDate());
		// The upper bound is the last day of the month plus one, so the last day is included; for
		// a 31-day month starting on day 1 the loop runs 31 times.
		for (int i = inicio.getDayOfMonth(); i < ultimoDia.getDayOfMonth() + 1; i++) {
			double valor = gastos.getTotalDiaEspecifico(inicio.toDate(), null,
					true, true, false);
			
			Log.d("getValuesToMonthGastos", "Dia: "+inicio.getDayOfMonth() + "  Valr: "+ valor);
			
			// i and inicio move in step, so the entry's x always equals the day of inicio used for
			// the query.
			list.add(new Entry((float) valor, i));

			inicio = inicio.plusDays(1);
		}

		return list;
	}

	/**
	 * Twelve Line entries, x 0 to 11, holding the Categoria's total for each month of year, read
	 * from the first day of each month.
	 */
	public static ArrayList<Entry> getValuesToYearCategories(int year,
			long idCategoria) {
		ArrayList<Entry> list = new ArrayList<Entry>();
		Categorias categorias = new Categorias();
		LocalDate localDate = new LocalDate(year, 1, 1);

		for (int i = 0; i < 12; i++) {
			list.add(new Entry((float) categorias.getTotalOfMonth(idCategoria,
					localDate.toDate()), i));

			localDate = localDate.plusMonths(1);
		}

		categorias.Dispose();

		return list;
	}

	/**
	 * Same monthly Categoria totals as getValuesToYearCategories, but as BarEntry for the bar
	 * chart.
	 */
	public static ArrayList<BarEntry> getValuesToYearCategoriesBar(int year,
			long idCategoria) {
		ArrayList<BarEntry> list = new ArrayList<BarEntry>();
		Categorias categorias = new Categorias();
		LocalDate localDate = new LocalDate(year, 1, 1);

		for (int i = 0; i < 12; i++) {
			list.add(new BarEntry((float) categorias.getTotalOfMonth(
					idCategoria, localDate.toDate()), i));

			localDate = localDate.plusMonths(1);
		}

		categorias.Dispose();

		return list;
	}

	/**
	 * Twelve monthly totals for one TipoGanho, x 0 to 11, as Line entries.
	 */
	public static ArrayList<Entry> getValuesToYearTypeGains(int year,
			long idTypeGain) {
		ArrayList<Entry> list = new ArrayList<Entry>();
		TiposGanho tiposGanho = new TiposGanho();
		LocalDate localDate = new LocalDate(year, 1, 1);

		for (int i = 0; i < 12; i++) {
			list.add(new Entry((float) tiposGanho.getTotalOfMonth(idTypeGain,
					localDate.toDate()), i));

			localDate = localDate.plusMonths(1);
		}

		tiposGanho.Dispose();

		return list;
	}

	/**
	 * Same monthly TipoGanho totals as getValuesToYearTypeGains, but as BarEntry for the bar
	 * chart.
	 */
	public static ArrayList<BarEntry> getValuesToYearTypeGainsBar(int year,
			long idTypeGain) {
		ArrayList<BarEntry> list = new ArrayList<BarEntry>();
		TiposGanho tiposGanho = new TiposGanho();
		LocalDate localDate = new LocalDate(year, 1, 1);

		for (int i = 0; i < 12; i++) {
			list.add(new BarEntry((float) tiposGanho.getTotalOfMonth(
					idTypeGain, localDate.toDate()), i));

			localDate = localDate.plusMonths(1);
		}

		tiposGanho.Dispose();

		return list;
	}

	/**
	 * Used by the chart builders to read color resources.
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Created in the constructor and shared with the inner LoadData task; LoadDataCategorias uses
	 * its own dialog instead.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Chart kinds setPieChart understands; Ganhos is the value that reaches its final else branch.
	 */
	public enum ChartType {
		Gastos, Ganhos, GastosGanhos, Categorias, TipoGanhos
	}
}
