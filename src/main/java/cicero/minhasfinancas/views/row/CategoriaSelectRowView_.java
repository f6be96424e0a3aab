/*
 * Gives CategoriaSelectRowView its layout: the first onFinishInflate inflates
 * R.layout.row_categoria_select into the row and fires its private notifier, and onViewChanged
 * then assigns titleText, totalText, checkBox and markView from the inflated views. Construction
 * only registers the row with that notifier, so the four fields are null until onFinishInflate has
 * run; build does both steps for rows created in code.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.views.TextViewMark;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoriaSelectRowView_<C extends CategoriaBase>
        extends CategoriaSelectRowView<C>
        implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public CategoriaSelectRowView_(Context context) {
        super(context);
        init_();
    }

    public CategoriaSelectRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CategoriaSelectRowView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * The type argument is inferred from the caller's target type, for example a row for a
     * CategoriaBase subtype, and has no effect at runtime.
     */
    public static <C extends CategoriaBase> CategoriaSelectRowView<C> build(Context context) {
        CategoriaSelectRowView_<C> instance = new CategoriaSelectRowView_<>(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_categoria_select, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier swap is scoped to registration: the previous current notifier is restored
        // so other views under construction keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Field names differ from the layout ids, e.g. titleText reads R.id.txtDescricaoRow, so
        // renaming an id in the layout means changing it here.
        titleText = ((TextView) hasViews.internalFindViewById(R.id.txtDescricaoRow));
        totalText = ((TextView) hasViews.internalFindViewById(R.id.textViewTotal));
        checkBox = ((CheckBox) hasViews.internalFindViewById(R.id.checkBox));
        markView = ((TextViewMark) hasViews.internalFindViewById(R.id.textViewMark));
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
