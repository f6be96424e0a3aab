/*
 * Subclass of ItemCheckableRowView that inflates row_item_checkable into itself and assigns the
 * label and checkbox fields from views found by id. Each constructor registers this instance on
 * its own notifier. onFinishInflate inflates once, then fires that notifier, which calls
 * onViewChanged to fill the fields before the parent's onFinishInflate runs. build gives code that
 * creates rows directly the same result as inflation from XML, because it triggers that step
 * itself.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.CircleColorView;
import cicero.minhasfinancas.views.MfTextView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ItemCheckableRowView_
        extends ItemCheckableRowView implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated twice when onFinishInflate runs both from build and
     * from a later framework call; a second pass would add a duplicate set of children.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier that init_ registers this view on, so notifyViewChanged reaches this
     * row's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ItemCheckableRowView_(Context context) {
        super(context);
        init_();
    }

    /**
     * A view created in code gets no inflation callback from the framework, so onFinishInflate is
     * called here and the returned row already has its fields assigned.
     */
    public static ItemCheckableRowView build(Context context) {
        ItemCheckableRowView_ instance = new ItemCheckableRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // registerOnViewChangedListener adds to whichever notifier is current, so this instance's
        // notifier is swapped in for the registration and the previous one is put back, leaving
        // any enclosing component's notifier intact.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Layout ids and field names differ (txtSupervisor feeds labelView), so renaming an id in
        // row_item_checkable means updating this lookup too.
        labelView = (MfTextView) hasViews.internalFindViewById(R.id.txtSupervisor);
        checkBox = (CheckBox) hasViews.internalFindViewById(R.id.checkboxCustom);
        IconView iconView = (IconView) hasViews.internalFindViewById(R.id.icon);
        CircleColorView colorView = (CircleColorView) hasViews.internalFindViewById(R.id.colorView);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the parent attaches the layout's children here, which is what lets
            // internalFindViewById find them.
            inflate(getContext(), R.layout.row_item_checkable, this);
            // Must follow inflate, otherwise every lookup in onViewChanged returns null.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals"})
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type at the id fails with ClassCastException at the
        // cast in onViewChanged, not here.
        return (T) findViewById(id);
    }

    /**
     * Constructor used when the row is declared in XML; the framework's own onFinishInflate call
     * later fills the fields.
     */
    public ItemCheckableRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ItemCheckableRowView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

}
