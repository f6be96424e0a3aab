/*
 * Subclass of IconRowView that inflates row_material_icon into itself and binds iconView to the
 * child with id icon. Each constructor registers this view on a private notifier. onFinishInflate
 * inflates once and fires that notifier, which calls onViewChanged. create calls onFinishInflate
 * itself, because views built with new are not inflated from XML.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cicero.minhasfinancas.R;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IconRowView_
  extends IconRowView
  implements HasViews, OnViewChangedListener
{
  /**
   * Makes sure the layout is inflated only once per view.
   */
  private boolean inflated = false;
  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
  
  public IconRowView_(Context context)
  {
    super(context);
    init_();
  }
  
  public IconRowView_(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init_();
  }
  
  public IconRowView_(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init_();
  }
  
  public static IconRowView create(Context context)
  {
    IconRowView_ view = new IconRowView_(context);
    // Without this call iconView stays null, and bindIcon would throw.
    view.onFinishInflate();
    return view;
  }
  
  // Registers this view with its own notifier, then restores the previous one
  private void init_()
  {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.notifier);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // The cast expects the icon child in row_material_icon to be a MaterialIconView.
    this.iconView = ((MaterialIconView)hasViews.internalFindViewById(R.id.icon));
  }
  
  @Override
  public void onFinishInflate()
  {
    if (!this.inflated)
    {
      this.inflated = true;
      // Inflation comes before notifyViewChanged so the icon child exists for the lookup.
      LinearLayout.inflate(getContext(), R.layout.row_material_icon, this);
      this.notifier.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }
  
  @Override
  public <T extends View> T internalFindViewById(int id)
  {
    return findViewById(id);
  }
}
