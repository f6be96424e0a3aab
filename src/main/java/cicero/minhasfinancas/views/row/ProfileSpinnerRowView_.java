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

/**
 * Concrete subclass that inflates row_profile_spinner into itself and fills the title, color and
 * icon fields. The constructors register the instance with a private OnViewChangedNotifier. build
 * calls onFinishInflate, which inflates the layout once and notifies that notifier, and
 * onViewChanged then looks up the views by id. The fields are null before that, so bindSpinnerRow
 * must come after build or onFinishInflate.
 */
public final class ProfileSpinnerRowView_
    extends ProfileSpinnerRowView
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
    private boolean initialized = false;

    public ProfileSpinnerRowView_(Context context) {
        super(context);
        init_();
    }

    public static ProfileSpinnerRowView build(Context context) {
        ProfileSpinnerRowView_ instance = new ProfileSpinnerRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public ProfileSpinnerRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ProfileSpinnerRowView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    private void init_() {
        // Swapping in this instance's notifier just for the registration, then restoring the
        // previous one, ties the listener to this view alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks up titleTextView, colorView and icon; each view that is not found leaves its field
        // null.
        titleView = ((TextView) hasViews.internalFindViewById(R.id.titleTextView));
        colorView = ((CircleColorView) hasViews.internalFindViewById(R.id.colorView));
        iconView = ((IconView) hasViews.internalFindViewById(R.id.icon));
    }

    @Override
    public void onFinishInflate() {
        // The initialized check keeps repeat calls from inflating the layout a second time; those
        // calls only reach super.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.row_profile_spinner, this);
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return super.findViewById(id);
    }

}
