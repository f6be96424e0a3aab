/*
 * Subclass that inflates view_card_orcamentos into the card, binds the title, list group, options
 * button and today marker by id, and then runs setupViews. Each constructor registers this
 * instance with its own OnViewChangedNotifier. onFinishInflate inflates once and fires it before
 * calling super.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrcamentosCardView_
    extends OrcamentosCardView
    implements HasViews, OnViewChangedListener
{

    private boolean viewsInflated = false;

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    public OrcamentosCardView_(Context context) {
        super(context);
        registerViewListener();
    }

    public OrcamentosCardView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerViewListener();
    }

    public OrcamentosCardView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerViewListener();
    }

    /**
     * A card built in code is not inflated from XML, so create calls onFinishInflate itself;
     * without it the fields stay null and setOrcamentos would fail.
     */
    public static OrcamentosCardView create(Context context) {
        OrcamentosCardView_ view_ = new OrcamentosCardView_(context);
        view_.onFinishInflate();
        return view_;
    }

    private void registerViewListener() {
        // Registration goes to this view's own notifier while it is briefly the current one; the
        // previous notifier is then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleText = (TextView) hasViews.internalFindViewById(R.id.textTitle);
        ordersGroup = (ViewGroupDynamic) hasViews.internalFindViewById(R.id.viewGroupOrcs);
        optionsButton = (ButtonNavigationMore) hasViews.internalFindViewById(R.id.buttonOptions);
        todayMarker = (LineMarkerView) hasViews.internalFindViewById(R.id.linearTodayMarker);
        // setupViews runs after all four fields are set because it configures the marker, the
        // group's adapter and the options listener.
        setupViews();
    }

    @Override
    public void onFinishInflate() {
        // viewsInflated stops a second call from inflating the layout again.
        if (!viewsInflated) {
            viewsInflated = true;
            FrameLayout.inflate(getContext(), R.layout.view_card_orcamentos, this);
            viewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

}
