/*
 * Subclass of ItemSectionCategoryRowView that inflates row_section_item_category into itself and
 * assigns all four view fields (label, checkbox, icon, color circle) by id. The constructors
 * register this instance on its own notifier. onFinishInflate inflates once and fires the
 * notifier, whose callback onViewChanged fills the fields before the parent's onFinishInflate and
 * any later bind. build covers rows made in code, which never get the framework's inflation
 * callback.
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

public final class ItemSectionCategoryRowView_
        extends ItemSectionCategoryRowView implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so build followed by a framework call does not add the
     * layout's children twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ItemSectionCategoryRowView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate directly so the returned row can be bound at once.
     */
    public static ItemSectionCategoryRowView build(Context context) {
        ItemSectionCategoryRowView_ instance = new ItemSectionCategoryRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Registration goes to the notifier that is current at that moment, so this instance's
        // notifier is swapped in and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // txtSupervisor and checkboxCustom are the layout ids behind supervisorText and checkBox;
        // the ids and field names must be changed together.
        supervisorText = (MfTextView) hasViews.internalFindViewById(R.id.txtSupervisor);
        checkBox = (CheckBox) hasViews.internalFindViewById(R.id.checkboxCustom);
        iconView = (IconView) hasViews.internalFindViewById(R.id.icon);
        colorView = (CircleColorView) hasViews.internalFindViewById(R.id.colorView);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Attaches the layout's children to this view, so findViewById below searches them.
            inflate(getContext(), R.layout.row_section_item_category, this);
            // Runs only after inflate so every lookup finds its view; reversing these steps leaves
            // the fields null and bind would throw.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals"})
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a view of a different type at an id throws at the cast in
        // onViewChanged.
        return (T) findViewById(id);
    }

    public ItemSectionCategoryRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ItemSectionCategoryRowView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

}
