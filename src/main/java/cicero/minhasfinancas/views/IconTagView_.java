/*
 * Concrete IconTagView that inflates view_icon_tag into itself and binds the icon and text
 * children. Each constructor registers this view with its own notifier. The first onFinishInflate
 * inflates the layout and fires the notifier, whose onViewChanged callback fills the two fields so
 * the setters work.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IconTagView_ extends IconTagView implements HasViews, OnViewChangedListener {

    /**
     * Keeps repeated onFinishInflate calls from inflating the layout a second time.
     */
    private boolean viewsInflated = false;
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public IconTagView_(Context context) {
        super(context);
        registerNotifier();
    }

    public IconTagView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerNotifier();
    }

    public IconTagView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerNotifier();
    }

    private void registerNotifier() {
        // Swaps in this view's notifier only for the registration, then puts back whichever
        // notifier was current before.
        OnViewChangedNotifier oldContext = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(oldContext);
    }

    @Override
    public void onViewChanged(HasViews viewHasOnViewChangedMethod) {
        // Only binds the two children and runs no setup step, so the tag shows what the layout
        // defines until a setter is called.
        tagTextView = (TextView) viewHasOnViewChangedMethod.internalFindViewById(R.id.tagText);
        tagIconView = (MaterialIconView) viewHasOnViewChangedMethod.internalFindViewById(R.id.tagIcon);
    }

    @Override
    public void onFinishInflate() {
        if (!viewsInflated) {
            viewsInflated = true;
            inflate(getContext(), R.layout.view_icon_tag, this);
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        return (T) findViewById(resId);
    }
}
