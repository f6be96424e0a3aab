/*
 * Makes a SubcategoriaReceitaRowView usable by inflating row_subcategoria_receita into it and
 * assigning its child fields. Each of the three constructors registers the instance with a private
 * notifier. onFinishInflate inflates the layout at most once and then notifies, which runs
 * onViewChanged to find icon, colour view, title, total, overflow button and restore button by id.
 * createRowView performs this for code-built views, so the fields are set before create calls
 * bind.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.ButtonNavigationMore;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubcategoriaReceitaRowView_ extends SubcategoriaReceitaRowView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private boolean alreadyInflated_ = false;

    public SubcategoriaReceitaRowView_(Context context) {
        super(context);
        init_();
    }

    public SubcategoriaReceitaRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SubcategoriaReceitaRowView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Views constructed in code do not receive onFinishInflate from the framework, so it is
     * invoked here to inflate the layout and fill the fields.
     */
    public static SubcategoriaReceitaRowView createRowView(Context context) {
        SubcategoriaReceitaRowView_ rowView = new SubcategoriaReceitaRowView_(context);
        rowView.onFinishInflate();
        return rowView;
    }

    private void init_() {
        // The previous notifier is restored after registering, so this view's registration does
        // not leak into whichever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup relies on the id existing in row_subcategoria_receita. A missing id leaves
        // that field null, and bind would then fail on it.
        icon = (IconView) hasViews.internalFindViewById(R.id.icon);
        colorView = (CircleColorView) hasViews.internalFindViewById(R.id.colorView);
        title = (TextView) hasViews.internalFindViewById(R.id.titleTextView);
        total = (TextView) hasViews.internalFindViewById(R.id.txtTotal);
        moreButton = (ButtonNavigationMore) hasViews.internalFindViewById(R.id.buttonNavigationMore);
        restoreButton = hasViews.internalFindViewById(R.id.buttonRestaurar);
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation happen once even if onFinishInflate is called both by
        // createRowView and again later.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_subcategoria_receita, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

}
