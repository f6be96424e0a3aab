/*
 * Carries out the inflation and view binding that TagCategoryView's annotations declare. Each
 * constructor registers the instance with its own OnViewChangedNotifier. onFinishInflate then
 * inflates tag_category once and fires that notifier, which calls onViewChanged to look up the
 * three children and run initViews.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TagCategoryView_
        extends TagCategoryView
        implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated and bound a second time if onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TagCategoryView_(Context context) {
        super(context);
        init_();
    }

    public TagCategoryView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TagCategoryView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    private void init_() {
        // Makes this view's notifier the current one so the static register call lands in it, then
        // puts the previous notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three children must be assigned before initViews, which dereferences each of them.
        colorView = (CircleColorView) hasViews.internalFindViewById(R.id.colorView);
        iconView = (IconView) hasViews.internalFindViewById(R.id.icon);
        titleTextView = (TextView) hasViews.internalFindViewById(R.id.titleTextView);
        initViews();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflation must come before notifyViewChanged, because onViewChanged looks the
            // children up by id.
            inflate(getContext(), R.layout.tag_category, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @SuppressWarnings({
            "unchecked", "TypeParameterUnusedInFormals"
                     })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast, so a wrong expected type fails with a ClassCastException
        // where the caller assigns the result.
        return ((T) findViewById(id));
    }
}
