/*
 * Inflates row_categoria_despesa into the expense row and assigns the row's view fields by id.
 * Each constructor registers the instance with its own OnViewChangedNotifier. onFinishInflate
 * inflates the layout once and then fires that notifier, which calls onViewChanged to look up the
 * children. create serves code that builds rows itself, since only XML inflation triggers
 * onFinishInflate on its own.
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

public final class CategoriaDespesaRowView_ extends CategoriaDespesaRowView
        implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CategoriaDespesaRowView_(Context context) {
        super(context);
        init_();
    }

    public static CategoriaDespesaRowView create(Context context) {
        CategoriaDespesaRowView_ instance = new CategoriaDespesaRowView_(context);
        // Called explicitly because a view constructed in code never receives onFinishInflate;
        // without this call the fields would stay null and bind would fail.
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // The private notifier is swapped in only long enough to register this view, and the
        // previous one is then restored. The registration therefore lands on this instance's
        // notifier alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Field names differ from the layout ids, so each one is mapped explicitly. An id missing
        // from the layout leaves its field null.
        titleView = ((TextView) hasViews.internalFindViewById(R.id.titleTextView));
        totalView = ((TextView) hasViews.internalFindViewById(R.id.txtTotal));
        navigationMoreButton = ((ButtonNavigationMore) hasViews.internalFindViewById(R.id.buttonNavigationMore));
        iconView = ((IconView) hasViews.internalFindViewById(R.id.icon));
        colorView = ((CircleColorView) hasViews.internalFindViewById(R.id.colorView));
        restoreButton = hasViews.internalFindViewById(R.id.buttonRestaurar);
        subcategoriesButton = hasViews.internalFindViewById(R.id.buttonSubcategorias);
    }

    @Override
    public void onFinishInflate() {
        // the layout is inflated only on the first call
        if (!alreadyInflated_) {
            // The flag stops repeated calls from inflating the children twice;
            // super.onFinishInflate still runs every time.
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_categoria_despesa, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public CategoriaDespesaRowView_(Context context, AttributeSet set) {
        super(context, set);
        init_();
    }

    public CategoriaDespesaRowView_(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        init_();
    }

}
