/*
 * Builds the UltimasReceitasView card by inflating view_card_ultimas_receitas into itself, finding
 * the list, the options button and the expand button by id, binding the expand click to
 * onExpandClick, and then running setUpViews. Each constructor registers the view with its own
 * notifier. onFinishInflate inflates the layout and fires that notifier, which leads to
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

public final class UltimasReceitasView_ extends UltimasReceitasView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
        new OnViewChangedNotifier();

    public UltimasReceitasView_(Context context) {
        super(context);
        init_();
    }

    /**
     * A view made in code is not inflated from XML, so onFinishInflate is called here to build the
     * layout and bindings before the instance is returned.
     */
    public static UltimasReceitasView create(Context context) {
        UltimasReceitasView_ instance = new UltimasReceitasView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Temporarily installs this view's notifier, registers this view as a listener on it, and puts
     * the prior notifier back, so the registration is never left on some other notifier.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        receitasList = hasViews.internalFindViewById(R.id.viewGroupReceitas);
        optionsButton = hasViews.internalFindViewById(R.id.buttonOptions);
        View view_buttonExpand = hasViews.internalFindViewById(R.id.buttonExpand);
        // The click binding is skipped when the layout lacks buttonExpand.
        if (view_buttonExpand!= null) {
            view_buttonExpand.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UltimasReceitasView_.this.onExpandClick();
                }
            });
        }
        setUpViews();
    }

    @Override
    @SuppressLint("RestrictedApi")
    void setUpViews() {
        // Hands the parent setup to UiThreadExecutor with an empty id and zero delay, so the
        // adapter and the check states are set on the UI thread, possibly after onViewChanged
        // returns.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                UltimasReceitasView_.super.setUpViews();
            }
        }, 0);
    }

    @Override
    public void onFinishInflate() {
        // The alreadyInflated guard ensures the layout is inflated and bound once, even when
        // create and the framework both call this.
        if (!alreadyInflated) {
            alreadyInflated = true;
            FrameLayout.inflate(getContext(), R.layout.view_card_ultimas_receitas, this);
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
        // Unchecked cast: if the id holds a view of another type, the caller's assignment throws
        // ClassCastException.
        return ((T) findViewById(id));
    }

    public UltimasReceitasView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public UltimasReceitasView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

}
