/*
 * Builds a goal row by inflating row_sonho into itself and storing its views in the inherited
 * fields: texts, ring, buttons, achieved image, ideal layout, expectation label, icon and color
 * circle. Constructors register this instance on its own notifier through init_. The first
 * onFinishInflate inflates the layout and notifies that notifier, which triggers onViewChanged to
 * look up every view by id. build creates an instance from code and forces that step, so bind can
 * run right after.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SonhoRowView_ extends SonhoRowView implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating twice when both build and the framework call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SonhoRowView_(Context context) {
        super(context);
        init_();
    }

    public SonhoRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SonhoRowView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static SonhoRowView build(Context context) {
        SonhoRowView_ instance = new SonhoRowView_(context);
        // A view created with new is not inflated from XML, so the framework never calls
        // onFinishInflate; this call inflates the layout and assigns the fields.
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Registration uses the static current notifier, so this instance's notifier is swapped in
        // for the call and the previous one is restored after it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is matched to a layout id, for example textViewTitle to titleView and
        // textMeta to goalValueView. A renamed id leaves its field null, and bind would then fail
        // on it.
        titleView = (TextView) hasViews.internalFindViewById(R.id.textViewTitle);
        motivationView = (TextView) hasViews.internalFindViewById(R.id.textViewMotivacao);
        percentView = (TextView) hasViews.internalFindViewById(R.id.textPercMeta);
        goalValueView = (TextView) hasViews.internalFindViewById(R.id.textMeta);
        goalRemainingView = (TextView) hasViews.internalFindViewById(R.id.textMetaFalta);
        goalView = (TextView) hasViews.internalFindViewById(R.id.textViewMeta);
        remainingDaysView = (TextView) hasViews.internalFindViewById(R.id.textFaltamDias);
        expectationView = (TextView) hasViews.internalFindViewById(R.id.txtExpectativa);
        idealView = (TextView) hasViews.internalFindViewById(R.id.txtIdeal);
        // These casts assume the layout declares these widget types; any other type throws
        // ClassCastException while the views are being assigned.
        progressView = (ColorfulRingProgressView) hasViews.internalFindViewById(R.id.progressMeta);
        editButton = hasViews.internalFindViewById(R.id.buttonEditar);
        deleteButton = hasViews.internalFindViewById(R.id.buttonExcluir);
        depositButton = hasViews.internalFindViewById(R.id.buttonDepositar);
        contentView = hasViews.internalFindViewById(R.id.content);
        achievedImage = hasViews.internalFindViewById(R.id.imgRealizado);
        idealLayout = hasViews.internalFindViewById(R.id.linearIdeal);
        expectationLabel = (TextView) hasViews.internalFindViewById(R.id.labelExpectativa);
        iconView = (IconView) hasViews.internalFindViewById(R.id.icon);
        colorView = (CircleColorView) hasViews.internalFindViewById(R.id.colorView);
    }

    @Override
    public void onFinishInflate() {
        // Only the first call inflates and notifies; later calls go straight to the parent's
        // onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_sonho, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // An unchecked cast to whatever view type the caller assigns the result to.
        return (T) super.findViewById(id);
    }

}
