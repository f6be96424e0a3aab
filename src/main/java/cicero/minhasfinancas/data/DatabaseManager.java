/*
 * Manages one SQLite database file. It opens the connection lazily through
 * DataManagerConnectionCache, hands that connection to DbCommand objects, and wraps begin/commit
 * of a single transaction. createCommand and runQuery both go through openDatabase, so commands
 * get the cached connection, and close hands it back to the cache by path. The two static formats
 * are the shared text forms for DATETIME and DATE values that DbCommand and FilterItem write into
 * SQL.
 */
package cicero.minhasfinancas.data;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cicero.minhasfinancas.App;

import java.io.File;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class DatabaseManager implements IDispose
{
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private SQLiteDatabase database;
	private String databasePath;
	private Boolean canCreate = false;

	public DatabaseManager(String databasePath)
	{
		super();

		// The path must be set before createDatabase runs; on this first call nothing is open, so
		// setDatabasePath closes nothing.
		this.setDatabasePath(databasePath);
		this.createDatabase();
	}

	private boolean getFileExists(String databasePath)
	{
		File sqliteFile = new File(databasePath);
		return sqliteFile.exists();
	}

	private SQLiteDatabase getDatabase()
	{
		return database;
	}

	public boolean isConnected()
	{
		return (this.database != null && this.database.isOpen());
	}

	public boolean isInTransaction()
	{
		if (this.isConnected())
			return this.database.inTransaction();
		else
			return false;
	}

	public void close()
	{
		if (this.database != null)
		{
			// The cache owns the connection, keyed by path; dropping the reference makes the next
			// openDatabase fetch it from the cache again.
			DataManagerConnectionCache.closeConnection(this.getDatabasePath());
			this.database = null;
		}
	}

	public DbCommand createCommand()
	{
		return new DbCommand(this.openDatabase());
	}

	public DbCommand createTransactionCommand(Boolean transacted)
	{
		// Creating the command opens the connection first, so isInTransaction below sees a live
		// database; a transaction that is already open is joined rather than started again.
		DbCommand result = this.createCommand();

		if (transacted)
			if (!this.isInTransaction())
				this.beginTransaction();

		return result;
	}

	public SQLiteDatabase openDatabase()
	{
		if (!isConnected())
		{
			// When the file is missing and getCanCreate is false, this throws; otherwise the
			// database is created and the method calls itself to open it.
			if (!this.getFileExists(this.getDatabasePath()))
			{
				if (!this.getCanCreate())
					throw new RuntimeException("Can't create connection. Database not found.");

				this.createDatabase();

				return this.openDatabase();
			}
			else
			{
				SQLiteDatabase conn = null;

				conn = DataManagerConnectionCache.openConnection(this.getDatabasePath());

				this.database = conn;
			}
		}

		return this.database;
	}

	public DataReader executeReader(DbCommand cmd)
	{
		Cursor cursor = this.runQuery(cmd);

		DataReader result = new DataReader(cursor);

		return result;
	}

	public void createDatabase()
	{
		DatabaseHelper conf = new DatabaseHelper(App.getInstance());
		conf.createDatabaseIfMissing();
	}

	public boolean databaseFileExists()
	{
		return new File(this.getDatabasePath()).exists();
	}

	public void commitAndClose()
	{
		commitTransaction();
		close();
	}

	public String getDatabasePath()
	{
		return databasePath;
	}

	public Cursor runQuery(DbCommand command)
	{
		// A command whose connection is absent or closed is rebound to this manager's connection,
		// which is opened first if needed; a command with its own open connection keeps it.
		if (command.getDatabase() == null || !command.getDatabase().isOpen())
		{
			if (this.getDatabase() == null || !this.getDatabase().isOpen())
				this.openDatabase();

			command.setDatabase(this.getDatabase());
		}

		return command.query();
	}

	public Boolean getCanCreate()
	{
		return canCreate;
	}

	public void setDatabasePath(String databasePath)
	{
		// Switching to a different path closes the old path's connection; setting the same path
		// again keeps it open.
		if (this.databasePath != null && !databasePath.equals(this.databasePath))
		{
			Log.d("DatabaseManager", "Fechando conexão existente para " + this.databasePath);
			this.close();
		}
		this.databasePath = databasePath;
	}

	public void beginTransaction()
	{
		if (!this.isInTransaction())
			this.database.beginTransaction();
	}

	public void commitTransaction()
	{
		if (this.isInTransaction())
		{
			// Marking success before endTransaction is what makes the work commit; ending without
			// the mark rolls it back.
			this.database.setTransactionSuccessful();
			this.database.endTransaction();
		}
	}
}
