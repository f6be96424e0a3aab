/*
 * Chart-style category row: on the first onFinishInflate it inflates
 * R.layout.row_categoria_grafico into itself and notifies its own notifier, whose only registered
 * listener is the row itself. onViewChanged then looks up the percent circle, description and
 * total views in that layout. There is no static build method here, so a row made with new has no
 * children until onFinishInflate is called on it.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.CirclePercentualView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoriaRowView_
        extends CategoriaRowView
        implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public CategoriaRowView_(Context context) {
        super(context);
        init_();
    }

    public CategoriaRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CategoriaRowView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // Guard flag: repeated calls inflate the layout only once and still reach the parent's
        // onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_categoria_grafico, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers this row on its own notifier by swapping it in as the current one and
        // restoring the previous one right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        CirclePercentualView circleCategoria = ((CirclePercentualView) hasViews.internalFindViewById(R.id.circleCategoria));
        TextView descricao = ((TextView) hasViews.internalFindViewById(R.id.txtDescricaoCategoria));
        TextView valor = ((TextView) hasViews.internalFindViewById(R.id.txtValorTotal));
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
