/*
 * Subclass of SubcategoriaReceitaSpinnerRowView that inflates R.layout.row_categoria into itself
 * and fills the parent's icon, colorView and title fields from it. Each constructor calls init_,
 * which registers this object with its own OnViewChangedNotifier. On its first call,
 * onFinishInflate inflates the layout and has that notifier call onViewChanged, which looks up the
 * three views by id. The static build method runs the constructor and then onFinishInflate, so a
 * row made in code has its fields set before use.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubcategoriaReceitaSpinnerRowView_
        extends SubcategoriaReceitaSpinnerRowView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards onFinishInflate so the layout is inflated and the fields are assigned only on the
     * first call, even when both build and the framework call it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SubcategoriaReceitaSpinnerRowView_(Context context) {
        super(context);
        init_();
    }

    public static SubcategoriaReceitaSpinnerRowView build(Context context) {
        SubcategoriaReceitaSpinnerRowView_ instance_ =
                new SubcategoriaReceitaSpinnerRowView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    private void init_() {
        // Makes this instance's notifier the current one just long enough for
        // registerOnViewChangedListener to attach this view to it, then puts back whichever
        // notifier was current before.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        icon = (IconView) hasViews.internalFindViewById(R.id.icon);
        colorView = (CircleColorView) hasViews.internalFindViewById(R.id.colorView);
        title = (TextView) hasViews.internalFindViewById(R.id.titleTextView);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this as the root adds the layout's children under this view; the
            // notify that follows must come after, or the lookups in onViewChanged would find
            // nothing.
            LinearLayout.inflate(getContext(), R.layout.row_categoria, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong target type at the call site shows up only later, as a
        // ClassCastException where the result is used.
        return (T) findViewById(id);
    }

    public SubcategoriaReceitaSpinnerRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SubcategoriaReceitaSpinnerRowView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

}
