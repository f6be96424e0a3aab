/*
 * Shows a pie chart of one month's finance data and lets the user change the period, the kind of
 * chart and how it is drawn. A single Filtro holds the start and end dates plus the grouping and
 * balance flags; the month arrows, the month label and the week spinner change its dates, and the
 * popup menu changes the chart kind and the flags. Every change ends in setDataPieChart, which
 * hands chartType and the filter to ChartUtil to refill mChart. The toolbar menu opens the
 * calculator, line and bar chart screens and a dialog for a custom chart. The chart kind and the
 * menu toggles are saved as preferences in onDestroyView and read back in onCreateView.
 */
package cicero.minhasfinancas.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ActBarChart;
import cicero.minhasfinancas.activity.ActCreateChart;
import cicero.minhasfinancas.activity.ActLineChart;
import cicero.minhasfinancas.activity.CalculatorActivity;
import cicero.minhasfinancas.chart.ChartUtil;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.drive.SendFileToDriveAsyncTask;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.system.Semana;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.views.numberpicker.NumberPickerBuilder;
import cicero.minhasfinancas.views.numberpicker.NumberPickerDialogFragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class GraficosFragment extends FragmentMF implements View.OnClickListener, OnChartValueSelectedListener {

    /**
     * Pie chart view, looked up in initPieChart and refilled by setDataPieChart; it must exist
     * before any menu toggle that touches it.
     */
    private PieChart mChart;
    private View linearPieChart;
    /**
     * Filter shared by the chart loader and the bar chart screen; its dates follow the month or
     * week chosen, and its flags follow the menu checks.
     */
    private Filtro oFiltro;
    /**
     * Weeks of the month on show, in the same order as the spinner adapter, so a spinner index is
     * also an index into this list.
     */
    private List<Semana> listSemanas;
    private SimpleDateFormat formatMonth;
    /**
     * First day of the month on show; vFimMonth is the end of that month as given by
     * DateUtils.getEndOfMonth.
     */
    private LocalDate vInicioMonth;
    private LocalDateTime vFimMonth;
    private TextView txtMonth;
    private View btnBackMonth, btnNextMonth;
    private Spinner spinnerSemana;
    private View layoutContent;
    private PopupMenu menu;
    private ImageButton imgOptions;
    private ChartUtil.ChartType chartType;
    /**
     * Chart kind as a number: 0 Gastos, 1 Ganhos, 2 GastosGanhos, 3 Categorias, 4 TipoGanhos;
     * saved under KEY_INIT_CHART.
     */
    private int demonstracaoAtual = 0;
    /**
     * Preference keys for the chart kind and the menu toggles, written in onDestroyView and read
     * in onCreateView.
     */
    private final String KEY_INIT_CHART = "KEY_INIT_CHART",
            KEY_PERCENT_VISIBLE = "KEY_PERCENT_VISIBLE",
            KEY_MODE_HOLE = "KEY_MODE_HOLE",
            KEY_AGRUPAR_GASTOS = "KEY_AGRUPAR_GASTOS",
            KEY_POR_SALDO = "KEY_POR_SALDO";
    /**
     * Text returned by ChartUtil.setPieChart for the current chart, used as the file name when the
     * chart is saved to the gallery.
     */
    private String graficoAtualDesc = "";
    /**
     * Set to false by changeSpinnerAdapter so the spinner selection that follows a new adapter is
     * skipped once, keeping the filter on the whole month.
     */
    private boolean canUpdate = true;
    private View rootView;

    public GraficosFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Fullscreen is turned on for this screen only; onDestroyView clears the flag again.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        rootView = inflater.inflate(
                R.layout.fragment_graficos_antigo, container, false);

        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);

        //Mês inicial/final atual
        LocalDate hoje = LocalDate.now();
        // Start on day 1 of the current month, e.g. any day in March gives March 1; the end comes
        // from DateUtils.getEndOfMonth on that date.
        vInicioMonth = new LocalDate(hoje.getYear(),
                hoje.getMonthOfYear(), 1);
        vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());

        layoutContent = rootView.findViewById(R.id.layoutContent);

        // Initial filter covers the whole current month and leaves out deleted records.
        oFiltro = new Filtro();
        oFiltro.setInicio(vInicioMonth.toDate());
        oFiltro.setFim(vFimMonth.toDate());
        oFiltro.setNaoListarExcluidos(true);

        // Restore the last chart kind; a missing preference gives 0, and any number outside 0 to 4
        // falls back to Gastos.
        demonstracaoAtual = App.getIntPreferenceByDefault(KEY_INIT_CHART, 0);

        switch (demonstracaoAtual) {
            case 0:
                chartType = ChartUtil.ChartType.Gastos;
                break;
            case 1:
                chartType = ChartUtil.ChartType.Ganhos;
                break;
            case 2:
                chartType = ChartUtil.ChartType.GastosGanhos;
                break;
            case 3:
                chartType = ChartUtil.ChartType.Categorias;
                break;
            case 4:
                chartType = ChartUtil.ChartType.TipoGanhos;
                break;
            default:
                chartType = ChartUtil.ChartType.Gastos;
                break;
        }

        btnBackMonth = rootView.findViewById(R.id.btnBackMonth);
        btnNextMonth = rootView.findViewById(R.id.btnNextMonth);
        txtMonth = (TextView) rootView.findViewById(R.id.txtMonth);
        linearPieChart = rootView.findViewById(R.id.linearPieChart);
        imgOptions = (ImageButton) rootView.findViewById(R.id.imageButtonMoreInfo);
        spinnerSemana = (Spinner) rootView.findViewById(R.id.spinnerSemana);

        // Runs after vInicioMonth and spinnerSemana are set, since it reads the month and fills
        // that spinner.
        changeSpinnerAdapter();

        // Month label such as an abbreviated month name, a slash and a four-digit year in the
        // default locale, upper-cased and underlined.
        formatMonth = new SimpleDateFormat("MMM/yyyy");
        String textMonth = formatMonth.format(vInicioMonth.toDate());
        txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));

        btnBackMonth.setOnClickListener(this);
        btnNextMonth.setOnClickListener(this);

        imgOptions.setOnClickListener(this);

        // Popup menu with chart kinds and drawing options, anchored to the options button and
        // shown from onClick.
        menu = new PopupMenu(getActivity(), imgOptions);
        menu.inflate(R.menu.menu_chart);

        MenuItem itemAgrupar = menu.getMenu().findItem(R.id.agrupar_gastos);
        MenuItem itemPorSaldo = menu.getMenu().findItem(R.id.por_saldo);

        // Both options start disabled; only picking a chart kind in the menu enables them.
        itemAgrupar.setEnabled(false);
        itemPorSaldo.setEnabled(false);

        itemAgrupar.setChecked(App.getBooleanPreferenceByDefault(KEY_AGRUPAR_GASTOS, false));
        itemPorSaldo.setChecked(App.getBooleanPreferenceByDefault(KEY_POR_SALDO, false));

        // The filter flags come from the restored checks; porSaldo also needs the item enabled,
        // and it was just disabled, so the filter starts with porSaldo false.
        oFiltro.setAgruparGastos(itemAgrupar.isChecked());
        oFiltro.setPorSaldo(itemPorSaldo.isChecked() && itemPorSaldo.isEnabled());

        menu.getMenu().findItem(R.id.percentual).setChecked(App.getBooleanPreferenceByDefault(KEY_PERCENT_VISIBLE, false));
        menu.getMenu().findItem(R.id.pizza).setChecked(App.getBooleanPreferenceByDefault(KEY_MODE_HOLE, false));

        // Clear every chart-kind check, then check only the one that matches the restored kind
        // below.
        menu.getMenu().findItem(R.id.gastos).setChecked(false);
        menu.getMenu().findItem(R.id.gastos_ganhos).setChecked(false);
        menu.getMenu().findItem(R.id.ganhos).setChecked(false);
        menu.getMenu().findItem(R.id.categorias).setChecked(false);
        menu.getMenu().findItem(R.id.tipo_ganho).setChecked(false);
        menu.getMenu().findItem(R.id.por_saldo).setChecked(false);

        // Kind 2 also enables grouping, and kinds 2 and 3 start with the week spinner hidden; no
        // case matches a value outside 0 to 4, so nothing is checked then.
        switch (demonstracaoAtual) {
            case 0:
                menu.getMenu().findItem(R.id.gastos).setChecked(true);
                break;
            case 1:
                menu.getMenu().findItem(R.id.ganhos).setChecked(true);
                break;
            case 2:
                menu.getMenu().findItem(R.id.gastos_ganhos).setChecked(true);
                itemAgrupar.setEnabled(true);
                spinnerSemana.setVisibility(View.INVISIBLE);
                break;
            case 3:
                menu.getMenu().findItem(R.id.categorias).setChecked(true);
                spinnerSemana.setVisibility(View.INVISIBLE);
                break;
            case 4:
                menu.getMenu().findItem(R.id.tipo_ganho).setChecked(true);
                break;
        }

        // Handles popup choices; returning false tells the menu the item was not consumed.
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean result = true;

                // Without App.isHavePackageResources, the income, income-and-expense and save
                // items only show a notice dialog and change nothing.
                if ((!App.isHavePackageResources())
                        && (item.getItemId() == R.id.gastos_ganhos || item.getItemId() == R.id.ganhos || item.getItemId() == R.id.salvar_galeria)) {
                    MFDialog mfDialog = new MFDialog(getActivity());
                    mfDialog.setIdIcon(R.drawable.ic_line_charts);
                    mfDialog.setTextTitle(R.string.graficos);
                    mfDialog.setTextMessage(R.string.nao_possui_recurso);
                    mfDialog.setTextButton1(R.string.ok);
                    mfDialog.show();
                    result = false;
                } else {
                    // Each accepted choice first shows the week spinner and disables the balance
                    // option; the branches below hide or enable them again where their kind needs
                    // it.
                    App.animate(getActivity(), spinnerSemana, R.anim.abc_fade_in);
                    spinnerSemana.setVisibility(View.VISIBLE);

                    itemPorSaldo.setEnabled(false);

                    switch (item.getItemId()) {
                        // Each chart-kind branch records its number but reloads only when the item
                        // was not checked yet, so choosing the current kind again redraws nothing.
                        case R.id.gastos:
                            demonstracaoAtual = 0;
                            if (!item.isChecked()) {
                                item.setChecked(true);
                                menu.getMenu().findItem(R.id.categorias).setChecked(false);
                                menu.getMenu().findItem(R.id.gastos_ganhos).setChecked(false);
                                menu.getMenu().findItem(R.id.ganhos).setChecked(false);
                                menu.getMenu().findItem(R.id.tipo_ganho).setChecked(false);
                                itemAgrupar.setEnabled(false);
                                chartType = ChartUtil.ChartType.Gastos;
                                setDataPieChart(true);
                            }
                            break;
                        case R.id.ganhos:
                            demonstracaoAtual = 1;
                            if (!item.isChecked()) {
                                item.setChecked(true);
                                menu.getMenu().findItem(R.id.gastos).setChecked(false);
                                menu.getMenu().findItem(R.id.gastos_ganhos).setChecked(false);
                                menu.getMenu().findItem(R.id.categorias).setChecked(false);
                                menu.getMenu().findItem(R.id.tipo_ganho).setChecked(false);
                                itemPorSaldo.setEnabled(true);
                                itemAgrupar.setEnabled(false);
                                chartType = ChartUtil.ChartType.Ganhos;
                                setDataPieChart(true);
                            }
                            break;
                        case R.id.gastos_ganhos:
                            demonstracaoAtual = 2;
                            // The item was just checked, so grouping is enabled, and the filter
                            // takes the grouping check before the reload.
                            if (!item.isChecked()) {
                                item.setChecked(true);
                                itemAgrupar.setEnabled(item.isChecked());
                                oFiltro
                                        .setAgruparGastos(itemAgrupar
                                                .isChecked());
                                menu.getMenu().findItem(R.id.gastos)
                                        .setChecked(false);
                                menu.getMenu().findItem(R.id.categorias)
                                        .setChecked(false);
                                menu.getMenu().findItem(R.id.ganhos)
                                        .setChecked(false);
                                menu.getMenu().findItem(R.id.tipo_ganho)
                                        .setChecked(false);
                                App.animate(getActivity(),
                                        spinnerSemana, R.anim.abc_fade_out);
                                spinnerSemana
                                        .setVisibility(View.INVISIBLE);
                                chartType = ChartUtil.ChartType.GastosGanhos;
                                setDataPieChart(true);
                            }
                            break;
                        // Percent mode and the hole only change how the loaded data is drawn, so
                        // invalidate() is enough and no reload happens.
                        case R.id.percentual:
                            item.setChecked(!item.isChecked());
                            mChart.setUsePercentValues(item.isChecked());
                            mChart.invalidate();
                            break;
                        // Toggles the balance flag, copies it to the filter and reloads the data
                        // for the same period.
                        case R.id.por_saldo:
                            itemPorSaldo.setEnabled(true);
                            itemPorSaldo.setChecked(!itemPorSaldo.isChecked());
                            oFiltro.setPorSaldo(itemPorSaldo.isChecked());
                            setDataPieChart(false);
                            break;
                        // Grouping hides the week spinner, copies the new check into the filter
                        // and reloads the data.
                        case R.id.agrupar_gastos:
                            App.animate(getActivity(), spinnerSemana, R.anim.abc_fade_out);
                            spinnerSemana.setVisibility(View.INVISIBLE);
                            itemAgrupar.setChecked(!itemAgrupar.isChecked());
                            oFiltro.setAgruparGastos(itemAgrupar.isChecked());
                            setDataPieChart(false);
                            break;
                        case R.id.pizza:
                            item.setChecked(!item.isChecked());
                            // A checked pizza item means a full pie, so the hole is drawn only
                            // when it is unchecked.
                            mChart.setDrawHoleEnabled(!item.isChecked());
                            mChart.invalidate();
                            break;
                        // Category and income-type choices hide the week spinner even when they
                        // are already checked.
                        case R.id.categorias:
                            demonstracaoAtual = 3;
                            App.animate(getActivity(),
                                    spinnerSemana, R.anim.abc_fade_out);
                            spinnerSemana.setVisibility(View.INVISIBLE);
                            if (!item.isChecked()) {
                                item.setChecked(true);
                                menu.getMenu().findItem(R.id.gastos)
                                        .setChecked(false);
                                menu.getMenu().findItem(R.id.gastos_ganhos)
                                        .setChecked(false);
                                menu.getMenu().findItem(R.id.ganhos)
                                        .setChecked(false);
                                menu.getMenu().findItem(R.id.tipo_ganho)
                                        .setChecked(false);
                                itemAgrupar.setEnabled(false);
                                chartType = ChartUtil.ChartType.Categorias;
                                setDataPieChart(true);
                            }
                            break;
                        case R.id.tipo_ganho:
                            demonstracaoAtual = 4;
                            App.animate(getActivity(),
                                    spinnerSemana, R.anim.abc_fade_out);
                            spinnerSemana.setVisibility(View.INVISIBLE);
                            if (!item.isChecked()) {
                                item.setChecked(true);
                                menu.getMenu().findItem(R.id.gastos)
                                        .setChecked(false);
                                menu.getMenu().findItem(R.id.gastos_ganhos)
                                        .setChecked(false);
                                menu.getMenu().findItem(R.id.ganhos)
                                        .setChecked(false);
                                menu.getMenu().findItem(R.id.categorias)
                                        .setChecked(false);
                                itemAgrupar.setEnabled(false);
                                chartType = ChartUtil.ChartType.TipoGanhos;
                                setDataPieChart(true);
                            }
                            break;
                        case R.id.salvar_galeria:
                            // Saves under a folder named after the app and the charts string,
                            // using the current chart text as the file name.
                            try {
                                String path = File.separator + getString(R.string.app_name)
                                        + File.separator + getString(R.string.graficos);
                                mChart.saveToPath(graficoAtualDesc, path, new Chart.OnSaveCompletedListener() {
                                    @Override
                                    public void onSaveCompleted(File file) {
                                        // Runs once the save completes; with a file on disk it may
                                        // queue a Drive upload, which is on unless the preference
                                        // is off, and then opens the file.
                                        if (file != null && file.exists()) {
                                            if (Preferencias.getBooleanPreference("CHK_SYNC_IMAGES_CHARTS_DRIVE", true)) {
                                                SendFileToDriveAsyncTask sendFileToDriveAsyncTask = new SendFileToDriveAsyncTask(getActivity());
                                                SendFileToDriveAsyncTask.FileDrive fileDrive = sendFileToDriveAsyncTask.new FileDrive();
                                                fileDrive.setFile(file);
                                                fileDrive.setTipoPasta(4);
                                                sendFileToDriveAsyncTask.execute(fileDrive);
                                            }
                                            App.launchIntentOpenFile(getActivity(), file);
                                        }
                                    }
                                });
                                // The success message is shown once saveToPath returns without
                                // throwing; any exception shows the error message instead.
                                App.showAppMsg(getActivity(), getString(R.string.grafico_salvo_sdcard), Style.INFO);
                            } catch (Exception ex) {
                                App.showAppMsg(getActivity(), getString(R.string.grafico_salvo_sdcard_erro), Style.ALERT);
                            }
                            break;
                        default:
                            // Items not handled here are reported as not consumed.
                            result = false;
                    }
                }

                return result;
            }
        });

        spinnerSemana.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index,
                                       long id) {
                //se spinner alterado por meio de criacao do mes nao atualizar
                if (!canUpdate) {
                    canUpdate = true;
                    return;
                }
                // Narrows the filter to the chosen week's start and end, then reloads the chart.
                Semana semana = listSemanas.get(index);
                setFiltroDates(semana.getInicio(), semana.getFim());
                setDataPieChart(false);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        txtMonth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tapping the month label jumps back to the current month and rebuilds the label,
                // filter, week list and chart in the same order as the arrows do.
                vInicioMonth = new LocalDate(LocalDate.now().getYear(),
                        LocalDate.now().getMonthOfYear(), 1);
                vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());

                String textMonth = formatMonth.format(vInicioMonth.toDate());

                txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));

                setFiltroDates(vInicioMonth, vFimMonth);
                changeSpinnerAdapter();
                setDataPieChart(false);
            }

        });

        // initPieChart reads the percent and pizza checks, so it must follow the menu setup, and
        // it must run before the first data load, which uses mChart.
        initPieChart();
        setDataPieChart(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu, so only the items from R.menu.grafico show.
        menu.clear();
        inflater.inflate(R.menu.grafico, menu);
        // Without App.isHaveCharts the three chart entries stay visible but get a lock icon;
        // onItemSelected blocks them.
        if (!App.isHaveCharts()) {
            menu.findItem(R.id.tipo_grafico).setIcon(R.drawable.ic_bloq);
            menu.findItem(R.id.barras).setIcon(R.drawable.ic_bloq);
            menu.findItem(R.id.criar_grafico).setIcon(R.drawable.ic_bloq);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Asks for a name, an X value and two Y values, each number picked with a picker dialog, and
     * opens ActCreateChart once all four fields are filled.
     */
    private void dialogNovoGrafico() {
        final Dialog dialogNome = new Dialog(getActivity(), R.style.RoundedDialogTheme);
        dialogNome.setContentView(R.layout.dialog_novo_grafico);
        dialogNome.setCancelable(false);

        Button btnSalvar = (Button) dialogNome.findViewById(R.id.btnSave);
        Button btnCancelar = (Button) dialogNome.findViewById(R.id.btnCancel);

        final EditText txtNome = (EditText) dialogNome.findViewById(R.id.txtDescricao);
        final EditText txtX = (EditText) dialogNome.findViewById(R.id.txtX);
        final EditText txtY1 = (EditText) dialogNome.findViewById(R.id.txtY1);
        final EditText txtY2 = (EditText) dialogNome.findViewById(R.id.txtY2);

        txtX.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // X accepts whole numbers from 1 to 100, with the sign and decimal keys hidden.
                final NumberPickerBuilder npb = new NumberPickerBuilder()
                        .setMaxNumber(100).setMinNumber(1)
                        .setFragmentManager(getChildFragmentManager())
                        .setStyleResId(R.style.BetterPickersDialogFragment_Light).setPlusMinusVisibility(View.INVISIBLE).setDecimalVisibility(View.INVISIBLE)
                        .addNumberPickerDialogHandler(new NumberPickerDialogFragment.NumberPickerDialogHandler() {
                            @Override
                            public void onDialogNumberSet(int reference, int number, double decimal, boolean fromNegative, double fullNumber) {
                                txtX.setText(String.valueOf(number));
                            }
                        });
                npb.setLabelText("");
                npb.show();
            }
        });

        txtY1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Y1 and Y2 accept whole numbers from -10000 to 10000; the sign key stays visible
                // so negatives can be entered.
                final NumberPickerBuilder npb = new NumberPickerBuilder()
                        .setFragmentManager(getChildFragmentManager())
                        .setStyleResId(R.style.BetterPickersDialogFragment_Light)
                        .setDecimalVisibility(View.INVISIBLE)
                        .setMaxNumber(10000).setMinNumber(-10000)
                        .addNumberPickerDialogHandler(new NumberPickerDialogFragment.NumberPickerDialogHandler() {
                            @Override
                            public void onDialogNumberSet(int reference, int number, double decimal, boolean fromNegative, double fullNumber) {

                                txtY1.setText(String.valueOf(number));
                            }
                        });
                npb.setLabelText("");
                npb.show();
            }
        });

        txtY2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                final NumberPickerBuilder npb = new NumberPickerBuilder()
                        .setMaxNumber(10000).setMinNumber(-10000)
                        .setFragmentManager(getChildFragmentManager())
                        .setStyleResId(R.style.BetterPickersDialogFragment_Light)
                        .setDecimalVisibility(View.INVISIBLE)
                        .addNumberPickerDialogHandler(new NumberPickerDialogFragment.NumberPickerDialogHandler() {
                            @Override
                            public void onDialogNumberSet(int reference, int number, double decimal, boolean fromNegative, double fullNumber) {
                                txtY2.setText(String.valueOf(number));
                            }
                        });
                npb.setLabelText("");
                npb.show();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialogNome.dismiss();
            }
        });

        btnSalvar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Validar campos obrigatórios
                boolean haveErro = false;
                // Every field is checked before deciding, so all empty fields show the required
                // error at once, not only the first.
                if (txtNome.getText().toString().length() == 0) {
                    txtNome.setError(getString(R.string.obrigatorio));
                    haveErro = true;
                }
                if (txtX.getText().toString().length() == 0) {
                    txtX.setError(getString(R.string.obrigatorio));
                    haveErro = true;
                }
                if (txtY1.getText().toString().length() == 0) {
                    txtY1.setError(getString(R.string.obrigatorio));
                    haveErro = true;
                }
                if (txtY2.getText().toString().length() == 0) {
                    txtY2.setError(getString(R.string.obrigatorio));
                    haveErro = true;
                }
                if (!haveErro) {
                    // The values are passed as the text in the fields; ActCreateChart gets the
                    // strings, not parsed numbers.
                    dialogNome.dismiss();
                    Intent intent_criar = new Intent(getActivity(), ActCreateChart.class);
                    intent_criar.putExtra("X", txtX.getText().toString());
                    intent_criar.putExtra("Y1", txtY1.getText().toString());
                    intent_criar.putExtra("Y2", txtY2.getText().toString());
                    intent_criar.putExtra("desc", txtNome.getText().toString());
                    startActivity(intent_criar);
                }
            }
        });

        dialogNome.show();
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar menu uses the same routine as its gate and dispatch.
        return onItemSelected(item);
    }

    private boolean onItemSelected(MenuItem item) {
        boolean result = true;
        // Without App.isHaveCharts, the three chart entries show a notice dialog and return false
        // instead of opening anything.
        if ((!App.isHaveCharts()) && (item.getItemId() == R.id.criar_grafico || item.getItemId() == R.id.barras
                || item.getItemId() == R.id.tipo_grafico)) {
            MFDialog mfDialog = new MFDialog(getActivity());
            mfDialog.setIdIcon(R.drawable.ic_line_charts);
            mfDialog.setTextTitle(R.string.graficos);
            mfDialog.setTextMessage(R.string.nao_possui_recurso);
            mfDialog.setTextButton1(R.string.ok);
            mfDialog.show();
            result = false;
        } else {
            switch (item.getItemId()) {
                case R.id.calculadora:
                    CalculatorActivity.start(getActivity(), -1, 0L);
                    break;
                case R.id.tipo_grafico:
                    Intent intent_line_chart = new Intent(getActivity(), ActLineChart.class);
                    startActivity(intent_line_chart);
                    break;
                case R.id.barras:
                    Intent intent_barras = new Intent(getActivity(), ActBarChart.class);
                    // The bar chart screen receives the current filter, so it starts with the same
                    // period and flags as this chart.
                    intent_barras.putExtra("oFiltro", oFiltro);
                    startActivity(intent_barras);
                    break;
                case R.id.criar_grafico:
                    dialogNovoGrafico();
                    break;
                default:
                    // Items not handled here go to the parent fragment's handler, and its answer
                    // is returned.
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return result;
    }

    /**
     * Rebuilds the week list for vInicioMonth and gives the spinner a new adapter; canUpdate is
     * cleared so the selection event that follows is ignored.
     */
    private void changeSpinnerAdapter() {
        listSemanas = DateUtils.getSemanasParaMes(getActivity(), vInicioMonth, true);

        ArrayAdapter<Semana> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, listSemanas);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSemana.setAdapter(dataAdapter);
        canUpdate = false;
    }

    /**
     * Two versions, because a week ends on a LocalDate while the month end from
     * DateUtils.getEndOfMonth is a LocalDateTime.
     */
    private void setFiltroDates(LocalDate inicio, LocalDate fim) {
        oFiltro.setInicio(inicio.toDate());
        oFiltro.setFim(fim.toDate());
    }

    private void setFiltroDates(LocalDate inicio, LocalDateTime fim) {
        oFiltro.setInicio(inicio.toDate());
        oFiltro.setFim(fim.toDate());
    }

    /**
     * Sets up the chart once; the percent and hole settings follow the menu checks that were
     * restored from preferences.
     */
    private void initPieChart() {
        mChart = (PieChart) rootView.findViewById(R.id.pieChart1);
        mChart.setNoDataTextDescription(getString(R.string.nao_ha_dados));
        mChart.setDrawYValues(true);
        mChart.setUsePercentValues(menu.getMenu().findItem(R.id.percentual).isChecked());
        mChart.setDrawHoleEnabled(!menu.getMenu().findItem(R.id.pizza).isChecked());
        mChart.setDrawXValues(true);
        mChart.setTouchEnabled(true);
        mChart.setOnChartValueSelectedListener(this);
    }

    /**
     * Shows a loading dialog, then posts the chart building to the UI thread, so ChartUtil fills
     * mChart and the dialog closes on the main thread.
     */
    private void setDataPieChart(boolean rooInAnimation) {

        final ProgressDialog progressDialog = new ProgressDialog(this.getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();

        Thread threadChart = new Thread(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChart.setDrawCenterText(true);
                        ChartUtil chartUtil = new ChartUtil(getActivity());
                        // The returned text is kept for the gallery save.
                        graficoAtualDesc = chartUtil.setPieChart(chartType, oFiltro, mChart);
                        if (mChart.getLegend() != null) {
                            Legend l = mChart.getLegend();
                            // The legend may be null, so it is checked before being moved to the
                            // right of the chart.
                            l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
                        }

                        // Both axes animate for 1800 ms on every load.
                        mChart.animateXY(1800, 1800);
                        progressDialog.dismiss();
                    }
                });
            }
        });

        threadChart.start();

    }

    /**
     * The chart listener needs these methods; tapping a slice does nothing more.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex) {
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Ends fullscreen and saves the chart kind and menu toggles under the keys that onCreateView
     * reads back.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        App.setIntPreferenceByDefault(KEY_INIT_CHART, demonstracaoAtual);

        App.setBooleanPreferenceByDefault(KEY_MODE_HOLE,
                menu.getMenu().findItem(R.id.pizza).isChecked());
        App.setBooleanPreferenceByDefault(KEY_PERCENT_VISIBLE,
                menu.getMenu().findItem(R.id.percentual).isChecked());
        App.setBooleanPreferenceByDefault(KEY_AGRUPAR_GASTOS,
                menu.getMenu().findItem(R.id.agrupar_gastos).isChecked());
        App.setBooleanPreferenceByDefault(KEY_POR_SALDO,
                menu.getMenu().findItem(R.id.por_saldo).isChecked());
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean finish() {
        return false;
    }

    /**
     * The options button shows the popup menu; any other view is taken as month navigation, with
     * back moving one month earlier and every other view one month later.
     */
    @Override
    public void onClick(View v) {
        if (v == imgOptions) {
            menu.show();
        } else {
            if (v == btnBackMonth) {
                vInicioMonth = DateUtils.GetPreviousMonth(vInicioMonth);
                YoYo.with(Techniques.BounceInUp).playOn(txtMonth);
            } else {
                vInicioMonth = DateUtils.GetNextMonth(vInicioMonth);
                YoYo.with(Techniques.BounceInDown).playOn(txtMonth);
            }

            // The label uses the new month before vInicioMonth is moved to day 1.
            String textMonth = formatMonth.format(vInicioMonth.toDate());

            txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));

            // The end is taken from the new month, then vInicioMonth is reset to day 1 of its
            // month so the filter and week list start on the first.
            vFimMonth = DateUtils.getEndOfMonth(vInicioMonth.toDate());
            vInicioMonth = new LocalDate(vInicioMonth.getYear(),
                    vInicioMonth.getMonthOfYear(), 1);

            // Filter first, then the week list, whose skipped selection keeps the whole-month
            // range, then the reload.
            setFiltroDates(vInicioMonth, vFimMonth);
            changeSpinnerAdapter();
            setDataPieChart(false);
        }
    }
}
