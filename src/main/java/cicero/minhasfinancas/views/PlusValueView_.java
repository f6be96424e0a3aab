/*
 * Subclass that builds PlusValueView's content. On the first onFinishInflate it inflates
 * view_plus_value into itself, binds the four buttons by id and then calls setupButtons to label
 * them and attach the click handler. Registration with an OnViewChangedNotifier happens in every
 * constructor, so the binding runs as soon as the layout is inflated. There is no factory method,
 * so inflation only happens when onFinishInflate is called.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cicero.minhasfinancas.R;

import com.google.android.material.button.MaterialButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlusValueView_
    extends PlusValueView
    implements HasViews, OnViewChangedListener
{

    private boolean viewsInflated = false;

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    public PlusValueView_(Context context) {
        super(context);
        init_();
    }

    public PlusValueView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PlusValueView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Temporarily makes this instance's notifier current so this view registers on it, then
     * restores whichever notifier was current before.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout ids use the buttonMais names, not the field names.
        buttonPlus1 = ((MaterialButton) hasViews.internalFindViewById(R.id.buttonMais1));
        buttonPlus5 = ((MaterialButton) hasViews.internalFindViewById(R.id.buttonMais5));
        buttonPlus10 = ((MaterialButton) hasViews.internalFindViewById(R.id.buttonMais10));
        buttonPlus50 = ((MaterialButton) hasViews.internalFindViewById(R.id.buttonMais50));
        // Called after all four assignments, because setupButtons dereferences every button.
        setupButtons();
    }

    @Override
    public void onFinishInflate() {
        // Inflating and binding happen at most once per instance, however often onFinishInflate is
        // called.
        if (!viewsInflated) {
            viewsInflated = true;
            inflate(getContext(), R.layout.view_plus_value, this);
            viewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Id lookup among this view's children.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
