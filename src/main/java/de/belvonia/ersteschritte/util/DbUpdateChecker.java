package de.belvonia.ersteschritte.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import de.belvonia.ersteschritte.ErsteSchritteApp;
import de.belvonia.ersteschritte.helper.DBHelper;

import java.io.IOException;

/**
 * Asks the server for the date of its content database (DBHelper.DB_URL) and tells the handler
 * whether it is newer than the last update (preference "lastDBUpdateTime"). The message's what is
 * UPDATE_AVAILABLE (102), UP_TO_DATE (101) or FAILURE (100); its data holds the server's date as
 * "last-modified".
 */
public class DbUpdateChecker implements Runnable {
	private static final String TAG = DbUpdateChecker.class.getSimpleName();

	public static final int FAILURE = 100;
	public static final int UP_TO_DATE = 101;
	public static final int UPDATE_AVAILABLE = 102;

	private final Context _ctx;
	private final Handler _handler;
	private final long _lastMod;

	/**
	 * @param context	to read the preferences with
	 * @param handler	receives the result message
	 * @param lastMod	date of the local database file, taken when no update time is stored
	 * @param length	size of the local database file (not needed for the check)
	 */
	public DbUpdateChecker(Context context, Handler handler, long lastMod, long length) {
		_ctx = context;
		_handler = handler;
		_lastMod = lastMod;
	}

	@Override
	public void run() {
		int result = FAILURE;
		long serverLastMod = 0;

		try {
			serverLastMod = ErsteSchritteApp.getDBHelper().getLastModifiedTime(DBHelper.DB_URL);
			// 0 means the server sent no date.
			if (serverLastMod != 0) {
				SharedPreferences settings = _ctx.getSharedPreferences(DBHelper.PREFS_NAME, Context.MODE_PRIVATE);
				long lastUpdate = settings.getLong("lastDBUpdateTime", _lastMod);
				result = (serverLastMod > lastUpdate) ? UPDATE_AVAILABLE : UP_TO_DATE;
			}
		} catch (IOException e) {
			Log.d(TAG, "check failed: " + e);
		}

		Message msg = _handler.obtainMessage(result);
		Bundle data = new Bundle();
		data.putLong("last-modified", serverLastMod);
		msg.setData(data);
		_handler.sendMessage(msg);
	}
}
