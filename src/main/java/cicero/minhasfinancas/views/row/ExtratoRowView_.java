/*
 * Subclass of ExtratoRowView that inflates the row_extrato layout into itself and fills the
 * parent's view fields by resource id. Each constructor registers this object as a listener on a
 * private OnViewChangedNotifier. onFinishInflate inflates the layout once and then fires that
 * notifier, which calls onViewChanged to look up every child through internalFindViewById. The
 * static create builds the view from code and calls onFinishInflate itself, because Android only
 * calls that method for views inflated from XML.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.CircleColorView;
import cicero.minhasfinancas.views.MfTextView;
import cicero.minhasfinancas.views.TextViewMark;

import com.google.android.material.button.MaterialButton;
import com.maltaisn.icondialog.IconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExtratoRowView_
  extends ExtratoRowView
  implements HasViews, OnViewChangedListener
{
  /**
   * Makes sure the layout is inflated and the fields bound only once, even if onFinishInflate is
   * called again.
   */
  private boolean inflated = false;
  /**
   * Per-instance notifier: init_ registers this view on it, and onFinishInflate fires it after
   * inflation.
   */
  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
  
  public ExtratoRowView_(Context context, boolean flag)
  {
    super(context, flag);
    init_();
  }
  
  public ExtratoRowView_(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init_();
  }
  
  public ExtratoRowView_(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init_();
  }
  
  public static ExtratoRowView create(Context context, boolean flag)
  {
    ExtratoRowView_ view = new ExtratoRowView_(context, flag);
    // A view built with new is not inflated from XML, so without this call the child fields would
    // stay null.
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
    // Field names differ from the layout ids, so each field is tied to the id named here; an id
    // absent from the layout leaves its field null.
    this.descriptionText = ((TextView)hasViews.internalFindViewById(R.id.textConta));
    this.titleText = ((TextView)hasViews.internalFindViewById(R.id.textViewItem));
    this.amountText = ((MfTextView)hasViews.internalFindViewById(R.id.textViewValue));
    this.lineTop = hasViews.internalFindViewById(R.id.viewLineTop);
    this.lineBottom = hasViews.internalFindViewById(R.id.viewLineBottom);
    this.colorMark = ((TextViewMark)hasViews.internalFindViewById(R.id.txtStatus));
    this.icon = ((ImageView)hasViews.internalFindViewById(R.id.imgCartao));
    this.categoryView = hasViews.internalFindViewById(R.id.contentIcon);
    this.colorCircle = ((CircleColorView)hasViews.internalFindViewById(R.id.colorView));
    this.categoryIcon = ((IconView)hasViews.internalFindViewById(R.id.icon));
    this.actionButton = ((MaterialButton)hasViews.internalFindViewById(R.id.buttonEfetivar));
    this.separator = hasViews.internalFindViewById(R.id.viewPendente);
  }
  
  @Override
  public void onFinishInflate()
  {
    if (!this.inflated)
    {
      this.inflated = true;
      // Adds the layout's children to this view, so the lookups in onViewChanged can find them.
      LinearLayout.inflate(getContext(), R.layout.row_extrato, this);
      this.notifier.notifyViewChanged(this);
    }
    // Runs the parent's onFinishInflate on every call, including repeat calls that skip inflation.
    super.onFinishInflate();
  }
  
  @Override
  public <T extends View> T internalFindViewById(int id)
  {
    return findViewById(id);
  }
}
