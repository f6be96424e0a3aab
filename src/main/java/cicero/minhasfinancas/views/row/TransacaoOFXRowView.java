/*
 * Checkable list row for one OFX Transacao, showing its name, formatted amount and date, with a
 * checkbox that holds the selection. bind picks the date format from App.isEnglish and colors the
 * amount by getIncome. The three Checkable methods read and write the checkbox directly, so the
 * checked state lives only in that widget and a list can check or toggle the row as a whole.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.ofx.Transacao;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(value = R.layout.row_transacao_ofx)
public class TransacaoOFXRowView extends RowView<Transacao> implements Checkable {

    @ViewById(R.id.txtDescricaoRow)
    TextView descriptionView;

    @ViewById(R.id.txtValorRow)
    TextView valueView;

    @ViewById(R.id.txtData)
    TextView dateView;

    @ViewById(R.id.checkBox)
    CheckBox checkBox;

    public TransacaoOFXRowView(Context context) {
        super(context);
    }

    @Override
    public void bind(Transacao transacao, int position)
    {
        super.bind(transacao, position);

        this.descriptionView.setText(transacao.getName());
        // getAmount must be non-null, since doubleValue is called on it before formatting.
        this.valueView.setText(NumberUtil.formatCurrency(transacao.getAmount().doubleValue()));

        // English uses monthAbbrevDayYearFormat and every other language uses
        // dayMonthYearSlashFormat; either way getDate is formatted and must be non-null.
        if (App.getInstance().isEnglish()) {
            this.dateView.setText(DateUtils.monthAbbrevDayYearFormat.format(transacao.getDate()));
        } else {
            this.dateView.setText(DateUtils.dayMonthYearSlashFormat.format(transacao.getDate()));
        }

        // Income amounts take receitasColorAccent and all others take despesasColorAccent.
        if (transacao.getIncome()) {
            this.valueView.setTextColor(ThemeApplication.getAttrColor(getContext(), R.attr.receitasColorAccent));
        } else {
            this.valueView.setTextColor(ThemeApplication.getAttrColor(getContext(), R.attr.despesasColorAccent));
        }
    }

    @Override
    public boolean isChecked() {
        // There is no separate field for the state: the row is checked exactly when the checkbox
        // is, so checkBox must be bound before any of these methods is called.
        return checkBox.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public void toggle() {
        // Goes through isChecked and setChecked, so toggling flips the checkbox itself.
        this.setChecked(!this.isChecked());
    }

    public TransacaoOFXRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransacaoOFXRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
