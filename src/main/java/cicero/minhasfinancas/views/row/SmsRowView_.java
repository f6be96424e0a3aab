/*
 * Inflates row_transacao_sms into SmsRowView and assigns its four view fields by id. Each
 * constructor registers this instance on its own OnViewChangedNotifier. onFinishInflate inflates
 * the layout once and notifies, which runs onViewChanged; build performs that step for rows made
 * in code.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SmsRowView_ extends SmsRowView
    implements HasViews, OnViewChangedListener {
  /**
   * Marks the first inflation, so repeated onFinishInflate calls don't add the children again.
   */
  private boolean inflated = false;

  private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
  
  public SmsRowView_(Context context) {
    super(context);
    registerViewChangedListener();
  }

  /**
   * Without the onFinishInflate call, checkBox would be null and every Checkable method would
   * fail.
   */
  public static SmsRowView build(Context context) {
    SmsRowView_ instance_ = new SmsRowView_(context);
    instance_.onFinishInflate();
    return instance_;
  }

  private void registerViewChangedListener() {
    // Registers this view on its own notifier by swapping it in as the static current one, then
    // restoring the previous notifier.
    OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier_);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // titleTextView maps to txtDescricaoRow and valueTextView to txtValorRow. These ids must stay
    // in row_transacao_sms, or the fields stay null.
    this.titleTextView = (TextView) hasViews.internalFindViewById(R.id.txtDescricaoRow);
    this.valueTextView = (TextView) hasViews.internalFindViewById(R.id.txtValorRow);
    this.dateTextView = (TextView) hasViews.internalFindViewById(R.id.txtData);
    this.checkBox = (CheckBox) hasViews.internalFindViewById(R.id.checkBox);
  }

  @Override
  public void onFinishInflate() {
    if (!inflated) {
      inflated = true;
      // The layout's children attach directly to this row. The notify that follows fills the
      // fields before super.onFinishInflate.
      LinearLayout.inflate(getContext(), R.layout.row_transacao_sms, this);
      viewChangedNotifier.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  @Override
  @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals"})
  public <T extends View> T internalFindViewById(int id) {
    // onViewChanged casts each result, so a view of the wrong type throws ClassCastException
    // there.
    return findViewById(id);
  }

  /**
   * The XML constructors also register the listener, so a row declared in a layout is bound when
   * inflation finishes.
   */
  public SmsRowView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    registerViewChangedListener();
  }

  public SmsRowView_(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    registerViewChangedListener();
  }
}
