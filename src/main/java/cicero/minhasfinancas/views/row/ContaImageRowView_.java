/*
 * List row that builds its own content. On the first onFinishInflate it inflates row_image_conta
 * into itself and fires its private notifier, which calls onViewChanged to look up the icon and
 * text views by id and store them in the inherited fields. Each constructor registers this object
 * with that notifier first, and create runs onFinishInflate by hand for rows made in code.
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

public final class ContaImageRowView_
    extends ContaImageRowView
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Set on the first onFinishInflate, so repeated calls neither inflate the layout again nor
     * re-run the view lookup.
     */
    private boolean alreadyInflated_ = false;

    public ContaImageRowView_(Context context) {
        super(context);
        init_();
    }

    private void init_() {
        // Swaps this row's notifier in only while registering, then puts the previous one back, so
        // registration targets this instance alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ContaImageRowView create(Context context) {
        ContaImageRowView_ instance = new ContaImageRowView_(context);
        // Without XML inflation nothing else calls onFinishInflate, so this is what inflates the
        // layout and sets the view fields.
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
            inflate(getContext(), R.layout.row_image_conta, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type only fails where onViewChanged assigns it.
        return ((T) findViewById(id));
    }

    public ContaImageRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ContaImageRowView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }
}
