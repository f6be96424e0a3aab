/*
 * A concrete CategoriaContaResumoRowView that inflates row_card_categorias_conta into itself and
 * fills its annotated view fields. Construction registers the row with its own
 * OnViewChangedNotifier. The first onFinishInflate adds the layout and fires that notifier, which
 * invokes onViewChanged to look up the title, the two balance labels, the icon and the color
 * circle by id. build is the entry point for rows created in code; rows inflated from XML reach
 * onFinishInflate through the framework.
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

public final class CategoriaContaResumoRowView_ extends CategoriaContaResumoRowView implements HasViews, OnViewChangedListener {

    /**
     * Ensures the card layout is inflated only once, whether onFinishInflate is called from build,
     * from the framework, or from both.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public CategoriaContaResumoRowView_(Context context) {
        super(context);
        this.initNotifier();
    }

    /**
     * Calls onFinishInflate itself because a view created with new is never finished by an
     * inflater; without this call, bind would find every view field null.
     */
    public static CategoriaContaResumoRowView build(Context context) {
        CategoriaContaResumoRowView_ instance = new CategoriaContaResumoRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Swaps this row's notifier in, registers the row with it, and swaps the previous notifier
     * back, so the registration is scoped to this instance.
     */
    private void initNotifier() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // txtSaldoAtual and txtSaldoPrevisto map to the current and forecast balance fields. An id
        // missing from the layout leaves its field null.
        this.titleView = (TextView) hasViews.internalFindViewById(R.id.titleTextView);
        this.currentBalanceView = (TextView) hasViews.internalFindViewById(R.id.txtSaldoAtual);
        this.forecastBalanceView = (TextView) hasViews.internalFindViewById(R.id.txtSaldoPrevisto);
        this.iconView = (IconView) hasViews.internalFindViewById(R.id.icon);
        this.colorView = (CircleColorView) hasViews.internalFindViewById(R.id.colorView);
    }

    @Override
    public void onFinishInflate() {
        if (!this.inflated) {
            this.inflated = true;
            CategoriaContaResumoRowView_.inflate(getContext(), R.layout.row_card_categorias_conta, this);
            this.viewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever view type the caller assigns the result to.
        return (T) findViewById(id);
    }

    public CategoriaContaResumoRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initNotifier();
    }

    public CategoriaContaResumoRowView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initNotifier();
    }
}
