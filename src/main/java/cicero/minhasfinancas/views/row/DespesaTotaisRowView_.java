/*
 * Completes DespesaTotaisRowView with the view wiring that its AndroidAnnotations @EViewGroup and
 * @ViewById markers call for. The constructor registers this row as a listener on its own
 * OnViewChangedNotifier. On the first onFinishInflate the row inflates
 * R.layout.row_view_total_despesas into itself and fires that notifier. The notifier then calls
 * onViewChanged, which looks up the four fields by id, so the fields stay null until inflation
 * finishes.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DespesaTotaisRowView_ extends DespesaTotaisRowView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on first onFinishInflate so the layout is added to this group only once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DespesaTotaisRowView_(Context context) {
        super(context);
        init_();
    }

    private void init_() {
        // Registration goes to whatever notifier is current. This row's notifier is swapped in,
        // the listener is registered on it, and the previous notifier is restored so registrations
        // made by other views are left where they were.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The ids map fields to layout views: txtPagos to totalPaid, txtNaoPagos to totalUnpaid,
        // txtTotal to total and buttonDetalhar to detailsButton.
        totalPaid = ((TextView) hasViews.internalFindViewById(R.id.txtPagos));
        totalUnpaid = ((TextView) hasViews.internalFindViewById(R.id.txtNaoPagos));
        total = ((TextView) hasViews.internalFindViewById(R.id.txtTotal));
        detailsButton = hasViews.internalFindViewById(R.id.buttonDetalhar);
    }

    @Override
    public void onFinishInflate() {
        // A repeated onFinishInflate skips inflation and rebinding but still calls the superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            LinearLayout.inflate(getContext(), R.layout.row_view_total_despesas, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // T is inferred from the caller, so a view of the wrong type fails with ClassCastException
        // where the result is used.
        return ((T) findViewById(id));
    }

}
