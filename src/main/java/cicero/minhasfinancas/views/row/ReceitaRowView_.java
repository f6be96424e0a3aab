/*
 * Builds an income list row in code. The constructor passes the display flags and callback to
 * ReceitaRowView and registers this instance with its own OnViewChangedNotifier. build then calls
 * onFinishInflate, which inflates row_receita_listagem into the row once and fires that notifier,
 * so onViewChanged assigns the parent's view fields. Those fields are assigned only by that
 * inflation step, so code that reads them must run after build returns.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.blogc.android.views.ExpandableTextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.CircleStatusView;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Only the six-argument constructor exists and there is no (Context, AttributeSet) form, so the
 * row can't be declared in XML. The lint suppression covers that, and build is the path that both
 * creates and inflates it.
 */
@SuppressLint("ViewConstructor")
public final class ReceitaRowView_ extends ReceitaRowView
    implements HasViews, OnViewChangedListener {
  /**
   * Guards onFinishInflate so the layout is inflated and the views bound only on the first call. A
   * second inflation into this root would add another copy of the layout's children.
   */
  private boolean inflated = false;

  /**
   * Per-instance notifier whose only listener is this view, so notifyViewChanged binds this row's
   * fields and no other's.
   */
  private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
  
  public ReceitaRowView_(Context context, boolean categoriasColoridas, boolean mostrarCategorias,
      boolean zebraStripes, OnReceitaCallback callback, boolean isPesquisaAtiva) {
    super(context, categoriasColoridas, mostrarCategorias, zebraStripes, callback, isPesquisaAtiva);
    // Registration must come before onFinishInflate, because the notifier only reaches listeners
    // that are already registered when it fires.
    registerViewChangedListener();
  }

  public static ReceitaRowView build(Context context, boolean categoriasColoridas,
      boolean mostrarCategorias, boolean zebraStripes, OnReceitaCallback callback, boolean isPesquisaAtiva) {
    ReceitaRowView_ instance_ = new ReceitaRowView_(context, categoriasColoridas, mostrarCategorias, zebraStripes, callback, isPesquisaAtiva);
    // Calling onFinishInflate by hand is what inflates the layout here. A row made with new and
    // not passed through this call has no children and no bound fields.
    instance_.onFinishInflate();
    return instance_;
  }

  private void registerViewChangedListener() {
    // replaceNotifier makes this instance's notifier the static current one and returns the
    // previous one, so registerOnViewChangedListener adds this view to its own notifier. Restoring
    // the previous notifier afterwards leaves any enclosing registration untouched.
    OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier_);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Runs from notifyViewChanged after inflation, and each lookup resolves an id inside this
    // row's tree. Field names and layout ids don't match one to one, so an id renamed in
    // row_receita_listagem must also change here. A view of another type fails the cast with
    // ClassCastException.
    rowBackground = hasViews.internalFindViewById(R.id.backgroundView);
    descricaoText = (TextView) hasViews.internalFindViewById(R.id.txtDescricao);
    contaText = (TextView) hasViews.internalFindViewById(R.id.txtNomeGanho);
    categoriaText = (TextView) hasViews.internalFindViewById(R.id.txtCategoria);
    subcategoriaText = (TextView) hasViews.internalFindViewById(R.id.txtSubategoria);
    statusView = (CircleStatusView) hasViews.internalFindViewById(R.id.statusDeposito);
    valorText = (TextView) hasViews.internalFindViewById(R.id.txtValorDeposito);
    iconPendente = (ImageView) hasViews.internalFindViewById(R.id.imgNaoSomar);
    iconParcelada = (ImageView) hasViews.internalFindViewById(R.id.imgEfetivarAuto);
    iconRecebida = (ImageView) hasViews.internalFindViewById(R.id.imgNaoEstatisticas);
    iconVencida = (ImageView) hasViews.internalFindViewById(R.id.imageViewExcMesSeguintes);
    iconFixa = (ImageView) hasViews.internalFindViewById(R.id.imgMensal);
    iconEfetivada = (ImageView) hasViews.internalFindViewById(R.id.imgEconomiaMensal);
    menuButton = hasViews.internalFindViewById(R.id.imageButtonMoreInfo);
    dataText = (TextView) hasViews.internalFindViewById(R.id.txtData);
    dataSecundariaText = (TextView) hasViews.internalFindViewById(R.id.txtDataVenc);
    layoutObservacao = hasViews.internalFindViewById(R.id.iconAttach);
    observacaoText = (ExpandableTextView) hasViews.internalFindViewById(R.id.textObs);
    iconExpand = (MaterialIconView) hasViews.internalFindViewById(R.id.buttonTootleObs);
    expandClickArea = hasViews.internalFindViewById(R.id.contentObs);
  }

  @Override
  public void onFinishInflate() {
    if (!inflated) {
      inflated = true;
      // Using this row as the inflation root attaches the layout's children directly to it.
      // notifyViewChanged then sets the fields before super.onFinishInflate runs.
      LinearLayout.inflate(getContext(), R.layout.row_receita_listagem, this);
      viewChangedNotifier.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  @Override
  @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals"})
  public <T extends View> T internalFindViewById(int id) {
    // The generic return lets onViewChanged cast at each call. A mismatch between a field's type
    // and the layout's view shows up as ClassCastException there.
    return findViewById(id);
  }
}
