/*
 * Lazily opens one DatabaseManager on the app's database file and hands out commands on it. Each
 * GetCommand call creates a new DataCommand, while GetCommandFromCache reuses a single one.
 * Dispose drops the cached command and commits and closes the database; a later call reopens it
 * through getDatabase.
 */
package cicero.minhasfinancas.data;

import java.util.Date;

/**
 * Connection holder of the old data layer: one DatabaseManager on the app's database, creating
 * the DataCommands and readers the old dal classes use.
 */
public class DataManager implements IDispose
{
	private DatabaseManager database;
	private DataCommand cachedCommand;

	public DataManager()
	{
		super();
	}

	private DatabaseManager getDatabase()
	{
		// The database is created on first use and again after Dispose has cleared it.
		if (database == null)
			database = new DatabaseManager(DatabaseHelper.databaseDir + DatabaseHelper.databaseFileName);

		return database;
	}

	public DataCommand GetCommand()
	{
		return new DataCommand(getDatabase().openDatabase());
	}

	/**
	 * One command kept for the life of this manager; its parameters stay between uses.
	 */
	public DataCommand GetCommandFromCache()
	{
		// The cached command keeps its parameters between uses, so a caller must set every value
		// the new SQL needs.
		if (cachedCommand == null)
			cachedCommand = GetCommand();

		return cachedCommand;
	}

	public DataReader getDbReader(DbCommand command)
	{
		return getDatabase().executeReader(command);
	}

	public DataReader getDbReader(String sql)
	{
		DataCommand command = GetCommand();
		command.setCommandText(sql);

		return getDbReader(command);
	}

	public Integer GetScalarInteger(String sql)
	{
		DataCommand command = GetCommand();
		command.setCommandText(sql);

		return command.ExecuteScalarInteger();
	}

	public Long GetScalarLong(String sql)
	{
		DataCommand command = GetCommand();
		command.setCommandText(sql);

		return command.ExecuteScalarLong();
	}

	public Date GetDateTime()
	{
		return new Date();
	}

	public void Dispose()
	{
		// Cleared before closing so it is not reused against the closed database.
		cachedCommand = null;

		if (database != null)
		{
			database.commitAndClose();
			database = null;
		}
	}
}
