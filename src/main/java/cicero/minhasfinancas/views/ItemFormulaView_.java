/*
 * Concrete ItemFormulaView that inflates view_item_formula into itself and binds the text and
 * remove-button children. Each constructor registers this view with its own notifier. The first
 * onFinishInflate inflates the layout and fires the notifier, which fills the fields through
 * onViewChanged. No setup runs after binding, so the chip stays unstyled until bind is called.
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

public final class ItemFormulaView_ extends ItemFormulaView implements HasViews, OnViewChangedListener {

    /**
     * Keeps repeated onFinishInflate calls from inflating the layout a second time.
     */
    private boolean viewsInflated = false;

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public ItemFormulaView_(Context context) {
        super(context);
        registerNotifier();
    }

    public ItemFormulaView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerNotifier();
    }

    public ItemFormulaView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerNotifier();
    }

    private void registerNotifier() {
        // Swaps in this view's notifier only for the registration, then puts back whichever
        // notifier was current before.
        OnViewChangedNotifier oldContext = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(oldContext);
    }

    /**
     * Factory for chips created in code: it inflates the layout and binds the children, so bind
     * can be called on the result right away.
     */
    public static ItemFormulaView build(Context context) {
        ItemFormulaView_ view = new ItemFormulaView_(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onViewChanged(HasViews viewHasOnViewChangedMethod) {
        textView = (TextView) viewHasOnViewChangedMethod.internalFindViewById(R.id.textView);
        // The layout's buttonRemove id is bound to the removeButton field that bind shows or
        // hides.
        removeButton = viewHasOnViewChangedMethod.internalFindViewById(R.id.buttonRemove);
    }

    @Override
    public void onFinishInflate() {
        if (!viewsInflated) {
            viewsInflated = true;
            inflate(getContext(), R.layout.view_item_formula, this);
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        return (T) findViewById(resId);
    }
}
