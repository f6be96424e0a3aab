/*
 * Binds OrcamentoRowView to its layout. On the first onFinishInflate it inflates row_orcamento
 * into itself, then fills each view field by id through an OnViewChangedNotifier.
 * buildOrcamentoRow builds the view in code: the constructor registers it as the listener, then
 * calling onFinishInflate inflates the layout and sets the fields before any fillViews.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("ViewConstructor")
public final class OrcamentoRowView_
        extends OrcamentoRowView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    /**
     * Guards against inflating the layout twice.
     */
    private boolean inflated = false;

    public OrcamentoRowView_(Context context, OnOrcamentoCallbacks callbacks) {
        super(context, callbacks);
        init();
    }

    /**
     * Inflation must happen here because a view built in code gets no onFinishInflate from the
     * framework.
     */
    public static OrcamentoRowView buildOrcamentoRow(Context context, OnOrcamentoCallbacks callbacks) {
        OrcamentoRowView_ instance = new OrcamentoRowView_(context, callbacks);
        instance.onFinishInflate();
        return instance;
    }

    private void init() {
        // Swaps in this view's notifier just long enough to register itself, then restores the
        // previous one so other registrations are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Several layout ids differ from the field names, e.g. balanceView is txtSaldo and
        // todayIndicator is indicadorHoje.
        tagView = hasViews.internalFindViewById(R.id.tagView);
        subtitleView = hasViews.internalFindViewById(R.id.textInfoSubtitle);
        metaReachedView = hasViews.internalFindViewById(R.id.txtMetaAlcancado);
        balanceView = hasViews.internalFindViewById(R.id.txtSaldo);
        moreInfoButton = hasViews.internalFindViewById(R.id.imageButtonMoreInfo);
        tipoLayout = hasViews.internalFindViewById(R.id.linearTipo);
        despesasButton = hasViews.internalFindViewById(R.id.buttonDespesas);
        colorView = hasViews.internalFindViewById(R.id.colorView);
        iconView = hasViews.internalFindViewById(R.id.icon);
        subcategoriasButton = hasViews.internalFindViewById(R.id.buttonSubcategorias);
        progressBar = hasViews.internalFindViewById(R.id.progressBarOrc);
        todayIndicator = hasViews.internalFindViewById(R.id.indicadorHoje);
        cardView = hasViews.internalFindViewById(R.id.cardView);
        bottomTextView = hasViews.internalFindViewById(R.id.textViewBottom);
        archivedImage = hasViews.internalFindViewById(R.id.imgArquivado);
        arrowBottom = hasViews.internalFindViewById(R.id.arrowBottom);
    }

    @Override
    public void onFinishInflate() {
        // Inflates and binds once; later calls only reach the superclass.
        if (!inflated) {
            inflated = true;
            LinearLayout.inflate(getContext(), R.layout.row_orcamento, this);
            notifier.notifyViewChanged(this);
        }

        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }
}
