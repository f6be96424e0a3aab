/*
 * Turns CardChartFinanceView into a working card by inflating view_card_chart_finance and binding
 * its loading view, chart, title, label, expand, bottom and filter views into the parent's fields.
 * It wires btnDados to openTransactions and imgInfo to showInfoDialog, then calls setupViews. It
 * also stores chartThreadId in a Bundle that wraps the superclass state and reads it back. After
 * recreation, the next loadChart can then cancel the task that was started before.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import lecho.lib.hellocharts.view.LineChartView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CardChartFinanceView_ extends CardChartFinanceView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes inflation and binding happen once per instance, however many times onFinishInflate is
     * called.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CardChartFinanceView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Used when the card is built in code. Calling onFinishInflate here does the inflation that an
     * XML inflater would otherwise trigger.
     */
    public static CardChartFinanceView create(Context context) {
        CardChartFinanceView_ instance_ = new CardChartFinanceView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    private void init_() {
        // Swaps in this instance's notifier only for the registration call and then restores the
        // previous one.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // loadingView, expandButton, bottomView and catSubcatButton are plain View fields, so no
        // cast is needed.
        loadingView = hasViews.internalFindViewById(R.id.viewLoading);
        lineGraph = ((LineChartView) hasViews.internalFindViewById(R.id.lineGraph));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.txtTitleCardLineGraph));
        labelInfo = ((TextView) hasViews.internalFindViewById(R.id.txtLabelInfo));
        expandButton = hasViews.internalFindViewById(R.id.imgExpandirLineChart);
        bottomView = hasViews.internalFindViewById(R.id.viewBottom);
        catSubcatButton = hasViews.internalFindViewById(R.id.imgCatSubcat);
        View view_btnDados = hasViews.internalFindViewById(R.id.btnDados);
        View view_imgInfo = hasViews.internalFindViewById(R.id.imgInfo);
        // Optional views: if btnDados or imgInfo is missing from the layout, that action has no
        // handler.
        if (view_btnDados!= null) {
            view_btnDados.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    CardChartFinanceView_.this.openTransactions();
                }

            }
            );
        }
        if (view_imgInfo!= null) {
            view_imgInfo.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    CardChartFinanceView_.this.showInfoDialog();
                }

            }
            );
        }
        // setupViews comes last because it uses catSubcatButton and expandButton, which are only
        // set above.
        setupViews();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_card_chart_finance, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState. The "instanceState" and
        // "threadChartdataId" keys must match the ones used when saving.
        Bundle rootState_ = ((Bundle) state);
        Parcelable superState_ = rootState_.getParcelable("instanceState");
        // This is null when no id was saved. loadChart then skips cancelling, because
        // TextUtils.isEmpty treats null as empty.
        chartThreadId = ((String) rootState_.getString("threadChartdataId"));
        super.onRestoreInstanceState(superState_);
    }

    private void saveThreadIdState(Bundle rootState_) {
        rootState_.putString("threadChartdataId", ((String) chartThreadId));
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The parent's own state is nested under "instanceState" so that
        // super.onRestoreInstanceState receives exactly what it produced.
        Parcelable superState_ = super.onSaveInstanceState();
        Bundle rootState_ = new Bundle();
        rootState_.putParcelable("instanceState", superState_);
        saveThreadIdState(rootState_);
        return rootState_;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public CardChartFinanceView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CardChartFinanceView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

}
