/*
 * Lists a transaction read from SMS with its description, formatted amount, date and a checkbox.
 * It implements Checkable by passing every call to that checkbox, so callers that treat the row as
 * Checkable read and set the box itself.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.entity.system.SmsTransaction;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.date.DateUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class SmsRowView extends RowView<SmsTransaction> implements Checkable {

	@ViewById
	TextView titleTextView;

	@ViewById
	TextView valueTextView;

	@ViewById
	TextView dateTextView;

	@ViewById
	CheckBox checkBox;

	public SmsRowView(Context context) {
		super(context);
	}

	@Override
	public void bind(final SmsTransaction smsTransaction, int position) {
		super.bind(smsTransaction, position);

		this.titleTextView.setText(smsTransaction.getDescription());

		this.valueTextView.setText(NumberUtil.formatCurrency(smsTransaction.getAmount()));

		// The date format depends on App.isEnglish: the month-abbreviation, day, year form in
		// English, and day/month/year with slashes otherwise.
		final App app = App.getInstance();
		if (app.isEnglish()) {
			dateTextView.setText(DateUtils.monthAbbrevDayYearFormat.format(smsTransaction.getDate()));
		} else {
			dateTextView.setText(DateUtils.dayMonthYearSlashFormat.format(smsTransaction.getDate()));
		}
	}

	/**
	 * Needs the views to be bound, because checkBox is null before onFinishInflate.
	 */
	@Override
	public boolean isChecked() {
		return checkBox.isChecked();
	}

	@Override
	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}

	/**
	 * Flips by reading the current state, so toggle goes through setChecked like any other change.
	 */
	@Override
	public void toggle() {
		setChecked(!isChecked());
	}


	public SmsRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmsRowView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
