/*
 * A concrete CategoriaContaSpinnerRowView that inflates row_categoria into itself and assigns the
 * title, icon and color fields. Each constructor registers the row with its own
 * OnViewChangedNotifier. The first onFinishInflate adds the layout and fires the notifier, and
 * onViewChanged then resolves the fields by id through internalFindViewById. Rows made in code
 * come from build, which is what CategoriaContaSpinnerRowView.obtain calls; rows inflated from XML
 * get onFinishInflate from the framework.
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

public final class CategoriaContaSpinnerRowView_ extends CategoriaContaSpinnerRowView implements HasViews, OnViewChangedListener {

    /**
     * Keeps row_categoria from being inflated twice when both build and the framework call
     * onFinishInflate.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public CategoriaContaSpinnerRowView_(Context context) {
        super(context);
        this.initNotifier();
    }

    /**
     * A row created with new gets no onFinishInflate from an inflater, so this method calls it to
     * inflate the layout and bind the fields before populate.
     */
    public static CategoriaContaSpinnerRowView build(Context context) {
        CategoriaContaSpinnerRowView_ instance = new CategoriaContaSpinnerRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Makes this row's notifier current only during registration, then restores the prior one, so
     * other pending registrations stay as they were.
     */
    private void initNotifier() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The three fields match titleTextView, icon and colorView in row_categoria; any id the
        // layout lacks leaves its field null.
        this.titleView = (TextView) hasViews.internalFindViewById(R.id.titleTextView);
        this.iconView = (IconView) hasViews.internalFindViewById(R.id.icon);
        this.colorView = (CircleColorView) hasViews.internalFindViewById(R.id.colorView);
    }

    @Override
    public void onFinishInflate() {
        if (!this.inflated) {
            this.inflated = true;
            CategoriaContaSpinnerRowView_.inflate(getContext(), R.layout.row_categoria, this);
            this.viewChangedNotifier.notifyViewChanged(this);
        }
        // Runs on every call, after the fields have been bound the first time.
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the type expected by the caller's assignment.
        return (T) findViewById(id);
    }

    public CategoriaContaSpinnerRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initNotifier();
    }

    public CategoriaContaSpinnerRowView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initNotifier();
    }
}
