package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of InvestimentoRowView that inflates row_investimento and binds its four text views.
 */
public final class InvestimentoRowView_
  extends InvestimentoRowView
  implements HasViews, OnViewChangedListener
{
  private boolean alreadyInflated_ = false;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public InvestimentoRowView_(Context context)
  {
    super(context);
    init_();
  }

  public static InvestimentoRowView build(Context context)
  {
    InvestimentoRowView_ instance = new InvestimentoRowView_(context);
    instance.onFinishInflate();
    return instance;
  }

  private void init_()
  {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public void onFinishInflate()
  {
    if (!this.alreadyInflated_)
    {
      this.alreadyInflated_ = true;
      LinearLayout.inflate(getContext(), R.layout.row_investimento, this);
      this.onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  @Override
  public <T extends View> T internalFindViewById(int id)
  {
    return (T) findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews hasViews)
  {
    this.indexView = ((TextView)hasViews.internalFindViewById(R.id.indexView));
    this.firstView = ((TextView)hasViews.internalFindViewById(R.id.firstView));
    this.secondView = ((TextView)hasViews.internalFindViewById(R.id.secondView));
    this.thirdView = ((TextView)hasViews.internalFindViewById(R.id.thirdView));
  }
}
