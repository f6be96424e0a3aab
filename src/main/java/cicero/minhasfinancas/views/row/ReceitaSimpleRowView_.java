/*
 * Inflates row_card_ultimas_receitas into ReceitaSimpleRowView and assigns its view fields. Each
 * constructor registers this instance with its own OnViewChangedNotifier. onFinishInflate, called
 * by build or after XML inflation, inflates the layout once and then notifies, which runs
 * onViewChanged to look up each field by id.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.CircleColorView;

import com.luseen.autolinklibrary.AutoLinkTextView;
import com.maltaisn.icondialog.IconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReceitaSimpleRowView_ extends ReceitaSimpleRowView
    implements HasViews, OnViewChangedListener {
  /**
   * Set on the first onFinishInflate, so a repeated call doesn't add the layout's children again.
   */
  private boolean inflated = false;

  private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
  
  public ReceitaSimpleRowView_(Context context) {
    super(context);
    registerViewChangedListener();
  }

  /**
   * Creating the row with new skips inflation. build calls onFinishInflate so the returned row has
   * its children and fields set before bind.
   */
  public static ReceitaSimpleRowView build(Context context) {
    ReceitaSimpleRowView_ instance_ = new ReceitaSimpleRowView_(context);
    instance_.onFinishInflate();
    return instance_;
  }

  private void registerViewChangedListener() {
    // Makes this instance's notifier the static current one only for the registration call, then
    // restores the previous one, so the listener goes on this row's own notifier.
    OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier_);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Several field names differ from their layout ids, for example valueTextView from txtValor
    // and dateTextView from txtDataLancamento. Renaming an id means editing this lookup, or the
    // field is left null.
    this.titleTextView = (TextView) hasViews.internalFindViewById(R.id.titleTextView);
    this.valueTextView = (TextView) hasViews.internalFindViewById(R.id.txtValor);
    this.subtitleTextView = (AutoLinkTextView) hasViews.internalFindViewById(R.id.txtSubtitle);
    this.dateTextView = (TextView) hasViews.internalFindViewById(R.id.txtDataLancamento);
    this.icon = (IconView) hasViews.internalFindViewById(R.id.icon);
    this.colorView = (CircleColorView) hasViews.internalFindViewById(R.id.colorView);
    this.viewLineTop = hasViews.internalFindViewById(R.id.viewLineTop);
    this.viewLineBottom = hasViews.internalFindViewById(R.id.viewLineBottom);
    this.rootLayout = hasViews.internalFindViewById(R.id.rootLayout);
  }

  @Override
  public void onFinishInflate() {
    if (!inflated) {
      inflated = true;
      // Inflating into this row attaches the children directly to it. The notify that follows runs
      // onViewChanged before super.onFinishInflate.
      LinearLayout.inflate(getContext(), R.layout.row_card_ultimas_receitas, this);
      viewChangedNotifier.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  @Override
  @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals"})
  public <T extends View> T internalFindViewById(int id) {
    // Field types are cast at each call in onViewChanged. A mismatched view type throws
    // ClassCastException there.
    return findViewById(id);
  }

  /**
   * These constructors allow the row to be declared in XML. They register the listener the same
   * way the Context-only one does.
   */
  public ReceitaSimpleRowView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    registerViewChangedListener();
  }

  public ReceitaSimpleRowView_(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    registerViewChangedListener();
  }
}
