/*
 * Card for one Orcamento showing its description, icon and color circle, a "value of goal" line
 * and a progress bar. bindCard takes either the total value or the main realized value for both
 * the text and the bar, depending on mostraTotal. The goal part of the text is colored through an
 * HTML font tag. Fields are assigned by OrcamentoCardRowView_ after inflation.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.util.ColorUtil;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.CircleColorView;
import cicero.minhasfinancas.views.NumberProgressBarView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.row_card_orcamento)
public class OrcamentoCardRowView extends RowView<Orcamento> {

    @ViewById
    TextView descriptionView;
    @ViewById
    TextView goalView;
    @ViewById
    CircleColorView colorView;
    @ViewById
    IconView iconView;
    @ViewById
    NumberProgressBarView progressBar;

    public OrcamentoCardRowView(Context context) {
        super(context);
    }

    /**
     * mostraTotal true uses getValorTotal; false uses getRealizadoPrincipal.
     */
    public void bindCard(Orcamento item, int position, boolean mostraTotal) {
        super.bind(item, position);
        // When called before inflation the fields are still null, so nothing is drawn, though
        // super.bind has already run.
        if (descriptionView == null)
            return; // views not bound yet

        descriptionView.setText(UIUtils.formatText(item.getDescricao()));
        iconView.setIcon(item.getIconId());
        CategoriaUtil.applyCategoryColors(colorView, iconView, item.getColor());

        // Separator is " de " in Portuguese and " / " otherwise.
        final String labelDe = App.getInstance().isPortuguese() ? " de " : " / ";
        final int accentColor = ThemeApplication.getThemeColor(getContext(), R.attr.labelColor);
        // If formatValue gives "100" for the value and "500" for the goal, the line reads "100 de
        // 500", with " de 500" in the theme's label color.
        final String valorFormatado = "<font color=\"" + ColorUtil.toHexString(accentColor) + "\">" + labelDe + NumberUtil.formatValue(item.getMeta()) + "</font>";
        if (mostraTotal) {
            goalView.setText(Html.fromHtml(NumberUtil.formatValue(item.getValorTotal()).concat(valorFormatado)));
            // The int casts drop any fraction, so a goal of 99.9 reaches the bar as 99.
            progressBar.setValues((int) item.getMeta(), (int) item.getValorTotal(), item.getColor(), FontUtils.getTypeface(getContext()));
        } else {
            goalView.setText(Html.fromHtml(NumberUtil.formatValue(item.getRealizadoPrincipal()).concat(valorFormatado)));
            progressBar.setValues((int) item.getMeta(), (int) item.getRealizadoPrincipal(), item.getColor(), FontUtils.getTypeface(getContext()));
        }
    }

    public OrcamentoCardRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrcamentoCardRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
