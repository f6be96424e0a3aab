/*
 * Header row that separates the statement list by date. bind writes the Extrato's name into
 * dateView. When the entry's start date is today, it also appends the lowercase hoje string in
 * parentheses and colors the text with the accent color; otherwise it uses the label color.
 * dateView is set by the generated subclass, so bind must run after inflation.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.system.Extrato;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@EViewGroup
public class ExtratoSecaoRowView
  extends RowView<Extrato>
{
  @ViewById
  TextView dateView;
  
  public ExtratoSecaoRowView(Context context)
  {
    super(context);
  }
  
  public ExtratoSecaoRowView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public ExtratoSecaoRowView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }
  
  @Override
  @SuppressLint({"DefaultLocale"})
  public void bind(Extrato extrato, int position)
  {
    super.bind(extrato, position);
    // isEqual compares calendar dates only, against the current date in the device's default time
    // zone.
    if (extrato.getLocalStartDate().isEqual(LocalDate.now()))
    {
      this.dateView.setTextColor(ThemeApplication.resolveColor(getContext(), R.attr.blueAccent));
      this.dateView.setText(extrato.getName() + "  (" + getContext().getString(R.string.hoje).toLowerCase() + ")");
      return;
    }
    // Both branches set the text and the color, so a recycled header never keeps the accent color
    // from an earlier match.
    this.dateView.setText(extrato.getName());
    this.dateView.setTextColor(ThemeApplication.resolveColor(getContext(), R.attr.labelColor));
  }
}
