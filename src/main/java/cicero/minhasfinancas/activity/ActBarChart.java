/*
 * Shows a full-screen yearly bar chart in one of three modes: earnings and expenses together, a
 * single Categoria, or a single TipoGanho. The two selection fields hold the mode, and every
 * change ends in setBarChartData, which picks the matching ChartUtil method and keeps the returned
 * title. That title becomes the file name when the chart is saved. The chosen year and the
 * show-values and pinch-zoom toggles are stored in App preferences and applied again on the next
 * launch. Category and earning-type choices come back from list activities through
 * onActivityResult.
 */
package cicero.minhasfinancas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.chart.ChartUtil;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.drive.SendFileToDriveAsyncTask;
import cicero.minhasfinancas.entity.Categoria;
import cicero.minhasfinancas.entity.TipoGanho;
import cicero.minhasfinancas.views.numberpicker.NumberPickerBuilder;
import cicero.minhasfinancas.views.numberpicker.NumberPickerDialogFragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.io.File;

import org.joda.time.LocalDate;

public class ActBarChart extends ActBase {
	/**
	 * Assigned in iniBarChart, which must run before the first setBarChartData call because that
	 * call draws into this view.
	 */
	private BarChart mChart;
	/**
	 * Read with a default of true both here in the menu and in iniBarChart; the two defaults must
	 * match or the checkbox and the chart disagree on first run.
	 */
	private final String KEY_MOSTRAR_VALOES = "KEY_MOSTRAR_VALOES";
	private final String KEY_ZOOM_APROXIMACAO = "KEY_ZOOM_APROXIMACAO";
	private final String KEY_CURRENT_YEAR = "KEY_CURRENT_YEAR";
	/**
	 * Captured in onCreateOptionsMenu; onActivityResult and the earnings-and-expenses item rely on
	 * it already being set.
	 */
	private Menu menu;
	private LocalDate data;
	private final int REQUEST_SELECT_CATEGORY = 1;
	private final int REQUEST_SELECT_TYPE_GAIN = 2;
	/**
	 * At most one of these two fields is non-null; both null selects the earnings-and-expenses
	 * chart.
	 */
	private Categoria categoriaSelecionada = null;
	private TipoGanho tipoGanhoSelecionado = null;
	/**
	 * Holds the title returned by ChartUtil and is used as the saved image's file name.
	 */
	private String currentTitle = "";
	/**
	 * Replaced in onCreate by the stored year, or by the current year if none is stored.
	 */
	private int currentYear = 2014;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.act_barchart);
		
		data = LocalDate.now();
		// For example, on a first run in 2024 with nothing stored, currentYear becomes 2024.
		currentYear = App.getIntPreferenceByDefault(KEY_CURRENT_YEAR, data.getYear());
		
		iniBarChart();
		
		// Both filters are still null here, so the first chart always shows earnings and expenses
		// together.
		setBarChartData(currentYear);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A resultCode of 0 is RESULT_CANCELED, so backing out of the list, or a result without an
		// Intent, leaves the current mode unchanged. The parameter named data hides the LocalDate
		// field.
		if (resultCode != 0 && data != null) {
			if (requestCode == REQUEST_SELECT_CATEGORY) {
				// The other filter is cleared so that setBarChartData's dispatch lands on the
				// category branch.
				tipoGanhoSelecionado = null;
				categoriaSelecionada = (Categoria) data.getExtras().get("categoria"); 
				
				menu.findItem(R.id.ganhos_e_gastos).setChecked(false);
				menu.findItem(R.id.categoria).setChecked(true);
				menu.findItem(R.id.tipo_ganho).setChecked(false);
				
				setBarChartData(currentYear);
			} else if (requestCode == REQUEST_SELECT_TYPE_GAIN) {
				// This mirrors the category branch: clearing the category makes the earning-type
				// branch win.
				categoriaSelecionada = null;
				tipoGanhoSelecionado = (TipoGanho) data.getExtras().get("tipo");
					
				menu.findItem(R.id.ganhos_e_gastos).setChecked(false);
				menu.findItem(R.id.categoria).setChecked(false);
				menu.findItem(R.id.tipo_ganho).setChecked(true);
				
				setBarChartData(currentYear);
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.grafico_barras, menu);
		this.menu = menu;
		menu.findItem(R.id.mostrar_valores).setChecked(App.getBooleanPreferenceByDefault(KEY_MOSTRAR_VALOES, true));
		menu.findItem(R.id.zoom_aproximacao).setChecked(App.getBooleanPreferenceByDefault(KEY_ZOOM_APROXIMACAO, false));
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.ano:
        	// The picker is limited to whole years from 1900 to 2100, with the sign and decimal
        	// keys hidden.
        	NumberPickerBuilder npb = new NumberPickerBuilder()
    		.setFragmentManager(getSupportFragmentManager())
    		.setStyleResId(R.style.BetterPickersDialogFragment_Light)
    		.setPlusMinusVisibility(View.INVISIBLE)
    		.setMinNumber(1900)
    		.setMaxNumber(2100)
    		.setLabelText(getString(R.string.ano))
    		.setDecimalVisibility(View.INVISIBLE)
    		.addNumberPickerDialogHandler(new NumberPickerDialogFragment.NumberPickerDialogHandler() {
    			@Override
    			public void onDialogNumberSet(int reference, int number,
    					double decimal, boolean isNegative, double fullNumber) {
    				currentYear = number;
    				// The year is persisted so the next onCreate opens on the same year.
    				App.setIntPreferenceByDefault(KEY_CURRENT_YEAR, currentYear);
    				
    				setBarChartData(currentYear);
    			}
    		});
    		
			npb.show();
			break;
		case R.id.ganhos_e_gastos:
			// Tapping the item while it is already checked does nothing. Otherwise it clears both
			// filters and redraws.
			if (! item.isChecked()) {
				menu.findItem(R.id.categoria).setChecked(false);
				menu.findItem(R.id.tipo_ganho).setChecked(false);
				
				categoriaSelecionada = null;
				tipoGanhoSelecionado = null;
						
				item.setChecked(true);
				setBarChartData(currentYear);
			}
			break;
		case R.id.categoria:
			Intent intent = new Intent(this, ActCategoriasListagem.class);
			// The chosen Categoria comes back in the result Intent under the "categoria" key and
			// is handled under REQUEST_SELECT_CATEGORY.
			intent.putExtra("IS_MENU_CHART", true);
			intent.putExtra("APENAS_UMA", true);
			startActivityForResult(intent, REQUEST_SELECT_CATEGORY);
			break;
		case R.id.tipo_ganho:
			Intent intent_tipo = new Intent(this, ActTiposGanhoListagem.class);
			intent_tipo.putExtra("IS_MENU_CHART", true);
			startActivityForResult(intent_tipo, REQUEST_SELECT_TYPE_GAIN);
			break;
		case R.id.mostrar_valores:
			// Checkable menu items are not toggled by Android itself, so the state is flipped
			// here, stored, and then applied to the chart.
			item.setChecked(! item.isChecked() ? true : false);
			App.setBooleanPreferenceByDefault(KEY_MOSTRAR_VALOES, item.isChecked());
			
			mChart.setDrawYValues(item.isChecked());
			mChart.invalidate();
			break;
		case R.id.zoom_aproximacao:
			item.setChecked(! item.isChecked() ? true : false);
			App.setBooleanPreferenceByDefault(KEY_ZOOM_APROXIMACAO, item.isChecked());
			
			mChart.setPinchZoom(item.isChecked());
			mChart.invalidate();
			break;
		case R.id.salvar_galeria:
			try {
				// The folder is built from the app name and the charts string, and currentTitle
				// supplies the file name.
				String path = "/" + getString(R.string.app_name) + "/" + getString(R.string.graficos);
				mChart.saveToPath(currentTitle, path, new Chart.OnSaveCompletedListener() {

		            @Override
		            public void onSaveCompleted(final File file) {
		            	// The upload only runs when the preference is on (default true); the saved
		            	// file is opened either way.
		            	if (file != null && file.exists()) {
		            		if (Preferencias.getBooleanPreference("CHK_SYNC_IMAGES_CHARTS_DRIVE", true)) {
		            			SendFileToDriveAsyncTask sendFileToDriveAsyncTask = new SendFileToDriveAsyncTask(ActBarChart.this);
		            			SendFileToDriveAsyncTask.FileDrive fileDrive = sendFileToDriveAsyncTask.new FileDrive();
		            			fileDrive.setFile(file);
		            			fileDrive.setTipoPasta(4);
		            			sendFileToDriveAsyncTask.execute(fileDrive);
		            		}
		            		
		            		App.launchIntentOpenFile(ActBarChart.this, file);
		            	}
		            }
		        });
				
				// This message is shown as soon as saveToPath returns without throwing.
				App.showAppMsg(this, getString(R.string.grafico_salvo_sdcard), Style.INFO);
			} catch (Exception e) {
				App.showAppMsg(this, getString(R.string.grafico_salvo_sdcard_erro), Style.ALERT);
			}
			break;
		case android.R.id.home:
			finish();
			break;
			
		default:
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	private void iniBarChart() {
		mChart = (BarChart) findViewById(R.id.chart1);
		// Starts from the same stored preferences that the menu checkboxes display.
		mChart.setDrawYValues(App.getBooleanPreferenceByDefault(KEY_MOSTRAR_VALOES, true));
		mChart.setDrawBarShadow(false);
		mChart.setNoDataTextDescription(getString(R.string.nao_ha_dados));
        mChart.setDrawVerticalGrid(false);
        mChart.setMaxVisibleValueCount(60);
        mChart.setHighlightEnabled(false);
        mChart.setDrawBorder(false);
        mChart.setDrawGridBackground(false);
		mChart.setHighlightIndicatorEnabled(false);
        mChart.setPinchZoom(App.getBooleanPreferenceByDefault(KEY_ZOOM_APROXIMACAO, false));
        
        YLabels yLabels = mChart.getYLabels();
        yLabels.setPosition(YLabels.YLabelPosition.LEFT);
        
        XLabels xLabels = mChart.getXLabels();
        xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
	}
	
	/**
	 * Only one filter can be set, so testing the earning type before the category does not change
	 * which chart is drawn.
	 */
	private void setBarChartData(int year) {
		ChartUtil chartUtil = new ChartUtil(this);
		
		if (tipoGanhoSelecionado == null && categoriaSelecionada == null) {
			currentTitle = chartUtil.setBarChartGastosGanhos(year, mChart);
		} else if (tipoGanhoSelecionado != null) {
			currentTitle = chartUtil.setBarChartTypeGains(tipoGanhoSelecionado, year, mChart);
		} else {
			currentTitle = chartUtil.setBarChartCategorias(categoriaSelecionada, year, mChart);
		}
		
		// The legend is configured again after each reload of data.
		Legend l = mChart.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
		l.setFormSize(8f);
		
		// The 3000 ms vertical animation replays on every reload, including changes of year or
		// mode.
		mChart.animateY(3000);
	}
}
