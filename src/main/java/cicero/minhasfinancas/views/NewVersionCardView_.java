/*
 * Subclass that inflates view_nova_versao_disponivel into the card, binds versionText, wires the
 * update button to onUpdateClicked and then runs setupVersionText. Each constructor registers this
 * instance with a private OnViewChangedNotifier. onFinishInflate inflates once and fires it, which
 * calls onViewChanged.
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

public final class NewVersionCardView_
    extends NewVersionCardView
    implements HasViews, OnViewChangedListener
{

    private boolean viewsInflated = false;

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    public NewVersionCardView_(Context context) {
        super(context);
        registerViewListener();
    }

    public NewVersionCardView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerViewListener();
    }

    public NewVersionCardView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerViewListener();
    }

    /**
     * Views built in code are not inflated from XML, so the platform does not call onFinishInflate
     * on them; create calls it directly so the layout and bindings exist before the card is
     * returned.
     */
    public static NewVersionCardView create(Context context) {
        NewVersionCardView_ view_ = new NewVersionCardView_(context);
        view_.onFinishInflate();
        return view_;
    }

    private void registerViewListener() {
        // Makes this view's notifier the current one so the registration lands there, then
        // restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        versionText = (TextView) hasViews.internalFindViewById(R.id.textVersao);
        View view_buttonAtualizar = hasViews.internalFindViewById(R.id.buttonAtualizar);
        // The click listener is set only when the layout has a buttonAtualizar view.
        if (view_buttonAtualizar!= null) {
            view_buttonAtualizar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewVersionCardView_.this.onUpdateClicked();
                }
            });
        }
        // Runs after versionText is assigned, since setupVersionText writes to it.
        setupVersionText();
    }

    @Override
    public void onFinishInflate() {
        // The flag makes repeat calls skip inflation and binding, so children are not added twice.
        if (!viewsInflated) {
            viewsInflated = true;
            FrameLayout.inflate(getContext(), R.layout.view_nova_versao_disponivel, this);
            viewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

}
