/*
 * Builds the spinner row for an income category: it inflates R.layout.row_categoria into itself
 * once, then fills the parent's titleView, iconView and colorView fields from that layout. The
 * constructors register the row with its own change notifier, onFinishInflate inflates the layout
 * and fires that notifier, and onViewChanged does the lookups, so those three fields stay null
 * until onFinishInflate has run.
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

public final class CategoriaReceitaSpinnerRowView_
        extends CategoriaReceitaSpinnerRowView
        implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public CategoriaReceitaSpinnerRowView_(Context context) {
        super(context);
        init_();
    }

    public CategoriaReceitaSpinnerRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CategoriaReceitaSpinnerRowView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Creates a row in code and calls onFinishInflate at once, because nothing else calls it for a
     * view made with new.
     */
    public static CategoriaReceitaSpinnerRowView build(Context context) {
        CategoriaReceitaSpinnerRowView_ instance = new CategoriaReceitaSpinnerRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being inflated a second time if onFinishInflate is called
        // again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_categoria, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this row's notifier the current one only while registering, then puts the previous
        // one back, so the listener lands on this row's notifier alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = ((TextView) hasViews.internalFindViewById(R.id.titleTextView));
        iconView = ((IconView) hasViews.internalFindViewById(R.id.icon));
        colorView = ((CircleColorView) hasViews.internalFindViewById(R.id.colorView));
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
