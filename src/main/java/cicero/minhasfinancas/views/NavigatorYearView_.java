/*
 * Subclass that inflates view_navigator_year into the navigator, binds its four child fields by id
 * and then hands over to the parent's onFinishInflate. Each constructor registers this instance
 * with its own OnViewChangedNotifier. onFinishInflate inflates once and fires that notifier so
 * onViewChanged assigns the fields. Only then does it call super, whose setYear and click wiring
 * need those fields.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavigatorYearView_
    extends NavigatorYearView
    implements HasViews, OnViewChangedListener
{

    private boolean viewsInflated = false;

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    public NavigatorYearView_(Context context) {
        super(context);
        registerViewListener();
    }

    public NavigatorYearView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerViewListener();
    }

    public NavigatorYearView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerViewListener();
    }

    private void registerViewListener() {
        // The current notifier is swapped for this view's own one just for the registration, and
        // the previous one is restored, so other objects being built keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        nextYearButton = hasViews.internalFindViewById(R.id.btnNextYear);
        backYearButton = hasViews.internalFindViewById(R.id.btnBackYear);
        yearText = (TextView) hasViews.internalFindViewById(R.id.txtYear);
        barLayout = hasViews.internalFindViewById(R.id.linearBar);
    }

    @Override
    public void onFinishInflate() {
        // viewsInflated keeps a second call from adding the layout's children again.
        if (!viewsInflated) {
            viewsInflated = true;
            LinearLayout.inflate(getContext(), R.layout.view_navigator_year, this);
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
