/*
 * Subclass of CursotemRowView that inflates row_curso_item into itself and assigns detailsButton,
 * titleView, descriptionView and imageView by id. build() constructs and inflates in one call;
 * until onFinishInflate has run those fields stay null, so bindItem must come after it.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CursotemRowView_ extends CursotemRowView
    implements HasViews, OnViewChangedListener {

  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public CursotemRowView_(Context context) {
    super(context);
    init_();
  }

  public static CursotemRowView build(Context context) {
    CursotemRowView_ instance = new CursotemRowView_(context);
    instance.onFinishInflate();
    return instance;
  }

  private void init_() {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public void onFinishInflate() {
    // The flag makes inflation happen once even if onFinishInflate is called both by build() and
    // by the framework, which would otherwise add the layout twice.
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.row_curso_item, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    detailsButton = hasViews.internalFindViewById(R.id.buttonDetails);
    titleView = (TextView) hasViews.internalFindViewById(R.id.textViewTitle);
    descriptionView = (TextView) hasViews.internalFindViewById(R.id.textViewDescription);
    imageView = (ImageView) hasViews.internalFindViewById(R.id.imageItem);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }
}
