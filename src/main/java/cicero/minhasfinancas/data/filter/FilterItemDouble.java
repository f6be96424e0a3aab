package cicero.minhasfinancas.data.filter;

import cicero.minhasfinancas.data.DataParameter;

/**
 * Classe item de filtro que trata valores do tipo Double
 */
@SuppressWarnings("serial")
public class FilterItemDouble extends FilterItem<Double>
{
	public FilterItemDouble()
	{
		super();
	}

	/**
	 * Rendered through NumberFormat without quotes, like every NUMBER item.
	 */
	@Override
	public DataParameter.DbType getDbType()
	{
		return DataParameter.DbType.NUMBER;
	}
}
