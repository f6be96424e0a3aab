/*
 * Inflates row_categoria_receita into the income row and assigns its seven view fields by id. The
 * constructor registers the instance with a private OnViewChangedNotifier. onFinishInflate
 * inflates the layout once and fires the notifier, which calls onViewChanged to look up each
 * child. create calls onFinishInflate directly, since a row built in code does not receive it
 * otherwise.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.ButtonNavigationMore;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoriaReceitaRowView_ extends CategoriaReceitaRowView
        implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CategoriaReceitaRowView_(Context context) {
        super(context);
        init_();
    }

    public static CategoriaReceitaRowView create(Context context) {
        CategoriaReceitaRowView_ instance = new CategoriaReceitaRowView_(context);
        // Without this call the layout would never be inflated and every field would remain null.
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // The private notifier is made current only while this view registers, then the earlier
        // notifier is restored, so the registration stays on this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Layout ids differ from field names, so each field is mapped explicitly; a missing id
        // yields a null field.
        titleView = ((TextView) hasViews.internalFindViewById(R.id.titleTextView));
        totalView = ((TextView) hasViews.internalFindViewById(R.id.txtTotal));
        iconView = ((IconView) hasViews.internalFindViewById(R.id.icon));
        colorView = ((CircleColorView) hasViews.internalFindViewById(R.id.colorView));
        navigationMoreButton = ((ButtonNavigationMore) hasViews.internalFindViewById(R.id.buttonNavigationMore));
        restoreButton = hasViews.internalFindViewById(R.id.buttonRestaurar);
        subcategoriesButton = hasViews.internalFindViewById(R.id.buttonSubcategorias);
    }

    @Override
    public void onFinishInflate() {
        // the layout is inflated only on the first call
        if (!alreadyInflated_) {
            // The first call inflates and notifies; later calls skip both and only run
            // super.onFinishInflate.
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_categoria_receita, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
