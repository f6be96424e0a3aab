/*
 * Subclass of FiltroRelatorioRowView that inflates row_filtro_relatorio into itself and binds the
 * description, observation, and menu-button fields. Each constructor registers this view on its
 * own notifier. onFinishInflate inflates once, then fires the notifier so onViewChanged can look
 * the children up by id. create calls onFinishInflate itself for views built in code.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.ButtonNavigationMore;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint(value={"WrongConstant"})
public final class FiltroRelatorioRowView_
  extends FiltroRelatorioRowView
  implements HasViews, OnViewChangedListener
{
  // Set on the first onFinishInflate so later calls skip inflation and rebinding.
  private boolean inflated = false;
  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
  
  public FiltroRelatorioRowView_(Context context)
  {
    super(context);
    init_();
  }
  
  public FiltroRelatorioRowView_(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init_();
  }
  
  public FiltroRelatorioRowView_(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init_();
  }
  
  public static FiltroRelatorioRowView create(Context context)
  {
    FiltroRelatorioRowView_ view = new FiltroRelatorioRowView_(context);
    // Without this call a view built in code would have no children, and bind would hit null
    // fields.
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
    // Each field is tied to the layout id named here; these ids differ from the field names.
    this.descriptionView = ((TextView)hasViews.internalFindViewById(R.id.textDescricao));
    this.observationView = ((TextView)hasViews.internalFindViewById(R.id.textObs));
    this.menuButton = ((ButtonNavigationMore)hasViews.internalFindViewById(R.id.buttonNavigationMore));
  }
  
  @Override
  public void onFinishInflate()
  {
    if (!this.inflated)
    {
      this.inflated = true;
      LinearLayout.inflate(getContext(), R.layout.row_filtro_relatorio, this);
      // Runs after inflation so the children exist when onViewChanged looks them up.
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
