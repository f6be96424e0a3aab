/*
 * Binds PlaceSpinnerRowView to the row_place layout. All three constructors register the view for
 * view binding. The first onFinishInflate, called by buildPlaceSpinnerRow or by the framework
 * after inflation from XML, inflates the layout and assigns the title, icon and color fields.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlaceSpinnerRowView_
        extends PlaceSpinnerRowView
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated twice.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public PlaceSpinnerRowView_(Context context) {
        super(context);
        init();
    }

    /**
     * Builds the row in code and inflates it at once, since no layout inflater will call
     * onFinishInflate for it.
     */
    public static PlaceSpinnerRowView buildPlaceSpinnerRow(Context context) {
        PlaceSpinnerRowView_ instance = new PlaceSpinnerRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Registers this view with its own notifier, then restores the previous one.
     */
    private void init() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The title field maps to the titleTextView id.
        titleView = hasViews.internalFindViewById(R.id.titleTextView);
        iconView = hasViews.internalFindViewById(R.id.icon);
        colorView = hasViews.internalFindViewById(R.id.colorView);
    }

    @Override
    public void onFinishInflate() {
        // Inflates and binds only on the first call.
        if (!inflated) {
            inflated = true;
            LinearLayout.inflate(getContext(), R.layout.row_place, this);
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Constructors used for inflation from XML also register, so fields are bound when the
     * framework calls onFinishInflate.
     */
    public PlaceSpinnerRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlaceSpinnerRowView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
