/*
 * Subclass of DefinirPastaPadraoCardView that inflates view_definir_pasta_app into the frame the
 * first time onFinishInflate runs. It binds no fields. The parent's setters find their targets by
 * id after inflation, so code that builds the view directly should use create, which runs
 * onFinishInflate itself.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DefinirPastaPadraoCardView_
    extends DefinirPastaPadraoCardView
    implements HasViews
{

    private boolean viewsInflated = false;

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * A view built in code is never finished by a layout inflater, so onFinishInflate is invoked
     * here to inflate the layout before the view is returned.
     */
    public static DefinirPastaPadraoCardView create(Context context) {
        DefinirPastaPadraoCardView_ view = new DefinirPastaPadraoCardView_(context);
        view.onFinishInflate();
        return view;
    }

    public DefinirPastaPadraoCardView_(Context context) {
        super(context);
        init_();
    }

    public DefinirPastaPadraoCardView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DefinirPastaPadraoCardView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Only swaps the current notifier in and back out. No listener is registered, so the later
     * notifyViewChanged reaches nothing from this class.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being inflated twice when both create and the framework
        // call onFinishInflate.
        if (!viewsInflated) {
            viewsInflated = true;
            FrameLayout.inflate(getContext(), R.layout.view_definir_pasta_app, this);
            viewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
