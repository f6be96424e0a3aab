/*
 * Card that lists account categories with their balance change and adds those changes into a total
 * line. setupViews creates an empty adapter and wires the options menu. setCategoriasConta then
 * stores the list, passes it to the adapter and recomputes the total, and the forecast menu entry
 * repeats that call with the stored list. The expand button opens the accounts screen.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.conta.ContasActivity_;
import cicero.minhasfinancas.adapter.categorias.BalancoCategoriasContasAdapter;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class BalancoCategoriasContaView extends FrameLayout {

	/**
	 * Created in setupViews, so setCategoriasConta must not run before the views are bound.
	 */
	private BalancoCategoriasContasAdapter adapter;
	/**
	 * Kept so the options menu can recompute the card without the caller passing the list again.
	 */
	private List<CategoriaConta> categorias;

	@ViewById
	ViewGroupDynamic viewGroup;
	@ViewById
	ButtonNavigationMore buttonOptions;
	@ViewById
	TextView textTotalAtual;

	public BalancoCategoriasContaView(@NonNull Context context) {
		super(context);
	}

	public BalancoCategoriasContaView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public BalancoCategoriasContaView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@AfterViews
	void setupViews() {
		adapter = new BalancoCategoriasContasAdapter(getContext(), new ArrayList<>());
		viewGroup.setEnabledSeparator(false);
		viewGroup.setAdapter(adapter);

		buttonOptions.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Re-applies the stored list so the adapter and the total follow the preference
				// value read at that moment.
				if (item.getItemId() == R.id.action_previsto) {
					setCategoriasConta(categorias);
				} else if (item.getItemId() == R.id.action_ajuda) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle(R.string.act_ajuda);
					builder.setMessage(R.string.ajuda_balanco_categorias);
					builder.setPositiveButton(R.string.ok, null);
					builder.show();
				}

				// Returning false tells PopupMenu that this listener did not consume the click.
				return false;
			}
		});
	}

	@Click
	void openContasActivity() {
		ContasActivity_.createIntentBuilder(getContext()).start();
	}

	public void setCategoriasConta(List<CategoriaConta> categorias) {
		this.categorias = categorias;

		// Defaults to true, so forecast figures are used until the preference says otherwise; the
		// same flag also decides whether the adapter shows percentages.
		boolean previsto = buttonOptions.getPreference(R.id.action_previsto, true);
		adapter.setShowPercent(previsto);
		adapter.setItems(categorias);

		double totalAtual = 0;
		// The list must be non-null, and an empty one gives a total of 0. Example: rows of +180
		// and 200 - 250 = -50 add up to 130.
		for (CategoriaConta cc : categorias) {
			// Uses the forecast or current value per category by the saved option, minus the
			// month's initial balance (the saldo already has the expenses taken off), as each row's
			// difference shows: e.g. 500 forecast from 320 initial adds 180.
			double valorPrevisto = previsto ? cc.getContaSaldo().getSaldoFuturo() : cc.getContaSaldo().getSaldoAtual();
			double saldo = valorPrevisto - cc.getContaSaldo().getSaldoInicial();
			totalAtual += saldo;
		}

		NumberUtil.displaySignedAmountDefault(textTotalAtual, totalAtual, false);
	}
}
