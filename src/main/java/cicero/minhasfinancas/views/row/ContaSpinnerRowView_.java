/*
 * Subclass of ContaSpinnerRowView that inflates the row_conta_spinner layout into itself and fills
 * the inherited imageView and textView fields from it. The constructor registers the instance with
 * its own notifier. onFinishInflate inflates once and fires that notifier, which calls back
 * onViewChanged to look the views up, and build() runs both steps for rows made in code.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContaSpinnerRowView_ extends ContaSpinnerRowView
    implements HasViews, OnViewChangedListener {

  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public ContaSpinnerRowView_(Context context) {
    super(context);
    init_();
  }

  public static ContaSpinnerRowView build(Context context) {
    ContaSpinnerRowView_ instance = new ContaSpinnerRowView_(context);
    instance.onFinishInflate();
    return instance;
  }

  private void init_() {
    // The static current notifier is swapped to this instance's own so the registration below
    // lands on it, then the previous one is put back.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.row_conta_spinner, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    imageView = (CircleImageView) hasViews.internalFindViewById(R.id.image);
    textView = (TextView) hasViews.internalFindViewById(R.id.titleTextView);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }
}
