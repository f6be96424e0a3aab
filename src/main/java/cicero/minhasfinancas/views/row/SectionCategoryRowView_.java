/*
 * Inflates row_section_category into SectionCategoryRowView and assigns its five view fields by
 * id. Each constructor registers this instance on a private OnViewChangedNotifier. onFinishInflate
 * inflates once and notifies, which calls onViewChanged; build runs that step for rows created in
 * code.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.CheckboxCustom;
import cicero.minhasfinancas.views.CircleColorView;
import cicero.minhasfinancas.views.MfTextView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SectionCategoryRowView_ extends SectionCategoryRowView
    implements HasViews, OnViewChangedListener {
  /**
   * True after the first inflation, which stops a repeat from adding the layout's children a
   * second time.
   */
  private boolean inflated = false;

  private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
  
  public SectionCategoryRowView_(Context context) {
    super(context);
    registerViewChangedListener();
  }

  /**
   * A row from new has no children until onFinishInflate runs. build runs it before returning, so
   * bind can use the fields at once.
   */
  public static SectionCategoryRowView build(Context context) {
    SectionCategoryRowView_ instance_ = new SectionCategoryRowView_(context);
    instance_.onFinishInflate();
    return instance_;
  }

  private void registerViewChangedListener() {
    // Makes this instance's notifier current just long enough to register this view, then puts the
    // previous one back.
    OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier_);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // titleTextView comes from txtSupervisor and contentView from viewContentToClick. If one of
    // these ids is missing from the layout, its field is null and bind fails on it.
    this.titleTextView = (MfTextView) hasViews.internalFindViewById(R.id.txtSupervisor);
    this.checkbox = (CheckboxCustom) hasViews.internalFindViewById(R.id.checkboxCustom);
    this.contentView = hasViews.internalFindViewById(R.id.viewContentToClick);
    this.icon = (IconView) hasViews.internalFindViewById(R.id.icon);
    this.colorView = (CircleColorView) hasViews.internalFindViewById(R.id.colorView);
  }

  @Override
  public void onFinishInflate() {
    if (!inflated) {
      inflated = true;
      // The children attach directly to this row, and the notify then fills the fields before
      // super.onFinishInflate.
      LinearLayout.inflate(getContext(), R.layout.row_section_category, this);
      viewChangedNotifier.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  @Override
  @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals"})
  public <T extends View> T internalFindViewById(int id) {
    // Each call's result is cast by onViewChanged. A view of the wrong type throws
    // ClassCastException there.
    return findViewById(id);
  }

  /**
   * XML constructors register the listener like the Context-only one, so an XML-declared row is
   * bound when the framework calls onFinishInflate.
   */
  public SectionCategoryRowView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    registerViewChangedListener();
  }

  public SectionCategoryRowView_(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    registerViewChangedListener();
  }
}
