/*
 * Concrete subclass that inflates the category balance card into itself, binds its three views,
 * attaches the expand button's click to openContasActivity and then runs setupViews. build creates
 * an instance in code and forces the inflation that XML inflation would otherwise trigger through
 * onFinishInflate.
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

public final class BalancoCategoriasContaView_
        extends BalancoCategoriasContaView
        implements HasViews, OnViewChangedListener
{

    private boolean inflated = false;
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public BalancoCategoriasContaView_(Context context) {
        super(context);
        this.initViewChangedNotifier();
    }

    public static BalancoCategoriasContaView build(Context context) {
        BalancoCategoriasContaView_ instance = new BalancoCategoriasContaView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The shared notifier is replaced just long enough to register this view on its own notifier,
     * then restored.
     */
    private void initViewChangedNotifier() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.viewGroup = (ViewGroupDynamic) hasViews.internalFindViewById(R.id.viewGroup);
        this.buttonOptions = (ButtonNavigationMore) hasViews.internalFindViewById(R.id.buttonOptions);
        this.textTotalAtual = (TextView) hasViews.internalFindViewById(R.id.textTotalAtual);
        // The expand button is not a field; it is looked up only to attach the click, and the null
        // check lets a layout without it inflate without failing.
        View view_buttonExpand = hasViews.internalFindViewById(R.id.buttonExpand);
        if (view_buttonExpand!= null) {
            view_buttonExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BalancoCategoriasContaView_.this.openContasActivity();
                }
            });
        }
        // Runs last because it uses viewGroup and buttonOptions, which must already be assigned.
        this.setupViews();
    }

    @Override
    public void onFinishInflate() {
        // The flag stops build followed by a later onFinishInflate from inflating a second copy of
        // the layout.
        if (!this.inflated) {
            this.inflated = true;
            FrameLayout.inflate(this.getContext(), R.layout.view_balanco_categorias_conta, this);
            this.viewChangedNotifier.notifyViewChanged(this);
        }

        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    public BalancoCategoriasContaView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViewChangedNotifier();
    }

    public BalancoCategoriasContaView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViewChangedNotifier();
    }
}
