/*
 * Subclass of NavigatorMonthView that builds and binds its content. During construction it
 * registers itself on its own OnViewChangedNotifier. When onFinishInflate runs, it inflates the
 * navigator layout into itself once and notifies that notifier, which calls back onViewChanged.
 * onViewChanged looks up the four child views by id, attaches tap handlers to the label and both
 * arrows, and then runs setupViews, so the parent's setup always sees bound views.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavigatorMonthView_ extends NavigatorMonthView
        implements HasViews, OnViewChangedListener {

    /**
     * This keeps the layout from being inflated twice if onFinishInflate runs again.
     */
    private boolean hasInflated = false;
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public NavigatorMonthView_(Context context) {
        super(context);
        initViewChangedNotifier();
    }

    private void initViewChangedNotifier() {
        // The static current notifier is swapped for this instance's notifier just long enough to
        // register, then restored. That ties the registration to this view without disturbing any
        // other view being built at the same time.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.btnNextMonth = hasViews.internalFindViewById(R.id.btnNextMonth);
        this.btnBackMonth = hasViews.internalFindViewById(R.id.btnBackMonth);
        this.txtMonth = (TextView) hasViews.internalFindViewById(R.id.txtMonth);
        this.linearBar = hasViews.internalFindViewById(R.id.linearBar);

    // Each binding is skipped when the layout lacks that id, so a missing view leaves its tap
    // action unset instead of throwing.
    if (txtMonth != null) {
        txtMonth.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                NavigatorMonthView_.this.selectToday();
            }
        });
    }

    if (btnBackMonth != null) {
        btnBackMonth.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                NavigatorMonthView_.this.previousMonth();
            }
        });
    }

    if (btnNextMonth != null) {
        btnNextMonth.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                NavigatorMonthView_.this.nextMonth();
            }
        });
    }

        // setupViews runs only after all fields and tap handlers are set, because it calls
        // selectToday, which writes to txtMonth.
        setupViews();

    }

    @Override
    public void onFinishInflate() {
    // The children are added before super.onFinishInflate, so they already exist when the
    // superclass finishes.
    if (!hasInflated) {
        hasInflated = true;
        LinearLayout.inflate(getContext(), R.layout.view_navigator_month, this);
        viewChangedNotifier.notifyViewChanged(this);
    }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups search this view's own children, which the inflated layout supplies.
        return findViewById(id);
    }

    public NavigatorMonthView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewChangedNotifier();
    }

    public NavigatorMonthView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewChangedNotifier();
    }
}
