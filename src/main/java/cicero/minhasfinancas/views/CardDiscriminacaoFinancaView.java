/*
 * Shows a card that splits a TotalFinancas into four rows (efetivados, proxVenc, vencidos,
 * naoEfetivados), each with a percentage circle and a currency label, plus a running total.
 * Tapping a row opens the expenses or income list. atualizar computes each amount's share of their
 * sum and feeds the four private row updaters. Those updaters add to the shared total field, hide
 * rows whose amount is zero, and hide the whole card when all four rows are hidden. The despesas
 * flag, set through setDespesas, chooses both the card's texts and which activity a tap opens, and
 * date filters that activity.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.activity.receita.ReceitasActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.system.TotalFinancas;
import cicero.minhasfinancas.util.NumberUtil;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class CardDiscriminacaoFinancaView extends LinearLayout implements View.OnClickListener {

    @ViewById TextView titleText;
    @ViewById TextView totalLabel;
    @ViewById TextView totalText;
    @ViewById TextView vencidosText;
    @ViewById TextView proxVencText;
    @ViewById TextView naoVencidoText;
    @ViewById TextView efetivadosText;

    @ViewById View totaisLayout;
    @ViewById View vencidosLayout;
    @ViewById View proxVencLayout;
    @ViewById View naoEfetivadosLayout;
    @ViewById View efetivadosLayout;

    @ViewById CirclePercentualView vencidosCircle;
    @ViewById CirclePercentualView naoEfetivadosCircle;
    @ViewById CirclePercentualView proxVencCircle;
    @ViewById CirclePercentualView efetivadosCircle;

    /**
     * Decides in abrirTela between DespesasActivity_ and ReceitasActivity_; it stays false until
     * setDespesas is called.
     */
    private boolean despesas;
    /**
     * Defaults to the construction time and is passed as the data filter to whichever activity a
     * tap opens.
     */
    private Date date = new Date();
    /**
     * Running sum of the amounts passed to the four row updaters. atualizar only adds to it, so a
     * second atualizar without zerarTotal first counts every amount twice.
     */
    private double total = 0d;

    public CardDiscriminacaoFinancaView(Context context)
    {
        super(context);
    }

    public CardDiscriminacaoFinancaView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CardDiscriminacaoFinancaView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Each row updater adds its amount to the shared total. A zero amount hides the row and leaves
     * its circle and texts unchanged. Any other amount shows the row and rewrites its circle, its
     * label and totalText with the sum so far. The parameter total shadows the field, so
     * this.total is the running sum.
     */
    private void atualizarNaoEfetivados(double porcentagem, double total) {

        this.total += total;

        if (total == 0) {
            naoEfetivadosLayout.setVisibility(View.GONE);
        } else {
            naoEfetivadosLayout.setVisibility(View.VISIBLE);

            naoEfetivadosCircle.setPercentual(porcentagem);
            naoVencidoText.setText(NumberUtil.formatCurrency(total));
            totalText.setText(NumberUtil.formatCurrency(this.total));
        }

        atualizarVisibilidade();
    }

    /**
     * Same steps as atualizarNaoEfetivados, applied to the efetivados row.
     */
    private void atualizarEfetivados(double porcentagem, double total) {
        this.total += total;

        if (total == 0) {
            efetivadosLayout.setVisibility(View.GONE);
        } else {
            efetivadosLayout.setVisibility(View.VISIBLE);

            efetivadosCircle.setPercentual(porcentagem);
            efetivadosText.setText(NumberUtil.formatCurrency(total));
            totalText.setText(NumberUtil.formatCurrency(this.total));
        }

        atualizarVisibilidade();
    }

    /**
     * Same steps, applied to the proxVenc row.
     */
    private void atualizarProxVenc(double porcentagem, double total) {
        this.total += total;

        if (total == 0) {
            proxVencLayout.setVisibility(View.GONE);
        } else {
            proxVencLayout.setVisibility(View.VISIBLE);

            proxVencCircle.setPercentual(porcentagem);
            proxVencText.setText(NumberUtil.formatCurrency(total));
            totalText.setText(NumberUtil.formatCurrency(this.total));
        }

        atualizarVisibilidade();
    }

    /**
     * Same steps, applied to the vencidos row.
     */
    private void atualizarVencidos(double porcentagem, double total) {
        this.total += total;

        if (total == 0) {
            vencidosLayout.setVisibility(View.GONE);
        } else {
            vencidosLayout.setVisibility(View.VISIBLE);

            vencidosCircle.setPercentual(porcentagem);
            vencidosText.setText(NumberUtil.formatCurrency(total));
            totalText.setText(NumberUtil.formatCurrency(this.total));
        }

        atualizarVisibilidade();
    }

    /**
     * Hides the entire card when all four rows are GONE, for example when every amount in the last
     * atualizar was zero. It shows the card again as soon as one row is visible.
     */
    private void atualizarVisibilidade() {
        if (efetivadosLayout.getVisibility() == View.GONE
                && proxVencLayout.getVisibility() == View.GONE
                && vencidosLayout.getVisibility() == View.GONE
                && naoEfetivadosLayout.getVisibility() == View.GONE) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a tipo to a DespesasActivity_ filter: 0 adds withPagos, 2 withProximosVencimento, 3
     * withVencidos and 4 withDistanteVencimento. 1, 5 and any other value pass only the date.
     */
    private void abrirDespesas(int tipo) {
        switch (tipo) {
            case 0:
                DespesasActivity_.intentBuilder(getContext())
                        .withPagos(true)
                        .withData(date)
                        .start();
                break;

            case 1:
                DespesasActivity_.intentBuilder(getContext())
                        .withData(date)
                        .start();
                break;

            case 2:
                DespesasActivity_.intentBuilder(getContext())
                        .withProximosVencimento(true)
                        .withData(date)
                        .start();
                break;

            case 3:
                DespesasActivity_.intentBuilder(getContext())
                        .withVencidos(true)
                        .withData(date)
                        .start();
                break;

            case 4:
                DespesasActivity_.intentBuilder(getContext())
                        .withDistanteVencimento(true)
                        .withData(date)
                        .start();
                break;

            // default sits directly above case 5 with no statements, so unknown values run the
            // case 5 branch.
            default:
            case 5:
                DespesasActivity_.intentBuilder(getContext())
                        .withData(date)
                        .start();
        }
    }

    private void abrirTela(int tipo) {
        if (isDespesas() ) {
            abrirDespesas(tipo);
        } else {
            abrirReceitas(tipo);
        }
    }

    /**
     * Uses the same tipo mapping for ReceitasActivity_, except that 0 sets withEfetivadas. 1, 5
     * and unknown values pass only the date.
     */
    private void abrirReceitas(int tipo) {
        switch (tipo) {
            case 0:
                ReceitasActivity_.createIntent(getContext())
                        .withEfetivadas(true)
                        .withData(date)
                        .start();
                break;

            case 1:
            case 5:
            default:
                ReceitasActivity_.createIntent(getContext())
                        .withData(date)
                        .start();
                break;

            case 2:
                ReceitasActivity_.createIntent(getContext())
                        .withProximosVencimento(true)
                        .withData(date)
                        .start();
                break;

            case 3:
                ReceitasActivity_.createIntent(getContext())
                        .withVencidos(true)
                        .withData(date)
                        .start();
                break;

            case 4:
                ReceitasActivity_.createIntent(getContext())
                        .withDistanteVencimento(true)
                        .withData(date)
                        .start();
                break;
        }
    }

    /**
     * Runs once the fields are bound. Every row and the totals layout route clicks to onClick.
     * Three circles take their colours from theme attributes, while naoEfetivadosCircle uses a
     * fixed colour resource.
     */
    @AfterViews
    void configurarViews() {
        totaisLayout.setOnClickListener(this);
        efetivadosLayout.setOnClickListener(this);
        proxVencLayout.setOnClickListener(this);
        naoEfetivadosLayout.setOnClickListener(this);
        vencidosLayout.setOnClickListener(this);

        efetivadosCircle.setCircleColor(ThemeApplication.getAttrColor(getContext(),
                R.attr.receitasColorAccent));
        proxVencCircle.setCircleColor(ThemeApplication.getAttrColor(getContext(),
                R.attr.transferenciasColorAccent));
        vencidosCircle.setCircleColor(ThemeApplication.getAttrColor(getContext(),
                R.attr.despesasColorAccent));
        naoEfetivadosCircle.setCircleColorRes(R.color.grey_500);

        vencidosCircle.setTextColor(ThemeApplication.getAttrColor(getContext(),
                R.attr.fabTintDarkColor));
        proxVencCircle.setTextColor(ThemeApplication.getAttrColor(getContext(),
                R.attr.fabTintDarkColor));
        efetivadosCircle.setTextColor(ThemeApplication.getAttrColor(getContext(),
                R.attr.fabTintDarkColor));
        naoEfetivadosCircle.setTextColor(ThemeApplication.getAttrColor(getContext(),
                R.attr.fabTintDarkColor));
    }

    /**
     * Each percentage is that amount's share of the four-way sum, set to 0 when the sum is zero.
     * For example, adjustments 300, bills 100, transfers 100 and rent 0 give a sum of 500. That
     * yields efetivados 60, proxVenc 20, naoEfetivados 20 and vencidos 0, and the vencidos row is
     * hidden. A null argument leaves the card untouched.
     */
    public void atualizar(TotalFinancas totalFinancas) {
        if (totalFinancas == null) return;

        // If positive and negative amounts cancel to a zero sum, every percentage is 0, but the
        // nonzero rows still show.
        double total = totalFinancas.getAdjustmentsAndCredits()
                + totalFinancas.getBills()
                + totalFinancas.getTransfers()
                + totalFinancas.getRent();

        double efetivadosPercentual = total == 0 ? 0 : (totalFinancas.getAdjustmentsAndCredits() / total) * 100d;
        double proxVencPercentual = total == 0 ? 0 : (totalFinancas.getTransfers() / total) * 100d;
        double naoEfetivadosPercentual = total == 0 ? 0 : (totalFinancas.getBills() / total) * 100d;
        double vencidosPercentual = total == 0 ? 0 : (totalFinancas.getRent() / total) * 100d;

        // Rows update in this order, so totalText ends up showing the running total as of the last
        // nonzero amount.
        atualizarEfetivados(efetivadosPercentual,
                            totalFinancas.getAdjustmentsAndCredits());
        atualizarProxVenc(proxVencPercentual,
                          totalFinancas.getTransfers());
        atualizarVencidos(vencidosPercentual,
                          totalFinancas.getRent());
        atualizarNaoEfetivados(naoEfetivadosPercentual,
                               totalFinancas.getBills());
    }

    public Date getDate()
    {
        return date;
    }

    /**
     * Covers every atualizar since the last zerarTotal.
     */
    public double getTotal() {

        return total;
    }

    public boolean isDespesas() {
        return despesas;
    }

    /**
     * Must precede a fresh atualizar, since the row updaters only ever add to total.
     */
    public void zerarTotal() {
        this.total = 0;
    }

    /**
     * Matches the clicked view by id: efetivados opens tipo 0, naoEfetivados 4, proxVenc 2,
     * vencidos 3 and totais 5. A view with none of these ids does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == efetivadosLayout.getId()) {
            abrirTela(0);
        } else if (v.getId() == naoEfetivadosLayout.getId()) {
            abrirTela(4);
        } else if (v.getId() == proxVencLayout.getId()) {
            abrirTela(2);
        } else if (v.getId() == vencidosLayout.getId()) {
            abrirTela(3);
        } else if (v.getId() == totaisLayout.getId()) {
            abrirTela(5);
        }
    }

    public void setCardTitle(@StringRes int resTitle) {
        titleText.setText(resTitle);
    }

    public void setCardTotalLabel(@StringRes int resLabel) {
        totalLabel.setText(resLabel);
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    /**
     * Also sets the title and total label, so it needs the views bound first.
     */
    public void setDespesas(boolean despesas) {
        this.despesas = despesas;

        if (despesas) {

            setCardTitle(R.string.discriminacao_despesas);
            setCardTotalLabel(R.string.total_despesa);
        } else {

            setCardTitle(R.string.discriminacao_receitas);
            setCardTotalLabel(R.string.total_receita);
        }
    }
}
