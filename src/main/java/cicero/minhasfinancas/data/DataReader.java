/*
 * Wraps a Cursor for row-by-row reading: read and its aliases step forward, and the typed getters
 * convert columns of the current row. Named getters resolve the column with getColumnIndexOrThrow,
 * so a missing column throws IllegalArgumentException instead of returning null. The nullable
 * getters check isNull first, since the Cursor's primitive getters cannot return null. Dates are
 * parsed with DatabaseManager's shared formats while holding a lock on DatabaseManager.class, and
 * close can be called more than once.
 */
package cicero.minhasfinancas.data;

import android.database.Cursor;

import java.io.Closeable;
import java.text.ParseException;
import java.util.Date;

/**
 * Forward-only reader over the rows of a query. Columns are read by name or by index; dates are
 * stored as text in DatabaseManager's formats and booleans as "S"/"N".
 */
public class DataReader implements Closeable
{
	private final Cursor cursor;

	public DataReader(Cursor cursor)
	{
		this.cursor = cursor;
	}

	public Cursor getCursor()
	{
		return cursor;
	}

	public boolean read()
	{
		// A new cursor starts before the first row, so the first read moves to row 0. It returns
		// false once past the last row.
		return cursor.moveToNext();
	}

	public boolean Read()
	{
		return read();
	}

	public boolean next()
	{
		return read();
	}

	public boolean moveToNext()
	{
		return read();
	}

	/**
	 * Places the reader on the first row when it has not been moved yet; true when there is a row.
	 */
	public boolean hasRow()
	{
		// Position -1 means no read has happened yet. Moving to the first row here means a
		// following read steps to the second row, not the first.
		if (cursor.getPosition() < 0)
			return cursor.moveToFirst();

		// If the reader has already moved, this is true while on a row and false for an empty
		// result or past the end.
		return cursor.getCount() > 0 && !cursor.isAfterLast();
	}

	@Override
	public void close()
	{
		// Skipping an already closed cursor makes repeated close calls harmless.
		if (!cursor.isClosed())
			cursor.close();
	}

	private int index(String column)
	{
		return cursor.getColumnIndexOrThrow(column);
	}

	public boolean isNull(String column)
	{
		return cursor.isNull(index(column));
	}

	public boolean isNull(int column)
	{
		return cursor.isNull(column);
	}

	public String getString(int column)
	{
		return cursor.getString(column);
	}

	public String getString(String column)
	{
		return getString(index(column));
	}

	public String getText(String column)
	{
		return getString(column);
	}

	/**
	 * Null for NULL and for the empty string.
	 */
	public String getStringOrNull(String column)
	{
		String value = getString(column);
		// Example: "" and NULL both give null, while " " is kept as is.
		return (value == null || value.length() == 0) ? null : value;
	}

	public String getNullableString(String column)
	{
		return getStringOrNull(column);
	}

	public int getInt(int column)
	{
		return cursor.getInt(column);
	}

	public int getInt(String column)
	{
		return getInt(index(column));
	}

	public Integer getInteger(String column)
	{
		// Boxes getInt without a NULL check, so NULL gives whatever the cursor returns for it,
		// never null; getIntegerOrNull tells them apart.
		return getInt(column);
	}

	public Integer getIntegerOrNull(String column)
	{
		return isNull(column) ? null : getInt(column);
	}

	public Integer getIntOrNull(String column)
	{
		return getIntegerOrNull(column);
	}

	public long getLong(int column)
	{
		return cursor.getLong(column);
	}

	public long getLong(String column)
	{
		return getLong(index(column));
	}

	public Long getLongOrNull(String column)
	{
		return isNull(column) ? null : getLong(column);
	}

	public Long getNullableLong(String column)
	{
		return getLongOrNull(column);
	}

	public double getDouble(int column)
	{
		return cursor.getDouble(column);
	}

	public double getDouble(String column)
	{
		return getDouble(index(column));
	}

	public Double getDoubleOrNull(String column)
	{
		return isNull(column) ? null : getDouble(column);
	}

	/**
	 * "S" (the form setBooleanParameter writes), "1" and "true" read as true; anything else,
	 * NULL included, as false.
	 */
	public Boolean getBoolean(int column)
	{
		String value = cursor.getString(column);
		// Example: "s" and "TRUE" read as true; "N", "0" and NULL read as false.
		return value != null && (value.equalsIgnoreCase("S") || value.equals("1") || value.equalsIgnoreCase("true"));
	}

	public Boolean getBoolean(String column)
	{
		return getBoolean(index(column));
	}

	/**
	 * Reads "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" text; a number is taken as epoch milliseconds.
	 * NULL or empty gives null.
	 */
	public Date getDate(int column)
	{
		if (cursor.isNull(column))
			return null;

		// Numeric columns skip text parsing and are read through getLong as epoch milliseconds.
		if (cursor.getType(column) == Cursor.FIELD_TYPE_INTEGER || cursor.getType(column) == Cursor.FIELD_TYPE_FLOAT)
			return new Date(cursor.getLong(column));

		String value = cursor.getString(column).trim();
		if (value.length() == 0)
			return null;

		try
		{
			synchronized (DatabaseManager.class)
			{
				// More than 10 characters, longer than yyyy-MM-dd, selects the date-time format;
				// 10 or fewer select the date-only format.
				if (value.length() > 10)
					return DatabaseManager.dateTimeFormat.parse(value);

				return DatabaseManager.dateFormat.parse(value);
			}
		}
		catch (ParseException e)
		{
			// Unparseable text is rethrown unchecked, with the offending value in the message.
			throw new RuntimeException("Invalid date: " + value, e);
		}
	}

	public Date getDate(String column)
	{
		return getDate(index(column));
	}

	public Date getDateTime(String column)
	{
		// These aliases all share getDate, so the same value comes back whichever name is called.
		return getDate(column);
	}

	public Date getDateOrNull(String column)
	{
		return getDate(column);
	}

	public Date getNullableDate(String column)
	{
		return getDate(column);
	}
}
