/*
 * Subclass of TipoGraficoRowView that inflates R.layout.row_spinner_tipo_grafico into itself and
 * assigns the textView and colorView fields that bind uses. Each constructor calls init_ to
 * register this object with its own OnViewChangedNotifier. The first onFinishInflate inflates the
 * layout, then fires the notifier so onViewChanged can look up both views by id. build constructs
 * the row and calls onFinishInflate right away, so a row made in code is ready for bind.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.CircleColorView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TipoGraficoRowView_
        extends TipoGraficoRowView
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so that later calls skip inflating and rebinding and only
     * reach super.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TipoGraficoRowView_(Context context) {
        super(context);
        init_();
    }

    public static TipoGraficoRowView build(Context context) {
        TipoGraficoRowView_ instance_ =
                new TipoGraficoRowView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    private void init_() {
        // Makes this instance's notifier current just long enough to register the listener, then
        // restores whichever notifier was current before.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The ids must match views in row_spinner_tipo_grafico; a missing id leaves the field
        // null, and bind would then fail on it.
        colorView = (CircleColorView) hasViews.internalFindViewById(R.id.circleColor);
        textView = (TextView) hasViews.internalFindViewById(R.id.txtText);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The notify after this must come after the inflate, since the lookups in
            // onViewChanged need the children to be present.
            LinearLayout.inflate(getContext(), R.layout.row_spinner_tipo_grafico, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public TipoGraficoRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TipoGraficoRowView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

}
