package cicero.minhasfinancas.data.filter;

import cicero.minhasfinancas.data.DataParameter;

/**
 * Classe item de filtro que trata valores do tipo Integer
 */
@SuppressWarnings("serial")
public class FilterItemInteger extends FilterItem<Integer>
{
	public FilterItemInteger()
	{
		super();
	}

	/**
	 * Integers share the NUMBER type and its numeric rendering.
	 */
	@Override
	public DataParameter.DbType getDbType()
	{
		return DataParameter.DbType.NUMBER;
	}
}
