/*
 * Holds one cached connection and its reference count for a path; acquire and release return the
 * updated count without bounds checks, and DataManagerConnectionCache guards them by locking its
 * own list.
 */
package cicero.minhasfinancas.data;

import android.database.sqlite.SQLiteDatabase;

public class DataManagerConnectionCacheItem {
	private SQLiteDatabase database;
	private int referenceCount;
	private String path;

	public DataManagerConnectionCacheItem(String path) {
		this.path = path;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public int getReferenceCount() {
		return referenceCount;
	}

	public String getPath() {
		return path;
	}

	public int acquire() {
		referenceCount++;
		return referenceCount;
	}

	public int release() {
		referenceCount--;
		return referenceCount;
	}

	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}
}
