/*
 * Table row for one Investimento.Resultado. bind shows a 1-based row number, then the balance, the
 * total gain, and the total tax, each formatted by NumberUtil.formatAmount. It shades even and odd
 * rows with different theme colors.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.system.Investimento;
import cicero.minhasfinancas.util.NumberUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class InvestimentoRowView
  extends RowView<Investimento.Resultado>
{
  @ViewById
  TextView indexView;
  @ViewById
  TextView firstView;
  @ViewById
  TextView secondView;
  @ViewById
  TextView thirdView;
  
  public InvestimentoRowView(Context context)
  {
    super(context);
  }
  
  @Override
  public void bind(Investimento.Resultado resultado, int position)
  {
    super.bind(resultado, position);
    // Returns early when the child views have not been bound yet.
    if (this.indexView == null) {
      return;
    }
    // The adapter position starts at 0, so position 0 shows "1" and position 4 shows "5".
    this.indexView.setText("" + (position + 1));
    this.firstView.setText(NumberUtil.formatAmount(resultado.getBalance()));
    this.secondView.setText(NumberUtil.formatAmount(resultado.getTotalGain()));
    this.thirdView.setText(NumberUtil.formatAmount(resultado.getTotalTax()));
    // Alternate row backgrounds
    if (position % 2 == 0) {
      // Positions 0, 2, 4 get windowBackground and 1, 3, 5 get bottomViewBackground; both branches
      // set a color, so recycled rows are always repainted.
      setBackgroundColor(ThemeApplication.resolveColor(getContext(), R.attr.windowBackground));
    } else {
      setBackgroundColor(ThemeApplication.resolveColor(getContext(), R.attr.bottomViewBackground));
    }
  }
}
