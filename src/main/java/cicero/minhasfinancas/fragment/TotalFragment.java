/*
 * Shows one month's financial totals: expense counts, sums and percentages by payment state,
 * income, the remaining balance and a pie or bar chart of balance against expenses. An androidx
 * Loader computes a Totais object from the month filter that onFiltroRequest builds.
 * onLoadFinished copies that object into mTotais and then redraws every section from it. Checkbox
 * changes, broadcasts and the chart toggle either restart the loader or redraw from mTotais. Rows
 * in the breakdown open the matching expense list. The card section lists card bills for this
 * month and the next two, and a bill can be paid from its row.
 */
package cicero.minhasfinancas.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ActGastosDialog;
import cicero.minhasfinancas.activity.ActLineChartMonth;
import cicero.minhasfinancas.adapter.base.BaseAdapterLoaderIon;
import cicero.minhasfinancas.chart.ChartUtil;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Categorias;
import cicero.minhasfinancas.dal.Gastos;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.entity.Categoria;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.Gasto;
import cicero.minhasfinancas.entity.TipoGanho;
import cicero.minhasfinancas.loaders.TotaisLoader;
import cicero.minhasfinancas.manager.BroadcastManager;
import cicero.minhasfinancas.model.Totais;
import cicero.minhasfinancas.popup.PoppyViewHelper;
import cicero.minhasfinancas.util.array.ArrayList;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.views.NotifyingScrollView;
import cicero.minhasfinancas.views.StatisticsExpensesView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.DecimalFormatter;
import com.github.mikephil.charting.utils.Legend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@EFragment(R.layout.total)
public class TotalFragment extends FinancaPagerBaseFragment implements
        LoaderManager.LoaderCallbacks<Totais>, View.OnClickListener, OnChartValueSelectedListener {

    /**
     * Every loader call in this class uses this ID, and onLoadFinished ignores results from any
     * loader with another ID.
     */
    public static final int TOTAIS_ID_LOADER = 1;
    @ViewById(R.id.lineGraph)
    LineChart mLineChart;
    @ViewById(R.id.piegraph)
    PieChart pieChart;
    @ViewById(R.id.bargraph)
    BarChart barChart;
    @ViewById
    ImageButton imgExpandirLineChart;
    @ViewById
    ImageButton imageButtonTypeChart;
    @ViewById(R.id.textViewSaldo)
    TextView txtSaldo;
    @ViewById(R.id.textViewGastos)
    TextView txtGastos;
    @ViewById(R.id.checkBoxPagos)
    CheckBox checkBoxPago;
    @ViewById(R.id.checkBoxProxVenc)
    CheckBox checkBoxProx;
    @ViewById(R.id.checkBoxVenc)
    CheckBox checkBoxVenc;
    @ViewById
    CheckBox checkBoxNaoVenc;
    @ViewById(R.id.txtPercPagos)
    TextView txtPercPagos;
    @ViewById(R.id.txtPercProx)
    TextView txtPercProx;
    @ViewById(R.id.txtPercVenc)
    TextView txtPercVenc;
    @ViewById(R.id.txtPercNaoVenc)
    TextView txtPercNaoPago;
    @ViewById(R.id.txtTotalPagos)
    TextView txtTotalGastosPg;
    @ViewById(R.id.txtQtdeGastosPagos)
    TextView txtQtdeGastosPg;
    @ViewById(R.id.txtTotalProxVenc)
    TextView txtTotalGastosProxVenc;
    @ViewById(R.id.txtQtdeProxVenc)
    TextView txtQtdeGastosProxVenc;
    @ViewById(R.id.txtTotalVenc)
    TextView txtTotalGastosVenc;
    @ViewById(R.id.txtQtdeVencidos)
    TextView txtQtdeGastosVenc;
    @ViewById(R.id.txtTotalNVenc)
    TextView txtTotalGastosNVenc;
    @ViewById(R.id.txtQtdeNVenc)
    TextView txtQtdeGastosNVenc;
    @ViewById(R.id.txtTotalAllGastos)
    TextView txtTotalAllGastos;
    @ViewById(R.id.txtQtdeAllGastos)
    TextView txtQtdeAllGastos;
    @ViewById(R.id.txtQtdeGanhos)
    TextView txtQtdeGanhos;
    @ViewById(R.id.txtTotalGanhos)
    TextView txtTotalGanhos;
    @ViewById
    LinearLayout linearPagos;
    @ViewById
    LinearLayout linearProxVenc;
    @ViewById
    LinearLayout linearVencidos;
    @ViewById
    LinearLayout linearNaoPagos;
    /**
     * Holds the four payment-state rows with their checkboxes; carregarViews hides it when the
     * CHK_DISCRIMINACAO_FINANCAS_TOTAIS preference is off.
     */
    @ViewById
    View linearDiscriminacaoFinancas;
    /**
     * When the floating bar exists, carregarViews rebinds this field and the next three to the
     * copies inside that bar, so onLoadFinished writes the general totals there instead of into
     * the main layout.
     */
    @ViewById(R.id.txtTotalGastosGeral)
    TextView txtTotalGastosG;
    @ViewById(R.id.txtTotalGanhosGeral)
    TextView txtTotalGanhosG;
    @ViewById(R.id.txtRestante)
    TextView txtRestante;
    @ViewById(R.id.txtRestanteLabel)
    TextView txtRestanteLabel;
    @ViewById
    LinearLayout linearTiposGanho;
    @ViewById
    View cardCartoes;
    @ViewById
    LinearLayout linearCartoes;
    @ViewById
    View cardTiposGanhos;
    @ViewById(R.id.statistics)
    StatisticsExpensesView statisticsExpensesView;
    @ViewById
    View chart_line_container;
    @ViewById
    NotifyingScrollView scrollViewTotais;
    /**
     * Result of the last finished load. It stays null until the first load ends and is set back to
     * null by onLoaderReset; showGastosEspecificos and openChart both check it before use.
     */
    private Totais mTotais;
    /**
     * Floating totals bar attached to scrollViewTotais; it stays null when the layout has no such
     * scroll view.
     */
    private View poppyView;
    /**
     * Selects which chart openChart fills: true for the pie, false for the bar. It is loaded from
     * the TOTAL_PIE_CHART preference and saved again on each toggle.
     */
    private boolean isPieChart = false;

    /**
     * Uses the default locale for month names, so a selected point on 5 March shows as "05"
     * followed by the local short month name.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM");

    @Override
    protected void onAfterViews() {
        // The floating bar is created before carregarViews runs, because carregarViews looks up
        // the general-total views inside it.
        PoppyViewHelper mPoppyViewHelper = new PoppyViewHelper(getActivity());
        if (scrollViewTotais != null)
            poppyView = mPoppyViewHelper.createPoppyViewOnScrollView(scrollViewTotais, R.layout.view_totalizador_totais);

        // Value and label text is turned off on the pie; openChart puts the figures in txtSaldo
        // and txtGastos and in the legend labels instead.
        pieChart.setDescription("");
        pieChart.setDrawXValues(false);
        pieChart.setDrawYValues(false);
        pieChart.setNoDataTextDescription("");
        pieChart.setNoDataText("");

        // The line chart is only configured when the daily-expenses preference is on;
        // buildLineChart reads the same key on every load to show or hide its container.
        if (Preferencias.getBooleanPreference("CHK_GRAFICO_GASTOS_DIARIOS_TOTAIS", true)) {
            mLineChart.setDescription("");
            mLineChart.setOnChartValueSelectedListener(this);
            mLineChart.setNoDataText("");
            mLineChart.setNoDataTextDescription("");
            mLineChart.setDoubleTapToZoomEnabled(true);
            mLineChart.setDrawGridBackground(false);
            mLineChart.setGridColor(getResources().getColor(R.color.grey_200));
            mLineChart.setDrawYValues(false);
            mLineChart.setHighlightLineWidth(1f);
        } else mLineChart.setVisibility(View.GONE);

        // The bar chart has no x labels and no highlight indicator, so the legend entries built in
        // openChart are the only captions for the two bars.
        barChart.setDescription("");
        barChart.setNoDataTextDescription("");
        barChart.setNoDataText("");
        barChart.setDrawXLabels(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setDrawGridBackground(false);
        barChart.setGridColor(getResources().getColor(R.color.grey_200));
        barChart.setDrawHighlightArrow(false);
        barChart.setDrawBarShadow(false);
        barChart.setDrawVerticalGrid(false);
        barChart.setHighlightIndicatorEnabled(false);
        barChart.setValueFormatter(new DecimalFormatter());

        // The saved chart type is read before the toggle icon is chosen, so the icon matches the
        // chart that openChart will draw.
        isPieChart = Preferencias.getBooleanPreference("TOTAL_PIE_CHART", true);

        // Equivalent to "not a tablet, or no package resources"; for example, a tablet that has
        // the resources gets false and every other case gets true.
        statisticsExpensesView.setSchemeMoreInfo(!getResources().getBoolean(R.bool.tablet) || (getResources().getBoolean(R.bool.tablet) && !App.isHavePackageResources()));
        statisticsExpensesView.setKeyPreferenceNaoListarFixos("ESTATS_TOTAL_FIXOS");
        statisticsExpensesView.setKeyPreferenceNaoListarParcelados("ESTATS_TOTAL_PARC");

        // The layout icon is kept for the bar mode; only pie mode needs a different icon at
        // startup.
        if (isPieChart)
            imageButtonTypeChart.setImageResource(R.drawable.ic_bar_chart_mode);

        imageButtonTypeChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips first, so openChart below already draws the newly chosen chart
                // type.
                isPieChart = !isPieChart;
                Animation animation;

                // Both branches play the same scale-out animation and differ only in the icon set
                // when it ends.
                if (isPieChart) {
                    animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_fab_anim_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The icon is swapped at the end of the scale-out animation, while the
                            // button is shrunk, and is then scaled back in.
                            imageButtonTypeChart.setImageResource(R.drawable.ic_bar_chart_mode);
                            Animation animIn = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_fab_anim_in);
                            imageButtonTypeChart.startAnimation(animIn);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    imageButtonTypeChart.startAnimation(animation);
                    // The chart is redrawn at once from the cached mTotais, without waiting for
                    // the icon animation or reloading data.
                    openChart(true);

                } else {
                    animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_fab_anim_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            imageButtonTypeChart.setImageResource(R.drawable.ic_pie_chart_mode);
                            Animation animIn = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_fab_anim_in);
                            imageButtonTypeChart.startAnimation(animIn);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    imageButtonTypeChart.startAnimation(animation);
                    openChart(true);
                }

                // Persisting the choice lets the next onAfterViews start in the same mode.
                Preferencias.setBooleanPreference("TOTAL_PIE_CHART", isPieChart);
            }
        });

        // Listeners and view rebinding must be in place before the first load result arrives, so
        // this call comes before the loader starts.
        carregarViews();
        // Passing false lets initLoader reuse an existing loader and its last result, for example
        // after a configuration change, instead of recomputing.
        startOrRestartLoader(false);
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex) {
        // Without package resources a tap on a point only opens the billing dialog; the value
        // toast needs those resources.
        if (!App.isHavePackageResources()) {
            MFDialog d = new MFDialog(getActivity());
            d.setIdIcon(R.drawable.ic_package_download);
            d.setTextTitle(R.string.billing_title);
            d.setTextMessage(R.string.nao_possui_recurso);
            d.setTextButton1(R.string.ok);
            d.show();
        } else if (e != null) {
            // The entry's x index is combined with the month start into a date, and the toast
            // shows that date in bold over the entry's value as currency.
            LocalDate dataSelecionada = DateUtils.adaptarData(vInicioMonth, e.getXIndex());
            String texto = "<b>"
                    + simpleDateFormat.format(
                    dataSelecionada.toDate()) + "</b><br/>" + App.formatNumberCurrency(e.getVal());
            Toast.makeText(getActivity(), Html.fromHtml(texto), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNothingSelected() {
    }

    @Override
    protected boolean onReceive(Context context, Intent intent) {
        // Any broadcast this fragment receives forces a fresh computation, because refresh=true
        // makes startOrRestartLoader discard the old result.
        startOrRestartLoader(true);
        return true;
    }

    @Override
    protected BaseAdapterLoaderIon onInstanceAdapter() {
        // No list adapter is supplied; every view on this screen is filled directly from mTotais.
        return null;
    }

    /*
    * *****************************************************************************
    * métodos diversos
    * *****************************************************************************
    */

    /**
     * Inicia o loader desse fragmento para que os valores sejam calculados
     */
    public void startOrRestartLoader(boolean refresh) {
        // Loader calls are skipped while the fragment is not attached to an activity.
        if (isAdded()) {
            Bundle bn = new Bundle();
            bn.putSerializable("filtro", onFiltroRequest());
            // restartLoader discards the running loader and its cached Totais so the new filter
            // takes effect. It is only used when a loader with this ID already exists.
            if (refresh && getLoaderManager().getLoader(TOTAIS_ID_LOADER) != null) {
                getLoaderManager().restartLoader(TOTAIS_ID_LOADER, bn, this);
            } else {
                // On the first call, or when refresh is false, initLoader either creates the
                // loader or keeps the existing one with its original arguments.
                getLoaderManager().initLoader(TOTAIS_ID_LOADER, bn, this);
            }
        }
    }

    public Loader<Totais> onCreateLoader(int id, Bundle bundle) {
        // The loading state and the month bar lock set here are cleared only at the end of the UI
        // runnable in onLoadFinished.
        toggleLoading(true);
        lockBarraMes();
        // The filter arrives through the Bundle as a Serializable under the "filtro" key written
        // by startOrRestartLoader.
        return new TotaisLoader(getActivity(), (Filtro) bundle.get("filtro"));
    }

    public void onLoadFinished(Loader<Totais> loader, final Totais totais) {
        // Results are dropped when the fragment has been detached or the callback belongs to
        // another loader ID; in that case mTotais keeps its previous value.
        if (isAdded() && getActivity() != null && loader.getId() == TOTAIS_ID_LOADER) {
            mTotais = totais;
            // runOnUiThread runs the block immediately when already on the main thread, and
            // otherwise posts it there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Attachment is checked again because a posted runnable can run after the
                    // fragment has been detached.
                    if (isAdded() && getActivity() != null) {
                        txtQtdeGastosPg.setText(String.valueOf(mTotais.getAllGastosPagos().size()));
                        txtTotalGastosPg.setText(App.formatNumberCurrency(mTotais.getValorPagos()));
                        txtQtdeGastosProxVenc.setText(String.valueOf(mTotais.getAllGastosProxVenc().size()));
                        txtTotalGastosProxVenc.setText(App.formatNumberCurrency(mTotais.getValorProxVenc()));
                        txtQtdeGastosVenc.setText(String.valueOf(mTotais.getAllGastosVencidos().size()));
                        txtTotalGastosVenc.setText(App.formatNumberCurrency(mTotais.getValorVenc()));
                        txtQtdeGastosNVenc.setText(String.valueOf(mTotais.getAllGastosNaoVencidos().size()));
                        txtTotalGastosNVenc.setText(App.formatNumberCurrency(mTotais.getValorNVence()));
                        int qtdeTodosGastos = mTotais.getQtdeTotalGastos();
                        txtQtdeAllGastos.setText(String.valueOf(qtdeTodosGastos));
                        txtTotalAllGastos.setText(App.formatNumberCurrency(mTotais.getValorTotalGastos()));
                        // ganhos
                        txtQtdeGanhos.setText(String.valueOf(mTotais.getAllGanhos().size()));
                        txtTotalGanhos.setText(App.formatNumberCurrency(mTotais.getValorTotalGanhos()));

                        txtTotalGastosG.setText(App.setBoldPreference(App.formatNumberCurrency(mTotais.getValorTotalGastos())));
                        txtTotalGanhosG.setText(App.setBoldPreference(App.formatNumberCurrency(mTotais.getValorTotalGanhos())));

                        // The remaining balance goes into txtRestante through
                        // App.setTextColorByValue; the passed totais object is the same one just
                        // stored in mTotais.
                        App.setTextColorByValue(txtRestante, totais.getValorRestante());

                        txtPercPagos.setText(App.setBoldPreference(String.format("%.2f%%", mTotais.getPercPagos())));
                        txtPercProx.setText(App.setBoldPreference(String.format("%.2f%%", mTotais.getPercProxVenc())));
                        txtPercVenc.setText(App.setBoldPreference(String.format("%.2f%%", mTotais.getPercVenc())));
                        txtPercNaoPago.setText(App.setBoldPreference(String.format("%.2f%%", mTotais.getPercNaoVenc())));
                        // The label carries the balance percentage, for example "(12.50%)";
                        // String.format uses the default locale, so the decimal separator can be a
                        // comma.
                        txtRestanteLabel.setText(getString(R.string.restante) + "  (" + String.format("%.2f%%", mTotais.getPercSaldo()) + ")");

                        // String.format escreve "NaN%" para percentuais indefinidos
                        if (txtPercPagos.getText().toString().equalsIgnoreCase("NAN%"))
                            txtPercPagos.setText("0%");

                        if (txtPercProx.getText().toString().equalsIgnoreCase("NAN%"))
                            txtPercProx.setText("0%");

                        if (txtPercVenc.getText().toString().equalsIgnoreCase("NAN%"))
                            txtPercVenc.setText("0%");

                        if (txtPercNaoPago.getText().toString().equalsIgnoreCase("NAN%"))
                            txtPercNaoPago.setText("0%");

                        // The chart is drawn before the line chart and cards so the balance
                        // figures animate first; passing true lets the pie values play the bounce
                        // animation.
                        openChart(true);

                        // An empty expense list makes buildLineChart show the no-data text instead
                        // of plotting the month.
                        buildLineChart(mTotais.getAllGastos().size() > 0);
                        // Income types are rebuilt on every load; addTiposGanho clears the old
                        // rows first.
                        addTiposGanho(mTotais.getTipoGanhos());
                        addCartoes();
                        // The statistics view refreshes only when its preference is on, and is
                        // otherwise hidden.
                        if (Preferencias.getBooleanPreference("CHK_ESTATISTICAS_TOTAIS", true)) {
                            statisticsExpensesView.setVisibility(View.VISIBLE);
                            statisticsExpensesView.refresh();
                        } else statisticsExpensesView.setVisibility(View.GONE);


                        // These two calls undo the lock and loading state set in onCreateLoader.
                        unlockBarraMes();
                        toggleLoading(false);

                        // Listeners are told that the "TOT" process has finished; this runs only
                        // after every section above has been refreshed.
                        BroadcastManager.getInstance().notifyProcessFinished("TOT");
                    }
                }
            });
        }
    }

    public void onLoaderReset(Loader<Totais> loader) {
        // mTotais is cleared and set to null so later clicks return early in showGastosEspecificos
        // and openChart takes its no-data branch.
        if (mTotais != null) {
            mTotais.clear();
            mTotais = null;
        }
    }


    /*
    * *****************************************************************************
    * private Methods
    * *****************************************************************************
    */

    private void buildLineChart(boolean existemDados) {
        // The preference is read again on each load, so turning it off hides the container even if
        // onAfterViews configured the chart.
        if (Preferencias.getBooleanPreference("CHK_GRAFICO_GASTOS_DIARIOS_TOTAIS", true)) {
            chart_line_container.setVisibility(View.VISIBLE);
            if (mLineChart != null) {
                // With data, ChartUtil fills the chart for the month that starts at vInicioMonth,
                // and the chart then animates on both axes for 1800 ms.
                if (existemDados) {
                    mLineChart.setNoDataText("");
                    ChartUtil chartUtil = new ChartUtil(getActivity());
                    chartUtil.setLinerChartMonthGastos(vInicioMonth, mLineChart);
                    mLineChart.animateXY(1800, 1800);
                    Legend l = mLineChart.getLegend();
                    if (l != null)
                        l.setForm(Legend.LegendForm.LINE);
                } else {
                    // The no-data text is set before clear() so the emptied chart shows that
                    // message.
                    mLineChart.setNoDataText(getString(R.string.nao_ha_dados));
                    mLineChart.clear();
                }
            }
        } else chart_line_container.setVisibility(View.GONE);
    }

    private void carregarViews() {
        // Rebinding replaces the injected views with the ones in the floating bar; with no
        // floating bar the injected views keep receiving the totals.
        if (poppyView != null) {
            txtTotalGastosG = (TextView) poppyView.findViewById(R.id.txtTotalGastosGeral);
            txtTotalGanhosG = (TextView) poppyView.findViewById(R.id.txtTotalGanhosGeral);
            txtRestante = (TextView) poppyView.findViewById(R.id.txtRestante);
            txtRestanteLabel = (TextView) poppyView.findViewById(R.id.txtRestanteLabel);
        }

        // Listeners are attached only when the breakdown section is visible, so with the
        // preference off neither the checkboxes nor the rows react.
        if (Preferencias.getBooleanPreference("CHK_DISCRIMINACAO_FINANCAS_TOTAIS", true)) {
            linearDiscriminacaoFinancas.setVisibility(View.VISIBLE);

            // The saved states are applied before the listeners are attached, so restoring them
            // does not save preferences again or start a reload.
            checkBoxPago.setChecked(Preferencias.getBooleanPreference("CHK_GASTOS_PAGOS", true));
            checkBoxProx.setChecked(Preferencias.getBooleanPreference("CHK_GASTOS_PROX", true));
            checkBoxVenc.setChecked(Preferencias.getBooleanPreference("CHK_GASTOS_VENCIDOS", true));
            checkBoxNaoVenc.setChecked(Preferencias.getBooleanPreference("CHK_GASTOS_NAO_VENCIDOS", true));

            // Each checkbox saves its own key and then restarts the loader, which recomputes the
            // totals with the new preference.
            checkBoxPago.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checado) {
                    Preferencias.setBooleanPreference("CHK_GASTOS_PAGOS", checado);
                    startOrRestartLoader(true);
                }
            });

            checkBoxProx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checado) {
                    Preferencias.setBooleanPreference("CHK_GASTOS_PROX", checado);
                    startOrRestartLoader(true);
                }
            });

            checkBoxVenc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checado) {
                    Preferencias.setBooleanPreference("CHK_GASTOS_VENCIDOS", checado);
                    startOrRestartLoader(true);
                }
            });

            checkBoxNaoVenc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checado) {
                    Preferencias.setBooleanPreference("CHK_GASTOS_NAO_VENCIDOS", checado);
                    startOrRestartLoader(true);
                }
            });

            // The four rows share onClick, which maps each row to a list type for
            // showGastosEspecificos.
            linearPagos.setOnClickListener(this);
            linearProxVenc.setOnClickListener(this);
            linearVencidos.setOnClickListener(this);
            linearNaoPagos.setOnClickListener(this);
        } else linearDiscriminacaoFinancas.setVisibility(View.GONE);

        // The expand button is wired whether or not the breakdown section is shown.
        imgExpandirLineChart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without package resources the billing dialog appears; otherwise the full line chart
        // screen opens for the month given by vInicioMonth.
        if (imgExpandirLineChart == v) {
            if (!App.isHavePackageResources()) {
                MFDialog d = new MFDialog(getActivity());
                d.setIdIcon(R.drawable.ic_package_download);
                d.setTextTitle(R.string.billing_title);
                d.setTextMessage(R.string.nao_possui_recurso);
                d.setTextButton1(R.string.ok);
                d.show();
            } else {
                Intent it = new Intent(getActivity(), ActLineChartMonth.class);
                it.putExtra("data", vInicioMonth.toDate());
                startActivity(it);
            }
        } else if (v == linearPagos) {
            // Type codes passed on: 0 paid, 1 not yet due, 2 due soon, 3 overdue. Any other view
            // falls through to the base class.
            showGastosEspecificos(0);
        } else if (v == linearNaoPagos) {
            showGastosEspecificos(1);
        } else if (v == linearProxVenc) {
            showGastosEspecificos(2);
        } else if (v == linearVencidos) {
            showGastosEspecificos(3);
        } else super.onClick(v);
    }

    /**
     * This does nothing until mTotais is set, which means a load has finished. An empty group
     * shows an information message instead of opening the list.
     */
    private void showGastosEspecificos(int tipoLista) {
        // Returns early when there is no finished load, so a tap made before the first result does
        // nothing.
        if (mTotais == null)
            return;
        Intent it = new Intent(getActivity(), ActGastosDialog.class);
        // The month start always travels with the intent; the "ids" extra is added only when the
        // chosen group has expenses.
        it.putExtra("data_aba_total", vInicioMonth.toDate());

        boolean existemGastos = true;
        // Type 3 and any unknown code both reach the default case and open the overdue list.
        switch (tipoLista) {
            case 0:
                if (mTotais.getAllGastosPagos().size() > 0)
                    it.putExtra("ids", mountListIDs(mTotais.getAllGastosPagos()));
                else existemGastos = false;
                break;

            case 1:
                if (mTotais.getAllGastosNaoVencidos().size() > 0)
                    it.putExtra("ids", mountListIDs(mTotais.getAllGastosNaoVencidos()));
                else existemGastos = false;
                break;

            case 2:
                if (mTotais.getAllGastosProxVenc().size() > 0)
                    it.putExtra("ids", mountListIDs(mTotais.getAllGastosProxVenc()));
                else existemGastos = false;
                break;

            default:
                if (mTotais.getAllGastosVencidos().size() > 0)
                    it.putExtra("ids", mountListIDs(mTotais.getAllGastosVencidos()));
                else existemGastos = false;
                break;
        }

        // The result request code is 1; an empty group shows an info message and no screen opens.
        if (existemGastos)
            startActivityForResult(it, 1);
        else
            App.showAppMsg(getActivity(), getString(R.string.data_none_gastos), Style.INFO);

    }

    /**
     * Builds a string of expense IDs, each followed by ";", so IDs 3 and 7 give "3;7;". A null or
     * empty list gives an empty string.
     */
    private String mountListIDs(List<Gasto> gastos) {
        String str = "";
        if (gastos != null) {
            for (int index = 0; index < gastos.size(); index++)
                str += String.valueOf(gastos.get(index).getId()) + ";";
        }
        return str;
    }

    private void openChart(boolean hasGastos) {
        // A chart is drawn only when income or expenses are non-zero; with both at zero, or before
        // any load, the else branches below clear whichever chart is selected.
        if (mTotais != null && (mTotais.getValorTotalGanhos() != 0 || mTotais.getValorTotalGastos() != 0)) {
            double ganhos = mTotais.getValorTotalGanhos();
            double gastos = mTotais.getValorTotalGastos();
            double remaining = ganhos - gastos;

            double percentGanhos = 0;
            String percentRemainingString;
            String percentGastosString;

            // With no income the division is skipped and the remaining share shows as "0.00%".
            // Because remaining is then negative, the code below takes the negative branch.
            if (ganhos == 0 && gastos != 0) {
                percentRemainingString = "0.00%";
                percentGastosString = String.format("%.2f%%", (gastos));
            } else {
                // Percentages are taken against income. Example: income 1000 and expenses 850 give
                // remaining 150, 15.00% remaining and 85.00% spent.
                percentGanhos = (100 * remaining / ganhos);
                double percentGastos = (100 * gastos / ganhos);

                percentRemainingString = String.format("%.2f%%", (percentGanhos));
                percentGastosString = String.format("%.2f%%", (percentGastos));
            }

            String string_geral = getString(R.string.restante_s_ponto);
            float valueGanhos;
            int colorDataSetGanhos;

            // A negative balance is drawn by its absolute size with the negative label. Example:
            // income 500 and expenses 800 give a slice or bar of 300.
            if (remaining < 0) {
                valueGanhos = (float) (-1 * remaining);
                colorDataSetGanhos = Color.parseColor("#C62828");
                string_geral += " " + getString(R.string.negativo);
            } else {
                // Thresholds are inclusive, so with 15% remaining the first two tests fail and the
                // third, "<= 20", picks the colour; any share above 20 gets the last one.
                if (percentGanhos <= 5)
                    colorDataSetGanhos = Color.parseColor("#e64a19");
                else if (percentGanhos <= 10)
                    colorDataSetGanhos = Color.parseColor("#f57f17");
                else if (percentGanhos <= 20)
                    colorDataSetGanhos = Color.parseColor("#f9a825");
                else
                    colorDataSetGanhos = Color.parseColor("#17A05E");

                valueGanhos = (float) remaining;
            }

            // The expense series always uses this one fixed colour, whatever the balance.
            int colorDataSetGastos = Color.parseColor("#E53935");

            // Pie mode shows the two text values above the chart; bar mode hides them and relies
            // on the dataset labels.
            if (isPieChart) {
                txtSaldo.setVisibility(View.VISIBLE);
                txtGastos.setVisibility(View.VISIBLE);

                pieChart.setNoDataTextDescription("");
                txtSaldo.setTextColor(colorDataSetGanhos);
                txtSaldo.setText(App.formatNumberCurrency(valueGanhos));
                txtGastos.setText(App.formatNumberCurrency(gastos));

                // The bounce is played only when the caller asks for it; both current callers pass
                // true.
                if (hasGastos) {
                    YoYo.with(Techniques.BounceInDown).playOn(txtSaldo);
                    YoYo.with(Techniques.BounceInDown).playOn(txtGastos);
                }

                ArrayList<String> xVals = new ArrayList<>();
                ArrayList<Entry> entryes = new ArrayList<>();
                // Entry x index 0 is the balance and 1 is the expenses, matching the order of
                // labels in xVals and of colours in the dataset.
                entryes.add(new Entry(valueGanhos, 0));
                entryes.add(new Entry((float) gastos, 1));

                PieDataSet dataSet = new PieDataSet(entryes, "");
                dataSet.setColors(new int[]{colorDataSetGanhos, colorDataSetGastos});
                xVals.add(string_geral + "  " + percentRemainingString);
                xVals.add(getString(R.string.gastos) + "  " + percentGastosString);
                pieChart.setVisibility(View.VISIBLE);
                pieChart.setNoDataText("");
                barChart.setVisibility(View.GONE);

                // The pie data pairs the two labels with the dataset; the chart animates for 1800
                // ms on both axes.
                PieData pieData = new PieData(xVals, dataSet);
                pieChart.setData(pieData);
                pieChart.animateXY(1800, 1800);
                pieChart.invalidate();
            } else {
                // The pie labels are hidden because the bar legend carries the same label and
                // percentage text.
                txtSaldo.setVisibility(View.GONE);
                txtGastos.setVisibility(View.GONE);

                java.util.ArrayList<String> xVals = new java.util.ArrayList<>();
                java.util.ArrayList<BarEntry> yValGanhos = new java.util.ArrayList<>();
                java.util.ArrayList<BarEntry> yValGastos = new java.util.ArrayList<>();

                // Both bars sit at x index 0, each in its own dataset, so they appear side by side
                // as one group with two legend entries.
                yValGanhos.add(new BarEntry(valueGanhos, 0));
                yValGastos.add(new BarEntry((float) gastos, 0));

                BarDataSet setGanhos = new BarDataSet(yValGanhos, string_geral + "  " + percentRemainingString);
                setGanhos.setColor(colorDataSetGanhos);
                BarDataSet setGastos = new BarDataSet(yValGastos, getString(R.string.gastos) + "  " + percentGastosString);
                setGastos.setColor(colorDataSetGastos);

                xVals.add(string_geral + "  " + percentRemainingString);
                xVals.add(getString(R.string.gastos) + "  " + percentGastosString);

                java.util.ArrayList<BarDataSet> dataSetsArray = new java.util.ArrayList<>();
                dataSetsArray.add(setGanhos);
                dataSetsArray.add(setGastos);

                // The bar x labels are turned off in onAfterViews, so the xVals texts are not
                // drawn under the bars.
                BarData barData = new BarData(xVals, dataSetsArray);

                barChart.setNoDataText("");
                barChart.setData(barData);
                barChart.invalidate();

                pieChart.setVisibility(View.GONE);
                barChart.setVisibility(View.VISIBLE);
                // The legend sits below the chart on the left with small forms, since it is the
                // only caption for each bar.
                if (barChart.getLegend() != null) {
                    Legend l = barChart.getLegend();
                    l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
                    l.setFormSize(8f);
                    l.setXEntrySpace(4f);
                }
                barChart.animateY(1800);
            }
        } else if (isPieChart) {
            // The zero amounts replace the figures from the previous month before the pie is
            // emptied.
            txtSaldo.setText(App.formatNumberCurrency(0.0));
            txtGastos.setText(App.formatNumberCurrency(0.0));
            pieChart.setNoDataTextDescription(getString(R.string.nao_ha_dados));
            pieChart.clear();
        } else {
            // Only the bar chart is emptied here; the pie keeps its last data while hidden.
            barChart.setNoDataText(getString(R.string.nao_ha_dados));
            barChart.clear();
        }
    }

    private void addTiposGanho(@NonNull List<TipoGanho> listTipoGanhos) {
        // An empty list hides the whole income card; a non-empty one rebuilds it from scratch.
        if (listTipoGanhos.size() > 0) {
            cardTiposGanhos.setVisibility(View.VISIBLE);
            // Old rows are removed first so repeated loads do not stack duplicate rows.
            linearTiposGanho.removeAllViews();
            LayoutInflater li = LayoutInflater.from(getActivity());

            for (int index = 0; index < listTipoGanhos.size(); ++index) {
                // Each row is inflated without being attached so its views can be filled first;
                // addView attaches it afterwards.
                View view = li.inflate(R.layout.row_tipos_ganho_listagem_dialog, linearTiposGanho, false);
                view.findViewById(R.id.imageButtonMoreInfo).setVisibility(View.GONE);

                TipoGanho oTipoGanho = listTipoGanhos.get(index);

                TextView txt_row = (TextView) view.findViewById(R.id.linha);
                TextView txt_total = (TextView) view.findViewById(R.id.txtTotal);
                LinearLayout linearColor = (LinearLayout) view.findViewById(R.id.linearColor);

                txt_row.setText(App.setBoldPreference(oTipoGanho.getNome()));
                txt_total.setText(App.setBoldPreference(App.formatNumberCurrency(oTipoGanho.getTotal())));
                linearColor.setBackgroundColor(oTipoGanho.getColor());

                // The row shows the type's name and total in the preferred bold style, and a
                // colour strip in the type's colour.
                linearTiposGanho.addView(view);
            }
        } else cardTiposGanhos.setVisibility(View.GONE);
    }

    private void addCartoes() {
        // Runs only while attached, and the card starts hidden so it stays hidden when either
        // check fails.
        if (isAdded()) {
            cardCartoes.setVisibility(View.GONE);
            // The preference default is the same flag as the first test, so without category
            // resources the card never shows.
            if (App.isHaveCategoryResources()
                    && Preferencias.getBooleanPreference("CHK_PROXIMAS_FATURAS_TOTAIS", App.isHaveCategoryResources())) {
                linearCartoes.removeAllViews();
                cardCartoes.setVisibility(View.VISIBLE);

                // One filter is reused and changed for three queries: pending card bills for this
                // month, the next month and the month after.
                Filtro filtro = new Filtro();
                filtro.setInicio(vInicioMonth.toDate());
                filtro.setStatus("pd");
                filtro.setApenasCartao(true);
                filtro.setAbaTotais(true);
                filtro.setComTotais(true);
                filtro.setNaoListarExcluidos(true);

                final Categorias oCategoriasDAO = new Categorias();
                // The first query's list collects all results, in month order, and addAll appends
                // the next two months to it.
                final List<Categoria> listFaturas = oCategoriasDAO.Listar(filtro);

                filtro.setInicio(vInicioMonth.plusMonths(1).toDate());
                listFaturas.addAll(oCategoriasDAO.Listar(filtro));

                filtro.setInicio(vInicioMonth.plusMonths(2).toDate());
                listFaturas.addAll(oCategoriasDAO.Listar(filtro));

                // An empty combined list hides the card again after it was made visible above.
                if (listFaturas.size() == 0) {
                    cardCartoes.setVisibility(View.GONE);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM");
                    LayoutInflater li = LayoutInflater.from(getActivity());
                    for (int index = 0; index < listFaturas.size(); index++) {
                        View view = li.inflate(R.layout.view_cartao_credito_fatura, linearCartoes, false);
                        final TextView txtNomeCartao = (TextView) view.findViewById(R.id.txtNomeCartao);
                        final TextView txtValorProxFatura = (TextView) view.findViewById(R.id.txtValorProxFatura);
                        final TextView txtVencimento = (TextView) view.findViewById(R.id.textViewVencimento);
                        final ImageView imgCartao = (ImageView) view.findViewById(R.id.imgCartao);
                        final ImageView btnPagar = (ImageView) view.findViewById(R.id.btnPagar);

                        // A long press only shows the button's action name as a toast.
                        btnPagar.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                Toast.makeText(getActivity(), R.string.pagar, Toast.LENGTH_SHORT).show();
                                return true;
                            }
                        });

                        // The index is copied into a final local so each click handler pays the
                        // bill of its own row.
                        final int posicao = index;
                        btnPagar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PagarTodos(listFaturas.get(posicao).getId(),
                                        listFaturas.get(posicao).getDataVencimentoFatura(),
                                        txtVencimento, btnPagar);
                            }
                        });

                        txtNomeCartao.setText(Html.fromHtml("<b>" + listFaturas.get(index).getNome() + "</b>"));
                        txtNomeCartao.setTextColor(listFaturas.get(index).getColor());

                        txtValorProxFatura.setText(App.formatNumberCurrency(listFaturas.get(index).getTotal()));

                        imgCartao.setImageResource(listFaturas.get(index).getImgID());
                        // A bill with no due date keeps the layout's default date text and colour.
                        if (listFaturas.get(index).getDataVencimentoFatura() != null) {
                            txtVencimento.setText(
                                    sdf.format(listFaturas.get(index).getDataVencimentoFatura()).toUpperCase());

                            // Dates are compared by day only. A past due date turns red, today
                            // turns orange and a future date keeps the default colour.
                            int compare = new LocalDate(listFaturas.get(index).getDataVencimentoFatura())
                                    .compareTo(LocalDate.now());

                            if (compare < 0)
                                txtVencimento.setTextColor(getResources().getColor(R.color.vermelho1_flat));
                            else if (compare == 0)
                                txtVencimento.setTextColor(getResources().getColor(R.color.laranja1_flat));
                        }

                        linearCartoes.addView(view);
                    }
                }

            }
        }
    }

    /**
     * Asks for confirmation, then marks as paid every pending expense of the given category in the
     * month of dataPagar. The row's due date text and pay button are updated only after that
     * succeeds.
     */
    private void PagarTodos(final long idCategoria, final Date dataPagar, final TextView txtVencimento,
                            final ImageView btnPagar) {
        final MFDialog mfDialog = new MFDialog(getActivity());
        mfDialog.setTextButton1(R.string.sim);
        mfDialog.setTextButton2(R.string.nao);
        mfDialog.setIdIcon(R.drawable.ic_question);
        // The dialog cannot be cancelled, so it closes only through its buttons; the finally block
        // below dismisses it after a "yes".
        mfDialog.setCancelable(false);
        mfDialog.setTextTitle(R.string.pagar_fatura);
        String mensagem = App.getResourceString(R.string.deseja_continuar);

        // When a user name is stored, it is put in front of the lower-cased question, as "Name,
        // question".
        if (!App.getPreferencias().getNomeUsuario().equals(""))
            mensagem = App.getPreferencias().getNomeUsuario() + ", " + mensagem.toLowerCase();

        mfDialog.setTextMessageStr(mensagem);

        // Only the first ("yes") button has a listener here.
        mfDialog.setOnclickListenerButton1(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gastos oGastosDAO = new Gastos();
                try {
                    Filtro filtro = new Filtro();
                    LocalDate d = new LocalDate(dataPagar);
                    // The filter spans the whole month of the due date: a due date on 15 March
                    // gives 1 March to the end of March from DateUtils.getEndOfMonth.
                    filtro.setInicio(new LocalDate(d.getYear(), d.getMonthOfYear(), 1).toDate());
                    filtro.setFim(DateUtils.getEndOfMonth(dataPagar).toDate());
                    // The category list is emptied first so the query covers only this card's
                    // category.
                    filtro.getIdsCategorias().clear();
                    filtro.getIdsCategorias().add(idCategoria);

                    List<Gasto> listGastos = oGastosDAO.ListarGastosCategorias(filtro);

                    for (Gasto gasto : listGastos) {
                        // Expenses whose status is not the pending text are left unchanged.
                        if (gasto.getStatus().equals(getString(R.string.tipo_pendente))) {
                            // With automatic notes on, an overdue expense gets a note saying it
                            // was paid late, followed by the paid label and today's date.
                            if (App.getPreferencias().isObservacaoAutomatica() && gasto.isVencido()) {
                                gasto.setObs(
                                        gasto.getObs()
                                                + "\n"
                                                + getString(R.string.pagamento_atrasado)
                                                + "\n"
                                                + getString(R.string.tipo_pago)
                                                + " "
                                                + App.dtFormatShortNone.format(LocalDate.now().toDate())
                                );
                            }
                            gasto.setStatus(App.getResourceString(R.string.tipo_pago));
                            // Each expense is saved one at a time with the month start of the
                            // filter.
                            oGastosDAO.AtualizarStatus(gasto, filtro.getInicio(), false);
                        }
                    }
                    oGastosDAO.Dispose();
                    App.showAppMsg(getActivity(), getString(R.string.operacao_sucesso), Style.CONFIRM);
                    // The due date turns green and the button is disabled so the same bill cannot
                    // be paid again from this row.
                    txtVencimento.setTextColor(getResources().getColor(R.color.verde1_flat));
                    btnPagar.setEnabled(false);

                } catch (Exception erro) {
                    // Any failure while listing or saving shows an error dialog with the
                    // exception's message, and expenses saved before the failure stay paid.
                    MFDialog mfDialog = new MFDialog(getActivity());
                    mfDialog.setTextButton1(R.string.ok);
                    mfDialog.setIdIcon(R.drawable.ic_error);
                    mfDialog.setTextTitle(R.string.error);
                    mfDialog.setTextMessageStr(erro.getMessage() + " \n" + erro.getStackTrace());
                    mfDialog.show();
                } finally {
                    // The confirmation dialog closes whether the payment worked or failed.
                    mfDialog.dismiss();
                    oGastosDAO.Dispose();
                }
            }
        });
        mfDialog.show();
    }

    /**
     * Supplies the filter for the loader: only the displayed month from vInicioMonth to vFimMonth,
     * with setTodos(false).
     */
    @NonNull
    @Override
    public Filtro onFiltroRequest() {
        Filtro filtro = new Filtro();
        filtro.setTodos(false);
        filtro.setInicio(vInicioMonth.toDate());
        filtro.setFim(vFimMonth.toDate());
        return filtro;
    }


}
