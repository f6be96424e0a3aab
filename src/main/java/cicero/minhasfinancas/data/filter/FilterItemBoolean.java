package cicero.minhasfinancas.data.filter;

import cicero.minhasfinancas.data.DataParameter;

/**
 * Classe item de filtro que trata valores do tipo boolean
 */
@SuppressWarnings("serial")
public class FilterItemBoolean extends FilterItem<String>
{
	/**
	 * Boolean filters carry a String, matched as text like the "S"/"N" values stored by
	 * setBooleanParameter.
	 */
	@Override
	public DataParameter.DbType getDbType()
	{
		return DataParameter.DbType.TEXT;
	}
}
