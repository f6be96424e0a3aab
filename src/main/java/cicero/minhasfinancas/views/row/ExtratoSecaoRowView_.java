/*
 * Subclass of ExtratoSecaoRowView that inflates row_extrato_secao into itself and binds dateView
 * to the txtData child. Each constructor registers this view on its own notifier. onFinishInflate
 * inflates the layout once and fires that notifier, which calls onViewChanged. create is the route
 * for views built in code, because it calls onFinishInflate by hand.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExtratoSecaoRowView_
  extends ExtratoSecaoRowView
  implements HasViews, OnViewChangedListener
{
  /**
   * Keeps repeat onFinishInflate calls from inflating a second copy of the layout.
   */
  private boolean inflated = false;
  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
  
  public ExtratoSecaoRowView_(Context context)
  {
    super(context);
    init_();
  }
  
  public ExtratoSecaoRowView_(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init_();
  }
  
  public ExtratoSecaoRowView_(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init_();
  }
  
  public static ExtratoSecaoRowView create(Context context)
  {
    ExtratoSecaoRowView_ view = new ExtratoSecaoRowView_(context);
    // Android does not call onFinishInflate for a view built with new, so it is called here to
    // inflate the layout and bind dateView.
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
    // The field name and the layout id differ; if txtData is missing, dateView stays null and bind
    // fails.
    this.dateView = ((TextView)hasViews.internalFindViewById(R.id.txtData));
  }
  
  @Override
  public void onFinishInflate()
  {
    if (!this.inflated)
    {
      this.inflated = true;
      // Must come before notifyViewChanged, or the lookup in onViewChanged finds nothing.
      LinearLayout.inflate(getContext(), R.layout.row_extrato_secao, this);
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
