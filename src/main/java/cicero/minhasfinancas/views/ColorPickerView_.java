/*
 * Subclass of ColorPickerView that inflates its layout and binds the nine row fields through the
 * AndroidAnnotations notifier. During construction, init_ registers this instance as a listener on
 * its own notifier. When onFinishInflate first runs, it inflates view_color_picker into the frame
 * and fires the notifier, so onViewChanged fills the row fields. Only then does it call the
 * parent's onFinishInflate, which needs those fields to wire the swatch clicks.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ColorPickerView_
    extends ColorPickerView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against a second inflation if onFinishInflate is called again, which would add
     * another copy of the layout.
     */
    private boolean viewsInflated = false;

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    public ColorPickerView_(Context context) {
        super(context);
        init_();
    }

    public ColorPickerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ColorPickerView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Temporarily makes this instance's notifier the current one so the registration lands on it,
     * then restores whatever notifier was current before.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are filled in the order the rows are listed, so thirdRowLayout comes from linha2a
        // and sixthRowLayout from linha4a. A wrong id or a non-LinearLayout view here breaks the
        // click wiring in the parent.
        firstRowLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.linha1));
        secondRowLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.linha2));
        thirdRowLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.linha2a));
        fourthRowLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.linha3));
        fifthRowLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.linha4));
        sixthRowLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.linha4a));
        seventhRowLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.linha5));
        eighthRowLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.linha6));
        ninthRowLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.linha6a));
    }

    @Override
    public void onFinishInflate() {
        // Inflate and bind happen only on the first call. Later calls go straight to the parent's
        // wiring.
        if (!viewsInflated) {
            viewsInflated = true;
            FrameLayout.inflate(getContext(), R.layout.view_color_picker, this);
            viewChangedNotifier_.notifyViewChanged(this);
        }
        // Must come after the notify step because the parent iterates the bound row layouts.
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
