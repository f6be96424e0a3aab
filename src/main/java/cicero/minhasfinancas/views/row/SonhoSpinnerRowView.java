/*
 * Shows one goal in a compact spinner row: its icon and color, its description and, when the goal
 * is linked, its current amount. obtainView builds a new inflated row through
 * SonhoSpinnerRowView_.build or reuses a recycled one, then calls bindSpinner, which fills the
 * views.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.Sonho;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class SonhoSpinnerRowView extends RowView<Sonho> {
	
	public SonhoSpinnerRowView(Context context) {
		super(context);
	}
	
	public SonhoSpinnerRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SonhoSpinnerRowView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * These fields are assigned by the subclass after inflation, so they are null until the row
	 * has been obtained through build.
	 */
	@ViewById
	TextView titleView, totalView;
	@ViewById
	IconView iconView;
	@ViewById
	CircleColorView colorView;

	public static SonhoSpinnerRowView obtainView(Context context, View rowView, Sonho item, int position, boolean forSpinner) {
		SonhoSpinnerRowView row;
		
		if (rowView == null)
			row = SonhoSpinnerRowView_.build(context);
		else
			row = (SonhoSpinnerRowView) RowView.fromView(rowView);
		
		row.bindSpinner(item, position, forSpinner);
		return row;
    }
	
	/**
	 * Bind para spinner
	 */
	public void bindSpinner(Sonho item, int position, boolean forSpinner) {
		super.bind(item, position);

		// An iconId of -1 falls back to icon 770 and the goals color. Unlike SonhoRowView, this
		// leaves the item's own color unchanged.
		if (item.getIconId() == -1) {
			iconView.setIcon(770);
			CategoriaUtil.applyCategoryColors(colorView, iconView, ContextCompat.getColor(getContext(), R.color.sonhosColor));
		} else {
			iconView.setIcon(item.getIconId());
			CategoriaUtil.applyCategoryColors(colorView, iconView, item.getColor());
		}

		// conferencia de paddings
		int space = (int)getResources().getDimension(R.dimen.android_space_medium);
		int spaceTop = (int)getResources().getDimension(R.dimen.android_space_medium_plus);

		setPadding(space, spaceTop, space, spaceTop);

		titleView.setText(item.getDescricao());
		// An idVinculado of -1 hides the total with GONE; any other value shows the goal's current
		// amount.
		if (item.getIdVinculado() == -1)
			totalView.setVisibility(View.GONE);
		else {
			totalView.setVisibility(View.VISIBLE);
			totalView.setText(NumberUtil.formatCurrency(item.getValorAtual()));
		}
	}
}
