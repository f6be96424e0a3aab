/*
 * Inflates R.layout.row_conta_checkable into ContaCheckableRowView on its first onFinishInflate
 * and then, through the row's own notifier, assigns image, titleText and checkBox from that
 * layout. The constructors only register for that notification, so the three fields are set no
 * earlier than onFinishInflate, which build calls right after creating the row.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContaCheckableRowView_
        extends ContaCheckableRowView
        implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public ContaCheckableRowView_(Context context) {
        super(context);
        init_();
    }

    public ContaCheckableRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ContaCheckableRowView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static ContaCheckableRowView build(Context context) {
        ContaCheckableRowView_ instance = new ContaCheckableRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // A repeated onFinishInflate skips inflation and the notification but still calls the
        // parent's version.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_conta_checkable, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The current notifier is swapped in only for the registration and the old one restored at
        // once, so this row listens on its own notifier only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        image = ((CircleImageView) hasViews.internalFindViewById(R.id.image));
        titleText = ((TextView) hasViews.internalFindViewById(R.id.titleTextView));
        // The check box id is R.id.checkboxCustom, not checkBox, so the layout must keep that id.
        checkBox = ((CheckBox) hasViews.internalFindViewById(R.id.checkboxCustom));
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
