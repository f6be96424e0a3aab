/*
 * Concrete form of CircleDateView that inflates view_circle_date into itself once, then binds the
 * circle image, day text and weekday text by id. The constructors register this view with its own
 * OnViewChangedNotifier, and onFinishInflate inflates and fires it, which calls onViewChanged. No
 * setup runs after binding, so colors and text appear only once the setters are called.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CircleDateView_
        extends CircleDateView
        implements HasViews, OnViewChangedListener
{

    private boolean hasInflated = false;

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    public CircleDateView_(Context context) {
        super(context);
        init_();
    }

    public CircleDateView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CircleDateView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    private void init_() {
        // Swaps this view's notifier in only for the registration and then restores the previous
        // one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids differ from the field names: dayText comes from txtDataRow and weekdayText from
        // textViewDiaSemana.
        colorImage = ((ImageViewIon) hasViews.internalFindViewById(R.id.colorImageView));
        dayText = ((TextView)hasViews.internalFindViewById(R.id.txtDataRow));
        weekdayText = ((TextView)hasViews.internalFindViewById(R.id.textViewDiaSemana));
    }

    @Override
    public void onFinishInflate() {
        // The guard keeps the layout from being inflated into this view twice.
        if (!hasInflated) {
            hasInflated = true;
            FrameLayout.inflate(getContext(), R.layout.view_circle_date, this);
            // Fires after inflation so the ids below resolve to the new children.
            viewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

}
