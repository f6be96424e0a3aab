/*
 * Builds a GanhoRowView whose child views come from R.layout.row_ganhos_listagem and are bound to
 * the superclass fields. build() runs the constructor, whose init_ registers this object as a
 * listener on its own notifier. build() then calls onFinishInflate, which inflates the layout into
 * this view once and notifies that notifier, which calls onViewChanged to look up each child by
 * id. Only then does the superclass onFinishInflate run, so code there can use the bound fields.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import java.util.Date;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GanhoRowView_ extends GanhoRowView implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so that later calls, such as a second call from the
     * framework, neither inflate the layout again nor rebind the fields.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier that holds this row as its only registered listener, so notifying it
     * binds only this row's views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GanhoRowView_(Context context, Date dateCurrent, boolean showInfoBasic, boolean IS_INVERTER_CORES_CATEGORIAS, OnGanhoCallbacks onGanhoCallbacks) {
        super(context, dateCurrent, showInfoBasic, IS_INVERTER_CORES_CATEGORIAS, onGanhoCallbacks);
        init_();
    }

    /**
     * Calls onFinishInflate itself because the view is created in code rather than inflated from
     * XML; without this call the layout is never inflated and every bound field stays null.
     */
    public static GanhoRowView build(Context context, Date dateCurrent, boolean showInfoBasic, boolean IS_INVERTER_CORES_CATEGORIAS, OnGanhoCallbacks onGanhoCallbacks) {
        GanhoRowView_ instance = new GanhoRowView_(context, dateCurrent, showInfoBasic, IS_INVERTER_CORES_CATEGORIAS, onGanhoCallbacks);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_ganhos_listagem, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs after the binding so that the superclass sees its view fields already assigned.
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so this row's notifier is installed
        // first and the previous one is restored afterwards, leaving other views' registrations
        // untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller picks T, and a wrong type only fails with a
        // ClassCastException where the result is used.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup searches this view's inflated tree; an id missing from the layout leaves
        // that field null. Fields assigned without a cast take their type from the generic return
        // of internalFindViewById.
        imgContaBancaria = (ImageView) hasViews.internalFindViewById(R.id.imgContaBancaria);
        txtValor = (TextView) hasViews.internalFindViewById(R.id.txtValorRow);
        imgNaoSomar = (ImageView) hasViews.internalFindViewById(R.id.imgNaoSomar);
        textViewSaldoPara = (TextView) hasViews.internalFindViewById(R.id.textViewSaldoPara);
        txtRestante2 = (TextView) hasViews.internalFindViewById(R.id.txtRestante2);
        imgExpandCollapse = (ImageButton) hasViews.internalFindViewById(R.id.imageButtonExpandCollapse);
        linearMoreInfo = hasViews.internalFindViewById(R.id.linearMoreInfo);
        imageViewManterSaldo = (ImageView) hasViews.internalFindViewById(R.id.imageViewManterSaldo);
        linearSaldoPara = hasViews.internalFindViewById(R.id.linearSaldoPara);
        txtMesAno = (TextView) hasViews.internalFindViewById(R.id.textViewMesAno);
        imgExcluidoProxMes = (ImageView) hasViews.internalFindViewById(R.id.imageViewExcMesSeguintes);
        txtDiaMes = (TextView) hasViews.internalFindViewById(R.id.txtDataRow);
        imgMoreOptions = hasViews.internalFindViewById(R.id.imageButtonMoreInfo);
        imageViewSaldo2 = (ImageView) hasViews.internalFindViewById(R.id.imageViewSaldo2);
        imageViewSaldo = (ImageView) hasViews.internalFindViewById(R.id.imageViewSaldo);
        txtRestante = (TextView) hasViews.internalFindViewById(R.id.txtRestante);
        txtDescricaoFinanca = (TextView) hasViews.internalFindViewById(R.id.txtDescricaoRow);
        imageRecorrencia = (ImageView) hasViews.internalFindViewById(R.id.imgMensal);
        linearTipo = (LinearLayout) hasViews.internalFindViewById(R.id.linearTipo);
        txtValor2 = (TextView) hasViews.internalFindViewById(R.id.txtValorRow2);
        linearInformacao = hasViews.internalFindViewById(R.id.linearInformacao);
        txtDiaSemana = (TextView) hasViews.internalFindViewById(R.id.textViewDiaSemana);
        txtTipo = (TextView) hasViews.internalFindViewById(R.id.txtTipo);
    }
}
