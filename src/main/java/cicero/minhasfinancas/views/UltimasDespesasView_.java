/*
 * Builds the UltimasDespesasView card: it inflates view_card_ultimas_despesas into itself, finds
 * the list, the options button and the expand button by id, binds the expand click to
 * onExpandClick and then runs setUpViews. Each constructor registers the view with its own
 * notifier. onFinishInflate inflates the layout and fires that notifier, which calls
 * onViewChanged. setUpViews then posts the parent setup to the UI thread.
 */
package cicero.minhasfinancas.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cicero.minhasfinancas.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UltimasDespesasView_ extends UltimasDespesasView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
        new OnViewChangedNotifier();

    public UltimasDespesasView_(Context context) {
        super(context);
        init_();
    }

    /**
     * For views built in code, no XML inflation calls onFinishInflate, so it is called here so
     * that the layout and bindings exist before the caller gets the instance.
     */
    public static UltimasDespesasView create(Context context) {
        UltimasDespesasView_ instance = new UltimasDespesasView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Swaps in this view's notifier just long enough to register itself, then restores the
     * previous one, so the registration goes to this view's own notifier and not to whichever one
     * was active.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        despesasList = hasViews.internalFindViewById(R.id.viewGroupCartoes);
        optionsButton = hasViews.internalFindViewById(R.id.buttonOptions);
        View view_buttonExpand = hasViews.internalFindViewById(R.id.buttonExpand);
        // If the layout has no buttonExpand, the click binding is skipped.
        if (view_buttonExpand!= null) {
            view_buttonExpand.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UltimasDespesasView_.this.onExpandClick();
                }
            });
        }
        setUpViews();
    }

    @Override
    @SuppressLint("RestrictedApi")
    void setUpViews() {
        // Runs the parent setup through UiThreadExecutor under an empty id with no delay, so the
        // adapter and the menu state are set on the UI thread, possibly after onViewChanged has
        // returned.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                UltimasDespesasView_.super.setUpViews();
            }
        }, 0);
    }

    @Override
    public void onFinishInflate() {
        // alreadyInflated makes inflation and binding happen once, even if both create and the
        // framework call this.
        if (!alreadyInflated) {
            alreadyInflated = true;
            FrameLayout.inflate(getContext(), R.layout.view_card_ultimas_despesas, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type at that id fails with ClassCastException where
        // the result is assigned.
        return ((T) findViewById(id));
    }

    public UltimasDespesasView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public UltimasDespesasView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

}
