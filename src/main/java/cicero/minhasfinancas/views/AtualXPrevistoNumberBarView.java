/*
 * Draws the current and forecast remaining amounts as two separate number bars, coloured from the
 * expense or income theme attribute. The current row shows whenever the total is positive. The
 * forecast row shows only when the forecast differs from the current amount, and both rows hide
 * when the total is zero or negative.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NumberUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class AtualXPrevistoNumberBarView extends LinearLayout {

	@ViewById
	NumberProgressBarView previstoBar, atualBar;
	@ViewById
	View linearPrevisto, linearAtual;
	@ViewById
	TextView saldoAtualText, saldoAtualPercText, saldoPrevistoText, saldoPrevistoPercText;

	public AtualXPrevistoNumberBarView(Context context) {
		super(context);
	}

	public AtualXPrevistoNumberBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AtualXPrevistoNumberBarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Has no guard against unbound views, so it must be called after the layout is inflated and
	 * bound.
	 */
	public void setValues(boolean despesa, double atual, double previsto, double total) {
		int color = (despesa) ? ThemeApplication.getColorFromAttr(getContext(), R.attr.despesasColorAccent) : ThemeApplication.getColorFromAttr(getContext(), R.attr.receitasColorAccent);

		atualBar.setProgressTypeface(FontUtils.getRegularFont(getContext()));
		atualBar.setReachedBarColor(color);
		atualBar.setProgressTextColor(color);

		if(total > 0) {
			linearAtual.setVisibility(VISIBLE);

			// Example: total 800 and atual 200 give a bar of 25, an amount of 600 and a label of
			// 75%.
			atualBar.setProgress((int) ((atual / total) * 100));
			saldoAtualText.setText(NumberUtil.formatAmount(total - atual));
			saldoAtualPercText.setText(String.format("%.0f%%", 100-(atual/total)*100));

			// The comparison is exact on doubles, so any difference, even a fraction of a cent,
			// shows the forecast row.
			if(previsto != atual) {
				linearPrevisto.setVisibility(VISIBLE);

				previstoBar.setProgressTypeface(FontUtils.getRegularFont(getContext()));
				previstoBar.setProgress((int) ((previsto / total) * 100));
				saldoPrevistoText.setText(NumberUtil.formatAmount(total - previsto));
				saldoPrevistoPercText.setText(String.format("%.0f%%", 100-(previsto/total)*100));
			} else {
				linearPrevisto.setVisibility(GONE);
			}
		} else {
			linearPrevisto.setVisibility(GONE);
			linearAtual.setVisibility(GONE);
		}
	}

}
