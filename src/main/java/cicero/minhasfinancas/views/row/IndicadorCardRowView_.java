/*
 * Subclass of IndicadorCardRowView that inflates row_card_indicador into itself and binds its
 * three text fields by id. Each constructor registers this view on a private notifier.
 * onFinishInflate inflates once, then fires the notifier so onViewChanged can look up
 * textDescricao, textValor, and textAtualizacao. create calls onFinishInflate by hand for views
 * built in code.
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

public final class IndicadorCardRowView_
  extends IndicadorCardRowView
  implements HasViews, OnViewChangedListener
{
  /**
   * Makes sure repeat onFinishInflate calls do not inflate the layout again.
   */
  private boolean inflated = false;
  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
  
  public IndicadorCardRowView_(Context context)
  {
    super(context);
    init_();
  }
  
  public IndicadorCardRowView_(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init_();
  }
  
  public IndicadorCardRowView_(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init_();
  }
  
  public static IndicadorCardRowView create(Context context)
  {
    IndicadorCardRowView_ view = new IndicadorCardRowView_(context);
    // Android does not call onFinishInflate for views built with new; until it runs, bind returns
    // early because descriptionView is null.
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
    this.descriptionView = ((TextView)hasViews.internalFindViewById(R.id.textDescricao));
    // valueView and updateView take the ids textValor and textAtualizacao, whatever the bound
    // entity's getter names suggest.
    this.valueView = ((TextView)hasViews.internalFindViewById(R.id.textValor));
    this.updateView = ((TextView)hasViews.internalFindViewById(R.id.textAtualizacao));
  }
  
  @Override
  public void onFinishInflate()
  {
    if (!this.inflated)
    {
      this.inflated = true;
      // Children must exist before the notifier fires the lookups below.
      LinearLayout.inflate(getContext(), R.layout.row_card_indicador, this);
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
