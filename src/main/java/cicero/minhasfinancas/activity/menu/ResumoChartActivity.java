/*
 * Drives a summary screen with a header of three animated tickers and a seven-day expense line
 * chart. exibirResumo receives a Resumo and keeps it in a field. It formats the tickers according
 * to several Prefs switches: masking, percentage mode, budgets and the initial balance. On
 * external calls it starts carregarDadosGrafico on a background thread, which builds daily expense
 * totals and hands them to atualizarGrafico on the UI thread. Long presses and EventBus events
 * re-run exibirResumo with internalCall true, so the figures are redrawn without reloading the
 * chart.
 */
package cicero.minhasfinancas.activity.menu;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pair;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.activity.extrato.ExtratoGeralActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dialog.resumo.DetalharSaldoDialog;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.system.Resumo;
import cicero.minhasfinancas.events.resumo.BlurBalancePrefEvent;
import cicero.minhasfinancas.events.resumo.ShowBalanceEvent;
import cicero.minhasfinancas.fragment.menu.ResumoFragment;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.manager.SaldoInicialManager;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import com.db.chart.animation.Animation;
import com.db.chart.model.LineSet;
import com.db.chart.renderer.AxisRenderer;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.Days;
import org.joda.time.LocalDate;

@SuppressLint("Registered, NonConstantResourceId")
@EActivity
public class ResumoChartActivity extends BaseResumoActivity {
    @ViewById
    TickerView tickerPrimario;
    @ViewById
    TextView labelEntrada;
    @ViewById
    TextView labelSaida;
    @ViewById
    TickerView tickerSecundario;
    @ViewById
    TickerView tickerPercentual;
    @ViewById
    TextView textoValorOculto;
    @ViewById
    TextView textoValorOcultoAlt;
    @ViewById
    TextView labelSaldo;
    @ViewById
    LineChartView graficoResumo;
    @ViewById
    View graficoContainer;
    @ViewById
    AppBarLayout appBar;

    /**
     * Holds the last summary accepted by exibirResumo. It is null when none was shown or when the
     * last one lacked a required part, and in that case both detail click handlers do nothing. The
     * chart loader and the day-click handler also read it.
     */
    private cicero.minhasfinancas.entity.system.Resumo resumo;
    /**
     * Records whether the header is in the negative-balance colour scheme. The colour animations
     * therefore run only on a transition into or out of that state, not on every redraw.
     */
    private boolean negativoAtivo;

    /**
     * Uses 208dp when the chart is shown and 124dp for the header alone. The value is converted to
     * pixels and applied by replacing the app bar's layout params with new full-width ones.
     */
    private void ajustarAlturaAppBar(boolean exibindoGrafico) {
        int altura = UIUtils.dpToPx(this, exibindoGrafico ? 208 : 124);
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT, altura);
        appBar.setLayoutParams(layoutParams);
    }

    /**
     * Long-press handler shared by the three header blocks. It returns false when the masking
     * option is off, so the press is not consumed and there is no vibration. Otherwise it flips
     * the blur flag, redraws without a chart reload and invalidates the options menu so items that
     * depend on the flag refresh.
     */
    private boolean alternarOfuscacaoSaldo(View view) {
        if (!Prefs.getBoolean("resumo_ofuscar_saldo", false)) {
            return false;
        }
        UIUtils.vibrate(20);
        boolean novoEstado = !Prefs.getBoolean("blur_saldo_resumo", false);
        Prefs.putBoolean("blur_saldo_resumo", novoEstado);
        exibirResumo(resumo, true);
        supportInvalidateOptionsMenu();
        return true;
    }

    /**
     * entryIndex indexes both valuesY and datasPeriodo, which come from the same chart load
     * through the listener's captured arrays, so they stay paired. setIndex and rect are not used.
     * A day whose total is zero shows a toast instead of opening the list.
     */
    private void abrirDespesasDoDia(float[] valuesY, List<LocalDate> datasPeriodo, int setIndex, int entryIndex, Rect rect) {
        if (valuesY[entryIndex] == 0) {
            Toast.makeText(this, R.string.nenhuma_despesa_nesse_dia, Toast.LENGTH_SHORT).show();
            return;
        }

        // Uses the same date basis as the chart: the launch date, unless the month is in the
        // future or the preference is off. In those cases null is passed and no reference type is
        // set.
        Filtro.DataReferencia tipoData = resumo.isMesFuturo() || !Prefs.getBoolean("resumo_data_lancamento", true) ?
                null : Filtro.DataReferencia.LANCAMENTO;
        DespesasActivity_.intent(this)
                .dataReferencia(tipoData)
                .dataSelecionada(datasPeriodo.get(entryIndex).toDate())
                .start();
    }

    @Override
    protected void showStartupDialogs() {
        super.showStartupDialogs();

        hideShadowView();

        // Applies the dark or light summary style, with forced override, to the theme of the month
        // view's context before the tickers are styled.
        getMonthView().getContext().getTheme().applyStyle(ThemeApplication.isDarkTheme() ?
                getEstiloEscuro() :
                getEstiloClaro(), true);

        Typeface typeFaceRegular = ResourcesCompat.getFont(this, R.font.sans_regular);
        Typeface typeFaceMedium = ResourcesCompat.getFont(this, R.font.sans_medium);
        tickerPercentual.setTypeface(typeFaceMedium);
        tickerPrimario.setTypeface(typeFaceRegular);
        tickerSecundario.setTypeface(typeFaceRegular);
        // Supplying both alphabetical and number lists lets the tickers scroll between the
        // letter-based mask or percent text and digits instead of jumping.
        tickerPrimario.setCharacterLists(TickerUtils.provideAlphabeticalList(), TickerUtils.provideNumberList());
        tickerSecundario.setCharacterLists(TickerUtils.provideAlphabeticalList(), TickerUtils.provideNumberList());
        tickerPercentual.setCharacterLists(TickerUtils.provideAlphabeticalList(), TickerUtils.provideNumberList());

        // Sets placeholders until a Resumo arrives, mirroring the display modes of exibirResumo.
        // Masking plus percentage mode shows 0%, masking alone shows the X mask, and otherwise
        // zero amounts are shown.
        boolean blurSaldo = Prefs.getBoolean("blur_saldo_resumo", false);
        boolean exibirPerc = Prefs.getBoolean("resumo_exibir_saldo_perc", false);

        if (blurSaldo && exibirPerc) {
            textoValorOcultoAlt.setText("");
            textoValorOculto.setText("");
            tickerPrimario.setText("0%");
            tickerSecundario.setText("0%");
            tickerPercentual.setText("0%");
        } else if (blurSaldo) {
            textoValorOculto.setText(NumberUtil.getCurrencySymbol());
            textoValorOcultoAlt.setText(NumberUtil.getCurrencySymbol());
            tickerPrimario.setText("X.XXX,XX");
            tickerSecundario.setText("X.XXX,XX");
            tickerPercentual.setText("X.XXX,XX");
        } else {
            tickerPrimario.setText(NumberUtil.formatCurrency(0.0));
            tickerSecundario.setText(NumberUtil.formatCurrency(0.0));
            tickerPercentual.setText(NumberUtil.formatBalance(0.0));
            textoValorOculto.setText(NumberUtil.getCurrencySymbol());
            textoValorOcultoAlt.setText(NumberUtil.getCurrencySymbol());
        }

        // Formats zero to find where the currency symbol lands. If the text ends with the symbol,
        // the symbol follows the number, so the alternate label is shown and the leading one
        // hidden.
        String padrao = NumberUtil.formatCurrency(0.0);

        boolean brl = padrao.endsWith(NumberUtil.getCurrencySymbol());
        if (brl) {
            textoValorOculto.setVisibility(View.GONE);
            textoValorOcultoAlt.setVisibility(View.VISIBLE);
        } else {
            textoValorOculto.setVisibility(View.VISIBLE);
            textoValorOcultoAlt.setVisibility(View.GONE);
        }

        // Only values 0 and 1 set the labels; any other value leaves the labels as the layout
        // defines them.
        int tipoDados = Prefs.getInt("resumo_exibir_com_saldo", 0);
        switch (tipoDados) {
            case 0:
                labelEntrada.setText(R.string.inicial);
                labelSaida.setText(R.string.previsto);
                break;
            case 1:
                labelEntrada.setText(R.string.entrada);
                labelSaida.setText(R.string.saida);
                break;
        }

        View.OnLongClickListener longClickListener = v -> alternarOfuscacaoSaldo(v);
        findViewById(R.id.contentReceitas).setOnLongClickListener(longClickListener);
        findViewById(R.id.contentSaldo).setOnLongClickListener(longClickListener);
        findViewById(R.id.contentDespesas).setOnLongClickListener(longClickListener);

        // With the chart preference off, the app bar is shrunk to header-only height at startup.
        if (!Prefs.getBoolean("resumo_exibir_grafico", true)) {
            ajustarAlturaAppBar(false);
        }
    }

    /**
     * Guarded on resumo because the dialog is built from it; a tap before a valid summary arrives
     * is ignored.
     */
    @Click
    void abrirDetalhesSaldo() {
        if (resumo != null) {
            DetalharSaldoDialog.newInstance(resumo).show(getSupportFragmentManager(), "detalhes_saldo_frag");
        }
    }

    /**
     * Opens the same dialog with the same fragment tag as abrirDetalhesSaldo, under the same null
     * guard.
     */
    @Click
    void abrirDetalhesResumo() {
        if (resumo != null) {
            DetalharSaldoDialog.newInstance(resumo).show(getSupportFragmentManager(), "detalhes_saldo_frag");
        }
    }

    /**
     * Opens the statement for the selected month. The initial balance from SaldoInicialManager is
     * added only when a fragment is present in R.id.container.
     */
    @Click
    void abrirExtrato() {
        ExtratoGeralActivity_.IntentBuilder_ builder = ExtratoGeralActivity_
                .intent(this)
                .mes(App.getInstance().getSelectedMonth());
        if ((ResumoFragment) getSupportFragmentManager().findFragmentById(R.id.container) != null) {
            builder.saldoInicial(SaldoInicialManager.getInstance().getSaldoInicial());
        }
        builder.start();
    }

    @Override
    protected int getEstiloEscuro() {
        return R.style.AppTheme_Resumo_Dark;
    }

    @Override
    protected int getEstiloClaro() {
        return R.style.AppTheme_Resumo;
    }

    /**
     * Only a false blur value clears the stored flag and redraws; a true value leaves masking to
     * the long press. The method also reconciles the chart with resumo_exibir_grafico. If the
     * preference is on while the container is hidden, restartApp is called. If it is off, the
     * container is hidden and the app bar shrunk.
     */
    @Subscribe
    public void onBlurBalancePrefEvent(BlurBalancePrefEvent blur) {
        if (!blur.blur) {
            Prefs.putBoolean("blur_saldo_resumo", false);
            invalidateOptionsMenu();
            exibirResumo(resumo, true);
        }

        if (Prefs.getBoolean("resumo_exibir_grafico", true)) {
            if (graficoContainer.getVisibility() != View.VISIBLE)
                restartApp();
        } else if (graficoContainer.getVisibility() != View.GONE) {
            graficoContainer.setVisibility(View.GONE);
            ajustarAlturaAppBar(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed for the @Subscribe methods to receive events. It is undone in
        // onDestroy so EventBus stops holding and notifying the destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Redraws from the stored resumo without reloading the chart; with a null resumo, exibirResumo
     * just returns.
     */
    @Subscribe
    public void onShowBalanceEvent(ShowBalanceEvent event) {
        exibirResumo(resumo, true);
    }

    /**
     * Runs on an AndroidAnnotations background thread and requires a non-null resumo, because
     * isMesFuturo is read. exibirResumo starts it only after its null check. Any exception is
     * forwarded to atualizarGrafico, and the Despesas handle is disposed in finally on both paths.
     */
    @Background
    public void carregarDadosGrafico() {
        Despesas despesas = new Despesas();
        try {
            boolean semanaAtual = Prefs.getBoolean("resumo_semana_atual", false);

            List<LocalDate> datasPeriodo = new ArrayList<>();
            String[] labelsX;
            float[] valuesY;
            float maxLeft = 0;

            LocalDate hoje = LocalDate.now();
            LocalDate dataInicio = hoje;
            int qtdDias = 7;
            // Week mode starts on Monday, since Joda's minimum day of week is Monday = 1. Rolling
            // mode starts six days back so the window ends today. For example, if today is
            // Thursday the 10th, week mode starts Monday the 7th and rolling mode starts Friday
            // the 4th.
            if (semanaAtual) {
                dataInicio = dataInicio.dayOfWeek().withMinimumValue();
            } else {
                dataInicio = dataInicio.minusDays(qtdDias - 1);
            }

            //Se está vendo um mês diferente do mês atual... ajusta a data inicio de acordo com o dia atual
            if (hoje.getMonthOfYear() != App.getInstance().getSelectedMonth().getMonthOfYear()) {
                // Only the month number is compared, not the year. The start's offset from today
                // is kept, and the window is re-anchored on today's day number inside the selected
                // month via clampDayOfMonth. For example, in rolling mode on the 15th the offset
                // is 6, so the window starts on day 9 of the viewed month.
                int days = Days.daysBetween(dataInicio, hoje).getDays();
                dataInicio = DateUtils.clampDayOfMonth(App.getInstance().getSelectedMonth(), hoje.getDayOfMonth()).minusDays(days);
            }

            valuesY = new float[qtdDias];
            labelsX = new String[qtdDias];
            int cacheIndex = 0;
            int profile = ProfileManager.getInstance().getProfileId();

            //Busca dados do intervalo
            boolean apenasVariaveis = Prefs.getBoolean("resumo_apenas_variveis", false);
            // Uses the same date-basis rule as abrirDespesasDoDia, so a tapped point lists the
            // expenses that were summed for it.
            boolean usarDataLancamento = !resumo.isMesFuturo() && Prefs.getBoolean("resumo_data_lancamento", true);
            boolean exibirLabelDiaMes = Prefs.getBoolean("resumo_grafico_label_dia_mes", true);
            List<Pair<Date, Double>> listaPorIntervalo =
                    despesas.listHistory(profile, qtdDias, null,
                            dataInicio, apenasVariaveis,
                            usarDataLancamento ? Filtro.DataReferencia.LANCAMENTO : Filtro.DataReferencia.VENCIMENTO,
                            true, true);

            // Every one of the seven days gets one point; days missing from the history list plot
            // as 0.
            for (int i = 0; i < qtdDias; i++) {
                datasPeriodo.add(dataInicio);

                Date data = dataInicio.toDate();
                Pair<Date, Double> pairCache = null;

                //Tenta encontrar no cache todos os dias que não tem gasto... esses são exibidos como 0.0 no gráfico
                for (int j = cacheIndex; j < listaPorIntervalo.size(); j++) {
                    // The scan resumes after the previous match, so it relies on the history list
                    // being in ascending date order; an entry placed before an earlier match is
                    // never reached. Only the calendar date is compared, so the time of day is
                    // ignored.
                    if (dataInicio.isEqual(DateUtils.toLocalDate(listaPorIntervalo.get(j).first))) {
                        pairCache = listaPorIntervalo.get(j);
                        cacheIndex = j + 1;
                        break;
                    }
                }

                // A matched day with a null total is treated like a missing day and plots as 0.
                if (pairCache != null && pairCache.second != null) {
                    valuesY[i] = pairCache.second.floatValue();
                } else {
                    valuesY[i] = 0;
                }
                // The preference chooses day/month labels or weekday names; both are formatted
                // from the same day's Date.
                labelsX[i] = exibirLabelDiaMes ? DateUtils.dayMonthFormat.format(data) : DateUtils.weekdayFormat.format(data);
                // Tracks the highest daily total, which becomes the top of the Y axis.
                if (valuesY[i] > maxLeft) maxLeft = valuesY[i];

                dataInicio = dataInicio.plusDays(1);
            }

            atualizarGrafico(labelsX, valuesY, maxLeft, datasPeriodo, null);

        } catch (Exception e) {
            // On failure, null arrays are passed and atualizarGrafico only logs the exception, so
            // the chart keeps whatever it showed before.
            atualizarGrafico(null, null, 0, null, e);
        } finally {
            despesas.dispose();
        }
    }

    @UiThread
    void atualizarGrafico(String[] labels, float[] valuesY, float maxLeft, List<LocalDate> datasPeriodo, Exception e) {
        if (e != null) {
            FirebaseCrashlytics.getInstance().recordException(e);

        } else {
            // Works as a flag that is set only in week mode, while viewing the current month, and
            // when today is not Sunday (Joda 7). On Sunday the whole week has passed, so there is
            // nothing left to project.
            int previsaoRestantesMes = 0;

            boolean semanaAtual = Prefs.getBoolean("resumo_semana_atual", false);
            LocalDate hoje = LocalDate.now();
            // The selected month is compared with the first day of the current month, so it is
            // expected to be a day-1 date. A later month counts as the next month and gets only
            // the dashed series.
            boolean eMesAtual = hoje.withDayOfMonth(1).isEqual(App.getInstance().getSelectedMonth());
            boolean eProximoMes = hoje.withDayOfMonth(1).isBefore(App.getInstance().getSelectedMonth());
            int diaSemana = hoje.getDayOfWeek();
            if (semanaAtual && eMesAtual && diaSemana < 7) {
                previsaoRestantesMes = 1;
            }

            // Clears the series from the previous load; without it, each reload would stack more
            // lines on the chart.
            graficoResumo.reset();
            int cor = ThemeApplication.getAttrColor(this, R.attr.fillChartResumoColor);
            int corAlerta = ThemeApplication.getAttrColor(this, R.attr.negativeBalanceColorDashboard);
            int corReferenciaClaro = ThemeApplication.getAttrColor(this, R.attr.dividerColor2);
            // Solid series for days already passed: a fixed grey in the light theme and the
            // divider colour in the dark theme, with dots in the alert colour.
            LineSet lineSetReferencia = new LineSet(labels, valuesY);
            lineSetReferencia.setColor(ThemeApplication.isDarkTheme() ? corReferenciaClaro : Color.parseColor("#b3b5bb"));
            lineSetReferencia.setFill(cor);
            lineSetReferencia.setSmooth(true);
            lineSetReferencia.setDotsColor(corAlerta);
            lineSetReferencia.setThickness(4);

            if (previsaoRestantesMes != 0) {
                // With a current-week chart the solid series is cut after today's point; on a
                // Wednesday (3) it stops at index 3.
                lineSetReferencia.endAt(diaSemana);
            }

            // Added for the current and past months; a future month has no actual spending to
            // draw.
            if (!eProximoMes) {
                graficoResumo.addData(lineSetReferencia);
            }

            // The variable is reused as the dashed series colour, blue in the light theme.
            corReferenciaClaro = ThemeApplication.isDarkTheme() ? corReferenciaClaro : Color.parseColor("#60ABED");
            LineSet lineSet = new LineSet(labels, valuesY);
            lineSet.setColor(corReferenciaClaro);
            lineSet.setFill(cor);
            lineSet.setDotsColor(corReferenciaClaro);
            lineSet.setSmooth(true);
            lineSet.setThickness(4);
            lineSet.setDashed(new float[]{10, 10});

            if (previsaoRestantesMes != 0) {
                // Since the week starts on Monday at index 0, diaSemana - 1 is today's index. For
                // example, Wednesday (3) begins the dashed projection at index 2.
                lineSet.beginAt(diaSemana - 1);
                graficoResumo.addData(lineSet);
            }

            // A future month draws only the dashed series, over all seven days. It cannot be added
            // twice, because the week projection needs the current month.
            if (eProximoMes) {
                graficoResumo.addData(lineSet);
            }

            // The listener captures this load's arrays, so a tap resolves against the data
            // actually drawn.
            graficoResumo.setOnEntryClickListener((setIndex, entryIndex, rect) -> abrirDespesasDoDia(valuesY, datasPeriodo, setIndex, entryIndex, rect));

            graficoResumo.setTypeface(FontUtils.getDefaultTypeface(this));

            ChartView line = graficoResumo;
            // An all-zero week gives maxLeft 0. Raising it to 1 keeps the Y range from collapsing,
            // and Y labels are hidden anyway.
            if (maxLeft == 0) maxLeft = 1;
            line.setAxisBorderValues(0, maxLeft);
            line.setYLabels(AxisRenderer.LabelPosition.NONE);
            Animation animation = new Animation();
            line.show(animation);
        }
    }

    /**
     * Public entry for new summaries; passing internalCall false makes exibirResumo also reload
     * the chart.
     */
    public void atualizarResumo(cicero.minhasfinancas.entity.system.Resumo resumo) {
        exibirResumo(resumo, false);
    }

    @SuppressLint("MissingPermission")
    public void exibirResumo(final cicero.minhasfinancas.entity.system.Resumo resumo, boolean internalCall) {
        // The field is set first and cleared again if any required part is missing. In that case
        // the header keeps whatever was drawn last.
        this.resumo = resumo;
        if (resumo == null ||
                resumo.getSaldoInicial() == null ||
                resumo.getDate() == null ||
                resumo.getCurrentFinances() == null ||
                resumo.getPreviousFinances() == null) {
            this.resumo = null;
            return;
        }

        boolean considerarInicial = Prefs.getBoolean("resumo_considerar_saldo_inicial", true);
        boolean acumularSaldos = Prefs.getBoolean("resumo_acumular_saldo", true);

        int tipoDados = Prefs.getInt("resumo_exibir_com_saldo", 0);

        boolean periodoFuturo = true;
        boolean exibirColunaSaldo = true;

        // Type 0 uses the final-balance label for past months. Type 1 uses the projected-balance
        // label for future months and drops the balance column by setting exibirColunaSaldo to
        // false.
        switch (tipoDados) {
            case 0:
                labelEntrada.setText(R.string.inicial);
                labelSaida.setText(R.string.previsto);
                periodoFuturo = resumo.isMesPassado();
                labelSaldo.setText(periodoFuturo ? R.string.saldo_final : R.string.saldo);
                break;
            case 1:
                labelEntrada.setText(R.string.entrada);
                labelSaida.setText(R.string.saida);
                periodoFuturo = resumo.isMesFuturo();
                exibirColunaSaldo = !periodoFuturo;
                if (periodoFuturo) {
                    labelSaldo.setText(R.string.saldo_previsto);
                } else {
                    labelSaldo.setText(resumo.isMesPassado() ? R.string.saldo_final : R.string.saldo);
                }
                break;
        }

        //Se é periodo futuro e não acumula saldos
        if ((resumo.isMesFuturo() && !acumularSaldos)) {
            considerarInicial = false;
        }

        double receita;
        double previstoReceita;
        double despesa;
        double previstoDespesa;

        // Reads the four totals in this pairing. total becomes getTotalReceitasPrevistas minus
        // getTotalDespesasPrevistas, and totalDiario becomes getTotalReceitas minus
        // getTotalDespesas. For example, 5000 and 3200 give a total of 1800.
        receita = resumo.getTotalReceitasPrevistas();
        previstoReceita = resumo.getTotalDespesasPrevistas();
        despesa = resumo.getTotalReceitas();
        previstoDespesa = resumo.getTotalDespesas();

        // Subtracts the initial balance from both first terms, so total and totalDiario each drop
        // by it. For example, a saldoAtual of 400 turns a total of 1800 into 1400.
        if (!considerarInicial) {
            despesa -= resumo.getSaldoInicial().getSaldoAtual();
            receita -= resumo.getSaldoInicial().getSaldoAtual();
        }

        // Without the balance column, the realised figures are replaced by the projected ones, so
        // totalDiario equals total before budget adjustments.
        if (!exibirColunaSaldo) {
            despesa = receita;
            previstoDespesa = previstoReceita;
        }

        double totalDiario = despesa - previstoDespesa;

        double total = receita - previstoReceita;

        boolean temFeatureOrcamentos = FeaturesAccess.hasBudgetsAccess();
        boolean considerarOrcReceitas = Prefs.getBoolean("resumo_orc_receitas_saldo_previsto", false) && temFeatureOrcamentos;
        boolean considerarOrcDespesas = Prefs.getBoolean("resumo_orc_despesas_saldo_previsto", false) && temFeatureOrcamentos;
        boolean blurSaldo = Prefs.getBoolean("blur_saldo_resumo", false);
        boolean exibirPerc = Prefs.getBoolean("resumo_exibir_saldo_perc", false);

        // Budgets adjust only total, and only with budget access, the matching preference and a
        // positive remaining amount. For example, 1400 plus 200 of remaining income budget minus
        // 500 of remaining expense budget gives 1100.
        if (considerarOrcReceitas && resumo.getOrcamentoReceitas() != null && resumo.getOrcamentoReceitas().getValorRestante() > 0) {
            total += resumo.getOrcamentoReceitas().getValorRestante();
        }

        if (considerarOrcDespesas && resumo.getOrcamentoDespesas() != null && resumo.getOrcamentoDespesas().getValorRestante() > 0) {
            total -= resumo.getOrcamentoDespesas().getValorRestante();
        }

        int corVermelha = ThemeApplication.getAttrColor(this, R.attr.negativeBalanceColorDashboard);
        int corAmareloFlat = ContextCompat.getColor(this, R.color.amarelo1_flat);
        // The dark theme uses the red warning colour; the light theme uses yellow blended 20%
        // toward white.
        int corAmarelo = ThemeApplication.isDarkTheme() ? corVermelha : BaseActivity.blendColorWithWhite(corAmareloFlat, 0.2f);

        // Masking without percentage mode hides every figure behind the X mask. If the negative
        // scheme was active, its colours are faded back to white and the flag is cleared.
        if (blurSaldo && !exibirPerc) {
            String strZeros = NumberUtil.getCurrencySymbol();

            textoValorOculto.setText(strZeros);

            tickerPrimario.setText("X.XXX,XX");
            tickerSecundario.setText("X.XXX,XX");
            tickerPercentual.setText("X.XXX,XX");

            if (negativoAtivo) {
                //Esvaecendo outros dados que ficam amarlos se o saldo é negativo
                UIUtils.animateTextColor(textoValorOculto, corAmarelo, ContextCompat.getColor(this, R.color.white_alpha_85));
                UIUtils.animateTickerTextColor(tickerPercentual, ThemeApplication.isDarkTheme() ? corVermelha : corAmareloFlat, Color.WHITE);

                negativoAtivo = false;
            }
        } else {
            // Otherwise shows real amounts, or, when masked in percentage mode, ratios to despesa
            // truncated by the int cast. A zero despesa shows 100% instead of dividing.
            switch (tipoDados) {
                case 1:
                    if (despesa < 0) {
                        tickerPrimario.setTextColor(corVermelha);
                    } else {
                        tickerPrimario.setTextColor(getResources().getColor(R.color.white_alpha_75));
                    }
                    if (previstoDespesa < 0) {
                        tickerSecundario.setTextColor(corVermelha);
                    } else {
                        tickerSecundario.setTextColor(getResources().getColor(R.color.white_alpha_75));
                    }
                    tickerPrimario.setText(blurSaldo ? "100%" : NumberUtil.formatCurrency(despesa));
                    // Example: previstoDespesa 500 over despesa 2000 gives 25%; 0.339 gives 33%
                    // because the cast truncates.
                    tickerSecundario.setText(blurSaldo ? (despesa != 0 ? ((int) (previstoDespesa / despesa * 100) + "%") : "100%") : NumberUtil.formatCurrency(previstoDespesa));
                    break;

                case 0:
                    if (resumo.getSaldoInicial().getSaldoAtual() < 0) {
                        tickerPrimario.setTextColor(corVermelha);
                    } else {
                        tickerPrimario.setTextColor(getResources().getColor(R.color.white_alpha_75));
                    }
                    // Type 0 shows the initial balance, or its ratio to despesa, in red when it is
                    // negative.
                    tickerPrimario.setText(blurSaldo ? (despesa != 0 ? (int) (resumo.getSaldoInicial().getSaldoAtual() / despesa * 100) + "%" : "100%") : NumberUtil.formatCurrency(resumo.getSaldoInicial().getSaldoAtual()));

                    if (total < 0) {
                        tickerSecundario.setTextColor(corVermelha);
                    } else {
                        tickerSecundario.setTextColor(getResources().getColor(R.color.white_alpha_75));
                    }
                    tickerSecundario.setText(blurSaldo ? despesa != 0 ? (int) (total / despesa * 100) + "%" : "100%" : NumberUtil.formatCurrency(total));
                    // The ratio of two negatives is positive, so the minus sign is restored by
                    // hand. For example, total -300 and despesa -1000 give "-30%".
                    if (total < 0 && despesa < 0 && blurSaldo) {
                        tickerSecundario.setText("-" + tickerSecundario.getText());
                    }
                    break;
            }

            // The ticker shows the magnitude, and the minus sign moves into the symbol label,
            // which stays empty while masked.
            if (totalDiario < 0) {
                totalDiario *= -1;

                textoValorOculto.setText(!blurSaldo ? "-" + NumberUtil.getCurrencySymbol() : "");
                // On first entering the negative state, the symbol label switches to the warning
                // colour at once while the ticker animates from white.
                if (!negativoAtivo) {
                    textoValorOculto.setTextColor(corAmarelo);
                    UIUtils.animateTickerTextColor(tickerPercentual, Color.WHITE, ThemeApplication.isDarkTheme() ? corVermelha : corAmareloFlat);
                }

                negativoAtivo = true;
            } else {
                // On leaving the negative state, both views animate back to their normal colours.
                if (negativoAtivo) {
                    UIUtils.animateTextColor(textoValorOculto, corAmarelo, ContextCompat.getColor(this, R.color.white_alpha_85));
                    UIUtils.animateTickerTextColor(tickerPercentual, ThemeApplication.isDarkTheme() ? corVermelha : corAmareloFlat, Color.WHITE);
                }

                negativoAtivo = false;

                textoValorOculto.setText(!blurSaldo ? NumberUtil.getCurrencySymbol() : "");
            }

            // The third ticker shows the unsigned totalDiario, or its ratio to despesa when
            // masked.
            tickerPercentual.setText(blurSaldo ? (despesa != 0 ? (int) (totalDiario / despesa * 100) + "%" : "100%") : NumberUtil.formatBalance(totalDiario));

        }

        // Internal redraws skip the chart. External updates reload it only when the chart
        // preference is on.
        if (!internalCall) {
            if (Prefs.getBoolean("resumo_exibir_grafico", true)) {
                carregarDadosGrafico();
            }
        }
    }

    @Override
    protected String getChartTag() {
        return "ResumoChartActviity";
    }
}
