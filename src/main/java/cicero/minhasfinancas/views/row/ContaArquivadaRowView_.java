/*
 * Supplies the archived-account row's layout: the only constructor registers the row with its own
 * notifier, and the first onFinishInflate inflates R.layout.row_conta_arquivada into the row and
 * notifies it, so onViewChanged can set image, descriptionText, categoryText and restoreButton.
 * build chains both steps; until then the four fields are null and bind would throw on them.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("ViewConstructor")
public final class ContaArquivadaRowView_
        extends ContaArquivadaRowView
        implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public ContaArquivadaRowView_(Context context) {
        super(context);
        init_();
    }

    public static ContaArquivadaRowView build(Context context) {
        ContaArquivadaRowView_ instance = new ContaArquivadaRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflating under a flag means a second onFinishInflate call does not add a second copy of
        // the layout.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_conta_arquivada, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        image = ((CircleImageView) hasViews.internalFindViewById(R.id.imagem));
        descriptionText = ((TextView) hasViews.internalFindViewById(R.id.txtDescricao));
        categoryText = ((TextView) hasViews.internalFindViewById(R.id.txtCategoria));
        // restoreButton is typed as a plain View, so any view type with id R.id.buttonRestaurar
        // fits without a cast.
        restoreButton = hasViews.internalFindViewById(R.id.buttonRestaurar);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
