/*
 * Concrete subclass that inflates row_profile_drawer_spinner into itself and fills the parent's
 * view fields from that layout. Each constructor registers the instance as a listener on its own
 * OnViewChangedNotifier. build then calls onFinishInflate, which inflates the layout once and
 * notifies that notifier, and onViewChanged looks up each view by id. The fields stay null until
 * that notification, so binding has to wait until after build or onFinishInflate.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileDrawerSpinnerRowView_
    extends ProfileDrawerSpinnerRowView
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
    private boolean initialized = false;

    public ProfileDrawerSpinnerRowView_(Context context) {
        super(context);
        init_();
    }

    public static ProfileDrawerSpinnerRowView build(Context context) {
        ProfileDrawerSpinnerRowView_ instance = new ProfileDrawerSpinnerRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public ProfileDrawerSpinnerRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ProfileDrawerSpinnerRowView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    private void init_() {
        // The static current notifier is swapped for this instance's own only while registering
        // and then restored, so the listener lands in this view's notifier rather than in
        // whichever one was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids differ from field names: for example titleView comes from titleTextView and
        // colorView from colorViewProfile. A lookup that finds no view leaves its field null.
        titleView = ((TextView) hasViews.internalFindViewById(R.id.titleTextView));
        colorView = ((CircleColorView) hasViews.internalFindViewById(R.id.colorViewProfile));
        iconView = ((IconView) hasViews.internalFindViewById(R.id.iconProfile));
        currentIcon = ((MaterialIconView) hasViews.internalFindViewById(R.id.iconCurrent));
        iconContainer = (hasViews.internalFindViewById(R.id.iconContainer));
    }

    @Override
    public void onFinishInflate() {
        // The initialized flag makes any later onFinishInflate call skip inflation and
        // notification and only reach super, so the layout is never added twice.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.row_profile_drawer_spinner, this);
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return super.findViewById(id);
    }

}
