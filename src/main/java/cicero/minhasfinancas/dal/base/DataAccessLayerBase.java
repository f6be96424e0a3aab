package cicero.minhasfinancas.dal.base;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.data.DatabaseHelper;
import cicero.minhasfinancas.data.DatabaseManager;
import cicero.minhasfinancas.data.DbCommand;
import cicero.minhasfinancas.data.filter.FilterParameters;
import cicero.minhasfinancas.entity.contracts.Disposable;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings({"UnusedReturnValue", "unused"})
public abstract class DataAccessLayerBase implements Disposable, Closeable {
	// Null after dispose; release recreates it from databaseFile.
	private DatabaseManager database;
	private String tableName;
	private String databaseFile;

	public DataAccessLayerBase(String tableName, String databaseFile) {

		database = new DatabaseManager(databaseFile);
		this.databaseFile = databaseFile;
		this.tableName = tableName;
	}

	// Defaults to the app's main database file, DatabaseHelper.databaseDir plus databaseFileName.
	public DataAccessLayerBase(String tableName) {
		this(tableName, DatabaseHelper.databaseDir + DatabaseHelper.databaseFileName);

	}

	public final long getNextId() {
		return getNextIdForTable(tableName);
	}

	// Takes the larger of the next sqlite_sequence value and max(id) + 1
	protected long getNextIdForTable(String table)
	{
		// Both start at 1: a table with no sqlite_sequence row leaves idFromSeq at 1, and an empty
		// table makes max(id) null, which ifnull turns into 0 + 1.
		long idFromSeq = 1, idFromTable = 1;

		// One command serves both queries; each reader is closed before setSql replaces the text.
		DbCommand command = getCommand(true);
		command.setSql("SELECT (ifnull(seq,0) + 1) as id FROM sqlite_sequence where name = '" + table + "'");
		DataReader d = command.openReader();
		while(d.read())
			idFromSeq = d.getLong("id");
		d.close();


		command.setSql("SELECT (ifnull(max(id),0) + 1) as id FROM " + table);
		d = command.openReader();
		while(d.read())
			idFromTable =d.getLong("id");
		d.close();

		// Example: seq 5 and max(id) 8 give max(6, 9) = 9.
		return Math.max(idFromSeq, idFromTable);
	}

	// f is only checked for emptiness; the folder actually used is getSqlRootPath() followed by
	// any path segments. A missing extension is added, so "Total" becomes "Total.sql".
	public final String loadSqlFile(final String f, final String file, final String... path) {

		if (!TextUtils.isEmpty(f)) {
			List<String> parts = new ArrayList<>();
			parts.add(getSqlRootPath());
			if (path != null && path.length > 0)
				parts.addAll(Arrays.asList(path));

			return readAssetSql(parts.toArray(new String[parts.size()]), !file.endsWith(".sql") ? file + ".sql" : file);
		} else {
			throw new RuntimeException("The root folder can not be either null or empty.");
		}
	}

	// The base getSqlRootPath returns an empty string, so this throws unless a subclass overrides
	// it.
	public final String loadSql(final String file, final String... path) {
		if (!TextUtils.isEmpty(getSqlRootPath()))
			return loadSqlFile(getSqlRootPath(), file, path);

		throw new RuntimeException("Você deve sobrescrever a função getSQLRootPath e retornar o nome da pasta na qual deve ser procurado o arquivo informado.");
	}

	// Joins the parts after "SQL/", so {"Triggers"} and "t.sql" give SQL/Triggers/t.sql, and
	// rebuilds the text with each line ending in CRLF. A missing asset or read error is rethrown
	// unchecked.
	public final String readAssetSql(String[] pathName, String fileName) {
		StringBuilder path = new StringBuilder("SQL/");

		for (String p : pathName)
			path.append(p).append("/");
		path.append(fileName);

		String result;
		try {
			AssetManager assetManager = App.getInstance().getAssets();
			InputStream inputStream = assetManager.open(path.toString());
			BufferedReader in = new BufferedReader(new InputStreamReader(
					inputStream));
			StringBuilder buf = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				buf.append(line).append("\r\n");
			}
			in.close();
			inputStream.close();
			result = buf.toString();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		return result;
	}

	protected boolean existsByDocumentId(String tableName, String documentId)
	{
		String sql = "select count(0) from " + tableName + " where document_id = '" + documentId + "'";
		// getInteger receives 0 as the fallback, so the answer is false when no count comes back.
		Integer rowCount = executeIntQueryOrDefault(false, sql, 0);
		return rowCount > 0;
	}

	public boolean isDatabaseOpen() {
		return database != null && database.isConnected();
	}

	public boolean isTableEmpty() {
		// True only when the count is 0.
		String query = "SELECT IFNULL(COUNT(0),0) FROM " + tableName;
		return executeIntQuery(true, query) == 0;
	}

	public boolean hasTable() {
		return tableExists(tableName);
	}

	// True when sqlite_master lists a table with exactly this name; the first read tells whether
	// any row matched.
	public boolean tableExists(String tableName) {
		DbCommand command = getCommand(false);
		command.setSql("SELECT name FROM sqlite_master WHERE type='table' AND name = '" + tableName + "'");
		DataReader sqLiteDataReader = command.openReader();
		boolean hasTable = sqLiteDataReader.read();
		sqLiteDataReader.close();

		return hasTable;
	}


	// Subclasses return their folder name under SQL/.
	public String getSqlRootPath() {
		return "";
	}

	// Reopens this instance's database file only when the manager was disposed; it never closes
	// anything.
	@Override
	public void release() {


		if (database == null)
			database = new DatabaseManager(databaseFile);
	}

	public boolean hasColumn(String columnName) {
		return columnExists(tableName, columnName);
	}

	// Lets instances be used in try-with-resources; it commits and drops the connection through
	// dispose.
	@Override
	public void close() {
		dispose();
	}

	// Probes by counting the column: any exception, such as an unknown column or missing table, is
	// read as absent.
	public boolean columnExists(String tableName, String columnName) {
		try {
			String sql = "SELECT count(" + columnName + ") FROM " + tableName + " LIMIT 1";

			executeIntQuery(false, sql);

			return true;
		} catch (Exception ignored) {
		}
		return false;
	}

	@Override
	public void dispose() {
		if (database != null) {
			database.commitAndClose();
			this.database = null;
		}
	}

	// The enum name is used as the SQLite type, so DATETIME gives "ALTER TABLE t ADD c DATETIME";
	// errors, such as an existing column, are logged and return false.
	protected final boolean addColumn(String tableName, String columName, DataParameter.DbType type) {
		boolean success;
		try {
			DbCommand command = getCommand(false);

			command.setSql("ALTER TABLE " + tableName + " ADD " + columName + " " + type.name());
			command.execute();

			success = true;
		} catch (Exception e) {
			success = false;
			Log.e("DataBaseMF", e.getMessage(),e.getCause());
		}
		return success;
	}

	public DataReader executeQuery(String sql) {
		return database.executeReader(createCommand(true, sql));
	}

	public final boolean addDateColumn(String columName) {

		return addColumn(tableName, columName, DataParameter.DbType.DATETIME);
	}

	public DbCommand getCommand(boolean sync) {
		if (!isDatabaseOpen()) {
			release();
		}

		return database.createTransactionCommand(sync);
	}

	public final DbCommand createCommand(boolean syncronize, String sql) {
		return createFilteredCommand(syncronize, sql, null);
	}

	// Empty sql leaves the command text unset and a null filter adds no parameters, so either can
	// be set on the command later.
	public final DbCommand createFilteredCommand(boolean syncronize, String sql, FilterParameters filterBuilder) {
		if (!isDatabaseOpen())
		{
			release();
		}
		DbCommand command = database.createTransactionCommand(syncronize);
		if (!TextUtils.isEmpty(sql))
		command.setSql(sql);
		if (filterBuilder != null)
			command.setFilterParameters(filterBuilder);
		return command;
	}

	public final void createIndex(String... fields) {
		createIndexOn(tableName, fields);
	}

	// The name and column list come from the same fields: table t with fields a, b gives
	// index_t_a_b ON t (a, b). IF NOT EXISTS makes repeat calls do nothing, and any other error is
	// swallowed.
	public final void createIndexOn(String tableName,String... fields) {

		String indexName = "index_" + tableName + "_";

		String fieldList = "";

		for (int i = 0; i < fields.length; i++) {
			indexName += fields[i];
			fieldList += fields[i];
			if (i + 1 < fields.length) {
				indexName += "_";
				fieldList += ", ";
			}
		}

		try {
			String sql = "CREATE INDEX IF NOT EXISTS " + indexName + " ON " + tableName + " (" + fieldList + ")";

			DbCommand command = getCommand(false);
			command.setSql(sql);
			command.execute();
		} catch (Exception ignored) {
		}

	}

	public final boolean addNumberColumn(String columName) {
		return addColumn(tableName, columName, DataParameter.DbType.NUMBER);
	}

	public final boolean addTextColumn(String columName) {
		return addColumn(tableName, columName, DataParameter.DbType.TEXT);
	}

	// Reads SQL/Triggers/<triggerFile> exactly as named, with no .sql added, and runs it; missing
	// files and SQL errors are ignored.
	public void executeTrigger(String triggerFile) {
		try {
			String sql = readAssetSql(new String[]{"Triggers"}, triggerFile);
			DbCommand command = getCommand(false);
			command.setSql(sql);
			command.execute();
		}
		catch (Exception ignored)
		{}
	}

	// Checks only that the database file exists, not that it opens.
	public boolean isDatabaseUsable() {
		return database.databaseFileExists();
	}

	public final void executeCommand(boolean syncronize, String sql) {
		createCommand(syncronize, sql).execute();
	}

	// Reopens this instance's manager if needed, then opens the given command's reader as is.
	public final DataReader executeReader(DbCommand command)
	{
		if (!isDatabaseOpen())
		{
			release();
		}

		return command.openReader();
	}
	// Each of these builds a command from the SQL text and reads a single scalar from it at once.
	public final Integer executeIntQuery(boolean syncronize, String sql) {
		return createCommand(syncronize, sql).getInteger();
	}

	public final Integer executeIntQueryOrDefault(boolean syncronize, String sql, Integer defaultValue) {
		return createCommand(syncronize, sql).getInteger(defaultValue);
	}

	public final Long executeLongQuery(boolean syncronize, String sql) {
		return createCommand(syncronize, sql).getLong();
	}

}
