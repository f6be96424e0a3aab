/*
 * A concrete CategoriaContaBalancoRowView that inflates row_balanco_categorias_conta into itself
 * and assigns the annotated view fields. Each constructor registers this instance with its own
 * OnViewChangedNotifier. onFinishInflate then inflates the layout once and fires that notifier,
 * which calls onViewChanged, and onViewChanged looks each field up by id through
 * internalFindViewById. Rows created in code should come from build, which calls onFinishInflate
 * directly; rows inflated from XML get that call from the framework.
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

public final class CategoriaContaBalancoRowView_ extends CategoriaContaBalancoRowView implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate, so the layout is added to this group only once, even if
     * both build and the framework call the method.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public CategoriaContaBalancoRowView_(Context context) {
        super(context);
        this.initNotifier();
    }

    /**
     * A view made with new never gets onFinishInflate from an inflater. This method calls it so
     * the layout is present and the fields are non-null before populate runs.
     */
    public static CategoriaContaBalancoRowView build(Context context) {
        CategoriaContaBalancoRowView_ instance = new CategoriaContaBalancoRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Makes this row's notifier the current one just long enough for registerOnViewChangedListener
     * to attach this instance to it. It then restores the previous notifier, so any registration
     * already in progress is left as it was.
     */
    private void initNotifier() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field takes the view with the matching id in the inflated layout, e.g. txtDiferenca
        // becomes differenceView. If an id is absent, findViewById returns null and the field
        // stays null.
        this.titleView = (TextView) hasViews.internalFindViewById(R.id.titleTextView);
        this.differenceView = (TextView) hasViews.internalFindViewById(R.id.txtDiferenca);
        this.balanceView = (TextView) hasViews.internalFindViewById(R.id.txtSaldo);
        this.initialBalanceView = (TextView) hasViews.internalFindViewById(R.id.txtSaldoInicial);
        this.balanceLabelView = (TextView) hasViews.internalFindViewById(R.id.labelSaldo);
        this.iconView = (IconView) hasViews.internalFindViewById(R.id.icon);
        this.colorView = (CircleColorView) hasViews.internalFindViewById(R.id.colorView);
    }

    @Override
    public void onFinishInflate() {
        if (!this.inflated) {
            this.inflated = true;
            CategoriaContaBalancoRowView_.inflate(getContext(), R.layout.row_balanco_categorias_conta, this);
            this.viewChangedNotifier.notifyViewChanged(this);
        }
        // The superclass hook runs on every call, whether or not this call did the inflation.
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong target type shows up as a ClassCastException where the
        // result is assigned, in onViewChanged.
        return (T) findViewById(id);
    }

    public CategoriaContaBalancoRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initNotifier();
    }

    public CategoriaContaBalancoRowView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initNotifier();
    }
}
