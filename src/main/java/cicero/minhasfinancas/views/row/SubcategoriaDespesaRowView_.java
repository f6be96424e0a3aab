/*
 * Turns a SubcategoriaDespesaRowView into a ready-to-use row. The constructor registers the
 * instance for view-change notices. onFinishInflate inflates row_subcategoria_despesa into the
 * view once and then fires onViewChanged, which looks up each child by id and stores it in the
 * parent's fields. createRowView runs this sequence, so the view it returns can be passed straight
 * to bind.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.view.View;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubcategoriaDespesaRowView_ extends SubcategoriaDespesaRowView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private boolean alreadyInflated_ = false;

    public SubcategoriaDespesaRowView_(Context context) {
        super(context);
        init_();
    }

    /**
     * A view built in code is not inflated from XML, so Android would never call onFinishInflate
     * on it. It is called here by hand so the fields are set before bind.
     */
    public static SubcategoriaDespesaRowView createRowView(Context context) {
        SubcategoriaDespesaRowView_ instance = new SubcategoriaDespesaRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // This instance's notifier is installed as the current one only long enough for the
        // registration to land on it, and then the previously current notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        icon = hasViews.internalFindViewById(R.id.icon);
        colorView = hasViews.internalFindViewById(R.id.colorView);
        title = hasViews.internalFindViewById(R.id.titleTextView);
        total = hasViews.internalFindViewById(R.id.txtTotal);
        moreButton = hasViews.internalFindViewById(R.id.buttonNavigationMore);
        restoreButton = hasViews.internalFindViewById(R.id.buttonRestaurar);
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a second onFinishInflate call from inflating the layout again and
        // duplicating the children.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_subcategoria_despesa, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

}
