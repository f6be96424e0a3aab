/*
 * Inflates the row_despesa_categorias_valor layout into the row and fills its view fields, once,
 * on the first onFinishInflate call. Each constructor registers the row as listener of its own
 * notifier, so inflation triggers onViewChanged, which looks the fields up by id. build() calls
 * onFinishInflate itself for rows made in code, and alreadyInflated_ keeps a later call from
 * inflating a second time.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DespesaCategoriaValorRowView_ extends DespesaCategoriaValorRowView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;

    public DespesaCategoriaValorRowView_(Context context) {
        super(context);
        init_();
    }

    public static DespesaCategoriaValorRowView build(Context context) {
        DespesaCategoriaValorRowView_ instance = new DespesaCategoriaValorRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Swaps in this row's notifier only long enough to register, then restores the previous one,
     * so the registration lands on this instance's notifier.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Until this runs the fields are null. It runs before super.onFinishInflate, so the fields
        // are set before bindCategoriaValor can use them.
        categoryTag = hasViews.internalFindViewById(R.id.tagCategoria);
        subcategoryTag = hasViews.internalFindViewById(R.id.tagSubategoria);
        valueText = hasViews.internalFindViewById(R.id.textValor);
        obsText = hasViews.internalFindViewById(R.id.textObs);
        removeButton = hasViews.internalFindViewById(R.id.buttonRemover);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_despesa_categorias_valor, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public DespesaCategoriaValorRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DespesaCategoriaValorRowView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

}
