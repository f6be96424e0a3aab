/*
 * Renders the tail of a query by joining the accumulated conditions, group by, order by and an
 * optional limit clause, each separated by a space.
 */
package cicero.minhasfinancas.data.filter;

import java.io.Serializable;

/**
 * Classe para montagem do where de uma query no banco.
 */

@SuppressWarnings("serial")
public class FilterBase implements Serializable
{
	private int rowLimit = 2000;
	private boolean hasLimit;
	private int rowOffset;
	private String orderBy = "";
	private String groupBy = "";
	StringBuilder conditions = new StringBuilder();

	public FilterBase()
	{
		super();
		this.rowOffset = 0;
		this.hasLimit = false;
	}

	@Override()
	public String toString()
	{
		// This is SQLite's "limit offset, count" form, which gives "limit 0, 2000" with the
		// defaults; without hasLimit this part is empty and only trailing spaces remain.
		String limit = (this.hasLimit ? String.format("limit %d, %d", rowOffset, rowLimit) : "");

		String sql = String.format("%s %s %s %s", conditions.toString(), groupBy, orderBy, limit);

		return sql;
	}

	// ------------------------------------------------------------------------
	// Classe para controle de alterações dos filtros
	// ------------------------------------------------------------------------
	public interface OnFilterListener
	{

	}
}
