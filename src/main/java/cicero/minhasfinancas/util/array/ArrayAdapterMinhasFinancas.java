/*
 * Extends ArrayAdapter with a bulk replace and with static helpers that show, hide or toggle a
 * row's detail view. items refers to the list the adapter was built with, which ArrayAdapter
 * changes in place, so subclasses see the current rows through it.
 */
package cicero.minhasfinancas.util.array;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter das listas antigas: guarda a lista em {@link #items}, troca o conteúdo com
 * {@link #cleanAndAddAll(List)} e abre/fecha os detalhes das linhas.
 */
public class ArrayAdapterMinhasFinancas<T> extends ArrayAdapter<T> {

	protected List<T> items;

	public ArrayAdapterMinhasFinancas(Context context, int textViewResourceId, List<T> items) {
		super(context, textViewResourceId, items);
		this.items = items;
	}

	/** Substitui os itens da lista pelos informados e atualiza a lista. */
	public void cleanAndAddAll(List<T> newItems) {
		// Copied first because newItems may be the adapter's own list, which clear would empty
		// before addAll reads it.
		List<T> copia = new java.util.ArrayList<>(newItems);
		// Notifications are held off during clear and addAll so the list refreshes once;
		// notifyDataSetChanged then turns automatic notification back on.
		setNotifyOnChange(false);
		clear();
		addAll(copia);
		notifyDataSetChanged();
	}

	public static void expand(View view) {
		view.setVisibility(View.VISIBLE);
	}

	public static void collapse(View view) {
		view.setVisibility(View.GONE);
	}

	public static void toggleVisibility(View view) {
		if (view.getVisibility() == View.VISIBLE) collapse(view);
		else expand(view);
	}
}
