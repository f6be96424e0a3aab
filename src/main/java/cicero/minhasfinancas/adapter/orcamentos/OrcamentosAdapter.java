/*
 * Lists budgets loaded through a filter and opens the matching detail screen when one is clicked.
 * queryItems reads the records from the Orcamentos data layer, and getItemView turns each record
 * into an OrcamentoRowView. The callbacks object is shared by the rows and by onItemClick, which
 * takes the reference date from it. The summary flag is fixed at construction, while selectable
 * and read-only are set later and read on every row bind.
 */
package cicero.minhasfinancas.adapter.orcamentos;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.activity.orcamentos.DetalhesOrcamentoDespesaActivity_;
import cicero.minhasfinancas.activity.orcamentos.DetalhesOrcamentoReceitaActivity_;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.dal.Orcamentos;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.entity.filtro.FiltroOrcamento;
import cicero.minhasfinancas.util.array.ArrayList;
import cicero.minhasfinancas.views.row.OrcamentoRowView;
import cicero.minhasfinancas.views.row.OrcamentoRowView.OnOrcamentoCallbacks;
import cicero.minhasfinancas.views.row.OrcamentoRowView_;
import cicero.minhasfinancas.views.row.RowView;

import java.util.List;

public class OrcamentosAdapter extends BaseLoaderAdapter<Orcamento, FiltroOrcamento> {

	/**
	 * selectable and readOnly start false. Their setters trigger no redraw, so rows already shown
	 * keep the old state until they are bound again.
	 */
	private boolean showSummary, selectable, readOnly;

	private OnOrcamentoCallbacks orcamentoCallbacks;

	public OrcamentosAdapter(@NonNull Activity activity, @NonNull LoaderManager loaderManager, boolean showSummary, OnOrcamentoCallbacks orcamentoCallbacks) {
		super(activity, loaderManager, 1, new ArrayList<>(), true);
		this.orcamentoCallbacks = orcamentoCallbacks;
		this.showSummary = showSummary;
	}

	public boolean isSelectable() {
		return selectable;
	}

	@Override
	public void onItemClick(@SuppressWarnings("unused") View view, Orcamento orcamento, @SuppressWarnings("unused") int position) {
		super.onItemClick(view, orcamento, position);
		// Expense budgets open the expense details and any other type opens the income details,
		// both using the callbacks' current reference date.
		if(orcamento.getTipo() == Orcamento.Tipo.DESPESA) {
			DetalhesOrcamentoDespesaActivity_.
				intentBuilder(getContext()).
				withCurrentDate(orcamentoCallbacks.getReferenceDate()).
				withOrcamento(orcamento).
				start();
		} else {
			DetalhesOrcamentoReceitaActivity_.
				intentBuilder(getContext()).
				withCurrentDate(orcamentoCallbacks.getReferenceDate()).
				withOrcamento(orcamento).
				start();
		}
	}

	@Override
	protected List<Orcamento> queryItems(FiltroOrcamento filtro) {
		// A data-layer object is created for each query and disposed before the list is returned.
		Orcamentos dal = new Orcamentos();
		List<Orcamento> orcamentos = dal.listByFilter(filtro);
		dal.dispose();
		return orcamentos;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent, Orcamento record) {
		OrcamentoRowView rowView = null;
		if(convertView == null) {
			rowView = OrcamentoRowView_.buildOrcamentoRow(getContext(), null);
		} else {
			rowView = (OrcamentoRowView) RowView.fromView(convertView);
		}
		rowView.setOnOrcamentoCallbacks(orcamentoCallbacks);
		rowView.fillViews(record, position, showSummary, isSelectable(), isReadOnly());
		return rowView;
	}

	public boolean isReadOnly() {
		return readOnly;
	}
}
