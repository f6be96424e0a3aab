/*
 * Account card row: bindWithBalance shows the account name, icon and current balance, plus a
 * second figure whose label depends on how the balance's month compares with the current month.
 * Colours come from the theme, with a muted palette for accounts whose isSomar is false, and
 * negative amounts switch to a negative colour. Tapping the icon opens the account's bank app.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.finances.ContaUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@EViewGroup
public class ContaCardRowView
        extends RowView<Conta>
{

    @ViewById
    TextView nameText;
    @ViewById
    TextView balanceText;
    @ViewById
    TextView forecastLabel;
    @ViewById
    TextView forecastText;
    @ViewById
    CircleImageView image;

    public ContaCardRowView(Context context) {
        super(context);
    }

    public ContaCardRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContaCardRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void onIconClick(Conta item, View view) {
        ContaUtil.openBankApp(getContext(), item.getImagem());
    }

    public void bindWithBalance(Conta conta, int position, boolean notIncludeOpenSaldo) {
        super.bind(conta, position);

        // Returns right after the parent bind when the child views have not been bound yet, for
        // example before onFinishInflate.
        if(nameText == null) {
            return;
        }

        image.setOnClickListener(
                view -> onIconClick(conta, view));

        // Closed balance: shown as saldoAtual. Open balance: the opening amount is subtracted
        // unless notIncludeOpenSaldo is true, e.g. saldoAtual 500 and saldoInicial 200 give 300,
        // or 500 with the flag set.
        double saldo = conta.getSaldo().isClosed() ?
                conta.getSaldo().getSaldoAtual() :
                conta.getSaldo().getSaldoAtual() - (!notIncludeOpenSaldo ? conta.getSaldo().getSaldoInicial() : 0D);

        int textColorNegative;
        int textColorNormal;

        if (conta.isSomar()) {
            textColorNegative = ThemeApplication.getThemeColor(getContext(), R.attr.textColorNegative);
            textColorNormal = ThemeApplication.getThemeColor(getContext(), R.attr.primaryTextColor);
        } else {
            textColorNegative = ThemeApplication.getThemeColor(getContext(), R.attr.textColorNegativeDisabled);
            textColorNormal = ThemeApplication.getThemeColor(getContext(), R.attr.labelColor);
        }
        nameText.setTextColor(textColorNormal);

        nameText.setText(UIUtils.formatDescription(
                conta.getDescricao()));

        balanceText.setText(UIUtils.formatDescription(
                NumberUtil.formatCurrency(saldo)));

        image.setImageResource(conta.getImagem().getIconRes());

        if (saldo < 0) {
            balanceText.setTextColor(textColorNegative);
        } else {
            balanceText.setTextColor(textColorNormal);
        }

        // First day of the current month, so the equality branch applies only to a balance dated
        // on that exact day.
        final LocalDate THIS_MONTH = LocalDate.now().withDayOfMonth(1);

        // The second figure ignores isClosed: the current month uses the same flag rule as above,
        // a later month always subtracts saldoInicial, and an earlier month shows saldoAtual as
        // is; with 500 and 200, a later month shows 300.
        if (conta.getSaldo().getData().isEqual(THIS_MONTH)) {

            forecastLabel.setText(R.string.previsto);
            saldo = conta.getSaldo().getSaldoAtual() - (!notIncludeOpenSaldo ? conta.getSaldo().getSaldoInicial() : 0D);

        } else if (conta.getSaldo().getData().isAfter(THIS_MONTH)) {
            forecastLabel.setText(R.string.saldo_sem_o_inicial);
            saldo = conta.getSaldo().getSaldoAtual() - conta.getSaldo().getSaldoInicial();
        } else {
            forecastLabel.setText(R.string.saldo_final);
            saldo = conta.getSaldo().getSaldoAtual();
        }

        forecastText.setText(NumberUtil.formatCurrency(saldo));

        // The second figure always uses the muted colours, whatever isSomar says.
        if (saldo < 0) {
            forecastText.setTextColor(ThemeApplication.getThemeColor(getContext(), R.attr.textColorNegativeDisabled));
        } else {
            forecastText.setTextColor(ThemeApplication.getThemeColor(getContext(), R.attr.labelColor));
        }
    }

}
