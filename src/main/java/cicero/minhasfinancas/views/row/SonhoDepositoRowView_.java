/*
 * Builds a deposit row by inflating row_sonho_deposito into itself and storing its date, monthly
 * icon, note, value and remove button views in the inherited fields. Constructors register this
 * instance on its own notifier through init_. The first onFinishInflate inflates the layout and
 * notifies that notifier, which calls onViewChanged to look up the views by id. build creates an
 * instance from code and forces that inflation, so the row is usable right away.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SonhoDepositoRowView_ extends SonhoDepositoRowView implements HasViews, OnViewChangedListener {

    /**
     * Stops a second inflation when build and the framework both call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SonhoDepositoRowView_(Context context) {
        super(context);
        init_();
    }

    public SonhoDepositoRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SonhoDepositoRowView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static SonhoDepositoRowView build(Context context) {
        SonhoDepositoRowView_ instance = new SonhoDepositoRowView_(context);
        // Rows built in code are never inflated from XML, so onFinishInflate must be called by
        // hand or the fields remain null.
        instance.onFinishInflate();
        return instance;
    }

	private void init_() {
        // Registration goes to the static current notifier, so it is briefly pointed at this
        // instance's notifier and then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume the layout ids hold TextViews; a different widget type throws
        // ClassCastException here.
        dateView = (TextView) hasViews.internalFindViewById(R.id.txtData);
        recurringIcon = hasViews.internalFindViewById(R.id.imgMensal);
        noteView = (TextView) hasViews.internalFindViewById(R.id.txtObs);
        valueView = (TextView) hasViews.internalFindViewById(R.id.txtValor);
        removeButton = hasViews.internalFindViewById(R.id.buttonRemover);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_sonho_deposito, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // An unchecked cast to whatever T the caller expects.
        return (T) super.findViewById(id);
    }

}
