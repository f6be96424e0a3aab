package cicero.minhasfinancas.data.filter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Classe de controle dos parâmetros de consulta de DbCommand Utilizado em
 * conjunto com classes FilterBase e FilterItem
 */
@SuppressWarnings("serial")
public class FilterParameters implements Serializable
{

	/**
	 * Items are keyed by name, so adding an existing key replaces the earlier item. HashMap
	 * iteration order is not defined, so callers must not depend on the order of the values.
	 */
	private HashMap<String, FilterItem> items;

	public FilterParameters()
	{
		items = new HashMap<String, FilterItem>();
	}

	@SuppressWarnings("rawtypes")
	public Iterator<FilterItem> valuesIterator()
	{
		return this.items.values().iterator();
	}

	// ------------------------------------------------------------------------
	// Classe para controle de alterações dos filtros
	// ------------------------------------------------------------------------
	public interface OnFilterListener
	{

	}
}
