/*
 * Subclass of DespesaAgrupadaRow that inflates row_cartao_agrupado into itself and assigns the
 * nine view fields the parent's bind uses. The constructor registers this row with its own
 * OnViewChangedNotifier. onFinishInflate inflates once and fires it, and onViewChanged then looks
 * each view up by id. build(context, zebra) chains construction and inflation so the row is ready
 * for bind.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.ButtonNavigationMore;
import cicero.minhasfinancas.views.CircleStatusView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("ViewConstructor")
public final class DespesaAgrupadaRow_ extends DespesaAgrupadaRow
    implements HasViews, OnViewChangedListener {

  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public DespesaAgrupadaRow_(Context context, boolean zebra) {
    super(context, zebra);
    init_();
  }

  /**
   * Rows created in code are not inflated by the framework, so onFinishInflate is called here by
   * hand.
   */
  public static DespesaAgrupadaRow build(Context context, boolean zebra) {
    DespesaAgrupadaRow_ instance = new DespesaAgrupadaRow_(context, zebra);
    instance.onFinishInflate();
    return instance;
  }

  private void init_() {
    // Swapping in this row's notifier only for the registration call, then restoring the previous
    // one, keeps the listener from landing on another view's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.row_cartao_agrupado, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Ids differ from field names; for example, statusGasto fills statusView and imgCartao fills
    // cardImageView.
    backgroundView = hasViews.internalFindViewById(R.id.backgroundView);
    statusView = (CircleStatusView) hasViews.internalFindViewById(R.id.statusGasto);
    cardImageView = (ImageView) hasViews.internalFindViewById(R.id.imgCartao);
    gainView = (TextView) hasViews.internalFindViewById(R.id.txtGanhoDescontar);
    descriptionView = (TextView) hasViews.internalFindViewById(R.id.txtDescricaoRow);
    valueView = (TextView) hasViews.internalFindViewById(R.id.txtValorRow);
    dateView = (TextView) hasViews.internalFindViewById(R.id.txtData);
    statusTextView = (TextView) hasViews.internalFindViewById(R.id.txtFechadaAberta);
    navigationMoreButton = (ButtonNavigationMore) hasViews.internalFindViewById(R.id.buttonNavigationMore);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }
}
