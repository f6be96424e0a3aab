package cicero.minhasfinancas.data.filter;

import cicero.minhasfinancas.data.DataParameter;

/**
 * Classe item de filtro que trata valores do tipo Long
 */
@SuppressWarnings("serial")
public class FilterItemLong extends FilterItem<Long>
{
	public FilterItemLong()
	{
		super();
	}

	/**
	 * Longs use the NUMBER type and the shared number formatter.
	 */
	@Override
	public DataParameter.DbType getDbType()
	{
		return DataParameter.DbType.NUMBER;
	}
}
