/*
 * Subclass of TipoGraficoSelectRowView that inflates R.layout.row_spinner_tipo_grafico_select into
 * itself and assigns the single textView field that bind writes to. The constructors call init_ to
 * register this object with its own OnViewChangedNotifier. The first onFinishInflate inflates the
 * layout and fires that notifier, whose onViewChanged looks up the text view by id. build
 * constructs the row and calls onFinishInflate, so the field is set before bind runs.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TipoGraficoSelectRowView_
        extends TipoGraficoSelectRowView
        implements HasViews, OnViewChangedListener {

    /**
     * Prevents the layout from being inflated a second time when onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TipoGraficoSelectRowView_(Context context) {
        super(context);
        init_();
    }

    public static TipoGraficoSelectRowView build(Context context) {
        TipoGraficoSelectRowView_ instance_ =
                new TipoGraficoSelectRowView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    private void init_() {
        // Temporarily makes this instance's notifier current so the registration goes to it, then
        // restores the previous notifier.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        textView = (TextView) hasViews.internalFindViewById(R.id.txtText);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The inflate must come before notifyViewChanged, because onViewChanged's lookup needs
            // the inflated children.
            LinearLayout.inflate(getContext(), R.layout.row_spinner_tipo_grafico_select, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public TipoGraficoSelectRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TipoGraficoSelectRowView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

}
