/*
 * Shows a savings goal as a card with a title, an icon in a colored circle, a progress bar from
 * the current value up to the goal, and "current / goal" text. bind uses the goal's own icon and
 * color unless its icon id is -1. In that case a fixed icon and the sonhosColor resource are used
 * for both the bar and the circle.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.Sonho;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.CircleColorView;
import cicero.minhasfinancas.views.NumberProgressBarView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class SonhoCardRowView extends RowView<Sonho> {

	@ViewById
	TextView titleTextView;

	@ViewById
	TextView valueTextView;

	@ViewById
	CircleColorView colorView;

	@ViewById
	IconView icon;

	@ViewById
    NumberProgressBarView progressBar;

	public SonhoCardRowView(Context context) {
		super(context);
	}

	@Override
	public void bind(final Sonho sonho, int position) {
		super.bind(sonho, position);

		titleTextView.setText(UIUtils.formatDescription(sonho.getDescricao()));

        progressBar.setProgressTypeface(FontUtils.getRegularFont(getContext()));
        // The goal and the current value are cast to int, which drops the fraction. A goal of
        // 1500.75 with 300.40 saved gives max 1500 and progress 300, while the text below shows
        // the exact amounts.
        progressBar.setMax((int) sonho.getMeta());
        progressBar.setProgress((int) sonho.getValorAtual());

        // no icon chosen: fall back to the default icon and color
        if (sonho.getIconId() == -1) {
			icon.setIcon(770);
			final int sonhosColor = ContextCompat.getColor(getContext(), R.color.sonhosColor);
			progressBar.setReachedBarColor(sonhosColor);
            // The same color goes to the filled part of the bar and to the circle and icon, in
            // both branches.
            CategoriaUtil.applyCategoryColors(colorView, icon, sonhosColor);
        } else {
			icon.setIcon(sonho.getIconId());
			progressBar.setReachedBarColor(sonho.getColor());
            CategoriaUtil.applyCategoryColors(colorView, icon, sonho.getColor());
        }

        // Joins the formatted current value and goal with " / ": the formatted 300.40, then " / ",
        // then the formatted 1500.75.
        valueTextView.setText(
                NumberUtil.formatCurrency(sonho.getValorAtual())
                        .concat(" / ")
                        .concat(NumberUtil.formatCurrency(sonho.getMeta()))
        );
	}

	public SonhoCardRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SonhoCardRowView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
