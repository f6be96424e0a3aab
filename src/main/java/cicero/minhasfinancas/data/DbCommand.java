/*
 * Holds one SQL text plus named parameters and runs it on an SQLiteDatabase. Callers chain the
 * set* methods to register values, then call execute, query, openReader or a scalar getter. Each
 * of these first runs buildQuery, which rewrites every :name token into a bind placeholder and
 * builds the matching string arguments. The database must be set through the constructor or
 * setDatabase before any run method, because those methods use it directly;
 * DatabaseManager.runQuery does this. Parameters persist across runs, and executeScript relies on
 * that when it reuses the command for each statement.
 */
package cicero.minhasfinancas.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cicero.minhasfinancas.data.filter.FilterParameters;
import cicero.minhasfinancas.util.NumberFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import org.joda.time.LocalDate;

public class DbCommand
{
	private String sql;
	private SQLiteDatabase database;
	private DataParameterCollection parameters = new DataParameterCollection();

	public DbCommand()
	{
		super();
	}

	/**
	 * Moves to the first row and reports whether that row exists and its first column is not NULL,
	 * so the scalar getters treat empty results and NULL aggregates alike.
	 */
	private boolean hasFirstValue(Cursor cursor)
	{
		boolean result = false;

		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			result = !cursor.isNull(0);
		}

		return result;
	}

	// Replaces each ":name" parameter token with a bind placeholder and collects the argument values
	private ParseQueryResult buildQuery()
	{
		ArrayList<String> argList = new ArrayList<String>();
		StringBuilder query = new StringBuilder(this.getSql().length());

		StringTokenizer queryTokenizer = null;

		// Delimiters come back as tokens and are copied unchanged, so only whole words starting
		// with ':' count as parameters; '+' and tab are not delimiters, so ':a+1' is looked up as
		// one name.
		queryTokenizer = new StringTokenizer(this.getSql(), "= \r\n(),;", true);

		while (queryTokenizer.hasMoreTokens())
		{
			String token = queryTokenizer.nextToken();
			DataParameter param = null;
			Object value = null;

			if (token.startsWith(":"))
			{
				param = parameters.getParameter(token);

				if (param == null)
					throw new RuntimeException("Parameter " + token + " not found.");
			}

			if (param != null)
			{
				// A null DATE or DATETIME value is written as the literal NULL; a null of any
				// other type binds as the empty string.
				if (param.getValue() == null)
				{
					switch (param.getType())
					{
						case DATE:
						case DATETIME:
							query.append("NULL");
							// continue skips the argList add, so a NULL literal uses no bind
							// argument and the placeholders stay aligned with the arguments.
							continue;
						default:
							value = "";
							break;
					}
					query.append("?");
				}
				else if (param.getType() == DataParameter.DbType.TEXT)
				{

					value = String.format("%s", param.getValue());
					query.append("?");

				}
				else if (param.getType() == DataParameter.DbType.DATETIME)
				{
					value = String.format("%s", DatabaseManager.dateTimeFormat.format(param.getValue()));
					query.append("?");
				}
				else if (param.getType() == DataParameter.DbType.DATE)
				{
					value = String.format("%s", DatabaseManager.dateFormat.format(param.getValue()));
					query.append("?");
				}
				else
				{
					// Every remaining type lands here: the number is formatted as text and cast
					// back to REAL in SQL. For example, "v > :v" with a NUMBER :v becomes "v >
					// CAST(? as REAL)" with one formatted argument.
					value = String.format("%s", NumberFormat.getFormatter().format(param.getValue()));
					query.append("CAST(? as REAL)");
				}

				// Each branch above leaves a String in value, so this cast holds; arguments are
				// added in the order the tokens appear.
				argList.add((String) value);
			}
			else
				query.append(token);
		}

		String[] args = new String[argList.size()];
		args = argList.toArray(args);

		return new ParseQueryResult(query.toString(), args);
	}

	public void setDatabase(SQLiteDatabase database)
	{
		this.database = database;
	}

	public void execute()
	{
		ParseQueryResult result = this.buildQuery();
		this.database.execSQL(result.getSql(), result.getArguments());
	}

	public Cursor query()
	{
		ParseQueryResult result = this.buildQuery();
		Cursor dataReader = this.database.rawQuery(result.getSql(), result.getArguments());

		return dataReader;
	}

	public DataReader openReader()
	{
		// runCommand only calls query, so the reader wraps a cursor over this command's own
		// database.
		Cursor cursor = this.runCommand(this);
		DataReader reader = new DataReader(cursor);

		return reader;
	}

	public Double getDouble(Double defaultValue)
	{
		Double result = null;
		Cursor cursor = this.query();

		// Only the first column of the first row is read. For example, getDouble(0.0) on "select
		// sum(x)" over an empty table returns 0.0, and the cursor is closed before returning.
		if (hasFirstValue(cursor))
			result = cursor.getDouble(0);
		else
			result = defaultValue;

		cursor.close();

		return result;
	}

	public Integer getInteger()
	{
		return this.getInteger(null);
	}

	public Integer getInteger(Integer defaultValue)
	{
		Integer result = null;
		Cursor cursor = this.query();

		if (hasFirstValue(cursor))
			result = cursor.getInt(0);
		else
			result = defaultValue;

		cursor.close();

		return result;
	}

	public Long getLong()
	{
		Long result = null;
		Cursor cursor = this.query();

		// Unlike getInteger and getDouble, this has no default: no row or a NULL value yields
		// null.
		if (hasFirstValue(cursor))
			result = cursor.getLong(0);

		cursor.close();

		return result;
	}

	// Runs each ';'-separated statement; '#' stands for a literal ';' inside a statement
	public void executeScript()
	{
		// Splitting on every ';' is why statements that need a literal semicolon write '#'
		// instead; a '#' inside a string literal also becomes ';'.
		String[] commands = this.getSql().split(";");

		for (String cmd : commands)
		{
			cmd = cmd.replaceAll("(^\r\n)|($\r\n)", "");
			cmd = cmd.replaceAll("#", ";").trim();

			if (!TextUtils.isEmpty(cmd))
			{
				// setSql overwrites the script text, so after the loop getSql returns the last
				// statement; parameters registered earlier are available to every statement.
				this.setSql(cmd);
				this.execute();
			}
		}
	}

	public String getSql()
	{
		return sql;
	}

	public SQLiteDatabase getDatabase()
	{
		return database;
	}

	public Cursor runCommand(DbCommand command)
	{
		return command.query();
	}

	public DbCommand setCharParameter(String parameterName, char value)
	{
		parameters.addParameter(parameterName, DataParameter.DbType.TEXT, value);
		return this;
	}

	public DbCommand setDoubleParameter(String parameterName, Double value)
	{
		parameters.addParameter(parameterName, DataParameter.DbType.NUMBER, value);
		return this;
	}

	public DbCommand setIntegerParameter(String parameterName, Integer value)
	{
		parameters.addParameter(parameterName, DataParameter.DbType.NUMBER, value);
		return this;
	}

	public DbCommand setLongParameter(String parameterName, Long value)
	{
		parameters.addParameter(parameterName, DataParameter.DbType.NUMBER, value);
		return this;
	}

	public DbCommand setStringParameter(String parameterName, String value)
	{
		parameters.addParameter(parameterName, DataParameter.DbType.TEXT, value);
		return this;
	}

	public DbCommand setDateTimeParameter(String parameterName, Date value)
	{
		parameters.addParameter(parameterName, DataParameter.DbType.DATETIME, value);
		return this;
	}

	public DbCommand setLocalDateTimeParameter(String parameterName, LocalDate value)
	{
		// A null LocalDate becomes a null DATETIME, which buildQuery writes as the literal NULL.
		this.setDateTimeParameter(parameterName, (value != null ? value.toDate() : null));
		return this;
	}

	public DbCommand setBooleanParameter(String parameterName, boolean value)
	{
		// Booleans are stored as the text 'S' or 'N' and bound like any other TEXT parameter.
		parameters.addParameter(parameterName, DataParameter.DbType.TEXT, (value ? "S" : "N"));
		return this;
	}

	public DbCommand setDateParameter(String parameterName, Date value)
	{
		parameters.addParameter(parameterName, DataParameter.DbType.DATE, value);
		return this;
	}

	public DbCommand setLocalDateParameter(String parameterName, LocalDate value)
	{
		this.setDateParameter(parameterName, (value != null ? value.toDate() : null));
		return this;
	}

	public DbCommand setNullDateTimeParameter(String parameterName)
	{
		parameters.addParameter(parameterName, DataParameter.DbType.DATETIME, null);
		return this;
	}

	public DbCommand setNullNumberParameter(String parameterName)
	{
		// A null NUMBER takes buildQuery's null branch, so it binds an empty string with a plain
		// '?' instead of the CAST form.
		parameters.addParameter(parameterName, DataParameter.DbType.NUMBER, null);
		return this;
	}

	public DbCommand setFilterParameters(FilterParameters filterParameters)
	{
		this.parameters.addFilterParameters(filterParameters);
		return this;
	}

	public DbCommand setSql(String value)
	{
		sql = value;
		return this;
	}

	public DbCommand(SQLiteDatabase database)
	{
		this();

		this.database = database;
	}

	DataParameterCollection getParameters()
	{
		return parameters;
	}

	public DbCommand setCommandText(String value)
	{
		return setSql(value);
	}

	public String getCommandText()
	{
		return getSql();
	}

	public DbCommand addInteger(String parameterName, int value)
	{
		return setIntegerParameter(parameterName, (Integer) value);
	}

	public DbCommand addLong(String parameterName, long value)
	{
		return setLongParameter(parameterName, (Long) value);
	}

	public DbCommand addDouble(String parameterName, double value)
	{
		return setDoubleParameter(parameterName, (Double) value);
	}

	public DbCommand setInt(String parameterName, int value)
	{
		return setIntegerParameter(parameterName, (Integer) value);
	}

	public DbCommand setLong(String parameterName, long value)
	{
		return setLongParameter(parameterName, (Long) value);
	}

	public DbCommand setDouble(String parameterName, double value)
	{
		return setDoubleParameter(parameterName, (Double) value);
	}

	/**
	 * Takes a LocalDateTime and registers a DATETIME parameter, so the time of day is kept in the
	 * bound text.
	 */
	public DbCommand setLocalDate(String parameterName, org.joda.time.LocalDateTime value)
	{
		return setDateTimeParameter(parameterName, (value != null ? value.toDate() : null));
	}
}
