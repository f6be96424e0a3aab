/*
 * Subclass of LojaItemRowView that inflates row_item_loja into itself and fills the two buttons,
 * title, description, package panel and image fields from views found by id. It has only a context
 * constructor, so it is created through build or new plus onFinishInflate. Construction registers
 * this instance on its own notifier, and the first onFinishInflate inflates the layout and fires
 * it, assigning the fields before bind can use them.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.MfButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LojaItemRowView_
        extends LojaItemRowView implements HasViews, OnViewChangedListener {

    /**
     * Stops a second onFinishInflate from inflating row_item_loja again and duplicating its
     * children.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LojaItemRowView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate so the fields are ready before the caller binds an item.
     */
    public static LojaItemRowView build(Context context) {
        LojaItemRowView_ instance = new LojaItemRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Swaps this instance's notifier in just long enough to register on it, then restores the
        // previous current notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Layout ids differ from the field names (buttonBuy, contentPacotes, imageItem and so on);
        // a renamed id must be updated here.
        buyButton = (MfButton) hasViews.internalFindViewById(R.id.buttonBuy);
        detailsButton = (MfButton) hasViews.internalFindViewById(R.id.buttonDetails);
        titleView = (TextView) hasViews.internalFindViewById(R.id.textViewTitle);
        descriptionView = (TextView) hasViews.internalFindViewById(R.id.textViewDescription);
        // No cast here, because packageContentView is declared as a plain View.
        packageContentView = hasViews.internalFindViewById(R.id.contentPacotes);
        imageView = (ImageView) hasViews.internalFindViewById(R.id.imageItem);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_item_loja, this);
            // Must follow inflate so the lookups find the new children.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals"})
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

}
