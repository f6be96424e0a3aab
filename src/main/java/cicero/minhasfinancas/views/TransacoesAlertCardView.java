/*
 * Shows a summary's pending alerts as swipeable cards, with a page indicator whose selected colour
 * follows the visible alert's type. setSummary rebuilds the alert list and adapter, restores the
 * page kept in currentItem, and installs a listener that records each selected page and recolours
 * the indicator. The AndroidAnnotations subclass saves and restores currentItem across instance
 * state. It also binds viewPager and indicator before setSummary can be used.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import br.com.fentanix.libraries.ionmodules.ViewPagerIon;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.resumo.TransacoesAlertPageAdapter;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.system.Resumo;
import cicero.minhasfinancas.entity.system.TransacaoAlert;

import com.flyco.pageindicator.indicator.RoundCornerIndicaor;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_transacoes_alerta_card_view)
public class TransacoesAlertCardView extends FrameLayout {

    @ViewById
    ViewPagerIon viewPager;

    @ViewById
    RoundCornerIndicaor indicator;

    /**
     * Last selected page; setSummary reads it to restore the position, so it must be restored
     * before setSummary runs.
     */
    @InstanceState
    int currentItem;

    private TransacoesAlertPageAdapter pageAdapter;
    private List<TransacaoAlert> alerts;

    public TransacoesAlertCardView(Context context) {
        super(context);
    }

    public TransacoesAlertCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransacoesAlertCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Looks up the theme accent attribute for the alert at position; TRANSFER and any other type
     * use the transfer accent. Requires alerts to hold that position.
     */
    private void updateSelectColor(int position) {
        switch (alerts.get(position).getType()) {
            case EXPENSE:
                indicator.setSelectColor(ThemeApplication.getColorFromAttr(getContext(), R.attr.despesasColorAccent));
                break;
            case INCOME:
                indicator.setSelectColor(ThemeApplication.getColorFromAttr(getContext(), R.attr.receitasColorAccent));
                break;
            default:
                indicator.setSelectColor(ThemeApplication.getColorFromAttr(getContext(), R.attr.transferenciasColorAccent));
                break;
        }
    }

    /**
     * Builds up to three alerts, always in the order expense, income, transfer, skipping null or
     * zero-quantity groups. When none qualify, the pager and indicator keep their previous
     * adapter, but alerts is now empty. The amount is the pending one the loader fills: the
     * unpaid amounts of both groups (subtotal and discounts) for expenses and incomes, the
     * pending transfers' total for transfers.
     */
    public void setSummary(Resumo summary) {
        alerts = new ArrayList<>();

        if (summary.getPreviousFinances() != null && summary.getPreviousFinances().getQuantity() > 0) {
            alerts.add(new TransacaoAlert(TransacaoAlert.TransactionType.EXPENSE, summary.getPreviousFinances().getQuantity(), summary.getPreviousFinances().getSubtotalWithDiscounts(), summary.getPreviousFinances().getIconIds()));
        }

        if (summary.getCurrentFinances() != null && summary.getCurrentFinances().getQuantity() > 0) {
            alerts.add(new TransacaoAlert(TransacaoAlert.TransactionType.INCOME, summary.getCurrentFinances().getQuantity(), summary.getCurrentFinances().getSubtotalWithDiscounts(), summary.getCurrentFinances().getIconIds()));
        }

        if (summary.getTransfers() != null && summary.getTransfers().getQuantity() > 0) {
            alerts.add(new TransacaoAlert(TransacaoAlert.TransactionType.TRANSFER, summary.getTransfers().getQuantity(), summary.getTransfers().getTotal(), summary.getTransfers().getIconIds()));
        }

        if (alerts.isEmpty()) {
            // The listener is removed so that no page change calls updateSelectColor against the
            // now-empty list.
            viewPager.setOnPageChangeListener(null);
            return;
        }

        pageAdapter = new TransacoesAlertPageAdapter(alerts);

        viewPager.setAdapter(pageAdapter);
        // A limit of 3 covers the most pages setSummary can build, so none are destroyed while
        // swiping.
        viewPager.setOffscreenPageLimit(3);
        indicator.setViewPager(viewPager);

        updateSelectColor(0);

        // Skips a stale position: for example, a currentItem of 2 saved when three alerts existed
        // is ignored if only two remain.
        if (currentItem < pageAdapter.getCount()) {
            viewPager.setCurrentItem(currentItem);
        }

        // Attached after the position is restored; each new selection updates currentItem so that
        // it is saved with the instance state.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentItem = position;
                updateSelectColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Null until setSummary first runs; after that, the list built by the latest call, which may
     * be empty.
     */
    public List<TransacaoAlert> getAlertList() {
        return alerts;
    }

}
