/*
 * Inflates row_categoria into the spinner row and assigns its three view fields by id.
 * Constructors register the instance with a private OnViewChangedNotifier. onFinishInflate
 * inflates the layout once and fires that notifier, and onViewChanged then performs the lookups.
 * create calls onFinishInflate itself for rows built in code, because only XML inflation triggers
 * it automatically.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoriaDespesaSpinnerRowView_ extends CategoriaDespesaSpinnerRowView
        implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CategoriaDespesaSpinnerRowView_(Context context) {
        super(context);
        init_();
    }

    public static CategoriaDespesaSpinnerRowView create(Context context) {
        CategoriaDespesaSpinnerRowView_ instance = new CategoriaDespesaSpinnerRowView_(context);
        // Without this explicit call a row built in code would never inflate its layout, and its
        // fields would stay null.
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // The notifier swap confines the registration to this instance's own notifier, and the
        // previously current notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is findViewById on this row through internalFindViewById; an id absent from
        // row_categoria leaves its field null.
        iconView = ((IconView) hasViews.internalFindViewById(R.id.icon));
        colorView = ((CircleColorView) hasViews.internalFindViewById(R.id.colorView));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.titleTextView));
    }

    @Override
    public void onFinishInflate() {
        // the layout is inflated only on the first call
        if (!alreadyInflated_) {
            // The guard keeps repeated calls from inflating again or repeating the lookups, while
            // super.onFinishInflate still runs each time.
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_categoria, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public CategoriaDespesaSpinnerRowView_(Context context, AttributeSet set) {
        super(context, set);
        init_();
    }

    public CategoriaDespesaSpinnerRowView_(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        init_();
    }

}
