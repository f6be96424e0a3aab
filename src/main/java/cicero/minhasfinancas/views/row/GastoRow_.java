/*
 * Builds a GastoRow whose child views come from R.layout.row_gastos_listagem and are bound to the
 * superclass fields. build() runs the constructor, where init_ registers this object with its own
 * notifier. build() then calls onFinishInflate, which inflates the layout once and notifies, so
 * onViewChanged assigns every field by id. The superclass onFinishInflate runs last and can
 * therefore rely on those fields, including the callbacks and showPauButton flag passed through
 * the constructor.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import java.util.Date;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GastoRow_ extends GastoRow implements HasViews, OnViewChangedListener {

    /**
     * Guards against a repeated onFinishInflate: without it a second call would inflate a
     * duplicate layout into the row and rebind the fields to the new children.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Each row keeps its own notifier, so its notification reaches only the listener registered in
     * init_, which is this row.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GastoRow_(Context context, Date currentDate, boolean showInfoBasic, boolean showPauButton, boolean IS_INVERTER_CORES_CATEGORIAS, OnGastoCallbacks onGastoCallbacks) {
        super(context, currentDate, showInfoBasic, showPauButton, IS_INVERTER_CORES_CATEGORIAS, onGastoCallbacks);
        init_();
    }

    /**
     * The instance is made in code, so build() must trigger onFinishInflate itself; skipping
     * build() and calling the constructor alone leaves the layout uninflated and the fields null.
     */
    public static GastoRow build(Context context, Date currentDate, boolean showInfoBasic, boolean showPauButton, boolean IS_INVERTER_CORES_CATEGORIAS,  OnGastoCallbacks onGastoCallbacks) {
        GastoRow_ instance = new GastoRow_(context, currentDate, showInfoBasic, showPauButton, IS_INVERTER_CORES_CATEGORIAS, onGastoCallbacks);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_gastos_listagem, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Called outside the guard, so the superclass hook runs on every call while the inflation
        // and binding happen only once.
        super.onFinishInflate();
    }

    private void init_() {
        // The static registration targets the current notifier, so this row's notifier is swapped
        // in briefly and the previous one is put back right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a mismatch surfaces only where the returned view is used.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are looked up in this row's inflated layout; any id not present there leaves its
        // field null. Several are cast to android.widget.ImageButton by full name because that
        // class is not imported here.
        linearLayoutCategorias = (LinearLayout) hasViews.internalFindViewById(R.id.linearCategorias);
        txtValor2 = (TextView) hasViews.internalFindViewById(R.id.txtValorRow2);
        btnMoreInfo = (android.widget.ImageButton) hasViews.internalFindViewById(R.id.imageButtonMoreInfo);
        txtDescricaoFinanca = (TextView) hasViews.internalFindViewById(R.id.txtDescricaoRow);
        txtCategoria = (TextView) hasViews.internalFindViewById(R.id.txtCategoria);
        txtGanhoDescontar = (TextView) hasViews.internalFindViewById(R.id.txtGanhoDescontar);
        imgCalendario = (ImageView) hasViews.internalFindViewById(R.id.imgCalendario);
        backgroundView = hasViews.internalFindViewById(R.id.backgroundView);
        imgCartao = (ImageView) hasViews.internalFindViewById(R.id.imgCartao);
        linearInformacao = hasViews.internalFindViewById(R.id.linearInformacao);
        txtValor = (TextView) hasViews.internalFindViewById(R.id.txtValorRow);
        linearLayoutGanhoDesc = (LinearLayout) hasViews.internalFindViewById(R.id.linearGanhoDesc);
        imgExpandCollapse = (android.widget.ImageButton) hasViews.internalFindViewById(R.id.imageButtonExpandCollapse);
        imgExcluidoProxMes = (ImageView) hasViews.internalFindViewById(R.id.imageViewExcMesSeguintes);
        txtMesAno = (TextView) hasViews.internalFindViewById(R.id.textViewMesAno);
        imgStatus = (android.widget.ImageButton) hasViews.internalFindViewById(R.id.imgStatus);
        imgNaoSomar = (ImageView) hasViews.internalFindViewById(R.id.imgNaoSomar);
        linearMoreInfo = hasViews.internalFindViewById(R.id.linearMoreInfo);
        txtDiaMes = (TextView) hasViews.internalFindViewById(R.id.txtDataRow);
        imgLocal = (ImageView) hasViews.internalFindViewById(R.id.imgLocal);
        imgFixo = (ImageView) hasViews.internalFindViewById(R.id.imgFixo);
        txtDiaSemana = (TextView) hasViews.internalFindViewById(R.id.textViewDiaSemana);
    }
}
