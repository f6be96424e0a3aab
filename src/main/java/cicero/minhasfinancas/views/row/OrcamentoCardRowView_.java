/*
 * Subclass of OrcamentoCardRowView that inflates row_card_orcamento into itself and fills the
 * description, goal text, color circle, icon and progress bar fields by id. Every constructor
 * registers this instance on its own notifier. The first onFinishInflate inflates the layout and
 * fires that notifier, whose onViewChanged callback assigns the fields. Until that has happened,
 * bindCard finds descriptionView null and returns early, so build is the way to get a card ready
 * to bind.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.CircleColorView;
import cicero.minhasfinancas.views.NumberProgressBarView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrcamentoCardRowView_
        extends OrcamentoCardRowView implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating row_card_orcamento twice when build's call is followed by another
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public OrcamentoCardRowView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Runs onFinishInflate itself because a card built in code gets no inflation callback, and
     * bindCard would otherwise skip drawing.
     */
    public static OrcamentoCardRowView build(Context context) {
        OrcamentoCardRowView_ instance = new OrcamentoCardRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Registration attaches to the current notifier, so this instance's notifier is made
        // current just for that call and the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // textDescricao and txtMetaAlcancado are the layout ids behind descriptionView and
        // goalView; ids and fields must be renamed together.
        descriptionView = (TextView) hasViews.internalFindViewById(R.id.textDescricao);
        goalView = (TextView) hasViews.internalFindViewById(R.id.txtMetaAlcancado);
        colorView = (CircleColorView) hasViews.internalFindViewById(R.id.colorView);
        iconView = (IconView) hasViews.internalFindViewById(R.id.icon);
        progressBar = (NumberProgressBarView) hasViews.internalFindViewById(R.id.progressBar);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Attaching the children to this view is what makes findViewById see them.
            inflate(getContext(), R.layout.row_card_orcamento, this);
            // Has to follow inflate; before it every lookup returns null.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals"})
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a mismatched view type throws at the cast inside onViewChanged.
        return (T) findViewById(id);
    }

    public OrcamentoCardRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public OrcamentoCardRowView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

}
