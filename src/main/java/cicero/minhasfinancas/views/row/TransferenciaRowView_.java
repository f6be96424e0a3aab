/*
 * Inflates row_transferencias_conta into a TransferenciaRowView and fills its view fields. The
 * constructor registers this instance with its own OnViewChangedNotifier; onFinishInflate later
 * inflates the layout once and notifies, which runs onViewChanged to look up each view by id. Rows
 * should be made with build, which triggers that inflation at once.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import at.blogc.android.views.ExpandableTextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.ButtonNavigationMore;
import cicero.minhasfinancas.views.CircleStatusView;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("All")
public final class TransferenciaRowView_ extends TransferenciaRowView
    implements HasViews, OnViewChangedListener {

  /**
   * Private notifier, so only this instance's onViewChanged is run when its layout is inflated.
   */
  private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
  /**
   * Guards against inflating twice, since build calls onFinishInflate itself and the framework may
   * call it again.
   */
  private boolean initialized = false;

  public TransferenciaRowView_(Context context, boolean zebra) {
    super(context, zebra);
    init_();
  }

  /**
   * Without the explicit onFinishInflate call, the layout would not be inflated and every view
   * field would stay null when bindTransferencia runs.
   */
  public static TransferenciaRowView build(Context context, boolean zebra) {
    TransferenciaRowView_ instance = new TransferenciaRowView_(context, zebra);
    instance.onFinishInflate();
    return instance;
  }

  private void init_() {
    // The notifier is swapped in only for the registration and the previous one is put back, so
    // this view's listener goes to its own notifier and not to any other notifier in use.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // The layout ids differ from the field names; for example valueTextView is looked up as
    // txtValorRow and statusView as statusDeposito.
    backgroundView = hasViews.internalFindViewById(R.id.backgroundView);
    encargosLayout = hasViews.internalFindViewById(R.id.linearEncargos);
    descriptionTextView = (TextView) hasViews.internalFindViewById(R.id.txtDescricao);
    dateTextView = (TextView) hasViews.internalFindViewById(R.id.txtData);
    fromAccountTextView = (TextView) hasViews.internalFindViewById(R.id.txtGanhoDe);
    toAccountTextView = (TextView) hasViews.internalFindViewById(R.id.txtGanhoPara);
    valueTextView = (TextView) hasViews.internalFindViewById(R.id.txtValorRow);
    encargosTextView = (TextView) hasViews.internalFindViewById(R.id.txtEncargos);
    statusView = (CircleStatusView) hasViews.internalFindViewById(R.id.statusDeposito);
    excludeNextMonthsImage = hasViews.internalFindViewById(R.id.imageViewExcMesSeguintes);
    fixedImage = hasViews.internalFindViewById(R.id.imgFixo);
    autoEffectiveImage = hasViews.internalFindViewById(R.id.imgEfetivarAuto);
    attachIcon = hasViews.internalFindViewById(R.id.iconAttach);
    moreInfoButton = (ButtonNavigationMore) hasViews.internalFindViewById(R.id.imageButtonMoreInfo);
    observationTextView = (ExpandableTextView) hasViews.internalFindViewById(R.id.textObs);
    observationToggleIcon = (MaterialIconView) hasViews.internalFindViewById(R.id.buttonTootleObs);
    observationContent = hasViews.internalFindViewById(R.id.contentObs);
  }

  @Override
  public void onFinishInflate() {
    if (!initialized) {
      initialized = true;
      inflate(getContext(), R.layout.row_transferencias_conta, this);
      viewChangedNotifier.notifyViewChanged(this);
    }
    // The superclass hook runs on every call, including the ones that skip inflation.
    super.onFinishInflate();
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked, so a caller expecting the wrong view type gets a ClassCastException
    // where it uses the result.
    return (T) findViewById(id);
  }
}
