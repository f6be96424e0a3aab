/*
 * A subclass of SonhosCardView that does the AndroidAnnotations work: it inflates view_card_sonhos
 * into itself, binds viewGroup and then runs setupAdapter. Each constructor registers the instance
 * with its own OnViewChangedNotifier. onFinishInflate inflates the layout once and fires that
 * notifier, which calls onViewChanged. create builds an instance from code, where no XML inflation
 * would call onFinishInflate.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SonhosCardView_ extends SonhosCardView implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
    private boolean inflated = false;

    public SonhosCardView_(Context context) {
        super(context);
        registerNotifier();
    }

    public SonhosCardView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerNotifier();
    }

    public SonhosCardView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerNotifier();
    }

    private void registerNotifier() {
        // Swaps in this instance's notifier only for the registration, then restores the previous
        // one, so this view is registered with its own notifier alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SonhosCardView create(Context context) {
        SonhosCardView_ instance = new SonhosCardView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // viewGroup is looked up by R.id.viewGroupOrcs in the inflated layout. setupAdapter has to
        // come after this binding, since it uses viewGroup.
        viewGroup = (ViewGroupDynamic) hasViews.internalFindViewById(R.id.viewGroupOrcs);
        setupAdapter();
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a second inflate and notification if onFinishInflate is called again, for
        // example after create has already called it.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.view_card_sonhos, this);
            viewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();

    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }
}
