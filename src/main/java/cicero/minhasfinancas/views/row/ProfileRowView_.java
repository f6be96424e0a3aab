/*
 * Concrete subclass that inflates row_profile into itself and fills the parent's view fields from
 * that layout. Each constructor registers the instance with its own OnViewChangedNotifier. build
 * then runs onFinishInflate, which inflates once and notifies, and onViewChanged resolves the
 * title, color, icon, menu button and current marker by id. Until that happens the fields are
 * null, so bindRow can only run after build or onFinishInflate.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.ButtonNavigationMore;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileRowView_
    extends ProfileRowView
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
    private boolean initialized = false;

    public ProfileRowView_(Context context) {
        super(context);
        init_();
    }

    public static ProfileRowView build(Context context) {
        ProfileRowView_ instance = new ProfileRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public ProfileRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ProfileRowView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    private void init_() {
        // The static notifier is replaced only for the duration of the registration and then
        // restored, so this view registers with its own notifier without disturbing the current
        // one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups go through internalFindViewById; for example menuButton is resolved from
        // buttonNavigationMore and iconView from icon, and an id missing from the layout leaves
        // its field null.
        titleView = ((TextView) hasViews.internalFindViewById(R.id.titleTextView));
        colorView = ((CircleColorView) hasViews.internalFindViewById(R.id.colorView));
        iconView = ((IconView) hasViews.internalFindViewById(R.id.icon));
        menuButton = ((ButtonNavigationMore) hasViews.internalFindViewById(R.id.buttonNavigationMore));
        currentIcon = ((MaterialIconView) hasViews.internalFindViewById(R.id.iconCurrent));
    }

    @Override
    public void onFinishInflate() {
        // The flag ensures the layout is inflated and views resolved once, even if onFinishInflate
        // is called again; later calls only reach super.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.row_profile, this);
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return super.findViewById(id);
    }

}
