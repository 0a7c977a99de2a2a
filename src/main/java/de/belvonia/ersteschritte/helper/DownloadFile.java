package de.belvonia.ersteschritte.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import de.belvonia.ersteschritte.ErsteSchritteApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the zipped content database from the given URL into the app's own cache folder as
 * content.db.zip, then has DBHelper.updateDB put it in place with the server's date of the file.
 */
public class DownloadFile extends AsyncTask<String, Void, Long> {
	private static final String TAG = DownloadFile.class.getSimpleName();

	/**
	 * @param context	the calling activity (the download needs nothing from it)
	 */
	public DownloadFile(Context context) {
		super();
	}

	/**
	 * @return the server's Last-Modified date of the file, or null when the download failed
	 */
	@Override
	protected Long doInBackground(String... urls) {
		try {
			URL url = new URL(urls[0]);
			URLConnection ucon = url.openConnection();
			ucon.connect();
			long lastModified = ucon.getLastModified();

			File zipFile = new File(ErsteSchritteApp.getInstance().getCacheDir(), DBHelper.DB_NAME + ".zip");
			Log.d(TAG, "download " + url + " to " + zipFile.getPath());

			InputStream input = new BufferedInputStream(ucon.getInputStream());
			OutputStream output = new FileOutputStream(zipFile);
			byte[] buffer = new byte[1024];
			int count;
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
			output.flush();
			output.close();
			input.close();

			return lastModified;
		} catch (IOException e) {
			Log.d(TAG, "download failed: " + e);
			return null;
		}
	}

	/**
	 * Runs on the UI thread, so the database session is swapped while nothing else reads it.
	 */
	@Override
	protected void onPostExecute(Long lastModified) {
		if (lastModified != null) {
			boolean updated = ErsteSchritteApp.getDBHelper().updateDB(lastModified);
			Log.d(TAG, "updateDB: " + updated);
		}
	}
}
