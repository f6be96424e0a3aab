/*
 * Shows how much of a total remains against the current and the forecast amounts. One progress bar
 * shows the current share, and currency text and remaining percentages are shown for both amounts.
 * The forecast row appears only when its truncated percentage differs from the current one.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NumberUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class AtualXPrevistoBarView extends LinearLayout {

	@ViewById
	NumberProgressBarView progressBar;
	@ViewById
	TextView saldoAtualText, saldoAtualPercText, saldoPrevistoText, saldoPrevistoPercText;
	@ViewById
	View linearPrevisto;

	public AtualXPrevistoBarView(Context context) {
		super(context);
	}

	public AtualXPrevistoBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AtualXPrevistoBarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setValues(int color, double atual, double previsto, double total) {
		// views not bound yet
		if(saldoAtualText == null) return;

		progressBar.setProgressTypeface(FontUtils.getRegularFont(getContext()));
		progressBar.setReachedBarColor(color);

		if(total > 0) {
			// Example: atual 333 of total 1000 gives a bar of 33 by truncation, a remainder of 667
			// and a label of 100 - 33.3 = 66.7, rounded to 67%. The bar and the label therefore
			// need not add up to 100.
			int atualProgress = (int) ((atual / total) * 100);
			progressBar.setProgress(atualProgress);
			saldoAtualText.setText(NumberUtil.formatCurrency(total - atual));
			saldoAtualPercText.setText(String.format("%.0f%%", 100-(atual/total)*100));

			double previstoProgress = ((previsto / total) * 100);
			saldoPrevistoText.setText(NumberUtil.formatCurrency(total - previsto));
			saldoPrevistoPercText.setText(String.format("%.0f%%", 100-(previsto/total)*100));

			// The comparison is made after truncation, so a forecast of 339 against a current 333
			// (both 33) still hides the forecast row.
			if(atualProgress == ((int) previstoProgress)) {
				linearPrevisto.setVisibility(GONE);
			} else {
				linearPrevisto.setVisibility(VISIBLE);
			}
		} else {
			// With a zero or negative total no share can be computed, so the view resets to zero
			// amounts, empty percentages and a hidden forecast row.
			progressBar.setProgress(0);
			saldoAtualText.setText(NumberUtil.formatCurrency(0.0));
			saldoAtualPercText.setText("");

			saldoPrevistoText.setText(NumberUtil.formatCurrency(0.0));
			saldoPrevistoPercText.setText("");

			linearPrevisto.setVisibility(GONE);
		}
	}

}
