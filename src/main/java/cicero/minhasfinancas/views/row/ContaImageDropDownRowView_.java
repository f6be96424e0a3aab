/*
 * Drop-down row that builds its own content. On the first onFinishInflate it inflates
 * row_image_conta_dropdown into itself and fires its private notifier, which calls onViewChanged
 * to find the icon and text views by id and store them in the inherited fields. Every constructor
 * registers this object with that notifier before any inflation can happen, and create calls
 * onFinishInflate itself for rows made in code.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContaImageDropDownRowView_
    extends ContaImageDropDownRowView
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Set on the first onFinishInflate, so later calls skip inflation and notification and only
     * reach the superclass; this keeps a second call from adding the layout's children twice.
     */
    private boolean alreadyInflated_ = false;

    public ContaImageDropDownRowView_(Context context) {
        super(context);
        init_();
    }

    private void init_() {
        // Makes this row's notifier the static current one only while registering, then restores
        // the previous one, so the listener lands on this instance's notifier and any outer
        // notifier is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ContaImageDropDownRowView create(Context context) {
        ContaImageDropDownRowView_ instance = new ContaImageDropDownRowView_(context);
        // A row made in code gets no inflation callback, so this call inflates the layout and sets
        // the view fields before anyone calls bind.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imgConta = ((CircleImageView) hasViews.internalFindViewById(R.id.img));
        nameText = ((TextView) hasViews.internalFindViewById(R.id.txtText));
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_image_conta_dropdown, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of another type only fails at the assignment in
        // onViewChanged.
        return ((T) findViewById(id));
    }

    public ContaImageDropDownRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ContaImageDropDownRowView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }
}
