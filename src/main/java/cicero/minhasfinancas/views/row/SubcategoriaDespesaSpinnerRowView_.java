/*
 * Prepares a SubcategoriaDespesaSpinnerRowView by inflating row_categoria into it and filling its
 * icon, colorView and title fields. Each of the three constructors registers the instance with its
 * own notifier. onFinishInflate then inflates the layout once and sends a notice, which calls
 * onViewChanged to look up the children by id. createRowView triggers this for views built in
 * code, while views inflated from XML reach onFinishInflate through the framework.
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

public final class SubcategoriaDespesaSpinnerRowView_ extends SubcategoriaDespesaSpinnerRowView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private boolean alreadyInflated_ = false;

    public SubcategoriaDespesaSpinnerRowView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate explicitly because a view constructed in code never gets it from the
     * framework, and bind needs the fields to be populated.
     */
    public static SubcategoriaDespesaSpinnerRowView createRowView(Context context) {
        SubcategoriaDespesaSpinnerRowView_ instance = new SubcategoriaDespesaSpinnerRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Swaps in this instance's notifier only for the registration and then restores the
        // previous one, so the listener is attached to this view alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        icon = (IconView) hasViews.internalFindViewById(R.id.icon);
        colorView = (CircleColorView) hasViews.internalFindViewById(R.id.colorView);
        title = (TextView) hasViews.internalFindViewById(R.id.titleTextView);
    }

    @Override
    public void onFinishInflate() {
        // Guards against inflating row_categoria twice if onFinishInflate runs more than once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_categoria, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public SubcategoriaDespesaSpinnerRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SubcategoriaDespesaSpinnerRowView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

}
