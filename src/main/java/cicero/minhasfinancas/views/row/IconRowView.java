/*
 * Grid row that shows one MaterialIcon. bindIcon stores the item through the base bind, sets the
 * icon glyph, and colors it with the accent color when the icon's code matches selectedCode, or
 * with the darker label color otherwise. iconView is set by the generated subclass.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.system.MaterialIcon;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class IconRowView
  extends RowView<MaterialIcon>
{
  @ViewById
  MaterialIconView iconView;
  
  public IconRowView(Context context)
  {
    super(context);
  }
  
  public IconRowView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public IconRowView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }
  
  public void bindIcon(MaterialIcon icon, int position, int selectedCode)
  {
    super.bind(icon, position);
    this.iconView.setIcon(icon.getIconValue());
    // getCode is unboxed here, so an icon with a null code throws. For example, with selectedCode
    // 5, only the icon whose code is 5 gets the accent color.
    if (selectedCode == icon.getCode().intValue())
    {
      this.iconView.setColor(ThemeApplication.resolveColor(getContext(), R.attr.blueAccent));
      return;
    }
    // Reached for every unselected icon, so a recycled cell loses any earlier highlight.
    this.iconView.setColor(ThemeApplication.resolveColor(getContext(), R.attr.labelColorDarker));
  }
}
