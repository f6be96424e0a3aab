/*
 * Full-screen line chart that starts with an empty series over a fixed grid, with an
 * OnDrawListener attached; grid width and vertical range come from intent extras. Each display
 * toggle in the options menu is a boolean preference, read when the chart and series are built and
 * when the menu is created, so check marks and drawing agree. Clearing rebuilds the series from
 * those same preferences, and saving writes the chart image and may upload it to Drive.
 */
package cicero.minhasfinancas.activity;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.drive.SendFileToDriveAsyncTask;
import cicero.minhasfinancas.util.dialog.ShowTip;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.interfaces.OnDrawListener;

import java.io.File;
import java.util.ArrayList;

public class ActCreateChart extends AppCompatActivity implements
		OnChartValueSelectedListener, OnDrawListener {

	private LineChart mChart;
	private Menu menu;
	/**
	 * Preference keys for the menu toggles; each is also read with its default when the chart or
	 * series is built.
	 */
	private final String KEY_MOSTRAR_VALOES = "KEY_MOSTRAR_VALOES_DRAW";
	private final String KEY_ZOOM_APROXIMACAO = "KEY_ZOOM_APROXIMACAO_LINE_DRAW";
	private final String KEY_PREENCHER = "KEY_PREENCHER_LINE_DRAW";
	private final String KEY_PONTILHAR = "KEY_PONTILHAR_LINE_DRAW";
	private final String KEY_MOSTRAR_CIRCULOS = "KEY_MOSTRAR_CIRCULOS_LINE_DRAW";
	private String description = "";
	/**
	 * Current series; replaced on each rebuild, so the fill and circle toggles act on the set now
	 * shown.
	 */
	private LineDataSet mSet;
	/**
	 * Label count and y range used when the extras are missing or not numeric.
	 */
	private int X = 30, Y1 = -40, Y2 = 40;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.act_create_chart);


		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ShowTip.showTip(this, R.drawable.ic_tip_criar_grafico, true,
				R.string.criar_grafico, R.string.tip_criar_grafico,
				"TIP_CRIAR_GRAFICO");

		mChart = (LineChart) findViewById(R.id.chart1);
		mChart.setOnChartValueSelectedListener(this);
		mChart.setOnDrawListener(this);
		mChart.setDragEnabled(true);

		description = getIntent().getStringExtra("desc");

		try {
			// A failed parse ends the block, so earlier values stay: with X "12" and no Y1 extra,
			// X becomes 12 while Y1 and Y2 keep -40 and 40.
			X = Integer.parseInt(getIntent().getStringExtra("X"));
			Y1 = Integer.parseInt(getIntent().getStringExtra("Y1"));
			Y2 = Integer.parseInt(getIntent().getStringExtra("Y2"));
		} catch (Exception e) {
		}

		mChart.setDescription(description);
		mChart.setDrawLegend(false);

		initWithDummyData(X, Y1, Y2, false);

		// enable / disable drag gesture
		mChart.setDragEnabled(true);

		mChart.setPinchZoom(App.getBooleanPreferenceByDefault(KEY_ZOOM_APROXIMACAO, false));

		mChart.setDrawYValues(App.getBooleanPreferenceByDefault(KEY_MOSTRAR_VALOES, true));
	}

	/**
	 * Builds x labels from "0" to X-1 (X of 30 gives "0" to "29") and an empty series, and
	 * installs them as new chart data; with limpar set, the y range is reset before the given
	 * range is applied again, which is how clearing wipes drawn points.
	 */
	private void initWithDummyData(int X, int Y1, int Y2, boolean limpar) {

		ArrayList<String> xVals = new ArrayList<String>();

		for (int i = 0; i < X; i++) {
			xVals.add((i) + "");
		}

		if (limpar)
			mChart.resetYRange(true);

		mChart.setYRange(Y1, Y2, true);

		ArrayList<Entry> yVals = new ArrayList<Entry>();

		LineDataSet set1 = new LineDataSet(yVals, "Serie");
		// Fill and circle settings come from preferences, so a cleared chart keeps the current
		// choices.
		set1.setDrawFilled(App.getBooleanPreferenceByDefault(KEY_PREENCHER, false));
		set1.setDrawCircles(App.getBooleanPreferenceByDefault(KEY_MOSTRAR_CIRCULOS, true));
		mSet = set1;
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();

		dataSets.add(set1);
		LineData data = new LineData(xVals, dataSets);
		mChart.setData(data);
		mChart.invalidate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.grafico_linhas, menu);

		menu.findItem(R.id.mostrar_valores).setChecked(
				App.getBooleanPreferenceByDefault(KEY_MOSTRAR_VALOES, true));

		menu.findItem(R.id.zoom_aproximacao).setChecked(
				App.getBooleanPreferenceByDefault(KEY_ZOOM_APROXIMACAO, false));
		
		menu.findItem(R.id.preencher).setChecked(
				App.getBooleanPreferenceByDefault(KEY_PREENCHER, false));
		
		menu.findItem(R.id.circulos).setChecked(
				App.getBooleanPreferenceByDefault(KEY_MOSTRAR_CIRCULOS, true));
		
		// Hidden because onOptionsItemSelected handles none of these items.
		menu.findItem(R.id.ano).setVisible(false);
		menu.findItem(R.id.ganhos_e_gastos).setVisible(false);
		menu.findItem(R.id.categoria).setVisible(false);
		
		this.menu = menu;
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean returnValue = true;

		switch (item.getItemId()) {
		
		case android.R.id.home:
			finish();
			break;

		// Mostra os valores
		case R.id.mostrar_valores:

			// Each toggle flips the check mark, saves it, applies it to the chart or series, then
			// redraws.
			item.setChecked(item.isChecked() ? false : true);

			App.setBooleanPreferenceByDefault(KEY_MOSTRAR_VALOES, item.isChecked());

			mChart.setDrawYValues(item.isChecked());
			mChart.invalidate();

			break;

		// Aproximação
		case R.id.zoom_aproximacao:

			item.setChecked(item.isChecked() ? false : true);

			App.setBooleanPreferenceByDefault(KEY_ZOOM_APROXIMACAO, item.isChecked());

			mChart.setPinchZoom(item.isChecked());
			mChart.invalidate();

			break;

		// Preencher abaixo da curva
		case R.id.preencher:

			item.setChecked(item.isChecked() ? false : true);

			App.setBooleanPreferenceByDefault(KEY_PREENCHER, item.isChecked());

			mSet.setDrawFilled(item.isChecked());

			mChart.invalidate();
			break;
			
		// Círculos
		case R.id.circulos:

			item.setChecked(item.isChecked() ? false : true);

			App.setBooleanPreferenceByDefault(KEY_MOSTRAR_CIRCULOS, item.isChecked());

			mSet.setDrawCircles(item.isChecked());

			mChart.invalidate();
			break;
			
		// Salvar gráfico	
		case R.id.salvar_galeria:
			try {
				// Saves under a folder built from the app name and the charts string, with the
				// chart description as the name.
				String pathImages = "/" + getString(R.string.app_name) + "/"
						+ getString(R.string.graficos);
				mChart.saveToPath(description, pathImages,
						new Chart.OnSaveCompletedListener() {

							@Override
							public void onSaveCompleted(File file) {
								
								// Upload runs only in the save callback and while the sync
								// preference is on, which defaults to true.
								if (Preferencias.getBooleanPreference("CHK_SYNC_IMAGES_CHARTS_DRIVE", true)) {
									SendFileToDriveAsyncTask sendFileToDriveAsyncTask = new SendFileToDriveAsyncTask(ActCreateChart.this);
									
									SendFileToDriveAsyncTask.FileDrive fileDrive = sendFileToDriveAsyncTask.new FileDrive();
									fileDrive.setFile(file);
									
									fileDrive.setTipoPasta(4); //Pasta gráficos
									
									sendFileToDriveAsyncTask.execute(fileDrive);
								}
								
							}
						});

				// Shown as soon as saveToPath returns without throwing, separate from the
				// callback.
				App.showAppMsg(this, getString(R.string.grafico_salvo_sdcard),
						Style.INFO);

			} catch (Exception e) {
				App.showAppMsg(this, getString(R.string.grafico_salvo_sdcard_erro),
						Style.ALERT);

			}
			break;
			
		// Limpar gráfico
		case R.id.limpar:
			try {
				
				// Clearing reuses the size and range taken from the extras.
				initWithDummyData(X, Y1, Y2, true);
			} catch (Exception e) {

				App.showAppMsg(this, getString(R.string.erro_limpar),
						Style.ALERT);
			}
			break;

		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}

		return returnValue;
	}

	/**
	 * Selection and per-entry draw callbacks are left empty.
	 */
	@Override
	public void onValueSelected(Entry e, int dataSetIndex) {

	}

	@Override
	public void onNothingSelected() {

	}

	@Override
	public void onEntryAdded(Entry entry) {

	}

	@Override
	public void onEntryMoved(Entry e) {

	}

	@Override
	public void onDrawFinished(DataSet dataSet) {
		// Refreshes legend data and offsets after a drawn series is finished.
		mChart.prepareLegend();
		mChart.calculateLegendOffsets();
	}
}
