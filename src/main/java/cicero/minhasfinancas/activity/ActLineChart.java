/*
 * Draws a line chart of one year of financial data, either gains and expenses together or filtered
 * to a single category or gain type picked on a list screen. onCreate restores the stored year,
 * configures the chart in initChart and fills it with setChartData. setChartData runs again
 * whenever the year, the filter or a list screen's result changes. The filter is held in
 * categoriaSelecionada and tipoGanhoSelecionado, and the menu checks are kept in step with them.
 * Display toggles from the menu are saved as preferences and applied straight to the data sets
 * already drawn.
 */
package cicero.minhasfinancas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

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

public class ActLineChart extends ActBase implements OnChartValueSelectedListener {

    /**
     * The "_LINE" suffix keeps this fill setting apart from the monthly screen's
     * "KEY_PREENCHER_LINE_MONTH", so each screen remembers its own choice.
     */
    public static final String KEY_PREENCHER = "KEY_PREENCHER_LINE";
    //VARIAVEIS DE DATA
    private LocalDate data;
    private LineChart mChart;

    /**
     * Filter state: both null means the combined gains and expenses chart. Every code path that
     * sets one of these clears the other, so at most one is non-null.
     */
    private Categoria categoriaSelecionada = null;
    private TipoGanho tipoGanhoSelecionado = null;
    private Menu menu;
    /**
     * Title returned by the ChartUtil builder for the data now shown; it is reused as the file
     * name when the chart is saved.
     */
    private String currentTitle = "";
    /**
     * Placeholder only; onCreate overwrites it with the stored year or the current year before the
     * chart is built.
     */
    private int currentYear = 2014;
    /**
     * Request codes tell onActivityResult which list screen answered, and so which filter field to
     * fill.
     */
    private final int REQUEST_SELECT_CATEGORY = 1;
    private final int REQUEST_SELECT_TYPE_GAIN = 2;
    private final String KEY_CURRENT_YEAR = "KEY_CURRENT_YEAR_LINE";
    private final String KEY_MOSTRAR_VALOES = "KEY_MOSTRAR_VALOES_LINE";
    private final String KEY_ZOOM_APROXIMACAO = "KEY_ZOOM_APROXIMACAO_LINE";
    private final String KEY_MOSTRAR_CIRCULOS = "KEY_MOSTRAR_CIRCULOS_LINE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_linechart);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //DATA
        data = LocalDate.now();
        // Falls back to today's year when no year has been stored yet, for example on the first
        // visit to this screen.
        currentYear = App.getIntPreferenceByDefault(KEY_CURRENT_YEAR, data.getYear());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // initChart must run first because it assigns mChart, which setChartData draws into.
        initChart();
        setChartData();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a result with no intent leaves the current filter and chart
        // untouched; super is called only on this branch.
        if (resultCode != RESULT_CANCELED && data != null) {
            if (requestCode == REQUEST_SELECT_CATEGORY) {
                tipoGanhoSelecionado = null;
                // Choosing a category clears the gain type first, so setChartData takes the
                // category branch.
                categoriaSelecionada = (Categoria) data.getExtras().get("categoria");
                // Menu checks mirror the filter; if the menu is not created yet,
                // onCreateOptionsMenu sets them from the filter instead.
                if (menu != null) {
                    menu.findItem(R.id.ganhos_e_gastos).setChecked(false);
                    menu.findItem(R.id.categoria).setChecked(true);
                    menu.findItem(R.id.tipo_ganho).setChecked(false);
                }
                setChartData();
            } else if (requestCode == REQUEST_SELECT_TYPE_GAIN) {
                categoriaSelecionada = null;
                tipoGanhoSelecionado = (TipoGanho) data.getExtras().get("tipo");
                if (menu != null) {
                    menu.findItem(R.id.ganhos_e_gastos).setChecked(false);
                    menu.findItem(R.id.categoria).setChecked(false);
                    menu.findItem(R.id.tipo_ganho).setChecked(true);
                }
                setChartData();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu reference is kept so that onActivityResult and the filter items can update the
        // checks of sibling items later.
        getMenuInflater().inflate(R.menu.grafico_linhas, menu);
        this.menu = menu;
        menu.findItem(R.id.mostrar_valores).setChecked(App.getBooleanPreferenceByDefault(KEY_MOSTRAR_VALOES, true));
        menu.findItem(R.id.zoom_aproximacao).setChecked(App.getBooleanPreferenceByDefault(KEY_ZOOM_APROXIMACAO, false));
        menu.findItem(R.id.preencher).setChecked(App.getBooleanPreferenceByDefault(KEY_PREENCHER, false));
        // The "limpar" item from the shared menu layout is not used on this screen, so it is
        // hidden.
        menu.findItem(R.id.limpar).setVisible(false);
        menu.findItem(R.id.circulos).setChecked(App.getBooleanPreferenceByDefault(KEY_MOSTRAR_CIRCULOS, true));
        // These checks are derived from the filter fields rather than from preferences, so a menu
        // built after a selection still shows the active filter.
        menu.findItem(R.id.ganhos_e_gastos).setChecked(categoriaSelecionada == null && tipoGanhoSelecionado == null);
        menu.findItem(R.id.categoria).setChecked(categoriaSelecionada != null);
        menu.findItem(R.id.tipo_ganho).setChecked(tipoGanhoSelecionado != null);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            //BOTÃO ANO
            case R.id.ano:
                // The year picker accepts only whole positive numbers from 1900 to 2100. The
                // chosen year is saved before the chart is rebuilt, so it is also the year
                // restored on the next visit.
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
                            public void onDialogNumberSet(int reference, int number, double decimal, boolean isNegative, double fullNumber) {
                                currentYear = number;
                                App.setIntPreferenceByDefault(KEY_CURRENT_YEAR, currentYear);
                                setChartData();
                            }
                        });
                npb.show();
                break;

            case R.id.ganhos_e_gastos:
                // Tapping the option that is already active does nothing, which avoids rebuilding
                // an unchanged chart.
                if (!item.isChecked()) {
                    categoriaSelecionada = null;
                    tipoGanhoSelecionado = null;
                    menu.findItem(R.id.categoria).setChecked(false);
                    menu.findItem(R.id.tipo_ganho).setChecked(false);
                    item.setChecked(true);
                    setChartData();
                }
                break;
            case R.id.categoria:
                // The extras ask the category list to act as a single-choice picker for the chart;
                // the answer comes back through onActivityResult under REQUEST_SELECT_CATEGORY.
                Intent intent = new Intent(this, ActCategoriasListagem.class);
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
                // Menu items do not toggle themselves, so the check is flipped by hand and the new
                // state is then saved and applied to the chart.
                item.setChecked(!item.isChecked());
                App.setBooleanPreferenceByDefault(KEY_MOSTRAR_VALOES, item.isChecked());
                mChart.setDrawYValues(item.isChecked());
                mChart.invalidate();
                break;

            case R.id.zoom_aproximacao:
                item.setChecked(!item.isChecked() ? true : false);
                App.setBooleanPreferenceByDefault(KEY_ZOOM_APROXIMACAO, item.isChecked());
                mChart.setPinchZoom(item.isChecked());
                mChart.invalidate();
                break;

            case R.id.salvar_galeria:
                try {
                    //salvar no sdcard e abrir um intent
                    String path = "/" + getString(R.string.app_name) + "/" + getString(R.string.graficos);
                    // Saving completes through the listener. The info message below is shown as
                    // soon as saveToPath returns, and the catch only sees exceptions thrown during
                    // that call.
                    mChart.saveToPath(currentTitle, path, new Chart.OnSaveCompletedListener() {
                        @Override
                        public void onSaveCompleted(File path) {
                            // Only a file that really exists is uploaded and opened. The Drive
                            // upload also depends on the sync preference, which is on when unset.
                            if (path != null && path.exists()) {
                                if (Preferencias.getBooleanPreference("CHK_SYNC_IMAGES_CHARTS_DRIVE", true)) {
                                    SendFileToDriveAsyncTask sendFileToDriveAsyncTask = new SendFileToDriveAsyncTask(ActLineChart.this);
                                    SendFileToDriveAsyncTask.FileDrive fileDrive = sendFileToDriveAsyncTask.new FileDrive();
                                    fileDrive.setFile(path);
                                    // pasta de imagens no Drive
                                    fileDrive.setTipoPasta(4);
                                    sendFileToDriveAsyncTask.execute(fileDrive);
                                }
                                App.launchIntentOpenFile(ActLineChart.this, path);
                            }
                        }
                    });
                    App.showAppMsg(this, getString(R.string.grafico_salvo_sdcard), Style.INFO);
                } catch (Exception ex) {
                    App.showAppMsg(this, getString(R.string.grafico_salvo_sdcard_erro), Style.ALERT);
                }

                break;
            case R.id.preencher:
                item.setChecked(!item.isChecked());
                App.setBooleanPreferenceByDefault(KEY_PREENCHER, item.isChecked());
                // Fill changes are applied to the data sets already on the chart, without
                // rebuilding the data.
                ArrayList<LineDataSet> sets = ((LineData) mChart.getDataCurrent()).getDataSets();
                for (LineDataSet set : sets) {
                    // Cubic lines are used only for a filtered chart with fill turned off. For
                    // example, with a category selected and fill turned off the sets become cubic;
                    // the combined chart is never made cubic here.
                    set.setDrawCubic(!item.isChecked() && (tipoGanhoSelecionado != null || categoriaSelecionada != null));
                    set.setDrawFilled(item.isChecked());
                    // The fill takes the colour of each set's own line, so several series stay
                    // distinguishable.
                    set.setFillColor(set.getColor());
                }
                mChart.invalidate();
                break;
            case R.id.circulos:
                item.setChecked(!item.isChecked() ? true : false);
                App.setBooleanPreferenceByDefault(KEY_MOSTRAR_CIRCULOS, item.isChecked());
                ArrayList<LineDataSet> set = ((LineData) mChart.getDataCurrent()).getDataSets();
                for (LineDataSet s : set) {
                    s.setDrawCircles(item.isChecked());
                    // The circle size is fixed at 2 whenever this option is toggled, and circles
                    // take the line's colour.
                    s.setCircleSize(2);
                    s.setCircleColor(s.getColor());
                }
                mChart.invalidate();
                break;
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex) {
        // The x index is a zero-based month, so index 0 maps to the 1st of January of currentYear.
        // The toast's "dd MMM" label therefore always shows day 01 of that month.
        LocalDate localDate = new LocalDate(currentYear, e.getXIndex() + 1, 1);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM");
        Toast.makeText(this, Html.fromHtml("<b>" + simpleDateFormat.format(localDate.toDate()) + "</b>" + "<br/>" + App.formatNumberCurrencyNoSimbol(e.getVal())), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Reads the saved pinch-zoom and show-values preferences so the chart opens as the user last
     * left it; the fill preference is applied in setChartData instead.
     */
    private void initChart() {
        mChart = (LineChart) findViewById(R.id.chart1);
        mChart.setOnChartValueSelectedListener(this);
        mChart.setDrawGridBackground(false);
        XLabels xl = mChart.getXLabels();
        mChart.setHighlightLineWidth(1f);
        xl.setAvoidFirstLastClipping(true);
        // enable touch gestures
        mChart.setTouchEnabled(true);
        mChart.setNoDataTextDescription(getString(R.string.nao_ha_dados));
        mChart.setDragEnabled(true);
        mChart.setPinchZoom(App.getBooleanPreferenceByDefault(KEY_ZOOM_APROXIMACAO, false));
        mChart.setDrawYValues(App.getBooleanPreferenceByDefault(KEY_MOSTRAR_VALOES, true));
        XLabels xLabels = mChart.getXLabels();
        xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
    }

    private void setChartData() {

        ChartUtil chartUtil = new ChartUtil(this);
        // No filter selects the combined builder. Otherwise the gain type is checked before the
        // category, although the filter rules leave only one of them set.
        if (tipoGanhoSelecionado == null && categoriaSelecionada == null) {
            currentTitle = chartUtil.setLineChartGastosGanhos(currentYear, mChart);
        } else {
            if (tipoGanhoSelecionado != null) {
                currentTitle = chartUtil.setLinerChartTypeGains(tipoGanhoSelecionado, currentYear, mChart);
            } else {
                currentTitle = chartUtil.setLinerChartCategorias(categoriaSelecionada, currentYear, mChart);
            }
        }

        // The fill preference picks the animation: 1800 ms on both axes when fill is on, otherwise
        // 2000 ms along X only.
        if (App.getBooleanPreferenceByDefault(KEY_PREENCHER, false)) {
            mChart.animateXY(1800, 1800);
        } else {
            mChart.animateX(2000);
        }
        Legend l = mChart.getLegend();
        // The legend is only restyled when the chart provides one.
        if (l != null) {
            l.setForm(Legend.LegendForm.LINE);
        }

    }
}
