/*
 * Builds one year of monthly card invoice totals, newest month first, along with summary figures
 * for a chart. queryItems walks the months of the start date's year from December back to January.
 * For each month it rewrites the filter's date range, queries the totals and folds that month's
 * adjustments into a new chart data object, which getChartData returns. The filter passed in is
 * changed, and afterwards its range covers January of that year.
 */
package cicero.minhasfinancas.adapter.cartao_credito;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.entity.filtro.FiltroCartaoCredito;
import cicero.minhasfinancas.entity.system.TotalCartoes;
import cicero.minhasfinancas.util.chart.ChartCartaoCreditoUtil;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.views.row.CartaoFaturaRowView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class HistoricoFaturasAdaper extends BaseLoaderAdapter<TotalCartoes, FiltroCartaoCredito> {

    private ChartCartaoCreditoUtil.DadosChart chartData;

    public HistoricoFaturasAdaper(@NonNull Activity activity,
                                @NonNull LoaderManager loaderManager, int loaderId) {
        super(activity, loaderManager, loaderId, new ArrayList<>(), true);
    }

    @Override
    protected List<TotalCartoes> queryItems(FiltroCartaoCredito filtro) {
        this.chartData = new ChartCartaoCreditoUtil.DadosChart();
        // The minimum starts at the largest double, so the first non-zero month always becomes the
        // minimum.
        this.chartData.setMinValue(Double.MAX_VALUE);

        // walks back from December to January of the filter's year
        LocalDate dataFatura = LocalDate.fromDateFields(filtro.getStartDate())
                .withMonthOfYear(1)
                .withDayOfMonth(1)
                .plusYears(1)
                .minusMonths(1);

        List<TotalCartoes> itens = new ArrayList<>();
        CartoesCredito cartaoCreditoDao = new CartoesCredito();

        // For example, a start date of 17 May 2023 becomes 1 Dec 2023, so ano is 2023 and the loop
        // covers December to January, twelve months, stopping at 1 Dec 2022.
        int ano = dataFatura.getYear();

        TotalCartoes totaisCartoes = null;

        int count = 0;
        for (; dataFatura.getYear() == ano; dataFatura = dataFatura.minusMonths(1)) {
            filtro.setStartDate(dataFatura.toDate());
            // The end date is the last day of that month, for example 1 Feb 2023 to 28 Feb 2023.
            filtro.setEndDate(dataFatura.dayOfMonth().withMaximumValue().toDate());

            if (filtro.getYearFilter() != null)
                filtro.setYearFilter(filtro.getYearFilter());

            totaisCartoes = cartaoCreditoDao.getTotais(filtro);

            // Zero months add nothing to the total and are skipped by the checks below, so
            // adjustments of 0, 150 and 80 give total 230, max 150, min 80 and count 2.
            this.chartData.setTotal(this.chartData.getTotal() + totaisCartoes.getAdjustments());
            // The comparisons are strict and the months run backward, so on a tie the label stays
            // on the later month.
            if (totaisCartoes.getAdjustments() != 0
                    && totaisCartoes.getAdjustments() > this.chartData.getMaxValue()) {
                this.chartData.setMaxValue(totaisCartoes.getAdjustments());
                this.chartData.setMaxLabel(DateUtils.formatMonth(totaisCartoes.getDate()));
            }

            if (totaisCartoes.getAdjustments() != 0
                    && totaisCartoes.getAdjustments() < this.chartData.getMinValue()) {
                this.chartData.setMinValue(totaisCartoes.getAdjustments());
                this.chartData.setMinLabel(DateUtils.formatMonth(totaisCartoes.getDate()));
            }

            if (totaisCartoes.getAdjustments() != 0)
                count++;

            itens.add(totaisCartoes);
        }

        cartaoCreditoDao.dispose();

        this.chartData.setCount(count);

        // With no non-zero month the minimum would still be the largest double, so it is reset to
        // 0.
        if (count == 0) {
            this.chartData.setMinValue(0);
        }

        return itens;
    }

    public ChartCartaoCreditoUtil.DadosChart getChartData() {
        return this.chartData;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, TotalCartoes totalCartoes) {
        return CartaoFaturaRowView.obtainView(getContext(), convertView, totalCartoes, position);
    }
}
