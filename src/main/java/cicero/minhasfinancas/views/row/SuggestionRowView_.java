/*
 * Subclass of SuggestionRowView that inflates R.layout.row_suggestion_descricao into itself and
 * assigns the six view fields that bindSuggestion uses. The constructors call init_ to register
 * this object with its own OnViewChangedNotifier. The first onFinishInflate inflates the layout
 * and fires that notifier, whose onViewChanged looks up each view by id. build, which
 * SuggestionRowView.obtain calls for new rows, constructs the row and then calls onFinishInflate,
 * so the fields are set before bindSuggestion runs.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SuggestionRowView_
        extends SuggestionRowView
        implements HasViews, OnViewChangedListener {

    /**
     * Stops a second onFinishInflate call, from the framework or from build, from inflating the
     * layout again and adding duplicate children.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SuggestionRowView_(Context context) {
        super(context);
        init_();
    }

    public static SuggestionRowView build(Context context) {
        SuggestionRowView_ instance_ =
                new SuggestionRowView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    private void init_() {
        // Makes this instance's notifier current only while the listener registers, then restores
        // the one that was current before.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = (TextView) hasViews.internalFindViewById(R.id.titleTextView);
        valueView = (TextView) hasViews.internalFindViewById(R.id.txtValor);
        accountView = (TextView) hasViews.internalFindViewById(R.id.txtConta);
        colorView = (CircleColorView) hasViews.internalFindViewById(R.id.colorView);
        iconView = (IconView) hasViews.internalFindViewById(R.id.icon);
        // removeButton is a plain View, so no cast is needed; bindSuggestion sets its click
        // listener on each bind.
        removeButton = hasViews.internalFindViewById(R.id.buttonRemove);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            LinearLayout.inflate(getContext(), R.layout.row_suggestion_descricao, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // super.onFinishInflate runs on every call, whether or not this call did the inflating.
        super.onFinishInflate();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public SuggestionRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SuggestionRowView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

}
