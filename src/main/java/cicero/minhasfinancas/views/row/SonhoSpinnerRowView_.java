/*
 * Builds a spinner row by inflating row_sonho_spinner into itself and storing its title, total,
 * icon and color circle views in the inherited fields. Constructors register this instance on its
 * own notifier through init_. The first onFinishInflate inflates the layout and notifies that
 * notifier, which calls onViewChanged to look up the four views by id. build creates an instance
 * from code and forces that inflation.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SonhoSpinnerRowView_ extends SonhoSpinnerRowView implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated twice when both build and the framework call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SonhoSpinnerRowView_(Context context) {
        super(context);
        init_();
    }

    public SonhoSpinnerRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SonhoSpinnerRowView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static SonhoSpinnerRowView build(Context context) {
        SonhoSpinnerRowView_ instance = new SonhoSpinnerRowView_(context);
        // Rows created in code are never inflated from XML, so this call is what sets up the
        // layout and fills the view fields.
        instance.onFinishInflate();
        return instance;
    }

	private void init_() {
        // Registration targets the static current notifier, so this instance's notifier is swapped
        // in and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume the layout ids hold these widget types; a different type throws
        // ClassCastException here.
        titleView = (TextView) hasViews.internalFindViewById(R.id.titleTextView);
        totalView = (TextView) hasViews.internalFindViewById(R.id.txtTotal);
        iconView = (IconView) hasViews.internalFindViewById(R.id.icon);
        colorView = (CircleColorView) hasViews.internalFindViewById(R.id.colorView);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this as root attaches the layout's views to this row, and the notify
            // that follows fills the fields from them.
            inflate(getContext(), R.layout.row_sonho_spinner, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // An unchecked cast to whatever view type T the caller expects.
        return (T) super.findViewById(id);
    }

}
