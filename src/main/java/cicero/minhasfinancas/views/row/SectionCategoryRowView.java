/*
 * Shows a category section header with an icon, a colored circle, a title and a three-state
 * checkbox that reflects how many of the section's children are checked. bind chooses the checkbox
 * state from the checked and child counts, tints it, and sends a tap anywhere on contentView to
 * the checkbox. Each checkbox state change is passed, with the bound SectionCategory, to the
 * listener set through setOnCheckedChangeStateListener.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.categorias.model.SectionCategory;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.views.CheckboxCustom;
import cicero.minhasfinancas.views.CircleColorView;
import cicero.minhasfinancas.views.MfTextView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class SectionCategoryRowView extends RowView<SectionCategory> {

	@ViewById
	MfTextView titleTextView;

	@ViewById
	CheckboxCustom checkbox;

	@ViewById
	View contentView;

	@ViewById
	IconView icon;

	@ViewById
	CircleColorView colorView;

	/**
	 * Optional; while it is null, checkbox changes are dropped.
	 */
	private OnCheckedChangeStateListener checkedChangeListener;

	public SectionCategoryRowView(Context context) {
		super(context);
	}

	/**
	 * performClick sends a tap on the content area through the checkbox's own click handling.
	 */
	private void toggleCheckbox(View view) {
		checkbox.performClick();
	}

	/**
	 * Passes on the view and index from CheckboxCustom unchanged and adds the category captured at
	 * bind time.
	 */
	private void onCheckedChanged(SectionCategory category, View v, int i) {
		if (checkedChangeListener != null) {
			checkedChangeListener.onCheckedChangeState(v, category, i);
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void bind(final SectionCategory sectionCategory, int position) {
		super.bind(sectionCategory, position);

		CategoriaUtil.applyCategoryColors(colorView, icon, sectionCategory.getCategory().getCor());
		icon.setIcon(sectionCategory.getCategory().getIconId());

		this.titleTextView.setText(sectionCategory.toString());

		// none selected, all selected, or partially selected
		if (sectionCategory.getCheckedCount() == 0) {
			// The mapping is: 0 checked gives state 1, all children checked gives 0, and anything
			// in between gives 2. A section with no children takes the first branch, because its
			// checked count is 0.
			this.checkbox.setCurrentState(1);
		} else if (sectionCategory.getChildCount() == sectionCategory.getCheckedCount()){
			this.checkbox.setCurrentState(0);
		} else {
			this.checkbox.setCurrentState(2);
		}

		// isUnchecked is read after setCurrentState, so the tint follows the state just set.
		if (this.checkbox.isUnchecked()) {
			this.checkbox.setColorFilter(ThemeApplication.getUncheckedColor(getContext()));
		} else {
			this.checkbox.setColorFilter(ThemeApplication.getColorFromAttr(getContext(), R.attr.colorAccent));
		}

		// Both listeners are reassigned on every bind, so a recycled row reports the category it
		// shows now.
		contentView.setOnClickListener(this::toggleCheckbox);
		this.checkbox.setOnCheckedChangeStateListener((v, i) -> onCheckedChanged(sectionCategory, v, i));

	}

	public void setCheckBoxVisibility(boolean visible) {
		// GONE rather than INVISIBLE, so the hidden checkbox takes no space in the row.
		this.checkbox.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setOnCheckedChangeStateListener(OnCheckedChangeStateListener checkedChangeListener) {
		this.checkedChangeListener = checkedChangeListener;
	}

	/**
	 * idx is whatever CheckboxCustom passes with the change, forwarded unchanged.
	 */
	public interface OnCheckedChangeStateListener {
		void onCheckedChangeState(View v, SectionCategory sectionCategory, int idx);
	}


	public SectionCategoryRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SectionCategoryRowView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
