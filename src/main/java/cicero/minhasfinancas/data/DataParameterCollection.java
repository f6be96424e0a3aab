/*
 * Keeps a command's parameters with unique names, so adding a name again updates that parameter in
 * place instead of binding a duplicate.
 */
package cicero.minhasfinancas.data;

import cicero.minhasfinancas.data.filter.FilterItem;
import cicero.minhasfinancas.data.filter.FilterParameters;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The parameters of a command, looked up by their ":name" (case-insensitive). Adding a name that
 * already exists replaces its type and value.
 */
public class DataParameterCollection extends ArrayList<DataParameter>
{
	public DataParameterCollection()
	{
		super();
	}

	public DataParameter getParameter(String name)
	{
		// Names are normalized to a lowercase ":name", so "Id", ":Id" and ":id" all look up ":id".
		// The exact equals only finds parameters whose getName returns that normalized form.
		String key = (name.startsWith(":") ? name : ":" + name).toLowerCase();

		for (DataParameter parameter : this)
			if (parameter.getName().equals(key))
				return parameter;

		return null;
	}

	public DataParameter addParameter(String name, DataParameter.DbType type, Object value)
	{
		DataParameter parameter = getParameter(name);

		// A new parameter goes to the end of the list; an existing one keeps its place.
		if (parameter == null)
		{
			parameter = new DataParameter(type, name, value);
			super.add(parameter);
		}
		else
		{
			parameter.setType(type);
			parameter.setValue(value);
		}

		return parameter;
	}

	/**
	 * Old-style form: STRING binds as text, NUMBER as number, DATETIME as date and time.
	 */
	public DataParameter add(String name, DataParameter.DataType type, Object value)
	{
		// Routes through addParameter, so the old-style form follows the same replace-on-duplicate
		// rule.
		return addParameter(name, type.getDbType(), value);
	}

	@SuppressWarnings("rawtypes")
	public void addFilterParameters(FilterParameters filterParameters)
	{
		Iterator<FilterItem> items = filterParameters.valuesIterator();

		while (items.hasNext())
		{
			FilterItem item = items.next();
			// Each filter item's column name becomes the parameter name, so a column already
			// present is overwritten with the filter's type and value.
			addParameter(item.getColumnName(), item.getDbType(), item.getValue());
		}
	}
}
