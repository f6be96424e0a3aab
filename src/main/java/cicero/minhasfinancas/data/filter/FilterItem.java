/*
 * Base for one typed filter value tied to a column; each subclass chooses the type by returning a
 * DbType. toString renders the value as an inline SQL literal rather than a bind argument, using
 * the same DatabaseManager formats that DbCommand uses.
 */
package cicero.minhasfinancas.data.filter;

import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.data.DatabaseManager;
import cicero.minhasfinancas.util.NumberFormat;

import java.io.Serializable;

/**
 * Classe pai de cada item de um filtro
 */
@SuppressWarnings("serial")
public abstract class FilterItem<T> implements Serializable
{
	private String alias;
	private String column;
	private T value;

	public String getColumnName()
	{
		// An alias, when set, takes precedence over the raw column name.
		return (alias != null ? alias : column);
	}

	public T getValue()
	{
		return value;
	}

	public abstract DataParameter.DbType getDbType();

	@Override
	public String toString()
	{
		String result = null;

		// Dates and text are quoted and numbers are not: a TEXT value abc becomes 'abc', while a
		// NUMBER goes through NumberFormat unquoted.
		switch (this.getDbType())
		{
			case DATETIME:
				result = String.format("'%s'", DatabaseManager.dateTimeFormat.format(this.getValue()));
				break;
			case DATE:
				result = String.format("'%s'", DatabaseManager.dateFormat.format(this.getValue()));
				break;
			case NUMBER:
				result = NumberFormat.getFormatter().format(this.getValue());
				break;
			default:
				result = String.format("'%s'", this.getValue());
				break;
		}

		return result;
	}
}
