/*
 * Gives DbCommand the method names of the old data layer. setCommandText returns this so calls can
 * chain, and the Execute methods forward to DbCommand's execute, openReader and scalar getters.
 */
package cicero.minhasfinancas.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Command of the old data layer: SQL with ":name" tokens set through setCommandText and the
 * values added to Parameters, bound as "?" arguments when it runs.
 */
public class DataCommand extends DbCommand
{
	public final DataParameterCollection Parameters;

	public DataCommand(SQLiteDatabase database)
	{
		super(database);

		this.Parameters = getParameters();
	}

	@Override
	public DataCommand setCommandText(String value)
	{
		setSql(value);
		return this;
	}

	@Override
	public String getCommandText()
	{
		return getSql();
	}

	public void ExecuteNonQuery()
	{
		execute();
	}

	public DataReader ExecuteReader()
	{
		return openReader();
	}

	public Double ExecuteScalarDouble()
	{
		return getDouble(0d);
	}

	public Integer ExecuteScalarInteger()
	{
		return getInteger(0);
	}

	public Long ExecuteScalarLong()
	{
		Long result = getLong();
		// A null from getLong becomes 0, so callers cannot tell an empty result from a real zero.
		return result != null ? result : 0L;
	}

	/**
	 * Null when there is no row or the first column is NULL.
	 */
	public String ExecuteScalarString()
	{
		String result = null;
		// Only the first column of the first row is read; any later rows are ignored.
		Cursor cursor = query();

		if (cursor.moveToFirst() && !cursor.isNull(0))
			result = cursor.getString(0);

		cursor.close();

		return result;
	}

	/**
	 * Null when there is no row or the first column is NULL.
	 */
	public byte[] ExecuteScalarByteArray()
	{
		byte[] result = null;
		// Same single-cell read as ExecuteScalarString, returning the raw blob bytes.
		Cursor cursor = query();

		if (cursor.moveToFirst() && !cursor.isNull(0))
			result = cursor.getBlob(0);

		cursor.close();

		return result;
	}
}
