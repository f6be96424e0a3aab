package cicero.minhasfinancas.data.filter;

import cicero.minhasfinancas.data.DataParameter;

import java.util.Date;

/**
 * Classe item de filtro que trata valores do tipo Date
 */
@SuppressWarnings("serial")
public class FilterItemDate extends FilterItem<Date>
{
	public FilterItemDate()
	{
		super();
	}

	/**
	 * Compared with the full date-time format, so the time part takes part in the comparison.
	 */
	@Override
	public DataParameter.DbType getDbType()
	{
		return DataParameter.DbType.DATETIME;
	}
}
