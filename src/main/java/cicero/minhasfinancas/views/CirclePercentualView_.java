/*
 * Concrete form of CirclePercentualView that inflates view_circle_percent into itself once and
 * binds the circle image and the percent text by id. The constructors register this view with its
 * own OnViewChangedNotifier. onFinishInflate inflates the layout and then fires that notifier,
 * which calls onViewChanged. Until then both fields are null, which the color setters allow for.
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

public final class CirclePercentualView_
        extends CirclePercentualView
        implements HasViews, OnViewChangedListener
{

    private boolean hasInflated = false;

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    public CirclePercentualView_(Context context) {
        super(context);
        init_();
    }

    public CirclePercentualView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CirclePercentualView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    private void init_() {
        // The own notifier is current only for this registration; the previous one is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        colorImage = ((ImageViewIon) hasViews.internalFindViewById(R.id.colorImageView));
        // percentText comes from txtPercentual and colorImage from colorImageView.
        percentText = ((TextView)hasViews.internalFindViewById(R.id.txtPercentual));
    }

    @Override
    public void onFinishInflate() {
        // The guard keeps the layout from being inflated into this view twice.
        if (!hasInflated) {
            hasInflated = true;
            FrameLayout.inflate(getContext(), R.layout.view_circle_percent, this);
            // Fires after inflation so the lookups above find the new children.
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
