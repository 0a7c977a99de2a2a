package de.belvonia.ersteschritte.data.dbtable;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import de.belvonia.ersteschritte.ErsteSchritteApp;
import de.belvonia.ersteschritte.helper.DBHelper;

/**
 * This is the base class for every content db table.
 */
public abstract class TableAbstract {
	private final static String 	TAG 				= TableAbstract.class.getSimpleName();
	/**
	 * Static and shared by all tables, so each new table instance replaces the helper for every
	 * other instance.
	 */
	protected static DBHelper 		_dbHelper 			= null;
	protected SQLiteDatabase 		_dbRead 			= null;
	protected SQLiteDatabase 		_dbWrite 			= null;
	/**
	 * Subclasses declare their own TABLE_NAME, which hides this one; static fields are not
	 * overridden, so code here never sees a subclass name.
	 */
	public final static String 		TABLE_NAME 			= "";
	public final static String 		ID 					= "_id";
	public final static String[] 	ALL_COLUMNS 		= { ID };
	public static final String 		DB_NAME 			= "content.db";

	public TableAbstract() {
		_dbHelper = ErsteSchritteApp.getDBHelper();
	}

	/**
	 * Closes this instance's open connections before replacing the shared helper.
	 */
	protected void _initDBHelper(boolean forceRenew) {
		close();
		_dbHelper =  ErsteSchritteApp.getInstance().getDBHelper(false);
	}	
	
	@Override
	protected void finalize() throws Throwable {
		// The shared static helper stays open: other table instances may still be using it.
		super.finalize();
	}

	/**
	 * Reads data from the database and returns as a cursor.
	 * @param table		name of the table to get data from
	 * @param columns	array of columns to fetch
	 * @param selection	where clause to determine selection
	 * @param args		array of selection args to use as replacements in the query
	 * @param groupBy	groupby clause
	 * @param having	having clause
	 * @param orderBy	orderBy clause
	 * @return The database Cursor with the result
	 */
	public Cursor read(
			String 		table,
			String[] 	columns, 
			String 		selection, 
			String[] 	args, 
			String 		groupBy, 
			String 		having, 
			String 		orderBy) {
		
		// Reuses the readable connection while it is open and reopens it only when missing or
		// closed.
		if (_dbRead == null || !_dbRead.isOpen()) {
			_dbRead = _dbHelper.getReadableDatabase();
		}
		
		Log.d(TAG, "" + _dbRead.isOpen());
		
		Cursor result = null;
		// A failed query is retried once with a fresh helper; if the retry also fails, its
		// SQLiteException propagates to the caller.
		try {
			result = _dbRead.query(table, columns, selection, args, groupBy, having, orderBy);
		} catch (SQLiteException e) {
			Log.d(TAG, "error: " + e.getLocalizedMessage());
			// retry reading - re-init dbhelper first
			_initDBHelper(true);
			_dbRead = _dbHelper.getReadableDatabase();
			result = _dbRead.query(table, columns, selection, args, groupBy, having, orderBy);
		}
		
		// The caller owns the returned cursor and must close it.
		return result;
	}

	/**
	 * Closes the database-connection - must be called manually
	 */
	public void close() {
		// Only connections opened by this instance are closed; the shared helper stays open.
		if (_dbRead != null) {
			_dbRead.close();
		}
		if (_dbWrite != null) {
			_dbWrite.close();
		}		
	}

	/**
	 * Reads data from the database and returns as a cursor.
	 * 
	 * @return cursor of all data
	 */
	public abstract Cursor read();
	
	/**
	 * Reads data from the database and returns as a cursor.
	 * @param columns	array of columns to fetch
	 * @param selection	where clause to determine selection
	 * @param args		array of selection args to use as replacements in the query
	 * @param groupBy	groupby clause
	 * @param having	having clause
	 * @param orderBy	orderBy clause	
	 * @return The database Cursor with the result
	 */
	public abstract Cursor read(			
			String[] 	columns, 
			String 		selection, 
			String[] 	args, 
			String 		groupBy, 
			String 		having, 
			String 		orderBy);	
	
	public abstract Cursor fetchAll();
}
