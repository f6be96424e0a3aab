/*
 * Subclass that builds ResumoCategoriasContaView's content. On the first onFinishInflate it
 * inflates view_resumo_categorias_conta into itself, binds the widgets by id, attaches the expand
 * click to openAccounts and then calls setupAdapter. create() builds a ready-to-use instance from
 * code by calling onFinishInflate itself.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResumoCategoriasContaView_
    extends ResumoCategoriasContaView
    implements HasViews, OnViewChangedListener
{

    private boolean viewsInflated = false;

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    public ResumoCategoriasContaView_(Context context) {
        super(context);
        init_();
    }

    public ResumoCategoriasContaView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ResumoCategoriasContaView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * This instance registers with its own notifier, which is made current only for the
     * registration, and the previous one is then restored.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout ids differ from the field names, for example viewGroup for categoriesView and
        // textTotalAtual for totalCurrentText.
        categoriesView = ((ViewGroupDynamic) hasViews.internalFindViewById(R.id.viewGroup));
        optionsButton = ((ButtonNavigationMore) hasViews.internalFindViewById(R.id.buttonOptions));
        totalCurrentText = ((TextView) hasViews.internalFindViewById(R.id.textTotalAtual));
        totalForecastText = ((TextView) hasViews.internalFindViewById(R.id.textTotalPrevisto));
        // The expand button may be absent from the layout, in which case no click handler is
        // attached.
        View view_buttonExpand = hasViews.internalFindViewById(R.id.buttonExpand);
        if (view_buttonExpand != null) {
            view_buttonExpand.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ResumoCategoriasContaView_.this.openAccounts();
                }
            });
        }
        // Runs after every field is assigned, since setupAdapter uses categoriesView and
        // optionsButton.
        setupAdapter();
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a repeat call from inflating the layout a second time.
        if (!viewsInflated) {
            viewsInflated = true;
            inflate(getContext(), R.layout.view_resumo_categorias_conta, this);
            viewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * A view constructed in code never gets onFinishInflate from an inflater, so it is called here
     * to inflate, bind and set up the adapter before the instance is returned.
     */
    public static ResumoCategoriasContaView create(Context context) {
        ResumoCategoriasContaView_ instance = new ResumoCategoriasContaView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Id lookup among this card's own children.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
