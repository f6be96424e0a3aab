/*
 * A card whose only bound view is emptyView, with an after-binding hook that gives subclasses a
 * point to act once emptyView is set.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class CardNotificationsView extends FrameLayout {
    /**
     * Assigned during binding after inflation, so it is null in the constructors.
     */
    @ViewById
    View emptyView;

    public CardNotificationsView(@NonNull Context context) {
        super(context);
    }

    public CardNotificationsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CardNotificationsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called only after emptyView has been assigned.
     */
    @AfterViews
    void afterViews() {

    }
}
