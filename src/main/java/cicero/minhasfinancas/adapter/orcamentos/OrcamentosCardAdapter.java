/*
 * Shows budgets as cards and wires each card so a tap opens the budget's details and a long press
 * offers to open its transactions, both for the adapter's current date. getView rebinds the card
 * and replaces both listeners on every call. Without that, recycled cards would keep the handlers
 * of the budget they showed before.
 */
package cicero.minhasfinancas.adapter.orcamentos;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import br.com.fentanix.libraries.ionmodules.BaseAdapterIon;

import cicero.minhasfinancas.activity.orcamentos.DetalhesOrcamentoDespesaActivity_;
import cicero.minhasfinancas.activity.orcamentos.DetalhesOrcamentoReceitaActivity_;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.finances.OrcamentoUtilities;
import cicero.minhasfinancas.views.row.OrcamentoCardRowView;
import cicero.minhasfinancas.views.row.OrcamentoCardRowView_;
import cicero.minhasfinancas.views.row.RowView;

import java.util.List;

import org.joda.time.LocalDate;

public class OrcamentosCardAdapter extends BaseAdapterIon<Orcamento> {

	/**
	 * Read when a card is tapped or long-pressed, not when it is bound, so setDate takes effect on
	 * the next gesture without a redraw.
	 */
	private LocalDate date;
	private boolean   showValues = true;

	public OrcamentosCardAdapter(@NonNull Context context, @NonNull List<Orcamento> list, @NonNull LocalDate date) {
		super(context, -1, list);
		this.date = date;
	}

	private void openDetails(Orcamento orcamento, View convertView) {
		if(orcamento == null) {
			return;
		}
		// Only RECEITA opens the income details; every other type goes to the expense details.
		if(orcamento.getTipo() == Orcamento.Tipo.RECEITA) {
			DetalhesOrcamentoReceitaActivity_.intentBuilder(getContext())
					.withCurrentDate(date)
					.withOrcamento(orcamento)
					.start();
		} else {
			DetalhesOrcamentoDespesaActivity_.intentBuilder(getContext())
					.withCurrentDate(date)
					.withOrcamento(orcamento)
					.start();
		}
	}

	private boolean handleLongClick(Orcamento orcamento, View view) {
		if(orcamento == null) {
			// Returning false leaves a long press on a card with no budget unhandled.
			return false;
		}
		UIUtils.vibrate();
		OrcamentoUtilities.confirmOpenBudgetTransactions(getContext(), orcamento, date);
		// Returns true after handling, so the long press is reported as consumed.
		return true;
	}

	@NonNull
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		OrcamentoCardRowView card;
		if(view == null) {
			card = OrcamentoCardRowView_.build(getContext());
		} else {
			card = (OrcamentoCardRowView) RowView.fromView(view);
		}

		final Orcamento item = getItem(position);

		card.bindCard(item, position, showValues);
		card.setOnClickListener(v -> openDetails(item, v));
		card.setOnLongClickListener(v -> handleLongClick(item, v));

		return card;
	}

	public void setDate(@NonNull LocalDate date) {
		this.date = date;
	}

	public void setShowValues(boolean showValues) {
		this.showValues = showValues;
		// Redraws because showValues is passed to bindCard, while the date is only read later by
		// the listeners.
		notifyDataSetChanged();
	}
}
