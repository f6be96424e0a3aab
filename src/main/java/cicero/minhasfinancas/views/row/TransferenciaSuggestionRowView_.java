/*
 * Inflates row_transf_suggestion_descricao into a TransferenciaSuggestionRowView and fills its
 * five view fields. Each constructor registers the instance with its own notifier; onFinishInflate
 * inflates the layout once and notifies, which runs onViewChanged to look up the views by id.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TransferenciaSuggestionRowView_ extends TransferenciaSuggestionRowView implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    /**
     * Prevents a second inflation when onFinishInflate is called both by build and again later.
     */
    private boolean initialized = false;

    public TransferenciaSuggestionRowView_(Context context) {
        super(context);
        init_();
    }

    public TransferenciaSuggestionRowView_(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init_();
    }

    public TransferenciaSuggestionRowView_(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        init_();
    }

    /**
     * Used by TransferenciaSuggestionRowView.create for a new row; the explicit onFinishInflate
     * call is what inflates the layout and fills the fields before bind runs.
     */
    public static TransferenciaSuggestionRowView build(Context context) {
        TransferenciaSuggestionRowView_ instance = new TransferenciaSuggestionRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // The private notifier is active only while this instance registers, and the previous one
        // is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleTextView = (TextView) hasViews.internalFindViewById(R.id.titleTextView);
        // The field names differ from the layout ids; for example valueTextView is txtValor and
        // removeButton is buttonRemove.
        valueTextView = (TextView) hasViews.internalFindViewById(R.id.txtValor);
        fromAccountTextView = (TextView) hasViews.internalFindViewById(R.id.txtContaDe);
        toAccountTextView = (TextView) hasViews.internalFindViewById(R.id.txtContaPara);
        removeButton = hasViews.internalFindViewById(R.id.buttonRemove);
    }

    @Override
    public void onFinishInflate() {
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.row_transf_suggestion_descricao, this);
            viewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
