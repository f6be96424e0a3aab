/*
 * Inflates the quotes card layout into a FrameLayout subclass and wires its child views into the
 * parent class's fields. Each constructor registers the instance with its own notifier.
 * onFinishInflate then inflates the layout once and fires that notifier, whose callback binds the
 * fields, attaches click handlers and finally calls setupViews. Code that creates the card in Java
 * must go through build, since only onFinishInflate triggers the inflation and binding.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CardCotacoesView_
    extends CardCotacoesView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice: build calls onFinishInflate directly, and an instance
     * created from XML gets the same call from the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CardCotacoesView_(Context context) {
        super(context);
        init_();
    }

    public static CardCotacoesView build(Context context) {
        CardCotacoesView_ instance = new CardCotacoesView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Makes this instance's notifier the current one so the static registration lands on it,
        // then restores the previous notifier so other views' registrations are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        indicadoresList = ((ViewGroupDynamic) hasViews.internalFindViewById(R.id.viewGroupCotacoes));
        contentView = hasViews.internalFindViewById(R.id.viewContentLayoutCotacoes);
        loadingView = hasViews.internalFindViewById(R.id.viewLoadingCotacoes);
        emptyView = hasViews.internalFindViewById(R.id.emptyViewCotacoes);
        footerView = hasViews.internalFindViewById(R.id.linearHeaderCotacoes);
        {
            View view = hasViews.internalFindViewById(R.id.buttonRefreshCotacoes);
            // Skips the listener when the inflated layout has no view with the refresh button's
            // id.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CardCotacoesView_.this.onReloadClick();
                    }

                }
           );
            }
        }
        {
            // Tapping anywhere on the content area calls onRefreshClick, which is separate from
            // the button's onReloadClick.
            View view = contentView;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CardCotacoesView_.this.onRefreshClick();
                    }

                }
                );
            }
        }
        // Runs last so that setupViews sees every field bound and both listeners attached.
        setupViews();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            FrameLayout.inflate(getContext(), R.layout.view_card_cotacoes, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Searches only this view's own hierarchy, which is where the card layout was inflated.
        return findViewById(id);
    }

    public CardCotacoesView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CardCotacoesView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

}
