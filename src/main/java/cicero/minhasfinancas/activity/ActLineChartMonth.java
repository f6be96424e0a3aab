/*
 * Draws a line chart of one month's expenses for the month taken from the launching intent's
 * "data" extra. onCreate configures the chart, moves the date to the first of its month, works out
 * the month's end and calls buildLineChart, which fills the chart once through ChartUtil. The menu
 * toggles display options, saves them under keys separate from the yearly screen, and applies them
 * to the data sets already drawn. Tapping a point shows its date and value in a toast.
 */
package cicero.minhasfinancas.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.chart.ChartUtil;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.drive.SendFileToDriveAsyncTask;
import cicero.minhasfinancas.util.date.DateUtils;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class ActLineChartMonth extends ActBase implements OnChartValueSelectedListener {

    /**
     * The "_MONTH" suffixes keep this screen's settings apart from the yearly chart, which uses
     * the same names without it.
     */
    private final String KEY_CURRENT_YEAR = "KEY_CURRENT_YEAR_LINE_MONTH";
    private final String KEY_MOSTRAR_VALOES = "KEY_MOSTRAR_VALOES_LINE_MONTH";
    private final String KEY_ZOOM_APROXIMACAO = "KEY_ZOOM_APROXIMACAO_LINE_MONTH";
    private final String KEY_MOSTRAR_CIRCULOS = "KEY_MOSTRAR_CIRCULOS_LINE_MONTH";

    public static final String KEY_PREENCHER = "KEY_PREENCHER_LINE_MONTH";

    //VARIAVEIS DE MENSAL
    private TextView txtMonth;
    private View btnBackMonth;
    private View btnNextMonth;
    private LocalDate vInicioMonth;
    private LocalDateTime vFimMonth;
    private SimpleDateFormat formatMonth;
    private LineChart mLineChart;
    private Menu menu;

    /**
     * Shared formatter for the selection toast, giving the day and the short month name.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_linechart);

        mLineChart = (LineChart) findViewById(R.id.chart1);
        mLineChart.setHighlightLineWidth(1f);
        mLineChart.setOnChartValueSelectedListener(this);
        XLabels xl = mLineChart.getXLabels();
        xl.setAvoidFirstLastClipping(true);
        mLineChart.setDescription("");
        mLineChart.setNoDataTextDescription(getString(R.string.nao_ha_dados));
        // enable touch gestures
        mLineChart.setDoubleTapToZoomEnabled(true);
        mLineChart.setDrawGridBackground(false);
        // Grid colour is set even though the grid background is turned off; it affects the grid
        // lines, not the background fill.
        mLineChart.setGridColor(getResources().getColor(R.color.grey_200));


        // Requires the launching intent to carry a "data" extra in a form the LocalDate
        // constructor accepts; there is no fallback date.
        LocalDate hoje = new LocalDate(getIntent().getExtras().get("data"));
        // Moves the date to the first day of its month, so a date on the 17th becomes the 1st of
        // that month and year; later code counts days from this start.
        vInicioMonth = new LocalDate(hoje.getYear(), hoje.getMonthOfYear(), 1);
        // The month's end is worked out from the normalised start, so it always falls in the same
        // month.
        vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());
        formatMonth = new SimpleDateFormat("MMM/yyyy");
        buildLineChart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.grafico_linhas_mensal, menu);
        this.menu = menu;
        // Menu checks come only from the saved preferences; nothing else on this screen changes
        // them.
        menu.findItem(R.id.mostrar_valores).setChecked(App.getBooleanPreferenceByDefault(KEY_MOSTRAR_VALOES, true));
        menu.findItem(R.id.zoom_aproximacao).setChecked(App.getBooleanPreferenceByDefault(KEY_ZOOM_APROXIMACAO, false));
        menu.findItem(R.id.preencher).setChecked(App.getBooleanPreferenceByDefault(KEY_PREENCHER, false));
        menu.findItem(R.id.circulos).setChecked(App.getBooleanPreferenceByDefault(KEY_MOSTRAR_CIRCULOS, true));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            case R.id.mostrar_valores:
                item.setChecked(!item.isChecked() ? true : false);
                App.setBooleanPreferenceByDefault(KEY_MOSTRAR_VALOES, item.isChecked());
                mLineChart.setDrawYValues(item.isChecked());
                mLineChart.invalidate();
                break;

            case R.id.zoom_aproximacao:
                item.setChecked(!item.isChecked() ? true : false);
                App.setBooleanPreferenceByDefault(KEY_ZOOM_APROXIMACAO, item.isChecked());
                mLineChart.setPinchZoom(item.isChecked());
                mLineChart.invalidate();
                break;

            case R.id.salvar_galeria:
                try {
                    String path = "/" + getString(R.string.app_name) + "/" + getString(R.string.graficos);
                    // Each export from this screen gets its own file name, built from the month and the save time.
                    mLineChart.saveToPath("TESTE_" + vInicioMonth.toString("yyyy_MM") + "_" + System.currentTimeMillis(), path, new Chart.OnSaveCompletedListener() {
                        @Override
                        public void onSaveCompleted(File path) {
                            if (path != null && path.exists()) {
                                if (Preferencias.getBooleanPreference("CHK_SYNC_IMAGES_CHARTS_DRIVE", true)) {
                                    SendFileToDriveAsyncTask sendFileToDriveAsyncTask = new SendFileToDriveAsyncTask(ActLineChartMonth.this);
                                    SendFileToDriveAsyncTask.FileDrive fileDrive = sendFileToDriveAsyncTask.new FileDrive();
                                    fileDrive.setFile(path);
                                    // pasta de imagens no Drive
                                    fileDrive.setTipoPasta(4);
                                    sendFileToDriveAsyncTask.execute(fileDrive);
                                }
                                App.launchIntentOpenFile(ActLineChartMonth.this, path);
                            }
                        }
                    });
                    // Shown as soon as saveToPath returns; the listener above handles opening and
                    // uploading once the file exists.
                    App.showAppMsg(this, getString(R.string.grafico_salvo_sdcard), Style.INFO);
                } catch (Exception ex) {
                    App.showAppMsg(this, getString(R.string.grafico_salvo_sdcard_erro), Style.ALERT);
                }
                break;

            case R.id.preencher:
                item.setChecked(!item.isChecked() ? true : false);
                App.setBooleanPreferenceByDefault(KEY_PREENCHER, item.isChecked());
                ArrayList<LineDataSet> sets = ((LineData) mLineChart.getDataCurrent()).getDataSets();
                for (LineDataSet set : sets) {
                    // Unlike the yearly screen, this toggle changes only the fill and leaves the
                    // line's curve style as ChartUtil set it.
                    set.setDrawFilled(item.isChecked());
                    set.setFillColor(set.getColor());
                }
                mLineChart.invalidate();
                break;

            case R.id.circulos:
                item.setChecked(!item.isChecked() ? true : false);
                App.setBooleanPreferenceByDefault(KEY_MOSTRAR_CIRCULOS, item.isChecked());
                ArrayList<LineDataSet> set = ((LineData) mLineChart.getDataCurrent()).getDataSets();
                for (LineDataSet s : set) {
                    s.setDrawCircles(item.isChecked());
                    // The circle size is fixed at 2 whenever this option is toggled, and circles
                    // take the line's colour.
                    s.setCircleSize(2);
                    s.setCircleColor(s.getColor());
                }
                mLineChart.invalidate();
                break;

            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void buildLineChart() {
        // Guard against a missing chart view, in which case nothing is drawn.
        if (mLineChart != null) {
            ChartUtil chartUtil = new ChartUtil(this);
            chartUtil.setLinerChartMonthGastos(vInicioMonth, mLineChart);
            // Always animates both axes for 1800 ms, whatever the saved fill preference.
            mLineChart.animateXY(1800, 1800);
            Legend l = mLineChart.getLegend();
            if (l != null) {
                l.setForm(Legend.LegendForm.LINE);
            }
        }
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex) {
        // Selection callbacks can deliver a null entry, which is ignored here.
        if (e != null) {
            // The month start and the point's x index are passed to DateUtils.adaptarData to get
            // the date shown in the toast.
            LocalDate data = DateUtils.adaptarData(vInicioMonth, e.getXIndex());
            // This screen formats the value with App.formatNumberCurrency, whereas the yearly
            // screen uses formatNumberCurrencyNoSimbol.
            String texto = "<b>" + simpleDateFormat.format(data.toDate()) + "</b>" + "<br/>" + App.formatNumberCurrency(e.getVal());
            Toast.makeText(this, Html.fromHtml(texto), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNothingSelected() {

    }
}
