package cicero.minhasfinancas.data.filter;

import cicero.minhasfinancas.data.DataParameter;

/**
 * Classe item de filtro que trata valores do tipo String
 */
@SuppressWarnings("serial")
public class FilterItemString extends FilterItem<String>
{
	/**
	 * Text values are wrapped in single quotes when rendered.
	 */
	@Override
	public DataParameter.DbType getDbType()
	{
		return DataParameter.DbType.TEXT;
	}
}
