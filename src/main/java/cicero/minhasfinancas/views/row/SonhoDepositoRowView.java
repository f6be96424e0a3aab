/*
 * Shows one deposit toward a goal: the amount colored by its sign, the day and month, an optional
 * note, a monthly icon and a remove button. obtainView either builds a fresh inflated row through
 * SonhoDepositoRowView_.build or reuses the row behind a recycled view, then calls bind. bind is
 * what fills the views. The remove button asks for confirmation, and only after that does it
 * delete through Sonhos.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.AttrRes;

import br.com.fentanix.libraries.ionmodules.dialog.CustomDialog;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.bll.Sonhos;
import cicero.minhasfinancas.dialog.base.ConfirmDialog;
import cicero.minhasfinancas.entity.SonhoDeposito;
import cicero.minhasfinancas.util.ExceptionUtil;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.date.DateUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Linha com deposito
 */
@EViewGroup
public class SonhoDepositoRowView extends RowView<SonhoDeposito> {

	public SonhoDepositoRowView(Context context) {
		super(context);
	}
	
	public SonhoDepositoRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SonhoDepositoRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * These views are assigned by the subclass after inflation and stay null before it, so bind
	 * works only on rows obtained through build or a finished inflation.
	 */
	@ViewById
	TextView dateView, noteView, valueView;

	@ViewById
	View recurringIcon, removeButton;
	
	/**
	 * A null rowView gets a newly inflated row. Otherwise the recycled view is cast back, which
	 * assumes it was created by this class.
	 */
	public static SonhoDepositoRowView obtainView(Context context, View rowView, SonhoDeposito item, int position) {
		SonhoDepositoRowView row;

		if (rowView == null)
			row = SonhoDepositoRowView_.build(context);
		else
			row = (SonhoDepositoRowView) RowView.fromView(rowView);

		row.bind(item, position);
		return row;
    }
	
	@Override
	public void bind(final SonhoDeposito item, int position) {
		super.bind(item, position);
		
		// Negative amounts use the expense accent, and zero or positive ones use the income
		// accent; for example -50 picks despesasColorAccent and 0 picks receitasColorAccent.
		@AttrRes int colorAttr = item.getValor() < 0 ? R.attr.despesasColorAccent : R.attr.receitasColorAccent; 
		valueView.setTextColor(ThemeApplication.getAttrColor(getContext(), colorAttr));
		valueView.setText(NumberUtil.formatAmount(item.getValor()));
		dateView.setText(DateUtils.formatDayMonth(item.getData()));
		
		// TextUtils.isEmpty is true for null or "", and then the note is hidden with GONE so it
		// takes no room in the row.
		if (TextUtils.isEmpty(item.getObservacao()))
			noteView.setVisibility(View.GONE);
		else {
			noteView.setVisibility(View.VISIBLE);
			noteView.setText(item.getObservacao());
		}
		
		recurringIcon.setVisibility(item.isMensal() ? View.VISIBLE : View.GONE);
		
		// The listener is replaced on every bind, so a recycled row always removes the deposit it
		// currently shows, which the lambda captures.
		removeButton.setOnClickListener(v -> confirmDelete(item, v));
	}
	
	private void confirmDelete(SonhoDeposito item, View removeButton) {
		// exibir mensagem
		ConfirmDialog confirmDialog = ConfirmDialog.createWithButtons(getContext(), getContext().getString(R.string.excluir_deposito), 
				getContext().getString(R.string.excluir_deposito_mensagem), getContext().getString(R.string.excluir), getContext().getString(R.string.btn_cancel),
				new CustomDialog.ClickListener() {

					@Override
					public boolean onPositiveClick() {
						Sonhos sonhos = new Sonhos();
						// The delete runs on the UI thread inside the click callback. Any
						// exception is shown to the user, and finally releases data access on both
						// success and failure.
						try {
							sonhos.deleteDeposito(null, item);
						} catch (Exception e) {
							ExceptionUtil.showUnexpectedError(getContext(), e);
						} finally {
							sonhos.disposeDataAccess();
						}
						return false;
					}

					@Override
					public boolean onNegativeClick() {
						return false;
					}
		
				});
		confirmDialog.show();
	}
}
