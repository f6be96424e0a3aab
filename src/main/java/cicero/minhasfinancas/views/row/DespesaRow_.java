/*
 * Builds an expense list row set up by four boolean display flags and a callbacks object,
 * inflating row_despesa_listagem into it and assigning its view fields by id. Rows are made
 * through build(), which passes every argument to the parent constructor and then calls
 * onFinishInflate. By then init_ has registered the row with its own notifier, so inflation ends
 * in onViewChanged. alreadyInflated_ keeps the layout from being inflated twice when the framework
 * also calls onFinishInflate.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import cicero.minhasfinancas.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("NewApi")
public final class DespesaRow_ extends DespesaRow
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;

    /**
     * This is the only constructor, and it takes no AttributeSet, so the row can only be created
     * in code, normally through build().
     */
    public DespesaRow_(Context context,
                       boolean showContaGanhoDesconto,
                       boolean showBadgesCategorias,
                       boolean showStatusGasto,
                       OnGastoCallbacks callbacks,
                       boolean colorValorPorCategoria) {
        super(context, showContaGanhoDesconto, showBadgesCategorias, showStatusGasto, callbacks, colorValorPorCategoria);
        init_();
    }

    public static DespesaRow build(Context context,
                                   boolean showContaGanhoDesconto,
                                   boolean showBadgesCategorias,
                                   boolean showStatusGasto,
                                   OnGastoCallbacks callbacks,
                                   boolean colorValorPorCategoria) {
        DespesaRow_ instance = new DespesaRow_(context,
                showContaGanhoDesconto,
                showBadgesCategorias,
                showStatusGasto,
                callbacks,
                colorValorPorCategoria);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The static current notifier is replaced only for the registration and then restored, which
     * ties this listener to this instance's own notifier.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field takes whatever view has the id written next to it. findViewById gives null
        // for an id the inflated layout lacks.
        background = hasViews.internalFindViewById(R.id.backgroundView);
        fixaIcon = hasViews.internalFindViewById(R.id.imgFixo);
        pendenteIcon = hasViews.internalFindViewById(R.id.imgEconomiaMensal);
        statusView = hasViews.internalFindViewById(R.id.statusGasto);
        atrasadaIcon = hasViews.internalFindViewById(R.id.imageViewExcMesSeguintes);
        antecipadaIcon = hasViews.internalFindViewById(R.id.imgNaoEstatisticas);
        pagamentoIcon = hasViews.internalFindViewById(R.id.imgNaoSomar);
        eventoIcon = hasViews.internalFindViewById(R.id.imgCalendario);
        menuButton = hasViews.internalFindViewById(R.id.imageButtonMoreInfo);
        notaContainer = hasViews.internalFindViewById(R.id.iconAttach);
        cartaoImage = hasViews.internalFindViewById(R.id.imgCartao);
        contaText = hasViews.internalFindViewById(R.id.txtGanhoDescontar);
        recorrenteIcon = hasViews.internalFindViewById(R.id.imgEfetivarAuto);
        categoriaText = hasViews.internalFindViewById(R.id.txtCategoria);
        subcategoriaText = hasViews.internalFindViewById(R.id.txtSubategoria);
        cartaoText = hasViews.internalFindViewById(R.id.textviewCartao);
        descricao = hasViews.internalFindViewById(R.id.txtDescricaoRow);
        valor = hasViews.internalFindViewById(R.id.txtValorRow);
        data = hasViews.internalFindViewById(R.id.txtData);
        dataSecundaria = hasViews.internalFindViewById(R.id.txtDataVencFatura);
        observacao = hasViews.internalFindViewById(R.id.textObs);
        expandIcon = hasViews.internalFindViewById(R.id.buttonTootleObs);
        observacaoContainer = hasViews.internalFindViewById(R.id.contentObs);
    }

    @Override
    public void onFinishInflate() {
        // The guard makes repeat calls skip inflation, but super.onFinishInflate still runs on
        // every call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_despesa_listagem, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

}
