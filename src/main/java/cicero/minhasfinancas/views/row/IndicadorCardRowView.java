/*
 * Card row for an IndicadorEconomico. bind puts the name in descriptionView, getSource in
 * valueView, and getValue in updateView. It then colors the second and third texts by their first
 * character: positive color for a leading plus, negative color for a leading minus, and primary
 * text color for anything else or null. The fields are set by the generated subclass.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.system.IndicadorEconomico;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class IndicadorCardRowView
  extends RowView<IndicadorEconomico>
{
  @ViewById
  TextView descriptionView;
  @ViewById
  TextView valueView;
  @ViewById
  TextView updateView;
  
  public IndicadorCardRowView(Context context)
  {
    super(context);
  }
  
  public IndicadorCardRowView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public IndicadorCardRowView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }
  
  @Override
  public void bind(IndicadorEconomico economico, int position)
  {
    super.bind(economico, position);
    // Returns early for a null item, or when bind runs before the view fields are bound, leaving
    // the card unchanged.
    if ((economico == null) || (this.descriptionView == null)) {
      return;
    }
    this.descriptionView.setText(economico.getName());
    this.valueView.setText(economico.getSource());
    this.updateView.setText(economico.getValue());
    // Signed values are colored by their leading sign
    if (economico.getSource() == null)
    {
      // A null source counts as unsigned and gets the primary text color.
      this.valueView.setTextColor(ThemeApplication.resolveColor(getContext(), R.attr.primaryTextColor));
    }
    else if (economico.getSource().startsWith("+"))
    {
      // For example, "+1.25%" gets the positive color, "-0.40%" the negative color, and "3.10" the
      // primary color.
      this.valueView.setTextColor(ThemeApplication.resolveColor(getContext(), R.attr.textColorPositive));
    }
    else if (economico.getSource().startsWith("-"))
    {
      this.valueView.setTextColor(ThemeApplication.resolveColor(getContext(), R.attr.textColorNegative));
    }
    else
    {
      this.valueView.setTextColor(ThemeApplication.resolveColor(getContext(), R.attr.primaryTextColor));
    }
    // Same sign rule as for valueView, applied to the text shown in updateView.
    if (economico.getValue() == null)
    {
      this.updateView.setTextColor(ThemeApplication.resolveColor(getContext(), R.attr.primaryTextColor));
    }
    else if (economico.getValue().startsWith("+"))
    {
      this.updateView.setTextColor(ThemeApplication.resolveColor(getContext(), R.attr.textColorPositive));
    }
    else if (economico.getValue().startsWith("-"))
    {
      this.updateView.setTextColor(ThemeApplication.resolveColor(getContext(), R.attr.textColorNegative));
    }
    else
    {
      this.updateView.setTextColor(ThemeApplication.resolveColor(getContext(), R.attr.primaryTextColor));
    }
  }
}
