/*
 * Keeps a process-wide, reference-counted pool of SQLite connections keyed by file path, compared
 * ignoring case. openConnection reuses the cached handle or opens one read-write, retrying while
 * the file is locked, then adds a reference. closeConnection drops one reference and, at zero or
 * below, closes the handle and removes the entry. closeAll closes and removes every entry
 * regardless of its count.
 */
package cicero.minhasfinancas.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataManagerConnectionCache {
	/**
	 * The list is also the monitor taken by openConnection, closeConnection and closeAll.
	 */
	private static final List<DataManagerConnectionCacheItem> connections;

	public static void closeConnection(String databaseFile) {
		Log.d("DataManagerConnection", "Closing " + databaseFile);
		synchronized (connections) {
			DataManagerConnectionCacheItem item = findItem(databaseFile);
			if (item != null) {
				// At zero or below the entry is removed, so the next open for that path starts
				// from a new item.
				int count = item.release();
				if (count <= 0 && item.getDatabase() != null) {
					if (item.getDatabase().isOpen()) {
						item.getDatabase().close();
						Log.d("DataManagerConnection", "Conexão fechada");
					} else
						Log.d("DataManagerConnection", "Conexão não estava aberta.");
					item.setDatabase(null);
					connections.remove(item);
				}
				Log.d("DataManagerConnection", "Total conexões: " + item.getReferenceCount());
				Log.d("DataManagerConnection", "-------------------------------------------------------------");
			} else {
				Log.d("DataManagerConnection", "Closing called from " + Arrays.toString(Thread.currentThread().getStackTrace()));
				Log.d("DataManagerConnection", "Conexão não existe mais");
			}
		}
	}

	public static int getConnectionCount() {
		return connections.size();
	}

	/**
	 * Callers hold the list lock. The first entry whose path matches ignoring case wins, so "A.db"
	 * and "a.db" share one connection.
	 */
	private static DataManagerConnectionCacheItem findItem(String path) {
		DataManagerConnectionCacheItem result = null;
		for (DataManagerConnectionCacheItem item : connections)
			if (item != null && item.getPath() != null && item.getPath().equalsIgnoreCase(path)) {
				result = item;
				break;
			}

		return result;
	}

	/**
	 * Stays false here, so connections open without write-ahead logging.
	 */
	private static boolean walEnabled = false;
	public static boolean isWalEnabled() {
		return walEnabled;
	}

	public static SQLiteDatabase openConnection(String path) {
		SQLiteDatabase result = null;
		synchronized (connections) {
			DataManagerConnectionCacheItem item = findItem(path);
			if (item == null) {
				item = new DataManagerConnectionCacheItem(path);
				connections.add(item);
			}

			// A new open happens only for a new item or one whose count is zero; otherwise the
			// cached handle is shared.
			if (item.getDatabase() == null || item.getReferenceCount() == 0) {
				int counter = 0;
				// Retries while the database is locked, giving up after 10 attempts
				while (true) {
					try {
						SQLiteDatabase database = SQLiteDatabase.openDatabase(item.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
						if (isWalEnabled())
							database.enableWriteAheadLogging();

						item.setDatabase(database);
						break;
					} catch (SQLiteException e) {
						counter++;

						if (counter < 10)
						{
							Log.e("DataManagerConnection", e.getMessage(), e.getCause());
							try {
								// Waits 100 to 1000 ms: Math.random() * 901 is below 901, so the
								// cast gives 0 to 900. The lock is held during the wait, so other
								// opens and closes wait too.
								Thread.sleep((int) (Math.random() * 901.0) + 100);
							} catch (InterruptedException ignored) {
								Log.d("DataManagerConnection", "Openning called from " + Arrays.toString(Thread.currentThread().getStackTrace()));

								}
						}
						else {
							Log.e("DataManagerConnection", "Openning called from " + Arrays.toString(Thread.currentThread().getStackTrace()));
							// Reached on the tenth failure, when counter is 10.
							throw new SQLiteException(String.format("database remains locked after %d connectios attempts", counter));
						}
							}
				}
			}
			// Every successful open adds one reference, which one closeConnection call must later
			// remove.
			item.acquire();
			Log.d("DataManagerConnection", "-------------------------------------------------------------");
			Log.d("DataManagerConnection", "Conexão aberta. Total: " + item.getReferenceCount());
			result = item.getDatabase();
		}

		return result;
	}

	/**
	 * Entries are removed even when close throws, for example on a null handle, so the loop always
	 * empties the list.
	 */
	public static void closeAll()
	{
			synchronized (connections) {

				while (!connections.isEmpty()) {
					try {
						connections.get(0).getDatabase().close();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
					connections.remove(0);
				}

			}
	}

	static {
		connections = new ArrayList<>();
	}
}
