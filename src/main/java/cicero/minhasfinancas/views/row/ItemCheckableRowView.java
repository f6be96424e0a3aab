/*
 * Checkable list row that shows an ItemCheckable's toString in labelView beside a CheckBox. bind
 * copies the item's checked state into the box. isChecked, setChecked, and toggle then read and
 * write the CheckBox only, so changes made through them are not written back to the ItemCheckable.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;

import cicero.minhasfinancas.adapter.checkable.model.ItemCheckable;
import cicero.minhasfinancas.views.MfTextView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class ItemCheckableRowView
  extends RowView<ItemCheckable>
  implements Checkable
{
  @ViewById
  MfTextView labelView;
  @ViewById
  CheckBox checkBox;
  
  public ItemCheckableRowView(Context context)
  {
    super(context);
  }
  
  public ItemCheckableRowView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public ItemCheckableRowView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }
  
  @Override
  @SuppressLint({"DefaultLocale"})
  public void bind(ItemCheckable checkable, int position)
  {
    super.bind(checkable, position);
    // The label comes from toString, so the item class decides the text shown.
    this.labelView.setText(checkable.toString());
    // Runs on every bind, so a recycled row shows the new item's state and not the previous one's.
    this.checkBox.setChecked(checkable.isChecked());
  }
  
  @Override
  public boolean isChecked()
  {
    // The row's checked state is the checkbox's state; the bound item is not consulted.
    return this.checkBox.isChecked();
  }
  
  @Override
  public void setChecked(boolean checked)
  {
    this.checkBox.setChecked(checked);
  }
  
  @Override
  public void toggle()
  {
    CheckBox checkBox = this.checkBox;
    // Reads the current box state and sets its opposite, so two calls restore the original state.
    checkBox.setChecked(!checkBox.isChecked());
  }
}
