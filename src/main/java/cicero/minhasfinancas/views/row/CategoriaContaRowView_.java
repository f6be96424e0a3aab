/*
 * A concrete CategoriaContaRowView that inflates row_categoria_conta into itself and fills the
 * annotated view fields, including the overflow menu button. Its only constructor takes a Context,
 * so instances come from build, which CategoriaContaRowView.obtain uses. The constructor registers
 * the row with a private OnViewChangedNotifier. The first onFinishInflate adds the layout and
 * fires that notifier, and onViewChanged then looks up each field by id.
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

public final class CategoriaContaRowView_ extends CategoriaContaRowView implements HasViews, OnViewChangedListener {

    /**
     * Prevents a second inflation of row_categoria_conta if onFinishInflate runs more than once.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public CategoriaContaRowView_(Context context) {
        super(context);
        this.initNotifier();
    }

    /**
     * Triggers onFinishInflate directly, since no inflater does it for a row created with new;
     * populate depends on the fields that call fills.
     */
    public static CategoriaContaRowView build(Context context) {
        CategoriaContaRowView_ instance = new CategoriaContaRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Registers this row with its own notifier while it is temporarily current, then puts the
     * previous notifier back.
     */
    private void initNotifier() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // txtTotal maps to totalView and buttonNavigationMore to menuButton. An id missing from
        // the layout leaves its field null.
        this.titleView = (TextView) hasViews.internalFindViewById(R.id.titleTextView);
        this.totalView = (TextView) hasViews.internalFindViewById(R.id.txtTotal);
        this.iconView = (IconView) hasViews.internalFindViewById(R.id.icon);
        this.colorView = (CircleColorView) hasViews.internalFindViewById(R.id.colorView);
        this.menuButton = (ButtonNavigationMore) hasViews.internalFindViewById(R.id.buttonNavigationMore);
    }

    @Override
    public void onFinishInflate() {
        if (!this.inflated) {
            this.inflated = true;
            CategoriaContaRowView_.inflate(getContext(), R.layout.row_categoria_conta, this);
            this.viewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; the declared field type in onViewChanged decides the target type.
        return (T) findViewById(id);
    }
}
