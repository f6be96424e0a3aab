/*
 * Summary card for account categories. It lists them through ResumoCategoriasContasAdapter inside
 * a ViewGroupDynamic and shows the summed current and forecast balances. setupAdapter runs once
 * the subclass has bound the views, and setCategoriasConta depends on the adapter it creates. A
 * negative total is styled through UIUtils, while a non-negative one gets a theme colour. Tapping
 * the expand button opens the accounts screen.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.conta.ContasActivity_;
import cicero.minhasfinancas.adapter.categorias.ResumoCategoriasContasAdapter;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_resumo_categorias_conta)
public class ResumoCategoriasContaView extends FrameLayout {
    @ViewById
    ViewGroupDynamic categoriesView;
    @ViewById
    ButtonNavigationMore optionsButton;
    @ViewById
    TextView totalCurrentText, totalForecastText;
    private ResumoCategoriasContasAdapter categoriesAdapter;

    public ResumoCategoriasContaView(@NonNull Context context) {super(context);}

    public ResumoCategoriasContaView(@NonNull Context context, @Nullable AttributeSet attrs) {super(context, attrs);}

    public ResumoCategoriasContaView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The adapter starts with an empty list, and setCategoriasConta fills it later. The options
     * button is hidden, and its menu handler returns false, so no item click is consumed.
     */
    @AfterViews
    void setupAdapter() {
        categoriesAdapter = new ResumoCategoriasContasAdapter(getContext(), new ArrayList<>());
        categoriesView.setEnabledSeparator(false);
        categoriesView.setAdapter(categoriesAdapter);
        optionsButton.setVisibility(GONE);
        optionsButton.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return false;
            }
        });
    }

    /**
     * The subclass attaches this to the buttonExpand click.
     */
    @Click
    void openAccounts() {
        ContasActivity_.intent(getContext()).start();
    }

    /**
     * The totals are summed directly from each item's getContaSaldo. An empty list gives 0.0 for
     * both totals, shown with the normal colours.
     */
    public void setCategoriasConta(List<CategoriaConta> lista) {
        categoriesAdapter.setItems(lista);

        double totalAtual = 0.0, totalPrevisto = 0.0;
        for (CategoriaConta c : lista) {
            totalAtual += c.getContaSaldo().getSaldoAtual();
            totalPrevisto += c.getContaSaldo().getSaldoFuturo();
        }

        totalCurrentText.setText(NumberUtil.formatCurrency(totalAtual));
        totalForecastText.setText(NumberUtil.formatCurrency(totalPrevisto));
        // The non-negative branches reset the colour explicitly, so a card refilled after a
        // negative total does not keep the old styling. For example, -50 and 120 style the current
        // total through setAmountText, and the forecast total gets labelColor.
        if (totalAtual < 0.0)
            UIUtils.setAmountText(totalCurrentText, totalAtual);
        else
            totalCurrentText.setTextColor(ThemeApplication.getColorFromAttr(getContext(), R.attr.primaryTextColor));
        if (totalPrevisto < 0.0)
            UIUtils.setAmountTextStyled(totalForecastText, totalPrevisto, true);
        else
            totalForecastText.setTextColor(ThemeApplication.getColorFromAttr(getContext(), R.attr.labelColor));
    }
}
