/*
 * Subclass that builds the card's content: on the first onFinishInflate it inflates
 * view_card_indicadores into itself and notifies its notifier. That notifier calls back
 * onViewChanged, which finds the child views by id, assigns the fields, attaches the click
 * listeners and then calls setupAdapter. The constructors register this instance as the listener,
 * so they must run before inflation. For views built in code, create triggers inflation.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CardIndicadoresView_ extends CardIndicadoresView implements HasViews, OnViewChangedListener {
    /**
     * Makes inflation and binding happen once per instance even if onFinishInflate is called
     * again.
     */
    private boolean inflated = false;
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public CardIndicadoresView_(Context context) {
        super(context);
        init();
    }

    /**
     * A view built in code does not get onFinishInflate from a layout inflater, so it is called
     * here to inflate and bind before returning.
     */
    public static CardIndicadoresView create(Context context) {
        CardIndicadoresView_ build = new CardIndicadoresView_(context);
        build.onFinishInflate();
        return build;
    }

    public CardIndicadoresView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardIndicadoresView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Swaps in this instance's notifier only while registering, then restores the previous one
        // so other views being built keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.listIndicadores = hasViews.internalFindViewById(R.id.viewGroupIndicadores);
        ButtonNavigationMore buttonOptions = hasViews.internalFindViewById(R.id.buttonOptions);
        this.contentLayout = hasViews.internalFindViewById(R.id.viewContentLayout);
        this.loadingView = hasViews.internalFindViewById(R.id.viewLoadingIndicadores);
        this.emptyView = hasViews.internalFindViewById(R.id.emptyView);
        this.headerLayout = hasViews.internalFindViewById(R.id.linearHeader);
        // Missing ids give null, so each listener is attached only when its view exists in the
        // layout.
        View view = hasViews.internalFindViewById(R.id.buttonRefresh);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onRefreshClick();
                }
            });
        }
        if (this.contentLayout != null) {
            this.contentLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onContentClick();
                }
            });
        }
        // Called last because setupAdapter uses listIndicadores, which is assigned above.
        setupAdapter();
    }

    @Override
    public void onFinishInflate() {
        if (!this.inflated) {
            this.inflated = true;
            // Passing this as root attaches the layout's children directly to the card.
            inflate(getContext(), R.layout.view_card_indicadores, this);
            this.viewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches only this view's own hierarchy.
        return findViewById(id);
    }
}
